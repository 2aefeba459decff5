/*
 * Wraps the raw parameter string, unparsed, as the url of a HybridParamShareChat and posts it on
 * the default EventBus.
 */
package com.example.hybrid.action;

import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;

/**
 * 分享H5网页，使用 EventBus 发送 url
 */
public class HybridActionSharePageToCurrentChat extends HybridAction {

    @Override
    public void onAction(WebView webView, String actionParams, String actionTag) {
        HybridParamShareChat hybridParamShareChat = new HybridParamShareChat(actionParams);
        EventBus.getDefault().post(hybridParamShareChat);
    }

    /**
     * Non-static inner class, so each instance holds a reference to the action that created it.
     */
    public class HybridParamShareChat {
        String url;

        public HybridParamShareChat(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
