/*
 * Shows a confirmation screen for a line-tour reservation and submits it. initData reads the order
 * model, product, visitor, contact and pay method from the launching Intent. initViews binds the
 * views, and setupViews fills them: product name, confirmation-type tags, dates, contacts, pay
 * type, a per-type price list with its total, the deposit line and the rebate list. Tapping the
 * send button posts the reservation through the shared requester. On success, the response's order
 * number opens LineOrderDetailActivity, and every callback path posts a message that hides the
 * progress indicator.
 */
package com.pelrirex.xunjia.purchase;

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
import com.pelrirex.xunjia.bean.BaseModel;
import com.pelrirex.xunjia.model.purchase.LineOrderModel;
import com.pelrirex.xunjia.model.purchase.OrderPrice;
import com.pelrirex.xunjia.model.purchase.OrderPriceElement;
import com.pelrirex.xunjia.model.purchase.Product;
import com.pelrirex.xunjia.mypurchase.LineOrderDetailActivity;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.TitleBar;
import com.pelrirex.xunjia.util.http.HttpRequester;
import com.pelrirex.xunjia.views.FullDisplayListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提交订单
 */
public class SubmitOrderActivity extends OrderBaseActivity {
    /**
     * Deposit row; hidden when the order's margin is the string "0", otherwise filled by
     * setupViews.
     */
    private RelativeLayout marginLayout;// 定金布局
    private TextView totalRebateText;// 合计返利
    private TextView marginText;// 定金内容

    /**
     * Product passed in by the previous page; submitReservation needs its id and showProductName
     * uses its name.
     */
    private Product product;

    private FullDisplayListView rebateListView;// 返利列表

    /**
     * Holds the dates, prices, margin, balances and confirmation types that every show/fill method
     * and the request body read; most of these methods expect it to be non-null.
     */
    private LineOrderModel orderModel;// 上一个页面传递过来的数据

    private String visitorName;// 来访者姓名
    private String visitorPhone;// 来访者电话
    private String contactName;
    private String contactPhone;
    /**
     * 1 selects the credit-balance pay text and 2 the balance text in showPayType; initData
     * defaults it to 2 when the extra is absent.
     */
    private int payMethod;

    private TextView productNameText;// 产品名称
    private TextView sendTimeText;// 出团时间
    private TextView returnTimeText;// 返团时间
    private TextView contactText;// 联系人
    private TextView phoneText;// 电话
    private TextView sendButton;// 提交订单按钮
    private TextView payTypeText;// 支付类型
    private FullDisplayListView priceListView;// 各成人类型价格列表
    private LinearLayout typeTimesLayout;// 确认方式标签容器

    private TextView visitorNameText;// 来访者姓名
    private TextView visitorMobileText;// 来访者电话

