package com.http.callback;

/**
 * The status line of a finished request, handed to HttpRequest.onResponse.
 */
public class HttpHeaders {
    private final int statusCode;
    private final String statusMessage;

    public HttpHeaders(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
