/*
 * Hosts a two-page contacts screen: a ViewPager shows a directory fragment on page 0 and a
 * personal-contacts fragment on page 1, and two header buttons both follow and drive the selected
 * page. Page changes and resumes post a delayed message 0 to the handler. On delivery it refreshes
 * the visible fragment and starts the analytics event for the current tab, and that event ends
 * when the tab is left or the activity pauses. When data is first loaded, a background thread
 * counts new contacts and moves to page 1 if there are any. currentTab is the shared state that
 * ties the buttons, the pager and analytics together.
 */
package com.pelrirex.xunjia.common.peer.contacts;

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
import android.widget.Button;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ContactsStore;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.message.PublishGroupMsgActivity;

public class ContactsFragmentActivity extends BaseActivity implements View.OnClickListener {

    protected ViewPager viewPager;
    private ContactsPagerAdapter pagerAdapter;
    private Button orderLineButton;
    private Button orderPlaneButton;
    /**
     * Fragment references are filled by the adapter, either when it creates them or when the pager
     * reuses ones held by the fragment manager, so they can be null before the pager first builds
     * a page; the handler checks for that.
     */
    private ContactsCountryFragment countryFragment;
    private MyContactsFragment myContactsFragment;
    /**
     * Index of the page last selected, 0 or 1; the handler reads it to choose what to refresh, and
     * onPause reads it to choose which analytics event to end.
     */
    private int currentTab;

    @Override protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate; initViews looks its views up by id and finds
        // them only once this layout is in place.
        setContentView(R.layout.activity_contacts_main);

