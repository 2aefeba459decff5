/*
 * Builds and submits an air-ticket order. The constructor stores the flight, bunk, policy,
 * passengers, insurance and agent. fillParams then copies them, along with the date and airport
 * codes held by the application object, into a shared form map on a new thread, and sends message
 * 16 to the handler when done. submitOrder posts that map and, on a response with status "1",
 * opens TicketDetailActivity in pay mode for the returned order number and finishes the calling
 * activity. Callers therefore need to wait for message 16 before calling submitOrder.
 */
package com.pelrirex.xunjia.model.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.base.BaseModel;
import com.pelrirex.xunjia.model.AirNameInfo;
import com.pelrirex.xunjia.model.CustomDataModel;
import com.pelrirex.xunjia.purchase.TicketDetailActivity;
import com.pelrirex.xunjia.util.MyApplication;
import com.pelrirex.xunjia.util.http.HttpCallbacks;
import com.pelrirex.xunjia.util.http.HttpRequester;
import com.pelrirex.xunjia.util.AppUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 飞机票订单提交操作封装类
 *
 */
public class SubAirTicketOrder {
	
	/**
	 * Inputs kept from the constructor; fillParams reads them on a worker thread, and submitOrder
	 * uses activity for the request and the next screen.
	 */
	private Activity activity;
	private Handler handler;
	private AirTicketInfo.AirMsg airMsg;
	private AirTicketInfo.Bunk bunk;
	private AirTicketPolicy.Policy policy;
	private List<PassengerInfo> passengers;
	private AirTicketInsurance insurance;
	private PassengerInfo agent;
	
	/**
	 * Form fields for the order request, written by the worker thread in fillParams and sent as-is
	 * by submitOrder.
	 */
	private Map<String, String> params = new HashMap<String, String>(30);
	
	/**
	 * 構造方法
	 * @param activity
	 * @param airMsg
	 * @param bunk
	 * @param policy
	 * @param passengers
	 * @param insurance
	 * @param agent
	 * @param handler
	 */
	public SubAirTicketOrder(Activity activity, AirTicketInfo.AirMsg airMsg, AirTicketInfo.Bunk bunk, AirTicketPolicy.Policy policy, 
			List<PassengerInfo> passengers, AirTicketInsurance insurance, PassengerInfo agent, Handler handler) {
		this.activity = activity;
		this.airMsg = airMsg;
		this.bunk = bunk;
		this.policy = policy;
		this.passengers = passengers;
		this.agent = agent;
		this.handler = handler;
		this.insurance = insurance;
		
		// Starts filling params at once; the constructor returns before that work finishes, and
		// the handler receives message 16 when it is done.
		fillParams();
	}
	
