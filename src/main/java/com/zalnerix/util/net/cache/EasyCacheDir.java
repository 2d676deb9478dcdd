/*
 * Path constants: the external storage root with a trailing slash, computed once at class load,
 * and three cache folder paths numbered 1 to 3.
 */
package com.zalnerix.util.net.cache;

import android.os.Environment;

public class EasyCacheDir {

    public static final String SD_PATH = Environment.getExternalStorageDirectory()
            .getPath() + "/";
    public static final String CACHE_SHORT_DIR = "/cache/http.cache.1";
    public static final String CACHE_MID_DIR = "/cache/http.cache.2";
    public static final String CACHE_LONG_DIR = "/cache/http.cache.3";
}
