/*
 * Shows a scanned text that matched no known route and offers to open it with any app that handles
 * a VIEW intent for its Uri.
 */
package com.pelrirex.xunjia.zxing.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.TextView;

import com.pelrirex.basemodule.base.BaseTitleBar;
import com.pelrirex.basemodule.base.BaseTitleBarActivity;
import com.pelrirex.xunjia.R;

import rx.functions.Action1;

public class OtherQrCodeScanResultActivity extends BaseTitleBarActivity {
    private String mUrl;

    @Override
    public int getLayoutId() {
        return R.layout.activity_other_qrcode_scan_new;
    }

    @Override
    public void getExtra() {
        Intent intent = getIntent();
        if (intent != null) {
            // Reads the "mUrl" key set by CaptureActivity.enterOtherResult; a missing extra leaves
            // mUrl null.
            mUrl = intent.getStringExtra("mUrl");
        }
    }

    @Override
    public void init() {
        // Null or empty text leaves the TextView as the layout defines it.
        if (!TextUtils.isEmpty(mUrl)) {
            ((TextView) findView(R.id.tvScanResultUrl)).setText(mUrl);
        }
    }

    @Override
    public void setListener() {
        ClickView(findView(R.id.tvVisit)).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                // A null mUrl does nothing, but an empty string still goes on to build an intent.
                if (mUrl == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(mUrl);
                intent.setData(content_url);
                // If no installed app handles the parsed Uri, for example plain text with no
                // scheme, the ActivityNotFoundException is only logged and the screen stays open.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void initTitleBar(BaseTitleBar titlebar) {
        titlebar.setTitleText(R.string.scan_result_title);
    }
}
