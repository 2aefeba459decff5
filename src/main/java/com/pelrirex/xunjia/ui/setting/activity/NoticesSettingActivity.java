/*
 * Shows the push notification settings and keeps them as app params through SPHelp. init restores
 * the two checkboxes from the "push_switch" and "push_sound" keys. setListener makes taps on the
 * surrounding rows flip a box and store its new value, so init must have found the views before
 * any click arrives. The push time row opens NoticePushTimeActivity, and onResume rebuilds the
 * time range text each time the screen comes back to the front, which picks up edits made there.
 */
package com.pelrirex.xunjia.ui.setting.activity;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.basemodule.base.BaseTitleBar;
import com.pelrirex.basemodule.base.BaseTitleBarActivity;
import com.pelrirex.network.utils.SPHelp;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.util.LaunchUtil;

import rx.functions.Action1;

public class NoticesSettingActivity extends BaseTitleBarActivity {
    private LinearLayout llPushTime, llPushSwitch, llPushSound;
    private TextView tvNoticePushTime;
    private CheckBox cbPushSound, cbPushSwitch;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void init() {
        llPushTime = (LinearLayout) findView(R.id.llPushTime);
        llPushSwitch = (LinearLayout) findView(R.id.llPushSwitch);
        llPushSound = (LinearLayout) findView(R.id.llPushSound);
        tvNoticePushTime = (TextView) findView(R.id.tvNoticePushTime);
        cbPushSound = (CheckBox) findView(R.id.cbPushSound);
        cbPushSwitch = (CheckBox) findView(R.id.cbPushSwitch);
        cbPushSwitch.setChecked((boolean) SPHelp.getAppParam("push_switch", false));
        // With no saved value, the box keeps the checked state the layout gave it, because that
        // state is passed as the default.
        cbPushSound.setChecked((boolean) SPHelp.getAppParam("push_sound", cbPushSound.isChecked()));
    }

    @Override
    public void setListener() {
        ClickView(llPushTime).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                LaunchUtil.launchActivity(NoticesSettingActivity.this, NoticePushTimeActivity.class);
            }
        });
        ClickView(llPushSwitch).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // Taps land on the row, not on the checkbox, so the box is flipped by hand and its
                // new state is then saved; the stored value matches what is shown.
                if (cbPushSwitch.isChecked()) {
                    cbPushSwitch.setChecked(false);
                } else {
                    cbPushSwitch.setChecked(true);
                }
                SPHelp.setAppParam("push_switch", cbPushSwitch.isChecked());
            }
        });
        ClickView(llPushSound).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (cbPushSound.isChecked()) {
                    cbPushSound.setChecked(false);
                } else {
                    cbPushSound.setChecked(true);
                }
                SPHelp.setAppParam("push_sound", cbPushSound.isChecked());
            }
        });
    }

    @Override
    public void initTitleBar(BaseTitleBar titleBar) {
        titleBar.setTitleText(R.string.setting_notice_title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String time;
        // An all-day setting overrides the stored start and end times; with nothing saved, the
        // text reads "08:00-12:00".
        if ((boolean) SPHelp.getAppParam("all_day", false)) {
            time = "00:00-24:00";
        } else {
            time = (String) SPHelp.getAppParam("start_time", "08:00") + "-" + (String) SPHelp.getAppParam("end_time", "12:00");
        }
        // Runs on every resume, not only the first, so returning from the push time screen shows
        // the updated range.
        tvNoticePushTime.setText(time);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_notice_setting;
    }
}
