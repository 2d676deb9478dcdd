/*
 * Draws the nearby-results header with a count and an address, and exposes distance and sort
 * controls for outside code to manage. VHNearbyHeader finds all views once at inflation. Each bind
 * rewrites only the count and the address, leaving the exposed controls as callers set them.
 */
package com.zalnerix.ui.cell.houselist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnerix.R;
import com.zalnerix.base.BaseModel;
import com.zalnerix.base.listview.BaseCell;
import com.zalnerix.base.listview.BaseRecyclerAdapter;
import com.zalnerix.model.houselist.NearbyHeaderItem;

public class NearbyHeaderCell extends BaseCell<NearbyHeaderItem,NearbyHeaderCell.VHNearbyHeader> {
    public NearbyHeaderCell(Context context) {
        super(context);
    }

    @Override
    public boolean canHandle(BaseModel data) {
        return data instanceof NearbyHeaderItem;
    }

    @Override
    public VHNearbyHeader createVH(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_house_list_nearby_head,parent,false);
        return new VHNearbyHeader(view);
    }

    @Override
    public void onBindViewHolder(int position, VHNearbyHeader vh, NearbyHeaderItem data) {
        // Concatenating with "" makes the count a string, so setText treats it as text rather than
        // as a resource ID. A count of 3 shows "3".
        vh.tvCount.setText(""+data.count);
        vh.tvAddr.setText(data.address);
    }

    public class VHNearbyHeader extends BaseRecyclerAdapter.ViewHolder{

        private TextView tvCount;
        private TextView tvAddr;

        /**
         * This cell never touches these public views. Any visibility, text or listeners come from
         * code that holds the holder.
         */
        public View llRightDistance;
        public TextView tvDistance;
        public View llRight;
        public TextView tvSort;
        public ImageView ivSort;

        public VHNearbyHeader(View itemView) {
            super(itemView);
            tvCount = (TextView) itemView.findViewById(R.id.tvCount);
            tvAddr = (TextView) itemView.findViewById(R.id.tvAddr);
            // The -99 Integer tag is set once and not read within this cell.
            tvAddr.setTag(-99);
            llRightDistance = itemView.findViewById(R.id.llRightDistance);
            tvDistance = (TextView) itemView.findViewById(R.id.tvDistance);
            llRight = itemView.findViewById(R.id.llRight);
            tvSort = (TextView) itemView.findViewById(R.id.tvSort);
            ivSort = (ImageView) itemView.findViewById(R.id.ivSort);
        }
    }
}
