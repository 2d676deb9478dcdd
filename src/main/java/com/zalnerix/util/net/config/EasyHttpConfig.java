/*
 * A mutable settings holder with a fluent Builder. The Builder writes every value straight into
 * one config instance, and build() returns that instance. Getters hand back whatever was set, with
 * no checks or defaults applied here. Times and sizes come in short, mid and long triples, one per
 * cache client.
 */
package com.zalnerix.util.net.config;

import com.zalnerix.util.net.cache.EasyCacheType;

/**
 * Settings of EasyHttpClientManager. Unset times and sizes are 0, the dir and user agent null and
 * the global cache type CACHE_TYPE_NO_SETTING; EasyHttpClientManager.init keeps its own value for each of those.
 */
public class EasyHttpConfig {
    /**
     * A filesystem path as a string; null when unset.
     */
    private String cacheDir;
    /**
     * Seconds, like the other two times.
     */
    private int cacheShortTime;
    private int cacheMidTime;
    private int cacheLongTime;
    /**
     * Bytes, like the other two sizes; 0 when unset.
     */
    private long cacheShortMaxSize;
    private long cacheMidMaxSize;
    private long cacheLongMaxSize;
    /**
     * Starts at the "no setting" marker, so an untouched config never forces a cache type.
     */
    private int globalCacheType = EasyCacheType.CACHE_TYPE_NO_SETTING;
    private String userAgent;

    public String getCacheDir() {
        return cacheDir;
    }

    public void setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    public int getCacheShortTime() {
        return cacheShortTime;
    }

    public void setCacheShortTime(int cacheShortTime) {
        this.cacheShortTime = cacheShortTime;
    }

    public int getCacheMidTime() {
        return cacheMidTime;
    }

    public void setCacheMidTime(int cacheMidTime) {
        this.cacheMidTime = cacheMidTime;
    }

    public int getCacheLongTime() {
        return cacheLongTime;
    }

    public void setCacheLongTime(int cacheLongTime) {
        this.cacheLongTime = cacheLongTime;
    }

    public long getCacheShortMaxSize() {
        return cacheShortMaxSize;
    }

    public void setCacheShortMaxSize(long cacheShortMaxSize) {
        this.cacheShortMaxSize = cacheShortMaxSize;
    }

    public long getCacheMidMaxSize() {
        return cacheMidMaxSize;
    }

    public void setCacheMidMaxSize(long cacheMidMaxSize) {
        this.cacheMidMaxSize = cacheMidMaxSize;
    }

    public long getCacheLongMaxSize() {
        return cacheLongMaxSize;
    }

    public void setCacheLongMaxSize(long cacheLongMaxSize) {
        this.cacheLongMaxSize = cacheLongMaxSize;
    }

    public int getGlobalCacheType() {
        return globalCacheType;
    }

    public void setGlobalCacheType(int globalCacheType) {
        this.globalCacheType = globalCacheType;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public static class Builder {
        /**
         * Created with the Builder, so every setter call mutates this one object.
         */
        private final EasyHttpConfig config = new EasyHttpConfig();

        public Builder setCacheDir(String cacheDir) {
            config.setCacheDir(cacheDir);
            return this;
        }

        /**
         * Seconds, for the short, mid and long cache clients.
         */
        public Builder setCacheTime(int shortTime, int midTime, int longTime) {
            // The three times are always set together; passing 0 for one leaves it at the unset
            // value.
            config.setCacheShortTime(shortTime);
            config.setCacheMidTime(midTime);
            config.setCacheLongTime(longTime);
            return this;
        }

        /**
         * Bytes, for the short, mid and long caches.
         */
        public Builder setCacheMaxSize(long shortSize, long midSize, long longSize) {
            config.setCacheShortMaxSize(shortSize);
            config.setCacheMidMaxSize(midSize);
            config.setCacheLongMaxSize(longSize);
            return this;
        }

        public Builder setGlobalCacheType(int globalCacheType) {
            config.setGlobalCacheType(globalCacheType);
            return this;
        }

        public Builder setUserAgent(String userAgent) {
            config.setUserAgent(userAgent);
            return this;
        }

        /**
         * Returns the same instance rather than a copy, so Builder calls made after build() still
         * change a config that has already been handed out.
         */
        public EasyHttpConfig build() {
            return config;
        }
    }
}
