/*
 * Holds one area record parsed from JSON, with its descriptive fields, type and searchable
 * included, kept as strings and its coordinates as doubles. parseJson runs the base parse first,
 * then reads each field by key through the Strings helpers.
 */
package com.zalnerix.model;

import com.zalnerix.base.BaseModel;
import com.zalnerix.util.Strings;

import org.json.JSONObject;

public class AreaModel extends BaseModel {
	public String id;
	public String area;
	public String city;
	public String community;
	public String sublocality;
	public String type;
	public String searchable;
	public double latitude;
	public double longitude;

	@Override
	public void parseJson(JSONObject json) {
		super.parseJson(json);
		id = Strings.getString(json, "id");
		area = Strings.getString(json, "area");
		city = Strings.getString(json, "city");
		community = Strings.getString(json, "community");
		sublocality = Strings.getString(json, "sublocality");
		type = Strings.getString(json, "type");
		searchable = Strings.getString(json, "searchable");
		latitude = Strings.getDouble(json, "latitude");
		longitude = Strings.getDouble(json, "longitude");
	}
}
