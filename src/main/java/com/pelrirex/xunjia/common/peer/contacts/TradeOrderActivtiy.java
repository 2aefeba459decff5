/*
 * Hosts a two-tab ViewPager of order lists, with line orders at position 0 and air-ticket orders
 * at 1, plus a status filter list that opens in a panel. The adapter records fragments in a map
 * keyed by page title as it creates or restores them, and the activity reaches them there to show,
 * reload or reset orders; a lookup returns null until that page exists. Selecting a tab, directly
 * or through restorePosition or switchTo, posts handler message 0, which rebuilds the filter list
 * for that tab and loads its orders. Each tab keeps its own filter choice, and
 * getCurrentStatusParam turns that choice into a status code from the tab's resource array.
 */
package com.pelrirex.xunjia.common.peer.contacts;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.airticket.fragment.TicketOrderFragment;
import com.pelrirex.xunjia.common.airticket.model.AirticketOrderListInfo;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.ui.FilterListAdapter;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.acitivity.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.CommentPanelController;
import com.pelrirex.xunjia.common.purchase.entities.purchase.OrdersData;
import com.pelrirex.xunjia.common.purchase.mypurchase.LineOrderFragment;

import java.util.HashMap;
import java.util.Map;

public class TradeOrderActivtiy extends BaseActivity implements View.OnClickListener {
    protected ViewPager viewPager;
    private Button lineOrderButton;
    private Button planeOrderButton;
    private OrderPagerAdapter pagerAdapter;
    public boolean lineSelected = true;
    public boolean airTicketSelected = true;
    /**
     * Index of the shown tab; it selects the entry in selectedFilterIndex and which fragment
     * loadOrderData and refreshCurrentPage use.
     */
    public int currentPage = 0;// 当前tab

    /**
     * One filter choice per tab, sized to the page count in initData; entries start at 0, the
     * first status.
     */
    public int[] selectedFilterIndex;

    /**
     * When set, loadOrderData shows these orders instead of asking the line fragment to fetch
     * them.
     */
    public OrdersData lineOrdersData; // 线路订单列表

    /**
     * Same role for the air-ticket tab: loadOrderData shows it instead of calling loadOrders.
     */
    public AirticketOrderListInfo airTicketOrderInfo; // 机票订单列表

    private TextView titleRightView;

    /**
     * OrderPagerAdapter fills this under each page's title, and lookups use getPageTitle, so keys
     * and titles must stay equal.
     */
    private Map<String, Fragment> fragments = new HashMap<String, Fragment>(5);
    private CommentPanelController filterPopup;

    private ListView busyTypeList;
    private FilterListAdapter busyTypeAdapter;// 列表适配器
    private LinearLayout filterBg;
    private LinearLayout alertLayout2;// 列表视图alert


    /**
     * Message 0 is the shared tab-changed step: it rebuilds the filter list for currentPage, logs
     * the tab event and loads that tab's orders. It is always sent delayed. If it runs before the
     * tab's fragment is in the map, loadOrderData finds null and does nothing for that tab.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    setupFilterList();
                    trackPageEvent(currentPage);
                    loadOrderData();

                    setupFilterList();
                    break;

                default:
                    break;
            }

        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.setupLayout(savedInstanceState, R.layout.activity_trade_order, 0);

    }


    @Override
    public void initView() {
        super.initView();
        lineOrderButton = (Button) findViewById(R.id.btnOrderLine);
        planeOrderButton = (Button) findViewById(R.id.btnOrderPlane);
        viewPager = (ViewPager) findViewById(R.id.vpOrders);
        titleRightView = (TextView) findViewById(R.id.tvTitleRight);
        alertLayout2 = (LinearLayout) findViewById(R.id.llAlert);
        filterBg = (LinearLayout) findViewById(R.id.llFilterBusyTypeBg);
        busyTypeList = (ListView) findViewById(R.id.lvBusyType);

    }

    @Override
    public void initData() {
        super.initData();
        pagerAdapter = new OrderPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // 4 dp converted to pixels for the screen density, e.g. 8 px at density 2.0.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        // restorePosition must follow setAdapter because it reads the page count.
        // selectedFilterIndex is allocated after it, which works only because restorePosition's
        // message 0 is delayed and runs after this line.
        restorePosition();
        selectedFilterIndex = new int[pagerAdapter.getCount()];


    }

    /**
     * Positions other than 0 and 1 leave both buttons as they are.
     */
    private void updateTabSelection(int position) {
        switch (position) {
            case 0:
                lineOrderButton.setSelected(true);
                planeOrderButton.setSelected(false);
                break;
            case 1:
                lineOrderButton.setSelected(false);
                planeOrderButton.setSelected(true);
                break;
            default:
                break;
        }
    }

