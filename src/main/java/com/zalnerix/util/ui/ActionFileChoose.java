/*
 * Each start method stores the page's callback and then launches a chooser under one request code.
 * onActivityResult sends the result to whichever callback is pending and clears it, so each
 * callback gets a single value. The host activity has to forward its results here.
 */
package com.zalnerix.util.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

/**
 * The file input of a web page: starts a chooser and hands the chosen file back to the page.
 * The page gets null when the user cancels, so its input works again.
 */
public class ActionFileChoose {
    /**
     * Results under any other code are ignored, so the activity can forward all its results.
     */
    private static final int REQUEST_FILE_CHOOSER = 0x52;

    private final Activity activity;
    private ValueCallback<Uri[]> filePathCallback;
    private ValueCallback<Uri> uploadMessage;

    public ActionFileChoose(Activity activity) {
        this.activity = activity;
    }

    /**
     * For WebChromeClient.onShowFileChooser: true when the chooser was started.
     */
    public boolean startFileChooserIntent(ValueCallback<Uri[]> callback, Intent chooserIntent) {
        filePathCallback = callback;
        try {
            activity.startActivityForResult(chooserIntent, REQUEST_FILE_CHOOSER);
            return true;
        } catch (ActivityNotFoundException e) {
            // When the launch fails the page is answered at once, and the field is cleared so a
            // later result cannot reach it again.
            filePathCallback = null;
            callback.onReceiveValue(null);
            return false;
        }
    }

    /**
     * For the older openFileChooser callback of a page.
     */
    public boolean startFileChooserIntent(ValueCallback<Uri> callback, String acceptType) {
        uploadMessage = callback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(acceptType == null || acceptType.isEmpty() ? "*/*" : acceptType);
        try {
            activity.startActivityForResult(Intent.createChooser(intent, "选择文件"), REQUEST_FILE_CHOOSER);
            return true;
        } catch (ActivityNotFoundException e) {
            uploadMessage = null;
            callback.onReceiveValue(null);
            return false;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE_CHOOSER) {
            return;
        }
        if (filePathCallback != null) {
            Uri[] chosen = null;
            // A multiple selection comes as ClipData and is checked first. Picking three files
            // gives an array of three, and getData is used only when there is no clip.
            if (resultCode == Activity.RESULT_OK && data != null && data.getClipData() != null) {
                chosen = new Uri[data.getClipData().getItemCount()];
                for (int i = 0; i < chosen.length; i++) {
                    chosen[i] = data.getClipData().getItemAt(i).getUri();
                }
            } else if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                chosen = new Uri[]{data.getData()};
            }
            // Null when the user cancels or nothing came back.
            filePathCallback.onReceiveValue(chosen);
            filePathCallback = null;
        }
        if (uploadMessage != null) {
            // The older callback takes a single Uri, so only getData is passed on.
            uploadMessage.onReceiveValue(resultCode == Activity.RESULT_OK && data != null ? data.getData() : null);
            uploadMessage = null;
        }
    }
}
