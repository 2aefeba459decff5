/*
 * Script bridge for a WebView page that hands payment results to a PayListener and lets the page
 * read the device contacts.
 */
package com.pelrirex.xunjia.common.purchase;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ContactUtils;
import com.pelrirex.xunjia.common.peer.entities.PhoneContact;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class JsWriteAppForJR {

	private static final String TAG = "JsWriteAppForJR";

	private Context mCtx;
	private PayListener mOnPageLoadListener = null;

	public interface PayListener {
		void onPayMsg(String groupInfoJson);
	}

	public JsWriteAppForJR(Context ctx, PayListener listener) {
		mCtx = ctx;
		mOnPageLoadListener = listener;
	}

	@JavascriptInterface
	public void setPayMsg(String jsonResult) {
		AppUtils.logI(TAG, "setPayMsg jsonResult=" + jsonResult);
		if (null != mOnPageLoadListener) {
			mOnPageLoadListener.onPayMsg(jsonResult);
		}
	}

	/**
	 * Returns to the calling script a JSON object with "total", the contact count, and "list", the
	 * contacts from ContactUtils; the page receives the string as the call's return value.
	 */
	@JavascriptInterface
	public String getContactsJson() {
		Set<PhoneContact> contacts = ContactUtils.getPhoneContacts(mCtx);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("total", contacts.size());
		map.put("list", contacts);
		return AppUtils.toJson(map);
	}
}
