/*
 * A horizontal row in which the FlowViewGroup of chips takes the width left over and a text button
 * at the end flips it between one line and all rows. The button's label follows the mode, and
 * every change goes through setSingle, which keeps the field, the group and the label in step.
 */
package com.zalnerix.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnerix.R;

/**
 * The row of filter chips (fvTabFilter, which the screen fills) with a control that collapses the
 * chips to one line or shows them all.
 */
public class HouseTabFilterView extends LinearLayout {
    public FlowViewGroup fvTabFilter;
    private TextView btnToggle;
    private boolean single;

    public HouseTabFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // 8dp converted to px by the screen density; the chips get half of it above and below.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);

        fvTabFilter = new FlowViewGroup(context);
        fvTabFilter.setPadding(padding, padding / 2, 0, padding / 2);
        // Width 0 with weight 1 gives the chips whatever space the button leaves.
        addView(fvTabFilter, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        btnToggle = new TextView(context);
        btnToggle.setGravity(Gravity.CENTER);
        btnToggle.setPadding(padding, padding, padding, padding);
        btnToggle.setTextColor(getResources().getColor(R.color.green_33));
        btnToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSingle(!single);
            }
        });
        addView(btnToggle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Starts with all rows shown and the matching label.
        setSingle(false);
    }

    /**
     * Adds the chip that clears all filters, after the others.
     */
    public void show(View clearTab) {
        // addView appends, so the clear chip lands last only if the filter chips were added before
        // it.
        fvTabFilter.addView(clearTab);
    }

    public void setSingle(boolean single) {
        this.single = single;
        // setSingleLine calls requestLayout, so the chips rewrap at once.
        fvTabFilter.setSingleLine(single);
        btnToggle.setText(single ? "展开" : "收起");
    }

    public boolean isSingle() {
        return single;
    }
}
