/*
 * A horizontal row that makes itself the click listener of every cell added to it. It forwards
 * each tap, with the tapped view's tag, to the listener given by setListener.
 */
package com.pelrirex.xunjia.common.frame.customviews.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * One row of seven cells of the month grid; a tap on a cell reports the cell's descriptor (its tag).
 */
public class CalendarRowView extends LinearLayout implements View.OnClickListener {

    private MonthView.CellClickListener listener;

    public CalendarRowView(Context context) {
        this(context, null);
    }

    public CalendarRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * LinearLayout's other addView forms end in this one, so every cell gets the row as its click
     * listener however it is added.
     */
    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        child.setOnClickListener(this);
        super.addView(child, index, params);
    }

    public void setListener(MonthView.CellClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped while no listener is set, or when the tag is not a MonthCellDescriptor,
        // a null tag included.
        if (listener != null && v.getTag() instanceof MonthCellDescriptor) {
            listener.onCellClick((MonthCellDescriptor) v.getTag());
        }
    }
}
