/*
 * Renders one search-history entry as a list row. The adapter picks this cell for HistoryModel
 * items through canHandle, then createVH inflates the row layout into a VHHistory holder.
 * onBindViewHolder fills the holder's two text views with the entry's text and an English label
 * for its type.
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
import com.zalnerix.model.houselist.HistoryModel;

public class QueryHistoryCell extends BaseCell<HistoryModel, QueryHistoryCell.VHHistory> {

    public QueryHistoryCell(Context context) {
        super(context);
    }

    @Override
    public boolean canHandle(BaseModel item) {
        return item instanceof HistoryModel;
    }

    @Override
    public VHHistory createVH(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_house_list_query_history, parent, false);
        return new VHHistory(view);
    }

    @Override public void onBindViewHolder(int position, VHHistory vh, HistoryModel item) {
        vh.tvContent.setText(item.text);
        // Starts empty, so a type that matches none of the five constants gets a blank label
        // instead of keeping stale text from a recycled row. For example, HISTORY_TYPE_CITY yields
        // "City".
        String type = "";
        if (item.type==HistoryModel.HISTORY_TYPE_ADDRESS){
            type = "Address";
        }else if (item.type==HistoryModel.HISTORY_TYPE_AREA){
            type = "Area";
        }else if (item.type==HistoryModel.HISTORY_TYPE_CITY){
            type = "City";
        }else if (item.type==HistoryModel.HISTORY_TYPE_COMMUNITY){
            type = "Community";
        }else if (item.type==HistoryModel.HISTORY_TYPE_SUBLOCALITY){
            type = "Sublocality";
        }
        vh.tvType.setText(type);
    }

    /**
     * Looks up both text views once when the holder is created, so each bind only has to set text.
     */
    public class VHHistory extends BaseRecyclerAdapter.ViewHolder {
        private TextView tvContent;
        private TextView tvType;

        public VHHistory(View itemView) {
            super(itemView);
            tvContent = itemView.findViewById(R.id.tvContent);
            tvType = itemView.findViewById(R.id.tvType);
        }

    }
}
