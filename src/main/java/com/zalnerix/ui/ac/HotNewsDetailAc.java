/*
 * Shows one popular article in the web view, selected by the id extra, with sharing turned on. The
 * share title, content and image come from the launching intent. The loaded page and the shared
 * link use the same article path with different query tags. Back logs a close event and finishes
 * the screen.
 */
package com.zalnerix.ui.ac;

import android.content.Intent;
import android.os.Bundle;

import com.zalnerix.R;
import com.zalnerix.base.BaseWebAc;
import com.zalnerix.global.AppSetting;
import com.zalnerix.util.DataCollection;
import com.umeng.analytics.MobclickAgent;

public class HotNewsDetailAc extends BaseWebAc {

    public static final String INTENT_ID = "intent_id";
    public static final String INTENT_SHARE_TITLE = "intent_share_title";
    public static final String INTENT_SHARE_CONTENT = "intent_share_content";
    public static final String INTENT_SHARE_IMAGE = "intent_share_image";

    private int id;

    @Override
    public void onBackPressed() {
        DataCollection.log(14, "Close");
        finish();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.page_webview);

        // The share flag is set before setTopBar and super.initViews run, so it is already in
        // place when they use it.
        isShowShare = true;
        setTopBar("");

        Intent intent = getIntent();

        // A missing id extra defaults to 0, which gives a URL ending in "/realty-popular/0/".
        id = intent.getIntExtra(INTENT_ID, 0);
        shareNode.title = intent.getStringExtra(INTENT_SHARE_TITLE);
        shareNode.content = intent.getStringExtra(INTENT_SHARE_CONTENT);
        shareNode.img = intent.getStringExtra(INTENT_SHARE_IMAGE);

        url = AppSetting.userInfo.getMappedDomain() +
                "/realty-popular/" + id + "/?_r51_source=app";

        // The shared link carries from=app instead of the _r51_source tag used by the in-app URL.
        shareNode.url = AppSetting.userInfo.getMappedDomain() +
                "/realty-popular/" + id + "/?from=app";

        DataCollection.log(14, "Open");
        MobclickAgent.onEvent(this, "HotNewsDetailScreen", "爆文详情页");

        super.initViews(savedInstanceState);

        webViewDelegate.loadUrl(url);
    }
}
