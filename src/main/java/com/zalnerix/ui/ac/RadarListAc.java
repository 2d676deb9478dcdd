/*
 * Lists the agent's saved filter subscriptions, each with a push switch, and shows how many are
 * saved and pushed against server limits. A RefreshRecyclerViewDelegate fetches the list with a v6
 * Accept header, parses each entry into a RadarItem and reads the limits from the response's
 * config object. recount then rewrites the summary line from the adapter's data and those limits.
 * A row tap opens HouseListAc and the edit button opens FilterDetailAc; the switch posts the new
 * push state, and delete asks for confirmation before sending a delete request. The list loads at
 * creation and again in onResume.
 */
package com.zalnerix.ui.ac;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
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
import com.zalnerix.util.net.AppClient;
import com.zalnerix.util.net.JsonV6Callback;
import com.zalnerix.util.ui.UIUtils;
import com.zalnerix.util.ui.pop.PopAlert;
import com.zalnerix.util.ui.pop.PopPrompt;
import com.zalnerix.util.ui.pop.PopSuccess;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 雷达筛选条件
 * 
 */
public class RadarListAc extends BaseAc {
    /**
     * Runs the load cycle for the list; each load replaces maxRadar and maxFilter when the
     * response carries a config object.
     */
    private RefreshRecyclerViewDelegate<RadarItem> refreshRecyclerViewDelegate;
    private ListAdapter adapter;
    /**
     * Server limits: maxRadar comes from pushedLimit and caps how many rows can be switched on,
     * and maxFilter comes from totalLimit and is shown as the ceiling for saved filters. Both stay
     * 0 until a response with a config object arrives.
     */
    private int maxRadar, maxFilter;

    /**
     * Area list cached on first use by getAllAreas, so binding a row does not fetch it again for
     * every row.
     */
    private List<AreaModel> allAreas;

    /** 获取所有的城区代码 */
    private List<AreaModel> getAllAreas() {
        // Loaded lazily; if getLocationData returns null, the next call tries again.
        if (allAreas == null) {
            allAreas = AppSetting.getLocationData();
        }
        return allAreas;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.page_radar_list);
        setTopBar("我的筛选条件");

        adapter = new ListAdapter(this);
        refreshRecyclerViewDelegate = new RefreshRecyclerViewDelegate<RadarItem>(this, adapter) {
            @Override
            protected void init() {
                // The 15dp divider insets are assigned ahead of super.init(), so they are in place
                // when the base setup runs.
                dividerStartWidth = dividerEndWidth = UIUtils.dpToPx(15);
                super.init();
                // The request carries no page parameter, so loading more is switched off and each
                // load fetches the full list.
                disableLoadMore();
            }

            @Override
            protected Map<String, Object> loadAction(Action act, int page, boolean requestMore) {
                // Only the URL and headers are set here; returning null supplies no state map.
                act.url = Config.URL_HOME51API + "/agent/subscription?agentId=" + AppSetting.userInfo.getRealtorId();
                Map<String, Object> header = new HashMap<>();
                header.put("Accept", "application/vnd.51Api.v6+json");
                act.headers = header;
                return null;
            }

            @Override
            protected List<RadarItem> loadedData(JSONObject data, int page, Map<String, Object> state) throws JSONException {
                // Each element of the data array becomes one RadarItem, in server order; an empty
                // array gives an empty list.
                JSONArray arr = Strings.getArray(data, "data");
                List<RadarItem> list = new LinkedList<>();

                for (int i = 0; i < arr.length(); i++) {
                    RadarItem row = new RadarItem();
                    row.parseJson(Strings.getJson(arr, i));
                    list.add(row);
                }

                return list;
            }

            @Override
            protected void addDataList(JSONObject data, List<RadarItem> list, int page, Map<String, Object> state) {
                // super adds the rows first, so recount below counts the new data.
                super.addDataList(data, list, page, state);
                JSONObject config = Strings.getJson(data, "config");

                // Without a config object, the previous limits are kept.
                if (config != null) {
                    maxRadar = Strings.getInt(config, "pushedLimit");
                    maxFilter = Strings.getInt(config, "totalLimit");
                }

                // Example: 3 rows with 2 pushed, totalLimit 10 and pushedLimit 5 show 已保存筛选条件
                // 3/10，已开启雷达 2/5.
                recount();
            }
        };
        refreshRecyclerViewDelegate.startLoad();

