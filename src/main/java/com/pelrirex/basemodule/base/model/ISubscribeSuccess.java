package com.pelrirex.basemodule.base.model;

/**
 * Receives the result of a successful request.
 */
public interface ISubscribeSuccess<T> {
    void onSuccess(T t);
}
