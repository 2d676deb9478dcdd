/*
 * Shows one school's page in the web view and fills in the share card for it. The URL is built
 * from the name and id in the intent, and the share card starts with defaults until a school API
 * reply overwrites them. Calls from the page open a listing detail screen or an external map for
 * an address.
 */
package com.zalnerix.ui.ac;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalnerix.R;
import com.zalnerix.base.BaseWebAc;
import com.zalnerix.global.AppSetting;
import com.zalnerix.global.Config;
import com.zalnerix.util.DataCollection;
import com.zalnerix.util.Strings;
import com.zalnerix.util.net.AppClient;
import com.zalnerix.util.net.JsonCallback;
import com.zalnerix.util.ui.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学区详情
 */
public class SchoolDetailAc extends BaseWebAc {
    public static final String INTENT_ID = "intent_id";
    public static final String INTENT_NAME = "intent_name";

    private String name;
    private int id;

    @Override
    public void onBackPressed() {
        // Logs close on the same code as the Open log in initViews.
        DataCollection.log(20,"Close");
        finish();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.page_webview_autotextsize);
        isShowShare = true;
        Intent intent = getIntent();
        name = intent.getStringExtra(INTENT_NAME);
        id = intent.getIntExtra(INTENT_ID, 0);
        setTopBar(name);
        // Slug example: name "St. Mary's School" with id 42 becomes "st.-mary's-school" after
        // spaces turn into dashes, then "st-marys-school" once other characters are stripped,
        // giving ".../school/st-marys-school/42".
        url = Config.URL_HOUSE + "/school/" + name.toLowerCase().replaceAll(" ", "-").replaceAll("[^A-Za-z0-9-]", "") + "/" + id;
        shareNode.title = name;
        // The shared link carries the current user's realtor id as an agentId query parameter.
        shareNode.url = url + "?agentId=" + AppSetting.userInfo.getRealtorId();
        shareNode.img = "https://house.agency.example/images/img_noniconschool.png";
        shareNode.content = "学区";
        DataCollection.log(20,"Open");
        // The request runs asynchronously, so the share fields set above stay in use until success
        // runs, and they stay for good if it never does.
        AppClient.get(Config.URL_HOME51API + "/school/" + id, null, new JsonCallback() {
            @Override
            public void success(JSONObject result) throws JSONException {
                JSONObject data = Strings.getJson(result, "data");
                shareNode.title = Strings.getString(data, "name");
                String logo = Strings.getString(data, "logo");
                // An empty logo falls back to the same default image as above.
                shareNode.img = (TextUtils.isEmpty(logo) ? "https://house.agency.example/images/img_noniconschool.png" : logo);
                shareNode.content = Strings.getString(data, "street") + ", " + Strings.getString(data, "city") + ", " + Strings.getString(data, "province");
            }
        });
        // The content view and url are set before super.initViews, and loadUrl is called only
        // after it.
        super.initViews(savedInstanceState);
        webViewDelegate.loadUrl(url);
    }

    @Override
    protected int onJSCall(String func, JSONObject param) {
        // Reads ListingID and Slug from the call's data object and passes them to HouseDetailAc as
        // extras.
        if ("HouseDetail".equals(func)) {
            DataCollection.log(21,"Click");
            JSONObject record = Strings.getJson(param, "data");
            String listingId = Strings.getString(record, "ListingID");
            String slug = Strings.getString(record, "Slug");
            Bundle bundle = new Bundle();
            bundle.putString(HouseDetailAc.INTENT_LISTING_ID, listingId);
            bundle.putString(HouseDetailAc.INTENT_SLUG, slug);
            Intent intent = new Intent(this, HouseDetailAc.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if ("Navigation".equals(func)) {
            DataCollection.log(22,"Click");
            try {
                // The address is URL-encoded into a map search query, and if no app can handle the
                // VIEW intent, a toast is shown instead.
                Intent mapIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://maps.google.co.in/maps?q=" + Uri.encode(Strings.getString(param, "address"))));
                startActivity(mapIntent);
            } catch (ActivityNotFoundException e) {
                UIUtils.showExtToastShort("你的设备不支持导航");
            }
        }
        // Both handled calls still fall through to the base class, whose result is returned.
        return super.onJSCall(func, param);
    }
}
