/*
 * Requests an SMS verification code for a phone number and tells the view when it has been sent.
 * dealError swaps known server error codes for localized messages from string resources and leaves
 * other codes untouched.
 */
package com.pelrirex.xunjia.ui.account.presenter;

import android.app.Activity;

import com.pelrirex.api.dao.ErrorThrowable;
import com.pelrirex.api.manager.UserManager;
import com.pelrirex.api.manager.model.TypeConverInfo;
import com.pelrirex.basemodule.base.BasePresenter;
import com.pelrirex.basemodule.base.model.ISubscribeSuccess;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.account.view.ISmsCodeView;

public class RegFirstPresenter extends BasePresenter<ISmsCodeView> {

    public RegFirstPresenter(Activity activity) {
        super(activity);
    }

    public void getSmsCodeSuc(String cell) {
        // The second argument to getPhoneCertCode is fixed at 0, the same value RegSecondPresenter
        // passes.
        addSubscribe(UserManager.getInstance().getPhoneCertCode(cell, 0).subscribe(getSubscriber(new ISubscribeSuccess<TypeConverInfo>() {
            @Override
            public void onSuccess(TypeConverInfo typeConverInfo) {
                // The TypeConverInfo result is not read; only the fact of success reaches the
                // view.
                mView.getSmsCodeSuc();
            }
        })));
    }

    @Override
    public void dealError(ErrorThrowable throwable) {
        int code = throwable.code;
        // Any code outside this switch keeps its original message.
        switch (code) {
            case -3: //手机号输入有误，请重新输入
                throwable.msg = mActivity.getString(R.string.error_regist_phone);
                break;
            case -5: //该手机号已验证
            case -10: //该手机号已验证
                throwable.msg = mActivity.getString(R.string.error_regist_phone_used);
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
    }
}
