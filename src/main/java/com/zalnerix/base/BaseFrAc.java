/*
 * FragmentActivity version of the same base sequence: onCreate runs onPreCreate, creates a
 * PermissionHelper for OnPermissionCallback implementers, then calls initViews, initTitle and
 * doSomething in that order. Here the top-bar back button goes through the overridable onClickBack
 * hook, and AppSetting is initialized whatever the subclass is. Permission results go to the
 * helper, and Umeng analytics calls bracket onResume and onPause.
 */
package com.zalnerix.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zalnerix.R;
import com.zalnerix.global.AppSetting;
import com.zalnerix.ui.ac.SplashAc;
import com.zalnerix.util.permission.OnPermissionCallback;
import com.zalnerix.util.permission.PermissionHelper;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFrAc extends FragmentActivity {
    protected PermissionHelper permissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A false result starts SplashAc in a new, cleared task; the method does not return here,
        // so the view setup below still runs.
        if (!onPreCreate()) {
            Intent intent = new Intent(this, SplashAc.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

        if (this instanceof OnPermissionCallback) {
            permissionHelper = PermissionHelper.getInstance(this);
        }

        initViews(savedInstanceState);
        // This must follow initViews, because the back button can only be found after the
        // subclass's layout is set.
        initTitle();
        doSomething(savedInstanceState);
    }

    protected void initTitle() {
        View backButton = findViewById(R.id.topBarBack);

        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickBack();
                }
            });
        }
    }

    /**
     * Overridable hook for the top-bar back button; by default it acts like the system back key,
     * which finishes the activity.
     */
    protected void onClickBack() {
        onBackPressed();
    }

    /**
     * 自定义的一些初始化，如Application的初始化等
     *
     * @return 返回false，如果不是从启动页启动，则跳到启动页，完成Application的初始化
     */
    protected boolean onPreCreate() {
        // Any subclass, SplashAc included, triggers AppSetting.init while isInitialized is false;
        // this base version always returns true.
        if (!AppSetting.isInitialized) {
            AppSetting.init(getApplicationContext());
        }

        return true;
    }

    public void setTopBar(String title) {
        View topBar = findViewById(R.id.topBar);

        if (topBar != null) {
            ((TextView) topBar.findViewById(R.id.topBarTitle)).setText(title);
            topBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionHelper != null) {
            // The helper gets the results first, so its callbacks run before the framework's
            // default handling.
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }


    /**
     * 设置控件id为topBarTitle的点击事件
     *
     * @param listener 监听器
     */
    protected void setTopBarClick(View.OnClickListener listener) {
        TextView topBarTitle = (TextView) findViewById(R.id.topBarTitle);

        if (topBarTitle != null) {
            topBarTitle.setOnClickListener(listener);
        }
    }

    protected abstract void initViews(Bundle savedInstanceState);

    // 请在其它initViews之后做调用，但请不要刷新UI
    protected void doSomething(Bundle savedInstanceState) {
    }

    /**
     * 回退事件
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * 监听事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
