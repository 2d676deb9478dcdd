/*
 * Shows a grid of icon-and-label entries in a popup and, after closing the popup, forwards a tap
 * to the listener set through itemClicked.
 */
package com.zalnerix.util.ui.pop;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.zalnerix.R;
import com.zalnerix.base.BasePW;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PopShare extends BasePW<PopShare>
{
	private AdapterView.OnItemClickListener onItemClickListener;
	
	public PopShare(Activity activity, int[] icons, String[] names)
	{
		super(activity, R.layout.pop_share_common);
		
		GridView gridView = (GridView) view.findViewById(R.id.gv);
		List<Map<String, Object>> listSrc = new ArrayList<Map<String, Object>>();
		// The loop runs over names, so icons must hold at least as many entries as names. Each map
		// carries the icon resource under img and the label under name.
		for (int i = 0; i < names.length; i++)
		{
			Map<String, Object> data = new HashMap<String, Object>(2);
			data.put("img", icons[i]);
			data.put("name", names[i]);
			listSrc.add(data);
		}
		// The key array and id array pair up by position: img fills the image view and name fills
		// the text view.
		SimpleAdapter simpleAdapter = new SimpleAdapter(activity, listSrc, R.layout.item_share, new String[]
		{ "img", "name" }, new int[]
		{ R.id.iv, R.id.tv });
		gridView.setAdapter(simpleAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				dismiss();
				if (onItemClickListener != null)
				{
					onItemClickListener.onItemClick(parent, view, position, id);
				}
			}
		});
	}
	
	public PopShare itemClicked(AdapterView.OnItemClickListener onItemClickListener)
	{
		this.onItemClickListener = onItemClickListener;
		return this;
	}
}
