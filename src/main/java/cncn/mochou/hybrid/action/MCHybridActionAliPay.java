/*
 * Hands an Alipay request to MCHybridUpperBuilder as action type 5, with the unparsed params
 * string as url and the WebView attached.
 */
package cncn.mochou.hybrid.action;

import cncn.mochou.hybrid.param.MCHybridUpperBuilder;

import com.tencent.smtt.sdk.WebView;

/**
 * 支付宝
 */
public class MCHybridActionAliPay extends MCHybridAction {

    @Override
    public void onAction(WebView webView, String params, String callbackId) {
        new MCHybridUpperBuilder.Builder()
                .actionType(5)
                .url(params)
                .objects(webView)
                .build();
    }
}
