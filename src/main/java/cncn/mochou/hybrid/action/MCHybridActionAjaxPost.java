/*
 * Forwards an ajax POST request to MCHybridUpperBuilder as action type 4, passing the raw params
 * string as the url and the WebView as its object.
 */
package cncn.mochou.hybrid.action;

import cncn.mochou.hybrid.param.MCHybridUpperBuilder;

import com.tencent.smtt.sdk.WebView;

/**
 * ajax 的post 请求
 */
public class MCHybridActionAjaxPost extends MCHybridAction {

    @Override
    public void onAction(WebView webView, String params, String callbackId) {
        new MCHybridUpperBuilder.Builder()
                .actionType(4)
                .url(params)
                .objects(webView)
                .build();
    }
}
