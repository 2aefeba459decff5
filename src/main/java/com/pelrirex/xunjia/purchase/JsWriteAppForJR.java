/*
 * Bridge object for a WebView's JavaScript that logs the payment JSON passed to setPayMsg and
 * forwards it to the PayMsgListener given at construction. With a null listener the data is only
 * logged.
 */
package com.pelrirex.xunjia.purchase;

import android.webkit.JavascriptInterface;

import com.pelrirex.xunjia.util.AppUtils;

/**
 * 接收JS中的页面加载回调，并且传递到java中处理.
 */
public class JsWriteAppForJR {

    private PayMsgListener mOnPageLoadListener = null;
    
    private static final String TAG = "JsWriteAppForJR";

    public JsWriteAppForJR(PayMsgListener listener) {
        mOnPageLoadListener = listener;
    }

    /**
     * 付款信息回传接口.
     */
    @JavascriptInterface
    public void setPayMsg(String jsonResult) {
    	AppUtils.log(TAG, "setPayMsg jsonResult=" + jsonResult);
    	if (null != mOnPageLoadListener) {
        	mOnPageLoadListener.onPayMsg(jsonResult);
        }
    }
    
    /**
     * Receives the raw string from setPayMsg on WebView's JavaScript thread, not the UI thread.
     */
    public interface PayMsgListener {
        void onPayMsg(String msg);
    }
    
}
