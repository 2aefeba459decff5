/*
 * Converts merchant API results for an RxJava 1 chain. newReadDataFun has the shape flatMap takes:
 * it unwraps a successful MCResponse into its data and turns any other code into an
 * MCErrorThrowable. errorResumeFunc has the shape onErrorResumeNext takes: it maps each failure to
 * an MCErrorThrowable with a device status and a user message.
 */
package cncn.mochou.dao;

import cncn.mochou.exception.MCNoNetWorkException;

import com.google.gson.JsonParseException;
import com.pelrirex.api.dao.ReturnStatus;
import com.pelrirex.basemodule.model.MCErrorThrowable;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import rx.Observable;
import rx.functions.Func1;

/**
 * Turns merchant answers into their data or an MCErrorThrowable, as ResponseHandle does for the v3
 * API (same device codes).
 */
public class MCResponseHandle {

    public static <T> Func1<Throwable, Observable<? extends T>> errorResumeFunc() {
        return new Func1<Throwable, Observable<? extends T>>() {
            @Override
            public Observable<? extends T> call(Throwable throwable) {
                // Passed through as is, so a server error built by newReadDataFun (for example
                // code 301 with its reason) reaches the subscriber unchanged.
                if (throwable instanceof MCErrorThrowable) {
                    return Observable.error(throwable);
                } else if (throwable instanceof UnknownHostException || throwable instanceof JsonParseException) {
                    return Observable.error(new MCErrorThrowable(ReturnStatus.STATUS_FAIL, "系统繁忙，请稍后再试"));
                } else if (throwable instanceof SocketTimeoutException || throwable instanceof ConnectException) {
                    return Observable.error(new MCErrorThrowable(ReturnStatus.STATUS_TIMEOUT, "加载超时，请重试"));
                } else if (throwable instanceof MCNoNetWorkException) {
                    return Observable.error(new MCErrorThrowable(ReturnStatus.STATUS_NO_NETWORK, "网络未连接，请检查网络"));
                }
                // Whatever the checks above miss, unchecked exceptions included, ends as
                // STATUS_UNKNOWN.
                return Observable.error(new MCErrorThrowable(ReturnStatus.STATUS_UNKNOWN, "系统繁忙，请稍后再试"));
            }
        };
    }

    public static <T> Func1<MCResponse<T>, Observable<T>> newReadDataFun() {
        return new Func1<MCResponse<T>, Observable<T>>() {
            @Override
            public Observable<T> call(MCResponse<T> response) {
                // Success with null data is still emitted as a null item, so subscribers must
                // allow it.
                if (response.isSuccess()) {
                    return Observable.just(response.data);
                }
                return Observable.error(new MCErrorThrowable(response.code, response.reason));
            }
        };
    }
}
