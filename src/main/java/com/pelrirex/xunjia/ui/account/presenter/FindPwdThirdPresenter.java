/*
 * Sends the new password for FindPwdThirdActivity on either back end. resetPwd uses UserManager
 * with the phone and SMS code, while resetMCPwd uses MCUserManager with the chosen member's
 * mobile, key and app credentials. Both paths end in the same resetPwdSuc callback, so the view
 * cannot tell which one succeeded. dealError is empty and adds no per-code messages.
 */
package com.pelrirex.xunjia.ui.account.presenter;

import android.app.Activity;

import cncn.mochou.manage.MCUserManager;
import cncn.mochou.manage.model.MCTypeConverInfo;

import com.pelrirex.api.dao.ErrorThrowable;
import com.pelrirex.api.manager.UserManager;
import com.pelrirex.api.manager.model.TypeConverInfo;
import com.pelrirex.basemodule.base.BasePresenter;
import com.pelrirex.basemodule.base.model.ISubscribeSuccess;
import com.pelrirex.xunjia.ui.account.view.IResetPwd;

public class FindPwdThirdPresenter extends BasePresenter<IResetPwd> {
    public FindPwdThirdPresenter(Activity activity) {
        super(activity);
    }


    @Override
    public void dealError(ErrorThrowable e) {
    }

    public void resetPwd(String phone,String authCode,String password){
        addSubscribe(UserManager.getInstance().resetPwd(phone, authCode, password).subscribe(getSubscriber(new ISubscribeSuccess<TypeConverInfo>() {
            @Override
            public void onSuccess(TypeConverInfo typeConverInfo) {
                mView.resetPwdSuc();
            }
        })));
    }

    /**
     * The secret parameter receives the member's valid_key from the caller, and apiId and
     * appSecret come from that member's biz_info.
     */
    public void resetMCPwd(String mobile,String password, String secret, String apiId, String appSecret){
        addSubscribe(MCUserManager.getInstance().reset(mobile,password,secret,apiId,appSecret).subscribe(getSubscriber(new ISubscribeSuccess<MCTypeConverInfo>() {
            @Override
            public void onSuccess(MCTypeConverInfo mcTypeConverInfo) {
                mView.resetPwdSuc();
            }
        })));
    }
}
