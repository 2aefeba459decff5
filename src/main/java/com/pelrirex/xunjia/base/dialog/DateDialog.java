/*
 * Year, month and day picker built from three cyclic wheels. setDate fills the wheels and attaches
 * change listeners that resize the day wheel to 28, 29, 30 or 31 entries whenever the year or
 * month moves. The confirm button reports the selection to the DateSelectListener as a
 * year-month-day string, the cancel button calls onCancel, and both close the dialog. setDate or
 * setupWheels has to be called after construction, because the constructor only binds views and
 * leaves the wheels without adapters.
 */
package com.pelrirex.xunjia.base.dialog;

import android.app.Activity;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.adapter.NumericWheelAdapter;
import com.pelrirex.xunjia.util.OnWheelChangedListener;
import com.pelrirex.xunjia.views.WheelView;

import java.util.Arrays;
import java.util.List;

public class DateDialog extends BaseDialog {

	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;
	/**
	 * Range of the year wheel; a wheel index plus minYear gives the year, so index 124 is 2024.
	 */
	private static int minYear = 1900;
	private static int maxYear = 2100;
	private DateSelectListener dateListener;

	public DateDialog(Activity activity) {
		super(activity, R.layout.dialog_time);

		getWindow().setGravity(Gravity.CENTER);

		Display display = getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// The dialog spans the screen width less 50 pixels, for example 1030 on a 1080-wide
		// display.
		p.width = display.getWidth() - 50;
		getWindow().setAttributes(p);

		initDialog();
	}

	public DateDialog setDateListener(DateSelectListener dateListener) {
		this.dateListener = dateListener;
		return this;
	}

	@Override
	public void bindViews() {
		super.bindViews();
		yearWheel = (WheelView) findViewById(R.id.wv_year);
		monthWheel = (WheelView) findViewById(R.id.wv_month);
		dayWheel = (WheelView) findViewById(R.id.wv_day);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_no).setOnClickListener(this);
	}

	/**
	 * Expects month as zero-based (0 is January) and day as one-based, so day 15 selects index 14
	 * of the day wheel.
	 */
	public DateDialog setupWheels(int year, int month, int day, int amOrpm,
			int hour) {
		// months with 31 days and months with 30 days
		String[] monthArray = new String[] { "1", "3", "5", "7", "8", "10",
				"12" };
		String[] daysArray = new String[] { "4", "6", "9", "11" };
		final List<String> monthList = Arrays.asList(monthArray);
		final List<String> getDaysList = Arrays.asList(daysArray);

		yearWheel.setAdapter(new NumericWheelAdapter(minYear, maxYear));
		yearWheel.setCyclic(true);
		yearWheel
				.setLabel(getContext().getResources().getString(R.string.year));
		yearWheel.setCurrentItem(year - minYear);

		// 月
		monthWheel.setAdapter(new NumericWheelAdapter(1, 12));
		monthWheel.setCyclic(true);
		monthWheel.setLabel(getContext().getResources()
				.getString(R.string.month));
		monthWheel.setCurrentItem(month);

		// day
		dayWheel.setCyclic(true);

		// Wheel labels are numbers, so month + 1 as a string is matched against the 31-day and
		// 30-day lists. Anything else is February, which gets 29 days in a Gregorian leap year and
		// 28 otherwise.
		if (monthList.contains(String.valueOf(month + 1))) {
			dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (getDaysList.contains(String.valueOf(month + 1))) {
			dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
			// Leap test: 2024 and 2000 give 29 days, while 1900 gives 28 because it is divisible
			// by 100 but not by 400.
			if ((year % 4 == 0) && (year % 100 != 0) || (year % 400 == 0)) {
				dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
			} else {
				dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
			}
		}
		dayWheel.setLabel(getContext().getResources().getString(R.string.day));
		dayWheel.setCurrentItem(day - 1);

		OnWheelChangedListener wheelChangListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// newValue is the year wheel's index, so index 100 yields 2000 and February then
				// gets 29 days. The month is read from the month wheel's current item.
				int y = newValue + minYear;
				if (monthList.contains(String.valueOf(monthWheel
						.getCurrentItem() + 1))) {
					dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (getDaysList.contains(String.valueOf(monthWheel
						.getCurrentItem() + 1))) {
					dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if ((y % 4 == 0) && (y % 100 != 0) || (y % 400 == 0)) {
						dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
					} else {
						dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
					}
				}
			}
		};

		OnWheelChangedListener wheelChangMonthListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Mirror of the year listener: the new month index plus one picks the day count,
				// and the year comes from the year wheel. For example, index 1 with year 2023
				// gives 28 days.
				int m = newValue + 1;
				if (monthList.contains(String.valueOf(m))) {
					dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (getDaysList.contains(String.valueOf(m))) {
					dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if (((yearWheel.getCurrentItem() + minYear) % 4 == 0)
							&& ((yearWheel.getCurrentItem() + minYear) % 100 != 0)
							|| ((yearWheel.getCurrentItem() + minYear) % 400 == 0)) {
						dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
					} else {
						dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
					}
				}
			}
		};
		yearWheel.addChangingListener(wheelChangListener);
		monthWheel.addChangingListener(wheelChangMonthListener);
		return this;
	}

	public DateDialog setDate(int year, int month, int day) {

		setupWheels(year, month, day, 0, 0);

		return this;
	}

	@Override
	public void initData() {
		super.initData();
	}

	@Override
	public void bindListeners() {
		super.bindListeners();
	}

	@Override
	public void onClick(View v) {
		// For the two registered buttons, notifies the listener if one is set, then closes the
		// dialog in every case.
		switch (v.getId()) {
		case R.id.btn_ok:
			if (dateListener != null) {

				dateListener.onConfirm(this.getSelectedDate());
			}
			break;
		case R.id.btn_no:
			if (dateListener != null)
				dateListener.onCancel();
			break;
		}

		dismiss();
	}

	/**
	 * Converts wheel indexes back to values without zero padding: indexes 124, 0 and 4 give
	 * "2024-1-5".
	 */
	public String getSelectedDate() {
		StringBuffer sb = new StringBuffer();
		sb.append(yearWheel.getCurrentItem() + minYear).append("-")
				.append(monthWheel.getCurrentItem() + 1).append("-")
				.append(dayWheel.getCurrentItem() + 1);
		return sb.toString();
	}

	public interface DateSelectListener {
		void onConfirm(String date);

		void onCancel();
	}
}
