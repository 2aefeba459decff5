/*
 * Lets the user choose when push notices may arrive: either all day, or between a start and an end
 * hour, each stored through UserStore. initData loads the stored values, and the row clicks wired
 * in initListeners either flip all-day mode or open a wheel dialog for one end of the range. While
 * the dialog is open, the wheel listeners keep the hour field in step with the wheel, and
 * confirming saves hour and minute to whichever end opened it.
 */
package com.pelrirex.xunjia.common.mine.settings;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.data.prefs.UserStore;
import com.pelrirex.xunjia.common.frame.customviews.wheelview.NumericWheelAdapter;
import com.pelrirex.xunjia.common.frame.customviews.wheelview.WheelView;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.dialog.FilterDialog;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.OnWheelScrollListener;
import com.pelrirex.xunjia.common.frame.utils.WheelScrollListener;

public class NoticeSettingPushTimeActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout startLayout;
	private LinearLayout endLayout;
	private CheckBox allDayCheckBox;
	private LinearLayout allDayLayout;

	private TextView startTimeText;
	private TextView endTimeText;
	private TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_more_notice_setting_pushtime);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onPageResume(this, "NoticeSettingPushTimeActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPagePause(this, "NoticeSettingPushTimeActivity");
	}

	/**
	 * Working values for the dialog: hour holds the two-digit hour last set by updateHour, and
	 * minute is set to "00" in initData and not changed anywhere in this class, so every saved
	 * time ends in ":00".
	 */
	private String hour, minute;

	private void setupTitle() {
		titleText.setText(R.string.setting_notice_push_time);
		AppUtils.applyBackground(this, findViewById(R.id.rlBg));
	}

	FilterDialog dialog;
	WheelView hourWheel;

	/**
	 * Takes the hour from the first two characters of the shown time, so "08:00" gives 8; if those
	 * characters are not digits, parseInt throws before the dialog opens. One dialog serves both
	 * ends, and isStart picks which text view and which stored value the confirm button writes.
	 */
	private void showTimePicker(String time, final boolean isStart) {
		int hour = Integer.parseInt(time.substring(0, 2));
		// Seeds the hour field with the current value so that confirming without touching the
		// wheel saves the time unchanged, e.g. "08" + ":" + "00".
		updateHour(hour);
		AppUtils.log("NoticeSettingPushTimeActivity", "hour = " + hour);

		dialog = new FilterDialog(this, R.style.dialog_mohu);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dlg_push_time_selecte);

		TextView titleText = (TextView) window.findViewById(R.id.tvTitle);
		titleText.setText(R.string.setting_notice_push_time);

		hourWheel = (WheelView) window.findViewById(R.id.wvHour);
		// The wheel lists the hours 0 to 23, so an item's index is the hour. Hour 08 is item 8,
		// and item 0 maps back to hour 0.
		hourWheel.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		hourWheel.setLabel("时");
		hourWheel.setCurrentItem(hour);
		hourWheel.setCyclic(true);
		hourWheel.addChangingListener(wheelChangedListener);
		hourWheel.addScrollingListener(wheelScrollListener);

		((Button) window.findViewById(R.id.btn_no))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		((Button) window.findViewById(R.id.btn_ok))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Uses the activity's hour field, which the wheel listeners update, not
						// the local hour parsed when the dialog opened; a wheel stopped on item 7
						// gives "07:00".
						String newTime = NoticeSettingPushTimeActivity.this.hour + ":" + minute;
						if (isStart) {
							startTimeText.setText(newTime);
							UserStore.setPushStartTime(NoticeSettingPushTimeActivity.this,
									newTime);
						} else {
							endTimeText.setText(newTime);
							UserStore.setPushEndTime(NoticeSettingPushTimeActivity.this,
									newTime);
						}

						dialog.dismiss();
					}
				});
	}

	/**
	 * Zero-pads to two digits: 7 becomes "07" while 15 stays "15"; inputs come from the 0 to 23
	 * wheel or a parsed two-digit prefix.
	 */
	private void updateHour(int hour) {
		this.hour = "" + hour;
		if (hour < 10) {
			this.hour = "0" + hour;
		}
	}

	private void showAllDayMode() {
		startLayout.setVisibility(View.GONE);
		endLayout.setVisibility(View.GONE);
		findViewById(R.id.tvNoticeWarn)
				.setVisibility(View.VISIBLE);

		// Padding is read before the background swap and put back after it, because setting a
		// drawable background can replace the view's padding with the drawable's own.
		int b = allDayLayout.getPaddingBottom();
		int l = allDayLayout.getPaddingLeft();
		int r = allDayLayout.getPaddingRight();
		int t = allDayLayout.getPaddingTop();

		allDayLayout.setBackgroundResource(R.drawable.bg_main_block_homepage);
		allDayLayout.setPadding(l, t, r, b);
	}

	private void showTimeRangeMode() {
		startLayout.setVisibility(View.VISIBLE);
		endLayout.setVisibility(View.VISIBLE);
		findViewById(R.id.tvNoticeWarn).setVisibility(View.GONE);

		int b = allDayLayout.getPaddingBottom();
		int l = allDayLayout.getPaddingLeft();
		int r = allDayLayout.getPaddingRight();
		int t = allDayLayout.getPaddingTop();

		allDayLayout
				.setBackgroundResource(R.drawable.bg_main_block_top_selector);
		allDayLayout.setPadding(l, t, r, b);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			AppUtils.finishActivity(this);
			break;

		// Toggles the check box by hand; because setChecked changes its state, the checked-change
		// listener from initListeners also fires and repeats the same store write and view switch.
		case R.id.llPushTimeAllDay:
			if (!allDayCheckBox.isChecked()) {
				allDayCheckBox.setChecked(true);
				UserStore.setPushAllDay(NoticeSettingPushTimeActivity.this, true);
				showAllDayMode();
			} else {
				allDayCheckBox.setChecked(false);
				UserStore.setPushAllDay(NoticeSettingPushTimeActivity.this, false);
				showTimeRangeMode();
			}

			break;

		case R.id.llPushTimeStart:
			showTimePicker(startTimeText.getText().toString(), true);
			break;

		case R.id.llPushTimeEnd:
			showTimePicker(endTimeText.getText().toString(), false);
			break;

		}
	}

	/**
	 * During a drag or fling the hour is left alone and read once scrolling stops, so the field
	 * ends up holding the item the wheel settles on.
	 */
	WheelScrollListener wheelScrollListener = new WheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
			wheelScrolling = true;
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			wheelScrolling = false;

			updateHour(hourWheel.getCurrentItem());
		}
	};

	private boolean wheelScrolling = false;
	/**
	 * Updates the hour only for changes made outside a scroll, leaving scroll-driven changes to
	 * onScrollingFinished so each scroll is read once at its end.
	 */
	OnWheelScrollListener wheelChangedListener = new OnWheelScrollListener() {
		@Override
		public void onChanged(WheelView view, int oldValue, int newValue) {
			if (!wheelScrolling) {
				updateHour(hourWheel.getCurrentItem());
			}
		}
	};

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppUtils.finishActivity(this);
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void initParams() {

	}

	@Override
	public void initViews() {
		allDayCheckBox = (CheckBox) findViewById(R.id.cbPushAllDay);

		startLayout = (LinearLayout) findViewById(R.id.llPushTimeStart);
		endLayout = (LinearLayout) findViewById(R.id.llPushTimeEnd);
		allDayLayout = (LinearLayout) findViewById(R.id.llPushTimeAllDay);

		startTimeText = (TextView) findViewById(R.id.tvPushStartTime);
		endTimeText = (TextView) findViewById(R.id.tvPushEndTime);
		titleText = (TextView) findViewById(R.id.tvTitle);
	}

	/**
	 * Relies on initViews having set the view fields; it sets minute before any dialog can use it
	 * and picks the layout mode from the stored all-day flag.
	 */
	@Override
	public void initData() {
		setupTitle();

		minute = "00";

		String startTime = UserStore.getPushStartTime(this);
		String endTime = UserStore.getPushEndTime(this);

		startTimeText.setText(startTime);
		endTimeText.setText(endTime);

		boolean allday = UserStore.isPushAllDay(this);
		allDayCheckBox.setChecked(allday);
		if (allday) {
			showAllDayMode();
		} else {
			showTimeRangeMode();
		}
	}

	@Override
	public void initListeners() {
		findViewById(R.id.ivBack).setOnClickListener(this);

		allDayLayout.setOnClickListener(this);
		startLayout.setOnClickListener(this);
		endLayout.setOnClickListener(this);

		// Keeps the stored flag and the layout mode in step with the check box whenever its state
		// changes, whether by a tap on the box or by setChecked from code.
		allDayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				UserStore.setPushAllDay(NoticeSettingPushTimeActivity.this, isChecked);

				if (isChecked) {
					showAllDayMode();
				} else {
					showTimeRangeMode();
				}
			}
		});
	}
}
