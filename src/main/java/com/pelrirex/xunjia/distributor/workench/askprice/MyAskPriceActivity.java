/*
 * Hosts two ask-price tabs, AskPricePulishFragment and AskPriceReceiveFragment, in a ViewPager
 * driven by a PagerSlidingTabStrip. The pager adapter creates each fragment once and stores it in
 * a field, so the activity can reach it later. The first display and every page change post
 * message 0 to a handler after a delay. The handler cancels both fragments' requests, shows the
 * selected tab's cached model or makes that fragment reload, and highlights the tab. Public
 * methods bind avatar and name clicks, open a user's home page, and hand out the alert layout or a
 * refresh dialog.
 */
package com.pelrirex.xunjia.distributor.workench.askprice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.customviews.PagerSlidingTabStrip;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ContactsStore;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.mine.OtherHomePageActivity;
import com.pelrirex.xunjia.common.peer.contacts.entities.Contacts;
import com.pelrirex.xunjia.distributor.workench.askprice.entities.AskPriceModel;

import java.io.IOException;

/**
 * 我的询价
 */
public class MyAskPriceActivity extends FragmentActivity {

    private PagerSlidingTabStrip tabStrip;
    private ViewPager newsPager;

    /**
     * Index of the selected tab, 0 or 1. It starts at 0 and is changed only by onPageSelected.
     */
    private int currentPage = 0;
    public boolean isReady = true;
    public boolean isRefreshing = true;

    private LinearLayout alertLayout;

    private AskPricePulishFragment firstTabFragment;
    private AskPriceReceiveFragment secondTabFragment;

