/*
 * Shows the confirmation and payment screen for a round-trip flight booking. Passengers and
 * insurance come from the launching intent, and the two trips, agent and totals come from the
 * purchase cart held by the application. initData binds the two trip rows, the passenger list, the
 * agent, the prices and an insurance summary. The pay button posts both order numbers and opens
 * the returned payment URL in a web view. A pay-success broadcast, registered in onCreate and
 * unregistered in onDestroy, sends the user to the purchase list and finishes this screen, and
 * finishing clears the cart.
 */
package com.pelrirex.xunjia.common.purchase.mypurchase;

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
import com.pelrirex.xunjia.common.app.MyApplication;
import com.pelrirex.xunjia.common.frame.customviews.FullDisplayListView;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.ui.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.ui.WebviewActivity;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.CacheManager;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.purchase.OrderBaseActivity;
import com.pelrirex.xunjia.common.purchase.TicketInsureanceInfoActivity;
import com.pelrirex.xunjia.common.purchase.TripState;
import com.pelrirex.xunjia.common.purchase.entities.purchase.AirTicketInsurance;
import com.pelrirex.xunjia.common.purchase.entities.purchase.InsuranceItem;
import com.pelrirex.xunjia.common.purchase.entities.purchase.InsurancesType;
import com.pelrirex.xunjia.common.purchase.entities.purchase.PassengerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 来回票信息
 *
 */

public class RoundTicketDetailActivity extends OrderBaseActivity {
    /**
     * Shows the passenger count, filled in by initPassengers from the size of passengers.
     */
    private TextView personNumberView;
    private TextView orderAccountsView;
    private TextView goPriceDetailView;
    private TextView returnPriceDetailView;
    /**
     * Binds passengers into agentPersonListView, one row per passenger.
     */
    private BaseListAdapter<PassengerInfo> passengerAdapter;
    /**
     * Read from the "passengers" intent extra in initParams; initPassengers and initAdapters both
     * use it, so initParams must run before initData.
     */
    private List<PassengerInfo> passengers;

    private FullDisplayListView airInfoListView;
    private TextView agentNameView;
    private TextView agentPhoneView;
    private FullDisplayListView agentPersonListView;
    /**
     * Binds orderList into airInfoListView, one row per trip, using bindFlightInfo and
     * bindOrderPriceInfo.
     */
    private BaseListAdapter<TripState.TicketOrderItem> orderAdapter;
    private LinearLayout alertLayout;
    /**
     * Holds two entries, the go trip first and the return trip second, in the order initPassengers
     * adds them.
     */
    private List<TripState.TicketOrderItem> orderList;
    /**
     * The shared cart from the application; it feeds the agent, price and pay steps, and finish
     * sets it back to null.
     */
    private TripState orderInfo;
    /**
     * Set from the "finance_payment_url" field of a successful pay response.
     */
    private String paymentUrl = "";
    /**
     * Read from the "insurances" extra; initData calls getList on it after showInsuranceInfo
     * returns.
     */
    private AirTicketInsurance airTicketInsurance;
    /**
     * Cached insurance type definitions; showInsuranceInfo matches choices against the products at
     * index 0 and index 1 of its data.
     */
    private InsurancesType insuranceType;
    private TextView insurancePriceView;
    private RelativeLayout insuranceLayout;
    private TextView insuranceLabelView;
    private ScrollView contentScrollView;

