/*
 * Collects a phone number, asks the user to confirm it in a dialog, and then requests an
 * authentication code from the server. BaseActivity's init hooks are overridden here: initParams
 * reads the request type from the launching intent, initViews binds the views, initData builds the
 * loading dialog and labels, and initListeners wires the clicks and the text watcher. initData and
 * initListeners use views bound in initViews, so initViews must run first. When the code request
 * succeeds, GetAuthCodeVerifyActivity opens for a result. If that screen returns RESULT_OK, this
 * one passes RESULT_OK back and finishes too.
 */
package com.pelrirex.xunjia.common.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.dialog.FilterDialog;
import com.pelrirex.xunjia.common.frame.ui.webview.CommonWebViewActivity;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取验证码
 */

public class GetAuthCodeActivity extends BaseActivity implements OnClickListener {

    /**
     * The field's text contains tab separators that the text watcher inserts, so it must not be
     * used as the number directly.
     */
    private EditText phoneEdit;//手机号输入框
    private LinearLayout registButton;//发送验证码按钮
    private LinearLayout alertLayout;
    private LoadingDialog loadingDialog;//对话框
    private TextView registText;//发送验证码
    /**
     * Holds the tab-stripped number. It is set when the send button is clicked and later read by
     * the confirm dialog, buildParams and the success callback.
     */
    private String phone;
    /**
     * The "type" extra from the launching intent. It is sent unchanged with the code request and
     * passed on to the verify screen, and it stays null if the extra is missing.
     */
    private String type;
    private TextWatcher textWatcher;

