/*
 * Shows a round-trip air ticket order form: it fills the outbound and return flight, cabin and
 * price rows from the AirTicketSession singleton, lets the user add passengers on other screens,
 * and submits both legs as one order. On start it queries an adult policy for each leg. A response
 * flagged as changed overwrites that leg's cabin prices and price row, and a failure shows an
 * alert with retry. Passenger lists and insurance come from the AirTicketCache singleton, which
 * other screens fill, so onResume redraws the footer total and estimated profit on every resume. A
 * popup opened from the footer itemises settlement and suggested prices per leg, taxes and
 * insurance, and cancelling or a successful order clears the shared passenger lists and child
 * policies.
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
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.airticket.api.AirTicketApi;
import com.pelrirex.xunjia.common.airticket.api.AirTicketApi.PolicyCallback;
import com.pelrirex.xunjia.common.airticket.model.AdultPolicy;
import com.pelrirex.xunjia.common.airticket.model.AirTicketCache;
import com.pelrirex.xunjia.common.airticket.model.AirTicketSession;
import com.pelrirex.xunjia.common.airticket.model.CabinInfo;
import com.pelrirex.xunjia.common.airticket.model.FlightInfo;
import com.pelrirex.xunjia.common.airticket.model.PassengerInsuranceInfo.InsuranceStruct;
import com.pelrirex.xunjia.common.airticket.model.Policy;
import com.pelrirex.xunjia.common.frame.customviews.AlertView;
import com.pelrirex.xunjia.common.frame.customviews.AlertView.RetryListener;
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
 * 机票信息填写界面
 * 
 */
public class TicketWriteOrder2thActivity extends BaseActivity implements View.OnClickListener {
  private TitleBar titleBar;
  private TextView goDate;// 往返时间
  private TextView backDate;// 返回时间
  private TextView goStartCity;// 去程出发地
  private TextView goArriveCity;// 去回目的地
  private TextView backStartCity;// 返回出发地
  private TextView backArriveCity;// 返回目的地
  private TextView goTimeAndAirport;// 出发时间及机场
  private TextView backTimeAndAirport;// 返回时间及机场
  private TextView goFlightInfo;// 航班信息
  private TextView backFlightInfo;// 返回航班信息
  private TextView goCabinInfo;// 舱位信息
  private TextView backCabinInfo;// 返回舱位信息
  private TextView goPrice;// 价格
  private TextView backPrice;// 返回价格
  private TextView goSupportLink;// 往返是否可带孩子链接
  private TextView backSupportLink;// 返回是否可带孩子链接
  private TextView goRefund;// 往返退款
  private TextView backRefund;// 返回退款
  private TextView goSeatCount;// 往返座位数
  private TextView backSeatCount;// 返回座位数
  private EditText nameInput;
  private EditText phoneInput;
  private TextView guestInfoText;
  private ImageView addGuestIcon;
  private RelativeLayout addGuestLayout;

  private TextView totalPriceText;
  private TextView profitPriceText;
  private TextView submitButton;
  private LinearLayout seeInfoLayout;
  private TextView seeInfoText;
  private ImageView seeInfoIcon;
  /**
   * Tracks whether the price popup should be open; toggleDetail flips it and showDetailPopup shows
   * or dismisses the window to match it.
   */
  private boolean detailExpanded = false;

  // params
  private AdultPolicy goAdultPolicy;
  /**
   * Both adult policies stay null until their query succeeds. Every price computation falls back
   * to the cabin prices while they are null, and the retry alert re-requests only the legs that
   * are still null.
   */
  private AdultPolicy backAdultPolicy;
  /**
   * Created once in initData and passed to the first request and to every retry, so a late
   * response still redraws the matching price row.
   */
  private PolicyCallback<AdultPolicy> goPolicyCallback;
  private PolicyCallback<AdultPolicy> backPolicyCallback;

  // 优惠信息
  private AlertView alertHelper;
  private LinearLayout alertLayout;
  /**
   * Created lazily on the first expand in showDetailPopup and reused afterwards; onDestroy
   * dismisses it if it is still showing.
   */
  private PopupWindow priceWindow;
  private ImageView backIcon;

