/*
 * Displays one address suggestion row. CompleteAddrItem's content string is written into a single
 * TextView, which VH looks up once when the row is inflated.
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
import com.zalnerix.model.houselist.CompleteAddrItem;

public class CompleteAddrCell extends BaseCell<CompleteAddrItem,CompleteAddrCell.VH>{
    public CompleteAddrCell(Context context) {
        super(context);
    }

    @Override
    public boolean canHandle(BaseModel model) {
        return model instanceof CompleteAddrItem;
    }

    @Override
    public VH createVH(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false, so the parent only supplies layout params and the holder is
        // returned for the caller to attach.
        View parentView = inflater.inflate(R.layout.item_house_list_complete_addr,parent,false);
        VH holder = new VH(parentView);
        return holder;
    }

    @Override
    public void onBindViewHolder(int position, VH holder, CompleteAddrItem data) {
        // Rewritten on each bind, so a recycled row never keeps the previous item's address.
        holder.tvContent.setText(data.content);
    }

    public class VH extends BaseRecyclerAdapter.ViewHolder{

        public TextView tvContent;

        public VH(View itemView) {
            super(itemView);
            tvContent = (TextView) itemView.findViewById(R.id.tvContent);
        }
    }
}
