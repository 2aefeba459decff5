/*
 * Fetches the URL from RequestProxy.buildUrl as a string through AQuery and passes the outcome to
 * a BaseCallback from AQuery's callback. HTTP 200 goes to deliverResult and any other status to
 * deliverError; both do nothing when the callback is null.
 */
package com.pelrirex.xunjia.common.frame.request.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.pelrirex.xunjia.common.frame.request.RequestParams;
import com.pelrirex.xunjia.common.frame.request.Requester;
import com.pelrirex.xunjia.common.frame.request.RequestProxy;
import com.pelrirex.xunjia.common.frame.request.ResultParser;
import com.pelrirex.xunjia.common.frame.request.callback.BaseCallback;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;

public class RequestImpl implements Requester {
	private static final String TAG = RequestImpl.class.getSimpleName();
	private ResultParser parser;
	private AQuery client;
	private Context context;

	public RequestImpl(Context context) {
		client = new AQuery(context);
		this.context = context;
	}

	@Override
	public void request(String url, RequestParams params,
			final BaseCallback callback) {
		String realUrl = RequestProxy.buildUrl(url, params);
		Log.i(TAG, realUrl);
		client.ajax(realUrl, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String object, AjaxStatus rsp) {
				CommUtil.logDebug(TAG, "getRequest url = " + url);
				int code = rsp.getCode();
				CommUtil.logDebug(TAG, "message = " + rsp.getMessage());
				CommUtil.logDebug(TAG, "code = " + code);
				// Only 200 counts as success; any other code, including other 2xx codes, takes the
				// error path.
				if (code == 200) {
					deliverResult(object, callback);
					CommUtil.logDebug(TAG, "object = " + object);
				} else {
					deliverError(rsp, callback);
				}
			}
		});
	}

	private void deliverResult(String object, BaseCallback callback) {
		if (callback != null) {
			// With a parser set and a non-empty body, a parsed reply yields onSuccess with the
			// parsed data or onFailure with the parser's code and message; in any other case the
			// raw string goes to onSuccess.
			if (parser != null && !TextUtils.isEmpty(object)) {
				parser.parse(object);
				if (parser.isParsed()) {
					if (parser.isSuccess()) {
						callback.onSuccess(parser.getData());
					} else {
						callback.onFailure(new UnknownError(parser
								.getMessage()), parser.getCode(), parser
								.getMessage());
					}
					return;
				}
			}
			callback.onSuccess(object);
		}
	}

	private void deliverError(AjaxStatus rsp, BaseCallback callback) {
		if (callback != null) {
			String message = "";
			if (rsp != null) {
				message = new String(rsp.getMessage());
				rsp.getCode();
			}
			if (TextUtils.isEmpty(message)) {
				message = "网络不可用，请检查网络";
			}
			// Transport and HTTP errors report code -1 with a null Throwable. The message is the
			// status message, or a fixed fallback text when that is empty.
			callback.onFailure(null, -1, message);
		}
	}
}
