/*
 * Asks the native side to remove all added views by parsing params into HybridParamRemoveAllView
 * and posting it on the default EventBus.
 */
package cncn.mochou.hybrid.action;

import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;

/**
 * 移除所有的view
 */
public class MCHybridActionRemoveAllView extends MCHybridAction {

    @Override
    public void onAction(WebView webView, String params, String callbackId) {
        HybridParamRemoveAllView paramRemoveAll = mGson.fromJson(params, HybridParamRemoveAllView.class);
        EventBus.getDefault().post(paramRemoveAll);
    }

    /**
     * Gson fills callbackId from the JSON key of the same name, separately from the onAction
     * callbackId argument.
     */
    public static class HybridParamRemoveAllView {

        /**
         * callbackId : null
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