        super.onCreate(savedInstanceState);
    }

    /**
     * Starts the timed analytics event for a tab and ignores any index other than 0 or 1;
     * trackTabLeave ends the event of the same name.
     */
    private void trackTabEnter(int tabIndex) {
        switch (tabIndex) {
            case 0:
                Analytics.trackEvent(this, "XContacts", "名录");
                break;
            case 1:
                Analytics.trackEvent(this, "XContacts", "人脉");
                break;

        }
    }

    private void trackTabLeave(int tabIndex) {
        switch (tabIndex) {
            case 0:
                Analytics.trackEventEnd(this, "XContacts", "名录");
                break;
            case 1:
                Analytics.trackEventEnd(this, "XContacts", "人脉");
                break;

        }
    }

    /**
     * Marks exactly one header button as selected for pages 0 and 1; any other index leaves both
     * buttons as they are.
     */
    private void selectTab(int index) {
        switch (index) {
            case 0:
                orderLineButton.setSelected(true);
                orderPlaneButton.setSelected(false);
                break;
            case 1:
                orderLineButton.setSelected(false);
                orderPlaneButton.setSelected(true);
                break;
        }
    }

    /**
     * 查询新增人脉数，有新增时切换到人脉tab
     */
    private void loadNewContacts() {
        // The store is queried on a new thread, and the tab switch is posted back with
        // runOnUiThread because views may only be touched on the main thread. Page 1 is chosen
        // only when the count is above zero: 3 new contacts opens the contacts tab, while 0 leaves
        // the directory shown.
        new Thread(new Runnable() {

            @Override public void run() {
                final int newCount = ContactsStore.getInstance(ContactsFragmentActivity.this)
                    .getNewCount(UserSession.userInfo.uid);
                runOnUiThread(new Runnable() {

                    @Override public void run() {
                        AppUtils.logDebug("ContactsFragmentActivity", "new_contacts = "
                            + newCount);
                        if (newCount > 0) {
                            selectTab(1);
                            viewPager.setCurrentItem(1, true);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Message 0 is the deferred tab-sync signal. It is posted 300 ms after resume and 100 ms after
     * each page change, and pending copies are removed before a new one is posted, so a burst of
     * quick swipes gives a single refresh for the page where the user stops.
     */
    private Handler handler = new Handler() {

        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (currentTab == 0) {
                        if (countryFragment != null) countryFragment.scheduleRefresh();
                    } else if (currentTab == 1) {
                        if (myContactsFragment != null) myContactsFragment.refreshLoginState();
                    }

                    trackTabEnter(currentTab);
                    break;
            }
        }
    };

    @Override protected void onResume() {
        // Scheduling the sync here starts the tab's analytics event again each time the screen
        // comes back, matching the end sent in onPause.
        scheduleTabSync();
        Analytics.onPageStart(this, "ContactsFragmentActivity");
        AppUtils.logDebug("ContactsFragmentActivity", "onResume");
        super.onResume();

    }

    @Override protected void onPause() {
        super.onPause();
        AppUtils.logDebug("ContactsFragmentActivity", "onPause");
        try {
            trackTabLeave(currentTab);
            Analytics.onPageEnd(this, "ContactsFragmentActivity");
            // Removing the pending message keeps a delayed refresh and analytics start from firing
            // after the screen has paused.
            handler.removeMessages(0);
        } catch (Exception e) {}
    }

    private void scheduleTabSync() {
        handler.sendEmptyMessageDelayed(0, 300);
    }

    private void initEmptyState() {
    }

    private void setupViewPager() {

        pagerAdapter = new ContactsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Converts 4 dp to whole pixels for the gap between pages, giving 8 px at a density of
        // 2.0; the cast drops any fraction.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
            .getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);

    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnOrderLine:
                selectTab(0);
                viewPager.setCurrentItem(0, true);
                break;
            case R.id.btnOrderPlane:
                selectTab(1);
                viewPager.setCurrentItem(1, true);
                break;
            case R.id.tvSendRight:
                openPublish();
                break;
        }
    }

    @Override public void initParams() {}

    @Override public void initViews() {
        orderLineButton = (Button) findViewById(R.id.btnOrderLine);
        orderPlaneButton = (Button) findViewById(R.id.btnOrderPlane);
        viewPager = (ViewPager) findViewById(R.id.vpContacts);
        rightText = (TextView) findViewById(R.id.tvSendRight);
    }

    @Override public void initData() {
        initEmptyState();
        setupViewPager();
        // Starts on the directory page; loadNewContacts may move to page 1 later.
        currentTab = 0;
        selectTab(currentTab);
        loadNewContacts();
    }

    @Override public void initListeners() {
        orderLineButton.setOnClickListener(this);
        orderPlaneButton.setOnClickListener(this);
        rightText.setOnClickListener(this);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override public void onPageSelected(int position) {
                AppUtils.logDebug("ContactsFragmentActivity", "onPageSelected = " + position);
                // If no sync message is pending, the previous tab's start event has already fired
                // and must be ended; if one is pending, that start never fired, so no end is sent.
                // Example: swipe from 0 to 1 and back within 100 ms; tab 0 is ended once, and the
                // last post starts tab 0 again.
                if (!handler.hasMessages(0)) {
                    trackTabLeave(currentTab);
                }
                handler.removeMessages(0);
                selectTab(position);
                currentTab = position;
                handler.sendEmptyMessageDelayed(0, 100);

            }

            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override public void onPageScrollStateChanged(int state) {

            }

        });
    }

    /**
     * Right-hand title text; clicks on it open the group message publish screen through
     * openPublish.
     */
    private TextView rightText;

    /**
     * Supplies the two pages, and the page count comes from the title array. Adding a page
     * therefore needs a new title plus a new branch in getItem and in instantiateItem.
     */
    public class ContactsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Declared before tabTitles so that it is already assigned when the title array
         * initializer runs, since field initializers execute in declaration order.
         */
        Resources resources = getResources();
        private final String[] tabTitles = new String[] {
                resources.getString(R.string.contacts_country_title),
                resources.getString(R.string.contacts_mycontacts_title) };

        public ContactsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override public int getCount() {
            return tabTitles.length;
        }

        /**
         * Called by FragmentPagerAdapter only when the fragment manager holds no fragment for the
         * position. It creates the fragment lazily and caches it, and any position beyond 1 falls
         * back to the contacts fragment.
         */
        @Override public Fragment getItem(int position) {
            AppUtils.logDebug("ContactsFragmentActivity", "position = " + position);
            if (position == 0) {
                if (countryFragment == null) {
                    countryFragment = ContactsCountryFragment.newInstance();
                }
                return countryFragment;
            } else if (position == 1) {
                if (myContactsFragment == null) {
                    myContactsFragment = MyContactsFragment.newInstance();
                }
                return myContactsFragment;
            } else return myContactsFragment;

        }

        /**
         * FragmentPagerAdapter can return a fragment restored by the fragment manager without
         * calling getItem. The fields are therefore reassigned from the returned item so they
         * point at the fragments actually shown.
         */
        @Override public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                countryFragment = (ContactsCountryFragment) item;
            } else if (position == 1) {
                myContactsFragment = (MyContactsFragment) item;
            }
            return item;
        }
    }

    private void openPublish() {
        AppUtils.startActivitySafe(ContactsFragmentActivity.this,
            PublishGroupMsgActivity.createIntent(ContactsFragmentActivity.this));
    }

}
