/*
 * Shows the confirmation screen for a route booking and submits the order. initParams reads the
 * order model, product, visitor and contact details and the pay method from the launching Intent.
 * initViews binds the views, and initData fills them: product name, group-type tags, travel times,
 * price and rebate lists, deposit and pay type. The submit button posts JSON-encoded price and
 * personal fields to the purchase API. A successful response opens the order detail page. Every
 * callback then sends message 1 to uiHandler, which hides the loading indicator.
 */
package com.pelrirex.xunjia.common.purchase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.customviews.FullDisplayListView;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;
import com.pelrirex.xunjia.common.purchase.entities.purchase.LineOrderModel;
import com.pelrirex.xunjia.common.purchase.entities.purchase.OrderPrice;
import com.pelrirex.xunjia.common.purchase.entities.purchase.OrderPriceElement;
import com.pelrirex.xunjia.common.purchase.entities.purchase.Product;
import com.pelrirex.xunjia.common.purchase.mypurchase.LineOrderDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 线路预订的提交订单页面
 *
 */
public class SubmitOrderActivity extends OrderBaseActivity {
    private TextView productNameView;
    private TextView sendTimeView;
    private TextView returnTimeView;
    private TextView contactView;
    private TextView contactPhoneView;
    private TextView submitButton;
    private TextView payTypeView;
    private FullDisplayListView priceListView;
    private RelativeLayout depositLayout;
    private TextView marginView;
    private FullDisplayListView rebateListView;
    private TextView totalRebateView;
    private LinearLayout typeTimesLayout;
    private LineOrderModel lineOrder;
    private Product product;
    private TextView visitorNameView;
    private TextView visitorPhoneView;

    // 游客姓名。
    private String visitorName;
    // 游客手机号。
    private String visitorPhone;
    // 业务或客户经理姓名。
    private String contactName;
    // 业务或客户经理手机号。
    private String contactPhone;
    // 支付方式。
    private int payMethod;

    /**
     * Handler built with no Looper argument, so it binds to the thread that creates the activity.
     * Each HTTP callback below sends message 1 here, so dataHelper.hideLoading runs on that
     * thread. Any other message code is ignored.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (dataHelper != null) {
                        dataHelper.hideLoading();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 设置要显示的布局视图。
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views already exist if the base class
        // looks them up during its own onCreate.
        setContentView(R.layout.activity_submit_order);
        super.onCreate(savedInstanceState);
        AppUtils.log("SubmitOrderActivity", "onCreate.");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onPageStart(this, "SubmitOrderActivity");
        AppUtils.log("SubmitOrderActivity", "onResume.");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPageEnd(this, "SubmitOrderActivity");
        AppUtils.log("SubmitOrderActivity", "onPause.");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.log("SubmitOrderActivity", "onDestroy.");
    }

    @Override
    public void initListeners() {
        // The only user action on this screen: it logs an analytics event, then submits.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent(SubmitOrderActivity.this, "XPurchase", "线路预订页的提交订单按钮");
                submitOrder();
            }
        });
    }

    /**
     * 生成提交订单表单中的post参数。
     */
    private Map<String, String> buildOrderParams() {
        // Capacity 7 matches the seven keys put below. prices and personals hold hand-built JSON
        // text rather than nested form fields.
        Map<String, String> orderParams = new HashMap<String, String>(7);
        orderParams.put("uid", UserSession.userInfo.uid);
        orderParams.put("product_id", product.id);
        orderParams.put("product_type", "1");
        orderParams.put("send_teamtime", lineOrder.data.send_teamtime);
        StringBuffer buffer = new StringBuffer();
        buffer.append("[");
        // When the order has no price block, an empty list is used and prices becomes "[]". Every
        // element is sent, including those with p_settlement_num of 0, unlike the display lists,
        // which skip them.
        List<OrderPriceElement> list = lineOrder.data.price != null ? lineOrder.data.price.list
                : new ArrayList<OrderPriceElement>();
        int size = list.size();
        OrderPriceElement element;
        for (int i = 0; i < size; i++) {
            element = list.get(i);
            buffer.append("{");
            // p_type_id is written unquoted, so it goes out as a JSON number or literal. The two
            // counts after it are wrapped in quotes as strings. For example, id 5, 2 settlements
            // and 1 room give {"p_type_id":5,"p_settlement_num":"2","p_room_num":"1"}.
            buffer.append("\"").append("p_type_id").append("\":").append(element.p_type_id).append(",");
            buffer.append("\"").append("p_settlement_num").append("\":").append("\"").append(element.p_settlement_num).append("\",");
            buffer.append("\"").append("p_room_num").append("\":").append("\"").append(element.p_room_num).append("\"");
            // Only the last element closes without a trailing comma, which keeps the array valid,
            // e.g. [{…},{…}].
            if (i == size - 1) {
                buffer.append("}");
            } else {
                buffer.append("},");
            }
        }
        buffer.append("]");
        orderParams.put("prices", buffer.toString());

        // The same buffer is cleared and reused for the personals object.
        buffer.delete(0, buffer.length());
        buffer.append("{");
        // Free-text fields are escaped so quotes or backslashes in a name cannot break the JSON. A
        // null field comes back null from escapeJson, and StringBuffer.append then writes the text
        // null between the quotes.
        buffer.append("\"").append("name").append("\":").append("\"").append(escapeJson(visitorName)).append("\",");
        buffer.append("\"").append("phone").append("\":").append("\"").append(escapeJson(visitorPhone)).append("\",");
        buffer.append("\"").append("contact_name").append("\":").append("\"").append(escapeJson(contactName)).append("\",");
        buffer.append("\"").append("contact_phone").append("\":").append("\"").append(escapeJson(contactPhone)).append("\"");
        buffer.append("}");
        orderParams.put("personals", buffer.toString());

        // Sent as its decimal string, e.g. "2" for the balance pay method.
        orderParams.put("pay_method", "" + payMethod);
        return orderParams;
    }

