/*
 * Draws the header row above a group of similar listings, showing how many there are and the
 * address they relate to. canHandle selects it for SimiliarHeaderItem models, and createVH
 * inflates the header layout into a VHNearbyHeader holder. onBindViewHolder writes the item's
 * count and address into that holder.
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
import com.zalnerix.model.houselist.SimiliarHeaderItem;

public class SimilarHeaderCell extends BaseCell<SimiliarHeaderItem, SimilarHeaderCell.VHNearbyHeader> {
    public SimilarHeaderCell(Context context) {
        super(context);
    }

    @Override
    public boolean canHandle(BaseModel item) {
        return item instanceof SimiliarHeaderItem;
    }

    @Override
    public VHNearbyHeader createVH(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_house_list_similar_head, parent, false);
        return new VHNearbyHeader(view);
    }

    @Override public void onBindViewHolder(int position, VHNearbyHeader vh, SimiliarHeaderItem item) {
        // Concatenating with an empty string turns the int into text, so a count of 12 shows as
        // "12". Passing the int straight to setText would make Android treat it as a string
        // resource id.
        int count = item.count;
        vh.tvCount.setText(count + "");
        vh.tvAddr.setText(item.address);
    }

    public class VHNearbyHeader extends BaseRecyclerAdapter.ViewHolder {
        private TextView tvCount;
        private TextView tvAddr;

        /**
         * Resolves both views once per holder. tvAddr also gets a fixed tag at creation that no
         * bind changes.
         */
        public VHNearbyHeader(View itemView) {
            super(itemView);
            tvCount = itemView.findViewById(R.id.tvCount);
            tvAddr = itemView.findViewById(R.id.tvAddr);
            tvAddr.setTag(-99);
        }

    }
}
