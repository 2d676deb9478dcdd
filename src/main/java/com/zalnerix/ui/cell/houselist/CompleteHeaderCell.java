/*
 * Shows a static header row for HeaderItem markers. The inflated layout carries everything it
 * displays, so the holder keeps no views and binding is empty.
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

public class CompleteHeaderCell extends BaseCell<CompleteHeaderCell.HeaderItem,CompleteHeaderCell.VH>{
    public CompleteHeaderCell(Context context) {
        super(context);
    }

    @Override
    public boolean canHandle(BaseModel model) {
        return model instanceof HeaderItem;
    }

    @Override
    public VH createVH(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_house_list_complete_header,parent,false);
        VH holder = new VH(view);
        return holder;
    }

    /**
     * There is no per-item state: every HeaderItem renders the same row.
     */
    @Override
    public void onBindViewHolder(int position, VH holder, HeaderItem data) {

    }

    public class VH extends BaseRecyclerAdapter.ViewHolder{

        public VH(View itemView) {
            super(itemView);
        }
    }

    /**
     * Empty marker class. Instances exist only so that canHandle routes them to this cell.
     */
    public static class HeaderItem extends BaseModel{

    }
}
