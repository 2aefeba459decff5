/*
 * Fills an activity's calendar layout with one month at a time. The constructor finds the title
 * and grid views and loads the price-note strings. setMonth stores a month descriptor and its
 * weeks of cell descriptors, then calls init. init writes the label, shows one grid row per week,
 * and sets each cell's text, state flags and tag. Cells with a day note get three-line styled text
 * from buildCellText, and updateWeekdayHeaders fills the header row.
 */
package com.pelrirex.xunjia.common.frame.customviews.calendar;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.calendar.CalendarCellView;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.supplier.mine.entities.SupLineInfo;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * View that represents a single month.
 */
public class MonthView
{
    TextView titleView;
    CalendarGridView gridView;
    private DateFormat dateFormat;

    /**
     * These are loaded from resources in the constructor, and buildCellText matches a cell's note
     * against them to choose its colour.
     */
    private String priceNote1 = null;
    private String priceNote2 = null;
    private String priceNote3 = null;
    // day line, price line and note of a cell
    private String[] noteParts = {"", "", ""};
    private Activity activity;

    private MonthDescriptor descriptor;
    private List<List<MonthCellDescriptor>> weeks;
    private CellClickListener listener;

    public MonthView(Activity activity, DateFormat dateFormat,
                     CellClickListener listener)
    {
        this.activity = activity;
        this.titleView = (TextView) activity.findViewById(R.id.title);
        this.gridView = (CalendarGridView) activity.findViewById(R.id.calendar_grid);
        this.dateFormat = dateFormat;
        this.listener = listener;

        priceNote1 = activity.getResources().getString(R.string.price_note_1);
        priceNote2 = activity.getResources().getString(R.string.price_note_2);
        priceNote3 = activity.getResources().getString(R.string.price_note_3);
    }

    /**
     * Writes seven weekday names into grid row 0, starting from the calendar's first day of the
     * week. For example, with SUNDAY (1) as the first day, i from 0 to 6 sets DAY_OF_WEEK 1 to 7.
     * Each date is formatted with dateFormat and then shortened by WeekdayFormatter.
     */
    public void updateWeekdayHeaders(Calendar cal) {
        int currentDay = cal.get(Calendar.DAY_OF_WEEK);
        int firstDayOfWeek = cal.getFirstDayOfWeek();
        CalendarRowView firstRow = (CalendarRowView) gridView.getChildAt(0);
        for (int i = 0; i < 7; i++) {
            cal.set(Calendar.DAY_OF_WEEK, firstDayOfWeek + i);
            TextView tv = (TextView) firstRow.getChildAt(i);
            tv.setText(WeekdayFormatter.toNumeral(dateFormat.format(cal.getTime())));
        }
        // Changing DAY_OF_WEEK moved the caller's calendar within its week, so its original
        // weekday is put back here.
        cal.set(Calendar.DAY_OF_WEEK, currentDay);
    }

