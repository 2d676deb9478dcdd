/*
 * Turns the numeric codes used in house listings and search filters into display text, and
 * classifies listing type codes. Single-value methods such as textBeds(int) map one code to a
 * label and return "" for unknown codes. The array wrappers pass each selected code through
 * textArrays, which calls back into the matching single-value method and joins the labels. Price
 * helpers shorten amounts to $, K or M forms, and the HouseModel and HouseItem helpers choose an
 * address or bedroom text with "不详" as the fallback.
 */
package com.zalnerix.util.ui.house;

import android.text.TextUtils;

import com.zalnerix.model.HouseModel;
import com.zalnerix.model.houselist.HouseItem;
import com.zalnerix.util.EventAction;
import com.zalnerix.util.EventCallback;

import java.text.DecimalFormat;

public class HouseConstant {

    /**
     * Listing transaction states, read by textTransactionType and by HouseViewHolder to choose the
     * tag text and background; DEFAULT has no case in textTransactionType, so it yields "".
     */
    public static final int TYPE_TRANSACTION_DEFAULT = 0;
    public static final int TYPE_TRANSACTION_SALE = 1;
    public static final int TYPE_TRANSACTION_LEASE = 2;
    public static final int TYPE_TRANSACTION_SOLD = 3;
    public static final int TYPE_TRANSACTION_LEASED = 4;

    /**
     * Filter defaults: 30 matches a textSoldDays case, market days 0 maps to "不限", and a price of
     * 0 is the open end of a range in getPriceTitle.
     */
    public static final int TYPE_SOLD_DAYS_DEFAULT = 30;
    public static final int TYPE_MARKET_DAYS_DEFAULT = 0;
    public static final int TYPE_MANAGE_FEE_DEFAULT = -1;
    public static final int TYPE_PRICE_DEFAULT = 0;

    /**
     * Type code n is stored at index n - 1, so code 18 is "Condo Apartment"; "Other" appears at
     * two positions, so the text alone does not identify the code.
     */
    private static final String[] typeData = new String[]{
            "Detached",
            "Semi-Detached",
            "Attached/Row/Townhouse",
            "Cottage",
            "Detached w/Common Elements",
            "Duplex",
            "Farm",
            "Fourplex",
            "Link",
            "Lower Level",
            "Mobile/Trailer",
            "Multiplex",
            "Other",
            "Rural Residence",
            "Store w/Apartment/Office",
            "Triplex",
            "Vacant Land",
            "Condo Apartment",
            "Condo Townhouse",
            "Common Element Condo",
            "Co-Op Apartment",
            "Co-Ownership Apartment",
            "Detached Condo",
            "Leasehold Condo",
            "Locker",
            "Other",
            "Parking Space",
            "Phased Condo",
            "Semi-Detached Condo",
            "Time Share",
            "Vacant Land Condo",
            "Commercial/Retail",
            "Industrial",
            "Investment",
            "Land",
            "Office",
            "Sale Of Business",
            "Store w/Apt/Office",
            "Room",
            "Shared Room",
            "Upper Level",
    };

    /**
     * Valid codes run from 1 to typeData.length (41); code 3 returns "Townhouse" instead of its
     * table entry, and 0, negative or larger codes return null.
     */
    public static String getType(int type) {
        if (type == 3)
            return "Townhouse";
        else if (type > 0 && type - 1 < typeData.length)
            return typeData[type - 1];
        else
            return null;

    }

    /**
     * Each default is a one-element array holding 0, which the label methods show as "不限" and
     * isCondoType(Integer[]) treats as "no single kind".
     */
    public static final Integer[] TYPE_BEDS_DEFAULT = new Integer[]{0};
    public static final Integer[] TYPE_BATHS_DEFAULT = new Integer[]{0};
    public static final Integer[] TYPE_PARKINGS_DEFAULT = new Integer[]{0};
    public static final Integer[] TYPE_BUILDING_TYPES_DEFAULT = new Integer[]{0};
    public static final Integer[] TYPE_SQFT_DEFAULT = new Integer[]{0};

    /**
     * True for codes 18 and up, which is every entry from typeData[17] onward.
     */
    public static boolean isCondoType(int type) {
        return type > 17;
    }

    /**
     * Prefers the cross street, then the street address, and falls back to "不详" when both are null
     * or empty.
     */
    public static String getAddress(HouseModel house) {
        return !TextUtils.isEmpty(house.crossStreet)
                ? house.crossStreet : !TextUtils.isEmpty(house.streetAddress)
                ? house.streetAddress : "不详";
    }

