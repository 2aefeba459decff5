/*
 * Centred dialog for entering a whole-number price, with minus, plus and clear buttons plus cancel
 * and confirm actions reported to a listener. The constructor runs init, which finds the views and
 * wires the clicks and a text watcher. The watcher shows the clear button only for a positive
 * value. The setters return the dialog, so the title, content and starting price can be chained.
 */
package com.pelrirex.xunjia.common.frame.ui.basecomponent.dialog;

import android.app.Activity;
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

public class PriceEditDialog extends BaseDialog {

	private EditText priceEdit;
	private ImageButton clearButton;
	OnPriceEditListener listener;
	private boolean showCurrencyLogo=true;

	public PriceEditDialog(Activity activity) {
		super(activity, R.layout.dialog_price_edit);
		// 获得NotificationDialog的window，调整其属性
		getWindow().setGravity(Gravity.CENTER);
		
		getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		getWindow().setAttributes(p);
		this.init();

	}

	/**
	 * Only hides the currency mark; passing true later does not show it again, though the flag
	 * still reaches onConfirm.
	 */
	public PriceEditDialog setShowCurrencyLogo(boolean show){
		this.showCurrencyLogo=show;
		if(!showCurrencyLogo){
			findViewById(R.id.tv_currency_logo).setVisibility(View.GONE);
		}
		return this;
	}

	public PriceEditDialog setOnPriceEditListener(OnPriceEditListener listener){

		this.listener=listener;
		return this;
	}

	public PriceEditDialog setTitle(String title){
		((TextView)findViewById(R.id.tv_title)).setText(title);
		return this;
	}

	public PriceEditDialog setContent(String content){
		((TextView)findViewById(R.id.tv_content_info)).setText(content);
		return this;
	}

	@Override
	public void initViews() {
		super.initViews();
		priceEdit = (EditText) findViewById(R.id.et_price);
		findViewById(R.id.iv_price_minus).setOnClickListener(this);
		clearButton=(ImageButton)findViewById(R.id.ibtn_clear);
		clearButton.setOnClickListener(this);
		findViewById(R.id.iv_price_plus).setOnClickListener(this);
		findViewById(R.id.tv_left).setOnClickListener(this);
		findViewById(R.id.tv_right).setOnClickListener(this);
		((EditText)findViewById(R.id.et_price)).addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Text of six or more characters leaves the clear button as it was. Shorter text
				// is parsed, and the button shows only when the value is above 0, so "0" hides it.
				if (TextUtils.isEmpty(s) || s.length() <= 0) {
					clearButton.setVisibility(View.GONE);
				}else{
					if(s.length()<6){
						if(Integer.valueOf(s.toString())>0) {
							clearButton.setVisibility(View.VISIBLE);
						}else{
							clearButton.setVisibility(View.GONE);
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	@Override
	public void onClick(View v) {
		String str=priceEdit.getText().toString().trim();
		int i;
		switch (v.getId()) {
			case R.id.ibtn_clear:
				// Setting "0" also hides the clear button through the text watcher.
				priceEdit.setText("0");
				break;
			case R.id.iv_price_minus:
				// Empty or non-numeric text is ignored. The value stops at 0, so "3" becomes "2"
				// and "0" stays "0".
				if(!TextUtils.isEmpty(str)) {
					try {
						i = Integer.valueOf(str);
					} catch (NumberFormatException e) {
						break;
					}
					if(i>0){
						setPrice(""+ --i);
					}
				}
				break;
			case R.id.iv_price_plus:
				if(!TextUtils.isEmpty(str)) {
					try {
						i = Integer.valueOf(str);
					} catch (NumberFormatException e) {
						break;
					}
					// Counts up from any value of 0 or more, so "0" becomes "1". Empty text stays
					// empty.
					if(i>=0){
						setPrice(""+ ++i);
					}
				}
				break;
			case R.id.tv_left:
				// Without a listener, neither action dismisses the dialog.
				if(listener!=null) {
					dismiss();
					listener.onCancel();
				}
				break;
			case R.id.tv_right:
				// Confirm also needs non-empty text, and it passes the trimmed text together with
				// the currency flag.
				if(listener!=null&&!TextUtils.isEmpty(str)) {
					dismiss();
					listener.onConfirm(str,showCurrencyLogo);
				}
				break;
		}
	}
	
	public PriceEditDialog setPrice(String price){
		// Empty input is ignored. Otherwise the cursor moves to the end of the new text.
		if(!TextUtils.isEmpty(price)){
			priceEdit.setText(price);
			Editable ea = priceEdit.getText();  
	        Selection.setSelection(ea, ea.length());  
		}
		return this;
	}

	public interface OnPriceEditListener{
	 void onConfirm(String price,boolean showCurrencyLogo);

		void onCancel();
	}
}
