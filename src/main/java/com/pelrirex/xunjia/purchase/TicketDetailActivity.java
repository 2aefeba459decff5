/*
 * Loads one air-ticket order from the server by its order number and shows its status, flight,
 * fares, insurance, agent and passengers, with a pay button when the order awaits payment.
 * readIntent supplies the order number and entry mode, and initData reads the cached insurance
 * types, builds the request loader and sends the detail request. A successful response is parsed
 * into orderDetailModel, and the fill and update methods then write it into the views. The shared
 * fields statusCode and isWaitingPay decide which layouts, buttons and ticket rows are visible. A
 * refresh broadcast triggers a new fetch, and finish hands the latest status back to the caller.
 */
package com.pelrirex.xunjia.purchase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.WebviewActivity;
import com.pelrirex.xunjia.adapter.CommonAdapter;
import com.pelrirex.xunjia.model.purchase.AirOrderDetail;
import com.pelrirex.xunjia.model.purchase.AirOrderDetailModel;
import com.pelrirex.xunjia.model.purchase.InsuranceItem;
import com.pelrirex.xunjia.model.purchase.InsurancesType;
import com.pelrirex.xunjia.model.purchase.PassengerInfo;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.CacheHelper;
import com.pelrirex.xunjia.util.ImageLoader;
import com.pelrirex.xunjia.util.MyApplication;
import com.pelrirex.xunjia.util.TitleBar;
import com.pelrirex.xunjia.util.ViewHolder;
import com.pelrirex.xunjia.util.http.HttpCallbacks;
import com.pelrirex.xunjia.util.http.HttpRequester;
import com.pelrirex.xunjia.views.FullDisplayListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TicketDetailActivity extends OrderBaseActivity {

    private View insuranceLayout;
    private TextView insuranceLabel;
    private TextView insuranceAccount;

    private TextView orderStatus;
    private TextView toCity;
    private TextView startDate;
    private TextView orderAccount;
    private TextView orderAccounts;
    private TextView fromCity;
    private TextView orderNo;
    private TextView fromTime;
    private TextView toTime;
    private TextView fromAirport;
    private TextView toAirport;
    private TextView airContent;
    private TextView bunkName;
    private TextView personNumber;
    private TextView rebate;
    private TextView perRebate;
    private TextView price;
    private TextView agentTelephone;
    private TextView agentName;
    private TextView orderPayButton;
    private RelativeLayout alertLayout;
    private LinearLayout totalPriceLayout;
    private TextView orderAccountsTotal;
    private LinearLayout statusLayout;

    /**
     * Order status as last seen by updateInsurance; it is passed to the insurance info screen when
     * the insurance row is clicked.
     */
    private String orderStatusCode = "";

    private ImageView airLogo;
    private FullDisplayListView passengerList;
    private CommonAdapter<PassengerInfo> passengerAdapter;

    /**
     * Stays null until a response parses; showNetworkError uses that null to tell a first load
     * from a refresh.
     */
    private AirOrderDetailModel orderDetailModel = null;
    private String orderNumber = "";
    /**
     * Total settle price copied from the response by fillOrderInfo. It is not the
     * airport-plus-fuel sum computed there.
     */
    private int settlePrice = 0;
    /**
     * Chosen in readIntent; decides the title and the enter_type request value ("2" for LOOK, "1"
     * for PAY).
     */
    private EnterType enterType = EnterType.LOOK;

    private TextView refreshButton;
    private LinearLayout networkErrorLayout;
    private LinearLayout emptyLayout;

    private HttpRequester requestLoader = null;
    /**
     * Insurance types read from the cache in initData. If it is null, updateInsurance hides the
     * whole insurance section.
     */
    private InsurancesType insuranceTypes;

    /**
     * Order status string from the last parsed response: "1" marks waiting for payment, and "2"
     * shows the refresh button. It is also returned to the caller in finish.
     */
    private String statusCode = "";
    /**
     * Only fillOrderInfo sets this to true, when the status is "1". Only the refresh broadcast
     * sets it back to false.
     */
    private boolean isWaitingPay = false;

    private TitleBar titleBar;
    private ScrollView scrollView;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens for the whole life of
     * the activity.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_REFRESH_AIR_TICKET_ORDER_DETAIL".equals(intent.getAction())) {
                // The flag is cleared and the layout switched to the non-paying state before the
                // new request. The reload can set it back to true if the order is still at status
                // "1".
                isWaitingPay = false;
                unregisterCloseReceiver();
                requestOrderDetail();
            }
        }
    };

    /**
     * 进入页面的方式
     */
    public enum EnterType {
        PAY, LOOK
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with Analytics.onPagePause in onPause, using the same page name.
        Analytics.onPageResume(this, "TicketDetailActivity");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so that the views already exist when the base
        // activity's creation runs.
        setContentView(R.layout.activity_ticket_pay);
        super.onCreate(savedInstanceState);

        registerRefreshReceiver();
    }

    @Override
    public void setListeners() {

        // 点击此按钮，会从当前机票详情页面跳入到财务支付页面
        orderPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent(TicketDetailActivity.this, "XPurchase",
                        "机票支付页“确认并支付”按钮");
                // Despite its name, this call opens the payment web page.
                registerCloseReceiver();
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the same detail request as initData. Old data stays on screen if this
                // request fails.
                requestOrderDetail();
            }
        });

        insuranceLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TicketDetailActivity.this,
                        TicketInsureanceInfoActivity.class);
                // Reads orderDetailModel.data, so it depends on a response having been parsed.
                intent.putExtra("insurances",
                        orderDetailModel.data.getInsurances());
                intent.putExtra("order_status", orderStatusCode);
                AppUtils.startActivity(TicketDetailActivity.this, intent);

            }
        });

        // Scrolls the detail page back to the top.
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * 打开财务支付页面
     */
    private void registerCloseReceiver() {
        // Opens a web view on the finance_payment_url from the last parsed order, passing 1 as the
        // third argument.
        AppUtils.startActivity(TicketDetailActivity.this,
                WebviewActivity.createIntent(TicketDetailActivity.this,
                        orderDetailModel.data.finance_payment_url, 1));
    }

    @Override
    public void initData() {
        // This cached object may be absent. updateInsurance checks it for null and for an empty
        // list before using it.
        insuranceTypes = (InsurancesType) CacheHelper.readObject(
                MyApplication.getInstance(), "ticket_insurance_type");
        // The empty layout covers the page until a successful response hides it in onSuccess.
        emptyLayout.setVisibility(View.VISIBLE);
        titleBar = new TitleBar(this, new TitleBar.TitleBarListener() {
            @Override
            public void onAction() {

            }
        });
        requestLoader = new HttpRequester(this,
                getString(R.string.loading));
        requestLoader.setAlertView(alertLayout);
        // The request reads enterType and orderNumber, so it relies on readIntent having already
        // run.
        requestOrderDetail();

        // PAY gets the payment title; LOOK and any other value get the plain details title.
        if (enterType == EnterType.LOOK) {
            titleBar.setTitle(getResources().getString(
                    R.string.air_ticket_details));
        } else {
            titleBar.setTitle(getResources().getString(
                    R.string.ticket_order_detail_pay_title));
        }

        initPassengerAdapter();
    }

    /**
     * 根据是否待支付，切换支付按钮与订单状态的显示
     */
    private void unregisterCloseReceiver() {

        // Not waiting: show the status text and status layout, and hide the total price and pay
        // button. Waiting: the reverse. The status text becomes INVISIBLE rather than GONE, so it
        // keeps its space.
        if (isWaitingPay == false) {
            totalPriceLayout.setVisibility(View.GONE);
            orderStatus.setVisibility(View.VISIBLE);
            orderPayButton.setVisibility(View.GONE);
            statusLayout.setVisibility(View.VISIBLE);
        } else {
            orderPayButton.setVisibility(View.VISIBLE);
            totalPriceLayout.setVisibility(View.VISIBLE);
            orderStatus.setVisibility(View.INVISIBLE);
            statusLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void findViews() {
        insuranceLayout = findViewById(R.id.llyt_insurance);
        insuranceLabel = (TextView) findViewById(R.id.tv_insurance_lable);
        insuranceAccount = (TextView) findViewById(R.id.tv_insurance_account);

        orderStatus = (TextView) findViewById(R.id.tv_order_status);
        toCity = (TextView) findViewById(R.id.tv_to_city);
        startDate = (TextView) findViewById(R.id.tv_order_startdate);
        orderAccount = (TextView) findViewById(R.id.tv_order_account);
        orderAccounts = (TextView) findViewById(R.id.tv_order_accounts);
        fromCity = (TextView) findViewById(R.id.tv_from_city);
        orderNo = (TextView) findViewById(R.id.tv_order_no);
        fromTime = (TextView) findViewById(R.id.tv_from_time);
        toTime = (TextView) findViewById(R.id.tv_to_time);
        fromAirport = (TextView) findViewById(R.id.tv_from_airport);
        toAirport = (TextView) findViewById(R.id.tv_to_airport);
        airContent = (TextView) findViewById(R.id.tv_airContent);
        bunkName = (TextView) findViewById(R.id.tv_bunk_name);
        personNumber = (TextView) findViewById(R.id.tv_person_number);
        rebate = (TextView) findViewById(R.id.tv_rebate);
        perRebate = (TextView) findViewById(R.id.tv_p_rebate);
        price = (TextView) findViewById(R.id.tv_price);
        agentTelephone = (TextView) findViewById(R.id.tv_agent_telephone);
        agentName = (TextView) findViewById(R.id.tv_agent_name);
        orderPayButton = (TextView) findViewById(R.id.tv_order_pay);
        passengerList = (FullDisplayListView) findViewById(R.id.lv_agent_person);
        airLogo = (ImageView) findViewById(R.id.ivIcon);
        alertLayout = (RelativeLayout) findViewById(R.id.rlAlert);
        totalPriceLayout = (LinearLayout) findViewById(R.id.llTotalPrice);
        orderAccountsTotal = (TextView) findViewById(R.id.tv_order_accounts_1);
        statusLayout = (LinearLayout) findViewById(R.id.linearLayout1);
        refreshButton = (TextView) findViewById(R.id.tvRefresh);
        networkErrorLayout = (LinearLayout) findViewById(R.id.llWarnNetworkError);
        emptyLayout = (LinearLayout) findViewById(R.id.llEmpty);
        scrollView = (ScrollView) findViewById(R.id.sv_activity_ticket_pay);

    }

    @Override
    public void readIntent() {
        // Reset first, so a missing or null enter_type extra leaves the activity in look-only
        // mode.
        enterType = EnterType.LOOK;

        Intent intent = getIntent();
        orderNumber = intent.getStringExtra("order_no");
        // If the "enter_type" extra is absent, enterType keeps the LOOK default set above.
        EnterType type = (EnterType) intent.getSerializableExtra("enter_type");
        if (type != null) {
            enterType = type;
        }
        // Only the PAY entry sends this close broadcast.
        if (enterType == EnterType.PAY) {
            sendBroadcast(new Intent(
                    "com.pelrirex.xunjia.purchase.OrderBaseActivity.CLOSE"));
        }
    }

    /**
     * 获取机票订单详情
     */
    private void requestOrderDetail() {
        Map<String, String> map = new HashMap<String, String>();
        // The user id comes from the static AppConfig.UserInfo2 at request time.
        map.put("uid", AppConfig.UserInfo2.uid);
        map.put("order_no", orderNumber);
        AppUtils.logD("TicketDetailActivity", "mOrderNo " + orderNumber);
        map.put("enter_type", enterType == EnterType.LOOK ? "2" : "1");

        requestLoader.post("https://b2b.travel.example/api/app/get_airorder_msg?d=android&ver=3.6&sign=",
                map, new HttpCallbacks.HttpCallback2() {

                    @Override
                    public void onNoNetwork() {
                        // Every failure path (no network, HTTP failure, exception, service error)
                        // dismisses the loader and shows the error layout, but only if nothing has
                        // loaded yet.
                        requestLoader.dismiss();
                        showNetworkError();
                    }

                    @Override
                    public void onFailure(int statusCode) {
                        requestLoader.dismiss();
                        showNetworkError();
                    }

                    @Override
                    public void onException(Exception e) {
                        requestLoader.dismiss();
                        showNetworkError();
                    }

                    @Override
                    public void onServiceError(int statusCode) {

                        requestLoader.dismiss();
                        AppUtils.logD("TicketDetailActivity", "serviceError");
                        showNetworkError();
                    }

                    @Override
                    public void onSuccess(String response) {
                        // The empty layout is hidden even if parsing later fails or yields no
                        // passengers.
                        emptyLayout.setVisibility(View.GONE);

                        requestLoader.dismiss();
                        // 解析返回数据
                        AppUtils.logD("TicketDetailActivity", response);

                        parseOrderDetail(response);
                    }

                }, true, false);
    }

    /**
     * 解析返回的数据，将其显示在UI上
     */
    private void parseOrderDetail(String obj) {
        try {

            orderDetailModel = AppUtils.parseObject(obj, AirOrderDetailModel.class);

            // The screen is updated only when the response has at least one passenger. Otherwise
            // the previous content, or none, stays as it was.
            if (orderDetailModel != null && orderDetailModel.data != null
                    && orderDetailModel.data.passengers != null&&
                    orderDetailModel.data.passengers.size()>0) {
                // 显示乘机人
                passengerAdapter.clearData();
                passengerAdapter.addData(orderDetailModel.data.passengers);
                passengerAdapter.notifyDataSetChanged();

                // This runs before fillOrderInfo. Because of that, orderStatusCode is set from the
                // response while isWaitingPay still holds its previous value.
                updateInsurance(orderDetailModel.data.order_status);

                // 订单基本信息
                fillOrderInfo();
                // 航班信息
                fillFlightInfo();
                // 代购信息
                fillAgentInfo();
                // 刷新控件的显示
                updateRefreshVisibility();

                // This must come after fillOrderInfo, because that is where isWaitingPay is set
                // from the new status.
                unregisterCloseReceiver();
            }

        } catch (Exception e) {
            // Any failure is caught and logged here, including parsing errors, insurance cloning
            // or price parsing, a non-numeric status or a malformed agent string. The steps after
            // the failing one are then skipped, so the screen may be only partly updated.
            AppUtils.logE("TicketDetailActivity", "getobject:" + e);
        }
    }

    /**
     * 根据订单中的保险数据显示保险信息
     *
     * @throws CloneNotSupportedException
     */
    void updateInsurance(String order_status) throws CloneNotSupportedException {
        // Insurance is shown only when the order has an insurance list and the cache holds at
        // least one type. Indexes 0 and 1 of the cached types are both read below.
        orderStatusCode = order_status;
        // 保险列表
        if (orderDetailModel.data != null
                && orderDetailModel.data.getInsurances() != null
                && insuranceTypes != null
                && insuranceTypes.getData() != null
                && insuranceTypes.getData().size() > 0) {

            StringBuffer strBuffer = new StringBuffer();
            StringBuffer strBufferPrice = new StringBuffer();

            // An empty insurance list hides the section, but it still sets tv_insurance_info to an
            // empty string.
            if (orderDetailModel.data.getInsurances().getList().size() > 0) {
                // 买保险的人
                for (int i = 0; i < orderDetailModel.data.getInsurances()
                        .getList().size(); i++) {
                    // Each item gets the type list from a clone of the cache, with entry 0
                    // unchecked. It then checks entry 0 or 1 when its product code matches that
                    // type's code, ignoring case.
                    InsuranceItem insuranceItem = orderDetailModel.data
                            .getInsurances().getList().get(i);
                    // 给订单中的保险数据增加类型
                    List<InsurancesType.TypeItem> copy = insuranceTypes.clone().getData();
                    copy.get(0).setChoice(false);
                    insuranceItem.setData(copy);
                    if (insuranceItem.getProduct_code().equalsIgnoreCase(
                            insuranceTypes.getData().get(0).getProduct_code())) {
                        insuranceItem.getData().get(0).setChoice(true);
                    } else if (insuranceItem.getProduct_code()
                            .equalsIgnoreCase(
                                    insuranceTypes.getData().get(1)
                                            .getProduct_code())) {
                        insuranceItem.getData().get(1).setChoice(true);
                    }
                }

                // 相同的人的保险，显示到同一行，且同种类型只算一次
                for (int i = 0; i < orderDetailModel.data.getInsurances()
                        .getList().size() - 1; i++) {
                    // Merges items for the same person, who must match on passenger name (case
                    // ignored), gender and birthday. Matching type flags are ORed into the earlier
                    // item, and the later item is removed. For example, [X type0, Y type0, X
                    // type1] becomes [X type0+type1, Y type0].
                    InsuranceItem a = orderDetailModel.data.getInsurances()
                            .getList().get(i);
                    // j runs from the end down to i+1, so removing b only shifts items that have
                    // already been visited. The outer loop rereads the size after each removal.
                    for (int j = orderDetailModel.data.getInsurances().getList()
                            .size() - 1; j > i; j--) {
                        InsuranceItem b = orderDetailModel.data.getInsurances()
                                .getList().get(j);
                        if (a.getPassenger().equalsIgnoreCase(b.getPassenger())) {
                            if (a.getGender() == b.getGender()) {
                                if (a.getBirthday().equalsIgnoreCase(
                                        b.getBirthday())) {
                                    if (orderDetailModel.data.getInsurances()
                                            .getList().contains(b)) {
                                        if (b.getData().get(0).isChoice()) {
                                            a.getData().get(0).setChoice(true);
                                        }
                                        if (b.getData().get(1).isChoice()) {
                                            a.getData().get(1).setChoice(true);
                                        }
                                        // When several duplicates merge into a, each one
                                        // overwrites this value. Because j descends, the policy
                                        // number of the lowest-index duplicate is the one kept.
                                        a.setTempString(b.getPolicy_no());// 存放其policy
                                                                          // no

                                        orderDetailModel.data.getInsurances()
                                                .getList().remove(b);
                                    }
                                }
                            }
                        }
                    }
                }

                // 计算各种保险的数量
                int numZeroType = 0;
                // After merging, each count is the number of distinct people holding that type. A
                // person with both types adds one to each count.
                int numOneType = 0;
                for (int i = 0; i < orderDetailModel.data.getInsurances()
                        .getList().size(); i++) {
                    InsuranceItem insuranceItem = orderDetailModel.data
                            .getInsurances().getList().get(i);
                    if (insuranceItem.getData().get(0).isChoice()) {
                        numZeroType++;
                    }
                    if (insuranceItem.getData().get(1).isChoice()) {
                        numOneType++;
                    }
                }

                // The summary reads as count, then the insureance_one string, then the type name.
                // For example, 2 people with type 0 give "2" + insureance_one + name0.
                if (numZeroType > 0) {
                    strBuffer.append(numZeroType).append(
                            getString(R.string.insureance_one)
                                    + insuranceTypes.getData().get(0)
                                            .getShow_name());

                    // Builds the line name(price)x piece-label(count)=total. The total is count
                    // times the price string parsed as a double. For example, count 2 and price
                    // "30" give formatPrice(60.0). A non-numeric price throws here.
                    strBufferPrice.append(
                            insuranceTypes.getData().get(0).getShow_name())
                            .append("(")
                            .append("\uffe5")
                            .append(insuranceTypes.getData().get(0).getPrice())
                            .append(")").append("x").append(
                                    getString(R.string.order_book_piece_num))
                            .append("(").append(numZeroType).append(")=")
                            .append("\uffe5")
                            .append(AppUtils.formatPrice(numZeroType
                                    * Double.valueOf(insuranceTypes.getData()
                                            .get(0).getPrice())));

                }

                // The newline is added only when a type-0 line already exists, so a single type
                // never starts with a blank line.
                if (numOneType > 0) {
                    if (numZeroType > 0) {
                        strBufferPrice.append("\n");
                    }
                    strBufferPrice.append(
                            insuranceTypes.getData().get(1).getShow_name())
                            .append("(")
                            .append("\uffe5")
                            .append(insuranceTypes.getData().get(1).getPrice())
                            .append(")").append("x").append(
                                    getString(R.string.order_book_piece_num))
                            .append("(").append(numOneType).append(")=")
                            .append("\uffe5")
                            .append(AppUtils.formatPrice(numOneType
                                    * Double.valueOf(insuranceTypes.getData()
                                            .get(1).getPrice())));

                    // This separator joins the two type summaries only when both exist.
                    if (numZeroType > 0) {
                        strBuffer.append("\u3001");
                    }

                    strBuffer.append(numOneType).append(
                            getString(R.string.insureance_one)
                                    + insuranceTypes.getData().get(1)
                                            .getShow_name());
                }

                insuranceLayout.setVisibility(View.VISIBLE);
                insuranceLabel.setVisibility(View.VISIBLE);
                insuranceAccount.setVisibility(View.VISIBLE);

                insuranceAccount.setText(strBufferPrice.toString());
            } else {
                insuranceLayout.setVisibility(View.GONE);
                insuranceLabel.setVisibility(View.GONE);
                insuranceAccount.setVisibility(View.GONE);
            }

            // This is looked up each time rather than kept as a field, and it receives the short
            // count summary.
            TextView insuranceInfo = (TextView) findViewById(R.id.tv_insurance_info);
            insuranceInfo.setText(strBuffer.toString());

            AppUtils.log((strBufferPrice.toString()));
        } else {
            // Hides the section when the cache or the order insurance is missing.
            // tv_insurance_info keeps its previous text.
            insuranceLayout.setVisibility(View.GONE);
            insuranceLabel.setVisibility(View.GONE);
            insuranceAccount.setVisibility(View.GONE);
        }

    }

    private void initPassengerAdapter() {
        passengerAdapter = new CommonAdapter<PassengerInfo>(this,
                R.layout.item_ticketpay_person) {

            @Override
            protected void convert(ViewHolder viewHolder, PassengerInfo item,
                    int position) {
                // Passenger rows are labelled from 1 using position + 1.
                viewHolder.setText(
                        R.id.tvToTime,
                        String.format(
                                getString(R.string.ticket_order_detail_pay_chengke),
                                (position + 1)));
                viewHolder.setText(R.id.tvName, item.name);
                viewHolder.setText(R.id.tv_telephone, item.mobile);
                viewHolder.setText(R.id.tv_id_card, item.identityNo);
                viewHolder.setText(R.id.tv_ticket, item.ticketNo);
                // A null or empty ticket number is replaced by the waiting-for-ticket text.
                if (TextUtils.isEmpty(item.ticketNo)) {

                    viewHolder
                            .setText(R.id.tv_ticket,
                                    getString(R.string.ticket_order_detail_ticket_wait_info));
                }
                // The ticket row is hidden while the order awaits payment. The flag is read
                // whenever a row is bound.
                if (isWaitingPay) {
                    viewHolder.getView(R.id.rl_ticket).setVisibility(View.GONE);
                } else {
                    viewHolder.getView(R.id.rl_ticket).setVisibility(View.VISIBLE);

                }
            }

        };
        passengerList.setAdapter(passengerAdapter);
    }

    private void updateRefreshVisibility() {
        // The refresh button appears only for status "2", which getStatusText shows as waiting for
        // ticket.
        if (String.valueOf(2).equals(statusCode)) {
            refreshButton.setVisibility(View.VISIBLE);
        } else {
            refreshButton.setVisibility(View.GONE);
        }
    }

    private void setResultStatus() {
        Intent data = new Intent();
        data.putExtra("OrderStatus", statusCode);
        // The result code is 123 and the OrderStatus extra holds statusCode. That is an empty
        // string if no order was ever loaded.
        setResult(123, data);
    }

    @Override
    public void finish() {
        // The result is set on every finish, so the caller always receives the latest status.
        setResultStatus();
        super.finish();
    }

    private void fillOrderInfo() {
        if (orderDetailModel != null && orderDetailModel.data != null) {
            AirOrderDetail data = orderDetailModel.data;
            statusCode = orderDetailModel.data.order_status;
            // Only status "1" sets the waiting flag. Other statuses leave it unchanged rather than
            // clearing it.
            if (String.valueOf(1).equals(statusCode)) {
                isWaitingPay = true;
            }

            // parseInt throws on a non-numeric status, which is caught in parseOrderDetail. Codes
            // with no text mapping show an empty string.
            orderStatus.setText(getStatusText(Integer
                    .parseInt(orderDetailModel.data.order_status)));

            // Airport build fee plus fuel fee goes into the info format along with unit price,
            // per-person rebate and passenger count. For example, 50 + 0 gives 50.
            int settledPrice = data.p_airport_build + data.p_fuel;
            String orderInfo = String.format(getString(R.string.ticket_order_detail_info),
                    data.p_unit, settledPrice, data.per_rebate, data.persons_num);
            orderAccount.setText(orderInfo);

            // The same settle price fills both the order amount and the total shown beside the pay
            // button.
            settlePrice = data.settlePrice;
            orderAccounts.setText(getString(R.string.sign_yuan) + settlePrice);
            orderAccountsTotal.setText(getString(R.string.sign_yuan)
                    + settlePrice);
        }
    }

    private void fillFlightInfo() {
        if (orderDetailModel != null && orderDetailModel.data != null) {
            // The date is followed by the weekday in parentheses. A week value outside 0 to 6 adds
            // "()".
            String dataStr = orderDetailModel.data.startDate
                    + getWeekdayText(orderDetailModel.data.week);
            startDate.setText(dataStr);
            fromCity.setText(orderDetailModel.data.from_city);
            toCity.setText(orderDetailModel.data.to_city);
            orderNo.setText(String.format(getString(R.string.order_detail_order_no_common), orderDetailModel.data.order_no));
            fromTime.setText(orderDetailModel.data.from_time);
            toTime.setText(orderDetailModel.data.to_time);
            fromAirport.setText(orderDetailModel.data.from_airport);
            toAirport.setText(orderDetailModel.data.to_airport);
            ImageLoader.displayImage(this,
                    orderDetailModel.data.airName_logo, airLogo,
                    R.drawable.smaill_supplier_logo);

            airContent.setText(orderDetailModel.data.airContent);
            bunkName.setText(orderDetailModel.data.bunk_name);
            rebate.setText(orderDetailModel.data.rebate
                    + getString(R.string.ticket_point_sign));
            perRebate.setText(getString(R.string.sign_yuan)
                    + orderDetailModel.data.per_rebate);
            // The price shown is unit price minus per-person rebate. For example, 1000 - 30 gives
            // 970 after the sign_yuan string.
            price.setText(getString(R.string.sign_yuan)
                    + (orderDetailModel.data.p_unit - orderDetailModel.data.per_rebate));

            personNumber.setText(String.format(getString(R.string.ticket_passenger_info),
                            orderDetailModel.data.persons_num));
        }
    }

    private void fillAgentInfo() {
        if (orderDetailModel != null && orderDetailModel.data != null) {
            // The agent string must be name|phone. The pipe is escaped because split takes a
            // regex. Without a pipe, agent[1] throws, and parseOrderDetail catches it.
            String[] agent = orderDetailModel.data.agent.split("\\|");
            agentName.setText(agent[0]);
            agentTelephone.setText(agent[1]);
        }
    }

    private String getStatusText(int status) {
        String text = "";
        // Maps numeric order status to display text. Any code not listed, such as 4, gives an
        // empty string.
        switch (status) {
        case 1:
            text = getString(R.string.ticket_status_wait_pay);
            break;

        case 2:
            text = getString(R.string.ticket_status_wait_ticket);
            break;

        case 3:
            text = getString(R.string.ticket_status_has_ticket);
            break;

        case 8:
            text = getString(R.string.ticket_status_faid_ticket);
            break;

        case -3:
            text = getString(R.string.ticket_status_cancle);
            break;

        case -2:
            text = getString(R.string.ticket_status_faid_pay);
            break;

        }
        return text;
    }

    private String getWeekdayText(int week) {
        String text = "";
        switch (week) {
        case 0:
            text = getString(R.string.weekday_0);
            break;

        case 1:
            text = getString(R.string.weekday_1);
            break;

        case 2:
            text = getString(R.string.weekday_2);
            break;

        case 3:
            text = getString(R.string.weekday_3);
            break;

        case 4:
            text = getString(R.string.weekday_4);
            break;

        case 5:
            text = getString(R.string.weekday_5);
            break;

        case 6:
            text = getString(R.string.weekday_6);
            break;
        }

        // The parentheses are always added, even when the week value matched no case.
        return "(" + text + ")";
    }

    private void showNetworkError() {
        // Shows the error layout only before the first successful parse, so a failed refresh keeps
        // the loaded order visible.
        if (orderDetailModel == null) {
            networkErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    private void registerRefreshReceiver() {
        // The receiver is assigned at declaration, so this check passes and registration always
        // happens.
        if (refreshReceiver != null) {
            IntentFilter filter = new IntentFilter(
                    "ACTION_REFRESH_AIR_TICKET_ORDER_DETAIL");
            registerReceiver(refreshReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        // Balances the registration made in onCreate.
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the analytics page session opened in onResume.
        Analytics.onPagePause(this, "TicketDetailActivity");
    }
}
