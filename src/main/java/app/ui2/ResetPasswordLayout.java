/*
 * Builds the password-reset screen entirely in code: a vertical column with a title bar, a white
 * form card of labelled inputs, and a submit button held at the bottom. The constructor calls
 * init, which adds the title bar, then runs buildForm and then buildSubmitSection. buildForm runs
 * five section builders inside one RelativeLayout. Each section is stacked under the previous one
 * by BELOW rules that point at hard-coded view ids, so those ids are shared state between the
 * builders. Inputs, clear buttons and both action buttons are public fields so other code can read
 * input and attach behaviour; this class only sets their starting state.
 */
package app.ui2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.codec.ImageDecoder;
import app.codec.ScreenMetrics;
import app.codec.ThemeColors;
import app.codec.UiStrings;
import app.colors.ColorRes2;
import app.images.EncodedImageOne;
import app.images.PngResourceFive;
import app.info.TitleBar;
import app.pressimage.FocusEditText;
import app.ui.ColorToggleButton;
import app.ui.PressImageView;

/**
 * Has only the Context constructor and no AttributeSet constructor, so it is meant to be created
 * in code rather than inflated from XML.
 */
public class ResetPasswordLayout extends LinearLayout {
	/**
	 * Created in init and added as the first child, so it always sits above the form card.
	 */
	public TitleBar titleBar=null;
	/**
	 * Parent of every label and row; the BELOW rules in the section builders are resolved among
	 * its direct children, so each id given to one of them must stay unique here.
	 */
	private RelativeLayout formLayout=null;
	private TextView phoneLabel=null;
	private TextView codeLabel=null;
	private TextView newPasswordLabel=null;
	private TextView confirmPasswordLabel=null;
	/**
	 * Starts GONE; while hidden, the new-password label moves up under the code row.
	 */
	private TextView smsSentText=null;
	/**
	 * Empty view with weight 1 that fills the leftover height between the form and the submit
	 * button.
	 */
	private TextView spacer=null;
	
	private RelativeLayout phoneRow=null;
	private RelativeLayout codeRow=null;
	private RelativeLayout newPasswordRow=null;
	private RelativeLayout confirmPasswordRow=null;
	public EditText phoneInput=null;
	public EditText codeInput=null;
	/**
	 * Both password fields use FocusEditText instead of EditText, unlike the phone and code
	 * inputs.
	 */
	public FocusEditText newPasswordInput=null;
	public FocusEditText confirmPasswordInput=null;
	
	/**
	 * None of the four clear buttons is given an image here, and each starts GONE.
	 */
	public PressImageView phoneClearButton=null;
	public PressImageView codeClearButton=null;
	public PressImageView newPasswordClearButton=null;
	public PressImageView confirmPasswordClearButton=null;

	/**
	 * Starts disabled; nothing in this class enables it.
	 */
	public ColorToggleButton getCodeButton=null;
	
	/**
	 * Starts disabled, like getCodeButton, and this class never enables it.
	 */
	public ColorToggleButton submitButton=null;
	
	public ResetPasswordLayout(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		// Main layout configuration
		LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// Fills the parent in both directions so the weighted spacer has spare height to absorb.
		this.setLayoutParams(mainLayoutParams);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(ThemeColors.getMistGray());
		
		//title
		titleBar=new TitleBar(getContext());
		// Children of this vertical layout appear in the order they are added, so the title bar
		// must be added before the form.
		addView(titleBar);
		
		//form
		buildForm();
		// Must run after buildForm; calling it first would place the spacer and submit button
		// above the form.
		buildSubmitSection();
	}

	private void buildForm(){
		LinearLayout.LayoutParams formLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The 10dp gap lets the mist-gray background show as a strip between the title bar and the
		// white card.
		formLayoutParams.topMargin=ScreenMetrics.dpToPx(10);
		formLayout=new RelativeLayout(getContext());
		formLayout.setLayoutParams(formLayoutParams);
		formLayout.setBackgroundColor(Color.WHITE);
		formLayout.setPadding(ScreenMetrics.dpToPx(16),ScreenMetrics.dpToPx(16),ScreenMetrics.dpToPx(16),ScreenMetrics.dpToPx(16));
		
		// The order follows the id chain: phone label 0x1400, phone row 0x1401, code label 0x1402,
		// code row 0x1403, hint 0x1405, password label 0x1406, password row 0x1407, confirm label
		// 0x1408, confirm row 0x1409. Each section's BELOW rule names the id set just before it,
		// so renumbering one id means updating the rule that follows it.
		buildPhoneSection();
		buildCodeSection();
		buildSmsHint();
		buildPasswordSection();
		buildConfirmSection();
		
		addView(formLayout);
	}
	
