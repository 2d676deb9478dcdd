/*
 * JsonCallback variant that adds an Accept header asking for the v6 JSON media type on every
 * request.
 */
package com.zalnerix.util.net;

import okhttp3.Request;

/**
 * v6Callback
 */
public abstract class JsonV6Callback extends JsonCallback {

    @Override
    public void onStart(Request.Builder builder) {
        super.onStart(builder);
        builder.addHeader("Accept", "application/vnd.51Api.v6+json");
    }

}
