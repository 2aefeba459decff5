/*
 * Shows a password screen for the stored user name and, on submit, posts a signed login request in
 * the background. A successful reply opens TradeCancelNextActivity and closes this screen.
 * onCreate builds the layout and then calls initDependencies, showUserInfo and setupListeners in
 * that order; showUserInfo reads userManager, which initDependencies sets. Text and focus
 * listeners keep the submit button and progressView in step with the field. LoginTask runs the
 * request off the main thread and hands the reply map to handleLoginResult, which then dismisses
 * the progress dialog.
 */
package com.pos.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;

import com.pos.utils.UserSettings;

import app.receipt.PasswordInputView;

import net.HttpClientUtil;

import app.codec.StringResources;

import app.codec.BitmapCodec;

import java.util.HashMap;
import java.util.Map;

import app.payment.PayConfig;

import app.ui.ProgressDialog2;
import app.ui.LoadingDialog;

import app.util.CommonUtils;

/**
 * 交易撤销
 */
public class TradeCancelActivity extends Activity implements OnClickListener {
	private PasswordInputView layout = null;
	/**
	 * Backgrounds that the focus listener swaps in. Both are decoded once, in setupListeners.
	 */
	private BitmapDrawable normalBackground = null;
	private BitmapDrawable focusedBackground = null;

	/**
	 * Shown while the login request is in flight and dismissed in handleLoginResult.
	 */
	private ProgressDialog2 progressDialog;
	private UserSettings userManager;
	private ProgressDialog2 messageDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		layout = new PasswordInputView(this);
		super.setContentView(layout);

