/*
 * Shows one order's id, date, merchant, goods name and amount, and turns two taps into actions.
 * The order id and the serialized order travel through the fragment arguments, so they are read
 * back in onCreate before any view exists. The view is inflated once and kept, then filled by
 * findViews, bindData and bindEvents in that order. A tap on the detail entry opens the order's
 * page in WebActivity. A tap on the warning row goes to whatever ClickListener the host set, and
 * that reference is dropped when the click subscription ends with the lifecycle.
 */
package com.pelrirex.gdc.ui.receivables.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrirex.gdc.R;
import com.pelrirex.gdc.model.OrderMessage;
import com.pelrirex.gdc.ui.web.WebActivity;
import com.pelrirex.gdc.ui.web.WebEntity;
import com.pelrirex.gdc.ui.web.WebGroup;
import com.pelrirex.gdc.util.ActivityUtil;
import com.pelrirex.gdc.util.MoneyUtil;
import com.jakewharton.rxbinding.view.RxView;
import com.trello.rxlifecycle.components.support.RxFragment;

import java.util.concurrent.TimeUnit;

public class ReceivablesOrderFragment extends RxFragment {
    /**
     * Read from the arguments in onCreate and shown as the order id; it is not taken from
     * orderInfo.
     */
    private String busOrderId;

    private TextView orderIdView;
    private TextView orderTimeView;
    private TextView goodsNameView;
    private TextView orderUserView;
    private TextView orderMoneyView;

    private OrderMessage orderInfo;

    /**
     * Cached across onCreateView calls, so a fragment whose view is rebuilt gets the same inflated
     * tree back and its bindings are not made twice.
     */
    private View rootView;

    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them; both
     * sides must use the same constant.
     */
    private static final String ARG_BUS_ORDER_ID = "busOrderId";
    private static final String ARG_ORDER_INFO = "orderInfo";

    /**
     * Set by the host through setClickListener and cleared when the warning-row click subscription
     * is unsubscribed; a tap while it is null does nothing.
     */
    private ClickListener clickListener;

    /**
     * Puts both values in an arguments Bundle rather than in fields, so they are still there if
     * the system recreates the fragment. orderInfo must be Serializable-compatible and non-null
     * for bindData to work.
     */
    public static ReceivablesOrderFragment newInstance(String busOrderId, OrderMessage orderInfo) {
        ReceivablesOrderFragment receivablesOrderFragment = new ReceivablesOrderFragment();
        Bundle args = new Bundle();
        args.putString(ARG_BUS_ORDER_ID, busOrderId);
        args.putSerializable(ARG_ORDER_INFO, orderInfo);
        receivablesOrderFragment.setArguments(args);

        return receivablesOrderFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        busOrderId = getArguments().getString(ARG_BUS_ORDER_ID);
        orderInfo = (OrderMessage) getArguments().getSerializable(ARG_ORDER_INFO);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and binds. findViews must run before bindData because
        // bindData writes into the TextView fields it fills.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_receivables_order, null);
            findViews();
            bindData();
            bindEvents();
        }

        return rootView;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private void bindEvents() {
        // throttleFirst passes the first tap and drops any further tap within 500 ms, so a double
        // tap opens one page. bindToLifecycle ends the subscription with the fragment's lifecycle.
        RxView.clicks(rootView.findViewById(R.id.tvOrderDetail))
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .compose(this.<Void>bindToLifecycle())
                .subscribe(this::onOrderDetailClick);

        RxView.clicks(rootView.findViewById(R.id.rlWarn))
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .doOnUnsubscribe(this::clearClickListener)
                .compose(this.<Void>bindToLifecycle())
                .subscribe(this::onWarnClick);
    }


    void onOrderDetailClick(Void aVoid) {
        // The page loads orderInfo.orderUrl under a fixed title, with link interception off (links
        // stay in the same WebView) and finishOnBack on (the top-bar back button closes the page).
        WebEntity webEntity = new WebEntity(WebGroup.ContentType.URL, orderInfo.orderUrl, "收款", false, true);
        ActivityUtil.startActivity(getActivity(), WebActivity.class, WebActivity.toBundle(webEntity));
    }

    void clearClickListener() {
        clickListener = null;
    }

    private void onWarnClick(Void aVoid) {
        if (clickListener != null) {
            clickListener.onClick();
        }
    }

    private void bindData() {
        orderIdView.setText(busOrderId);
        orderTimeView.setText(orderInfo.orderDate);
        orderUserView.setText(orderInfo.merchantName);
        goodsNameView.setText(orderInfo.goodsName);
        // The amount is formatted by MoneyUtil with a scale of 2 and placed between a leading
        // currency sign and a trailing unit character.
        orderMoneyView.setText("¥" + MoneyUtil.formatDecimal(orderInfo.money, 2) + "元");
    }

    private void findViews() {
        orderIdView = (TextView) rootView.findViewById(R.id.tvOrderId);
        orderTimeView = (TextView) rootView.findViewById(R.id.tvOrderTime);
        goodsNameView = (TextView) rootView.findViewById(R.id.tvGoodsName);
        orderUserView = (TextView) rootView.findViewById(R.id.tvOrderUser);
        orderMoneyView = (TextView) rootView.findViewById(R.id.tvOrderMoney);
    }
}
