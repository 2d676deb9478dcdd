package com.zalnerix.base.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a live list (getData() is the list shown). Subclasses create and bind
 * with the position first; a tap on a row reports its position.
 */
public abstract class BaseRecyclerAdapter<T, VH extends BaseRecyclerAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> data;
    private OnItemClickListener onItemClickListener;

    public BaseRecyclerAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    public BaseRecyclerAdapter(Context context, List<T> data) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.data = data;
    }

    public List<T> getData() {
        return data;
    }

    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Removes a row; the rows below are bound again, so positions kept by their listeners stay
     * right.
     */
    public void removeItemView(int position) {
        data.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, data.size() - position);
    }

    public abstract VH onCreateViewHolder(int viewType, ViewGroup parent);

    public abstract void onBindViewHolder(int position, VH holder);

    /**
     * Runs after each bind, for changes on top of it.
     */
    protected void onBindedViewHolder(int position, ViewHolder holder) {
    }

    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        final VH holder = onCreateViewHolder(viewType, parent);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(position, holder);
        onBindedViewHolder(position, holder);
    }
}
