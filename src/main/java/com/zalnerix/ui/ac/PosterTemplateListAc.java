/*
 * Hosts the web page listing poster templates for one listing and realtor. When the page sends
 * "templateSelect", it opens PosterEditAc for a result with the listing and chosen template. If
 * that returns result 1, which the preview's cancel passes up through the editor, this screen
 * finishes too, ending the whole flow.
 */
package com.zalnerix.ui.ac;

import android.content.Intent;
import android.os.Bundle;

import com.zalnerix.R;
import com.zalnerix.base.BaseWebAc;
import com.zalnerix.global.AppSetting;
import com.zalnerix.global.Config;
import com.zalnerix.util.Strings;

import org.json.JSONObject;

public class PosterTemplateListAc extends BaseWebAc
{
    public static final String INTENT_LISTING_ID = "intent_listing_id";
    private String listingId;
    /**
     * Used both as the request code and as the result code that means the poster flow was
     * cancelled.
     */
    private static final int REQUEST_CODE = 0x01;

    @Override
    public void onBackPressed()
    {
        finish();
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        setContentView(R.layout.page_webview);
        listingId = getIntent().getStringExtra(INTENT_LISTING_ID);
        url = Config.URL_HOUSE + "/poster/list?listingId=" + listingId + "&realtorId=" + AppSetting.userInfo.getRealtorId();
        setTopBar("选择模板");

        super.initViews(savedInstanceState);
        webViewDelegate.loadUrl(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CODE == requestCode)
        {
            // Any other result, such as the editor being left with back, keeps the template list
            // open for another choice.
            if (resultCode == REQUEST_CODE)
            {
                finish();
            }
        }
    }

    @Override
    protected int onJSCall(String action, JSONObject params)
    {
        if ("templateSelect".equals(action))
        {
            String templateId = Strings.getString(params, "templateId");
            Bundle bundle = new Bundle();
            bundle.putString(PosterEditAc.INTENT_LISTING_ID, listingId);
            bundle.putString(PosterEditAc.INTENT_TEMPLATE_ID, templateId);
            Intent intent = new Intent(PosterTemplateListAc.this, PosterEditAc.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CODE);
        }

        // The base handler is always called after the local handling, and its return value is what
        // this method returns.
        return super.onJSCall(action, params);
    }
}
