/*
 * Shows the license fragment inside a scroll view under a title bar whose background darkens as
 * the user scrolls, with a button that opens MainActivity. onScrollChanged maps the vertical
 * offset to a black overlay whose alpha is y/500*255. The alpha is 0 at or above the top and is
 * capped at 60. For example, y=100 gives 51, and from y=118 onward the value stays at 60.
 */
package com.pelrirex.xunjia.common.frame.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.MainActivity;
import com.pelrirex.xunjia.common.frame.customviews.MyScrollView;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.mine.cert.LicenseFragment;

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
        // The fragment is declared in the inflated layout, so this lookup works only after
        // setContentView has run.
        licenseFragment = (LicenseFragment) fragmentManager.findFragmentById(R.id.fragmentLicense);
        licenseFragment.showState(0);


        findViewById(R.id.tvJump).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // MainActivity is started without finishing this activity, so the license screen
                // stays on the back stack.
                Intent intent = new Intent(LicenseActivity.this, MainActivity.class);
                LicenseActivity.this.startActivity(intent);
            }
        });


        scrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {


            @Override
            public void onScrolling() {
                AppUtils.logDebug("LicenseActivity", "onScrolling");
            }

            @Override
            public void onScrollStopped() {
                AppUtils.logDebug("LicenseActivity", "onScrollStopped");
            }

            @Override
            public void onScrollChanged(int x, int y, int oldx, int oldy) {
                AppUtils.logDebug("LicenseActivity", "onScrollChanged x= " + x + " y = " + y);
                int alpha = 0;
                // A fresh black drawable is built on every scroll event, so each alpha change
                // applies to its own drawable.
                ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.black));
                if (y == 0 || y < 0) {
                    alpha = 0;
                } else {
                    // Dividing by 500d keeps the math in floating point. For y=40 the rate is 0.08
                    // and the alpha is (int)20.4, which is 20.
                    double rate = y / 500d;
                    alpha = (int) (rate * 255);
                    AppUtils.logDebug("LicenseActivity", "rate = " + rate + " alpha = " + alpha);
                    // 透明度最高为60
                    if (alpha > 60)
                        alpha = 60;
                }

                colorDrawable.setAlpha(alpha);
                titleLayout.setBackgroundDrawable(colorDrawable);

            }

        });

    }


}
