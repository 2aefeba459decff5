/*
 * Runs the last step of a password reset: it reads the verification code and phone from its launch
 * intent, collects a new password twice and posts phone, code and password to the reset endpoint.
 * The confirm button follows only the first password field. Submission checks that both entries
 * match and that the length is at least six before any request is sent. On success a message is
 * shown; 500 ms later a Handler opens the login screen with the phone and new password as extras,
 * sets RESULT_OK and finishes. Back, by key or by toolbar icon, hides the keyboard and closes the
 * screen without setting a result.
 */
package com.pelrirex.xunjia.common.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.http.HttpRequest.HttpCallback;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;

import java.util.HashMap;
import java.util.Map;

/**
 * 重置密码页面（最后一步）
 *
 */
public class ResetPwdEditActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout alertLayout;
    private EditText pwdInput;
    private EditText pwdAgainInput;
    private Button confirmButton;
    private TextView titleText;
    
    private TextWatcher passwordWatcher;
    private LoadingDialog loadingDialog;

    /**
     * Replaced in initParams by the "code" extra and sent as certCode.
     */
    private String code = "";
    private String phone;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views that initViews looks up already
        // exist if the base class runs its setup from there.
        setContentView(R.layout.activity_reset_pwd_edit);
        super.onCreate(savedInstanceState);
        
    }
    
    /**
     * The extra keys written here must match the ones read in initParams.
     */
    public static Intent newIntent(Context packageContext, String code,
            String phone) {
        Intent intent = new Intent(packageContext, ResetPwdEditActivity.class);
        intent.putExtra("code", code);
        intent.putExtra("phone", phone);
        return intent;
    }
    
    /**
     * 创建密码输入监听器
     */
    private void createPasswordWatcher() {
        // Watches only the first password field: confirm is active while that field has text. The
        // repeat field is compared only on submit.
        passwordWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    AppUtils.setBackground(confirmButton, R.drawable.btn_selector_login_login);
                    confirmButton.setClickable(true);
                } else {
                    AppUtils.setBackground(confirmButton, R.drawable.btn_login_login_hit);
                    confirmButton.setClickable(false);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            @Override
            public void afterTextChanged(Editable s) {}
        };
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back on key release hides the keyboard before closing, matching the toolbar back icon.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppUtils.hideKeyboard(ResetPwdEditActivity.this, pwdInput);
            AppUtils.finishActivity(ResetPwdEditActivity.this);
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    // 完成按钮生效 ， 两次密码必须一致
    private void submitNewPassword() {
        // Checks equality first, then length. "abcdef" against "abcdeg" fails as a mismatch
        // without a length check. "abc" twice fails the length check. Exactly six matching
        // characters, such as "abcdef" twice, reaches the request.
        String pwd = pwdInput.getText().toString();
        String pwdAgain = pwdAgainInput.getText().toString();
        if (pwd.equals(pwdAgain)) {
            // 大于六位 才执行接口
            if (pwd.length() < 6) {
                ToastUtils2.showError(this, R.string.error_pwd_less_6, alertLayout);
            } else {
                loadingDialog.request(ApiUrls.BASE_URL + ApiUrls.RESET_PWD, getRequestParams(DataType.GetType),
                        resetCallback, true, false);
            }
        } else {
            // 错误提示，两次密码不一致
            ToastUtils2.showError(this, R.string.error_pwd_no_same, alertLayout);
        }
        
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 返回按钮事件
            case R.id.ivBack:
                // 后退则取消该密码编辑框
                AppUtils.hideKeyboard(ResetPwdEditActivity.this, pwdInput);
                AppUtils.finishActivity(ResetPwdEditActivity.this);
                break;
            case R.id.btnConfirm:
                // 发送新密码到服务器
                submitNewPassword();
                
                break;
            default:
                break;
        }
    }
    
    /**
     * Uses a literal message, while the other messages come from string resources.
     */
    private void showResetError() {
        ToastUtils2.showError(ResetPwdEditActivity.this, "重置密码失败，请重试", alertLayout);
    }
    
    HttpCallback resetCallback = new HttpCallback() {
        @Override
        public void onCancel() {
            // Cancelling only closes the loading state and shows no message.
            loadingDialog.dismissLoading();
        }
        
        // Error codes, failures and exceptions close the loading dialog and tell the user that the
        // reset did not succeed.
        @Override
        public void onErrorCode(int code) {
            loadingDialog.dismissLoading();
            showResetError();
        }
        
        @Override
        public void onSuccess(final String response_json_string) {
            AppUtils.log("ResetPwdEditActivity", "response_json_string = " + response_json_string);
            loadingDialog.dismissLoading();
            ToastUtils2.showSuccess(ResetPwdEditActivity.this, R.string.reset_pwd_edit_successed, alertLayout);
            AppUtils.log("ResetPwdEditActivity", "usrname: " + phone);
            // Navigation is posted 500 ms later as message 111 instead of running here, and
            // successHandler acts only on that value.
            successHandler.sendEmptyMessageDelayed(111, 500);
            
        }
        
        @Override
        public void onFailure(int status) {
            loadingDialog.dismissLoading();
            showResetError();
        }
        
        @Override
        public void onException(Exception e) {
            loadingDialog.dismissLoading();
            showResetError();
        }
    };
    
    /**
     * Reads the password from pwdInput when the message runs and passes it with the phone under
     * "usrname" and "password". RESULT_OK is then set for the caller before this screen finishes.
     */
    Handler successHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 111:
                    // 这里直接跳转到登录页面
                    Intent intent = new Intent(ResetPwdEditActivity.this, LoginActivity.class);
                    intent.putExtra("usrname", phone);
                    intent.putExtra("password", pwdInput.getText().toString());
                    AppUtils.startActivity(ResetPwdEditActivity.this, intent);
                    
                    setResult(RESULT_OK);
                    finish();
                    break;
                
                default:
                    break;
                
            }
        };
    };
    
    @Override
    public void initParams() {
        // Keys must match newIntent; a missing extra leaves the field null.
        Intent it = getIntent();
        code = it.getStringExtra("code");
        phone = it.getStringExtra("phone");
        AppUtils.log("ResetPwdEditActivity", "mCode = " + code);
        AppUtils.log("ResetPwdEditActivity", "mPhone = " + phone);
    }
    
    @Override
    public void initViews() {
        titleText = (TextView) findViewById(R.id.tvTitle);
        pwdInput = (EditText) findViewById(R.id.etPwd);
        pwdAgainInput = (EditText) findViewById(R.id.etPwdAgain);
        confirmButton = (Button) findViewById(R.id.btnConfirm);
        alertLayout = (LinearLayout) findViewById(R.id.llAlert);
    }
    
    @Override
    public void initData() {
        // loadingDialog must exist before the confirm button can call submitNewPassword.
        loadingDialog = new LoadingDialog(this, getResources().getString(
                R.string.phone_verify_loading));
        loadingDialog.setAlertView(alertLayout);
        titleText.setText(R.string.reset_pwd_edit_title);
    }
    
    @Override
    public void initListeners() {
        // Only the first password field gets the watcher.
        findViewById(R.id.ivBack).setOnClickListener(this);
        createPasswordWatcher();
        pwdInput.addTextChangedListener(passwordWatcher);
        confirmButton.setOnClickListener(this);
    }
    
    /**
     * Only GetType fills the map. newPassword comes from the repeat field, which submitNewPassword
     * has already checked equals the first. Other types give an empty map.
     */
    public Map<String, String> getRequestParams(DataType requestType) {
        Map<String, String> params = new HashMap<String, String>();
        if (DataType.GetType == requestType) {
            params.put("phone", phone);
            params.put("certCode", code);
            params.put("newPassword", pwdAgainInput.getText().toString());
        }
        return params;
    }
}
