/*
 * Shows a booking form for the outbound flight and cabin held in AirTicketSession, lets the user
 * add passengers through other screens, and submits the order. On start it draws the flight card
 * and then asks the server for the current adult policy. A reply flagged as changed overwrites the
 * cabin's adult prices and the ticket line. Each onResume recomputes the settle total and the
 * profit (advice total minus settle total) from the passenger lists and insurance in
 * AirTicketCache, and a popup lists the same figures row by row. Cancelling, or a successful
 * submit, clears the cached passengers and session policies.
 */
package com.pelrirex.xunjia.common.airticket.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.airticket.api.AirTicketApi;
import com.pelrirex.xunjia.common.airticket.model.AdultPolicy;
import com.pelrirex.xunjia.common.airticket.model.AirTicketCache;
import com.pelrirex.xunjia.common.airticket.model.AirTicketSession;
import com.pelrirex.xunjia.common.airticket.model.CabinInfo;
import com.pelrirex.xunjia.common.airticket.model.FlightInfo;
import com.pelrirex.xunjia.common.airticket.model.PassengerInsuranceInfo;
import com.pelrirex.xunjia.common.airticket.model.Policy;
import com.pelrirex.xunjia.common.frame.customviews.AlertView;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.webview.CommonWebViewActivity;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog2;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.purchase.ShelvesNoteActivity;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The screen does not own its flight, cabin or passengers. They live in the AirTicketSession and
 * AirTicketCache singletons, which are filled outside this class, so values read here can differ
 * between one onResume and the next.
 */
public class TicketWriteOrderActivity extends BaseActivity implements View.OnClickListener {
    private TitleBar mTitlebar;

