package app.pressimage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.Button;

import app.codec.ThemeColors;

/** 触摸时变换文本颜色 */
public class ColorTextButton extends Button {

	/** 按下文本颜色 */
	private int pressedTextColor = 0;

	/** 正常文本颜色 */
	private int normalTextColor = 0;

	/** @param context 上下文 */
	public ColorTextButton(Context context) {
		super(context);
		// The colors are read once here, so later theme changes do not reach this button.
		this.pressedTextColor = ThemeColors.getDeepPurple();
		this.normalTextColor = ThemeColors.getPurple();
		// 透明背景
		setBackgroundColor(Color.TRANSPARENT);
		setTextColor(normalTextColor);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only DOWN, UP and CANCEL change the color; other actions keep the current one.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			setTextColor(pressedTextColor);
		} else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			setTextColor(normalTextColor);
		}
		// Returning super's result keeps click handling and the pressed state.
		return super.onTouchEvent(event);
	}

}
