/*
 * Shows the about screen: it fills in the app's version name and a fixed title, and records the
 * page start and end with Analytics on resume and pause. The back arrow and the back key both
 * close the screen through AppUtils.
 */
package com.pelrirex.xunjia.common.mine.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;

public class AboutActivity extends Activity {

    private TextView versionView;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_about);

        // Views must be bound before showAppInfo, which writes into them.
        bindViews();

        showAppInfo();
        setBackListener();
    }

    private void setBackListener() {
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.finishActivity(AboutActivity.this);
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing the back key closes the screen, then still passes the event to the default
        // handling and returns its result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppUtils.finishActivity(this);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onPageStart(this, "AboutActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPageEnd(this, "AboutActivity");
    }

    private void bindViews() {
        versionView = (TextView) findViewById(R.id.tvVersion);
        titleView = (TextView) findViewById(R.id.tvTitle);
    }

    private void showAppInfo() {
        // If the version name cannot be read, the error is only printed and the version text stays
        // as the layout set it; the title is still set.
        try {
            versionView.setText(AppUtils.getVersionName(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        titleView.setText(R.string.more_about);
    }

}
