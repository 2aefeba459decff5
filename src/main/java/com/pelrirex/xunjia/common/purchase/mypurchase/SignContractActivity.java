/*
 * Shows a paged list of the user's supplier contracts, with pull-to-refresh, a next page loaded
 * when the last row becomes visible, and a tap that opens the row's url in PurchaseMain. refresh()
 * goes back to page 1 and calls requestPage(), which posts uid, page and a page size of 6;
 * requestCallback merges each response into signList and hands it to the adapter through
 * showContracts. The isLoading flag is set in requestPage and cleared in hideLoading, which every
 * callback calls first, so only one request runs at a time. Empty results and some errors go
 * through handler to show the empty tip, while other failures show the network error layout, but
 * only while nothing is loaded.
 */
package com.pelrirex.xunjia.common.purchase.mypurchase;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.purchase.PurchaseMain;
import com.pelrirex.xunjia.common.purchase.entities.purchase.SignContract;
import com.pelrirex.xunjia.common.purchase.entities.purchase.SignListModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

// 签约合同列表页面
public class SignContractActivity extends BaseActivity {


    private PullToRefreshListView contractList;
    private PullToRefreshLayout pullLayout;
    private ListView listView;
    private BaseListAdapter<SignContract> adapter;
    private LinearLayout alertLayout7;
    private LoadingDialog loadingDialog;
    /**
     * Holds all loaded pages: null until a page is parsed, set back to null when a page-1 response
     * arrives, then grown by appending each later page's items to data.data.
     */
    private SignListModel signList;
    private LinearLayout networkErrorLayout;
    private CenterPictureTextView refreshTip;
    private TextView rightText, titleText;
    private ImageView backButton;
    private RelativeLayout emptyTip;


