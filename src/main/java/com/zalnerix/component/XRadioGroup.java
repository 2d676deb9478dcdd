/*
 * Tracks one checked id across RadioButtons found anywhere beneath it. onFinishInflate walks the
 * inflated tree and gives each button the same listener. Both a user tap and check() uncheck the
 * old button before recording the new id and notifying the group's listener.
 * protectFromCheckedChange is set while the group itself changes button states, so those changes
 * are not taken as new choices. Only buttons present when inflation finishes get the listener.
 */
package com.zalnerix.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose RadioButtons may sit at any depth inside it: checking one unchecks the
 * others. Like RadioGroup, check() of the id already checked changes nothing and tells nobody.
 */
public class XRadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(XRadioGroup group, int checkedId);
    }

    private int checkedId = View.NO_ID;
    private boolean protectFromCheckedChange;
    private OnCheckedChangeListener onCheckedChangeListener;

    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Reacts only to a button becoming checked; unchecks, including the group's own, are
            // ignored.
            if (protectFromCheckedChange || !isChecked) {
                return;
            }
            // The guard stays on while the old button is unchecked, so that change does not
            // re-enter here.
            protectFromCheckedChange = true;
            if (checkedId != View.NO_ID) {
                setCheckedStateForView(checkedId, false);
            }
            protectFromCheckedChange = false;
            // Records the button's id, so buttons need ids for findViewById to reach them later.
            setCheckedId(buttonView.getId());
        }
    };

    public XRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        attachButtons(this);
    }

    private void attachButtons(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                RadioButton button = (RadioButton) child;
                button.setOnCheckedChangeListener(childListener);
                if (button.isChecked()) {
                    // With several buttons checked in XML, the last one found in depth-first order
                    // becomes checkedId.
                    checkedId = button.getId();
                }
            } else if (child instanceof ViewGroup) {
                attachButtons((ViewGroup) child);
            }
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    public void check(int id) {
        // check(View.NO_ID) still proceeds: it clears the checked button and notifies the listener
        // with NO_ID.
        if (id != View.NO_ID && id == checkedId) {
            return;
        }
        protectFromCheckedChange = true;
        if (checkedId != View.NO_ID) {
            setCheckedStateForView(checkedId, false);
        }
        if (id != View.NO_ID) {
            // With the guard set, childListener returns at once, so only setCheckedId below
            // notifies, exactly once.
            setCheckedStateForView(id, true);
        }
        protectFromCheckedChange = false;
        setCheckedId(id);
    }

    private void setCheckedId(int id) {
        checkedId = id;
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, id);
        }
    }

    private void setCheckedStateForView(int viewId, boolean checked) {
        // findViewById searches this group's whole subtree, reaching nested buttons; an id that is
        // missing or not a RadioButton is skipped.
        View view = findViewById(viewId);
        if (view instanceof RadioButton) {
            ((RadioButton) view).setChecked(checked);
        }
    }
}
