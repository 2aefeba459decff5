/*
 * Second step of phone verification: the user enters the code sent to the number passed in the
 * Intent. Submitting runs checkCode, whose success calls bindPhone to bind the phone to the
 * logged-in account. Bind success stores a flag in SharedPreferences, opens
 * ContactsAddByAddressActivity, returns RESULT_OK and finishes. A 60-second countdown starts on
 * entry and after each resend; it ticks on a Timer thread that posts to a main-thread Handler, and
 * while it runs the resend link is hidden. onPause saves the remaining seconds with a timestamp,
 * and onResume restarts the countdown minus the time spent away.
 */
package com.pelrirex.xunjia;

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

import com.pelrirex.xunjia.activity.contacts.ContactsAddByAddressActivity;
import com.pelrirex.xunjia.dlg.FilterDialog;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.ConfirmDialog2;
import com.pelrirex.xunjia.util.ImageUtils.HttpCallbacks;
import com.pelrirex.xunjia.util.ImageUtils.HttpRequester;
import com.pelrirex.xunjia.util.PrefUtil;
import com.xinxin.tool.BaseActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class GetAuthCodeVerifyActivity extends BaseActivity implements View.OnClickListener {
	
	private LinearLayout submitLayout;
	private EditText codeEdit;
	private LinearLayout alertLayout;
	private LinearLayout noticeLayout;
	private TextView phoneText;
	private TextView getCodeText;
	private TextView timeText;

	/**
	 * Phone and type extras from the previous screen; phone is displayed and sent with every
	 * request.
	 */
	private String phone;
	private String type;
	private TextView submitText;

	private HttpRequester loadingDialog;

	private TextWatcher codeWatcher;

	/**
	 * Timer and task are replaced on each startCountdown and nulled by stopCountdown;
	 * stopCountdown must run before startCountdown, or two timers tick at once.
	 */
	private Timer timer;

	private TimerTask timerTask;
	private TextView titleText;
	/**
	 * Confirmation dialog shown by the back icon and the back key; confirming closes the screen.
	 */
	private Dialog backDialog;
	private ConfirmDialog2 backDialogHelper;
	/**
	 * Code last submitted; bindPhone sends this same value after checkCode succeeds.
	 */
	private String code;
	private FilterDialog dialog;
	private Window dialogWindow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_get_authcode_verify);
		super.onCreate(savedInstanceState);
	}
	
	private void initTextWatcher() {
		codeWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Submit is enabled for any non-empty code; its format is left to the server.
				if(TextUtils.isEmpty(s)) {
					submitText.setTextColor(getResources().getColor(R.color.text_send_code));
					submitLayout.setBackgroundResource(R.drawable.btn_gray);
					submitLayout.setClickable(false);
				} else  {
					submitText.setTextColor(getResources().getColor(R.color.white));
					submitLayout.setBackgroundResource(R.drawable.btn_selector_orange);
					submitLayout.setClickable(true);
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
	private void initBackDialog() {
		backDialogHelper = new ConfirmDialog2(this);
		backDialog = backDialogHelper.createDialog(getResources().getString(R.string.regist_verify_back_dlg_hint).toString(), new ConfirmDialog2.ConfirmListener() {
			@Override
			public void onCancel() {
			}
			
			@Override
			public void onConfirm() {
				AppUtils.closeActivity(GetAuthCodeVerifyActivity.this);
				
			}
		});
	}
	private void initTexts() {
		phoneText.setText(phone);
		titleText.setText(R.string.phone_verify_title);
		noticeLayout.setVisibility(View.VISIBLE);	
	}
	
	public static Intent createIntent(Context context, String phone,String type) {
		Intent intent = new Intent(context, GetAuthCodeVerifyActivity.class);
		intent.putExtra("phone", phone);
		intent.putExtra("type", type);
		return intent;
	}

	/**
	 * Asks the server to check the code for this phone; type is always sent as "1" here, not the
	 * type extra.
	 */
	private void checkCode(String code) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("certCode", code);
		params.put("type", "1");
		loadingDialog.request("http://www.travelagent.example/soft.php/soft/api/check_phone_certcode?d=android&ver=3.6&sign=" ,
			params, checkCodeCallback, true, false);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			backDialog.show();
			break;
		case R.id.llSubmitCode:
			// The code is read as typed, without trimming.
			code = codeEdit.getText().toString();
			AppUtils.hideKeyboard(this, codeEdit);
			checkCode(code);
			break;
		// tvCode is the resend link. It is hidden while the countdown runs, so the dialog can only
		// be opened once the countdown ends.
		case R.id.tvCode:
			showGetCodeDialog();
			break;
		case R.id.llGetCode:
			// llGetCode comes from the resend dialog, which showGetCodeDialog has created by then.
			dialog.dismiss();
			requestCode();
			break;			
		default:
			break;
		}
	}


	private void showGetCodeDialog() {
		// Created once and reused; each show resets the layout and rebinds the resend button.
		if(dialog == null) {
			dialog = new FilterDialog(this);
			dialog.setCanceledOnTouchOutside(true);
			dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams params = dialogWindow.getAttributes();
			dialog.onWindowAttributesChanged(params);
			params.y = (int) getResources().getDimension(R.dimen.publish_cancel_y);
		}
		dialog.show();
		dialogWindow.setContentView(R.layout.dlg_get_code);
		dialogWindow.findViewById(R.id.llGetCode).setOnClickListener(this);
	}

	private void bindPhone() {
		Map<String, String> params = new HashMap<String, String>();
		// AppConfig.userInfo must be set, or this dereference throws a NullPointerException; the
		// code sent is the one stored at submit time.
		params.put("uid", AppConfig.userInfo.uid);
		params.put("phone", phone);
		params.put("certCode", code);
		loadingDialog.request("http://www.travelagent.example/soft.php/soft/api/account_bind_phone?d=android&ver=3.6&sign=" ,
			params, bindPhoneCallback, true, false);
	}

	private void requestCode() {
		// When AppConfig.mode is "date", only a hint is shown and no new code is requested.
		if(AppConfig.mode.equals("date")) {
			AppUtils.showModeHint(this);
		}else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("phone", phone);
			params.put("type", type);
			loadingDialog.request("http://www.travelagent.example/soft.php/soft/api/get_phone_certcode?d=android&ver=3.6&sign=",
					params, sendCodeCallback, true, false);
		}
	}

	private HttpCallbacks.HttpCallback2 sendCodeCallback = new HttpCallbacks.HttpCallback2() {
		@Override
		public void responseSuccessed(String result) {
			loadingDialog.hideLoading();
			// A new code was sent, so the countdown restarts from 60, the value stopCountdown left
			// it at.
			startCountdown();
		}
		
		@Override
		public void responseError(int error_code) {
			AppUtils.log("GetAuthCodeVerifyActivity", "code responseError = " + error_code);
			loadingDialog.hideLoading();
			switch (error_code) {
			case -5:
				AlertUtil.showAlert(GetAuthCodeVerifyActivity.this, R.string.error_regist_phone_bind, alertLayout);
				break;
			}
		}
		
		@Override
		public void resolveDataError(Exception e) {
			AppUtils.log("GetAuthCodeVerifyActivity", "code resolveDataError");
			loadingDialog.hideLoading();
		}

		@Override
		public void noNetWorkError() {
			AppUtils.log("GetAuthCodeVerifyActivity", "code noNetWorkError");
			loadingDialog.hideLoading();
		}

		@Override
		public void serviceError(int error_code) {
			loadingDialog.hideLoading();
			
		}
	};
	
	//check code
	HttpCallbacks.HttpCallback2 checkCodeCallback = new HttpCallbacks.HttpCallback2() {
		
		@Override
		public void responseSuccessed(String result) {
			// The code is valid, so binding follows at once; the loading indicator is not hidden
			// here but by the bind callbacks.
			bindPhone();
		}
		
		@Override
		public void responseError(int error_code) {
			loadingDialog.hideLoading();
			// Any error code from the check shows the same wrong-code alert.
			AlertUtil.showAlert(GetAuthCodeVerifyActivity.this, R.string.error_regist_code_error, alertLayout);
		}
		
		@Override
		public void serviceError(int error_code) {
			loadingDialog.hideLoading();
		}
		
		@Override
		public void resolveDataError(Exception e) {
			loadingDialog.hideLoading();
		}
		
		@Override
		public void noNetWorkError() {
			loadingDialog.hideLoading();
		}
	};
	//bind phone
	private HttpCallbacks.HttpCallback2 bindPhoneCallback = new HttpCallbacks.HttpCallback2() {
		
		@Override
		public void responseSuccessed(String result) {
			AppUtils.log("GetAuthCodeVerifyActivity", "responseSuccessed");
			loadingDialog.hideLoading();
			// Stores a true "verification" flag in the private "verification" preferences; commit
			// writes it synchronously before the next screen opens.
			SharedPreferences authenticationPref = getSharedPreferences("verification", MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = authenticationPref.edit();
			prefEditor.putBoolean("verification", true);
			prefEditor.commit();
			
			Intent intent = new Intent(GetAuthCodeVerifyActivity.this, ContactsAddByAddressActivity.class);
			intent.putExtra("verification", true);
			AppUtils.startActivity(GetAuthCodeVerifyActivity.this, intent);
			// RESULT_OK lets GetAuthCodeActivity, which is waiting for a result, finish as well.
			setResult(RESULT_OK);
			finish();
		}
		
		@Override
		public void responseError(int error_code) {
			AppUtils.log("GetAuthCodeVerifyActivity", "responseError error_code = " + error_code);
			loadingDialog.hideLoading();
			switch (error_code) {
			case -5:
				AlertUtil.showAlert(GetAuthCodeVerifyActivity.this, R.string.error_bind_phone_other, alertLayout);				
				break;
			}
		}
		
		@Override
		public void resolveDataError(Exception e) {
			loadingDialog.hideLoading();
		}

		@Override
		public void noNetWorkError() {
			loadingDialog.hideLoading();
		}

		@Override
		public void serviceError(int error_code) {
			loadingDialog.hideLoading();
		}
	};

	/**
	 * Seconds left on the countdown. The value 60 means no countdown is running, and onPause
	 * relies on this to decide whether to save state.
	 */
	private int countdown = 60;

	/**
	 * Created on the thread that builds the activity, the main thread, so the views are updated
	 * there rather than on the Timer thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The first tick shows 60 and leaves 59, and the tick 59 seconds later shows 1 and
				// leaves 0. The next tick, 60 seconds after start, stops the timer, resets the
				// count to 60 and brings back the resend link.
				if(countdown != 0) {
					StringBuffer buffer = new StringBuffer()
							.append(getResources().getString(R.string.get_code_start))
							.append(countdown)
							.append(getResources().getString(R.string.get_code_end));
					countdown--;
					timeText.setVisibility(View.VISIBLE);
					getCodeText.setVisibility(View.GONE);
					timeText.setText(buffer.toString());
				} else {
					stopCountdown();
					timeText.setVisibility(View.GONE);
					getCodeText.setVisibility(View.VISIBLE);
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void initData() {
		Intent intent = getIntent();
		if(intent != null) {
			phone = intent.getStringExtra("phone");
			type = intent.getStringExtra("type");
		}
		AppUtils.log("GetAuthCodeVerifyActivity", "mPhone = " + phone);
	}

	@Override
	public void initViews() {
		codeEdit = (EditText) findViewById(R.id.etCode);
		submitLayout = (LinearLayout) findViewById(R.id.llSubmitCode);
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);
		noticeLayout = (LinearLayout) findViewById(R.id.llNotice);
		phoneText = (TextView) findViewById(R.id.tvPhone);
		getCodeText = (TextView) findViewById(R.id.tvCode);
		submitText = (TextView) findViewById(R.id.tvSubmit);
		timeText = (TextView) findViewById(R.id.tvTime);
		titleText = (TextView) findViewById(R.id.tvTitle);
	}

	@Override
	public void initComponents() {
		loadingDialog = new HttpRequester(this, getResources().getString(R.string.phone_verify_loading));
		loadingDialog.setAlertLayout(alertLayout);
		initTexts();
		initBackDialog();
		// The countdown starts on entry because the previous screen has just sent a code.
		startCountdown();
	}

	@Override
	public void setListeners() {
		submitLayout.setOnClickListener(this);
		submitLayout.setClickable(false);
		getCodeText.setOnClickListener(this);
		initTextWatcher();
		codeEdit.addTextChangedListener(codeWatcher);
		findViewById(R.id.ivBack).setOnClickListener(this);		
	}
	
	private void startCountdown() {
		// Each call makes a new daemon Timer that posts message 0 at once and then every 1000 ms.
		timerTask = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		};
		timer = new Timer(true);
		timer.schedule(timerTask, 0, 1000);
	}

	private void stopCountdown() {
		if(timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}

		if(timer != null) {
			timer.cancel();
			timer = null;
		}
		// Resetting to 60 marks the countdown as idle for onPause and for the next start.
		countdown = 60;
	}

	/**
	 * True only until the first onResume, so the restore logic skips the initial start.
	 */
	private boolean resumed = true;

	@Override
	protected void onResume() {
		// restore the countdown saved in onPause, minus the seconds spent away
		if(resumed == false) {
			// The saved remaining seconds are read first, because the timestamp was stored under
			// that number as its key. Example: pausing with 45 left at second 1000 stores
			// "45"→1000 and "time"→45. Resuming at 1010 gives 10 seconds spent and restarts at 35,
			// while resuming at 1050 gives 50 ≥ 45 and shows the resend link.
			int timeOut = PrefUtil.getInt(this, "time", 60);
			int startSeconds = PrefUtil.getInt(this, timeOut+"", 0);
			int currentDate = (int) (System.currentTimeMillis()/1000);
			int timeSpent = currentDate - startSeconds;
			if(timeOut > timeSpent) {
				// stopCountdown resets countdown to 60, so the remaining value must be assigned
				// after it.
				stopCountdown();
				countdown = timeOut - timeSpent;
				startCountdown();
			} else {
				timeText.setVisibility(View.GONE);
				getCodeText.setVisibility(View.VISIBLE);
			}
		}
		resumed = false;
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Only a running countdown is saved, and the timer is then stopped so it does not tick
		// while the screen is away.
		if(countdown != 60) {
			int date = (int) (System.currentTimeMillis() / 1000);
			PrefUtil.putInt(this, countdown+"", date);
			PrefUtil.putInt(this, "time", countdown);
			stopCountdown();
		}
		super.onPause();
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key asks for confirmation instead of closing at once.
			backDialog.show();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
