/*
 * Shows the web page at Config.URL_PROAD under a fixed title. The URL is set before the base
 * initViews runs, and the page loads after it.
 */
package com.zalnerix.ui.ac;

import android.os.Bundle;

import com.zalnerix.R;
import com.zalnerix.base.BaseWebAc;
import com.zalnerix.global.Config;

public class ProAdAc extends BaseWebAc
{
    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        setContentView(R.layout.page_webview);
        setTopBar("PRO版");
        url = Config.URL_PROAD;

        super.initViews(savedInstanceState);
        webViewDelegate.loadUrl(url);
    }
}
