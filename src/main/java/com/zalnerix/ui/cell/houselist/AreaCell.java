/*
 * Renders one area search suggestion: the suggestion text with a leading portion colored, plus a
 * title and a type label chosen from the model's type string. canHandle claims AreaModel
 * instances, createVH inflates the row and caches its three TextViews in VHArea, and
 * onBindViewHolder rewrites all three on every bind.
 */
package com.zalnerix.ui.cell.houselist;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnerix.R;
import com.zalnerix.base.BaseModel;
import com.zalnerix.base.listview.BaseCell;
import com.zalnerix.base.listview.BaseRecyclerAdapter;
import com.zalnerix.model.AreaModel;

public class AreaCell extends BaseCell<AreaModel,AreaCell.VHArea> {
    public AreaCell(Context context) {
        super(context);
    }

    @Override
    public boolean canHandle(BaseModel model) {
        return model instanceof AreaModel;
    }

    @Override
    public VHArea createVH(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_house_list_area, parent,false);
        return new VHArea(view);
    }

    @Override
    public void onBindViewHolder(int position, VHArea holder, AreaModel data) {
        // The colored prefix length comes from the "text" entry, and it must be no longer than
        // searchable or setSpan throws. Example: searchable "Downtown Park" with text "Down"
        // colors the first four characters.
        String content = (String) data.get("text");
        String search = data.searchable;
        SpannableString ss = new SpannableString(search);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#33CC66"));
        // EXCLUSIVE_INCLUSIVE lets the color grow over text later inserted at the span's end, but
        // not over text inserted before its start.
        ss.setSpan(span,0,content.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        holder.tvContent.setText(ss);
        // Both values start empty, so an unknown type, or "area", clears whatever a recycled
        // holder showed before. Only "community" shows the city rather than the area.
        String title = "";
        String type = "";
        if("city".equals(data.type)){
            title = data.area;
            type = "City";
        }else if("sublocality".equals(data.type)){
            title = data.area;
            type = "Sublocality";
        }else if("community".equals(data.type)){
            title = data.city;
            type = "Community";
        }else if("area".equals(data.type)){
            type = "Area";
        }
        holder.tvTitle.setText(title);
        holder.tvType.setText(type);
    }

    public class VHArea extends BaseRecyclerAdapter.ViewHolder{

        private TextView tvContent;
        private TextView tvType;
        private TextView tvTitle;

        public VHArea(View itemView) {
            super(itemView);
            tvContent = (TextView) itemView.findViewById(R.id.tvContent);
            tvType = (TextView) itemView.findViewById(R.id.tvType);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
        }
    }
}
