/*
 * Shows a paged list of ask-price entries for a supplier, refreshable by pulling and extended by
 * scrolling to the end. refreshData resets to page 1 and calls loadAskprice, which sends one
 * request at a time through a LoadingDialog. requestCallback parses each response: page 1 replaces
 * the stored result, and later pages are appended to it. showData then puts the whole accumulated
 * list into the adapter. Every callback path calls onRequestFinished, which clears the loading
 * flag and ends the pull indicator. Tapping a row opens a chat with that entry's distributor.
 */
package com.pelrirex.xunjia.supplier.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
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
import com.pelrirex.xunjia.common.frame.ui.dialog.FilterDialog;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.DateUtils;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.message.MessageChatAcitivty;
import com.pelrirex.xunjia.supplier.mine.entities.AskpriceDataItemSupplier;
import com.pelrirex.xunjia.supplier.mine.entities.AskpriceInfoSupplier;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class AskpriceListSupplierActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleView;
    private PullToRefreshLayout pullLayout;
    private PullToRefreshListView pullListView;
    private BaseListAdapter<AskpriceDataItemSupplier> adapter;
    private ListView listView;
    private AskpriceInfoSupplier askpriceInfo;
    private LoadingDialog filterPopup;
    private LinearLayout alertLayout;
    private AlertView statusHelper;
    /**
     * Stays -1 until the first successful parse that has data. After that it is taken again from
     * every page-1 response, so refreshes pick up the current total.
     */
    private int totalCount = -1;//列表的总大小
    private List<AskpriceDataItemSupplier> dataList;
    /**
     * Page number the next request sends. refreshData resets it to 1, and it goes up after each
     * response that leaves a stored result, so after the first page loads it is 2.
     */
    private int pageNo = 1;//当前页数
    /**
     * Set in loadAskprice and cleared only in onRequestFinished; while it is true, new load
     * attempts are dropped rather than queued.
     */
    private boolean loading = false;//是否处于正在加载状态
    private RelativeLayout dataNullLayout;//数据为空的提示语


    /**
     * Each of the five callbacks calls onRequestFinished; without that, loading would stay true
     * and block every later load.
     */
    private HttpRequest.HttpCallback requestCallback = new HttpRequest.HttpCallback() {

        @Override
        public void serviceError(int errorCode) {
            AppUtils.log("AskpriceListSupplierActivity", "serviceError-->" + errorCode);
            AskpriceListSupplierActivity.this.onRequestFinished();
        }

        @Override
        public void responseSuccessed(String resultData) {
            AppUtils.log("AskpriceListSupplierActivity", "responseSuccessed-->" + resultData);
            hideAlert();
            AskpriceListSupplierActivity.this.onRequestFinished();
            // A page-1 response starts a fresh result, so the old accumulated data is discarded
            // before parsing.
            if (pageNo == 1) {
                askpriceInfo = null;
            }
            if (askpriceInfo == null) {
                askpriceInfo = AppUtils.parseJson(resultData, AskpriceInfoSupplier.class);
                // A parse with no data leaves askpriceInfo null, so the empty layout is shown and
                // pageNo is not advanced.
                if (askpriceInfo.getData() != null) {
                    if (totalCount == -1 || pageNo == 1) {
                        totalCount = askpriceInfo.getData().getTotal();
                    }
                } else {
                    askpriceInfo = null;
                }
            } else {
                // Later pages are merged into the first page's list in place. A response without a
                // list is ignored, yet pageNo still advances below; for example, an empty page 2
                // moves the next request to page 3.
                AskpriceInfoSupplier askpriceInfo1 = AppUtils.parseJson(resultData, AskpriceInfoSupplier.class);
                if (askpriceInfo1 != null && askpriceInfo1.getData() != null && askpriceInfo1.getData().getList() != null) {
                    askpriceInfo.getData().getList().addAll(askpriceInfo1.getData().getList());
                }
            }

            if (askpriceInfo != null) {
                pageNo++;
                // The merged list is the one showData hands to the adapter.
                dataList = askpriceInfo.getData().getList();
                askpriceInfo.getData().setList(dataList);
                showData(askpriceInfo);

            } else {
                // This is a separate empty view from the AlertView message that showDataNull uses.
                dataNullLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void responseError(int errorCode) {
            AppUtils.log("AskpriceListSupplierActivity", "responseError-->" + errorCode);
            AskpriceListSupplierActivity.this.onRequestFinished();
        }

        @Override
        public void resolveDataError(Exception e) {
            AppUtils.log("AskpriceListSupplierActivity", "resolveDataError-->" + e);
            AskpriceListSupplierActivity.this.onRequestFinished();
            // The retry button calls refreshData, so a retry restarts from page 1 rather than from
            // the failed page.
            showLoadError();
        }

        @Override
        public void noNetWorkError() {
            AppUtils.log("AskpriceListSupplierActivity", "noNetWorkError-->");
            AskpriceListSupplierActivity.this.onRequestFinished();
            showNoNetwork();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate runs, so the views already exist when
        // BaseActivity's onCreate executes.
        setContentView(R.layout.activity_askprice_list_supplier);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initParams() {

    }

    @Override
    public void initViews() {
        backButton = (ImageView) findViewById(R.id.ivBack);
        titleView = (TextView) findViewById(R.id.tvTitle);

        pullListView = (PullToRefreshListView) findViewById(R.id.lv_loading_data_askprice_supplier);
        listView = pullListView.getRefreshableView();
        pullLayout = (PullToRefreshLayout) findViewById(R.id.pl_askprice_supplier);
        // Pulling is handled by pullLayout watching the inner ListView, because the
        // PullToRefreshListView's own mode is disabled in initData.
        ActionBarPullToRefresh.from(this).theseChildrenArePullable(listView).listener(new OnRefreshListener() {
            @Override
            public void onRefreshStarted(View view) {
                // A pull while a page is loading only waits for it; onRequestFinished ends the pull.
                if (!loading) {
                    refreshData();
                }
            }
        }).setup(pullLayout);
        alertLayout = (LinearLayout) findViewById(R.id.llAlert_askprice_supplier);
        statusHelper = new AlertView(this, alertLayout, -1);
        dataNullLayout = (RelativeLayout) findViewById(R.id.rlAskPDataNull);
    }

    @Override
    public void initData() {
        titleView.setText(R.string.askprice_title_supplier);
        filterPopup = new LoadingDialog(this);

        // This dialog both sends the list requests and is tied to alertLayout; its swipe callbacks
        // do nothing.
        filterPopup = new LoadingDialog(this, "", new FilterDialog.SwipeListener() {
            @Override
            public void onSwipeRight() {

            }

            @Override
            public void onSwipeLeft() {

            }
        });
        filterPopup.setAlertLayout(alertLayout);
        // Cancelling the dialog also finishes the activity, so backing out of a load leaves the
        // screen.
        filterPopup.setDialogCallback(new LoadingDialog.DialogCallback() {
            @Override
            public void onCancel() {
                filterPopup.dismiss();
                AppUtils.finishActivity(AskpriceListSupplierActivity.this);
            }
        });
        // Disabling the list's own pull mode leaves refreshing to pullLayout, while its last-item
        // listener still drives paging.
        pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setFastScrollEnabled(true);
        // A 0.5 dp divider is converted to pixels for the current screen density.
        listView.setDividerHeight(AppUtils.dip2px(this, 0.5f));
        initAdapter();
        pullListView.setAdapter(adapter);
        // The first load runs here, after the adapter is attached so showData can fill it.
        refreshData();//加载数据询价列表中的数据

    }


    @Override
    public void initListeners() {
        backButton.setOnClickListener(this);
        setLoadMoreListener();//滚动到最后一项时加载更多
        setItemClickListener();
    }

    /**
     * The method argument is ignored; only the current page and a fixed page size of 10 are sent,
     * for example page=2 and pageSize=10 after the first page. The same 10 is compared with
     * totalCount in showData.
     */
    public Map<String, String> buildParams(BaseActivity.DataType method) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", pageNo + "");
        params.put("pageSize", 10 + "");
        return params;
    }

    /**
     * 加载询价列表的方法,网络刷新
     */
    private void loadAskprice() {
        if (!loading) {
            loading = true;
            filterPopup.sendRequest(ApiUrls.HOST + ApiUrls.ASKPRICE_LIST_SUPPLIER, buildParams(null), requestCallback, true, false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                AppUtils.finishActivity(this);
                break;
        }
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        // One buffer is shared by every convert call. It is safe to reuse because wrapColorText
        // returns a String copy before the next field clears it.
        StringBuffer builder = new StringBuffer();
        adapter = new BaseListAdapter<AskpriceDataItemSupplier>(this, R.layout.item_askprice_list_supplier) {

            @Override
            protected void convert(ViewHolder holder, AskpriceDataItemSupplier item, int position) {
                // The logo is set only when a URL is present; an empty URL skips the image call
                // entirely.
                if (!TextUtils.isEmpty(item.getLogo_url()))
                    holder.setImageUrl(R.id.iv_distributor, item.getLogo_url(), R.drawable.not_logo, false);
                // Colours are applied as HTML font tags that Html.fromHtml turns into styled text.
                holder.setSpannedText(R.id.tv_distributor_name, Html.fromHtml(wrapColorText("#000000", item.getDistribut_name(), builder)));
                holder.setSpannedText(R.id.tv_distributor_time, Html.fromHtml(wrapColorText("#999999", DateUtils.formatTime(AskpriceListSupplierActivity.this, item.getCreate_time()), builder)));
                holder.setSpannedText(R.id.tv_distributor_msg, Html.fromHtml(wrapColorText("#999999", item.getNew_content(), builder)));
            }
        };

    }

    /**
     * Clears the shared buffer and wraps the text in a font tag; for example, ("#999999", "hi")
     * gives <font color="#999999" >hi</font>. The text is inserted unescaped, so any markup it
     * contains is parsed by Html.fromHtml, and null text appends the word null.
     */
    private String wrapColorText(String color, String text, StringBuffer builder) {
        builder.delete(0, builder.length());
        builder.append("<font color=\"");
        builder.append(color);
        builder.append("\" >");
        builder.append(text);
        builder.append("</font>");
        return builder.toString();
    }


    /**
     * 加载完成显示列表
     */
    public void showData(AskpriceInfoSupplier data) {
        if (askpriceInfo == null) {
            askpriceInfo = data;
        }
        // The empty check uses the response's own total, while the footer check below uses the
        // stored totalCount.
        if (data.getData().getTotal() == 0) {
            showDataNull();
        } else {
            adapter.clear();
            adapter.addAll(data.getData().getList());
            // When fewer items exist than one page holds (for example, totalCount 7), the no-more
            // footer is shown at once; larger totals leave that decision to loadMore.
            if (10 > totalCount) {
                pullListView.showFooterNoMore();
            }
        }
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        // Requests the next page while fewer items are loaded than the total. For example, with
        // totalCount 25 and 20 items loaded, page 3 is requested; at 25 items the no-more footer
        // is shown instead.
        if (askpriceInfo != null && askpriceInfo.getData().getList().size() < totalCount) {
            pullListView.showFooterMore();
            loadAskprice();
        } else {
            pullListView.showFooterNoMore();
        }
    }

    /**
     * 设置自动加载更多监听
     */
    private void setLoadMoreListener() {
        pullListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadMore();
            }
        });
    }

    /**
     * 设置条目被点击监听
     */
    private void setItemClickListener() {
        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions run one ahead of list indices, so the first data row arrives as
                // position 1 and is read as index 0.
                String otherId = AppUtils.getChatTargetId(UserSession.userInfo.uid, askpriceInfo.getData().getList().get(position - 1).getDistribut_is());
                String otherName = askpriceInfo.getData().getList().get(position - 1).getDistribut_name();
                Intent intent = MessageChatAcitivty.createIntent(AskpriceListSupplierActivity.this, otherId, otherName, "0", "5");
                intent.addFlags(777);
                AppUtils.startActivity(AskpriceListSupplierActivity.this, intent);
            }
        });
    }


    /**
     * 刷新数据
     */
    private void refreshData() {
        // The refreshing indicator and the page reset happen even when a request is running; in
        // that case loadAskprice sends nothing, and the running response is then treated as page
        // 1.
        pullLayout.setRefreshing(true);
        pageNo = 1;
        loadAskprice();
    }

    /**
     * 请求完毕处理事件
     */
    public void onRequestFinished() {
        // Runs on every success and failure path, so the loading flag, the pull indicator and the
        // dialog are always reset together.
        loading = false;
        pullLayout.setRefreshComplete();
        filterPopup.dismiss();
    }

    private void hideAlert() {
        statusHelper.hide();
    }

    private void showDataNull() {
        String msg = this.getResources().getString(R.string.askprice_supplier_data_null);
        // Shows the empty message through the shared AlertView, not through dataNullLayout.
        statusHelper.showDataNull(msg, null);
    }

    private void showLoadError() {
        statusHelper.showLoadError(new AlertView.RetryListener() {
            @Override
            public void onRetry() {
                refreshData();
            }
        }, null);
    }

    private void showNoNetwork() {
        statusHelper.showNoNetwork(null);
    }


}
