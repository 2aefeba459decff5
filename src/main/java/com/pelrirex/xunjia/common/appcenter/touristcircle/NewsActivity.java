/*
 * Shows a tabbed news screen: a ViewPager holds one NewsFragmentContent page per string in
 * R.array.news_top, with a PagerSlidingTabStrip above it and a title-bar icon that opens the
 * user's comments or login. The adapter records each fragment it creates or reattaches in
 * fragmentsByTitle, keyed by page title. Page changes and onResume post a delayed message 0. When
 * it fires, selectHandler deselects every recorded fragment, selects the current one and logs that
 * tab's begin event; page changes and onPause log the end event for the tab being left. initViews
 * must run before initData and initListeners, which use the views it finds.
 */
package com.pelrirex.xunjia.common.appcenter.touristcircle;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.account.LoginActivity;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.customviews.PagerSlidingTabStrip;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.AnimUtils;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.UserSession;

import java.util.HashMap;
import java.util.Map;

public class NewsActivity extends BaseActivity implements View.OnClickListener {

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private NewsPagerAdapter pagerAdapter;

    private TextView titleText;
    private ImageView rightIcon;
    /**
     * Index of the selected tab. onPageSelected updates it before message 0 fires, so the handler
     * always reads the latest position.
     */
    private int currentPosition;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity. Only
     * message 0 does anything: it colours the current tab, then notifies the fragments.
     */
    private Handler selectHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    tabStrip.setSelectedTabColor(currentPosition, getResources().getColor(R.color.bg_orange_fragment_tab_selected));

