/*
 * Forwards every request to a RequestImpl built from the context. Its static buildUrl is what
 * RequestImpl uses to turn a URL and parameters into the final address.
 */
package com.pelrirex.xunjia.common.frame.request;

import android.content.Context;
import android.text.TextUtils;

import com.pelrirex.xunjia.common.frame.request.callback.BaseCallback;
import com.pelrirex.xunjia.common.frame.request.impl.RequestImpl;

public class RequestProxy implements Requester {
	private final static String TAG = RequestProxy.class.getSimpleName();
	private Requester requester = null;

	public RequestProxy(Context context) {
		requester = new RequestImpl(context);
	}

	@Override
	public void request(String url, RequestParams params, BaseCallback callback) {
		requester.request(url, params, callback);
	}

	public static String buildUrl(String url, RequestParams params) {
		String realUrl = "";
		// A null or empty url gives an empty string. Otherwise the url is trimmed, and "?" plus
		// the query string is added only when the query is non-empty, so "/a " with "x=1" becomes
		// "/a?x=1".
		if (!TextUtils.isEmpty(url)) {
			realUrl = url.trim();
			if (params != null && !TextUtils.isEmpty(params.getQueryString())) {
				realUrl += "?" + params.getQueryString();
			}
		}
		return realUrl;
	}

}
