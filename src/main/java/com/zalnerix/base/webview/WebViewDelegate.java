package com.zalnerix.base.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalnerix.R;
import com.zalnerix.util.Strings;
import com.zalnerix.util.permission.OnPermissionCallback;
import com.zalnerix.util.permission.PermissionHelper;

import org.json.JSONObject;

/**
 * Runs the WebView (R.id.webView) of the activity's content: JavaScript on, page events, and the
 * bridge "jsnative" through which a page talks to the app. A page calls
 * window.jsnative.postMessage(JSON.stringify({action: "shareInfo", title: "...", ...})): the
 * "action" names the event, and the whole object is its parameters.
 */
public class WebViewDelegate {

    public interface JSEventListener {
        int onJSEvent(String method, JSONObject params);
    }

    /**
     * The object pages reach as window.jsnative.
     */
    public class JSBridge {
        @JavascriptInterface
        public void postMessage(String message) {
            final JSONObject params = Strings.getJson(message);
            if (params == null) {
                return;
            }
            // Pages call in on the bridge thread; listeners run on the main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (jsEventListener != null) {
                        jsEventListener.onJSEvent(Strings.getString(params, "action"), params);
                    }
                }
            });
        }
    }

    protected Activity activity;
    private final WebView webView;
    private final PermissionHelper permissionHelper;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private JSEventListener jsEventListener;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public WebViewDelegate(final Activity activity) {
        this.activity = activity;
        webView = (WebView) activity.findViewById(R.id.webView);

        // A page's support call: CALL_PHONE granted dials the "tel:" given with the request.
        permissionHelper = PermissionHelper.getInstance(activity, new OnPermissionCallback() {
            @Override
            public void onPermissionGranted(String permission, int requestCode, Object... args) {
                if (Manifest.permission.CALL_PHONE.equals(permission) && args.length > 0) {
                    activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse((String) args[0])));
                }
            }

            @Override
            public void onPermissionDeclined(String permission, int requestCode, Object... args) {
            }

            @Override
            public void onPermissionNeedExplanation(String permission, Object... args) {
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                WebViewDelegate.this.onPageFinished(view, url);
            }
        });
        webView.addJavascriptInterface(new JSBridge(), "jsnative");

        init();
    }

    /**
     * Runs once, at the end of the constructor.
     */
    protected void init() {
    }

    protected void onPageFinished(WebView view, String url) {
    }

    public WebView getWebView() {
        return webView;
    }

    public PermissionHelper getPermissionHelper() {
        return permissionHelper;
    }

    public void setJsEventListener(JSEventListener jsEventListener) {
        this.jsEventListener = jsEventListener;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * Shows html as if loaded from baseUrl, so its relative links resolve there.
     */
    public void loadHTML(String baseUrl, String html) {
        webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    /**
     * Steps back in the page history; false when there is nothing to go back to.
     */
    public boolean goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public void scrollToTop() {
        webView.scrollTo(0, 0);
    }
}
