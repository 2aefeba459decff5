/*
 * Shows one air-ticket order loaded from the server by order number, and lets the user pay,
 * cancel, or apply for a refund or invalidation. The order is fetched when data is first set up
 * and again on each resume. A successful response is parsed into orderDetail and handed to a chain
 * of bind methods, each filling one part of the screen: status, price breakdown, flight,
 * passengers, contact, and action buttons. The status text kept in orderStatus is shared state:
 * the passenger adapter reads it when drawing rows, the cancel callback overwrites it, and finish
 * returns it to the caller as a result extra.
 */
package com.pelrirex.xunjia.common.airticket.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.airticket.model.AirticketOrderListDetailInfo;
import com.pelrirex.xunjia.common.airticket.model.AirticketOrderListDetailInfo.AirticketOrderDetail;
import com.pelrirex.xunjia.common.airticket.model.AirticketOrderListDetailInfo.PassengerInfo;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.customviews.CenterPictureTextView;
import com.pelrirex.xunjia.common.frame.customviews.FullDisplayListView;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.ui.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.ui.dialog.AgreeDialog;
import com.pelrirex.xunjia.common.frame.ui.entities.CustomDataModel;
import com.pelrirex.xunjia.common.frame.ui.webview.CommonWebViewActivity;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog2;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.purchase.OrderBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Detail and payment screen for one air-ticket order, opened from an intent carrying the order
 * number and an optional EnterType.
 */
public class TicketDetailActivity extends OrderBaseActivity {

    private ScrollView scrollView = null;
    private TextView statusText = null; // 订单支付状态
    private TextView priceText = null; // 总价格
    private TextView priceDetailToggle = null; // 价格详情按钮
    private ImageView priceArrow = null; // 小三角箭头点击按钮
    private LinearLayout payRemindLayout = null; //支付提醒布局
    private TextView payRemindText = null; //剩余时间提醒
    private View priceDetailView = null; // 价格详情布局
    /**
     * Toggled only by the price-detail click handler; it picks which branch the next click takes.
     */
    private boolean priceDetailExpanded = false; // 价格详情是否展开
    /**
     * Views for the price breakdown of what was charged. The advice* group below mirrors them with
     * suggested prices.
     */
    private LinearLayout ticketLayout = null;
    private TextView ticketPriceText = null;
    private LinearLayout adultPriceLayout = null;
    private TextView personTypeText = null;
    private TextView wayPriceText = null;
    private TextView wayNumText = null;
    private TextView otherPriceText = null;
    private TextView otherNumText = null;
    private LinearLayout insuranceLayout = null;
    private View dividerView = null;

    private LinearLayout adviceLayout = null;
    private TextView advicePriceText = null;
    private LinearLayout adviceAdultLayout = null;
    private TextView advicePersonTypeText = null;
    private TextView adviceWayPriceText = null;
    private TextView adviceWayNumText = null;
    private TextView adviceOtherPriceText = null;
    private TextView adviceOtherNumText = null;
    private LinearLayout adviceInsuranceLayout = null;


    private TextView fromDateCityText = null;
    private TextView toCityText = null;
    private TextView timeAirportText = null;
    private TextView airlineMealText = null;
    private TextView cabinText = null;
    private TextView discountRebateText = null;
    private TextView otherPriceInfoText = null;
    private TextView orderCodeText = null;
    private TextView createTimeText = null;
    private TextView quitAlterDescText = null;

    private TextView pnrText = null;
    private ImageView refreshIcon = null;
    private FullDisplayListView passengerListView = null;

    private TextView agentNameText = null;
    private TextView agentPhoneText = null;

    private LinearLayout payAndCancelLayout = null;
    private TextView payButton = null;
    private TextView cancelButton = null;
    private LinearLayout applyRefundLayout = null;
    private TextView applyRefundButton = null;
    private TextView applyInvalidButton = null;

    private LinearLayout emptyLayout = null;
    private LinearLayout networkErrorLayout = null;
    private RelativeLayout alertLayout = null;
    private CenterPictureTextView warmRefreshView = null; // 网络异常界面的刷新按钮
    private TitleBar titleBar = null;

    /***
     * 是否可以操作（是否正在处于支付状态）
     ***/
    private boolean canPay = false;
    /**
     * Stays null until the first response parses. showErrorIfEmpty uses null to mean nothing
     * loaded, and openPayPage reads its payment URL.
     */
    private AirticketOrderListDetailInfo orderDetail = null;
    private BaseListAdapter<PassengerInfo> passengerAdapter = null;

    /**
     * Read from the intent in initParams and sent with every detail and cancel request; refund and
     * invalidation intents also carry it.
     */
    private String orderNo = "";
    /**
     * Server-provided status text, compared by equality with string resources rather than by a
     * code. It is set by bindOrderStatus and by a successful cancel, read by the passenger
     * adapter, and returned to the caller from finish.
     */
    private String orderStatus = "";
    private String totalPrice = "0";
    /**
     * Refund and change rules text shown in a dialog when the rules link is tapped. An empty value
     * hides the link.
     */
    private String tgqSummary = "";

    /**
     * Replaced by the server's list in bindPassengers, then passed to the refund and invalidation
     * screens.
     */
    private ArrayList<PassengerInfo> passengers = new ArrayList<AirticketOrderListDetailInfo.PassengerInfo>();
    /**
     * LOOK means viewing an existing order; PAY means the screen was opened to pay. It picks the
     * title and the enter_type request parameter.
     */
    private EnterType enterType = EnterType.LOOK;
    /***
     * 加载对话框
     ***/
    private LoadingDialog loadingDialog = null;

