/*
 * Collects a phone number for a password reset and asks the server to send a verification code to
 * it. A watcher on the phone field greys out the request button while the field is empty and
 * inserts tab separators as digits are typed. On click the tabs are stripped, the number is
 * checked and stored in the phone field, and a confirmation dialog shows it. Confirming sends a
 * GET request with the phone and type 2 through the loading dialog, and a successful reply opens
 * the verification screen with the same number.
 */
package com.pelrirex.xunjia.common.account;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.dialog.FilterDialog;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.purchase.OrderBaseActivity;

import java.util.HashMap;
import java.util.Map;

public class ResetPwdGetAuthCodeActivity extends OrderBaseActivity implements View.OnClickListener {

    /**
     * 请求
     */
    private LoadingDialog loadingRequester;
    /**
     * Every branch hides the loading dialog first. A network failure or unparsable data is
     * logged and shows the general error message.
     */
    private HttpRequest.HttpCallback responseListener = new HttpRequest.HttpCallback() {
        @Override
        public void onServiceError(int code) {
            loadingRequester.hideLoading();
            // Service errors are not told apart by code here: every code shows the general
            // reset-phone message.
            ToastUtils2.showAlert(ResetPwdGetAuthCodeActivity.this, R.string.error_reset_pwd_phone_other, alertLayout);
        }

        @Override
        public void onNoNetworkError() {
            loadingRequester.hideLoading();
            AppUtils.log("ResetPwdGetAuthCodeActivity", "code noNetWorkError");
            ToastUtils2.showAlert(ResetPwdGetAuthCodeActivity.this, R.string.error_reset_pwd_phone_other, alertLayout);
        }

        @Override
        public void onSuccess(String response) {
            loadingRequester.hideLoading();
            // Only a success moves on; gotoVerify uses the phone field, which the validation
            // method filled before the dialog was confirmed.
            gotoVerify();
        }

        @Override
        public void onResponseError(int code) {
            AppUtils.log("ResetPwdGetAuthCodeActivity", "code responseError = " + code);
            loadingRequester.hideLoading();
            // Code 20 shows the unregistered-phone message and -3 the phone-error message; any
            // other code, for example 5, falls through to the general message.
            if (code == 20) {
                ToastUtils2.showAlert(ResetPwdGetAuthCodeActivity.this, R.string.error_reset_pwd_phone_unregist, alertLayout);
            } else if (code == -3) {
                ToastUtils2.showAlert(ResetPwdGetAuthCodeActivity.this, R.string.error_reset_pwd_phone_error, alertLayout);
            } else {
                ToastUtils2.showAlert(ResetPwdGetAuthCodeActivity.this, R.string.error_reset_pwd_phone_other, alertLayout);
            }
        }

        @Override
        public void onResolveDataError(Exception e) {
            loadingRequester.hideLoading();
            AppUtils.log("ResetPwdGetAuthCodeActivity", "code resolveDataError");
            ToastUtils2.showAlert(ResetPwdGetAuthCodeActivity.this, R.string.error_reset_pwd_phone_other, alertLayout);
        }
    };

    /**
     * UI
     */
    private TextView titleText;
    private EditText phoneEdit;
    private Button getAuthCodeButton;
    private LinearLayout alertLayout;
    private FilterDialog dialog;
    private Window dialogWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the superclass onCreate runs, so any view lookups made during
        // the superclass's creation find this screen's views.
        setContentView(R.layout.activity_reset_pwd);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initParams() {

    }

    @Override
    public void initViews() {
        titleText = (TextView) findViewById(R.id.tvTitle);
        phoneEdit = (EditText) findViewById(R.id.etPhone);
        getAuthCodeButton = (Button) findViewById(R.id.btnGetAuthCode);
        // The loading dialog and every alert on this screen are shown inside this layout.
        alertLayout = (LinearLayout) findViewById(R.id.llAlert);
    }

    @Override
    public void initData() {
        // The loading dialog both shows progress and sends the HTTP requests, and it reports into
        // alertLayout.
        loadingRequester = new LoadingDialog(this, getResources().getString(R.string.phone_verify_loading));
        loadingRequester.setAlertLayout(alertLayout);

        titleText.setText(R.string.reset_pwd_title);
    }

