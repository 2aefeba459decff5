/*
 * Runs the SMS-code step of registration. It shows the phone number from its launch intent, starts
 * a 60-second resend countdown in initData, and lets the user either request a new code or submit
 * the typed one. Submitting posts the phone and code to the check endpoint; on success it opens
 * RegistDetialActivity for a result and passes a RESULT_OK from it back up. Requesting a code goes
 * through a confirmation dialog and then the get-code endpoint, and a successful send starts the
 * countdown. The countdown is a Timer posting once a second to a main-thread Handler, and
 * onPause/onResume save and restore the remaining seconds through UserStore.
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
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.data.prefs.UserStore;
import com.pelrirex.xunjia.common.frame.http.HttpRequest.HttpCallback;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.ui.dialog.FilterDialog;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog2;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog2.ConfirmListener;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.purchase.OrderBaseActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册验证码页面
 *
 */
public class RegistVerifyActivity extends OrderBaseActivity implements View.OnClickListener {

    /**
     * Filled from the launch intent in initParams. phone is sent with both requests, and phone,
     * pwd and invitorId are forwarded to the detail screen.
     */
    private String phone;
    private String pwd;
    private String invitorId;
    /**
     * String code from the previous step. "-12" or "-13" shows a send-limit notice when the screen
     * opens; any other value shows nothing.
     */
    private String errorCode;
    
    private EditText codeInput;
    private LinearLayout alertLayout;
    private Button nextButton;
    private Button getCodeButton;
    private TextView phoneText;
    private TextView titleText;
    
    /**
     * Created in initData and shared by both requests. Every callback branch of both requests
     * dismisses its loading state.
     */
    private LoadingDialog loadingDialog;
    private TextWatcher inputWatcher;
    
    /**
     * Shown by both the toolbar back icon and the hardware back key. Only its confirm action
     * finishes the activity.
     */
    private Dialog backDialog;
    /**
     * Must exist before createBackDialog runs, so initData creates it first.
     */
    ConfirmDialog2 confirmDialogBuilder;

