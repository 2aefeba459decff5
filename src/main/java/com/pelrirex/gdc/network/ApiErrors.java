/*
 * Turns failures and server responses into ApiException and drives the retry rule for API streams.
 * errorHandler maps any throwable through mapError, and responseExtractor unwraps an ApiResponse
 * by its code. retryHandler pairs each upstream error with a count from 1 to 4 and resubscribes
 * only after refreshing the user, and only when the error is an ApiException with code -106.
 */
package com.pelrirex.gdc.network;

import com.pelrirex.gdc.R;
import com.pelrirex.gdc.app.AppHolder;
import com.pelrirex.gdc.model.ApiResponse;
import com.pelrirex.gdc.model.BaseModel;
import com.pelrirex.gdc.exception.ApiException;
import com.pelrirex.gdc.exception.ResultException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import rx.Observable;
import rx.functions.Func1;

public class ApiErrors {

    private static String getErrorMessage(int resId) {
        return AppHolder.getString(resId);
    }

    public static <T> Func1<Throwable, ? extends Observable<? extends T>> errorHandler() {
        return ErrorMapper.getInstance();
    }

    /**
     * 分析错误 返回统一类型 ApiException
     *
     * @param throwable 原始错误
     * @return 携带 ApiException 的 Observable
     */
    static Observable mapError(Throwable throwable) {
        // Any error that is not already an ApiException is replaced by an ApiException whose code
        // and message depend on its type. A null throwable falls through to the last branch and
        // gets the unknown-error text.
        int resultCode = 65792;
        String reason = "";

        // Errors that are already mapped, including those built by ResponseExtractor, pass through
        // unchanged.
        if (throwable instanceof ApiException) {
            return Observable.error(throwable);
        }

        if (throwable instanceof com.google.gson.JsonParseException) {
            resultCode = 65797;
            reason = getErrorMessage(R.string.error_system_error);
        } else if (throwable instanceof UnknownHostException
                || throwable instanceof ConnectException
                || throwable instanceof SocketTimeoutException) {
            resultCode = 65796;
            reason = getErrorMessage(R.string.error_system_error);
        } else if (throwable instanceof ResultException) {
            resultCode = 65793;
            reason = getErrorMessage(R.string.no_network);
        } else {
            resultCode = 65792;
            reason = throwable == null ? AppHolder.getString(R.string.error_unknown) : AppHolder.getString(R.string.error_system_error);
        }

        return Observable.error(new ApiException(resultCode, reason));
    }

    public static Func1<Observable<? extends Throwable>, Observable<?>> retryHandler() {
        return RetryHandlerMapper.getInstance();
    }

    static RetryInfo zipRetryInfo(Throwable e, Integer count) {
        return RetryInfo.of(e, count);
    }

    static Observable retryOnFailure(Observable errors) {
        // zipWith pairs the n-th error with count n, so at most four errors are handled. When
        // range(1, 4) runs out, the zip completes, and that ends the retryWhen notifier.
        return errors.zipWith(Observable.range(1, 4), RetryCounter.getInstance()).flatMap(RetryFlatMapper.getInstance());
    }

    static Observable handleRetry(RetryInfo retryInfo) {
        // Only an ApiException with code -106 leads to a retry: the refreshed user stream emits,
        // and that tells retryWhen to resubscribe. Any other error is re-emitted and stops
        // retrying. For example, a JsonParseException fails at once, while a -106 response
        // refreshes the login and repeats the request.
        return (!(retryInfo.error instanceof ApiException)) || (((ApiException) retryInfo.error).code != -106) ? Observable.error(retryInfo.error) : ApiObservables.fetchUserStream();
    }

    public static ResponseExtractor responseExtractor() {
        return new ResponseExtractor<>();
    }

    public static class ResponseExtractor<E> implements Func1 {

        private ResponseExtractor() {
        }

        @Override
        public Object call(Object response) {
            return extractResult((ApiResponse) response);
        }

        public Observable<E> extractResult(ApiResponse<E> response) {
            // Code 1 means success, and the data is emitted; a BaseModel payload also gets the
            // response msg as its request id. Any other code becomes an ApiException that carries
            // the server's code and msg.
            if (response.code == 1) {
                if (response.data instanceof BaseModel) {
                    ((BaseModel) response.data).setRequestId(response.msg);
                }

                return Observable.just(response.data);
            }

            return Observable.error(new ApiException(response.code, response.msg));
        }
    }

    static class RetryInfo {
        public Throwable error;
        public int retryCount;

        public RetryInfo(Throwable throwable, int count) {
            this.error = throwable;
            this.retryCount = count;
        }

        public static RetryInfo of(Throwable throwable, int count) {
            return new RetryInfo(throwable, count);
        }
    }
}
