/*
 * Shows a scanned code whose text matched none of the app's own URL rules, and offers to open it
 * elsewhere. initParams reads the "mUrl" extra. initData puts it on screen, and the visit button
 * hands it to any app that accepts an ACTION_VIEW intent.
 */
package com.pelrirex.xunjia.common.frame.qrcodescan;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;

public class OtherQrCodeScanResultActivity extends BaseActivity implements View.OnClickListener {
    private TextView resultUrlView;
    private TextView visitView;
    private ImageView backView;
    private TextView titleView;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_other_qrcode_scan_new);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initParams() {
        Intent intent = getIntent();
        if (intent != null) {
            // The URL stays null if the extra is absent. The visit button then does nothing.
            url = intent.getStringExtra("mUrl");
        }
    }

    @Override
    public void initViews() {
        resultUrlView = (TextView) findViewById(R.id.tvScanResultUrl);
        visitView = (TextView) findViewById(R.id.tvVisit);
        backView = (ImageView) findViewById(R.id.ivBack);
        titleView = (TextView) findViewById(R.id.tvTitle);
    }

    @Override
    public void initData() {
        titleView.setText(getResources().getString(R.string.scan_result_title));
        // An empty or null URL leaves the result view showing its layout default.
        if (!TextUtils.isEmpty(url)) {
            resultUrlView.setText(url);
        }
    }

    @Override
    public void initListeners() {
        backView.setOnClickListener(this);
        visitView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                AppUtils.finishActivity(this);
                break;
            case R.id.tvVisit:
                // An empty string is not caught by this check. It still reaches Uri.parse and the
                // view intent.
                if (url == null) {
                    break;
                }
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri u = Uri.parse(url);
                    intent.setData(u);
                    AppUtils.startActivity(this, intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
}
