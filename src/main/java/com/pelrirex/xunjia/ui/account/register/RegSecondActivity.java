/*
 * Second registration step: shows the number the SMS code went to, collects the code and a
 * password typed twice, and signs the user up through RegSecondPresenter. After signUpSuc the
 * activity drives a chain of presenter calls: uuidRegister first, then bindUUIDSuc sets the push
 * alias from the user's uid and asks for getContactList, and the getContactList callback routes to
 * the next screen by route_to_youke_role. The sign-up fields are copied from the launching Intent
 * in getExtra and read later by init and the click handlers.
 */
package com.pelrirex.xunjia.ui.account.register;

import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.pelrirex.api.manager.model.User;
import com.pelrirex.basemodule.ToastUtil;
import com.pelrirex.basemodule.base.BaseTitleBar;
import com.pelrirex.basemodule.base.BaseTitleBarActivity;
import com.pelrirex.basemodule.base.DestoryPageEvent;
import com.pelrirex.network.utils.AppContext;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.account.presenter.RegSecondPresenter;
import com.pelrirex.xunjia.ui.account.view.IBindUUID;
import com.pelrirex.xunjia.ui.account.view.IContactsView;
import com.pelrirex.xunjia.ui.account.view.IRegisterView;
import com.pelrirex.xunjia.ui.main.MainActivity;
import com.pelrirex.xunjia.util.LaunchUtil;
import com.pelrirex.xunjia.util.MergeEditUtil;
import cncn.mochou.widget.VerifyCodeTextView;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

import rx.Subscription;
import rx.functions.Action1;

public class RegSecondActivity extends BaseTitleBarActivity<RegSecondPresenter> implements IRegisterView, IBindUUID, IContactsView {

    private TextView tvAlreadySend, tvNext;
    private VerifyCodeTextView tvSendAuthCode;
    private EditText etAuthCode, etPassword, etRePassword;
    /**
     * Copied from the launching Intent. Any extra that is absent stays null and is passed on to
     * signUp as it is.
     */
    private String phone, company, name, invite;
    /**
     * Defaults to 0 when the Intent has no zoneId extra.
     */
    private int zoneId;
    /**
     * Assigned from MergeEditUtil in init and released in onDestroy. The null check there covers
     * the case where init never assigned it.
     */
    private Subscription mSubscription;

    @Override
    public int getLayoutId() {
        return R.layout.activity_register_edit_password;
    }

    /**
     * The page name string is the same here and in onPause, so the analytics start and end calls
     * pair up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("RegSecondActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("RegSecondActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void getExtra() {
        phone = getIntent().getStringExtra("phone");
        company = getIntent().getStringExtra("company");
        name = getIntent().getStringExtra("name");
        zoneId = getIntent().getIntExtra("zoneId", 0);
        invite = getIntent().getStringExtra("invite");
    }

    @Override
    public RegSecondPresenter getPresenter() {
        return new RegSecondPresenter(this);
    }

    @Override
    public void init() {
        tvAlreadySend = (TextView) findView(R.id.tvAlreadySend);
        tvAlreadySend.setText(getString(R.string.register_auth_code_already_send) + " " + phone);
        tvSendAuthCode = (VerifyCodeTextView) findView(R.id.tvSendAuthCode);
        // Starts the send-code view's timer on entry, alongside the already-sent label set above.
        tvSendAuthCode.startTimer();
        etAuthCode = (EditText) findView(R.id.etAuthCode);
        etPassword = (EditText) findView(R.id.etPassword);
        etRePassword = (EditText) findView(R.id.etRePassword);
        tvNext = (TextView) findView(R.id.tvNext);

        // Ties tvNext to the code field and both password fields. The returned subscription has to
        // be unsubscribed in onDestroy.
        mSubscription = MergeEditUtil.withBgSubscription(tvNext, etAuthCode, etPassword, etRePassword);
    }

    @Override
    public void setListener() {
        ClickView(tvSendAuthCode).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                // Asks for a code for the same phone, with true as the second argument.
                mPresenter.getSmsCodeSuc(phone, true);
            }
        });
        ClickView(tvNext).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                // Both entries are trimmed before the comparison, so "abc " and "abc" count as
                // equal. On a mismatch a toast is shown and signUp is not called.
                if (!etPassword.getText().toString().trim().equals(etRePassword.getText().toString().trim())) {
                    ToastUtil.showToast(R.string.register_password_not_same);
                    return;
                }
                // Sends the trimmed code and the trimmed first password, the constant 1 as the
                // third argument, and the values copied in getExtra.
                mPresenter.signUp(phone, etAuthCode.getText().toString().trim(), 1, company, zoneId, name, invite, etPassword.getText().toString().trim());
            }
        });

    }

    @Override
    public void initTitleBar(BaseTitleBar mTitleBar) {
        mTitleBar.setTitleText(R.string.register_set_password);
    }

    /**
     * Empty body: this screen makes no UI change on this callback.
     */
    @Override
    public void getSmsCodeSuc() {

    }

    /**
     * Shows the success toast, then hands the new user to uuidRegister, the next link in the chain
     * that ends in jumpToPage.
     */
    @Override
    public void signUpSuc(User body) {
        ToastUtil.showToast(R.string.regist_commit_succeed);
        mPresenter.uuidRegister(body);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }

    @Override
    public void bindUUIDSuc(User body) {

        // The uid string is parsed with Integer.valueOf for the int argument and passed unchanged
        // as the alias, so uid "1024" gives 1024 and "1024". A uid that is not a decimal int
        // throws NumberFormatException, and getContactList is then not reached.
        String user_uuid = body.uid;
        JPushInterface.setAlias(AppContext.getContext(), Integer.valueOf(user_uuid), user_uuid);

        mPresenter.getContactList(body);
    }

    @Override
    public void getContactList(User user) {
        jumpToPage(user);
    }

    /**
     * Role 1 opens RegYouKeActivity. Role 2 posts DestoryPageEvent and then opens MainActivity.
     * Any other value, for example 0, opens RegAuthActivity. Only the role-2 branch posts the
     * event.
     */
    private void jumpToPage(User user) {
        if (user.route_to_youke_role == 1) {
            LaunchUtil.launchActivity(this, RegYouKeActivity.class);
        } else if (user.route_to_youke_role == 2) {
            EventBus.getDefault().post(new DestoryPageEvent());
            LaunchUtil.launchActivity(this, MainActivity.class);
        } else {
            LaunchUtil.launchActivity(this, RegAuthActivity.class);
        }
    }
}