    /**
     * Runs every time the screen returns to the foreground, so status changes made elsewhere, such
     * as a payment or a refund request, show up. It relies on loadingDialog having been created in
     * initData.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onPageStart(this, "TicketDetailActivity");
        requestOrderDetail();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the content view already exists by the time
        // the superclass's creation step runs.
        setContentView(R.layout.activity_ticket_pay_new);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initParams() {
        // Reset first so a value left from an earlier call cannot carry over.
        enterType = EnterType.LOOK;
        Intent intent = getIntent();
        orderNo = intent.getStringExtra("order_no");
        // A missing extra keeps the LOOK default set above.
        EnterType type = (EnterType) intent.getSerializableExtra("enter_type");
        if (type != null) {
            enterType = type;
        }
        // In PAY mode a close broadcast goes out before the screen is shown, so other order pages
        // that react to that action go away.
        if (enterType == EnterType.PAY) {
            // 支付页面，进来时，关掉其他订单页面
            sendBroadcast(new Intent("com.pelrirex.xunjia.common.purchase.OrderBaseActivity.CLOSE"));
        }
    }

    /**
     * Only looks up views. No listeners or data are attached here.
     */
    @Override
    public void initViews() {
        scrollView = (ScrollView) findViewById(R.id.sv_activity_ticket_pay);
        statusText = (TextView) findViewById(R.id.tv_order_status);
        priceText = (TextView) findViewById(R.id.tv_order_price);
        priceDetailToggle = (TextView) findViewById(R.id.tv_order_price_detail);
        priceArrow = (ImageView) findViewById(R.id.iv_order_price_detail);
        payRemindLayout = (LinearLayout) findViewById(R.id.ll_pay_remind);
        payRemindText = (TextView) findViewById(R.id.tv_pay_remind);
        priceDetailView = findViewById(R.id.include_top_ticket_info_detail);

        ticketLayout = (LinearLayout) findViewById(R.id.ll_ticket);
        ticketPriceText = (TextView) findViewById(R.id.tv_ticket_price);
        adultPriceLayout = (LinearLayout) findViewById(R.id.ll_order_ticket_price_adult);
        personTypeText = (TextView) findViewById(R.id.tv_ticket_person_type);
        wayPriceText = (TextView) findViewById(R.id.tv_ticket_way_price);
        wayNumText = (TextView) findViewById(R.id.tv_ticket_way_num);
        otherPriceText = (TextView) findViewById(R.id.tv_ticket_other_price);
        otherNumText = (TextView) findViewById(R.id.tv_ticket_other_num);
        insuranceLayout = (LinearLayout) findViewById(R.id.ll_insurance);
        dividerView = findViewById(R.id.vgrap);

        adviceLayout = (LinearLayout) findViewById(R.id.ll_ticket_advice);
        advicePriceText = (TextView) findViewById(R.id.tv_ticket_price_advice);
        adviceAdultLayout = (LinearLayout) findViewById(R.id.ll_order_ticket_price_adult_advice);
        advicePersonTypeText = (TextView) findViewById(R.id.tv_ticket_person_type_advice);
        adviceWayPriceText = (TextView) findViewById(R.id.tv_ticket_way_price_advice);
        adviceWayNumText = (TextView) findViewById(R.id.tv_ticket_way_num_advice);
        adviceOtherPriceText = (TextView) findViewById(R.id.tv_ticket_other_price_advice);
        adviceOtherNumText = (TextView) findViewById(R.id.tv_ticket_other_num_advice);
        adviceInsuranceLayout = (LinearLayout) findViewById(R.id.ll_insurance_advice);

        fromDateCityText = (TextView) findViewById(R.id.tv_ticket_info_from_date_week_city);
        toCityText = (TextView) findViewById(R.id.tv_ticket_info_to_city);
        timeAirportText = (TextView) findViewById(R.id.tv_ticket_info_from_time_airport_to_time_airport);
        airlineMealText = (TextView) findViewById(R.id.tv_ticket_info_airline_eat);
        cabinText = (TextView) findViewById(R.id.tv_ticket_info_bunk_name);
        discountRebateText = (TextView) findViewById(R.id.tv_ticket_info_price_discount_rebate);
        otherPriceInfoText = (TextView) findViewById(R.id.tv_ticket_info_other_price);
        orderCodeText = (TextView) findViewById(R.id.tv_ticket_info_code);
        createTimeText = (TextView) findViewById(R.id.tv_ticket_info_create_time);
        quitAlterDescText = (TextView) findViewById(R.id.tv_ticket_info_quit_alter_desc);

        pnrText = (TextView) findViewById(R.id.tv_person_info_pnr);
        refreshIcon = (ImageView) findViewById(R.id.iv_person_status_refresh);
        passengerListView = (FullDisplayListView) findViewById(R.id.lv_person_info);

        agentNameText = (TextView) findViewById(R.id.tv_agent_name);
        agentPhoneText = (TextView) findViewById(R.id.tv_agent_telephone);

        payAndCancelLayout = (LinearLayout) findViewById(R.id.ll_pay_and_cancle);
        payButton = (TextView) findViewById(R.id.tv_order_pay);
        cancelButton = (TextView) findViewById(R.id.tv_cancle_rder);
        applyRefundLayout = (LinearLayout) findViewById(R.id.ll_apply_refnd_and_invalid);
        applyRefundButton = (TextView) findViewById(R.id.tv_apply_refund);
        applyInvalidButton = (TextView) findViewById(R.id.tv_apply_invalid);
        emptyLayout = (LinearLayout) findViewById(R.id.llEmpty);
        networkErrorLayout = (LinearLayout) findViewById(R.id.llWarnNetworkError);
        alertLayout = (RelativeLayout) findViewById(R.id.rlAlert);
        warmRefreshView = (CenterPictureTextView) findViewById(R.id.purchase_warm_refresh);
    }

