/*
 * Parses one news post from JSON, taking image, description and timestamp from the app_post_ keys
 * and url from link.
 */
package com.zalnerix.model;

import com.zalnerix.base.BaseModel;
import com.zalnerix.util.Strings;

import org.json.JSONObject;

public class HotNewsModel extends BaseModel {
	public int id;
	public String image;
	public String title;
	public String description;
	public int timestamp;
	public String url;

	@Override
	public void parseJson(JSONObject json) {
		super.parseJson(json);
		id = Strings.getInt(json, "id");
		image = Strings.getString(json, "app_post_image");

		// The title text is nested: it sits under rendered inside the title object, so that object
		// is fetched first.
		title = Strings.getString(Strings.getJson(json, "title"), "rendered");
		description = Strings.getString(json, "app_post_description");
		timestamp = Strings.getInt(json, "app_post_date");

		url = Strings.getString(json, "link");
	}
}