    /**
     * 转义 JSON 字符串值中的反斜杠和双引号。
     */
    private static String escapeJson(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first. Escaping quotes first would leave their added backslashes
        // to be doubled again, e.g. a"b must become a\"b, not a\\"b. Other control characters are
        // left as they are.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * 提交订单。
     */
    private void submitOrder() {
        // The post goes out only when the product has a non-empty id and the session has a user
        // with a non-empty uid. Otherwise the request is skipped and only a log line is written.
        if (product != null) {
            if (!TextUtils.isEmpty(product.id)) {
                if (UserSession.userInfo != null) {
                    if (!TextUtils.isEmpty(UserSession.userInfo.uid)) {
                        // initData normally creates dataHelper already. This creates one again
                        // only if it is still null when the button is pressed.
                        if (dataHelper == null) {
                            dataHelper = getLoadingDialog("");
                        }
                        String url = ApiUrls.BASE_URL_PURCHASE + ApiUrls.SUBMIT_ORDER;
                        // Every outcome, whether service error, no network, parse error, error
                        // code or success, ends by sending message 1, so the loading indicator is
                        // always dismissed.
                        dataHelper.post(url, buildOrderParams(), new HttpRequest.HttpCallback() {
                            @Override
                            public void onServiceError(int errorCode) {
                                AppUtils.log("SubmitOrderActivity", "serviceError.");
                                uiHandler.sendEmptyMessage(1);
                            }

                            @Override
                            public void onNoNetwork() {
                                AppUtils.log("SubmitOrderActivity", "noNetWorkError.");
                                uiHandler.sendEmptyMessage(1);
                            }

                            @Override
                            public void onResolveError(Exception e) {
                                AppUtils.log("SubmitOrderActivity", "resolveDataError=" + e);
                                uiHandler.sendEmptyMessage(1);
                            }

                            @Override
                            public void onErrorCode(int errorCode) {
                                AppUtils.log("SubmitOrderActivity", "error_code=" + errorCode);
                                uiHandler.sendEmptyMessage(1);
                            }

                            @Override
                            public void onResponse(String json) {
                                AppUtils.log("SubmitOrderActivity", "response_json_string=" + json);
                                // The response is handled before the loading indicator is hidden,
                                // so the detail screen launch is started first.
                                handleOrderResponse(json);
                                uiHandler.sendEmptyMessage(1);
                            }

                        }, true, false);
                    } else {
                        AppUtils.log("SubmitOrderActivity", "the product of uid is empty.");
                    }
                } else {
                    AppUtils.log("SubmitOrderActivity", "the product of userinfo is empty.");
                }
            } else {
                AppUtils.log("SubmitOrderActivity", "the product of name is empty.");
            }
        } else {
            AppUtils.log("SubmitOrderActivity", "the product of object is null.");
        }
    }

    /**
     * 处理订单提交的响应结果。
     */
    protected void handleOrderResponse(String json) {
        try {
            if (!TextUtils.isEmpty(json)) {
                // The reply is parsed into ResultData, and its order_no is passed to the detail
                // screen with the fromReserve source. A reply without a data object throws here,
                // and the catch below logs it instead of navigating. This activity is not finished
                // after navigating.
                ResultData resultData = AppUtils.fromJson(json, ResultData.class);
                AppUtils.startActivity(this, LineOrderDetailActivity.newIntent(this, resultData.data.order_no,
                        LineOrderDetailActivity.OrderSource.fromReserve));
            }
        } catch (Exception e) {
            AppUtils.log("SubmitOrderActivity", "" + e);
        }
    }

    @Override
    public void initData() {
        // The title bar's right button opens the note screen in RESERVATION mode.
        loadingHelper = getTitleBar(SubmitOrderActivity.this, new TitleBar.TitleBarListener() {
            @Override
            public void onRightClick() {
                Intent intent = new Intent(SubmitOrderActivity.this, ShelvesNoteActivity.class);
                intent.putExtra("com.pelrirex.xunjia.KEY_NOTE_TYPE", ShelvesNoteActivity.NoteType.RESERVATION);
                AppUtils.startActivity(SubmitOrderActivity.this, intent);
            }
        });
        loadingHelper.setTitle(getResources().getString(R.string.xianlu_order_title));

        // Relies on initParams having set lineOrder and product and on initViews having bound the
        // views. A null lineOrder would fail at the first access to lineOrder.data.
        showProductName();
        loadConfirmTypes();
        showConfirmTypes();
        fillSendTimes();
        fillVisitorInfo();
        submitButton.setText(R.string.submit_order);
        showPayType();
        // The booked head count returned here also drives the deposit line below.
        int totalJiNumber = fillPriceList();
        // Only the exact string "0" hides the deposit. Values such as "0.00" still show it, and a
        // non-numeric margin makes Double.valueOf throw. For example, 3 people and margin "200"
        // format as 3, 200.0 and 600.0.
        if ("0".equals(lineOrder.data.margin)) {
            depositLayout.setVisibility(View.GONE);
        } else {
            depositLayout.setVisibility(View.VISIBLE);
            double margin = Double.valueOf(lineOrder.data.margin);
            String depositText = String.format(getString(R.string.format_total_margin), totalJiNumber, margin, totalJiNumber * margin);
            marginView.setText(depositText);
        }
        showRebate();

        // 错误提示界面。
        dataHelper = getLoadingDialog("");
        // Replaces any helper created earlier with one bound to the llAlert layout, which shows
        // error prompts.
        dataHelper.setAlertLayout((LinearLayout) findViewById(R.id.llAlert));
    }

    /**
     * 显示一共要返回的点总数。
     */
    private void showRebate() {
        // computeRebate also fills rebateListView as a side effect. It runs again on the next line
        // for the formatted text, which rebuilds the same adapter.
        double totalRebate = computeRebate();
        // Only a total of exactly 0 hides the section, even though its text is set.
        double rebate = totalRebate;
        String rebateTotalText = String.format(getString(R.string.total_rebate), computeRebate());
        totalRebateView.setText(rebateTotalText);
        if (rebate == 0) {
            findViewById(R.id.llRebateContent).setVisibility(View.GONE);
        }
    }

    /**
     * 填充不同类型的价格部分。
     *
     * @return 一共要预订的人数。
     */
    private int fillPriceList() {
        // Each row's amount is p_room_num × p_room plus p_settlement_num × p_settlement. For
        // example, p_settlement "100" with 2 people and p_room "50" with 1 room gives 50 + 200 =
        // 250.0, labelled "type×2".
        OrderPrice orderPrice = lineOrder.data.price;
        int totalNum = 0;
        List<PriceRow> priceRows = new ArrayList<PriceRow>(3);
        if (orderPrice != null) {
            List<OrderPriceElement> orderPriceElements = orderPrice.list;
            int size = orderPriceElements.size();
            double totalPrice = 0;
            for (int i = 0; i < size; i++) {
                OrderPriceElement element = orderPriceElements.get(i);
                // Price types with no settlements are left out of both the rows and the head
                // count.
                if (element.p_settlement_num > 0) {
                    totalNum += element.p_settlement_num;
                    // p_settlement and p_room must be integer strings. Integer.valueOf throws
                    // NumberFormatException on anything else, and nothing here catches it.
                    int settlementPrice = Integer.valueOf(element.p_settlement) * element.p_settlement_num;
                    double rowPrice = element.p_room_num * Integer.valueOf(element.p_room) + settlementPrice;
                    PriceRow priceRow = new PriceRow(element.p_type + "×" + element.p_settlement_num,
                            String.valueOf(rowPrice));
                    totalPrice += rowPrice;
                    priceRows.add(priceRow);
                }
            }
            // A closing total row is added after the per-type rows, but only when a price block
            // exists. Without one the list is empty and 0 is returned.
            PriceRow priceRow = new PriceRow(String.format(getString(R.string.yuding_total_num), totalNum), String.valueOf(totalPrice));
            priceRows.add(priceRow);
        }
        OrderPriceAdapter priceAdapter = new OrderPriceAdapter(this, priceRows);
        priceListView.setAdapter(priceAdapter);
        return totalNum;
    }

    /**
     * 计算返点总金额。
     */
    private double computeRebate() {
        // The rows built here go into rebateListView, and the sum goes back to the caller. For
        // example, p_cashback "30" with 2 people shows "30/<ticket_person>×2" and adds 60.0.
        double totalRebate = 0;
        List<PriceRow> priceRows = new ArrayList<PriceRow>(3);
        OrderPrice orderPrice = lineOrder.data.price;
        if (orderPrice != null) {
            List<OrderPriceElement> orderPriceElements = orderPrice.list;
            int size = orderPriceElements.size();
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < size; i++) {
                OrderPriceElement element = orderPriceElements.get(i);
                if (element.p_settlement_num > 0) {
                    buffer.delete(0, buffer.length());
                    // Unlike the price fields, p_cashback is parsed with Double.valueOf, so
                    // decimal values are accepted.
                    buffer.append(element.p_cashback);
                    buffer.append("/").append(getString(R.string.ticket_person));
                    buffer.append("×").append(element.p_settlement_num);
                    totalRebate += element.p_settlement_num * Double.valueOf(element.p_cashback);
                    PriceRow priceRow = new PriceRow(element.p_type, buffer.toString());
                    priceRows.add(priceRow);
                }
            }
        }
        OrderPriceAdapter priceAdapter = new OrderPriceAdapter(this, priceRows);
        rebateListView.setAdapter(priceAdapter);
        return totalRebate;
    }

