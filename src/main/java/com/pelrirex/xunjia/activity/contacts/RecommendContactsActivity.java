/*
 * Shows recommended contacts in four RecommendFragment pages, one per category title, with a
 * sliding tab strip over a ViewPager. A title-bar button opens the group-message publisher at the
 * DIRECTORY entrance. The adapter records each fragment in a map keyed by its page title, whether
 * the fragment is new or restored by the pager. Handler message 0 runs selectTab, which colours
 * the current tab, marks recorded fragments inactive and calls onSelected on the current one. It
 * is sent 300 ms after setup and 100 ms after each page change, with currentPosition as the state
 * the listener and handler share.
 */
package com.pelrirex.xunjia.activity.contacts;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.f;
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
import com.pelrirex.xunjia.activity.msgbox.PublishGroupMsgActivity;
import com.pelrirex.xunjia.fragment.RecommendFragment;
import com.pelrirex.xunjia.util.ActivityTransition;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AppUtils;
import com.xinxin.tool.BaseActivity;

import de.keyboardsurfer.android.widget.crouton.PagerSlidingTabStrip;

import java.util.HashMap;
import java.util.Map;

/**
 * @描述 可能认识联系人Activity
 */
@SuppressLint("HandlerLeak")
public class RecommendContactsActivity extends BaseActivity implements View.OnClickListener {
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private RecommendPagerAdapter pagerAdapter;
    private TextView titleView;
    private Button rightButton;
    /**
     * The page last reported by the page listener, starting at 0. selectTab reads it through the
     * handler.
     */
    private int currentPosition = 0;
    /**
     * Keyed by the localized page title, so fragments are found by title and not by index. Two
     * identical titles would share one entry.
     */
    private Map<String, RecommendFragment> fragments = new HashMap<>();
    /**
     * Message 0 applies the selection for currentPosition after a delay rather than inside the
     * page callback.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    selectTab(currentPosition);
                    break;
            }
        }
    };

    /**
     * The four title strings fix the page count at four.
     */
    public class RecommendPagerAdapter extends f {
        Resources resources = getResources();
        private final String[] titles = new String[] {
                resources.getString(R.string.type_recommend_contacts_all),
                resources.getString(R.string.type_recommend_contacts_same_busi_type),
                resources.getString(R.string.type_recommend_contacts_same_area),
                resources.getString(R.string.type_recommend_contacts_same_company)
        };

        public RecommendPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment a(final int position) {
            AppUtils.log("RecommendContactsActivity", "position = " + position);
            // Each call builds a new fragment for the position and overwrites that title's map
            // entry.
            final RecommendFragment fragment = RecommendFragment.newInstance(position);
            fragments.put(getPageTitle(position).toString(), fragment);
            return fragment;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // Restored fragments also replace the entry, so the map always holds the instance the
            // pager shows.
            final Object item = super.instantiateItem(container, position);
            if (item instanceof RecommendFragment) {
                fragments.put(getPageTitle(position).toString(), (RecommendFragment) item);
            }
            return item;
        }

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        setContentView(R.layout.activity_recommend_contacts);
        super.onCreate(savedInstanceState);
        AppUtils.log("RecommendContactsActivity", "onCreate");
    }

    @Override
    protected void onResume() {
        super.onResume();

        Analytics.onPageStart(this, "RecommendContactsActivity");
        Analytics.onEventBegin(this, "XAB", "可能认识");
    }

    private void selectTab(int position) {
        // The tab colour follows currentPosition, while the fragment lookup below uses the
        // argument. The handler passes currentPosition, so the two match.
        tabStrip.a(currentPosition, getResources().getColor(R.color.bg_orange_fragment_tab_selected));
        // unselectAll
        for (int i = 0; i < fragments.size(); i++) {
            final RecommendFragment fragment =
                    fragments.get((((RecommendPagerAdapter) viewPager.getAdapter()).getPageTitle(i)
                            .toString()));
            if (fragment != null) fragment.setInactive(true);
        }

        // select current
        final String currentTitle =
                ((RecommendPagerAdapter) viewPager.getAdapter()).getPageTitle(position).toString();

        final RecommendFragment fragment = fragments.get(currentTitle);
        // The current page's fragment may not be recorded yet, and then nothing is selected.
        if (fragment != null) fragment.onSelected();
    }

    private void scheduleInitialTab() {
        currentPosition = 0; // 全部联系人
        // The first selection runs 300 ms later, after initData has set up the pager and tab
        // strip.
        handler.sendEmptyMessageDelayed(0, 300);
    }

    private void setupTitleBar() {
        titleView.setText(R.string.contacts_header_recommend);
        AppUtils.applyTitleBackground(this, findViewById(R.id.rlBg));
        rightButton.setBackgroundResource(R.drawable.transparent);
        rightButton.setTextColor(getResources().getColor(R.color.white));
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(getString(R.string.btn_group_send));
    }

    private void setupTabStrip() {
        tabStrip.setViewPager(viewPager);
        tabStrip.setDividerColorResource(R.color.transparent);
        tabStrip.setTextColorResource(R.color.text_gray);
        final Display display = getWindowManager().getDefaultDisplay();
        // Each tab is a quarter of the display width, for example 270 px on a 1080 px screen, one
        // slot for each of the four titles.
        final LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(display.getWidth() / 4, LinearLayout.LayoutParams.MATCH_PARENT);
        tabStrip.setTabParams(params);
    }

    private void setupPager() {
        pagerAdapter = new RecommendPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // 4 dp in pixels for this density, for example 12 px at density 3.0.
        final int pageMargin =
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                        .getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For this result code, only the returned list_position is logged, with -1 when the extra
        // is missing. Nothing else changes.
        if (resultCode == 108) {
            final int position = data.getIntExtra("list_position", -1);
            AppUtils.log("RecommendContactsActivity", "change_position = " + position);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops a pending selection so selectTab does not run while paused.
        handler.removeMessages(0);
        Analytics.onEventEnd(this, "XAB", "可能认识");
        Analytics.onPageEnd(this, "RecommendContactsActivity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Closes on key press and returns true, so the superclass never sees the back key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppUtils.closeActivity(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void openPublish() {
        ActivityTransition.setTransition(R.anim.slide_in_right, R.anim.alpha_out_left);
        final Intent intent = PublishGroupMsgActivity.createIntent(this, false);
        intent.putExtra("Entrance", PublishGroupMsgActivity.PublishEntrance.DIRECTORY);
        startActivity(intent);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                AppUtils.closeActivity(this);
                break;
            case R.id.btnTitleRight:
                openPublish();
                break;
        }
    }

    @Override
    public void initVariables() {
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
        setupTabStrip();
        scheduleInitialTab();
    }

    @Override
    public void setListeners() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        rightButton.setOnClickListener(this);
        final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(final int arg0) {
            }

            @Override
            public void onPageScrolled(final int arg0, final float arg1, final int arg2) {
            }

            @Override
            public void onPageSelected(final int arg0) {
                // Earlier pending messages are not removed, so quick swipes can run selectTab
                // several times, each with the latest position.
                currentPosition = arg0;
                handler.sendEmptyMessageDelayed(0, 100);
            }
        };
        // The listener is registered on the tab strip, which was given the pager in setupTabStrip.
        tabStrip.setOnPageChangeListener(pageChangeListener);
    }

}