    public RoundTicketDetailActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the view hierarchy already exists for
        // whatever the base creation step does.
        setContentView(R.layout.activity_round_ticket_detail);
        super.onCreate(savedInstanceState);
        // This registration is paired with the unregisterReceiver call in onDestroy.
        registerPaySuccessReceiver();
    }

    /**
     * Builds the two-trip list from the cart and shows the passenger count; it must run before
     * initAdapters, which wraps orderList.
     */
    private void initPassengers() {
        orderList = new ArrayList<TripState.TicketOrderItem>(2);
        MyApplication application = (MyApplication) getApplication();
        orderList.add(application.getPurchaseCart().goTrip);
        orderList.add(application.getPurchaseCart().returnTrip);
        // Formats the count into a string resource; for example, three passengers give that
        // resource filled with 3.
        personNumberView.setText(String.format(getString(R.string.ticket_passenger_info), passengers.size()));

    }

    @Override
    public void initParams() {
        Intent intent = getIntent();
        passengers = (List<PassengerInfo>) intent.getSerializableExtra("passengers");
        airTicketInsurance = (AirTicketInsurance) intent.getSerializableExtra("insurances");
        // The insurance product definitions come from the cache, not from the intent.
        insuranceType = (InsurancesType) CacheManager.getCachedObject(MyApplication.getInstance(), "ticket_insurance_type");
    }

    /**
     * Counts how many insurance choices are selected for each of the first two cached products,
     * across every insurance item. Each count is doubled because it covers both legs. From the
     * doubled counts it builds a label line and a price line. For example, two passengers who each
     * choose product 0 at price 20 give number18 = 2, which doubles to 4, and the price line reads
     * name(￥20)x…(4)=￥ followed by formatPrice(80).
     */
    void showInsuranceInfo() {
        if (airTicketInsurance != null && airTicketInsurance.getList() != null && insuranceType != null) {
            StringBuffer labelBuffer = new StringBuffer();
            StringBuffer priceBuffer = new StringBuffer();
            if (airTicketInsurance.getList().size() > 0) {
                int number18 = 0;
                int numberM = 0;
                for (InsuranceItem insuranceItem : airTicketInsurance.getList()) {
                    for (InsurancesType.TypeItem typeItem : insuranceItem.getData()) {
                        // Product codes are compared ignoring case, and only choices marked as
                        // chosen count. Index 1 is read whenever the index 0 test fails, and a
                        // code matching both products is counted once, under index 0.
                        if (typeItem.getProduct_code().equalsIgnoreCase(insuranceType.getData().get(0).getProduct_code()) && typeItem.isChoice()) {
                            number18++;
                        } else if (typeItem.getProduct_code().equalsIgnoreCase(insuranceType.getData().get(1).getProduct_code()) && typeItem.isChoice()) {
                            numberM++;
                        }
                    }
                }
                if (number18 > 0) {
                    //返回来回票只有两项
                    number18 = 2 * number18;
                    labelBuffer.append(number18).append(getString(R.string.insureance_one) + insuranceType.getData().get(0).getShow_name());
                    priceBuffer.append(insuranceType.getData().get(0).getShow_name()).append("(￥").append(insuranceType.getData().get(0).getPrice()).append(")").
                            append("x").append(getString(R.string.order_book_piece_num)).append("(").append(number18).append(")").append("=￥")
                            .append(AppUtils.formatPrice(number18 * Double.valueOf(insuranceType.getData().get(0).getPrice())));
                }
                if (numberM > 0) {
                    numberM = 2 * numberM;
                    // The "、" separator and the newline are added only when both products have
                    // selections, so a single product shows no leading separator.
                    if (number18 > 0) {
                        labelBuffer.append("、");
                    }
                    labelBuffer.append(numberM).append(getString(R.string.insureance_one) + insuranceType.getData().get(1).getShow_name());
                    if (number18 > 0) {
                        priceBuffer.append("\n");
                    }
                    priceBuffer.append(insuranceType.getData().get(1).getShow_name()).append("(￥").append(insuranceType.getData().get(1).getPrice()).append(")").append("x")
                            .append(getString(R.string.order_book_piece_num)).append("(").append(numberM).append(")").
                            append("=￥").append(AppUtils.formatPrice(numberM * Double.valueOf(insuranceType.getData().get(1).getPrice())));
                }
                // With a non-empty list but nothing chosen, all three insurance views are hidden,
                // and the label text set below is empty.
                if (numberM == 0 && number18 == 0) {
                    insuranceLayout.setVisibility(View.GONE);
                    insuranceLabelView.setVisibility(View.GONE);
                    insurancePriceView.setVisibility(View.GONE);
                } else {
                    insuranceLayout.setVisibility(View.VISIBLE);
                    insuranceLabelView.setVisibility(View.VISIBLE);
                    insurancePriceView.setVisibility(View.VISIBLE);
                    insurancePriceView.setText(priceBuffer.toString());
                }
            } else {
                // An empty insurance list hides the section the same way.
                insuranceLayout.setVisibility(View.GONE);
                insuranceLabelView.setVisibility(View.GONE);
                insurancePriceView.setVisibility(View.GONE);
            }
            ((TextView) findViewById(R.id.tv_insurance_info)).setText(labelBuffer.toString());
        } else {
            // If the insurance data, its list or the cached type is missing, the section is hidden
            // and the label text is left untouched.
            insuranceLayout.setVisibility(View.GONE);
            insuranceLabelView.setVisibility(View.GONE);
            insurancePriceView.setVisibility(View.GONE);
        }
    }

    @Override
    public void initViews() {
        contentScrollView = (ScrollView) findViewById(R.id.sv_content);
        insuranceLabelView = (TextView) findViewById(R.id.tv_insurance_lable);
        insurancePriceView = (TextView) findViewById(R.id.tv_insurance_price_info);
        airInfoListView = (FullDisplayListView) findViewById(R.id.lvAirInfo);
        agentNameView = (TextView) findViewById(R.id.tv_agent_name);
        agentPhoneView = (TextView) findViewById(R.id.tv_agent_telephone);
        agentPersonListView = (FullDisplayListView) findViewById(R.id.lv_agent_person);

        personNumberView = (TextView) findViewById(R.id.tv_person_number);
        orderAccountsView = (TextView) findViewById(R.id.tv_order_accounts_1);
        goPriceDetailView = (TextView) findViewById(R.id.tvGoTripPriceDetail);
        returnPriceDetailView = (TextView) findViewById(R.id.tvReturnTripPriceDetail);
        alertLayout = (LinearLayout) findViewById(R.id.llAlert);
        insuranceLayout = (RelativeLayout) findViewById(R.id.llyt_insurance);
        // Scrolls the content back to the top once the views are bound.
        contentScrollView.smoothScrollTo(0, 0);
    }

    @Override
    public void initData() {
        orderInfo = ((MyApplication) getApplication()).getPurchaseCart();
        // dataHelper is used later both to post the pay request and to dismiss the dialog in every
        // callback path.
        dataHelper = getLoadingDialog(getString(R.string.loading));
        dataHelper.setAlertLayout(alertLayout);
        // Despite its name, this sets up the title bar.
        initPayDialog();

        // initPassengers must come before initAdapters because the trip adapter wraps orderList.
        initPassengers();
        initAdapters();
        showAgentInfo();
        showPriceInfo();
        showInsuranceInfo();
        // This runs after showInsuranceInfo and hides the section again when the list is null.
        if(airTicketInsurance.getList()==null){
            insuranceLayout.setVisibility(View.GONE);
            insuranceLabelView.setVisibility(View.GONE);
        }
    }

    private void initPayDialog() {
        // The title bar's action listener does nothing.
        loadingHelper = getTitleBar(this, new TitleBar.TitleBarListener() {

            @Override
            public void onAction() {
            }
        });
        loadingHelper.setTitle(R.string.mypurchase_ticket_order_title_pay);
    }

    /**
     * Index 0 is the go trip and index 1 is the return trip, matching the order in orderList.
     */
    private void showPriceInfo() {
        orderAccountsView.setText(getString(R.string.sign_yuan) + orderInfo.totalPrice);
        goPriceDetailView.setText(orderInfo.getTicketItem(0).priceDetail);
        returnPriceDetailView.setText(orderInfo.getTicketItem(1).priceDetail);
    }

    private void initAdapters() {
        orderAdapter = new BaseListAdapter<TripState.TicketOrderItem>(this, R.layout.activity_ticket_order_second_layout,
                orderList) {
            @Override
            protected void convert(ViewHolder holder, TripState.TicketOrderItem item, int position) {
                bindFlightInfo(holder, item);
                bindOrderPriceInfo(holder, item);
            }

        };
        airInfoListView.setAdapter(orderAdapter);

        passengerAdapter = new BaseListAdapter<PassengerInfo>(this, R.layout.item_ticketpay_person, passengers) {

            @Override
            protected void convert(ViewHolder holder, PassengerInfo item, int position) {
                // The ticket block is hidden in passenger rows, and the label uses position + 1,
                // so the first row is numbered 1.
                holder.getView(R.id.rl_ticket).setVisibility(View.GONE);
                holder.setText(R.id.tvToTime, String.format(getString(R.string.ticket_order_detail_pay_chengke), position + 1));
                holder.setText(R.id.tvName, item.name);
                holder.setText(R.id.tv_telephone, item.mobile);
                holder.setText(R.id.tv_id_card, item.identityNo);
            }

        };
        agentPersonListView.setAdapter(passengerAdapter);
    }

    private void showAgentInfo() {

        agentNameView.setText(orderInfo.agent.name);
        agentPhoneView.setText(orderInfo.agent.mobile);
    }

    /**
     * Binds one trip's date, cities, times and airports. The airline logo is loaded only when a
     * URL is present, with a placeholder drawable.
     */
    private void bindFlightInfo(ViewHolder holder, TripState.TicketOrderItem item) {
        holder.setText(R.id.tv_order_startdate, formatDate(item.query.data.startDate));
        holder.setText(R.id.tv_from_city, item.query.data.fromCityName);
        holder.setText(R.id.tv_to_city, item.query.data.toCityName);
        holder.setText(R.id.tv_from_time, item.flight.startTime);
        holder.setText(R.id.tv_to_time, item.flight.endTime);
        holder.setText(R.id.tv_from_airport, item.flight.fromAir);
        holder.setText(R.id.tv_to_airport, item.flight.toAir);
        if (!TextUtils.isEmpty(item.flight.airName_logo)) {
            holder.setImageUrl(R.id.ivIcon, item.flight.airName_logo, R.drawable.smaill_supplier_logo, false);
        }
        // stringBuffer is shared across rows, so it is emptied first; otherwise one row's text
        // would be appended to the previous row's. Airline, stop, flight number, "|", aircraft
        // type and pause are joined with no spaces.
        stringBuffer.delete(0, stringBuffer.length());
        stringBuffer.append(item.flight.airName);// 航空公司名称
        stringBuffer.append(item.flight.air);// 经停
        stringBuffer.append(item.flight.flyNum);// 航班号
        stringBuffer.append("|");
        stringBuffer.append(item.flight.flyType);// 机型
        stringBuffer.append(item.flight.pause);// 停留时间
        holder.setText(R.id.tv_airContent, stringBuffer.toString());
    }

    /**
     * Shows the order number, the rebate with a point sign, and the rebate amount and price with
     * the yuan sign, taken from the item's policy.
     */
    private void bindOrderPriceInfo(ViewHolder holder, TripState.TicketOrderItem item) {
        holder.setText(R.id.tv_order_no, String.format(getString(R.string.order_detail_order_no_common), item.orderNo));
        holder.setText(R.id.tv_rebate, item.policy.policy_rebate + getString(R.string.ticket_point_sign));
        holder.setText(R.id.tv_p_rebate, getString(R.string.sign_yuan) + item.policy.p_rebate);
        holder.setText(R.id.tv_price, getString(R.string.sign_yuan) + item.policy.price);
    }

    @Override
    public void initListeners() {

        findViewById(R.id.tv_order_pay).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitPayOrder();
            }
        });

        // Opens the insurance detail screen with the current insurance and isOneWay set to false.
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

    /**
     * Sends one pay request covering both legs; the order numbers are joined with "|", so "A1" and
     * "B2" become "A1|B2". trim removes only leading and trailing whitespace.
     */
    private void submitPayOrder() {
        Map<String, String> params = new HashMap<String, String>();
        StringBuffer order_no_sb = new StringBuffer();
        order_no_sb.append(orderInfo.getTicketItem(0).orderNo + "|").append(orderInfo.getTicketItem(1).orderNo);
        params.put("uid", UserSession.userInfo.uid);
        params.put("order_no", order_no_sb.toString().trim());
        params.put("pay_method", "1");
        dataHelper.postRequest(ApiUrls.HOST + ApiUrls.ROUND_TICKET_PAY, params, networkCallback, true, false);
    }

    /**
     * Every callback path dismisses the loading dialog; only a successful response moves on to
     * payment, and the other paths only log.
     */
    HttpRequest.HttpCallback networkCallback = new HttpRequest.HttpCallback() {

        @Override
        public void onServiceError(int code) {
            AppUtils.log("RoundTicketDetailActivity", "serviceError" + code);
            dataHelper.dismissDialog();
        }

        @Override
        public void onResponseSuccess(String response) {
            dataHelper.dismissDialog();
            AppUtils.log("RoundTicketDetailActivity", "responseSuccessed " + response);
            // The response is parsed as a map, and its "data" entry is read as a string map. A
            // missing URL makes openPaymentUrl show an error alert.
            Map<String, Object> result = (Map<String, Object>) AppUtils.fromJson(response, Map.class);
            Map<String, String> dataMap = (Map<String, String>) result.get("data");
            paymentUrl = dataMap.get("finance_payment_url");
            openPaymentUrl(paymentUrl);
        }

        @Override
        public void onResponseError(int code) {
            dataHelper.dismissDialog();
            AppUtils.log("RoundTicketDetailActivity", "responseError");
        }

        @Override
        public void onResolveDataError(Exception e) {
            dataHelper.dismissDialog();
            AppUtils.log("RoundTicketDetailActivity", "resolveDataError");
        }

        @Override
        public void onNoNetworkError() {
            dataHelper.dismissDialog();
            AppUtils.log("RoundTicketDetailActivity", "noNetWorkError");
        }
    };

    /**
     * Opens the payment URL in the web view with the isPayRoundTicket extra, or shows the
     * round-ticket pay error alert when the URL is empty or null.
     */
    private void openPaymentUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = WebviewActivity.createIntent(this, url, 1);
            intent.putExtra("isPayRoundTicket", true);
            AppUtils.startActivity(this, intent);
        } else {
            ToastUtils2.showAlert(this, R.string.error_pay_round_ticket, alertLayout);
        }
    }

    /**
     * Returns null, so this hook supplies no parameters; the pay request builds its own map in
     * submitPayOrder.
     */
    @Override
    public Map<String, String> getRequestParams(BaseActivity.DataType reqType) {
        return null;
    }

    /**
     * On the pay-success action, opens the purchase list with argument 1 and finishes this screen,
     * which also clears the cart.
     */
    private BroadcastReceiver paySuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_ROUNDTICKET_PAY_SUCCESS".equals(intent.getAction())) {
                Intent intentMyPurchase = MyPurchaseActivity.createIntent(RoundTicketDetailActivity.this, 1);
                AppUtils.startActivity(RoundTicketDetailActivity.this, intentMyPurchase);
                AppUtils.finishActivity(RoundTicketDetailActivity.this);
            }
        }
    };

    /**
     * Clearing the cart here means that any screen that later reads the purchase cart gets null
     * until a new one is set.
     */
    @Override
    public void finish() {
        ((MyApplication) getApplication()).setPurchaseCart(null);
        super.finish();
    }

    private void registerPaySuccessReceiver() {
        if (paySuccessReceiver != null) {
            // The filter uses the same action string that onReceive checks.
            IntentFilter filter = new IntentFilter("ACTION_ROUNDTICKET_PAY_SUCCESS");
            registerReceiver(paySuccessReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, matching the registration made in onCreate.
        unregisterReceiver(paySuccessReceiver);
        super.onDestroy();
    }
}
