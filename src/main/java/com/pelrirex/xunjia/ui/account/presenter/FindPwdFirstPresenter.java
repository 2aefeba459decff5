/*
 * Sends the reset-password SMS code requests for FindPwdFirstActivity on two back ends.
 * UserManager is tried first, and MCUserManager is the fallback, chosen in dealError. Code
 * checking on the first back end is delegated to a FindPwdSecondPresenter built from the same
 * activity, so its results and errors go through that presenter, not this one. The phone field
 * links getPhoneCode to dealError so the fallback happens once.
 */
package com.pelrirex.xunjia.ui.account.presenter;

import android.app.Activity;

import cncn.mochou.manage.MCUserManager;
import cncn.mochou.manage.model.MCMemberInfo;
import cncn.mochou.manage.model.MCMobileCode;

import com.pelrirex.api.dao.ErrorThrowable;
import com.pelrirex.api.manager.UserManager;
import com.pelrirex.api.manager.model.TypeConverInfo;
import com.pelrirex.basemodule.base.BasePresenter;
import com.pelrirex.basemodule.base.model.ISubscribeSuccess;
import com.pelrirex.xunjia.ui.account.view.IMCSmsCodeView;

public class FindPwdFirstPresenter extends BasePresenter<IMCSmsCodeView>{
    private FindPwdSecondPresenter findPwdSecondPresenter;
    /**
     * Set by getPhoneCode and cleared in dealError before the fallback, so one failed first
     * request triggers at most one MCUserManager retry.
     */
    private String phone;
    public FindPwdFirstPresenter(Activity activity) {
        super(activity);
        findPwdSecondPresenter=new FindPwdSecondPresenter(activity);
    }
    @Override
    public void dealError(ErrorThrowable e) {
        // Example: getPhoneCode fails with code -3 while phone is set, so the message is blanked,
        // phone becomes null and getMCPhoneCode runs with the same number. If that retry also
        // fails with -3, phone is null and the switch just breaks.
        switch (e.code){
            case -10:
            case -3:
            case 20:
                if (phone == null) break;
                e.msg="";
                String fallbackPhone=phone;
                phone=null;
                getMCPhoneCode(fallbackPhone);
                break;
            default:
                break;
        }
    }

    public void getPhoneCode(String phone){
        this.phone=phone;
        addSubscribe(UserManager.getInstance().getPhoneCertCode(phone, 2).subscribe(getSubscriber(new ISubscribeSuccess<TypeConverInfo>() {
            @Override
            public void onSuccess(TypeConverInfo typeConverInfo) {
                mView.getSmsCodeSuc();
            }
        })));
    }

    public void checkPhoneAndCode(String phone,String authCode){
        findPwdSecondPresenter.checkPhoneCertCode(phone,authCode);
    }

    public void getMCPhoneCode(String phone){
        addSubscribe(MCUserManager.getInstance().getCode(phone, "distributor", "reset", "6").subscribe(getSubscriber(new ISubscribeSuccess<MCMobileCode>() {
            @Override
            public void onSuccess(MCMobileCode mcMobileCode) {
                mView.callBackMCSmsSuc(mcMobileCode);
            }
        })));
    }

    public void pwd(String phone,String oncestr,String vcode){
        addSubscribe(MCUserManager.getInstance().pwd(phone,oncestr,vcode).subscribe(getSubscriber(new ISubscribeSuccess<MCMemberInfo>() {
            @Override
            public void onSuccess(MCMemberInfo mcMemberInfo) {
                mView.callBackMember(mcMemberInfo);
            }
        })));
    }

}
