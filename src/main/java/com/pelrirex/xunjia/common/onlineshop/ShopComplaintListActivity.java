/*
 * Shows a paged list of complaint-type entries for one uid; the kind (1, 2, 4 or 6) comes from the
 * launching intent and picks the title, the right-hand button and the empty-state text. onCreate
 * ends in refresh(), which resets page to 0 and calls requestPage(), and the HTTP callback merges
 * results into the complaints list that the adapter displays. Each callback path then posts
 * message 2 after 1000 ms, which stops the action-bar spinner and posts message 1 after 200 ms.
 * Message 1 runs onLoadFinished, which clears the loading flag, redraws the list and decides from
 * totalCount whether another page exists. Later pages are requested when the last row becomes
 * visible and hasMore is true.
 */
package com.pelrirex.xunjia.common.onlineshop;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.onlineshop.entities.shop.ComplaintInfo;
import com.pelrirex.xunjia.common.onlineshop.entities.shop.ComplaintInfoDataList;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

//投诉建议列表
public class ShopComplaintListActivity extends Activity implements View.OnClickListener {
    private PullToRefreshListView pullListView;
    private ListView listView = null;
    private PullToRefreshLayout refreshLayout;
    private TextView titleView;
    /**
     * Shared with the adapter created in initAdapter; the first page of a refresh replaces its
     * contents and later pages append to it.
     */
    private List<ComplaintInfoDataList> complaints = new ArrayList<ComplaintInfoDataList>();
    private ComplaintListAdapter adapter;
    /**
     * Value 6 is also used, by the right-hand button; -1 stays when the intent carries no type,
     * which leaves the title unset.
     */
    private Integer complaintType;// 列表类型：1 留言 2 举报 4 投诉
    /**
     * Zero-based page index sent to the server; reset to 0 by refresh() and advanced by one in
     * checkHasMore only after a load shows that more rows remain.
     */
    private int page;
    private TextView rightView;

    /**
     * True while the server total exceeds the rows held; the last-item listener loads another page
     * only when it is set.
     */
    private boolean hasMore;
    private TextView warnContentView;
    private LoadingDialog requestSender;
    // 页面所处于的状态
    // 正常
    private final int VIEW_NORMAL = 0x00;
    // 网络连接错误
    private final int VIEW_NETWORK_ERROR = 0x01;
    // 数据为空的情况
    private final int VIEW_DATA_NULL = 0x02;

    /**
     * No connection at all, as distinct from the server error state above; its view has a button
     * that opens wireless settings.
     */
    private final int VIEW_NO_NETWORK = 0x03;

    private String uid;// 我的uid

    /**
     * Taken from the first page's response; every error path sets it to "0", so the following
     * checkHasMore ends paging.
     */
    private String totalCount;// 请求到的总数

