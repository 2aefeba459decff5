/*
 * Base presenter for fragments. It holds the view that shows loading and errors plus the owning
 * fragment, and it keeps every Rx subscription it starts in one composite so that detachView can
 * cancel them together. It also builds subscribers that drive the view's loading state and route
 * server error codes. Subclasses handle ordinary errors in dealError.
 */
package com.pelrirex.basemodule.base;

import com.pelrirex.api.dao.ErrorThrowable;
import com.pelrirex.api.dao.ReturnStatus;
import com.pelrirex.basemodule.BaseFragment;
import com.pelrirex.basemodule.base.model.ILoadingView;
import com.pelrirex.basemodule.base.model.IPresenter;
import com.pelrirex.basemodule.base.model.ISubscribeSuccess;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public abstract class BaseFragmentPresenter<T extends ILoadingView> implements IPresenter {
    protected CompositeSubscription mCompositeSubscription;
    protected T mView;
    protected BaseFragment mBaseFragment;

    public BaseFragmentPresenter(BaseFragment baseFragment) {
        // The fragment itself must implement ILoadingView.
        this.mView = (T) baseFragment;
        this.mBaseFragment = baseFragment;
    }

    public BaseFragmentPresenter(T view, BaseFragment fragment) {
        this.mView = view;
        this.mBaseFragment = fragment;
    }

    protected void unSubscribe() {
        if (mCompositeSubscription != null) {
            mCompositeSubscription.unsubscribe();  //取消全部订阅，这样也可以避免内存泄漏
        }
    }

    protected void addSubscribe(Subscription subscription) {
        // Created on first use. Once unsubscribed, a CompositeSubscription cancels anything added
        // later, so subscriptions added after detachView stop at once.
        if (mCompositeSubscription == null) {
            mCompositeSubscription = new CompositeSubscription();
        }
        mCompositeSubscription.add(subscription);
    }

    /**
     * This T is the response type and hides the class's view type here, while mView keeps the view
     * type. Loading shows when the subscription starts and hides on each success or on error.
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
                // The logout code posts an ExitAppEvent, and codes -101 to -104 and -106 post a
                // TokenEvent, both skipping dealError and showError. Any other code runs dealError
                // first, then showError.
                if (errorThrowable.code == ReturnStatus.CODE_USER_LOGOUT) {
                    EventBus.getDefault().post(new ExitAppEvent(errorThrowable.code, errorThrowable.msg));
                } else if (errorThrowable.code == -101 || errorThrowable.code == -102
                        || errorThrowable.code == -103 || errorThrowable.code == -104 || errorThrowable.code == -106) {
                    EventBus.getDefault().post(new TokenEvent(errorThrowable.code, errorThrowable.msg));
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
        this.mBaseFragment = null;
        unSubscribe();
    }

    public abstract void dealError(ErrorThrowable error);

}
