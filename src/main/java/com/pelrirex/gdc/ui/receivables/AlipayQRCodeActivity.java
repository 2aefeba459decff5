/*
 * Shows the Alipay payment screen by inflating activity_alipay and filling in the formatted
 * amount, the QR image built from payCode, the title and the warnHint text, using data that
 * BaseQRCodeActivity read in onPrepare. findView and initViews call super first, so the parent's
 * title bar and screenshot layout exist before this class uses them.
 */
package com.pelrirex.gdc.ui.receivables;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrirex.gdc.R;
import com.jakewharton.rxbinding.view.RxView;

import java.util.concurrent.TimeUnit;

/**
 * 支付宝二维码
 */
public class AlipayQRCodeActivity extends BaseQRCodeActivity {

    private ImageView qrCodeImage;
    private TextView moneyText;
    private TextView tipText;

    @Override
    public View createContentView() {
        return LayoutInflater.from(this)
                .inflate(R.layout.activity_alipay, null);
    }

    @Override
    public void findView(View contentView) {
        super.findView(contentView);
        qrCodeImage = (ImageView) getView(R.id.ivQRCode);
        moneyText = (TextView) getView(R.id.tvMoney);
        tipText = (TextView) getView(R.id.tvAlipayTip);
    }

    @Override
    public void initViews() {
        super.initViews();
        moneyText.setText(this.money);
        loadQRCode(qrCodeImage, sweepCode.payCode);
        titleBar.setTitle(R.string.title_alipay);
        tipText.setText(sweepCode.warnHint);
    }

    @Override
    public void initListeners() {
        // Only the first click in any 500 ms window gets through, so a double tap on
        // tvConfirmMoney opens the payRecord page once.
        RxView.clicks(getView(R.id.tvConfirmMoney))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(this.<Void>bindToLifecycle())
                .subscribe(aVoid -> onHelpClicked(aVoid));
    }

    void onHelpClicked(Void aVoid) {
        openHelpPage();
    }
}
