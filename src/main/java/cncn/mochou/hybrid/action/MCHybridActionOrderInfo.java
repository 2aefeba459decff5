/*
 * Passes an order-info request to MCHybridUpperBuilder as action type 7, using the raw params
 * string as url and attaching the WebView.
 */
package cncn.mochou.hybrid.action;

import cncn.mochou.hybrid.param.MCHybridUpperBuilder;

import com.tencent.smtt.sdk.WebView;

public class MCHybridActionOrderInfo extends MCHybridAction {

    @Override
    public void onAction(WebView webView, String params, String callbackId) {
        new MCHybridUpperBuilder.Builder()
                .actionType(7)
                .url(params)
                .objects(webView)
                .build();
    }
}
