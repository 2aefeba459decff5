/*
 * Binds the query form's views and keeps its own copy of the query, seeded from FlightSearchState
 * when built. Clicks start pickers for a result, and the host routes each result back through the
 * setters. query validates the form, writes it into FlightSearchState, then either calls the
 * listener or starts the result page, so the shared state holds the last accepted search.
 */
package com.pelrirex.xunjia.common.purchase;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.CalendarSelectorActivity;
import com.pelrirex.xunjia.common.frame.ui.city.SelectCityActivty;
import com.pelrirex.xunjia.common.frame.ui.entities.AirNameInfo;
import com.pelrirex.xunjia.common.purchase.entities.purchase.AirTicketInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The flight query form (cities, departure and return dates, airline, search button), either on the
 * ticket query page or in the popup of the result page. The pickers it opens answer to the host's
 * onActivityResult with the request codes 1 (departure date), 2 (airline), 3 (from city), 4 (to city)
 * and 5 (return date); the host hands the picked values back through the setters. Searching opens
 * the result page, or, with a listener (the popup), tells the listener the new query.
 */
public class QueryPopupHelper implements View.OnClickListener {

    /**
     * onCityChanged fires on each city setter call once a listener is set; during the
     * constructor's seeding the listener is still null, so nothing is reported then.
     */
    public interface QueryPopupListener {
        void onQueryChanged(AirTicketInfo ticketInfo, AirNameInfo airInfo, AirNameInfo from, AirNameInfo to,
                String startDate, String sendTeamTime, String destroyTime);

        void onCityChanged(AirNameInfo from, AirNameInfo to);
    }

    /** Days ahead that tickets can be searched for. */
    private static final int MAX_DAYS = 180;

    private final Activity activity;
    private final TextView fromCityView;
    private final TextView toCityView;
    private final TextView departDateView;
    private final TextView returnDateView;
    private final TextView airlineView;

    private QueryPopupListener listener;
    private AirTicketInfo ticketInfo;
    private AirNameInfo fromCity;
    private AirNameInfo toCity;
    private AirNameInfo airline;
    private String departDate;
    private String returnDate;
    private String sendTeamTime;
    private String destroyTime;

    /** The form on the activity's own page. */
    public QueryPopupHelper(Activity activity) {
        // The decor view spans the whole activity window, so the form ids are looked up across the
        // activity's entire layout.
        this(activity, activity.getWindow().getDecorView());
    }

    /** The form in the given view (the result page's popup). */
    public QueryPopupHelper(Activity activity, View contentView) {
        this.activity = activity;
        // contentView must contain all five text views and btnQuery, because each found view is
        // used right away.
        fromCityView = (TextView) contentView.findViewById(R.id.tvQueryFromCity);
        toCityView = (TextView) contentView.findViewById(R.id.tvQueryToCity);
        departDateView = (TextView) contentView.findViewById(R.id.tvQueryDepartDate);
        returnDateView = (TextView) contentView.findViewById(R.id.tvQueryReturnDate);
        airlineView = (TextView) contentView.findViewById(R.id.tvQueryAirline);
        fromCityView.setOnClickListener(this);
        toCityView.setOnClickListener(this);
        departDateView.setOnClickListener(this);
        returnDateView.setOnClickListener(this);
        airlineView.setOnClickListener(this);
        contentView.findViewById(R.id.btnQuery).setOnClickListener(this);

        // sendTeamTime starts as today and destroyTime as today plus MAX_DAYS, both as yyyy-MM-dd;
        // with 180 the last pickable day lies 180 calendar days ahead, across month ends.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        sendTeamTime = format.format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_MONTH, MAX_DAYS);
        destroyTime = format.format(calendar.getTime());

        FlightSearchState state = FlightSearchState.getInstance();
        setFromCity(state.getFromCity());
        setToCity(state.getToCity());
        setAirline(state.getAirline());
        // An empty stored departure date falls back to today, so a fresh form has a departure date
        // to search with.
        setDepartDate(TextUtils.isEmpty(state.getStartDate()) ? sendTeamTime : state.getStartDate());
        setReturnDate(state.getReturnDate());
    }

    public void setListener(QueryPopupListener listener) {
        this.listener = listener;
    }

    /** Fills the form with the query that listed the current results. */
    public void setQueryData(AirTicketInfo ticketInfo, AirNameInfo from, AirNameInfo to, String startDate,
            String returnDate, AirNameInfo airInfo) {
        // ticketInfo is only passed through to onQueryChanged; the form itself never reads it.
        this.ticketInfo = ticketInfo;
        // With a listener set, setFromCity and setToCity each report the pair, so the listener
        // gets onCityChanged twice here.
        setFromCity(from);
        setToCity(to);
        setDepartDate(startDate);
        setReturnDate(returnDate);
        setAirline(airInfo);
    }

