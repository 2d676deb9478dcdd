/*
 * Holds an address and a count, with no behavior of its own.
 */
package com.zalnerix.model.houselist;

import com.zalnerix.base.BaseModel;

public class SimiliarHeaderItem extends BaseModel {
    public String address;
    public int count;
}
