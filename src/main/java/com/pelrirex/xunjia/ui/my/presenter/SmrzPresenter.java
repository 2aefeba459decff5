/*
 * Requests real-name verification data through UserManager and passes the resulting Smrz to the
 * view's success callback.
 */
package com.pelrirex.xunjia.ui.my.presenter;

import android.app.Activity;

import com.pelrirex.api.dao.ErrorThrowable;
import com.pelrirex.api.manager.UserManager;
import com.pelrirex.api.manager.model.Smrz;
import com.pelrirex.basemodule.base.BasePresenter;
import com.pelrirex.basemodule.base.model.ISubscribeSuccess;
import com.pelrirex.xunjia.ui.my.view.ISmrzView;

/**
 * 实名认证
 */
public class SmrzPresenter extends BasePresenter<ISmrzView> {
    public SmrzPresenter(Activity activity) {
        super(activity);
    }

    public void smrz() {
        // Sends no arguments; the subscription is tracked by addSubscribe and only the success
        // path is handled.
        addSubscribe(UserManager.getInstance().smrz().subscribe(getSubscriber(new ISubscribeSuccess<Smrz>() {
            @Override
            public void onSuccess(Smrz baseData) {
                mView.success(baseData);
            }
        })));
    }

    @Override
    public void dealError(ErrorThrowable throwable) {

    }
}
