/*
 * Draws the house list header, showing the result count and an address. It also exposes sort,
 * selection and container views for code outside the cell to wire up. VHHouseHeader looks up every
 * view once, and onBindViewHolder writes only the count and the address.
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
import com.zalnerix.model.houselist.HouseHeaderItem;

public class HouseHeaderCell extends BaseCell<HouseHeaderItem,HouseHeaderCell.VHHouseHeader> {
    public HouseHeaderCell(Context context) {
        super(context);
    }

    @Override
    public boolean canHandle(BaseModel data) {
        return data instanceof HouseHeaderItem;
    }

    @Override
    public VHHouseHeader createVH(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_house_list_list_head,parent,false);
        return new VHHouseHeader(view);
    }

    @Override
    public void onBindViewHolder(int position, VHHouseHeader vh, HouseHeaderItem data) {
        // The empty-string concatenation turns count into text, so a numeric value is not taken as
        // a string resource ID. Example: a count of 8 displays "8".
        vh.tvCount.setText(""+data.count);
        vh.tvAddr.setText(data.address);
    }

    public class VHHouseHeader extends BaseRecyclerAdapter.ViewHolder{


        private TextView tvCount;
        private TextView tvAddr;

        /**
         * The public views below are never changed by this cell; callers reach them through the
         * holder.
         */
        public TextView tvSort;
        public View llRight;
        public ImageView ivSort;
        public View llMain;
        public View cbSelect;

        public VHHouseHeader(View itemView) {
            super(itemView);
            tvCount = (TextView) itemView.findViewById(R.id.tvCount);
            tvAddr = (TextView) itemView.findViewById(R.id.tvAddr);
            // Integer tags are set once here and never read in this cell: -99 on the address view,
            // and 99 on llMain below.
            tvAddr.setTag(-99);
            tvSort = (TextView) itemView.findViewById(R.id.tvSort);
            llRight = itemView.findViewById(R.id.llRight);
            ivSort = (ImageView) itemView.findViewById(R.id.ivSort);
            llMain = itemView.findViewById(R.id.llMain);
            llMain.setTag(99);
            cbSelect = itemView.findViewById(R.id.cbSelect);
        }
    }
}
