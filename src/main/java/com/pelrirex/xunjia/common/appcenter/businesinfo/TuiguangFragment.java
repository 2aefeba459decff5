/*
 * Shows a paged list of market info posts (request type "1") from the server, with a search
 * header, a login prompt and an offline cache stored in DBControl under key 3. onCreate sets up
 * the paging state, and onCreateView finds the views, builds the header, adapter and listeners.
 * onResume reloads from page "0" whenever the logged-in uid differs from the last one seen.
 * loadOnlineData sends one request at a time; apiCallback merges the results, works out the next
 * page mode and saves the cache on a background thread. The Handler messages then finish the
 * update on the main thread through onDataLoaded and updateHasNextPage.
 */
package com.pelrirex.xunjia.common.appcenter.businesinfo;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.account.LoginActivity;
import com.pelrirex.xunjia.common.account.User;
import com.pelrirex.xunjia.common.frame.analytics.AnalyticsUtils;
import com.pelrirex.xunjia.common.frame.customviews.WarnViewController;
import com.pelrirex.xunjia.common.frame.http.ApiRequestHelper;
import com.pelrirex.xunjia.common.frame.http.HttpRequester;
import com.pelrirex.xunjia.common.frame.ui.QuickAdapter;
import com.pelrirex.xunjia.common.frame.utils.ActivityAnimation;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.DBControl;
import com.pelrirex.xunjia.common.frame.utils.DateUtils;
import com.pelrirex.xunjia.common.frame.utils.ImageUtils2;
import com.pelrirex.xunjia.common.frame.utils.PhoneUrlSpan;
import com.pelrirex.xunjia.common.frame.utils.ToastHelper;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.message.MessageChatAcitivty;
import com.pelrirex.xunjia.distributor.workench.askprice.AskPriceActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;

/**
 * Also serves as the click listener for the login row; onClick handles only that view id.
 */
public class TuiguangFragment extends Fragment implements OnClickListener {

    private View rootView;
    private LinearLayout alertLayout;
    private PullToRefreshListView pullListView;
    private ListView listView;
    private LinearLayout loginToAddMoreLayout;
    private LinearLayout loginLayout;
    private TextView loginWarnText;
    private RelativeLayout mainLayout;

    private TextView searchTextView;
    private EditText searchInput;
    private Button searchButton;

    private QuickAdapter<MarketInfoDataListItem> adapter;
    /**
     * Starts as "", the same value used for a logged-out user, so the first onResume reloads only
     * when someone is logged in; a user "u1" compared with "" triggers refreshData.
     */
    private String lastUserId = "";
    private RelativeLayout errorViewLayout;
    private WarnViewController warnController;

    /**
     * The page argument is not stored; the arguments bundle stays empty.
     */
    public static TuiguangFragment newInstance(int page) {
        final TuiguangFragment fragment = new TuiguangFragment();

        final Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onResume() {
        CommUtil.logDebug("TuiguangFragment", "onResume");
        super.onResume();
        AnalyticsUtils.onPageStartOnly(getActivity(), "TuiguangFragment");
        checkUserChanged();
    }

    /**
     * Reloads from page "0" only when the uid changed since the last check; the footer and search
     * views are refreshed on every resume because login state may differ even when the uid does
     * not.
     */
    private void checkUserChanged() {
        String userId = AppConfig.currentUser != null ? AppConfig.currentUser.uid : "";
        if (!lastUserId.equals(userId)) {
            refreshData();
            updateLastUserId();
        }
        refreshFooterView();
    }

    private void updateLastUserId() {
        CommUtil.logDebug("TuiguangFragment", "next_page");
        lastUserId = (AppConfig.currentUser != null ? AppConfig.currentUser.uid : "");
    }

    /**
     * Resetting page to "0" makes apiCallback.onSuccess clear the adapter and delete the cache, so
     * the response replaces the list instead of being appended.
     */
    private void refreshData() {
        pullToRefreshLayout.setRefreshing(true);
        page = "0";
        loadOnlineData();
    }

    @Override
    public void onPause() {
        super.onPause();
        CommUtil.logDebug("TuiguangFragment", "onPause");
        // Closes the pull-to-refresh indicator so it does not stay visible while the page is
        // hidden; the boolean has no effect in onRefreshFinished.
        onRefreshFinished(true);
        AnalyticsUtils.onPageEndOnly(getActivity(), "TuiguangFragment");
    }

    private DBControl dbControl;
    private HttpRequester requester;
    private PullToRefreshLayout pullToRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CommUtil.logDebug("TuiguangFragment", "onCreate");
        super.onCreate(savedInstanceState);

        initVars();
    }

