/*
 * Shows a supplier's distributors in a paged list, lets the user approve or reject pending ones,
 * and reloads the list after each decision. refresh resets pageNo to 1 and requests a page;
 * dataCallback parses the JSON, replaces or extends the accumulated DistributorInfo, sorts the
 * whole list and hands it to showData, which refills the adapter. Reaching the last row calls
 * loadMore, which asks for the next page while fewer rows are held than the first page's total.
 * The fields loading, pageNo, totalCount and info are shared by these paths, and loading blocks
 * overlapping list requests until stopLoading clears it. Approve or reject goes through submitFlag
 * and flagCallback, whose success posts a message that triggers a fresh refresh and a tip.
 */
package com.pelrirex.xunjia.supplier.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.customviews.AlertView;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.ui.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.dialog.AgreeDialog;
import com.pelrirex.xunjia.common.frame.ui.dialog.FilterDialog;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.DateUtils;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.supplier.mine.entities.DistributorComparator;
import com.pelrirex.xunjia.supplier.mine.entities.DistributorDataItem;
import com.pelrirex.xunjia.supplier.mine.entities.DistributorInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * 
 * 供应商后台-分销商管理页面
 */
public class DistributorManagementActivity extends BaseActivity implements
        View.OnClickListener {
    private ImageView backButton;
    private TextView titleView;
    private PullToRefreshLayout refreshLayout;
    private PullToRefreshListView pullListView;
    private ListView listView;
    private LinearLayout alertLayout;
    private AlertView noticeView;
    /**
     * Sends both the list and the sign requests and shows their progress dialog; cancelling that
     * dialog finishes the activity.
     */
    private LoadingDialog requestManager;
    
    private BaseListAdapter<DistributorDataItem> adapter;
    /**
     * Total row count reported by the latest first-page response with data; -1 until one arrives,
     * so loadMore's size check fails before any data is loaded.
     */
    private int totalCount = -1;
    /**
     * Number of the next page to request: refresh sets it to 1 and each successful list response
     * increments it, so after pages 1 and 2 it holds 3.
     */
    private int pageNo = 1;
    /**
     * True while a list request is in flight; requestDistributors skips new requests while it is
     * set, and stopLoading clears it on every list outcome.
     */
    private boolean loading = false;
    /**
     * Set when the user confirms approve (true) or reject (false) and read when the sign
     * response's message is handled, to pick the tip.
     */
    private boolean agreeing;
    private List<DistributorDataItem> items;
    /**
     * Accumulated response: replaced on each page-1 response and extended in place by later pages,
     * so its list holds every row loaded so far.
     */
    private DistributorInfo info;
    private RelativeLayout emptyLayout;
    
    /**
     * Message codes for handler: the first means a sign request succeeded, the second means a list
     * response had no usable data.
     */
    private final int msgOperationDone = 0x0;
    private final int msgShowEmpty = 0x1;
    
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the activity, and messages posted to it run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgOperationDone:
                    // loading is cleared first so the reload below is not skipped by a list
                    // request still marked as in flight.
                    loading = false;
                    refresh();
                    if (agreeing) {
                        ToastUtils2.showTip(DistributorManagementActivity.this,
                                R.string.dis_mag_agree_success_tip, alertLayout);
                    } else {
                        ToastUtils2.showTip(DistributorManagementActivity.this,
                                R.string.dis_mag_refuse_success_tip,
                                alertLayout);
                    }
                    break;
                case msgShowEmpty:
                    emptyLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView comes before super.onCreate, so the layout exists before anything the
        // base class does during onCreate.
        setContentView(R.layout.activity_distributor_management);
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void initParams() {
    }
    
    @Override
    public void initViews() {
        backButton = (ImageView) findViewById(R.id.ivBack);
        titleView = (TextView) findViewById(R.id.tvTitle);
        pullListView = (PullToRefreshListView) findViewById(R.id.lv_loading_data);
        listView = pullListView.getRefreshableView();
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.pl_distributor_manager); // 下拉刷新组件
        // The pull gesture is handled by this ActionBarPullToRefresh layout around the inner
        // ListView, while the list's own pull mode is disabled in initData.
        ActionBarPullToRefresh.from(this).theseChildrenArePullable(listView)
                .listener(new OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {
                        // A pull during a request starts nothing; the indicator ends when that
                        // request's stopLoading calls setRefreshComplete.
                        if (!loading) {
                            refresh();
                        }
                    }
                })
                .setup(refreshLayout);
        alertLayout = (LinearLayout) findViewById(R.id.llAlert);
        noticeView = new AlertView(this, alertLayout,
                -1);
        emptyLayout = (RelativeLayout) findViewById(R.id.rlDisDataNull);
    }
    
    @Override
    public void initData() {
        titleView.setText(R.string.distributor_manager_title);
        
        requestManager = new LoadingDialog(this, "", new FilterDialog.SwipeListener() {
            @Override
            public void onSwipeRight() {
            }
            
            @Override
            public void onSwipeLeft() {
            }
        });
        requestManager.setAlertLayout(alertLayout);
        // Cancelling the loading dialog leaves the page entirely, not just the request.
        requestManager.setDialogCallback(new LoadingDialog.DialogCallback() {
            @Override
            public void onCancel() {
                requestManager.dismissDialog();
                AppUtils.finishActivity(DistributorManagementActivity.this);
            }
        });
        // The list's built-in pull refresh is turned off; it is still used for its footer and
        // last-item callback.
        pullListView.setMode(PullToRefreshBase.Mode.DISABLED); // 不显示刷新button
        
        listView.setFastScrollEnabled(true);
        listView.setDividerHeight(AppUtils.dip2px(
                DistributorManagementActivity.this, 0.5f));
        
        initAdapter();
        pullListView.setAdapter(adapter);
        refresh();
    }
    
    @Override
    public void initListeners() {
        backButton.setOnClickListener(this);
        bindScrollListener();
    }
    
    @Override
    public void onClick(View view) {
        
        switch (view.getId()) {
            case R.id.ivBack:
                AppUtils.finishActivity(DistributorManagementActivity.this);
                break;
            
            default:
                break;
        }
    }
    
    /**
     * request_type is not read; only the current pageNo and a fixed page size of 10 are sent, and
     * that size matches the 10 checked in showData.
     */
    public Map<String, String> buildPageParams(BaseActivity.DataType request_type) {
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("page", pageNo + "");
        maps.put("pageSize", "10");
        return maps;
    }
    
    private void requestDistributors() {
        // Guard against overlapping list requests, for example from a pull and a last-item scroll
        // arriving together.
        if (!this.loading) {
            this.loading = true;
            
            String url = ApiUrls.HOST + ApiUrls.DISTRIBUTOR_LIST;
            
            requestManager.request(url,
                    buildPageParams(null), dataCallback, true, false);
        }
    }
    
    /**
     * 提交标记
     * 
     * @param distributor_cid - 分销商cid
     * @param flag - 标记，1 ：签约，-1：拒绝
     */
    private void submitFlag(String distributor_cid, String flag) {
        // flag is sent as given: callers pass "1" to approve and "-1" to reject; the sign request
        // does not set the loading flag.
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("distributor_cid", distributor_cid);
        maps.put("flag", flag);
        String url = ApiUrls.HOST + ApiUrls.DISTRIBUTOR_SIGN;
        requestManager.request(url,
                maps, flagCallback, true, false);
    }
    
    private void initAdapter() {
        // One buffer shared by every colorText call in this adapter; each call clears it and
        // returns a new String, so earlier results stay unchanged.
        final StringBuffer colorBuffer = new StringBuffer();
        adapter = new BaseListAdapter<DistributorDataItem>(
                this, R.layout.item_distributor_manager) {
            
            @Override
            protected void convert(ViewHolder holder, DistributorDataItem item, int position) {
                // Held final so the button listeners set below capture this row's id; they are set
                // again on every bind, so a recycled row targets its new item.
                final String distributor_cid = item.getDistributor_cid();
                
                holder.setSpannedText(R.id.tv_travel_name,
                        Html.fromHtml(colorText("#000000", item.getTravel_service(), colorBuffer)));
                
                // Status comes as "review|finance", for example "1|0" parses to [1, 0]; null or
                // empty gives null and hides both buttons.
                int[] statuses = parseStatus(item.getSup_status());
                if (statuses != null && statuses.length != 0) {
                    // The second status line shows only for frozen (-2) or signed (1) rows that
                    // carry a finance part; for "1|0" it is visible, for "0" or "-1|0" it is
                    // hidden.
                    if ((statuses[0] == -2 || statuses[0] == 1) && statuses.length > 1) {
                        holder.getView(R.id.tv_status_two).setVisibility(View.VISIBLE);
                    }
                    else {
                        holder.getView(R.id.tv_status_two).setVisibility(View.GONE);
                    }
                    
                    // Only rows still waiting for review (0) get the approve and reject buttons;
                    // every other review code hides both.
                    if (statuses[0] == 0) {
                        holder.getView(R.id.btn_agree).setVisibility(View.VISIBLE);
                        holder.getView(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final AgreeDialog dialog = new AgreeDialog(DistributorManagementActivity.this);
                                dialog.setCancelTextRes(R.string.dis_mag_cancle);
                                dialog.setOkTextRes(R.string.dis_mag_agree);
                                dialog.setTitleColor(R.color.black);
                                dialog.setTitleTextRes(R.string.dis_mag_agree_tip);
                                dialog.getOkLayout().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        // The flag request goes out before agreeing is set;
                                        // agreeing is read only when the success message is
                                        // handled.
                                        submitFlag(distributor_cid, "1");
                                        agreeing = true;
                                    }
                                });
                                dialog.show();
                            }
                        });
                        
                        holder.getView(R.id.btn_refuse).setVisibility(View.VISIBLE);
                        holder.getView(R.id.btn_refuse).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final AgreeDialog dialog = new AgreeDialog(DistributorManagementActivity.this);
                                dialog.setCancelTextRes(R.string.dis_mag_cancle);
                                dialog.setOkTextRes(R.string.dis_mag_refuse);
                                dialog.setTitleColor(R.color.black);
                                dialog.setTitleTextRes(R.string.dis_mag_refuse_tip);
                                dialog.getOkLayout().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        submitFlag(distributor_cid, "-1");
                                        agreeing = false;
                                    }
                                });
                                dialog.show();
                            }
                        });
                    }
                    else {
                        // Buttons are hidden explicitly so a recycled row from a pending item does
                        // not keep them.
                        holder.getView(R.id.btn_agree).setVisibility(View.GONE);
                        holder.getView(R.id.btn_refuse).setVisibility(View.GONE);
                    }
                }
                else {
                    holder.getView(R.id.btn_agree).setVisibility(View.GONE);
                    holder.getView(R.id.btn_refuse).setVisibility(View.GONE);
                }
                
                // Texts follow the same indices as the parsed codes; a code without a mapping
                // leaves its entry null.
                String[] statusTexts = statusTexts(statuses);
                if (statusTexts != null && statusTexts.length != 0) {
                    holder.setSpannedText(R.id.tv_status_one, Html.fromHtml(colorText("#999999", statusTexts[0], colorBuffer)));
                    // The second text is written whenever a finance code exists, even for rows
                    // where tv_status_two was hidden above.
                    if (statusTexts.length == 2) {
                        holder.setSpannedText(R.id.tv_status_two,
                                Html.fromHtml(colorText("#999999", statusTexts[1], colorBuffer)));
                    }
                }
                
                holder.setSpannedText(
                        R.id.tv_time,
                        Html.fromHtml(colorText("#999999",
                                DateUtils.formatTime(DistributorManagementActivity.this, item.getTime()), colorBuffer)));
            }
        };
    }
    
    /**
     * Wraps text in a font tag for Html.fromHtml, e.g. ("#999999", "x") gives <font
     * color="#999999" >x</font>; text is inserted without escaping.
     */
    private String colorText(String color, String text, StringBuffer buffer) {
        buffer.delete(0, buffer.length());
        buffer.append("<font color=\"");
        buffer.append(color);
        buffer.append("\" >");
        buffer.append(text);
        buffer.append("</font>");
        return buffer.toString();
    }
    
    public void showData(DistributorInfo list) {
        
        // From dataCallback the argument is the same object as info, so this only fills info when
        // showData is called before any response set it.
        if (this.info == null) {
            this.info = list;
        }
        
        // A zero total shows the empty-data notice instead of touching the adapter.
        if (list.getData().getTotal() == 0) {
            showEmptyData();
        }
        else {
            // The adapter is cleared and refilled with the whole accumulated, sorted list on every
            // page, not just the new rows.
            adapter.clearData();
            adapter.addData(list.getData().getList());
            
            // With fewer than 10 rows in total everything fits on the first page, e.g. total 7, so
            // the footer says there is no more at once.
            if (10 > totalCount) {
                pullListView.showFooterNoMore();
            }
        }
    }
    
    private void loadMore() {
        // More pages are requested only while fewer items are held than the total recorded from
        // the latest first-page response.
        if (this.info != null && this.info.getData().getList().size() < totalCount) {
            // Footer shows "more" before the request; a repeat call while the page is in flight is
            // dropped by the loading guard. Example: total 25, pages of 10: loads at 10 and 20
            // held, stops at 25.
            pullListView.showFooterMore();
            this.requestDistributors();
        }
        else {
            pullListView.showFooterNoMore();
        }
    }
    
    /**
     * 解析状态码，数组下标0-审核，1-财务
     * 
     * @param status_str -"0",审核： 0-待审核，1-审核通过；-1，审核拒绝;-2冻结 财务： 0-未入帐，1-已入帐
     */
    private int[] parseStatus(String status_str) {
        AppUtils.log("DistributorManagementActivity", "statusStr-->" + status_str);
        int[] status = null;
        // Integer.parseInt throws NumberFormatException for any part that is not an integer, such
        // as "1|x" or a trailing "|" with spaces.
        if (!TextUtils.isEmpty(status_str)) {
            String[] strings = status_str.split("\\|");
            status = new int[strings.length];
            for (int i = 0; i < strings.length; i++) {
                status[i] = Integer.parseInt(strings[i]);
            }
        }
        return status;
    }
    
    /**
     * Maps index 0 (review: -2 frozen, -1 refused, 0 pending, 1 signed) and index 1 (finance: 0
     * not credited, 1 credited) to string resources; indices from 2 up stay null.
     */
    private String[] statusTexts(int[] statuses) {
        if (statuses == null) {
            return null;
        }
        String[] statusTexts = new String[statuses.length];
        for (int i = 0; i < statuses.length; i++) {
            if (i == 0) {
                AppUtils.log("DistributorManagementActivity", "one-->" + statuses[i]);
                switch (statuses[i]) {
                    case -2:
                        statusTexts[i] = getResources().getString(R.string.dis_mag_freezed);
                        break;
                    
                    case -1:
                        statusTexts[i] = getResources().getString(R.string.dis_mag_refused);
                        break;
                    
                    case 0:
                        statusTexts[i] = getResources().getString(R.string.dis_mag_wait_audit);
                        break;
                    
                    case 1:
                        statusTexts[i] = getResources().getString(R.string.dis_mag_signed);
                        break;
                }
            }
            
            if (i == 1) {
                AppUtils.log("DistributorManagementActivity", "two-->" + statuses[i]);
                switch (statuses[i]) {
                    case 0:
                        statusTexts[i] = getResources().getString(R.string.dis_mag_uncredit);
                        break;
                    case 1:
                        statusTexts[i] = getResources().getString(R.string.dis_mag_credited);
                        break;
                }
            }
        }
        return statusTexts;
    }
    
    private void bindScrollListener() {
        // Each time the last row becomes visible, loadMore decides whether another page is
        // fetched.
        pullListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadMore();
            }
        });
    }
    
    /**
     * 刷新
     */
    private void refresh() {
        refreshLayout.setRefreshing(true);
        // Resetting pageNo to 1 makes the next list response discard the accumulated info and take
        // a fresh total.
        pageNo = 1;
        this.requestDistributors();
    }
    
    /**
     * Called on every list outcome so the loading flag, the pull indicator and the dialog are all
     * released together.
     */
    public void stopLoading() {
        this.loading = false;
        refreshLayout.setRefreshComplete();
        requestManager.dismissDialog();
    }
    
    private HttpRequest.HttpCallback dataCallback = new HttpRequest.HttpCallback() {
        @Override
        public void serviceError(int errno) {
            AppUtils.log("DistributorManagementActivity", "serviceError-->" + errno);
            stopLoading();
        }
        
        @Override
        public void onResponseSuccess(String data) {
            AppUtils.log("DistributorManagementActivity", "responseSuccessed-->" + data);
            hideNotice();
            stopLoading();
            // Page 1 always rebuilds from scratch, so a refresh never appends to stale rows.
            if (pageNo == 1) {
                info = null;
            }
            if (info == null) {
                // totalCount is not reset when parsing fails; the else branch below then clears
                // info and shows the empty layout.
                info = AppUtils.parseJson(data, DistributorInfo.class);
                if (info != null && info.getData() != null) {
                    // totalCount is taken from each first-page response that has data.
                    totalCount = info.getData().getTotal();
                }
            }
            else {
                // A later page whose parse fails or has no data adds nothing, but pageNo still
                // advances below because info is non-null.
                DistributorInfo info1 = AppUtils.parseJson(data, DistributorInfo.class);
                if (info1 != null && info1.getData() != null) {
                    info.getData().getList().addAll(info1.getData().getList());
                }
            }
            
            if (info != null && info.getData() != null) {
                // pageNo is advanced only after a usable response, so a failed page is requested
                // again with the same number.
                pageNo++;
                items = info.getData().getList();
                // The whole accumulated list is re-sorted ascending, so rows from different pages
                // can interleave.
                Collections.sort(items, new DistributorComparator(DistributorComparator.SortOrder.TYPE_ASC));
                info.getData().setList(items);
                showData(info);
            }
            else {
                // info is cleared so the next response parses as a fresh first page rather than
                // appending.
                info = null;
                handler.sendEmptyMessage(msgShowEmpty);
            }
        }
        
        @Override
        public void resolveDataError(Exception e) {
            AppUtils.log("DistributorManagementActivity", "resolveDataError-->" + e);
            stopLoading();
            showDataError();
        }
        
        @Override
        public void responseError(int status) {
            AppUtils.log("DistributorManagementActivity", "responseError-->" + status);
            stopLoading();
            // Only status -1 is treated as "no data": the list is emptied and the empty notice
            // shown; other statuses just stop loading.
            if (status == -1) {
                adapter.clearData();
                adapter.notifyDataSetChanged();
                showEmptyData();
            }
        }
        
        @Override
        public void noNetWorkError() {
            AppUtils.log("DistributorManagementActivity", "noNetWorkError-->");
            stopLoading();
            showNoNetwork();
        }
    };
    
    private void hideNotice() {
        noticeView.hideAlert();
    }
    
    private void showEmptyData() {
        String msg = getResources().getString(R.string.dis_mag_data_null);
        noticeView.showMessage(msg, null);
    }
    
    private void showDataError() {
        // The retry button restarts from page 1 via refresh.
        noticeView.showRetry(new AlertView.RetryListener() {
            
            @Override
            public void onRetry() {
                refresh();
            }
        }, null);
    }
    
    private void showNoNetwork() {
        noticeView.showNoNetwork(null);
    }
    
    /**
     * Every outcome dismisses the dialog; only success posts msgOperationDone, which reloads the
     * list and shows the approve or reject tip.
     */
    private HttpRequest.HttpCallback flagCallback = new HttpRequest.HttpCallback() {
        
        @Override
        public void resolveDataError(Exception e) {
            AppUtils.log("DistributorManagementActivity", "resolveDataError-->" + e);
            requestManager.dismissDialog();
        }
        
        @Override
        public void serviceError(int errno) {
            AppUtils.log("DistributorManagementActivity", "serviceError-->" + errno);
            requestManager.dismissDialog();
        }
        
        @Override
        public void onResponseSuccess(String data) {
            AppUtils.log("DistributorManagementActivity", "responseSuccessed-->" + data);
            requestManager.dismissDialog();
            handler.sendEmptyMessage(msgOperationDone);
        }
        
        @Override
        public void responseError(int status) {
            AppUtils.log("DistributorManagementActivity", "responseError-->" + status);
            requestManager.dismissDialog();
        }
        
        @Override
        public void noNetWorkError() {
            AppUtils.log("DistributorManagementActivity", "noNetWorkError-->");
            requestManager.dismissDialog();
        }
    };
}
