/*
 * Hosts two contact pages in a ViewPager, switched by two tab buttons or by swiping, with a
 * title-bar view that opens the group-message publisher for whichever page is current. The nested
 * adapter creates each page's fragment once and keeps it in activity fields, so the adapter and
 * the Handler share the same instances. Handler message 0 is a delayed "page settled" signal:
 * after onResume or a page change it calls onShown on the current fragment and begins that page's
 * analytics event. onPause and later page changes end the event. currentPosition is the state all
 * of these read, and initViews must run before initData and setListeners because both use the view
 * fields it fills.
 */
package com.pelrirex.xunjia.activity.contacts;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.activity.msgbox.PublishGroupMsgActivity;
import com.pelrirex.xunjia.fragment.contacts.CountryContactsFragment;
import com.pelrirex.xunjia.fragment.contacts.MyContactsFragment;
import com.pelrirex.xunjia.util.ActivityTransition;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.MessageDao;
import com.xinxin.tool.BaseActivity;

/**
 * @描述 通讯录碎片Activity
 */
public class ContactsFragmentActivity extends BaseActivity implements View.OnClickListener {
    private Button countryButton;
    private Button myButton;
    private TextView sendRightView;
    private MyContactsFragment myFragment;
    private CountryContactsFragment countryFragment;
    private ContactsFragmentActivity.ContactsPagerAdapter pagerAdapter;
    protected ViewPager viewPager;
    /**
     * Index of the page on screen, 0 or 1. It is written by initData and onPageSelected, and read
     * by the handler, openPublish and onPause.
     */
    private int currentPosition;
    /**
     * Message 0 is only ever sent delayed: 300 ms from onResume and 100 ms from onPageSelected.
     * Any still-pending copy is removed first on a page change and in onPause, so onShown and the
     * event begin run once, for the page the user stops on.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // A fragment field is null until the adapter has built or restored it. In that
                    // case only the tracking below runs.
                    if (currentPosition == 0) {
                        if (countryFragment != null) {
                            countryFragment.onShown();
                        }
                    } else if (currentPosition == 1) {
                        if (myFragment != null) {
                            myFragment.onShown();
                        }
                    }
                    // The event begun here is ended by untrackPage. onPageSelected skips that end
                    // while this message is still pending, because no begin has happened yet.
                    trackPage(currentPosition);
                    break;
            }
        }
    };

    /**
     * The two titles come from string resources and fix the page count at two. The a override
     * builds each page's fragment lazily into the activity fields.
     */
    public class ContactsPagerAdapter extends f {
        Resources resources = getResources();
        private final String[] titles = new String[]{
                resources.getString(R.string.contacts_country_title), resources.getString(R.string.contacts_mycontacts_title)};

        public ContactsPagerAdapter(final FragmentManager fm) {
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
            Fragment ret = null;
            AppUtils.log("ContactsFragmentActivity", "position = " + position);
            // Any position other than 0 or 1 falls to the last branch and returns myFragment,
            // which can still be null there.
            if (position == 0) {
                if (countryFragment == null) {
                    countryFragment = CountryContactsFragment.newInstance();
                }
                ret = countryFragment;
            } else if (position == 1) {
                if (myFragment == null) {
                    myFragment = MyContactsFragment.newInstance();
                }
                ret = myFragment;
            } else {
                ret = myFragment;
            }
            return ret;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // After a recreation the pager restores its fragments without calling a(), so the
            // fields are taken from what it shows.
            final Object item = super.instantiateItem(container, position);
            // The casts rely on page 0 always holding a CountryContactsFragment and page 1 a
            // MyContactsFragment, the same mapping a uses.
            if (position == 0) {
                countryFragment = (CountryContactsFragment) item;
            } else if (position == 1) {
                myFragment = (MyContactsFragment) item;
            }
            return item;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_contacts_main);
        super.onCreate(savedInstanceState);
    }

    /**
     * Begins the XContacts analytics event, with the label chosen by page index. Indexes other
     * than 0 and 1 do nothing.
     */
    private void trackPage(int position) {
        switch (position) {
            case 0:
                Analytics.onEventBegin(this, "XContacts", "名录");
                break;
            case 1:
                Analytics.onEventBegin(this, "XContacts", "人脉");
                break;
        }
    }

    /**
     * Ends the same event, using the same labels, that trackPage began for that index.
     */
    private void untrackPage(int position) {
        switch (position) {
            case 0:
                Analytics.onEventEnd(this, "XContacts", "名录");
                break;
            case 1:
                Analytics.onEventEnd(this, "XContacts", "人脉");
                break;
        }
    }

    /**
     * Leaves exactly one of the two buttons selected. Any other index leaves both buttons as they
     * were.
     */
    private void selectTab(int i) {
        switch (i) {
            case 0:
                countryButton.setSelected(true);
                myButton.setSelected(false);
                break;
            case 1:
                countryButton.setSelected(false);
                myButton.setSelected(true);
                break;
        }
    }


