/*
 * Holds one map marker parsed from JSON: a coordinate string split into latitude and longitude,
 * the listing ids it groups, and its transaction type, building type and price. equals treats
 * markers with the same position, transaction type and ids in any order as the same marker.
 */
package com.zalnerix.model.houselist;

import android.text.TextUtils;

import com.zalnerix.base.BaseModel;
import com.zalnerix.util.Strings;
import com.google.android.gms.maps.model.LatLng;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarkerModel extends BaseModel {
    public double lat;
    public double lon;
    public int transactionType;
    public List<String> listingIds;
    public int buildingType;
    public int price;
    public boolean isTextType = false;

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        LatLng latLng = getLatLng(Strings.getString(json, "coordinate"));
        lat = latLng.latitude;
        lon = latLng.longitude;
        transactionType = Strings.getInt(json, "transactionType");
        // listingIds is replaced on every parse, so no ids from an earlier parse remain.
        listingIds = new LinkedList<>();
        JSONArray array = Strings.getArray(json, "listingIds");
        for (int i = 0; i < array.length(); i++) {
            listingIds.add(Strings.getString(array, i));
        }
        buildingType = Strings.getInt(json, "buildingType");
        price = Strings.getInt(json, "price");
    }

    /**
     * Splits "lat,lon" on the comma and parses the first two parts, so "43.65,-79.38" gives
     * latitude 43.65 and longitude -79.38.
     */
    private static LatLng getLatLng(String str) {
        String[] parts = TextUtils.split(str, ",");
        double lat, lon;
        lat = Strings.parseDouble(parts[0]);
        lon = Strings.parseDouble(parts[1]);
        return new LatLng(lat, lon);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MarkerModel) {
            MarkerModel other = (MarkerModel) obj;
            if (lat != other.lat || lon != other.lon) {
                return false;
            }
            // The size check plus the containment loop make id order irrelevant; buildingType and
            // price are not compared.
            if (listingIds.size() != other.listingIds.size()) {
                return false;
            }
            for (String id : other.listingIds) {
                if (!listingIds.contains(id)) {
                    return false;
                }
            }
            return transactionType == other.transactionType;
        }
        // Objects that are not markers fall back to BaseModel's equals.
        return super.equals(obj);
    }

    /** Built from what equals compares and independent of id order, so equal markers hash alike. */
    @Override
    public int hashCode() {
        return Objects.hash(lat, lon, transactionType, listingIds.size());
    }
}