    /**
     * This wrapper and the four below it send each code in the array to the single-value overload
     * of the same name through textArrays; for example, {1, 2} gives " 1车位, 2车位".
     */
    public static String textParkings(Integer[] types) {
        return textArrays(types, new EventCallback<String>() {
            @Override
            public void onEvent(EventAction<String> action) {
                action.obj = textParkings(action.type);
            }
        });
    }

    public static String textBaths(Integer[] types) {
        return textArrays(types, new EventCallback<String>() {
            @Override
            public void onEvent(EventAction<String> action) {
                action.obj = textBaths(action.type);
            }
        });
    }

    public static String textBeds(Integer[] types) {
        return textArrays(types, new EventCallback<String>() {
            @Override
            public void onEvent(EventAction<String> action) {
                action.obj = textBeds(action.type);
            }
        });
    }

    public static String textBuildingTypes(Integer[] types) {
        return textArrays(types, new EventCallback<String>() {
            @Override
            public void onEvent(EventAction<String> action) {
                action.obj = textBuildingTypes(action.type);
            }
        });
    }

    public static String textSqft(Integer[] types) {
        return textArrays(types, new EventCallback<String>() {
            @Override
            public void onEvent(EventAction<String> action) {
                action.obj = textSqft(action.type);
            }
        });
    }

    /**
     * Returns 1 when every code is above 17 and -1 when every code is 17 or below. It returns 0
     * for an empty array, for any 0 code or for a mix of both kinds: {18, 19} gives 1, {1, 2}
     * gives -1 and {1, 18} gives 0.
     */
    public static int isCondoType(Integer[] types) {
        if (types.length == 0)
            return 0;
        Boolean lastType = null;
        for (Integer type : types) {
            // A 0 code means the filter is unrestricted, so the result is 0 no matter what the
            // other codes are.
            if (type == 0)
                return 0;
            boolean thisType = isCondoType(type);
            if (lastType != null && lastType != thisType)
                return 0;
            lastType = thisType;
        }

        // lastType is set by now, because the array is non-empty and every loop pass either
        // returns or assigns it.
        return lastType ? 1 : -1;
    }

    /**
     * The callback receives a fresh EventAction whose type is the code and must store the label in
     * obj; an empty array returns "".
     */
    public static String textArrays(Integer[] types, EventCallback<String> callback) {
        StringBuilder text = new StringBuilder();
        for (int type : types) {
            EventAction<String> action = new EventAction<>();
            action.type = type;
            callback.onEvent(action);
            // Each label is written as " label,"; only the trailing comma is removed afterwards,
            // so the leading space of the first label stays.
            text.append(' ').append(action.obj).append(',');
        }
        if (text.length() > 0)
            text.deleteCharAt(text.length() - 1);
        return text.toString();
    }

    /**
     * Code 4 stands for four or more baths; negative or larger codes give "".
     */
    public static String textBaths(int type) {
        switch (type) {
            case 0:
                return "不限";
            case 1:
                return "1卫";
            case 2:
                return "2卫";
            case 3:
                return "3卫";
            case 4:
                return "4+卫";
            default:
                return "";
        }
    }

    /**
     * Code 5 is the open-ended "5+" bucket.
     */
    public static String textBeds(int type) {
        switch (type) {
            case 0:
                return "不限";
            case 1:
                return "1卧";
            case 2:
                return "2卧";
            case 3:
                return "3卧";
            case 4:
                return "4卧";
            case 5:
                return "5+卧";
            default:
                return "";
        }
    }

    /**
     * The codes follow the typeData positions, for example 7 is typeData[6] "Farm" and 27 is
     * "Parking Space", but only the listed subset has a label.
     */
    public static String textBuildingTypes(int type) {
        switch (type) {
            case 0:
                return "不限";
            case 1:
                return "独立屋";
            case 2:
                return "半独立屋";
            case 4:
                return "度假屋";
            case 3:
                return "镇屋";
            case 7:
                return "农场";
            case 9:
                return "连屋";
            case 12:
                return "多单元";
            case 17:
                return "空地";
            case 18:
                return "共管公寓";
            case 25:
                return "储藏室";
            case 27:
                return "停车位";
            case 19:
                return "共管镇屋";
            default:
                return "";
        }
    }

