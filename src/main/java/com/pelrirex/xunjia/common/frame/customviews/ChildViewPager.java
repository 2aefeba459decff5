/*
 * ViewPager that decides, move by move, whether its parent may intercept touches, and reports
 * near-stationary taps to a listener. It intercepts every event from its own children, so all
 * gestures reach onTouchEvent. A down records the start point and blocks the parent. Each move
 * measures the offset from that point against pixel thresholds chosen by valueLast. An up within 5
 * pixels of the start on both axes counts as a tap and is consumed before ViewPager sees it.
 */
package com.pelrirex.xunjia.common.frame.customviews;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.pelrirex.xunjia.common.frame.utils.AppUtils;

public class ChildViewPager extends ViewPager {

    /**
     * When true, a drag more than 10 pixels to the right blocks the parent and a drag more than 10
     * pixels to the left lets it intercept. When false, the rules in the first branch of
     * onTouchEvent apply.
     */
    private boolean valueLast = false;
    PointF startPoint = new PointF();
    PointF movePoint = new PointF();
    OnSingleTouchListener singleTouchListener;

    public ChildViewPager(Context context) {
        super(context);
    }

    public ChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValueLast(boolean valueLast) {
        this.valueLast = valueLast;
    }

    public boolean getValueLast() {
        return valueLast;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        AppUtils.log("ChildViewPager", "onInterceptTouchEvent");
        // Returning true means the pager's child views never receive touch events; every event
        // arrives here.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean ret;

        // Updated on every event, so on an up it holds the release point used for the tap test.
        movePoint.x = ev.getX();
        movePoint.y = ev.getY();

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            AppUtils.log("ChildViewPager", "ACTION_DOWN");
            startPoint.x = ev.getX();
            startPoint.y = ev.getY();
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float dx = movePoint.x - startPoint.x;
            float dy = movePoint.y - startPoint.y;
            AppUtils.log("ChildViewPager", "ACTION_MOVE x = " + dx + " y = " + dy);

            // The parent is blocked first and only unblocked by the else-if branch. For example,
            // dx=3 and dy=12 lets the parent intercept a downward drag, while dx=25 keeps it
            // blocked whatever dy is. An upward drag (negative dy) never unblocks the parent here.
            if (valueLast == false) {
                getParent().requestDisallowInterceptTouchEvent(true);
                if (Math.abs(dx) > 20) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else if (dy > 5 && Math.abs(dx) < 40) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
            } else {
                if (dx > 10) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else if (dx < -10) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
        }

        if (ev.getAction() == MotionEvent.ACTION_UP) {
            AppUtils.log("ChildViewPager", "ACTION_UP x = " + Math.abs((startPoint.x - movePoint.x)) + " y = " + Math.abs((startPoint.y - movePoint.y)));

            // barely moved between down and up: treat as a single tap
            if (Math.abs((startPoint.x - movePoint.x)) < 5 && Math.abs((startPoint.y - movePoint.y)) < 5) {
                notifySingleTap();
                // Returning here keeps ViewPager from handling this up event.
                return true;
            }
        }
        ret = super.onTouchEvent(ev);
        return ret;
    }

    public void notifySingleTap() {
        // Taps are silently ignored while no listener is set.
        if (singleTouchListener != null) {
            singleTouchListener.onSingleTap();
        }
    }

    public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
        singleTouchListener = onSingleTouchListener;
    }

    public interface OnSingleTouchListener {
        public void onSingleTap();
    }

}
