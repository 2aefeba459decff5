/*
 * Static help screen for scanning: it sets its title and closes itself when the back bar is
 * tapped.
 */
package com.pelrirex.xunjia.qrcodescan;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.util.AppUtils;
import com.xinxin.tool.BaseActivity;

public class QrCodeScanInstructionsActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backLayout;

    private TextView titleView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Content is set before the base onCreate, matching the other scan screens.
        setContentView(R.layout.qr_code_scan_instructions);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initIntent() {

    }

    @Override
    public void initView() {
        backLayout = (RelativeLayout) findViewById(R.id.rlBack);
        titleView = (TextView) findViewById(R.id.tv_title);
    }

    @Override
    public void initData() {
        titleView.setText(getResources().getString(R.string.scan_use_instructions_title));
    }

    @Override
    public void initListener() {
        // The back bar is the only clickable view wired here.
        backLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closes through AppUtils, as the other scan screens do.
            case R.id.rlBack:
                AppUtils.finishActivity(this);
                break;
            default:
                break;
        }
    }
}