    /**
     * The empty layout stays up until a request succeeds. The loading dialog must exist before
     * requestOrderDetail runs, because the request goes through it.
     */
    @Override
    public void initData() {
        emptyLayout.setVisibility(View.VISIBLE);
        titleBar = new TitleBar(this, new TitleBar.TitleBarListener() {

            @Override
            public void onRightClick() {
                showServiceDialog();
            }
        });
        // The right title button opens the customer service dialog.
        titleBar.setRightButton(R.string.airticket_service, R.color.transparent, Color.parseColor("#666666"));
        loadingDialog = new LoadingDialog(this, getString(R.string.loading));
        // Attaching the dialog to alertLayout puts its spinner inside this screen's alert area.
        loadingDialog.attachTo(alertLayout);
        requestOrderDetail();
        // The adapter is created after the request is issued. The request is asynchronous and its
        // callback only reaches the adapter through bindPassengers, which runs when a response
        // arrives.
        initPassengerAdapter();
        // 看单页与支付页使用不同的标题
        if (enterType == EnterType.LOOK) {
            // Only LOOK gets the details title. PAY gets the payment title.
            titleBar.setTitle(getResources().getString(R.string.air_ticket_details));
        } else {
            titleBar.setTitle(getResources().getString(R.string.ticket_order_detail_pay_title));
        }
    }

