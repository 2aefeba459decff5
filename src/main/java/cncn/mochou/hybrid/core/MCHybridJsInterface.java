/*
 * Exposes two payment entry points to page JavaScript. Each passes its raw argument string as pay
 * info into a builder with action type 8; the two differ only in pay type, 1 or 2.
 */
package cncn.mochou.hybrid.core;

import android.webkit.JavascriptInterface;

import cncn.mochou.hybrid.param.MCHybridUpperBuilder;

/**
 * JsInterface
 */

public class MCHybridJsInterface {

    @JavascriptInterface
    public void aliPay(String args) {
        new MCHybridUpperBuilder.Builder()
                .actionType(8)
                .payType(1)
                .payInfo(args)
                .build();
    }

    @JavascriptInterface
    public void wechatPay(String args) {
        new MCHybridUpperBuilder.Builder()
                .actionType(8)
                .payType(2)
                .payInfo(args)
                .build();
    }

}
