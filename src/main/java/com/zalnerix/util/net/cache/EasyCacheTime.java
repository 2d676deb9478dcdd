/*
 * Max-age values in seconds for the three cache tiers; LONG is 3600 × 6 = 21600.
 */
package com.zalnerix.util.net.cache;

public class EasyCacheTime {
    /**
     * 30s
     */
    public static final int CACHE_TIME_SHORT = 30;
    /**
     * 1h
     */
    public static final int CACHE_TIME_MID = 3600;
    /**
     * 6h
     */
    public static final int CACHE_TIME_LONG = 3600 * 6;
}
