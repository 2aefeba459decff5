/*
 * Shows a scanned link passed in the "mUrl" extra and lets the user open it in another app or go
 * back. The url is read from the intent in initIntent, shown as text in initData, and used by
 * onClick to build a VIEW intent. The back icon and the visit button both go through onClick.
 */
package com.pelrirex.xunjia.qrcodescan;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.util.AppUtils;
import com.xinxin.tool.BaseActivity;

/*
 * 展示扫描到的链接，并可通过浏览器打开
 */
public class OtherQrCodeScanResultActivity extends BaseActivity implements View.OnClickListener {

    private String url;

    private TextView scanResultUrlView;

    private Button visitButton;

    private ImageView backView;

    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set ahead of the base onCreate so that the views initView finds exist.
        setContentView(R.layout.activity_other_qrcode_scan);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // Reads the same extra key that CaptureActivity.openResultPage writes. The url stays
            // null when there is no intent or no extra.
            url = intent.getStringExtra("mUrl");
        }
    }

    @Override
    public void initView() {
        scanResultUrlView = (TextView) findViewById(R.id.tvScanResultUrl);
        visitButton = (Button) findViewById(R.id.btnVisit);
        backView = (ImageView) findViewById(R.id.ivBack);
        titleView = (TextView) findViewById(R.id.tvTitle);
    }

    @Override
    public void initData() {
        titleView.setText(getResources().getString(R.string.scan_result_title));
        // With no url, the text view keeps whatever the layout gives it.
        if (!TextUtils.isEmpty(url)) {
            scanResultUrlView.setText(url);
        }
    }

    @Override
    public void initListener() {
        backView.setOnClickListener(this);
        visitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnVisit:
                // With no url, the tap does nothing.
                if (url == null) {
                    break;
                }
                Intent intent = new Intent();
                // A VIEW action with the link as data lets the system pick an app, such as a
                // browser, for the URI.
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                try {
                    AppUtils.startActivity(OtherQrCodeScanResultActivity.this, intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ivBack:
                AppUtils.finishActivity(this);
                break;
            default:
                break;
        }
    }
}
