/*
 * Lists the agent's saved search filters, loaded in a single request from the subscription API,
 * and returns the tapped one to the calling screen. The RefreshRecyclerViewDelegate subclass
 * supplies the request URL and headers, parses the "data" array into RadarItem objects and handles
 * row taps. ListAdapter renders each item's title, the names taken from its filter and its filter
 * summary. Area ids in a filter are turned into names through location data, which is loaded once
 * per screen on first use.
 */
package com.zalnerix.ui.ac;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnerix.R;
import com.zalnerix.base.BaseAc;
import com.zalnerix.base.listview.BaseRecyclerAdapter;
import com.zalnerix.base.listview.RefreshRecyclerViewDelegate;
import com.zalnerix.global.AppSetting;
import com.zalnerix.global.Config;
import com.zalnerix.model.AreaModel;
import com.zalnerix.model.houselist.RadarItem;
import com.zalnerix.util.EventAction;
import com.zalnerix.util.EventCallback;
import com.zalnerix.util.Strings;
import com.zalnerix.util.net.Action;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterListAc extends BaseAc {

    private RefreshRecyclerViewDelegate<RadarItem> refreshRecyclerViewDelegate;

    private List<AreaModel> allAreas;

    /**
     * The location data is loaded on first use and kept for the screen's lifetime, so every bound
     * row reuses the same list.
     */
    private List<AreaModel> getAllAreas() {
        if(allAreas == null) {
            allAreas = AppSetting.getLocationData();
        }

        return allAreas;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.page_filter_list);
        setTopBar("我保存的筛选条件");

        refreshRecyclerViewDelegate = new RefreshRecyclerViewDelegate<RadarItem>(this, new ListAdapter(this)) {
            @Override
            protected void init() {
                super.init();

                // All filters arrive in one response, so load-more paging is switched off.
                disableLoadMore();
                adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        RadarItem item = adapter.getItem(position);

                        Intent intent = new Intent();
                        // The chosen filter is sent back as a string under
                        // FilterDetailAc.INTENT_FILTER with result code RESULT_SEL_FILTER, and the
                        // screen closes.
                        intent.putExtra(FilterDetailAc.INTENT_FILTER, item.filter.toString());

                        setResult(FilterDetailAc.RESULT_SEL_FILTER, intent);
                        finish();
                    }
                });
            }

            @Override
            protected Map<String, Object> loadAction(Action action, int page, boolean errRetry) {
                // The agent id goes in the query string, and the method returns null instead of a
                // parameter map.
                action.url = Config.URL_HOME51API +
                "/agent/subscription?agentId=" + AppSetting.userInfo.getRealtorId();

                Map<String, Object> headers = new HashMap<>();

                // This Accept header selects the API's v6 media type.
                headers.put("Accept", "application/vnd.51Api.v6+json");

                action.headers = headers;
                return null;
            }

            @Override
            protected List<RadarItem> loadedData(JSONObject getJson, int curPage, Map<String, Object> params) throws JSONException {
                // Each element of data is parsed into a new RadarItem, and the list keeps the
                // array order.
                JSONArray array = Strings.getArray(getJson,"data");

                List<RadarItem> list = new LinkedList<>();

                for(int i =0; i < array.length(); i++){
                    RadarItem item = new RadarItem();
                    item.parseJson(Strings.getJson(array, i));

                    list.add(item);
                }

                return list;
            }


        };

        refreshRecyclerViewDelegate.startLoad();
    }

    private class ListAdapter extends BaseRecyclerAdapter<RadarItem, ListAdapter.VH> {

        public ListAdapter(Context context) {
            super(context);
        }

        private class VH extends BaseRecyclerAdapter.ViewHolder{
            private TextView tvTitle;

            private View llName;
            private TextView tvName;

            private TextView tvContent;

            public VH(View itemView) {
                super(itemView);

                tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
                llName = itemView.findViewById(R.id.llName);
                tvName = (TextView) itemView.findViewById(R.id.tvName);
                tvContent = (TextView) itemView.findViewById(R.id.tvContent);

            }
        }

        @Override
        public VH onCreateViewHolder(int viewType, ViewGroup parent) {
            return new VH(inflater.inflate(R.layout.item_filter, parent, false));
        }

        @Override
        public void onBindViewHolder(int position, VH viewHolder) {
            RadarItem radarItem = getItem(position);

            viewHolder.tvTitle.setText(radarItem.title);

            // toTextText hands an id to the callback in eventAction.obj. The callback writes the
            // matching area's searchable name into eventAction.arg, or "" when no area matches.
            String name = radarItem.filter.toTextText(new EventCallback<String>() {
                @Override
                public void onEvent(EventAction<String> eventAction) {
                    String id = eventAction.obj;

                    // This is a linear scan of all areas on each lookup, and the first id match
                    // wins.
                    for (AreaModel model : getAllAreas()) {
                        if(model.id.equals(id)) {
                            eventAction.arg = model.searchable;
                            return;
                        }
                    }

                    eventAction.arg = "";
                }
            });

            // An empty name or summary hides its view, so no blank row is left.
            if(TextUtils.isEmpty(name)) {
                viewHolder.llName.setVisibility(View.GONE);
            } else {
                viewHolder.llName.setVisibility(View.VISIBLE);
                viewHolder.tvName.setText(name);
            }

            String txt = radarItem.filter.toTextFilter();

            if(TextUtils.isEmpty(txt)) {
                viewHolder.tvContent.setVisibility(View.GONE);
            } else {
                viewHolder.tvContent.setVisibility(View.VISIBLE);
                viewHolder.tvContent.setText(txt);
            }
        }
    }
}
