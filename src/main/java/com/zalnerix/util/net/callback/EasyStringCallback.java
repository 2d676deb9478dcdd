/*
 * Hands the response body to onSuccess as raw text. Failures are ignored unless a subclass
 * overrides onFailure, and the other hooks do nothing.
 */
package com.zalnerix.util.net.callback;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.ResponseBody;

public abstract class EasyStringCallback implements EasyCallback<String> {

    @Override
    public void onStart(Request.Builder builder) {

    }

    @Override
    public void onProgress(long cur, long total) {

    }

    @Override
    public void onFailure(String client, int errorCode, String error, Throwable e) {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public String convert(ResponseBody body) throws IOException {
        // Reads the whole body into memory as one string, then closes it.
        String dataStr = body.string();
        body.close();
        return dataStr;
    }

}
