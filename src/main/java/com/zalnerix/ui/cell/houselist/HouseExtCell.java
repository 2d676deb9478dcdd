/*
 * Extends the house row with two extras: a change icon shown only for checkable items, and a
 * highlighted background for new ones. It reuses HouseCell's binding for the common fields, then
 * applies the extra state through its own holder subclass.
 */
package com.zalnerix.ui.cell.houselist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnerix.R;
import com.zalnerix.base.BaseModel;
import com.zalnerix.model.houselist.HouseExtItem;
import com.zalnerix.model.houselist.HouseItem;
import com.zalnerix.util.ui.house.HouseViewHolder;

public class HouseExtCell extends HouseCell {

    public HouseExtCell(Context context) {
        super(context);
    }

    @Override
    public boolean canHandle(BaseModel data) {
        // Overrides HouseCell's test, so this cell claims only HouseExtItem models.
        return data instanceof HouseExtItem;
    }

    @Override
    public HouseViewHolder createVH(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_house_item_ext, parent, false);
        return new HouseExtViewHolder(view);
    }

    @Override
    public void onBindViewHolder(int position, HouseViewHolder holder, HouseItem data) {
        super.onBindViewHolder(position, holder, data);
        // Both casts rely on two things: the holder coming from this cell's createVH, and
        // canHandle admitting only HouseExtItem.
        HouseExtViewHolder h = (HouseExtViewHolder) holder;
        HouseExtItem item = (HouseExtItem) data;
        // Each flag sets its view in both branches, because recycled rows keep their last state.
        // Example: isCheckable false and isNew true hide the icon and paint the yellow background.
        if(item.isCheckable){
            h.ivChange.setVisibility(View.VISIBLE);
        }else{
            h.ivChange.setVisibility(View.GONE);
        }
        if(item.isNew){
            h.llMain.setBackgroundResource(R.color.yellow_FEFFE0);
        }else{
            h.llMain.setBackgroundResource(R.color.white);
        }
    }

    public class HouseExtViewHolder extends HouseViewHolder {

        public View ivChange;
        public View llMain;

        public HouseExtViewHolder(View itemView) {
            super(itemView);
            ivChange = itemView.findViewById(R.id.ivChange);
            llMain = itemView.findViewById(R.id.llMain);
        }
    }
}
