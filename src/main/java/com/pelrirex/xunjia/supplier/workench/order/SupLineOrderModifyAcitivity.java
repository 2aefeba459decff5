/*
 * Lets a supplier edit a line order passed in as a serialized extra: the departure date, each
 * price type's person and single-room counts, and the total amount, and then submit the changes.
 * The order object orderData is shared state, edited in place by the list rows' number dialogs,
 * the calendar result and the total-price dialog. Each count edit recalculates the total, while a
 * direct total edit only overwrites it. Picking a new date copies inventory and prices from the
 * calendar result and recomputes the total. Submitting checks counts against inventory, sends the
 * edited order as JSON, and on success broadcasts it and closes.
 */
package com.pelrirex.xunjia.supplier.workench.order;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.customviews.FullDisplayListView;
import com.pelrirex.xunjia.common.frame.customviews.ItemText;
import com.pelrirex.xunjia.common.frame.customviews.calendar.CalendarDay;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.ui.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.ui.CalendarSelectorActivity1;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog2;
import com.pelrirex.xunjia.common.frame.utils.DateUtils;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.frame.utils.json.JsonSerializer;
import com.pelrirex.xunjia.common.purchase.OrderBaseActivity;
import com.pelrirex.xunjia.supplier.mine.entities.LineInfo;
import com.pelrirex.xunjia.supplier.workench.order.model.SupLineOrderMsgModel;
import com.pelrirex.xunjia.supplier.workench.order.model.SupModPriceElement;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 修改供应商线路订单界面：
 * 修改发团时间：点击显示日历，选择日期后返回并更新相应信息。
 * 修改总金额：点击总金额弹框修改。
 * 【预订数量、单房差数量】不能大于拥有库存，
 * 发团时间未改变时，拥有库存 = 库存 + 原始的p_num。
 */
public class SupLineOrderModifyAcitivity extends OrderBaseActivity {

    private static final String TAG = SupLineOrderModifyAcitivity.class.getSimpleName();

    private TextView orderNoText;

    private TextView nameText;

    private ItemText sendTimeItem;

    private TextView totalPriceText;

    private FullDisplayListView priceListView;

    private LinearLayout alertLayout;

    private TextView modifyButton;

    private SupLineOrderMsgModel.SupLineOrderMsgData orderData;

    private LinearLayout supportLayout;

    private ConfirmDialog2 dialogHelper;

    private Dialog dialog;

    private BaseListAdapter<SupLineOrderMsgModel.SupOderPriceElement> priceAdapter;

    // 发团时间
    private String checkedTime = null;

    /**
     * Person counts as loaded, one per element of orderData.list at the same index;
     * restoreInventory adds them back to inventory while the departure time matches
     * originalSendTime.
     */
    private int[] originalNums;

    /**
     * 固定值
     */
    private String originalSendTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        dialogHelper = new ConfirmDialog2(this); // a dialog needs the attached screen: not before onCreate
        setContentView(R.layout.activity_sup_line_order_mod);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initParams() {
        // The order must be present under the "data" extra; everything below reads orderData
        // without a null check, except refreshView.
        orderData = (SupLineOrderMsgModel.SupLineOrderMsgData) getIntent().getSerializableExtra("data");
        originalSendTime = orderData.send_teamtime;
        // Fills originalNums from the unedited list, so it has to run after orderData is set and
        // before any count is changed.
        unregisterCloseReceiver();
    }

    private void unregisterCloseReceiver() {
        originalNums = new int[orderData.list.size()];
        for (int i = 0; i < orderData.list.size(); i++) {
            originalNums[i] = orderData.list.get(i).p_num;
        }
    }

    @Override
    public void initViews() {
        orderNoText = (TextView) findViewById(R.id.tvOrderNo);
        nameText = (TextView) findViewById(R.id.tvName);
        supportLayout = (LinearLayout) findViewById(R.id.llOrderSupport);
        sendTimeItem = (ItemText) findViewById(R.id.itSendTime);
        totalPriceText = (TextView) findViewById(R.id.tvTotalPrice);
        priceListView = (FullDisplayListView) findViewById(R.id.lvPrice);
        alertLayout = (LinearLayout) findViewById(R.id.llAlert);
        modifyButton = (TextView) findViewById(R.id.tvModify);
    }

