/*
 * Hands the raw parameter string, unparsed, to HybridPageAction.shareAction with the fixed mode
 * value 2.
 */
package com.example.hybrid.action;

import com.example.hybrid.core.HybridPageAction;
import com.tencent.smtt.sdk.WebView;

public class HybridActionShare extends HybridAction {

    @Override
    public void onAction(WebView webView, String actionParams, String actionTag) {
        HybridPageAction.shareAction(actionParams, 2);
    }

}
