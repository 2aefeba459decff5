/*
 * Passes a page's clickable-title request on. It parses the arguments into
 * MCHybridParamSetClickable and falls back to the bridge's callback id when the JSON has none. It
 * then posts the object on the default EventBus, where the subscriber for this type draws the
 * title and answers through callbackId.
 */
package cncn.mochou.hybrid.action;

import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;

/**
 * ui.title.setClickableTitle: the page asks for a title text (with an optional icon) that calls back when tapped.
 */
public class MCHybridActionSetClickable extends MCHybridAction {

    @Override
    public void onAction(WebView webView, String actionParams, String callbackId) {
        MCHybridParamSetClickable param = mGson.fromJson(actionParams, MCHybridParamSetClickable.class);
        if (param == null) {
            param = new MCHybridParamSetClickable();
        }
        // An id inside the JSON wins over the one the bridge passed; only a missing id is filled
        // in.
        if (param.getCallbackId() == null) {
            param.setCallbackId(callbackId);
        }
        EventBus.getDefault().post(param);
    }

    public static class MCHybridParamSetClickable {
        private String tag;
        private String callbackId;
        private String text;
        private String icon;
        /**
         * Taken as given without checks; it stays 0 when the JSON leaves it out.
         */
        private int iconPos;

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

        public int getIconPos() {
            return iconPos;
        }

        public void setIconPos(int iconPos) {
            this.iconPos = iconPos;
        }
    }
}
