/*
 * Shows a three-page pager of enquiry, tail-order and promotion fragments under a tab strip, with
 * a slide-in filter panel. On page 0 the panel offers a type chooser and an area chooser; on pages
 * 1 and 2 it offers a four-option type chooser. A filter click records its choice in filterKind,
 * raises pendingFilter and hides the panel, and the choice reaches the registered listener only
 * when filterCallback runs after the hide. Area choices are kept in separate copies: allAreas
 * holds every area, selectedAreas holds the confirmed choice, and the list adapter edits its own
 * copy until confirm writes it back. A Handler runs tab refreshes, area-list rebuilds and
 * nationwide-box updates as queued messages.
 */
package com.pelrirex.xunjia.distributor.workench.askprice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.account.RegistDetialActivity;
import com.pelrirex.xunjia.common.appcenter.businesinfo.BusinessInfoFragment;
import com.pelrirex.xunjia.common.appcenter.businesinfo.MarketInfoDataListItem;
import com.pelrirex.xunjia.common.appcenter.businesinfo.PromotionFragment;
import com.pelrirex.xunjia.common.appcenter.businesinfo.TailOrderFragment;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.customviews.CenterPictureTextView;
import com.pelrirex.xunjia.common.frame.customviews.PagerSlidingTabStrip;
import com.pelrirex.xunjia.common.frame.data.prefs.UserStore;
import com.pelrirex.xunjia.common.frame.share.ShareHelper;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.ActivityStack;
import com.pelrirex.xunjia.common.frame.utils.AnimUtils;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.CommentPanelController;
import com.pelrirex.xunjia.common.frame.utils.ContactsStore;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.mine.OtherHomePageActivity;
import com.pelrirex.xunjia.common.peer.contacts.entities.Contacts;
import com.pelrirex.xunjia.common.workench.EnquiryFragment;
import com.pelrirex.xunjia.distributor.workench.askprice.entities.XunjiaModelDataItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Besides its own tabs and filters, the activity offers public entry points for sharing an item,
 * opening a user's home page, showing the logout warning and recounting the badge. Each of these
 * checks UserSession.user before acting.
 */
