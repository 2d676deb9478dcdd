package com.zalnerix.base.listview;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnerix.R;
import com.zalnerix.util.Strings;
import com.zalnerix.util.net.Action;
import com.zalnerix.util.net.EasyHttpClient;
import com.zalnerix.util.net.callback.EasyCallback;
import com.zalnerix.util.net.callback.EasyJsonCallback;
import com.zalnerix.util.net.request.EasyRequestParams;
import com.zalnerix.util.ui.RecycleViewDivider;
import com.zalnerix.util.ui.UIUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A paged list: refreshLayout with listView inside, loaded page by page from the request that
 * loadAction describes. Each request carries page (from 1) and per_page; the next page loads when
 * the list is scrolled to its end, while hasMore says there is one.
 */
public abstract class RefreshRecyclerViewDelegate<T> implements OnLoadMoreListener {
    protected Activity activity;
    protected RefreshLayout refreshLayout;
    public RecyclerView listView;
    protected BaseRecyclerAdapter<T, ?> adapter;

    /** Insets of the row dividers, in px; set them before init runs. */
    protected int dividerStartWidth, dividerEndWidth;

    private View emptyView;
    private int perPage = 20;
    /** The EasyCacheType the requests use; -1 for the global one. */
    private int type = -1;
    private int page;

    public RefreshRecyclerViewDelegate(Activity activity, BaseRecyclerAdapter<T, ?> adapter) {
        this(activity, activity.getWindow().getDecorView(), adapter);
    }

    public RefreshRecyclerViewDelegate(Activity activity, View root, BaseRecyclerAdapter<T, ?> adapter) {
        this.activity = activity;
        this.refreshLayout = (RefreshLayout) root.findViewById(R.id.refreshLayout);
        this.listView = (RecyclerView) root.findViewById(R.id.listView);
        this.adapter = adapter;
        init();
    }

    protected void init() {
        listView.setLayoutManager(new LinearLayoutManager(activity));
        listView.addItemDecoration(new RecycleViewDivider(activity, LinearLayoutManager.VERTICAL, UIUtils.dpToPx(0.5f),
                activity.getResources().getColor(R.color.gray_f2)).setPadding(dividerStartWidth, dividerEndWidth));
        listView.setAdapter(adapter);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setRefreshFooter(new WYRefreshFooter(activity));
        refreshLayout.setOnLoadMoreListener(this);
    }

    public void disableLoadMore() {
        refreshLayout.setEnableLoadMore(false);
    }

    /**
     * Shown instead of nothing when the first page is empty.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public void setPerPage(int perPage) {
        this.perPage = perPage;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Loads the first page again; the rows are replaced when it arrives.
     */
    public void startLoad() {
        refreshLayout.setNoMoreData(false);
        load(1);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        load(page + 1);
    }

    private void load(final int page) {
        Action act = new Action();
        act.params = new HashMap<>();
        final Map<String, Object> state = loadAction(act, page, page > 1);

        EasyRequestParams params = new EasyRequestParams();
        params.putAll(act.params);
        params.put("page", page);
        params.put("per_page", perPage);
        if (act.headers != null) {
            for (Map.Entry<String, Object> header : act.headers.entrySet()) {
                params.getRequestHeaders().put(header.getKey(), String.valueOf(header.getValue()));
            }
        }

        EasyCallback<JSONObject> callback = new EasyJsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // The app's own API answers status 1; the outside feeds send no status.
                if (json.has("status") && Strings.getInt(json, "status") != 1) {
                    onFailure(json, EasyCallback.ERR_STATUS, Strings.getString(json, "message"), null);
                    return;
                }
                List<T> list;
                try {
                    list = loadedData(json, page, state);
                } catch (JSONException e) {
                    onFailure(json, EasyCallback.ERR_CONVERT, UIUtils.getResString(R.string.json_error), e);
                    return;
                }
                RefreshRecyclerViewDelegate.this.page = page;
                addDataList(json, list, page, state);
                if (hasMore(list, json, page, state)) {
                    refreshLayout.finishLoadMore();
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }

            @Override
            public void onFailure(JSONObject json, int errorCode, String error, Throwable e) {
                refreshLayout.finishLoadMore();
                UIUtils.showToastShort(errorCode == EasyCallback.ERR_STATUS && error != null
                        ? error : UIUtils.getResString(R.string.connection_error));
            }
        };

        if (act.isPost) {
            EasyHttpClient.post(act.url, params, callback);
        } else {
            EasyHttpClient.get(act.url, params, type, callback);
        }
    }

    /**
     * Describes the request of a page: sets act.url, and may add to act.params (already a map)
     * and set act.headers. What it returns is handed to the other hooks for that page.
     */
    protected abstract Map<String, Object> loadAction(Action act, int page, boolean requestMore);

    protected abstract List<T> loadedData(JSONObject json, int page, Map<String, Object> state) throws JSONException;

    protected boolean hasMore(List<T> list, JSONObject json, int page, Map<String, Object> state) {
        return list.size() >= perPage;
    }

    /**
     * Shows a page: the first replaces the rows, later ones are appended.
     */
    protected void addDataList(JSONObject json, List<T> list, int page, Map<String, Object> state) {
        if (page == 1) {
            adapter.getData().clear();
        }
        adapter.getData().addAll(list);
        adapter.notifyDataSetChanged();
        if (emptyView != null) {
            emptyView.setVisibility(adapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
