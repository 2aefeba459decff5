/*
 * Lists the flights for one leg of an air-ticket search and lets the user step or pick the date,
 * sort the list, filter it by airline and choose a flight. Route, date and step state live in the
 * AirTicketSession singleton: initData picks the leg from isFromHistory, isOneWay and flightStep,
 * then queryGoFlights or queryReturnFlights fetches it. Each successful result rebuilds the
 * airline list, copies allFlights into filteredFlights, binds a new adapter and sorts by time.
 * Sorting reorders both lists, so an airline filter, which rebuilds filteredFlights from
 * allFlights, keeps the chosen order. Tapping a row stores the flight in the session and opens the
 * cabin list.
 */
package com.pelrirex.xunjia.common.airticket.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.airticket.api.AirTicketApi;
import com.pelrirex.xunjia.common.airticket.api.FlightComparator;
import com.pelrirex.xunjia.common.airticket.model.AirTicketSession;
import com.pelrirex.xunjia.common.airticket.model.CabinInfo;
import com.pelrirex.xunjia.common.airticket.model.ChildPolicy;
import com.pelrirex.xunjia.common.airticket.model.FlightInfo;
import com.pelrirex.xunjia.common.frame.customviews.AlertView;
import com.pelrirex.xunjia.common.frame.ui.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.entities.AirNameInfo;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import org.apache.commons.codec.binary.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Handles its own clicks in onClick by switching on the view id, so a control reacts only if
 * initViews registered this activity as its listener.
 */
