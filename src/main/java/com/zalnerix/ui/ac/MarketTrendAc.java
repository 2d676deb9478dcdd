/*
 * Web screen showing market data, with sharing from the bottom bar. Share details start with
 * defaults set in initViews, and the page can replace them through the ShareMarket JS action. The
 * SchoolDetail action opens the school screen.
 */
package com.zalnerix.ui.ac;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalnerix.R;
import com.zalnerix.base.BaseWebAc;
import com.zalnerix.global.AppSetting;
import com.zalnerix.global.Config;
import com.zalnerix.util.DataCollection;
import com.zalnerix.util.Strings;

import org.json.JSONObject;

public class MarketTrendAc extends BaseWebAc {

    @Override
    public void onBackPressed() {
        // Close is logged only when the web view has no history left, meaning this back press
        // leaves the screen.
        if (!webViewDelegate.canGoBack()) {
            DataCollection.log(23, "Close");
        }
        super.onBackPressed();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.page_market_trend);
        setTopBar("市场行情");

        // url and shareNode are filled in before super.initViews runs, and the page is loaded
        // after it returns.
        url = Config.URL_HOUSE + "/data";
        DataCollection.log(23, "Open");

        shareNode.title = "市场行情";
        shareNode.url = Config.URL_HOUSE + "/data?agentId=" + AppSetting.userInfo.getRealtorId();
        shareNode.img = "https://s3.img.example/icons/share-data.png";
        shareNode.content = "";

        findViewById(R.id.bottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share();
            }
        });

        super.initViews(savedInstanceState);
        webViewDelegate.loadUrl(url);
    }

    @Override
    protected int onJSCall(String action, JSONObject obj) {
        if ("ShareMarket".equals(action)) {
            JSONObject json = Strings.getJson(obj, "data");
            shareNode.title = Strings.getString(json, "title");
            // The agent id is appended with "&", so the URL sent by the page must already have a
            // query string.
            shareNode.url = Strings.getString(json, "url") + "&agentId=" + AppSetting.userInfo.getRealtorId();
            shareNode.img = "https://s3.img.example/icons/share-data.png";
            shareNode.content = Strings.getString(json, "description");
        } else if ("SchoolDetail".equals(action)) {
            JSONObject json = Strings.getJson(obj, "data");
            Intent intent = new Intent(MarketTrendAc.this, SchoolDetailAc.class);
            Bundle bundle = new Bundle();
            // The id and name from the page data are passed to SchoolDetailAc as extras.
            bundle.putInt(SchoolDetailAc.INTENT_ID, Strings.getInt(json, "id"));
            bundle.putString(SchoolDetailAc.INTENT_NAME, Strings.getString(json, "name"));
            intent.putExtras(bundle);
            startActivity(intent);
        }
        // Both handled actions still go on to the base handler, and its result is returned.
        return super.onJSCall(action, obj);
    }
}
