/*
 * Shows a titled list in a popup where tapping one row picks it: the popup closes and the tapped
 * item is passed to the callback. Items come from initData, and the current choice is set by id
 * through selected and shown only by text color. Show refreshes the list so data added before it
 * appears.
 */
package com.zalnerix.util.ui.pop;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnerix.R;
import com.zalnerix.base.BasePW;
import com.zalnerix.base.listview.BaseRecyclerAdapter;
import com.zalnerix.model.houselist.SelectItem;
import com.zalnerix.util.EventAction;
import com.zalnerix.util.EventCallback;
import com.zalnerix.util.ui.RecycleViewDivider;
import com.zalnerix.util.ui.UIUtils;

import java.util.List;

/**
 * 单选
 */
public class PopSelectSingle extends BasePW<PopSelectSingle>
{
	private ListAdapter adapter;
	
	/**
	 * Row text colors for the marked and unmarked items, read once from resources in the
	 * constructor.
	 */
	private int colorSelected;
	private int colorUnselected;
	
	private EventCallback<SelectItem> callback;
	
	public PopSelectSingle(Activity activity, String title)
	{
		super(activity, R.layout.pop_select);
		
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setText(title);
		
		RecyclerView listView = (RecyclerView) view.findViewById(R.id.listView);
		listView.setLayoutManager(new LinearLayoutManager(activity));
		listView.addItemDecoration(new RecycleViewDivider(activity, 0, UIUtils.dpToPx(0.5f), activity.getResources().getColor(R.color.gray_f2)));
		adapter = new ListAdapter(activity);
		listView.setAdapter(adapter);
		adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener()
		{
			@Override
			public void onItemClick(View view, int position)
			{
				SelectItem bean = adapter.getItem(position);
				// Writes the row position into the item itself so the callback can tell where it
				// sat in the list.
				bean.index = position;
				dismiss();
				if (callback != null)
				{
					callback.onEvent(new EventAction<SelectItem>(bean));
				}
			}
		});
		
		colorSelected = activity.getResources().getColor(R.color.orange_ff);
		colorUnselected = activity.getResources().getColor(R.color.gray_55);
	}
	
	public PopSelectSingle initData(List<SelectItem> data)
	{
		// Appends, so a second call repeats the items.
		adapter.getData().addAll(data);
		
		return this;
	}
	
	public PopSelectSingle selected(int selected)
	{
		List<SelectItem> data = adapter.getData();
		for (int i = 0; i < data.size(); i++)
		{
			SelectItem bean = data.get(i);
			// Only items whose id equals the given value are marked; if none matches, every item
			// is shown unmarked.
			bean.isSelected = (bean.id == selected);
		}
		return this;
	}
	
	public PopSelectSingle setSelectCallback(EventCallback<SelectItem> callback)
	{
		this.callback = callback;
		return this;
	}
	
	@Override
	public void show()
	{
		super.show();
		adapter.notifyDataSetChanged();
	}
	
	private class ListAdapter extends BaseRecyclerAdapter<SelectItem, ListAdapter.VH>
	{
		public ListAdapter(Context context)
		{
			super(context);
		}
	
		@Override
		public VH onCreateViewHolder(int viewType, ViewGroup parent)
		{
			View view = inflater.inflate(R.layout.item_pop_select, parent, false);
			return new VH(view);
		}
	
		@Override
		public void onBindViewHolder(final int position, VH holder)
		{
			final SelectItem bean = getItem(position);
			
			// The marked state only changes the text color; a tap does not toggle it, since
			// tapping closes the popup.
			if (bean.isSelected)
			{
				holder.tvContent.setTextColor(colorSelected);
			}
			else
			{
				holder.tvContent.setTextColor(colorUnselected);
			}
			holder.tvContent.setText(bean.name);
		}
		
		private class VH extends BaseRecyclerAdapter.ViewHolder
		{
			private TextView tvContent;
			public VH(View itemView)
			{
				super(itemView);
				tvContent = (TextView) itemView.findViewById(R.id.tvContent);
			}
		}
	}
}