    /**
     * Reads the count off the main thread, then switches to page 1 on the UI thread when it is
     * above zero. The switch goes through setCurrentItem, so onPageSelected updates
     * currentPosition and tracking as for a swipe.
     */
    private void loadNewContactsCount() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Requires AppConfig.currentUser to be set before initData runs.
                final int newCount = MessageDao.getInstance(ContactsFragmentActivity.this).getNewContactsCount(AppConfig.currentUser.uid);
                ContactsFragmentActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.log("ContactsFragmentActivity", "new_contacts = " + newCount);
                        if (newCount > 0) {
                            selectTab(1);
                            viewPager.setCurrentItem(1, true);
                        }
                    }
                });
            }

        }).start();
    }

    @Override
    protected void onResume() {
        // Schedules onShown and the event begin for the page shown on return.
        scheduleTabRefresh();
        Analytics.onPageStart(this, "ContactsFragmentActivity");
        AppUtils.log("ContactsFragmentActivity", "onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.log("ContactsFragmentActivity", "onPause");
        // Ends the current page's event and drops any pending message 0, so nothing is shown or
        // tracked while paused. Exceptions from these calls are swallowed.
        try {
            untrackPage(currentPosition);
            Analytics.onPageEnd(this, "ContactsFragmentActivity");
            handler.removeMessages(0);
        } catch (Exception e) {

        }

    }

    private void scheduleTabRefresh() {
        handler.sendEmptyMessageDelayed(0, 300);
    }

    private void setupPlaceholder() {
    }

    /**
     * The pager is built on the support FragmentManager, so fragments are kept across
     * configuration changes and come back through instantiateItem.
     */
    private void initViewPager() {
        pagerAdapter = new ContactsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Converts 4 dp to pixels for the screen density, for example 8 px at density 2.0.
        final int pageMargin =
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                        .getDisplayMetrics());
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnContactsCountry:
                selectTab(0);
                // The button state is set at once, and the smooth scroll then triggers
                // onPageSelected for tracking.
                viewPager.setCurrentItem(0, true);
                break;
            case R.id.btnContactsMy:
                selectTab(1);
                viewPager.setCurrentItem(1, true);
                break;
            case R.id.tvSendRight:
                openPublish();
                break;
        }
    }

    private void openPublish() {
        // Both branches use the same transition. Page 0 sends the DIRECTORY entrance. Page 1 sends
        // CONNECTION plus a string extra naming the source fragment.
        if (currentPosition == 0) {
            ActivityTransition.setTransition(R.anim.slide_in_right, R.anim.alpha_out_left);
            final Intent intent = PublishGroupMsgActivity.createIntent(this, false);
            intent.putExtra("Entrance", PublishGroupMsgActivity.PublishEntrance.DIRECTORY);
            startActivity(intent);
        } else if (currentPosition == 1) {
            ActivityTransition.setTransition(R.anim.slide_in_right, R.anim.alpha_out_left);
            final Intent intent = PublishGroupMsgActivity.createIntent(this, false);
            intent.putExtra("Entrance", PublishGroupMsgActivity.PublishEntrance.CONNECTION);
            if (intent != null) {
                intent.putExtra("com.pelrirex.xunjia.msgbox.PublishGroupMsgActivity.KEY_ENTRANCE",
                        "MyContactsFragment");
            }
            startActivity(intent);
        }
    }

    @Override
    public void initVariables() {
    }

    @Override
    public void initViews() {
        countryButton = (Button) findViewById(R.id.btnContactsCountry);
        myButton = (Button) findViewById(R.id.btnContactsMy);
        viewPager = (ViewPager) findViewById(R.id.vpContacts);
        sendRightView = (TextView) findViewById(R.id.tvSendRight);
    }

    @Override
    public void initData() {
        setupPlaceholder();
        initViewPager();

        // Starts on page 0. loadNewContactsCount may move to page 1 once its count arrives.
        currentPosition = 0;
        selectTab(currentPosition);// 默认显示名录
        loadNewContactsCount();// 加载新加数据
    }

    @Override
    public void setListeners() {
        countryButton.setOnClickListener(this);
        myButton.setOnClickListener(this);
        sendRightView.setOnClickListener(this);
        final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(final int arg0) {

            }

            @Override
            public void onPageScrolled(final int arg0, final float arg1, final int arg2) {


            }

            @Override
            public void onPageSelected(final int arg0) {
                AppUtils.log("ContactsFragmentActivity", "onPageSelected = " + arg0);
                // A pending message 0 means the previous page's begin never ran, so its end is
                // skipped too.
                if (!handler.hasMessages(0)) {
                    untrackPage(currentPosition);
                }
                handler.removeMessages(0);
                selectTab(arg0);
                // Updated before scheduling, so the handler acts on the new page. If pages are
                // swiped quickly, only the last one within 100 ms is shown and tracked.
                currentPosition = arg0;
                handler.sendEmptyMessageDelayed(0, 100);
            }
        };
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

}
