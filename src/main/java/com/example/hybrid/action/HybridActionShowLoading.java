/*
 * Ignores its parameters and posts an empty HybridParamDialog on the default EventBus; the event's
 * class alone signals the subscriber.
 */
package com.example.hybrid.action;

import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;

public class HybridActionShowLoading extends HybridAction {

    @Override
    public void onAction(WebView webView, String actionParams, String actionTag) {
        HybridParamDialog hybridParamDialog = new HybridParamDialog();
        EventBus.getDefault().post(hybridParamDialog);
    }


    public static class HybridParamDialog {
    }
}
