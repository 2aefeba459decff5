/*
 * Second step of password recovery: shows the phone number from the launch intent, lets the user
 * request an SMS code and check it, and opens the password-edit screen with code and phone once
 * the server accepts it. Both server calls go through one HttpRequester; each callback closes its
 * loading indicator and may show an alert in alertLayout, while getRequestParams builds each query
 * from the shared phone and certCode fields. A one-second Timer posts to a main-thread Handler
 * that counts the resend button down from 60, and onPause/onResume save and restore the seconds
 * left through PrefUtil so the countdown continues across leaving the screen. The back key and
 * back icon both go through a confirmation dialog before finishing.
 */
package com.pelrirex.xunjia.account;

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
import com.pelrirex.xunjia.dlg.FilterDialog;
import com.pelrirex.xunjia.purchase.OrderBaseActivity;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.ConfirmDialog2;
import com.pelrirex.xunjia.util.ImageUtils.HttpCallbacks;
import com.pelrirex.xunjia.util.ImageUtils.HttpRequester;
import com.pelrirex.xunjia.util.PrefUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 手机验证码页面（密码找回）
 * 
 */

public class ResetPwdVerifyActivity extends OrderBaseActivity implements View.OnClickListener {

    private EditText codeInput;
    private LinearLayout alertLayout;
    private TextView phoneText;
    private TextView titleText;
    private Button nextButton;
    private Button getCodeButton;

    /**  返回确认弹出框 */
    private Dialog backDialog;

    ConfirmDialog2 dialogHelper;
    /**
     * Sends both server requests and owns the loading indicator; every callback below dismisses
     * it. It is created in initComponent, so no request can be made before that.
     */
    private HttpRequester loadingHelper;

    /**  手机号 */
    private String phone;
    /**  验证码  */
    private String certCode;

    /**
     * 校验手机验证码回调
     */
    HttpCallbacks.HttpCallback2 checkCodeCallback = new HttpCallbacks.HttpCallback2() {

        // The code was accepted: the keyboard is hidden and the edit screen receives the certCode
        // captured at click time together with the phone, so the next step can submit both.
        @Override
        public void responseSuccess(String result) {
            loadingHelper.dismissLoading();
            AppUtils.hideSoftInput(ResetPwdVerifyActivity.this, codeInput);
            Intent intent = ResetPwdEditActivity.createIntent(ResetPwdVerifyActivity.this, certCode, phone);
            AppUtils.openActivity(ResetPwdVerifyActivity.this, intent);
        }

        @Override
        public void resolveDataError(Exception e) {
            loadingHelper.dismissLoading();
        }

        @Override
        public void noNetWorkError() {
            loadingHelper.dismissLoading();
        }

        // A server rejection of the code is the only failure that shows a message here; data,
        // network and service errors just close the loading indicator.
        @Override
        public void responseError(int error) {
            loadingHelper.dismissLoading();
            AlertUtil.showAlert(ResetPwdVerifyActivity.this, R.string.error_regist_code_error, alertLayout);
        }

        @Override
        public void serviceError(int errCode) {
            loadingHelper.dismissLoading();
        }
    };

