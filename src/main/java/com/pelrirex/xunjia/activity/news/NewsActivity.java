/*
 * Shows news lists in a ViewPager whose tab titles come from the news_top string array, with a
 * PagerSlidingTabStrip above it and a title bar holding back and right buttons. TabPagerAdapter
 * creates a NewsListFragment per page and records it in tabFragments under its title. Selecting a
 * page or resuming posts message 0 to tabHandler after a delay; the handler hides every recorded
 * fragment, shows the current one and begins its analytics event, while leaving a page or pausing
 * ends the event for currentPage. The right button opens the user's comments when someone is
 * logged in and the login screen otherwise.
 */
package com.pelrirex.xunjia.activity.news;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.d;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.account.LoginActivity;
import com.pelrirex.xunjia.fragment.NewsListFragment;
import com.pelrirex.xunjia.util.ActivityTransition;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.PrefUtil;
import com.xinxin.tool.BaseActivity;

import de.keyboardsurfer.android.widget.crouton.PagerSlidingTabStrip;

import java.util.HashMap;
import java.util.Map;

public class NewsActivity extends BaseActivity implements View.OnClickListener{

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private TextView titleView;
    private ImageView rightImage;

    private TabPagerAdapter pagerAdapter;
    /**
     * Index of the page whose analytics event is open; onPageSelected ends that event before
     * replacing it.
     */
    private int currentPage;
    private Handler tabHandler;

    /**
     * Filled by TabPagerAdapter as pages are created and read by tabHandler; a page not yet
     * created has no entry.
     */
    private Map<String, NewsListFragment> tabFragments;

