/*
 * Page-callable bridge that passes share JSON from a WebView script to an ActionListener, together
 * with the object name given at construction.
 */
package com.pelrirex.xunjia.common.purchase;

import android.webkit.JavascriptInterface;

public class JsCallback {

	private static final String TAG = "JsCallback";
	public static final String JS_OBJ_JSWRITEAPP = "JsWriteApp";
	public static final String JS_OBJ_JSWRITEAPPFPRJR = "JsWriteAppForJR";

	private ActionListener mAction = null;
	private String mTargetObjName;

	public JsCallback(String targetObjName, ActionListener listener) {
		mTargetObjName = targetObjName;
		setActionListener(listener);
	}

	public void setActionListener(ActionListener listener) {
		mAction = listener;
	}

	@JavascriptInterface
	public void setDistributorShare(String json) {
		if (null != mAction) {
			mAction.onShare(mTargetObjName, json);
		}
	}

	/**
	 * A plain class with an empty onShare, so a listener overrides only what it uses.
	 */
	public static class ActionListener {
		public void onShare(String objname, String json) {
		}
	}
}
