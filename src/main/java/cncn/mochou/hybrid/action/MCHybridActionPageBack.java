/*
 * Parses how many pages to go back and posts the resulting MCHybridParamPateBack on the default
 * EventBus.
 */
package cncn.mochou.hybrid.action;

import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;

/**
 * 返回到哪一个页面
 */
public class MCHybridActionPageBack extends MCHybridAction {

    @Override
    public void onAction(WebView webView, String params, String callbackId) {
        MCHybridParamPateBack mcHybridParamPateBack = mGson.fromJson(params, MCHybridParamPateBack.class);
        // Null or empty params parse to null in Gson, giving a fresh object with delta 0.
        if (mcHybridParamPateBack == null) {
            mcHybridParamPateBack = new MCHybridParamPateBack();
        }
        // A missing or zero delta becomes 1, so {} posts delta 1 while {"delta":3} stays 3.
        if (mcHybridParamPateBack.getDelta() == 0) {
            mcHybridParamPateBack.setDelta(1);
        }
        EventBus.getDefault().post(mcHybridParamPateBack);
    }

    public static class MCHybridParamPateBack {
        private int delta;

        public int getDelta() {
            return delta;
        }

        public void setDelta(int delta) {
            this.delta = delta;
        }
    }

}
