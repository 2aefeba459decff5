/*
 * Runs the registration screen: the user enters a phone number, a password and an optional invitor
 * code, and the screen requests an auth code for that phone. Control runs from the get-code button
 * through validateInput, a confirmation dialog and requestAuthCode. When UserSession.errorCode is
 * "-158", user info is fetched and saved first. The fields phone, pwd and invitor are filled by
 * validateInput and later read by getRequestParams and the intent for RegistVerifyActivity. Any
 * child screen returning RESULT_OK closes this one with the same result.
 */
package com.pelrirex.xunjia.common.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.data.prefs.UserStore;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.dialog.FilterDialog;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.purchase.OrderBaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles clicks itself: the get-code button, back arrow, clear icons and the dialog's cancel and
 * confirm buttons all route to onClick by view id.
 */
public class RegistGetAuthCodeActivity extends OrderBaseActivity implements View.OnClickListener {

	/** Opens registration (v1 GuidanceActivity). */
	public static Intent createIntent(Context context) {
		return new Intent(context, RegistGetAuthCodeActivity.class);
	}

    private EditText phoneEdit, pwdEdit, invitorEdit;
    private LoadingDialog authLoadingDialog, registLoadingDialog;
    private LinearLayout alertLayout;
    private TitleBar titleBar;
    private Button getAuthCodeButton;
    /**
     * Filled only by validateInput; phone has its tab and space separators removed, so it holds
     * digits as typed, ready for the request and the dialog.
     */
    private String phone, pwd, invitor;

    private TextWatcher phoneWatcher;
    /**
     * Null until initViews runs; the text watchers dereference them, so listeners must be attached
     * after the views are bound.
     */
    private ImageView clearPhoneButton = null, clearPwdButton = null, clearInvitorButton = null;

    /**
     * Built once on first showRegistDialog and reused; dialogWindow is cached with it so later
     * shows skip the setup.
     */
    private FilterDialog dialog;
    private Window dialogWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the superclass onCreate runs, so any view lookups made while it
        // runs find this layout.
        setContentView(R.layout.activity_regist_get_authcode);
        super.onCreate(savedInstanceState);

