/*
 * Shows the current user's shelved products as a paged list fetched six items per request, with
 * pull-to-refresh and load-more when the last row becomes visible. refresh resets pageNo to 1, and
 * requestPage posts the request, guarded by the loading flag so only one request is in flight.
 * requestCallback merges each page into shelvesData, advances pageNo and redraws the adapter from
 * the whole accumulated list. totalCount, taken from the first page, tells loadMore when to stop.
 * Tapping a row opens PurchaseMain with that product's URL. Failures show a network-error panel
 * only while nothing is loaded, and error code -1 switches to the empty-result tip.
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
import com.pelrirex.xunjia.common.purchase.PurchaseMain;
import com.pelrirex.xunjia.common.purchase.entities.purchase.ShelveElement;
import com.pelrirex.xunjia.common.purchase.entities.purchase.ShelvesData;
import com.pelrirex.xunjia.common.purchase.entities.purchase.Supplier;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PutOnLineActivity extends BaseActivity {
    /**
     * Message code that handler acts on to swap the network-error panel for the common tip; it is
     * sent when the server answers with error code -1.
     */
    private final int errorWhat = -1;
    private TextView tipText;
    private TextView rightText;
    private TextView titleText;
    private ImageView backImage;
    private LinearLayout alertLayout6;
    private PullToRefreshLayout pullLayout;
    private BaseListAdapter<ShelveElement> shelveAdapter;
    private PullToRefreshListView listView;
    private CenterPictureTextView warmRefreshView;
    private LoadingDialog loadingDialog;
    private LinearLayout networkErrorLayout;
    private RelativeLayout commonTipLayout;
    private ListView refreshableListView;
    private ShelvesData shelvesData;
    /**
     * Next page to request, starting at 1; refresh resets it and each parsed successful response
     * increments it.
     */
    private int pageNo = 1;
    /**
     * Server's total item count, -1 until a first page arrives; loadMore compares the number of
     * loaded items against it.
     */
    private double totalCount = -1;
    
    /**
     * True from requestPage until a callback runs hideLoading; while set, it blocks refresh and
     * further page requests.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setupLayout(savedInstanceState, R.layout.activity_purchase, 0);
    }

    @Override
    public void init() {
        // initViews must run first, because later steps use listView, refreshableListView, tipText
        // and the alert layout it looks up. The first load starts only once everything is wired.
        super.init();
        initViews(); // 初始化组件
        initListStyle(); // 初始化列表样式
        initListeners(); // 注册监听器
        refresh();
    }

    /**
     * Only errorWhat is acted on: the network-error panel is hidden and the common tip is shown.
     * Other message codes are ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case errorWhat:
                    networkErrorLayout.setVisibility(View.GONE);
                    commonTipLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        };
    };

    private void initViews() {

        listView = (PullToRefreshListView) findViewById(R.id.plvInquiry);
        refreshableListView = listView.getRefreshableView();

        pullLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
        alertLayout6 = (LinearLayout) findViewById(R.id.llAlert);
        // Pulling the inner ListView down triggers refresh, which reloads from page 1.
        ActionBarPullToRefresh.from(this).theseChildrenArePullable(refreshableListView).listener(new OnRefreshListener() {
            @Override
            public void onRefreshStarted(View view) {
                refresh();
            }
        }).setup(pullLayout);

        commonTipLayout = (RelativeLayout) findViewById(R.id.rlCommonTip);
        warmRefreshView = (CenterPictureTextView) findViewById(R.id.purchase_warm_refresh);
        networkErrorLayout = (LinearLayout) findViewById(R.id.llWarnNetworkError);
        tipText = (TextView) findViewById(R.id.tvCommonTip);

        titleText = (TextView) findViewById(R.id.tv_title);
        rightText = (TextView) findViewById(R.id.tv_right);
        backImage = (ImageView) findViewById(R.id.ivBack);

        rightText.setVisibility(View.GONE);
        titleText.setText(getString(R.string.mypurchase_put_on_line_title));
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initListStyle() {
        // The PullToRefreshListView's own pull modes are turned off, because pull-to-refresh comes
        // from the ActionBarPullToRefresh layout set up in initViews. The list still reports
        // last-item visibility, which drives paging.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);

        refreshableListView.setFastScrollEnabled(true);
        refreshableListView.setDividerHeight(AppUtils.dipToPx(this, 1.0F));

        tipText.setText(getString(R.string.put_on_line_tip));
    }

    private void initListeners() {
        // The dialog is created before the adapter and the listeners, and the refresh call at the
        // end of init depends on it being set.
        loadingDialog = new LoadingDialog(this, getString(R.string.loading),null);
        loadingDialog.attachAlertView(alertLayout6);
        initAdapter();
        warmRefreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        // 列表单项点击事件，及跳到web
        refreshableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PutOnLineActivity.this, PurchaseMain.class);
                // Subtracting one maps list position 1 to the first entry of the accumulated
                // shelvesData list, which is the same list the adapter shows. Position 0 is
                // therefore treated as a non-data row.
                String url = shelvesData.data.list.get(position - 1).products.url;
                AppUtils.logDebug("PutOnLineFragment", url);
                intent.putExtra("mUrl", url);
                intent.putExtra("needLogin", true);
                intent.putExtra("from", "CollectionFragment");
                AppUtils.launchActivity(PutOnLineActivity.this, intent);
            }
        });
        // 列表滚动到底部时加载更多
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                loadMore();
            }
        });
    }

    private void initAdapter() {
        shelveAdapter = new BaseListAdapter<ShelveElement>(PutOnLineActivity.this,
                R.layout.item_line_order) {

            @Override
            protected void bindItem(ViewHolder helper, ShelveElement item, int position) {
                // Builds a two-colour title: the formatted departure-city prefix, if there is one,
                // followed by the product name. With a 4-character prefix and a 6-character name,
                // the first span covers 0 to 4 and the second covers 4 to 10. With no prefix, the
                // first span is empty and the second covers the whole name.
                String fromPattern = getResources().getString(
                        R.string.collection_from_set_out);
                String from = null;
                if (item.products != null && !TextUtils.isEmpty(item.products.from_cityname)) {
                    from = String.format(fromPattern, item.products.from_cityname);
                }
                
                StringBuffer nameSb = new StringBuffer();
                int startColorIndex = 0;
                if (!TextUtils.isEmpty(from)) {
                    nameSb.append(from);
                    startColorIndex = from.length();
                }
                // A null products entry contributes an empty name, so the title can be just the
                // prefix, or blank.
                nameSb.append(item.products != null ? item.products.name : "");
                int productColorIndex = nameSb.length();
                SpannableString nameSs = new SpannableString(nameSb.toString());
                nameSs.setSpan(new ForegroundColorSpan(getResources().getColor(
                        R.color.city_from_start)), 0,
                        !TextUtils.isEmpty(from) ? from.length() : 0,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                nameSs.setSpan(new ForegroundColorSpan(getResources().getColor(
                        R.color.product_name_color)), startColorIndex, productColorIndex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                helper.setText(R.id.tvName, nameSs);

                if (item.products != null) {
                    bindTypeIcon(helper, item.products.type);
                } else {
                    AppUtils.logDebug("PutOnLineFragment", "item products is empty.");
                }
                bindProductLogo(helper, item.products != null ? item.products.logo_url : null);
                bindSupplierName(helper, item.suppliers);
                bindSupplierLogo(helper, item.suppliers != null ? item.suppliers.logo_url : null);
                helper.setText(R.id.tvTime,
                        DateUtils.formatTime(PutOnLineActivity.this, item.createtime));
            }
        };
        listView.setAdapter(shelveAdapter);
    }

    /**
     * Only the two route-type strings from resources set an icon; an empty or other type leaves
     * the icon view as it was.
     */
    private void bindTypeIcon(ViewHolder helper, String type) {
        if (TextUtils.isEmpty(type)) {
            return;
        }

        if (getResources().getString(R.string.xianlu_type_gty).equals(type)) {
            helper.setImageResource(R.id.ivimcTypeIcon, R.drawable.gentuan_icon);
        } else if (getResources().getString(R.string.xianlu_type_zyx).equals(type)) {
            helper.setImageResource(R.id.ivimcTypeIcon, R.drawable.ziyouxing_icon);
        } else {
            AppUtils.logDebug("PutOnLineFragment", "item products type other value.");
        }
    }

    private void bindProductLogo(ViewHolder viewHolder, String productLogos) {
        if (TextUtils.isEmpty(productLogos)) {
            return;
        }

        // The pipe is escaped because split takes a regex, and only the first part is loaded. For
        // example, "a.png|b.png" loads a.png.
        String[] productLogosStr = productLogos.split("\\|");
        if (productLogosStr != null) {
            viewHolder.loadImage(R.id.ivimcProductIcon, productLogosStr[0],
                    R.drawable.big_product_logo, false);
        }
    }

    private void bindSupplierName(ViewHolder viewHolder, Supplier supplier) {
        // Prefers the short name and falls back to the full name; a null supplier sets no text.
        if (supplier != null) {
            if (!TextUtils.isEmpty(supplier.short_name)) {
                viewHolder.setText(R.id.tvSupplierName, supplier.short_name);
            } else {
                viewHolder.setText(R.id.tvSupplierName, supplier.name);
            }
        }
    }

    private void bindSupplierLogo(ViewHolder viewHolder, String supplierLogo) {
        if (TextUtils.isEmpty(supplierLogo)) {
            return;
        }

        viewHolder.loadImage(R.id.ivSupplierLogo, supplierLogo,
                R.drawable.smaill_supplier_logo, false);
    }

    private void loadMore() {
        // Requests the next page only while fewer items are loaded than totalCount. With a total
        // of 14 and 12 loaded, it fetches page 3; with 14 loaded, it shows the no-more footer.
        // Nothing is requested before the first data arrives.
        if (shelvesData != null && shelvesData.data.list.size() < totalCount) {
            listView.showFooterMore();
            requestPage();
        } else {
            listView.showFooterNoMore();
        }
    }

    public void requestPage() {
        // A call made while a request is outstanding is dropped. Every callback path calls
        // hideLoading, which clears the flag. Each request asks for a fixed page size of 6.
        if (!loading) {
            loading = true;
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", UserSession.userInfo.uid);
            params.put("page", pageNo + "");
            params.put("pageSize", "6");
            loadingDialog.sendRequest(ApiUrls.baseUrl + ApiUrls.shelvesListPath, params,
                    requestCallback, true, false);
        }
    }

    HttpRequest.HttpCallback requestCallback = new HttpRequest.HttpCallback() {

        @Override
        public void onServiceError(int error_msg) {
            hideLoading();
            showNetworkError();
        }

        @Override
        public void onSuccess(String jsonString) {

            hideLoading();
            networkErrorLayout.setVisibility(View.GONE);
            AppUtils.logDebug("PutOnLineFragment", "response_json_string = " + jsonString);
            // A first-page response replaces all accumulated data, which is how refresh discards
            // earlier pages.
            if (pageNo == 1) {
                shelvesData = null;
            }
            if (shelvesData == null) {
                shelvesData = AppUtils.fromJson(jsonString, ShelvesData.class);
            } else {
                ShelvesData sData = AppUtils.fromJson(jsonString, ShelvesData.class);
                // If a later page fails to parse, the method returns before pageNo is advanced, so
                // the next load-more asks for the same page again.
                if (sData == null) {
                    return;
                }
                // Later pages are appended, so shelvesData keeps every loaded item in arrival
                // order.
                shelvesData.data.list.addAll(sData.data.list);
            }
            if (shelvesData != null) {
                if (totalCount == -1 || pageNo == 1) {
                    // totalCount is set from every first page, so a refresh takes the new total.
                    totalCount = shelvesData.data.total;
                }
                // Advanced only after a response has been parsed and merged, so pageNo stays one
                // past the last page merged.
                pageNo++;
                showData(shelvesData);
            }

        }

        @Override
        public void onResponseError(int error_code) {
            AppUtils.logDebug("PutOnLineFragment", "error_code:" + error_code);
            hideLoading();
            if (error_code == -1) { // 没数据
                // Clearing the adapter and posting errorWhat replaces the rows with the
                // empty-result tip. The panel change then runs later through the handler's message
                // queue.
                shelveAdapter.clear();
                handler.sendEmptyMessage(errorWhat);
            } else {
                showNetworkError();
            }
        }

        @Override
        public void onResolveDataError(Exception e) {
            hideLoading();
            showNetworkError();
        }

        @Override
        public void onNoNetwork() {
            hideLoading();
            showNetworkError();
        }
    };

    /**
     * The adapter is cleared and refilled from the full list on each call, so passing the
     * accumulated shelvesData redraws every loaded row, not just the new page. A total of 0 shows
     * the common tip instead and leaves the adapter unchanged.
     */
    public void showData(ShelvesData shelves) {
        if (shelvesData == null)
            shelvesData = shelves;
        // 没有相关数据
        if (shelves.data.total == 0) {
            commonTipLayout.setVisibility(View.VISIBLE);
        } else {
            shelveAdapter.clear();
            shelveAdapter.addItems(shelves.data.list);
        }
    }

    private void showNetworkError() {
        // The panel is shown only when nothing has been loaded, so a failed load-more keeps the
        // existing rows on screen.
        if (shelvesData == null)
            networkErrorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Ignored while a request is running. Otherwise it shows the refresh indicator and restarts
     * from page 1.
     */
    public void refresh() {
        if (loading)
            return;
        pullLayout.setRefreshing(true);
        pageNo = 1;
        requestPage();
    }

    /**
     * Clears the loading flag and stops both the pull indicator and the loading dialog. Each
     * callback calls it before handling its result.
     */
    public void hideLoading() {
        loading = false;
        pullLayout.setRefreshComplete();
        loadingDialog.dismiss();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
}
