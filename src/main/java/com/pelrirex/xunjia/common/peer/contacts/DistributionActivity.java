/*
 * Builds the purchase distribution home screen. It has two auto-scrolling pagers (hot and profit)
 * that show two items per page, three grids of items split by type, a city picker and a line-name
 * search box with a history drop-down. On start, initData binds any cached home data on a
 * background task and then requests fresh data through loadHomeData. A successful response is
 * bound to the adapters and saved back to the cache under the same key, "get_purchase_homepage".
 * Taps go through the shared buttonClickListener and itemClickListener, which mostly open
 * PurchaseMain with a URL. The zoneId field is shared: it is both a request parameter and the
 * suffix of the list URLs, and the city picker changes it. initView must run before initListener
 * and initData, because both use the views and adapters it looks up.
 */
package com.pelrirex.xunjia.common.peer.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.customviews.AutoScrollViewPager;
import com.pelrirex.xunjia.common.frame.customviews.CirclePageIndicator;
import com.pelrirex.xunjia.widget.MyGridView;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.ui.SearchLineActivity;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.acitivity.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.dialog.ShareDialog;
import com.pelrirex.xunjia.common.frame.ui.entities.HotelCityInfo;
import com.pelrirex.xunjia.common.frame.ui.entities.ShareItem;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AnimUtils;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.CacheManager;
import com.pelrirex.xunjia.common.frame.utils.ImageLoader;
import com.pelrirex.xunjia.common.frame.utils.KeyboardUtils;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.purchase.HotAndProfitActivity;
import com.pelrirex.xunjia.common.purchase.PurchaseMain;
import com.pelrirex.xunjia.common.purchase.TicketQueryActivity;
import com.pelrirex.xunjia.common.purchase.entities.purchase.BuyPurchaseInfo;
import com.pelrirex.xunjia.common.purchase.mypurchase.CollectionActivity;
import com.pelrirex.xunjia.common.purchase.mypurchase.InquiryActivity;
import com.pelrirex.xunjia.common.purchase.mypurchase.PutOnLineActivity;
import com.pelrirex.xunjia.common.purchase.mypurchase.SignContractActivity;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 采购分销
 */
public class DistributionActivity extends BaseActivity {
    /**
     * Grids for the three item groups that bindData fills, split by item type 1, 2 and any other
     * type.
     */
    private MyGridView nearbyGrid;
    private MyGridView inlandGrid;
    private MyGridView overseasGrid;

    private TextView searchText;
    /**
     * Pagers for the hot and profit lists; each page shows two items, and they auto-scroll every
     * 4000 ms while the activity is resumed.
     */
    private AutoScrollViewPager hotPager;
    private AutoScrollViewPager profitPager;
    CirclePageIndicator hotIndicator;
    CirclePageIndicator profitIndicator;

    /**
     * hotAdapter keeps direction 0 (hits label), while profitAdapter is set to direction 1 (profit
     * label) in initView.
     */
    AdPagerAdapter hotAdapter;
    AdPagerAdapter profitAdapter;

    NearbyAdapter nearbyAdapter;
    ItemAdapter overseasAdapter;
    ItemAdapter inlandAdapter;

    private LinearLayout inputLayout;
    /**
     * City name chosen in CityStationActivity; it stays null until a city is picked, and the
     * search label falls back to R.string.xiamen while it is null.
     */
    private String cityName;

    /**
     * Query prefix for the three list URLs, followed by zoneId; with zoneId 12 the URL ends in
     * "?fapp&app_zone_id=12", and with no zone it ends in "=0".
     */
    private String urlSuffix = "?fapp&app_zone_id=";
    private AutoCompleteTextView lineNameInput;
    private ImageButton clearButton;
    private ArrayAdapter<String> lineAdapter;
    /**
     * History-backed suggestions for lineNameInput, rebuilt by loadLineNames on each tap of the
     * input.
     */
    private List<String> lineNames;
    /**
     * True only between onResume and onPause, so that gaining focus opens the suggestion drop-down
     * only while the activity is in the foreground.
     */
    private boolean dropDownEnabled;

    /**
     * Holds the running cache-load task so that startLoadTask can cancel it before starting
     * another.
     */
    AsyncTask<String, Void, BuyPurchaseInfo> loadTask;

    /**
     * Zone sent with the home request and appended to the list URLs; 0 means no zone is known and
     * the request parameter is left out.
     */
    private int zoneId;
    /**
     * Guards loadHomeData; it becomes true only after a successful response, so later calls do
     * nothing until onActivityResult clears it.
     */
    private boolean loading;
    private LoadingDialog loadingDialog;

