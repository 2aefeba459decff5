package com.pelrirex.xunjia.common.airticket.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.airticket.api.AirTicketApi;
import com.pelrirex.xunjia.common.frame.ui.CalendarSelectorActivity;
import com.pelrirex.xunjia.common.frame.ui.city.SelectCityActivty;
import com.pelrirex.xunjia.common.frame.ui.entities.AirNameInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Search and booking state shared by the air-ticket screens (query, flights, cabins, order), held
 * in a single instance. flightStep 100 is the going leg, 101 the return leg of a round trip.
 */
public class AirTicketSession {

	public enum NavState {
		NONE, RE_GO_FLIGHT, RE_GO_CABIN, RE_BACK_FLIGHT, RE_BACK_CABIN
	}

	/** One leg of a search: departure and arrival city, and its date in millis. */
	public static class QueryLeg {
		public AirNameInfo from = new AirNameInfo();
		public AirNameInfo to = new AirNameInfo();
		public long time;
	}

	private static AirTicketSession instance;

	public boolean isOneWay = true;
	public int flightStep = 100;
	public boolean isFromHistory;
	public boolean needRefresh;
	public boolean isReselecting;
	public boolean flightSearchDone;
	public NavState navState = NavState.NONE;

	public QueryLeg queryLeg;
	public QueryLeg reverseLeg;
	public QueryLeg historyGoLeg;
	public QueryLeg historyReturnLeg;

	public FlightInfo goFlight;
	public FlightInfo backFlight;
	public CabinInfo goCabin;
	public CabinInfo backCabin;
	public ChildPolicy goChildPolicy;
	public ChildPolicy backChildPolicy;
	public AdultPolicy cachedPolicy;

	public Calendar minDate;
	private Calendar goDate;
	private Calendar backDate;
	private Calendar maxDate;

	private AirTicketSession() {
		reset();
	}

	public static AirTicketSession getInstance() {
		if (instance == null) {
			instance = new AirTicketSession();
		}
		return instance;
	}

	/** Back to a fresh one-way search: going date in 2 days, return in 5, latest date a year ahead. */
	public void reset() {
		isOneWay = true;
		flightStep = 100;
		isFromHistory = false;
		needRefresh = false;
		isReselecting = false;
		flightSearchDone = false;
		navState = NavState.NONE;
		queryLeg = new QueryLeg();
		reverseLeg = new QueryLeg();
		historyGoLeg = new QueryLeg();
		historyReturnLeg = new QueryLeg();
		goFlight = null;
		backFlight = null;
		goCabin = null;
		backCabin = null;
		goChildPolicy = null;
		backChildPolicy = null;
		cachedPolicy = null;
		minDate = Calendar.getInstance();
		goDate = Calendar.getInstance();
		backDate = Calendar.getInstance();
		maxDate = Calendar.getInstance();
		goDate.add(Calendar.DATE, 2);
		backDate.add(Calendar.DATE, 5);
		maxDate.add(Calendar.DATE, 365);
		queryLeg.time = goDate.getTimeInMillis();
		reverseLeg.time = backDate.getTimeInMillis();
	}

