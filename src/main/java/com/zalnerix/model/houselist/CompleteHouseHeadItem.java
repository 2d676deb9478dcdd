/*
 * Item holding a single count number; no JSON parsing is defined here.
 */
package com.zalnerix.model.houselist;

import com.zalnerix.base.BaseModel;

public class CompleteHouseHeadItem extends BaseModel {
    public int count;
}
