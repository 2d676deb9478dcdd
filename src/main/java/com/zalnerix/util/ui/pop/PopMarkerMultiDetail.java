/*
 * Shows a popup for a map marker that groups several listings. The constructor starts a request
 * for the given ids. A loading view stays up until onFinish swaps in the detail area. success
 * fills a header from the response's profile (street-view thumbnail, tag chips, address) and
 * appends one HouseItem per entry in data to the adapter. The adapter is redrawn once at the end.
 * Tapping a row opens that listing's detail page through the same adapter data.
 */
package com.zalnerix.util.ui.pop;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnerix.R;
import com.zalnerix.base.BasePW;
import com.zalnerix.base.listview.BaseRecyclerAdapter;
import com.zalnerix.global.Config;
import com.zalnerix.model.houselist.HouseItem;
import com.zalnerix.util.Strings;
import com.zalnerix.util.net.AppClient;
import com.zalnerix.util.net.JsonV6Callback;
import com.zalnerix.util.ui.RecycleViewDivider;
import com.zalnerix.util.ui.UIUtils;
import com.zalnerix.util.ui.house.HouseConstant;
import com.zalnerix.util.ui.house.HouseViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 弹窗显示 标注物件明细
 */
public class PopMarkerMultiDetail extends BasePW<PopMarkerMultiDetail> {

    /**
     * listingIds goes into the query string unchanged, so it must already be in the form the
     * endpoint expects.
     */
    public PopMarkerMultiDetail(Activity activity, String listingIds) {
        super(activity, R.layout.pop_map_marker_multi_detail);

        ((RelativeLayout) view.findViewById(R.id.llThumb)).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (UIUtils.screenWidth * 0.32)));

        // The adapter is final so both the row click listener and the network callback below can
        // use it.
        final ListAdapter adapter = new ListAdapter(activity);
        RecyclerView listView = (RecyclerView) view.findViewById(R.id.listView);

        listView.setLayoutManager(new LinearLayoutManager(activity));
        listView.setAdapter(adapter);
        // A 0.5 dp gray divider is drawn between rows.
        listView.addItemDecoration(new RecycleViewDivider(activity, LinearLayoutManager.VERTICAL, UIUtils.dpToPx(0.5f), activity.getResources().getColor(R.color.gray_f2)));
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The position is resolved through the adapter, so the opened item is the one
                // success appended at that index.
                HouseItem item = adapter.getItem(position);
                UIUtils.openHouseDetail(activity, item.listingId, item.slug);
            }
        });

        // 加载网络数据
        AppClient.get(Config.URL_HOME51API +"/property/map/multiple?listingIds=" + listingIds, null, new JsonV6Callback() {
            @Override
            public void onFinish() {
                // The loading view is hidden and the detail block shown here rather than in
                // success, so the swap does not live inside the parsing code.
                super.onFinish();
                view.findViewById(R.id.loadingView).setVisibility(View.GONE);
                view.findViewById(R.id.llDetail).setVisibility(View.VISIBLE);
            }

            @Override
            public void success(JSONObject response) throws JSONException {
                // data carries one JSON object per listing, while profile carries the header
                // shared by the whole group.
                JSONArray jsonArray = Strings.getArray(response, "data");

                // 概述内容
                JSONObject profile = Strings.getJson(response, "profile");
                String streetView = Strings.getString(profile, "streetView");
                // If the street-view URL is missing, the no-picture drawable is used instead.
                UIUtils.image((ImageView) view.findViewById(R.id.ivThumb), streetView, R.drawable.assets_img_item_no_pic);

                JSONArray tags = Strings.getArray(profile, "tags");
                // Chips are appended to llTags without clearing it. Inflating with attach set to
                // false gives each chip llTags' layout params before the explicit addView.
                if (tags != null && tags.length() > 0) {
                    LayoutInflater inflater = LayoutInflater.from(activity);
                    ViewGroup llTags = (ViewGroup) view.findViewById(R.id.llTags);
                    for (int i = 0; i < tags.length(); i++) {
                        String tag = Strings.getString(tags, i);
                        View vTag = inflater.inflate(R.layout.item_house_tag, llTags, false);
                        ((TextView) vTag.findViewById(R.id.tvContent)).setText(tag);
                        llTags.addView(vTag);
                    }
                }

                // A temporary HouseItem carries only the street address, so
                // HouseConstant.textAddress formats the header the same way it formats a single
                // listing.
                HouseItem item = new HouseItem();
                item.streetAddress = Strings.getString(profile, "streetAddress");
                ((TextView) view.findViewById(R.id.tvAddr)).setText(HouseConstant.textAddress(item));

                // 房屋列表内容
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = Strings.getJson(jsonArray, i);
                    HouseItem houseItem = new HouseItem();
                    houseItem.parseJson(json);
                    // Items go straight into the adapter's backing list, so nothing redraws until
                    // the single notify after the loop.
                    adapter.getData().add(houseItem);
                }

                adapter.notifyDataSetChanged();
            }

        });
    }

    // 物件列表
    private class ListAdapter extends BaseRecyclerAdapter<HouseItem, HouseViewHolder> {

        /**
         * Binds HouseItem rows using the shared house row layout and HouseViewHolder.
         */
        public ListAdapter(Context context) {
            super(context);
        }

        @Override
        public HouseViewHolder onCreateViewHolder(int viewType, ViewGroup parent) {
            View v = inflater.inflate(R.layout.item_house_item, parent, false);
            return new HouseViewHolder(v);
        }

        @Override
        public void onBindViewHolder(int position, HouseViewHolder holder) {
            HouseItem item = getItem(position);
            // All per-row rendering is delegated to HouseViewHolder.onBindView.
            holder.onBindView(item);
        }
    }

}
