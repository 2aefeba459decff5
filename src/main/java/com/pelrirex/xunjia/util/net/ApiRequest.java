package com.pelrirex.xunjia.util.net;

/**
 * The request callback of the older screens (v1). A screen overrides, under the name it uses, one
 * method of each outcome: success (the JSON text), refused by the server (the status as text),
 * server error, unreadable answer, no network.
 */
public class ApiRequest {

    public interface ApiCallback {
        default void onResponseSuccess(String json) {}
        default void onSuccess(String json) {}
        default void responseSuccessed(String json) {}

        default void onResponseError(String status) {}
        default void responseError(String status) {}

        default void onServiceError() {}
        default void serviceError() {}

        default void onResolveDataError(Exception e) {}
        default void onParseError(Exception e) {}
        default void resolveDataError(Exception e) {}

        default void onNoNetworkError() {}
        default void onNoNetwork() {}
        default void noNetWorkError() {}
    }
}
