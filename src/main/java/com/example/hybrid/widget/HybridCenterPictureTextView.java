/*
 * Centers the left icon and the text together as one block by shifting the canvas to the right
 * before the normal TextView drawing. Only the left compound drawable is measured; without one,
 * drawing is unchanged.
 */
package com.example.hybrid.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that always centers icon left of text.
 */
public class HybridCenterPictureTextView extends TextView {

    public HybridCenterPictureTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HybridCenterPictureTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HybridCenterPictureTextView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = this.getCompoundDrawables();
        // The array is ordered left, top, right, bottom, so index 0 is the left drawable.
        if (drawables != null) {
            Drawable drawable = drawables[0];
            if (drawable != null) {
                // The text is measured as one unbroken string. With a 300 px view, 120 px of text,
                // a 24 px icon and 8 px of padding, the body is 152 px and the canvas moves (300 -
                // 152) / 2 = 74 px.
                float textWidth = getPaint().measureText(getText().toString());
                int drawablePadding = getCompoundDrawablePadding();
                float drawableWidth = 0;
                drawableWidth = drawable.getIntrinsicWidth();
                float bodyWidth = textWidth + drawableWidth + drawablePadding;
                canvas.translate((getWidth() - bodyWidth) / 2, 0);
            }
        }
        super.onDraw(canvas);
    }
}
