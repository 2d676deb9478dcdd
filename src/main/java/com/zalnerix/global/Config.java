package com.zalnerix.global;

/**
 * Hosts and keys the app talks to. The base URLs carry no trailing slash: callers append paths
 * that start with "/".
 */
public class Config {
    /** Versioned account API (login, push token), snake_case parameters. */
    public static final String URL_API = "http://api.zalnerix.example";
    /** JSON API of listings, subscriptions, recommendations and posters, camelCase parameters. */
    public static final String URL_HOME51API = "http://home-api.zalnerix.example";
    /** Web pages shown in the app's WebViews (posters, schools, market data). */
    public static final String URL_HOUSE = "http://house.zalnerix.example";
    /** The PRO plan's promotion page. */
    public static final String URL_PROAD = "http://www.zalnerix.example/pro";

    /** Sent as the Authorization header to URL_API. */
    public static final String authorization = "Token agent-app-2.0.7";

    /** WeChat OpenSDK app id (placeholder: no WeChat app is registered for this build). */
    public static final String WX_APP_ID = "wx0000000000000000";
    /** Umeng analytics app key (placeholder). */
    public static final String UMENG_APP_KEY = "000000000000000000000000";
}