    /**
     * 获取手机验证码回调
     */
    private HttpCallbacks.HttpCallback2 getCodeCallback = new HttpCallbacks.HttpCallback2() {

        @Override
        public void resolveDataError(Exception e) {
            loadingHelper.dismissLoading();
            AppUtils.log("ResetPwdVerifyActivity", "code resolveDataError");
        }

        @Override
        public void noNetWorkError() {
            loadingHelper.dismissLoading();
            AppUtils.log("ResetPwdVerifyActivity", "code noNetWorkError");
        }

        @Override
        public void responseError(int errCode) {
            AppUtils.log("ResetPwdVerifyActivity", "code responseError = " + errCode);
            loadingHelper.dismissLoading();
            // 20：手机号未注册
            if (errCode == 20) {
                AlertUtil.showAlert(ResetPwdVerifyActivity.this, R.string.error_reset_pwd_phone_unregist, alertLayout);
            } else {
                AlertUtil.showAlert(ResetPwdVerifyActivity.this, R.string.error_reset_pwd_phone_other, alertLayout);
            }
        }

        // A sent code closes the confirmation dialog and starts a new Timer, so the resend button
        // is locked again while the count runs.
        @Override
        public void responseSuccess(String result) {
            loadingHelper.dismissLoading();
            dismissConfirmDialog();
            startCountdown();
        }

        // Service errors show the same generic message as any response error other than 20.
        @Override
        public void serviceError(int errCode) {
            loadingHelper.dismissLoading();
            AlertUtil.showAlert(ResetPwdVerifyActivity.this, R.string.error_reset_pwd_phone_other, alertLayout);
        }
    };

