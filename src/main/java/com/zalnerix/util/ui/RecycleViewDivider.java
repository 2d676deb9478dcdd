package com.zalnerix.util.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A line of the given thickness and colour under each row of a vertical list. Every list of the
 * app runs vertically, and callers pass either orientation constant for it, so the line is drawn
 * the same whichever orientation is given.
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int thickness;
    private int paddingStart;
    private int paddingEnd;

    public RecycleViewDivider(Context context, int orientation, int thickness, int color) {
        this.thickness = thickness;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Insets the line from the list's start and end, in px.
     */
    public RecycleViewDivider setPadding(int start, int end) {
        this.paddingStart = start;
        this.paddingEnd = end;
        return this;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, thickness);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + paddingStart;
        int right = parent.getWidth() - parent.getPaddingRight() - paddingEnd;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin;
            drawRectChild(parent, child, c, left, top, right, top + thickness);
        }
    }

    /**
     * Paints the line under one row; a subclass may skip rows.
     */
    protected void drawRectChild(RecyclerView parent, View child, Canvas c, int left, int top, int right, int bottom) {
        c.drawRect(left, top, right, bottom, paint);
    }
}
