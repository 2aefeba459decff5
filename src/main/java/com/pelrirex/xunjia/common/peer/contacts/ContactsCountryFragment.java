/*
 * Shows a searchable, paged directory of travel-agency contacts, filtered by keyword, province or
 * city zone, and business type, along with each area's activation state and an option to spend
 * points on activating it. scheduleRefresh starts the flow. Provinces load on a worker thread,
 * then restoreSelection either fills the list from the local cache or calls refreshList, whose
 * first-page search goes through searchCallback. When no catalog is loaded yet, searchCallback
 * chains to the catalog request. The handler, adapters and callbacks share the filter fields
 * (provincePosition, cityPosition, zoneCode, keyword, busiType), the paging fields (pageIndex,
 * nextPage, hasMore, loading) and catalogData. onPause writes the filter positions and keyword to
 * preferences, and onCreate reads them back.
 */
package com.pelrirex.xunjia.common.peer.contacts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.AnalyticsUtils;
import com.pelrirex.xunjia.common.frame.customviews.WarnViewController;
import com.pelrirex.xunjia.common.frame.loading.AppPrefs;
import com.pelrirex.xunjia.common.frame.http.ApiRequestHelper;
import com.pelrirex.xunjia.common.frame.http.HttpRequester;
import com.pelrirex.xunjia.common.frame.share.ShareLauncher;
import com.pelrirex.xunjia.common.frame.ui.QuickAdapter;
import com.pelrirex.xunjia.common.frame.ui.SingleChoiceAdapter;
import com.pelrirex.xunjia.common.frame.ui.entities.CityInfo;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog;
import com.pelrirex.xunjia.common.frame.utils.DBControl;
import com.pelrirex.xunjia.common.frame.utils.CommentPanelController;
import com.pelrirex.xunjia.common.frame.utils.FilterAnimation;
import com.pelrirex.xunjia.common.frame.utils.ScreenSize;
import com.pelrirex.xunjia.common.frame.utils.ToastHelper;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.message.MessageChatAcitivty;
import com.pelrirex.xunjia.common.mine.OtherHomePageActivity;
import com.pelrirex.xunjia.common.peer.contacts.entities.contacts.SearchContactsResult;
import com.pelrirex.xunjia.common.peer.contacts.entities.contacts.SearchContactsResultData;
import com.pelrirex.xunjia.common.peer.contacts.entities.contacts.SearchContactsResultDataItem;
import com.pelrirex.xunjia.common.peer.contacts.entities.contacts.TravelAgentCatalog;
import com.pelrirex.xunjia.common.peer.contacts.entities.contacts.TravelAgentCatalogActive;
import com.pelrirex.xunjia.common.peer.contacts.entities.contacts.TravelAgentCatalogData;
import com.pelrirex.xunjia.common.peer.contacts.entities.contacts.TravelAgentCatalogDataItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * The fragment is its own click listener for the two filter headers, their dimmed backdrops, the
 * search button and the activate button; onClick tells them apart by view id.
 */