	/** A copy, so callers may move it without moving the session's date. */
	public Calendar getGoDate() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(goDate.getTimeInMillis());
		return c;
	}

	public Calendar getBackDate() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(backDate.getTimeInMillis());
		return c;
	}

	public Calendar getReturnDate() { return getBackDate(); }

	public void setGoDate(String date) {
		applyDate(date, goDate);
		queryLeg.time = goDate.getTimeInMillis();
	}

	public void setBackDate(String date) {
		applyDate(date, backDate);
		reverseLeg.time = backDate.getTimeInMillis();
	}

	/** Parses a yyyy-MM-dd date into the calendar; an unreadable text leaves it as it was. */
	public void applyDate(String date, Calendar target) {
		if (date == null) return;
		try {
			target.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public String goDateText(Context context) {
		return formatDate(goDate, context.getString(R.string.date_format2));
	}

	public String backDateText(Context context) {
		return formatDate(backDate, context.getString(R.string.date_format2));
	}

	public String goWeekText(Context context) {
		return formatWeek(context, goDate);
	}

	public String backWeekText(Context context) {
		return formatWeek(context, backDate);
	}

	public String getGoDateText(Context context) {
		return formatDate(goDate, context.getString(R.string.from_date_format));
	}

	public String getReturnDateText(Context context) {
		return formatDate(backDate, context.getString(R.string.from_date_format));
	}

	public String formatDate(Calendar calendar, String format) {
		return new SimpleDateFormat(format, Locale.getDefault()).format(calendar.getTime());
	}

	public String formatTime(long millis, String format) {
		return new SimpleDateFormat(format, Locale.getDefault()).format(millis);
	}

	/** Millis of the date, or 0 when it can't be read. */
	public long parseDate(String date, String format) {
		try {
			return new SimpleDateFormat(format, Locale.getDefault()).parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** weeks_day holds seven names starting with Sunday. */
	public String formatWeek(Context context, Calendar date) {
		String[] weeks = context.getResources().getStringArray(R.array.weeks_day);
		return weeks[date.get(Calendar.DAY_OF_WEEK) - 1];
	}

	public String getWeekDay(Context context, Calendar date) { return formatWeek(context, date); }

	/** The calendar picker for a date between today and a year ahead, with the date checked. */
	public Intent buildCalendarIntent(Context context, Calendar date) {
		String format = context.getString(R.string.from_date_format);
		Intent intent = new Intent(context, CalendarSelectorActivity.class);
		intent.putExtra("checkedTime", formatDate(date, format));
		intent.putExtra("sendTeamTime", formatDate(minDate, format));
		intent.putExtra("destory_time", formatDate(maxDate, format));
		intent.putExtra("calendar_title", context.getString(R.string.check_from_date_title));
		return intent;
	}

	public Intent datePickerIntent(Context context, boolean isGo) {
		Intent intent = buildCalendarIntent(context, isGo ? goDate : backDate);
		if (!isGo) {
			intent.putExtra("calendar_title", context.getString(R.string.check_back_date_title));
		}
		return intent;
	}

	public Intent cityPickerIntent(Context context, boolean isFrom) {
		Intent intent = new Intent(context, SelectCityActivty.class);
		intent.putExtra("com.pelrirex.xunjia.KEY_CITYS_TYPE", SelectCityActivty.CityType.AirCity);
		intent.putExtra("com.pelrirex.xunjia.KEY_TITLE", context.getString(isFrom ? R.string.please_check_fromCity : R.string.please_check_toCity));
		intent.putExtra("com.pelrirex.xunjia.KEY_CITY_INFO", isFrom ? queryLeg.from : queryLeg.to);
		return intent;
	}

	/**
	 * Loads the child fare policy of the chosen flight and cabin of one leg, keeps it in the session
	 * and takes its child price, tax and fuel into the cabin and flight. Nothing is sent while the
	 * leg has no flight or cabin.
	 */
	public void loadChildPolicy(Activity activity, final boolean isGo, final AirTicketApi.ResultCallback<ChildPolicy> callback) {
		final FlightInfo flight = isGo ? goFlight : backFlight;
		final CabinInfo cabin = isGo ? goCabin : backCabin;
		if (flight == null || cabin == null) return;
		AirTicketApi.queryChildPolicy(activity, flight.departCityCode, flight.arriveCityCode,
				flight.departTime, flight.airCompanyNo, flight.flightNo, cabin.cabin,
				cabin.childPrice, cabin.childTax, flight.childFuel, new AirTicketApi.ResultCallback<ChildPolicy>() {
					@Override
					public void onSuccess(ChildPolicy result) {
						if (isGo) goChildPolicy = result; else backChildPolicy = result;
						if (result != null) {
							cabin.childPrice = result.ADTPrice;
							cabin.childSettlePrice = result.child_fee;
							cabin.childTax = result.ADTTax;
							cabin.childFuel = result.ADTYq;
							flight.childTax = result.ADTTax;
							flight.childFuel = result.ADTYq;
						}
						if (callback != null) callback.onSuccess(result);
					}

					@Override
					public void onFailure(String err) {
						if (callback != null) callback.onFailure(err);
					}
				});
	}
}
