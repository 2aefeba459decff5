package com.pelrirex.xunjia.util.http;

import com.pelrirex.xunjia.common.frame.http.HttpRequest;

/** The callbacks of the older screens' HttpRequester: the program's HttpRequest.HttpCallback. */
public class HttpCallbacks {

    public interface HttpCallback2 extends HttpRequest.HttpCallback {
    }
}
