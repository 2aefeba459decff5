/*
 * Lets the user pick one of four cancellation reasons for the order whose number arrives in the
 * intent extra "orderNo", then posts the cancellation to the server. Tapping a reason TextView
 * clears all four selections, marks the tapped one and records its id (1 to 4) in reasonId. The
 * cancel button validates that choice and builds the request parameters from it. A TextWatcher on
 * the remark box keeps a remaining-character counter current. The HTTP callback always closes the
 * loading dialog, and on success it may return a result and finish.
 */
package com.pelrirex.xunjia.mypurchase;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.TitleBar;
import com.pelrirex.xunjia.util.http.HttpCallbacks;
import com.pelrirex.xunjia.util.http.HttpRequester;

import java.util.HashMap;
import java.util.Map;

public class LineOrderCancelActivity extends Activity implements View.OnClickListener {

    private TitleBar titleBar;
    private Button cancelOrderButton;
    private Button backButton;
    private TextView reason1Text;
    private TextView reason2Text;
    private TextView reason3Text;
    private TextView reasonOtherText;
    private EditText reasonOtherEdit;
    private TextView contentNumText;
    private RelativeLayout alertLayout;

    private String orderNo;
    /**
     * -1 means no reason chosen yet, and validateReason refuses to submit while it stays -1;
     * selectReason sets 1 to 4.
     */
    private int reasonId = -1;

