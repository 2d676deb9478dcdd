/*
 * Shows the empty-list row for a HouseEmptyItem. The layout is static, so VHHouseHeader holds no
 * views and the bind is empty.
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
import com.zalnerix.model.houselist.HouseEmptyItem;

public class HouseEmptyCell extends BaseCell<HouseEmptyItem,HouseEmptyCell.VHHouseHeader> {
    public HouseEmptyCell(Context context) {
        super(context);
    }

    @Override
    public boolean canHandle(BaseModel data) {
        return data instanceof HouseEmptyItem;
    }

    @Override
    public VHHouseHeader createVH(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_house_list_list_empty,parent,false);
        return new VHHouseHeader(view);
    }

    /**
     * The row carries no item data, so nothing needs resetting when it is reused.
     */
    @Override
    public void onBindViewHolder(int position, VHHouseHeader holder, HouseEmptyItem data) {

    }

    /**
     * Holder with no cached views; it only wraps the inflated row.
     */
    public class VHHouseHeader extends BaseRecyclerAdapter.ViewHolder{

        public VHHouseHeader(View itemView) {
            super(itemView);
        }
    }
}
