/*
 * Callback base that uses the manager's Gson to parse the body into the type argument its concrete
 * subclass declares. The start, progress and finish hooks do nothing.
 */
package com.zalnerix.util.net.callback;

import com.zalnerix.util.net.manager.EasyHttpClientManager;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Request;
import okhttp3.ResponseBody;

/**
 * 用Gson按子类的泛型参数做解析
 *
 * @param <T>
 */
public abstract class EasyCustomCallback<T> implements EasyCallback<T> {

    @Override
    public void onStart(Request.Builder builder) {

    }

    @Override
    public void onProgress(long cur, long total) {

    }

    @SuppressWarnings("unchecked")
    @Override
    public T convert(ResponseBody body) throws JsonSyntaxException, IOException {
        // Works only when getClass() directly extends EasyCustomCallback with a concrete type. For
        // example, new EasyCustomCallback<User>(){} yields User. A raw subclass, or one a level
        // deeper, fails the ParameterizedType cast.
        Type genType = getClass().getGenericSuperclass();
        Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
        Type type = params[0];
        T d = (T) EasyHttpClientManager.getInstance().getGson().fromJson(body.string(), type);
        body.close();
        return d;
    }

    @Override
    public void onFinish() {

    }


}
