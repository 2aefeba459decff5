/*
 * Drives a password-reset screen in which the user enters a phone number, requests an SMS
 * verification code, then enters the code and a new password twice and submits. Text watchers and
 * focus listeners on the four inputs show or hide each clear button, swap the field backgrounds,
 * and enable or disable the get-code and submit buttons. Each of the two requests builds a
 * parameter map, signs it with HmacSigner, and posts it with HttpClient2 on a new background
 * thread. Results return to the main thread as messageHandler codes. The flags countingDown and
 * requestPending, plus a phone-length check, decide when another code may be requested. The
 * countdown timer's onFinish2 callback and the handler's replies clear those flags.
 */
package com.quarafen.normal.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;

import app.codec.ImageDecoder;
import app.codec.UiStrings;
import app.http.HttpClient2;
import app.image.EmailValidator;
import app.image.HmacSigner;
import app.io.NetworkChecker;
import app.pressimage.FocusEditText;
import app.ui.CountdownDialog;
import app.ui.LoadingDialog;
import app.ui2.ResetPasswordLayout;
import app.util.CodeCountdownTimer;
import app.util.InputMethodHelper;
import app.util.OnFinishListener;

import com.pos.core.ErrorMessages;

import java.util.HashMap;
import java.util.Map;

/**
 * 忘记密码
 */
@SuppressLint("NewApi")
public class tftjar_ForgotActivity extends Activity implements View.OnClickListener, OnFinishListener, FocusEditText.FocusListener {

