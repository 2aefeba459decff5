/*
 * Lets the user choose between all-day push and a start/end push time range, saving each choice to
 * PrefUtil as soon as it is made. initData loads the stored times and the all-day flag and shows
 * the matching mode; all-day mode hides the start and end rows. Tapping a start or end row opens a
 * dialog with an hour wheel. The wheel listeners keep hourText in step with the selected hour, and
 * confirming writes HH:mm text to the row and to the matching preference.
 */
package com.pelrirex.xunjia.activity.more;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.adapter.NumericWheelAdapter;
import com.pelrirex.xunjia.dlg.FilterDialog;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.OnWheelChangedListener;
import com.pelrirex.xunjia.util.OnWheelScrollListener;
import com.pelrirex.xunjia.util.PrefUtil;
import com.pelrirex.xunjia.views.WheelView;
import com.xinxin.tool.BaseActivity;

/**
 * 推送时段设置页面
 */
public class NoticeSettingPushTimeActivity extends BaseActivity implements OnClickListener{
	private LinearLayout startLayout,endLayout,allDayLayout;
	private CheckBox allDayCheckBox;
	private TextView startTimeView,endTimeView;
	private TextView titleView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_more_notice_setting_pushtime);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onPageStart(this, "NoticeSettingPushTimeActivity");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPageEnd(this, "NoticeSettingPushTimeActivity");
	}

	private void initTitle(){
		titleView.setText(R.string.setting_notice_push_time);
		AppUtils.applyBackground(this, findViewById(R.id.rlBg));
	}
	
	/**
	 * Parts of the time being edited. minuteText is set to 00 in initData and never changed here,
	 * so every saved time is a whole hour.
	 */
	private String hourText,minuteText;
	/**
	 * True while the hour wheel is being dragged, so intermediate positions are not copied into
	 * hourText.
	 */
	private boolean wheelScrolling = false;
	
	/**
	 * Precondition: timeString starts with a two-digit hour, for example 08:00 gives hour 8; a
	 * shorter or non-numeric string makes substring or parseInt throw. hourText is seeded from
	 * this hour before the wheel exists, so confirming without touching the wheel saves the
	 * original hour.
	 */
	private void showTimePicker(String timeString, final boolean isStart){
		int hour;
//		从 HH:mm 中取出小时
		hour = Integer.parseInt(timeString.substring(0, 2));
		setHourText(hour);
		AppUtils.logDebug("NoticeSettingPushTimeActivity", "hour = "+hour);
		
		pushTimeDialog = new FilterDialog(this, R.style.dialog_mohu);
		pushTimeDialog.setCanceledOnTouchOutside(true);
		pushTimeDialog.show();
		Window window = pushTimeDialog.getWindow();
		window.setContentView(R.layout.dlg_push_time_selecte);
		TextView tvTitle = (TextView) window.findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.setting_notice_push_time);
		
		hourWheel = (WheelView) window.findViewById(R.id.wvHour);
		// The wheel lists 0 to 23 as two-digit labels, so an item's index equals its hour and
		// setCurrentItem(hour) selects it directly.
		hourWheel.setAdapter(new NumericWheelAdapter(0,23,"%02d"));
		hourWheel.setLabel("时");
		hourWheel.setCurrentItem(hour);
		hourWheel.setCyclic(true);
		hourWheel.addChangingListener(wheelChangedListener);
		hourWheel.addScrollingListener(wheelScrollListener);
		
		LinearLayout cancel = (LinearLayout) window.findViewById(R.id.llCancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel discards the wheel choice; nothing is written.
				pushTimeDialog.dismiss();
			}
		});
		LinearLayout confirm = (LinearLayout) window.findViewById(R.id.llConfirm);
		confirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String result = new StringBuilder(String.valueOf(hourText)).append(":").append(minuteText).toString();
				// isStart picks which row and preference receive the result, for example hour 7 on
				// the start row stores 07:00.
				if(isStart){
					startTimeView.setText(result);
					PrefUtil.setPushStartTime(NoticeSettingPushTimeActivity.this, result);
				}else {
					endTimeView.setText(result);
					PrefUtil.setPushEndTime(NoticeSettingPushTimeActivity.this, result);
				}
				pushTimeDialog.dismiss();
			}
		});
	}
	
	FilterDialog pushTimeDialog;
	WheelView hourWheel;
	
	OnWheelScrollListener wheelScrollListener = new OnWheelScrollListener() {

		@Override
		public void onScrollingStarted(WheelView wheel) {
			wheelScrolling = true;
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			wheelScrolling = false;
			// When dragging ends, the settled item is read once, which covers every change skipped
			// during the drag.
			setHourText(hourWheel.getCurrentItem());
		}
	};
	OnWheelChangedListener wheelChangedListener = new OnWheelChangedListener() {
		
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Changes made outside a drag update hourText immediately.
			if(!wheelScrolling){
				setHourText(hourWheel.getCurrentItem());
			}
		}
	};

	/**
	 * Pads single-digit hours with a leading zero, for example 7 becomes 07 while 15 stays 15.
	 */
	private void setHourText(int i) {
		hourText = new StringBuilder(String.valueOf(i)).toString();
		if(i<10){
			hourText = "0"+i;
		}
	}

	private void showAllDayMode(){
		startLayout.setVisibility(View.GONE);
		endLayout.setVisibility(View.GONE);
		findViewById(R.id.tvNoticeWarn).setVisibility(View.VISIBLE);
		// setBackgroundResource can replace a view's padding with the new drawable's padding, so
		// the current padding is read first and reapplied afterwards.
		int bottom = allDayLayout.getPaddingBottom();
		int left = allDayLayout.getPaddingLeft();
		int right = allDayLayout.getPaddingRight();
		int top = allDayLayout.getPaddingTop();
		allDayLayout.setBackgroundResource(R.drawable.bg_main_block_homepage);
		allDayLayout.setPadding(left, top, right, bottom);
	}
	
	private void showRangeMode(){
		startLayout.setVisibility(View.VISIBLE);
		endLayout.setVisibility(View.VISIBLE);
		findViewById(R.id.tvNoticeWarn).setVisibility(View.GONE);
		int bottom = allDayLayout.getPaddingBottom();
		int left = allDayLayout.getPaddingLeft();
		int right = allDayLayout.getPaddingRight();
		int top = allDayLayout.getPaddingTop();
		allDayLayout.setBackgroundResource(R.drawable.bg_main_block_top_selector);
		allDayLayout.setPadding(left, top, right, bottom);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.llPushTimeAllDay:
			// Tapping the row flips the checkbox, saves the new flag and switches the visible
			// mode.
			if(!allDayCheckBox.isChecked()){
				allDayCheckBox.setChecked(true);
				PrefUtil.setPushAllDay(this,true);
				showAllDayMode();
			}else{
				allDayCheckBox.setChecked(false);
				PrefUtil.setPushAllDay(this,false);
				showRangeMode();
			}
			break;
		case R.id.llPushTimeStart:
			showTimePicker(startTimeView.getText().toString(), true);
			break;
		case R.id.llPushTimeEnd:
			showTimePicker(endTimeView.getText().toString(), false);
			break;
		case R.id.ivBack:
			AppUtils.finishWithAnim(this);
			break;
		}
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			AppUtils.finishWithAnim(this);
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
		startTimeView = (TextView) findViewById(R.id.tvPushStartTime);
		endTimeView =(TextView) findViewById(R.id.tvPushEndTime);
		titleView = (TextView) findViewById(R.id.tvTitle);
	}

	@Override
	public void initData() {
		initTitle();
		minuteText = "00";
		String startTime = PrefUtil.getPushStartTime(this);
		String endTime =  PrefUtil.getPushEndTime(this);
		startTimeView.setText(startTime);
		endTimeView.setText(endTime);
		boolean showAllDay = PrefUtil.isPushAllDay(this);
		allDayCheckBox.setChecked(showAllDay);
		if(showAllDay){
			showAllDayMode();
		}else{
			showRangeMode();
		}
	}

	@Override
	public void setListeners() {
		findViewById(R.id.ivBack).setOnClickListener(this);
		allDayLayout.setOnClickListener(this);
		startLayout.setOnClickListener(this);
		endLayout.setOnClickListener(this);
		// Keeps the preference and the layout in step whenever the checkbox state changes,
		// including when onClick sets it.
		allDayCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PrefUtil.setPushAllDay(NoticeSettingPushTimeActivity.this,isChecked);
				if(isChecked){
					showAllDayMode();
				}else{
					showRangeMode();
				}
			}
		});
	}
}
