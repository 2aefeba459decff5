/*
 * Fires a callback once when the user drags a ScrollView to its bottom. A touch listener counts
 * drag moves and queues a check 200 ms after every touch event. The handler runs that check on the
 * main thread, comparing the scroll position with the child's height. The handler and the listener
 * share three fields: mIndex (moves since the last check), mCallBack (already fired in this
 * gesture) and the listener itself. SetListener must be called before anything happens, because it
 * installs the touch listener.
 */
package com.pelrirex.xunjia.util;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.pelrirex.network.utils.NetWorkLog;

/**
 * 操作ScrollView到底部时的监听接口
 *
 */
public class ScrollViewUtils {
    private static final String TAG = "ScrollViewUtils";
    private ScrollView sv;
    /**
     * Set once the callback has fired, which blocks repeats until the finger lifts; cleared on
     * every ACTION_UP.
     */
    private boolean mCallBack;
    /**
     * Counts ACTION_MOVE events since the last check; a check runs only when this is above zero,
     * so a tap with no drag never fires.
     */
    private int mIndex;
    private EndListener mEndListener;

    public ScrollViewUtils(ScrollView sv) {
        this.sv = sv;
        this.mIndex = 0;
        this.mCallBack = false;
    }

    /**
     * ScrollView滑动到底部的监听标记
     */
    public interface EndListener {
        void Callback();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates this object, so
     * construct it on the UI thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (mIndex > 0) {
                        mIndex = 0;
                        View mView = sv.getChildAt(0);
                        NetWorkLog.d(TAG, "mCallBack = " + mCallBack);
                        if (!mCallBack) {
                            // Bottom test: for child height 2000, view height 800 and scrollY
                            // 1200, 2000 <= 1200 + 800, so it fires.
                            if (mView.getMeasuredHeight() <= sv.getScrollY()
                                    + sv.getHeight()) {
                                if (mEndListener != null) {
                                    mEndListener.Callback();
                                    //设置不重复回调
                                    mCallBack = true;
                                    // Drops the checks still queued by later touch events, so one
                                    // gesture gives only one callback.
                                    this.removeMessages(1);
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void SetListener(EndListener endListener) {
        this.mEndListener = endListener;
        // Replaces any touch listener already set on the ScrollView.
        sv.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        mIndex++;
                        break;
                    case MotionEvent.ACTION_UP:
                        //未被回调
                        if (mCallBack) {
                            mIndex = 0;
                            mHandler.removeMessages(1);
                        }
                        mCallBack = false;
                        break;
                }
                // Posted for every action, including ACTION_UP, so a check also runs 200 ms after
                // release while a fling is still moving.
                mHandler.sendEmptyMessageDelayed(1, 200);
                // Returning false leaves the event to the ScrollView, so scrolling itself is
                // unchanged.
                return false;
            }
        });
    }
}
