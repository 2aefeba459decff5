/*
 * Holds what one calendar grid cell needs: its date, whether it lies in the displayed month,
 * whether it can be picked, whether it is today, and a SupLineInfo that supplies the day number,
 * price and day note. MonthView reads these values to fill and style each cell view, and it stores
 * the whole descriptor as that view's tag.
 */
package com.pelrirex.xunjia.common.frame.customviews.calendar;

import com.pelrirex.xunjia.supplier.mine.entities.SupLineInfo;

import java.io.Serializable;
import java.util.Date;

/**
 * Describes a single date cell
 */
public class MonthCellDescriptor implements Serializable
{
    private final Date date;
    private final boolean isCurrentMonth;
    private boolean isSelectable;
    private boolean isToday;
    /**
     * Every cell needs one, because toString and MonthView.init both call methods on it without a
     * null check.
     */
    private SupLineInfo lineInfo;

    public MonthCellDescriptor(Date date, boolean isCurrentMonth, boolean isSelectable, boolean isToday, SupLineInfo lineInfo)
    {
        this.date = date;
        this.isCurrentMonth = isCurrentMonth;
        this.isSelectable = isSelectable;
        this.isToday = isToday;
        this.lineInfo = lineInfo;
    }

    public Date getDate()
    {
        return date;
    }

    public boolean isCurrentMonth()
    {
        return isCurrentMonth;
    }

    public boolean isSelectable()
    {
        return isSelectable;
    }

    public boolean isToday()
    {
        return isToday;
    }

    public SupLineInfo getLineInfo() {
        return lineInfo;
    }

    @Override
    public String toString()
    {
        // Calls lineInfo.getDay(), so this also needs a non-null lineInfo.
        return "MonthCellDescriptor{" +
                "date=" + date +
                ", value=" + lineInfo.getDay() +
                ", isCurrentMonth=" + isCurrentMonth +
                ", isToday=" + isToday +
                ", isSelectable=" + isSelectable;
    }
}
