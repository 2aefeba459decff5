/*
 * Slides up a popup window with year, month and day wheels taken from a DateWheelPanel. The year
 * wheel spans the current year minus 20 up to the current year. The constructor positions all
 * wheels from a "year-month-day" string when one is given. Any wheel change rebuilds the day wheel
 * for the selected month's length. Confirm turns the wheel indices into a formatted date, hands it
 * to the TimeCallback and dismisses, so setCallback must be called before the user confirms.
 */
package app.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Calendar;

import app.text.UiLabels;
import app.payment.AppUtils;
import app.ui2.DateWheelPanel;
import app.widget.TextPressButton;
import app.widget.WheelView2;

import wheel.NumericWheelAdapter;
import wheel.OnWheelChangedListener;
import wheel.WheelListView;

public class DatePopup extends PopupWindow {
	// Flipper容器
	private ViewFlipper viewFlipper;
	// 容器View
	private DateWheelPanel contentView = null;
	// 左边选择框
	private WheelView2 yearWheel;
	// 中间选择框
	private WheelView2 monthWheel;
	// 右边选择框
	private WheelView2 dayWheel;

	private TextPressButton confirmButton;

	private TextPressButton cancelButton;

	TimeCallback callback;

	private Activity activity;

	private int currentYear;

	/**
	 * Index 20 is the last year-wheel entry, the current year; it stays the default when no start
	 * date is given.
	 */
	private int yearIndex = 20;
	private int monthIndex = 0;
	private int dayIndex = 0;
	private String selectedTime;

	private NumberWheelAdapter yearAdapter;
	private NumberWheelAdapter monthAdapter;
	private NumberWheelAdapter dayAdapter;
	private String[] titles;

	public DatePopup(Activity act, String selectTime) {
		super(act);
		this.activity = act;
		this.selectedTime = selectTime;

		// 设置好容器View 并设置点击事件
		contentView = new DateWheelPanel(activity);
		viewFlipper = new ViewFlipper(act);
		viewFlipper.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		yearWheel = contentView.wheelLeft;
		monthWheel = contentView.wheelMiddle;
		dayWheel = contentView.wheelRight;
		confirmButton = contentView.doneButton;
		cancelButton = contentView.closeButton;

		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The year is currentYear - (20 - index), so index 18 gives two years before the
				// current year. Month and day indices are zero-based, hence the +1.
				String date = formatDate(currentYear  - (20 - yearWheel.getCurrentItem()),
						monthWheel.getCurrentItem() + 1,
						dayWheel.getCurrentItem() + 1);
				callback.callbackTime(date);
				dismiss();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		final Calendar calendar = Calendar.getInstance();

		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelListView wheel, int oldValue,
					int newValue) {
				updateDays(yearWheel, monthWheel, dayWheel);
			}
		};
		currentYear = calendar.get(Calendar.YEAR);

		// The string must split into at least three numeric parts, or parseInt or the array access
		// throws. A year three years back gives yearIndex 17.
		if (selectTime != null && selectTime.contains("-")) {
			String[] datetime = selectTime.split("-");

			yearIndex = 20 - (currentYear - Integer.parseInt(datetime[0]));
			monthIndex = Integer.parseInt(datetime[1]) - 1;
			dayIndex = Integer.parseInt(datetime[2]) - 1;
		}

		titles = UiLabels.getDateUnits();
		monthAdapter = new NumberWheelAdapter(activity, 1, 12,5);
		monthAdapter.setLabel(titles[1]);
		monthWheel.setAdapter(monthAdapter);
		monthWheel.setCurrentItem(monthIndex);
		monthWheel.addChangingListener(listener);

		yearAdapter = new NumberWheelAdapter(activity, currentYear - 20,
				currentYear, -20);
		yearAdapter.setLabel(titles[0]);
		yearWheel.setAdapter(yearAdapter);
		yearWheel.setCurrentItem(yearIndex);
		yearWheel.addChangingListener(listener);

		// The first pass installs a day adapter so that setCurrentItem has items to select. The
		// second pass clamps the chosen day to the month length and refreshes selectedTime.
		updateDays(yearWheel, monthWheel, dayWheel);
		dayWheel.setCurrentItem(dayIndex);
		updateDays(yearWheel, monthWheel, dayWheel);
		dayWheel.addChangingListener(listener);

		// Flipper加载布局画面
		viewFlipper.addView(contentView);
		// This is 6,000,000 ms. With a single child view, flipping just redisplays the same panel.
		viewFlipper.setFlipInterval(60 * 100000);
		// 设置PopupWindow的View
		this.setContentView(viewFlipper);
		// 设置PopupWindow弹出窗体的宽高
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置PopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置PopupWindow弹出窗体的背景
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// 设置PopupWindow弹出窗体动画效果
		TranslateAnimation traAnima = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		// 设置动画时间
		traAnima.setDuration(500);
		// The panel starts one full own height below its place and moves up to zero offset over
		// 500 ms.
		contentView.startAnimation(traAnima);
		this.update();
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		viewFlipper.startFlipping();
	}

	/**
	 * 根据年月更新日选择框
	 */
	private void updateDays(WheelView2 year, WheelView2 month, WheelView2 day) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)
				+ year.getCurrentItem());
		// Setting the day to 1 before the month stops a later day, such as the 31st, from rolling
		// into the next month when a shorter month is chosen.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		// maxDays is the real length of the selected month, including 29 for a leap-year February.
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		dayAdapter = new NumberWheelAdapter(activity, 1, maxDays,
				calendar.get(Calendar.DAY_OF_MONTH) - 1);
		dayAdapter.setLabel(titles[2]);
		day.setAdapter(dayAdapter);
		// If day 31 was selected and the month has 30 days, curDay becomes 30 and the wheel moves
		// to index 29.
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, false);
		int birthYear = calendar.get(Calendar.YEAR) - 100;

		// The confirm handler reads the wheels directly and does not use this string.
		selectedTime = birthYear + "-" + (month.getCurrentItem() + 1) + "-"
				+ (day.getCurrentItem() + 1);

	}

	private String formatDate(int year, int month, int day) {
		String dateStr = String.valueOf(year) + "-" + String.valueOf(month)
				+ "-" + String.valueOf(day);
		// An unpadded year-month-day string is handed to AppUtils with source pattern yyyy-M-dd
		// and target yyyy-MM-dd.
		String dateStr2 = AppUtils.convertDateFormat(dateStr, "yyyy-M-dd",
				"yyyy-MM-dd");
		return dateStr2;
	}

	/**
	 * Sets 24-size sans-serif text for every wheel item, and records the last index whose text was
	 * requested in currentPosition.
	 */
	private class NumberWheelAdapter extends NumericWheelAdapter {
		int offset;
		int currentPosition;

		public NumberWheelAdapter(Context context, int minValue, int maxValue,
				int offset) {
			super(context, minValue, maxValue);
			this.offset = offset;
			setTextSize(24);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			Typeface font = Typeface.SANS_SERIF;
			view.setTypeface(font);
		}

		@Override
		public CharSequence getItemText(int index) {
			this.currentPosition = index;
			return super.getItemText(index);
		}
	}
public void setCallback(TimeCallback callback){
	this.callback=callback;
}
	/**
	 * Receives the date string built by formatDate when the user confirms.
	 */
	public interface TimeCallback {
        public void callbackTime(String time);
    }
}
