/*
 * Builds the flight search form: one-way or round-trip tabs, origin and destination pickers,
 * departure and return date pickers, and shortcuts to recent searches, special fares and orders.
 * The form's state lives in the AirTicketSession singleton rather than in this activity. initData
 * resets and seeds it, picker results come back through onActivityResult and are written into it,
 * and the labels are re-read from it after each change. queryLeg is the trip as shown and
 * reverseLeg is the same trip mirrored; every city change here updates both, which lets swapCities
 * exchange the two objects outright. Searching opens TicketFlightActivity, which receives no
 * extras and is handed the session instead.
 */
package com.pelrirex.xunjia.common.airticket.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.airticket.model.AirTicketSession;
import com.pelrirex.xunjia.common.airticket.model.AirTicketSession.QueryLeg;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.customviews.CenterPictureTextView;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.dialog.AgreeDialog;
import com.pelrirex.xunjia.common.frame.ui.entities.HotelCityInfo;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog2;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;
import com.pelrirex.xunjia.common.peer.contacts.TradeOrderActivtiy;
import com.pelrirex.xunjia.common.purchase.STicketQueryActivity;

/**
 * 查询机票查询页面
 */
public class TicketQueryActivity extends BaseActivity implements View.OnClickListener {

    private View allLineView;
    private View goDateLine;
    private TextView oneWayTab;
    private TextView roundTripTab;
    private ImageView cityDirectionIcon;
    private TextView startCityText;
    private RelativeLayout startCityLayout;
    private TextView arriveCityText;
    private RelativeLayout arriveCityLayout;
    private LinearLayout goDateLayout;
    private TextView goDateText;
    private TextView goWeekText;
    private LinearLayout backDateLayout;
    private TextView backDateText;
    private TextView backWeekText;
    private LinearLayout roundTripDateLayout;
    private CenterPictureTextView recentlyQueryButton;
    private CenterPictureTextView specialTicketButton;
    private CenterPictureTextView orderButton;
    private LinearLayout searchLayout;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same key that onCreate passes to pushActivity, so the two strings must stay
        // identical.
        removeActivity("TicketQueryActivity");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_airticket_query_new);
        super.onCreate(savedInstanceState);
        pushActivity("TicketQueryActivity", this);
    }

    @Override
    public void initParams() {

    }

    @Override
    public void initViews() {
        initTitleBar();
        allLineView = findView(R.id.vLineAll);
        goDateLine = findView(R.id.vLineGoDate);
        oneWayTab = (TextView) findView(R.id.tvOneWay);
        roundTripTab = (TextView) findView(R.id.tvRoundTrip);
        oneWayTab.setOnClickListener(this);
        roundTripTab.setOnClickListener(this);
        cityDirectionIcon = (ImageView) findView(R.id.ivCityDirection);
        cityDirectionIcon.setOnClickListener(this);
        startCityText = (TextView) findView(R.id.tvStartCity);
        startCityLayout = (RelativeLayout) findView(R.id.rlStartCity);
        startCityLayout.setOnClickListener(this);
        arriveCityText = (TextView) findView(R.id.tvArriveCity);
        arriveCityLayout = (RelativeLayout) findView(R.id.rlArriveCity);
        arriveCityLayout.setOnClickListener(this);
        goDateLayout = (LinearLayout) findView(R.id.llGoDate);
        goDateText = (TextView) findView(R.id.tvGoDate);
        goWeekText = (TextView) findView(R.id.tvGoWeek);
        goDateLayout.setOnClickListener(this);
        backDateLayout = (LinearLayout) findView(R.id.llBackDate);
        backDateText = (TextView) findView(R.id.tvBackDate);
        backWeekText = (TextView) findView(R.id.tvBackWeek);
        backDateLayout.setOnClickListener(this);
        roundTripDateLayout = (LinearLayout) findView(R.id.llytRoundTripDate);
        recentlyQueryButton = (CenterPictureTextView) findView(R.id.cptvRecentlyQuery);
        specialTicketButton = (CenterPictureTextView) findView(R.id.cptvSpcial);
        orderButton = (CenterPictureTextView) findView(R.id.cptvTorder);
        recentlyQueryButton.setOnClickListener(this);
        specialTicketButton.setOnClickListener(this);
        orderButton.setOnClickListener(this);
        searchLayout = (LinearLayout) findView(R.id.llAirTicketSearch);
        searchLayout.setOnClickListener(this);
    }

    /**
     * Resets the session and seeds a default Shenzhen to Beijing trip, with names and codes taken
     * from string resources. reverseLeg gets the same two cities with from and to exchanged. That
     * keeps the mirror invariant swapCities depends on.
     */
    @Override
    public void initData() {
        AirTicketSession.getInstance().reset();
        AirTicketSession.getInstance().isOneWay = true;
        AirTicketSession.getInstance().queryLeg.from.airname = getString(R.string.shenzhen);
        AirTicketSession.getInstance().queryLeg.to.airname = getString(R.string.beijing);
        AirTicketSession.getInstance().queryLeg.from.code = getString(R.string.default_fromcity_code);
        AirTicketSession.getInstance().queryLeg.to.code = getString(R.string.default_tocity_code);
        AirTicketSession.getInstance().reverseLeg.to.airname = getString(R.string.shenzhen);
        AirTicketSession.getInstance().reverseLeg.from.airname = getString(R.string.beijing);
        AirTicketSession.getInstance().reverseLeg.to.code = getString(R.string.default_fromcity_code);
        AirTicketSession.getInstance().reverseLeg.from.code = getString(R.string.default_tocity_code);

        // The date labels are read back from the session after reset rather than computed here, so
        // they show whatever dates the session now holds.
        goDateText.setText(AirTicketSession.getInstance().goDateText(this));
        backDateText.setText(AirTicketSession.getInstance().backDateText(this));
        goWeekText.setText(AirTicketSession.getInstance().goWeekText(this));
        backWeekText.setText(AirTicketSession.getInstance().backWeekText(this));

        // Uses the same resources as the session names above, so the visible labels agree with
        // queryLeg until the first swap or pick.
        startCityText.setText(R.string.shenzhen);
        arriveCityText.setText(R.string.beijing);
    }

    private void initTitleBar() {
        // The right-hand title action opens the customer service dialog; loadingHelper is a field
        // inherited from BaseActivity.
        loadingHelper = getTitleBar(this, new TitleBar.TitleBarListener() {
            @Override
            public void onRightClick() {
                showServiceDialog();
            }
        });

        loadingHelper.setRight(R.string.airticket_service, R.color.transparent, Color.parseColor("#666666"));
        loadingHelper.setTitle(getString(R.string.ticket_module_title));
    }

    /**
     * Asks for confirmation before dialing. Only the OK layout gets a listener here, so the cancel
     * button keeps the dialog's own behaviour.
     */
    private void showServiceDialog() {
        final AgreeDialog dialog = new AgreeDialog(this);
        dialog.setOkTextRes(com.pelrirex.xunjia.R.string.airticket_call_phone);
        dialog.setCancelTextRes(com.pelrirex.xunjia.R.string.cancel);
        dialog.setTitle(com.pelrirex.xunjia.R.string.airticket_service);
        dialog.setTitleTextRes(com.pelrirex.xunjia.R.string.airticket_service_tip);
        dialog.getOkLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // ACTION_DIAL opens the dialer with the number filled in, which needs no
                // permission. The dialog is dismissed first so it is
                // not left over the call screen.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + "4000000000");
                intent.setData(data);
                startActivity(intent);
            }
        });
        dialog.show();

    }

    @Override
    public void initListeners() {
    }

    /**
     * Each id handled here had its listener registered in initViews; any other id falls through to
     * default and does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvOneWay:
                setTripType(true);
                break;
            case R.id.tvRoundTrip:
                setTripType(false);
                break;
            case R.id.rlStartCity:
                openCityPicker(true);
                break;
            case R.id.ivCityDirection:
                swapCities();
                break;
            case R.id.rlArriveCity:
                openCityPicker(false);
                break;
            case R.id.llGoDate:
                openDatePicker(true);
                break;
            case R.id.llBackDate:
                openDatePicker(false);
                break;
            case R.id.llAirTicketSearch:
                // In round-trip mode the return date must be strictly later than the departure
                // date in milliseconds. If both dates hold the same value, or the return is
                // earlier, the error dialog is shown instead of a search.
                if (!AirTicketSession.getInstance().isOneWay) {// 往返查询
                    if (!(AirTicketSession.getInstance().getGoDate().getTimeInMillis() < AirTicketSession.getInstance().getBackDate().getTimeInMillis())) {// 不能在同一天
                        new ConfirmDialog2(this).setContent("", getString(R.string.ticket_date_error), false).show();
                        // Leaves the switch so the flight screen is not opened after the error.
                        break;
                    }else{
                        Intent intent = new Intent(this, TicketFlightActivity.class);
                        // Marks the search as coming from this form. TicketRecentlyQueryActivity
                        // sets the flag to true when it reruns a stored search, so each entry
                        // point must set it before opening the flight screen.
                        AirTicketSession.getInstance().isFromHistory = false;
                        AppUtils.startActivity(this, intent);
                    }
                } else {// 单程查询
                    Intent intent = new Intent(this, TicketFlightActivity.class);
                    AirTicketSession.getInstance().isFromHistory = false;
                    AppUtils.startActivity(this, intent);
                }

                break;

            case R.id.cptvRecentlyQuery:
                AppUtils.startActivity(this, new Intent(this, TicketRecentlyQueryActivity.class));
                break;

            case R.id.cptvSpcial:
                // The analytics event is sent before navigating, so it is recorded even if the
                // next screen fails to open.
                Analytics.onEvent(this, "XPurchase", "机票采购页“特价机票”按钮");
                AppUtils.startActivity(this, new Intent(this, STicketQueryActivity.class));
                break;

            case R.id.cptvTorder:
                Analytics.onEvent(this, "XPurchase", "机票采购页“机票订单”按钮");
                Intent intent = new Intent(this, TradeOrderActivtiy.class);
                intent.addFlags(1);
                AppUtils.startActivity(this, intent);
                break;
            default:
                break;
        }
    }

    /**
     * Swaps by exchanging the two leg objects rather than copying fields. This is correct only
     * because reverseLeg is always kept as the mirror of queryLeg. For example, Shenzhen to
     * Beijing becomes Beijing to Shenzhen, and a second tap restores the first order. The rotation
     * animation is purely visual; the labels are then re-read from the new queryLeg.
     */
    private void swapCities() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        cityDirectionIcon.startAnimation(animation);
        QueryLeg leg = AirTicketSession.getInstance().queryLeg;
        AirTicketSession.getInstance().queryLeg = AirTicketSession.getInstance().reverseLeg;
        AirTicketSession.getInstance().reverseLeg = leg;

        startCityText.setText(AirTicketSession.getInstance().queryLeg.from.airname);
        arriveCityText.setText(AirTicketSession.getInstance().queryLeg.to.airname);
    }

    /**
     * Returns without changes when the tapped tab is already selected. Otherwise it restyles both
     * tabs, shows one of the two divider lines and toggles the return date row. Selecting round
     * trip shows roundTripDateLayout and sets isOneWay to false, which the search branch in
     * onClick then checks.
     */
    private void setTripType(boolean oneWay) {
        if (oneWay != AirTicketSession.getInstance().isOneWay) {
            if (oneWay) {
                oneWayTab.setBackgroundResource(R.drawable.bg_airticket_tab_press);
                oneWayTab.setTextColor(Color.parseColor("#01bc62"));
                roundTripTab.setBackgroundResource(R.drawable.bg_airticket_tab_nomal);
                roundTripTab.setTextColor(Color.parseColor("#333333"));
                allLineView.setVisibility(View.VISIBLE);
                goDateLine.setVisibility(View.GONE);
                roundTripDateLayout.setVisibility(View.GONE);
                AirTicketSession.getInstance().isOneWay = true;
            } else {
                roundTripTab.setBackgroundResource(R.drawable.bg_airticket_tab_press);
                roundTripTab.setTextColor(Color.parseColor("#01bc62"));
                oneWayTab.setBackgroundResource(R.drawable.bg_airticket_tab_nomal);
                oneWayTab.setTextColor(Color.parseColor("#333333"));
                allLineView.setVisibility(View.GONE);
                goDateLine.setVisibility(View.VISIBLE);
                roundTripDateLayout.setVisibility(View.VISIBLE);
                AirTicketSession.getInstance().isOneWay = false;
            }
        }

    }

    /**
     * Request code 1002 is for the departure date and 1003 for the return date; onActivityResult
     * routes results by these numbers.
     */
    private void openDatePicker(boolean goDate) {
        Intent intent = AirTicketSession.getInstance().datePickerIntent(this, goDate);
        if (goDate) {
            AppUtils.startActivityForResult(this, intent, 1002);
        } else {
            AppUtils.startActivityForResult(this, intent, 1003);
        }
    }

    /**
     * Request code 1000 is for the start city and 1001 for the arrival city, matching the cases in
     * onActivityResult.
     */
    private void openCityPicker(boolean fromCity) {
        Intent intent = AirTicketSession.getInstance().cityPickerIntent(this, fromCity);
        if (fromCity) {
            AppUtils.startActivityForResult(this, intent, 1000);
        } else {
            AppUtils.startActivityForResult(this, intent, 1001);
        }
    }

    /**
     * resultCode is never checked. A picker that returns nothing is ignored only through the null
     * checks on data in each handler.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1000:
                onStartCityPicked(data);
                break;
            case 1001:
                onArriveCityPicked(data);
                break;
            case 1002:
                onGoDatePicked(data);
                break;
            case 1003:
                onBackDatePicked(data);
                break;
        }
    }

    /**
     * Writes the picked city into queryLeg.from and into reverseLeg.to together, keeping the
     * mirror intact. If data has no "city_info" extra, nothing changes.
     */
    private void onStartCityPicked(Intent data) {
        if (data != null) {
            HotelCityInfo cityInfo = (HotelCityInfo) data.getSerializableExtra("city_info");
            if (cityInfo != null) {
                AirTicketSession.getInstance().queryLeg.from.code = cityInfo.code;
                AirTicketSession.getInstance().queryLeg.from.airname = cityInfo.name;
                AirTicketSession.getInstance().reverseLeg.to.code = cityInfo.code;
                AirTicketSession.getInstance().reverseLeg.to.airname = cityInfo.name;
                startCityText.setText(AirTicketSession.getInstance().queryLeg.from.airname);
            }
        }
    }

    /**
     * Mirror of onStartCityPicked: queryLeg.to and reverseLeg.from receive the same code and name.
     */
    private void onArriveCityPicked(Intent data) {
        if (data != null) {
            HotelCityInfo cityInfo = (HotelCityInfo) data.getSerializableExtra("city_info");
            if (cityInfo != null) {
                AirTicketSession.getInstance().queryLeg.to.code = cityInfo.code;
                AirTicketSession.getInstance().queryLeg.to.airname = cityInfo.name;
                AirTicketSession.getInstance().reverseLeg.from.code = cityInfo.code;
                AirTicketSession.getInstance().reverseLeg.from.airname = cityInfo.name;
                arriveCityText.setText(AirTicketSession.getInstance().queryLeg.to.airname);
            }
        }
    }

    /**
     * Passes the date string from the "send_teamtime" extra to the session for parsing. The labels
     * are then refreshed from the session, so they show what it actually stored.
     */
    private void onGoDatePicked(Intent data) {
        if (data != null) {
            String source = data.getStringExtra("send_teamtime");
            AirTicketSession.getInstance().setGoDate(source);
            goDateText.setText(AirTicketSession.getInstance().goDateText(this));
            goWeekText.setText(AirTicketSession.getInstance().goWeekText(this));
        }
    }

    /**
     * Same flow as onGoDatePicked, but for the return date and its labels.
     */
    private void onBackDatePicked(Intent data) {
        if (data != null) {
            String source = data.getStringExtra("send_teamtime");
            AirTicketSession.getInstance().setBackDate(source);
            backDateText.setText(AirTicketSession.getInstance().backDateText(this));
            backWeekText.setText(AirTicketSession.getInstance().backWeekText(this));
        }
    }
}
