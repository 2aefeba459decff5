package com.pelrirex.xunjia.common.frame.customviews.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.calendar.CalendarCellView;

/**
 * The month grid: a header row with the weekday names, then six week rows of seven day cells.
 * The rows are built here, so a layout only needs the empty view.
 */
public class CalendarGridView extends LinearLayout {

    private static final int WEEK_ROWS = 6;
    private int numRows = WEEK_ROWS;

    public CalendarGridView(Context context) {
        this(context, null);
    }

    public CalendarGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (int r = 0; r <= WEEK_ROWS; r++) {
            CalendarRowView row = new CalendarRowView(context);
            for (int c = 0; c < 7; c++) {
                CalendarCellView cell = new CalendarCellView(context);
                cell.setGravity(android.view.Gravity.CENTER);
                cell.setBackgroundResource(R.drawable.calendar_cell_bg);
                cell.setTextColor(getResources().getColorStateList(R.color.calendar_cell_text));
                cell.setMinHeight((int) (40 * getResources().getDisplayMetrics().density));
                row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
            addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Number of week rows in use (the others are hidden by MonthView).
     */
    public void setNumRows(int numRows) {
        this.numRows = numRows;
    }
}