    /**
     * The layout is set before super.onCreate, so the views that initViews looks up already exist
     * if the base class runs its setup from there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_regist_get_authcode_verify);
        super.onCreate(savedInstanceState);
    }
    
    /**
     * 创建验证码输入监听器
     */
    private void createInputWatcher() {
        // Next is enabled only while the code field holds at least one character. Clearing the
        // field greys it out and makes it unclickable again.
        inputWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    nextButton.setTextColor(getResources().getColor(R.color.white));
                    AppUtils.setBackground(nextButton, R.drawable.btn_selector_login_login);
                    nextButton.setClickable(true);
                } else {
                    nextButton.setTextColor(getResources().getColor(R.color.text_gray_disabled));
                    AppUtils.setBackground(nextButton, R.drawable.btn_disabled);
                    nextButton.setClickable(false);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            @Override
            public void afterTextChanged(Editable s) {}
        };
    }
    
    private void createBackDialog() {
        // Cancelling runs no code here, so the user stays on this screen.
        backDialog = confirmDialogBuilder.create(getResources().getString(R.string.regist_verify_back_dlg_hint).toString(),
                new ConfirmListener() {
                    @Override
                    public void onCancel() {}
                    
                    @Override
                    public void onConfirm() {
                        AppUtils.finishActivity(RegistVerifyActivity.this);
                    }
                });
    }
    
    /**
     * 显示alert
     *
     * @param strResId id为string的id
     */
    private void showAlert(int strResId) {
        // Notice-style message in alertLayout. It is used for the send-limit cases, while request
        // errors go through showError.
        ToastUtils2.showNotice(this, strResId, alertLayout);
    }
    
    /**
     * 页面显示手机号和标题(一级)
     */
    private void showPhoneAndTitle() {
        phoneText.setText(phone);
        titleText.setText(R.string.regist_verify_authcode_title);
        // Uses the same codes as getCodeCallback: -12 means too many sends for this phone and -13
        // too many from this IP.
        if (errorCode.equals("-12")) {
            showAlert(R.string.error_regist_phone_out);
        } else if (errorCode.equals("-13")) {
            showAlert(R.string.error_regist_phone_ip_out);
        }        
    }
    
    /**
     * The extra keys written here must match the ones read in initParams.
     */
    public static Intent newIntent(Context packageContext, String phone, String pwd, String invitorId,
            String errorCode) {
        Intent intent = new Intent(packageContext, RegistVerifyActivity.class);
        
        intent.putExtra("phone", phone);
        intent.putExtra("pwd", pwd);
        intent.putExtra("invitor_id", invitorId);
        intent.putExtra("error_code", errorCode);
        return intent;
    }
    
    /**
     * Nulling the field makes the next showAuthCodeDialog build a fresh dialog, because creation
     * happens only when the field is null.
     */
    private void dismissAuthCodeDialog() {
        if (authCodeDialog != null) {
            authCodeDialog.dismiss();
            authCodeDialog = null;
        }
    }
    
    /**
     * btn点击操作
     */
    @Override
    public void onClick(View v) {
        // Next posts the phone and the typed code to CHECK_CODE, and nextCallback handles the
        // reply. The get-code button only opens the confirmation dialog; the request itself waits
        // for that dialog's confirm.
        switch (v.getId()) {
            case R.id.ivBack:
                backDialog.show();
                break;
            case R.id.btnNext:
                Analytics.onEvent(this, "XSignupVerifyCode");
                loadingDialog.request(ApiUrls.BASE_URL + ApiUrls.CHECK_CODE, getRequestParams(DataType.GetType), nextCallback,
                        true, false);
                
                break;
            case R.id.btnGetAuthCode:
                showAuthCodeDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Set together in showAuthCodeDialog. dismissAuthCodeDialog clears only authCodeDialog, and
     * dialogWindow is replaced the next time a dialog is built.
     */
    private FilterDialog authCodeDialog;
    private Window dialogWindow;

    private void showAuthCodeDialog() {
        // Creation and the vertical offset from R.dimen.publish_cancel_y happen only when no
        // dialog is held.
        if (authCodeDialog == null) {
            authCodeDialog = new FilterDialog(RegistVerifyActivity.this);
            authCodeDialog.setCanceledOnTouchOutside(true);
            dialogWindow = authCodeDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            authCodeDialog.onWindowAttributesChanged(lp);
            lp.y = (int) getResources().getDimension(R.dimen.publish_cancel_y);
        }
        authCodeDialog.show();
        // The content is set after show(), which replaces the views each time. That is why the
        // title is hidden, the prompt text set at 16sp and the buttons rebound on every call.
        dialogWindow.setContentView(R.layout.dlg_warn_new);
        dialogWindow.findViewById(R.id.tvDlgTitle).setVisibility(View.GONE);
        TextView tvText = (TextView) dialogWindow.findViewById(R.id.tvDlgContent);
        tvText.setText(R.string.regist_get_code);
        tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        bindDialogButtons(dialogWindow);
    }

    /**
     * Confirm leaves the dialog open and sends the request; getCodeCallback closes it in every
     * outcome. Cancel closes it without sending.
     */
    private void bindDialogButtons(Window dialogWindow) {
        dialogWindow.findViewById(R.id.tvDlgConfirm).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                requestAuthCode();
            }
        });
        dialogWindow.findViewById(R.id.tvDlgCancel).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dismissAuthCodeDialog();
            }
        });
    }
    
    /**
     * Counts code requests sent from this screen, whether or not they succeed, and is never reset.
     * Once it passes 1, every countdown that runs out shows the send-limit notice.
     */
    private int getCodeCount = 0;
    // 请求验证码
    private HttpCallback getCodeCallback = new HttpCallback() {
        
        @Override
        public void onCancel() {
            dismissAuthCodeDialog();
            loadingDialog.dismissLoading();
        }
        
        @Override
        public void onErrorCode(int code) {
            dismissAuthCodeDialog();
            loadingDialog.dismissLoading();
            // Known server codes map to their own messages; -12 and -13 use the notice style.
            // Unlisted codes show nothing beyond closing the dialog.
            switch (code) {
                case -3:// 非法的手机号
                    ToastUtils2.showError(RegistVerifyActivity.this, R.string.error_regist_phone, alertLayout);
                    break;
                case -5:// 手机号已被绑定
                    ToastUtils2.showError(RegistVerifyActivity.this, R.string.error_regist_phone_binded, alertLayout);
                    break;
                case -10:// 已经注册该手机号
                    ToastUtils2.showError(RegistVerifyActivity.this, R.string.error_regist_phone_registed, alertLayout);
                    break;
                case -11:// 手机号为空,
                    ToastUtils2.showError(RegistVerifyActivity.this, R.string.error_regist_phone_null, alertLayout);
                    break;
                case -12:// 超过次数
                    showAlert(R.string.error_regist_phone_out);
                    break;
                case -13:// 该IP超过次数限制
                    showAlert(R.string.error_regist_phone_ip_out);
                    break;
                default:
                    break;
            }
            
        }
        
        @Override
        public void onSuccess(String response_json_string) {
            dismissAuthCodeDialog();
            startCountdown();
            
            loadingDialog.dismissLoading();
        }
        
        @Override
        public void onFailure(int status) {
            dismissAuthCodeDialog();
            loadingDialog.dismissLoading();
            ToastUtils2.showError(RegistVerifyActivity.this, R.string.error_regist_get_code_other, alertLayout);
        }
        
        @Override
        public void onException(Exception e) {
            dismissAuthCodeDialog();
            loadingDialog.dismissLoading();
            ToastUtils2.showError(RegistVerifyActivity.this, R.string.error_regist_get_code_other, alertLayout);
        }
    };

    /**
     * When UserSession.status equals "date", AppUtils.handleDateStatus takes over and nothing is
     * sent or counted. Otherwise GET_CODE is called with only the phone, using the GetType1
     * parameters.
     */
    private void requestAuthCode() {
        if (UserSession.status.equals("date")) {
            AppUtils.handleDateStatus(this);
        } else {
            getCodeCount++;
            loadingDialog.request(ApiUrls.BASE_URL + ApiUrls.GET_CODE, getRequestParams(
                    DataType.GetType1), getCodeCallback, true, false);
        }
    }
    
    /**
     * Any server error code is reported as a wrong code. Failures, exceptions and cancellation
     * only close the loading state.
     */
    HttpCallback nextCallback = new HttpCallback() {
        @Override
        public void onCancel() {
            loadingDialog.dismissLoading();
        }
        
        @Override
        public void onErrorCode(int code) {
            loadingDialog.dismissLoading();
            // 验证码不正确
            ToastUtils2.showError(RegistVerifyActivity.this, R.string.error_regist_code_error, alertLayout);
        }
        
        @Override
        public void onSuccess(String response_json_string) {
            loadingDialog.dismissLoading();
            AppUtils.hideKeyboard(RegistVerifyActivity.this, codeInput);
            // Request code 0 lets onActivityResult close this screen once the detail screen
            // returns RESULT_OK.
            Intent intent = RegistDetialActivity.newIntent(RegistVerifyActivity.this,
                    phone, codeInput.getText().toString().trim(), pwd, invitorId);
            AppUtils.startActivityForResult(RegistVerifyActivity.this, intent, 0);
            
        }
        
        @Override
        public void onFailure(int status) {
            loadingDialog.dismissLoading();
        }
        
        @Override
        public void onException(Exception e) {
            loadingDialog.dismissLoading();
        }
    };

    /**
     * countdownSeconds at 60 means no countdown is in progress since the last stopCountdown.
     * onPause relies on this to decide whether to save.
     */
    private TimerTask countdownTask;
    private Timer countdownTimer;
    private int countdownSeconds = 60;
    
    /**
     * Starts a daemon Timer that fires at once and then every 1000 ms. The task only posts message
     * 0, because the button may be changed only on the main thread, where countdownHandler runs.
     */
    private void startCountdown() {
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                countdownHandler.sendEmptyMessage(0);
            }
        };
        countdownTimer = new Timer(true);
        countdownTimer.schedule(countdownTask, 0, 1000);

    }
    /**
     * 停止倒计时
     */
    private void stopCountdown() {
        // Cancelling and nulling both objects and resetting to 60 also marks the countdown as idle
        // for onPause.
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        countdownSeconds = 60;
    }

    private void showCountdownText(String text) {
        // Greys out the get-code button and makes it unclickable while the countdown runs.
        AppUtils.setBackground(getCodeButton, R.drawable.btn_disabled);
        getCodeButton.setClickable(false);
        getCodeButton.setTextColor(getResources().getColor(R.color.text_gray_disabled));

        getCodeButton.setText(text);
    }

    private void enableGetCodeButton(String text) {
        // Restores the active look and clickability once the countdown ends or onResume finds the
        // wait already over.
        AppUtils.setBackground(getCodeButton, R.drawable.btn_selector_login_login);
        getCodeButton.setClickable(true);
        getCodeButton.setTextColor(getResources().getColor(R.color.white));

        getCodeButton.setText(text);
    }
    /**
     * Created with the activity on the main thread, so ticks from the Timer thread are handled
     * there. Starting from 60, the first tick shows 60 and leaves 59, and the 61st tick finds 0,
     * stops the timer, resets to 60 and re-enables the button.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (countdownSeconds != 0) {
                        // 更新倒计时显示
                        StringBuffer sb = new StringBuffer();
                        sb.append(RegistVerifyActivity.this.getResources().getString(R.string.get_code_start));
                        sb.append(countdownSeconds);
                        sb.append(RegistVerifyActivity.this.getResources().getString(R.string.get_code_end));
                        countdownSeconds--;
                        showCountdownText(sb.toString());
                    } else {
                        stopCountdown();
                        enableGetCodeButton(
                                RegistVerifyActivity.this.getResources().getString(R.string.regist_verify_code_hint));
                        // A value above 1 means at least two requests were sent from this screen.
                        if (getCodeCount > 1) {
                            showAlert(R.string.error_regist_phone_out);
                        }
                    }
                    break;
                default:
                    break;
            }
        };
    };
    /**
     * 第一次进入页面执行执行第一次的onResume了
     */
    private boolean isFirstResume = true;

    @Override
    protected void onResume() {
        // Reads back what onPause wrote: "time" holds the remaining seconds, and the key made from
        // that number holds the pause time in epoch seconds. For example, pausing with 42 left and
        // returning 10 seconds later gives 42 > 10, so the countdown restarts at 32. Returning
        // after 50 seconds enables the button. With nothing stored, beforeTime is 0, so the
        // elapsed value is the whole epoch time and the button is enabled.
        if (!isFirstResume) {
            // 第一次进入页面如果这样处理的话是错误的
            // 倒计时时间从保存的值获取
            int confingTime = UserStore.getInt(this, "time", 60);
            int beforeTime = UserStore.getInt(this, confingTime + "", 0);
            int intime = (int) (System.currentTimeMillis() / 1000) - beforeTime;
            if (confingTime > intime) {
                stopCountdown();
                countdownSeconds = confingTime - intime;
                startCountdown();
            } else {
                enableGetCodeButton(getResources().getString(R.string.regist_verify_code_hint));
            }
        }
        isFirstResume = false;
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        // Saves only while a countdown is in progress. The pause time goes under a key built from
        // the remaining seconds, and those seconds go under "time". The timer is then stopped so
        // it does not tick while the screen is paused.
        if (countdownSeconds != 60) {
            int now = (int) (System.currentTimeMillis() / 1000);
            UserStore.putInt(RegistVerifyActivity.this, countdownSeconds + "", now);
            UserStore.putInt(this, "time", countdownSeconds);
            stopCountdown();
        }
        super.onPause();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked. Only RESULT_OK is passed on and closes this screen; any
        // other result leaves the user here.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back opens the confirmation dialog on key release instead of finishing directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backDialog.show();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }
    
    @Override
    public void initParams() {
        Intent it = getIntent();
        phone = it.getStringExtra("phone");
        pwd = it.getStringExtra("pwd");
        invitorId = it.getStringExtra("invitor_id");
        errorCode = it.getStringExtra("error_code");
        AppUtils.log("RegistVerifyActivity", "mPhone = " + phone);
    }
    
    @Override
    public void initViews() {
        codeInput = (EditText) findViewById(R.id.etCode);
        alertLayout = (LinearLayout) findViewById(R.id.llAlert);
        phoneText = (TextView) findViewById(R.id.tvPhone);
        titleText = (TextView) findViewById(R.id.tvTitle);
        nextButton = (Button) findViewById(R.id.btnNext);
        getCodeButton = (Button) findViewById(R.id.btnGetAuthCode);
    }
    
    @Override
    public void initData() {
        // Needs the views from initViews. confirmDialogBuilder has to be built before
        // createBackDialog uses it.
        loadingDialog = new LoadingDialog(this,
                getResources().getString(R.string.phone_verify_loading));
        loadingDialog.setAlertView(alertLayout);
        confirmDialogBuilder = new ConfirmDialog2(this);
        createBackDialog();
        showPhoneAndTitle();
        // 短信验证为第一次短信验证，需要立即启动计时器
        startCountdown();
    }
    
    @Override
    public void initListeners() {
        // setOnClickListener makes a view clickable, so setClickable(false) has to come after it
        // for Next to start disabled.
        nextButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        nextButton.setClickable(false);
        createInputWatcher();
        codeInput.addTextChangedListener(inputWatcher);
        findViewById(R.id.ivBack).setOnClickListener(this);
    }

    @Override
    public Map<String, String> getRequestParams(DataType requestType) {
        Map<String, String> params = new HashMap<String, String>();
        if (DataType.GetType == requestType) {
            params.put("phone", phone);
            params.put("certCode", codeInput.getText().toString());
            params.put("type", "0");
        } else if (DataType.GetType1 == requestType) {
            params.put("phone", phone);
        }
        return params;
    }
}
