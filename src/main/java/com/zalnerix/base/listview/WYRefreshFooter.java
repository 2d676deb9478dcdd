/*
 * A centred grey text line used as the list's load-more footer; the refresh layout switches it
 * between the loading text and the no-more text through setNoMoreData.
 */
package com.zalnerix.base.listview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnerix.R;
import com.scwang.smartrefresh.layout.api.RefreshFooter;

/**
 * The "loading more" line under a list.
 */
public class WYRefreshFooter extends LinearLayout implements RefreshFooter {
    private final TextView tvState;

    public WYRefreshFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        tvState = new TextView(context);
        tvState.setTextColor(getResources().getColor(R.color.gray_99));
        addView(tvState);
        // Starts in the loading state, so the footer shows the loading text before any page
        // reports its end.
        setNoMoreData(false);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        tvState.setText(noMoreData ? "没有更多了" : "正在加载...");
        // The true result tells the refresh layout that this footer handles the no-more-data state
        // itself.
        return true;
    }
}
