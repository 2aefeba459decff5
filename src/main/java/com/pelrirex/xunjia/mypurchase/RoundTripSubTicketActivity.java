/*
 * Shows both legs of a round-trip air ticket order, prices each leg with its agent policy and any
 * chosen insurance, and submits the legs as two linked orders. initData reads both trips from the
 * application's purchase manager and fills the contact fields. It then starts two requests: one
 * loads the insurance product list, and a chain fetches the go policy and, on success, the return
 * policy. Passenger lists and insurance selections arrive through a broadcast receiver and through
 * the insurance editor's result. Each change updates the passengers' InsuranceItem objects, the
 * shared insurance list and the backup in insuranceItems, then posts a refresh message whose
 * handler recomputes every price. Submitting validates the input, places the go order, then places
 * the return order carrying the go order number, and finally opens the order detail screen.
 */
package com.pelrirex.xunjia.mypurchase;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.adapter.CommonAdapter;
import com.pelrirex.xunjia.base.dialog.WarnDialog;
import com.pelrirex.xunjia.model.purchase.AirTicketInsurance;
import com.pelrirex.xunjia.model.purchase.AirTicketPolicy;
import com.pelrirex.xunjia.model.purchase.InsuranceItem;
import com.pelrirex.xunjia.model.purchase.InsurancesType;
import com.pelrirex.xunjia.model.purchase.PassengerInfo;
import com.pelrirex.xunjia.model.purchase.SubAirTicketOrder;
import com.pelrirex.xunjia.purchase.AddPassgenerActivity;
import com.pelrirex.xunjia.purchase.CheckBunkActivity;
import com.pelrirex.xunjia.purchase.OrderBaseActivity;
import com.pelrirex.xunjia.purchase.OrderDetail;
import com.pelrirex.xunjia.purchase.ShelvesNoteActivity;
import com.pelrirex.xunjia.purchase.TQResultActivity;
import com.pelrirex.xunjia.purchase.TicketInsureanceActivity;
import com.pelrirex.xunjia.purchase.TicketPassgenerActivity;
import com.pelrirex.xunjia.util.ActivityRegistry;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.CacheHelper;
import com.pelrirex.xunjia.util.ConfirmDialog2;
import com.pelrirex.xunjia.util.MyApplication;
import com.pelrirex.xunjia.util.TitleBar;
import com.pelrirex.xunjia.util.ViewHolder;
import com.pelrirex.xunjia.util.http.HttpCallbacks;
import com.pelrirex.xunjia.util.http.HttpRequester;
import com.pelrirex.xunjia.views.CenterPictureTextView;
import com.pelrirex.xunjia.views.FullDisplayListView;
import com.pelrirex.xunjia.views.ItemAirticketRelayout;
import com.xinxin.tool.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoundTripSubTicketActivity extends OrderBaseActivity implements View.OnTouchListener {
    /**
     * Request code for the insurance editor; onActivityResult only acts on this code.
     */
    private static final int REQUEST_CODE_INSURANCE = 3;

    @Override
    protected void onCreate(Bundle b) {
        setContentView(R.layout.activity_round_ticket_sub);
        super.onCreate(b);
        // The receiver is registered here and unregistered in onDestroy, so passenger and
        // insurance broadcasts are handled for the whole life of the screen.
        registerPassengerReceiver();
    }

    @Override
    public void onSetupEmpty() {

    }

    @Override
    public void bindViews() {
        // Looks up every view this screen touches. The delete link, the insurance message text and
        // the insurance price layout are shown and hidden together by the insurance summary
        // methods.
        insurancePriceView = (TextView) findViewById(R.id.tv_insurance_price);
        insuranceLayout = (LinearLayout) findViewById(R.id.llyt_insurance);

        ticketListView = (FullDisplayListView) findViewById(R.id.lvTicketDetial);
        totalView = (TextView) findViewById(R.id.tvTotal);
        totalPriceView = (TextView) findViewById(R.id.tvTotalPrice);
        alertLayout = (LinearLayout) findViewById(R.id.llAlert);
        returnTripPriceView = (TextView) findViewById(R.id.tvTotalReturnTripPrice);

        returnTripPriceLayout = (LinearLayout) findViewById(R.id.llTotalReturnTripPrice);
        popDetailLayout = (LinearLayout) findViewById(R.id.llPopDetail);

        openLayout = (LinearLayout) findViewById(R.id.llOpen);
        passengerItemView = (ItemAirticketRelayout) findViewById(R.id.iarPassenger);
        agentNameInput = (EditText) findViewById(R.id.etAgentName);
        agentTelInput = (EditText) findViewById(R.id.etAgentTel);
        sendButton = (CenterPictureTextView) findViewById(R.id.cptxSend);

        insuranceRow = findViewById(R.id.rtly_insurance);
        deleteInsuranceView = (TextView) findViewById(R.id.tv_del_insurance);
        insuranceMsgView = (TextView) findViewById(R.id.tv_insurance_msg);

        detailLabelView = (TextView) findViewById(R.id.tvDetailLabel);
    }

    /**
     * Fetches the insurance products, stores them in insurancesType and caches them under
     * "ticket_insurance_type". Every failure callback is empty, so after a failure insurancesType
     * stays null and the list-building paths leave passengers without product data. The counting
     * paths read products 0 and 1 of insurancesType, so they rely on this list having loaded with
     * at least two products.
     */
    void loadInsuranceTypes() {
        HttpRequester httpRequester = new HttpRequester(this);
        // Uses its own requester, separate from the one shared by the policy and order requests,
        // but shows its alerts in the same llAlert layout.
        httpRequester.setAlertLayout((LinearLayout) findViewById(R.id.llAlert));
        String url = "http://b2b.booking.example/api/jipiao_app/insurances?d=android&ver=3.6&sign=";
        HashMap<String, String> params = new HashMap<>();
        httpRequester.request(url, params, new HttpCallbacks.HttpCallback2() {
            @Override
            public void onNoNetwork() {

            }

            @Override
            public void onResponseSuccess(String str) {
                AppUtils.logData("RoundTripSubTicketActivity", str);
                insurancesType = (InsurancesType) AppUtils.fromJson(str, InsurancesType.class);
                CacheHelper.save(MyApplication.getInstance(), insurancesType, "ticket_insurance_type");
            }

            @Override
            public void onResponseError(int i) {

            }

            @Override
            public void onResolveDataError(Exception e) {

            }

            @Override
            public void onServiceError(int i) {

            }
        }, true, false);
    }

    @Override
    public void initData() {
        // insuranceItems holds the backup of the insurance list that a cancelled visit to the
        // insurance editor restores; it starts empty.
        insuranceItems = new ArrayList<>();
        insurance = new AirTicketInsurance();
        MyApplication myApplication = (MyApplication) getApplication();
        // The return-trip price row is always shown on this screen, because both legs are priced.
        returnTripPriceLayout.setVisibility(View.VISIBLE);
        // 初始化数据
        orderManager = myApplication.getPurchaseManager();
        initTicketItems();
        //初始化dialog
        initNoteDialog();
        // 填入联系人信息
        fillContactInfo();
        //初始化列表
        initTicketAdapter();
        // This requester is shared by the policy chain and the two order requests. In each chain
        // the loading indicator stays up from the first request until the last one answers or any
        // step fails.
        requester = createRequester(getString(R.string.loading));
        requester.setAlertLayout(alertLayout);
        // 请求政策,按顺序请求政策，先去程政策，后返程政策
        requestGoPolicy();
        loadInsuranceTypes();
        // 设置标题tab
        saveSeatState();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppUtils.log("RoundTripSubTicketActivity", "enter onactivityResult,requestCode=" + requestCode);
        if (data != null) {
            switch (requestCode) {
                // Back from the insurance editor. When saveClick is false the user left without
                // saving, and the selection is rolled back. A list that existed before the visit
                // is replaced by the backup in insuranceItems and handed back to each passenger by
                // index. A list built just for this visit (insuranceListCreated) has every choice
                // cleared instead. When saveClick is true the current insurance is kept.
                case REQUEST_CODE_INSURANCE: {
                    boolean saveClick = data.getBooleanExtra("saveClick", false);
                    if (!saveClick) {
                        if (insurance != null && insurance.getList() != null) {
                            if (!insuranceListCreated) {
                                insurance.setList(insuranceItems);
                                // Items are matched to passengers by position, so they are
                                // reassigned only when the lengths agree. For example, a backup of
                                // 2 items for 3 passengers leaves the passengers' items unchanged.
                                if (insuranceItems != null && insuranceItems.size() == passengers.size()) {
                                    for (int i = 0; i < passengers.size(); i++) {
                                        InsuranceItem item = insuranceItems.get(i);
                                        PassengerInfo p = passengers.get(i);
                                        p.setInsrInsuranceItem(item);
                                    }
                                }
                            } else {
                                for (InsuranceItem item : insurance.getList()) {
                                    for (InsurancesType.TypeItem typeItem : item.getData()) {
                                        typeItem.setChoice(false);
                                    }
                                }
                            }
                        }
                        AppUtils.debug("...............saveClick.......>" + saveClick + ";" + insuranceListCreated);
                    }
                    // false leaves insuranceItems untouched, so the backup still holds the last
                    // saved selection.
                    refreshInsuranceSummary(false);
                    handler.sendEmptyMessage(refreshMessageWhat);
                }
                break;
            }
        }
    }

    /**
     * Stores the smaller seat count of the two legs in the application as the tab index. It also
     * stores a page size of 2 when the go leg has fewer seats, else 3. Example: go 2 and return 9
     * give GOTRIP, tab index 2 and page size 2; go 5 and return 3 give RETURNTRIP, tab index 3 and
     * page size 3.
     */
    private void saveSeatState() {
        ((MyApplication) getApplication()).setTabIndex(seatCountForTrip());
        int pagesize = 3;
        if (decideTripType() == OrderDetail.TripType.GOTRIP) {
            pagesize = 2;
        }
        ((MyApplication) getApplication()).setPageSize(pagesize);
    }

    /**
     * Index 0 is the go trip and index 1 the return trip. The adapter labels, the policies list,
     * priceHtml and refreshPriceSummary's writes to orderManager.getItem(i) all rely on this
     * order.
     */
    private void initTicketItems() {
        ticketItems = new ArrayList<>(2);
        MyApplication myApplication = (MyApplication) getApplication();
        ticketItems.add(myApplication.getPurchaseManager().goTrip);
        ticketItems.add(myApplication.getPurchaseManager().returnTrip);
        // Gets one policy per leg, in the same order, once both policy requests succeed.
        policies = new ArrayList<>(2);
    }

    private void initTicketAdapter() {
        // Each row shows flight and price details for one leg, labelled go for position 0 and
        // return for any other position.
        ticketAdapter = new CommonAdapter<OrderDetail.OrderItem>(this, R.layout.item_round_trip_detail, ticketItems) {
            @Override
            protected void convert(ViewHolder viewHolder, OrderDetail.OrderItem item, int position) {
                bindTicketInfo(viewHolder, item);
                bindPriceInfo(viewHolder, item);
                if (position == 0) {
                    viewHolder.setText(R.id.tvTicketType, getString(R.string.ticket_go_trip_label));
                } else {
                    viewHolder.setText(R.id.tvTicketType, getString(R.string.ticket_return_trip_label));
                }

            }
        };
        ticketListView.setAdapter(ticketAdapter);
    }

    private void initNoteDialog() {
        // The title bar's right icon opens the note screen, passing the special-reminder note type
        // and the order notice text and titles as extras.
        titleBar = createTitleBar(this, new TitleBar.TitleBarListener() {

            @Override
            public void onRightClick() {
                Intent intent = new Intent(RoundTripSubTicketActivity.this, ShelvesNoteActivity.class);
                intent.putExtra("com.pelrirex.xunjia.KEY_NOTE_TYPE", ShelvesNoteActivity.NoteType.SPECIALREMIND);
                intent.putExtra("com.pelrirex.xunjia.KEY_NOTE_CONTENT", getString(R.string.airticket_order_content));
                intent.putExtra("com.pelrirex.xunjia.KEY_NOTE_TOP_TITLE", getString(R.string.airticket_order_title));
                intent.putExtra("com.pelrirex.xunjia.KEY_NOTE_TITLE", getString(R.string.tip_title));
                AppUtils.startActivity(RoundTripSubTicketActivity.this, intent);
            }
        });
        titleBar.setRightIcon(R.drawable.send_rules);
        titleBar.setTitle(R.string.jp_msg_title);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showPopDetail() {
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation animation = new TranslateAnimation(0, 0, //
                popDetailLayout.getHeight(), 0);
        animation.setDuration(100);
        animation.setFillAfter(true);
        animationSet.addAnimation(animation);
        popDetailLayout.startAnimation(animationSet);
        popDetailLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reverse of showPopDetail: slides the panel down by its own height over 100 ms and sets it
     * GONE. setFillAfter keeps the animation's end state.
     */
    private void hidePopDetail() {
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation animation = new TranslateAnimation(0, 0, //
                0, popDetailLayout.getHeight());
        animation.setDuration(100);
        animation.setFillAfter(true);
        animationSet.addAnimation(animation);
        popDetailLayout.startAnimation(animationSet);
        popDetailLayout.setVisibility(View.GONE);
    }

    @Override
    public void bindListeners() {
        // The touch listener only recolours the label and returns false, so the click listener
        // below still receives the tap.
        openLayout.setOnTouchListener(this);
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmCancel();
            }
        });
        // detailExpanded starts true. A tap while it is true shows the panel and sets it false; a
        // tap while it is false hides the panel and sets it true. So the first tap shows the
        // panel.
        openLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detailExpanded) {
                    detailExpanded = false;
                    showPopDetail();
                } else {
                    detailExpanded = true;
                    hidePopDetail();
                }
            }
        });
        passengerItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPassengerPage();
            }
        });

        // Runs only after validateOrderInput passes. The contact name and phone go into a new
        // PassengerInfo, and orderManager receives that contact, the passengers, both policies and
        // the insurance. Then the two-step order submission starts.
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppUtils.log("RoundTripSubTicketActivity", "the button of sub is clicked.");
                if (validateOrderInput()) {
                    PassengerInfo per = new PassengerInfo();
                    per.name = agentNameInput.getText().toString();
                    per.mobile = agentTelInput.getText().toString();
                    orderManager.setOrderInfo(per, passengers, policies, insurance);
                    submitGoOrder();
                }
            }
        });
        // Opens the insurance editor, which needs at least one passenger. If no insurance list
        // exists yet, one is built from the passengers in order. Each passenger's own
        // InsuranceItem gets a product list when it has none, with nothing chosen, unlike
        // applyDefaultInsurance. Each item also gets the passenger's name and identity.
        // insuranceListCreated is set, so a cancelled edit clears the choices instead of restoring
        // the backup.
        insuranceRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (passengers == null || passengers.size() == 0) {
                    AlertUtil.show(RoundTripSubTicketActivity.this, getString(R.string.error_passenger_msg_is_null), (LinearLayout) findViewById(R.id.llAlert));
                } else {
                    if (insurance.getList() == null) {
                        insuranceListCreated = true;
                        ArrayList<InsuranceItem> its = new ArrayList<>();
                        for (PassengerInfo p : passengers) {
                            // Skipped while insurancesType has not loaded, which leaves the
                            // passenger's item without product data.
                            if (p.getInsrInsuranceItem().getData() == null && insurancesType != null) {
                                if (insurancesType.getData() != null) {
                                    try {
                                        p.getInsrInsuranceItem().setData(insurancesType.clone().getData());
                                    } catch (CloneNotSupportedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            p.getInsrInsuranceItem().setPassenger(p.name);
                            p.getInsrInsuranceItem().setIdentityType(p.identityType);
                            p.getInsrInsuranceItem().setIdentityNo(p.identityNo);
                            its.add(p.getInsrInsuranceItem());
                        }
                        insurance.setList(its);
                    } else {
                        // The list already existed before this visit, so a cancelled edit restores
                        // the backup rather than clearing choices.
                        insuranceListCreated = false;
                    }
                    Intent intent = new Intent(RoundTripSubTicketActivity.this, TicketInsureanceActivity.class);
                    // The editor receives the whole AirTicketInsurance; isOneWay false marks this
                    // as the round-trip case.
                    intent.putExtra("airTicketInsurance", insurance);
                    intent.putExtra("isOneWay", false);
                    AppUtils.startActivityForResult(RoundTripSubTicketActivity.this, intent, REQUEST_CODE_INSURANCE);
                }
            }
        });
        deleteInsuranceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ConfirmDialog2 dialog = new ConfirmDialog2(RoundTripSubTicketActivity.this);
                dialog.setContent(getString(R.string.order_insurance_del_note), new ConfirmDialog2.ConfirmListener() {

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        view.setVisibility(View.GONE);
                        insuranceMsgView.setText(getString(R.string.passenger_insurance_right));
                        if (insuranceLayout.getVisibility() == View.VISIBLE) {
                            insuranceLayout.setVisibility(View.GONE);
                        }
                        clearInsuranceChoices();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Fills in one leg's date, cities, times, airports and airline logo. The logo is set only when
     * a logo address is present.
     */
    private void bindTicketInfo(ViewHolder viewHolder, OrderDetail.OrderItem orderItem) {
        viewHolder.setText(R.id.tv_order_startdate, formatDate(orderItem.query.data.startDate));
        viewHolder.setText(R.id.tv_from_city, orderItem.query.data.fromCityName);
        viewHolder.setText(R.id.tv_to_city, orderItem.query.data.toCityName);
        viewHolder.setText(R.id.tv_from_time, orderItem.flight.startTime);
        viewHolder.setText(R.id.tv_to_time, orderItem.flight.endTime);
        viewHolder.setText(R.id.tv_from_airport, orderItem.flight.fromAir);
        viewHolder.setText(R.id.tv_to_airport, orderItem.flight.toAir);
        if (!TextUtils.isEmpty(orderItem.flight.airName_logo)) {
            viewHolder.setImage(R.id.ivIcon, orderItem.flight.airName_logo, R.drawable.smaill_supplier_logo, false);
        }
        // textBuilder is shared with refreshPriceSummary, so it is emptied before each use. The
        // flight line joins airName, air and flyNum, a bar, then flyType and pause, with no spaces
        // between them.
        textBuilder.delete(0, textBuilder.length());
        textBuilder.append(orderItem.flight.airName);
        textBuilder.append(orderItem.flight.air);
        textBuilder.append(orderItem.flight.flyNum);
        textBuilder.append("|");
        textBuilder.append(orderItem.flight.flyType);
        textBuilder.append(orderItem.flight.pause);
        viewHolder.setText(R.id.tv_airContent, textBuilder.toString());
    }

    /**
     * Shows the seat fare after the currency sign, then the surcharge as airport-build plus fuel
     * equals their sum, then the seat name with its bunk code in brackets. The sum is a double and
     * prints with a decimal, e.g. 50.0.
     */
    private void bindPriceInfo(ViewHolder viewHolder, OrderDetail.OrderItem orderItem) {
        double surcharge = orderItem.flight.p_airport_build + orderItem.flight.p_fuel;

        viewHolder.setText(R.id.tvPmPrice, (new StringBuilder(String.valueOf(getString(R.string.sign_yuan)))).append(orderItem.seat.fare).toString());
        viewHolder.setText(R.id.tvBuildPrice,
                (new StringBuilder(String.valueOf(orderItem.flight.p_airport_build))).append("+").append(orderItem.flight.p_fuel).append("=").append(surcharge).toString());
        viewHolder.setText(R.id.tv_bunk_name,
                (new StringBuilder(String.valueOf(orderItem.seat.seatName))).append("[").append(orderItem.seat.bunk).append("]").toString());
    }

    /**
     * Checks run in a fixed order, and only the first failure is shown in llAlert. First, both
     * policies must be loaded, meaning exactly two entries, so a failed go or return policy
     * request blocks submission. Then at least one passenger, a non-blank contact name and a
     * non-blank phone are required. Returns true only when all four hold.
     */
    private boolean validateOrderInput() {
        boolean validated = true;
        if (policies == null || policies.size() != 2) {
            AlertUtil.show(this, getString(R.string.error_policy_not), (LinearLayout) findViewById(R.id.llAlert));
            validated = false;
        } else {
            if (passengers == null || passengers.size() == 0) {
                AlertUtil.show(this, getString(R.string.error_passenger_empty), (LinearLayout) findViewById(R.id.llAlert));
                validated = false;
            } else if (TextUtils.isEmpty(agentNameInput.getText().toString().trim())) {
                AlertUtil.show(this, getString(R.string.error_agent_name), (LinearLayout) findViewById(R.id.llAlert));
                validated = false;
            } else if (TextUtils.isEmpty(agentTelInput.getText().toString().trim())) {
                AlertUtil.show(this, getString(R.string.error_agent_tel), (LinearLayout) findViewById(R.id.llAlert));
                validated = false;
            }
        }
        return validated;
    }

    /**
     * Prefills the contact name and phone from AppConfig.userInfo. Empty values or a missing user
     * are only logged and leave the fields as they are.
     */
    private void fillContactInfo() {
        if (AppConfig.userInfo != null) {
            if (!TextUtils.isEmpty(AppConfig.userInfo.contact_name)) {
                agentNameInput.setText(AppConfig.userInfo.contact_name);
            } else {
                AppUtils.log("RoundTripSubTicketActivity", "the name of yewu is empty.");
            }
            if (!TextUtils.isEmpty(AppConfig.userInfo.cellphone)) {
                agentTelInput.setText(AppConfig.userInfo.cellphone);
            } else {
                AppUtils.log("RoundTripSubTicketActivity", "the tel of yewu is empty.");
            }
        } else {
            AppUtils.log("RoundTripSubTicketActivity", "userinfo is null.");
        }
    }

    /**
     * Recomputes every displayed price from scratch. For each leg the price is fare plus surcharge
     * (airport build plus fuel) minus the leg's policy rebate, times pmNums passengers, truncated
     * to int. Example: fare 800, surcharge 50, rebate 20 and 2 passengers give (800 + 50 - 20) x 2
     * = 1660. Each leg's price and plain-text formula go back to orderManager, the insurance total
     * is added, and the grand total goes to orderManager.totalPrice.
     */
    private void refreshPriceSummary(List<AirTicketPolicy.Policy> policies, int pmNums) {
        // Both totals are reset because this method runs on every refresh message.
        totalAmount = 0;
        insurancePrice = 0;
        for (int i = 0; i < ticketItems.size(); i++) {
            StringBuffer urlBuffer = new StringBuffer();
            double surcharge = 0;
            int policyPrice = 0;
            textBuilder.delete(0, textBuilder.length());
            textBuilder.append("<font color=\"#FFFFFF\" >[");
            textBuilder.append(getString(R.string.danjia));
            textBuilder.append("(</font>");//票面
            textBuilder.append("<font color=\"#FFa849\" >");
            textBuilder.append(ticketItems.get(i).seat.fare);
            textBuilder.append("</font>");
            textBuilder.append("<font color=\"#FFFFFF\" >) + ");
            textBuilder.append(getString(R.string.ranyou));
            textBuilder.append("(</font>");
            textBuilder.append("<font color=\"#FFa849\" >"); // 燃油
            surcharge = ticketItems.get(i).flight.p_airport_build + ticketItems.get(i).flight.p_fuel;
            textBuilder.append(surcharge);
            textBuilder.append("</font>");
            textBuilder.append("<font color=\"#FFFFFF\" >) - ");
            textBuilder.append(getString(R.string.itme_policy_3));
            textBuilder.append("(</font>");
            textBuilder.append("<font color=\"#FFa849\" >");
            // A missing policy, for example before the return policy arrives, counts as rebate 0,
            // both in this text and in the price below.
            if (i >= policies.size() || policies.get(i) == null) {
                textBuilder.append(0);
            } else {
                textBuilder.append(policies.get(i).p_rebate);
                policyPrice = policies.get(i).p_rebate;
            }
            textBuilder.append("</font>");
            textBuilder.append("<font color=\"#FFFFFF\" >)]x");
            textBuilder.append(getString(R.string.order_book_num));
            textBuilder.append("(");
            textBuilder.append(pmNums);
            textBuilder.append(")");
            textBuilder.append("</font>");
            // Plain-text form of the same formula, kept in priceDesc. The surcharge is cast to int
            // here, so 50.5 shows as 50 while the price itself still uses 50.5.
            urlBuffer.append("[" + getString(R.string.danjia)).append("(" + ticketItems.get(i).seat.fare + ")")
                    .append("+" + getString(R.string.ranyou)).append("(" + (int) surcharge + ")")
                    .append("-" + getString(R.string.itme_policy_3)).append("(" + policyPrice + ")").append("]")
                    .append("x " + getString(R.string.order_book_num)).append("(" + pmNums + ")");
            int itemPrice;
            if (i >= policies.size() || policies.get(i) == null) {
                itemPrice = (int) ((ticketItems.get(i).seat.fare + surcharge - 0) * pmNums);
            } else {
                itemPrice = (int) ((ticketItems.get(i).seat.fare + surcharge - policies.get(i).p_rebate) * pmNums);
            }

            orderManager.getItem(i).price = itemPrice;

            totalAmount += itemPrice;

            // priceHtml[0] feeds the go-trip price row and priceHtml[1] the return-trip row.
            priceHtml[i] = textBuilder.toString().trim();
            orderManager.getItem(i).priceDesc = urlBuffer.toString().trim();
        }
        totalPriceView.setText(Html.fromHtml(priceHtml[0]));
        returnTripPriceView.setText(Html.fromHtml(priceHtml[1]));
        textBuilder.delete(0, textBuilder.length());
        textBuilder.append("<font color=\"#FFa849\" >￥");
        textBuilder.append(totalAmount);
        textBuilder.append("</font>");
        // Insurance is priced only when a list with at least one item exists. The list is rebuilt
        // from each passenger's own InsuranceItem in passenger order.
        if (insurance != null) {
            if (insurance.getList() != null && insurance.getList().size() > 0) {
                StringBuffer stringBuffer = new StringBuffer();
                int goCount = 0;
                int rtCount = 0;
                ArrayList<InsuranceItem> lists = new ArrayList<>();
                for (int i = 0; i < passengers.size(); i++) {
                    PassengerInfo p = passengers.get(i);
                    if (p.getInsrInsuranceItem().getData() != null) {
                        for (InsurancesType.TypeItem pt : p.getInsrInsuranceItem().getData()) {
                            // A product counts once per passenger who chose it, matched by product
                            // code against the first two products of insurancesType.
                            if (insurancesType.getData().get(0).getProduct_code().equals(pt.getProduct_code()) && pt.isChoice()) {
                                goCount++;
                                continue;
                            }
                            if (insurancesType.getData().get(1).getProduct_code().equals(pt.getProduct_code()) && pt.isChoice()) {
                                rtCount++;
                            }
                        }
                    }
                    lists.add(p.getInsrInsuranceItem());
                }
                insurance.setList(lists);
                // Each chosen product covers both trips, so it is counted twice.
                if (goCount > 0) {
                    goCount *= 2;
                    // Example: two passengers choosing product 0 priced 30 give goCount 2, doubled
                    // to 4, so 120 is added to insurancePrice.
                    insurancePrice += Double.valueOf(insurancesType.getData().get(0).getPrice()) * goCount;
                    stringBuffer.append("<font color=\"#FFFFFF\" >").append(insurancesType.getData().get(0).getShow_name()).append("(").append("</font>")
                            .append("<font color=\"#FFa849\" >")
                            .append("￥")
                            .append(insurancesType.getData().get(0).getPrice())
                            .append("</font>")
                            .append("<font color=\"#FFFFFF\" >")
                            .append(") x ")
                            .append(getString(R.string.order_book_piece_num))
                            .append("(")
                            .append("</font>")
                            .append("<font color=\"#FFa849\" >")
                            .append(goCount)
                            .append("</font>")
                            .append("<font color=\"#FFFFFF\" >")
                            .append(")=")
                            .append("</font>")
                            .append("<font color=\"#FFa849\" >")
                            .append("￥")
                            .append(AppUtils.formatPrice(Double.valueOf(insurancesType.getData().get(0).getPrice()) * goCount)).append("</font>");
                }
                if (rtCount > 0) {
                    rtCount *= 2;
                    insurancePrice += Double.valueOf(insurancesType.getData().get(1).getPrice()) * rtCount;
                    // A line break separates the two product lines only when both are present.
                    if (goCount > 0) {
                        stringBuffer.append("<br>");
                    }
                    stringBuffer.append("<font color=\"#FFFFFF\" >").append(insurancesType.getData().get(1).getShow_name()).append("(").append("</font>")
                            .append("<font color=\"#FFa849\" >")
                            .append("￥")
                            .append(insurancesType.getData().get(1).getPrice())
                            .append("</font>")
                            .append("<font color=\"#FFFFFF\" >")
                            .append(") x ")
                            .append(getString(R.string.order_book_piece_num))
                            .append("(")
                            .append("</font>")
                            .append("<font color=\"#FFa849\" >")
                            .append(rtCount)
                            .append("</font>")
                            .append("<font color=\"#FFFFFF\" >")
                            .append(")=")
                            .append("</font>")
                            .append("<font color=\"#FFa849\" >")
                            .append("￥")
                            .append(AppUtils.formatPrice(rtCount * Double.valueOf(insurancesType.getData().get(1).getPrice())))
                            .append("</font>");
                }
                // When no product is chosen the text is an empty string, so the insurance price
                // view goes blank.
                insurancePriceView.setText(Html.fromHtml(stringBuffer.toString()));
            }
        }

        // The final total covers both legs plus insurance. orderManager.totalPrice is truncated to
        // int, so 1660 plus 120.5 stores 1780.
        totalAmount += insurancePrice;
        orderManager.totalPrice = (int) totalAmount;
        // The leg rows and the total are written again after insurance is added. The total shows
        // the double as it is, e.g. ￥1780.5.
        totalPriceView.setText(Html.fromHtml(priceHtml[0]));
        returnTripPriceView.setText(Html.fromHtml(priceHtml[1]));
        textBuilder.delete(0, textBuilder.length());
        textBuilder.append("<font color=\"#FFa849\" >￥");
        textBuilder.append(totalAmount);
        textBuilder.append("</font>");
        totalView.setText(Html.fromHtml(textBuilder.toString().trim()));

    }

    /**
     * First link of the policy chain. Its parameters come from orderManager, and its success
     * handler stores the go policy and calls requestReturnPolicy.
     */
    private void requestGoPolicy() {
        requester.request("http://b2b.booking.example/api/app/realtime_policy_query?d=android&ver=3.6&sign=", orderManager.getGoPolicyParams(), goPolicyCallback, true, false);
    }

    /**
     * Second link of the chain, called only from the go policy's success handler; its result goes
     * into policies at index 1.
     */
    private void requestReturnPolicy() {
        Map<String, String> params = orderManager.getReturnPolicyParams();
        requester.request("http://b2b.booking.example/api/app/realtime_policy_query?d=android&ver=3.6&sign=", params, returnPolicyCallback, true, false);
    }

    /**
     * Each request on this screen builds its own parameters, through orderManager or an empty map,
     * so this hook returns null.
     */
    @Override
    public Map<String, String> getRequestParams(BaseActivity.ParamsType getParamsType) {
        return null;
    }

    /**
     * Every outcome dismisses the loading indicator that the go policy request left showing, since
     * this is the chain's last request. On success the response's first policy is inserted after
     * the go policy and a price refresh is posted. On failure policies keeps only one entry, so
     * validateOrderInput refuses to submit.
     */
    HttpCallbacks.HttpCallback2 returnPolicyCallback = new HttpCallbacks.HttpCallback2() {

        @Override
        public void onServiceError(int statusCode) {
            AppUtils.log("RoundTripSubTicketActivity", "获取返程政策 serviceError");
            requester.dismissLoading();
        }

        @Override
        public void onNoNetwork() {
            AppUtils.log("RoundTripSubTicketActivity", "获取返程政策 noNetWorkError");
            requester.dismissLoading();
        }

        @Override
        public void onResolveDataError(Exception e) {
            AppUtils.log("RoundTripSubTicketActivity", "获取返程政策 resolveDataError");
            requester.dismissLoading();
        }

        @Override
        public void onResponseError(int flag) {
            AppUtils.log("RoundTripSubTicketActivity", "获取返程政策 responseError " + flag);
            requester.dismissLoading();
        }

        @Override
        public void onResponseSuccess(String str) {
            AppUtils.log("RoundTripSubTicketActivity", "获取返程政策 responseSuccessed " + str);
            requester.dismissLoading();
            AirTicketPolicy policy = (AirTicketPolicy) AppUtils.fromJson(str, AirTicketPolicy.class);
            // add at index 1 needs the go policy already at index 0, which the chain order
            // provides.
            policies.add(1, policy.data.get(0));
            handler.sendEmptyMessage(refreshMessageWhat);
        }
    };

    /**
     * Success clears any earlier policies and keeps the response's first policy at index 0. It
     * then goes straight on to the return request without dismissing the loading indicator. Every
     * failure dismisses the indicator and ends the chain.
     */
    HttpCallbacks.HttpCallback2 goPolicyCallback = new HttpCallbacks.HttpCallback2() {

        @Override
        public void onServiceError(int statusCode) {
            AppUtils.log("RoundTripSubTicketActivity", "获取去程政策 serviceError");
            requester.dismissLoading();
        }

        @Override
        public void onResponseSuccess(String str) {
            AppUtils.log("RoundTripSubTicketActivity", "获取去程政策 responseSuccessed" + str);
            AirTicketPolicy policy = (AirTicketPolicy) AppUtils.fromJson(str, AirTicketPolicy.class);
            policies.clear();
            policies.add(policy.data.get(0));
            requestReturnPolicy();
        }

        @Override
        public void onResponseError(int flag) {
            AppUtils.log("RoundTripSubTicketActivity", "获取去程政策 responseError");
            requester.dismissLoading();
        }

        @Override
        public void onResolveDataError(Exception e) {
            AppUtils.log("RoundTripSubTicketActivity", "获取去程政策 resolveDataError");
            requester.dismissLoading();
        }

        @Override
        public void onNoNetwork() {
            AppUtils.log("RoundTripSubTicketActivity", "获取去程政策 noNetWorkError");
            requester.dismissLoading();
        }
    };

    /**
     * Every path that changes passengers, insurance or policies posts refreshMessageWhat here. The
     * handler is created on the activity's main thread, so each price refresh runs there, using
     * passengerTotal from the last passenger broadcast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case refreshMessageWhat: {
                    refreshPriceSummary(policies, passengerTotal);
                }
                break;
            }
        }
    };

    /**
     * passengerReceiver is a field set when the activity is constructed, so it already exists when
     * onCreate calls this. It listens for the passenger-list and insurance actions. From API level
     * TIRAMISU on, it is registered as not exported, so broadcasts from other apps do not reach
     * it.
     */
    private void registerPassengerReceiver() {
        if (passengerReceiver != null) {
            IntentFilter intentFilter = new IntentFilter("ACTION_WRITE_PASSENGERS");
            intentFilter.addAction("ACTION_WRITE_PASSENGERS_INSUREANCE");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(passengerReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(passengerReceiver, intentFilter);
            }
        }
    }

    /**
     * Handles two broadcasts. ACTION_WRITE_PASSENGERS carries the new passenger list and an
     * operateType. The previous list is kept for passengersChanged, the insurance selection is
     * reconciled, the passenger label and passengerTotal are updated, and prices refresh.
     * ACTION_WRITE_PASSENGERS_INSUREANCE carries a saved AirTicketInsurance that replaces the
     * current one; its summary is redrawn and becomes the new backup.
     */
    private BroadcastReceiver passengerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.log("RoundTripSubTicketActivity", "接收到广播");
            String action = intent.getAction();
            if ("ACTION_WRITE_PASSENGERS".equals(action)) {
                // previousPassengers changes only when a list existed, so after a missing list it
                // still holds the list from before that.
                if (RoundTripSubTicketActivity.this.passengers != null) {
                    previousPassengers = RoundTripSubTicketActivity.this.passengers;
                }
                RoundTripSubTicketActivity.this.passengers = (List<PassengerInfo>) intent
                        .getSerializableExtra("passengerList");
                int operateType = intent.getIntExtra("operateType", 0);
                AppUtils.debug("....................BroadcastReceiver..............>" + operateType);
                if (RoundTripSubTicketActivity.this.passengers != null && RoundTripSubTicketActivity.this.passengers.size() > 0) {
                    // Reconciliation is skipped for the first non-empty list, because
                    // hasPassengers is set only below, and also when no insurance list exists yet.
                    // Types 1 and 6 give passengers without data the default product and rebuild
                    // the summary; they ask to edit insurance if the passengers changed. Type 2
                    // does the same but asks only while the delete link is visible, that is while
                    // some product is chosen. Type 5 clears all choices, and other values do
                    // nothing here.
                    if (hasPassengers) {
                        if (insurance.getList() != null && insurance.getList().size() > 0) {
                            switch (operateType) {
                                case 1:
                                    applyDefaultInsurance();
                                    refreshInsuranceFromPassengers(true);
                                    if (passengersChanged()) {
                                        showInsuranceEditDialog();
                                    }
                                    break;
                                case 2:
                                    applyDefaultInsurance();
                                    refreshInsuranceFromPassengers(true);
                                    if (passengersChanged() && deleteInsuranceView.getVisibility() == View.VISIBLE) {
                                        showInsuranceEditDialog();
                                    }
                                    break;
                                case 5:
                                    applyDefaultInsurance();
                                    clearInsuranceChoices();
                                    refreshInsuranceFromPassengers(true);
                                    break;
                                case 6:
                                    applyDefaultInsurance();
                                    refreshInsuranceFromPassengers(true);
                                    if (passengersChanged()) {
                                        showInsuranceEditDialog();
                                    }
                                    break;
                            }
                        }
                    }
                    hasPassengers = true;
                    // passengerTotal is the passenger multiplier refreshPriceSummary uses for both
                    // legs.
                    passengerTotal = RoundTripSubTicketActivity.this.passengers.size();
                    if (RoundTripSubTicketActivity.this.passengers.size() != 0) {
                        passengerItemView.setTextRight(String.format(getString(R.string.passenger_right_1), passengerTotal));
                    } else {
                        clearInsuranceChoices();
                        passengerItemView.setTextRight(getString(R.string.passenger_right));
                        insuranceMsgView.setText(getString(R.string.passenger_insurance_right));
                        deleteInsuranceView.setVisibility(View.GONE);
                        insuranceLayout.setVisibility(View.GONE);
                    }
                    passengerCount = RoundTripSubTicketActivity.this.passengers.size();
                } else {
                    // An empty or missing list clears every choice and resets the passenger and
                    // insurance rows to their default text. It also hides the delete link and the
                    // insurance layout.
                    clearInsuranceChoices();
                    passengerItemView.setTextRight(getString(R.string.passenger_right));
                    insuranceMsgView.setText(getString(R.string.passenger_insurance_right));
                    deleteInsuranceView.setVisibility(View.GONE);
                    insuranceLayout.setVisibility(View.GONE);
                }
                handler.sendEmptyMessage(refreshMessageWhat);
            } else if ("ACTION_WRITE_PASSENGERS_INSUREANCE".equalsIgnoreCase(action)) {
                // The saved insurance from the editor replaces the current object; true makes its
                // state the new backup in insuranceItems.
                insurance = (AirTicketInsurance) intent.getSerializableExtra("airTicketInsurance");
                refreshInsuranceSummary(true);
                handler.sendEmptyMessage(refreshMessageWhat);
            }
        }
    };

    // Passengers without insurance data get the product list, with the first product chosen.
    void applyDefaultInsurance() {
        if (passengers != null && passengers.size() > 0) {
            // The list is rebuilt in passenger order from each passenger's own item, so items that
            // already had data keep their choices. For example, adding a third passenger gives
            // only that passenger product 0 chosen. Nothing is added to a passenger's item while
            // insurancesType has not loaded.
            ArrayList<InsuranceItem> items = new ArrayList<>();
            for (PassengerInfo p : passengers) {
                if (p.getInsrInsuranceItem().getData() == null && insurancesType != null && insurancesType.getData() != null) {
                    try {
                        p.getInsrInsuranceItem().setData(insurancesType.clone().getData());
                        p.getInsrInsuranceItem().getData().get(0).setChoice(true);
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
                items.add(p.getInsrInsuranceItem());
            }
            insurance.setList(items);
        }
    }

    // Rebuilds the insurance list and summary from the passengers' own insurance items.
    void refreshInsuranceFromPassengers(boolean saveBackup) {
        if (passengers != null) {
            StringBuffer buffer = new StringBuffer();
            ArrayList<InsuranceItem> items = new ArrayList<>();
            int secondCount = 0;
            int firstCount = 0;
            for (int i = 0; i < passengers.size(); i++) {
                PassengerInfo p = passengers.get(i);
                // When the counts match, each list item at the same index takes over that
                // passenger's product data.
                if (insurance != null && passengers.size() == insurance.getList().size()) {
                    insurance.getList().get(i).setData(p.getInsrInsuranceItem().getData());
                }
                if (p.getInsrInsuranceItem().getData() != null) {
                    for (InsurancesType.TypeItem typeItem : p.getInsrInsuranceItem().getData()) {
                        // Counting works as in refreshPriceSummary: a passenger adds one to a
                        // product's count for each chosen product whose code matches product 0 or
                        // 1 of insurancesType.
                        if (insurancesType.getData().get(0).getProduct_code().equals(typeItem.getProduct_code()) && typeItem.isChoice()) {
                            firstCount++;
                            continue;
                        }
                        if (insurancesType.getData().get(1).getProduct_code().equals(typeItem.getProduct_code()) && typeItem.isChoice()) {
                            secondCount++;
                        }
                    }
                }
                items.add(p.getInsrInsuranceItem());
            }
            insurance.setList(items);
            // Each product line shows its count doubled. One passenger with product 0 and none
            // with product 1 gives "2", the insureance_one text and the product's name, followed
            // by ">".
            if (firstCount > 0) {
                firstCount *= 2;
                buffer.append(firstCount)
                        .append(getString(R.string.insureance_one) + insurancesType.getData().get(0).getShow_name());
            }
            if (secondCount > 0) {
                secondCount *= 2;
                if (firstCount > 0) {
                    buffer.append("\n");
                }
                buffer.append(secondCount)
                        .append(getString(R.string.insureance_one) + insurancesType.getData().get(1).getShow_name()).append(">");
            } else {
                buffer.append(">");
            }
            // With no chosen product the message is reset and the delete link and insurance layout
            // are hidden; any choice shows them with the summary.
            if (secondCount <= 0 && firstCount <= 0) {
                insuranceMsgView.setText(getString(R.string.passenger_insurance_right));
                deleteInsuranceView.setVisibility(View.GONE);
                insuranceLayout.setVisibility(View.GONE);
            } else {
                deleteInsuranceView.setVisibility(View.VISIBLE);
                insuranceMsgView.setText(buffer.toString());
                insuranceLayout.setVisibility(View.VISIBLE);
            }
        }
        try {
            // The result of insurance.clone() becomes the backup in insuranceItems.
            insuranceItems = insurance.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        handler.sendEmptyMessage(refreshMessageWhat);
    }

    /**
     * Asks whether to edit insurance after the passenger list changed. On confirm it builds the
     * insurance list if none exists, this time with product 0 chosen for passengers whose item had
     * no data, and opens the same editor as the insurance row. insuranceListCreated is set only
     * when the list is built here; otherwise it keeps its last value.
     */
    void showInsuranceEditDialog() {
        new WarnDialog(this).setMessage(getString(R.string.dialog_insurance_edit)).setListener(new WarnDialog.WarnListener() {
            @Override
            public void onConfirm() {
                if (insurance.getList() == null) {
                    insuranceListCreated = true;
                    ArrayList<InsuranceItem> its = new ArrayList<>();
                    for (PassengerInfo p : passengers) {
                        if (p.getInsrInsuranceItem().getData() == null && insurancesType != null
                                && insurancesType.getData() != null) {
                            try {
                                p.getInsrInsuranceItem().setData(insurancesType.clone().getData());
                                p.getInsrInsuranceItem().getData().get(0).setChoice(true);
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                            }
                        }
                        its.add(p.getInsrInsuranceItem());
                    }
                    insurance.setList(its);
                }
                Intent intent = new Intent(RoundTripSubTicketActivity.this, TicketInsureanceActivity.class);
                intent.putExtra("airTicketInsurance", insurance);
                intent.putExtra("isOneWay", false);
                AppUtils.startActivityForResult(RoundTripSubTicketActivity.this, intent, REQUEST_CODE_INSURANCE);
            }
        }).show();
    }

    // Copies the insurance list back to the passengers and updates the summary; choices without a birthday are dropped.
    void refreshInsuranceSummary(boolean saveBackup) {
        if (insurance.getList() != null) {
            StringBuffer buffer = new StringBuffer();
            int secondCount = 0;
            int firstCount = 0;
            for (int i = 0; i < insurance.getList().size(); i++) {
                InsuranceItem item = insurance.getList().get(i);
                // Items go back to passengers by index only when both lists have the same length.
                if (passengers != null && insurance.getList().size() == passengers.size()) {
                    passengers.get(i).setInsrInsuranceItem(item);
                }
                if (item.getData() != null) {
                    for (InsurancesType.TypeItem typeItem : item.getData()) {
                        if (insurancesType.getData().get(0).getProduct_code().equals(typeItem.getProduct_code()) && typeItem.isChoice()) {
                            // A chosen product on an item without a birthday is unchecked rather
                            // than counted. For example, if two passengers choose product 0 but
                            // one has no birthday, the summary shows 2 and that passenger's choice
                            // is removed.
                            if (!TextUtils.isEmpty(item.getBirthday())) {
                                firstCount++;
                                continue;
                            }
                            typeItem.setChoice(false);
                            continue;
                        }
                        if (insurancesType.getData().get(1).getProduct_code().equals(typeItem.getProduct_code()) && typeItem.isChoice()) {
                            if (!TextUtils.isEmpty(item.getBirthday())) {
                                secondCount++;
                                continue;
                            }
                            typeItem.setChoice(false);
                        }
                    }
                }
            }
            if (firstCount > 0) {
                firstCount *= 2;
                buffer.append(firstCount)
                        .append(getString(R.string.insureance_one) + insurancesType.getData().get(0).getShow_name());
            }
            if (secondCount > 0) {
                secondCount *= 2;
                if (firstCount > 0) {
                    buffer.append("\n");
                }
                buffer.append(secondCount)
                        .append(getString(R.string.insureance_one) + insurancesType.getData().get(1).getShow_name()).append(">");
            } else {
                buffer.append(">");
            }
            if (secondCount <= 0 && firstCount <= 0) {
                insuranceMsgView.setText(getString(R.string.passenger_insurance_right));
                deleteInsuranceView.setVisibility(View.GONE);
                insuranceLayout.setVisibility(View.GONE);
            } else {
                deleteInsuranceView.setVisibility(View.VISIBLE);
                insuranceMsgView.setText(buffer.toString());
                insuranceLayout.setVisibility(View.VISIBLE);
            }
        }
        // onActivityResult passes false and the insurance broadcast passes true, so only a
        // selection saved in the editor replaces the backup.
        if (saveBackup) {
            try {
                insuranceItems = insurance.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        handler.sendEmptyMessage(refreshMessageWhat);
    }

    // True when passengers were added, or when the same number of passengers differs from before.
    boolean passengersChanged() {
        boolean changed = false;
        // Fewer passengers than before gives false. With equal sizes, every previous passenger is
        // compared with every current one by identity number and name, both ignoring case, and by
        // identity type. Example: previous A, B and current A, C give 1 match out of 2, so the
        // result is true.
        if (previousPassengers != null && passengers != null && previousPassengers.size() <= passengers.size()) {
            if (previousPassengers.size() >= passengers.size()) {
                int matched = 0;
                for (PassengerInfo previous : previousPassengers) {
                    for (PassengerInfo current : passengers) {
                        if (previous.identityNo.equalsIgnoreCase(current.identityNo)
                                && previous.identityType == current.identityType && previous.name.equalsIgnoreCase(current.name)) {
                            matched++;
                        }
                    }
                }
                if (previousPassengers.size() != matched) {
                    changed = true;
                }
                return changed;
            }
            // Reached only when the current list is longer than the previous one, meaning
            // passengers were added.
            changed = true;
        }
        return changed;
    }

    /**
     * Unchecks every product both in the passengers' own items and in the backup insuranceItems,
     * so a later cancel in the editor restores nothing chosen. Then it posts a price refresh.
     */
    void clearInsuranceChoices() {
        for (PassengerInfo p : passengers) {
            if (p.getInsrInsuranceItem().getData() != null) {
                for (InsurancesType.TypeItem typeItem : p.getInsrInsuranceItem().getData()) {
                    typeItem.setChoice(false);
                }
            }
        }
        if (insuranceItems != null) {
            for (InsuranceItem item : insuranceItems) {
                if (item.getData() != null) {
                    for (InsurancesType.TypeItem typeItem : item.getData()) {
                        typeItem.setChoice(false);
                    }
                }
            }
        }
        handler.sendEmptyMessage(refreshMessageWhat);
    }

    /**
     * First of the two order requests, started only after validation. Its success stores the go
     * order number and submits the return order.
     */
    private void submitGoOrder() {
        AppUtils.log("RoundTripSubTicketActivity", "开始下去程订单");
        requester.request("http://b2b.booking.example/api/app/set_air_order?d=android&ver=3.6&sign=", orderManager.getGoOrderParams(), goOrderCallback, true, false);
    }

    /**
     * Success keeps the loading indicator up and records the order number on item 0 before
     * submitting the return order. Every failure dismisses the indicator and stops, leaving the
     * user on this screen.
     */
    HttpCallbacks.HttpCallback2 goOrderCallback = new HttpCallbacks.HttpCallback2() {

        @Override
        public void onServiceError(int statusCode) {
            AppUtils.log("RoundTripSubTicketActivity", "下去程订单: serviceError");
            requester.dismissLoading();
        }

        @Override
        public void onResponseSuccess(String str) {
            AppUtils.log("RoundTripSubTicketActivity", "下去程订单: responseSuccessed  " + str);
            SubAirTicketOrder.AirTicketOrderInfo info = (SubAirTicketOrder.AirTicketOrderInfo) AppUtils.fromJson(str, SubAirTicketOrder.AirTicketOrderInfo.class);
            orderManager.getItem(0).orderNo = info.data.order_no;
            submitReturnOrder();
        }

        @Override
        public void onResponseError(int flag) {
            AppUtils.log("RoundTripSubTicketActivity", "下去程订单: responseError" + flag);
            requester.dismissLoading();
        }

        @Override
        public void onResolveDataError(Exception e) {
            AppUtils.log("RoundTripSubTicketActivity", "下去程订单: resolveDataError");
            requester.dismissLoading();
        }

        @Override
        public void onNoNetwork() {
            AppUtils.log("RoundTripSubTicketActivity", "下去程订单: noNetWorkError");
            requester.dismissLoading();
        }
    };

    /**
     * The return order carries the go order number as pre_order_no, read from orderManager.goTrip.
     * This method is called only after the go order's number has been stored.
     */
    private void submitReturnOrder() {
        AppUtils.log("RoundTripSubTicketActivity", "开始下返程订单");
        Map<String, String> params = orderManager.getReturnOrderParams();
        params.put("pre_order_no", orderManager.goTrip.orderNo);
        requester.request("http://b2b.booking.example/api/app/set_air_order?d=android&ver=3.6&sign=", params, returnOrderCallback, true, false);
    }

    /**
     * Last request of the submission: success dismisses the loading indicator, stores the return
     * order number on item 1 and opens the order detail.
     */
    HttpCallbacks.HttpCallback2 returnOrderCallback = new HttpCallbacks.HttpCallback2() {

        @Override
        public void onServiceError(int statusCode) {
            AppUtils.log("RoundTripSubTicketActivity", "下返程订单: serviceError");
            requester.dismissLoading();
        }

        @Override
        public void onResponseSuccess(String str) {
            AppUtils.log("RoundTripSubTicketActivity", "下返程订单: responseSuccessed " + str);
            requester.dismissLoading();
            SubAirTicketOrder.AirTicketOrderInfo info = (SubAirTicketOrder.AirTicketOrderInfo) AppUtils.fromJson(str, SubAirTicketOrder.AirTicketOrderInfo.class);
            orderManager.getItem(1).orderNo = info.data.order_no;
            openOrderDetail();
        }

        @Override
        public void onResponseError(int flag) {
            AppUtils.log("RoundTripSubTicketActivity", "下返程订单: responseError " + flag);
            requester.dismissLoading();
        }

        @Override
        public void onResolveDataError(Exception e) {
            AppUtils.log("RoundTripSubTicketActivity", "下返程订单: resolveDataError");
            requester.dismissLoading();
        }

        @Override
        public void onNoNetwork() {
            AppUtils.log("RoundTripSubTicketActivity", "下返程订单: noNetWorkError");
            requester.dismissLoading();
        }
    };

    /**
     * Passes the passengers and insurance to the round-trip detail screen, closes the search
     * result and cabin screens registered for both legs, then finishes this screen.
     */
    private void openOrderDetail() {
        Intent intent = new Intent(RoundTripSubTicketActivity.this, RoundTicketDetailActivity.class);
        intent.putExtra("passengers", (Serializable) passengers);
        intent.putExtra("insurances", insurance);
        AppUtils.startActivity(RoundTripSubTicketActivity.this, intent);
        clearTripActivities();
        AppUtils.finishActivity(RoundTripSubTicketActivity.this);
    }

    /**
     * Activities are looked up in the registry by a GOTRIP_ or RETURNTRIP_ prefix followed by the
     * class's simple name.
     */
    private void clearTripActivities() {
        ActivityRegistry.getInstance().finishActivity("GOTRIP_" + TQResultActivity.class.getSimpleName());
        ActivityRegistry.getInstance().finishActivity("RETURNTRIP_" + TQResultActivity.class.getSimpleName());
        ActivityRegistry.getInstance().finishActivity("GOTRIP_" + CheckBunkActivity.class.getSimpleName());
        ActivityRegistry.getInstance().finishActivity("RETURNTRIP_" + CheckBunkActivity.class.getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerPassengerReceiver in onCreate.
        unregisterReceiver(passengerReceiver);
    }

    //打开乘客信息
    private void openPassengerPage() {
        AppUtils.log("RoundTripSubTicketActivity", "the button of passgener is clicked.");
        // With no passengers the add-passenger screen opens; otherwise the passenger list screen
        // opens with the current passengers as an extra.
        if (passengers == null || passengers.size() == 0) {
            Intent intent = new Intent(RoundTripSubTicketActivity.this, AddPassgenerActivity.class);
            AppUtils.startActivity(RoundTripSubTicketActivity.this, intent);
        } else {
            Intent intent = new Intent(RoundTripSubTicketActivity.this, TicketPassgenerActivity.class);
            intent.putExtra("passengerList", (Serializable) passengers);
            AppUtils.startActivity(RoundTripSubTicketActivity.this, intent);
        }
    }

    /**
     * Returns GOTRIP when the return leg has more seats than the go leg, otherwise RETURNTRIP,
     * ties included, so the chosen leg has the fewer or equal seats. Seat counts are strings
     * parsed with Integer.parseInt, which throws NumberFormatException on non-numeric text.
     */
    private OrderDetail.TripType decideTripType() {
        int goSeats = Integer.parseInt(orderManager.goTrip.seat.seatCount);
        if (Integer.parseInt(orderManager.returnTrip.seat.seatCount) > goSeats) {
            return OrderDetail.TripType.GOTRIP;
        } else {
            return OrderDetail.TripType.RETURNTRIP;
        }
    }

    /**
     * Seat count of the leg picked by decideTripType, which is the smaller of the two counts: go 5
     * and return 3 give 3.
     */
    private int seatCountForTrip() {
        int result = 0;
        switch (decideTripType()) {
            case GOTRIP:
                result = Integer.parseInt(orderManager.goTrip.seat.seatCount);
                break;
            case RETURNTRIP:
                result = Integer.parseInt(orderManager.returnTrip.seat.seatCount);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Both the back icon and the back key lead here; the screen closes only when the user
     * confirms.
     */
    private void confirmCancel() {
        ConfirmDialog2 dialog = new ConfirmDialog2(RoundTripSubTicketActivity.this);
        dialog.setContent(getString(R.string.order_yu_ding_cancel_tip), new ConfirmDialog2.ConfirmListener() {

            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                AppUtils.finishActivity(RoundTripSubTicketActivity.this);
            }
        });
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the cancel confirmation. super is not called for any key, and false
        // is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmCancel();
        }
        return false;
    }

    /**
     * Gives the detail label its pressed colour on touch down and restores the normal colour on up
     * or cancel. Returning false lets the click listener still run.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.llOpen:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    detailLabelView.setTextColor(getResources().getColor(R.color.btn_sort_title_p));
                }
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    detailLabelView.setTextColor(getResources().getColor(R.color.btn_sort_title_n));
                }
                break;

            default:
                break;
        }
        return false;
    }

    private TextView detailLabelView;

    private View insuranceRow;
    private TextView insurancePriceView;
    private TextView insuranceMsgView;
    private TextView deleteInsuranceView;
    private LinearLayout insuranceLayout;

    // 用选好了的乘机人来计算
    private int passengerCount;
    /**
     * Passenger multiplier for the prices. It is 0 until the first non-empty passenger broadcast,
     * so both leg prices start at 0.
     */
    private int passengerTotal = 0;

    // 用改变后的乘机人来展示
    private List<PassengerInfo> previousPassengers = null;
    /**
     * Current passengers from the last broadcast; previousPassengers holds the list before it for
     * passengersChanged.
     */
    private List<PassengerInfo> passengers = null;

    /**
     * Grand total including insurance, rebuilt on each refresh.
     */
    private double totalAmount = 0;
    /**
     * Insurance part of the total, reset on each refresh.
     */
    private double insurancePrice = 0;

    /**
     * what code of the one message the handler acts on.
     */
    private final int refreshMessageWhat = 4;

    /**
     * Backup of the last saved insurance list, restored when the editor is left without saving.
     */
    private ArrayList<InsuranceItem> insuranceItems;
    /**
     * True when the insurance list was built just before opening the editor; a cancelled edit then
     * clears choices instead of restoring the backup.
     */
    private boolean insuranceListCreated;
    /**
     * Insurance selection shared with the editor, orderManager and the detail screen. Once built,
     * its list holds one item per passenger, in passenger order.
     */
    private AirTicketInsurance insurance;
    private LinearLayout alertLayout;

    private FullDisplayListView ticketListView;
    private TextView totalView;
    private TextView totalPriceView;
    private TextView returnTripPriceView;
    private LinearLayout returnTripPriceLayout;
    /**
     * Agent policies, index 0 for the go leg and 1 for the return leg; submission needs exactly
     * two.
     */
    private List<AirTicketPolicy.Policy> policies;
    /**
     * HTML price lines for the go row and the return row.
     */
    private String[] priceHtml = new String[2];
    /**
     * Becomes true after the first non-empty passenger list; until then, passenger broadcasts do
     * not reconcile insurance.
     */
    private boolean hasPassengers;

    /**
     * The two legs from the purchase manager, go first.
     */
    private List<OrderDetail.OrderItem> ticketItems;
    private CommonAdapter<OrderDetail.OrderItem> ticketAdapter;

    private LinearLayout popDetailLayout;
    private LinearLayout openLayout;
    private ItemAirticketRelayout passengerItemView;
    private EditText agentNameInput;
    private EditText agentTelInput;

    private CenterPictureTextView sendButton;

    /**
     * Application-wide purchase manager. It holds both trips and the request parameters, and
     * receives the prices and order numbers written here.
     */
    private OrderDetail orderManager;
    /**
     * Starts true; the llOpen click listener uses it to decide whether a tap shows or hides the
     * price detail panel.
     */
    private boolean detailExpanded = true;

    /**
     * Insurance products from loadInsuranceTypes; null until that request succeeds.
     */
    private InsurancesType insurancesType;

}
