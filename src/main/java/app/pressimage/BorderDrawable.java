/*
 * Draws the ColorDrawable fill, then a one-pixel outline in the border colour, then a white
 * one-pixel outline one pixel lower to mimic a shadow. Both rectangles and paints are rebuilt from
 * the current bounds on every draw.
 */
package app.pressimage;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;

import app.colors.ColorRes;

/** 一像素边框 */
public class BorderDrawable extends ColorDrawable {

	/** 边框矩形 */
	private Rect borderRect = null;

	/** 边线画笔 */
	private Paint borderPaint = null;

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		borderRect = null;
		borderPaint = null;

		// 边框矩形
		if (borderRect == null) {
			Rect r = getBounds();
			// Same width as the bounds, moved down 2 px: bounds (0,0,100,40) give (0,2,100,42).
			borderRect = new Rect(r.left, r.top + 2, r.right, r.bottom + 2);
		}

		// 边线画笔
		if (borderPaint == null) {
			borderPaint = new Paint();
			borderPaint.setAntiAlias(false);
			borderPaint.setColor(ColorRes.borderColor);
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(1);
		}

		canvas.drawRect(borderRect, borderPaint);

		borderPaint = null;

		// 模拟阴影1像素
		if (borderPaint == null) {
			borderPaint = new Paint();
			borderPaint.setAntiAlias(false);
			borderPaint.setColor(Color.WHITE);
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(1);
		}

		borderRect = null;

		if (borderRect == null) {
			Rect r = getBounds();
			// One pixel below the first outline: bounds (0,0,100,40) give (0,3,100,43).
			borderRect = new Rect(r.left, r.top + 3, r.right, r.bottom + 3);
		}

		canvas.drawRect(borderRect, borderPaint);
	}

}
