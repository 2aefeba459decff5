/*
 * Shows contact search results handed over in the launching intent and pages in further results
 * from the contact search API. initParams reads the first page and the filters and drops the
 * signed-in user's own entry. initData then fills the adapter from that result, so it needs both
 * initParams and initViews to have run first. Scrolling to the last row calls loadData for the
 * page in pageIndex, and pulling the layout restarts from page "0". Every request outcome ends in
 * a delayed handler chain: it finishes the pull animation, then onLoadFinished refreshes the list,
 * clears the loading guard and sets up the next page.
 */
package com.pelrirex.xunjia.common.peer.contacts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.customviews.AlertView;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.ui.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.ui.ListAdapterBuilder;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.message.PublishGroupMsgActivity;
import com.pelrirex.xunjia.common.peer.contacts.entities.contacts.SearchContactsResult;
import com.pelrirex.xunjia.common.peer.contacts.entities.contacts.SearchContactsResultDataItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;

@SuppressLint("HandlerLeak")
public class SearchContactsResultActivity extends BaseActivity {
    private TitleBar titleBar;
    private PullToRefreshLayout pullLayout;
    private PullToRefreshListView pullListView;
    private ListView listView;
    private BaseListAdapter<SearchContactsResultDataItem> adapter;
    private LoadingDialog requester;

    private boolean firstLoad = true;
    private boolean loading;
    private boolean hasMore;

    /**
     * Page number sent as page_index; "0" means a fresh first page, which makes onSuccess clear
     * the list before adding rows.
     */
    private String pageIndex;
    /**
     * next_page from the latest response; it is held here until onLoadFinished moves it into
     * pageIndex.
     */
    private String nextPage;

    private String keyword;
    private String busiType; // 行业
    private String position; // 职位
    private String zoneCode; // 地区

    /**
     * First page of results passed in the intent; the list is seeded from it without a request.
     */
    private SearchContactsResult searchResult;

    private LinearLayout alertLayout;// 列表视图alert
    private AlertView alertView;


    /**
     * Two-step finish after a response. Message 2 arrives 1000 ms after the callback, stops the
     * pull indicator and queues message 1 for 200 ms later, which runs onLoadFinished. The loading
     * guard therefore stays set for about 1.2 s after each response.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    onLoadFinished();
                    break;
                case 2:
                    pullLayout.setRefreshComplete();
                    handler.sendEmptyMessageDelayed(1, 200);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Every outcome ends in scheduleRefreshDone because that chain is the only path that clears
     * loading; a branch that skipped it would block all later loads.
     */
    private HttpRequest.HttpCallback listener = new HttpRequest.HttpCallback() {

        @Override
        public void onSuccess(String result) {

            SearchContactsResult model = AppUtils.parseJson(result, SearchContactsResult.class);
            // With pageIndex "0" the old rows are dropped before the new page is added; for later
            // pages the rows are appended.
            if (pageIndex.equals("0")) {
                adapter.clear();
            }

            // Removes at most the first row whose uid matches the signed-in user. The loop ends
            // right after the remove, so the for-each iterator never advances over the changed
            // list.
            for (SearchContactsResultDataItem item : model.data.list) {
                if (UserSession.userInfo != null && UserSession.userInfo.uid != null && UserSession.userInfo.uid .equals(item.uid)) {
                    model.data.list.remove(item);
                    break;
                }
            }

            adapter.addItems(model.data.list);

            // Only stored here; it becomes pageIndex later, in onLoadFinished through
            // updateLoadState.
            nextPage = model.data.next_page;
            hideAlert();
            scheduleRefreshDone();
        }

        private void scheduleRefreshDone() {
            handler.sendEmptyMessageDelayed(2, 1000);
        }

        @Override
        public void onException(Exception e) {
            showNetworkError();
            scheduleRefreshDone();
        }

        @Override
        public void onHttpError(int statusCode) {
            showNetworkError();
            scheduleRefreshDone();
        }

        @Override
        public void onResultError(int errorCode) {
            // -1 is handled as "no results"; any other code is shown as a network error.
            if (errorCode == -1) {
                showEmptyState();
            } else {
                showNetworkError();
            }
            scheduleRefreshDone();
        }

        @Override
        public void onNoNetwork() {
            scheduleRefreshDone();
            showNoNetwork();
        }


    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_contacts_result);
        super.onCreate(savedInstanceState);
        titleBar = new TitleBar(this, new TitleBar.TitleBarListener() {
            @Override
            public void onRightClick() {
                openPublish();
            }
        });

