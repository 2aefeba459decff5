/*
 * Asks subscribers to go back by posting a HybridParamPateBack on the default EventBus, built from
 * the JSON passed in as url.
 */
package com.example.hybrid.action;

import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;

/**
 * 页面回退action
 */

public class HybridActionPageBack extends HybridAction {

    public HybridActionPageBack(){
    }

    @Override
    public void onAction(WebView view, String url, String callBack) {
        HybridParamPateBack paramPateBack = mGson.fromJson(url, HybridParamPateBack.class);
        if (paramPateBack == null) {
            paramPateBack = new HybridParamPateBack();
        }
        // A missing or zero delta becomes 1, so an empty request yields delta 1; negative values
        // pass through unchanged.
        if (paramPateBack.getDelta() == 0) {
            paramPateBack.setDelta(1);
        }
        EventBus.getDefault().post(paramPateBack);
    }

    public static class HybridParamPateBack {

        private int delta;

        public int getDelta() {
            return delta;
        }

        public void setDelta(int delta) {
            this.delta = delta;
        }
    }

}
