// Stand-in for the cn.addapp.pickers wheel-picker library, which no registry here serves: the
// wheel settings shared by its pickers.
package cn.addapp.pickers.picker;

import android.app.Activity;
import android.widget.LinearLayout;

import cn.addapp.pickers.common.ConfirmDialog;
import cn.addapp.pickers.common.LineConfig;
import cn.addapp.pickers.widget.WheelView;

public abstract class WheelPicker extends ConfirmDialog {
    private int selectedTextColor = 0xff000000;
    private int unSelectedTextColor = 0xff999999;
    private LineConfig lineConfig = new LineConfig(1);
    /** A wheel's width in dp; 0 shares the width out. */
    private int itemWidth;

    public WheelPicker(Activity activity) {
        super(activity);
    }

    /**
     * A list ends where its items end: it does not wrap around.
     */
    public void setCanLoop(boolean canLoop) {
    }

    public void setWheelModeEnable(boolean enable) {
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
    }

    public void setUnSelectedTextColor(int color) {
        unSelectedTextColor = color;
    }

    public void setLineConfig(LineConfig lineConfig) {
        this.lineConfig = lineConfig;
    }

    public void setItemWidth(int dp) {
        itemWidth = dp;
    }

    protected WheelView createWheel(LinearLayout parent) {
        WheelView wheel = new WheelView(activity);
        wheel.setTextColor(selectedTextColor, unSelectedTextColor);
        wheel.setLineColor(lineConfig.getColor());
        int height = wheel.getLayoutParams().height;
        parent.addView(wheel, itemWidth > 0
                ? new LinearLayout.LayoutParams(dp(itemWidth), height)
                : new LinearLayout.LayoutParams(0, height, 1));
        return wheel;
    }
}
