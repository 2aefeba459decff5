/*
 * Contract for sending a request with parameters and reporting through the callback.
 */
package com.pelrirex.xunjia.common.frame.request;

import com.pelrirex.xunjia.common.frame.request.callback.BaseCallback;

public interface Requester {
	void request(String url, RequestParams params, BaseCallback callback);
}
