/*
 * Wraps the flight-booking HTTP endpoints as static calls that report back through a
 * ResultCallback. Each method copies its arguments into a string-keyed parameter map and sends it
 * as GET or POST through a new HttpRequester. Its ApiCallback then turns the response into a model
 * object for onSuccess, or into a text reason for onFailure, and dismisses that requester's
 * dialog. submitOrder also reads shared state, taking passengers from the PassengerManager
 * singleton and chosen cabins from the AirTicketSession singleton, so those must be filled before
 * an order is sent. Several one-line methods only forward to a full method under another name.
 */
package com.pelrirex.xunjia.common.airticket.api;

import android.app.Activity;
import android.text.TextUtils;

import com.pelrirex.xunjia.common.airticket.model.AdultPolicy;
import com.pelrirex.xunjia.common.airticket.model.AirTicketSession;
import com.pelrirex.xunjia.common.airticket.model.CabinInfo;
import com.pelrirex.xunjia.common.airticket.model.ChildPolicy;
import com.pelrirex.xunjia.common.airticket.model.FlightInfo;
import com.pelrirex.xunjia.common.airticket.model.MoreCabinInfo;
import com.pelrirex.xunjia.common.airticket.model.NullObject;
import com.pelrirex.xunjia.common.airticket.model.PassengerManager;
import com.pelrirex.xunjia.common.airticket.model.PayDetail;
import com.pelrirex.xunjia.common.airticket.model.Policy;
import com.pelrirex.xunjia.common.airticket.model.QueryAdultPolicy;
import com.pelrirex.xunjia.common.airticket.model.QueryChildPolicy;
import com.pelrirex.xunjia.common.airticket.model.QueryFilghtInfo;
import com.pelrirex.xunjia.common.frame.http.ApiRequestHelper;
import com.pelrirex.xunjia.common.frame.http.HttpRequester;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AirTicketApi {

	/**
	 * Base listener with empty bodies, so a caller overrides only the outcomes it handles; T is
	 * the parsed result each request delivers.
	 */
	public static class ResultCallback<T>{
		public void onSuccess(T t){};
		public void onFailure(String err){};
	}

	/** The callback type the screens name; a failure also reaches onError. */
	public static class PolicyCallback<T> extends ResultCallback<T>{
		/**
		 * A subclass that overrides onError receives every failure text, but one that overrides
		 * onFailure itself replaces this forwarding and onError is then not called.
		 */
		public void onFailure(String err){ onError(err); }
		public void onError(String err){}
	}

	/**
	 * Looks up flights between two cities for one date and delivers only the list taken from the
	 * response's data.list.
	 */
	public static void queryFlights(final Activity act,
								  String departCity,
								  String arriveCity,
								  long departDate,
								  String airCode,
	                              final ResultCallback<List<FlightInfo>> callback){
		Map<String, Object> params = new HashMap<>();
		params.put("departCity", departCity);
		params.put("arriveCity", arriveCity);
		params.put("departDate", departDate+"");
		// TextUtils.isEmpty is true for both null and "", so in either case the airCode key is
		// left out of the request rather than sent empty.
		if (!TextUtils.isEmpty(airCode))
			params.put("airCode", airCode);

		// One requester per call; the callback below captures this same instance so that each
		// outcome closes the dialog of the request that produced it.
		HttpRequester httpRequester = new HttpRequester(act,"");
		httpRequester.sendGet(ApiUrls.QUERY_FLIGHTS, params, new ApiRequestHelper.ApiCallback(){

			@Override
			public void onSuccess(String result) {
				QueryFilghtInfo qfi = CommUtil.fromJson(result, QueryFilghtInfo.class);
				// Only the list inside data reaches the caller; the wrapper and its other fields
				// are dropped.
				callback.onSuccess(qfi.data.list);
				httpRequester.dismissDialog();
			}

			// Failure texts differ by path: the exception message here, the code or status as
			// decimal text in the next two handlers, and an empty string when there is no network,
			// so the text alone can't tell a service code from a business status.
			@Override
			public void onParseError(Exception e) {
				e.printStackTrace();
				callback.onFailure(e.getMessage());
				httpRequester.dismissDialog();
			}

			@Override
			public void onServiceError(int code) {
				callback.onFailure(""+code);
				httpRequester.dismissDialog();
			}

			@Override
			public void onBusinessError(int status) {
				callback.onFailure(""+status);
				httpRequester.dismissDialog();
			}

			@Override
			public void onNoNetwork() {
				callback.onFailure("");
				httpRequester.dismissDialog();
			}

		}, true, false);
	}

	/**
	 * Forwards unchanged to queryMoreCabins, and arguments map by position; for example, dtm and
	 * atm become departTerminal and arriveTerminal.
	 */
	public static void queryCabins(Activity act, String d, String a, long dt, long at, String oc, String fn, int meal, String tr, String ps, String dtm, String atm, ResultCallback<List<CabinInfo>> cb){ queryMoreCabins(act, d, a, dt, at, oc, fn, meal, tr, ps, dtm, atm, cb); }

	public static void queryMoreCabins(final Activity act,
									String departCityCode,
									String arriveCityCode,
									long depTime,
									long arrTime,
									String otherCabins,
									String flightNo,
									int meal,
									String transfer,
									String planesty,
									String departTerminal,
									String arriveTerminal,
									final ResultCallback<List<CabinInfo>> callback){
		// Every argument is put even when null, since HashMap accepts null values; numbers go as
		// decimal text, so meal 1 is sent as "1".
		Map<String, Object> params = new HashMap<>();
		params.put("departCityCode", departCityCode);
		params.put("arriveCityCode", arriveCityCode);
		params.put("depTime", depTime+"");
		params.put("arrTime", arrTime+"");
		params.put("otherCabins", otherCabins);
		params.put("flightNo", flightNo);
		params.put("meal", meal+"");
		params.put("transfer", transfer);
		params.put("planesty", planesty);
		params.put("departTerminal", departTerminal);
		params.put("arriveTerminal", arriveTerminal);

		HttpRequester httpRequester = new HttpRequester(act,"");
		httpRequester.sendGet(ApiUrls.QUERY_MORE_CABINS, params, new ApiRequestHelper.ApiCallback(){

			@Override
			public void onSuccess(String result) {
				// Delivers data.list from the parsed cabin response, just as queryFlights does for
				// flights.
				MoreCabinInfo mci = CommUtil.fromJson(result, MoreCabinInfo.class);
				callback.onSuccess(mci.data.list);
				httpRequester.dismissDialog();
			}

			@Override
			public void onParseError(Exception e) {
				e.printStackTrace();
				callback.onFailure(e.getMessage());
				httpRequester.dismissDialog();
			}

			@Override
			public void onServiceError(int code) {
				callback.onFailure(""+code);
				httpRequester.dismissDialog();
			}

			@Override
			public void onBusinessError(int status) {
				callback.onFailure(""+status);
				httpRequester.dismissDialog();
			}

			@Override
			public void onNoNetwork() {
				callback.onFailure("");
				httpRequester.dismissDialog();
			}

		}, true, false);
	}

	/**
	 * Asks for the child fare policy of one cabin on one flight, sending the child price, tax and
	 * fuel the caller already holds, and delivers the single data object.
	 */
	public static void queryChildPolicy(final Activity act,
										String departCityCode,
										String arriveCityCode,
										long depTime,
										String airCompanyNo,
										String flightNo,
										String cabin,
										float childPrice,
										float childTax,
										float childFuel,
										final ResultCallback<ChildPolicy> callback){
		Map<String, Object> params = new HashMap<>();
		params.put("departCityCode", departCityCode);
		params.put("arriveCityCode", arriveCityCode);
		params.put("depTime", depTime+"");
		params.put("airCompanyNo", airCompanyNo);
		params.put("cabin", cabin);
		params.put("flightNo", flightNo);
		// Concatenating a float with "" uses Float.toString, so 1200f is sent as "1200.0" and
		// 85.5f as "85.5".
		params.put("childPrice", childPrice+"");
		params.put("childTax", childTax+"");
		params.put("childFuel", childFuel+"");

		HttpRequester httpRequester = new HttpRequester(act,"");
		httpRequester.sendGet(ApiUrls.QUERY_CHILD_POLICY, params, new ApiRequestHelper.ApiCallback(){

			@Override
			public void onSuccess(String result) {
				result.toString();
				QueryChildPolicy qcp = CommUtil.fromJson(result, QueryChildPolicy.class);
				callback.onSuccess(qcp.data);
				httpRequester.dismissDialog();
			}

			@Override
			public void onParseError(Exception e) {
				e.printStackTrace();
				callback.onFailure(e.getMessage());
				httpRequester.dismissDialog();
			}

			@Override
			public void onServiceError(int code) {
				callback.onFailure(""+code);
				httpRequester.dismissDialog();
			}

			@Override
			public void onBusinessError(int status) {
				callback.onFailure(""+status);
				httpRequester.dismissDialog();
			}

			@Override
			public void onNoNetwork() {
				callback.onFailure("");
				httpRequester.dismissDialog();
			}
		}, true, false);
	}

	/**
	 * Forwards to queryAdultPolicy, where p becomes adultPrice and sp becomes adultSettlePrice, in
	 * that order.
	 */
	public static void queryPolicy(Activity act, String d, String a, long dt, String ac, String fn, String cabin, float p, float sp, ResultCallback<AdultPolicy> cb){ queryAdultPolicy(act, d, a, dt, ac, fn, cabin, p, sp, cb); }

	/**
	 * Same request shape as queryChildPolicy, but it sends adult prices and delivers data parsed
	 * as an AdultPolicy.
	 */
	public static void queryAdultPolicy(final Activity act,
										String departCityCode,
										String arriveCityCode,
										long depTime,
										String airCompanyNo,
										String flightNo,
										String cabin,
										float adultPrice,
										float adultSettlePrice,
										final ResultCallback<AdultPolicy> callback){
		Map<String, Object> params = new HashMap<>();
		params.put("departCityCode", departCityCode);
		params.put("arriveCityCode", arriveCityCode);
		params.put("depTime", depTime+"");
		params.put("airCompanyNo", airCompanyNo);
		params.put("cabin", cabin);
		params.put("flightNo", flightNo);
		params.put("adultSettlePrice", adultSettlePrice+"");
		params.put("adultPrice", adultPrice+"");

		HttpRequester httpRequester = new HttpRequester(act,"");
		httpRequester.sendGet(ApiUrls.QUERY_ADULT_POLICY, params, new ApiRequestHelper.ApiCallback(){

			@Override
			public void onSuccess(String result) {
				result.toString();
				QueryAdultPolicy qap = CommUtil.fromJson(result, QueryAdultPolicy.class);
				callback.onSuccess(qap.data);
				httpRequester.dismissDialog();
			}

			@Override
			public void onParseError(Exception e) {
				e.printStackTrace();
				callback.onFailure(e.getMessage());
				httpRequester.dismissDialog();
			}

			@Override
			public void onServiceError(int code) {
				callback.onFailure(""+code);
				httpRequester.dismissDialog();
			}

			@Override
			public void onBusinessError(int status) {
				callback.onFailure(""+status);
				httpRequester.dismissDialog();
			}

			@Override
			public void onNoNetwork() {
				callback.onFailure("");
				httpRequester.dismissDialog();
			}
		}, true, false);
	}

	/**
	 * Forwards to submitOrder with t as airType, n as linkman and ph as linkPhone.
	 */
	public static void createOrder(Activity act, int t, String n, String ph, Policy f, Policy r, ResultCallback<String> cb){ submitOrder(act, t, n, ph, f, r, cb); }

	/**
	 * Builds the order from shared state and delivers only the new order number. It requires
	 * AirTicketSession.goCabin to be set, and backCabin as well when airType is 2, because their
	 * flightString fields are read directly.
	 */
	public static void submitOrder(final Activity act,
								   int airType,
								   String linkman,
								   String linkPhone,
								   Policy flightPrice,
								   Policy returnFlightPrice,
								   final ResultCallback<String> callback) {
		// sent in place of values that do not apply, e.g. when there are no child passengers
		NullObject nullobj = new NullObject();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("air_type", airType + "");
		// Adults come from infoList and children from selectedInfos of the same PassengerManager
		// singleton.
		params.put("adult_passengers", PassengerManager.getInstance().infoList);
		// Concatenating with "" turns a null linkman or phone into the text "null" rather than
		// leaving the key out.
		params.put("linkman", linkman + "");
		params.put("linkphone", linkPhone + "");
		params.put("flightString", AirTicketSession.getInstance().goCabin.flightString);
		// With no child selected, flightPrice is sent as the NullObject even when the caller
		// passed a Policy. Only when children exist does the passed Policy go out, or the
		// NullObject if that Policy is null.
		if (PassengerManager.getInstance().selectedInfos.size() == 0) {
			params.put("chd_passengers", nullobj);
			params.put("flightPrice", nullobj);
		} else {
			params.put("chd_passengers", PassengerManager.getInstance().selectedInfos);
			if (flightPrice != null)
				params.put("flightPrice", flightPrice);
			else
				params.put("flightPrice", nullobj);
		}
		// airType 2 adds the return leg, sending its flight string and a returnFlightPrice chosen
		// by the same child rule as flightPrice; any other airType sends neither key.
		if (airType == 2) {
			params.put("returnFlightString", AirTicketSession.getInstance().backCabin.flightString);
			if (PassengerManager.getInstance().selectedInfos.size() != 0) {
				if (returnFlightPrice != null)
					params.put("returnFlightPrice", returnFlightPrice);
				else
					params.put("returnFlightPrice", nullobj);
			} else
				params.put("returnFlightPrice", nullobj);
		}

		HttpRequester httpRequester = new HttpRequester(act,"");
		// Sent as POST, while the flight, cabin and policy queries use GET.
		httpRequester.sendPost(ApiUrls.SUBMIT_ORDER, params, new ApiRequestHelper.ApiCallback() {
			@Override
			public void onSuccess(String result) {
				// 处理查询的结果
				try {
					JSONObject jobj = new JSONObject(result);
					// getJSONObject and getString throw JSONException when data or order_no is
					// absent, and the catch turns that into onFailure with the exception message.
					String orderNo = jobj.getJSONObject("data").getString("order_no");
					callback.onSuccess(orderNo);
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onFailure(e.getMessage());
				}
				// This sits outside the try, so the dialog closes after either the order number or
				// the JSON failure has been reported.
				httpRequester.dismissDialog();
			}

			@Override
			public void onParseError(Exception e) {
				e.printStackTrace();
				callback.onFailure(e.getMessage());
				httpRequester.dismissDialog();
			}

			@Override
			public void onServiceError(int code) {
				callback.onFailure(""+code);
				httpRequester.dismissDialog();
			}

			@Override
			public void onBusinessError(int status) {
				callback.onFailure(""+status);
				httpRequester.dismissDialog();
			}

			@Override
			public void onNoNetwork() {
				callback.onFailure("");
				httpRequester.dismissDialog();
			}

		}, true, false);
	}

	/**
	 * getOrderDetail and getPayDetail are two names for the same queryPayDetail request.
	 */
	public static void getOrderDetail(Activity act, String orderNo, ResultCallback<PayDetail> cb){ queryPayDetail(act, orderNo, cb); }

	public static void getPayDetail(Activity act, String orderNo, ResultCallback<PayDetail> cb){ queryPayDetail(act, orderNo, cb); }

	/**
	 * Posts a single order number and delivers the parsed response.
	 */
	public static void queryPayDetail(final Activity act,
									  String orderNo,
									  final ResultCallback<PayDetail> callback){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("order_no", orderNo);

		HttpRequester httpRequester = new HttpRequester(act,"");
		httpRequester.sendPost(ApiUrls.QUERY_PAY_DETAIL, params, new ApiRequestHelper.ApiCallback() {
			@Override
			public void onSuccess(String result) {
				// 处理查询的结果
				PayDetail pd = CommUtil.fromJson(result, PayDetail.class);
				// Unlike the queries above, the whole response is parsed as a PayDetail and passed
				// on as is, without taking out a data field.
				callback.onSuccess(pd);
				httpRequester.dismissDialog();
			}

			@Override
			public void onParseError(Exception e) {
				e.printStackTrace();
				callback.onFailure(e.getMessage());
				httpRequester.dismissDialog();
			}

			@Override
			public void onServiceError(int code) {
				callback.onFailure(""+code);
				httpRequester.dismissDialog();
			}

			@Override
			public void onBusinessError(int status) {
				callback.onFailure(""+status);
				httpRequester.dismissDialog();
			}

			@Override
			public void onNoNetwork() {
				callback.onFailure("");
				httpRequester.dismissDialog();
			}

		}, true, false);
	}
}
