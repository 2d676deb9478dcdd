/*
 * Shows an empty-result row whose message comes from CompleteNoDataItem.text. VH finds the message
 * view once and tags it, and each bind writes the current item's text into it.
 */
package com.zalnerix.ui.cell.houselist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnerix.R;
import com.zalnerix.base.BaseModel;
import com.zalnerix.base.listview.BaseCell;
import com.zalnerix.base.listview.BaseRecyclerAdapter;

public class CompleteNoDataCell extends BaseCell<CompleteNoDataCell.CompleteNoDataItem,CompleteNoDataCell.VH> {
    public CompleteNoDataCell(Context context) {
        super(context);
    }

    @Override
    public boolean canHandle(BaseModel model) {
        return model instanceof CompleteNoDataItem;
    }

    @Override
    public VH createVH(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_house_list_complete_nodata,parent,false);
        VH holder = new VH(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(int position, VH holder, CompleteNoDataItem data) {
        // Set on every bind, so a reused row shows this item's message rather than an earlier one.
        holder.tvContent.setText(data.text);
    }

    public class VH extends BaseRecyclerAdapter.ViewHolder{
        private TextView tvContent;

        public VH(View itemView) {
            super(itemView);
            tvContent = (TextView) itemView.findViewById(R.id.tvContent);
            // The Integer tag is set once at creation and is not read anywhere in this cell. It
            // stays on the view across rebinds.
            tvContent.setTag(-99);
        }
    }

    public static class CompleteNoDataItem extends BaseModel{
        public String text;

        /**
         * The message is fixed at construction and read on each bind.
         */
        public CompleteNoDataItem(String text) {
            this.text = text;
        }
    }
}
