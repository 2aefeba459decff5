/*
 * Stateless singleton Func1 passed to retryWhen. It receives the stream of errors and returns the
 * stream from ApiErrors.retryOnFailure, whose emissions trigger resubscription.
 */
package com.pelrirex.gdc.network;

import rx.Observable;
import rx.functions.Func1;

final class RetryHandlerMapper implements Func1 {
    private static final RetryHandlerMapper INSTANCE = new RetryHandlerMapper();

    private RetryHandlerMapper() {
    }

    public static Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object errors) {
        return ApiErrors.retryOnFailure((Observable) errors);
    }
}
