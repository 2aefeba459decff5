/*
 * Lets the user replace the account phone number. A send-code button requests a verification code
 * for the entered number, and the title bar's right action submits the number together with that
 * code; both actions first require an 11-character phone string. After a successful send, a
 * java.util.Timer ticks each second on its own thread and passes each tick to countdownHandler,
 * which updates the button on the main thread. The shared countdown and isCounting fields block
 * repeat requests until the countdown ends, and a successful change returns RESULT_OK to the
 * caller.
 */
package com.pelrirex.xunjia.common.mine.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.customviews.CenterTitleBar;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MineEditPhoneActivity extends BaseActivity implements OnClickListener {
	private static final String TAG = MineEditPhoneActivity.class.getSimpleName();
	private CenterTitleBar titleBar;
	private LinearLayout alertLayout;
	private TextView sendCodeText;
	private EditText phoneEdit;
	private EditText codeEdit;
	private ImageView clearButton;

	/**
	 * Seconds left before another code may be requested; reset to 60 when the countdown finishes.
	 * isCounting stays true from a successful send until that reset.
	 */
	private int countdown = 60;
	private boolean isCounting;
	/**
	 * Kept so onDestroy can cancel a countdown that is still running.
	 */
	private Timer countdownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mine_edit_phone);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initParams() {

	}

	@Override
	public void initViews() {
		titleBar = (CenterTitleBar) findView(R.id.title);
		alertLayout = (LinearLayout) findView(R.id.llAlert);
		sendCodeText = (TextView) findView(R.id.tvRight);
		phoneEdit = (EditText) findView(R.id.etPhone);
		codeEdit = (EditText) findView(R.id.etCode);
		clearButton = (ImageView) findView(R.id.ivClear);
	}

	@Override
	public void initData() {
		// This loading dialog, attached to alertLayout, serves the code request, and
		// requestCallback dismisses it on every outcome; the phone-change error path dismisses it
		// too.
		dataHelper = new LoadingDialog(this, getResources().getString(R.string.phone_verify_loading));
		dataHelper.attachTo(alertLayout);

		titleBar.setTitle("修改手机号");
		titleBar.setRightText("完成");
		titleBar.initBackButton();
		// Checks run in order: empty phone, then length, then empty code. The first failure shows
		// a toast and nothing is sent.
		titleBar.setRightTextOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneString = phoneEdit.getText().toString();
				String codeString = codeEdit.getText().toString();

				if (TextUtils.isEmpty(phoneString)) {
					ToastUtils2.showToast(MineEditPhoneActivity.this, "手机号码不能为空", alertLayout);
					return;
				}
				// Only exactly 11 characters pass: a 10-character entry fails the first test and a
				// 12-character one fails the second. Only the length is checked, not the
				// characters.
				if (phoneString.length() < 11 || phoneString.length() > 11) {
					ToastUtils2.showToast(MineEditPhoneActivity.this, "手机号码格式不正确", alertLayout);
					return;
				}
				if (TextUtils.isEmpty(codeString)) {
					ToastUtils2.showToast(MineEditPhoneActivity.this, "验证码不能为空", alertLayout);
					return;
				}

				submitNewPhone(phoneString, codeString);

			}
		});
		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				codeEdit.setText("");
			}
		});
		sendCodeText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneString = phoneEdit.getText().toString();

				if (TextUtils.isEmpty(phoneString)) {
					ToastUtils2.showToast(MineEditPhoneActivity.this, "手机号码不能为空", alertLayout);
					return;
				}
				// Uses the same length rule as submit, so a code is never requested for a number
				// that submit would reject.
				if (phoneString.length() < 11 || phoneString.length() > 11) {
					ToastUtils2.showToast(MineEditPhoneActivity.this, "手机号码格式不正确", alertLayout);
					return;
				}

				requestAuthCode(phoneString);

			}
		});
	}

	@Override
	public void initListeners() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	/**
	 * Posts the phone and its certCode through a fresh LoadingDialog. On success the caller gets
	 * RESULT_OK and the screen closes. Error codes -1 to -4 map to toasts for daily limit, empty
	 * input, wrong code and expired code; other codes, parse errors and exceptions are only
	 * logged.
	 */
	private void submitNewPhone(String phone, String code) {
		LoadingDialog dialog = new LoadingDialog(this);

		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", phone);
		map.put("certCode", code);

		dialog.post(ApiUrls.BASE_URL + ApiUrls.CHANGE_PHONE, map, new HttpRequest.HttpCallback() {

			@Override
			public void onSuccess(String obj) {
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onParseError(int exceptionType) {
				AppUtils.logError("MineDetailInfo", "code: " + exceptionType);
			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onError(int errCode) {
				AppUtils.logError("MineDetailInfo", "code: " + errCode);
				dataHelper.dismiss();

				switch (errCode) {
				case -1:
					ToastUtils2.showToast(MineEditPhoneActivity.this, "您今天修改手机号的次数超过限制", alertLayout);
					break;
				case -2:
					ToastUtils2.showToast(MineEditPhoneActivity.this, "手机号或验证码为空", alertLayout);
					break;
				case -3:
					ToastUtils2.showToast(MineEditPhoneActivity.this, "验证码不正确", alertLayout);
					break;
				case -4:
					ToastUtils2.showToast(MineEditPhoneActivity.this, "验证码已过期", alertLayout);
					break;
				default:
					break;
				}
			}

			@Override
			public void onException(Exception e) {
				AppUtils.logError("MineDetailInfo", "e: " + e.getMessage());
			}
		}, true, false);

	}

	private void requestAuthCode(String phone) {
		// While a countdown runs, taps on the send button return here without sending any request.
		if (isCounting) {
			return;
		}
		Map<String, String> temp = new HashMap<String, String>();
		temp.put("phone", phone);
		temp.put("type", "4");
		dataHelper.post(ApiUrls.BASE_URL + ApiUrls.SEND_AUTH_CODE, temp, requestCallback, true, false);
	}

	/**
	 * Handles the send-code reply. Each branch dismisses the loading dialog, and only onSuccess
	 * starts the countdown, so a failed send leaves the button usable at once. Known error codes
	 * pick a toast; unknown codes show nothing.
	 */
	private HttpRequest.HttpCallback requestCallback = new HttpRequest.HttpCallback() {

		@Override
		public void onSuccess(String obj) {
			startCountdown();
			dataHelper.dismiss();
		}

		@Override
		public void onParseError(int exceptionType) {
			dataHelper.dismiss();
			ToastUtils2.showToast(MineEditPhoneActivity.this, R.string.error_regist_get_code_other, alertLayout);
		}

		@Override
		public void onFinish() {
			dataHelper.dismiss();
		}

		@Override
		public void onError(int errCode) {
			dataHelper.dismiss();
			switch (errCode) {
			case -3:
				ToastUtils2.showToast(MineEditPhoneActivity.this, R.string.error_regist_phone, alertLayout);
				break;
			case -10:
				ToastUtils2.showToast(MineEditPhoneActivity.this, R.string.error_regist_phone_registed, alertLayout);
				break;
			case -11:
				ToastUtils2.showToast(MineEditPhoneActivity.this, R.string.error_regist_phone_null, alertLayout);
				break;
			case -12:
				// Codes -12 and -13 go through showToastRes with a resource id instead of
				// showToast.
				showErrorResource(R.string.error_regist_phone_out);
				break;
			case -13:
				showErrorResource(R.string.error_regist_phone_ip_out);
				break;
			case -5:
				ToastUtils2.showToast(MineEditPhoneActivity.this, R.string.error_regist_phone_binded, alertLayout);
				break;
			case -4:
				ToastUtils2.showToast(MineEditPhoneActivity.this, "新手机号码不能和原手机号码相同", alertLayout);
				break;
			default:
				break;
			}
		}

		@Override
		public void onException(Exception e) {
			dataHelper.dismiss();
			ToastUtils2.showToast(MineEditPhoneActivity.this, R.string.error_regist_get_code_other, alertLayout);
		}
	};

	private void showErrorResource(int res) {
		ToastUtils2.showToastRes(this, res, alertLayout);
	}

	@Override
	protected void onDestroy() {
		// Stops the timer so no tick runs after the screen is gone, and drops queued 1000/1001
		// messages so the handler does not touch a destroyed view.
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		countdownHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void startCountdown() {
		// Set at once so a second tap during the countdown hits the guard in requestAuthCode. The
		// button turns gray and shows 60 before the first tick.
		isCounting = true;
		sendCodeText.setBackgroundResource(R.drawable.shape_send_auth_gray);
		sendCodeText.setTextColor(Color.parseColor("#999999"));
		sendCodeText.setText(String.format(getString(R.string.register_retime), countdown));

		final Timer timer = new Timer();
		countdownTimer = timer;
		// The first tick comes after one second, then one tick each second. Starting from 60,
		// ticks 1 to 60 lower countdown to 0 and post 1000. The 61st tick sees 0, cancels the
		// timer, resets to 60, clears isCounting and posts 1001.
		timer.schedule(new TimerTask() {
			public void run() {
				if (countdown <= 0) {
					timer.cancel();
					countdown = 60;
					isCounting = false;
					countdownHandler.sendEmptyMessage(1001);
					Log.d("time", "" + countdown);
				} else {
					countdown--;
					countdownHandler.sendEmptyMessage(1000);
					Log.d("time", "" + countdown);
				}
			}
		}, 1000, 1000);
	}

	/**
	 * Bound to the looper of the thread that builds the activity, so Timer ticks reach the
	 * TextView only through here. Message 1000 shows the remaining seconds; 1001 restores the
	 * orange send label and background.
	 */
	private Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:
				sendCodeText.setText(String.format(getString(R.string.register_retime), countdown));
				break;
			case 1001:
				sendCodeText.setText(R.string.register_auth_code_send);
				sendCodeText.setTextColor(Color.parseColor("#f77304"));
				sendCodeText.setBackgroundResource(R.drawable.shape_send_auth);
				break;
			default:
				break;
			}
		}
	};

}
