/*
 * Hosts three certification pages in a swipeable pager with a tab strip, and keeps them in step
 * with a certification-status request. setupViews loads the titles, builds the pager, tab strip
 * and requester, then posts message 0 after 500 ms. The pager adapter records each fragment in the
 * fragments map under its page title, and stopFragmentLoading and refreshCurrentFragment look
 * fragments up by that title. requestCertStatus sets certStatus to 0. On success the callback
 * stores the parsed Certs, sets certStatus to 1 and posts message 0 so the visible page refreshes;
 * every failure callback only clears the pages' loading state.
 */
package com.pelrirex.xunjia;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.fragment.cert.IdentificationFragment;
import com.pelrirex.xunjia.fragment.cert.StoreCertFragment;
import com.pelrirex.xunjia.fragment.cert.TourismCertFragment;
import com.pelrirex.xunjia.model.personal.Certs;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.http.HttpCallbacks;
import com.pelrirex.xunjia.util.http.HttpRequester;
import com.xinxin.tool.BaseActivity;

import de.keyboardsurfer.android.widget.crouton.PagerSlidingTabStrip;

import java.util.HashMap;
import java.util.Map;

public class CertificationActivity extends BaseActivity {
    private HttpRequester requestHelper;
    private LinearLayout alertLayout;
    private CertPagerAdapter pagerAdapter;
    private PagerSlidingTabStrip tabStrip;// 页面标题条
    private ViewPager viewPager;
    private TextView titleView;
    private String tourismCertTitle;// 旅游认证
    private String identificationTitle;// 身份认证
    private String storeCertTitle;// 商户认证
    /**
     * Pager index, 0 to 2. Written by onPageSelected and read by refreshCurrentFragment and the
     * message-0 handler.
     */
    private int currentPage = 0;//当前Fragment的页数
    /**
     * Once isVerified sets this to true, nothing in this class sets it back to false.
     */
    private boolean verified = false;// 是否已经认证
    /**
     * -1 means no request has been sent yet. The failure callbacks leave it at 0.
     */
    public int certStatus = -1;// 认证状态 0 请求认证状态中 1 请求认证状态完毕
    /**
     * Keyed by localized page title. Lookups only match because initTitles reads the same three
     * string resources the adapter uses for its titles.
     */
    private Map<String, Fragment> fragments = new HashMap<>();//保存Frament的集合
    public Certs certs = null;// 认证信息集合
    /**
     * Message 0 is the only case handled. It is posted 500 ms after setup and after a successful
     * status reply, and 100 ms after a page change.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    // 高亮当前标签并刷新当前页
                    tabStrip.a(currentPage, getResources().getColor(R.color.text_gold_light));
                    refreshCurrentFragment();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Reply handler for requestCertStatus. Only onSuccess touches certs and certStatus; the four
     * failure paths only stop the page spinners.
     */
    HttpCallbacks.ResponseCallback certStatusCallback = new HttpCallbacks.ResponseCallback() {
        @Override
        public void onResponseError(int code) {
            stopFragmentLoading();
        }

        @Override
        public void onSuccess(String response) {
            certStatus = 1;
            AppUtils.log("CertificationActivity", "response_json_string = " + response);
            // Replaces any earlier Certs. isVerified reads this public field.
            certs = (Certs) AppUtils.fromJson(response, Certs.class);
            handler.sendEmptyMessageDelayed(0, 500L);
        }

        @Override
        public void onDataError(int code) {
            stopFragmentLoading();
        }

        @Override
        public void onException(Exception e) {
            stopFragmentLoading();
        }

        @Override
        public void onNoNetwork() {
            stopFragmentLoading();
        }
    };
    CertCallback certCallback = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cert);
        super.onCreate(savedInstanceState);
    }

    public LinearLayout getAlertLayout() {
        return alertLayout;
    }

    private void initTitles() {
        tourismCertTitle = getResources().getString(R.string.profile_certs_tourism_cert);
        identificationTitle = getResources().getString(R.string.profile_certs_identification);
        storeCertTitle = getResources().getString(R.string.profile_certs_store_cert);
    }

    private void initCurrentPage() {
        currentPage = 0;
        handler.sendEmptyMessageDelayed(0, 500L);
    }

    private void initRequester() {
        requestHelper = new HttpRequester(this);
        requestHelper.setAlertLayout(alertLayout);
    }

    private void initTitleView() {
        titleView.setText(R.string.operate_other_certs);
    }

    // 请求失败时结束各页面的加载状态
    private void stopFragmentLoading() {
        // A lookup returns null until the adapter has created that page. The contentView check
        // keeps showLoading from running on a page whose view is not built.
        TourismCertFragment tourismFragment = (TourismCertFragment) fragments.get(tourismCertTitle);
        if (tourismFragment != null && tourismFragment.contentView != null) {
            tourismFragment.showLoading(false);
        }
        IdentificationFragment identificationFragment = (IdentificationFragment) fragments.get(identificationTitle);
        if (identificationFragment != null && identificationFragment.contentView != null) {
            identificationFragment.showLoading(false);
        }
        StoreCertFragment storeFragment = (StoreCertFragment) fragments.get(storeCertTitle);
        if (storeFragment != null && storeFragment.contentView != null) {
            storeFragment.showLoading(false);
        }
    }

    /**
     * Refreshes only the page at currentPage. A page not yet created is skipped, and an index
     * outside 0 to 2 does nothing.
     */
    private void refreshCurrentFragment() {
        switch (currentPage) {
            case 0: {
                TourismCertFragment tourismFragment = (TourismCertFragment) fragments.get(tourismCertTitle);
                if (tourismFragment != null) {
                    tourismFragment.refresh();
                }
                break;
            }
            case 1: {
                IdentificationFragment identificationFragment = (IdentificationFragment) fragments.get(identificationTitle);
                if (identificationFragment != null) {
                    identificationFragment.refresh();
                }
                break;
            }
            case 2: {
                StoreCertFragment storeFragment = (StoreCertFragment) fragments.get(storeCertTitle);
                if (storeFragment != null) {
                    storeFragment.refresh();
                }
                break;
            }
            default:
                break;
        }
    }

    private void initViewPager() {
        pagerAdapter = new CertPagerAdapter(e());
        viewPager.setAdapter(pagerAdapter);
        // Converts 4 dp to pixels for the current density, truncated by the cast; for example, 8
        // px at density 2.0.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0F, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
    }

    private void initTabStrip() {
        tabStrip.setViewPager(viewPager);
        tabStrip.setDividerColorResource(R.color.transparent);
        tabStrip.setTextColorResource(R.color.text_gray);
        tabStrip.setTabBackground(R.color.transparent);
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        // Each tab gets a third of the screen width, e.g. 360 px per tab on a 1080 px screen, so
        // the three tabs fill the strip.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(defaultDisplay.getWidth() / 3,
                LinearLayout.LayoutParams.MATCH_PARENT);
        tabStrip.setTabParams(params);
    }

    public void showIdentificationPage() {
        // Index 1 is the identification page in the adapter's order, and true animates the scroll.
        viewPager.setCurrentItem(1, true);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppUtils.finishActivity(this);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Drops pending message-0 posts so the handler does not refresh fragments after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Returns false until a status reply has arrived with both c1 and c2 equal to "2"; after that
     * it keeps returning true.
     */
    public boolean isVerified() {
        if (certs != null && certs.data != null && certs.data.c1.equals("2") && certs.data.c2.equals("2")) {
            verified = true;
        }
        return verified;
    }

    public int getCertStatus() {
        return certStatus;
    }

    /**
     * Marks the request as in flight before sending. The uid is added only when AppConfig.userInfo
     * is set; otherwise the parameter map goes out empty.
     */
    public void requestCertStatus() {
        certStatus = 0;
        Map<String, String> params = new HashMap<>();
        if (AppConfig.userInfo != null) {
            params.put("uid", AppConfig.userInfo.uid);
        }
        requestHelper.sendRequest("http://www.agency.example/api.php/app/api/check_cert_stat?d=android&ver=3.6&sign=",
                params, certStatusCallback, true, false);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {
        // Must run before setupViews and initListeners, which dereference these fields.
        alertLayout = (LinearLayout) findViewById(R.id.llAlert);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tbTitle);
        viewPager = (ViewPager) findViewById(R.id.pvNews);
        titleView = (TextView) findViewById(R.id.tvTitle);
    }

    @Override
    public void setupViews() {
        // initViewPager must come before initTabStrip, which attaches the strip to the pager's
        // adapter. initRequester passes on alertLayout, so initViews must already have bound it.
        initTitles();
        initTitleView();
        initViewPager();
        initTabStrip();
        initRequester();
        initCurrentPage();
    }

    @Override
    public void initListeners() {
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.finishActivity(CertificationActivity.this);
            }
        });
        // Page changes are received through the tab strip, not the pager. Each selection records
        // the index and schedules message 0 after 100 ms.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                handler.sendEmptyMessageDelayed(0, 100L);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public interface CertCallback {
    }

    /**
     * Serves three pages in a fixed order: tourism, identification, store. Its titles come from
     * the same string resources as initTitles, which is what lets the activity find fragments by
     * title.
     */
    public class CertPagerAdapter extends android.support.v4.app.f {
        Resources resources = CertificationActivity.this.getResources();
        String tourismTitle = CertificationActivity.this.getResources().getString(R.string.profile_certs_tourism_cert);
        String identificationTitle = CertificationActivity.this.getResources().getString(R.string.profile_certs_identification);
        String storeTitle = CertificationActivity.this.getResources().getString(R.string.profile_certs_store_cert);
        private final String[] titles = {tourismTitle, identificationTitle, storeTitle};

        public CertPagerAdapter(android.support.v4.app.d fragmentManager) {
            super(fragmentManager);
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
            // Re-records the fragment the superclass returns, so the map holds the instance placed
            // in the container for this position.
            Object item = super.instantiateItem(container, position);
            fragments.put(getPageTitle(position).toString(), (Fragment) item);
            return item;
        }

        /**
         * Creates a fresh page and records it under its title. Positions 0 to 2 map to the three
         * fragment types, and any other index yields an identification page.
         */
        @Override
        public Fragment a(int position) {
            AppUtils.log("CertificationActivity", "position = " + position);
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = TourismCertFragment.newInstance(position);
                    break;
                case 1:
                    fragment = IdentificationFragment.newInstance(position);
                    break;
                case 2:
                    fragment = StoreCertFragment.newInstance(position);
                    break;
                default:
                    fragment = IdentificationFragment.newInstance(position);
                    break;
            }
            fragments.put(getPageTitle(position).toString(), fragment);
            return fragment;
        }
    }
}
