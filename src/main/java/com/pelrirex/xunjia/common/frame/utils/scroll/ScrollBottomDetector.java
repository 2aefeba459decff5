package com.pelrirex.xunjia.common.frame.utils.scroll;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.pelrirex.xunjia.common.frame.utils.CommUtil;

/**
 * 嵌套ScrollView的listView，在滑动到底时不会进行翻页，所以提供了这样的一个工具类，监测在listView在listener注册过的情况下 已滑动到底部，触发
 * 
 */
public class ScrollBottomDetector {

	private ScrollView scrollView;
	private OnScrollBottomListener listener;

	private int touchCount;
	private boolean callbackSent;

	/**
	 * Message 1 is handled 200 ms after a touch event. It reports the bottom only if a move
	 * happened since the last check, and at most once per gesture.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (touchCount > 0) {
					touchCount = 0;
					View view = scrollView.getChildAt(0);
					CommUtil.log("ScrollViewUtils", "mCallBack = " + callbackSent);
		            // Bottom is reached when the child's measured height fits within offset plus
		            // visible height, e.g. 1500 <= 1000 + 500.
		            if(!callbackSent && view.getMeasuredHeight() <= scrollView.getScrollY() + scrollView.getHeight()){
		            	if (listener != null) {
		            		listener.onScrolledToBottom();
		            		callbackSent = true;
		            		removeMessages(1);
		            	}
		            }
				}
				break;
			}
		};
	};

	public ScrollBottomDetector(ScrollView scrollView) {
		this.scrollView = scrollView;
		touchCount = 0;
		callbackSent = false;
	}

	/**
	 * 设置listener，所有的处理结果在具体的listener中处理
	 * @param listener
	 */
	public void setOnScrollBottomListener(OnScrollBottomListener listener) {
		this.listener = listener;
		scrollView.setOnTouchListener(new android.view.View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// Lifting the finger re-arms the callback for the next gesture.
					if (callbackSent) {
						touchCount = 0;
						handler.removeMessages(1);
					}
					callbackSent = false;
					break;
				case MotionEvent.ACTION_MOVE:
					touchCount++;
					break;
				}
				handler.sendEmptyMessageDelayed(1, 200);
				// Returning false leaves the event to the ScrollView so it still scrolls.
				return false;
			}

		});
	}

	/**
	 * 对应的监听器，根据监听结果判断是否进行其他业务操作
	 * 
	 */
	public interface OnScrollBottomListener {
		public void onScrolledToBottom();
	}

}
