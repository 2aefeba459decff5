/*
 * Checks a phone number and SMS code with UserManager.checkPhoneCertCode, passing 2 just as
 * FindPwdFirstPresenter's getPhoneCertCode request does. On success it calls checkSuc on the
 * ICheckSmsCode view. dealError replaces the message for two error codes with localized strings;
 * other codes keep their message.
 */
package com.pelrirex.xunjia.ui.account.presenter;

import android.app.Activity;

import com.pelrirex.api.dao.ErrorThrowable;
import com.pelrirex.api.manager.UserManager;
import com.pelrirex.api.manager.model.TypeConverInfo;
import com.pelrirex.basemodule.base.BasePresenter;
import com.pelrirex.basemodule.base.model.ISubscribeSuccess;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.account.view.ICheckSmsCode;

public class FindPwdSecondPresenter extends BasePresenter<ICheckSmsCode> {
    public FindPwdSecondPresenter(Activity activity) {
        super(activity);
    }

    @Override
    public void dealError(ErrorThrowable e) {
        // Code -3 gets the unregistered-phone text and code 20 the phone-error text. The same
        // codes make FindPwdFirstPresenter fall back when they come from its code request.
        switch (e.code){
            case -3:
                e.msg = mActivity.getString(R.string.error_reset_pwd_phone_unregist);
                break;
            case 20:
                e.msg = mActivity.getString(R.string.error_reset_pwd_phone_error);
                break;
            default:
                break;
        }
    }

    public void checkPhoneCertCode(String phone,String authCode){
        addSubscribe(UserManager.getInstance().checkPhoneCertCode(phone,authCode,2).subscribe(getSubscriber(new ISubscribeSuccess<TypeConverInfo>() {
            @Override
            public void onSuccess(TypeConverInfo typeConverInfo) {
                mView.checkSuc();
            }
        })));
    }
}
