/*
 * Shows the static QR scanning instructions screen. Its only logic is setting the title text and
 * closing the screen when the back area is tapped.
 */
package com.pelrirex.xunjia.common.frame.qrcodescan;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;

public class QrCodeScanInstructionsActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backLayout;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so findViewById in initViews can find these
        // views.
        setContentView(R.layout.qr_code_scan_instructions);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initParams() {

    }

    @Override
    public void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.rlBack);
        titleView = (TextView) findViewById(R.id.tv_title);
    }

    @Override
    public void initData() {
        titleView.setText(getResources().getString(R.string.scan_use_instructions_title));
    }

    @Override
    public void initListeners() {
        backLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlBack:
                // Finishes through AppUtils, the same way the other scan screens do.
                AppUtils.finishActivity(this);
                break;
            default:
                break;
        }
    }
}