    /**
     * Codes 1 to 9 are bands up to 5000+ and codes 10 to 19 are smaller bands up to 1600+; codes
     * with no case here, such as 2 and 11, return "".
     */
    public static String textSqft(int type) {
        switch (type) {
            case 9:
                return "5000+";
            case 8:
                return "3500 - 4999";
            case 7:
                return "3000 - 3499";
            case 6:
                return "2500 - 2999";
            case 5:
                return "2000 - 2499";
            case 4:
                return "1500 - 1999";
            case 3:
                return "1100 - 1499";
            case 1:
                return "<1100";
            case 19:
                return "1600+";
            case 18:
                return "1400 - 1599";
            case 17:
                return "1200 - 1399";
            case 16:
                return "1000 - 1199";
            case 15:
                return "900 - 999";
            case 14:
                return "800 - 899";
            case 13:
                return "700 - 799";
            case 12:
                return "600 - 699";
            case 10:
                return "<600";
            case 0:
                return "不限";
            default:
                return "";
        }
    }

    /**
     * The codes are day counts, with 1 meaning the listing went on the market today.
     */
    public static String textMarketDays(int type) {
        switch (type) {
            case 0:
                return "不限";
            case 1:
                return "今日上市";
            case 3:
                return "3天内";
            case 7:
                return "7天内";
            case 14:
                return "14天内";
            case 30:
                return "30天内";
            default:
                return "";
        }
    }

    public static String textParkings(int type) {
        switch (type) {
            case 0:
                return "不限";
            case 1:
                return "1车位";
            case 2:
                return "2车位";
            case 3:
                return "3车位";
            case 4:
                return "4车位";
            case 5:
                return "5+车位";
            default:
                return "";
        }
    }

    /**
     * There is no case for 0, so 0 returns "" rather than "不限".
     */
    public static String textSoldDays(int type) {
        switch (type) {
            case 1:
                return "今日成交";
            case 30:
                return "30天内";
            case 7:
                return "7天内";
            case 60:
                return "60天内";
            case 180:
                return "半年内";
            case 365:
                return "1年内";
            case 90:
                return "90天内";
            case 2018:
                return "2018年";
            default:
                return "";
        }
    }

    /**
     * Amounts below 1000 are shown in full, below a million they are truncated by integer division
     * to thousands (1999 gives "$1K"), and from a million up they are rounded to two decimals
     * ("1234567" gives "$1.23M"). Zero or negative amounts give "".
     */
    public static String getPrice(int price) {
        if (price > 0 && price < 1000)
            return "$" + price;
        else if (price >= 1000 && price < 1000000)
            return "$" + price / 1000 + "K";
        else if (price >= 1000000)
            return "$" + new DecimalFormat("#.##").format(price / 1E6f) + "M";
        return "";
    }

    /**
     * A 0 bound is open-ended: (0, 500000) gives "不超过$500K" and (500000, 0) gives "$500K+"; when
     * both are 0 the prefix is followed by an empty price.
     */
    public static String getPriceTitle(int lowestPrice, int highestPrice) {
        if (lowestPrice == 0)
            return "不超过" + getPrice(highestPrice);
        else if (highestPrice == 0)
            return getPrice(lowestPrice) + "+";
        else
            return getPrice(lowestPrice) + " - " + getPrice(highestPrice);
    }

    public static String textTransactionType(int transactionType) {
        switch (transactionType) {
            case TYPE_TRANSACTION_SALE:
                return "出售";
            case TYPE_TRANSACTION_LEASE:
                return "出租";
            case TYPE_TRANSACTION_LEASED:
                return "已出租";
            case TYPE_TRANSACTION_SOLD:
                return "已出售";
            default:
                return "";
        }
    }

    /**
     * Unlike getAddress, this uses only the street address and never the cross street.
     */
    public static String textAddress(HouseItem model) {
        return !TextUtils.isEmpty(model.streetAddress)
                ? model.streetAddress : "不详";
    }

    /**
     * Dens are appended after a plus sign, so 3 bedrooms and 1 den give "3+1"; dens without any
     * bedrooms still give "不详".
     */
    public static String textBedrooms(HouseItem model) {
        if (model.bedrooms > 0 && model.dens > 0)
            return "" + model.bedrooms + "+" + model.dens;
        else if (model.bedrooms > 0)
            return "" + model.bedrooms;
        else
            return "不详";
    }
}
