/*
 * Describes one displayed month by its numeric month and year, a date within it, and a label.
 * MonthView writes that label into its title view.
 */
package com.pelrirex.xunjia.common.frame.customviews.calendar;

import java.util.Date;

/**
 * Describes a Month
 */
public class MonthDescriptor 
{

    /**
     * Month and year are stored exactly as they are passed in, and nothing here checks their
     * range.
     */
    private final int month;
    private final int year;
    
    private final Date date;
    private String label;

    public MonthDescriptor(int month, int year, Date date, String label) 
    {
        this.month = month;
        this.year = year;
        this.date = date;
        this.label = label;
    }

    public int getMonth() 
    {
        return month;
    }

    public int getYear() 
    {
        return year;
    }

    public Date getDate() {
        return date;
    }

    public String getLabel() 
    {
        return label;
    }

    @Override
    public String toString()
    {
        return "MonthDescriptor{" +
                "label='" + label + '\'' +
                ", month=" + month +
                ", year=" + year +
                '}';
    }
}