    /**
     * Sent as the "page" request parameter; "0" marks a fresh first-page load. hasNextPage gates
     * the load-more listener.
     */
    private String page;
    private boolean hasNextPage;

    private void initVars() {
        dbControl = DBControl.getInstance(getActivity());
        requester = new HttpRequester(getActivity());
        page = "0";
        hasNextPage = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CommUtil.logDebug("TuiguangFragment", "onCreateView");
        rootView = inflater.inflate(R.layout.fragment_market_info, null);

        findViews();
        initViews();

        return rootView;
    }

    /**
     * Runs only from Handler messages 2 and 3, after every success or failure path, so clearing
     * gettingOnline here is what allows the next loadOnlineData request through.
     */
    private void onDataLoaded(String nextPage, PageMode pageMode) {
        gettingOnline = false;
        adapter.notifyDataSetChanged();
        pullListView.onRefreshComplete();

        // On a first-page load with more than five items, selects position 2, where positions also
        // count header views. Otherwise it switches stackFromBottom on and back off, leaving it
        // off and the short list laid out again from the top.
        if ("0".equals(page)) {
            CommUtil.logDebug("TuiguangFragment", "scrollTo 0");
            if (adapter.getCount() > 5)
                listView.setSelection(2);
            else {
                if (!listView.isStackFromBottom()) {
                    listView.setStackFromBottom(true);
                }
                listView.setStackFromBottom(false);
            }
        }
        // Kept in fields so message 3 can pass the same values back in later.
        this.nextPage = nextPage;
        this.pageMode = pageMode;
        updateHasNextPage(this.nextPage, this.pageMode);
    }

    /**
     * Logged out, or no mode known: hides the footer and stops paging. NO_NEXT_PAGE shows the "no
     * more" footer. Any other mode adopts nextPage as the page to request next; for example
     * HAS_NEXT_PAGE with "2" sets page to "2" and shows the "more" footer.
     */
    private void updateHasNextPage(String nextPage, PageMode pageMode) {
        if (AppConfig.currentUser == null || pageMode == null) {
            pullListView.hideFooter();
            hasNextPage = false;
        } else {
            if (PageMode.NO_NEXT_PAGE.equals(pageMode)) {
                hasNextPage = false;
                pullListView.showFooterNoMore();
            } else {
                page = nextPage;
                hasNextPage = true;
                pullListView.showFooterMore();
            }
        }
        CommUtil.logDebug("TuiguangFragment", "mHasNextPage = " + hasNextPage);
    }

    private MarketInfoData cachedMarketInfo;

    /**
     * Constant names are stored as strings in next_page_mode, including in the offline cache, and
     * are read back with valueOf, so renaming a constant changes how stored data parses.
     */
    public enum PageMode {
        HAS_NEXT_PAGE, NO_NEXT_PAGE, NULL_NEXT_PAGE
    }

