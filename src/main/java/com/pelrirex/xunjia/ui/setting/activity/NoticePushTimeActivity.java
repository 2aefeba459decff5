/*
 * Lets the user choose whether push notices arrive all day or only between a start hour and an end
 * hour, and stores each choice in app preferences as soon as it is made. initData loads the stored
 * times and the all-day flag, and the all-day helpers show or hide the start and end rows. Tapping
 * a time row opens a dialog with an hour wheel. The wheel listeners keep mPickTimeHour current,
 * and the confirm button writes that hour plus fixed minutes to the row and to storage.
 */
package com.pelrirex.xunjia.ui.setting.activity;

import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.basemodule.base.BaseTitleBar;
import com.pelrirex.basemodule.base.BaseTitleBarActivity;
import com.pelrirex.network.utils.NetWorkLog;
import com.pelrirex.network.utils.SPHelp;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.dialog.FilterDialog;
import com.pelrirex.xunjia.common.frame.customviews.wheelview.NumericWheelAdapter;
import com.pelrirex.xunjia.common.frame.utils.OnWheelScrollListener;
import com.pelrirex.xunjia.common.frame.utils.WheelScrollListener;
import com.pelrirex.xunjia.common.frame.customviews.wheelview.WheelView;

import rx.functions.Action1;

public class NoticePushTimeActivity extends BaseTitleBarActivity {

    private LinearLayout llPushTimeStart, llPushTimeEnd, llPushTimeAllDay;
    private CheckBox cbPushAllDay;
    private TextView tvPushStartTime;
    private TextView tvPushEndTime;
    /**
     * Hold the pending selection as two-digit text; mPickTimeMins is set to "00" in initData and
     * never changed, so saved times are always whole hours.
     */
    private String mPickTimeHour, mPickTimeMins;

    /**
     * True while the wheel is being dragged, so per-step change events are ignored until the
     * scroll ends and the finishing callback records the hour once.
     */
    private boolean mTimeScrolled = false;
    WheelView wvHour;
    FilterDialog mFilterDlg;

