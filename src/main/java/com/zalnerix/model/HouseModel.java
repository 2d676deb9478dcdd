/*
 * Holds one house listing parsed from JSON; after the base parse, each field is read through the
 * Strings helpers from the key with its own name.
 */
package com.zalnerix.model;

import com.zalnerix.base.BaseModel;
import com.zalnerix.util.Strings;

import org.json.JSONObject;

public class HouseModel extends BaseModel {
	public String slug;
	public String listingId;
	public int buildingTypeFilter;
	public String community;
	public String address;
	public String streetAddress;
	public String crossStreet;
	public String city;
	public int type;
	public String coverPage;
	public double price;
	public int bedrooms;
	public int dens;
	public int bathrooms;
	public int lastUpdate;
	public int expiresAt;

	@Override
	public void parseJson(JSONObject json) {
		super.parseJson(json);

		slug = Strings.getString(json, "slug");
		listingId = Strings.getString(json, "listingId");
		buildingTypeFilter = Strings.getInt(json, "buildingTypeFilter");
		community = Strings.getString(json, "community");
		address = Strings.getString(json, "address");
		streetAddress = Strings.getString(json, "streetAddress");
		crossStreet = Strings.getString(json, "crossStreet");
		city = Strings.getString(json, "city");
		type = Strings.getInt(json, "type");
		coverPage = Strings.getString(json, "coverPage");
		// Read with getInt and widened to double, so any fraction in the JSON value is not kept by
		// this read.
		price = Strings.getInt(json, "price");
		bedrooms = Strings.getInt(json, "bedrooms");
		dens = Strings.getInt(json, "dens");
		bathrooms = Strings.getInt(json, "bathrooms");
		lastUpdate = Strings.getInt(json, "lastUpdate");
		expiresAt = Strings.getInt(json, "expiresAt");
	}
}
