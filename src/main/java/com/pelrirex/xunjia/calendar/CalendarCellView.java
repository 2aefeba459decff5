/*
 * A calendar day cell that exposes three flags as custom drawable states, so state-list
 * backgrounds or text colors can style selectable, current-month and today cells. Each setter
 * stores its flag and calls refreshDrawableState, which makes the framework call
 * onCreateDrawableState again and merge in every flag that is true.
 */
package com.pelrirex.xunjia.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;

/**
 * 日历单元格
 * 
 */
public class CalendarCellView extends TextView {

	private static final int[] selectableStateSet = new int[] { R.attr.state_selectable };

	private static final int[] currentMonthStateSet = new int[] { R.attr.state_current_month };

	private static final int[] todayStateSet = new int[] { R.attr.state_today };

	public CalendarCellView(Context context) {
		this(context, null);
	}

	public CalendarCellView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CalendarCellView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Defaults to false, so a new cell carries none of the custom states until a setter turns one
	 * on.
	 */
	private boolean selectable = false;

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
		refreshDrawableState();
	}

	private boolean currentMonth = false;

	public void setCurrentMonth(boolean currentMonth) {
		this.currentMonth = currentMonth;
		refreshDrawableState();
	}

	private boolean today = false;

	public void setToday(boolean today) {
		this.today = today;
		refreshDrawableState();
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// Three extra slots are reserved because up to three custom states may be merged below,
		// and mergeDrawableStates writes into the free tail of this array.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 3);
		if (selectable) {
			AppUtils.log("CalendarCellView", "isSelectable is true.");
			mergeDrawableStates(drawableState, selectableStateSet);
		}
		if (currentMonth) {
			AppUtils.log("CalendarCellView", "isCurrentMonth is true.");
			mergeDrawableStates(drawableState, currentMonthStateSet);
		}
		if (today) {
			AppUtils.log("CalendarCellView", "isToday is true.");
			mergeDrawableStates(drawableState, todayStateSet);
		}
		return drawableState;
	}
}
