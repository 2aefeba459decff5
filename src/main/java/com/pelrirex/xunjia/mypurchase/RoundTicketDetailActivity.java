/*
 * Shows a round-trip air ticket order before payment: the outbound and return flight rows,
 * passengers, agent, prices and chosen insurance. Order data comes from the application's purchase
 * manager, passengers and the insurance selection come from the intent, and insurance types come
 * from a cache. loadData fetches the shared order and builds the two-item flight list before the
 * adapters that display it, then fills the agent, price and insurance views. Paying posts both
 * order numbers and opens the returned payment URL in a web view. A broadcast for a successful
 * round-ticket payment opens the purchase list and closes all activities, and finish clears the
 * shared purchase manager.
 */
package com.pelrirex.xunjia.mypurchase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.WebviewActivity;
import com.pelrirex.xunjia.adapter.CommonAdapter;
import com.pelrirex.xunjia.model.purchase.AirTicketInsurance;
import com.pelrirex.xunjia.model.purchase.InsuranceItem;
import com.pelrirex.xunjia.model.purchase.InsurancesType;
import com.pelrirex.xunjia.model.purchase.PassengerInfo;
import com.pelrirex.xunjia.purchase.OrderBaseActivity;
import com.pelrirex.xunjia.purchase.OrderDetail;
import com.pelrirex.xunjia.purchase.TicketInsureanceInfoActivity;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.CacheHelper;
import com.pelrirex.xunjia.util.ImageUtils.HttpCallbacks.HttpCallback2;
import com.pelrirex.xunjia.util.MyApplication;
import com.pelrirex.xunjia.util.TitleBar;
import com.pelrirex.xunjia.util.ViewHolder;
import com.pelrirex.xunjia.views.FullDisplayListView;
import com.xinxin.tool.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoundTicketDetailActivity extends OrderBaseActivity {
	/**
	 * The application's shared purchase manager; it is read in loadData and cleared in finish.
	 */
	private OrderDetail orderData;
	/**
	 * Insurance product types read from the cache; registerCloseReceiver indexes entries 0 and 1,
	 * so the list must hold at least two.
	 */
	private InsurancesType insurancesType;
	private FullDisplayListView airInfoList;
	private FullDisplayListView agentPersonList;

	private TextView goPriceDetailText, returnPriceDetailText;
	private TextView agentNameText, agentPhoneText;
	private TextView orderAccountsText, insurancePriceText, insuranceLabel;
	private TextView personNumberText;

	private LinearLayout alertLayoutBar;

	private ScrollView contentScroll;
	private CommonAdapter<OrderDetail.OrderItem> airAdapter;
	private CommonAdapter<PassengerInfo> passengerAdapter;
	private List<PassengerInfo> passengers;
	private AirTicketInsurance airTicketInsurance;
	/**
	 * Exactly two items, outbound then return, backing the flight list adapter.
	 */
	private List<OrderDetail.OrderItem> airOrderItems;

	/**
	 * Last payment URL from the server; it is null when the response has no data block.
	 */
	private String paymentUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it is already in place when the base class's
		// onCreate runs.
		setContentView(R.layout.activity_round_ticket_detail);
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so the two calls must stay paired.
		registerPayReceiver();
	}

	private RelativeLayout insuranceLayout;

	private void unregisterCloseReceiver() {
		// Builds the list the flight adapter reads, so it must run before initAdapters; goItem
		// (outbound) comes first and backItem (return) second.
		airOrderItems = new ArrayList<OrderDetail.OrderItem>(2);
		MyApplication app = (MyApplication) getApplication();
		airOrderItems.add(app.getPurchaseManager().goItem);
		airOrderItems.add(app.getPurchaseManager().backItem);

		// Needs passengers to be non-null; two passengers, for example, fill the format string
		// with 2.
		personNumberText.setText(String.format(getString(R.string.ticket_passenger_info), passengers.size()));

	}

	@Override
	public void readIntentExtras() {
		Intent data = this.getIntent();
		// The serialized passenger list must be present, because its size and contents are read in
		// loadData.
		passengers = (List<PassengerInfo>) data.getSerializableExtra("passengers");
		airTicketInsurance = (AirTicketInsurance) data.getSerializableExtra("insurances");
		// Its first two entries set which product codes are counted and how each is priced.
		insurancesType = (InsurancesType) CacheHelper.readCache(MyApplication.getInstance(), "ticket_insurance_type");
	}

	// 处理保险信息
	void registerCloseReceiver() {
		// Without a selection list, the three insurance views are hidden and the summary text is
		// left untouched.
		if (airTicketInsurance == null || airTicketInsurance.getList() == null) {
			insuranceLayout.setVisibility(View.GONE);
			insuranceLabel.setVisibility(View.GONE);
			insurancePriceText.setVisibility(View.GONE);
			return;
		}
		StringBuffer insureanceBuffer = new StringBuffer();
		StringBuffer insureancePriceBuffer = new StringBuffer();
		int count1 = 0;
		int count2 = 0;
		if (airTicketInsurance.getList().size() > 0) {
			// Counts chosen entries across all items that match the first or second cached product
			// code, ignoring case. An entry matching both codes counts only toward the first, and
			// unchosen entries count toward neither.
			for (InsuranceItem item : airTicketInsurance.getList()) {
				List<InsurancesType.TypeItem> itemList = item.getData();
				for (InsurancesType.TypeItem ti : itemList) {
					if (ti.getProduct_code().equalsIgnoreCase(insurancesType.getData().get(0).getProduct_code()) && ti.isChoice()) {
						++count1;
					} else if (ti.getProduct_code().equalsIgnoreCase(insurancesType.getData().get(1).getProduct_code()) && ti.isChoice()) {
						++count2;
					}
				}
			}
			if (count1 > 0) {
				// The count is doubled before display and pricing: 3 chosen entries give 6 pieces,
				// and a price of "20" gives 6 × 20 = 120 passed to formatMoney. A non-numeric
				// price makes Double.valueOf throw NumberFormatException.
				int mount = 2 * count1;
				insureanceBuffer.append(mount).append(getString(R.string.insureance_one) + insurancesType.getData().get(0).getShow_name());

				// 金额计算
				insureancePriceBuffer.append(insurancesType.getData().get(0).getShow_name()).append("(￥")
						.append(insurancesType.getData().get(0).getPrice()).append(")x").append(getString(R.string.order_book_piece_num))
						.append("(").append(mount).append(")=￥")
						.append(AppUtils.formatMoney(mount * Double.valueOf(insurancesType.getData().get(0).getPrice())));
			}
			if (count2 > 0) {
				int mount = 2 * count2;
				// The separator and line break are added only when the first product line was
				// written, so a selection of only the second product starts cleanly.
				if (count1 > 0) {
					insureanceBuffer.append("、");
				}
				insureanceBuffer.append(mount).append(getString(R.string.insureance_one) + insurancesType.getData().get(1).getShow_name());

				// 金额计算
				if (count1 > 0) {
					insureancePriceBuffer.append("\n");
				}
				insureancePriceBuffer.append(insurancesType.getData().get(1).getShow_name()).append("(￥")
						.append(insurancesType.getData().get(1).getPrice()).append(")x").append(getString(R.string.order_book_piece_num))
						.append("(").append(mount).append(")=￥")
						.append(AppUtils.formatMoney(mount * Double.valueOf(insurancesType.getData().get(1).getPrice())));

			}
			// The insurance views appear only when at least one product was chosen, and only then
			// is the price breakdown set.
			if (count2 == 0 && count1 == 0) {
				insuranceLayout.setVisibility(View.GONE);
				insuranceLabel.setVisibility(View.GONE);
				insurancePriceText.setVisibility(View.GONE);
			} else {
				insuranceLayout.setVisibility(View.VISIBLE);
				insuranceLabel.setVisibility(View.VISIBLE);
				insurancePriceText.setVisibility(View.VISIBLE);
				insurancePriceText.setText(insureancePriceBuffer.toString());

			}
		} else {
			insuranceLayout.setVisibility(View.GONE);
			insuranceLabel.setVisibility(View.GONE);
			insurancePriceText.setVisibility(View.GONE);
		}
		// The summary is written even when it is empty, so a list with no choices clears the info
		// view.
		TextView tv_insurance_info = (TextView) findViewById(R.id.tv_insurance_info);
		tv_insurance_info.setText(insureanceBuffer.toString());

	}

	@Override
	public void initViews() {
		contentScroll = (ScrollView) findViewById(R.id.sv_content);
		insuranceLabel = (TextView) findViewById(R.id.tv_insurance_lable);
		insurancePriceText = (TextView) findViewById(R.id.tv_insurance_price_info);
		airInfoList = (FullDisplayListView) this.findViewById(R.id.lvAirInfo);
		agentNameText = (TextView) this.findViewById(R.id.tv_agent_name);
		agentPhoneText = (TextView) this.findViewById(R.id.tv_agent_telephone);
		agentPersonList = (FullDisplayListView) this.findViewById(R.id.lv_agent_person);

		personNumberText = (TextView) this.findViewById(R.id.tv_person_number);
		orderAccountsText = (TextView) this.findViewById(R.id.tv_order_accounts_1);
		goPriceDetailText = (TextView) this.findViewById(R.id.tvGoTripPriceDetail);
		returnPriceDetailText = (TextView) this.findViewById(R.id.tvReturnTripPriceDetail);
		alertLayoutBar = (LinearLayout) findViewById(R.id.llAlert);
		insuranceLayout = (RelativeLayout) this.findViewById(R.id.llyt_insurance);
		// Resets the scroll position to the top.
		contentScroll.smoothScrollTo(0, 0);
	}

	@Override
	public void loadData() {
		orderData = ((MyApplication) this.getApplication()).getPurchaseManager();
		loadingDialog = createLoadingDialog(getString(R.string.loading));
		// Anchored to alertLayoutBar, the same bar in which the payment error alert is shown.
		loadingDialog.setAnchor(alertLayoutBar);
		initTitleBar();
		// Must come before initAdapters, which hands airOrderItems to the flight adapter.
		unregisterCloseReceiver();
		initAdapters();

		bindAgentInfo();
		bindPrices();
		// Runs after the views and adapters are set up, because it toggles the insurance views.
		registerCloseReceiver();
		if (airTicketInsurance == null || airTicketInsurance.getList() == null) {
			insuranceLayout.setVisibility(View.GONE);
			insuranceLabel.setVisibility(View.GONE);
		}
	}

	private void initTitleBar() {
		titleBar = createTitleBar(this, new TitleBar.TitleBarListener() {
			@Override
			public void onRightClick() {
			}
		});

		titleBar.setTitle(R.string.mypurchase_ticket_order_title_pay);

	}

	private void bindPrices() {
		orderAccountsText.setText(getString(R.string.sign_yuan) + orderData.totalPrice);
		// Order items 0 and 1 supply the outbound and return price-detail labels.
		goPriceDetailText.setText(orderData.getOrderItem(0).priceDetail);
		returnPriceDetailText.setText(orderData.getOrderItem(1).priceDetail);
	}

	private void initAdapters() {
		airAdapter = new CommonAdapter<OrderDetail.OrderItem>(this, R.layout.activity_ticket_order_second_layout, airOrderItems) {

			@Override
			protected void convert(ViewHolder viewHolder, OrderDetail.OrderItem item, int position) {
				// Each flight row gets both its flight details and its price block.
				RoundTicketDetailActivity.this.bindAirInfo(viewHolder, item);
				RoundTicketDetailActivity.this.bindOrderPrice(viewHolder, item);
			}
		};
		airInfoList.setAdapter(airAdapter);

		passengerAdapter = new CommonAdapter<PassengerInfo>(this, R.layout.item_ticketpay_person, passengers) {
			@Override
			protected void convert(ViewHolder viewHolder, PassengerInfo item, int position) {
				viewHolder.getView(R.id.rl_ticket).setVisibility(View.GONE);
				// Passenger rows are numbered from 1, so position 0 shows passenger 1; the ticket
				// sub-layout is hidden on this screen.
				viewHolder.setText(R.id.tvToTime, String.format(getString(R.string.ticket_order_detail_pay_chengke), position + 1));
				viewHolder.setText(R.id.tvName, item.name);
				viewHolder.setText(R.id.tv_telephone, item.mobile);
				viewHolder.setText(R.id.tv_id_card, item.identityNo);
			}
		};
		agentPersonList.setAdapter(passengerAdapter);
	}

	private void bindAgentInfo() {
		agentNameText.setText(orderData.agentInfo.name);
		agentPhoneText.setText(orderData.agentInfo.mobile);
	}

	private void bindAirInfo(ViewHolder viewHolder, OrderDetail.OrderItem item) {
		viewHolder.setText(R.id.tv_order_startdate, formatDateWithWeek(item.flightInfo.data.startDate));
		viewHolder.setText(R.id.tv_from_city, item.flightInfo.data.fromCityName);
		viewHolder.setText(R.id.tv_to_city, item.flightInfo.data.toCityName);
		viewHolder.setText(R.id.tv_from_time, item.segmentInfo.startTime);
		viewHolder.setText(R.id.tv_to_time, item.segmentInfo.endTime);
		viewHolder.setText(R.id.tv_from_airport, item.segmentInfo.fromAir);
		viewHolder.setText(R.id.tv_to_airport, item.segmentInfo.toAir);
		// The logo is loaded only when a URL is present; otherwise the row keeps whatever the
		// layout shows.
		if (!TextUtils.isEmpty(item.segmentInfo.airName_logo)) {
			viewHolder.setImage(R.id.ivIcon, item.segmentInfo.airName_logo, R.drawable.smaill_supplier_logo, false);
		}
		// airBuilder is reused across rows, so it is emptied first; otherwise each row would carry
		// the previous row's text.
		airBuilder.delete(0, airBuilder.length());
		airBuilder.append(item.segmentInfo.airName);
		airBuilder.append(item.segmentInfo.air);
		airBuilder.append(item.segmentInfo.flyNum);
		// Fields are joined without spaces, with a single bar between the flight-number part and
		// the type and stop part.
		airBuilder.append("|");
		airBuilder.append(item.segmentInfo.flyType);
		airBuilder.append(item.segmentInfo.pause);
		viewHolder.setText(R.id.tv_airContent, airBuilder.toString());
	}

	private void bindOrderPrice(ViewHolder viewHolder, OrderDetail.OrderItem item) {

		viewHolder.setText(R.id.tv_order_no, String.format(getString(R.string.order_detail_order_no_common), item.orderNo));
		viewHolder.setText(R.id.tv_rebate, item.priceInfo.policy_rebate + getString(R.string.ticket_point_sign));
		viewHolder.setText(R.id.tv_p_rebate, getString(R.string.sign_yuan) + item.priceInfo.p_rebate);
		viewHolder.setText(R.id.tv_price, getString(R.string.sign_yuan) + item.priceInfo.price);
	}

	@Override
	public void bindListeners() {
		// The pay button posts the payment request, and the insurance row opens insurance details
		// in round-trip mode (isOneWay false).
		this.findViewById(R.id.tv_order_pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				payOrder();
			}
		});
		insuranceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RoundTicketDetailActivity.this, TicketInsureanceInfoActivity.class);
				intent.putExtra("airTicketInsurance", airTicketInsurance);
				intent.putExtra("isOneWay", false);
				AppUtils.startActivity(RoundTicketDetailActivity.this, intent);
			}
		});
	}

	private void payOrder() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		StringBuffer orderNos = new StringBuffer();
		// Both order numbers are joined by a bar, so "A1" and "B2" give "A1|B2".
		orderNos.append(orderData.getOrderItem(0).orderNo + "|").append(orderData.getOrderItem(1).orderNo);
		paramsMap.put("uid", AppConfig.userInfo.uid);
		paramsMap.put("order_no", orderNos.toString().trim());
		paramsMap.put("pay_method", "1");
		// The response arrives in paymentCallback, which opens the payment page.
		loadingDialog.post("https://b2b.example/api/app/payment_airticket?d=android&ver=3.6&sign=", paramsMap,
				paymentCallback, true, false);
	}

	private void openPaymentPage(String url) {
		// An empty or null URL shows an error instead of opening the web view; the extra marks the
		// page as a round-ticket payment.
		if (!TextUtils.isEmpty(url)) {
			Intent payIntent = WebviewActivity.createIntent(RoundTicketDetailActivity.this, url, 1);
			payIntent.putExtra("isPayRoundTicket", true);
			AppUtils.startActivity(this, payIntent);
		} else {
			AlertUtil.showAlert(this, R.string.error_pay_round_ticket, alertLayoutBar);
		}
	}

	/**
	 * Every branch dismisses the loading indicator; only onSuccess goes on to payment, and
	 * failures are just logged.
	 */
	HttpCallback2 paymentCallback = new HttpCallback2() {

		@Override
		public void onServiceError(int errorCode) {
			AppUtils.log("RoundTicketDetailActivity", "serviceError" + errorCode);
			loadingDialog.dismiss();
		}

		@Override
		public void onSuccess(String response) {
			loadingDialog.dismiss();
			AppUtils.log("RoundTicketDetailActivity", "responseSuccessed " + response);

			// Parses the JSON response as a map and takes the nested "data" object; a missing data
			// block gives a null URL, which leads to the error alert.
			Map<String, Map> map = (Map<String, Map>) AppUtils.fromJson(response, Map.class);
			Map<String, String> data = map.get("data");
			paymentUrl = data != null ? data.get("finance_payment_url") : null;
			openPaymentPage(paymentUrl);

		}

		@Override
		public void onResponseError(int errorCode) {
			loadingDialog.dismiss();
			AppUtils.log("RoundTicketDetailActivity", "responseError");
		}

		@Override
		public void onResolveError(Exception exception) {
			loadingDialog.dismiss();
			AppUtils.log("RoundTicketDetailActivity", "resolveDataError");
		}

		@Override
		public void onNoNetwork() {
			loadingDialog.dismiss();
			AppUtils.log("RoundTicketDetailActivity", "noNetWorkError");
		}
	};

	@Override
	public Map<String, String> getRequestParams(BaseActivity.RequestType code) {
		// Returns null; this screen builds its own request map in payOrder.
		return null;
	}

	@Override
	public void finish() {
		MyApplication app = (MyApplication) this.getApplication();
		// Clears the application's shared order when the screen closes; orderData here still holds
		// its own reference.
		app.setPurchaseManager((OrderDetail) null);

		super.finish();
	}

	private BroadcastReceiver payReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only on the round-ticket payment success action: it opens the purchase list
			// with argument 1 and then finishes all activities.
			if ("ACTION_ROUNDTICKET_PAY_SUCCESS".equals(intent.getAction())) {

				Intent myorder = MyPurchaseActivity.createIntent(RoundTicketDetailActivity.this, 1);
				AppUtils.startActivity(RoundTicketDetailActivity.this, myorder);
				AppUtils.finishAllActivities(RoundTicketDetailActivity.this);

			}

		}
	};

	private void registerPayReceiver() {
		if (null != payReceiver) {
			IntentFilter localIntentFilter = new IntentFilter("ACTION_ROUNDTICKET_PAY_SUCCESS");
			this.registerReceiver(payReceiver, localIntentFilter);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in onCreate before the activity is torn down.
		this.unregisterReceiver(payReceiver);
		super.onDestroy();
	}

}
