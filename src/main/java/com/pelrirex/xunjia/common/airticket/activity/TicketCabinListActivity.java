/*
 * Lists the bookable cabins for one leg of a flight already chosen on an earlier screen, reading
 * every flight and selection value from the AirTicketSession singleton. initData picks the leg
 * from isOneWay and flightStep, fills the header and title date, then asks
 * AirTicketApi.queryCabins for the leg's other cabins. On success the flight's first classzList
 * entry is put in front and a list adapter is built; on failure a retry hint is shown. Tapping a
 * cabin's order button stores it in the session, may advance flightStep, and opens the next
 * booking screen. On the return leg a title button toggles a popup summarising the outbound flight
 * and cabin, whose restart button resets the session and closes this screen.
 */
package com.pelrirex.xunjia.common.airticket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.airticket.api.AirTicketApi;
import com.pelrirex.xunjia.common.airticket.model.AirTicketSession;
import com.pelrirex.xunjia.common.airticket.model.CabinInfo;
import com.pelrirex.xunjia.common.airticket.model.ChildPolicy;
import com.pelrirex.xunjia.common.airticket.model.FlightInfo;
import com.pelrirex.xunjia.common.frame.customviews.AlertView;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog2;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Also acts as the click listener for the title bar's right text, which onClick routes by view id.
 */
