/*
 * Shows a list of special-price flights fetched from the server and opens a flight search for the
 * one tapped. initData sets the title and calls registerCloseReceiver, which sends the request; on
 * success parseTicketResponse turns the JSON into ticketInfo2 and, if that worked,
 * unregisterCloseReceiver binds ticketInfo2.data.list to the list view and hides the network
 * warning. Every failed request or unparsable reply shows llWarnNetworkError instead. ticketInfo2
 * is the state shared with the click listener, which reads the tapped entry by position and hands
 * its cities, codes and start date to TQResultActivity.
 */
package com.pelrirex.xunjia.purchase;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.adapter.CommonAdapter;
import com.pelrirex.xunjia.model.AirNameInfo;
import com.pelrirex.xunjia.model.purchase.SpeTicketInfo;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.TitleBar;
import com.pelrirex.xunjia.util.ViewHolder;
import com.pelrirex.xunjia.util.http.HttpCallbacks;
import com.pelrirex.xunjia.util.http.HttpRequester;

public class STicketQueryActivity extends OrderBaseActivity {

    /**
     * Parsed server reply; null until a reply parses, and only then is an adapter set, so list
     * clicks always find it filled.
     */
    private SpeTicketInfo ticketInfo2 = null;
    private ListView ticketListView;
    private CommonAdapter<SpeTicketInfo.SpeMsg> ticketAdapter;
    private RelativeLayout alertLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate runs, so view lookups made from it can find
        // the views declared in this layout.
        setContentView(R.layout.activity_special_ticket);
        super.onCreate(savedInstanceState);
        // Registered under the class name; onDestroy removes the same key.
        addActivity("STicketQueryActivity", this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so each visible period is
        // reported once.
        Analytics.onPageStart(this, "STicketQueryActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPageEnd(this, "STicketQueryActivity");
    }

    @Override
    public void initViews() {
        ticketListView = (ListView) findViewById(R.id.special_ticket_list_view);
        alertLayout = (RelativeLayout) findViewById(R.id.rlAlert);
    }

    @Override
    public void initData() {
        // titleBar is inherited from the base class; its back callback does nothing here, and the
        // hardware back key is handled in onKeyDown instead.
        titleBar = createTitleBar(this, new TitleBar.TitleBarListener() {
            @Override
            public void onBackClick() {
            }
        });
        titleBar.setTitle(getResources().getString(R.string.special_ticket_price));
        // Starts the ticket-list request as soon as the title is in place.
        registerCloseReceiver();
    }

    // Requests the special-price ticket list; every failure shows the network warning
    private void registerCloseReceiver() {
        final HttpRequester requester = createRequester("");
        requester.setAlertLayout(alertLayout);
        // Every callback dismisses the progress display first, so it never stays up however the
        // request ends; only onServiceError also logs before showing the warning.
        requester.sendRequest(
                "http://b2b.travel.example/api/app/special_list_airoffer?d=android&ver=3.6&sign=",
                null,
                new HttpCallbacks.Callback() {
                    public void onServiceError(int code) {
                        requester.dismissProgress();
                        AppUtils.logD("STicketQueryActivity", "serviceError");
                        setLayoutVisible(
                                (LinearLayout) findViewById(R.id.llWarnNetworkError), true);
                    }

                    public void onException(Exception e) {
                        requester.dismissProgress();
                        setLayoutVisible(
                                (LinearLayout) findViewById(R.id.llWarnNetworkError), true);
                    }

                    public void onSuccess(String t) {
                        requester.dismissProgress();
                        AppUtils.logD("STicketQueryActivity", t);
                        // Parsing, and building the list from the result, happen on success only.
                        parseTicketResponse(t);
                    }

                    public void onNetworkError() {
                        requester.dismissProgress();
                        setLayoutVisible(
                                (LinearLayout) findViewById(R.id.llWarnNetworkError), true);
                    }

                    public void onResultError(int code) {
                        requester.dismissProgress();
                        setLayoutVisible(
                                (LinearLayout) findViewById(R.id.llWarnNetworkError), true);
                    }
                }, true, false);

    }

    /**
     * A null parse result or any exception shows the warning; because building the adapter is
     * inside the try, an exception thrown there, for example from missing data, is caught here
     * too.
     */
    private void parseTicketResponse(String resultValue) {
        try {
            ticketInfo2 = (SpeTicketInfo) AppUtils.parseJson(
                    resultValue, SpeTicketInfo.class);
            if (ticketInfo2 != null) {
                // ticketInfo2 must already be set, since the adapter is built straight from
                // ticketInfo2.data.list.
                unregisterCloseReceiver();
                setLayoutVisible((LinearLayout) findViewById(R.id.llWarnNetworkError),
                        false);
            } else {
                setLayoutVisible((LinearLayout) findViewById(R.id.llWarnNetworkError),
                        true);
            }
        } catch (Exception e) {
            AppUtils.logE("STicketQueryActivity", "getobject:"
                    + e.toString());
            setLayoutVisible((LinearLayout) findViewById(R.id.llWarnNetworkError), true);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void unregisterCloseReceiver() {
        // The click listener reads ticketInfo2.data.list by position, so row positions and list
        // indexes refer to the same entries.
        ticketAdapter = new CommonAdapter<SpeTicketInfo.SpeMsg>(
                this, R.layout.item_special_ticket_price,
                ticketInfo2.data.list) {
            // One buffer for the whole adapter, reused for every row and field; each piece is
            // built only after deleting what the previous one left.
            StringBuffer textBuilder = new StringBuffer();

            @Override
            protected void convert(ViewHolder holder, SpeTicketInfo.SpeMsg t, int i) {
                bindItem(holder, t);
            }

            private void bindItem(ViewHolder holder, SpeTicketInfo.SpeMsg msg) {
                // A null entry leaves the row's views untouched.
                if (msg == null)
                    return;
                // Fields are set in order, so if one throws (for example a null short_date), those
                // before it keep their new text and the rest are not set for this row; the error
                // is only logged.
                try {
                    textBuilder.delete(0, textBuilder.length());
                    textBuilder.append(msg.from_city);
                    textBuilder.append("-");
                    textBuilder.append(msg.to_city);
                    // For from_city "A" and to_city "B" this sets "A-B".
                    holder.setText(R.id.tv_start_end, textBuilder.toString());
                    textBuilder.delete(0, textBuilder.length());
                    textBuilder.append(getString(R.string.f_price));
                    textBuilder.append(msg.rebate);
                    textBuilder.append("%");
                    // For rebate 45 this sets the f_price text followed by "45%".
                    holder.setText(R.id.tv_rebate, textBuilder.toString());
                    textBuilder.delete(0, textBuilder.length());
                    textBuilder.append("\uffe5").append(msg.price);
                    holder.setText(R.id.tv_account, textBuilder.toString());

                    // Turns the short date "MM-dd" into the localized month/day form
                    textBuilder.delete(0, textBuilder.length());
                    // For short_date "05-20" the dash is replaced by the month text and the day
                    // text appended, giving "05", month text, "20", day text; every dash is
                    // replaced, not just the first.
                    textBuilder.append(msg.short_date.replace("-",
                            getString(R.string.format_month)));
                    textBuilder.append(getString(R.string.format_day));
                    holder.setText(R.id.tv_date, textBuilder.toString());
                } catch (Exception e) {
                    AppUtils.logE("STicketQueryActivity", "convert:"
                            + e.toString());
                }
            }
        };
        ticketListView.setAdapter(ticketAdapter);
    }

    @Override
    public void setItemClickListener() {
        // Each click builds origin and destination AirNameInfo objects from the tapped entry and
        // starts TQResultActivity with them and the entry's startDate.
        ticketListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                        Analytics.onEvent(STicketQueryActivity.this,
                                "XPurchase", "特价机票列表中的点击");
                        Intent intent = new Intent(STicketQueryActivity.this,
                                TQResultActivity.class);
                        AirNameInfo fromAir = new AirNameInfo();
                        fromAir.code = ticketInfo2.data.list
                                .get(position).from_code;
                        fromAir.airname = ticketInfo2.data.list
                                .get(position).from_city;
                        AirNameInfo toAir = new AirNameInfo();
                        toAir.code = ticketInfo2.data.list.get(position).to_code;
                        toAir.airname = ticketInfo2.data.list.get(position).to_city;
                        String checkedTime = ticketInfo2.data.list.get(position).startDate;
                        // These extras are looked up by these exact key strings, so the receiving
                        // activity has to use the same names.
                        intent.putExtra("mFromCityInfo", fromAir);
                        intent.putExtra("mToCityInfo", toAir);
                        intent.putExtra("checkedTime", checkedTime);
                        intent.putExtra("isFromSTicketQueryActivity", true);
                        AppUtils.logD("STicketQueryActivity",
                                "checkedTime " + checkedTime);
                        AppUtils.startActivity(
                                STicketQueryActivity.this, intent);
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event finishes the activity; repeats from holding the key go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the entry registered under the same key in onCreate.
        removeActivity("STicketQueryActivity");
    }

}
