/*
 * Shows the history of a refund or credit-cancellation application for one order and lets the user
 * revoke it or file a new one. onCreate picks texts and endpoints by the ApplyTpye extra, then
 * requestView loads the records. viewCallback reveals the content, counts the records and fills
 * the screen according to that count, after which hideChangeIfAgreed may hide the change block.
 * Revoking goes through a confirm dialog to requestClose, whose success finishes the screen. The
 * change and again buttons open ApplyCreditCancelActivity for a result, and a returned code of 123
 * reloads the records.
 */
package com.pelrirex.xunjia.mypurchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.model.purchase.CreditCancelInfo;
import com.pelrirex.xunjia.model.purchase.CreditCancelRecord;
import com.pelrirex.xunjia.purchase.ShelvesNoteActivity;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.ConfirmDialog2;
import com.pelrirex.xunjia.util.DateUtil;
import com.pelrirex.xunjia.util.TitleBar;
import com.pelrirex.xunjia.util.http.HttpRequester;
import com.pelrirex.xunjia.util.http.HttpService;
import com.pelrirex.xunjia.views.MyScrollView;

import java.util.HashMap;
import java.util.Map;

public class ApplyCreditCancelWaitActivity extends Activity implements View.OnClickListener {
    private RelativeLayout alertLayout;
    private TextView consultReasonView;
    private TextView consultBalanceView;
    private TextView consultApplyTimeView;
    private TextView consultResultView;
    private TextView consultInfoView;
    private TextView consultDealTimeView;
    private TextView newCancelReasonView;
    private TextView newBalanceView;
    private TextView newApplyTimeView;
    private TextView resultView;
    private TextView countDownView;
    private TextView newDealInfoView;
    private TextView newDealTimeView;
    private LinearLayout dealLayout;
    private LinearLayout countDownLayout;
    private LinearLayout changeLayout;
    private LinearLayout consultLayout;
    private Button againButton;
    private Button changeButton;
    private Button revokeButton;
    private TitleBar titleBar;
    private HttpRequester loadingRequester;
    private String orderNo;
    /**
     * Passed unchanged to ApplyCreditCancelActivity as its refund cap; this screen displays the
     * amounts stored in the records instead.
     */
    private double balance;
    /**
     * 申请类型 退款还是取消赊销
     */
    private ApplyType applyType = ApplyType.CANCEL_CREDIT;
    /**
     * This endpoint, closeUrl, the title and the label format strings are all set together in
     * initUrlsByType. That method must run before initTitleBar reads titleText and before any
     * request is sent.
     */
    private String viewUrl;
    private String titleText;
    private String waitingText;
    /**
     * These are format strings: reasonLabel takes the reason text, and moneyLabel takes a record's
     * amount as a double.
     */
    private String reasonLabel;
    private String moneyLabel;
    private String closeUrl;
    /**
     * Holds the latest parsed response and is replaced on every successful load.
     */
    private CreditCancelInfo cancelInfo;
    /**
     * 记录数
     */
    private int recordCount = 0;
    private LinearLayout networkErrorLayout;
    private MyScrollView scrollView;

    public enum ApplyType {
        /**
         * 退款
         */
        REFUND,

        /**
         * 取消赊销
         */
        CANCEL_CREDIT
    }

    /**
     * 取消回调
     */
    HttpService.HttpCallback2 closeCallback = new HttpService.HttpCallback2() {

        // Every failure path here and in viewCallback hides the loader and reveals the
        // network-error block.
        @Override
        public void noNetWorkError() {
            AppUtils.log("ApplyCreditCancelWaitActivity", "noNetWorkError");
            loadingRequester.dismissLoading();
            showNetworkError();
        }

        @Override
        public void resolveDataError(Exception e) {
            AppUtils.log("ApplyCreditCancelWaitActivity", "resolveDataError");
            loadingRequester.dismissLoading();
            showNetworkError();
        }

        @Override
        public void responseError(int code) {
            AppUtils.log("ApplyCreditCancelWaitActivity", "responseError " + code);
            loadingRequester.dismissLoading();
            showNetworkError();
        }

        @Override
        public void serviceError(int code) {
            loadingRequester.dismissLoading();
            AppUtils.log("ApplyCreditCancelWaitActivity", "serviceError");
            showNetworkError();
        }

        // After a revoke, result 123 is set only when the screen was opened with the
        // isFromOrderDetail extra; the screen closes either way.
        @Override
        public void onServerSuccess(String responseValue) {
            AppUtils.log("ApplyCreditCancelWaitActivity", responseValue);
            loadingRequester.dismissLoading();
            if (getIntent().hasExtra("isFromOrderDetail")) {
                setResult(123);
            }
            finish();

        }
    };

