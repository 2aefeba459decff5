/*
 * Stateless singleton Func2 for the retry zip. It pairs an error with its attempt count in an
 * ApiErrors.RetryInfo.
 */
package com.pelrirex.gdc.network;

import rx.functions.Func2;

final class RetryCounter implements Func2 {
    private static final RetryCounter INSTANCE = new RetryCounter();

    private RetryCounter() {
    }

    public static Func2 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object error, Object count) {
        return ApiErrors.zipRetryInfo((Throwable) error, (Integer) count);
    }

}
