/*
 * Base for the amount-entry screen. onPrepare installs the session token from the intent.
 * initListeners turns taps on the Alipay, WeChat and fast-payment buttons into a payment request
 * built from the subclass's getAmount and getRemark. A successful response with a payCode opens
 * the matching QR screen, or for fast payment a web page at that payCode. Failures end in a dialog
 * or a toast. Subclasses that override onPrepare or initListeners must call super, as @CallSuper
 * requires.
 */
package com.pelrirex.gdc.ui.receivables;

import android.support.annotation.CallSuper;
import android.text.TextUtils;

import com.pelrirex.gdc.R;
import com.pelrirex.gdc.model.PayResult;
import com.pelrirex.gdc.model.PayType;
import com.pelrirex.gdc.network.ResultSubscriber;
import com.pelrirex.gdc.exception.ApiException;
import com.pelrirex.gdc.exception.ErrorResponseException;
import com.pelrirex.gdc.service.PayManager;
import com.pelrirex.gdc.service.SessionManager;
import com.pelrirex.gdc.ui.BaseActivity;
import com.pelrirex.gdc.ui.dialog.RemindDialog;
import com.pelrirex.gdc.ui.web.WebActivity;
import com.pelrirex.gdc.ui.web.WebEntity;
import com.pelrirex.gdc.ui.web.WebGroup;
import com.pelrirex.gdc.util.ActivityUtil;
import com.pelrirex.gdc.util.MoneyUtil2;
import com.pelrirex.gdc.util.ToastUtil;
import com.jakewharton.rxbinding.view.RxView;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.concurrent.TimeUnit;

/**
 * 构造基础方法，收款，跳转到二维码界面
 */
public abstract class BaseReceivablesActivity extends BaseActivity {

    @CallSuper
    @Override
    public void onPrepare() {
        String token = null;
        // Any exception while reading or storing the token, including NullPointerException when
        // the intent has no extras, is replaced by a RuntimeException that does not carry the
        // original as its cause.
        try {
            token = getIntent().getExtras().getString("token");
            SessionManager.getInstance().setAppKey(token);
        } catch (Exception e) {
            throw new RuntimeException("token参数传错误");
        }
    }

    /**
     * Each button passes only the first click in any 500 ms window, so a double tap sends one
     * request. The subscriptions end with the matching lifecycle event.
     */
    @CallSuper
    @Override
    public void initListeners() {
        // 设置选择按钮
        RxView
                .clicks(getView(R.id.flAlipay))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(this.<Void>bindToLifecycle())
                .subscribe(aVoid -> onAlipaySelected(aVoid));
        RxView
                .clicks(getView(R.id.flWeChat))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(this.<Void>bindToLifecycle())
                .subscribe(aVoid -> onWeChatSelected(aVoid));
        RxView
                .clicks(getView(R.id.flFastPayment))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(this.<Void>bindToLifecycle())
                .subscribe(aVoid -> onFastPaymentSelected(aVoid));
    }

    private void onAlipaySelected(Void aVoid) {
        submitPayment(PayType.ALIPAY);
    }

    private void onWeChatSelected(Void aVoid) {
        submitPayment(PayType.WECHAT);
    }

    private void onFastPaymentSelected(Void aVoid) {
        submitPayment(PayType.FAST_PAYMENT);
    }

    /**
     * Nothing is sent unless MoneyUtil2.isValidMoney accepts the text. Only then is the text
     * parsed with Double.valueOf, and the pay type is sent as its code string.
     */
    private void submitPayment(final PayType payType) {
        if (MoneyUtil2.isValidMoney(this, getAmount())) {
            PayManager
                    .getSweepCode(Double.valueOf(getAmount()), getRemark(), payType.getCode())
                    .compose(this.<PayResult>bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new ResultSubscriber<PayResult>() {
                        @Override
                        public void onBegin() {
                            // Loading is shown in onBegin and hidden first thing in both onFailure
                            // and onSuccess.
                            showDefaultLoading();
                        }

                        @Override
                        public void onFailure(ApiException apiException) {
                            hideLoading();
                            // ErrorResponseException gets the fixed authentication dialog, whose
                            // cancel listener toasts the authenticate-now string. Code 20001 shows
                            // the server message in a dialog. Any other error toasts the message.
                            if (apiException instanceof ErrorResponseException) {
                                RemindDialog.RemindInfo info = new RemindDialog.RemindInfo(R.string.dialog_title, R.string.dialog_user_authentication, R.string.dialog_user_authentication_right_now, R.string.dialog_casual_stroll);
                                RemindDialog.show(BaseReceivablesActivity.this, info).setCancelListener(view -> ToastUtil.showToastRes(R.string.dialog_user_authentication_right_now));
                            } else {
                                if (apiException.code == 20001) {
                                    RemindDialog.RemindInfo info = new RemindDialog.RemindInfo(getString(R.string.dialog_title),apiException.message,getString(R.string.dialog_know));
                                    RemindDialog.show(BaseReceivablesActivity.this, info);
                                } else {
                                    ToastUtil.showToast(apiException.message);
                                }
                            }
                        }

                        @Override
                        public void onSuccess(PayResult result) {
                            hideLoading();
                            // The amount passed on is read from getAmount when the response
                            // arrives.
                            openPaymentPage(payType, getAmount(), result);
                        }
                    });
        }
    }

    private void openPaymentPage(PayType payType, String amount, PayResult result) {
       // A null result or an empty payCode opens nothing and shows no message.
       if(result != null && !TextUtils.isEmpty(result.payCode)){
           // Pay types are matched by their code strings. The Alipay and WeChat screens get null
           // as the help note.
           if (payType.getCode().equals(PayType.ALIPAY.getCode())) {
               ActivityUtil.startActivity(this, AlipayQRCodeActivity.class, AlipayQRCodeActivity.createArguments(amount, result, null));
           } else if (payType.getCode().equals(PayType.WECHAT.getCode())) {
               ActivityUtil.startActivity(this, WeChatQRCodeActivity.class, WeChatQRCodeActivity.createArguments(amount, result, null));
           } else if (payType.getCode().equals(PayType.FAST_PAYMENT.getCode())) {
               // For fast payment, the payCode itself is loaded as a URL under
               // title_fast_payment_pay, with backKeyDisabled set.
               WebEntity webEntity = new WebEntity(WebGroup.ContentType.URL, result.payCode, getString( R.string.title_fast_payment_pay), false, true);
               webEntity.backKeyDisabled = true;
               ActivityUtil.startActivity(this, WebActivity.class,WebActivity.toBundle(webEntity));
           }
        }
    }

    /**
     * Must return the text that isValidMoney checks and Double.valueOf parses.
     */
    protected abstract String getAmount();

    /**
     * Sent as the remark of the payment request. ReceivablesActivity returns null here.
     */
    protected abstract String getRemark();
}
