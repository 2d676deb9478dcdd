// Stand-in for the cn.addapp.pickers wheel-picker library, which no registry here serves: a
// dialog with a top bar of cancel, title and submit over its center view.
package cn.addapp.pickers.common;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class ConfirmDialog extends BaseDialog {
    private int topBackgroundColor = 0xffffffff;
    private int topHeight = 40;
    private int topLineColor = 0xffdddddd;
    private int topLineHeight = 1;
    private int backgroundColor = 0xffffffff;
    private CharSequence titleText = "";
    private int titleTextColor = 0xff000000;
    private int titleTextSize = 16;
    private CharSequence cancelText = "Cancel";
    private int cancelTextColor = 0xff000000;
    private int cancelTextSize = 16;
    private CharSequence submitText = "OK";
    private int submitTextColor = 0xff000000;
    private int submitTextSize = 16;

    protected TextView cancelView;
    protected TextView submitView;

    public ConfirmDialog(Activity activity) {
        super(activity);
    }

    protected abstract View makeCenterView();

    protected abstract void onSubmit();

    protected int dp(float value) {
        return (int) (value * activity.getResources().getDisplayMetrics().density);
    }

    @Override
    protected View makeContentView() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(backgroundColor);

        LinearLayout top = new LinearLayout(activity);
        top.setBackgroundColor(topBackgroundColor);
        top.setGravity(Gravity.CENTER_VERTICAL);
        cancelView = button(cancelText, cancelTextColor, cancelTextSize);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView titleView = button(titleText, titleTextColor, titleTextSize);
        submitView = button(submitText, submitTextColor, submitTextSize);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onSubmit();
            }
        });
        top.addView(cancelView);
        top.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        top.addView(submitView);
        root.addView(top, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(topHeight)));

        View line = new View(activity);
        line.setBackgroundColor(topLineColor);
        root.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, topLineHeight));
        root.addView(makeCenterView());
        return root;
    }

    private TextView button(CharSequence text, int color, int size) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(size);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(12), 0, dp(12), 0);
        return view;
    }

    public void setTopBackgroundColor(int color) {
        topBackgroundColor = color;
    }

    public void setTopHeight(int dp) {
        topHeight = dp;
    }

    public void setTopLineColor(int color) {
        topLineColor = color;
    }

    public void setTopLineHeight(int px) {
        topLineHeight = px;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setTitleText(CharSequence text) {
        titleText = text;
    }

    public void setTitleTextColor(int color) {
        titleTextColor = color;
    }

    public void setTitleTextSize(int sp) {
        titleTextSize = sp;
    }

    public void setCancelText(CharSequence text) {
        cancelText = text;
    }

    public void setCancelTextColor(int color) {
        cancelTextColor = color;
    }

    public void setCancelTextSize(int sp) {
        cancelTextSize = sp;
    }

    public void setSubmitText(CharSequence text) {
        submitText = text;
    }

    public void setSubmitTextColor(int color) {
        submitTextColor = color;
    }

    public void setSubmitTextSize(int sp) {
        submitTextSize = sp;
    }
}
