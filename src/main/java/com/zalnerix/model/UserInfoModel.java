/*
 * Holds an agent profile parsed from JSON and exposed only through getters. parseJson reads
 * snake_case keys into the private fields, then walks the agent_area array and adds each entry's
 * cityId, as text, to areas. isPro tests the plan string.
 */
package com.zalnerix.model;

import com.zalnerix.base.BaseModel;
import com.zalnerix.util.Strings;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoModel extends BaseModel {
	private int userId;
	private String mappedDomain;
	private int realtorId;
	private String plan;
	private String realNameCn;
	private String realtorTitleCn;
	private String sloganCn;
	private String cellPhone;
	private String avatarUrl;
	private int trebUserId;
	private String avatarUrlSquareThumbnail;
	private String legalName;

	/**
	 * Created once per instance and only appended to, so calling parseJson twice on one object
	 * puts the second set of ids after the first.
	 */
	private List<String> areas = new LinkedList<>();

	public int getUserId() {
		return userId;
	}

	public String getMappedDomain() {
		return mappedDomain;
	}

	public int getRealtorId() {
		return realtorId;
	}

	public String getPlan() {
		return plan;
	}

	public String getRealNameCn() {
		return realNameCn;
	}

	public String getRealtorTitleCn() {
		return realtorTitleCn;
	}

	public String getSloganCn() {
		return sloganCn;
	}

	public String getCellPhone() {
		return cellPhone;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public int getTrebUserId() {
		return trebUserId;
	}

	public String getAvatarUrlSquareThumbnail() {
		return avatarUrlSquareThumbnail;
	}

	public String getLegalName() {
		return legalName;
	}

	/**
	 * Returns the live list, so changes a caller makes show up in this model.
	 */
	public List<String> getAreas() {
		return areas;
	}

	@Override
	public void parseJson(JSONObject json) {
		super.parseJson(json);
		userId = Strings.getInt(json, "user_id");
		mappedDomain = Strings.getString(json, "mapped_domain");
		realtorId = Strings.getInt(json, "realtor_id");
		plan = Strings.getString(json, "plan");
		realNameCn = Strings.getString(json, "real_name_cn");
		realtorTitleCn = Strings.getString(json, "realtor_title_cn");
		sloganCn = Strings.getString(json, "slogan_cn");
		cellPhone = Strings.getString(json, "cell_phone");
		avatarUrl = Strings.getString(json, "avatar_url");
		trebUserId = Strings.getInt(json, "treb_user_id");
		avatarUrlSquareThumbnail = Strings.getString(json, "avatar_url_square_thumbnail");
		legalName = Strings.getString(json, "legal_name");

		// Only cityId is kept from each entry: an array of [{"cityId":12}] adds "12". An empty
		// array adds nothing.
		JSONArray array = Strings.getArray(json, "agent_area");
		int length = array.length();
		if (length > 0) {
			String s;
			for (int i = 0; i < length; i++) {
				JSONObject obj = Strings.getJson(array, i);
				int id = Strings.getInt(obj, "cityId");
				s = "" + id;
				areas.add(s);
			}
		}
	}

	/**
	 * Exact, case-sensitive match: a missing plan or "Pro" gives false.
	 */
	public boolean isPro() {
		return "pro".equals(plan);
	}
}
