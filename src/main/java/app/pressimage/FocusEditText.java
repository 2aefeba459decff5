/*
 * Extends PEEditText so that focus changes drive the soft keyboard and the cursor, and are
 * reported to one optional listener. On gaining focus it hides the keyboard and shows the cursor.
 * On losing focus it hides the keyboard, hides the cursor and then asks for the keyboard again.
 * The listener is told only after that handling.
 */
package app.pressimage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

import com.melvitix.powerenter.PEEditText;

/** 获得焦点时隐藏系统输入法的输入框 */
public class FocusEditText extends PEEditText {

	/**
	 * Single listener slot; setFocusListener replaces it, and while it is null focus changes go
	 * unreported.
	 */
	FocusListener focusListener;

	/** @param context 上下文 */
	public FocusEditText(Context context) {
		super(context);
	}

	/**
	 * @param context 上下文
	 * @param attrs 属性
	 */
	public FocusEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** @param listener 获相与失去焦点事件 */
	public void setFocusListener(FocusListener listener) {
		this.focusListener = listener;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		// The base class updates its focus state before the keyboard and cursor calls below.
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (focused) {
			((InputMethodManager) Pecontext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindowToken(), 0);
			setCursorVisible(true);
		} else {
			((InputMethodManager) Pecontext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			setCursorVisible(false);
			((InputMethodManager) Pecontext.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this, 0);
		}
		// 获相与失去焦点事件
		if (focusListener != null) {
			focusListener.onFocusChanged(this, focused);
		}
	}

	/** 获相与失去焦点事件 */
	public interface FocusListener {
		/**
		 * @param sender 发送者
		 * @param focused 是否获得焦点。true - 获得焦点；false - 失去焦点
		 */
		abstract void onFocusChanged(FocusEditText sender, boolean focused);
	}

}
