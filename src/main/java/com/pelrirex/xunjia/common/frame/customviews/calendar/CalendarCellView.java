package com.pelrirex.xunjia.common.frame.customviews.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 日历单元格. "selectable" marks a day that cannot be picked (grey), currentMonth a day of the shown
 * month (days of the neighbouring months are light), today the picked day (highlighted).
 */
public class CalendarCellView extends TextView {

    private boolean selectable = false;
    private boolean currentMonth = false;
    private boolean today = false;

    public CalendarCellView(Context context) {
        this(context, null);
    }

    public CalendarCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        updateLook();
    }

    public void setCurrentMonth(boolean currentMonth) {
        this.currentMonth = currentMonth;
        updateLook();
    }

    public void setToday(boolean today) {
        this.today = today;
        updateLook();
    }

    private void updateLook() {
        if (!currentMonth) {
            setTextColor(Color.LTGRAY);
        } else if (selectable) {
            setTextColor(Color.GRAY);
        } else {
            setTextColor(today ? Color.WHITE : Color.BLACK);
        }
        setBackgroundColor(today && currentMonth ? Color.rgb(0x10, 0xa6, 0xe2) : Color.TRANSPARENT);
    }
}