    private SpannableStringBuilder buildCellText(String[] strs, int fontSize, boolean isCurrentMonth) {
        // The text is day line, then price line, then note, and the span offsets below come from
        // these three lengths.
        SpannableStringBuilder string = new SpannableStringBuilder(strs[0] + strs[1] + strs[2]);
        // Note colouring applies only to cells in the current month. If both notes match, both
        // spans cover the same range and the one added later is the last span set.
        if (strs[2].contains(priceNote2) && isCurrentMonth) {
            string.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.red)), strs[0].length() + strs[1].length(), strs[0].length() + strs[1].length() + strs[2].length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        if (strs[2].contains(priceNote3) && isCurrentMonth) {
            string.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.color_price_empty)), strs[0].length() + strs[1].length(), strs[0].length() + strs[1].length() + strs[2].length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        // The font size passed in is overridden for wide screens. For example, a width of 1080
        // gives 36, a width of 1440 gives 50, and a width of 720 keeps the passed value.
        int width = CommUtil.getScreenWidth(activity);

        if (width > 1079 && width < 1439) {
            fontSize = 36;
        } else if (width > 1439) {
            fontSize = 50;
        }

        CommUtil.logDebug("MonthView", "fontSize="+fontSize+",width="+width);
        // The size starts after strs[0], so the day line keeps the view's own text size while the
        // price and note lines are resized.
        string.setSpan(new AbsoluteSizeSpan(fontSize), strs[0].length(), strs[0].length() + strs[1].length() + strs[2].length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        return string;
    }

    /**
     * Does all of the necessary work to set up the {@link MonthView}.
     */
    void init()
    {
        // Needs descriptor and weeks to be set already, which setMonth does before it calls this
        // method.
        CommUtil.logVerbose("MonthView", "Initializing MonthView for" + System.identityHashCode(this) + " for" + this.descriptor);
        long startMs = System.currentTimeMillis();

        titleView.setText(descriptor.getLabel());

        final int numRows = weeks.size();
        gridView.setNumRows(numRows);
        // Child 0 of the grid is the weekday header, so week i is at child i+1. All six rows get
        // the listener, and any row past weeks.size() is set to GONE. For example, with five
        // weeks, rows 1 to 5 are shown and row 6 is hidden.
        for (int i = 0; i < 6; i++) {
            CalendarRowView weekRow = (CalendarRowView) gridView.getChildAt(i + 1);
            weekRow.setListener(listener);
            if (i < numRows) {
                weekRow.setVisibility(View.VISIBLE);
                List<MonthCellDescriptor> week = weeks.get(i);
                // Cell j goes into child j of the row, so a week can hold no more cells than the
                // row has views.
                for (int j = 0; j < week.size(); j++) {
                    MonthCellDescriptor cell = week.get(j);
                    CalendarCellView cellView = (CalendarCellView) weekRow.getChildAt(j);
                    SupLineInfo info = cell.getLineInfo();
                    // With no note, the cell shows only the day number, in the view's default
                    // style.
                    if (TextUtils.isEmpty(info.getDay_note())) {
                        cellView.setText(String.valueOf(info.getDay()));
                    } else {
                        // The shared noteParts array is overwritten for each cell. This is fine
                        // because buildCellText copies its parts into a new builder.
                        noteParts[0] = info.getDay() + "\n";
                        noteParts[1] = "￥" + info.getP_settlement() + "\n";
                        noteParts[2] = info.getDay_note();
                        cellView.setText(buildCellText(noteParts, activity.getResources().getInteger(R.integer.cell_font_size), cell.isCurrentMonth()));
                    }

                    CommUtil.logDebug("MonthView", "cell.isSelectable()=" + cell.isSelectable() + ",cell.isCurrentMonth()=" + cell.isCurrentMonth() + ",cell.isToday()=" + cell.isToday() + ",day=" + cell.getLineInfo().getDay());
                    cellView.setSelectable(cell.isSelectable());
                    cellView.setCurrentMonth(cell.isCurrentMonth());
                    cellView.setToday(cell.isToday());
                    // The descriptor is stored on the view so that code holding only the view can
                    // get the cell back.
                    cellView.setTag(cell);
                }
            } else {
                weekRow.setVisibility(View.GONE);
            }
        }

        CommUtil.logVerbose("MonthView", "MonthView.init took " + (System.currentTimeMillis() - startMs) + " ms.");
    }

    /**
     * Replaces the month and redraws it at once, so calling this again reuses the same views for
     * another month.
     */
    public void setMonth(MonthDescriptor descriptor, List<List<MonthCellDescriptor>> weeks) {
        this.descriptor = descriptor;
        this.weeks = weeks;
        init();
    }

    /**
     * Simple listener to get notified when a cell has been clicked
     */
    public interface CellClickListener {
        void onCellClick(MonthCellDescriptor cell);
    }
}