	/**
	 * 将数据准备好
	 */
	private void fillParams() {
		// Shared buffer for the two-part "a|b" values below; each use clears it first so earlier
		// text does not leak into the next value.
		final StringBuffer sb = new StringBuffer();
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The departure date and both airport names come from the application object, not
				// from the constructor arguments.
				String startDate = ((MyApplication) activity.getApplication()).getPendingValue();
				AirNameInfo airNameInfo1 = ((MyApplication) activity.getApplication()).getDepartAirName();
				AirNameInfo airNameInfo2 = ((MyApplication) activity.getApplication()).getArriveAirName();
				
				// Each check nests the rest: with no start date, or a missing departure or arrival
				// airport, the map is left partly filled and message 16 is never sent.
				if (!TextUtils.isEmpty(startDate)) {
					params.put("start_date", startDate);
					sb.delete(0, sb.length());
					// With startTime "0800" and endTime "1030" the value becomes "0800|1030";
					// airPort, terminal and agent use the same two-part form.
					sb.append(airMsg.startTime);
					sb.append("|");
					sb.append(airMsg.endTime);
					params.put("airtime", sb.toString());
					params.put("airco_code", airMsg.air);
					params.put("airName", airMsg.airName);
					
					sb.delete(0, sb.length());
					sb.append(airMsg.fromAir);
					sb.append("|");
					sb.append(airMsg.toAir);
					params.put("airPort", sb.toString());
					
					// String concatenation turns the numeric fields into their decimal text, as it
					// does for fare, rebate and the policy numbers below.
					params.put("p_airport_build", airMsg.p_airport_build+"");
					params.put("p_fuel", airMsg.p_fuel+"");
					
					if (airNameInfo1 != null) {
						params.put("from_code", airNameInfo1.code);
						
						if (airNameInfo2 != null) {
							params.put("to_code", airNameInfo2.code);
							
							params.put("airno", airMsg.flyNum);
							params.put("flyType", airMsg.flyType);
							
							sb.delete(0, sb.length());
							sb.append(airMsg.fromTerminal);
							sb.append("|");
							sb.append(airMsg.toTerminal);
							params.put("terminal", sb.toString());
							
							// bunk, policy and agent must be non-null here, or the worker thread
							// throws before message 16 is sent.
							params.put("bunk", bunk.bunk);
							params.put("fare", bunk.fare+"");
							params.put("seatCount", bunk.seatCount);
							params.put("rebate", bunk.rebate+"");
							params.put("seatName", bunk.seatName);
							
							params.put("policy_id", policy.policy_id);
							params.put("policy_type", policy.policy_type+"");
							params.put("policy_rebate", policy.policy_rebate+"");
							params.put("ordinary_time", policy.ordinary_time);
							params.put("weekend_time", policy.weekend_time);
							params.put("policy_note", policy.policy_note);
							params.put("ordinary_devil", policy.ordinary_devil);
							params.put("weekend_devil", policy.weekend_devil);
							
							sb.delete(0, sb.length());
							sb.append(agent.name);
							sb.append("|");
							sb.append(agent.mobile);
							params.put("agent", sb.toString());
							
							// One buffer per passenger field, built in step, so the nth segment of
							// each value belongs to the same passenger; identityType is an int
							// appended as its digits.
							StringBuffer sbName = new StringBuffer();
							StringBuffer sbMobile = new StringBuffer();
							StringBuffer sbDocuments = new StringBuffer();
							StringBuffer sbType = new StringBuffer();

							int size = passengers.size();
							
							for (int i = 0; i < size; i++) {
								PassengerInfo passengerInfo = passengers.get(i);
								sbName.append(passengerInfo.name);
								sbMobile.append(passengerInfo.mobile);
								sbDocuments.append(passengerInfo.identityNo);
								sbType.append(passengerInfo.identityType);
								
								// The bar goes only between entries: passengers A and B give
								// "A|B", a single passenger gives no bar, and an empty list gives
								// empty strings.
								if (i != size - 1) {
									sbName.append("|");
									sbMobile.append("|");
									sbDocuments.append("|");
									sbType.append("|");
								}
							}
							
							params.put("passengerName", sbName.toString());
							params.put("document_type", sbType.toString());
							params.put("nodocuments", sbDocuments.toString());
							params.put("mobile", sbMobile.toString());
							
							try {
								// Insurance is optional: with no insurance object or no list, the
								// "secures" entry is simply absent.
								if (insurance != null && insurance.getList() != null) {
									params.put("secures", insurance.upload());
								}
							} catch (JSONException e) {
								e.printStackTrace();
								
							}
							
							// Message 16 tells the caller that params is complete; submitOrder
							// sends whatever the map holds at the moment it is called.
							handler.sendEmptyMessage(16);
						}
					}
				}
			}
		}).start();
	};
	
	/**
	 * 提交订单
	 */
	public void submitOrder() {
		// Sends the collected params as the order request, handing the requester the layout with
		// id llAlert for its alert display.
		final HttpRequester requester = new HttpRequester(activity, "");
		
		requester.setAlertLayout((LinearLayout) activity.findViewById(R.id.llAlert));
		
		requester.sendRequest("https://b2b.travel-trade.example/api/app/set_air_order?d=android&ver=3.6&sign=", params, new HttpCallbacks.RequestCallback() {
			
			@Override
			public void serviceError(int serviceCode) {
				// Each failure callback only logs and ends the request, so the user stays on the
				// current screen.
				AppUtils.logD("SubAirTicketOrder", "serviceError");
				
				requester.finishRequest();
			}
			
			@Override
			public void noNetWorkError() {
				AppUtils.logD("SubAirTicketOrder", "noNetWorkError");
				
				requester.finishRequest();
			}
			
			@Override
			public void resolveDataError(Exception e) {
				AppUtils.logD("SubAirTicketOrder", "resolveDataError->" + e);
				
				requester.finishRequest();
			}
			
			@Override
			public void responseError(int code) {
				AppUtils.logD("SubAirTicketOrder", "responseError->" + code);
				
				requester.finishRequest();
			}
			
			@Override
			public void responseSuccessed(String result) {
				AppUtils.logD("SubAirTicketOrder", "responseSuccessed->" + result);
				// parseResult catches its own exceptions, so finishRequest below still runs on an
				// unreadable response.
				parseResult(result);
				
				requester.finishRequest();
			}

			private void parseResult(String result) {
				try {
					if (!TextUtils.isEmpty(result)) {
						AirTicketOrderInfo airTicketOrderInfo = (AirTicketOrderInfo) AppUtils.parseJson(result, AirTicketOrderInfo.class);
						
						// Only status "1" counts as success; then the detail screen opens in pay
						// mode with the new order number and this activity is finished. Any other
						// status leaves the screen as it is.
						if (!TextUtils.isEmpty(airTicketOrderInfo.status) && "1".equals(airTicketOrderInfo.status)) {
							Intent intent = new Intent(activity, TicketDetailActivity.class);
							intent.putExtra("order_no", airTicketOrderInfo.data.order_no);
							intent.putExtra("enter_type", TicketDetailActivity.EnterType.PAY);
							AppUtils.startActivity(activity, intent);
							AppUtils.finishActivity(activity);
						}
					} else {
						AppUtils.logD("SubAirTicketOrder", "the result is empty.");
					}
				} catch (Exception e) {
					// Any failure here, including a missing data object, is only logged.
					AppUtils.logE("SubAirTicketOrder", "paseWebData:" + e);
				}
			}
		}, true, false);
	}

	/**
	 * Shape of the order-submit response: status comes from CustomDataModel, and data carries the
	 * new order's number and status.
	 */
	public class AirTicketOrderInfo extends CustomDataModel {
		public Data data;

		public class Data extends BaseModel {
			public String order_no;
			public String order_status;
		}
	}
}
