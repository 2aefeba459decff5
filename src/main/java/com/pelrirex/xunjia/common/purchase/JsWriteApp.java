/*
 * Script bridge for a WebView page: each @JavascriptInterface method logs the JSON it receives and
 * passes it unchanged to one method of a PurchaseMain.JsCallback2, or drops it when no listener
 * was given. The pairs are setShareData to onTip, setAskpriceData to onLoadInfo, setSupplierMsg to
 * onShowPrice, setLineData to onShowContact, setShelves to onShowStock, setChat to onShowDetail
 * and setDistributorShare to onShowShare. These calls arrive on the WebView's bridge thread, not
 * the UI thread.
 */
package com.pelrirex.xunjia.common.purchase;

import android.webkit.JavascriptInterface;

import com.pelrirex.xunjia.common.frame.utils.AppUtils;

public class JsWriteApp {

	private static final String TAG = "JsWriteApp";

	private PurchaseMain.JsCallback2 mOnPageLoadListener = null;

	public JsWriteApp(PurchaseMain.JsCallback2 listener) {
		mOnPageLoadListener = listener;
	}

	@JavascriptInterface
	public void setShareData(String json) {
		AppUtils.logI(TAG, "setShareData( " + json + " )");
		if (null != mOnPageLoadListener) {
			mOnPageLoadListener.onTip(json);
		}
	}

	@JavascriptInterface
	public void setAskpriceData(String json) {
		AppUtils.logI(TAG, "setAskpriceData( " + json + " )");
		if (null != mOnPageLoadListener) {
			mOnPageLoadListener.onLoadInfo(json);
		}
	}

	@JavascriptInterface
	public void setSupplierMsg(String json) {
		AppUtils.logI(TAG, "setSupplierMsg( " + json + " )");
		if (null != mOnPageLoadListener) {
			mOnPageLoadListener.onShowPrice(json);
		}
	}

	@JavascriptInterface
	public void setLineData(String json) {
		// Logged through AppUtils.log without the class tag, unlike the other methods here.
		AppUtils.log(".............setLineData................>"+json);
        if (null != mOnPageLoadListener) {
            mOnPageLoadListener.onShowContact(json);
        }
	}

	@JavascriptInterface
	public void setShelves(String json) {
		AppUtils.logI(TAG, "setShelves(" + json + ")");
		if (null != mOnPageLoadListener) {
			mOnPageLoadListener.onShowStock(json);
		}
	}

	@JavascriptInterface
	public void setChat(String json) {
		AppUtils.logI(TAG, "setChat(" + json + ")");
		if (null != mOnPageLoadListener) {
			mOnPageLoadListener.onShowDetail(json);
		}
	}

	@JavascriptInterface
	public void setDistributorShare(String json) {
		AppUtils.logI(TAG, "setDistributorShare(" + json + ")");
		if (null != mOnPageLoadListener) {
			mOnPageLoadListener.onShowShare(json);
		}
	}
}