    /**
     * 查看取消进度回调
     */
    HttpService.HttpCallback2 viewCallback = new HttpService.HttpCallback2() {
        @Override
        public void serviceError(int code) {
            AppUtils.log("ApplyCreditCancelWaitActivity", "serviceError");
            loadingRequester.dismissLoading();

            showNetworkError();

        }

        // showContent runs first to reset every block to its default visibility, so on a reload
        // the hiding done by bindRecords and hideChangeIfAgreed starts from a fresh layout. After
        // that the steps go: parse, count, bind, then possibly hide the change block.
        @Override
        public void onServerSuccess(String responseValue) {
            showContent();

            loadingRequester.dismissLoading();
            AppUtils.log("ApplyCreditCancelWaitActivity", responseValue);
            cancelInfo = (CreditCancelInfo) AppUtils.parseJson(responseValue, CreditCancelInfo.class);
            // If data is null, recordCount keeps its previous value. It starts at 0, a count for
            // which bindRecords binds nothing.
            parseRecordCount();
            bindRecords();

            hideChangeIfAgreed();

        }

        @Override
        public void responseError(int code) {
            AppUtils.log("ApplyCreditCancelWaitActivity", "responseError " + code);
            loadingRequester.dismissLoading();
            showNetworkError();
        }

        @Override
        public void resolveDataError(Exception e) {
            AppUtils.log("ApplyCreditCancelWaitActivity", "resolveDataError");
            loadingRequester.dismissLoading();
            showNetworkError();
        }

        @Override
        public void noNetWorkError() {
            AppUtils.log("ApplyCreditCancelWaitActivity", "noNetWorkError");
            loadingRequester.dismissLoading();
            showNetworkError();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_apply_refund_show);

        // Order matters here. initUrlsByType needs applyType, initTitleBar needs titleText,
        // initLoadingRequester needs views from findViews, and requestView needs viewUrl and the
        // requester.
        readIntentExtras();
        initUrlsByType();
        findViews();
        initTitleBar();
        initLoadingRequester();
        setListeners();
        requestView();
    }

    /**
     * Restores the default layout for a successful load: error block hidden, scroll view and all
     * four sections shown, again button hidden. bindRecords then hides whatever the record count
     * calls for.
     */
    private void showContent() {
        networkErrorLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        dealLayout.setVisibility(View.VISIBLE);
        countDownLayout.setVisibility(View.VISIBLE);
        changeLayout.setVisibility(View.VISIBLE);
        consultLayout.setVisibility(View.VISIBLE);
        againButton.setVisibility(View.GONE);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        orderNo = intent.getStringExtra("orderNo");
        // If this extra is absent, applyType becomes null. initUrlsByType then falls to its refund
        // branch, the rules page opens with the credit note type, and openApplyEdit sends REFUND.
        applyType = (ApplyType) intent.getSerializableExtra("ApplyTpye");
        balance = intent.getDoubleExtra("balance", 0.0d);

    }

    private void findViews() {
        alertLayout = (RelativeLayout) findViewById(R.id.rlAlert);
        changeButton = (Button) findViewById(R.id.btnChange);
        consultReasonView = (TextView) findViewById(R.id.tvConsultReason);
        consultBalanceView = (TextView) findViewById(R.id.tvConsultBalance);
        consultApplyTimeView = (TextView) findViewById(R.id.tvConsultApplyTime);
        consultResultView = (TextView) findViewById(R.id.tvConsultResult);
        consultInfoView = (TextView) findViewById(R.id.tvConsultInfo);
        consultDealTimeView = (TextView) findViewById(R.id.tvConsultDealTime);
        newCancelReasonView = (TextView) findViewById(R.id.tvNewCancelReason);
        newBalanceView = (TextView) findViewById(R.id.tvNewBlance);
        newApplyTimeView = (TextView) findViewById(R.id.tvNewApplyTime);
        resultView = (TextView) findViewById(R.id.tvResult);
        countDownView = (TextView) findViewById(R.id.tvApplyCountDown);
        newDealInfoView = (TextView) findViewById(R.id.tvNewDealInfo);
        newDealTimeView = (TextView) findViewById(R.id.tvNewDealTime);
        dealLayout = (LinearLayout) findViewById(R.id.llDeal);
        countDownLayout = (LinearLayout) findViewById(R.id.llCountDown);
        changeLayout = (LinearLayout) findViewById(R.id.llChange);
        againButton = (Button) findViewById(R.id.btnAgain);
        consultLayout = (LinearLayout) findViewById(R.id.llConsult);
        revokeButton = (Button) findViewById(R.id.btnRevoke);

        networkErrorLayout = (LinearLayout) findViewById(R.id.llWarnNetworkError);
        scrollView = (MyScrollView) findViewById(R.id.myScrollView);
    }

