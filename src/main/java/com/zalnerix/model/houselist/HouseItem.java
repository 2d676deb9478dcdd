/*
 * Holds one listing parsed from a JSON object: identifiers, transaction and building codes,
 * address, prices, room counts and tags. getPrice chooses which of the two prices applies.
 */
package com.zalnerix.model.houselist;

import com.zalnerix.base.BaseModel;
import com.zalnerix.util.Strings;
import com.zalnerix.util.ui.house.HouseConstant;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HouseItem extends BaseModel {
    public String slug;
    public String listingId;
    public int transactionType;
    public int buildingType;
    public String streetAddress;
    public String city;
    public int type;
    public String coverPage;
    public int listingPrice;
    public int soldPrice;
    public int bedrooms;
    public int dens;
    public int bathrooms;
    public List<String> tags;

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        slug = Strings.getString(json, "slug");
        listingId = Strings.getString(json, "listingId");
        transactionType = Strings.getInt(json, "transactionType");
        buildingType = Strings.getInt(json, "buildingType");
        JSONObject location = Strings.getJson(json, "location");
        // streetAddress comes from the nested location object; without that object the field keeps
        // its previous value, which is null on a new item.
        if (location != null) {
            streetAddress = Strings.getString(location, "streetAddress");
        }
        city = Strings.getString(json, "city");
        type = Strings.getInt(json, "type");
        coverPage = Strings.getString(json, "coverPage");
        listingPrice = Strings.getInt(json, "listingPrice");
        soldPrice = Strings.getInt(json, "soldPrice");
        bedrooms = Strings.getInt(json, "bedrooms");
        dens = Strings.getInt(json, "dens");
        bathrooms = Strings.getInt(json, "bathrooms");
        // tags is rebuilt on every parse and stays empty, not null, when the tags array is
        // missing.
        tags = new LinkedList<>();
        JSONArray array = Strings.getArray(json, "tags");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                tags.add(Strings.getString(array, i));
            }
        }
    }

    /**
     * Returns listingPrice for SALE and LEASE and soldPrice for every other transactionType.
     */
    public int getPrice() {
        return transactionType == HouseConstant.TYPE_TRANSACTION_SALE
                || transactionType == HouseConstant.TYPE_TRANSACTION_LEASE
                ? listingPrice : soldPrice;
    }
}
