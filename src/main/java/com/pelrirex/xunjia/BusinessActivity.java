/*
 * Hosts a three-page pager of listing fragments and one slide-in filter panel whose choices reach
 * the registered listeners only after the panel closes. View clicks registered with the activity
 * pass through onClick, which handles back, publishing and the my-inquiry icon. When the panel is
 * not busy, onClick also routes the view to the type, weidan and area handlers. Each type or
 * weidan choice moves its check icon, stores a FilterAction in pendingFilter, sets needsRefresh
 * and toggles the panel for the current FilterMode; the close then reaches
 * FilterPanelCallbackImpl, which posts message 13 and calls the matching listener method. Area
 * choices live in selectedAreas, filled once from the subscription string or the default table and
 * then held by areasValuesLocked, while nationwideSelected and its saved copy track the
 * all-regions box. Resuming or changing page posts message 100, which flags each existing fragment
 * for refresh and reloads the visible one.
 */
package com.pelrirex.xunjia;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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

import com.pelrirex.xunjia.adapter.AreaAdapter;
import com.pelrirex.xunjia.account.RegistDetialActivity;
import com.pelrirex.xunjia.fragment.business.ExtraListFragment;
import com.pelrirex.xunjia.fragment.business.InquiryFragment;
import com.pelrirex.xunjia.fragment.business.PromotionFragment;
import com.pelrirex.xunjia.fragment.business.TailOrderFragment;
import com.pelrirex.xunjia.model.Area;
import com.pelrirex.xunjia.model.Contacts;
import com.pelrirex.xunjia.model.MarketInfoDataListItem;
import com.pelrirex.xunjia.model.business.XunjiaModelDataItem;
import com.pelrirex.xunjia.my.askprice.MyAskPriceActivity;
import com.pelrirex.xunjia.util.ActivityRegistry;
import com.pelrirex.xunjia.util.ActivityTransition;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.FilterPanel;
import com.pelrirex.xunjia.util.MessageDao;
import com.pelrirex.xunjia.util.PrefUtil;
import com.pelrirex.xunjia.views.CenterPictureTextView;
import com.pelrirex.xunjia.wxapi.WXEntryActivity;
import com.xinxin.tool.BaseActivity;

import de.keyboardsurfer.android.widget.crouton.PagerSlidingTabStrip;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 商机Activity
 */
