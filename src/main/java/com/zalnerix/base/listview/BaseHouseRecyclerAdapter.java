package com.zalnerix.base.listview;

import android.content.Context;
import android.view.ViewGroup;

import com.zalnerix.base.BaseModel;

import java.util.List;

/**
 * Adapter over mixed rows: an item's view type is the index of the first cell in cells that can
 * handle it, so a cell for a subclass goes before the cell for its parent class.
 */
public abstract class BaseHouseRecyclerAdapter extends BaseRecyclerAdapter<BaseModel, BaseRecyclerAdapter.ViewHolder> {
    /** Set by the subclass after super(). */
    protected BaseCell[] cells;

    public BaseHouseRecyclerAdapter(Context context, List<BaseModel> data) {
        super(context, data);
    }

    @Override
    public int getItemViewType(int position) {
        BaseModel item = getItem(position);
        for (int i = 0; i < cells.length; i++) {
            if (cells[i].canHandle(item)) {
                return i;
            }
        }
        throw new IllegalStateException("No cell for " + item.getClass().getName());
    }

    @Override
    public ViewHolder onCreateViewHolder(int viewType, ViewGroup parent) {
        return cells[viewType].createVH(inflater, parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(int position, ViewHolder holder) {
        cells[getItemViewType(position)].onBindViewHolder(position, holder, getItem(position));
    }
}
