/*
 * Shows the current user's published price inquiries (request type "1") as a paged list inside
 * MyAskPriceActivity, and lets an allowed user open the publish screen. loadData sends one request
 * at a time, guarded by the loading flag. The shared callback merges each page into pageModel,
 * advances page, stores the total and redraws the whole accumulated list. refresh resets page to 0
 * so the next success replaces pageModel instead of appending to it. Reaching the last visible row
 * calls onLoadMore, which fetches the next page until the list holds total items, and every
 * callback path calls hideLoading so later requests can run.
 */
package com.pelrirex.xunjia.distributor.workench.askprice;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.AnalyticsUtils;
import com.pelrirex.xunjia.common.frame.customviews.CenterPictureTextView;
import com.pelrirex.xunjia.common.frame.http.ApiRequestHelper;
import com.pelrirex.xunjia.common.frame.http.HttpRequester;
import com.pelrirex.xunjia.common.frame.ui.QuickAdapter;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.DateUtils;
import com.pelrirex.xunjia.common.frame.utils.ScreenSize;
import com.pelrirex.xunjia.common.frame.utils.ToastHelper;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.distributor.workench.askprice.entities.AskPriceModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;

public class AskPricePulishFragment extends Fragment {

    private View rootView;
    private PullToRefreshListView pullListView;
    private PullToRefreshLayout refreshLayout;
    private ListView listView;
    /**
     * Host activity, cast in onCreateView; the fragment reads its alert layout, dialog and flags,
     * and writes the loaded model back to it.
     */
    private MyAskPriceActivity activity;
    private HttpRequester requestHelper;
    private LinearLayout container;
    private QuickAdapter<AskPriceModelDataItem> adapter;
    /**
     * Accumulates every page loaded since the last refresh; null means nothing has loaded yet,
     * which onLoadMore and showNetworkError both test.
     */
    private AskPriceModel pageModel;
    /**
     * Set only by refresh; it is kept after dismissal, and hideLoading dismisses it whenever it is
     * non-null.
     */
    private AlertDialog loadingDialog = null;
    private boolean loading = false; // 标准当前是否正在加载，如果正在加载，不再开启新的请求
    /**
     * Next page to request, starting at 0; incremented once per successful response and reset to 0
     * by refresh.
     */
    private int page = 0; //加载分页
    /**
     * -1 means not known yet; it is updated from each successful response, refreshes included.
     */
    private int total = -1;//总条目数
    private LinearLayout networkErrorLayout;
    private RelativeLayout emptyLayout;
    private TextView emptyTip;
    private CenterPictureTextView sendButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_ask_pirce, container, false);
        // The host must be a MyAskPriceActivity, and it is stored before initViews, which reads
        // the alert layout from it.
        activity = (MyAskPriceActivity) getActivity();
        // Order matters: initViews finds the views that initListView and initAdapter configure,
        // and sets container before initRequest hands it to the requester.
        initViews();
        initListView();
        initRequest();
        initAdapter();
        initListeners();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsUtils.onPageStart(getActivity(), "AskPricePulishFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsUtils.onPageEnd(getActivity(), "AskPricePulishFragment");
    }

    private void initRequest() {
        requestHelper = new HttpRequester(getActivity());
        requestHelper.setContainer(container);
    }

    private void initListView() {
        // Turns off the list's own pull modes; the pull indicator belongs to the
        // PullToRefreshLayout set up in initViews, and paging comes from the last-item listener.
        pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setFastScrollEnabled(true);
        listView.setDividerHeight(CommUtil.dpToPx(activity, 1));
        emptyTip.setText(getString(R.string.business_xunjia_empty_send));
    }

    private void initListeners() {
        // Fires when the final row scrolls into view; onLoadMore decides whether another page is
        // due.
        pullListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                onLoadMore();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPublishClick();
            }
        });
    }

    /**
     * A logged-out user, an empty role or auth_flag, a role other than ServiceType.TRAVEL's code,
     * or auth_flag "0" each gets an error toast; only a TRAVEL user with any other auth_flag
     * reaches PublishActivity. Example: role "1" with auth_flag "2" opens it, while role "4" shows
     * the role error.
     */
    private void onPublishClick() {
        if (AppConfig.currentUser == null) {
            ToastHelper.showErrorToastRes(activity, R.string.control_logout_warn, container);
        } else {
            CommUtil.logVerbose("AskPricePulishFragment", "role = " + AppConfig.currentUser.role + " auth_flag = " + AppConfig.currentUser.auth_flag);
            if (TextUtils.isEmpty(AppConfig.currentUser.role) || TextUtils.isEmpty(AppConfig.currentUser.auth_flag)) {
                ToastHelper.showErrorToastRes(activity, R.string.error_publish_auth, container);
            } else {
                if (AppConfig.currentUser.role.equals(ServiceType.TRAVEL.code)) {
                    if (AppConfig.currentUser.auth_flag.equals("0")) {
                        ToastHelper.showErrorToastRes(activity, R.string.error_publish_auth, container);
                    } else {
                        // Passes the enter and exit animations to ScreenSize before the animated
                        // start, which uses request code 0.
                        ScreenSize.set(R.anim.slide_in_right, R.anim.alpha_out_left);
                        CommUtil.startActivityForResultWithAnim(activity, PublishActivity.newIntent(activity, 1), 0);
                    }
                } else {
                    ToastHelper.showErrorToastRes(activity, R.string.error_publish_role, container);
                }
            }
        }
    }

    private void initViews() {
        pullListView = (PullToRefreshListView) rootView.findViewById(R.id.plvInquiry);
        listView = pullListView.getRefreshableView();
        refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.ptr_layout);
        container = activity.getAlertLayout();
        // Registers listView as the pullable child of refreshLayout; refresh and hideLoading drive
        // this layout's indicator.
        uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh.from(getActivity()).theseChildrenArePullable(listView).setup(refreshLayout);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.rlEmptyTip);
        networkErrorLayout = (LinearLayout) rootView.findViewById(R.id.llWarnNetworkError);
        emptyTip = (TextView) rootView.findViewById(R.id.tvEmptyTip);
        sendButton = (CenterPictureTextView) rootView.findViewById(R.id.cptxSend);
    }

    private void initAdapter() {
        adapter = new QuickAdapter<AskPriceModelDataItem>(activity, R.layout.item_marketinfo_list) {
            @Override
            protected void convert(ViewHolder helper, final AskPriceModelDataItem item, int position) {
                // The contact row is hidden on every row of this list.
                helper.getView(R.id.lltel_qq_msg).setVisibility(View.GONE);
                activity.bindItemClick(helper, item);
                helper.getView(R.id.lltype_find_num).setVisibility(View.VISIBLE);
                helper.setText2(R.id.tvBusiContent, item.getAskprice_content());
                helper.setImageUrl(R.id.ivIcon, item.getUser().getLogo(), R.drawable.ic_personal, false);
                // ftype 1 picks xj_yewu_1; any other value picks xj_yewu_2.
                helper.setText2(R.id.tvType, (item.getFtype() == 1) ? getString(R.string.xj_yewu_1) : getString(R.string.xj_yewu_2));
                helper.setText2(R.id.tvfind, item.getAskprice_title());
                helper.setText2(R.id.tvBusiName, item.getUser().getName());
                // A quantity of "0" hides the count; purchase_quantity must be non-null because
                // equals is called on it.
                if (item.getPurchase_quantity().equals("0")) {
                    helper.getView(R.id.tvNum).setVisibility(View.GONE);
                } else {
                    helper.setText2(R.id.tvNum, item.getPurchase_quantity());
                }
                helper.setText2(R.id.tvBusiTime, DateUtils.formatDate(activity, item.getCreateAt()));
            }
        };
        pullListView.setAdapter(adapter);
    }

    private void showEmptyTip(AskPriceModel model) {
        // Decides from the server total, not the list size, so a first response with total 0 shows
        // the empty tip.
        if (model.getData().getTotal() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    public void showData(AskPriceModel model) {
        // Replaces rather than appends: callers pass the whole accumulated model, so clearing
        // first keeps earlier pages from showing twice.
        adapter.clearItems();
        adapter.appendItems(model.getData().getList());
    }

    private void onLoadMore() {
        // No request while nothing has loaded or when the list already holds total rows. Example:
        // total 20 with pageSize 7 loads 7, 14, then 20 rows; at 20 the footer shows no more.
        if (pageModel == null || (pageModel != null && pageModel.getData().getList().size() >= total)) {
            pullListView.showFooterNoMore();
        } else {
            pullListView.showFooterMore();
            loadData();
        }
    }

    public void loadData() {
        // Drops the call while a request is in flight. AppConfig.currentUser must be set, as its
        // uid is read without a null check.
        if (loading)
            return;
        loading = true;
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", AppConfig.currentUser.uid);
        params.put("type", "1");//发布询价
        // page is sent as-is, so the first request asks for page 0, in pages of 7.
        params.put("page", page + "");
        params.put("pageSize", "7");
        requestHelper.request(ApiUrls.baseUrl + ApiUrls.askPriceList, params, callback, true, false);
    }

    public void refresh() {
        // The indicator is shown even when a request is already running; that request's callback
        // then clears it through hideLoading.
        refreshLayout.setRefreshing(true);
        if (loading) {
            return;
        } else {
            // The blocking dialog appears only while the host's isReady flag is set; onSuccess
            // clears that flag when the first page of a load arrives.
            if (activity.isReady) {
                loadingDialog = activity.showRefreshDialog();
            }
        }
        // With page at 0, onSuccess discards pageModel and starts over from the new response.
        page = 0;
        loadData();
    }

    private void showNetworkError() {
        // Only when nothing is loaded yet; a failed next-page request leaves the existing rows on
        // screen with no banner.
        if (pageModel == null) {
            networkErrorLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Every failure path releases the loading flag and indicators, then shows the error banner if
     * the list is still empty.
     */
    ApiRequestHelper.ApiCallback callback = new ApiRequestHelper.ApiCallback() {
        @Override
        public void onServiceError(int error_code) {
            hideLoading();
            showNetworkError();
        }

        @Override
        public void onNoNetwork() {
            hideLoading();
            showNetworkError();
        }

        @Override
        public void onParseError(Exception e) {
            hideLoading();
            showNetworkError();
        }

        @Override
        public void onBusinessError(int error_code) {
            hideLoading();
            showNetworkError();
            CommUtil.logVerbose("AskPricePulishFragment", "error_code:  " + error_code);
        }

        @Override
        public void onSuccess(String json) {
            // Must run before page++ below, while page still says which page this response
            // answers.
            if (page == 0) { //如果是下拉刷新，那么将对象置空，以方便重新加载
                pageModel = null;
            }
            networkErrorLayout.setVisibility(View.GONE);
            hideLoading();
            page++;
            CommUtil.logVerbose("AskPricePulishFragment", "json:  " + json);
            // When appending, only this response's list is used; on a first page the object itself
            // becomes pageModel.
            AskPriceModel askPriceModel = CommUtil.fromJson(json, AskPriceModel.class);
            if (pageModel == null) {
                pageModel = askPriceModel;
                activity.isReady = false;
                showEmptyTip(pageModel);
            } else {
                //追加
                pageModel.getData().getList().addAll(askPriceModel.getData().getList());
            }

            // Re-read from every response, so a count that changed on the server is picked up.
            if (total == -1 || askPriceModel.getData().getTotal() != total) {
                total = askPriceModel.getData().getTotal();
            }
            // Keeps the host's copy pointing at the same accumulated model that is shown below.
            activity.firstTabModel = pageModel;
            CommUtil.logVerbose("AskPricePulishFragment", "数量：  " + pageModel.getData().getList().size());
            showData(pageModel);
        }
    };

    /**
     * Same as showData: the list is cleared and refilled from the given model.
     */
    public void showModel(AskPriceModel model) { showData(model); }

    public void reload() { refresh(); }

    /**
     * Only resets the loading flag and indicators; requestHelper is not called here.
     */
    public void cancelRequest() { hideLoading(); }

    /**
     * Clears the gate checked by loadData and stops both the pull indicator and any dialog from
     * refresh; it can run with no request pending.
     */
    public void hideLoading() {
        loading = false;
        refreshLayout.setRefreshComplete();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }


    //询价询价列表页 发布询价
    public static enum ServiceType {

        /**
         * Each constant pairs a display label with the code compared against currentUser.role;
         * onPublishClick checks only TRAVEL.
         */
        TRAVEL("旅行社", "1"),
        SCENIC("景区", "2"),
        GUIDE("导游", "3"),
        HOTEL("酒店", "4"),
        CAR("车队", "5"),
        TICKET("票务", "6"),
        ORG("政务", "7"),
        OTHER("其他", "20");

        public String label;
        public String code;

        ServiceType(String label, String code) {
            this.label = label;
            this.code = code;
        }
    }

}
