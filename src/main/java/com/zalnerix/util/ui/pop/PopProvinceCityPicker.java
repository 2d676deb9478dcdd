/*
 * Builds a two-wheel linked picker dialog from a JSON asset: each top-level entry supplies a
 * first-wheel name, and its nested list supplies the second wheel. The constructor parses the
 * asset once into two parallel lists, hands them to the picker through a data provider, styles the
 * picker, and reaches into its private dialog so it can be cancelled. Callers chain the listener
 * and setData methods, call show, and read the chosen names back through the getSelected methods.
 */
package com.zalnerix.util.ui.pop;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import cn.addapp.pickers.common.BaseDialog;
import cn.addapp.pickers.common.LineConfig;
import cn.addapp.pickers.listeners.OnMoreItemPickListener;
import cn.addapp.pickers.listeners.OnMoreWheelListener;
import cn.addapp.pickers.picker.LinkagePicker;

import com.zalnerix.util.Strings;
import com.zalnerix.util.ui.UIUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 省市联动选择
 */
public class PopProvinceCityPicker
{
	private LinkagePicker picker;
	
	/**
	 * First-wheel names in asset order; index i here matches index i of cities.
	 */
	private List<String> provinces;
	/**
	 * Second-wheel names for each entry. Each inner list belongs to the first-wheel name at the
	 * same index, so the two lists always have equal length.
	 */
	private List<List<String>> cities;
	
	public PopProvinceCityPicker(Activity activity)
	{
		super();
		
		// The asset is expected to be an array of objects, each with a name string and a cities
		// array of objects that each have a name.
		String sData = UIUtils.getAssetContent("canada.json");
		JSONArray provinces = Strings.getArray(sData);
		this.provinces = new ArrayList<>(provinces.length());
		this.cities = new ArrayList<>(provinces.length());
		for (int i=0; i<provinces.length(); i++)
		{
			JSONObject provice = Strings.getJson(provinces, i);
			this.provinces.add(Strings.getString(provice, "name"));
			JSONArray cities = Strings.getArray(provice, "cities");
			List<String> listCity = new ArrayList<>(cities.length());
			for (int j=0; j<cities.length(); j++)
			{
				JSONObject city = Strings.getJson(cities, j);
				listCity.add(Strings.getString(city, "name"));
			}
			this.cities.add(listCity);
		}
		
		LinkagePicker.DataProvider dataProvider = new LinkagePicker.DataProvider()
		{
			@Override
			public List<String> provideFirstData()
			{
				// Qualified with the outer instance because the constructor's local JSONArray
				// named provinces is captured here and would otherwise shadow the list field.
				return PopProvinceCityPicker.this.provinces;
			}
			
			@Override
			public List<String> provideSecondData(int index)
			{
				// Called with the selected first-wheel index. For entries [A, B] with cities [[a1,
				// a2], [b1]], index 1 returns [b1].
				return PopProvinceCityPicker.this.cities.get(index);
			}
			
			@Override
			public boolean isOnlyTwo()
			{
				// Two wheels only, so the third-data method supplies no content and returns null.
				return true;
			}
			
			@Override
			public List<String> provideThirdData(int firstIndex, int secondIndex)
			{
				return null;
			}
		};
		picker = new LinkagePicker(activity, dataProvider);
		
		picker.setTitleText("地区");
		picker.setCanLoop(false);
		
		picker.setTopBackgroundColor(0xffe8e8e8);
		picker.setTopHeight(40);
		picker.setTopLineColor(0xffc4c7ce);
		picker.setTopLineHeight(1);
		picker.setTitleTextColor(0xff141414);
		picker.setTitleTextSize(16);
		picker.setCancelTextColor(0xff01baf5);
		picker.setCancelTextSize(16);
		picker.setCancelText("取消");
		picker.setSubmitTextColor(0xff01baf5);
		picker.setSubmitTextSize(16);
		picker.setSubmitText("确认");
		picker.setSelectedTextColor(0xff1f1f1f);
		picker.setUnSelectedTextColor(0xff999999);
		
		picker.setWheelModeEnable(true);
		LineConfig config = new LineConfig(1f);
		config.setColor(0xff999999);
		picker.setLineConfig(config);
		
		picker.setBackgroundColor(0xffc4c7ce);
		// A dim amount of zero keeps the screen behind the picker undimmed.
		picker.getWindow().setDimAmount(0f);
		// the picker keeps its dialog private; reach it to allow cancelling by outside touch
		try
		{
			Field field = BaseDialog.class.getDeclaredField("dialog");
			field.setAccessible(true);
			Dialog dialog = (Dialog) field.get(picker);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
		}
		catch (Exception e)
		{
		}
	}
	
	public String getSelectedFirstItem()
	{
		return picker.getSelectedFirstItem();
	}
	
	public String getSelectedSecondItem()
	{
		return picker.getSelectedSecondItem();
	}
	
	public PopProvinceCityPicker setOnMoreWheelListener(OnMoreWheelListener onWheelListener)
	{
		picker.setOnMoreWheelListener(onWheelListener);
		return this;
	}
	
	public PopProvinceCityPicker setOnMoreItemPickListener(OnMoreItemPickListener onItemPickListener)
	{
		picker.setOnMoreItemPickListener(onItemPickListener);
		return this;
	}
	
	public PopProvinceCityPicker setOnDismissListener(DialogInterface.OnDismissListener onDismissListener)
	{	
		picker.setOnDismissListener(onDismissListener);
		return this;
	}
	
	public PopProvinceCityPicker setData(int provinceIndex, int cityIndex)
	{
		// Both indices go straight to the picker; cityIndex counts within the city list of the
		// chosen province.
		picker.setSelectedIndex(provinceIndex, cityIndex);
		return this;
	}
	
	public void show()
	{
		picker.show();
	}

	public void dismiss()
	{
		picker.dismiss();
	}
}
