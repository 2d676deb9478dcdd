/*
 * Hosts the web page for editing a poster for one listing and template, and talks to it through
 * onJSCall. "posterEdited" marks the content as changed, so back asks for confirmation.
 * "posterEditSubmit" opens PosterPreviewAc for a result with the edited content. A result of 1
 * from the preview is passed back up with setResult and this screen finishes, which in turn closes
 * PosterTemplateListAc.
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
import com.zalnerix.util.ui.pop.PopPrompt;

import org.json.JSONObject;

public class PosterEditAc extends BaseWebAc
{
    public static final String INTENT_LISTING_ID = "intent_listing_id";
    public static final String INTENT_TEMPLATE_ID = "intent_template_id";
    private String listingId;
    private String templateId;
    /**
     * Set once the page reports an edit and never cleared; it decides whether back shows the
     * discard prompt.
     */
    private boolean hasEdit;
    /**
     * Used both as the request code and as the result code checked in onActivityResult.
     * PosterPreviewAc's cancel button sets result 1, which equals this value.
     */
    private static final int REQUEST_CODE = 0x01;

    @Override
    public void onBackPressed()
    {
        if (hasEdit)
        {
            // Finishes only when the prompt's OK is pressed; otherwise the screen stays open with
            // its edits.
            new PopPrompt(this, "确定返回？", "返回上个页面会放弃当前已编辑内容，是否确定？")
                    .setOkClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            finish();
                        }
                    })
                    .show();
        } else
        {
            finish();
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        setContentView(R.layout.page_webview);

        Intent intent = getIntent();
        listingId = intent.getStringExtra(INTENT_LISTING_ID);
        templateId = intent.getStringExtra(INTENT_TEMPLATE_ID);

        url = Config.URL_HOUSE + "/poster/edit?templateId=" + templateId + "&listingId=" + listingId + "&realtorId=" + AppSetting.userInfo.getRealtorId();
        setTopBar("编辑海报");

        DataCollection.log(38, "Open");
        super.initViews(savedInstanceState);
        webViewDelegate.loadUrl(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CODE == requestCode)
        {
            // Result 1 means the preview cancelled the whole poster flow, so the same code is
            // forwarded upward before finishing. Other results, such as back from the preview,
            // leave the editor open.
            if (resultCode == REQUEST_CODE)
            {
                setResult(REQUEST_CODE);
                finish();
            }
        }
    }

    @Override
    protected int onJSCall(String action, JSONObject params)
    {
        if ("posterEditSubmit".equals(action))
        {
            DataCollection.log(43, "Click");
            String posterContent = Strings.getString(params, "posterContent");
            Bundle bundle = new Bundle();
            bundle.putString(PosterPreviewAc.INTENT_LISTING_ID, listingId);
            bundle.putString(PosterPreviewAc.INTENT_TEMPLATE_ID, templateId);
            bundle.putString(PosterPreviewAc.INTENT_POSTER_CONTENT, posterContent);

            Intent intent = new Intent(PosterEditAc.this, PosterPreviewAc.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CODE);
        } else if ("posterEdited".equals(action))
        {
            hasEdit = true;
        }

        // The base handler is always called after the local handling, and its return value is what
        // this method returns.
        return super.onJSCall(action, params);
    }
}
