/*
 * Exposes aliPay and wechatPay to the page's JavaScript. Each builds a HybridUpperBuilder with
 * actionType 8, payType 1 or 2 respectively, and the raw args string as payInfo, and build() posts
 * it on EventBus.
 */
package com.example.hybrid.core;

import android.webkit.JavascriptInterface;

import com.example.hybrid.param.HybridUpperBuilder;

/**
 * JsInterface
 */

public class HybridJsInterface {

    @JavascriptInterface
    public void aliPay(String args) {
        new HybridUpperBuilder.Builder()
                .actionType(8)
                .payType(1)
                .payInfo(args)
                .build();
    }

    @JavascriptInterface
    public void wechatPay(String args) {
        new HybridUpperBuilder.Builder()
                .actionType(8)
                .payType(2)
                .payInfo(args)
                .build();
    }

}
