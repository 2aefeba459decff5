package com.pelrirex.xunjia.common.frame.customviews.calendar;

import android.app.Activity;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * The month grid of the calendar pickers (a MonthView on the activity's R.id.title and
 * R.id.calendar_grid); a tap on a day goes to the listener.
 */
public class CalendarView extends MonthView {

    public interface CalendarDaySelectListener {
        void onDaySelected(CalendarDay day);
    }

    public CalendarView(Activity activity, DateFormat dateFormat, final CalendarDaySelectListener listener) {
        super(activity, dateFormat, new CellClickListener() {
            @Override
            public void onCellClick(MonthCellDescriptor cell) {
                listener.onDaySelected((CalendarDay) cell);
            }
        });
    }

    /**
     * Weekday headers follow the calendar's first day of the week.
     */
    public void setCalendar(Calendar calendar) {
        updateWeekdayHeaders(calendar);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void showMonth(CalendarMonth month, List<List<CalendarDay>> weeks) {
        setMonth(month, (List) weeks);
    }

    /**
     * Redraws the shown month after its days changed (selection, prices).
     */
    public void refresh() {
        init();
    }
}
