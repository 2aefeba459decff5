/*
 * An Rx subscriber that turns start, item and error signals into three hooks: onPrepare before
 * emission, onSuccess for each item, and onError with an ErrorThrowable. Completion is only
 * logged.
 */
package com.pelrirex.basemodule.base;

import com.pelrirex.api.dao.ErrorThrowable;
import com.pelrirex.api.dao.ReturnStatus;
import com.pelrirex.basemodule.model.MCErrorThrowable;
import com.pelrirex.network.utils.NetWorkLog;

import rx.Subscriber;

public abstract class CSubscriber<T> extends Subscriber<T> {
    private static final String TAG = "CSubscriber<T>";

    @Override
    public void onStart() {
        super.onStart();
        onPrepare();
    }

    @Override
    public void onCompleted() {
        NetWorkLog.d(TAG, "onCompleted()");
    }

    /**
     * 用于界面相关代码预处理
     */
    public abstract void onPrepare();

    @Override
    public void onError(Throwable throwable) {
        // A null throwable becomes STATUS_UNKNOWN with an empty message. An ErrorThrowable passes
        // through unchanged, and an MCErrorThrowable maps its code and reason. Anything else
        // becomes STATUS_FAIL with the throwable's message.
        if (throwable == null) {
            onError(new ErrorThrowable(ReturnStatus.STATUS_UNKNOWN, ""));
        } else if (throwable instanceof ErrorThrowable) {
            onError((ErrorThrowable) throwable);
        } else if (throwable instanceof MCErrorThrowable) {
            MCErrorThrowable mcError = (MCErrorThrowable) throwable;
            onError(new ErrorThrowable(mcError.code, mcError.reason));
        } else {
            onError(new ErrorThrowable(ReturnStatus.STATUS_FAIL, throwable.getMessage()));
        }
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    /**
     * 请求成功后回调方法
     */
    public abstract void onSuccess(T t);

    /**
     * 请求失败后回调方法
     */
    public abstract void onError(ErrorThrowable err);

}
