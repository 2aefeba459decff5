/*
 * Login screen for two account systems that share a username and password form. For the main
 * platform, login success leads to uuidRegister, then bindUUIDSuc sets the push alias and loads
 * contacts, and getContactList posts DestoryPageEvent and opens MainActivity. For the other
 * platform, callBackMember either offers a bottom sheet of members or takes the single member.
 * jumpLytPage then sets isPlatChange, rebuilds the network config from that member, clears caches
 * and requests a new token. The resulting MOCHOU token callback calls loginMC while isPlatChange
 * is set, or roleLoginMC otherwise. loginSucMC clears the flag, sets the push alias and opens the
 * member's main screen.
 */
package com.pelrirex.xunjia.ui.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import cncn.mochou.hybrid.ui.MCHybridWebViewActivity;
import cncn.mochou.hybrid.utils.MCHybridActivityManager;
import cncn.mochou.manage.MCCacheManager;
import cncn.mochou.manage.MCUserManager;
import cncn.mochou.manage.model.MCMemberInfo;
import cncn.mochou.manage.model.MCUser;

import com.pelrirex.api.manager.model.User;
import com.pelrirex.basemodule.StatusBarValue;
import com.pelrirex.basemodule.ToastUtil;
import com.pelrirex.basemodule.base.DestoryPageEvent;
import com.pelrirex.network.utils.AppContext;
import com.pelrirex.network.utils.MCConfig;
import com.pelrirex.network.utils.NetWorkConfig;
import com.pelrirex.network.utils.NetWorkLog;
import com.pelrirex.network.utils.SPHelp;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.lyt.base.MCBottomSheet;
import com.pelrirex.xunjia.lyt.main.MCMainActivity;
import com.pelrirex.xunjia.lyt.main.QCMainActivity;
import com.pelrirex.xunjia.ui.BrowserActivity;
import com.pelrirex.xunjia.ui.account.find.FindPwdFirstActivity;
import com.pelrirex.xunjia.ui.account.presenter.LoginPresenter;
import com.pelrirex.xunjia.ui.account.register.RegFirstActivity;
import com.pelrirex.xunjia.ui.account.view.IBindUUID;
import com.pelrirex.xunjia.ui.account.view.IContactsView;
import com.pelrirex.xunjia.ui.account.view.ILoginView;
import com.pelrirex.xunjia.ui.base.WithTokenBaseFuncActivity;
import com.pelrirex.xunjia.ui.launch.PlatEnum;
import com.pelrirex.xunjia.ui.launch.view.ILaunchView;
import com.pelrirex.xunjia.ui.main.MainActivity;
import com.pelrirex.xunjia.util.LaunchUtil;
import com.pelrirex.xunjia.util.MergeEditUtil;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 登录页面
 */
