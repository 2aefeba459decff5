/*
 * Abstract base for order screens that ties a close broadcast to the window's lifetime and
 * supplies date and layout helpers. The receiver is registered when the window is attached and
 * unregistered when it is detached. While the window is attached, any broadcast with the
 * OrderBaseActivity.CLOSE action finishes the activity. formatDateWithWeek and getTodayString
 * build display strings from resources, and the empty BaseActivity hooks leave subclasses to
 * override only what they use.
 */
package com.pelrirex.xunjia.purchase;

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
import com.pelrirex.xunjia.common.purchase.entities.purchase.AirTicketInfo;
import com.pelrirex.xunjia.util.AppUtils;
import com.xinxin.tool.BaseActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 *
 * 该类包含了通用的方法封装.
 *
 *
 */
public abstract class OrderBaseActivity extends BaseActivity {

    protected AirTicketInfo ticketInfo;

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the registration in onAttachedToWindow; unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, so the two calls must
        // stay matched.
        unregisterCloseReceiver();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerCloseReceiver();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so pageSettings is already set when the base class's
        // onCreate runs.
        pageSettings = createPageSettings();
        super.onCreate(savedInstanceState);
    }

    /**
     * Formats a "yyyy-MM-dd" date string with its day of week.
     *
     */
    @SuppressLint("SimpleDateFormat")
    protected String formatDateWithWeek(String strDate) {
        // Returns the input followed by the weekday name in parentheses, or null when the input is
        // empty or cannot be parsed. weeks_day must hold seven names starting with Sunday: a date
        // that falls on a Monday gives DAY_OF_WEEK 2, so weekDay[1] is appended. A shorter array
        // throws inside the try, and that case also returns null.
        String retVal = null;
        if (!TextUtils.isEmpty(strDate)) {
            // No locale is given, and SimpleDateFormat is lenient by default, so out-of-range
            // fields such as month 13 roll over instead of failing.
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();
            try {
                Date date = sdf.parse(strDate);
                calendar.setTime(date);
                StringBuffer sbWeek = new StringBuffer();
                sbWeek.append(strDate);
                sbWeek.append("(");
                String[] weekDay = getResources().getStringArray(R.array.weeks_day);
                AppUtils.trace("OrderBaseActivity", "the week of pos is " + calendar.get(Calendar.DAY_OF_WEEK));
                // Calendar week ranges from 1(Sunday) to
                // 7(Saturday).
                sbWeek.append(weekDay[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
                sbWeek.append(")");
                AppUtils.trace("OrderBaseActivity", "week is " + sbWeek.toString());
                retVal = sbWeek.toString();
            } catch (Exception e) {
                AppUtils.log("OrderBaseActivity", "cannot parse date " + strDate + ": " + e.getMessage());
            }
        } else {
            AppUtils.trace("OrderBaseActivity", "the checktime is empty.");
        }
        return retVal;
    }

    /**
     * Finishes the activity on any broadcast that matches the filter built in
     * registerCloseReceiver.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != context) {
                AppUtils.log("OrderBaseActivity", "close current activity when press exit button.");
                finish();
            }
        }
    };

    /**
     * register receiver。
     */
    private void registerCloseReceiver() {
        if (null != closeReceiver) {
            AppUtils.log("OrderBaseActivity", "registerCloseReceiver.");
            IntentFilter intentFilter = new IntentFilter("com.pelrirex.xunjia.purchase.OrderBaseActivity.CLOSE");
            registerReceiver(closeReceiver, intentFilter);
        }
    }

    /**
     * unregister receiver。
     */
    private void unregisterCloseReceiver() {
        if (null != closeReceiver) {
            AppUtils.log("OrderBaseActivity", "unRegisterCloseReceiver.");
            unregisterReceiver(closeReceiver);
        }
    }

    protected String getTodayString() {
        // Formats the current time in the default locale, using the pattern from the
        // from_date_format string resource.
        SimpleDateFormat sdFormat = new SimpleDateFormat(getString(R.string.from_date_format), Locale.getDefault());
        Date date = Calendar.getInstance(Locale.getDefault()).getTime();
        return sdFormat.format(date);
    }

    /**
     * 设置布局可见性
     */
    protected void setLayoutVisible(LinearLayout layout, boolean visible) {
        // A null layout is ignored; hiding uses GONE, so the layout also gives up its space.
        if (null != layout) {
            layout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public Map<String, String> getRequestParams(BaseActivity.Request params) {
        return null;
    }

    /**
     * No-op versions of the BaseActivity hooks, so subclasses need override only the ones they
     * use.
     */
    @Override
    public void initData() {

    }

    @Override
    public void initViews() {

    }

    @Override
    public void setupViews() {

    }

    @Override
    public void initListeners() {

    }

}
