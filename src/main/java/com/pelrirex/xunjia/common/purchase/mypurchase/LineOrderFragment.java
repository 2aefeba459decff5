/*
 * Shows a paged, pull-to-refresh list of line orders loaded from the order API, inside either
 * MyPurchaseActivity or TradeOrderActivtiy, whichever hosts it. requestOrders sends the user id,
 * page number, a page size of 6 and an optional status filter through loadingHelper.
 * requestCallback merges each page into ordersData, records the total from the first page,
 * advances pageNumber and hands the data to the host and to showOrders, which refills the adapter.
 * The requesting flag allows one request at a time and is cleared by finishRequest on every
 * callback path; refreshOrders and reset restart paging at page 1.
 */
package com.pelrirex.xunjia.common.purchase.mypurchase;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.customviews.CenterPictureTextView;
import com.pelrirex.xunjia.common.frame.http.ApiRequestHelper;
import com.pelrirex.xunjia.common.frame.http.HttpRequester;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseFragment;
import com.pelrirex.xunjia.common.frame.ui.QuickAdapter;
import com.pelrirex.xunjia.common.frame.ui.dialog.FilterDialog;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.DateUtils;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.peer.contacts.TradeOrderActivtiy;
import com.pelrirex.xunjia.common.purchase.entities.purchase.OrderListModel;
import com.pelrirex.xunjia.common.purchase.entities.purchase.OrdersData;
import com.pelrirex.xunjia.common.purchase.entities.purchase.Supplier;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class LineOrderFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private PullToRefreshListView pullListView;
    private TradeOrderActivtiy tradeOrderActivity;
    /** Set instead of tradeOrderActivity when my purchases (MyPurchaseActivity, page 0) shows this list. */
    private MyPurchaseActivity myPurchaseActivity;
    private PullToRefreshLayout pullLayout;
    private ListView listView;
    private LinearLayout headerLayout;
    private HttpRequester loadingHelper;
    private QuickAdapter<OrderListModel> orderAdapter;
    private int pageNumber = 1;
    private double totalCount = -1;
    private boolean requesting = false;
    private OrdersData ordersData;
    private LinearLayout networkErrorLayout;
    private RelativeLayout commonTipLayout;
    private CenterPictureTextView warmRefreshView;
    private TextView commonTipText;
    private int selectedPosition = 0;

    /**
     * Every outcome first calls finishRequest, so the spinner stops and another request is
     * allowed. Service, parse and no-network failures only show the network error layout when
     * nothing has loaded yet, so orders already listed stay on screen.
     */
    ApiRequestHelper.ApiCallback requestCallback = new ApiRequestHelper.ApiCallback() {
        @Override
        public void onServiceError(int errorCode) {
            finishRequest();
            showNetworkErrorIfEmpty();
        }

        @Override
        public void onSuccess(String response) {
            finishRequest();
            networkErrorLayout.setVisibility(View.GONE);
            commonTipLayout.setVisibility(View.GONE);
            CommUtil.logDebug("LineOrderFragment", "response_json_string = " + response);
            // Page 1 means a fresh load, so the accumulated data is dropped and replaced rather
            // than extended. For example, after two pages (12 orders) a refresh sets pageNumber to
            // 1, and its 6 orders replace the 12 instead of making 18.
            if (pageNumber == 1) {
                ordersData = null;
            }

            if (ordersData == null) {
                ordersData = CommUtil.fromJson(response, OrdersData.class);
            } else {
                // Later pages are appended to the list held by the existing ordersData object.
                OrdersData nextOrders = CommUtil.fromJson(response, OrdersData.class);
                ordersData.data.list.addAll(nextOrders.data.list);
            }

            if (ordersData != null) {
                // The total is read only from the first page and kept for later pages. With a
                // total of 20 and pages of 6, the list grows 6, 12, 18, 20, and loadNextPage stops
                // once 20 reaches 20.
                totalCount = (pageNumber == 1) ? ordersData.data.total : totalCount;

                // pageNumber now names the next page to request, so it is 2 right after a
                // first-page load; showOrders uses this to scroll to the top.
                pageNumber += 1;

                // The host receives the same merged object, so the host and this fragment see one
                // list.
                if (myPurchaseActivity != null) {
                    myPurchaseActivity.orders = ordersData;
                    showOrders(ordersData);
                    return;
                }
                tradeOrderActivity.lineOrdersData = ordersData;
                showOrders(ordersData);
                // Only the trade host has this flag; it is cleared after each successful load
                // there.
                tradeOrderActivity.lineSelected = false;
            }
        }

        @Override
        public void onBusinessError(int errorCode) {
            CommUtil.logDebug("LineOrderFragment", "error_code:" + errorCode);
            finishRequest();
            // Business error -1 empties the list and, through the handler, shows the common tip.
            // Any other code is handled like a network failure.
            if (errorCode == -1) {
                handleRequestError(errorCode);
            } else {
                showNetworkErrorIfEmpty();
            }
        }

        @Override
        public void onParseError(Exception e) {
            finishRequest();
            showNetworkErrorIfEmpty();
        }

        @Override
        public void onNoNetwork() {
            finishRequest();
            showNetworkErrorIfEmpty();
        }
    };

    /**
     * These constants match the case labels -1 and 1 in handleMessage.
     */
    private final int messageError = -1;
    private final int messageScrollTop = 1;
    /**
     * The no-argument Handler binds to the looper of the thread creating the fragment, so the view
     * changes below run on that thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Swaps the error layout for the common tip, whose text initData sets to
                // line_order_tip.
                case -1:
                    networkErrorLayout.setVisibility(View.GONE);
                    commonTipLayout.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    // Jumps to the first row after a first-page load.
                    listView.setSelection(0);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommUtil.logDebug("LineOrderFragment", "onCreate.");
        // Two screens show this list: the trade orders (TradeOrderActivtiy) and my purchases.
        if (getActivity() instanceof MyPurchaseActivity) {
            myPurchaseActivity = (MyPurchaseActivity) getActivity();
        } else {
            tradeOrderActivity = (TradeOrderActivtiy) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CommUtil.logDebug("LineOrderFragment", "onCreateView.");
        // rootView is assigned before super.onCreateView because initViews reads every view from
        // it.
        rootView = inflater.inflate(R.layout.fragment_inquiry, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void initViews() {
        pullListView = (PullToRefreshListView) rootView.findViewById(R.id.plvInquiry);
        listView = pullListView.getRefreshableView();
        pullLayout = (PullToRefreshLayout) rootView.findViewById(R.id.ptr_layout);
        // headerLayout must be set here before initData calls initLoadingDialog, which passes it
        // to loadingHelper.
        headerLayout = myPurchaseActivity != null ? myPurchaseActivity.getAlertLayout()
                : ((TradeOrderActivtiy) getActivity()).getAlertLayout();

        // Pulling the list calls refreshOrders. The list's own pull mode is disabled in initData,
        // so this layout provides the only pull gesture.
        ActionBarPullToRefresh.from(getActivity()).theseChildrenArePullable(listView).listener(new OnRefreshListener() {
            @Override
            public void onRefreshStarted(View view) {
                refreshOrders();
            }
        }).setup(pullLayout);

        commonTipLayout = (RelativeLayout) rootView.findViewById(R.id.rlCommonTip);
        warmRefreshView = (CenterPictureTextView) rootView.findViewById(R.id.purchase_warm_refresh);
        networkErrorLayout = (LinearLayout) rootView.findViewById(R.id.llWarnNetworkError);

        commonTipText = (TextView) rootView.findViewById(R.id.tvCommonTip);
    }

    @Override
    public void initData() {
        pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setFastScrollEnabled(true);
        listView.setDividerHeight(CommUtil.dpToPx(getActivity(), 1.0F));
        commonTipText.setText(getString(R.string.line_order_tip));

        initLoadingDialog();
    }

    @Override
    public void initListeners() {
        warmRefreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshOrders();
            }
        });

        // Reaching the last row asks for more; loadNextPage decides whether another page exists.
        pullListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                loadNextPage();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The raw list position is stored; updateOrderStatus uses position minus one as
                // the adapter index and ignores position 0.
                selectedPosition = position;
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    private void initLoadingDialog() {
        // loadingHelper shows a non-cancelable loading dialog. Swiping on it moves the host to the
        // neighbouring tab and dismisses the dialog only when a page change happened.
        loadingHelper = new HttpRequester(getActivity(), getString(R.string.loading),
                new FilterDialog.SwipeListener() {
                    // switch to the next tab unless the last one is shown
                    @Override
                    public void onSwipeLeft() {
                        if (myPurchaseActivity != null) {
                            // With 3 pages, a left swipe on page 2 does nothing, and on page 0 it
                            // selects page 1.
                            if (myPurchaseActivity.currentPage != myPurchaseActivity.getPageCount() - 1) {
                                myPurchaseActivity.selectPage(myPurchaseActivity.currentPage + 1);
                                loadingHelper.dismissDialog();
                            }
                        } else if ((tradeOrderActivity).currentPage != (tradeOrderActivity).getPageCount() - 1) {
                            (tradeOrderActivity).switchTo((tradeOrderActivity).currentPage + 1);
                            loadingHelper.dismissDialog();
                        }
                    }

                    // switch to the previous tab unless the first one is shown
                    @Override
                    public void onSwipeRight() {
                        if (myPurchaseActivity != null) {
                            if (myPurchaseActivity.currentPage != 0) {
                                myPurchaseActivity.selectPage(myPurchaseActivity.currentPage - 1);
                                loadingHelper.dismissDialog();
                            }
                        } else if ((tradeOrderActivity).currentPage != 0) {
                            (tradeOrderActivity).switchTo((tradeOrderActivity).currentPage - 1);
                            loadingHelper.dismissDialog();
                        }
                    }
                }).setCancelable(false);
        loadingHelper.setHeaderLayout(headerLayout);

        // The adapter is built after loadingHelper so it exists before any request can return.
        initAdapter();
    }

    private void initAdapter() {
        orderAdapter = new QuickAdapter<OrderListModel>(getActivity(), R.layout.item_line_order) {
            @Override
            protected void convert(ViewHolder helper, OrderListModel item, int position) {
                // The whole row bind is guarded. Any exception, such as a null order, is logged,
                // and the fields after the failing step stay as they were.
                try {
                    int fromLength = 0;
                    helper.getView(R.id.rlBottom).setVisibility(View.VISIBLE);

                    helper.setText(R.id.tvNum, item.order.num + getString(R.string.per));
                    helper.setText(R.id.tvOrderPrice,
                            String.format(getString(R.string.price_yuan), item.order.price));
                    parseOrderStatus(helper, item);
                    // The title is the formatted departure city followed by the product name, each
                    // with its own colour.
                    String strFormat = getResources().getString(R.string.collection_from_set_out);
                    String strFrom = null;
                    if (item.products != null && !TextUtils.isEmpty(item.products.from_cityname)) {
                        strFrom = String.format(strFormat, item.products.from_cityname);
                    }

                    StringBuffer strBuf = new StringBuffer();
                    if (!TextUtils.isEmpty(strFrom)) {
                        strBuf.append(strFrom);
                        fromLength = strFrom.length();
                    }
                    strBuf.append(item.products != null ? item.products.name : "");
                    int totalLength = strBuf.length();
                    SpannableString spString = new SpannableString(strBuf.toString());
                    // When there is no departure city this span covers 0..0 and the whole text
                    // takes the product colour. With a city text of length 5 and a name of length
                    // 8, the spans are 0..5 and 5..13.
                    spString.setSpan(new ForegroundColorSpan(getResources()
                                    .getColor(R.color.city_from_start)), 0,
                            TextUtils.isEmpty(strFrom) ? 0 : strFrom.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spString.setSpan(new ForegroundColorSpan(getResources()
                                    .getColor(R.color.product_name_color)), fromLength, totalLength,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    helper.setSpannedText(R.id.tvName, spString);

                    if (item.products != null) {
                        bindProductType(helper, item.products.type);
                    } else {
                        CommUtil.logDebug("LineOrderFragment",
                                "item products is empty.");
                    }

                    // Null products or suppliers are passed on as null, which the bind helpers
                    // skip.
                    bindProductLogo(helper, item.products != null ? item.products.logo_url : null);
                    bindSupplierName(helper, item.suppliers);
                    bindSupplierLogo(helper, item.suppliers != null ? item.suppliers.logo_url : null);

                    helper.setText(R.id.tvTime, DateUtils.formatTime(getActivity(),
                            item.order.createtime));
                    helper.getView(R.id.llBottom).setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    CommUtil.logVerbose("LineOrderFragment", e.getMessage());
                }
            }
        };

        pullListView.setAdapter(orderAdapter);
    }

    private void parseOrderStatus(ViewHolder helper, OrderListModel item) {
        // A status that is not a number throws NumberFormatException here, and convert's catch
        // ends that row's bind.
        int orderStatus = Integer.parseInt(item.order.status);
    }

    private void bindProductType(ViewHolder helper, String type) {
        if (!TextUtils.isEmpty(type)) {
            // The type is matched against two string resources. Any other value only logs and
            // leaves the icon unchanged.
            if (getResources().getString(R.string.xianlu_type_gty).equals(type)) {
                helper.setImageRes(R.id.ivimcTypeIcon, R.drawable.gentuan_icon);
            } else if (getResources().getString(R.string.xianlu_type_zyx).equals(type)) {
                helper.setImageRes(R.id.ivimcTypeIcon, R.drawable.ziyouxing_icon);
            } else {
                CommUtil.logDebug("LineOrderFragment",
                        "item products type other value.");
            }
        }
    }

    private void bindProductLogo(ViewHolder helper, String logoUrl) {
        if (!TextUtils.isEmpty(logoUrl)) {
            // logo_url may hold several URLs separated by '|'; only the first is shown, so
            // "a.png|b.png" shows "a.png".
            String[] logoUrls = logoUrl.split("\\|");
            if (logoUrls != null) {
                helper.setImageUrl(R.id.ivimcProductIcon, logoUrls[0], R.drawable.big_product_logo,
                        false);
            }
        }
    }

    private void bindSupplierName(ViewHolder helper, Supplier suppliers) {
        if (suppliers != null) {
            // The short name is preferred, and the full name is used when it is empty.
            if (!TextUtils.isEmpty(suppliers.short_name)) {
                helper.setText(R.id.tvSupplierName, suppliers.short_name);
            } else {
                helper.setText(R.id.tvSupplierName, suppliers.name);
            }
        }
    }

    private void bindSupplierLogo(ViewHolder helper, String logoUrl) {
        if (!TextUtils.isEmpty(logoUrl)) {
            helper.setImageUrl(R.id.ivSupplierLogo, logoUrl, R.drawable.smaill_supplier_logo, false);
        }
    }

    private void loadNextPage() {
        // No further page is requested before the first load, or once the accumulated count
        // reaches the first page's total.
        if (ordersData == null || ordersData.data.list.size() >= totalCount) {
            pullListView.showFooterNoMore();
        } else {
            pullListView.showFooterMore();
            requestOrders();
        }
    }

    public void requestOrders() {
        // Calls made while a request is in flight are dropped, not queued.
        if (!requesting) {
            requesting = true;
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("uid", AppConfig.currentUser.uid);
            paramsMap.put("page", pageNumber + "");
            paramsMap.put("pageSize", "6");

            // my purchases keeps its filter choice per page, with the same status values
            int statusParam = myPurchaseActivity != null
                    ? getResources().getIntArray(R.array.line_order_status_param)[myPurchaseActivity.selectedIndexes[0]]
                    : (tradeOrderActivity).getCurrentStatusParam();
            CommUtil.logDebug("LineOrderFragment", "status= " + statusParam);
            // Status values of -100 or below send no status filter, so the server's unfiltered
            // list is requested.
            if ((statusParam > -100)) {
                paramsMap.put("status", String.valueOf(statusParam));
            }

            loadingHelper.request(ApiUrls.ORDER_BASE_URL + ApiUrls.LINE_ORDER_LIST_PATH, paramsMap,
                    requestCallback, true, false);
        }
    }

    /**
     * Each call replaces the adapter's contents with the whole accumulated list rather than adding
     * only the new page.
     */
    public void showOrders(OrdersData orders) {
        if (ordersData == null) {
            ordersData = orders;
        }

        // A total of 0 shows the common tip and leaves the adapter's current items untouched.
        if (orders.data.total == 0) {
            commonTipLayout.setVisibility(View.VISIBLE);
        } else {
            orderAdapter.clearItems();
            orderAdapter.appendItems(orders.data.list);
        }

        // A pageNumber of 2 means the data came from the first page, so the list is scrolled to
        // the top through the handler.
        if (pageNumber == 2) {
            messageHandler.sendEmptyMessage(messageScrollTop);
        }
    }

    private void handleRequestError(int error_code) {
        if (error_code == -1) {
            orderAdapter.clearItems();
            messageHandler.sendEmptyMessage(messageError);
        }
    }

    private void showNetworkErrorIfEmpty() {
        // ordersData is null only before the first successful load or after refresh's page-1
        // reset, so the error layout never covers loaded orders.
        if (ordersData == null) {
            networkErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    public void refreshOrders() {
        // A refresh during a running request is ignored, including its pull indicator.
        if (requesting)
            return;
        pullListView.hideFooter();
        pullLayout.setRefreshing(true);
        // Page 1 makes onSuccess discard the old data when the response arrives.
        pageNumber = 1;
        requestOrders();
    }

    /** Empties the page while another tab shows; the next load starts again from page 1. */
    public void reset() {
        // Clearing ordersData also makes later failures show the network error layout until a load
        // succeeds.
        ordersData = null;
        pageNumber = 1;
        if (orderAdapter != null) {
            orderAdapter.clearItems();
            orderAdapter.notifyDataSetChanged();
        }
    }

    public void finishRequest() {
        // This runs first in every callback, so a new request can start even if the later handling
        // throws.
        requesting = false;
        pullLayout.setRefreshComplete();
        loadingHelper.dismissDialog();
    }

    public void updateOrderStatus(String statusString) {
        if (!TextUtils.isEmpty(statusString) && selectedPosition > 0) {
            // The adapter item is changed in place, so the host's shared ordersData sees the new
            // status too.
            orderAdapter.getItem(selectedPosition - 1).order.status = statusString;
            orderAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A returned intent with an "OrderStatus" extra updates the row that was clicked last.
        if (data != null && data.hasExtra("OrderStatus")) {
            updateOrderStatus(data.getStringExtra("OrderStatus"));
        }
    }

    @Override
    public void onResume() {
        CommUtil.logVerbose("LineOrderFragment", "onResume");
        super.onResume();
    }

}
