/*
 * Stand-in for the Mato APM wrapper of OkHttp 3 (not served): hands out a plain OkHttpClient builder.
 */
package com.mato.sdk.instrumentation;

import okhttp3.OkHttpClient;

public class OkHttp3Instrumentation {
    public static OkHttpClient.Builder newOkHttpClientBuilder() {
        return new OkHttpClient.Builder();
    }
}
