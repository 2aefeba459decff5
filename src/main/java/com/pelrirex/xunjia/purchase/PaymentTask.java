/*
 * Keeps the amount, fee text and account id from the last update call, and update picks the action
 * by type. "1" opens a confirm dialog that posts the withdrawal on OK; any other value, null
 * included, requests the account's withdrawal info. Both requests go through one DataLoader whose
 * alert view is the activity's llAlert, and every outcome closes its progress dialog. Successes go
 * to the PaymentCallback; only a rejected withdrawal shows a toast. The constructor already runs
 * update once, so the callback receives only results delivered after setCallback.
 */
package com.pelrirex.xunjia.purchase;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.dialog.AgreeDialog;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.purchase.entities.purchase.WithdrawalInfo;
import com.pelrirex.xunjia.util.AppUtil;
import com.pelrirex.xunjia.util.net.ApiRequest;
import com.pelrirex.xunjia.util.net.DataLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * A withdrawal of the top-up/withdraw screen. Type "0" reads the withdrawal accounts and the fee
 * (told to onWithdrawalInfo); type "1" asks the user to confirm the amount and fee, then sends the
 * withdrawal to the given account (told to onWithdrawSuccess).
 */
public class PaymentTask {

    public interface PaymentCallback {
        void onWithdrawalInfo(WithdrawalInfo info);

        void onWithdrawSuccess(String inputMoney);
    }

    private final Activity activity;
    private final DataLoader loader;
    private PaymentCallback callback;
    private String money;
    private String poundage;
    private String accountId;

    public PaymentTask(Activity activity, String money, String poundage, String type, String accountId) {
        this.activity = activity;
        this.loader = new DataLoader(activity, "");
        this.loader.setAlertLayout(activity.findViewById(R.id.llAlert));
        update(money, poundage, type, accountId);
    }

    public void setCallback(PaymentCallback callback) {
        this.callback = callback;
    }

    /** Takes the latest amount, fee text and account, then does the work of the type. */
    public void update(String money, String poundage, String type, String accountId) {
        this.money = money;
        this.poundage = poundage;
        this.accountId = accountId;
        // Only the exact string "1" confirms; calling equals on the literal also handles a null
        // type, which then loads info.
        if ("1".equals(type)) {
            confirm();
        } else {
            loadInfo();
        }
    }

    private void loadInfo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("account_id", accountId);
        loader.request(ApiUrls.baseUrl + ApiUrls.ENCHASHMENT_INFO, params, new ApiRequest.ApiCallback() {
            @Override
            public void onResponseSuccess(String json) {
                loader.dismissDialog();
                // The raw JSON is parsed into WithdrawalInfo here and handed to the callback as it
                // is.
                WithdrawalInfo info = AppUtil.parseJson(json, WithdrawalInfo.class);
                if (callback != null) {
                    callback.onWithdrawalInfo(info);
                }
            }

            // Failures only close the progress dialog and the callback hears nothing, so the
            // screen keeps whatever info it showed before.
            @Override
            public void onResponseError(String status) {
                loader.dismissDialog();
            }

            @Override
            public void onServiceError() {
                loader.dismissDialog();
            }

            @Override
            public void onResolveDataError(Exception e) {
                loader.dismissDialog();
            }

            @Override
            public void onNoNetworkError() {
                loader.dismissDialog();
            }
        });
    }

    private void confirm() {
        // A null or empty amount stops here silently, with no dialog and no request.
        if (TextUtils.isEmpty(money)) {
            return;
        }
        final AgreeDialog dialog = new AgreeDialog(activity);
        // The confirm title formats withdrawal_confirm with the amount and fee text, both taken
        // from the last update.
        dialog.setTitleText(activity.getString(R.string.withdrawal_confirm, money, poundage));
        dialog.getOkLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, so it cannot be tapped again to start a second
                // withdrawal.
                dialog.dismiss();
                withdraw();
            }
        });
        dialog.show();
    }

    private void withdraw() {
        // The amount is copied into a final local, so the success callback reports the amount that
        // was sent even if a later update changes money before the reply.
        final String amount = money;
        Map<String, String> params = new HashMap<String, String>();
        params.put("money", amount);
        params.put("account_id", accountId);
        loader.request(ApiUrls.baseUrl + ApiUrls.ENCHASHMENT, params, new ApiRequest.ApiCallback() {
            @Override
            public void onResponseSuccess(String json) {
                loader.dismissDialog();
                if (callback != null) {
                    callback.onWithdrawSuccess(amount);
                }
            }

            @Override
            public void onResponseError(String status) {
                loader.dismissDialog();
                AppUtil.showToast(activity, activity.getString(R.string.withdrawal_failed));
            }

            @Override
            public void onServiceError() {
                loader.dismissDialog();
            }

            @Override
            public void onResolveDataError(Exception e) {
                loader.dismissDialog();
            }

            @Override
            public void onNoNetworkError() {
                loader.dismissDialog();
            }
        });
    }
}