    private void setListeners() {
        changeButton.setOnClickListener(this);
        revokeButton.setOnClickListener(this);
        againButton.setOnClickListener(this);

    }

    /**
     * Besides creating the requester, this hides the again button and the scroll view, so no
     * content shows until the first successful load calls showContent.
     */
    private void initLoadingRequester() {
        againButton.setVisibility(View.GONE);
        loadingRequester = new HttpRequester(this, getString(R.string.loading));
        loadingRequester.setAlertView(alertLayout);

        scrollView.setVisibility(View.GONE);
    }

    private void initTitleBar() {
        titleBar = new TitleBar(this, new TitleBar.TitleBarListener() {

            @Override
            public void rightBtnClick() {
                Intent i = new Intent(ApplyCreditCancelWaitActivity.this, ShelvesNoteActivity.class);
                if (applyType == ApplyType.REFUND) {
                    i.putExtra("com.pelrirex.xunjia.KEY_NOTE_TYPE", ShelvesNoteActivity.NoteType.REFUND);
                } else {
                    i.putExtra("com.pelrirex.xunjia.KEY_NOTE_TYPE", ShelvesNoteActivity.NoteType.CANCELCREDIT_LINE_ORDER);
                }
                AppUtils.startActivity(ApplyCreditCancelWaitActivity.this, i);
            }
        });
        titleBar.setTitle(titleText);
        titleBar.setRightImage(R.drawable.send_rules);
    }

