package com.zalnerix.base.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zalnerix.base.BaseModel;

/**
 * One row kind of a BaseHouseRecyclerAdapter: which items it shows, its holder and its binding.
 */
public abstract class BaseCell<T extends BaseModel, VH extends BaseRecyclerAdapter.ViewHolder> {
    protected Context context;

    public BaseCell(Context context) {
        this.context = context;
    }

    public abstract boolean canHandle(BaseModel item);

    public abstract VH createVH(LayoutInflater inflater, ViewGroup parent);

    public abstract void onBindViewHolder(int position, VH holder, T data);
}
