/*
 * Entry screen for a flight search. It switches between one-way and round trip, takes in the
 * results of the date, airline and city pickers, and opens the recent-query, special-fare and
 * order screens. Each picked value goes both to QueryPopupHelper for display and to the
 * FlightSearchState singleton, so the search state outlives this screen. The trip type is also
 * read back from that singleton when the screen starts. pushActivity in onCreate and
 * removeActivity in onDestroy use the same key.
 */
package com.pelrirex.xunjia.common.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.entities.AirNameInfo;
import com.pelrirex.xunjia.common.frame.ui.entities.HotelCityInfo;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.DateUtils;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;
import com.pelrirex.xunjia.common.peer.contacts.TradeOrderActivtiy;

public class TicketQueryActivity extends BaseActivity implements View.OnClickListener {

    private TextView recentQueryView;
    private TextView specialView;
    private TextView orderView;
    private Button oneWayButton;
    private Button roundTripButton;
    /**
     * Created in initData. onActivityResult checks it for null before using it.
     */
    private QueryPopupHelper queryHelper;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the entry that onCreate registered under the same name.
        removeActivity("TicketQueryActivity");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ticket_query);
        super.onCreate(savedInstanceState);
        AppUtils.logDebug("TicketQueryActivity", "onCreate");
        pushActivity("TicketQueryActivity",this);
    }

    @Override
    public void initParams() {

    }

    @Override
    public void initData() {
        loadingHelper = getTitleBar(TicketQueryActivity.this,
                new TitleBar.TitleBarListener() {
                    @Override
                    public void onTitleClick() {

                    }
                });
        loadingHelper.setTitle(getResources().getString(
                R.string.ticket_purchase_title));

        queryHelper = new QueryPopupHelper(this);
        // Restores the last chosen trip type from the singleton, so the toggle matches the
        // previous visit.
        setTripType(FlightSearchState.getInstance().isOneWay());
    }

    @Override
    public void initViews() {
        recentQueryView = (TextView) findViewById(R.id.cptvRecentlyQuery);
        specialView = (TextView) findViewById(R.id.cptvSpcial);
        orderView = (TextView) findViewById(R.id.cptvTorder);
        oneWayButton = (Button) findViewById(R.id.btnOneWay);
        roundTripButton = (Button) findViewById(R.id.btnRoundTrip);
    }

    @Override
    public void initListeners() {
        oneWayButton.setOnClickListener(this);
        roundTripButton.setOnClickListener(this);
        orderView.setOnClickListener(this);
        specialView.setOnClickListener(this);
        recentQueryView.setOnClickListener(this);
    }

    /**
     * Exactly one of the two buttons is selected. The return-date row shows only for round trips,
     * the airline row only for one-way trips, and the choice is written back to the singleton.
     */
    private void setTripType(boolean oneWay) {
        oneWayButton.setSelected(oneWay);
        roundTripButton.setSelected(!oneWay);
        findViewById(R.id.rlReturnDate).setVisibility(oneWay ? View.GONE : View.VISIBLE);
        findViewById(R.id.rlAirLines).setVisibility(oneWay ? View.VISIBLE : View.GONE);
        FlightSearchState.getInstance().setOneWay(oneWay);
    }

    /**
     * Request codes map to pickers: 1 departure date, 2 airline, 3 origin city, 4 destination
     * city, 5 return date. Results without data, or without a city, change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (queryHelper != null && data != null) {
                    String date = data.getStringExtra("send_teamtime");
                    queryHelper.setDepartDate(date);
                    FlightSearchState.getInstance().setDepartDate(date);
                    // On a round trip, picking a departure date also resets the return date to
                    // three days after it. This keeps the return date from staying earlier than
                    // the new departure.
                    if (findViewById(R.id.rlReturnDate).getVisibility() == View.VISIBLE) {
                        String dateRuturn = DateUtils.addDays(date, 3);
                        queryHelper.setReturnDate(dateRuturn);
                        FlightSearchState.getInstance().setReturnDate(dateRuturn);
                    }
                }
                break;
            case 2:
                if (queryHelper != null && data != null) {
                    AirNameInfo info = (AirNameInfo) data.getSerializableExtra("airInfo");
                    queryHelper.setAirline(info);
                    FlightSearchState.getInstance().setAirline(info);
                }
                break;
            case 3:
                if (queryHelper != null && data != null) {
                    HotelCityInfo cityInfo = (HotelCityInfo) data.getSerializableExtra("city_info");
                    if (cityInfo != null) {
                        // The city result is copied into an AirNameInfo, code and name, because
                        // the helper and the singleton both take that type. Case 4 repeats this
                        // for the destination.
                        AirNameInfo info = new AirNameInfo();
                        info.code = cityInfo.code;
                        info.airname = cityInfo.name;
                        queryHelper.setFromCity(info);
                        FlightSearchState.getInstance().setFromCity(info);
                    }
                }
                break;
            case 4:
                if (queryHelper != null && data != null) {
                    HotelCityInfo cityInfo = (HotelCityInfo) data.getSerializableExtra("city_info");
                    if (cityInfo != null) {
                        AirNameInfo info = new AirNameInfo();
                        info.code = cityInfo.code;
                        info.airname = cityInfo.name;
                        queryHelper.setToCity(info);
                        FlightSearchState.getInstance().setToCity(info);
                    }
                }
                break;
            case 5:
                if (queryHelper != null && data != null) {
                    String date = data.getStringExtra("send_teamtime");
                    queryHelper.setReturnDate(date);
                    FlightSearchState.getInstance().setReturnDate(date);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.logDebug("TicketQueryActivity", "onResume");
        // Writes the button state back to the singleton on every resume, so the shared trip type
        // matches what this screen shows.
        FlightSearchState.getInstance().setOneWay(oneWayButton.isSelected());
        Analytics.pageStart(this, "TicketQueryActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.logDebug("TicketQueryActivity", "onPause");
        Analytics.pageEnd(this, "TicketQueryActivity");
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.cptvRecentlyQuery:
                intent = new Intent(this, TicketRecentlyQueryActivity.class);
                AppUtils.startActivity(this, intent);
                break;
            case R.id.cptvSpcial:
                // Logs an analytics event before opening the special-fare screen. The order button
                // does the same for its own screen.
                Analytics.onEvent(this, "XPurchase", "机票采购页“特价机票”按钮");
                intent = new Intent(this, STicketQueryActivity.class);
                AppUtils.startActivity(this, intent);
                break;
            case R.id.cptvTorder:
                Analytics.onEvent(this, "XPurchase", "机票采购页“机票订单”按钮");
                intent = new Intent(this, TradeOrderActivtiy.class);
                intent.addFlags(1);
                AppUtils.startActivity(this, intent);
                break;
            case R.id.btnOneWay:
                // The two toggle buttons call setTripType, which updates the buttons, the visible
                // rows and the singleton together.
                setTripType(true);
                break;
            case R.id.btnRoundTrip:
                setTripType(false);
                break;
            default:
                break;
        }
    }
}
