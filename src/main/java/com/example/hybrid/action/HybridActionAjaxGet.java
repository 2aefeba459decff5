/*
 * Deserialises the JSON text passed in as url into a HybridParamAjax with the inherited mGson and
 * attaches the callback identifier to it.
 */
package com.example.hybrid.action;

import com.example.hybrid.param.HybridParamAjax;
import com.tencent.smtt.sdk.WebView;

/**
 * ajax的get回调
 */

public class HybridActionAjaxGet extends HybridAction {

    public HybridActionAjaxGet(){
    }

    @Override
    public void onAction(WebView view, String url, String callBack) {
        HybridParamAjax paramAjax = mGson.fromJson(url, HybridParamAjax.class);
        paramAjax.callback = callBack;
    }

}