    public void setFromCity(AirNameInfo city) {
        fromCity = city;
        fromCityView.setText(city == null ? "" : city.airname);
        if (listener != null) {
            listener.onCityChanged(fromCity, toCity);
        }
    }

    public void setToCity(AirNameInfo city) {
        toCity = city;
        toCityView.setText(city == null ? "" : city.airname);
        if (listener != null) {
            listener.onCityChanged(fromCity, toCity);
        }
    }

    public void setAirline(AirNameInfo info) {
        airline = info;
        // A null airline shows the all-airlines label and is passed on as null by query.
        airlineView.setText(info == null ? activity.getString(R.string.airlines_all) : info.airname);
    }

    public void setDepartDate(String date) {
        departDate = date;
        // A null date shows as empty text but stays null, which query then rejects for the
        // departure date.
        departDateView.setText(date == null ? "" : date);
    }

    public void setReturnDate(String date) {
        returnDate = date;
        returnDateView.setText(date == null ? "" : date);
    }

    /** The first day that can be picked. */
    public void setSendTeamTime(String date) {
        // Empty input is ignored, keeping the previous earliest day.
        if (!TextUtils.isEmpty(date)) {
            sendTeamTime = date;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvQueryFromCity || id == R.id.tvQueryToCity) {
            Intent intent = new Intent(activity, SelectCityActivty.class);
            intent.putExtra("com.pelrirex.xunjia.KEY_CITYS_TYPE", SelectCityActivty.CityType.AirCity);
            // Both city fields open the same picker; only the request code, 3 or 4, tells the host
            // which city was picked.
            activity.startActivityForResult(intent, id == R.id.tvQueryFromCity ? 3 : 4);
        } else if (id == R.id.tvQueryDepartDate || id == R.id.tvQueryReturnDate) {
            boolean depart = id == R.id.tvQueryDepartDate;
            Intent intent = new Intent(activity, CalendarSelectorActivity.class);
            intent.putExtra("checkedTime", depart ? departDate : returnDate);
            // For the return date the earliest day passed is the departure date; for the departure
            // date it is sendTeamTime.
            intent.putExtra("sendTeamTime", depart ? sendTeamTime : departDate);
            intent.putExtra("destory_time", destroyTime);
            activity.startActivityForResult(intent, depart ? 1 : 5);
        } else if (id == R.id.tvQueryAirline) {
            activity.startActivityForResult(new Intent(activity, SelectAirCompanyActivity.class), 2);
        } else if (id == R.id.btnQuery) {
            query();
        }
    }

    private void query() {
        // A missing city or departure date stops the search with a toast before any state is
        // written.
        if (fromCity == null || toCity == null || TextUtils.isEmpty(departDate)) {
            Toast.makeText(activity, R.string.airticket_time_error, Toast.LENGTH_SHORT).show();
            return;
        }
        boolean oneWay = FlightSearchState.getInstance().isOneWay();
        // Dates compare as yyyy-MM-dd strings, so string order is date order: a return one day
        // before departure compares lower and is rejected, while an equal date passes.
        if (!oneWay && (TextUtils.isEmpty(returnDate) || returnDate.compareTo(departDate) < 0)) {
            Toast.makeText(activity, R.string.error_ticket_return_date, Toast.LENGTH_SHORT).show();
            return;
        }
        // State is updated before the listener or the result page runs, so either can read the new
        // query from FlightSearchState.
        FlightSearchState state = FlightSearchState.getInstance();
        state.setFromCity(fromCity);
        state.setToCity(toCity);
        state.setStartDate(departDate);
        state.setReturnDate(returnDate);
        state.setAirline(airline);
        state.setFromTicketQuery(false); // a search from this form books legs, not a special ticket
        // The popup path returns here, so it does not also start a result page.
        if (listener != null) {
            listener.onQueryChanged(ticketInfo, airline, fromCity, toCity, departDate, sendTeamTime, destroyTime);
            return;
        }
        Intent intent = new Intent(activity, TQResultActivity.class);
        intent.putExtra("mFromCityInfo", fromCity);
        intent.putExtra("mToCityInfo", toCity);
        intent.putExtra("mAirNameInfo", airline);
        intent.putExtra("checkedTime", departDate);
        intent.putExtra("checkedReturnTime", returnDate);
        intent.putExtra("sendTeamTime", sendTeamTime);
        intent.putExtra("destory_time", destroyTime);
        intent.putExtra("isFromTicketQuery", true);
        activity.startActivity(intent);
    }
}