    private TabPagerAdapter pagerAdapter;
    private TextView titleView;
    /**
     * Cached data for each tab, public so other code can fill it. When a model is non-null,
     * refreshCurrentTab shows it instead of reloading.
     */
    public AskPriceModel firstTabModel;
    public AskPriceModel secondTabModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cert);

        // Order matters: initViews must run first because the later steps use its views. initPager
        // must also set the adapter before initTabs attaches the strip to the pager.
        initViews();
        initTitle();
        initPager();
        initTabs();
        initListeners();
        restoreCurrentPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same page name is passed in onPause, so the two analytics calls pair up.
        Analytics.onPageResume(this, "MyAskPriceActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPagePause(this, "MyAskPriceActivity");
    }

    private void initViews() {
        alertLayout = (LinearLayout) findViewById(R.id.llAlert);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tbTitle);
        newsPager = (ViewPager) findViewById(R.id.pvNews);
        titleView = (TextView) findViewById(R.id.tvTitle);
    }

    /**
     * Returns the alert container found in initViews, which stays null until onCreate has run.
     */
    public LinearLayout getAlertLayout() {
        return alertLayout;
    }

    private void initTitle() {
        titleView.setText(R.string.ask_price_title);
    }

    private void initPager() {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        newsPager.setAdapter(pagerAdapter);
        // Converts 4dp to pixels for the current screen; at density 2.0 that gives 8px between
        // pages.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        newsPager.setPageMargin(pageMargin);
    }

    private void initTabs() {
        tabStrip.setViewPager(newsPager);
        tabStrip.setDividerColorResource(R.color.transparent);
        tabStrip.setTextColorResource(R.color.text_gray);
        tabStrip.setTabBackground(R.color.transparent);

        Display display = getWindowManager().getDefaultDisplay();
        // Each tab gets half the display width, so the two tabs fill the strip; on a 1080px
        // display each is 540px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(display.getWidth() / 2,
                LinearLayout.LayoutParams.MATCH_PARENT);
        tabStrip.setTabParams(params);

    }

    private void restoreCurrentPage() {
        newsPager.setCurrentItem(currentPage);
        // The refresh is posted 500ms later rather than run now, which gives the adapter time to
        // create the fragments. If a fragment is still null, refreshCurrentTab skips it.
        handler.sendEmptyMessageDelayed(0, 500);
    }

    private void initListeners() {
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.goBack(MyAskPriceActivity.this);
            }
        });

        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The new index is stored before posting, so the handler refreshes and colors the
                // page just selected.
                MyAskPriceActivity.this.currentPage = position;
                handler.sendEmptyMessageDelayed(0, 100);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void refreshCurrentTab() {
        // Both fragments' requests are cancelled first, so a load still running for the tab just
        // left does not keep going.
        cancelTasks();
        switch (currentPage) {
            case 0:
                if (firstTabFragment != null) {
                    // A cached model is shown directly; the fragment reloads only when the model
                    // is null.
                    if (firstTabModel != null) {
                        firstTabFragment.showModel(firstTabModel);
                    } else {
                        firstTabFragment.reload();
                    }
                }
                break;
            case 1:
                if (secondTabFragment != null) {
                    if (secondTabModel != null) {
                        secondTabFragment.showModel(secondTabModel);
                    } else {
                        secondTabFragment.reload();
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * Handler created with the activity on the main thread. Only what == 0 is handled, and other
     * messages are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    refreshCurrentTab();
                    // Recolors the selected tab gold after its content has been refreshed.
                    tabStrip.setCurrentTabColor(currentPage,
                            getResources().getColor(R.color.text_gold_light));
                    break;
            }
        }
    };


    public void onUserClicked(AskPriceModelDataItem item) {
        // A null userInfo means no one is logged in, so an alert is shown in alertLayout instead
        // of opening a page.
        if (UserSession.userInfo != null) {
            // Requires item.getUser() to be non-null.
            openHomePage(item.getUser().getUid(), item.getUser().getName());
        } else {
            ToastUtils2.showAlert(this,
                    R.string.warn_login_to_view_personal_page, alertLayout);
        }
    }

    /**
     * 绑定listview的item里的控件
     */
    public void bindUserClicks(ViewHolder holder, final AskPriceModelDataItem item) {
        // The icon and the business name both lead to the same onUserClicked call for this row's
        // item.
        holder.getView(R.id.ivIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onUserClicked(item);
            }
        });
        holder.getView(R.id.tvBusiName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onUserClicked(item);
            }
        });
    }

    private void openHomePage(String userId, String userName) {
        ContactsStore store = ContactsStore.getInstance(this);
        Contacts mContacts = null;
        try {
            // Reads the contacts stored for the logged-in user's uid, not for the clicked user.
            mContacts = store.readContacts(UserSession.userInfo.uid);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Either exception leaves mContacts null, and then no page opens. The home page for userId
        // is launched only when that read returned contacts.
        if (mContacts != null) {
            AppUtils.launch(this,
                    OtherHomePageActivity.createIntent(this, userId));
        }
    }

    /**
     * Same as createRefreshDialog; the caller keeps the returned dialog.
     */
    public AlertDialog showRefreshDialog() { return createRefreshDialog(); }

    /**
     * Alias for bindUserClicks.
     */
    public void bindItemClick(ViewHolder holder, AskPriceModelDataItem item) { bindUserClicks(holder, item); }

    /**
     * Each null check is needed because a fragment exists only after the adapter has created it.
     */
    public void cancelTasks() {
        if (firstTabFragment != null) {
            firstTabFragment.cancelRequest();
        }
        if (secondTabFragment != null) {
            secondTabFragment.cancelRequest();
        }
    }

    public class TabPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
        /**
         * Field initializers run top to bottom, so resources must stay above titles, which reads
         * it. Swapping them would throw a NullPointerException.
         */
        Resources resources = getResources();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        private final String[] titles = resources.getStringArray(R.array.my_ask_price_top);

        @Override
        public int getCount() {
            // The tab count comes from the string array, while getItem builds fragments only for
            // positions 0 and 1 and returns null for any other position.
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    // Each fragment is created once and kept in an activity field, so
                    // refreshCurrentTab and cancelTasks can reach it.
                    if (firstTabFragment == null) {
                        firstTabFragment = new AskPricePulishFragment();
                    }
                    fragment = firstTabFragment;
                    break;
                case 1:
                    if (secondTabFragment == null) {
                        secondTabFragment = new AskPriceReceiveFragment();
                    }
                    fragment = secondTabFragment;
                    break;
            }

            return fragment;
        }
    }

    public AlertDialog createRefreshDialog() {
        // Shows a progress dialog with the news_refreshing text and returns it, so the caller can
        // dismiss it.
        return AppUtils.showProgressDialog((Context) this, R.string.news_refreshing);
    }
}
