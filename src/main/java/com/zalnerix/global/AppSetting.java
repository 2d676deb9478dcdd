package com.zalnerix.global;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalnerix.component.MainApplication;
import com.zalnerix.model.AreaModel;
import com.zalnerix.model.UserInfoModel;
import com.zalnerix.model.houselist.HistoryModel;
import com.zalnerix.util.Strings;
import com.zalnerix.util.ui.UIUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * App-wide state: the logged-in agent, and what is kept across launches in one preferences file
 * (saved login, prompt and GPS times, a pending push, the search history).
 */
public class AppSetting {
    /** The logged-in agent; an empty model (user id 0) when nobody is logged in. */
    public static UserInfoModel userInfo = new UserInfoModel();
    public static boolean isInitialized;
    public static boolean logEnable = true;
    public static IWXAPI WeChatAPI;

    /** A declined location permission is asked for again after this many seconds. */
    private static final int GPS_CHECK_INTERVAL = 24 * 60 * 60;
    private static final int HISTORY_MAX = 10;

    private static List<AreaModel> locationData;

    private static SharedPreferences prefs() {
        return MainApplication.getInstance().getSharedPreferences("app_setting", Context.MODE_PRIVATE);
    }

    /**
     * Everything here is read from the preferences when asked for, so there is little to set up.
     */
    public static void init(Context context) {
        isInitialized = true;
    }

    /**
     * The name and password are kept exactly as DataOperation.login received them (LoginAc's
     * Base64 text), so an auto-login sends the same values again.
     */
    public static void saveLogin(String userName, String password) {
        prefs().edit().putString("user_name", userName).putString("password", password).apply();
    }

    public static boolean isAutoLogin() {
        return !Strings.isNull(getUserName()) && !Strings.isNull(getPassword());
    }

    public static String getUserName() {
        return prefs().getString("user_name", null);
    }

    public static String getPassword() {
        return prefs().getString("password", null);
    }

    public static void logout() {
        prefs().edit().remove("user_name").remove("password").apply();
        userInfo = new UserInfoModel();
    }

    public static int getPrompt() {
        return prefs().getInt("prompt", 0);
    }

    public static void setPrompt(int time) {
        prefs().edit().putInt("prompt", time).apply();
    }

    /**
     * Hands out the pending push payload once: it is cleared as it is read.
     */
    public static String getNotification() {
        String value = prefs().getString("notification", null);
        prefs().edit().remove("notification").apply();
        return value;
    }

    public static void setNotification(String value) {
        prefs().edit().putString("notification", value).apply();
    }

    public static boolean canGPSPermissionCheck() {
        return Strings.getCurrentTimestamp() - prefs().getInt("gps_check", 0) >= GPS_CHECK_INTERVAL;
    }

    public static void setGPSPermissionCheckTime() {
        prefs().edit().putInt("gps_check", Strings.getCurrentTimestamp()).apply();
    }

    public static void clearGPSPermissionCheckTime() {
        prefs().edit().remove("gps_check").apply();
    }

    public static File getCachePath() {
        return MainApplication.getInstance().getCacheDir();
    }

    /**
     * Every searchable area (cities, areas, communities, sublocalities) from assets/areas.json,
     * read once.
     */
    public static List<AreaModel> getLocationData() {
        if (locationData == null) {
            JSONArray array = Strings.getArray(UIUtils.getAssetContent("areas.json"));
            List<AreaModel> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                AreaModel area = new AreaModel();
                area.parseJson(Strings.getJson(array, i));
                list.add(area);
            }
            locationData = list;
        }
        return locationData;
    }

    /**
     * Newest first.
     */
    public static List<HistoryModel> getQueryHouseHistories() {
        List<HistoryModel> list = new LinkedList<>();
        JSONArray array = Strings.getArray(prefs().getString("house_histories", "[]"));
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = Strings.getJson(array, i);
            list.add(new HistoryModel(Strings.getInt(json, "type"), Strings.getString(json, "value"), Strings.getString(json, "text")));
        }
        return list;
    }

    /**
     * Puts the search first; an earlier entry of the same type and value is dropped, and only the
     * newest HISTORY_MAX are kept.
     */
    public static void addQueryHouseHistories(int type, String value, String text) {
        JSONArray array = new JSONArray();
        try {
            array.put(new JSONObject().put("type", type).put("value", value).put("text", text));
            for (HistoryModel history : getQueryHouseHistories()) {
                if (array.length() >= HISTORY_MAX) {
                    break;
                }
                if (history.type != type || !String.valueOf(history.value).equals(value)) {
                    array.put(new JSONObject().put("type", history.type).put("value", history.value).put("text", history.text));
                }
            }
        } catch (JSONException ignored) {
        }
        prefs().edit().putString("house_histories", array.toString()).apply();
    }
}