    private TextView mStartCity;
    private TextView mArriveCity;
    private TextView mStartTime;
    private TextView mArriveTime;
    private TextView mStartAir;
    private TextView mArriveAir;
    private TextView mPause;
    private TextView mFlightInfo;
    private TextView mCabin;
    private TextView mTicketInfo;
    private TextView mTicketOil;
    private TextView mTgqExplain;
    private TextView mSeatInfo;
    private TextView mChildExplain;
    private EditText mName;
    private EditText mPhone;
    private ImageView mAddGuest;
    private RelativeLayout mAddGuestLayout;
    private TextView mGuestInfo;
    private LinearLayout mDetailLayout;
    private TextView mDetailText;
    private ImageView mDetailArrow;
    private TextView mTotalPrice;
    private TextView mProfitPrice;
    private TextView mSubmit;
    private ImageView mBackImg;
    private AlertView mAlertHelper;
    /**
     * True while the price popup should be on screen; toggleDetail flips it and updateDetailPopup
     * then shows or dismisses the popup to match.
     */
    private boolean isShowDetail = false;
    /**
     * Created on the first open and reused afterwards, so its size is measured only once;
     * onDestroy dismisses it if it is still showing.
     */
    private PopupWindow mDetailPopup;
    private LinearLayout mAlert;
    private TextView tv_ticket_price_price;
    private TextView tv_ticket_price_adult_go_price;
    private TextView tv_ticket_price_adult_go_num;
    private TextView tv_ticket_price_adult_other_price;
    private TextView tv_ticket_price_adult_other_num;
    private TextView tv_ticket_price_child_go_price;
    private TextView tv_ticket_price_child_go_num;
    private TextView tv_ticket_price_child_other_price;
    private TextView tv_ticket_price_child_other_num;
    private LinearLayout llInsuranc;
    private LinearLayout ll_order_ticket_price_child;
    private TextView tv_ticket_advice_price;
    /**
     * Price breakdown view, inflated once in initPopupView and used as the popup's content; it
     * must exist before the popup is first opened.
     */
    View popView;
    private TextView tv_ticket_advice_adult_go_price;
    private TextView tv_ticket_advice_adult_go_num;
    private TextView tv_ticket_advice_adult_other_price;
    private TextView tv_ticket_advice_adult_other_num;
    private TextView tv_ticket_advice_child_go_price;
    private TextView tv_ticket_advice_child_go_num;
    private TextView tv_ticket_advice_child_other_price;
    private TextView tv_ticket_advice_child_other_num;
    private LinearLayout llAdviceInsuranc;
    private LinearLayout ll_order_ticket_advice_child;
    private TextView tvOrderProfit;
    private ScrollView svDetail;
    /**
     * Insurance entries from AirTicketCache, reloaded in onResume and in refreshPriceDetail before
     * summing; refreshInsuranceRows builds one row per entry from it.
     */
    private List<PassengerInsuranceInfo.InsuranceStruct> insuranceList;
    /**
     * Latest policy reply. It is null until the first query succeeds, and while it is null the
     * price code falls back to the cabin's prices.
     */
    private AdultPolicy adultPolicy;
    /**
     * Set in initData before the first query and reused by the retry alert, so a retried query
     * updates the ticket line in the same way.
     */
    private AirTicketApi.PolicyCallback<AdultPolicy> mQueryAdultCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate runs, so anything the base class does during
        // onCreate already finds this layout's views.
        setContentView(R.layout.activity_airticket_write_order_new);
        super.onCreate(savedInstanceState);
        // Registers the screen under this name; onDestroy removes the same name.
        pushActivity("TicketWriteOrderActivity", this);
    }

    @Override
    protected void onDestroy() {
        // A PopupWindow still showing when its activity is destroyed leaks its window, so it is
        // dismissed before the base onDestroy.
        if (mDetailPopup != null && mDetailPopup.isShowing()) {
            mDetailPopup.dismiss();
        }
        super.onDestroy();
        removeActivity("TicketWriteOrderActivity");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                // Leaving the form asks for confirmation. On confirm, the shared passenger lists
                // and session policies are reset so a later booking does not inherit them, and
                // then the screen finishes.
                new ConfirmDialog2(this).setMessage(getString(R.string.order_yu_ding_cancel_tip),
                        new ConfirmDialog2.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                AirTicketCache.getInstance().passengers.clear();
                                AirTicketCache.getInstance().adultPassengers.clear();
                                AirTicketCache.getInstance().childPassengers.clear();
                                AirTicketSession.getInstance().goChildPolicy = null;
                                AirTicketSession.getInstance().cachedPolicy = null;
                                finish();
                            }

                            @Override
                            public void onCancel() {

                            }
                        }).show();
                break;
            case R.id.tvRefundExplain:
                // Shows the cabin's refund and change summary text in a dialog.
                new ConfirmDialog2(this).setMessage(getString(R.string.ticket_refund_explain),
                        AirTicketSession.getInstance().goCabin.tgqSummary, true).show();
                break;
            case R.id.tvChildrenExplain:
                // Opens the child ticket explanation page in the web view screen.
                CommonWebViewActivity.start2(this, ApiUrls.CHILD_TICKET_EXPLAIN_URL, false);
                break;
            case R.id.rlAddGuest:
                addGuest();
                break;
            case R.id.tvSubmitOrder:
                // Submitting requires at least one passenger, including at least one adult.
                if (AirTicketCache.getInstance().passengers.size() != 0
                        && AirTicketCache.getInstance().adultPassengers.size() != 0)
                    submitOrder();
                break;
            case R.id.llSeeInfo:
                toggleDetail();
                break;
        }
    }

    /**
     * Picks the passenger screen to open; the cache is updated first so that screen can read the
     * cabin's seat count from it.
     */
    private void addGuest() {
        // Copies the cabin's remaining seat count into the cache each time, so the passenger
        // screens see the current cabin.
        AirTicketCache.getInstance().seatCount = AirTicketSession.getInstance().goCabin.count;
        // With no passengers yet, the user goes straight to adding one; otherwise to the list of
        // those already chosen.
        if (AirTicketCache.getInstance().passengers.size() == 0) {
            AppUtils.startActivity(this, new Intent(this, PassengerAddActivity.class));
        } else {
            AppUtils.startActivity(this, new Intent(this, PassengerListActivity.class));
        }
    }

    @Override
    public void initParams() {

    }

    @Override
    public void initViews() {
        // The title bar's right icon opens the note screen with a fixed remind type and the
        // order-note title, content and tip strings as extras.
        mTitlebar = new TitleBar(this, new TitleBar.TitleBarListener() {
            @Override
            public void onRightClicked() {
                Intent intent = new Intent(TicketWriteOrderActivity.this, ShelvesNoteActivity.class);
                intent.putExtra("com.pelrirex.xunjia.KEY_NOTE_TYPE", ShelvesNoteActivity.NoteType.SPECIALREMIND);
                intent.putExtra("com.pelrirex.xunjia.KEY_NOTE_CONTENT", getString(R.string.airticket_order_content));
                intent.putExtra("com.pelrirex.xunjia.KEY_NOTE_TOP_TITLE", getString(R.string.airticket_order_title));
                intent.putExtra("com.pelrirex.xunjia.KEY_NOTE_TITLE", getString(R.string.tip_title));
                AppUtils.startActivity(TicketWriteOrderActivity.this, intent);
            }
        });
        mTitlebar.setRightIcon(R.drawable.send_rules);

        mStartCity = (TextView) findView(R.id.tvStartCity);
        mStartTime = (TextView) findView(R.id.tvStartTime);
        mStartAir = (TextView) findView(R.id.tvStartAirport);
        mArriveCity = (TextView) findView(R.id.tvArriveCity);
        mArriveTime = (TextView) findView(R.id.tvArriveTime);
        mArriveAir = (TextView) findView(R.id.tvArriveAirport);
        mPause = (TextView) findView(R.id.tvPause);
        mFlightInfo = (TextView) findView(R.id.tvFlightInfo);
        mCabin = (TextView) findView(R.id.tvCabinName);
        mTicketInfo = (TextView) findView(R.id.tvTicketInfo);
        mTicketOil = (TextView) findView(R.id.tvTicketOil);
        mTgqExplain = (TextView) findView(R.id.tvRefundExplain);
        mSeatInfo = (TextView) findView(R.id.tvSeatCount);
        mChildExplain = (TextView) findView(R.id.tvChildrenExplain);
        mName = (EditText) findView(R.id.etName);
        mPhone = (EditText) findView(R.id.etPhone);
        mAddGuest = (ImageView) findView(R.id.ivAddGuest);
        mAddGuestLayout = (RelativeLayout) findView(R.id.rlAddGuest);
        mGuestInfo = (TextView) findView(R.id.tvGuestInfo);
        mTotalPrice = (TextView) findView(R.id.tvTotalPrice);
        mProfitPrice = (TextView) findView(R.id.tvProfitPrice);
        mDetailLayout = (LinearLayout) findView(R.id.llSeeInfo);
        mDetailText = (TextView) findView(R.id.tvSeeInfo);
        mDetailArrow = (ImageView) findView(R.id.ivSeeInfo);
        mSubmit = (TextView) findView(R.id.tvSubmitOrder);
        mBackImg = (ImageView) findView(R.id.ivBack);
        // Only the back image gets its listener here; the other click listeners are set in
        // showFlightInfo.
        mBackImg.setOnClickListener(this);

        mAlert = (LinearLayout) findView(R.id.llAlert);
        // Alert area that shows a retry prompt when the policy query fails.
        mAlertHelper = new AlertView(this, mAlert, -1);
    }


    @Override
    public void initData() {
        // Built before showFlightInfo because showFlightInfo starts the policy query with this
        // callback. If it were built later, the first query would pass null, and queryPolicy would
        // then skip the forwarding, so the reply would not update the ticket line.
        mQueryAdultCallback = new AirTicketApi.PolicyCallback<AdultPolicy>() {
            @Override
            public void onSuccess(AdultPolicy data) {
                super.onSuccess(data);
                // Reads the adultPolicy field rather than data. The wrapper in queryPolicy stores
                // data in that field before calling here, so both are the same object. Only a
                // reply flagged with 1 is applied.
                if (adultPolicy.policy_has_changed == 1) {
                    // Writes the new prices into the session's cabin, so the later fallbacks to
                    // cabin prices in onResume and refreshPriceDetail, and anything else reading
                    // goCabin, see the updated values.
                    CabinInfo mCabinInfo = AirTicketSession.getInstance().goCabin;
                    mCabinInfo.adultPrice = adultPolicy.adultPrice;
                    mCabinInfo.adultSettlePrice = adultPolicy.adultSettlePrice;
                    String ticketType;
                    // A discount of 10 or more shows the full-price label. Below that, the number
                    // is followed by the discount suffix; for example, 8.5 gives "8.5" and then
                    // that string.
                    if (mCabinInfo.discount >= 10.0f) {
                        ticketType = TicketWriteOrderActivity.this.getString(R.string.full_price);
                    } else {
                        ticketType = mCabinInfo.discount + TicketWriteOrderActivity.this.getString(R.string.ticket_price_zhe);
                    }
                    // Same layout as the ticket line in showFlightInfo. The price is truncated by
                    // the int cast (1234.9 shows as 1234), and the rebate rate comes from the
                    // policy instead of the cabin.
                    String ticketInfo = TicketWriteOrderActivity.this.getString(R.string.pm_price) + TicketWriteOrderActivity.this.getString(R.string.ticket_yuan) + ((int) adultPolicy.adultPrice)
                            + " | " + ticketType + " | " + TicketWriteOrderActivity.this.getString(R.string.rebate_item) + adultPolicy.rewRates;
                    mTicketInfo.setText(ticketInfo);
                }
            }
        };
        showFlightInfo();
    }

    /**
     * Fills the flight card from the session's goFlight and goCabin, wires the click listeners,
     * prefills the contact fields from the user session and builds the popup content.
     */
    private void showFlightInfo() {
        // The query is asynchronous. The ticket line below is first filled from the cabin's
        // current prices and may be rewritten when the reply arrives.
        queryPolicy(mQueryAdultCallback);
        FlightInfo flightInfo = AirTicketSession.getInstance().goFlight;

        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // departTime is in seconds. It is multiplied by a long 1000 to give the milliseconds that
        // setTimeInMillis takes; the same is done for both times shown below.
        calendar.setTimeInMillis(flightInfo.departTime * 1000l);
        String title1 = AirTicketSession.getInstance().formatDate(calendar, "MM月dd日") + " " + AirTicketSession.getInstance().getWeekDay(this ,calendar);

        mTitlebar.setTitle(title1);

        // A terminal given as "--" means none, so nothing is appended after the airport name.
        String startT = !"--".equals(flightInfo.departTerminal) ? flightInfo.departTerminal : "";
        String arriveT = !"--".equals(flightInfo.arriveTerminal) ? flightInfo.arriveTerminal : "";
        mStartCity.setText(flightInfo.departCityName);
        mStartTime.setText(
                AirTicketSession.getInstance().formatTime(flightInfo.departTime * 1000l, "HH:mm"));
        mStartAir.setText(flightInfo.departAirport + startT);

        mArriveCity.setText(flightInfo.arriveCityName);
        mArriveTime.setText(AirTicketSession.getInstance()
                .formatTime(flightInfo.arriveTime * 1000l, "HH:mm"));

        mArriveAir.setText(flightInfo.arriveAirport + arriveT);

        // transfer "0" hides the stop label; any other value, including null, shows it.
        if ("0".equals(flightInfo.transfer)) {
            mPause.setVisibility(View.GONE);
        } else {
            mPause.setVisibility(View.VISIBLE);
        }
        // Joined as airline name and flight number, then plane type, then the meal label when meal
        // is 1, separated by "|".
        String flightText = flightInfo.airCompanyName + flightInfo.flightNo + "|" + flightInfo.planesty;
        if (flightInfo.meal == 1) {
            flightText += "|" + getString(R.string.ticket_supply_meal);
        }
        mFlightInfo.setText(flightText);

        CabinInfo cabinInfo = AirTicketSession.getInstance().goCabin;
        String ticketType;
        if (cabinInfo.discount >= 10.0f) {
            ticketType = getString(R.string.full_price);
        } else {
            ticketType = cabinInfo.discount + getString(R.string.ticket_price_zhe);
        }

        String ticketText = getString(R.string.pm_price) + getString(R.string.ticket_yuan) + (int) cabinInfo.adultPrice
                + " | " + ticketType + " | " + getString(R.string.rebate_item) + cabinInfo.rewRates;
        String oilText = getString(R.string.airport_build_fuel)
                + getString(R.string.ticket_yuan) + (int) flightInfo.tax + "+" + getString(R.string.ticket_yuan)
                + (int) flightInfo.fuel;
        mCabin.setText(cabinInfo.classType + cabinInfo.cabin);
        mTicketInfo.setText(ticketText);
        mTicketOil.setText(oilText);

        // Up to 9 seats, the label is followed by the exact count, so 5 gives the label and 5. At
        // 10 or more, a fixed string is shown instead.
        if (cabinInfo.count <= 9) {
            mSeatInfo.setText(getString(R.string.zuowei_t) + cabinInfo.count);
        } else
            mSeatInfo.setText(getString(R.string.zuowei_num_9));

        mTgqExplain.setOnClickListener(this);
        mChildExplain.setOnClickListener(this);
        mAddGuestLayout.setOnClickListener(this);
        // Stays hidden until onResume finds at least one adult passenger.
        mDetailLayout.setVisibility(View.GONE);
        mDetailLayout.setOnClickListener(this);
        mSubmit.setOnClickListener(this);

        // 填充联系人信息
        mName.setText(UserSession.userInfo.contact_name);
        mPhone.setText(UserSession.userInfo.cellphone);

        // The popup content is built here, after the views exist, so it is ready before
        // toggleDetail can first open it.
        initPopupView();
    }

    /**
     * Sends one policy query and routes the reply through a wrapper that updates the alert and
     * adultPolicy before the caller's callback runs.
     */
    private void queryPolicy(final AirTicketApi.PolicyCallback<AdultPolicy> callback) {
        FlightInfo flightInfo = AirTicketSession.getInstance().goFlight;
        CabinInfo mCabinInfo = AirTicketSession.getInstance().goCabin;
        // Sends the route, departure time, airline, flight, cabin and the cabin's current adult
        // prices.
        AirTicketApi.queryPolicy(this,
                flightInfo.departCityCode, flightInfo.arriveCityCode
                , flightInfo.departTime, flightInfo.airCompanyNo
                , flightInfo.flightNo, mCabinInfo.cabin, mCabinInfo.adultPrice
                , mCabinInfo.adultSettlePrice, new AirTicketApi.PolicyCallback<AdultPolicy>(){

                    @Override
                    public void onSuccess(AdultPolicy data) {
                        // Clears any retry alert left by an earlier failure.
                        hideAlert();
                        // Stored before forwarding, so the callback and every later price
                        // calculation read the same reply.
                        adultPolicy = data;
                        if (callback != null) callback.onSuccess(data);
                    }

                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        // Shows the retry prompt; a retry re-sends the query with
                        // mQueryAdultCallback.
                        showAlertWithRetry();
                        if (callback != null) callback.onError(message);
                    }
                });
    }

    @Override
    public void initListeners() {

    }

    /**
     * Opens or closes the price popup from the detail bar.
     */
    private void toggleDetail() {
        // Taps do nothing while no passenger has been added; onResume also hides the bar when
        // there is no adult.
        if (AirTicketCache.getInstance().passengers.size() == 0) {
            return;
        }

        // The flag, label and arrow change together, so the arrow always matches the state that
        // updateDetailPopup is about to apply.
        if (isShowDetail) {
            isShowDetail = false;
            mDetailText.setText(getString(R.string.ticket_detail_label_new_open));
            mDetailArrow.setImageResource(R.drawable.icon_airticket_up);
        } else {
            isShowDetail = true;
            mDetailText.setText(getString(R.string.ticket_detail_label_new_close));
            mDetailArrow.setImageResource(R.drawable.icon_airticket_down);
        }

        updateDetailPopup();
    }

    /**
     * Brings the popup in line with isShowDetail, creating it on the first open and refreshing its
     * figures each time it is shown.
     */
    private void updateDetailPopup() {
        if (isShowDetail) {
            // The size is measured only when the popup is first created: full screen width, and
            // the content area height minus the detail bar's height.
            if (mDetailPopup == null) {
                mDetailPopup = new PopupWindow(this);
                DisplayMetrics metrics = getResources().getDisplayMetrics();//获取 屏幕的高宽
                mDetailPopup.setWidth(metrics.widthPixels);

                Rect frame = new Rect();
                // getDrawingRect fills frame with the content view's own bounds, so frame.height()
                // is the height of the activity's content area.
                getWindow().findViewById(android.R.id.content).getDrawingRect(frame);//获取 此Activity根元素的绘图矩形
                mDetailPopup.setHeight(frame.height() - mDetailLayout.getHeight());
                mDetailPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                mDetailPopup.setContentView(popView);
                // Shown at the top of the window with no offset.
                mDetailPopup.showAtLocation(mDetailLayout, Gravity.TOP, 0, 0);
            } else {
                mDetailPopup.showAtLocation(mDetailLayout, Gravity.TOP, 0, 0);
            }

            onPopupShown();
            // Prices are recomputed on every open, since passengers or insurance may have changed
            // since the popup was last shown.
            refreshPriceDetail();
        } else {
            // Closing only dismisses the popup; the popup and its views are kept for the next
            // open.
            if (mDetailPopup != null && mDetailPopup.isShowing()) {
                mDetailPopup.dismiss();
            }
        }
    }

    /**
     * Inflates the popup content once and keeps references to every price, count and container
     * view that refreshPriceDetail and refreshInsuranceRows write to.
     */
    private void initPopupView() {
        popView = View.inflate(this, R.layout.layout_pop_write_order_price_new, null);

        TextView before = (TextView) popView.findViewById(R.id.tv_ticket_price_adult_go_text);
        RelativeLayout after = (RelativeLayout) popView.findViewById(R.id.rl_ticket_price_adult_back);
        TextView before2 = (TextView) popView.findViewById(R.id.tv_ticket_price_child_go_text);
        RelativeLayout after2 = (RelativeLayout) popView.findViewById(R.id.rl_ticket_price_child_back);
        TextView before3 = (TextView) popView.findViewById(R.id.tv_ticket_advice_adult_go_text);
        RelativeLayout after3 = (RelativeLayout) popView.findViewById(R.id.rl_ticket_advice_adult_back);
        TextView before4 = (TextView) popView.findViewById(R.id.tv_ticket_advice_child_go_text);
        RelativeLayout after4 = (RelativeLayout) popView.findViewById(R.id.rl_ticket_advice_child_back);
        // Only the outbound rows are used, so each return row is hidden and each outbound label is
        // set to the same ticket-price string.
        after.setVisibility(View.GONE);
        after3.setVisibility(View.GONE);
        after4.setVisibility(View.GONE);
        after2.setVisibility(View.GONE);
        before.setText(R.string.order_ticket_price);
        before2.setText(R.string.order_ticket_price);
        before3.setText(R.string.order_ticket_price);
        before4.setText(R.string.order_ticket_price);

        tv_ticket_price_price = (TextView) popView.findViewById(R.id.tv_ticket_price_price);
        tv_ticket_price_adult_go_price = (TextView) popView.findViewById(R.id.tv_ticket_price_adult_go_price);
        tv_ticket_price_adult_go_num = (TextView) popView.findViewById(R.id.tv_ticket_price_adult_go_num);
        tv_ticket_price_adult_other_price = (TextView) popView.findViewById(R.id.tv_ticket_price_adult_other_price);
        tv_ticket_price_adult_other_num = (TextView) popView.findViewById(R.id.tv_ticket_price_adult_other_num);
        tv_ticket_price_child_go_price = (TextView) popView.findViewById(R.id.tv_ticket_price_child_go_price);
        tv_ticket_price_child_go_num = (TextView) popView.findViewById(R.id.tv_ticket_price_child_go_num);
        tv_ticket_price_child_other_price = (TextView) popView.findViewById(R.id.tv_ticket_price_child_other_price);
        tv_ticket_price_child_other_num = (TextView) popView.findViewById(R.id.tv_ticket_price_child_other_num);

        llInsuranc = (LinearLayout) popView.findViewById(R.id.llInsuranc);
        ll_order_ticket_price_child = (LinearLayout) popView.findViewById(R.id.ll_order_ticket_price_child);

        tv_ticket_advice_price = (TextView) popView.findViewById(R.id.tv_ticket_advice_price);

        tv_ticket_advice_adult_go_price = (TextView) popView.findViewById(R.id.tv_ticket_advice_adult_go_price);
        tv_ticket_advice_adult_go_num = (TextView) popView.findViewById(R.id.tv_ticket_advice_adult_go_num);
        tv_ticket_advice_adult_other_price = (TextView) popView.findViewById(R.id.tv_ticket_advice_adult_other_price);
        tv_ticket_advice_adult_other_num = (TextView) popView.findViewById(R.id.tv_ticket_advice_adult_other_num);
        tv_ticket_advice_child_go_price = (TextView) popView.findViewById(R.id.tv_ticket_advice_child_go_price);
        tv_ticket_advice_child_go_num = (TextView) popView.findViewById(R.id.tv_ticket_advice_child_go_num);
        tv_ticket_advice_child_other_price = (TextView) popView.findViewById(R.id.tv_ticket_advice_child_other_price);
        tv_ticket_advice_child_other_num = (TextView) popView.findViewById(R.id.tv_ticket_advice_child_other_num);

        llAdviceInsuranc = (LinearLayout) popView.findViewById(R.id.llAdviceInsuranc);
        ll_order_ticket_advice_child = (LinearLayout) popView.findViewById(R.id.ll_order_ticket_advice_child);

        tvOrderProfit = (TextView) popView.findViewById(R.id.tvOrderProfit);
        svDetail = (ScrollView) popView.findViewById(R.id.svDetail);
    }

    /**
     * Fills the popup's two columns: settle prices in the upper block and advice prices in the
     * lower block, each with its own total. It then rebuilds the insurance rows and writes the
     * profit line.
     */
    private void refreshPriceDetail() {
        insuranceList = AirTicketCache.getInstance().getInsuranceList();
        // Child rows in both columns appear only when at least one child passenger exists.
        if (AirTicketCache.getInstance().childPassengers.size() == 0) {
            ll_order_ticket_price_child.setVisibility(View.GONE);
            ll_order_ticket_advice_child.setVisibility(View.GONE);
        } else {
            ll_order_ticket_price_child.setVisibility(View.VISIBLE);
            ll_order_ticket_advice_child.setVisibility(View.VISIBLE);
        }

        FlightInfo flightInfo = AirTicketSession.getInstance().goFlight;
        CabinInfo cabinInfo = AirTicketSession.getInstance().goCabin;

        float adultTotalCostPrice;
        float adultTotalAdvicePrice;
        //更新成人票
        if (adultPolicy != null && adultPolicy.policy_has_changed == 1) {
            adultTotalCostPrice = adultPolicy.adultSettlePrice;
            adultTotalAdvicePrice = adultPolicy.adultPrice;
        } else {
            adultTotalAdvicePrice = cabinInfo.adultPrice;
            adultTotalCostPrice = cabinInfo.adultSettlePrice;
        }

        //更新成人票
        tv_ticket_price_adult_go_price.setText(getString(R.string.ticket_yuan) + (int) adultTotalCostPrice);
        tv_ticket_price_adult_go_num.setText("x" + AirTicketCache.getInstance().adultPassengers.size()
                + getString(R.string.per));
        tv_ticket_price_adult_other_price.setText(getString(R.string.ticket_yuan)
                + (int) (flightInfo.tax + flightInfo.fuel));
        tv_ticket_price_adult_other_num.setText("x" + AirTicketCache.getInstance().adultPassengers.size()
                + getString(R.string.per));
        // Without children, the child fields keep their old text; the child blocks are hidden
        // above.
        if (AirTicketCache.getInstance().childPassengers.size() != 0) {
            //更新儿童票
            tv_ticket_price_child_go_price.setText(getString(R.string.ticket_yuan) + (int) cabinInfo.childSettlePrice);
            tv_ticket_price_child_go_num.setText("x" + AirTicketCache.getInstance().childPassengers.size()
                    + getString(R.string.per));
            tv_ticket_price_child_other_price.setText(getString(R.string.ticket_yuan)
                    + (int) (flightInfo.childTax + flightInfo.childFuel));
            tv_ticket_price_child_other_num.setText("x" + AirTicketCache.getInstance().childPassengers.size()
                    + getString(R.string.per));
        }

        float totalInsurance = 0;
        //更新保险
        for (PassengerInsuranceInfo.InsuranceStruct insuranceStruct : insuranceList) {
            // Each entry adds its count times its price string parsed as a float; for example, num
            // 2 with "20" adds 40. A price that is not a number makes Float.valueOf throw
            // NumberFormatException.
            totalInsurance += insuranceStruct.num * Float.valueOf(insuranceStruct.insuranceInfo.price);
        }

        // Example: adult settle 800, tax 50, fuel 0, 2 adults, no children and insurance 40 give
        // (800+50+0)*2 + 0 + 40 = 1740. The int cast below drops any fraction.
        float totalSettlePrice = (adultTotalCostPrice + flightInfo.tax + flightInfo.fuel)
                * AirTicketCache.getInstance().adultPassengers.size()
                + (cabinInfo.childSettlePrice + flightInfo.childTax + flightInfo.childFuel)
                * AirTicketCache.getInstance().childPassengers.size()+totalInsurance;
        tv_ticket_price_price.setText(getString(R.string.ticket_yuan) + (int) totalSettlePrice);

        //更新成人票
        tv_ticket_advice_adult_go_price.setText(getString(R.string.ticket_yuan) + (int) adultTotalAdvicePrice);
        tv_ticket_advice_adult_go_num.setText("x" + AirTicketCache.getInstance().adultPassengers.size()
                + getString(R.string.per));
        tv_ticket_advice_adult_other_price.setText(getString(R.string.ticket_yuan)
                + (int) (flightInfo.tax + flightInfo.fuel));
        tv_ticket_advice_adult_other_num.setText("x" + AirTicketCache.getInstance().adultPassengers.size()
                + getString(R.string.per));
        if (AirTicketCache.getInstance().childPassengers.size() != 0) {
            //更新儿童票
            tv_ticket_advice_child_go_price.setText(getString(R.string.ticket_yuan) + (int) cabinInfo.childPrice);
            tv_ticket_advice_child_go_num.setText("x" + AirTicketCache.getInstance().childPassengers.size()
                    + getString(R.string.per));
            tv_ticket_advice_child_other_price.setText(getString(R.string.ticket_yuan)
                    + (int) (flightInfo.childTax + flightInfo.childFuel));
            tv_ticket_advice_child_other_num.setText("x" + AirTicketCache.getInstance().childPassengers.size()
                    + getString(R.string.per));
        }

        float totalAdviceInsurance = 0;
        //更新保险
        for (PassengerInsuranceInfo.InsuranceStruct insuranceStruct : insuranceList) {
            totalAdviceInsurance += insuranceStruct.num * Float.valueOf(insuranceStruct.insuranceInfo.suggest_price);
        }

        // Same formula with advice prices and suggested insurance prices. With adult advice 850
        // and a suggested "30" insurance for 2 people, (850+50)*2 + 60 = 1860.
        float totalAdvicePrice = (adultTotalAdvicePrice + flightInfo.tax + flightInfo.fuel)
                * AirTicketCache.getInstance().adultPassengers.size()
                + (cabinInfo.childPrice + flightInfo.childTax + flightInfo.childFuel)
                * AirTicketCache.getInstance().childPassengers.size()+totalAdviceInsurance;
        tv_ticket_advice_price.setText(getString(R.string.ticket_yuan) + (int) totalAdvicePrice);

        // Rows are rebuilt after insuranceList is reloaded at the top of this method, so they
        // match the totals just computed.
        refreshInsuranceRows();

        // Profit is the advice total minus the settle total, truncated toward zero. The figures
        // above give 1860 - 1740 = 120, and the font tag colours the amount.
        String orderProfit = getString(R.string.ticket_profit_about) + "=<font color=\"#ff9900\">¥"
                + ((int) (totalAdvicePrice - totalSettlePrice)) + "</font>";
        tvOrderProfit.setText(Html.fromHtml(orderProfit));
    }

    @Override
    protected void onResume() {
        // Runs on first show and again on each return from another screen, so the bottom bar
        // follows the current cache.
        super.onResume();
        float adultAdvicePrice = 0;
        float totalInsurance = 0;

        // The form counts as ready only with at least one adult; children alone leave the add icon
        // shown and the submit button grey.
        if (AirTicketCache.getInstance().passengers.size() == 0 ||
                AirTicketCache.getInstance().adultPassengers.size() == 0) {
            mAddGuest.setVisibility(View.VISIBLE);
            mGuestInfo.setVisibility(View.GONE);
            // The grey colour does not disable the button. onClick checks that passengers and
            // adult passengers are non-empty before submitting.
            mSubmit.setBackgroundColor(Color.parseColor("#d7d7d7"));
            mDetailLayout.setVisibility(View.GONE);
        } else {
            mAddGuest.setVisibility(View.GONE);
            mSubmit.setBackgroundColor(Color.parseColor("#ff9900"));

            // Builds the guest summary; for example, 2 adults and 1 child give an orange 2, the
            // adult label, an orange 1 and the child label.
            String info = "<font color=\"#ff9900\">"
                    + AirTicketCache.getInstance().adultPassengers.size() + "</font>"
                    + getString(R.string.passenger_type_adult);

            if (AirTicketCache.getInstance().childPassengers.size() != 0) {
                info += "<font color=\"#ff9900\">" + AirTicketCache.getInstance().childPassengers.size()
                        + "</font>" + getString(R.string.passenger_type_child);
            }
            mGuestInfo.setText(Html.fromHtml(info));
            mGuestInfo.setVisibility(View.VISIBLE);
            mDetailLayout.setVisibility(View.VISIBLE);
        }

        insuranceList = AirTicketCache.getInstance().getInsuranceList();
        CabinInfo mCabinInfo = AirTicketSession.getInstance().goCabin;
        FlightInfo flightInfo = AirTicketSession.getInstance().goFlight;
        float adultTotalCostPrice;
        float adultTotalAdvicePrice;
        // Same price choice as refreshPriceDetail. Before the first policy reply, adultPolicy is
        // null and the cabin prices are used.
        if (adultPolicy !=null && adultPolicy.policy_has_changed == 1) {
            adultTotalCostPrice = adultPolicy.adultSettlePrice;
            adultTotalAdvicePrice = adultPolicy.adultPrice;
        } else {
            adultTotalAdvicePrice = mCabinInfo.adultPrice;
            adultTotalCostPrice = mCabinInfo.adultSettlePrice;
        }

        //更新保险
        if (insuranceList != null) {
            for (PassengerInsuranceInfo.InsuranceStruct insuranceStruct : insuranceList) {
                totalInsurance += insuranceStruct.num * Float.valueOf(insuranceStruct.insuranceInfo.price);
                adultAdvicePrice += insuranceStruct.num * Float.valueOf(insuranceStruct.insuranceInfo.suggest_price);
            }
        }
        // Same formulas as refreshPriceDetail, so the bottom bar and the popup show the same
        // totals for the same cache.
        float totalSettlePrice = (adultTotalCostPrice + flightInfo.tax + flightInfo.fuel)
                * AirTicketCache.getInstance().adultPassengers.size()
                + (mCabinInfo.childSettlePrice + flightInfo.childTax + flightInfo.childFuel)
                * AirTicketCache.getInstance().childPassengers.size() + totalInsurance;

        float totalAdvicePrice = (adultTotalAdvicePrice + flightInfo.tax + flightInfo.fuel)
                * AirTicketCache.getInstance().adultPassengers.size()
                + (mCabinInfo.childPrice + flightInfo.childTax + flightInfo.childFuel)
                * AirTicketCache.getInstance().childPassengers.size() + adultAdvicePrice;

        mTotalPrice.setText(getString(R.string.ticket_yuan) + (int) totalSettlePrice);

        // Shows the same advice-minus-settle profit as the popup, in plain text and truncated
        // toward zero.
        mProfitPrice.setText(getString(R.string.ticket_profit_about)
                + getString(R.string.ticket_yuan) + (int) (totalAdvicePrice - totalSettlePrice));
    }

    @Override
    public void onBackPressed() {
        // Same confirmation and cleanup as the back icon in onClick.
        new ConfirmDialog2(this).setMessage(getString(R.string.order_yu_ding_cancel_tip),
                new ConfirmDialog2.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        AirTicketCache.getInstance().passengers.clear();
                        AirTicketCache.getInstance().adultPassengers.clear();
                        AirTicketCache.getInstance().childPassengers.clear();
                        AirTicketSession.getInstance().goChildPolicy = null;
                        AirTicketSession.getInstance().cachedPolicy = null;
                        // Calls the base class's back handling explicitly. An unqualified
                        // onBackPressed() here would run this override again and reopen the dialog
                        // instead of leaving.
                        TicketWriteOrderActivity.super.onBackPressed();
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
    }

    /**
     * Submits the order with the contact fields and the current policies, and moves on to payment
     * on success.
     */
    private void submitOrder() {
        // Combines the latest adult reply and the session's child policy into one policy for the
        // order.
        Policy p = new Policy();
        p.writeAdult(adultPolicy);
        p.writeChild(AirTicketSession.getInstance().goChildPolicy);
        // Name and phone are read from the fields at submit time, so edits to the prefilled
        // contact are what get sent.
        AirTicketApi.submitOrder(this, 1, mName.getText().toString()
                , mPhone.getText().toString(), p, null, new AirTicketApi.PolicyCallback<String>() {
            @Override
            public void onSuccess(String data) {
                String orderNo = data;

                // Starts the query screen and then the payment screen; started last, the payment
                // screen receives the returned order number under "order_no".
                Intent intentToQuery = new Intent(TicketWriteOrderActivity.this, TicketQueryActivity.class);
                Intent intent = new Intent(TicketWriteOrderActivity.this, PayDetailActivity.class);
                intent.putExtra("order_no", orderNo);

                AppUtils.startActivity(TicketWriteOrderActivity.this, intentToQuery);
                AppUtils.startActivity(TicketWriteOrderActivity.this, intent);
                // The shared state is cleared only inside onSuccess, so a submit that does not
                // succeed leaves the passengers in place.
                AirTicketCache.getInstance().passengers.clear();
                AirTicketCache.getInstance().adultPassengers.clear();
                AirTicketCache.getInstance().childPassengers.clear();
                AirTicketSession.getInstance().goChildPolicy = null;
                AirTicketSession.getInstance().cachedPolicy = null;
            }
        });
    }

    private void onPopupShown() {
    }

    /**
     * 更新展示的保险信息
     */
    private void refreshInsuranceRows() {
        //更新保险
        llInsuranc.removeAllViews();
        // Both containers are emptied first, so reopening the popup rebuilds the rows instead of
        // adding duplicates.
        llAdviceInsuranc.removeAllViews();
        // Each entry gets one row per column: name on the left, count on the right, and price just
        // left of the count.
        for (int i = 0; i < insuranceList.size(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            RelativeLayout relativeLayout = new RelativeLayout(this);
            relativeLayout.setLayoutParams(params);

            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(this, 25));
            lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            TextView textView = new TextView(this);
            textView.setText(insuranceList.get(i).insuranceInfo.show_name);
            textView.setTextSize(16);
            textView.setTextColor(getResources().getColor(R.color.text_airticket_gray_dark));
            textView.setLayoutParams(lp1);

            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(this, 25));
            lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            TextView textView2 = new TextView(this);
            // The count view gets a fixed id so the price can be placed LEFT_OF it. The same id
            // repeats in every row, and each LEFT_OF rule refers to the view with that id inside
            // its own RelativeLayout.
            textView2.setId(1000001);
            textView2.setText(formatCount(insuranceList.get(i).num + ""));
            textView2.setTextSize(16);
            textView2.setTextColor(getResources().getColor(R.color.text_airticket_gray_light));
            textView2.setLayoutParams(lp2);

            RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(this, 25));
            lp3.addRule(RelativeLayout.LEFT_OF, 1000001);
            lp3.rightMargin = AppUtils.dpToPx(this, 15);
            TextView textView3 = new TextView(this);
            // The settle column shows the insurance price string as given, without the int
            // truncation used for the totals.
            textView3.setText(formatPrice(insuranceList.get(i).insuranceInfo.price));
            textView3.setTextSize(16);
            textView3.setTextColor(getResources().getColor(R.color.text_airticket_num));
            textView3.setLayoutParams(lp3);

            relativeLayout.addView(textView, lp1);
            relativeLayout.addView(textView3, lp3);
            relativeLayout.addView(textView2, lp2);

            llInsuranc.addView(relativeLayout);

            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            RelativeLayout relativeLayout2 = new RelativeLayout(this);
            relativeLayout2.setLayoutParams(params2);

            RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(this, 25));
            lp4.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            TextView textView4 = new TextView(this);
            textView4.setText(insuranceList.get(i).insuranceInfo.show_name);
            textView4.setTextSize(16);
            textView4.setTextColor(getResources().getColor(R.color.text_airticket_gray_dark));
            textView4.setLayoutParams(lp4);

            RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(this, 25));
            lp5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            TextView textView6 = new TextView(this);
            // A different id from the settle column's count, used the same way to place this row's
            // price.
            textView6.setId(1000002);
            textView6.setText(formatCount(insuranceList.get(i).num + ""));
            textView6.setTextSize(16);
            textView6.setTextColor(getResources().getColor(R.color.text_airticket_gray_light));
            textView6.setLayoutParams(lp5);


            // This height goes through dpToPx like the other row heights.
            RelativeLayout.LayoutParams lp7 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(this, 25));
            lp7.addRule(RelativeLayout.LEFT_OF, 1000002);
            lp7.rightMargin = AppUtils.dpToPx(this, 15);
            TextView textView7 = new TextView(this);
            // The advice column shows the suggested price in place of the settle price.
            textView7.setText(formatPrice(insuranceList.get(i).insuranceInfo.suggest_price));
            textView7.setTextSize(16);
            textView7.setTextColor(getResources().getColor(R.color.text_airticket_num));
            textView7.setLayoutParams(lp7);

            relativeLayout2.addView(textView4, lp4);
            relativeLayout2.addView(textView7, lp7);
            relativeLayout2.addView(textView6, lp5);
            llAdviceInsuranc.addView(relativeLayout2);
        }
    }

    private String formatCount(String o) {
        // For example, "2" becomes "x2" followed by the per-person string.
        return "x" + o + getString(R.string.per);
    }

    private String formatPrice(String o) {
        // Prepends the currency sign to the string as given, with no parsing or rounding.
        return getString(R.string.sign_yuan) + o;
    }

    private void showAlertWithRetry() {
        // Retry runs the policy query again with mQueryAdultCallback; a success then hides the
        // alert through the wrapper in queryPolicy.
        mAlertHelper.show(new AlertView.RetryListener() {
            @Override
            public void onRetry() {
                queryPolicy(mQueryAdultCallback);
            }
        }, null);
    }

    private void hideAlert() {
        mAlertHelper.hide();
    }



}
