/*
 * Shows a 350 dp wide confirm dialog with a title, a message, and OK and Cancel buttons. Callers
 * chain setters to relabel the buttons and attach listeners. The listeners are looked up only at
 * click time and receive the clicked button view. Cancel closes and then notifies, while OK
 * notifies and then closes.
 */
package com.zalnerix.util.ui.pop;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zalnerix.R;
import com.zalnerix.base.BaseAD;
import com.zalnerix.util.ui.UIUtils;

/**
 * 带确认和取消按钮的提示弹窗
 */
public class PopPrompt extends BaseAD {
    private View.OnClickListener okClickListener;
    private View.OnClickListener cancelClickListener;

    public PopPrompt(final Activity activity, String title, String content) {
        super(activity, R.layout.pop_dialog_prompt, false);
        setWidth(UIUtils.dpToPx(350));

        ((TextView) view.findViewById(R.id.tvTitle)).setText(title);
        ((TextView) view.findViewById(R.id.tvContent)).setText(content);

        view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vw) {
                // With no cancel listener, Cancel only closes the dialog.
                PopPrompt.this.dialog.dismiss();
                if (cancelClickListener != null) {
                    cancelClickListener.onClick(vw);
                }
            }
        });
        view.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vw) {
                // The OK listener runs while the dialog is still showing, and the dialog closes
                // right after it returns.
                if (okClickListener != null) {
                    okClickListener.onClick(vw);
                }
                PopPrompt.this.dialog.dismiss();
            }
        });
    }

    /**
     * The setters return this, so the text and listeners can be set in one chained expression
     * before showing.
     */
    public PopPrompt setCancelButtonText(String text) {
        ((TextView) view.findViewById(R.id.btnCancel)).setText(text);
        return this;
    }

    public PopPrompt setOkButtonText(String text) {
        ((TextView) view.findViewById(R.id.btnOK)).setText(text);
        return this;
    }

    public PopPrompt setOkClickListener(View.OnClickListener okClickListener) {
        this.okClickListener = okClickListener;
        return this;
    }

    public PopPrompt setCancelClickListener(View.OnClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
        return this;
    }
}
