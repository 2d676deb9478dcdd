/*
 * Shows a dialog with a title, one editable text field, and OK and Cancel buttons. The constructor
 * pre-fills the field and its hint. Callers then chain the setters to relabel buttons and attach
 * listeners. The listeners are read only at click time, so they can be set at any point before a
 * button is pressed. Both listeners receive the EditText rather than the clicked button, so the
 * caller can read the typed text straight from it. showCenter highlights the existing text and
 * opens the keyboard shortly after the dialog appears.
 */
package com.zalnerix.util.ui.pop;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnerix.R;
import com.zalnerix.base.BaseAD;
import com.zalnerix.util.ui.UIUtils;

public class PopInputText extends BaseAD {
    /**
     * The input field, kept as a field so the click handlers and showCenter can reach it after
     * construction.
     */
    private EditText etName;
    private View.OnClickListener okClickListener;
    private View.OnClickListener cancelClickListener;

    public PopInputText(final Activity activity, String title, String text, String hint) {
        super(activity, R.layout.pop_dialog_text, false);
        setWidth(UIUtils.dpToPx(350));

        ((TextView) view.findViewById(R.id.tvTitle)).setText(title);

        etName = (EditText) view.findViewById(R.id.etName);
        etName.setText(text);
        etName.setHint(hint);

        view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vw) {
                // Cancel closes the dialog before notifying. A null listener makes Cancel a plain
                // close.
                PopInputText.this.dialog.dismiss();
                if (cancelClickListener != null) {
                    cancelClickListener.onClick(etName);
                }
            }
        });
        view.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vw) {
                // OK notifies before closing, so the listener reads the field while the dialog is
                // still up.
                if (okClickListener != null) {
                    okClickListener.onClick(etName);
                }
                PopInputText.this.dialog.dismiss();
            }
        });
    }

    @Override
    protected void showCenter() {
        super.showCenter();
        // Selecting all lets the user's first keystroke replace the pre-filled text.
        etName.selectAll();
        // The keyboard request is posted 200 ms later on the current thread's looper, giving the
        // just-shown dialog time to attach.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                UIUtils.showKeyboard(etName);
            }
        }, 200);
    }

    public PopInputText setCancelButtonText(String text) {
        ((TextView) view.findViewById(R.id.btnCancel)).setText(text);
        return this;
    }

    public PopInputText setOkButtonText(String text) {
        ((TextView) view.findViewById(R.id.btnOK)).setText(text);
        return this;
    }

    public PopInputText setOkClickListener(View.OnClickListener okClickListener) {
        this.okClickListener = okClickListener;
        return this;
    }

    public PopInputText setCancelClickListener(View.OnClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
        return this;
    }
}
