/*
 * Hosts three certification fragments in a ViewPager and fetches the user's cert states once,
 * keeping them in certs for the pages to read. CertPagerAdapter records each page it hands out in
 * pages, keyed by position. When a request ends, loadCerts walks that map, calling refreshPage on
 * success and stopPages on failure to end each page's pull-to-refresh. A page whose view is built
 * later is bound by a fragment-lifecycle callback, and a tab change binds the selected page again.
 * loadState blocks a second request while one runs, and a per-user SharedPreferences flag backs
 * the store page's tip.
 */
package com.pelrirex.xunjia.common.mine.cert;

import android.content.Context;
import android.content.SharedPreferences;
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
 * 资质认证: the certification pages of a distributor or supplier (0 tourism permit, 1 ID card,
 * 2 store), reached from the profile title, cert links and system messages ("tab" extra picks
 * the page). It loads the cert states once for all pages; the pages read certs, getLoadState()
 * and getRetryCount() and ask for a reload through loadCerts()/refreshCerts().
 */
public class CertificationActivity extends BaseActivity {
    /**
     * SharedPreferences file that holds the per-user tip flags.
     */
    private static final String PREFS = "cert_prefs";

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
     * Maps position to page fragment and is written by getItem and instantiateItem; refreshPage
     * and stopPages reach only the pages listed here.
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
        // a page whose view is made after the cert states came is bound to them then
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                // indexOfValue matches by identity, so only fragments the adapter recorded are
                // bound; any other fragment reaching this callback is skipped.
                int index = pages.indexOfValue(f);
                if (certs != null && index >= 0) refreshPage(pages.keyAt(index));
            }
        }, false);
        viewPager.setAdapter(new CertPagerAdapter(getSupportFragmentManager()));
        tabStrip.setViewPager(viewPager);
        // The tab extra picks the opening page, 0 when absent; ViewPager clamps an index past the
        // last page.
        viewPager.setCurrentItem(getIntent().getIntExtra("tab", 0));
        loadCerts();
    }

    @Override
    public void initListeners() {
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.finishActivity(CertificationActivity.this);
            }
        });
        tabStrip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Binds the page again on each tab change; refreshPage skips it while it has no
                // view.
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
        // A call while a request runs is dropped, not queued; both -1 and 1 let a new request
        // start, so retries after a failure or a success go through.
        if (loadState == 0) {
            return;
        }
        loadState = 0;
        Map<String, String> params = new HashMap<>();
        // With no user the request goes out without a uid.
        if (AppConfig.currentUser != null) {
            params.put("uid", AppConfig.currentUser.uid);
        }
        requester.request(ApiUrls.BASE_URL + ApiUrls.CERT_STAT, params, new HttpRequest.HttpCallback() {
            @Override
            public void onSuccess(String json) {
                loadState = 1;
                // certs is replaced on every success; pages with a view are bound at once, and the
                // lifecycle callback binds the rest later.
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
        // A failure also ends the load with state 1, so getLoadState() alone cannot tell it from
        // success; retryCount and certs, left as the last success set it (null if none), let pages
        // tell the two apart.
        loadState = 1;
        retryCount++;
        stopPages();
    }

    public void refreshCerts() {
        loadCerts();
    }

    /** The store page's one-time tip: shown until the user taps it away. */
    public boolean isTipShown() {
        // Returns true only after onTipClicked stored the flag for the current user; the default
        // is false.
        return getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(tipKey(), false);
    }

    public void onTipClicked() {
        SharedPreferences.Editor editor = getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(tipKey(), true).apply();
        // rlTips is looked up in the whole activity view tree, which holds the store page's view
        // once it is attached; when it is absent only the flag is saved.
        View tips = findViewById(R.id.rlTips);
        if (tips != null) {
            tips.setVisibility(View.GONE);
        }
    }

    private String tipKey() {
        // The flag is keyed by uid, so a second account on the device gets the tip again.
        return "store_tip_" + (AppConfig.currentUser != null ? AppConfig.currentUser.uid : "");
    }

    private void refreshPage(int position) {
        Fragment page = pages.get(position);
        // A page with no view yet is skipped, and the lifecycle callback binds it once its view
        // exists; a position with no recorded page does nothing, since instanceof is false for
        // null.
        if (page instanceof TourismCertFragment && page.getView() != null) {
            ((TourismCertFragment) page).refresh();
        } else if (page instanceof IdentificationFragment && page.getView() != null) {
            ((IdentificationFragment) page).loadData();
        } else if (page instanceof StoreCertFragment && page.getView() != null) {
            ((StoreCertFragment) page).refresh();
        }
    }

    private void stopPages() {
        for (int i = 0; i < pages.size(); i++) {
            Fragment page = pages.valueAt(i);
            // Ends the refresh indicator only on pages whose refreshLayout is set; certs and page
            // contents stay as they were.
            if (page instanceof TourismCertFragment && ((TourismCertFragment) page).refreshLayout != null) {
                ((TourismCertFragment) page).refreshLayout.setRefreshComplete();
            } else if (page instanceof IdentificationFragment && ((IdentificationFragment) page).refreshLayout != null) {
                ((IdentificationFragment) page).refreshLayout.setRefreshComplete();
            } else if (page instanceof StoreCertFragment && ((StoreCertFragment) page).refreshLayout != null) {
                ((StoreCertFragment) page).refreshLayout.setRefreshComplete();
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
         * Built when the adapter is created; its length of 3 is the page count, and its order must
         * match the positions getItem maps to fragments.
         */
        private final String[] titles = {getString(R.string.profile_certs_tourism_cert),
                getString(R.string.profile_certs_identification), getString(R.string.profile_certs_store_cert)};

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
            // FragmentPagerAdapter returns the fragment the manager already holds for a position,
            // for example after the activity is recreated, and calls getItem only otherwise, so
            // the map is updated here to point at the fragment actually shown.
            Fragment page = (Fragment) super.instantiateItem(container, position);
            pages.put(position, page);
            return page;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment page;
            // Position 0 gives the tourism page and 2 the store page; every other position, here
            // only 1, gives the ID card page.
            switch (position) {
                case 0:
                    page = TourismCertFragment.newInstance(position);
                    break;
                case 2:
                    page = StoreCertFragment.newInstance(position);
                    break;
                default:
                    page = IdentificationFragment.newInstance(position);
                    break;
            }
            pages.put(position, page);
            return page;
        }
    }
}