public class ContactsCountryFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "ContactsCountryFragment";
    /**
     * Posted through scheduleRefresh; the handler answers it by reloading provinces and restoring
     * the saved selection.
     */
    public static final int MSG_REFRESH = 0;
    /**
     * Posted by stopRefreshing so that ending the pull indicator and updating paging run on the
     * handler's thread, after the current callback returns.
     */
    private static final int MSG_REFRESH_COMPLETE = 2;

    /**
     * Records which drop-down panel is open. It returns to NONE only when a hide animation ends in
     * busyFilterCallback, so while a panel is open or closing, a header tap does not open a second
     * one.
     */
    enum FilterMode {
        NONE, LOCAL, BUSY_TYPE
    }

    private FilterMode filterMode = FilterMode.NONE;

    private HttpRequester requestHelper;
    private CommentPanelController filterPopup;
    private DBControl dataManager;
    /**
     * Set when loadNextPage sends a search and cleared in onRefreshDone, so only one search
     * request is in flight at a time.
     */
    private boolean loading;
    /**
     * pageIndex is the page sent with the next search, and "0" means the first page. nextPage
     * holds next_page from the last successful search, and updatePaging moves it into pageIndex
     * once the request completes.
     */
    private String pageIndex, nextPage;

    private QuickAdapter<SearchContactsResultDataItem> contactsAdapter;
    private SingleChoiceAdapter busyTypeAdapter;
    private QuickAdapter<CityInfo> cityAdapter;
    private QuickAdapter<CityInfo> provinceAdapter;

    private EditText keywordEdit;
    private ListView provinceListView;
    private ListView cityListView;
    private ListView busyTypeListView;
    private ListView contactsListView;
    private PullToRefreshListView contactsPullList;
    private PullToRefreshListView provincePullList;
    private Button searchButton;

    private TextView travelTotalText;
    private TextView travelTotalTag2Text;
    private TextView travelActiveNumText;
    private TextView travelActiveCostText;

    private TextView filterLocalText;
    private TextView filterBusyText;
    private TextView searchNumText;

    /**
     * Null until the catalog API answers or a cache entry holding catalog data is read; the
     * activation lookups treat null as "nothing known".
     */
    private TravelAgentCatalogData catalogData = null;

    /**
     * Filled on the worker thread in loadProvinceData from the current user's zone, and matched
     * only in setProvinceDefault.
     */
    private int userProvinceZoneId = 0; // 用户所在省份ZoneId
    /**
     * Index into provinces, where 0 is the synthetic nationwide "no limit" entry; -1 means no
     * choice yet, and setProvinceDefault replaces it.
     */
    private int provincePosition;
    /**
     * Index into cities, where 0 is the synthetic "no limit" entry; -1 means unset, and
     * setCityDefault tries to map it to the user's own city.
     */
    private int cityPosition;
    /**
     * Index into the business-type options; 0 is the placeholder that sends no busi_type filter.
     */
    private int busyTypePosition;

    private LinearLayout errorLayout;
    private LinearLayout alertLayout;
    private LinearLayout busyTypeBg;
    private LinearLayout filterLocalBg;
    private LinearLayout filterLocalContent;
    private RelativeLayout filterLocalLayout;
    private RelativeLayout mainLayout;
    private LinearLayout filterLeftLayout;
    private RelativeLayout filterBusyLayout;

    private ConfirmDialog dialogHelper;
    private Dialog dialog;
    private WarnViewController emptyView;

    private RelativeLayout activeLayout;

    private PullToRefreshLayout pullLayout;

    /**
     * Set by updatePaging; the last-item-visible listener loads another page only while this is
     * true.
     */
    private boolean hasMore;

    // 用户选择的区域对应的激活状态
    private TravelAgentCatalogDataItem currentCatalogItem = null;

    /**********************************************************************/
    /* Filters */
    /**********************************************************************/

    /**
     * A keyword which used to match the search query result
     */
    private String keyword = "";

    /**
     * A zone code which used to match the search query result
     */
    private String zoneCode = "";

    /**
     * A user busy type which used to match the search query result
     */
    private String busiType = "";

    /**
     * Element 0 is always the synthetic nationwide entry with zone_id -1. The list is cleared and
     * refilled on a worker thread in loadProvinceData and read on the UI thread afterwards.
     */
    private List<CityInfo> provinces = new ArrayList<CityInfo>();

    /**
     * Element 0 is always the synthetic "no limit" entry with zone_id -1, which the city click
     * handler checks for. The list is replaced on the UI thread in loadCities.
     */
    private List<CityInfo> cities = new ArrayList<CityInfo>();

    /**
     * Read once in setupPullToRefresh and used as the name of the synthetic first province built
     * on the worker thread.
     */
    private String noLimitLabel;
    private View rootView, headerView;
    /**
     * Becomes true once the first province load has reached the UI, so taps on either filter
     * header are ignored until the panels have data.
     */
    private boolean initialized = false;
    /**
     * Set when catalog data arrives from the API or from the cache. It decides whether a
     * successful search must still fetch the catalog and whether catalog failures end the main
     * refresh.
     */
    private boolean catalogLoaded = false;

    /**
     * Total count from the most recent first-page search or cache read; saveCache stores it with
     * the rows.
     */
    private String totalCount = "";

    /**
     * Takes no arguments, because every piece of state comes from preferences, the cache or the
     * network after creation.
     */
    public static ContactsCountryFragment newInstance() {
        CommUtil.logDebug(TAG, "newInstance");
        return new ContactsCountryFragment();
    }

    /**
     * Restoring saved positions has to happen before onCreateView, because the adapters built
     * there read provincePosition, cityPosition and busyTypePosition to mark their checked rows.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoreSavedState();
        initManagers();
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the root's layout params are not resolved
        // against container; the lint warning for this is suppressed on the method.
        rootView = inflater.inflate(R.layout.activity_contacts_country, null);

        // findViews has to come first, because the pull setup and listener binding dereference the
        // views it assigns. Adapters are created before the text watcher is added, so
        // restoreKeyword's setText does not reach the watcher.
        findViews();

        setupPullToRefresh();

        bindListeners();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the page and event timing that onPause ends with the matching calls.
        AnalyticsUtils.onPageStart(getActivity(), TAG);
        AnalyticsUtils.onEventStart(getActivity(), "XAB", "名录");
    }

    private void bindListeners() {
        filterLocalLayout.setOnClickListener(this);
        filterBusyLayout.setOnClickListener(this);
        filterLocalBg.setOnClickListener(this);
        busyTypeBg.setOnClickListener(this);

        setupPullListeners();
        setupListeners();
        rootView.findViewById(R.id.btnTravelActive).setOnClickListener(this);
    }

    /**
     * A null or empty label shows the "no limit" text instead, so a filter header is never blank.
     */
    private void setTextOrDefault(String label, TextView textView) {
        if (TextUtils.isEmpty(label)) {
            textView.setText(getResources().getString(R.string.no_limit)
                    .toString());
        } else {
            textView.setText(label);
        }
    }

    private void setupListeners() {
        keywordEdit.addTextChangedListener(textWatcher);
        searchButton.setOnClickListener(this);
        // A touch anywhere on the main layout while the keyword field has focus hides the keyboard
        // and clears focus. Returning true consumes that ACTION_DOWN, and on ACTION_UP the
        // listener calls performClick itself because it handles touches directly.
        mainLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CommUtil.logDebug(TAG, "rlMain onTouch" + event.getAction()
                        + keywordEdit.isFocused());
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (keywordEdit.isFocused()) {
                        CommUtil.hideKeyboard(getActivity(), keywordEdit);
                        keywordEdit.clearFocus();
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
        // While the keyword field has focus, any open filter panel is closed and the filter
        // headers are swapped for the search button; losing focus swaps them back.
        keywordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                CommUtil.logDebug(TAG, "hasFocus = " + hasFocus);
                if (hasFocus) {
                    dismissFilterPanel();
                    filterLeftLayout.setVisibility(View.GONE);
                    searchButton.setVisibility(View.VISIBLE);
                } else {
                    filterLeftLayout.setVisibility(View.VISIBLE);
                    searchButton.setVisibility(View.GONE);
                }
            }
        });
        // Picking a business type stores its index, maps it to busiType and its label, and
        // searches again with the current zone and keyword.
        busyTypeListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        busyTypeAdapter.setCheckedId(position);
                        busyTypePosition = position;
                        updateBusyType(busyTypePosition);
                        search(provincePosition, cityPosition, keyword,
                                busiType);
                    }
                });
        // Item positions in this list are one higher than the index into provinces, so position -
        // 1 is used for both the checked row and the lookup. The city check is cleared before the
        // new province's cities load. provincePosition itself changes only when a city is chosen
        // or a search runs.
        provinceListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        provinceAdapter.setCheckedPosition(position - 1);
                        cityAdapter.setCheckedPosition(-1);

                        onProvinceSelected(provinces.get(position - 1));
                    }
                });
        // The province index comes from the adapter's checked position, which already has the
        // one-row offset removed. Picking the "no limit" city (zone_id -1) filters by the
        // province's zone; any other row filters by that city's zone. search then stores both
        // positions and redraws the label, so row 0 shows the province name.
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                provincePosition = provinceAdapter.getCheckedPosition(); // position
                                                                         // is
                                                                         // already
                                                                         // "-1"
                cityAdapter.setCheckedPosition(position);
                if (cities.get(position).zone_id == -1) {
                    zoneCode = provinces.get(provincePosition).zone_id + "";
                    setTextOrDefault(provinces.get(provincePosition).CN,
                            filterLocalText);
                } else {
                    zoneCode = cities.get(position).zone_id + "";
                    setTextOrDefault(cities.get(position).CN, filterLocalText);
                }

                search(provincePosition, position, keyword, busiType);

                CommUtil.logDebug(TAG, "zone_id = " + keyword);
            }
        });
    }

    /**
     * Tracks the field on every edit, so paging and filter searches use the typed text even when
     * the search button has not been pressed.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            keyword = s.toString();
        }
    };

    /**
     * Cities are read on a worker thread, which also sets currentCatalogItem. On the UI thread
     * they replace the shared list, cityPosition may be set, and the callback then hands them to
     * the adapter.
     */
    private void loadCities(int provinceId, Callback callback) {
        // do loading on work thread and notify main thread
        final Callback myCallback = callback;
        final int zoneId = provinceId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The "no limit" row is built first, so index 0 of cities always means "whole
                // province".
                final List<CityInfo> loaded = new ArrayList<CityInfo>();
                CityInfo limittedCity = new CityInfo();
                limittedCity.CN = getResources().getString(R.string.no_limit)
                        .toString();
                limittedCity.zone_id = -1;
                loaded.add(limittedCity);
                loaded.addAll(dataManager.getCities(zoneId));
                // The catalog entry for this province is looked up on the worker thread and read
                // later by updateActiveState and requestActivate on the UI thread.
                currentCatalogItem = findCatalogItem(zoneId + "");
                // If the fragment has been detached by the time loading finishes, the loaded
                // cities are discarded and the callback never runs.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cities.clear();
                        cities.addAll(loaded);
                        // setCityDefault changes only an unset cityPosition (-1), so an explicit
                        // choice survives a reload.
                        setCityDefault();
                        myCallback.onCitiesLoaded();
                    }
                });
            }
        }).start();
    }

    /**
     * 根据当前选择的区域status，决定页面显示状态
     */
    private void updateActiveState(String region) {
        // The city list is shown unless the province has a catalog entry whose state is not
        // active; in that case the activation panel appears, filled with that entry's counts and
        // the region name. A province with no entry counts as usable.
        if (currentCatalogItem != null) {
            if (!currentCatalogItem.state
                    .equals(CityInfo.ACTIVE_STATUS_ACTIVE)) {
                activeLayout.setVisibility(View.VISIBLE);
                cityListView.setVisibility(View.GONE);
                updateCityHeader(currentCatalogItem, region);
            } else {
                activeLayout.setVisibility(View.GONE);
                cityListView.setVisibility(View.VISIBLE);
            }
        } else {
            activeLayout.setVisibility(View.GONE);
            cityListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * zone_id -1 marks the nationwide entry. For a real province, cities load asynchronously and
     * the callback fills the list, scrolls to its top and decides between the list and the
     * activation panel.
     */
    private void onProvinceSelected(final CityInfo province) {
        // Load cities
        CommUtil.logDebug(TAG, "province_id = " + province.zone_id);
        if (province.zone_id != -1) {
            loadCities(province.zone_id, new Callback() {
                @Override
                public void onCitiesLoaded() {
                    cityAdapter.clearItems();
                    cityAdapter.appendItems(cities);
                    cityListView.setSelection(0);
                    updateActiveState(province.CN);
                }
            });
        } else {
            // 全国
            if (isAllCatalogActive()) {
                cityAdapter.clearItems();
                cityAdapter.notifyDataSetChanged();
                search(0, 0, keyword, busiType);
                activeLayout.setVisibility(View.GONE);
                cityListView.setVisibility(View.VISIBLE);
            } else {
                activeLayout.setVisibility(View.VISIBLE);
                cityListView.setVisibility(View.GONE);
                updateTravelSummary();
            }

        }
    }

    /**
     * 更新全国旅行社的统计信息
     */
    private void updateTravelSummary() {
        // Does nothing until catalogData exists. The region argument is an empty string here,
        // while updateCityHeader passes a province name into the same format string.
        if (catalogData != null) {
            travelTotalText.setText(catalogData.summary.travelAgentTotal);
            travelActiveNumText.setText(catalogData.summary.applyCount);

            Object[] params2 = { "" };
            Object[] params3 = { catalogData.summary.needCost };
            String label2 = String
                    .format(getActivity()
                            .getResources()
                            .getString(R.string.travel_agent_travel_totaltag2),
                            params2);
            String label3 = String
                    .format(getActivity()
                            .getResources()
                            .getString(R.string.travel_agent_travel_active_cost),
                            params3);
            travelTotalTag2Text.setText(label2);
            travelActiveCostText.setText(label3);
        }
    }

    /**
     * 查找area_id对应的目录条目
     */
    private TravelAgentCatalogDataItem findCatalogItem(String area_id) {
        // Linear scan that returns the first entry whose areaID equals the given id as a string;
        // it returns null when there is no catalog or no match.
        int len = 0;
        if (catalogData != null && catalogData.catalog != null) {
            len = catalogData.catalog.size();
            for (int i = 0; i < len; i++) {
                if (catalogData.catalog.get(i).areaID.equals(area_id)) {
                    return catalogData.catalog.get(i);
                }
            }
        }
        return null;
    }

    /**
     * 获取zone_id对应的激活状态
     */
    private String getActiveStatus(String zone_id) {
        // An area missing from the catalog gets "0", so the province list shows it as not active.
        String status = "0";
        TravelAgentCatalogDataItem item = findCatalogItem(zone_id);
        if (item != null) {
            status = item.state;
        }
        CommUtil.logDebug(TAG, "zone_id = " + zone_id + " active_status = "
                + status);
        return status;
    }

    /**
     * 判断目录是否全部激活
     */
    private boolean isAllCatalogActive() {
        // Returns true when catalogData is null or its catalog list is empty, because the loop
        // then finds no inactive entry.
        if (catalogData != null) {
            int count = catalogData.catalog.size();
            for (int i = 0; i < count; i++) {
                if (!catalogData.catalog.get(i).state
                        .equals(CityInfo.ACTIVE_STATUS_ACTIVE)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The arguments are copied into the fields first, because updateFilterLabels and loadNextPage
     * read the fields. Re-running the pull setup keeps the contact list pullable after panels have
     * been shown over it. The panel is closed, and refreshList restarts paging from page "0".
     */
    private void search(int provincePosition, int cityPosition, String keyword,
            String busyType) {
        ActionBarPullToRefresh.from(getActivity())
                .theseChildrenArePullable(contactsListView).listener(pullListener).setup(pullLayout);
        this.provincePosition = provincePosition;
        this.cityPosition = cityPosition;
        this.keyword = keyword;
        this.busiType = busyType;
        updateFilterLabels(provincePosition, cityPosition);

        dismissFilterPanel();

        refreshList();
    }

    /**
     * Reads the fields rather than the parameters; search sets both to the same values just
     * before. With province 0, zoneCode is cleared and cityPosition becomes -1. Example:
     * provincePosition 0 and cityPosition 4 leave cityPosition -1 and the generic filter label.
     * With a province set, city 0 shows the province name, and an in-range city shows its own
     * name. In those cases zoneCode is left as the caller set it.
     */
    private void updateFilterLabels(int provincePosition, int cityPosition) {
        if (this.provincePosition == 0) { // Unlimited on province
            zoneCode = "";
            setTextOrDefault(getResources()
                    .getString(R.string.contacts_country_filter_local)
                    .toString(), filterLocalText);
            this.cityPosition = -1;
        } else {
            if (this.cityPosition == 0) { // unlimited on city
                setTextOrDefault(provinces.get(this.provincePosition).CN,
                        filterLocalText);
            } else if (cities.size() > this.cityPosition) {
                setTextOrDefault(cities.get(this.cityPosition).CN,
                        filterLocalText);
            }
        }
    }

    /**
     * Both panels hide with busyFilterCallback, which puts filterMode back to NONE once the
     * animation ends. A hide that is already animating is not restarted, and NONE does nothing.
     */
    private void dismissFilterPanel() {
        switch (filterMode) {
        case BUSY_TYPE:
            if (!filterPopup.isAnimating()) {
                filterPopup.hide(busyTypeBg, busyTypeListView, busyFilterCallback,
                        true);
            }
            break;
        case LOCAL:
            if (!filterPopup.isAnimating()) {
                filterPopup.hide(filterLocalBg, filterLocalContent, busyFilterCallback,
                        true);
            }
            break;
        default:
            break;
        }
    }

    /** 主界面分页 */
    private void setupPullListeners() {
        // Paging is driven by the last row becoming visible instead of a pull gesture, and stops
        // once updatePaging clears hasMore.
        contactsPullList
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                    @Override
                    public void onLastItemVisible() {
                        if (hasMore) {
                            loadNextPage();
                        }
                    }
                });

        // Pulling the province list re-fetches only the catalog, which refreshes the activation
        // marks without touching the contact results.
        provincePullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                CommUtil.logDebug(TAG, "onRefresh");
                fetchTravelAgentCatalog();
            }
        });
    }

    /**
     * Depends on requestHelper from initManagers in onCreate and on the views from findViews. The
     * contact list's own pull mode is disabled, because pulling it is handled by the
     * ActionBarPullToRefresh layout set up in findPullLayout. The province list keeps a
     * pull-from-start gesture with a smaller indicator.
     */
    private void setupPullToRefresh() {
        noLimitLabel = getResources().getString(R.string.no_limit).toString();
        requestHelper.setAlertView(alertLayout);
        dialogHelper = new ConfirmDialog(getActivity());
        // pull to refresh
        contactsPullList.setMode(PullToRefreshBase.Mode.DISABLED);
        provincePullList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        provincePullList.getLoadingLayoutProxy().setTextSize(14);
        provincePullList.getLoadingLayoutProxy()
                .setLoadingDrawable(
                        getActivity().getResources().getDrawable(
                                R.drawable.default_ptr_rotate_small));
        provincePullList
                .getLoadingLayoutProxy()
                .setLoadingDrawerablePaddingLeftRight(
                        CommUtil.dpToPx(getActivity(), 15.0F));

        initContactsAdapter();
        initAdapters();
    }

    /**
     * Marks the row as checked and scrolls the list so that row is visible.
     */
    private void selectProvince(int position) {
        provinceAdapter.setCheckedPosition(position);
        provinceListView.setSelection(position);
    }

    /**
     * Cities load asynchronously, so the checked position and scroll are applied right away, while
     * the rows themselves arrive later through the callback.
     */
    private void selectCity(final int position) {
        loadCities(provinces.get(provincePosition).zone_id, new Callback() {
            @Override
            public void onCitiesLoaded() {
                cityAdapter.clearItems();
                cityAdapter.appendItems(cities);
            }
        });
        cityAdapter.setCheckedPosition(position);
        cityListView.setSelection(position);
    }

    /**
     * Nationwide (position 0) has no cities, so the city list is emptied instead of loaded.
     */
    private void selectProvinceAndCity(final int pPosition, final int cPosition) {
        selectProvince(pPosition);
        if (pPosition != 0) {
            selectCity(cPosition);
        } else {
            cityAdapter.clearItems();
        }
    }

    /**
     * Runs once provinces are on screen. With nationwide or a province-wide choice, the zone and
     * label are set at once. With a specific city, or an unset city (-1), cities load first. Every
     * branch ends in loadCachedResult.
     */
    private void restoreSelection() {
        // First restore province
        if (provincePosition == 0) { // position restored from local and is 0
            zoneCode = "";
            setTextOrDefault(getResources()
                    .getString(R.string.contacts_country_filter_local)
                    .toString(), filterLocalText);
            loadCachedResult();
        } else {
            if (cityPosition == 0) { // position restored from local and is 0
                zoneCode = provinces.get(provincePosition).zone_id + "";
                setTextOrDefault(provinces.get(provincePosition).CN,
                        filterLocalText);
                loadCachedResult();
            } else {
                loadCities(provinces.get(provincePosition).zone_id,
                        new Callback() {
                            @Override
                            public void onCitiesLoaded() {
                                cityAdapter.clearItems();
                                cityAdapter.appendItems(cities);
                                // setCityDefault has already tried to replace -1 with the user's
                                // own city. If it is still -1, the user's city is not in this
                                // province, so the filter falls back to the whole province with
                                // cityPosition 0. Example: provincePosition 3 and cityPosition 5
                                // set zoneCode to the zone of cities[5].
                                if (cityPosition == -1) {
                                    cityPosition = 0;
                                    zoneCode = provinces.get(provincePosition).zone_id + "";
                                    setTextOrDefault(provinces.get(provincePosition).CN,
                                            filterLocalText);
                                } else {
                                    zoneCode = cities.get(cityPosition).zone_id
                                            + "";
                                    setTextOrDefault(
                                            cities.get(cityPosition).CN,
                                            filterLocalText);
                                }
                                loadCachedResult();
                            }
                        });
            }
        }

    }

    /**
     * 根据目录更新省状态
     */
    private void refreshProvinceStatus() {
        CityInfo item;
        int count = provinces.size();
        for (int i = 0; i < count; i++) {
            item = provinces.get(i);
            if (i == 0) { // 全国
                if (isAllCatalogActive()) {
                    item.active_status = CityInfo.ACTIVE_STATUS_ACTIVE;
                } else {
                    item.active_status = "0";
                }
                CommUtil.logDebug(TAG, "province = " + item.CN + " status = "
                        + item.active_status);
            } else {
                item.active_status = getActiveStatus(item.zone_id + "");
            }
        }

        provinceAdapter.clearItems();
        provinceAdapter.appendItems(provinces);
    }

    /**
     * Runs on the worker thread and acts only when no position was saved (-1). It defaults to
     * nationwide, then picks the first province whose zone_id equals the user's province zone.
     */
    private void setProvinceDefault() {
        if (provincePosition == -1) {
            provincePosition = 0;
            if (provinces != null) {
                int count = provinces.size();
                for (int i = 0; i < count; i++) {
                    CommUtil.logDebug(TAG, "mProvince id = "
                            + provinces.get(i).zone_id
                            + " mUserProvinceZoneid = " + userProvinceZoneId);
                    if (provinces.get(i).zone_id == userProvinceZoneId) {
                        provincePosition = i;

                        CommUtil.logDebug(TAG, "setProvinceDefault  zone id = "
                                + provinces.get(i).zone_id + " position = "
                                + provincePosition);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Compares each city's zone_id, turned into a string, with the user's zoneId string; a zone_id
     * of 42 matches "42". If nothing matches, cityPosition stays -1.
     */
    private void setCityDefault() {
        if (cityPosition == -1) {
            if (cities != null) {
                int count = cities.size();
                for (int i = 0; i < count; i++) {
                    CommUtil.logDebug(TAG, "mCity id = " + cities.get(i).zone_id
                            + " mUserCityZoneid = "
                            + AppConfig.currentUser.zoneId);
                    if ((cities.get(i).zone_id + "")
                            .equals(AppConfig.currentUser.zoneId)) {
                        cityPosition = i;
                        CommUtil.logDebug(TAG, "setCityDefault  zone id = "
                                + cities.get(i).zone_id + " position = "
                                + cityPosition);
                        break;
                    }
                }
            }
        }
    }

    /**
     * The cache is used only when it carries catalog data. In that case rows, totals, catalog and
     * province marks come from it, catalogLoaded is set so no catalog request follows, and paging
     * resumes from the stored next_page. A missing cache, missing catalog data or a read failure
     * falls back to a network refresh.
     */
    private void loadCachedResult() {
        if (dataManager.hasSearchCache()) {
            try {
                SearchContactsResult result = dataManager.readSearchCache();
                if (result.data.catalogData != null) {
                    contactsListView.setVisibility(View.VISIBLE);
                    contactsAdapter.clearItems();
                    contactsAdapter.addItems(result.data.list);
                    catalogData = result.data.catalogData;
                    totalCount = result.data.total;
                    catalogLoaded = true;
                    updateResultCount(result);
                    refreshProvinceStatus();
                    updatePaging(result.data.next_page);
                } else {
                    // Cache invalid
                    refreshList();
                }
            } catch (ClassNotFoundException e) {
                // Cache invalid
                e.printStackTrace();
                refreshList();
            } catch (IOException e) {
                // Cache invalid
                e.printStackTrace();
                refreshList();
            }
        } else {
            // No cache, fetch from network
            refreshList();
        }
    }

    /**
     * Schedule a refresh on main thread.
     */
    public void scheduleRefresh() {
        // The 200 ms delay is fixed. The handler is bound to the looper of the thread that
        // constructed this fragment, and that is where loadProvinceData starts.
        handler.sendEmptyMessageDelayed(MSG_REFRESH, 200);
    }

    /**
     * MSG_REFRESH reloads provinces. MSG_REFRESH_COMPLETE ends the pull indicator before
     * onRefreshDone releases the loading guard and updates paging.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_REFRESH:
                loadProvinceData();
                break;
            case MSG_REFRESH_COMPLETE:
                pullLayout.setRefreshComplete();
                onRefreshDone();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Every search outcome ends here through stopRefreshing, so the loading guard is always
     * released. After a first-page load, stacking is switched on and then off, which makes the
     * list lay out again from its top. Paging then takes nextPage, which after an error is still
     * the value from the last success.
     */
    private void onRefreshDone() {
        loading = false;
        if (pageIndex.equals("0")) {
            CommUtil.logDebug(TAG, "scrollTo 0");
            if (!contactsPullList.getRefreshableView().isStackFromBottom()) {
                contactsListView.setStackFromBottom(true);
            }
            contactsListView.setStackFromBottom(false);
        }
        updatePaging(nextPage);
        CommUtil.logDebug(TAG, "onRefreshComplete");
    }

    /**
     * Every outcome ends the province pull indicator. The main refresh is stopped here only before
     * the first catalog load, because a search that chained to this request has left its indicator
     * running.
     */
    ApiRequestHelper.ApiCallback catalogCallback = new ApiRequestHelper.ApiCallback() {
        @Override
        public void onServiceError(int code) {
            // Perform when error occurs on calling the service API
            provincePullList.onRefreshComplete();
            if (!catalogLoaded) {
                stopRefreshing();
            }
        }

        @Override
        public void onSuccess(String json) {
            // Perform when calling the service API successfully
            provincePullList.onRefreshComplete();
            // The new catalog is cached together with the current rows, and the province marks are
            // redrawn at once. Only the first load clears the empty view and sets catalogLoaded.
            TravelAgentCatalog catalog = CommUtil
                    .fromJson(json, TravelAgentCatalog.class);
            catalogData = catalog.data;
            saveCache();
            refreshProvinceStatus();
            if (!catalogLoaded) {
                stopRefreshing();
                catalogLoaded = true;
                hideEmptyView();
            }
        }

        @Override
        public void onBusinessError(int code) {
            // Perform when an error occurs on API level
            provincePullList.onRefreshComplete();
            if (!catalogLoaded) {
                stopRefreshing();
            }
        }

        @Override
        public void onParseError(Exception e) {
            // Perform when could not parse JSON data returned from API service
            provincePullList.onRefreshComplete();
            if (!catalogLoaded) {
                stopRefreshing();
            }
        }

        @Override
        public void onNoNetwork() {
            // Perform when could not connect to network
            provincePullList.onRefreshComplete();
            if (!catalogLoaded) {
                stopRefreshing();
            }
        }
    };

    private ApiRequestHelper.ApiCallback searchCallback = new ApiRequestHelper.ApiCallback() {
        @Override
        public void onServiceError(int code) {
            // Perform when error occurs on calling the service API
            showLoadError();
            stopRefreshing();
        }

        @Override
        public void onSuccess(String json) {
            // Perform when calling the service API successfully
            SearchContactsResult result = CommUtil
                    .fromJson(json, SearchContactsResult.class);
            contactsListView.setVisibility(View.VISIBLE);
            // A first page replaces the rows and the total. If the signed-in user appears in the
            // results, that row is removed and the shown total drops by one. Example: total "25"
            // with the user present shows "24", while totalCount keeps "25". The loop breaks right
            // after remove, so iteration does not continue over the changed list.
            if (pageIndex.equals("0")) { // First page
                contactsAdapter.clearItems();
                totalCount = result.data.total;
                for (SearchContactsResultDataItem item : result.data.list) {
                    if (AppConfig.currentUser != null && !TextUtils.isEmpty(AppConfig.currentUser.uid)) {
                        if (AppConfig.currentUser.uid.equals(item.uid)) {
                            result.data.list.remove(item);
                            result.data.total = String
                                    .valueOf(Integer.valueOf(totalCount) - 1);
                            break;
                        }
                    }
                }
                updateResultCount(result);
            }

            // Later pages only append rows; nextPage is held until onRefreshDone passes it to
            // updatePaging.
            nextPage = result.data.next_page;
            contactsAdapter.appendItems(result.data.list);
            hideEmptyView();

            // Before the first catalog load, the refresh indicator stays on and the catalog
            // request is sent; catalogCallback stops refreshing once it answers. Otherwise the
            // refresh ends here and the results are cached.
            if (catalogLoaded) { // Already fetched the catalog
                stopRefreshing();
                saveCache();
            } else {
                fetchTravelAgentCatalog();
            }
        }

        @Override
        public void onBusinessError(int code) {
            // Perform when an error occurs on API level
            stopRefreshing();
            // Only code -1 shows the "no results" state; any other business error just ends the
            // refresh.
            if (code == -1) {
                showEmptyResult();
            }
        }

        @Override
        public void onParseError(Exception e) {
            // Perform when could not parse JSON data returned from API service
            stopRefreshing();
            showLoadError();
        }

        @Override
        public void onNoNetwork() {
            // Perform when could not connect to network
            stopRefreshing();
            showNetworkError();
        }
    };

    /**
     * Takes no parameters. The answer goes to catalogCallback, which may be the end of a chain
     * that a search started.
     */
    private void fetchTravelAgentCatalog() {
        CommUtil.logDebug(TAG, "getTravelAgentCatalog");
        requestHelper.sendRequest(ApiUrls.BASE_URL + ApiUrls.GET_TRAVEL_AGENT_CATALOG, null,
                catalogCallback, true, false);
    }

    /**
     * Does nothing while a request is pending. page_index always comes from pageIndex, and the
     * other filters are sent only when they are set.
     */
    private void loadNextPage() {
        if (!loading) {
            loading = true;
            Map<String, String> params = new HashMap<String, String>();
            params.put("page_index", pageIndex);
            params.put("isSearchTA", "1");
            if (!TextUtils.isEmpty(keyword)) {
                // The keyword is sent with every page and refresh, so later pages and filter
                // changes stay within the search.
                params.put("keyword", keyword);
            }

            if (!TextUtils.isEmpty(zoneCode)) {
                params.put("zonecode", zoneCode);
            }

            // updateBusyType stores the placeholder label for position 0, so comparing with that
            // label keeps "any type" out of the request.
            if (!TextUtils.isEmpty(busiType)
                    && !getResources()
                            .getString(R.string.contacts_country_filter_busy)
                            .toString().equals(busiType)) {
                params.put("busi_type", busiType);
            }
            if (AppConfig.currentUser != null) {
                params.put("uid", AppConfig.currentUser.uid);
            }
            requestHelper.sendRequest(ApiUrls.BASE_URL + ApiUrls.SEARCH_CONTACTS,
                    params, searchCallback, true, false);

        }
    }

    /**
     * With no rows on screen the full-page empty message is shown; otherwise the rows stay and a
     * toast reports the empty result.
     */
    private void showEmptyResult() {
        if (contactsAdapter.getCount() == 0) {
            String noMatchText = getResources().getString(
                    R.string.error_result_empty);
            emptyView.showEmptyMessage(noMatchText, null);
        } else {
            ToastHelper.showErrorToastRes(getActivity(),
                    R.string.error_result_empty, alertLayout);
        }
    }

    private void hideEmptyView() {
        emptyView.hide();
    }

    /**
     * The full-page error offers a retry that restarts from the first page. When rows already
     * exist, only a toast is shown.
     */
    private void showLoadError() {
        if (contactsAdapter.getCount() == 0) {
            emptyView.showNetworkError(new WarnViewController.RetryListener() {
                @Override
                public void onRetry() {
                    refreshList();
                }
            }, null);
        } else {
            ToastHelper.showErrorToastRes(getActivity(),
                    R.string.error_result_empty, alertLayout);
        }
    }

    /**
     * An empty list clears hasMore and hides the footer, leaving pageIndex as it was. A null index
     * changes nothing. "0" means the last page was reached. Any other value shows the "more"
     * footer and becomes the next page, so next_page "2" makes the next last-row event request
     * page "2".
     */
    private void updatePaging(String nextPageIndex) {
        if (contactsAdapter.getCount() == 0) {
            hasMore = false;
            contactsPullList.hideFooter();
        } else {
            if (nextPageIndex != null) {
                if (nextPageIndex.equals("0")) { // no more
                    hasMore = false;
                    contactsPullList.showFooterNoMore();
                } else {
                    contactsPullList.showFooterMore();
                    hasMore = true;
                }
                this.pageIndex = nextPageIndex;
            }
        }
    }

    /**
     * Does not end the refresh directly; it posts MSG_REFRESH_COMPLETE so the handler does the
     * work in order on its thread.
     */
    private void stopRefreshing() {
        handler.sendEmptyMessage(MSG_REFRESH_COMPLETE);
    }

    /**
     * The count view exists only after initHeaderView, hence the null check. A missing data object
     * or empty total shows "0".
     */
    private void updateResultCount(SearchContactsResult result) {
        if (searchNumText != null) {
            if (result.data != null
                    && !TextUtils.isEmpty(result.data.total)) {
                searchNumText.setText(result.data.total);
            } else {
                searchNumText.setText("0");
            }
        }
    }

    /**
     * Same pattern as the other error displays: a full-page state when the list is empty, and a
     * toast that keeps the rows otherwise.
     */
    private void showNetworkError() {
        if (contactsAdapter.getCount() == 0) {
            emptyView.showNoNetwork(null);
        } else {
            ToastHelper.showErrorToastRes(getActivity(), R.string.no_network,
                    alertLayout);
        }
    }

    // Initialize the manager instances
    private void initManagers() {
        requestHelper = new HttpRequester(getActivity());
        filterPopup = new CommentPanelController(false);
        dataManager = DBControl.getInstance(getActivity());
    }

    /**
     * Province and city adapters mark their checked rows from the positions restored in onCreate.
     * The keyword field is filled last, after the adapters.
     */
    private void initAdapters() {
        initProvinceAdapter();
        initCityAdapter();
        initBusyTypeAdapter();
        restoreKeyword();
    }

    private void restoreKeyword() {
        keywordEdit.setText(keyword);
    }

    /**
     * 加载省份
     */
    private void loadProvinceData() {
        // do loading on work thread and notify main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                provinces.clear();
                CityInfo limittedProvince = new CityInfo();
                limittedProvince.CN = noLimitLabel;
                limittedProvince.zone_id = -1;
                provinces.add(limittedProvince);
                provinces.addAll(dataManager.getProvinces());
                CommUtil.logDebug(TAG, "user_zone_id = "
                        + AppConfig.currentUser.zoneId);
                userProvinceZoneId = dataManager
                        .getProvinceZoneId(AppConfig.currentUser.zoneId);
                setProvinceDefault();
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        provinceAdapter.clearItems();
                        provinceAdapter.appendItems(provinces);

                        restoreSelection(); // may reload cities

                        initialized = true;
                        CommUtil.logDebug(TAG, "size= " + provinces.size());
                    }
                });
            }
        }).start();
    }

    /**
     * Position 0 maps to the placeholder label, which loadNextPage leaves out of the request. Any
     * other position uses the option text as busiType.
     */
    private void updateBusyType(int position) {
        if (position != 0) {
            busiType = (String) busyTypeAdapter.getItem(position);
        } else {
            busiType = getResources()
                    .getString(R.string.contacts_country_filter_busy)
                    .toString();
        }
        setTextOrDefault(busiType, filterBusyText);
    }

    /**
     * Options come from a string array resource, and the saved position is checked and labelled
     * straight away, before the first search.
     */
    private void initBusyTypeAdapter() {
        busyTypeAdapter = new SingleChoiceAdapter(getActivity(), getResources()
                .getStringArray(R.array.dlg_busi_type));
        busyTypeListView.setAdapter(busyTypeAdapter);
        busyTypeListView.setDividerHeight(0);
        busyTypeAdapter.setCheckedId(busyTypePosition);
        updateBusyType(busyTypePosition);
    }

    /**
     * Rows use the selected state to show which city is checked; the checked position is set from
     * the restored cityPosition.
     */
    private void initCityAdapter() {
        cityAdapter = new QuickAdapter<CityInfo>(getActivity(),
                R.layout.item_conatcts_filter_local) {
            @Override
            protected void convert(ViewHolder helper, CityInfo item, int position) {
                helper.setText(R.id.tvCityName, item.CN);
                helper.getView(R.id.llItemBg).setBackgroundResource(
                        R.drawable.item_click);
                if (this.getCheckedPosition() == position) {
                    helper.getView(R.id.tvCityName).setSelected(true);
                } else {
                    helper.getView(R.id.tvCityName).setSelected(false);
                }
            }
        };
        cityListView.setAdapter(cityAdapter);
        cityAdapter.setCheckedPosition(cityPosition);
        cityListView.setDividerHeight(0);
    }

    /**
     * Inactive provinces show an icon and a different text color. The checked row gets a white
     * background. Row text is made non-clickable so taps reach the list's item click handler.
     */
    private void initProvinceAdapter() {
        provinceAdapter = new QuickAdapter<CityInfo>(getActivity(),
                R.layout.item_conatcts_filter_local) {
            @Override
            protected void convert(ViewHolder helper, CityInfo item, int position) {
                helper.setText(R.id.tvCityName, item.CN);
                if (item.active_status.equals(CityInfo.ACTIVE_STATUS_ACTIVE)) {
                    helper.getView(R.id.ivUnActive).setVisibility(View.GONE);
                    ((TextView) helper.getView(R.id.tvCityName)).setTextColor(getActivity().getResources().getColorStateList(R.color.text_selector_province_default));
                } else {
                    ((TextView) helper.getView(R.id.tvCityName)).setTextColor(getActivity().getResources().getColorStateList(R.color.text_selector_province_unactive));
                    helper.getView(R.id.ivUnActive).setVisibility(
                            View.VISIBLE);
                }
                helper.getView(R.id.tvCityName).setClickable(false);
                if (this.getCheckedPosition() == position) {
                    CommUtil.logDebug(TAG, "province check = " + position);
                    helper.getView(R.id.llItemBg).setBackgroundResource(
                            R.color.white);
                    helper.getView(R.id.tvCityName).setSelected(true);
                } else {
                    helper.getView(R.id.llItemBg).setBackgroundResource(
                            R.drawable.item_click_gray);
                    helper.getView(R.id.tvCityName).setSelected(false);
                }
            }
        };
        provinceListView.setAdapter(provinceAdapter);
        provinceAdapter.setCheckedPosition(provincePosition);
    }

    /**
     * The count header must exist before the adapter is set, which is why initHeaderView runs
     * first.
     */
    private void initContactsAdapter() {
        initHeaderView();
        contactsAdapter = new QuickAdapter<SearchContactsResultDataItem>(
                getActivity(), R.layout.item_contacts_country) {
            @Override
            protected void convert(ViewHolder helper,
                    SearchContactsResultDataItem item, int position) {
                bindBasicInfo(helper, item);
                bindActions(helper, item);
            }

            // Each bind sets fresh listeners on recycled views so they capture the current row's
            // contact. The message button opens a chat and the home-page area opens the contact's
            // profile, each logging an analytics event.
            private void bindActions(ViewHolder helper,
                    final SearchContactsResultDataItem contact) {
                helper.getView(R.id.ibtnMsg).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AnalyticsUtils.onEventWithLabel(getActivity(),
                                        "XABAt", "名录电话");
                                ScreenSize.set(R.anim.slide_in_right,
                                        R.anim.alpha_out_left);
                                startActivity(MessageChatAcitivty.createIntent(getActivity(),
                                        contact.uid, contact.name,
                                        contact.auth_flag, contact.relation));
                            }
                        });
                helper.getView(R.id.llHomePage).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AnalyticsUtils.onEventWithLabel(getActivity(),
                                        "XABAt", "名录进主页");
                                CommUtil.startActivityWithAnim(
                                        getActivity(),
                                        OtherHomePageActivity.createIntent(
                                                getActivity(), contact.uid));
                            }
                        });
            }

            private void bindBasicInfo(ViewHolder helper,
                    SearchContactsResultDataItem item) {
                helper.setText(R.id.tvName, item.name);
                helper.setText(R.id.tvPosition, item.position);
                bindDepartment(helper, item);
                bindBusyType(helper, item);
                bindCompany(helper, item);
            }

            private void bindCompany(ViewHolder helper,
                    SearchContactsResultDataItem item) {
                helper.setText(R.id.tvCompany, stripTag(item.company));
            }

            // The business-type badge appears only for a non-empty value of at most two
            // characters; longer values hide it.
            private void bindBusyType(ViewHolder helper,
                    SearchContactsResultDataItem item) {
                if (!TextUtils.isEmpty(item.busi_type)
                        && item.busi_type.length() <= 2) {
                    helper.getView(R.id.llBusyType).setVisibility(View.VISIBLE);
                    helper.setText(R.id.tvBusyType, item.busi_type);
                } else {
                    helper.getView(R.id.llBusyType).setVisibility(View.GONE);
                }
            }

            private void bindDepartment(ViewHolder helper,
                    SearchContactsResultDataItem dataItem) {
                if (!TextUtils.isEmpty(dataItem.department)) {
                    helper.getView(R.id.tvDepartment)
                            .setVisibility(View.VISIBLE);
                    helper.setText(R.id.tvDepartment,
                            dataItem.department);
                } else {
                    helper.getView(R.id.tvDepartment).setVisibility(
                            View.GONE);
                }
            }

            // Removes the first tag from the resource array that occurs in the company name.
            // String.replace drops every occurrence of that tag, but later tags are not checked.
            // Example: "ABC X" with tag "X" becomes "ABC ".
            private String stripTag(String company) {
                String[] tags = getResources().getStringArray(
                        R.array.conatcts_filter_tag);
                for (String tag : tags) {
                    if (company.contains(tag)) {
                        company = company.replace(tag, "");
                        break;
                    }
                }
                return company;
            }
        };
        contactsPullList.setAdapter(contactsAdapter);
    }

    /**
     * The header is added to the contact ListView before initContactsAdapter sets the adapter, an
     * order older ListView versions require.
     */
    private void initHeaderView() {
        headerView = getActivity().getLayoutInflater().inflate(
                R.layout.header_contacts_country_search_num, null);
        searchNumText = (TextView) headerView.findViewById(R.id.tvContactsCountrySearchNum);
        contactsListView.addHeaderView(headerView);
    }

    /**
     * 更新所选地区的激活信息
     */
    private void updateCityHeader(TravelAgentCatalogDataItem item, String region) {
        travelTotalText.setText(item.total);
        travelActiveNumText.setText(item.applyCount);

        Object[] params2 = { region };
        Object[] params3 = { item.needCost };
        String label2 = String
                .format(getActivity()
                        .getResources()
                        .getString(R.string.travel_agent_travel_totaltag2),
                        params2);
        String label3 = String
                .format(getActivity()
                        .getResources()
                        .getString(R.string.travel_agent_travel_active_cost),
                        params3);
        travelTotalTag2Text.setText(label2);
        travelActiveCostText.setText(label3);
    }

    /**
     * The contact list starts INVISIBLE and becomes visible only after a successful search or
     * cache load. The empty, error and no-network states all draw into errorLayout through
     * emptyView.
     */
    private void findViews() {
        contactsPullList = (PullToRefreshListView) rootView
                .findViewById(R.id.mlvContactsCounrty);
        contactsListView = contactsPullList.getRefreshableView();
        contactsListView.setVisibility(View.INVISIBLE);
        alertLayout = (LinearLayout) rootView.findViewById(R.id.llAlert);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.llErrorView);
        filterLocalLayout = (RelativeLayout) rootView
                .findViewById(R.id.rlFilterLocal);
        filterBusyLayout = (RelativeLayout) rootView
                .findViewById(R.id.rlFilterBusy);
        filterLocalText = (TextView) rootView
                .findViewById(R.id.tvFilterLocal);
        filterBusyText = (TextView) rootView
                .findViewById(R.id.tvFilterBusy);
        filterLocalBg = (LinearLayout) rootView
                .findViewById(R.id.llFilterLocalBg);
        filterLocalContent = (LinearLayout) rootView
                .findViewById(R.id.llFilterLocalContent);
        provincePullList = (PullToRefreshListView) rootView
                .findViewById(R.id.mlvProvince);
        provinceListView = provincePullList.getRefreshableView();
        cityListView = (ListView) rootView.findViewById(R.id.lvCities);
        busyTypeBg = (LinearLayout) rootView.findViewById(R.id.llFilterBusyTypeBg);
        busyTypeListView = (ListView) rootView.findViewById(R.id.lvBusyType);
        keywordEdit = (EditText) rootView.findViewById(R.id.etContactsFilterKey);
        filterLeftLayout = (LinearLayout) rootView.findViewById(R.id.llFilterLeft);
        mainLayout = (RelativeLayout) rootView.findViewById(R.id.rlMain);
        searchButton = (Button) rootView.findViewById(R.id.btnSearch);
        emptyView = new WarnViewController(getActivity(), errorLayout, -1);

        findActiveViews();
        findPullLayout();
    }

    private void findActiveViews() {
        activeLayout = (RelativeLayout) rootView.findViewById(R.id.rlActive);
        travelTotalText = (TextView) rootView.findViewById(R.id.tvTravelTotal);
        travelTotalTag2Text = (TextView) rootView.findViewById(R.id.tvTravelTotalTag2);
        travelActiveNumText = (TextView) rootView.findViewById(R.id.tvTravelActiveNum);
        travelActiveCostText = (TextView) rootView.findViewById(R.id.tvTravelActiveCost);
    }

    /**
     * The contact list is the only pullable child, and a pull calls pullListener. search and both
     * animation callbacks run this same setup again.
     */
    private void findPullLayout() {
        pullLayout = (PullToRefreshLayout) rootView
                .findViewById(R.id.ptr_layout);
        ActionBarPullToRefresh.from(getActivity())
                .theseChildrenArePullable(contactsListView).listener(pullListener).setup(pullLayout);
    }

    /**
     * Reads the values onPause wrote; the keyword is restored to the field later by
     * restoreKeyword.
     */
    private void restoreSavedState() {
        this.cityPosition = AppPrefs.getCountryFilterLocalC(getActivity());
        this.provincePosition = AppPrefs.getCountryFilterLocalP(getActivity());
        this.busyTypePosition = AppPrefs.getCountryFilterBusyType(getActivity());
        this.keyword = AppPrefs.getCountryFilterKey(getActivity());
    }

    /**
     * The rows are copied now, but pageIndex, totalCount and catalogData are read when the worker
     * runs. The stored next_page is pageIndex, which loadCachedResult later passes to
     * updatePaging.
     */
    private void saveCache() {
        final List<SearchContactsResultDataItem> items = new ArrayList<SearchContactsResultDataItem>(
                contactsAdapter.getItems());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Nothing is cached when the list is empty. The rows are copied on the calling
                // thread; writing happens on a worker thread.
                if (items.size() > 0) {
                    SearchContactsResult result = new SearchContactsResult();
                    SearchContactsResultData data = new SearchContactsResultData();
                    data.list = items;
                    data.next_page = pageIndex;
                    data.total = totalCount;
                    if (catalogData != null) {
                        data.catalogData = catalogData;
                    }
                    result.data = data;
                    dataManager.saveSearchCache(result);
                }
            }
        }).start();
    }

    /**
     * Persists the filter positions and keyword for restoreSavedState, ends the analytics timing
     * started in onResume, and stops any pull indicator still showing.
     */
    @Override
    public void onPause() {
        AppPrefs.setCountryFilterBusyType(getActivity(), busyTypePosition);
        AppPrefs.setCountryFilterKey(getActivity(), keyword);
        AppPrefs.setCountryFilterLocalP(getActivity(), provincePosition);
        AppPrefs.setCountryFilterLocalC(getActivity(), cityPosition);
        AnalyticsUtils.onEventEnd(getActivity(), "XAB", "名录");
        AnalyticsUtils.onPageEnd(getActivity(), TAG);
        pullLayout.setRefreshComplete();
        super.onPause();
    }

    /**
     * A header tap first starts closing any open panel. A new panel opens only when filterMode is
     * already NONE, so a tap while a panel is open just closes it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rlFilterLocal:
            if (initialized) {
                dismissFilterPanel();
                if (filterMode == FilterMode.NONE) {
                    filterMode = FilterMode.LOCAL;
                    toggleLocalFilter();
                }
            }
            break;
        case R.id.rlFilterBusy:
            if (initialized) {
                dismissFilterPanel();
                if (filterMode == FilterMode.NONE) {
                    filterMode = FilterMode.BUSY_TYPE;
                    toggleBusyFilter();
                }
            }
            break;
        case R.id.btnSearch:
            // The keyword is read from the field here before the search runs.
            keyword = keywordEdit.getText().toString();
            CommUtil.hideKeyboard(getActivity(), keywordEdit);
            keywordEdit.clearFocus();
            search(provincePosition, cityPosition, keyword, busiType);
            break;
        case R.id.llFilterBusyTypeBg:
            dismissFilterPanel();
            break;
        case R.id.llFilterLocalBg:
            dismissFilterPanel();
            break;
        case R.id.btnTravelActive:
            onActivateClick();
            break;
        default:
            break;
        }
    }

    /**
     * 激活按钮点击事件
     */
    private void onActivateClick() {
        // The cost is the nationwide summary cost when nationwide is checked; otherwise it comes
        // from the catalog entry of the province whose cities loaded last. Example: jifen "30"
        // against cost 50 opens the "not enough points" dialog. Any exception, such as an
        // unparsable number or missing catalog data, ends the method without a dialog.
        try {
            int currentJifen = Integer.parseInt(AppConfig.currentUser.jifen);
            int needCost = 0;
            String activeAreaLabel = "";
            if (provinceAdapter.getCheckedPosition() == 0) { // 全国
                needCost = Integer.parseInt(catalogData.summary.needCost);
                activeAreaLabel = getResources().getString(R.string.area_quanguo);
            } else {
                needCost = Integer.parseInt(currentCatalogItem.needCost);
                activeAreaLabel = provinces.get(provinceAdapter
                        .getCheckedPosition()).CN;
            }

            if (currentJifen < needCost) { // 积分不足
                showNotEnoughDialog(activeAreaLabel, needCost + "");
            } else {
                showActivateDialog(activeAreaLabel, needCost + "");
            }
        } catch (NullPointerException e) {
        } catch (Exception e) {
        }
    }

    /**
     * 显示激活确认框
     */
    private void showActivateDialog(String name, String cost) {
        // The area name and cost fill the message. Only confirm acts, by sending the activation
        // request.
        Object[] params = { name, cost };
        String msg = String.format(
                getResources().getString(
                        R.string.travel_agent_travel_activing_dlg), params);
        String btn1 = getResources().getString(
                R.string.travel_agent_travel_activing_dlg_cancel);
        String btn2 = getResources().getString(
                R.string.travel_agent_travel_activing_dlg_confirm);
        dialog = dialogHelper.createDialog(msg, btn1, btn2,
                new ConfirmDialog.ConfirmListener() {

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

    /**
     * 积分不足，显示提示框
     */
    private void showNotEnoughDialog(String name, String cost) {
        // Confirming here shares the app instead of activating; cancel does nothing.
        Object[] params = { name, cost };
        String msg = String
                .format(getResources()
                        .getString(
                                R.string.travel_agent_travel_activing_noenough_dlg),
                        params);
        String btn1 = getResources()
                .getString(
                        R.string.travel_agent_travel_activing_noenough_dlg_cancel);
        String btn2 = getResources()
                .getString(
                        R.string.travel_agent_travel_activing_noenough_dlg_confirm);
        dialog = dialogHelper.createDialog(msg, btn1, btn2,
                new ConfirmDialog.ConfirmListener() {

                    @Override
                    public void onConfirm() {
                        ShareLauncher.shareApp(getActivity());
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        dialog.show();
    }

    /************************************************************************/
    /* launching the activate api */
    /************************************************************************/

    private void requestActivate() {
        // Nationwide sends access_all=1. Otherwise the area id of currentCatalogItem is sent, as
        // set by the last loadCities. A loading message is shown while the request runs.
        Map<String, String> params = new HashMap<String, String>();
        if (provinceAdapter.getCheckedPosition() == 0) { // 全国
            params.put("access_all", "1");
        } else { // 选中的城市
            params.put("area_ids", currentCatalogItem.areaID);
        }
        requestHelper.setLoadingMessage(
                getResources().getString(R.string.travel_agent_travel_activing))
                .sendRequest(ApiUrls.BASE_URL + ApiUrls.ACTIVE_TRAVEL_AGENT_CATALOG,
                        params, activeCallback, true, false);
    }

    /**
     * Every outcome clears the loading message and dismisses the loading display. Only success
     * changes points or catalog state.
     */
    private ApiRequestHelper.ApiCallback activeCallback = new ApiRequestHelper.ApiCallback() {
        @Override
        public void onServiceError(int code) {
            // Perform when error occurs on calling the service API
            requestHelper.setLoadingMessage("");
            requestHelper.dismissLoading();
        }

        @Override
        public void onSuccess(String json) {
            // Perform when calling the service API successfully
            requestHelper.setLoadingMessage("");
            requestHelper.dismissLoading();
            TravelAgentCatalogActive activeResult = CommUtil
                    .fromJson(json, TravelAgentCatalogActive.class);
            // The server-reported cost is subtracted from the locally stored points, and the user
            // is saved again. Example: jifen "80" with cost "50" becomes "30".
            int needCost = Integer.parseInt(activeResult.data.cost);
            int currentJifen = Integer.parseInt(AppConfig.currentUser.jifen);
            AppConfig.currentUser.jifen = (currentJifen - needCost) + "";
            //更新shareprefences的缓存
            AppPrefs.saveLoginUser(getActivity(), AppConfig.currentUser);
            applyActivation(activeResult);
            CommUtil.logDebug(TAG, "response_json_string = " + json);

        }

        @Override
        public void onBusinessError(int code) {
            // Perform when an error occurs on API level
            requestHelper.setLoadingMessage("");
            requestHelper.dismissLoading();
        }

        @Override
        public void onParseError(Exception e) {
            // Perform when could not parse JSON data returned from API service
            requestHelper.setLoadingMessage("");
            requestHelper.dismissLoading();
        }

        @Override
        public void onNoNetwork() {
            // Perform when could not connect to network
            requestHelper.setLoadingMessage("");
            requestHelper.dismissLoading();
        }
    };

    /**
     * 更新目录（根据激活的目录） 1.目录（对应省的status） 2.省状态更新 3.地区有限时（刷新该地区）
     */
    private void applyActivation(TravelAgentCatalogActive activeResult) {
        if (catalogData != null) {
            // Every catalog entry is set active or "0" by whether its areaID occurs as a whole id
            // in either id string. The cache, province rows and visible panel are then brought
            // in line.
            int catalogSize = catalogData.catalog.size();
            for (int i = 0; i < catalogSize; i++) {
                String areaId = catalogData.catalog.get(i).areaID;
                if (CommUtil.containsId(activeResult.data.accessibleBefore, areaId)
                        || CommUtil.containsId(activeResult.data.accessibleNew, areaId)) {
                    catalogData.catalog.get(i).state = CityInfo.ACTIVE_STATUS_ACTIVE;
                } else {
                    catalogData.catalog.get(i).state = "0";
                }
            }
            saveCache();
            refreshProvinceStatus();
            // The panel is recomputed for the province checked in the adapter, which hides the
            // activation panel once its area is active.
            updateForProvince(provinceAdapter.getCheckedPosition());
        }
    }

    /**
     * 根据province的选择刷新（list或者激活信息）
     */
    private void updateForProvince(int checkPosition) {
        // Nationwide shows the city list only when every catalog entry is active, and otherwise
        // the nationwide summary. Any other index goes through updateActiveState with that
        // province's name.
        if (checkPosition == 0) {// 全国
            if (isAllCatalogActive()) {
                activeLayout.setVisibility(View.GONE);
                cityListView.setVisibility(View.VISIBLE);
            } else {
                activeLayout.setVisibility(View.VISIBLE);
                cityListView.setVisibility(View.GONE);
                updateTravelSummary();
            }
        } else {
            updateActiveState(provinces.get(checkPosition).CN);
        }
    }

    /**
     * Before showing, the panel's adapters are synced with the saved positions, so an unapplied
     * tap from an earlier visit is not left checked. Hiding uses busyFilterCallback, which resets
     * filterMode.
     */
    private void toggleLocalFilter() {
        if (!filterPopup.isShown()) {
            selectProvinceAndCity(provincePosition, cityPosition);
            filterPopup.show(filterLocalBg, filterLocalContent,
                    true, localFilterCallback);
        } else {
            if (!filterPopup.isAnimating()) {
                filterPopup.hide(filterLocalBg, filterLocalContent,
                        busyFilterCallback, true);
            }
        }
    }

    /**
     * Re-checks the saved type before showing, so a choice that was never applied is not left
     * marked.
     */
    private void toggleBusyFilter() {
        if (!filterPopup.isShown()) {
            busyTypeAdapter.setCheckedId(busyTypePosition);
            filterPopup.show(busyTypeBg, busyTypeListView,
                    true, localFilterCallback);
        } else {
            if (!filterPopup.isAnimating()) {
                filterPopup.hide(busyTypeBg, busyTypeListView,
                        busyFilterCallback, true);
            }
        }
    }

    /**
     * Runs when a show animation finishes, for either panel. It sets the city list or activation
     * panel for provincePosition and makes the contact list pullable again.
     */
    private FilterAnimation.AnimationCallback localFilterCallback = new FilterAnimation.AnimationCallback() {
        @Override
        public void onFinished() {
            updateForProvince(provincePosition);
            ActionBarPullToRefresh.from(getActivity())
                    .theseChildrenArePullable(contactsListView).listener(pullListener).setup(pullLayout);
        }
    };

    /**
     * Runs when any hide animation ends. Resetting filterMode here is what lets the next header
     * tap open a panel.
     */
    private FilterAnimation.AnimationCallback busyFilterCallback = new FilterAnimation.AnimationCallback() {
        @Override
        public void onFinished() {
            filterMode = FilterMode.NONE;
            ActionBarPullToRefresh.from(getActivity())
                    .theseChildrenArePullable(contactsListView).listener(pullListener).setup(pullLayout);
        }
    };

    /** A pull on the contact list reloads the first page. */
    private OnRefreshListener pullListener = new OnRefreshListener() {
        @Override
        public void onRefreshStarted(View view) {
            refreshList();
        }
    };

    /**
     * Shared entry point for search, pull, retry and cache fallback. The indicator is shown before
     * paging resets, and loadNextPage's guard still blocks a second request while one is pending.
     */
    private void refreshList() {
        // Page "0" requests the first page.
        pullLayout.setRefreshing(true);
        pageIndex = "0";
        loadNextPage();
    }

    /**
     * Called on the UI thread after loadCities has replaced cities, and never called if the
     * fragment was detached.
     */
    interface Callback {
        void onCitiesLoaded();
    }
}
