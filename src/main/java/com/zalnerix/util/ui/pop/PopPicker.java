/*
 * Wraps a third-party single-column wheel picker with fixed styling (gray header, blue cancel and
 * confirm text, no looping, full-screen-width items, no background dimming). Callers chain the
 * listener setters and setData, then call show. The constructor also reaches into the library's
 * base dialog by reflection so the picker can be cancelled by back press or by tapping outside it.
 */
package com.zalnerix.util.ui.pop;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import cn.addapp.pickers.common.BaseDialog;
import cn.addapp.pickers.common.LineConfig;
import cn.addapp.pickers.listeners.OnItemPickListener;
import cn.addapp.pickers.listeners.OnSingleWheelListener;
import cn.addapp.pickers.picker.SinglePicker;

import com.zalnerix.util.ui.UIUtils;

import java.lang.reflect.Field;

public class PopPicker {
    /**
     * The wrapped picker. Every public method delegates to it.
     */
    private SinglePicker<String> picker;

    public PopPicker(Activity activity) {
        // The picker starts with no items. setData must supply the options before show for the
        // wheel to have anything to pick.
        picker = new SinglePicker<>(activity, new String[]{});
        picker.setCanLoop(false);//禁用循环
        picker.setTopBackgroundColor(0xffe8e8e8);
        picker.setTopHeight(40);
        picker.setTopLineColor(0xffc4c7ce);
        picker.setTopLineHeight(1);
        picker.setTitleTextColor(0xff141414);
        picker.setTitleTextSize(16);
        picker.setCancelTextColor(0xff01baf5);
        picker.setCancelTextSize(16);
        picker.setCancelText("取消");
        picker.setSubmitTextColor(0xff01baf5);
        picker.setSubmitTextSize(16);
        picker.setSubmitText("确认");
        picker.setSelectedTextColor(0xff1f1f1f);//前2位为透明度
        picker.setUnSelectedTextColor(0xff999999);
        picker.setWheelModeEnable(true);
        LineConfig lineConfig = new LineConfig(1);
        lineConfig.setColor(0xff999999);//也可参照上面字体单独设置
        picker.setLineConfig(lineConfig);
        // The screen width is converted from pixels to dp before being passed as the item width.
        picker.setItemWidth(UIUtils.pxToDp(UIUtils.screenWidth));
        picker.setBackgroundColor(0xffc4c7ce);
        // Dim amount 0 leaves the screen behind the picker undimmed.
        picker.getWindow().setDimAmount(0f);

        // 通过反射取得内部对话框，使其可点击外部取消
        try {
            // The private "dialog" field of BaseDialog is read by name. If the field is absent or
            // inaccessible, the exception is swallowed and the picker keeps the library's default
            // cancel behavior.
            Field dialogField = BaseDialog.class.getDeclaredField("dialog");
            dialogField.setAccessible(true);
            Dialog dialog = (Dialog) dialogField.get(picker);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
        } catch (Exception e) {
        }
    }

    public PopPicker setOnItemPickListener(OnItemPickListener<String> listener) {
        picker.setOnItemPickListener(listener);
        return this;
    }

    public PopPicker setOnSingleWheelListener(OnSingleWheelListener listener) {
        picker.setOnSingleWheelListener(listener);
        return this;
    }

    public PopPicker setOnDismissListener(DialogInterface.OnDismissListener listener) {
        picker.setOnDismissListener(listener);
        return this;
    }

    /**
     * Sets the title, replaces the options and selects an index into options, for example options
     * {"A","B","C"} with selected 1 preselects "B".
     */
    public PopPicker setData(String title, String[] options, int selected) {
        picker.setTitleText(title);
        picker.setItems(options);
        picker.setSelectedIndex(selected);
        return this;
    }

    public void show() {
        picker.show();
    }

    public void dismiss() {
        picker.dismiss();
    }

}
