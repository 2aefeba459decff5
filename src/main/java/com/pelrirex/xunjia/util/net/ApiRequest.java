package com.pelrirex.xunjia.util.net;

import com.pelrirex.xunjia.common.frame.http.HttpRequest;

import java.util.Map;

/**
 * The request callback of the older screens (v1). A screen overrides, under the name it uses, one
 * method of each outcome: success (the JSON text), refused by the server (the status as text),
 * server error, unreadable answer, no network.
 */
public class ApiRequest {

    public interface ApiCallback {
        /** Before the request goes out, and after its outcome is told. */
        default void onStart() {}
        default void onFinish() {}

        default void onResponseSuccess(String json) {}
        default void onSuccess(String json) {}
        default void responseSuccessed(String json) {}

        default void onResponseError(String status) {}
        default void responseError(String status) {}
        default void onFail(String status) {}
        default void onFailure(String status) {}
        default void onResponseError() {}

        default void onServiceError() {}
        default void serviceError() {}

        default void onResolveDataError(Exception e) {}
        default void onParseError(Exception e) {}
        default void resolveDataError(Exception e) {}
        default void onException(Exception e) {}

        default void onNoNetworkError() {}
        default void onNoNetwork() {}
        default void noNetWorkError() {}
    }

    /** Sends the request without a loading dialog (params null: GET, otherwise POST); the outcome goes to the callback. */
    public static void request(String url, Map<String, String> params, ApiCallback callback) {
        callback.onStart();
        HttpRequest.send(url, params, sinkOf(callback), false, null);
    }

    /** Tells the callback each outcome under all the names the v1 screens override. */
    static HttpRequest.Sink sinkOf(final ApiCallback callback) {
        return new HttpRequest.Sink() {
            public void deliverSuccess(String json) {
                callback.onResponseSuccess(json);
                callback.onSuccess(json);
                callback.responseSuccessed(json);
                callback.onFinish();
            }

            public void deliverHttpError(int httpCode) {
                callback.onServiceError();
                callback.serviceError();
                callback.onFinish();
            }

            public void deliverStatusError(int status) {
                callback.onResponseError(String.valueOf(status));
                callback.responseError(String.valueOf(status));
                callback.onFail(String.valueOf(status));
                callback.onFailure(String.valueOf(status));
                callback.onResponseError();
                callback.onFinish();
            }

            public void deliverParseError(Exception e) {
                callback.onResolveDataError(e);
                callback.onParseError(e);
                callback.resolveDataError(e);
                callback.onException(e);
                callback.onFinish();
            }

            public void deliverNoNetwork() {
                callback.onNoNetworkError();
                callback.onNoNetwork();
                callback.noNetWorkError();
                callback.onFinish();
            }
        };
    }
}
