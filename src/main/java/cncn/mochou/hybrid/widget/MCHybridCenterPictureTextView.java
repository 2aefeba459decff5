/*
 * Centres a left compound drawable and the text together as one block by shifting the canvas
 * before the normal TextView drawing.
 */
package cncn.mochou.hybrid.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class MCHybridCenterPictureTextView extends TextView {
    public MCHybridCenterPictureTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MCHybridCenterPictureTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MCHybridCenterPictureTextView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            Drawable drawableLeft = drawables[0];

            // Without a left drawable the view draws normally. Offset = (view width − (text width
            // + drawable width + padding)) / 2; e.g. width 300, text 100, icon 40 and padding 10
            // give a body of 150 and a shift of 75 px to the right.
            if (drawableLeft != null) {
                // 获取文本的宽度
                float textWidth = getPaint().measureText(getText().toString());
                int drawablePadding = getCompoundDrawablePadding();
                int drawableWidth;
                drawableWidth = drawableLeft.getIntrinsicWidth();
                float bodyWidth = textWidth + drawableWidth + drawablePadding;
                canvas.translate((getWidth() - bodyWidth) / 2, 0);
            }
        }
        super.onDraw(canvas);
    }
}
