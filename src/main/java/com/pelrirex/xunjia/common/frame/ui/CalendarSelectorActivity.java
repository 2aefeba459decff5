/*
 * Shows a one-month calendar limited to a window between a start date and an end date, and returns
 * the tapped day as a "yyyy-MM-dd" string with RESULT_OK. onCreate reads the three date extras and
 * the title. initCalendar then parses the dates, makes the checked date the current one, sets the
 * arrows and shows the checked month. The arrows step the current year and month and redraw
 * through selectDay, which builds the week rows with buildMonths. The current* fields are the
 * shared navigation state, and nowCalendar is a scratch calendar reused by isOutOfRange and
 * previousMonth.
 */
package com.pelrirex.xunjia.common.frame.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.customviews.calendar.CalendarDay;
import com.pelrirex.xunjia.common.frame.customviews.calendar.CalendarMonth;
import com.pelrirex.xunjia.common.frame.customviews.calendar.CalendarView;
import com.pelrirex.xunjia.common.frame.customviews.calendar.CalendarView.CalendarDaySelectListener;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;
import com.pelrirex.xunjia.common.frame.utils.TitleBar.TitleBarListener;
import com.pelrirex.xunjia.supplier.mine.entities.SupLineInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 获取日历.
 */
public class CalendarSelectorActivity extends Activity implements OnClickListener {

    private CalendarView calendarView;
    private TitleBar titleBar;
    private ImageView prevButton;
    private ImageView nextButton;

    private String sendTeamTimeText; // 正常情况的发团日期开始日期
    private String checkedTimeString; // 默认情况的日期，正常情况的返回日期
    private String destroyTimeString; // 正常情况：发团销毁日期
    /**
     * Appended to each date-only extra so the text fits dateParser's pattern, which has a time
     * part.
     */
    private String timeSuffix = " 00:00:00";
    private Date checkedDate;
    private Date sendTeamDate;
    private Date destroyDate;
    private Calendar checkedCalendar;
    private Calendar sendTeamCalendar;
    private Calendar destroyCalendar;
    /**
     * Scratch calendar that isOutOfRange and previousMonth both overwrite, so it holds no lasting
     * value between calls.
     */
    private Calendar nowCalendar = null;
    private SimpleDateFormat dateParser;
    private DateFormat monthFormat;
    private DateFormat dayFormat;

    /**
     * Every month has at least 28 days, so this day number is valid in any month the arrows reach.
     */
    private int DEFAULT_MAX_DAY = 28;
    // 第一次进入的默认时间

    private int checkedYear;
    private int checkedMonth;
    private int checkedDay;

    private String title;
    /**
     * The current* fields describe the month on screen, while the checked* fields are set only
     * once, from the checkedTime extra.
     */
    private String currentTimeString;
    private Date currentDate;
    private Calendar currentCalendar;
    private int currentYear;
    private int currentMonth;
    private int currentDay;

    private int sendTeamYear;

    private int sendTeamMonth;
    private int sendTeamDay;

    private int destroyYear;
    private int destroyMonth;
    private int destroyDay;

    private final CalendarDaySelectListener dayClickListener = new DayClickListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AppUtils.logDebug("CalendarSelectorActivity", "onCreate.");
        setContentView(R.layout.activity_calendar);

        nowCalendar = Calendar.getInstance();

        sendTeamTimeText = this.getIntent().getStringExtra("sendTeamTime");
        // A missing extra turns into the text "null 00:00:00". That text is not empty, so the
        // later parse throws, the exception is caught, and the matching fields keep their
        // defaults: null objects and zero ints.
        sendTeamTimeText = sendTeamTimeText + timeSuffix;

        checkedTimeString = this.getIntent().getStringExtra("checkedTime");
        checkedTimeString = checkedTimeString + timeSuffix;

        destroyTimeString = this.getIntent().getStringExtra("destory_time");
        destroyTimeString = destroyTimeString + timeSuffix;

        title = this.getIntent().getStringExtra("calendar_title");

        prevButton = (ImageView) findViewById(R.id.ivCalendarBack);
        nextButton = (ImageView) findViewById(R.id.ivCalendarForward);

        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        titleBar = new TitleBar(CalendarSelectorActivity.this, new TitleBarListener() {

            @Override
            public void onBack() {
            }
        });

