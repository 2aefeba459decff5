/*
 * Shows price inquiries of request type "2" as a paged list in MyAskPriceActivity, with buttons to
 * reach each poster by QQ, phone or in-app message. It follows the same paging cycle as
 * AskPricePulishFragment: loadData sends one request at a time under the loading flag, and the
 * callback appends each page to pageModel and redraws the whole list. refresh restarts from page
 * 0, and reaching the last row fetches the next page until total rows are held. Unlike that list,
 * the bottom bar is hidden, and contact controls appear per row depending on who posted it.
 */
package com.pelrirex.xunjia.distributor.workench.askprice;

import android.app.AlertDialog;
import android.content.Context;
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
import com.pelrirex.xunjia.common.account.User;
import com.pelrirex.xunjia.common.frame.analytics.AnalyticsUtils;
import com.pelrirex.xunjia.common.frame.http.ApiRequestHelper;
import com.pelrirex.xunjia.common.frame.http.HttpRequester;
import com.pelrirex.xunjia.common.frame.ui.QuickAdapter;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.DateUtils;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.message.MessageChatAcitivty;
import com.pelrirex.xunjia.distributor.workench.askprice.entities.AskPriceModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;

public class AskPriceReceiveFragment extends Fragment {

    private View rootView;
    private PullToRefreshListView pullListView;
    private PullToRefreshLayout refreshLayout;
    private ListView listView;
    /**
     * Host activity, cast in onCreateView; supplies the alert layout, dialog and isRefreshing
     * flag, and receives the loaded model.
     */
    private MyAskPriceActivity activity;
    private HttpRequester requestHelper;
    private LinearLayout container;
    private QuickAdapter<AskPriceModelDataItem> adapter;
    /**
     * Accumulates pages since the last refresh; null means nothing loaded yet, which gates
     * onLoadMore and the error banner.
     */
    private AskPriceModel pageModel;
    private AlertDialog loadingDialog = null;
    private boolean loading = false; // 标准当前是否正在加载，如果正在加载，不再开启新的请求
    private int page = 0; //加载分页
    private int total = -1;//总条目数
    private LinearLayout networkErrorLayout;
    private RelativeLayout emptyLayout;
    private TextView emptyTip;
    private RelativeLayout bottomBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_ask_pirce, container, false);
        // The host must be a MyAskPriceActivity, and it is stored before initViews reads its alert
        // layout.
        activity = (MyAskPriceActivity) getActivity();
        // initViews must come first: it finds the views configured next and sets container for
        // initRequest.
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
        AnalyticsUtils.onPageStart(getActivity(), "AskPriceReceiveFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsUtils.onPageEnd(getActivity(), "AskPriceReceiveFragment");
    }

    private void initRequest() {
        requestHelper = new HttpRequester(getActivity());
        requestHelper.setContainer(container);
    }

    private void initListView() {
        // The list's own pull modes are off; paging relies on the last-item listener and the pull
        // indicator on refreshLayout.
        pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setFastScrollEnabled(true);
        listView.setDividerHeight(CommUtil.dpToPx(activity, 1));
        emptyTip.setText(getString(R.string.business_xunjia_empty_receive));
        // Hides the layout's bottom bar; this list wires no publish button.
        bottomBar.setVisibility(View.GONE);
    }

    private void initListeners() {
        pullListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // onLoadMore decides whether another page is due.
                onLoadMore();
            }
        });
    }

    private void initViews() {
        pullListView = (PullToRefreshListView) rootView.findViewById(R.id.plvInquiry);
        listView = pullListView.getRefreshableView();
        refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.ptr_layout);
        container = activity.getAlertLayout();
        uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh.from(getActivity()).theseChildrenArePullable(listView).setup(refreshLayout);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.rlEmptyTip);
        networkErrorLayout = (LinearLayout) rootView.findViewById(R.id.llWarnNetworkError);
        emptyTip = (TextView) rootView.findViewById(R.id.tvEmptyTip);
        bottomBar = (RelativeLayout) rootView.findViewById(R.id.ltb_bottom);
    }

    private void initAdapter() {
        adapter = new QuickAdapter<AskPriceModelDataItem>(activity, R.layout.item_marketinfo_list) {
            @Override
            protected void convert(ViewHolder helper, final AskPriceModelDataItem item, int position) {
                // Visibility is set before the listeners; item.getUser() must be non-null, since
                // the lines below call it unchecked.
                activity.bindItemClick(helper, item);
                bindContactVisibility(helper,item);
                bindContactButtons(helper,item);
                helper.getView(R.id.lltype_find_num).setVisibility(View.VISIBLE);
                helper.setText2(R.id.tvBusiContent, item.getAskprice_content());
                helper.setImageUrl(R.id.ivIcon, item.getUser().getLogo(), R.drawable.ic_personal, false);
                // ftype 1 picks xj_yewu_1; any other value picks xj_yewu_2.
                helper.setText2(R.id.tvType, (item.getFtype() == 1) ? getString(R.string.xj_yewu_1) : getString(R.string.xj_yewu_2));
                helper.setText2(R.id.tvfind, item.getAskprice_title());
                helper.setText2(R.id.tvBusiName, item.getUser().getName());
                // A quantity of "0" hides the count; purchase_quantity must be non-null.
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

    /**
     * Rebinds all three contact listeners on every row bind, so each captures this row's item;
     * icons hidden by bindContactVisibility still get listeners.
     */
    private void bindContactButtons(ViewHolder helper, final AskPriceModelDataItem item) {
        //QQ
        helper.getView(R.id.ivBusinessQQ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommUtil.openQQChat(item.getUser().getQQ(), activity);
            }
        });
        //Phone
        helper.getView(R.id.ivBusinessTel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommUtil.dialPhone(item.getUser().getPhone(), (Context) activity);
            }
        });
        //Message
        helper.getView(R.id.ivBusinessMsg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a chat with the poster, passing their uid, name, auth flag and relation.
                CommUtil.startActivityWithAnim(activity, MessageChatAcitivty.createIntent(activity, item.getUser().getUid(), item.getUser().getName(), item.getUser().getAuthFlag(), item.getUser().getRelation()));
            }
        });
    }

    private void showEmptyTip(AskPriceModel model) {
        // Uses the server total, so a response with total 0 shows the empty tip.
        if (model.getData().getTotal() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    private void showNetworkError() {
        // Only while nothing has loaded; a failed next page keeps existing rows visible.
        if (pageModel == null) {
            networkErrorLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    public void showData(AskPriceModel model) {
        // Clears first because callers pass the whole accumulated model, not one page.
        adapter.clearItems();
        adapter.appendItems(model.getData().getList());
    }

    private void onLoadMore() {
        // Stops once the list holds total rows. Example: total 15, pageSize 7 gives 7, 14, then 15
        // rows, after which the footer shows no more.
        if (pageModel == null || (pageModel != null && pageModel.getData().getList().size() >= total)) {
            pullListView.showFooterNoMore();
        } else {
            pullListView.showFooterMore();
            loadData();
        }
    }

    public void loadData() {
        // Drops the call while a request is pending; AppConfig.currentUser must be set.
        if (loading)
            return;
        loading = true;
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", AppConfig.currentUser.uid);
        // Type "2" is the only parameter that differs from AskPricePulishFragment's request.
        params.put("type", "2");
        params.put("page", page + "");
        params.put("pageSize", "7");
        requestHelper.request(ApiUrls.baseUrl + ApiUrls.askPriceList, params, callback, true, false);
    }

    public void refresh() {
        // Shown even if a request is running; that request's callback clears it.
        refreshLayout.setRefreshing(true);
        if (loading) {
            return;
        } else {
            // The dialog appears only while the host's isRefreshing is set; onSuccess clears it
            // when the first page of a load arrives.
            if (activity.isRefreshing) {
                loadingDialog = activity.showRefreshDialog();
            }
        }
        // page 0 makes onSuccess replace pageModel instead of appending.
        page = 0;
        loadData();
    }

    /**
     * Every failure releases the loading flag and indicators, then shows the banner only if the
     * list is empty.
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
            CommUtil.logVerbose("AskPriceReceiveFragment", "error_code:  " + error_code);
        }

        @Override
        public void onSuccess(String json) {
            // Must precede page++ so it still reflects the page this response answers.
            if (page == 0) { //如果是下拉刷新，那么将对象置空，以方便重新加载
                pageModel = null;
            }
            networkErrorLayout.setVisibility(View.GONE);
            hideLoading();
            page++;
            CommUtil.logVerbose("AskPriceReceiveFragment", "json:  " + json);
            // Only its list is used when appending; on a first page it becomes pageModel.
            AskPriceModel askPriceModel = CommUtil.fromJson(json, AskPriceModel.class);
            if (pageModel == null) {
                pageModel = askPriceModel;
                activity.isRefreshing = false;
                showEmptyTip(pageModel);
            } else {
                //追加
                pageModel.getData().getList().addAll(askPriceModel.getData().getList());
            }
            // Taken from the first page's response, so each refresh brings in the current total.
            total = pageModel.getData().getTotal();
            // Keeps the host's copy pointing at the accumulated model shown below.
            activity.secondTabModel = pageModel;
            showData(pageModel);
        }
    };

    public void showModel(AskPriceModel model) { showData(model); }

    public void reload() { refresh(); }

    /**
     * Only resets the flag and indicators; requestHelper is not called.
     */
    public void cancelRequest() { hideLoading(); }

    /**
     * Reopens loadData's gate and stops the pull indicator and any refresh dialog.
     */
    public void hideLoading() {
        loading = false;
        refreshLayout.setRefreshComplete();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Leaves visibility untouched when no user is logged in, the uid is empty or the item has no
     * user. The user's own posts hide the contact row and its gap; otherwise only icons with a
     * value show. Example: a poster with a phone but an empty QQ shows the phone icon and hides
     * the QQ icon and its divider.
     */
    private void bindContactVisibility(ViewHolder helper, AskPriceModelDataItem item) {
        User currentUser = AppConfig.currentUser;
        if (currentUser == null) {
            return;
        }
        String uid = currentUser.uid;
        //隐藏联系方式
        if (!TextUtils.isEmpty(uid) && item.getUser() != null) {
            if (uid.equals(item.getUser().getUid())) {
                helper.setVisible(R.id.lltel_qq_msg, false);
                helper.setVisible(R.id.vgrap, false);
            } else {
                helper.setVisible(R.id.lltel_qq_msg, true);
                helper.setVisible(R.id.vgrap, true);
                helper.setVisible(R.id.ivBusinessTel, !TextUtils.isEmpty(item.getUser().getPhone()));//无电话时不显示电话
                boolean hasQQ = !TextUtils.isEmpty(item.getUser().getQQ());
                helper.setVisible(R.id.ivBusinessQQ, hasQQ);//无QQ时不显示QQ
                helper.setVisible(R.id.vGrap_2, hasQQ);//无QQ时隐藏QQ右边分割线
            }
        }
    }
}
