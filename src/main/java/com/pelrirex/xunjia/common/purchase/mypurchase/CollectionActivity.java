/*
 * Shows a paged list of collection entries for the user in UserSession and opens a row's product
 * page when it is tapped. init sets up the views and listeners and calls refresh. refresh resets
 * page to 1 and calls loadData, which posts uid, page and a page size of 6 through LoadingDialog;
 * requestCallback handles the reply. A first-page response replaces myCollection, a later page
 * appends its rows, and showData then refills the adapter with the whole accumulated list. The
 * fields page, total and isLoading are shared by these steps: isLoading blocks a second request
 * until dismissRefresh clears it, and loadMore asks for another page only while fewer rows than
 * total are loaded.
 */
package com.pelrirex.xunjia.common.purchase.mypurchase;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import com.pelrirex.xunjia.common.purchase.entities.purchase.Collection;
import com.pelrirex.xunjia.common.purchase.entities.purchase.MyCollection;
import com.pelrirex.xunjia.common.purchase.entities.purchase.Supplier;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class CollectionActivity extends BaseActivity {

    private PullToRefreshListView pullListView;
    private PullToRefreshLayout ptrLayout;
    private ListView listView;
    private LinearLayout llAlert;
    private LoadingDialog loadingDialog;
    /**
     * Holds every row loaded since the last first-page response. It is null until a response
     * parses, and showNetworkError uses that null to decide whether to show the error panel.
     */
    private MyCollection myCollection;
    private BaseListAdapter<Collection> adapter;
    private LinearLayout llWarnNetworkError;
    private LinearLayout llWarnDataNull;
    private CenterPictureTextView tvRefresh;
    private TextView tvRight;
    private TextView tvTitle;
    private ImageView ivBack;
    private RelativeLayout rlCollectionTip;
    /**
     * The next page to request. It starts at 1 and is reset to 1 by refresh. It goes up by one
     * only after a response has parsed, so a failed or unparsable page is asked for again on the
     * next loadMore.
     */
    private int page = 1;
    /**
     * -1 means the total is not known yet. It is set from the first successful response and again
     * from every first-page response, such as after refresh(). loadMore compares it with the number of loaded items.
     */
    private double total = -1;
    /**
     * Set by loadData and cleared only in dismissRefresh. Every requestCallback method calls
     * dismissRefresh, so the flag is cleared whatever the outcome.
     */
    private boolean isLoading = false;

    HttpRequest.HttpCallback requestCallback = new HttpRequest.HttpCallback() {

        @Override
        public void onServiceError(int error_code) {
            dismissRefresh();
            showNetworkError();
        }

        @Override
        public void onSuccess(String response_json_string) {
            dismissRefresh();

            llWarnNetworkError.setVisibility(View.GONE);

            AppUtils.log("CollectionFragment", "response_json_string = " + response_json_string);
            // the first page replaces any previously loaded data
            if (page == 1) {
                myCollection = null;
            }
            // myCollection is null here on a first page, or when no earlier response has parsed.
            // The parsed response becomes the whole list, and a reported total of 0 switches on
            // the empty-data panel with its image and text.
            if (myCollection == null) {
                myCollection = AppUtils.parseJson(response_json_string, MyCollection.class);
                if (myCollection != null && myCollection.data.total == 0) {
                    llWarnDataNull.setVisibility(View.VISIBLE);
                    ImageView ivDataNull = (ImageView) llWarnDataNull.findViewById(R.id.ivDataNull);
                    ivDataNull.setImageResource(R.drawable.ic_not_find_data);
                    TextView tvWarnContent = (TextView) llWarnDataNull.findViewById(R.id.tvWarnContent);
                    tvWarnContent.setText(getResources().getString(R.string.mypurchase_collection_data_null_tip));
                } else {
                    llWarnDataNull.setVisibility(View.GONE);
                }
            } else {
                // This is a later page, so its rows are appended to the existing list. If it fails
                // to parse, the method returns before page++, and the same page number is
                // requested again.
                MyCollection collection = AppUtils.parseJson(response_json_string, MyCollection.class);
                if (collection == null) {
                    return;
                }
                myCollection.data.list.addAll(collection.data.list);
            }
            if (myCollection != null) {
                // A first-page response, or any response while total is still -1, sets it. Later
                // pages keep that value.
                if (total == -1 || page == 1) {
                    total = myCollection.data.total;
                }
                // For example, once page 1 has parsed, page becomes 2, and that is what the next
                // loadMore sends.
                page++;
                showData(myCollection);
            }
        }

        @Override
        public void onFailure(int error_code) {
            AppUtils.log("CollectionFragment", "error_code:" + error_code);

            dismissRefresh();
            // Error code -1 clears the list and shows the collection tip through the handler. Any
            // other code only shows the network-error panel, and only while nothing is loaded.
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
            // showNetworkError does nothing once myCollection is set, so this call shows the panel
            // only when no data has been loaded.
            dismissRefresh();
            showNetworkError();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // onCreate only hands the layout to BaseActivity; the view lookups and the first request
        // are done in init.
        super.setupLayout(savedInstanceState, R.layout.activity_purchase, 0);
    }

    @Override
    public void init() {
        super.init();

        initViews();
        initList();
        initListeners();
        refresh();

    }

    private void initViews() {
        pullListView = (PullToRefreshListView) findViewById(R.id.plvInquiry);
        listView = pullListView.getRefreshableView();
        ptrLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
        llAlert = (LinearLayout) findViewById(R.id.llAlert);
        // Pulling listView inside ptrLayout triggers refresh. The list's own handmark pull modes
        // are disabled in initList, so this gesture is the pull that reloads.
        ActionBarPullToRefresh.from(this).theseChildrenArePullable(listView).listener(new OnRefreshListener() {
            @Override
            public void onRefreshStarted(View view) {
                refresh();
            }
        }).setup(ptrLayout);
        rlCollectionTip = (RelativeLayout) findViewById(R.id.rlcollectionTip);

        tvRefresh = (CenterPictureTextView) findViewById(R.id.purchase_warm_refresh);
        llWarnNetworkError = (LinearLayout) findViewById(R.id.llWarnNetworkError);
        llWarnDataNull = (LinearLayout) findViewById(R.id.llWarnDataNull);


        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvRight.setVisibility(View.GONE);
        tvTitle.setText(getString(R.string.mypurchase_collection_title));
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initList() {
        // Disabling the handmark pull modes leaves pull-to-refresh to ptrLayout. The last-item
        // listener set in initListeners still drives paging.
        pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setFastScrollEnabled(true);
        // Sets the divider height to 1dp converted to pixels.
        final int dp2 = AppUtils.dipToPx(this, 1.0f);
        listView.setDividerHeight(dp2);
    }

    private void initListeners() {
        // The dialog must exist before refresh runs, because loadData sends the request through
        // it.
        loadingDialog = new LoadingDialog(this, getString(R.string.loading), null);
        loadingDialog.setAlertView(llAlert);
        initAdapter();
        tvRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        pullListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadMore();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The code subtracts one from position to skip a leading header row in the list
                // view, so position 1 reads list index 0. The product URL is passed to
                // PurchaseMain with needLogin set to true.
                Intent intent = new Intent(CollectionActivity.this, PurchaseMain.class);
                String url = myCollection.data.list.get(position - 1).products.url;
                AppUtils.log("CollectionFragment", url);
                intent.putExtra("mUrl", url);
                intent.putExtra("needLogin", true);
                intent.putExtra("from", "CollectionFragment");
                startActivity(intent);
            }
        });
    }

    private void initAdapter() {
        adapter = new BaseListAdapter<Collection>(CollectionActivity.this, R.layout.item_mypurchase_collection) {
            @Override
            protected void convert(ViewHolder h, Collection t, int position) {

                //线路名称
                String fromText = getResources().getString(R.string.collection_from_set_out);
                // fromCityname is set only when the product has a departure city. It is the
                // collection_from_set_out resource text formatted with that city.
                String fromCityname = null;
                int startIndex = 0;
                if (null != t.products && !TextUtils.isEmpty(t.products.from_cityname)) {
                    fromCityname = String.format(fromText, t.products.from_cityname);
                }
                // The title is the optional city prefix followed by the product name. startIndex
                // marks where the name begins, or 0 when there is no prefix.
                StringBuffer strBuffer = new StringBuffer();
                if (!TextUtils.isEmpty(fromCityname)) {
                    strBuffer.append(fromCityname);
                    startIndex = fromCityname.length();
                }
                if (null != t.products) {
                    strBuffer.append(t.products.name);
                }
                int endIndex = strBuffer.length();

                SpannableString spanStr = new SpannableString(strBuffer.toString());
                // Two colour spans split the title: the prefix from 0 to its length in
                // city_from_start, then the name from startIndex to the end in product_name_color.
                // For a 5-character prefix and an 8-character name, the spans are 0–5 and 5–13.
                // With no prefix, the first span is empty and the second covers the whole text.
                spanStr.setSpan(new ForegroundColorSpan(getResources().getColor(
                        R.color.city_from_start)), 0, TextUtils.isEmpty(fromCityname) ? 0 : fromCityname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanStr.setSpan(new ForegroundColorSpan(getResources().getColor(
                        R.color.product_name_color)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                h.setText(R.id.tvName, spanStr);

                //行程类型图标
                if (null != t.products) {
                    String productType = t.products.type;
                    setProductTypeIcon(h, productType);
                } else {
                    AppUtils.log("CollectionFragment", "item products is empty.");
                }

                //产品图片
                String productLogo_url = null != t.products ? t.products.logo_url : null;
                setProductTypeLogo(h, productLogo_url);

                //供应商简称
                setSupplierName(h, t.suppliers);

                //供应商logo
                String supplierLogo_url = null != t.suppliers ? t.suppliers.logo_url : null;
                setSupplierLogo(h, supplierLogo_url);

                //产品价格
                if (null != t.products) {
                    h.setText(R.id.tvPrice, t.products.price);
                }
            }
        };

        pullListView.setAdapter(adapter);
    }

    /**
     * Picks the type icon by comparing productType with the xianlu_type_gty and xianlu_type_zyx
     * strings. Any other value is only logged and leaves the icon as it is; an empty type does
     * nothing.
     */
    private void setProductTypeIcon(ViewHolder h, String productType) {
        if (!TextUtils.isEmpty(productType)) {
            if (getResources().getString(R.string.xianlu_type_gty).equals(productType)) {
                h.setImageResource(R.id.ivimcTypeIcon, R.drawable.gentuan_icon);
            } else if (getResources().getString(R.string.xianlu_type_zyx).equals(productType)) {
                h.setImageResource(R.id.ivimcTypeIcon, R.drawable.ziyouxing_icon);
            } else {
                AppUtils.log("CollectionFragment", "item products type other value.");
            }
        }
    }

    private void setProductTypeLogo(ViewHolder h, String productLogo_url) {
        if (!TextUtils.isEmpty(productLogo_url)) {
            // The logo field may hold several URLs separated by a literal "|", which is escaped
            // because split takes a regex. Only the first URL is loaded; for example,
            // "a.jpg|b.jpg" loads "a.jpg".
            String[] logo_urls = productLogo_url.split("\\|");
            if (null != logo_urls) {
                h.setImageUrl(R.id.ivimcProductIcon, logo_urls[0], R.drawable.big_product_logo, false);
            }
        }
    }

    /**
     * Prefers the supplier's short name and falls back to the full name. A null supplier leaves
     * the text unchanged.
     */
    private void setSupplierName(ViewHolder h, Supplier suppliers) {
        if (null != suppliers) {
            if (!TextUtils.isEmpty(suppliers.short_name)) {
                h.setText(R.id.tvSupplierName, suppliers.short_name);
            } else {
                h.setText(R.id.tvSupplierName, suppliers.name);
            }
        }
    }

    private void setSupplierLogo(ViewHolder h, String supplierLogo_url) {
        if (!TextUtils.isEmpty(supplierLogo_url)) {
            h.setImageUrl(R.id.ivSupplierLogo, supplierLogo_url, R.drawable.smaill_supplier_logo, false);
        }
    }

    private void loadMore() {
        // For example, with total 14 and pages of 6: after page 1, 6 < 14 loads page 2; after page
        // 2, 12 < 14 loads page 3; after page 3, 14 is not below 14, so the no-more footer is
        // shown.
        if (myCollection != null && myCollection.data.list.size() < total) {
            pullListView.showFooterMore();

            loadData();
        } else {
            pullListView.showFooterNoMore();
        }
    }

    public void loadData() {

        // A call made while a request is running is dropped, so scrolling to the end repeatedly
        // cannot send the same page twice.
        if (isLoading)
            return;

        isLoading = true;
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", UserSession.user.uid);
        params.put("page", page + "");
        params.put("pageSize", "6");
        // requestCallback receives the reply. dismissRefresh, which each callback method calls,
        // clears isLoading again.
        loadingDialog.request(ApiUrls.BASE_URL + ApiUrls.COLLECTION_LIST, params, requestCallback, true, false);
    }

    public void showData(MyCollection collection) {

        // Status "-1" shows the collection tip without touching the adapter. Status "1" clears the
        // adapter and adds every accumulated row, so each page redraws the full list. Any other
        // status changes nothing.
        if (myCollection == null) {
            myCollection = collection;
        }
        if (collection.status.equals("-1")) {
            rlCollectionTip.setVisibility(View.VISIBLE);

        } else if (collection.status.equals("1")) {
            List<Collection> lists = collection.data.list;
            adapter.clear();
            adapter.addAll(lists);
        }
    }

    private void handleErrorCode(int error_code) {
        // Empties the adapter, then posts MSG_SHOW_TIP so the handler hides the error panel and
        // shows the tip.
        if (error_code == -1) {
            adapter.clear();
            handler.sendEmptyMessage(MSG_SHOW_TIP);
        }
    }

    private void showNetworkError() {
        // The panel appears only when nothing is loaded, so a failure on a later page leaves the
        // rows already shown visible.
        if (myCollection == null) {
            llWarnNetworkError.setVisibility(View.VISIBLE);
        }

    }

    public void refresh() {
        // This is skipped while a load is running, so a pull or a tap on tvRefresh during loading
        // does not start a second request.
        if (isLoading)
            return;
        ptrLayout.setRefreshing(true);
        // Resetting to page 1 makes the next successful response discard the accumulated list.
        page = 1;

        loadData();
    }

    /**
     * This value matches case -1 in handler.
     */
    private final int MSG_SHOW_TIP = -1;
    /**
     * A Handler built with no arguments is bound to the looper of the thread that creates the
     * activity, so the tip and panel changes run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    llWarnNetworkError.setVisibility(View.GONE);
                    rlCollectionTip.setVisibility(View.VISIBLE);
                    new MyCollection().status = "-1";
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Clears isLoading so that the next refresh or loadMore can send a request, and closes both
     * the pull indicator and the loading dialog.
     */
    public void dismissRefresh() {
        isLoading = false;
        ptrLayout.setRefreshComplete();
        loadingDialog.dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
