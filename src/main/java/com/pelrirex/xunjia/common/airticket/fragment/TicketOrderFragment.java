/*
 * Shows the current user's air ticket orders in a paged list inside the hosting
 * TradeOrderActivtiy, reading the activity's status filter and page-switching methods.
 * onCreateView builds the views, then requestOrders asks for six orders per page through one
 * HttpRequester, and requestCallback either replaces or extends orderListInfo before showOrders
 * rebuilds the adapter from it. The fields page, totalCount and loading carry the paging state
 * between calls: page is the next page to ask for, totalCount the server's total, and loading
 * blocks a second request until finishRequest runs. Each resume reloads from page 1, and reaching
 * the last row loads the next page.
 */
package com.pelrirex.xunjia.common.airticket.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.airticket.activity.TicketDetailActivity;
import com.pelrirex.xunjia.common.airticket.model.AirticketOrderListInfo;
import com.pelrirex.xunjia.common.frame.customviews.CenterPictureTextView;
import com.pelrirex.xunjia.common.frame.http.ApiRequestHelper;
import com.pelrirex.xunjia.common.frame.http.HttpRequester;
import com.pelrirex.xunjia.common.frame.ui.QuickAdapter;
import com.pelrirex.xunjia.common.frame.ui.dialog.FilterDialog;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.peer.contacts.TradeOrderActivtiy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;

public class TicketOrderFragment extends Fragment {

    private View rootView;
    private ListView listView;
    private PullToRefreshListView pullRefreshList;
    private PullToRefreshLayout refreshLayout;
    private QuickAdapter<AirticketOrderListInfo.AirticketOrder> orderAdapter;
    private RelativeLayout commonTipLayout;
    private LinearLayout networkErrorLayout;
    private CenterPictureTextView refreshTextView;
    private TradeOrderActivtiy orderActivity;
    private TextView tipTextView;

    private HttpRequester loadingDialog;

    private LinearLayout dialogAnchor;
    private Handler handler;
    /**
     * Never read by any of the code shown.
     */
    private final int unsetStatus = -1;
    /**
     * Message code for the handler to scroll the list back to its first row.
     */
    private final int scrollToTopWhat = 1;

    /**
     * Every order loaded so far, across pages; null means nothing is loaded, which decides whether
     * a failed request shows the network error view.
     */
    private AirticketOrderListInfo orderListInfo;