public class AskPriceActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "AskPriceActivity";

    /**
     * Chooses which half of the page-0 filter panel is visible. AREA shows the area list and
     * BUSI_TYPE shows the type options; setFilterPanel swaps them.
     */
    private enum FilterPanel {AREA, BUSI_TYPE}

    private TextView titleView;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;

    private BusinessPagerAdapter pagerAdapter;
    private TextView newBusinessNum;
    private CenterPictureTextView sendButton;
    private ImageView titleRightIcon;



    //for xunjia filter
    private RelativeLayout xunjiaFilterLayout;
    private RelativeLayout filterBgLayout;    //背景

    private LinearLayout xunjiaTypeTitle;   //切换按钮 “类型”,total 2
    private ScrollView xunjiaTypeContent;   //内容区域
    private LinearLayout xunjiaAreaTitle;
    private RelativeLayout xunjiaAreaContent;

    /****************ICONS**************/
    private ImageView ivXjAll;
    private ImageView ivXjDijie;
    private ImageView ivXjZhuanxian;
    private ImageView ivXjZhaofang;
    private ImageView ivXjZhaoche;
    private ImageView ivXjPiaowu;
    private ImageView ivXjOther;

    /****************ITEMS**************/
    private LinearLayout dlgXjAll;
    private LinearLayout dlgXjDijie;
    private LinearLayout dlgXjZhuanxian;
    private LinearLayout dlgXjZhaofang;
    private LinearLayout dlgXjZhaoche;
    private LinearLayout dlgXjPiaowu;
    private LinearLayout dlgXjOther;

    /****************AREA**************/
    private ListView areaListView;
    private LinearLayout confirmButton;
    private LinearLayout quanguoLayout;
    private CheckBox quanguoCheck;

    /**
     * Passed to showAreaList by message 13. When true, the first fill of selectedAreas comes from
     * the user's subscription string and the nationwide row depends on it. When false, the first
     * fill is every area with nationwide on.
     */
    private boolean myOrder;

    /**
     * Index of the visible pager page, from 0 to 2. The send button, the analytics events and the
     * reload paths all read it. onPageSelected updates it only after the old tab's analytics event
     * has been ended.
     */
    private int currentPage;


    /**
     * Bound to the looper of the thread that constructs the activity, so every message below runs
     * there in order. The message codes are: 100 refreshes the current tab, 3 sets the nationwide
     * box from msg.obj, and 13 rebuilds the area list.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Begins the analytics event for the shown tab, marks every existing fragment
                // stale, then asks only the current one to reload if it needs to. The other tabs
                // stay marked and are reloaded by a later refresh while they are shown.
                case 100:
                    onTabShown(currentPage);
                    refreshAllTabs();
                    reloadTab(currentPage);
                    break;
                case 3:
                    // msg.obj must be a Boolean for this unboxing to work. Both the check box and
                    // myQuanguoChecked are set, so the screen and the flag that buildAreaParam
                    // reads stay in step.
                    boolean flag = (Boolean) msg.obj;
                    quanguoCheck.setChecked(flag);
                    myQuanguoChecked = flag;
                    break;

                case 13:
                    AppUtils.log(TAG, "setDlgAreaFilterValue");

                    // The adapter is rebuilt from selectedAreas, so any row checks changed in the
                    // panel but not confirmed are dropped here.
                    showAreaList(myOrder);

                    break;

                default:
                    break;
            }
        }

        // The parameter shadows the activity's currentPage field. Pages 0, 1 and 2 map to the
        // enquiry, tail-order and promotion fragments, and a fragment the pager has not yet
        // created is skipped.
        private void reloadTab(int currentPage) {
            switch (currentPage) {
                case 0:
                    if (enquiryFragment != null) {
                        enquiryFragment.reloadIfNeeded();
                    }
                    break;
                case 1:
                    if (tailFragment != null) {
                        tailFragment.reloadIfNeeded();
                    }
                    break;
                case 2:
                    if (promoteFragment != null) {
                        promoteFragment.reloadIfNeeded();
                    }
                    break;
            }
        }

        // Only sets flags and loads nothing itself. Each fragment decides in reloadIfNeeded
        // whether the flag leads to a reload, and fields that are still null are skipped.
        private void refreshAllTabs() {
            if (enquiryFragment != null) {
                enquiryFragment.setNeedReload(true);
            }

            if (promoteFragment != null) {
                promoteFragment.setNeedReload(true);
            }

            if (tailFragment != null) {
                tailFragment.setNeedReload(true);
            }

            if (otherFragment != null) {
                otherFragment.setNeedReload(true);
            }
        }

    };

    private int lastPage = -1;

    /**************************for weidan & xunjia filters************************/

    private FilterType filterType;
    private LinearLayout weidanFilterLayout;
    private LinearLayout weidanTuanLayout;
    private LinearLayout weidanTicketsLayout;
    private LinearLayout weidanHouseLayout;
    private LinearLayout weidanAllLayout;
    private ImageView weidanTuanIcon;
    private ImageView weidanTicketsIcon;
    private ImageView weidanHouseIcon;
    private ImageView weidanAllIcon;


    /**
     * XUNJIA is the type-and-area panel used by page 0. WEIDAN is the four-option panel used by
     * pages 1 and 2.
     */
    public enum FilterType {
        XUNJIA,
        WEIDAN
    }

    /**
     * One value for each option either panel can deliver. XJ_CONFIRM stands for a confirmed area
     * selection rather than a type option, and the WD_ values are the four page-1 and page-2
     * options.
     */
    enum FilterKind {
        XJ_ALL,
        XJ_DIJIE,
        XJ_ZHUANXIAN,
        XJ_ZHAOFANG,
        XJ_ZHAOCHE,
        XJ_PIAOWU,
        XJ_OTHER,
        XJ_CONFIRM,
        WD_TUAN,
        WD_TICKETS,
        WD_HOUSE,
        WD_ALL;
    }

    /**
     * Read only in filterCallback.onHidden, and only while pendingFilter is true. The last click
     * before the hide wins.
     */
    private FilterKind filterKind;

    /**
     * A single controller serves both panels. Its isShown and isAnimating state decides whether a
     * click shows a panel, hides it, or is ignored. It is created in initData, which must run
     * before any click reaches onClick, because onClick reads it.
     */
    private CommentPanelController filterController;
    /**
     * Runs when a hide animation finishes. It first queues the area-list rebuild, then, if a
     * choice is pending, clears the flag before calling the matching listener method, so each
     * choice is delivered once.
     */
    private CommentPanelController.FilterCallback filterCallback = new CommentPanelController.FilterCallback() {
        @Override
        public void onHidden() {
            // The rebuild runs on a later handler turn, after this callback returns, and it
            // discards any unconfirmed row checks.
            handler.sendEmptyMessage(13);

            if (pendingFilter) {
                pendingFilter = false;
                switch (filterKind) {
                    case XJ_ALL:
                        xunjiaListener.showAll();
                        break;
                    case XJ_DIJIE:
                        xunjiaListener.showDijie();
                        break;
                    case XJ_ZHUANXIAN:
                        xunjiaListener.showZhuanxian();
                        break;
                    case XJ_ZHAOFANG:
                        xunjiaListener.showZhaofang();
                        break;
                    case XJ_ZHAOCHE:
                        xunjiaListener.showZhaoche();
                        break;
                    case XJ_PIAOWU:
                        xunjiaListener.showPiaowu();
                        break;
                    case XJ_OTHER:
                        xunjiaListener.showOther();
                        break;
                    case XJ_CONFIRM:
                        xunjiaListener.showConfirm();
                        break;

                    case WD_TUAN:
                        weidanListener.showTuan();
                        break;
                    case WD_TICKETS:
                        weidanListener.showTickets();
                        break;
                    case WD_HOUSE:
                        weidanListener.showHouse();
                        break;
                    case WD_ALL:
                        weidanListener.showAll();
                        break;
                }
            }
        }
    };
    /**
     * Set by an option click or a confirm just before the panel toggles. A hide that was not
     * preceded by such a click finds it false and delivers nothing.
     */
    private boolean pendingFilter = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is installed before the base onCreate. The init overrides below look up
        // views by id, so the layout has to be in place before they run.
        setContentView(R.layout.activity_business_new);
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().add("AskPriceActivity", this);
    }

    @Override
    public void initParams() {

    }

    @Override
    public void initViews() {
        // Only looks views up. Listeners are attached later in initListeners, which relies on
        // every field set here.
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tbTitle);
        viewPager = (ViewPager) findViewById(R.id.pvBusiness);
        titleView = (TextView) findViewById(R.id.tvTitle);
        alertLayout = (LinearLayout) findViewById(R.id.llAlert);
        newBusinessNum = (TextView) findViewById(R.id.tvMoreNewBusinessNum);
        sendButton = (CenterPictureTextView) findViewById(R.id.cptxSend);
        titleRightIcon = (ImageView) findViewById(R.id.ivTitleRight);

        /***************filters*******************/
        findXunjiaViews();
        findWeidanViews();
    }


    @Override
    public void initData() {
        //init some field values
        initTitle();
        // The adapter is set on the pager before setupTabStrip binds the strip to that pager, so
        // the strip can read the page titles.
        initPagerAdapter();
        setupTabStrip();

        // Matches the pager's first page. The analytics begin for it comes from the first message
        // 100, queued by onResume.
        currentPage = 0;

        // allAreas has to be filled before message 13 runs, because initAreasData copies it and
        // findAreaName searches it. buildAllAreas also sets savedQuanguo to true as a side effect.
        allAreas.addAll(buildAllAreas());

        filterController = new CommentPanelController(false);
        // Queued rather than called directly, so the first area list is built on a later handler
        // turn, after start-up has finished.
        handler.sendEmptyMessage(13);
    }

    @Override
    public void initListeners() {
        // Tapping the dimmed background behind a panel hides whichever panel is open; see
        // onFilterBgClick.
        filterBgLayout.setOnClickListener(this);
        titleRightIcon.setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
        // Analytics for the old tab is ended before currentPage changes, because onTabHidden reads
        // the page number. Only page 0 uses the XUNJIA filter panel; pages 1 and 2 use WEIDAN.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {
                onTabHidden(currentPage);
                currentPage = position;
                tabStrip.setSelectedTabColor(currentPage, getResources().getColor(R.color.bg_orange_fragment_tab_selected));

                //set filter data
                setFilterType(currentPage == 0 ? FilterType.XUNJIA : FilterType.WEIDAN);
                // Message 100 arrives 50 ms later. It begins analytics for the new page and
                // reloads that page if it has been marked stale.
                scheduleRefresh();

                // The send-button label and the right title icon follow the selected page.
                updateTabHeader(position);
            }

            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            public void onPageScrollStateChanged(int state) {
            }
        });

        /****************filters************************/
        bindFilterClicks();
        //weidan filter
        bindWeidanClicks();


        sendButton.setOnClickListener(this);
    }

    /**
     * The right icon opens MyAskPriceActivity and is shown only on page 0. Positions outside 0 to
     * 2 leave the header unchanged.
     */
    private void updateTabHeader(int position) {
        switch (position) {
            case 0:
                sendButton.setText(R.string.business_xunjia_send_1);
                titleRightIcon.setVisibility(View.VISIBLE);
                break;
            case 1:
                sendButton.setText(R.string.business_xunjia_send_4);
                titleRightIcon.setVisibility(View.GONE);
                break;
            case 2:
                sendButton.setText(R.string.business_xunjia_send_5);
                titleRightIcon.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Each option row goes to onClick, which sends it on to handleWeidanClick.
     */
    private void bindWeidanClicks() {
        weidanTuanLayout.setOnClickListener(this);
        weidanTicketsLayout.setOnClickListener(this);
        weidanHouseLayout.setOnClickListener(this);
        weidanAllLayout.setOnClickListener(this);
    }

    /**
     * The two title rows switch between the type and area halves of the page-0 panel. The option
     * rows and area controls are bound by the two helpers.
     */
    private void bindFilterClicks() {
        xunjiaTypeTitle.setOnClickListener(this);
        xunjiaAreaTitle.setOnClickListener(this);

        bindXunjiaTypeClicks();
        bindAreaClicks();
    }

    private void bindXunjiaTypeClicks() {
        dlgXjDijie.setOnClickListener(this);
        dlgXjZhuanxian.setOnClickListener(this);
        dlgXjOther.setOnClickListener(this);
        dlgXjPiaowu.setOnClickListener(this);
        dlgXjZhaoche.setOnClickListener(this);
        dlgXjZhaofang.setOnClickListener(this);
        dlgXjAll.setOnClickListener(this);
    }

    private void bindAreaClicks() {
        //setup listview click: check/uncheck
        areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int pos, long id) {

                AppUtils.log(TAG, "onItemClick " + pos);

                CheckBox check = (CheckBox) view.findViewById(R.id.cbCheckStatus);
                check.setChecked(!check.isChecked());
            }

        });

        // The row and its check box are both bound, and handleAreaClick treats their two ids the
        // same way.
        quanguoLayout.setOnClickListener(this);
        quanguoCheck.setOnClickListener(this);

        confirmButton.setOnClickListener(this);
    }


    private void setupTabStrip() {
        tabStrip.setViewPager(viewPager);

        // set color
        tabStrip.setDividerColorResource(R.color.transparent);
        tabStrip.setTextColorResource(R.color.text_gray);

        // Each tab gets one third of the display width, to match the three pages. For example, a
        // 1080 px wide display gives tabs of 360 px.
        Display mDisplay = getWindowManager().getDefaultDisplay();
        int width = mDisplay.getWidth();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / 3, LinearLayout.LayoutParams.MATCH_PARENT);
        tabStrip.setTabParams(params);
    }


    /**
     * Refills the area list for the panel. It restores the nationwide flag and, on the first call
     * only, fills selectedAreas; then it hands the adapter a fresh copy and syncs the nationwide
     * box.
     */
    private void showAreaList(boolean myOrder) {


        //get selected areas, put into list
        AppUtils.log(TAG, "myOrder = " + myOrder);

        initAreasData(myOrder);

        // Only in subscription mode does the nationwide row depend on the data. In all-areas mode
        // its visibility is left as it was.
        if (myOrder) {
            updateQuanguoVisibility(selectedAreas);
        }
        // The adapter gets a copy that leaves out any area numbered "0", so nationwide is never a
        // list row. Edits in the list also leave selectedAreas alone until confirm copies them
        // back.
        AreaAdapter adapter = new AreaAdapter(
                AskPriceActivity.this, copyAreas(selectedAreas, true), handler);

        areaListView.setAdapter(adapter);

        // The box shows the flag that initAreasData has just restored from savedQuanguo.
        quanguoCheck.setChecked(this.myQuanguoChecked);
    }

    /**
     * 设置全国选项开关
     */
    private void updateQuanguoVisibility(List<Area> areas) {
        boolean show_quanguo = false;

        for (Area area : areas) {
            AppUtils.log(TAG, "num = " + area.number);

            // Every area must have a non-null number. For example, a subscription parsed into
            // areas 0 and 11 shows the row, while 11 and 31 alone hide it.
            if (area.number.equals("0")) {
                show_quanguo = true;
                break;
            }
        }

        if (show_quanguo) {
            quanguoLayout.setVisibility(View.VISIBLE);
        } else {
            quanguoLayout.setVisibility(View.GONE);
        }

        AppUtils.log(TAG, "show_quanguo = " + show_quanguo);
    }


    /**
     * Each call queues a separate message 100 after 50 ms, so two quick calls produce two
     * refreshes.
     */
    private void scheduleRefresh() {
        handler.sendEmptyMessageDelayed(100, 50);
    }

    /**
     * Begins a timed analytics event labelled by page. It has to be paired with onTabHidden for
     * the same page so that the event is closed.
     */
    private void onTabShown(int position) {
        switch (position) {
            case 0:
                Analytics.onEventBegin(this, "XMk", "询价");
                break;
            case 1:
                Analytics.onEventBegin(this, "XMk", "尾单");
                break;
            case 2:
                Analytics.onEventBegin(this, "XMk", "推广");
                break;
            default:
                break;
        }
    }

    /**
     * Called before currentPage changes and from onPause, so the label ended is always that of the
     * page that was being shown.
     */
    private void onTabHidden(int position) {
        switch (position) {
            case 0:
                Analytics.onEventEnd(this, "XMk", "询价");
                break;
            case 1:
                Analytics.onEventEnd(this, "XMk", "尾单");
                break;
            case 2:
                Analytics.onEventEnd(this, "XMk", "推广");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page timer, the badge recount and a fresh message 100 all start here. That message
        // restarts the tab event that onPause ended.
        Analytics.onPageStart(this, "AskPriceActivity");
        refreshBadges();
        scheduleRefresh();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Ends the current tab's event, so its timing leaves out the time the activity spends in
        // the background.
        onTabHidden(currentPage);

        Analytics.onPageEnd(this, "AskPriceActivity");
    }


    private void refreshBadges() {
        updateBadgeCount();
    }

    /**
     * Sums the stored new-business and new-message counts for the logged-in uid; for example, 3 +
     * 2 shows "5". A zero total hides the badge with INVISIBLE, which keeps its space in the
     * layout. The update goes through runOnUiThread, so callers on other threads are fine; on the
     * main thread it runs at once.
     */
    public void updateBadgeCount() {
        if (UserSession.user != null) {
            final int count = UserStore.getNewBusinessCount(this, UserSession.user.uid)
                    + UserStore.getNewMessageCount(this, UserSession.user.uid);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (count == 0) {
                        newBusinessNum.setVisibility(View.INVISIBLE);
                    } else {
                        newBusinessNum.setVisibility(View.VISIBLE);
                        newBusinessNum.setText("" + count);
                    }
                }
            });

        } else {
            // With no logged-in user the badge is hidden directly.
            this.newBusinessNum.setVisibility(View.INVISIBLE);
        }
    }

    private void initTitle() {
        titleView.setText(R.string.business_title);
        titleRightIcon.setVisibility(View.VISIBLE);
        // The right icon starts visible because the pager opens on page 0, which is the only page
        // that keeps it.
        titleRightIcon.setImageResource(R.drawable.my_business_btn);
    }

    private void initPagerAdapter() {
        pagerAdapter = new BusinessPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Converts 4 dp to pixels for the gap between pages. At a density of 3.0 this gives 12 px;
        // the cast drops any fraction.
        final int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                        .getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);

    }

    /**
     * An inner class, so it reads and writes the activity's fragment fields. The title array sets
     * the page count, and only positions 0 to 2 map to a fragment.
     */
    public class BusinessPagerAdapter extends FragmentPagerAdapter {
        /**
         * Read when the adapter is built in initData, once the activity's resources are available.
         */
        Resources resources = getResources();
        private final String[] titles = resources
                .getStringArray(R.array.business_top);

        public BusinessPagerAdapter(FragmentManager fm) {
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
            // Creates each fragment at most once while its field is null. FragmentPagerAdapter
            // calls getItem only when the fragment manager holds no fragment for that position.
            Fragment result = null;
            if (position == 0) {
                if (enquiryFragment == null) {
                    enquiryFragment = EnquiryFragment.newInstance(position);
                }
                result = enquiryFragment;
            } else if (position == 2) {
                if (promoteFragment == null) {
                    promoteFragment = PromotionFragment.newInstance(1);
                }
                result = promoteFragment;
            } else if (position == 1) {
                if (tailFragment == null) {
                    tailFragment = TailOrderFragment.newInstance(position);
                }
                result = tailFragment;
            }
            return result;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a recreation the pager restores its fragments without calling getItem, so the
            // fields are taken from what it shows.
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                enquiryFragment = (EnquiryFragment) item;
            } else if (position == 2) {
                promoteFragment = (PromotionFragment) item;
            } else if (position == 1) {
                tailFragment = (TailOrderFragment) item;
            }
            return item;
        }

    }

    /**
     * Finds the page-1 and page-2 panel, its four option rows and the tick icon of each row.
     */
    private void findWeidanViews() {
        weidanFilterLayout = (LinearLayout) findViewById(R.id.llWeidanFilter);

        weidanTuanLayout = (LinearLayout) findViewById(R.id.llDlgWeidanTuan);
        weidanTicketsLayout = (LinearLayout) findViewById(R.id.llDlgWeidanTickets);
        weidanHouseLayout = (LinearLayout) findViewById(R.id.llDlgWeidanHouse);
        weidanAllLayout = (LinearLayout) findViewById(R.id.llDlgWeidanAll);

        weidanTuanIcon = (ImageView) findViewById(R.id.ivWeidanTuan);
        weidanTicketsIcon = (ImageView) findViewById(R.id.ivWeidanTickets);
        weidanHouseIcon = (ImageView) findViewById(R.id.ivWeidanHouse);
        weidanAllIcon = (ImageView) findViewById(R.id.ivWeidanAll);


    }

    /**
     * Finds the page-0 panel, the shared dimmed background, both title rows and both content
     * areas, then the option and area views.
     */
    private void findXunjiaViews() {
        xunjiaFilterLayout = (RelativeLayout) findViewById(R.id.rlXunjiaFilter);
        filterBgLayout = (RelativeLayout) findViewById(R.id.rlBgFilter);

        xunjiaTypeTitle = (LinearLayout) findViewById(R.id.llXunjiaFilterTypeTitle);
        xunjiaTypeContent = (ScrollView) findViewById(R.id.svXunjiaFilterTypeContent);
        xunjiaAreaTitle = (LinearLayout) findViewById(R.id.llXunjiaFilterAreaTitle);
        xunjiaAreaContent = (RelativeLayout) findViewById(R.id.rlXunjiaFilterAreaContent);

        findXunjiaTypeViews();
        findAreaViews();
    }

    /**
     * Each option row is paired with a tick icon; the set*Icons methods show exactly one tick.
     */
    private void findXunjiaTypeViews() {
        dlgXjAll = (LinearLayout) findViewById(R.id.llDlgXJAll);
        dlgXjDijie = (LinearLayout) findViewById(R.id.llDlgXJDijie);
        dlgXjZhuanxian = (LinearLayout) findViewById(R.id.llDlgXJZhuanxian);
        dlgXjZhaofang = (LinearLayout) findViewById(R.id.llDlgXJZhaofang);
        dlgXjZhaoche = (LinearLayout) findViewById(R.id.llDlgXJZhaoche);
        dlgXjPiaowu = (LinearLayout) findViewById(R.id.llDlgXJPiaowu);
        dlgXjOther = (LinearLayout) findViewById(R.id.llDlgXJOther);

        ivXjAll = (ImageView) findViewById(R.id.ivXunjiaFilterAll);
        ivXjDijie = (ImageView) findViewById(R.id.ivXunjiaFilterDijie);
        ivXjZhuanxian = (ImageView) findViewById(R.id.ivXunjiaFilterZhuanxian);
        ivXjZhaofang = (ImageView) findViewById(R.id.ivXunjiaFilterZhaofang);
        ivXjZhaoche = (ImageView) findViewById(R.id.ivXunjiaFilterZhaoche);
        ivXjPiaowu = (ImageView) findViewById(R.id.ivXunjiaFilterPiaowu);
        ivXjOther = (ImageView) findViewById(R.id.ivXunjiaFilterOther);
    }

    /**
     * Finds the area list, the confirm button and the nationwide row with its check box.
     */
    private void findAreaViews() {
        areaListView = (ListView) findViewById(R.id.lvXunjiaArea);
        confirmButton = (LinearLayout) findViewById(R.id.llFillterConfirm);
        quanguoLayout = (LinearLayout) findViewById(R.id.llAreaQuanguo);
        quanguoCheck = (CheckBox) findViewById(R.id.cbAreaQuanguo);
    }

    /**
     * Checks, in order, that a user is logged in, that role and auth_flag are both non-empty, that
     * the role is the travel company code, and that auth_flag is not "0". Each failure shows a
     * toast in alertLayout and stops. If all pass, page 0, 1 or 2 opens the publish screen with
     * type 1, 2 or 3, using request code 0.
     */
    private void openPublish(int page) {
        if (UserSession.user == null) {
            ToastUtils2.show(this,
                    R.string.control_logout_warn, alertLayout);
        } else {
            AppUtils.log(TAG, "role = " + UserSession.user.role + " auth_flag = " + UserSession.user.auth_flag);
            if (TextUtils.isEmpty(UserSession.user.role)
                    || TextUtils.isEmpty(UserSession.user.auth_flag)) {
                ToastUtils2.show(this, R.string.error_publish_auth, alertLayout);
                return;
            }

            //role: 仅旅游
            if (!UserSession.user.role.equals(RegistDetialActivity.CompanyType.TRAVEL.code)) {
                ToastUtils2.show(this, R.string.error_publish_role, alertLayout);
                return;
            }

            //status: 审核状态
            if (UserSession.user.auth_flag.equals("0")) {
                ToastUtils2.show(this, R.string.error_publish_auth, alertLayout);
                return;
            }

            AnimUtils.setTransition(R.anim.slide_in_right,
                    R.anim.alpha_out_left);

            switch (page) {
                case 0: //询价
                    // Results from these launches come back through onActivityResult, where result
                    // code 104 reloads the current tab.
                    AppUtils.startActivityForResult(this, PublishActivity.createIntent(this, 1), 0);
                    break;
                case 1: //尾单
                    AppUtils.startActivityForResult(this, PublishActivity.createIntent(this, 2), 0);
                    break;
                case 2: //推广
                    AppUtils.startActivityForResult(this, PublishActivity.createIntent(this, 3), 0);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * The back key calls goBack, and every key, back included, is still passed to the base handler
     * afterwards.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppUtils.goBack(this);
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Handles a click in two stages. The first switch handles the fixed buttons. Then, unless a
     * panel is animating, the view goes to both filter handlers, and each of them ignores ids it
     * does not know. So every click, fixed buttons included, passes through both.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                AppUtils.goBack(this);
                break;
            case R.id.ivTitleRight:
                AppUtils.startActivity(this,
                        new Intent(this, MyAskPriceActivity.class));
                break;
            case R.id.cptxSend:
                openPublish(currentPage);
                break;
            case R.id.rlBgFilter:
                onFilterBgClick();   //point of filter
                break;
            default:
                break;
        }

        if (filterController.isAnimating()) {
            // the filter panel is still animating, ignore clicks on its content
            return;
        }

        // Reached only while no panel animates, so filterKind cannot change while a hide that will
        // read it is still running.
        onFilterViewClick(v);
    }

    /**
     * showFilterPanel only ever hides the open panel; it never shows one.
     */
    private void onFilterBgClick() {
        showFilterPanel();
    }

    private void onFilterViewClick(View v) {
        //点击过滤界面内容
        handleFilterClick(v);
        //weidan
        handleWeidanClick(v);
    }

    /**
     * Each option shows its own tick, records its kind, sets pendingFilter and toggles the panel.
     * With the panel open this hides it, and onHidden then passes the kind to weidanListener.
     */
    private void handleWeidanClick(View v) {
        switch (v.getId()) {
            case R.id.llDlgWeidanTuan:
                setWeidanTuanIcons();
                pendingFilter = true;
                filterKind = FilterKind.WD_TUAN;
                showFilterForType();
                break;
            case R.id.llDlgWeidanTickets:
                setWeidanTicketsIcons();
                pendingFilter = true;
                filterKind = FilterKind.WD_TICKETS;
                showFilterForType();
                break;
            case R.id.llDlgWeidanHouse:
                setWeidanHouseIcons();
                pendingFilter = true;
                filterKind = FilterKind.WD_HOUSE;
                showFilterForType();
                break;
            case R.id.llDlgWeidanAll:
                setWeidanAllIcons();
                pendingFilter = true;
                filterKind = FilterKind.WD_ALL;
                showFilterForType();
                break;
        }
    }

    /**
     * Both page-0 handlers see every click; each one matches only its own ids.
     */
    private void handleFilterClick(View v) {
        handleXunjiaTypeClick(v);
        handleAreaClick(v);
    }

    /**
     * Same pattern as the page-1 and page-2 options, delivered to xunjiaListener. filterType must
     * be XUNJIA so that the hide targets the page-0 layout.
     */
    private void handleXunjiaTypeClick(View v) {
        switch (v.getId()) {
            case R.id.llDlgXJDijie:
                filterKind = FilterKind.XJ_DIJIE;
                setXjDijieIcons();
                pendingFilter = true;
                showFilterForType();
                break;
            case R.id.llDlgXJZhuanxian:
                filterKind = FilterKind.XJ_ZHUANXIAN;
                setXjZhuanxianIcons();
                pendingFilter = true;
                showFilterForType();
                break;
            case R.id.llDlgXJZhaofang:
                filterKind = FilterKind.XJ_ZHAOFANG;
                setXjZhaofangIcons();
                pendingFilter = true;
                showFilterForType();
                break;
            case R.id.llDlgXJZhaoche:
                filterKind = FilterKind.XJ_ZHAOCHE;
                setXjZhaocheIcons();
                pendingFilter = true;
                showFilterForType();
                break;
            case R.id.llDlgXJPiaowu:
                filterKind = FilterKind.XJ_PIAOWU;
                setXjPiaowuIcons();
                pendingFilter = true;
                showFilterForType();
                break;
            case R.id.llDlgXJOther:
                filterKind = FilterKind.XJ_OTHER;
                setXjOtherIcons();
                pendingFilter = true;
                showFilterForType();
                break;
            case R.id.llDlgXJAll:
                filterKind = FilterKind.XJ_ALL;
                setXjAllIcons();
                pendingFilter = true;
                showFilterForType();
                break;
        }
    }

    private void handleAreaClick(View v) {
        switch (v.getId()) {
            case R.id.llFillterConfirm:
                filterKind = FilterKind.XJ_CONFIRM;
                // Commits the nationwide flag, so later list rebuilds, which restore from
                // savedQuanguo, keep it.
                this.savedQuanguo = this.myQuanguoChecked;

                AreaAdapter adapter = (AreaAdapter) areaListView.getAdapter();
                // The adapter's areas are copied back without filtering. Because the adapter's
                // copy has no "0" entry, any "0" area that selectedAreas held is dropped here.
                selectedAreas = copyAreas(adapter.getAreas(), false);

                //upload data
                String upload_area_paramer = buildAreaParam();
                AppUtils.log(TAG, "upload_area_paramer = " + upload_area_paramer);
                // Empty means nationwide is off and no row is selected. The panel stays open and
                // pendingFilter is not set, although filterKind already reads XJ_CONFIRM.
                if (TextUtils.isEmpty(upload_area_paramer)) {
                    //没有选择任何地区
                    ToastUtils2.show(this, R.string.error_areas_empty, alertLayout);
                    return;
                }

                Map<String, String> params = new HashMap<String, String>();
                params.put("area", upload_area_paramer);
                params.put("type", getResources().getString(R.string.xunjia_key_search));

                // Once the hide finishes, onHidden sees XJ_CONFIRM and calls showConfirm.
                pendingFilter = true;
                showFilterForType();
                break;
            case R.id.cbAreaQuanguo:
            case R.id.llAreaQuanguo:
                ((AreaAdapter) areaListView.getAdapter()).setAllSelected(!myQuanguoChecked);
                myQuanguoChecked = !myQuanguoChecked;
                quanguoCheck.setChecked(myQuanguoChecked);
                break;
            case R.id.llXunjiaFilterAreaTitle:
                // Switching between the area and type halves only changes what is visible; no
                // choice becomes pending.
                setFilterPanel(FilterPanel.AREA);
                selectAreaTab();
                break;
            case R.id.llXunjiaFilterTypeTitle:
                setFilterPanel(FilterPanel.BUSI_TYPE);
                selectTypeTab();
                break;
        }
    }

    /**
     * 微单类型点击，选择图标
     */
    private void setWeidanAllIcons() {
        // Like the other three setters, this leaves exactly one of the four ticks visible.
        // INVISIBLE keeps the size of each row unchanged.
        weidanHouseIcon.setVisibility(View.INVISIBLE);
        weidanTicketsIcon.setVisibility(View.INVISIBLE);
        weidanTuanIcon.setVisibility(View.INVISIBLE);
        weidanAllIcon.setVisibility(View.VISIBLE);


    }

    private void setWeidanTuanIcons() {
        weidanHouseIcon.setVisibility(View.INVISIBLE);
        weidanTicketsIcon.setVisibility(View.INVISIBLE);
        weidanTuanIcon.setVisibility(View.VISIBLE);
        weidanAllIcon.setVisibility(View.INVISIBLE);
    }

    private void setWeidanTicketsIcons() {
        weidanHouseIcon.setVisibility(View.INVISIBLE);
        weidanTicketsIcon.setVisibility(View.VISIBLE);
        weidanTuanIcon.setVisibility(View.INVISIBLE);
        weidanAllIcon.setVisibility(View.INVISIBLE);
    }

    private void setWeidanHouseIcons() {
        weidanHouseIcon.setVisibility(View.VISIBLE);
        weidanTicketsIcon.setVisibility(View.INVISIBLE);
        weidanTuanIcon.setVisibility(View.INVISIBLE);
        weidanAllIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * Toggles the panel for the current filterType: opens it when hidden, or hides it with
     * filterCallback when it is shown and not animating. Opening the page-0 panel always resets it
     * to the type half with its title selected.
     */
    private void showFilterForType() {

        AppUtils.log(TAG, "mFilterType = " + filterType);

        switch (filterType) {
            case XUNJIA:
                if (!filterController.isShown()) {
                    selectTypeTab();
                    setFilterPanel(FilterPanel.BUSI_TYPE);
                    boolean ischeck = true;
                    filterController.show(filterBgLayout, xunjiaFilterLayout, ischeck, null);
                } else if (!filterController.isAnimating()) {
                    filterController.hide(filterBgLayout,
                            xunjiaFilterLayout, filterCallback, true);
                }

                break;
            case WEIDAN:
                if (!filterController.isShown()) {
                    setFilterPanel(FilterPanel.BUSI_TYPE);
                    boolean ischeck = true;
                    filterController.show(filterBgLayout,
                            weidanFilterLayout, ischeck, null);
                } else if (!filterController.isAnimating()) {
                    filterController.hide(filterBgLayout,
                            weidanFilterLayout, filterCallback, true);
                }
                break;
        }
    }

    /**
     * Unlike showFilterForType, this never opens a panel. It hides the open one unless an
     * animation is running, and still goes through filterCallback.
     */
    private void showFilterPanel() {

        AppUtils.log(TAG, "mFilterType = " + filterType);

        switch (filterType) {
            case XUNJIA:
                if (!filterController.isAnimating()) {
                    filterController.hide(filterBgLayout,
                            xunjiaFilterLayout, filterCallback, true);
                }
                break;
            case WEIDAN:
                if (!filterController.isAnimating()) {
                    filterController.hide(filterBgLayout,
                            weidanFilterLayout, filterCallback, true);
                }
                break;
        }
    }

    /**
     * The two title rows use their selected state to mark which half of the page-0 panel is
     * active; exactly one of them is selected after either helper runs.
     */
    private void selectTypeTab() {
        xunjiaTypeTitle.setSelected(true);
        xunjiaAreaTitle.setSelected(false);
    }

    private void selectAreaTab() {
        xunjiaTypeTitle.setSelected(false);
        xunjiaAreaTitle.setSelected(true);
    }

    /**
     * INVISIBLE keeps both content areas laid out in the same space, so switching does not move
     * the panel.
     */
    private void setFilterPanel(FilterPanel panel) {
        switch (panel) {
            case AREA:
                xunjiaAreaContent.setVisibility(View.VISIBLE);
                xunjiaTypeContent.setVisibility(View.INVISIBLE);

                break;
            case BUSI_TYPE:
                xunjiaAreaContent.setVisibility(View.INVISIBLE);
                xunjiaTypeContent.setVisibility(View.VISIBLE);
                break;
        }
    }


    /**
     * Builds new Area objects with the same isSelected, name and number, so later edits to either
     * list leave the other alone. With filter set, entries numbered "0" are skipped; for example,
     * [0, 11, 31] becomes [11, 31].
     */
    private List<Area> copyAreas(List<Area> source, boolean filter) {
        List<Area> result = new ArrayList<Area>();
        if (filter) {
            for (Area area : source) {
                //跳过全国选项
                if (!area.number.equals("0")) {
                    Area a = new Area();
                    a.isSelected = area.isSelected;
                    a.name = area.name;
                    a.number = area.number;
                    result.add(a);
                }
            }
        } else {
            for (Area area : source) {
                Area a = new Area();
                a.isSelected = area.isSelected;
                a.name = area.name;
                a.number = area.number;
                result.add(a);
            }
        }

        return result;
    }

    /**
     * Prepares selectedAreas and the working nationwide flag before the list is rebuilt.
     */
    private void initAreasData(boolean myOrder) {
        // Runs on every call, so a nationwide toggle that was never confirmed is dropped.
        this.myQuanguoChecked = this.savedQuanguo;

        AppUtils.log(TAG, "mAreasValuesUpdateLocked = " + areasInitialized);
        // Fills selectedAreas only the first time. setAreasInitialized(false) forces another fill
        // on the next rebuild.
        if (!areasInitialized) {
            //初始化
            AppUtils.log(TAG, "initAreasData");
            selectedAreas.clear();

            if (myOrder) {
                //我的订阅
                AppUtils.log(TAG, "initAreasData myOrder");
                // Needs a logged-in user whose subscription string is set. Every code found in it
                // starts selected.
                String order = UserSession.user.my_subscribe;
                AppUtils.log(TAG, "order = " + order);
                selectedAreas.addAll(copyAreas(parseAreas(order), false));
            } else {
                //所有
                AppUtils.log(TAG, "initAreasData all");
                // In all-areas mode nationwide starts on, and every area starts selected.
                myQuanguoChecked = true;
                selectedAreas.addAll(copyAreas(allAreas, false));
            }

            areasInitialized = true;
        }


    }

    /**
     * Treats each maximal run of digits as one area code and ignores the separators. For example,
     * "11,31;99" gives areas 11, 31 and 99, each selected and named from allAreas. A "0" gets the
     * name "" because allAreas has no such entry.
     */
    private List<Area> parseAreas(String order) {
        List<Area> result = new ArrayList<Area>();

        String regex = "[\\d]{1,}";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(order);
        while (matcher.find()) {
            Area area = new Area();
            area.number = matcher.group();
            area.name = findAreaName(area.number);
            area.isSelected = true;
            result.add(area);
        }

        return result;
    }

    /**
     * Returns the name of the first area in allAreas with this number, or "" when none matches.
     */
    private String findAreaName(String number) {
        for (Area area : allAreas) {
            if (area.number.equals(number)) {
                return area.name;
            }
        }

        return "";
    }

    /**
     * 生成请求字符串
     */
    public String buildAreaParam() {
        // Builds the comma-separated area codes from selectedAreas and the nationwide flag;
        // handleAreaClick treats an empty result as no area chosen.
        StringBuffer result = new StringBuffer();

        // With nationwide on, the result is "0" followed only by 101 and 99 if they are selected,
        // in list order; every other selection is left out. For example, both selected gives
        // "0,101,99", and neither gives "0".
        if (myQuanguoChecked) {
            //全选
            result.append("0");

            for (Area a : selectedAreas) {
                if (a.isSelected && (a.number.equals("99") || a.number.equals("101"))) {
                    result.append("," + a.number);
                }
            }
        } else {
            //选择单项
            boolean firstItem = true;

            // Selected codes are joined in list order. For example, 11 and 31 give "11,31", and no
            // selection gives "".
            for (Area area : selectedAreas) {
                if (area.isSelected) {
                    if (firstItem) {
                        result.append(area.number);
                        firstItem = false;
                    } else {
                        result.append("," + area.number);
                    }
                }
            }
        }

        return result.toString();

    }

    /**
     * set checked icon
     */
    private void setXjAllIcons() {
        // Like each of the seven setters, this leaves exactly one of the seven type ticks visible.
        ivXjAll.setVisibility(View.VISIBLE);
        ivXjDijie.setVisibility(View.INVISIBLE);
        ivXjZhuanxian.setVisibility(View.INVISIBLE);
        ivXjZhaofang.setVisibility(View.INVISIBLE);
        ivXjZhaoche.setVisibility(View.INVISIBLE);
        ivXjPiaowu.setVisibility(View.INVISIBLE);
        ivXjOther.setVisibility(View.INVISIBLE);
    }

    private void setXjDijieIcons() {
        ivXjAll.setVisibility(View.INVISIBLE);
        ivXjDijie.setVisibility(View.VISIBLE);
        ivXjZhuanxian.setVisibility(View.INVISIBLE);
        ivXjZhaofang.setVisibility(View.INVISIBLE);
        ivXjZhaoche.setVisibility(View.INVISIBLE);
        ivXjPiaowu.setVisibility(View.INVISIBLE);
        ivXjOther.setVisibility(View.INVISIBLE);
    }

    private void setXjZhuanxianIcons() {
        ivXjAll.setVisibility(View.INVISIBLE);
        ivXjDijie.setVisibility(View.INVISIBLE);
        ivXjZhuanxian.setVisibility(View.VISIBLE);
        ivXjZhaofang.setVisibility(View.INVISIBLE);
        ivXjZhaoche.setVisibility(View.INVISIBLE);
        ivXjPiaowu.setVisibility(View.INVISIBLE);
        ivXjOther.setVisibility(View.INVISIBLE);
    }

    private void setXjZhaofangIcons() {
        ivXjAll.setVisibility(View.INVISIBLE);
        ivXjDijie.setVisibility(View.INVISIBLE);
        ivXjZhuanxian.setVisibility(View.INVISIBLE);
        ivXjZhaofang.setVisibility(View.VISIBLE);
        ivXjZhaoche.setVisibility(View.INVISIBLE);
        ivXjPiaowu.setVisibility(View.INVISIBLE);
        ivXjOther.setVisibility(View.INVISIBLE);
    }

    private void setXjZhaocheIcons() {
        ivXjAll.setVisibility(View.INVISIBLE);
        ivXjDijie.setVisibility(View.INVISIBLE);
        ivXjZhuanxian.setVisibility(View.INVISIBLE);
        ivXjZhaofang.setVisibility(View.INVISIBLE);
        ivXjZhaoche.setVisibility(View.VISIBLE);
        ivXjPiaowu.setVisibility(View.INVISIBLE);
        ivXjOther.setVisibility(View.INVISIBLE);
    }

    private void setXjPiaowuIcons() {
        ivXjAll.setVisibility(View.INVISIBLE);
        ivXjDijie.setVisibility(View.INVISIBLE);
        ivXjZhuanxian.setVisibility(View.INVISIBLE);
        ivXjZhaofang.setVisibility(View.INVISIBLE);
        ivXjZhaoche.setVisibility(View.INVISIBLE);
        ivXjPiaowu.setVisibility(View.VISIBLE);
        ivXjOther.setVisibility(View.INVISIBLE);
    }

    private void setXjOtherIcons() {
        ivXjAll.setVisibility(View.INVISIBLE);
        ivXjDijie.setVisibility(View.INVISIBLE);
        ivXjZhuanxian.setVisibility(View.INVISIBLE);
        ivXjZhaofang.setVisibility(View.INVISIBLE);
        ivXjZhaoche.setVisibility(View.INVISIBLE);
        ivXjPiaowu.setVisibility(View.INVISIBLE);
        ivXjOther.setVisibility(View.VISIBLE);
    }

    /**
     * The listeners are called only from filterCallback.onHidden. The listener that matches the
     * panel must be set before a choice there is delivered.
     */
    public void setXunjiaListener(XunjiaFilterListener listener) {
        this.xunjiaListener = listener;
    }

    public void setWeidanListener(WeidanFilterListener listener) {
        this.weidanListener = listener;
    }

    private XunjiaFilterListener xunjiaListener;

    /**
     * One method for each page-0 type option, plus showConfirm for a confirmed area selection.
     */
    public interface XunjiaFilterListener {
        public void showAll();

        public void showDijie();

        public void showZhuanxian();

        public void showZhaofang();

        public void showZhaoche();

        public void showPiaowu();

        public void showOther();

        public void showConfirm();
    }

    private WeidanFilterListener weidanListener;

    /**
     * One method for each of the four page-1 and page-2 options.
     */
    public interface WeidanFilterListener {
        public void showTuan();

        public void showTickets();

        public void showHouse();

        public void showAll();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        AppUtils.log(TAG, "resultCode = " + resultCode);
        // Checked for any request code. The current tab reloads directly, rather than through its
        // need-reload flag, so its fragment field must already be set.
        if (resultCode == 104) {
            //recall current page
            reloadCurrentTab();
        }
    }

    private void reloadCurrentTab() {
        switch (currentPage) {
            case 0:
                enquiryFragment.reload();
                break;
            case 1:
                tailFragment.reload();
                break;
            case 2:
                promoteFragment.reload();
                break;

        }
    }

    /**
     * showFilterForType and showFilterPanel both switch on this value; onPageSelected sets it on
     * every page change.
     */
    public void setFilterType(FilterType filterType) {
        this.filterType = filterType;
    }

    /**
     * Sets only the working flag. savedQuanguo is unchanged, so the next initAreasData overwrites
     * this value.
     */
    public void setQuanguoChecked(boolean quanguoChecked) {
        this.myQuanguoChecked = quanguoChecked;
    }

    /**
     * Passing false makes the next initAreasData refill selectedAreas from the subscription or
     * from the full list.
     */
    public void setAreasInitialized(boolean areasInitialized) {
        this.areasInitialized = areasInitialized;
    }

    /**
     * The old list is cleared before it is replaced by a fresh full list with every area selected.
     * buildAllAreas also resets savedQuanguo to true.
     */
    public void selectAllAreas() {
        selectedAreas.clear();
        selectedAreas = copyAreas(buildAllAreas(), false);
    }

    /**
     * Set by BusinessPagerAdapter in getItem or instantiateItem; each one stays null until the
     * pager first needs its page.
     */
    private PromotionFragment promoteFragment;
    private TailOrderFragment tailFragment;
    private EnquiryFragment enquiryFragment;
    private BusinessInfoFragment otherFragment;

    /**
     * The container that every ToastUtils2.show call in this class is given.
     */
    private LinearLayout alertLayout;

    /**
     * The confirmed area choice that buildAreaParam reads. Only confirm and selectAllAreas change
     * it after the first fill.
     */
    private List<Area> selectedAreas = new ArrayList<>();
    /**
     * The full area list, filled once in initData. It is the source for all-areas mode and for
     * findAreaName.
     */
    private List<Area> allAreas = new ArrayList<>();
    /**
     * The nationwide flag as last confirmed. initAreasData copies it into myQuanguoChecked on
     * every rebuild, and buildAllAreas resets it to true.
     */
    private boolean savedQuanguo;
    /**
     * The working nationwide flag, toggled in the panel and read by buildAreaParam.
     */
    private boolean myQuanguoChecked;
    /**
     * Guards the first fill of selectedAreas in initAreasData.
     */
    private boolean areasInitialized;

    /**
     * Returns 34 areas, each selected, in a fixed order that ends with 100, 101 and 99. That order
     * sets the order of codes in buildAreaParam's output. Calling it also sets savedQuanguo to
     * true.
     */
    private List<Area> buildAllAreas() {
        List<Area> areas = new ArrayList<Area>();
        areas.clear();

        //所有
        savedQuanguo = true;

        addArea(R.string.area_beijing, "11", areas);
        addArea(R.string.area_tianjin, "12", areas);
        addArea(R.string.area_hebei, "13", areas);
        addArea(R.string.area_shanxi, "14", areas);
        addArea(R.string.area_neimenggu, "15", areas);

        addArea(R.string.area_liaoning, "21", areas);
        addArea(R.string.area_jilin, "22", areas);
        addArea(R.string.area_heilongjiang, "23", areas);

        addArea(R.string.area_shanghai, "31", areas);
        addArea(R.string.area_jiangsu, "32", areas);
        addArea(R.string.area_zhejiang, "33", areas);
        addArea(R.string.area_anhui, "34", areas);
        addArea(R.string.area_fujian, "35", areas);
        addArea(R.string.area_jiangxi, "36", areas);
        addArea(R.string.area_shandong, "37", areas);

        addArea(R.string.area_henan, "41", areas);
        addArea(R.string.area_hubei, "42", areas);
        addArea(R.string.area_hunan, "43", areas);
        addArea(R.string.area_guangdong, "44", areas);
        addArea(R.string.area_guangxi, "45", areas);
        addArea(R.string.area_hainan, "46", areas);

        addArea(R.string.area_chongqing, "50", areas);
        addArea(R.string.area_sichuan, "51", areas);
        addArea(R.string.area_guizhou, "52", areas);
        addArea(R.string.area_yunnan, "53", areas);
        addArea(R.string.area_xizang, "54", areas);
        addArea(R.string.area_sshanxi, "61", areas);
        addArea(R.string.area_gansu, "62", areas);
        addArea(R.string.area_qinghai, "63", areas);
        addArea(R.string.area_ningxia, "64", areas);
        addArea(R.string.area_xinjiang, "65", areas);

        addArea(R.string.area_gangaotai, "100", areas);
        addArea(R.string.area_other, "101", areas);
        addArea(R.string.area_abroad, "99", areas);


        return areas;
    }

    /**
     * Each area gets its display name from the given string resource and starts selected.
     */
    private void addArea(int res, String number, List<Area> target) {
        Area area = new Area();
        area.isSelected = true;
        area.name = getResources().getString(res);
        area.number = number;

        target.add(area);
    }







    /**
     * Shows the same logged-out message that openPublish uses, in alertLayout.
     */
    public void showLogoutWarn() {
        ToastUtils2.show(this, R.string.control_logout_warn, alertLayout);
    }


    /**
     * Only for a logged-in user: shares the title string, the built text, a fixed logo image
     * address and the item's link. Otherwise it shows the login warning.
     */
    public void onShareItem(XunjiaModelDataItem item) {
        if (UserSession.user != null) {

            String url = "http://share.example/static/images/mobile/logo.png";
            ShareHelper.share(
                    this,
                    getResources().getString(R.string.share_busi_title),
                    buildShareText(this, item), url,
                    item.link);
        } else {
            ToastUtils2.show(this, R.string.warn_login_to_view_personal_page, alertLayout);
        }
    }

    /**
     * When eP is "1", the template with a phone number is filled with content, user name, phone
     * and link, in that order; otherwise only content and link are used. The resource templates
     * must have their placeholders in these orders. Comparing "1".equals(item.eP) also works when
     * eP is null.
     */
    private static String buildShareText(Context context,
                                         XunjiaModelDataItem item) {

        String shareContent;
        if ("1".equals(item.eP)) {
            shareContent = String.format(context.getResources().getString(
                    R.string.share_busi_content_with_tel),
                    item.content, item.user.name,
                    item.phone, item.link);
        } else {
            shareContent = String.format(
                    context.getResources().getString(
                            R.string.share_busi_content),
                    item.content,
                    item.link);
        }
        return shareContent;
    }

    /**
     * A logged-in user opens the poster's home page; otherwise the login warning is shown.
     */
    public void onUserClicked(XunjiaModelDataItem item) {
        if (UserSession.user != null) {
            openHomePage(item.user.uid, item.user.name);
        } else {
            ToastUtils2.show(this, R.string.warn_login_to_view_personal_page, alertLayout);
        }
    }


    /**
     * Same gate as onUserClicked, for items from the market list.
     */
    public void onMarketUserClicked(MarketInfoDataListItem item) {
        if (UserSession.user != null) {
            openHomePage(item.user.uid, item.user.name);
        } else {
            ToastUtils2.show(this, R.string.warn_login_to_view_personal_page, alertLayout);
        }

    }

    /**
     * Opens the other user's home page only when the current user's contact list loads.
     */
    private void openHomePage(String uid, String name) {
        Contacts contacts = null;
        ContactsStore store = ContactsStore.getInstance(this);
        try {
            // On an IOException or a ClassNotFoundException, the trace is printed and contacts
            // stays null, so no page opens.
            contacts = store.loadContacts(UserSession.user.uid);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (contacts != null) {
            // The target user's uid is passed on, not the uid of the current user.
            AppUtils.startActivity(this, OtherHomePageActivity.createIntent(this, uid));
        }
    }
}
