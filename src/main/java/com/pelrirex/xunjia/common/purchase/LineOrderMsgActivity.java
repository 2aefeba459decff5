/*
 * Lets the user fill in a line-tour booking form and passes the result on to
 * `SubmitOrderActivity`. On start it reads the `Product` from the launching intent and requests
 * the order data for it; the reply is parsed on a background `ResponseParser` thread. That thread
 * fills `lineOrderModel` and then posts numbered messages to `messageHandler`, so every view
 * change happens on the main thread. `PriceAdapter` shows one row per price element, and its
 * number dialogs write chosen counts straight into those element objects. On submit, the contact
 * fields and counts are checked, the elements are copied back into the model, and message 4 starts
 * the next screen with the model, contacts and `payType` as extras.
 */
package com.pelrirex.xunjia.common.purchase;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.customviews.CenterPictureTextView;
import com.pelrirex.xunjia.widget.ItemEdText;
import com.pelrirex.xunjia.widget.ItemText;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.ui.CalendarSelectorActivity;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.CategoryPickerDialog;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog2;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.purchase.entities.Categorie;
import com.pelrirex.xunjia.common.purchase.entities.purchase.LineOrderModel;
import com.pelrirex.xunjia.common.purchase.entities.purchase.OrderPrice;
import com.pelrirex.xunjia.common.purchase.entities.purchase.OrderPriceElement;
import com.pelrirex.xunjia.common.purchase.entities.purchase.Product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本页面填写预定信息
 * 将小计信息传给下一个页面
 * 将预定信息传给下一个页面
 */
public class LineOrderMsgActivity extends OrderBaseActivity implements View.OnClickListener, HttpRequest.HttpCallback {

    private TextView routeNameView;
    private CenterPictureTextView submitButton;
    private ListView priceListView;
    private ItemEdText contactItem;
    private ItemEdText telItem;
    private ItemEdText agentContactItem;
    private ItemEdText agentTelItem;
    private ItemText sendTimeItem;
    private ItemText noteItem;
    private final int fixedLimit = 5;

    /**
     * Filled only once, on the first successful parse, with `getCurrentDate()`, and later sent to
     * the calendar screen as "sendTeamTime".
     */
    private String sendTeamTime = null;//发团日期
    /**
     * This exact list object is given to `PriceAdapter`, so it must be changed in place, and only
     * on the main thread through message 2.
     */
    private List<OrderPriceElement> priceElements = new ArrayList<OrderPriceElement>();

    /**
     * Holds whichever count dialog a row opened last, so that dialog's callback can dismiss it
     * after a number is set.
     */
    private Dialog numberDialog;

    private ConfirmDialog2 dialogHelper;

    private PriceAdapter priceAdapter;

    /**
     * Written by the `ResponseParser` thread and read on the main thread by the handler and click
     * code; stays null until the first parse.
     */
    private LineOrderModel lineOrderModel;

    private TextView depositView;
    private Product product;
    private ImageView backView;


    /**
     * Labels for payment types; `showPayTypeTag` uses a numeric code from `type_time` as the index
     * into this array.
     */
    private String[] confirmTypes = null;
    private LinearLayout paymentContainer;//Form of Payment

    private ItemText paymentMethodItem;

