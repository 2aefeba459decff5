/*
 * Shows a paged list of AskPrice inquiries for the user in UserSession and opens a chat with the
 * supplier of a tapped row. init sets up the views and listeners, calls refresh and then builds
 * the adapter. refresh resets page to 1, and loadData posts uid, page and a page size of 7 through
 * LoadingDialog, with requestCallback handling the reply. A first-page response replaces
 * myPurchase, a later page appends its rows, and showData refills the adapter with the whole
 * accumulated list. page, total and isLoading link these steps: isLoading blocks overlapping
 * requests until dismissRefresh clears it, and loadMore asks for more only while fewer rows than
 * total are loaded.
 */
package com.pelrirex.xunjia.common.purchase.mypurchase;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.pelrirex.xunjia.common.frame.customviews.CenterPictureTextView;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.ui.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.acitivity.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.DateUtils;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.message.MessageChatAcitivty;
import com.pelrirex.xunjia.common.purchase.entities.purchase.AskPrice;
import com.pelrirex.xunjia.common.purchase.entities.purchase.MyPurchase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class InquiryActivity extends BaseActivity {

    private PullToRefreshListView pullListView;
    private PullToRefreshLayout ptrLayout;
    private ListView listView;
    private BaseListAdapter<AskPrice> adapter;
    private LinearLayout llAlert;
    private LoadingDialog loadingDialog;
    /**
     * Holds every inquiry row loaded since the last first-page response. It is null until a
     * response parses, which is what showNetworkError checks.
     */
    private MyPurchase myPurchase;
    private LinearLayout llWarnNetworkError;

    private CenterPictureTextView tvRefresh;
    private TextView tvRight;
    private TextView tvTitle;
    private ImageView ivBack;
    private RelativeLayout rlInquiryTip;

    /**
     * The next page to request. It is reset to 1 by refresh and increased only after a response
     * parses, so a failed page is requested again by the next loadMore.
     */
    private int page = 1;
    /**
     * -1 means unknown. It is set from each successful first-page response and compared with
     * the loaded row count in loadMore.
     */
    private double total = -1;
    /**
     * Set by loadData and cleared in dismissRefresh. Every requestCallback method calls
     * dismissRefresh first.
     */
    private boolean isLoading = false;
    HttpRequest.HttpCallback requestCallback = new HttpRequest.HttpCallback() {

        @Override
        public void onServiceError(int error_code) {
            dismissRefresh();
            AppUtils.log("InquiryFragment", "serviceError");
            showNetworkError();
        }

        @Override
        public void onSuccess(String response_json_string) {
            dismissRefresh();

            llWarnNetworkError.setVisibility(View.GONE);

            AppUtils.log("InquiryFragment", "response_json_string = " + response_json_string);
            // the first page replaces any previously loaded data
            if (page == 1) {
                myPurchase = null;
            }
            // Unlike the collection screen, this branch shows no empty-data panel when the total
            // is 0; showData simply fills the adapter with an empty list.
            if (myPurchase == null) {
                myPurchase = AppUtils.parseJson(response_json_string, MyPurchase.class);

            } else {
                // This is a later page, so its rows are appended to myPurchase. An unparsable page
                // returns before page++, and the same page is asked for again.
                MyPurchase mypur = AppUtils.parseJson(response_json_string,
                        MyPurchase.class);
                if (mypur == null) {
                    return;
                }
                myPurchase.data.data.addAll(mypur.data.data);

            }
            if (myPurchase != null) {
                // A first-page response, or any response while total is still -1, sets it.
                if (total == -1 || page == 1) {
                    total = myPurchase.data.total;
                }
                page++;
                showData(myPurchase);
            }


        }

        @Override
        public void onFailure(int error_code) {
            dismissRefresh();
            // Error code -1 clears the list and shows the inquiry tip through the handler. Any
            // other code shows the network-error panel, and only while nothing is loaded.
            if (-1 == error_code) {
                handleErrorCode(error_code);
            } else {
                showNetworkError();

            }
        }

        @Override
        public void onException(Exception e) {
            dismissRefresh();
            showNetworkError();
        }

        @Override
        public void onComplete() {
            // showNetworkError has no visible effect once myPurchase is set, so this shows the
            // panel only when no data has been loaded.
            dismissRefresh();
            showNetworkError();

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setupLayout(savedInstanceState, R.layout.activity_purchase, 0);
    }

    @Override
    public void init() {
        super.init();
        initViews();
        initList();
        initListeners();
        refresh();

        initAdapter();

    }

    private void initViews() {
        pullListView = (PullToRefreshListView) findViewById(R.id.plvInquiry);
        listView = pullListView.getRefreshableView();
        rlInquiryTip = (RelativeLayout) findViewById(R.id.rlInquiryTip);
        ptrLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
        llAlert = (LinearLayout) findViewById(R.id.llAlert);
        // Pulling listView inside ptrLayout triggers refresh. The handmark pull modes are disabled
        // in initList.
        ActionBarPullToRefresh.from(this).theseChildrenArePullable(listView).listener(new OnRefreshListener() {
            @Override
            public void onRefreshStarted(View view) {
                refresh();
            }
        }).setup(ptrLayout);

        tvRefresh = (CenterPictureTextView) findViewById(R.id.purchase_warm_refresh);
        llWarnNetworkError = (LinearLayout) findViewById(R.id.llWarnNetworkError);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);

        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvRight.setVisibility(View.GONE);
        tvTitle.setText(getString(R.string.mypurchase_inquiry_title));
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initAdapter() {
        adapter = new BaseListAdapter<AskPrice>(InquiryActivity.this, R.layout.item_mypurchase_inquiry) {
            @Override
            protected void convert(ViewHolder h, AskPrice t, int position) {
                h.setText(R.id.tvComName, getSupplierName(t));
                String msg = t.message.new_content.trim();
                // Message text that contains "href" is treated as HTML and reduced to plain text
                // by Html.fromHtml, with two spaces appended. Other text is shown trimmed as it
                // is.
                if (msg.contains("href")) {
                    msg = Html.fromHtml(msg).toString() + "  ";
                }
                h.setText(R.id.tvMsg, msg);
                // Loads the supplier logo URL, passing the not_logo drawable resource along with
                // it.
                h.setImageUrl(R.id.ivCom, t.suppliers.logo, R.drawable.not_logo, false);
                h.setText(R.id.tvTime,
                        DateUtils.formatTime(InquiryActivity.this,
                                t.message.create_time));
            }
        };
        pullListView.setAdapter(adapter);
    }

    /**
     * Prefers the supplier's short name and falls back to the full name when the short name is
     * null or empty.
     */
    private String getSupplierName(AskPrice t) {
        return TextUtils.isEmpty(t.suppliers.short_name) ? t.suppliers.name
                : t.suppliers.short_name;
    }

    private void initList() {

        // Disabling the handmark pull modes leaves pulling to ptrLayout; paging comes from the
        // last-item listener.
        pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setFastScrollEnabled(true);
        // Sets the divider height to 1dp converted to pixels.
        final int dp2 = AppUtils.dipToPx(this, 1.0f);
        listView.setDividerHeight(dp2);
    }

    private void initListeners() {
        loadingDialog = new LoadingDialog(this, getString(R.string.loading), null);
        // The dialog must exist before init calls refresh, because loadData sends the request
        // through it.
        loadingDialog.setAlertView(llAlert);
        tvRefresh.setOnClickListener(new


                                     View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             refresh();
                                         }
                                     }

        );
        // Reaching the last row asks loadMore for the next page.
        pullListView.setOnLastItemVisibleListener(new

                                               PullToRefreshBase.OnLastItemVisibleListener() {
                                                   @Override
                                                   public void onLastItemVisible() {
                                                       loadMore();
                                                   }
                                               }

        );
        pullListView.setOnItemClickListener(new

                                         AdapterView.OnItemClickListener() {

                                             @Override
                                             public void onItemClick(
                                                     AdapterView<?> parent, View view,
                                                     int position, long id) {

                                                 // The code subtracts one from position to skip a
                                                 // leading header row, so position 1 reads row 0 of
                                                 // myPurchase. The chat id is built from the current
                                                 // user's uid and the row's supplier id.
                                                 String chat_obj_id = AppUtils.getChatObjId(UserSession.user.uid, myPurchase.data.data
                                                         .get(position - 1).suppliers.id);
                                                 AppUtils.log("InquiryFragment", "suppliers ID  :" + myPurchase.data.data
                                                         .get(position - 1).suppliers.id);
                                                 AppUtils.log("InquiryFragment", "chat_obj_id  :" + chat_obj_id);
                                                 String suppliers_name = myPurchase.data.data
                                                         .get(position - 1).suppliers.name;
                                                 // The supplier's full name is passed to the chat
                                                 // screen as its name.
                                                 Intent intent = MessageChatAcitivty.createIntent(InquiryActivity.this, chat_obj_id, suppliers_name, "0", "5");
                                                 intent.addFlags(777);
                                                 AppUtils.launchActivity(InquiryActivity.this, intent);
                                             }
                                         }

        );
    }

    public void showData(MyPurchase purchase) {

        // Status "-1" shows the inquiry tip without touching the adapter. Status "1" clears the
        // adapter and re-adds every accumulated row. Any other status changes nothing.
        if (purchase.status.equals("-1")) {
            rlInquiryTip.setVisibility(View.VISIBLE);

        } else if (purchase.status.equals("1")) {
            List<AskPrice> lists = purchase.data.data;
            adapter.clear();
            adapter.addAll(lists);
        }
    }

    private void loadMore() {
        // For example, with total 10 and pages of 7: after page 1, 7 < 10 loads page 2; after page
        // 2, 10 is not below 10, so the no-more footer is shown.
        if (myPurchase != null && myPurchase.data.data.size() < total) {
            pullListView.showFooterMore();
            loadData();
        } else {
            pullListView.showFooterNoMore();

        }
    }

    public void loadData() {


        // A call made while a request is running is dropped, so the same page is never requested
        // twice at once.
        if (isLoading)
            return;

        isLoading = true;
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", UserSession.user.uid);
        AppUtils.log("InquiryFragment", UserSession.user.uid + "  uid");
        params.put("page", page + "");
        // The page size differs from the collection screen's 6; the loadMore arithmetic depends
        // only on total and the loaded row count.
        params.put("pageSize", "7");
        loadingDialog.request(ApiUrls.BASE_URL + ApiUrls.INQUIRY_LIST, params, requestCallback, true, false);
    }

    /**
     * This value matches case -1 in handler.
     */
    private final int MSG_SHOW_TIP = -1;
    /**
     * Created with no arguments, so it runs on the looper of the thread that builds the activity.
     * It hides the error panel and shows rlInquiryTip.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    llWarnNetworkError.setVisibility(View.GONE);
                    rlInquiryTip.setVisibility(View.VISIBLE);
                    new MyPurchase().status = "-1";
                    break;
                default:
                    break;
            }
        }
    };

    private void handleErrorCode(int error_code) {
        // Empties the adapter, then posts MSG_SHOW_TIP so the tip replaces the list.
        if (-1 == error_code) {
            adapter.clear();
            handler.sendEmptyMessage(MSG_SHOW_TIP);
        }
    }

    private void showNetworkError() {
        // The panel appears only when nothing is loaded, so a failing later page keeps the shown
        // rows visible.
        if (myPurchase == null) {
            llWarnNetworkError.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void refresh() {
        // This is skipped while a load is running, so a pull or a tap on tvRefresh during loading
        // sends no second request.
        if (isLoading)
            return;
        ptrLayout.setRefreshing(true);
        // Page 1 makes the next successful response discard the accumulated rows and reset total.
        page = 1;

        loadData();
    }

    /**
     * Clears isLoading so that the next request can go out, and closes the pull indicator and the
     * loading dialog.
     */
    public void dismissRefresh() {
        isLoading = false;
        ptrLayout.setRefreshComplete();
        loadingDialog.dismiss();
    }
}