    /**
     * One listener serves the header, the "more" links, the pager pages and the travel-choice
     * children, dispatching on view id. The ids 100 to 103 are assigned at runtime in initView.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                // The hot list opens HotAndProfitActivity with type 0 and the current zone; the
                // profit list uses type 1.
                case R.id.llyt_hot:
                    Intent intent = new Intent(DistributionActivity.this, HotAndProfitActivity.class);
                    intent.putExtra("type", 0);
                    intent.putExtra("zone_id", zoneId);
                    startActivityWithAnim(intent, false);
                    break;
                case R.id.llyt_profit:
                    Intent intent1 = new Intent(DistributionActivity.this, HotAndProfitActivity.class);
                    intent1.putExtra("type", 1);
                    startActivityWithAnim(intent1, false);
                    break;
                case R.id.tv_more_nearly:
                    openNearbyList();
                    break;
                case R.id.tv_more_inland:
                    openInlandList();
                    break;
                case R.id.tv_more_overseas:
                    openOverseasList();
                    break;
                // The publish menu opens only when checkCertified passes, that is, when b2b_type
                // is "2"; other types get an alert instead.
                case R.id.tv_right:
                    if (checkCertified(getString(R.string.error_mypurchase_is_supplier))) {
                        // 弹出分销中心的分类层
                        List<ShareItem> shareItems = new ArrayList<ShareItem>();
                        shareItems.add(new ShareItem(0, R.string.main_dialog_online_line, ImageLoader.createSelector(DistributionActivity.this,
                                R.drawable.ic_main_dialog_online_line_nomal, R.drawable.ic_main_dialog_online_line_press)));
                        shareItems.add(new ShareItem(1, R.string.main_dialog_meetting, ImageLoader.createSelector(DistributionActivity.this,
                                R.drawable.ic_main_dialog_meetting_nomal, R.drawable.ic_main_dialog_meetting_press)));
                        shareItems.add(new ShareItem(2, R.string.main_dialog_provider, ImageLoader.createSelector(DistributionActivity.this,
                                R.drawable.ic_main_dialog_provider_nomal, R.drawable.ic_main_dialog_provider_press)));
                        shareItems.add(new ShareItem(3, R.string.main_dialog_store, ImageLoader.createSelector(DistributionActivity.this,
                                R.drawable.ic_main_dialog_store_nomal, R.drawable.ic_main_dialog_store_press)));

                        // Each ShareItem id (0 to 3) set above matches a case in onShare below, so
                        // the ids and the switch must change together.
                        ShareDialog shareDialog = new ShareDialog(DistributionActivity.this).setItems(shareItems);
                        shareDialog.setOnShareListener(new ShareDialog.OnShareListener() {
                            @Override
                            public void onShare(ShareItem item) {
                                switch (item.getId()) {
                                   case 0:
                                       startActivity(new Intent(DistributionActivity.this,
                                               PutOnLineActivity.class));
                                       break;
                                   case 1:
                                       startActivity(new Intent(DistributionActivity.this,
                                               InquiryActivity.class));
                                       break;
                                   case 2:
                                       startActivity(new Intent(DistributionActivity.this,
                                               SignContractActivity.class));
                                       break;
                                   case 3:
                                       startActivity(new Intent(DistributionActivity.this,
                                               CollectionActivity.class));
                                       break;
                                   default:
                                       break;
                                }
                            }
                        }).show();
                    }
                    break;
                case R.id.ivBack:
                    finish();
                    break;
                // Request code 1; the chosen city comes back in onActivityResult with resultCode
                // 1.
                case R.id.tv_search:
                    startActivityForResultWithAnim(new Intent(DistributionActivity.this, CityStationActivity.class), 1, false);
                    break;
                // Clearing the text also fires the TextWatcher, which resets the search label to
                // the city name.
                case R.id.ibtn_clear:
                    lineNameInput.setText("");
                    v.setVisibility(View.GONE);
                    break;
                // Both halves of a pager page carry their BuyPurchaseItem as the view tag, set in
                // AdPagerAdapter.instantiateItem.
                case R.id.rtly_1:
                case R.id.rtly_2:
                    BuyPurchaseInfo.BuyPurchaseItem item2 = (BuyPurchaseInfo.BuyPurchaseItem) v.getTag();
                    openUrl(item2.getUrl());
                    break;
                // Ids 100 to 103 are the children of llyt_travel_choice in layout order: the first
                // child gets 100 (nearby list) and the fourth gets 103 (ticket query).
                case 100:
                    // 点击了周边游
                    openNearbyList();
                    break;
                case 101:
                    openInlandList();
                    break;
                case 102:
                    openOverseasList();
                    break;
                // Ticket query opens only for b2b_type "2"; any other type gets the alert from
                // showCertError.
                case 103:
                    if (isCertified()) {
                        openTicketQuery();
                    } else {
                        showCertError();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Looks up the tapped item in the adapter of whichever grid fired the event and opens its URL;
     * an unknown grid or a missing adapter leaves item null, and nothing happens.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            BuyPurchaseInfo.BuyPurchaseItem item = null;
            switch (parent.getId()) {
                case R.id.gv_neary:
                    NearbyAdapter adapter = (NearbyAdapter) nearbyGrid.getAdapter();
                    if (adapter != null) {
                        item = (BuyPurchaseInfo.BuyPurchaseItem) adapter.getItem(position);
                    }
                    break;

                case R.id.gv_inland:
                    ItemAdapter dmAdapter = (ItemAdapter) inlandGrid.getAdapter();
                    if (dmAdapter != null) {
                        item = (BuyPurchaseInfo.BuyPurchaseItem) dmAdapter.getItem(position);
                    }
                    break;

                case R.id.gv_overseas:
                    ItemAdapter itAdapter = (ItemAdapter) overseasGrid.getAdapter();
                    if (itAdapter != null) {
                        item = (BuyPurchaseInfo.BuyPurchaseItem) itAdapter.getItem(position);
                    }
                    break;

                default:
                    break;
            }
            if (item != null) {
                openUrl(item.getUrl());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout setup is delegated to BaseActivity; initView, initListener and initData below are
        // the overrides it drives.
        super.setupLayout(savedInstanceState, R.layout.activity_distribution, 0);
    }

    /**
     * Looks up the views, creates the five adapters and wires them to their grids and pagers.
     */
    @Override
    public void initView() {
        super.initView();
        inputLayout = (LinearLayout) findViewById(R.id.llyt_input);
        profitIndicator = (CirclePageIndicator) findViewById(R.id.ad_profit_circle);
        hotIndicator = (CirclePageIndicator) findViewById(R.id.ad_hot_circle);

        nearbyGrid = (MyGridView) findViewById(R.id.gv_neary);
        inlandGrid = (MyGridView) findViewById(R.id.gv_inland);
        overseasGrid = (MyGridView) findViewById(R.id.gv_overseas);

        hotPager = (AutoScrollViewPager) findViewById(R.id.ad_hot);
        profitPager = (AutoScrollViewPager) findViewById(R.id.ad_profit);

        // Pagers start disabled.
        hotPager.setEnabled(false);
        profitPager.setEnabled(false);

        searchText = (TextView) findViewById(R.id.tv_search);
        searchText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
        lineNameInput = (AutoCompleteTextView) findViewById(R.id.actv_line_name);
        clearButton = (ImageButton) findViewById(R.id.ibtn_clear);

        LinearLayout tmpLayout = (LinearLayout) findViewById(R.id.llyt_travel_choice);

        // Gives each travel-choice child the id 100 + index so buttonClickListener can route it; a
        // fifth child would get 104, which hits the default case and does nothing.
        for (int i = 0; i < tmpLayout.getChildCount(); i++) {
            tmpLayout.getChildAt(i).setId(100 + i);
            tmpLayout.getChildAt(i).setOnClickListener(buttonClickListener);
        }

        hotAdapter = new AdPagerAdapter(this);
        profitAdapter = new AdPagerAdapter(this);
        // Direction 1 makes the profit pager label its items with the profit string instead of
        // hits.
        profitAdapter.setDirection(1);
        inlandAdapter = new ItemAdapter(this);
        overseasAdapter = new ItemAdapter(this);
        nearbyAdapter = new NearbyAdapter(this);

        nearbyGrid.setAdapter(nearbyAdapter);
        inlandGrid.setAdapter(inlandAdapter);
        overseasGrid.setAdapter(overseasAdapter);

        hotPager.setCycle(true);
        profitPager.setCycle(true);
        hotPager.setInterval(4000);
        profitPager.setInterval(4000);

        // The indicators are attached after the adapters so they can read the page count.
        hotPager.setAdapter(hotAdapter);
        profitPager.setAdapter(profitAdapter);

        hotIndicator.setViewPager(hotPager);
        profitIndicator.setViewPager(profitPager);
    }

