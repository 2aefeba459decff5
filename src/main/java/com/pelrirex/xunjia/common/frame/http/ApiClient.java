package com.pelrirex.xunjia.common.frame.http;

import android.content.Context;

import com.pelrirex.xunjia.common.frame.request.RequestParams;
import com.pelrirex.xunjia.common.frame.request.RequestProxy;
import com.pelrirex.xunjia.common.frame.request.callback.BaseCallback;

/**
 * Sends a request with its parameters through the app's RequestProxy; the outcome reaches the
 * callback.
 */
public class ApiClient {
    private final RequestProxy proxy;

    public ApiClient(Context context) {
        proxy = new RequestProxy(context);
    }

    public void post(String url, RequestParams params, BaseCallback callback) {
        proxy.request(url, params, callback);
    }
}
