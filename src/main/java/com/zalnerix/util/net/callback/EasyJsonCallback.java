/*
 * Reads the response body into a JSONObject for subclasses and leaves onSuccess and onFailure to
 * them. The start, progress and finish hooks do nothing.
 */
package com.zalnerix.util.net.callback;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 建议使用JsonCallback,本回调不转换数据源，仅提供简单的数据转换
 *
 */
public abstract class EasyJsonCallback implements EasyCallback<JSONObject> {

    @Override
    public void onStart(Request.Builder builder) {

    }

    @Override
    public void onProgress(long cur, long total) {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public JSONObject convert(ResponseBody body) throws JSONException, IOException {
        // string() consumes the body, so it is read once and closed before parsing.
        String dataStr = body.string();
        body.close();
        JSONObject jo;
        // For example, "[1,2]" becomes {"data":[1,2]}. Text that is neither an object nor an array
        // throws JSONException from JSONArray to the caller.
        try {
            jo = new JSONObject(dataStr);
        } catch (JSONException e) {
            // 返回的是数组时，包装到 "data" 字段中
            JSONArray ja = new JSONArray(dataStr);
            jo = new JSONObject();
            jo.put("data", ja);
        }
        return jo;
    }

}
