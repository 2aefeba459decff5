package com.pelrirex.xunjia.util.net;

import android.content.Context;

import com.pelrirex.xunjia.common.frame.http.LoadingDialog;

import java.util.Map;

/**
 * The request helper of the older screens (v1): the program's LoadingDialog (loading dialog,
 * error bars in the alert layout), with the v1 callback and the v1 cancel listener.
 */
public class DataLoader extends LoadingDialog {

    /** Told when the user cancels the loading dialog (onCancel) or asks to retry (onRetry). */
    public abstract static class LoaderListener {
        public void onCancel() {}
        public void onRetry() {}
    }

    public DataLoader(Context context, String message) {
        super(context, message);
    }

    public DataLoader(Context context) {
        this(context, "");
    }

    public void setLoaderListener(final LoaderListener listener) {
        setDialogCallback(listener == null ? null : new DialogCallback() {
            @Override
            public void onCancel() {
                listener.onCancel();
                listener.onRetry();
            }
        });
    }

    public void setListener(LoaderListener listener) {
        setLoaderListener(listener);
    }

    /** params null sends a GET, otherwise a POST; the loading dialog shows until the callback dismisses it. */
    public void request(String url, Map<String, String> params, final ApiRequest.ApiCallback callback) {
        callback.onStart();
        run(url, params, ApiRequest.sinkOf(callback), true, false);
    }

    public void postRequest(String url, Map<String, String> params, ApiRequest.ApiCallback callback) { request(url, params, callback); }

    public void post(String url, Map<String, String> params, ApiRequest.ApiCallback callback) { request(url, params, callback); }

    public void dismissProgress() { dismiss(); }

    public void load(String url, Map<String, String> params, ApiRequest.ApiCallback callback) { request(url, params, callback); }

    public void requestData(String url, Map<String, String> params, ApiRequest.ApiCallback callback) {
        request(url, params, callback);
    }
}
