package com.zalnerix;

final public class BuildConfig {
    final public static boolean DEBUG           = false;
    final public static String  APPLICATION_ID  = "com.zalnerix";
    final public static String  BUILD_TYPE      = "release";
    final public static String  VERSION_NAME    = "2.0.7";
    final public static int     VERSION_CODE    = 25;
}
