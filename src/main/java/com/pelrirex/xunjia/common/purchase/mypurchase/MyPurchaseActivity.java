/*
 * Hosts a tabbed pager of order and purchase lists: the line order, air ticket order, shelves,
 * purchase, sign list and collection pages for positions 0 to 5, with a pull-down status filter on
 * the first two. Fragments are created by the inner pager adapter and recorded in a map keyed by
 * page title, and every lookup goes through that map. A page change posts a delayed message to a
 * handler. That message refreshes the title bar, resets each created fragment, feeds the current
 * page its cached model or makes it load, recolours the tab and rebuilds the filter list. A
 * broadcast receiver, registered while the window is attached, edits the cached collection and
 * sign data and then refreshes the current page.
 */
package com.pelrirex.xunjia.common.purchase.mypurchase;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.airticket.fragment.AirTicketOrderFragment;
import com.pelrirex.xunjia.common.airticket.model.AirticketOrderListInfo;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.customviews.PagerSlidingTabStrip;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.FilterListAdapter;
import com.pelrirex.xunjia.common.frame.utils.AnimUtils;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.CommentPanelController;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.purchase.entities.purchase.Collection;
import com.pelrirex.xunjia.common.purchase.entities.purchase.MyCollection;
import com.pelrirex.xunjia.common.purchase.entities.purchase.MyPurchase;
import com.pelrirex.xunjia.common.purchase.entities.purchase.OrdersData;
import com.pelrirex.xunjia.common.purchase.entities.purchase.ShelvesData;
import com.pelrirex.xunjia.common.purchase.entities.purchase.SignContract;
import com.pelrirex.xunjia.common.purchase.entities.purchase.SignListModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MyPurchaseActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Index of the page being shown. It is set from the launch intent's flags and on each page
     * selection, and it picks the branch in updateCurrentFragment, loadCurrentFragment and the
     * filter logic, and the slot in selectedIndexes.
     */
    public int currentPage = 0;
    /**
     * Cached page models. Nothing in this class assigns them. When one is non-null,
     * updateCurrentFragment hands it to the matching fragment instead of asking that fragment to
     * load.
     */
    public MyPurchase myPurchase;
    public SignListModel signList;
    public MyCollection collection;
    public ShelvesData shelves;
    public OrdersData orders;
    public AirticketOrderListInfo airticketOrders;
    /**
     * Remembered filter position for each page, so switching tabs restores the previous choice. It
     * is allocated in initData with one slot per page, and each slot starts at 0.
     */
    public int[] selectedIndexes;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private PurchasePagerAdapter pagerAdapter;
    private LinearLayout filterBg;
    private LinearLayout alertLayout;
    private ListView busyTypeList;
    private CommentPanelController filterHelper;
    private FilterListAdapter filterAdapter;

    /**
     * Fragments keyed by their page title string, filled by both getItem and instantiateItem.
     * Lookups pass the title from getPageTitle, so two pages with the same title would share one
     * entry.
     */
    private Map<String, Fragment> fragments = new HashMap<String, Fragment>(
            5);

    public boolean purchaseNeedLoad = true;
    public boolean signNeedLoad = true;
    public boolean collectionNeedLoad = true;
    public boolean shelvesNeedLoad = true;
    public boolean ordersNeedLoad = true;
    public boolean airticketNeedLoad = true;

    /**
     * Handles only message 0, which is posted with a delay after a page change. The steps run in
     * order: the title bar first, then fragment data, then tab colour, then the filter list for
     * the new current page.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    updateTitleBar();

                    // Resets every created fragment and then loads or fills only the current page.
                    updateCurrentFragment();

                    tabStrip.setSelectedTabColor(
                            currentPage,
                            getResources().getColor(R.color.text_gold_light));

                    // Rebuilding here makes the filter list follow the new page's status values
                    // and its stored selection.
                    setupFilterList();

                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mypurchase);
        super.onCreate(savedInstanceState);

        // Registers this activity under a name. onDestroy removes it with the same key.
        pushActivity("MyPurchaseActivity", this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The receiver follows window attach and detach rather than resume and pause, so purchase
        // changes are still applied while the screen is paused.
        registerPurchaseReceiver();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterPurchaseReceiver();
    }

    @Override
    public void initParams() {
        Intent intent = getIntent();
        // An empty tip string still shows an alert, because showTipMessage falls back to the
        // payment-success text.
        if (intent.hasExtra("round_ticket_tip")) {
            showTipMessage(intent.getStringExtra("round_ticket_tip"));
        }
    }

    @Override
    public void initViews() {
        alertLayout = (LinearLayout) findViewById(R.id.llAlert);
        tabStrip = (PagerSlidingTabStrip) this.findViewById(R.id.tbTitle);
        viewPager = (ViewPager) this.findViewById(R.id.pvNews);
        filterBg = (LinearLayout) this
                .findViewById(R.id.llFilterBusyTypeBg);
        busyTypeList = (ListView) this.findViewById(R.id.lvBusyType);
    }

    @Override
    public void initData() {
        // The title bar's right button opens or closes the status filter panel.
        loadingHelper = getTitleBar(this, new TitleBar.TitleBarListener() {
            @Override
            public void onRightClick() {
                toggleFilter();
            }
        });
        loadingHelper.setTitle(getResources().getString(R.string.mypurchase_title));

        pagerAdapter = new PurchasePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // Converts 4 dp to pixels for the gap between pages. For example, at a density of 2.0 this
        // gives 8 px.
        final int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                        .getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);

        setupTabStrip();

        // initPageFromIntent only posts a delayed refresh, so selectedIndexes is allocated below
        // before the handler reads it in setupFilterList.
        initPageFromIntent();

        selectedIndexes = new int[pagerAdapter.getCount()];
    }

    /**
     * Requires initData to have allocated selectedIndexes and currentPage to be within the page
     * count.
     */
    private int getSelectedIndex() {
        return selectedIndexes[currentPage];
    }

    private void setSelectedIndex(int selectedIndex) {
        selectedIndexes[currentPage] = selectedIndex;
    }

    /**
     * Clears the right icon and hides any open filter without animation. It then labels the right
     * button "filter" on filter pages only, and uses an empty label on the others.
     */
    private void updateTitleBar() {
        loadingHelper.setRightIcon(R.drawable.transparent);

        hideFilter();

        if (isFilterPage()) {
            loadingHelper.setRightButton(R.string.filter, R.drawable.transparent,
                    getResources().getColor(R.color.white));
        } else {
            loadingHelper.setRightButton(R.string.empty, R.drawable.transparent,
                    getResources().getColor(R.color.white));
        }
    }

    @Override
    public void initListeners() {
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.goBack(MyPurchaseActivity.this);
            }
        });

        filterBg.setOnClickListener(this);

        filterHelper = new CommentPanelController(false);

        // Order matters here. The adapter highlights the row, the choice is stored for this page,
        // the panel closes, and then the current list reloads. loadCurrentFragment only acts on
        // pages 0 and 1, which are the only pages that show this list.
        busyTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                filterAdapter.setSelectedPosition(position);
                setSelectedIndex(position);

                toggleFilter();

                loadCurrentFragment();
            }
        });

        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Stores the page first because the delayed handler reads currentPage. The 100 ms
                // delay lets the pager settle before the refresh.
                currentPage = position;
                refreshHandler.sendEmptyMessageDelayed(0, 100);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public LinearLayout getAlertLayout() {
        return alertLayout;
    }

    /**
     * The flags argument doubles as the starting page index, which initPageFromIntent reads back
     * with getFlags. For example, flags 2 opens the shelves page. addFlags ORs the value in, so
     * any other flag set on the intent makes the number out of range, and the page falls back to
     * 0. The activity animation is set before the intent is built.
     */
    public static Intent createIntent(Context context, int flags) {
        AnimUtils.setActivityAnim(R.anim.slide_in_right,
                R.anim.alpha_out_left);

        Intent intent = new Intent(context, MyPurchaseActivity.class);
        intent.addFlags(flags);
        return intent;
    }

    private void setupTabStrip() {
        tabStrip.setViewPager(viewPager);
        tabStrip.setDividerColorResource(R.color.transparent);
        tabStrip.setTextColorResource(R.color.text_gray);
        tabStrip.setTabBackground(R.color.transparent);

        Display display = getWindowManager().getDefaultDisplay();
        // Each tab is one third of the display width, so three tabs fit on screen at once. For
        // example, a width of 1080 px gives tabs of 360 px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                display.getWidth() / 3, LinearLayout.LayoutParams.MATCH_PARENT);
        tabStrip.setTabParams(params);
    }

    private void initPageFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // Intent的flags即为初始页码
            currentPage = intent.getFlags();
            // A negative page index, or one at or beyond the page count, falls back to the first
            // page. For example, with six titles, flags 7 gives page 0.
            if (currentPage < 0 || currentPage >= pagerAdapter.getCount()) {
                currentPage = 0;
            }
            viewPager.setCurrentItem(currentPage);

            refreshHandler.sendEmptyMessageDelayed(0, 500);
        }
    }

    /**
     * Moves the pager and posts a refresh after 500 ms. currentPage itself is only updated through
     * the page-change listener.
     */
    public void selectPage(int page) {
        viewPager.setCurrentItem(page);

        refreshHandler.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * Reloads the current list after a filter choice. Only the two filter pages are handled. The
     * fragment is looked up by title, so it must already have been instantiated.
     */
    private void loadCurrentFragment() {
        switch (currentPage) {
            case 0:
                LineOrderFragment lineOrderFragment = (LineOrderFragment) fragments
                        .get(pagerAdapter.getPageTitle(0));
                lineOrderFragment.requestOrders();
                break;
            case 1:
                AirTicketOrderFragment airTicketOrderFragment = (AirTicketOrderFragment) fragments
                        .get(pagerAdapter.getPageTitle(1));
                airTicketOrderFragment.loadData();
                break;
        }
    }

    /**
     * For the current page, a cached model is handed to the fragment. Otherwise the fragment is
     * told to request or load its data. A fragment that has not been created yet is skipped.
     */
    private void updateCurrentFragment() {
        resetFragments();

        switch (currentPage) {
            case 0:
                LineOrderFragment lineOrderFragment = (LineOrderFragment) fragments
                        .get(pagerAdapter.getPageTitle(0));
                if (orders != null && lineOrderFragment != null) {
                    lineOrderFragment.showOrders(orders);
                } else {
                    if (lineOrderFragment != null) {
                        lineOrderFragment.requestOrders();
                    }
                }
                break;
            case 1:
                AirTicketOrderFragment airTicketOrderFragment = (AirTicketOrderFragment) fragments
                        .get(pagerAdapter.getPageTitle(1));
                if (airticketOrders != null && airTicketOrderFragment != null) {
                    airTicketOrderFragment.setData(airticketOrders);
                } else {
                    if (airTicketOrderFragment != null) {
                        airTicketOrderFragment.loadData();
                    }
                }
                break;
            case 2:
                ShelvesFragment shelvesFragment = (ShelvesFragment) fragments
                        .get(pagerAdapter.getPageTitle(2));
                if (shelves != null && shelvesFragment != null) {
                    shelvesFragment.setData(shelves);
                } else {
                    if (shelvesFragment != null) {
                        shelvesFragment.loadData();
                    }
                }
                break;
            case 3:
                PurchaseFragment purchaseFragment = (PurchaseFragment) fragments
                        .get(pagerAdapter.getPageTitle(3));
                if (myPurchase != null && purchaseFragment != null) {
                    purchaseFragment.setData(myPurchase);
                } else {
                    if (purchaseFragment != null) {
                        purchaseFragment.loadData();
                    }
                }
                break;
            case 4:
                SignListFragment signListFragment = (SignListFragment) fragments
                        .get(pagerAdapter.getPageTitle(4));
                if (signList != null && signListFragment != null) {
                    signListFragment.setData(signList);
                } else {
                    if (signListFragment != null) {
                        signListFragment.loadData();
                    }
                }
                break;
            case 5:
                CollectionFragment collectionFragment = (CollectionFragment) fragments
                        .get(pagerAdapter.getPageTitle(5));
                if (collection != null && collectionFragment != null) {
                    collectionFragment.setData(collection);
                } else {
                    if (collectionFragment != null) {
                        collectionFragment.loadData();
                    }
                }
                break;
        }
    }

    /**
     * 重置已创建的Fragment
     */
    public void resetFragments() {
        if (fragments.get(pagerAdapter.getPageTitle(0)) != null) {
            LineOrderFragment lineOrderFragment = (LineOrderFragment) fragments
                    .get(pagerAdapter.getPageTitle(0));
            lineOrderFragment.reset();
        }

        if (fragments.get(pagerAdapter.getPageTitle(1)) != null) {
            AirTicketOrderFragment airTicketOrderFragment = (AirTicketOrderFragment) fragments
                    .get(pagerAdapter.getPageTitle(1));
            airTicketOrderFragment.resetView();
        }

        if (fragments.get(pagerAdapter.getPageTitle(2)) != null) {
            ShelvesFragment shelvesFragment = (ShelvesFragment) fragments
                    .get(pagerAdapter.getPageTitle(2));
            shelvesFragment.resetView();
        }

        if (fragments.get(pagerAdapter.getPageTitle(3)) != null) {
            PurchaseFragment purchaseFragment = (PurchaseFragment) fragments
                    .get(pagerAdapter.getPageTitle(3));
            purchaseFragment.resetView();
        }

        if (fragments.get(pagerAdapter.getPageTitle(4)) != null) {
            SignListFragment signListFragment = (SignListFragment) fragments
                    .get(pagerAdapter.getPageTitle(4));
            signListFragment.resetView();
        }

        if (fragments.get(pagerAdapter.getPageTitle(5)) != null) {
            CollectionFragment collectionFragment = (CollectionFragment) fragments
                    .get(pagerAdapter.getPageTitle(5));
            collectionFragment.resetView();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed through AppUtils.goBack, the same path as the back icon.
        // Other keys go to the base class.
        boolean conInt;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                AppUtils.goBack(this);
                conInt = true;
                break;
            default:
                conInt = super.onKeyDown(keyCode, event);
                break;
        }

        return conInt;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Analytics resume and pause are paired under the same page name.
        Analytics.onPageResume(this, "MyPurchaseActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();

        Analytics.onPagePause(this, "MyPurchaseActivity");
    }

    /**
     * 移除已收藏的线路
     */
    private void removeCollection(Intent intent, String productId) {
        // The iterator's remove() deletes matching items while looping without a concurrent
        // modification error. Any exception, including one from a collection field not loaded yet,
        // is logged and swallowed.
        try {
            for (Iterator<Collection> it = collection.data.list.iterator(); it
                    .hasNext(); ) {
                // Inside the loop, the name collection refers to the list item and not to the
                // field.
                Collection collection = it.next();
                if (collection.products.id.equals(productId)) {
                    it.remove();
                }
            }
        } catch (Exception e) {
            AppUtils.logError("MyPurchaseActivity", "refreshCollectionStatus====" + e);
        }
    }

    /**
     * 更改签约状态
     */
    private void updateSignStatus(Intent intent, String signId) {
        // Does nothing until signList is loaded; there is no catch here. Matching contracts stay in
        // the list with sign_status set to 0.
        if (signList == null) {
            return;
        }
        // Compares sign_id with the given id. Every match is changed, not just the first.
        for (Iterator<SignContract> it = signList.data.data
                .iterator(); it.hasNext(); ) {
            SignContract product = it.next();
            if (product.sign_id.equals(signId)) {
                product.sign_status = 0;
            }
        }
    }

    /**
     * 注册广播
     */
    private void registerPurchaseReceiver() {
        // Listens for the purchase-change action string that the receiver checks. The null check
        // skips registration when no receiver exists.
        if (purchaseChangeReceiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.xunjia.mypurchase.change");

            registerReceiver(purchaseChangeReceiver, filter);

            AppUtils.logDebug("MyPurchaseActivity",
                    "registerPurchaseUpdateReceiver.");
        }
    }

    /**
     * 注销广播
     */
    private void unregisterPurchaseReceiver() {
        // Mirrors the registration, so the receiver is only unregistered under the same non-null
        // condition.
        if (purchaseChangeReceiver != null) {
            unregisterReceiver(purchaseChangeReceiver);

            AppUtils.logDebug("MyPurchaseActivity",
                    "unRegisterPurchaseReceive.");
        }
    }

    /**
     * 采购的数据发生变化,需要更新当前页面的列表
     */
    private BroadcastReceiver purchaseChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            AppUtils.logDebug("MyPurchaseActivity", "action" + action);
            if ("com.xunjia.mypurchase.change".equals(action)) {
                boolean isChangeColle = intent.getBooleanExtra(
                        "KEY_COLLECTION_CHANGE", false);
                String productId = intent
                        .getStringExtra("productId");

                // For example, KEY_COLLECTION_CHANGE true with productId "" skips the removal and
                // only logs.
                if (isChangeColle && !TextUtils.isEmpty(productId)) {
                    removeCollection(intent, productId);
                } else {
                    AppUtils.logDebug("MyPurchaseActivity", "can not change colle.");
                }

                if (intent.getBooleanExtra("KEY_SIGN_CHANGE",
                        false) && !TextUtils.isEmpty(productId)) {
                    updateSignStatus(intent, productId);
                } else {
                    AppUtils.logDebug("MyPurchaseActivity", "can not change sign.");
                }

                updateCurrentFragment();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        removeActivity("MyPurchaseActivity");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without data are ignored. RESULT_OK with request 101 updates the line order
        // page, and result code 123 with request 102 updates the air ticket page. Each update
        // passes the OrderStatus extra.
        if (null == data) {
            return;
        }

        switch (resultCode) {
            // 线路订单
            case Activity.RESULT_OK:
                AppUtils.logInfo("MyPurchaseActivity", "线路订单回调 activity "
                        + data.getStringExtra("OrderStatus"));

                // The fragment may be null if that page was never created. In that case the status
                // update is dropped.
                LineOrderFragment lineOrderFragment = (LineOrderFragment) fragments
                        .get(pagerAdapter.getPageTitle(0));
                if (lineOrderFragment != null
                        && requestCode == 101) {
                    lineOrderFragment.updateOrderStatus(data.getStringExtra("OrderStatus"));
                }
                break;

            // 机票订单
            case 123:
                AppUtils.logInfo("MyPurchaseActivity", "机票订单回调 activity "
                        + data.getStringExtra("OrderStatus"));

                AirTicketOrderFragment airTicketOrderFragment = (AirTicketOrderFragment) fragments
                        .get(pagerAdapter.getPageTitle(1));
                if (airTicketOrderFragment != null
                        && requestCode == 102) {
                    airTicketOrderFragment.updateOrderStatus(data
                            .getStringExtra("OrderStatus"));
                }
                break;
        }
    }

    /**
     * The count comes from the length of the title array, not from the number of cases in getItem.
     */
    public int getPageCount() {
        return pagerAdapter.getCount();
    }

    /**
     * Shows the given text in the alert layout, or the payment-success string when the text is
     * null or empty.
     */
    private void showTipMessage(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils2.showAlert(this, msg, alertLayout);
        } else {
            ToastUtils2.showAlert(this, R.string.ticket_pay_succ, alertLayout);
        }
    }

    /**
     * Pages come from the my_purchase_top string array. Each title also serves as the fragment's
     * key in the fragments map.
     */
    public class PurchasePagerAdapter extends FragmentPagerAdapter {
        Resources resources = getResources();
        private final String[] pageTitles = resources
                .getStringArray(R.array.my_purchase_top);

        public PurchasePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            fragments.put(getPageTitle(position).toString(), (Fragment) item);
            return item;
        }

        @Override
        public Fragment getItem(int position) {
            AppUtils.logDebug("MyPurchaseActivity", "position = " + position);

            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new LineOrderFragment();
                    break;
                case 1:
                    fragment = new AirTicketOrderFragment();
                    break;
                case 2:
                    fragment = new ShelvesFragment();
                    break;
                case 3:
                    fragment = new PurchaseFragment();
                    break;
                case 4:
                    fragment = new SignListFragment();
                    break;
                case 5:
                    fragment = new CollectionFragment();
                    break;
            }

            fragments.put(getPageTitle(position).toString(), fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return pageTitles.length;
        }
    }

    /**
     * Only the line order and air ticket pages offer a status filter.
     */
    private boolean isFilterPage() {
        return currentPage == 0 || currentPage == 1;
    }

    /**
     * Builds a new adapter from the current page's status array on each call, removes dividers,
     * and restores the position stored for this page. Other pages keep the previous adapter.
     */
    private void setupFilterList() {
        if (isFilterPage()) {
            int filterNameId = 0;
            switch (currentPage) {
                case 0:
                    filterNameId = R.array.line_order_status;
                    break;
                case 1:
                    filterNameId = R.array.air_ticket_order_status;
                    break;
            }

            filterAdapter = new FilterListAdapter(this, getResources()
                    .getStringArray(filterNameId));
            busyTypeList.setAdapter(filterAdapter);
            busyTypeList.setDividerHeight(0);

            filterAdapter.setSelectedPosition(getSelectedIndex());
        }
    }

    /**
     * Runs once the panel has opened. It blanks the button label and shows the close icon.
     */
    private CommentPanelController.FilterCallback filterEmptyCallback = new CommentPanelController.FilterCallback() {
        @Override
        public void onFinish() {
            loadingHelper.setRightButton(R.string.empty, R.drawable.transparent,
                    getResources().getColor(R.color.white));
            loadingHelper.setRightIcon(R.drawable.ic_close_refresh);
        }
    };

    /**
     * Runs once the panel has closed. It clears the icon and restores the filter label.
     */
    private CommentPanelController.FilterCallback filterDefaultCallback = new CommentPanelController.FilterCallback() {
        @Override
        public void onFinish() {
            loadingHelper.setRightIcon(R.drawable.transparent);
            loadingHelper.setRightButton(R.string.order_list_filter,
                    R.drawable.transparent, getResources().getColor(
                            R.color.white));
        }
    };

    /**
     * Hides the panel at once, without animation, when it is visible. Replacing the controller
     * resets its open state, so the next toggle opens the panel again.
     */
    private void hideFilter() {
        if (busyTypeList.getVisibility() == View.VISIBLE) {
            filterHelper = new CommentPanelController(false);
            busyTypeList.setVisibility(View.GONE);
            filterBg.setVisibility(View.GONE);
            busyTypeList.clearAnimation();
            filterBg.clearAnimation();
        }
    }

    /**
     * Closes the panel with the default callback unless an animation is still running. It is
     * reached by tapping the background behind the list.
     */
    private void showFilter() {
        if (!filterHelper.isAnimating()) {
            filterHelper.close(filterBg, busyTypeList,
                    filterDefaultCallback, true);
        }
    }

    /**
     * Opens the panel when it is closed. When it is open, it closes the panel unless an animation
     * is in progress, so repeated taps during a close are ignored.
     */
    public void toggleFilter() {
        if (!filterHelper.isOpen()) {
            filterHelper.open(filterBg, busyTypeList, true,
                    filterEmptyCallback);
        } else if (!filterHelper.isAnimating()) {
            filterHelper.close(filterBg, busyTypeList,
                    filterDefaultCallback, true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llFilterBusyTypeBg:
                showFilter();
                break;
            default:
                break;
        }
    }
}
