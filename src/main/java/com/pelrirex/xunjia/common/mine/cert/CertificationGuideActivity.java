/*
 * Runs the same load-once scheme as CertificationActivity for two pages. The adapter records each
 * page in pages, and loadCerts fetches the cert states into certs, then binds each recorded page
 * or, on failure, ends each page's pull-to-refresh. No fragment-lifecycle callback is registered
 * here. A page whose view is created after a load ended is therefore bound by this activity only
 * when its tab is selected or the next load ends. requestCerts and refreshCerts both just call
 * loadCerts.
 */
package com.pelrirex.xunjia.common.mine.cert;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.customviews.PagerSlidingTabStrip;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.HttpRequester;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.mine.Certs;

import java.util.HashMap;
import java.util.Map;

/**
 * 资质认证 of a guide (b2b_type "0", role "3"): page 0 the guide certificate, page 1 the ID card
 * ("tab" extra picks the page). Loads the cert states once for both pages, as CertificationActivity
 * does; the pages ask for a reload through requestCerts()/refreshCerts().
 */
public class CertificationGuideActivity extends BaseActivity {
    /** The cert states; null until a load succeeded. */
    public Certs certs = null;
    /** -1 before the first load, 0 while a load runs, 1 once it ended. */
    private int loadState = -1;
    /** Loads that ended without cert states. */
    private int retryCount = 0;

    private LinearLayout alertLayout;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private TextView titleView;
    private HttpRequester requester;
    /**
     * Maps position to page fragment and is filled by getItem and instantiateItem; refreshPage and
     * stopPages reach only the pages listed here.
     */
    private final SparseArray<Fragment> pages = new SparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set ahead of super.onCreate, so its views exist for the init overrides if
        // the base class runs them from there.
        setContentView(R.layout.activity_cert);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initParams() {
    }

    @Override
    public void initViews() {
        alertLayout = (LinearLayout) findViewById(R.id.llAlert);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tbTitle);
        viewPager = (ViewPager) findViewById(R.id.pvNews);
        titleView = (TextView) findViewById(R.id.tvTitle);
    }

    @Override
    public void initData() {
        titleView.setText(R.string.operate_other_certs);
        requester = new HttpRequester(this);
        requester.setAlertLayout(alertLayout);
        viewPager.setAdapter(new CertPagerAdapter(getSupportFragmentManager()));
        tabStrip.setViewPager(viewPager);
        // Opening page from the tab extra, 0 by default; ViewPager clamps an index past page 1.
        viewPager.setCurrentItem(getIntent().getIntExtra("tab", 0));
        loadCerts();
    }

    @Override
    public void initListeners() {
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.finishActivity(CertificationGuideActivity.this);
            }
        });
        tabStrip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Binds the selected page again; refreshPage skips it while it has no view.
                refreshPage(position);
            }
        });
    }

    public LinearLayout getAlertLayout() {
        return alertLayout;
    }

    public int getLoadState() {
        return loadState;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /** Loads the cert states of the user; every built page is told when the load ends. */
    public void loadCerts() {
        // A call while a request runs is dropped; states -1 and 1 both let a new request start.
        if (loadState == 0) {
            return;
        }
        loadState = 0;
        Map<String, String> params = new HashMap<>();
        if (AppConfig.currentUser != null) {
            params.put("uid", AppConfig.currentUser.uid);
        }
        requester.request(ApiUrls.BASE_URL + ApiUrls.CERT_STAT, params, new HttpRequest.HttpCallback() {
            @Override
            public void onSuccess(String json) {
                loadState = 1;
                // Replaces certs on every success and binds every recorded page that has a view.
                certs = AppUtils.fromJson(json, Certs.class);
                for (int i = 0; i < pages.size(); i++) refreshPage(pages.keyAt(i));
            }

            @Override
            public void onServiceError(int code) {
                loadFailed();
            }

            @Override
            public void onError(int code) {
                loadFailed();
            }

            @Override
            public void onException(Exception e) {
                loadFailed();
            }

            @Override
            public void onNoNetwork() {
                loadFailed();
            }
        }, false, false);
    }

    private void loadFailed() {
        // A failure also sets state 1; retryCount and an unchanged certs (null if no load
        // succeeded) let pages tell a failure from a success.
        loadState = 1;
        retryCount++;
        stopPages();
    }

    public void refreshCerts() {
        loadCerts();
    }

    public void requestCerts() {
        loadCerts();
    }

    private void refreshPage(int position) {
        Fragment page = pages.get(position);
        // GuideCertFragment reloads through loadData and IdentificationGFragment through
        // loadCertStatus; a position with no page or no view does nothing.
        if (page instanceof GuideCertFragment && page.getView() != null) {
            ((GuideCertFragment) page).loadData();
        } else if (page instanceof IdentificationGFragment && page.getView() != null) {
            ((IdentificationGFragment) page).loadCertStatus();
        }
    }

    private void stopPages() {
        for (int i = 0; i < pages.size(); i++) {
            Fragment page = pages.valueAt(i);
            // Ends the refresh indicator of each recorded page that has a refreshLayout; page
            // contents are left as they are.
            if (page instanceof GuideCertFragment && ((GuideCertFragment) page).refreshLayout != null) {
                ((GuideCertFragment) page).refreshLayout.setRefreshComplete();
            } else if (page instanceof IdentificationGFragment && ((IdentificationGFragment) page).refreshLayout != null) {
                ((IdentificationGFragment) page).refreshLayout.setRefreshComplete();
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key up through AppUtils.finishActivity and consumed; other keys get
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppUtils.finishActivity(this);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private class CertPagerAdapter extends FragmentPagerAdapter {
        /**
         * Two titles make two pages; their order must match the positions getItem maps.
         */
        private final String[] titles = {getString(R.string.profile_certs_guide_cert),
                getString(R.string.profile_certs_identification)};

        CertPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The manager may hand back a fragment it already holds instead of calling getItem, so
            // the map is pointed at the fragment actually shown.
            Fragment page = (Fragment) super.instantiateItem(container, position);
            pages.put(position, page);
            return page;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment page;
            // Position 0 is the guide certificate page; every other position, here only 1, is the
            // ID card page.
            if (position == 0) {
                page = GuideCertFragment.newInstance(position);
            } else {
                page = IdentificationGFragment.newInstance(position);
            }
            pages.put(position, page);
            return page;
        }
    }
}
