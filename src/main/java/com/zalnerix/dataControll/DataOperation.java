package com.zalnerix.dataControll;

import com.zalnerix.global.AppSetting;
import com.zalnerix.global.Config;
import com.zalnerix.model.UserInfoModel;
import com.zalnerix.util.Strings;
import com.zalnerix.util.net.AppClient;
import com.zalnerix.util.net.JsonCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account requests to Config.URL_API.
 */
public class DataOperation {

    /**
     * Logs in with the name and password as given (LoginAc sends them Base64-encoded). On success
     * the agent becomes AppSetting.userInfo and the two values are saved for the next auto-login,
     * then callback.success runs; finish and failure reach the callback unchanged.
     */
    public static void login(final String name, final String password, final JsonCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("username", name);
        params.put("password", password);
        AppClient.post(Config.URL_API + "/v1/login", params, new JsonCallback() {
            @Override
            public void onStart(Request.Builder builder) {
                super.onStart(builder);
                builder.addHeader("Authorization", Config.authorization);
            }

            @Override
            public void success(JSONObject jo) throws JSONException {
                // A fresh model: parseJson appends the areas to what a model already holds.
                UserInfoModel user = new UserInfoModel();
                user.parseJson(Strings.parseJson(jo));
                AppSetting.userInfo = user;
                AppSetting.saveLogin(name, password);
                callback.success(jo);
            }

            @Override
            public void onFailure(JSONObject client, int errorCode, String error, Throwable e) {
                callback.onFailure(client, errorCode, error, e);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });
    }
}
