/*
 * A TextView that shifts its drawing so that a left compound drawable and the text appear as one
 * horizontally centred block.
 */
package com.pelrirex.xunjia.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class CenterPictureTextView extends TextView {

	public CenterPictureTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public CenterPictureTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CenterPictureTextView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) { // 使左侧图片与文字整体水平居中
		Drawable[] drawables = this.getCompoundDrawables();
		if (drawables != null) {
			Drawable drawableLeft = drawables[0];
			if (drawableLeft != null) {
				float textWidth = getPaint().measureText(getText().toString());
				int drawablePadding = getCompoundDrawablePadding();
				int drawableWidth = 0;
				drawableWidth = drawableLeft.getIntrinsicWidth();
				float bodyWidth = textWidth + drawableWidth + drawablePadding;
				// Shifts right by half the free width: a 300 px view with 100 px of text, a 40 px
				// drawable and 10 px padding has 150 px of content, so the shift is 75 px. The
				// text is measured as one line, and drawables on other sides are ignored.
				canvas.translate((getWidth() - bodyWidth) / 2, 0);
			}
		}
		super.onDraw(canvas);
	}
}