    /**
     * Next page to request; raised by one after each successful parse and set back to 1 by a
     * refresh, a resume or reset.
     */
    private int page = 1;
    /**
     * Order total reported by the server, with -1 meaning not yet known; loadMore compares it with
     * the loaded count.
     */
    private double totalCount = -1;
    /**
     * Set while a request is in flight and cleared in finishRequest, so requestOrders drops calls
     * that overlap.
     */
    private boolean loading = false;
    /**
     * Raw ListView position of the last clicked row; the data index is one less.
     */
    private int selectedPosition = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_inquiry, container, false);
        // Cast first because setupListView and setupListeners use the activity for sizes and page
        // switching.
        orderActivity = (TradeOrderActivtiy) getActivity();
        // Views must be found first; the later steps set adapters and listeners on them.
        initViews();
        setupListView();
        setupListeners();
        return rootView;
    }

    private void initViews() {
        pullRefreshList = (PullToRefreshListView) rootView.findViewById(R.id.plvInquiry);
        listView = pullRefreshList.getRefreshableView();

        refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.ptr_layout);
        // Anchor for the loading dialog, attached in setupListeners.
        dialogAnchor = ((TradeOrderActivtiy) getActivity()).getAlertLayout();
        // Pulling the list drives refreshLayout's indicator.
        ActionBarPullToRefresh.from(getActivity()).theseChildrenArePullable(listView).setup(refreshLayout);

        commonTipLayout = (RelativeLayout) rootView.findViewById(R.id.rlCommonTip);

        refreshTextView = (CenterPictureTextView) rootView.findViewById(R.id.purchase_warm_refresh);
        networkErrorLayout = (LinearLayout) rootView.findViewById(R.id.llWarnNetworkError);
        tipTextView = (TextView) rootView.findViewById(R.id.tvCommonTip);
    }

    private void setupListView() {
        // Turns off the list's own pull gesture so pulling is left to refreshLayout; the last-item
        // listener still drives paging.
        pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setFastScrollEnabled(true);
        // Converts a 1 dp divider to pixels for this device.
        listView.setDividerHeight(CommUtil.dpToPx(orderActivity, 1.0F));

        tipTextView.setText(getString(R.string.ticket_order_tip));
    }

    private void setupListeners() {
        // Loading dialog that also handles swipes while it is up: a left swipe moves the activity
        // to the next page unless it is already on the last one, a right swipe to the previous
        // page unless on the first, and in both cases the dialog is hidden.
        loadingDialog = new HttpRequester(orderActivity, getString(R.string.loading), new FilterDialog.SwipeListener() {
            @Override
            public void onSwipeLeft() {
                if (orderActivity.currentPage != orderActivity.getPageCount() - 1) {
                    orderActivity.switchTo(orderActivity.currentPage + 1);
                    loadingDialog.hideDialog();
                }
            }

            @Override
            public void onSwipeRight() {
                if (orderActivity.currentPage != 0) {
                    orderActivity.switchTo(orderActivity.currentPage - 1);
                    loadingDialog.hideDialog();
                }
            }
        }).setCancelable(false);
        loadingDialog.attachView(dialogAnchor);
        // Runs after the dialog is built, before the list gets its listeners.
        setupAdapter();
        refreshTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshOrders();
            }
        });
        pullRefreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Each time the last row scrolls into view, loadMore decides whether another page
                // is due.
                loadMore();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                Intent intent = new Intent(orderActivity, TicketDetailActivity.class);
                // Positions are one above data indexes, so a click at position 1 opens entry 0.
                intent.putExtra("order_no", orderListInfo.data.list.get(position - 1).order_no);
                intent.putExtra("enter_type", TicketDetailActivity.EnterType.LOOK);
                CommUtil.logVerbose("TicketOrderFragment", "点击订单： " + orderListInfo.data.list.get(position - 1).order_no);
                // Request code 102 starts the detail screen from the activity.
                CommUtil.startActivityForResultWithAnim(getActivity(), intent, 102);
            }
        });
    }

    private void setupAdapter() {
        orderAdapter = new QuickAdapter<AirticketOrderListInfo.AirticketOrder>(getActivity(), R.layout.item_purchase_manage_new) {
            @SuppressLint("InlinedApi")
            @Override
            protected void convert(ViewHolder holder, AirticketOrderListInfo.AirticketOrder item, int position) {
                // Any failure while binding a row, such as a person_type that isn't an integer, is
                // logged, and the fields after it are not set for that row.
                try {
                    holder.setText(R.id.tv_order_no, String.format(getString(R.string.order_detail_order_no_common), item.order_no));
                    holder.setText(R.id.tv_create_time, item.create_time);
                    holder.setText(R.id.tv_startdate, item.departTime);
                    holder.setText(R.id.tv_from_city, item.departCityName);
                    holder.setText(R.id.tv_to_city, item.arriveCityName);
                    holder.setText(R.id.tv_airContent, item.airCompany);
                    // The status is turned into HTML by formatStatus and parsed back to styled
                    // text.
                    holder.setSpannedText(R.id.tv_order_status, Html.fromHtml(formatStatus(item.order_status_cn)));
                    holder.setText(R.id.tv_bunk_name, item.cabin);
                    holder.setText(R.id.tv_persons_num, item.passengers_num);
                    // A person_type of 1 shows the adult label; any other number shows the child
                    // label.
                    if (1 == Integer.parseInt(item.person_type)) {
                        holder.setText(R.id.tv_persons_type, getString(R.string.passenger_type_adult));
                    } else {
                        holder.setText(R.id.tv_persons_type, getString(R.string.passenger_type_child));
                    }
                    holder.setText(R.id.tv_price, item.total_price);
                } catch (Exception e) {
                    CommUtil.logDebug("TicketOrderFragment", "convert:" + e);
                }
            }
        };
        pullRefreshList.setAdapter(orderAdapter);
    }

    // Colors known pending/finished statuses; other known statuses stay plain, unknown ones are replaced
    private String formatStatus(String orderStatus) {
        // Matching is on the exact text of the string resources, so a status differing by even a
        // space falls through to the unknown label.
        if (getString(R.string.ticket_status_wait_ticket).equals(orderStatus)) {
            orderStatus = "<html><body><font color=\"#01bc62\">" + orderStatus + "</body></html>";
        } else if (getString(R.string.ticket_status_wait_pay).equals(orderStatus)) {
            orderStatus = "<html><body><font color=\"#ffad3a\">" + orderStatus + "</body></html>";
        } else if (getString(R.string.ticket_status_has_ticket).equals(orderStatus)) {
            orderStatus = "<html><body><font color=\"#01bc62\">" + orderStatus + "</body></html>";
        } else if (!getString(R.string.ticket_status_faid_ticket).equals(orderStatus)
                && !getString(R.string.ticket_status_faid_pay).equals(orderStatus)
                && !getString(R.string.ticket_status_cancle).equals(orderStatus)
                && !getString(R.string.ticket_status_invaild).equals(orderStatus)
                && !getString(R.string.ticket_status_return_money).equals(orderStatus)) {
            orderStatus = getString(R.string.unknown);
        }

        return orderStatus;
    }

    private void loadMore() {
        // Loads another page only while fewer orders are held than the total; for example with a
        // total of 14 and 12 held, page 3 is requested, and at 14 of 14 the no-more footer is
        // shown.
        if (orderListInfo != null && orderListInfo.data.list.size() < totalCount) {
            pullRefreshList.showFooterMore();
            requestOrders();
        } else {
            pullRefreshList.showFooterNoMore();
        }
    }

    public void requestOrders() {
        // A call made while a request is in flight is dropped, not queued.
        if (!loading) {
            loading = true;
            Map<String, String> params = new HashMap<String, String>();
            params.put("page", "" + page);
            params.put("pageSize", "6");
            CommUtil.logDebug("TicketOrderFragment", "status= " + orderActivity.getCurrentStatusParam());
            // Status values of -100 or below send no status, so the server gets no filter.
            if (orderActivity.getCurrentStatusParam() > -100) {
                params.put("status", String.valueOf(orderActivity.getCurrentStatusParam()));
            }
            loadingDialog.request(ApiUrls.AIR_TICKET_ORDER_LIST, params, requestCallback, true, false);
        }
    }

    ApiRequestHelper.ApiCallback requestCallback = new ApiRequestHelper.ApiCallback() {
        @Override
        public void onSuccess(String response) {
            // Runs first on every outcome so loading is cleared even if later steps fail.
            finishRequest();
            networkErrorLayout.setVisibility(View.GONE);
            commonTipLayout.setVisibility(View.GONE);
            CommUtil.logDebug("TicketOrderFragment", "response_json_string = " + response);
            // A page-1 response replaces earlier data rather than adding to it.
            if (page == 1) {
                orderListInfo = null;
            }
            if ((orderListInfo == null)) {
                orderListInfo = CommUtil.fromJson(response, AirticketOrderListInfo.class);
            } else {
                // With a status filter, a page is appended only while the held count is below the
                // stored total; without one, every later page is appended.
                if (orderActivity.getCurrentStatusParam() > -100) {
                    if (orderListInfo != null && orderListInfo.data.list.size() < orderListInfo.data.total) {
                        AirticketOrderListInfo tempInfo = CommUtil.fromJson(response, AirticketOrderListInfo.class);
                        orderListInfo.data.list.addAll(tempInfo.data.list);
                    } else {
                        pullRefreshList.showFooterNoMore();
                    }
                } else {
                    AirticketOrderListInfo tempInfo = CommUtil.fromJson(response, AirticketOrderListInfo.class);
                    orderListInfo.data.list.addAll(tempInfo.data.list);
                }
            }
            if (orderListInfo != null) {
                // totalCount is set while it still holds -1 and again on every page-1 reload, so
                // it follows the latest total.
                if (totalCount == -1 || page == 1) {
                    totalCount = orderListInfo.data.total;
                }
                // If parsing gave null, this is skipped and the page counter stays where it was.
                page++;
                // The activity keeps the same object, so later appends show there too.
                orderActivity.airTicketOrderInfo = orderListInfo;
                showOrders(orderListInfo);
                orderActivity.airTicketSelected = false;
            }
        }

        @Override
        public void onServiceError(int error_code) {
            finishRequest();
            showNetworkError();
        }

        @Override
        public void onParseError(Exception e) {
            finishRequest();
            showNetworkError();
        }

        @Override
        public void onNoNetwork() {
            finishRequest();
            showNetworkError();
        }

        @Override
        public void onBusinessError(int error_code) {
            CommUtil.logDebug("TicketOrderFragment", "error_code:" + error_code);
            finishRequest();
            // Code -1 empties the list and, through the handler, hides the network error and shows
            // the empty tip; any other code takes the network error path.
            if (error_code == -1) {
                orderAdapter.clearItems();
                handler.sendEmptyMessage(-1);
            } else {
                showNetworkError();
            }
        }
    };

    public void showOrders(AirticketOrderListInfo orderListInfo) {
        // Keeps an object passed in from outside when none is held; the callback always passes the
        // held one.
        if (this.orderListInfo == null) {
            this.orderListInfo = orderListInfo;
        }
        // A total of 0 shows the empty tip and empties the adapter.
        if (orderListInfo.data.total == 0) {
            orderAdapter.clearItems();
            commonTipLayout.setVisibility(View.VISIBLE);
        } else {
            // The whole list is rebuilt from the held data on every call, not just the new page.
            orderAdapter.clearItems();
            orderAdapter.appendItems(orderListInfo.data.list);
        }

        // page is 2 right after the first page is shown, so only a fresh load scrolls back to the
        // top.
        if (page == 2) {
            handler.sendEmptyMessage(scrollToTopWhat);
        }
    }

    private void showNetworkError() {
        // Once any orders are held, a failed later page leaves them on screen and shows no error
        // view.
        if (orderListInfo == null) {
            networkErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    public void refreshOrders() {
        // Hides the footer and shows the pull indicator before page 1 is requested again.
        pullRefreshList.hideFooter();
        refreshLayout.setRefreshing(true);
        page = 1;
        requestOrders();
    }

    /** The names the order screen calls: load the current page, and forget what was loaded. */
    public void loadOrders() { requestOrders(); }

    /**
     * With orderListInfo null and totalCount -1, the next success parses a fresh list and takes
     * the server total again.
     */
    public void reset() { page = 1; totalCount = -1; orderListInfo = null; }

    /**
     * Called on every callback outcome to clear the guard, stop the pull indicator and close the
     * dialog.
     */
    public void finishRequest() {
        loading = false;
        refreshLayout.setRefreshComplete();
        loadingDialog.hideDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume, including the return from the detail screen, reloads from page 1; if a
        // request is still in flight, the call is dropped by the loading guard.
        page = 1;
        requestOrders();
    }

    // Updates the status text of the last clicked order
    public void updateOrderStatus(String currentStatus) {
        // Changes only the held data and redraws; an empty status is ignored.
        if (orderListInfo != null && orderListInfo.data != null && !TextUtils.isEmpty(currentStatus)) {
            // Uses the same one-row offset as the click handler.
            orderListInfo.data.list.get(selectedPosition - 1).order_status_cn = currentStatus;
            orderAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Logs the OrderStatus extra sent back in the result.
        CommUtil.logVerbose("TicketOrderFragment", "回调 " + data.getStringExtra("OrderStatus"));
    }

    {
        // Created in an instance initializer, so it exists before onCreateView and is bound to the
        // Looper of the thread that builds the fragment. Sent messages run after the current
        // callback returns: -1 shows the empty tip in place of the network error, and
        // scrollToTopWhat selects the first row.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case -1:
                    networkErrorLayout.setVisibility(View.GONE);
                    commonTipLayout.setVisibility(View.VISIBLE);
                    break;
                case scrollToTopWhat:
                    listView.setSelection(0);
                    break;
                }
            }
        };
    }

}
