/*
 * Fetches the current user's certification status through UserManager and passes the resulting
 * CertsData to the attached ICertInfoView through success. The request is registered with
 * addSubscribe, and dealError is left empty, so this class adds no error handling of its own.
 */
package com.pelrirex.xunjia.ui.my.presenter;

import android.app.Activity;

import com.pelrirex.api.dao.ErrorThrowable;
import com.pelrirex.api.manager.UserManager;
import com.pelrirex.api.manager.model.CertsData;
import com.pelrirex.basemodule.base.BasePresenter;
import com.pelrirex.basemodule.base.model.ISubscribeSuccess;
import com.pelrirex.xunjia.ui.my.view.ICertInfoView;

/**
 * desc：请求认证状态
 */

public class CertStatuePresenter extends BasePresenter<ICertInfoView> {
    public CertStatuePresenter(Activity context) {
        super(context);
    }

    @Override
    public void dealError(ErrorThrowable error) {

    }

    public void getCertStatue() {
        addSubscribe(UserManager.getInstance().getCertStatue()
                .subscribe(getSubscriber(new ISubscribeSuccess<CertsData>() {
                    @Override
                    public void onSuccess(CertsData data) {
                        // Runs only when the request succeeds, so the view is never called with a
                        // failure.
                        mView.success(data);
                    }
                })));
    }
}
