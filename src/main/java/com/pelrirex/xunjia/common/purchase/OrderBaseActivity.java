/*
 * Common base for order screens: it gives empty defaults for the BaseActivity init hooks and
 * getRequestParams, plus helpers for formatting dates and showing or hiding layouts. While its
 * window is attached it listens for a broadcast whose action ends in OrderBaseActivity.CLOSE and
 * finishes itself on receipt, so sending that action closes every attached order screen at once.
 */
package com.pelrirex.xunjia.common.purchase;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.purchase.entities.purchase.AirTicketInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * 订单公共类
 */
public abstract class OrderBaseActivity extends BaseActivity {

    protected AirTicketInfo airTicketInfo;
    /**
     * Finishes this activity on any broadcast matching the close action; registered in
     * onAttachedToWindow and removed in onDetachedFromWindow, so each registration is paired with
     * one removal.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (context != null) {
                AppUtils.logI("OrderBaseActivity",
                        "close current activity when press exit button.");
                OrderBaseActivity.this.finish();
            }
        }
    };

    @Override
    public void initParams() {
    }

    public void initViews() {
    }

    public void initData() {
    }

    public void initListeners() {
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterCloseReceiver();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerCloseReceiver();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        stringBuffer = getStringBuffer();
        super.onCreate(savedInstanceState);
    }

    /**
     * 格式化出发日期，格式为date(Week)
     */
    @SuppressLint("SimpleDateFormat")
    protected String formatDate(String checkTime) {
        // Returns null for empty or null input, the input unchanged when it does not parse as
        // yyyy-MM-dd, and otherwise the input followed by the weekday name in parentheses.
        String __date = null;
        if (!TextUtils.isEmpty(checkTime)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Calendar cal = Calendar.getInstance();
            try {
                cal.setTime(dateFormat.parse(checkTime));
                StringBuffer weekString = new StringBuffer();
                weekString.append(checkTime);
                weekString.append("(");
                String[] stringsArray = getResources().getStringArray(
                        R.array.weeks_day);
                AppUtils.logD("OrderBaseActivity",
                        "the week of pos is " + cal.get(Calendar.DAY_OF_WEEK));
                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes
                // a seven-entry weeks_day array that starts with Sunday; for a Wednesday, 4 - 1 =
                // 3 picks the fourth entry.
                weekString.append(stringsArray[cal.get(Calendar.DAY_OF_WEEK) - 1]);
                weekString.append(")");
                AppUtils
                        .logD("OrderBaseActivity", "week is " + weekString.toString());
                __date = weekString.toString();

            } catch (Exception e) {
                AppUtils.logI("OrderBaseActivity",
                        "format date failed for " + checkTime + ": " + e);
                __date = checkTime;
            }
        } else {
            AppUtils.logD("OrderBaseActivity", "the checktime is empty.");
        }
        return __date;
    }

    private void registerCloseReceiver() {
        if (closeReceiver != null) {
            AppUtils.logI("OrderBaseActivity", "registerCloseReceiver.");
            IntentFilter iFilter = new IntentFilter(
                    "com.pelrirex.xunjia.common.purchase.OrderBaseActivity.CLOSE");
            registerReceiver(closeReceiver, iFilter);
        }
    }

    private void unregisterCloseReceiver() {
        if (closeReceiver != null) {
            AppUtils.logI("OrderBaseActivity", "unRegisterCloseReceiver.");
            unregisterReceiver(closeReceiver);
        }
    }

    protected String getCurrentDate() {
        // The pattern comes from the from_date_format string resource and is applied to the
        // current time in the default locale.
        final SimpleDateFormat dateFormat = new SimpleDateFormat(
                getString(R.string.from_date_format), Locale.getDefault());
        final Date date = Calendar.getInstance(Locale.getDefault()).getTime();
        return dateFormat.format(date);
    }

    protected void setLayoutVisible(LinearLayout view, boolean visibility) {
        if (view != null) {
            view.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Default for subclasses that build request parameters; returns null until overridden.
     */
    public Map<String, String> getRequestParams(DataType dataType) {
        return null;
    }
}
