/*
 * First step of changing the phone number. It requests an SMS code for a phone, then checks the
 * phone and code together, and reports each success to the ICheckSmsCode view.
 */
package com.pelrirex.xunjia.ui.my.presenter;

import android.app.Activity;

import com.pelrirex.api.dao.ErrorThrowable;
import com.pelrirex.api.manager.UserManager;
import com.pelrirex.api.manager.model.TypeConverInfo;
import com.pelrirex.basemodule.base.BasePresenter;
import com.pelrirex.basemodule.base.model.ISubscribeSuccess;
import com.pelrirex.xunjia.ui.account.view.ICheckSmsCode;

/*
 * 更新手机号
 */
public class UpdatePhoneFirstPresenter extends BasePresenter<ICheckSmsCode> {

    public UpdatePhoneFirstPresenter(Activity activity) {
        super(activity);
    }

    /**
     * 获取验证码
     *
     * @param phone
     */
    public void getPhoneCertCode(String phone) {
        // Sends 3 as the code type, while UpdatePhonePresenter sends 4 for its own code request.
        addSubscribe(UserManager.getInstance().getPhoneCertCode(phone, 3).subscribe(getSubscriber(new ISubscribeSuccess<TypeConverInfo>() {
            @Override
            public void onSuccess(TypeConverInfo baseData) {
                mView.getSmsCodeSuc();
            }
        })));
    }

    /**
     * 验证手机号和验证码
     * @param phone
     */
    public void checkPhoneCertCode(String phone,String certCode,int type) {
        // Sends 3 as the type, the same value as getPhoneCertCode, whatever type the caller
        // passes.
        addSubscribe(UserManager.getInstance().checkPhoneCertCode(phone, certCode, 3).subscribe(getSubscriber(new ISubscribeSuccess<TypeConverInfo>() {
            @Override
            public void onSuccess(TypeConverInfo baseData) {
                mView.checkSuc();
            }
        })));
    }

    @Override
    public void dealError(ErrorThrowable throwable) {

    }
}
