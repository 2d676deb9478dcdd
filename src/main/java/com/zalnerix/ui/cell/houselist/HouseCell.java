/*
 * Renders one house listing. canHandle claims every HouseItem, createVH inflates the house row
 * into a shared HouseViewHolder, and binding hands the whole item to that holder's onBindView. The
 * display logic therefore lives in the holder rather than in this cell.
 */
package com.zalnerix.ui.cell.houselist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnerix.R;
import com.zalnerix.base.BaseModel;
import com.zalnerix.base.listview.BaseCell;
import com.zalnerix.model.houselist.HouseItem;
import com.zalnerix.util.ui.house.HouseViewHolder;

public class HouseCell extends BaseCell<HouseItem,HouseViewHolder> {
    public HouseCell(Context context) {
        super(context);
    }

    @Override
    public boolean canHandle(BaseModel data) {
        return data instanceof HouseItem;
    }

    @Override
    public HouseViewHolder createVH(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_house_item,parent,false);
        return new HouseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(int position, HouseViewHolder holder, HouseItem data) {
        holder.onBindView(data);
    }
}
