/*
 * Holds the state of one air-ticket search in a single shared object: travel dates, go and back
 * cities, flights, cabins and child fare policies. initDates must run before any date getter,
 * formatter or intent builder, because it creates the locale and the Calendar fields they read.
 * The date setters parse "yyyy-MM-dd" strings into those Calendars and keep each CitySelection
 * timestamp in step, in seconds. The builders turn the current state into Intents for the calendar
 * and city pickers. updateChildPolicy queries the child fare for the chosen flight and cabin and
 * writes the answer back into them.
 */
package com.pelrirex.xunjia.common.airticket.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.airticket.api.AirTicketApi;
import com.pelrirex.xunjia.common.frame.ui.CalendarSelectorActivity;
import com.pelrirex.xunjia.common.frame.ui.city.SelectCityActivty;
import com.pelrirex.xunjia.common.frame.ui.entities.AirNameInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 机票查询条件
 */
public class AirTicketSearch {
	public Calendar today;
	public FlightInfo goFlight;
	public FlightInfo backFlight;
	public CabinInfo goCabin;
	public CabinInfo backCabin;
	public ChildPolicy goChildPolicy;
	public ChildPolicy backChildPolicy;

	private Locale locale;
	private Calendar goDate;
	private Calendar backDate;
	private Calendar maxDate;

	public boolean roundTrip = true;
	public boolean includeChild = false;
	public boolean editing = false;
	public int maxPassengers = 100;

	public ReturnStep returnStep = ReturnStep.NONE;

	public CitySelection goCity = new CitySelection();
	public CitySelection backCity = new CitySelection();

	public CitySelection goCityBackup = new CitySelection();
	public CitySelection backCityBackup = new CitySelection();

	private static AirTicketSearch instance;

	public enum ReturnStep {
		NONE, RE_GO_FLIGHT, RE_GO_CABIN, RE_BACK_FLIGHT, RE_BACK_CABIN
	}

	/**
	 * Non-static inner class, so each instance is tied to the enclosing search; timestamp is the
	 * travel date in epoch seconds, kept in step with goDate or backDate.
	 */
	public class CitySelection {
		public AirNameInfo departCity = new AirNameInfo();
		public AirNameInfo arriveCity = new AirNameInfo();
		public long timestamp;
	}

	private AirTicketSearch() {
	}

	/**
	 * Created on the first call and returned on every later one; the constructor is private, so
	 * all callers share this one object and its state.
	 */
	public static AirTicketSearch getInstance() {

		if (AirTicketSearch.instance == null) {
			instance = new AirTicketSearch();
		}
		return instance;
	}

	public void initDates() {

		locale = Locale.getDefault();
		today = Calendar.getInstance(locale);
		goDate = Calendar.getInstance(locale);
		backDate = Calendar.getInstance(locale);
		maxDate = Calendar.getInstance(locale);

		// Departure defaults to two days from now, return to five, and the upper date limit to
		// 365, each keeping the current time of day; run on day 10, this gives go day 12 and back
		// day 15.
		goDate.add(Calendar.DATE, 2);
		backDate.add(Calendar.DATE, 5);
		maxDate.add(Calendar.DATE, 365);

		// Integer division drops the milliseconds, so 5,123 ms is stored as 5 s.
		goCity.timestamp = goDate.getTimeInMillis() / 1000;
		backCity.timestamp = backDate.getTimeInMillis() / 1000;

	}

	/**
	 * A new Calendar at the same instant, so callers can change it without moving goDate.
	 */
	public Calendar getGoDateCopy() {
		Calendar c = Calendar.getInstance(locale);
		c.setTime(goDate.getTime());
		return c;
	}

	public Calendar getBackDateCopy() {
		Calendar c = Calendar.getInstance(locale);
		c.setTime(backDate.getTime());
		return c;
	}

	public String getGoDateText(Context context) {
		return formatDate(goDate, context.getString(R.string.date_format2));
	}

	public String getBackDateText(Context context) {
		return formatDate(backDate, context.getString(R.string.date_format2));
	}

	public String getMaxDateText(Context context) {

		return formatDate(maxDate, context.getString(R.string.from_date_format));
	}