        // Runs before the load finishes, so the summary first shows the empty adapter against
        // limits of 0.
        recount();
    }

    /**
     * Counts the rows whose isPush is set; used for the summary and for the switch-on limit check.
     */
    private int getCount() {
        int count = 0;

        for (RadarItem row : adapter.getData()) {
            if (row.isPush) {
                count++;
            }
        }

        return count;
    }

    /**
     * Reads every number fresh, so it has to be called after any change to the rows, to isPush or
     * to the limits.
     */
    private void recount() {
        TextView tvCount = (TextView) findViewById(R.id.tvCount);
        tvCount.setText("已保存筛选条件 " + adapter.getData().size() + "/" + maxFilter + "，已开启雷达 " + getCount() + "/" + maxRadar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the activity returns to the foreground, so changes made on the screens
        // opened from this list show up on return.
        refreshRecyclerViewDelegate.startLoad();
    }

    /**
     * Binds one saved filter per row; each bind replaces every listener, so a listener acts on the
     * item the row currently shows.
     */
    private class ListAdapter extends BaseRecyclerAdapter<RadarItem, ListAdapter.VH> {
        public ListAdapter(Context context) {
            super(context);
        }

        @Override
        public VH onCreateViewHolder(int viewType, ViewGroup parent) {
            return new VH(inflater.inflate(R.layout.item_radar, parent, false));
        }

        @Override
        public void onBindViewHolder(int position, final VH vh) {
            final RadarItem item = getItem(position);
            vh.tvTitle.setText(item.title);

            vh.llTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the radar id, its readAt time and the serialised filter, so
                    // HouseListAc gets this subscription's search.
                    Intent intent = new Intent(RadarListAc.this, HouseListAc.class);
                    intent.putExtra(HouseListAc.INTENT_FROM, HouseListAc.FROM_RADAR_LIST_SEARCH);
                    intent.putExtra(HouseListAc.INTENT_RADAR_ID, item.id);
                    intent.putExtra(HouseListAc.INTENT_RADAR_READ_AT, item.readAt);
                    intent.putExtra(HouseListAc.INTENT_FILTER, item.filter.toString());

                    RadarListAc.this.startActivity(intent);
                }
            });

            // area
            String name = item.filter.toTextText(new EventCallback<String>() {
                @Override
                public void onEvent(EventAction<String> event) {
                    // Resolves the area id in event.obj to that area's searchable name through
                    // event.arg; an id with no match yields an empty string rather than null.
                    for (AreaModel area : getAllAreas()) {
                        if (area.id.equals(event.obj)) {
                            event.arg = area.searchable;
                            return;
                        }
                    }

                    event.arg = "";
                }
            });

            // The area line is hidden when no area text was produced.
            if (TextUtils.isEmpty(name)) {
                vh.llName.setVisibility(View.GONE);
            } else {
                vh.llName.setVisibility(View.VISIBLE);
                vh.tvName.setText(name);
            }

            // other
            String nameStr = item.filter.toTextFilter();
            // The remaining filter criteria go into tvContent, which is hidden when that text is
            // empty.
            if (TextUtils.isEmpty(nameStr)) {
                vh.tvContent.setVisibility(View.GONE);
            } else {
                vh.tvContent.setVisibility(View.VISIBLE);
                vh.tvContent.setText(nameStr);
            }

            // The old listener is cleared before setChecked; otherwise restoring a recycled row's
            // state would fire a push request for whichever item that row showed before.
            vh.switchOpen.setOnCheckedChangeListener(null);
            vh.switchOpen.setChecked(item.isPush);

            if (item.isPush) {
                vh.tvOpen.setText("雷达推送已开启");
            } else {
                vh.tvOpen.setText("雷达推送已关闭");
            }

            vh.switchOpen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                    // Switching on is refused once the pushed rows reach maxRadar. For example,
                    // with maxRadar 5 and 5 rows pushed, a sixth is refused, and while maxRadar is
                    // still 0 every switch-on is refused. Switching off is never blocked.
                    if (isChecked && getCount() >= maxRadar) {
                        // Rebinding the row puts the switch back to the item's unchanged isPush.
                        adapter.notifyItemChanged(position);

                        PopAlert alert = new PopAlert(RadarListAc.this, "温馨提示", "您当前开启雷达推送的数量已达到额度上限");
                        alert.show();
                    } else {
                        Map<String, Object> params = new HashMap<>();
                        params.put("agentId", AppSetting.userInfo.getRealtorId());
                        params.put("isPushed", isChecked ? 1 : 0);
                        AppClient.post(Config.URL_HOME51API + "/agent/subscription/" + item.id, params, new JsonV6Callback() {
                            @Override
                            public void success(JSONObject data) throws JSONException {
                                // Local state changes only after the server accepts the change.
                                // Setting updateTime to -1 keeps this row's new badge hidden until
                                // the next reload.
                                item.isPush = isChecked;
                                item.updateTime = -1;

                                recount();
                                // The row is found again by item rather than by the bound
                                // position, because the list may have been reloaded or changed
                                // while the request ran.
                                adapter.notifyItemChanged(adapter.getData().indexOf(item));
                            }

                            @Override
                            public void onFailure(JSONObject data, int code, String msg, Throwable t) {
                                super.onFailure(data, code, msg, t);
                                // Rebinding undoes the user's toggle, since isPush was not
                                // changed.
                                adapter.notifyItemChanged(adapter.getData().indexOf(item));
                            }
                        });
                    }
                }
            });

            vh.btnDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing is sent until the user confirms in the prompt.
                    PopPrompt prompt = new PopPrompt(RadarListAc.this, "确认删除此筛选条件", "筛选条件一经删除，不可恢复");
                    prompt.setOkClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Map<String, Object> params = new HashMap<>();
                            params.put("agentId", AppSetting.userInfo.getRealtorId());
                            // There is no onFailure override here, so only a success response
                            // leads to the row being removed.
                            AppClient.delete(Config.URL_HOME51API + "/agent/subscription/" + item.id, params, new JsonV6Callback() {
                                @Override
                                public void success(JSONObject data) throws JSONException {
                                    // The row is removed only after the success dialog is
                                    // dismissed, not when the request returns, from where the item
                                    // stands by then.
                                    new PopSuccess(RadarListAc.this, "删除成功").setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            // recount follows, so the saved count matches the
                                            // shortened list.
                                            adapter.removeItemView(adapter.getData().indexOf(item));
                                            recount();
                                        }
                                    }).show();
                                }
                            });
                        }
                    });
                    prompt.show();
                }
            });

            vh.btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the editor flagged as coming from the radar list, carrying this item's
                    // id, title and serialised filter.
                    Intent intent = new Intent(RadarListAc.this, FilterDetailAc.class);
                    intent.putExtra(FilterDetailAc.INTENT_FROM_RADAR, true);
                    intent.putExtra(FilterDetailAc.INTENT_RADAR_ID, item.id);
                    intent.putExtra(FilterDetailAc.INTENT_RADAR_TITLE, item.title);
                    intent.putExtra(FilterDetailAc.INTENT_FILTER, item.filter.toString());
                    RadarListAc.this.startActivity(intent);
                }
            });

            // The new badge needs push switched on, no local toggle since the last load
            // (updateTime not -1) and an update later than readAt. For example, updateTime 200
            // with readAt 150 shows it, and readAt 200 hides it.
            if (item.isPush && item.updateTime != -1 && item.updateTime > item.readAt) {
                vh.ivNew.setVisibility(View.VISIBLE);
            } else {
                vh.ivNew.setVisibility(View.GONE);
            }
        }

        /**
         * Looks up the row's views once per inflation.
         */
        private class VH extends BaseRecyclerAdapter.ViewHolder {
            private TextView tvName, tvContent, tvOpen, tvTitle;
            private View btnDel, btnEdit, llTitle, llName, ivNew;
            private Switch switchOpen;

            public VH(View itemView) {
                super(itemView);
                tvName = (TextView) itemView.findViewById(R.id.tvName);
                llName = itemView.findViewById(R.id.llName);
                tvContent = (TextView) itemView.findViewById(R.id.tvContent);
                btnDel = itemView.findViewById(R.id.btnDel);
                btnEdit = itemView.findViewById(R.id.btnEdit);
                switchOpen = (Switch) itemView.findViewById(R.id.switchOpen);
                llTitle = itemView.findViewById(R.id.llTitle);
                ivNew = itemView.findViewById(R.id.ivNew);
                tvOpen = (TextView) itemView.findViewById(R.id.tvOpen);
                tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            }
        }
    }
}
