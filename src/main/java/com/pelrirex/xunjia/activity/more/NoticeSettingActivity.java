/*
 * Shows the notification settings: a push on/off switch, a push sound switch and the current push
 * time range, with a row that opens the push time picker screen. Switch states are loaded from
 * PrefUtil in initData and written back on each toggle. The time range text is rebuilt in
 * onResume, so changes made on the picker screen appear on return.
 */
package com.pelrirex.xunjia.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.PrefUtil;
import com.xinxin.tool.BaseActivity;

/**
 * 通知设置页面
 */
public class NoticeSettingActivity extends BaseActivity implements OnClickListener{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_more_notice_setting);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPageEnd(this, "NoticeSettingActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onPageStart(this, "NoticeSettingActivity");
		String pushTimeString;
		// All-day mode overrides the stored times and shows the full day. Otherwise start and end
		// are joined with a dash, for example 08:00 and 22:00 give 08:00-22:00.
		if(PrefUtil.isPushAllDay(this)){
			pushTimeString = "00:00-24:00";
		}else {
			pushTimeString = new StringBuilder(String.valueOf(PrefUtil.getPushStartTime(this))).append("-").append(PrefUtil.getPushEndTime(this)).toString();
		}
		pushTimeText.setText(pushTimeString);
	}

	private TextView titleView;
	private void refreshSettings(){
		titleView.setText(R.string.setting_notice_title);
		pushSwitch.setChecked(PrefUtil.isPushEnabled(this));
		pushSoundSwitch.setChecked(PrefUtil.isPushSoundEnabled(this));
		AppUtils.applyBackground(this, findViewById(R.id.rlBg));
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.llPushTime:
			AppUtils.startActivityWithAnim(this, new Intent(this,NoticeSettingPushTimeActivity.class));
			break;
		case R.id.llPushSwitch:
			// The whole row acts as the toggle: the checkbox is flipped by hand and its new state
			// is then saved, so a tap anywhere on the row changes and stores the setting.
			if(pushSwitch.isChecked()){
				pushSwitch.setChecked(false);
				Analytics.onEvent(this, "XOther", "推送_0");
			}else{
				Analytics.onEvent(this, "XOther", "推送_1");
				pushSwitch.setChecked(true);
			}
			PrefUtil.setPushEnabled(this,pushSwitch.isChecked());
			break;
		case R.id.llPushSound:
			if(pushSoundSwitch.isChecked()){
				pushSoundSwitch.setChecked(false);
				Analytics.onEvent(this, "XOther", "推送声音_0");
			}else{
				Analytics.onEvent(this, "XOther", "推送声音_1");
				pushSoundSwitch.setChecked(true);
			}
			PrefUtil.setPushSoundEnabled(this,pushSoundSwitch.isChecked());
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
	
	private TextView pushTimeText;
	private CheckBox pushSwitch;
	private CheckBox pushSoundSwitch;
	@Override
	public void initViews() {
		titleView = (TextView) findViewById(R.id.tvTitle);
		pushTimeText = (TextView) findViewById(R.id.tvNoticePushTime);
		pushSwitch = (CheckBox) findViewById(R.id.cbTalkPush);
		pushSoundSwitch = (CheckBox) findViewById(R.id.cbPushSound);
	}

	@Override
	public void initData() {
		refreshSettings();
	}

	@Override
	public void setListeners() {
		findViewById(R.id.llPushTime).setOnClickListener(this);
		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.llPushSwitch).setOnClickListener(this);
		findViewById(R.id.llPushSound).setOnClickListener(this);
		
		// The checkboxes are made non-clickable so taps reach only the row listeners, and each
		// toggle goes through onClick.
		pushSwitch.setClickable(false);
		pushSoundSwitch.setClickable(false);
	}
}
