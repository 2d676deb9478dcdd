/*
 * An OkHttp interceptor that copies each request with one header set. Builder.header overwrites
 * any earlier User-Agent rather than adding a second one.
 */
package com.zalnerix.util.net.Interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Replaces the User-Agent that OkHttp puts on every request.
 */
public class EasyUserAgentInterceptor implements Interceptor {
    private final String userAgent;

    public EasyUserAgentInterceptor(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Requests are immutable, so a modified copy continues down the chain.
        return chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build());
    }
}
