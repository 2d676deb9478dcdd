/*
 * Shows the user's avatar, name and title, with entries to rate the app, open AboutAc and log out.
 * Logout calls AppSetting.logout and then starts LoginAc in a fresh task.
 */
package com.zalnerix.ui.ac;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalnerix.R;
import com.zalnerix.base.BaseAc;
import com.zalnerix.global.AppSetting;
import com.zalnerix.util.ui.UIUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

public class MoreAc extends BaseAc {
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.page_more);
        setTopBar("更多");

        MobclickAgent.onEvent(this, "MoreScreen", "更多页面");

        ((SimpleDraweeView) findViewById(R.id.ivAvatar)).setImageURI(Uri.parse(AppSetting.userInfo.getAvatarUrlSquareThumbnail()));
        ((TextView) findViewById(R.id.tvRealName)).setText(AppSetting.userInfo.getRealNameCn());
        ((TextView) findViewById(R.id.tvTitle)).setText(AppSetting.userInfo.getRealtorTitleCn());

        findViewById(R.id.tvRate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rating first tries the store app's market link, then the web store page, and
                // shows a failure toast if neither can be handled. resolveActivity is checked
                // before each attempt because startActivity throws ActivityNotFoundException when
                // no Activity matches.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        UIUtils.showToastShort("评价失败");
                    }
                }
            }
        });
        findViewById(R.id.tvAbout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MoreAc.this, AboutAc.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.btnLogout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppSetting.logout();
                Intent intent = new Intent(MoreAc.this, LoginAc.class);
                // NEW_TASK together with CLEAR_TASK removes every screen in the current task, so
                // back from LoginAc cannot return to MainAc or to this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }
}
