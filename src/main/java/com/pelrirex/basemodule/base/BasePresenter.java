/*
 * Base presenter for activities. It holds the view that shows loading and errors plus the
 * activity, and it keeps every Rx subscription it starts in one composite so that detachView can
 * cancel them together. It also builds subscribers that toggle loading and route server error
 * codes either to EventBus events or to dealError and then showError.
 */
package com.pelrirex.basemodule.base;

import android.app.Activity;

import com.pelrirex.api.dao.ErrorThrowable;
import com.pelrirex.api.dao.ReturnStatus;
import com.pelrirex.basemodule.base.model.ILoadingView;
import com.pelrirex.basemodule.base.model.IPresenter;
import com.pelrirex.basemodule.base.model.ISubscribeSuccess;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public abstract class BasePresenter<T extends ILoadingView> implements IPresenter {
    protected CompositeSubscription mCompositeSubscription;
    protected T mView;
    protected Activity mActivity;

    public BasePresenter(Activity activity) {
        // The activity itself must implement ILoadingView.
        this.mView = (T) activity;
        this.mActivity = activity;
    }

    public BasePresenter(T view, Activity activity) {
        this.mView = view;
        this.mActivity = activity;
    }

    protected void unSubscribe() {
        if (mCompositeSubscription != null) {
            mCompositeSubscription.unsubscribe();  //取消全部订阅，这样也可以避免内存泄漏
        }
    }

    protected void addSubscribe(Subscription subscription) {
        if (mCompositeSubscription == null) {
            mCompositeSubscription = new CompositeSubscription();
        }
        mCompositeSubscription.add(subscription);
    }

    /**
     * This T is the response type and hides the class's view type here. Loading shows when the
     * subscription starts and hides on each success or on error.
     */
    protected <T> rx.Subscriber<T> getSubscriber(final ISubscribeSuccess<T> subscribeSuccess) {

        return new CSubscriber<T>() {
            @Override
            public void onPrepare() {
                mView.showLoading();
            }

            @Override
            public void onError(ErrorThrowable errorThrowable) {
                mView.hideLoading();
                // The logout code posts an ExitAppEvent. Codes -101 to -104 and -106 post a
                // TokenEvent with the server message, and code 301 posts one with a fixed message.
                // All of these skip dealError and showError; only other codes reach them, in that
                // order.
                if (errorThrowable.code == ReturnStatus.CODE_USER_LOGOUT) {
                    EventBus.getDefault().post(new ExitAppEvent(errorThrowable.code, errorThrowable.msg));
                } else if (errorThrowable.code == -101 || errorThrowable.code == -102
                        || errorThrowable.code == -103 || errorThrowable.code == -104 || errorThrowable.code == -106) {
                    EventBus.getDefault().post(new TokenEvent(errorThrowable.code,errorThrowable.msg));
                } else if (errorThrowable.code == 301) {
                    EventBus.getDefault().post(new TokenEvent(errorThrowable.code, "access token expired."));
                } else {
                    dealError(errorThrowable);
                    mView.showError(errorThrowable);
                }
            }

            @Override
            public void onSuccess(T info) {
                mView.hideLoading();
                subscribeSuccess.onSuccess(info);
            }
        };
    }

    @Override
    public void detachView() {
        this.mView = null;
        this.mActivity = null;
        unSubscribe();
    }

    public abstract void dealError(ErrorThrowable error);

}
