/*
 * Runs the login screen and the steps after a successful login. A click on the login button checks
 * that both fields are non-empty, then doLogin either fetches a fresh session first (when
 * UserSession.session is "-158") or sends the credentials. On success, loginCallback stores
 * cookies and the user in UserSession and prefs. If ContactsStore has no contacts for that uid, it
 * fetches them (firstLoginCallback saves them on a worker thread); otherwise it goes straight on.
 * Both paths bind push, report the device, and navigateAfterLogin opens MainActivity and finishes.
 * initData must run before any request, because it creates both dialogs.
 */
package com.pelrirex.xunjia.common.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.MainActivity;
import com.pelrirex.xunjia.common.app.appwidget.MyAppWidgetProvider;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.data.prefs.UserStore;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.openudid.OpenUdid;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.webview.CommonAutoLoginManager;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog2;
import com.pelrirex.xunjia.common.frame.utils.ContactsStore;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.peer.contacts.entities.Contacts;
import com.pelrirex.xunjia.common.purchase.OrderBaseActivity;
import com.pelrirex.xunjia.common.workench.menu.MenuStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 *  登录页，以及判断从哪里登录的
 */
public class LoginActivity extends OrderBaseActivity implements View.OnClickListener {

    private AutoCompleteTextView usernameInput;
    private EditText passwordInput;
    private ImageView clearUsernameButton;
    private ImageView clearPasswordButton;
    /**
     * True only between onResume and onPause; the focus listener uses it so the dropdown opens
     * only while the screen is active.
     */
    private boolean resumed;
    /**
     * Replaced by the stored login names in loadUsernameList; the name at index 0 is used as the
     * default username.
     */
    private List<String> usernameList = new ArrayList<String>();
    /**
     * loadingDialog serves the session, login and device-state requests, and progressDialog serves
     * only the contacts fetch on first login.
     */
    private LoadingDialog loadingDialog;
    private LoadingDialog progressDialog;
    private LinearLayout alertLayout;
    /**
     * Read from "login_type", defaulting to -1, and used to pick the branch in navigateAfterLogin.
     */
    private int loginType;
    private boolean fromRegist;
    /**
     * Filled from the "usrname" and "password" extras; only when both are present do they prefill
     * the fields and trigger a success tip.
     */
    private String usrname, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_login);
        super.onCreate(savedInstanceState);
        AppUtils.logDebug("LoginActivity","onCreate");
        MenuStore.getInstance().addActivity(this);
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    /**
     * 带登陆类型的登陆页
     * @param context
     * @param type 登陆类型
     * @return
     */
    public static Intent createIntentWithType(Context context,int type){
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("login_type", type);
        return intent;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Uses the key "userName", unlike the "usrname" key read in initParams. A missing or empty
        // value leaves the field unchanged.
        String userName = intent.getStringExtra("userName");

        if (!TextUtils.isEmpty(userName)) {
            usernameInput.setText(userName);
            usernameInput.setSelection(userName.length());
        }
    }

    /**
     * 加载词典列表
     */
    private void loadUsernameList() {
        AppUtils.logDebug("LoginActivity","getUsernameDate");
        // The list is loaded before the adapter is built in initUsernameAdapter, so the adapter
        // wraps this list.
        usernameList = ContactsStore.getInstance(this).getLoginNames();
    }

    /**
     * 填充已保存的登录信息
     */
    private void fillSavedAccount() {

        // 获取之前的登录信息
        if (usernameList.size() > 0) {
            usernameInput.setText(usernameList.get(0));
            if (TextUtils.isEmpty(usernameInput.getText().toString().trim())) {
                clearUsernameButton.setVisibility(View.GONE);
            } else {
                clearUsernameButton.setVisibility(View.VISIBLE);
            }
        }

        // Passed credentials override the saved name. fromRegist picks the registration tip when
        // true and the password-reset tip when false.
        if (usrname != null && password != null) {
            if (fromRegist) {
                ToastUtils2.showTipRes(this, R.string.regist_commit_succeed, alertLayout);
            } else {
                ToastUtils2.showTipRes(this, R.string.reset_pwd_edit_successed, alertLayout);
            }

            usernameInput.setText(usrname);
            passwordInput.setText(password);
        }

        // The password is always masked in these logs.
        AppUtils.logDebug("LoginActivity","---> mUsrname = " + usrname + ", mPassword = ***");
        AppUtils.logDebug("LoginActivity","---> mUsrname = "
                + getIntent().getStringExtra("usrname") + ", mPassword = ***");
    }

    /**
     * 初始化词典适配器
     */
    private void initUsernameAdapter() {
        // 加载词典列表
        loadUsernameList();

        ArrayAdapter<String> usernameDataSource = new ArrayAdapter<String>(
                this, R.layout.item_dlg_login, R.id.tvUsername, usernameList);
        usernameInput.setAdapter(usernameDataSource);

    }

    /**
     * 登录请求
     */
    private void doLogin() {
        // While the session equals "-158", a session is fetched first; fetchSessionInfo then calls
        // doLogin again, which sends the login once the stored session has changed.
        if (UserSession.session.equals("-158")) {
            fetchSessionInfo();
        } else {
            // Sends the GetType2 parameters (user, pass, user_agent, accept_language), and the
            // result goes to loginCallback.
            loadingDialog.request(ApiUrls.HOST
                    + ApiUrls.LOGIN, getRequestParams(DataType.GetType2), loginCallback, true, true);
        }
    }


    /**
     * 获取session信息
     */
    public void fetchSessionInfo() {
        loadingDialog.request(ApiUrls.HOST + ApiUrls.SESSION,
                null, new HttpRequest.HttpCallback() {

                    @Override
                    public void onServiceError(int status) {
                        loadingDialog.dismiss();
                        showMessage(LoginActivity.this, R.string.login_error_other);
                    }

                    @Override
                    public void onSuccess(String jsonString) {
                        AppUtils.logDebug("LoginActivity","response_json_string = "
                                + jsonString);
                        // The parsed session is written to prefs and to UserSession before the
                        // retry, so the second doLogin sees the new value.
                        String p = AppUtils.parseData(jsonString);

                        UserStore.saveSession(LoginActivity.this, p);
                        UserSession.setSession(p);

                        // 再次调用登录请求
                        doLogin();
                    }

                    @Override
                    public void onResponseError(int statusCode) {

                        loadingDialog.dismiss();
                        showMessage(LoginActivity.this, R.string.login_error_other);
                    }

                    @Override
                    public void onException(Exception exception) {

                        // Exceptions and generic errors only close the dialog and show no message.
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onError() {
                        loadingDialog.dismiss();
                    }
                }, true, false);
    }


    private void showMessage(Activity activity, int resId) {
        String message = activity.getResources().getString(resId);
        ToastUtils2.showAlert(activity, message, alertLayout);
    }



    /**
     * Maps server status codes to alert texts. For example, -2 shows login_error_pwd, -3 shows
     * login_error_no_vip, and any code outside -1 to -7 shows nothing.
     */
    private void handleLoginError(int errorCode){
        AppUtils.logDebug("LoginActivity","request = "+errorCode);

            switch (errorCode) {
                // 登录密码不能为空
                case -7:
                    showMessage(LoginActivity.this, R.string.login_error_pwd_null);
                    break;
                // 登录名不能为空
                case -6:
                    showMessage(LoginActivity.this, R.string.login_error_name_null);
                    break;


                // 激活邮箱未激活
                case -5:
                    showMessage(LoginActivity.this, R.string.login_error_email_no_active);
                    break;
                // 用户未激活
                case -4:
                    showMessage(LoginActivity.this, R.string.login_error_account_no_active);
                    break;
                case -3:
                    showMessage(LoginActivity.this, R.string.login_error_no_vip);
                    break;
                // 密码错误
                case -2:
                    showMessage(LoginActivity.this, R.string.login_error_pwd);
                    break;
                // 用户不存在
                case -1:
                    showMessage(LoginActivity.this, R.string.login_error_user_no_exits);
                    break;
                default:
                    break;
            }

    }


    /**
     * 首次登陆服务器请求
     */
    private void fetchUserInfo() {
        // With a "-158" session, AppUtils.handleInvalidSession is called instead of fetching a new
        // session as doLogin does.
        if (UserSession.session.equals("-158")) {
            AppUtils.handleInvalidSession(LoginActivity.this);
        } else {
            // The GetType parameters carry only the uid, and firstLoginCallback handles the reply.
            progressDialog.request(ApiUrls.HOST
                            + ApiUrls.CONTACTS,
                    getRequestParams(DataType.GetType), firstLoginCallback, true, false);
        }
    }

    /**
     * 保存联系人信息
     *
     */
    private void saveContacts(final String jsonData) {
        // Parsing and storing run off the main thread. firstLoginCallback calls navigateAfterLogin
        // right after start() without waiting, so the screen may close before the contacts are
        // written. An IOException is only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Contacts contacts = AppUtils.fromJson(jsonData, Contacts.class);
                ContactsStore store = ContactsStore.getInstance(LoginActivity.this);
                try {
                    // 保存联系人并且标注已保存
                    if (store.hasContacts(UserSession.user.uid)) {
                        store.updateContacts(contacts, UserSession.user.uid);
                    } else {
                        store.insertContacts(contacts, UserSession.user.uid);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * 绑定推送并且获取状态
     */
    private void bindPushAndDeviceId() {
        // 绑定PUSH
        JPushInterface.setAliasAndTags(this.getApplicationContext(), UserSession.user.uid,
                new HashSet<String>());

        // 检查APP设备ID是否注册并更新
        AppUtils.logDebug("LoginActivity","OpenUDID_manager.isInitialized() = "
                + OpenUdid.isInitialized());
        // Device state is reported only when OpenUdid is initialized; otherwise this step is
        // silently skipped.
        if (OpenUdid.isInitialized()) {
            if (UserSession.session.equals("-158")) {
                AppUtils.handleInvalidSession(LoginActivity.this);
            } else {
                // The GetType1 parameters are uid and device_type "2", and registStateCallback
                // only logs and closes the dialog.
                loadingDialog.request(ApiUrls.HOST
                        + ApiUrls.REGIST_STATE, getRequestParams(DataType.GetType1), registStateCallback, true, false);
            }
        }
    }


    /**
     * 根据是否独立登陆的，然后跳转到首页
     */
    private void navigateAfterLogin(int type) {
        // Before navigating, this saves the typed username, broadcasts the OrderBaseActivity close
        // action and a widget refresh, then starts MainActivity.
        Analytics.onEvent(LoginActivity.this, "XLogin", "成功");
        UserStore.saveUserName(LoginActivity.this, usernameInput.getText().toString());
        sendBroadcast(new Intent("com.pelrirex.xunjia.common.purchase.OrderBaseActivity.CLOSE"));
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        sendBroadcast(MyAppWidgetProvider.createRefreshIntent());
        switch (type){
            // Cases 1000 and 1002–1005 are identical: start MainActivity, set RESULT_OK and
            // finish.
            case 1002:
                startActivity(intent);
                LoginActivity.this.setResult(RESULT_OK);
                LoginActivity.this.finish();
                break;
            case 1000:
                startActivity(intent);
                LoginActivity.this.setResult(RESULT_OK);
                LoginActivity.this.finish();
                break;
            case 1005:
                startActivity(intent);
                LoginActivity.this.setResult(RESULT_OK);
                LoginActivity.this.finish();
                break;
            case 1004:
                startActivity(intent);
                LoginActivity.this.setResult(RESULT_OK);
                LoginActivity.this.finish();
                break;
            case 1003:
                startActivity(intent);
                LoginActivity.this.setResult(RESULT_OK);
                LoginActivity.this.finish();
                break;
            default:
                // The default branch includes -1, used when no login type was passed. For an
                // independent login no result is set, so a caller waiting for a result gets the
                // default.
                if(UserStore.isIndependentLogin(this)){
                    startActivity(intent);
                    LoginActivity.this.finish();
                }else{
                    startActivity(intent);
                    LoginActivity.this.setResult(RESULT_OK);
                    LoginActivity.this.finish();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        Analytics.onPageStart(this, "LoginActivity");
        // Login state is reset to false whenever this screen is shown; loginCallback sets it to
        // true on success.
        UserStore.setLoginState(this, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        Analytics.onPageEnd(this, "LoginActivity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loadingDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 登录按钮点击事件
            case R.id.btnLogin:
                // The raw text is checked, so a username or password made only of spaces passes
                // and is sent.
                if (TextUtils.isEmpty(usernameInput.getText().toString())) {
                    showMessage(LoginActivity.this, R.string.login_error_name_null);
                } else if (TextUtils.isEmpty(passwordInput.getText()
                        .toString())) {
                    showMessage(LoginActivity.this, R.string.login_error_pwd_null);
                } else {
                    doLogin();

                }
                break;
            // 注册按钮点击事件
            case R.id.tvRegist:
                new ConfirmDialog2(LoginActivity.this).create(LoginActivity.this)
                        .show();
                break;
            // 忘记密码
            case R.id.tvForgetPwd:
                AppUtils.startActivity(LoginActivity.this, new Intent(LoginActivity.this,
                        ResetPwdGetAuthCodeActivity.class));
                break;

            default:
                break;
        }

    }

    /**
     * Handles the login reply. The user must be stored in UserSession before hasContacts, because
     * both the contacts check and the later requests read UserSession.user.uid.
     */
    private HttpRequest.HttpCallback loginCallback = new HttpRequest.HttpCallback() {

        @Override
        public void onServiceError(int statusCode) {
            AppUtils.logDebug("LoginActivity","serviceError");
            Analytics.onEvent(LoginActivity.this, "XLogin", "失败");
            loadingDialog.dismiss();
        }

        @Override
        public void onSuccess(String json) {
            AppUtils.logInfo("LoginActivity",json);
            UserStore.setLoginState(LoginActivity.this, true);
            UserInfoResponse uir = AppUtils.fromJson(json, UserInfoResponse.class);

            CommonAutoLoginManager.getInstance().setCookies(uir.data.cookies);
            // Cookies are kept both in memory and as persisted JSON.
            CommonAutoLoginManager.getInstance().saveCookieJson(LoginActivity.this,
                    CommonAutoLoginManager.cookieListToJson(uir.data.cookies));

            // save user info
            UserSession.setUser(uir.data);
            UserStore.saveUser(LoginActivity.this, uir.data);

            ContactsStore store = ContactsStore.getInstance(LoginActivity.this);
            loadingDialog.dismiss();

            // No stored contacts for this uid means a first login on this device, so contacts are
            // fetched before navigating.
            if (!store.hasContacts(UserSession.user.uid)) {
                // 登录后老用户初始化联系人
                fetchUserInfo();
            } else {
                bindPushAndDeviceId();
                // 启动MainActivity
                navigateAfterLogin(loginType);
            }

            // 保存登录用户名
            if (!store.hasLoginName(usernameInput.getText().toString())) {
                store.addLoginName(usernameInput.getText().toString());
            } else {
                store.updateLoginName(usernameInput.getText().toString());
            }
        }

        @Override
        public void onResponseError(int statusCode) {
            AppUtils.logDebug("LoginActivity", "responseError");
            Analytics.onEvent(LoginActivity.this, "XLogin", "失败");
            // The HTTP status code is passed on as a login error code, for example -1 for an
            // unknown user.
            handleLoginError(statusCode);
            loadingDialog.dismiss();
        }

        @Override
        public void onException(Exception e) {
            Analytics.onEvent(LoginActivity.this, "XLogin", "失败");
            loadingDialog.dismiss();
        }

        @Override
        public void onError() {
            loadingDialog.dismiss();
        }

    };

    /**
     * Handles the contacts fetch on first login: it saves the contacts, binds push, navigates, and
     * only then closes progressDialog.
     */
    private HttpRequest.HttpCallback firstLoginCallback = new HttpRequest.HttpCallback() {
        @Override
        public void onServiceError(int statusCode) {
            progressDialog.dismiss();

        }

        @Override
        public void onSuccess(String json) {
            // 首次登录或者RESET处理，保存联系人信息
            saveContacts(json);
            bindPushAndDeviceId();
            // 启动MainActivity
            navigateAfterLogin(loginType);

            progressDialog.dismiss();
        }

        @Override
        public void onResponseError(int statusCode) {
            handleLoginError(statusCode);
            progressDialog.dismiss();
        }

        @Override
        public void onException(Exception e) {

            progressDialog.dismiss();
        }

        @Override
        public void onError() {
            progressDialog.dismiss();
        }
    };

    private HttpRequest.HttpCallback registStateCallback = new HttpRequest.HttpCallback() {

        @Override
        public void onServiceError(int statusCode) {

            loadingDialog.dismiss();
        }

        @Override
        public void onSuccess(String json) {
            AppUtils.logDebug("LoginActivity","RegistState = 1");
            loadingDialog.dismiss();
        }

        @Override
        public void onResponseError(int statusCode) {
            // A non-success reply only logs its status code; the login has already completed at
            // this point.
            AppUtils.logDebug("LoginActivity","RegistState = " + statusCode);
            loadingDialog.dismiss();
        }

        @Override
        public void onException(Exception e) {

            loadingDialog.dismiss();
        }

        @Override
        public void onError() {
            loadingDialog.dismiss();
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child screen that returns RESULT_OK ends this screen with RESULT_OK too.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }

    }

    @Override
    public void initParams() {
        Intent intent = getIntent();
        if (null != intent) {
            // The -1 default sends navigation to the default branch, which depends on
            // UserStore.isIndependentLogin.
            loginType = intent.getIntExtra("login_type",-1);
            fromRegist = intent.getBooleanExtra("from_regist", false);
            usrname = intent.getStringExtra("usrname");
            password = intent.getStringExtra("password");
        }
    }

    @Override
    public void initViews() {
        usernameInput = (AutoCompleteTextView) findViewById(R.id.etUsername);
        passwordInput = (EditText) findViewById(R.id.etPassword);
        clearUsernameButton = (ImageView) findViewById(R.id.iv_clear_username);
        clearPasswordButton = (ImageView) findViewById(R.id.iv_clear_password);
        alertLayout = (LinearLayout) findViewById(R.id.llAlert);
    }

    @Override
    public void initData() {
        // The dialogs are created here, so initData must run before any request and before
        // onDestroy dismisses loadingDialog.
        loadingDialog = new LoadingDialog(this, getResources().getString(R.string.logining));
        loadingDialog.setAlertLayout(alertLayout);

        progressDialog = new LoadingDialog(this, getResources().getString(R.string.first_login_loading));
        progressDialog.setAlertLayout(alertLayout);

        // Loading the list before fillSavedAccount lets the first saved name be used as the
        // prefill.
        initUsernameAdapter();
        fillSavedAccount();

    }

    @Override
    public void initListeners() {
        findViewById(R.id.btnLogin).setOnClickListener(this);
        findViewById(R.id.tvRegist).setOnClickListener(this);
        findViewById(R.id.tvForgetPwd).setOnClickListener(this);
        // 用户输入
        usernameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && resumed) {
                    usernameInput.showDropDown();
                }
            }
        });
        usernameInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A click opens the dropdown only on an empty field, so the suggestions don't
                // cover typed text.
                if (TextUtils.isEmpty(usernameInput.getText().toString()))
                    usernameInput.showDropDown();
            }
        });
        clearUsernameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                usernameInput.setText("");
            }
        });
        clearPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordInput.setText("");
            }
        });
        // The clear buttons track the text live; an empty field hides its button.
        usernameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                if (TextUtils.isEmpty(s)) {
                    clearUsernameButton.setVisibility(View.GONE);
                } else {
                    clearUsernameButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (TextUtils.isEmpty(s)) {
                    clearPasswordButton.setVisibility(View.GONE);
                } else {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public Map<String, String> getRequestParams(BaseActivity.DataType type) {
        Map<String, String> params = new HashMap<String, String>(3);
        // GetType adds the uid only when a user is set. GetType1 reads the uid without a null
        // check; its only caller runs after loginCallback has set the user.
        if (BaseActivity.DataType.GetType == type) {
            if (UserSession.user != null)
                params.put("uid", UserSession.user.uid);
        } else if (BaseActivity.DataType.GetType1 == type) {
            params.put("uid", UserSession.user.uid);
            params.put("device_type", "2");
        } else if (BaseActivity.DataType.GetType2 == type) {
            // The user agent is saved before it is read into the parameters. accept_language is
            // the default locale's language code, for example "zh".
            CommonAutoLoginManager.getInstance().saveUserAgent(this);
            params.put("user", usernameInput.getText().toString());
            params.put("pass", passwordInput.getText().toString());
            params.put("user_agent", CommonAutoLoginManager.getInstance().getUserAgent());
            params.put("accept_language",
                    Locale.getDefault().getLanguage());
        }
        return params;
    }

}
