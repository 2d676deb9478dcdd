/*
 * Shows the school list page in the web view and opens a school's detail screen when the page asks
 * for it. The "SchoolDetail" call passes the record's id and name to the detail screen, and every
 * call still reaches the base class.
 */
package com.zalnerix.ui.ac;

import android.content.Intent;
import android.os.Bundle;

import com.zalnerix.R;
import com.zalnerix.base.BaseWebAc;
import com.zalnerix.global.Config;
import com.zalnerix.util.DataCollection;
import com.zalnerix.util.Strings;

import org.json.JSONObject;

/**
 * 学区首页
 */
public class SchoolListAc extends BaseWebAc {
    @Override
    public void onBackPressed() {
        DataCollection.log(19,"Close");
        finish();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.page_webview);
        getIntent();
        setTopBar("学区");
        // The url is set before super.initViews and loaded after it.
        url = Config.URL_HOUSE + "/school";
        DataCollection.log(19,"Open");
        super.initViews(savedInstanceState);
        webViewDelegate.loadUrl(url);
    }

    @Override
    protected int onJSCall(String func, JSONObject param) {
        if ("SchoolDetail".equals(func)) {
            JSONObject record = Strings.getJson(param, "data");
            Bundle bundle = new Bundle();
            // Extras use SchoolDetailAc's own keys, so its getIntExtra and getStringExtra read
            // exactly these values.
            bundle.putInt(SchoolDetailAc.INTENT_ID, Strings.getInt(record, "id"));
            bundle.putString(SchoolDetailAc.INTENT_NAME, Strings.getString(record, "name"));
            Intent intent = new Intent(this, SchoolDetailAc.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        return super.onJSCall(func, param);
    }
}
