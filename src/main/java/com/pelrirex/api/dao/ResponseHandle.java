/*
 * Converts failures of RxJava 1 request streams into ErrorThrowable values that carry a
 * ReturnStatus code and a localized message, and unwraps Response objects into their data.
 * errorResumeFunc suits onErrorResumeNext, and ReadDataFunc suits flatMap. An ErrorThrowable
 * raised by ReadDataFunc passes through errorResumeFunc unchanged, so the server's code and
 * message survive.
 */
package com.pelrirex.api.dao;

import com.pelrirex.api.R;
import com.pelrirex.api.exception.NoNetWorkException;
import com.pelrirex.network.utils.AppContext;
import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import rx.Observable;
import rx.functions.Func1;

/**
 * rx异常处理器
 */
public class ResponseHandle {

    /**
     * 异常转换
     */
    public static <T> Func1<Throwable, Observable<? extends T>> errorResumeFunc() {
        return new Func1<Throwable, Observable<? extends T>>() {
            @Override
            public Observable<? extends T> call(Throwable throwable) {
                // The checks run in order and the first matching type wins; unresolved hosts and
                // unparsable JSON both map to STATUS_FAIL with the busy message.
                if (throwable instanceof UnknownHostException || throwable instanceof JsonParseException) {
                    return Observable.error(new ErrorThrowable(ReturnStatus.STATUS_FAIL, AppContext.getString(R.string.load_system_busy)));
                } else if (throwable instanceof SocketTimeoutException || throwable instanceof ConnectException) {
                    return Observable.error(new ErrorThrowable(ReturnStatus.STATUS_TIMEOUT, AppContext.getString(R.string.load_time_out)));
                } else if (throwable instanceof NoNetWorkException) {
                    return Observable.error(new ErrorThrowable(ReturnStatus.STATUS_NO_NETWORK, AppContext.getString(R.string.load_no_network)));
                } else if (throwable instanceof ErrorThrowable) {
                    // Errors that are already converted, such as those from ReadDataFunc, are
                    // re-emitted as they are instead of being masked as STATUS_UNKNOWN.
                    return Observable.error(throwable);
                } else {
                    return Observable.error(new ErrorThrowable(ReturnStatus.STATUS_UNKNOWN, AppContext.getString(R.string.load_system_busy)));
                }
            }
        };
    }

    public static ReadDataFunc newReadDataFun() {
        return new ReadDataFunc();
    }

    public static class ReadDataFunc<T> implements Func1<Response<T>, Observable<T>> {
        private ReadDataFunc() {
        }

        @Override
        public Observable<T> call(Response<T> response) {
            // A failed response becomes an error carrying that response's own code and msg, so
            // callers see its status instead of data.
            if (response.isSuccess()) {
                return Observable.just(response.data);
            } else {
                return Observable.error(new ErrorThrowable(response.code, response.msg));
            }
        }
    }

}
