/*
 * Shows a popup listing saved filters. The user can either create a new one or pick an existing
 * one to overwrite. Both choices dismiss the popup and report through one EventCallback. An
 * EventAction without an item means "create new", and one wrapping a RadarItem means "overwrite
 * that filter". The item list is loaded in the constructor but only redrawn in show(). Each row's
 * summary resolves area ids to names through a location list that is fetched lazily on first bind.
 */
package com.zalnerix.util.ui.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnerix.R;
import com.zalnerix.base.BasePW;
import com.zalnerix.base.listview.BaseRecyclerAdapter;
import com.zalnerix.global.AppSetting;
import com.zalnerix.model.AreaModel;
import com.zalnerix.model.houselist.RadarItem;
import com.zalnerix.util.EventAction;
import com.zalnerix.util.EventCallback;
import com.zalnerix.util.ui.RecycleViewDivider;
import com.zalnerix.util.ui.UIUtils;

import java.util.List;

/**
 * 弹窗显示已保存的筛选条件，可新建或选择覆盖
 */
public class PopOverrideRadar extends BasePW<PopOverrideRadar> {
    private ListAdapter adapter;
    /**
     * Set through the chained setCallback. A null value makes both choices just dismiss the popup.
     */
    private EventCallback<RadarItem> callback;
    /**
     * Cached area list, filled on first use by getAllAreas so a popup that never binds a row skips
     * the load.
     */
    private List<AreaModel> allAreas;

    /**
     * Loads the area list from AppSetting once, then reuses it for every later row and lookup.
     */
    private List<AreaModel> getAllAreas() {
        if (allAreas == null) {
            allAreas = AppSetting.getLocationData();
        }
        return allAreas;
    }

    public PopOverrideRadar(Activity activity, List<RadarItem> radarItems, boolean canCreate) {
        super(activity, R.layout.pop_override_radar);

        view.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView tvAdd = (TextView) view.findViewById(R.id.btnAdd);
        // When canCreate is false, the add button gets gray styling and an explanatory label but
        // no click listener, so overwriting is the only action left.
        if (canCreate) {
            tvAdd.setText("创建新筛选条件");
            tvAdd.setTextColor(Color.WHITE);
            tvAdd.setBackgroundResource(R.drawable.style_green_button);
            tvAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (callback != null) {
                        // An empty EventAction, with no RadarItem, tells the callback to create a
                        // new filter.
                        callback.onEvent(new EventAction<RadarItem>());
                    }
                }
            });
        } else {
            tvAdd.setText("保存筛选的额度已用完，可选择覆盖已有筛选");
            tvAdd.setTextColor(0xffaaaaaa);
            tvAdd.setBackgroundResource(R.drawable.style_gray_big_corner_button);
        }

        RecyclerView listView = (RecyclerView) view.findViewById(R.id.listView);
        listView.setLayoutManager(new LinearLayoutManager(activity));
        listView.addItemDecoration(new RecycleViewDivider(activity, LinearLayoutManager.VERTICAL, UIUtils.dpToPx(0.5f), activity.getResources().getColor(R.color.gray_f2)));
        adapter = new ListAdapter(activity);
        listView.setAdapter(adapter);

        // 设置数据
        adapter.getData().addAll(radarItems);

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The popup closes before the callback runs, so the callback can open further UI
                // without this popup on top.
                dismiss();
                if (callback != null) {
                    callback.onEvent(new EventAction<>(adapter.getItem(position)));
                }
            }
        });
    }

    public PopOverrideRadar setCallback(EventCallback<RadarItem> callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void show() {
        super.show();
        // Redraws the list so the items added in the constructor appear once the popup is visible.
        adapter.notifyDataSetChanged();
    }


    private class ListAdapter extends BaseRecyclerAdapter<RadarItem, ListAdapter.VH> {

        public ListAdapter(Context context) {
            super(context);
        }

        @Override
        public VH onCreateViewHolder(int viewType, ViewGroup parent) {
            return new VH(inflater.inflate(R.layout.item_filter, parent, false));
        }

        @Override
        public void onBindViewHolder(int position, VH holder) {
            RadarItem item = getItem(position);
            holder.tvTitle.setText(item.title);
            // toTextText asks this callback for each area id in param.obj and expects the area's
            // searchable name back in param.arg. The list is scanned linearly, the first id match
            // wins, and an unknown id yields "".
            String name = item.filter.toTextText(new EventCallback<String>() {
                @Override
                public void onEvent(EventAction<String> param) {
                    String value = param.obj;
                    for (AreaModel area : getAllAreas()) {
                        if (area.id.equals(value)) {
                            param.arg = area.searchable;
                            return;
                        }
                    }
                    param.arg = "";
                }
            });
            // When no area names resolve to text, the whole name row is hidden instead of shown
            // blank.
            if (TextUtils.isEmpty(name)) {
                holder.llName.setVisibility(View.GONE);
            } else {
                holder.llName.setVisibility(View.VISIBLE);
                holder.tvName.setText(name);
            }

            String content = item.filter.toTextFilter();
            // The filter-condition line is hidden likewise when the filter renders to empty text.
            if (TextUtils.isEmpty(content)) {
                holder.tvContent.setVisibility(View.GONE);
            } else {
                holder.tvContent.setVisibility(View.VISIBLE);
                holder.tvContent.setText(content);
            }
        }

        /**
         * Holds the four views of one filter row so binding does not repeat findViewById.
         */
        private class VH extends ViewHolder {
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
    }
}
