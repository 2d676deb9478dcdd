/*
 * Shows one news article in a web view and prepares what the share action sends. The article id,
 * share title and image come from the launching Intent, which NewsListAc fills in. The page URL
 * and the share URL use the same article path but different query strings. The url and shareNode
 * are filled in before super.initViews runs, and the page is loaded only after it returns.
 */
package com.zalnerix.ui.ac;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.zalnerix.R;
import com.zalnerix.base.BaseWebAc;
import com.zalnerix.global.AppSetting;
import com.zalnerix.util.DataCollection;
import com.umeng.analytics.MobclickAgent;

public class NewsDetailAc extends BaseWebAc
{
    public static final String INTENT_ID = "intent_id";
    public static final String INTENT_SHARE_TITLE = "intent_share_title";
    public static final String INTENT_SHARE_IMAGE = "intent_share_image";

    @Override
    public void onBackPressed()
    {
        // Logs the close event, then finishes directly instead of calling super.onBackPressed.
        DataCollection.log(18, "Close");
        finish();
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        setContentView(R.layout.page_webview);
        isShowShare = true;
        setTopBar("");

        Intent intent = getIntent();
        // A missing id defaults to 0, so the URL still builds and points at article 0.
        int id = intent.getIntExtra(INTENT_ID, 0);
        String title = intent.getStringExtra(INTENT_SHARE_TITLE);
        String image = intent.getStringExtra(INTENT_SHARE_IMAGE);
        // For id 42 this gives the mapped domain plus "/realty-news/42?_r51_source=app"; the share
        // URL below uses the same path with "?from=app".
        url = AppSetting.userInfo.getMappedDomain() + "/realty-news/" + id + "?_r51_source=app";

        DataCollection.log(18, "Open");
        MobclickAgent.onEvent(this, "NewsDetailScreen", "新闻详情页");

        shareNode.url = AppSetting.userInfo.getMappedDomain() + "/realty-news/" + id + "?from=app";
        shareNode.title = title;
        shareNode.content =  AppSetting.userInfo.getRealNameCn() + "  " + AppSetting.userInfo.getCellPhone() + "\n" + "文章来源：Acme新闻资讯";

        if (image != null)
        {
            shareNode.img = image;
        } else
        {
            Resources r = getResources();
            shareNode.img = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + r.getResourcePackageName(R.drawable.assets_img_newsitemnoimg) + '/' + r.getResourceTypeName(R.drawable.assets_img_newsitemnoimg) + '/' + r.getResourceEntryName(R.drawable.assets_img_newsitemnoimg);
        }

        super.initViews(savedInstanceState);
        webViewDelegate.loadUrl(url);
    }
}