    /**
     * Sends the cancel request and also acts as the loading indicator that every callback branch
     * dismisses.
     */
    private HttpRequester loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_order_cancel);

        loadOrderNo();
        // Views must be bound before setListeners and initLoadingDialog run, because both read
        // these fields and would otherwise see null.
        bindViews();
        initTitleBar();
        setListeners();
        initLoadingDialog();
    }

    private void loadOrderNo() {
        orderNo = getIntent().getStringExtra("orderNo");
    }

    private void bindViews() {
        alertLayout = (RelativeLayout) findViewById(R.id.rlAlert);
        cancelOrderButton = (Button) findViewById(R.id.btnCancelOrder);
        backButton = (Button) findViewById(R.id.btnBack);
        reason1Text = (TextView) findViewById(R.id.tv_reason_1);
        reason2Text = (TextView) findViewById(R.id.tv_reason_2);
        reason3Text = (TextView) findViewById(R.id.tv_reason_3);
        reasonOtherText = (TextView) findViewById(R.id.tv_reason_other);
        reasonOtherEdit = (EditText) findViewById(R.id.et_reason_other);
        contentNumText = (TextView) findViewById(R.id.tvContentNum);
    }

    private void initTitleBar() {
        // TitleBar needs a listener even though this screen does nothing with the right button.
        titleBar = new TitleBar(this, new TitleBar.TitleBarListener() {
            @Override
            public void onRightButtonClick() {
                // No right-button action on this screen
            }
        });
        titleBar.setTitle(R.string.order_cancel_title);
    }

    private void setListeners() {
        cancelOrderButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        reason1Text.setOnClickListener(this);
        reason2Text.setOnClickListener(this);
        reason3Text.setOnClickListener(this);
        reasonOtherText.setOnClickListener(this);

        reasonOtherEdit.addTextChangedListener(textWatcher);
    }

    private void initLoadingDialog() {
        loadingDialog = new HttpRequester(this, getString(R.string.loading));
        // Warnings from validateReason are shown in the same alertLayout.
        loadingDialog.setAlertView(alertLayout);
    }

    @Override
    public void onClick(View view) {
        // Plain TextViews are the reason options; buttons are handled by id
        if (TextView.class.equals(view.getClass())) {
            // An exact class comparison is needed here because Button extends TextView, so an
            // instanceof check would send the cancel and back buttons down this branch. Clearing
            // all four first keeps the choice single: tapping reason 2 and then reason 3 leaves
            // only reason 3 selected and reasonId at 3.
            clearReasonSelection();
            view.setSelected(true);
            selectReason(view);
        } else {
            // Any other clickable view that is not a plain TextView falls to the default case and
            // is ignored.
            switch (view.getId()) {
                case R.id.btnCancelOrder:
                    submitCancel();
                    break;
                case R.id.btnBack:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only posts once validation passes. reason_id is the id as a decimal string, and reason is
     * that id's label text; for example, reasonId 2 sends "2" and the text of
     * order_cancel_reason_1.
     */
    private void submitCancel() {
        if (validateReason()) {
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("uid", AppConfig.UserInfo2.uid);
            paramsMap.put("order_no", orderNo);
            paramsMap.put("reason_id", reasonId + "");
            paramsMap.put("reason", getReasonText(reasonId));
            // The remark goes out only for the "other" reason, and validateReason has already
            // ensured it is not empty.
            if (reasonId == 4) {
                paramsMap.put("remark", reasonOtherEdit.getText().toString());
            }
            loadingDialog.post("http://portal.example/api/app/cancel_line_order?d=android&ver=3.6&sign=", paramsMap, requestCallback, true, false);
        }
    }

    /**
     * Returns true only when a reason is chosen and, for id 4, the remark has at least one
     * character; a remark of only spaces passes. On failure it shows the matching warning in
     * alertLayout and returns false.
     */
    private boolean validateReason() {
        boolean status = false;
        if (reasonId == -1) {
            AlertUtil.showWarning(this, R.string.error_cancel_order_reason, alertLayout);
        } else if (reasonId == 4 && reasonOtherEdit.getText().length() == 0){
            // The "other" reason requires a remark
            AlertUtil.showWarning(this, R.string.error_cancel_reason_other, alertLayout);
        } else {
            status = true;
        }
        return status;
    }

    private void clearReasonSelection() {
        reason1Text.setSelected(false);
        reason2Text.setSelected(false);
        reason3Text.setSelected(false);
        reasonOtherText.setSelected(false);
    }

    /**
     * Maps id n (1 to 3) to the string resource with suffix n-1, and id 4 to the "other" label.
     * Any other id, including -1, yields an empty string.
     */
    private String getReasonText(int reasonId) {
        String reason = "";
        switch (reasonId) {
            case 1:
                reason = getString(R.string.order_cancel_reason_0);
                break;
            case 2:
                reason = getString(R.string.order_cancel_reason_1);
                break;
            case 3:
                reason = getString(R.string.order_cancel_reason_2);
                break;
            case 4:
                reason = getString(R.string.order_cancel_reason_other_1);
                break;
            default:
        }
        return reason;
    }

    /**
     * The reason id comes from which layout view was tapped; an unknown view leaves reasonId
     * unchanged.
     */
    private void selectReason(View view) {
        switch (view.getId()) {
            case R.id.tv_reason_1:
                reasonId = 1;
                break;
            case R.id.tv_reason_2:
                reasonId = 2;
                break;
            case R.id.tv_reason_3:
                reasonId = 3;
                break;
            case R.id.tv_reason_other:
                reasonId = 4;
                break;
            default:
        }
    }

    HttpCallbacks.HttpCallback2 requestCallback = new HttpCallbacks.HttpCallback2() {

        @Override
        public void onSuccess(String response) {
            loadingDialog.dismiss();
            AppUtils.logInfo("LineOrderCancelActivity", response);

            // Only a screen opened with the "isFromOrderDetail" extra sets result code 123 and
            // closes; otherwise the screen stays open after success.
            if (getIntent().hasExtra("isFromOrderDetail")) {
                LineOrderCancelActivity.this.setResult(123);
                LineOrderCancelActivity.this.finish();
            }
        }

        @Override
        public void onResponseError(int errorStatusCode) {
            AppUtils.logInfo("LineOrderCancelActivity", "responseError "+errorStatusCode);
            loadingDialog.dismiss();
        }

        @Override
        public void onServiceError(int errorCode) {
            AppUtils.logError("LineOrderCancelActivity", "serviceError");
            loadingDialog.dismiss();
        }

        @Override
        public void onResolveDataError(Exception e) {
            AppUtils.logInfo("LineOrderCancelActivity", "resolveDataError");
            loadingDialog.dismiss();
        }

        @Override
        public void onNoNetwork() {
            AppUtils.logInfo("LineOrderCancelActivity", "noNetWorkError");
            loadingDialog.dismiss();
        }
    };

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Remaining characters out of 100; shown in warning color when exceeded
            int leftCount = 100 - s.length();
            // For example, 105 characters give leftCount -5, so the counter turns red and shows
            // "-5". Input past 100 characters is not blocked here.
            if (leftCount < 0) {
                contentNumText.setTextColor(getResources().getColor(R.color.red_warn));
            } else {
                contentNumText.setTextColor(getResources().getColor(R.color.text_left_title));
            }
            // Converts the int to text so setText shows the number instead of treating it as a
            // resource id.
            contentNumText.setText(new StringBuilder().append(leftCount).toString());
        }
    };

}
