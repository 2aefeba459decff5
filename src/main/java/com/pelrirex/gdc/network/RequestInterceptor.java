/*
 * OkHttp interceptor that passes each chain to its RetrofitFactory's interceptChain, where the URL
 * is rewritten and the exchange is logged.
 */
package com.pelrirex.gdc.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

final class RequestInterceptor implements Interceptor {
    private final RetrofitFactory factory;

    private RequestInterceptor(RetrofitFactory factory) {
        this.factory = factory;
    }

    public static Interceptor create(RetrofitFactory factory) {
        return new RequestInterceptor(factory);
    }

    @Override
    public Response intercept(Chain chain) {
        try {
            return factory.interceptChain(chain);
        } catch (IOException e) {
            // The generic cast lets the original IOException leave intercept unchanged and
            // unwrapped, even though this override declares no checked exception.
            throw sneakyThrow(e);
        }
    }

    private static <T extends Throwable> T sneakyThrow(Throwable e) throws T {
        throw (T) e;
    }
}