	/**
	 * Built in onCreate, and every other method reads its child views through it, so none of them
	 * may run before onCreate has set it.
	 */
	private ResetPasswordLayout layout = null;
	/**
	 * Counts get-code clicks that passed checkInputs. onFinish2 relabels the button when it is
	 * above zero, and message 5 resets it to zero just before the activity finishes.
	 */
	private int sendCount = 0;
	/**
	 * Set true when a code request starts and cleared only in onFinish2 when the timer ends. It
	 * keeps the get-code button disabled for the whole countdown, even after the server has
	 * answered.
	 */
	private boolean countingDown = false;
	/**
	 * Set true when a code request starts. It is cleared by handler message 6, or by message 2 or
	 * 3 with arg1 equal to 2. A second tap therefore cannot send a duplicate request while the
	 * first is still in flight.
	 */
	private boolean requestPending = false;
	/**
	 * Created in onResume, shown while a reset request is in flight, and dismissed by handler
	 * message 1 or in onDestroy.
	 */
	private LoadingDialog loadingDialog;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView on the layout below, because
		// Android rejects window features requested after content has been added.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		layout = new ResetPasswordLayout(this);
		setContentView(layout);
		// The title, like every other user-facing text fetched in this class, comes from UiStrings
		// rather than from Android resources.
		layout.titleBar.titleText.setText(UiStrings.getResetPasswordLabel());
		// The back icon hides the soft keyboard for whichever view has focus, then finishes the
		// activity. Nothing entered is kept.
		layout.titleBar.leftIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodHelper.hideKeyboard(getCurrentFocus(), 2);
				finish();
			}
		});
		// All four clear buttons share this activity's onClick, which tells them apart by view id.
		layout.phoneClearButton.setOnClickListener(this);
		layout.codeClearButton.setOnClickListener(this);
		layout.newPasswordClearButton.setOnClickListener(this);
		layout.confirmPasswordClearButton.setOnClickListener(this);
		// Watches the phone field. The clear button shows only while the trimmed text is non-empty
		// and the field has focus, so a field holding only spaces keeps it hidden. Every edit
		// re-evaluates the get-code button, so typing the eleventh digit enables it at once.
		layout.phoneInput.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().trim().length() > 0 && layout.phoneInput.isFocused()) {
					layout.phoneClearButton.setVisibility(View.VISIBLE);
				} else {
					layout.phoneClearButton.setVisibility(View.GONE);
				}
				updateSendCodeButton();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// The submit button also needs an 11-character phone number, so edits here must
			// refresh it as well.
			public void afterTextChanged(Editable s) {
				updateSubmitButton();
			}
		});
		// When focus changes, the phone field gets one embedded image as its background while
		// focused and another while not. The image is decoded from its string on every focus
		// change.
		layout.phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// setBackground exists only from API level 16. Older devices fall back to the
					// deprecated setBackgroundDrawable with the same drawable.
					if (Build.VERSION.SDK_INT >= 16)
						layout.phoneInput.setBackground(new BitmapDrawable(getResources(),
								ImageDecoder.decodeBase64Image("iVBORw0KGgoAAAANSUhEUgAAAmoAAABKCAYAAAAL4XhgAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6QzYyMzFBRUJEOUM5MTFFNEI2MDNGODdDNDUzMzY4M0IiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6QzYyMzFBRUNEOUM5MTFFNEI2MDNGODdDNDUzMzY4M0IiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpDNjIzMUFFOUQ5QzkxMUU0QjYwM0Y4N0M0NTMzNjgzQiIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpDNjIzMUFFQUQ5QzkxMUU0QjYwM0Y4N0M0NTMzNjgzQiIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PsxHjmAAAAHDSURBVHja7NaxTcNAFIDhS+QgUSE63CIxAkN5CJpEzOAVaDNDKpKCASyRCjldoDJyGt5DYgYb6fukd7q78lV/tXt5LeEppompCwAAU+pj2phNlZF2W9+sHx7vy9X1ymoAACY0Dpe6O7yvz/1XWca7EWkAAPOQTZZtlo2WoVaLNACAecVaNtrSKgAA5kmoAQAINQAAhBoAgFADAECoAQAINQAAhBoAAEINAECoAQAg1AAAhBoAAEINAAChBgAg1AAAEGoAAEINAAChBgAg1AAAEGoAAAg1AAChBgCAUAMAEGoAAAg1AACEGgCAUAMAQKgBAAg1AACEGgCAUAMAQKgBACDUAACEGgAAQg0AQKgBACDUAAAQagAAQg0AAKEGACDUAAAQagAAQs0KAACEGgAAQg0AQKgBACDUAACEGgAAQg0AAKEGACDUAAAQagAAQg0AAKEGAIBQAwAQagAACDUAAKEGAIBQAwAQagAACDUAAIQaAIBQAwBAqAEACDUAAIQaAABCDQDgf4RaPw4XmwAAmInx+7fNThlqbXc4/n0AADBlpA1j6fbHvLZVHJtz/7nYb9+auN9ZDwDApD4y0mKefwQYAPn9LoJc3iM2AAAAAElFTkSuQmCC")));
					else
						layout.phoneInput.setBackgroundDrawable((new BitmapDrawable(getResources(),
								ImageDecoder.decodeBase64Image("iVBORw0KGgoAAAANSUhEUgAAAmoAAABKCAYAAAAL4XhgAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6QzYyMzFBRUJEOUM5MTFFNEI2MDNGODdDNDUzMzY4M0IiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6QzYyMzFBRUNEOUM5MTFFNEI2MDNGODdDNDUzMzY4M0IiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpDNjIzMUFFOUQ5QzkxMUU0QjYwM0Y4N0M0NTMzNjgzQiIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpDNjIzMUFFQUQ5QzkxMUU0QjYwM0Y4N0M0NTMzNjgzQiIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PsxHjmAAAAHDSURBVHja7NaxTcNAFIDhS+QgUSE63CIxAkN5CJpEzOAVaDNDKpKCASyRCjldoDJyGt5DYgYb6fukd7q78lV/tXt5LeEppompCwAAU+pj2phNlZF2W9+sHx7vy9X1ymoAACY0Dpe6O7yvz/1XWca7EWkAAPOQTZZtlo2WoVaLNACAecVaNtrSKgAA5kmoAQAINQAAhBoAgFADAECoAQAINQAAhBoAAEINAECoAQAg1AAAhBoAAEINAAChBgAg1AAAEGoAAEINAAChBgAg1AAAEGoAAAg1AAChBgCAUAMAEGoAAAg1AACEGgCAUAMAQKgBAAg1AACEGgCAUAMAQKgBACDUAACEGgAAQg0AQKgBACDUAAAQagAAQg0AAKEGACDUAAAQagAAQs0KAACEGgAAQg0AQKgBACDUAACEGgAAQg0AAKEGACDUAAAQagAAQg0AAKEGAIBQAwAQagAACDUAAKEGAIBQAwAQagAACDUAAIQaAIBQAwBAqAEACDUAAIQaAABCDQDgf4RaPw4XmwAAmInx+7fNThlqbXc4/n0AADBlpA1j6fbHvLZVHJtz/7nYb9+auN9ZDwDApD4y0mKefwQYAPn9LoJc3iM2AAAAAElFTkSuQmCC"))));
				} else {
					if (Build.VERSION.SDK_INT >= 16) {
						layout.phoneInput.setBackground(new BitmapDrawable(getResources(),
								ImageDecoder.decodeBase64Image("iVBORw0KGgoAAAANSUhEUgAAAmoAAABKCAYAAAAL4XhgAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6Q0IxNTgxMjZEOUM5MTFFNDk5MkY5QUMyQzZEMkQwQTAiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6Q0IxNTgxMjdEOUM5MTFFNDk5MkY5QUMyQzZEMkQwQTAiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpDQjE1ODEyNEQ5QzkxMUU0OTkyRjlBQzJDNkQyRDBBMCIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpDQjE1ODEyNUQ5QzkxMUU0OTkyRjlBQzJDNkQyRDBBMCIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PhXlHvsAAAGkSURBVHja7NixDYJAGIZhMA4hsWQEK0diCG2MM9DISG7wX6k4hv9FdgCT50k+Lrnyqje0EdGkS27IdQ0AAGuac2Putl8i7Zw79X0/exsAgPWUUuqPs6k2WhsRb5EGALC5WHvu8tOJNACA7VjarNt5CgCAbRJqAABCDQAAoQYAINQAABBqAABCDQAAoQYAgFADABBqAAAINQAAoQYAgFADAECoAQAINQAAhBoAgFADAECoAQAINQAAhBoAAEINAECoAQAg1AAAhBoAAEINAAChBgAg1AAAEGoAAEINAAChBgAg1AAAEGoAAAg1AAChBgCAUAMAEGoAAAg1AACEGgCAUAMAQKgBAAg1AACEGgCAUPMEAABCDQAAoQYAINQAABBqAABCDQAAoQYAgFADABBqAAAINQAAoQYAgFADAECoAQAINQAAhBoAgFADAECoAQAINQAAhBoAAEINAECoAQAg1AAAhBoAAEINAAChBgDwH6E2l1I6TwEAsA3ZZoc8PjXUxtxjuQAAYN1IO+Yx1UZrI6LeXXNDTqwBAKzr1fx+pN2/AgwAQhQsAba0ZjMAAAAASUVORK5CYII=")));
					} else {
						layout.phoneInput.setBackgroundDrawable(new BitmapDrawable(getResources(),
								ImageDecoder.decodeBase64Image("iVBORw0KGgoAAAANSUhEUgAAAmoAAABKCAYAAAAL4XhgAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6Q0IxNTgxMjZEOUM5MTFFNDk5MkY5QUMyQzZEMkQwQTAiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6Q0IxNTgxMjdEOUM5MTFFNDk5MkY5QUMyQzZEMkQwQTAiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpDQjE1ODEyNEQ5QzkxMUU0OTkyRjlBQzJDNkQyRDBBMCIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpDQjE1ODEyNUQ5QzkxMUU0OTkyRjlBQzJDNkQyRDBBMCIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PhXlHvsAAAGkSURBVHja7NixDYJAGIZhMA4hsWQEK0diCG2MM9DISG7wX6k4hv9FdgCT50k+Lrnyqje0EdGkS27IdQ0AAGuac2Putl8i7Zw79X0/exsAgPWUUuqPs6k2WhsRb5EGALC5WHvu8tOJNACA7VjarNt5CgCAbRJqAABCDQAAoQYAINQAABBqAABCDQAAoQYAgFADABBqAAAINQAAoQYAgFADAECoAQAINQAAhBoAgFADAECoAQAINQAAhBoAAEINAECoAQAg1AAAhBoAAEINAAChBgAg1AAAEGoAAEINAAChBgAg1AAAEGoAAAg1AAChBgCAUAMAEGoAAAg1AACEGgCAUAMAQKgBAAg1AACEGgCAUPMEAABCDQAAoQYAINQAABBqAABCDQAAoQYAgFADABBqAAAINQAAoQYAgFADAECoAQAINQAAhBoAgFADAECoAQAINQAAhBoAAEINAECoAQAg1AAAhBoAAEINAAChBgDwH6E2l1I6TwEAsA3ZZoc8PjXUxtxjuQAAYN1IO+Yx1UZrI6LeXXNDTqwBAKzr1fx+pN2/AgwAQhQsAba0ZjMAAAAASUVORK5CYII=")));
					}
				}
				// Repeats the watcher's clear-button rule on focus changes, so leaving a field
				// with text in it hides its clear button, and returning to it shows the button
				// again.
				if (hasFocus && layout.phoneInput.getText().toString().trim().length() > 0) {
					layout.phoneClearButton.setVisibility(View.VISIBLE);
				} else {
					layout.phoneClearButton.setVisibility(View.GONE);
				}
			}
		});
		// The code field does not affect the get-code button, so this watcher updates only its own
		// clear button and the submit button.
		layout.codeInput.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().trim().length() > 0 && layout.codeInput.isFocused()) {
					layout.codeClearButton.setVisibility(View.VISIBLE);
				} else {
					layout.codeClearButton.setVisibility(View.GONE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				updateSubmitButton();
			}
		});
		// Same focused and unfocused background swap as the phone field, using the same two images
		// and the same API-level split.
		layout.codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (Build.VERSION.SDK_INT >= 16)
						layout.codeInput.setBackground(new BitmapDrawable(getResources(),
								ImageDecoder.decodeBase64Image("iVBORw0KGgoAAAANSUhEUgAAAmoAAABKCAYAAAAL4XhgAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6QzYyMzFBRUJEOUM5MTFFNEI2MDNGODdDNDUzMzY4M0IiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6QzYyMzFBRUNEOUM5MTFFNEI2MDNGODdDNDUzMzY4M0IiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpDNjIzMUFFOUQ5QzkxMUU0QjYwM0Y4N0M0NTMzNjgzQiIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpDNjIzMUFFQUQ5QzkxMUU0QjYwM0Y4N0M0NTMzNjgzQiIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PsxHjmAAAAHDSURBVHja7NaxTcNAFIDhS+QgUSE63CIxAkN5CJpEzOAVaDNDKpKCASyRCjldoDJyGt5DYgYb6fukd7q78lV/tXt5LeEppompCwAAU+pj2phNlZF2W9+sHx7vy9X1ymoAACY0Dpe6O7yvz/1XWca7EWkAAPOQTZZtlo2WoVaLNACAecVaNtrSKgAA5kmoAQAINQAAhBoAgFADAECoAQAINQAAhBoAAEINAECoAQAg1AAAhBoAAEINAAChBgAg1AAAEGoAAEINAAChBgAg1AAAEGoAAAg1AAChBgCAUAMAEGoAAAg1AACEGgCAUAMAQKgBAAg1AACEGgCAUAMAQKgBACDUAACEGgAAQg0AQKgBACDUAAAQagAAQg0AAKEGACDUAAAQagAAQs0KAACEGgAAQg0AQKgBACDUAACEGgAAQg0AAKEGACDUAAAQagAAQg0AAKEGAIBQAwAQagAACDUAAKEGAIBQAwAQagAACDUAAIQaAIBQAwBAqAEACDUAAIQaAABCDQDgf4RaPw4XmwAAmInx+7fNThlqbXc4/n0AADBlpA1j6fbHvLZVHJtz/7nYb9+auN9ZDwDApD4y0mKefwQYAPn9LoJc3iM2AAAAAElFTkSuQmCC")));
					else
						layout.codeInput.setBackgroundDrawable(new BitmapDrawable(getResources(), ImageDecoder
								.decodeBase64Image("iVBORw0KGgoAAAANSUhEUgAAAmoAAABKCAYAAAAL4XhgAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6QzYyMzFBRUJEOUM5MTFFNEI2MDNGODdDNDUzMzY4M0IiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6QzYyMzFBRUNEOUM5MTFFNEI2MDNGODdDNDUzMzY4M0IiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpDNjIzMUFFOUQ5QzkxMUU0QjYwM0Y4N0M0NTMzNjgzQiIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpDNjIzMUFFQUQ5QzkxMUU0QjYwM0Y4N0M0NTMzNjgzQiIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PsxHjmAAAAHDSURBVHja7NaxTcNAFIDhS+QgUSE63CIxAkN5CJpEzOAVaDNDKpKCASyRCjldoDJyGt5DYgYb6fukd7q78lV/tXt5LeEppompCwAAU+pj2phNlZF2W9+sHx7vy9X1ymoAACY0Dpe6O7yvz/1XWca7EWkAAPOQTZZtlo2WoVaLNACAecVaNtrSKgAA5kmoAQAINQAAhBoAgFADAECoAQAINQAAhBoAAEINAECoAQAg1AAAhBoAAEINAAChBgAg1AAAEGoAAEINAAChBgAg1AAAEGoAAAg1AAChBgCAUAMAEGoAAAg1AACEGgCAUAMAQKgBAAg1AACEGgCAUAMAQKgBACDUAACEGgAAQg0AQKgBACDUAAAQagAAQg0AAKEGACDUAAAQagAAQs0KAACEGgAAQg0AQKgBACDUAACEGgAAQg0AAKEGACDUAAAQagAAQg0AAKEGAIBQAwAQagAACDUAAKEGAIBQAwAQagAACDUAAIQaAIBQAwBAqAEACDUAAIQaAABCDQDgf4RaPw4XmwAAmInx+7fNThlqbXc4/n0AADBlpA1j6fbHvLZVHJtz/7nYb9+auN9ZDwDApD4y0mKefwQYAPn9LoJc3iM2AAAAAElFTkSuQmCC")));
				} else {
					if (Build.VERSION.SDK_INT >= 16) {
						layout.codeInput.setBackground(new BitmapDrawable(getResources(),
								ImageDecoder.decodeBase64Image("iVBORw0KGgoAAAANSUhEUgAAAmoAAABKCAYAAAAL4XhgAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6Q0IxNTgxMjZEOUM5MTFFNDk5MkY5QUMyQzZEMkQwQTAiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6Q0IxNTgxMjdEOUM5MTFFNDk5MkY5QUMyQzZEMkQwQTAiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpDQjE1ODEyNEQ5QzkxMUU0OTkyRjlBQzJDNkQyRDBBMCIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpDQjE1ODEyNUQ5QzkxMUU0OTkyRjlBQzJDNkQyRDBBMCIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PhXlHvsAAAGkSURBVHja7NixDYJAGIZhMA4hsWQEK0diCG2MM9DISG7wX6k4hv9FdgCT50k+Lrnyqje0EdGkS27IdQ0AAGuac2Putl8i7Zw79X0/exsAgPWUUuqPs6k2WhsRb5EGALC5WHvu8tOJNACA7VjarNt5CgCAbRJqAABCDQAAoQYAINQAABBqAABCDQAAoQYAgFADABBqAAAINQAAoQYAgFADAECoAQAINQAAhBoAgFADAECoAQAINQAAhBoAAEINAECoAQAg1AAAhBoAAEINAAChBgAg1AAAEGoAAEINAAChBgAg1AAAEGoAAAg1AAChBgCAUAMAEGoAAAg1AACEGgCAUAMAQKgBAAg1AACEGgCAUPMEAABCDQAAoQYAINQAABBqAABCDQAAoQYAgFADABBqAAAINQAAoQYAgFADAECoAQAINQAAhBoAgFADAECoAQAINQAAhBoAAEINAECoAQAg1AAAhBoAAEINAAChBgDwH6E2l1I6TwEAsA3ZZoc8PjXUxtxjuQAAYN1IO+Yx1UZrI6LeXXNDTqwBAKzr1fx+pN2/AgwAQhQsAba0ZjMAAAAASUVORK5CYII=")));
					} else {
						layout.codeInput.setBackgroundDrawable(new BitmapDrawable(getResources(),
								ImageDecoder.decodeBase64Image("iVBORw0KGgoAAAANSUhEUgAAAmoAAABKCAYAAAAL4XhgAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6Q0IxNTgxMjZEOUM5MTFFNDk5MkY5QUMyQzZEMkQwQTAiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6Q0IxNTgxMjdEOUM5MTFFNDk5MkY5QUMyQzZEMkQwQTAiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpDQjE1ODEyNEQ5QzkxMUU0OTkyRjlBQzJDNkQyRDBBMCIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpDQjE1ODEyNUQ5QzkxMUU0OTkyRjlBQzJDNkQyRDBBMCIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PhXlHvsAAAGkSURBVHja7NixDYJAGIZhMA4hsWQEK0diCG2MM9DISG7wX6k4hv9FdgCT50k+Lrnyqje0EdGkS27IdQ0AAGuac2Putl8i7Zw79X0/exsAgPWUUuqPs6k2WhsRb5EGALC5WHvu8tOJNACA7VjarNt5CgCAbRJqAABCDQAAoQYAINQAABBqAABCDQAAoQYAgFADABBqAAAINQAAoQYAgFADAECoAQAINQAAhBoAgFADAECoAQAINQAAhBoAAEINAECoAQAg1AAAhBoAAEINAAChBgAg1AAAEGoAAEINAAChBgAg1AAAEGoAAAg1AAChBgCAUAMAEGoAAAg1AACEGgCAUAMAQKgBAAg1AACEGgCAUPMEAABCDQAAoQYAINQAABBqAABCDQAAoQYAgFADABBqAAAINQAAoQYAgFADAECoAQAINQAAhBoAgFADAECoAQAINQAAhBoAAEINAECoAQAg1AAAhBoAAEINAAChBgDwH6E2l1I6TwEAsA3ZZoc8PjXUxtxjuQAAYN1IO+Yx1UZrI6LeXXNDTqwBAKzr1fx+pN2/AgwAQhQsAba0ZjMAAAAASUVORK5CYII=")));
					}
				}
				// Shows the clear button only when the code field gains focus with non-blank text.
				if (hasFocus && layout.codeInput.getText().toString().trim().length() > 0) {
					layout.codeClearButton.setVisibility(View.VISIBLE);
				} else {
					layout.codeClearButton.setVisibility(View.GONE);
				}
			}
		});
		// The password inputs are FocusEditText views, each initialized with a key from
		// EmailValidator.keyFor. Their focus changes reach onFocusChanged through setFocusListener
		// rather than through an OnFocusChangeListener.
		layout.newPasswordInput.initialize(EmailValidator.keyFor("txtPassword"));
		// Keeps the new-password clear button in step with the trimmed text and focus, and
		// refreshes the submit button after each edit.
		layout.newPasswordInput.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().trim().length() > 0 && layout.newPasswordInput.isFocused()) {
					layout.newPasswordClearButton.setVisibility(View.VISIBLE);
				} else {
					layout.newPasswordClearButton.setVisibility(View.GONE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				updateSubmitButton();
			}
		});
		// Registers this activity as the focus listener, so onFocusChanged handles this field's
		// background and clear button.
		layout.newPasswordInput.setFocusListener(this);
		// The confirm field is initialized in the same way as the new-password field but with a
		// different key argument. onClick compares the two fields with getHash.
		layout.confirmPasswordInput.initialize(EmailValidator.keyFor("txtPasswords"));
		layout.confirmPasswordInput.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().trim().length() > 0 && layout.confirmPasswordInput.isFocused()) {
					layout.confirmPasswordClearButton.setVisibility(View.VISIBLE);
				} else {
					layout.confirmPasswordClearButton.setVisibility(View.GONE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				updateSubmitButton();
			}
		});
		layout.confirmPasswordInput.setFocusListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only one LoadingDialog is created for the life of the activity. The submit path calls
		// setMessage on it without a null check, so it relies on onResume having run first.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
	}

	/**
	 * 更新获取验证码按钮
	 */
	private void updateSendCodeButton() {
		// Enables the button only when the trimmed phone text is exactly 11 characters and neither
		// a countdown nor a request is active. With "1381234567" (10 characters) it stays off.
		// With 11 characters but countingDown still true, it also stays off. Only the length is
		// checked here, so "12345678901" enables the button and is then rejected by checkInputs on
		// click.
		if (layout.phoneInput.getText().toString().trim().length() == 11 && !countingDown && !requestPending) {
			layout.getCodeButton.setOnClickListener(this);
			layout.getCodeButton.setEnabled(true);
		} else {
			// Removing the listener as well as disabling the button means no click can reach
			// onClick while the conditions fail.
			layout.getCodeButton.setOnClickListener(null);
			layout.getCodeButton.setEnabled(false);
		}
	}

	/**
	 * 更新提交按钮
	 */
	private void updateSubmitButton() {
		// Requires a non-blank code, non-blank new and confirm passwords, and an 11-character
		// trimmed phone number. Code length, password length and password match are checked only
		// when submit is clicked, so an enabled button does not mean the form is valid.
		if (TextUtils.isEmpty(layout.codeInput.getText().toString().trim()) == false
				&& TextUtils.isEmpty(layout.newPasswordInput.getText().toString().trim()) == false
				&& TextUtils.isEmpty(layout.confirmPasswordInput.getText().toString().trim()) == false
				&& layout.phoneInput.getText().toString().trim().length() == 11) {
			layout.submitButton.setOnClickListener(this);
			layout.submitButton.setEnabled(true);
		} else {
			layout.submitButton.setOnClickListener(null);
			layout.submitButton.setEnabled(false);
		}
	}

	/**
	 * 输入校验
	 */
	private boolean checkInputs() {
		// The pattern is "1", then a digit from 3 to 8, then nine digits, 11 digits in all. "15"
		// followed by nine digits passes, while a number starting "12" or only 10 digits long
		// fails. It runs on the trimmed text, like the button check. The network check
		// comes second, and either failure shows a dialog and sends nothing.
		if (!EmailValidator.matches(layout.phoneInput.getText().toString().trim(), "^[1][3-8]\\d{9}$")) {
			// The dialog is given a message and a null drawable, so it shows no background image.
			// The get-code handler passes an image instead.
			new CountdownDialog(this, UiStrings.getInvalidPhoneMessage(), null).show();
			return false;
		}
		if (!NetworkChecker.isConnected(this)) {
			new CountdownDialog(this, UiStrings.getNetworkErrorMessage(), null).show();
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View view) {
		// Dispatches on the clicked view's id. Ids not listed fall to default and do nothing.
		switch (view.getId()) {
		case 5139:
			// Setting the text to null fires the phone watcher with empty text. That hides the
			// clear button and disables the get-code button before focus returns to the field.
			layout.phoneInput.setText(null);
			layout.phoneInput.requestFocus();
			break;
		// Runs the phone-pattern and network checks before doing anything. If either fails, no
		// flag, counter or timer changes and nothing is sent.
		case 5124: {
			if (checkInputs()) {
				// Both flags are set before updateSendCodeButton, so the button turns off in this
				// same click and a quick second tap cannot start another request.
				requestPending = true;
				countingDown = true;
				updateSendCodeButton();
				sendCount++;

				// 倒计时
				CodeCountdownTimer timer = new CodeCountdownTimer(layout.getCodeButton, 60000, 1000);
				timer.setCallback(this);
				timer.start();

				// The code-sent dialog, with a decoded background image, is shown before the
				// request thread starts. It appears whether or not the server later accepts the
				// request.
				String _codeSent = UiStrings.getCodeSentMessage();
				String _promptBackgroundBase64 = "iVBORw0KGgoAAAANSUhEUgAAAB4AAAAeCAYAAAA7MK6iAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6RkVDM0Q0OERERDk5MTFFNEIzQzY5QjIzM0Y0MDc2OTQiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6RkVDM0Q0OEVERDk5MTFFNEIzQzY5QjIzM0Y0MDc2OTQiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpGRUMzRDQ4QkREOTkxMUU0QjNDNjlCMjMzRjQwNzY5NCIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpGRUMzRDQ4Q0REOTkxMUU0QjNDNjlCMjMzRjQwNzY5NCIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/Ptbpda0AAAI0SURBVHjazJfLK0RRHMcNhsiGSEJJNspSQlYeZSL2SJFHLGSLJVIWZKw8FuMfsCJFidVQLDzy2JBHkfdOExnfX/2OjuO+zjUTtz4x95z7+9xz7zm/+zuecDgc4+CIA9WgFhSDApAKPOAFXIBtsMqEbCOS2IIUMAhuw9+PZ3ACjsGD0vYIhkGqVWwraQO4lgJug16Qb9A3B3SATan/PWjSEXvAOPjgAPugyubJyJSDLagJhkGqVWwraQO4lgJug16Qb9A3B3SATan/PWjSEXvAOPjgAPugyubJyJSDLakmpKaeq6yXr2pUqbRC4y/lK1Wvh3YA+P7Nf/uvgaT7p2Abdw2QhCXUlF7NZfNFo1lKjo/Lbx1yIc27Hw8Pzvjz5cdE/mMvG84uK1+YsLZnJz7b14a4uWDs5RwD5VvrLYwsHwW7WPlgkSXDCdQEQZb9SPgbA89DVVDx0w2kTpXcq1OU6B8hp8d0AiZ/Ilbsnlv7nAj/ww3Gu2oqcwmTEM80xjHwdJIl6z7NM3tV/ZgdDcy5JFVh6QcLn3nZv5y3r7/R4BYXO1BxmjN3uDhsG4HcrYLdv+yhovUiwKxKoMe+u/CW7lHWPcLKUALkR5yyLzmvK86oBXkWRU0ea7l3R6l5x+X7r7MbLbDUi+w8vX+a91TjRMx2lCqxWSvxumSJQC86SzVJjNRnNmrqAz8OaztnBgFX6UIWvNbvp3Zlm4JuQ+y1uHT6Of7yN16T/z8mgh3tvsp//bdZrTI4nu7PFo/G29UXKLKO6HLrfDLcpVqkL9L2uNSNiEblUvKzFhfcPBXOc8L3VYkk9l7g/kV6wzodKNPOdbf/EJVtI/XcGy3VHGjp9j8Xr1NNtlzrEtnjmlXzl9U1vx0U1zVOq9KT5MFi5KS+UjbDXLCZfpOA7tBZ4YnLW1xEBXDhC8apeB/dp5MXwsOYzYUA2W7u+4zC4DNTLdhoTzbVchD4WzbbLm07F4CaSoVUC1QAAlqd3t70zLbU6GNfgbfIrXu8QWNS9xNQLObQJTU2HFjEHuAxvmxYu2rEO+b9qGfiaktxwtPr16ZFxdCd/WtWnvhx0Wy+S6S7FQWOcvxGYAcSYWUz9QwuUAjXFBNeJaScsp+aT9ReF7xO/a21rUT53Fk6wjdH2awdT2SEj9VOfVFdHTyRtQTGfG6W8UxZwm+FyA8ycI+aVjOTWLPrIgrpC3mpyNIPq72zEr0ReuBL5o5yWnC4azLjmVNHXUNqR9fkcczCFs6jNL9O3P30mmmfjf+ZA8y7+fLltxWqaCkZgh8i+xyaqJezK6bK2PV07V2q6LU/uZdsz9j7qm9MPU3fw7XhjS/DFTbktfdVUYiS1vJlcVZeEhrpBvT53xOPm5c3V/0wvZfkJcEpT2SrXsn7XvGelv1xjF4b/TmnVJ6ktq+6Nr/dqyujjv3pVmVhvdm9O2/vTdhVZxKn43u3qb16Qz62rpmWNlP2f4/U3zi5+LbPF1XzGnxuwXJJZ7z6GG1YmGQXxdAkrc3wUW1iEuUD/yUBtLGntxo5N/0SRMBLHvNbGK7N19gJvAX/SBkb7AcQOmejl7nK6/eNqDHsWYv+mKaNx/MuI85/vgpc54nIxn2eOTu+TbjOUUlZ8L0/ygk1AX6a8xtgmYjdQ6PrRLvNK/tZHbVbnMrLvqdfRt+N94kduhHTfB51uPMP7uO+/4J/HX/2dpLj+w9vvDJ9D/L2r+vn3vXkT7f7jpB5TovlaK8ICeRwNc6vH6SF/DmTYz3xRcx8+1iO7eFCwvTEr5n53OS6O3VzVt75Wa6Kvl6H/J6nrZEv2qBJOp8mLFy0KU1Jc96WmbS0nxTI7kDlNwl5bsCxo25e9d1wWFLJmzsEcF0WnLNd0jWIvgcYCfAOqxUUfCq2YrxAQ/xnG0qgiUFj/gDf1pu+l7A6VL38fZYRMnqoQJF+rGYcmvRVfdSZ9uXmGXv2kF4AWw2W6pt/fEulzO1T4L7W1J6RVQwbpcE1EHdQ8vCUQCj3VDu3fT1J0tfHDjsA4rlKTZeCgRq9y0Cq8fCvtFwpqAu+5H+0Ytjbt2iH/vpm+3rHxyM2BuJtcDX06vfL4Ebv5wW7c4G3tfUjN1bfHXcnhrLq9kPKC7aoL+bWAx5btIo2GaVx1XUDfY6OdZxcszK3yE8AAA+2I3cUbdKxCeYV7ZV5/MPLyD+X//mCu2pd4Ctqt9TMjjd4nrLD/7CfXSwa8nhtrx7W6LZ+e1Fqq/prj7i4s9yXO5dR2LPa+1r3PN5VLTE/Nmw7dtb5fb0Ozu22mqMNW8/c4KEhc9fXd2y3Nt7uOqW3WLq3cpo+Kw0N6VAnm5QOi3Gq/Y0i96JmDeW8FyaQHyzSfRpzhrqd8fkbAb3+f9zEI4U0LBGWyN6Hm2udHOYz6xfBvVhPbynHq/5ndOXl3TYx/ch6MgD0WsCv8uV8aeCw53M0vTA7Mi8g8UwkKAAc2Pw1BcChGfkgSACNDBrBEBg5QuFYQDbBMOPAUdGOV7Xx7TNJIBg59unrlNNKgGRt34p+1ttxMRPbpaQ1XkQWHXzqD1xnIT6V+eWtVSZWuHRGNdu8BUptNxkbclNvn/57p+zsJ0JoBcdGGHV4VLmM3LGhOi6yb8jqMZlZyPP9YnHZoWOGtx/7Md7KE1Y8Ef/QGmy6nCuNwbkBpBWq3QkmtG7Mu0DUsPFRMrHi5PWuBnZFrW/7Wu0EM5aD2rQgWFIvS1b5UZ3iTvtqcrL8aXfD/wrM+DgYAVwG3/IRbAhIiZlNzqwnXTfFr+YoxuVjSWKr/JkltP7rvjDxvvijXBvI4wyr79NYZ1fUYbAPBu7knf4+IsRwq8l3YnRdlHAvRO61ll8IW6XsaTx4GYg7AE+Pc7BRijS3kZ4G+oEW1BGn8L3j8P6WepC/JUXLsBcLzSrOBEQOBtoSJw5cXZf1Ei+GsMKF07AQZfCpRRNHHRYWO2UIUSuhmWKgtV4KTdI+dbEsu0ZCr6fFHWfTbfo3sk7LSBZX4YsE8YrPwbKJfuqYGUW8cAvXz4D9IazQi+64T8vGhcwlXgXf0JZdTZz6ZlKjjqcJyaPMkaC62udyGs9hEyC5JD+sZQiYt4fVwiBoXrjj6ugZQ5IQKS9KwxxHHqj8VrxwgAAhJ1z3ynCDIQ1EZ1EnZ0FK6Sr6GRl39+uBS4NuH+RpHY2LLjpAGmqTnkg0ztWiYnvs1tZ11s3OBB5xUi3uvz6+jvxGhqgzEWAkX1Dx4IszYlELEZQzECDQeh3RGX4Owx8RAn2+1MJOnbXQunEMWOdMWUQQnBHWRlSm8kt/b2knZVBB6LF0q0xC4q0pdwwAR12yxGDGKiITaVtmVmtBEaEXDIqnoLR+BehY+jWImzdDzA9fMmPmETNTLO76SLGTPwKvuxsNxbG8GCUU5JtCVtoBNTu0KWr4nMjfEOQQdBr/17cHuhW1j8tDjBhIU+PnaCWrkN26rDvPmTz4HYEK/8R4OxsT4X8z+MFRKHFYQxeEiONpkG3x5GfVLoYy9BBBqrRcAJwgXyQ8BXQg7mGgtnGJ1KuXpEmx3jKxJe3LwBn3rMI7/6tQIxWtZaaFmz57LAmNQrz+ywAs38X/sNrmsYzbnCbEkAOx3pQz8OZPaHK2yOcVJ+Hiui+k1AEzS01x/TQW7/xtsmAO1jOzwCDHP4KHcqvP58/BNhJs5/CzP5iq/ZXUhkkfkmDIKxeYmNzebs3aabDZ4N2Cv0kzrAr4evK3PR9g6zvM0fhnH7X53F7Nt7JtjwdyM7d8T3ItP2+kiddb9FZIZrkeC/XZ1wjvOJ9QBsgCRUlv5aZxR2XzRnCOrsXXw3TfP7j+Q6vcqGEabiffw4rNptJTl4zXaFAfqd/yKGNbS69ZwXzJvbL8ufq7FPNgozdc5VCXBUuywK/fdtA60y7xRz7hSvbKzTP5c2KeTKfUkZ1XQ8fz7XkG4ZOgvmlzmkehFvKeBczH6eDnqPzmHs8VUU8+Xtjx+frRoQa1oWsBVHNnjWHMDAe2GDmWiLOfnxt22C8W36kDJehbyhXsD1gwPlkLBJPLtAGx4T6gXd1ORDv8yKWt5sL3LFdCQdWM3qPg48ZkhxLrzmaicmYm0uxXE/4nLmpL02GHnkQoE7J7GrOHYOhbW1DeMkZqz9VgzWK3yeHEeXfqD4N0JHIf06trEqeIQcYC16KS8JZo2nJSvHrMdfYlfUs1DOHW7J4lv+ivZcl+3bGlRyYHEo1cZKU+nx/oSrDaFmn3xkqpGtfPj3Y2xHqvH7W/FL+Mv8AOXjlfZo8nP1zDbJMfNjspdDZUq8XP//iMy0QJLYdDmMB+9Fj7KjWnMzNKWdpbfYOYsFlBKqmtgXX/0V3nLXLXHbC6XJnlVRoMNO9JC2aMvQzY5aRp4tPSkPrY2CTgXjJH5rxDMUuszDV5gVFOyPJ9hPS0J6HB5ULnf7+d/b7KoiRS5L7DtFoB8N+cUxLCMlGc7Ch+NelLTNN9kjpVMnjZUYb+Oe2WNm4lGOhqRGKsTxhRlA2rEQ+z17mMCbMUXzNRzzwOaT/vn4hKM6I/ryzlb5W+VaU6mcPpnFoMk0DR8S8xzoj9HuOq7sEEiQy9Jg7kbpzpzfH8zdyaPpVIAl9AGvVA/07jNM0XA/m0pGXJEKhWVdrLmOxhfPyhgrJ2C5MPmQ/nJ+S8ZAg2PHEimjAsrvLTPcqIGm6Xe7ua9mZNbtWXEsRq5VbOe+/jt7V3pHwAW7FiqQ5mnTPOzxQp9Tu6LI/Ix1gTbYusMvTVXhuIkLl4XaWLK6uqSjBRk1W05VN/L3p4DvpRhbH/k5Es1tYqpNMcGqTP0QR1VJwqJtZp9L6Ny8VLHq2Rtkq/lNftc6OO8WMrZb/HfaPb4OuFVF9tVuafwdt0KtVc+7yr7+KVPa33bd6k7PNi//03v4JCQnB/2+0PNFlbV0fO6HN8V/lyrIcXwzGT1nWzuXbN2zdTbsIWzmIaYs4xbGvuRcfNuHrgRmh9n9f7pNxLNP3jsa7fnebP58A1wzH+tZ6vhQ9ve4Bx/hMH61/fUjXrVG6VQNq7EAfm0NN/L3z/8gOk/K3/eXlrWcPy9q9NbHBJ1HNMtm6f3l/ZhIFrcm7sS8Do45z48rO73ubZy91DOJ77EGUAAAAAElFTkSuQmCC";
				Bitmap _promptBackgroundBitmap = ImageDecoder.decodeBase64Image(_promptBackgroundBase64);
				BitmapDrawable promptBackgroundDrawable = new BitmapDrawable(getResources(), _promptBackgroundBitmap);
				CountdownDialog countdownDialog = new CountdownDialog(this, _codeSent, promptBackgroundDrawable);
				countdownDialog.show();

				// Final so that the Runnable below can capture it. The request thread reads the
				// map while the main thread goes on, so it must not be changed after the thread
				// starts.
				final Map<String, String> params = new HashMap<String, String>();
				params.put("type", "MsgCodChk");
				params.put("oprTyp", "02");
				// The mobile number is read again from the field and trimmed, giving the same
				// value that checkInputs has just validated.
				params.put("mobilelNo", layout.phoneInput.getText().toString().trim());
				params.put("characterSet", "02");
				params.put("merchantId", HmacSigner.merchantId);
				// requestId is the current time in milliseconds written as decimal text, so it
				// changes from click to click.
				params.put("requestId", String.valueOf(System.currentTimeMillis()));
				params.put("signType", "MD5");
				params.put("version", "1.0.0");
				// HmacSigner.sign is called after every field except hmac has been put, and is
				// passed a '+'-joined list of field names. The result is stored under "hmac", so a
				// field added after this line would not be part of the signature input.
				String sign = HmacSigner.sign(params,
						"characterSet+signType+type+version+merchantId+requestId +oprTyp+mobilelNo");
				params.put("hmac", sign);
				// The HTTP call runs on its own thread, because Android does not allow network
				// access on the main thread. If post throws, the trace is printed and result stays
				// null, which is then reported as a network failure.
				Runnable sendCodeTask = new Runnable() {
					public void run() {
						Map<String, String> result = null;
						try {
							result = HttpClient2.post(params);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Three outcomes reach the handler. A returnCode other than "000000" posts
						// message 2 with text from ErrorMessages.lookupMessage. A null result
						// posts message 3 with fixed network-failure text. Success posts message
						// 6. Both failures carry arg1 set to 2, so the handler knows to clear
						// requestPending.
						if (result != null) {
							 System.out.println("success-------------------------------"+result.get("returnCode"));
							if (!result.get("returnCode").equals("000000")) {
								Message msg = new Message();
								msg.what = 2;
								msg.arg1 = 2;
								msg.obj = ErrorMessages.lookupMessage(result.get("returnCode"),
										result.get("message"));
								messageHandler.sendMessage(msg);
							} else {
								messageHandler.sendEmptyMessage(6);
							}
						} else {
							Message msg = new Message();
							msg.what = 3;
							msg.arg1 = 2;
							msg.obj = "获取验证码失败，请检查网络~";
							messageHandler.sendMessage(msg);
						}
					}
				};
				// A new thread is started for each accepted click. The requestPending flag is the
				// only thing that keeps requests from overlapping.
				new Thread(sendCodeTask).start();
			}
			break;
		}
		case 5140:
			// Clears the code field and refocuses it. Its watcher then hides the clear button and
			// updates the submit button.
			layout.codeInput.setText(null);
			layout.codeInput.requestFocus();
			break;
		case 5141:
			// The password fields are emptied through clear() rather than setText(null), and their
			// watchers still refresh the submit button.
			layout.newPasswordInput.clear();
			layout.newPasswordInput.requestFocus();
			break;
		case 5142:
			layout.confirmPasswordInput.clear();
			layout.confirmPasswordInput.requestFocus();
			break;
		// Submit first repeats checkInputs, then checks the code length, each password length and
		// the password match, in that order. Each failure shows a dialog whose finish listener
		// moves focus to the field at fault. The break inside each check leaves the switch, so no
		// request is sent.
		case 5136: {
			if (checkInputs()) {
				// The trimmed code must be exactly 6 characters: "12345" fails and "123456"
				// passes. Its characters are not checked here.
				if (layout.codeInput.getText().toString().trim().length() != 6) {
					String _codeLength = UiStrings.getSmsCodeMessage();
					CountdownDialog.OnFinishedListener _codeFocus = new CountdownDialog.OnFinishedListener() {
						public void onFinished() {
							layout.codeInput.requestFocus();
						}
					};
					new CountdownDialog(this, _codeLength, null, _codeFocus).show();
					break;
				}
				// Length comes from FocusEditText.getLength and must be 6 to 20 inclusive: 5 or 21
				// fails, while 6 and 20 pass. The confirm field's length is checked in the same
				// way below.
				if (layout.newPasswordInput.getLength() < 6 || layout.newPasswordInput.getLength() > 20) {
					String _enterPass = UiStrings.getPasswordLengthMessage();
					CountdownDialog.OnFinishedListener _passFocus = new CountdownDialog.OnFinishedListener() {
						public void onFinished() {
							layout.newPasswordInput.requestFocus();
						}
					};
					new CountdownDialog(this, _enterPass, null, _passFocus).show();
					break;
				}
				if (layout.confirmPasswordInput.getLength() < 6 || layout.confirmPasswordInput.getLength() > 20) {
					String _confirmPass = UiStrings.getRepeatPasswordPrompt();
					CountdownDialog.OnFinishedListener _confirmPassFocus = new CountdownDialog.OnFinishedListener() {
						public void onFinished() {
							layout.confirmPasswordInput.requestFocus();
						}
					};
					new CountdownDialog(this, _confirmPass, null, _confirmPassFocus).show();
					break;
				}
				// The two fields are compared through getHash rather than through their values. A
				// mismatch returns focus to the confirm field.
				if (!layout.newPasswordInput.getHash().equals(layout.confirmPasswordInput.getHash())) {
					String _passMismatch = UiStrings.getPasswordMismatchMessage();
					CountdownDialog.OnFinishedListener _passMismatchFocus = new CountdownDialog.OnFinishedListener() {
						public void onFinished() {
							layout.confirmPasswordInput.requestFocus();
						}
					};
					new CountdownDialog(this, _passMismatch, null, _passMismatchFocus).show();
					break;
				}
				// submit form
				String _submitting = UiStrings.getSubmittingMessage();
				// The message is set before the dialog is shown. The isShowing check keeps an
				// already visible dialog from being shown twice.
				loadingDialog.setMessage(_submitting);
				if (!loadingDialog.isShowing()) {
					loadingDialog.show();
				}

				// The reset request adds the new and confirm passwords, read with getValue and a
				// key from EmailValidator.keyFor, plus the trimmed code, to the same common fields
				// as the code request.
				final Map<String, String> params = new HashMap<String, String>();
				params.put("type", "MusrRegister");
				params.put("oprTyp", "02");
				params.put("mobilelNo", layout.phoneInput.getText().toString().trim());
				params.put("passWord", layout.newPasswordInput.getValue(EmailValidator.keyFor()));
				params.put("repassWord", layout.confirmPasswordInput.getValue(EmailValidator.keyFor()));
				params.put("verCod", layout.codeInput.getText().toString().trim());
				params.put("characterSet", "02");
				params.put("merchantId", HmacSigner.merchantId);
				params.put("requestId", String.valueOf(System.currentTimeMillis()));
				params.put("signType", "MD5");
				params.put("version", "1.0.0");
				// The name list passed to the signer adds passWord, repassWord and verCod, so the
				// signature input also covers the password fields and the code.
				String sign = HmacSigner.sign(params,
						"characterSet+signType+type+version+merchantId+requestId +oprTyp+mobilelNo+passWord+repassWord+verCod");
				params.put("hmac", sign);
				Runnable resetTask = new Runnable() {
					public void run() {
						Map<String, String> result = null;
						try {
							result = HttpClient2.post(params);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Message 1 is posted before any outcome message. Handler messages run in
						// order on the main thread, so the loading dialog is gone before the
						// success screen or an error dialog appears.
						messageHandler.sendEmptyMessage(1);
						if (result != null) {
							// "000000" leads to message 5. Any other code leads to message 2 with
							// its text from ErrorMessages.lookupMessage and arg1 left at zero, so
							// requestPending is untouched. A null result leads to message 3 with
							// fixed text.
							if (result.get("returnCode").equals("000000")) {
								 System.out.println("success-------------------------------"+result.get("returnCode"));
								messageHandler.sendEmptyMessage(5);
							} else {
								Message msg = new Message();
								msg.what = 2;
								System.out.println("success---------------message---------------"+result.get("message"));
								msg.obj = ErrorMessages.lookupMessage (result.get("returnCode"),
										 result.get("message"));
								messageHandler.sendMessage(msg);
							}
						} else {
							Message msg = new Message();
							msg.what = 3;
							msg.obj = "重置密码失败，请检查网络";
							messageHandler.sendMessage(msg);
						}
					}
				};
				new Thread(resetTask).start();
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onFinish2() {
		// The timer can finish after the activity has started finishing. Returning early keeps it
		// from touching the button and the flags then.
		if (isFinishing()) {
			return;
		}
		// sendCount is incremented before the timer is started, so after a send it is at least 1
		// here and the button gets the "request again" label.
		if (sendCount > 0) {
			layout.getCodeButton.setText("重新获取验证码");
		}
		// Only countingDown is cleared. If the code request is still pending, requestPending keeps
		// the button disabled until the server replies.
		countingDown = false;
		updateSendCodeButton();
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so the no-argument
	 * Handler is bound to the main looper. Background threads send their messages here, and all UI
	 * changes happen on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 密码重置成功
			case 5:
				// A successful reset clears the counter, opens tftjar_PromptActivty with a title
				// and a drawable extra, and finishes this screen.
				sendCount = 0;
				Intent intent = new Intent(tftjar_ForgotActivity.this,tftjar_PromptActivty.class);
				intent.putExtra("title", "密码重置成功");
				intent.putExtra("drawable", 258);
				startActivity(intent);
				finish();
				break;
			// The server accepted the code request. Clearing requestPending alone does not enable
			// the button while countingDown is still true, so the button normally stays off until
			// the timer ends.
			case 6:
				requestPending = false;
				updateSendCodeButton();
				break;
			case 1:
				// Dismissed only if it exists and is showing. The same message could arrive after
				// onDestroy has already dismissed it.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			// Errors from both requests share this branch. arg1 equal to 2 marks a code-request
			// error, which must also clear requestPending so the phone number can be retried.
			case 2:
			case 3:
				if (msg.arg1 == 2) {
					requestPending = false;
					updateSendCodeButton();
				}
				// Skips the error dialog while the activity is finishing, so no dialog is opened
				// for a window that is going away.
				if (isFinishing()) {
					break;
				}
				// msg.obj holds either the looked-up server message or the fixed network-failure
				// text set by the sending thread.
				new CountdownDialog(tftjar_ForgotActivity.this, msg.obj.toString(), null).show();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public void onDestroy() {
		// Both password fields get their own onDestroy call before the activity's. The loading
		// dialog is dismissed here too, so it is not left attached to a destroyed activity.
		layout.newPasswordInput.onDestroy();
		layout.confirmPasswordInput.onDestroy();
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * 聚焦变化回调
	 */
	@Override
	public void onFocusChanged(FocusEditText input, boolean focused) {
		// Called for both password fields through setFocusListener. The id 5137 picks the
		// new-password branch, and any other id is handled as the confirm field, so only these two
		// fields should be registered.
		if (input.getId() == 5137) {
			if (focused) {
				// The same focused and unfocused background images as the phone and code fields
				// are applied, with the same API level 16 split between setBackground and
				// setBackgroundDrawable.
				if (Build.VERSION.SDK_INT >= 16) {
					layout.newPasswordInput.setBackground(new BitmapDrawable(getResources(),
							ImageDecoder.decodeBase64Image("iVBORw0KGgoAAAANSUhEUgAAAmoAAABKCAYAAAAL4XhgAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6QzYyMzFBRUJEOUM5MTFFNEI2MDNGODdDNDUzMzY4M0IiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6QzYyMzFBRUNEOUM5MTFFNEI2MDNGODdDNDUzMzY4M0IiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpDNjIzMUFFOUQ5QzkxMUU0QjYwM0Y4N0M0NTMzNjgzQiIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpDNjIzMUFFQUQ5QzkxMUU0QjYwM0Y4N0M0NTMzNjgzQiIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PsxHjmAAAAHDSURBVHja7NaxTcNAFIDhS+QgUSE63CIxAkN5CJpEzOAVaDNDKpKCASyRCjldoDJyGt5DYgYb6fukd7q78lV/tXt5LeEppompCwAAU+pj2phNlZF2W9+sHx7vy9X1ymoAACY0Dpe6O7yvz/1XWca7EWkAAPOQTZZtlo2WoVaLNACAecVaNtrSKgAA5kmoAQAINQAAhBoAgFADAECoAQAINQAAhBoAAEINAECoAQAg1AAAhBoAAEINAAChBgAg1AAAEGoAAEINAAChBgAg1AAAEGoAAAg1AAChBgCAUAMAEGoAAAg1AACEGgCAUAMAQKgBAAg1AACEGgCAUAMAQKgBACDUAACEGgAAQg0AQKgBACDUAAAQagAAQg0AAKEGACDUAAAQagAAQs0KAACEGgAAQg0AQKgBACDUAACEGgAAQg0AAKEGACDUAAAQagAAQg0AAKEGAIBQAwAQagAACDUAAKEGAIBQAwAQagAACDUAAIQaAIBQAwBAqAEACDUAAIQaAABCDQDgf4RaPw4XmwAAmInx+7fNThlqbXc4/n0AADBlpA1j6fbHvLZVHJtz/7nYb9+auN9ZDwDApD4y0mKefwQYAPn9LoJc3iM2AAAAAElFTkSuQmCC")));
				} else {
					layout.newPasswordInput.setBackgroundDrawable(new BitmapDrawable(getResources(),
							ImageDecoder.decodeBase64Image("iVBORw0KGgoAAAANSUhEUgAAAmoAAABKCAYAAAAL4XhgAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6QzYyMzFBRUJEOUM5MTFFNEI2MDNGODdDNDUzMzY4M0IiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6QzYyMzFBRUNEOUM5MTFFNEI2MDNGODdDNDUzMzY4M0IiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpDNjIzMUFFOUQ5QzkxMUU0QjYwM0Y4N0M0NTMzNjgzQiIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpDNjIzMUFFQUQ5QzkxMUU0QjYwM0Y4N0M0NTMzNjgzQiIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PsxHjmAAAAHDSURBVHja7NaxTcNAFIDhS+QgUSE63CIxAkN5CJpEzOAVaDNDKpKCASyRCjldoDJyGt5DYgYb6fukd7q78lV/tXt5LeEppompCwAAU+pj2phNlZF2W9+sHx7vy9X1ymoAACY0Dpe6O7yvz/1XWca7EWkAAPOQTZZtlo2WoVaLNACAecVaNtrSKgAA5kmoAQAINQAAhBoAgFADAECoAQAINQAAhBoAAEINAECoAQAg1AAAhBoAAEINAAChBgAg1AAAEGoAAEINAAChBgAg1AAAEGoAAAg1AAChBgCAUAMAEGoAAAg1AACEGgCAUAMAQKgBAAg1AACEGgCAUAMAQKgBACDUAACEGgAAQg0AQKgBACDUAAAQagAAQg0AAKEGACDUAAAQagAAQs0KAACEGgAAQg0AQKgBACDUAACEGgAAQg0AAKEGACDUAAAQagAAQg0AAKEGAIBQAwAQagAACDUAAKEGAIBQAwAQagAACDUAAIQaAIBQAwBAqAEACDUAAIQaAABCDQDgf4RaPw4XmwAAmInx+7fNThlqbXc4/n0AADBlpA1j6fbHvLZVHJtz/7nYb9+auN9ZDwDApD4y0mKefwQYAPn9LoJc3iM2AAAAAElFTkSuQmCC")));
				}
			} else {
				if (Build.VERSION.SDK_INT >= 16) {
					layout.newPasswordInput.setBackground(new BitmapDrawable(getResources(),
							ImageDecoder.decodeBase64Image("iVBORw0KGgoAAAANSUhEUgAAAmoAAABKCAYAAAAL4XhgAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6Q0IxNTgxMjZEOUM5MTFFNDk5MkY5QUMyQzZEMkQwQTAiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6Q0IxNTgxMjdEOUM5MTFFNDk5MkY5QUMyQzZEMkQwQTAiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpDQjE1ODEyNEQ5QzkxMUU0OTkyRjlBQzJDNkQyRDBBMCIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpDQjE1ODEyNUQ5QzkxMUU0OTkyRjlBQzJDNkQyRDBBMCIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PhXlHvsAAAGkSURBVHja7NixDYJAGIZhMA4hsWQEK0diCG2MM9DISG7wX6k4hv9FdgCT50k+Lrnyqje0EdGkS27IdQ0AAGuac2Putl8i7Zw79X0/exsAgPWUUuqPs6k2WhsRb5EGALC5WHvu8tOJNACA7VjarNt5CgCAbRJqAABCDQAAoQYAINQAABBqAABCDQAAoQYAgFADABBqAAAINQAAoQYAgFADAECoAQAINQAAhBoAgFADAECoAQAINQAAhBoAAEINAECoAQAg1AAAhBoAAEINAAChBgAg1AAAEGoAAEINAAChBgAg1AAAEGoAAAg1AAChBgCAUAMAEGoAAAg1AACEGgCAUAMAQKgBAAg1AACEGgCAUPMEAABCDQAAoQYAINQAABBqAABCDQAAoQYAgFADABBqAAAINQAAoQYAgFADAECoAQAINQAAhBoAgFADAECoAQAINQAAhBoAAEINAECoAQAg1AAAhBoAAEINAAChBgDwH6E2l1I6TwEAsA3ZZoc8PjXUxtxjuQAAYN1IO+Yx1UZrI6LeXXNDTqwBAKzr1fx+pN2/AgwAQhQsAba0ZjMAAAAASUVORK5CYII=")));
				} else {
					layout.newPasswordInput.setBackgroundDrawable(new BitmapDrawable(getResources(),
							ImageDecoder.decodeBase64Image("iVBORw0KGgoAAAANSUhEUgAAAmoAAABKCAYAAAAL4XhgAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6Q0IxNTgxMjZEOUM5MTFFNDk5MkY5QUMyQzZEMkQwQTAiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6Q0IxNTgxMjdEOUM5MTFFNDk5MkY5QUMyQzZEMkQwQTAiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpDQjE1ODEyNEQ5QzkxMUU0OTkyRjlBQzJDNkQyRDBBMCIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpDQjE1ODEyNUQ5QzkxMUU0OTkyRjlBQzJDNkQyRDBBMCIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PhXlHvsAAAGkSURBVHja7NixDYJAGIZhMA4hsWQEK0diCG2MM9DISG7wX6k4hv9FdgCT50k+Lrnyqje0EdGkS27IdQ0AAGuac2Putl8i7Zw79X0/exsAgPWUUuqPs6k2WhsRb5EGALC5WHvu8tOJNACA7VjarNt5CgCAbRJqAABCDQAAoQYAINQAABBqAABCDQAAoQYAgFADABBqAAAINQAAoQYAgFADAECoAQAINQAAhBoAgFADAECoAQAINQAAhBoAAEINAECoAQAg1AAAhBoAAEINAAChBgAg1AAAEGoAAEINAAChBgAg1AAAEGoAAAg1AAChBgCAUAMAEGoAAAg1AACEGgCAUAMAQKgBAAg1AACEGgCAUPMEAABCDQAAoQYAINQAABBqAABCDQAAoQYAgFADABBqAAAINQAAoQYAgFADAECoAQAINQAAhBoAgFADAECoAQAINQAAhBoAAEINAECoAQAg1AAAhBoAAEINAAChBgDwH6E2l1I6TwEAsA3ZZoc8PjXUxtxjuQAAYN1IO+Yx1UZrI6LeXXNDTqwBAKzr1fx+pN2/AgwAQhQsAba0ZjMAAAAASUVORK5CYII=")));
				}
			}
		} else {
			// The confirm field gets the same image swap as the new-password branch above.
			if (focused) {
				if (Build.VERSION.SDK_INT >= 16) {
					layout.confirmPasswordInput.setBackground(new BitmapDrawable(getResources(),
							ImageDecoder.decodeBase64Image("iVBORw0KGgoAAAANSUhEUgAAAmoAAABKCAYAAAAL4XhgAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6QzYyMzFBRUJEOUM5MTFFNEI2MDNGODdDNDUzMzY4M0IiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6QzYyMzFBRUNEOUM5MTFFNEI2MDNGODdDNDUzMzY4M0IiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpDNjIzMUFFOUQ5QzkxMUU0QjYwM0Y4N0M0NTMzNjgzQiIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpDNjIzMUFFQUQ5QzkxMUU0QjYwM0Y4N0M0NTMzNjgzQiIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PsxHjmAAAAHDSURBVHja7NaxTcNAFIDhS+QgUSE63CIxAkN5CJpEzOAVaDNDKpKCASyRCjldoDJyGt5DYgYb6fukd7q78lV/tXt5LeEppompCwAAU+pj2phNlZF2W9+sHx7vy9X1ymoAACY0Dpe6O7yvz/1XWca7EWkAAPOQTZZtlo2WoVaLNACAecVaNtrSKgAA5kmoAQAINQAAhBoAgFADAECoAQAINQAAhBoAAEINAECoAQAg1AAAhBoAAEINAAChBgAg1AAAEGoAAEINAAChBgAg1AAAEGoAAAg1AAChBgCAUAMAEGoAAAg1AACEGgCAUAMAQKgBAAg1AACEGgCAUAMAQKgBACDUAACEGgAAQg0AQKgBACDUAAAQagAAQg0AAKEGACDUAAAQagAAQs0KAACEGgAAQg0AQKgBACDUAACEGgAAQg0AAKEGACDUAAAQagAAQg0AAKEGAIBQAwAQagAACDUAAKEGAIBQAwAQagAACDUAAIQaAIBQAwBAqAEACDUAAIQaAABCDQDgf4RaPw4XmwAAmInx+7fNThlqbXc4/n0AADBlpA1j6fbHvLZVHJtz/7nYb9+auN9ZDwDApD4y0mKefwQYAPn9LoJc3iM2AAAAAElFTkSuQmCC")));
				} else {
					layout.confirmPasswordInput.setBackgroundDrawable(new BitmapDrawable(getResources(),
							ImageDecoder.decodeBase64Image("iVBORw0KGgoAAAANSUhEUgAAAmoAAABKCAYAAAAL4XhgAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6QzYyMzFBRUJEOUM5MTFFNEI2MDNGODdDNDUzMzY4M0IiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6QzYyMzFBRUNEOUM5MTFFNEI2MDNGODdDNDUzMzY4M0IiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpDNjIzMUFFOUQ5QzkxMUU0QjYwM0Y4N0M0NTMzNjgzQiIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpDNjIzMUFFQUQ5QzkxMUU0QjYwM0Y4N0M0NTMzNjgzQiIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PsxHjmAAAAHDSURBVHja7NaxTcNAFIDhS+QgUSE63CIxAkN5CJpEzOAVaDNDKpKCASyRCjldoDJyGt5DYgYb6fukd7q78lV/tXt5LeEppompCwAAU+pj2phNlZF2W9+sHx7vy9X1ymoAACY0Dpe6O7yvz/1XWca7EWkAAPOQTZZtlo2WoVaLNACAecVaNtrSKgAA5kmoAQAINQAAhBoAgFADAECoAQAINQAAhBoAAEINAECoAQAg1AAAhBoAAEINAAChBgAg1AAAEGoAAEINAAChBgAg1AAAEGoAAAg1AAChBgCAUAMAEGoAAAg1AACEGgCAUAMAQKgBAAg1AACEGgCAUAMAQKgBACDUAACEGgAAQg0AQKgBACDUAAAQagAAQg0AAKEGACDUAAAQagAAQs0KAACEGgAAQg0AQKgBACDUAACEGgAAQg0AAKEGACDUAAAQagAAQg0AAKEGAIBQAwAQagAACDUAAKEGAIBQAwAQagAACDUAAIQaAIBQAwBAqAEACDUAAIQaAABCDQDgf4RaPw4XmwAAmInx+7fNThlqbXc4/n0AADBlpA1j6fbHvLZVHJtz/7nYb9+auN9ZDwDApD4y0mKefwQYAPn9LoJc3iM2AAAAAElFTkSuQmCC")));
				}
			} else {
				if (Build.VERSION.SDK_INT >= 16) {
					layout.confirmPasswordInput.setBackground(new BitmapDrawable(getResources(),
							ImageDecoder.decodeBase64Image("iVBORw0KGgoAAAANSUhEUgAAAmoAAABKCAYAAAAL4XhgAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6Q0IxNTgxMjZEOUM5MTFFNDk5MkY5QUMyQzZEMkQwQTAiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6Q0IxNTgxMjdEOUM5MTFFNDk5MkY5QUMyQzZEMkQwQTAiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpDQjE1ODEyNEQ5QzkxMUU0OTkyRjlBQzJDNkQyRDBBMCIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpDQjE1ODEyNUQ5QzkxMUU0OTkyRjlBQzJDNkQyRDBBMCIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PhXlHvsAAAGkSURBVHja7NixDYJAGIZhMA4hsWQEK0diCG2MM9DISG7wX6k4hv9FdgCT50k+Lrnyqje0EdGkS27IdQ0AAGuac2Putl8i7Zw79X0/exsAgPWUUuqPs6k2WhsRb5EGALC5WHvu8tOJNACA7VjarNt5CgCAbRJqAABCDQAAoQYAINQAABBqAABCDQAAoQYAgFADABBqAAAINQAAoQYAgFADAECoAQAINQAAhBoAgFADAECoAQAINQAAhBoAAEINAECoAQAg1AAAhBoAAEINAAChBgAg1AAAEGoAAEINAAChBgAg1AAAEGoAAAg1AAChBgCAUAMAEGoAAAg1AACEGgCAUAMAQKgBAAg1AACEGgCAUPMEAABCDQAAoQYAINQAABBqAABCDQAAoQYAgFADABBqAAAINQAAoQYAgFADAECoAQAINQAAhBoAgFADAECoAQAINQAAhBoAAEINAECoAQAg1AAAhBoAAEINAAChBgDwH6E2l1I6TwEAsA3ZZoc8PjXUxtxjuQAAYN1IO+Yx1UZrI6LeXXNDTqwBAKzr1fx+pN2/AgwAQhQsAba0ZjMAAAAASUVORK5CYII=")));
				} else {
					layout.confirmPasswordInput.setBackgroundDrawable(new BitmapDrawable(getResources(),
							ImageDecoder.decodeBase64Image("iVBORw0KGgoAAAANSUhEUgAAAmoAAABKCAYAAAAL4XhgAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6Q0IxNTgxMjZEOUM5MTFFNDk5MkY5QUMyQzZEMkQwQTAiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6Q0IxNTgxMjdEOUM5MTFFNDk5MkY5QUMyQzZEMkQwQTAiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpDQjE1ODEyNEQ5QzkxMUU0OTkyRjlBQzJDNkQyRDBBMCIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpDQjE1ODEyNUQ5QzkxMUU0OTkyRjlBQzJDNkQyRDBBMCIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PhXlHvsAAAGkSURBVHja7NixDYJAGIZhMA4hsWQEK0diCG2MM9DISG7wX6k4hv9FdgCT50k+Lrnyqje0EdGkS27IdQ0AAGuac2Putl8i7Zw79X0/exsAgPWUUuqPs6k2WhsRb5EGALC5WHvu8tOJNACA7VjarNt5CgCAbRJqAABCDQAAoQYAINQAABBqAABCDQAAoQYAgFADABBqAAAINQAAoQYAgFADAECoAQAINQAAhBoAgFADAECoAQAINQAAhBoAAEINAECoAQAg1AAAhBoAAEINAAChBgAg1AAAEGoAAEINAAChBgAg1AAAEGoAAAg1AAChBgCAUAMAEGoAAAg1AACEGgCAUAMAQKgBAAg1AACEGgCAUPMEAABCDQAAoQYAINQAABBqAABCDQAAoQYAgFADABBqAAAINQAAoQYAgFADAECoAQAINQAAhBoAgFADAECoAQAINQAAhBoAAEINAECoAQAg1AAAhBoAAEINAAChBgDwH6E2l1I6TwEAsA3ZZoc8PjXUxtxjuQAAYN1IO+Yx1UZrI6LeXXNDTqwBAKzr1fx+pN2/AgwAQhQsAba0ZjMAAAAASUVORK5CYII=")));
				}
			}
		}
		// The clear button shows only when the field is focused and its getLength is above zero.
		// This uses getLength rather than the trimmed text that the text watchers check.
		if (focused && input.getLength() > 0) {
			if (input.getId() == 5137) {
				layout.newPasswordClearButton.setVisibility(View.VISIBLE);
			} else {
				layout.confirmPasswordClearButton.setVisibility(View.VISIBLE);
			}
		} else {
			if (input.getId() == 5137) {
				layout.newPasswordClearButton.setVisibility(View.GONE);
			} else {
				layout.confirmPasswordClearButton.setVisibility(View.GONE);
			}
		}
	}
}
