/*
 * Shows a fixed row inflated from the item_no_data layout for each NoMoreItem. Nothing on the row
 * depends on the item, so the holder is empty and the bind does nothing.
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

public class NoMoreCell extends BaseCell<NoMoreCell.NoMoreItem, NoMoreCell.VH>{
    public NoMoreCell(Context context) {
        super(context);
    }

    @Override
    public boolean canHandle(BaseModel model) {
        return model instanceof NoMoreItem;
    }

    @Override
    public VH createVH(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_no_data,parent,false);
        VH holder = new VH(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(int position, VH holder, NoMoreItem data) {

    }

    public class VH extends BaseRecyclerAdapter.ViewHolder{

        public VH(View itemView) {
            super(itemView);
        }
    }

    /**
     * Marker model with no fields; being matched by canHandle is its only role.
     */
    public static class NoMoreItem extends BaseModel{

    }
}
