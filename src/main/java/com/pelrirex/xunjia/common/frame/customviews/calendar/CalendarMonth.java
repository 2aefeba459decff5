package com.pelrirex.xunjia.common.frame.customviews.calendar;

import java.util.Date;

/**
 * The month the calendar pickers show: month (0-11), year, a date in it and its title.
 */
public class CalendarMonth extends MonthDescriptor {

    public CalendarMonth(int month, int year, Date date, String label) {
        super(month, year, date, label);
    }
}
