/*
 * Lists stored recent flight searches and reruns one when it is tapped. AppUtils.getRecentQueries
 * supplies string maps keyed by type, from_name, to_name, start_time and return_time. The list is
 * reversed in place, so the last stored entry is shown first. Rows whose departure date is before
 * today are drawn in a separate colour. Tapping a row copies its cities and dates into the history
 * legs of AirTicketSession, sets isFromHistory, and opens TicketFlightActivity.
 */
package com.pelrirex.xunjia.common.airticket.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.airticket.model.AirTicketSession;
import com.pelrirex.xunjia.common.frame.ui.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class TicketRecentlyQueryActivity extends BaseActivity {

    private LinearLayout emptyView;
    private ListView recentListView;
    /**
     * Shared by the adapter and the click listener, so a list position maps to the same record in
     * both.
     */
    private List<Map<String, String>> recentRecords;
    private BaseListAdapter<Map<String, String>> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ticket_recently_query_new);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initParams() {

    }

    @Override
    public void initViews() {
        recentListView = (ListView) findViewById(R.id.lv_ticket_recently_query);
        emptyView = (LinearLayout) findViewById(R.id.ll_warn_data_null);
    }

    @Override
    public void initData() {

        // The title bar has no right-hand action here; the listener is intentionally empty.
        loadingHelper = getTitleBar(this, new TitleBar.TitleBarListener() {
            @Override
            public void onRightClick() {

            }
        });
        loadingHelper.setTitle(R.string.ticket_recently_query_title);

        recentRecords = AppUtils.getRecentQueries(this);
        // With no records the empty view is shown and no adapter is set, so the list has no rows
        // for the listener attached in initListeners.
        if (null == recentRecords || recentRecords.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }

        // Reversed before the adapter is built, so the displayed order and the positions used in
        // onItemClick come from the same list.
        Collections.reverse(recentRecords);
        createAdapter();
        recentListView.setAdapter(adapter);

    }


    @Override
    public void initListeners() {
        setItemClickListener();
    }

    private void createAdapter() {
        adapter = new BaseListAdapter<Map<String, String>>(this, R.layout.item_ticket_recently_query_new, recentRecords) {
            @Override
            protected void convert(ViewHolder helper, Map<String, String> item, int position) {
                // Records without a type are not bound or handled further.
                if (null == item.get("type")) {
                    return;
                }
                // The type is compared with the localized one-way button label. Any other non-null
                // value is treated as a round trip.
                if (item.get("type").equals(getResources().getString(R.string.btn_text_one_way))) {
                    helper.getView(R.id.rl_one_way).setVisibility(View.VISIBLE);
                    helper.getView(R.id.rl_round_trip).setVisibility(View.GONE);
                    helper.setText(R.id.tv_one_way_ticket_time, item.get("start_time"));
                    helper.setText(R.id.tv_one_way_ticket_from_city, item.get("from_name"));
                    helper.setText(R.id.tv_one_way_ticket_to_city, item.get("to_name"));

                    boolean isDateNotExpired = isDateNotExpired(item.get("start_time"));
                    setRowTextColor(helper, R.id.tv_one_way_ticket_time, !isDateNotExpired);
                    setRowTextColor(helper, R.id.tv_one_way_ticket_from_city, !isDateNotExpired);
                    setRowTextColor(helper, R.id.tv_one_way_ticket_to_city, !isDateNotExpired);
                } else {
                    helper.getView(R.id.rl_one_way).setVisibility(View.GONE);
                    helper.getView(R.id.rl_round_trip).setVisibility(View.VISIBLE);
                    helper.setText(R.id.tv_round_trip_ticket_time_1, item.get("start_time"));
                    helper.setText(R.id.tv_round_trip_ticket_from_city_1, item.get("from_name"));
                    helper.setText(R.id.tv_round_trip_ticket_to_city_1, item.get("to_name"));
                    helper.setText(R.id.tv_round_trip_ticket_time_2, item.get("return_time"));
                    // The second row is the return flight, so the cities are shown in the opposite
                    // order.
                    helper.setText(R.id.tv_round_trip_ticket_from_city_2, item.get("to_name"));
                    helper.setText(R.id.tv_round_trip_ticket_to_city_2, item.get("from_name"));
                    // Expiry for a round trip is judged by start_time only, and all six labels are
                    // coloured together.
                    boolean isDateNotExpired = isDateNotExpired(item.get("start_time"));
                    setRowTextColor(helper, R.id.tv_round_trip_ticket_time_1, !isDateNotExpired);
                    setRowTextColor(helper, R.id.tv_round_trip_ticket_from_city_1, !isDateNotExpired);
                    setRowTextColor(helper, R.id.tv_round_trip_ticket_to_city_1, !isDateNotExpired);
                    setRowTextColor(helper, R.id.tv_round_trip_ticket_time_2, !isDateNotExpired);
                    setRowTextColor(helper, R.id.tv_round_trip_ticket_from_city_2, !isDateNotExpired);
                    setRowTextColor(helper, R.id.tv_round_trip_ticket_to_city_2, !isDateNotExpired);
                }
            }
        };

    }

    /**
     * On first use, stores the view's original text colours in its tag. Recycled rows can then get
     * them back after being drawn as expired. Without this, a reused view that once held an
     * expired row would keep the expired colour. Example: an expired row sets group_color_1; if
     * that view is later bound to a future date, the tagged ColorStateList is restored.
     */
    private void setRowTextColor(ViewHolder helper, int viewId, boolean expired) {
        TextView textView = (TextView) helper.getView(viewId);
        if (textView.getTag() == null) {
            textView.setTag(textView.getTextColors());
        }
        if (expired) {
            textView.setTextColor(getResources().getColor(R.color.group_color_1));
        } else {
            textView.setTextColor((ColorStateList) textView.getTag());
        }
    }

    private void setItemClickListener() {
        recentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexes recentRecords by position, which matches the display because the list
                // has no header rows.
                Map<String, String> item = recentRecords.get(position);
                if (null == item.get("type")) {
                    return;
                }
                if (item.get("type").equals(getResources().getString(R.string.btn_text_one_way))) {
                    AirTicketSession.getInstance().isOneWay = true;
                    AirTicketSession.getInstance().isFromHistory = true;
                    AirTicketSession.getInstance().historyGoLeg.from.airname = item.get("from_name");
                    AirTicketSession.getInstance().historyGoLeg.to.airname = item.get("to_name");
                    // Parsed with the same yyyy-MM-dd pattern used to judge expiry in the adapter.
                    AirTicketSession.getInstance().historyGoLeg.time = AirTicketSession.getInstance().parseDate(item.get("start_time"), "yyyy-MM-dd");
                } else {
                    AirTicketSession.getInstance().isOneWay = false;
                    AirTicketSession.getInstance().isFromHistory = true;
                    AirTicketSession.getInstance().historyGoLeg.from.airname = item.get("from_name");
                    AirTicketSession.getInstance().historyGoLeg.to.airname = item.get("to_name");
                    AirTicketSession.getInstance().historyGoLeg.time = AirTicketSession.getInstance().parseDate(item.get("start_time"), "yyyy-MM-dd");

                    // The return leg flies back: from the outbound leg's destination to its origin,
                    // as the record's second row shows it.
                    AirTicketSession.getInstance().historyReturnLeg.from.airname = item.get("to_name");
                    AirTicketSession.getInstance().historyReturnLeg.to.airname = item.get("from_name");
                    AirTicketSession.getInstance().historyReturnLeg.time = AirTicketSession.getInstance().parseDate(item.get("return_time"), "yyyy-MM-dd");
                }
                Intent intent = new Intent(TicketRecentlyQueryActivity.this, TicketFlightActivity.class);
                AppUtils.startActivity(TicketRecentlyQueryActivity.this, intent);
            }
        });
    }

    /**
     * Compares the date string with today truncated to midnight. Today is formatted to yyyy-MM-dd
     * and parsed back, so both sides lose their time of day. A start_time equal to today's date
     * therefore yields equal milliseconds and counts as not expired; yesterday's date yields
     * false.
     */
    private boolean isDateNotExpired(String data) {
        boolean isDateNotExpired = false;
        Date nowDate = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date nowDateSimple = null;
        Date updateDate = null;
        try {
            updateDate = simpleDateFormat.parse(data);
            String nowDateFormat = simpleDateFormat.format(nowDate);
            nowDateSimple = simpleDateFormat.parse(nowDateFormat);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (updateDate.getTime() >= nowDateSimple.getTime()) {
            isDateNotExpired = true;
        } else {
            isDateNotExpired = false;
        }
        return isDateNotExpired;
    }
}
