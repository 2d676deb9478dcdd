/*
 * Measures and places its visible children in rows. Each child, with its margins, goes after the
 * previous one until it would pass the width inside the padding; then a new row starts below the
 * tallest child of the row before. onMeasure and onLayout apply the same wrapping rule, so the
 * rows measured are the rows laid out. In single-line mode, measuring stops at the first wrap and
 * layout gives later children an empty frame. Children must carry MarginLayoutParams, which the
 * layout-params overrides supply.
 */
package com.zalnerix.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, starting a new row when one does not fit. In single-line
 * mode only the first row shows.
 */
public class FlowViewGroup extends ViewGroup {
    private boolean singleLine;

    public FlowViewGroup(Context context) {
        super(context);
    }

    public FlowViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width available to children; under an UNSPECIFIED spec this size may be 0, and then
        // every child after the first wraps.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // x is the used width of the current row, width the widest row so far, height the sum of
        // finished rows.
        int x = 0, rowHeight = 0, height = 0, width = 0, rows = 1;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // x > 0 keeps at least one child on every row, even one wider than maxWidth. Example:
            // maxWidth 300 and children 120, 120, 120 wide; the third gives 360 > 300, so it
            // starts row two at x 0.
            if (x > 0 && x + w > maxWidth) {
                if (singleLine) {
                    // Children after the first wrap add nothing to the measured size.
                    break;
                }
                rows++;
                height += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            x += w;
            width = Math.max(width, x);
            rowHeight = Math.max(rowHeight, h);
        }
        // Adds the last row, which the loop never closes.
        height += rowHeight;
        // resolveSize takes the EXACTLY size, or the content size capped by an AT_MOST limit, or
        // the content size when unspecified.
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Same width rule as onMeasure, computed from the final bounds, so the wrap points match
        // whenever the measured width was granted.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0;
        boolean hidden = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (x > 0 && x + w > maxWidth) {
                // Once set, hidden stays set, so every later child is hidden too.
                hidden |= singleLine;
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            if (hidden) {
                // Past the first row in single-line mode: laid out empty.
                child.layout(0, 0, 0, 0);
                continue;
            }
            // Margins shift the child inside its slot, while the slot width w includes them.
            int left = getPaddingLeft() + x + lp.leftMargin;
            int top = getPaddingTop() + y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    /**
     * Layout params from XML, from defaults and from other parents all become MarginLayoutParams,
     * the type that onMeasure and onLayout cast to.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