                    String selectedTitle;
                    // Deselect the created fragments, then select the current one
                    for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                        selectedTitle = viewPager.getAdapter().getPageTitle(i).toString();
                        // Pages not yet created have no entry in the map and are skipped.
                        NewsFragmentContent newsFragment = fragmentsByTitle.get(selectedTitle);
                        if (newsFragment != null) {
                            newsFragment.onDeselected();
                        }
                    }
                    String title = viewPager.getAdapter().getPageTitle(currentPosition).toString();
                    NewsFragmentContent newsFragment = fragmentsByTitle.get(title);
                    // The begin event is logged even when the current fragment has not been
                    // recorded yet.
                    logTabEnter(currentPosition);
                    if (newsFragment != null) {
                        newsFragment.onSelected();
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Title-keyed lookup, so two equal titles in news_top would share one entry, with the later
     * fragment overwriting the earlier.
     */
    private Map<String, NewsFragmentContent> fragmentsByTitle;

    public NewsActivity() {
        fragmentsByTitle = new HashMap<String, NewsFragmentContent>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_news_main);
        super.onCreate(savedInstanceState);
    }

    /**
     * Maps tab indices 0 to 7 to an event label under "XNews". Any other index logs nothing.
     */
    private void logTabEnter(int index) {
        switch (index) {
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

    /**
     * Uses the same labels as logTabEnter, so each end event names the same tab as its begin
     * event.
     */
    private void logTabLeave(int index) {
        switch (index) {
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
        // The selection, and with it the tab's begin event, runs 300 ms after resume.
        postDelayedSelect();
        Analytics.onPageStart(this, "NewsActivity");
        AppUtils.log("NewsActivity", "onResume");
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.log("NewsActivity", "onPause");
        try {
            // Ends the current tab's event and cancels any selection still pending, so no
            // selection fires while paused.
            logTabLeave(currentPosition);
            Analytics.onPageEnd(this, "NewsActivity");
            selectHandler.removeMessages(0);
        } catch (Exception e) {
        }
    }

    private void postDelayedSelect() {
        selectHandler.sendEmptyMessageDelayed(0, 300);
    }

    private void setupTabStrip() {

        tabStrip.setViewPager(viewPager);
        tabStrip.setDividerColorResource(R.color.transparent);
        tabStrip.setTextColorResource(R.color.text_gray);
        int px = 12;
        // Each tab is a quarter of the display width minus 12 dp, converted by AppUtils.dip2px.
        // For example, a 1080 px screen gives 270 px minus that amount, using integer division.
        int width = (getWindowManager().getDefaultDisplay().getWidth() / 4) - AppUtils.dip2px(this, px);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
        tabStrip.setTabParams(params);

    }

    private void setupTitleBar() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        titleText.setText(R.string.news_title);
        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setImageResource(R.drawable.btn_news_chat);
    }

    private void setupViewPager() {
        pagerAdapter = new NewsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Converts 4 dp to pixels; at density 2.0 this gives 8 px, and the int cast drops any
        // fraction.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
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

    //新闻我评论的登录事件
    private void openLogin() {
        AnimUtils.setPendingTransition(R.anim.slide_in_right, R.anim.alpha_out_left);
        // Starts login with type 1000 and request code 0.
        Intent intent = LoginActivity.createIntentWithType(this, 1000);
        startActivityForResult(intent, 0);
    }

    //有事件的View
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        //左上角回退
        case R.id.ivBack:
            finish();
            break;
        //新闻我评论的入口
        case R.id.ivTitleRight:
            // A null UserSession.userInfo sends the user to login instead of the comment list.
            if (UserSession.userInfo != null) {
                AnimUtils.setPendingTransition(R.anim.slide_in_right, R.anim.alpha_out_left);
                Intent intent = new Intent(this, NewsMyCommentActivity.class);
                startActivity(intent);
            } else {
                openLogin();
            }
            break;
        default:
            break;
        }

    }

    @Override
    public void initParams() {

    }

    @Override
    public void initViews() {
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tbTitle);
        viewPager = (ViewPager) findViewById(R.id.pvNews);
        titleText = (TextView) findViewById(R.id.tvTitle);
        rightIcon = (ImageView) findViewById(R.id.ivTitleRight);
    }

    @Override
    public void initData() {
        setupTitleBar();
        setupViewPager();
        setupTabStrip();
        // Starts at 0 to match the page the ViewPager first shows.
        currentPosition = 0;
    }

    @Override
    public void initListeners() {
        rightIcon.setOnClickListener(this);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                AppUtils.log("NewsActivity", "onPageSelected = " + position);
                // The old tab's end event is logged, if its begin has run, before currentPosition
                // moves on.
                if (!selectHandler.hasMessages(0)) {
                    logTabLeave(currentPosition);
                }
                currentPosition = position;
                // Quick swipes replace any pending message, so only the final position is selected.
                selectHandler.removeMessages(0);
                // Page swipes use a 100 ms delay, shorter than the 300 ms used on resume.
                selectHandler.sendEmptyMessageDelayed(0, 100);

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    /**
     * Supplies one page per title in news_top; getCount and getPageTitle both read the same array.
     */
    public class NewsPagerAdapter extends FragmentPagerAdapter {
        Resources resources = NewsActivity.this.getResources();
        /**
         * Field initializers run when the adapter is constructed, so the titles are read once from
         * resources that the enclosing activity already has.
         */
        final String[] titles = resources.getStringArray(R.array.news_top);

        public NewsPagerAdapter(FragmentManager fm) {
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

        // Creates the fragment for page i and remembers it under its title
        @Override
        public Fragment getItem(int i) {
            AppUtils.log("NewsActivity", "position = " + i);
            NewsFragmentContent fragment = NewsFragmentContent.newInstance(i);
            fragmentsByTitle.put(getPageTitle(i).toString(), fragment);
            return fragment;
        }

        /**
         * FragmentPagerAdapter can hand back a fragment already held by the FragmentManager
         * without calling getItem, for example after the activity is recreated. The map is
         * therefore refreshed here as well. The cast requires every page to be a
         * NewsFragmentContent.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            fragmentsByTitle.put(getPageTitle(position).toString(), (NewsFragmentContent) item);
            return item;
        }

    }

}
