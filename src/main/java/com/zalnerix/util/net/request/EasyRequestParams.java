/*
 * Collects one request's parameters and headers in insertion-ordered maps and turns the parameters
 * into an encoded query string. A repeated key keeps its first position but takes the newer value.
 */
package com.zalnerix.util.net.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters and headers of one request. Both maps start empty, never null.
 */
public class EasyRequestParams {
    /**
     * LinkedHashMap keeps the order of put calls, which toString follows.
     */
    private final Map<String, Object> requestParams = new LinkedHashMap<>();
    private final Map<String, String> requestHeaders = new LinkedHashMap<>();

    public void put(String key, Object value) {
        requestParams.put(key, value);
    }

    public void putAll(Map<String, Object> params) {
        requestParams.putAll(params);
    }

    public Map<String, Object> getRequestParams() {
        return requestParams;
    }

    /**
     * The live map is returned, so callers add headers by writing to it directly.
     */
    public Map<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    /**
     * The parameters as a URL query, "k1=v1&k2=v2", without a leading "?". Null values are left
     * out.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Object> entry : requestParams.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            // The separator is added only between kept entries, so a skipped null leaves no "&&"
            // and no trailing "&". Example: a=1, b=null, c="x y" gives "a=1&c=x+y".
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(encode(entry.getKey())).append('=').append(encode(entry.getValue().toString()));
        }
        return builder.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this unencoded fallback does not run in practice.
            return text;
        }
    }
}
