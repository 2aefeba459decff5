/*
 * Deserialises the JSON text passed in as url into a HybridParamAjax with the inherited mGson. It
 * then marks the request as POST through tagname and attaches the callback identifier.
 */
package com.example.hybrid.action;

import com.example.hybrid.param.HybridParamAjax;
import com.tencent.smtt.sdk.WebView;

/**
 * ajax的post回调
 */

public class HybridActionAjaxPost extends HybridAction {

    public HybridActionAjaxPost(){
    }

    @Override
    public void onAction(WebView view, String url, String callBack) {
        HybridParamAjax paramAjax = mGson.fromJson(url, HybridParamAjax.class);
        paramAjax.tagname = HybridParamAjax.ACTION.POST;
        paramAjax.callback = callBack;
    }

}
