/*
 * Stateless singleton Func1 used as the onErrorResumeNext handler. It casts the error to Throwable
 * and returns the error observable from ApiErrors.mapError.
 */
package com.pelrirex.gdc.network;

import rx.functions.Func1;

final class ErrorMapper implements Func1 {
    private static final ErrorMapper INSTANCE = new ErrorMapper();

    private ErrorMapper() {
    }

    public static Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object throwable) {
        return ApiErrors.mapError((Throwable) throwable);
    }
}