public class TicketFlightActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backIcon;
    private TextView fromCityView;
    private TextView toCityView;
    private TextView goTicketInfoView;
    private LinearLayout preDayLayout;
    private LinearLayout nextDayLayout;
    private LinearLayout dateLayout;
    private TextView dateView;
    private ListView flightListView;
    private LinearLayout alertLayout;
    private AlertView alertView;
    private LinearLayout bottomLayout;

    private TextView sortTimeView;
    private TextView sortPriceView;
    private TextView sortProfitView;
    private TextView sortCompanyView;

    /**
     * Replaced on every successful query by setFlightAdapter and always built over
     * filteredFlights, so list positions index that list.
     */
    private BaseListAdapter<FlightInfo> flightAdapter;
    /**
     * Created once, when the airline popup is first filled, over the airlines list object; it
     * keeps working because buildAirlines clears and refills that same object instead of replacing
     * it.
     */
    private BaseListAdapter<AirNameInfo> airlineAdapter;

    //全部航班数据
    private List<FlightInfo> allFlights;
    //按航空公司筛选后的航班数据
    private List<FlightInfo> filteredFlights;

    /**
     * The field the list is currently sorted by; updateSortUi reads it to decide which header gets
     * the selected style.
     */
    private FlightComparator.SortType sortField = FlightComparator.SortType.TYPE_TIME;
    /**
     * Each order holds the direction the next tap on that header will apply, not the one now
     * shown: sortBy* methods sort with it and then flip it, and the style methods reset the other
     * two headers to their defaults of time descending, price descending and profit ascending.
     */
    private FlightComparator.SortOrder timeSortOrder = FlightComparator.SortOrder.TYPE_DESC;
    private FlightComparator.SortOrder priceSortOrder = FlightComparator.SortOrder.TYPE_DESC;
    private FlightComparator.SortOrder profitSortOrder = FlightComparator.SortOrder.TYPE_ASC;

    /**
     * Created the first time it opens and reused afterwards, so its contents reflect goFlight and
     * goCabin as they were at that first opening.
     */
    private PopupWindow tripPopup;
    /**
     * True while the outbound-ticket popup should be open; showTicketPopup shows or dismisses the
     * popup to match it.
     */
    private boolean ticketPopupShown = false;

    /**
     * Airline filter popup, created on first opening and reused.
     */
    private PopupWindow airlinePopup;
    /**
     * True while the airline popup should be open; cancel, OK and every sort reset it to false.
     */
    private boolean airlinePopupShown = false;

    //航空公司名称
    private List<AirNameInfo> airlines;

    private ChildPolicy childPolicy;
    private TextView childrenExplainView;

    //前天后 跳转选择日期时的出发日期
    private Calendar date;

    /**
     * The confirmed airline filter, parallel by index to airlines. Ticks in airlines change live
     * while the popup is open, are copied here on OK and are restored from here when the popup
     * closes any other way.
     */
    private boolean[] savedAirlineChecked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_airticket_flight_new);
        super.onCreate(savedInstanceState);
        // Registers the screen under a fixed key; onDestroy removes the same key, so the two
        // strings must stay equal.
        pushActivity("TicketFlightActivity", this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeActivity("TicketFlightActivity");
    }

    @Override
    public void initParams() {

    }

    @Override
    public void initViews() {
        backIcon = (ImageView) findView(R.id.ivBack);
        fromCityView = (TextView) findView(R.id.tvFromCity);
        toCityView = (TextView) findView(R.id.tvToCity);
        goTicketInfoView = (TextView) findView(R.id.tvGoTicketInfo);
        preDayLayout = (LinearLayout) findView(R.id.llPreDay);
        nextDayLayout = (LinearLayout) findView(R.id.llNextDay);
        dateLayout = (LinearLayout) findView(R.id.llDate);
        dateView = (TextView) findView(R.id.tvDate);

        backIcon.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        nextDayLayout.setOnClickListener(this);
        preDayLayout.setOnClickListener(this);
        goTicketInfoView.setOnClickListener(this);

        flightListView = (ListView) findView(R.id.lvData);
        alertLayout = (LinearLayout) findView(R.id.llAlert);
        alertView = new AlertView(this, alertLayout, -1);

        bottomLayout = (LinearLayout) findView(R.id.llBottom);

        sortTimeView = (TextView) findView(R.id.tvSortTime);
        sortPriceView = (TextView) findView(R.id.tvSortPrice);
        sortProfitView = (TextView) findView(R.id.tvSortProfit);
        sortCompanyView = (TextView) findView(R.id.tvSortCompany);

        sortTimeView.setOnClickListener(this);
        sortPriceView.setOnClickListener(this);
        sortProfitView.setOnClickListener(this);
        sortCompanyView.setOnClickListener(this);

        // Created once and afterwards only cleared and refilled, so every adapter built over it
        // sees the current filter result.
        filteredFlights = new ArrayList<FlightInfo>();
    }

    @Override
    public void initData() {
        // A history entry supplies its own stored legs and times; otherwise the current query legs
        // and the session's go and return dates are used.
        if (AirTicketSession.getInstance().isFromHistory) {
            updateReturnRoute();
        } else {
            updateGoRoute();
        }
    }

    private void updateGoRoute() {
        // One-way ignores the step. For a round trip, step 100 lists the outbound leg on the go
        // date, and step 101 lists reverseLeg on the return date and shows goTicketInfoView so the
        // chosen outbound ticket can be reviewed. Any other step value sets nothing and runs no
        // query.
        if (AirTicketSession.getInstance().isOneWay) {
            fromCityView.setText(AirTicketSession.getInstance().queryLeg.from.airname);
            toCityView.setText(AirTicketSession.getInstance().queryLeg.to.airname);
            goTicketInfoView.setVisibility(View.GONE);
            date = AirTicketSession.getInstance().getGoDate();
            updateDateText();
            queryGoFlights();
        } else if (AirTicketSession.getInstance().flightStep == 100) {
            fromCityView.setText(AirTicketSession.getInstance().queryLeg.from.airname);
            toCityView.setText(AirTicketSession.getInstance().queryLeg.to.airname);
            goTicketInfoView.setVisibility(View.GONE);
            date = AirTicketSession.getInstance().getGoDate();
            updateDateText();
            queryGoFlights();
        } else if (AirTicketSession.getInstance().flightStep == 101) {
            fromCityView.setText(AirTicketSession.getInstance().reverseLeg.from.airname);
            toCityView.setText(AirTicketSession.getInstance().reverseLeg.to.airname);
            goTicketInfoView.setVisibility(View.VISIBLE);
            date = AirTicketSession.getInstance().getReturnDate();
            updateDateText();
            queryReturnFlights();
        }
    }

    private void updateReturnRoute() {
        if (AirTicketSession.getInstance().isOneWay) {
            fromCityView.setText(AirTicketSession.getInstance().historyGoLeg.from.airname);
            toCityView.setText(AirTicketSession.getInstance().historyGoLeg.to.airname);
            goTicketInfoView.setVisibility(View.GONE);
            // A fresh Calendar is built from the stored millisecond time, so stepping days changes
            // only this screen's date and not the saved leg value.
            date = Calendar.getInstance(Locale.getDefault());
            date.setTimeInMillis(AirTicketSession.getInstance().historyGoLeg.time);
            updateDateText();
            queryGoFlights();
        } else if (AirTicketSession.getInstance().flightStep == 100) {
            fromCityView.setText(AirTicketSession.getInstance().historyGoLeg.from.airname);
            toCityView.setText(AirTicketSession.getInstance().historyGoLeg.to.airname);
            goTicketInfoView.setVisibility(View.GONE);
            date = Calendar.getInstance(Locale.getDefault());
            date.setTimeInMillis(AirTicketSession.getInstance().historyGoLeg.time);
            updateDateText();
            queryGoFlights();
        } else if (AirTicketSession.getInstance().flightStep == 101) {
            // Return step of a history entry, mirroring the step 101 branch of updateGoRoute but
            // with the saved return leg and its stored time.
            fromCityView.setText(AirTicketSession.getInstance().historyReturnLeg.from.airname);
            toCityView.setText(AirTicketSession.getInstance().historyReturnLeg.to.airname);
            goTicketInfoView.setVisibility(View.VISIBLE);
            date = Calendar.getInstance(Locale.getDefault());
            date.setTimeInMillis(AirTicketSession.getInstance().historyReturnLeg.time);
            updateDateText();
            queryReturnFlights();
        }
    }

    /**
     * Re-runs the query for the current trip type and step with the current date, without touching
     * the route labels; date stepping, the picker result and the retry button all come through
     * here.
     */
    private void refreshSearch() {
        if (AirTicketSession.getInstance().isOneWay) {
            //单程
            queryGoFlights();
        } else {
            if (AirTicketSession.getInstance().flightStep == 100) {
                queryGoFlights();
            } else if (AirTicketSession.getInstance().flightStep == 101) {
                queryReturnFlights();
            }
        }
    }

    private void queryGoFlights() {
        // A history search reads historyGoLeg; a fresh search reads queryLeg. Only the airport
        // names go to the API.
        AirTicketSession.QueryLeg leg;
        if (AirTicketSession.getInstance().isFromHistory) {
            leg = AirTicketSession.getInstance().historyGoLeg;
        } else {
            leg = AirTicketSession.getInstance().queryLeg;
        }

        // The date is sent in whole seconds: getTimeInMillis() / 1000, so 86,400,000 ms becomes
        // 86,400.
        AirTicketApi.queryFlights(this, leg.from.airname, leg.to.airname, date.getTimeInMillis() / 1000, null, new AirTicketApi.PolicyCallback<List<FlightInfo>>() {
            @Override
            public void onSuccess(List<FlightInfo> data) {
                showLoading();

                // allFlights holds the returned list object itself and is later reordered in place
                // by the sorts.
                allFlights = data;

                if (allFlights.size() == 0 || allFlights == null) {
                    showEmpty();
                } else {
                    showList();
                }

                // Must run before the sort below: the style method reached through sortByTime
                // restores ticks from savedAirlineChecked, which buildAirlines sizes to the new
                // airline list.
                buildAirlines();

                // A new result drops any airline filter; the list starts as all flights and
                // buildAirlines has reset the confirmed filter to all.
                filteredFlights.clear();
                filteredFlights.addAll(allFlights);

                // The adapter is bound before sorting because sortByTime returns early while
                // flightAdapter is null.
                setFlightAdapter();

                //默认按时间排序
                timeSortOrder = FlightComparator.SortOrder.TYPE_DESC;
                // timeSortOrder was just reset to descending, so each new result opens sorted by
                // time descending whatever the user chose before; sortByTime then flips the stored
                // order for the next tap.
                sortByTime();

                //保存历史查询记录
                if (!AirTicketSession.getInstance().isFromHistory) {
                    if (AirTicketSession.getInstance().flightStep == 100) {
                        saveRecentQuery();
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                // The error view's retry button calls refreshSearch, which repeats this query for
                // the same step and date.
                showError();
            }
        });
    }

    private void queryReturnFlights() {
        AirTicketSession.QueryLeg leg;
        if (AirTicketSession.getInstance().isFromHistory) {
            // Return leg: a history search reads historyReturnLeg, a fresh search reads
            // reverseLeg.
            leg = AirTicketSession.getInstance().historyReturnLeg;
        } else {
            leg = AirTicketSession.getInstance().reverseLeg;
        }
        AirTicketApi.queryFlights(this, leg.from.airname, leg.to.airname, date.getTimeInMillis() / 1000, null, new AirTicketApi.PolicyCallback<List<FlightInfo>>() {
            @Override
            public void onSuccess(List<FlightInfo> data) {
                // Same handling as the outbound query, minus the showLoading call: rebuild
                // airlines, reset the filter, bind, then sort by time descending.
                allFlights = data;

                if (allFlights.size() == 0 || allFlights == null) {
                    showEmpty();
                } else {
                    showList();
                }

                buildAirlines();

                filteredFlights.clear();
                filteredFlights.addAll(allFlights);

                setFlightAdapter();
                //默认按时间排序
                timeSortOrder = FlightComparator.SortOrder.TYPE_DESC;
                sortByTime();

                //保存历史查询记录
                if (!AirTicketSession.getInstance().isFromHistory) {
                    if (AirTicketSession.getInstance().flightStep == 100) {
                        saveRecentQuery();
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                showError();
            }
        });
    }

    @Override
    public void initListeners() {
        // position indexes filteredFlights because the adapter wraps that list, so the row picked
        // after a filter or sort is the one shown.
        flightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // One-way and step 100 store the choice as goFlight; step 101 stores it as
                // backFlight. The cabin list opened next reads it from the session.
                if (AirTicketSession.getInstance().isOneWay) {
                    AirTicketSession.getInstance().goFlight = filteredFlights.get(position);
                } else {
                    if (AirTicketSession.getInstance().flightStep == 100) {
                        AirTicketSession.getInstance().goFlight = filteredFlights.get(position);
                    } else if (AirTicketSession.getInstance().flightStep == 101) {
                        AirTicketSession.getInstance().backFlight = filteredFlights.get(position);
                    }
                }
                Intent intent = new Intent(TicketFlightActivity.this, TicketCabinListActivity.class);
                AppUtils.openActivity(TicketFlightActivity.this, intent);
            }
        });
    }

    private void updateDateText() {
        // The label joins the date, formatted with the from_date_format resource, and its weekday,
        // both built by session helpers.
        String date1 = AirTicketSession.getInstance().formatDate(date, getString(R.string.from_date_format));
        String date2 = AirTicketSession.getInstance().formatWeek(this, date);

        String text = date1 + " " + date2;
        dateView.setText(text);
    }

    private void openDatePicker() {
        // The calendar starts from the current date; onActivityResult matches request code 1004 to
        // read the pick, and on the return step the calendar gets the return-date title.
        Intent intent = AirTicketSession.getInstance().buildCalendarIntent(this, date);
        if (!AirTicketSession.getInstance().isOneWay) {
            if (AirTicketSession.getInstance().flightStep == 101) {
                intent.putExtra("calendar_title", getString(R.string.check_back_date_title));
            }
        }
        AppUtils.openActivityForResult(this, intent, 1004);
    }

    private void nextDay() {
        // There is no upper limit here; each step forward updates the label and queries again.
        date.add(Calendar.DATE, 1);
        updateDateText();
        refreshSearch();
    }

    private void previousDay() {
        // Steps back one day, then undoes the step if the result is earlier than the session's
        // minDate, comparing year, then month, then day of month, so time of day is ignored.
        // Example: minDate on day 5 and date on day 5 gives day 4, which is earlier, so one day is
        // added back and no query runs; date on day 6 gives day 5, which passes, so the label
        // updates and the list reloads.
        date.add(Calendar.DATE, -1);
        Calendar compare = AirTicketSession.getInstance().minDate;
        if (date.get(Calendar.YEAR) < compare.get(Calendar.YEAR)) {
            date.add(Calendar.DATE, 1);
        } else if (date.get(Calendar.YEAR) == compare.get(Calendar.YEAR) && date.get(Calendar.MONTH) < compare.get(Calendar.MONTH)) {
            date.add(Calendar.DATE, 1);
        } else if (date.get(Calendar.YEAR) == compare.get(Calendar.YEAR) && date.get(Calendar.MONTH) == compare.get(Calendar.MONTH) && date.get(Calendar.DATE) < compare.get(Calendar.DATE)) {
            date.add(Calendar.DATE, 1);
        } else {
            updateDateText();
            refreshSearch();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                // Leaving the return-step list moves flightStep back to 100 so the session is at
                // the outbound step again; onBackPressed does the same for the system back key.
                if (!AirTicketSession.getInstance().isOneWay) {
                    if (AirTicketSession.getInstance().flightStep == 101) {
                        AirTicketSession.getInstance().flightStep = 100;
                    }
                }
                AppUtils.closeActivity(this);
                break;
            case R.id.tvGoTicketInfo:
                toggleTicketPopup();
                break;
            case R.id.llPreDay:
                previousDay();
                break;
            case R.id.llDate:
                openDatePicker();
                break;
            case R.id.llNextDay:
                nextDay();
                break;
            case R.id.tvSortTime:
                sortByTime();
                break;
            case R.id.tvSortPrice:
                sortByPrice();
                break;
            case R.id.tvSortProfit:
                sortByProfit();
                break;
            case R.id.tvSortCompany:
                toggleAirlinePopup();
                break;
        }
    }

    private void setFlightAdapter() {
        flightAdapter = new BaseListAdapter<FlightInfo>(this, R.layout.item_airticket_search_new, filteredFlights) {
            @Override
            protected void convert(ViewHolder holder, FlightInfo item, int position) {
                if (item != null) {
                    // departTime and arriveTime are in seconds; multiplying by the long literal
                    // 1000L turns them into milliseconds in long arithmetic, so 3,600 becomes
                    // 3,600,000.
                    holder.setText(R.id.tvStarTime, AirTicketSession.getInstance().formatTime(item.departTime * 1000L, "HH:mm"));
                    holder.setText(R.id.tvArriveTime, AirTicketSession.getInstance().formatTime(item.arriveTime * 1000L, "HH:mm"));
                    // Terminal text is appended as received here; the ticket popup instead drops a
                    // terminal of "--".
                    holder.setText(R.id.tvStartAirport, item.departAirport + item.departTerminal);
                    holder.setText(R.id.tvArriveAirport, item.arriveAirport + item.arriveTerminal);

                    holder.setText(R.id.tvFlightInfo, item.airCompanyName + item.flightNo + "|" + item.planesty);
                    if (!TextUtils.isEmpty(item.airLogoUrl)) {
                        holder.setImageUrl(R.id.ivFlightIcon, item.airLogoUrl, R.drawable.smaill_supplier_logo, false);
                    } else {
                        holder.setImageRes(R.id.ivFlightIcon, R.drawable.smaill_supplier_logo);
                    }
                    // Only a transfer value of exactly "0" hides the tvPause marker; any other
                    // value, null included, shows it.
                    if ("0".equals(item.transfer)) {
                        holder.setVisible(R.id.tvPause, false);
                    } else {
                        holder.setVisible(R.id.tvPause, true);
                    }

                    // Price, cabin and profit come from the first entry of classzList, so each row
                    // needs at least one cabin. The int casts truncate, so 899.6 shows as 899.
                    holder.setText(R.id.tvPrice, "" + (int) item.classzList.get(0).adultSettlePrice);
                    holder.setText(R.id.tvCabinInfo, item.classzList.get(0).classType + item.classzList.get(0).cabin + "|" + item.classzList.get(0).discount + getString(R.string.ticket_price_zhe));
                    holder.setText(R.id.tvProfit, getString(R.string.ticket_yuan) + (int) item.classzList.get(0).rebate);
                }
            }
        };
        flightListView.setAdapter(flightAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results that carry a data intent are handled; closing the picker without one leaves
        // the date and list as they were.
        if (data != null) {
            switch (requestCode) {
                case 1004:
                    // The picked date comes back as a string under "send_teamtime" and applyDate
                    // receives it with this screen's date Calendar; the label and the new query
                    // then read date.
                    String time = data.getStringExtra("send_teamtime");
                    AirTicketSession.getInstance().applyDate(time, date);
                    updateDateText();
                    refreshSearch();
                    break;
            }
        }
    }

    /**
     * With no flights the list and the bottom sort bar are hidden, so sorting and filtering are
     * unavailable until a later query returns flights.
     */
    private void showEmpty() {
        flightListView.setVisibility(View.GONE);
        alertView.showMessage(getString(R.string.ticket_empty), null);

        bottomLayout.setVisibility(View.GONE);
    }

    private void showList() {
        flightListView.setVisibility(View.VISIBLE);
        alertView.hide();

        bottomLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Same hidden list and bar as the empty state, but with a retry action instead of a message.
     */
    private void showError() {
        flightListView.setVisibility(View.GONE);
        alertView.showRetry(new AlertView.RetryListener() {
            @Override
            public void onRetry() {
                refreshSearch();
            }
        }, null);

        bottomLayout.setVisibility(View.GONE);
    }

    /**
     * Puts the screen in the same visible state as showList.
     */
    private void showLoading() {
        flightListView.setVisibility(View.VISIBLE);
        alertView.hide();

        bottomLayout.setVisibility(View.VISIBLE);
    }

    private void sortByTime() {
        // Before the first successful result there is nothing to sort and no adapter to refresh,
        // so header taps do nothing.
        if (allFlights == null || flightAdapter == null) {
            return;
        }
        sortField = FlightComparator.SortType.TYPE_TIME;
        // Both lists are sorted with the same comparator so that filterByAirline, which copies
        // from allFlights, keeps the order the user chose.
        Collections.sort(filteredFlights, new FlightComparator(sortField, timeSortOrder));
        Collections.sort(allFlights, new FlightComparator(sortField, timeSortOrder));
        // Flips the stored direction after sorting. Example: stored DESC sorts descending and
        // leaves ASC, so the next tap sorts ascending and leaves DESC.
        timeSortOrder = timeSortOrder == FlightComparator.SortOrder.TYPE_ASC ? FlightComparator.SortOrder.TYPE_DESC : FlightComparator.SortOrder.TYPE_ASC;

        // The adapter wraps filteredFlights, so notifying it is enough to show the new order; the
        // list then scrolls back to the top.
        flightAdapter.notifyDataSetChanged();
        updateSortUi();
        flightListView.setSelection(0);
    }

    private void sortByPrice() {
        if (allFlights == null || flightAdapter == null) {
            return;
        }
        sortField = FlightComparator.SortType.TYPE_PRICE;
        // Same flow as sortByTime: sort both lists with the stored price direction, flip it,
        // refresh, restyle and scroll up.
        Collections.sort(filteredFlights, new FlightComparator(sortField, priceSortOrder));
        Collections.sort(allFlights, new FlightComparator(sortField, priceSortOrder));
        priceSortOrder = priceSortOrder == FlightComparator.SortOrder.TYPE_ASC ? FlightComparator.SortOrder.TYPE_DESC : FlightComparator.SortOrder.TYPE_ASC;

        flightAdapter.notifyDataSetChanged();
        updateSortUi();
        flightListView.setSelection(0);
    }

    private void sortByProfit() {
        if (allFlights == null || flightAdapter == null) {
            return;
        }
        sortField = FlightComparator.SortType.TYPE_PROFIT;
        // Same flow with the profit direction, which starts ascending instead of descending.
        Collections.sort(filteredFlights, new FlightComparator(sortField, profitSortOrder));
        Collections.sort(allFlights, new FlightComparator(sortField, profitSortOrder));
        profitSortOrder = profitSortOrder == FlightComparator.SortOrder.TYPE_ASC ? FlightComparator.SortOrder.TYPE_DESC : FlightComparator.SortOrder.TYPE_ASC;

        flightAdapter.notifyDataSetChanged();
        updateSortUi();
        flightListView.setSelection(0);
    }

    private void updateSortUi() {
        // Styles the header of the field just sorted; each style method also resets the other two
        // headers and closes the airline popup.
        if (sortField == FlightComparator.SortType.TYPE_TIME) {
            styleTimeSort();
        } else if (sortField == FlightComparator.SortType.TYPE_PRICE) {
            stylePriceSort();
        } else if (sortField == FlightComparator.SortType.TYPE_PROFIT) {
            styleProfitSort();
        }
    }

    private void styleTimeSort() {
        // Runs after the flip, so ASC here means the sort just applied was descending; the header
        // title is chosen from that flipped value.
        if (timeSortOrder == FlightComparator.SortOrder.TYPE_ASC) {
            sortTimeView.setText(R.string.jg_sort_time_title_1);
        } else {
            sortTimeView.setText(R.string.jg_sort_time_title_2);
        }
        sortTimeView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_airticket_time_selected, 0, 0);
        sortTimeView.setTextColor(getResources().getColor(R.color.btn_sort_title_p_new));

        sortPriceView.setText(R.string.jg_sort_jg_title);
        sortPriceView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_airticket_price_normal, 0, 0);
        sortPriceView.setTextColor(getResources().getColor(R.color.btn_sort_title));
        // Resetting the price and profit directions makes the next tap on those headers start
        // again from their defaults.
        priceSortOrder = FlightComparator.SortOrder.TYPE_DESC;

        sortProfitView.setText(R.string.jg_sort_fd_title);
        sortProfitView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_airticket_profit_normal, 0, 0);
        sortProfitView.setTextColor(getResources().getColor(R.color.btn_sort_title));
        profitSortOrder = FlightComparator.SortOrder.TYPE_ASC;

        //重置航空公司显示
        airlinePopupShown = false;
        // Forcing the flag false and calling showAirlinePopup dismisses the filter popup if it is
        // open, and restoreAirlineChecked drops unconfirmed ticks. airlines is set by then,
        // because sorting only runs after a query has called buildAirlines.
        showAirlinePopup();
        restoreAirlineChecked();
    }

    private void stylePriceSort() {
        // Same flipped-value rule as styleTimeSort: ASC here means the list is now sorted by price
        // descending.
        if (priceSortOrder == FlightComparator.SortOrder.TYPE_ASC) {
            sortPriceView.setText(R.string.jg_sort_jg_title_1);
        } else {
            sortPriceView.setText(R.string.jg_sort_jg_title_2);
        }
        sortPriceView.setTextColor(getResources().getColor(R.color.btn_sort_title_p_new));
        sortPriceView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_airticket_price_selected, 0, 0);

        sortTimeView.setText(R.string.jg_sort_time_title);
        sortTimeView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_airticket_time_normal, 0, 0);
        sortTimeView.setTextColor(getResources().getColor(R.color.btn_sort_title));
        timeSortOrder = FlightComparator.SortOrder.TYPE_DESC;

        sortProfitView.setText(R.string.jg_sort_fd_title);
        sortProfitView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_sort_fd, 0, 0);
        sortProfitView.setTextColor(getResources().getColor(R.color.btn_sort_title));
        profitSortOrder = FlightComparator.SortOrder.TYPE_ASC;

        //重置航空公司显示
        airlinePopupShown = false;
        showAirlinePopup();
        restoreAirlineChecked();
    }

    private void styleProfitSort() {
        // Same flipped-value rule: ASC here means the list is now sorted by profit descending.
        if (profitSortOrder == FlightComparator.SortOrder.TYPE_ASC) {
            sortProfitView.setText(R.string.jg_sort_fd_title_1);
        } else {
            sortProfitView.setText(R.string.jg_sort_fd_title_2);
        }
        sortProfitView.setTextColor(getResources().getColor(R.color.btn_sort_title_p_new));
        sortProfitView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_airticket_progfit_selected, 0, 0);

        sortTimeView.setText(R.string.jg_sort_time_title);
        sortTimeView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_airticket_time_normal, 0, 0);
        sortTimeView.setTextColor(getResources().getColor(R.color.btn_sort_title));
        timeSortOrder = FlightComparator.SortOrder.TYPE_DESC;

        sortPriceView.setText(R.string.jg_sort_jg_title);
        sortPriceView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_airticket_price_normal, 0, 0);
        sortPriceView.setTextColor(getResources().getColor(R.color.btn_sort_title));
        priceSortOrder = FlightComparator.SortOrder.TYPE_DESC;

        //重置航空公司显示
        airlinePopupShown = false;
        showAirlinePopup();
        restoreAirlineChecked();
    }

    private void toggleTicketPopup() {
        // Each tap flips the flag and the header title, then showTicketPopup shows or hides the
        // popup to match.
        if (ticketPopupShown) {
            ticketPopupShown = false;
            goTicketInfoView.setText(getString(R.string.ticket_selected_ticket_title));
        } else {
            ticketPopupShown = true;
            goTicketInfoView.setText(getString(R.string.ticket_selected_ticket_title2));
        }
        showTicketPopup();
    }

    private void showTicketPopup() {
        if (ticketPopupShown) {
            // First opening inflates and fills the view, sizes it to the screen width and full
            // height with a transparent background, and drops it below the title bar rlTitle;
            // later openings show the same filled view again.
            if (tripPopup == null) {
                tripPopup = new PopupWindow(this);
                View view = View.inflate(this, R.layout.layout_pop_qu_trip_new, null);
                fillTicketPopup(view);

                DisplayMetrics display = getResources().getDisplayMetrics();
                int widthPixels = display.widthPixels;
                tripPopup.setWidth(widthPixels);
                tripPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                tripPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                tripPopup.setContentView(view);
                tripPopup.showAsDropDown(findViewById(R.id.rlTitle));
            } else {
                tripPopup.showAsDropDown(findViewById(R.id.rlTitle));
            }
        } else {
            // Closing only dismisses when the popup exists and is showing, so toggling before it
            // was ever created is harmless.
            if (tripPopup != null && tripPopup.isShowing()) {
                tripPopup.dismiss();
            }
        }
    }

    private void fillTicketPopup(View view) {
        final FlightInfo flight = AirTicketSession.getInstance().goFlight;
        final CabinInfo cabin = AirTicketSession.getInstance().goCabin;
        // With no outbound flight or cabin in the session the inflated view is left unfilled and
        // gets no click handlers.
        if (flight != null && cabin != null) {
            RelativeLayout root = (RelativeLayout) view.findViewById(R.id.rlRoot);
            // Tapping anywhere on the popup root closes it and resets the header title, the same
            // as toggling it off.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ticketPopupShown = false;
                    goTicketInfoView.setText(getString(R.string.ticket_selected_ticket_title));
                    showTicketPopup();
                }
            });

            TextView dateTextView = (TextView) view.findViewById(R.id.tvDate);
            TextView startCity = (TextView) view.findViewById(R.id.tvStartCity);
            TextView startTime = (TextView) view.findViewById(R.id.tvStartTime);
            TextView startAirport = (TextView) view.findViewById(R.id.tvStartAirport);
            TextView arriveCity = (TextView) view.findViewById(R.id.tvArriveCity);
            TextView arriveTime = (TextView) view.findViewById(R.id.tvArriveTime);
            TextView arriveAirport = (TextView) view.findViewById(R.id.tvArriveAirport);
            TextView flightInfo = (TextView) view.findViewById(R.id.tvFlightInfo);
            TextView cabinInfo = (TextView) view.findViewById(R.id.tvCabinName);
            TextView ticketInfo = (TextView) view.findViewById(R.id.tvTicketInfo);
            TextView windFee = (TextView) view.findViewById(R.id.tvTicketOil);
            TextView priceTextView = (TextView) view.findViewById(R.id.tvPrice);
            TextView seatCountView = (TextView) view.findViewById(R.id.tvSeatCount);
            TextView pause = (TextView) view.findViewById(R.id.tvPause);

            if ("0".equals(flight.transfer)) {
                pause.setVisibility(View.GONE);
            } else {
                pause.setVisibility(View.VISIBLE);
            }

            childrenExplainView = (TextView) view.findViewById(R.id.tvChildrenExplain);
            // No child policy hides the note; can_support_child equal to 1 shows the supported
            // text, and any other value shows the not-supported text.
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

            Button restartButton = (Button) view.findViewById(R.id.btnRestart);

            Calendar cal = Calendar.getInstance(Locale.getDefault());
            // Departure seconds are converted to milliseconds so the popup heading can show the
            // flight's own date and weekday.
            cal.setTimeInMillis(flight.departTime * 1000L);

            StringBuilder builder = new StringBuilder();
            builder.append(AirTicketSession.getInstance().formatDate(cal, "MM月dd日"));
            builder.append(" ");
            builder.append(AirTicketSession.getInstance().formatWeek(this, cal));
            dateTextView.setText(builder.toString());

            String departTerminal = "";
            String arriveTerminal = "";
            // A terminal of "--" is shown as nothing, so the airport name appears alone.
            if (!"--".equals(flight.departTerminal)) {
                departTerminal = flight.departTerminal;
            }
            if (!"--".equals(flight.arriveTerminal)) {
                arriveTerminal = flight.arriveTerminal;
            }

            startCity.setText(flight.departCityName);
            startTime.setText(AirTicketSession.getInstance().formatTime(flight.departTime * 1000L, "HH:mm"));
            startAirport.setText(flight.departAirport + departTerminal);

            arriveCity.setText(flight.arriveCityName);
            arriveTime.setText(AirTicketSession.getInstance().formatTime(flight.arriveTime * 1000L, "HH:mm"));
            arriveAirport.setText(flight.arriveAirport + arriveTerminal);

            String suppleMeal = flight.airCompanyName + flight.flightNo + "|" + flight.planesty;
            // A meal value of 1 appends the supply-meal label to the flight line.
            if (flight.meal == 1) {
                suppleMeal = suppleMeal + "|" + getString(R.string.ticket_supply_meal);
            }
            flightInfo.setText(suppleMeal);

            cabinInfo.setText(cabin.classType + cabin.cabin);

            // The middle line joins the truncated adultPrice, the discount and the rewRates
            // rebate; the fee line shows tax and fuel as whole yuan joined by "+".
            String priceText = getString(R.string.pm_price) + getString(R.string.ticket_yuan) + (int) cabin.adultPrice
                    + " | " + cabin.discount + getString(R.string.ticket_price_zhe);
            String rebateText = getString(R.string.rebate_item) + cabin.rewRates;

            String ticketInfoText = priceText + " | " + rebateText;
            String windFeeText = getString(R.string.airport_build_fuel) + getString(R.string.ticket_yuan) + (int) flight.tax + "+" + getString(R.string.ticket_yuan) + (int) flight.fuel;
            ticketInfo.setText(ticketInfoText);
            windFee.setText(windFeeText);
            // Nine or fewer seats shows the exact count, so 5 shows the label followed by 5; any
            // larger count, such as 12, shows the fixed zuowei_num_9 text.
            if (cabin.count <= 9) {
                seatCountView.setText(getString(R.string.zuowei_t) + cabin.count);
            } else {
                seatCountView.setText(getString(R.string.zuowei_num_9));
            }
            // The large price is adultSettlePrice, the same value the list row shows for a cabin.
            priceTextView.setText(getString(R.string.ticket_yuan) + (int) cabin.adultSettlePrice);

            restartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Restart clears the outbound choice, returns to step 100 and marks a
                    // reselection with navState RE_GO_FLIGHT before closing this screen; those
                    // session flags carry the reselection to the screens that resume next.
                    AirTicketSession.getInstance().goFlight = null;
                    AirTicketSession.getInstance().goCabin = null;
                    AirTicketSession.getInstance().flightStep = 100;

                    AirTicketSession.getInstance().isReselecting = true;
                    AirTicketSession.getInstance().navState = AirTicketSession.NavState.RE_GO_FLIGHT;
                    if (tripPopup != null && tripPopup.isShowing()) {
                        tripPopup.dismiss();
                    }
                    finish();
                }
            });
        }
    }

    private void toggleAirlinePopup() {
        // Does nothing until a query has built airlines. Closing the popup by tapping the header
        // again discards unconfirmed ticks.
        if (airlines != null) {
            if (airlinePopupShown) {
                airlinePopupShown = false;
                restoreAirlineChecked();
            } else {
                airlinePopupShown = true;
            }
            showAirlinePopup();
        }
    }

    private void showAirlinePopup() {
        if (airlinePopupShown) {
            // The popup is created and measured once. Its height is the content area's drawing
            // rect height minus the bottom bar height, so with 1800 px content and a 150 px bar it
            // is 1650 px, and shown at the top it leaves the bar visible.
            if (airlinePopup == null) {
                airlinePopup = new PopupWindow(this);
                View view = View.inflate(this, R.layout.layout_pop_airline_new, null);
                fillAirlinePopup(view);

                DisplayMetrics display = getResources().getDisplayMetrics();
                int widthPixels = display.widthPixels;
                airlinePopup.setWidth(widthPixels);

                Rect rect = new Rect();
                Window win = getWindow();//Activity 的 window 对象
                win.findViewById(Window.ID_ANDROID_CONTENT).getDrawingRect(rect);

                airlinePopup.setHeight(rect.height() - bottomLayout.getHeight());
                airlinePopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                airlinePopup.setContentView(view);
                airlinePopup.showAtLocation(bottomLayout, Gravity.TOP, 0, 0);
            } else {
                airlinePopup.showAtLocation(bottomLayout, Gravity.TOP, 0, 0);
            }
        } else {
            if (airlinePopup != null && airlinePopup.isShowing()) {
                airlinePopup.dismiss();
            }
        }
    }

    private void fillAirlinePopup(View view) {
        TextView cancelView = (TextView) view.findViewById(R.id.tvCancel);
        TextView okView = (TextView) view.findViewById(R.id.tvOk);
        ListView lvAirline = (ListView) view.findViewById(R.id.lvAirline);

        // Cancel closes the popup and restores the last confirmed ticks, leaving the list
        // unchanged.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (airlinePopup != null && airlinePopup.isShowing()) {
                    airlinePopup.dismiss();
                    airlinePopupShown = false;
                    restoreAirlineChecked();
                }
            }
        });

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (airlinePopup != null && airlinePopup.isShowing()) {
                    airlinePopup.dismiss();
                    airlinePopupShown = false;
                    // Entry 0 is the "all" entry added by buildAirlines; the company header is
                    // highlighted only while a specific airline filter is in force.
                    if (!airlines.get(0).checked) {
                        sortCompanyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_airticket_company_selected, 0, 0);
                        sortCompanyView.setTextColor(getResources().getColor(R.color.btn_sort_title_p_new));
                    } else {
                        sortCompanyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_airticket_company_normal, 0, 0);
                        sortCompanyView.setTextColor(getResources().getColor(R.color.btn_sort_title));
                    }
                    // Confirms the ticks as the new saved filter before rebuilding the list from
                    // them.
                    saveAirlineChecked();
                    filterByAirline();
                }
            }
        });

        // The adapter is bound to the airlines list object itself, so the ticks toggled below show
        // after each notifyDataSetChanged.
        airlineAdapter = new BaseListAdapter<AirNameInfo>(this, R.layout.item_airticket_airline_new, airlines) {
            @Override
            protected void convert(ViewHolder holder, AirNameInfo item, final int position) {
                holder.setText(R.id.tvAirlineName, item.airname);
                ImageView ivCheck = (ImageView) holder.getView(R.id.ivCheck);
                if (item.checked) {
                    ivCheck.setSelected(true);
                } else {
                    ivCheck.setSelected(false);
                }
                RelativeLayout rlItem = (RelativeLayout) holder.getView(R.id.rlItem);
                rlItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is final so the row listener can use it; row 0 is the "all"
                        // entry and every other row toggles one airline.
                        if (position == 0) {
                            selectAllAirlines();
                        } else {
                            toggleAirline(position);
                        }
                    }
                });
            }
        };
        lvAirline.setAdapter(airlineAdapter);
    }

    private void selectAllAirlines() {
        // Tapping "all" when it is unticked ticks it and clears every airline; tapping it when
        // already ticked changes nothing, so the selection can never become empty.
        if (!airlines.get(0).checked) {//全部
            airlines.get(0).checked = true;
            for (int i = 1; i < airlines.size(); i++) {
                airlines.get(i).checked = false;
            }
        }
        airlineAdapter.notifyDataSetChanged();
    }

    private void toggleAirline(int position) {
        AirNameInfo item = airlines.get(position);
        // Unticking the last ticked airline falls back to "all". Ticking so that every airline is
        // ticked collapses to "all" alone. Example with airlines A, B, C and A, B ticked: ticking
        // C ticks all three, so entry 0 is ticked and A, B, C are cleared.
        if (item.checked) {
            item.checked = false;
            boolean isAllUnChecked = true;
            for (int i = 1; i < airlines.size(); i++) {
                if (airlines.get(i).checked) {
                    isAllUnChecked = false;
                }
            }
            if (isAllUnChecked) {
                airlines.get(0).checked = true;
            }
        } else {
            item.checked = true;
            boolean isAllChecked = true;
            for (int i = 1; i < airlines.size(); i++) {
                if (!airlines.get(i).checked) {
                    isAllChecked = false;
                }
            }
            if (isAllChecked) {
                airlines.get(0).checked = true;
                for (int i = 1; i < airlines.size(); i++) {
                    airlines.get(i).checked = false;
                }
            } else {
                airlines.get(0).checked = false;
            }
        }
        airlineAdapter.notifyDataSetChanged();
    }

    private void restoreAirlineChecked() {
        // Needs savedAirlineChecked to be the same length as airlines; buildAirlines sets both
        // together.
        for (int i = 0; i < airlines.size(); i++) {
            airlines.get(i).checked = savedAirlineChecked[i];
        }
    }

    private void saveAirlineChecked() {
        for (int i = 0; i < airlines.size(); i++) {
            savedAirlineChecked[i] = airlines.get(i).checked;
        }
    }

    private void filterByAirline() {
        // Rebuilds filteredFlights from allFlights, so the result keeps the current sort order.
        filteredFlights.clear();

        boolean isDefault = true;
        List<AirNameInfo> filteredAirlines = new ArrayList<AirNameInfo>();
        if (!airlines.get(0).checked) {
            isDefault = false;
        }

        // When "all" is unticked, entry 0 is not collected, so its code never takes part in
        // matching and only the ticked airlines' codes are matched.
        if (isDefault == false) {
            for (AirNameInfo item : airlines) {
                if (item.checked) {
                    filteredAirlines.add(item);
                }
            }
        }
        if (isDefault) {
            filteredFlights.addAll(allFlights);
        } else {
            for (FlightInfo flight : allFlights) {
                boolean found = false;
                for (AirNameInfo item : filteredAirlines) {
                    // A flight is kept when its airCompanyNo equals the code of any ticked
                    // airline; with airlines X and Y ticked, flights of X and Y remain and all
                    // others are dropped.
                    if (flight.airCompanyNo.equals(item.code)) {
                        found = true;
                        break;
                    }
                }

                if (found) {
                    filteredFlights.add(flight);
                }
            }
        }

        // The adapter wraps filteredFlights, so notifying it shows the filtered rows, and row
        // positions then index the filtered list.
        flightAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // The default handling closes the screen first; the step then moves back from 101 to 100
        // as the back icon does.
        super.onBackPressed();
        if (!AirTicketSession.getInstance().isOneWay) {
            if (AirTicketSession.getInstance().flightStep == 101) {
                AirTicketSession.getInstance().flightStep = 100;
            }
        }
    }

    private void buildAirlines() {
        // The same list object is reused after the first query so the airline adapter created once
        // in fillAirlinePopup stays bound to it.
        if (airlines == null) {
            airlines = new ArrayList<AirNameInfo>();
        } else {
            airlines.clear();
        }

        boolean hasSameChecked = false;
        // Adds one entry per distinct airCompanyNo in allFlights order, named from the first
        // flight with that code and unticked. Example: flights with codes X, Y, X give X, Y, and
        // after the "all" entry is inserted at index 0 the list is all, X, Y.
        for (FlightInfo flight : allFlights) {
            hasSameChecked = false;
            for (AirNameInfo item : airlines) {
                if (item.code.equals(flight.airCompanyNo)) {
                    hasSameChecked = true;
                    break;
                }
            }
            if (!hasSameChecked) {
                AirNameInfo info = new AirNameInfo();
                info.airname = flight.airCompanyName;
                info.code = flight.airCompanyNo;
                info.checked = false;

                airlines.add(info);
            }
        }

        AirNameInfo item = new AirNameInfo();
        item.airname = getString(R.string.all);
        // The "all" entry is ticked and goes first; filterByAirline handles it through its
        // isDefault branch and never matches its code.
        item.code = "00";
        item.checked = true;

        airlines.add(0, item);

        //记录航空公司选择状态
        savedAirlineChecked = new boolean[airlines.size()];
        savedAirlineChecked[0] = true;
    }

    //保存查询历史
    private void saveRecentQuery() {
        // The whole history list is written with Java serialization, Base64-encoded into text and
        // stored under "condition" in the private "recentlyQuery" preferences; an IOException
        // while writing leaves the stored history as it was.
        SharedPreferences settings = this.getSharedPreferences("recentlyQuery", Context.MODE_PRIVATE);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            List<Map<String, String>> list = buildHistory();
            oos.writeObject(list);
            String conditions = new String(Base64.encodeBase64(baos.toByteArray()));
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("condition", conditions);
            // commit writes synchronously before returning.
            editor.commit();
        } catch (IOException e) {
        }
    }

    private List<Map<String, String>> buildHistory() {
        // Starts from the stored history or an empty list. Only a list longer than 50 is trimmed
        // to 50 before the current query is appended, so 53 entries become 50 then 51, and exactly
        // 50 become 51.
        List<Map<String, String>> list = AppUtils.loadRecentQueries(this);
        if (list == null) {
            list = new ArrayList<Map<String, String>>();
        } else if (list.size() > 50) {
            list = trimHistory(list);
        }
        list.add(currentQueryMap());
        return list;
    }

    private List<Map<String, String>> trimHistory(List<Map<String, String>> list) {
        // Removes from index 0, the oldest end, as many entries as the list has over 50.
        int minus = (list.size() - 50);
        // 删除最早的多余记录
        for (int i = 0; i < minus; i++) {
            list.remove(0);
        }
        return list;
    }

    private Map<String, String> currentQueryMap() {
        Map<String, String> map = new HashMap<String, String>();
        // Route codes and names always come from queryLeg. One-way adds the type and go date; a
        // round trip adds the type and both dates only at step 100, so other steps store the route
        // alone.
        map.put("from_code", AirTicketSession.getInstance().queryLeg.from.code);
        map.put("from_name", AirTicketSession.getInstance().queryLeg.from.airname);
        map.put("to_code", AirTicketSession.getInstance().queryLeg.to.code);
        map.put("to_name", AirTicketSession.getInstance().queryLeg.to.airname);
        if (AirTicketSession.getInstance().isOneWay) {
            map.put("type", getResources().getString(R.string.btn_text_one_way));
            map.put("start_time", AirTicketSession.getInstance().getGoDateText(this));
        } else {
            if (AirTicketSession.getInstance().flightStep == 100) {
                map.put("type", getResources().getString(R.string.btn_text_round_way));
                map.put("start_time", AirTicketSession.getInstance().getGoDateText(this) + "");
                map.put("return_time", AirTicketSession.getInstance().getReturnDateText(this) + "");
            }
        }
        return map;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only round trips take part in reselection. If reselection is under way with navState
        // RE_GO_CABIN, this screen closes and sets RE_GO_FLIGHT for the next screen to read.
        if (!AirTicketSession.getInstance().isOneWay) {
            if (AirTicketSession.getInstance().isReselecting) {
                if (AirTicketSession.getInstance().navState == AirTicketSession.NavState.RE_GO_CABIN) {
                    finish();
                    AirTicketSession.getInstance().navState = AirTicketSession.NavState.RE_GO_FLIGHT;
                }
            }
            // Checked after the first block, so with RE_GO_CABIN the flag stays set; only navState
            // NONE ends the reselection by clearing isReselecting.
            if (AirTicketSession.getInstance().isReselecting) {
                if (AirTicketSession.getInstance().navState == AirTicketSession.NavState.NONE) {
                    AirTicketSession.getInstance().isReselecting = false;
                }
            }
        }
    }
}
