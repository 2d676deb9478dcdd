/*
 * Public fields hold a URL, a POST flag that defaults to false, and header and parameter maps.
 */
package com.zalnerix.util.net;

import java.util.Map;

public class Action {
    public String url;
    public boolean isPost = false;
    public Map<String, Object> headers;
    public Map<String, Object> params;
}
