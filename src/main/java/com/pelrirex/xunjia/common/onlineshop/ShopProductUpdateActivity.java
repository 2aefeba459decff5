/*
 * Shows a paged list of product updates for the uid passed in the intent, loading each page from
 * the server into one items list that backs the adapter. onCreate wires the views, then
 * refreshData starts at page 0, and requestPage sends one request at a time, guarded by isLoading.
 * The HTTP callback stores rows and total and picks a panel in most outcomes, then hands off to
 * the handler. The handler first stops the refresh indicator, then calls onLoadFinished.
 * onLoadFinished clears isLoading and uses total either to advance page and allow load-more, or to
 * add the end footer.
 */
package com.pelrirex.xunjia.common.onlineshop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.onlineshop.entities.shop.ProductUpdateInfo;
import com.pelrirex.xunjia.common.onlineshop.entities.shop.ProductUpdateInfoDateList;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;

public class ShopProductUpdateActivity extends Activity implements View.OnClickListener{

    /**
     * Panel codes for showState; its switch uses the literal values 0 to 3, so these constants and
     * those cases must stay in step.
     */
    private final int stateContent = 0;
    private final int stateNetworkError = 1;
    private final int stateDataNull = 2;
    private final int stateNoNetwork = 3;
    private LoadingDialog loadingDialog;
    private LayoutInflater inflater;
    private PullToRefreshLayout pullToRefreshLayout;
    private PullToRefreshListView pullListView;
    private ProductUpdateAdapter adapter;
    private TextView titleView;
    private TextView warnContent;
    private LinearLayout alertLayout;
    private LinearLayout networkErrorLayout;
    private LinearLayout dataNullLayout;
    private LinearLayout noNetworkLayout;
    /**
     * Bound to the looper of the thread that constructs the activity. Message 2 comes one second
     * after any reply: it ends the refresh indicator and posts message 1 for 200 ms later, which
     * applies the result, so a reply shows about 1.2 s after it arrives. Message 1 reads the total
     * field when it runs, not when it was posted.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    onLoadFinished(total);
                    break;
                case 2:
                    stopRefresh(false);
                    handler.sendEmptyMessageDelayed(1, 200);
                    break;
            }
        }
    };

    /**
     * Set in requestPage and cleared only in onLoadFinished, so at most one request is in flight;
     * failures also clear it, because each of the five callback methods ends in finishRequest.
     */
    private boolean isLoading = false;
    /**
     * Zero-based page index sent with each request; refreshData resets it to 0 and updateFooter
     * advances it after a load that leaves rows still to fetch.
     */
    private int page;
    private String uid;
    private boolean hasMore;
    /**
     * Row count as the server reports it, kept as a string; every failure path sets "0", so
     * updateFooter then treats the list as finished.
     */
    private String total;
    private HttpRequest.HttpCallback callback = new HttpRequest.HttpCallback() {

        @Override
        public void onNoNetwork() {
            AppUtils.log("ShopProductUpdateActivity","noNetWorkError");
            showState(stateNoNetwork);
            total = "0";
            finishRequest();
        }

        @Override
        public void onResponseError(int pCode) {
            AppUtils.log("ShopProductUpdateActivity","responseError");
            showState(stateDataNull);
            total = "0";
            finishRequest();
        }

        @Override
        public void onServiceError(int pCode) {
            AppUtils.log("ShopProductUpdateActivity", "serviceError");
            showState(stateNetworkError);
            total = "0";
            finishRequest();
        }

        @Override
        public void onSuccess(String json) {
            AppUtils.log("ShopProductUpdateActivity", "responseSuccessed");
            AppUtils.log("ShopProductUpdateActivity", "json = " + json);
            ProductUpdateInfo info = AppUtils.fromJson(json, ProductUpdateInfo.class);
            // Page 0 replaces the list and later pages append to it, so a refresh drops the old
            // rows; total is taken from the reply for updateFooter.
            if (page == 0)
                items.clear();
            items.addAll(info.data.list);
            total = info.data.total;
            checkEmpty();
            finishRequest();

        }

        @Override
        public void onParseError(Exception e) {
            AppUtils.log("ShopProductUpdateActivity", "resolveDataError");
            total = "0";
            finishRequest();
        }

        // Defers all list updates to handler message 2, so the refresh indicator stays up for at
        // least one second.
        private void finishRequest() {
            handler.sendEmptyMessageDelayed(2, 1000);
        }
    };
    private View footerView;

