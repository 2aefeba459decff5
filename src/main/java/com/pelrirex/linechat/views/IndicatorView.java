package com.pelrirex.linechat.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of dots, one per emoji page; the dot of the shown page is dark.
 */
public class IndicatorView extends LinearLayout {

	public IndicatorView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
	}

	public IndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	/** Makes one dot per page and marks the first. */
	public void setCount(int count) {
		removeAllViews();
		int size = (int) (6 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			View dot = new View(getContext());
			LayoutParams lp = new LayoutParams(size, size);
			lp.leftMargin = size / 2;
			lp.rightMargin = size / 2;
			dot.setLayoutParams(lp);
			dot.setBackgroundDrawable(dot(i == 0));
			addView(dot);
		}
	}

	/** Moves the mark from page from to page to. */
	public void select(int from, int to) {
		if (from >= 0 && from < getChildCount()) {
			getChildAt(from).setBackgroundDrawable(dot(false));
		}
		if (to >= 0 && to < getChildCount()) {
			getChildAt(to).setBackgroundDrawable(dot(true));
		}
	}

	private static GradientDrawable dot(boolean selected) {
		GradientDrawable d = new GradientDrawable();
		d.setShape(GradientDrawable.OVAL);
		d.setColor(selected ? Color.DKGRAY : Color.LTGRAY);
		return d;
	}
}
