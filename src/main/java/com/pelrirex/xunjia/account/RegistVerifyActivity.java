/*
 * Second sign-up step: shows the phone passed from the previous screen, keeps the resend button
 * disabled during a 60-second countdown, and checks the entered code with the server before
 * opening RegistDetialActivity. The countdown is a daemon Timer that posts a message every second
 * to countdownHandler, which updates the button and decrements countdownSeconds. stopCountdown
 * cancels both and resets the count to 60. onPause saves the remaining seconds and a timestamp to
 * preferences, and onResume resumes from them. Back and the back icon ask for confirmation through
 * backDialog, and a RESULT_OK from the next screen is passed up.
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
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.ConfirmDialog2;
import com.pelrirex.xunjia.util.PrefUtil;
import com.pelrirex.xunjia.util.http.HttpCallbacks;
import com.pelrirex.xunjia.util.http.HttpRequester;
import com.xinxin.tool.BaseActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册 验证
 *
 */
public class RegistVerifyActivity extends OrderBaseActivity implements View.OnClickListener{

	private EditText codeEdit;
	private LinearLayout alertLayout;
	private TextView phoneText;
	private TextView titleText;
	private String phone;
	private String pwd;
	private String invitorId;
	/**
	 * Error code forwarded by the previous screen: "" for a normal send, or "-12"/"-13", which
	 * showInitialState turns into a warning. It must not be null, since showInitialState calls
	 * equals on it.
	 */
	private String errorCode;
	private Button nextButton;
	private Button getCodeButton;
	private TextWatcher codeWatcher;
	private HttpRequester loadingDialog;
	private FilterDialog dialog;
	private Window dialogWindow;
	/**
	 * Rebuilt by each startCountdown and nulled by stopCountdown.
	 */
	private TimerTask task;//倒计时后台线程
	private Timer timer;//倒计时后台线程
    private Dialog backDialog;
    ConfirmDialog2 dialogHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_regist_get_authcode_verify);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void readIntentData() {
		Intent intent	= getIntent();
		// Extras are keyed as written by createIntent.
		phone	= intent.getStringExtra("phone");
		pwd	= intent.getStringExtra("pwd");
		invitorId	= intent.getStringExtra("invitor_id");
		errorCode	= intent.getStringExtra("error_code");
		AppUtils.logInfo("RegistVerifyActivity", "mPhone = " + phone);
	}

	@Override
	public void findViews() {
		codeEdit	= (EditText)findViewById(R.id.etCode);
		alertLayout	= (LinearLayout)findViewById(R.id.llAlert);
		phoneText	= (TextView)findViewById(R.id.tvPhone);
		titleText	= (TextView)findViewById(R.id.tvTitle);
		nextButton	= (Button)findViewById(R.id.btnNext);
		getCodeButton	= (Button)findViewById(R.id.btnGetAuthCode);
	}

	@Override
	public void initViews() {
		loadingDialog	= new HttpRequester(this, getResources().getString(R.string.phone_verify_loading));
		loadingDialog.setAlertLayout(alertLayout);
		dialogHelper	= new ConfirmDialog2(this);
		// Order matters here. dialogHelper must exist before unregisterCloseReceiver builds
		// backDialog, and showInitialState needs the extras read by readIntentData.
		unregisterCloseReceiver();
		showInitialState();
		startCountdown();
	}

	@Override
	public void setListeners() {
		nextButton.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		// Next stays unclickable until codeWatcher sees text.
		nextButton.setClickable(false);
		// Must run before addTextChangedListener, which would otherwise receive a null watcher.
		registerCloseReceiver();
		codeEdit.addTextChangedListener(codeWatcher);
		findViewById(R.id.ivBack).setOnClickListener(this);
	}
	
	private void registerCloseReceiver() {
		//监听code输入框是否有数据，如果没有数据则nextButton disable
		codeWatcher = new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s)) {
					nextButton.setTextColor(RegistVerifyActivity.this.getResources().getColor(R.color.text_gray_disabled));
					AppUtils.setBackground(nextButton, R.drawable.btn_disabled);
					nextButton.setClickable(false);
				} else {
					nextButton.setTextColor(RegistVerifyActivity.this.getResources().getColor(R.color.white));
					AppUtils.setBackground(nextButton, R.drawable.btn_selector_login_login);
					nextButton.setClickable(true);
				}
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			public void afterTextChanged(Editable s) {
			}
		};
	}
	
	private void unregisterCloseReceiver() {
		String dlgMsg	= getResources().getString(R.string.regist_verify_back_dlg_hint).toString();
		// Confirm finishes the screen through AppUtils; cancel does nothing here.
		backDialog	= dialogHelper.createDialog(dlgMsg, new ConfirmDialog2.ConfirmListener() {
			
			@Override
			public void onConfirm() {
				AppUtils.finishActivity(RegistVerifyActivity.this);
			}

			@Override
			public void onCancel() {
			}
		});
	}
	
	private void showErrorToast(int stringId) {
		AlertUtil.showWarning(RegistVerifyActivity.this, stringId, alertLayout);
	}
	
	private void showInitialState() {
		phoneText.setText(phone);
		titleText.setText(R.string.regist_verify_authcode_title);
		// Only "-12" and "-13" show a warning; "" shows nothing.
		if (errorCode.equals("-12")) {
			showErrorToast(R.string.error_regist_phone_out);
		} else if (errorCode.equals("-13")) {
			showErrorToast(R.string.error_regist_phone_ip_out);
		}
	}
	
	public static Intent createIntent(Context context, String phone, String pwd, String invitorId, String errorCode) {
		Intent intent	= new Intent(context, RegistVerifyActivity.class);
		intent.putExtra("phone", phone);
		intent.putExtra("pwd", pwd);
		intent.putExtra("invitor_id", invitorId);
		intent.putExtra("error_code", errorCode);
		return intent;
	}

	@Override
	public Map<String, String> getRequestParams(BaseActivity.RequestType type) {
		Map<String, String> requestParams	= new HashMap<String, String>();
		// GetType is the code check and sends phone, the untrimmed certCode text and type "0".
		// GetType1 is the resend and sends only the phone. Any other type gives an empty map.
		if (BaseActivity.RequestType.GetType == type) {
			requestParams.put("phone", phone);
			requestParams.put("certCode", codeEdit.getText().toString());
			requestParams.put("type", "0");
		} else if (BaseActivity.RequestType.GetType1 == type) {
			requestParams.put("phone", phone);
		}
		return requestParams;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNext:
			Analytics.onEvent(RegistVerifyActivity.this, "XSignupVerifyCode");
			// Next is clickable only while the code field has text, so certCode is non-empty when
			// this is sent.
			loadingDialog.request("https://api.travelapp.example/soft.php/soft/api/check_phone_certcode?d=android&ver=3.6&sign=", getRequestParams(BaseActivity.RequestType.GetType), verifyCallback,true,false);
			break;
		case R.id.btnGetAuthCode:
			showDialog();
			break;
		case R.id.ivBack:
			backDialog.show();
			break;
		default:
			break;
		}
	}
	
	//下一步response回调接口
	HttpCallbacks.HttpCallback2 verifyCallback = new HttpCallbacks.HttpCallback2() {
		
		// Result of the code check; only success leaves this screen.
		@Override
		public void onHttpError(int httpStatusCode) {
			loadingDialog.dismissLoading();
		}
		
		@Override
		public void onSuccess(final String response_json_string) {
			loadingDialog.dismissLoading();
			AppUtils.hideSoftInput(RegistVerifyActivity.this, codeEdit);
			// The code passed on is trimmed, while the one sent in the check was not.
			Intent intent	= RegistDetialActivity.createIntent(RegistVerifyActivity.this, phone, codeEdit.getText().toString().trim(), pwd, invitorId);
			AppUtils.startActivityForResult(RegistVerifyActivity.this, intent, 0);
		}
		
		@Override
		public void onResponseError(int responseError) {
			loadingDialog.dismissLoading();
			// Every response error, whatever its code, shows the same code-error alert.
			AlertUtil.showAlert(RegistVerifyActivity.this, R.string.error_regist_code_error,alertLayout);
		}

		@Override
		public void onResolveDataError(Exception e) {
			loadingDialog.dismissLoading();
			AlertUtil.showAlert(RegistVerifyActivity.this, R.string.error_regist_get_code_other,alertLayout);
		}
		
		@Override
		public void onNoNetworkError() {
			loadingDialog.dismissLoading();
		}
	};
	
	//重新获取验证码response回调接口
	private HttpCallbacks.HttpCallback2 resendCallback = new HttpCallbacks.HttpCallback2() {
		
		// Every outcome of the resend dismisses the resend dialog and the loading view; only
		// success restarts the countdown.
		@Override
		public void onHttpError(int httpStatusCode) {
			dismissDialog();
			loadingDialog.dismissLoading();
			AlertUtil.showAlert(RegistVerifyActivity.this, R.string.error_regist_get_code_other,alertLayout);
		}
		
		@Override
		public void onSuccess(final String response_json_string) {
			dismissDialog();
			startCountdown();
			loadingDialog.dismissLoading();
		}
		
		@Override
		public void onResponseError(int responseError) {
			dismissDialog();
			loadingDialog.dismissLoading();
			switch (responseError) {
			case -11:
				AlertUtil.showAlert(RegistVerifyActivity.this, R.string.error_regist_phone_null,alertLayout);
				break;
			case -10:
				AlertUtil.showAlert(RegistVerifyActivity.this, R.string.error_regist_phone_registed,alertLayout);
				break;
			case -5:
				AlertUtil.showAlert(RegistVerifyActivity.this, R.string.error_regist_phone_binded,alertLayout);
				break;
			case -3:
				AlertUtil.showAlert(RegistVerifyActivity.this, R.string.error_regist_phone,alertLayout);
				break;
			// -12 and -13 use the warning style through showErrorToast rather than showAlert.
			case -13:
				showErrorToast(R.string.error_regist_phone_ip_out);
				break;
			case -12:
				showErrorToast(R.string.error_regist_phone_out);
				break;
			default:
				break;
			}
		}
		
		@Override
		public void onResolveDataError(Exception e) {
			dismissDialog();
			loadingDialog.dismissLoading();
			AlertUtil.showAlert(RegistVerifyActivity.this, R.string.error_regist_get_code_other,alertLayout);
		}
		
		@Override
		public void onNoNetworkError() {
			dismissDialog();
			loadingDialog.dismissLoading();
		}
	};

	/**
	 * Nulling dialog makes the next showDialog build a new FilterDialog and window.
	 */
	private void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK from the detail screen is forwarded and this screen closes, unwinding the
		// chain.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back shows the confirm dialog instead of finishing, and the key is consumed.
			backDialog.show();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
    private void showDialog() {
    	if (dialog == null) {
            dialog = new FilterDialog(this);
            dialog.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog
            dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialog.onWindowAttributesChanged(lp);
            lp.y = (int) getResources().getDimension(R.dimen.publish_cancel_y);
    	}
        dialog.show();

        dialogWindow.setContentView(R.layout.dlg_warn_new);
        TextView mTvTitle = (TextView) dialogWindow.findViewById(R.id.tvDlgTitle);
        // The title is hidden, leaving only the resend prompt at 16sp.
        mTvTitle.setVisibility(View.GONE);
        TextView mTvContent = (TextView) dialogWindow.findViewById(R.id.tvDlgContent);
        mTvContent.setText(R.string.regist_get_code);
        mTvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        bindDialogButtons(dialogWindow);
	}
	
	private void bindDialogButtons(Window dialogWindow) {
		dialogWindow.findViewById(R.id.tvDlgConfirm).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resendCode();
			}
		});
		dialogWindow.findViewById(R.id.tvDlgCancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		});
	}
	
	private void resendCode() {
		// When AppConfig.timeState is "date" no request is sent and AppUtils.handleDateError takes
		// over. Otherwise resendCount grows before the request, whatever its outcome.
		if (AppConfig.timeState.equals("date")) {
			AppUtils.handleDateError(this);
		} else {
			resendCount++;
			loadingDialog.request("https://api.travelapp.example/soft.php/soft/api/get_phone_certcode?d=android&ver=3.6&sign=", getRequestParams(BaseActivity.RequestType.GetType1), resendCallback,true,false);
		}

	}
	
	/**
	 * 倒计时定时器
	 */
	private void startCountdown() {
		task = new TimerTask() {
			public void run() {
				// TimerTask runs on the timer thread, so it only posts message 0. The Handler,
				// created with the activity, changes the button on the activity's thread.
				countdownHandler.sendEmptyMessage(0);
			}
		};
		// A daemon timer that fires at once and then every 1000 ms.
		timer = new Timer(true);
		timer.schedule(task, 0, 1000);
	}

	/**
	 * 释放定时器
	 */
	private void stopCountdown() {
		if (task != null) {
			task.cancel(); // Cancel the timer task
			task = null;
		}
		if (timer != null) {
			timer.cancel(); // Terminate the timer
			timer = null;
		}
        // Resetting to 60 is what onPause checks to tell that no countdown is in progress.
        countdownSeconds = 60;
	}

	/**
	 * Counts resend requests sent; once it is above 1, the end of each later countdown also shows
	 * the error_regist_phone_out warning.
	 */
	private int resendCount = 0;
	/**
	 * 倒计时Handler变量
	 */
	private int countdownSeconds = 60;
	private Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The text shows the value before decrementing, so starting from 60 the button
				// reads 60 down to 1 over 60 ticks. The 61st tick, about 60 s in, stops the timer
				// and enables the button.
				if (countdownSeconds == 0) {
					stopCountdown();
					showEnabledButton(getResources().getString(R.string.regist_verify_code));
					if (resendCount > 1) {
						showErrorToast(R.string.error_regist_phone_out);
					}
				} else {
					StringBuffer countdownText = new StringBuffer()
							.append(getResources().getString(R.string.get_code_start)).append(countdownSeconds)
							.append(getResources().getString(R.string.get_code_end));
					countdownSeconds--;
					showDisabledButton(countdownText.toString());
				}
				break;
			}
		}
	};
	
	private void showDisabledButton(String string) {
		AppUtils.setBackground(getCodeButton, R.drawable.btn_disabled);
		getCodeButton.setClickable(false);
		getCodeButton.setTextColor(getResources().getColor(R.color.text_gray_disabled));
		getCodeButton.setText(string);
	}
	
	private void showEnabledButton(String string) {
		AppUtils.setBackground(getCodeButton, R.drawable.btn_selector_login_login);
		getCodeButton.setClickable(true);
		getCodeButton.setTextColor(getResources().getColor(R.color.white));
		getCodeButton.setText(string);
	}
	
	/**
	 * Lets the first onResume skip the restore, since onPause has saved nothing yet.
	 */
	private boolean firstResume	= true;
	@Override
	protected void onResume() {
		// Restores the values onPause saved: "time" holds the remaining seconds, and the key named
		// by that number holds the pause timestamp in seconds. Paused with 45 left at 1000 and
		// resumed at 1010, pauseTime is 10, so the countdown restarts at 35; if 45 or more seconds
		// passed, the button is enabled. With nothing saved, the defaults 60 and 0 make pauseTime
		// huge and enable the button.
		if (!firstResume) {
			int time	= PrefUtil.getInt(this, "time", 60);
			int onpauseTime	= PrefUtil.getInt(this, time +	"", 0);
			int currentTime	= (int) (System.currentTimeMillis() / 1000);
			int pauseTime	= currentTime - onpauseTime;
			if (time > pauseTime) {
				stopCountdown();
				countdownSeconds	= time - pauseTime;
				startCountdown();
			} else {
				showEnabledButton(getResources().getString(R.string.regist_verify_code));
			}
		}
		firstResume	= false;
		
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Only a running countdown is saved, since stopCountdown resets the count to 60. The timer
		// is stopped while paused and rebuilt by onResume.
		if (countdownSeconds != 60) {
			int currentTime	= (int) (System.currentTimeMillis() / 1000);
			PrefUtil.putInt(this, countdownSeconds + "", currentTime);
			PrefUtil.putInt(this, "time", countdownSeconds);
			stopCountdown();
		}
		super.onPause();
	}
}