    /**
     * Stops the pager auto-scroll while in the background and blocks the drop-down on focus;
     * onResume reverses both.
     */
    @Override
    public void onPause() {
        super.onPause();
        hotPager.stopAutoScroll();
        profitPager.stopAutoScroll();
        dropDownEnabled = false;
    }

    /**
     * Sends the home-page request unless loading is true. Success binds and caches the data; every
     * failure path hides the dialog and leaves loading false, so a later call can retry.
     */
    public void loadHomeData() {
        if (!loading) {
            // A new LoadingDialog is created per request and shows its alerts in alertLayout from
            // the base activity.
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setMessage("");
            loadingDialog.setAlertView(alertLayout);
            Map<String, String> params = new HashMap<>();

            // With zoneId 0 the request carries no zone; with 12 it carries zoneId="12".
            if (zoneId != 0) {
                params.put("zoneId", "" + zoneId);
            }

            String url = ApiUrls.API_HOST + ApiUrls.PURCHASE_HOMEPAGE;

            loadingDialog.sendRequest(url, params, new HttpRequest.HttpCallback() {
                @Override
                public void onHttpError(int statusCode) {
                    loadingDialog.hideLoading();
                    loading = false;
                }

                @Override
                public void onSuccess(String result) {
                    // The response JSON is parsed into the same BuyPurchaseInfo type that
                    // CacheLoadTask reads back from the cache.
                    BuyPurchaseInfo data = AppUtils.parseJson(result, BuyPurchaseInfo.class);
                    bindData(data);
                    // Saves under the key that loadCacheOrRefresh checks, so the next start can
                    // show this data before the network answers.
                    new CacheSaveTask(DistributionActivity.this, data, "get_purchase_homepage").execute();
                    loadingDialog.hideLoading();
                    // Setting loading to true here makes further loadHomeData calls no-ops until
                    // onActivityResult resets it.
                    loading = true;
                }

                @Override
                public void onResponseError(int result) {
                    loading = false;
                    loadingDialog.hideLoading();
                }

                @Override
                public void onException(Exception exception) {
                    loading = false;
                    loadingDialog.hideLoading();
                }

                @Override
                public void onNoNetwork() {
                    loading = false;
                    loadingDialog.hideLoading();
                }
            }, true, false);
        }
    }

