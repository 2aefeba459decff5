/*
 * Edits one personal-data field and returns it to the caller. createIntent packs the field type,
 * title and current value as extras, and initParams reads them back. initViews and initData then
 * show the value, set a keyboard suited to the type and place the cursor at the end. initData uses
 * rightIcon, title and info, so initParams and initViews must run before it. The right title icon
 * starts checkAndSubmit, which validates the text and then finishes with result code 10 and the
 * "info" and "type" extras; back only finishes.
 */
package com.pelrirex.xunjia.common.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.IdCardValidator;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;

/**
 * 编辑个人信息详细页面
 */
public class EditPersonalDataEditActivity extends BaseActivity implements
    View.OnClickListener {

	private EditText inputEdit;
	private TextView titleView;
	private int type;
	private String title, info;
	private ImageView rightIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_edit_personal_data_edit);
		super.onCreate(savedInstanceState);
	}

	/**
	 * The extra keys here must match those read in initParams; a caller that leaves out "type"
	 * gets type 0, which no switch in this class handles.
	 */
	public static Intent createIntent(Context context, int type, String info,
			String title) {
		Intent intent = new Intent(context, EditPersonalDataEditActivity.class);

		intent.putExtra("type", type);
		intent.putExtra("title", title);
		intent.putExtra("info", info);

		return intent;
	}
	
	// 配置输入类型
	private void configureInputType(){
		// Types 4 and 5 get a phone keypad, 6 and 9 a number pad, 7 an email keyboard and 8 a
		// web-text keyboard. Any other type keeps the layout's input type.
		switch (type) {
		case 4:
		case 5:
			inputEdit.setInputType(InputType.TYPE_CLASS_PHONE);
			break;
		case 6:
			inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		case 7:
			inputEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			break;
		case 8:
			inputEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT);
			break;
		case 9:
			inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;

		// Back is consumed by returning true, and no result is set, so the caller receives the
		// platform default result rather than 10.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppUtils.finishActivity(EditPersonalDataEditActivity.this);
			result = true;
		} else {
			result = super.onKeyUp(keyCode, event);
		}

		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			AppUtils.finishActivity(EditPersonalDataEditActivity.this);
			break;
		case R.id.ivTitleRight:
			checkAndSubmit();
			break;
		default:
			break;
		}

	}

	/**
	 * 检查输入内容并提交
	 */
	private void checkAndSubmit() {
		// Trimmed text is checked, so whitespace-only input counts as empty.
		if (TextUtils.isEmpty(inputEdit.getText().toString().trim())) {
			ToastUtils2.showAlertRes(EditPersonalDataEditActivity.this,
					R.string.input_not_empty, (LinearLayout) EditPersonalDataEditActivity.this
							.findViewById(R.id.llAlert));
		} else {
			// Type 9 needs a whole number of at least 100. For example, "99" and "abc" both show
			// small_money_error, while "100" is submitted. Text too large for an int also fails
			// parsing and shows the same error.
			if (9==type){
				int amount;
				try {
					amount = Integer.parseInt(inputEdit.getText().toString().trim());
				} catch (NumberFormatException e) {
					ToastUtils2.showAlertRes(EditPersonalDataEditActivity.this,
							R.string.small_money_error, (LinearLayout) EditPersonalDataEditActivity.this
									.findViewById(R.id.llAlert));
					return;
				}
				if (amount<100){
					ToastUtils2.showAlertRes(EditPersonalDataEditActivity.this,
							R.string.small_money_error, (LinearLayout) EditPersonalDataEditActivity.this
									.findViewById(R.id.llAlert));
				}else{
					submitResult();
				}
			}else{
				submitResult();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		hideKeyboard();
	}

	/**
	 * Any exception is caught and logged, which includes getCurrentFocus returning null when no
	 * view has focus.
	 */
	private void hideKeyboard() {
		try {
			InputMethodManager inputManager = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(
					EditPersonalDataEditActivity.this.getCurrentFocus()
							.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			AppUtils.logInfo("EditPersonalDataEditActivity", e.getMessage());
		}
	}

	/**
	 * 提交结果
	 */
	private void submitResult() {
		// For type 16 a 15-character value is rejected with idcard_error_2 before IdCardValidator
		// runs. Other lengths go to isValid.
		if(type==16){
			String idcard = inputEdit.getText().toString().trim();
			if(TextUtils.isEmpty(idcard)){
				ToastUtils2.showAlert(EditPersonalDataEditActivity.this,
						getString(R.string.idcard_error_1), (LinearLayout) EditPersonalDataEditActivity.this
								.findViewById(R.id.llAlert));
				return;
			}
			IdCardValidator iDCardValidator = new IdCardValidator();
			if(idcard.length()==15){
				ToastUtils2.showAlert(EditPersonalDataEditActivity.this,
						getString(R.string.idcard_error_2), (LinearLayout) EditPersonalDataEditActivity.this
								.findViewById(R.id.llAlert));
				return;
			}
			if(!iDCardValidator.isValid(idcard)){
				ToastUtils2.showAlert(EditPersonalDataEditActivity.this,
						getString(R.string.idcard_error), (LinearLayout) EditPersonalDataEditActivity.this
								.findViewById(R.id.llAlert));
				return;
			}
		}
		Intent intent = new Intent();
		// The untrimmed text is returned, even though validation used the trimmed form.
		intent.putExtra("info", inputEdit.getText().toString());
		intent.putExtra("type", type);

		// Callers must check for result code 10, not RESULT_OK.
		this.setResult(10, intent);

		AppUtils.finishActivity(EditPersonalDataEditActivity.this);
	}

	@Override
	public void initParams() {
		Intent intent = this.getIntent();

		if (null != intent) {
			type = intent.getIntExtra("type", 0);
			info = intent.getStringExtra("info");
			title = intent.getStringExtra("title");
		}

	}

	@Override
	public void initViews() {
		inputEdit = (EditText) this.findViewById(R.id.etInfo);
		titleView = (TextView) this.findViewById(R.id.tvTitle);
		rightIcon = (ImageView) this.findViewById(R.id.ivTitleRight);
	}

	@Override
	public void initData() {
		rightIcon.setVisibility(View.VISIBLE);
		titleView.setText(getResources().getString(R.string.edit_pseronal_data_tag) + title);

		configureInputType();

		inputEdit.setText(info);
		// The cursor is placed after the prefilled text. This is skipped for null or empty info,
		// so length() is never called on null.
		if (!TextUtils.isEmpty(info)) {
			inputEdit.setSelection(info.length());
		}
	}

	@Override
	public void initListeners() {
		this.findViewById(R.id.ivBack).setOnClickListener(this);
		rightIcon.setOnClickListener(this);
	}

}
