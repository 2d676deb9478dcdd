/*
 * Holds one search-history entry: a HISTORY_TYPE_ code with its value and display text.
 */
package com.zalnerix.model.houselist;

import com.zalnerix.base.BaseModel;

public class HistoryModel extends BaseModel {
    public static final int HISTORY_TYPE_DEFAULT = 0;
    public static final int HISTORY_TYPE_ADDRESS = 1;
    public static final int HISTORY_TYPE_AREA = 2;
    public static final int HISTORY_TYPE_CITY = 3;
    public static final int HISTORY_TYPE_COMMUNITY = 4;
    public static final int HISTORY_TYPE_SUBLOCALITY = 5;

    public int type;
    public String text;
    public String value;

    public HistoryModel() {
    }

    /**
     * Arguments come as type, value, text, not in field declaration order; the compiler would not
     * catch the two strings being swapped.
     */
    public HistoryModel(int type, String value, String text) {
        this.type = type;
        this.value = value;
        this.text = text;
    }
}