    private void showPayType() {
        String payTypeText = null;
        // 1 shows the credit balance and 2 the ordinary balance. Any other code leaves the text
        // null, which TextView displays as empty. initParams defaults payMethod to 2.
        if (payMethod == 1) {
            payTypeText = String.format(getString(R.string.order_detail_balance_pay_1), lineOrder.data.credit_balance);
        } else if (payMethod == 2) {
            AppUtils.logInfo("SubmitOrderActivity", "the balance is:" + lineOrder.data.balance);
            payTypeText = String.format(getString(R.string.order_detail_balance_pay), lineOrder.data.balance);
        }
        payTypeView.setText(payTypeText);
    }

    private void fillVisitorInfo() {
        contactView.setText(contactName);
        contactPhoneView.setText(contactPhone);
        visitorNameView.setText(visitorName);
        visitorPhoneView.setText(visitorPhone);
    }

    /**
     * 填充在线预订时提交表单的出发时间和返回时间。
     */
    private void fillSendTimes() {
        // A missing or empty time is shown as an empty string rather than null.
        if (!TextUtils.isEmpty(lineOrder.data.send_teamtime)) {
            sendTimeView.setText(lineOrder.data.send_teamtime);
        } else {
            sendTimeView.setText("");
        }
        if (!TextUtils.isEmpty(lineOrder.data.return_time)) {
            returnTimeView.setText(lineOrder.data.return_time);
        } else {
            returnTimeView.setText("");
        }
    }

