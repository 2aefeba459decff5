/*
 * Runs sign-in against two account services, the UserManager one through login and the
 * MCUserManager one through loginMC and roleLoginMC, and hands each success to its own view
 * callback. Three helper presenters, built in the constructor, handle UUID binding, contact
 * loading and token fetching, and the public delegate methods forward to them. dealError rewrites
 * the error message by server code. For codes -8, -2 and -1 it can also start a role login, using
 * the credentials and the roleLoginTried flag that the three login methods share.
 */
package com.pelrirex.xunjia.ui.account.presenter;

import android.app.Activity;

import cncn.mochou.manage.MCUserManager;
import cncn.mochou.manage.model.MCMemberInfo;
import cncn.mochou.manage.model.MCUser;

import com.pelrirex.api.dao.ErrorThrowable;
import com.pelrirex.api.manager.UserManager;
import com.pelrirex.api.manager.model.User;
import com.pelrirex.basemodule.base.BasePresenter;
import com.pelrirex.basemodule.base.model.ISubscribeSuccess;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.account.view.ILoginView;
import com.pelrirex.xunjia.ui.launch.presenter.LaunchPresenter;

public class LoginPresenter extends BasePresenter<ILoginView> {

    private String userName;
    private String password;
    /**
     * True once a role login has been started for the current attempt. login and loginMC reset it,
     * so dealError starts at most one role login per attempt.
     */
    private boolean roleLoginTried;
    private BindUUIDPresenter bindUUIDPresenter;
    private ContactsPresenter contactsPresenter;
    private LaunchPresenter launchPresenter;

    public LoginPresenter(Activity activity) {
        super(activity);

        // Stores the user agent before this presenter sends any request through UserManager.
        UserManager.getInstance().saveUserAgent();

        // The helpers are assigned only here, so the null checks in the delegate methods below
        // find them set.
        bindUUIDPresenter = new BindUUIDPresenter(activity);
        contactsPresenter = new ContactsPresenter(activity);
        launchPresenter = new LaunchPresenter(activity);
    }

    public void login(String userName, String password) {
        // Kept because dealError retries with these values through roleLoginMC. loginMC and
        // roleLoginMC store them too, so the retry uses the credentials of the last request.
        this.userName = userName;
        this.password = password;
        roleLoginTried = false;

        addSubscribe(UserManager.getInstance().login(userName, password).subscribe(getSubscriber(new ISubscribeSuccess<User>() {
            @Override
            public void onSuccess(User user) {
                mView.loginSuc(user);
            }
        })));
    }

    public void loginMC(String userName, String password) {
        this.userName = userName;
        this.password = password;
        roleLoginTried = false;
        addSubscribe(MCUserManager.getInstance().login(userName, password).subscribe(getSubscriber(new ISubscribeSuccess<MCUser>() {
            @Override
            public void onSuccess(MCUser mcUser) {
                mView.loginSucMC(mcUser);
            }
        })));
    }

    public void roleLoginMC(String userName, String password) {
        this.userName = userName;
        this.password = password;
        // Set before the request, so that if the role login itself fails with -8, -2 or -1,
        // dealError keeps that error instead of starting another role login.
        roleLoginTried = true;
        addSubscribe(MCUserManager.getInstance().roleLogin(userName, password).subscribe(getSubscriber(new ISubscribeSuccess<MCMemberInfo>() {
            @Override
            public void onSuccess(MCMemberInfo mcMemberInfo) {
                // A role login success is reported through callBackMember, not loginSucMC, so the
                // view can tell the two paths apart by callback.
                mView.callBackMember(mcMemberInfo);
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

    public void getToken() {
        if (null != launchPresenter) {
            launchPresenter.getToken();
        }
    }

    public void getNetWorkToken() {
        if (null != launchPresenter) {
            launchPresenter.getNetWorkToken();
        }
    }

    public void getMCNetWorkToken() {
        if (null != launchPresenter) {
            launchPresenter.getMCNetWorkToken();
        }
    }

    public void getMCToken() {
        if (null != launchPresenter) {
            launchPresenter.getMCToken();
        }
    }

    @Override
    public void dealError(ErrorThrowable throwable) {
        // Codes not listed below keep the message the error already carries.
        int code = throwable.code;
        switch (code) {
            case -9: //邮箱输入格式不正确
                throwable.msg = mActivity.getString(R.string.login_error_email);
                break;
            // -8, -2 and -1 are not shown to the user unless a role login already ran. Otherwise
            // each one starts a role login with the stored credentials.
            case -8:
            case -2:
            case -1:
                // Example: login fails with -2 while the flag is false, so roleLoginMC runs with
                // the stored name and password and sets the flag. If that request then fails with
                // -1, this branch is skipped and its message stays as it came.
                if (!roleLoginTried) {
                    //改用角色登录重试，不提示错误
                    roleLoginMC(userName, password);
                    throwable.msg = "";
                }
                break;
            case -7: //密码不能为空
                throwable.msg = mActivity.getString(R.string.login_error_pwd_null);
                break;
            case -6: //手机号/邮箱不能为空
                throwable.msg = mActivity.getString(R.string.login_error_name_null);
                break;
            case -5: //邮箱未激活
                throwable.msg = mActivity.getString(R.string.login_error_email_no_active);
                break;
            case -4: //账号未激活
                throwable.msg = mActivity.getString(R.string.login_error_account_no_active);
                break;
            case -3: //非VIP会员账号
                throwable.msg = mActivity.getString(R.string.login_error_no_vip);
                break;
            case 400: //手机号未注册或者密码错误!
                // Unlike the other cases, this message is a literal rather than a string resource.
                throwable.msg = "手机号码未注册或者密码错误！";
                break;
        }
    }
}