    /**
     * 填充数据
     */
    void bindData(BuyPurchaseInfo data) {
        // Splits the item list by type: 1 goes to nearby, 2 to inland and anything else to
        // overseas; for example, types [1, 2, 3, 1] give 2 nearby, 1 inland and 1 overseas.
        List<BuyPurchaseInfo.BuyPurchaseItem> nearByList = new ArrayList<>();
        List<BuyPurchaseInfo.BuyPurchaseItem> inlandList = new ArrayList<>();
        List<BuyPurchaseInfo.BuyPurchaseItem> overseasList = new ArrayList<>();

        for (BuyPurchaseInfo.BuyPurchaseItem item : data.getData().getList()) {
            if (item.getType() == 1) {
                nearByList.add(item);
            } else if (item.getType() == 2) {
                inlandList.add(item);
            } else {
                overseasList.add(item);
            }
        }

        nearbyAdapter.setData(nearByList);
        inlandAdapter.setData(inlandList);
        overseasAdapter.setData(overseasList);

        // Hot and profit lists go to the pagers, which show two items per page.
        hotAdapter.setItems(data.getData().getHot_list());
        profitAdapter.setItems(data.getData().getProfit_list());

        // 前景布局显示
        findViewById(R.id.llyt_hot_content).setVisibility(View.VISIBLE);
        findViewById(R.id.llyt_profit_content).setVisibility(View.VISIBLE);
        findViewById(R.id.line_2).setVisibility(View.VISIBLE);
        findViewById(R.id.line_3).setVisibility(View.VISIBLE);

        // Each grid section shows its "more" link and two divider lines only when it has at least
        // one item, otherwise all three are hidden; the hot and profit blocks above are always
        // shown once data arrives.
        if (nearbyAdapter.getCount() > 0) {
            findViewById(R.id.tv_more_nearly).setVisibility(View.VISIBLE);
            findViewById(R.id.line_4).setVisibility(View.VISIBLE);
            findViewById(R.id.line_5).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_more_nearly).setVisibility(View.GONE);
            findViewById(R.id.line_4).setVisibility(View.GONE);
            findViewById(R.id.line_5).setVisibility(View.GONE);
        }

