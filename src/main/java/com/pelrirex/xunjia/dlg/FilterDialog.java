/*
 * An AlertDialog that shows dlg_single_choice and reports back-key presses and horizontal flings
 * to optional listeners. onCreate sets the layout and builds the GestureDetector, and touch events
 * reaching the dialog are then fed to it. Its fling callback measures the horizontal travel
 * between the first and last events against a 150 pixel threshold.
 */
package com.pelrirex.xunjia.dlg;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.util.AppUtils;

public class FilterDialog extends AlertDialog {

	private Context context;

	public FilterDialog(Context context) {
		super(context);
		this.context = context;
	}

	public FilterDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.dlg_single_choice);
		initGestureDetector();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			AppUtils.log("FilterDialog", "the button of back is clicked.");
			if (backListener != null) {
				backListener.onBack();
			}
			break;
		default:
			break;
		}
		// After the listener runs, the back key still goes to the superclass, so the dialog's
		// normal back handling is kept.
		return super.onKeyDown(keyCode, e);
	}

	private GestureDetector gestureDetector;

	private void initGestureDetector() {
		// The detector is built only here, so onTouchEvent depends on onCreate having run first.
		gestureDetector = new GestureDetector(context, gestureListener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			AppUtils.log("FilterDialog", "onDown");
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (swipeListener != null) {
				AppUtils.log("FilterDialog", "onFling");
				// The callbacks follow finger movement. A move right of more than 150 px calls
				// onSwipeLeft: from x 100 to x 300 the difference is 200. A move left of more than
				// 150 px calls onSwipeRight, and a travel of exactly 150 calls neither.
				if ((e2.getX() - e1.getX()) > 150) {// 手指向右滑动
					AppUtils.log("FilterDialog", "左滑");
					swipeListener.onSwipeLeft();
				}
				if ((e1.getX() - e2.getX()) > 150) {// 手指向左滑动
					AppUtils.log("FilterDialog", "右滑");
					swipeListener.onSwipeRight();
				}
			}
			// Returning false means the fling is not reported as consumed.
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			AppUtils.log("FilterDialog", "onLongPress");
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	};

	private OnBackListener backListener;
	private OnSwipeListener swipeListener;

	public interface OnBackListener {
		void onBack();
	}

	public interface OnSwipeListener {
		void onSwipeRight();

		void onSwipeLeft();
	}

	public void setSwipeListener(OnSwipeListener swipeListener) {
		this.swipeListener = swipeListener;
	}

	public void setBackListener(OnBackListener backListener) {
		this.backListener = backListener;
	}

}
