/*
 * Static entry point that forwards every call to the EasyHttpClientManager singleton and adds only
 * fixed choices. GETs without a cache type send CACHE_TYPE_NO_SETTING. POST, DELETE and PUT share
 * postOrDeleteOrPut and differ only in a verb constant. Downloads pick GET or POST by overload.
 * cancel passes an int request id to the manager's cancelRequest.
 */
package com.zalnerix.util.net;

import android.content.Context;

import com.zalnerix.util.net.cache.EasyCacheType;
import com.zalnerix.util.net.callback.EasyCallback;
import com.zalnerix.util.net.config.EasyHttpConfig;
import com.zalnerix.util.net.manager.EasyHttpClientManager;
import com.zalnerix.util.net.request.EasyRequestParams;

import java.io.File;

/**
 * EasyHttpClient 最佳实践
 *
 */
public class EasyHttpClient {

    /**
     * Passes the Context and config to the same singleton instance that every request method below
     * uses.
     */
    public static void init(Context context,EasyHttpConfig config){
        EasyHttpClientManager.getInstance().init(context,config);
    }

    /**
     * 设置是否开启调试log
     * @param debug
     */
    public static void setDebug(boolean debug){
        EasyHttpClientManager.getInstance().setDebug(debug);
    }

    /**
     * Delegates with null params, so the manager gets no params object and no cache rule.
     */
    public static <T> void get(String url, EasyCallback<T> callback) {
        get(url, null, callback);
    }

    /**
     * Plain gets ask for no cache rule.
     */
    public static <T> void get(String url, EasyRequestParams params, EasyCallback<T> callback) {
        EasyHttpClientManager.getInstance().get(url, params, EasyCacheType.CACHE_TYPE_NO_SETTING, callback);
    }

    /**
     * type takes an EasyCacheType value such as CACHE_TYPE_SHORT (1) and is passed on unchecked.
     */
    public static <T> void get(String url, int type, EasyCallback<T> callback) {
        get(url, null, type, callback);
    }

    public static <T> void get(String url, EasyRequestParams params, int type, EasyCallback<T> callback) {
        EasyHttpClientManager.getInstance().get(url, params, type, callback);
    }

    /**
     * The last argument picks the verb for the shared method.
     */
    public static <T> void post(String url, EasyRequestParams params, EasyCallback<T> callback) {
        EasyHttpClientManager.getInstance().postOrDeleteOrPut(url, params, callback, EasyHttpClientManager.REQUEST_POST);
    }

    public static <T> void delete(String url, EasyRequestParams params, EasyCallback<T> callback) {
        EasyHttpClientManager.getInstance().postOrDeleteOrPut(url, params, callback, EasyHttpClientManager.REQUEST_DELETE);
    }

    public static <T> void put(String url, EasyRequestParams params, EasyCallback<T> callback) {
        EasyHttpClientManager.getInstance().postOrDeleteOrPut(url, params, callback, EasyHttpClientManager.REQUEST_PUT);
    }


    /**
     * name and file go to the manager's uploadFile. No verb constant is passed here, unlike post,
     * delete and put.
     */
    public static <T> void uploadFile(String url, EasyRequestParams params, String name, File file, EasyCallback<T> callback) {
        EasyHttpClientManager.getInstance().uploadFile(url, params, name, file,callback);
    }

    /**
     * A download without params is a GET; the overload below posts its params.
     */
    public static void downloadFile(String url, String savePath, EasyCallback<File> callback) {
        EasyHttpClientManager.getInstance().downLoadFile(url, EasyHttpClientManager.REQUEST_GET, null, savePath, callback);
    }

    /**
     * This overload asks for REQUEST_POST even when params is null. The overload chosen decides
     * the verb, not the params value.
     */
    public static void downloadFile(String url, EasyRequestParams params, String savePath, EasyCallback<File> callback) {
        EasyHttpClientManager.getInstance().downLoadFile(url, EasyHttpClientManager.REQUEST_POST, params, savePath, callback);
    }

    public static void cancel(int requestId) {
        EasyHttpClientManager.getInstance().cancelRequest(requestId);
    }



}
