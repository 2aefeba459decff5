package com.pelrirex.xunjia.common.peer_new;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.customviews.AlertView;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.share.ShareHelper;
import com.pelrirex.xunjia.common.frame.data.prefs.UserStore;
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
import com.pelrirex.xunjia.common.peer.contacts.FindContactsActivity;
import com.pelrirex.xunjia.common.peer.contacts.entities.contacts.SearchContactsResult;
import com.pelrirex.xunjia.common.peer.contacts.entities.contacts.SearchContactsResultData;
import com.pelrirex.xunjia.common.peer.contacts.entities.contacts.SearchContactsResultDataItem;
import com.pelrirex.xunjia.common.peer.contacts.entities.contacts.TravelAgentCatalog;
import com.pelrirex.xunjia.common.peer.contacts.entities.contacts.TravelAgentCatalogActive;
import com.pelrirex.xunjia.common.peer.contacts.entities.contacts.TravelAgentCatalogData;
import com.pelrirex.xunjia.common.peer.contacts.entities.contacts.TravelAgentCatalogDataItem;
import com.pelrirex.xunjia.common.peer_new.model.CatalogInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Is started either through createPublishIntent, for picking contacts, or through
 * createEventIntent, for browsing one catalog. The fields below fall into paging state, filter
 * state, selection state and catalog state.
 */
