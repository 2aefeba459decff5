/*
 * Shows a paged contact directory filtered by area, business type and keyword, and in select mode
 * returns the ticked contacts' uids to its caller. Provinces and cities load from ContactsStore on
 * worker threads and reach the adapters on the UI thread. A filter change, search or pull resets
 * pageIndex to "0", and reaching the last visible row requests the next_page id that the previous
 * response gave. Results and the province activation catalog are cached for the next visit, and
 * onPause saves the filter indices and keyword to UserStore. uiHandler ends each refresh, and that
 * step is what allows the next request.
 */
package com.pelrirex.xunjia.common.peer.contacts;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.data.prefs.UserStore;
import com.pelrirex.xunjia.common.frame.customviews.AlertView;
import com.pelrirex.xunjia.common.frame.http.HttpRequest.HttpCallback;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.share.ShareHelper;
import com.pelrirex.xunjia.common.frame.ui.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.ui.FilterListAdapter;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.acitivity.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.entities.CityInfo;
import com.pelrirex.xunjia.common.frame.utils.AnimUtils;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.CommentPanelController;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog2;
import com.pelrirex.xunjia.common.frame.utils.ContactsStore;
import com.pelrirex.xunjia.common.frame.utils.ImageLoader;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.message.MessageChatAcitivty;
import com.pelrirex.xunjia.common.message.PublishGroupMsgActivity;
import com.pelrirex.xunjia.common.mine.OtherHomePageActivity;
import com.pelrirex.xunjia.common.peer.contacts.entities.contacts.SearchContactsResult;
import com.pelrirex.xunjia.common.peer.contacts.entities.contacts.SearchContactsResultData;
import com.pelrirex.xunjia.common.peer.contacts.entities.contacts.SearchContactsResultDataItem;
import com.pelrirex.xunjia.common.peer.contacts.entities.contacts.TravelAgentCatalog;
import com.pelrirex.xunjia.common.peer.contacts.entities.contacts.TravelAgentCatalogActive;
import com.pelrirex.xunjia.common.peer.contacts.entities.contacts.TravelAgentCatalogData;
import com.pelrirex.xunjia.common.peer.contacts.entities.contacts.TravelAgentCatalogDataItem;
import com.pelrirex.xunjia.common.peer_new.model.CatalogInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;

/**
 * Every view registered with this activity as its click listener is handled in onClick, which
 * switches on the view id.
 */
public class ContactsCountryActivity extends BaseActivity implements OnClickListener {

    private static final String TAG = "ContactsCountryFragment";


    /**
     * Optional Serializable extra "catalog". Its zone_id picks the province whose cities
     * initFilterUi loads. Its province_name feeds the title and the area label shown when the "no
     * limit" city is chosen.
     */
    private CatalogInfo.Catalog catalog;

    private CatalogInfo.EventShare eventShare;

    /**
     * Page id sent as page_index. refreshSearch and the cache trigger set it to "0".
     * updatePageState then moves it to the next_page the server returned, so it names the page to
     * request next, not the one on screen.
     */
    private String pageIndex;
    /**
     * next_page from the latest search response, held until onRefreshComplete hands it to
     * updatePageState.
     */
    private String nextPage;

    private View headerView;
    private LinearLayout errorLayout;

    private BaseListAdapter<SearchContactsResultDataItem> contactsAdapter;

    private BaseListAdapter<CityInfo> cityAdapter;
    private BaseListAdapter<CityInfo> provinceAdapter;

    private CommentPanelController panelController;

    /**
     * True while the server reports a next page other than "0". It gates loadSearchPage from the
     * last-row listener.
     */
    private boolean hasMore;

    /**
     * Set when a search request goes out and cleared only in onRefreshComplete, so at most one
     * search is in flight. A last-row event, pull or filter change that arrives during a load
     * sends nothing.
     */
    private boolean loading;

    private AlertDialog alertDialog = null;

    /**
     * Raw total string of the latest page-0 response. saveSearchCache writes it into the cache.
     */
    private String totalCount;

    /**
     * True only for the reload that follows a cached display, and it stops page 0 from clearing
     * selectedItems. refreshSearch sets it back to false.
     */
    private boolean fromCache;

    /**
     * Set from the isFromPublishGroupMsgActivity extra. It chooses the row layout, turns a row tap
     * into a check toggle and shows the confirm bar.
     */
    private boolean selectMode = false;

    /**
     * Points charged per selected contact, read from the jifenPickNum extra. It is used for the
     * cost shown in the selection text.
     */
    private int jifenPerPerson = 0;

    /**
     * Contacts ticked in select mode. finishSelect returns them, and any page-0 load not marked
     * fromCache clears them.
     */
    private List<SearchContactsResultDataItem> selectedItems = new ArrayList<SearchContactsResultDataItem>();

    private List<SearchContactsResultDataItem> lastSelectList = new ArrayList<SearchContactsResultDataItem>();// 记录上次选中的联系人

    /**
     * Province zone id that loadProvinces maps from the user's own zone. resolveDefaultProvince
     * uses it.
     */
    private int userProvinceZoneId = 0;

    /**
     * Catalog entry of the province whose cities were loaded last, or null if the catalog lacks
     * it. It drives the activation panel and supplies area_ids in requestActivate.
     */
    private TravelAgentCatalogDataItem currentCatalogItem = null;

    /**
     * Which filter panel is open. NONE lets a filter tap open a panel, and mHideCb puts it back to
     * NONE after a panel hides.
     */
    enum FilterMode {
        NONE,
        LOCAL,
        BUSY_TYPE,
    }

    private FilterMode mFilterMode = FilterMode.NONE;

    /**
     * Set once the catalog has been received or restored from cache. Until then, a successful
     * search fetches the catalog instead of finishing the refresh itself.
     */
    private boolean catalogLoaded = false;

    private String mKeyword = "";

    /**
     * Zone sent as zonecode. An empty value or "-1" leaves the parameter out, so the search covers
     * all areas.
     */
    private String zone_code = "";

    /**
     * Holds a busy-type item text or a placeholder label. A value equal to the
     * contacts_country_filter_busy label is not sent as busi_type.
     */
    private String mBusyType = "";

    /**
     * Index 0 of both lists is a "no limit" entry with zone_id -1 added by the loaders, so real
     * provinces and cities start at index 1.
     */
    private List<CityInfo> mProvinces = new ArrayList<CityInfo>();

    private List<CityInfo> mCities = new ArrayList<CityInfo>();

    /**
     * Turns true once the province adapter is filled. Filter taps are ignored before that.
     */
    private boolean ready = false;

    /**
     * loadCities runs this on the UI thread after mCities has been replaced.
     */
    interface LoadCallback {
        void onLoaded();
    }

    /**
     * Selected entries, restored from UserStore and saved back in onPause. A province or city
     * index of -1 lets resolveDefaultProvince or resolveDefaultCity pick the user's own area.
     */
    private int mProvinceIndex;

    private int mCityIndex;

    private int mBusyIndex;

    private TextView activeNumText;

    private TextView activeCostText;

    private PullToRefreshListView provinceRefreshList;

    private Button searchButton;

    private RelativeLayout activeLayout;

    private TextView travelTotalText;

    private TextView travelTotalTag;

    private RelativeLayout confirmLayout = null;

    private LinearLayout jifenWarnLayout = null;

    private TextView jifenWarnText = null;

    private TextView selectNumText = null;

    private TextView confirmText = null;

    private EditText keywordInput;

    private RelativeLayout filterLocal;

    private RelativeLayout filterBusy;

    private TextView filterLocalText;

    private TextView filterBusyText;

    private LinearLayout filterLocalBg;

    private LinearLayout filterLocalContent;

    private ListView provinceList;

    private ListView cityList;

    private LinearLayout filterBusyBg;

    private ListView busyTypeList;

    private FilterListAdapter busyTypeAdapter;

    private LinearLayout filterLeft;

    private RelativeLayout mainLayout;

    private ImageView backButton;

    private TextView titleText;

    private Button titleRightButton;

    private TextView totalView;

    private LinearLayout alertLayout;

    private PullToRefreshListView contactsListView;

    private ListView contactsList;

    private ImageView searchIcon;

    private LoadingDialog loadingDialog;

    private AlertView alertView;

    private ContactsStore contactsStore;

