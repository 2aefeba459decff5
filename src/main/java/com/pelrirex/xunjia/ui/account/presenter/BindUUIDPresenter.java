/*
 * Registers a user's uid through UserManager.uuidRegister with the fixed argument "2". On success
 * it reports to the IBindUUID view by handing back the same User it was given, so the
 * TypeConverInfo response is not used. dealError is empty and adds no handling for any error code.
 */
package com.pelrirex.xunjia.ui.account.presenter;

import android.app.Activity;

import com.pelrirex.api.dao.ErrorThrowable;
import com.pelrirex.api.manager.UserManager;
import com.pelrirex.api.manager.model.TypeConverInfo;
import com.pelrirex.api.manager.model.User;
import com.pelrirex.basemodule.base.BasePresenter;
import com.pelrirex.basemodule.base.model.ISubscribeSuccess;
import com.pelrirex.xunjia.ui.account.view.IBindUUID;

public class BindUUIDPresenter extends BasePresenter<IBindUUID>{
    public BindUUIDPresenter(Activity activity) {
        super(activity);
    }

    public void uuidRegister(final User user){
        addSubscribe(UserManager.getInstance().uuidRegister(user.uid,"2").subscribe(getSubscriber(new ISubscribeSuccess<TypeConverInfo>() {
            @Override
            public void onSuccess(TypeConverInfo typeConverInfo) {
                mView.bindUUIDSuc(user);
            }
        })));
    }

    @Override
    public void dealError(ErrorThrowable e) {

    }
}
