/*
 * Holds a list header's address, count and sort value, which starts at 0, plus a checkable flag
 * exposed through ICheckable.
 */
package com.zalnerix.model.houselist;

import com.zalnerix.base.BaseModel;

public class HouseHeaderItem extends BaseModel implements ICheckable {
    public String address;
    public int count;
    public int sort = 0;

    public boolean isCheckable;

    @Override
    public void setCheckable(boolean checkable) {
        isCheckable = checkable;
    }

    @Override
    public boolean isCheckable() {
        return isCheckable;
    }
}
