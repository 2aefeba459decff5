/*
 * Fetches and shows the details of one transaction, identified by the "LOG_NO" intent extra, on a
 * TransactionReceiptView. queryDetail builds a signed request map from fixed fields, the session's
 * merchantId and merchantKey, and the log number, then shows a loading dialog and hands the map to
 * QueryTask. The task posts the map off the main thread through HttpClientUtil. Back on the main
 * thread, it switches the view's flipper to the filled-in details when the return code is
 * "000000", and to child 2 for any other code, a null response or a failed request. Tapping the
 * code view repeats the whole query.
 */
package com.quarafen.normal.activity;

import app.bank.AppHolder;
import model.TxnType;
import net.HttpClientUtil;
import app.payment.AppUtils;
import app.payment.PayConfig;
import app.ui.ProgressDialog2;
import app.ui2.TransactionReceiptView;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;

public class tftjar_QueryDetailActivity extends Activity {

    private TransactionReceiptView contentView = null;
    private ProgressDialog2 loadingDialog;
    String logNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before content is set. Here it is requested even
        // before super.onCreate, and setContentView follows.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = new TransactionReceiptView(this);
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        // initViews must run before loadLogNo, because loadLogNo starts queryDetail, which calls
        // show on loadingDialog and would otherwise hit a null dialog.
        initViews();
        loadLogNo();
        bindListeners();
    }

    private void bindListeners() {
        contentView.contentView.backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        contentView.codeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryDetail();
            }
        });
    }

    private void loadLogNo() {
        Intent intent = getIntent();
        // A missing extra leaves logNo null, and that null is still sent as the "logNo" param.
        logNo = intent.getStringExtra("LOG_NO");
        queryDetail();
    }

    private void initViews() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog2(this);
        }
        contentView.contentView.titleText.setText("交易明细");
    }


    /**
     * Runs on the main thread each time it is called, so every tap on codeView starts a new
     * QueryTask alongside any that are still running.
     */
    private void queryDetail() {
        // Child 0 is shown while the request is pending, and showResult later switches to child 1
        // or 2.
        contentView.flipper.setDisplayedChild(0);
        Map<String, String> params = new HashMap<String, String>();
        params.put("characterSet", "02");
        params.put("signType", "MD5");
        params.put("type", "QryTxnDetail");
        params.put("version", "1.0.0");
        params.put("merchantId", AppHolder.session.merchantId);
        // requestId is the current time in milliseconds, so two queries made within the same
        // millisecond send the same id.
        params.put("requestId", String.valueOf(System.currentTimeMillis()));
        params.put("logNo", logNo);
        // The seven names in the '+'-joined string match the keys put above. hmac is added only
        // after signing, so it is not among the signed fields.
        String hmac = PayConfig.signParamsWithKey(params, "characterSet+signType+type+version+merchantId+requestId+logNo", AppHolder.session.merchantKey);
        params.put("hmac", hmac);

        QueryTask queryTask = new QueryTask();
        loadingDialog.setMessage("      数据加载中");
        loadingDialog.show();
        queryTask.execute(new Map[]{params});
    }

    /**
     * Raw AsyncTask: doInBackground receives the Map array passed to execute, and onPostExecute
     * receives the Map or null that doRequest returns.
     */
    private class QueryTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object... params) {
            return doRequest((Map<String, String>[]) params);
        }

        @Override
        protected void onPostExecute(Object resultObj) {
            showResult((Map) resultObj);
        }

        protected Map<String, String> doRequest(Map<String, String>... params) {
            try {
                // Only params[0] is sent. Any exception is printed and turned into null, which
                // showResult treats the same as a failure response.
                return HttpClientUtil.postWithShortTimeout(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        protected void showResult(Map<String, String> result) {
            if (result != null) {
                if ("000000".equals(result.get("returnCode"))) {
                    contentView.flipper.setDisplayedChild(1);
                    //这里把每一个数据添加
                    if (TxnType.findByCode(result.get("txnCd")) != null)
                        contentView.row1Value.setText(TxnType.findByCode(result.get("txnCd")).getName());
                    // Only txnSts "S" shows 成功, and every other value shows 失败.
                    contentView.row2Value.setText(result.get("txnSts").equals("S") ? "成功" : "失败");
                    contentView.row3Value.setText(result.get("mercNm"));
                    contentView.row4Value.setText(result.get("merchantId"));

                    contentView.row5Value.setText(result.get("trmNo"));
                    contentView.row6Value.setText(result.get("acq"));
                    contentView.row7Value.setText(result.get("refNo"));
                    contentView.row8Value.setText(result.get("authNo"));
                    contentView.row9Value.setText(result.get("batNo"));
                    contentView.row10Value.setText(result.get("voucherNo"));
                    contentView.row11Value.setText(result.get("cardNo"));
                    // The date and time fields are joined and reparsed as yyyyMMddHHmmss, so an
                    // 8-digit date followed by a 6-digit time is shown as yyyy-MM-dd HH:mm:ss.
                    contentView.row12Value.setText(AppUtils.convertDateFormat(result.get("ctxnDt") + result.get("ctxnTm"), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
                    contentView.row13Value.setText(result.get("txnAmt"));
                    // signFlg "01" shows 已签名, and any other value shows 未签名.
                    contentView.row14Value.setText(result.get("signFlg").equals("01") ? "已签名" : "未签名");
                    contentView.row15Value.setText(result.get("email"));
                } else {
                    contentView.flipper.setDisplayedChild(2);
                }
            } else {
                contentView.flipper.setDisplayedChild(2);
                System.out.println("返回为空");
            }
            // Dismissed on every branch, so the dialog closes whether the query succeeded,
            // returned another code or got no response.
            loadingDialog.dismiss();
            super.onPostExecute(result);
        }
    }
}
