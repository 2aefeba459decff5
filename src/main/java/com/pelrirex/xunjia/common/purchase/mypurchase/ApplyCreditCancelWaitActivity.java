/*
 * Shows the state of a refund or credit-cancellation application for one order and lets the user
 * revoke it, change it or apply again. onCreate reads the Intent, picks texts and the status and
 * revoke URLs by type, hides the content and posts the status request. On success loadCallback
 * reveals all sections, parses the response and hides what does not fit the record count. Change
 * and again open ApplyCreditCancelActivity for a result, and code 123 reloads the status. A
 * confirmed revoke that succeeds closes the screen.
 */
package com.pelrirex.xunjia.common.purchase.mypurchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.customviews.MyScrollView;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog2;
import com.pelrirex.xunjia.common.frame.utils.DateUtils;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.purchase.ShelvesNoteActivity;
import com.pelrirex.xunjia.common.purchase.entities.purchase.CreditCancelInfo;
import com.pelrirex.xunjia.common.purchase.entities.purchase.CreditCancelRecord;

import java.util.HashMap;
import java.util.Map;

public class ApplyCreditCancelWaitActivity extends Activity implements OnClickListener {

    private TitleBar titleBar;
    private RelativeLayout alertLayout;
    private LoadingDialog loadingHelper;
    private String orderNo;
    private Button changeButton;
    private TextView reasonView;
    private TextView balanceView;
    private TextView applyTimeView;
    private TextView resultView;
    private TextView infoView;
    private TextView dealTimeView;
    private TextView newReasonView;
    private TextView newBalanceView;
    private TextView newApplyTimeView;
    private TextView resultTextView;
    private TextView countDownView;
    private TextView newDealInfoView;
    private TextView newDealTimeView;
    private LinearLayout llDeal;
    private LinearLayout llCountDown;
    private LinearLayout llChange;
    private Button againButton;
    private Button revokeButton;
    /**
     * Number of records from the last parse that had data; it chooses which layout
     * showByRecordCount applies.
     */
    private int recordCount = 0;
    /**
     * titleText through revokeUrl are all set in initUrls from applyType.
     */
    private String titleText;
    private String waitingText;
    private String loadUrl;
    private String revokeUrl;
    /**
     * Only forwarded to ApplyCreditCancelActivity by goToApply, where it becomes the refund limit
     * and the prefilled amount.
     */
    private double balance;
    private LinearLayout llConsult;
    private String reasonLabel;
    private String moneyLabel;
    private LinearLayout llWarnNetworkError;

    public enum ApplyType {
        REFUND, CANCEL_CREDIT
    }

