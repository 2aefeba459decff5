/*
 * Verifies the SMS code for the phone number passed in, then binds that number to the current
 * user. A 60-second resend countdown starts at setup. A Timer ticks once a second and posts to a
 * main-thread Handler, which updates the label and decrements the shared countdown field. onPause
 * saves the remaining seconds and a timestamp to UserStore, and onResume uses them to restore the
 * countdown. Submitting calls the check-code endpoint, and on success the bind-phone endpoint. A
 * successful bind sets a "verification" preference, opens ContactsAddByAddressActivity, and
 * finishes with RESULT_OK so the calling screen closes as well.
 */
package com.pelrirex.xunjia.common.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.data.prefs.UserStore;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.dialog.FilterDialog;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog2;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.peer.contacts.ContactsAddByAddressActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 验证码verify
 */

public class GetAuthCodeVerifyActivity extends BaseActivity implements
        View.OnClickListener {

    private EditText codeEdit;// 验证码
    private LinearLayout submitLayout;// 提交button
    private LinearLayout alertLayout;
    private LoadingDialog loadingDialog;// 弹出框
    /**
     * Confirmation shown for both the back key and the back icon; confirming closes the screen.
     */
    private Dialog backDialog;// 验证backdailog
    private ConfirmDialog2 backDialogBuilder;// 验证backdailog.builder
    private TextView phoneText;// 显示手机号
    private String phone;
    /**
     * Set when submit is clicked and reused by bindPhone, so bindPhone only makes sense after a
     * submit.
     */
    private String code;
    private TextWatcher textWatcher;
    private LinearLayout noticeLayout;
    /**
     * The task and timer exist only while a countdown runs. stopCountdown cancels both and sets
     * them to null.
     */
    private TimerTask pollTask;
    private Timer pollTimer;

    private TextView titleText;
    private TextView getCodeText;
    private TextView timeText;
    private TextView submitText;
    private FilterDialog dialog;
    private Window dialogWindow;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_get_authcode_verify);
        super.onCreate(savedInstanceState);
    }

    /**
     * Same rule as the send screen: the submit button is styled and clickable only while the code
     * field has text.
     */
    private void initTextWatcher() {
        textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (TextUtils.isEmpty(s)) {
                    submitText.setTextColor(getResources().getColor(
                            R.color.text_send_code));
                    submitLayout
                            .setBackgroundResource(R.drawable.btn_gray);
                    submitLayout.setClickable(false);
                } else {
                    submitText.setTextColor(getResources().getColor(R.color.white));
                    submitLayout
                            .setBackgroundResource(R.drawable.btn_selector_orange);
                    submitLayout.setClickable(true);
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
     * onCancel does nothing, so cancelling leaves the user on this screen.
     */
    private void initBackDialog() {
        backDialogBuilder = new ConfirmDialog2(this);
        backDialog = backDialogBuilder.createDialog(
                getResources().getString(R.string.regist_verify_back_dlg_hint)
                        .toString(), new ConfirmDialog2.ConfirmListener() {

                    @Override
                    public void onConfirm() {
                        AppUtils.closeActivity(GetAuthCodeVerifyActivity.this);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    private void showPhoneAndTitle() {
        phoneText.setText(phone);
        titleText.setText(R.string.phone_verify_title);
        noticeLayout.setVisibility(View.VISIBLE);
    }

    public static Intent createIntent(Context context, String phone, String type) {
        Intent intent=new Intent(context, GetAuthCodeVerifyActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("type", type);
        return intent;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack: {
                backDialog.show();
                break;
            }
            case R.id.llGetCode: {
                // llGetCode lives only in the resend dialog, so dialog is already non-null here.
                dialog.dismiss();
                requestCode();
                break;
            }
            // The "get code" text is hidden while a countdown is ticking, so the resend dialog can
            // be opened only after the countdown ends.
            case R.id.tvCode: {
                showGetCodeDialog();
                break;
            }
            case R.id.llSubmitCode: {
                code = codeEdit.getText().toString();
                AppUtils.hideKeyboard(GetAuthCodeVerifyActivity.this, codeEdit);
                submitCode(code);
                break;
            }
            default:
                break;
        }
    }

    /**
     * The dialog is created once and reused. Its content is set again on each show, so the
     * listener is rebound each time.
     */
    private void showGetCodeDialog() {
        if (dialog==null) {
            dialog = new FilterDialog(this);
            dialog.setCanceledOnTouchOutside(true);
            dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialog.onWindowAttributesChanged(lp);
            lp.y = (int) getResources().getDimension(
                    R.dimen.publish_cancel_y);
        }
        dialog.show();
        dialogWindow.setContentView(R.layout.dlg_get_code);
        dialogWindow.findViewById(R.id.llGetCode).setOnClickListener(this);

    }

    private void submitCode(String code) {
        Map<String,String> params = new HashMap<>();
        params.put("phone",phone);
        params.put("certCode",code);
        // The check uses the fixed type "1", unlike requestCode, which sends the type that was
        // passed in.
        params.put("type","1");
        loadingDialog.request(ApiUrls.host + ApiUrls.checkCodePath,
                params, verifyCodeCallback, true, false);
    }

    private void bindPhone() {
        Map<String,String> params = new HashMap<>();
        // Reads UserSession.user.uid, so a logged-in user is required at this point.
        params.put("uid", UserSession.user.uid);
        params.put("phone",phone);
        params.put("certCode",code);
        loadingDialog.request(ApiUrls.host + ApiUrls.bindPhonePath,
                params, bindPhoneCallback, true, false);
    }

    private void requestCode() {
        // In "date" mode, AppUtils.handleDateMode takes over and no code is requested.
        if (UserSession.mode.equals("date")) {
            AppUtils.handleDateMode(this);
        } else {
            Map<String,String> params = new HashMap<>();
            params.put("phone",phone);
            params.put("type",type);
            loadingDialog.request(ApiUrls.host + ApiUrls.getCodePath,
                    params, requestCodeCallback, true, false);

        }
    }


    /**
     * Seconds left before a resend is allowed. A value of 60 means no countdown is in progress,
     * and onPause depends on this.
     */
    private int countdown = 60;

    /**
     * Timer(true) runs on a daemon thread. The task only posts message 0, so all view changes
     * happen in timerHandler on the main thread. The delay of 0 makes the first tick fire at once,
     * so the label shows 60 right away.
     */
    private void startCountdown() {
        pollTask = new TimerTask() {

            @Override
            public void run() {
                timerHandler.sendEmptyMessage(0);
            }
        };
        pollTimer = new Timer(true);
        pollTimer.schedule(pollTask, 0, 1000);
    }

    private void stopCountdown() {
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        // Resetting to 60 marks the countdown as idle for onPause. Because of this, callers must
        // set countdown after calling this method, not before.
        countdown = 60;
    }

    /**
     * Skips the first onResume. Nothing from this instance has been paused yet, so any saved
     * values in UserStore would be from an earlier pause.
     */
    private boolean firstResume = true;

    @Override
    protected void onResume() {
        // 恢复暂停前保存的倒计时
        if (!firstResume) {
            // The saved data uses two keys: "time" holds the remaining seconds, and a key named
            // after that number holds the pause time in epoch seconds. Example: pausing with 42
            // left at second 1000 stores "time"=42 and "42"=1000. Resuming at second 1010 gives
            // oldTime 10, so the countdown restarts at 32. Resuming at second 1050 gives 50, which
            // is not below 42, so the get-code text is shown instead.
            int savedCountdown = UserStore.getInt(this, "time", 60);
            int time = UserStore.getInt(this, "" + savedCountdown, 0);
            int oldTime = (int) (System.currentTimeMillis() / 1000) - time;
            if (savedCountdown > oldTime) {
                // Stops any timer first, because stopCountdown would reset countdown to 60 if it
                // ran after the assignment below.
                stopCountdown();
                countdown = savedCountdown - oldTime;
                startCountdown();
            } else {
                timeText.setVisibility(View.GONE);
                getCodeText.setVisibility(View.VISIBLE);
            }
        }
        firstResume = false;
        super.onResume();
    }





    private Handler timerHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    if (countdown != 0) {
                        StringBuffer buffer = new StringBuffer();
                        buffer.append(getResources().getString(
                                R.string.get_code_start));
                        // Shows the current value, then decrements. Starting from 60, the label
                        // reads 60 down to 1, and the next tick, at 0, stops the timer, resets it
                        // to 60 and shows the get-code text.
                        buffer.append(countdown--);
                        buffer.append(getResources().getString(
                                R.string.get_code_end));
                        timeText.setVisibility(View.VISIBLE);
                        getCodeText.setVisibility(View.GONE);
                        timeText.setText(buffer.toString());
                    } else {
                        stopCountdown();
                        timeText.setVisibility(View.GONE);
                        getCodeText.setVisibility(View.VISIBLE);
                    }
                    break;
                }

                default: {
                    break;
                }
            }
        }
    };

    @Override
    protected void onPause() {
        // Saves only while a countdown is running. stopCountdown then sets countdown back to 60,
        // and onResume restores the real value.
        if (countdown != 60) {
            int currentTime = (int) (System.currentTimeMillis() / 1000);
            UserStore.putInt(this, "" + countdown, currentTime);
            UserStore.putInt(this, "time" , countdown);
            stopCountdown();
        }
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes a RESULT_OK from a child screen up to the caller and closes this screen.
        if(resultCode==RESULT_OK){
            setResult(RESULT_OK);
            this.finish();
        }
    }

    HttpRequest.HttpCallback verifyCodeCallback = new HttpRequest.HttpCallback() {
        @Override
        public void onServiceError(int errorCode) {
            loadingDialog.dismiss();
        }

        @Override
        public void onResponseSuccess(String responseStr) {
            // A correct code leads straight to binding the number, using the code stored at submit
            // time.
            bindPhone();
        }

        @Override
        public void onResponseError(int errorCode) {
            loadingDialog.dismiss();
            ToastUtils2.showAlert(GetAuthCodeVerifyActivity.this,
                    R.string.error_regist_code_error, alertLayout);

        }

        @Override
        public void onDataError(Exception e) {
            loadingDialog.dismiss();
        }

        @Override
        public void onNoNetwork() {
            loadingDialog.dismiss();
        }
    };

    private HttpRequest.HttpCallback bindPhoneCallback = new HttpRequest.HttpCallback() {

        @Override
        public void onServiceError(int errorCode) {
            loadingDialog.dismiss();
        }

        @Override
        public void onResponseSuccess(String responseStr) {
            AppUtils.log("GetAuthCodeVerifyActivity","responseSuccessed");
            loadingDialog.dismiss();
            // Stores a "verification" flag in the private "verification" preferences file and also
            // passes it as an extra to the contacts screen.
            SharedPreferences sp = getSharedPreferences("verification", MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putBoolean("verification",true);
            edit.commit();
            Intent intent = new Intent(GetAuthCodeVerifyActivity.this, ContactsAddByAddressActivity.class);
            intent.putExtra("verification", true);
            AppUtils.startActivity(GetAuthCodeVerifyActivity.this, intent);
            // RESULT_OK makes GetAuthCodeActivity's onActivityResult close that screen too.
            setResult(RESULT_OK);
            GetAuthCodeVerifyActivity.this.finish();
        }

        @Override
        public void onResponseError(int errorCode) {
            AppUtils.log("GetAuthCodeVerifyActivity","responseError error_code = "+errorCode);
            loadingDialog.dismiss();
            // Only error -5 shows a message, the one telling the user the phone is bound to
            // another account. Other codes just close the loading dialog.
            if (errorCode==-5) {
                ToastUtils2.showAlert(GetAuthCodeVerifyActivity.this, R.string.error_bind_phone_other, alertLayout);
            }
        }

        @Override
        public void onDataError(Exception e) {
            loadingDialog.dismiss();
        }

        @Override
        public void onNoNetwork() {
            loadingDialog.dismiss();
        }
    };

    private HttpRequest.HttpCallback requestCodeCallback = new HttpRequest.HttpCallback() {

        @Override
        public void onServiceError(int errorCode) {
        }

        @Override
        public void onResponseSuccess(String responseStr) {
            // Starts a new full countdown. The previous one ended through stopCountdown, which
            // reset the value to 60.
            startCountdown();
        }

        @Override
        public void onResponseError(int errorCode) {
            AppUtils.log("GetAuthCodeVerifyActivity", "code responseError = "
                    + errorCode);
            if (errorCode == -5) {
                ToastUtils2.showAlert(GetAuthCodeVerifyActivity.this,
                        R.string.error_regist_phone_bind, alertLayout);
            }
        }

        @Override
        public void onDataError(Exception e) {
            AppUtils.log("GetAuthCodeVerifyActivity", "code resolveDataError");
        }

        @Override
        public void onNoNetwork() {
            AppUtils.log("GetAuthCodeVerifyActivity", "code noNetWorkError");
        }
    };

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back asks for confirmation instead of leaving right away.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 拦截返回按键
            backDialog.show();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void initParams() {
        Intent intent = getIntent();
        if (intent != null) {
            phone = intent.getStringExtra("phone");
            type = intent.getStringExtra("type");
        }
        // A missing "phone" extra leaves phone null, and it would then be sent that way in every
        // request.
        AppUtils.log("GetAuthCodeVerifyActivity", "mPhone = " + phone);
    }

    @Override
    public void initViews() {
        codeEdit = (EditText) findViewById(R.id.etCode);
        submitLayout = (LinearLayout) findViewById(R.id.llSubmitCode);
        alertLayout = (LinearLayout) findViewById(R.id.llAlert);
        noticeLayout= (LinearLayout) findViewById(R.id.llNotice);
        phoneText = (TextView) findViewById(R.id.tvPhone);
        getCodeText = (TextView) findViewById(R.id.tvCode);
        submitText= (TextView) findViewById(R.id.tvSubmit);
        timeText = (TextView) findViewById(R.id.tvTime);
        titleText = (TextView) findViewById(R.id.tvTitle);
    }

    @Override
    public void initData() {
        loadingDialog = new LoadingDialog(this, getResources()
                .getString(R.string.phone_verify_loading));
        loadingDialog.setAlertView(alertLayout);
        showPhoneAndTitle();
        initBackDialog();
        // The countdown starts at once because the previous screen has just sent a code.
        startCountdown();
    }

    @Override
    public void initListeners() {
        submitLayout.setOnClickListener(this);
        // Submit stays disabled until the watcher sees text in the code field.
        submitLayout.setClickable(false);
        getCodeText.setOnClickListener(this);
        initTextWatcher();
        codeEdit.addTextChangedListener(textWatcher);
        findViewById(R.id.ivBack).setOnClickListener(this);
    }

}
