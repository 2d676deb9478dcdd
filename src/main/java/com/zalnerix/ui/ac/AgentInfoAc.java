/*
 * Shows the signed-in agent's card page in the web view and builds the share payload from the
 * stored user info before loading it. The share title is the real name plus a fixed suffix, and
 * the content is the title or slogan followed by the cell phone. Back logs a close event and
 * finishes the screen instead of going back through web history.
 */
package com.zalnerix.ui.ac;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zalnerix.R;
import com.zalnerix.base.BaseWebAc;
import com.zalnerix.global.AppSetting;
import com.zalnerix.util.DataCollection;
import com.umeng.analytics.MobclickAgent;

public class AgentInfoAc extends BaseWebAc {
    @Override
    public void onBackPressed() {
        DataCollection.log(2, "Close Name Card");
        finish();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.page_agent_info);

        // The card URL is built from the user's mapped domain and realtor id and tagged with the
        // app source parameter; it is both loaded and shared.
        url = AppSetting.userInfo.getMappedDomain() +
                "/agent-card/id/" + AppSetting.userInfo.getRealtorId() + "/?_r51_source=app";

        shareNode.url = url;
        shareNode.title = AppSetting.userInfo.getRealNameCn() + " 【51认证地产经纪】";
        shareNode.img = AppSetting.userInfo.getAvatarUrl();

        String txt = "";

        // The realtor title takes precedence over the slogan. If both are empty, txt stays "" and
        // the content becomes a leading space followed by the phone number.
        if (!TextUtils.isEmpty(AppSetting.userInfo.getRealtorTitleCn())) {
            txt = AppSetting.userInfo.getRealtorTitleCn();
        } else if(!TextUtils.isEmpty(AppSetting.userInfo.getSloganCn())) {
            txt = AppSetting.userInfo.getSloganCn();
        }

        txt += " " + AppSetting.userInfo.getCellPhone();

        shareNode.content = txt;

        DataCollection.log(2, "Open Name Card");
        MobclickAgent.onEvent(this, "AgentInfoScreen", "经纪人信息页面");

        findViewById(R.id.topBarShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });

        // webViewDelegate is used only after super.initViews has run, so loadUrl has to stay below
        // this call.
        super.initViews(savedInstanceState);

        webViewDelegate.loadUrl(url);
    }
}
