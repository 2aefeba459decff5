/*
 * Shows one month of a calendar and lets the user pick a day between a start time (sendTeamTime)
 * and an end time (destroyTime), with the view opening on checkedTime. All three come from intent
 * extras and are parsed into Calendar fields; selectDay then rebuilds the month grid through
 * buildMonthRows and passes it to CalendarAdapter. The back and forward arrows move one month at a
 * time, but only while the selected date lies inside the range. Tapping an in-month day that
 * isSelectable marks as false returns that day as yyyy-MM-dd under "send_teamtime" with RESULT_OK.
 */
package com.pelrirex.xunjia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.pelrirex.xunjia.calendar.CalendarAdapter;
import com.pelrirex.xunjia.calendar.CalendarDay;
import com.pelrirex.xunjia.calendar.CalendarMonth;
import com.pelrirex.xunjia.model.supplier.SupLineInfo;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.TitleBar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日历界面
 */
public class CalendarSelectorActivity extends Activity implements View.OnClickListener{
	private Calendar sendCalendar;	//出团日期
	private int sendYear;
	private int sendMonth;
	private int sendDay;
	private Date sendDate;
	private SimpleDateFormat timeFormat;
	private DateFormat monthFormat;
	private DateFormat dayFormat;
	private String sendTeamTime;
	private Date destroyDate;
	private Date checkedDate;
	private Date selectedDate;
	private String savedCheckedTime;
	/**
	 * After initSelectionFromChecked this is the same object as selectedCalendar, so selectDay and
	 * buildMonthRows change it too; the checkedYear, checkedMonth and checkedDay ints keep the
	 * original values.
	 */
	private Calendar checkedCalendar;
	private Calendar destroyCalendar;
	private Calendar selectedCalendar;
	private int checkedYear;
	private int checkedMonth;
	private int checkedDay;
	private int destroyYear;
	private int destroyMonth;
	private int destroyDay;
	private int selectedYear;
	private int selectedMonth;
	private int selectedDay;
	private ImageView backButton;
	private ImageView forwardButton;
	private TitleBar titleBar;
	private String checkedTime;
	private String destroyTime;
	private CalendarAdapter calendarView;
	private final CalendarAdapter.CalendarDayListener daySelectListener = new DaySelectListener();
	private String titleText;
	private final int maxDay = 28;	//2月份最多28天
	private String timeSuffix = " 00:00:00";
	