    private void initPriceAdapter() {
        priceAdapter = new BaseListAdapter<SupLineOrderMsgModel.SupOderPriceElement>(this,
                R.layout.item_sup_line_order_mod) {

            @Override
            protected void convert(ViewHolder holder, SupLineOrderMsgModel.SupOderPriceElement element,
                    final int position) {
                holder.setText(R.id.tvPriceType, element.p_type);
                holder.setText(R.id.tvSettlement, getString(R.string.sign_yuan) + element.p_settlement);
                // The count text is also the tap target for the person-count dialog bound below.
                holder.setText(R.id.tvPerNum, "" + element.p_num);
                holder.setText(R.id.tvSingleFangCha, String.format(
                        getString(R.string.sup_line_order_single_fang_cha_num), element.p_room,
                        element.p_room_num));
                holder.setText(R.id.tvInventory, "" + element.inventory);

                bindPerNumClick(holder, element);

                TextView tvSingleFangCha = (TextView) holder.getView(R.id.tvSingleFangCha);
                // Rows are reused by the adapter, so the row's own background is saved once under
                // this view's id as a tag. A row that switched to the transparent background can
                // then get its original back when it is reused for a type that has a room
                // surcharge.
                if (tvSingleFangCha.getTag(R.id.tvSingleFangCha) == null) {
                    tvSingleFangCha.setTag(R.id.tvSingleFangCha, new Drawable[] { tvSingleFangCha.getBackground() });
                }
                // A room surcharge of 0 means the type has no single-room option, so the cell
                // shows fixed text and takes no taps.
                if (element.p_room == 0) {
                    tvSingleFangCha.setBackgroundResource(R.drawable.transparent);
                    tvSingleFangCha.setText(R.string.not_room_item);
                    tvSingleFangCha.setClickable(false);
                } else {
                    tvSingleFangCha.setBackgroundDrawable(((Drawable[]) tvSingleFangCha.getTag(R.id.tvSingleFangCha))[0]);
                    tvSingleFangCha.setClickable(true);
                    bindRoomClick(holder, element);
                }
            }
        };
        priceListView.setAdapter(priceAdapter);

    }

    @Override
    public void initData() {
        dataHelper = getLoadingDialog(getString(R.string.loading));
        dataHelper.setAlertLayout(alertLayout);

        initDialog();

        // The adapter must exist before refreshView fills it.
        initPriceAdapter();

        refreshView();

        // The calendar screen gets this date as its preselected day.
        checkedTime = DateUtils.toDateString(orderData.send_teamtime);

    }

    private void refreshView() {
        if (orderData != null) {
            // Inventory is adjusted in place on the same element objects that are then handed to
            // the adapter.
            restoreInventory();
            priceAdapter.clear();
            priceAdapter.addAll(orderData.list);
            orderNoText
                    .setText(String.format(getString(R.string.order_detail_order_no_common),
                            orderData.order_no));
            nameText.setText(orderData.name);
            totalPriceText.setText(getString(R.string.sign_yuan) + orderData.total_price);
            sendTimeItem.setTitle(getString(R.string.xianlu_send_time));
            sendTimeItem.setContent(DateUtils.toDisplayDate(orderData.send_teamtime));

            supportLayout.removeAllViews();
            // split takes a regex, so the pipe is escaped; "0|2" gives two tags and a value
            // without a pipe gives a single tag.
            if (orderData.support.contains("|")) {
                final String[] list = orderData.support.split("\\|");
                for (String s : list) {
                    addSupportTag(s);
                }
            } else {
                addSupportTag(orderData.support);
            }

        }
    }

    private void restoreInventory() {
        // 拥有库存 = 初始值 + 原始P_num
        if (originalSendTime.equals(orderData.send_teamtime)) {
            // For example, inventory 5 with an original count of 3 becomes 8, because the order's
            // own 3 places are counted as still available to it.
            for (int i = 0; i < orderData.list.size(); i++) {
                // 发团时间未改变时，才加回原始数量对应的库存
                orderData.list.get(i).inventory += originalNums[i];
            }

        }
    }

