/*
 * Handles the step that binds a new phone number. It sends an SMS code to that number with code
 * type 4, then activates the number with the entered code through activeMobile. Results go to
 * getSmsCodeSuc and success respectively.
 */
package com.pelrirex.xunjia.ui.my.presenter;

import android.app.Activity;

import com.pelrirex.api.dao.ErrorThrowable;
import com.pelrirex.api.manager.UserManager;
import com.pelrirex.api.manager.model.TypeConverInfo;
import com.pelrirex.basemodule.base.BasePresenter;
import com.pelrirex.basemodule.base.model.ISubscribeSuccess;
import com.pelrirex.xunjia.ui.my.view.IUpdatePhoneView;

/**
 * 更新手机
 */
public class UpdatePhonePresenter extends BasePresenter<IUpdatePhoneView>{

    private boolean isGetSmsStatus;
    public UpdatePhonePresenter(Activity activity) {
        super(activity);
    }


    /**
     * 获取手机验证码
     * @param phone
     */
    public void getPhoneCertCode(String phone, boolean isGetSmsStatus) {
        // Each call overwrites the flag stored by the previous call.
        this.isGetSmsStatus = isGetSmsStatus;
        addSubscribe(UserManager.getInstance().getPhoneCertCode(phone, 4).subscribe(getSubscriber(new ISubscribeSuccess<TypeConverInfo>() {
            @Override
            public void onSuccess(TypeConverInfo baseData) {
                mView.getSmsCodeSuc();
            }
        })));
    }

    /*
     * 更新手机
     *
     */
    public void updatePhone(String tel, String phonecode){
        // Sends the new number and the code together; a success reaches the view only through
        // success(), with no data.
        addSubscribe(UserManager.getInstance().activeMobile(tel,phonecode).subscribe(getSubscriber(new ISubscribeSuccess<TypeConverInfo>() {
            @Override
            public void onSuccess(TypeConverInfo baseData) {
                mView.success();
            }
        })));
    }

    @Override
    public void dealError(ErrorThrowable throwable) {

    }
}
