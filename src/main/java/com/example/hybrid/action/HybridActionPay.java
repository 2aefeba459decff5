/*
 * Forwards the raw payment parameter string, unparsed, to a HybridUpperBuilder as its url with
 * action type 11; nothing is posted on EventBus.
 */
package com.example.hybrid.action;

import com.example.hybrid.param.HybridUpperBuilder;
import com.tencent.smtt.sdk.WebView;

public class HybridActionPay extends HybridAction {

    @Override
    public void onAction(WebView webView, String actionParams, String actionTag) {
        actionMarketInfo(actionParams);
    }

    /**
     * 请求app 支付信息
     */
    private void actionMarketInfo(String actionParams) {
        new HybridUpperBuilder.Builder().actionType(11)
                .url(actionParams).build();
    }
}