    private void initDialog() {
        loadingHelper = getTitleBar(this, null);
        loadingHelper.setTitle(R.string.sup_modify_title);
    }

    /**
     * Checks every element in list order and stops at the first failure with an alert. The person
     * count must be between 1 and inventory, and the single-room count must not exceed inventory.
     */
    private boolean validatePriceNums() {
        for (SupLineOrderMsgModel.SupOderPriceElement element : orderData.list) {
            if (element.p_num <= 0) {
                ToastUtils2.showAlert(this,
                        String.format(getString(R.string.sup_line_order_p_num_less), element.p_type),
                        alertLayout);
                return false;
            }
            if (element.p_num > element.inventory) {
                ToastUtils2.showAlert(this,
                        String.format(getString(R.string.sup_line_order_p_num_max), element.p_type),
                        alertLayout);
                return false;
            }
            if (element.p_room_num > element.inventory) {
                ToastUtils2.showAlert(
                        this,
                        String.format(getString(R.string.sup_line_order_p_room_num_max),
                                element.p_type), alertLayout);
                return false;
            }
        }
        return true;
    }

    @Override
    public void initListeners() {
        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only if every price type passes validation.
                if (validatePriceNums()) {
                    submitModify();
                }
            }
        });

        sendTimeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent calendarIntent = new Intent(SupLineOrderModifyAcitivity.this,
                        CalendarSelectorActivity1.class);
                // The calendar is loaded for this order's line and is asked to return the picked
                // day as a serializable result.
                calendarIntent.putExtra("serializable", orderData.line_id);
                calendarIntent.putExtra("resultSerializable", true);
                // The selectable window runs from today to 365 days ahead, both formatted with the
                // same date pattern.
                final DateFormat f = new SimpleDateFormat(getString(R.string.from_date_format),
                        Locale.getDefault());
                final Calendar now = Calendar.getInstance(Locale.getDefault());
                final String begin = f.format(now.getTime());
                now.add(Calendar.DATE, 365);
                final String end = f.format(now.getTime());
                calendarIntent.putExtra("checkedTime", checkedTime);
                calendarIntent.putExtra("sendTeamTime", begin);
                calendarIntent.putExtra("destory_time", end);
                // Request code 1 is the one onActivityResult checks for.
                AppUtils.startActivityForResult(SupLineOrderModifyAcitivity.this, calendarIntent, 1);
            }
        });

        bindTotalPriceClick();
    }

    /**
     * Example: 2 persons at settlement 1000, 1 single room at 300 and cashback 50 per person give
     * 2×1000 + 1×300 − 50×2 = 2200. The person total is the sum of the p_num values.
     */
    private void recalculateTotal() {
        int totalNum = 0;
        int totalPrice = 0;
        for (SupLineOrderMsgModel.SupOderPriceElement element : orderData.list) {
            // 总结金额:【结算价 * 数量 + 单房差 * 单房差数量 - 返现 * 数量】
            totalPrice += element.p_num * element.p_settlement + element.p_room_num
                    * element.p_room - element.p_cashback * element.p_num;
            // 总人数
            totalNum += element.p_num;
        }
        // Any amount typed earlier through the total-price dialog is replaced by this computed
        // value.
        orderData.total_price = totalPrice;
        orderData.total_num = totalNum;
        totalPriceText.setText(getString(R.string.sign_yuan) + orderData.total_price);
    }

    private void addSupportTag(String item) {
        TextView tv = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = AppUtils.dip2px(this, 6.0F);
        tv.setPadding(AppUtils.dip2px(this, 6.0F), AppUtils.dip2px(this, 2.0F), AppUtils.dip2px(this, 6.0F),
                AppUtils.dip2px(this, 2.0F));
        tv.setBackgroundColor(getResources().getColor(R.color.bg_orange_fragment_tab_selected));
        tv.setLayoutParams(params);
        tv.setTextColor(getResources().getColor(R.color.white));
        tv.setTextSize(12);
        tv.setText(getString(R.string.order_detail_confirm_jishi));

        // A tag that is not numeric, including an empty one, and an unknown numeric code keep the
        // default text set above.
        int code;
        try {
            // Support codes 0 to 3 each select a different label.
            code = Integer.parseInt(item);
        } catch (NumberFormatException e) {
            code = -1;
        }
        switch (code) {
            case 0:
                tv.setText(getString(R.string.order_detail_confirm_jishi));
                break;
            case 1:
                tv.setText(getString(R.string.order_detail_confirm_second));
                break;
            case 2:
                tv.setText(getString(R.string.two_pay));
                break;
            case 3:
                tv.setText(getString(R.string.order_detail_type_credit_pay));
                break;
            default:
                break;
        }

        supportLayout.addView(tv);

    }

    private void bindPerNumClick(final ViewHolder viewHolder,
                                 final SupLineOrderMsgModel.SupOderPriceElement element) {
        viewHolder.getView(R.id.tvPerNum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog starts at the current person count and is capped at this type's
                // inventory.
                dialog = dialogHelper.createNumberDialog(element.p_type, getString(R.string.person_num),
                        element.p_num, element.inventory,
                        new ConfirmDialog2.OnNumberSetListener() {
                            @Override
                            public void onNumberSet(int num) {

                                // The element is changed in place, so the new count is what gets
                                // validated and submitted.
                                element.p_num = num;
                                viewHolder.setText(R.id.tvPerNum, "" + element.p_num);
                                recalculateTotal();
                                // The dialog field is shared by all three number dialogs. It is
                                // dismissed here only if the one that was last created is still
                                // showing.
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                dialog.show();
            }
        });
    }

    private void bindTotalPriceClick() {
        totalPriceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The total is capped at 9999999. Setting it does not touch any counts and is not
                // recalculated until a count or the date changes.
                dialog = dialogHelper.createNumberDialog(getString(R.string.sup_line_order_total_price_label),
                        getString(R.string.sup_line_order_inputl), orderData.total_price, 9999999,
                        new ConfirmDialog2.OnNumberSetListener() {
                            @Override
                            public void onNumberSet(int num) {
                                orderData.total_price = num;
                                totalPriceText.setText(getString(R.string.sign_yuan)
                                        + orderData.total_price);
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                dialog.show();
            }
        });
    }

    private void bindRoomClick(final ViewHolder viewHolder,
                               final SupLineOrderMsgModel.SupOderPriceElement element) {
        viewHolder.getView(R.id.tvSingleFangCha).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The single-room count is also capped at this type's inventory, matching the
                // check in validatePriceNums.
                dialog = dialogHelper.createNumberDialog(element.p_type, getString(R.string.room_price_num),
                        element.p_room_num, element.inventory,
                        new ConfirmDialog2.OnNumberSetListener() {
                            @Override
                            public void onNumberSet(int num) {
                                element.p_room_num = num;
                                String tip = String.format(
                                        getString(R.string.sup_line_order_single_fang_cha_num),
                                        element.p_room, element.p_room_num);
                                // The label is rebuilt with the same format used in convert, so it
                                // shows the surcharge and the new count.
                                viewHolder.setText(R.id.tvSingleFangCha, tip);
                                recalculateTotal();
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                dialog.show();
            }
        });
    }

    private void submitModify() {
        // The parameters come from getRequestParams with GetType, which is the only type that
        // fills them, and the result goes to requestCallback.
        dataHelper.sendRequest(ApiUrls.BASE_URL + ApiUrls.MODIFY_SUP_LINE_ORDER,
                getRequestParams(BaseActivity.DataType.GetType), requestCallback, true, false);
    }

    private String buildRequestJson() {

        final Map<String, Object> requestData = new HashMap<>();
        // send_teamtime is held in seconds as a string and is converted to a date string before it
        // is sent.
        requestData.put("send_teamtime", DateUtils.toDateString(orderData.send_teamtime));
        requestData.put("total_price", orderData.total_price);
        final List<SupModPriceElement> priceList = new ArrayList<>();
        for (SupLineOrderMsgModel.SupOderPriceElement element : orderData.list) {
            final SupModPriceElement requestElement = new SupModPriceElement();
            requestElement.p_type_id = element.p_type_id;
            // The server field person_num carries the element's p_num.
            requestElement.person_num = element.p_num;
            requestElement.p_room_num = element.p_room_num;
            priceList.add(requestElement);
        }
        requestData.put("list", priceList);
        final String requestJson = JsonSerializer.getInstance().toJson(requestData);
        AppUtils.log(TAG, "send json data:  " + requestJson);
        return requestJson;
    }

    @Override
    public Map<String, String> getRequestParams(BaseActivity.DataType s) {
        final Map<String, String> params = new HashMap<>();
        // Any other data type returns an empty map.
        if (s == BaseActivity.DataType.GetType) {
            params.put("uid", UserSession.currentUser.uid);
            params.put("order_no", orderData.order_no);
            params.put("data", buildRequestJson());
        }
        return params;

    }

    private void updateFromCalendar(CalendarDay calendarDay) {
        // Each order element is matched to the calendar's line info by price-type id, comparing
        // the element's string id with the int id turned into a string. An element with no match
        // keeps its old inventory and prices.
        for (int i = 0; i < orderData.list.size(); i++) {

            for (LineInfo info : calendarDay.getLineInfo().getmList()) {
                if (orderData.list.get(i).p_type_id.equals("" + info.getP_type_id())) {
                    orderData.list.get(i).inventory = info.getInventory(); // 拥有库存
                    orderData.list.get(i).p_room = info.getP_room(); // 单房差
                    orderData.list.get(i).p_settlement = info.getP_settlement(); // 结算价
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A null intent means no day came back, and the order is left unchanged.
        if (requestCode == 1 && intent != null) {
            CalendarDay info = (CalendarDay) intent
                    .getSerializableExtra("resultSerializable");

            // Inventory and prices are copied from the picked day before the date is replaced.
            // refreshView can then add the original counts back only if the new date equals the
            // original one.
            updateFromCalendar(info);
            // The picked date's milliseconds are divided down to whole seconds; for example,
            // 86,400,500 ms is stored as "86400".
            orderData.send_teamtime = "" + info.getDate().getTime() / 1000;
            refreshView();
            // This runs after refreshView, so the total reflects the new day's settlement and
            // surcharge prices.
            recalculateTotal();
            // The string the calendar returned becomes the preselected day for the next time it
            // opens.
            checkedTime = intent.getStringExtra("send_teamtime"); // 发团时间
            AppUtils.log(TAG, "发团时间 " + checkedTime);
        }
    }

    private HttpRequest.HttpCallback requestCallback = new HttpRequest.HttpCallback() {

        @Override
        public void responseSuccessed(String result) {
            dataHelper.dismissLoading();
            AppUtils.log(TAG, "responseSuccessed " + result);

            // Listeners for this action get the edited order and a refresh flag before this screen
            // closes.
            final Intent intent = new Intent("action_mod_sup_line_order_in_detail");
            intent.putExtra("mData", orderData);
            intent.putExtra("refresh", true);
            sendBroadcast(intent);
            AppUtils.finishActivity(SupLineOrderModifyAcitivity.this);
        }

        @Override
        public void resolveDataError(Exception e) {
            // Every failure path only hides the loading view and logs. The screen stays open with
            // its edits, so the user can submit again.
            dataHelper.dismissLoading();
            AppUtils.log(TAG, "resolveDataError" + e.getMessage());
        }

        @Override
        public void noNetWorkError() {
            dataHelper.dismissLoading();
            AppUtils.log(TAG, "noNetWorkError");
        }

        @Override
        public void serviceError(int errorNo) {
            dataHelper.dismissLoading();
            AppUtils.log(TAG, "serviceError " + errorNo);
        }

        @Override
        public void responseError(int errorNo) {
            dataHelper.dismissLoading();
            AppUtils.log(TAG, "responseError " + errorNo);
        }
    };

}
