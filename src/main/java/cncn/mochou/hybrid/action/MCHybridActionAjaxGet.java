/*
 * Parses the page's ajax GET parameters from JSON with the shared Gson and stores the bridge
 * callback id on them.
 */
package cncn.mochou.hybrid.action;

import cncn.mochou.hybrid.param.MCHybridParamAjax;

import com.tencent.smtt.sdk.WebView;

public class MCHybridActionAjaxGet extends MCHybridAction {

    @Override
    public void onAction(WebView webView, String params, String callbackId) {
        MCHybridParamAjax hybridParamAjax = mGson.fromJson(params, MCHybridParamAjax.class);
        hybridParamAjax.callback = callbackId;
    }

}
