package com.http.callback;

/**
 * Receives the answer of an HttpClient2 request on the main thread. response is null when the
 * request failed or the body could not be read as the asked type.
 */
public abstract class HttpRequest<T> {

    public abstract void onResponse(String url, T response, HttpHeaders headers);
}
