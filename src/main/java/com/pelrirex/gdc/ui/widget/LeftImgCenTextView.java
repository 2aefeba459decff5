/*
 * Draws a text view's left drawable and its text as one block centered horizontally, by shifting
 * the canvas before the normal draw whenever a left drawable exists.
 */
package com.pelrirex.gdc.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class LeftImgCenTextView extends TextView {

    public LeftImgCenTextView(Context context) {
        this(context, null);
    }

    public LeftImgCenTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeftImgCenTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            Drawable leftDrawable = drawables[0];
            if (leftDrawable != null) {
                // Measures the whole text as a single line, so wrapping is not taken into account.
                float textWidth = getPaint().measureText(getText().toString());
                int drawablePadding = getCompoundDrawablePadding();
                int drawableWidth = leftDrawable.getIntrinsicWidth();
                // For example, with width 300, text 100, icon 24 and padding 8, the block is 132
                // wide and the shift is (300 - 132) / 2 = 84 pixels.
                float bodyWidth = textWidth + drawableWidth + drawablePadding;
                canvas.translate((getWidth() - bodyWidth) / 2, 0);
            }
        }

        super.onDraw(canvas);
    }

}
