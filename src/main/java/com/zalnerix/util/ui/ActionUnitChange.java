/*
 * Links two unit selectors, a source text field and a swap button, so that every change reports
 * the current left and right picker indices with the field's text to OnChangeData. Each selector
 * opens a PopPicker over the same values, and the button exchanges the two indices. The
 * constructor reports once at its end, so the listener sees the defaults before any user action.
 */
package com.zalnerix.util.ui;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.addapp.pickers.listeners.OnSingleWheelListener;

import com.zalnerix.util.ui.pop.PopPicker;

public class ActionUnitChange {

    /**
     * left and right are indices into pickerValues. source is the raw text of the field.
     */
    public interface OnChangeData {
        void onChangeData(int left, int right, String source);
    }

    private int currentLeft;
    private int currentRight;
    private EditText etSource;
    private OnChangeData onChangeData;

    /**
     * This is the only place the indices change, so the stored state and the reported state always
     * match. It reads etSource, which the constructor assigns before any call.
     */
    private void changeData(int left, int right) {
        currentLeft = left;
        currentRight = right;
        if (onChangeData != null) {
            onChangeData.onChangeData(currentLeft, currentRight, etSource.getText().toString());
        }
    }

    public ActionUnitChange(final Activity activity, final String title, final String[] pickerValues,
                            int leftDefaultPos, int rightDefaultPos,
                            View leftUnitView, View rightUnitView, EditText etSource, View btnChange,
                            OnChangeData onChangeData) {
        this.currentLeft = leftDefaultPos;
        this.currentRight = rightDefaultPos;
        this.etSource = etSource;
        this.onChangeData = onChangeData;

        etSource.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text edit reports the unchanged units with the new text.
                changeData(currentLeft, currentRight);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        leftUnitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new picker is made on each tap, preselected at the current left index. Both
                // sides share the same title and values.
                new PopPicker(activity).setData(title, pickerValues, currentLeft)
                        .setOnSingleWheelListener(new OnSingleWheelListener() {
                            @Override
                            public void onWheeled(int index, String item) {
                                // Only the left index is replaced. The right one keeps its current
                                // value.
                                changeData(index, currentRight);
                            }
                        }).show();
            }
        });
        rightUnitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PopPicker(activity).setData(title, pickerValues, currentRight)
                        .setOnSingleWheelListener(new OnSingleWheelListener() {
                            @Override
                            public void onWheeled(int index, String item) {
                                // Only the right index is replaced. The left one keeps its current
                                // value.
                                changeData(currentLeft, index);
                            }
                        }).show();
            }
        });
        // 交换左右单位
        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The indices are swapped, so left 2 and right 5 become left 5 and right 2, and
                // the change is reported with the current text.
                changeData(currentRight, currentLeft);
            }
        });

        // The initial report goes out after all fields and listeners are set, passing the default
        // indices and whatever text the field already holds.
        changeData(this.currentLeft, this.currentRight);
    }


}
