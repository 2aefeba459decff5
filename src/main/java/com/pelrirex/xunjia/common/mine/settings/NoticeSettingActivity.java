/*
 * Shows and edits notification settings: a push time window summary plus push and push-sound
 * toggles stored through UserStore. The checkboxes are made non-clickable, so only their rows flip
 * them, and each flip is logged and written straight back to UserStore. onResume reads the time
 * window again, so a change made in NoticeSettingPushTimeActivity shows on return.
 */
package com.pelrirex.xunjia.common.mine.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.data.prefs.UserStore;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;

public class NoticeSettingActivity extends BaseActivity implements OnClickListener {
	private TextView titleView;
	private TextView pushTimeText;
	private CheckBox pushSwitch;
	private CheckBox pushSoundSwitch;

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
		String formatTime;
		// All-day push shows the full range. Otherwise the stored start and end are joined with a
		// dash, so 8:00 and 22:00 give 8:00-22:00.
		if (UserStore.isPushAllDay(this)) {
			formatTime = "00:00-24:00";
		} else
			formatTime = UserStore.getPushStartTime(this) + "-" + UserStore.getPushEndTime(this);
		pushTimeText.setText(formatTime);
	}

	private void loadSettings() {
		titleView.setText(R.string.setting_notice_title);
		// The toggles start from the saved values; later changes are saved in onClick.
		pushSwitch.setChecked(UserStore.isPushEnabled(this));
		pushSoundSwitch.setChecked(UserStore.isPushSoundEnabled(this));
		AppUtils.setupDismissOnTouch(this, findViewById(R.id.rlBg));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			AppUtils.finishActivity(this);
			break;
		case R.id.llPushTime:
			AppUtils.startActivity(this, new Intent(this, NoticeSettingPushTimeActivity.class));
			break;
		case R.id.llPushSwitch:
			// Flips the box, logs _0 when turning off and _1 when turning on, then saves the new
			// checked state. The sound row below works the same way.
			if (pushSwitch.isChecked()) {
				pushSwitch.setChecked(false);
				Analytics.onEvent(NoticeSettingActivity.this, "XOther", "推送_0");
			} else {
				Analytics.onEvent(NoticeSettingActivity.this, "XOther", "推送_1");
				pushSwitch.setChecked(true);
			}
			UserStore.setPushEnabled(this, pushSwitch.isChecked());
			break;
		case R.id.llPushSound:
			if (pushSoundSwitch.isChecked()) {
				pushSoundSwitch.setChecked(false);
				Analytics.onEvent(NoticeSettingActivity.this, "XOther", "推送声音_0");
			} else {
				Analytics.onEvent(NoticeSettingActivity.this, "XOther", "推送声音_1");
				pushSoundSwitch.setChecked(true);
			}
			UserStore.setPushSoundEnabled(this, pushSoundSwitch.isChecked());
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back finishes on key up through AppUtils, and the event still reaches the base class.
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
		titleView = (TextView) findViewById(R.id.tvTitle);
		pushTimeText = (TextView) findViewById(R.id.tvNoticePushTime);
		pushSwitch = (CheckBox) findViewById(R.id.cbTalkPush);
		pushSoundSwitch = (CheckBox) findViewById(R.id.cbPushSound);
	}

	@Override
	public void initData() {
		loadSettings();
	}

	@Override
	public void initListeners() {
		findViewById(R.id.llPushTime).setOnClickListener(this);
		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.llPushSwitch).setOnClickListener(this);
		findViewById(R.id.llPushSound).setOnClickListener(this);
		// With the boxes non-clickable, taps on them fall through to their rows, whose handler
		// flips the box and saves the value.
		pushSwitch.setClickable(false);
		pushSoundSwitch.setClickable(false);
	}
}