    /**
     * Created lazily on the first showRegistDialog call and then reused; dialogWindow is that
     * dialog's window.
     */
    private FilterDialog dialog;
    private Window dialogWindow;
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base class's onCreate runs.
        setContentView(R.layout.activity_get_authcode);
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the watcher that enables the send button only while the field has text, and that
     * groups the digits as they are typed.
     */
    private void initTextWatcher() {
        textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The button's look and clickability are switched together, so an empty field can
                // never trigger a send.
                if (TextUtils.isEmpty(s)) {
                    registText.setTextColor(getResources().getColor(
                            R.color.text_send_code));
                    registButton
                            .setBackgroundResource(R.drawable.btn_gray);
                    registButton.setClickable(false);
                } else {
                    registText.setTextColor(getResources().getColor(R.color.white));
                    registButton
                            .setBackgroundResource(R.drawable.btn_selector_orange);
                    registButton.setClickable(true);
                }
                // 输入时在第3位和第8位后插入分隔符
                if (before < count && !s.equals("")) {
                    // Only insertions reach this point, so backspace can remove a separator
                    // without it being added again. Example: typing the third digit gives "138",
                    // which becomes "138\t" with the cursor at 4. Typing the fourth digit after
                    // that gives length 8 ("138\t1234"), which becomes "138\t1234\t". An 11-digit
                    // number therefore shows as groups of 3, 4 and 4.
                    switch (s.length()) {
                        case 3:
                            // setText calls onTextChanged again, but the new length is 4 or 9, not
                            // 3 or 8, so the switch does nothing and the recursion ends.
                            phoneEdit.setText(s + "\t");
                            phoneEdit.setSelection(s.length() + 1);
                            break;
                        case 8:
                            phoneEdit.setText(s + "\t");
                            phoneEdit.setSelection(s.length() + 1);
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

    }

    /**
     * Uses registText and titleText, so it depends on initViews having run.
     */
    private void initTitle() {
        titleText.setText(R.string.phone_verify_title);
        registText.setText(R.string.phone_verify_btn);
    }

    /**
     * The "type" extra set here is the one initParams reads back.
     */
    public static Intent createIntent(Context context,String type) {
        Intent intent=new Intent(context, GetAuthCodeActivity.class);
        intent.putExtra("type",type);
        return intent;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack: {
                AppUtils.closeActivity(this);
                break;
            }
            case R.id.llBtnRegist: {
                // Removes the tabs the watcher inserted, so "138\t1234\t5678" is checked as
                // "13812345678".
                phone = phoneEdit.getText().toString().trim()
                        .replaceAll("\t", "");
                if (AppUtils.isPhoneNumber(phone)) {
                    showRegistDialog();
                } else {
                    ToastUtils2.showAlert(this,
                            R.string.error_regist_getcode_phone_error,
                            alertLayout);
                }
                break;
            }
            // llCancel and llConfirm exist only in the dialog layout, so dialog is already
            // non-null when these cases run.
            case R.id.llCancel: {
                dialog.dismiss();
                break;
            }
            case R.id.llConfirm: {
                dialog.dismiss();
                // Hides the keyboard before the network request starts.
                AppUtils.hideKeyboard(this, phoneEdit);
                requestAuthCode();
                break;
            }
            case R.id.tvXinXin:{
                CommonWebViewActivity.start2(GetAuthCodeActivity.this, ApiUrls.host+"/soft/ty/template/service.html", false);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 拦截返回按键
            // Back goes through AppUtils.closeActivity instead of the default finish.
            AppUtils.closeActivity(this);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void showRegistDialog() {
        if (dialog==null){
            dialog = new FilterDialog(this);
            dialog.setCanceledOnTouchOutside(true);
            dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialog.onWindowAttributesChanged(lp);
            // The dialog's vertical offset comes from a dimension resource.
            lp.y = (int) getResources().getDimension(
                    R.dimen.publish_cancel_y);
        }
        dialog.show();
        // The content view is set again on every show, which replaces the views, so the listeners
        // must be bound again each time.
        dialogWindow.setContentView(R.layout.dlg_warn_with_title);
        TextView tvTitle = (TextView) dialogWindow
                .findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.regist_verify_regist_dlg_title);
        TextView tvDlgContent = (TextView) dialogWindow
                .findViewById(R.id.tvDlgContent);

        StringBuffer content = new StringBuffer();
        content.append(getResources().getString(
                R.string.regist_verify_regist_dlg_hint));
        // The message is the hint string followed by the stripped number.
        content.append(phone);
        tvDlgContent.setText(content.toString());
        bindDialogListeners(dialogWindow);
    }

    private void bindDialogListeners(Window window) {
        window.findViewById(R.id.llConfirm).setOnClickListener(this);
        window.findViewById(R.id.llCancel).setOnClickListener(this);
    }

    private void requestAuthCode() {
        // In "date" mode, AppUtils.handleDateMode handles the action and no request is sent.
        if (UserSession.mode.equals("date")){
            AppUtils.handleDateMode(this);
        }else{
            loadingDialog.request(
                    ApiUrls.host + ApiUrls.getCodePath,
                    buildParams(DataType.GetType),
                    callback, true, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from the verify screen closes both screens, and the result is passed up to
        // whoever started this one.
        if(resultCode==RESULT_OK){
            setResult(RESULT_OK);
            this.finish();
        }
    }

    private HttpRequest.HttpCallback callback = new HttpRequest.HttpCallback() {
        @Override
        public void onServiceError(int errorCode) {
            AppUtils.log("GetAuthCodeActivity", "code serviceError");
            loadingDialog.dismiss();
        }

        @Override
        public void onResponseSuccess(String responseStr) {
            AppUtils.log("GetAuthCodeActivity", "code responseSuccessed");
            // The phone and type are handed to the verify screen, which uses them for resending
            // and binding. Request code 0 leads back to onActivityResult above.
            Intent intent = GetAuthCodeVerifyActivity.createIntent(GetAuthCodeActivity.this,phone,type);
            AppUtils.startActivityForResult(GetAuthCodeActivity.this,intent,0);

        }

        @Override
        public void onResponseError(int errorCode) {
            AppUtils.log("GetAuthCodeActivity", "code responseError = "
                    + errorCode);
            loadingDialog.dismiss();
            // Only errors -3 and -5 show an alert (the phone-format and phone-bind strings). Other
            // codes just close the loading dialog.
            switch (errorCode) {
                case -3: {
                    ToastUtils2.showAlert(GetAuthCodeActivity.this,
                            R.string.error_regist_phone_layout_error,
                            alertLayout);
                    break;
                }
                case -5: {
                    ToastUtils2.showAlert(GetAuthCodeActivity.this,
                            R.string.error_regist_phone_bind, alertLayout);
                    break;
                }
            }
        }

        @Override
        public void onDataError(Exception e) {
            loadingDialog.dismiss();
            AppUtils.log("GetAuthCodeActivity", "code resolveDataError");
        }

        @Override
        public void onNoNetwork() {
            loadingDialog.dismiss();
            AppUtils.log("GetAuthCodeActivity", "code noNetWorkError");
        }
    };

    @Override
    public void initParams() {
        Intent intent=getIntent();
        if (intent!=null) {
            type=intent.getStringExtra("type");
        }
    }

    @Override
    public void initViews() {
        phoneEdit = (EditText) findViewById(R.id.etPhone);
        registButton = (LinearLayout) findViewById(R.id.llBtnRegist);
        alertLayout = (LinearLayout) findViewById(R.id.llAlert);
        registText = (TextView) findViewById(R.id.tvRegist);
        titleText= (TextView) findViewById(R.id.tvTitle);
    }

    @Override
    public void initData() {
        // The alert layout is shared, so the loading dialog and ToastUtils2 messages appear in the
        // same area.
        loadingDialog = new LoadingDialog(this, getResources()
                .getString(R.string.phone_verify_loading));
        loadingDialog.setAlertView(alertLayout);
        initTitle();
    }

    @Override
    public void initListeners() {
        registButton.setOnClickListener(this);
        // The button starts unclickable and stays that way until the watcher sees text.
        registButton.setClickable(false);
        initTextWatcher();
        phoneEdit.addTextChangedListener(textWatcher);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.tvXinXin).setOnClickListener(this);
    }

    /**
     * Fills the phone and type only for DataType.GetType, and any other type returns an empty map.
     */
    public Map<String, String> buildParams(BaseActivity.DataType type) {
        Map<String, String> params = new HashMap<>();
        if (BaseActivity.DataType.GetType == type) {
            params.put("phone", phone);
            params.put("type",this.type);
        }
        return params;
    }

}
