/*
 * Shows the purchase home screen: a cached copy of the home data is read in the background first,
 * then fresh data is fetched from the server and saved back under the same cache key. Each result
 * goes through showHomeData, which sorts the list items into three grids by type and fills two
 * auto-scrolling pagers that show two items per page. The fields zoneId, cityName and loaded are
 * shared by the loading code, the city picker result and the click handlers: zoneId is sent with
 * the request and added to every section URL. Taps on grid items, pager halves and "more" links
 * all open PurchaseMain with a URL, while search input, the city picker and the right-hand menu go
 * to other screens. initView must run before any data is shown, because it creates the adapters
 * that showHomeData fills.
 */
package com.pelrirex.xunjia.common.peer.contacts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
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
import com.pelrirex.xunjia.common.frame.utils.AnimUtils;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.CacheManager;
import com.pelrirex.xunjia.common.frame.utils.ImageUtils;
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
 * Access to several features depends on UserSession.user.b2b_type: "2" unlocks ticket query and
 * the right-hand menu, "1" gets a specific error, and any other value gets a not-certified
 * message.
 */
public class BuyActivity extends BaseActivity {

    /**
     * Stays null until a city is picked in CityStationActivity; until then the city label falls
     * back to the R.string.xiamen text whenever it is restored.
     */
    private String cityName;
    AdPagerAdapter hotAdapter;
    AdPagerAdapter profitAdapter;
    GridItemAdapter inlandAdapter;
    GridItemAdapter overseasAdapter;
    NearbyAdapter nearbyAdapter;
    /**
     * Kept so that loadCache can cancel a read still running before it starts a new one; set back
     * to null once cancelled.
     */
    AsyncTask<String, Void, BuyPurchaseInfo> cacheLoadTask;
    CirclePageIndicator profitIndicator;
    CirclePageIndicator hotIndicator;
    private LoadingDialog loadingDialog;
    private MyGridView nearbyGrid;
    private MyGridView inlandGrid;
    private MyGridView overseasGrid;
    /**
     * 0 means no zone: loadHomeData then leaves out the zoneId parameter. The section URLs still
     * add the value, so they end in "app_zone_id=0".
     */
    private int zoneId;
    private AutoScrollViewPager hotPager;
    private AutoScrollViewPager profitPager;
    private TextView cityView;
    /**
     * Set to true only when a request succeeds, so loadHomeData sends nothing while it is true.
     * Every failure callback and a new city choice set it back to false so the next call fetches
     * again.
     */
    private boolean loaded;
    private AutoCompleteTextView lineNameInput;
    private LinearLayout inputLayout;
    private ImageButton clearButton;
    private List<String> lineNames;
    private ArrayAdapter<String> lineAdapter;
    /**
     * True between onResume and onPause; the focus listener opens the history dropdown only while
     * it is true.
     */
    private boolean resumed;
    /**
     * Query string that the three section URLs put between the path and the zoneId value.
     */
    private String urlSuffix = "?fapp&app_zone_id=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setupLayout(savedInstanceState, R.layout.activity_buy, 0);
    }

    @Override
    public void initView() {
        super.initView();
        inputLayout = (LinearLayout) findViewById(R.id.llyt_input);
        profitIndicator = (CirclePageIndicator) findViewById(R.id.ad_profit_circle);
        hotIndicator = (CirclePageIndicator) findViewById(R.id.ad_hot_circle);

        // grid
        nearbyGrid = (MyGridView) findViewById(R.id.gv_neary);
        inlandGrid = (MyGridView) findViewById(R.id.gv_inland);
        overseasGrid = (MyGridView) findViewById(R.id.gv_overseas);
        hotPager = (AutoScrollViewPager) findViewById(R.id.ad_hot);
        profitPager = (AutoScrollViewPager) findViewById(R.id.ad_profit);
        hotPager.setEnabled(false);
        profitPager.setEnabled(false);
        // location and travel choices
        cityView = ((TextView) findViewById(R.id.tv_search));
        // The down arrow on the right marks the label as the city selector; the text watcher
        // removes it while the search box has text and puts it back when the box is empty.
        cityView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
        lineNameInput = (AutoCompleteTextView) findViewById(R.id.actv_line_name);
        clearButton = (ImageButton) findViewById(R.id.ibtn_clear);

        // children of the travel choice bar get ids 100, 101, ... handled in clickListener
        LinearLayout travelChoiceLayout = (LinearLayout) findViewById(R.id.llyt_travel_choice);
        // Each child gets id 100 + index, so the first four children map to cases 100 to 103 in
        // clickListener. A fifth child would get 104, which no case handles, so a tap on it would
        // do nothing.
        for (int i = 0; i < travelChoiceLayout.getChildCount(); i++) {
            View v = travelChoiceLayout.getChildAt(i);
            v.setId(i + 100);
            v.setOnClickListener(clickListener);
        }

        // list
        hotAdapter = new AdPagerAdapter(this);
        profitAdapter = new AdPagerAdapter(this);
        // Mode 1 makes instantiateItem label the value as profit with a currency sign; the hot
        // adapter keeps the default mode 0 and labels it as hits.
        profitAdapter.setMode(1);
        inlandAdapter = new GridItemAdapter(this);
        overseasAdapter = new GridItemAdapter(this);
        nearbyAdapter = new NearbyAdapter(this);
        nearbyGrid.setAdapter(nearbyAdapter);
        inlandGrid.setAdapter(inlandAdapter);
        overseasGrid.setAdapter(overseasAdapter);

        // Both pagers wrap around and change page every 4000 ms once auto scroll is started in
        // onResume.
        hotPager.setCycle(true);
        profitPager.setCycle(true);
        hotPager.setInterval(4000);
        profitPager.setInterval(4000);
        hotPager.setAdapter(hotAdapter);
        profitPager.setAdapter(profitAdapter);
        // Each indicator is bound after its pager already has an adapter, so it can read the page
        // count from it.
        hotIndicator.setViewPager(hotPager);
        profitIndicator.setViewPager(profitPager);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Auto scroll is stopped while the screen is not visible; onResume starts it again after a
        // 4000 ms delay.
        hotPager.stopAutoScroll();
        profitPager.stopAutoScroll();
        resumed = false;
    }

    public void loadHomeData() {
        if (!loaded) {
            // A new dialog is made for each request; it shows progress, sends the request and is
            // dismissed in every callback.
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setMessage("");
            loadingDialog.setAlertLayout(alertLayout);
            Map<String, String> params = new HashMap<>();
            // With zoneId 12 the body holds zoneId=12; with 0 the parameter is left out entirely.
            if (zoneId != 0) {
                params.put("zoneId", "" + zoneId);
            }
            String url = ApiUrls.BASE_URL + ApiUrls.PURCHASE_HOMEPAGE;
            // Only onSuccess sets loaded to true; the four other callbacks close the dialog and
            // leave the screen open to a retry.
            loadingDialog.sendRequest(url, params, new HttpRequest.HttpCallback() {
                @Override
                public void onFailure(int code) {
                    loadingDialog.dismiss();
                    loaded = false;
                }

                @Override
                public void onSuccess(String json) {
                    // The parsed result is shown at once and then written to the cache in the
                    // background under "get_purchase_homepage", the same key loadCachedHomeData
                    // reads on the next start.
                    BuyPurchaseInfo info = AppUtils.fromJson(json, BuyPurchaseInfo.class);
                    showHomeData(info);
                    new CacheSaveTask(BuyActivity.this, info, "get_purchase_homepage").execute();
                    loadingDialog.dismiss();
                    loaded = true;
                }

                @Override
                public void onError(int errorNo) {
                    loaded = false;
                    loadingDialog.dismiss();
                }

                @Override
                public void onException(Exception e) {
                    loaded = false;
                    loadingDialog.dismiss();
                }

                @Override
                public void onNetworkUnavailable() {
                    loaded = false;
                    loadingDialog.dismiss();
                }
            }, true, false);
        }
    }

    /**
     * Sorts by item type: 1 goes to nearby, 2 to inland, and any other value, 0 included, to
     * overseas. For types [1, 3, 2, 1] this gives nearby 2 items, inland 1 and overseas 1. Both
     * the cache task and the network callback call it, and a later call replaces the data of an
     * earlier one.
     */
    void showHomeData(BuyPurchaseInfo info) {
        List<BuyPurchaseInfo.BuyPurchaseItem> nearby = new ArrayList<>();
        List<BuyPurchaseInfo.BuyPurchaseItem> inland = new ArrayList<>();
        List<BuyPurchaseInfo.BuyPurchaseItem> overseas = new ArrayList<>();
        for (BuyPurchaseInfo.BuyPurchaseItem item : info.getData().getList()) {
            if (item.getType() == 1)
                nearby.add(item);
            else if (item.getType() == 2)
                inland.add(item);
            else
                overseas.add(item);
        }
        nearbyAdapter.setData(nearby);
        inlandAdapter.setData(inland);
        overseasAdapter.setData(overseas);
        // The pager lists are replaced wholesale; each adapter copies the list it is given.
        hotAdapter.setItems(info.getData().getHot_list());
        profitAdapter.setItems(info.getData().getProfit_list());

        // The hot and profit sections and their divider lines become visible as soon as any data
        // is shown, even if their lists are empty.
        findViewById(R.id.llyt_hot_content).setVisibility(View.VISIBLE);
        findViewById(R.id.llyt_profit_content).setVisibility(View.VISIBLE);
        findViewById(R.id.line_2).setVisibility(View.VISIBLE);
        findViewById(R.id.line_3).setVisibility(View.VISIBLE);
        // Each grid's "more" link and its two divider lines are shown only when the grid has at
        // least one item, and hidden otherwise, so one rule covers both cached and fresh data.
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
        // The cache read starts first so saved content can appear while the network request is
        // still running.
        loadCachedHomeData();
        // The session stores the zone as a string; Integer.valueOf throws NumberFormatException if
        // it is not a whole number.
        if (!TextUtils.isEmpty(UserSession.user.zoneId))
            zoneId = Integer.valueOf(UserSession.user.zoneId);
        loadHomeData();
    }

    /**
     * The result is true exactly when b2b_type is "2"; a null user, an empty type or "1" all give
     * false.
     */
    protected boolean isSupplier() {
        return UserSession.user != null
                && !TextUtils.isEmpty(UserSession.user.b2b_type)
                && !"1".equals(UserSession.user.b2b_type)
                && "2".equals(UserSession.user.b2b_type);
    }

    /**
     * Shows the air-ticket error toast on alertLayout with the same message for any b2b_type.
     */
    protected void showAirTicketError() {
        if ("1".equals(UserSession.user.b2b_type)) {
            ToastUtils2.show(this, getString(R.string.error_mypurchase_airticket), alertLayout);
        } else {
            ToastUtils2.show(this, getString(R.string.error_mypurchase_airticket), alertLayout);
        }
    }

    /**
     * "1" gets the air-ticket error, "2" opens TicketQueryActivity with a slide transition, and
     * any other non-empty type gets the not-certified message. With a null user or an empty type
     * nothing happens.
     */
    private void openTicketQuery() {
        if (UserSession.user != null && !TextUtils.isEmpty(UserSession.user.b2b_type)) {
            if ("1".equals(UserSession.user.b2b_type)) {
                ToastUtils2.show(this, getResources().getString(R.string.error_mypurchase_airticket), alertLayout);
            } else if ("2".equals(UserSession.user.b2b_type)) {
                // The transition is set before the start call so that AppUtils.startActivity can
                // use it for this launch.
                AnimUtils.setTransition(R.anim.slide_in_right, R.anim.alpha_out_left);
                AppUtils.startActivity(this, new Intent(this, TicketQueryActivity.class));
            } else {
                ToastUtils2.show(this, getResources().getString(R.string.error_mypurchase_not_cert), alertLayout);
            }
        }
    }

    /**
     * 读取本地缓存
     */
    private void loadCachedHomeData() {
        // Only reads when the cache entry can be read; otherwise the screen waits for the network
        // result.
        if (CacheManager.isReadable(this, "get_purchase_homepage"))
            loadCache("get_purchase_homepage");
    }

    private void loadCache(String key) {
        // Cancelling first keeps at most one cache read running, so an older read cannot deliver
        // after a newer one starts.
        cancelCacheTask();
        cacheLoadTask = new CacheLoadTask(this).execute(key);
    }

    private void cancelCacheTask() {
        if (cacheLoadTask != null) {
            // cancel(true) also interrupts the worker thread; a cancelled AsyncTask does not call
            // onPostExecute, so its result is never shown.
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }
    }

    @Override
    public void initListener() {
        super.initListener();
        nearbyGrid.setOnItemClickListener(itemClickListener);
        // The same city label gets a different listener while the search box has text, see the
        // text watcher below.
        cityView.setOnClickListener(clickListener);
        findViewById(R.id.tv_more_nearly).setOnClickListener(clickListener);
        findViewById(R.id.tv_more_overseas).setOnClickListener(clickListener);
        findViewById(R.id.llyt_hot).setOnClickListener(clickListener);
        findViewById(R.id.llyt_profit).setOnClickListener(clickListener);
        findViewById(R.id.tv_more_inland).setOnClickListener(clickListener);
        nearbyGrid.setOnItemClickListener(itemClickListener);
        inlandGrid.setOnItemClickListener(itemClickListener);
        overseasGrid.setOnItemClickListener(itemClickListener);
        findViewById(R.id.tv_right).setOnClickListener(clickListener);
        ((ImageView)findViewById(R.id.ivBack)).setOnClickListener(clickListener);

        clearButton.setOnClickListener(clickListener);
        // Turns the city label into a cancel button while the box holds non-blank text, and back
        // into the city selector when it is empty or blank.
        lineNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (lineNameInput.getText().toString().trim().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    cityView.setText(R.string.cancel);
                    cityView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    // The cancel listener clears the text, which runs the watcher again with empty
                    // text; the else branch then puts clickListener back, so the label opens the
                    // city picker again.
                    cityView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            lineNameInput.setText("");
                            clearButton.setVisibility(View.GONE);
                            // Falls back to the default city string when no city has been picked
                            // yet.
                            cityView.setText(cityName != null ? cityName : getString(R.string.xiamen));
                            cityView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
                            AppUtils.hideSoftInput(BuyActivity.this, lineNameInput);
                        }
                    });
                } else {
                    clearButton.setVisibility(View.GONE);
                    cityView.setText(cityName != null ? cityName : getString(R.string.xiamen));
                    cityView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
                    // Restores the shared listener so that the tv_search case in clickListener
                    // handles the next tap.
                    cityView.setOnClickListener(clickListener);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        lineNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent event) {
                // Search and NONE both start a search; the event is consumed even when the box is
                // blank, in which case only the keyboard is hidden.
                if (id == EditorInfo.IME_ACTION_SEARCH || id == EditorInfo.IME_ACTION_NONE) {
                    KeyboardUtils.hideKeyboard(BuyActivity.this, textView);
                    if (!TextUtils.isEmpty(lineNameInput.getText().toString().trim())) {
                        // The trimmed text is passed, so " abc " searches for "abc".
                        Intent intent = SearchLineActivity.newIntent(BuyActivity.this, lineNameInput.getText().toString().trim());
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
                // The dropdown is opened only while resumed, which keeps focus changes outside
                // that window from opening it.
                if (b && resumed) {
                    lineNameInput.showDropDown();
                }
            }
        });
        lineNameInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The history is read again on every tap, so entries saved by other screens show
                // up. The dropdown is sized to the whole input bar rather than the text field.
                loadLineNames();
                lineNameInput.setDropDownWidth(inputLayout.getWidth());
                lineNameInput.showDropDown();
            }
        });

        // Depends on UserSession.user being set; type "1" users never see the right-hand menu
        // button.
        if (isTypeOne()) {
            findViewById(R.id.tv_right).setVisibility(View.GONE);
        }
    }

    boolean isTypeOne() {
        // A null b2b_type is not type one. Type "1" users do not get
        // the right-hand button.
        return "1".equalsIgnoreCase(UserSession.user.b2b_type);
    }

    /**
     * Opens the nearby section; the inland and overseas methods below differ only in the path
     * segment.
     */
    void openNearbyPurchase() {
        Intent intent = new Intent(this, PurchaseMain.class);
        // With zoneId 12 the URL is PURCHASE_URL + "/xianlu/index/zhoubian?fapp&app_zone_id=12".
        intent.putExtra("mUrl", ApiUrls.PURCHASE_URL + "/xianlu/index/zhoubian" + urlSuffix + zoneId);
        intent.putExtra("needLogin", true);
        intent.putExtra("mOpenNewPage", false);
        startActivityWithAnim(intent, false);
    }

    void openInlandPurchase() {
        Intent intent = new Intent(this, PurchaseMain.class);
        intent.putExtra("mUrl", ApiUrls.PURCHASE_URL + "/xianlu/index/guonei" + urlSuffix + zoneId);
        intent.putExtra("needLogin", true);
        intent.putExtra("mOpenNewPage", false);
        startActivityWithAnim(intent, false);
    }

    void openOverseasPurchase() {
        Intent intent = new Intent(this, PurchaseMain.class);
        intent.putExtra("mUrl", ApiUrls.PURCHASE_URL + "/xianlu/index/chujing" + urlSuffix + zoneId);
        intent.putExtra("needLogin", true);
        intent.putExtra("mOpenNewPage", false);
        startActivityWithAnim(intent, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked; CityStationActivity is started with request code 1. A
        // non-null result must carry a HotelCityInfo under "city_info".
        if (resultCode == 1) {
            if (data != null) {
                HotelCityInfo cityInfo = (HotelCityInfo) data.getSerializableExtra("city_info");
                zoneId = cityInfo.zone_id;
                cityName = cityInfo.name;
                ((TextView) findViewById(R.id.tv_search)).setText(cityName);
                // Clearing the flag is what lets loadHomeData fetch again for the new zone;
                // otherwise a loaded screen would keep the old city's data.
                loaded = false;
                loadHomeData();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only visible pagers restart; the 4000 ms delay matches the page interval, so the first
        // page stays up for a full cycle.
        if (hotPager.getVisibility() == View.VISIBLE)
            hotPager.startAutoScrollDelayed(4000);
        if (profitPager.getVisibility() == View.VISIBLE)
            profitPager.startAutoScrollDelayed(4000);
        resumed = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 打开采购页面
     *
     * @param url
     */
    private void openPurchaseUrl(String url) {
        // A null or empty URL is ignored, so items without a link do nothing when tapped.
        if (!TextUtils.isEmpty(url)) {
            AnimUtils.setTransition(R.anim.slide_in_right, R.anim.alpha_out_left);
            Intent intent = new Intent(this, PurchaseMain.class);
            intent.putExtra("mUrl", url);
            intent.putExtra("needLogin", true);
            intent.putExtra("mOpenNewPage", false);
            AppUtils.startActivity(this, intent);
        }
    }

    /**
     * 根据用户采购权限 进入采购模块功能
     *
     * @param errorMes
     * @return 是否是供应商
     */
    boolean checkPurchaseAuth(String errorMes) {
        // Returns true only for type "2". Type "1" shows the caller's errorMes; any other type, or
        // an empty one, shows the not-certified message. Example: with type "3" the result is
        // false and the not-certified toast appears.
        boolean bValue = false;
        if (!TextUtils.isEmpty(UserSession.user.b2b_type)) {
            if ("1".equals(UserSession.user.b2b_type)) {
                ToastUtils2.show(this, errorMes, alertLayout);
            } else if ("2".equals(UserSession.user.b2b_type)) {
                bValue = true;
            } else {
                ToastUtils2.show(this, getString(R.string.error_mypurchase_not_cert), alertLayout);
            }
        } else {
            ToastUtils2.show(this, getString(R.string.error_mypurchase_not_cert), alertLayout);
        }
        return bValue;
    }

    private void loadLineNames() {
        lineNames = AppUtils.getLineNameHistory(this);
        // A null history becomes an empty list, so the adapter below always gets a list.
        if (lineNames == null)
            lineNames = new ArrayList<>();
        // Reverses the list in place, so the entry stored last is shown first in the dropdown.
        Collections.reverse(lineNames);
        // Each row uses item_line_name_pop_window with the text put into tv_line_name.
        lineAdapter = new ArrayAdapter<>(BuyActivity.this, R.layout.item_line_name_pop_window, R.id.tv_line_name, lineNames);
        lineNameInput.setAdapter(lineAdapter);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Handles the generated ids 100 to 103 from the travel choice bar, the fixed view ids
            // of the screen, and the two halves of each pager page.
            switch (v.getId()) {
                case 100:
                    openNearbyPurchase();
                    break;
                case 101:
                    openInlandPurchase();
                    break;
                case 102:
                    openOverseasPurchase();
                    break;
                case 103:
                    // Only type "2" reaches openTicketQuery; every other user gets the air-ticket
                    // error toast.
                    if (isSupplier()) {
                        openTicketQuery();
                    } else {
                        showAirTicketError();
                    }
                    break;
                case R.id.ivBack:
                    finish();
                    break;
                case R.id.tv_search:
                    // Request code 1; the chosen city comes back through onActivityResult.
                    startActivityForResultWithAnim(new Intent(BuyActivity.this, CityStationActivity.class), 1, false);
                    break;
                case R.id.ibtn_clear:
                    lineNameInput.setText("");
                    // v is the clear button itself; hiding it matches what the text watcher does
                    // for empty text.
                    v.setVisibility(View.GONE);
                    break;
                case R.id.llyt_hot:
                    Intent intent0 = new Intent(BuyActivity.this, HotAndProfitActivity.class);
                    intent0.putExtra("type", 0);
                    // The hot list passes the current zone; the profit case below sends only the
                    // type.
                    intent0.putExtra("zone_id", zoneId);
                    startActivityWithAnim(intent0, false);
                    break;
                case R.id.llyt_profit:
                    Intent intent1 = new Intent(BuyActivity.this, HotAndProfitActivity.class);
                    intent1.putExtra("type", 1);
                    startActivityWithAnim(intent1, false);
                    break;
                case R.id.tv_more_nearly:
                    openNearbyPurchase();
                    break;
                case R.id.tv_more_inland:
                    openInlandPurchase();
                    break;
                case R.id.tv_more_overseas:
                    openOverseasPurchase();
                    break;
                case R.id.tv_right:
                    // checkPurchaseAuth shows the supplier error for type "1" and returns true
                    // only for type "2", so only those users see the menu.
                    if (checkPurchaseAuth(getString(R.string.error_mypurchase_is_supplier))) {
                        List<ShareItem> items = new ArrayList<>();
                        items.add(new ShareItem(0, R.string.main_dialog_online_line, ImageUtils.getStateDrawable(BuyActivity.this, R.drawable.ic_main_dialog_online_line_nomal, R.drawable.ic_main_dialog_online_line_press)));
                        items.add(new ShareItem(1, R.string.main_dialog_meetting, ImageUtils.getStateDrawable(BuyActivity.this, R.drawable.ic_main_dialog_meetting_nomal, R.drawable.ic_main_dialog_meetting_press)));
                        items.add(new ShareItem(2, R.string.main_dialog_provider, ImageUtils.getStateDrawable(BuyActivity.this, R.drawable.ic_main_dialog_provider_nomal, R.drawable.ic_main_dialog_provider_press)));
                        items.add(new ShareItem(3, R.string.main_dialog_store, ImageUtils.getStateDrawable(BuyActivity.this, R.drawable.ic_main_dialog_store_nomal, R.drawable.ic_main_dialog_store_press)));
                        new ShareDialog(BuyActivity.this).setItems(items).setOnShareListener(new ShareDialog.OnShareListener() {
                            @Override
                            public void onShare(ShareItem item) {
                                // The ids match the first arguments of the four ShareItem objects
                                // built above; any other id does nothing.
                                switch (item.getId()) {
                                    case 0:
                                        startActivity(new Intent(BuyActivity.this, PutOnLineActivity.class));
                                        break;
                                    case 1:
                                        startActivity(new Intent(BuyActivity.this, InquiryActivity.class));
                                        break;
                                    case 2:
                                        startActivity(new Intent(BuyActivity.this, SignContractActivity.class));
                                        break;
                                    case 3:
                                        startActivity(new Intent(BuyActivity.this, CollectionActivity.class));
                                        break;
                                }
                            }
                        }).show();
                    }
                    break;
                case R.id.rtly_1:
                    // The tag is the BuyPurchaseItem that AdPagerAdapter.instantiateItem set on
                    // this half of the page.
                    BuyPurchaseInfo.BuyPurchaseItem item1 = (BuyPurchaseInfo.BuyPurchaseItem) v.getTag();
                    openPurchaseUrl(item1.getUrl());
                    break;
                case R.id.rtly_2:
                    BuyPurchaseInfo.BuyPurchaseItem item2 = (BuyPurchaseInfo.BuyPurchaseItem) v.getTag();
                    openPurchaseUrl(item2.getUrl());
                    break;
            }
        }
    };
    /**
     * Finds the tapped item through the adapter of whichever grid sent the event, then opens its
     * URL.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            BuyPurchaseInfo.BuyPurchaseItem item = null;
            switch (parent.getId()) {
                case R.id.gv_neary:
                    NearbyAdapter nearbyAdapter = (NearbyAdapter) nearbyGrid.getAdapter();
                    if (nearbyAdapter != null)
                        item = (BuyPurchaseInfo.BuyPurchaseItem) nearbyAdapter.getItem(position);
                    break;
                case R.id.gv_inland:
                    GridItemAdapter inlandAdapter = (GridItemAdapter) inlandGrid.getAdapter();
                    if (inlandAdapter != null)
                        item = (BuyPurchaseInfo.BuyPurchaseItem) inlandAdapter.getItem(position);
                    break;
                case R.id.gv_overseas:
                    GridItemAdapter overseasAdapter = (GridItemAdapter) overseasGrid.getAdapter();
                    if (overseasAdapter != null)
                        item = (BuyPurchaseInfo.BuyPurchaseItem) overseasAdapter.getItem(position);
                    break;
            }
            // A grid id not listed above leaves item null, and the tap is ignored.
            if (item != null)
                openPurchaseUrl(item.getUrl());
        }
    };

    /*周边*/
    class NearbyAdapter extends BaseListAdapter {

        public NearbyAdapter(Context context) {
            super(context);
        }

        @Override
        protected View getItemView(int position, View convertView, ViewGroup parent) {
            @SuppressWarnings("unchecked")
            BuyPurchaseInfo.BuyPurchaseItem item = (BuyPurchaseInfo.BuyPurchaseItem) getItem(position);
            NearbyHolder holder;
            if (convertView == null) {
                // Rows are inflated without a parent; the row tag holds its holder so recycled
                // rows skip the findViewById lookups.
                convertView = inflater.inflate(R.layout.item_buy_fragment_neary, null);
                holder = new NearbyHolder(convertView);
                convertView.setTag(holder);
            } else
                holder = (NearbyHolder) convertView.getTag();

            holder.nameView.setText(item.getName());
            return convertView;
        }

        class NearbyHolder {
            TextView nameView;

            public NearbyHolder(View view) {
                nameView = (TextView) view.findViewById(R.id.tv_name);
            }
        }
    }

    /*国内 国外*/
    class GridItemAdapter extends BaseListAdapter {

        public GridItemAdapter(Context context) {
            super(context);
        }

        @Override
        protected View getItemView(int position, View convertView, ViewGroup parent) {
            @SuppressWarnings("unchecked")
            BuyPurchaseInfo.BuyPurchaseItem item = (BuyPurchaseInfo.BuyPurchaseItem) getItem(position);
            @SuppressWarnings("all")
            GridItemHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_buy_fragment_inland_overseas, null);
                holder = new GridItemHolder(convertView);
                convertView.setTag(holder);
            } else
                holder = (GridItemHolder) convertView.getTag();

            // Names longer than 7 characters get 12 sp, which is the unit setTextSize(float) uses;
            // shorter names get the layout's own size back in pixels. This is needed because rows
            // are reused, so a small size would otherwise carry over. Example: an 8-character name
            // gets 12 sp.
            if (item.getName().length() > 7)
                holder.nameView.setTextSize(12);
            else
                holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.defaultTextSize);
            // The icon is loaded from item.getIcon_url() into the holder's view on every bind, so
            // a reused row shows the new item's icon.
            ImageUtils.displayImage(BuyActivity.this, item.getIcon_url(), holder.iconView);
            holder.nameView.setText(item.getName());
            return convertView;
        }

        class GridItemHolder {
            TextView nameView;
            ImageView iconView;
            float defaultTextSize;

            public GridItemHolder(View view) {
                nameView = (TextView) view.findViewById(R.id.tv_name);
                iconView = (ImageView) view.findViewById(R.id.iv_icon);
                // Read once when the holder is built, before any resizing, so it keeps the size
                // from the layout.
                defaultTextSize = nameView.getTextSize();
            }
        }
    }

    /*热门 利润*/
    class AdPagerAdapter extends PagerAdapter {

        /**
         * Own copy of the page data; setItems replaces its contents and never swaps the reference.
         */
        protected List<BuyPurchaseInfo.BuyPurchaseItem> items = new ArrayList<>();
        LayoutInflater inflater;
        private int mode;

        public AdPagerAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        public void setItems(List<BuyPurchaseInfo.BuyPurchaseItem> list) {
            this.items.clear();
            // addAll throws NullPointerException on a null list, so callers must pass a list, even
            // an empty one.
            this.items.addAll(list);
            this.notifyDataSetChanged();
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        // each page shows two items
        @Override
        public int getCount() {
            // Integer division: 5 items give 2 pages, and the fifth item is not shown; 1 item
            // gives 0 pages.
            return this.items.size() / 2;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Page p shows items 2p and 2p+1; page 1 shows items 2 and 3, and getCount keeps both
            // indices within the list.
            BuyPurchaseInfo.BuyPurchaseItem p = this.items.get(position * 2);
            BuyPurchaseInfo.BuyPurchaseItem p1 = this.items.get(position * 2 + 1);
            View view = inflater.inflate(R.layout.item_buy_ad_page, null);
            View rtly1 = view.findViewById(R.id.rtly_1);
            rtly1.setTag(p);
            rtly1.setOnClickListener(clickListener);
            View rtly2 = view.findViewById(R.id.rtly_2);
            rtly2.setTag(p1);
            rtly2.setOnClickListener(clickListener);

            TextView titleView1 = (TextView) view.findViewById(R.id.tv_title_1);
            TextView priceView1 = (TextView) view.findViewById(R.id.tv_price_1);
            TextView popularityView1 = (TextView) view.findViewById(R.id.tv_popularity_1);

            TextView titleView2 = (TextView) view.findViewById(R.id.tv_title_2);
            TextView priceView2 = (TextView) view.findViewById(R.id.tv_price_2);
            TextView popularityView2 = (TextView) view.findViewById(R.id.tv_popularity_2);

            // Mode 0 labels the value as hits; mode 1 labels the same getHits value as profit with
            // a currency sign.
            String popularityStr = "";
            if (mode == 0)
                popularityStr = getString(R.string.hits) + " " + p1.getHits();
            else
                popularityStr = getString(R.string.profit) + " ￥" + p1.getHits();
            // Labels longer than 9 characters get a minimum width of 120 pixels.
            if (popularityStr.length() > 9)
                popularityView2.setMinimumWidth(120);
            popularityView2.setText(popularityStr);

            SpannableString text2 = new SpannableString(p1.getLong_title());
            // The first six characters are drawn in black. setSpan throws
            // IndexOutOfBoundsException if the title is shorter than six characters, so titles
            // must have at least six.
            text2.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            titleView2.setText(text2);
            // The price is shown with a currency sign before it and a fixed suffix character after
            // it.
            priceView2.setText("￥" + p1.getPrice() + "起");

            SpannableString text1 = new SpannableString(p.getLong_title());
            text1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            titleView1.setText(text1);
            if (mode == 0) {
                popularityStr = getString(R.string.hits) + " " + p.getHits();
            } else {
                popularityStr = getString(R.string.profit) + " ￥" + p.getHits();
            }
            if (popularityStr.length() > 9)
                popularityView1.setMinimumWidth(120);
            popularityView1.setText(popularityStr);
            priceView1.setText("￥" + p.getPrice() + "起");
            ((ViewPager) container).addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * 缓存保存类
     */
    private class CacheSaveTask extends AsyncTask<Void, Void, Void> {

        /**
         * A weak reference, so the pending save does not keep the activity alive.
         */
        private WeakReference<Context> contextRef;
        private Serializable data;
        private String cacheKey;

        private CacheSaveTask(Context context, Serializable data, String key) {
            contextRef = new WeakReference<>(context);
            this.data = data;
            this.cacheKey = key;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Any existing cache file under the key is deleted first, then the new object is
            // written in its place.
            if (CacheManager.exists(contextRef.get(), cacheKey)) {
                contextRef.get().getFileStreamPath(cacheKey).delete();
            }
            AppUtils.log("...................saveObject......................>");
            // Runs on the background thread, so the file write does not block the screen.
            CacheManager.saveObject(contextRef.get(), data, cacheKey);
            return null;
        }
    }

    private class CacheLoadTask extends AsyncTask<String, Void, BuyPurchaseInfo> {

        private WeakReference<Context> contextRef;

        private CacheLoadTask(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        protected BuyPurchaseInfo doInBackground(String... params) {
            BuyPurchaseInfo info = null;
            // The key comes in as the first execute argument; a null read leaves the result null.
            Serializable s = CacheManager.readObject(contextRef.get(), params[0]);
            if (s != null) {
                AppUtils.log("..........CacheManager................readObject..............");
                // The cached object must be a BuyPurchaseInfo, as CacheSaveTask writes under this
                // key.
                info = (BuyPurchaseInfo) s;
            }
            return info;
        }

        @Override
        protected void onPostExecute(BuyPurchaseInfo result) {
            // Runs on the main thread, so showHomeData can touch views safely.
            deliver(result);
        }

        protected void deliver(BuyPurchaseInfo result) {
            super.onPostExecute(result);
            // A null result, meaning nothing was read, leaves the screen unchanged and lets the
            // network result fill it.
            if (result != null)
                showHomeData(result);
        }
    }
}
