/*
 * Alert dialog showing the dlg_single_choice layout that reports the back key and horizontal
 * flings to listeners supplied by the caller. onCreate sets the layout and builds a
 * GestureDetector. Each touch that reaches onTouchEvent is fed to that detector, and its onFling
 * callback turns a sideways movement of more than 150 pixels into a swipe call.
 */
package com.pelrirex.xunjia.common.frame.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;

public class FilterDialog extends AlertDialog {
	private GestureDetector gestureDetector;
	private BackListener backListener;
	private SwipeListener slideListener;
	private Context context;

	public void setSlideListener(SwipeListener slideListener) {
		this.slideListener = slideListener;
	}

	public void setBackListener(BackListener backListener) {
		this.backListener = backListener;
	}

	public FilterDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public FilterDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_single_choice);
		initGestureDetector();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			AppUtils.log("FilterDialog", "the button of back is clicked.");
			if (backListener != null)
				backListener.onBackPressed();
			break;
		default:
			break;
		}
		// The back listener is only notified; super still handles the key, so the default back
		// handling runs as well.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * OnFilterListener adds nothing to BackListener, so this just stores it as the back listener,
	 * replacing any listener set earlier.
	 */
	public void setOnFilterListener(OnFilterListener listener) { setBackListener(listener); }

	public interface OnFilterListener extends BackListener {
	}

	public interface BackListener {
		public void onBackPressed();
	}

	/**
	 * @Title: initGestureDetector
	 * @Description: 初始化手势检测器。
	 */
	private void initGestureDetector() {
		gestureDetector = new GestureDetector(context, gestureListener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Dialog's own onTouchEvent is not called, so its touch-outside cancel handling does not
		// run. The result is whatever the detector returns, which is false for a down event
		// because onDown returns false.
		return gestureDetector.onTouchEvent(event);
	}

	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			AppUtils.log("FilterDialog", "onLongPress");
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			if (slideListener != null) {
				AppUtils.log("FilterDialog", "onFling");
				// Only horizontal distance is checked, not velocity. From x = 100 to x = 300 the
				// difference is 200, which exceeds 150, so onSwipeLeft runs. At most one branch
				// fires per fling.
				if ((e2.getX() - e1.getX()) > 150) {
					AppUtils.log("FilterDialog", "左滑");
					slideListener.onSwipeLeft();
				}
				if ((e1.getX() - e2.getX()) > 150) {
					AppUtils.log("FilterDialog", "右滑");
					slideListener.onSwipeRight();
				}
			}
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			AppUtils.log("FilterDialog", "onDown");
			return false;
		}
	};

	public interface SwipeListener {
		abstract void onSwipeRight();

		abstract void onSwipeLeft();
	}
}
