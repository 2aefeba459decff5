/*
 * Base subscriber that reduces RxJava's callbacks to onBegin, onSuccess and onFailure, and always
 * hands failures over as an ApiException.
 */
package com.pelrirex.gdc.network;

import com.pelrirex.gdc.exception.ApiException;

import rx.Subscriber;

/**
 * 成功返回数据
 * 失败返回 {@link ApiException}
 */
public abstract class ResultSubscriber<T> extends Subscriber<T> {

    public abstract void onSuccess(T t);

    public abstract void onFailure(ApiException e);

    public abstract void onBegin();

    @Override
    public void onStart() {
        super.onStart();
        onBegin();
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable throwable) {

        // Errors that are not ApiException, such as those from a stream without
        // ApiErrors.errorHandler, are wrapped with code 65800 and their own message. A null error
        // gets code 65792 and an empty message.
        if (throwable == null) {
            // 未知错误
            onFailure(new ApiException(65792, ""));
        } else if (throwable instanceof ApiException) {
            onFailure((ApiException) throwable);
        } else {
            ApiException e = new ApiException(65800, throwable.getMessage());// 未知错误
            onFailure(e);
        }
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }
}
