/*
 * Int cache codes. EasyCacheInterceptor rewrites headers only for SHORT (1), MID (2) and LONG (3).
 * NO_SETTING (-1) is what plain EasyHttpClient.get sends.
 */
package com.zalnerix.util.net.cache;

public class EasyCacheType {

    /**
     * 不设置缓存
     */
    public static final int CACHE_TYPE_NO_SETTING = -1;
    /**
     * 默认缓存
     */
    public static final int CACHE_TYPE_DEFAULT = 0;
    /**
     * 短时间（30s）
     */
    public static final int CACHE_TYPE_SHORT = 1;
    /**
     * 中时间（1h）
     */
    public static final int CACHE_TYPE_MID = 2;
    /**
     * 长时间（6h）
     */
    public static final int CACHE_TYPE_LONG = 3;

}
