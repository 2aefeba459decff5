/*
 * Stateless singleton Func1 that sends each RetryInfo to ApiErrors.handleRetry, which chooses
 * between refreshing the user and failing.
 */
package com.pelrirex.gdc.network;

import rx.functions.Func1;

final class RetryFlatMapper implements Func1 {
    private static final RetryFlatMapper INSTANCE = new RetryFlatMapper();

    private RetryFlatMapper() {
    }

    public static Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object retryInfo) {
        return ApiErrors.handleRetry((ApiErrors.RetryInfo) retryInfo);
    }
}
