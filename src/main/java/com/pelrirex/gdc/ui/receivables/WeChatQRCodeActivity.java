/*
 * Builds a WeChat payment QR code screen on top of BaseQRCodeActivity. After the base setup it
 * fills in the amount, loads the QR image from the sweep code's payCode, sets the title, and shows
 * the sweep code's warning hint. Clicks on the tvConfirmMoney view open the help page.
 */
package com.pelrirex.gdc.ui.receivables;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrirex.gdc.R;
import com.jakewharton.rxbinding.view.RxView;

import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

/**
 * 微信支付二维码
 */
public class WeChatQRCodeActivity extends BaseQRCodeActivity {
    private ImageView qrCodeView;
    private TextView moneyView;
    private TextView tipView;

    @Override
    public View createContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_wechat, null);
    }

    @Override
    public void findView(View contentView) {
        // Calling super first keeps the base class's view lookups ahead of these.
        super.findView(contentView);

        qrCodeView = (ImageView) getView(R.id.ivQRCode);
        moneyView = (TextView) getView(R.id.tvMoney);
        tipView = (TextView) getView(R.id.tvWeChatTip);
    }

    @Override
    public void initViews() {
        // money, sweepCode and titleBar are inherited fields, and they are read here only after
        // the base setup has run.
        super.initViews();

        moneyView.setText(money);
        loadQRCode(qrCodeView, sweepCode.payCode);
        titleBar.setTitle(R.string.title_wechat);
        tipView.setText(sweepCode.warnHint);
    }

    @Override
    public void initListeners() {
        // throttleFirst keeps only the first click in each 500 ms window, so a quick double tap
        // opens the help page once. bindToLifecycle ends the subscription at the matching
        // lifecycle event.
        RxView.clicks(getView(R.id.tvConfirmMoney))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object aVoid) {
                        openHelpPage();
                    }
                });
    }
}