public class BusinessActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 筛选面板
     */
    private FilterPanel filterPanel;

    /**
     * 筛选面板关闭监听
     */
    private FilterPanel.FilterPanelCallback filterPanelListener = new FilterPanelCallbackImpl(this);

    /**
     * 筛选面板关闭后是否需要通知监听
     */
    boolean needsRefresh = false;

    /**
     * Areas the area dialog is built from and buildAreaParam reads; on confirm it is replaced by a
     * copy of the adapter's selection, and loadAreasIfNeeded refills it only while
     * areasValuesLocked is false.
     */
    private List<Area> selectedAreas = new ArrayList<Area>();
    /**
     * Fixed table of every known area, filled once in initData; findAreaName looks names up in it
     * by number, and the non-subscription branch of loadAreasIfNeeded copies it.
     */
    private List<Area> allAreas = new ArrayList<Area>();
    /**
     * 全国是否选中
     */
    private boolean nationwideSelected;
    /**
     * 全国是否选中预存的值
     */
    private boolean nationwideSelectedSaved;
    /**
     * Last choice made in the filter panel. FilterPanelCallbackImpl reads it when the panel
     * closes, but acts on it only while needsRefresh is true, so every handler sets both together.
     */
    FilterAction pendingFilter;

    /**
     * Selects the layout that showFilterPanel and closeFilterPanel act on. onPageSelected sets
     * XUNJIA for tab 0 and WEIDAN for every other tab.
     */
    public static enum FilterMode {
        XUNJIA, WEIDAN
    }

    /**
     * Set through setFilterMode from onPageSelected; showFilterPanel and closeFilterPanel switch
     * on it to pick the xunjia layout or the weidan layout.
     */
    private FilterMode filterMode;

    /**
     * 地区数据是否锁定
     */
    private boolean areasValuesLocked;

    /**
     * 微单修改监听
     */
    WeidanListener weidanListener;

    /**
     * 询价修改监听
     */
    XunjiaListener xunjiaListener;

    /**
     * Created during field initialisation on the activity's thread, so its messages run on the UI
     * thread. Codes in use: 100 refreshes tabs, 13 rebuilds the area list, 3 sets the all-regions
     * box. The same handler is passed to every AreaAdapter, and FilterPanelCallbackImpl reaches it
     * through the activity.
     */
    @SuppressLint("HandlerLeak")
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent by scheduleRefresh after onResume and after a page change. Tracking for
                // currentTab starts first, then every existing fragment is flagged and only the
                // visible one reloads right away.
                case 100:
                    trackTabOpen(currentTab);
                    refreshAll();
                    refreshTab(currentTab);
                    break;
                // Sent from initData and after every panel close, so the dialog is rebuilt from
                // selectedAreas and any unconfirmed row toggles are discarded.
                case 13:
                    AppUtils.logDebug("BusinessActivity", "setDlgAreaFilterValue");
                    refreshAreaList(myOrder);
                    break;
                // obj must hold a Boolean; unboxing a null obj throws. Both the check box and the
                // flag are set, so the box's state and nationwideSelected agree.
                case 3:
                    boolean isQuanguo = (Boolean)msg.obj;
                    nationwideCheck.setChecked(isQuanguo);
                    nationwideSelected = isQuanguo;
                default:
                    break;
            }
        }

        /**
         * 刷新当前页面
         * 
         * @param tab
         */
        private void refreshTab(int tab) {
            // Only indexes 0 to 2 map to a fragment, and other values do nothing. Null fragments
            // are skipped because the pager creates them lazily in a().
            switch (tab) {
                case 0:
                    if (inquiryFragment != null) {
                        inquiryFragment.reloadData();
                    }
                    break;
                case 1:
                    if (tailOrderFragment != null) {
                        tailOrderFragment.reloadData();
                    }
                    break;
                case 2:
                    if (promotionFragment != null) {
                        promotionFragment.reloadData();
                    }
                    break;
            }
        }

        /**
         * 标记所有fragment需要刷新
         */
        private void refreshAll() {
            // Only sets flags and reloads nothing itself; refreshTab does the immediate reload for
            // the tab on screen. Fragments not yet created are skipped.
            if (inquiryFragment != null) {
                inquiryFragment.setNeedsRefresh(true);
            }
            if (promotionFragment != null) {
                promotionFragment.setNeedsRefresh(true);
            }
            if (tailOrderFragment != null) {
                tailOrderFragment.setNeedsRefresh(true);
            }
            if (extraListFragment != null) {
                extraListFragment.setNeedsRefresh(true);
            }
        }
    };
    /**
     * 标题
     */
    private TextView titleView;
    /**
     * 提示框所在布局
     */
    private LinearLayout alertLayout;
    /**
     * 消息提示数量显示
     */
    private TextView unreadCountView;
    /**
     * 是否按我的订阅地区筛选
     */
    private boolean myOrder;
    /**
     * ViewPager的适配器
     */
    private BusinessPagerAdapter pagerAdapter;
    /**
     * tab标签条
     */
    private PagerSlidingTabStrip tabStrip;
    /**
     * 商机页面
     */
    private ViewPager viewPager;
    /**
     * 当前tab
     */
    private int currentTab;

    // Fragment
    /**
     * 询价的Fragment
     */
    private InquiryFragment inquiryFragment;
    /**
     * 尾单Fragment
     */
    private TailOrderFragment tailOrderFragment;
    /**
     * 推广Fragment
     */
    private PromotionFragment promotionFragment;
    /**
     * 其他列表Fragment
     */
    private ExtraListFragment extraListFragment;

    // 按钮区域
    /**
     * 发询价信息
     */
    private CenterPictureTextView sendButton;
    /**
     * 我的询价
     */
    private ImageView titleRightIcon;

    // 微单筛选
    private LinearLayout weidanFilterLayout;
    /**
     * Each weidan option pairs a clickable row with a check icon; the selectWeidan methods show
     * exactly one of the four icons.
     */
    private LinearLayout weidanTuanLayout;
    private LinearLayout weidanTicketsLayout;
    private LinearLayout weidanHouseLayout;
    private LinearLayout weidanAllLayout;
    private ImageView weidanTuanIcon;
    private ImageView weidanTicketsIcon;
    private ImageView weidanHouseIcon;
    private ImageView weidanAllIcon;

    // 询价筛选
    private RelativeLayout filterBackground;
    /**
     * Xunjia panel: the two title rows switch between the type list and the area content inside
     * the same layout.
     */
    private RelativeLayout xunjiaFilterLayout;
    private LinearLayout xunjiaTypeTitle;
    private ScrollView xunjiaTypeContent;
    private LinearLayout xunjiaAreaTitle;
    private RelativeLayout xunjiaAreaContent;
    /**
     * Seven type rows and their seven check icons; after any selectXunjia method exactly one icon
     * is visible.
     */
    private LinearLayout xunjiaAllLayout;
    private LinearLayout xunjiaDijieLayout;
    private LinearLayout xunjiaZhuanxianLayout;
    private LinearLayout xunjiaZhaofangLayout;
    private LinearLayout xunjiaPiaowuLayout;
    private LinearLayout xunjiaZhaocheLayout;
    private LinearLayout xunjiaOtherLayout;
    private ImageView xunjiaAllIcon;
    private ImageView xunjiaDijieIcon;
    private ImageView xunjiaZhuanxianIcon;
    private ImageView xunjiaZhaofangIcon;
    private ImageView xunjiaZhaocheIcon;
    private ImageView xunjiaPiaowuIcon;
    private ImageView xunjiaOtherIcon;

    // 地区筛选
    private ListView areaList;
    /**
     * Confirm row of the area tab; its click goes through handleAreaClick, which commits the
     * adapter's selection.
     */
    private LinearLayout confirmButton;
    /**
     * Row holding the all-regions box; updateNationwideVisibility hides it in subscription mode
     * when no subscribed area is numbered 0, and a click on it or on the box flips
     * nationwideSelected.
     */
    private LinearLayout nationwideLayout;
    /**
     * "全国"CheckBox
     */
    private CheckBox nationwideCheck;

    /**
     * Which half of the xunjia panel is shown; showFilterTab swaps the type content and the area
     * content by it.
     */
    private enum FilterTab {
        AREA, BUSI_TYPE
    }

    /**
     * The layout is set before the base onCreate runs, then this instance is registered in
     * ActivityRegistry under a fixed key.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_business_new);
        super.onCreate(savedInstanceState);
        ActivityRegistry.getInstance().register("BusinessActivity", this);
    }

    /**
     * Runs on every return to the screen: the badge is refreshed at once, and the delayed message
     * 100 restarts tab tracking and reloads the visible tab.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 追踪
        Analytics.onPageStart(this, "BusinessActivity");
        // 更新未读
        refreshData();
        scheduleRefresh();
    }

    /**
     * Ends tracking for the current tab, balancing the trackTabOpen that message 100 runs after
     * onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // 取消追踪
        trackTabClose(currentTab);
        Analytics.onPageEnd(this, "BusinessActivity");
    }

    /**
     * 根据当前tab修改发布按钮文字和右上角图标
     */
    private void updateTabHeader(int pos) {
        // Only tab 0 keeps the top-right icon that opens MyAskPriceActivity; indexes outside 0 to
        // 2 leave the header as it was.
        switch (pos) {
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
        }
    }

    /**
     * 绑定微单按钮监听
     */
    private void bindWeidanListeners() {
        // All four rows report to onClick, which hands them to handleWeidanClick by view id.
        weidanTuanLayout.setOnClickListener(this);
        weidanTicketsLayout.setOnClickListener(this);
        weidanHouseLayout.setOnClickListener(this);
        weidanAllLayout.setOnClickListener(this);
    }

    /**
     * 绑定tab筛选框的按钮
     */
    private void bindFilterListeners() {
        // Title and type rows all report to onClick; the titles end up in handleAreaClick, the
        // type rows in handleXunjiaTypeClick.
        xunjiaTypeTitle.setOnClickListener(this);// 选择业务类型
        xunjiaAreaTitle.setOnClickListener(this);// 选择区域类型
        bindXunjiaTypeListeners();
        bindAreaListeners();
    }

    /**
     * 绑定业务类型监听
     */
    private void bindXunjiaTypeListeners() {
        xunjiaAllLayout.setOnClickListener(this);
        xunjiaDijieLayout.setOnClickListener(this);
        xunjiaOtherLayout.setOnClickListener(this);
        xunjiaPiaowuLayout.setOnClickListener(this);
        xunjiaZhaocheLayout.setOnClickListener(this);
        xunjiaZhaofangLayout.setOnClickListener(this);
        xunjiaZhuanxianLayout.setOnClickListener(this);
    }

    /**
     * 绑定区域监听
     */
    private void bindAreaListeners() {
        // A row click only flips that row's check box. Nothing is stored here, because the
        // selection is read back from the adapter with getSelectedAreas when confirm is pressed.
        areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppUtils.logDebug("BusinessActivity", "onItemClick " + position);
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.cbCheckStatus);
                checkBox.setChecked(!checkBox.isChecked());
            }
        });
        // The row and the box share one id-based branch each, and both branches do the same
        // toggle.
        nationwideLayout.setOnClickListener(this);
        nationwideCheck.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * 设置tab条
     */
    private void setupTabStrip() {
        // 绑定viewPager、设置分割线透明色、tab文字颜色以及每个tab的宽度
        tabStrip.setViewPager(viewPager);
        tabStrip.setDividerColorResource(R.color.transparent);
        tabStrip.setTextColorResource(R.color.text_gray);
        // Each tab gets a third of the display width, for example 360 px on a 1080 px wide screen,
        // so the three tab titles fill the strip.
        Display display = getWindowManager().getDefaultDisplay();
        LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(display.getWidth() / 3,
                LinearLayout.LayoutParams.MATCH_PARENT);
        tabStrip.setTabParams(tabParams);
    }

    /**
     * 设置区域对话框的值
     * 
     * @param myOrder
     */
    private void refreshAreaList(boolean myOrder) {
        // Builds selectedAreas once while unlocked, shows or hides the all-regions row only in
        // subscription mode, then gives a new adapter a copy that leaves out area 0. Because
        // copyAreas makes new Area objects, toggling rows in the dialog leaves selectedAreas
        // untouched until confirm copies the result back.
        AppUtils.logDebug("BusinessActivity", "myOrder = " + myOrder);
        loadAreasIfNeeded(myOrder);
        if (myOrder) {
            updateNationwideVisibility(selectedAreas);
        }
        AreaAdapter areaAdapter = new AreaAdapter(this, copyAreas(selectedAreas, true), uiHandler);
        areaList.setAdapter(areaAdapter);
        // loadAreasIfNeeded has just restored nationwideSelected from the saved value, so the box
        // drops any unconfirmed toggle.
        nationwideCheck.setChecked(nationwideSelected);
    }

    /**
     * 更新“全国”的状态
     * 
     * @param areas
     */
    private void updateNationwideVisibility(List<Area> areas) {
        // The row is shown when any area has number "0". For example, a subscription of "0,11"
        // yields areas 0 and 11 and shows it, while "11,12" hides it. Every number must be
        // non-null for equals to run.
        boolean show_quanguo = false;
        for (Area m : areas) {
            AppUtils.logDebug("BusinessActivity", "num = " + m.number);
            if (m.number.equals("0")) {
                show_quanguo = true;
                break;
            }
        }
        if (show_quanguo) {
            nationwideLayout.setVisibility(View.VISIBLE);
        } else {
            nationwideLayout.setVisibility(View.GONE);
        }
        AppUtils.logDebug("BusinessActivity", "show_quanguo = " + show_quanguo);
    }

    /**
     * 50 毫秒后 刷新
     */
    private void scheduleRefresh() {
        // Each call queues another message with no de-duplication, so two quick calls give two
        // refreshes.
        uiHandler.sendEmptyMessageDelayed(100, 50L);
    }

    /**
     * 切换到商机tab后，记录到事件流
     * 
     * @param tab
     */
    private void trackTabOpen(int tab) {
        // Indexes outside 0 to 2 log nothing. Each tab's label must match the one trackTabClose
        // uses for the same tab, so that start and end pair up.
        switch (tab) {
            case 0:
                Analytics.logEventStart(this, "XMk", "\u8be2\u4ef7");
                break;
            case 1:
                Analytics.logEventStart(this, "XMk", "\u5c3e\u5355");
                break;
            case 2:
                Analytics.logEventStart(this, "XMk", "\u63a8\u5e7f");
                break;
        }
    }

    /**
     * 离开商机tab后，记录到事件流
     * 
     * @param tab
     */
    private void trackTabClose(int tab) {
        // Called before currentTab changes in onPageSelected and from onPause, so the tab being
        // closed is always the one whose tracking was started.
        switch (tab) {
            case 0:
                Analytics.logEventEnd(this, "XMk", "\u8be2\u4ef7");
                break;
            case 1:
                Analytics.logEventEnd(this, "XMk", "\u5c3e\u5355");
                break;
            case 2:
                Analytics.logEventEnd(this, "XMk", "\u63a8\u5e7f");
                break;
        }
    }

    private void refreshData() {
        refreshUnreadCount();
    }

    /**
     * The badge shows unread plus pending counts for the logged-in uid; for example 3 unread and 2
     * pending show 5. A total of 0 hides it with INVISIBLE, which keeps its space in the layout.
     * Without a user it is hidden directly.
     */
    public void refreshUnreadCount() {
        if (AppConfig.userInfo != null) {
            int  count = PrefUtil.getUnreadCount(this, AppConfig.userInfo.uid)
                    + PrefUtil.getPendingCount(this, AppConfig.userInfo.uid);
            // runOnUiThread runs the update at once when already on the UI thread and posts it
            // otherwise, so the badge is touched only from that thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (count == 0) {
                        unreadCountView.setVisibility(View.INVISIBLE);
                    } else {
                        unreadCountView.setVisibility(View.VISIBLE);
                        unreadCountView.setText(count + "");
                    }
                }
            });
        } else {
            unreadCountView.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void prepare() {

    }

    /**
     * 初始化界面
     */
    @Override
    public void initViews() {
        // Only looks views up. setListeners and the handlers use these fields, so they must be
        // bound before any listener is attached.
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tbTitle);
        viewPager = (ViewPager) findViewById(R.id.pvBusiness);
        titleView = (TextView) findViewById(R.id.tvTitle);
        alertLayout = (LinearLayout) findViewById(R.id.llAlert);
        unreadCountView = (TextView) findViewById(R.id.tvMoreNewBusinessNum);
        sendButton = (CenterPictureTextView) findViewById(R.id.cptxSend);
        titleRightIcon =(ImageView) findViewById(R.id.ivTitleRight);
        bindXunjiaViews();
        bindWeidanViews();
    }

    /**
     * 设置初始化参数
     */
    @Override
    public void initData() {
     // 设置标题栏
        setupTitleBar();
        // 设置ViewPager
        setupPager();
        // 自定义fragment导航
        setupTabStrip();
        // currentTab starts at 0 to match the pager's first page. allAreas must be filled before
        // message 13 runs, since refreshAreaList and findAreaName read it. buildDefaultAreas also
        // sets nationwideSelectedSaved to true. The area list itself is built later by the queued
        // message rather than inline.
        currentTab = 0;
        allAreas.addAll(buildDefaultAreas());
        // 创建筛选面板
        filterPanel = new FilterPanel(false);
        // 刷新区域信息
        uiHandler.sendEmptyMessage(13);
    }

    /**
     * 标题栏设置
     */
    private void setupTitleBar() {
        // The right-hand icon starts visible, matching tab 0; updateTabHeader hides it on the
        // other tabs.
        titleView.setText(R.string.business_title);
        // 设置我的询价图标
        titleRightIcon.setVisibility(View.VISIBLE);
        titleRightIcon.setImageResource(R.drawable.my_business_btn);
    }

    /**
     * 设置ViewPager的适配器和页间距
     */
    private void setupPager() {
        pagerAdapter = new BusinessPagerAdapter(e());
        viewPager.setAdapter(pagerAdapter);
        // The 4 dp gap between pages is converted to pixels for the current density, for example 8
        // px at density 2.0.
        int pageMargin = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0F, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
    }

    /**
     * 获取微单筛选按钮
     */
    private void bindWeidanViews() {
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
     * 加载询价相关的
     */
    private void bindXunjiaViews() {
        // Binds the panel, its background and the two title and content pairs, then the type and
        // area parts, so every xunjia view is ready before setListeners.
        xunjiaFilterLayout = (RelativeLayout) findViewById(R.id.rlXunjiaFilter);
        filterBackground = (RelativeLayout) findViewById(R.id.rlBgFilter);
        xunjiaTypeTitle = (LinearLayout) findViewById(R.id.llXunjiaFilterTypeTitle);
        xunjiaTypeContent = (ScrollView) findViewById(R.id.svXunjiaFilterTypeContent);
        xunjiaAreaTitle = (LinearLayout) findViewById(R.id.llXunjiaFilterAreaTitle);
        xunjiaAreaContent = (RelativeLayout) findViewById(R.id.rlXunjiaFilterAreaContent);
        bindXunjiaTypeViews();
        bindAreaViews();
    }

    /**
     * 绑定询价类型
     */
    private void bindXunjiaTypeViews() {
        xunjiaAllLayout = (LinearLayout) findViewById(R.id.llDlgXJAll);
        xunjiaDijieLayout = (LinearLayout) findViewById(R.id.llDlgXJDijie);
        xunjiaZhuanxianLayout = (LinearLayout) findViewById(R.id.llDlgXJZhuanxian);
        xunjiaZhaofangLayout = (LinearLayout) findViewById(R.id.llDlgXJZhaofang);
        xunjiaZhaocheLayout = (LinearLayout) findViewById(R.id.llDlgXJZhaoche);
        xunjiaPiaowuLayout = (LinearLayout) findViewById(R.id.llDlgXJPiaowu);
        xunjiaOtherLayout = (LinearLayout) findViewById(R.id.llDlgXJOther);
        xunjiaAllIcon = (ImageView) findViewById(R.id.ivXunjiaFilterAll);
        xunjiaDijieIcon = (ImageView) findViewById(R.id.ivXunjiaFilterDijie);
        xunjiaZhuanxianIcon = (ImageView) findViewById(R.id.ivXunjiaFilterZhuanxian);
        xunjiaZhaofangIcon = (ImageView) findViewById(R.id.ivXunjiaFilterZhaofang);
        xunjiaZhaocheIcon = (ImageView) findViewById(R.id.ivXunjiaFilterZhaoche);
        xunjiaPiaowuIcon = (ImageView) findViewById(R.id.ivXunjiaFilterPiaowu);
        xunjiaOtherIcon = (ImageView) findViewById(R.id.ivXunjiaFilterOther);
    }

    /**
     * 绑定区域
     */
    private void bindAreaViews() {
        areaList = (ListView) findViewById(R.id.lvXunjiaArea);
        confirmButton = (LinearLayout) findViewById(R.id.llFillterConfirm);
        nationwideLayout = (LinearLayout) findViewById(R.id.llAreaQuanguo);
        nationwideCheck = (CheckBox) findViewById(R.id.cbAreaQuanguo);
    }

    /**
     * 开始发布
     * @param currentTabIndex
     */
    private void startPublish(int currentTabIndex) {
        // 空则没有登陆
        if (AppConfig.userInfo == null) {
            // The checks run in order: logged in, role and auth_flag both non-empty, role equal to
            // the TRAVEL code, auth_flag not "0". The first failure shows an alert in alertLayout
            // and stops.
            AlertUtil.showAlert(BusinessActivity.this, R.string.control_logout_warn, alertLayout);
        } else {
            AppUtils.logDebug("BusinessActivity", "role = " + AppConfig.userInfo.role + " auth_flag = "
                    + AppConfig.userInfo.auth_flag);
            if (TextUtils.isEmpty(AppConfig.userInfo.role) || TextUtils.isEmpty(AppConfig.userInfo.auth_flag)) {
                AlertUtil.showAlert(this, R.string.error_publish_auth, alertLayout);
            } else {
                if (!AppConfig.userInfo.role.equals(RegistDetialActivity.RoleType.TRAVEL.code)) {
                    AlertUtil.showAlert(this, R.string.error_publish_role, alertLayout);
                } else if (AppConfig.userInfo.auth_flag.equals("0")) {
                    AlertUtil.showAlert(this, R.string.error_publish_auth, alertLayout);
                } else {
                    // The transition is set before the start call. Tab n opens PublishActivity
                    // with type n + 1, so tab 0 gets 1, all with request code 0; the result comes
                    // back through onActivityResult, and other tab values start nothing.
                    ActivityTransition.overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out_left);
                    switch (currentTabIndex) {
                        case 0:
                            AppUtils.startActivityForResult( 
                                    this, PublishActivity.createIntent(this, 1), 0);
                            break;

                        case 1:
                            AppUtils.startActivityForResult(
                                    this, PublishActivity.createIntent(this, 2), 0);
                            break;

                        case 2:
                            AppUtils.startActivityForResult(
                                    this, PublishActivity.createIntent(this, 3), 0);
                            break;

                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through AppUtils.finishActivity, the same path the back icon uses, and the key
        // event is still handed to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppUtils.finishActivity(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Uses the view fields bound in initViews, so it must run after them. Every plain click is
     * sent to onClick and dispatched there by view id.
     */
    @Override
    public void setListeners() {
        // 筛选背景的点击监听
        filterBackground.setOnClickListener(this);
        // 设置右边我的询价图标的监听
        titleRightIcon.setOnClickListener(this);
        // 绑定后退按钮的监听
        findViewById(R.id.ivBack).setOnClickListener(this);
        // tab切换监听
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // The order matters: tracking for the old tab ends before currentTab changes, and
            // tracking for the new tab starts when message 100 runs trackTabOpen(currentTab). Page
            // 0 uses the xunjia panel, pages 1 and 2 the weidan one.
            @Override
            public void onPageSelected(int position) {
                // 结束上一个tab的追踪
                trackTabClose(currentTab);
                currentTab = position;
                tabStrip.a(currentTab, getResources().getColor(R.color.bg_orange_fragment_tab_selected));
                // 设置之后打开的筛选框
                setFilterMode(currentTab == 0 ? FilterMode.XUNJIA : FilterMode.WEIDAN);
                // 刷新界面
                scheduleRefresh();
                // 自定义title更换
                updateTabHeader(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // 绑定筛选框中的按钮
        bindFilterListeners();
        // 绑定微单监听
        bindWeidanListeners();
        // 设置发询价按钮监听
        sendButton.setOnClickListener(this);
    }

    /**
     * 事件分发
     */
    @Override
    public void onClick(View v) {
        // The navigation cases run first, then the same view is also offered to the filter
        // handlers unless the panel reports busy, so a filter row tapped while busy is ignored.
        switch(v.getId()) {
            case R.id.rlBgFilter:
                onFilterBackgroundClick();
                break;
            case R.id.ivBack:
                AppUtils.finishActivity(BusinessActivity.this);
                break;
            case R.id.cptxSend:
                startPublish(currentTab);
                break;
            case R.id.ivTitleRight:
                Intent intent = new Intent(BusinessActivity.this, MyAskPriceActivity.class);
                AppUtils.startActivity(BusinessActivity.this, intent);
                break;
            default:
        }
        // 如果面板没有在忙
        if (!filterPanel.isBusy()) {
            dispatchFilterClick(v);
        }
    }

    /**
     * 点击背景关闭筛选面板
     */
    private void onFilterBackgroundClick() {
        closeFilterPanel();
    }

    /**
     * 分发按钮事件
     * @param v
     */
    private void dispatchFilterClick(View v) {
        // Each handler switches on the view id and ignores ids it does not own, so calling all of
        // them for every click has no side effect on other views.
        handleXunjiaClick(v);
        handleWeidanClick(v);
    }

    /**
     * 微单事件按钮分发
     * @param v
     */
    private void handleWeidanClick(View v) {
        // The rows sit inside the open weidan panel, so showFilterPanel here closes it. The
        // matching weidanListener method fires only when that close completes.
        switch(v.getId()) {
            case R.id.llDlgWeidanAll:
                selectWeidanAll();
                needsRefresh = true;
                pendingFilter = FilterAction.WD_ALL;
                showFilterPanel();
                break;
            case R.id.llDlgWeidanTuan:
                selectWeidanTuan();
                needsRefresh = true;
                pendingFilter = FilterAction.WD_TUAN;
                showFilterPanel();
                break;
            case R.id.llDlgWeidanTickets:
                selectWeidanTickets();
                needsRefresh = true;
                pendingFilter = FilterAction.WD_TICKETS;
                showFilterPanel();
                break;
            case R.id.llDlgWeidanHouse:
                selectWeidanHouse();
                needsRefresh = true;
                pendingFilter = FilterAction.WD_HOUSE;
                showFilterPanel();
                break;
            default:
        }
    }

    /**
     * 处理询价类型按钮事件
     * @param v
     */
    private void handleXunjiaClick(View v) {
        handleXunjiaTypeClick(v);
        handleAreaClick(v);
    }

    /***
     * 处理询价类型事件
     * @param v
     */
    private void handleXunjiaTypeClick(View v) {
        // pendingFilter and needsRefresh are set before showFilterPanel, because the close
        // callback that fires the xunjiaListener method reads them.
        switch(v.getId()) {
            case R.id.llDlgXJAll:
                pendingFilter = FilterAction.XJ_ALL;
                selectXunjiaAll();
                needsRefresh = true;
                showFilterPanel();
                break;
            case R.id.llDlgXJDijie:
                pendingFilter = FilterAction.XJ_DIJIE;
                selectXunjiaDijie();
                needsRefresh = true;
                showFilterPanel();
                break;
            case R.id.llDlgXJPiaowu:
                pendingFilter = FilterAction.XJ_PIAOWU;
                selectXunjiaPiaowu();
                needsRefresh = true;
                showFilterPanel();
                break;
            case R.id.llDlgXJOther:
                pendingFilter = FilterAction.XJ_OTHER;
                selectXunjiaOther();
                needsRefresh = true;
                showFilterPanel();
                break;
            case R.id.llDlgXJZhaoche:
                pendingFilter = FilterAction.XJ_ZHAOCHE;
                selectXunjiaZhaoche();
                needsRefresh = true;
                showFilterPanel();
                break;
            case R.id.llDlgXJZhuanxian:
                pendingFilter = FilterAction.XJ_ZHUANXIAN;
                selectXunjiaZhuanxian();
                needsRefresh = true;
                showFilterPanel();
                break;
            case R.id.llDlgXJZhaofang:
                pendingFilter = FilterAction.XJ_ZHAOFANG;
                selectXunjiaZhaofang();
                needsRefresh = true;
                showFilterPanel();
                break;
            default:
        }
    }

    /**
     * 处理区域事件
     * @param v
     */
    private void handleAreaClick(View v) {
        switch(v.getId()) {
            // Saving nationwideSelected first means later rebuilds restore the confirmed
            // all-regions state. selectedAreas then becomes a fresh copy of the adapter's
            // selection, which buildAreaParam reads.
            case R.id.llFillterConfirm:
                pendingFilter = FilterAction.XJ_CONFIRM;
                nationwideSelectedSaved = nationwideSelected;
                AreaAdapter adapter = (AreaAdapter)areaList.getAdapter();
                selectedAreas = copyAreas(adapter.getSelectedAreas(), false);
                String upload_area_paramer = buildAreaParam();
                AppUtils.logDebug("BusinessActivity", "upload_area_paramer = " + upload_area_paramer);
                // The string is empty when the all-regions box is off and no row is selected; the
                // alert shows and the method returns before needsRefresh is set or the panel
                // closes.
                if (TextUtils.isEmpty(upload_area_paramer)) {
                    AlertUtil.showAlert(this, R.string.error_areas_empty, alertLayout);
                    return;
                } else {
                    HashMap<String, String> param = new HashMap<String, String>();
                    param.put("area", upload_area_paramer);
                    param.put("type", getResources().getString(R.string.xunjia_key_search));
                    needsRefresh = true;
                    showFilterPanel();
                }
                break;
            // The box and its row behave the same way: the adapter selects or clears all rows,
            // then the flag flips. setChecked runs even though a tap on the box has already
            // toggled it, which keeps the box and the flag in step.
            case R.id.cbAreaQuanguo:
                ((AreaAdapter)areaList.getAdapter()).setAllSelected(!nationwideSelected);
                nationwideSelected = !nationwideSelected;
                nationwideCheck.setChecked(nationwideSelected);
                break;
            case R.id.llAreaQuanguo:
                ((AreaAdapter)areaList.getAdapter()).setAllSelected(!nationwideSelected);
                nationwideSelected = !nationwideSelected;
                nationwideCheck.setChecked(nationwideSelected);
                break;
            // The title clicks only swap the visible content and the highlighted title; they
            // neither close the panel nor set a pending choice.
            case R.id.llXunjiaFilterTypeTitle:
                showFilterTab(FilterTab.BUSI_TYPE);
                selectTypeTitle();
                break;
            case R.id.llXunjiaFilterAreaTitle:
                showFilterTab(FilterTab.AREA);
                selectAreaTitle();
                break;
        }
    }

    /**
     * 选择微单所有
     */
    private void selectWeidanAll() {
        // Icons are hidden with INVISIBLE, so every row keeps its size while the check mark moves.
        weidanHouseIcon.setVisibility(View.INVISIBLE);
        weidanTicketsIcon.setVisibility(View.INVISIBLE);
        weidanTuanIcon.setVisibility(View.INVISIBLE);
        weidanAllIcon.setVisibility(View.VISIBLE);
    }

    /**
     * 选择团队
     */
    private void selectWeidanTuan() {
        weidanHouseIcon.setVisibility(View.INVISIBLE);
        weidanTicketsIcon.setVisibility(View.INVISIBLE);
        weidanTuanIcon.setVisibility(View.VISIBLE);
        weidanAllIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * 选择机票
     */
    private void selectWeidanTickets() {
        weidanHouseIcon.setVisibility(View.INVISIBLE);
        weidanTicketsIcon.setVisibility(View.VISIBLE);
        weidanTuanIcon.setVisibility(View.INVISIBLE);
        weidanAllIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * 选择酒店
     */
    private void selectWeidanHouse() {
        weidanHouseIcon.setVisibility(View.VISIBLE);
        weidanTicketsIcon.setVisibility(View.INVISIBLE);
        weidanTuanIcon.setVisibility(View.INVISIBLE);
        weidanAllIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * 切换筛选框 筛选询价有两个tab分别是关于商机的选择跟地区的选择
     */
    private void showFilterPanel() {
        // Toggles rather than only opening. A closed panel opens, and the xunjia panel always
        // starts on the type tab. An open panel closes unless busy. Only the close passes
        // filterPanelListener, so choices are reported on close and never on open.
        AppUtils.logDebug("BusinessActivity", "mFilterType = " + filterMode);
        switch (filterMode) {
            // 设置询价
            case XUNJIA:
            		//如果筛选框没有打开
                if (!filterPanel.isOpen()) {
                    selectTypeTitle();
                    showFilterTab(FilterTab.BUSI_TYPE);
                    //显示筛选框
                    filterPanel.open(filterBackground, xunjiaFilterLayout, true, null);
                } else {
                    //否则关闭筛选框
                    if (!filterPanel.isBusy()) {
                        filterPanel.close(filterBackground, xunjiaFilterLayout, filterPanelListener, true);
                    }
                }
                break;
                // 设置微单
            case WEIDAN:
                if (!filterPanel.isOpen()) {
                    showFilterTab(FilterTab.BUSI_TYPE);
                    filterPanel.open(filterBackground, weidanFilterLayout, true, null);
                } else {
                    if (!filterPanel.isBusy()) {
                        filterPanel.close(filterBackground, weidanFilterLayout, filterPanelListener, true);
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * 关闭筛选面板
     */
    private void closeFilterPanel() {
        // Closes whichever layout filterMode names, skipping the call while the panel is busy, so
        // a background tap at that time is ignored.
        AppUtils.logDebug("BusinessActivity", "mFilterType = " + filterMode);
        switch (filterMode) {
            case XUNJIA:
                if (!filterPanel.isBusy()) {
                    filterPanel.close(filterBackground, xunjiaFilterLayout, filterPanelListener, true);
                }
                break;
            case WEIDAN:
                if (!filterPanel.isBusy()) {
                    filterPanel.close(filterBackground, weidanFilterLayout, filterPanelListener, true);
                }
                break;
        }

    }

    /**
     * 选中业务类型标题
     */
    private void selectTypeTitle() {
        // Title highlight and visible content are set separately, so callers pair this with
        // showFilterTab(BUSI_TYPE).
        xunjiaTypeTitle.setSelected(true);
        xunjiaAreaTitle.setSelected(false);
    }

    /**
     * 选中地区标题
     */
    private void selectAreaTitle() {
        xunjiaTypeTitle.setSelected(false);
        xunjiaAreaTitle.setSelected(true);
    }

    /**
     * 显示筛选框中对应的Tab内容
     * 
     * @param tab
     */
    private void showFilterTab(FilterTab tab) {
        // The two contents are swapped with INVISIBLE rather than GONE, so each keeps its layout
        // space inside the panel.
        switch (tab) {
            case BUSI_TYPE:
            	//显示商机筛选 隐藏地区筛选
                xunjiaAreaContent.setVisibility(View.INVISIBLE);
                xunjiaTypeContent.setVisibility(View.VISIBLE);
                break;

            case AREA:
            	//显示地区筛选 隐藏商机筛选
                xunjiaAreaContent.setVisibility(View.VISIBLE);
                xunjiaTypeContent.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * 复制地区
     * @param selectAreas
     * @param ignoreQuanguo
     * @return
     */      
    private List<Area> copyAreas(List<Area> selectAreas, boolean ignoreQuanguo) {
        // Builds new Area objects with the three fields copied, so later changes to the copy do
        // not reach the source list. With ignoreQuanguo true the entry numbered 0 is left out; for
        // example [0, 11, 12] gives [11, 12]. An empty source gives an empty list.
        List<Area> result = new ArrayList<Area>();
        for (Area m : selectAreas) {
            if (ignoreQuanguo) {
                if (!m.number.equals("0")) {
                    Area area = new Area();
                    area.isSelected = m.isSelected;
                    area.name = m.name;
                    area.number = m.number;
                    result.add(area);
                }
            } else {
                Area area = new Area();
                area.isSelected = m.isSelected;
                area.name = m.name;
                area.number = m.number;
                result.add(area);
            }
        }
        return result;
    }

    /**
     * 加载地区信息
     * @param myOrder
     */
    private void loadAreasIfNeeded(boolean myOrder) {
        // Restores nationwideSelected from the saved copy on every call, discarding unconfirmed
        // toggles. Only while unlocked does it rebuild selectedAreas: from the subscription string
        // in subscription mode, otherwise from all default areas with all-regions on. It then
        // locks, so later calls keep the current selection until setAreasValuesLocked(false).
        nationwideSelected = nationwideSelectedSaved;
        AppUtils.logDebug("BusinessActivity", "mAreasValuesUpdateLocked = " + areasValuesLocked);
        // 是否已经锁定了
        if (!areasValuesLocked) {
            AppUtils.logDebug("BusinessActivity", "initAreasData");
            selectedAreas.clear();
            if (myOrder) {
                AppUtils.logDebug("BusinessActivity", "initAreasData myOrder");
                // 取订阅的地区
                String order = AppConfig.userInfo.my_subscribe;
                AppUtils.logDebug("BusinessActivity", "order = " + order);
                //解析地区数值
                List<Area> areas = parseAreaNumbers(order);
                selectedAreas.addAll(copyAreas(areas, false));
            } else {
                AppUtils.logDebug("BusinessActivity", "initAreasData all");
                nationwideSelected = true;
                selectedAreas.addAll(copyAreas(allAreas, false));
            }
            areasValuesLocked = true;
        }
    }

    /**
     * 解析地区号码
     * @param nums
     * @return
     */
    private List<Area> parseAreaNumbers(String nums) {
        // Each run of digits becomes a selected Area, whatever separates the runs; for example
        // "11,32;99" gives 11, 32 and 99. Duplicates are kept, numbers not in allAreas get an
        // empty name, and nums must not be null.
        List<Area> result = new ArrayList<Area>();
        Pattern pattern = Pattern.compile("[\\d]{1,}");
        Matcher matcher = pattern.matcher(nums);
        while (matcher.find()) {
            Area area = new Area();
            area.number = matcher.group();// 获取数值
            area.name = findAreaName(area.number);
            area.isSelected = true;
            result.add(area);
        }
        return result;
    }

    /**
     * 查询地区名字
     * @param number
     * @return
     */
    private String findAreaName(String number) {
        // Linear scan that returns the first match; an unknown number gives "".
        for (Area m : allAreas) {
            if (m.number.equals(number)) {
                return m.name;
            }
        }
        return "";
    }

    /**
     * 设置参数
     */
    public String buildAreaParam() {
        // With all-regions on, the result is "0" followed by any selected 99 or 101 entries; for
        // example selected 11, 99 and 101 give "0,99,101". Otherwise the selected numbers are
        // joined by commas in list order, for example "11,31", and nothing selected gives "".
        StringBuffer area_buffer = new StringBuffer();
        if (nationwideSelected) {
            area_buffer.append("0");
            for (Area m : selectedAreas) {
                // 国外或者其他
                if (m.isSelected && (m.number.equals("99") || m.number.equals("101"))) {
                    area_buffer.append("," + m.number);
                }
            }
        } else {
            boolean firstUpload = true;
            for (Area m : selectedAreas) {
                if (m.isSelected) {
                    if (firstUpload) {
                        area_buffer.append(m.number);
                        firstUpload = false;
                    } else {
                        area_buffer.append("," + m.number);
                    }
                }
            }
        }
        return area_buffer.toString();
    }

    /* 选择询价下面的所有的 */
    private void selectXunjiaAll() {
        // Each selectXunjia method sets all seven icons explicitly, so the result does not depend
        // on which icon was shown before.
        xunjiaAllIcon.setVisibility(View.VISIBLE);
        xunjiaDijieIcon.setVisibility(View.INVISIBLE);
        xunjiaZhuanxianIcon.setVisibility(View.INVISIBLE);
        xunjiaZhaofangIcon.setVisibility(View.INVISIBLE);
        xunjiaZhaocheIcon.setVisibility(View.INVISIBLE);
        xunjiaPiaowuIcon.setVisibility(View.INVISIBLE);
        xunjiaOtherIcon.setVisibility(View.INVISIBLE);
    }

    /* 选择询价下面的地接 */
    private void selectXunjiaDijie() {
        xunjiaDijieIcon.setVisibility(View.VISIBLE);
        xunjiaAllIcon.setVisibility(View.INVISIBLE);
        xunjiaZhuanxianIcon.setVisibility(View.INVISIBLE);
        xunjiaZhaofangIcon.setVisibility(View.INVISIBLE);
        xunjiaZhaocheIcon.setVisibility(View.INVISIBLE);
        xunjiaPiaowuIcon.setVisibility(View.INVISIBLE);
        xunjiaOtherIcon.setVisibility(View.INVISIBLE);
    }

    /* 选择询价下面的专线 */
    private void selectXunjiaZhuanxian() {
        xunjiaAllIcon.setVisibility(View.INVISIBLE);
        xunjiaDijieIcon.setVisibility(View.INVISIBLE);
        xunjiaZhuanxianIcon.setVisibility(View.VISIBLE);
        xunjiaZhaofangIcon.setVisibility(View.INVISIBLE);
        xunjiaZhaocheIcon.setVisibility(View.INVISIBLE);
        xunjiaPiaowuIcon.setVisibility(View.INVISIBLE);
        xunjiaOtherIcon.setVisibility(View.INVISIBLE);
    }

    /* 选择询价下面的找房 */
    private void selectXunjiaZhaofang() {
        xunjiaAllIcon.setVisibility(View.INVISIBLE);
        xunjiaDijieIcon.setVisibility(View.INVISIBLE);
        xunjiaZhuanxianIcon.setVisibility(View.INVISIBLE);
        xunjiaZhaofangIcon.setVisibility(View.VISIBLE);
        xunjiaZhaocheIcon.setVisibility(View.INVISIBLE);
        xunjiaPiaowuIcon.setVisibility(View.INVISIBLE);
        xunjiaOtherIcon.setVisibility(View.INVISIBLE);
    }

    /* 选择询价下面的找车 */
    private void selectXunjiaZhaoche() {
        xunjiaAllIcon.setVisibility(View.INVISIBLE);
        xunjiaDijieIcon.setVisibility(View.INVISIBLE);
        xunjiaZhuanxianIcon.setVisibility(View.INVISIBLE);
        xunjiaZhaofangIcon.setVisibility(View.INVISIBLE);
        xunjiaZhaocheIcon.setVisibility(View.VISIBLE);
        xunjiaPiaowuIcon.setVisibility(View.INVISIBLE);
        xunjiaOtherIcon.setVisibility(View.INVISIBLE);
    }

    /* 选择询价下面的票务 */
    private void selectXunjiaPiaowu() {
        xunjiaAllIcon.setVisibility(View.INVISIBLE);
        xunjiaDijieIcon.setVisibility(View.INVISIBLE);
        xunjiaZhuanxianIcon.setVisibility(View.INVISIBLE);
        xunjiaZhaofangIcon.setVisibility(View.INVISIBLE);
        xunjiaZhaocheIcon.setVisibility(View.INVISIBLE);
        xunjiaPiaowuIcon.setVisibility(View.VISIBLE);
        xunjiaOtherIcon.setVisibility(View.INVISIBLE);
    }

    /* 选择询价下面的其他 */
    private void selectXunjiaOther() {
        xunjiaAllIcon.setVisibility(View.INVISIBLE);
        xunjiaDijieIcon.setVisibility(View.INVISIBLE);
        xunjiaZhuanxianIcon.setVisibility(View.INVISIBLE);
        xunjiaZhaofangIcon.setVisibility(View.INVISIBLE);
        xunjiaZhaocheIcon.setVisibility(View.INVISIBLE);
        xunjiaPiaowuIcon.setVisibility(View.INVISIBLE);
        xunjiaOtherIcon.setVisibility(View.VISIBLE);
    }

    /**
     * 询价筛选监听
     */
    public static interface XunjiaListener {
        /**
         * Each method matches one FilterAction whose name starts with XJ_; FilterPanelCallbackImpl
         * calls it after the panel closes.
         */
        void onXunjiaAll();

        void onDijieSelected();

        void onZhuanxianSelected();

        void onZhaofangSelected();

        void onZhaocheSelected();

        void onPiaowuSelected();

        void onOtherSelected();

        /**
         * Called after an area confirm closes the panel; at that point selectedAreas and
         * buildAreaParam already reflect the confirmed choice.
         */
        void onConfirmSelected();
    }

    /**
     * WeidanListener
     */
    public static interface WeidanListener {
        /**
         * Each method matches one FilterAction whose name starts with WD_, called the same way
         * after the panel closes.
         */
        void onTuanSelected();

        void onTicketsSelected();

        void onHouseSelected();

        void onAllSelected();
    }

    /**
     * Stored in pendingFilter; FilterPanelCallbackImpl maps each value to exactly one listener
     * method.
     */
    enum FilterAction {
        XJ_ALL, XJ_DIJIE, XJ_ZHUANXIAN, XJ_ZHAOFANG, XJ_ZHAOCHE, XJ_PIAOWU, XJ_OTHER, XJ_CONFIRM, WD_TUAN, WD_TICKETS, WD_HOUSE, WD_ALL
    }

    /**
     * 询价监听
     * 
     * @param listener
     */
    public void setXunjiaListener(XunjiaListener listener) {
        // Only one listener is kept, and a later call replaces it. It must be set before a xunjia
        // choice closes the panel, because the callback calls it without a null check.
        xunjiaListener = listener;
    }

    /**
     * 微单监听
     * 
     * @param listener
     */
    public void setWeidanListener(WeidanListener listener) {
        // Same single-listener rule as setXunjiaListener, for the weidan choices.
        weidanListener = listener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        AppUtils.logDebug("BusinessActivity", "resultCode = " + resultCode);
        // Only result code 104 is acted on, whatever the request code; it refreshes the fragment
        // of the tab that is visible.
        switch (resultCode) {
            case 104:
                refreshCurrentFragment();
                break;
        }
    }

    /**
     * 刷新当前fragment
     */
    private void refreshCurrentFragment() {
        // Unlike refreshTab there are no null checks, so the fragment for currentTab must already
        // exist when this runs.
        switch (currentTab) {
            case 0:
                inquiryFragment.refreshPage();
                break;
            case 1:
                tailOrderFragment.refreshPage();
                break;
            case 2:
                promotionFragment.refreshPage();
                break;
        }
    }

    public void setFilterMode(FilterMode mode) {
        filterMode = mode;
    }

    public void setNationwideSelected(boolean selected) {
        nationwideSelected = selected;
    }

    /**
     * Passing false makes the next area list build reload selectedAreas from scratch instead of
     * keeping the current selection.
     */
    public void setAreasValuesLocked(boolean locked) {
        areasValuesLocked = locked;
    }

    /**
     * Replaces selectedAreas with every default area selected. As a side effect buildDefaultAreas
     * sets nationwideSelectedSaved to true. Neither the lock nor the adapter on screen changes.
     */
    public void resetAreasToDefault() {
        selectedAreas.clear();
        selectedAreas = copyAreas(buildDefaultAreas(), false);

    }

    /**
     * Returns 34 areas, all selected, in display order, ending with 100, 101 and 99; none is
     * numbered 0. Setting nationwideSelectedSaved here means every default rebuild also turns the
     * saved all-regions flag back on.
     */
    private List<Area> buildDefaultAreas() {
        List<Area> areas = new ArrayList<Area>();
        areas.clear();
        nationwideSelectedSaved = true;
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

    private void addArea(int res, String number, List<Area> areas) {
        // The name is read from string resources at call time, so it follows the resources current
        // at that moment.
        Area area = new Area();
        area.isSelected = true;
        area.name = getResources().getString(res);
        area.number = number;
        areas.add(area);
    }

    /**
     * 出现未能登录警示框
     */
    public void showLogoutWarning() {
        AlertUtil.showAlert(BusinessActivity.this, R.string.control_logout_warn, alertLayout);
    }

    /**
     * 分享询价
     * 
     * @param item
     */
    public void shareItem(XunjiaModelDataItem item) {
        // Sharing and the profile pages all require a logged-in user; otherwise the same login
        // alert appears in alertLayout.
        if (AppConfig.userInfo != null) {
            startActivity(WXEntryActivity.newShareIntent(this, item, WXEntryActivity.ShareType.BUSI));
        } else {
            AlertUtil.showAlert(this, R.string.warn_login_to_view_personal_page, alertLayout);
        }
    }

    /**
     * 打开用户的个人信息
     * 
     * @param item
     */
    public void openUserProfile(XunjiaModelDataItem item) {
        // item.user must be non-null, since its uid and name are read directly.
        if (AppConfig.userInfo != null) {
            openPersonalPage(item.user.uid, item.user.name);
        } else {
            AlertUtil.showAlert(this, R.string.warn_login_to_view_personal_page, alertLayout);
        }
    }

    /**
     * 打开市场信息发布者的个人信息
     * 
     * @param item
     */
    public void openMarketUserProfile(MarketInfoDataListItem item) {
        if (AppConfig.userInfo != null) {
            openPersonalPage(item.user.uid, item.user.name);
        } else {
            AlertUtil.showAlert(this, R.string.warn_login_to_view_personal_page, alertLayout);
        }
    }

    /**
     * 打开个人主页
     * 
     * @param user_id
     * @param user_name
     */
    private void openPersonalPage(String user_id, String user_name) {
        // Contacts are loaded under the logged-in user's uid. If loading throws, the exception is
        // printed, and when no contact is loaded nothing opens and no alert is shown.
        MessageDao mdao = MessageDao.getInstance(this);
        Contacts contact = null;
        try {
            contact = mdao.loadContacts(AppConfig.userInfo.uid);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (contact != null) {
            ActivityTransition.overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out_left);
            Intent intent = PersonalPageActivity.newIntentWithContact(this, user_id, user_name, contact.data);
            startActivity(intent);
        }
    }

    /**
     * 商机的fragment适配器
     */
    public class BusinessPagerAdapter extends android.support.v4.app.g {

        /**
         * resources must stay declared above tabTitles, because field initialisers run in
         * declaration order and tabTitles reads it.
         */
        Resources resources = BusinessActivity.this.getResources();
        private final String[] tabTitles = resources.getStringArray(R.array.business_top);

        /**
         * 描述：根据fragmentManager 实例化viewpager的适配器
         * @param fragmentManager
         */
        public BusinessPagerAdapter(android.support.v4.app.d fragmentManager) {
            super(fragmentManager);
        }

        /**
         * 显示对应的tab的title
         */
        @Override
        public CharSequence getPageTitle(int position) {
            // 返回title
            return tabTitles[position];
        }

        /**
         * tab数量与标题数组一致
         */
        @Override
        public int getCount() {
            // a() only produces fragments for positions 0 to 2, so the title array is expected to
            // hold three entries.
            return tabTitles.length;
        }

        /**
         * Creates each page's fragment once and stores it in the activity fields that refreshTab,
         * refreshAll and refreshCurrentFragment use; any other position returns null.
         */
        @Override
        public Fragment a(final int position) {
            Fragment fragment = null;
            // 切换到询价tab
            if (position == 0) {
            		//第一个Tab
            		//如果inquiryFragment为空
                if (inquiryFragment == null) {
                    inquiryFragment = InquiryFragment.newInstance(position);
                }
                fragment = inquiryFragment;
            } else if (position == 2) {
            		//第三个Tab
                //如果promotionFragment为空
            	if (promotionFragment == null) {
                    promotionFragment = PromotionFragment.newInstance(1);
                }
                fragment = promotionFragment;
            } else if (position == 1) {
            		//第二个Tab
                //如果tailOrderFragment为空
            	if (tailOrderFragment == null) {
                    tailOrderFragment = TailOrderFragment.newInstance(position);
                }
                fragment = tailOrderFragment;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // After a recreation the pager restores its fragments without calling a(), so the
            // fields are taken from what it shows.
            final Object item = super.instantiateItem(container, position);
            // The casts assume pages 0, 1 and 2 hold InquiryFragment, TailOrderFragment and
            // PromotionFragment, the same mapping a() uses.
            if (position == 0) {
                inquiryFragment = (InquiryFragment) item;
            } else if (position == 2) {
                promotionFragment = (PromotionFragment) item;
            } else if (position == 1) {
                tailOrderFragment = (TailOrderFragment) item;
            }
            return item;
        }
        
    }
}
