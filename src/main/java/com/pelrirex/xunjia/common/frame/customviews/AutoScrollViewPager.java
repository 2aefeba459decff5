/*
 * Pages a ViewPager on a timer and tunes its scroll speed. startAutoScroll and
 * startAutoScrollDelayed set autoScrolling and post message 0. ScrollHandler answers each message
 * with scrollToNext and reposts after interval, so the loop runs until stopAutoScroll removes the
 * pending message. onTouchEvent pauses the loop for the length of a touch and applies
 * slideBorderMode at the first and last page. initScroller swaps in a ScaledScroller, which
 * setScrollDurationFactor then adjusts.
 */
package com.pelrirex.xunjia.common.frame.customviews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;

public class AutoScrollViewPager extends ViewPager {

	private ScrollHandler scrollHandler;

	private boolean scrollerEnabled;

	private long interval = 1500; 
	private int direction = 1; 
	private boolean cycle = true;
	private boolean stopScrollWhenTouch = true; 
	/**
	 * 0 does nothing special at the edges, 1 jumps to the opposite end, and 2 hands the drag to
	 * the parent; onTouchEvent reads it.
	 */
	private int slideBorderMode = 0; 
	private boolean borderAnimation = true; 

	private boolean autoScrolling = false; 
	private boolean touchPaused = false; 
	private float lastX = 0; 
	private float downX = 0; 
	private ScaledScroller fixedScroller = null;

	private boolean enabled = true;

	public AutoScrollViewPager(Context context) {
		super(context);
		initHandler();
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);			
		initHandler();	
	}	

	private void initHandler() {
		scrollHandler = new ScrollHandler();
		initScroller();
	}	

	
	public void startAutoScroll() {
		autoScrolling = true;
		scheduleScroll(interval);
	}

	
	/**
	 * Only the first step waits intervalTime; every later step uses interval, because
	 * ScrollHandler reschedules with that field.
	 */
	public void startAutoScrollDelayed(int intervalTime) {
		autoScrolling = true;
		scheduleScroll(intervalTime);
	}

	public void stopAutoScroll() {
		autoScrolling = false;
		scrollHandler.removeMessages(0);
	}

	/**
	 * Needs initScroller to have succeeded; if the reflection failed, fixedScroller is still null
	 * and this call throws NullPointerException.
	 */
	public void setScrollDurationFactor(double scrollFactor) {
		fixedScroller.setScaleFactor(scrollFactor);
	}

	private void scheduleScroll(long delay) {
		// Clearing first keeps at most one pending scroll message, so repeated starts do not speed
		// up the loop.
		scrollHandler.removeMessages(0);
		scrollHandler.sendEmptyMessageDelayed(0, delay);
	}

	// 通过反射替换ViewPager内部的Scroller，以便调整滚动速度
	private void initScroller() {
		// Runs from the constructor after super, so ViewPager has already created its own scroller
		// and it is replaced here; on any reflection error that scroller stays in place.
		try {
			Field f;
			Field interpolator;
			f = ViewPager.class.getDeclaredField("mScroller");
			f.setAccessible(true);
			interpolator = ViewPager.class.getDeclaredField("sInterpolator");
			interpolator.setAccessible(true);

			fixedScroller = new ScaledScroller(getContext(),
					(Interpolator) interpolator.get(null));
			f.set(this, fixedScroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	
	public void scrollToNext() {
		PagerAdapter mPagerAdapter = getAdapter();
		int currentItem = getCurrentItem();
		if (mPagerAdapter != null) {
			int pageCount = mPagerAdapter.getCount();
			if (pageCount > 1) {
				// Direction 0 steps back and any other value steps forward. Example with 5 pages
				// and direction 1: from item 4, next is 5, which equals pageCount, so with cycle
				// on it wraps to item 0 and with cycle off nothing moves.
				int next = (direction == 0 ? currentItem - 1 : currentItem + 1);
				if (next < 0) {
					if (cycle) {
						setCurrentItem(pageCount - 1, borderAnimation);
					}
				} else if (next == pageCount) {
					if (cycle) {
						setCurrentItem(0, borderAnimation);
					}
				} else {
					setCurrentItem(next, true);
				}
			}
		}
	}

	/**
	 * 此控件是否可用
	 */
	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return enabled ? super.onInterceptTouchEvent(ev) : false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!enabled) {
			return false;
		} else {
			if (stopScrollWhenTouch) {
				if ((ev.getAction() == MotionEvent.ACTION_DOWN)
						&& autoScrolling) {
					// touchPaused records that this touch stopped the loop, so only that touch's
					// ACTION_UP restarts it, with a full interval.
					touchPaused = true;
					stopAutoScroll();
				} else if (ev.getAction() == MotionEvent.ACTION_UP
						&& touchPaused) {
					touchPaused = false;
					startAutoScroll();
				}
			}
			if (slideBorderMode == 2 || slideBorderMode == 1) {
				lastX = ev.getX();
				if (ev.getAction() == MotionEvent.ACTION_DOWN) {
					downX = lastX;
				}
				int currentItem = getCurrentItem();
				PagerAdapter adapter = getAdapter();
				int pageCount = 0;
				if (adapter != null) {
					pageCount = adapter.getCount();
				}
				// Edge case: the first page with the finger moved right or not at all, or the last
				// page with the finger moved left. Example with 5 pages in mode 1: item 0 jumps to
				// 4 and item 4 jumps to 0.
				if ((currentItem == 0 && downX <= lastX)
						|| (currentItem == pageCount - 1 && downX >= lastX)) {
					if (slideBorderMode == 2) {
						getParent().requestDisallowInterceptTouchEvent(false);
					} else {
						if (pageCount > 1) {
							setCurrentItem(pageCount - currentItem - 1,
									borderAnimation);
						}
						getParent().requestDisallowInterceptTouchEvent(true);
					}
					return super.onTouchEvent(ev);
				}
			}
			// Outside the edge case, the pager keeps the gesture from ancestors such as scroll
			// views.
			getParent().requestDisallowInterceptTouchEvent(true);
			return super.onTouchEvent(ev);
		}

	}

	public void setScroller(boolean scrollerEnabled) {
		this.scrollerEnabled = scrollerEnabled;
	}

	public long getInterval() {
		return interval;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public int getDirection() {
		return (direction == 0 ? 0 : 1);
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public void setCycle(boolean cycle) {
		this.cycle = cycle;
	}

	public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
		this.stopScrollWhenTouch = stopScrollWhenTouch;
	}

	
	public int getSlideBorderMode() {
		return slideBorderMode;
	}

	public void setSlideBorderMode(int slideBorderMode) {
		this.slideBorderMode = slideBorderMode;
	}

	public void setBorderAnimation(boolean isBorderAnimation) {
		this.borderAnimation = isBorderAnimation;
	}

	private class ScrollHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				scrollToNext();
				scheduleScroll(interval);
			}
		}
	}
}