public class TicketCabinListActivity extends BaseActivity implements
        OnClickListener {

    private TextView startCityView;
    private TextView arriveCityView;
    private TextView startTimeView;
    private TextView arriveTimeView;
    private TextView startAirportView;
    private TextView arriveAirportView;
    private TextView pauseView;
    private TextView flightInfoView;
    /**
     * Rows shown in the list; each successful query replaces the whole list, with the flight's
     * first classzList entry at index 0.
     */
    private List<CabinInfo> cabins;
    private ListView cabinList;
    private BaseListAdapter<CabinInfo> cabinAdapter;
    private LinearLayout alertLayout;
    private AlertView statusHintView;

    private TextView rightTitle;
    /**
     * True while the outbound summary popup should be visible; toggleRightTitle and a tap on the
     * popup's root both flip it and then call updatePopup to match.
     */
    private boolean expanded;
    /**
     * Created on the first expand and reused after that, so its content is whatever the session
     * held when it was first filled.
     */
    private PopupWindow popup;

    private TextView childrenExplainView;
    /**
     * Decides the child-policy line in the popup; when it is null that line is hidden.
     */
    private ChildPolicy childPolicy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_airticket_cabinlist_new);
        super.onCreate(savedInstanceState);
        // Registers this screen under a fixed key; onDestroy removes the same key, so both strings
        // must stay equal.
        pushActivity("TicketCabinListActivity", this);
    }

    @Override
    protected void onDestroy() {
        // The popup is dismissed before the activity goes away so its window is not left attached
        // to a destroyed activity.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        super.onDestroy();
        removeActivity("TicketCabinListActivity");
    }

    /**
     * Puts the leg's departure date and weekday in the title bar, so the matching goFlight or
     * backFlight must already be set in the session and loadingHelper assigned.
     */
    private void showFlightDate(boolean isGoing) {
        Calendar date = Calendar.getInstance(Locale.getDefault());
        if (isGoing) {
            // departTime holds seconds; the long literal makes the product a long even if the
            // field is an int, since a value like 1,600,000,000 times 1000 does not fit in an int.
            date.setTimeInMillis(AirTicketSession.getInstance().goFlight.departTime * 1000L);
        } else {
            date.setTimeInMillis(AirTicketSession.getInstance().backFlight.departTime * 1000L);
        }
        String departDate = AirTicketSession.getInstance().formatDate(date, "MM月dd日") + " " + AirTicketSession.getInstance().formatWeek(this, date);

        loadingHelper.setTitle(departDate);
    }

    @Override
    public void initParams() {
    }

    @Override
    public void initViews() {
        // showFlightDate writes the date title through loadingHelper, so this assignment has to
        // happen before initData runs.
        loadingHelper = getTitleBar(this, null);

        startCityView = (TextView) findView(R.id.tvStartCity);
        startTimeView = (TextView) findView(R.id.tvStartTime);
        startAirportView = (TextView) findView(R.id.tvStartAirport);
        arriveCityView = (TextView) findView(R.id.tvArriveCity);
        arriveTimeView = (TextView) findView(R.id.tvArriveTime);
        arriveAirportView = (TextView) findView(R.id.tvArriveAirport);
        pauseView = (TextView) findView(R.id.tvPause);
        flightInfoView = (TextView) findView(R.id.tvFlightInfo);
        cabinList = (ListView) findView(R.id.lvCabinList);
        alertLayout = (LinearLayout) findView(R.id.llAlert);
        // Empty and error messages are drawn inside llAlert by this helper; showEmpty, showError,
        // showList and hideLoading all drive it.
        statusHintView = new AlertView(this, alertLayout, -1);

        // Only looked up here; its text, listener and visibility are set in bindFlightInfo.
        rightTitle = (TextView) findView(R.id.tv_right);

    }

    @Override
    public void initData() {
        // One-way trips always show the outbound leg, whatever flightStep holds.
        if (AirTicketSession.getInstance().isOneWay) { //预约取票直接显示去的航班信息
            bindFlightInfo(true);
            showFlightDate(true);
            loadGoCabins();
        } else {
            // For round trips flightStep picks the leg: 100 shows the outbound flight and 101 the
            // return flight; any other value binds and loads nothing.
            if (AirTicketSession.getInstance().flightStep == 100) {
                bindFlightInfo(true);
                showFlightDate(true);
                loadGoCabins();
            } else if (AirTicketSession.getInstance().flightStep == 101) {
                bindFlightInfo(false);
                showFlightDate(false);
                loadReturnCabins();
            }
        }

    }

    /**
     * Fills the header from goFlight or backFlight and sets up the right title, which is shown
     * only on the return leg because it opens the outbound summary.
     */
    private void bindFlightInfo(final boolean isGoing) {
        FlightInfo flight;
        if (isGoing) {
            flight = AirTicketSession.getInstance().goFlight;
        } else {
            flight = AirTicketSession.getInstance().backFlight;
        }

        String startTerminal = "";
        // A terminal of "--" counts as absent; a terminal such as "T2" is appended straight after
        // the airport name, while "--" leaves the airport name alone.
        if (!"--".equals(flight.departTerminal)) {
            startTerminal = flight.departTerminal;
        }
        String arriveTerminal = "";
        if (!"--".equals(flight.arriveTerminal)) {
            arriveTerminal = flight.arriveTerminal;
        }

        startCityView.setText(flight.departCityName);
        startTimeView.setText(AirTicketSession.getInstance().formatTime(
                flight.departTime * 1000L, "HH:mm"));
        startAirportView.setText(flight.departAirport + startTerminal);

        arriveCityView.setText(flight.arriveCityName);
        arriveTimeView.setText(AirTicketSession.getInstance().formatTime(
                flight.arriveTime * 1000L, "HH:mm"));
        arriveAirportView.setText(flight.arriveAirport + arriveTerminal);

        // Only a transfer value of exactly "0" hides the stop marker; any other value, null
        // included, shows it.
        if ("0".equals(flight.transfer)) {
            pauseView.setVisibility(View.GONE);
        } else {
            pauseView.setVisibility(View.VISIBLE);
        }

        // Joins airline name and flight number, a bar, then the plane type; a further bar and the
        // meal note are added only when meal equals 1.
        String info = flight.airCompanyName + flight.flightNo + "|"
                + flight.planesty;
        if (flight.meal == 1) {
            info += "|" + getString(R.string.ticket_supply_meal);
        }

        flightInfoView.setText(info);

        rightTitle.setText(R.string.ticket_selected_ticket_title);
        rightTitle.setOnClickListener(this);
        if (isGoing) {
            rightTitle.setVisibility(View.GONE);
        } else {
            rightTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Labels the order button with the same branching as initData; on a round trip with flightStep
     * other than 100 or 101 the label is left as the layout gives it.
     */
    private void bindPreOrderButton(ViewHolder holder) {
        if (AirTicketSession.getInstance().isOneWay) {
            holder.setText(R.id.tvPreOrder,getString(R.string.reservation));
        } else {
            if (AirTicketSession.getInstance().flightStep == 100) {
                holder.setText(R.id.tvPreOrder,getString(R.string.airticket_select_go_trip));
            } else if (AirTicketSession.getInstance().flightStep == 101) {
                holder.setText(R.id.tvPreOrder,getString(R.string.airticket_select_return_trip));
            }
        }
    }

    /**
     * Builds a new adapter over the current cabins list and attaches it, replacing any adapter
     * from an earlier load.
     */
    private void setupCabinAdapter() {
        cabinAdapter = new BaseListAdapter<CabinInfo>(this,
                R.layout.item_airticket_cabin_new, cabins) {

            @Override
            protected void convert(ViewHolder holder, final CabinInfo item,
                                   int position) {

                String discountContent = "";
                // A discount of 10 or more shows the full-price text; below that the number is
                // printed before the discount suffix, so 8.5 shows as 8.5 followed by that suffix.
                if (item.discount >= 10) {
                    discountContent = TicketCabinListActivity.this.getString(R.string.full_price);
                } else {
                    discountContent = item.discount
                            + TicketCabinListActivity.this.getString(R.string.ticket_price_zhe);
                }

                // Prices are cast to int, which drops any fraction: an adultPrice of 1234.9 prints
                // as 1234.
                String secondLine = TicketCabinListActivity.this.getString(R.string.pm_price)
                        + TicketCabinListActivity.this.getString(R.string.ticket_yuan)
                        + (int) item.adultPrice + " | " + discountContent
                        + " | " + TicketCabinListActivity.this.getString(R.string.rebate_item)
                        + item.rewRates;

                holder.setText(R.id.tvCabinName, item.classType + item.cabin);
                holder.setText(R.id.tvPriceInfo, secondLine);
                // The large price is adultSettlePrice, while the second line above shows
                // adultPrice; both are truncated the same way.
                holder.setText(R.id.tvPrice, "" + (int) item.adultSettlePrice);

                // Exact seat counts are shown up to 9; from 10 upward one fixed string is shown,
                // so 12 seats and 50 seats look alike.
                if (item.count <= 9) {
                    holder.setText(R.id.tvSeat,TicketCabinListActivity.this.getString(R.string.zuowei_t) + item.count);
                } else {
                    holder.setText(R.id.tvSeat,TicketCabinListActivity.this.getString(R.string.zuowei_num_9));
                }
                holder.setText(R.id.tvProfit,
                        TicketCabinListActivity.this.getString(R.string.ticket_profit)
                                + TicketCabinListActivity.this.getString(R.string.ticket_yuan)
                                + (int) item.rebate);

                final TextView refundExplain = (TextView) holder
                        .getView(R.id.tvRefund);
                final TextView preOrder = (TextView) holder
                        .getView(R.id.tvPreOrder);

                // Runs for every row, so the button label always follows the current trip kind and
                // leg.
                bindPreOrderButton(holder);

                // Listeners are reassigned on every convert so a reused row view acts on the item
                // it now shows; the dialog shows that cabin's tgqSummary.
                refundExplain.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ConfirmDialog2 dialog = new ConfirmDialog2(
                                TicketCabinListActivity.this);
                        dialog.setMessage(
                                TicketCabinListActivity.this.getString(R.string.ticket_refund_explain),
                                item.tgqSummary, true).show();
                    }

                });

                preOrder.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // One-way: the cabin becomes goCabin and the order form opens directly.
                        if (AirTicketSession.getInstance().isOneWay) {
                            AirTicketSession.getInstance().goCabin = item;
                            Intent intent = new Intent(TicketCabinListActivity.this, TicketWriteOrderActivity.class);
                            AppUtils.openActivity(TicketCabinListActivity.this, intent);
                        } else {
                            // Outbound leg of a round trip: flightStep moves to 101 and
                            // flightSearchDone is cleared before the flight list opens, so a new
                            // instance of this screen loads the return leg and retryLoad is
                            // allowed to run.
                            if (AirTicketSession.getInstance().flightStep == 100) {
                                AirTicketSession.getInstance().flightStep = 101;
                                AirTicketSession.getInstance().flightSearchDone = false;
                                AirTicketSession.getInstance().goCabin = item;

                                Intent intent = new Intent(TicketCabinListActivity.this, TicketFlightActivity.class);
                                AppUtils.openActivity(TicketCabinListActivity.this, intent);
                            } else if (AirTicketSession.getInstance().flightStep == 101) {
                                // Return leg: backCabin is stored next to the goCabin kept from
                                // the earlier step, and the second order form opens.
                                AirTicketSession.getInstance().backCabin = item;

                                Intent intent = new Intent(TicketCabinListActivity.this, TicketWriteOrder2thActivity.class);
                                AppUtils.openActivity(TicketCabinListActivity.this, intent);
                            }
                        }
                    }
                });
            }

        };
        cabinList.setAdapter(cabinAdapter);
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void onClick(View v) {
        // Only tv_right is handled; clicks from any other view fall through and do nothing.
        switch (v.getId()) {
            case R.id.tv_right:
                toggleRightTitle();
                break;
        }
    }

    /**
     * Loads outbound cabins; an empty otherCabins string means there is nothing to ask for, so the
     * empty state is shown without a request.
     */
    private void loadGoCabins() {
        FlightInfo flight = AirTicketSession.getInstance().goFlight;
        if (TextUtils.isEmpty(flight.otherCabins)) {
            showEmpty();
        } else {
            // Every leg detail goes to the query, and the result arrives later through the
            // callback.
            AirTicketApi.queryCabins(this, flight.departCityCode,
                    flight.arriveCityCode, flight.departTime,
                    flight.arriveTime, flight.otherCabins,
                    flight.flightNo, flight.meal, flight.transfer,
                    flight.planesty, flight.departTerminal,
                    flight.arriveTerminal,
                    new AirTicketApi.PolicyCallback<List<CabinInfo>>() {

                        @Override
                        public void onSuccess(List<CabinInfo> data) {
                            hideLoading();
                            cabins = data;
                            // The flight's first classzList cabin is inserted so it is always row
                            // 0; classzList needs at least one entry, as get(0) on an empty list
                            // throws.
                            cabins.add(0, AirTicketSession.getInstance()
                                    .goFlight.classzList.get(0));
                            if (cabins.size() == 0 || cabins == null) {
                                showEmpty();
                            } else {
                                showList();
                            }
                            setupCabinAdapter();
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                            // The base callback's failure handling runs first, then the retry hint
                            // replaces the list.
                            super.onFailure(errorMsg);
                            showError();
                        }

                    });
        }
    }

    /**
     * Mirrors loadGoCabins but for backFlight; keep the two in step when changing either.
     */
    private void loadReturnCabins() {
        FlightInfo flight = AirTicketSession.getInstance().backFlight;
        if (TextUtils.isEmpty(flight.otherCabins)) {
            showEmpty();
        } else {
            AirTicketApi.queryCabins(this, flight.departCityCode,
                    flight.arriveCityCode, flight.departTime,
                    flight.arriveTime, flight.otherCabins,
                    flight.flightNo, flight.meal, flight.transfer,
                    flight.planesty, flight.departTerminal,
                    flight.arriveTerminal,
                    new AirTicketApi.PolicyCallback<List<CabinInfo>>() {

                        @Override
                        public void onSuccess(List<CabinInfo> data) {
                            hideLoading();
                            cabins = data;
                            // Here the return flight's first classzList entry becomes row 0.
                            cabins.add(0, AirTicketSession.getInstance()
                                    .backFlight.classzList.get(0));
                            if (cabins.size() == 0 || cabins == null) {
                                showEmpty();
                            } else {
                                showList();
                            }
                            setupCabinAdapter();
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                            super.onFailure(errorMsg);
                            showError();
                        }

                    });
        }
    }

    /**
     * Called from the error view's retry; it reloads the current leg with the same branching as
     * initData, and does nothing while flightSearchDone is true.
     */
    private void retryLoad() {
        if (!AirTicketSession.getInstance().flightSearchDone) {
            if (AirTicketSession.getInstance().isOneWay) {
                loadGoCabins();
            } else {
                if (AirTicketSession.getInstance().flightStep == 100) {
                    loadGoCabins();
                } else if (AirTicketSession.getInstance().flightStep == 101) {
                    loadReturnCabins();
                }
            }
        }
    }

    /**
     * Hides the list and shows the empty text in the alert area.
     */
    private void showEmpty() {
        cabinList.setVisibility(View.GONE);
        statusHintView.show(getString(R.string.ticket_empty), null);
    }

    private void showList() {
        cabinList.setVisibility(View.VISIBLE);
        statusHintView.hide();
    }

    /**
     * Hides the list and shows the alert with a retry handler that goes through retryLoad.
     */
    private void showError() {
        cabinList.setVisibility(View.GONE);

        statusHintView.show(new AlertView.RetryListener() {

            @Override
            public void onRetry() {
                retryLoad();
            }

        }, null);
    }

    /**
     * Has the same effect as showList; each success callback calls it before choosing between the
     * empty and list states.
     */
    private void hideLoading() {
        cabinList.setVisibility(View.VISIBLE);
        statusHintView.hide();
    }

    /**
     * Flips expanded, swaps the right title between its two strings, then makes the popup match.
     */
    private void toggleRightTitle() {
        if (expanded) {
            expanded = false;
            rightTitle.setText(getString(R.string.ticket_selected_ticket_title));
        } else {
            expanded = true;
            rightTitle.setText(getString(R.string.ticket_selected_ticket_title2));
        }
        updatePopup();
    }

    /**
     * 打开或关闭折叠的顶部信息
     */
    private void updatePopup() {
        // On expand the popup is built and filled once, then shown below layout_title; later
        // expands only show the existing popup again.
        if (expanded) {
            if (popup == null) {
                popup = new PopupWindow(this);
                View view = View.inflate(this,
                        R.layout.layout_pop_qu_trip_new, null);
                fillPopupView(view);
                DisplayMetrics dm = getResources().getDisplayMetrics();

                // Screen width and full height below the anchor, so the popup root covers the area
                // under the title and a tap on it collapses the popup.
                popup.setWidth(dm.widthPixels);
                popup.setHeight(LayoutParams.MATCH_PARENT);
                popup.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.transparent));
                popup.setContentView(view);
                View anchor = findViewById(R.id.layout_title);
                popup.showAsDropDown(anchor);
            } else {
                View anchor = findViewById(R.id.layout_title);
                popup.showAsDropDown(anchor);
            }
        } else {
            // Collapsing only dismisses; the popup object is kept for the next expand.
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
            }
        }
    }

    /**
     * Always fills from goFlight and goCabin, the outbound choice; if either is null nothing is
     * filled or wired, so neither a root tap nor the restart button responds.
     */
    private void fillPopupView(View view) {
        FlightInfo flight = AirTicketSession.getInstance().goFlight;
        CabinInfo cabin = AirTicketSession.getInstance().goCabin;
        if (flight != null && cabin != null) {
            RelativeLayout root = (RelativeLayout) view.findViewById(R.id.rlRoot);
            root.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    expanded = false;
                    rightTitle.setText(getString(R.string.ticket_selected_ticket_title));
                    updatePopup();
                }
            });
            TextView date = (TextView) view.findViewById(R.id.tvDate);

            TextView startCity = (TextView) view.findViewById(R.id.tvStartCity);
            TextView startTime = (TextView) view.findViewById(R.id.tvStartTime);
            TextView startAirport = (TextView) view
                    .findViewById(R.id.tvStartAirport);
            TextView arriveCity = (TextView) view.findViewById(R.id.tvArriveCity);

            TextView arriveTime = (TextView) view.findViewById(R.id.tvArriveTime);
            TextView arriveAirport = (TextView) view
                    .findViewById(R.id.tvArriveAirport);
            TextView flightInfo = (TextView) view.findViewById(R.id.tvFlightInfo);
            TextView cabinName = (TextView) view.findViewById(R.id.tvCabinName);

            TextView ticketInfo = (TextView) view.findViewById(R.id.tvTicketInfo);
            TextView ticketOil = (TextView) view.findViewById(R.id.tvTicketOil);
            TextView price = (TextView) view.findViewById(R.id.tvPrice);
            TextView seatCount = (TextView) view.findViewById(R.id.tvSeatCount);

            TextView pause = (TextView) view.findViewById(R.id.tvPause);
            if ("0".equals(flight.transfer)) {
                pause.setVisibility(View.GONE);
            } else {
                pause.setVisibility(View.VISIBLE);
            }

            childrenExplainView = (TextView) view.findViewById(R.id.tvChildrenExplain);
            // A can_support_child value of 1 shows the support text; any other value shows the
            // not-supported text.
            if (childPolicy == null) {
                childrenExplainView.setVisibility(View.GONE);
            } else {
                if (childPolicy.can_support_child == 1) {
                    childrenExplainView.setText(getString(R.string.passenger_policy_children_support));
                } else {
                    childrenExplainView.setText(getString(R.string.passenger_policy_children_not_support));
                }
                childrenExplainView.setVisibility(View.VISIBLE);
            }

            Button restart = (Button) view.findViewById(R.id.btnRestart);

            // Same seconds-to-milliseconds step and date format as showFlightDate, but always on
            // the outbound flight.
            Calendar departDate = Calendar.getInstance(Locale.getDefault());
            departDate.setTimeInMillis(flight.departTime * 1000L);

            date.setText(AirTicketSession.getInstance().formatDate(departDate,
                    "MM月dd日")
                    + " "
                    + AirTicketSession.getInstance().formatWeek(this, departDate));

            String startTerminal = "";
            if (!"--".equals(flight.departTerminal)) {
                startTerminal = flight.departTerminal;
            }
            String arriveTerminal = "";
            if (!"--".equals(flight.arriveTerminal)) {
                arriveTerminal = flight.arriveTerminal;
            }

            startCity.setText(flight.departCityName);
            startTime.setText(AirTicketSession.getInstance().formatTime(
                    flight.departTime * 1000L, "HH:mm"));
            startAirport.setText(flight.departAirport + startTerminal);

            arriveCity.setText(flight.arriveCityName);
            arriveTime.setText(AirTicketSession.getInstance().formatTime(
                    flight.arriveTime * 1000L, "HH:mm"));
            arriveAirport.setText(flight.arriveAirport + arriveTerminal);

            String info = flight.airCompanyName + flight.flightNo + "|"
                    + flight.planesty;
            if (flight.meal == 1) {
                info += "|" + getString(R.string.ticket_supply_meal);
            }
            flightInfo.setText(info);

            cabinName.setText(cabin.classType + cabin.cabin);

            // The discount is printed with its suffix whatever its value, so a discount of 10
            // shows as 10 followed by the suffix.
            String detail = getString(R.string.pm_price)
                    + (int) (cabin.adultPrice) + " | " + cabin.discount
                    + getString(R.string.ticket_price_zhe) + " | "
                    + getString(R.string.rebate_item) + cabin.rewRates;
            // Airport tax and fuel are truncated to int and joined by a plus sign, e.g. tax 50.0
            // and fuel 20.0 give the label, currency 50, plus, currency 20.
            String oil = getString(R.string.airport_build_fuel)
                    + getString(R.string.ticket_yuan) + (int) flight.tax + "+"
                    + getString(R.string.ticket_yuan) + (int) flight.fuel;
            ticketInfo.setText(detail);
            ticketOil.setText(oil);

            // Same cap as the list rows: up to 9 exact, above that the fixed string.
            if (cabin.count <= 9) {
                seatCount.setText(getString(R.string.zuowei_t) + cabin.count);
            } else {
                seatCount.setText(getString(R.string.zuowei_num_9));
            }

            price.setText(getString(R.string.ticket_yuan)
                    + (int) cabin.adultSettlePrice);

            // Restart drops the outbound choice: goFlight and goCabin are cleared, flightStep goes
            // back to 100, and needRefresh with navState RE_GO_CABIN tell earlier screens what to
            // do before this one finishes.
            restart.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    AirTicketSession.getInstance().goFlight = null;
                    AirTicketSession.getInstance().goCabin = null;
                    AirTicketSession.getInstance().flightStep = 100;
                    AirTicketSession.getInstance().needRefresh = true;
                    AirTicketSession.getInstance().navState = AirTicketSession.NavState.RE_GO_CABIN;
                    finish();
                }

            });
        }
    }

    /**
     * On round trips only, when needRefresh is set and navState is RE_GO_FLIGHT, this screen
     * closes and navState is cleared to NONE so it is acted on once; needRefresh is left
     * unchanged.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!AirTicketSession.getInstance().isOneWay) {
            if (AirTicketSession.getInstance().needRefresh) {
                if (AirTicketSession.getInstance().navState == AirTicketSession.NavState.RE_GO_FLIGHT){
                    finish();
                    // finish only schedules the close, so this reset still runs in the same call.
                    AirTicketSession.getInstance().navState = AirTicketSession.NavState.NONE;
                }
            }
        }
    }
}
