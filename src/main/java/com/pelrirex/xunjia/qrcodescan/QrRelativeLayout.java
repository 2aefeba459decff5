/*
 * A RelativeLayout that outlines its own bounds with a thin white rectangle and then draws its
 * children on top. CaptureActivity reads its left, top, width and height as the on-screen scan
 * frame.
 */
package com.pelrirex.xunjia.qrcodescan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class QrRelativeLayout extends RelativeLayout {

    public QrRelativeLayout(Context context) {
        this(context, null);
    }

    public QrRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QrRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // ViewGroups skip their own drawing by default, and this flag lets draw paint the outline.
        setWillNotDraw(false);
        initAttributes(context, attrs, defStyleAttr);
    }

    /**
     * Attributes are accepted but not read yet.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // TODO: 预留属性设置
    }

    private RectF cropRect;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The rectangle is rebuilt on every size change, so the outline always matches the current
        // bounds.
        cropRect = new RectF(0, 0, w, h);
    }

    @Override
    public void draw(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // Stroke style draws only the border, so the preview stays visible through the frame.
        paint.setStyle(Paint.Style.STROKE);    //空心矩形
        canvas.drawRect(cropRect, paint);
        // Children are drawn after the outline, so they paint over it.
        super.draw(canvas);
    }
}
