/*
 * Holds one house search filter and converts it between three forms: a query string read by
 * parseString and written back by toString, request parameters from toMapUrl and toListUrl, and
 * display text from toTextText and toTextFilter. Both URL builders pick search-selector pairs by
 * type and then share toQuery for the filter pairs. toString uses the same toQuery but skips the
 * square-footage expansion. toQuery also replaces null or empty array fields with their defaults,
 * so calling any of the three writers changes this object. Filter fields left at their defaults
 * are omitted from the query pairs and from the filter summary.
 */
package com.zalnerix.model.houselist;

import android.text.TextUtils;

import com.zalnerix.util.EventAction;
import com.zalnerix.util.EventCallback;
import com.zalnerix.util.Strings;
import com.zalnerix.util.ui.house.HouseConstant;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class FilterData {
    public static final int FILTER_TYPE_UNKNOWN = 0;
    public static final int FILTER_TYPE_MLS = 1;
    public static final int FILTER_TYPE_ADDR = 2;
    public static final int FILTER_TYPE_AREA = 3;
    public static final int FILTER_TYPE_REGION = 4;
    public static final int FILTER_TYPE_ADDR_MULTI = 5;
    public static final int FILTER_TYPE_MLS_MULTI = 6;
    public static final int FILTER_TYPE_POINT = 7;
    public static final int FILTER_TYPE_DEFAULT = 8;

    /**
     * Selects which FILTER_TYPE_ code decides how text.value is sent: as a keyword, a locationId
     * or a region, depending on the builder.
     */
    public int type = FILTER_TYPE_DEFAULT;
    /**
     * text.value carries the keyword, location id or region string; it starts empty because
     * TextModel initialises value to "".
     */
    public TextModel text = new TextModel();
    public int transactionType = HouseConstant.TYPE_TRANSACTION_DEFAULT;
    public boolean isOpenHouse;
    public int marketDays = HouseConstant.TYPE_MARKET_DAYS_DEFAULT;
    public int soldDays = HouseConstant.TYPE_SOLD_DAYS_DEFAULT;
    public Integer[] buildingTypes = HouseConstant.TYPE_BUILDING_TYPES_DEFAULT;
    public Integer[] beds = HouseConstant.TYPE_BEDS_DEFAULT;
    public Integer[] baths = HouseConstant.TYPE_BATHS_DEFAULT;
    public Integer[] parkings = HouseConstant.TYPE_PARKINGS_DEFAULT;
    public Integer[] sqfts = HouseConstant.TYPE_SQFT_DEFAULT;
    /**
     * Both prices use TYPE_PRICE_DEFAULT as the unset marker, and each bound is written only when
     * it differs, so either can be set alone.
     */
    public int minPrice = HouseConstant.TYPE_PRICE_DEFAULT, maxPrice = HouseConstant.TYPE_PRICE_DEFAULT;
    public int maxManageFee = HouseConstant.TYPE_MANAGE_FEE_DEFAULT;

    /**
     * Rebuilds a filter from a query string of the form toString writes. Every key that is absent
     * or empty takes its default, and the array keys fall back to the string "0" handed to
     * Strings.parseArray.
     */
    public static FilterData parseString(String str) {
        Map<String, String> map = Strings.splitQuery(str);
        FilterData fd = new FilterData();
        fd.type = Strings.parseInt(getValue(map, "type", String.valueOf(FILTER_TYPE_DEFAULT)));
        fd.text.value = getValue(map, "query", "");
        fd.transactionType = Strings.parseInt(getValue(map, "transactionType", String.valueOf(HouseConstant.TYPE_TRANSACTION_DEFAULT)));
        // Only a value that parses to exactly 1 turns open house on; any other number leaves it
        // false.
        fd.isOpenHouse = Strings.parseInt(getValue(map, "openHouse", "0")) == 1;
        fd.marketDays = Strings.parseInt(getValue(map, "listingDays", String.valueOf(HouseConstant.TYPE_MARKET_DAYS_DEFAULT)));
        fd.soldDays = Strings.parseInt(getValue(map, "soldDays", String.valueOf(HouseConstant.TYPE_SOLD_DAYS_DEFAULT)));
        fd.buildingTypes = Strings.parseArray(getValue(map, "buildingType", "0"));
        fd.beds = Strings.parseArray(getValue(map, "bedrooms", "0"));
        fd.baths = Strings.parseArray(getValue(map, "bathrooms", "0"));
        fd.parkings = Strings.parseArray(getValue(map, "parkings", "0"));
        fd.sqfts = Strings.parseArray(getValue(map, "approximateSf", "0"));
        fd.minPrice = Strings.parseInt(getValue(map, "priceMin", String.valueOf(HouseConstant.TYPE_PRICE_DEFAULT)));
        fd.maxPrice = Strings.parseInt(getValue(map, "priceMax", String.valueOf(HouseConstant.TYPE_PRICE_DEFAULT)));
        fd.maxManageFee = Strings.parseInt(getValue(map, "maintenanceFee", String.valueOf(HouseConstant.TYPE_MANAGE_FEE_DEFAULT)));
        return fd;
    }

    /**
     * Builds the parameter string for the map search. MLS and unknown types search by keyword with
     * searchType 0, AREA by locationId with searchType 3, and the rest with searchType 4, where
     * only REGION adds a region pair.
     */
    public String toMapUrl() {
        StringBuilder builder = new StringBuilder();
        switch (type) {
            case FILTER_TYPE_UNKNOWN:
            case FILTER_TYPE_MLS:
            case FILTER_TYPE_MLS_MULTI:
                // searchType
                addPairUrl(builder, "searchType", 0);
                // keyword
                addPairUrl(builder, "keyword", text.value);
                break;
            case FILTER_TYPE_REGION:
                // region, then falls through to the searchType below
                addPairUrl(builder, "region", text.value);
            case FILTER_TYPE_ADDR:
            case FILTER_TYPE_ADDR_MULTI:
            case FILTER_TYPE_POINT:
            // DEFAULT lands here without a region pair, unlike toListUrl, where it sends
            // text.value as the region.
            case FILTER_TYPE_DEFAULT:
                // searchType
                addPairUrl(builder, "searchType", 4);
                break;
            case FILTER_TYPE_AREA:
                // searchType
                addPairUrl(builder, "searchType", 3);
                // locationId
                addPairUrl(builder, "locationId", text.value);
                break;
        }
        toQuery(builder, true);
        return builder.toString();
    }

    /**
     * Builds the parameter string for the list search. Unlike toMapUrl, address types search by
     * keyword with searchType 0 and DEFAULT also sends a region. POINT matches no case, so only
     * the filter pairs follow. Example: type AREA with text.value "12" gives
     * "&searchType=3&locationId=12" before the filters.
     */
    public String toListUrl() {
        StringBuilder builder = new StringBuilder();
        switch (type) {
            case FILTER_TYPE_UNKNOWN:
            case FILTER_TYPE_ADDR:
            case FILTER_TYPE_MLS:
            case FILTER_TYPE_ADDR_MULTI:
            case FILTER_TYPE_MLS_MULTI:
                // searchType
                addPairUrl(builder, "searchType", 0);
                // keyword
                addPairUrl(builder, "keyword", text.value);
                break;
            case FILTER_TYPE_AREA:
                // searchType
                addPairUrl(builder, "searchType", 3);
                // locationId
                addPairUrl(builder, "locationId", text.value);
                break;
            case FILTER_TYPE_REGION:
            case FILTER_TYPE_DEFAULT:
                // region
                addPairUrl(builder, "region", text.value);
                // searchType
                addPairUrl(builder, "searchType", 4);
                break;
        }
        toQuery(builder, true);
        return builder.toString();
    }

    /**
     * Appends one pair for each filter field that differs from its default, in a fixed key order.
     * isUrl true adds the related square-footage codes below; toString passes false, so the stored
     * selection stays exactly as chosen.
     */
    private void toQuery(StringBuilder builder, boolean isUrl) {
        // transactionType
        if (transactionType != HouseConstant.TYPE_TRANSACTION_DEFAULT) {
            addPairUrl(builder, "transactionType", transactionType);
        }
        // Open-house and listing-days pairs are dropped for SOLD and LEASED even when set.
        // Likewise, soldDays is dropped for SALE and LEASE below.
        if (transactionType != HouseConstant.TYPE_TRANSACTION_SOLD && transactionType != HouseConstant.TYPE_TRANSACTION_LEASED) {
            // openHouse
            if (isOpenHouse) {
                addPairUrl(builder, "openHouse", 1);
            }
            // marketDays
            if (marketDays != HouseConstant.TYPE_MARKET_DAYS_DEFAULT) {
                addPairUrl(builder, "listingDays", marketDays);
            }
        }

        if (transactionType != HouseConstant.TYPE_TRANSACTION_SALE && transactionType != HouseConstant.TYPE_TRANSACTION_LEASE) {
            // soldDays
            if (soldDays != HouseConstant.TYPE_SOLD_DAYS_DEFAULT) {
                addPairUrl(builder, "soldDays", soldDays);
            }
        }

        // buildingTypes
        if (buildingTypes == null || buildingTypes.length == 0) {
            buildingTypes = HouseConstant.TYPE_BUILDING_TYPES_DEFAULT;
        }
        // Arrays.equals compares element by element, so a fresh array holding the same codes as
        // the default still counts as unset.
        if (!Arrays.equals(buildingTypes, HouseConstant.TYPE_BUILDING_TYPES_DEFAULT)) {
            addPairUrl(builder, "buildingType", Strings.textArray(buildingTypes));
        }
        // beds
        if (beds == null || beds.length == 0) {
            beds = HouseConstant.TYPE_BEDS_DEFAULT;
        }
        if (!Arrays.equals(beds, HouseConstant.TYPE_BEDS_DEFAULT)) {
            addPairUrl(builder, "bedrooms", Strings.textArray(beds));
        }
        // baths
        if (baths == null || baths.length == 0) {
            baths = HouseConstant.TYPE_BATHS_DEFAULT;
        }
        if (!Arrays.equals(baths, HouseConstant.TYPE_BATHS_DEFAULT)) {
            addPairUrl(builder, "bathrooms", Strings.textArray(baths));
        }
        // parkings
        if (parkings == null || parkings.length == 0) {
            parkings = HouseConstant.TYPE_PARKINGS_DEFAULT;
        }
        if (!Arrays.equals(parkings, HouseConstant.TYPE_PARKINGS_DEFAULT)) {
            addPairUrl(builder, "parkings", Strings.textArray(parkings));
        }
        // sqfts
        if (HouseConstant.isCondoType(buildingTypes) != 0) {
            if (sqfts == null || sqfts.length == 0) {
                sqfts = HouseConstant.TYPE_SQFT_DEFAULT;
            }
            if (!Arrays.equals(sqfts, HouseConstant.TYPE_SQFT_DEFAULT)) {
                List<Integer> list = new ArrayList<>(Arrays.asList(sqfts));
                if (isUrl) {
                    // in URLs some selected codes also pull in their related codes
                    if (list.contains(19)) {
                        // Example: sqfts {1, 10} becomes [1, 10, 2, 11] before textArray joins it.
                        // A selected 19 adds 9 and 20 through 32 ahead of those additions.
                        list.add(9);
                        list.addAll(Arrays.asList(20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32));
                    }
                    if (list.contains(1)) {
                        list.add(2);
                    }
                    if (list.contains(10)) {
                        list.add(11);
                    }
                }
                addPairUrl(builder, "approximateSf", Strings.textArray(list.toArray(new Integer[0])));
            }
        }
        // minPrice / maxPrice
        if (minPrice != HouseConstant.TYPE_PRICE_DEFAULT) {
            addPairUrl(builder, "priceMin", minPrice);
        }
        if (maxPrice != HouseConstant.TYPE_PRICE_DEFAULT) {
            addPairUrl(builder, "priceMax", maxPrice);
        }
        // maxManageFee
        if (transactionType != HouseConstant.TYPE_TRANSACTION_LEASE && transactionType != HouseConstant.TYPE_TRANSACTION_LEASED
                && HouseConstant.isCondoType(buildingTypes) != -1) {
            if (maxManageFee != HouseConstant.TYPE_MANAGE_FEE_DEFAULT) {
                addPairUrl(builder, "maintenanceFee", maxManageFee);
            }
        }
    }

    /**
     * Serialises to the form parseString reads: type and query are always written, the filter
     * pairs follow without URL expansion, and the leading '&' of the first pair is removed.
     * Example: an all-default filter with an empty query gives "type=8&query=".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // type
        addPairUrl(builder, "type", type);
        // query
        addPairUrl(builder, "query", text.value);
        // filter
        toQuery(builder, false);
        // charAt(0) cannot fail here because the type pair always makes the builder non-empty.
        if (builder.charAt(0) == '&') {
            builder.deleteCharAt(0);
        }
        return builder.toString();
    }

    /**
     * Returns the search-box text for the current type: fixed labels for POINT and REGION,
     * text.value itself for keyword and address types, the callback's answer for AREA, and an
     * empty string for DEFAULT or any other code.
     */
    public String toTextText(EventCallback<String> areaQuery) {
        String text;
        switch (type) {
            case FILTER_TYPE_POINT:
                text = "上次定位位置";
                break;
            case FILTER_TYPE_REGION:
                text = "地图所在位置";
                break;
            case FILTER_TYPE_UNKNOWN:
            case FILTER_TYPE_ADDR:
            case FILTER_TYPE_MLS:
            case FILTER_TYPE_ADDR_MULTI:
            case FILTER_TYPE_MLS_MULTI:
                text = this.text.value;
                break;
            case FILTER_TYPE_AREA: {
                // The location id goes out as the event's argument, and event.arg is read right
                // after onEvent returns. The callback must therefore set the display name during
                // the call, and areaQuery must be non-null for AREA filters.
                EventAction<String> event = new EventAction<>(this.text.value);
                areaQuery.onEvent(event);
                text = Strings.get(event.arg, "");
                break;
            }
            default:
                text = "";
                break;
        }
        return text;
    }

    /**
     * Builds a comma-separated summary of every non-default filter in toQuery's field order, but
     * without its transaction-type gating, so soldDays shows even for a sale filter. Multi-choice
     * fields join their labels with '/', and square footage joins with " / " after a label.
     * Example: open house plus maxManageFee 0 gives "Open House", a comma and the no-fee label.
     */
    public String toTextFilter() {
        StringBuilder builder = new StringBuilder();
        String filter;
        // transactionType
        if (transactionType != HouseConstant.TYPE_TRANSACTION_DEFAULT) {
            builder.append(HouseConstant.textTransactionType(transactionType)).append(", ");
        }
        // openHouse
        if (isOpenHouse) {
            builder.append("Open House").append(", ");
        }
        // marketDays
        if (marketDays != HouseConstant.TYPE_MARKET_DAYS_DEFAULT) {
            filter = "上市天数: " + HouseConstant.textMarketDays(marketDays);
            builder.append(filter).append(", ");
        }
        // soldDays
        if (soldDays != HouseConstant.TYPE_SOLD_DAYS_DEFAULT) {
            filter = "成交天数: " + HouseConstant.textSoldDays(soldDays);
            builder.append(filter).append(", ");
        }
        // buildingTypes
        if (!Arrays.equals(buildingTypes, HouseConstant.TYPE_BUILDING_TYPES_DEFAULT)) {
            StringBuilder types = new StringBuilder();
            for (Integer code : buildingTypes) {
                types.append(HouseConstant.textBuildingTypes(code)).append('/');
            }
            if (types.length() > 0)
                types.deleteCharAt(types.length() - 1);
            builder.append(types).append(", ");
        }
        // beds
        if (!Arrays.equals(beds, HouseConstant.TYPE_BEDS_DEFAULT)) {
            StringBuilder types = new StringBuilder();
            for (Integer code : beds) {
                types.append(HouseConstant.textBeds(code)).append('/');
            }
            if (types.length() > 0)
                types.deleteCharAt(types.length() - 1);
            builder.append(types).append(", ");
        }
        // baths
        if (!Arrays.equals(baths, HouseConstant.TYPE_BATHS_DEFAULT)) {
            StringBuilder types = new StringBuilder();
            for (Integer code : baths) {
                types.append(HouseConstant.textBaths(code)).append('/');
            }
            if (types.length() > 0)
                types.deleteCharAt(types.length() - 1);
            builder.append(types).append(", ");
        }
        // parkings
        if (!Arrays.equals(parkings, HouseConstant.TYPE_PARKINGS_DEFAULT)) {
            StringBuilder types = new StringBuilder();
            for (Integer code : parkings) {
                types.append(HouseConstant.textParkings(code)).append('/');
            }
            if (types.length() > 0)
                types.deleteCharAt(types.length() - 1);
            builder.append(types).append(", ");
        }
        // sqfts
        if (!Arrays.equals(sqfts, HouseConstant.TYPE_SQFT_DEFAULT)) {
            StringBuilder types = new StringBuilder("室内面积: ");
            for (Integer code : sqfts) {
                types.append(HouseConstant.textSqft(code)).append(" / ");
            }
            // This strips the last " / " separator; the label prefix means the builder is never
            // empty at this point.
            if (types.length() > 0)
                types.delete(types.length() - " / ".length(), types.length());
            builder.append(types).append(", ");
        }
        // minPrice / maxPrice
        if (minPrice != HouseConstant.TYPE_PRICE_DEFAULT || maxPrice != HouseConstant.TYPE_PRICE_DEFAULT) {
            builder.append(HouseConstant.getPriceTitle(minPrice, maxPrice)).append(", ");
        }
        // maxManageFee
        if (maxManageFee != HouseConstant.TYPE_MANAGE_FEE_DEFAULT) {
            // A fee of 0 gets its own no-fee label; any other value shows as "$" plus the number,
            // so 450 gives "$450" after the label.
            final String text = maxManageFee == 0 ? "无管理费" : "管理费: $" + maxManageFee;
            builder.append(text).append(", ");
        }

        // Every appended piece ends with ", ", so removing two characters drops the last
        // separator; an all-default filter returns an empty string.
        if (builder.length() > 0) {
            builder.delete(builder.length() - ", ".length(), builder.length());
        }

        return builder.toString();
    }

    /**
     * Appends "&key=value" with the value URL-encoded as UTF-8, so the first pair of any built
     * string starts with '&'. A null value leaves nothing after '=', and arrays arrive already
     * joined by Strings.textArray.
     */
    private StringBuilder addPairUrl(StringBuilder builder, String key, Object value) {
        builder.append('&').append(key).append('=');
        if (value != null) {
            try {
                builder.append(URLEncoder.encode(value.toString(), "UTF-8"));
            } catch (UnsupportedEncodingException ignored) {
            }
        }
        return builder;
    }

    /**
     * Treats a missing key and an empty value alike and returns def for both; parseString supplies
     * the map from Strings.splitQuery.
     */
    private static String getValue(Map<String, String> map, String key, String def) {
        String value = map.get(key);
        return !TextUtils.isEmpty(value) ? value : def;
    }
}
