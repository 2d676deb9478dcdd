/*
 * Draws a section header row in the suggestion list, whose only content is the name string carried
 * by BlockHeaderItem. VH caches the label view once, and each bind copies the current name into
 * it, so reused rows never show a stale header.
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

public class CompleteBlockHeaderCell extends BaseCell<CompleteBlockHeaderCell.BlockHeaderItem,CompleteBlockHeaderCell.VH>{
    public CompleteBlockHeaderCell(Context context) {
        super(context);
    }

    @Override
    public boolean canHandle(BaseModel model) {
        return model instanceof BlockHeaderItem;
    }

    @Override
    public VH createVH(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_house_list_complete_block_header,parent,false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(int position, VH holder, BlockHeaderItem data) {
        // A null name leaves the label empty, because TextView shows no text for null.
        holder.tvContent.setText(data.name);
    }

    public class VH extends BaseRecyclerAdapter.ViewHolder{
        private TextView tvContent;

        public VH(View itemView) {
            super(itemView);
            tvContent = (TextView) itemView.findViewById(R.id.tvContent);
        }
    }

    /**
     * Model for the header. Its name is set at construction and read on every bind.
     */
    public static class BlockHeaderItem extends BaseModel{
        public String name;

        public BlockHeaderItem(String name) {
            this.name = name;
        }
    }
}
