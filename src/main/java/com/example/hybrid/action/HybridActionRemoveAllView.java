/*
 * Parses the request's JSON into a bean that carries only a callbackId and posts it on the default
 * EventBus, leaving the removal to a subscriber for that type.
 */
package com.example.hybrid.action;

import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;

/**
 * 移除所有 图层
 */
public class HybridActionRemoveAllView extends HybridAction {

    @Override
    public void onAction(WebView webView, String actionParams, String actionTag) {
        HybridParamRemoveAllView hybridParamRemoveAllView = mGson.fromJson(actionParams, HybridParamRemoveAllView.class);
        // Subscribers are matched by this bean's class, so it has to stay a type distinct from the
        // other action beans.
        EventBus.getDefault().post(hybridParamRemoveAllView);
    }

    public static class HybridParamRemoveAllView {
        /**
         * callbackId : xd564887
         */

        private String callbackId;

        public String getCallbackId() {
            return callbackId;
        }

        public void setCallbackId(String callbackId) {
            this.callbackId = callbackId;
        }
    }
}
