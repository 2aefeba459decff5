/*
 * Shows the payment detail of one air ticket order and lets the user go on to pay it. The order
 * number comes from the launching intent, and initData asks AirTicketApi for that order's detail.
 * On success the response data is kept in payData and bindDetail fills every section from it:
 * header price, flight summary, order number, PNRs, passengers, and the actual and suggested price
 * breakdowns with insurance rows. On failure an error alert is shown whose retry sends the same
 * request again. The back arrow, the system back key and the pay button all leave this screen by
 * opening another activity first.
 */
package com.pelrirex.xunjia.common.airticket.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.airticket.api.AirTicketApi;
import com.pelrirex.xunjia.common.airticket.model.AirTicketCache;
import com.pelrirex.xunjia.common.airticket.model.AirTicketSession;
import com.pelrirex.xunjia.common.airticket.model.AirticketOrderListDetailInfo;
import com.pelrirex.xunjia.common.airticket.model.PayDetail;
import com.pelrirex.xunjia.common.frame.customviews.AlertView;
import com.pelrirex.xunjia.common.frame.customviews.FullDisplayListView;
import com.pelrirex.xunjia.common.frame.ui.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.dialog.AgreeDialog;
import com.pelrirex.xunjia.common.frame.ui.webview.CommonWebViewActivity;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog2;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.peer.contacts.TradeOrderActivtiy;

import java.util.List;

public class PayDetailActivity extends BaseActivity {

    /**
     * Price breakdown panel shown or hidden by clicks on the price detail label; detailExpanded
     * records which state it is in.
     */
    private View detailView;
    /**
     * Actual order total; advicePriceText below is the suggested total. Both sets of views are
     * filled by bindPriceInfo.
     */
    private TextView totalPriceText;

    /**
     * "Go" views show the per-person ticket price and "Other" views show tax plus fuel per person.
     * Each price has a matching "xN" count view for adults or children.
     */
    private TextView adultGoPriceText;
    private TextView adultGoNumText;
    private TextView adultOtherPriceText;
    private TextView adultOtherNumText;
    private TextView childGoPriceText;
    private TextView childGoNumText;
    private TextView childOtherPriceText;
    private TextView childOtherNumText;
    /**
     * Holds one generated row per entry of insuranceList. bindInsuranceRows clears it and fills it
     * again.
     */
    private LinearLayout insuranceLayout;
    /**
     * Hidden when the order has no child passengers, and shown otherwise.
     */
    private LinearLayout childPriceLayout;

    private TextView advicePriceText;

    /**
     * Mirror of the actual-price views above, filled from the fare and child price instead of the
     * settle prices.
     */
    private TextView adviceAdultGoPriceText;
    private TextView adviceAdultGoNumText;
    private TextView adviceAdultOtherPriceText;
    private TextView adviceAdultOtherNumText;
    private TextView adviceChildGoPriceText;
    private TextView adviceChildGoNumText;
    private TextView adviceChildOtherPriceText;
    private TextView adviceChildOtherNumText;
    private LinearLayout adviceInsuranceLayout;
    private LinearLayout adviceChildLayout;

    /**
     * Read from the "order_no" extra and sent to getOrderDetail. getStringExtra gives null when
     * the extra is absent.
     */
    public String orderNo;

    private TextView pnrText;
    private FullDisplayListView personListView;
    private BaseListAdapter<AirticketOrderListDetailInfo.PassengerInfo> personAdapter;
    private TextView agentNameText;
    private TextView agentTelephoneText;

    private TextView payText;

    /**
     * Wraps alertLayout. It shows the error state with a retry action and is hidden again once a
     * response arrives.
     */
    private AlertView alertHelper;

    private LinearLayout emptyLayout;
    private LinearLayout networkErrorLayout;
    private LinearLayout alertLayout;


