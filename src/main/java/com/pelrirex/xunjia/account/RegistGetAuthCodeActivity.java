/*
 * Collects a phone number, password and optional invitor for sign-up, validates them, asks the
 * user to confirm the number in a dialog, then requests an auth code and opens
 * RegistVerifyActivity with the entered values. The confirm click calls requestAuthCode. When
 * AppConfig.timeState is "-158", that method first fetches the server time, stores it and then
 * retries the code request; otherwise it sends the phone with authCodeCallback. The phone, pwd and
 * invitor fields are filled only by checkInput, so getRequestParams and goToVerify depend on it
 * having run first. A RESULT_OK from any child screen is passed up to the caller and closes this
 * one.
 */
package com.pelrirex.xunjia.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.pelrirex.xunjia.util.PrefUtil;
import com.pelrirex.xunjia.util.TitleBar;
import com.pelrirex.xunjia.util.http.HttpCallbacks;
import com.pelrirex.xunjia.util.http.HttpRequester;
import com.xinxin.tool.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class RegistGetAuthCodeActivity extends OrderBaseActivity implements View.OnClickListener{

	private LinearLayout alertLayout;
	private Button getCodeButton;
	private EditText phoneEdit;
	private EditText pwdEdit;
	private EditText invitorEdit;
	/**
	 * Cleaned copies of the inputs, set by checkInput; phone has tabs and spaces removed and is
	 * what the request, the confirm dialog and RegistVerifyActivity receive.
	 */
	private String phone;
	private String pwd;
	private String invitor;
	/**
	 * Built in unregisterCloseReceiver, which setListeners calls before registering it on
	 * phoneEdit; registered earlier it would still be null.
	 */
	private TextWatcher phoneWatcher;
	/**
	 * Two requesters with the same loading text: loadingDialog sends the auth-code request and
	 * reports alerts into alertLayout, while timeLoadingDialog sends the server-time request.
	 */
	private HttpRequester loadingDialog;
	private HttpRequester timeLoadingDialog;
	
    private FilterDialog dialog;
    private Window dialogWindow;
	private TitleBar guidance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_regist_get_authcode);
		super.onCreate(savedInstanceState);
		AppUtils.logInfo("RegistGetAuthCodeActivity", "onCreate.");
		// The title bar's right button opens LoginActivity with request code 0, so a RESULT_OK
		// from login also ends this screen through onActivityResult.
		guidance = initTitleBar(this, new TitleBar.TitleBarListener() {
			
			@Override
			public void onTitleBarClickedListener() {
				Analytics.onEvent(RegistGetAuthCodeActivity.this, "XSignupIn");
				Intent intent	= LoginActivity.createIntent(RegistGetAuthCodeActivity.this);
				AppUtils.startActivityForResult(RegistGetAuthCodeActivity.this, intent, 0);
			}
		});
		guidance.setTitle(getString(R.string.guidance_regist));
		guidance.setRightButton(R.string.guidance_login,R.drawable.transparent,getResources().getColor(R.color.white));
	}

	@Override
	public void readIntentData() {
	}

	@Override
	public void findViews() {
		phoneEdit	= (EditText)findViewById(R.id.etPhone);
		pwdEdit		= (EditText)findViewById(R.id.etPwd);
		invitorEdit	= (EditText)findViewById(R.id.etInvitor);
		alertLayout	= (LinearLayout)findViewById(R.id.llAlert);
		getCodeButton		= (Button)findViewById(R.id.btnGetAuthCode);
	}

	@Override
	public void initViews() {
		timeLoadingDialog	= new HttpRequester(this, getResources().getString(R.string.phone_verify_loading));
		loadingDialog	= new HttpRequester(this, getResources().getString(R.string.phone_verify_loading));
		loadingDialog.setAlertLayout(alertLayout);
	}

	@Override
	public void setListeners() {
		getCodeButton.setOnClickListener(this);
		// Starts unclickable; the phone watcher enables it once the field has text.
		getCodeButton.setClickable(false);
		unregisterCloseReceiver();
		phoneEdit.addTextChangedListener(phoneWatcher);
		findViewById(R.id.ivBack).setOnClickListener(this);
	}
	
	private void unregisterCloseReceiver() {
		//监听phone输入框是否有数据，如果没有数据则GetAuthButton disable
		phoneWatcher	= new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s)) {
					getCodeButton.setTextColor(RegistGetAuthCodeActivity.this.getResources().getColor(R.color.text_gray_disabled));
					AppUtils.setBackground(getCodeButton, R.drawable.btn_disabled);
					getCodeButton.setClickable(false);
				} else {
					getCodeButton.setTextColor(RegistGetAuthCodeActivity.this.getResources().getColor(R.color.white));
					AppUtils.setBackground(getCodeButton, R.drawable.btn_selector_login_login);
					getCodeButton.setClickable(true);
				}

				// Only when the text grew, a tab is appended after the 3rd and 8th characters as a
				// separator: typing "138" becomes "138\t" with the cursor at 4, and "138\t1234"
				// becomes "138\t1234\t". The setText call fires this watcher again, but the new
				// length 4 or 9 matches no case, so it does not recurse further.
				if (before < count) {
					if (!s.equals("")) {
						switch (s.length()) {
						case 3:
							phoneEdit.setText(s + "\t");
							phoneEdit.setSelection(s.length() + 1);
							break;
						case 8:
							phoneEdit.setText(s + "\t");
							phoneEdit.setSelection(s.length() + 1);
							break;
						}
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		};
	}
	
	public static Intent createIntent(Context context) {
		return new Intent(context, RegistGetAuthCodeActivity.class);
	}
	
	/**
	 * Returns true only if phone passes AppUtils.isPhoneNumber and pwd is 6 to 16 characters
	 * inclusive. The first failing check shows its alert in alertLayout and stops there. The
	 * invitor is stored but not checked, so it may be empty.
	 */
	private boolean checkInput() {
		boolean flag	= false;
		// Strips the tab separators the watcher inserted, then any spaces, so "138\t1234\t5678"
		// becomes "13812345678".
		phone	= phoneEdit.getText().toString().trim().replaceAll("\t", "");
		phone	= phone.replaceAll(" ", "");
		pwd		= pwdEdit.getText().toString().trim();
		invitor	= invitorEdit.getText().toString().trim();
		if (!AppUtils.isPhoneNumber(phone)) {
			AlertUtil.showAlert(RegistGetAuthCodeActivity.this, R.string.error_regist_getcode_phone_error,alertLayout);
		} else if (pwd.length() < 6 || pwd.length() > 16) {
			AlertUtil.showAlert(RegistGetAuthCodeActivity.this, R.string.error_regist_pwd_error,alertLayout);
		}  else {
			flag	= true;
		}
		return flag;
	}
	
	@Override
	public Map<String, String> getRequestParams(BaseActivity.RequestType type) {
		Map<String, String> requestParams	= new HashMap<String, String>();
		if (BaseActivity.RequestType.GetType == type) {
			requestParams.put("phone", phone);
		}
		return requestParams;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Validation runs first, so the dialog shows the cleaned phone.
		case R.id.btnGetAuthCode:
			if (checkInput()) {
				showDialog();
				
			}
			break;
		case R.id.ivBack:
			AppUtils.finishActivity(RegistGetAuthCodeActivity.this);
			break;
		// tvDlgCancel and tvDlgConfirm live in the confirm dialog and reach this listener through
		// bindDialogButtons.
		case R.id.tvDlgCancel:
			dialog.dismiss();
			break;
		case R.id.tvDlgConfirm:
			Analytics.onEvent(RegistGetAuthCodeActivity.this, "XSignupGetCode");
			dialog.dismiss();
			AppUtils.hideSoftInput(RegistGetAuthCodeActivity.this, phoneEdit);
			requestAuthCode();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Handles the auth-code request. Success opens the verify screen with an empty error code, and
	 * -12 and -13 also open it, passing the code so the next screen shows its warning. -11, -10,
	 * -5 and -3 show an alert here, and any other code only closes the loading view.
	 */
	private HttpCallbacks.HttpCallback2 authCodeCallback = new HttpCallbacks.HttpCallback2() {
		
		@Override
		public void onHttpError(int httpStatusCode) {
			loadingDialog.dismissLoading();
		}
		
		@Override
		public void onSuccess(final String response_json_string) {
			loadingDialog.dismissLoading();
			goToVerify("");
		}
		
		@Override
		public void onResponseError(int responseError) {
			AppUtils.logDebug("RegistGetAuthCodeActivity", "code responseError = " + responseError);
			loadingDialog.dismissLoading();
			switch (responseError) {
			case -11:
				AlertUtil.showAlert(RegistGetAuthCodeActivity.this, R.string.error_regist_phone_null,alertLayout);
				break;
			case -10:
				AlertUtil.showAlert(RegistGetAuthCodeActivity.this, R.string.error_regist_phone_registed,alertLayout);
				break;
			case -5:
				AlertUtil.showAlert(RegistGetAuthCodeActivity.this, R.string.error_regist_phone_binded,alertLayout);
				break;
			case -3:
				AlertUtil.showAlert(RegistGetAuthCodeActivity.this, R.string.error_regist_phone,alertLayout);
				break;
			case -13:
				goToVerify("-13");
				break;
			case -12:
				goToVerify("-12");
				break;
			default:
				break;
			}
		}
		
		@Override
		public void onResolveDataError(Exception e) {
			loadingDialog.dismissLoading();
			AppUtils.logDebug("RegistGetAuthCodeActivity", "code resolveDataError");
		}

		@Override
		public void onNoNetworkError() {
			loadingDialog.dismissLoading();
			AppUtils.logDebug("RegistGetAuthCodeActivity", "code noNetWorkError");
		}
	};
	
	/**
	 * Go to RegistVerifyActivity.正常 errorCode=""
	 */
	private void goToVerify(String errorCode) {
		// Passes the values cleaned by checkInput plus errorCode, which RegistVerifyActivity reads
		// as "error_code" and compares with "-12" and "-13".
		Intent intent	= RegistVerifyActivity.createIntent(RegistGetAuthCodeActivity.this, phone, pwd, invitor, errorCode);
		AppUtils.startActivityForResult(RegistGetAuthCodeActivity.this, intent, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK from any started screen, verify or login, is forwarded to this screen's
		// caller and closes it, so the sign-up chain unwinds together.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back finishes through AppUtils and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppUtils.finishActivity(RegistGetAuthCodeActivity.this );
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
    private void showDialog() {
    	// The dialog and its window are built once and reused on later clicks.
    	if (dialog == null) {
            dialog = new FilterDialog(this);
            dialog.setCanceledOnTouchOutside(true);// Touch outside Canceled
            dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialog.onWindowAttributesChanged(lp);
            lp.y = (int) getResources().getDimension(R.dimen.publish_cancel_y);
    	}
        dialog.show();

        // The content view is set again on every show, so its views are looked up and its buttons
        // rebound each time.
        dialogWindow.setContentView(R.layout.dlg_warn_new);
        TextView mTvTitle = (TextView) dialogWindow.findViewById(R.id.tvDlgTitle);
        mTvTitle.setText(R.string.regist_verify_regist_dlg_title);
        TextView mTvContent = (TextView) dialogWindow.findViewById(R.id.tvDlgContent);
        TextView mTvPhone = (TextView) dialogWindow.findViewById(R.id.tvDlgPhone);
        mTvPhone.setVisibility(View.VISIBLE);
        mTvPhone.setText(phone);
        mTvContent.setText(R.string.regist_verify_regist_dlg_hint_new);
        bindDialogButtons(dialogWindow);
	}
	
	private void bindDialogButtons(Window dialogWindow) {
		dialogWindow.findViewById(R.id.tvDlgCancel).setOnClickListener(this);
		dialogWindow.findViewById(R.id.tvDlgConfirm).setOnClickListener(this);
	}
	
	private void showErrorToast(Activity activity,int resid){
		AlertUtil.showAlertMessage(activity,activity.getResources().getString(resid),null);
	}
	
	/**
	 * Handles the server-time request. On success the parsed time is saved to preferences and
	 * AppConfig, then requestAuthCode runs again. HTTP and response errors show a generic login
	 * error, and the other failures only close the loading view.
	 */
	private HttpCallbacks.HttpCallback2 callback=new HttpCallbacks.HttpCallback2() {//获取服务器时间
		@Override
		public void onHttpError(int httpStatusCode) {
			timeLoadingDialog.dismissLoading();
			showErrorToast(RegistGetAuthCodeActivity.this,R.string.login_error_other);
		}
		
		@Override
		public void onSuccess(String response_json_string) {
			AppUtils.logDebug("RegistGetAuthCodeActivity", "response_json_string = " + response_json_string);

			timeLoadingDialog.dismissLoading();
			String time = "";
			time = AppUtils.parseServerTime(response_json_string);
			PrefUtil.saveServerTime(RegistGetAuthCodeActivity.this, time);
			AppConfig.setServerTime(time);
			requestAuthCode();
		}
		
		@Override
		public void onResponseError(int responseError) {
			timeLoadingDialog.dismissLoading();
			showErrorToast(RegistGetAuthCodeActivity.this,R.string.login_error_other);
		}
		
		@Override
		public void onResolveDataError(Exception e) {
			timeLoadingDialog.dismissLoading();
		}
		
		@Override
		public void onNoNetworkError() {
			timeLoadingDialog.dismissLoading();
		}
	};
	
	/**
	 * Sends the server-time request handled by callback.
	 */
	public void registerCloseReceiver() {
		timeLoadingDialog.request("https://api.travelapp.example/soft.php/soft/api/get_time?d=android&ver=3.6", null, callback,true,false);
	}
	
	private void requestAuthCode() {
		// When timeState is "-158" the server time is fetched first and the code request is sent
		// from callback.onSuccess; otherwise the code is requested directly with the phone from
		// getRequestParams.
		if (AppConfig.timeState.equals("-158")) {
			registerCloseReceiver();
		}else {
			loadingDialog.request("https://api.travelapp.example/soft.php/soft/api/get_phone_certcode?d=android&ver=3.6&sign=", getRequestParams(BaseActivity.RequestType.GetType), authCodeCallback,true,false);
		}
	}
}
