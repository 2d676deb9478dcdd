package com.zalnerix.util.net.Interceptor;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request and the start of its response; the body itself is left for the caller.
 */
public class EasyLoggingInterceptor implements Interceptor {
    private static final String TAG = "EasyHttp";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.nanoTime();
        Log.d(TAG, "--> " + request.method() + " " + request.url());
        Response response = chain.proceed(request);
        Log.d(TAG, "<-- " + response.code() + " " + request.url() + " (" + (System.nanoTime() - start) / 1000000 + "ms) "
                + response.peekBody(1024).string());
        return response;
    }
}
