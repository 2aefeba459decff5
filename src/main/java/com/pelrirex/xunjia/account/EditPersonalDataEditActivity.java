/*
 * Single-field editor: it receives a type code, the current text and a row title, sets the
 * keyboard input type for that code, and on confirm validates and returns the text and type with
 * result 10. Type 9 must parse as an amount of at least 100, and type 16 must pass
 * IdCardValidator, with 15-character input rejected first. The back icon and back key finish with
 * no result, so the caller keeps its old value.
 */
package com.pelrirex.xunjia.account;

import java.math.BigDecimal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.IdCardValidator;
import com.xinxin.tool.BaseActivity;

public class EditPersonalDataEditActivity extends BaseActivity implements OnClickListener {
	private TextView titleView;
	private EditText editText;
	private int dataType;
	private String inputValue,titleText;
	private ImageView rightIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_edit_personal_data_edit);
		super.onCreate(savedInstanceState);
	}

	public static Intent createIntent(Context context, int type, String info, String title){
		Intent intent=new Intent(context, EditPersonalDataEditActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("title", title);
		intent.putExtra("info", info);
		return intent;
	}
	
	@Override
	public void getIntentData() {
		Intent intent=getIntent();
		if(intent!=null){
			dataType=intent.getIntExtra("type", 0);
			inputValue=intent.getStringExtra("info");
			titleText=intent.getStringExtra("title");
		}
	}
	
	@Override
	public void findViews() {
		editText=(EditText)findViewById(R.id.etInfo);
		titleView=(TextView)findViewById(R.id.tvTitle);
		rightIcon=(ImageView)findViewById(R.id.ivTitleRight);
	}

	@Override
	public void initData() {
		rightIcon.setVisibility(View.VISIBLE);
		// The title is a fixed prefix string followed by the row title passed in.
		titleView.setText(getResources().getString(R.string.edit_pseronal_data_tag)+titleText);
		setInputTypeByType();
		editText.setText(inputValue);		
		// Puts the cursor after the existing text so typing appends.
		if(!TextUtils.isEmpty(inputValue)){
			editText.setSelection(inputValue.length());
		}
	}

	// 4 phone, 5 fax, 6 qq, 7 msn, 8 website, 9 amount
	private void setInputTypeByType() {
		// Types 1 to 3, 16 and any unknown code keep the layout's own input type.
		switch (dataType) {
		case 4:
		case 5:
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
			break;
		case 6:
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		case 7:
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			break;
		case 8:
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT);
			break;
		case 9:
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		}
	}

	@Override
	public void setListeners() {
		findViewById(R.id.ivBack).setOnClickListener(this);
		rightIcon.setOnClickListener(this);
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
		}
	}

	private void checkAndSubmit() {
		// Whitespace-only input counts as empty, yet the text returned later is the untrimmed
		// input.
		if (TextUtils.isEmpty(editText.getText().toString().trim())) {
		    AlertUtil.showAlert(this, R.string.input_not_empty, (LinearLayout) findViewById(R.id.llAlert));
		} else {
			// type 9 is an amount that must be at least 100
			if (9 == dataType) {
				BigDecimal refund;
				try {
					// For example, "99.5" parses but is below 100 and is rejected, "100" passes,
					// and "abc" throws and shows the same alert.
					refund = new BigDecimal(editText.getText().toString().trim());
				} catch (NumberFormatException e) {
					AlertUtil.showAlert(this, R.string.small_money_error, (LinearLayout) findViewById(R.id.llAlert));
					return;
				}
				if (refund.compareTo(BigDecimal.valueOf(100)) < 0) {
					AlertUtil.showAlert(this, R.string.small_money_error, (LinearLayout) findViewById(R.id.llAlert));
					return;
				}
			}
			submitResult();
		}
	}

	private void submitResult() {
		// type 16 is an ID card number
		if (dataType == 16) {
			String content = editText.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				AlertUtil.showAlert(this, getString(R.string.idcard_error_1),
						(LinearLayout) findViewById(R.id.llAlert));
				return;
			}

			IdCardValidator savid = new IdCardValidator();
			// A 15-character number is refused with its own message before the validator runs.
			if (content.length() == 15) {
				AlertUtil.showAlert(this, getString(R.string.idcard_error_2),
						(LinearLayout) findViewById(R.id.llAlert));
				return;
			}
			if (!savid.isValid(content)) {
				AlertUtil
						.showAlert(this, getString(R.string.idcard_error), (LinearLayout) findViewById(R.id.llAlert));
				return;
			}
		}

		Intent intent = new Intent();
		// The caller's onActivityResult acts only on result 10, reading "info" and "type".
		intent.putExtra("info", editText.getText().toString());
		intent.putExtra("type", dataType);
		setResult(10, intent);
		AppUtils.finishActivity(EditPersonalDataEditActivity.this);

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean finish = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppUtils.finishActivity(EditPersonalDataEditActivity.this);
			finish = true;
		} else {
			finish = super.onKeyUp(keyCode, event);
		}
		return finish;
	}

	@Override
	protected void onPause() {
		super.onPause();
		hideKeyboard();
	}

	/**
	 * getCurrentFocus can be null when nothing has focus; the exception is caught and only logged.
	 */
	private void  hideKeyboard(){
		try{
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}catch(Exception ex){
			AppUtils.logError("EditPersonalDataEditActivity", ex.getMessage());
		}
	}

}
