/*
 * When the view has a left compound drawable, it shifts the canvas right before normal drawing, so
 * the icon and text land as one centered block. The block width is the measured text width plus
 * the drawable's intrinsic width plus the compound padding.
 */
package com.pelrirex.xunjia.common.frame.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 有左置图片时，使图片和文字整体居中绘制
 */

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
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            Drawable drawableLeft = drawables[0];
            if (drawableLeft != null) {
                float asciiTextWidth = getPaint().measureText(
                        getText().toString());
                int drawablePadding = getCompoundDrawablePadding();
                int imageWidth = drawableLeft.getIntrinsicWidth();
                float bodyWidth = asciiTextWidth + imageWidth + drawablePadding;
                // Example: a view 300 wide with text 100, icon 40 and padding 10 gives a 150 block
                // and a shift of 75. Text wider than the view gives a negative shift.
                canvas.translate((getWidth() - bodyWidth) / 2, 0);
            }
        }
        super.onDraw(canvas);
    }

}
