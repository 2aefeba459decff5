package com.pelrirex.xunjia.common.frame.http;

import org.apache.http.HttpResponse;

/** The result of an upload: the HTTP response and its body text. */
public class AppLog {

    private final HttpResponse httpResponse;
    private final String responseBody;

    public AppLog(HttpResponse httpResponse, String responseBody) {
        this.httpResponse = httpResponse;
        this.responseBody = responseBody;
    }

    public HttpResponse getHttpResponse() {
        return httpResponse;
    }

    public String getResponseBody() {
        return responseBody;
    }
}
