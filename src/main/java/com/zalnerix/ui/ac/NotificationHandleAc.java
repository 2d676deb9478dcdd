/*
 * Entry point for a tapped push notification; it has no screen and always finishes at the end of
 * onCreate. The payload string is read from the "com.avos.avoscloud.Data" extra. If a user is
 * logged in, the payload is opened right away. Otherwise the payload is stored in AppSetting, and
 * the app restarts from SplashAc in a cleared task.
 */
package com.zalnerix.ui.ac;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalnerix.global.AppSetting;
import com.zalnerix.util.ui.UIUtils;

public class NotificationHandleAc extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        // A missing extras bundle gives a null payload, which both branches below skip.
        String extra = bundle == null ? null : bundle.getString("com.avos.avoscloud.Data");

        // A user id of 0 is treated as not logged in.
        if (AppSetting.userInfo.getUserId() != 0)
        {
            if (!TextUtils.isEmpty(extra))
            {
                UIUtils.openNotification(extra, this);
            }
        } else
        {
            if (!TextUtils.isEmpty(extra))
            {
                AppSetting.setNotification(extra);
            }

            Intent intent = new Intent(this, SplashAc.class);
            // NEW_TASK together with CLEAR_TASK discards the existing activity stack, so SplashAc
            // starts as the task's only activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

        finish();
    }
}
