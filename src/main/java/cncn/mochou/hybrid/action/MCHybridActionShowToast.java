/*
 * Passes a page's toast request on: it parses the arguments into HybridParamShowToast, uses the
 * bridge's callback id when the JSON has none, and posts the object on the default EventBus for
 * the subscriber that shows the message.
 */
package cncn.mochou.hybrid.action;

import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;

/**
 * ui.toast: the page asks for a short message; the container shows it as a toast.
 */
public class MCHybridActionShowToast extends MCHybridAction {

    @Override
    public void onAction(WebView webView, String actionParams, String callbackId) {
        HybridParamShowToast param = mGson.fromJson(actionParams, HybridParamShowToast.class);
        // Empty arguments still post an event, with a null message the subscriber has to tolerate.
        if (param == null) {
            param = new HybridParamShowToast();
        }
        if (param.getCallbackId() == null) {
            param.setCallbackId(callbackId);
        }
        EventBus.getDefault().post(param);
    }

    public static class HybridParamShowToast {
        private String message;
        private String callbackId;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getCallbackId() {
            return callbackId;
        }

        public void setCallbackId(String callbackId) {
            this.callbackId = callbackId;
        }
    }
}
