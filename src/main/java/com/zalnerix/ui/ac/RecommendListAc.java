/*
 * Shows recommended listings in two tabs, rentals and sales. Each tab has its own delegate,
 * adapter, list view and empty view, chosen by transactionType 0 or 1. The rental list loads at
 * start, and the sale list loads the first time its tab is selected, which isSaleListLoaded
 * records. For pro users, a summary request fills in the total and remaining recommendation counts
 * and then shows the bottom bar. Each row shows price, rooms, address and how long the
 * recommendation stays valid, and tapping it opens the listing detail.
 */
package com.zalnerix.ui.ac;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnerix.R;
import com.zalnerix.base.BaseAc;
import com.zalnerix.base.listview.BaseRecyclerAdapter;
import com.zalnerix.base.listview.RefreshRecyclerViewDelegate;
import com.zalnerix.component.TabView;
import com.zalnerix.global.AppSetting;
import com.zalnerix.global.Config;
import com.zalnerix.model.HouseModel;
import com.zalnerix.util.DataCollection;
import com.zalnerix.util.Strings;
import com.zalnerix.util.net.Action;
import com.zalnerix.util.net.AppClient;
import com.zalnerix.util.net.JsonCallback;
import com.zalnerix.util.ui.UIUtils;
import com.zalnerix.util.ui.house.HouseConstant;
import com.google.android.material.tabs.TabLayout;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐列表
 */

public class RecommendListAc extends BaseAc {

    /**
     * onActivityResult reloads only when both the request code and the result code equal this
     * value.
     */
    private static final int REQUEST_CODE = 1;
    private RefreshRecyclerViewDelegate<HouseModel> refreshListViewDelegate, refreshListViewDelegate1;
    /**
     * Set on the first selection of the sale tab, so the sale list loads once, lazily, and later
     * reloads skip it if it was never shown.
     */
    private boolean isSaleListLoaded = false;
    /**
     * Formatter for the validity date shown in each row.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");

    /**
     * position only picks which event code is logged; both cases open the same HouseListAc screen.
     */
    private void gotoFilter(int position) {
        if (position == 0) {
            DataCollection.log(30, "Click");
        } else {
            DataCollection.log(31, "Click");
        }

        startActivity(new Intent(this, HouseListAc.class));
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.page_recommend_list);
        setTopBar("推荐列表");

        DataCollection.log(29, "Open");

        // 租房
        refreshListViewDelegate = new MyRefreshListDelegate(new ListAdapter(this), 0);
        // Delegate 1 is built now but not loaded until its tab is first selected.
        refreshListViewDelegate1 = new MyRefreshListDelegate(new ListAdapter(this), 1);