        AppUtils.logDebug("RegistGetAuthCodeActivity", "onCreate.");
        configTitleBar();
    }

    private void configTitleBar() {
        // The guidance button opens LoginActivity with request code 0; if login returns RESULT_OK,
        // onActivityResult closes this screen too.
        titleBar = getTitleBar(this, new TitleBar.TitleBarListener() {
            @Override
            public void onGuidanceClick() {
                Analytics.onEvent(RegistGetAuthCodeActivity.this, "XSignupIn");
                Intent intent = LoginActivity.createIntent(RegistGetAuthCodeActivity.this);
                AppUtils.startActivityForResult(RegistGetAuthCodeActivity.this, intent, 0);
            }
        });

        titleBar.setGuidanceText(getString(R.string.guidance_regist));
        titleBar.setGuidanceButton(R.string.guidance_login, R.drawable.transparent, getResources().getColor(R.color.white));
    }

    private void createPhoneWatcher() {
        phoneWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty phone field greys out and disables the get-code button and hides the
                // clear icon; any text enables them again.
                if (TextUtils.isEmpty(s)) {
                    getAuthCodeButton.setTextColor(
                            getResources().getColor(R.color.text_gray_disabled));
                    AppUtils.setViewBackground(getAuthCodeButton, R.drawable.btn_disabled);
                    getAuthCodeButton.setClickable(false);
                    clearPhoneButton.setVisibility(View.GONE);
                } else {
                    getAuthCodeButton.setTextColor(
                            getResources().getColor(R.color.white));
                    AppUtils.setViewBackground(getAuthCodeButton, R.drawable.btn_selector_login_login);
                    getAuthCodeButton.setClickable(true);
                    clearPhoneButton.setVisibility(View.VISIBLE);
                }

                // Insert a separator after the 3rd and 8th character while typing
                if (before < count && !s.equals("")) {
                    // Only growth of the text (before < count) triggers a separator, so deleting
                    // never adds one. Typing "138" gives length 3, so the text becomes "138\t"
                    // with the cursor at 4; typing on to "138\t1234" gives length 8 and another
                    // tab. The setText call fires this watcher again, but the new length (4 or 9)
                    // matches no case, so it stops there.
                    switch (s.length()) {
                        case 3:
                        case 8:
                            phoneEdit.setText(s + "\t");
                            phoneEdit.setSelection(s.length() + 1);
                            break;
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    /**
     * Checks run in order and only the first failure is shown as an alert. Example:
     * "138\t1234\t5678" is reduced to "13812345678" before AppUtils.isValidPhone sees it. The
     * password must be 6 to 16 characters inclusive after trimming; the invitor code is read but
     * never checked.
     */
    private boolean validateInput() {
        boolean check = false;
        phone = phoneEdit.getText().toString().trim();
        phone = phone.replaceAll("\t", "");
        phone = phone.replaceAll(" ", "");
        pwd = pwdEdit.getText().toString().trim();
        invitor = invitorEdit.getText().toString().trim();

        if (!AppUtils.isValidPhone(phone)) {
            ToastUtils2.showAlert(RegistGetAuthCodeActivity.this, R.string.error_regist_getcode_phone_error, alertLayout);
        } else if (pwd.length() < 6 || pwd.length() > 16) {
            ToastUtils2.showAlert(RegistGetAuthCodeActivity.this, R.string.error_regist_pwd_error, alertLayout);
        } else {
            check = true;
        }
        return check;
    }

    /**
     * tipErrorCode is "" after a successful code request, or "-12" / "-13" when the server
     * returned those codes; it goes to RegistVerifyActivity along with the phone, password and
     * invitor code.
     */
    private void startVerifyActivity(String tipErrorCode) {
        Intent intent = RegistVerifyActivity.newIntent(RegistGetAuthCodeActivity.this, phone, pwd, invitor, tipErrorCode);
        AppUtils.startActivityForResult(RegistGetAuthCodeActivity.this, intent, 0);
    }

    /**
     * Every branch dismisses authLoadingDialog first, so the spinner never outlives the request
     * whatever the outcome.
     */
    private HttpRequest.HttpCallback authCodeCallback = new HttpRequest.HttpCallback() {
        @Override
        public void onSuccess(String jsonData) {
            authLoadingDialog.dismiss();
            startVerifyActivity("");
        }

        @Override
        public void onError(int responseError) {
            AppUtils.logError("RegistGetAuthCodeActivity", "code responseError = " + responseError);
            authLoadingDialog.dismiss();
            // Codes -12 and -13 still open the verify screen and pass the code on, while -11, -10,
            // -5 and -3 keep the user here with an alert; any other code is only logged.
            switch (responseError) {
                case -13:
                    startVerifyActivity("-13");
                    break;
                case -12:
                    startVerifyActivity("-12");
                    break;
                //手机号码不能为空
                case -11:
                    ToastUtils2.showAlert(RegistGetAuthCodeActivity.this, R.string.error_regist_phone_null, alertLayout);
                    break;
                //此手机号已经注册
                case -10:
                    ToastUtils2.showAlert(RegistGetAuthCodeActivity.this, R.string.error_regist_phone_registed, alertLayout);
                    break;
                //此手机号已经绑定
                case -5:
                    ToastUtils2.showAlert(RegistGetAuthCodeActivity.this, R.string.error_regist_phone_binded, alertLayout);
                    break;
                case -3:
                    ToastUtils2.showAlert(RegistGetAuthCodeActivity.this, R.string.error_regist_phone, alertLayout);
                    break;
            }
        }

        @Override
        public void onParseError(Exception e) {
            authLoadingDialog.dismiss();
            AppUtils.logError("RegistGetAuthCodeActivity", "code resolveDataError");
        }

        @Override
        public void onNoNetwork() {
            authLoadingDialog.dismiss();
            AppUtils.logError("RegistGetAuthCodeActivity", "code noNetWorkError");
        }

        @Override
        public void onSuccessCode(int statusCode) {
            // A non-success HTTP status only closes the spinner; the user sees no message.
            authLoadingDialog.dismiss();
        }
    };

    @Override
    public void initParams() {

    }

    @Override
    public void initViews() {
        phoneEdit = (EditText) this.findViewById(R.id.etPhone);
        pwdEdit = (EditText) this.findViewById(R.id.etPwd);
        invitorEdit = (EditText) this.findViewById(R.id.etInvitor);
        alertLayout = (LinearLayout) this.findViewById(R.id.llAlert);
        getAuthCodeButton = (Button) this.findViewById(R.id.btnGetAuthCode);
        clearPhoneButton = (ImageView) findViewById(R.id.iv_clear_phone);
        clearPwdButton = (ImageView) findViewById(R.id.iv_clear_pwd);
        clearInvitorButton = (ImageView) findViewById(R.id.iv_clear_invitor);
    }

    @Override
    public void initData() {
        // Both dialogs show the same text. registLoadingDialog serves the user-info fetch in
        // registerCloseReceiver and authLoadingDialog serves the auth-code request; only the
        // latter is attached to alertLayout.
        registLoadingDialog = new LoadingDialog(this,
                getResources().getString(R.string.phone_verify_loading));
        authLoadingDialog = new LoadingDialog(this,
                getResources().getString(R.string.phone_verify_loading));
        authLoadingDialog.attachTo(alertLayout);
    }

    @Override
    public void initListeners() {
        getAuthCodeButton.setOnClickListener(this);
        // The button starts unclickable and stays so until the phone watcher sees text.
        getAuthCodeButton.setClickable(false);
        createPhoneWatcher();
        phoneEdit.addTextChangedListener(phoneWatcher);
        findViewById(R.id.ivBack).setOnClickListener(this);
        clearPhoneButton.setOnClickListener(this);
        clearPwdButton.setOnClickListener(this);
        clearInvitorButton.setOnClickListener(this);
        // Logs each edit and toggles the password clear icon in afterTextChanged, once the text
        // has settled.
        pwdEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                AppUtils.logDebug("RegistGetAuthCodeActivity", "etPwd onTextChanged start=" + start + ";before=" + before + ";count=" + count);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                AppUtils.logDebug("RegistGetAuthCodeActivity", "etPwd beforeTextChanged start=" + start + ";after=" + after + ";count=" + count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                AppUtils.logDebug("RegistGetAuthCodeActivity", "etPwd afterTextChanged");
                if (TextUtils.isEmpty(s)) {
                    clearPwdButton.setVisibility(View.GONE);
                } else {
                    clearPwdButton.setVisibility(View.VISIBLE);
                }
            }
        });
        // Same pattern as the password watcher, but the logs include the invitor text itself.
        invitorEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                AppUtils.logDebug("RegistGetAuthCodeActivity", "etInvitor onTextChanged s=" + s + ";start=" + start + ";before=" + before + ";count=" + count);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                AppUtils.logDebug("RegistGetAuthCodeActivity", "etInvitor beforeTextChanged s=" + s + ";start=" + start + ";after=" + after + ";count=" + count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                AppUtils.logDebug("RegistGetAuthCodeActivity", "etInvitor afterTextChanged s=" + s);
                if (TextUtils.isEmpty(s)) {
                    clearInvitorButton.setVisibility(View.GONE);
                } else {
                    clearInvitorButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public Map<String, String> getRequestParams(BaseActivity.DataType type) {

        Map<String, String> params = new HashMap<String, String>();
        // Only GetType gets the phone parameter; any other type yields an empty map. phone must
        // already be set by validateInput, or null is sent.
        if (BaseActivity.DataType.GetType == type) {
            params.put("phone", phone);
        }
        return params;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                AppUtils.finishActivity(this);
                break;
            // Valid input only opens the confirmation dialog; the request itself waits for the
            // dialog's confirm button.
            case R.id.btnGetAuthCode:
                if (validateInput()) {
                    showRegistDialog();
                }
                break;

            // Dialog buttons reach this method because bindDialogButtons registers this activity
            // as their listener.
            case R.id.tvDlgCancel:
                dialog.dismiss();
                break;

            case R.id.tvDlgConfirm:
                Analytics.onEvent(this, "XSignupGetCode");//用户输入手机号码点击获取验证码
                dialog.dismiss();
                // The keyboard is hidden before the request starts so it does not cover the
                // loading dialog or alerts.
                AppUtils.hideKeyboard(RegistGetAuthCodeActivity.this, phoneEdit);
                requestAuthCode();
                break;

            case R.id.iv_clear_phone:
                // Clearing the text fires the phone watcher, which also disables the get-code
                // button and hides this icon.
                phoneEdit.setText("");
                break;

            case R.id.iv_clear_pwd:
                pwdEdit.setText("");
                break;

            case R.id.iv_clear_invitor:
                invitorEdit.setText("");
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result;
        // Back is handled on key release and consumed, closing the screen through
        // AppUtils.finishActivity instead of the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppUtils.finishActivity(this);
            result = true;
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    private void showRegistDialog() {
        // Window setup runs only on the first show; later shows reuse the same dialog and window.
        if (dialog == null) {
            dialog = new FilterDialog(this);
            dialog.setCanceledOnTouchOutside(true);
            dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialog.onWindowAttributesChanged(lp);
            lp.y = (int) this.getResources().getDimension(R.dimen.publish_cancel_y);
        }
        dialog.show();

        // The content view is set after show on every call, so the title, text and the cleaned
        // phone number are refreshed and the buttons are found again and rebound each time.
        dialogWindow.setContentView(R.layout.dlg_warn_new);
        TextView dlgTitle = (TextView) dialogWindow.findViewById(R.id.tvDlgTitle);
        dlgTitle.setText(R.string.regist_verify_regist_dlg_title);
        TextView dlgContent = (TextView) dialogWindow.findViewById(R.id.tvDlgContent);
        TextView dlgPhone = (TextView) dialogWindow.findViewById(R.id.tvDlgPhone);
        dlgPhone.setVisibility(View.VISIBLE);
        dlgPhone.setText(phone);
        dlgContent.setText(R.string.regist_verify_regist_dlg_hint_new);
        bindDialogButtons(dialogWindow);
    }

    private void bindDialogButtons(Window dialogWindow) {
        View cancelButton = dialogWindow.findViewById(R.id.tvDlgCancel);
        cancelButton.setOnClickListener(this);
        View confirmButton = dialogWindow.findViewById(R.id.tvDlgConfirm);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Resolves the string resource through the given activity and shows it as a toast, passing
     * null as the third argument.
     */
    private void showToastById(Activity ctx, int msgId) {
        String msg = ctx.getResources().getString(msgId);
        ToastUtils2.showToast(ctx, msg, null);
    }

    /**
     * Requests user info with no parameters. On success it stores the parsed data in UserStore and
     * UserSession, then calls requestAuthCode, which checks UserSession.errorCode again. Errors
     * and unexpected status codes show a generic login-error toast, while parse and network
     * failures only close the spinner.
     */
    public void registerCloseReceiver() {
        registLoadingDialog.request(ApiUrls.baseUrl + ApiUrls.userInfoPath, null, new HttpRequest.HttpCallback() {

            @Override
            public void onSuccess(String jsonData) {
                AppUtils.logError("RegistGetAuthCodeActivity", "response_json_string = " + jsonData);
                registLoadingDialog.dismiss();
                String resolveDataJsonData = AppUtils.parseResponse(jsonData);
                UserStore.saveUserInfo(RegistGetAuthCodeActivity.this, resolveDataJsonData);
                UserSession.saveSession(resolveDataJsonData);
                requestAuthCode();
            }

            @Override
            public void onError(int responseError) {
                registLoadingDialog.dismiss();
                showToastById(RegistGetAuthCodeActivity.this, R.string.login_error_other);
            }

            @Override
            public void onParseError(Exception e) {
                registLoadingDialog.dismiss();
            }

            @Override
            public void onNoNetwork() {
                registLoadingDialog.dismiss();
            }

            @Override
            public void onSuccessCode(int statusCode) {
                registLoadingDialog.dismiss();
                showToastById(RegistGetAuthCodeActivity.this, R.string.login_error_other);
            }

        }, true, false);
    }

    private void requestAuthCode() {
        // The error code "-158" sends the flow through the user-info fetch before the code
        // request; otherwise the auth code is requested at once with the phone parameter from
        // getRequestParams.
        if (UserSession.errorCode.equals("-158")) {
            registerCloseReceiver();
        } else {
            authLoadingDialog.request(ApiUrls.baseUrl + ApiUrls.authCodePath, getRequestParams(BaseActivity.DataType.GetType), authCodeCallback, true, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both LoginActivity and RegistVerifyActivity start with request code 0 and requestCode is
        // not checked, so RESULT_OK from either closes this screen and passes RESULT_OK up to its
        // caller.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

}