	/**
	 * Silences lint's warning about setBackground, which is guarded by the SDK_INT check below.
	 */
	@SuppressLint("NewApi")
	private void buildPhoneSection(){
		RelativeLayout.LayoutParams phoneLabelParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Only the first label is pinned to the top; every later view hangs off this one through
		// BELOW rules.
		phoneLabelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
		phoneLabel=new TextView(getContext());
		// Referenced by phoneRowParams just below; the two values must match.
		phoneLabel.setId(0x1400);
		phoneLabel.setLayoutParams(phoneLabelParams);
		phoneLabel.setText("手机号码");
		phoneLabel.setTextColor(ThemeColors.getMidGray());
		phoneLabel.setTextSize(ScreenMetrics.toFloat(13));
		formLayout.addView(phoneLabel);
		
		RelativeLayout.LayoutParams phoneRowParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		phoneRowParams.addRule(RelativeLayout.BELOW,0x1400);
		phoneRow=new RelativeLayout(getContext());
		// Referenced by the code label's BELOW rule in buildCodeSection.
		phoneRow.setId(0x1401);
		phoneRow.setLayoutParams(phoneRowParams);
		phoneRow.setGravity(Gravity.CENTER_VERTICAL);

		// The row wraps its content, so its height comes out as this 40dp plus the 4dp top margin
		// set on the input.
		int pixelHeight = ScreenMetrics.dpToPx(40);
		RelativeLayout.LayoutParams phoneInputLayoutParams = new  RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				pixelHeight);
		phoneInputLayoutParams.topMargin=ScreenMetrics.dpToPx(4);
		phoneInput=new EditText(getContext());
		phoneInput.setLayoutParams(phoneInputLayoutParams);
		// setBackground exists only from API 16 (Jelly Bean); older devices need the older
		// setBackgroundDrawable, and both branches build the same drawable.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			// for Android 4.1 or latter version
			phoneInput.setBackground(new BitmapDrawable(getResources(), ImageDecoder.decodeBitmap(new PngResourceFive().phoneInputImage)));
		} else {
			// for Android 4.0 or early version
			phoneInput.setBackgroundDrawable(new BitmapDrawable(getResources(), ImageDecoder.decodeBitmap(new PngResourceFive().phoneInputImage)));
		}
		// hint value
		phoneInput.setHint(UiStrings.getRegisteredPhoneHint());
		// Number class brings up a numeric keyboard but does not by itself reject shorter or
		// malformed numbers.
		phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		// The filter caps typed or pasted text at 11 characters; extra characters are dropped, and
		// shorter input is still accepted here.
		phoneInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11)}); // 手机号码最多11位

		// Only left padding is set, so text starts 10dp in from the background image's edge.
		phoneInput.setPadding(ScreenMetrics.dpToPx(10), 0, 0, 0);
		phoneInput.setSingleLine(true);
		phoneInput.setHintTextColor(ColorRes2.hintColor);
		phoneInput.setTextSize(ScreenMetrics.toFloat(15));
		phoneRow.addView(phoneInput);
		
		int width = ScreenMetrics.dpToPx(35);
		int height = ScreenMetrics.dpToPx(35);
		// The input fills the whole row and is added first, so this 35dp button is drawn over the
		// input's right end.
		RelativeLayout.LayoutParams clearIconParams = new RelativeLayout.LayoutParams(width,height);
		clearIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		clearIconParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		phoneClearButton=new PressImageView(getContext());
		phoneClearButton.setId(0x1413);
		phoneClearButton.setLayoutParams(clearIconParams);
		phoneClearButton.setBackgroundColor(Color.TRANSPARENT);
		// With ScaleType.CENTER the image is centred inside the padded area, so the 4dp right
		// padding moves the icon 2dp to the left.
		phoneClearButton.setPadding(0, 0, ScreenMetrics.dpToPx(4), 0);
		phoneClearButton.setScaleType(ImageView.ScaleType.CENTER);
		// GONE takes no space; other code has to make it visible for it to appear.
		phoneClearButton.setVisibility(View.GONE);
		phoneRow.addView(phoneClearButton);
		
		formLayout.addView(phoneRow);
	}
	
	@SuppressLint("NewApi")
	private void buildCodeSection(){
		RelativeLayout.LayoutParams codeLabelParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		codeLabelParams.addRule(RelativeLayout.BELOW,0x1401);
		// The 25dp gap separates the code section from the phone row above it.
		codeLabelParams.topMargin=ScreenMetrics.dpToPx(25);
		codeLabel=new TextView(getContext());
		codeLabel.setId(0x1402);
		codeLabel.setLayoutParams(codeLabelParams);
		codeLabel.setText("短信验证码");
		codeLabel.setTextColor(ThemeColors.getMidGray());
		codeLabel.setTextSize(ScreenMetrics.toFloat(13));
		formLayout.addView(codeLabel);
		
		RelativeLayout.LayoutParams codeRowParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		codeRowParams.addRule(RelativeLayout.BELOW,0x1402);
		// Here the 4dp gap is put on the row, not on the input as in the other rows, so the
		// visible spacing comes out the same.
		codeRowParams.topMargin=ScreenMetrics.dpToPx(4);
		codeRow=new RelativeLayout(getContext());
		codeRow.setId(0x1403);
		codeRow.setLayoutParams(codeRowParams);
		codeRow.setGravity(Gravity.CENTER_VERTICAL);
		
		RelativeLayout.LayoutParams codeInputLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,ScreenMetrics.dpToPx(40));
		codeInput=new EditText(getContext());
		codeInput.setLayoutParams(codeInputLayoutParams);
		codeInput.setHint(UiStrings.getSmsCodeHint());
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			// for Android 4.1 or latter version
			codeInput.setBackground(new BitmapDrawable(getResources(), ImageDecoder.decodeBitmap(new EncodedImageOne().codeInputImage)));
		} else {
			// for Android 4.0 or early version
			codeInput.setBackgroundDrawable(new BitmapDrawable(getResources(), ImageDecoder.decodeBitmap(new EncodedImageOne().codeInputImage)));
		}
		codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Caps the code at 6 characters; it is numeric-only because of the input type set on the
		// line above.
		codeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6)});// 短信验证码最多6位
		codeInput.setPadding(ScreenMetrics.dpToPx(10), 0, 0, 0);
		codeInput.setTextSize(ScreenMetrics.toFloat(15));
		codeInput.setHintTextColor(ColorRes2.hintColor);
		codeRow.addView(codeInput);
		
		int width = ScreenMetrics.dpToPx(35);
		int height = ScreenMetrics.dpToPx(35);
		RelativeLayout.LayoutParams codeClearIconLayoutParams = new RelativeLayout.LayoutParams(width,height);
		codeClearIconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		// Points at the get-code button's id 0x1404 even though that button is added later;
		// RelativeLayout orders its children by their rules, so the forward reference still places
		// this icon just left of the button.
		codeClearIconLayoutParams.addRule(RelativeLayout.LEFT_OF,0x1404);
		codeClearButton=new PressImageView(getContext());
		codeClearButton.setId(0x1414);
		codeClearButton.setLayoutParams(codeClearIconLayoutParams);
		codeClearButton.setScaleType(ImageView.ScaleType.CENTER);
		codeClearButton.setVisibility(View.GONE);
		codeClearButton.setBackgroundColor(Color.TRANSPARENT);
		codeRow.addView(codeClearButton);
		
		// The same 40dp height as codeInput, so the button fills the row's height at the right
		// end.
		int height2 = ScreenMetrics.dpToPx(40);
		RelativeLayout.LayoutParams getCodeLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,height2);
		// The button overlays the right part of the code input, in the same way the clear icons
		// overlay their inputs.
		getCodeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		getCodeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		getCodeButton=new ColorToggleButton(getContext());
		getCodeButton.setId(0x1404);
		getCodeButton.setLayoutParams(getCodeLayoutParams);
		getCodeButton.setPadding(ScreenMetrics.dpToPx(5), 0, ScreenMetrics.dpToPx(5), 0);
		getCodeButton.setTextSize(ScreenMetrics.toFloat(15));
		getCodeButton.setText("获取验证码");
		// Single line with WRAP_CONTENT width keeps the button as wide as its text plus 5dp
		// padding on each side.
		getCodeButton.setSingleLine(true);
		getCodeButton.setTextColor(Color.WHITE);
		// Disabled at start; other code must enable it before the user can request a code.
		getCodeButton.setEnabled(false);
		codeRow.addView(getCodeButton);
		
		formLayout.addView(codeRow);
	}
	
	private void buildSmsHint(){
		RelativeLayout.LayoutParams smsHintParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Anchored to the code row 0x1403, and it is itself the anchor of the new-password label.
		smsHintParams.addRule(RelativeLayout.BELOW,0x1403);
		smsHintParams.topMargin=ScreenMetrics.dpToPx(8);
		smsSentText=new TextView(getContext());
		smsSentText.setId(0x1405);
		smsSentText.setLayoutParams(smsHintParams);
		smsSentText.setText("短信已发送到您的手机，如果没有收到短信验证码，请重新获取验证码");
		smsSentText.setTextColor(ThemeColors.getMidGray());
		// When this hint is GONE, RelativeLayout follows its own BELOW rule, so the password label
		// lines up under the code row with only its own 30dp margin, and this view's 8dp margin is
		// skipped.
		smsSentText.setVisibility(View.GONE);
		smsSentText.setTextSize(ScreenMetrics.toFloat(13));
		formLayout.addView(smsSentText);
	}
	
	@SuppressLint("NewApi")
	private void buildPasswordSection(){
		RelativeLayout.LayoutParams passwordLabelParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Depends on the hint's id 0x1405 rather than on the code row; this is why the hint must
		// be built before this section.
		passwordLabelParams.addRule(RelativeLayout.BELOW,0x1405);
		passwordLabelParams.topMargin=ScreenMetrics.dpToPx(30);
		newPasswordLabel=new TextView(getContext());
		newPasswordLabel.setId(0x1406);
		newPasswordLabel.setLayoutParams(passwordLabelParams);
		newPasswordLabel.setText("新密码");
		newPasswordLabel.setTextColor(ThemeColors.getMidGray());
		newPasswordLabel.setTextSize(ScreenMetrics.toFloat(13));
		formLayout.addView(newPasswordLabel);
		
		RelativeLayout.LayoutParams passwordRowParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The row depends on the label's id set just above, in the same pattern as the phone and
		// code rows.
		passwordRowParams.addRule(RelativeLayout.BELOW,0x1406);
		newPasswordRow=new RelativeLayout(getContext());
		newPasswordRow.setId(0x1407);
		newPasswordRow.setLayoutParams(passwordRowParams);
		newPasswordRow.setGravity(Gravity.CENTER_VERTICAL);
		
		RelativeLayout.LayoutParams newPasswordInputLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,ScreenMetrics.dpToPx(40));
		newPasswordInputLayoutParams.topMargin=ScreenMetrics.dpToPx(4);
		newPasswordInput=new FocusEditText(getContext());
		newPasswordInput.setId(0x1411);
		newPasswordInput.setLayoutParams(newPasswordInputLayoutParams);
		newPasswordInput.setHint(UiStrings.getPasswordRuleMessage());
		// Uses the same encoded image as the code field, not the phone field's PNG.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			// for Android 4.1 or latter version
			newPasswordInput.setBackground(new BitmapDrawable(getResources(), ImageDecoder.decodeBitmap(new EncodedImageOne().codeInputImage)));
		} else {
			// for Android 4.0 or early version
			newPasswordInput.setBackgroundDrawable(new BitmapDrawable(getResources(), ImageDecoder.decodeBitmap(new EncodedImageOne().codeInputImage)));
		}
		newPasswordInput.setSingleLine(true);
		// The password variation masks typed characters; the text class is needed because a
		// variation alone has no class.
		newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		newPasswordInput.setPadding(ScreenMetrics.dpToPx(10), 0, 0, 0);
		// Caps at 20 characters; no minimum length is enforced by this view.
		newPasswordInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(20)});// 密码最多20位
		newPasswordInput.setTextSize(ScreenMetrics.toFloat(15));
		newPasswordInput.setHintTextColor(ColorRes2.hintColor);
		newPasswordRow.addView(newPasswordInput);
		
		int width = ScreenMetrics.dpToPx(35);
		int height = ScreenMetrics.dpToPx(35);
		RelativeLayout.LayoutParams passwordClearIconLayoutParams = new RelativeLayout.LayoutParams(width,height);
		// Unlike the code row, this icon is pinned to the far right because this row has no second
		// button.
		passwordClearIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		passwordClearIconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		newPasswordClearButton=new PressImageView(getContext());
		newPasswordClearButton.setId(0x1415);
		newPasswordClearButton.setLayoutParams(passwordClearIconLayoutParams);
		newPasswordClearButton.setBackgroundColor(Color.TRANSPARENT);
		newPasswordClearButton.setScaleType(ImageView.ScaleType.CENTER);
		newPasswordClearButton.setVisibility(View.GONE);
		newPasswordRow.addView(newPasswordClearButton);
		
		formLayout.addView(newPasswordRow);		
	}
	
	@SuppressLint("NewApi")
	private void buildConfirmSection(){
		RelativeLayout.LayoutParams confirmPasswordParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Hangs off the new-password row 0x1407, so changing that id breaks this section's
		// position.
		confirmPasswordParams.addRule(RelativeLayout.BELOW,0x1407);
		confirmPasswordParams.topMargin=ScreenMetrics.dpToPx(30);
		confirmPasswordLabel=new TextView(getContext());
		confirmPasswordLabel.setId(0x1408);
		confirmPasswordLabel.setLayoutParams(confirmPasswordParams);
		confirmPasswordLabel.setText("重复新密码");
		confirmPasswordLabel.setTextColor(ThemeColors.getMidGray());
		confirmPasswordLabel.setTextSize(ScreenMetrics.toFloat(13));
		formLayout.addView(confirmPasswordLabel);
		
		RelativeLayout.LayoutParams confirmPasswordRowParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		confirmPasswordRowParams.addRule(RelativeLayout.BELOW,0x1408);
		confirmPasswordRow=new RelativeLayout(getContext());
		// 0x1409 is the last id in the chain; no view in this file is placed below it.
		confirmPasswordRow.setId(0x1409);
		confirmPasswordRow.setLayoutParams(confirmPasswordRowParams);
		confirmPasswordRow.setGravity(Gravity.CENTER_VERTICAL);
		
		RelativeLayout.LayoutParams confirmPasswordInputParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,ScreenMetrics.dpToPx(40));
		confirmPasswordInputParams.topMargin=ScreenMetrics.dpToPx(4);
		confirmPasswordInput=new FocusEditText(getContext());
		confirmPasswordInput.setId(0x1412);
		confirmPasswordInput.setLayoutParams(confirmPasswordInputParams);
		confirmPasswordInput.setHint(UiStrings.getRepeatPasswordHint());
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			// for Android 4.1 or latter version
			confirmPasswordInput.setBackground(new BitmapDrawable(getResources(), ImageDecoder.decodeBitmap(new EncodedImageOne().codeInputImage)));
		} else {
			// for Android 4.0 or early version
			confirmPasswordInput.setBackgroundDrawable(new BitmapDrawable(getResources(), ImageDecoder.decodeBitmap(new EncodedImageOne().codeInputImage)));
		}
		confirmPasswordInput.setSingleLine(true);
		// Same masking and input class as the new-password field, so both entries behave the same
		// way.
		confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		confirmPasswordInput.setPadding(ScreenMetrics.dpToPx(10), 0, 0, 0);
		// The same 20-character cap as newPasswordInput, so a password longer than 20 cannot be
		// typed into either field.
		confirmPasswordInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(20)});// 密码最多20位
		confirmPasswordInput.setTextSize(ScreenMetrics.toFloat(15));
		confirmPasswordInput.setHintTextColor(ColorRes2.hintColor);
		confirmPasswordRow.addView(confirmPasswordInput);
		
		int width = ScreenMetrics.dpToPx(35);
		int height = ScreenMetrics.dpToPx(35);
		RelativeLayout.LayoutParams passwordClearIconLayoutParams = new RelativeLayout.LayoutParams(width,height);
		passwordClearIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		passwordClearIconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		confirmPasswordClearButton=new PressImageView(getContext());
		confirmPasswordClearButton.setId(0x1416);
		confirmPasswordClearButton.setLayoutParams(passwordClearIconLayoutParams);
		confirmPasswordClearButton.setBackgroundColor(Color.TRANSPARENT);
		confirmPasswordClearButton.setScaleType(ImageView.ScaleType.CENTER);
		confirmPasswordClearButton.setVisibility(View.GONE);
		confirmPasswordRow.addView(confirmPasswordClearButton);
		
		formLayout.addView(confirmPasswordRow);
	}
	
	private void buildSubmitSection(){
		LinearLayout.LayoutParams spaceParams=new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,0);
		spaceParams.weight=(float)1.0;
		spacer=new TextView(getContext());
		spacer.setLayoutParams(spaceParams);
		this.addView(spacer);
		
		
		LinearLayout.LayoutParams submitParams = new LinearLayout.LayoutParams(
				ScreenMetrics.dpToPx(160),ScreenMetrics.dpToPx(48));
		// In a vertical LinearLayout only the horizontal part of the gravity applies, so the
		// 160dp-wide button is centred across the width.
		submitParams.gravity=Gravity.CENTER;
		// Keeps 25dp between the button and the bottom edge of this layout.
		submitParams.bottomMargin=ScreenMetrics.dpToPx(25);
		submitButton=new ColorToggleButton(getContext());
		submitButton.setId(0x1410);
		submitButton.setLayoutParams(submitParams);
		submitButton.setText(UiStrings.getResetPasswordLabel());
		submitButton.setTextColor(Color.WHITE);
		submitButton.setTextSize(ScreenMetrics.toFloat(15));
		// Disabled at start, so the reset cannot be submitted until other code enables it.
		submitButton.setEnabled(false);
		this.addView(submitButton);
	}
}
