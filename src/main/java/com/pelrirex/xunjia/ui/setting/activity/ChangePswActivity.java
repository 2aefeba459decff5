/*
 * Lets the user change the password. Pressing the title bar's save button checks the three fields
 * locally and only then hands the trimmed current and new passwords to the presenter. When the
 * presenter reports back through success, a dialog confirms the change. On confirm, the screen
 * clears cached data and session cookies and returns to the launch screen.
 */
package com.pelrirex.xunjia.ui.setting.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrirex.api.manager.CacheManager;
import com.pelrirex.basemodule.ToastUtil;
import com.pelrirex.basemodule.base.BaseTitleBar;
import com.pelrirex.basemodule.base.BaseTitleBarActivity;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.dialog.DialogHelper;
import com.pelrirex.xunjia.ui.LaunchActivity;
import com.pelrirex.xunjia.ui.base.IBaseView;
import com.pelrirex.xunjia.ui.setting.presenter.FixPasswordPresenter;
import com.pelrirex.xunjia.util.LaunchUtil;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

public class ChangePswActivity extends BaseTitleBarActivity<FixPasswordPresenter> implements IBaseView {
    private EditText etPwdCurrent;
    private EditText etPwdNew;
    private EditText etPwdNewAgain;
    private TextView tvPwdTip;
    @Override
    public void init() {
        initView();
    }

    @Override
    public FixPasswordPresenter getPresenter() {
        // The presenter gets this activity as its view so it can call success when the change goes
        // through.
        return new FixPasswordPresenter(ChangePswActivity.this);
    }

    @Override
    public void success() {
        showLoginDialog();
    }

    private void initView(){
        etPwdCurrent = findView(R.id.etPwdCurrent);
        etPwdNew = findView(R.id.etPwdNew);
        etPwdNewAgain = findView(R.id.etPwdNewAgain);
        tvPwdTip = findView(R.id.tvPwdTip);
        // Clears any earlier validation message; because the save handler calls initView again,
        // each save starts with an empty tip.
        tvPwdTip.setText("");
    }
    
    private void showLoginDialog(){
        DialogHelper dlg = new DialogHelper(ChangePswActivity.this);
        dlg.createWarnDlgNewOk2("密码修改成功", "请重新登录", true, new DialogHelper.OnDlgOkClickListener() {
            @Override
            public void onConfirm(Object o) {
                // Cached data and session cookies are cleared before the launch screen opens, so
                // the old login does not carry over, in line with the dialog asking the user to
                // log in again.
                CacheManager.clearCacheData();
                CookieSyncManager.createInstance(ChangePswActivity.this);
                CookieSyncManager.getInstance().startSync();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CookieManager.getInstance().removeSessionCookie();
                    }
                });
                LaunchUtil.launchActivity(ChangePswActivity.this, LaunchActivity.class);
                finish();
            }
        }).show();
    }

    @Override
    public void setListener() {

    }

    @Override
    public void initTitleBar(BaseTitleBar titleBar) {
        titleBar.setTitleText("修改密码");
        titleBar.setRightVisible(true);
        titleBar.setRightText("保存");
        titleBar.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initView();
                changePsw();
            }
        });
    }

    private void changePsw(){
        // Checks run in a fixed order and stop at the first failure: empty field, mismatch, fewer
        // than 6 characters, then new equal to current. The emptiness check uses untrimmed text,
        // so "   " passes it but then fails the length check after trimming. For example, "abc12"
        // typed twice passes the match check and then fails the length check.
        if(TextUtils.isEmpty(etPwdCurrent.getText())||TextUtils.isEmpty(etPwdNew.getText())||TextUtils.isEmpty(etPwdNewAgain.getText())){
            ToastUtil.showToast(ChangePswActivity.this, "请输入内容");
            return;
        }
        if(!etPwdNew.getText().toString().trim().equals(etPwdNewAgain.getText().toString().trim())){
            tvPwdTip.setText("新密码两次输入不一致，请重新输入");
            return;
        }else if(etPwdNew.getText().toString().trim().length()<6){
            tvPwdTip.setText("密码不能低于6位");
            return;
        }else if(etPwdNew.getText().toString().trim().equals(etPwdCurrent.getText().toString().trim())){
            tvPwdTip.setText("新旧密码不能一样啊");
            return;
        }
        // Values are trimmed here just as in the checks, so surrounding spaces never reach the
        // presenter.
        mPresenter.changePsw(etPwdCurrent.getText().toString().trim(), etPwdNew.getText().toString().trim());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_password;
    }
}
