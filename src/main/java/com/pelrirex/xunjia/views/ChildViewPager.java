/*
 * A ViewPager for use inside a scrolling parent: it takes every touch itself, and decides per drag
 * whether the parent may intercept. A tap with almost no movement goes to an OnSingleTouchListener
 * instead of the pager. valueLast switches between two rules for horizontal drags.
 */
package com.pelrirex.xunjia.views;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.pelrirex.xunjia.util.AppUtils;

/**
 * 嵌套在父容器中使用、可识别单击的viewpager
 * 
 */

public class ChildViewPager extends ViewPager {
	PointF downPoint = new PointF();
	PointF movePoint = new PointF();

	public ChildViewPager(Context context) {
		super(context);
	}

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private boolean valueLast = false;

	public void setValueLast(boolean value) {
		valueLast = value;
	}

	public boolean getValueLast() {
		return valueLast;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		AppUtils.log("ChildViewPager", "onInterceptTouchEvent");
		// Always intercepting sends every event to onTouchEvent, so views inside the pages never
		// get touches.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean retVal = true;
		movePoint.x = ev.getX();
		movePoint.y = ev.getY();

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			AppUtils.log("ChildViewPager", "ACTION_DOWN");
			downPoint.x = ev.getX();
			downPoint.y = ev.getY();
			// Claims the gesture at its start, and the move rules below may hand it back to the
			// parent.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		float x = 0, y = 0;
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			x = movePoint.x - downPoint.x;
			y = movePoint.y - downPoint.y;
			AppUtils.log("ChildViewPager", "ACTION_MOVE x = " + x + " y = " + y);
			if (!valueLast) {
				getParent().requestDisallowInterceptTouchEvent(true);
				// Claims the gesture, then releases it only for a mostly downward drag. At dx 3
				// and dy 12 the parent may intercept, while an upward drag or more than 20 px of
				// dx keeps it here.
				if (Math.abs(x) > 20) // x 明显位移状态下
					getParent().requestDisallowInterceptTouchEvent(true);
				else if (y > 5 && Math.abs(x) < 40) // y 明显位移状态下
					getParent().requestDisallowInterceptTouchEvent(false);
			} else {
				// With valueLast set, a rightward drag over 10 px stays with the pager and a
				// leftward one goes to the parent, while smaller moves keep the earlier choice.
				if (x > 10) {
					getParent().requestDisallowInterceptTouchEvent(true);
				} else if (x < -10) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
			}
		}

		if (ev.getAction() == MotionEvent.ACTION_UP) {
			x = Math.abs(downPoint.x - movePoint.x);
			y = Math.abs(downPoint.y - movePoint.y);
			AppUtils.log("ChildViewPager", "ACTION_UP x = " + x + " y = " + y);
			// Less than 5 px on both axes counts as a tap: the listener is told and ViewPager
			// never sees this ACTION_UP.
			if (x < 5 && y < 5) {
				notifySingleTouch();
				return retVal;
			}
		}

		retVal = super.onTouchEvent(ev);

		return retVal;
	}
	public void notifySingleTouch(){
		if(singleTouchListener != null){
			singleTouchListener.onSingleTouch();
		}
	}
	public void setOnSingleTouchListener(OnSingleTouchListener listener){
		this.singleTouchListener = listener;
	}
	OnSingleTouchListener singleTouchListener;
	public interface OnSingleTouchListener{
		public void onSingleTouch();
	}
}