	/**
	 * 获取不带周几的日期
	 */
	public String getGoDateFormatted(Context context) {
		return formatDate(goDate, context.getString(R.string.from_date_format));
	}

	/**
	 * 获取不带周几的日期
	 */
	public String getBackDateFormatted(Context context) {
		return formatDate(backDate, context.getString(R.string.from_date_format));
	}

	public String getTodayText(Context context) {
		return formatDate(today, context.getString(R.string.from_date_format));
	}

	/**
	 * A new SimpleDateFormat in the default locale is built on each call, so no formatter instance
	 * is shared between calls.
	 */
	public String formatDate(Calendar calendar, String format) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale
				.getDefault());
		return simpleDateFormat.format(calendar.getTime());
	}

	public String formatTimeMillis(long millis, String format) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale
				.getDefault());
		return simpleDateFormat.format(millis);
	}

	public long parseDateMillis(String date, String format) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale
				.getDefault());
		Date d = null;
		try {
			d = simpleDateFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d.getTime();
	}

	/**
	 * DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives indexes 0 to 6;
	 * weeks_day must hold seven names starting with Sunday. A Wednesday gives 4, which is index 3.
	 */
	public String getWeekDayName(Context context, Calendar date) {
		String[] weeks = context.getResources().getStringArray(R.array.weeks_day);
		return weeks[date.get(Calendar.DAY_OF_WEEK) - 1];
	}

	public String getBackWeekDayName(Context context) {
		String[] weeks = context.getResources().getStringArray(R.array.weeks_day);
		return weeks[backDate.get(Calendar.DAY_OF_WEEK) - 1];
	}

	public String getGoWeekDayName(Context context) {
		String[] weeks = context.getResources().getStringArray(R.array.weeks_day);
		return weeks[goDate.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * The pattern is fixed to yyyy-MM-dd whatever the locale, and the parsed date lands at
	 * midnight in the default time zone; if parsing fails, target keeps its old value.
	 */
	@SuppressLint("SimpleDateFormat")
	public void parseDateInto(String date, Calendar target) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

		try {
			target.setTime(simpleDateFormat.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * goDate is changed in place and the timestamp is then recomputed from it, so after an
	 * unparsable string the timestamp still matches the unchanged date.
	 */
	public void setGoDate(String date) {
		parseDateInto(date, goDate);
		goCity.timestamp = goDate.getTimeInMillis() / 1000;
	}

	public void setBackDate(String date) {
		parseDateInto(date, backDate);
		backCity.timestamp = backDate.getTimeInMillis() / 1000;
	}

	/**
	 * Returns null when any of the three formatted strings is empty. The branches differ only in
	 * which date is shown as checked and in the title; today and the max date go in the same
	 * extras either way.
	 */
	public Intent buildCalendarIntent(Context context, boolean isGo) {
		String today = getTodayText(context);
		String maxDate = getMaxDateText(context);
		Intent intent = null;
		String displayDate;
		if (isGo) {
			displayDate = getGoDateFormatted(context);
			if (!TextUtils.isEmpty(displayDate) && !TextUtils.isEmpty(today)
					&& !TextUtils.isEmpty(maxDate)) {
				intent = new Intent(context, CalendarSelectorActivity.class);
				intent.putExtra("checkedTime", displayDate);
				intent.putExtra("sendTeamTime", today);
				intent.putExtra("destory_time", maxDate);
				intent.putExtra("calendar_title", context
						.getString(R.string.check_from_date_title));
			}
		} else {
			displayDate = getBackDateFormatted(context);

			if (!TextUtils.isEmpty(displayDate) && !TextUtils.isEmpty(today)
					&& !TextUtils.isEmpty(maxDate)) {

				intent = new Intent(context, CalendarSelectorActivity.class);
				intent.putExtra("checkedTime", displayDate);
				intent.putExtra("sendTeamTime", today);
				intent.putExtra("destory_time", maxDate);
				intent.putExtra("calendar_title", context
						.getString(R.string.check_back_date_title));
			}
		}

		return intent;
	}

	/**
	 * Like the go branch above, but shows the given date, always with the check_from_date_title
	 * title.
	 */
	public Intent buildCalendarIntentForDate(Context context, Calendar date) {
		String today = getTodayText(context);
		String maxDate = getMaxDateText(context);
		String displayDate = formatDate(date, context
				.getString(R.string.from_date_format));
		Intent intent = null;
		if (!TextUtils.isEmpty(displayDate) && !TextUtils.isEmpty(today)
				&& !TextUtils.isEmpty(maxDate)) {
			intent = new Intent(context, CalendarSelectorActivity.class);
			intent.putExtra("checkedTime", displayDate);
			intent.putExtra("sendTeamTime", today);
			intent.putExtra("destory_time", maxDate);
			intent.putExtra("calendar_title", context
					.getString(R.string.check_from_date_title));
		}
		return intent;
	}

	/**
	 * Both cases pass the chosen selection's departCity as the current city, and only the title
	 * differs; the result is null only if departCity has been set to null, since it starts as a
	 * new object.
	 */
	public Intent buildCitySelectIntent(Context context, boolean isGo) {
		CitySelection cs = isGo ? goCity : backCity;
		Intent intent = null;
		if (cs.departCity != null) {
			intent = new Intent(context, SelectCityActivty.class);
			intent.putExtra("com.pelrirex.xunjia.KEY_CITYS_TYPE",
					SelectCityActivty.CityType.AirCity);
			if (isGo) {
				intent.putExtra("com.pelrirex.xunjia.KEY_TITLE", context
						.getString(R.string.please_check_fromCity));
			} else {
				intent.putExtra("com.pelrirex.xunjia.KEY_TITLE", context
						.getString(R.string.please_check_toCity));
			}

			intent.putExtra("com.pelrirex.xunjia.KEY_CITY_INFO", cs.departCity);
		}
		return intent;
	}

	/**
	 * Nothing is queried, and callback is never called, while the chosen flight or cabin is still
	 * null.
	 */
	public void updateChildPolicy(Activity activity, final boolean isGo, final AirTicketApi.ResultCallback<ChildPolicy> callback) {
		FlightInfo flight;
		CabinInfo cabin;
		if (isGo) {
			flight = getInstance().goFlight;
			cabin = getInstance().goCabin;
		} else {
			flight = getInstance().backFlight;
			cabin = getInstance().backCabin;
		}

		if (flight != null && cabin != null) {

			AirTicketApi.queryChildPolicy(activity,
					flight.departCityCode, flight.arriveCityCode,
					flight.departTime, flight.airCompanyNo, flight.flightNo,
					cabin.cabin, cabin.childPrice, cabin.childTax,
					flight.childFuel, new AirTicketApi.ResultCallback<ChildPolicy>() {

						@Override
						public void onSuccess(ChildPolicy result) {
							// The callback writes through the fields, not the locals checked
							// above: ADTPrice becomes childPrice, child_fee becomes
							// childSettlePrice, and ADTTax and ADTYq become childTax and childFuel
							// on both the cabin and the flight.
							if (isGo) {
								goChildPolicy = result;
								goCabin.childPrice = result.ADTPrice;
								goCabin.childSettlePrice = result.child_fee;
								goCabin.childTax = result.ADTTax;
								goCabin.childFuel = result.ADTYq;

								goFlight.childTax = result.ADTTax;
								goFlight.childFuel = result.ADTYq;
							} else {
								backChildPolicy = result;
								backCabin.childPrice = result.ADTPrice;
								backCabin.childSettlePrice = result.child_fee;
								backCabin.childTax = result.ADTTax;
								backCabin.childFuel = result.ADTYq;

								backFlight.childTax = result.ADTTax;
								backFlight.childFuel = result.ADTYq;
							}

							if (callback != null) {
								callback.onSuccess(result);
							}

						}

						@Override
						public void onFailure(String msg) {
							// The base ResultCallback's onFailure runs first, then the message is
							// passed on to the caller's callback if one was given.
							super.onFailure(msg);
							if (callback != null) {
								callback.onFailure(msg);
							}
						}

					});
		}

	}
}
