/*
 * Shows a round-trip air ticket order that is waiting for payment, loaded by the order number
 * passed in the intent. initParams reads that number, initViews looks up the views, and initData
 * sets the title and calls loadOrderDetail. On success the response is stored in data and
 * bindDetail fills the outbound flight, PNRs, passengers and the two price tables, ending with
 * bindPriceInfo and bindInsuranceViews; on failure a retry view calls loadOrderDetail again. The
 * go and back tabs call switchTrip, which rebinds the flight section from flight_info or
 * back_flight_info through bindSelectedFlight, keyed on the shared goTripSelected flag.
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
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.ui.dialog.AgreeDialog;
import com.pelrirex.xunjia.common.frame.ui.webview.CommonWebViewActivity;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog2;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.peer.contacts.TradeOrderActivtiy;

import java.util.List;

/**
 * 往返机票订单支付页
 */
public class PayDetail2thActivity extends BaseActivity {
    private LinearLayout pnrLayout;
    /**
     * Built in bindPriceInfo from data.passengers and read only by bindInsuranceViews; each entry
     * carries insuranceInfo (show_name, price, suggest_price) and a num count.
     */
    private List<AirticketOrderListDetailInfo.InsuranceStruct> insuranceList;
    /**
     * Hidden or shown by the price-detail toggle set up in bindDetail, together with the arrow
     * icon and toggle label.
     */
    private View ticketDetailView;
    private TextView totalPriceText; //实际的总价。
    private TextView adultGoPriceText; //成人去程的票价。
    private TextView adultGoNumText; //成人去程的人数。
    private TextView adultBackPriceText;
    private TextView adultBackNumText;
    private TextView adultOtherPriceText; //成人机建费。
    private TextView adultOtherNumText; //成人机建的人数。
    private TextView childGoPriceText;
    private TextView childGoNumText;
    private TextView childBackPriceText;
    private TextView childBackNumText;
    private TextView childOtherPriceText;
    private TextView childOtherNumText;
    private LinearLayout insuranceLayout; //保险详情
    private LinearLayout childPriceLayout; //儿童的控件容器

    /**
     * Holds the suggested total from data.total_suggest_price; the advice fields below form a
     * second price table built from published fares, next to the settled-price table above.
     */
    private TextView advicePriceText;
    private TextView adviceAdultGoPriceText; //成人去程的票价。
    private TextView adviceAdultGoNumText; //成人去程的人数。
    private TextView adviceAdultBackPriceText;
    private TextView adviceAdultBackNumText;
    private TextView adviceAdultOtherPriceText; //成人机建费。
    private TextView adviceAdultOtherNumText; //成人机建的人数。
    private TextView adviceChildGoPriceText;
    private TextView adviceChildGoNumText;
    private TextView adviceChildBackPriceText;
    private TextView adviceChildBackNumText;
    private TextView adviceChildOtherPriceText;
    private TextView adviceChildOtherNumText;
    private LinearLayout adviceInsuranceLayout;//官网保险详情
    private LinearLayout adviceChildLayout; //儿童的控件容器

    private TextView adultGoLabel;
    private RelativeLayout adultBackLayout;
    private TextView childGoLabel;
    private RelativeLayout childBackLayout;
    private TextView adviceAdultGoLabel;
    private RelativeLayout adviceAdultBackLayout;
    private TextView adviceChildGoLabel;
    private RelativeLayout adviceChildBackLayout;
    private TextView personPnrText; //pnr码
    private FullDisplayListView personList;
    /**
     * Rebuilt from data.passengers each time bindPassengers runs.
     */
    private BaseListAdapter<AirticketOrderListDetailInfo.PassengerInfo> personAdapter;
    private TextView agentNameText; //经纪人名字
    private TextView agentPhoneText;
    private TextView payText; //支付

    private TextView goTab; //去程行程
    private TextView backTab; //返程行程

    /**
     * Wraps alertLayout; it shows the network error with a retry and is hidden once a load
     * succeeds.
     */
    private AlertView stateView;
    private LinearLayout emptyLayout; //空白数据
    private LinearLayout networkErrorLayout; //网络错误
    private LinearLayout alertLayout;

    /**
     * Read from the "order_no" extra and sent with every getPayDetail call, including retries.
     */
    public String orderNo; //订单id
    /**
     * Null until the first successful load; bindSelectedFlight, bindPassengers and bindPriceInfo
     * read it without a null check, so they run only from bindDetail after its check or from
     * listeners that bindDetail itself attaches.
     */
    public PayDetail.Data data;

    private TitleBar titleBar;
    private ImageView backButton;
    private TextView orderStatusText; //订单的状态
    private TextView orderPriceText; //实际的总价。
    private TextView orderPriceDetailText;
    private ImageView orderPriceDetailIcon;
    private LinearLayout payRemindLayout;
    private TextView payRemindText;