  /** 保险列表 */
  private List<InsuranceStruct> insuranceList;
  /**
   * The views from here down live inside priceView and are bound in initPricePopup. The first
   * group shows settlement prices, and the advice group shows the suggested prices the profit is
   * measured against.
   */
  private TextView priceTotalText;
  private TextView goAdultPriceText;
  private TextView goAdultCountText;
  private TextView backAdultPriceText;
  private TextView backAdultCountText;
  private TextView otherTaxText;
  private TextView otherTaxCountText;
  private TextView goChildPriceText;
  private TextView goChildCountText;
  private TextView backChildPriceText;
  private TextView backChildCountText;
  private TextView childOtherTaxText;
  private TextView childOtherCountText;
  // 保险详情
  private LinearLayout insuranceLayout;
  private LinearLayout childPriceLayout;
  private TextView advicePriceText;
  private TextView adviceGoAdultPriceText;
  private TextView adviceGoAdultCountText;
  private TextView adviceBackAdultPriceText;
  private TextView adviceBackAdultCountText;
  private TextView adviceOtherTaxText;
  private TextView adviceOtherCountText;
  private TextView adviceGoChildPriceText;
  private TextView adviceGoChildCountText;
  private TextView adviceBackChildPriceText;
  private TextView adviceBackChildCountText;
  private TextView adviceChildOtherTaxText;
  private TextView adviceChildOtherCountText;
  private LinearLayout adviceInsuranceLayout;
  private LinearLayout adviceChildLayout;
  private TextView profitText;
  /**
   * Inflated once in initPricePopup and set as the popup's content when the window is first
   * created.
   */
  View priceView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The layout is set before super.onCreate. initViews and initData, which look up and fill its
    // views, are BaseActivity hooks that this class never calls itself.
    setContentView(R.layout.activity_airticket_write_order_2th_new);
    super.onCreate(savedInstanceState);
    // Registers under the key TicketWriteOrderActivity rather than this class's own name;
    // onDestroy removes the same key, so the two strings must stay in step.
    pushActivity("TicketWriteOrderActivity", this);
  }

  @Override
  protected void onDestroy() {
    // A popup still showing when its activity is destroyed leaks its window, so it is dismissed
    // before the base teardown runs.
    if (priceWindow != null && priceWindow.isShowing()) {
      priceWindow.dismiss();
    }
    super.onDestroy();
    removeActivity("TicketWriteOrderActivity");
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.ivBack:
      // 取消订单提醒
        new ConfirmDialog2(this).setMessage(getString(R.string.order_yu_ding_cancel_tip), new ConfirmDialog2.ConfirmListener() {
          @Override
          public void onCancel() {

          }

          @Override
          public void onConfirm() {
            // Confirming discards the passengers and child policies gathered for this order in the
            // shared singletons, so the next order starts empty. Cancelling leaves everything as
            // it is and stays on the page.
            AirTicketCache.getInstance().passengers.clear();
            AirTicketCache.getInstance().adultPassengers.clear();
            AirTicketCache.getInstance().childPassengers.clear();
            AirTicketSession.getInstance().goChildPolicy = null;
            AirTicketSession.getInstance().backChildPolicy = null;
            finish();
          }
        }).show();
        break;
      case R.id.tvGoSupportChild:
      // 查看往是否支持携带儿童
        CommonWebViewActivity.start2(this, ApiUrls.supportChildUrl, false);
        break;
      case R.id.tvGoRefund:
      // 查看往程退款说明
        new ConfirmDialog2(this).setMessage(getString(R.string.ticket_refund_explain), AirTicketSession.getInstance().goCabin.tgqSummary, true).show();
        break;
      case R.id.tvBackSupportChild:
      // 查看返是否支持携带儿童
        CommonWebViewActivity.start2(this, ApiUrls.supportChildUrl, false);
        break;
      case R.id.tvBackRefund:
      // 查看反程退款说明
        new ConfirmDialog2(this).setMessage(getString(R.string.ticket_refund_explain), AirTicketSession.getInstance().backCabin.tgqSummary, true).show();
        break;
      case R.id.rlAddGuest:
      // 填写乘客信息
        openPassengerPage();
        break;
      case R.id.tvSubmitOrder:
      // 提交订单
        if (AirTicketCache.getInstance().passengers.size() != 0
            && AirTicketCache.getInstance().adultPassengers.size() != 0) {
          submitOrder();
        }
        break;
      case R.id.llSeeInfo:
        toggleDetail();
        break;
    }
  }

  @Override
  public void initParams() {

  }

  @Override
  public void initViews() {
    titleBar = new TitleBar(this, new TitleBar.TitleBarListener() {

      @Override
      public void onRightClick() {
        // The right title-bar icon opens the order rules as a note page rather than acting on the
        // order.
        Intent intent = new Intent(TicketWriteOrder2thActivity.this, ShelvesNoteActivity.class);
        // The four extras tell ShelvesNoteActivity to show the order rules as a special-remind
        // note with these titles and content.
        intent.putExtra("com.pelrirex.xunjia.KEY_NOTE_TYPE", ShelvesNoteActivity.NoteType.SPECIALREMIND);
        intent.putExtra("com.pelrirex.xunjia.KEY_NOTE_CONTENT", getString(R.string.airticket_order_content));
        intent.putExtra("com.pelrirex.xunjia.KEY_NOTE_TOP_TITLE", getString(R.string.airticket_order_title));
        intent.putExtra("com.pelrirex.xunjia.KEY_NOTE_TITLE", getString(R.string.tip_title));
        AppUtils.startActivity(TicketWriteOrder2thActivity.this, intent);
      }
    });

    titleBar.setRightIcon(R.drawable.send_rules);
    goDate = (TextView) findView(R.id.tvGoDate);
    backDate = (TextView) findView(R.id.tvBackDate);
    goStartCity = (TextView) findView(R.id.tvGoStartCity);
    goArriveCity = (TextView) findView(R.id.tvGoArriveCity);
    backStartCity = (TextView) findView(R.id.tvBackStartCity);
    backArriveCity = (TextView) findView(R.id.tvBackArriveCity);
    goTimeAndAirport = (TextView) findView(R.id.tvGoTimeAndAirport);
    backTimeAndAirport = (TextView) findView(R.id.tvBackTimeAndAirport);
    goFlightInfo = (TextView) findView(R.id.tvGoFlightInfo);
    backFlightInfo = (TextView) findView(R.id.tvBackFlightInfo);
    goCabinInfo = (TextView) findView(R.id.tvGoCabinInfo);
    backCabinInfo = (TextView) findView(R.id.tvBackCabinInfo);
    goPrice = (TextView) findView(R.id.tvGoPrice);
    backPrice = (TextView) findView(R.id.tvBackPrice);
    goSupportLink = (TextView) findView(R.id.tvGoSupportChild);
    backSupportLink = (TextView) findView(R.id.tvBackSupportChild);
    goSeatCount = (TextView) findView(R.id.tvGoSetCount);
    backSeatCount = (TextView) findView(R.id.tvBackSetCount);
    goRefund = (TextView) findView(R.id.tvGoRefund);
    backRefund = (TextView) findView(R.id.tvBackRefund);
    nameInput = (EditText) findView(R.id.etName);
    phoneInput = (EditText) findView(R.id.etPhone);
    addGuestIcon = (ImageView) findView(R.id.ivAddGuest);
    guestInfoText = (TextView) findView(R.id.tvGuestInfo);
    addGuestLayout = (RelativeLayout) findView(R.id.rlAddGuest);
    totalPriceText = (TextView) findView(R.id.tvTotalPrice);
    profitPriceText = (TextView) findView(R.id.tvProfitPrice);
    seeInfoLayout = (LinearLayout) findView(R.id.llSeeInfo);
    seeInfoText = (TextView) findView(R.id.tvSeeInfo);
    seeInfoIcon = (ImageView) findView(R.id.ivSeeInfo);
    submitButton = (TextView) findView(R.id.tvSubmitOrder);
    backIcon = (ImageView) findView(R.id.ivBack);
    alertLayout = (LinearLayout) findView(R.id.llAlert);
    // The alert helper draws into llAlert and is shared by both policy requests;
    // showAlertWithRetry and hideAlert both go through it.
    alertHelper = new AlertView(this, alertLayout, -1);
  }

  @Override
  public void initData() {
    // 优惠信息回调
    goPolicyCallback = new PolicyCallback<AdultPolicy>() {
      @Override
      public void onSuccess(AdultPolicy adultPolicy) {
        super.onSuccess(adultPolicy);
        // Only a policy flagged as changed is applied. Its prices are written back into the
        // session's go cabin, so later readers of goCabin see them, and the outbound price row is
        // redrawn in the same format bindFlightInfo uses.
        if (goAdultPolicy.policy_has_changed == 1) {
          CabinInfo cance = AirTicketSession.getInstance().goCabin;
          cance.adultPrice = goAdultPolicy.adultPrice;
          cance.adultSettlePrice = goAdultPolicy.adultSettlePrice;
          String discountText;
          // A discount of 10 or more reads as full price. Below that, the number is followed by
          // the discount suffix; for example, 8.5 gives 8.5 plus that suffix.
          if (cance.discount >= 10) {
            discountText = getString(R.string.full_price);
          } else {
            discountText = cance.discount + getString(R.string.ticket_price_zhe);
          }
          // The (int) cast truncates, so a price of 1234.9 shows as 1234. It is followed by the
          // discount text and the rebate rate, separated by bars.
          String priceText = getString(R.string.pm_price) + (int) goAdultPolicy.adultPrice + " | " + discountText + " | " + getString(R.string.rebate_item) + goAdultPolicy.rewRates; // 往返字符串
          goPrice.setText(priceText);
        }
      }
    };

    backPolicyCallback = new PolicyCallback<AdultPolicy>() {
      @Override
      public void onSuccess(AdultPolicy adultPolicy) {
        super.onSuccess(adultPolicy);
        // Mirror of the outbound callback for the return leg: it writes into backCabin and redraws
        // backPrice.
        if (backAdultPolicy.policy_has_changed == 1) {
          CabinInfo cance = AirTicketSession.getInstance().backCabin;
          cance.adultPrice = backAdultPolicy.adultPrice;
          cance.adultSettlePrice = backAdultPolicy.adultSettlePrice;
          String discountText;
          if (cance.discount >= 10) {
            discountText = getString(R.string.full_price);
          } else {
            discountText = cance.discount + getString(R.string.ticket_price_zhe);
          }
          String priceText = getString(R.string.pm_price) + (int) backAdultPolicy.adultPrice + " | " + discountText + " | " + getString(R.string.rebate_item) + backAdultPolicy.rewRates; // 返程字符串
          backPrice.setText(priceText);
        }
      }
    };

    bindFlightInfo();

  }

  /**
   * Fills every static row of the form and starts both policy queries. It needs initViews to have
   * run, since it uses titleBar and every bound view, and initData to have built the two callbacks
   * it passes on.
   */
  private void bindFlightInfo() {
    // 请求优惠信息
    requestGoPolicy(goPolicyCallback);
    requestBackPolicy(backPolicyCallback);
    // 设置航班信息
    String goDateStr;
    String backDateStr;
    String goTimeAndAirportStr;
    String backTimeAndAirportStr;
    String goFlightInfoStr;
    String backFlightInfoStr;

    // 初始化数据
    FlightInfo g = AirTicketSession.getInstance().goFlight;
    FlightInfo b = AirTicketSession.getInstance().backFlight;

    Calendar cal = Calendar.getInstance(Locale.getDefault());
    // departTime and arriveTime are in seconds and are scaled to milliseconds for Calendar and
    // formatTime.
    cal.setTimeInMillis(g.departTime * 1000);
    goDateStr = AirTicketSession.getInstance().formatDate(cal, "yyyy年MM月dd日");
    // The date reads as year, month and day, followed by the weekday in parentheses.
    goDateStr += "(" + AirTicketSession.getInstance().formatWeek(this, cal) + ")";
    cal = Calendar.getInstance(Locale.getDefault());
    cal.setTimeInMillis(b.departTime * 1000);
    backDateStr = AirTicketSession.getInstance().formatDate(cal, "yyyy年MM月dd日");
    backDateStr += "(" + AirTicketSession.getInstance().formatWeek(this, cal) + ")";
    goDate.setText(goDateStr);
    backDate.setText(backDateStr);

    goStartCity.setText(g.departCityName);
    goArriveCity.setText(g.arriveCityName);
    backStartCity.setText(b.departCityName);
    backArriveCity.setText(b.arriveCityName);

    String goStartTime = g.departTerminal;
    String goEndTime = g.arriveTerminal;
    String backStartTime = b.departTerminal;
    String backBndTime = b.arriveTerminal;
    // A terminal of -- means none, so it is blanked rather than appended to the airport name.
    if ("--".equals(goStartTime)) {
      goStartTime = "";
    }
    if ("--".equals(goEndTime)) {
      goEndTime = "";
    }
    if ("--".equals(backStartTime)) {
      backStartTime = "";
    }
    if ("--".equals(backBndTime)) {
      backBndTime = "";
    }

    // The city name is stripped from each airport name and the terminal is appended. For example,
    // airport 上海虹桥 in city 上海 with terminal T2 becomes 虹桥T2, giving text such as 08:00-10:15
    // 虹桥T2-首都T3.
    goTimeAndAirportStr = AirTicketSession.getInstance().formatTime(g.departTime * 1000, "HH:mm") + "-" + AirTicketSession.getInstance().formatTime(g.arriveTime * 1000, "HH:mm") + " "
        + g.departAirport.replace(g.departCityName, "") + goStartTime + "-" + g.arriveAirport.replace(g.arriveCityName, "") + goEndTime;
    backTimeAndAirportStr = AirTicketSession.getInstance().formatTime(b.departTime * 1000, "HH:mm") + "-" + AirTicketSession.getInstance().formatTime(b.arriveTime * 1000, "HH:mm") + " "
        + b.departAirport.replace(b.departCityName, "") + backStartTime + "-" + b.arriveAirport.replace(b.arriveCityName, "") + backBndTime;
    goTimeAndAirport.setText(goTimeAndAirportStr);
    backTimeAndAirport.setText(backTimeAndAirportStr);

    titleBar.setTitle(getString(R.string.ticket_write_order));

    // Joins the airline name and flight number, then the plane type. A meal tag is added when meal
    // is 1, and a stop tag when transfer is the string 1.
    goFlightInfoStr = g.airCompanyName + g.flightNo + "|" + g.planesty;
    if (g.meal == 1) {
      goFlightInfoStr = goFlightInfoStr + "|" + getString(R.string.ticket_supply_meal);
    }
    if ("1".equals(g.transfer)) {
      goFlightInfoStr = goFlightInfoStr + "|" + getString(R.string.ticket_have_pause);
    }
    goFlightInfo.setText(goFlightInfoStr);

    backFlightInfoStr = b.airCompanyName + b.flightNo + "|" + b.planesty;

    if (b.meal == 1) {
      backFlightInfoStr = backFlightInfoStr + "|" + getString(R.string.ticket_supply_meal);
    }
    if ("1".equals(b.transfer)) {
      backFlightInfoStr = backFlightInfoStr + "|" + getString(R.string.ticket_have_pause);
    }
    backFlightInfo.setText(backFlightInfoStr);

    // 舱位数据
    CabinInfo goCabinInfo = AirTicketSession.getInstance().goCabin;
    CabinInfo backCabinInfo = AirTicketSession.getInstance().backCabin;

    // Same full-price rule as the policy callbacks: 10 or more reads as full price, otherwise the
    // discount number plus its suffix.
    String goDiscountText;
    if (goCabinInfo.discount >= 10) {
      goDiscountText = getString(R.string.full_price);
    } else {
      goDiscountText = goCabinInfo.discount + getString(R.string.ticket_price_zhe);
    }
    String backDiscountText;
    if (backCabinInfo.discount >= 10) {
      backDiscountText = getString(R.string.full_price);
    } else {
      backDiscountText = backCabinInfo.discount + getString(R.string.ticket_price_zhe);
    }

    // These first price rows use the cabin values as they stand; a changed policy arriving later
    // replaces them.
    String goPriceStr = getString(R.string.pm_price) + (int) goCabinInfo.adultPrice + " | " + goDiscountText + " | " + getString(R.string.rebate_item) + goCabinInfo.rewRates; // 往返字符串
    String backPriceStr = getString(R.string.pm_price) + (int) backCabinInfo.adultPrice + " | " + backDiscountText + " | " + getString(R.string.rebate_item) + backCabinInfo.rewRates; // 返程字符串
    goPrice.setText(goPriceStr);
    backPrice.setText(backPriceStr);

    // The this. prefix is needed because the local CabinInfo variables shadow the TextView fields
    // of the same names.
    this.goCabinInfo.setText(goCabinInfo.classType + goCabinInfo.cabin);

    this.backCabinInfo.setText(backCabinInfo.classType + backCabinInfo.cabin);

    // Up to 9 seats shows the exact count, for example 3. Any larger count, such as 12, shows the
    // fixed zuowei_num_9 text instead.
    if (goCabinInfo.count <= 9) {
      goSeatCount.setText(getString(R.string.zuowei_t) + goCabinInfo.count);
    } else {
      goSeatCount.setText(getString(R.string.zuowei_num_9));
    }
    if (backCabinInfo.count <= 9) {
      backSeatCount.setText(getString(R.string.zuowei_t) + backCabinInfo.count);
    } else {
      backSeatCount.setText(getString(R.string.zuowei_num_9));
    }

    goRefund.setOnClickListener(this);
    backRefund.setOnClickListener(this);
    goSupportLink.setOnClickListener(this);
    backSupportLink.setOnClickListener(this);
    addGuestLayout.setOnClickListener(this);
    // The detail bar starts hidden; onResume shows it once both passengers and adults exist.
    seeInfoLayout.setVisibility(View.GONE);
    seeInfoLayout.setOnClickListener(this);
    backIcon.setOnClickListener(this);
    submitButton.setOnClickListener(this);

    // The contact fields are prefilled from the logged-in user's profile and can still be edited
    // before submitting.
    nameInput.setText(UserSession.userInfo.contact_name);
    phoneInput.setText(UserSession.userInfo.cellphone);

    // Must run before the first expand, because showDetailPopup uses priceView and
    // refreshPriceSummary writes into its child views.
    initPricePopup();
  }

  /** 请求往程的优惠信息 */
  private void requestGoPolicy(final PolicyCallback<AdultPolicy> callback) {
    FlightInfo g = AirTicketSession.getInstance().goFlight;
    final CabinInfo cance = AirTicketSession.getInstance().goCabin;
    AirTicketApi.queryPolicy(this, g.departCityCode, g.arriveCityCode, g.departTime, g.airCompanyNo, g.flightNo, cance.cabin, cance.adultPrice, cance.adultSettlePrice, new PolicyCallback<AdultPolicy>() {
      @Override
      public void onSuccess(AdultPolicy policy) {
        // Any success hides the shared alert, including one raised by the other leg's failure.
        hideAlert();
        // Stored before forwarding, so the forwarded callback and later price computations see
        // this policy.
        goAdultPolicy = policy;
        if (callback != null) {
          callback.onSuccess(policy);
        }
      }

      @Override
      public void onFailure(String errorMessage) {
        super.onFailure(errorMessage);
        // On failure the field stays null, so the retry handler in showAlertWithRetry will request
        // this leg again.
        showAlertWithRetry();
        if (callback != null) {
          callback.onFailure(errorMessage);
        }
      }
    });

  }

  /** 请求返程的优惠信息 */
  private void requestBackPolicy(final PolicyCallback<AdultPolicy> callback) {
    // Mirror of requestGoPolicy for the return leg; it stores into backAdultPolicy.
    FlightInfo b = AirTicketSession.getInstance().backFlight;
    final CabinInfo cance = AirTicketSession.getInstance().backCabin;
    AirTicketApi.queryPolicy(this, b.departCityCode, b.arriveCityCode, b.departTime, b.airCompanyNo, b.flightNo, cance.cabin, cance.adultPrice, cance.adultSettlePrice, new PolicyCallback<AdultPolicy>() {
      @Override
      public void onSuccess(AdultPolicy policy) {
        hideAlert();
        backAdultPolicy = policy;
        if (callback != null) {
          callback.onSuccess(policy);
        }
      }

      @Override
      public void onFailure(String errorMessage) {
        super.onFailure(errorMessage);
        showAlertWithRetry();
        if (callback != null) {
          callback.onFailure(errorMessage);
        }
      }
    });

  }

  private void openPassengerPage() {
    // The seat limit handed to the passenger screens comes from the outbound cabin's count.
    AirTicketCache.getInstance().seatCount = AirTicketSession.getInstance().goCabin.count;
    Intent intent;
    // With no passengers yet, the add screen opens directly; otherwise the list screen opens so
    // existing passengers can be edited.
    if (AirTicketCache.getInstance().passengers.size() == 0) {
      intent = new Intent(this, PassengerAddActivity.class);
      AppUtils.startActivity(this, intent);
    } else {
      intent = new Intent(this, PassengerListActivity.class);
      AppUtils.startActivity(this, intent);
    }
  }

  @Override
  public void initListeners() {

  }

  private void toggleDetail() {
    // With no passengers there is nothing to price, so the toggle is ignored and the state stays
    // as it is.
    if (AirTicketCache.getInstance().passengers.size() == 0) {
      return;
    }
    // The label and icon flip with the state: the up icon marks the collapsed state and the down
    // icon the expanded one.
    if (detailExpanded) {
      detailExpanded = false;
      seeInfoText.setText(getString(R.string.ticket_detail_label_new_open));
      seeInfoIcon.setImageResource(R.drawable.icon_airticket_up);
    } else {
      detailExpanded = true;
      seeInfoText.setText(getString(R.string.ticket_detail_label_new_close));
      seeInfoIcon.setImageResource(R.drawable.icon_airticket_down);
    }
    showDetailPopup();
  }

  private void showDetailPopup() {
    if (detailExpanded) {
      // The window is built on the first expand only. It spans the screen width, and its height is
      // the content area minus the detail bar's height, so the bar itself stays uncovered by the
      // window anchored at the top.
      if (priceWindow == null) {
        priceWindow = new PopupWindow(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        priceWindow.setWidth(dm.widthPixels);
        Rect rect = new Rect();
        this.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getDrawingRect(rect);
        // The height is measured only on this first open; later opens reuse the same size.
        priceWindow.setHeight(rect.height() - seeInfoLayout.getHeight());
        priceWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        priceWindow.setContentView(priceView);
        priceWindow.showAtLocation(seeInfoLayout, Gravity.TOP, 0, 0);
      } else {
        priceWindow.showAtLocation(seeInfoLayout, Gravity.TOP, 0, 0);
      }

      // The figures are recomputed on every open, so passenger or insurance changes made since the
      // last open show up.
      refreshPriceSummary();
    } else if (priceWindow != null && priceWindow.isShowing()) {
      priceWindow.dismiss();
    }
  }

  private void initPricePopup() {
    // Inflated without a parent, because the view is handed to the PopupWindow rather than added
    // to this screen's layout.
    priceView = View.inflate(this, R.layout.layout_pop_write_order_price_new, null);
    priceTotalText = (TextView) priceView.findViewById(R.id.tv_ticket_price_price);
    goAdultPriceText = (TextView) priceView.findViewById(R.id.tv_ticket_price_adult_go_price);
    goAdultCountText = (TextView) priceView.findViewById(R.id.tv_ticket_price_adult_go_num);
    backAdultPriceText = (TextView) priceView.findViewById(R.id.tv_ticket_price_adult_back_price);
    backAdultCountText = (TextView) priceView.findViewById(R.id.tv_ticket_price_adult_back_num);
    otherTaxText = (TextView) priceView.findViewById(R.id.tv_ticket_price_adult_other_price);
    otherTaxCountText = (TextView) priceView.findViewById(R.id.tv_ticket_price_adult_other_num);
    goChildPriceText = (TextView) priceView.findViewById(R.id.tv_ticket_price_child_go_price);
    goChildCountText = (TextView) priceView.findViewById(R.id.tv_ticket_price_child_go_num);
    backChildPriceText = (TextView) priceView.findViewById(R.id.tv_ticket_price_child_back_price);
    backChildCountText = (TextView) priceView.findViewById(R.id.tv_ticket_price_child_back_num);
    childOtherTaxText = (TextView) priceView.findViewById(R.id.tv_ticket_price_child_other_price);
    childOtherCountText = (TextView) priceView.findViewById(R.id.tv_ticket_price_child_other_num);
    insuranceLayout = (LinearLayout) priceView.findViewById(R.id.llInsuranc);
    childPriceLayout = (LinearLayout) priceView.findViewById(R.id.ll_order_ticket_price_child);
    advicePriceText = (TextView) priceView.findViewById(R.id.tv_ticket_advice_price);
    adviceGoAdultPriceText = (TextView) priceView.findViewById(R.id.tv_ticket_advice_adult_go_price);
    adviceGoAdultCountText = (TextView) priceView.findViewById(R.id.tv_ticket_advice_adult_go_num);
    adviceBackAdultPriceText = (TextView) priceView.findViewById(R.id.tv_ticket_advice_adult_back_price);
    adviceBackAdultCountText = (TextView) priceView.findViewById(R.id.tv_ticket_advice_adult_back_num);
    adviceOtherTaxText = (TextView) priceView.findViewById(R.id.tv_ticket_advice_adult_other_price);
    adviceOtherCountText = (TextView) priceView.findViewById(R.id.tv_ticket_advice_adult_other_num);
    adviceGoChildPriceText = (TextView) priceView.findViewById(R.id.tv_ticket_advice_child_go_price);
    adviceGoChildCountText = (TextView) priceView.findViewById(R.id.tv_ticket_advice_child_go_num);
    adviceBackChildPriceText = (TextView) priceView.findViewById(R.id.tv_ticket_advice_child_back_price);
    adviceBackChildCountText = (TextView) priceView.findViewById(R.id.tv_ticket_advice_child_back_num);
    adviceChildOtherTaxText = (TextView) priceView.findViewById(R.id.tv_ticket_advice_child_other_price);
    adviceChildOtherCountText = (TextView) priceView.findViewById(R.id.tv_ticket_advice_child_other_num);
    adviceInsuranceLayout = (LinearLayout) priceView.findViewById(R.id.llAdviceInsuranc);
    adviceChildLayout = (LinearLayout) priceView.findViewById(R.id.ll_order_ticket_advice_child);
    profitText = (TextView) priceView.findViewById(R.id.tvOrderProfit);
  }

  /** 更新价格明细 */
  private void refreshPriceSummary() {
    // The insurance list is read fresh on each refresh, so choices made on other screens are
    // picked up.
    insuranceList = AirTicketCache.getInstance().getInsuranceStructs();
    // Child rows in both blocks are hidden when there are no child passengers, and their texts are
    // then left as they were.
    if (0 == AirTicketCache.getInstance().childPassengers.size()) {
      childPriceLayout.setVisibility(View.GONE);
      adviceChildLayout.setVisibility(View.GONE);
    } else {
      childPriceLayout.setVisibility(View.VISIBLE);
      adviceChildLayout.setVisibility(View.VISIBLE);
    }

    FlightInfo g = AirTicketSession.getInstance().goFlight;
    CabinInfo goCabin = AirTicketSession.getInstance().goCabin;
    FlightInfo b = AirTicketSession.getInstance().backFlight;
    CabinInfo backCabin = AirTicketSession.getInstance().backCabin;
    float goAdultPrice;
    float goAdultSettlePrice;
    float backAdultPrice;
    float backAdultSettlePrice;
    // A policy response that has not arrived yet falls back to the cabin prices, as in onResume.
    // The policy's prices are used only
    // when the server flagged a change; otherwise the cabin's prices are used.
    goAdultPrice = (goAdultPolicy != null && goAdultPolicy.policy_has_changed == 1) ? goAdultPolicy.adultPrice : goCabin.adultPrice;
    goAdultSettlePrice = (goAdultPolicy != null && goAdultPolicy.policy_has_changed == 1) ? goAdultPolicy.adultSettlePrice : goCabin.adultSettlePrice;

    backAdultPrice = (backAdultPolicy != null && backAdultPolicy.policy_has_changed == 1) ? backAdultPolicy.adultPrice : backCabin.adultPrice;
    backAdultSettlePrice = (backAdultPolicy != null && backAdultPolicy.policy_has_changed == 1) ? backAdultPolicy.adultSettlePrice : backCabin.adultSettlePrice;

    // Settlement prices fill the upper block and list prices fill the advice block. Each row shows
    // a unit price and an "x count" suffix taken from the adult list size.
    goAdultPriceText.setText(getString(R.string.ticket_yuan) + (int) goAdultSettlePrice);
    goAdultCountText.setText("x" + AirTicketCache.getInstance().adultPassengers.size() + getString(R.string.per));

    backAdultPriceText.setText(getString(R.string.ticket_yuan) + (int) backAdultSettlePrice);
    backAdultCountText.setText("x" + AirTicketCache.getInstance().adultPassengers.size() + getString(R.string.per));

    // Taxes and fuel are shown per leg as go plus back; for example, tax 50 and fuel 0 on each leg
    // reads as 50+50.
    otherTaxText.setText(getString(R.string.ticket_yuan) + (int) (g.tax + g.fuel) + "+" + getString(R.string.ticket_yuan) + (int) (b.tax + b.fuel));
    otherTaxCountText.setText("x" + AirTicketCache.getInstance().adultPassengers.size() + getString(R.string.per));

    // Child prices always come from the cabins; the policies only ever change adult prices.
    if (0 != AirTicketCache.getInstance().childPassengers.size()) {
      goChildPriceText.setText(getString(R.string.ticket_yuan) + (int) goCabin.childSettlePrice);
      goChildCountText.setText("x" + AirTicketCache.getInstance().childPassengers.size() + getString(R.string.per));

      backChildPriceText.setText(getString(R.string.ticket_yuan) + (int) backCabin.childSettlePrice);
      backChildCountText.setText("x" + AirTicketCache.getInstance().childPassengers.size() + getString(R.string.per));

      childOtherTaxText.setText(getString(R.string.ticket_yuan) + (int) (g.childTax + g.childFuel) + "+" + getString(R.string.ticket_yuan) + (int) (b.childTax + b.childFuel));
      childOtherCountText.setText("x" + AirTicketCache.getInstance().childPassengers.size() + getString(R.string.per));
    }

    float insurancePrice = 0;
    for (InsuranceStruct item : insuranceList) {
      // Insurance prices are strings parsed with Float.valueOf, which throws NumberFormatException
      // on text that is not a number.
      insurancePrice += item.num * Float.valueOf(item.insuranceInfo.price);
    }
    // Example: 2 adults and no children, go settlement 800 with tax 50, and back settlement 700
    // with tax 50, give (800+50)*2 = 1700 for the outbound leg and 1500 for the return leg.
    float totalPrice = (goAdultSettlePrice + g.tax + g.fuel) * AirTicketCache.getInstance().adultPassengers.size();
    totalPrice += (goCabin.childSettlePrice + g.childTax + g.childFuel) * AirTicketCache.getInstance().childPassengers.size();
    totalPrice = totalPrice + insurancePrice + (backAdultSettlePrice + b.tax + b.fuel) * AirTicketCache.getInstance().adultPassengers.size();
    // insurancePrice is added twice, once with each leg, matching the doubled count shown by
    // buildInsuranceRows. Continuing the example with one item of num 2 and price 20 (40): 1700 +
    // 40 + 1500 + 40 = 3280.
    totalPrice = totalPrice + (backCabin.childSettlePrice + b.childTax + b.childFuel) * AirTicketCache.getInstance().childPassengers.size() + insurancePrice;
    priceTotalText.setText(getString(R.string.ticket_yuan) + (int) totalPrice);
    adviceGoAdultPriceText.setText(getString(R.string.ticket_yuan) + (int) goAdultPrice);
    adviceGoAdultCountText.setText("x" + AirTicketCache.getInstance().adultPassengers.size() + getString(R.string.per));
    adviceBackAdultPriceText.setText(getString(R.string.ticket_yuan) + (int) backAdultPrice);
    adviceBackAdultCountText.setText("x" + AirTicketCache.getInstance().adultPassengers.size() + getString(R.string.per));
    adviceOtherTaxText.setText(getString(R.string.ticket_yuan) + (int) (g.tax + g.fuel) + "+" + getString(R.string.ticket_yuan) + (int) (b.tax + b.fuel));
    adviceOtherCountText.setText("x" + AirTicketCache.getInstance().adultPassengers.size() + getString(R.string.per));

    if (0 != AirTicketCache.getInstance().childPassengers.size()) {
      adviceGoChildPriceText.setText(getString(R.string.ticket_yuan) + (int) goCabin.childPrice);
      adviceGoChildCountText.setText("x" + AirTicketCache.getInstance().childPassengers.size() + getString(R.string.per));
      adviceBackChildPriceText.setText(getString(R.string.ticket_yuan) + (int) backCabin.childPrice);
      adviceBackChildCountText.setText("x" + AirTicketCache.getInstance().childPassengers.size() + getString(R.string.per));
      adviceChildOtherTaxText.setText(getString(R.string.ticket_yuan) + (int) (g.childTax + g.childFuel) + "+" + getString(R.string.ticket_yuan) + (int) (b.childTax + b.childFuel));
      adviceChildOtherCountText.setText("x" + AirTicketCache.getInstance().childPassengers.size() + getString(R.string.per));
    }

    float advicePrice = 0;
    for (InsuranceStruct item : insuranceList) {
      advicePrice += item.num * Float.valueOf(item.insuranceInfo.suggest_price);
    }
    // The suggested total uses the same formula as the settlement total, but with list prices and
    // the suggested insurance price, again counting insurance twice.
    float aviceTotalPrice = (goAdultPrice + g.tax + g.fuel) * AirTicketCache.getInstance().adultPassengers.size();
    aviceTotalPrice += (goCabin.childPrice + g.childTax + g.childFuel) * AirTicketCache.getInstance().childPassengers.size();
    aviceTotalPrice = aviceTotalPrice + advicePrice + (backAdultPrice + b.tax + b.fuel) * AirTicketCache.getInstance().adultPassengers.size();
    aviceTotalPrice = aviceTotalPrice + (backCabin.childPrice + b.childTax + b.childFuel) * AirTicketCache.getInstance().childPassengers.size() + advicePrice;
    advicePriceText.setText(getString(R.string.ticket_yuan) + (int) (aviceTotalPrice));

    // Rebuilds the insurance rows from the insuranceList just read above.
    buildInsuranceRows();
    // The profit is suggested total minus settlement total; for example, 3480 - 3280 shows 200 in
    // orange.
    float saveMoney = aviceTotalPrice - totalPrice;
    String moneyText = getString(R.string.ticket_profit_about) + "=<font color=\"#ff9900\">¥" + (int) saveMoney + "</font>";
    profitText.setText(Html.fromHtml(moneyText));
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The grey colour is visual only. The submit click checks that some passenger and some adult
    // exist.
    if (AirTicketCache.getInstance().passengers.size() == 0 || AirTicketCache.getInstance().adultPassengers.size() == 0) {
      addGuestIcon.setVisibility(View.VISIBLE);
      guestInfoText.setVisibility(View.GONE);
      submitButton.setBackgroundColor(Color.parseColor("#d7d7d7"));
      seeInfoLayout.setVisibility(View.GONE);
    } else {
      addGuestIcon.setVisibility(View.GONE);
      // Builds orange counts followed by type labels. For example, 2 adults and 1 child show 2
      // with the adult label and then 1 with the child label; the child part is left out when
      // there are none.
      String guestText = "<font color=\"#ff9900\">" + AirTicketCache.getInstance().adultPassengers.size() + "</font>" + getString(R.string.passenger_type_adult);
      if (0 != AirTicketCache.getInstance().childPassengers.size()) {
        guestText += "<font color=\"#ff9900\">" + AirTicketCache.getInstance().childPassengers.size() + "</font>" + getString(R.string.passenger_type_child);
      }
      guestInfoText.setText(Html.fromHtml(guestText));
      guestInfoText.setVisibility(View.VISIBLE);
      seeInfoLayout.setVisibility(View.VISIBLE);
      submitButton.setBackgroundColor(Color.parseColor("#ff9900"));
    }
    // The footer repeats refreshPriceSummary's totals, so it stays current even while the popup is
    // closed.
    float totalPrice = 0.0f;
    float profitPrice = 0.0f;
    insuranceList = AirTicketCache.getInstance().getInsuranceStructs();
    CabinInfo goCabin = AirTicketSession.getInstance().goCabin;
    FlightInfo g = AirTicketSession.getInstance().goFlight;
    CabinInfo backCabin = AirTicketSession.getInstance().backCabin;
    FlightInfo b = AirTicketSession.getInstance().backFlight;
    float goAdultPrice;
    float goAdultSettlePrice;
    float backAdultPrice;
    float backAdultSettlePrice;
    goAdultPrice = (goAdultPolicy != null && goAdultPolicy.policy_has_changed == 1) ? goAdultPolicy.adultPrice : goCabin.adultPrice;
    goAdultSettlePrice = (goAdultPolicy != null && goAdultPolicy.policy_has_changed == 1) ? goAdultPolicy.adultSettlePrice : goCabin.adultSettlePrice;

    backAdultPrice = (backAdultPolicy != null && backAdultPolicy.policy_has_changed == 1) ? backAdultPolicy.adultPrice : backCabin.adultPrice;
    backAdultSettlePrice = (backAdultPolicy != null && backAdultPolicy.policy_has_changed == 1) ? backAdultPolicy.adultSettlePrice : backCabin.adultSettlePrice;

    float insurancePrice = 0;
    float advicePrice = 0;
    // Insurance is skipped when the cache returns no list, leaving both insurance sums at 0.
    if (null != insuranceList) {
      for (InsuranceStruct item : insuranceList) {
        insurancePrice += item.num * Float.valueOf(item.insuranceInfo.price);
        advicePrice += item.num * Float.valueOf(item.insuranceInfo.suggest_price);
      }
    }
    totalPrice = (goAdultSettlePrice + g.tax + g.fuel) * AirTicketCache.getInstance().adultPassengers.size();
    totalPrice += (goCabin.childSettlePrice + g.childTax + g.childFuel) * AirTicketCache.getInstance().childPassengers.size();
    totalPrice = totalPrice + insurancePrice + (backAdultSettlePrice + b.tax + b.fuel) * AirTicketCache.getInstance().adultPassengers.size();
    totalPrice = totalPrice + (backCabin.childSettlePrice + b.childTax + b.childFuel) * AirTicketCache.getInstance().childPassengers.size() + insurancePrice;
    // profitPrice first holds the suggested-price total; the footer then shows its difference from
    // the settlement total.
    profitPrice = (goAdultPrice + g.tax + g.fuel) * AirTicketCache.getInstance().adultPassengers.size();
    profitPrice += (goCabin.childPrice + g.childTax + g.childFuel) * AirTicketCache.getInstance().childPassengers.size();
    profitPrice = profitPrice + advicePrice + (backAdultPrice + b.tax + b.fuel) * AirTicketCache.getInstance().adultPassengers.size();
    profitPrice = profitPrice + (backCabin.childPrice + b.childTax + b.childFuel) * AirTicketCache.getInstance().childPassengers.size() + advicePrice;

    // Both footer amounts are truncated to whole units by the (int) cast.
    totalPriceText.setText(getString(R.string.ticket_yuan) + (int) totalPrice);
    profitPriceText.setText(getString(R.string.ticket_profit_about) + getString(R.string.ticket_yuan) + (int) (profitPrice - totalPrice));
  }

  private void submitOrder() {
    // Each leg's Policy combines the adult policy from this screen's query with the child policy
    // that other screens left in AirTicketSession.
    Policy goPolicy = new Policy();
    goPolicy.writeAdult(goAdultPolicy);
    goPolicy.writeChild(AirTicketSession.getInstance().goChildPolicy);

    Policy backPolicy = new Policy();
    backPolicy.writeAdult(backAdultPolicy);
    backPolicy.writeChild(AirTicketSession.getInstance().backChildPolicy);

    // The contact name and phone are read from the inputs as they stand at submit time.
    AirTicketApi.createOrder(this, 2, nameInput.getText().toString(), phoneInput.getText().toString(), goPolicy, backPolicy, new PolicyCallback() {
      @Override
      public void onSuccess(Object b2bRslt) {
        // The success result is cast to String and used as the order number.
        handleOrderSuccess((String) b2bRslt);
      }

      public void handleOrderSuccess(String orderno) {
        super.onSuccess((Object) orderno);
        Intent intent;
        intent = new Intent(TicketWriteOrder2thActivity.this, TicketQueryActivity.class);
        Intent intent2 = new Intent(TicketWriteOrder2thActivity.this, PayDetail2thActivity.class);
        intent2.putExtra("order_no", orderno);
        // TicketQueryActivity is started before PayDetail2thActivity, which receives the order
        // number as order_no.
        AppUtils.startActivity(TicketWriteOrder2thActivity.this, intent);
        AppUtils.startActivity(TicketWriteOrder2thActivity.this, intent2);
        // After a successful order the shared passenger lists and child policies are cleared so
        // the next order starts empty; this activity itself is not finished here.
        AirTicketCache.getInstance().passengers.clear();
        AirTicketCache.getInstance().adultPassengers.clear();
        AirTicketCache.getInstance().childPassengers.clear();
        AirTicketSession.getInstance().goChildPolicy = null;
        AirTicketSession.getInstance().backChildPolicy = null;
      }
    });

  }

  @Override
  public void onBackPressed() {
    // 取消订单提醒
    new ConfirmDialog2(this).setMessage(getString(R.string.order_yu_ding_cancel_tip), new ConfirmDialog2.ConfirmListener() {
      @Override
      public void onCancel() {

      }

      @Override
      public void onConfirm() {
        AirTicketCache.getInstance().passengers.clear();
        AirTicketCache.getInstance().adultPassengers.clear();
        AirTicketCache.getInstance().childPassengers.clear();
        AirTicketSession.getInstance().goChildPolicy = null;
        AirTicketSession.getInstance().backChildPolicy = null;
        TicketWriteOrder2thActivity.super.onBackPressed();
      }
    }).show();
  }

  /** 保险详情 */
  private void buildInsuranceRows() {
    // Both layouts are emptied first, so repeated opens of the popup do not stack duplicate rows.
    insuranceLayout.removeAllViews();
    adviceInsuranceLayout.removeAllViews();
    // Each insurance item yields two rows: one with its price in the settlement block and one with
    // its suggested price in the advice block.
    for (int i = 0; i < insuranceList.size(); i++) {
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      RelativeLayout relativeLayout = new RelativeLayout(this);
      relativeLayout.setLayoutParams(lp);

      RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(this, 25));
      rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
      TextView adultLabel = new TextView(this);
      adultLabel.setText(insuranceList.get(i).insuranceInfo.show_name);
      adultLabel.setTextSize(16);
      adultLabel.setTextColor(getResources().getColor(R.color.text_airticket_gray_dark));
      adultLabel.setLayoutParams(rlp);

      RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(this, 25));
      rlp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
      TextView adultCount = new TextView(this);
      // The fixed id lets the price view sit LEFT_OF the count. Every row reuses the same id,
      // which works because RelativeLayout resolves rules only among its own children.
      adultCount.setId(1000001);
      // The count is doubled for the two legs; for example, num 1 shows x2 followed by the
      // per-person word.
      adultCount.setText(formatCount(insuranceList.get(i).num * 2 + ""));
      adultCount.setTextSize(16);
      adultCount.setTextColor(getResources().getColor(R.color.text_airticket_gray_light));
      adultCount.setLayoutParams(rlp2);

      RelativeLayout.LayoutParams rlp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(this, 25));
      rlp3.addRule(RelativeLayout.LEFT_OF, 1000001);
      rlp3.rightMargin = AppUtils.dpToPx(this, 15);
      TextView adultPrice = new TextView(this);
      adultPrice.setText(formatPrice(insuranceList.get(i).insuranceInfo.price));
      adultPrice.setTextSize(16);
      adultPrice.setTextColor(getResources().getColor(R.color.text_airticket_num));
      adultPrice.setLayoutParams(rlp3);

      // The count view is added last, but the LEFT_OF rule still places the price view to the left
      // of it.
      relativeLayout.addView(adultLabel, rlp);
      relativeLayout.addView(adultPrice, rlp3);
      relativeLayout.addView(adultCount, rlp2);
      insuranceLayout.addView(relativeLayout);
      
      LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      RelativeLayout relativeLayout2 = new RelativeLayout(this);
      relativeLayout2.setLayoutParams(lp2);

      RelativeLayout.LayoutParams rlp5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(this, 25));
      rlp5.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
      TextView adultLabel2 = new TextView(this);
      adultLabel2.setText(insuranceList.get(i).insuranceInfo.show_name);
      adultLabel2.setTextSize(16);
      adultLabel2.setTextColor(getResources().getColor(R.color.text_airticket_gray_dark));
      adultLabel2.setLayoutParams(rlp5);

      RelativeLayout.LayoutParams rlp6 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(this, 25));
      rlp6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
      TextView adultCount2 = new TextView(this);
      adultCount2.setId(1000002);
      adultCount2.setText(formatCount(insuranceList.get(i).num * 2 + ""));
      adultCount2.setTextSize(16);
      adultCount2.setTextColor(getResources().getColor(R.color.text_airticket_gray_light));
      adultCount2.setLayoutParams(rlp6);

      RelativeLayout.LayoutParams rlp7 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(this, 25));
      rlp7.addRule(RelativeLayout.LEFT_OF, 1000002);
      rlp7.rightMargin = AppUtils.dpToPx(this, 15);
      TextView adultPrice2 = new TextView(this);

      // Same row layout as above, but showing suggested_price for the advice block.
      adultPrice2.setText(formatPrice(insuranceList.get(i).insuranceInfo.suggest_price));
      adultPrice2.setTextSize(16);
      adultPrice2.setTextColor(getResources().getColor(R.color.text_airticket_num));
      adultPrice2.setLayoutParams(rlp7);

      relativeLayout2.addView(adultLabel2, rlp5);
      relativeLayout2.addView(adultPrice2, rlp7);
      relativeLayout2.addView(adultCount2, rlp6);

      adviceInsuranceLayout.addView(relativeLayout2);
    }
  }

  /**
   * Produces, for example, x2 followed by the per-person word from resources.
   */
  private String formatCount(String count) {
    return "x" + count + getString(R.string.per);
  }

  /**
   * Prefixes the price string with the currency sign from resources, unchanged otherwise.
   */
  private String formatPrice(String price) {
    return getString(R.string.sign_yuan) + price;
  }

  private void showAlertWithRetry() {
    // On retry, only legs whose policy is still null are requested again, reusing the stored
    // callbacks, so a leg that already succeeded is not queried twice.
    alertHelper.showError(new RetryListener() {

      @Override
      public void onRetry() {
        if (goAdultPolicy == null) {
          requestGoPolicy(goPolicyCallback);
        }
        if (backAdultPolicy == null) {
          requestBackPolicy(backPolicyCallback);
        }
      }
    }, null);
  }

  /**
   * Called on each policy success.
   */
  private void hideAlert() {
    alertHelper.hide();
  }
}