    /**
     * Shared with the adapter built in initAdapter; the callback changes it and onLoadFinished
     * notifies the adapter afterwards.
     */
    private List<ProductUpdateInfoDateList> items = new ArrayList<ProductUpdateInfoDateList>();

    private void resetPage() {
        page = 0;
    }

    private void loadUid() {
        uid = getIntent().getStringExtra("uid");
    }


    /**
     * Stores the uid under the same "uid" key that loadUid reads, so starting the screen through
     * this factory keeps the key in step.
     */
    public static Intent createIntent(Context context, String uid) {
        Intent intent = new Intent(context, ShopProductUpdateActivity.class);
        intent.putExtra("uid", uid);
        return intent;
    }
    /**
     * Order matters: initViews must run before initAll uses the views it finds, and the uid must
     * be loaded before initAll sends the first request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_update_list);
        resetPage();
        loadUid();
        initViews();
        initAll();
        bindClicks();
    }

    private void initRefresh() {
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
        // Needs listView already assigned, which is why initViews calls this only after
        // getRefreshableView.
        ActionBarPullToRefresh.from(this).theseChildrenArePullable(listView).setup(pullToRefreshLayout);

    }

    private ListView listView;

    private void initViews() {
        alertLayout = (LinearLayout) findViewById(R.id.llAlert);
        titleView = (TextView) findViewById(R.id.tvTitle);
        pullListView = (PullToRefreshListView) findViewById(R.id.mlvOrdler);
        listView = pullListView.getRefreshableView();
        listView.setDividerHeight(0);
        listView.setSelector(getResources().getDrawable(R.color.transparent));
        warnContent = (TextView) findViewById(R.id.tvWarnContent);
        networkErrorLayout = (LinearLayout) findViewById(R.id.llWarnNetworkError);
        dataNullLayout = (LinearLayout) findViewById(R.id.llWarnDataNull);
        noNetworkLayout = (LinearLayout) findViewById(R.id.llWarnNoNetwork);
        initRefresh();
    }

    private void initAll() {
        setupTitle();
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setAlertLayout(alertLayout);
        inflater = this.getLayoutInflater();
        // Turns off the list's built-in pull modes; the separate PullToRefreshLayout carries the
        // refresh indicator instead.
        pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
        initAdapter();
        loadData();
        // Runs after the first request is sent, which still works: the footer is only used in
        // handler message 1, and that cannot run until onCreate has returned on the same thread.
        createFooter();
    }

    private void setupTitle() {
        titleView.setText(R.string.shop_product_update);
        AppUtils.initTitleBar(this, findViewById(R.id.rlBg));
    }

    private void loadData() {
        refreshData();
    }

    /**
     * Does nothing while a request is pending, so repeated load-more triggers collapse into one;
     * page is read when the request is built.
     */
    private void requestPage() {
        if (!isLoading) {
            isLoading = true;
            Map<String, String> params = new HashMap<String, String>();
            params.put("my_uid", uid);
            params.put("page",page + "");
            loadingDialog.sendRequest(ApiUrls.BASE_URL + ApiUrls.PRODUCT_UPDATE_PATH, params, callback, true, false);
        }
    }

    private void onLoadFinished(String total2) {
        // Only after a first-page load: switching stack-from-bottom on and then off makes two real
        // changes, so the list lays out again and ends with the setting off.
        if ((page + "").equals("0")) {
            if (!listView.isStackFromBottom()) {
                listView.setStackFromBottom(true);
            }
            listView.setStackFromBottom(false);
        }
        isLoading = false;
        adapter.notifyDataSetChanged();
        pullListView.onRefreshComplete();
        updateFooter(total2);
    }

    /**
     * A null or empty total leaves page, hasMore and the footer alone; any other total must parse
     * as an int. With total 25 and 10 rows, page goes from 0 to 1 and load-more is shown. With
     * total "0" after a failure, or 10 of 10 rows loaded, hasMore turns false and the end footer
     * is added.
     */
    private void updateFooter(String total2) {
        if (!TextUtils.isEmpty(total2)) {
            if (listView.getFooterViewsCount() > 1) {
                listView.removeFooterView(footerView);
            }
            if (Integer.parseInt(total2) > items.size()) {
                page++;
                hasMore = true;
                pullListView.showFooterMore();
            } else {
                hasMore = false;
                listView.addFooterView(footerView);
            }
        }
    }

