/*
 * Button whose background tracks its state: purple when enabled, slate blue when disabled, deep
 * purple while a touch is held down.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.widget.Button;

import app.codec.ThemeColors;

public class ColorToggleButton extends Button {
	
	public ColorToggleButton(Context context) {
		super(context);
		// The initial color follows the enabled state that the base constructor leaves.
		if (this.isEnabled()) {
			this.setBackgroundColor(ThemeColors.getPurple());
		} else {
			this.setBackgroundColor(ThemeColors.getSlateBlue());
		}
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Disabled buttons keep slate blue during touches.
		if ( this.isEnabled() ) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				this.setBackgroundColor(ThemeColors.getDeepPurple());
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				this.setBackgroundColor(ThemeColors.getPurple());
			}
		}
		// The base class still handles clicks and chooses the return value.
		return super.onTouchEvent(event);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (enabled) {
			this.setBackgroundColor(ThemeColors.getPurple());
		} else {
			this.setBackgroundColor(ThemeColors.getSlateBlue());
		}
	}
}
