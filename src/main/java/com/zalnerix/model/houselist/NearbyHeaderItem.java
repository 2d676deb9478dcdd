/*
 * Holds a nearby-search header: point, address, count, a distance starting at 5, and sort state.
 */
package com.zalnerix.model.houselist;

import com.zalnerix.base.BaseModel;

public class NearbyHeaderItem extends BaseModel {
    public static final int DISTANCE_DEFAULT = 5;

    public String point;
    public String address;
    public int count;
    public int distance = DISTANCE_DEFAULT;
    public int sort = 0;
    public boolean hasSort = false;
}