    @Override
    public void initViews() {
        // Hides the paid-deposit, order-number and total-count sections of the shared layout,
        // which this screen does not use.
        findViewById(R.id.llAlreadyPayDingJin).setVisibility(View.GONE);
        findViewById(R.id.rlOrderNum).setVisibility(View.GONE);
        productNameView = (TextView) findViewById(R.id.tvProductName);
        sendTimeView = (TextView) findViewById(R.id.tvSendTime);
        returnTimeView = (TextView) findViewById(R.id.tvReturnTime);
        contactView = (TextView) findViewById(R.id.tvContact);
        contactPhoneView = (TextView) findViewById(R.id.tvPhone);
        submitButton = (TextView) findViewById(R.id.cptxSend);
        payTypeView = (TextView) findViewById(R.id.tvPayType);
        priceListView = (FullDisplayListView) findViewById(R.id.fdlvPrice);
        // The total row appended by fillPriceList stands in for this section.
        findViewById(R.id.llTotalNum).setVisibility(View.GONE);
        depositLayout = (RelativeLayout) findViewById(R.id.rlDingJin);
        marginView = (TextView) findViewById(R.id.tvMargin);
        rebateListView = (FullDisplayListView) findViewById(R.id.lvbebate);
        totalRebateView = (TextView) findViewById(R.id.tvTotalBeat);
        typeTimesLayout = (LinearLayout) findViewById(R.id.llTypeTimes);
        visitorNameView = (TextView) findViewById(R.id.tvVisitorName);
        visitorPhoneView = (TextView) findViewById(R.id.tvVisitorMobile);
    }