        findViewById(R.id.btnGoFilter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoFilter(0);
            }
        });

        findViewById(R.id.btnGoFilter1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoFilter(1);
            }
        });

        // Each tab has two buttons that lead to the same gotoFilter call.
        findViewById(R.id.btnGoToFilter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoFilter(0);
            }
        });

        findViewById(R.id.btnGoToFilter1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoFilter(1);
            }
        });

        TabView tab = (TabView) findViewById(R.id.tab);
        tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only one list view is visible at a time; the tab index matches the delegate's
                // transactionType.
                if (tab.getPosition() == 0) {
                    findViewById(R.id.refreshListView).setVisibility(View.VISIBLE);
                    findViewById(R.id.refreshListView1).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.refreshListView1).setVisibility(View.VISIBLE);
                    findViewById(R.id.refreshListView).setVisibility(View.GONE);

                    // The first selection of the sale tab logs its open event and starts its load;
                    // later selections only switch visibility.
                    if (!isSaleListLoaded) {
                        isSaleListLoaded = true;

                        DataCollection.log(28, "Open");
                        refreshListViewDelegate1.startLoad();
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        tab.setTitle(new String[]{"推荐的租房", "推荐的售房"}, 0);

        // The count request and the rental load run independently of each other.
        reloadCount();
        refreshListViewDelegate.startLoad();
    }

    /**
     * 刷新剩余次数
     */
    private void reloadCount() {
        // Non-pro users skip the request, so the bottom bar is never made visible by this method
        // for them.
        if (AppSetting.userInfo.isPro()) {
            final String resUrl = Config.URL_HOME51API + "/agent/recommendation/summary?realtorId=" + AppSetting.userInfo.getRealtorId();
            AppClient.get(resUrl, null, new JsonCallback() {
                @Override
                public void success(final JSONObject json) throws JSONException {
                    JSONObject data = Strings.getJson(json, "data");

                    // total goes to tvCount and remain to tvCount1; the bottom bar is shown only
                    // after this request succeeds.
                    int total = Strings.getInt(data, "availableRecommendations");
                    int remain = Strings.getInt(data, "remainRecommendations");

                    ((TextView) findViewById(R.id.tvCount)).setText("" + total);
                    ((TextView) findViewById(R.id.tvCount1)).setText("" + remain);

                    findViewById(R.id.bottom).setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE && resultCode == REQUEST_CODE) {
            reloadCount();
            refreshListViewDelegate.startLoad();

            // The sale list is reloaded only if it was loaded before, which keeps it lazy.
            if (isSaleListLoaded) {
                refreshListViewDelegate1.startLoad();
            }
        }
    }

    private class MyRefreshListDelegate extends RefreshRecyclerViewDelegate<HouseModel> {
        private int transactionType;

        public MyRefreshListDelegate(BaseRecyclerAdapter<HouseModel, ?> adapter, int transactionType) {
            // transactionType selects the list view here and the empty view below, so the two
            // delegates never share views.
            super(RecommendListAc.this, findViewById(transactionType == 0 ? R.id.refreshListView : R.id.refreshListView1), adapter);
            this.transactionType = transactionType;

            if (transactionType == 0) {
                setEmptyView(findViewById(R.id.rlEmpty));
            } else {
                setEmptyView(findViewById(R.id.rlEmpty1));
            }
        }

        @Override
        protected void init() {
            super.init();

            // Installed after super.init(); the tapped item is read from the adapter at the
            // clicked position.
            adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (transactionType == 0) {
                        DataCollection.log(32, "Click");
                    } else {
                        DataCollection.log(33, "Click");
                    }

                    HouseModel item = adapter.getItem(position);
                    UIUtils.openHouseDetail(RecommendListAc.this, item.listingId, item.slug);
                }
            });
        }

        @Override
        protected Map<String, Object> loadAction(Action act, int page, boolean requestMore) {
            act.url = Config.URL_HOME51API + "/agent/recommendation";
            // transactionType 0 requests lease listings; any other value requests sale listings.
            act.params.put("realtorId", AppSetting.userInfo.getRealtorId());
            act.params.put("transactionType", transactionType == 0 ? "lease" : "sale");
            return null;
        }

        @Override
        protected boolean hasMore(List<HouseModel> list, JSONObject data, int page, Map<String, Object> state) {
            // Paging continues until a page returns no items; any non-empty page, even a short
            // one, leads to another request.
            return list.size() > 0;
        }

        @Override
        protected List<HouseModel> loadedData(JSONObject data, int page, final Map<String, Object> state) throws JSONException {
            // Each element of the data array becomes one HouseModel, in server order.
            JSONArray arrData = Strings.getArray(data, "data");
            List<HouseModel> list = new LinkedList<>();

            for (int i = 0; i < arrData.length(); i++) {
                HouseModel item = new HouseModel();
                item.parseJson(Strings.getJson(arrData, i));
                list.add(item);
            }

            return list;
        }
    }

    /**
     * 处理推荐的过期日期
     */
    private String handleExpireDate(HouseModel item) {
        // expiresAt is compared directly with the current timestamp and multiplied by 1000 to
        // build the Date, so it is handled as seconds; for example, expiresAt 1500 becomes
        // Date(1500000 ms).
        long current = Strings.getCurrentTimestamp();

        // Once past expiry, the re-recommend prompt is returned instead of a date.
        if (current > item.expiresAt) {
            return "推荐已到期: 进入详情可再次推荐";
        }

        Date date = new Date(item.expiresAt * 1000L);
        return "推荐有效期:" + dateFormat.format(date);
    }

    /**
     * 列表
     */
    private class ListAdapter extends BaseRecyclerAdapter<HouseModel, ListAdapter.VH> {
        public ListAdapter(Context context) {
            super(context);
        }

        @Override
        public VH onCreateViewHolder(int viewType, ViewGroup parent) {
            View view = inflater.inflate(R.layout.item_recommend, parent, false);
            return new VH(view);
        }

        @Override
        public void onBindViewHolder(int position, VH vh) {
            HouseModel item = getItem(position);

            UIUtils.image(vh.ivThumb, item.coverPage, R.drawable.assets_img_item_no_pic);
            String type = HouseConstant.getType(item.type);

            // An unknown type gives null and the tag is hidden; setting VISIBLE explicitly resets
            // recycled rows.
            if (type == null) {
                vh.tvType.setVisibility(View.GONE);
            } else {
                vh.tvType.setText(type);
                vh.tvType.setVisibility(View.VISIBLE);
            }

            vh.tvPrice.setText("$" + Strings.textMoney("###,###,###,###", new BigDecimal(item.price)));
            // Dens are appended only when non-zero: 2 bedrooms and 1 den give " 2+1 ", while 0
            // dens give " 2 ".
            vh.tvBed.setText(" " + item.bedrooms + (item.dens == 0 ? "" : "+" + item.dens) + " ");
            vh.tvBath.setText(" " + item.bathrooms);
            String addressStr = HouseConstant.getAddress(item);
            vh.tvAddr.setText(addressStr);

            vh.tvDate.setText(handleExpireDate(item));
        }

        /**
         * Looks up the row's views once per inflation.
         */
        private class VH extends BaseRecyclerAdapter.ViewHolder {
            private ImageView ivThumb;
            private TextView tvType, tvPrice, tvBed, tvBath, tvAddr, tvDate;

            public VH(View itemView) {
                super(itemView);
                ivThumb = (ImageView) itemView.findViewById(R.id.ivThumb);
                tvType = (TextView) itemView.findViewById(R.id.tvType);
                tvPrice = (TextView) itemView.findViewById(R.id.tvPrice);
                tvBed = (TextView) itemView.findViewById(R.id.tvBed);
                tvBath = (TextView) itemView.findViewById(R.id.tvBath);
                tvAddr = (TextView) itemView.findViewById(R.id.tvAddr);
                tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            }
        }
    }
}
