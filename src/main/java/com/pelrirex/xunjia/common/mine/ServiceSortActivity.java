/*
 * Shows three ranking pages in a ViewPager under a sliding tab strip, each page a
 * ServiceRankFragment created by its position. The pager adapter records every fragment it creates
 * or reattaches in a title-keyed map. After a delay, the handler uses that map to mark all known
 * pages for refresh and refresh the visible one. initData builds the title, pager and tabs, then
 * schedules the first refresh for page 0. Each page selection updates currentPage, logs an
 * analytics event and schedules another refresh. Pausing cancels pending refresh messages and
 * closes the analytics page and event opened in onResume.
 */
package com.pelrirex.xunjia.common.mine;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.customviews.PagerSlidingTabStrip;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class ServiceSortActivity extends BaseActivity {
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private ServiceSortPagerAdapter pagerAdapter;

    /**
     * Index of the visible page. The handler reads it to choose which tab to highlight and which
     * fragment to refresh.
     */
    private int currentPage = 0;

    private TextView titleText;

    // Highlights the current tab, flags every page for refresh and refreshes the current one
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    tabStrip.setSelectedTabColor(currentPage, getResources().getColor(R.color.text_gold_light));
                    // Looks up pages 0 to map size minus 1 by title. Pages whose fragment has not
                    // been recorded yet are skipped by the null check.
                    for (int i = 0; i < fragmentsByTitle.size(); i++) {
                        ServiceRankFragment frag = fragmentsByTitle.get(viewPager.getAdapter().getPageTitle
                                (i).toString());
                        if (frag != null) {
                            frag.setNeedRefresh(true);
                        }
                    }
                    String currentTitle = viewPager.getAdapter().getPageTitle(currentPage).toString();
                    ServiceRankFragment currentFrag = fragmentsByTitle.get(currentTitle);
                    if (currentFrag != null) {
                        currentFrag.refresh();
                    }
                    break;
            }
        }
    };

    /**
     * Three pages whose titles come from string resources. The same titles serve as keys into
     * fragmentsByTitle, so the two must stay in step.
     */
    public class ServiceSortPagerAdapter extends FragmentPagerAdapter {
        Resources resources = getResources();
        private final String[] titles = {resources.getString(R.string.service_sort_manage), resources
                .getString(R.string.service_sort_strength), resources.getString(R.string
                .service_sort_hot)};

        public ServiceSortPagerAdapter(FragmentManager fm) {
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
        public Fragment getItem(int position) {
            AppUtils.log("ServiceSortActivity", "position = " + position);
            ServiceRankFragment serviceFragment = ServiceRankFragment.newInstance(position);
            // Records the new fragment so the handler can reach it later by its page title.
            fragmentsByTitle.put(getPageTitle(position).toString(), serviceFragment);
            return serviceFragment;
        }

        /**
         * FragmentPagerAdapter can hand back a fragment already held by the FragmentManager
         * without calling getItem. Re-registering here keeps the map pointing at the live
         * instance.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item instanceof ServiceRankFragment) {
                fragmentsByTitle.put(getPageTitle(position).toString(), (ServiceRankFragment) item);
            }
            return item;
        }
    }

    /**
     * Filled only by the adapter, so it holds at most one fragment per title.
     */
    private Map<String, ServiceRankFragment> fragmentsByTitle = new HashMap<String, ServiceRankFragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_news_main);
        super.onCreate(savedInstanceState);
    }

    private void setupTabs() {
        tabStrip.setViewPager(viewPager);
        tabStrip.setDividerColorResource(R.color.transparent);
        tabStrip.setTextColorResource(R.color.text_gray);
        tabStrip.setTabBackground(R.color.transparent);

        final Display display = getWindowManager().getDefaultDisplay();

        // Each tab gets a third of the display width, matching the three titles. A 1080 px wide
        // screen gives 360 px per tab.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(display.getWidth() / 3,
                LinearLayout.LayoutParams.MATCH_PARENT);
        tabStrip.setTabParams(params);
    }

    /**
     * Starts on the first page and delays the refresh by 300 ms before the handler runs.
     */
    private void resetAndRefresh() {
        currentPage = 0;
        handler.sendEmptyMessageDelayed(0, 300);
    }

    @Override
    protected void onResume() {
        Analytics.onPageStart(this, "ServiceSortActivity");
        Analytics.onEventBegin(this, "XTARank");
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops any pending refresh so the handler does not touch fragments while the activity is
        // paused.
        handler.removeMessages(0);
        Analytics.onEventEnd(this, "XTARank");
        Analytics.onPageEnd(this, "ServiceSortActivity");
    }

    @Override
    public void initParams() {
    }

    @Override
    public void initViews() {
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tbTitle);
        viewPager = (ViewPager) findViewById(R.id.pvNews);
        titleText = (TextView) findViewById(R.id.tvTitle);
    }

    /**
     * The pager must have its adapter before the tab strip is bound to it, and the refresh comes
     * last, once both exist.
     */
    @Override
    public void initData() {
        setTitleText();
        setupViewPager();
        setupTabs();
        resetAndRefresh();
    }

    @Override
    public void initListeners() {
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.finishActivity(ServiceSortActivity.this);
            }
        });

        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                updateTabAnalytics(position);
                // Each selection schedules a refresh 100 ms later. Fast swipes can queue several,
                // and each one acts on the latest currentPage.
                handler.sendEmptyMessageDelayed(0, 100);
            }

            // Logs one XTARank label per known position. Any other position logs nothing.
            private void updateTabAnalytics(int position) {
                switch (position) {
                    case 0:
                        Analytics.onEvent(ServiceSortActivity.this, "XTARank", "经营");
                        break;
                    case 1:
                        Analytics.onEvent(ServiceSortActivity.this, "XTARank", "实力");
                        break;
                    case 2:
                        Analytics.onEvent(ServiceSortActivity.this, "XTARank", "人气");
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key release by finishing through AppUtils, and the event is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppUtils.finishActivity(this);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void setTitleText() {
        titleText.setText(R.string.service_sort_title);
    }

    private void setupViewPager() {
        pagerAdapter = new ServiceSortPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Converts 4 dp to pixels for the current screen. At a density of 3.0 this gives 12 px
        // between pages.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
    }
}
