/*
 * Shows one service area as a single-text list row. canHandle claims ServiceAreaModel items for
 * this cell, and createVH inflates the service-area layout into a VHServiceArea holder.
 * onBindViewHolder then copies the model's name into the holder's one text view.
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
import com.zalnerix.model.houselist.ServiceAreaModel;

public class ServiceAreaCell extends BaseCell<ServiceAreaModel, ServiceAreaCell.VHServiceArea> {

    public ServiceAreaCell(Context context) {
        super(context);
    }

    @Override public boolean canHandle(BaseModel item) {
        return item instanceof ServiceAreaModel;
    }

    /**
     * Inflates with attachToRoot false, so the parent's layout params still apply while the
     * recycler stays in charge of adding the view.
     */
    @Override public VHServiceArea createVH(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_house_list_service_area, parent, false);
        return new VHServiceArea(view);
    }

    @Override public void onBindViewHolder(int position, VHServiceArea vh, ServiceAreaModel item) {
        vh.tvContent.setText(item.name);
    }

    public class VHServiceArea extends BaseRecyclerAdapter.ViewHolder {

        private TextView tvContent;

        /**
         * Finds the text view once per holder, so a recycled row needs no lookup when it is bound
         * again.
         */
        public VHServiceArea(View itemView) {
            super(itemView);
            tvContent = itemView.findViewById(R.id.tvContent);
        }
    }
}
