/*
 * Lets the user submit either a refund request or a credit-cancellation request for one order,
 * with the mode chosen by the EnterEnum extra. onCreate reads the order number, mode and balance
 * from the intent, finds the views and collects the reason rows. Tapping a row records its 1-based
 * position as the reason id, and the apply button validates the form and posts it through
 * loadingRequester. A server success ends the screen with result code 123, which
 * ApplyCreditCancelWaitActivity's onActivityResult treats as a signal to reload its records.
 */
package com.pelrirex.xunjia.mypurchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.purchase.ShelvesNoteActivity;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.TitleBar;
import com.pelrirex.xunjia.util.http.HttpRequester;
import com.pelrirex.xunjia.util.http.HttpService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 赊销单取消、退款申请
 */
public class ApplyCreditCancelActivity extends Activity implements View.OnClickListener {
    private RelativeLayout alertLayout;
    private LinearLayout creditLayout;
    private Button applyButton;
    private LinearLayout reasonListLayout;
    private TextView creditMoneyView;
    private EditText refundMoneyInput;
    private Button backButton;
    private TextView refundBalanceTipView;
    private TitleBar titleBar;
    /**
     * Shows the loading indicator during a submission and sends alerts into alertLayout; every
     * callback branch dismisses it.
     */
    private HttpRequester loadingRequester;
    /**
     * 选中的原因编号
     */
    private int selectedReasonId = -1;
    private String orderNo;
    /**
     * 可退款余额
     */
    private double balance = 0.0d;
    /**
     * This is overwritten in loadIntentExtras. If the EnterEnum extra is missing it becomes null,
     * every REFUND comparison fails, and the screen takes the credit-cancellation branches.
     */
    private EnterType enterType = EnterType.REFUND;
    /**
     * Holds the reason rows taken from llReasonList's children, in layout order. The list is
     * created in bindBalanceText, so collectReasonViews must run after it.
     */
    private List<TextView> reasonViews;

    enum EnterType {
        /**
         * 退款
         */
        REFUND,
        /**
         * 取消授信
         */
        CREDIT
    }