public class LoginActivity extends WithTokenBaseFuncActivity<LoginPresenter> implements ILoginView,
        IBindUUID, IContactsView, ILaunchView {

    private static final String TAG = "LoginActivity";

    private EditText etUsername;
    private EditText etPassword;
    private TextView btnLogin;

    /**
     * Set from MergeEditUtil in init and unsubscribed in onDestroy.
     */
    private Subscription mSubscription;

    /**
     * True from the choice of a member in jumpLytPage until loginSucMC succeeds; callBackToken
     * reads it to pick loginMC over roleLoginMC.
     */
    private boolean isPlatChange;

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("LoginActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LoginActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * Only whether this is null matters: when non-null, an MC login success sets
     * MCHybridWebViewActivity.needRefresh.
     */
    private String webView;

    @Override
    public void getExtra() {
        super.getExtra();
        webView = getIntent().getStringExtra("webView");
    }

    @Override
    public LoginPresenter getPresenter() {
        return new LoginPresenter(this);
    }

    @Override
    public StatusBarValue getStatusBar() {
        return new StatusBarValue(true, R.color.bg_page);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void init() {
        etUsername = (EditText) findView(R.id.etUsername);
        etPassword = (EditText) findView(R.id.etPassword);
        btnLogin = (TextView) findView(R.id.btnLogin);
        // The returned subscription ties the button's enabled state to both fields and is kept for
        // unsubscribing in onDestroy.
        mSubscription = MergeEditUtil.getEnableStateSubscription(btnLogin, etUsername, etPassword);

        // Tokens are requested when the screen opens, and the MOCHOU callback attempts roleLoginMC
        // only if both fields already hold text.
        mPresenter.getToken();
        mPresenter.getMCToken();
    }

    @Override
    public void setListener() {
        ClickView(btnLogin)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        // Both inputs are trimmed before they are sent, so " alice " is sent as
                        // "alice".
                        mPresenter.login(etUsername.getText().toString().trim(), etPassword.getText().toString().trim());
                    }
                });

        ClickView(findView(R.id.tvForgetPwd))
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        LaunchUtil.launchActivity(LoginActivity.this, FindPwdFirstActivity.class);
                    }
                });

        ClickView(findView(R.id.tvRegist))
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        LaunchUtil.launchActivity(LoginActivity.this, RegFirstActivity.class);
                    }
                });
        ClickView(findView(R.id.tvPrivacy))
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        Bundle bundle = new Bundle();
                        // Passed under the "URL" key, which BrowserActivity.getExtra reads.
                        bundle.putString("URL", "http://www.travel-portal.example/privacy");
                        LaunchUtil.launchActivity(LoginActivity.this, BrowserActivity.class, bundle);
                    }
                });
    }

    @Override
    public void loginSuc(User user) {
        ToastUtil.showToast("登录成功");
        // The screen does not change yet; navigation waits for UUID binding and the contact list.
        mPresenter.uuidRegister(user);
    }

    @Override
    public void loginSucMC(MCUser user) {
        isPlatChange = false;
        ToastUtil.showToast("登录成功");
        if (webView != null) {
            MCHybridWebViewActivity.needRefresh = true;
        }
        // The alias joins belong_to and uid with "_", so belong_to "qingcheng" and uid 42 give
        // "qingcheng_42"; it is sent with sequence 1.
        if (MCUserManager.getInstance().getUser() != null && MCUserManager.getInstance().getMemberInfo() != null) {
            JPushInterface.setAlias(this, 1, MCUserManager.getInstance().getMemberInfo().belong_to + "_" + MCUserManager.getInstance().getUser().getUid());
            NetWorkLog.e("JPushInterface.setAlias", MCUserManager.getInstance().getMemberInfo().belong_to + "_" + MCUserManager.getInstance().getUser().getUid());
        }
        // Posted before the main screen starts, so pages listening for the event can close.
        EventBus.getDefault().post(new DestoryPageEvent());

        // This is the same belong_to branch as LaunchActivity uses when it routes.
        if (MCUserManager.getInstance().getMemberInfo().belong_to.equals("qingcheng")) {
            LaunchUtil.launchActivity(LoginActivity.this, QCMainActivity.class);
        } else {
            LaunchUtil.launchActivity(LoginActivity.this, MCMainActivity.class);
        }
    }

    @Override
    public void callBackMember(MCMemberInfo member) {
        if (member != null) {
            // More than one member opens a choice sheet, and otherwise element 0 is taken
            // directly; a null member does nothing.
            if (member.list.size() > 1) {
                showLytDialog(member);
            } else {
                jumpLytPage(member.list.get(0));
            }
        }
    }

    /**
     * 展示底部弹窗
     */
    private void showLytDialog(MCMemberInfo memberInfo) {
        // Tapping an item in the sheet leads to jumpLytPage, the same path as the single-member
        // case.
        MCBottomSheet dialog = new MCBottomSheet(LoginActivity.this, memberInfo.list, new MCBottomSheet.Listener() {
            @Override
            public void onItemClick(MCMemberInfo.ListBean member) {
                jumpLytPage(member);
            }
        }, true);
    }

    private void jumpLytPage(MCMemberInfo.ListBean member) {
        // The flag is set before reset, so the token callback that follows reset's getMCToken sees
        // true and calls loginMC.
        isPlatChange = true;
        reset(member);
        // The chosen member is saved as JSON under "MCMEMBER" and also set on MCUserManager.
        SPHelp.setAppParam("MCMEMBER", new Gson().toJson(member));
        MCUserManager.getInstance().setMemberInfo(member);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }

    @Override
    public void bindUUIDSuc(User user) {
        /**
         * 设置用户推送交流 uid
         */
        String uid = user.uid;
        // The numeric uid is used as the alias sequence and its string as the alias; a uid that is
        // not a number makes parseInt throw NumberFormatException.
        JPushInterface.setAlias(AppContext.getContext(), Integer.parseInt(uid), uid);
        mPresenter.getContactList(user);
    }

    @Override
    public void getContactList(User user) {
        // Contacts arriving is the final step of the main-platform login path.
        EventBus.getDefault().post(new DestoryPageEvent());
        LaunchUtil.launchActivity(this, MainActivity.class);
    }

    @Override
    public void reQuestToken() {
        // The base handling runs first, and then the token is fetched over the network.
        super.reQuestToken();
        mPresenter.getNetWorkToken();
    }

    @Override
    public void reQuestMCToken() {
        super.reQuestMCToken();
        mPresenter.getMCNetWorkToken();
    }

    @Override
    public void callBackToken(PlatEnum plat) {
        NetWorkLog.d(TAG, "Token 获取成功！");
        // Tokens from other platforms are only logged here.
        if (PlatEnum.MOCHOU == plat) {
            if (isPlatChange) {
                mPresenter.loginMC(etUsername.getText().toString().trim(), etPassword.getText().toString().trim());
            } else {
                // Both trimmed fields must be non-empty before roleLoginMC is attempted.
                if (!TextUtils.isEmpty(etUsername.getText().toString().trim()) && !TextUtils.isEmpty(etPassword.getText().toString().trim())) {
                    mPresenter.roleLoginMC(etUsername.getText().toString().trim(), etPassword.getText().toString().trim());
                }
            }
        }
    }

    private void reset(MCMemberInfo.ListBean memberInfo) {
        // The config swap and token request are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MCHybridActivityManager.getInstance().setMUrl(memberInfo.m_uri);
                // APP_ID and APP_SECRET are overwritten only when the member supplies non-empty
                // values; otherwise they keep what new MCConfig() sets.
                MCConfig config = new MCConfig();
                config.MC_BASE_URL = memberInfo.api;
                config.M_URL = memberInfo.m_uri;
                if (!TextUtils.isEmpty(memberInfo.biz_info.api_id)) {
                    config.APP_ID = memberInfo.biz_info.api_id;
                }
                if (!TextUtils.isEmpty(memberInfo.biz_info.app_secret)) {
                    config.APP_SECRET = memberInfo.biz_info.app_secret;
                }
                NetWorkConfig.setMcConfig(config);
                // Both caches are cleared before the new token request, so data from the previous
                // member is not reused with the new config.
                MCCacheManager.clearCacheData();
                MCCacheManager.clearNetWorkCache();
                mPresenter.getMCToken();
            }
        });
    }
}
