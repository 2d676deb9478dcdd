/*
 * Shows a titled list of items with checkboxes in a popup and reports the checked ones when the
 * confirm button is pressed. Callers add items with initData, optionally mark one position as an
 * all option, and preselect items by id, then call show; show refreshes the list so these earlier
 * changes appear. Row taps and checkbox taps both go through the adapter's toggle, which keeps the
 * all option and the other items mutually exclusive. Item objects are shared with the caller, and
 * their isSelected flags are changed in place.
 */
package com.zalnerix.util.ui.pop;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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

import java.util.LinkedList;
import java.util.List;

/**
 * 多选
 */
public class PopSelectMulti extends BasePW<PopSelectMulti>
{	
	private ListAdapter adapter;
	/**
	 * Position of the all item in the list; -1 turns the exclusive all rule off.
	 */
	private int positionAll = -1;
	private EventCallback<List<SelectItem>> callback;
	
	public PopSelectMulti(Activity activity, String title)
	{
		super(activity, R.layout.pop_select_multi);
		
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
				adapter.setCheckbox(position);
			}
		});
		
		View btnOK = view.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Collects checked items in list order. The popup closes before the callback runs,
				// and an empty list is still delivered.
				List<SelectItem> selected = new LinkedList<SelectItem>();
				for (SelectItem bean : adapter.getData())
				{
					if (bean.isSelected)
					{
						selected.add(bean);
					}
				}
				dismiss();
				if (callback != null)
				{
					callback.onEvent(new EventAction<List<SelectItem>>(selected));
				}
			}
		});
	}
	
	public PopSelectMulti initData(List<SelectItem> data)
	{
		// Appends to the adapter's list, so calling this twice repeats the items.
		adapter.getData().addAll(data);
		return this;
	}
	
	public PopSelectMulti setPositionAll(int positionAll)
	{
		this.positionAll = positionAll;
		return this;
	}

	public PopSelectMulti selected(Integer[] selected)
	{
		// Marks an item checked exactly when its id equals one of the given values and unchecks
		// every other item; the all-item rule is not applied here.
		for (SelectItem bean : adapter.getData())
		{
			boolean exist = false;
			for (int item : selected)
			{
				if (bean.id == item)
				{
					exist = true;
					break;
				}
			}
			bean.isSelected = exist;
		}
		return this;
	}
	
	public PopSelectMulti setSelectCallback(EventCallback<List<SelectItem>> callback)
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
	
	private class ListAdapter extends BaseRecyclerAdapter<SelectItem, VH>
	{
		private Handler handler = new Handler();
			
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
			
			holder.cbSelect.setVisibility(View.VISIBLE);
			holder.cbSelect.setChecked(bean.isSelected);
			holder.cbSelect.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					setCheckbox(position);
				}
			});
			holder.tvContent.setText(bean.name);
		}
		
		/**
		 * Toggles one item, then applies the all rule when positionAll is set. Example with items
		 * [All, A, B], positionAll 0, and All checked: tapping A checks A and unchecks All.
		 * Tapping A again leaves no other item checked, so All is checked again. Tapping All while
		 * it is checked keeps it checked, and checking All unchecks A and B.
		 */
		public void setCheckbox(int position)
		{
			SelectItem bean = getItem(position);
			bean.isSelected = !bean.isSelected;
			if (positionAll >= 0)
			{
				if (bean.isSelected)
				{
					if (position == positionAll)
					{// 当前点的是all按钮
						for (int i = 0; i < getItemCount(); i++)
						{
							if (i != positionAll)
							{
								getItem(i).isSelected = false;
							}
						}
					}
					else
					{
						getItem(positionAll).isSelected = false;
					}
				}
				else
				{
					if (position == positionAll)
					{// 当前点的是all按钮
						bean.isSelected = true;
					}
					else
					{
						boolean noneSelected = true;
						for (int i = 0; i < getItemCount(); i++)
						{
							if (i == positionAll)
							{
								continue;
							}
							else if (getItem(i).isSelected)
							{
								noneSelected = false;
								break;
							}
						}
						if (noneSelected)
						{
							getItem(positionAll).isSelected = true;
						}
					}
				}
			}
			// Rebinds every row, which also refreshes the position each checkbox listener captured
			// at bind time.
			notifyDataSetChanged();
		}
	}
	
	private class VH extends BaseRecyclerAdapter.ViewHolder
	{
		private TextView tvContent;
		private CheckBox cbSelect;
		
		private VH(View itemView)
		{
			super(itemView);
			tvContent = (TextView) itemView.findViewById(R.id.tvContent);
			cbSelect = (CheckBox) itemView.findViewById(R.id.cbSelect);
		}
	}
}