        titleBar.setTitle(getString(R.string.search_contacts_result_title));
        titleBar.setRightButton(R.string.btn_group_send, R.drawable.transparent, getResources().getColor(R.color.title_bar_right_btn_text));

        AppUtils.logDebug("SearchContactsResultActivity","onCreate");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackPageView(this, "SearchContactsResultActivity");
    }

    /**
     * With an empty list the full-area alert is shown; when rows are already loaded, a short
     * inline tip appears instead so those rows stay visible.
     */
    private void showEmptyState() {
        if (adapter.getCount() == 0) {
            alertView.showEmpty("", null);
        } else {
            ToastUtils2.showInlineTip(this, R.string.data_null, alertLayout);
        }
    }

    private void hideAlert() {
        alertView.hide();
    }

    /**
     * Same empty-versus-loaded split as showEmptyState; the retry button reloads from page "0".
     */
    private void showNetworkError() {
        if (adapter.getCount() == 0) {
            alertView.showRetry(new AlertView.RetryListener() {
                @Override
                public void onRetry() {
                    refreshFromTop();
                }
            }, null);
        } else {
            ToastUtils2.showInlineTip(this, R.string.network_error, alertLayout);
        }
    }

    private void showNoNetwork() {
        if (adapter.getCount() == 0) {
            alertView.showNoNetwork(null);
        } else {
            ToastUtils2.showInlineTip(this, R.string.no_network, alertLayout);
        }
    }

    /**
     * An empty adapter turns paging off and hides the footer, and a null value leaves the state
     * unchanged. "0" means there is no further page, and any other value becomes the next
     * pageIndex. Example: next_page "3" sets pageIndex to "3" and shows the "more" footer, and the
     * next last-item event requests page 3.
     */
    private void updateLoadState(String nextPage) {
        if (adapter.getCount() == 0) {
            hasMore = false;
            pullListView.hideFooter();
            return;
        }

        if (nextPage == null)
            return;

        if (nextPage.equals("0")) {
            hasMore = false;
            pullListView.showFooterNoMore();
        } else {
            pullListView.showFooterMore();
            hasMore = true;
        }

        // Reached for "0" as well, so after the last page pageIndex is back at "0".
        pageIndex = nextPage;
    }

    private void setupLoadMore() {
        // Load-more only fires while hasMore is true, and loadData also ignores calls while a
        // request is in flight.
        pullListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (hasMore) {
                    loadData();
                }
            }
        });
    }


    private void loadData() {
        // Prevents overlapping requests; only onLoadFinished resets it.
        if (loading)
            return;

        loading = true;

        Map<String, String> param = new HashMap<String, String>();
        param.put("page_index", "0");
        if (UserSession.userInfo != null) {
            param.put("uid", UserSession.userInfo.uid);
        }
        param.put("keyword", keyword);
        param.put("page_index", pageIndex);
        param.put("zonecode", zoneCode);

        // The "no limit" and "all" labels mean no filter, so position and busi_type are left out
        // of the request when either label is chosen.
        if (!position.equals(getResources().getString(R.string.no_limit)) && !position.equals(getResources().getString(R.string.all)))
            param.put("position", position);
        if (!busiType.equals(getResources().getString(R.string.no_limit)) && !busiType.equals(getResources().getString(R.string.all)))
            param.put("busi_type", busiType);

        requester.request(ApiUrls.baseUrl + ApiUrls.searchContacts, param, listener, true, false);
    }

    /**
     * Runs from the handler after every outcome, success or failure, so the pull list's refresh is
     * always completed and the guard cleared.
     */
    private void onLoadFinished() {
        adapter.notifyDataSetChanged();
        pullListView.onRefreshComplete();

        loading = false;
        // After a fresh first page, turning stack-from-bottom on and back off makes the list lay
        // out again from its top row, as the log line notes.
        if (pageIndex.equals("0")) {
            AppUtils.logDebug("SearchContactsResultActivity", "scrollTo 0");
            if (!listView.isStackFromBottom()) {
                listView.setStackFromBottom(true);
            }
            listView.setStackFromBottom(false);
        }
        // pageIndex and hasMore are advanced only here, after the delayed finish.
        updateLoadState(nextPage);
    }

    private void setupListView() {
        AppUtils.hideKeyboard(this, findViewById(R.id.rlBg));
        listView.setFastScrollEnabled(true);
    }

    /**
     * Seeds the list from the intent's result, so the first page shows without a request; its
     * next_page decides whether load-more is active.
     */
    private void setupAdapter() {
        adapter = new ListAdapterBuilder(this, alertLayout).build();
        listView.setAdapter(adapter);
        adapter.addItems(searchResult.data.list);
        updateLoadState(searchResult.data.next_page);
    }


    /**
     * Pulling is handled by the action-bar pull layout over listView; the PullToRefreshListView's
     * own pull mode is disabled in initData.
     */
    private void setupPullToRefresh() {
        pullLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
        uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh.from(this).theseChildrenArePullable(listView)
                .listener(new uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {
                        refreshFromTop();
                    }
                }).setup(pullLayout);
    }

    /**
     * The extra keys here are the ones initParams reads back, so both sides must change together.
     */
    public static Intent createIntent(Context context, SearchContactsResult model, String busiType, String position, String zone, String key) {
        Intent intent = new Intent(context, SearchContactsResultActivity.class);
        intent.putExtra("search_result", model);
        intent.putExtra("busi_type", busiType);
        intent.putExtra("position", position);
        intent.putExtra("zone", zone);
        intent.putExtra("key", key);
        return intent;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.trackPageView(this, "SearchContactsResultActivity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Result code 108 marks the row at list_position with relation "2". Request 11 with result 12
     * copies the returned relation onto row "id" unless that relation is "0". Both indexes are
     * adapter positions and must be within the current list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 108) {
            int index = data.getIntExtra("list_position", -1);
            if (index != -1) {
                adapter.getItem(index).relation = "2";
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == 11) {
            if (resultCode == 12 && data != null && data.hasExtra("id")) {
                int index = data.getIntExtra("id", -1);
                String relation = data.getStringExtra("relation");
                if (index != -1 && relation != null && !"0".equals(relation)) {
                    adapter.getItem(index).relation = relation;
                    adapter.notifyDataSetChanged();

                }
            }
        }
    }

    /**
     * Back is handled on key up through AppUtils.exitActivity and consumed, so the default back
     * handling in super is not run.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppUtils.exitActivity(this);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Shows the pull indicator and restarts paging from page "0". loadData still returns early if
     * another request is running.
     */
    private void refreshFromTop() {
        pullLayout.setRefreshing(true);
        pageIndex = "0";
        loadData();
    }

    /**
     * 设置数据
     */
    @Override
    public void initParams() {
        Intent intent = getIntent();
        if (intent != null) {
            searchResult = (SearchContactsResult) intent.getSerializableExtra("search_result");
            // 过滤自己
            if (UserSession.userInfo != null && !TextUtils.isEmpty(UserSession.userInfo.uid)) {
                // Failures while filtering, such as a missing result or list, are only logged, so
                // the filter extras below are still read.
                try {
                    // The size is read once; the loop breaks right after its single removal, so
                    // the stale bound is never used past it.
                    int resultSize = searchResult.data.list.size();
                    for (int i = 0; i < resultSize; i++) {
                        SearchContactsResultDataItem item = searchResult.data.list.get(i);
                        if (UserSession.userInfo.uid .equals(item.uid)) {
                            searchResult.data.list.remove(i);
                            break;
                        }
                    }
                } catch (Exception e) {
                    AppUtils.logError("SearchContactsResultActivity", "getExtra:" + e);
                }
            }
            busiType = intent.getStringExtra("busi_type");
            keyword = intent.getStringExtra("key");
            position = intent.getStringExtra("position");
            zoneCode = intent.getStringExtra("zone");
        }

    }

    @Override
    public void initViews() {
        alertLayout = (LinearLayout) findViewById(R.id.llAlert);
        pullListView = (PullToRefreshListView) findViewById(R.id.mlvRecommendContacts);

        listView = pullListView.getRefreshableView();

        alertView = new AlertView(this, alertLayout, -1);

        setupPullToRefresh();

    }

    @Override
    public void initData() {
        // 准备列表视图

        setupListView();

        // The loading dialog is attached to the alert area, which also holds alertView and the
        // inline tips.
        requester = new LoadingDialog(this);
        requester.attachTo(alertLayout);

        listView.setVerticalScrollBarEnabled(true);

        // Turns off the list's own pull gestures; refresh comes from the layout set up in
        // setupPullToRefresh.
        pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
        setupAdapter();
    }

    @Override
    public void initListeners() {
        //loadmore
        setupLoadMore();
    }


    private void openPublish() {
        AppUtils.startActivity(this, PublishGroupMsgActivity.createIntent(this));
    }
}