    private LinearLayout alertView;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    onLoadFinished(totalCount);
                    break;
                case 2:
                    finishRefreshing(false);
                    handler.sendEmptyMessageDelayed(1, 200);
                    break;
            }
        }
    };
    private LinearLayout networkErrorView;
    private LinearLayout dataNullView;
    private LinearLayout noNetworkView;
    /**
     * Set by requestPage and cleared only in onLoadFinished, so it spans the request plus about
     * 1.2 s of delayed messages; while it is true, new requests are dropped.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_list);
        // initFields must run before readIntent so the intent values win, and initViews must
        // precede initContent, whose first refresh uses the list and the refresh layout.
        initFields();
        readIntent();
        initViews();
        initContent();
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onEventEnd and onPageEnd calls in onPause.
        Analytics.onPageStart(this, "ShopComplaintListActivity");
        Analytics.onEventBegin(this, "XShop", "留/举列表");
    }

    private void initFields() {
        complaintType = -1;
        page = 0;
    }

    private void readIntent() {
        Intent intent = getIntent();
        // -1 when the extra is absent, which matches no case in updateTitle.
        complaintType = intent.getIntExtra("type", -1);
        uid = intent.getStringExtra("uid");
    }

    /**
     * Builds the intent that readIntent reads back; the tv_right button uses it with type 6 and
     * the current user's uid.
     */
    public static Intent newIntent(Context context, Integer type, String uid) {
        Intent intent = new Intent(context, ShopComplaintListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("uid", uid);
        return intent;
    }

    private void initViews() {

        alertView = (LinearLayout) findViewById(R.id.llAlert);

        pullListView = (PullToRefreshListView) findViewById(R.id.mlvOrdler);
        // The inner ListView receives the adapter and is the child that the action-bar refresh
        // layout watches.
        listView = pullListView.getRefreshableView();
        listView.setDividerHeight(0);
        listView.setSelector(getResources().getDrawable(R.color.transparent));

        titleView = (TextView) findViewById(R.id.tvTitle);
        rightView = (TextView) findViewById(R.id.tv_right);
        warnContentView = (TextView) findViewById(R.id.tvWarnContent);

        networkErrorView = (LinearLayout) findViewById(R.id.llWarnNetworkError);

        dataNullView = (LinearLayout) findViewById(R.id.llWarnDataNull);

        noNetworkView = (LinearLayout) findViewById(R.id.llWarnNoNetwork);
        initRefreshLayout();
        rightView.setOnClickListener(this);
    }

    private void initRefreshLayout() {
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
        // Pull-to-refresh comes from this layout rather than from pullListView, whose own pull
        // mode is disabled in initContent; a pull calls refresh(), restarting at page 0.
        ActionBarPullToRefresh.from(this).theseChildrenArePullable(listView)
                .listener(new OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {
                        refresh();
                    }
                })
                .setup(refreshLayout);
    }

    private void initContent() {
        requestSender = new LoadingDialog(this);
        requestSender.setAlertView(alertView);
        // Turns off the list's own pull gestures; paging is driven by the last-item listener
        // instead.
        pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
        hasMore = false;

        AppUtils.setBackground(this, findViewById(R.id.rlBg));
        updateTitle();
        initAdapter();
        loadData();
    }

    private void updateTitle() {

        // Only type 1 shows the right-hand button, which opens the type 6 list; types 2, 4 and 6
        // hide it, and other values such as the -1 default leave title and button as laid out.
        switch (complaintType) {
            case 1:
                // 留言
                titleView.setText(this.getResources().getString(R.string.shop_note));
                rightView.setText(this.getResources().getString(R.string.shop_complaint));
                rightView.setVisibility(View.VISIBLE);

                break;
            case 2:
                // 举报

                titleView.setText(this.getResources().getString(R.string.complaint_list_title_report));
                rightView.setVisibility(View.GONE);

                break;
            case 4:
                // 投诉
                titleView.setText(this.getResources().getString(R.string.complaint_list_title_com));
                rightView.setVisibility(View.GONE);

                break;
            case 6:
                titleView.setText(this.getResources().getString(R.string.shop_complaint));
                rightView.setVisibility(View.GONE);

                break;
            default:
                break;

        }
    }

    private void loadData() {
        refresh();
    }

    // 请求当前页的数据，正在加载时忽略
    private void requestPage(int typeId) {
        // Drops the call while a load is in progress, so a request is never sent twice.
        if (loading) {
            return;
        } else {
            loading = true;
        }

        Map<String, String> params = new HashMap<String, String>();
        // my_uid is the uid from the intent and is null if that extra was absent.
        params.put("my_uid", this.uid);
        params.put("type", complaintType.toString());
        params.put("page", page + "");
        // The result arrives through responseListener.
        requestSender.sendRequest(ApiUrls.BASE_URL + ApiUrls.COMPLAINT_LIST, params, responseListener, true, false);
    }

    private void onLoadFinished(String totalCount) {

        // Only on the first page: stack-from-bottom is set true and then back to false, so it
        // always ends false after a refresh. This runs before checkHasMore advances page.
        if ((page + "").equals("0")) {
            if (!listView.isStackFromBottom()) {
                listView.setStackFromBottom(true);
            }

            listView.setStackFromBottom(false);
        }

        // Released only here, after both delayed messages, which lets the next page or refresh
        // through.
        loading = false;
        adapter.notifyDataSetChanged();
        // 结束刷新
        pullListView.onRefreshComplete();

        checkHasMore(totalCount);
    }

    // 根据当前加载是否加载完成，如果没有加载完成则显示正在加载
    private void checkHasMore(String totalCount) {

        // An empty or null total leaves hasMore and page unchanged. Example: total "25" with 10
        // rows held gives hasMore true and page 0 becoming 1; once 25 rows are held, 25 > 25 is
        // false and the no-more footer shows. The "0" set by the error paths always takes the
        // no-more branch.
        if (!TextUtils.isEmpty(totalCount)) {
            // 总数不为空时进行判断
            if (Integer.parseInt(totalCount) > complaints.size()) {
                hasMore = true;
                this.page += 1;
                pullListView.showFooterMore();
            } else {
                hasMore = false;
                pullListView.showFooterNoMore();
            }

        }

    }

    // 根据当前的总数据量刷新空数据状态
    private void refreshEmptyState() {
        // 切换至正常或者空数据状态
        if (complaints.size() == 0) {
            showViewState(VIEW_DATA_NULL);
        } else {
            showViewState(VIEW_NORMAL);
        }
    }

    private void showViewState(int viewState) {

        // Each state makes exactly one of the four views visible and hides the other three.
        switch (viewState) {
            case VIEW_NORMAL:
                pullListView.setVisibility(View.VISIBLE);
                networkErrorView.setVisibility(View.GONE);
                dataNullView.setVisibility(View.GONE);
                noNetworkView.setVisibility(View.GONE);
                break;
            case VIEW_NETWORK_ERROR:
                // 显示网络连接错误的页面
                AppUtils.log("ShopComplaintListActivity", "VIEW_SHOW_NETWORKERROR");
                networkErrorView.setVisibility(View.VISIBLE);
                pullListView.setVisibility(View.GONE);
                dataNullView.setVisibility(View.GONE);
                noNetworkView.setVisibility(View.GONE);
                break;
            case VIEW_DATA_NULL:
                AppUtils.log("ShopComplaintListActivity", "VIEW_SHOW_DATANULL = " + complaintType);
                // 内容为空的情况
                if (complaintType == 1) {
                    warnContentView.setText(R.string.note_null);
                } else if (complaintType == 6) {
                    warnContentView.setText(R.string.complaint_null);
                }
                dataNullView.setVisibility(View.VISIBLE);
                pullListView.setVisibility(View.GONE);
                networkErrorView.setVisibility(View.GONE);
                noNetworkView.setVisibility(View.GONE);
                break;
            case VIEW_NO_NETWORK:
                noNetworkView.setVisibility(View.VISIBLE);
                pullListView.setVisibility(View.GONE);
                networkErrorView.setVisibility(View.GONE);
                dataNullView.setVisibility(View.GONE);
                break;
        }
    }

    // 初始化adapter
    private void initAdapter() {
        adapter = new ComplaintListAdapter(this, complaints);
        listView.setAdapter(adapter);
    }

    private void initListeners() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.purchase_warm_refresh).setOnClickListener(this);
        findViewById(R.id.btn_warn_no_network_check).setOnClickListener(this);
        setLastItemListener();
    }

    private void setLastItemListener() {

        pullListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // 还有未加载的数据时加载下一页
                if (hasMore) {
                    requestPage(complaintType);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                AppUtils.finishActivity(this);
                break;
            case R.id.tv_right:
                // Opens another instance of this screen listing type 6 for the signed-in user, not
                // for the uid this screen was opened with.
                this.startActivity(ShopComplaintListActivity.newIntent(this, 6, UserSession.currentUser.uid));
                break;
            case R.id.purchase_warm_refresh:
                // Restarts loading from page 0.
                refresh();
                break;
            case R.id.btn_warn_no_network_check:
                // Opens the system wireless settings screen through its action string.
                this.startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));

                break;

        }
    }

    @Override
    protected void onPause() {
        // Hides the action-bar spinner; handler messages already queued are still delivered later.
        finishRefreshing(false);
        Analytics.onEventEnd(this, "XShop", "留/举列表");
        Analytics.onPageEnd(this, "ShopComplaintListActivity");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Finishes on key release and still passes the event to the superclass.
            AppUtils.finishActivity(this);
        }

        return super.onKeyUp(keyCode, event);
    }

    private void finishRefreshing(boolean succeed) {
        // Stops only the action-bar refresh indicator; the list's footer refresh is completed in
        // onLoadFinished.
        refreshLayout.setRefreshComplete();
    }

    // 刷新操作
    private void refresh() {
        // Shows the spinner and resets page before the request, so the response is treated as a
        // first page: complaints are cleared and totalCount is replaced.
        refreshLayout.setRefreshing(true);
        page = 0;
        requestPage(complaintType);
    }

    // 设置数据加载的回调（处理返回来的结果）
    private HttpRequest.HttpCallback responseListener = new HttpRequest.HttpCallback() {

        @Override
        public void onServiceError(int code) {
            // serviceError
            AppUtils.log("ShopComplaintListActivity", "serviceError");
            // Shows the error view and sets the total to "0" so the delayed finish ends paging.
            showViewState(VIEW_NETWORK_ERROR);
            totalCount = "0";
            scheduleNextMessage();
        }

        @Override
        public void onNoNetwork() {
            // noNetWorkError
            AppUtils.log("ShopComplaintListActivity", "noNetWorkError");
            showViewState(VIEW_NO_NETWORK);
            totalCount = "0";
            scheduleNextMessage();
        }

        @Override
        public void onResolveDataError(Exception e) {
            // resolveDataError
            AppUtils.log("ShopComplaintListActivity", "resolveDataError");
            // Leaves the current view state unchanged.
            totalCount = "0";
            scheduleNextMessage();
        }

        @Override
        public void onResponseError(int code) {
            AppUtils.log("ShopComplaintListActivity", "responseError");
            // -3 shows the empty view; -1 and -2 keep the current view and show the same
            // resolve-data alert; any other code only ends the load.
            switch (code) {
                case -3:
                    showViewState(VIEW_DATA_NULL);
                    break;
                case -2:
                    ToastUtils2.showAlert(ShopComplaintListActivity.this, R.string.error_resolve_data,
                            alertView);
                    break;
                case -1:
                    ToastUtils2.showAlert(ShopComplaintListActivity.this, R.string.error_resolve_data,
                            alertView);
                    break;
            }
            totalCount = "0";
            scheduleNextMessage();
        }

        @Override
        public void onResponseSuccess(String result) {
            AppUtils.log("ShopComplaintListActivity", "responseSuccessed");
            AppUtils.log("ShopComplaintListActivity", "json = " + result);
            ComplaintInfo info = AppUtils.parseJson(result, ComplaintInfo.class);
            // Only the first page clears the list and records the total; later pages append and
            // keep the first page's total for the hasMore comparison.
            if (page == 0) {
                complaints.clear();
                totalCount = info.data.total;
            }
            complaints.addAll(info.data.list);
            // The empty or normal view is chosen now, while the adapter is notified only when
            // message 1 arrives about 1.2 s later.
            refreshEmptyState();

            scheduleNextMessage();

        }

        // Every callback path ends here, so loading is cleared even after errors once the 1000 ms
        // and 200 ms delays pass.
        private void scheduleNextMessage() {
            handler.sendEmptyMessageDelayed(2, 1000);
        }
    };
}
