/*
 * Static helpers that turn loosely typed input into values or display text: they read fields from
 * org.json objects and arrays, parse and format numbers, money and dates, and build
 * Chinese-language date, weekday and elapsed-time labels. They also URL-encode, hash, validate,
 * compare version strings and split query strings. The JSON getters pass a missing key, a JSON
 * null or a wrong type through to a caller-chosen default, and the date and money getters reuse
 * getString before parsing. The text* methods wrap the format* and get helpers so that null input
 * yields "". No state is shared: each date or number format object is created per call.
 */
package com.zalnerix.util;

import android.text.TextUtils;
import android.util.Patterns;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Strings {

    /**
     * On an unsupported charset the input is returned unchanged. A literal '+' in the input is
     * already %2B after encoding, so the first replacement only touches spaces. Example: "a b!"
     * encodes to "a+b%21", which becomes "a%20b!".
     */
    public static String encodeURIComponent(String uri) {
        try {// 与 JS encodeURIComponent 一致：空格为 %20，保留 !'()~
            return URLEncoder.encode(uri, "UTF-8")
                    .replaceAll("\\+", "%20")
                    .replaceAll("\\%21", "!")
                    .replaceAll("\\%27", "'")
                    .replaceAll("\\%28", "(")
                    .replaceAll("\\%29", ")")
                    .replaceAll("\\%7E", "~");
        } catch (UnsupportedEncodingException e) {
        }
        return uri;
    }

    /**
     * Returns the digest as 32 lowercase hex characters, two per byte.
     */
    public static String md5(String msg) {    // 摘要算法
        final byte[] hash;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            hash = digest.digest(msg.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // b & 0xFF turns a signed byte into 0..255, e.g. -1 into 255, which prints as "ff".
            // toHexString drops the leading zero, so 0x0A would give "a" without the padding and
            // shift every later byte.
            if ((b & 0xFF) < 0x10) hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * True as soon as one character falls outside 32..127 (isHalf), e.g. a CJK character or a tab.
     * Null or empty text gives false.
     */
    public static boolean containFull(String str) {
        if (str != null) {
            for (char c : str.toCharArray()) {
                if (!isHalf(c)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isHalf(char c) {
        return c >= 32 && c <= 127;
    }

    public static JSONObject getJson(String string) {
        try {
            return new JSONObject(string);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Unlike getJson(String), invalid text gives an empty array rather than null, so callers can
     * loop without a null check.
     */
    public static JSONArray getArray(String string) {
        try {
            return new JSONArray(string);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /**
     * Reads the "data" member of a response, giving null when it is absent or not an object.
     */
    public static JSONObject parseJson(JSONObject resp) {
        return getJson(resp, "data");
    }

    /**
     * The list is as long as the "data" array, and elements that are not objects become null
     * entries. A missing "data" gives an empty list through getArray's fallback.
     */
    public static List<JSONObject> parseArray(JSONObject resp) {
        JSONArray array = getArray(resp, "data");
        List<JSONObject> result = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            result.add(getJson(array, i));
        }

        return result;
    }

    /**
     * Falls back to a new empty array when the key is missing or holds a non-array.
     */
    public static JSONArray getArray(JSONObject resp, String key) {
        JSONArray result = new JSONArray();
        try {
            result = resp.getJSONArray(key);
        } catch (JSONException e) {
        }

        return result;
    }

    public static JSONArray getArray(JSONArray resp, int index) {
        JSONArray result = new JSONArray();
        try {
            result = resp.getJSONArray(index);
        } catch (JSONException e) {
        }

        return result;
    }

    public static JSONObject getJson(JSONArray resp, int index) {
        try {
            return resp.getJSONObject(index);
        } catch (JSONException e) {
            return null;
        }
    }

    public static String getString(JSONArray resp, int index) {
        try {
            return resp.getString(index);
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONObject getJson(JSONObject json, String key) {
        try {
            return json.getJSONObject(key);
        } catch (JSONException e) {
            return null;
        }
    }

    public static String getString(JSONObject json, String key) {
        return getString(json, key, null);
    }

    /**
     * A missing key falls back to defaultVal, and the text "null" does too, so a stored JSON null
     * or the literal string "null" both read as absent. A null json skips the lookup and returns
     * defaultVal.
     */
    public static String getString(JSONObject json, String key, String defaultVal) {
        String val = defaultVal;
        if (json != null) {
            try {
                val = json.getString(key);
            } catch (JSONException e) {
                val = defaultVal;
            }
            if ("null".equals(val)) {
                val = defaultVal;
            }
        }
        return val;
    }

    /**
     * Treats null, "" and any case of "null" (e.g. "NULL") as empty.
     */
    public static boolean isNull(String string) {
        return string == null || string.equals("") || string.equalsIgnoreCase("null");
    }

    /**
     * Returns an error message, or null when the length is within 6..20 inclusive. Example:
     * "abc12" (5 chars) gets the at-least-six message.
     */
    public static String checkPassword(String password) {
        if (password == null || password.length() == 0) {
            return "不能为空";
        }
        if (password.length() < 6) {
            return "至少输入六位";
        }
        if (password.length() > 20) {
            return "最多输入20位";
        }
        return null;
    }

    // 手机号码验证
    public static boolean isMobileNO(String mobile) {
        // Needs exactly 11 digits with a nonzero first digit, because matches() must cover the
        // whole string. "13800000000" passes and "03800000000" fails.
        String regex = "^[1-9]\\d{10}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(mobile);
        return m.matches();
    }

    public static boolean isNumeric(String str) {
        // Digits and dots may appear in any number and order, so "", "." and "1.2.3" all match.
        Pattern pattern = Pattern.compile("[0-9.]*"); // 正则表达
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    /**
     * A null Boolean counts as false.
     */
    public static boolean isTrue(Boolean aBoolean) {
        return Boolean.TRUE.equals(aBoolean);
    }

    public static boolean isInteger(String str) {
        // The '*' quantifier lets the empty string match as well as digit runs of any length.
        Pattern pattern = Pattern.compile("[0-9]*"); // 正则表达
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    public static int getInt(JSONObject json, String id) {
        // The default is 0, so the Integer result is never null and unboxing to int cannot fail.
        return getInt(json, id, 0);
    }

    /**
     * Passing a null default lets callers tell a missing or non-integer field apart from 0.
     */
    public static Integer getInteger(JSONObject json, String id) {
        return getInt(json, id, null);
    }

    /**
     * notNull filters out a missing key and a JSON null first, and a value that cannot be read as
     * an int falls to defaultVal through the ignored exception.
     */
    public static Integer getInt(JSONObject json, String id, Integer defaultVal) {
        if (notNull(json, id)) {
            try {
                return json.getInt(id);
            } catch (JSONException ignored) {
            }
        }
        return defaultVal;
    }

    /**
     * False for a null object, an absent key or an explicit JSON null.
     */
    public static boolean notNull(JSONObject json, String key) {
        return json != null && json.has(key) && !json.isNull(key);
    }

    public static Boolean getBool(JSONObject json, String id) {
        return getBool(json, id, Boolean.FALSE);
    }

    public static Boolean getBool(JSONObject json, String id, Boolean defaultVal) {
        if (notNull(json, id)) {
            try {
                return json.getBoolean(id);
            } catch (JSONException ignored) {
            }
        }
        return defaultVal;
    }

    public static Date getDate(JSONObject json, String id) {
        String string = getString(json, id);
        return parseDate(string);
    }

    /**
     * Expects text with milliseconds and a numeric zone offset such as +0800, which the Z pattern
     * letter reads. A trailing 'Z' letter or a missing millisecond part does not fit this pattern,
     * so the result is null.
     */
    public static Date getDateTime(JSONObject json, String id) {
        String string = getString(json, id);
        return parseUTCDate(string);
    }

    public static double getDouble(JSONObject json, String id) {
        return getDouble(json, id, 0);
    }

    public static double getDouble(JSONObject json, String id, double defaultVal) {
        if (notNull(json, id)) {
            try {
                return json.getDouble(id);
            } catch (JSONException ignored) {
            }
        }
        return defaultVal;
    }

    public static BigDecimal getMoney(JSONObject json, String id) {
        String string = getString(json, id);
        return parseMoney(string);
    }

    /**
     * new BigDecimal(double) keeps the exact binary value, so a default of 0.1 becomes
     * 0.1000000000000000055511151231257827... The default applies when the field is missing or not
     * a number.
     */
    public static BigDecimal getMoney(JSONObject json, String id, double defaultVal) {
        String string = getString(json, id);
        return parseMoney(string, new BigDecimal(defaultVal));
    }

    /**
     * Uses the device's default locale and time zone. Any exception, from a bad pattern or a null
     * date, yields null.
     */
    public static String format(Date date, String patton) {
        try {
            DateFormat format = new SimpleDateFormat(patton);
            return format.format(date);
        } catch (Exception ignored) {
        }
        return null;
    }

    public static String formatDate(Date date) {
        return format(date, "yyyy-MM-dd");
    }

    public static String formatDateTime(Date date) {
        return format(date, "yyyy-MM-dd HH:mm");
    }

    public static String formatDateTimeWeek(Date date) {
        // In SimpleDateFormat the quoted 's' is literal text, whereas a bare s would print
        // seconds. The pattern therefore leaves "星期%s" in the output, and String.format fills it
        // with the weekday character, e.g. "星期三".
        return String.format(format(date, "yyyy年MM月dd日 星期%'s' HH:mm"), textWeek(date));
    }

    public static String formatTime(Date date) {
        return format(date, "HH:mm");
    }

    /**
     * Null, empty, decimal text like "12.5" and values beyond the int range all give null.
     */
    public static Integer parseInteger(String str) {
        if (str == null) {
            return null;
        }
        try {
            return Integer.parseInt(str, 10);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Invalid text and "0" both give 0, so callers cannot tell them apart.
     */
    public static int parseInt(String text) {
        Integer i = parseInteger(text);
        if (i == null) {
            return 0;
        }
        return i;
    }

    public static Double parseDouble(String str) {
        if (str == null) {
            return null;
        }
        try {
            return Double.parseDouble(str);
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * DateFormat.parse(String) reads from the start and may ignore trailing text, and the format
     * is lenient. For example, the yyyy-MM-dd form also accepts a value followed by a time, and
     * month 13 rolls into the next year.
     */
    public static Date parseDate(String time, String patton) {
        if (time == null) {
            return null;
        }
        DateFormat format = new SimpleDateFormat(patton);
        try {
            return format.parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date parseUTCDate(String str) {
        return parseDate(str, "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    }

    public static Date parseDate(String str) {
        return parseDate(str, "yyyy-MM-dd");
    }

    public static BigDecimal parseMoney(String str) {
        return parseMoney(str, null);
    }

    public static BigDecimal parseMoneyNotNull(String str) {
        return parseMoney(str, BigDecimal.ZERO);
    }

    /**
     * Catching Exception covers both non-numeric text and a null str, so both yield defaultVal.
     */
    public static BigDecimal parseMoney(String str, BigDecimal defaultVal) {
        try {
            return new BigDecimal(str);
        } catch (Exception ignored) {
        }
        return defaultVal;
    }

    /**
     * Uses toString(), so get(5) gives "5". With no fallbacks, empty or null text is returned as
     * it is.
     */
    public static String get(Object object, Object... fallbacks) {
        String str = object == null ? null : object.toString();
        if (str == null || str.isEmpty()) {
            if (fallbacks.length == 0) {
                return str;
            }
            // Returns the first non-empty text among object and fallbacks. If none is non-empty,
            // the last fallback's text is returned, so get("", null, "") gives "" and get("", "")
            // with a trailing null gives null.
            for (int i = 0; i < fallbacks.length; i++) {
                Object fallback = fallbacks[i];
                str = fallback == null ? null : fallback.toString();
                if (str != null && !str.isEmpty()) {
                    break;
                }
            }
        }
        return str;
    }

    /**
     * month is 1-based and is shifted to Calendar's 0-based field. The calendar is lenient, so day
     * 32 rolls into the next month before the weekday is read.
     */
    public static String textWeek(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, day);
        return textWeek(c.get(Calendar.DAY_OF_WEEK));
    }

    public static String textWeek(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return textWeek(c.get(Calendar.DAY_OF_WEEK));
    }

    /**
     * Expects a Calendar.DAY_OF_WEEK value (SUNDAY=1 through SATURDAY=7), and anything else gives
     * "".
     */
    public static String textWeek(int day) {
        switch (day) {
            case Calendar.MONDAY:
                return "一";
            case Calendar.TUESDAY:
                return "二";
            case Calendar.WEDNESDAY:
                return "三";
            case Calendar.THURSDAY:
                return "四";
            case Calendar.FRIDAY:
                return "五";
            case Calendar.SATURDAY:
                return "六";
            case Calendar.SUNDAY:
                return "日";
        }
        return "";
    }

    public static String textDate(Date date) {
        return date == null ? "" : formatDate(date);
    }

    public static String textTime(Date date) {
        return date == null ? "" : formatTime(date);
    }

    public static String textDateTime(Date date) {
        return date == null ? "" : formatDateTime(date);
    }

    public static String textDateTimeWeek(Date date) {
        return date == null ? "" : formatDateTimeWeek(date);
    }

    /**
     * A bad pattern makes format return null, and the "" fallback of get turns that into "".
     */
    public static String textDate(Date date, String pattern) {
        return date == null ? "" : get(format(date, pattern), "");
    }

    /**
     * Example: pattern ",###,##0.00" formats 1234567.891 as "1,234,567.89", with groups of three
     * taken from the last grouping size and DecimalFormat's default half-even rounding.
     */
    public static String textMoney(BigDecimal decimal, String pattern, String defaultVal) {
        if (decimal == null) {
            return defaultVal;
        }
        try {
            return new DecimalFormat(pattern).format(decimal);
        } catch (Exception ignored) {

        }
        return defaultVal;
    }

    /**
     * The pattern comes first here so that this overload stays distinct from textMoney(BigDecimal,
     * String defaultVal).
     */
    public static String textMoney(String pattern, BigDecimal decimal) {
        return textMoney(decimal, pattern, "");
    }

    public static String textMoney(BigDecimal decimal, String defaultVal) {
        return textMoney(decimal, ",###,##0.00", defaultVal);
    }

    /**
     * The "0" binds to defaultVal, not to a pattern: a null amount gives "0", and other amounts
     * use the grouped two-decimal pattern.
     */
    public static String textMoney(BigDecimal decimal) {
        return textMoney(decimal, "0");
    }

    public static String textMoney(double decimal, String pattern) {
        try {
            return new DecimalFormat(pattern).format(decimal);
        } catch (Exception ignored) {

        }
        return "";

    }

    public static String textMoney(double decimal) {
        return textMoney(decimal, ",###,##0.00");

    }

    public static String text(Object o, Object... fallbacks) {
        String s = Strings.get(o, fallbacks);
        return s == null ? "" : s;
    }

    /**
     * A zero count shows as blank, e.g. for a hidden badge.
     */
    public static String textCount(int i) {
        return i == 0 ? "" : String.valueOf(i);
    }

    /**
     * stamp is in seconds. Multiplying by 1000L keeps the product in long arithmetic, since an int
     * product would overflow for any stamp above about 2.1 million.
     */
    public static String textTimestamp(int stamp) {
        Date date = new Date(stamp * 1000L);
        Date now = new Date();
        String[] weeks = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        // Compares the calendar days of the device's time zone, so any stamp of the local day is today.
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        if (day.format(now).equals(day.format(date))) {
            return new SimpleDateFormat("今天 HH:mm").format(date);
        } else {
            // Date.getDay() returns 0 for Sunday, which lines up with weeks[0]. The result looks
            // like "03-07 星期四".
            return new SimpleDateFormat("MM-dd ").format(date) + weeks[date.getDay()];
        }
    }

    /**
     * Compares calendar fields from year down to minute and returns at the first one where now is
     * larger, so the label is not a true elapsed span. An item from the last minute of the
     * previous year, read one minute later, gives "1年". A field where the item is later falls
     * through to the next field, and zero gives "".
     */
    public static String textTimeIntervalNow(int time) {
        if (time == 0) {
            return "";
        }

        Calendar cal = Calendar.getInstance();
        Calendar item = Calendar.getInstance();
        item.setTimeInMillis(time * 1000L);

        int now = cal.get(Calendar.YEAR);
        int d = item.get(Calendar.YEAR);

        if (now > d) {
            return (now - d) + "年";
        }

        now = cal.get(Calendar.MONTH);
        d = item.get(Calendar.MONTH);

        if (now > d) {
            return (now - d) + "个月";
        }
        now = cal.get(Calendar.DAY_OF_MONTH);
        d = item.get(Calendar.DAY_OF_MONTH);

        if (now > d) {
            return (now - d) + "天";
        }
        now = cal.get(Calendar.HOUR_OF_DAY);
        d = item.get(Calendar.HOUR_OF_DAY);
        if (now > d) {
            return (now - d) + "小时前";
        }
        now = cal.get(Calendar.MINUTE);
        d = item.get(Calendar.MINUTE);
        if (now > d) {
            return (now - d) + "分钟前";
        }

        // Equal minutes give "1分钟前", e.g. a stamp within the current minute. An item minute later
        // than now gives "".
        if (now == d) {
            return "1分钟前";
        }

        return "";
    }

    public static boolean isValidEmail(CharSequence email) {
        if (TextUtils.isEmpty(email)) return false;
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * 比较版本
     *
     * @return 1:v1大, -1:v2大, 0:相等或无法解析
     */
    public static int compare(String v1, String v2) {
        try {
            // Removes "-DEBUG" and compares dot-separated parts numerically, treating missing
            // parts as 0. "1.10" beats "1.9", and "1.2" equals "1.2.0". A non-numeric part throws
            // before a difference is found, and the method then returns 0.
            String[] arr1 = v1.replace("-DEBUG", "").split("\\.");
            String[] arr2 = v2.replace("-DEBUG", "").split("\\.");
            int len = Math.max(arr1.length, arr2.length);
            for (int i = 0; i < len; i++) {
                int e1 = i < arr1.length ? Integer.parseInt(arr1[i]) : 0;
                int e2 = i < arr2.length ? Integer.parseInt(arr2[i]) : 0;
                if (e1 < e2) {
                    return -1;
                }
                if (e1 > e2) {
                    return 1;
                }
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * The LinkedHashMap keeps key order. A repeated key keeps its first position but takes the
     * last value. A pair without '=' is stored undecoded with "" as its value, so "a=1&b" gives
     * {a=1, b=}. URLDecoder turns '+' into a space.
     */
    public static Map<String, String> splitQuery(String query) {
        Map<String, String> query_pairs = new LinkedHashMap<>();
        try {
            String[] pairs = query.split("&");
            for (String pair : pairs) {
                int idx = pair.indexOf("=");
                if (idx < 0) {
                    query_pairs.put(pair, "");
                } else {
                    query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException ignored) {
        }
        return query_pairs;
    }

    /**
     * 获取当前时间戳
     *
     * @return 时间戳, 秒
     */
    public static int getCurrentTimestamp() {
        // Seconds since the epoch, truncated to an int.
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * Empty entries are skipped, and text that is not an integer becomes 0 through parseInt.
     * "1,,x,3" gives [1, 0, 3].
     */
    public static Integer[] parseArray(String str) {
        List<Integer> nums = new LinkedList<>();
        for (String n : TextUtils.split(str, ",")) {
            if (!TextUtils.isEmpty(n)) {
                nums.add(parseInt(n));
            }
        }
        return nums.toArray(new Integer[0]);
    }

    /**
     * The reverse of parseArray(String): it joins the values with commas and drops the trailing
     * comma, so an empty array gives "".
     */
    public static String textArray(Integer[] ints) {
        StringBuilder sb = new StringBuilder();
        for (Integer anInt : ints) {
            sb.append(anInt.intValue()).append(',');
        }
        if (sb.length() > 0) sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    public static String textString(String text) {
        return text == null ? "" : text;
    }
}
