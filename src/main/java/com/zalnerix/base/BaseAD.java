/*
 * Keeps a layout, inflated once at construction, and shows it in an AlertDialog that is built on
 * the first show() and reused after that. Width, height, cancelability and the dismiss listener
 * are read only when that first dialog is built, so setters called after the first show() do not
 * change it. The setters return this so they can be chained.
 */
package com.zalnerix.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

public abstract class BaseAD {
    private int width = WindowManager.LayoutParams.WRAP_CONTENT;
    private int height = WindowManager.LayoutParams.WRAP_CONTENT;
    private boolean isCancelable = true;

    protected Activity activity;
    protected View     view;
    protected AlertDialog dialog;
    protected DialogInterface.OnDismissListener dialogDismissListener;

    protected BaseAD(Activity activity, int layoutId, boolean isCancelable) {
        this.activity = activity;
        this.isCancelable = isCancelable;
        // The layout is inflated with a null parent, so its root layout params are not applied;
        // the dialog window's size comes from width and height instead.
        view = LayoutInflater.from(activity).inflate(layoutId, null);
    }

    public BaseAD setDismissListener(DialogInterface.OnDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
        return this;
    }

    public BaseAD setWidth(int width) {
        this.width = width;
        return this;
    }

    public BaseAD setHeight(int height) {
        this.height = height;
        return this;
    }

    public void show() {
        showCenter();
    }

    protected void showCenter() {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(activity).setCancelable(isCancelable).create();
            // The placeholder EditText is replaced by window.setContentView(view) right after
            // show(), once the dialog's window exists.
            dialog.setView(new EditText(activity));
            dialog.show();
            Window window = dialog.getWindow();
            window.setContentView(view);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = width;
            layoutParams.height = height;
            window.setAttributes(layoutParams);
            dialog.setOnDismissListener(dialogDismissListener);

        } else {
            dialog.show();
        }
    }

    public void dismiss() {
        // Nothing happens while the activity is finishing or destroyed, or before the first show()
        // has created the dialog.
        if (dialog != null && !activity.isFinishing() && !activity.isDestroyed()) {
            dialog.dismiss();
        }
    }
}