public class ContactsCountryNewActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ContactsCountryFragment";
    /**
     * Request code for the tip activity started from init; onActivityResult finishes this screen
     * when that activity returns result code 102.
     */
    private static final int REQUESTCODE_CONFIRMSEND = 101;
    /**
     * Contacts ticked in selection mode. confirmSelection returns them as a comma-joined uid
     * string and as a serialized list. A first page clears them unless resetPaging is set.
     */
    private List<SearchContactsResultDataItem> selectedContacts = new ArrayList<SearchContactsResultDataItem>();
    /**
     * Replaced in readExtras by the caller's "lastSelectList" extra, so it can be null when that
     * extra is absent; every read below checks for null first. Rows whose uid matches an entry are
     * ticked again when they are bound.
     */
    private List<SearchContactsResultDataItem> lastSelectedContacts = new ArrayList<SearchContactsResultDataItem>();
    /**
     * Cost per picked contact from the caller. updateSelectedCount multiplies it by the selection
     * size, so with 3 picked and 2 per pick the summary shows 6. It stays 0 outside selection
     * mode.
     */
    private int jifenPickNum = 0;
    private LoadingDialog httpHelper;
    /**
     * next_page of the last successful search answer. onRefreshDone hands it to updateLoadMore,
     * which copies it into pageIndex.
     */
    private String nextPage;
    /**
     * Sent as page_index. "0" marks a first page: requestContacts lets it through even while
     * isLoading is set, and the success path then clears the list and the selection. The field is
     * null until resetAndSearch first sets it.
     */
    private String pageIndex;
    /**
     * Set by updateLoadMore from next_page; the last-item listener asks for another page only
     * while it is true.
     */
    private boolean hasMorePages;
    private CommentPanelController filterPopup;
    /**
     * True only between a search-button tap and the end of the resetAndSearch that it starts, so
     * only that first page picks up the typed keyword.
     */
    private boolean isSearching = false;
    /**
     * Keyword fixed on each first page and reused by the later pages of the same search, so
     * scrolling keeps the filter even after isSearching is cleared.
     */
    private String pagingKeyword = "";

    /**
     * Builds the selection-mode intent. It does not put "isOpen", so init reads the default true
     * and does not start the open-tip activity.
     */
    public static Intent createPublishIntent(Context context,boolean isFromPublishGroupMsgActivity, int jifenPickNum, Serializable selectList,CatalogInfo.Catalog catalog) {
        Intent iGroupMsgActivity = new Intent(context, ContactsCountryNewActivity.class);
        iGroupMsgActivity.putExtra("isFromPublishGroupMsgActivity", isFromPublishGroupMsgActivity);
        iGroupMsgActivity.putExtra("jifenPickNum", jifenPickNum);
        iGroupMsgActivity.putExtra("lastSelectList", selectList);
        iGroupMsgActivity.putExtra("catalog", catalog);
        return iGroupMsgActivity;
    }

    /**
     * Builds the browsing intent for one catalog. Passing isOpen false makes init start
     * TravelAgentCatalogOpenTipActivity for a result first; provinceName becomes part of the
     * title.
     */
    public static Intent createEventIntent(Context context, boolean isOpen, 
            CatalogInfo.Catalog catalog, CatalogInfo.EventShare eventShare, 
            CatalogInfo.EventData eventData, String provinceName) {
        Intent intent = new Intent(context, ContactsCountryNewActivity.class);
        intent.putExtra("isOpen", isOpen);
        intent.putExtra("catalog", catalog);
        intent.putExtra("eventShare", eventShare);
        intent.putExtra("eventData", eventData);
        intent.putExtra("provinceName", provinceName);
        return intent;
    }

    private BaseListAdapter<SearchContactsResultDataItem> contactsAdapter;
    private PullToRefreshListView contactsRefreshList;
    private ListView contactsList;
    private RelativeLayout filterLocalLayout, filterBusyLayout, mainLayout;
    private TextView filterLocalText, filterBusyText;
    private LinearLayout filterLocalBg, filterLocalContent, filterBusyBg;
    private ListView provinceList, cityList, busyTypeList;
    private EditText keywordEdit;
    private PullToRefreshListView provinceRefreshList;
    private BaseListAdapter<CityInfo> provinceAdapter;
    private BaseListAdapter<CityInfo> cityAdapter;
    private Button searchButton;
    private FilterListAdapter busyTypeAdapter;
    private LinearLayout alertLayout3, errorLayout;
    private LinearLayout filterLeft;
    private View headerView;
    private TextView searchNumText;
    private RelativeLayout sendMsgLayout;
    private RelativeLayout selectConfirmLayout = null;
    private LinearLayout jifenWarnLayout = null;
    private TextView jifenWarnText = null;
    private TextView selectedNumText = null;
    private TextView confirmText = null;
    private boolean isCatalogLoaded = false;
    private RelativeLayout activeLayout;
    private TextView travelTotalText, travelTotalTagText, activeNumText, activeCostText;
    private TextView titleText;
    private ImageView backImage, titleRightImage;
    private String keyword = "";
    private String zoneCode = "";
    /**
     * Position, not zone id, in cities. -1 asks setDefaultCity to pick the user's own city on the
     * next load, and 0 is the synthetic "all" row. Restored by readExtras and saved in onPause.
     */
    private int selectedCity;
    /**
     * Position in provinces, with 0 the synthetic "all" row. -1 asks setDefaultProvince to choose
     * the user's province. Restored by readExtras and saved in onPause.
     */
    private int selectedProvince;
    /**
     * Index 0 is a synthetic "all" row with zone_id -1, and the stored provinces follow it. The
     * list is refilled on a background thread in loadProvinces, so the UI reads it only after that
     * thread posts back.
     */
    private List<CityInfo> provinces = new ArrayList<CityInfo>();
    private List<CityInfo> cities = new ArrayList<CityInfo>();
    private ContactsStore dataManager;
    /**
     * Set once the province adapter is filled; taps on the two filter tabs are ignored until then.
     */
    private boolean isProvinceReady = false;
    /**
     * True from the moment a request is sent until onRefreshDone runs through handler message 2;
     * while it is set, requestContacts sends no further page.
     */
    private boolean isLoading;
    private int searchSeq; // the last contacts request sent; answers to earlier ones are dropped
    private String allText;
    private AlertView emptyViewHelper;
    /**
     * total of the last first page, kept for saveContactsCache.
     */
    private String totalCount = "";
    /**
     * Set only by handler message 4. While it is true, a first page keeps selectedContacts instead
     * of clearing them. resetAndSearch sets it back to false.
     */
    private boolean resetPaging = false;
    private PullToRefreshLayout pullToRefreshLayout;
    private boolean isFromPublish = false;
    private CatalogInfo.Catalog currentCatalog;
    private CatalogInfo.EventShare eventShare;
    private CatalogInfo.EventData eventData;
    private ConfirmDialog2 dialogHelper;
    private Dialog dialog;
    private String provinceName;

    /**
     * Which filter popup is open. A tab opens a popup only from NONE, and hideFilterCallback
     * returns the state to NONE once a popup has been hidden.
     */
    enum FilterState {
        NONE, LOCAL, BUSY_TYPE
    }

    /**
     * Position in the business-type list; 0 is the placeholder row that means no business-type
     * filter.
     */
    private int busyTypeIndex = 0;
    /**
     * Province zone id that ContactsStore maps from the user's zone; setDefaultProvince looks for
     * a province with this id.
     */
    private int userProvinceZoneId = 0;
    /**
     * Catalog entry for the province whose cities were loaded last. loadCities sets it on its
     * worker thread. It is null when the catalog has not loaded or has no entry for that province.
     */
    private TravelAgentCatalogDataItem currentAreaCatalog = null;
    private FilterState filterState = FilterState.NONE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setupLayout(savedInstanceState, R.layout.activity_contacts_country_new,
                0);
    }

    @Override
    public void init() {
        // readExtras must run before initViews, which branches on isFromPublish and puts
        // provinceName into the title.
        super.init();
        readExtras();
        initHelpers();
        initViews();
        // "isOpen" defaults to true, so only an intent that explicitly passes false, as
        // createEventIntent can, shows the tip screen first.
        if (!getIntent().getBooleanExtra("isOpen", true)) {
            startActivityForResult(
                    TravelAgentCatalogOpenTipActivity.createIntent(this,
                            currentCatalog, eventShare, eventData),
                    REQUESTCODE_CONFIRMSEND);
        }
        // Set here, before initData posts the province load, because loadProvinces uses it as the
        // label of the "all" province row.
        allText = getResources()
                .getString(R.string.type_recommend_contacts_all).toString();
        httpHelper.setAlertLayout(alertLayout3);
        dialogHelper = new ConfirmDialog2(this);
        // The contacts list has its own pull gesture turned off: refreshing is shown by the
        // action-bar PullToRefreshLayout, and further pages come from the last-item listener. The
        // province list pulls from the top to refetch the catalog.
        contactsRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
        provinceRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        provinceRefreshList.getLoadingLayoutProxy().setTextSize(14);
        provinceRefreshList.getLoadingLayoutProxy().setLoadingDrawable(
                getResources().getDrawable(R.drawable.default_ptr_rotate_small));
        provinceRefreshList
                .getLoadingLayoutProxy()
                .setLoadingDrawerablePaddingLeftRight(AppUtils.dpToPx(this, 15.0F));
        // Has to follow initViews, since initHeader adds the total-count header to contactsList
        // before the adapter is attached.
        initContactsAdapter();
        // Uses selectedProvince, selectedCity and keyword, which readExtras restored earlier.
        initFilterAdapters();
        bindEvents();
    }

    private void initViews() {
        backImage = (ImageView) findViewById(R.id.ivBack);
        titleText = (TextView) findViewById(R.id.tvTitle);
        selectConfirmLayout = (RelativeLayout) findViewById(R.id.rlSelectConfirm);
        jifenWarnLayout = (LinearLayout) findViewById(R.id.llJifenWarn);
        jifenWarnText = (TextView) findViewById(R.id.tvJifenWarn);
        selectedNumText = (TextView) findViewById(R.id.tvNum);
        confirmText = (TextView) findViewById(R.id.tvConfirm);
        contactsRefreshList = (PullToRefreshListView) findViewById(R.id.mlvContactsCounrty);
        contactsList = contactsRefreshList.getRefreshableView();
        // Stays invisible until the first successful search answer makes it visible.
        contactsList.setVisibility(View.INVISIBLE);
        alertLayout3 = (LinearLayout) findViewById(R.id.llAlert);
        errorLayout = (LinearLayout) findViewById(R.id.llErrorView);
        filterLocalLayout = (RelativeLayout) findViewById(R.id.rlFilterLocal);
        filterBusyLayout = (RelativeLayout) findViewById(R.id.rlFilterBusy);
        filterLocalText = (TextView) findViewById(R.id.tvFilterLocal);
        filterBusyText = (TextView) findViewById(R.id.tvFilterBusy);
        filterLocalBg = (LinearLayout) findViewById(R.id.llFilterLocalBg);
        filterLocalContent = (LinearLayout) findViewById(R.id.llFilterLocalContent);
        provinceRefreshList = (PullToRefreshListView) findViewById(R.id.mlvProvince);
        provinceList = provinceRefreshList.getRefreshableView();
        cityList = (ListView) findViewById(R.id.lvCities);
        filterBusyBg = (LinearLayout) findViewById(R.id.llFilterBusyTypeBg);
        busyTypeList = (ListView) findViewById(R.id.lvBusyType);
        keywordEdit = (EditText) findViewById(R.id.etContactsFilterKey);
        filterLeft = (LinearLayout) findViewById(R.id.llFilterLeft);
        mainLayout = (RelativeLayout) findViewById(R.id.rlMain);
        searchButton = (Button) findViewById(R.id.btnSearch);
        titleRightImage = (ImageView) findViewById(R.id.ivTitleRight);
        sendMsgLayout = (RelativeLayout) findViewById(R.id.rl_contacts_country_send_msg);
        titleRightImage.setVisibility(View.VISIBLE);
        titleRightImage.setImageResource(R.drawable.contacts_country_search);
        titleRightImage.setPadding(AppUtils.dpToPx(this, 15.0F), 0, 0, 0);
        emptyViewHelper = new AlertView(this, errorLayout, -1);
        
        provinceRefreshList.setVisibility(View.GONE);
        // In selection mode the title changes, the confirm bar appears and the search icon and
        // send-message entry are hidden. The jifenWarnLayout stays hidden until
        // updateSelectionSummary finds more picks than the user's jifen allows.
        if (isFromPublish) {
            titleText.setText(R.string.publish_groupmsg_select_title);
            selectConfirmLayout.setVisibility(View.VISIBLE);
            jifenWarnLayout.setVisibility(View.GONE);
            confirmText.setOnClickListener(this);
            titleRightImage.setVisibility(View.GONE);
            sendMsgLayout.setVisibility(View.GONE);
        } else {
            titleText.setText(provinceName + "同业名录");
            selectConfirmLayout.setVisibility(View.GONE);
        }
        initActiveViews();
        initPullToRefresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 102 from the tip activity closes this screen as well.
        if(requestCode == REQUESTCODE_CONFIRMSEND && resultCode == 102) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onPageStart(this, TAG);
        Analytics.onEventStart(this, "XAB", "名录");
    }

    private void bindEvents() {
        filterLocalLayout.setOnClickListener(this);
        filterBusyLayout.setOnClickListener(this);
        filterLocalBg.setOnClickListener(this);
        filterBusyBg.setOnClickListener(this);
        backImage.setOnClickListener(this);
        titleRightImage.setOnClickListener(this);
        sendMsgLayout.setOnClickListener(this);
        bindListViewEvents();
        bindFilterEvents();
        findViewById(R.id.btnTravelActive).setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        // Saves the filter so that readExtras restores the same keyword, province and city the
        // next time the screen opens.
        UserStore.saveKeyword(this, keyword);
        UserStore.saveProvince(this, selectedProvince);
        UserStore.saveCity(this, selectedCity);
        Analytics.onEventEnd(this, "XAB", "名录");
        Analytics.onPageEnd(this, TAG);
        // Stops the action-bar refresh indicator so it is not left running while the screen is
        // paused.
        pullToRefreshLayout.setRefreshComplete();
        super.onPause();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ivBack:
            finish();
            break;
        case R.id.tvConfirm:
            confirmSelection();
            break;
        case R.id.rl_contacts_country_send_msg:
            openPublishGroup();
            break;
        case R.id.ivTitleRight:
            AppUtils.startActivity(this, new Intent(this,
                    FindContactsActivity.class));
            break;
        case R.id.rlFilterLocal:
            // Any open popup is hidden first. A new popup opens only if filterState reads NONE
            // after that call, so a tap on a tab whose popup is open just closes it.
            if (isProvinceReady) {
                hideFilterPopup();
                if (filterState == FilterState.NONE) {
                    filterState = FilterState.LOCAL;
                    showLocalFilter();
                }
            }
            break;
        case R.id.rlFilterBusy:
            if (isProvinceReady) {
                hideFilterPopup();
                if (filterState == FilterState.NONE) {
                    filterState = FilterState.BUSY_TYPE;
                    toggleBusyFilter();
                }
            }
            break;
        case R.id.btnSearch:
            // isSearching is set before applyFilter so that the first page it requests carries the
            // keyword; resetAndSearch clears the flag again right after sending.
            isSearching = true;
            keyword = keywordEdit.getText().toString();
            AppUtils.hideKeyboard(this, keywordEdit);
            keywordEdit.clearFocus();
            applyFilter(selectedProvince, selectedCity, keyword, busyType);
            break;
        case R.id.llFilterBusyTypeBg:
            hideFilterPopup();
            break;
        case R.id.llFilterLocalBg:
            hideFilterPopup();
            break;
        case R.id.btnTravelActive:
            onActivateClick();
            break;
        }
    }

    @Override
    public void initData() {
        // Delays the province load by 200 ms; loadProvinces then runs on the handler's thread and
        // starts its own worker.
        handler.sendEmptyMessageDelayed(0, 200L);
    }

    /**
     * Message codes: 0 loads provinces, 2 ends a refresh, 3 updates the selection summary, and 4
     * requests a first page while keeping the current selection. Because the handler is created
     * with the activity, these run on the UI thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                loadProvinces();
                break;
            case 2:
                pullToRefreshLayout.setRefreshComplete();
                onRefreshDone();
                break;
            case 3:
                updateSelectionSummary();
                break;
            case 4:
                // Unlike resetAndSearch, this path sets resetPaging to true, so onSuccess keeps
                // selectedContacts, and it does not turn on the refresh indicator.
                resetPaging = true;
                pageIndex = "0";
                requestContacts();
                isSearching = false;
                break;
            default:
                break;
            }
        }
    };

    private void requestContacts() {
        // isLoading is cleared only in onRefreshDone, which runs through handler message 2. Every
        // searchCallback path must therefore post notifyRefreshDone, or no further page is ever
        // sent. A first page (a new filter) is sent all the same; the earlier answer is dropped.
        if (!isLoading || "0".equals(pageIndex)) {
            isLoading = true;
            // Each send takes a new number. Only the answer whose number still equals searchSeq
            // reaches searchCallback. For example, if page 2 went out as request 4 and a new
            // filter then sends request 5, the reply to 4 is ignored.
            final int seq = ++searchSeq;
            Map<String, String> p = new HashMap<String, String>();
            p.put("page_index", pageIndex);
            // isSearching is true only for the first-page request started by the search button.
            // resetAndSearch and handler message 4 set it back to false right after
            // requestContacts. Later pages reuse the keyword of their first page, so other
            // searches go out without the keyword.
            if ("0".equals(pageIndex)) {
                pagingKeyword = isSearching ? keyword : "";
            }
            if (!TextUtils.isEmpty(pagingKeyword)) {
                p.put("keyword", pagingKeyword);
            }
            // An empty zoneCode or "-1" sends no zone filter. Choosing the "all" province clears
            // zoneCode in refreshFilterLabels.
            if (!TextUtils.isEmpty(zoneCode) && !"-1".equals(zoneCode)) {
                p.put("zonecode", zoneCode);
            }
            // The business-type placeholder string, which setBusyType uses for position 0, means
            // no filter, so it is not sent as busi_type.
            if (!TextUtils.isEmpty(busyType)
                    && !getResources().getString(R.string.profile_company_busy_type)
                            .toString().equals(busyType)) {
                p.put("busi_type", busyType);
            }
            if (UserSession.userInfo != null) {
                p.put("uid", UserSession.userInfo.uid);
            }
            httpHelper.request(ApiUrls.baseUrl + ApiUrls.contactsSearchUrl, p,
                    new HttpRequest.HttpCallback() {
                        public void deliverSuccess(String json) { if (seq == searchSeq) searchCallback.deliverSuccess(json); }
                        public void deliverHttpError(int code) { if (seq == searchSeq) searchCallback.deliverHttpError(code); }
                        public void deliverStatusError(int status) { if (seq == searchSeq) searchCallback.deliverStatusError(status); }
                        public void deliverParseError(Exception e) { if (seq == searchSeq) searchCallback.deliverParseError(e); }
                        public void deliverNoNetwork() { if (seq == searchSeq) searchCallback.deliverNoNetwork(); }
                    }, true, false);
        }
    }

    /**
     * An empty label falls back to the generic area text; applyUserProvinceDefault relies on this
     * by passing "".
     */
    private void setFilterLabel(String label, TextView text) {
        if (TextUtils.isEmpty(label)) {
            label = getResources().getString(R.string.filter_city_area)
                    .toString();
            text.setText(label);
        } else {
            text.setText(label);
        }
    }

    /**
     * Keeps keyword in step with the edit box, so the search button, the filter clicks and onPause
     * all see the typed text even before a search is run.
     */
    TextWatcher keywordWatcher = new TextWatcher() {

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

    private void bindFilterEvents() {
        keywordEdit.addTextChangedListener(keywordWatcher);
        searchButton.setOnClickListener(this);
        // A touch on the main layout while the keyword box has focus hides the keyboard and
        // consumes that down event. A release calls performClick so the touch still counts as a
        // click.
        mainLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppUtils.logDebug(TAG, "rlMain onTouch" + event.getAction()
                        + keywordEdit.isFocused());
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (keywordEdit.isFocused()) {
                        AppUtils.hideKeyboard(ContactsCountryNewActivity.this,
                                keywordEdit);
                        keywordEdit.clearFocus();
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    v.performClick();
                    break;
                }
                return false;
            }
        });
        // While the keyword box has focus, the filter tabs are swapped for the search button;
        // losing focus swaps them back.
        keywordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                AppUtils.logDebug(TAG, "hasFocus = " + hasFocus);
                if (hasFocus) {
                    hideFilterPopup();
                    filterLeft.setVisibility(View.GONE);
                    searchButton.setVisibility(View.VISIBLE);
                } else {
                    filterLeft.setVisibility(View.VISIBLE);
                    searchButton.setVisibility(View.GONE);
                }
            }
        });

        // Position 0 resets busyType to the placeholder, which means no filter. applyCityFilter
        // then keeps the province and city and restarts paging from the first page.
        busyTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                AppUtils.logInfo(TAG,
                        "lvBusyType setOnItemClickListener position:"
                                + position);
                busyTypeAdapter.setSelectedPosition(position);
                busyTypeIndex = position;
                setBusyType(busyTypeIndex);
                applyCityFilter(selectedCity, keyword, busyType);
            }
        });

        // The tapped position is shifted down by one before it indexes provinces and the province
        // adapter, so position 1 selects provinces[0], the "all" row.
        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                AppUtils.logInfo(TAG,
                        "lvProvince setOnItemClickListener position:"
                                + position);
                provinceAdapter.setSelectedPosition(position - 1);
                // The city selection is cleared because onProvinceSelected replaces the city list.
                cityAdapter.setSelectedPosition(-1);
                onProvinceSelected(provinces.get(position - 1));
            }
        });

        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                AppUtils.logInfo(TAG, "lvCities setOnItemClickListener position:"
                        + position);
                // Province taps change only the adapter's selection, so selectedProvince is synced
                // from it here before the search uses it.
                selectedProvince = provinceAdapter.getSelectedPosition();
                cityAdapter.setSelectedPosition(position);
                // zone_id -1 is the "all" row of the current province. It searches with that
                // province's zone_id (its parent) and shows the generic area label.
                if (cities.get(position).zone_id == -1) {
                    zoneCode = "" + cities.get(position).parent;
                    setFilterLabel(getResources().getString(
                            R.string.filter_city_area), filterLocalText);
                } else {
                    zoneCode = "" + cities.get(position).zone_id;
                    setFilterLabel(cities.get(position).CN, filterLocalText);
                }
                // selectedCity becomes this position. zoneCode, keyword and busyType are read from
                // the fields when requestContacts builds the request.
                applyCityFilter(position, keyword, busyType);
                AppUtils.logDebug(TAG, "zone_id = " + keyword);
            }
        });
    }

    /**
     * The city list is built off the UI thread with a synthetic "all" row (zone_id -1, parent the
     * province) at index 0. That thread also sets currentAreaCatalog. The shared list and
     * selectedCity are updated, and the adapter is refilled in the callback, on the UI thread.
     */
    private void loadCities(final int zone_id, final LoadedCallback callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                final List<CityInfo> loaded = new ArrayList<CityInfo>();
                CityInfo cityInfo = new CityInfo();
                cityInfo.CN = getResources()
                        .getString(R.string.type_recommend_contacts_all)
                        .toString();
                cityInfo.zone_id = -1;
                cityInfo.parent = zone_id;
                loaded.add(cityInfo);
                loaded.addAll(dataManager.getCities(zone_id));
                // Reads catalogData from this worker thread; the result is null when no catalog
                // has loaded yet.
                currentAreaCatalog = findCatalogItem("" + zone_id);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        cities.clear();
                        cities.addAll(loaded);
                        // Runs on the UI thread after cities is replaced. It changes selectedCity
                        // only when that value is -1.
                        setDefaultCity();
                        callback.onLoaded();
                    }
                });

            }
        }).start();
    }

    /**
     * A province whose catalog entry is not active shows the activation panel with its counts
     * instead of its cities. A province with no catalog entry, or no catalog at all, shows the
     * cities.
     */
    private void updateCityState(String provinceName) {
        if (currentAreaCatalog != null) {
            if (!currentAreaCatalog.state
                    .equals(CityInfo.ACTIVE_STATUS_ACTIVE)) {
                activeLayout.setVisibility(View.VISIBLE);
                cityList.setVisibility(View.GONE);
                showCatalogSummary(currentAreaCatalog, provinceName);
            } else {
                activeLayout.setVisibility(View.GONE);
                cityList.setVisibility(View.VISIBLE);
            }
        } else {
            activeLayout.setVisibility(View.GONE);
            cityList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A real province only loads and shows its cities; the search starts when a city row is
     * tapped. The "all" row searches the whole country when every catalog area is active or no
     * catalog has loaded; otherwise it shows the country-wide activation summary.
     */
    private void onProvinceSelected(final CityInfo province) {
        AppUtils.logDebug(TAG, "province_id = " + province.zone_id);
        if (province.zone_id != -1) {
            loadCities(province.zone_id, new LoadedCallback() {

                @Override
                public void onLoaded() {
                    cityAdapter.clear();
                    cityAdapter.addItems(cities);
                    cityList.setSelection(0);
                    updateCityState(province.CN);
                }
            });
        } else {
            if (allCitiesActive()) {
                cityAdapter.clear();
                cityAdapter.notifyDataSetChanged();
                // applyFilter with province 0 clears zoneCode and sets selectedCity to -1 through
                // refreshFilterLabels.
                applyFilter(0, 0, keyword, busyType);
                activeLayout.setVisibility(View.GONE);
                cityList.setVisibility(View.VISIBLE);
            } else {
                activeLayout.setVisibility(View.VISIBLE);
                cityList.setVisibility(View.GONE);
                showActiveSummary();
            }
        }
    }

    /**
     * Fills the activation panel from the catalog summary for the whole country. The place name in
     * the total tag is formatted as an empty string, unlike showCatalogSummary, which passes a
     * name. Nothing changes before the catalog has loaded.
     */
    private void showActiveSummary() {
        if (catalogData != null) {
            travelTotalText
                    .setText(catalogData.summary.travelAgentTotal);
            activeNumText
                    .setText(catalogData.summary.applyCount);
            String text1 = "";
            String text2 = String
                    .format(getResources().getString(R.string.travel_agent_travel_totaltag2),
                            new Object[] { text1 });
            String text3 = String
                    .format(getResources()
                            .getString(
                                    R.string.travel_agent_travel_active_cost),
                            new Object[] { catalogData.summary
                                    .needCost });
            travelTotalTagText
                    .setText(text2);
            activeCostText.setText(text3);
        }
    }

    /**
     * Returns true when no catalog has loaded and when the catalog list is empty; otherwise it
     * returns false at the first entry whose state is not active. For example, states active and
     * "0" give false.
     */
    private boolean allCitiesActive() {
        if (catalogData != null) {
            int size = catalogData.catalog.size();
            for (int i = 0; i < size; i++) {
                if (!catalogData.catalog.get(i).state
                        .equals(CityInfo.ACTIVE_STATUS_ACTIVE)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Stores the whole filter, relabels the area tab, closes any popup and restarts from the first
     * page. The pull layout is set up again on each call so that contactsList stays the pullable
     * child.
     */
    private void applyFilter(int province_position, int city_position,
            String keyword, String busyType) {
        ActionBarPullToRefresh.from(this).theseChildrenArePullable(contactsList)
                .setup(pullToRefreshLayout);
        this.selectedProvince = province_position;
        this.selectedCity = city_position;
        this.keyword = keyword;
        this.busyType = busyType;
        refreshFilterLabels(province_position, city_position);
        hideFilterPopup();
        resetAndSearch();
    }

    /**
     * Changes only selectedCity, then restarts from the first page. The search uses the current
     * values of the zoneCode, keyword and busyType fields.
     */
    private void applyCityFilter(int city_position, String keyword, String busyType) {
        ActionBarPullToRefresh.from(this).theseChildrenArePullable(contactsList)
                .setup(pullToRefreshLayout);
        this.selectedCity = city_position;
        hideFilterPopup();
        resetAndSearch();
    }

    /**
     * Province 0 clears the zone filter and sets selectedCity to -1 so the next city load picks
     * the user's city. City 0 shows the province name. Any other city shows its own name, but only
     * when the index is inside the current list.
     */
    private void refreshFilterLabels(int province_position, int city_position) {
        if (selectedProvince == 0) {
            zoneCode = "";
            setFilterLabel(getResources().getString(R.string.filter_city_area).toString(), filterLocalText);
            selectedCity = -1;
        } else if (selectedCity == 0) {
            setFilterLabel(provinces.get(selectedProvince).CN, filterLocalText);
        } else {
            if (cities.size() > selectedCity) {
                setFilterLabel(cities.get(selectedCity).CN, filterLocalText);
            }
        }
    }

    /**
     * Hides whichever popup filterState names, and only if it is not already hidden;
     * hideFilterCallback then resets the state to NONE.
     */
    private void hideFilterPopup() {
        switch (filterState) {
        case LOCAL:
            if (!filterPopup.isHidden()) {
                filterPopup.hide(filterLocalBg, filterLocalContent, hideFilterCallback, true);
            }
            break;
        case BUSY_TYPE:
            if (!filterPopup.isHidden()) {
                filterPopup.hide(filterBusyBg, busyTypeList, hideFilterCallback, true);
            }
            break;
        default:
            break;
        }

    }

    private void bindListViewEvents() {
        contactsRefreshList
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

                    @Override
                    public void onLastItemVisible() {
                        // The next page is requested only while the server reports more pages;
                        // requestContacts also sends no further page while a request is in flight.
                        if (hasMorePages) {
                            requestContacts();
                        }
                    }
                });

        // Pulling the province list refetches the catalog; catalogCallback ends the pull on every
        // outcome.
        provinceRefreshList
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        AppUtils.logDebug(TAG, "onRefresh");
                        fetchTravelCatalog();
                    }
                });
    }

    /**
     * Called once the provinces are shown. When the intent carried a catalog with a zone_id, it
     * loads that province's cities, selects the "all" row and searches with that zone_id. A
     * zone_id that is not numeric makes parseInt throw; the exception is caught and no search
     * starts from here.
     */
    private void applyUserProvinceDefault() {
            if (currentCatalog != null && !TextUtils.isEmpty(currentCatalog.zone_id)) {
                try {
                    AppUtils.logInfo(TAG, "initFilterUI type currentCatalog： " +
                            currentCatalog.zone_id);
                    loadCities(Integer.parseInt(currentCatalog.zone_id),
                            new LoadedCallback() {
                                @Override
                                public void onLoaded() {
                                    // Position 0 is the synthetic "all" row that loadCities puts
                                    // first.
                                    selectedCity = 0;
                                    cityAdapter.setSelectedPosition(selectedCity);
                                    cityAdapter.clear();
                                    cityAdapter.addItems(cities);
                                    if (currentCatalog != null) {
                                        zoneCode = currentCatalog.zone_id;
                                    }
                                    setFilterLabel("",
                                            filterLocalText);
                                    reloadContacts();
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
    }
    
    /**
     * Row 0 takes the combined state: it is active only when allCitiesActive holds, and otherwise
     * "0". Each other row takes the state of the catalog entry whose areaID equals its zone_id, or
     * "0" when there is none. The adapter is then refilled so the rows redraw.
     */
    private void refreshProvinceStates() {
        int size = provinces.size();
        for (int i = 0; i < size; i++) {
            CityInfo p = provinces.get(i);
            if (i == 0) {
                if (allCitiesActive()) {
                    p.active_status = CityInfo.ACTIVE_STATUS_ACTIVE;
                } else {
                    p.active_status = "0";
                }
                AppUtils.logDebug(TAG, "province = " + p.CN + " status = " + p.active_status);
            } else {
                p.active_status = getActiveStatus("" + p.zone_id);
            }
        }
        provinceAdapter.clear();
        provinceAdapter.addItems(provinces);
    }

    /**
     * Linear search by string equality on areaID. The first match wins, and the result is null
     * when the catalog or its list is missing or nothing matches.
     */
    private TravelAgentCatalogDataItem findCatalogItem(String zone_id) {
        if (catalogData != null) {
            if(catalogData.catalog != null) {
                int size = catalogData.catalog.size();
                for (int i = 0; i < size; i++) {
                    if (catalogData.catalog.get(i).areaID.equals(zone_id)) {
                        return catalogData.catalog.get(i);
                    }
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Falls back to "0", the inactive state, when no catalog entry matches.
     */
    private String getActiveStatus(String zone_id) {
        String active_status = "0";
        TravelAgentCatalogDataItem item = findCatalogItem(zone_id);
        if (item != null) {
            active_status = item.state;
        }
        AppUtils.logDebug(TAG, "zone_id = " + zone_id + " active_status = " + active_status);
        return active_status;
    }

    /**
     * Acts only when selectedProvince is -1. It falls back to the "all" row and then picks the
     * province whose zone_id equals userProvinceZoneId; for example, with provinces [all(-1),
     * A(11), B(12)] and a user province of 12, it gives 2. It runs on the loadProvinces worker
     * thread.
     */
    private void setDefaultProvince() {
        if (selectedProvince == -1) {
            selectedProvince = 0;
            if (provinces != null) {
                int size = provinces.size();
                for (int i = 0; i < size; i++) {
                    AppUtils.logDebug(TAG, "mProvince id = "
                            + provinces.get(i).zone_id + " mUserProvinceZoneid = "
                            + userProvinceZoneId);
                    if (provinces.get(i).zone_id == userProvinceZoneId) {
                        selectedProvince = i;
                        AppUtils.logDebug(TAG, "setProvinceDefault  zone id = "
                                + provinces.get(i).zone_id + " position = "
                                + selectedProvince);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Acts only when selectedCity is -1. It picks the first city whose zone_id, as a string,
     * equals the user's zoneId; when none matches, selectedCity stays -1.
     */
    private void setDefaultCity() {
        if (selectedCity == -1) {
            if (cities != null) {
                int size = cities.size();
                for (int i = 0; i < size; i++) {
                    AppUtils.logDebug(TAG,
                            "mCity id = " + cities.get(i).zone_id
                                    + " mUserCityZoneid = "
                                    + UserSession.userInfo.zoneId);
                    if (("" + cities.get(i).zone_id)
                            .equals(UserSession.userInfo.zoneId)) {
                        selectedCity = i;
                        AppUtils.logDebug(TAG, "setCityDefault  zone id = "
                                + cities.get(i).zone_id + " position = "
                                + selectedCity);
                        return;
                    }
                }
            }
        }
    }

    private void reloadContacts() {
        resetAndSearch();
    }

    /**
     * Runs on the UI thread through message 2. After a first page, stackFromBottom is switched on
     * and then off so the list lays out again from its top. updateLoadMore then turns nextPage
     * into the next pageIndex.
     */
    private void onRefreshDone() {
        isLoading = false;
        if (pageIndex.equals("0")) {
            AppUtils.logDebug(TAG, "scrollTo 0");
            if (!contactsRefreshList.getRefreshableView()
                    .isStackFromBottom()) {
                contactsList.setStackFromBottom(true);
            }
            contactsList.setStackFromBottom(false);
        }
        updateLoadMore(nextPage);
        AppUtils.logDebug(TAG, "onRefreshComplete");
    };

    /**
     * The answer goes to catalogCallback.
     */
    private void fetchTravelCatalog() {
        AppUtils.logDebug(TAG, "getTravelAgentCatalog");
        httpHelper.request(ApiUrls.baseUrl + ApiUrls.travelCatalogUrl,
                null, catalogCallback, true, false);
    }

    /**
     * With no rows loaded, the message fills the error view; with rows already shown, a toast
     * appears instead so the rows stay visible.
     */
    private void showEmptyError() {
        if (contactsAdapter.getCount() == 0) {
            String text = getResources().getString(R.string.error_no_contacts);
            emptyViewHelper.showMessage(text, null);
        } else {
            ToastUtils2.show(
                    this, R.string.error_no_contacts, alertLayout3);
        }
    }

    private void hideEmptyView() {
        emptyViewHelper.hide();
    }

    /**
     * With no rows, a retry view is shown that restarts from the first page; otherwise a toast
     * appears over the loaded rows.
     */
    private void showEmptyResult() {
        if (contactsAdapter.getCount() == 0) {
            emptyViewHelper.showRetry(new AlertView.RetryListener() {

                @Override
                public void onRetry() {
                    resetAndSearch();

                }
            }, null);
        } else {
            ToastUtils2.show(
                    this, R.string.error_result_empty, alertLayout3);
        }
    }

    /**
     * An empty list stops paging and hides the footer. A null nextPage leaves pageIndex and
     * hasMorePages as they were. "0" marks the last page. Any other value, such as "3", becomes
     * pageIndex, so the next last-item event asks for page 3.
     */
    private void updateLoadMore(String nextPage) {
        if (contactsAdapter.getCount() == 0) {
            hasMorePages = false;
            contactsRefreshList.hideFooter();
            return;
        }
        if (nextPage != null) {
            if (nextPage.equals("0")) {
                hasMorePages = false;
                contactsRefreshList.showFooterNoMore();
            } else {
                contactsRefreshList.showFooterMore();
                hasMorePages = true;
            }
            pageIndex = nextPage;
        }
    }

    /**
     * Called on the UI thread after cities has been replaced.
     */
    interface LoadedCallback {
        void onLoaded();
    }

    /**
     * Every searchCallback outcome has to call this, because isLoading is cleared only in
     * onRefreshDone.
     */
    private void notifyRefreshDone() {
        handler.sendEmptyMessage(2);
    }

    /**
     * The total shown in the list header; it falls back to "0" when the answer has no total.
     */
    private void updateSearchNum(SearchContactsResult result) {
        if (searchNumText != null) {
            if (result.data != null
                    && !TextUtils.isEmpty(result.data.total)) {
                searchNumText.setText(result.data.total);
            } else {
                searchNumText.setText("0");
            }
        }
    }

    private void showNoNetwork() {
        if (contactsAdapter.getCount() == 0) {
            emptyViewHelper.showError(null);
        } else {
            ToastUtils2.show(
                    this, R.string.no_network, alertLayout3);
        }
    }

    /**
     * Created before init attaches the alert layout to httpHelper and before any request can be
     * sent.
     */
    private void initHelpers() {
        httpHelper = new LoadingDialog(this);
        filterPopup = new CommentPanelController(false);
        dataManager = ContactsStore.getInstance(this);
    }

    private void initFilterAdapters() {
        initProvinceAdapter();
        initCityAdapter();
        initBusyTypeAdapter();
        // Runs before bindFilterEvents adds keywordWatcher, so setting the restored keyword here
        // does not pass through the watcher.
        restoreKeyword();
    }

    private void restoreKeyword() {
        keywordEdit.setText(keyword);
    }

    /**
     * The shared provinces list is rebuilt on this worker thread, and setDefaultProvince runs
     * there too. The adapter is filled and isProvinceReady is set only afterwards, on the UI
     * thread.
     */
    private void loadProvinces() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                provinces.clear();
                CityInfo province = new CityInfo();
                province.CN = allText;
                province.zone_id = -1;
                provinces.add(province);
                provinces.addAll(dataManager.getProvinces());
                AppUtils.logDebug(TAG, "user_zone_id = "
                        + UserSession.userInfo.zoneId);
                userProvinceZoneId = dataManager
                        .getProvinceIdByZone(UserSession.userInfo.zoneId);
                setDefaultProvince();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        provinceAdapter.clear();
                        provinceAdapter.addItems(provinces);
                        applyUserProvinceDefault();
                        isProvinceReady = true;
                        AppUtils.logDebug(TAG, "size= " + provinces.size());
                    }
                });
            }
        }).start();
    }

    /**
     * Sent as busi_type unless it equals the placeholder string.
     */
    private String busyType;

    /**
     * Position 0 maps to the placeholder text from profile_company_busy_type, and any other
     * position to that row's string; the business-type tab shows the result.
     */
    private void setBusyType(int position) {
        if (position > 0) {
            busyType = (String) busyTypeAdapter.getItem(position);
        } else {
            busyType = getResources().getString(R.string.profile_company_busy_type).toString();
        }
        setFilterLabel(busyType, filterBusyText);
    }

    private void initBusyTypeAdapter() {
        busyTypeAdapter = new FilterListAdapter(this, getResources()
                .getStringArray(R.array.dlg_busi_type));
        busyTypeList.setAdapter(busyTypeAdapter);
        busyTypeList.setDividerHeight(0);
        busyTypeAdapter.setSelectedPosition(busyTypeIndex);
        setBusyType(busyTypeIndex);
    }

    /**
     * The selected row's name is marked selected so that its state selector can highlight it;
     * selection is stored in the adapter as a position.
     */
    private void initCityAdapter() {
        cityAdapter = new BaseListAdapter<CityInfo>(this,
                R.layout.item_conatcts_filter_local) {

            @Override
            protected void bindView(ViewHolder holder, CityInfo t, int position) {
                holder.setText(R.id.tvCityName, t.CN);
                holder.getView(R.id.llItemBg).setBackgroundResource(
                        R.drawable.item_click);
                if (getSelectedPosition() == position) {
                    holder.getView(R.id.tvCityName).setSelected(true);
                } else {
                    holder.getView(R.id.tvCityName).setSelected(false);
                }

            }
        };
        cityList.setAdapter(cityAdapter);
        cityAdapter.setSelectedPosition(selectedCity);
        cityList.setDividerHeight(0);
    }

    /**
     * Provinces whose active_status is not active get the inactive colour and icon. The selected
     * row gets a white background, and the others the grey click background.
     */
    private void initProvinceAdapter() {
        provinceAdapter = new BaseListAdapter<CityInfo>(this,
                R.layout.item_conatcts_filter_local) {

            @Override
            protected void bindView(ViewHolder holder, CityInfo t, int position) {
                holder.setText(R.id.tvCityName, t.CN);
                if (!t.active_status.equals(CityInfo.ACTIVE_STATUS_ACTIVE)) {
                    ((TextView) holder.getView(R.id.tvCityName))
                            .setTextColor(getResources().getColorStateList(
                                    R.color.text_selector_province_unactive));
                    holder.getView(R.id.ivUnActive).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.ivUnActive).setVisibility(View.GONE);
                    ((TextView) holder.getView(R.id.tvCityName))
                            .setTextColor(getResources().getColorStateList(
                                    R.color.text_selector_province_default));
                }
                holder.getView(R.id.tvCityName).setClickable(false);
                if (getSelectedPosition() == position) {
                    AppUtils.logDebug(TAG, "province check = " + position);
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
        // May be -1 here; loadProvinces later resolves the default.
        provinceAdapter.setSelectedPosition(selectedProvince);
    }

    /**
     * Selection mode uses a row layout with a check mark; the other mode uses the plain contact
     * row.
     */
    private void initContactsAdapter() {
        initHeader();
        int layoutId;
        if (isFromPublish) {
            layoutId = R.layout.item_contacts_country_select;
        } else {
            layoutId = R.layout.item_contacts_country;
        }
        contactsAdapter = new BaseListAdapter<SearchContactsResultDataItem>(
                this, layoutId) {

            @Override
            protected void bindView(ViewHolder holder,
                    final SearchContactsResultDataItem item, int position) {
                bindBasicInfo(holder, item, position);
                bindClickListeners(holder, item);
            }

            private void bindClickListeners(final ViewHolder holder, final SearchContactsResultDataItem item) {
                // Opens a chat with this contact.
                holder.getView(R.id.ibtnMsg).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Analytics.onEvent(ContactsCountryNewActivity.this, "XABAt", "名录电话");
                                AnimUtils.setTransition(R.anim.slide_in_right, R.anim.alpha_out_left);
                                ContactsCountryNewActivity.this.startActivity(MessageChatAcitivty.createIntent(ContactsCountryNewActivity.this, 
                                        item.uid, item.name, item.auth_flag, item.relation));
                            }
                        });

                // In selection mode a tap toggles the contact and refreshes the confirm bar; in
                // the other mode it opens the contact's home page.
                holder.getView(R.id.llHomePage).setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (isFromPublish) {
                                    if (selectedContacts.contains(item)) {
                                        selectedContacts.remove(item);
                                        // Also dropped from lastSelectedContacts, so binding the
                                        // row again does not select it again.
                                        if (lastSelectedContacts != null) {
                                            for (int i = lastSelectedContacts.size() - 1; i >= 0; i--) {
                                                if (TextUtils.equals(lastSelectedContacts.get(i).uid, item.uid)) {
                                                    lastSelectedContacts.remove(i);
                                                }
                                            }
                                        }
                                        holder.getView(R.id.ivCheck)
                                                .setSelected(false);
                                    } else {
                                        selectedContacts.add(item);
                                        holder.getView(R.id.ivCheck)
                                                .setSelected(true);
                                    }
                                    updateSelectionSummary();
                                } else {
                                    Analytics.onEvent(ContactsCountryNewActivity.this, "XABAt", "名录进主页");
                                    AppUtils.startActivity(ContactsCountryNewActivity.this,
                                                    OtherHomePageActivity.createIntent(
                                                                    ContactsCountryNewActivity.this,
                                                                    item.uid));
                                }
                            }
                        });
            }

            private void bindBasicInfo(ViewHolder holder,
                    final SearchContactsResultDataItem item, int position) {
                holder.setText(R.id.tvName, item.name);
                holder.setText(R.id.tvPosition, item.position);
                bindDepartment(holder, item);
                bindBusyType(holder, item);
                bindCompany(holder, item);

                // The avatar URL is built from the uid; without a uid no image load is started.
                if (!TextUtils.isEmpty(item.uid)) {
                    String url = ApiUrls.baseUrl + "/uploads/photos/%s/m_%s.png";
                    url = AppUtils.formatUrl(item.uid, url);
                    ImageLoader.display(holder
                            .getView(R.id.iv_item_contacts_country), url,
                            R.id.iv_item_contacts_country, 0, false,
                            R.drawable.ic_mine_def);
                }
                // The check mark is rebuilt on every bind: first from selectedContacts by uid,
                // then from lastSelectedContacts, which also adds the item to selectedContacts.
                // Message 3 defers the summary update until after binding.
                if (isFromPublish) {
                    holder.getView(R.id.ivCheck).setSelected(false);
                    for (SearchContactsResultDataItem contact : selectedContacts) {
                        if (TextUtils.equals(item.uid, contact.uid)) {
                            holder.getView(R.id.ivCheck).setSelected(true);
                            break;
                        } else {
                            holder.getView(R.id.ivCheck).setSelected(false);
                        }
                    }
                    if (lastSelectedContacts != null
                            && lastSelectedContacts.size() > 0) {
                        for (int i = 0; i < lastSelectedContacts.size(); i++) {
                            if (lastSelectedContacts.get(i).uid.equals(item.uid)) {
                                if (!selectedContacts.contains(item)) {
                                    selectedContacts.add(item);
                                }
                                holder.getView(R.id.ivCheck).setSelected(true);
                                handler.sendEmptyMessage(3);

                            }
                        }
                    }

                }
            }

            private void bindCompany(ViewHolder holder,
                    final SearchContactsResultDataItem item) {
                holder.setText(R.id.tvCompany, stripFilterTags(item.company));
            }

            // The business-type badge is shown only for a value of one or two characters.
            private void bindBusyType(ViewHolder holder,
                    final SearchContactsResultDataItem item) {
                if (!TextUtils.isEmpty(item.busi_type)
                        && item.busi_type.length() <= 2) {
                    holder.getView(R.id.tvBusyType).setVisibility(View.VISIBLE);
                    holder.setText(R.id.tvBusyType, item.busi_type);
                } else {
                    holder.getView(R.id.tvBusyType).setVisibility(View.GONE);
                }
            }

            private void bindDepartment(ViewHolder holder,
                    final SearchContactsResultDataItem item) {
                if (!TextUtils.isEmpty(item.department)) {
                    holder.getView(R.id.tvDepartment)
                            .setVisibility(View.VISIBLE);
                    holder.setText(R.id.tvDepartment, item.department);
                } else {
                    holder.getView(R.id.tvDepartment).setVisibility(View.GONE);
                }
            }

            // Removes only the first tag from conatcts_filter_tag that the company name contains,
            // wherever that tag appears. For example, with tags ["X","Y"], "AXY" becomes "AY".
            private String stripFilterTags(String company) {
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

        contactsRefreshList.setAdapter(contactsAdapter);
    }

    /**
     * Three cases: nothing picked disables confirm; more picks than the user's jifen shows the
     * warning and disables confirm; otherwise confirm is enabled. For example, with jifen "5", six
     * picks show the warning.
     */
    @SuppressLint("NewApi")
    private void updateSelectionSummary() {
        updateSelectedCount();
        if (selectedContacts.size() <= 0){
            showJifenWarning(false);
            confirmText.setEnabled(false);
            confirmText.setBackgroundColor(getResources().getColor(R.color.bg_dividing_gray));
        } else if(selectedContacts.size() > Integer.parseInt(UserSession.userInfo.jifen)){
            showJifenWarning(true);
            confirmText.setEnabled(false);
            confirmText.setBackgroundColor(getResources().getColor(R.color.bg_dividing_gray));
        } else {
            showJifenWarning(false);
            confirmText.setEnabled(true);
            confirmText.setBackground(getResources().getDrawable(R.drawable.btn_selector_login_login));
        }
    }

    /**
     * The orange spans use fixed offsets into the formatted resource strings: from character 4 to
     * two before the end of the first string, and from five after its end to four before the end
     * of the second. Changing either string's wording moves what gets coloured.
     */
    private void updateSelectedCount() {
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        String tipStr;
        String tipStr1 = String.format(getResources().getString(R.string.publish_groupmsg_select_checked), selectedContacts.size());
        spannableString.append(tipStr1);
        spannableString.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.orange_light)),
                4, tipStr1.length() - 2,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        if (selectedContacts.size() > 0) {
            tipStr = String.format(getResources().getString(R.string.contacts_country_select_checked),
                    selectedContacts.size() * jifenPickNum);
            spannableString.append(tipStr);
            spannableString.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.orange_light)),
                    tipStr1.length() + 5, tipStr1.length() + tipStr.length() - 4,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        }
        selectedNumText.setText(spannableString);
    }

    /**
     * Appends the user's jifen value to the tip and colours only that appended part red.
     */
    private void showJifenWarning(boolean isShow) {
        if (isShow){
            jifenWarnLayout.setVisibility(View.VISIBLE);
            String text = getResources().getString(R.string.publish_groupmsg_select_tip_4);
            SpannableStringBuilder spannableString = new SpannableStringBuilder();
            spannableString.append(text);
            spannableString.append(UserSession.userInfo.jifen);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_warn)),
                    text.length(), spannableString.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            jifenWarnText.setText(spannableString);
        } else {
            jifenWarnLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化显示搜索结果总数的头部
     */
    private void initHeader() {
        headerView = getLayoutInflater().inflate(
                R.layout.header_contacts_country_search_num, null);
        searchNumText = (TextView) headerView
                .findViewById(R.id.tvContactsCountrySearchNum);
        // The header is added here, before initContactsAdapter attaches the adapter.
        contactsList.addHeaderView(headerView);
    }

    /**
     * Fills the activation panel for one area from its catalog entry, with cityName placed in the
     * total tag.
     */
    private void showCatalogSummary(TravelAgentCatalogDataItem item,
            String cityName) {
        travelTotalText.setText(item.total);
        activeNumText.setText(item.applyCount);
        String text1 = String
                .format(getResources().getString(
                        R.string.travel_agent_travel_totaltag2),
                        new Object[] { cityName });
        String text2 = String.format(getResources().getString(
                R.string.travel_agent_travel_active_cost),
                new Object[] { item.needCost });
        travelTotalTagText.setText(text1);
        activeCostText.setText(text2);
    }

    private void initActiveViews() {
        activeLayout = (RelativeLayout) findViewById(R.id.rlActive);
        travelTotalText = (TextView) findViewById(R.id.tvTravelTotal);
        travelTotalTagText = (TextView) findViewById(R.id.tvTravelTotalTag2);
        activeNumText = (TextView) findViewById(R.id.tvTravelActiveNum);
        activeCostText = (TextView) findViewById(R.id.tvTravelActiveCost);
    }

    /**
     * The same pull setup is repeated in applyFilter, applyCityFilter and both popup callbacks.
     */
    private void initPullToRefresh() {
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
        ActionBarPullToRefresh.from(this).theseChildrenArePullable(contactsList)
                .setup(pullToRefreshLayout);
    }

    /**
     * The saved filter is restored first, then the extras. Selection mode is entered only when
     * "isFromPublishGroupMsgActivity" is true. The event extras are read only when a catalog extra
     * is present.
     */
    private void readExtras() {
        selectedCity = UserStore.getSelectedCity(this);
        selectedProvince = UserStore.getSelectedProvince(this);
        keyword = UserStore.getKeyword(this);
        if(getIntent() != null) {
            if(getIntent().getBooleanExtra("isFromPublishGroupMsgActivity", false)) {
                isFromPublish = true;
                jifenPickNum = getIntent().getIntExtra("jifenPickNum", 0);
                lastSelectedContacts = (ArrayList<SearchContactsResultDataItem>)
                        getIntent().getSerializableExtra("lastSelectList");
            }
            if(getIntent().getSerializableExtra("catalog") != null) {
                currentCatalog = (CatalogInfo.Catalog) getIntent().getSerializableExtra("catalog");
                eventShare = (CatalogInfo.EventShare) getIntent().getSerializableExtra("eventShare");
                eventData = (CatalogInfo.EventData) getIntent().getSerializableExtra("eventData");
                provinceName = getIntent().getStringExtra("provinceName");
            }
        }
    }

    /**
     * The adapter's rows are copied on the UI thread before the worker starts. pageIndex,
     * totalCount and catalogData are read on the worker when it runs. Nothing is saved while the
     * list is empty.
     */
    private void saveContactsCache() {
        final ArrayList<SearchContactsResultDataItem> items =
                new ArrayList<SearchContactsResultDataItem>(contactsAdapter.getItems());
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (items.size() > 0) {
                    SearchContactsResult dataCache = new SearchContactsResult();
                    SearchContactsResultData data1 = new SearchContactsResultData();
                    data1.list = items;
                    data1.next_page = pageIndex;
                    data1.total = totalCount;
                    if (catalogData != null) {
                        data1.catalogData = catalogData;
                    }
                    dataCache.data = data1;
                    dataManager.saveContactsCache(dataCache);
                }
            }
        }).start();
    }
    
    /**
     * For uids "a" and "b", the loop builds "a,b," and the trailing comma is cut to give "a,b"; an
     * empty selection gives "". The list goes back as "lastSelectList" so that the caller can pass
     * it in again.
     */
    private void confirmSelection() {
        String uidStr = "";
        for(SearchContactsResultDataItem contact:selectedContacts) {
            uidStr += contact.uid + ",";
        }
        if(uidStr.length() > 0) {
            uidStr = uidStr.substring(0, uidStr.length() - 1);
        }
        Intent intent = new Intent();
        intent.putExtra("uidStr", uidStr);
        intent.putExtra("peerNum", selectedContacts.size());
        intent.putExtra("lastSelectList", (Serializable)selectedContacts);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * The "all" province uses the country-wide cost and the others use the current area's cost.
     * For example, jifen "30" against a cost of "50" opens the not-enough dialog. When the catalog
     * or area entry is null or a value is not numeric, the exception is caught and no dialog
     * opens.
     */
    private void onActivateClick() {
        try {
            int user_jifen = Integer.parseInt(UserSession.userInfo.jifen);
            int cost = 0;
            String region = "";
            if (provinceAdapter.getSelectedPosition() == 0) {
                cost = Integer.parseInt(catalogData.summary.needCost);
                region = getResources().getString(R.string.area_quanguo);
            } else {
                cost = Integer.parseInt(currentAreaCatalog.needCost);
                region = provinces.get(provinceAdapter.getSelectedPosition()).CN;
            }
            if (user_jifen < cost) {
                showNotEnoughDialog(region, "" + cost);
            } else {
                showActivateDialog(region, "" + cost);
            }
        } catch (NullPointerException e) {
        } catch (Exception e) {
        }
    }

    /**
     * Confirming sends the activation request.
     */
    private void showActivateDialog(String region, String cost) {
        String tip = String.format(getResources().getString(R.string.travel_agent_travel_activing_dlg), region, cost);
        String cancel = getResources().getString(R.string.travel_agent_travel_activing_dlg_cancel);
        String confirm = getResources().getString(R.string.travel_agent_travel_activing_dlg_confirm);
        dialog = dialogHelper.createDialog(tip, cancel, confirm, new ConfirmDialog2.ConfirmListener() {
            @Override
            public void onConfirm() {
                activateCatalog();
            }

            @Override
            public void onCancel() {
                
            }
        });
        dialog.show();
    }

    /**
     * Confirming opens the share flow instead of activating.
     */
    private void showNotEnoughDialog(String region, String cost) {
        String tip = String.format(getResources().getString(R.string.travel_agent_travel_activing_noenough_dlg), region, cost);
        String cancel = getResources().getString(R.string.travel_agent_travel_activing_noenough_dlg_cancel);
        String confirm = getResources().getString(R.string.travel_agent_travel_activing_noenough_dlg_confirm);
        dialog = dialogHelper.createDialog(tip, cancel, confirm, new ConfirmDialog2.ConfirmListener() {
            @Override
            public void onConfirm() {
                ShareHelper.share(ContactsCountryNewActivity.this);
            }

            @Override
            public void onCancel() {
                
            }
        });
        dialog.show();
    }

    /**
     * The "all" province sends access_all=1; any other province sends its own areaID. The answer
     * goes to activateCallback.
     */
    private void activateCatalog() {
        Map<String, String> p = new HashMap<String, String>();
        if (provinceAdapter.getSelectedPosition() == 0) {
            p.put("access_all", "1");
        } else {
            p.put("area_ids", currentAreaCatalog.areaID);
        }
        httpHelper
                .setMessage(
                        getResources().getString(
                                R.string.travel_agent_travel_activing))
                .request(ApiUrls.baseUrl + ApiUrls.travelActivateUrl, p,
                        activateCallback, true, false);
    }

    /**
     * Areas whose areaID stands as a whole id in the before or new id string become active; every
     * other area is set to "0". The updated catalog is then cached and the province rows are
     * redrawn.
     */
    private void applyActivation(TravelAgentCatalogActive active) {
        if (catalogData != null) {
            int size = catalogData.catalog.size();
            for (int i = 0; i < size; i++) {
                String areaId = catalogData.catalog.get(i).areaID;
                if (CommUtil.containsId(active.data.accessibleBefore, areaId)
                        || CommUtil.containsId(active.data.accessibleNew, areaId)) {
                    catalogData.catalog.get(i).state = CityInfo.ACTIVE_STATUS_ACTIVE;
                } else {
                    catalogData.catalog.get(i).state = "0";
                }
            }
            saveContactsCache();
            refreshProvinceStates();
            // Hides the activation panel and shows the city list again.
            showCityList(provinceAdapter.getSelectedPosition());
        }
    }

    /**
     * Always shows the city list and hides the activation panel; the position argument does not
     * change what is shown.
     */
    private void showCityList(int position) {
        activeLayout.setVisibility(View.GONE);
        cityList.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the area popup, or hides it when the controller already reports it shown and not
     * hidden.
     */
    private void showLocalFilter() {
        if (!filterPopup.isShown()) {
            filterPopup.show(filterLocalBg, filterLocalContent, true,
                    showFilterCallback);
        } else {
            if (!filterPopup.isHidden()) {
                filterPopup.hide(filterLocalBg, filterLocalContent,
                        hideFilterCallback, true);
            }
        }
    }

    /**
     * Re-marks the current business type before opening the popup, so the list shows the applied
     * filter rather than a leftover highlight.
     */
    private void toggleBusyFilter() {
        if (!filterPopup.isShown()) {
            busyTypeAdapter.setSelectedPosition(busyTypeIndex);
            filterPopup.show(filterBusyBg, busyTypeList, true, showFilterCallback);
        } else {
            if (!filterPopup.isHidden()) {
                filterPopup.hide(filterBusyBg, busyTypeList,
                        hideFilterCallback, true);
            }
        }
    }

    /**
     * pageIndex is set to "0" before requestContacts so the request goes out even while another is
     * loading. isSearching is cleared afterwards so that only this request picks up the keyword.
     */
    private void resetAndSearch() {
        pullToRefreshLayout.setRefreshing(true);
        resetPaging = false;
        pageIndex = "0";
        requestContacts();
        isSearching = false;
    }

    /**
     * Set from each successful catalog answer and changed in place by applyActivation; null until
     * the first catalog answer.
     */
    private TravelAgentCatalogData catalogData = null;
    /**
     * Every outcome ends the province pull. A success stores the catalog, caches it and redraws
     * the province states. The first success also posts message 2, marks the catalog loaded and
     * hides the empty view.
     */
    HttpRequest.HttpCallback catalogCallback = new HttpRequest.HttpCallback() {

        @Override
        public void onFailure(int errorCode) {
            provinceRefreshList.onRefreshComplete();
        }

        @Override
        public void onSuccess(String obj) {
            provinceRefreshList.onRefreshComplete();
            TravelAgentCatalog catalog = AppUtils
                    .fromJson(obj, TravelAgentCatalog.class);
            catalogData = catalog.data;
            saveContactsCache();
            refreshProvinceStates();
            if (!isCatalogLoaded) {
                notifyRefreshDone();
                isCatalogLoaded = true;
                hideEmptyView();
            }
        }

        @Override
        public void onError(int errorCode) {
            provinceRefreshList.onRefreshComplete();
        }

        @Override
        public void onException(Exception e) {
            provinceRefreshList.onRefreshComplete();
        }

        @Override
        public void onNoNetwork() {
            provinceRefreshList.onRefreshComplete();
        }
    };

    /**
     * Every outcome clears the dialog message and closes it. On success the cost is subtracted
     * from the user's jifen and saved, so "80" with a cost of "50" becomes "30", and then the new
     * states are applied.
     */
    private HttpRequest.HttpCallback activateCallback = new HttpRequest.HttpCallback() {

        @Override
        public void onFailure(int errorCode) {
            httpHelper.setMessage("");
            httpHelper.dismiss();
        }

        @Override
        public void onSuccess(String obj) {
            httpHelper.setMessage("");
            httpHelper.dismiss();
            TravelAgentCatalogActive travelActive = AppUtils
                    .fromJson(obj, TravelAgentCatalogActive.class);
            int cost = Integer.parseInt(travelActive.data.cost);
            int user_jifen = Integer
                    .parseInt(UserSession.userInfo.jifen);
            UserSession.userInfo.jifen = "" + (user_jifen - cost);
            UserStore.saveUser(ContactsCountryNewActivity.this, UserSession.userInfo);
            applyActivation(travelActive);
            AppUtils.logDebug(TAG, "response_json_string = " + obj);
        }

        @Override
        public void onError(int errorCode) {
            httpHelper.setMessage("");
            httpHelper.dismiss();
        }

        @Override
        public void onException(Exception e) {
            httpHelper.setMessage("");
            httpHelper.dismiss();
        }

        @Override
        public void onNoNetwork() {
            httpHelper.setMessage("");
            httpHelper.dismiss();
        }
    };

    /**
     * Runs only for the latest request, through the seq check in requestContacts. A first page
     * clears the selection (unless resetPaging is set) and the rows, and leaves out the current
     * user, lowering the total by one, so "25" becomes "24". Later pages are appended.
     */
    private HttpRequest.HttpCallback searchCallback = new HttpRequest.HttpCallback() {
        @Override
        public void onFailure(int errorCode) {
            showEmptyResult();
            notifyRefreshDone();
        }

        @Override
        public void onSuccess(String obj) {
            SearchContactsResult result = AppUtils.fromJson(obj, SearchContactsResult.class);
            contactsList.setVisibility(View.VISIBLE);
            if (pageIndex.equals("0")) {
                if(selectedContacts != null && !resetPaging) {
                    selectedContacts.clear();
                }
                updateSelectionSummary();
                contactsAdapter.clear();
                totalCount = result.data.total;
                // the current user is left out of the list
                for (SearchContactsResultDataItem item : result.data.list) {
                    if (UserSession.userInfo != null && !TextUtils.isEmpty(UserSession.userInfo.uid)
                            && UserSession.userInfo.uid.equals(item.uid)) {
                        result.data.list.remove(item);

                        result.data.total = String.valueOf(Integer.valueOf(totalCount) - 1);
                        break;
                    }
                }
                updateSearchNum(result);
            }
            // Handed to updateLoadMore when message 2 is handled.
            nextPage = result.data.next_page;
            contactsAdapter.addItems(result.data.list);
            hideEmptyView();
            // Cached only after the catalog has loaded, so the cache holds both parts together.
            if (isCatalogLoaded) {
                saveContactsCache();
            }
            notifyRefreshDone();
        }

        @Override
        public void onError(int errorCode) {
            notifyRefreshDone();
            if (errorCode == -1) {
                // empty result
                showEmptyError();
            }
        }

        @Override
        public void onException(Exception e) {
            notifyRefreshDone();
            showEmptyResult();
        }

        @Override
        public void onNoNetwork() {
            notifyRefreshDone();
            showNoNetwork();
        }
    };

    /**
     * Opens group publishing for the current catalog; currentCatalog is null when the intent
     * carried none.
     */
    public void openPublishGroup() {
        AppUtils.startActivity(this, PublishGroupMsgActivity
                .createCatalogIntent(this, true, currentCatalog));
    }

    /**
     * Runs when a popup has been shown: it shows the city list and sets the contacts list up as
     * the pullable child again.
     */
    private CommentPanelController.CallBack showFilterCallback = new CommentPanelController.CallBack() {
        @Override
        public void onFilterAction() {
            showCityList(selectedProvince);
            ActionBarPullToRefresh.from(ContactsCountryNewActivity.this).theseChildrenArePullable(contactsList)
                    .setup(pullToRefreshLayout);
        }
    };

    /**
     * Runs when a popup has been hidden: it returns filterState to NONE so that a tab can open a
     * popup again.
     */
    private CommentPanelController.CallBack hideFilterCallback = new CommentPanelController.CallBack() {
        @Override
        public void onFilterAction() {
            filterState = FilterState.NONE;
            ActionBarPullToRefresh.from(ContactsCountryNewActivity.this).theseChildrenArePullable(contactsList)
                    .setup(pullToRefreshLayout);
        }
    };
}