    /**
     * Stays null until the first successful response. bindDetail does nothing while it is null,
     * and the click listeners read it when clicked, not when they are set.
     */
    public PayDetail.Data payData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place if the base class
        // looks up views during its own setup.
        setContentView(R.layout.activity_ticket_temp_pay_new);
        super.onCreate(savedInstanceState);
    }

    // -------------------------------------------------------------------------
    // Step1. Parse params
    // -------------------------------------------------------------------------

    @Override
    public void initParams() {
        // Only the order number is taken from the intent; every other value on the screen comes
        // from the network response.
        orderNo = getIntent().getStringExtra("order_no");
    }

    // -------------------------------------------------------------------------
    // Step2. Find views (titleBar)
    // -------------------------------------------------------------------------

    private TitleBar titleBar;
    private ImageView backButton;

    private TextView orderStatusText;
    private TextView orderPriceText;
    private TextView orderPriceDetailText;
    private ImageView orderPriceDetailArrow;

    private LinearLayout payRemindLayout;
    private TextView payRemindText;

    private TextView departDateText;
    private TextView arriveCityText;
    private TextView timeAirportText;
    private TextView airlineMealText;
    private TextView cabinText;
    private TextView fareDiscountText;
    private TextView taxFuelText;
    private TextView orderNoText;
    private TextView createTimeText;
    private TextView refundDescText;

    @Override
    public void initViews() {
        // The title bar's right-hand text opens the customer service dialog.
        titleBar = new TitleBar(this, new TitleBar.TitleBarListener() {
            @Override
            public void onRightClick() {
                showServiceDialog();
            }
        });
        // The right-hand text gets a transparent background resource and a grey text colour parsed
        // from a hex string.
        titleBar.setRightText(R.string.airticket_service, R.color.transparent, Color.parseColor("#666666"));

        backButton = (ImageView) findView(R.id.ivBack);
        // Back arrow: opens the ticket query screen, then finishes this one, the same path as
        // onBackPressed.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PayDetailActivity.this, TicketQueryActivity.class);
                AppUtils.openActivity(PayDetailActivity.this, intent);
                finish();
            }
        });

        orderStatusText = (TextView) findView(R.id.tvOrderStatus);
        orderPriceText = (TextView) findView(R.id.tvOrderPrice);
        orderPriceDetailText = (TextView) findView(R.id.tvOrderPriceDetail);
        orderPriceDetailArrow = (ImageView) findView(R.id.ivOrderPriceDetail);

        payRemindLayout = (LinearLayout) findView(R.id.llPayRemind);
        payRemindText = (TextView) findView(R.id.tvPayRemind);

        departDateText = (TextView) findView(R.id.tv_ticket_info_from_date_week_city);
        arriveCityText = (TextView) findView(R.id.tv_ticket_info_to_city);
        timeAirportText = (TextView) findView(R.id.tv_ticket_info_from_time_airport_to_time_airport);
        airlineMealText = (TextView) findView(R.id.tv_ticket_info_airline_eat);
        cabinText = (TextView) findView(R.id.tv_ticket_info_bunk_name);
        fareDiscountText = (TextView) findView(R.id.tv_ticket_info_price_discount_rebate);
        taxFuelText = (TextView) findView(R.id.tv_ticket_info_other_price);
        orderNoText = (TextView) findView(R.id.tv_ticket_info_code);
        createTimeText = (TextView) findView(R.id.tv_ticket_info_create_time);
        refundDescText = (TextView) findView(R.id.tv_ticket_info_quit_alter_desc);

        pnrText = (TextView) findView(R.id.tvPersonInfoPnr);
        personListView = (FullDisplayListView) findView(R.id.lvPersonInfo);

        agentNameText = (TextView) findView(R.id.tvAgentName);
        agentTelephoneText = (TextView) findView(R.id.tvAgentTelephone);

        payText = (TextView) findView(R.id.tvOrderPay);

        detailView = findView(R.id.vTopTicketInfoDetail);

        //PRICE
        findPriceViews();

        //alertlayout
        emptyLayout = (LinearLayout) findView(R.id.llEmpty);
        networkErrorLayout = (LinearLayout) findView(R.id.llWarnNetworkError);
        alertLayout = (LinearLayout) findView(R.id.llAlert);
        // The alert helper is created last because it needs alertLayout to have been found.
        alertHelper = new AlertView(PayDetailActivity.this, alertLayout, -1);
    }

    /**
     * Builds an AgreeDialog whose OK action places a phone call to the fixed service number.
     * Cancel uses the dialog's own behaviour.
     */
    private void showServiceDialog() {
        final AgreeDialog dialog = new AgreeDialog(PayDetailActivity.this);
        dialog.setOkTextRes(R.string.airticket_call_phone);
        dialog.setCancelTextRes(R.string.cancel);

        dialog.setTitle(R.string.airticket_service);
        dialog.setTitleTextRes(R.string.airticket_service_tip);

        dialog.getOkLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent phoneIntent = new Intent(
                        "android.intent.action.CALL");
                // The number is a fixed literal, not a value from the order data.
                phoneIntent.setData(Uri.parse("tel:" + "4000000000"));
                // ACTION_CALL throws SecurityException when the app may not place calls. The
                // fallback ACTION_DIAL only opens the dialer with the number filled in.
                try {
                    startActivity(phoneIntent);
                } catch (SecurityException e) {
                    phoneIntent.setAction(Intent.ACTION_DIAL);
                    startActivity(phoneIntent);
                }
            }
        });
        dialog.show();
    }

    // -------------------------------------------------------------------------
    // Step3. Init Data
    // -------------------------------------------------------------------------

    @Override
    public void initData() {
        titleBar.setTitle(getString(R.string.air_ticket_details));
        // The title is set before the request so it shows while the response is pending.
        requestPayDetail();
    }

    // -------------------------------------------------------------------------
    // Step4. Init View Listener
    // -------------------------------------------------------------------------

    @Override
    public void initListeners() {
    }

    // -------------------------------------------------------------------------
    // Other
    // -------------------------------------------------------------------------

    private void requestPayDetail() {
        // Asynchronous request. Its results arrive only through the callback, and the error
        // alert's retry calls this method again, so it can run more than once per screen.
        AirTicketApi.getOrderDetail(this, orderNo, new AirTicketApi.PolicyCallback<PayDetail>() {
            @Override
            public void onSuccess(PayDetail obj) {
                super.onSuccess(obj);
                // The alert is hidden before binding, so a success after a retry removes the error
                // state.
                hideAlert();

                // obj.data may be null; bindDetail checks for that and binds nothing.
                payData = obj.data;
                bindDetail();
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                // Shows the error alert with a retry action; payData keeps whatever it held
                // before.
                showErrorAlert();
            }
        });
    }

    /**
     * Starts false. Each click on the detail label flips it and swaps the arrow icon, the panel
     * visibility and the label text together so all three stay in step.
     */
    private boolean detailExpanded = false;

    private void bindDetail() {
        if (payData != null) {
            // The cast truncates rather than rounds; a total of 1299.9 shows as the yuan label
            // followed by 1299.
            orderPriceText.setText(getString(R.string.ticket_yuan) + (int) payData.total_price);
            // The pay reminder string is formatted with a fixed duration text, not a value from
            // the response.
            payRemindText.setText(String.format(getString(R.string.ticket_order_detail_pay_remind), "20分钟"));
            orderPriceDetailText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (detailExpanded) {
                        detailExpanded = false;
                        orderPriceDetailArrow.setImageResource(R.drawable.ic_arrow_down);
                        detailView.setVisibility(View.GONE);
                        orderPriceDetailText.setText(getString(R.string.ticket_detail_label_new_open));
                    } else {
                        detailExpanded = true;
                        orderPriceDetailArrow.setImageResource(R.drawable.ic_arrow_up);
                        detailView.setVisibility(View.VISIBLE);
                        orderPriceDetailText.setText(getString(R.string.ticket_detail_label_new_close));
                    }
                }
            });

            agentNameText.setText(payData.link_man);
            agentTelephoneText.setText(payData.link_phone);

            //flight
            PayDetail.FlightInfo flightInfo = payData.flight_info;
            // departTime is in seconds and multiplied by 1000L to get milliseconds. The L makes
            // the product a long, so a seconds value cannot overflow int. The result reads date,
            // "(week)", then the departure city.
            String departDateStr = AirTicketSession.getInstance().formatTime(flightInfo.departTime * 1000L, "yyyy-MM-dd") + "(" + flightInfo.week + ") " + flightInfo.departCityName;
            departDateText.setText(departDateStr);
            arriveCityText.setText(flightInfo.arriveCityName);
            // Removes the city name from the airport name. For city "Abc" and airport "Abc Intl"
            // the result is " Intl", which keeps the time line short.
            String departAirport = flightInfo.departAirport.replace(flightInfo.departCityName, "");
            String arriveAirport = flightInfo.arriveAirport.replace(flightInfo.arriveCityName, "");
            // A terminal given as "--" is treated as unknown and shown as nothing.
            String departTerminal = "--".equals(flightInfo.departTerminal) ? "" : flightInfo.departTerminal;
            String arriveTerminal = "--".equals(flightInfo.arriveTerminal) ? "" : flightInfo.arriveTerminal;
            // Builds "HH:mm-HH:mm" followed by the departure airport and terminal, then "-" and
            // the arrival airport and terminal.
            String timeAirportStr = AirTicketSession.getInstance().formatTime(flightInfo.departTime * 1000L, "HH:mm") + "-" + AirTicketSession.getInstance().formatTime(flightInfo.arriveTime * 1000L, "HH:mm")
                    + " " + departAirport + departTerminal + "-" + arriveAirport + arriveTerminal;
            timeAirportText.setText(timeAirportStr);
            // Pieces are joined with "|". The meal text is added only when meal is 1, and the
            // stopover text only when transfer is 1.
            String airlineStr = flightInfo.airCompanyName + flightInfo.flightNo + "|" + flightInfo.planesty;
            if (flightInfo.meal == 1) {
                airlineStr = airlineStr + "|" + getString(R.string.ticket_supply_meal);
            }
            if (flightInfo.transfer == 1) {
                airlineStr = airlineStr + "|" + getString(R.string.ticket_have_pause);
            }
            airlineMealText.setText(airlineStr);
            cabinText.setText(flightInfo.cabin_name + flightInfo.cabin);
            // A discount above 10 is shown as the full-price label. For example, 8.5 shows "8.5"
            // plus the discount suffix, while 12 shows full price.
            String discountStr = flightInfo.discount + getString(R.string.ticket_price_zhe);
            if (flightInfo.discount > 10) {
                discountStr = getString(R.string.full_price);//full_price
            }
            // Fare, discount text and rebate are joined with "|". Only the fare is truncated to an
            // int.
            String fareStr = getString(R.string.ticket_detail_fare) + (int) flightInfo.fare + "|" + discountStr + "|" + getString(R.string.rebate_item) + flightInfo.rewRates;
            fareDiscountText.setText(fareStr);
            // Tax and fuel are truncated one at a time here. With tax 50.5 and fuel 20.5 this line
            // shows 50 and 20, while bindPriceInfo sums first and shows 71.
            String taxFuelStr = getString(R.string.ticket_detail_tax_fuel) + (int) flightInfo.tax + "+" + getString(R.string.ticket_yuan) + (int) flightInfo.fuel;
            taxFuelText.setText(taxFuelStr);

            // Only the first two comma-separated numbers are shown, joined by a space. "A,B,C"
            // shows "A B", and "A" shows just "A".
            String[] orderNoArray = payData.order_no.split(",");
            String orderNoStr = orderNoArray[0];
            if (orderNoArray.length > 1) {
                orderNoStr = orderNoStr + " " + orderNoArray[1];
            }
            orderNoText.setText(getString(R.string.ticket_detail_order_no) + orderNoStr);
            createTimeText.setText(getString(R.string.ticket_detail_create_time) + payData.create_time);
            // The refund and change summary is read from payData when the dialog opens, so it
            // reflects the latest bound response.
            refundDescText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfirmDialog2 confirmDialog = new ConfirmDialog2(PayDetailActivity.this);
                    confirmDialog.setContent(getString(R.string.ticket_detail_tgqSummary), payData.flight_info.tgqSummary, true);
                    confirmDialog.show();
                }
            });


            // Index 0 is always used as the adult PNR. Index 1 is added as the child PNR only when
            // it is neither null nor empty. For pnrs ["P1", ""] the text is "(PNR：" plus the adult
            // label, " P1" and ")".
            String pnrStr = "PNR：";
            String adultPnr = getString(R.string.passenger_type_adult) + " " + payData.pnrs.get(0);
            pnrStr = pnrStr + adultPnr;
            if (!TextUtils.isEmpty(payData.pnrs.get(1))) {
                String childPnr = getString(R.string.passenger_type_child) + " " + payData.pnrs.get(1);
                pnrStr = pnrStr + " | " + childPnr;
            }
            pnrText.setText("(" + pnrStr + ")");

            // Passengers are bound before prices, and neither step depends on the other's views.
            bindPassengers();

            // Pay opens TradeOrderActivtiy, then the web view for finance_payment_url, then
            // finishes. Both new screens are launched in that order from one click.
            payText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //jump to the h5 page
                    Intent intent = new Intent(PayDetailActivity.this, TradeOrderActivtiy.class);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    AppUtils.openActivity(PayDetailActivity.this, intent);

                    CommonWebViewActivity.start2(PayDetailActivity.this, payData.finance_payment_url, true);
                    finish();
                }
            });

            // Price binding comes last and rebuilds the insurance rows from the passengers list.
            bindPriceInfo();
        }
    }

    private void bindPassengers() {
        // A new adapter is built on every bind over payData.passengers, replacing any earlier one
        // on the list view.
        personAdapter = new BaseListAdapter<AirticketOrderListDetailInfo.PassengerInfo>(this, R.layout.item_ticketpay_person_new, payData.passengers) {
            @Override
            protected void convert(ViewHolder holder, AirticketOrderListDetailInfo.PassengerInfo info, int position) {
                holder.setText(R.id.tv_ticketpay_person_name, info.name);

                // A person_type of exactly "1" shows the passenger_is_child_no text. Any other
                // value, including null, shows passenger_is_child_yes.
                if ("1".equals(info.person_type)) {
                    holder.setText(R.id.tv_ticketpay_person_type, getString(R.string.passenger_is_child_no));
                } else {
                    holder.setText(R.id.tv_ticketpay_person_type, getString(R.string.passenger_is_child_yes));
                }
                holder.setText(R.id.tv_ticketpay_person_idcard, info.identity_name);
                holder.setText(R.id.tv_ticketpay_person_identityNo, info.identity_no);
                // Ticket number and refund rows are always hidden on this screen, and the
                // insurance block is always shown.
                holder.getView(R.id.ll_ticketpay_person_ticketNo).setVisibility(View.GONE);//never show ticket no
                holder.getView(R.id.ll_ticketpay_person_refund).setVisibility(View.GONE);
                holder.getView(R.id.ll_ticketpay_person_insurance).setVisibility(View.VISIBLE);

                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout llInsurance = (LinearLayout) holder.getView(R.id.ll_ticketpay_person_insurance);
                // Cleared first because a row view may be reused for another passenger; without
                // this, insurance lines from an earlier passenger would remain.
                llInsurance.removeAllViews();
                // Adds one line per insurance, showing its name and the fixed status text. A
                // passenger with an empty list gets an empty but visible block.
                for (int insIdx = 0; insIdx < info.insurances.size(); insIdx++) {
                    TextView tv = new TextView(PayDetailActivity.this);
                    tv.setLayoutParams(llp);
                    tv.setTextSize(14);
                    tv.setTextColor(getResources().getColor(R.color.text_airticket_gray_light));
                    String insuranceName = info.insurances.get(insIdx).show_name + "：";
                    tv.setText(insuranceName + getString(R.string.ticket_insurance_status_5));
                    llInsurance.addView(tv);
                }
            }
        };
        personListView.setAdapter(personAdapter);
    }


    // ---------------------------------------------------------------------------------------------
    // Price
    // ---------------------------------------------------------------------------------------------

    private List<AirticketOrderListDetailInfo.InsuranceStruct> insuranceList;

    private TextView adultGoLabel;
    private RelativeLayout adultBackLayout;

    private TextView childGoLabel;
    private RelativeLayout childBackLayout;

    private TextView adviceAdultGoLabel;
    private RelativeLayout adviceAdultBackLayout;

    private TextView adviceChildGoLabel;
    private RelativeLayout adviceChildBackLayout;

    /**
     * Called from initViews. It finds the price views and forces the layout into the one-way form
     * used here.
     */
    private void findPriceViews() {
        adultGoLabel = (TextView) findView(R.id.tv_ticket_price_adult_go_text);
        adultBackLayout = (RelativeLayout) findView(R.id.rl_ticket_price_adult_back);
        childGoLabel = (TextView) findView(R.id.tv_ticket_price_child_go_text);
        childBackLayout = (RelativeLayout) findView(R.id.rl_ticket_price_child_back);
        adviceAdultGoLabel = (TextView) findView(R.id.tv_ticket_advice_adult_go_text);
        adviceAdultBackLayout = (RelativeLayout) findView(R.id.rl_ticket_advice_adult_back);
        adviceChildGoLabel = (TextView) findView(R.id.tv_ticket_advice_child_go_text);
        adviceChildBackLayout = (RelativeLayout) findView(R.id.rl_ticket_advice_child_back);

        // Return-trip rows are always hidden; only the "go" rows are used on this screen.
        adultBackLayout.setVisibility(View.GONE);
        adviceAdultBackLayout.setVisibility(View.GONE);
        adviceChildBackLayout.setVisibility(View.GONE);
        childBackLayout.setVisibility(View.GONE);

        // All four "go" labels use the same ticket price text, for adults and children alike.
        adultGoLabel.setText(com.pelrirex.xunjia.R.string.order_ticket_price);
        childGoLabel.setText(com.pelrirex.xunjia.R.string.order_ticket_price);
        adviceAdultGoLabel.setText(com.pelrirex.xunjia.R.string.order_ticket_price);
        adviceChildGoLabel.setText(com.pelrirex.xunjia.R.string.order_ticket_price);


        totalPriceText = (TextView) findView(R.id.tv_ticket_price_price);

        adultGoPriceText = (TextView) findView(R.id.tv_ticket_price_adult_go_price);
        adultGoNumText = (TextView) findView(R.id.tv_ticket_price_adult_go_num);
        adultOtherPriceText = (TextView) findView(R.id.tv_ticket_price_adult_other_price);
        adultOtherNumText = (TextView) findView(R.id.tv_ticket_price_adult_other_num);
        childGoPriceText = (TextView) findView(R.id.tv_ticket_price_child_go_price);
        childGoNumText = (TextView) findView(R.id.tv_ticket_price_child_go_num);
        childOtherPriceText = (TextView) findView(R.id.tv_ticket_price_child_other_price);
        childOtherNumText = (TextView) findView(R.id.tv_ticket_price_child_other_num);
        insuranceLayout = (LinearLayout) findView(R.id.llInsuranc);
        childPriceLayout = (LinearLayout) findView(R.id.ll_order_ticket_price_child);

        advicePriceText = (TextView) findView(R.id.tv_ticket_advice_price);

        adviceAdultGoPriceText = (TextView) findView(R.id.tv_ticket_advice_adult_go_price);
        adviceAdultGoNumText = (TextView) findView(R.id.tv_ticket_advice_adult_go_num);
        adviceAdultOtherPriceText = (TextView) findView(R.id.tv_ticket_advice_adult_other_price);
        adviceAdultOtherNumText = (TextView) findView(R.id.tv_ticket_advice_adult_other_num);
        adviceChildGoPriceText = (TextView) findView(R.id.tv_ticket_advice_child_go_price);
        adviceChildGoNumText = (TextView) findView(R.id.tv_ticket_advice_child_go_num);
        adviceChildOtherPriceText = (TextView) findView(R.id.tv_ticket_advice_child_other_price);
        adviceChildOtherNumText = (TextView) findView(R.id.tv_ticket_advice_child_other_num);
        adviceInsuranceLayout = (LinearLayout) findView(R.id.llAdviceInsuranc);
        adviceChildLayout = (LinearLayout) findView(R.id.ll_order_ticket_advice_child);
    }

    private void bindPriceInfo() {
        // Aggregated insurance entries built from the passengers. Each entry gives an
        // insuranceInfo and a count num, and bindInsuranceRows reads this list.
        insuranceList = AirTicketCache.getInstance().buildInsurances(payData.passengers);
        // Child sections of both the actual and the suggested breakdown are shown or hidden
        // together based on the child count.
        if (payData.total_child_passengers == 0) {
            childPriceLayout.setVisibility(View.GONE);
            adviceChildLayout.setVisibility(View.GONE);
        } else {
            childPriceLayout.setVisibility(View.VISIBLE);
            adviceChildLayout.setVisibility(View.VISIBLE);
        }


        PayDetail.FlightInfo flightInfo = payData.flight_info;
        // The actual breakdown uses settlePrice; the suggested breakdown below uses fare for the
        // same adult row.
        adultGoPriceText.setText(getString(R.string.ticket_yuan) + (int) flightInfo.settlePrice);
        adultGoNumText.setText("x" + payData.total_audlt_passengers + getString(R.string.ticket_person));
        // Tax and fuel are summed before the cast. For 50.5 + 20.5 the sum 71.0 shows as 71.
        adultOtherPriceText.setText(getString(R.string.ticket_yuan) + (int) (flightInfo.tax + flightInfo.fuel));
        adultOtherNumText.setText("x" + payData.total_audlt_passengers + getString(R.string.ticket_person));


        // Child rows are only written when there are children. Otherwise they keep their layout
        // text but sit inside a hidden section.
        if (payData.total_child_passengers != 0) {
            childGoPriceText.setText(getString(R.string.ticket_yuan) + (int) flightInfo.childSettlePrice);
            childGoNumText.setText("x" + payData.total_child_passengers + getString(R.string.ticket_person));
            childOtherPriceText.setText(getString(R.string.ticket_yuan) + (int) (flightInfo.childTax + flightInfo.childFuel));
            childOtherNumText.setText("x" + payData.total_child_passengers + getString(R.string.ticket_person));
        }

        // Same value as the header price set in bindDetail.
        totalPriceText.setText(getString(R.string.ticket_yuan) + (int) payData.total_price);

        adviceAdultGoPriceText.setText(getString(R.string.ticket_yuan) + (int) flightInfo.fare);
        adviceAdultGoNumText.setText("x" + payData.total_audlt_passengers + getString(R.string.ticket_person));
        adviceAdultOtherPriceText.setText(getString(R.string.ticket_yuan) + (int) (flightInfo.tax + flightInfo.fuel));
        adviceAdultOtherNumText.setText("x" + payData.total_audlt_passengers + getString(R.string.ticket_person));
        if (payData.total_child_passengers != 0) {
            // The suggested child price comes from childPrice, against childSettlePrice in the
            // actual breakdown.
            adviceChildGoPriceText.setText(getString(R.string.ticket_yuan) + (int) flightInfo.childPrice);
            adviceChildGoNumText.setText("x" + payData.total_child_passengers + getString(R.string.ticket_person));
            adviceChildOtherPriceText.setText(getString(R.string.ticket_yuan) + (int) (flightInfo.childTax + flightInfo.childFuel));
            adviceChildOtherNumText.setText("x" + payData.total_child_passengers + getString(R.string.ticket_person));
        }

        // The suggested total comes straight from the response and is not summed from the rows
        // shown.
        advicePriceText.setText(getString(R.string.ticket_yuan) + (int) payData.total_suggest_price);
        bindInsuranceRows();
    }

    /**
     * Both layouts are cleared first, so binding again does not duplicate rows. Then each
     * insurance entry adds one row to the actual layout and one to the suggested layout.
     */
    private void bindInsuranceRows() {
        insuranceLayout.removeAllViews();
        adviceInsuranceLayout.removeAllViews();

        for (int index = 0; index < insuranceList.size(); index++) {
            //bind price
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            RelativeLayout rlInsurance = new RelativeLayout(this);
            rlInsurance.setLayoutParams(llp);
            // Every row child is 25dp tall, converted to pixels for this device.
            RelativeLayout.LayoutParams rlNameLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, AppUtils.dip2px(this, 25));
            // -1 is RelativeLayout.TRUE, which pins the name to the left edge.
            rlNameLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            TextView tvName = new TextView(this);
            tvName.setText(insuranceList.get(index).insuranceInfo.show_name);
            tvName.setTextSize(16);
            tvName.setTextColor(getResources().getColor(R.color.text_airticket_gray_dark));
            tvName.setLayoutParams(rlNameLp);

            RelativeLayout.LayoutParams rlCountLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, AppUtils.dip2px(this, 25));
            rlCountLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            TextView tvCount = new TextView(this);
            // The count view gets a fixed id so the price view can be placed LEFT_OF it. Each row
            // is its own RelativeLayout, so rows repeating this id still resolve within their own
            // parent.
            tvCount.setId(0x000f4241);
            // The count is turned into a String for formatCount. For num 2 the text is "x2"
            // followed by the per-unit suffix.
            tvCount.setText(formatCount(insuranceList.get(index).num + ""));
            tvCount.setTextSize(16);
            tvCount.setTextColor(getResources().getColor(R.color.text_airticket_gray_light));
            tvCount.setLayoutParams(rlCountLp);

            RelativeLayout.LayoutParams rlPriceLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, AppUtils.dip2px(this, 25));
            rlPriceLp.addRule(RelativeLayout.LEFT_OF, 0x000f4241);
            // Keeps a 15dp gap between the price and the count to its right.
            rlPriceLp.rightMargin = AppUtils.dip2px(this, 15);
            TextView tvPrice = new TextView(this);
            // Shows the insurance's own price string unchanged through formatPrice, without the
            // int truncation used for ticket prices.
            tvPrice.setText(formatPrice(insuranceList.get(index).insuranceInfo.price));
            tvPrice.setTextSize(16);
            tvPrice.setTextColor(getResources().getColor(R.color.text_airticket_num));
            tvPrice.setLayoutParams(rlPriceLp);

            rlInsurance.addView(tvName, rlNameLp);
            rlInsurance.addView(tvPrice, rlPriceLp);
            rlInsurance.addView(tvCount, rlCountLp);

            insuranceLayout.addView(rlInsurance);


            //bind suggest price
            LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            RelativeLayout rlInsurance2 = new RelativeLayout(this);
            rlInsurance2.setLayoutParams(llp2);
            RelativeLayout.LayoutParams rlNameLp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, AppUtils.dip2px(this, 25));
            rlNameLp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            TextView tvName2 = new TextView(this);
            tvName2.setText(insuranceList.get(index).insuranceInfo.show_name);
            tvName2.setTextSize(16);
            tvName2.setTextColor(getResources().getColor(R.color.text_airticket_gray_dark));
            tvName2.setLayoutParams(rlNameLp2);

            RelativeLayout.LayoutParams rlCountLp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, AppUtils.dip2px(this, 25));
            rlCountLp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            TextView tvCount2 = new TextView(this);
            tvCount2.setId(0x000f4242);
            tvCount2.setText(formatCount(insuranceList.get(index).num + ""));
            tvCount2.setTextSize(16);
            tvCount2.setTextColor(getResources().getColor(R.color.text_airticket_gray_light));
            tvCount2.setLayoutParams(rlCountLp2);

            RelativeLayout.LayoutParams rlPriceLp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, AppUtils.dip2px(this, 25));
            rlPriceLp2.addRule(RelativeLayout.LEFT_OF, 0x000f4242);
            rlPriceLp2.rightMargin = AppUtils.dip2px(this, 15);
            TextView tvPrice2 = new TextView(this);
            tvPrice2.setText(formatPrice(insuranceList.get(index).insuranceInfo.suggest_price));
            tvPrice2.setTextSize(16);
            tvPrice2.setTextColor(getResources().getColor(R.color.text_airticket_num));
            tvPrice2.setLayoutParams(rlPriceLp2);

            rlInsurance2.addView(tvName2, rlNameLp2);
            rlInsurance2.addView(tvPrice2, rlPriceLp2);
            rlInsurance2.addView(tvCount2, rlCountLp2);

            // Each entry puts its suggested row into the advice layout, in the same order as the
            // actual rows.
            adviceInsuranceLayout.addView(rlInsurance2);
        }
    }

    /**
     * Prefixes "x" and appends the per-unit string; num is used as given.
     */
    private String formatCount(String num) {
        return "x" + num + getString(R.string.per);
    }

    /**
     * Prepends the currency sign to an already formatted price string.
     */
    private String formatPrice(String price) {
        return getString(R.string.sign_yuan) + price;
    }

    /**
     * The retry listener calls requestPayDetail again; the second argument to showError is passed
     * as null.
     */
    private void showErrorAlert() {
        alertHelper.showError(new AlertView.RetryListener() {
            @Override
            public void onRetry() {
                requestPayDetail();
            }
        }, null);
    }

    private void hideAlert() {
        alertHelper.hide();
    }

    @Override
    public void onBackPressed() {
        // System back opens the ticket query screen before the default back handling finishes this
        // activity, matching the back arrow.
        AppUtils.openActivity(PayDetailActivity.this, new Intent(PayDetailActivity.this, TicketQueryActivity.class));
        super.onBackPressed();
    }
}
