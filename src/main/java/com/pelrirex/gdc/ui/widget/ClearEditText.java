/*
 * Extends EditText with a right-side clear icon that empties the text when tapped. The icon is
 * taken once in init, from the right compound drawable or a default resource, and is then shown or
 * hidden by swapping only the right drawable slot. The view is its own focus listener and text
 * watcher. Gaining focus shows the icon if there is text. Losing focus hides it and notifies the
 * optional OnFocusLostListener. Text changes toggle the icon only while the view has focus.
 */
package com.pelrirex.gdc.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.pelrirex.gdc.ResourceIds;

import java.util.ArrayList;

/**
 * 描述一个带有清除按钮的输入框
 *
 * 实现思路：
 * 清除按钮取自输入框右侧的图片，没有时使用默认图片。
 * 接着，给EditText添加焦点监听，获得焦点时有文本则显示清除按钮，失去焦点后移除清除按钮。
 * 最后，通过文本监听，在获得焦点时要求当有文本时添加清除按钮，否则移除清除按钮。
 */
public class ClearEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {

	public interface OnFocusLostListener {
		public void onFocusLost();
	}

	private Drawable clearIconDrawable;

	// 文字变化添加和移除删除图标的状态
	private boolean focused;

	private ArrayList<TextWatcher> watchers;
	private OnFocusLostListener focusLostListener;



	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Index 2 of getCompoundDrawables is the right drawable, in the order left, top, right,
		// bottom.
		clearIconDrawable = getCompoundDrawables()[2];
		if (clearIconDrawable == null) {
			clearIconDrawable = getResources().getDrawable(ResourceIds.DrawableIds.ic_clear_text);
		}
		// Bounds must be set here because setCompoundDrawables draws each drawable at its existing
		// bounds.
		clearIconDrawable.setBounds(0, 0, clearIconDrawable.getIntrinsicWidth(), clearIconDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
		setOnFocusChangeListener(this);
		// Registers through addWatcher, so this view is also recorded in the watchers list.
		addWatcher(this);
	}
	

	public void setText(String text) {
		setText((CharSequence) text);
		// Moves the cursor to the end, so "abc" puts it at 3; null or empty text puts it at 0.
		setSelection(TextUtils.isEmpty(text) ? 0 : text.length());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				boolean isClicked;
				// This only acts while the icon is showing, because a hidden icon leaves the right
				// slot null.
				if (getCompoundDrawables()[2] != null) {
					// The hit area lies between the text area's right edge and the right padding.
					// For example, with width 300, total right padding 60 and padding 10, x must
					// fall between 240 and 290.
					isClicked = event.getX() > (getWidth() - getTotalPaddingRight())
							&& event.getX() < (getWidth() - getPaddingRight());
					if (isClicked) {
						setText("");
					}
				}
				break;

		}
		// Always passes the event on, so normal cursor and focus handling still runs.
		return super.onTouchEvent(event);

	}

	/**
	 * 焦点变化监听时，通过改变文本框四周装饰来隐藏和显示删除按钮
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		this.focused = hasFocus;
		if (hasFocus) {
			setClearIconVisible(getText().length() > 0);
		} else {
			setClearIconVisible(false);
			if (focusLostListener != null) {
				focusLostListener.onFocusLost();
			}
		}
	}

	protected void setClearIconVisible(boolean visible) {
		Drawable right = visible ? clearIconDrawable : null;
		// Keeps the left, top and bottom drawables and replaces only the right one.
		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Text set while the view is unfocused, for example by setText, leaves the icon hidden.
		if (focused) {
			setClearIconVisible(s.length() > 0);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	public void addWatcher(TextWatcher watcher) {
		if (watchers == null) {
			watchers = new ArrayList<TextWatcher>();
		}
		watchers.add(watcher);
		addTextChangedListener(watcher);
	}


	/**
	 * Replaces any earlier listener; null stops the notification.
	 */
	public void setOnFoucsChange(OnFocusLostListener focusChange) {
		this.focusLostListener = focusChange;
	}

}