    /**
     * Confirmation dialog for calling customer service. Only the OK button has a handler here, and
     * it opens the dialer.
     */
    private void showServiceDialog() {
        final AgreeDialog dialog = new AgreeDialog(this);
        dialog.setOkTextRes(R.string.airticket_call_phone);
        dialog.setCancelTextRes(R.string.cancel);
        dialog.setTitle(R.string.airticket_service);
        dialog.setTitleTextRes(R.string.airticket_service_tip);
        dialog.getOkLayout().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the dialer starts, so it is not still showing
                // when the user comes back.
                dialog.dismiss();
                // ACTION_DIAL opens the dialer with the number filled in, which needs no
                // permission.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:4000000000");
                intent.setData(data);
                startActivity(intent);
            }
        });

        dialog.show();

    }

    /**
     * The price text and its arrow share one handler case, so tapping either one toggles the price
     * detail.
     */
    @Override
    public void initListeners() {
        priceDetailToggle.setOnClickListener(onClickListener);
        priceArrow.setOnClickListener(onClickListener);
        quitAlterDescText.setOnClickListener(onClickListener);
        refreshIcon.setOnClickListener(onClickListener);

        payButton.setOnClickListener(onClickListener);
        cancelButton.setOnClickListener(onClickListener);
        applyRefundButton.setOnClickListener(onClickListener);
        applyInvalidButton.setOnClickListener(onClickListener);
        warmRefreshView.setOnClickListener(onClickListener);
        // Scrolls back to the top so the status and price area is visible first.
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * Fetches the order. LOOK sends enter_type "2" and PAY sends "1". Every callback path
     * dismisses the loading dialog and then updates the error layout, so the spinner never stays
     * up once the request ends.
     */
    private void requestOrderDetail() {
        Map<String, String> params = new HashMap<String, String>();
        // The user id comes from the static session, so a user must already be logged in for the
        // request to identify them.
        params.put("uid", UserSession.UserInfo.uid);
        params.put("order_no", orderNo);
        AppUtils.logDebug("TicketDetailActivity", "mOrderNo " + orderNo);
        params.put("enter_type", enterType == EnterType.LOOK ? "2" : "1");
        loadingDialog.request(ApiUrls.ORDER_DETAIL, params, new HttpRequest.HttpCallback() {

            @Override
            public void onServiceError(int code) {
                loadingDialog.dismiss();
                AppUtils.logDebug("TicketDetailActivity", "serviceError");
                showErrorIfEmpty();
            }

            @Override
            public void onResponseSuccess(String response) {
                // The empty placeholder is hidden as soon as any success arrives, even if the body
                // later fails to parse.
                emptyLayout.setVisibility(View.GONE);
                loadingDialog.dismiss();
                AppUtils.logDebug("TicketDetailActivity", response);
                parseOrderResponse(response);
                // Runs after parsing so the error layout reflects whether orderDetail was set.
                showErrorIfEmpty();
            }

            @Override
            public void onResponseError(int code) {
                loadingDialog.dismiss();
                showErrorIfEmpty();
            }

            @Override
            public void onResolveDataError(Exception e) {
                loadingDialog.dismiss();
                showErrorIfEmpty();
            }

            @Override
            public void onComplete() {
                loadingDialog.dismiss();
                showErrorIfEmpty();
            }
        }, true, false);
    }

    /**
     * Builds one passenger row: name, passenger type, ID, ticket number, per-insurance status
     * lines, and refund state. The row depends on the shared orderStatus, so it must be set before
     * the adapter is notified.
     */
    private void initPassengerAdapter() {
        passengerAdapter = new BaseListAdapter<AirticketOrderListDetailInfo.PassengerInfo>(this, R.layout.item_ticketpay_person_new) {
            @SuppressLint("InlinedApi")
            @Override
            protected void convert(ViewHolder helper, AirticketOrderListDetailInfo.PassengerInfo item, int position) {
                helper.setText(R.id.tv_ticketpay_person_name, item.name);
                // A person_type of "1" picks the passenger_is_child_no text; any other value picks
                // passenger_is_child_yes.
                if ("1".equals(item.person_type)) {
                    helper.setText(R.id.tv_ticketpay_person_type, getString(R.string.passenger_is_child_no));
                } else {
                    helper.setText(R.id.tv_ticketpay_person_type, getString(R.string.passenger_is_child_yes));
                }
                helper.setText(R.id.tv_ticketpay_person_idcard, item.identity_name);
                helper.setText(R.id.tv_ticketpay_person_identityNo, item.identity_no);
                // An empty ticket number shows a waiting-for-ticket message instead of a blank.
                if ("".equals(item.ticket_no)) {
                    helper.setText(R.id.tv_ticketpay_person_ticketNo, getString(R.string.ticket_order_detail_ticket_wait_info));
                } else {
                    helper.setText(R.id.tv_ticketpay_person_ticketNo, item.ticket_no);
                }

                //插入保险
                helper.getView(R.id.ll_ticketpay_person_insurance).setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout insuraceLayout = (LinearLayout) helper.getView(R.id.ll_ticketpay_person_insurance);
                // Clearing first keeps a row that is bound again from stacking a second copy of
                // its insurance lines.
                insuraceLayout.removeAllViews();
                for (int j = 0; j < item.insurances.size(); j++) {
                    TextView insuranceText = new TextView(TicketDetailActivity.this);
                    insuranceText.setLayoutParams(layoutParams);
                    insuranceText.setTextSize(14);
                    insuranceText.setTextColor(getResources().getColor(R.color.text_airticket_gray_light));
                    // Every line starts with the insurance name and a one-character full-width
                    // colon. The colored span begins just after it: for a show_name of "Delay" (5
                    // chars) the prefix is "Delay：" (6 chars), so spanStart is 6 and only the
                    // status text after it is colored.
                    String insuranceName = item.insurances.get(j).show_name + "：";
                    // For four statuses (ticket_status_1, negative_3, negative_4 and negative_5)
                    // the line shows a fixed uncolored text. For every other status it shows the
                    // server's status_cn in the highlight color.
                    if (!getString(R.string.ticket_status_1).equals(orderStatus) &&
                           !getString(R.string.ticket_status_negative_3).equals(orderStatus) &&
                                   !getString(R.string.ticket_status_negative_4).equals(orderStatus) &&
                                   !getString(R.string.ticket_status_negative_5).equals(orderStatus)) {
                        String insuranceStatus = insuranceName + item.insurances.get(j).status_cn;
                        SpannableStringBuilder insurance = new SpannableStringBuilder();
                        insurance.append(insuranceStatus);
                        int spanStart = item.insurances.get(j).show_name.length() + 1;
                        insurance.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_airticket_num)), spanStart, insuranceStatus.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        insuranceText.setText(insurance);
                    } else {//保险不再支持购买
                        String insuranceStatus = insuranceName + getString(R.string.ticket_insurance_status_5);
                        insuranceText.setText(insuranceStatus);
                    }
                    // An insurance whose status is "1" gets its text replaced with the product
                    // number, or with a fallback text when the number is empty. This runs after
                    // the branch above, so it wins whatever the order status is.
                    if ("1".equals(item.insurances.get(j).status)) {
                        String insuraceContent = item.insurances.get(j).show_name + "：";
                        if (!"".equals(item.insurances.get(j).product_no)) {
                            insuraceContent = insuraceContent + item.insurances.get(j).product_no;
                        } else {
                            insuraceContent = insuraceContent + getString(R.string.ticket_insurance_status_1);
                        }

                        SpannableStringBuilder insurancePrice = new SpannableStringBuilder();
                        insurancePrice.append(insuraceContent);
                        int spanStart = item.insurances.get(j).show_name.length() + 1;
                        insurancePrice.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_airticket_num)), spanStart, insuraceContent.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        insuranceText.setText(insurancePrice);
                    }
                    insuraceLayout.addView(insuranceText, layoutParams);
                }

                // 以下订单状态不显示电子机票号
                if (getString(R.string.ticket_status_1).equals(orderStatus) ||
                        getString(R.string.ticket_status_negative_3).equals(orderStatus) ||
                        getString(R.string.ticket_status_negative_4).equals(orderStatus) ||
                        getString(R.string.ticket_status_negative_5).equals(orderStatus)) {
                    helper.getView(R.id.ll_ticketpay_person_ticketNo).setVisibility(View.GONE);
                } else {
                    helper.getView(R.id.ll_ticketpay_person_ticketNo).setVisibility(View.VISIBLE);
                }

                //退废票
                if ("0".equals(item.refund_status)) {
                    helper.getView(R.id.ll_ticketpay_person_refund).setVisibility(View.GONE);
                } else {
                    helper.getView(R.id.ll_ticketpay_person_refund).setVisibility(View.VISIBLE);
                }
                if ("3".equals(item.refund_status) || "4".equals(item.refund_status)) {
                    helper.getView(R.id.ll_ticketpay_person_refund_detail).setVisibility(View.VISIBLE);
                } else {
                    helper.getView(R.id.ll_ticketpay_person_refund_detail).setVisibility(View.GONE);
                }
                // Each nonzero code sets a name label and a status text: 1 and 2 are waiting, 3
                // and 4 are successful, and negative codes are failed. Only 3 and 4 fill in the
                // refund money and tax.
                if ("1".equals(item.refund_status)) {
                    helper.setText(R.id.tv_ticketpay_person_refund_status_name, getString(R.string.ticket_apply_tip_refund_name));
                    helper.setText(R.id.tv_ticketpay_person_refund_status, getString(R.string.ticket_apply_tip_refund_wait));
                } else if ("2".equals(item.refund_status)) {
                    helper.setText(R.id.tv_ticketpay_person_refund_status_name, getString(R.string.ticket_apply_tip_invalid_name));
                    helper.setText(R.id.tv_ticketpay_person_refund_status, getString(R.string.ticket_apply_tip_invalid_wait));
                } else if ("3".equals(item.refund_status)) {
                    helper.setText(R.id.tv_ticketpay_person_refund_status_name, getString(R.string.ticket_apply_tip_refund_name));
                    helper.setText(R.id.tv_ticketpay_person_refund_status, getString(R.string.ticket_apply_tip_refund_success));
                    helper.setText(R.id.tv_ticketpay_person_refund_money, item.refund_money);
                    helper.setText(R.id.tv_ticketpay_person_refund_tax, item.refund_tax);
                } else if ("4".equals(item.refund_status)) {
                    helper.setText(R.id.tv_ticketpay_person_refund_status_name, getString(R.string.ticket_apply_tip_invalid_name));
                    helper.setText(R.id.tv_ticketpay_person_refund_status, getString(R.string.ticket_apply_tip_invalid_success));
                    helper.setText(R.id.tv_ticketpay_person_refund_money, item.refund_money);
                    helper.setText(R.id.tv_ticketpay_person_refund_tax, item.refund_tax);
                } else if ("-1".equals(item.refund_status)) {
                    helper.setText(R.id.tv_ticketpay_person_refund_status_name, getString(R.string.ticket_apply_tip_refund_name));
                    helper.setText(R.id.tv_ticketpay_person_refund_status, getString(R.string.ticket_apply_tip_refund_fail));
                } else if ("-2".equals(item.refund_status)) {
                    helper.setText(R.id.tv_ticketpay_person_refund_status_name, getString(R.string.ticket_apply_tip_refund_name));
                    helper.setText(R.id.tv_ticketpay_person_refund_status, getString(R.string.ticket_apply_tip_invalid_fail));
                } else if ("-3".equals(item.refund_status)) {
                    helper.setText(R.id.tv_ticketpay_person_refund_status_name, getString(R.string.ticket_apply_tip_refund_name));
                    helper.setText(R.id.tv_ticketpay_person_refund_status, getString(R.string.ticket_apply_tip_refund_fail));
                } else if ("-4".equals(item.refund_status)) {
                    helper.setText(R.id.tv_ticketpay_person_refund_status_name, getString(R.string.ticket_apply_tip_invalid_name));
                    helper.setText(R.id.tv_ticketpay_person_refund_status, getString(R.string.ticket_apply_tip_invalid_fail));
                }
            }
        };
        passengerListView.setAdapter(passengerAdapter);
    }

    /**
     * Parses the JSON and runs the bind steps in a fixed order. bindOrderStatus must come before
     * bindPassengers, because the rows the adapter redraws read orderStatus.
     */
    private void parseOrderResponse(String response) {
        try {
            // orderDetail is assigned before the checks below. A response with no data or no
            // passengers still counts as loaded for showErrorIfEmpty, even though nothing gets
            // bound.
            orderDetail = AppUtils.fromJson(response, AirticketOrderListDetailInfo.class);
            if (orderDetail == null || orderDetail.data == null || orderDetail.data.passengers == null
                    || orderDetail.data.passengers.size() <= 0) {
                return;
            }
            bindOrderStatus(orderDetail); // 绑定订单状态
            bindPriceInfo(orderDetail);
            bindFlightInfo(orderDetail); // 绑定机票信息
            bindPassengers(orderDetail); // 绑定旅客信息
            bindContact(orderDetail); // 绑定服务人员信息
            bindButtons(orderDetail);
        } catch (Exception e) {
            AppUtils.logError("TicketDetailActivity", "getobject:" + e);
        }
    }

    /**
     * Stores the status text and total price, shows the payment countdown text only for
     * ticket_status_1, and colors the status.
     */
    private void bindOrderStatus(AirticketOrderListDetailInfo orderDetail) {
        AirticketOrderDetail detail = orderDetail.data;
        orderStatus = detail.order_status_cn;
        totalPrice = detail.total_price;
        if (getString(R.string.ticket_status_1).equals(orderStatus)) {
            payRemindText.setVisibility(View.VISIBLE);
            canPay = true;
        } else {
            payRemindText.setVisibility(View.GONE);
            canPay = false;
        }
        setStatusColor(detail.order_status_cn);
        statusText.setText(detail.order_status_cn);
        priceText.setText(getString(R.string.sign_yuan) + totalPrice);
        // The expiry time is inserted into the remind template with String.format. The text is set
        // even when the remind view is hidden.
        String remind = String.format(getResources().getString(R.string.ticket_order_detail_pay_remind), detail.expire_time);
        payRemindText.setText(remind);
    }

    @SuppressLint("InlinedApi")
    private void bindPriceInfo(AirticketOrderListDetailInfo orderDetail) {
        ticketPriceText.setText(formatPrice(orderDetail.data.order_detail.detailTotalPrice));
        advicePriceText.setText(formatPrice(orderDetail.data.order_detail.detailAdviceTotalPrice));

        wayPriceText.setText(formatPrice(orderDetail.data.order_detail.detailUnitPrice));
        adviceWayPriceText.setText(formatPrice(orderDetail.data.order_detail.detailAdviceUnitPrice));
        // One count, detailNum, is used for both the fare row and the other-charges row in both
        // columns. formatCount("2") gives "x2" followed by the per-unit text.
        wayNumText.setText(formatCount(orderDetail.data.order_detail.detailNum));
        adviceWayNumText.setText(formatCount(orderDetail.data.order_detail.detailNum));
        otherNumText.setText(formatCount(orderDetail.data.order_detail.detailNum));
        adviceOtherNumText.setText(formatCount(orderDetail.data.order_detail.detailNum));

        if ("1".equals(orderDetail.data.order_detail.detailPersonType)) {
            personTypeText.setText(getString(R.string.passenger_type_adult));
            advicePersonTypeText.setText(getString(R.string.passenger_type_adult));
            // Tax and fuel must be integer strings. For tax "50" and fuel "120" the total is 170,
            // shown through formatPrice as the currency sign plus "170". A non-integer value
            // throws NumberFormatException, which parseOrderResponse catches, so the later bind
            // steps are skipped.
            int otherPrice = Integer.parseInt(orderDetail.data.flight_info.tax) + Integer.parseInt(orderDetail.data.flight_info.fuel);
            otherPriceText.setText(formatPrice(otherPrice + ""));
            adviceOtherPriceText.setText(formatPrice(otherPrice + ""));
        } else {
            personTypeText.setText(getString(R.string.passenger_type_child));
            advicePersonTypeText.setText(getString(R.string.passenger_type_child));
            // The child branch uses the separate child tax and child fuel fields, added the same
            // way.
            int otherPrice = Integer.parseInt(orderDetail.data.flight_info.childTax) + Integer.parseInt(orderDetail.data.flight_info.childFuel);
            otherPriceText.setText(formatPrice(otherPrice + ""));
            adviceOtherPriceText.setText(formatPrice(otherPrice + ""));
        }

        // Both containers are emptied first; otherwise each refresh would append another set of
        // insurance rows.
        insuranceLayout.removeAllViews();
        adviceInsuranceLayout.removeAllViews();
        for (int i = 0; i < orderDetail.data.order_detail.insurances.size(); i++) {
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            RelativeLayout layout = new RelativeLayout(this);
            layout.setLayoutParams(linearParams);

            // A rule value of -1 is RelativeLayout.TRUE, which turns the alignment on. Each row is
            // a fixed 25dp tall.
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(this, 25));
            textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            TextView nameText = new TextView(this);
            nameText.setText(orderDetail.data.order_detail.insurances.get(i).show_name);
            nameText.setTextSize(16);
            nameText.setTextColor(getResources().getColor(R.color.text_airticket_gray_dark));
            nameText.setLayoutParams(textParams);

            RelativeLayout.LayoutParams numberParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(this, 25));
            numberParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            TextView numberText = new TextView(this);
            // The fixed id only lets the price view below be placed left of this count view. Rules
            // resolve among siblings of one RelativeLayout, so every row can reuse the same id.
            numberText.setId(1000001);
            numberText.setText(formatCount(orderDetail.data.order_detail.insurances.get(i).product_num));
            numberText.setTextSize(16);
            numberText.setTextColor(getResources().getColor(R.color.text_airticket_gray_light));
            numberText.setLayoutParams(numberParams);

            RelativeLayout.LayoutParams priceParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(this, 25));
            priceParams.addRule(RelativeLayout.LEFT_OF, 1000001);
            // Leaves a 15dp gap between the price and the count at the right edge.
            priceParams.rightMargin = AppUtils.dpToPx(this, 15);
            TextView priceText = new TextView(this);
            priceText.setText(formatPrice(orderDetail.data.order_detail.insurances.get(i).price));
            priceText.setTextSize(16);
            priceText.setTextColor(getResources().getColor(R.color.text_airticket_num));
            priceText.setLayoutParams(priceParams);

            layout.addView(nameText, textParams);
            layout.addView(priceText, priceParams);
            layout.addView(numberText, numberParams);

            insuranceLayout.addView(layout);

            // Builds the same row for the advice column. The only difference is that it shows
            // suggest_price instead of price, and uses its own id for the LEFT_OF rule.
            LinearLayout.LayoutParams linearParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            RelativeLayout layout1 = new RelativeLayout(this);
            layout1.setLayoutParams(linearParams1);
            RelativeLayout.LayoutParams textParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(this, 25));
            textParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            TextView nameText1 = new TextView(this);
            nameText1.setText(orderDetail.data.order_detail.insurances.get(i).show_name);
            nameText1.setTextSize(16);
            nameText1.setTextColor(getResources().getColor(R.color.text_airticket_gray_dark));
            nameText1.setLayoutParams(textParams1);

            RelativeLayout.LayoutParams numberParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(this, 25));
            numberParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            TextView numberText1 = new TextView(this);
            numberText1.setId(1000002);
            numberText1.setText(formatCount(orderDetail.data.order_detail.insurances.get(i).product_num));
            numberText1.setTextSize(16);
            numberText1.setTextColor(getResources().getColor(R.color.text_airticket_gray_light));
            numberText1.setLayoutParams(numberParams1);

            RelativeLayout.LayoutParams priceParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(this, 25));
            priceParams1.addRule(RelativeLayout.LEFT_OF, 1000002);
            priceParams1.rightMargin = AppUtils.dpToPx(this, 15);
            TextView priceText1 = new TextView(this);
            priceText1.setText(formatPrice(orderDetail.data.order_detail.insurances.get(i).suggest_price));
            priceText1.setTextSize(16);
            priceText1.setTextColor(getResources().getColor(R.color.text_airticket_num));
            priceText1.setLayoutParams(priceParams1);
            layout1.addView(nameText1, textParams1);
            layout1.addView(priceText1, priceParams1);
            layout1.addView(numberText1, numberParams1);
            adviceInsuranceLayout.addView(layout1);
        }
    }

    /**
     * Puts an "x" before the count and the per-unit text after it, such as "x3" plus that text for
     * "3".
     */
    private String formatCount(String num) {
        return "x" + num + getString(R.string.per);
    }

    /**
     * Puts the currency sign before the amount string. The amount is used as given, with no
     * rounding or formatting.
     */
    private String formatPrice(String price) {
        return getString(R.string.sign_yuan) + price;
    }

    /**
     * Builds the flight lines by joining server fields with separator strings from resources.
     */
    private void bindFlightInfo(AirticketOrderListDetailInfo orderDetail) {
        AirticketOrderDetail detail = orderDetail.data;

        // A terminal of "--" means none, so it becomes empty instead of printing dashes.
        String fromAirport = !"--".equals(detail.flight_info.departTerminal) ? detail.flight_info.departTerminal : "";
        String toAirport = !"--".equals(detail.flight_info.arriveTerminal) ? detail.flight_info.arriveTerminal : "";
        // The city name is removed from the airport name so the city is not repeated. For city
        // "Beijing" and airport "Beijing Capital" this leaves " Capital". Every occurrence is
        // removed, not just a leading one.
        String fromName = detail.flight_info.departAirport.replace(detail.flight_info.departCityName, "");
        String toName = detail.flight_info.arriveAirport.replace(detail.flight_info.arriveCityName, "");

        fromDateCityText.setText(detail.flight_info.departDate + getString(R.string.ticket_detail_arriveTime) + detail.flight_info.departCityName);
        toCityText.setText(detail.flight_info.arriveCityName);
        timeAirportText.setText(detail.flight_info.departTime + getString(R.string.ticket_detail_departTime) + detail.flight_info.arriveTime
                + getString(R.string.ticket_detail_arriveTime) + fromName + fromAirport + getString(R.string.ticket_detail_arriveAirport) + toName
                + toAirport);

        String airlineMeal = detail.flight_info.airCompany + getString(R.string.ticket_detail_discount)
                + detail.flight_info.planesty;


        // Meal and transfer flags of "1" mean yes. Any other value, including a missing one, picks
        // the "no" text.
        if ("1".equals(detail.flight_info.meal)) {
            airlineMeal = airlineMeal + getString(R.string.ticket_detail_meal_yes);
        } else {
            airlineMeal = airlineMeal + getString(R.string.ticket_detail_meal_no);
        }

        if ("1".equals(detail.flight_info.transfer)) {
            airlineMeal = airlineMeal + getString(R.string.ticket_detail_transfer_yes);
        } else {
            airlineMeal = airlineMeal + getString(R.string.ticket_detail_transfer_no);
        }
        airlineMealText.setText(airlineMeal);
        cabinText.setText(detail.flight_info.cabin);
        discountRebateText.setText(getString(R.string.ticket_detail_fare) + detail.flight_info.fare +getString(R.string.ticket_detail_discount) + detail.flight_info.discount
                + getString(R.string.ticket_detail_rewRates) + detail.flight_info.rewRates +getString(R.string.ticket_point_sign));
        // Uses the same "1" passenger-type test as bindPriceInfo, so the tax line matches the
        // price breakdown.
        if ("1".equals(orderDetail.data.order_detail.detailPersonType)) {
            otherPriceInfoText.setText(getString(R.string.ticket_detail_tax_fuel) + detail.flight_info.tax + getString(R.string.ticket_detail_fuel)
                    + detail.flight_info.fuel);
        } else {
            otherPriceInfoText.setText(getString(R.string.ticket_detail_tax_fuel) + detail.flight_info.childTax
                    + getString(R.string.ticket_detail_fuel) + detail.flight_info.childFuel);
        }

        orderCodeText.setText(getString(R.string.ticket_detail_order_no) + detail.order_no);
        createTimeText.setText(getString(R.string.ticket_detail_create_time) + detail.create_time);

        //get alert desc
        tgqSummary = detail.flight_info.tgqSummary;
        // An empty summary hides the rules link, because tapping it would open an empty dialog.
        if ("".equals(tgqSummary)) {
            quitAlterDescText.setVisibility(View.GONE);
        } else {
            quitAlterDescText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the PNR between two resource strings and replaces the adapter contents with the
     * server's passengers.
     */
    private void bindPassengers(AirticketOrderListDetailInfo orderDetail) {
        AirticketOrderDetail detail = orderDetail.data;
        pnrText.setText(getString(R.string.ticket_detail_pnr_left) + detail.pnr + getString(R.string.ticket_detail_pnr_right));
        passengerAdapter.clear();
        passengerAdapter.addAll(detail.passengers);
        passengerAdapter.notifyDataSetChanged();
        // The list is kept so the refund and invalidation screens receive the passengers from the
        // latest response.
        passengers = detail.passengers;
    }

    private void bindContact(AirticketOrderListDetailInfo orderDetail) {
        AirticketOrderDetail detail = orderDetail.data;
        agentNameText.setText(detail.link_man);
        agentPhoneText.setText(detail.link_phone);
    }

    /**
     * Shows or hides the action areas. Pay and cancel, with the payment reminder, appear only for
     * ticket_status_1. The passenger refresh icon appears only for ticket_status_2.
     */
    private void bindButtons(AirticketOrderListDetailInfo orderDetail) {
        AirticketOrderDetail detail = orderDetail.data;

        if (getString(R.string.ticket_status_1).equals(detail.order_status_cn)) {
            payRemindLayout.setVisibility(View.VISIBLE);
            payAndCancelLayout.setVisibility(View.VISIBLE);
        } else {
            payRemindLayout.setVisibility(View.GONE);
            payAndCancelLayout.setVisibility(View.GONE);
        }

        if (getString(R.string.ticket_status_2).equals(detail.order_status_cn)) {
            refreshIcon.setVisibility(View.VISIBLE);
        } else {
            refreshIcon.setVisibility(View.GONE);
        }

        // The refund area is hidden only when both flags are "0". When it is shown, the refund
        // button follows can_apply_tuipiao and the invalidation button follows can_apply_feipiao.
        if ("0".equals(detail.can_apply_tuipiao) && "0".equals(detail.can_apply_feipiao)) {
            applyRefundLayout.setVisibility(View.GONE);
        } else {
            applyRefundLayout.setVisibility(View.VISIBLE);
            if ("0".equals(detail.can_apply_tuipiao)) {
                applyRefundButton.setVisibility(View.GONE);
            } else {
                applyRefundButton.setVisibility(View.VISIBLE);
            }
            if ("0".equals(detail.can_apply_feipiao)) {
                applyInvalidButton.setVisibility(View.GONE);
            } else {
                applyInvalidButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Why the screen was opened. It is passed through the intent as a Serializable extra under
     * "enter_type".
     */
    public enum EnterType {
        PAY, LOOK;
    }

    /**
     * One handler for every clickable view, chosen by view id.
     */
    View.OnClickListener onClickListener = new OnClickListener() {
        @Override
        @SuppressLint("NewApi")
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.tv_order_price_detail:
                case R.id.iv_order_price_detail:
                    // Expanding shows the detail view with an up arrow and clears the reminder
                    // bar's background. Collapsing restores the down arrow and the title
                    // background color.
                    if (priceDetailExpanded) {
                        priceDetailView.setVisibility(View.GONE);
                        priceDetailToggle.setText(getResources().getString(R.string.ticket_detail_label_new_open));
                        priceArrow.setBackground(getResources().getDrawable(R.drawable.ic_arrow_down));
                        payRemindLayout.setBackgroundColor(getResources().getColor(R.color.bg_title));
                        priceDetailExpanded = false;
                    } else {
                        priceDetailView.setVisibility(View.VISIBLE);
                        priceDetailToggle.setText(getResources().getString(R.string.ticket_detail_label_new_close));
                        priceArrow.setBackground(getResources().getDrawable(R.drawable.ic_arrow_up));
                        payRemindLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
                        priceDetailExpanded = true;
                    }
                    break;
                // Reloads the whole order, not just passenger states.
                case R.id.iv_person_status_refresh:
                    requestOrderDetail();
                    break;
                case R.id.tv_apply_refund: //退票
                    // The boolean picks the mode of the apply screen: true for refund, false for
                    // invalidation. Both get the order number and the current passengers.
                    Intent intent = TicketApplyRefundActivity.createIntent(TicketDetailActivity.this, true, orderNo, passengers);
                    AppUtils.startActivitySafely(TicketDetailActivity.this, intent);
                    break;
                case R.id.tv_apply_invalid: //废票
                    Intent intent1 = TicketApplyRefundActivity.createIntent(TicketDetailActivity.this, false, orderNo, passengers);
                    AppUtils.startActivitySafely(TicketDetailActivity.this, intent1);
                    break;
                case R.id.tv_ticket_info_quit_alter_desc:
                    new ConfirmDialog2(TicketDetailActivity.this).setContent(getString(R.string.ticket_detail_tgqSummary), tgqSummary, true).show();
                    break;
                case R.id.tv_cancle_rder:
                    showCancelDialog();
                    break;
                case R.id.tv_order_pay:
                    // Logs the pay button press to analytics before leaving for payment.
                    Analytics.onEvent(TicketDetailActivity.this, "XPurchase", "机票支付页“确认并支付”按钮");
                    openPayPage();
                    break;
                case R.id.purchase_warm_refresh:
                    requestOrderDetail();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Opens the payment URL in a web view. The pay button is only visible after a successful bind,
     * so orderDetail is set whenever this runs.
     */
    private void openPayPage() {
        CommonWebViewActivity.start2(this, orderDetail.data.finance_payment_url, true);
    }

    @SuppressLint("ResourceAsColor")
    private void setStatusColor(String orderStatusCn) {
        if (getString(R.string.ticket_status_wait_pay).equals(orderStatusCn)) {
            statusText.setTextColor(getResources().getColor(R.color.main_important_orange));
        } else if (getString(R.string.ticket_status_wait_ticket).equals(orderStatusCn)) {
            statusText.setTextColor(getResources().getColor(R.color.text_airticket_green));
        } else if (getString(R.string.ticket_status_has_ticket).equals(orderStatusCn)) {
            statusText.setTextColor(getResources().getColor(R.color.text_airticket_green));
        } else if (getString(R.string.ticket_status_faid_ticket).equals(orderStatusCn)) {
            statusText.setTextColor(getResources().getColor(R.color.white));
        } else if (getString(R.string.ticket_status_faid_pay).equals(orderStatusCn)) {
            statusText.setTextColor(getResources().getColor(R.color.white));
        } else if (getString(R.string.ticket_status_cancle).equals(orderStatusCn)) {
            statusText.setTextColor(getResources().getColor(R.color.white));
        } else if (getString(R.string.ticket_status_invaild).equals(orderStatusCn)) {
            statusText.setTextColor(getResources().getColor(R.color.white));
        } else if (getString(R.string.ticket_status_return_money).equals(orderStatusCn)) {
            statusText.setTextColor(getResources().getColor(R.color.white));
        } else {
            statusText.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Called at the end of every request callback, so the error layout always follows the latest
     * outcome.
     */
    private void showErrorIfEmpty() {
        // Shows the error layout while nothing has been loaded, and hides it once data exists.
        if (orderDetail == null) {
            networkErrorLayout.setVisibility(View.VISIBLE);
        } else {
            networkErrorLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page that onResume started, so each visible period is counted once.
        Analytics.onPageEnd(this, "TicketDetailActivity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles only the cancel request. On success it updates the screen locally instead of
     * fetching the order again.
     */
    HttpRequest.HttpCallback requestCallback = new HttpRequest.HttpCallback() {

        @Override
        public void onServiceError(int code) {
            AppUtils.logDebug("TicketDetailActivity", "serviceError--->" + code);
            loadingDialog.dismiss();
        }

        @Override
        public void onResponseSuccess(String json) {

            AppUtils.logDebug("TicketDetailActivity", "responseSuccessed--->" + json);
            loadingDialog.dismiss();
            CustomDataModel result = AppUtils.fromJson(json, CustomDataModel.class);
            // A status of "1" means the cancel succeeded. Any other value leaves the screen as it
            // was.
            if (result.status.equals("1")) {
                statusText.setText(getResources().getString(R.string.ticket_status_cancle));
                payAndCancelLayout.setVisibility(View.GONE);
                payRemindText.setVisibility(View.GONE);
                canPay = false;
                // Moves orderStatus to one of the four statuses that hide ticket numbers and fix
                // the insurance text, then redraws the passenger rows so they follow it. The
                // caller also receives this value when the screen finishes.
                orderStatus = getString(R.string.ticket_status_negative_3);
                passengerAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onResponseError(int code) {
            AppUtils.logDebug("TicketDetailActivity", "responseError--->" + code);
            loadingDialog.dismiss();
        }

        @Override
        public void onResolveDataError(Exception e) {
            AppUtils.logDebug("TicketDetailActivity", "resolveDataError--->" + e);
            loadingDialog.dismiss();
        }

        @Override
        public void onComplete() {
            loadingDialog.dismiss();
        }
    };

    /**
     * The result must be set before super.finish, or the caller would not receive it.
     */
    @Override
    public void finish() {
        setResultStatus();
        super.finish();
    }

    /**
     * Returns the last known status text under "OrderStatus", or an empty string if nothing ever
     * loaded. The result code is the fixed value 123.
     */
    private void setResultStatus() {
        Intent intent = new Intent();
        intent.putExtra("OrderStatus", orderStatus);
        setResult(123, intent);
    }

    @SuppressLint("ResourceAsColor")
    private void showCancelDialog() {
        final AgreeDialog dialog = new AgreeDialog(this);
        dialog.setCancelTextRes(R.string.ticket_cancle_order_cancle);
        dialog.setOkTextRes(R.string.confirm);
        dialog.setOkTextColor(R.color.black);
        dialog.setTitleTextRes(R.string.ticket_cancle_order_tip);
        dialog.getOkLayout().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                cancelOrder();
            }
        });
        dialog.show();
    }

    /**
     * Sends only the order number. The response goes to requestCallback, not to the detail
     * callback.
     */
    private void cancelOrder() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("order_no", orderNo);
        loadingDialog.request(ApiUrls.CANCEL_ORDER, params, requestCallback, true, false);
    }
}
