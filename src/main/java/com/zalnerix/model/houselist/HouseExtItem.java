/*
 * Extends a listing with a new flag and a checkable flag; parseJson only delegates, so neither
 * flag is read from JSON.
 */
package com.zalnerix.model.houselist;

import org.json.JSONObject;

public class HouseExtItem extends HouseItem implements ICheckable {
    public boolean isNew;

    public boolean isCheckable;

    @Override
    public void setCheckable(boolean checkable) {
        isCheckable = checkable;
    }

    @Override
    public boolean isCheckable() {
        return isCheckable;
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
    }
}
