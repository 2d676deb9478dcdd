package com.zalnerix.util.net.callback;

import okhttp3.Request;
import okhttp3.ResponseBody;

/**
 * http请求的回调类，可以继承该接口实现自己的需求
 * <p>
 *     建议net层不做业务层的统一处理，及代码不放业务相关的逻辑，业务相关的逻辑放在本回调之上
 *     如token失效
 *
 */
public interface EasyCallback<T> {
    /**
     * 网络或网络库内部异常
     */
    int ERR_NETWORK = -1;
    /**
     * Sent by JsonCallback when status is not 1 or the reply lacks the expected fields.
     */
    int ERR_STATUS = -2;
    /**
     * 数据格式转换，解析异常
     */
    int ERR_CONVERT = -3;


    /**
     * The callbacks here treat this like a connection error and do not show its message.
     */
    int ERR_UNKNOWN = -99;
    /**
     * 请求回调，可自行添加必要的参数
     * <p>
     *     如果子类需要对请求header 做处理，请用此方法
     * </p>
     * @param builder
     */
    void onStart(Request.Builder builder );

    /**
     * 下载文件进度
     * @param cur
     * @param total
     */
    void onProgress(long cur,long total);
    /**
     * 请求成功回调，处理服务器返回的数据
     *
     * @param client
     */
    void onSuccess(T client);

    /**
     * 请求失败时的回调，在这里对数据服务器的错误信息进行一般性处理
     * <p>
     *     具体错误请参照：
     *     {@link EasyCallback#ERR_UNKNOWN},
     *     {@link EasyCallback#ERR_NETWORK},
     *     {@link EasyCallback#ERR_CONVERT},
     *     {@link EasyCallback#ERR_STATUS}
     * </p>
     * @param errorCode 错误编码
     * @param error     错误信息
     * @param client    请求发生错误时的数据
     * @param e         错误异常
     */
    void onFailure(T client, int errorCode, String error, Throwable e);


    /**
     * 请求完成回调
     */
    void onFinish();

    /**
     * 该方法为数据解析方法，在使用时根据需求自行实现
     *
     * @param body okhttp3.ResponseBody
     * @return parser所需要的数据class
     */
    T convert(ResponseBody body) throws Exception;
}
