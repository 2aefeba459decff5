/*
 * Submits a password change with the old and new passwords through UserManager and calls the
 * view's success() when it succeeds. dealError gives two known error codes their own messages.
 */
package com.pelrirex.xunjia.ui.setting.presenter;

import android.app.Activity;

import com.pelrirex.api.dao.ErrorThrowable;
import com.pelrirex.api.manager.UserManager;
import com.pelrirex.api.manager.model.TypeConverInfo;
import com.pelrirex.basemodule.base.BasePresenter;
import com.pelrirex.basemodule.base.model.ISubscribeSuccess;
import com.pelrirex.xunjia.ui.base.IBaseView;

public class FixPasswordPresenter extends BasePresenter<IBaseView> {

    public FixPasswordPresenter(Activity activity) {
        super(activity);
    }

    @Override
    public void dealError(ErrorThrowable e) {
        // Code -1 is reported as a wrong old password and -8 as a missing user; other codes keep
        // their original message.
        switch (e.code){
            case -1:
                e.msg = "旧密码错误";
                break;
            case -8:
                e.msg = "用户不存在";
                break;
        }
    }

    public void changePsw(String oldPsw,String newPsw){
        // The subscription is handed to addSubscribe, and only the success callback is supplied;
        // the result object is discarded and mView.success() signals completion.
        addSubscribe(UserManager.getInstance().changePwd(oldPsw, newPsw)
                .subscribe(getSubscriber(new ISubscribeSuccess<TypeConverInfo>() {
                    @Override
                    public void onSuccess(TypeConverInfo typeConverInfo) {
                        mView.success();
                    }
                })));
    }
}
