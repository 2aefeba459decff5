/*
 * Parses params into MCHybridParamRemoveViewTag, naming the tag of one view to remove and a
 * callback id, and posts it on the default EventBus.
 */
package cncn.mochou.hybrid.action;

import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;

/**
 * 移除页面上的某一个view
 */
public class MCHybridActionRemoveViewTag extends MCHybridAction {

    @Override
    public void onAction(WebView webView, String params, String callbackId) {
        MCHybridParamRemoveViewTag paramRemovTag = mGson.fromJson(params, MCHybridParamRemoveViewTag.class);
        EventBus.getDefault().post(paramRemovTag);
    }

    /**
     * Gson maps the JSON keys tag and callbackId straight onto these fields by name, so renaming a
     * field changes the expected key.
     */
    public static class MCHybridParamRemoveViewTag {
        private String tag;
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