    private TextView flightDateCityText; //航班日期+城市
    private TextView arriveCityText; //目的地城市-带城市区
    private TextView timeAirportText; //航班时间+机场+航站楼
    private TextView airlineMealText; //航空公司+航班号+机型+餐点+是否经停
    private TextView bunkNameText; //舱位名称+舱位号
    private TextView priceDiscountRebateText; //票价+折扣+返点
    private TextView otherPriceText; //税费+燃油费
    private TextView orderCodeText; //订单号
    private TextView createTimeText; //创建时间
    private TextView quitAlterDescText; //退改签声明
    private TextView pnrText; //PNR

    /**
     * Starts collapsed, matching the down arrow; the toggle in bindDetail flips it and the views
     * together.
     */
    private boolean priceDetailExpanded = false; //展开收缩
    /**
     * Starts true because bindDetail binds the outbound flight first; switchTrip compares against
     * it to ignore a tap on the tab already selected.
     */
    private boolean goTripSelected = true; //被选中的行程类别

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before the base onCreate runs, so the layout already exists by
        // the time the base class continues.
        setContentView(R.layout.activity_ticket_temp_pay_2th_new);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initParams() {
        //得到參數
        orderNo = getIntent().getStringExtra("order_no");
    }

    @Override
    public void initViews() {
        // The right button of the title bar opens the customer service dialog.
        titleBar = new TitleBar(this, new TitleBar.TitleBarListener() {
            @Override
            public void onRightClick() {
                showServiceDialog();
            }
        });
        // Transparent background with grey text for the service button.
        titleBar.setRightButton(R.string.airticket_service, R.color.transparent, Color.parseColor("#666666"));

        backButton = (ImageView) findView(R.id.ivBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back goes to the ticket query screen and closes this page, instead of returning
                // to whatever screen opened it; onBackPressed does the same.
                Intent intent = new Intent(PayDetail2thActivity.this, TicketQueryActivity.class);
                AppUtils.startActivityAnim(PayDetail2thActivity.this, intent);
                PayDetail2thActivity.this.finish();
            }
        });

        orderStatusText = (TextView) findView(R.id.tvOrderStatus);
        orderPriceText = (TextView) findView(R.id.tvOrderPrice);
        orderPriceDetailText = (TextView) findView(R.id.tvOrderPriceDetail);
        orderPriceDetailIcon = (ImageView) findView(R.id.ivOrderPriceDetail);
        payRemindLayout = (LinearLayout) findView(R.id.llPayRemind);
        payRemindText = (TextView) findView(R.id.tvPayRemind);

        goTab = (TextView) findView(R.id.tvGo); //去程行程
        backTab = (TextView) findView(R.id.tvBack); //返程行程

        //航班信息相关
        flightDateCityText = (TextView) findView(R.id.tv_ticket_info_from_date_week_city);
        arriveCityText = (TextView) findView(R.id.tv_ticket_info_to_city);
        timeAirportText = (TextView) findView(R.id.tv_ticket_info_from_time_airport_to_time_airport);
        airlineMealText = (TextView) findView(R.id.tv_ticket_info_airline_eat);
        bunkNameText = (TextView) findView(R.id.tv_ticket_info_bunk_name);
        priceDiscountRebateText = (TextView) findView(R.id.tv_ticket_info_price_discount_rebate);
        otherPriceText = (TextView) findView(R.id.tv_ticket_info_other_price);
        orderCodeText = (TextView) findView(R.id.tv_ticket_info_code);
        createTimeText = (TextView) findView(R.id.tv_ticket_info_create_time);
        quitAlterDescText = (TextView) findView(R.id.tv_ticket_info_quit_alter_desc);
        pnrText = (TextView) findView(R.id.tv_ticket_pnr);
        pnrLayout = (LinearLayout) findView(R.id.llPnr);

        //乘机人相关
        personPnrText = (TextView) findView(R.id.tvPersonInfoPnr);
        personList = (FullDisplayListView) findView(R.id.lvPersonInfo);

        agentNameText = (TextView) findView(R.id.tvAgentName);
        agentPhoneText = (TextView) findView(R.id.tvAgentTelephone);

        payText = (TextView) findView(R.id.tvOrderPay);

        ticketDetailView = findView(R.id.vTopTicketInfoDetail);

        // Price table views are looked up separately because there are two parallel tables,
        // settled and suggested.
        findPriceViews();

        emptyLayout = (LinearLayout) findView(R.id.llEmpty);
        networkErrorLayout = (LinearLayout) findView(R.id.llWarnNetworkError);
        alertLayout = (LinearLayout) findView(R.id.llAlert);

        // The error state is drawn inside alertLayout.
        stateView = new AlertView(this, alertLayout, -1);
    }

    /**
     * Builds the service dialog; only the OK area gets a click handler here, cancel is left to the
     * dialog itself.
     */
    private void showServiceDialog() {
        final AgreeDialog dialog = new AgreeDialog(this);
        dialog.setOkTextRes(R.string.airticket_call_phone);
        dialog.setCancelTextRes(R.string.cancel);
        dialog.setTitle(R.string.airticket_service);
        dialog.setTitleTextRes(R.string.airticket_service_tip);

        dialog.getOkLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // ACTION_DIAL opens the dialer with the number filled in and needs no run time
                // permission. The dialog is dismissed first so it is not left over
                // this page.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:4000000000");//客服电话
                intent.setData(data);
                startActivity(intent);
            }
        });

        dialog.show();
    }


    @Override
    public void initData() {
        titleBar.setTitle(getString(R.string.air_ticket_details));
        // Views must already be bound at this point because the load callback writes straight into
        // them.
        loadOrderDetail();
    }

    /**
     * Left empty because every listener that needs order data is attached in bindDetail after the
     * load finishes.
     */
    @Override
    public void initListeners() {

    }

    private void loadOrderDetail() {
        // Asynchronous; each retry runs bindDetail again on success, which replaces the earlier
        // click listeners rather than adding to them.
        AirTicketApi.getPayDetail(this, orderNo, new AirTicketApi.PolicyCallback<PayDetail>() {
            @Override
            public void onSuccess(PayDetail entry) {
                super.onSuccess(entry);
                // The state view is hidden before binding so the filled content is what the user
                // sees.
                hideStateView();
                // If the response carries no data, bindDetail skips everything and the page stays
                // unfilled.
                data = entry.data;
                bindDetail();
            }

            @Override
            public void onFailure(String errorString) {
                super.onFailure(errorString);
                //本页仅支持网络错误重试
                showNetworkError();
            }
        });
    }

    private void bindDetail() {
        if (data != null) {
            // The cast truncates toward zero, so a total of 1234.9 shows as the yuan string
            // followed by 1234.
            orderPriceText.setText(getString(R.string.ticket_yuan) + ((int) data.total_price));

            //支付时限暂为固定值
            payRemindText.setText(String.format(getString(R.string.ticket_order_detail_pay_remind), "20分钟"));

            // Each tap flips priceDetailExpanded and sets the detail view, arrow icon and label to
            // match it.
            orderPriceDetailText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (priceDetailExpanded) {
                        priceDetailExpanded = false;
                        orderPriceDetailIcon.setImageResource(R.drawable.ic_arrow_down);

                        ticketDetailView.setVisibility(View.GONE);
                        orderPriceDetailText.setText(getString(R.string.ticket_detail_label_new_open));
                    } else {
                        priceDetailExpanded = true;
                        orderPriceDetailIcon.setImageResource(R.drawable.ic_arrow_up);

                        ticketDetailView.setVisibility(View.VISIBLE);
                        orderPriceDetailText.setText(getString(R.string.ticket_detail_label_new_close));
                    }
                }
            });

            agentNameText.setText(data.link_man);
            agentPhoneText.setText(data.link_phone);


            // The outbound leg is bound first, in step with goTripSelected starting as true.
            PayDetail.FlightInfo flight_info = data.flight_info;
            // departTime is in seconds; multiplying by 1000L makes the arithmetic long, so a value
            // such as 1,700,000,000 seconds becomes milliseconds without int overflow, and the
            // text reads date, weekday in brackets, then departure city.
            String flightDateCity = AirTicketSession.getInstance().formatTime(flight_info.departTime * 1000L, "yyyy-MM-dd") + "(" + flight_info.week + ") " + flight_info.departCityName;
            flightDateCityText.setText(flightDateCity);
            arriveCityText.setText(flight_info.arriveCityName);

            //如果机场信息带有城市信息,则删除后在显示。
            String shortDepartAirport = flight_info.departAirport.replace(flight_info.departCityName, "");
            String shortArriveAirport = flight_info.arriveAirport.replace(flight_info.arriveCityName, "");
            // A terminal of "--" becomes empty so no dash placeholder is printed next to the
            // airport.
            String departTerminal = !"--".equals(flight_info.departTerminal) ? flight_info.departTerminal : "";
            String arriveTerminal = !"--".equals(flight_info.arriveTerminal) ? flight_info.arriveTerminal : "";

            // Gives text such as "08:00-10:30  Shuangliu T2-Capital T3", with both times formatted
            // the same way as the date.
            String timeAirport = AirTicketSession.getInstance().formatTime(flight_info.departTime * 1000L, "HH:mm") + "-" + AirTicketSession.getInstance().formatTime(flight_info.arriveTime * 1000L, "HH:mm") + " " +
                    shortDepartAirport +
                    departTerminal +
                    "-" + shortArriveAirport + arriveTerminal;
            timeAirportText.setText(timeAirport);

            // Airline and flight number, then the plane type; a meal or stop part is added only
            // when the flag equals exactly 1.
            String airlineMeal = flight_info.airCompanyName + flight_info.flightNo + "|" + flight_info.planesty;
            if (flight_info.meal == 1) {
                airlineMeal += "|" + getString(R.string.ticket_supply_meal);
            }
            if (flight_info.transfer == 1) {
                airlineMeal += "|" + getString(R.string.ticket_have_pause);
            }
            airlineMealText.setText(airlineMeal);

            bunkNameText.setText(flight_info.cabin_name + flight_info.cabin);

            // The fare is truncated to an int, and discount and rebate are printed as received,
            // separated by "|".
            String priceDiscount = getString(R.string.ticket_detail_fare) + ((int) flight_info.fare) + "|" + flight_info.discount + getString(R.string.ticket_price_zhe) + "|" + getString(R.string.rebate_item) + flight_info.rewRates;
            priceDiscountRebateText.setText(priceDiscount);

            // Tax and fuel are truncated one by one, so 50.5 and 20.6 show as 50 and 20.
            String otherPrice =
                    getString(R.string.ticket_detail_tax_fuel) +
                            ((int) flight_info.tax) +
                            "+" + getString(R.string.ticket_yuan) +
                            ((int) flight_info.fuel);
            otherPriceText.setText(otherPrice);

            createTimeText.setText(getString(R.string.ticket_detail_create_time) + data.create_time);

            // The listener reads data.flight_info at click time, so it always shows the outbound
            // summary; bindSelectedFlight replaces it with one for the chosen leg after a tab
            // switch.
            quitAlterDescText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new ConfirmDialog2(PayDetail2thActivity.this).setContent(getString(R.string.ticket_detail_tgqSummary), data.flight_info.tgqSummary, true).show();
                }
            });

            goTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switchTrip(true);
                }
            });

            backTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switchTrip(false);
                }
            });

            //订单号
            String[] orderNos = data.order_no.split(",");
            String orderNoTemp = orderNos[0];
            if (orderNos.length > 3) {
                orderNoTemp = orderNoTemp + " " + orderNos[1];
            }
            orderCodeText.setText(getString(R.string.ticket_detail_order_no) + orderNoTemp);

            //PNR
            String pnrText = "PNR：" + getString(R.string.passenger_type_adult) + " " + data.pnrs.get(0);
            if (!TextUtils.isEmpty(data.pnrs.get(1))) {
                pnrText = pnrText + " | " + getString(R.string.passenger_type_child) + " " + data.pnrs.get(1);
            }

            // this.pnrText is the TextView field; the unqualified name here is the local string
            // built above.
            this.pnrText.setText(pnrText);
            pnrLayout.setVisibility(View.VISIBLE);

            bindPassengers();

            // Paying starts the trade order screen, then opens the web view on
            // finance_payment_url, then closes this page, in that order.
            payText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(PayDetail2thActivity.this, TradeOrderActivtiy.class);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    AppUtils.startActivityAnim(PayDetail2thActivity.this, intent);
                    CommonWebViewActivity.start2(PayDetail2thActivity.this, data.finance_payment_url, true);
                    PayDetail2thActivity.this.finish();
                }
            });

            /* 底部价格展开 */
            bindPriceInfo();
        }
    }

    private void bindPassengers() {
        // Each call makes a new adapter over data.passengers and sets it on the list view.
        personAdapter = new BaseListAdapter<AirticketOrderListDetailInfo.PassengerInfo>(PayDetail2thActivity.this, R.layout.item_ticketpay_person_new, data.passengers) {
            @Override
            protected void convert(ViewHolder holder, AirticketOrderListDetailInfo.PassengerInfo model, int position) {
                holder.setText(R.id.tv_ticketpay_person_name, model.name);
                // person_type "1" selects passenger_is_child_no; any other value, null included,
                // selects passenger_is_child_yes.
                if ("1".equals(model.person_type)) {
                    holder.setText(R.id.tv_ticketpay_person_type, PayDetail2thActivity.this.getString(R.string.passenger_is_child_no));
                } else {
                    holder.setText(R.id.tv_ticketpay_person_type, PayDetail2thActivity.this.getString(R.string.passenger_is_child_yes));
                }

                holder.setText(R.id.tv_ticketpay_person_idcard, model.identity_name);
                holder.setText(R.id.tv_ticketpay_person_identityNo, model.identity_no);
                // Ticket number and refund rows are hidden and only the insurance row is shown
                // while the order is unpaid.
                holder.getView(R.id.ll_ticketpay_person_ticketNo).setVisibility(View.GONE);

                //隐藏退票信息
                holder.getView(R.id.ll_ticketpay_person_refund).setVisibility(View.GONE);
                holder.getView(R.id.ll_ticketpay_person_insurance).setVisibility(View.VISIBLE);

                //动态添加textview显示保险
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // This local LinearLayout shares its name with the insurance list field but is the
                // row's insurance container.
                LinearLayout insuranceList = (LinearLayout) holder.getView(R.id.ll_ticketpay_person_insurance);
                // Cleared first so a row view bound again does not keep text views from an earlier
                // passenger.
                insuranceList.removeAllViews();
                //往返各一份保险，只显示一行
                for (int i = 0; i < model.insurances.size() / 2; i++) {
                    TextView textView = new TextView(PayDetail2thActivity.this);
                    textView.setLayoutParams(lp);
                    textView.setTextSize(14);
                    textView.setTextColor(PayDetail2thActivity.this.getResources().getColor(R.color.text_airticket_gray_light));
                    String text = model.insurances.get(i).show_name + "：";
                    text = text + PayDetail2thActivity.this.getString(R.string.btn_text_round_way) + " 2" + PayDetail2thActivity.this.getString(R.string.insureance_one);
                    textView.setText(text);
                    insuranceList.addView(textView);
                }
            }
        };
        personList.setAdapter(personAdapter);
    }

    /**
     * Rebinds the flight section, order number, refund rules listener and PNR text for the leg
     * chosen by goTripSelected, repeating the formatting used in bindDetail.
     */
    private void bindSelectedFlight() {
        String[] orderNos = data.order_no.split(",");
        final PayDetail.FlightInfo flightInfo;
        if (goTripSelected) {
            flightInfo = data.flight_info;
        } else {
            flightInfo = data.back_flight_info;
        }
        // Same formatting as the outbound binding in bindDetail, applied to whichever leg was
        // chosen above.
        String flightDateCity = AirTicketSession.getInstance().formatTime(flightInfo.departTime * 1000L, "yyyy-MM-dd") + "(" + flightInfo.week + ") " + flightInfo.departCityName;
        flightDateCityText.setText(flightDateCity);
        arriveCityText.setText(flightInfo.arriveCityName);

        //如果机场信息带有城市信息,则删除后在显示。
        String shortDepartAirport = flightInfo.departAirport.replace(flightInfo.departCityName, "");
        String shortArriveAirport = flightInfo.arriveAirport.replace(flightInfo.arriveCityName, "");
        String departTerminal = !"--".equals(flightInfo.departTerminal) ? flightInfo.departTerminal : "";
        String arriveTerminal = !"--".equals(flightInfo.arriveTerminal) ? flightInfo.arriveTerminal : "";

        String timeAirport = AirTicketSession.getInstance().formatTime(flightInfo.departTime * 1000L, "HH:mm") + "-" + AirTicketSession.getInstance().formatTime(flightInfo.arriveTime * 1000L, "HH:mm") + " " +
                shortDepartAirport +
                departTerminal +
                "-" + shortArriveAirport + arriveTerminal;
        timeAirportText.setText(timeAirport);

        String airlineMeal = flightInfo.airCompanyName + flightInfo.flightNo + "|" + flightInfo.planesty;
        if (flightInfo.meal == 1) {
            airlineMeal += "|" + getString(R.string.ticket_supply_meal);
        }
        if (flightInfo.transfer == 1) {
            airlineMeal += "|" + getString(R.string.ticket_have_pause);
        }
        airlineMealText.setText(airlineMeal);

        bunkNameText.setText(flightInfo.cabin_name + flightInfo.cabin);

        String priceDiscount = getString(R.string.ticket_detail_fare) + ((int) flightInfo.fare) + "|" + flightInfo.discount + getString(R.string.ticket_price_zhe) + "|" + getString(R.string.rebate_item) + flightInfo.rewRates;
        priceDiscountRebateText.setText(priceDiscount);

        String otherPrice =
                getString(R.string.ticket_detail_tax_fuel) +
                        ((int) flightInfo.tax) +
                        "+" + getString(R.string.ticket_yuan) +
                        ((int) flightInfo.fuel);
        otherPriceText.setText(otherPrice);

        //订单号
        String orderNoTemp = "";
        if (goTripSelected) {
            orderNoTemp = orderNos[0];
            if (orderNos.length > 3) {
                orderNoTemp = orderNoTemp + " " + orderNos[1];
            }
        } else {
            orderNoTemp = orderNos[2];
            if (orderNos.length > 3) {
                orderNoTemp = orderNoTemp + " " + orderNos[3];
            }
        }
        orderCodeText.setText(getString(R.string.ticket_detail_order_no) + orderNoTemp);

        createTimeText.setText(getString(R.string.ticket_detail_create_time) + data.create_time);

        // The listener captures the final local flightInfo, so the dialog shows the refund rules
        // of the leg selected when the listener was set.
        quitAlterDescText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ConfirmDialog2(PayDetail2thActivity.this).setContent(getString(R.string.ticket_detail_tgqSummary), flightInfo.tgqSummary, true).show();
            }
        });

        // Outbound reads PNR indexes 0 and 1, return reads 2 and 3, with the child code added only
        // when non-empty.
        String pnrText;
        if (goTripSelected) {
            //PNR
            pnrText = "PNR：" + getString(R.string.passenger_type_adult) + " " + data.pnrs.get(0);
            if (!TextUtils.isEmpty(data.pnrs.get(1))) {
                pnrText = pnrText + " | " + getString(R.string.passenger_type_child) + " " + data.pnrs.get(1);
            }
        } else {
            pnrText = "PNR：" + getString(R.string.passenger_type_adult) + " " + data.pnrs.get(2);
            if (!TextUtils.isEmpty(data.pnrs.get(3))) {
                pnrText = pnrText + " | " + getString(R.string.passenger_type_child) + " " + data.pnrs.get(3);
            }
        }
        this.pnrText.setText(pnrText);
    }

    /**
     * Looks up both price tables, the settled one filled from settlePrice and the advice one from
     * published fares.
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

        totalPriceText = (TextView) findView(R.id.tv_ticket_price_price);
        adultGoPriceText = (TextView) findView(R.id.tv_ticket_price_adult_go_price);
        adultGoNumText = (TextView) findView(R.id.tv_ticket_price_adult_go_num);

        adultBackPriceText = (TextView) findView(R.id.tv_ticket_price_adult_back_price);
        adultBackNumText = (TextView) findView(R.id.tv_ticket_price_adult_back_num);

        adultOtherPriceText = (TextView) findView(R.id.tv_ticket_price_adult_other_price);
        adultOtherNumText = (TextView) findView(R.id.tv_ticket_price_adult_other_num);

        childGoPriceText = (TextView) findView(R.id.tv_ticket_price_child_go_price);
        childGoNumText = (TextView) findView(R.id.tv_ticket_price_child_go_num);

        childBackPriceText = (TextView) findView(R.id.tv_ticket_price_child_back_price);
        childBackNumText = (TextView) findView(R.id.tv_ticket_price_child_back_num);

        childOtherPriceText = (TextView) findView(R.id.tv_ticket_price_child_other_price);
        childOtherNumText = (TextView) findView(R.id.tv_ticket_price_child_other_num);

        insuranceLayout = (LinearLayout) findView(R.id.llInsuranc);
        childPriceLayout = (LinearLayout) findView(R.id.ll_order_ticket_price_child);

        advicePriceText = (TextView) findView(R.id.tv_ticket_advice_price);
        adviceAdultGoPriceText = (TextView) findView(R.id.tv_ticket_advice_adult_go_price);
        adviceAdultGoNumText = (TextView) findView(R.id.tv_ticket_advice_adult_go_num);

        adviceAdultBackPriceText = (TextView) findView(R.id.tv_ticket_advice_adult_back_price);
        adviceAdultBackNumText = (TextView) findView(R.id.tv_ticket_advice_adult_back_num);

        adviceAdultOtherPriceText = (TextView) findView(R.id.tv_ticket_advice_adult_other_price);
        adviceAdultOtherNumText = (TextView) findView(R.id.tv_ticket_advice_adult_other_num);

        adviceChildGoPriceText = (TextView) findView(R.id.tv_ticket_advice_child_go_price);
        adviceChildGoNumText = (TextView) findView(R.id.tv_ticket_advice_child_go_num);

        adviceChildBackPriceText = (TextView) findView(R.id.tv_ticket_advice_child_back_price);
        adviceChildBackNumText = (TextView) findView(R.id.tv_ticket_advice_child_back_num);

        adviceChildOtherPriceText = (TextView) findView(R.id.tv_ticket_advice_child_other_price);
        adviceChildOtherNumText = (TextView) findView(R.id.tv_ticket_advice_child_other_num);

        adviceInsuranceLayout = (LinearLayout) findView(R.id.llAdviceInsuranc);
        adviceChildLayout = (LinearLayout) findView(R.id.ll_order_ticket_advice_child);
    }

    /**
     * Fills both price tables from data, outbound and return side by side, then builds the
     * insurance rows.
     */
    private void bindPriceInfo() {
        // Must run before bindInsuranceViews, which iterates this list.
        insuranceList = AirTicketCache.getInstance().buildInsuranceList(data.passengers);
        // Child sections of both tables are hidden when the order has no child passengers and
        // shown otherwise.
        if (data.total_child_passengers == 0) {
            //无儿童控件影藏
            childPriceLayout.setVisibility(View.GONE);
            adviceChildLayout.setVisibility(View.GONE);
        } else {
            childPriceLayout.setVisibility(View.VISIBLE);
            adviceChildLayout.setVisibility(View.VISIBLE);
        }

        PayDetail.FlightInfo flightInfo = data.flight_info;
        PayDetail.FlightInfo backFlightInfo = data.back_flight_info;
        adultGoPriceText.setText(getString(R.string.ticket_yuan) + (int) flightInfo.settlePrice);
        // Passenger totals are halved with integer division, so 4 shows as x2 and 5 also as x2.
        adultGoNumText.setText("x" + data.total_audlt_passengers / 2 + getString(R.string.ticket_person));
        adultBackPriceText.setText(getString(R.string.ticket_yuan) + (int) backFlightInfo.settlePrice);
        adultBackNumText.setText("x" + data.total_audlt_passengers / 2 + getString(R.string.ticket_person));
        // Here tax and fuel are added before truncating, so 50.5 and 20.6 show as 71, while the
        // flight section shows 50 and 20 separately.
        adultOtherPriceText.setText(getString(R.string.ticket_yuan) + ((int) (flightInfo.tax + flightInfo.fuel)) + "+" + getString(R.string.ticket_yuan) + ((int) (backFlightInfo.tax + backFlightInfo.fuel)));
        adultOtherNumText.setText("x" + data.total_audlt_passengers / 2 + getString(R.string.ticket_person));

        // Child rows are filled only when children exist; otherwise they stay hidden with their
        // layout text.
        if (data.total_child_passengers != 0) {
            childGoPriceText.setText(getString(R.string.ticket_yuan) + (int) flightInfo.childSettlePrice);
            childGoNumText.setText("x" + data.total_child_passengers / 2 + getString(R.string.ticket_person));
            childBackPriceText.setText(getString(R.string.ticket_yuan) + (int) backFlightInfo.childSettlePrice);
            childBackNumText.setText("x" + data.total_child_passengers / 2 + getString(R.string.ticket_person));
            childOtherPriceText.setText(getString(R.string.ticket_yuan) + ((int) (flightInfo.childTax + flightInfo.childFuel)) + "+" + getString(R.string.ticket_yuan) + ((int) (backFlightInfo.childTax + backFlightInfo.childFuel)));
            childOtherNumText.setText("x" + data.total_child_passengers / 2 + getString(R.string.ticket_person));
        }

        //实际总价
        totalPriceText.setText(getString(R.string.ticket_yuan) + ((int) data.total_price));

        //官网的
        adviceAdultGoPriceText.setText(getString(R.string.ticket_yuan) + ((int) flightInfo.fare)); //成人去程的票价。
        adviceAdultGoNumText.setText("x" + data.total_audlt_passengers / 2 + getString(R.string.ticket_person));
        adviceAdultBackPriceText.setText(getString(R.string.ticket_yuan) + ((int) backFlightInfo.fare));
        adviceAdultBackNumText.setText("x" + data.total_audlt_passengers / 2 + getString(R.string.ticket_person));
        adviceAdultOtherPriceText.setText(getString(R.string.ticket_yuan) + ((int) (flightInfo.tax + flightInfo.fuel)) + "+" + getString(R.string.ticket_yuan) + ((int) (backFlightInfo.tax + backFlightInfo.fuel))); //机建+燃油
        adviceAdultOtherNumText.setText("x" + data.total_audlt_passengers / 2 + getString(R.string.ticket_person));
        if (data.total_child_passengers != 0) {
            // Children use childPrice here, against childSettlePrice in the settled table.
            adviceChildGoPriceText.setText(getString(R.string.ticket_yuan) + (int) flightInfo.childPrice); //公布价
            adviceChildGoNumText.setText("x" + data.total_child_passengers / 2 + getString(R.string.ticket_person));

            adviceChildBackPriceText.setText(getString(R.string.ticket_yuan) + (int) backFlightInfo.childPrice);
            adviceChildBackNumText.setText("x" + data.total_child_passengers / 2 + getString(R.string.ticket_person));

            //童机建
            adviceChildOtherPriceText.setText(getString(R.string.ticket_yuan) + (int) (flightInfo.childTax + flightInfo.childFuel) + "+" + getString(R.string.ticket_yuan) + (int) (backFlightInfo.childTax + backFlightInfo.childFuel));
            adviceChildOtherNumText.setText("x" + data.total_child_passengers / 2 + getString(R.string.ticket_person));
        }

        // Truncated to an int like the settled total.
        advicePriceText.setText(getString(R.string.ticket_yuan) + ((int) data.total_suggest_price));

        bindInsuranceViews();
    }

    /**
     * Clears both containers, then adds one row per insurance entry to each: name on the left,
     * count on the right, price left of the count with a 15dp gap, all 25dp high; the settled
     * table shows price and the advice table suggest_price.
     */
    private void bindInsuranceViews() {
        insuranceLayout.removeAllViews();
        adviceInsuranceLayout.removeAllViews();

        for (int i = 0; i < insuranceList.size(); i++) { //实际价格保险
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The local RelativeLayout shadows the insuranceLayout field; the field is reached
            // through this.insuranceLayout when the row is added.
            RelativeLayout insuranceLayout = new RelativeLayout(PayDetail2thActivity.this);
            insuranceLayout.setLayoutParams(lp);

            {
                RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, AppUtils.dp2px(PayDetail2thActivity.this, 25));
                rllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                TextView insuranceNameText = new TextView(PayDetail2thActivity.this);
                insuranceNameText.setText(insuranceList.get(i).insuranceInfo.show_name);
                insuranceNameText.setTextSize(16);
                insuranceNameText.setTextColor(getResources().getColor(R.color.text_airticket_gray_dark));
                insuranceNameText.setLayoutParams(rllp);

                RelativeLayout.LayoutParams rllpp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, AppUtils.dp2px(PayDetail2thActivity.this, 25));
                rllpp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                TextView insuranceNumText = new TextView(PayDetail2thActivity.this);
                // The id lets the price view be placed LEFT_OF the count; every row reuses it,
                // which works because the rule resolves among siblings within each row's own
                // RelativeLayout.
                insuranceNumText.setId(1000001);
                insuranceNumText.setText(formatCount(insuranceList.get(i).num + ""));
                insuranceNumText.setTextSize(16);
                insuranceNumText.setTextColor(getResources().getColor(R.color.text_airticket_gray_light));
                insuranceNumText.setLayoutParams(rllpp);

                RelativeLayout.LayoutParams rllppp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, AppUtils.dp2px(PayDetail2thActivity.this, 25));
                rllppp.addRule(RelativeLayout.LEFT_OF, 1000001);
                rllppp.rightMargin = AppUtils.dp2px(PayDetail2thActivity.this, 15);
                TextView insurancePriceText = new TextView(PayDetail2thActivity.this);
                insurancePriceText.setText(formatYuan(insuranceList.get(i).insuranceInfo.price));
                insurancePriceText.setTextSize(16);
                insurancePriceText.setTextColor(getResources().getColor(R.color.text_airticket_num));
                insurancePriceText.setLayoutParams(rllppp);

                // Placement comes from the rules referring by id, so the order of adding these
                // views does not move them.
                insuranceLayout.addView(insuranceNameText, rllp);
                insuranceLayout.addView(insurancePriceText, rllppp);
                insuranceLayout.addView(insuranceNumText, rllpp);
            }

            this.insuranceLayout.addView(insuranceLayout);
        }

        for (int i = 0; i < insuranceList.size(); i++) { //官网价格保险
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            RelativeLayout insuranceLayout = new RelativeLayout(PayDetail2thActivity.this);
            insuranceLayout.setLayoutParams(lp);

            {
                RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, AppUtils.dp2px(PayDetail2thActivity.this, 25));
                rllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                TextView insuranceNameText = new TextView(PayDetail2thActivity.this);
                insuranceNameText.setText(insuranceList.get(i).insuranceInfo.show_name);
                insuranceNameText.setTextSize(16);
                insuranceNameText.setTextColor(getResources().getColor(R.color.text_airticket_gray_dark));
                insuranceNameText.setLayoutParams(rllp);

                RelativeLayout.LayoutParams rllpp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, AppUtils.dp2px(PayDetail2thActivity.this, 25));
                rllpp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                TextView insuranceNumText = new TextView(PayDetail2thActivity.this);
                // The advice table uses its own id with the same LEFT_OF placement.
                insuranceNumText.setId(1000002);
                insuranceNumText.setText(formatCount(insuranceList.get(i).num + ""));
                insuranceNumText.setTextSize(16);
                insuranceNumText.setTextColor(getResources().getColor(R.color.text_airticket_gray_light));
                insuranceNumText.setLayoutParams(rllpp);

                RelativeLayout.LayoutParams rllppp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, AppUtils.dp2px(PayDetail2thActivity.this, 25));
                rllppp.addRule(RelativeLayout.LEFT_OF, 1000002);
                rllppp.rightMargin = AppUtils.dp2px(PayDetail2thActivity.this, 15);
                TextView insurancePriceText = new TextView(PayDetail2thActivity.this);
                insurancePriceText.setText(formatYuan(insuranceList.get(i).insuranceInfo.suggest_price));
                insurancePriceText.setTextSize(16);
                insurancePriceText.setTextColor(getResources().getColor(R.color.text_airticket_num));
                insurancePriceText.setLayoutParams(rllppp);

                insuranceLayout.addView(insuranceNameText, rllp);
                insuranceLayout.addView(insurancePriceText, rllppp);
                insuranceLayout.addView(insuranceNumText, rllpp);
            }
            adviceInsuranceLayout.addView(insuranceLayout);
        }
    }

    /**
     * Builds the count label, so "2" becomes "x2" followed by the per string.
     */
    private String formatCount(String num) {
        return "x" + num + getString(R.string.per);
    }

    /**
     * Prefixes the amount text, kept as received, with the yuan sign string.
     */
    private String formatYuan(String amount) {
        return getString(R.string.sign_yuan) + amount;
    }

    /**
     * Does nothing when the tapped tab is already selected; otherwise gives the chosen tab the
     * pressed background and green text, resets the other to normal and dark grey, updates
     * goTripSelected and rebinds the flight section.
     */
    private void switchTrip(boolean goTrip) {
        if (goTrip != goTripSelected) {
            if (goTrip) {
                goTab.setBackgroundResource(R.drawable.bg_airticket_tab_press);
                goTab.setTextColor(Color.parseColor("#01bc62"));

                backTab.setBackgroundResource(R.drawable.bg_airticket_tab_nomal);
                backTab.setTextColor(Color.parseColor("#333333"));

                goTripSelected = true;
                bindSelectedFlight();
            } else {
                backTab.setBackgroundResource(R.drawable.bg_airticket_tab_press);
                backTab.setTextColor(Color.parseColor("#01bc62"));

                goTab.setBackgroundResource(R.drawable.bg_airticket_tab_nomal);
                goTab.setTextColor(Color.parseColor("#333333"));

                goTripSelected = false;
                bindSelectedFlight();
            }
        }
    }

    /**
     * 网络错误
     */
    private void showNetworkError() {
        // Retry runs the full load again, and on success the page is bound anew.
        stateView.showError(new AlertView.RetryListener() {
            @Override
            public void onRetry() {
                loadOrderDetail();
            }
        }, null);
    }

    /**
     * 隐藏所有错误页面
     */
    private void hideStateView() {
        // Called on each successful load before binding.
        stateView.hide();
    }

    @Override
    public void onBackPressed() {
        // The query screen is started before super.onBackPressed finishes this page, matching the
        // back icon in the title bar.
        Intent intent = new Intent(this, TicketQueryActivity.class);
        AppUtils.startActivityAnim(this, intent);
        super.onBackPressed();
    }
}
