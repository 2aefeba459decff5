package app.pressimage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.widget.ImageView;

import app.codec.ImageDecoder;
import app.images2.PngImageData;
import app.images2.PngImageDataSecond;

/** 触摸时变换图片 */
public class PressImageView3 extends ImageView {

	/** 按下图片 */
	private Bitmap pressedBitmap = null;

	/** 正常图片 */
	private Bitmap normalBitmap = null;

	/** @param context 上下文 */
	public PressImageView3(Context context) {
		super(context);
		setupView();
	}

	/** 设置视图 */
	private void setupView() {
		// 按钮图片
		pressedBitmap = ImageDecoder.decodeBase64Image(new PngImageDataSecond().btn_three_press);
		// Both bitmaps are decoded once per view; touches only swap between these two instances.
		normalBitmap = ImageDecoder.decodeBase64Image(new PngImageData().btn_three_normal);
		setImageBitmap(normalBitmap);
		// CENTER draws the bitmap at its own size, centered, without scaling.
		setScaleType(ImageView.ScaleType.CENTER);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only DOWN, UP and CANCEL swap the image; MOVE and other actions leave it as it is.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			setImageBitmap(pressedBitmap);
		} else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			setImageBitmap(normalBitmap);
		}
		// Passing the event on to super keeps click handling and the pressed state.
		return super.onTouchEvent(event);
	}

}