    private CreditCancelInfo cancelInfo;
    /**
     * Replaced by readIntent from the "ApplyTpye" extra. A missing extra leaves it null, which
     * initUrls handles with its refund branch.
     */
    private ApplyType applyType = ApplyType.CANCEL_CREDIT;
    private MyScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_refund_show);
        readIntent();
        // initUrls must precede initTitleBar, which reads titleText, and loadStatus, which posts
        // to loadUrl.
        initUrls();
        findViews();
        initTitleBar();
        initLoading();
        bindClicks();
        loadStatus();
    }

    /**
     * Reveals every section and hides the network warning and the again button. showByRecordCount
     * then hides the parts that do not fit the record count, so it must run after this method.
     */
    private void showContent() {
        llWarnNetworkError.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        llDeal.setVisibility(View.VISIBLE);
        llCountDown.setVisibility(View.VISIBLE);
        llChange.setVisibility(View.VISIBLE);
        llConsult.setVisibility(View.VISIBLE);
        againButton.setVisibility(View.GONE);
    }

    private void readIntent() {
        Intent intent = getIntent();
        orderNo = intent.getStringExtra("orderNo");
        applyType = (ApplyType) intent.getSerializableExtra("ApplyTpye");
        balance = intent.getDoubleExtra("balance", 0.0);
    }

    private void findViews() {
        alertLayout = (RelativeLayout) findViewById(R.id.rlAlert);
        changeButton = (Button) findViewById(R.id.btnChange);
        reasonView = (TextView) findViewById(R.id.tvConsultReason);
        balanceView = (TextView) findViewById(R.id.tvConsultBalance);
        applyTimeView = (TextView) findViewById(R.id.tvConsultApplyTime);
        resultView = (TextView) findViewById(R.id.tvConsultResult);
        infoView = (TextView) findViewById(R.id.tvConsultInfo);
        dealTimeView = (TextView) findViewById(R.id.tvConsultDealTime);
        newReasonView = (TextView) findViewById(R.id.tvNewCancelReason);
        newBalanceView = (TextView) findViewById(R.id.tvNewBlance);
        newApplyTimeView = (TextView) findViewById(R.id.tvNewApplyTime);
        resultTextView = (TextView) findViewById(R.id.tvResult);
        countDownView = (TextView) findViewById(R.id.tvApplyCountDown);
        newDealInfoView = (TextView) findViewById(R.id.tvNewDealInfo);
        newDealTimeView = (TextView) findViewById(R.id.tvNewDealTime);
        llDeal = (LinearLayout) findViewById(R.id.llDeal);
        llCountDown = (LinearLayout) findViewById(R.id.llCountDown);
        llChange = (LinearLayout) findViewById(R.id.llChange);
        againButton = (Button) findViewById(R.id.btnAgain);
        llConsult = (LinearLayout) findViewById(R.id.llConsult);
        revokeButton = (Button) findViewById(R.id.btnRevoke);
        llWarnNetworkError = (LinearLayout) findViewById(R.id.llWarnNetworkError);
        scrollView = (MyScrollView) findViewById(R.id.myScrollView);
    }

    private void bindClicks() {
        changeButton.setOnClickListener(this);
        revokeButton.setOnClickListener(this);
        againButton.setOnClickListener(this);
    }

    private void initLoading() {
        // Content stays hidden until a status load succeeds.
        againButton.setVisibility(View.GONE);
        loadingHelper = new LoadingDialog(this, getString(R.string.loading));
        loadingHelper.setAlertLayout(alertLayout);
        scrollView.setVisibility(View.GONE);
    }

    private void initTitleBar() {
        TitleBar.TitleBarListener listener = new TitleBar.TitleBarListener() {
            @Override
            public void onRightClick() {
                Intent intent = new Intent(ApplyCreditCancelWaitActivity.this, ShelvesNoteActivity.class);
                if (applyType == ApplyType.REFUND)
                    intent.putExtra("com.pelrirex.xunjia.KEY_NOTE_TYPE", ShelvesNoteActivity.NoteType.REFUND);
                else
                    intent.putExtra("com.pelrirex.xunjia.KEY_NOTE_TYPE",
                            ShelvesNoteActivity.NoteType.CANCELCREDIT_LINE_ORDER);
                AppUtils.startActivity(ApplyCreditCancelWaitActivity.this, intent);
            }
        };
        titleBar = new TitleBar(this, listener);
        titleBar.setTitle(titleText);
        titleBar.setRightImage(R.drawable.send_rules);
    }

    /**
     * Shown on any failed status load or revoke. After a failed load the content stays hidden
     * because showContent runs only on success.
     */
    private void showNetworkError() {
        llWarnNetworkError.setVisibility(View.VISIBLE);
    }

    /**
     * Posts uid and order number to the type-specific status URL. It runs at start and again
     * whenever the apply screen returns 123.
     */
    private void loadStatus() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", UserSession.userInfo.uid);
        params.put("order_no", orderNo);

        loadingHelper.postRequest(loadUrl, params, loadCallback, true, false);
    }

    /**
     * Runs only after the confirm dialog, and its response goes to revokeCallback.
     */
    private void revoke() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", UserSession.userInfo.uid);
        params.put("order_no", orderNo);

        loadingHelper.postRequest(revokeUrl, params, revokeCallback, true, false);
    }

    HttpRequest.HttpCallback revokeCallback = new HttpRequest.HttpCallback() {

        @Override
        public void onServiceError(int statusCode) {
            // Each failure path clears the loading indicator and shows the network warning.
            // Content shown by an earlier load stays in place.
            loadingHelper.dismissLoading();
            AppUtils.logD("ApplyCreditCancelWaitActivity", "serviceError");
            showNetworkError();
        }

        @Override
        public void onSuccess(String response) {
            AppUtils.logD("ApplyCreditCancelWaitActivity", response);
            loadingHelper.dismissLoading();
            // Sets result 123 only when opened with "isFromOrderDetail". The screen closes either
            // way.
            if (getIntent().hasExtra("isFromOrderDetail")) {
                setResult(123);
            }
            finish();
        }

        @Override
        public void onResponseError(int errorNo) {
            AppUtils.logD("ApplyCreditCancelWaitActivity", "responseError " + errorNo);
            loadingHelper.dismissLoading();
            showNetworkError();
        }

        @Override
        public void onResolveDataError(Exception e) {
            AppUtils.logD("ApplyCreditCancelWaitActivity", "resolveDataError");
            loadingHelper.dismissLoading();
            showNetworkError();
        }

        @Override
        public void onNoNetwork() {
            AppUtils.logD("ApplyCreditCancelWaitActivity", "noNetWorkError");
            loadingHelper.dismissLoading();
            showNetworkError();
        }
    };

    HttpRequest.HttpCallback loadCallback = new HttpRequest.HttpCallback() {

        @Override
        public void onServiceError(int statusCode) {
            AppUtils.logD("ApplyCreditCancelWaitActivity", "serviceError");
            loadingHelper.dismissLoading();
            showNetworkError();
        }

        @Override
        public void onSuccess(String response) {
            // The reveal runs before parsing so that the count-specific hiding below can override
            // it.
            showContent();
            loadingHelper.dismissLoading();
            AppUtils.logD("ApplyCreditCancelWaitActivity", response);
            cancelInfo = AppUtils.parseJson(response, CreditCancelInfo.class);
            // recordCount must be set before showByRecordCount indexes the list by it.
            parseRecordCount();
            showByRecordCount();
            hideChangeIfAgreed();
        }

        @Override
        public void onResponseError(int errorNo) {
            AppUtils.logD("ApplyCreditCancelWaitActivity", "responseError " + errorNo);
            loadingHelper.dismissLoading();
            showNetworkError();
        }

        @Override
        public void onResolveDataError(Exception e) {
            AppUtils.logD("ApplyCreditCancelWaitActivity", "resolveDataError");
            loadingHelper.dismissLoading();
            showNetworkError();
        }

        @Override
        public void onNoNetwork() {
            AppUtils.logD("ApplyCreditCancelWaitActivity", "noNetWorkError");
            loadingHelper.dismissLoading();
            showNetworkError();
        }
    };

    private void parseRecordCount() {
        // When the response has no data, recordCount keeps its previous value, which is 0 on the
        // first load.
        if (cancelInfo.data != null)
            recordCount = cancelInfo.data.list.size();
    }

    private void initUrls() {
        if (applyType == ApplyType.CANCEL_CREDIT) {
            titleText = getString(R.string.order_apply_cancel_credit_title);
            waitingText = getString(R.string.order_apply_cancel_credit_waiting);
            reasonLabel = getString(R.string.order_apply_cancel_credit_reason_label);
            moneyLabel = getString(R.string.order_apply_cancel_credit_money);
            loadUrl = ApiUrls.BASE_URL + ApiUrls.CANCEL_CREDIT_STATUS;
            revokeUrl = ApiUrls.BASE_URL + ApiUrls.REVOKE_CANCEL_CREDIT;
        } else {
            titleText = getString(R.string.order_apply_refund);
            waitingText = getString(R.string.order_apply_refund_waiting);
            reasonLabel = getString(R.string.order_apply_refund_reason_label);
            moneyLabel = getString(R.string.order_apply_refund_money);
            loadUrl = ApiUrls.BASE_URL + ApiUrls.REFUND_STATUS;
            revokeUrl = ApiUrls.BASE_URL + ApiUrls.REVOKE_REFUND;
        }
    }

    /**
     * Hides the change section if any record's deal result contains the agree text, or if exactly
     * two contain the refuse text. With two records whose results both contain the refuse text,
     * refuseCount reaches 2 and the section is hidden; one refusal leaves it visible.
     */
    private void hideChangeIfAgreed() {
        if (cancelInfo.data == null)
            return;
        int refuseCount = 0;
        for (CreditCancelRecord record : cancelInfo.data.list) {
            if (record.deal_result.contains(getString(R.string.agree)))
                llChange.setVisibility(View.GONE);
            if (record.deal_result.contains(getString(R.string.refuse)))
                refuseCount++;
        }
        if (refuseCount == 2)
            llChange.setVisibility(View.GONE);
    }

    /**
     * Views are filled by list index, per count. With 1 record: index 0 plus a countdown. With 2:
     * index 0 is the application and index 1 gives the decision. With 3: a pair built from 0 and
     * 1, index 2 as the single record, and a countdown. With 4: a pair built from 0 and 1, index 2
     * as the single record, and index 3 gives the decision. Any other count, including 0, leaves
     * the sections showContent revealed.
     */
    private void showByRecordCount() {

        // The third record is an application still awaiting a decision. The first pair fills the
        // consult section and the latest application fills the new section. The countdown is built
        // from the current Unix time in seconds, passed as a string, together with cancel_life.
        if (recordCount == 3) {
            showRecordPair(cancelInfo.data.list.get(0), cancelInfo.data.list.get(1));
            showSingleRecord(cancelInfo.data.list.get(2));

            resultTextView.setText(waitingText);
            String countDown = DateUtils.getCountDown(System.currentTimeMillis() / 1000 + "",
                    cancelInfo.data.cancel_life);
            showCountDown(String.format(getString(R.string.order_apply_deal_count_down), countDown));

            // No decision exists yet, so the decision section is hidden.
            llDeal.setVisibility(View.GONE);
        }
        if (recordCount == 4) {
            showRecordPair(cancelInfo.data.list.get(0), cancelInfo.data.list.get(1));
            showSingleRecord(cancelInfo.data.list.get(2));
            resultTextView.setText(String.format(
                    getString(R.string.order_apply_cancel_credit_consult_result),
                    cancelInfo.data.list.get(3).deal_result));
            newDealInfoView.setText(String.format(
                    getString(R.string.order_apply_cancel_credit_consult_info),
                    cancelInfo.data.list.get(3).deal_info));
            String dealTime = DateUtils.formatTime(cancelInfo.data.list.get(3).deal_time);
            newDealTimeView.setText(String.format(
                    getString(R.string.order_apply_cancel_credit_consult_time), dealTime));

            // With four records the latest application has been decided, so neither the countdown
            // nor the change section is offered.
            llCountDown.setVisibility(View.GONE);
            llChange.setVisibility(View.GONE);
        }
        if (recordCount == 2) {
            // recordCount - 2 is index 0 here, the original application, and index 1 holds its
            // decision.
            showSingleRecord(cancelInfo.data.list.get(recordCount - 2));

            resultTextView.setText(String.format(
                    getString(R.string.order_apply_cancel_credit_consult_result),
                    cancelInfo.data.list.get(1).deal_result));
            newDealInfoView.setText(String.format(
                    getString(R.string.order_apply_cancel_credit_consult_info),
                    cancelInfo.data.list.get(1).deal_info));
            String dealTime = DateUtils.formatTime(cancelInfo.data.list.get(1).deal_time);
            newDealTimeView.setText(String.format(
                    getString(R.string.order_apply_cancel_credit_consult_time), dealTime));

            llCountDown.setVisibility(View.GONE);
            // There is no earlier pair, so the consult section is hidden.
            llConsult.setVisibility(View.GONE);
            // When the decision lacks the agree text, the user may apply again but not change the
            // application.
            if (!isAgreed(cancelInfo.data.list.get(1).deal_result)) {
                againButton.setVisibility(View.VISIBLE);
                llChange.setVisibility(View.GONE);
            }
        }
        if (recordCount == 1) {
            // A single pending application is shown with the waiting text and a countdown, while
            // the decision, again and consult parts are hidden.
            showSingleRecord(cancelInfo.data.list.get(0));

            resultTextView.setText(waitingText);
            String countDown = DateUtils.getCountDown(System.currentTimeMillis() / 1000 + "",
                    cancelInfo.data.cancel_life);
            showCountDown(String.format(getString(R.string.order_apply_deal_count_down), countDown));

            llDeal.setVisibility(View.GONE);
            againButton.setVisibility(View.GONE);
            llConsult.setVisibility(View.GONE);
        }
    }

    private boolean isAgreed(String deal_result) {
        // Matches by substring against the localized agree text, not by equality.
        if (deal_result.contains(getString(R.string.agree)))
            return true;
        return false;
    }

    private void showSingleRecord(CreditCancelRecord record) {
        // reason_id and balance arrive as strings. A non-numeric value makes parseInt or
        // parseDouble throw NumberFormatException, which nothing here catches. An id outside 1 to
        // 6 gives an empty reason.
        String reason = getReasonText(Integer.parseInt(record.reason_id));
        newReasonView.setText(String.format(reasonLabel, reason));

        newBalanceView.setText(String.format(moneyLabel, Double.parseDouble(record.balance)));

        String applyTime = DateUtils.formatTime(record.apply_time);
        newApplyTimeView.setText(String.format(getString(R.string.order_apply_cancel_credit_time),
                applyTime));
    }

    /** Shows the count-down text with digits in green and everything else in black. */
    private void showCountDown(String text) {
        SpannableStringBuilder spnnable = new SpannableStringBuilder(text);
        // Sets one span per character. In "3h20m", the characters 3, 2 and 0 turn green and h and
        // m turn black.
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            if (Character.isDigit(c))
                spnnable.setSpan(
                        new ForegroundColorSpan(getResources().getColor(R.color.green)), i,
                        i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            else
                spnnable.setSpan(
                        new ForegroundColorSpan(getResources().getColor(R.color.black)), i,
                        i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        countDownView.setText(spnnable);
    }

    /**
     * newRecord supplies the reason, amount and apply time, and oldRecord supplies the decision
     * result, info and time. showByRecordCount passes list indices 0 and 1.
     */
    private void showRecordPair(CreditCancelRecord newRecord, CreditCancelRecord oldRecord) {
        String reason = getReasonText(Integer.parseInt(newRecord.reason_id));

        balanceView.setText(String.format(moneyLabel, Double.parseDouble(newRecord.balance)));
        String applyTime = DateUtils.formatTime(newRecord.apply_time);
        applyTimeView.setText(String.format(getString(R.string.order_apply_cancel_credit_time),
                applyTime));
        resultView
                .setText(String.format(getString(R.string.order_apply_cancel_credit_consult_result),
                        oldRecord.deal_result));
        infoView.setText(String.format(getString(R.string.order_apply_cancel_credit_consult_info),
                oldRecord.deal_info));
        String dealTime = DateUtils.formatTime(oldRecord.deal_time);
        dealTimeView.setText(String.format(
                getString(R.string.order_apply_cancel_credit_consult_time), dealTime));
        reasonView.setText(String.format(reasonLabel, reason));
    }

    /**
     * Uses the same id-to-label mapping as ApplyCreditCancelActivity, whose selection stores ids 1
     * to 6, so the two must stay in step. Unknown ids give an empty string.
     */
    private String getReasonText(int selectedReason) {
        String text = "";
        switch (selectedReason) {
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

    private void confirmRevoke() {
        String msg = getString(R.string.order_apply_cancel_credit_revoke_tip);

        // revoke runs only on confirm; the cancel callback does nothing.
        new ConfirmDialog2(this).build(msg, new ConfirmDialog2.ConfirmListener() {
            @Override
            public void onConfirm() {
                revoke();
            }

            @Override
            public void onCancel() {
            }
        }).show();
    }

    private void goToApply() {
        // Opens the apply screen with the same order and balance. CANCEL_CREDIT maps to CREDIT,
        // and anything else, including null, maps to REFUND.
        Intent intent = new Intent(ApplyCreditCancelWaitActivity.this, ApplyCreditCancelActivity.class);
        intent.putExtra("orderNo", orderNo);
        intent.putExtra("balance", balance);
        if (applyType == ApplyType.CANCEL_CREDIT)
            intent.putExtra("EnterEnum", ApplyCreditCancelActivity.EnterType.CREDIT);
        else
            intent.putExtra("EnterEnum", ApplyCreditCancelActivity.EnterType.REFUND);
        // Uses request code 1, but onActivityResult checks only the result code.
        AppUtils.startActivityForResult(ApplyCreditCancelWaitActivity.this, intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ApplyCreditCancelActivity sets 123 after a successful submit, so the status is reloaded
        // to show the new record.
        if (resultCode == 123) {
            loadStatus();
        }
    }

    @Override
    public void onClick(View view) {
        // Change and again both lead to the same apply screen. Which of them is visible is decided
        // by showByRecordCount and hideChangeIfAgreed.
        switch (view.getId()) {
        case R.id.btnRevoke:
            confirmRevoke();
            break;
        case R.id.btnChange:
            goToApply();
            break;
        case R.id.btnAgain:
            goToApply();
            break;

        default:
            break;
        }
    }

}
