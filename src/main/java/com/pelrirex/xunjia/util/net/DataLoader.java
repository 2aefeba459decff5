package com.pelrirex.xunjia.util.net;

import android.content.Context;

import com.pelrirex.xunjia.common.frame.http.HttpRequest;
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
        run(url, params, new HttpRequest.Sink() {
            public void deliverSuccess(String json) {
                callback.onResponseSuccess(json);
                callback.onSuccess(json);
                callback.responseSuccessed(json);
            }

            public void deliverHttpError(int httpCode) {
                callback.onServiceError();
                callback.serviceError();
            }

            public void deliverStatusError(int status) {
                callback.onResponseError(String.valueOf(status));
                callback.responseError(String.valueOf(status));
            }

            public void deliverParseError(Exception e) {
                callback.onResolveDataError(e);
                callback.onParseError(e);
                callback.resolveDataError(e);
            }

            public void deliverNoNetwork() {
                callback.onNoNetworkError();
                callback.onNoNetwork();
                callback.noNetWorkError();
            }
        }, true, false);
    }

    public void requestData(String url, Map<String, String> params, ApiRequest.ApiCallback callback) {
        request(url, params, callback);
    }
}