    /**
     * Only reveals the error block; the scroll view keeps its current visibility, which is hidden
     * on the first load.
     */
    private void showNetworkError() {
        networkErrorLayout.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRevoke:
                confirmRevoke();
                break;

            // Change and again both reopen the application form; bindRecords decides which of the
            // two is visible.
            case R.id.btnChange:
                openApplyEdit();
                break;
            case R.id.btnAgain:
                openApplyEdit();
                break;
            default:
                break;
        }
    }

    /**
     * Loads the record list for orderNo from the endpoint chosen by type. It runs at creation and
     * again whenever the form returns 123.
     */
    private void requestView() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("uid", AppConfig.userInfo.uid);
        param.put("order_no", orderNo);

        loadingRequester.sendRequest(viewUrl, param, viewCallback, true, false);
    }

    /**
     * Sends the same parameters to the close endpoint and is reached only from the confirm dialog.
     */
    private void requestClose() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("uid", AppConfig.userInfo.uid);
        param.put("order_no", orderNo);

        loadingRequester.sendRequest(closeUrl, param, closeCallback, true, false);
    }

    private void parseRecordCount() {
        if (cancelInfo.data != null) {
            recordCount = cancelInfo.data.list.size();
        }

    }

    /**
     * Any type other than CANCEL_CREDIT, including null, gets the refund texts and endpoints.
     */
    private void initUrlsByType() {
        if (applyType == ApplyType.CANCEL_CREDIT) {
            titleText = getString(R.string.order_apply_cancel_credit_title);
            waitingText = getString(R.string.order_apply_cancel_credit_waiting);
            reasonLabel = getString(R.string.order_apply_cancel_credit_reason_label);
            moneyLabel = getString(R.string.order_apply_cancel_credit_money);
            viewUrl = "http://b2b.shop.example/api/app/review_credit_cancel?d=android&ver=3.6&sign=";
            closeUrl = "http://b2b.shop.example/api/app/close_credit_cancel?d=android&ver=3.6&sign=";

        } else {

            titleText = getString(R.string.order_apply_refund);
            waitingText = getString(R.string.order_apply_refund_waiting);
            reasonLabel = getString(R.string.order_apply_refund_reason_label);
            moneyLabel = getString(R.string.order_apply_refund_money);
            viewUrl = "http://b2b.shop.example/api/app/view_line_order_refund?d=android&ver=3.6&sign=";
            closeUrl = "http://b2b.shop.example/api/app/close_line_order_refund?d=android&ver=3.6&sign=";
        }
    }

    /**
     * Scans every record's deal_result for the localized agree and refuse words by substring
     * match. Any agree hides the change block, and so does a refuse count of exactly two. Example:
     * with four records whose second and fourth results contain the refuse word, the count reaches
     * 2 and the block is hidden; a single refuse leaves it shown.
     */
    private void hideChangeIfAgreed() {
        if (cancelInfo.data == null) {
            return;
        }
        int refuseCount = 0;

        for (CreditCancelRecord record : cancelInfo.data.list) {
            if (record.deal_result.contains(getString(R.string.agree))) {
                changeLayout.setVisibility(View.GONE);
            }

            if (record.deal_result.contains(getString(R.string.refuse))) {
                refuseCount++;
            }
        }

        if (refuseCount == 2) {
            changeLayout.setVisibility(View.GONE);
        }

    }

    /**
     * 绑定所有记录的信息
     */
    private void bindRecords() {

        // 记录数为3
        if (recordCount == 3) {
            // The list is read in rounds: indices 0 and 2 supply application data (reason, amount,
            // apply time), and indices 1 and 3 supply handling results (result, note, handling
            // time). With three records, the first round fills the consult block, the third record
            // is a pending second application shown with a countdown, and the result block is
            // hidden. Counts other than 1 to 4 bind nothing.
            bindConsultRecords(cancelInfo.data.list.get(0), cancelInfo.data.list.get(1));

            bindSingleRecord(cancelInfo.data.list.get(2));

            resultView.setText(waitingText);

            // Passes the current Unix time in seconds as a string, together with cancel_life, to
            // get the text spliced into the countdown format; the one-record case does the same.
            String remainSecond = DateUtil.getRemainTime(System.currentTimeMillis() / 1000 + "",
                    cancelInfo.data.cancel_life);
            setColoredCountDown(String.format(getString(R.string.order_apply_deal_count_down), remainSecond));

            dealLayout.setVisibility(View.GONE);
        }

        // 记录数为4
        if (recordCount == 4) {
            // With four records both rounds are complete, so the fourth record's result fills the
            // main result block and the countdown and change blocks are hidden.
            bindConsultRecords(cancelInfo.data.list.get(0), cancelInfo.data.list.get(1));

            bindSingleRecord(cancelInfo.data.list.get(2));

            resultView.setText(String.format(getString(R.string.order_apply_cancel_credit_consult_result),
                    cancelInfo.data.list.get(3).deal_result));

            newDealInfoView.setText(String.format(getString(R.string.order_apply_cancel_credit_consult_info),
                    cancelInfo.data.list.get(3).deal_info));

            String dealTime = DateUtil.formatTime(cancelInfo.data.list.get(3).deal_time);

            newDealTimeView.setText(String.format(getString(R.string.order_apply_cancel_credit_consult_time),
                    dealTime));

            countDownLayout.setVisibility(View.GONE);
            changeLayout.setVisibility(View.GONE);
        }

        // 记录数为2
        if (recordCount == 2) {

            // Here recordCount - 2 is 0, so the only application is index 0 and its result is
            // index 1. The consult block is hidden because there is no earlier round.
            bindSingleRecord(cancelInfo.data.list.get(recordCount - 2));

            resultView.setText(String.format(getString(R.string.order_apply_cancel_credit_consult_result),
                    cancelInfo.data.list.get(1).deal_result));

            newDealInfoView.setText(String.format(getString(R.string.order_apply_cancel_credit_consult_info),
                    cancelInfo.data.list.get(1).deal_info));

            String dealTime = DateUtil.formatTime(cancelInfo.data.list.get(1).deal_time);

            newDealTimeView.setText(String.format(getString(R.string.order_apply_cancel_credit_consult_time),
                    dealTime));

            countDownLayout.setVisibility(View.GONE);
            consultLayout.setVisibility(View.GONE);
            // If the handler did not agree, the again button replaces the change block. If they
            // agreed, both stay as showContent left them, and hideChangeIfAgreed then hides the
            // change block.
            if (!containsAgree(cancelInfo.data.list.get(1).deal_result)) {
                againButton.setVisibility(View.VISIBLE);
                changeLayout.setVisibility(View.GONE);
            }

        }

        // 记录数为1
        if (recordCount == 1) {
            // With one record the application is still waiting, so the result block is hidden and
            // a countdown shows instead.
            bindSingleRecord(cancelInfo.data.list.get(0));

            resultView.setText(waitingText);

            String remainSecond = DateUtil.getRemainTime(System.currentTimeMillis() / 1000 + "",
                    cancelInfo.data.cancel_life);
            setColoredCountDown(String.format(getString(R.string.order_apply_deal_count_down), remainSecond));
            dealLayout.setVisibility(View.GONE);

            againButton.setVisibility(View.GONE);
            consultLayout.setVisibility(View.GONE);
        }

    }

    private boolean containsAgree(String result) {
        return result.contains(getString(R.string.agree));
    }

    /**
     * Fills the newest-application block. reason_id and balance arrive as strings and are parsed
     * here, so a non-numeric value throws NumberFormatException; the apply time goes through
     * DateUtil.formatTime.
     */
    private void bindSingleRecord(CreditCancelRecord record) {
        String reason = getReasonText(Integer.parseInt(record.reason_id));

        newCancelReasonView.setText(String.format(reasonLabel, reason));

        newBalanceView.setText(String.format(moneyLabel, Double.parseDouble(record.balance)));

        String applyTime = DateUtil.formatTime(record.apply_time);

        newApplyTimeView.setText(String.format(getString(R.string.order_apply_cancel_credit_time), applyTime));

    }

    /**
     * 按倒计时数值颜色在colors.xml里设置
     */
    private void setColoredCountDown(String content) {
        // Gives each character its own one-character span: digits green, everything else black.
        // Example: in "2d 05h" the characters 2, 0 and 5 are green, and d, the space and h are
        // black.
        SpannableStringBuilder builder = new SpannableStringBuilder(content);

        for (int i = 0; i < content.length(); i++) {
            char c = content.charAt(i);
            if (Character.isDigit(c)) {
                builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green)), i, i + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), i, i + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }

        countDownView.setText(builder);

    }

    /**
     * 绑定协商记录相关的信息 协商过第一次 两条记录
     */
    private void bindConsultRecords(CreditCancelRecord cancelRecord, CreditCancelRecord newResultRecord) {
        // The first record supplies the reason, amount and apply time, and the second supplies the
        // handler's result, note and time. The formats match the newest-application block.
        String reason = getReasonText(Integer.parseInt(cancelRecord.reason_id));

        consultBalanceView.setText(String.format(moneyLabel, Double.parseDouble(cancelRecord.balance)));

        String applyTime = DateUtil.formatTime(cancelRecord.apply_time);

        consultApplyTimeView.setText(String.format(getString(R.string.order_apply_cancel_credit_time), applyTime));

        consultResultView.setText(String.format(getString(R.string.order_apply_cancel_credit_consult_result),
                newResultRecord.deal_result));

        consultInfoView.setText(String.format(getString(R.string.order_apply_cancel_credit_consult_info),
                newResultRecord.deal_info));

        String dealTime = DateUtil.formatTime(newResultRecord.deal_time);

        consultDealTimeView.setText(String.format(getString(R.string.order_apply_cancel_credit_consult_time),
                dealTime));

        consultReasonView.setText(String.format(reasonLabel, reason));

    }

    /**
     * Uses the same id-to-text table as ApplyCreditCancelActivity, where ids are reason row
     * positions plus one, so the two tables must change together. Ids outside 1 to 6 give an empty
     * string.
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
     * Only confirming sends the close request; the cancel handler does nothing here.
     */
    private void confirmRevoke() {
        String tip = getString(R.string.order_apply_cancel_credit_revoke_tip);
        new ConfirmDialog2(this).createDialog(tip, new ConfirmDialog2.ConfirmListener() {

            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                requestClose();
            }
        }).show();
    }

    /**
     * Maps this screen's ApplyType to the form's EnterType, with CANCEL_CREDIT becoming CREDIT and
     * anything else becoming REFUND. It also passes on the same order number and balance; request
     * code 1 is not checked when the form returns.
     */
    private void openApplyEdit() {
        Intent intent = new Intent(this, ApplyCreditCancelActivity.class);
        intent.putExtra("orderNo", orderNo);
        intent.putExtra("balance", balance);

        if (applyType == ApplyType.CANCEL_CREDIT) {
            intent.putExtra("EnterEnum", ApplyCreditCancelActivity.EnterType.CREDIT);
        } else {
            intent.putExtra("EnterEnum", ApplyCreditCancelActivity.EnterType.REFUND);
        }
        AppUtils.startActivityForResult(this, intent, 1);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any request code is accepted. Result 123, which the form sets after a successful
        // submission, reloads the records.
        if (resultCode == 123) {
            requestView();
        }
    }
}