    /**
     * Created on the thread that builds the activity, so the progress indicator is hidden from
     * that thread even though the request callbacks send the message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is the only one handled: it is sent after success and after each of the
            // four error callbacks, so the progress indicator is hidden on every outcome.
            switch (msg.what) {
                case 1:
                    if (requester != null) {
                        requester.hideProgress();
                    }
                    break;
            }
        };
    };
    /**
     * Filled by loadConfirmTypes from the confirm_types string array during setupViews.
     */
    private String[] confirmTypes = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place while the
        // superclass's onCreate runs.
        setContentView(R.layout.activity_submit_order);
        super.onCreate(savedInstanceState);
        AppUtils.log("SubmitOrderActivity", "onCreate.");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so each visible period of the page is recorded as one
        // page session.
        Analytics.onPageStart(this, "SubmitOrderActivity");
        AppUtils.log("SubmitOrderActivity", "onResume.");
    };

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPageEnd(this, "SubmitOrderActivity");
        AppUtils.log("SubmitOrderActivity", "onPause.");
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.log("SubmitOrderActivity", "onDestroy.");
    }

    @Override
    public void initListeners() {
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Analytics.onEvent(SubmitOrderActivity.this, "XPurchase", "线路预订页的提交订单按钮");
                submitReservation();
            }
        });
    }

    // 转义 JSON 字符串中的反斜杠和双引号
    private static String escapeJson(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Builds the seven form fields of the reservation request; the map capacity of 7 matches the
     * seven keys put below.
     */
    private Map<String, String> buildReserveParams() {
        Map<String, String> params = new HashMap<String, String>(7);
        params.put("uid", AppConfig.userInfo.uid);
        params.put("product_id", product.id);
        // The product type is sent as the fixed value "1" for this page.
        params.put("product_type", "1");
        params.put("send_teamtime", orderModel.data.send_teamtime);
        StringBuffer pricesBuffer = new StringBuffer();
        pricesBuffer.append("[");
        OrderPriceElement priceElement = null;
        // With no price object the list is empty, so prices becomes "[]".
        List<OrderPriceElement> priceList = orderModel.data.price != null ? orderModel.data.price.list
                : new ArrayList<OrderPriceElement>();
        int size = priceList.size();
        // Every price element is written, including those with a count of zero. For p_type_id 3,
        // two people and one room, the entry is
        // {"p_type_id":3,"p_settlement_num":"2","p_room_num":"1"}: the id is written unquoted and
        // both counts as quoted strings.
        for (int i = 0; i < size; i++) {
            priceElement = priceList.get(i);
            pricesBuffer.append("{");
            pricesBuffer.append("\"p_type_id\":").append(priceElement.p_type_id);
            pricesBuffer.append(",");
            pricesBuffer.append("\"p_settlement_num\":\"").append(priceElement.p_settlement_num).append("\"");
            pricesBuffer.append(",");
            pricesBuffer.append("\"p_room_num\":\"").append(priceElement.p_room_num).append("\"");
            // The comma goes after every object except the last, which keeps the array valid JSON.
            if (i == size - 1) {
                pricesBuffer.append("}");
            } else {
                pricesBuffer.append("},");
            }
        }
        pricesBuffer.append("]");
        params.put("prices", pricesBuffer.toString());
        // Visitor and contact fields are passed through escapeJson, so quotes or backslashes typed
        // by the user do not break the JSON object.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("{");
        stringBuffer.append("\"name\":\"").append(escapeJson(visitorName)).append("\"");
        stringBuffer.append(",");
        stringBuffer.append("\"phone\":\"").append(escapeJson(visitorPhone)).append("\"");
        stringBuffer.append(",");
        stringBuffer.append("\"contact_name\":\"").append(escapeJson(contactName)).append("\"");
        stringBuffer.append(",");
        stringBuffer.append("\"contact_phone\":\"").append(escapeJson(contactPhone)).append("\"");
        stringBuffer.append("}");
        params.put("personals", stringBuffer.toString());
        params.put("pay_method", "" + payMethod);
        return params;
    }

    /**
     * Sends the request only when the product, its id, the user info and its uid are all present.
     * Otherwise it just logs which check failed, and nothing is shown to the user.
     */
    private void submitReservation() {
        if (product != null) {
            if (!TextUtils.isEmpty(product.id)) {
                if (AppConfig.userInfo != null) {
                    if (!TextUtils.isEmpty(AppConfig.userInfo.uid)) {
                        // The requester is reused when setupViews already created it and is only
                        // created here if it is still null.
                        if (requester == null) {
                            requester = createRequester("");
                        }
                        boolean isTouMing = false;
                        requester.postRequest("https://api.travel.example/api/app/set_reservation?d=android&ver=3.6&sign=",
                                buildReserveParams(),
                                new HttpRequester.RequestCallback() {
                                    @Override
                                    public void onServiceError(int statusCode) {
                                        AppUtils.log("SubmitOrderActivity", "serviceError.");
                                        handler.sendEmptyMessage(1);
                                    }

                                    @Override
                                    public void onNoNetwork() {
                                        AppUtils.log("SubmitOrderActivity", "noNetWorkError.");
                                        handler.sendEmptyMessage(1);
                                    }

                                    @Override
                                    public void onResolveDataError(Exception e) {
                                        AppUtils.log("SubmitOrderActivity", "resolveDataError=" + e);
                                        handler.sendEmptyMessage(1);
                                    }

                                    @Override
                                    public void onErrorCode(int error_code) {
                                        AppUtils.log("SubmitOrderActivity", "error_code=" + error_code);
                                        handler.sendEmptyMessage(1);
                                    }

                                    @Override
                                    public void onSuccess(String response_json_string) {
                                        AppUtils.log("SubmitOrderActivity", "response_json_string=" + response_json_string);
                                        // The response is handled before the progress message is
                                        // sent, so the detail page is started first and the
                                        // progress indicator is hidden afterwards.
                                        handleReserveResult(response_json_string);
                                        handler.sendEmptyMessage(1);
                                    }
                                },
                                true, isTouMing);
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
     * Does nothing on an empty response. Otherwise it parses ResultData and opens the order detail
     * for data.order_no, marked as coming from a reservation. Any exception, such as a parse
     * failure or a null data field, is caught and only logged, so the user stays on this page.
     */
    protected void handleReserveResult(String data_string) {
        try {
            if (!TextUtils.isEmpty(data_string)) {
                ResultData resultData = (ResultData) AppUtils.fromJson(data_string, ResultData.class);
                AppUtils.startActivity(
                        this,
                        LineOrderDetailActivity.createIntent(this, resultData.data.order_no,
                                LineOrderDetailActivity.OrderSource.fromReserve));
            }
        } catch (Exception e) {
            AppUtils.log("SubmitOrderActivity", "" + e);
        }
    }

    /**
     * Needs initData and initViews to have run first, because every step below reads orderModel or
     * the bound views.
     */
    @Override
    public void setupViews() {
        titleBar = createTitleBar(this, new TitleBar.TitleBarListener() {
            @Override
            public void onRightClick() {
                Intent intent = new Intent(SubmitOrderActivity.this, ShelvesNoteActivity.class);
                intent.putExtra("com.pelrirex.xunjia.KEY_NOTE_TYPE", ShelvesNoteActivity.NoteType.RESERVATION);
                AppUtils.startActivity(SubmitOrderActivity.this, intent);
            }
        });
        titleBar.setTitle(getResources().getString(R.string.xianlu_order_title));
        showProductName();
        loadConfirmTypes();
        // loadConfirmTypes runs before showConfirmTypes, so the string array is loaded before the
        // tags are built.
        showConfirmTypes();
        showSendTimes();
        fillContacts();
        sendButton.setText(R.string.submit_order);
        // 支付类型
        showPayType();
        // The returned head count, the sum of positive p_settlement_num values, is reused by the
        // deposit line below.
        int totalNum = showPriceList();

        // 定金
        if ("0".equals(orderModel.data.margin)) {
            marginLayout.setVisibility(View.GONE);
        } else {
            marginLayout.setVisibility(View.VISIBLE);
            // Double.valueOf needs the margin to be numeric text; that parse runs only when the
            // margin is not "0".
            double margin = Double.valueOf(orderModel.data.margin);
            String marginStringFormat = this.getString(R.string.format_total_margin);
            marginText
                    .setText(String.format(marginStringFormat, totalNum, margin, totalNum * margin));
        }
        // 返利
        showRebate();

        // Replaces any earlier requester with a new one tied to the llAlert layout, which the
        // request in submitReservation then uses.
        requester = createRequester("");
        requester.setAlertLayout((LinearLayout) findViewById(R.id.llAlert));
    }

    private void showRebate() {
        // Only a total rebate of exactly 0 hides the rebate section.
        double nums = fillRebateList();
        // The total shown is the sum returned by fillRebateList, formatted with the total_rebate
        // string resource.
        totalRebateText.setText(String.format(this.getString(R.string.total_rebate), fillRebateList()));
        if(nums==0){
            findViewById(R.id.llRebateContent).setVisibility(View.GONE);
        }
    }

    /**
     * Builds one row per price type with a positive count, plus a total row, and returns the head
     * count. For p_settlement "500" with 2 people and p_room "100" with 1 room, the row shows 1000
     * + 100 = "1100.0", since the double is turned into a string. With no price object the list
     * stays empty and no total row is added.
     */
    private int showPriceList() {
        int totalNum = 0;
        OrderPrice orderPrice = orderModel.data.price;
        List<PriceItem> priceList = new ArrayList<SubmitOrderActivity.PriceItem>(3);
        double totalPrice = 0;
        if (orderPrice != null) {
            List<OrderPriceElement> elements = orderPrice.list;
            int size = elements.size();
            OrderPriceElement element = null;
            for (int i = 0; i < size; i++) {
                element = elements.get(i);
                if (element.p_settlement_num > 0) {
                    totalNum += element.p_settlement_num;
                    String labelText = element.p_type + "×" + element.p_settlement_num;
                    // Integer.valueOf needs p_settlement and p_room to be whole-number text; the
                    // multiplication is done in int before it is widened to double.
                    int eachPriceDouble = Integer.valueOf(element.p_settlement) * element.p_settlement_num;
                    int p_room = Integer.valueOf(element.p_room);
                    double singlePriceDouble = eachPriceDouble + p_room * element.p_room_num;
                    totalPrice += singlePriceDouble;
                    priceList.add(new PriceItem(labelText, String.valueOf(singlePriceDouble)));
                }
            }
            // The total row is added after the type rows, so it always shows last; its label is
            // formatted with the head count.
            priceList.add(new PriceItem(String.format(this.getString(R.string.yuding_total_num), totalNum), String
                    .valueOf(totalPrice)));
        }
        priceListView.setAdapter(new PriceAdapter(this, priceList));
        return totalNum;
    }

    /**
     * Fills the rebate list with one row per type that has a positive count and returns the summed
     * rebate. For p_cashback "50" with 2 people, the row reads 50/ followed by the per-person text
     * and ×2, and the sum grows by 100.0.
     */
    private double fillRebateList() {
        double tempTotalRebate = 0d;
        List<PriceItem> rebateList = new ArrayList<PriceItem>(3);
        OrderPrice orderPrice = orderModel.data.price;
        if (orderPrice != null) {
            List<OrderPriceElement> elements = orderPrice.list;
            int size = elements.size();
            OrderPriceElement element = null;
            StringBuffer priceString = new StringBuffer();
            for (int i = 0; i < size; i++) {
                element = elements.get(i);
                if (element.p_settlement_num > 0) {
                    // The buffer is cleared for each element, so each row holds only its own text.
                    priceString.delete(0, priceString.length());
                    priceString.append(element.p_cashback);
                    priceString.append("/");
                    priceString.append(getString(R.string.ticket_person));
                    priceString.append("×").append(element.p_settlement_num);

                    // Double.valueOf needs p_cashback to be numeric text.
                    tempTotalRebate += element.p_settlement_num * Double.valueOf(element.p_cashback);
                    rebateList.add(new PriceItem(element.p_type, priceString.toString()));
                }
            }
        }
        rebateListView.setAdapter(new PriceAdapter(this, rebateList));

        return tempTotalRebate;
    }

    /**
     * A pay method other than 1 or 2 leaves payType null, so the text view is cleared.
     */
    private void showPayType() {
        String payType = null;
        if (payMethod == 1) {
            payType = String.format(this.getString(R.string.order_detail_balance_pay_1), orderModel.data.credit_balance);
        } else if (payMethod == 2) {
            AppUtils.logInfo("SubmitOrderActivity", "the balance is:" + orderModel.data.balance);
            payType = String.format(this.getString(R.string.order_detail_balance_pay), orderModel.data.balance);
        }
        payTypeText.setText(payType);
    }

    private void fillContacts() {
        contactText.setText(contactName);
        phoneText.setText(contactPhone);
        visitorNameText.setText(visitorName);
        visitorMobileText.setText(visitorPhone);
    }

    private void showSendTimes() {
        // Empty or null dates are shown as empty text instead of being passed through.
        if (!TextUtils.isEmpty(orderModel.data.send_teamtime)) {
            sendTimeText.setText(orderModel.data.send_teamtime);
        } else {
            sendTimeText.setText("");
        }
        if (!TextUtils.isEmpty(orderModel.data.return_time)) {
            returnTimeText.setText(orderModel.data.return_time);
        } else {
            returnTimeText.setText("");
        }
    }

    @Override
    public void initViews() {
        // These rows are hidden on this page and are not filled by any method below.
        findViewById(R.id.llAlreadyPayDingJin).setVisibility(View.GONE);
        findViewById(R.id.rlOrderNum).setVisibility(View.GONE);
        
        productNameText = (TextView) findViewById(R.id.tvProductName);
        sendTimeText = (TextView) findViewById(R.id.tvSendTime);
        returnTimeText = (TextView) findViewById(R.id.tvReturnTime);
        contactText = (TextView) findViewById(R.id.tvContact);
        phoneText = (TextView) findViewById(R.id.tvPhone);
        sendButton = (TextView) findViewById(R.id.cptxSend);
        payTypeText = (TextView) findViewById(R.id.tvPayType);
        priceListView = (FullDisplayListView) findViewById(R.id.fdlvPrice);
 
        findViewById(R.id.llTotalNum).setVisibility(View.GONE);
        marginLayout = (RelativeLayout) findViewById(R.id.rlDingJin);
        marginText = (TextView) findViewById(R.id.tvMargin);
        rebateListView = (FullDisplayListView) findViewById(R.id.lvbebate);
        totalRebateText = (TextView) findViewById(R.id.tvTotalBeat);
        typeTimesLayout = (LinearLayout) findViewById(R.id.llTypeTimes);
        
        visitorNameText = (TextView) findViewById(R.id.tvVisitorName);
        visitorMobileText = (TextView) findViewById(R.id.tvVisitorMobile);
    }

    private void showProductName() {
        if (product != null) {
            if (!TextUtils.isEmpty(product.name)) {
                productNameText.setText(product.name);
            } else {
                AppUtils.log("SubmitOrderActivity", "the product of name is empty.");
            }
        } else {
            AppUtils.log("SubmitOrderActivity", "the product of object is null.");
        }
    }

    /**
     * A comma-separated value such as "0,2" gives one tag per entry, and a single value gives one
     * tag. Each entry is then parsed as an integer by addTypeTimeTag.
     */
    private void showConfirmTypes() {
        String typeTime = orderModel.data.type_time;
        if (!TextUtils.isEmpty(typeTime)) {
            if (typeTime.contains(",")) {
                String[] types = typeTime.split(",");
                for (String type : types) {
                    addTypeTimeTag(type);
                }
            } else {
                addTypeTimeTag(typeTime);
            }
        }
    }

    /**
     * 添加标签
     */
    private void addTypeTimeTag(String type_time) {
        // Builds a small orange tag with white 12sp text, 6dp horizontal and 2dp vertical padding,
        // and a 6dp right margin that spaces it from the next tag.
        TextView tv = new TextView(this);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.rightMargin = AppUtils.dpToPx(this, 6);
        tv.setPadding(AppUtils.dpToPx(this, 6), AppUtils.dpToPx(this, 2), AppUtils.dpToPx(this, 6),
                AppUtils.dpToPx(this, 2));
        tv.setBackgroundColor(getResources().getColor(R.color.bg_orange_fragment_tab_selected));
        tv.setLayoutParams(lp);
        tv.setTextColor(getResources().getColor(R.color.white));
        tv.setTextSize(12);
        // This default text stays for any code outside 0–3, because the switch has no default
        // branch.
        tv.setText(getString(R.string.order_detail_confirm_jishi));

        // Integer.parseInt needs each entry to be plain integer text, with no surrounding spaces.
        switch (Integer.parseInt(type_time)) {
            case 0:
                tv.setText(getString(R.string.order_detail_confirm_jishi));
                break;
            case 1:
                tv.setText(getString(R.string.order_detail_confirm_second));
                break;
            case 2: // 双重支付
                tv.setText(getString(R.string.two_pay));
                break;
            case 3: // 信用支付
                tv.setText(getString(R.string.order_detail_type_credit_pay));
                break;
        }
        this.typeTimesLayout.addView(tv);
    }

    private void loadConfirmTypes() {
        confirmTypes = getResources().getStringArray(R.array.confirm_types);
    }

    @Override
    public void initData() {
        // The extra keys must match the ones the launching page uses; when the intent is null,
        // every field keeps its default and the failure is only logged.
        Intent intent = getIntent();
        if (intent != null) {
            orderModel = (LineOrderModel) intent.getSerializableExtra("mLineOrderModel");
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
     * A label/value pair shown as one row by PriceAdapter, used for both the price rows and the
     * rebate rows.
     */
    private class PriceItem {
        public String label;
        public String value;

        public PriceItem(String label, String value) {
            super();
            this.label = label;
            this.value = value;
        }

    }

    /**
     * Shows PriceItem rows using the item_order_prices layout. It is given a fresh list each time,
     * and a null list counts as empty.
     */
    private class PriceAdapter extends BaseAdapter {
        Context context;
        List<PriceItem> items;

        public PriceAdapter(Context context, List<PriceItem> items) {
            super();
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Items have no ids of their own, so the row position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A new row view is inflated only when there is none to recycle. Its two text views
            // are kept in a ViewHolder in the view's tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_order_prices, null);
                viewHolder = new ViewHolder();
                viewHolder.priceTypeText = (TextView) convertView.findViewById(R.id.tvPriceType);
                viewHolder.totalPriceText = (TextView) convertView.findViewById(R.id.tvTotalPrice);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            PriceItem priceItem = (PriceItem) getItem(position);
            // A null item leaves the recycled row's old text in place.
            if (priceItem != null) {
                viewHolder.priceTypeText.setText(priceItem.label);
                viewHolder.totalPriceText.setText(priceItem.value);
            }
            return convertView;
        }

        private class ViewHolder {
            TextView priceTypeText;// 价格类型文本
            TextView totalPriceText;// 总价格文本
        }
    }

    /**
     * 支付——预订结果
     */
    public class ResultData extends BaseModel {
        public int status;
        public String msg;
        public Data data;

        public class Data extends BaseModel {
            public String order_no;
            public String order_status;
        }

    }
}
