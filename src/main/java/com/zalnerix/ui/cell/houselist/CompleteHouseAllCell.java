/*
 * Inflates a fixed row holding a btnAll view for CompleteHouseAllItem markers. The cell binds
 * nothing itself and only exposes the button through VH.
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

public class CompleteHouseAllCell extends BaseCell<CompleteHouseAllCell.CompleteHouseAllItem,CompleteHouseAllCell.VH> {
    public CompleteHouseAllCell(Context context) {
        super(context);
    }

    @Override
    public boolean canHandle(BaseModel model) {
        return model instanceof CompleteHouseAllItem;
    }

    @Override
    public VH createVH(LayoutInflater inflater, ViewGroup parent) {
        View parentView = inflater.inflate(R.layout.item_house_list_complete_house_all,parent,false);
        VH holder = new VH(parentView);
        return holder;
    }

    /**
     * The bind is empty: the row has no item data, only the button exposed on the holder.
     */
    @Override
    public void onBindViewHolder(int position, VH holder, CompleteHouseAllItem data) {

    }

    public class VH extends BaseRecyclerAdapter.ViewHolder{

        /**
         * This field is public and never given a listener here, so any click handling must be
         * attached through the holder by code outside this cell.
         */
        public View btnAll;

        public VH(View itemView) {
            super(itemView);
            btnAll = itemView.findViewById(R.id.btnAll);
        }
    }

    public static class CompleteHouseAllItem extends BaseModel{

    }
}
