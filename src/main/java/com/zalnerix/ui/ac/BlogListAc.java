/*
 * Hosts the blog post admin list in a web view and adds file upload, script injection, clipboard
 * auto-paste and a native share bridge. After each page load, onPageFinished injects script that
 * sends window.postMessage calls to window.jsnative.postMessage and tags every link with the app
 * source parameter; it then tries the auto-paste. onResume also tries the auto-paste. Page
 * messages arrive in onJSCall, where a "share" action fills shareNode and opens sharing. File
 * chooser requests go to ActionFileChoose, which receives the picked result through
 * onActivityResult.
 */
package com.zalnerix.ui.ac;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zalnerix.R;
import com.zalnerix.base.BaseWebAc;
import com.zalnerix.global.AppSetting;
import com.zalnerix.util.DataCollection;
import com.zalnerix.util.Strings;
import com.zalnerix.util.ui.ActionFileChoose;
import com.zalnerix.util.ui.UIUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class BlogListAc extends BaseWebAc {

    private ActionFileChoose actionFileChoose;

    @Override
    public void onBackPressed() {
        // While the current page is the edit.php list, back closes the screen. On any other page,
        // BaseWebAc's back handling applies.
        String curUrl = webViewDelegate.getWebView().getUrl();

        if(curUrl != null && curUrl.contains("edit.php")) {
            DataCollection.log(15, "Close");
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.page_webview);

        setTopBar("博客文章");

        // Loading starts on the edit.php list page, which is the page the back and auto-paste
        // checks look for.
        url = AppSetting.userInfo.getMappedDomain()+"/wp-admin/edit.php?_r51_source=app";

        DataCollection.log(15, "Open");
        MobclickAgent.onEvent(this, "ExtractArticleScreen", "博客文章页");

        super.initViews(savedInstanceState);

        webViewDelegate.loadUrl(url);
    }

    @Override
    protected void initWebView(WebView webView) {
        super.initWebView(webView);

        // The chooser helper is created before any chooser request can arrive. onActivityResult
        // null-checks it in case a result comes in before this runs.
        actionFileChoose = new ActionFileChoose(this);

        // Setting a new WebChromeClient replaces any client installed earlier on this WebView.
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // On newer WebView versions, fileChooserParams.createIntent builds the picker
                // intent. The boolean result tells WebView whether the chooser request was taken.
                return actionFileChoose.startFileChooserIntent(filePathCallback, fileChooserParams.createIntent());
            }

            // This method has no @Override because older WebView versions look it up by name; it
            // gets a single-Uri callback and the accept type as a string.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                actionFileChoose.startFileChooserIntent(uploadMsg, acceptType);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        autoPasteUrl();
    }

    /**
     * Acts only on the edit.php page and only when the clipboard has text. It then calls the
     * page's window.autoPasteUrl once jQuery reports the DOM ready, so the page must provide both
     * jQuery and that function.
     */
    private void autoPasteUrl() {
        String curUrl = webViewDelegate.getWebView().getUrl();
        if(curUrl != null && curUrl.contains("edit.php")) {
            String txt = UIUtils.getClipData();
            if(!TextUtils.isEmpty(txt)) {
                // clipboard text is passed as a quoted JS string literal
                webViewDelegate.getWebView().evaluateJavascript("(function ($) {\n" +
                        "                                    $(function () {\n" +
                        "                                        window.autoPasteUrl(" + JSONObject.quote(txt) + ");\n" +
                        "                                    });\n" +
                        "                                })(jQuery); ", null);
            }
        }
    }

    @Override
    protected void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);

        // The replacement postMessage forwards only the message to window.jsnative and drops
        // targetOrigin and transfer. Its toString returns text shaped like a native function's.
        // Links gain the source tag: "/a" becomes "/a?_r51_source=app", and "/a?x=1" becomes
        // "/a?x=1&_r51_source=app".
        webView.evaluateJavascript("(function($) {\n" +
                "                                    $(function() {\n" +
                "                                        var originalPostMessage = window.postMessage;\n" +
                "                          \n" +
                "                                        var patchedPostMessage = function(message, targetOrigin, transfer) {\n" +
                "                                            window.jsnative.postMessage(message);\n" +
                "                                        };\n" +
                "                                    \n" +
                "                                        patchedPostMessage.toString = function() { \n" +
                "                                        return String(Object.hasOwnProperty).replace('hasOwnProperty', 'postMessage'); \n" +
                "                                        };\n" +
                "                                    \n" +
                "                                        window.postMessage = patchedPostMessage;\n" +
                "    \n" +
                "                                        $(\"a[href]\").each(function(index, value) {\n" +
                "                                            var href = $(value).attr(\"href\");\n" +
                "                                            if (href.indexOf(\"?\") === -1) {\n" +
                "                                                $(value).attr(\"href\", href + \"?_r51_source=app\");\n" +
                "                                            } else {\n" +
                "                                                $(value).attr(\"href\", href + \"&_r51_source=app\");\n" +
                "                                            }\n" +
                "                                        });\n" +
                "                                    })\n" +
                "                                })(jQuery);", null);

        // The paste is attempted again here because onResume may have run before the edit page
        // finished loading.
        autoPasteUrl();
    }

    @Override
    protected int onJSCall(String action, JSONObject json) {
        if ("share".equals(action)) {
            String img = Strings.getString(json, "feature_img");
            if(TextUtils.isEmpty(img)) {
                img = AppSetting.userInfo.getAvatarUrlSquareThumbnail();
            }

            shareNode.img = img;
            shareNode.url = Strings.getString(json, "url");
            shareNode.title = Strings.getString(json, "title");
            shareNode.content = Strings.getString(json, "description");

            share();
        }

        return super.onJSCall(action, json);
    }

    /**
     * This overrides Activity.onActivityResult without the annotation. It forwards the result to
     * the file chooser before calling super.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(actionFileChoose != null) {
            actionFileChoose.onActivityResult(requestCode, resultCode, intent);
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }
}
