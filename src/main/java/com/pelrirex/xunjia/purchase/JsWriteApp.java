/*
 * Bridge object for a WebView's JavaScript: each annotated method logs the JSON string it receives
 * and passes it unchanged to one method of the PurchaseCallback given at construction. The names
 * differ, so the mapping is setShareData to onUrlChanged, setAskpriceData to onTitleChanged,
 * setSupplierMsg to onPageStarted2, setLineData to onTipShown and setShelves to onPageFinished2.
 * WebView calls these methods on its own background thread, not the UI thread.
 */
package com.pelrirex.xunjia.purchase;

import android.webkit.JavascriptInterface;

import com.pelrirex.xunjia.util.AppUtils;

/**
 * 接收JS中的页面加载回调，并且传递到Java中加以处理。
 */
public class JsWriteApp {
    private static final String TAG = "JsWriteApp";

    /**
     * May be null; each call is then only logged and the data is dropped.
     */
    private PurchaseMain.PurchaseCallback mOnPageLoadListener = null;

    public JsWriteApp(PurchaseMain.PurchaseCallback listener) {
        mOnPageLoadListener = listener;
    }

    /**
     * 接收JS中分享的结果，回传给Java层。
     */
    @JavascriptInterface
    public void setShareData(String jsonResult) {
        AppUtils.log(TAG, "setShareData( " + jsonResult + " )");
        if (null != mOnPageLoadListener) {
            mOnPageLoadListener.onUrlChanged(jsonResult);
        }

    }

    /**
     * js中调用java，回传询价数据.
     */
    @JavascriptInterface
    public void setAskpriceData(String jsonResult) {
        AppUtils.log(TAG, "setAskpriceData( " + jsonResult + " )");
        if (null != mOnPageLoadListener) {
            mOnPageLoadListener.onTitleChanged(jsonResult);
        }
    }

    /**
     * js中调用java，回传供应商信息.
     */
    @JavascriptInterface
    public void setSupplierMsg(String jsonResult) {
        AppUtils.log(TAG, "setSupplierMsg( " + jsonResult + " )");
        if (null != mOnPageLoadListener) {
            mOnPageLoadListener.onPageStarted2(jsonResult);
        }
    }

    /**
     * js中调用java，回传线路数据。
     */
    @JavascriptInterface
    public void setLineData(String json) {
        // Unlike the other methods, this one logs through AppUtils.print without the tag.
        AppUtils.print(".............setLineData................>" + json);
        if (mOnPageLoadListener != null) {
            mOnPageLoadListener.onTipShown(json);
        }
    }

    /**
     * js中调用java，回传上架数据.
     */
    @JavascriptInterface
    public void setShelves(String jsonResult) {
        AppUtils.log(TAG, "setShelves(" + jsonResult + ")");
        if (null != mOnPageLoadListener) {
            mOnPageLoadListener.onPageFinished2(jsonResult);
        }
    }
}
