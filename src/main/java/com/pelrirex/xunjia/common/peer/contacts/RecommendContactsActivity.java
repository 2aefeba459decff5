/*
 * Shows recommended contacts as a four-tab pager of RecommendFragment pages, with a title-bar
 * button that opens group messaging. The pager adapter records each fragment in fragmentMap under
 * its tab title, both when it creates one and when the fragment manager hands back an existing
 * one. Choosing a tab stores its index in currentPage and posts handler message 0 after 100 ms; at
 * start-up it is posted after 300 ms. Message 0 highlights the tab, marks the refresh finished on
 * every recorded fragment, and asks the selected one to load if it has no data. Pausing removes a
 * pending message 0.
 */
package com.pelrirex.xunjia.common.peer.contacts;

import android.annotation.SuppressLint;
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
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.appcenter.touristcircle.RecommendFragment;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.customviews.PagerSlidingTabStrip;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.message.PublishGroupMsgActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 可能认识.
 */
@SuppressLint("HandlerLeak")
public class RecommendContactsActivity extends BaseActivity implements
        View.OnClickListener {

    private ViewPager viewPager;
    private TextView titleView;
    private RecommendContactsPagerAdapter pagerAdapter;
    private Button rightButton;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Index of the selected tab. It is written by the page listener and scheduleInitialPage, and
     * read when message 0 runs.
     */
    private int currentPage = 0;

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                selectPage(currentPage);
                break;
            default:
                break;
            }
        }
    };

    /**
     * Keyed by page title, so the four titles must be distinct, or one fragment would replace
     * another in the map.
     */
    private Map<String, RecommendFragment> fragmentMap = new HashMap<String, RecommendFragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_recommend_contacts);
        super.onCreate(savedInstanceState);
        AppUtils.log("RecommendContactsActivity", "onCreate");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onPageStart(this, "RecommendContactsActivity");
        Analytics.onEvent(this, "XAB", "可能认识");
    }

    /**
     * The loop visits positions 0 up to fragmentMap.size() minus one and finds each fragment by
     * that position's title. If only pages 0 and 1 have been created, both are marked finished. A
     * page not yet created gives null and is skipped.
     */
    private void selectPage(int current) {
        tabStrip.setSelectedTabColor(currentPage,
                getResources().getColor(R.color.bg_orange_fragment_tab_selected));
        for (int n = 0; n < fragmentMap.size(); n++) {
            RecommendFragment f = fragmentMap.get(viewPager.getAdapter()
                    .getPageTitle(n).toString());
            if (f != null) {
                f.setRefreshFinished(true);
            }
        }
        RecommendFragment f = fragmentMap.get(viewPager.getAdapter()
                .getPageTitle(current).toString());
        if (f != null) {
            f.refreshIfEmpty();
        }
    }

    /**
     * The delay gives the pager time to create its first fragments. If the lookup ran before that,
     * the map would be empty and nothing would load.
     */
    private void scheduleInitialPage() {
        currentPage = 0;
        handler.sendEmptyMessageDelayed(0, 300);
    }

    private void setupTitleBar() {
        titleView.setText(R.string.contacts_header_recommend);
        AppUtils.adjustForStatusBar(this, findViewById(R.id.rlBg));
        rightButton.setBackgroundResource(R.drawable.transparent);
        rightButton.setTextColor(getResources().getColor(
                R.color.title_bar_right_btn_text));
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(getString(R.string.btn_group_send));
        // Padding is 15 dp on the left, 10 dp at top and bottom, and none on the right.
        int top = AppUtils.dpToPx(this, 10);
        int left = AppUtils.dpToPx(this, 15);
        rightButton.setPadding(left, top, 0, top);
    }

    private void setupTabs() {
        tabStrip.setViewPager(viewPager);
        tabStrip.setDividerColorResource(R.color.transparent);
        tabStrip.setTextColorResource(R.color.text_gray);

        // Each tab is a quarter of the screen width, to fit the four titles; a 1080 px wide
        // display gives 270 px tabs.
        Display display = getWindowManager().getDefaultDisplay();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(display.getWidth()
                / 4, LinearLayout.LayoutParams.MATCH_PARENT);

        tabStrip.setTabParams(params);
    }

    private void setupPager() {
        pagerAdapter = new RecommendContactsPagerAdapter(
                getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // 4 dp converted to pixels for the current density, for example 12 px at a density of 3.
        int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                        .getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For result code 108, list_position is read (-1 when absent) and only logged.
        if (resultCode == 108) {
            int position = data.getIntExtra("list_position", -1);
            AppUtils.log("RecommendContactsActivity", "change_position = "
                    + position);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops a queued selection from running after the screen has left the foreground.
        handler.removeMessages(0);
        Analytics.onEventEnd(this, "XAB", "可能认识");
        Analytics.onPageEnd(this, "RecommendContactsActivity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppUtils.finishActivity(this);
            // Returning true consumes the back key, so the superclass does not handle it too.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ivBack:
            AppUtils.finishActivity(this);
            break;
        case R.id.btnTitleRight:
            openGroupMessage();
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
        viewPager = (ViewPager) findViewById(R.id.vpContacts);
        titleView = (TextView) findViewById(R.id.tvTitle);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tbTitle);
        rightButton = (Button) findViewById(R.id.btnTitleRight);
    }

    @Override
    public void initData() {
        setupTitleBar();
        setupPager();
        setupTabs();
        scheduleInitialPage();
    }

    @Override
    public void initListeners() {

        findViewById(R.id.ivBack).setOnClickListener(this);
        rightButton.setOnClickListener(this);
        // Rapid swipes can queue several message 0s; each one uses the latest currentPage when it
        // runs.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                handler.sendEmptyMessageDelayed(0, 100);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    private void openGroupMessage() {
        Intent intent = PublishGroupMsgActivity.createIntent(this);
        AppUtils.startActivity(this, intent);
    }

    /**
     * An inner class, so it can call getResources and fill the activity's fragmentMap.
     */
    public class RecommendContactsPagerAdapter extends FragmentPagerAdapter {

        Resources resources = getResources();

        /**
         * This array order sets the page order and the map keys; getCount follows its length,
         * which is 4.
         */
        private final String[] titles = {
                resources.getString(R.string.type_recommend_contacts_all),
                resources.getString(R.string.type_recommend_contacts_same_busi_type),
                resources.getString(R.string.type_recommend_contacts_same_area),
                resources.getString(R.string.type_recommend_contacts_same_company)
                };

        public RecommendContactsPagerAdapter(FragmentManager fm) {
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
            AppUtils.log("RecommendContactsActivity", "position = " + position);
            // The page position is passed to the fragment, so each tab gets its own fragment.
            // FragmentPagerAdapter calls getItem only when no fragment exists for that position.
            RecommendFragment fragment = RecommendFragment.newInstance(position);
            fragmentMap.put(getPageTitle(position).toString(), fragment);
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After the activity is recreated, the fragment manager returns the saved fragment
            // without calling getItem. Recording it here keeps the map pointing at the live
            // instance.
            Object item = super.instantiateItem(container, position);
            if (item instanceof RecommendFragment) {
                fragmentMap.put(getPageTitle(position).toString(), (RecommendFragment) item);
            }
            return item;
        }

    }

}
