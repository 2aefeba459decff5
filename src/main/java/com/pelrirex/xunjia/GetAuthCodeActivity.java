/*
 * Collects a phone number, formats it while it is typed, and asks the server to send a
 * verification code to it. Tapping the button strips the tab separators and checks the number with
 * AppUtils.isPhoneValid. If the number passes, a confirmation dialog opens; confirming there sends
 * the phone and the type extra from the Intent. On success the verification screen opens for a
 * result, and a RESULT_OK coming back is passed on to this screen's caller before it finishes.
 */
package com.pelrirex.xunjia;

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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.dlg.FilterDialog;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.ImageUtils.HttpCallbacks;
import com.pelrirex.xunjia.util.ImageUtils.HttpRequester;
import com.xinxin.tool.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 验证手机号
 */
public class GetAuthCodeActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleText;
	private EditText phoneEdit;
	private LinearLayout getCodeButton;
	private LinearLayout alertLayout;

	/**
	 * Sends the HTTP requests and shows a loading indicator with the phone_verify_loading text; it
	 * is given alertLayout, so initViews must have run before initComponents builds it.
	 */
	private HttpRequester loadingDialog;

	private TextWatcher authCodeWatcher;
	private TextView getCodeText;

	private FilterDialog dialog ;
	private Window dialogWindow;
	/**
	 * Cleaned number without tabs. It is set on every tap of the get-code button, before
	 * validation, and then read by the dialog text, buildParams and the next screen.
	 */
	private String phone;
	/**
	 * Value of the type extra, forwarded unchanged in the request and to the verification screen;
	 * null if the Intent lacked it.
	 */
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_get_authcode);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		if(intent != null) {
			type = intent.getStringExtra("type");
		}
	}

	@Override
	public void initViews() {
		phoneEdit = (EditText) findViewById(R.id.etPhone);
		getCodeButton = (LinearLayout) findViewById(R.id.llBtnRegist);
		alertLayout = (LinearLayout)findViewById(R.id.llAlert);
		getCodeText = (TextView) findViewById(R.id.tvRegist);
		titleText = (TextView) findViewById(R.id.tvTitle);
	}

	@Override
	public void initComponents() {
		loadingDialog = new HttpRequester(this, getResources().getString(R.string.phone_verify_loading));
		loadingDialog.setAlertLayout(alertLayout);
		initTexts();
	}

	@Override
	public void setListeners() {
		getCodeButton.setOnClickListener(this);
		// The button starts disabled, and only the watcher below enables it once the field holds
		// text.
		getCodeButton.setClickable(false);
		initTextWatcher();
		phoneEdit.addTextChangedListener(authCodeWatcher);
		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.tvXinXin).setOnClickListener(this);
	}

	private void initTextWatcher() {
		authCodeWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {

				// Empty text greys out and disables the button; any text enables it, so the number
				// itself is only checked on tap.
				if(TextUtils.isEmpty(s)) {
					getCodeText.setTextColor(getResources().getColor(R.color.text_send_code));
					getCodeButton.setBackgroundResource(R.drawable.btn_gray);
					getCodeButton.setClickable(false);
				} else  {
					getCodeText.setTextColor(getResources().getColor(R.color.white));
					getCodeButton.setBackgroundResource(R.drawable.btn_selector_orange);
					getCodeButton.setClickable(true);
				}

				// while typing, separate the number into 3-4-4 groups with tabs
				if(before < count) {
					if(!s.equals("")) {
						// Only insertions reach here. Typing the third digit of 13812345678 gives
						// length 3, so the text becomes "138\t" with the cursor after the tab; at
						// length 8 ("138\t" plus four digits) the second tab is added. The setText
						// call re-enters this method with length 4 or 9, which match no case, so
						// it does not loop.
						switch (s.length()) {
						case 3:
							phoneEdit.setText(s + "\t");// 设置 被选择的文字位置
							// setText moves the cursor to the start, so it is put back after the
							// added tab.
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

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		};
	}

	private void initTexts() {
		titleText.setText(R.string.phone_verify_title);
		getCodeText.setText(R.string.phone_verify_btn);
	}

	/**
	 * Builds the Intent for this screen; type travels as the "type" extra that initData reads.
	 */
	public static Intent createIntent(Context context,String type) {
		Intent intent = new Intent(context,GetAuthCodeActivity.class);
		intent.putExtra("type", type);
		return intent;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			AppUtils.closeActivity(this);
			break;
		case R.id.llBtnRegist:
			// Tabs inserted by the watcher are removed before validation, so "138\t1234\t5678" is
			// checked and sent as 13812345678.
			phone = phoneEdit.getText().toString().trim().replaceAll("\t","");
			if(AppUtils.isPhoneValid(phone)) {
				showRegistDialog();
			} else {
				AlertUtil.showAlert(this, R.string.error_regist_getcode_phone_error, alertLayout);
			}
			break;
		// The confirm and cancel ids belong to the dialog layout and reach here through
		// bindDialogButtons, so dialog has already been created when they fire.
		case R.id.llConfirm:
			dialog.dismiss();
			AppUtils.hideKeyboard(this, phoneEdit);
			requestAuthCode();
			break;
		case R.id.llCancel:
			dialog.dismiss();
			break;			
		case R.id.tvXinXin:
			// Opens a fixed web page in WebviewActivity.
			Intent intent = WebviewActivity.createIntent(this, "http://www.travelagent.example/soft/ty/template/service.html", 0);
			AppUtils.startActivity(this, intent);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key closes the screen through AppUtils.closeActivity, the same path as the back
		// icon, and consumes the event.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			AppUtils.closeActivity(this);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	private void showRegistDialog() {
		// The dialog and its window are created once and reused on later taps; the content view,
		// title, text and button listeners are set again on every show.
		if(dialog == null) {
			dialog = new FilterDialog(this);
			dialog.setCanceledOnTouchOutside(true);
			dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams params = dialogWindow.getAttributes();
			dialog.onWindowAttributesChanged(params);
			params.y = (int) getResources().getDimension(R.dimen.publish_cancel_y);
		}
		dialog.show();
		// Setting the content after show replaces the dialog's views, which is why they are looked
		// up and rebound below each time.
		dialogWindow.setContentView(R.layout.dlg_warn_with_title);

		TextView titleText = (TextView) dialogWindow.findViewById(R.id.tvTitle);
		titleText.setText(R.string.regist_verify_regist_dlg_title);

		TextView regist_verify_regist_dlg_hint = (TextView) dialogWindow.findViewById(R.id.tvDlgContent);
		// The hint text is followed directly by the cleaned number, for example the hint then
		// 13812345678.
		StringBuffer buffer = new StringBuffer()
				.append(getResources().getString(R.string.regist_verify_regist_dlg_hint))
				.append(phone);
		regist_verify_regist_dlg_hint.setText(buffer.toString());
		
		bindDialogButtons(dialogWindow);
	}
	
	private void bindDialogButtons(Window dialogWindow) {
		dialogWindow.findViewById(R.id.llConfirm).setOnClickListener(this);
		dialogWindow.findViewById(R.id.llCancel).setOnClickListener(this);
	}

	private void requestAuthCode() {
		// When AppConfig.mode is "date", only a hint is shown and no code is requested.
		if(AppConfig.mode.equals("date")) {
			AppUtils.showModeHint(this);
		}else {
			String url = "http://www.travelagent.example/soft.php/soft/api/get_phone_certcode?d=android&ver=3.6&sign=";
			loadingDialog.request(url, buildParams(RequestType.GetType), requestCallback, true, false);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The verification screen sets RESULT_OK after a successful bind, so the result is passed
		// on and this screen closes too.
		if(resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	private HttpCallbacks.HttpCallback2 requestCallback = new HttpCallbacks.HttpCallback2() {
		
		@Override
		public void responseSuccessed(String result) {
			AppUtils.log("GetAuthCodeActivity", "code responseSuccessed");
			// A code was sent, so the verification screen opens for a result with the same phone
			// and type.
			Intent intent = GetAuthCodeVerifyActivity.createIntent(GetAuthCodeActivity.this,phone,type);
			AppUtils.startActivityForResult(GetAuthCodeActivity.this, intent, 0);
		}
		
		@Override
		public void responseError(int error_code) {
			AppUtils.log("GetAuthCodeActivity", "code responseError = " + error_code);
			loadingDialog.hideLoading();
			// Codes -3 and -5 each show their own alert; any other code is only logged.
			switch (error_code) {
			case -3:
				AlertUtil.showAlert(GetAuthCodeActivity.this, R.string.error_regist_phone_layout_error, alertLayout);
				break;
			case -5:
				AlertUtil.showAlert(GetAuthCodeActivity.this, R.string.error_regist_phone_bind, alertLayout);
				break;
			}
		}
		
		@Override
		public void resolveDataError(Exception e) {
			loadingDialog.hideLoading();
			AppUtils.log("GetAuthCodeActivity", "code resolveDataError");
		}

		@Override
		public void noNetWorkError() {
			loadingDialog.hideLoading();
			AppUtils.log("GetAuthCodeActivity", "code noNetWorkError");
		}
		
		@Override
		public void serviceError(int error_code) {
			AppUtils.log("GetAuthCodeActivity", "code serviceError");
			loadingDialog.hideLoading();
		}
	};

	/**
	 * Only RequestType.GetType fills the map with phone and type; any other value returns an empty
	 * map.
	 */
	public Map<String, String> buildParams(RequestType type) {
		Map<String, String> params = new HashMap<String, String>();
		if(type == RequestType.GetType) {
			params.put("phone", phone);
			params.put("type", this.type);
		}
		return params;
	}
}
