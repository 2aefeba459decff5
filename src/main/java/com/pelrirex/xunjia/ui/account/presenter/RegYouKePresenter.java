/*
 * Sends one openYouke request through UserManager and calls the view's success method when it
 * completes. dealError is empty, so error codes keep the message they arrived with.
 */
package com.pelrirex.xunjia.ui.account.presenter;

import android.app.Activity;

import com.pelrirex.api.dao.ErrorThrowable;
import com.pelrirex.api.manager.UserManager;
import com.pelrirex.api.manager.model.TypeConverInfo;
import com.pelrirex.basemodule.base.BasePresenter;
import com.pelrirex.basemodule.base.model.ISubscribeSuccess;
import com.pelrirex.xunjia.ui.base.IBaseView;

public class RegYouKePresenter extends BasePresenter<IBaseView> {

    public RegYouKePresenter(Activity activity) {
        super(activity);
    }

    public void openYouke() {
        addSubscribe(UserManager.getInstance().openYouke().subscribe(getSubscriber(new ISubscribeSuccess<TypeConverInfo>() {
            @Override
            public void onSuccess(TypeConverInfo typeConverInfo) {
                // The TypeConverInfo result is ignored; only the fact of success reaches the view.
                mView.success();
            }
        })));
    }

    @Override
    public void dealError(ErrorThrowable throwable) {

    }
}
