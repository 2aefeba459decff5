/*
 * Lets the user change the password. The Save button stays disabled until all three inputs hold
 * text, and Save checks the entries locally before posting the old and new passwords to the
 * change-password endpoint. The status strings from the server decide which tip is shown. On
 * success, two dialogs lead to the login screen with the activity stack cleared. Every edit clears
 * the tip line, so an error message lasts only until the next keystroke.
 */
package com.pelrirex.xunjia.common.mine.settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.account.LoginActivity;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.acitivity.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.entities.CustomDataModel;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog2;

import java.util.HashMap;

/**
 * 用户修改密码
 */
public class FixPasswordActivity extends BaseActivity implements View.OnClickListener {
	
	
	/** 返回键 */
	private ImageView backButton;
	/** 标题栏 */
	private TextView titleView;
	/** 保存按钮 */
	private TextView saveButton;
	/** 当前密码 */
	private EditText currentPwdInput;
	/** 新密码 */
	private EditText newPwdInput;
	/** 确认新密码 */
	private EditText confirmPwdInput;
	/** 密码修改提示 */
	private TextView tipView;
	
	/**
	 * Log tag for the request callbacks.
	 */
	private final String tag = "FixPasswordActivity";
	
	/**
	 * Created in init and used to post the change request.
	 */
	private LoadingDialog requestHelper;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_fix_password);
		
		// bindViews must come before init and setListeners, because both use the bound views.
		bindViews();
		
		init();
			
		setListeners();
	}
	
	private void bindViews(){
		backButton = (ImageView) findViewById(R.id.ivBack);
		titleView = (TextView) findViewById(R.id.tvTitle);
		saveButton = (TextView) findViewById(R.id.tv_right);
		currentPwdInput = (EditText) findViewById(R.id.etPwdCurrent);
		newPwdInput = (EditText) findViewById(R.id.etPwdNew);
		confirmPwdInput = (EditText) findViewById(R.id.etPwdNewAgain);
		tipView = (TextView) findViewById(R.id.tvPwdTip);
	}
	
	@Override
	public void init(){
		titleView.setText("修改密码");
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setText("保存");
		
		tipView.setText("");
		// Save starts greyed out and disabled; passwordWatcher enables it once every field holds
		// text.
		saveButton.setTextColor(getResources().getColor(R.color.text_airticket_gray_light));
		saveButton.setEnabled(false);
		requestHelper = new LoadingDialog(this);
		
	}
	
	/** 设置监听 */
	private void setListeners(){
		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		currentPwdInput.addTextChangedListener(passwordWatcher);
		newPwdInput.addTextChangedListener(passwordWatcher);
		confirmPwdInput.addTextChangedListener(passwordWatcher);
	}
	
	/** 按钮、界面元素监听 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			AppUtils.finishActivity(this);
			break;
		case R.id.tv_right:
			submitPasswordChange(); //密码修改提交
			break;
		default:
			break;
		}
	}

	/** 密码提交 */
	private void submitPasswordChange(){
		
		// The checks run in order and stop at the first failure: the confirmation does not match,
		// then the password is shorter than six characters, then the new password equals the
		// current one. For example, new "abc12" with confirm "abc12" passes the first check and
		// fails the second. Every comparison uses trimmed text.
		if (!newPwdInput.getText().toString().trim().equals(confirmPwdInput.getText().toString().trim())) { //密码两次输入不一致
			tipView.setText("新密码两次输入不一致，请重新输入");
		} else if (newPwdInput.getText().toString().trim().length() < 6) {
			tipView.setText("密码不能低于6位");
		
		}else if(newPwdInput.getText().toString().trim().equals(currentPwdInput.getText().toString().trim())){
			tipView.setText("新旧密码不能一样啊");
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("oldpw", currentPwdInput.getText().toString().trim());
			// The confirmation value is sent as the new password; the first check guarantees it
			// equals the trimmed new input.
			params.put("newpw", confirmPwdInput.getText().toString().trim());

			requestHelper.post(ApiUrls.changePasswordPath, params, new HttpRequest.HttpCallback() {
				
				@Override
				public void onSuccess(String result) {
					AppUtils.logInfo(tag, "result: " + result);
					final CustomDataModel customModel = AppUtils.fromJson(result, CustomDataModel.class);

					// The status is compared as a string: "-1" means the current password is
					// wrong, "-8" that the user name does not exist, and "1" success; any other
					// status changes nothing. Tip updates go through runOnUiThread, so the view is
					// changed on the main thread.
					if ("-1".equals(customModel.status)) { //当前密码错误
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								tipView.setText("当前密码错误，请重新输入");
							}
						});
					} else if("-8".equals(customModel.status)){
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								tipView.setText("用户名不存在");
							}
						});
					} else if ("1".equals(customModel.status)) { //密码修改成功

						onChangeSuccess();
					}
				}
				@Override
				public void onStatusError(int statusCode) {
					AppUtils.logInfo(tag, "code2: " + statusCode);
					// Only a status of -1 here produces a tip; other status, network, exception
					// and code errors are only logged.
					if(-1 == statusCode){

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								tipView.setText("当前密码错误，请重新输入");
							}
						});
					}
				}
				@Override
				public void onNoNetwork() {
					AppUtils.logInfo(tag, "noNetWorkError");
				}
				
				@Override
				public void onException(Exception e) {
					e.printStackTrace();
				}
				@Override
				public void onCodeError(int code) {
					AppUtils.logInfo(tag, "code1: " + code);
				}
				
			}, true, false);
		}
	}
	
	/** 密码修改成功 */
	private void onChangeSuccess() {
		// Confirming the success dialog opens a second confirm dialog. Both its confirm and its
		// cancel record an XLogin logout event, open LoginActivity with type 1, clear the activity
		// stack and finish this screen, so the user must log in again.
		new ConfirmDialog2(this).showConfirm("密码修改成功", "请重新登录", true, new ConfirmDialog2.DialogListener() {
			
			@Override
			public void onConfirm() {
				new ConfirmDialog(FixPasswordActivity.this, new ConfirmDialog.ConfirmCallback() {
				
					@Override
					public void onConfirm() {
						Analytics.onEventWithLabel(FixPasswordActivity.this, "XLogin", "退出");
						startActivity(LoginActivity.createIntentWithType(FixPasswordActivity.this, 1));
						AppUtils.clearStack(FixPasswordActivity.this);
						finish();
					}
					
					@Override
					public void onCancel() {
						Analytics.onEventWithLabel(FixPasswordActivity.this, "XLogin", "退出");
						startActivity(LoginActivity.createIntentWithType(FixPasswordActivity.this, 1));
						AppUtils.clearStack(FixPasswordActivity.this);
						finish();
					}
				}, true).show();
				
			}
		}).show();
	}
	
	/** 密码输入框监听 */
	private TextWatcher passwordWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		// Shared by all three inputs and created along with the activity object, before
		// setListeners attaches it. After any edit, Save is enabled in the darker colour only when
		// every trimmed input is non-empty; the tip is cleared either way.
		@Override
		public void afterTextChanged(Editable s) {
			if ("".equals(currentPwdInput.getText().toString().trim())||"".equals(newPwdInput.getText().toString().trim()) || "".equals(confirmPwdInput.getText().toString().trim())) {
				saveButton.setTextColor(getResources().getColor(R.color.text_airticket_gray_light));
				saveButton.setEnabled(false);
			} else {
				saveButton.setTextColor(getResources().getColor(R.color.text_airticket_gray_center));
				saveButton.setEnabled(true);
			}
			tipView.setText("");
		}
	};
}
