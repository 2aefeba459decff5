/*
 * Dialog for entering a whole-number price. Minus and plus buttons step the value by one without
 * going below zero. A clear button resets the value to "0" and is shown only while the text is a
 * positive number. The right button hands the trimmed text and the currency-logo flag to the
 * PriceEditListener. Title, content, initial price and logo visibility are set through chained
 * setters after construction.
 */
package com.pelrirex.xunjia.base.dialog;

import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.xinxin.tool.BaseActivity;

public class PriceEditDialog extends BaseDialog {

	PriceEditListener listener;
	private EditText priceEdit;
	private ImageButton clearButton;
	private boolean currencyLogoVisible = true;

	public PriceEditDialog(BaseActivity activity) {
		super(activity, R.layout.dialog_price_edit);
		getWindow().setGravity(Gravity.CENTER);
		getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		getWindow().setAttributes(p);
		initDialog();
	}

	/**
	 * Only hides the currency logo view; passing true does not show it again, but the flag still
	 * goes to onConfirm.
	 */
	public PriceEditDialog setCurrencyLogoVisible(boolean isCurrencyLogoVisible) {
		this.currencyLogoVisible = isCurrencyLogoVisible;
		if (!isCurrencyLogoVisible) {
			findViewById(R.id.tv_currency_logo).setVisibility(View.GONE);
		}
		return this;
	}

	public PriceEditDialog setListener(PriceEditListener listener) {
		this.listener = listener;
		return this;
	}

	public PriceEditDialog setTitle(String titleText) {

		((TextView) findViewById(R.id.tv_title)).setText(titleText);
		return this;
	}

	public PriceEditDialog setContent(String content) {
		((TextView) findViewById(R.id.tv_content_info)).setText(content);
		return this;
	}

	@Override
	public void bindViews() {

		super.bindViews();
		priceEdit = (EditText) findViewById(R.id.et_price);

		findViewById(R.id.iv_price_minus).setOnClickListener(this);
		clearButton = (ImageButton) findViewById(R.id.ibtn_clear);
		
		clearButton.setOnClickListener(this);

		findViewById(R.id.iv_price_plus).setOnClickListener(this);

		findViewById(R.id.tv_left).setOnClickListener(this);
		findViewById(R.id.tv_right).setOnClickListener(this);

		((EditText) findViewById(R.id.et_price))
				.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int arg1,
							int arg2, int arg3) {

						// Empty text hides the clear button. Text of up to five characters is
						// parsed and shows the button only when the value is above zero, while six
						// or more characters leave its visibility as it was.
						if (TextUtils.isEmpty(s) || s.length() <= 0) {
							clearButton.setVisibility(View.GONE);
							return;
						}
						if (s.length() < 6) {
							int value = Integer.valueOf(s.toString());
							
							if(value>0){
								clearButton.setVisibility(View.VISIBLE);
							}else{
								clearButton.setVisibility(View.GONE);
							}
						}

					}

					@Override
					public void beforeTextChanged(CharSequence s, int arg1,
							int arg2, int arg3) {

					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});
	}

	@Override
	public void onClick(View v) {
		String priceStr = priceEdit.getText().toString().trim();
		switch (v.getId()) {
		// Both buttons close the dialog only when a listener is set, and the dialog is dismissed
		// before the callback runs; confirm also needs non-empty text.
		case R.id.tv_left:
			if (listener != null) {
				dismiss();
				listener.onCancel();
			}
			break;
		case R.id.tv_right:
			if (listener != null && !TextUtils.isEmpty(priceStr)) {
				dismiss();
				listener.onConfirm(priceStr, currencyLogoVisible);
			}
			break;
		case R.id.ibtn_clear:
			// Setting "0" makes the text watcher hide the clear button again.
			priceEdit.setText("0");
			break;
		case R.id.iv_price_minus:
			if (!TextUtils.isEmpty(priceStr)) {
				int value;
				try {
					value = Integer.valueOf(priceStr);
				} catch (NumberFormatException e) {
					break;
				}
				// Decrement stops at zero, so "0" stays "0"; unparsable text leaves the field
				// unchanged through the break in the catch.
				if (value > 0) {
					value -= 1;
					setPrice(value + "");

				}
			}
			break;
		case R.id.iv_price_plus:
			if (!TextUtils.isEmpty(priceStr)) {
				int value;
				try {
					value = Integer.valueOf(priceStr);
				} catch (NumberFormatException e) {
					break;
				}
				if (value >= 0) {
					value += 1;
					setPrice(value + "");
				}
			}
			break;
		}
	}

	/**
	 * Null or empty input is ignored. After setting the text the cursor is moved to its end, so
	 * further typing appends.
	 */
	public PriceEditDialog setPrice(String price) {
		if (!TextUtils.isEmpty(price)) {

			priceEdit.setText(price);
			Editable etext = priceEdit.getText();
			Selection.setSelection(etext, etext.length());

		}
		return this;
	}

	public interface PriceEditListener {
		void onConfirm(String price, boolean isCurrencyLogoVisible);

		void onCancel();
	}

}
