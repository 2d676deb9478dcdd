// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout 1.1.x), which no registry here
// serves under this package. It holds one scrolling list and asks for more when that list is
// scrolled to its end, until no-more-data is set; pull-to-refresh is not offered.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private RefreshFooter footer;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean enableLoadMore = true;
    private boolean footerFollowWhenNoMoreData = true;
    private boolean loading;
    private boolean noMoreData;
    private int footerHeight;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        footerHeight = (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View content = getChildAt(0);
        content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        if (content instanceof RecyclerView) {
            ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (!recyclerView.canScrollVertically(1) && recyclerView.getAdapter() != null
                            && recyclerView.getAdapter().getItemCount() > 0) {
                        loadMore();
                    }
                }
            });
        }
    }

    private void loadMore() {
        if (!enableLoadMore || loading || noMoreData || onLoadMoreListener == null) {
            return;
        }
        loading = true;
        showFooter();
        onLoadMoreListener.onLoadMore(this);
    }

    private void showFooter() {
        if (footer == null) {
            return;
        }
        footer.setNoMoreData(noMoreData);
        boolean show = loading || (noMoreData && footerFollowWhenNoMoreData && enableLoadMore);
        footer.getView().setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        // This is ignored because the stub offers no pull-to-refresh, while SmartRefreshLayout
        // refreshes on a pull down when refresh is enabled.
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        showFooter();
        return this;
    }

    @Override
    public RefreshLayout setRefreshFooter(RefreshFooter footer) {
        if (this.footer != null) {
            removeView(this.footer.getView());
        }
        this.footer = footer;
        addView(footer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight));
        showFooter();
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setFooterHeight(float dp) {
        footerHeight = (int) (dp * getResources().getDisplayMetrics().density);
        if (footer != null) {
            footer.getView().getLayoutParams().height = footerHeight;
            footer.getView().requestLayout();
        }
        return this;
    }

    @Override
    public RefreshLayout setReboundDuration(int duration) {
        // This is ignored because nothing animates here, while SmartRefreshLayout uses it as the
        // length of its rebound animation.
        return this;
    }

    @Override
    public RefreshLayout setEnableFooterFollowWhenNoMoreData(boolean enabled) {
        footerFollowWhenNoMoreData = enabled;
        showFooter();
        return this;
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        showFooter();
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        return finishLoadMore(0, true, false);
    }

    @Override
    public RefreshLayout finishLoadMore(int delayed, boolean success, boolean noMoreData) {
        // The delay and success flag are ignored, and the footer updates at once, while
        // SmartRefreshLayout waits the given delay before finishing.
        loading = false;
        this.noMoreData = this.noMoreData || noMoreData;
        showFooter();
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        return finishLoadMore(0, true, true);
    }
}