    private void showProductName() {
        // A missing product or name is logged, and the name view keeps whatever the layout gives
        // it.
        if (product != null) {
            if (!TextUtils.isEmpty(product.name)) {
                productNameView.setText(product.name);
            } else {
                AppUtils.log("SubmitOrderActivity", "the product of name is empty.");
            }
        } else {
            AppUtils.log("SubmitOrderActivity", "the product of object is null.");
        }
    }

    /**
     * 显示团类型,多个类型用","隔开。
     */
    private void showConfirmTypes() {
        String types = lineOrder.data.type_time;
        // "0,2" adds two tags, and "1" adds one. split on a string without a comma would also
        // return one element, so both branches behave alike.
        if (!TextUtils.isEmpty(types)) {
            if (types.contains(",")) {
                String[] typeArray = types.split(",");
                for (String type : typeArray) {
                    addTimeTag(type);
                }
            } else {
                addTimeTag(types);
            }
        }
    }

    /**
     * 根据类型编号(0 到 3)添加一个团类型标签。
     */
    private void addTimeTag(String type) {
        TextView textView = new TextView(SubmitOrderActivity.this);
        LinearLayout.LayoutParams layoutPrams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutPrams.rightMargin = AppUtils.dp2px(SubmitOrderActivity.this, 6.0f);
        textView.setPadding(AppUtils.dp2px(SubmitOrderActivity.this, 6.0f), AppUtils.dp2px(SubmitOrderActivity.this, 2.0f), AppUtils.dp2px(
                SubmitOrderActivity.this, 6.0f), AppUtils.dp2px(SubmitOrderActivity.this, 2.0f));
        textView.setBackgroundColor(getResources().getColor(R.color.bg_orange_fragment_tab_selected));
        textView.setLayoutParams(layoutPrams);
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setTextSize(12.0f);
        // Default label set before the switch, so any code outside 0–3 still shows this text. Each
        // piece goes to Integer.parseInt unchanged, so a value like " 2" or an empty piece from
        // "0,,1" throws NumberFormatException.
        textView.setText(getString(R.string.order_detail_confirm_jishi));

        switch (Integer.parseInt(type)) {
            case 0:
                textView.setText(getString(R.string.order_detail_confirm_jishi));
                break;
            case 1:
                textView.setText(getString(R.string.order_detail_confirm_second));
                break;
            case 2:
                textView.setText(getString(R.string.two_pay));
                break;
            case 3:
                textView.setText(getString(R.string.order_detail_type_credit_pay));
                break;
            default:
                break;
        }
        typeTimesLayout.addView(textView);
    }

