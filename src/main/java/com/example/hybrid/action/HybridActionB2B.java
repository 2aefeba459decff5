/*
 * Passes the incoming URL straight to HybridPageAction.shareAction together with the fixed value
 * 1, without touching the WebView.
 */
package com.example.hybrid.action;

import com.example.hybrid.core.HybridPageAction;
import com.tencent.smtt.sdk.WebView;

/**
 * 跳转ｂtob的webview
 */

public class HybridActionB2B extends HybridAction {

    public HybridActionB2B(){
    }

    @Override
    public void onAction(WebView view, String url, String type) {
        HybridPageAction.shareAction(url, 1);
    }
}
