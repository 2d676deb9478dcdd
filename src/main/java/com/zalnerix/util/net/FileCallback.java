/*
 * Base callback for File downloads. start, progress and finish do nothing, convert returns null,
 * and failures are shown as short toasts, so subclasses supply only onSuccess.
 */
package com.zalnerix.util.net;

import com.zalnerix.R;
import com.zalnerix.util.net.callback.EasyCallback;
import com.zalnerix.util.ui.UIUtils;

import java.io.File;

import okhttp3.Request;
import okhttp3.ResponseBody;

/**
 * 用做文件下载
 */
public abstract class FileCallback implements EasyCallback<File> {

    @Override
    public void onStart(Request.Builder builder) {

    }

    @Override
    public void onProgress(long cur, long total) {

    }

    @Override
    public void onFailure(File client, int errorCode, String error, Throwable e) {
        // Codes of zero or below other than ERR_UNKNOWN (-99), such as ERR_NETWORK (-1), toast the
        // given message, or else the exception's message. If both are null, nothing is shown.
        // Positive codes and ERR_UNKNOWN toast the generic connection_error string.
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

    @Override
    public void onFinish() {

    }

    @Override
    public File convert(ResponseBody body) {
        return null;
    }
}
