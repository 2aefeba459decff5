/*
 * Shows a license page hosting a LicenseFragment inside a custom scroll view, with a title bar
 * whose black background fades in as the content scrolls and a jump control that starts
 * MainActivityNew. Only the scroll-position callback changes the title; the other two scroll
 * callbacks just log.
 */
package com.pelrirex.xunjia;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelrirex.xunjia.fragment.cert.LicenseFragment;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.views.MyScrollView;

/**
 * 许可证页面
 */
public class LicenseActivity extends FragmentActivity {

    private MyScrollView scrollView;
    private RelativeLayout titleLayout;

    FragmentManager fragmentManager;
    private LicenseFragment licenseFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);
        scrollView = (MyScrollView) findViewById(R.id.svScroll);
        titleLayout = (RelativeLayout) findViewById(R.id.rlTitle);

        fragmentManager = getSupportFragmentManager();
        licenseFragment =
                (LicenseFragment) fragmentManager.findFragmentById(R.id.fragmentLicense);
        licenseFragment.showStatus(0);
        findViewById(R.id.tvJump).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts MainActivityNew without finishing this activity, so it stays beneath on
                // the back stack.
                startActivity(new Intent(LicenseActivity.this, MainActivityNew.class));
            }
        });

        scrollView.setOnScrollListener(new MyScrollView.ScrollListener() {
            @Override
            public void onScrolling() {
                AppUtils.debugLog("LicenseActivity", "onScrolling");
            }

            @Override
            public void onScrollStopped() {
                AppUtils.debugLog("LicenseActivity", "onScrollStopped");
            }

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                AppUtils.debugLog("LicenseActivity", "onScrollChanged x= " + l + " y = " + t);
                ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.black));

                // Alpha grows linearly with the vertical offset t over 500 px but is capped at 60
                // of 255: t = 100 gives rate 0.2 and alpha 51, t = 118 gives 60, and any larger
                // offset stays at 60; t of zero or below gives 0.
                int alpha = 0;
                if (t == 0 || t < 0) {
                    alpha = 0;
                } else {
                    double rate = t / 500.0;
                    alpha = (int) (255 * rate);
                    AppUtils.debugLog("LicenseActivity", "rate = " + rate + " alpha = " + alpha);
                    if (alpha > 60) alpha = 60;
                }
                colorDrawable.setAlpha(alpha);
                titleLayout.setBackgroundDrawable(colorDrawable);
            }
        });
    }
}
