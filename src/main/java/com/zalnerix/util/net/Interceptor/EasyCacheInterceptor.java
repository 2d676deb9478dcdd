/*
 * OkHttp interceptor that tags each request with its URL string, proceeds, and then rewrites the
 * response's Cache-Control by the cache type fixed at construction. SHORT, MID and LONG set a
 * public max-age of 30, 3600 or 21600 seconds while online. Offline, they keep only-if-cached with
 * a max-stale of one day. Any other type, including DEFAULT and NO_SETTING, leaves the response
 * headers as the server sent them.
 */
package com.zalnerix.util.net.Interceptor;

import com.zalnerix.util.net.cache.EasyCacheTime;
import com.zalnerix.util.net.cache.EasyCacheType;
import com.zalnerix.util.net.utils.EasyNetworkUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 缓存拦截器
 */
public class EasyCacheInterceptor implements Interceptor {
    private final int mType;


    public EasyCacheInterceptor(int type) {
        this.mType = type;
    }

    @Override
    public Response intercept(final Chain chain) throws IOException {
        Request request = chain.request();
        // 离线时使用缓存
        String cacheControl = "public, only-if-cached, max-stale=86400";

        switch (mType) {
            // The online check runs on every request. For example, SHORT yields "public,
            // max-age=30" online and keeps the one-day stale rule offline.
            case EasyCacheType.CACHE_TYPE_SHORT:
                if (EasyNetworkUtils.isNetWorkOnLine())
                    cacheControl = "public, max-age=" + EasyCacheTime.CACHE_TIME_SHORT;
                break;
            case EasyCacheType.CACHE_TYPE_MID:
                if (EasyNetworkUtils.isNetWorkOnLine())
                    cacheControl = "public, max-age=" + EasyCacheTime.CACHE_TIME_MID;
                break;
            case EasyCacheType.CACHE_TYPE_LONG:
                if (EasyNetworkUtils.isNetWorkOnLine())
                    cacheControl = "public, max-age=" + EasyCacheTime.CACHE_TIME_LONG;
                break;
            default:
                // A null rule is what skips the header rewrite after proceeding.
                cacheControl = null;
                break;
        }

        // The URL tag is set for every type, including the types that skip the rewrite.
        request = request.newBuilder()
                .tag(request.url().toString())
                .build();
        Response response = chain.proceed(request);

        // Only a tier with a rule of its own rewrites the response's caching headers.
        if (cacheControl != null &&
                response.code() < 400) {
            response = response.newBuilder()
                    .removeHeader("Pragma")
                    .removeHeader("Cache-Control")
                    .addHeader("Cache-Control",
                            cacheControl)
                    .build();
        }
        return response;
    }

}
