/*
 * Forwards a share request to MCHybridUpperBuilder as action type 3, passing the raw params string
 * as url and the WebView.
 */
package cncn.mochou.hybrid.action;

import cncn.mochou.hybrid.param.MCHybridUpperBuilder;

import com.tencent.smtt.sdk.WebView;

public class MCHybridActionShare extends MCHybridAction {

    @Override
    public void onAction(WebView webView, String params, String callbackId) {
        new MCHybridUpperBuilder.Builder()
                .actionType(3)
                .url(params)
                .objects(webView)
                .build();
    }
}
