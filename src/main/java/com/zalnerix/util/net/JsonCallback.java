/*
 * Takes the JSON parsed by EasyJsonCallback and sends status 1 to the subclass's success. Any
 * other status goes to onFailure under ERR_STATUS with the server's message. All failures end up
 * as toasts.
 */
package com.zalnerix.util.net;

import com.zalnerix.R;
import com.zalnerix.util.net.callback.EasyCallback;
import com.zalnerix.util.net.callback.EasyJsonCallback;
import com.zalnerix.util.ui.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonCallback extends EasyJsonCallback {

    @Override
    public void onSuccess(JSONObject jo) {
        try {
            if (jo.getInt("status") == 1) {
                success(jo);
            } else {
                onFailure(jo, EasyCallback.ERR_STATUS, jo.getString("message"), null);
            }
        } catch (JSONException e) {
            // A missing or non-integer status, a missing message, or a JSONException thrown by
            // success lands here with the json_error string.
            onFailure(jo, EasyCallback.ERR_STATUS, UIUtils.getResString(R.string.json_error), null);
        }
    }

    @Override
    public void onFailure(JSONObject client, int errorCode, String error, Throwable e) {
        // Same toast rule as for file downloads. ERR_STATUS (-2) therefore shows the server's
        // message or json_error.
        if (errorCode <= 0 && errorCode != EasyCallback.ERR_UNKNOWN) {
            if (error != null) {
                UIUtils.showToastShort(error);
            } else if (e != null) {
                UIUtils.showToastShort(e.getMessage());
            }
        } else {
            UIUtils.showToastShort(R.string.connection_error);
        }
    }

    public abstract void success(JSONObject jo) throws JSONException;

}
