/*
 * The second step of phone sign-up: the user enters the SMS verification code and a password, and
 * the code then runs a chain of requests. Clicking Next checks the fields, and doRegister posts
 * them to the register endpoint. A successful register response stores the cookies and the user,
 * then fetchFirstLoginInfo runs. Its success saves contacts on a worker thread and calls
 * checkDeviceAndRegister, whose success saves the login record and opens RegistAuthActivity. One
 * loadingDialog is reused for every request, with its message changed each time. The countdown
 * fields are shared between a Timer thread and the main-thread handler.
 */
package com.pelrirex.xunjia.common.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.appwidget.MyAppWidgetProvider;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.data.prefs.UserStore;
import com.pelrirex.xunjia.common.frame.http.HttpRequest.HttpCallback;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.openudid.OpenUdid;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.webview.CommonAutoLoginManager;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ContactsStore;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.peer.contacts.entities.Contacts;
import com.pelrirex.xunjia.common.workench.menu.MenuStore;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RegistEditPwdActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = RegistEditPwdActivity.class.getSimpleName();

    private TitleBar titleBar;
    private TextView sendCodeButton;        //发送验证码
    private EditText authCodeInput;       //验证码编辑框
    private EditText passwordInput;       //密码编辑框
    private EditText rePasswordInput;     //重复密码编辑框
    private TextView pwdTipView;        //两次密码不一致提示
    private TextView alreadySendView;
    private TextView nextButton;        //下一步
    private LinearLayout alertLayout;

    private LoadingDialog loadingDialog;

    private Timer timer;

    /**
     * phone, company, locate and userName come from the launching intent; password, certCode and
     * role are filled only by submitRegister after validation passes.
     */
    private String phone;
    private String password;
    private String certCode;
    private String userName;
    private String company;
    private String role;
    private String locate;

    /**
     * 更新发送验证码按钮的倒计时显示
     */
    private Handler handler = new Handler() {
        // The TimerTask runs on a background thread, so it changes the button only by sending
        // these messages. 1000 redraws the remaining seconds and 1001 restores the orange,
        // enabled-looking style once the countdown ends.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    sendCodeButton.setText(String.format(getString(R.string.register_retime), countdown));
                    break;
                case 1001:
                    sendCodeButton.setText(R.string.register_auth_code_send);
                    sendCodeButton.setTextColor(Color.parseColor("#f77304"));
                    sendCodeButton.setBackgroundResource(R.drawable.shape_send_auth);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 为了防止重复申请验证码
     */
    private boolean timerRunning = false;

    /**
     * 60s 发送时倒计时
     */
    private int countdown = 60;

    /**
     * 请求验证码回调
     */
    private HttpCallback sendCodeCallback = new HttpCallback() {

        // A resend succeeded: the notice is shown with the phone number again and a new 60-second
        // countdown starts, which blocks further resend taps until it ends.
        @Override
        public void onSuccess(String responseMsg) {
            alreadySendView.setVisibility(View.VISIBLE);
            alreadySendView.setText(getString(R.string.register_auth_code_already_send) + " " + phone);
            startCountdown();
            loadingDialog.dismiss();
        }

        @Override
        public void onServerError(int error_num) {
            loadingDialog.dismiss();
            ToastUtils2.showAlert(RegistEditPwdActivity.this, R.string.error_regist_get_code_other, alertLayout);
        }

        @Override
        public void onException(Exception e) {
            loadingDialog.dismiss();
            ToastUtils2.showAlert(RegistEditPwdActivity.this, R.string.error_regist_get_code_other, alertLayout);
        }

        // No message is shown for a missing network; the dialog is only closed.
        @Override
        public void onNetworkUnavailable() {
            loadingDialog.dismiss();
        }

        // -5 and -10 both map to the same "phone used" alert. -12 and -13 go through showError,
        // which uses a warning style instead of an alert. Any other code only closes the dialog,
        // with no message.
        @Override
        public void onResponseError(int error_num) {
            loadingDialog.dismiss();
            switch (error_num) {
                case -3:
                    ToastUtils2.showAlert(RegistEditPwdActivity.this, R.string.error_regist_phone, alertLayout);
                    break;

                case -5:
                    ToastUtils2.showAlert(RegistEditPwdActivity.this, R.string.error_regist_phone_used, alertLayout);
                    break;

                case -10:
                    ToastUtils2.showAlert(RegistEditPwdActivity.this, R.string.error_regist_phone_used, alertLayout);
                    break;

                case -11:
                    ToastUtils2.showAlert(RegistEditPwdActivity.this, R.string.error_regist_phone_null, alertLayout);
                    break;

                case -12:
                    showError(R.string.error_regist_phone_out);
                    break;
                case -13:
                    showError(R.string.error_regist_phone_ip_out);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 注册回调
     */
    private HttpCallback registerCallback = new HttpCallback() {

        // The dialog is closed here even though onRegisterSuccess posts the next request through
        // the same dialog. If the body cannot be parsed or has no data, the flow falls back to the
        // login screen with the entered phone and password. Otherwise the cookies are set in
        // memory and saved as JSON before onRegisterSuccess runs.
        @Override
        public void onSuccess(String responseMessage) {
            AppUtils.logD(TAG, "responseSuccessed");
            loadingDialog.dismiss();        // 停止激活菊花
            Analytics.onEvent(RegistEditPwdActivity.this, "XSignupSuccess");
            ToastUtils2.showSuccess(RegistEditPwdActivity.this, R.string.regist_commit_succeed, alertLayout);
            UserInfoResponse userInfo = AppUtils.fromJson(responseMessage, UserInfoResponse.class);
            if (userInfo == null || userInfo.data == null) {
                AppUtils.logD(TAG, "---> userInfo == null || userInfo.data == null");
                gotoLogin();
                return;
            }
            AppUtils.logD(TAG, "---> userInfo != null && userInfo.data != null");
            CommonAutoLoginManager.getInstance().setCookies(userInfo.data.cookies);
            CommonAutoLoginManager.getInstance().saveCookieJson(RegistEditPwdActivity.this, CommonAutoLoginManager.cookieListToJson(userInfo.data.cookies));
            onRegisterSuccess(userInfo);
        }

        @Override
        public void onServerError(int error_num) {
            loadingDialog.dismiss();
        }

        @Override
        public void onException(Exception e) {
            // 停止激活菊花
            loadingDialog.dismiss();
        }

        // -30 and any unlisted code both show the generic registration error; -9 uses a literal
        // message rather than a string resource.
        @Override
        public void onResponseError(int error_num) {
            AppUtils.logD(TAG, "responseError error_code = " + error_num);
            loadingDialog.dismiss();
            switch (error_num) {
                case -9:
                    ToastUtils2.showAlertMessage(RegistEditPwdActivity.this, "验证码错误", alertLayout);
                    break;
                case -11:
                    ToastUtils2.showAlert(RegistEditPwdActivity.this, R.string.error_regist_phone, alertLayout);
                    break;

                case -12:
                    ToastUtils2.showAlert(RegistEditPwdActivity.this, R.string.error_regist_email, alertLayout);
                    break;
                case -18:
                    ToastUtils2.showAlert(RegistEditPwdActivity.this, R.string.error_regist_guide_no_layout, alertLayout);
                    break;

                case -19:
                    ToastUtils2.showAlert(RegistEditPwdActivity.this, R.string.error_regist_guide_no_illegal, alertLayout);
                    break;

                case -20:
                    ToastUtils2.showAlert(RegistEditPwdActivity.this, R.string.error_regist_guide_no_exist, alertLayout);
                    break;

                case -30:
                    ToastUtils2.showAlert(RegistEditPwdActivity.this, R.string.error_regist, alertLayout);
                    break;
                case -31:
                    ToastUtils2.showAlert(RegistEditPwdActivity.this, R.string.error_regist_defeated, alertLayout);
                    break;
                default:
                    ToastUtils2.showAlert(RegistEditPwdActivity.this, R.string.error_regist, alertLayout);
                    break;
            }
        }

        @Override
        public void onNetworkUnavailable() {
            loadingDialog.dismiss();
        }
    };

    /**
     * Success does not close the dialog here. checkDeviceAndRegister either posts the next
     * request, which reuses the dialog, or closes it itself.
     */
    private HttpCallback firstLoginCallback = new HttpCallback() {
        @Override
        public void onSuccess(String responseMsg) {
            // 保存通讯录
            saveContacts(responseMsg);
            // 注册设备信息
            checkDeviceAndRegister();
        }

        @Override
        public void onServerError(int error_num) {
            loadingDialog.dismiss();
        }

        @Override
        public void onException(Exception e) {

            // 停止激活菊花
            loadingDialog.dismiss();
        }

        // Login-style codes -1 to -7 get a message through showLoginError; other codes only close
        // the dialog.
        @Override
        public void onResponseError(int error_num) {
            showLoginError(error_num);
            loadingDialog.dismiss();
        }

        @Override
        public void onNetworkUnavailable() {

            loadingDialog.dismiss();
        }
    };

    /**
     * Only success moves the user on; a response error is just logged, and the user stays on this
     * screen.
     */
    private HttpCallback registStateCallback = new HttpCallback() {
        @Override
        public void onSuccess(String responseMsg) {
            AppUtils.logD(TAG, "RegistState = 1");
            loadingDialog.dismiss();
            onRegistStateOk();
        }

        @Override
        public void onServerError(int error_num) {
            loadingDialog.dismiss();
        }

        @Override
        public void onException(Exception e) {

            loadingDialog.dismiss();
        }

        @Override
        public void onResponseError(int error_num) {
            AppUtils.logD(TAG, "RegistState = " + error_num);
            loadingDialog.dismiss();
        }

        @Override
        public void onNetworkUnavailable() {
            loadingDialog.dismiss();
        }
    };

    /**
     * The layout is set before super.onCreate, so it is already in place for anything the base
     * class does with views during creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register_edit_password);
        super.onCreate(savedInstanceState);
        MenuStore.getInstance().addActivity(this);
    }

    /**
     * Cancelling the timer stops the TimerTask from sending handler messages to a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * The "name" extra becomes userName. A missing extra stays null and is passed as-is into the
     * register parameters.
     */
    @Override
    public void initParams() {
        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        company = intent.getStringExtra("company");
        locate = intent.getStringExtra("locate");
        userName = intent.getStringExtra("name");
    }

    @Override
    public void initViews() {
        titleBar = this.getTitleBar(this, null);
        titleBar.setTitle(R.string.register_set_password);
        //初始化 组件控件
        sendCodeButton = (TextView) findView(R.id.tvSendAuthCode);
        authCodeInput = (EditText) findView(R.id.etAuthCode);
        passwordInput = (EditText) findView(R.id.etPassword);
        rePasswordInput = (EditText) findView(R.id.etRePassword);
        pwdTipView = (TextView) findView(R.id.tvPwdTip);
        nextButton = (TextView) findView(R.id.tvNext);
        alreadySendView = (TextView) findView(R.id.tvAlreadySend);
        alertLayout = (LinearLayout) findView(R.id.llAlert);
        nextButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        loadingDialog = new LoadingDialog(this, getResources().getString(R.string.phone_verify_loading));
        loadingDialog.setAlertView(alertLayout);
    }

    /**
     * The screen opens with the "already sent" notice and a running countdown, so the resend
     * button stays blocked for the first 60 seconds.
     */
    @Override
    public void initData() {
        alreadySendView.setVisibility(View.VISIBLE);
        alreadySendView.setText(getString(R.string.register_auth_code_already_send) + " " + phone);
        startCountdown();
    }

    @Override
    public void initListeners() {

    }

    public Map<String, String> getRequestParams(DataType type) {
        return null;
    }

    /**
     * 点击监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvNext:
                submitRegister();
                break;

            case R.id.tvSendAuthCode:
                requestAuthCode();
                break;
            default:
                break;
        }
    }

    /**
     * 提交注册
     */
    private void submitRegister() {
        // Checks run in order and only the first failure is reported. Length is measured after
        // trimming, so "  abcdef  " passes as 6 characters and the trimmed value is stored, while
        // "abc12" fails with the length error. A mismatch shows the inline tip instead of an
        // alert. Role is always "1".
        String code_str = authCodeInput.getText().toString().trim();
        String psw_str = passwordInput.getText().toString().trim();
        String psw_again_str = rePasswordInput.getText().toString().trim();
        if (TextUtils.isEmpty(code_str)) {
            ToastUtils2.showAlert(this, R.string.error_regist_code_error, alertLayout);
        } else if (TextUtils.isEmpty(psw_str)) {
            ToastUtils2.showAlert(this, R.string.error_regist_pwd_empty, alertLayout);
        } else if (TextUtils.isEmpty(psw_again_str)) {
            ToastUtils2.showAlert(this, R.string.error_regist_repwd_empty, alertLayout);
        } else if (psw_str.length() < 6 || psw_str.length() > 16) {
            ToastUtils2.showAlert(this, R.string.error_regist_pwd_error, alertLayout);
        } else if (!psw_str.equals(psw_again_str)) {//两次验证密码不一致，显示五秒
            showPwdTip();
        } else {
            this.password = psw_str;
            this.certCode = code_str;
            this.role = "1";
            doRegister();
        }
    }

    /**
     * 申请验证码
     */
    private void requestAuthCode() {
        // timerRunning is set by startCountdown only after a send succeeds, and cleared by the
        // timer when the count reaches zero. Taps during a countdown are ignored.
        if (!timerRunning) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("phone", phone);
            loadingDialog.post(ApiUrls.BASE_URL + ApiUrls.SEND_AUTH_CODE, params, sendCodeCallback, true, false);
        }
    }

    private void showError(int resid) {
        ToastUtils2.showWarning(this, resid, alertLayout);
    }

    /**
     * 开启倒计时
     */
    private void startCountdown() {
        timerRunning = true;
        sendCodeButton.setBackgroundResource(R.drawable.shape_send_auth_gray);
        sendCodeButton.setTextColor(Color.parseColor("#999999"));
        sendCodeButton.setText(String.format(getString(R.string.register_retime), countdown));
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (countdown <= 0) {
                    timer.cancel();
                    countdown = 60;
                    timerRunning = false;
                    handler.sendEmptyMessage(1001);// 改变button样式
                    AppUtils.logD("time", countdown + "");
                } else {
                    countdown--;
                    handler.sendEmptyMessage(1000);// 更新倒计时
                    AppUtils.logD("time", countdown + "");
                }
            }
        }, 1000, 1000);
    }

    /**
     * The tip is hidden again after 5000 ms through the main-thread handler, so repeated
     * mismatches each schedule their own hide.
     */
    private void showPwdTip() {
        //两次密码验证 不一致 显示五秒
        pwdTipView.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pwdTipView.setVisibility(View.INVISIBLE);
            }
        }, 5 * 1000);
    }

    /**
     * 注册
     */
    private void doRegister() {
        // A session status of "-158" sends the user to abnormal-account handling, and no request
        // is made. Otherwise the old cookies are cleared, so the cookies installed from the
        // register response are the only ones kept. accept_language carries only the default
        // locale's language code, such as "zh" or "en".
        if (UserSession.status.equals("-158")) {
            AppUtils.handleAbnormalAccount(this);
        } else {
            CommonAutoLoginManager.getInstance().clearCookies(this);
            Map<String, String> params = new HashMap<String, String>();
            params.put("phone", phone);
            params.put("certCode", certCode);
            params.put("password", password);
            params.put("role", role);
            params.put("company", company);
            params.put("locate", locate);
            params.put("name", userName);
            params.put("user_agent", CommonAutoLoginManager.getInstance().getUserAgent());
            params.put("accept_language", Locale.getDefault().getLanguage());
            loadingDialog.setMessage(R.string.phone_verify_sign_up_loading).post(ApiUrls.BASE_URL + ApiUrls.REGISTER, params, registerCallback, true, false);
        }
    }

    /**
     * The session user must be set before fetchFirstLoginInfo, because that method reads
     * UserSession.user for the uid. The contact store then adds the phone as an account if it is
     * new, or updates the existing entry; this runs right after the request is posted, without
     * waiting for its response.
     */
    protected void onRegisterSuccess(UserInfoResponse response) {
        UserSession.setUser(response.data);
        //保存用户信息
        UserStore.saveUser(this, response.data);
        // 获取contactsStore单例
        ContactsStore mContactStore = ContactsStore.getInstance(this);

        fetchFirstLoginInfo();
        if (!mContactStore.containsAccount(phone)) {
            mContactStore.addAccount(phone);
        } else {
            mContactStore.updateAccount(phone);
        }
    }

    /**
     * 跳到登陆页面
     */
    protected void gotoLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("usrname", phone);
        intent.putExtra("password", password);
        intent.putExtra("from_regist", true);
        AppUtils.startActivity(this, intent);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The uid is added only when a session user exists; otherwise the request is posted with empty
     * parameters.
     */
    private void fetchFirstLoginInfo() {
        Map<String, String> params = new HashMap<String, String>();
        if (UserSession.user != null) {
            params.put("uid", UserSession.user.uid);
        }
        loadingDialog.setMessage(R.string.first_login_loading).post(ApiUrls.BASE_URL + ApiUrls.FIRST_LOGIN, params, firstLoginCallback, true, false);
    }

    /**
     * Runs only after the device-info request succeeds: it records the phone as the last login,
     * asks the app widget to refresh through a broadcast, then opens RegistAuthActivity without
     * finishing this one.
     */
    private void onRegistStateOk() {
        // update info of log record
        UserStore.saveLoginRecord(RegistEditPwdActivity.this, phone);
        // update widget
        sendBroadcast(MyAppWidgetProvider.createRefreshIntent());

        AppUtils.startActivity(RegistEditPwdActivity.this, new Intent(RegistEditPwdActivity.this, RegistAuthActivity.class));
    }

    /**
     * This reads UserSession.user.uid directly, so it depends on onRegisterSuccess having set the
     * user. The JPush alias is the uid, and the tag set is empty. If OpenUdid is not initialized,
     * the dialog is closed and the flow stops here with no navigation. device_type is always "2".
     */
    private void checkDeviceAndRegister() {
        // 接入极光设备标识
        JPushInterface.setAliasAndTags(getApplicationContext(), UserSession.user.uid, new HashSet<String>());

        AppUtils.logD(TAG, "OpenUDID_manager.isInitialized() = " + OpenUdid.isInitialized());
        // 生成设备相关信息以后，开始走注册流程
        if (OpenUdid.isInitialized()) {
            if (UserSession.status.equals("-158")) {
                AppUtils.handleAbnormalAccount(this);
            } else {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", UserSession.user.uid);
                params.put("device_type", "2");

                loadingDialog.setMessage(R.string.first_login_loading).post(ApiUrls.BASE_URL + ApiUrls.DEVICE_INFO, params,
                        registStateCallback, true, false);
            }
        } else {
            loadingDialog.dismiss();
        }
    }

    /**
     * Passes a null alert view, unlike the other alerts in this activity, which attach to
     * alertLayout.
     */
    private void showToast(Activity ctx, int resId) {
        ToastUtils2.showAlertMessage(ctx, ctx.getResources().getString(resId), null);
    }

    /**
     * Codes outside -1 to -7 fall through with no message.
     */
    private void showLoginError(int requst) {
        AppUtils.logD(TAG, "request = " + requst);
        switch (requst) {
            case -7:
                showToast(this, R.string.login_error_pwd_null);
                break;
            case -6:
                showToast(this, R.string.login_error_name_null);
                break;
            case -5:
                showToast(this, R.string.login_error_email_no_active);
                break;
            case -4:
                showToast(this, R.string.login_error_account_no_active);
                break;
            case -3:
                showToast(this, R.string.login_error_no_vip);
                break;
            case -2:
                showToast(this, R.string.login_error_pwd);
                break;
            case -1:
                showToast(this, R.string.login_error_user_no_exits);
                break;
        }
    }

    /**
     * 保存通讯录
     */
    private void saveContacts(final String msg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 通讯录全量更新
                Contacts contacts = AppUtils.fromJson(msg, Contacts.class);

                // 获取contactsStore单例
                ContactsStore contactsStore = ContactsStore.getInstance(RegistEditPwdActivity.this);
                try {
                    // The store does a full update when contacts already exist for this uid, and
                    // an insert otherwise. An IOException only prints its stack trace, and the
                    // registration flow carries on.
                    if (contactsStore.hasContacts(UserSession.user.uid)) {
                        contactsStore.updateContacts(contacts, UserSession.user.uid);
                    } else {
                        contactsStore.insertContacts(contacts, UserSession.user.uid);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