    /**
     * Filled by loadConfirmTypes from the confirm_types string array during initData.
     */
    private String[] confirmTypes = null;

    /**
     * 读取保存在资源文件的确认单类型内容。
     */
    private void loadConfirmTypes() {
        confirmTypes = getResources().getStringArray(R.array.confirm_types);
    }

    @Override
    public void initParams() {
        Intent intent = getIntent();
        if (intent != null) {
            // Keys must match the extras put by the launching screen. A missing pay method extra
            // falls back to 2, the balance pay method.
            lineOrder = (LineOrderModel) intent.getSerializableExtra("mLineOrderModel");
            visitorName = intent.getStringExtra("mFirstName");
            visitorPhone = intent.getStringExtra("mFirstPhone");
            contactName = intent.getStringExtra("mYeWuName");
            contactPhone = intent.getStringExtra("mYeWuPhone");
            payMethod = intent.getIntExtra("mPayMethoed", 2);
            product = (Product) intent.getSerializableExtra("mProduct");
        } else {
            AppUtils.log("SubmitOrderActivity", "the intent is empty.");
        }
    }

    /**
     * 定义价格适配器。
     *
     */
    private class OrderPriceAdapter extends BaseAdapter {
        Context context;
        List<PriceRow> priceRows;

        public OrderPriceAdapter(Context context, List<PriceRow> priceRows) {
            this.context = context;
            this.priceRows = priceRows;
        }

        @Override
        public int getCount() {
            // A null row list is treated as empty rather than failing.
            return priceRows == null ? 0 : priceRows.size();
        }

        @Override
        public Object getItem(int position) {
            return priceRows == null ? null : priceRows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PriceViewHolder viewHolder = null;
            // Standard holder pattern: a row view is inflated once and then reused, with its two
            // TextViews cached in the tag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_order_prices, null);
                viewHolder = new PriceViewHolder();
                viewHolder.priceTypeView = (TextView) convertView.findViewById(R.id.tvPriceType);
                viewHolder.totalPriceView = (TextView) convertView.findViewById(R.id.tvTotalPrice);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (PriceViewHolder) convertView.getTag();
            }
            PriceRow row = (PriceRow) getItem(position);
            // Only a null entry skips binding, and the recycled view then keeps its previous
            // texts.
            if (row != null) {
                viewHolder.priceTypeView.setText(row.priceType);
                viewHolder.totalPriceView.setText(row.totalPrice);
            }
            return convertView;
        }

        /**
         * 自定义列表项的视图载体。
         *
         */
        private class PriceViewHolder {
            TextView priceTypeView;
            TextView totalPriceView;
        }
    }

    /**
     * 定义订单价格单元。
     *
     */
    private class PriceRow {
        /**
         * A label and an already-formatted amount string. The same class serves both the price
         * list and the rebate list.
         */
        public PriceRow(String priceType, String totalPrice) {
            this.priceType = priceType;
            this.totalPrice = totalPrice;
        }

        public String priceType;
        public String totalPrice;
    }

    /**
     * 提交订单后返回的结果数据。
     *
     */
    public class ResultData extends BaseModel {
        /**
         * Shape of the submit-order reply as parsed by AppUtils.fromJson. Only data.order_no is
         * read, in handleOrderResponse.
         */
        public int status;
        public String msg;
        public Data data;

        public class Data extends BaseModel {
            public String order_no;
            public String order_status;
        }
    }
}
