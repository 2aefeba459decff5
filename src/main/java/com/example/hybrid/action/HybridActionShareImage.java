/*
 * Ignores its parameters and posts a new empty HybridParamShareImage on the default EventBus,
 * where the event's class alone tells subscribers to act.
 */
package com.example.hybrid.action;

import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;

public class HybridActionShareImage extends HybridAction {

    @Override
    public void onAction(WebView webView, String actionParams, String actionTag) {
        HybridParamShareImage hybridParamShareImage = new HybridParamShareImage();
        EventBus.getDefault().post(hybridParamShareImage);
    }


    public static class HybridParamShareImage {
    }
}
