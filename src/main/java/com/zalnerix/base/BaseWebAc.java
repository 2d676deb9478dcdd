/*
 * Base activity for web pages. initViews builds a WebViewDelegate whose init and page-finished
 * hooks call overridable methods here, and it sends JavaScript events to onJSCall. A "shareInfo"
 * event stores title, content, url and image in shareNode; onShareData later merges these into the
 * share request and falls back to the page's own title and URL. Back presses step through the web
 * history before closing, and onDestroy tears the WebView down before the activity's own
 * destruction.
 */
package com.zalnerix.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.ImageView;

import com.zalnerix.R;
import com.zalnerix.base.webview.WebViewDelegate;
import com.zalnerix.model.ShareModel;
import com.zalnerix.util.Strings;
import com.zalnerix.util.permission.OnPermissionCallback;
import com.zalnerix.util.ui.ActionShare;

import org.json.JSONObject;

public abstract class BaseWebAc extends BaseAc implements ActionShare.OnShareData {
    protected WebViewDelegate webViewDelegate;
    protected String url;

    protected ActionShare actionShare;
    protected ShareModel shareNode = new ShareModel();
    protected Handler handler = new Handler();

    protected boolean isShowShare = false;

    @Override
    public void onBackPressed() {
        // The activity closes only when webViewDelegate.goBack() returns false.
        if (!webViewDelegate.goBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        actionShare = new ActionShare(this).setOnShareData(this);
        webViewDelegate = new WebViewDelegate(this) {
            @Override
            protected void init() {
                super.init();
                // Subclass WebView setup runs after the delegate's own init, so it is applied on
                // top of that setup.
                BaseWebAc.this.initWebView(getWebView());
            }

            @Override
            protected void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                BaseWebAc.this.onPageFinished(view, url);
            }
        };

        // BaseAc creates a helper only for OnPermissionCallback implementers; otherwise the
        // delegate's helper is used, so BaseAc.onRequestPermissionsResult forwards results to it.
        if (!(this instanceof OnPermissionCallback)) {
            this.permissionHelper = webViewDelegate.getPermissionHelper();
        }

        setTopBarClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webViewDelegate.scrollToTop();
            }
        });

        // isShowShare is read here, so a subclass must set it to true before this method runs for
        // the share button to appear.
        if (isShowShare) {
            final ImageView btn = (ImageView) findViewById(R.id.topBarRightButton);

            if (btn != null) {
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        share();
                    }
                });
            }
        }

        webViewDelegate.setJsEventListener(new WebViewDelegate.JSEventListener() {
            @Override
            public int onJSEvent(String method, JSONObject params) {
                return onJSCall(method, params);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (actionShare != null) {
            actionShare.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 处理js事件
     *
     * @return 处理结果
     */
    protected int onJSCall(String event, JSONObject param) {
        if ("shareInfo".equals(event)) {
            shareNode.title = Strings.getString(param, "title");
            shareNode.content = Strings.getString(param, "content");
            shareNode.url = Strings.getString(param, "url");
            shareNode.img = Strings.getString(param, "img");
        }
        // Returns 0 for every event in this base version.
        return 0;
    }

    @Override
    public boolean onShareData(int[] shareTypes, ShareModel share) {
        // For example, after a shareInfo event with title "A" and no url, the share gets title
        // "A", the WebView's current URL and content ""; img and mpPath keep their earlier values
        // unless shareNode has them.
        if (!TextUtils.isEmpty(shareNode.title)) {
            share.title = shareNode.title;
        } else {
            share.title = webViewDelegate.getWebView().getTitle();
        }

        if (!TextUtils.isEmpty(shareNode.url)) {
            share.url = shareNode.url;
        } else {
            share.url = webViewDelegate.getWebView().getUrl();
        }

        if (!TextUtils.isEmpty(shareNode.content)) {
            share.content = shareNode.content;
        } else {
            share.content = "";
        }

        if (!TextUtils.isEmpty(shareNode.img)) {
            share.img = shareNode.img;
        }

        if (!TextUtils.isEmpty(shareNode.mpPath)) {
            share.mpPath = shareNode.mpPath;
        }

        return true;
    }

    protected void share() {
        // Posting puts off showShare to a later pass of the main looper, after the current click
        // or callback has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                actionShare.showShare();
            }
        });
    }

    /**
     * 子类的初始化置于此，为设置更多内容
     */
    protected void initWebView(WebView webView) {
    }

    /**
     * html页面下载完成时数据
     */
    protected void onPageFinished(WebView view, String url) {
    }

    @Override
    protected void onDestroy() {
        WebView webView = webViewDelegate.getWebView();

        if (webView != null) {
            // The WebView is taken out of its parent before destroy(), and loading and JavaScript
            // are stopped first so that no page work goes on during teardown.
            ViewParent parent = webView.getParent();

            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }

            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
        }

        super.onDestroy();
    }
}
