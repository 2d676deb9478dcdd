/*
 * Keeps the end compound-drawable slot in step with focus and text. Every text change, every focus
 * change and the constructor recompute it, keeping the other three drawables as they are. A tap
 * released over the end area empties the text, which through the text watcher hides the icon
 * again.
 */
package com.zalnerix.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.zalnerix.R;

/**
 * A search field with a clear button at its end, shown while it has focus and text.
 */
public class QueryTextClear extends EditText {
    private final Drawable clearDrawable;

    public QueryTextClear(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearDrawable = getResources().getDrawable(R.drawable.icon_query_clear);
        // setCompoundDrawables needs drawables with bounds already set; the intrinsic size keeps
        // the icon unscaled.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including setText("") from a tap, so the icon disappears
                // once the text is empty.
                updateClear();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        updateClear();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClear();
    }

    private void updateClear() {
        Drawable[] drawables = getCompoundDrawables();
        // Both conditions are required: an unfocused field with text shows no icon.
        boolean show = hasFocus() && length() > 0;
        // Index 2 is the right slot; the left, top and bottom drawables at 0, 1 and 3 are passed
        // back unchanged.
        setCompoundDrawables(drawables[0], drawables[1], show ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit zone is the icon's width left of the right padding and everything to its right;
        // y is not checked.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth()) {
            setText("");
            // Consumed here, so super never sees this release.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