    private String nextPage;
    /**
     * Null until a response or the cache supplies a mode; updateHasNextPage treats null as no
     * paging.
     */
    private PageMode pageMode = null;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    refreshData();
                    break;
                case 2:
                    onDataLoaded("", null);
                    break;
                case 3:
                    onDataLoaded(nextPage, pageMode);
                    break;
                case 4:
                    onRefreshFinished(false);
                    handler.sendEmptyMessageDelayed(3, 200);
                    break;
                case 5:
                    onRefreshFinished(false);
                    handler.sendEmptyMessageDelayed(2, 200);
                    break;
            }
        }
    };

    /**
     * Hides any full-screen warning so the list shows again.
     */
    private void showContent() {
        pullListView.setVisibility(View.VISIBLE);
        warnController.hide();
    }

    /**
     * Fills the list from the offline cache only when the adapter is empty, then restores the
     * cached paging state. An empty cache schedules a network refresh through refreshIfIdle;
     * otherwise the scroll position is set as in onDataLoaded. Paging is always re-evaluated at
     * the end.
     */
    public void initData() {
        CommUtil.logDebug("TuiguangFragment", "initDate");
        if (adapter.getCount() == 0) {
            showContent();
            cachedMarketInfo = dbControl.getOfflineMarketInfo(3);
            if (cachedMarketInfo != null) {
                adapter.addItems(cachedMarketInfo.list);
                adapter.notifyDataSetChanged();
                // The cached mode string is turned back into the enum that setNextPageMode stored.
                pageMode = PageMode.valueOf(cachedMarketInfo.next_page_mode);
                nextPage = cachedMarketInfo.next_page;
            }

            if (adapter.getCount() == 0) {
                refreshIfIdle();
            } else if (adapter.getCount() > 5){
                listView.setSelection(2);
            } else {
                if (!listView.isStackFromBottom()) {
                    listView.setStackFromBottom(true);
                }
                listView.setStackFromBottom(false);
            }
        }

        updateHasNextPage(nextPage, pageMode);
    }

    /**
     * For the viewer's own posts, hides the whole contact row. For other authors it shows the row
     * and hides the phone or QQ icon (and its divider) when that value is empty. With no login, an
     * empty uid or no author, the visibilities are left as they are.
     */
    private void updateItemButtons(ViewHolder vh, MarketInfoDataListItem item) {
        User user = AppConfig.currentUser;

        if (user == null)
            return;

        String uid = user.uid;
        if (TextUtils.isEmpty(uid)) {
            return;
        }

        if (item.user == null)
            return;

        if (uid.equals(item.user.uid)) {
            vh.setVisible(R.id.lltel_qq_msg, false);
            vh.setVisible(R.id.vgrap, false);
        } else {
            vh.setVisible(R.id.lltel_qq_msg, true);
            vh.setVisible(R.id.vgrap, true);
            if (TextUtils.isEmpty(item.user.phone)) {
                vh.setVisible(R.id.ivBusinessTel, false);
            } else {
                vh.setVisible(R.id.ivBusinessTel, true);
            }

            if (TextUtils.isEmpty(item.user.QQ)) {
                vh.setVisible(R.id.ivBusinessQQ, false);
                vh.setVisible(R.id.vGrap_2, false);
            } else {
                vh.setVisible(R.id.ivBusinessQQ, true);
                vh.setVisible(R.id.vGrap_2, true);
            }
        }

    }

    /**
     * Builds the adapter only once and reattaches it on each onCreateView, so the items loaded
     * earlier survive when the fragment's view is recreated.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new QuickAdapter<MarketInfoDataListItem>(getActivity(), R.layout.item_marketinfo_list) {
                @Override
                protected void convert(ViewHolder vh, final MarketInfoDataListItem item, int position) {
                    final ViewHolder holder = vh;
                    bindBasicInfo(holder, item);
                    bindActions(holder, item);
                    updateItemButtons(holder, item);
                }

                private void bindBasicInfo(ViewHolder holder, MarketInfoDataListItem item) {
                    bindContent(holder, item);

                    String dataString = DateUtils.formatTime(getActivity(), item.post_time);

                    if (item.user != null) {
                        ImageUtils2.displayIconImage(getActivity(), item.user.logo, (ImageView) holder.getView(R.id.ivIcon));
                        holder.setText(R.id.tvBusiName, item.user.name);
                    }
                    holder.setText(R.id.tvBusiTime, dataString);

                }

                // Turns phone numbers in the content into clickable spans; after the phone dialog
                // is dismissed, a tap on the content opens the item. The LinkMovementMethod is
                // needed for the spans to receive taps at all.
                private void bindContent(final ViewHolder holder, final MarketInfoDataListItem item) {
                    SpannableString spanStr = new SpannableString(item.content);
                    PhoneUrlSpan phoneUrlspan = new PhoneUrlSpan(item.content, getActivity());
                    phoneUrlspan.linkify(spanStr, new PhoneUrlSpan.DismissCallback() {
                        public void onDialogDismissed() {
                            holder.getView(R.id.tvBusiContent).setOnClickListener(new OnClickListener() {
                                // The host activity must be an AskPriceActivity, because every
                                // open-item and search action casts getActivity() to it.
                                public void onClick(View v) {
                                    ((AskPriceActivity) getActivity()).openItem(item);
                                }
                            });
                        }
                    });
                    holder.setSpannableText(R.id.tvBusiContent, spanStr);
                    ((TextView) holder.getView(R.id.tvBusiContent)).setMovementMethod(LinkMovementMethod.getInstance());
                }

                // The avatar and name open the item; the phone, QQ and chat buttons first log an
                // analytics event with their own label. The phone and QQ buttons are shown only
                // when updateItemButtons finds a non-empty value.
                private void bindActions(ViewHolder holder, final MarketInfoDataListItem item) {
                    holder.getView(R.id.ivIcon).setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            ((AskPriceActivity) getActivity()).openItem(item);
                        }
                    });

                    holder.getView(R.id.tvBusiName).setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            ((AskPriceActivity) getActivity()).openItem(item);
                        }
                    });

                    // 电话
                    holder.getView(R.id.ivBusinessTel).setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            AnalyticsUtils.onEventWithLabel(getActivity(), "tMarketingInfoList", "通话");
                            CommUtil.dialPhone(item.user.phone, getActivity());
                        }
                    });
                    // QQ
                    holder.getView(R.id.ivBusinessQQ).setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            AnalyticsUtils.onEventWithLabel(getActivity(), "tMarketingInfoList", "QQ");
                            CommUtil.openQQChat(item.user.QQ, getActivity());
                        }
                    });
                    // 即时聊天
                    holder.getView(R.id.ivBusinessMsg).setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            AnalyticsUtils.onEventWithLabel(getActivity(), "tMarketingInfoList", "洽谈");
                            CommUtil.startActivityWithAnim(getActivity(), MessageChatAcitivty.createIntent(getActivity(), item.user.uid, item.user.name, item.user.auth_flag, item.user.relation));
                        }
                    });
                }
            };
        }
        listView.setAdapter(adapter);

        if (adapter.getCount() > 5)
            listView.setSelection(2);
    }

    /**
     * Sends message 1 after 250 ms unless a refresh is already showing, so a reload is not
     * requested twice.
     */
    public void refreshIfIdle() {
        if (!pullListView.isRefreshing()) {
            handler.sendEmptyMessageDelayed(1, 250);
        }
    }

    private void initListeners() {
        initLoadMoreListener();

        loginLayout.setOnClickListener(this);

        // Act like search dismiss edit.
        mainLayout.setOnTouchListener(new OnTouchListener() {

            // A touch-down outside the focused search box hides the keyboard, clears focus and
            // consumes the event; all other touches pass through.
            public boolean onTouch(View v, MotionEvent event) {
                CommUtil.logDebug("TuiguangFragment", "rlMain onTouch" + event.getAction() + searchInput.isFocused());
                if (event.getAction() == MotionEvent.ACTION_DOWN && searchInput.isFocused()) {
                    CommUtil.hideKeyboard(getActivity(), searchInput);
                    searchInput.clearFocus();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Loads the next page only when updateHasNextPage allowed it; repeated callbacks while a
     * request is running are dropped by the gettingOnline check.
     */
    private void initLoadMoreListener() {
        pullListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            public void onLastItemVisible() {
                CommUtil.logDebug("TuiguangFragment", "onLastItemVisible mHasNextPage = " + hasNextPage);
                if (hasNextPage) {
                    loadOnlineData();
                }
            }
        });
    }

    /**
     * The order matters: setupHeader creates searchInput and warnController, and the touch
     * listener in initListeners uses searchInput. The list's own pull mode is disabled; pulling is
     * set up on the ActionBarPullToRefresh layout in initPullToRefresh.
     */
    private void initViews() {
        requester.setContainer(alertLayout);
        pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
        setupHeader();
        initAdapter();
        initListeners();
    }

    /**
     * Set when a request starts and cleared only in onDataLoaded.
     */
    private boolean gettingOnline = false;

    private void loadOnlineData() {
        CommUtil.logDebug("TuiguangFragment", "mGettingDataOnline = " + gettingOnline);
        if (!gettingOnline) {
            gettingOnline = true;

            // Sends type "1", the current page and the search text; myuid is added only when a
            // user is logged in.
            Map<String, String> params = new HashMap<String, String>();
            params.put("type", "1");
            params.put("page", page);
            params.put("keyword", searchInput.getText().toString());

            if (AppConfig.currentUser != null) {
                params.put("myuid", AppConfig.currentUser.uid);
            }

            requester.request(ApiUrls.baseUrl + ApiUrls.marketInfoList, params, apiCallback, true, false);
        }
    }

    private ApiRequestHelper.ApiCallback apiCallback = new ApiRequestHelper.ApiCallback() {
        @Override
        public void onSuccess(String apiResponse) {
            CommUtil.logDebug("TuiguangFragment", "responseSuccessed");

            final MarketInfo marketInfo = (MarketInfo) CommUtil.fromJson(apiResponse, MarketInfo.class);
            // A page-"0" response replaces everything: the old rows and the cached copy are
            // dropped before the new rows are added.
            if ("0".equals(page)) {
                adapter.clearItems();
                dbControl.deleteOfflineMarketInfo(3);
            }
            setNextPageMode(marketInfo);

            adapter.addItems(marketInfo.data.list);
            adapter.notifyDataSetChanged();
            showContent();
            // Saves the cache and the paging fields off the main thread, then after 1 s sends
            // message 4, which completes the load on the main thread.
            new Thread(new Runnable() {
                public void run() {
                    // Stores the adapter's whole accumulated list, so the cache holds every page
                    // loaded so far, not just this response.
                    marketInfo.data.list = adapter.getItems();
                    dbControl.saveOfflineMarketInfo(marketInfo.data, 3);
                    nextPage = marketInfo.data.next_page;
                    pageMode = PageMode.valueOf(marketInfo.data.next_page_mode);
                    handler.sendEmptyMessageDelayed(4, 1000);
                }
            }).start();
        }

        // Logged in: an empty or "0" next_page means NO_NEXT_PAGE, and anything else such as "3"
        // means HAS_NEXT_PAGE. Logged out: keeps the current mode, or NULL_NEXT_PAGE when none is
        // known; updateHasNextPage still hides paging because no user is set.
        private void setNextPageMode(final MarketInfo marketInfo) {
            if (AppConfig.currentUser != null) {
                String next_page = marketInfo.data.next_page;
                if (TextUtils.isEmpty(next_page) || "0".equals(next_page)) {
                    marketInfo.data.next_page_mode = PageMode.NO_NEXT_PAGE.toString();
                } else {
                    marketInfo.data.next_page_mode = PageMode.HAS_NEXT_PAGE.toString();
                }
            } else {
                if (pageMode == null)
                    marketInfo.data.next_page_mode = PageMode.NULL_NEXT_PAGE.toString();
                else {
                    marketInfo.data.next_page_mode = pageMode.toString();
                }
            }
        }

        // Every failure ends with message 5, which after 1 s leads to onDataLoaded("", null), so
        // paging turns off and gettingOnline is cleared.
        @Override
        public void onServiceError(int errorCode) {
            CommUtil.logDebug("TuiguangFragment", "serviceError");
            handleServiceError();
            handler.sendEmptyMessageDelayed(5, 1000);
        }

        @Override
        public void onNoNetwork() {
            CommUtil.logDebug("TuiguangFragment", "noNetWorkError");
            handleNoNetwork();
            handler.sendEmptyMessageDelayed(5, 1000);
        }

        @Override
        public void onParseError(Exception exception) {
            CommUtil.logDebug("TuiguangFragment", "resolveDataError");
            handleServiceError();
            handler.sendEmptyMessageDelayed(5, 1000);
        }

        @Override
        public void onBusinessError(int responseCode) {
            CommUtil.logDebug("TuiguangFragment", "responseError");
            // Only code -1 shows a toast; other business codes just finish the load.
            if (responseCode == -1) {
                ToastHelper.showErrorToastRes(getActivity(), R.string.data_null, alertLayout);
            }
            handler.sendEmptyMessageDelayed(5, 1000);
        }

    };

    /**
     * Used by the full-screen network-error view to hide the warning and reload from page "0".
     */
    private WarnViewController.RetryListener retryListener = new WarnViewController.RetryListener() {

        @Override
        public void onRetry() {
            showContent();
            refreshData();
        }
    };

    /**
     * An empty list shows the full-screen error with retry; otherwise a toast appears and the rows
     * already loaded stay visible.
     */
    private void handleServiceError() {
        if (adapter.getCount() == 0) {
            warnController.showNetworkError(retryListener, null);
        } else {
            ToastHelper.showErrorToastRes(getActivity(), R.string.network_error, alertLayout);
        }
    }

    /**
     * Like handleServiceError, but the full-screen view gets no retry listener.
     */
    private void handleNoNetwork() {
        if (adapter.getCount() == 0) {
            warnController.showNoNetwork(null);
        } else {
            ToastHelper.showErrorToastRes(getActivity(), R.string.no_network, alertLayout);
        }
    }

    private void setupHeader() {
        listView.setFastScrollEnabled(true);
        loginWarnText.setText(R.string.dlg_login_warn_title_warn_tuiguang);
        addSearchHeader();

        initWarnController();
    }

    private void initWarnController() {
        warnController = new WarnViewController(getActivity(), errorViewLayout, -1);
    }

    /**
     * A logged-in user with a non-empty uid gets the search input; anyone else gets the login
     * prompt and a search label that opens the search screen. The list is then re-anchored to
     * match.
     */
    private void refreshFooterView() {
        CommUtil.logDebug("TuiguangFragment", "refreashFooterView");
        if (AppConfig.currentUser != null && !TextUtils.isEmpty(AppConfig.currentUser.uid)) {
            loginToAddMoreLayout.setVisibility(View.GONE);
            searchTextView.setVisibility(View.GONE);
            searchInput.setVisibility(View.VISIBLE);
        } else {
            loginToAddMoreLayout.setVisibility(View.VISIBLE);
            searchTextView.setVisibility(View.VISIBLE);
            searchInput.setVisibility(View.GONE);
        }

        updateListLayoutParams();
    }

    /**
     * addRule with BELOW overwrites the earlier anchor, so the list sits under the login prompt
     * when it is visible and under the title otherwise.
     */
    private void updateListLayoutParams() {
        if (loginToAddMoreLayout.getVisibility() == View.VISIBLE) {
            LayoutParams params = (LayoutParams) pullListView.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, R.id.llLoginToAddMore);
            pullListView.setLayoutParams(params);
        } else {
            LayoutParams params = (LayoutParams) pullListView.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, R.id.llTitle);
            pullListView.setLayoutParams(params);
        }
    }

    /**
     * Runs from setupHeader before initAdapter calls setAdapter; older ListView versions reject
     * addHeaderView after an adapter is set.
     */
    private void addSearchHeader() {

        View searchHeader = getActivity().getLayoutInflater().inflate(R.layout.layout_business_search, null);

        searchButton = (Button) searchHeader.findViewById(R.id.btnSearchBusiness);
        searchInput = (EditText) searchHeader.findViewById(R.id.etBusinessSearch);
        searchTextView = (TextView) searchHeader.findViewById(R.id.tvBusinessSearch);

        listView.addHeaderView(searchHeader);

        searchTextView.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                ((AskPriceActivity) getActivity()).openSearch();
            }
        });

        // Logged out, it opens the search screen; logged in, it reloads from page "0" using the
        // typed keyword.
        searchButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                if (AppConfig.currentUser == null) {
                    ((AskPriceActivity) getActivity()).openSearch();
                } else {
                    refreshData();
                }
            }
        });
    }

    /**
     * listView is the inner view of pullListView, and initPullToRefresh needs it, so that call
     * must stay last.
     */
    private void findViews() {
        alertLayout = (LinearLayout) rootView.findViewById(R.id.llAlert);
        pullListView = (PullToRefreshListView) rootView.findViewById(R.id.mlvMarketInfo);
        listView = (ListView) pullListView.getRefreshableView();
        loginToAddMoreLayout = (LinearLayout) rootView.findViewById(R.id.llLoginToAddMore);
        loginWarnText = (TextView) rootView.findViewById(R.id.tvWarnLoginFirst);
        loginLayout = (LinearLayout) rootView.findViewById(R.id.llLogin);
        mainLayout = (RelativeLayout) rootView.findViewById(R.id.rlMain);
        errorViewLayout = (RelativeLayout) rootView.findViewById(R.id.rlErrorView);
        initPullToRefresh();
    }

    private void initPullToRefresh() {
        pullToRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.ptr_layout);
        ActionBarPullToRefresh.from(getActivity()).theseChildrenArePullable(listView).setup(pullToRefreshLayout);
    }

    /**
     * Sets the slide animation before starting the login screen with type 1005; after returning,
     * onResume reloads if the uid changed.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llLogin:
                ActivityAnimation.set(R.anim.slide_in_right, R.anim.alpha_out_left);
                startActivityForResult(LoginActivity.createIntentWithType(getActivity(), 1005), 0);
                break;
        }

    }

    /**
     * Only closes the pull-to-refresh indicator; the immediately flag is not used.
     */
    public void onRefreshFinished(boolean immediately) {
        pullToRefreshLayout.setRefreshComplete();

    }
}
