/*
 * Renders a head row showing the count held by CompleteHouseHeadItem. The count goes into a single
 * TextView that VH finds once at inflation, and every bind overwrites it.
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
import com.zalnerix.model.houselist.CompleteHouseHeadItem;

public class CompleteHouseHeadCell extends BaseCell<CompleteHouseHeadItem,CompleteHouseHeadCell.VH> {
    public CompleteHouseHeadCell(Context context) {
        super(context);
    }

    @Override
    public boolean canHandle(BaseModel model) {
        return model instanceof CompleteHouseHeadItem;
    }

    @Override
    public VH createVH(LayoutInflater inflater, ViewGroup parent) {
        View parentView = inflater.inflate(R.layout.item_house_list_complete_househead,parent, false);
        VH holder = new VH(parentView);
        return holder;
    }

    @Override
    public void onBindViewHolder(int position, VH holder, CompleteHouseHeadItem data) {
        // Appending an empty string turns count into text. A numeric count passed straight in
        // would make setText take the resource-ID overload and look up a string resource instead.
        // Example: a count of 12 shows "12".
        holder.tvCount.setText(data.count+"");
    }

    public class VH extends BaseRecyclerAdapter.ViewHolder{

        private TextView tvCount;

        public VH(View itemView) {
            super(itemView);
            tvCount = (TextView) itemView.findViewById(R.id.tvCount);
        }
    }
}