    /**
     * Inflated once and reused; updateFooter adds and removes this same view instance.
     */
    private void createFooter() {
        footerView = inflater.inflate(R.layout.item_order_list_hint, null);
        ((TextView) footerView.findViewById(R.id.tvOrderListHint)).setText(R.string.order_more);
    }
    /**
     * Runs after the reply has been merged, so an empty first page, or an empty list overall,
     * shows the empty panel.
     */
    private void checkEmpty() {
        if (items.size() == 0) {
            showState(stateDataNull);
        } else {
            showState(stateContent);
        }
    }

    /**
     * Shows exactly one of the list, server-error, empty and no-network panels and hides the other
     * three; any value outside 0 to 3 changes nothing.
     */
    private void showState(int state) {
        switch (state) {
            case 0:
                pullListView.setVisibility(View.VISIBLE);
                networkErrorLayout.setVisibility(View.GONE);
                dataNullLayout.setVisibility(View.GONE);
                noNetworkLayout.setVisibility(View.GONE);
                break;
            case 1:
                AppUtils.log("ShopProductUpdateActivity", "VIEW_SHOW_NETWORKERROR");
                networkErrorLayout.setVisibility(View.VISIBLE);
                pullListView.setVisibility(View.GONE);
                dataNullLayout.setVisibility(View.GONE);
                noNetworkLayout.setVisibility(View.GONE);
                break;

            case 2:
                AppUtils.log("ShopProductUpdateActivity", "VIEW_SHOW_DATANULL");
                warnContent.setText(R.string.product_update_null);
                dataNullLayout.setVisibility(View.VISIBLE);
                pullListView.setVisibility(View.GONE);
                networkErrorLayout.setVisibility(View.GONE);
                noNetworkLayout.setVisibility(View.GONE);
                break;

            case 3:
                noNetworkLayout.setVisibility(View.VISIBLE);
                pullListView.setVisibility(View.GONE);
                networkErrorLayout.setVisibility(View.GONE);
                dataNullLayout.setVisibility(View.GONE);
                break;
        }
    }

    private void initAdapter(){
        adapter = new ProductUpdateAdapter(this, items);
        listView.setAdapter(adapter);
    }
    
    private void bindClicks(){
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.purchase_warm_refresh).setOnClickListener(this);
        findViewById(R.id.btn_warn_no_network_check).setOnClickListener(this);
        bindLoadMore();
    }

    /**
     * Fetches the next page when the last row comes into view, but only while hasMore is set;
     * updateFooter has already advanced page, so nothing is added to it here.
     */
    private void bindLoadMore() {
        pullListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                if (hasMore)
                    requestPage();
            }
        });
    }
    
    @Override
    public void onClick(View aV) {
        switch (aV.getId()) {
        case R.id.ivBack:
            AppUtils.closeActivity(this);
            break;
        case R.id.purchase_warm_refresh:
            // Retry from an error panel reloads from page 0.
            refreshData();
            break;
        case R.id.btn_warn_no_network_check:
            // Opens the system wireless settings from the no-network panel.
            startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
            break;
        }
    }

    
    @Override
    protected void onPause() {
        // Ends the refresh indicator and closes the analytics page and event; the labels must
        // match the ones begun in onResume.
        stopRefresh(true);
        Analytics.onEventEnd(this, "XShop", "产品动态");
        Analytics.onPageEnd(this, "ProductUpdateActivity");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Analytics.onPageStart(this, "ProductUpdateActivity");
        Analytics.onEventBegin(this, "XShop", "产品动态");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppUtils.closeActivity(this);
        }
        return super.onKeyUp(keyCode, event);
    }

    private void stopRefresh(boolean complete) {
        // Ends the pull layout's refresh indicator; called from handler message 2 and from
        // onPause.
        pullToRefreshLayout.setRefreshComplete();
    }

    /**
     * Shows the indicator and restarts at page 0, so the next successful reply replaces the whole
     * list; while a request is pending, requestPage sends nothing new.
     */
    private void refreshData() {
        pullToRefreshLayout.setRefreshing(true);
        page = 0;
        requestPage();
    }

}
