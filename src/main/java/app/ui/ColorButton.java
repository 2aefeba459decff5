/*
 * Button that signals its state with a solid background colour: purple when enabled, dark purple
 * while pressed, bluish grey when disabled.
 */
package app.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.Button;

import app.codec.ColorPalette;

public class ColorButton extends Button {

	public ColorButton(Context context) {
		super(context);
		if (isEnabled()) {
			this.setBackgroundColor(ColorPalette.purple()); // 默认状态
		}else {
			this.setBackgroundColor(ColorPalette.bluishGray()); // 默认不可用状态
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Disabled buttons skip the colour changes here, so they keep the grey set by setEnabled.
		if (isEnabled()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				this.setBackgroundColor(ColorPalette.darkPurple()); //按下状态
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				this.setBackgroundColor(ColorPalette.purple()); //弹起状态
			}
		}

		// Passing the event on keeps Button's normal click handling.
		return super.onTouchEvent(event);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (enabled) {
			this.setBackgroundColor(ColorPalette.purple());
		} else {
			this.setBackgroundColor(ColorPalette.bluishGray());
		}
	}

}
