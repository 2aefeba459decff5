/*
 * Sends a login request to MCHybridUpperBuilder as action type 1, with the raw params string as
 * url and the WebView attached.
 */
package cncn.mochou.hybrid.action;

import cncn.mochou.hybrid.param.MCHybridUpperBuilder;

import com.tencent.smtt.sdk.WebView;

/**
 * 去登录
 */

public class MCHybridActionLogin extends MCHybridAction {

    @Override
    public void onAction(WebView webView, String params, String callbackId) {
        new MCHybridUpperBuilder.Builder()
                .actionType(1)
                .url(params)
                .objects(webView)
                .build();
    }
}