    private void trackPageEvent(int position) {
        switch (position) {
            case 0:

                Analytics.trackEvent(this, "XContacts", "名录");
                break;
            case 1:

                Analytics.trackEvent(this, "XContacts", "名录");
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        Analytics.trackPageView(this, "TradeOrderActivity");

        super.onResume();
    }

    private void restorePosition() {
        Intent intent = getIntent();
        if (intent != null) {
            // The page number is taken from the intent's flags, and any value outside 0..count-1
            // falls back to 0. Example: flags 1 opens the air-ticket tab, and flags 5 opens the
            // line tab.
            int page = intent.getFlags();
            currentPage = (page >= 0 && page < pagerAdapter.getCount()) ? page : 0;
            viewPager.setCurrentItem(currentPage);
            updateTabSelection(currentPage);
        } else {
            updateTabSelection(currentPage);
        }
        handler.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * Besides moving the pager, it queues message 0 itself, 500 ms later.
     */
    public void switchTo(int position) {
        viewPager.setCurrentItem(position);
        handler.sendEmptyMessageDelayed(0, 500);
    }

    @Override
    public void initListener() {
        super.initListener();
        findViewById(R.id.ivBack).setOnClickListener(this);
        lineOrderButton.setOnClickListener(this);
        planeOrderButton.setOnClickListener(this);
        titleRightView.setOnClickListener(this);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The leave event uses the old currentPage, so it must run before currentPage is
                // updated.
                trackPageLeave(currentPage);
                updateTabSelection(position);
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
        filterBg.setOnClickListener(this);


        // 筛选
        filterPopup = new CommentPanelController(false);
        // Choosing a status saves it for the current tab, updates the panel and reloads that tab's
        // orders.
        busyTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                busyTypeAdapter.setSelected(position);
                saveFilterIndex(position); // 保存筛选类型
                showFilter();

                refreshCurrentPage();

            }
        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.btnOrderLine:
                updateTabSelection(0);
                viewPager.setCurrentItem(0, true);
                break;
            case R.id.btnOrderPlane:
                updateTabSelection(1);
                viewPager.setCurrentItem(1, true);
                break;
            case R.id.tvTitleRight:

                showFilter();
            case R.id.llFilterBusyTypeBg:
                toggleFilter();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the status-code array for the current tab and returns the entry at that tab's filter
     * index. The code arrays must therefore follow the order of the label arrays used in
     * setupFilterList. Example: filter index 2 on tab 1 returns the third value of
     * air_ticket_status_param.
     */
    public int getCurrentStatusParam() {
        int[] statusParams = new int[1];
        switch (currentPage) {
            case 0:
                statusParams = getResources().getIntArray(R.array.line_order_status_param);
                break;
            case 1:
                statusParams = getResources().getIntArray(R.array.air_ticket_status_param);
                break;
            default:
                break;
        }
        return statusParams[currentFilterIndex()];
    }


    /**
     * Opens the panel only when it is not already showing; otherwise it does nothing.
     */
    private void toggleFilter() {
        if (!filterPopup.isShowing()) {
            filterPopup.show(filterBg, busyTypeList, airTicketFilterListener, true);
        }
    }

    /**
     * Tabs other than 0 and 1 are not logged.
     */
    private void trackPageLeave(int position) {
        switch (position) {
            case 0:
                Analytics.trackPageLeave(this, "XContacts", "线路订单");
                break;
            case 1:
                Analytics.trackPageLeave(this, "XContacts", "机票订单");
                break;
        }
    }

    /**
     * Re-fetches the current tab after a filter change; the fragment for that tab is taken from
     * the map without a null check.
     */
    private void refreshCurrentPage() {
        switch (currentPage) {
            case 0:
                LineOrderFragment page = ((LineOrderFragment) fragments.get(pagerAdapter.getPageTitle(0)));
                page.refreshOrders();
                break;
            case 1:
                TicketOrderFragment page1 = (TicketOrderFragment) fragments.get(pagerAdapter.getPageTitle(1));
                page1.loadOrders();
                break;

            default:
                break;
        }
    }

        /**
         * Passed by showFilter while the panel is not dismissed; it sets the title text to the
         * filter_cancle string in #333333.
         */
        private CommentPanelController.FilterCallback lineFilterListener = new CommentPanelController.FilterCallback() {

            @Override
            public void onStateChanged() {
                titleRightView.setText(getString(R.string.filter_cancle));
                titleRightView.setTextColor(Color.parseColor("#333333"));

            }
        };

        /**
         * Passed by toggleFilter and showFilter; it sets the title text back to the filter string
         * in #666666.
         */
        private CommentPanelController.FilterCallback airTicketFilterListener = new CommentPanelController.FilterCallback() {

            @Override
            public void onStateChanged() {
                titleRightView.setText(getString(R.string.filter));
                titleRightView.setTextColor(Color.parseColor("#666666"));

            }
        };

    public void showFilter() {
        // While the panel is not dismissed, it is shown with lineFilterListener. Otherwise it
        // opens with airTicketFilterListener, unless it is already showing.
        if (!filterPopup.isDismissed()) {
            filterPopup.show(filterBg, busyTypeList, true, lineFilterListener);
        } else if (!filterPopup.isShowing()) {
            filterPopup.show(filterBg, busyTypeList, airTicketFilterListener, true);
        }
    }

    /**
     * @function 更新筛选列表
     */
    private void setupFilterList() {
        // Picks the label array for the current tab, builds a fresh adapter and reselects that
        // tab's saved choice, so each tab shows its own selection after a switch.
        int array = 0;
        switch (currentPage) {
            case 0:
                array = R.array.line_order_status;
                break;

            case 1:
                array = R.array.air_ticket_order_status;
                break;
            default:
                break;
        }
        busyTypeAdapter = new FilterListAdapter(this, getResources().getStringArray(array));
        busyTypeList.setAdapter(busyTypeAdapter);
        busyTypeList.setDividerHeight(0);
        busyTypeAdapter.setSelected(currentFilterIndex());
    }


    private void saveFilterIndex(int index) {
        // Stored per tab, so the other tab's choice is kept across switches.
        selectedFilterIndex[currentPage] = index;
    }

    private int currentFilterIndex() {
        return selectedFilterIndex[currentPage];
    }

    public LinearLayout getAlertLayout() {
        return alertLayout2;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode -1 is Activity.RESULT_OK; with request 101 the returned OrderStatus goes to
        // the line fragment. Result 123 with request 102 updates the air-ticket fragment. Other
        // combinations and a null data intent are ignored.
        String OrderStatus;
        if (data != null) {
            switch (resultCode) {
                case -1:
                    AppUtils.logInfo("TradeOrderActivtiy", "线路订单回调 activity " + data.getStringExtra("OrderStatus"));

                    LineOrderFragment pageZero = (LineOrderFragment) fragments.get(pagerAdapter.getPageTitle(0));

                    if (pageZero != null
                            && requestCode == 101) {
                        OrderStatus = data.getStringExtra("OrderStatus");
                        pageZero.updateOrderStatus(OrderStatus);
                    }
                    break;

                case 123:
                    AppUtils.logInfo("TradeOrderActivtiy", "机票订单回调 activity " + data.getStringExtra("OrderStatus"));
                    TicketOrderFragment pageOne = (TicketOrderFragment) fragments.get(pagerAdapter.getPageTitle(1));
                    if (pageOne != null && requestCode == 102) {
                        OrderStatus = data.getStringExtra("OrderStatus");
                        pageOne.updateOrderStatus(OrderStatus);
                    }
                    break;

                default:
                    break;
            }
        }

    }

    /*
        @function 更新订单数据
         */
    private void loadOrderData() {
        // Resets both fragments first, so each tab starts empty before the current one is shown or
        // reloaded.
        refreshFragments();
        switch (currentPage) {
            case 0:
                LineOrderFragment lineFragment = (LineOrderFragment) fragments.get(pagerAdapter.getPageTitle(0));

                // Cached data, if present, is shown without a request; otherwise the fragment
                // fetches.
                if (lineOrdersData != null && lineFragment != null) {
                    lineFragment.showOrders(lineOrdersData);
                } else if (lineFragment != null) {
                    lineFragment.refreshOrders();
                }
                break;
            case 1:
                TicketOrderFragment airTicketFragment = (TicketOrderFragment) fragments.get(pagerAdapter.getPageTitle(1));
                if (airTicketOrderInfo != null && airTicketFragment != null) {
                    airTicketFragment.showOrders(airTicketOrderInfo);
                } else if (airTicketFragment != null) {
                    airTicketFragment.loadOrders();
                }
                break;
            default:
                break;
        }

    }

    public void refreshFragments() {
        // Fragments not created yet are skipped.
        if (fragments.get(pagerAdapter.getPageTitle(0)) != null) {
            ((LineOrderFragment) fragments.get(pagerAdapter.getPageTitle(0))).reset();
        }
        if (fragments.get(pagerAdapter.getPageTitle(1)) != null) {
            ((TicketOrderFragment) fragments.get(pagerAdapter.getPageTitle(1))).reset();
        }
    }


    public int getPageCount() {
        return pagerAdapter.getCount();
    }

    public class OrderPagerAdapter extends FragmentPagerAdapter {
        /**
         * Titles double as map keys for the fragments, so two tabs with the same title would share
         * one entry.
         */
        Resources resources = getResources();
        private final String[] titles = {
                resources.getString(R.string.mypurchase_line_order_title),
                resources.getString(R.string.mypurchase_ticket_order_title),

        };

        public OrderPagerAdapter(FragmentManager fm) {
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
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter calls getItem only when no fragment exists for the position. A
            // fragment restored by the FragmentManager comes back only through this method, so
            // recording it here keeps the map current after recreation.
            Object item = super.instantiateItem(container, position);
            fragments.put(getPageTitle(position).toString(), (Fragment) item);
            return item;
        }

        @Override
        public Fragment getItem(int position) {
            AppUtils.logDebug("TradeOrderActivtiy", "position = " + position);
            Fragment fragment = null;
            // Positions other than 0 and 1 yield null; getCount limits positions to the two
            // titles.
            switch (position) {// 由当前位置，计算应该是哪个页面
                case 0:
                    fragment = new LineOrderFragment();
                    break;

                case 1:
                    fragment = new TicketOrderFragment();
                    break;
                default:
                    break;
            }
            fragments.put(getPageTitle(position).toString(), fragment);
            return fragment;
        }
    }

}