    /** 验证码倒计时 */
    private TimerTask countdownTask;
    /**
     * Recreated by every startCountdown and set to null by stopCountdown; it is a daemon timer, so
     * it does not keep the process alive.
     */
    private Timer countdownTimer;
    /**
     * Seconds left before resend is enabled again. 60 also marks the idle state: stopCountdown
     * resets to it and onPause saves only when the value differs from it.
     */
    private int countdownSeconds = 60;
    /**
     * Created with the activity on the main thread, so messages from the timer thread are handled
     * where views may be touched. Each message 0 shows the current value and then decrements it,
     * so a fresh start shows 60, 59 … 1 on successive seconds, and the tick after 1 finds 0, stops
     * the timer and restores the button label.
     */
    private Handler timerHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                if (countdownSeconds != 0) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(getResources().getString(R.string.get_code_start));
                    sb.append(countdownSeconds);
                    sb.append(getResources().getString(R.string.get_code_end));
                    countdownSeconds--;
                    showCountdownText(sb.toString());
                } else {
                    stopCountdown();
                    enableGetCodeButton(getResources().getString(R.string.regist_verify_code));
                }
                break;
            }
        }

    };

    /**  输入验证码 */
    private TextWatcher codeWatcher;
    /**  是否是进入当前界面 */
    private boolean firstResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_regist_get_authcode_verify);
        super.onCreate(savedInstanceState);
    }

    private void registerCloseReceiver() {
        // Builds the watcher that initListener attaches to codeInput; nothing is registered by
        // this method itself.
        codeWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty input greys out the next button and makes it unclickable; any non-empty
                // text enables it. No length or format check is made here.
                if (TextUtils.isEmpty(s)) {
                    nextButton.setTextColor(getResources().getColor(R.color.text_gray_disabled));
                    AppUtils.setBackground(nextButton, R.drawable.btn_disabled);
                    nextButton.setClickable(false);
                } else {
                    nextButton.setTextColor(getResources().getColor(R.color.white));
                    AppUtils.setBackground(nextButton, R.drawable.btn_selector_login_login);
                    nextButton.setClickable(true);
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

    private void unregisterCloseReceiver() {
        String msg = getResources().getString(R.string.regist_verify_back_dlg_hint).toString();
        // Creates, but does not show, the leave confirmation; onClick and onKeyUp show it. Only
        // confirming finishes the activity, cancelling keeps the user here.
        backDialog = dialogHelper.createDialog(msg, new ConfirmDialog2.ConfirmListener() {

            @Override
            public void onConfirm() {
                AppUtils.finishActivity(ResetPwdVerifyActivity.this);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * 显示手机号和标题
     */
    private void showPhoneAndTitle() {
        phoneText.setText(phone);
        titleText.setText(R.string.regist_verify_authcode_title);
    }

    /**
     * initData reads the phone back under the same "phone" key.
     */
    public static Intent createIntent(Context context, String phone) {
        Intent intent = new Intent(context, ResetPwdVerifyActivity.class);
        intent.putExtra("phone", phone);
        return intent;
    }

    /**
     * Built lazily in showConfirmDialog and set back to null by dismissConfirmDialog, so each
     * showing after a dismissal builds a new dialog.
     */
    private FilterDialog confirmDialog;
    private Window confirmWindow;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ivBack:
            backDialog.show();
            break;
        case R.id.btnNext: // 校验验证码
            // Captured before the request because getRequestParams and the success callback both
            // read this field.
            certCode = codeInput.getText().toString();
            loadingHelper.request("https://www.agency.example/soft.php/soft/api/check_phone_certcode?d=android&ver=3.6&sign=",
                    getRequestParams(RequestType.GetType), checkCodeCallback, true, false);
            break;
        case R.id.btnGetAuthCode:
            // The code is not requested directly; the user first confirms in a dialog whose
            // confirm button calls requestPhoneCode.
            showConfirmDialog();
            break;
        default:
            break;
        }
    }

    private void showConfirmDialog() {
        if (confirmDialog == null) {
            confirmDialog = new FilterDialog(this);
            confirmDialog.setCanceledOnTouchOutside(true);
            confirmWindow = confirmDialog.getWindow();
            WindowManager.LayoutParams lp = confirmWindow.getAttributes();
            confirmDialog.onWindowAttributesChanged(lp);
            // Vertical offset for the dialog window, taken from a dimension resource.
            lp.y = (int) getResources().getDimension(R.dimen.publish_cancel_y);
        }
        // On every call the content view is set after show, the title hidden, and the confirm and
        // cancel buttons rebound to the current window.
        confirmDialog.show();
        confirmWindow.setContentView(R.layout.dlg_warn_new);
        View view = confirmWindow.findViewById(R.id.tvDlgTitle);
        view.setVisibility(View.GONE);
        TextView tv = (TextView) confirmWindow.findViewById(R.id.tvDlgContent);
        tv.setText(R.string.regist_get_code);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        bindDialogButtons(confirmWindow);
    }

    private void bindDialogButtons(final Window window) {
        window.findViewById(R.id.tvDlgConfirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                requestPhoneCode();
            }
        });
        window.findViewById(R.id.tvDlgCancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismissConfirmDialog();
            }
        });
    }

    /**
     * The null check covers the success callback running after the user already cancelled the
     * dialog.
     */
    private void dismissConfirmDialog() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    private void requestPhoneCode() {
        // When AppConfig.limitType is "date" only a limit tip is shown and no request goes out.
        if (AppConfig.limitType.equals("date")) {
            AppUtils.showLimitTip(this);
        } else {
            loadingHelper.request("https://www.agency.example/soft.php/soft/api/get_phone_certcode?d=android&ver=3.6&sign=",
                    getRequestParams(RequestType.GetType1), getCodeCallback, true, false);
        }
    }

    /**
     * 开始倒计时
     */
    private void startCountdown() {
        countdownTask = new TimerTask() {

            @Override
            public void run() {
                // Runs on the timer thread, so it only posts message 0 and leaves all view work to
                // timerHandler.
                timerHandler.sendEmptyMessage(0);
            }
        };
        countdownTimer = new Timer(true);
        // No initial delay and a 1000 ms period, so the first label appears at once.
        countdownTimer.schedule(countdownTask, 0, 1000);
    }

    /**
     *  结束倒计时
     */
    private void stopCountdown() {
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        // Resetting to 60 marks the countdown as idle; a caller wanting another start value must
        // assign it after this call, as onResume does.
        countdownSeconds = 60;
    }

    /**
     * @param text 展示倒计时
     */
    private void showCountdownText(String text) {
        AppUtils.setBackground(getCodeButton, R.drawable.btn_disabled);
        getCodeButton.setClickable(false);
        getCodeButton.setTextColor(getResources().getColor(R.color.text_gray_disabled));
        getCodeButton.setText(text);
    }

    private void enableGetCodeButton(String text) {
        AppUtils.setBackground(getCodeButton, R.drawable.btn_selector_login_login);
        getCodeButton.setClickable(true);
        getCodeButton.setTextColor(getResources().getColor(R.color.white));
        getCodeButton.setText(text);
    }

    @Override
    protected void onResume() {
        // Skipped on the first resume because initComponent has just started a fresh countdown.
        if (!firstResume) {
            // Restores what onPause stored: "time" holds the seconds left at pause, and the key
            // made from that number holds the pause moment in epoch seconds. Example: paused with
            // 45 left and resumed 10 s later gives ct = 10, so the count restarts at 35; resumed
            // 50 s later, 45 > 50 is false and the button is enabled.
            int oldTime = PrefUtil.getInt(this, "time", 60);
            int lettime = PrefUtil.getInt(this, oldTime + "", 0);
            int time = (int) (System.currentTimeMillis() / 1000);
            int ct = time - lettime;
            if (oldTime > ct) {
                // Cancels any timer still held before starting another, and comes before the
                // assignment because it resets countdownSeconds to 60.
                stopCountdown();
                countdownSeconds = oldTime - ct;
                startCountdown();
            } else {
                enableGetCodeButton(getResources().getString(R.string.regist_verify_code));
            }
        }
        firstResume = false;
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Only a running countdown is saved; the timer is then stopped so it does not tick while
        // the screen is paused.
        if (countdownSeconds != 60) {
            int a = (int) (System.currentTimeMillis() / 1000);
            PrefUtil.putInt(this, countdownSeconds + "", a);
            PrefUtil.putInt(this, "time", countdownSeconds);
            stopCountdown();
        }
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from an activity started for result from here is passed up, and this screen
        // closes too.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean b;
        // The back key goes through the same confirmation as the back icon instead of finishing at
        // once; backDialog exists only after initComponent.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backDialog.show();
            b = true;
        } else {
            b = super.onKeyUp(keyCode, event);
        }
        return b;
    }

    @Override
    public void initData() {		
        phone = getIntent().getStringExtra("phone");
        AppUtils.log("ResetPwdVerifyActivity", "mPhone = " + phone);
    }

    @Override
    public void initView() {
        codeInput = (EditText) this.findViewById(R.id.etCode);
        alertLayout = (LinearLayout) findViewById(R.id.llAlert);
        phoneText = (TextView) findViewById(R.id.tvPhone);
        titleText = (TextView) findViewById(R.id.tvTitle);
        nextButton = (Button) findViewById(R.id.btnNext);
        getCodeButton = (Button) findViewById(R.id.btnGetAuthCode);
    }

    @Override
    public void initComponent() {
        loadingHelper = new HttpRequester(this, getResources().getString(R.string.phone_verify_loading));
        loadingHelper.setAlertLayout(alertLayout);
        dialogHelper = new ConfirmDialog2(this);
        // Builds backDialog, so it must run after dialogHelper is created.
        unregisterCloseReceiver();
        showPhoneAndTitle();
        // The countdown starts as soon as the screen is set up, so the resend button stays locked
        // for the first 60 seconds.
        startCountdown();
    }

    @Override
    public void initListener() {
        nextButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        // Next stays unclickable until the watcher sees text.
        nextButton.setClickable(false);
        // Must precede addTextChangedListener, since codeWatcher is only assigned by this call.
        registerCloseReceiver();
        codeInput.addTextChangedListener(codeWatcher);
        findViewById(R.id.ivBack).setOnClickListener(this);
    }
	
    @Override
    public Map<String, String> getRequestParams(RequestType key) {
        Map<String, String> map = new HashMap<String, String>();
        // GetType carries phone and the entered code for the check call; GetType1 carries only the
        // phone for the send call; any other key yields an empty map.
        if (RequestType.GetType ==key) {
            map.put("phone", phone);
            map.put("certCode", certCode);
            map.put("type", "2");
        } else if (RequestType.GetType1 == key) {
            map.put("phone", phone);
            map.put("type", "2");
        }
        return map;
    }
}
