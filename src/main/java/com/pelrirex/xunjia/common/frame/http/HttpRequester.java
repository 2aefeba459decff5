package com.pelrirex.xunjia.common.frame.http;

import android.content.Context;
import android.view.View;

import java.util.Map;

/**
 * Request helper of the list and form screens: the same loading dialog and request as
 * LoadingDialog, under the names these screens call.
 */
public class HttpRequester extends LoadingDialog {

    public HttpRequester(Context context) {
        super(context);
    }

    public HttpRequester(Context context, String message) {
        super(context, message);
    }

    public HttpRequester(Context context, String message, Object swipeListener) {
        super(context, message, swipeListener);
    }

    public void sendRequest(String url, Map<String, ?> params, ApiRequestHelper.ApiCallback callback, boolean showDialog, boolean needDecode) { request(url, params, callback, showDialog, needDecode); }
    public void sendGet(String url, Map<String, ?> params, ApiRequestHelper.ApiCallback callback, boolean showDialog, boolean needDecode) { request(url, params, callback, showDialog, needDecode); }
    public void sendPost(String url, Map<String, ?> params, ApiRequestHelper.ApiCallback callback, boolean showDialog, boolean needDecode) { request(url, params, callback, showDialog, needDecode); }
    public void send(String url, Map<String, ?> params, ApiRequestHelper.ApiCallback callback, boolean showDialog, boolean needDecode) { request(url, params, callback, showDialog, needDecode); }
    public void sendGet(String url, Map<String, ?> params, HttpRequest.HttpCallback callback, boolean showDialog, boolean needDecode) { request(url, params, callback, showDialog, needDecode); }
    public void sendPost(String url, Map<String, ?> params, HttpRequest.HttpCallback callback, boolean showDialog, boolean needDecode) { request(url, params, callback, showDialog, needDecode); }

    public void setContainer(View container) { setAlertLayout(container); }
    public void attachView(View container) { setAlertLayout(container); }
    public void setParentView(View container) { setAlertLayout(container); }
    public void setParentLayout(View container) { setAlertLayout(container); }
    public void setHeaderLayout(View container) { setAlertLayout(container); }

    @Override
    public HttpRequester setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        return this;
    }

    public HttpRequester setLoadingMessage(String message) { setMessage(message); return this; }
    /** The loading text from a string resource; returns this, so the request can follow in one statement. */
    public HttpRequester setLoadingMessage(int resId) { setMessage(context.getString(resId)); return this; }
    /** Shows the loading dialog now with a string resource; returns this for the request that follows. */
    public HttpRequester showLoading(int resId) { showLoading(context.getString(resId)); return this; }
    public void post(String url, Map<String, ?> params, ApiRequestHelper.ApiCallback callback, boolean showDialog, boolean needDecode) { request(url, params, callback, showDialog, needDecode); }
    public void setProgressMessage(String message) { setMessage(message); }

    public void setLoading(boolean show) { setShowLoading(show); }
    public void setLoadingVisible(boolean show) { setShowLoading(show); }
    public void setShowDialog(boolean show) { setShowLoading(show); }

    /** Shows the loading dialog now, with the given text (the default text when empty). */
    public void showLoading(String message) {
        setMessage(message);
        showDialog();
    }

    public void dismissProgress() { dismiss(); }
    public void hideProgress() { dismiss(); }
    public void hideDialog() { dismiss(); }
}