        // An empty or missing title falls back to the check_send_time string.
        if (!TextUtils.isEmpty(title)) {
            titleBar.setTitle(title);
        } else {
            titleBar.setTitle(getResources().getString(R.string.check_send_time));
        }

        initCalendar();
    }

    /**
     * Fills the checked Date and Calendar plus the year, the day and the 0-based month that
     * Calendar.MONTH gives; a parse failure is swallowed and leaves all of them unset.
     */
    private void parseCheckedTime() {

        try {
            if (!TextUtils.isEmpty(checkedTimeString)) {
                checkedDate = dateParser.parse(checkedTimeString);
                checkedCalendar = Calendar.getInstance();
                checkedCalendar.setTime(checkedDate);
                checkedYear = checkedCalendar.get(Calendar.YEAR);
                checkedMonth = checkedCalendar.get(Calendar.MONTH);
                checkedDay = checkedCalendar.get(Calendar.DATE);
            } else {
                AppUtils.logDebug("CalendarSelectorActivity", "the teamtime is empty.");
            }
        } catch (Exception e) {
        }
    }

    private void parseDestroyTime() {

        try {
            if (!TextUtils.isEmpty(destroyTimeString)) {
                destroyDate = dateParser.parse(destroyTimeString);
                destroyCalendar = Calendar.getInstance();
                destroyCalendar.setTime(destroyDate);
                destroyYear = destroyCalendar.get(Calendar.YEAR);
                destroyMonth = destroyCalendar.get(Calendar.MONTH);
                destroyDay = destroyCalendar.get(Calendar.DATE);
            } else {
                AppUtils.logDebug("CalendarSelectorActivity", "the destorytime is empty.");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Parses the start date the same way. The start and end fields set by this method and
     * parseDestroyTime bound both the navigation and the selectable days.
     */
    private void parseSendTime() {

        try {
            if (!TextUtils.isEmpty(sendTeamTimeText)) {
                sendTeamDate = dateParser.parse(sendTeamTimeText);
                sendTeamCalendar = Calendar.getInstance();
                sendTeamCalendar.setTime(sendTeamDate);
                sendTeamYear = sendTeamCalendar.get(Calendar.YEAR);
                sendTeamMonth = sendTeamCalendar.get(Calendar.MONTH);
                sendTeamDay = sendTeamCalendar.get(Calendar.DATE);
            } else {
                AppUtils.logDebug("CalendarSelectorActivity", "the teamtime is empty.");
            }
        } catch (Exception e) {
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the arrow's space, so the header layout does not shift.
     */
    private void setPrevVisible(boolean visible) {
        if (visible) {
            prevButton.setVisibility(View.VISIBLE);
        } else {
            prevButton.setVisibility(View.INVISIBLE);
        }
    }

    private void setNextVisible(boolean visible) {
        if (visible) {
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setOnClickListener(this);
        } else {
            nextButton.setVisibility(View.INVISIBLE);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void initCalendar() {

        // The parser reads the extras together with their appended time suffix, and the month and
        // day formats come from string resources.
        dateParser = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        monthFormat = new SimpleDateFormat(getString(R.string.month_name_format));
        dayFormat = new SimpleDateFormat(getString(R.string.day_name_format));

        // Parsing must finish before syncCurrentState copies the checked values and before
        // updateArrows compares them with the start and end months.
        parseSendTime();

        parseCheckedTime();

        parseDestroyTime();

        syncCurrentState();

        updateArrows();

        // The view must exist before selectDay, which hands it the calendar and the built month.
        calendarView = new CalendarView(this, dayFormat, dayClickListener);

        // show the month of the checked day
        selectDay(checkedDay);

    }

    private void syncCurrentState() {
        // currentCalendar takes the same Calendar object as checkedCalendar, so the later set
        // calls in selectDay change checkedCalendar too.
        currentDate = checkedDate;
        currentTimeString = checkedTimeString;
        currentCalendar = checkedCalendar;
        currentYear = checkedYear;
        currentMonth = checkedMonth;
        currentDay = checkedDay;
    }

    private void updateArrows() {
        // 根据选中日期与发团、销毁日期的位置决定左右箭头是否显示
        setPrevVisible((checkedMonth != sendTeamMonth) || (checkedYear != sendTeamYear) || (checkedMonth == destroyMonth && checkedYear == destroyYear));

        // When the start, checked and end dates all fall in the same month, the prev arrow is
        // hidden even though the line above showed it for matching the end month.
        if (checkedMonth == sendTeamMonth && checkedMonth == destroyMonth && checkedYear == sendTeamYear && checkedYear == destroyYear) {
            prevButton.setVisibility(View.INVISIBLE);
        }

        // Next shows only while the checked month is earlier than the end month. For example, a
        // checked month of 4 and an end month of 5 in the same year shows it.
        setNextVisible((checkedYear == destroyYear && checkedMonth < destroyMonth) || checkedYear < destroyYear);
    }

    /**
     * Builds the grid as whole weeks of seven cells, from the week that holds the 1st to the week
     * that holds the month's last day. cal is moved in place and ends past the grid, so selectDay
     * reads currentDate before calling this method.
     */
    private List<List<CalendarDay>> buildMonths(CalendarMonth month, Calendar cal) {
        final List<List<CalendarDay>> weeks = new ArrayList<List<CalendarDay>>();
        int dayValue;
        // set date to the first day of the month
        cal.set(Calendar.DAY_OF_MONTH, 1);

        // With weeks starting on Sunday (1) and the 1st on a Wednesday (4), delta is -3, so the
        // grid starts three days earlier. With weeks starting on Monday (2) and the 1st on a
        // Sunday (1), delta is 1, which becomes -6 to step back to the Monday.
        final int delta = cal.getFirstDayOfWeek() - cal.get(Calendar.DAY_OF_WEEK);
        dayValue = delta > 0 ? delta - 7 : delta; // first of month cell to start
        // set the actual date to the first day in the grid
        cal.add(Calendar.DATE, dayValue);

        // Adds weeks while the cursor is still in the shown month or earlier, and never past its
        // year. For December, month + 1 is 12, so the month test stays true into January and the
        // year bound is what ends the loop. For January, a grid that starts in the previous
        // December passes on the year test.
        while ((cal.get(Calendar.MONTH) < month.getMonth() + 1 || cal.get(Calendar.YEAR) < month.getYear())
                && cal.get(Calendar.YEAR) <= month.getYear()) {

            AppUtils.logDebug("CalendarSelectorActivity", "Build->" + cal.getTime());
            final List<CalendarDay> week = new ArrayList<CalendarDay>();
            weeks.add(week);

            // add the cells
            for (int i = 0; i < 7; i++) {
                final Date day = cal.getTime();
                // Cells from the neighbouring months are marked as not current, which keeps them
                // from being checked or treated as out of range.
                boolean isCurrentMonth = cal.get(Calendar.MONTH) == month.getMonth();
                int value = cal.get(Calendar.DAY_OF_MONTH);
                boolean isChecked = isCurrentMonth && isCheckedDay(month, value); // 选中
                boolean isOutOfRange = isOutOfRange(month, value, isCurrentMonth);
                // Each cell carries a new SupLineInfo with only its day number set.
                SupLineInfo supLine = new SupLineInfo();
                supLine.setDay(value);
                week.add(new CalendarDay(day, isCurrentMonth, isOutOfRange, isChecked, supLine));
                cal.add(Calendar.DATE, 1);
            }
        }

        return weeks;

    }

    // 本月中不在发团日期与销毁日期之间的日子
    private boolean isOutOfRange(CalendarMonth month, int value, boolean isCurrentMonth) {
        // Only days of the shown month are tested; cells from neighbouring months always return
        // false.
        if (isCurrentMonth) {
            nowCalendar.setTime(month.getDate());
            nowCalendar.set(Calendar.DAY_OF_MONTH, value);

            // The range is inclusive at both ends. With a start day of 10 and an end day of 20 in
            // this month, days 10 to 20 are in range and days 9 and 21 are out.
            if (nowCalendar.before(destroyCalendar) && nowCalendar.after(sendTeamCalendar) || nowCalendar.compareTo(destroyCalendar) == 0 || nowCalendar.compareTo(sendTeamCalendar) == 0) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    // 判断是否为选中的日子
    private boolean isCheckedDay(CalendarMonth month, int value) {
        // Year and month are compared as well, so the same day number in another shown month is
        // not marked.
        return month.getMonth() == checkedMonth && month.getYear() == checkedYear && value == checkedDay;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 标记页面
        Analytics.onPageStart(this, CalendarSelectorActivity.class.getSimpleName());
        AppUtils.logDebug("CalendarSelectorActivity", "onResume.");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPageEnd(this, CalendarSelectorActivity.class.getSimpleName());
        AppUtils.logDebug("CalendarSelectorActivity", "onPause.");

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        AppUtils.logDebug("CalendarSelectorActivity", "onDestroy.");
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ivCalendarBack:
                previousMonth();
                break;
            case R.id.ivCalendarForward:
                nextMonth();
                break;
        }

    }

    /**
     * Moves forward one month only while the current date lies within the start and end range, and
     * stops at December of the end year.
     */
    private void nextMonth() {
        if (!isInRange()) {
            // out of range drop the job
            return;
        }

        if (currentMonth == 11) {
            if (currentYear == destroyYear)
                return;
            currentMonth = 0;
            currentYear++;
        } else {
            currentMonth++;
        }
        // The new day is never above the end day or above 28: an end day of 15 gives 15, and an
        // end day of 31 gives 28. This keeps the current date within range once the end month is
        // reached, so isInRange still passes.
        int value = Math.min(DEFAULT_MAX_DAY, destroyDay);
        value = (currentMonth == 1 && value > DEFAULT_MAX_DAY) ? DEFAULT_MAX_DAY : value;
        selectDay(value);
        setPrevVisible(true);
        setNextVisible((currentYear == destroyYear && currentMonth < destroyMonth) || currentYear < destroyYear);
    }

    private boolean isInRange() {
        // Both ends of the range are inclusive.
        boolean inRange = (currentDate.after(sendTeamDate) & currentDate.before(destroyDate)) || (currentDate.compareTo(destroyDate) == 0) || (currentDate.compareTo(sendTeamDate) == 0);
        if (!inRange) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * Moves currentCalendar to the given day of the current year and month, records the result as
     * currentDate, and shows that month with a newly built grid. Any exception is caught, for
     * example when currentCalendar is null because the checked time failed to parse, and nothing
     * is shown then.
     */
    public void selectDay(int day) {
        try {

            currentCalendar.set(currentYear, currentMonth, day);
            calendarView.setCalendar(currentCalendar);
            currentDate = currentCalendar.getTime();
            final Date monthDate = currentDate;
            CalendarMonth initialMonth = new CalendarMonth(currentMonth, currentYear, monthDate, monthFormat.format(currentDate));
            calendarView.showMonth(initialMonth, buildMonths(initialMonth, currentCalendar));
        } catch (Exception e) {
        }

    }

    private void previousMonth() {

        if (!isInRange()) {
            return;
        }

        // At January the method steps back a year, unless it is already in the start year.
        if (currentMonth == 0) {
            if (currentYear == sendTeamYear) {
                return;
            }

            currentMonth = 11;
            currentYear--;
        } else {
            currentMonth--;
        }
        // Example: sendTeamDay 5 gives 28, and 31 stays 31 but is cut to the month's length (30 in
        // April). February is clamped to 28.
        nowCalendar.set(currentYear, currentMonth, 1);
        int value = Math.min(Math.max(sendTeamDay, DEFAULT_MAX_DAY), nowCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        value = (currentMonth == 1 && value > DEFAULT_MAX_DAY) ? DEFAULT_MAX_DAY : value;
        // Outside February, the chosen day is at least the start day once the start month is
        // reached, so the current date stays in range.
        selectDay(value);
        setPrevVisible((currentYear == sendTeamYear && currentMonth > sendTeamMonth) || currentYear > sendTeamYear);
        setNextVisible(true);
    }

    /**
     * Accepts only days inside the shown month and inside the start and end range; any other tap
     * is ignored and the page stays open.
     */
    private class DayClickListener implements CalendarDaySelectListener {

        @Override
        public void onDaySelected(CalendarDay day) {
            // 获取发团日期
            if (day != null && !day.isOutOfRange() && day.isCurrentMonth()) {
                String selectedTime = android.text.format.DateFormat.format("yyyy-MM-dd", day.getDate()).toString();
                Intent intent = new Intent();
                // The picked day goes back under "send_teamtime" as a date with no time part.
                intent.putExtra("send_teamtime", selectedTime.toString());
                setResult(Activity.RESULT_OK, intent);
                AppUtils.finishActivity(CalendarSelectorActivity.this);
            }

        }
    }

}
