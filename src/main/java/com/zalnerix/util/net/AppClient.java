/*
 * Static wrappers that put an optional plain Map into a fresh EasyRequestParams and pass it, with
 * the callback, to the matching GET, POST, DELETE or upload call on EasyHttpClient. A null map
 * gives an empty params object, not a null one. The two download overloads forward their arguments
 * unchanged, so the second one's params can still be null.
 */
package com.zalnerix.util.net;

import com.zalnerix.util.net.callback.EasyCallback;
import com.zalnerix.util.net.request.EasyRequestParams;

import java.io.File;
import java.util.Map;

public class AppClient {

    /**
     * Goes through EasyHttpClient.get without a cache type, so the manager receives
     * CACHE_TYPE_NO_SETTING (-1).
     */
    public static <T> void get(String url, Map<String, Object> param, EasyCallback<T> callback) {
        EasyRequestParams requestParams = new EasyRequestParams();
        if (param != null) {
            requestParams.putAll(param);
        }
        EasyHttpClient.get(url, requestParams, callback);
    }

    public static <T> void post(String url, Map<String, Object> param, EasyCallback<T> callback) {
        EasyRequestParams requestParams = new EasyRequestParams();
        if (param != null) {
            requestParams.putAll(param);
        }
        EasyHttpClient.post(url, requestParams, callback);
    }

    public static <T> void delete(String url, Map<String, Object> param, EasyCallback<T> callback) {
        EasyRequestParams requestParams = new EasyRequestParams();
        if (param != null) {
            requestParams.putAll(param);
        }
        EasyHttpClient.delete(url, requestParams, callback);
    }

    /**
     * Unlike the generic verbs, this one needs a JsonCallback. The path argument becomes the name
     * parameter of EasyHttpClient.uploadFile.
     */
    public static void upload(String url, Map<String, Object> param, String path, File file, JsonCallback callback) {
        EasyRequestParams requestParams = new EasyRequestParams();
        if (param != null) {
            requestParams.putAll(param);
        }
        EasyHttpClient.uploadFile(url, requestParams, path, file, callback);
    }

    /**
     * Without params this becomes a GET download; the overload below becomes a POST.
     */
    public static void download(String url, String path, EasyCallback<File> callback) {
        EasyHttpClient.downloadFile(url, path, callback);
    }

    public static void download(String url, EasyRequestParams params, String path, EasyCallback<File> callback) {
        EasyHttpClient.downloadFile(url, params, path, callback);
    }

}
