/*
 * Wraps OkHttp to run GET, form POST/DELETE/PUT, multipart upload and file download requests
 * asynchronously, and delivers every outcome to an EasyCallback on the main thread through a
 * Handler. Four lazily built OkHttpClients are held in fields: one without a disk cache and three
 * with short, mid and long disk caches, chosen by getOkHttpClient from a cache-type number. init
 * overwrites config values and clears those fields, so the next request rebuilds its client with
 * the new settings. Each request method builds a Request, passes the builder to the callback's
 * onStart before build, may derive a client that adds header interceptors, enqueues the call,
 * converts the body on OkHttp's worker thread, and then posts onFinish followed by onSuccess or
 * onFailure. A static host-keyed cookie map is shared by the no-cache client's cookie jar and
 * exposed by getCookieStore.
 */
package com.zalnerix.util.net.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalnerix.component.MainApplication;
import com.zalnerix.util.net.Interceptor.EasyCacheInterceptor;
import com.zalnerix.util.net.Interceptor.EasyHeaderInterceptor;
import com.zalnerix.util.net.Interceptor.EasyLoggingInterceptor;
import com.zalnerix.util.net.Interceptor.EasyUserAgentInterceptor;
import com.zalnerix.util.net.cache.EasyCacheDir;
import com.zalnerix.util.net.cache.EasyCacheTime;
import com.zalnerix.util.net.cache.EasyCacheType;
import com.zalnerix.util.net.callback.EasyCallback;
import com.zalnerix.util.net.config.EasyHttpConfig;
import com.zalnerix.util.net.request.EasyRequestParams;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class EasyHttpClientManager {

    /**
     * Only read while a client is being built, so changing it after the clients exist has no
     * effect until init clears them.
     */
    private boolean mDebug = false;
    /**
     * These fields stay null until first use and are reset to null by init, which makes the
     * getters below rebuild them with the current config.
     */
    private OkHttpClient mNoCacheOKHttpClient;
    private OkHttpClient mCacheShortOKHttpClient;
    private OkHttpClient mCacheMidOKHttpClient;
    private OkHttpClient mCacheLongOKHttpClient;
    private Gson mGson;
    private Context mContext;
    private Handler mHandler;
    private EasyHttpConfig mConfig;
    /**
     * Created eagerly when the class loads; the constructor calls getPackageName on
     * MainApplication.getInstance(), so that instance must already be non-null by then.
     */
    private static EasyHttpClientManager mInstance = new EasyHttpClientManager();
    private static final String TAG = "EasyHttpClientManager";
    /**
     * Maps a host name to its cookies. The cookie jar methods synchronize on the jar object, and
     * getCookieStore returns this same live map.
     */
    private static final Map<String, List<Cookie>> cookieStore = new HashMap<>();

    /**
     * Values for the flag argument of postOrDeleteOrPut and downLoadFile.
     */
    public static final int REQUEST_GET = 0;
    public static final int REQUEST_POST = 1;
    public static final int REQUEST_DELETE = 2;
    public static final int REQUEST_PUT = 3;

    /**
     * The Handler is bound to the main looper, so every callback posted through it runs on the UI
     * thread, whatever thread started the request.
     */
    private EasyHttpClientManager() {
        mGson = new Gson();
        mContext = MainApplication.getInstance();
        mHandler = new Handler(Looper.getMainLooper());
        // Cache sizes are 5 MiB (5242880 bytes) for short and mid and 20 MiB (20971520 bytes) for
        // long. With no global cache type set, getOkHttpClient falls back to no cache.
        mConfig = new EasyHttpConfig.Builder()
                .setCacheDir(EasyCacheDir.SD_PATH + mContext.getPackageName())
                .setCacheTime(EasyCacheTime.CACHE_TIME_SHORT, EasyCacheTime.CACHE_TIME_MID, EasyCacheTime.CACHE_TIME_LONG)
                .setCacheMaxSize(5 * 1024 * 1024, 5 * 1024 * 1024, 20 * 1024 * 1024)
                .setGlobalCacheType(EasyCacheType.CACHE_TYPE_NO_SETTING).build();
    }

    /**
     * 获取HttpClientManager实例对象
     */
    public static EasyHttpClientManager getInstance() {
        // Every caller gets the single instance created when the class loaded.
        return mInstance;
    }

    /**
     * 初始化配置文件,只需要进行一次初始化，有一个默认配置
     *
     * @param mContext 上下文对象
     * @param config   init配置文件
     */
    public void init(Context mContext, EasyHttpConfig config) {
        // Every config field only overrides the current value when it is set, which means a
        // non-empty string or a number above zero. For example, a config whose short cache time is
        // 0 keeps CACHE_TIME_SHORT. config must be non-null, since its getters are called without
        // a check.
        this.mContext = mContext;
        if (!TextUtils.isEmpty(config.getCacheDir())) {
            mConfig.setCacheDir(config.getCacheDir());
        }
        if (config.getCacheShortTime() > 0) {
            mConfig.setCacheShortTime(config.getCacheShortTime());
        }
        if (config.getCacheMidTime() > 0) {
            mConfig.setCacheMidTime(config.getCacheMidTime());
        }
        if (config.getCacheLongTime() > 0) {
            mConfig.setCacheLongTime(config.getCacheLongTime());
        }
        if (config.getCacheShortMaxSize() > 0) {
            mConfig.setCacheShortMaxSize(config.getCacheShortMaxSize());
        }
        if (config.getCacheMidMaxSize() > 0) {
            mConfig.setCacheMidMaxSize(config.getCacheMidMaxSize());
        }
        if (config.getCacheLongMaxSize() > 0) {
            mConfig.setCacheLongMaxSize(config.getCacheLongMaxSize());
        }

        // Any set type counts, so CACHE_TYPE_DEFAULT (no cache) can be chosen too.
        if (config.getGlobalCacheType() > EasyCacheType.CACHE_TYPE_NO_SETTING) {
            mConfig.setGlobalCacheType(config.getGlobalCacheType());
        }
        if (!TextUtils.isEmpty(config.getUserAgent())) {
            mConfig.setUserAgent(config.getUserAgent());
        }
        //需要把实例化后的OkHttpClient置空
        mNoCacheOKHttpClient = null;
        // Calls already enqueued keep running on the discarded clients. Only calls made after this
        // point get clients built from the updated config.
        mCacheShortOKHttpClient = null;
        mCacheMidOKHttpClient = null;
        mCacheLongOKHttpClient = null;
    }


    public static Map<String, List<Cookie>> getCookieStore() {
        // Returns the live static map, not a copy, so edits here change what loadForRequest sends
        // on later requests.
        return cookieStore;
    }

    /**
     * 获取上下文对象
     */
    public Context getContext() {
        // The application instance until init replaces it with the context it was given.
        return this.mContext;
    }

    /**
     * 是否开启debug模式，debug模式会打印日志
     */
    public void setDebug(boolean mDebug) {
        // The flag is read only when a client is built, so it should be set before the first
        // request or before calling init.
        this.mDebug = mDebug;
    }

    /**
     * 是否开启debug模式
     */
    public boolean isDebug() {
        return this.mDebug;
    }

    /**
     * 获取Gson实例
     */
    public Gson getGson() {
        // One Gson instance is shared by everyone who asks for it.
        return this.mGson;
    }

    /**
     * 获取init配置文件
     *
     * @return init配置文件
     */
    public EasyHttpConfig getConfig() {
        // Returns the live config object. Changing it affects only clients built afterwards, such
        // as after init has cleared the cached ones.
        return mConfig;
    }

    /**
     * 根据缓存类型获取OkHttpclient
     *
     * @param cacheType 缓存类型
     * @return okhttpclient
     */
    public OkHttpClient getOkHttpClient(int cacheType) {
        // Any other value, CACHE_TYPE_NO_SETTING included, gets the no-cache client. Callers must
        // resolve CACHE_TYPE_NO_SETTING to the global type first, as get() does.
        if (cacheType == EasyCacheType.CACHE_TYPE_DEFAULT) {
            return getNoCacheOkHttpClient();
        } else if (cacheType == EasyCacheType.CACHE_TYPE_SHORT) {
            return getCacheShortOkHttpClient();
        } else if (cacheType == EasyCacheType.CACHE_TYPE_MID) {
            return getCacheMidOkHttpClient();
        } else if (cacheType == EasyCacheType.CACHE_TYPE_LONG) {
            return getCacheLongOkHttpClient();
        } else {
            return getNoCacheOkHttpClient();
        }
    }

    /**
     * 发起Get请求
     *
     * @param requestUrl 网络地址
     * @param params     请求参数，其中包括head，param等信息
     * @param cacheType  缓存类型 -1为全局配置类型，0为无缓存，1为短期缓存，2为中期缓存，3代表为长期缓存
     * @param callBack   回调函数
     */
    public <T> void get(String requestUrl, EasyRequestParams params, int cacheType, final EasyCallback<T> callBack) {
        // Query parameters are appended to the URL by buildUrl, so GET never sends a body.
        String mRequestUrl = buildUrl(requestUrl, params);
        Request.Builder requestBuilder = new Request.Builder().url(mRequestUrl);
        if (callBack != null) {
            // The callback sees the builder before build(), so anything it sets on the builder
            // becomes part of this request.
            callBack.onStart(requestBuilder);
        }
        final Request request = requestBuilder.build();
        // CACHE_TYPE_NO_SETTING means "use the global cache type". If that is not set either, the
        // request runs without cache.
        final OkHttpClient okHttpClient = getOkHttpClient(cacheType == EasyCacheType.CACHE_TYPE_NO_SETTING ? mConfig.getGlobalCacheType() : cacheType);
        // OkHttpClient.newBuilder() keeps the base client's dispatcher and connection pool. A
        // client derived here therefore still has its calls cancelled by cancelRequest on the base
        // cache type.
        OkHttpClient newClient = okHttpClient;
        if (params != null) {
            Map<String, String> headers = params.getRequestHeaders();
            if (headers != null && headers.size() > 0) {
                OkHttpClient.Builder newBuilder = okHttpClient.newBuilder();
                // The header interceptor is added after the base client's network interceptors,
                // and the derived client is used for this one call only.
                newBuilder.addNetworkInterceptor(new EasyHeaderInterceptor(headers));
                newClient = newBuilder.build();
            }
        }
        Call call = newClient.newCall(request);
        // Results come back on OkHttp's dispatcher threads. Only convert runs there; onFinish and
        // then onSuccess or onFailure are always posted to the main thread in that order.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // With no callback the request is still sent, and its outcome is dropped.
                if (callBack == null) return;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFinish();
                        // Code -99 with a null result marks a transport-level failure, including
                        // calls cancelled through cancelRequest.
                        callBack.onFailure(null, -99, "the request could not be executed due to cancellation, a connectivity problem or timeout", e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (callBack == null) return;
                // isSuccessful is false for any status outside 200 to 299. For example, a 404
                // reaches onFailure with code 404 and whatever convert could make of the error
                // body.
                if (!response.isSuccessful()) {
                    final IOException e = new IOException("Unexpected code " + response);
                    T converted = null;
                    try {
                        // Decoding the error body is best effort. Any exception is swallowed, so
                        // onFailure still fires with a null result. Like the success path, it
                        // converts on the worker thread, since the body is read from the network.
                        converted = callBack.convert(response.body());
                    } catch (Exception ex) {
                    }
                    final T result = converted;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFinish();
                            callBack.onFailure(result, response.code(), "the HTTP response was not successfully", e);
                        }
                    });
                    return;
                }
                try {
                    // A conversion exception turns a successful HTTP response into onFailure with
                    // code -3 and a null result.
                    final T result = callBack.convert(response.body());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFinish();
                            callBack.onSuccess(result);
                        }
                    });
                } catch (final Exception e) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFinish();
                            callBack.onFailure(null, -3, "Exception", e);
                        }
                    });
                    // The stack trace is printed on the worker thread, while the failure callback
                    // runs later on the main thread.
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 发送Post、Delete或Put请求，不使用缓存
     *
     * @param requestUrl 网络请求地址
     * @param params     请求参数，其中包括head，param等信息
     * @param callBack   回调函数
     * @param flag       请求方式，1为POST，2为DELETE，3为PUT，其他按POST处理
     */
    public <T> void postOrDeleteOrPut(String requestUrl, EasyRequestParams params,
                                      final EasyCallback<T> callBack, int flag) {
        // params is dereferenced here before any null check, so callers must pass one. Entries
        // with null values are skipped, and every other value is sent via toString. For example,
        // {id=5, name=null} produces the form body id=5.
        FormBody.Builder requestBody = new FormBody.Builder();
        for (Map.Entry<String, Object> map : params.getRequestParams().entrySet()) {
            if (map.getValue() != null) {
                requestBody.add(map.getKey(), map.getValue().toString());
            }
        }
        final FormBody body = requestBody.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(requestUrl);
        // Any other flag, REQUEST_GET included, is sent as POST.
        switch (flag) {
            case REQUEST_POST:
                requestBuilder.post(body);
                break;
            case REQUEST_DELETE:
                requestBuilder.delete(body);
                break;
            case REQUEST_PUT:
                requestBuilder.put(body);
                break;
            default:
                requestBuilder.post(body);
                break;
        }
        if (callBack != null) {
            callBack.onStart(requestBuilder);
        }
        final Request request = requestBuilder.build();
        // These methods always use the no-cache client, whatever the global cache type is.
        final OkHttpClient okHttpClient = getNoCacheOkHttpClient();
        OkHttpClient newClient = okHttpClient;
        if (params != null) {
            Map<String, String> headers = params.getRequestHeaders();
            if (headers != null && headers.size() > 0) {
                OkHttpClient.Builder newBuilder = okHttpClient.newBuilder();
                newBuilder.addNetworkInterceptor(new EasyHeaderInterceptor(headers));
                newClient = newBuilder.build();
            }
        }
        Call call = newClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if (callBack == null) return;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFinish();
                        callBack.onFailure(null, -99, "the request could not be executed due to cancellation, a connectivity problem or timeout", e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (callBack == null) return;
                // Same response handling as get, except that a conversion failure carries the
                // message "Convert Exception".
                if (!response.isSuccessful()) {
                    final IOException e = new IOException("Unexpected code " + response);
                    T converted = null;
                    try {
                        converted = callBack.convert(response.body());
                    } catch (Exception ex) {
                    }
                    final T result = converted;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFinish();
                            callBack.onFailure(result, response.code(), "the HTTP response was not successfully", e);
                        }
                    });
                    return;
                }
                try {
                    final T result = callBack.convert(response.body());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFinish();
                            callBack.onSuccess(result);
                        }
                    });
                } catch (final Exception e) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFinish();
                            callBack.onFailure(null, -3, "Convert Exception", e);
                        }
                    });
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 上传文件
     *
     * @param requestUrl 请求地址
     * @param params     请求的参数
     * @param fieldName  文件对应接口的字段
     * @param file       文件
     * @param callBack   回调
     * @param <T>        返回对象
     */
    public <T> void uploadFile(String requestUrl, EasyRequestParams params,
                               String fieldName, final File file, final EasyCallback<T> callBack) {

        // Streams the file into the multipart body rather than loading it into memory, and reports
        // progress as it writes.
        RequestBody fileBody = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/octet-stream");
            }

            @Override
            public long contentLength() {
                // The declared length is the file size at the time OkHttp asks for it, and
                // progress uses the same value as its total.
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                try (Source source = Okio.source(file)) {
                    Buffer buffer = new Buffer();
                    long total = 0;
                    long read;

                    // Each read takes at most 2048 bytes. A 5000-byte file read in full chunks
                    // posts progress (5000, 2048), (5000, 4096) and then (5000, 5000).
                    while ((read = source.read(buffer, 1024 * 2)) != -1) {
                        sink.write(buffer, read);
                        total += read;
                        final long sent = total;
                        //处理进度，将该进度传到主线程中
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onProgress(contentLength(), sent);
                            }
                        });
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // The upload fails with its cause rather than ending short of its length.
                    throw new IOException(ex);
                }
            }
        };
        //这里可以像okhttp3中创建formbody一样，添加很多对的key-value参数
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // params must be non-null. Its non-null entries become plain form parts ahead of the file
        // part.
        for (Map.Entry<String, Object> map : params.getRequestParams().entrySet()) {
            if (map.getValue() != null) {
                builder.addFormDataPart(map.getKey(), map.getValue().toString());
            }
        }
        //这里添加的是上传的文件，包括字段名、文件名和文件内容
        builder.addFormDataPart(fieldName, file.getName(), fileBody);
        Request.Builder requestBuilder = new Request.Builder().url(requestUrl).post(builder.build());
        if (callBack != null) {
            callBack.onStart(requestBuilder);
        }
        final Request request = requestBuilder.build();
        // Headers from params are not attached for uploads. Only onStart can add headers to this
        // request.
        final OkHttpClient okHttpClient = getNoCacheOkHttpClient();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if (callBack == null) return;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFinish();
                        callBack.onFailure(null, -99, "the request could not be executed due to cancellation, a connectivity problem or timeout", e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (callBack == null) return;
                if (!response.isSuccessful()) {
                    final IOException e = new IOException("Unexpected code " + response);
                    // The response is closed before posting; response.code() is still readable
                    // afterwards because the status code is held in the Response, not in the body.
                    // Unlike get, the error body is not converted.
                    response.close();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFinish();
                            callBack.onFailure(null, response.code(), "the HTTP response was not successfully", e);
                        }
                    });
                    return;
                }
                try {
                    final T result = callBack.convert(response.body());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFinish();
                            callBack.onSuccess(result);
                        }
                    });
                } catch (final Exception e) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFinish();
                            callBack.onFailure(null, -3, "Exception", e);
                        }
                    });
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 下载文件
     *
     * @param requestUrl 请求地址
     * @param flag       请求方式，0为GET，1为POST
     * @param params     请求参数
     * @param filePath   下载保存的路径
     * @param callBack   回调
     */
    public void downLoadFile(String requestUrl, final int flag, EasyRequestParams params, String filePath, final EasyCallback<File> callBack) {
        // FileOutputStream creates the file or overwrites an existing one at this path once a
        // successful response arrives.
        final File file = new File(filePath);
        final OkHttpClient okHttpClient;
        OkHttpClient newClient;
        okHttpClient = getNoCacheOkHttpClient();
        newClient = okHttpClient;
        Request.Builder requestBuilder = new Request.Builder();

        // Flag 0 puts the parameters in the query string, and flag 1 sends them as a form body.
        // Any other flag sets no URL, so Request.Builder.build() throws IllegalStateException
        // unless onStart sets one.
        switch (flag) {
            case REQUEST_GET:
                requestBuilder.url(buildUrl(requestUrl, params));
                break;
            case REQUEST_POST:
                FormBody.Builder requestBody = new FormBody.Builder();
                // The POST branch dereferences params, so a POST download needs non-null params.
                for (Map.Entry<String, Object> map : params.getRequestParams().entrySet()) {
                    if (map.getValue() != null) {
                        requestBody.add(map.getKey(), map.getValue().toString());
                    }
                }
                final FormBody body = requestBody.build();
                requestBuilder.url(requestUrl);
                requestBuilder.post(body);
                break;
            default:
                break;
        }
        if (callBack != null) {
            callBack.onStart(requestBuilder);
        }
        final Request request = requestBuilder.build();

        // The request is already built, but headers are added by an interceptor on the client, so
        // this order still applies them.
        if (params != null) {
            Map<String, String> headers = params.getRequestHeaders();
            if (headers != null && headers.size() > 0) {
                OkHttpClient.Builder newBuilder = okHttpClient.newBuilder();
                newBuilder.addNetworkInterceptor(new EasyHeaderInterceptor(headers));
                newClient = newBuilder.build();
            }
        }
        Call call = newClient.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callBack == null) return;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFinish();
                        // Download failures report the target File object with code -99 and a null
                        // exception, unlike the other methods.
                        callBack.onFailure(file, -99, "下载失败", null);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // For this method the null-callback check happens inside the posted Runnable, so
                // the response is closed even when there is no callback.
                if (!response.isSuccessful()) {
                    final IOException e = new IOException("Unexpected code " + response);
                    response.close();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callBack == null) return;
                            callBack.onFinish();
                            callBack.onFailure(null, response.code(), "the HTTP response was not successfully", e);
                        }
                    });
                    return;
                }
                InputStream is = null;
                // Copies the body in reads of up to 2048 bytes. No progress is reported for
                // downloads.
                byte[] buf = new byte[2048];
                int len;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    fos = new FileOutputStream(file);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    // Success is posted only after the whole body has been copied into the file.
                    if (callBack != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onFinish();
                                callBack.onSuccess(file);
                            }
                        });
                    }
                } catch (IOException e) {
                    // An I/O error mid-copy reports the partly written File with code -99.
                    // Whatever was already written stays on disk.
                    if (callBack != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onFinish();
                                callBack.onFailure(file, -99, "下载失败", null);
                            }
                        });
                    }
                } finally {
                    // Both streams are closed whatever the outcome, and any exception from closing
                    // is ignored.
                    try {
                        if (is != null) is.close();
                        if (fos != null) fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }

    /**
     * 取消发起的请求
     *
     * @param cacheType 请求的数据缓存类型，根据缓存类型选择对应的OkHttpClient并取消其全部请求
     */
    public void cancelRequest(int cacheType) {
        // The type is not resolved against the global setting, so CACHE_TYPE_NO_SETTING cancels
        // calls on the no-cache client. It builds the client if none exists yet. Cancelled calls
        // end in onFailure with code -99.
        getOkHttpClient(cacheType).dispatcher().cancelAll();
    }

    /**
     * 创建一个无缓存的OkHttpclient
     *
     * @return okhttpclient
     */
    private OkHttpClient getNoCacheOkHttpClient() {
        // Only this client has a cookie jar. Network interceptors run in the order added: the
        // cache interceptor, then the optional user-agent interceptor, then the optional logging
        // interceptor.
        if (mNoCacheOKHttpClient == null) {
            EasyCacheInterceptor cacheInterceptor =
                    new EasyCacheInterceptor(0);
            OkHttpClient.Builder builder = new OkHttpClient()
                    .newBuilder()
                    .cookieJar(new CookieJar() {
                        @Override
                        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                            // Cookies are grouped by host alone. The first response for a host
                            // stores its cookies as they arrive. Later ones are merged by name:
                            // with [a=1, b=2] stored, a response setting [b=3, c=4] leaves [a=1,
                            // b=3, c=4].
                            List<Cookie> cookieOld = cookieStore.get(url.host());
                            if (cookieOld == null) {
                                // Copied into a LinkedList because later merges call set and add
                                // on the stored list.
                                LinkedList<Cookie> linkedList = new LinkedList<>(cookies);
                                cookieStore.put(url.host(), linkedList);
                            } else {
                                for (Cookie cookie : cookies) {
                                    boolean contain = false;
                                    for (Cookie cookie_ : cookieOld) {
                                        // Matching uses the cookie name only; domain and path are
                                        // not compared.
                                        if (cookie.name().equals(cookie_.name())) {
                                            // A new value for a known name replaces the old one.
                                            cookieOld.set(cookieOld.indexOf(cookie_), cookie);
                                            contain = true;
                                            break;
                                        }
                                    }
                                    if (!contain) {
                                        cookieOld.add(cookie);
                                    }
                                }
                            }
                        }

                        @Override
                        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
                            // Returns a copy of the stored list, taken under the same lock as
                            // saveFromResponse, or a fresh empty list when the host has none.
                            List<Cookie> cookies = cookieStore.get(url.host());
                            if (cookies == null) {
                                cookies = new ArrayList<>();
                            }
                            return new ArrayList<>(cookies);
                        }
                    })
                    .addNetworkInterceptor(cacheInterceptor);


            // The user agent is read from mConfig at build time, so a value set through init takes
            // effect once init has cleared the client.
            if (!TextUtils.isEmpty(mConfig.getUserAgent()))
                builder.addNetworkInterceptor(new EasyUserAgentInterceptor(mConfig.getUserAgent()));
            if (isDebug()) builder.addNetworkInterceptor(new EasyLoggingInterceptor());
            mNoCacheOKHttpClient = builder.build();
        }
        return mNoCacheOKHttpClient;
    }

    /**
     * 创建一个短期缓存的OkHttpclient
     *
     * @return okhttpclient
     */
    private synchronized OkHttpClient getCacheShortOkHttpClient() {
        // Each cached tier has its own directory under the configured cache dir and its own size
        // limit, so the tiers evict independently. These clients have no cookie jar, so requests
        // through them neither send nor store cookies from cookieStore.
        if (mCacheShortOKHttpClient == null) {
            //对大小进行了限制
            File cacheFile = new File(mConfig.getCacheDir() + EasyCacheDir.CACHE_SHORT_DIR);
            // The result of mkdirs is not checked, and the Cache is built on this path either way.
            if (!cacheFile.exists()) cacheFile.mkdirs();
            Cache cache = new Cache(cacheFile, mConfig.getCacheShortMaxSize());
            EasyCacheInterceptor cacheInterceptor =
                    new EasyCacheInterceptor(1);
            OkHttpClient.Builder builder =
                    new OkHttpClient()
                            .newBuilder()
                            .addNetworkInterceptor(cacheInterceptor).cache(cache);

            if (!TextUtils.isEmpty(mConfig.getUserAgent()))
                builder.addNetworkInterceptor(new EasyUserAgentInterceptor(mConfig.getUserAgent()));
            if (isDebug()) builder.addNetworkInterceptor(new EasyLoggingInterceptor());
            mCacheShortOKHttpClient = builder.build();
        }
        return mCacheShortOKHttpClient;
    }

    /**
     * 创建一个中期缓存的OkHttpclient
     *
     * @return okhttpclient
     */
    private synchronized OkHttpClient getCacheMidOkHttpClient() {
        // Built the same way as the short-cache client, using the mid directory, the mid size
        // limit and interceptor argument 2.
        if (mCacheMidOKHttpClient == null) {
            //对大小进行了限制
            File cacheFile = new File(mConfig.getCacheDir() + EasyCacheDir.CACHE_MID_DIR);
            if (!cacheFile.exists()) cacheFile.mkdirs();
            Cache cache = new Cache(cacheFile, mConfig.getCacheMidMaxSize());
            EasyCacheInterceptor cacheInterceptor =
                    new EasyCacheInterceptor(2);
            OkHttpClient.Builder builder =
                    new OkHttpClient()
                            .newBuilder()
                            .addNetworkInterceptor(cacheInterceptor).cache(cache);
            if (!TextUtils.isEmpty(mConfig.getUserAgent()))
                builder.addNetworkInterceptor(new EasyUserAgentInterceptor(mConfig.getUserAgent()));
            if (isDebug()) builder.addNetworkInterceptor(new EasyLoggingInterceptor());
            mCacheMidOKHttpClient = builder.build();
        }
        return mCacheMidOKHttpClient;
    }

    /**
     * 创建一个长期缓存的OkHttpclient
     *
     * @return okhttpclient
     */
    private synchronized OkHttpClient getCacheLongOkHttpClient() {
        // Built the same way as the short-cache client, using the long directory, the long size
        // limit (20 MiB by default) and interceptor argument 3.
        if (mCacheLongOKHttpClient == null) {
            //对大小进行了限制
            File cacheFile = new File(mConfig.getCacheDir() + EasyCacheDir.CACHE_LONG_DIR);
            if (!cacheFile.exists()) cacheFile.mkdirs();
            Cache cache = new Cache(cacheFile, mConfig.getCacheLongMaxSize());
            EasyCacheInterceptor cacheInterceptor =
                    new EasyCacheInterceptor(3);
            OkHttpClient.Builder builder =
                    new OkHttpClient()
                            .newBuilder()
                            .addNetworkInterceptor(cacheInterceptor)
                            .cache(cache);
            if (!TextUtils.isEmpty(mConfig.getUserAgent()))
                builder.addNetworkInterceptor(new EasyUserAgentInterceptor(mConfig.getUserAgent()));
            if (isDebug()) builder.addNetworkInterceptor(new EasyLoggingInterceptor());
            mCacheLongOKHttpClient = builder.build();
        }
        return mCacheLongOKHttpClient;
    }

    /**
     * 构建带参的url访问路径
     */
    public String buildUrl(String url, EasyRequestParams params) {
        // With null or empty parameters the URL is returned unchanged. Otherwise the separator
        // depends on whether a query already exists: "/list" becomes "/list?" plus
        // params.toString(), and "/list?page=1" becomes "/list?page=1&" plus params.toString().
        if (params == null || params.getRequestParams() == null
                || params.getRequestParams().size() <= 0) {
            return url;
        }
        if (url.contains("?")) {
            url += "&";
        } else {
            url += "?";
        }
        url += params.toString();
        return url;
    }

}
