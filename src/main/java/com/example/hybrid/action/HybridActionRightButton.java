/*
 * Parses a right navigation button request from JSON into HybridParamRightButton and posts it on
 * the default EventBus for a subscriber to apply. HybridBaseActivity also builds this bean
 * directly, filling defaultShare 1 and the text before posting. That makes the bean the shared
 * shape for button requests from both pages and native code.
 */
package com.example.hybrid.action;

import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;

public class HybridActionRightButton extends HybridAction {

    @Override
    public void onAction(WebView webView, String actionParams, String actionTag) {
        HybridParamRightButton hybridParamRightButton = mGson.fromJson(actionParams, HybridParamRightButton.class);
        EventBus.getDefault().post(hybridParamRightButton);
    }

    /**
     * 设置右导航按钮
     */
    public static class HybridParamRightButton {
        /**
         * text : navBar 的右上角文字区域 ， 如果有icon  text 就不起作用
         * icon : navBar 的右上角图片区域
         * keepOrg : 为true 就保留原来 右侧区域
         * tag :
         * defaultShare : 1 分享
         * callbackId : xdf4fd5d2814195142b757e7c973e61ee7
         */


        private String text;
        private String icon;
        /**
         * Typed as Object, so whatever JSON value the page sends for keepOrg is kept as parsed
         * instead of being forced to a boolean.
         */
        private Object keepOrg;
        private String tag;
        private int defaultShare;
        private String callbackId;


        /**
         * Returns the raw int; HybridBaseActivity sets it to 1 through setDefaultShare for its
         * share button.
         */
        public int isDefaultShare() {
            return defaultShare;
        }

        public void setDefaultShare(int defaultShare) {
            this.defaultShare = defaultShare;
        }

        public void setKeepOrg(Object keepOrg) {
            this.keepOrg = keepOrg;
        }

        public Object getKeepOrg() {
            return keepOrg;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getCallbackId() {
            return callbackId;
        }

        public void setCallbackId(String callbackId) {
            this.callbackId = callbackId;
        }
    }
}
