/*
 * Parses a news item from JSON after the base parse, taking its image from the thumb key and its
 * dateline as an int.
 */
package com.zalnerix.model;

import com.zalnerix.base.BaseModel;
import com.zalnerix.util.Strings;

import org.json.JSONObject;

public class NewsModel extends BaseModel {
	public int id;
	public String image;
	public String title;
	public int dateline;

	@Override
	public void parseJson(JSONObject json) {
		super.parseJson(json);
		id = Strings.getInt(json, "id");
		image = Strings.getString(json, "thumb");
		title = Strings.getString(json, "title");
		dateline = Strings.getInt(json, "dateline");
	}
}
