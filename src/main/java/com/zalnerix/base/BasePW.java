/*
 * Shows an inflated (or empty) view as a full-width popup at the bottom of an activity, lowering
 * the activity window's alpha while the popup is open and setting it back to 1 when it closes.
 * Each show() builds a new PopupWindow. Its dismiss callback detaches the view, resets alpha,
 * calls the optional listener and clears popupWindow, so a later dismiss() does nothing.
 */
package com.zalnerix.base;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.zalnerix.R;
import com.zalnerix.util.ui.UIUtils;

/**
 * T lets the setter return the subclass type; the unchecked cast in setDialogDismissListener holds
 * only when a subclass names itself as T.
 */
public class BasePW<T extends BasePW> {
    protected Activity activity;
    protected View view;
    protected PopupWindow popupWindow;
    public PopupWindow.OnDismissListener dialogDismissListener;

    public BasePW(Activity activity) {
        this(activity, 0);
    }

    protected BasePW(Activity activity, int layoutId) {
        this.activity = activity;
        // With no layout, the popup starts as an empty frame.
        view = layoutId == 0 ? new FrameLayout(activity) : LayoutInflater.from(activity).inflate(layoutId, null);

        View btn = view.findViewById(R.id.btnCancel);

        if (btn != null) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    public void show() {
        UIUtils.hideKeyboard(activity.getCurrentFocus());

        // The view is detached from any earlier parent because PopupWindow adds it to its own
        // container, and a view can have only one parent.
        if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        // The final true makes the popup focusable, so it takes key and touch focus while it is
        // shown.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);

        final Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = 0.6f;
        window.setAttributes(params);

        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }

                WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = 1f;
                window.setAttributes(params);

                if (dialogDismissListener != null) {
                    dialogDismissListener.onDismiss();
                }

                // Clearing the reference makes dismiss() do nothing until the next show().
                popupWindow = null;
            }
        });
    }

    public T setDialogDismissListener(PopupWindow.OnDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
        return (T) this;
    }

    public void dismiss() {
        if (popupWindow != null && !activity.isFinishing() && !activity.isDestroyed()) {
            popupWindow.dismiss();
        }
    }
}
