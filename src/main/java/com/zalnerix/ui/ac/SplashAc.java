/*
 * Splash screen that loads settings and, if auto-login is on, logs in with the stored credentials.
 * It then opens the main or login screen no sooner than two seconds after it appeared. All
 * deferred work goes through one handler, which is cleared on destroy.
 */
package com.zalnerix.ui.ac;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.zalnerix.R;
import com.zalnerix.base.BaseAc;
import com.zalnerix.dataControll.DataOperation;
import com.zalnerix.global.AppSetting;
import com.zalnerix.model.UserInfoModel;
import com.zalnerix.util.net.JsonCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎界面
 */
public class SplashAc extends BaseAc {

    /**
     * Shared by the deferred initConfig and the delayed launch, so onDestroy can cancel both.
     */
    private Handler handler = new Handler();
    private boolean isReopen = false;
    private long start;

    private static final int SPLASH_DISPLAY_LENGTH = 2000; // 延迟2秒

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // When an existing task is brought to the front, the splash finishes at once if settings
        // are already loaded. Otherwise it still initializes but is marked to finish without
        // launching a screen.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            if (AppSetting.isInitialized) {
                finish();
                return;
            }
            isReopen = true;
        }
        setContentView(R.layout.page_splash);
        start = System.currentTimeMillis();
        // Posting defers initConfig until after initViews has returned.
        handler.post(new Runnable() {
            public void run() {
                initConfig();
            }
        });
    }

    private void initConfig() {
        AppSetting.init(getApplicationContext());
        if (AppSetting.isAutoLogin()) {
            DataOperation.login(AppSetting.getUserName(), AppSetting.getPassword(), new JsonCallback() {
                @Override
                public void success(JSONObject result) throws JSONException {
                    startAc();
                }

                @Override
                public void onFailure(JSONObject result, int StatusCode, String Message, Throwable throwable) {
                    // On login failure the user info is reset to a new model before launching.
                    AppSetting.userInfo = new UserInfoModel();
                    startAc();
                }
            });
        } else {
            AppSetting.userInfo = new UserInfoModel();
            startAc();
        }
    }

    private void startAc() {
        // A splash already left (back pressed) starts no next screen either.
        if (isReopen || isFinishing())
            finish();
        else {
            // Example: if setup took 600 ms the launch waits 1400 ms more, and if it took 2500 ms
            // the negative delay is clamped to 0.
            long delay = SPLASH_DISPLAY_LENGTH - (System.currentTimeMillis() - start);
            delay = delay < 0 ? 0 : delay;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    // A non-zero user id sends the user to MainAc, and anything else to LoginAc.
                    if (AppSetting.userInfo.getUserId() != 0)
                        intent.setClass(SplashAc.this, MainAc.class);
                    else
                        intent.setClass(SplashAc.this, LoginAc.class);
                    startActivity(intent);
                    finish();
                }
            }, delay);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The next screen is not started once the splash is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