	/**
	 * A scratch Calendar reused by isSelectable and previousMonth. It is created in onCreate
	 * before initCalendar, because both of those run during setup.
	 */
	private Calendar tempCalendar = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.trace("CalendarSelectorActivity", "onCreate.");
		setContentView(R.layout.activity_calendar);
		tempCalendar = Calendar.getInstance();
		sendTeamTime = getIntent().getStringExtra("sendTeamTime");
		// A missing extra becomes the text "null 00:00:00", which is not empty. The parse then
		// throws, the exception is swallowed, and the date fields stay null.
		sendTeamTime = sendTeamTime + timeSuffix;
		checkedTime = getIntent().getStringExtra("checkedTime");
		checkedTime = checkedTime + timeSuffix;
		destroyTime = getIntent().getStringExtra("destory_time");
		destroyTime = destroyTime + timeSuffix;
		titleText = getIntent().getStringExtra("calendar_title");
		backButton = (ImageView) findViewById(R.id.ivCalendarBack);
		forwardButton = (ImageView) findViewById(R.id.ivCalendarForward);
		backButton.setOnClickListener(this);
		forwardButton.setOnClickListener(this);
		titleBar = new TitleBar(this, new TitleBar.TitleBarListener() {
        	@Override
            public void onBackClick() {
        	    //do nothing
            }
		});
		if(!TextUtils.isEmpty(titleText)){
			titleBar.setTitle(titleText);
		} else {
			titleBar.setTitle(getResources().getString(R.string.check_send_time));
		}
		initCalendar();
	}
	/**
	 * On success it fills checkedDate, checkedCalendar and 0-based checkedMonth. Any parse failure
	 * leaves them at null or 0.
	 */
	private void parseCheckedTime() {
		try {
			if(!TextUtils.isEmpty(checkedTime)) {
				this.checkedDate = timeFormat.parse(checkedTime);
				checkedCalendar = Calendar.getInstance();
				checkedCalendar.setTime(checkedDate);
				checkedYear = checkedCalendar.get(Calendar.YEAR);
				checkedMonth = checkedCalendar.get(Calendar.MONTH);//0-11
				checkedDay = checkedCalendar.get(Calendar.DAY_OF_MONTH);
			} else {
			    AppUtils.trace("CalendarSelectorActivity", "the teamtime is empty.");
			}
		} catch (Exception e) {
		    
		}
	}
	private void parseDestroyTime() {
		try {
			if(!TextUtils.isEmpty(destroyTime)){
				this.destroyDate = timeFormat.parse(destroyTime);
				destroyCalendar = Calendar.getInstance();
				destroyCalendar.setTime(destroyDate);
				destroyYear = destroyCalendar.get(Calendar.YEAR);
				destroyMonth = destroyCalendar.get(Calendar.MONTH);//0-11
				destroyDay = destroyCalendar.get(Calendar.DAY_OF_MONTH);
			} else{
			    AppUtils.trace("CalendarSelectorActivity", "the destorytime is empty.");
			}
		} catch (Exception e) {
		    
		}
	}
	private void parseSendTime() {
		try {
			if(!TextUtils.isEmpty(sendTeamTime)){
				this.sendDate = timeFormat.parse(sendTeamTime);
				sendCalendar = Calendar.getInstance();
				sendCalendar.setTime(sendDate);
				sendYear = sendCalendar.get(Calendar.YEAR);
				sendMonth = sendCalendar.get(Calendar.MONTH);//0-11
				sendDay = sendCalendar.get(Calendar.DAY_OF_MONTH);
			} else{
			    AppUtils.trace("CalendarSelectorActivity", "the teamtime is empty.");
			}
		} catch (Exception e) {
		    
		}
	}
	
	private void setBackVisible(boolean visible) {
		if (visible) {
			backButton.setVisibility(View.VISIBLE);
		} else {
			backButton.setVisibility(View.INVISIBLE);
		}
	}
	
	private void setForwardVisible(boolean visible) {
		if (visible) {
			forwardButton.setVisibility(View.VISIBLE);
			forwardButton.setOnClickListener(this);
		} else {
			forwardButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Order matters here. The formats must exist before parsing. The selection is copied from the
	 * checked date before the arrows are set. calendarView must be built before selectDay, which
	 * calls it.
	 */
	@SuppressLint("SimpleDateFormat")
	private void initCalendar() {
		timeFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		monthFormat = new SimpleDateFormat(this.getString(R.string.month_name_format));
		dayFormat = new SimpleDateFormat(this.getString(R.string.day_name_format));
		
		parseSendTime();
		parseCheckedTime();
		parseDestroyTime();

		initSelectionFromChecked();
		updateArrows();
		calendarView = new CalendarAdapter(this,dayFormat,daySelectListener);
		selectDay(checkedDay);
	}
	private void initSelectionFromChecked() {
		// These fields are copied by reference: selectedCalendar and checkedCalendar become the
		// same Calendar.
		selectedDate = checkedDate;
		savedCheckedTime = checkedTime;
		selectedCalendar = checkedCalendar;
		selectedYear = checkedYear;
		selectedMonth = checkedMonth;
		selectedDay = checkedDay;
	}
	/**
	 * The back arrow shows when the checked month differs from the send month, or when it is the
	 * destroy month. It is hidden when send, destroy and checked all fall in one month. The
	 * forward arrow shows while the checked month is before the destroy month.
	 */
	private void updateArrows() {
		setBackVisible(checkedMonth != sendMonth || checkedYear != sendYear
				|| (checkedMonth == destroyMonth && checkedYear == destroyYear));
		if ((checkedMonth == sendMonth && checkedMonth == destroyMonth)
				&& (checkedYear == sendYear && checkedYear == destroyYear)) {
			backButton.setVisibility(View.INVISIBLE);
		}
		setForwardVisible((checkedYear == destroyYear && checkedMonth < destroyMonth)
				|| checkedYear < destroyYear);
	}

	/**
	 * Moves cal to day 1 and then back to the start of its week. For example, with Sunday (1) as
	 * the first day and day 1 on a Wednesday (4), diff is -3. With Monday (2) first and day 1 on a
	 * Sunday (1), diff is 1, becomes -6, and cal goes back six days. Whole 7-day rows are then
	 * added until cal leaves the month. cal is changed in place.
	 */
	private List<List<CalendarDay>> buildMonthRows(CalendarMonth month,
			Calendar cal) {
		final List<List<CalendarDay>> rows = new ArrayList<List<CalendarDay>>();
		final int firstDayOfWeek = cal.getFirstDayOfWeek();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		final int currentDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		int diff = firstDayOfWeek - currentDayOfWeek;
		if (diff > 0) {
			diff -= 7;
		}
		cal.add(Calendar.DAY_OF_MONTH, diff);
		// A row starts while cal is before the following month or in an earlier year. This lets a
		// January grid that starts in the previous December continue. For December, the break
		// stops the loop once cal rolls into the next year.
		while (cal.get(Calendar.MONTH) < month.getMonth() + 1
				|| cal.get(Calendar.YEAR) < month.getYear()) {
			if (cal.get(Calendar.YEAR) > month.getYear()) {
				break;
			}
			AppUtils.trace("CalendarSelectorActivity", "Build->"+cal.getTime());
			final List<CalendarDay> row = new ArrayList<CalendarDay>();
			rows.add(row);
			for (int i = 0; i < 7; i++) {
				final Date date = cal.getTime();
				final boolean isInMonth = cal.get(Calendar.MONTH) == month.getMonth();
				final int day = cal.get(Calendar.DAY_OF_MONTH);
				// Only the originally checked day, and only in its own month and year, is marked
				// current.
				final boolean isCurrent = isInMonth && day == checkedDay && month.getMonth() == checkedMonth && month.getYear() == checkedYear;				
				final boolean isSelectable = isSelectable(month,day,isInMonth);
				SupLineInfo info = new SupLineInfo();
				info.setDay(day);
				final CalendarDay calendarDay;
				calendarDay = new CalendarDay(date, isInMonth, isSelectable,isCurrent,info);
				row.add(calendarDay);
				cal.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		return rows;
	}

	/**
	 * Returns true for in-month days at or before the send day, or at or after the destroy day,
	 * excluding those two days themselves. With send on day 5 and destroy on day 20 of one month:
	 * day 3 and day 25 give true, while days 5, 10 and 20 give false. The false days are the ones
	 * DaySelectListener accepts.
	 */
	private boolean isSelectable(CalendarMonth month, int day,boolean isInMonth) {
		boolean isSelectable = false;
		if(isInMonth){
			tempCalendar.setTime(month.getDate());
			tempCalendar.set(Calendar.DAY_OF_MONTH, day);
			// 不在出团日期与截止日期之间，且不是这两天本身
			if((!tempCalendar.before(destroyCalendar) || !tempCalendar.after(sendCalendar))
					&& tempCalendar.compareTo(destroyCalendar) != 0 && tempCalendar.compareTo(sendCalendar) != 0){
				isSelectable = true;
			}
		}
		return isSelectable;
	}
	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onPageStart(this, "CalendarSelectorActivity");
		AppUtils.trace("CalendarSelectorActivity", "onResume.");
	}
	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPageEnd(this, "CalendarSelectorActivity");
		AppUtils.trace("CalendarSelectorActivity", "onPause.");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUtils.trace("CalendarSelectorActivity", "onDestroy.");
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.ivCalendarBack:
				previousMonth();
				break;
			case R.id.ivCalendarForward:
				nextMonth();
				break;
		}
	}
	/**
	 * Moves only while isInRange holds. In December it stops when the year already equals the
	 * destroy year.
	 */
	private void nextMonth() {
		if(isInRange()){
			if (selectedMonth == 11) {
				if(selectedYear == destroyYear) return;
				selectedMonth = 0;
				selectedYear += 1;
			} else {
				selectedMonth += 1;
			}
			// The day is min(28, destroyDay): 15 when destroyDay is 15, 28 when it is 31. In the
			// destroy month this keeps the date from passing destroyDay, so isInRange still holds
			// for the next move.
			int minDay = Math.min(maxDay, destroyDay);
			final int day = selectedMonth == 1 && minDay > 28 ? 28 : minDay;
			selectDay(day);
			setBackVisible(true);
			setForwardVisible((selectedYear == destroyYear && selectedMonth < destroyMonth) || selectedYear < destroyYear);
		}
	}
	
	/**
	 * True when selectedDate lies from sendDate to destroyDate inclusive.
	 */
	private boolean isInRange() {
		return (selectedDate.after(sendDate) & selectedDate.before(destroyDate)) || (selectedDate.compareTo(destroyDate) == 0) || (selectedDate.compareTo(sendDate) == 0);
	}
	/**
	 * Moves only while isInRange holds. In January it stops when the year already equals the send
	 * year.
	 */
	private void previousMonth() {
		if(isInRange()) {
			if (selectedMonth == 0) {
				if(selectedYear == sendYear) return;
				selectedMonth = 11;
				selectedYear -= 1;
			} else {
				selectedMonth -= 1;
			}
			// Day 1 is set so that getActualMaximum measures the new month itself rather than a
			// date that rolled over.
			tempCalendar.set(selectedYear, selectedMonth, 1);
			// With sendDay 10 and a 30-day month, max(10, 28) is 28 and min(28, 30) is 28. With
			// sendDay 30 and a 31-day month the result is 30. A February of 29 days gives 29,
			// which the next line lowers to 28.
			int minDay = Math.min(Math.max(sendDay, maxDay), tempCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
			final int day = selectedMonth == 1 && minDay > 28 ? 28 : minDay;
			selectDay(day);
			setBackVisible((selectedYear == sendYear && selectedMonth > sendMonth) || (selectedYear > sendYear));
			setForwardVisible(true);
		}
	}
	/**
	 * Points selectedCalendar at the new year, month and day, and updates selectedDate and the
	 * title from it. It then rebuilds and shows the grid. Any exception is swallowed, leaving the
	 * previous grid on screen.
	 */
	public void selectDay(int day) {
		try {
			selectedCalendar.set(selectedYear, selectedMonth, day);
			calendarView.setSelectedDate(selectedCalendar);
			selectedDate = selectedCalendar.getTime();
			CalendarMonth currenMonth = new CalendarMonth(selectedMonth, selectedYear, selectedDate, monthFormat.format(selectedDate));
			// buildMonthRows moves selectedCalendar away from the selected day, which is why
			// selectedDate is read first.
			List<List<CalendarDay>> days = buildMonthRows(currenMonth,selectedCalendar);
			calendarView.setMonth(currenMonth, days);	
		} catch (Exception e) {
		    
		}
	}	
    /**
     * A tap is accepted only for an in-month day whose isSelectable flag is false, meaning one
     * from the send day through the destroy day.
     */
    private class DaySelectListener implements CalendarAdapter.CalendarDayListener {
            
		@Override
		public void onDaySelected(CalendarDay day) {
			if(day != null && !day.isSelectable() && day.isInMonth()) {
				CharSequence selectTime = android.text.format.DateFormat.format("yyyy-MM-dd", day.getDate());
				Intent intent = new Intent();
				intent.putExtra("send_teamtime", selectTime.toString());
				setResult(RESULT_OK, intent);
				AppUtils.closeActivity(CalendarSelectorActivity.this);
			}
		}
	}
}