    @Override
    public void initListeners() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        // This only builds the phone TextWatcher, and it must run before the next line so that a
        // watcher exists to register.
        registerCloseReceiver();
        phoneEdit.addTextChangedListener(phoneWatcher);
        getAuthCodeButton.setOnClickListener(this);
    }

    /*
     * 监听手机号输入
     */

    private TextWatcher phoneWatcher;

    /**
     * Builds the phone-field watcher, which toggles the request button's look and clickability on
     * emptiness and formats the number with tab separators.
     */
    private void registerCloseReceiver() {
        phoneWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text, including after every digit is deleted, greys out the button and
                // stops clicks; any text restores it.
                if (TextUtils.isEmpty(s)) {
                    AppUtils.setBackgroundResource(getAuthCodeButton, R.drawable.btn_login_login_hit);
                    getAuthCodeButton.setClickable(false);
                } else {
                    AppUtils.setBackgroundResource(getAuthCodeButton, R.drawable.btn_selector_login_login);
                    getAuthCodeButton.setClickable(true);
                }

                // Separators are added only when the text grew (count greater than before). Typing
                // the third digit turns 138 into 138 plus a tab, length 4; four more digits bring
                // the length to 8 and a second tab follows. The setText call re-enters this method
                // with length 4 or 9, so no further tab is added.
                if (!(before >= count) && !s.equals("")) {
                    switch (s.length()) {
                        case 3:
                            phoneEdit.setText(s + "\t");
                            // s still holds the text before the tab, so length plus one puts the
                            // cursor just after the appended tab.
                            phoneEdit.setSelection(s.length() + 1);
                            break;
                        case 8:
                            phoneEdit.setText(s + "\t");
                            phoneEdit.setSelection(s.length() + 1);
                            break;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key hides the keyboard and closes the screen, returning true so default back
        // handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppUtils.hideSoftInput(this, phoneEdit);
            AppUtils.closeActivity(this);
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Holds the number without separators; set by the validation method and read by the dialog,
     * the request parameters and gotoVerify.
     */
    private String phone;

    /**
     * 验证手机号是否合法
     */
    private boolean unregisterCloseReceiver() {
        phone = phoneEdit.getText().toString().trim();
        // The tabs inserted by the watcher are removed so that validation and the request see only
        // the digits.
        phone = phone.replaceAll("\t", "");

        // An invalid number shows an alert, and false keeps the confirmation dialog from opening;
        // phone still holds the rejected value.
        if (!AppUtils.isPhoneNumber(phone)) {
            ToastUtils2.showAlert(this, R.string.error_regist_getcode_phone_error, alertLayout);
            return false;
        } else {
            return true;
        }

    }

    /**
     * 显示dialog
     */
    private void showConfirmDialog() {
        // The dialog and its window are created once and reused, because dismissDialog here does
        // not clear them.
        if (dialog == null) {
            dialog = new FilterDialog(this);
            dialog.setCanceledOnTouchOutside(true);
            dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialog.onWindowAttributesChanged(lp);
            // The vertical offset comes from a dimension resource, truncated to whole pixels.
            lp.y = (int) getResources().getDimension(R.dimen.publish_cancel_y);
        }
        dialog.show();
        // The content view and texts are set after show on every call, so each showing displays
        // the current phone value.
        dialogWindow.setContentView(R.layout.dlg_warn_new);
        TextView titleText = (TextView) dialogWindow.findViewById(R.id.tvDlgTitle);
        titleText.setText(R.string.regist_verify_regist_dlg_title);
        TextView contentText = (TextView) dialogWindow.findViewById(R.id.tvDlgContent);
        TextView phoneText = (TextView) dialogWindow.findViewById(R.id.tvDlgPhone);
        phoneText.setVisibility(View.VISIBLE);
        phoneText.setText(phone);
        contentText.setText(R.string.regist_verify_regist_dlg_hint_new);

        // Cancel and confirm are routed to this activity's onClick, which handles them by id.
        bindDialogButtons(dialogWindow);
    }

    /**
     * 绑定dialog按钮
     */
    private void bindDialogButtons(Window view) {

        view.findViewById(R.id.tvDlgCancel).setOnClickListener(this);
        view.findViewById(R.id.tvDlgConfirm).setOnClickListener(this);
    }

    /**
     * 获取验证码
     */
    private void requestAuthCode() {
        // When UserSession.mode is "date", no request is sent and AppUtils.handleDateMode handles
        // the click instead.
        if (UserSession.mode.equals("date")) {
            AppUtils.handleDateMode(this);
        } else{
        loadingRequester.sendGetRequest(ApiUrls.API_BASE + ApiUrls.RESET_GETCODE,
                getRequestParams(BaseActivity.DataType.GetType), responseListener, true, false);
        }
    }

    @Override
    public Map<String, String> getRequestParams(DataType requestType) {
        Map<String, String> params = new HashMap<String, String>();
        // Only GetType gets parameters, and any other type yields an empty map; type is the fixed
        // string 2 and phone comes from the last validation.
        if (DataType.GetType == requestType) {
            params.put("phone", phone);
            params.put("type", "2");
        }

        return params;
    }
    /**
     * 跳转到获取验证码页面
     */
    private void gotoVerify() {
        // createIntent stores the phone as the "phone" extra, which the verification screen reads
        // back in initParams.
        AppUtils.launchActivity(this, ResetPwdVerifyActivity.createIntent(this, phone));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                AppUtils.hideSoftInput(this, phoneEdit);
                AppUtils.closeActivity(this);
                break;
            case R.id.btnGetAuthCode:
                // The confirmation dialog opens only when validation passes.
                if (unregisterCloseReceiver()) {
                    showConfirmDialog();
                }
                break;
            case R.id.tvDlgConfirm:
                // Confirm closes the dialog and then sends the code request; cancel only closes
                // it.
                dismissDialog();
                requestAuthCode();
                break;
            case R.id.tvDlgCancel://取消
                dismissDialog();
                break;
        }
    }

    private void dismissDialog() {
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from a screen started for a result is passed back to this screen's caller,
        // and this screen finishes.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
