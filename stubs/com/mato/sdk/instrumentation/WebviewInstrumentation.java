/*
 * Stand-in for the Mato APM WebView wrapper (not served): calls straight through to the WebView.
 * Overloaded for the platform WebView and the X5 (TBS) WebView, whichever the caller casts to.
 */
package com.mato.sdk.instrumentation;

import java.util.Map;

public class WebviewInstrumentation {
    public static void loadUrl(android.webkit.WebView view, String url) {
        view.loadUrl(url);
    }

    public static void loadUrl(android.webkit.WebView view, String url, Map<String, String> headers) {
        view.loadUrl(url, headers);
    }

    public static void loadDataWithBaseURL(android.webkit.WebView view, String baseUrl, String data, String mimeType,
                                           String encoding, String historyUrl) {
        view.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public static void loadUrl(com.tencent.smtt.sdk.WebView view, String url) {
        view.loadUrl(url);
    }

    public static void loadUrl(com.tencent.smtt.sdk.WebView view, String url, Map<String, String> headers) {
        view.loadUrl(url, headers);
    }

    public static void loadDataWithBaseURL(com.tencent.smtt.sdk.WebView view, String baseUrl, String data, String mimeType,
                                           String encoding, String historyUrl) {
        view.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }
}
