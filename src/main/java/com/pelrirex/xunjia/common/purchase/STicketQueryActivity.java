/*
 * Fetches the special-price ticket list from SPECIAL_TICKET_URL, shows each route with its rebate,
 * price and date, and opens TQResultActivity for the tapped row. requestTicketList runs from
 * initData. Its success path parses the reply in parseTicketInfo, which builds the adapter in
 * showTicketList, while every failure path closes the loading dialog and shows the network error
 * layout. ticketInfo holds the parsed reply and is read again by the item click listener, so the
 * rows and the click targets come from the same list.
 */
package com.pelrirex.xunjia.common.purchase;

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
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.ui.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.ui.entities.AirNameInfo;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.purchase.entities.purchase.SpeTicketInfo;

public class STicketQueryActivity extends OrderBaseActivity {

    private ListView listView;
    private RelativeLayout alertLayout;
    private BaseListAdapter<SpeTicketInfo.SpeMsg> adapter;
    /**
     * Null until a reply parses; rows exist only once it is set, and the click listener reads it.
     */
    private SpeTicketInfo ticketInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate so views are present when it runs; the
        // activity is then registered under the same key that onDestroy removes.
        setContentView(R.layout.activity_special_ticket);
        super.onCreate(savedInstanceState);
        pushActivity("STicketQueryActivity", this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing starts here and ends in onPause, so each visible span is reported once.
        Analytics.onPageStart(this, "STicketQueryActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPageEnd(this, "STicketQueryActivity");
    }

    @Override
    public void initViews() {
        listView = (ListView) findViewById(R.id.special_ticket_list_view);
        alertLayout = (RelativeLayout) findViewById(R.id.rlAlert);
    }

    @Override
    public void initData() {
        // The title bar listener does nothing on click.
        loadingHelper = getTitleBar(this, new TitleBar.TitleBarListener() {
            @Override
            public void onClick() {
            }
        });
        loadingHelper.setTitle(getResources().getString(R.string.special_ticket_price));
        requestTicketList();
    }

    private void requestTicketList() {
        final LoadingDialog ajaxHelper = getLoadingDialog("");
        ajaxHelper.setAlertView(alertLayout);
        // No parameters are sent; each callback dismisses the dialog before acting on the outcome.
        ajaxHelper.request(ApiUrls.SPECIAL_TICKET_URL, null, new HttpRequest.HttpCallback() {
            @Override
            public void onServiceError(int status) {
                ajaxHelper.dismiss();
                AppUtils.logD("STicketQueryActivity", "serviceError");
                setLayoutVisible((LinearLayout) findViewById(R.id.llWarnNetworkError), true);
            }

            @Override
            public void onSuccess(String result) {
                ajaxHelper.dismiss();
                AppUtils.logD("STicketQueryActivity", result);
                parseTicketInfo(result);
            }

            @Override
            public void onFailure(int status) {
                ajaxHelper.dismiss();
                setLayoutVisible((LinearLayout) findViewById(R.id.llWarnNetworkError), true);
            }

            @Override
            public void onException(Exception error) {
                ajaxHelper.dismiss();
                setLayoutVisible((LinearLayout) findViewById(R.id.llWarnNetworkError), true);

            }

            @Override
            public void onNetworkError() {
                ajaxHelper.dismiss();
                setLayoutVisible((LinearLayout) findViewById(R.id.llWarnNetworkError), true);

            }
        }, true, false);
    }

    private void parseTicketInfo(String result) {
        // The whole parse-and-show sequence sits inside one try, so a reply whose data is missing
        // fails in showTicketList and still ends with the error layout shown.
        try {
            ticketInfo = AppUtils.parseJson(result, SpeTicketInfo.class);
            if (ticketInfo != null) {
                showTicketList();
                // The error layout is hidden only after the adapter is set; a null parse result
                // leaves it showing.
                setLayoutVisible((LinearLayout) findViewById(R.id.llWarnNetworkError), false);
            } else {
                setLayoutVisible((LinearLayout) findViewById(R.id.llWarnNetworkError), true);
            }
        } catch (Exception e) {
            AppUtils.logE("STicketQueryActivity", "getobject:" + e);
            setLayoutVisible((LinearLayout) findViewById(R.id.llWarnNetworkError), true);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void showTicketList() {
        adapter = new BaseListAdapter<SpeTicketInfo.SpeMsg>(this, R.layout.item_special_ticket_price, ticketInfo.data.list) {
            // One buffer is reused for every row and field. It is emptied before each use, which
            // works because rows are bound one at a time on the UI thread.
            StringBuffer textBuffer = new StringBuffer();

            @Override
            protected void convert(ViewHolder holder, SpeTicketInfo.SpeMsg speMsg,int pos) {
                bindView(holder, speMsg);
            }

            private void bindView(ViewHolder holder, SpeTicketInfo.SpeMsg speMsg) {
                if (speMsg != null) {
                    try {
                        textBuffer.delete(0, textBuffer.length());
                        textBuffer.append(speMsg.from_city);
                        textBuffer.append("-");
                        textBuffer.append(speMsg.to_city);
                        holder.setText(R.id.tv_start_end, textBuffer.toString());

                        textBuffer.delete(0, textBuffer.length());
                        textBuffer.append(getString(R.string.f_price));
                        textBuffer.append(speMsg.rebate);
                        textBuffer.append("%");
                        holder.setText(R.id.tv_rebate, textBuffer.toString());

                        textBuffer.delete(0, textBuffer.length());
                        textBuffer.append("\uffe5").append(speMsg.price);
                        holder.setText(R.id.tv_account,textBuffer.toString());

                        textBuffer.delete(0, textBuffer.length());
                        // Each "-" in short_date becomes the format_month string and format_day is
                        // appended, so "A-B" shows as A, the month text, B, then the day text.
                        textBuffer.append(speMsg.short_date.replace("-", getString(R.string.format_month)));
                        textBuffer.append(getString(R.string.format_day));
                        holder.setText(R.id.tv_date,textBuffer.toString());
                    } catch (Exception e) {
                        AppUtils.logE("STicketQueryActivity", "convert:" + e);
                    }

                }
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    public void initListeners() {
        // Position indexes ticketInfo.data.list directly, matching the rows because the adapter
        // was built on that same list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Analytics.onEvent(STicketQueryActivity.this, "XPurchase",
                        "\u7279\u4ef7\u673a\u7968\u5217\u8868\u4e2d\u7684\u70b9\u51fb");
                Intent intent = new Intent(STicketQueryActivity.this, TQResultActivity.class);
                AirNameInfo mFromCityInfo = new AirNameInfo();
                mFromCityInfo.code = ticketInfo.data.list.get(position).from_code;
                mFromCityInfo.airname = ticketInfo.data.list.get(position).from_city;
                AirNameInfo mToCityInfo = new AirNameInfo();
                mToCityInfo.code = ticketInfo.data.list.get(position).to_code;
                mToCityInfo.airname = ticketInfo.data.list.get(position).to_city;
                String checkedTime = ticketInfo.data.list.get(position).startDate;
                // The target screen gets the origin and destination as AirNameInfo objects, the
                // route's startDate rather than the displayed short_date, and a flag marking this
                // screen as the source.
                intent.putExtra("mFromCityInfo", mFromCityInfo);
                intent.putExtra("mToCityInfo", mToCityInfo);
                intent.putExtra("checkedTime", checkedTime);
                intent.putExtra("isFromSTicketQueryActivity", true);
                AppUtils.logD("STicketQueryActivity", "checkedTime " + checkedTime);
                AppUtils.startActivity(STicketQueryActivity.this, intent);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Only the first press of back finishes the screen; held-key repeats and other keys go to
        // the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the entry that pushActivity added in onCreate.
        removeActivity("STicketQueryActivity");
    }
}
