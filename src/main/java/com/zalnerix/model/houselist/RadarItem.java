/*
 * Holds one saved search alert read from JSON, with its stored query string turned back into a
 * FilterData.
 */
package com.zalnerix.model.houselist;

import com.zalnerix.base.BaseModel;
import com.zalnerix.util.Strings;

import org.json.JSONObject;

public class RadarItem extends BaseModel {
    public int id;
    public String title;
    public boolean isPush;
    public FilterData filter;
    public int readAt;
    public int updateTime;

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        id = Strings.getInt(json, "id");
        title = Strings.getString(json, "title");
        // Only an isPushed value of 1 counts as pushed.
        isPush = Strings.getInt(json, "isPushed") == 1;
        // parseString gives each key absent from the query its default value.
        filter = FilterData.parseString(Strings.getString(json, "query"));
        readAt = Strings.getInt(json, "readAt");
        updateTime = Strings.getInt(json, "updateTime");
    }
}
