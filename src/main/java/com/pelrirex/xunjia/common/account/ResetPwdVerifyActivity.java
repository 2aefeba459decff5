/*
 * Second step of a password reset: shows the phone number received as the "phone" extra, takes the
 * code the user types, and sends it with the phone to the server. A success opens the edit screen
 * with the code and the phone, and a code error shows an alert. A 60-second countdown keeps the
 * resend button disabled; it is driven by a daemon Timer that posts to a Handler once a second,
 * and a resend through a confirmation dialog restarts it. onPause saves the remaining seconds with
 * a timestamp in UserStore, and onResume recomputes what is left from the elapsed time.
 */
package com.pelrirex.xunjia.common.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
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
import com.pelrirex.xunjia.common.frame.data.prefs.UserStore;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.dialog.FilterDialog;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog2;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.purchase.OrderBaseActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ResetPwdVerifyActivity extends OrderBaseActivity implements View.OnClickListener {
    private String phone;
    /**
     * Set from the code field when Next is clicked, then sent as certCode and passed on to the
     * edit screen.
     */
    private String certCode;

    /**
     * 请求
     */
    private LoadingDialog loadingRequester;

    /**
     * UI
     */
    ConfirmDialog2 dialogHelper;
    private LinearLayout alertLayout;
    private TextView titleText;
    private TextView phoneText;
    private EditText codeEdit;
    private Button nextButton;
    private Button sendCodeButton;

    /**
     * The back-confirmation dialog; both the back icon and the back key show it, and only its
     * confirm button closes the screen.
     */
    private Dialog backDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set first, so view lookups during the superclass's creation find this
        // screen's views.
        setContentView(R.layout.activity_regist_get_authcode_verify);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initParams() {
        // Read from the extra that createIntent sets; getStringExtra gives null if the screen was
        // started without it.
        phone = getIntent().getStringExtra("phone");
        AppUtils.log("ResetPwdVerifyActivity", "mPhone = " + phone);
    }

    @Override
    public void initViews() {
        codeEdit = (EditText) findViewById(R.id.etCode);
        alertLayout = (LinearLayout) findViewById(R.id.llAlert);
        phoneText = (TextView) findViewById(R.id.tvPhone);
        titleText = (TextView) findViewById(R.id.tvTitle);
        nextButton = (Button) findViewById(R.id.btnNext);
        sendCodeButton = (Button) findViewById(R.id.btnGetAuthCode);
    }

    @Override
    public void initData() {
        loadingRequester = new LoadingDialog(this, getResources().getString(R.string.phone_verify_loading));
        loadingRequester.setAlertLayout(alertLayout);
        dialogHelper = new ConfirmDialog2(this);
        // Builds the back-confirmation dialog, which needs the dialogHelper created on the line
        // before.
        unregisterCloseReceiver();
        showPhoneHint();
        // The countdown starts from its initial 60 as soon as setup finishes.
        startCountdown();
    }

    @Override
    public void initListeners() {
        nextButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so this call must come after it to keep Next
        // disabled until the code watcher sees text.
        nextButton.setClickable(false);
        // Builds codeWatcher, which must exist before the next line registers it.
        registerCloseReceiver();
        codeEdit.addTextChangedListener(codeWatcher);
        findViewById(R.id.ivBack).setOnClickListener(this);
    }

    private TextWatcher codeWatcher;

    private void registerCloseReceiver() {
        codeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Next is greyed out and unclickable while the code field is empty and enabled
                // otherwise; the code's length is not checked.
                if (TextUtils.isEmpty(s)) {
                    AppUtils.setBackgroundResource(nextButton, R.drawable.btn_login_login_hit);
                    nextButton.setClickable(false);
                } else {
                    AppUtils.setBackgroundResource(nextButton, R.drawable.btn_selector_login_login);
                    nextButton.setClickable(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    private void unregisterCloseReceiver() {
        // Confirming closes the activity; cancelling leaves it open and does nothing else.
        backDialog = dialogHelper.createConfirmDialog(getResources().getString(R.string.regist_verify_back_dlg_hint).toString(),
                new ConfirmDialog2.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        AppUtils.closeActivity(ResetPwdVerifyActivity.this);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    private void showPhoneHint() {
        // Two spaces separate the hint text from the number.
        phoneText.setText(getString(R.string.regist_verify_hint) + "  " + phone);
        titleText.setText(R.string.regist_verify_authcode_title);
    }

    /**
     * Callers pass the phone under the "phone" key, the key that initParams reads.
     */
    public static Intent createIntent(Context context, String phone) {
        Intent intent = new Intent(context, ResetPwdVerifyActivity.class);
        intent.putExtra("phone", phone);
        return intent;
    }


    private FilterDialog dialog;
    private Window dialogWindow;


    /**
     * 关闭dialog
     */
    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            // The dialog is dropped after it is dismissed, so showGetCodeDialog builds a new
            // FilterDialog each time it shows.
            dialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                // The back icon asks for confirmation, just as the back key does.
                backDialog.show();
                break;
            case R.id.btnGetAuthCode:
                showGetCodeDialog();
                break;
            case R.id.btnNext:
                // The typed code is stored before the parameters are built, because the GetType
                // parameters read certCode.
                certCode = codeEdit.getText().toString();
                loadingRequester.sendGetRequest(ApiUrls.API_BASE + ApiUrls.RESET_VERIFY_CODE,
                        getRequestParams(BaseActivity.DataType.GetType), verifyListener, true, false);
                break;
        }
    }

    private void showGetCodeDialog() {
        // Created only when null, which after dismissDialog is the case on every call.
        if (dialog == null) {
            dialog = new FilterDialog(this);
            dialog.setCanceledOnTouchOutside(true);
            dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialog.onWindowAttributesChanged(lp);
            lp.y = (int) getResources().getDimension(R.dimen.publish_cancel_y);
        }
        dialog.show();
        dialogWindow.setContentView(R.layout.dlg_warn_new);
        // Reuses the warning layout with its title hidden and the content text at 16sp.
        dialogWindow.findViewById(R.id.tvDlgTitle).setVisibility(View.GONE);
        TextView contentText = (TextView) dialogWindow.findViewById(R.id.tvDlgContent);
        contentText.setText(R.string.regist_get_code);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        bindDialogButtons(dialogWindow);
    }

    /**
     * 绑定dialog按钮
     */
    private void bindDialogButtons(Window view) {

        // These buttons get their own listeners, because the activity's onClick has no cases for
        // their ids.
        view.findViewById(R.id.tvDlgConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                requestResendCode();
            }
        });

        view.findViewById(R.id.tvDlgCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
    }

    /**
     * 重新发送验证码
     */
    private void requestResendCode() {
        // In "date" mode no resend is sent, and AppUtils.handleDateMode handles it instead.
        if (UserSession.mode.equals("date")) {
            AppUtils.handleDateMode(this);
        } else{
        // Resends use the same endpoint as the first screen's request, with GetType1 parameters:
        // phone and type 2, without the code.
        loadingRequester.sendGetRequest(ApiUrls.API_BASE + ApiUrls.RESET_GETCODE,
                getRequestParams(BaseActivity.DataType.GetType1), resendListener, true, false);
        }
    }

    /**
     * 验证验证码
     */
    HttpRequest.HttpCallback verifyListener = new HttpRequest.HttpCallback() {
        @Override
        public void onServiceError(int code) {
            // Only a response error shows an alert; service, network and parse failures just hide
            // the loading indicator.
            loadingRequester.hideLoading();
        }

        @Override
        public void onNoNetworkError() {
            loadingRequester.hideLoading();
        }

        @Override
        public void onSuccess(String response) {
            loadingRequester.hideLoading();
            AppUtils.hideSoftInput(ResetPwdVerifyActivity.this, codeEdit);
            // The code that passed verification and the phone are passed to the edit screen.
            AppUtils.launchActivity(ResetPwdVerifyActivity.this, ResetPwdEditActivity.newIntent(ResetPwdVerifyActivity.this, certCode, phone));
        }

        @Override
        public void onResponseError(int code) {
            loadingRequester.hideLoading();
            ToastUtils2.showAlert(ResetPwdVerifyActivity.this, R.string.error_regist_code_error, alertLayout);
        }

        @Override
        public void onResolveDataError(Exception e) {
            loadingRequester.hideLoading();
        }
    };

    /**
     * 重新发送验证码
     */
    private HttpRequest.HttpCallback resendListener = new HttpRequest.HttpCallback() {
        @Override
        public void onServiceError(int code) {
            loadingRequester.hideLoading();
            ToastUtils2.showAlert(ResetPwdVerifyActivity.this, R.string.error_reset_pwd_phone_other, alertLayout);
        }

        @Override
        public void onNoNetworkError() {
            loadingRequester.hideLoading();
            AppUtils.log("ResetPwdVerifyActivity", "code noNetWorkError");
        }

        @Override
        public void onSuccess(String response) {
            loadingRequester.hideLoading();
            // Stopping first cancels the old timer and resets countdown to 60, so the new
            // countdown runs the full minute and does not run alongside the old one.
            stopCountdown();
            startCountdown();
        }

        @Override
        public void onResponseError(int code) {
            AppUtils.log("ResetPwdVerifyActivity", "code responseError = " + code);
            loadingRequester.hideLoading();
            // Code 20 shows the unregistered-phone alert; any other code shows the general one.
            if (code == 20) {
                ToastUtils2.showAlert(ResetPwdVerifyActivity.this, R.string.error_reset_pwd_phone_unregist, alertLayout);
            } else {
                ToastUtils2.showAlert(ResetPwdVerifyActivity.this, R.string.error_reset_pwd_phone_other, alertLayout);
            }
        }

        @Override
        public void onResolveDataError(Exception e) {
            loadingRequester.hideLoading();
            AppUtils.log("ResetPwdVerifyActivity", "code resolveDataError");
        }
    };

    private TimerTask countdownTask;
    private Timer countdownTimer;
    /**
     * Seconds left. The value 60 also marks a countdown that is not running, which onPause checks.
     */
    private int countdown = 60;//倒计时，单位是秒

    /**
     * A Handler created with no arguments binds to the looper of the thread that builds the
     * activity, so the button updates triggered by Timer ticks run there and not on the Timer
     * thread.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Each tick shows the current value and then decrements it. From 60 the button
                    // reads 60s, 59s down to 1s, and the tick after 1s finds 0, stops the timer
                    // and re-enables resend, about 60 seconds after the start.
                    if (countdown != 0) {
                        String time = new StringBuffer().append(countdown).append("s").toString();
                        countdown--;
                        setCountdownText(time);
                    } else {
                        // stopCountdown resets countdown to 60 before the button is re-enabled.
                        stopCountdown();
                        enableResendButton(getResources().getString(R.string.login_resend));
                    }
                    break;
            }
        }
    };

    private void startCountdown() {

        countdownTask = new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer thread, so it only posts message 0 for the
                // Handler to act on.
                countdownHandler.sendEmptyMessage(0);
            }
        };

        // A daemon timer that runs the task immediately and then every 1000 ms.
        countdownTimer = new Timer(true);
        countdownTimer.schedule(countdownTask, 0, 1000);
    }

    private void stopCountdown() {


        // The null checks let this run when no countdown is active, and countdown returns to 60 in
        // every case.
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        countdown = 60;

    }

    private void setCountdownText(String time) {
        AppUtils.setBackgroundResource(sendCodeButton, R.drawable.btn_code_disabled);
        sendCodeButton.setClickable(false);
        sendCodeButton.setTextColor(getResources().getColor(R.color.text_hint_light));
        sendCodeButton.setText(time);
    }

    private void enableResendButton(String time) {
        AppUtils.setBackgroundResource(sendCodeButton, R.drawable.btn_code_normal);
        sendCodeButton.setClickable(true);
        sendCodeButton.setTextColor(getResources().getColor(R.color.text_gold_regist_text));
        sendCodeButton.setText(time);
    }

    /**
     * The first resume only clears this flag; later resumes restore the countdown that onPause
     * saved.
     */
    private boolean firstResume = true;

    @Override
    protected void onResume() {
        if (!firstResume) {
            // Reads the saved remaining seconds (default 60) and the timestamp stored under that
            // number as its key (default 0). Example: paused with countdown 44 at second 1000 and
            // resumed at 1010, the elapsed time is 10 and 44 > 10, so counting resumes from 34. If
            // nothing was saved, startTime 0 makes the elapsed time the full epoch seconds, so
            // resend is enabled.
            int oldTime = UserStore.getInt(this, "time", 60);
            int startTime = UserStore.getInt(this, "" + oldTime, 0);
            long curTimestamp = System.currentTimeMillis() / 1000;
            int time = (int) curTimestamp - startTime;
            if (oldTime > time) {
                // stopCountdown must come before the assignment, because it resets countdown to
                // 60.
                stopCountdown();
                countdown = oldTime - time;
                startCountdown();
            } else {
                enableResendButton(getResources().getString(R.string.login_resend));
            }
        }
        firstResume = false;
        super.onResume();
    }


    @Override
    protected void onPause() {
        // Only a running countdown (not 60) is saved: the current value is the key for the
        // timestamp and is also stored under "time". Stopping then ends the timer while the screen
        // is paused.
        if (countdown != 60) {
            long timestamp = System.currentTimeMillis() / 1000;
            UserStore.putInt(this, "" + this.countdown, (int) timestamp);
            UserStore.putInt(this, "time", this.countdown);
            stopCountdown();
        }

        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from a screen started for a result is passed back, and this screen finishes.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is consumed and shows the confirmation dialog instead of closing the
            // screen.
            backDialog.show();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public Map<String, String> getRequestParams(DataType requestType) {
        Map<String, String> params = new HashMap<String, String>();
        // GetType is the verify request and includes the typed code, while GetType1 is the resend
        // and leaves it out; any other type gives an empty map.
        if (DataType.GetType == requestType) {
            params.put("phone", phone);
            params.put("certCode", certCode);
            params.put("type", "2");
        } else if (DataType.GetType1 == requestType) {
            params.put("phone", phone);
            params.put("type", "2");
        }

        return params;
    }
}