    public NewsActivity() {
        // Created in the constructor without a Looper, so it binds to the main thread that builds
        // the activity and handles messages there alongside the views.
        tabHandler = new Handler() {
            // Message 0: highlight the current tab, hide all fragments, then show the current one.
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        tabStrip.a(currentPage, getResources().getColor(R.color.bg_orange_fragment_tab_selected));
                        NewsListFragment fragment;
                        // Only fragments already created are found by title; the rest are skipped
                        // by the null check.
                        for(int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                            String title = ((TabPagerAdapter) viewPager.getAdapter()).getPageTitle(i).toString();
                            fragment = tabFragments.get(title);
                            if (fragment != null) {
                                fragment.onTabHidden();
                            }
                        }
                        String title = ((TabPagerAdapter) viewPager.getAdapter()).getPageTitle(currentPage).toString();
                        fragment = tabFragments.get(title);

                        // The begin event is sent here, after the delay, so a fast swipe across
                        // pages begins an event only for the page it settles on.
                        reportTabSelected(currentPage);
                        if (fragment != null) {
                            fragment.onTabShown();
                        }
                        break;
                }
            };
        };
        tabFragments = new HashMap<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_news_main);
        super.onCreate(savedInstanceState);
    }

    /**
     * Positions 0 to 7 each begin an XNews event with a fixed label, and any other position sends
     * nothing, so tabs past the eighth are not counted. reportTabLeft uses the same labels so each
     * begin meets its end.
     */
    private void reportTabSelected(int position) {
        switch (position) {
            case 0:
                Analytics.onEventBegin(this, "XNews", "热点");
                break;
            case 1:
                Analytics.onEventBegin(this, "XNews", "资讯");
                break;
            case 2:
                Analytics.onEventBegin(this, "XNews", "旅行社");
                break;
            case 3:
                Analytics.onEventBegin(this, "XNews", "景点");
                break;
            case 4:
                Analytics.onEventBegin(this, "XNews", "电商");
                break;
            case 5:
                Analytics.onEventBegin(this, "XNews", "交通");
                break;
            case 6:
                Analytics.onEventBegin(this, "XNews", "访谈");
                break;
            case 7:
                Analytics.onEventBegin(this, "XNews", "推荐");
                break;
            default:
                break;
        }
    }

    private void reportTabLeft(int position) {
        switch (position) {
            case 0:
                Analytics.onEventEnd(this, "XNews", "热点");
                break;
            case 1:
                Analytics.onEventEnd(this, "XNews", "资讯");
                break;
            case 2:
                Analytics.onEventEnd(this, "XNews", "旅行社");
                break;
            case 3:
                Analytics.onEventEnd(this, "XNews", "景点");
                break;
            case 4:
                Analytics.onEventEnd(this, "XNews", "电商");
                break;
            case 5:
                Analytics.onEventEnd(this, "XNews", "交通");
                break;
            case 6:
                Analytics.onEventEnd(this, "XNews", "访谈");
                break;
            case 7:
                Analytics.onEventEnd(this, "XNews", "推荐");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        scheduleTabRefresh();
        Analytics.onPageStart(this, "NewsActivity");
        AppUtils.log("NewsActivity", "onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.log("NewsActivity", "onPause");
        try {
            // Ends the current tab's event and the page, and removes a pending message 0 so no
            // refresh runs while paused; exceptions here are caught and ignored.
            reportTabLeft(currentPage);
            Analytics.onPageEnd(this, "NewsActivity");
            tabHandler.removeMessages(0);
        } catch (Exception e) {

        }
    }

    private void scheduleTabRefresh() {
        // The delayed message both shows the current fragment and begins its event, 300 ms after
        // each resume.
        tabHandler.sendEmptyMessageDelayed(0, 300);
    }

    private void initTabStrip() {
        tabStrip.setViewPager(viewPager);
        tabStrip.setDividerColorResource(R.color.transparent);
        tabStrip.setTextColorResource(R.color.text_gray);
        // Each tab gets a quarter of the display width less AppUtils.dipToPx(this, 12.0F); on a
        // 1080-px display with a 36-px result, 270 - 36 = 234 px per tab.
        int width = getWindowManager().getDefaultDisplay().getWidth()/4 - AppUtils.dipToPx(this, 12.0F);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
        tabStrip.setTabParams(params);
    }

    private void initTitleBar() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        titleView.setText(R.string.news_title);
        rightImage.setVisibility(View.VISIBLE);
        rightImage.setImageResource(R.drawable.btn_msg);
    }

    private void initViewPager() {
        pagerAdapter = new TabPagerAdapter(e());
        viewPager.setAdapter(pagerAdapter);
        // applyDimension multiplies 4 by the display density, e.g. 12 px at density 3.0.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * getCount returns the length of the news_top array, read once when the adapter is built, so
     * that array alone sets how many pages exist.
     */
    public class TabPagerAdapter extends android.support.v4.app.f {
        /**
         * Declared before titles because field initialisers run in order and titles reads it.
         */
        Resources resources = NewsActivity.this.getResources();
        final String[] titles = resources.getStringArray(R.array.news_top);

        public TabPagerAdapter(d fm) {
            super(fm);
        }

        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        public int getCount() {
            return titles.length;
        }

        /**
         * Builds a fresh NewsListFragment for the position and stores it under its title,
         * replacing any earlier entry; two positions with the same title would share one key,
         * leaving only the later fragment reachable by the handler.
         */
        @Override
        public Fragment a(int position) {
            AppUtils.log("NewsActivity", "position = " + position);
            NewsListFragment fragment = NewsListFragment.newInstance(position);
            tabFragments.put(getPageTitle(position).toString(), fragment);
            return fragment;
        }
    }

    private void goToLogin() {
        ActivityTransition.setAnimation(R.anim.slide_in_right, R.anim.alpha_out_left);
        startActivityForResult(LoginActivity.createIntent(NewsActivity.this, 1000), 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.ivTitleRight:
                // A non-null AppConfig.currentUser counts as logged in; the new-comment flag is
                // then cleared for that user's uid after the comment screen is started.
                if(AppConfig.currentUser != null) {
                    ActivityTransition.setAnimation(R.anim.slide_in_right, R.anim.alpha_out_left);
                    startActivity(new Intent(this, NewsMyCommentActivity.class));

                    PrefUtil.setHasNewComment(this, false, AppConfig.currentUser.uid);
                } else {
                    goToLogin();
                }
                break;
        }
    }

    @Override
    public void readIntentExtras() {

    }

    @Override
    public void findViews() {
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tbTitle);
        viewPager = (ViewPager) findViewById(R.id.pvNews);
        titleView = (TextView) findViewById(R.id.tvTitle);
        rightImage = (ImageView) findViewById(R.id.ivTitleRight);
    }

    @Override
    public void initViews() {
        // initViewPager runs before initTabStrip, so the pager already has its adapter when the
        // strip is attached to it.
        initTitleBar();
        initViewPager();
        initTabStrip();
        // Page 0 is the pager's first page, so the first refresh after onResume shows and reports
        // it.
        currentPage = 0;
    }

    @Override
    public void bindListeners() {
        rightImage.setOnClickListener(this);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int location) {
                AppUtils.log("NewsActivity", "onPageSelected = " + location);
                // Ends the left page's event before currentPage moves, so begins and ends stay
                // paired by index.
                reportTabLeft(currentPage);
                currentPage = location;
                // Uses a shorter delay than onResume. Any pending refresh is removed first, so
                // quick swipes leave a single refresh, which uses the latest currentPage.
                tabHandler.removeMessages(0);
                tabHandler.sendEmptyMessageDelayed(0, 100);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }
}
