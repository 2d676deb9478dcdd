/*
 * Carries a nearby point, empty initially, and a distance starting at NearbyHeaderItem's default.
 */
package com.zalnerix.model.houselist;

public class NearbyQueryData {
    public String nearbyPoint = "";
    public int distance = NearbyHeaderItem.DISTANCE_DEFAULT;
}