		initDependencies();
		showUserInfo();
		setupListeners();
	}

	private void setupListeners() {
		// progressView routes its clicks to onClick. The submit button is wired later, by
		// updateLoginButton.
		layout.progressView.setOnClickListener(this);

		layout.inputField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// progressView appears only while the trimmed text is non-empty, so a field
				// holding only spaces keeps it hidden.
				String str = s.toString().trim();
				if (str.length() > 0) {
					layout.progressView.setVisibility(View.VISIBLE);
				} else {
					layout.progressView.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, so the submit button's state tracks the field without a
				// separate check.
				updateLoginButton();
			}
		});

		Resources res = getResources();
		// Embedded base64 image that BitmapCodec decodes into the focused background.
		String strFocusedImage = "iVBORw0KGgoAAAANSUhEUgAAAmoAAABKCAYAAAAL4XhgAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6QzYyMzFBRUJEOUM5MTFFNEI2MDNGODdDNDUzMzY4M0IiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6QzYyMzFBRUNEOUM5MTFFNEI2MDNGODdDNDUzMzY4M0IiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpDNjIzMUFFOUQ5QzkxMUU0QjYwM0Y4N0M0NTMzNjgzQiIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpDNjIzMUFFQUQ5QzkxMUU0QjYwM0Y4N0M0NTMzNjgzQiIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PsxHjmAAAAHDSURBVHja7NaxTcNAFIDhS+QgUSE63CIxAkN5CJpEzOAVaDNDKpKCASyRCjldoDJyGt5DYgYb6fukd7q78lV/tXt5LeEppompCwAAU+pj2phNlZF2W9+sHx7vy9X1ymoAACY0Dpe6O7yvz/1XWca7EWkAAPOQTZZtlo2WoVaLNACAecVaNtrSKgAA5kmoAQAINQAAhBoAgFADAECoAQAINQAAhBoAAEINAECoAQAg1AAAhBoAAEINAAChBgAg1AAAEGoAAEINAAChBgAg1AAAEGoAAAg1AAChBgCAUAMAEGoAAAg1AACEGgCAUAMAQKgBAAg1AACEGgCAUAMAQKgBACDUAACEGgAAQg0AQKgBACDUAAAQagAAQg0AAKEGACDUAAAQagAAQs0KAACEGgAAQg0AQKgBACDUAACEGgAAQg0AAKEGACDUAAAQagAAQg0AAKEGAIBQAwAQagAACDUAAKEGAIBQAwAQagAACDUAAIQaAIBQAwBAqAEACDUAAIQaAABCDQDgf4RaPw4XmwAAmInx+7fNThlqbXc4/n0AADBlpA1j6fbHvLZVHJtz/7nYb9+auN9ZDwDApD4y0mKefwQYAPn9LoJc3iM2AAAAAElFTkSuQmCC";
		Bitmap focusedBmp = BitmapCodec.decodeBase64Bitmap(strFocusedImage);
		focusedBackground = new BitmapDrawable(res, focusedBmp);

		Resources res2 = getResources();
		// Second embedded base64 image, used as the background when the field loses focus.
		String strImage = "iVBORw0KGgoAAAANSUhEUgAAAmoAAABKCAYAAAAL4XhgAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6Q0IxNTgxMjZEOUM5MTFFNDk5MkY5QUMyQzZEMkQwQTAiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6Q0IxNTgxMjdEOUM5MTFFNDk5MkY5QUMyQzZEMkQwQTAiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpDQjE1ODEyNEQ5QzkxMUU0OTkyRjlBQzJDNkQyRDBBMCIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpDQjE1ODEyNUQ5QzkxMUU0OTkyRjlBQzJDNkQyRDBBMCIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PhXlHvsAAAGkSURBVHja7NixDYJAGIZhMA4hsWQEK0diCG2MM9DISG7wX6k4hv9FdgCT50k+Lrnyqje0EdGkS27IdQ0AAGuac2Putl8i7Zw79X0/exsAgPWUUuqPs6k2WhsRb5EGALC5WHvu8tOJNACA7VjarNt5CgCAbRJqAABCDQAAoQYAINQAABBqAABCDQAAoQYAgFADABBqAAAINQAAoQYAgFADAECoAQAINQAAhBoAgFADAECoAQAINQAAhBoAAEINAECoAQAg1AAAhBoAAEINAAChBgAg1AAAEGoAAEINAAChBgAg1AAAEGoAAAg1AAChBgCAUAMAEGoAAAg1AACEGgCAUAMAQKgBAAg1AACEGgCAUPMEAABCDQAAoQYAINQAABBqAABCDQAAoQYAgFADABBqAAAINQAAoQYAgFADAECoAQAINQAAhBoAgFADAECoAQAINQAAhBoAAEINAECoAQAg1AAAhBoAAEINAAChBgDwH6E2l1I6TwEAsA3ZZoc8PjXUxtxjuQAAYN1IO+Yx1UZrI6LeXXNDTqwBAKzr1fx+pN2/AgwAQhQsAba0ZjMAAAAASUVORK5CYII=";
		Bitmap normalBmp = BitmapCodec.decodeBase64Bitmap(strImage);
		normalBackground = new BitmapDrawable(res2, normalBmp);

		layout.inputField.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// View.setBackground exists from API level 16; older devices fall back to
					// setBackgroundDrawable.
					if (android.os.Build.VERSION.SDK_INT >= 16) {
						layout.inputField.setBackground(focusedBackground);
					} else {
						layout.inputField.setBackgroundDrawable(focusedBackground);
					}

					// Regaining focus applies the same visibility rule as the text watcher,
					// because progressView is hidden when focus is lost.
					String strValue = layout.inputField.getText().toString()
							.trim();
					if (strValue.length() > 0) {
						layout.progressView.setVisibility(View.VISIBLE);
					} else {
						layout.progressView.setVisibility(View.GONE);
					}
				} else {
					if (android.os.Build.VERSION.SDK_INT >= 16) {
						layout.inputField.setBackground(normalBackground);
					} else {
						layout.inputField.setBackgroundDrawable(normalBackground);
					}

					// progressView is hidden whenever the field loses focus, whatever the field
					// holds.
					layout.progressView.setVisibility(View.GONE);
				}
			}
		});
			// The title bar's back icon just closes this screen.
			layout.contentView.backIcon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TradeCancelActivity.this.finish();
				}
			});
	}

	/**
	 * For what 1, shows messageDialog with msg.obj as its text, opening it only if it is not
	 * already showing. For what 2, dismisses it if it exists. Other values are ignored.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				try {
					messageDialog.setMessage(msg.obj.toString());
					if (!messageDialog.isShowing()) {
						messageDialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				if (messageDialog != null) {
					if (messageDialog.isShowing()) {
						messageDialog.dismiss();
					}
				}
				break;
			}
		};
	};

	private void showUserInfo() {
		layout.contentView.titleText
				.setText(StringResources.getVoidTransactionLabel());
		// The user name shown here is later sent as mobilelNo in the login request.
		layout.inputLabel.setText(userManager.getUserName());
	}

	private void initDependencies() {

		progressDialog = new ProgressDialog2(TradeCancelActivity.this);
		layout.inputField
				.initialize(CommonUtils.createEditTextAttrSet("password_edit"));
		// showUserInfo reads this, and onCreate calls it right after this method.
		userManager = UserSettings.getInstance(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 524292: // 提交
			// Example: a 5- or 21-character entry shows the prompt and refocuses the field when
			// the dialog closes. Lengths from 6 to 20 inclusive go on to the request.
			if (layout.inputField.getLength() < 6
					|| layout.inputField.getLength() > 20) {
				new LoadingDialog(TradeCancelActivity.this,StringResources.getPassword6To20Prompt(), null,
						new LoadingDialog.DismissListener() {
							@Override
							public void onFinished() {
								layout.inputField.requestFocus();
							}
						}).show();
			} else {
				Map<String, String> signParams = new HashMap<String, String>();

				// Request fields. logPassWord comes from the field's getValue, which is given the
				// current time from CommonUtils.getTime.
				signParams.put("type", "UserLogIn");
				signParams.put("oprTyp", "05");
				signParams.put("mobilelNo", layout.inputLabel
						.getText().toString());
				signParams.put("logPassWord",
						layout.inputField
								.getValue(CommonUtils.getTime()));
				// The base fields from PayConfig are merged in before signing, so they are part of
				// the map that gets signed.
				signParams.putAll(PayConfig.buildBaseParams());

				// Names of the fields to sign, joined by "+", passed together with the map to
				// PayConfig.signParams.
				String toSign = "characterSet+signType+type+version+merchantId+requestId "
						+ "+oprTyp+mobilelNo+logPassWord";

				String signString = PayConfig.signParams(
						signParams, toSign);
				// hmac is added after signing, so it is not in the map when signParams runs.
				signParams.put("hmac", signString);

				// The dialog opens before the task starts and is closed only in handleLoginResult.
				if (progressDialog != null) {
					progressDialog.setMessage(StringResources.getSubmittingMessage());
					progressDialog.show();
				}
				// The map is wrapped in an array because execute takes varargs; requestLogin reads
				// element 0.
				new LoginTask().execute(new Map[] { signParams });
			}
			break;
		case 524293: // 复位
			// Clears the field and gives it focus again.
			layout.inputField.clear();
			layout.inputField.requestFocus();
			break;
		default:
		}
	}

	@Override
	protected void onDestroy() {
		layout.inputField.onDestroy();
		super.onDestroy();
	}

	private void updateLoginButton() {
		// Both the user label and the field need non-blank text. Otherwise submit is disabled and
		// its listener removed, so clicks on it do nothing.
		if (TextUtils.isEmpty(layout.inputLabel
				.getText().toString().trim())
				|| TextUtils.isEmpty(layout.inputField.getText()
						.toString().trim())) {
			layout.submitButton.setEnabled(false);
			layout.submitButton.setOnClickListener(null);
		} else {
			layout.submitButton.setEnabled(true);
			layout.submitButton.setOnClickListener(this);
		}
	}


	/**
	 * doInBackground runs off the main thread and onPostExecute runs on it, so all dialog and
	 * activity work happens in handleLoginResult.
	 */
	private class LoginTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... params) {
			return requestLogin((Map<String, String>[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleLoginResult((Map<String, String>) result);
		}

		protected Map<String, String> requestLogin(Map<String, String>... params) {
			try {
				// Any exception from the post is printed and turned into null, which
				// handleLoginResult reports as a network error.
				return HttpClientUtil.postWithShortTimeout(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void handleLoginResult(Map<String, String> result) {
			if (result == null) {
				new LoadingDialog(TradeCancelActivity.this,StringResources.getNetworkErrorMessage(), null).show();
			} else {
				// Only returnCode "000000" counts as success. It opens TradeCancelNextActivity and
				// finishes this screen, so Back does not return to the password entry.
				if (result.get("returnCode").equals("000000")) {
					System.out.println(result.get("returnCode").trim());
					Intent intent = new Intent(
							TradeCancelActivity.this,
							TradeCancelNextActivity.class);
					startActivity(intent);
					finish();
				} else {
					// Any other code shows the server's message text in a dialog.
					new LoadingDialog(TradeCancelActivity.this,
							result.get("message"), null).show();
				}
			}
			// Reached after each branch, so the progress dialog opened on submit closes whether or
			// not the login succeeded.
			progressDialog.dismiss();
			super.onPostExecute(result);
		}
	}
}