    /**
     * Both submissions share this callback. Failures only log and hide the loader, which leaves
     * the form untouched so the user can retry; success finishes the screen with result code 123.
     */
    HttpService.HttpCallback2 requestCallback = new HttpService.HttpCallback2() {

        @Override
        public void noNetWorkError() {
            AppUtils.log("ApplyCreditCancelActivity", "noNetWorkError");
            loadingRequester.dismissLoading();
        }

        @Override
        public void resolveDataError(Exception e) {
            AppUtils.log("ApplyCreditCancelActivity", "resolveDataError");
            loadingRequester.dismissLoading();
        }

        @Override
        public void responseError(int code) {
            AppUtils.log("ApplyCreditCancelActivity", "responseError " + code);
            loadingRequester.dismissLoading();

        }

        @Override
        public void serviceError(int code) {
            loadingRequester.dismissLoading();
            AppUtils.log("ApplyCreditCancelActivity", "serviceError");
        }

        @Override
        public void onServerSuccess(String responseValue) {
            loadingRequester.dismissLoading();
            AppUtils.log("ApplyCreditCancelActivity", responseValue);

            if (getIntent().hasExtra("isFromOrderDetail")) {
                setResult(123);
                finish();
            } else {
                setResult(123);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_apply_credit_cancel);

        // Order matters here. The extras decide the title and which amount block is visible, views
        // must be found before the requester gets alertLayout, and reasonViews is created in
        // bindBalanceText before collectReasonViews fills it.
        loadIntentExtras();
        findViews();
        initTitleBar();
        initLoadingRequester();
        bindBalanceText();
        collectReasonViews();
        setListeners();
    }

    private void loadIntentExtras() {
        Intent i = getIntent();
        orderNo = i.getStringExtra("orderNo");
        enterType = (EnterType) i.getSerializableExtra("EnterEnum");
        balance = i.getDoubleExtra("balance", 0.0d);
    }

    private void bindBalanceText() {
        reasonViews = new ArrayList<TextView>(6);
        // Only one amount display stays visible: refund mode hides creditMoneyView, and the other
        // mode hides creditLayout.
        if (enterType == EnterType.REFUND) {
            creditMoneyView.setVisibility(View.GONE);
        } else {
            creditLayout.setVisibility(View.GONE);
        }
        creditMoneyView.setText(String.format(getString(R.string.order_apply_cancel_credit_money), balance));
        refundBalanceTipView.setText(String.format(getString(R.string.oder_refund_max_tip), balance));
        // Pre-fills the maximum; for example, a balance of 50.0 becomes the text "50.0".
        // Submitting it unchanged passes the not-greater-than-balance check.
        refundMoneyInput.setText(balance + "");

    }

    private void setListeners() {
        applyButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        for (TextView textView : reasonViews) {
            textView.setOnClickListener(this);
        }
    }

    private void findViews() {
        alertLayout = (RelativeLayout) findViewById(R.id.rlAlert);
        creditLayout = (LinearLayout) findViewById(R.id.llCredit);
        applyButton = (Button) findViewById(R.id.btnApply);
        reasonListLayout = (LinearLayout) findViewById(R.id.llReasonList);
        creditMoneyView = (TextView) findViewById(R.id.tvCreditMoney);
        refundMoneyInput = (EditText) findViewById(R.id.etRefundMoney);
        backButton = (Button) findViewById(R.id.btnBack);
        refundBalanceTipView = (TextView) findViewById(R.id.tvRefundBalanceTip);
    }

    private void initLoadingRequester() {
        loadingRequester = new HttpRequester(this, getString(R.string.loading));
        loadingRequester.setAlertView(alertLayout);
    }

    private void initTitleBar() {
        titleBar = new TitleBar(this, new TitleBar.TitleBarListener() {

            @Override
            public void rightBtnClick() {
                Intent i = new Intent(ApplyCreditCancelActivity.this, ShelvesNoteActivity.class);
                if (enterType == EnterType.REFUND) {
                    i.putExtra("com.pelrirex.xunjia.KEY_NOTE_TYPE", ShelvesNoteActivity.NoteType.REFUND);
                } else {
                    i.putExtra("com.pelrirex.xunjia.KEY_NOTE_TYPE", ShelvesNoteActivity.NoteType.CANCELCREDIT_LINE_ORDER);
                }
                AppUtils.startActivity(ApplyCreditCancelActivity.this, i);
            }
        });
        titleBar.setTitle(R.string.order_apply_cancel_credit_title);
        titleBar.setRightImage(R.drawable.send_rules);
        if (enterType == EnterType.REFUND) {
            titleBar.setTitle(R.string.order_apply_refund);
        } else {
            titleBar.setTitle(R.string.order_apply_cancel_credit_title);
        }
    }

    private void collectReasonViews() {
        // Every child is cast to TextView, so llReasonList must hold only TextViews, and their
        // order fixes the reason ids.
        for (int i = 0; i < reasonListLayout.getChildCount(); i++) {
            reasonViews.add((TextView) reasonListLayout.getChildAt(i));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // This is an exact class match. Button extends TextView but its getClass() is Button, so
        // the two buttons fall through to the switch while the plain reason rows go to
        // selectReason.
        if (TextView.class.equals(v.getClass())) {
            selectReason(v);
            return;
        }

        switch (id) {
            case R.id.btnApply:
                submit();
                break;

            case R.id.btnBack:
                finish();
                break;
            default:
                break;
        }
    }

    private boolean validateRefundInput() {
        // Checks run in order and stop at the first failure; the amount checks apply only in
        // refund mode. Example with a balance of 50.0: empty text gives the no-balance alert,
        // "abc" parses to NaN and gives the same alert, "60" gets the over-maximum alert, and "50"
        // passes.
        if (selectedReasonId == -1) {
            AlertUtil.showAlert(this, R.string.error_refund_not_select_reason, alertLayout);
            return false;
        } else if (EnterType.REFUND == enterType && refundMoneyInput.getText().length() == 0) {
            AlertUtil.showAlert(this, R.string.error_refund_not_balance, alertLayout);
            return false;
        } else if (EnterType.REFUND == enterType && Double.isNaN(parseRefundMoney())) {
            AlertUtil.showAlert(this, R.string.error_refund_not_balance, alertLayout);
            return false;
        } else if (EnterType.REFUND == enterType && parseRefundMoney() > balance) {
            AlertUtil.showAlert(this, R.string.error_refund_more_than_max, alertLayout);
            return false;
        } else {
            return true;
        }

    }

    /**
     * Returns NaN for unparseable text, so the caller can test the result instead of catching the
     * exception.
     */
    private double parseRefundMoney() {
        try {
            return Double.parseDouble(refundMoneyInput.getText().toString());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private void submitRefund() {
        if (validateRefundInput()) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("uid", AppConfig.userInfo.uid);
            param.put("order_no", orderNo);
            param.put("reason_id", selectedReasonId + "");
            // The amount goes out as the raw input text rather than the parsed double, so it is
            // sent exactly as typed.
            param.put("amount", refundMoneyInput.getText().toString());
            final String url = "http://b2b.shop.example/api/app/apply_line_order_refund?" + "d=android&ver=3.6&sign=";

            loadingRequester.sendRequest(url, param, requestCallback, true, false);

        }
    }

    private void submitCancel() {
        // Credit cancellation only requires a chosen reason, since no amount is involved. It sends
        // the reason text alongside its id, while the refund request sends only the id.
        if (selectedReasonId == -1) {
            AlertUtil.showAlert(this, R.string.error_cancel_order_reason, alertLayout);
        } else {
            Map<String, String> param = new HashMap<String, String>();
            param.put("uid", AppConfig.userInfo.uid);
            param.put("order_no", orderNo);
            param.put("reason_id", selectedReasonId + "");
            param.put("reason", getReasonText(selectedReasonId));

            final String url = "http://b2b.shop.example/api/app/cancel_line_order?" + "d=android&ver=3.6&sign=";

            loadingRequester.sendRequest(url, param, requestCallback, true, false);
        }
    }

    /**
     * Maps ids 1 to 6 onto the reason strings; any other id, including -1, gives an empty string.
     * Ids come from row positions, so the rows in llReasonList must stay in this order.
     */
    private String getReasonText(int id) {
        String result = "";
        switch (id) {
            case 1:
                result = getString(R.string.order_apply_cancel_credit_reason_0);
                break;
            case 2:
                result = getString(R.string.order_apply_cancel_credit_reason_1);
                break;
            case 3:
                result = getString(R.string.order_apply_cancel_credit_reason_2);
                break;
            case 4:
                result = getString(R.string.order_apply_cancel_credit_reason_3);
                break;
            case 5:
                result = getString(R.string.order_apply_cancel_credit_reason_4);
                break;
            case 6:
                result = getString(R.string.order_apply_cancel_credit_reason_other);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Works like a radio group: the tapped row is marked selected and every other row cleared. The
     * id is the index plus one, so tapping the third row sets selectedReasonId to 3.
     */
    private void selectReason(View v) {
        for (int i = 0; i < reasonViews.size(); i++) {
            if (v.equals(reasonViews.get(i))) {
                reasonViews.get(i).setSelected(true);
                selectedReasonId = i + 1;
            } else {
                reasonViews.get(i).setSelected(false);
            }
        }
    }

    private void submit() {
        if (enterType == EnterType.REFUND) {
            submitRefund();
        } else {
            submitCancel();
        }

    }

}
