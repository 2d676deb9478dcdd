/*
 * Shows a fixed spacer row for every SpanItem in the list. The layout needs no data, so the holder
 * keeps no views and binding does nothing.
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

public class BottomSpanCell extends BaseCell<BottomSpanCell.SpanItem,BottomSpanCell.VH>{
    public BottomSpanCell(Context context) {
        super(context);
    }

    @Override
    public boolean canHandle(BaseModel model) {
        return model instanceof SpanItem;
    }

    @Override
    public VH createVH(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_house_list_bottom_span, parent, false);
        VH holder = new VH(view);
        return holder;
    }

    /**
     * Nothing to bind: the inflated layout is static and the same for every item.
     */
    @Override
    public void onBindViewHolder(int position, VH holder, SpanItem data) {

    }

    public class VH extends BaseRecyclerAdapter.ViewHolder{

        public VH(View itemView) {
            super(itemView);
        }
    }

    /**
     * Empty marker model whose only role is to be matched by canHandle, so this cell is picked for
     * it.
     */
    public static class SpanItem extends BaseModel{

    }
}