    /**
     * Starts at 1 and is set back to 1 by refresh(). It goes up by one only after a successful,
     * non-empty response, so a page that fails is requested again.
     */
    private int pageIndex = 1;  //  请求的列表页码
    /**
     * Total item count reported by the server, where -1 means no count yet; loadNextPage compares
     * the number of loaded items against it.
     */
    private double totalCount = -1;
    /**
     * True while a request is running; it keeps refresh and requestPage from starting a second
     * request.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setupLayout(savedInstanceState, R.layout.activity_purchase, 0);
    }

    @Override
    public void init() {
        super.init();
        initViews();
        initListView();
        initListeners();
        // initListeners has to run before this, because requestPage posts through the
        // loadingDialog created there.
        refresh();
        initAdapter();
    }

    private void initViews() {
        contractList = (PullToRefreshListView) findViewById(R.id.plvInquiry);
        listView = contractList.getRefreshableView();
        pullLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
        alertLayout7 = (LinearLayout) findViewById(R.id.llAlert);
        ActionBarPullToRefresh.from(this).theseChildrenArePullable(listView)
                .listener(new OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {
                        refresh();
                    }
                }).setup(pullLayout);
        emptyTip = (RelativeLayout) findViewById(R.id.rlsignTip);
        refreshTip = (CenterPictureTextView) findViewById(R.id.purchase_warm_refresh);
        networkErrorLayout = (LinearLayout) findViewById(R.id.llWarnNetworkError);
        titleText = (TextView) findViewById(R.id.tv_title);
        rightText = (TextView) findViewById(R.id.tv_right);
        backButton = (ImageView) findViewById(R.id.ivBack);
        rightText.setVisibility(View.GONE);
        titleText.setText(getString(R.string.mypurchase_contract_title));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initListView() {
        // Turns off the list's own pull gesture, so refreshing comes only from the
        // ActionBarPullToRefresh layout set up in initViews.
        contractList.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setFastScrollEnabled(true);
        listView.setDividerHeight(AppUtils.dpToPx(this, 1.0F));
    }

    private void initListeners() {
        loadingDialog = new LoadingDialog(this,
                getString(R.string.loading), null);
        loadingDialog.attachTo(alertLayout7);

        refreshTip.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                refresh();
            }
        });

        contractList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                loadNextPage();
            }
        });
        contractList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SignContractActivity.this, PurchaseMain.class);
                // position - 1 maps list position 1 to the first item of signList.data.data.
                String mUrl = signList.data.data.get((position - 1)).url;
                AppUtils.logD("SignContractFragment", mUrl);
                intent.putExtra("mUrl", mUrl);
                intent.putExtra("needLogin", true);
                intent.putExtra("from", "SignContractFragment");
                intent.putExtra("isFirstLevel", true);
                startActivity(intent);
            }
        });

    }


    private void initAdapter() {
        adapter = new BaseListAdapter<SignContract>(this,
                R.layout.item_mypurchase_sign) {

            @Override
            protected void convert(ViewHolder viewHolder, SignContract item,
                                   int position) {
                viewHolder.setText(R.id.tvComName, item.suppliers.name);
                viewHolder.setText(R.id.tvType, item.suppliers.type);
                // sign_status 1, 2 and 3 each pick a status text and color; any other value leaves
                // tvStatus as it is.
                switch (item.sign_status) {
                    case 1:
                        viewHolder.setText(R.id.tvStatus, getResources().getString(R.string.mypurchase_sign_succ));
                        viewHolder.setTextColor(R.id.tvStatus, getResources().getColor(R.color.text_sign_zhonghe_green));
                        break;
                    case 2:
                        viewHolder.setText(R.id.tvStatus, getResources().getString(R.string.mypurchase_sign_wait));
                        viewHolder.setTextColor(R.id.tvStatus, getResources().getColor(R.color.text_qiatan_title));
                        break;
                    case 3:
                        viewHolder.setText(R.id.tvStatus, getResources().getString(R.string.mypurchase_sign_faild));
                        viewHolder.setTextColor(R.id.tvStatus, getResources().getColor(R.color.text_sign_status_red));
                        break;
                    default:
                        // do nothing
                        break;
                }
                viewHolder.loadImage(R.id.ivCom, item.suppliers.logo, R.drawable.not_logo, false);
                setTypeColor(viewHolder, item.suppliers.type);
            }
        };
        contractList.setAdapter(adapter);
    }

    private void setTypeColor(ViewHolder viewHolder, String typeName) {
        int typeColor;
        // The supplier type is matched against three string resources to pick its color. Any other
        // name, including an empty one, gets main_important_orange, and an empty name also makes
        // tvType INVISIBLE, so it keeps its space.
        if (typeName.equals(getResources().getString(R.string.mypurchase_sign_zhonghepifa))) {
            typeColor = R.color.text_sign_zhonghe_green;
        } else if (typeName.equals(getResources().getString(R.string.mypurchase_sign_zhuanxianpifa))) {
            typeColor = R.color.text_sign_zhuanxian_pink;
        } else if (typeName.equals(getResources().getString(R.string.mypurchase_sign_dijiepifa))) {
            typeColor = R.color.text_sign_dijiezhuanxian_blue;
        } else {
            if (TextUtils.isEmpty(typeName)) {
                AppUtils.logD("SignContractFragment", "批发商类型为空");
                viewHolder.findView(R.id.tvType).setVisibility(View.INVISIBLE);
            }
            typeColor = R.color.main_important_orange;
        }
        viewHolder.setTextColorRes(R.id.tvType, typeColor);
    }


    private void loadNextPage() {
        AppUtils.logI("SignContractFragment", "SignContractFragment hasNextPage ");
        // Example with pageSize 6 and a total of 14: after page 1, 6 < 14 requests page 2; after
        // that, 12 < 14 requests page 3; at 14 the footer shows no more. With nothing loaded yet,
        // the footer also shows no more.
        if (signList != null && (signList.data.data.size() < totalCount)) {
            contractList.showFooterMore();
            requestPage();
        } else {
            contractList.showFooterNoMore();
        }
    }

    public void requestPage() {
        if (isLoading) return;
        isLoading = true;
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", UserSession.userInfo.uid);
        params.put("page", "" + pageIndex);
        params.put("pageSize", "6");
        loadingDialog.post(ApiUrls.BASE_URL + ApiUrls.SIGN_CONTRACT_LIST, params, requestCallback, true, false);
    }

    HttpRequest.HttpCallback requestCallback = new HttpRequest.HttpCallback() {

        @Override
        public void onFailure(int errCode) {
            hideLoading();
            showNetworkError();
        }

        @Override
        public void onSuccess(String json) {
            hideLoading();
            networkErrorLayout.setVisibility(View.GONE);
            AppUtils.logD("SignContractFragment", "response_json_string = " + json);
            // A page-1 response replaces the list, so a refresh drops earlier pages instead of
            // appending to them.
            if (pageIndex == 1) {
                signList = null;
            }
            if (signList == null) {
                signList = AppUtils.parseObject(json,
                        SignListModel.class);
            } else {
                SignListModel tmp = AppUtils.parseObject(json,
                        SignListModel.class);
                // A later page that fails to parse is dropped and pageIndex stays the same, so the
                // next load-more asks for that page again.
                if (tmp == null) {
                    return;
                }
                signList.data.data.addAll(tmp.data.data);
            }
            // signList is null here only when page 1 failed to parse. Both that case and a total
            // of 0 clear the rows and show the empty tip through handler.
            if (null == signList || signList.data.total == 0) {
                adapter.clear();
                handler.sendEmptyMessage(initialStatus);
                return;
            }
            // The total is read from the first response and from each page-1 response; later pages
            // do not change it.
            if (totalCount == -1 || pageIndex == 1) {
                totalCount = signList.data.total;
            }
            pageIndex += 1;
            // showContracts gets the whole accumulated list, not just the new page.
            showContracts(signList);
        }

        @Override
        public void onError(int errCode) {
            hideLoading();
            // errCode -1, the same value as initialStatus, is shown as an empty list instead of a
            // network error.
            if (errCode == initialStatus) {
                adapter.clear();
                handler.sendEmptyMessage(initialStatus);
            } else {
                showNetworkError();
            }
        }

        @Override
        public void onException(Exception e) {
            hideLoading();
            // An exception with no cause is shown as an empty list; one with a cause shows the
            // network error layout.
            if (e.getCause() == null){
                adapter.clear();
                handler.sendEmptyMessage(initialStatus);
            }else {
                showNetworkError();
            }
        }

        @Override
        public void onCancel() {
            hideLoading();
            showNetworkError();
        }
    };

    public void showContracts(SignListModel signList) {
        // status comes from the first page's response, because later pages only add items. "-1"
        // shows the empty tip, "1" rebuilds the adapter from every loaded item, and any other
        // status leaves the rows unchanged.
        if (signList.status.equals("-1")) {
            emptyTip.setVisibility(View.VISIBLE);
        } else if (signList.status.equals("1")) {
            List<SignContract> contracts = signList.data.data;
            adapter.clear();
            adapter.addAll(contracts);
        }
    }

    private void showNetworkError() {
        // Once rows have been loaded, a failing later page leaves them on screen and shows no
        // error layout.
        if (signList == null) {
            networkErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    public void refresh() {
        // A refresh asked for while a request is running is ignored; the pull indicator still ends
        // when that request reaches hideLoading.
        if (isLoading) return;
        contractList.hideFooter();
        pullLayout.setRefreshing(true);
        pageIndex = 1;
        requestPage();
    }

    public void hideLoading() {
        isLoading = false;
        pullLayout.setRefreshComplete();
        loadingDialog.dismiss();
    }


    /**
     * A compile-time constant, so it can be a case label in handler. It also equals the error code
     * that onError treats as an empty result.
     */
    private final int initialStatus = -1;

    /**
     * Bound to the looper of the thread that constructs the activity. The initialStatus message
     * hides the network error layout and shows the empty tip.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case initialStatus:
                    networkErrorLayout.setVisibility(View.GONE);
                    emptyTip.setVisibility(View.VISIBLE);
                    SignListModel signListModel = new SignListModel();
                    signListModel.status = "-1";
                    break;

            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
    }

}