    /**
     * Main-thread dispatcher for the parser and error callbacks: 1 closes the loading dialog, 2
     * replaces the price rows, 3 renders the model, 4 opens the submit screen, 5 locks the payment
     * method.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Guarded because the error callbacks can post this before `loadLineOrder` has
                // ever created `dataHelper`.
                case 1:
                    if (dataHelper != null) {
                        dataHelper.dismissLoading();
                    }
                    break;
                case 2:
                    priceElements.clear();
                    // `msg.obj` must be a `List<OrderPriceElement>`, and the parser always posts a
                    // fresh `ArrayList`, so nothing else can change it while it is copied here.
                    priceElements.addAll((List<OrderPriceElement>) msg.obj);
                    if (priceAdapter != null) {
                        priceAdapter.notifyDataSetChanged();
                    }
                    break;
                // Fills every model-driven view in one pass and then closes the loading dialog, so
                // it must follow the parse that set `lineOrderModel`.
                case 3:
                    showProductName();
                    showTypeTimes();
                    showSendTime(lineOrderModel.data.send_teamtime);
                    showDeposit();
                    showNoteLink();
                    showPayBalance();
                    messageHandler.sendEmptyMessage(1);
                    break;
                case 4:
                    Intent intent = new Intent(LineOrderMsgActivity.this, SubmitOrderActivity.class);
                    // A date picked in the calendar is shown in `sendTimeItem` before any reload
                    // finishes, so the visible date wins over the model's value when it is not
                    // empty.
                    if (!TextUtils.isEmpty(sendTimeItem.getContent())) {
                        lineOrderModel.data.send_teamtime = sendTimeItem.getContent();
                    }
                    // The contact, phone and payment extras are read from the views at this
                    // moment, so edits made after `submitOrder`'s checks but before this message
                    // runs are included.
                    intent.putExtra("mLineOrderModel", lineOrderModel);
                    intent.putExtra("mFirstName", contactItem.getText());
                    intent.putExtra("mFirstPhone", telItem.getText());
                    intent.putExtra("mYeWuName", agentContactItem.getText());
                    intent.putExtra("mYeWuPhone", agentTelItem.getText());
                    intent.putExtra("mPayMethoed", payType);
                    intent.putExtra("mProduct", product);
                    AppUtils.startActivity(LineOrderMsgActivity.this, intent);
                    break;
                // Posted when the server allows no balance payment or gives a credit flag of "0",
                // so the user cannot open the payment choice.
                case 5:
                    paymentMethodItem.setSelectable(false);
                    break;
            }
        }
    };

    /**
     * Payment code sent to the next screen: 2 is account balance and 1 is credit, the same ids the
     * payment picker uses; `showPayBalance` resets it on each render.
     */
    private int payType = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_lineorder_msg);
        super.onCreate(savedInstanceState);
        AppUtils.logInfo("LineOrderMsgActivity", "onCreate.");
    }

    @Override
    public void initListeners() {
        sendTimeItem.setOnClickListener(this);
        noteItem.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        paymentMethodItem.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Depends on `product`, which only `initParams` sets; if it is null, `showProductName` and
        // `loadLineOrder` just log and nothing is requested.
        loadingHelper = getTitleBar(this,
                new TitleBar.TitleBarListener() {
                    @Override
                    public void onRightClick() {
                        // 跳转到预订须知页面
                        Intent intent = new Intent(LineOrderMsgActivity.this,
                                ShelvesNoteActivity.class);
                        intent.putExtra("com.pelrirex.xunjia.KEY_NOTE_TYPE",
                                ShelvesNoteActivity.NoteType.RESERVATION);
                        AppUtils.startActivity(LineOrderMsgActivity.this, intent);
                    }
                });
        loadingHelper.setTitle(getResources().getString(R.string.xianlu_order_title));
        loadingHelper.setRightImage(R.drawable.send_rules);
        submitButton.setText(R.string.comfirm_order);
        fillUserContact();
        showProductName();
        // A null date asks the server for its default departure date; a later calendar pick calls
        // this again with the chosen date.
        loadLineOrder(null);
        // The adapter is attached to `priceElements` while the list is still empty; rows show up
        // when message 2 fills it.
        initPriceAdapter();
        initConfirmTypes();
        initDialogHelper();
    }

    private void initDialogHelper() {
        dialogHelper = new ConfirmDialog2(this);
    }

    private void initConfirmTypes() {
        confirmTypes = getResources().getStringArray(
                R.array.confirm_types);
    }

    /**
     * Prefills only the agent fields, from the logged-in session; the customer contact and phone
     * are left for the user to type.
     */
    private void fillUserContact() {
        if (UserSession.userInfo != null) {
            if (!TextUtils.isEmpty(UserSession.userInfo.contact_name)) {
                agentContactItem.setTextContent(UserSession.userInfo.contact_name);
            } else {
                AppUtils.logInfo("LineOrderMsgActivity", "the name of yewu is empty.");
            }
            if (!TextUtils.isEmpty(UserSession.userInfo.cellphone)) {
                agentTelItem.setTextContent(UserSession.userInfo.cellphone);
            } else {
                AppUtils.logInfo("LineOrderMsgActivity", "the tel of yewu is empty.");
            }
        } else {
            AppUtils.logInfo("LineOrderMsgActivity", "userinfo is null.");
        }
    }

    private void initPriceAdapter() {
        priceAdapter = new PriceAdapter(this, priceElements);
        priceListView.setAdapter(priceAdapter);
    }

    /**
     * Needs a product id and a session uid; if any of these is missing it only logs and shows no
     * loading dialog, so no callback will fire.
     */
    private void loadLineOrder(String p_date) {
        if (product != null) {
            if (!TextUtils.isEmpty(product.id)) {
                if (UserSession.userInfo != null) {
                    if (!TextUtils.isEmpty(UserSession.userInfo.uid)) {
                        // A new loading helper is made on each call, including reloads after a
                        // date pick, and message 1 dismisses whichever one is current.
                        dataHelper = this.getLoadingDialog("");
                        dataHelper.setAlertLayout((LinearLayout) findViewById(R.id.llAlert));
                        Map<String, String> requestMap = new HashMap<String, String>(4);
                        requestMap.put("uid", UserSession.userInfo.uid);
                        requestMap.put("product_id", product.id);
                        requestMap.put("product_type", "1");
                        requestMap.put("request_type", "2");
                        // An empty or null date is left out of the map, so the server picks the
                        // date, as on the first load.
                        if (!TextUtils.isEmpty(p_date)) {
                            requestMap.put("send_teamtime", p_date);
                        }
                        // Passes `this` as the `HttpCallback`, so the reply arrives in
                        // `onResponse` and failures arrive in the four error methods below.
                        dataHelper.sendRequest(ApiUrls.BASE_URL + ApiUrls.LINE_ORDER_PATH, requestMap, this, true, false);
                    } else {
                        AppUtils.logInfo("LineOrderMsgActivity", "the product of uid is empty.");
                    }
                } else {
                    AppUtils.logInfo("LineOrderMsgActivity", "the product of userinfo is empty.");
                }
            } else {
                AppUtils.logInfo("LineOrderMsgActivity", "the product of name is empty.");
            }
        } else {
            AppUtils.logInfo("LineOrderMsgActivity", "the product of object is null.");
        }
    }

    private void showProductName() {
        if (product != null) {
            if (!TextUtils.isEmpty(product.name)) {
                routeNameView.setText(product.name);
            } else {
                AppUtils.logInfo("LineOrderMsgActivity", "the product of name is empty.");
            }
        } else {
            AppUtils.logInfo("LineOrderMsgActivity", "the product of object is null.");
        }
    }

    @Override
    public void initViews() {
        routeNameView = (TextView) this.findViewById(R.id.tvXianlu);
        submitButton = (CenterPictureTextView) this.findViewById(R.id.cptxSend);
        priceListView = (ListView) this.findViewById(R.id.lvPrice);
        contactItem = (ItemEdText) this.findViewById(R.id.ietContact);
        contactItem.clearFocus();
        telItem = (ItemEdText) this.findViewById(R.id.ietTel);
        // Restricts phone input to digits, which works with the 11-character length check in
        // `isTelValid`.
        telItem.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        telItem.clearFocus();
        agentContactItem = (ItemEdText) this.findViewById(R.id.ietYWContact);
        agentTelItem = (ItemEdText) this.findViewById(R.id.ietYWTel);
        agentTelItem.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        sendTimeItem = (ItemText) this.findViewById(R.id.itSendTime);
        noteItem = (ItemText) this.findViewById(R.id.tvNote);
        paymentContainer = (LinearLayout) this.findViewById(R.id.llyt_payment);
        depositView = (TextView) this.findViewById(R.id.tvdingjin);
        paymentMethodItem = (ItemText) this.findViewById(R.id.itPaymentMethod);
        backView = (ImageView) this.findViewById(R.id.ivBack);
    }

    /**
     * The product must come in as a Serializable extra under "PRODUCT"; without it, the screen
     * loads no order data.
     */
    @Override
    public void initParams() {
        Intent intent = this.getIntent();
        if (intent != null) {
            product = (Product) intent.getSerializableExtra("PRODUCT");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onPageStart(this, "LineOrderMsgActivity");
        AppUtils.logInfo("LineOrderMsgActivity", "onResume.");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPageEnd(this, "LineOrderMsgActivity");
        AppUtils.logInfo("LineOrderMsgActivity", "onPause.");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.logInfo("LineOrderMsgActivity", "onDestroy.");
    }

    @Override
    public void onServiceError(int statusCode) {
        AppUtils.logInfo("LineOrderMsgActivity", "serviceError.");
        messageHandler.sendEmptyMessage(1);
    }

    @Override
    public void onNoNetwork() {
        AppUtils.logInfo("LineOrderMsgActivity", "noNetWorkError.");
        messageHandler.sendEmptyMessage(1);
    }

    @Override
    public void onParseError(Exception exception) {
        AppUtils.logInfo("LineOrderMsgActivity", "resolveDataError=" + exception);
        messageHandler.sendEmptyMessage(1);
    }

    @Override
    public void onErrorCode(int errorCode) {
        AppUtils.logInfo("LineOrderMsgActivity", "error_code=" + errorCode);
        messageHandler.sendEmptyMessage(1);
    }

    /**
     * The JSON is parsed on a new thread so the main thread is not blocked; results come back
     * through `messageHandler`.
     */
    @Override
    public void onResponse(String result) {
        AppUtils.logInfo("LineOrderMsgActivity", "response_json_string=" + result);
        new ResponseParser(result).start();
    }

    /**
     * One thread per response; it writes `lineOrderModel`, `sendTeamTime` and `product.name`
     * directly, and sends everything else through messages.
     */
    private class ResponseParser extends Thread {

        String responseJson = null;

        public ResponseParser(String responseJson) {
            this.responseJson = responseJson;
        }

        @Override
        public void run() {
            super.run();
            if (!TextUtils.isEmpty(responseJson)) {
                try {
                    lineOrderModel = AppUtils.parseJson(responseJson, LineOrderModel.class);
                    if (lineOrderModel.status == AppUtils.STATUS_SUCCESS) {
                        if (TextUtils.isEmpty(sendTeamTime)) {
                            sendTeamTime = getCurrentDate();
                        }
                        if (product != null) {
                            // Replaces the name that came with the intent by the server's name,
                            // and message 3 then shows it through `showProductName`.
                            product.name = lineOrderModel.data.product_name;
                        }
                        if (priceElements == null) {
                            priceElements = new ArrayList<OrderPriceElement>();
                        }
                        // priceElements is the same list handed to PriceAdapter, so it is cleared
                        // and refilled in place, by message 2 on the main thread. Pointing the field
                        // at a new list would leave the adapter showing the old rows.
                        messageHandler.obtainMessage(2, new ArrayList<OrderPriceElement>()).sendToTarget();
                        // If the price or its list is missing, only the empty list from the
                        // previous message is applied, leaving the table with no rows.
                        OrderPrice orderPrice = lineOrderModel.data.price;
                        if (orderPrice != null) {
                            List<OrderPriceElement> priceElementList = orderPrice.list;
                            if (priceElementList != null) {
                                // A shallow copy, so the rows hold the same element objects as
                                // `orderPrice.list`; counts set in the row dialogs therefore show
                                // up in the model as well.
                                messageHandler.obtainMessage(2, new ArrayList<OrderPriceElement>(priceElementList)).sendToTarget();
                            } else {
                                AppUtils.logInfo("LineOrderMsgActivity", "the price of list is empty.");
                            }
                        } else {
                            AppUtils.logInfo("LineOrderMsgActivity", "the OrderPrice is empty.");
                        }
                        // Either condition locks the payment choice; for example,
                        // `support_balance_pay` of 1 with credit "0" still posts 5.
                        if (lineOrderModel.data.support_balance_pay == 0 || "0".equals(lineOrderModel.data.credit)) {
                            messageHandler.sendEmptyMessage(5);
                        }
                    }
                    // Sent after any parse that throws no exception, even when the status is not
                    // success; a parse exception skips it, so the loading dialog then stays open.
                    messageHandler.sendEmptyMessage(3);
                } catch (Exception e) {
                    AppUtils.logError("LineOrderMsgActivity", " " + e);
                }
            } else {
                AppUtils.logInfo("LineOrderMsgActivity", "the result is empty.");
            }
        }

    }

    /**
     * 填充adapter
     */
    private class PriceAdapter extends BaseAdapter {

        /**
         * `items` is the activity's `priceElements` list itself, so `notifyDataSetChanged` after
         * message 2 is enough to show new rows.
         */
        Context context;
        List<OrderPriceElement> items;
        /**
         * One buffer reused by every `bindRow` call; it is emptied before each row's HTML is
         * built.
         */
        StringBuffer rebateText;// 返利

        public PriceAdapter(Context context, List<OrderPriceElement> items) {
            this.context = context;
            this.items = items;
            rebateText = new StringBuffer();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int item) {
            return items == null ? null : items.get(item);
        }

        @Override
        public long getItemId(int id) {
            // Uses the position as the id, since elements carry no id of their own here.
            return id;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Rows are recycled through the `ViewHolder` tag, so `bindRow` must reset every view
            // whose state differs between rows.
            ViewHolder holder = null;
            if (view == null) {
                view = View.inflate(context, R.layout.lineorder_item, null);
                holder = new ViewHolder();
                holder.priceText = (TextView) view.findViewById(R.id.tvPurePlayPrice);// 零售价
                holder.settlementText = (TextView) view.findViewById(R.id.tvSettlement);// 同行价
                holder.numText = (TextView) view.findViewById(R.id.tvNum);// 预订份数
                holder.fanLayout = (LinearLayout) view.findViewById(R.id.llFan);// 房间数区域
                holder.roomPriceText = (TextView) view.findViewById(R.id.tvRoomPrice);// 房价
                holder.fanNumText = (TextView) view.findViewById(R.id.tvFanNum);// 房间数
                holder.stockText = (TextView) view.findViewById(R.id.tvkucun);// 库存
                holder.rebateTextView = (TextView) view.findViewById(R.id.tvRebatePrice);// 可返现
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            OrderPriceElement priceElement = (OrderPriceElement) getItem(position);
            bindRow(holder, priceElement);
            return view;
        }

        private void bindRow(final ViewHolder holder, final OrderPriceElement element) {
            if (element != null) {
                holder.priceText.setText(element.p_type);
                holder.settlementText.setText(element.p_settlement);
                bindNumClick(holder, element);
                bindRoomPrice(holder, element);
                holder.stockText.setText(element.inventory + "");

                // Builds a two-colour HTML snippet: a grey title and a red amount per person, with
                // `p_cashback` placed inside the red span.
                rebateText.delete(0, rebateText.length());
                rebateText.append("<font color=\"#ffb2b2b2\">");
                rebateText.append(getString(R.string.can_rebeat_price_title));
                rebateText.append("</font>");
                rebateText.append("<font color=\"#CE0000\">\uffe5");
                rebateText.append(element.p_cashback);
                rebateText.append("/\u4eba</font>");

                holder.rebateTextView.setText(Html.fromHtml(rebateText.toString()));
                // The cashback string is parsed as a double and cut to an int, so "0.8" gives 0
                // and hides the line, while "1.5" gives 1 and shows it.
                if ((int) Double.parseDouble(element.p_cashback) == 0) {
                    holder.rebateTextView.setVisibility(View.GONE);
                } else {
                    // 复用的行可能之前被隐藏
                    holder.rebateTextView.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Shows the current count and opens a number dialog that starts from it and is given the
         * row's inventory; a confirmed number is written into the element and the label.
         */
        private void bindNumClick(final ViewHolder holder, final OrderPriceElement element) {
            holder.numText.setText(element.p_settlement_num + "");
            holder.numText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    numberDialog = dialogHelper.createNumberDialog(
                            element.p_type,
                            getString(R.string.person_num),
                            element.p_settlement_num, element.inventory,
                            new ConfirmDialog2.OnNumberSetListener() {
                                @Override
                                public void onNumberSet(int numbers) {
                                    // Writing into the element itself is what carries the choice
                                    // to submit, since the same objects end up in the model's
                                    // price list.
                                    element.p_settlement_num = numbers;
                                    holder.numText.setText(element.p_settlement_num + "");
                                    if (numberDialog != null && numberDialog.isShowing()) {
                                        numberDialog.dismiss();
                                    }
                                }
                            });
                    numberDialog.show();
                }
            });
        }

        /**
         * `p_room` must be an integer string; a value above 0 makes room count editable, while 0
         * or less shows the no-room text instead.
         */
        private void bindRoomPrice(final ViewHolder holder, final OrderPriceElement element) {
            int roomPrice = Integer.valueOf(element.p_room).intValue();
            if (roomPrice > 0) {
                // Formats the raw `p_room` string, not the parsed int, into the single-room price
                // text.
                String roomText = String.format(this.context.getString(R.string.single_fang_price), element.p_room);
                holder.roomPriceText.setText(roomText);
                holder.fanNumText.setText(element.p_room_num + "");
                holder.fanNumText.setVisibility(View.VISIBLE);
                holder.roomPriceText.setBackgroundResource(R.drawable.input_line);
                holder.fanNumText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        numberDialog = dialogHelper.createNumberDialog(
                                element.p_type,
                                getString(R.string.room_price_num),
                                element.p_room_num, element.inventory,
                                new ConfirmDialog2.OnNumberSetListener() {
                                    @Override
                                    public void onNumberSet(int numbers) {
                                        element.p_room_num = numbers;
                                        holder.fanNumText.setText(element.p_room_num + "");
                                        if (numberDialog != null && numberDialog.isShowing()) {
                                            numberDialog.dismiss();
                                        }
                                    }
                                });
                        numberDialog.show();
                    }
                });
                // The whole room area opens the same room-count dialog as the count label, so a
                // tap anywhere in it works.
                holder.fanLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        numberDialog = dialogHelper.createNumberDialog(
                                element.p_type,
                                getString(R.string.room_price_num),
                                element.p_room_num, element.inventory,
                                new ConfirmDialog2.OnNumberSetListener() {
                                    @Override
                                    public void onNumberSet(int numbers) {
                                        element.p_room_num = numbers;
                                        holder.fanNumText.setText(element.p_room_num + "");
                                        if (numberDialog != null && numberDialog.isShowing()) {
                                            numberDialog.dismiss();
                                        }
                                    }
                                });
                        numberDialog.show();
                    }
                });

            } else {
                // Resets the background and hides the count because a recycled row may earlier
                // have shown a room price.
                holder.roomPriceText.setText(getString(R.string.not_room_item));
                holder.roomPriceText.setBackgroundColor(Color.WHITE);
                holder.fanNumText.setVisibility(View.GONE);
                holder.fanLayout.setOnClickListener(null);
            }
        }

        private class ViewHolder {
            TextView priceText;
            TextView settlementText;
            TextView numText;

            LinearLayout fanLayout;
            TextView roomPriceText;
            TextView fanNumText;
            TextView rebateTextView;
            TextView stockText; // 库存
        }
    }

    /**
     * `type` is both the child index in `paymentContainer` and the index into `confirmTypes`; a
     * child that is missing or not a `TextView` is skipped.
     */
    void showPayTypeTag(int type) {

        View childView = paymentContainer.getChildAt(type);
        if (childView != null && childView instanceof TextView) {
            TextView tv = (TextView) childView;
            tv.setVisibility(View.VISIBLE);
            // A `type` beyond the end of `confirmTypes` would throw here, because only the child
            // lookup is checked.
            tv.setText(confirmTypes[type].toString());
        }

    }

    /**
     * `type_time` is a comma-separated list of codes, for example "0,2" shows the tags at children
     * 0 and 2; a non-numeric entry is skipped through the catch.
     */
    private void showTypeTimes() {
        String typetimes = lineOrderModel.data.type_time;

        if (!TextUtils.isEmpty(typetimes)) {
            String[] times = typetimes.split(",");

            for (int i = 0; i < times.length; i++) {

                try {
                    showPayTypeTag(Integer.parseInt(times[i]));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Picks the default payment: account balance with `balance`, unless credit is "1", in which
     * case it shows `credit_balance` and sets `payType` to 1.
     */
    protected void showPayBalance() {
        payType = 2;
        String text = String.format(getString(R.string.order_detail_balance_pay), lineOrderModel.data.balance);
        if (!TextUtils.isEmpty(lineOrderModel.data.credit) && "1".equals(lineOrderModel.data.credit)) {
            payType = 1;
            text = String.format(getString(R.string.order_detail_balance_pay_1), lineOrderModel.data.credit_balance);
        }
        paymentMethodItem.setContent(text);


    }

    /**
     * Hides the deposit line only when the margin is exactly the string "0"; any other value is
     * formatted into the deposit text.
     */
    private void showDeposit() {
        if ("0".equals(lineOrderModel.data.margin)) {
            depositView.setVisibility(View.GONE);
        } else {
            depositView.setVisibility(View.VISIBLE);
            String depositInfo = String.format(getString(R.string.sing_dingjin), lineOrderModel.data.margin);
            depositView.setText(depositInfo);
        }
    }

    /**
     * Keeps the previous date when the server sends none, so `openCalendar` still has a checked
     * date to pass.
     */
    private void showSendTime(String str) {
        if (!TextUtils.isEmpty(str)) {
            sendTimeItem.setContent(str);
        } else {
            AppUtils.logInfo("LineOrderMsgActivity", "the value of sendtime is empty.");
        }
    }

    /**
     * Only ever makes the note row visible; nothing here hides it again after a reload without a
     * note.
     */
    private void showNoteLink() {
        if (lineOrderModel != null && lineOrderModel.data != null &&
                !TextUtils.isEmpty(lineOrderModel.data.s_note)) {
            noteItem.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads `s_note` from the model; the row opening this is made visible only when that note
     * exists.
     */
    private void openNoteDetail() {
        Intent intent = new Intent(LineOrderMsgActivity.this, ShelvesNoteActivity.class);
        intent.putExtra("com.pelrirex.xunjia.KEY_NOTE_TYPE", ShelvesNoteActivity.NoteType.SPECIALREMIND);
        intent.putExtra("com.pelrirex.xunjia.KEY_NOTE_CONTENT", lineOrderModel.data.s_note);
        AppUtils.startActivity(LineOrderMsgActivity.this, intent);
    }

    /**
     * Routes taps from the views registered in `initListeners`; the strings given to `Analytics`
     * are event labels only.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                confirmCancel();
                break;
            case R.id.itSendTime:
                Analytics.onEvent(this,
                        "XPurchase",
                        "\u7ebf\u8def\u9884\u8ba2\u9875\u7684\u53d1\u56e2\u65e5\u671f\u9009\u62e9");
                openCalendar();
                break;
            case R.id.tvNote:
                openNoteDetail();
                break;
            case R.id.itPaymentMethod:
                Analytics.onEvent(this,
                        "XPurchase",
                        "\u7ebf\u8def\u9884\u8ba2\u9875\u7684\u652f\u4ed8\u65b9\u5f0f\u9009\u62e9");
                choosePayMethod();
                AppUtils.logInfo("LineOrderMsgActivity", "the button of submit is clicked.");
                break;
            case R.id.cptxSend:
                Analytics.onEvent(this,
                        "XPurchase",
                        "\u7ebf\u8def\u9884\u8ba2\u9875\u7684\u786e\u8ba4\u8ba2\u5355\u6309\u94ae");
                submitOrder();
                break;
        }
    }

    /**
     * Does nothing until a departure date is shown, which in turn needs a loaded model, so
     * `lineOrderModel.data` can be read below.
     */
    private void openCalendar() {
        String checkedTime = sendTimeItem.getContent();
        if (!TextUtils.isEmpty(checkedTime)) {
            Intent intent = new Intent(this, CalendarSelectorActivity.class);
            intent.putExtra("checkedTime", checkedTime);
            intent.putExtra("sendTeamTime", sendTeamTime);
            intent.putExtra("destory_time", lineOrderModel.data.destory_time);
            // Request code 1 is the one `onActivityResult` sends on to `handleCalendarResult`.
            AppUtils.startActivityForResult(this, intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                handleCalendarResult(data);
                break;
        }
    }

    /**
     * A null result, as when the calendar closes with no data, changes nothing.
     */
    private void handleCalendarResult(Intent data) {
        if (data != null) {
            String p_date = data.getStringExtra("send_teamtime");
            // Reloads prices and stock for the picked date; with an empty date it reloads the
            // server's default date but keeps the date that is shown.
            loadLineOrder(p_date);
            if (!TextUtils.isEmpty(p_date)) {
                sendTimeItem.setContent(p_date);
            }
        }
    }

    private void choosePayMethod() {
        if (lineOrderModel != null) {
            showPayMethodDialog();
        }

    }

    /**
     * Offers account balance (id 2) when `support_balance_pay` is 1 and credit (id 1) when credit
     * is "1"; only when both apply is a picker set up.
     */
    private void showPayMethodDialog() {
        List<Categorie> items = new ArrayList<Categorie>();
        if (lineOrderModel != null && lineOrderModel.data != null) {
            if (lineOrderModel.data.support_balance_pay == 1) {
                Categorie accountCategorie = new Categorie();
                accountCategorie.categories_id = 2;
                accountCategorie.categories_name = getString(R.string.zhanghu_blance);
                items.add(accountCategorie);
            }
            if ("1".equals(lineOrderModel.data.credit)) {
                Categorie creditCategorie = new Categorie();
                creditCategorie.categories_id = 1;
                creditCategorie.categories_name = getString(R.string.confirm_type_4);
                items.add(creditCategorie);
            }
        }

        if (items.size() == 2) {
            final CategoryPickerDialog picker = new CategoryPickerDialog(this, items);
            picker.setOnCategoryPickedListener(new CategoryPickerDialog.OnCategoryPickedListener() {
                @Override
                public void onCategoryPicked(Categorie categorie) {
                    if (null != categorie) {
                        // The picked id becomes `payType` directly, and the label shows the
                        // matching amount, `credit_balance` for 1 or `balance` for 2.
                        payType = categorie.categories_id;
                        String text = null;
                        if (categorie.categories_id == 1) {
                            text = String.format(getString(R.string.order_detail_balance_pay_1),
                                    lineOrderModel.data.credit_balance);
                        } else if (categorie.categories_id == 2) {
                            text = String.format(getString(R.string.order_detail_balance_pay),
                                    lineOrderModel.data.balance);
                        }
                        paymentMethodItem.setContent(text);
                        picker.show();
                    }
                }
            });
        }


    }

    /**
     * The checks run in a fixed order, and the first one that fails shows its alert and stops, so
     * only one message appears at a time.
     */
    private void submitOrder() {
        if (lineOrderModel == null) {
            ToastUtils2.showAlert(this, getString(R.string.lineorder_empty), (LinearLayout) findViewById(R.id.llAlert));
            return;
        }

        if (isContactEmpty()) {
            ToastUtils2.showAlert(this, getString(R.string.first_client_error_1), (LinearLayout) findViewById(R.id.llAlert));
            return;
        }

        if (isTelEmpty()) {
            ToastUtils2.showAlert(this, getString(R.string.first_client_error_2), (LinearLayout) findViewById(R.id.llAlert));
            return;
        }

        if (!isTelValid()) {
            ToastUtils2.showAlert(this, getString(R.string.first_client_error_3), (LinearLayout) findViewById(R.id.llAlert));
            return;
        }

        if (isAgentNameEmpty()) {
            ToastUtils2.showAlert(this, getString(R.string.error_yewu_name), (LinearLayout) findViewById(R.id.llAlert));
            return;
        }

        if (isAgentTelEmpty()) {
            ToastUtils2.showAlert(this, getString(R.string.error_yewu_tel), (LinearLayout) findViewById(R.id.llAlert));
            return;
        }

        // Runs last because, when it passes, it also overwrites the model's price list with the
        // rows being submitted.
        if (!validateSettlementNums()) {
            ToastUtils2.showAlert(this, getString(R.string.please_check_num), (LinearLayout) findViewById(R.id.llAlert));
            return;
        }

        // Goes through the handler to start the next screen; the intent extras are put together in
        // message 4.
        messageHandler.sendEmptyMessage(4);
    }

    /**
     * Passes if at least one row has a count above 0, for example counts 0, 2, 0; only then is the
     * model's list cleared and refilled with `priceElements`.
     */
    private boolean validateSettlementNums() {
        boolean isBuyed = false;
        for (OrderPriceElement element : priceElements) {
            if (element.p_settlement_num > 0) {
                isBuyed = true;
                break;
            }
        }
        if (isBuyed) {
            // Assumes `price` and its list exist, which holds when rows came from the server,
            // since otherwise no row could have a count above 0.
            List<OrderPriceElement> needSubmitElementses = lineOrderModel.data.price.list;
            needSubmitElementses.clear();
            needSubmitElementses.addAll(priceElements);
        }
        return isBuyed;
    }

    private boolean isContactEmpty() {
        String contact = contactItem.getText().trim();
        return TextUtils.isEmpty(contact);
    }

    private boolean isTelEmpty() {
        String tel = telItem.getText().trim();
        return TextUtils.isEmpty(tel);
    }

    /**
     * Only the trimmed length is checked, so "12345678901" passes and a 10-digit entry fails.
     */
    private boolean isTelValid() {
        String tel = telItem.getText().trim();
        if (!TextUtils.isEmpty(tel) && tel.length() == 11) {
            return true;
        }
        return false;
    }

    private boolean isAgentNameEmpty() {
        String yewuName = agentContactItem.getText().trim();
        return TextUtils.isEmpty(yewuName);
    }

    private boolean isAgentTelEmpty() {
        String yewuTel = agentTelItem.getText().trim();
        return TextUtils.isEmpty(yewuTel);
    }

    /**
     * Confirming leaves through `AppUtils.exit`, and cancelling keeps the form as it is.
     */
    private void confirmCancel() {
        ConfirmDialog2 dialog = new ConfirmDialog2(this);
        dialog.createDialog(getString(R.string.order_yu_ding_cancel_tip),
                new ConfirmDialog2.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        AppUtils.exit(LineOrderMsgActivity.this);
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
    }

    /**
     * The back key opens the leave confirmation; the method returns false for every key and does
     * not call `super`.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmCancel();
        }
        return false;
    }
}
