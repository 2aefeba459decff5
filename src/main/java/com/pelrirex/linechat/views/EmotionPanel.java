package com.pelrirex.linechat.views;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * The panel under the chat input that shows emojis or the "more" actions in place of the soft
 * keyboard: showing it hides the keyboard, hiding it gives the keyboard back to the input.
 */
public class EmotionPanel {
	private final Activity activity;
	private final InputMethodManager imm;
	private View panelView;
	private View contentView;
	private EditText editText;
	private EmotionPanelListener listener;

	public interface EmotionPanelListener {
		void onPanelHidden();
	}

	private EmotionPanel(Activity activity) {
		this.activity = activity;
		this.imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public static EmotionPanel with(Activity activity) {
		return new EmotionPanel(activity);
	}

	public EmotionPanel bindEmotionView(View view) {
		panelView = view;
		return this;
	}

	public EmotionPanel bindContentView(View view) {
		contentView = view;
		return this;
	}

	/** Touching the input while the panel shows closes the panel (the keyboard then opens). */
	public EmotionPanel bindEditText(EditText edit) {
		editText = edit;
		editText.requestFocus();
		editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, android.view.MotionEvent event) {
				if (event.getAction() == android.view.MotionEvent.ACTION_UP && isShowing()) {
					hidePanel(true);
				}
				return false;
			}
		});
		return this;
	}

	public EmotionPanel build() {
		if (panelView != null) {
			panelView.setVisibility(View.GONE);
		}
		activity.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		return this;
	}

	public void setOnPanelHideListener(EmotionPanelListener l) {
		listener = l;
	}

	public boolean isShowing() {
		return panelView != null && panelView.getVisibility() == View.VISIBLE;
	}

	/** Shows the panel in place of the keyboard. */
	public void showPanel(boolean hideKeyboard) {
		if (hideKeyboard && editText != null) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
		if (panelView != null) {
			panelView.setVisibility(View.VISIBLE);
		}
	}

	/** Hides the panel; with showKeyboard the keyboard opens for the input. */
	public void hidePanel(boolean showKeyboard) {
		if (panelView != null && panelView.getVisibility() == View.VISIBLE) {
			panelView.setVisibility(View.GONE);
			if (showKeyboard && editText != null) {
				editText.requestFocus();
				imm.showSoftInput(editText, 0);
			}
			if (listener != null) {
				listener.onPanelHidden();
			}
		}
	}

	public void toggle() {
		if (isShowing()) {
			hidePanel(true);
		} else {
			showPanel(true);
		}
	}

	/** Hides the panel when it shows; true when it did. */
	public boolean hideIfShowing() {
		if (isShowing()) {
			hidePanel(false);
			return true;
		}
		return false;
	}

	/** A back press first closes the panel; true when it did. */
	public boolean interceptBackPressed() {
		return hideIfShowing();
	}
}
