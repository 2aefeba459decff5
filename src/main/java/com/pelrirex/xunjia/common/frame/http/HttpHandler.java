package com.pelrirex.xunjia.common.frame.http;

/** The request callback (HttpRequest.HttpCallback) under the name some screens import. */
public class HttpHandler {

    public interface HttpCallback extends HttpRequest.HttpCallback {
    }
}
