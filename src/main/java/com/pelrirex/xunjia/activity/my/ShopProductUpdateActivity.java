/*
 * Shows a paged list of product updates for the uid passed in the Intent. Each request posts
 * my_uid and page. The callback clears products on page 0, appends the new rows, stores total and
 * picks a view, then posts handler message 2 after 1000 ms, which posts message 1 after another
 * 200 ms to run onProductsLoaded. onProductsLoaded clears loading, notifies ProductAdapter,
 * scrolls to the top for page 0 and lets updateFooter advance page and set hasMore. showView
 * switches among four layouts: the list, a network-error panel, an empty panel and a no-network
 * panel.
 */
package com.pelrirex.xunjia.activity.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.adapter.ProductAdapter;
import com.pelrirex.xunjia.model.shop.ProductUpdateInfo;
import com.pelrirex.xunjia.model.shop.ProductUpdateInfoDateList;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.http.HttpCallbacks;
import com.pelrirex.xunjia.util.http.HttpRequester;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Implements OnRefreshListener so that a pull on listView2 calls onRefreshStarted, and
 * OnClickListener for back and the buttons on the warning layouts.
 */
public class ShopProductUpdateActivity extends Activity implements
		View.OnClickListener, OnRefreshListener {
	private static final String TAG = "ShopProductUpdateActivity";

	/**
	 * Zero-based page for the next request. It is reset to 0 on a pull and advanced only in
	 * updateFooter.
	 */
	private int page;
	private String uid;
	private LinearLayout alertLayout;
	private PullToRefreshLayout pullToRefreshLayout;
	private HttpRequester httpHelper;
	/**
	 * Server row count as a string, replaced by each successful page; every error callback sets it
	 * to "0".
	 */
	private String total;
	private View footerView;
	private ProductAdapter productAdapter;
	/**
	 * Pull wrapper whose visibility showView toggles; listView2 is its inner ListView, which holds
	 * the adapter, the footer and the stacking changes.
	 */
	private PullToRefreshListView listView;
	private LinearLayout networkErrorLayout;
	private TextView warnContent;
	private TextView titleView;
	private LayoutInflater inflater;
	private boolean hasMore;
	/**
	 * Codes for showView; each code makes one of four layouts visible and hides the other three.
	 */
	private final int viewContent = 0;
	private final int viewNetworkError = 1;
	private final int viewDataNull = 2;
	private final int viewNoNetwork = 3;
	private LinearLayout emptyLayout;
	private LinearLayout noNetworkLayout;
	/**
	 * Message 2 arrives 1000 ms after a request ends and posts message 1 200 ms later, which runs
	 * onProductsLoaded with the latest total.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				onProductsLoaded(total);
				break;
			case 2:
				setRefreshing(false);
				handler.sendEmptyMessageDelayed(1, 200);
			default:
				break;
			}
		}
	};
	/**
	 * Set by requestProducts and cleared only in onProductsLoaded, so scroll events during a
	 * request and its delayed messages are ignored.
	 */
	private boolean loading = false;
	
	private HttpCallbacks.HttpCallback2 requestCallback = new HttpCallbacks.HttpCallback2() {
		
		@Override
		public void onServiceError(int httpStatus) {
			// 请求服务器错误
			AppUtils.log(TAG, "serviceError");
			showView(viewNetworkError);
			total = "0";
			finishRequest();

		}

		@Override
		public void onNoNetworkError() {
			// 请求网络环境错误
			AppUtils.log(TAG, "noNetWorkError");
			showView(viewNoNetwork);
			total = "0";
			finishRequest();
		}

		@Override
		public void onResolveDataError(Exception e) {
			// 数据解析错误
			AppUtils.log(TAG, "resolveDataError");
			// A parse failure changes no layout; the current view stays as it was.
			total = "0";
			finishRequest();
		}

		@Override
		public void onResponseError(int response) {
			// 操作失败
			AppUtils.log(TAG, "responseError");
			// Any failure code shows the empty panel, whatever its value.
			showView(viewDataNull);
			total = "0";
			finishRequest();
		}

		@Override
		public void onResponseSuccess(String jsonResult) {
			// 操作成功
			AppUtils.log(TAG, "responseSuccessed");
			AppUtils.log(TAG, "json = " + jsonResult);
			ProductUpdateInfo productUpdateInfo = (ProductUpdateInfo) AppUtils.fromJson(jsonResult, ProductUpdateInfo.class);
			// Rows are cleared only for page 0, so a pull replaces the list and later pages append
			// to it.
			if (page == 0) {
				products.clear();
			}
			products.addAll(productUpdateInfo.data.list);
			// Taken from every page's response; updateFooter compares it with all the rows held.
			total = productUpdateInfo.data.total;
			// The view is chosen here, but notifyDataSetChanged runs about 1.2 s later in
			// onProductsLoaded.
			showStateView();
			finishRequest();
		}

		// All five callback paths end here.
		private void finishRequest() {
			handler.sendEmptyMessageDelayed(2, 1000);
		}
	};
	/**
	 * Backing list passed to ProductAdapter. It is changed in place, and onProductsLoaded
	 * announces the change.
	 */
	private List<ProductUpdateInfoDateList> products = new ArrayList<ProductUpdateInfoDateList>();
	private ListView listView2 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_update_list);
		initState();
		readIntent();
		initViews();
		setupContent();
		initListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name here differs from TAG; onPause uses the same string.
		Analytics.onPageStart(this, "ProductUpdateActivity");
		Analytics.onEventStart(this, "XShop", "产品动态");
	}

	private void initState() {
		page = 0;

	}

	private void readIntent() {
		Intent intent = getIntent();
		uid = intent.getStringExtra("uid");
	}

	/**
	 * Builds the Intent whose uid extra readIntent reads back.
	 */
	public static Intent createIntent(Context context, String uid) {
		Intent intent = new Intent(context, ShopProductUpdateActivity.class);
		intent.putExtra("uid", uid);
		return intent;
	}

	private void initViews() {
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);
		titleView = (TextView) findViewById(R.id.tvTitle);
		listView = (PullToRefreshListView) findViewById(R.id.mlvOrdler);
		listView2 = (ListView) listView.getRefreshableView();
		listView2.setDividerHeight(0);
		listView2.setSelector(getResources()
				.getDrawable(R.color.transparent));
		warnContent = (TextView) findViewById(R.id.tvWarnContent);
		networkErrorLayout = (LinearLayout) findViewById(R.id.llWarnNetworkError);
		emptyLayout = (LinearLayout) findViewById(R.id.llWarnDataNull);
		noNetworkLayout = (LinearLayout) findViewById(R.id.llWarnNoNetwork);

		initPullToRefresh();
	}

	private void initPullToRefresh() {

		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);

		ActionBarPullToRefresh.from(this)

		.theseChildrenArePullable(listView2).listener(this)

		.setup(pullToRefreshLayout);

	}

	private void setupContent() {
		initTitle();
		httpHelper = new HttpRequester(this);
		httpHelper.setAlertLayout(alertLayout);
		inflater = getLayoutInflater();
		// Turns off the handmark list's own pull; pulls are handled by the layout set up in
		// initPullToRefresh.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		initAdapter();
		initRefresh();
		initFooter();
	}

	private void initTitle() {
		titleView.setText(R.string.shop_product_update);
		AppUtils.adjustStatusBar(this, findViewById(R.id.rlBg));
	}

	private void initRefresh() {
		onRefreshComplete();
	}

	/**
	 * Returns at once while loading is true; otherwise it sends my_uid and the current page.
	 */
	private void requestProducts() {

		if (loading) {
			return;
		}

		loading = true;

		Map<String, String> params = new HashMap<String, String>();
		params.put("my_uid", uid);

		params.put("page", page + "");
		httpHelper.request("http://www.shopapi.example/soft.php/soft/api/get_product_update_list?d=android&ver=3.6&sign=", params,
				requestCallback,true,false);
	}
	

	private void onProductsLoaded(String total) {
		// page is read here before updateFooter can increment it, so the scroll reset refers to
		// the page just loaded.
		String text = page + "";
		// 切换堆叠方式使列表回到顶部
		if (text.equals("0")) {
			if (!listView2.isStackFromBottom()) {
				listView2.setStackFromBottom(true);
			}
			listView2.setStackFromBottom(false);
		}
		loading = false;
		productAdapter.notifyDataSetChanged();
		listView.k();
		updateFooter(total);
	}

	/**
	 * With total "30" and 20 products, page advances and hasMore becomes true. With "20" and 20
	 * products, or "0" after an error, hasMore becomes false and footerView is appended. total
	 * must parse as a decimal integer; if it is empty or null, the method returns with nothing
	 * changed.
	 */
	private void updateFooter(String total) {
		if (TextUtils.isEmpty(total)) {
			return;
		}
		if (listView2.getFooterViewsCount() > 1) {
			listView2.removeFooterView(footerView);
		}

		if (Integer.parseInt(total) > products.size()) {
			page++;
			hasMore = true;
			listView.q();
		} else {
			hasMore = false;
			listView2.addFooterView(footerView);
		}
	
	}

	/**
	 * Inflated once; updateFooter adds and removes this same instance.
	 */
	private void initFooter() {
		footerView = (View) inflater.inflate(R.layout.item_order_list_hint,
				null);

		TextView hint = (TextView) footerView.findViewById(R.id.tvOrderListHint);
		hint.setText(R.string.order_more);
	}

	/**
	 * An empty products list after a success shows the empty panel; any row shows the list.
	 */
	private void showStateView() {
		if (products.size() == 0) {
			// 如果获得的列表为空，则该页面变为感叹页面
			showView(viewDataNull);
		} else {
			showView(viewContent);
		}
	}

	/**
	 * An unknown code changes nothing.
	 */
	private void showView(int viewType) {
		switch (viewType) {
		case viewContent:
			listView.setVisibility(View.VISIBLE);
			networkErrorLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
			noNetworkLayout.setVisibility(View.GONE);
			break;
		case viewNetworkError:
			AppUtils.log(TAG, "VIEW_SHOW_NETWORKERROR");
			networkErrorLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
			noNetworkLayout.setVisibility(View.GONE);
			break;
		case viewDataNull:
			AppUtils.log(TAG, "VIEW_SHOW_DATANULL");
			warnContent.setText(R.string.product_update_null);
			emptyLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			networkErrorLayout.setVisibility(View.GONE);
			noNetworkLayout.setVisibility(View.GONE);
			break;
		case viewNoNetwork:
			noNetworkLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			networkErrorLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
			break;
		}
	}

	private void initAdapter() {
		productAdapter = new ProductAdapter(this,
				products);
		listView2.setAdapter(productAdapter);
	}

	private void initListeners() {
		findViewById(R.id.ivBack).setOnClickListener(this);
		// The buttons on the warning layouts are handled in onClick.
		findViewById(R.id.purchase_warm_refresh).setOnClickListener(this);
		findViewById(R.id.btn_warn_no_network_check).setOnClickListener(this);
		initLoadMoreListener();
	}

	private void initLoadMoreListener() {
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				if (hasMore) {
					requestProducts();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ivBack:
			AppUtils.closeActivity(this);
			break;

		case R.id.purchase_warm_refresh:
			// Retry hands off to onRefreshComplete.
			onRefreshComplete();
			break;
		case R.id.btn_warn_no_network_check:
			// Opens the system wireless settings screen.
			startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			break;
		}

	}

	@Override
	protected void onPause() {
		setRefreshing(true);
		// Closes the event and page started in onResume, using the same strings.
		Analytics.onEventEnd(this, "XShop", "产品动态");
		Analytics.onPageEnd(this, "ProductUpdateActivity");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key release by AppUtils.closeActivity; super.onKeyUp still runs
		// afterward.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppUtils.closeActivity(this);
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onRefreshStarted(View view) {
		// A pull always restarts from page 0; requestProducts ignores it while a request is still
		// pending.
		page = 0;
		requestProducts();
	}

	private void setRefreshing(boolean refreshing) {
		pullToRefreshLayout.b();
	}

	private void onRefreshComplete() {
		pullToRefreshLayout.c();
	}
}