    WheelScrollListener mScrollListener = new WheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
            mTimeScrolled = true;
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            mTimeScrolled = false;
            // The wheel index is the hour. For example, index 8 gives hour 8, which becomes "08".
            updatePickTime(wvHour.getCurrentItem());
        }
    };

    OnWheelScrollListener mWheelListener = new OnWheelScrollListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // Only changes that arrive outside a drag update the pick here.
            if (!mTimeScrolled) {
                updatePickTime(wvHour.getCurrentItem());
            }
        }
    };

    @Override
    public void init() {
        llPushTimeStart = (LinearLayout) findView(R.id.llPushTimeStart);
        llPushTimeEnd = (LinearLayout) findView(R.id.llPushTimeEnd);
        llPushTimeAllDay = (LinearLayout) findView(R.id.llPushTimeAllDay);
        cbPushAllDay = (CheckBox) findView(R.id.cbPushAllDay);
        tvPushStartTime = (TextView) findView(R.id.tvPushStartTime);
        tvPushEndTime = (TextView) findView(R.id.tvPushEndTime);

        initData();
    }

    private void initData() {
        mPickTimeMins = "00";
        // Defaults are 08:00 to 12:00 when nothing is stored; the stored strings are later parsed
        // by their first two characters.
        String start = (String)SPHelp.getAppParam("start_time", "08:00");
        String end = (String)SPHelp.getAppParam("end_time", "12:00");
        tvPushStartTime.setText(start);
        tvPushEndTime.setText(end);
        // All-day defaults to true, which hides the start and end rows.
        boolean allDayPush = (Boolean)SPHelp.getAppParam("all_day", true);
        cbPushAllDay.setChecked(allDayPush);
        if (allDayPush) {
            allDayChecked();
        } else {
            allDayNoChecked();
        }
    }

    @Override
    public void setListener() {
        ClickView(llPushTimeAllDay).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                // The row toggles the checkbox; setChecked also fires the checkbox listener below,
                // which writes the flag and updates the layout again with the same value.
                if(!cbPushAllDay.isChecked()) {
                    cbPushAllDay.setChecked(true);
                    SPHelp.setAppParam("all_day", true);
                    allDayChecked();
                } else {
                    cbPushAllDay.setChecked(false);
                    SPHelp.setAppParam("all_day", false);
                    allDayNoChecked();
                }
            }
        });
        ClickView(llPushTimeStart).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                showSingleChoices(tvPushStartTime.getText().toString(), true);
            }
        });
        ClickView(llPushTimeEnd).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                showSingleChoices(tvPushEndTime.getText().toString(), false);
            }
        });
        // Persists and applies every change to the check state, whether it comes from a direct tap
        // on the box or from the row handler above.
        cbPushAllDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPHelp.setAppParam("all_day", isChecked);
                if(isChecked) {
                    allDayChecked();
                } else {
                    allDayNoChecked();
                }
            }
        });
    }

    @Override
    public void initTitleBar(BaseTitleBar titleBar) {
        titleBar.setTitleText(R.string.setting_notice_push_time);
    }

    private void showSingleChoices(String time, final boolean select_start) {
        // Expects text starting with a two-digit hour, such as "08:00", which gives 8; the values
        // built on confirm always have that form.
        String mHourStr = time.substring(0,2);
        int hourInt = Integer.parseInt(mHourStr);
        // Seeding the pick from the shown time means that confirming without scrolling saves the
        // same hour.
        updatePickTime(hourInt);
        NetWorkLog.d("NoticeSettingPushTimeActivity", "hour = " + hourInt);
            // A new dialog is built on each tap, and its content view is replaced with the hour
            // picker layout.
            mFilterDlg = new FilterDialog(this,R.style.dialog_mohu);
            mFilterDlg.setCanceledOnTouchOutside(true);
            mFilterDlg.show();
        Window window = mFilterDlg.getWindow();
        window.setContentView(R.layout.dlg_push_time_selecte);
        TextView tvTitle = (TextView) window.findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.setting_notice_push_time);
        wvHour = (WheelView) window.findViewById(R.id.wvHour);

        // Hours 0 to 23 are offered, with labels padded by "%02d". The wheel index equals the
        // hour.
        wvHour.setAdapter(new NumericWheelAdapter(0, 23 ,"%02d"));
        wvHour.setLabel("时");
        wvHour.setCurrentItem(hourInt);
        // Cyclic, so scrolling past 23 wraps back to 0.
        wvHour.setCyclic(true);
        wvHour.addChangingListener(mWheelListener);
        wvHour.addScrollingListener(mScrollListener);

        Button btnCancel = (Button) window.findViewById(R.id.btn_no);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mFilterDlg.dismiss();
            }
        });

        Button btnSure = (Button) window.findViewById(R.id.btn_ok);
        btnSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // For example, a wheel stopped at 14 gives "14:00", saved under start_time or
                // end_time depending on which row opened the dialog.
                String result = mPickTimeHour + ":" + mPickTimeMins;
                if (select_start) {
                    tvPushStartTime.setText(result);
                    SPHelp.setAppParam("start_time", result);
                } else {
                    tvPushEndTime.setText(result);
                    SPHelp.setAppParam("end_time", result);
                }
                mFilterDlg.dismiss();
            }
        });
    }

    /**
     * Pads single digits with a leading zero: 7 becomes "07", while 15 stays "15".
     */
    private void updatePickTime(int hourInt) {
        mPickTimeHour = hourInt + "";
        if (hourInt < 10) {
            mPickTimeHour = 0 + mPickTimeHour;
        }
    }

    private void allDayChecked() {
        llPushTimeStart.setVisibility(View.GONE);
        llPushTimeEnd.setVisibility(View.GONE);
        findViewById(R.id.tvNoticeWarn).setVisibility(View.VISIBLE);
        // Padding is read before setBackgroundResource and reapplied after it, because setting a
        // background drawable can replace the view's padding with the drawable's own.
        int paddingBottom = llPushTimeAllDay.getPaddingBottom();
        int paddingLeft = llPushTimeAllDay.getPaddingLeft();
        int paddingRight = llPushTimeAllDay.getPaddingRight();
        int paddingTop = llPushTimeAllDay.getPaddingTop();
        llPushTimeAllDay.setBackgroundResource(R.drawable.bg_main_block_homepage);
        llPushTimeAllDay.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    private void allDayNoChecked() {
        llPushTimeStart.setVisibility(View.VISIBLE);
        llPushTimeEnd.setVisibility(View.VISIBLE);
        findViewById(R.id.tvNoticeWarn).setVisibility(View.GONE);
        int paddingBottom = llPushTimeAllDay.getPaddingBottom();
        int paddingLeft = llPushTimeAllDay.getPaddingLeft();
        int paddingRight = llPushTimeAllDay.getPaddingRight();
        int paddingTop = llPushTimeAllDay.getPaddingTop();
        // Keeps the padding the same way as allDayChecked; only the visibility and the background
        // differ.
        llPushTimeAllDay.setBackgroundResource(R.drawable.bg_main_block_top_selector);
        llPushTimeAllDay.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_notice_setting_pushtime;
    }
}
