/*
 * Shows a fixed-width (330 dp) dialog with a title, a message and one button. The button only
 * closes the dialog, and no caller is notified.
 */
package com.zalnerix.util.ui.pop;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zalnerix.R;
import com.zalnerix.base.BaseAD;
import com.zalnerix.util.ui.UIUtils;

/**
 * 标题加内容的提示弹窗
 */
public class PopAlert extends BaseAD {

    public PopAlert(final Activity activity, String title, String content) {
        // The layout and width are set before the text views are looked up, because findViewById
        // needs the inflated view.
        super(activity, R.layout.pop_dialog_alert, true);
        setWidth(UIUtils.dpToPx(330));

        ((TextView) view.findViewById(R.id.tvTitle)).setText(title);
        ((TextView) view.findViewById(R.id.tvContent)).setText(content);

        view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vw) {
                PopAlert.this.dismiss();
            }
        });
    }

}
