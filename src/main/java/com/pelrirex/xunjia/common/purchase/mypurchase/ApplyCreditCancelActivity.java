/*
 * Collects a reason, and for refunds an amount, to apply for a refund or a credit cancellation on
 * one order, then posts it to the server. onCreate reads the order number, the type and the
 * balance from the Intent, looks up views, and wires each child of the reason list as a clickable
 * option. Tapping an option stores its one-based position in selectedReason. Tapping apply
 * validates the form and posts either the refund or the cancel request through loadingHelper. A
 * successful response sets result code 123 and closes the screen; a failure only logs and
 * dismisses the loading indicator, so the form stays as it was.
 */
package com.pelrirex.xunjia.common.purchase.mypurchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.purchase.ShelvesNoteActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplyCreditCancelActivity extends Activity implements OnClickListener {

    private TitleBar titleBar;
    private RelativeLayout alertLayout;
    private Button applyButton;
    private LoadingDialog loadingHelper;
    private LinearLayout reasonList;

    /**
     * -1 means no reason is chosen. Otherwise it holds the one-based index of the tapped child of
     * reasonList, so the third child gives 3, which getReasonText maps to a label.
     */
    private int selectedReason = -1;
    private List<TextView> reasonViews;
    private String orderNo;
    private LinearLayout creditLayout;
    private TextView creditMoneyView;
    private EditText refundMoneyEdit;

    /**
     * Upper limit for a refund amount and the value shown in both tip texts; it is 0.0 when the
     * Intent has no balance extra.
     */
    private double balance = 0.0;
    private Button backButton;
    private TextView refundBalanceTip;
    /**
     * Overwritten by readIntent. If the extra is absent it becomes null, and every type check in
     * this class then takes its non-REFUND branch.
     */
    private EnterType enterType = EnterType.REFUND;

    enum EnterType {
        REFUND, CREDIT
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_credit_cancel);

        // The order matters. findViews must run before initLoading and bindCreditInfo, which use
        // the looked-up views. collectReasonViews fills the list that bindCreditInfo creates, and
        // bindClickListeners walks that list afterwards.
        readIntent();
        findViews();
        initTitleBar();
        initLoading();
        bindCreditInfo();
        collectReasonViews();
        bindClickListeners();
    }

    private void readIntent() {
        Intent intent = getIntent();
        orderNo = intent.getStringExtra("orderNo");
        enterType = (EnterType) intent.getSerializableExtra("EnterEnum");
        balance = intent.getDoubleExtra("balance", 0.0);
    }

    private void bindCreditInfo() {
        // The list is created here, so collectReasonViews must run after this method.
        reasonViews = new ArrayList<>(6);
        // Refund mode hides the credit money text and keeps the editable amount section; credit
        // mode hides that section. Both texts are filled in either mode.
        if (enterType == EnterType.REFUND) {
            creditMoneyView.setVisibility(View.GONE);
        } else {
            creditLayout.setVisibility(View.GONE);
        }
        creditMoneyView.setText(String.format(getString(R.string.order_apply_cancel_credit_money), balance));
        refundBalanceTip.setText(String.format(getString(R.string.oder_refund_max_tip), balance));
        // Prefills the full balance as text, so 12.5 becomes "12.5" and the default amount passes
        // the upper-limit check.
        refundMoneyEdit.setText("" + balance);
    }

    private void bindClickListeners() {
        applyButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Only views already collected get a listener, so this must follow collectReasonViews.
        for (TextView tv : reasonViews) {
            tv.setOnClickListener(this);
        }
    }

    private void findViews() {
        alertLayout = (RelativeLayout) findViewById(R.id.rlAlert);
        creditLayout = (LinearLayout) findViewById(R.id.llCredit);
        applyButton = (Button) findViewById(R.id.btnApply);
        reasonList = (LinearLayout) findViewById(R.id.llReasonList);
        creditMoneyView = (TextView) findViewById(R.id.tvCreditMoney);
        refundMoneyEdit = (EditText) findViewById(R.id.etRefundMoney);
        backButton = (Button) findViewById(R.id.btnBack);
        refundBalanceTip = (TextView) findViewById(R.id.tvRefundBalanceTip);
    }

    private void initLoading() {
        loadingHelper = new LoadingDialog(this, getString(R.string.loading));
        loadingHelper.setAlertLayout(alertLayout);
    }

    private void initTitleBar() {
        TitleBar.TitleBarListener listener = new TitleBar.TitleBarListener() {

            @Override
            public void onRightClick() {
                Intent intent = new Intent(ApplyCreditCancelActivity.this, ShelvesNoteActivity.class);
                // The rules screen opened from the title bar shows refund notes or credit-cancel
                // notes, depending on the mode.
                if (enterType == EnterType.REFUND)
                    intent.putExtra("com.pelrirex.xunjia.KEY_NOTE_TYPE", ShelvesNoteActivity.NoteType.REFUND);
                else
                    intent.putExtra("com.pelrirex.xunjia.KEY_NOTE_TYPE",
                            ShelvesNoteActivity.NoteType.CANCELCREDIT_LINE_ORDER);
                AppUtils.startActivity(ApplyCreditCancelActivity.this, intent);
            }

        };
        titleBar = new TitleBar(this, listener);
        titleBar.setTitle(R.string.order_apply_cancel_credit_title);
        titleBar.setRightImage(R.drawable.send_rules);
        // The final title depends on the mode and replaces the one set just above.
        if (enterType == EnterType.REFUND) {
            titleBar.setTitle(R.string.order_apply_refund);
        } else {
            titleBar.setTitle(R.string.order_apply_cancel_credit_title);
        }
    }

    private void collectReasonViews() {
        // Every direct child is cast to TextView, so a child of any other type throws
        // ClassCastException.
        for (int i = 0; i < reasonList.getChildCount(); i++) {
            reasonViews.add((TextView) reasonList.getChildAt(i));
        }
    }

    private void submitRefund() {
        if (checkRefundInput()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", UserSession.userInfo.uid);
            params.put("order_no", orderNo);
            // reason_id is the one-based position. The refund request sends no reason text, only
            // the id and the amount exactly as typed.
            params.put("reason_id", "" + selectedReason);
            params.put("amount", refundMoneyEdit.getText().toString());

            loadingHelper.postRequest(ApiUrls.BASE_URL + ApiUrls.APPLY_REFUND, params, requestCallback, true, false);
        }
    }

    /**
     * Checks run in order and stop at the first failure, each with its own alert: no reason, then
     * a non-numeric amount, then an amount above balance. isNumber runs first so parseDouble
     * cannot throw. With balance 50.0 and "60" typed, the third check alerts and the method
     * returns false.
     */
    private boolean checkRefundInput() {
        if (selectedReason == -1) {
            ToastUtils2.showAlert(this, R.string.error_refund_not_select_reason, alertLayout);
        } else if (EnterType.REFUND == enterType && !isNumber(refundMoneyEdit.getText().toString())) {
            ToastUtils2.showAlert(this, R.string.error_refund_not_balance, alertLayout);
        } else if (EnterType.REFUND == enterType
                && Double.parseDouble(refundMoneyEdit.getText().toString()) > balance) {
            ToastUtils2.showAlert(this, R.string.error_refund_more_than_max, alertLayout);
        } else
            return true;
        return false;
    }

    /**
     * Uses Double.parseDouble as the test, so an empty string is rejected while a value such as
     * "1e2" is accepted.
     */
    private boolean isNumber(String text) {
        try {
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void submitCancel() {
        if (selectedReason == -1) {
            ToastUtils2.showAlert(this, R.string.error_cancel_order_reason, alertLayout);
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", UserSession.userInfo.uid);
            params.put("order_no", orderNo);
            params.put("reason_id", "" + selectedReason);
            // The cancel request sends the label text of the reason alongside its id, and sends no
            // amount.
            params.put("reason", getReasonText(selectedReason));

            loadingHelper.postRequest(ApiUrls.BASE_URL + ApiUrls.APPLY_CANCEL_CREDIT, params, requestCallback, true,
                    false);
        }
    }

    HttpRequest.HttpCallback requestCallback = new HttpRequest.HttpCallback() {

        @Override
        public void onServiceError(int statusCode) {
            // Error paths only clear the loading indicator and log. The screen stays open with the
            // selection kept, so the user can submit again.
            loadingHelper.dismissLoading();
            AppUtils.logD("ApplyCreditCancelActivity", "serviceError");
        }

        @Override
        public void onSuccess(String response) {
            loadingHelper.dismissLoading();
            AppUtils.logD("ApplyCreditCancelActivity", response);
            if (getIntent().hasExtra("isFromOrderDetail")) {
                // 123 is the code the wait screen checks in onActivityResult before it reloads the
                // status.
                setResult(123);
                finish();
            } else {
                setResult(123);
                finish();
            }
        }

        @Override
        public void onResponseError(int errorNo) {
            AppUtils.logD("ApplyCreditCancelActivity", "responseError " + errorNo);
            loadingHelper.dismissLoading();
        }

        @Override
        public void onResolveDataError(Exception e) {
            AppUtils.logD("ApplyCreditCancelActivity", "resolveDataError");
            loadingHelper.dismissLoading();
        }

        @Override
        public void onNoNetwork() {
            AppUtils.logD("ApplyCreditCancelActivity", "noNetWorkError");
            loadingHelper.dismissLoading();
        }
    };

    private String getReasonText(int reasonId) {
        String text = "";
        // Ids 1 to 6 map to the six reason labels. Any other id, including -1, yields an empty
        // string.
        switch (reasonId) {
        case 1:
            text = getString(R.string.order_apply_cancel_credit_reason_0);
            break;
        case 2:
            text = getString(R.string.order_apply_cancel_credit_reason_1);
            break;
        case 3:
            text = getString(R.string.order_apply_cancel_credit_reason_2);
            break;
        case 4:
            text = getString(R.string.order_apply_cancel_credit_reason_3);
            break;
        case 5:
            text = getString(R.string.order_apply_cancel_credit_reason_4);
            break;
        case 6:
            text = getString(R.string.order_apply_cancel_credit_reason_other);
            break;
        default:
            break;
        }
        return text;
    }

    private void selectReason(View view) {
        // Marks only the tapped view as selected and clears the others, so at most one reason is
        // selected at a time.
        for (int i = 0; i < reasonViews.size(); i++) {
            if (view.equals(reasonViews.get(i))) {
                reasonViews.get(i).setSelected(true);
                selectedReason = i + 1;
            } else {
                reasonViews.get(i).setSelected(false);
            }
        }
    }

    private void submit() {
        if (enterType == EnterType.REFUND)
            submitRefund();
        else
            submitCancel();
    }

    @Override
    public void onClick(View view) {
        // Only views whose runtime class is exactly TextView count as reasons; the two buttons are
        // matched by id below.
        if (TextView.class.equals(view.getClass())) {
            selectReason(view);
        } else
            switch (view.getId()) {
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

}
