/*
 * Configures the page's right-hand button: params are parsed into MCHybridParamRightButton and
 * posted on the default EventBus for whichever subscriber draws the button.
 */
package cncn.mochou.hybrid.action;

import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;

/**
 * 设置右边按钮的数据
 */
public class MCHybridActionRightButton extends MCHybridAction {

    @Override
    public void onAction(WebView webView, String params, String callbackId) {
        MCHybridParamRightButton paramRightButton = mGson.fromJson(params, MCHybridParamRightButton.class);
        EventBus.getDefault().post(paramRightButton);
    }

    /**
     * Gson binds JSON keys to field names, not to getters, so keys must read defaultShare, tag,
     * text, icon, callbackId and keepOrg; renaming a field breaks the mapping.
     */
    public static class MCHybridParamRightButton {

        /**
         * tag : right1
         * text : 你好
         * icon : b64://clfsaflasheljflashflas
         * callbackId : null
         */
        private int defaultShare;
        private String tag;
        private String text;
        private String icon;
        private String callbackId;
        /**
         * Declared as Object, so Gson stores whatever JSON value arrives in its generic form, such
         * as a String, Double, Boolean, list or map.
         */
        private Object keepOrg;

        /**
         * Returns an int despite the is prefix, and 0 when the JSON omits defaultShare.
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
