/*
 * Handles the second registration step: it can request the SMS code again and submit the sign-up
 * form, reporting each success to the view. Both requests share one dealError, which picks a
 * code-request error table or a sign-up error table by the isGetSmsStatus flag, so the flag has to
 * be set before each request starts. The view can pass a User to uuidRegister and getContactList,
 * which forward to helper presenters built in the constructor, where the user agent is also
 * stored.
 */
package com.pelrirex.xunjia.ui.account.presenter;

import android.app.Activity;

import com.pelrirex.api.dao.ErrorThrowable;
import com.pelrirex.api.manager.UserManager;
import com.pelrirex.api.manager.model.TypeConverInfo;
import com.pelrirex.api.manager.model.User;
import com.pelrirex.basemodule.base.BasePresenter;
import com.pelrirex.basemodule.base.model.ISubscribeSuccess;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.account.view.IRegisterView;

public class RegSecondPresenter extends BasePresenter<IRegisterView> {

    /**
     * Chooses which error table dealError uses. getSmsCodeSuc sets it and signUp clears it,
     * so a signUp failure is mapped with the sign-up table.
     */
    private boolean isGetSmsStatus;
    private BindUUIDPresenter bindUUIDPresenter;
    private ContactsPresenter contactsPresenter;

    public RegSecondPresenter(Activity activity) {
        super(activity);

        // Stores the user agent before signUp can send a request, as LoginPresenter does.
        UserManager.getInstance().saveUserAgent();

        bindUUIDPresenter = new BindUUIDPresenter(activity);
        contactsPresenter = new ContactsPresenter(activity);
    }

    public void signUp(String cell, String key, int zoneId, String realName,
                       int source, String company, String email, String inviteId) {
        this.isGetSmsStatus = false;
        addSubscribe(UserManager.getInstance().signUp(cell, key, zoneId, realName, source, company, email, inviteId).subscribe(getSubscriber(new ISubscribeSuccess<User>() {
            @Override
            public void onSuccess(User user) {
                mView.signUpSuc(user);
            }
        })));
    }

    public void getSmsCodeSuc(String s, boolean isGetSmsStatus) {
        // The caller chooses the table. Passing false makes a failed code request map through the
        // sign-up table, so -11 then becomes error_regist_phone, not error_regist_phone_null.
        this.isGetSmsStatus = isGetSmsStatus;
        // Same request as RegFirstPresenter.getSmsCodeSuc, with the second argument fixed at 0.
        addSubscribe(UserManager.getInstance().getPhoneCertCode(s, 0).subscribe(getSubscriber(new ISubscribeSuccess<TypeConverInfo>() {
            @Override
            public void onSuccess(TypeConverInfo typeConverInfo) {
                mView.getSmsCodeSuc();
            }
        })));
    }

    public void uuidRegister(User user) {
        if (null != bindUUIDPresenter) {
            bindUUIDPresenter.uuidRegister(user);
        }
    }

    public void getContactList(User user) {
        if (null != contactsPresenter) {
            contactsPresenter.getContactList(user);
        }
    }

    @Override
    public void dealError(ErrorThrowable throwable) {
        // The two tables reuse some codes with different messages. -11 maps to
        // error_regist_phone_null here but to error_regist_phone below, and -12 maps to the daily
        // limit message here but to the email message below. Codes missing from the chosen table
        // keep their original message.
        if (isGetSmsStatus) {
            switch (throwable.code) {
                case -5: //该手机号已验证
                case -10: //该手机号已验证
                    throwable.msg = mActivity.getString(R.string.error_regist_phone_used);
                    break;
                case -3: //手机号输入有误，请重新输入
                    throwable.msg = mActivity.getString(R.string.error_regist_phone);
                    break;
                case -11: //手机号不能为空
                    throwable.msg = mActivity.getString(R.string.error_regist_phone_null);
                    break;
                case -12: //验证超过每日最大验证次数
                    throwable.msg = mActivity.getString(R.string.error_regist_phone_out);
                    break;
                case -13: //同一IP验证次数超过上限
                    throwable.msg = mActivity.getString(R.string.error_regist_phone_ip_out);
                    break;
            }
        } else {
            switch (throwable.code) {
                case -11: //手机号不能为空或手机号格式错误
                    throwable.msg = mActivity.getString(R.string.error_regist_phone);
                    break;
                case -16: //验证码错误
                // -9 has no text of its own and shares the code-error message with -16.
                case -9:
                    throwable.msg = mActivity.getString(R.string.error_regist_code);
                    break;
                case -20: //导购员id不存在
                    throwable.msg = mActivity.getString(R.string.error_regist_guide_no_exist);
                    break;
                case -19: //导购员id不合法
                    throwable.msg = mActivity.getString(R.string.error_regist_guide_no_illegal);
                    break;
                case -18: //导购员id格式不对
                    throwable.msg = mActivity.getString(R.string.error_regist_guide_no_layout);
                    break;
                case -30: //注册失败！
                    throwable.msg = mActivity.getString(R.string.error_regist);
                    break;
                case -31: //注册失败！
                    throwable.msg = mActivity.getString(R.string.error_regist_defeated);
                    break;
                case -12: //电子邮箱有误
                    throwable.msg = mActivity.getString(R.string.error_regist_email);
                    break;
            }
        }
    }
}
