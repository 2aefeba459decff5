/*
 * Signs a user in and then moves on to the main screen. The login button checks both fields and
 * posts the credentials. A successful reply is stored as the current user. The chain then either
 * fetches and caches the contact list (when none is cached for that uid) or goes straight to push
 * tagging, device registration and navigation. When AppConfig.sign equals "-158", a server-time
 * request runs first and retries the login. progressDialog carries the time, login and device
 * requests, and contactsRequester carries the contact request.
 */
package com.pelrirex.xunjia.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.pelrirex.xunjia.MainActivityNew;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.appwidget.MyAppWidgetProvider;
import com.pelrirex.xunjia.model.Contacts;
import com.pelrirex.xunjia.model.UserInfo;
import com.pelrirex.xunjia.purchase.OrderBaseActivity;
import com.pelrirex.xunjia.resouce.DeviceInfo;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.http.HttpCallbacks;
import com.pelrirex.xunjia.util.http.HttpRequester;
import com.pelrirex.xunjia.util.MessageDao;
import com.pelrirex.xunjia.util.PrefUtil;
import com.pelrirex.xunjia.util.TitleBar;
import com.xinxin.tool.BaseActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class LoginActivity extends OrderBaseActivity implements View.OnClickListener {

	/**
	 * Its text is the name recorded in the local history table and saved as the last username
	 * after login; its dropdown is fed from usernameHistory.
	 */
	private AutoCompleteTextView usernameInput;
	private EditText passwordInput;
	private String presetUsername;
	private String presetPassword;
	/**
	 * True only between onResume and onPause; the focus listener checks it so the dropdown does
	 * not open while the activity is in the background.
	 */
	private boolean resumed;
	/**
	 * Starts empty so restoreInput's size check works before loading; loadUsernameHistory replaces
	 * it with the stored list, whose first entry prefills the field.
	 */
	private List<String> usernameHistory = new ArrayList<String>();
	/**
	 * A HttpRequester showing the logging-in message; the server-time, login and
	 * device-registration requests all run through it, and each of their callbacks dismisses it.
	 */
	private HttpRequester progressDialog;
	/**
	 * Read from the "login_type" extra, -1 when absent, and handed to onLoginSuccess.
	 */
	private int loginType;

	/**
	 * Chooses which success dialog restoreInput shows when a preset username and password arrive.
	 */
	private boolean fromRegist; // 是否从注册而来

	/** 标题栏 */
	private TitleBar titleBar;

	/** 登录请求监听器 */
	private HttpCallbacks.HttpCallback2 loginListener = new HttpCallbacks.HttpCallback2() {

		// User data is stored in AppConfig and preferences first, because the contact check, push
		// tags and later requests read AppConfig.userInfo.uid. Navigation happens here only when
		// contacts for that uid are already cached; otherwise contactListener finishes the chain.
		// The typed username is added to the history table or, if present, updated.
		@Override
		public void onSuccess(String responseBody) {
			AppUtils.logI("LoginActivity", responseBody);

			UserInfo userInfo = AppUtils.parseJson(responseBody, UserInfo.class);
			AppConfig.setUserInfo(userInfo.data);
			PrefUtil.saveUserInfo(LoginActivity.this, userInfo.data);

			MessageDao mDao = MessageDao.getInstance(LoginActivity.this);

			progressDialog.dismiss();

			if (!mDao.hasContacts(AppConfig.userInfo.uid)) {

				requestContactList();

			} else {
				bindPushAndUuid();
				onLoginSuccess(loginType);
			}
			if (!mDao.hasUsername(usernameInput.getText().toString())) { // 表里没有相同的用户名存在，新增
				mDao.insertUsername(usernameInput.getText().toString());
			} else {
				mDao.updateUsername(usernameInput.getText().toString());
			}

			// The shop prompt needs both the server flag hasShop equal to the string "1" and the
			// preference that enables the prompt.
			if ("1".equals(userInfo.data.hasShop)) {
				if (PrefUtil.isShopPromptEnabled(LoginActivity.this)) {
					AppUtils.showShopPrompt(LoginActivity.this, userInfo.data.contact_name);
				}
			}
		}

		// A service error only logs, records a failed-login event and closes the dialog; no alert
		// is shown, unlike onResponseError, which maps the code through showRequestError.
		@Override
		public void onServiceError(int statusCode) {
			AppUtils.logD("LoginActivity", "serviceError");
			Analytics.onEvent(LoginActivity.this, "XLogin", "失败");
			progressDialog.dismiss();
		}

		@Override
		public void onResponseError(int errorCode) {
			AppUtils.logD("LoginActivity", "responseError");
			Analytics.onEvent(LoginActivity.this, "XLogin", "失败");
			showRequestError(errorCode);
			progressDialog.dismiss();
		}

		@Override
		public void onException(Exception e) {
			Analytics.onEvent(LoginActivity.this, "XLogin", "失败");
			progressDialog.dismiss();
		}

		@Override
		public void onFinish() {
			progressDialog.dismiss();
		}
	};

	/** 通讯录请求监听器 */
	private HttpCallbacks.HttpCallback2 contactListener = new HttpCallbacks.HttpCallback2() {

		// saveContacts writes on its own thread, so push binding and navigation start without
		// waiting for the contacts to be stored.
		@Override
		public void onSuccess(String responseBody) {
			saveContacts(responseBody);

			bindPushAndUuid();

			onLoginSuccess(loginType);
			contactsRequester.dismiss();
		}

		@Override
		public void onServiceError(int statusCode) {
			contactsRequester.dismiss();
		}

		@Override
		public void onResponseError(int errorCode) {
			showRequestError(errorCode);
			contactsRequester.dismiss();
		}

		@Override
		public void onException(Exception e) {
			contactsRequester.dismiss();
		}

		@Override
		public void onFinish() {
			contactsRequester.dismiss();
		}
	};

	/** 注册请求监听器 */
	private HttpCallbacks.HttpCallback2 registListener = new HttpCallbacks.HttpCallback2() {

		// The registration result is only logged; onLoginSuccess has already been called right
		// after the request was sent, so its outcome does not change navigation.
		@Override
		public void onSuccess(String responseBody) {
			AppUtils.logD("LoginActivity", "RegistState = 1");
			progressDialog.dismiss();
		}

		@Override
		public void onServiceError(int statusCode) {
			progressDialog.dismiss();
		}

		@Override
		public void onResponseError(int errorCode) {
			AppUtils.logD("LoginActivity", "RegistState = " + errorCode);
			progressDialog.dismiss();
		}

		@Override
		public void onException(Exception e) {
			progressDialog.dismiss();
		}

		@Override
		public void onFinish() {
			progressDialog.dismiss();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		super.onCreate(savedInstanceState);
		// The right button starts registration for a result with request code 0; a RESULT_OK from
		// it closes this screen through onActivityResult.
		this.titleBar = initTitleBar(this, new TitleBar.TitleBarListener() {
			@Override
			public void onRightClick() {

				Analytics.onEvent(LoginActivity.this, "XSignupIn");
				Intent intent = RegistGetAuthCodeActivity.createIntent(LoginActivity.this);
				AppUtils.launchForResult(LoginActivity.this, intent, 0);
			}
		});

		this.titleBar.setTitle(getString(R.string.login_with_space));
		this.titleBar.setRightButton(R.string.login_regist, R.drawable.transparent, getResources().getColor(R.color.white));

		AppUtils.logD("LoginActivity", "onCreate");

	}

	public static Intent createIntent(Context context) {
		return new Intent(context, LoginActivity.class);
	}

	/**
	 * Adds the "login_type" extra read by readIntentExtras; the one-argument overload omits it, so
	 * loginType becomes -1 and onLoginSuccess takes its default branch.
	 */
	public static Intent createIntent(Context context, int loginType) {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("login_type", loginType);
		return intent;
	}

	private void loadUsernameHistory() {
		AppUtils.logD("LoginActivity", "getUsernameDate");
		usernameHistory = MessageDao.getInstance(this).getUsernames(); // 本地登录建议显示
	}

	/**
	 * The most recent history entry prefills the username. A preset username and password override
	 * both fields only when both are present. For example, from_regist true shows the
	 * registration-success dialog, otherwise the password-reset dialog.
	 */
	private void restoreInput() {
		if (usernameHistory.size() > 0) {
			usernameInput.setText(usernameHistory.get(0));
		}
		if (presetUsername != null && presetPassword != null) {
			// 显示注册或重置密码成功的提示
			if (fromRegist) {
				AlertUtil.showDialog(this, R.string.regist_commit_succeed, null);
			} else {
				AlertUtil.showDialog(this, R.string.reset_pwd_edit_successed, null);
			}

			usernameInput.setText(presetUsername);
			passwordInput.setText(presetPassword);
		}
	}

	// 输入框自动完成
	private void initUsernameAdapter() {
		loadUsernameHistory();

		// The adapter is built from the list object just loaded, so the dropdown shows the
		// usernames stored at the time initViews runs.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_dlg_login, R.id.tvUsername, usernameHistory);
		usernameInput.setAdapter(adapter);
	}

	/**
	 * With the "-158" sign, the server time is fetched and that request's success handler calls
	 * doLogin again. Otherwise the username and password from getParams(GetType2) go out with
	 * loginListener.
	 */
	private void doLogin() {

		if (AppConfig.sign.equals("-158")) {

			requestServerTime();

		} else {
			progressDialog.request("http://www.app-service.example/soft.php/soft/api/login?d=android&ver=3.6&sign=", getParams(BaseActivity.RequestType.GetType2), loginListener, true, true);
		}

	}

	/**
	 * On success, the parsed server time is saved to preferences and AppConfig before doLogin is
	 * retried. Service and response errors show a generic alert, and exceptions only close the
	 * dialog.
	 */
	public void requestServerTime() {
		progressDialog.request("http://www.app-service.example/soft.php/soft/api/get_time?d=android&ver=3.6", null, new HttpCallbacks.HttpCallback2() {

			@Override
			public void onSuccess(String response) {
				AppUtils.logD("LoginActivity", "response_json_string = " + response);
				String svrtime = AppUtils.parseServerTime(response);
				PrefUtil.saveServerTime(LoginActivity.this, svrtime);
				AppConfig.setServerTime(svrtime);

				doLogin();
			}

			@Override
			public void onServiceError(int statusCode) {
				progressDialog.dismiss();
				showAlertMessage(LoginActivity.this, R.string.login_error_other);
			}

			@Override
			public void onResponseError(int errorCode) {
				progressDialog.dismiss();
				showAlertMessage(LoginActivity.this, R.string.login_error_other);
			}

			@Override
			public void onException(Exception e) {
				progressDialog.dismiss();
			}

			@Override
			public void onFinish() {
				progressDialog.dismiss();
			}
		}, true, false);
	}

	private void showAlertMessage(Activity activity, int resId) {
		AlertUtil.showAlert(activity, activity.getResources().getString(resId), (LinearLayout) findViewById(R.id.llAlert));
	}

	/**
	 * Maps negative server codes to alerts. -1, -2 and -3 use the resources named for an unknown
	 * user, a wrong password and a non-vip account, and -4 to -7 use fixed resource ids. Any other
	 * code shows nothing.
	 */
	private void showRequestError(int errorCode) {
		AppUtils.logD("LoginActivity", "request = " + errorCode);
		switch (errorCode) {
		case -1:
			showAlertMessage(LoginActivity.this, R.string.login_error_user_no_exits);
			break;
		case -2:
			showAlertMessage(LoginActivity.this, R.string.login_error_pwd);
			break;
		case -3:
			showAlertMessage(LoginActivity.this, R.string.login_error_no_vip);
			break;
		case -4:
			showAlertMessage(LoginActivity.this, 2131427626);
			break;
		case -5:
			showAlertMessage(LoginActivity.this, 2131427627);
			break;
		case -6:
			showAlertMessage(LoginActivity.this, 2131427628);
			break;
		case -7:
			showAlertMessage(LoginActivity.this, 2131427629);
			break;
		}
	}

	// 登录成功后，请求通讯录列表
	private void requestContactList() {
		// The same sign check as doLogin, but here "-158" goes to AppUtils.handleSignError, so the
		// contact fetch and the rest of the success chain do not run.
		if (AppConfig.sign.equals("-158")) {

			AppUtils.handleSignError(this);

		} else {
			contactsRequester.request("http://www.app-service.example/soft.php/soft/api/get_contact_list?d=android&ver=3.6&sign=", getParams(BaseActivity.RequestType.GetType), contactListener, true, false);
		}
	}

	// 保存通讯录数据
	private void saveContacts(final String responseBody) {
		// Parsing and database writes run off the main thread, and the uid is read from AppConfig
		// when the thread runs. An IOException is only printed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Contacts contacts = AppUtils.parseJson(responseBody, Contacts.class);

				final MessageDao messageDao = MessageDao.getInstance(LoginActivity.this);
				try {
					if (messageDao.hasContacts(AppConfig.userInfo.uid)) {
						messageDao.updateContacts(contacts, AppConfig.userInfo.uid);
					} else {
						messageDao.insertContacts(contacts, AppConfig.userInfo.uid);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Registers the uid as the only push tag with a null alias. Then, only when DeviceInfo reports
	 * it is initialized, it sends the device registration with GetType1 params. It needs
	 * AppConfig.userInfo set, because getParams reads its uid directly for that type.
	 */
	private void bindPushAndUuid() {
		LinkedHashSet<String> tags = new LinkedHashSet<String>();
		tags.add(AppConfig.userInfo.uid);
		JPushInterface.setAliasAndTags(getApplicationContext(), null, tags);

		AppUtils.logD("LoginActivity", "OpenUDID_manager.isInitialized() = " + DeviceInfo.isInitialized());
		if (DeviceInfo.isInitialized()) {
			if (AppConfig.sign.equals("-158")) {

				AppUtils.handleSignError(this);
			} else {
				progressDialog.request("http://www.app-service.example/soft.php/soft/api/uuid_register?d=android&ver=3.6&sign=", getParams(BaseActivity.RequestType.GetType1), registListener, true, false);

			}

		}
	}

	// 登陆成功分支跳转方法
	private void onLoginSuccess(int loginType) {
		// Saves the last username, broadcasts the CLOSE action and a widget refresh, then opens
		// the main screen and finishes with RESULT_OK.
		Analytics.onEvent(this, "XLogin", "成功");
		PrefUtil.saveLastUsername(this, usernameInput.getText().toString());
		sendBroadcast(new Intent("com.pelrirex.xunjia.purchase.OrderBaseActivity.CLOSE"));
		/***
		 * 跳转到主页面
		 */
		Intent skipToIntent = new Intent(this, MainActivityNew.class);
		/**
		 * 刷新Widgets
		 * **/
		sendBroadcast(MyAppWidgetProvider.createRefreshIntent());

		// Each listed type and the default run the same three steps: start the main screen, set
		// RESULT_OK and finish.
		switch (loginType) {
		case 1002:
			startActivity(skipToIntent);
			setResult(Activity.RESULT_OK);
			finish();
			break;

		case 1000:

			startActivity(skipToIntent);
			setResult(Activity.RESULT_OK);
			finish();
			break;

		case 1005:

			startActivity(skipToIntent);
			setResult(Activity.RESULT_OK);
			finish();
			break;

		case 1004:

			startActivity(skipToIntent);
			setResult(Activity.RESULT_OK);
			finish();
			break;

		case 1003:

			startActivity(skipToIntent);
			setResult(Activity.RESULT_OK);
			finish();
			break;

		default:
			startActivity(skipToIntent);
			setResult(Activity.RESULT_OK);
			finish();
			break;
		}
	}

	/***
	 * 生命周期主要方法
	 ***/

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		Analytics.onPageStart(this, "LoginActivity");

	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		Analytics.onPageEnd(this, "LoginActivity");

	}

	/**
	 * progressDialog is created in initViews; dismissing it here closes a dialog still showing
	 * when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressDialog.dismiss();

	}

	/********* 事件监听 ***********************************/

	@Override
	public void onClick(View v) {
		// The username is checked before the password, so with both empty only the first alert
		// appears; doLogin runs only when both are filled.
		switch (v.getId()) {
		case R.id.btnLogin:
			AppUtils.logD("LoginActivity", "etUsername.getText().toString()" + usernameInput.getText().toString());
			AppUtils.logD("LoginActivity", "TextUtils.isEmpty(etUsername.getText().toString()" + TextUtils.isEmpty(usernameInput.getText().toString()));
			if (TextUtils.isEmpty(usernameInput.getText().toString())) {
				showAlertMessage(LoginActivity.this, 2131427628);
			} else if (TextUtils.isEmpty(passwordInput.getText().toString())) {
				showAlertMessage(LoginActivity.this, 2131427629);
			} else {

				doLogin();
			}
			break;
		case R.id.tvForgetPwd:
			// 跳转到找回密码手机验证页面
			AppUtils.launch(this, new Intent(this, ResetPwdGetAuthCodeActivity.class));
			break;

		}
	}

	/**
	 * Any RESULT_OK from a launched activity is passed on and closes the login screen; requestCode
	 * is not checked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	/**
	 * Reads the keys "login_type", "usrname", "from_regist" and "password"; createIntent sets only
	 * "login_type", so the others default to null and false.
	 */
	@Override
	public void readIntentExtras() {
		Intent data = getIntent();
		if (data != null) {
			loginType = data.getIntExtra("login_type", -1);
			presetUsername = data.getStringExtra("usrname");
			fromRegist = data.getBooleanExtra("from_regist", false);
			presetPassword = data.getStringExtra("password");
		}
	}

	@Override
	public void findViews() {
		usernameInput = (AutoCompleteTextView) findViewById(R.id.etUsername);
		passwordInput = (EditText) findViewById(R.id.etPassword);
	}

	/**
	 * Both requesters show their messages in the llAlert layout. The inputs from findViews and the
	 * presets from readIntentExtras must already be set. History loads before restoreInput so its
	 * first entry can prefill the field.
	 */
	@Override
	public void initViews() {
		progressDialog = new HttpRequester(this, getResources().getString(R.string.logining));
		progressDialog.setAlertLayout((LinearLayout) findViewById(R.id.llAlert));

		contactsRequester = new HttpRequester(this, getResources().getString(R.string.first_login_loading));
		contactsRequester.setAlertLayout((LinearLayout) findViewById(R.id.llAlert));

		initUsernameAdapter();
		restoreInput();
	}

	@Override
	public void bindListeners() {
		findViewById(R.id.btnLogin).setOnClickListener(this);
		findViewById(R.id.tvForgetPwd).setOnClickListener(this);

		usernameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() { // 获取焦点显示自动完成
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus && resumed) {
							usernameInput.showDropDown();
						}
					}
				});

		// Tapping the field while it is empty opens the full history dropdown; with text present,
		// the tap adds nothing.
		usernameInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(usernameInput.getText().toString())) {
					usernameInput.showDropDown();
				}
			}
		});

	}

	/**
	 * Builds the request map by type. GetType adds uid only when user info exists, GetType1 adds
	 * uid and device_type "2" for device registration, and GetType2 adds user and pass from the
	 * fields for login. Any other type returns an empty map.
	 */
	@Override
	public Map<String, String> getParams(BaseActivity.RequestType type) {
		Map<String, String> map = new HashMap<String, String>(3);
		if (BaseActivity.RequestType.GetType == type) {
			if (AppConfig.userInfo != null) {
				map.put("uid", AppConfig.userInfo.uid);
			}
		} else if (BaseActivity.RequestType.GetType1 == type) {
			map.put("uid", AppConfig.userInfo.uid);
			map.put("device_type", "2");
		} else if (BaseActivity.RequestType.GetType2 == type) {
			map.put("user", usernameInput.getText().toString());
			map.put("pass", passwordInput.getText().toString());
		}

		return map;
	}

}