    private PullToRefreshLayout ptrLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setupLayout(savedInstanceState, R.layout.activity_contacts_country, 0);
    }

    @Override
    public void init() {
        // Order matters. readIntentExtras sets selectMode and catalog before findViews reads them.
        // initHelpers creates loadingDialog before setOverlay uses it. findViews must run before
        // setupSearchAdapter, which adds a header to contactsList.
        super.init();
        readIntentExtras();
        initHelpers();
        findViews();

        // Kept in a field because loadProvinces builds its "no limit" entry from it on a worker
        // thread.
        mNoLimitText = getResources().getString(R.string.no_limit).toString();
        loadingDialog.setOverlay(alertLayout);
        mDg = new ConfirmDialog2(this);

        // The contact list's own pull is off. Pull-to-refresh goes through ptrLayout and mPullCb,
        // and paging uses the last-row listener.
        contactsListView.setMode(Mode.DISABLED);
        // Pulling the province list from the top reloads the activation catalog.
        provinceRefreshList.setMode(Mode.PULL_FROM_START);
        provinceRefreshList.getLoadingLayoutProxy().setTextSize(14);
        provinceRefreshList.getLoadingLayoutProxy().setLoadingDrawable(
                getResources().getDrawable(
                        R.drawable.default_ptr_rotate_small));
        provinceRefreshList.getLoadingLayoutProxy()
                .setLoadingDrawerablePaddingLeftRight(
                        AppUtils.dipToPx(this, 15));

        // selectMode must already be known here because it chooses the row layout.
        setupSearchAdapter();
        // restoreKeyword inside setupAdapters sets the box text before bindListeners attaches
        // mKeywordWatcher, so it does not rewrite mKeyword.
        setupAdapters();
        bindListeners();

        if (!getIntent().getBooleanExtra("isOpen", true)) {

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Closes this screen when a started activity reports back with request code 101 and result
        // code 102. Other results are ignored.
        if (requestCode == 101 && resultCode == 102) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onPageStart(this, TAG);
        // Starts a timed analytics event that onPause ends with the same id and label.
        Analytics.onEventBegin(this, "XAB", "名录");
    }

    private void bindListeners() {
        filterLocal.setOnClickListener(this);
        filterBusy.setOnClickListener(this);
        filterLocalBg.setOnClickListener(this);
        filterBusyBg.setOnClickListener(this);
        titleRightButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        bindPullListeners();
        bindFilterListeners();
        // The activation button sits in the panel that findActiveViews looks up.
        findViewById(R.id.btnTravelActive).setOnClickListener(this);
    }

    /**
     * A null or empty value shows the no_limit text instead.
     */
    private void setTextOrDefault(String val, TextView fieldView) {
        if (TextUtils.isEmpty(val)) {
            fieldView.setText(getResources().getString(R.string.no_limit)
                    .toString());
        } else {
            fieldView.setText(val);
        }
    }

    private void bindFilterListeners() {
        keywordInput.addTextChangedListener(mKeywordWatcher);
        searchButton.setOnClickListener(this);
        // A down-touch on the main area while the keyword box has focus only hides the keyboard
        // and drops focus. Returning true claims that down event, so the layout's own touch
        // handling skips it. An up-touch goes to performClick.
        mainLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppUtils.logD(TAG, "rlMain onTouch" + event.getAction()
                        + keywordInput.isFocused());

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (keywordInput.isFocused()) {

                            AppUtils.hideKeyboard(
                                    ContactsCountryActivity.this,
                                    keywordInput);
                            keywordInput.clearFocus();
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        v.performClick();
                        break;
                    default:
                        break;
                }

                return false;
            }
        });
        // Focus in the keyword box closes an open filter panel and swaps the left filters for the
        // search button. Losing focus swaps them back.
        keywordInput.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                AppUtils.logD(TAG, "hasFocus = " + hasFocus);

                if (hasFocus) {
                    showFilterPanel();
                    filterLeft.setVisibility(View.GONE);
                    searchButton.setVisibility(View.VISIBLE);
                } else {
                    filterLeft.setVisibility(View.VISIBLE);
                    searchButton.setVisibility(View.GONE);
                }

            }
        });
        // Province, city and keyword stay as they are, and the search reruns with the busy type
        // that updateBusyType just stored.
        busyTypeList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                AppUtils.logI(TAG,
                        "lvBusyType setOnItemClickListener position:"
                                + position);
                busyTypeAdapter.setSelectedPosition(position);
                mBusyIndex = position;
                updateBusyType(mBusyIndex);
                applyBusyFilter(mCityIndex, mKeyword, mBusyType);

            }
        });
        provinceList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                AppUtils.logI(TAG,
                        "lvProvince setOnItemClickListener position:"
                                + position);

                // List positions here are one ahead of the adapter indices, so tapping position 3
                // selects adapter index 2 and mProvinces.get(2). The city highlight is cleared
                // because a new city list will load.
                provinceAdapter.setSelectedPosition(position - 1);
                cityAdapter.setSelectedPosition(-1);
                onProvinceSelected(mProvinces.get(position - 1));

            }
        });
        cityList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                AppUtils.logI(TAG,
                        "lvCities setOnItemClickListener position:" + position);
                mProvinceIndex = provinceAdapter.getSelectedPosition();
                cityAdapter.setSelectedPosition(position);
                // zone_id -1 marks the "no limit" row at index 0, which falls back to the intent
                // catalog's province zone and name. Any other city's numeric zone id becomes
                // zone_code, for example 3101 gives "3101".
                if (mCities.get(position).zone_id == -1) {

                    zone_code = catalog.zone_id;
                    setTextOrDefault(catalog.province_name, filterLocalText);
                } else {
                    zone_code = mCities.get(position).zone_id + "";
                    setTextOrDefault(mCities.get(position).CN, filterLocalText);
                }
                // The tapped position becomes mCityIndex. mProvinceIndex was just copied from the
                // province highlight.
                applyBusyFilter(position, mKeyword, mBusyType);
                AppUtils.logD(TAG, "zone_id = " + mKeyword);

            }
        });

    }

    /**
     * Reads the cities on a worker thread, then rewrites mCities and currentCatalogItem on the UI
     * thread. Callers should use the list only
     * in the callback, which runs on the UI thread. Index 0 is always the "no limit" entry with
     * zone_id -1, so real cities start at 1.
     */
    private void loadCities(final int provinceZoneId, final LoadCallback callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                final List<CityInfo> cities = new ArrayList<CityInfo>();
                CityInfo allCities = new CityInfo();
                allCities.CN = getResources().getString(R.string.no_limit)
                        .toString();
                allCities.zone_id = -1;
                cities.add(allCities);
                cities.addAll(contactsStore
                        .getCitiesByProvince(provinceZoneId));

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The list is replaced on the UI thread so adapter code never sees it half
                        // filled.
                        mCities.clear();
                        mCities.addAll(cities);
                        // Matched as text against catalog areaID, so province 31 looks for areaID
                        // "31".
                        currentCatalogItem = findCatalogItem(provinceZoneId + "");
                        // Runs before the callback, so the callback sees any default city index
                        // already chosen.
                        resolveDefaultCity();
                        callback.onLoaded();
                    }
                });
            }
        }).start();

    }

    private String mNoLimitText;

    /**
     * Shows the activation panel instead of the city list when the catalog marks the province with
     * any state other than active. A province missing from the catalog shows its cities.
     */
    private void updateActiveState(final String provinceName) {
        if (currentCatalogItem != null) {
            if (!currentCatalogItem.state
                    .equals(CityInfo.ACTIVE_STATUS_ACTIVE)) {
                activeLayout.setVisibility(View.VISIBLE);
                cityList.setVisibility(View.GONE);
                showCatalogSummary(currentCatalogItem, provinceName);
            } else {
                activeLayout.setVisibility(View.GONE);
                cityList.setVisibility(View.VISIBLE);
            }

        } else {
            activeLayout.setVisibility(View.GONE);
            cityList.setVisibility(View.VISIBLE);
        }
    }

    private void onProvinceSelected(final CityInfo province) {

        AppUtils.logD(TAG, "province_id = " + province.zone_id);
        // A real province reloads its cities first, and the callback decides on the activation
        // panel from currentCatalogItem. The "no limit" row instead checks the whole catalog.
        if (province.zone_id != -1) {

            loadCities(province.zone_id, new LoadCallback() {

                @Override
                public void onLoaded() {
                    cityAdapter.clear();
                    cityAdapter.addAll(mCities);
                    cityList.setSelection(0);
                    updateActiveState(province.CN);
                }
            });
        } else {
            // If every province is active, the whole country is searched: applyFilter(0, 0, ...)
            // clears zone_code and sets the city index to -1. Otherwise the national activation
            // summary is shown and no search starts.
            if (isAllCatalogActive()) {
                cityAdapter.clear();
                cityAdapter.notifyDataSetChanged();
                applyFilter(0, 0, mKeyword, mBusyType);
                activeLayout.setVisibility(View.GONE);
                cityList.setVisibility(View.VISIBLE);
            } else {
                activeLayout.setVisibility(View.VISIBLE);
                cityList.setVisibility(View.GONE);
                refreshTravelSummary();
            }

        }

    }

    /**
     * Shows the catalog's national totals and fills the tag text's province slot with an empty
     * string. Does nothing before the catalog arrives.
     */
    private void refreshTravelSummary() {
        if (mCatalogData != null) {
            String total = mCatalogData.summary.travelAgentTotal;
            travelTotalText.setText(total);
            activeNumText.setText(mCatalogData.summary.applyCount);

            String tag2 = String.format(getResources().getString(
                    R.string.travel_agent_travel_totaltag2), "");
            String cost = String.format(getResources().getString(
                    R.string.travel_agent_travel_active_cost),
                    mCatalogData.summary.needCost);
            travelTotalTag.setText(tag2);
            activeCostText.setText(cost);

        }
    }

    /**
     * Returns true when no catalog has arrived yet, when its list is empty, or when every entry's
     * state equals ACTIVE_STATUS_ACTIVE. The first entry with another state returns false.
     */
    private boolean isAllCatalogActive() {

        if (mCatalogData != null) {

            for (int i = 0; i < mCatalogData.catalog.size(); i++) {
                if (!mCatalogData.catalog.get(i).state
                        .equals(CityInfo.ACTIVE_STATUS_ACTIVE)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Re-registers contactsList with ptrLayout, stores all four filter values, rewrites the area
     * label, closes any open panel and reloads from page 0.
     */
    private void applyFilter(int provincePosition, int cityPosition,
            String keyword, String busyType) {

        ActionBarPullToRefresh.from(ContactsCountryActivity.this)
                .theseChildrenArePullable(contactsList).listener(mPullCb).setup(ptrLayout);

        mProvinceIndex = provincePosition;
        mCityIndex = cityPosition;
        mKeyword = keyword;
        mBusyType = busyType;
        updateFilterText(provincePosition, cityPosition);
        showFilterPanel();
        refreshSearch();

    }

    /**
     * Only the city index changes here. The keyword and busy type already sit in their fields,
     * which loadSearchPage reads.
     */
    private void applyBusyFilter(int cityPosition, String keyword,
            String busyType) {

        ActionBarPullToRefresh.from(ContactsCountryActivity.this)
                .theseChildrenArePullable(contactsList).listener(mPullCb).setup(ptrLayout);

        mCityIndex = cityPosition;
        showFilterPanel();
        refreshSearch();
    }

    /**
     * Reads the fields applyFilter has just set. Province index 0 clears zone_code and resets the
     * city index to -1. City index 0 uses the province name as the label, and any other city index
     * uses the city name when it lies inside mCities. Otherwise zone_code keeps the value the city
     * tap gave it.
     */
    private void updateFilterText(int provincePosition, int cityPosition) {
        if (mProvinceIndex == 0) {
            zone_code = "";
            setTextOrDefault(getResources().getString(
                    R.string.contacts_country_filter_local).toString(),
                    filterLocalText);
            mCityIndex = -1;
        } else {
            if (mCityIndex == 0) {

                setTextOrDefault(mProvinces.get(mProvinceIndex).CN,
                        filterLocalText);
            } else {
                if (mCities.size() > mCityIndex) {

                    setTextOrDefault(mCities.get(mCityIndex).CN, filterLocalText);
                }
            }
        }

    }

    /**
     * Acts only while a panel mode is set and the controller reports it is not showing. It then
     * asks the controller to hide that panel's background and content with mHideCb, which sets the
     * mode back to NONE. With mode NONE it does nothing.
     */
    private void showFilterPanel() {
        switch (mFilterMode) {
            case BUSY_TYPE:
                if (!panelController.isShowing()) {
                    panelController
                            .hide(filterBusyBg, busyTypeList, mHideCb, true);
                }

                break;
            case LOCAL:
                if (!panelController.isShowing()) {
                    panelController.hide(filterLocalBg, filterLocalContent,
                            mHideCb, true);
                }

                break;
            default:
                break;
        }
    }

    private void bindPullListeners() {
        contactsListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {

                // loadSearchPage also returns at once while a load is running, so repeated
                // last-row events send a single request.
                if (hasMore) {
                    loadSearchPage();
                }

            }
        });
        provinceRefreshList
                .setOnRefreshListener(new OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        AppUtils.logD(TAG, "onRefresh");
                        refreshCatalog();
                    }
                });
    }

    /**
     * Starts no load when the intent has no catalog zone_id. A zone_id that is not an integer
     * throws NumberFormatException, which is caught and printed.
     */
    private void initFilterUi() {

        if (catalog != null && !TextUtils.isEmpty(catalog.zone_id)) {
            try {
                AppUtils.logI(TAG, "initFilterUI type currentCatalog： "
                        + catalog.zone_id);
                loadCities(Integer.parseInt(catalog.zone_id), new LoadCallback() {

                    @Override
                    public void onLoaded() {
                        // Forces index 1, the first real city after the "no limit" row, overriding
                        // any default from resolveDefaultCity. With no real cities only index 0
                        // exists, so zone_code keeps its value and the label falls back to the
                        // no_limit text.
                        mCityIndex = 1;
                        cityAdapter.setSelectedPosition(mCityIndex);
                        cityAdapter.clear();
                        cityAdapter.addAll(mCities);
                        if (mCities.size() > mCityIndex) {
                            zone_code = mCities.get(mCityIndex).zone_id + "";
                        }
                        String cityName;
                        cityName = mCities.size() > mCityIndex ? mCities.get(mCityIndex).CN : null;

                        setTextOrDefault(cityName, filterLocalText);

                        // The cached list, or a fresh search when no usable cache exists, starts
                        // only after the cities and zone_code are in place.
                        loadCachedSearch();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Index 0 gets a combined status: active only if every catalog entry is active, otherwise "0".
     * Every other province takes its catalog state, or "0" when the catalog lacks it. The adapter
     * is then refilled so icons and colours redraw.
     */
    private void updateProvinceStates() {
        int size = mProvinces.size();
        CityInfo province;
        for (int i = 0; i < size; i++) {
            province = mProvinces.get(i);
            if (i == 0) {

                if (isAllCatalogActive()) {
                    province.active_status = CityInfo.ACTIVE_STATUS_ACTIVE;
                } else {
                    province.active_status = "0";
                }

                AppUtils.logD(TAG, "province = " + province.CN + " status = "
                        + province.active_status);

            } else {
                province.active_status = getCatalogState(province.zone_id + "");
            }
        }
        provinceAdapter.clear();
        provinceAdapter.addAll(mProvinces);
    }

    /**
     * Linear search by areaID text. Returns null when the catalog, its list or a matching entry is
     * missing.
     */
    private TravelAgentCatalogDataItem findCatalogItem(String provinceZoneId) {

        if (mCatalogData != null && mCatalogData.catalog != null) {
            int size = mCatalogData.catalog.size();
            for (int i = 0; i < size; i++) {
                if (mCatalogData.catalog.get(i).areaID
                        .equals(provinceZoneId)) {
                    return mCatalogData.catalog.get(i);
                }
            }
        }
        return null;

    }

    private String getCatalogState(String provinceZoneId) {
        String active_status = "0";
        TravelAgentCatalogDataItem item = findCatalogItem(provinceZoneId);
        if (item != null) {
            active_status = item.state;
        }

        AppUtils.logD(TAG, "zone_id = " + provinceZoneId + " active_status = "
                + active_status);
        return active_status;
    }

    /**
     * Runs only when the province index is -1. It starts at 0, the "no limit" row, and moves to
     * the first province whose zone_id equals userProvinceZoneId. loadProvinces calls it on its
     * worker thread before the adapter is filled.
     */
    private void resolveDefaultProvince() {

        if (mProvinceIndex == -1) {
            mProvinceIndex = 0;
            int size;
            if (mProvinces != null) {
                size = mProvinces.size();
                for (int i = 0; i < size; i++) {
                    AppUtils.logD(TAG, "mProvince id = "
                            + mProvinces.get(i).zone_id
                            + " mUserProvinceZoneid = " + userProvinceZoneId);
                    if (mProvinces.get(i).zone_id == userProvinceZoneId) {
                        mProvinceIndex = i;
                        AppUtils.logD(TAG, "setProvinceDefault  zone id = "
                                + mProvinces.get(i).zone_id
                                + " position = " + mProvinceIndex);
                        break;
                    }
                }
            }
        }

    }

    /**
     * Runs only when the city index is -1. It compares each city's zone_id as text with the user's
     * zoneId string, stops at the first match, and leaves -1 when none matches.
     */
    private void resolveDefaultCity() {
        if (mCityIndex == -1) {
            if (mCities != null) {
                for (int i = 0; i < mCities.size(); i++) {
                    AppUtils.logD(TAG, "mCity id = "
                            + mCities.get(i).zone_id + " mUserCityZoneid = "
                            + UserSession.currentUser.zoneId);

                    if ((mCities.get(i).zone_id + "")
                            .equals(UserSession.currentUser.zoneId)) {
                        mCityIndex = i;
                        AppUtils.logD(TAG, "setCityDefault  zone id = "
                                + mCities.get(i).zone_id + " position = "
                                + mCityIndex);
                        break;
                    }
                }
            }
        }

    }

    /**
     * A cache with catalog data is drawn at once: list, total, province states and paging all come
     * from it. catalogLoaded is set so later searches skip the catalog request. A cache without
     * catalog data, or a read that fails, falls back to refreshSearch.
     */
    private void loadCachedSearch() {
        if (contactsStore.hasSearchCache()) {
            AppUtils.logI(TAG, "存在数据库");
            try {
                SearchContactsResult result = contactsStore.loadSearchResult();
                if (result.data.catalogData != null) {

                    contactsList.setVisibility(View.VISIBLE);
                    contactsAdapter.clear();
                    contactsAdapter.setData(result.data.list);
                    mCatalogData = result.data.catalogData;
                    totalCount = result.data.total;
                    catalogLoaded = true;
                    updateTotal(result);
                    updateProvinceStates();
                    updatePageState(result.data.next_page);
                    // After 500 ms, uiHandler reloads page 0 with fromCache set, on the UI thread
                    // and after this drawing is done.
                    uiHandler.sendEmptyMessageDelayed(MSG_TRIGGER_FROMCACHE, 500);
                } else {
                    refreshSearch();
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                refreshSearch();
            } catch (IOException e) {
                e.printStackTrace();
                refreshSearch();
            }
        } else {
            AppUtils.logI(TAG, "不存在数据库");
            refreshSearch();
        }
    }

    /**
     * Built with the no-argument Handler constructor as an activity field, so it runs its messages
     * on the thread that creates the activity. Worker threads and callbacks reach the UI through
     * it.
     */
    Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Ends both the pull indicator and the loading state. This is the only path that
                // clears the loading flag.
                case MSG_STOP_REFRESH:
                    ptrLayout.setRefreshComplete();
                    onRefreshComplete();
                    break;
                case MSG_LOAD_PROVINCES:
                    loadProvinces();
                    break;
                // pageIndex must be "0" before loadSearchPage reads it.
                case MSG_TRIGGER_FROMCACHE:
                    fromCache = true;
                    pageIndex = "0";
                    loadSearchPage();
                    break;
                // Posted from row binding when an earlier selection is added back.
                case UPDATE_SELCET_COUNT:
                    updateSelectedCount();
                default:
                    break;
            }
        }

    };

    @Override
    public void initData() {
        // Province loading starts 200 ms later through the handler rather than inline.
        uiHandler.sendEmptyMessageDelayed(MSG_LOAD_PROVINCES, 200);
    }

    /**
     * Clears loading first so the next page can be requested. pageIndex is still "0" here after a
     * fresh load, because updatePageState below is what advances it. On page 0, switching
     * stack-from-bottom on and off returns the list to its top rows.
     */
    private void onRefreshComplete() {
        loading = false;
        if (pageIndex.equals("0")) {
            AppUtils.logD(TAG, "scrollTo 0");

            if (!contactsListView.getRefreshableView()
                    .isStackFromBottom()) {
                contactsList.setStackFromBottom(true);
            }
            contactsList.setStackFromBottom(false);
        }
        updatePageState(nextPage);
        AppUtils.logD(TAG, "onRefreshComplete");
    }

    private void refreshCatalog() {
        AppUtils.logD(TAG, "getTravelAgentCatalog");
        loadingDialog
                .send(ApiUrls.BASE_URL + ApiUrls.TRAVEL_CATALOG_URL, null,
                        mCatalogCb, true, false);
    }

    private void loadSearchPage() {

        // Sends one search for pageIndex with the current filters, and ignores a call while
        // loading is true. With keyword "tea", zone_code "3101" and a chosen busy type, the
        // parameters are page_index, keyword, zonecode, busi_type and, when a user is logged in,
        // uid.
        if (!loading) {
            loading = true;

            Map<String, String> actionParam = new HashMap<String, String>();

            actionParam.put("page_index", pageIndex);

            // The keyword is sent with every page and refresh, so later pages and filter
            // changes stay within the search.
            if (!TextUtils.isEmpty(mKeyword)) {
                actionParam.put("keyword", mKeyword);
            }
            // A zone_code of "" or "-1" leaves the area unrestricted.
            if (!TextUtils.isEmpty(zone_code) && !"-1".equals(zone_code)) {
                actionParam.put("zonecode", zone_code);
            }
            // A busy type equal to the contacts_country_filter_busy label counts as no filter and
            // is not sent.
            if (!TextUtils.isEmpty(mBusyType)
                    && !getResources()
                            .getString(R.string.contacts_country_filter_busy)
                            .toString().equals(mBusyType)) {
                actionParam.put("busi_type", mBusyType);
            }
            if (UserSession.currentUser != null) {
                actionParam
                        .put("uid", UserSession.currentUser.uid);

            }

            loadingDialog.send(ApiUrls.BASE_URL + ApiUrls.CONTACTS_SEARCH_URL,
                    actionParam, mSearchCb, true, false);

        }

    }

    /**
     * With no rows, the empty message fills the alert view. With rows already shown, it appears as
     * a toast over alertLayout so the list stays visible.
     */
    private void showEmptyError() {
        if (contactsAdapter.getCount() == 0) {
            String emptyMsg = getResources().getString(
                    R.string.error_result_empty);
            alertView.show(emptyMsg, null);
        } else {
            ToastUtils2.showMessage(this, R.string.error_result_empty,
                    alertLayout);
        }

    }

    private void hideAlertView() {
        alertView.hide();

    }

    /**
     * Retry from the alert view reruns a page-0 search.
     */
    private void showRetryError() {
        if (contactsAdapter.getCount() == 0) {
            alertView.showRetry(new AlertView.RetryListener() {

                @Override
                public void onRetry() {
                    refreshSearch();
                }
            }, null);
        } else {
            ToastUtils2.showMessage(this, R.string.error_result_empty,
                    alertLayout);
        }
    }

    /**
     * With an empty adapter, paging stops and pageIndex stays as it is. Otherwise next_page "0"
     * marks the last page, and any other id, for example "3", turns paging on and becomes the page
     * the next load requests. A null id changes nothing.
     */
    private void updatePageState(String nextPageId) {
        if (contactsAdapter.getCount() == 0) {
            hasMore = false;
            contactsListView.hideFooter();
        } else {
            if (nextPageId != null) {
                if (nextPageId.equals("0")) {
                    hasMore = false;
                    contactsListView.showFooterNoMore();
                } else {
                    contactsListView.showFooterMore();
                    hasMore = true;
                }
                pageIndex = nextPageId;
            }
        }

    }

    /**
     * Posting MSG_STOP_REFRESH defers completion to the handler, so it runs on the UI thread after
     * the current callback returns.
     */
    private void stopRefreshing() {
        uiHandler.sendEmptyMessage(MSG_STOP_REFRESH);
    }

    /**
     * Shows the response total, or "0" when the data or total is missing.
     */
    private void updateTotal(SearchContactsResult result) {

        if (totalView != null) {
            if (result.data != null
                    && !TextUtils.isEmpty(result.data.total)) {
                totalView.setText(result.data.total);
            } else {
                totalView.setText("0");
            }

        }
    }

    private void showNoNetwork() {

        if (contactsAdapter.getCount() == 0) {
            alertView.showNetworkError(null);
        } else {
            ToastUtils2.showMessage(this, R.string.no_network, alertLayout);
        }

    }

    private void initHelpers() {
        loadingDialog = new LoadingDialog(this);
        panelController = new CommentPanelController(false);
        contactsStore = ContactsStore.getInstance(this);

    }

    private void setupAdapters() {
        setupProvinceAdapter();
        setupCityAdapter();
        setupBusyAdapter();
        // Sets the saved keyword before mKeywordWatcher is attached, so the watcher does not fire.
        restoreKeyword();
    }

    private void restoreKeyword() {
        keywordInput.setText(mKeyword);
    }

    /**
     * Builds mProvinces on a worker thread with the "no limit" row first, and works out the user's
     * province and default index there. It then fills the adapter, starts initFilterUi and sets
     * ready on the UI thread.
     */
    private void loadProvinces() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                mProvinces.clear();
                CityInfo allProvinces = new CityInfo();
                allProvinces.CN = mNoLimitText;
                allProvinces.zone_id = -1;
                mProvinces.add(allProvinces);
                mProvinces.addAll(contactsStore.getProvinces());
                AppUtils.logD(
                        TAG,
                        "user_zone_id = "
                                + UserSession.currentUser.zoneId);
                // Maps the user's own zone to its province id for resolveDefaultProvince.
                userProvinceZoneId = contactsStore
                        .getProvinceIdByZone(UserSession.currentUser.zoneId);

                resolveDefaultProvince();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        provinceAdapter.clear();
                        provinceAdapter.addAll(mProvinces);
                        initFilterUi();
                        ready = true;
                        AppUtils.logD(TAG, "size= " + mProvinces.size());
                    }
                });
            }
        }).start();

    }

    /**
     * Position 0 is the placeholder entry and stores the profile_company_busy_type label. A higher
     * position stores that item's text, so position 2 stores the third array entry.
     */
    private void updateBusyType(int position) {
        if (position > 0) {
            mBusyType = (String) busyTypeAdapter.getItem(position);

        } else {
            mBusyType = getResources().getString(
                    R.string.profile_company_busy_type).toString();
        }

        setTextOrDefault(mBusyType, filterBusyText);

    }

    private void setupBusyAdapter() {
        busyTypeAdapter = new FilterListAdapter(this, getResources()
                .getStringArray(R.array.dlg_busi_type));
        busyTypeList.setAdapter(busyTypeAdapter);
        busyTypeList.setDividerHeight(0);
        // Restores both the highlight and the label of the busy type saved in onPause.
        busyTypeAdapter.setSelectedPosition(mBusyIndex);
        updateBusyType(mBusyIndex);
    }

    private void setupCityAdapter() {
        cityAdapter = new BaseListAdapter<CityInfo>(this,
                R.layout.item_conatcts_filter_local) {
            @Override
            protected void convert(ViewHolder holder, CityInfo item,
                    int position) {
                holder.setText(R.id.tvCityName, item.CN);
                holder.getView(R.id.llItemBg).setBackgroundResource(
                        R.drawable.item_click);
                // Only the name at the selected position is marked selected, so only that row gets
                // its selector styling.
                if (getSelectedPosition() == position) {

                    holder.getView(R.id.tvCityName).setSelected(true);
                } else {

                    holder.getView(R.id.tvCityName).setSelected(false);
                }
            }
        };
        cityList.setAdapter(cityAdapter);
        cityAdapter.setSelectedPosition(mCityIndex);
        cityList.setDividerHeight(0);
    }

    private void setupProvinceAdapter() {
        provinceAdapter = new BaseListAdapter<CityInfo>(this,
                R.layout.item_conatcts_filter_local) {
            @Override
            protected void convert(ViewHolder holder, CityInfo item,
                    final int position) {
                holder.setText(R.id.tvCityName, item.CN);

                // Active provinces hide the ivUnActive icon and use the default text colours. Any
                // other status shows the icon with the inactive colours.
                if (item.active_status.equals(CityInfo.ACTIVE_STATUS_ACTIVE)) {
                    holder.getView(R.id.ivUnActive).setVisibility(View.GONE);

                    ((TextView) holder.getView(R.id.tvCityName))
                            .setTextColor(getResources()
                                    .getColorStateList(
                                            R.color.text_selector_province_default));

                } else {

                    ((TextView) holder.getView(R.id.tvCityName))
                            .setTextColor(getResources()
                                    .getColorStateList(
                                            R.color.text_selector_province_unactive));
                    holder.getView(R.id.ivUnActive).setVisibility(
                            View.VISIBLE);
                }
                holder.getView(R.id.tvCityName).setClickable(false);

                // The selected adapter index gets a white background. Province list taps pass
                // their position less one to setSelectedPosition, so the two line up.
                if (getSelectedPosition() == position) {
                    AppUtils.logD(TAG, "province check = " + position);
                    holder.getView(R.id.llItemBg).setBackgroundResource(
                            R.color.white);
                    holder.getView(R.id.tvCityName).setSelected(true);
                } else {

                    holder.getView(R.id.llItemBg).setBackgroundResource(
                            R.drawable.item_click_gray);
                    holder.getView(R.id.tvCityName).setSelected(false);

                }

            }
        };
        provinceList.setAdapter(provinceAdapter);
        provinceAdapter.setSelectedPosition(mProvinceIndex);
    }

    /**
     * Needs contactsList from findViews and selectMode from readIntentExtras.
     */
    private void setupSearchAdapter() {
        // The header is added before setAdapter, which older Android versions require for ListView
        // headers.
        addHeaderView();

        int layoutId = selectMode ? R.layout.item_contacts_country_select
                : R.layout.item_contacts_country;
        contactsAdapter = new BaseListAdapter<SearchContactsResultDataItem>(
                this,
                layoutId) {

            @Override
            protected void convert(ViewHolder holder,
                    final SearchContactsResultDataItem item, int position) {
                fillItem(holder, item, position);
                bindActions(holder, item);
            }

            private void bindActions(final ViewHolder holder,
                    final SearchContactsResultDataItem item) {
                // Opens a chat with this row's contact.
                holder.getView(R.id.ibtnMsg).setOnClickListener(
                        new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Analytics.onEvent(
                                        ContactsCountryActivity.this,
                                        "XABAt", "名录电话");
                                AnimUtils.overrideTransition(
                                        R.anim.slide_in_right,
                                        R.anim.alpha_out_left);
                                startActivity(MessageChatAcitivty
                                        .createIntent(
                                                ContactsCountryActivity.this,
                                                item.uid, item.name,
                                                item.auth_flag,
                                                item.relation));
                            }
                        });
                holder.getView(R.id.llHomePage).setOnClickListener(
                        new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // In select mode, a tap adds or removes the row in selectedItems,
                                // using the item's equals for contains and remove, and refreshes
                                // the counter. Otherwise it opens the contact's home page.
                                if (selectMode) {
                                    if (selectedItems.contains(item)) {
                                        selectedItems.remove(item);
                                        holder.getView(
                                                R.id.ivCheck).setSelected(
                                                false);
                                    } else {
                                        selectedItems.add(item);
                                        holder.getView(
                                                R.id.ivCheck).setSelected(
                                                true);
                                    }

                                    updateSelectedCount();
                                } else {
                                    Analytics.onEvent(
                                            ContactsCountryActivity.this,
                                            "XABAt", "名录进主页");
                                    AppUtils.startActivity(
                                            ContactsCountryActivity.this,
                                            OtherHomePageActivity
                                                    .createIntent(
                                                            ContactsCountryActivity.this,
                                                            item.uid));
                                }
                            }
                        });

            }

            private void fillItem(ViewHolder holder,
                    SearchContactsResultDataItem item, int position) {

                holder.setText(R.id.tvName, item.name);
                holder.setText(R.id.tvPosition, item.position);
                setDepartment(holder, item);
                setBusyType(holder, item);
                setCompany(holder, item);

                // Avatars are requested only for rows with a uid, and the uid fills the %s slots
                // of the photo path.
                if (!TextUtils.isEmpty(item.uid)) {

                    String format = AppUtils.format(
                            item.uid,
                            ApiUrls.BASE_URL
                                    + "/uploads/photos/%s/m_%s.png");

                    ImageLoader
                            .display(holder
                                    .getView(R.id.iv_item_contacts_country),
                                    format,
                                    R.id.iv_item_contacts_country, 0,
                                    false, -1);
                }
                // Selection is matched by uid, so a freshly fetched copy of an already selected
                // contact still shows ticked.
                if (selectMode) {

                    for (SearchContactsResultDataItem resultData : selectedItems) {
                        if (TextUtils.equals(item.uid, resultData.uid)) {
                            holder.getView(R.id.ivCheck).setSelected(true);
                            break;
                        } else {
                            holder.getView(R.id.ivCheck).setSelected(false);

                        }
                    }
                    // Contacts selected on an earlier visit are added to selectedItems as their
                    // rows are drawn. The counter update is posted to uiHandler instead of running
                    // inside the bind.
                    if (lastSelectList != null && lastSelectList.size() > 0) {
                        for (int i = 0; i < lastSelectList.size(); i++) {
                            if (lastSelectList.get(i).uid.equals(item.uid)) {
                                if (!(selectedItems).contains(item)) {
                                    selectedItems.add(item);

                                }
                                holder.getView(R.id.ivCheck).setSelected(true);
                                uiHandler.sendEmptyMessage(UPDATE_SELCET_COUNT);

                            }
                        }
                    }

                }
            }

            private void setCompany(ViewHolder holder,
                    SearchContactsResultDataItem item) {
                holder.setText(R.id.tvCompany, stripTag(item.company));

            }

            private void setBusyType(ViewHolder holder,
                    SearchContactsResultDataItem item) {
                // The busy-type badge appears only for values one or two characters long. Empty or
                // longer values hide it.
                if (!TextUtils.isEmpty(item.busi_type)
                        && item.busi_type.length() <= 2) {
                    holder.getView(R.id.llBusyType).setVisibility(
                            View.VISIBLE);
                    holder.setText(R.id.tvBusyType, item.busi_type);
                } else {
                    holder.getView(R.id.llBusyType).setVisibility(View.GONE);
                }
            }

            private void setDepartment(ViewHolder holder,
                    SearchContactsResultDataItem item) {
                if (!TextUtils.isEmpty(item.department)) {
                    holder.getView(R.id.tvDepartment).setVisibility(
                            View.VISIBLE);
                    holder.setText(R.id.tvDepartment, item.department);
                } else {
                    holder.getView(R.id.tvDepartment).setVisibility(
                            View.GONE);
                }
            }

            // Removes the first tag in conatcts_filter_tag that the company name contains, every
            // occurrence of it, and leaves later tags alone. With tags {"X", "Y"}, "Y X Co"
            // becomes "Y  Co".
            private String stripTag(String content) {
                String[] companytags = getResources().getStringArray(
                        R.array.conatcts_filter_tag);
                int size = companytags.length;
                for (int i = 0; i < size; i++) {
                    String tag = companytags[i];
                    if (content.contains(tag)) {
                        return content.replace(tag, "");
                    }

                }

                return content;
            }
        };
        contactsListView.setAdapter(contactsAdapter);
    }

    /**
     * setBackground needs API 16, which the NewApi suppression covers.
     */
    @SuppressLint("NewApi")
    private void updateSelectedCount() {
        updateSelectedText();
        // An empty selection disables confirm. A count above the user's jifen, parsed as an int,
        // shows the warning and disables confirm, for example jifen "5" with 6 selected. Otherwise
        // confirm is enabled.
        if (selectedItems.size() <= 0) {
            showJifenWarn(false);
            confirmText.setEnabled(false);
            confirmText.setBackgroundColor(getResources().getColor(
                    R.color.bg_dividing_gray));

        } else if (selectedItems.size() > Integer.parseInt(UserSession.currentUser.jifen)) {
            showJifenWarn(true);
            confirmText.setEnabled(false);
            confirmText.setBackgroundColor(getResources().getColor(
                    R.color.bg_dividing_gray));
        } else {
            showJifenWarn(false);
            confirmText.setEnabled(true);
            confirmText.setBackground(getResources().getDrawable(
                    R.drawable.btn_selector_login_login));

        }
    }

    private void updateSelectedText() {
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        String selectText = String.format(
                getResources().getString(
                        R.string.publish_groupmsg_select_checked),
                selectedItems.size());
        ssb.append(selectText);

        // The colour span runs from character 4 to two before the end, so it depends on the fixed
        // prefix and suffix lengths of publish_groupmsg_select_checked. A 10-character text
        // colours characters 4 to 7.
        ssb.setSpan(
                new ForegroundColorSpan(getResources().getColor(
                        R.color.orange_light)), 4,
                selectText.length() - 2,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // The cost line appears only when something is selected and shows the count times
        // jifenPerPerson, for example 3 × 10 = 30. Its span, from 5 characters after its start to
        // 4 before its end, likewise depends on the contacts_country_select_checked text.
        if (selectedItems.size() > 0) {
            String jifenText = String.format(
                    getResources().getString(
                            R.string.contacts_country_select_checked),
                    selectedItems.size() * jifenPerPerson);

            ssb.append(jifenText);

            ssb.setSpan(
                    new ForegroundColorSpan(getResources().getColor(
                            R.color.orange_light)),
                    selectText.length() + 5,
                    selectText.length() + jifenText.length() - 4,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        selectNumText.setText(ssb);

    }

    private void showJifenWarn(boolean show) {
        if (show) {
            jifenWarnLayout.setVisibility(View.VISIBLE);

            String jifenWarnTextStr = getResources().getString(
                    R.string.publish_groupmsg_select_tip_4);
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(jifenWarnTextStr);
            ssb.append(UserSession.currentUser.jifen);

            // Only the appended jifen value is coloured red.
            ssb.setSpan(
                    new ForegroundColorSpan(getResources().getColor(
                            R.color.red_warn)),
                    jifenWarnTextStr.length(), ssb.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            jifenWarnText.setText(ssb);
        } else {
            jifenWarnLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Inflated without a parent. totalView inside it shows the result total.
     */
    private void addHeaderView() {
        headerView = getLayoutInflater().inflate(
                R.layout.header_contacts_country_search_num, null);
        totalView = (TextView) headerView
                .findViewById(R.id.tvContactsCountrySearchNum);
        contactsList.addHeaderView(headerView);
    }

    /**
     * Fills the activation panel for one province and places provinceName in the tag text.
     */
    private void showCatalogSummary(TravelAgentCatalogDataItem item,
            String provinceName) {
        String total = item.total;
        travelTotalText.setText(total);
        activeNumText.setText(item.applyCount);

        String tag2 = String.format(getResources().getString(
                R.string.travel_agent_travel_totaltag2), provinceName);
        String cost = String.format(getResources().getString(
                R.string.travel_agent_travel_active_cost), item.needCost);
        travelTotalTag.setText(tag2);
        activeCostText.setText(cost);

    }

    private void findViews() {

        backButton = (ImageView) findViewById(R.id.ivBack);

        titleText = (TextView) findViewById(R.id.tvTitle);
        titleRightButton = (Button) findViewById(R.id.btnTitleRight);
        titleRightButton.setBackgroundResource(R.drawable.transparent);
        titleRightButton.setTextColor(getResources().getColor(
                R.color.action_button_text));
        titleRightButton
                .setText(getString(R.string.workench_send_msg));
        int padding = AppUtils.dipToPx(this, 10);
        titleRightButton.setPadding(padding, padding, 0, padding);

        confirmLayout = (RelativeLayout) findViewById(R.id.rlSelectConfirm);
        jifenWarnLayout = (LinearLayout) findViewById(R.id.llJifenWarn);

        jifenWarnText = (TextView) findViewById(R.id.tvJifenWarn);
        selectNumText = (TextView) findViewById(R.id.tvNum);
        confirmText = (TextView) findViewById(R.id.tvConfirm);

        contactsListView = (PullToRefreshListView) findViewById(R.id.mlvContactsCounrty);
        contactsList = contactsListView.getRefreshableView();
        // Stays hidden until a cached or fetched result makes it visible.
        contactsList.setVisibility(View.INVISIBLE);
        alertLayout = (LinearLayout) findViewById(R.id.llAlert);
        errorLayout = (LinearLayout) findViewById(R.id.llErrorView);

        filterLocal = (RelativeLayout) findViewById(R.id.rlFilterLocal);
        filterBusy = (RelativeLayout) findViewById(R.id.rlFilterBusy);
        filterLocalText = (TextView) findViewById(R.id.tvFilterLocal);
        filterBusyText = (TextView) findViewById(R.id.tvFilterBusy);
        filterLocalBg = (LinearLayout) findViewById(R.id.llFilterLocalBg);
        filterLocalContent = (LinearLayout) findViewById(R.id.llFilterLocalContent);

        provinceRefreshList = (PullToRefreshListView) findViewById(R.id.mlvProvince);
        provinceList = provinceRefreshList.getRefreshableView();
        cityList = (ListView) findViewById(R.id.lvCities);

        filterBusyBg = (LinearLayout) findViewById(R.id.llFilterBusyTypeBg);
        busyTypeList = (ListView) findViewById(R.id.lvBusyType);

        keywordInput = (EditText) findViewById(R.id.etContactsFilterKey);
        filterLeft = (LinearLayout) findViewById(R.id.llFilterLeft);

        mainLayout = (RelativeLayout) findViewById(R.id.rlMain);
        searchButton = (Button) findViewById(R.id.btnSearch);

        searchIcon = (ImageView) findViewById(R.id.ivTitleRight);
        searchIcon.setVisibility(View.VISIBLE);
        searchIcon.setImageResource(R.drawable.contacts_country_search);
        searchIcon.setPadding(AppUtils.dipToPx(this, 15), 0, 0, 0);

        // Empty, retry and network errors are drawn into errorLayout.
        alertView = new AlertView(this, errorLayout, -1);
        // Select mode gives the screen the picking title and shows the confirm bar with the jifen
        // warning hidden. Browse mode adds the catalog province name to the title when a catalog
        // is present, and hides the province pull list and confirm bar.
        if (selectMode) {
            titleText.setText(R.string.publish_groupmsg_select_title);
            confirmLayout.setVisibility(View.VISIBLE);
            jifenWarnLayout.setVisibility(View.GONE);
            confirmText.setOnClickListener(this);
        } else {
            if (catalog != null) {
                AppUtils.logI("jda", "名称：" + catalog.province_name);
                titleText.setText(catalog.province_name
                        + getString(R.string.contacts_header_trade));
            } else {
                titleText.setText(R.string.contacts_header_trade);
            }

            provinceRefreshList.setVisibility(View.GONE);
            confirmLayout.setVisibility(View.GONE);
        }
        findActiveViews();
        setupPullLayout();

    }

    private void findActiveViews() {

        activeLayout = (RelativeLayout) findViewById(R.id.rlActive);
        travelTotalText = (TextView) findViewById(R.id.tvTravelTotal);
        travelTotalTag = (TextView) findViewById(R.id.tvTravelTotalTag2);
        activeNumText = (TextView) findViewById(R.id.tvTravelActiveNum);
        activeCostText = (TextView) findViewById(R.id.tvTravelActiveCost);

    }

    private void setupPullLayout() {

        ptrLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
        ActionBarPullToRefresh.from(this)
                .theseChildrenArePullable(contactsList).listener(mPullCb).setup(ptrLayout);
    }

    private void readIntentExtras() {
        // Filter indices and keyword come back from UserStore as onPause saved them.
        mProvinceIndex = UserStore.getProvinceIndex(ContactsCountryActivity.this);
        mCityIndex = UserStore.getCityIndex(ContactsCountryActivity.this);
        mBusyIndex = UserStore.getBusyIndex(ContactsCountryActivity.this);
        mKeyword = UserStore.getKeyword(ContactsCountryActivity.this);

        if (getIntent() != null
                && getIntent()
                        .getBooleanExtra("isFromPublishGroupMsgActivity", false)) {
            this.selectMode = true;
            this.jifenPerPerson = getIntent().getIntExtra("jifenPickNum", 0);
            // May be null when the extra is absent, which fillItem checks for.
            lastSelectList = (ArrayList<SearchContactsResultDataItem>) getIntent()
                    .getSerializableExtra("lastSelectList");
        }

        // eventShare is read only when a catalog extra is present.
        if (getIntent() != null
                && getIntent().getSerializableExtra("catalog") != null) {
            catalog = (CatalogInfo.Catalog) getIntent().getSerializableExtra("catalog");
            eventShare = (CatalogInfo.EventShare) getIntent()
                    .getSerializableExtra("eventShare");
        }

    }

    /**
     * Copies the adapter data on the calling thread, writes it on a worker thread and skips an
     * empty list. next_page stores
     * pageIndex, which after updatePageState already holds the next page id.
     */
    private void saveSearchCache() {
        final ArrayList<SearchContactsResultDataItem> items = new ArrayList<SearchContactsResultDataItem>(
                contactsAdapter.getData());
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (items.size() > 0) {

                    SearchContactsResult result = new SearchContactsResult();
                    SearchContactsResultData data = new SearchContactsResultData();
                    data.list = items;
                    data.next_page = pageIndex;
                    data.total = totalCount;
                    if (mCatalogData != null) {
                        data.catalogData = mCatalogData;
                    }
                    result.data = data;
                    contactsStore.saveSearchResult(result);
                }

            }
        }).start();

    }

    @Override
    protected void onPause() {
        // Saves the filters that readIntentExtras reads on the next start.
        UserStore.saveBusyIndex(ContactsCountryActivity.this, mBusyIndex);
        UserStore.saveKeyword(ContactsCountryActivity.this, mKeyword);
        UserStore.saveProvinceIndex(ContactsCountryActivity.this, mProvinceIndex);
        UserStore.saveCityIndex(ContactsCountryActivity.this, mCityIndex);
        Analytics.onEventEnd(this, "XAB", "名录");
        Analytics.onPageEnd(this, TAG);
        // Stops the pull indicator so it is not left running while paused.
        ptrLayout.setRefreshComplete();
        super.onPause();
    }

    /**
     * Message ids for uiHandler.
     */
    private static final int MSG_LOAD_PROVINCES = 0;

    private static final int MSG_STOP_REFRESH = 2;

    private static final int UPDATE_SELCET_COUNT = 3;

    private static final int MSG_TRIGGER_FROMCACHE = 4;

    /**
     * Activation catalog from the server or the cache. It is null until then, and
     * isAllCatalogActive treats null as all active.
     */
    private TravelAgentCatalogData mCatalogData = null;

    private ConfirmDialog2 mDg;

    TextWatcher mKeywordWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        // Every edit updates mKeyword, so the next page or pull refresh already uses the typed
        // text before the search button is pressed.
        @Override
        public void afterTextChanged(Editable s) {
            mKeyword = s.toString();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvConfirm:
                finishSelect();
                break;
            case R.id.ivTitleRight:
                Intent intent = new Intent(ContactsCountryActivity.this,
                        FindContactsActivity.class);
                AppUtils.startActivity(this, intent);
                break;
            case R.id.rlFilterLocal:
                // Taps before the provinces load are ignored. showFilterPanel first closes an open
                // panel, and a new panel opens only if the mode is already NONE at that point.
                if (ready) {
                    showFilterPanel();
                    if (mFilterMode == FilterMode.NONE) {
                        mFilterMode = FilterMode.LOCAL;
                        onFilterLocalClick();
                    }
                }
                break;
            case R.id.rlFilterBusy:
                if (ready) {
                    showFilterPanel();
                    if (mFilterMode == FilterMode.NONE) {
                        mFilterMode = FilterMode.BUSY_TYPE;
                        onFilterBusyClick();
                    }
                }
                break;
            case R.id.btnSearch:
                // Takes the box text, hides the keyboard, drops focus so the left filters come
                // back, and reruns the search with the current indices.
                mKeyword = keywordInput.getText().toString();
                AppUtils.hideKeyboard(ContactsCountryActivity.this,
                        keywordInput);
                keywordInput.clearFocus();
                applyFilter(mProvinceIndex, mCityIndex, mKeyword, mBusyType);
                break;
            case R.id.llFilterBusyTypeBg:
                showFilterPanel();
                break;
            case R.id.llFilterLocalBg:
                showFilterPanel();
                break;
            case R.id.btnTravelActive:
                checkAndActivate();
                break;
            case R.id.btnTitleRight:
                openPublish();
                break;
            default:
                break;
        }

    }

    /**
     * Joins the selected uids with commas, for example "a,b,c", or gives an empty string when
     * nothing is selected. Returns them with the count and the list itself, which a later launch
     * can pass back as lastSelectList.
     */
    private void finishSelect() {
        Iterator<SearchContactsResultDataItem> iterator = selectedItems.iterator();
        String uidStr = "";
        while (iterator.hasNext()) {
            SearchContactsResultDataItem next = iterator.next();
            uidStr += next.uid + ",";
        }
        if (uidStr.length() > 0) {
            uidStr = uidStr.substring(0, uidStr.length() - 1);
        }
        Intent data = new Intent();
        data.putExtra("uidStr", uidStr);
        data.putExtra("peerNum", selectedItems.size());
        data.putExtra("lastSelectList", (Serializable) selectedItems);
        setResult(RESULT_OK, data);
        finish();
    }

    private void checkAndActivate() {
        // Any exception, such as a catalog or province entry not yet loaded or a non-numeric
        // amount, ends the method without a dialog.
        try {
            int jifen = Integer.parseInt(UserSession.currentUser.jifen);
            int cost;
            String provinceName;
            // Adapter index 0 is the whole country and is charged the summary's needCost. Any
            // other index uses currentCatalogItem. For example, jifen 30 against a cost of 50
            // opens the not-enough dialog.
            if (provinceAdapter.getSelectedPosition() == 0) {
                cost = Integer.parseInt(mCatalogData.summary.needCost);
                provinceName = getResources().getString(R.string.area_quanguo);
            } else {
                cost = Integer.parseInt(currentCatalogItem.needCost);
                provinceName = mProvinces.get(provinceAdapter.getSelectedPosition()).CN;
            }

            if (jifen < cost) {
                showNotEnoughDialog(provinceName, cost + "");
            } else {
                showActivateDialog(provinceName, cost + "");
            }
        } catch (NullPointerException e) {
        } catch (Exception e) {
        }

    }

    private Dialog dialog;

    private void showActivateDialog(final String provinceName,
            final String cost) {

        Object[] args = {
                provinceName, cost
        };

        String msg = String.format(
                getResources().getString(
                        R.string.travel_agent_travel_activing_dlg), args);

        String cancel = getResources().getString(
                R.string.travel_agent_travel_activing_dlg_cancel);

        String confirm = getResources().getString(
                R.string.travel_agent_travel_activing_dlg_confirm);

        // Confirm sends the activation request. Cancel does nothing.
        dialog = mDg.createDialog(msg, cancel, confirm,
                new ConfirmDialog2.mConfirmListener() {

                    @Override
                    public void onConfirm() {
                        requestActivate();

                    }

                    @Override
                    public void onCancel() {

                    }
                });

        dialog.show();

    }

    private void showNotEnoughDialog(final String provinceName,
            final String cost) {

        Object[] args = {
                provinceName, cost
        };

        String msg = String.format(
                getResources().getString(
                        R.string.travel_agent_travel_activing_noenough_dlg),
                args);

        String cancel = getResources()
                .getString(
                        R.string.travel_agent_travel_activing_noenough_dlg_cancel);

        String confirm = getResources()
                .getString(
                        R.string.travel_agent_travel_activing_noenough_dlg_confirm);

        // Confirm opens sharing through ShareHelper. Cancel does nothing.
        dialog = mDg.createDialog(msg, cancel, confirm,
                new ConfirmDialog2.mConfirmListener() {

                    @Override
                    public void onConfirm() {
                        ShareHelper.openShare(ContactsCountryActivity.this);

                    }

                    @Override
                    public void onCancel() {

                    }
                });

        dialog.show();

    }

    /**
     * The whole country sends access_all=1. A province sends its catalog areaID as area_ids.
     */
    private void requestActivate() {
        Map<String, String> actionParam = new HashMap<String, String>();

        if (provinceAdapter.getSelectedPosition() == 0) {

            actionParam.put("access_all", "1");
        } else {
            actionParam.put("area_ids", currentCatalogItem.areaID);

        }

        loadingDialog.withMessage(
                getResources().getString(
                        R.string.travel_agent_travel_activing))
                .send(ApiUrls.BASE_URL + ApiUrls.TRAVEL_ACTIVATE_URL,
                        actionParam, mActiveCb, true, false);

    }

    private void applyActivation(TravelAgentCatalogActive activeInfo) {

        if (mCatalogData != null) {

            // Each catalog areaID is active when it occurs as a whole id in the ids active
            // before or in those newly activated. If the parts were "1,2," and "5", areas 2 and
            // 5 become active, and areas 7 and 12 are set to "0".
            int size = mCatalogData.catalog.size();
            for (int i = 0; i < size; i++) {
                String areaId = mCatalogData.catalog.get(i).areaID;
                if (CommUtil.containsId(activeInfo.data.accessibleBefore, areaId)
                        || CommUtil.containsId(activeInfo.data.accessibleNew, areaId)) {
                    mCatalogData.catalog.get(i).state = CityInfo.ACTIVE_STATUS_ACTIVE;
                } else {

                    mCatalogData.catalog.get(i).state = "0";
                }

            }
            // Saves the cache and redraws only when a catalog exists, then refreshes the panel for
            // the selected province.
            saveSearchCache();
            updateProvinceStates();
            refreshForPosition(provinceAdapter.getSelectedPosition());
        }

    }

    /**
     * Position is an adapter index. 0 repeats the whole-country check from onProvinceSelected, and
     * any other index uses currentCatalogItem with that province's name.
     */
    private void refreshForPosition(int position) {
        if (position == 0) {
            if (isAllCatalogActive()) {
                activeLayout.setVisibility(View.GONE);
                cityList.setVisibility(View.VISIBLE);
            } else {
                activeLayout.setVisibility(View.VISIBLE);
                cityList.setVisibility(View.GONE);
                refreshTravelSummary();
            }
        } else {
            updateActiveState(mProvinces.get(position).CN);
        }
    }

    private HttpCallback mActiveCb = new HttpCallback() {

        @Override
        public void onSuccess(String responseData) {
            // Every callback here clears the dialog message and dismisses the dialog.
            loadingDialog.withMessage("");
            loadingDialog.dismiss();

            TravelAgentCatalogActive activeInfo = AppUtils
                    .fromJson(responseData, TravelAgentCatalogActive.class);

            // Deducts the returned cost locally and saves the user, so jifen "120" with cost "50"
            // becomes "70".
            int cost = Integer.parseInt(activeInfo.data.cost);
            int jifen = Integer.parseInt(UserSession.currentUser.jifen);
            UserSession.currentUser.jifen = ((jifen - cost) + "");
            UserStore.saveUser(ContactsCountryActivity.this, UserSession.currentUser);
            applyActivation(activeInfo);

            AppUtils.logD(TAG, "response_json_string = " + responseData);
        }

        @Override
        public void onFail(int errorCode) {
            loadingDialog.withMessage("");
            loadingDialog.dismiss();

        }

        @Override
        public void onError(int errorCode) {
            loadingDialog.withMessage("");
            loadingDialog.dismiss();

        }

        @Override
        public void onException(Exception e) {
            loadingDialog.withMessage("");
            loadingDialog.dismiss();

        }

        @Override
        public void onFinish() {
            loadingDialog.withMessage("");
            loadingDialog.dismiss();

        }
    };

    private CommentPanelController.FilterCallback mShowCb = new CommentPanelController.FilterCallback() {

        @Override
        public void onFilterAction() {
            // Once a panel shows, the activation panel or city list is set for the current
            // province index.
            refreshForPosition(mProvinceIndex);
            ActionBarPullToRefresh.from(ContactsCountryActivity.this)
                    .theseChildrenArePullable(contactsList).listener(mPullCb).setup(ptrLayout);
        }
    };

    private CommentPanelController.FilterCallback mHideCb = new CommentPanelController.FilterCallback() {

        @Override
        public void onFilterAction() {
            // Resets the mode so the next filter tap can open a panel.
            mFilterMode = FilterMode.NONE;
            ActionBarPullToRefresh.from(ContactsCountryActivity.this)
                    .theseChildrenArePullable(contactsList).listener(mPullCb).setup(ptrLayout);
        }
    };

    /**
     * When the controller is not animating, the local panel is shown with mShowCb. While it is
     * animating, the panel is hidden with mHideCb if the controller reports it is not showing.
     */
    private void onFilterLocalClick() {
        if (!panelController.isAnimating()) {
            panelController.show(filterLocalBg, filterLocalContent, true,
                    mShowCb);
        } else {
            if (!panelController.isShowing()) {
                panelController.hide(filterLocalBg, filterLocalContent, mHideCb,
                        true);
            }
        }
    }

    /**
     * Works like onFilterLocalClick for the busy-type list, and restores its highlight before
     * showing it.
     */
    private void onFilterBusyClick() {
        if (!panelController.isAnimating()) {
            busyTypeAdapter.setSelectedPosition(mBusyIndex);
            panelController.show(filterBusyBg, busyTypeList, true, mShowCb);
        } else {
            if (!panelController.isShowing()) {
                panelController.hide(filterBusyBg, busyTypeList, mHideCb,
                        true);
            }
        }
    }

    /** A pull on the contact list reloads the first page. */
    private uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener mPullCb = new uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener() {

        @Override
        public void onRefreshStarted(View view) {
            refreshSearch();
        }
    };

    /**
     * Shows the pull indicator, clears fromCache so page 0 will drop selections, and requests page
     * "0".
     */
    private void refreshSearch() {
        ptrLayout.setRefreshing(true);
        fromCache = false;
        pageIndex = "0";
        loadSearchPage();
    }

    private HttpCallback mCatalogCb = new HttpCallback() {

        @Override
        public void onSuccess(String responseData) {
            // The catalog comes from a province pull or from a search that succeeds while
            // catalogLoaded is false. On its first arrival it also ends the refresh that the
            // search left open.
            provinceRefreshList.onRefreshComplete();
            TravelAgentCatalog catalog = AppUtils
                    .fromJson(responseData, TravelAgentCatalog.class);
            mCatalogData = catalog.data;
            saveSearchCache();
            updateProvinceStates();
            if (!catalogLoaded) {
                stopRefreshing();
                catalogLoaded = true;
                hideAlertView();
            }

        }

        @Override
        public void onFail(int errorCode) {
            provinceRefreshList.onRefreshComplete();
            // Only before the first catalog arrives is there a search refresh to end. Later pulls
            // only stop the province list.
            if (!catalogLoaded) {
                stopRefreshing();
            }
        }

        @Override
        public void onError(int errorCode) {
            provinceRefreshList.onRefreshComplete();
            if (!catalogLoaded) {
                stopRefreshing();
            }
        }

        @Override
        public void onException(Exception e) {
            provinceRefreshList.onRefreshComplete();
            if (!catalogLoaded) {
                stopRefreshing();
            }
        }

        @Override
        public void onFinish() {
            provinceRefreshList.onRefreshComplete();
            if (!catalogLoaded) {
                stopRefreshing();
            }
        }

    };

    public void openPublish() {

        AppUtils.startActivity(this, PublishGroupMsgActivity
                .createCatalogIntent(this, true, null));
    }

    private HttpCallback mSearchCb = new HttpCallback() {

        @Override
        public void onSuccess(String responseData) {

            SearchContactsResult contactsResult = AppUtils
                    .fromJson(responseData, SearchContactsResult.class);

            contactsList.setVisibility(View.VISIBLE);

            // Page 0 clears selections unless fromCache is set, clears the rows and takes the new
            // total.
            if (pageIndex.equals("0")) {

                if (selectedItems != null && !fromCache) {

                    selectedItems.clear();
                }
                updateSelectedCount();

                contactsAdapter.clear();
                totalCount = contactsResult.data.total;
                // Drops the logged-in user's own entry and lowers the shown total by one, for
                // example "25" to "24". The loop stops right after the remove, so the for-each
                // iterator never steps over the changed list.
                for (SearchContactsResultDataItem item : contactsResult.data.list) {
                    if (UserSession.currentUser != null &&
                            !TextUtils.isEmpty(UserSession.currentUser.uid)) {
                        // 去除当前账号的联系人
                        if (UserSession.currentUser.uid.equals(item.uid)) {
                            contactsResult.data.list.remove(item);
                            contactsResult.data.total = (Integer.valueOf(totalCount) - 1) + "";
                            break;
                        }
                    }
                }
                updateTotal(contactsResult);
            }
            nextPage = contactsResult.data.next_page;

            contactsAdapter.addAll(contactsResult.data.list);
            hideAlertView();
            // When the catalog has not loaded yet, the refresh stays open until mCatalogCb ends
            // it.
            if (catalogLoaded) {
                stopRefreshing();
                saveSearchCache();
            } else {
                refreshCatalog();
            }

        }

        @Override
        public void onFail(int errorCode) {
            showRetryError();
            stopRefreshing();

        }

        @Override
        public void onError(int errorCode) {
            stopRefreshing();
            // Only error code -1 shows the empty-result message. Every error ends the refresh.
            if (errorCode == -1) {

                showEmptyError();
            }

        }

        @Override
        public void onException(Exception e) {
            stopRefreshing();
            showRetryError();

        }

        @Override
        public void onFinish() {

            // Ends the refresh and shows the network error view, or a toast when rows already
            // exist.
            stopRefreshing();
            showNoNetwork();

        }
    };

}
