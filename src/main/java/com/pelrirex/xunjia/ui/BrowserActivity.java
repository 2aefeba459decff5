/*
 * Shows a web page in a screen whose title is always "用户隐私协议": getExtra keeps the "URL" intent
 * extra, and init finds the WebView in the layout and loads that address, so the extra must be
 * read before init runs.
 */
package com.pelrirex.xunjia.ui;

import com.pelrirex.basemodule.base.BaseTitleBar;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.base.WithTokenBaseTitleBarActivity;
import com.tencent.smtt.sdk.WebView;

/**
 * 类注释 webview 页面
 *
 */

public class BrowserActivity extends WithTokenBaseTitleBarActivity {

    WebView ttWebView;

    String url;


    @Override
    public void getExtra() {
        super.getExtra();
        // Stays null when the launching intent has no "URL" extra, and init passes it to loadUrl
        // unchanged.
        url = getIntent().getStringExtra("URL");
    }

    @Override
    public void initTitleBar(BaseTitleBar bar) {
        bar.setTitleText("用户隐私协议");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_browser;
    }

    @Override
    public void init() {
        ttWebView = (WebView) findView(R.id.ttWebView);
        ttWebView.loadUrl(url);

    }


    @Override
    public void setListener() {

    }


}