        if (inlandAdapter.getCount() > 0) {
            findViewById(R.id.tv_more_inland).setVisibility(View.VISIBLE);
            findViewById(R.id.line_6).setVisibility(View.VISIBLE);
            findViewById(R.id.line_7).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_more_inland).setVisibility(View.GONE);
            findViewById(R.id.line_6).setVisibility(View.GONE);
            findViewById(R.id.line_7).setVisibility(View.GONE);
        }

        if (overseasAdapter.getCount() > 0) {
            findViewById(R.id.tv_more_overseas).setVisibility(View.VISIBLE);
            findViewById(R.id.line_8).setVisibility(View.VISIBLE);
            findViewById(R.id.line_9).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_more_overseas).setVisibility(View.GONE);
            findViewById(R.id.line_8).setVisibility(View.GONE);
            findViewById(R.id.line_9).setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        super.initData();
        // The cache read runs on a background task, so the call returns at once and the network
        // request below starts right away.
        loadCacheOrRefresh();
        // A zone from the session must be numeric, or Integer.valueOf throws; when it is empty,
        // zoneId stays 0. currentUser must be non-null here.
        if (!TextUtils.isEmpty(UserSession.currentUser.zoneId)) {
            zoneId = Integer.valueOf(UserSession.currentUser.zoneId);
        }
        loadHomeData();
    }

    /**
     * Returns true only when a user exists and b2b_type equals "2".
     */
    protected boolean isCertified() {
        return UserSession.currentUser != null
                && !TextUtils.isEmpty(UserSession.currentUser.b2b_type)
                && !"1".equals(UserSession.currentUser.b2b_type)
                && "2".equals(UserSession.currentUser.b2b_type);
    }

    /**
     * Shows the error_mypurchase_airticket alert for any b2b_type; currentUser must be non-null.
     */
    protected void showCertError() {
        if ("1".equals(UserSession.currentUser.b2b_type)) {
            // 供应商
            ToastUtils2.showAlert(this, getString(R.string.error_mypurchase_airticket), alertLayout);
        } else {
            // 尚未认证
            ToastUtils2.showAlert(this, getString(R.string.error_mypurchase_airticket), alertLayout);
        }
    }

    /**
     * Type "1" gets the airticket alert, type "2" opens TicketQueryActivity with a slide
     * transition, and other non-empty types get the not-certified alert. A null user or empty type
     * does nothing.
     */
    private void openTicketQuery() {
        if (UserSession.currentUser != null
                && !TextUtils.isEmpty(UserSession.currentUser.b2b_type)) {
            if ("1".equals(UserSession.currentUser.b2b_type)) {
                // 供应商
                ToastUtils2.showAlert(this, getResources().getString(R.string.error_mypurchase_airticket), alertLayout);
            } else if ("2".equals(UserSession.currentUser.b2b_type)) {
                // 经销商
                AnimUtils.setTransition(R.anim.slide_in_right, R.anim.alpha_out_left);
                AppUtils.launchActivity(this, new Intent(this, TicketQueryActivity.class));
            } else {
                // 尚未认证
                ToastUtils2.showAlert(this, getResources().getString(R.string.error_mypurchase_not_cert), alertLayout);
            }
        }
    }

    /**
     * Only starts a background read when the cache entry is readable; with no cache, the screen
     * waits for loadHomeData.
     */
    private void loadCacheOrRefresh() {
        if (CacheManager.isCacheReadable(this, "get_purchase_homepage")) {
            startLoadTask("get_purchase_homepage");
        }
    }

    private void startLoadTask(String key) {
        // Cancels any earlier read first so that two cache loads never bind data in parallel.
        cancelLoadTask();
        loadTask = new CacheLoadTask(this).execute(key);
    }

    private void cancelLoadTask() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * Attaches the listeners, sets the title and hides the publish menu for suppliers; it depends
     * on the views found in initView.
     */
    @Override
    public void initListener() {
        super.initListener();
        nearbyGrid.setOnItemClickListener(itemClickListener);
        searchText.setOnClickListener(buttonClickListener);
        findViewById(R.id.tv_more_nearly).setOnClickListener(buttonClickListener);
        findViewById(R.id.tv_more_overseas).setOnClickListener(buttonClickListener);
        findViewById(R.id.llyt_hot).setOnClickListener(buttonClickListener);
        findViewById(R.id.llyt_profit).setOnClickListener(buttonClickListener);
        findViewById(R.id.tv_more_inland).setOnClickListener(buttonClickListener);
        nearbyGrid.setOnItemClickListener(itemClickListener);
        inlandGrid.setOnItemClickListener(itemClickListener);
        overseasGrid.setOnItemClickListener(itemClickListener);
        findViewById(R.id.tv_right).setOnClickListener(buttonClickListener);

        //初始化控件搜索监听
        ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(getString(R.string.tool_distribution));
        ivBack.setOnClickListener(buttonClickListener);
        clearButton.setOnClickListener(buttonClickListener);
        // While the trimmed input is non-empty, the search label becomes a cancel button with its
        // own click listener in place of the city-picker listener; blank input restores the city
        // label and the down arrow.
        lineNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //监听输入框
                if (lineNameInput.getText().toString().trim().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    searchText.setText(R.string.cancel);
                    searchText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    searchText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            lineNameInput.setText("");
                            clearButton.setVisibility(View.GONE);
                            // Cancel clears the text, restores the city label (or R.string.xiamen
                            // when no city is picked yet) and hides the soft keyboard.
                            searchText.setText(cityName != null ? cityName : getString(R.string.xiamen));
                            searchText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
                            AppUtils.hideInput(DistributionActivity.this, lineNameInput);
                        }
                    });
                } else {
                    clearButton.setVisibility(View.GONE);
                    searchText.setText(cityName != null ? cityName : getString(R.string.xiamen));
                    searchText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Both the search action and IME_ACTION_NONE submit the query; the event is consumed
        // either way, and a blank query only hides the keyboard.
        lineNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_NONE) {
                    KeyboardUtils.hideKeyboard(DistributionActivity.this, textView);
                    if (!TextUtils.isEmpty(lineNameInput.getText().toString().trim())) {
                        Intent intent = SearchLineActivity.newIntent(DistributionActivity.this, lineNameInput.getText().toString().trim());
                        startActivity(intent);
                    }
                    return true;
                }
                return false;
            }
        });

        lineNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Opens suggestions on focus only while the activity is resumed, as tracked by
                // dropDownEnabled.
                if (b && dropDownEnabled) {
                    lineNameInput.showDropDown();
                }
            }
        });

        lineNameInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads the history on each tap so new entries show up, then sizes the drop-down
                // to the width of the whole input row.
                loadLineNames();
                lineNameInput.setDropDownWidth(inputLayout.getWidth());
                lineNameInput.showDropDown();
            }
        });

        // Suppliers (b2b_type "1") never see the publish menu button.
        if (isSupplier()) {
            findViewById(R.id.tv_right).setVisibility(View.GONE);
        }
    }

    /**
     * Compares b2b_type to "1" ignoring case.
     */
    boolean isSupplier() {
        return UserSession.currentUser.b2b_type.equalsIgnoreCase("1");
    }

    /**
     * Opens the nearby list in PurchaseMain with login required, for example PURCHASE_HOST +
     * "/xianlu/index/zhoubian?fapp&app_zone_id=12".
     */
    void openNearbyList() {
        Intent intent = new Intent(this, PurchaseMain.class);
        intent.putExtra("mUrl", ApiUrls.PURCHASE_HOST + "/xianlu/index/zhoubian" + urlSuffix + zoneId);
        intent.putExtra("needLogin", true);
        intent.putExtra("mOpenNewPage", false);
        startActivityWithAnim(intent, false);
    }

    /**
     * Same as openNearbyList, but for the "/xianlu/index/guonei" path.
     */
    void openInlandList() {
        Intent intent = new Intent(this, PurchaseMain.class);
        intent.putExtra("mUrl", ApiUrls.PURCHASE_HOST + "/xianlu/index/guonei" + urlSuffix + zoneId);
        intent.putExtra("needLogin", true);
        intent.putExtra("mOpenNewPage", false);
        startActivityWithAnim(intent, false);
    }

    /**
     * Same as openNearbyList, but for the "/xianlu/index/chujing" path.
     */
    void openOverseasList() {
        Intent intent = new Intent(this, PurchaseMain.class);
        intent.putExtra("mUrl", ApiUrls.PURCHASE_HOST + "/xianlu/index/chujing" + urlSuffix + zoneId);
        intent.putExtra("needLogin", true);
        intent.putExtra("mOpenNewPage", false);
        startActivityWithAnim(intent, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts on resultCode 1 with non-null data and does not check the request code; the extra
        // must be a HotelCityInfo under "city_info".
        if (resultCode == 1 && data != null) {
            HotelCityInfo item = (HotelCityInfo) data.getSerializableExtra("city_info");
            zoneId = item.zone_id;
            cityName = item.name;
            ((TextView) findViewById(R.id.tv_search)).setText(cityName);
            // Clears loading so loadHomeData sends a fresh request for the new zone instead of
            // being skipped.
            loading = false;
            loadHomeData();
        }
    }

    /**
     * Restarts auto-scroll after a 4000 ms delay, only for pagers that are visible, and lets focus
     * open the drop-down again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (hotPager.getVisibility() == View.VISIBLE) {
            hotPager.startAutoScrollDelayed(4000);
        }
        if (profitPager.getVisibility() == View.VISIBLE) {
            profitPager.startAutoScrollDelayed(4000);
        }
        dropDownEnabled = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Opens an item's URL in PurchaseMain with login required; an empty or null URL is ignored.
     */
    private void openUrl(String itemUrl) {
        if (!TextUtils.isEmpty(itemUrl)) {
            AnimUtils.setTransition(R.anim.slide_in_right, R.anim.alpha_out_left);
            Intent intent = new Intent(this, PurchaseMain.class);
            intent.putExtra("mUrl", itemUrl);
            intent.putExtra("needLogin", true);
            intent.putExtra("mOpenNewPage", false);
            AppUtils.launchActivity(this, intent);
        }
    }

    /**
     * Returns true only for b2b_type "2". Type "1" shows the given msg, and any other or empty
     * type shows the not-certified alert. currentUser must be non-null.
     */
    boolean checkCertified(String msg) {
        boolean result = false;
        if (!TextUtils.isEmpty(UserSession.currentUser.b2b_type)) {
            if ("1".equals(UserSession.currentUser.b2b_type)) {
                // 供应商
                ToastUtils2.showAlert(this, msg, alertLayout);
            } else if ("2".equals(UserSession.currentUser.b2b_type)) {
                // 经销商
                result = true;
            } else {
                // 尚未认证
                ToastUtils2.showAlert(this, getString(R.string.error_mypurchase_not_cert), alertLayout);
            }
        } else {
            // 尚未认证
            ToastUtils2.showAlert(this, getString(R.string.error_mypurchase_not_cert), alertLayout);
        }
        return result;
    }

    private void loadLineNames() {
        // Suggestions are shown newest-first by reversing the stored history; null history becomes
        // an empty list.
        lineNames = AppUtils.getLineNameHistory(this);
        if (lineNames == null) {
            lineNames = new ArrayList<>();
        }
        Collections.reverse(lineNames);
        // Each suggestion row is inflated from item_line_name_pop_window, with the text in
        // tv_line_name.
        lineAdapter = new ArrayAdapter<>(this, R.layout.item_line_name_pop_window, R.id.tv_line_name, lineNames);
        lineNameInput.setAdapter(lineAdapter);
    }

    /**
     * Grid adapter for nearby items that shows only the name, reusing row views through a view
     * holder stored in the tag.
     */
    class NearbyAdapter extends BaseListAdapter {

        public NearbyAdapter(Context context) {
            super(context);
        }

        @Override
        protected View getItemView(int position, View convertView, ViewGroup parent) {
            NearbyViewHolder holder;
            BuyPurchaseInfo.BuyPurchaseItem item = (BuyPurchaseInfo.BuyPurchaseItem) getItem(position);

            // New rows are inflated with a null parent and tagged with their holder; recycled rows
            // reuse the holder from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_buy_fragment_neary, null);
                holder = new NearbyViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (NearbyViewHolder) convertView.getTag();
            }

            holder.nameView.setText(item.getName());
            return convertView;
        }

        class NearbyViewHolder {
            TextView nameView;

            public NearbyViewHolder(View view) {
                nameView = (TextView) view.findViewById(R.id.tv_name);
            }
        }
    }

    /**
     * Grid adapter for the inland and overseas items that shows the name and an icon, with the
     * same view-holder reuse.
     */
    class ItemAdapter extends BaseListAdapter {

        public ItemAdapter(Context context) {
            super(context);
        }

        @Override
        protected View getItemView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            BuyPurchaseInfo.BuyPurchaseItem item = (BuyPurchaseInfo.BuyPurchaseItem) getItem(position);

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_buy_fragment_inland_overseas, null);
                holder = new ItemViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            // Names longer than 7 characters are drawn at size 12 to fit the cell.
            if (item.getName().length() > 7) {
                holder.nameView.setTextSize(12);
            }
            // The icon is loaded from the item's icon URL into the row's ImageView.
            ImageLoader.loadImage(DistributionActivity.this, item.getIcon_url(), holder.iconView);

            holder.nameView.setText(item.getName());
            return convertView;
        }

        class ItemViewHolder {
            TextView nameView;
            ImageView iconView;

            public ItemViewHolder(View view) {
                nameView = (TextView) view.findViewById(R.id.tv_name);
                iconView = (ImageView) view.findViewById(R.id.iv_icon);
            }
        }
    }

    /**
     * Pager adapter that shows items in pairs, two per page; a tap on either half goes to
     * buttonClickListener, which opens the item's URL.
     */
    class AdPagerAdapter extends PagerAdapter {
        /**
         * setItems copies the given list into this field, so later changes to the caller's list do
         * not reach the pager.
         */
        protected List<BuyPurchaseInfo.BuyPurchaseItem> items = new ArrayList<BuyPurchaseInfo.BuyPurchaseItem>();

        LayoutInflater inflater;

        /**
         * 0 labels items with the hits string, and any other value labels them with the profit
         * string.
         */
        private int direction;

        public AdPagerAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setItems(List<BuyPurchaseInfo.BuyPurchaseItem> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        public void setDirection(int direction) {
            this.direction = direction;
        }

        /**
         * Pages hold two items each, so 5 items give 2 pages and the fifth item is never shown.
         */
        @Override
        public int getCount() {
            return items.size() / 2;
        }

        /**
         * The page object is the inflated view itself, so it is removed directly from the pager.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {

        }

        /**
         * Page p uses items 2p and 2p+1; for example, page 1 shows items 2 and 3.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            // 每页显示两条
            BuyPurchaseInfo.BuyPurchaseItem item1 = items.get(position * 2);
            BuyPurchaseInfo.BuyPurchaseItem item2 = items.get(position * 2 + 1);
            // Each page inflates item_buy_ad_page and holds two clickable halves, rtly_1 and
            // rtly_2.
            View view = inflater.inflate(R.layout.item_buy_ad_page, null);
            View button1 = view.findViewById(R.id.rtly_1);
            button1.setTag(item1);
            button1.setOnClickListener(buttonClickListener);

            View button2 = view.findViewById(R.id.rtly_2);
            button2.setTag(item2);
            button2.setOnClickListener(buttonClickListener);

            TextView title1 = (TextView) view.findViewById(R.id.tv_title_1);
            TextView price1 = (TextView) view.findViewById(R.id.tv_price_1);
            TextView popularity1 = (TextView) view.findViewById(R.id.tv_popularity_1);

            TextView title2 = (TextView) view.findViewById(R.id.tv_title_2);
            TextView price2 = (TextView) view.findViewById(R.id.tv_price_2);
            TextView popularity2 = (TextView) view.findViewById(R.id.tv_popularity_2);

            String text;

            // The label text depends on direction; both branches read getHits.
            if (direction == 0) {
                text = getString(R.string.hits) + " " + item2.getHits();
            } else {
                text = getString(R.string.profit) + " " + item2.getHits();
            }
            // Labels longer than 9 characters get a minimum width of 120 so they are not squeezed.
            if (text.length() > 9) {
                popularity2.setMinimumWidth(120);
            }
            popularity2.setText(text);

            SpannableString spanRed2 = new SpannableString(item2.getLong_title());
            // Colors the first six characters of the title black; Math.min keeps titles shorter
            // than six characters in range.
            spanRed2.setSpan(new ForegroundColorSpan(0xFF000000), 0, Math.min(6, spanRed2.length()), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            title2.setText(spanRed2);
            // A price of "899" renders as "￥899起".
            price2.setText(String.format("￥%s起", item2.getPrice()));
            SpannableString spanRed1 = new SpannableString(item1.getLong_title());// 黑色
            spanRed1.setSpan(new ForegroundColorSpan(0xFF000000), 0, Math.min(6, spanRed1.length()), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            title1.setText(spanRed1);

            if (direction == 0) {
                text = getString(R.string.hits) + " " + item1.getHits();
            } else {
                text = getString(R.string.profit) + " ￥" + item1.getHits();
            }
            if (text.length() > 9) {
                popularity1.setMinimumWidth(120);
            }
            popularity1.setText(text);

            price1.setText(String.format("￥%s起", item1.getPrice()));
            ((ViewPager) container).addView(view);
            // The page is added to the pager before it is returned, because isViewFromObject
            // matches by identity.
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * Writes the home data to the cache on a background thread, holding the context only weakly.
     */
    private class CacheSaveTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<Context> contextRef;

        private Serializable data;

        private String cacheKey;

        private CacheSaveTask(Context context, Serializable data, String cacheKey) {
            contextRef = new WeakReference<Context>(context);
            this.data = data;
            this.cacheKey = cacheKey;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Deletes any existing cache file for the key before saving.
            if (CacheManager.isCacheExists(contextRef.get(), cacheKey)) {
                contextRef.get().getFileStreamPath(cacheKey).delete();
            }
            AppUtils.log("...................saveObject......................>");
            CacheManager.saveObject(contextRef.get(), data, cacheKey);
            return null;
        }

    }

    /**
     * Reads the cached home data on a background thread and binds it on the UI thread when found.
     */
    private class CacheLoadTask extends AsyncTask<String, Void, BuyPurchaseInfo> {

        private WeakReference<Context> contextRef;

        private CacheLoadTask(Context context) {
            contextRef = new WeakReference<Context>(context);
        }

        @Override
        protected BuyPurchaseInfo doInBackground(String... params) {
            // The stored object must be a BuyPurchaseInfo, as saved by CacheSaveTask under the
            // same key, or the cast below fails.
            Serializable readObject = CacheManager.readObject(contextRef.get(), params[0]);
            if (readObject == null) {
                return null;
            }
            AppUtils.log("..........CacheManager................readObject..............");
            return (BuyPurchaseInfo) readObject;
        }

        @Override
        protected void onPostExecute(BuyPurchaseInfo hotelList) {
            super.onPostExecute(hotelList);
            // Nothing is bound when no cached object exists.
            if (hotelList != null) {
                bindData(hotelList);
            }
        }

    }
}
