/*
 * Parses a JSON request holding a view tag and a callbackId into a bean and posts it on the
 * default EventBus, where a subscriber registered for that class acts on it.
 */
package com.example.hybrid.action;

import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;

public class HybridActionRemoveViewTag extends HybridAction {

    @Override
    public void onAction(WebView webView, String actionParams, String actionTag) {
        HybridParamRemoveViewTag hybridParamRemoveViewTag = mGson.fromJson(actionParams, HybridParamRemoveViewTag.class);
        EventBus.getDefault().post(hybridParamRemoveViewTag);
    }

    public static class HybridParamRemoveViewTag {
        /**
         * tag : tag_add_collect
         * callbackId : xd564828
         */

        private String tag;
        /**
         * Carried alongside tag unchanged; nothing in this class reads either field.
         */
        private String callbackId;

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getCallbackId() {
            return callbackId;
        }

        public void setCallbackId(String callbackId) {
            this.callbackId = callbackId;
        }
    }
}
