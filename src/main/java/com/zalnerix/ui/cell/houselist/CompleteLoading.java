/*
 * Supplies a static loading row for CompleteLoadingItem placeholders. Only the layout is shown, so
 * the holder keeps no views and binding does nothing.
 */
package com.zalnerix.ui.cell.houselist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnerix.R;
import com.zalnerix.base.BaseModel;
import com.zalnerix.base.listview.BaseCell;
import com.zalnerix.base.listview.BaseRecyclerAdapter;

public class CompleteLoading extends BaseCell<CompleteLoading.CompleteLoadingItem, CompleteLoading.VH>{
    public CompleteLoading(Context context) {
        super(context);
    }

    @Override
    public boolean canHandle(BaseModel model) {
        return model instanceof CompleteLoadingItem;
    }

    @Override
    public VH createVH(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_house_list_complete_loading,parent,false);
        VH holder = new VH(view);
        return holder;
    }

    /**
     * Nothing to refresh: the row looks the same for every placeholder item, so reuse needs no
     * reset.
     */
    @Override
    public void onBindViewHolder(int position, VH holder, CompleteLoadingItem data) {

    }
    public class VH extends BaseRecyclerAdapter.ViewHolder{

        public VH(View itemView) {
            super(itemView);
        }
    }

    /**
     * Empty marker model matched by canHandle. It carries no fields.
     */
    public static class CompleteLoadingItem extends BaseModel{

    }
}
