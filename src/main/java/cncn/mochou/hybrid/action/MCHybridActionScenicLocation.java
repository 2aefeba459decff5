/*
 * Sends a scenic-spot location request to MCHybridUpperBuilder as action type 6, with the raw
 * params string as url and the WebView attached.
 */
package cncn.mochou.hybrid.action;

import cncn.mochou.hybrid.param.MCHybridUpperBuilder;

import com.tencent.smtt.sdk.WebView;

/**
 * 景点地理定位
 */
public class MCHybridActionScenicLocation extends MCHybridAction {

    @Override
    public void onAction(WebView webView, String params, String callbackId) {
        new MCHybridUpperBuilder.Builder()
                .actionType(6)
                .url(params)
                .objects(webView)
                .build();
    }
}
