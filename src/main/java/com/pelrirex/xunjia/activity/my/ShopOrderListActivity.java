/*
 * Shows a paged list of shop orders for the uid passed in the Intent, filtered by an order status
 * picked from a seven-row filter panel. Each request sends my_uid, status and page; the callback
 * fills orders, which OrderAdapter displays, then posts delayed handler messages that end in
 * onOrdersLoaded. onOrdersLoaded clears the loading flag, scrolls to the top for page 0, and lets
 * updateFooter compare the server total with the rows held to advance page and set hasMore.
 * hasMore decides whether reaching the last row asks for the next page. The filter choice lives in
 * two linked fields: type, which is sent to the server, and selectedFilter, the checked row.
 */
package com.pelrirex.xunjia.activity.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.adapter.OrderAdapter;
import com.pelrirex.xunjia.model.shop.OrderInfo;
import com.pelrirex.xunjia.model.shop.OrderInfoDataItem;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.EmptyStateView;
import com.pelrirex.xunjia.util.FilterPanel;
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
 * Implements OnRefreshListener so that a pull on listView calls onRefreshStarted, and
 * OnClickListener for the back button, the title filter button and the filter background.
 */
public class ShopOrderListActivity extends Activity implements View.OnClickListener,
		OnRefreshListener {
	private static final String TAG = "ShopOrderListActivity";

	private PullToRefreshLayout pullToRefreshLayout;
	private HttpRequester httpHelper;
	/**
	 * Zero-based page sent with each request. It is reset to 0 on a pull, on a filter change and
	 * on a result code of 1, and only updateFooter advances it.
	 */
	private int page;
	/**
	 * Status sent to the server: -1 for all orders, otherwise 0 to 5. readIntent and the
	 * item-click listener map it to and from a filter row.
	 */
	private Integer type;
	private String uid;
	private LayoutInflater inflater;
	/**
	 * Set only by updateFooter. Reaching the last row requests another page only while this is
	 * true.
	 */
	private boolean hasMore;
	private View footerView;
	/**
	 * Server row count as a decimal string, read from the first page's response. Every error
	 * callback sets it to "0", so updateFooter then treats the list as complete.
	 */
	private String total;

	/** 筛选列表相关 */
	private FilterPanel filterPopup;

	/**
	 * Created along with the activity, but its getView uses inflater. This works because
	 * setupContent sets inflater before initFilterList attaches this adapter.
	 */
	private FilterAdapter filterAdapter = new FilterAdapter();

	private RelativeLayout filterLayout;

	private ListView filterListView;

	private TextView titleView;

	private LinearLayout alertLayout;

	private EmptyStateView alertView;

	/**
	 * Results reach the list in two delayed steps. Message 2 is sent 1000 ms after a request ends
	 * and schedules message 1 200 ms later, which runs onOrdersLoaded. The footer and scroll
	 * position therefore update about 1.2 s after a response arrives.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				onOrdersLoaded(total);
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
	 * Set before a request is sent and cleared only in onOrdersLoaded. While a request and its
	 * delayed messages are pending, further requestOrders calls are ignored; a new filter's load
	 * waits in reloadPending.
	 */
	private boolean loading = false;
	/**
	 * Set by the filter popup's onDismiss while a request is running. onOrdersLoaded clears it and
	 * then calls onRefreshComplete once.
	 */
	private boolean reloadPending = false;

	private HttpCallbacks.HttpCallback2 requestCallback = new HttpCallbacks.HttpCallback2() {
		
		@Override
		public void onServiceError(int httpStatus) {
			// 请求服务器错误
			AppUtils.log(TAG, "serviceError");
			showErrorAlert();
			total = "0";
			finishRequest();
		}

		@Override
		public void onNoNetworkError() {
			// 请求网络环境错误
			AppUtils.log(TAG, "noNetWorkError");
			showNoNetworkAlert();
			total = "0";
			finishRequest();
		}

		@Override
		public void onResolveDataError(Exception e) {
			// 数据解析错误
			AppUtils.log(TAG, "resolveDataError");
			showErrorAlert();
			total = "0";
			finishRequest();
		}

		@Override
		public void onResponseError(int response) {
			// 操作失败
			AppUtils.log(TAG, "responseError");
			// Only the code -1 empties the list and shows the empty-state hint; any other failure
			// code keeps the rows already shown.
			if (response == -1) {
				orders.clear();
				orderAdapter.notifyDataSetChanged();
				if (listView.getFooterViewsCount() > 0) {
					listView.removeFooterView(footerView);
				}
				showEmptyAlert();
			}
			total = "0";
			finishRequest();
		}

		@Override
		public void onResponseSuccess(String jsonResult) {
			// 操作成功
			AppUtils.log(TAG, "responseSuccessed");
			AppUtils.log(TAG, "json = " + jsonResult);
			OrderInfo orderInfo = (OrderInfo) AppUtils.fromJson(jsonResult, OrderInfo.class);
			// Total is read only from the first page; later pages keep that count, and
			// updateFooter compares it with all rows loaded so far. Rows are added here and the
			// adapter is notified at once.
			if (page == 0) {
				orders.clear();
				total = orderInfo.data.total;
			}
			orders.addAll(orderInfo.data.list);
			orderAdapter.notifyDataSetChanged();
			
			hideAlert();
			finishRequest();
			
		}

		// Every callback path ends here, so loading is cleared only after both delayed handler
		// messages have run.
		private void finishRequest() {
			handler.sendEmptyMessageDelayed(2, 1000);
		}
	};
	
	/**
	 * Passed to OrderAdapter in initAdapter. Rows are cleared and appended in place, and each
	 * change is followed by notifyDataSetChanged.
	 */
	private List<OrderInfoDataItem> orders = new ArrayList<OrderInfoDataItem>();
	private OrderAdapter orderAdapter;
	private PullToRefreshListView pullListView;

	private ListView listView = null;
	private Button titleRightButton;
	/**
	 * Checked row of the filter list. -2 matches no row, and readIntent overwrites it during
	 * onCreate.
	 */
	private int selectedFilter = -2;
	private boolean filterChanged;
	private List<String> filterNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);
		// initState runs first, then readIntent overrides type. initViews must come before
		// setupContent and initListeners, which use the views it finds.
		initState();
		readIntent();
		initViews();
		setupContent();
		initListeners();
	}

	private void initState() {
		type = -1;
		page = 0;
	}

	private void readIntent() {
		Intent intent = getIntent();
		// A missing extra gives -1, the all-orders status.
		type = intent.getIntExtra("type", -1);
		uid = intent.getStringExtra("uid");

		AppUtils.log(TAG, "mType = " + type);
		AppUtils.log(TAG, "mUid = " + uid);
		
		// 订单状态与筛选列表位置的对应
		if (type < 2) {
			// Statuses -1, 0 and 1 map to rows 0, 1 and 2.
			selectedFilter = type + 1;
		} else if (type == 5) {
			// Status 5 is shown at row 3, the fourth name in initFilterList.
			selectedFilter = 3;
		} else {
			// Statuses 2, 3 and 4 move past that row to rows 4, 5 and 6.
			selectedFilter = type + 2;
		}
	}

	/**
	 * Builds the Intent that readIntent reads back; type is read with getIntExtra and a default of
	 * -1.
	 */
	public static Intent createIntent(Context context, Integer type, String uid) {
		Intent intent = new Intent(context, ShopOrderListActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("uid", uid);
		return intent;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Opens the page and event that onPause closes with the same names.
		Analytics.onPageStart(this, TAG);
		Analytics.onEventStart(this, "XShop", "订单列表");
	}

	private void initViews() {
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);
		titleView = (TextView) findViewById(R.id.tvTitle);

		filterLayout = (RelativeLayout) findViewById(R.id.rlBgFilter);
		filterListView = (ListView) findViewById(R.id.lvFilter);
		filterListView.setSelector(R.drawable.item_click);
		
		titleRightButton = (Button) findViewById(R.id.btnTitleRight);
		pullListView = (PullToRefreshListView) findViewById(R.id.mlvOrdler);
		
		// Rows, the footer and the stacking changes all go to this inner ListView, not to the pull
		// wrapper.
		listView = pullListView.getRefreshableView();
		listView.setDividerHeight(0);
		listView.setSelector(getResources().getDrawable(R.color.transparent));
		alertView = new EmptyStateView(this,alertLayout,-1);
		
		initPullToRefresh();
	}

	private void initPullToRefresh() {

		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);

		// Registers listView as the pullable child and this activity as the listener, so a pull
		// calls onRefreshStarted.
		ActionBarPullToRefresh.from(this)

		.theseChildrenArePullable(listView).listener(this)

		.setup(pullToRefreshLayout);

	}


	private void setupContent() {
		httpHelper = new HttpRequester(this);
		httpHelper.setAlertLayout(alertLayout);
		// Turns off the handmark list's own pull gestures; pulls are handled by the layout set up
		// in initPullToRefresh.
		pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		filterPopup = new FilterPanel(false);
		
		titleRightButton.setText(R.string.filter);
		titleRightButton.setVisibility(View.VISIBLE);
		
		AppUtils.adjustStatusBar(this, findViewById(R.id.rlBg));
		
		// updateTitle needs type from readIntent, and initFilterList needs the inflater set above.
		// initFooter must run before any response reaches updateFooter.
		updateTitle();
		initFilterList();
		initAdapter();
		initRefresh();
		initFooter();
	}

	private void initFilterList() {
		filterNames = new ArrayList<String>();

		String[] fs = {
				getResources().getString(R.string.order_filter_all),
				getResources()
						.getString(R.string.order_filter_untreated),
				getResources()
						.getString(R.string.order_filter_confirmed),
				getResources().getString(R.string.order_filter_paied),
				getResources().getString(R.string.order_filter_dealed),
				getResources().getString(R.string.order_filter_invalid),
				getResources()
						.getString(R.string.order_filter_canceled) };

		// The order of names here fixes the row positions used by readIntent, the item-click
		// mapping and FilterAdapter.
		for (int i = 0; i < fs.length; i++) {
			filterNames.add(fs[i]);
		}
		filterListView.setAdapter(filterAdapter);
	}

	private void initRefresh() {
		onRefreshComplete();
	}

	/**
	 * Returns at once while loading is true, so scroll events during a pending request send
	 * nothing. Otherwise it sends the current type and the page that updateFooter last advanced
	 * to.
	 */
	private void requestOrders(int status) {
		if (loading) {
			return;
		}

		loading = true;

		Map<String, String> params = new HashMap<String, String>();
		params.put("my_uid", uid);

		AppUtils.log(TAG, "mType = " + type.toString());
		params.put("status", type.toString());
		params.put("page", page + "");

		httpHelper.request("http://www.shopapi.example/soft.php/soft/api/get_order_list?d=android&ver=3.6&sign=", params,
				requestCallback,true,false);
	}

	/**
	 * Runs from handler message 1 after every request, whether it succeeded or failed.
	 */
	private void onOrdersLoaded(String total) {
		loading = false;
		pullListView.r();
		// page is read here before updateFooter can increment it, so the scroll-to-top branch
		// refers to the page just loaded.
		String text = page + "";

		orderAdapter.notifyDataSetChanged();
		
		// 切换堆叠方式使列表回到顶部
		if (text.equals("0")) {
			if (!listView.isStackFromBottom()) {
				listView.setStackFromBottom(true);
			}
			listView.setStackFromBottom(false);
		}
		updateFooter(total);
		// A filter chosen during the request is handled only now, after loading has been cleared
		// above.
		if (reloadPending) {
			reloadPending = false;
			onRefreshComplete();
		}
	}

	/**
	 * Decides paging from total. With "25" and 20 rows held, page goes from 0 to 1 and hasMore
	 * becomes true. With "20" and 20 rows, hasMore becomes false and footerView is appended. total
	 * must parse as a decimal integer; if it is empty or null, the method returns with nothing
	 * changed.
	 */
	private void updateFooter(String total) {
		if (TextUtils.isEmpty(total)) {
			return;
		}
		
		if (listView.getFooterViewsCount() > 1) {
			listView.removeFooterView(footerView);
		}

		if (0 == orderAdapter.getCount()) {// 如果第一页就为空
		} else if (Integer.parseInt(total) > orders.size()) {
			page++;
			pullListView.q();
			hasMore = true;
		} else {
			hasMore = false;
			listView.addFooterView(footerView);
		}
	}

	/**
	 * Inflated once; updateFooter and the -1 error path add and remove this same instance.
	 */
	private void initFooter() {
		footerView = (View) inflater.inflate(R.layout.item_order_list_hint,
				null);
		TextView hint = (TextView) footerView.findViewById(R.id.tvOrderListHint);
		hint.setText(R.string.order_more);
	}

	private void hideAlert(){
		alertView.hide();
	}
	
	private void showEmptyAlert() {
		String hint = this.getResources().getString(R.string.order_null);
		alertView.show(hint, null);
	}
	
	/**
	 * Used for server and parse errors; its retry listener calls onRefreshComplete.
	 */
	private void showErrorAlert(){
		alertView.showRetry(new EmptyStateView.EmptyStateRetryListener() {
			
			@Override
			public void onRetry() {
				onRefreshComplete();
			}
		}, null);
	}
	
	private void showNoNetworkAlert() {
		alertView.showNoNetwork(null);
	}

	private void initAdapter() {
		orderAdapter = new OrderAdapter(this, orders);
		listView.setAdapter(orderAdapter);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 from a started activity is passed on to this activity's caller, and page
		// is reset to 0 before onRefreshComplete.
		if (resultCode == 1) {
			setResult(1);
			page = 0;
			onRefreshComplete();
		}
	}

	private void updateTitle() {
		String title = "";

		// Any type outside -1 to 5 leaves the title empty.
		switch (type) {
		case -1:
			title = this.getResources()
					.getString(R.string.order_list_title_all);
			break;
		case 0:
			title = this.getResources().getString(
					R.string.order_list_title_untreated);
			break;
		case 1:
			title = this.getResources().getString(
					R.string.order_list_title_comfirmed);
			
			break;
		case 5:
			title = this.getResources().getString(
					R.string.order_list_title_pay);
			break;
		case 2:
			title = this.getResources().getString(
					R.string.order_list_title_dealed);
			break;
		case 3:
			title = this.getResources().getString(
					R.string.order_list_title_invalid);
			break;
		case 4:
			title = this.getResources().getString(
					R.string.order_list_title_canceled);
			break;
		}
		titleView.setText(title);
		
	}

	private void initListeners() {
		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.btnTitleRight).setOnClickListener(this);
		filterLayout.setOnClickListener(this);

		initLoadMoreListener();

		filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(filterPopup.isShowing()) {
					return;
				}
				// Tells popupCallback's onDismiss to reset page and redraw the check marks;
				// without it, dismissing the panel only updates the title.
				filterChanged = true;
				AppUtils.log(TAG, "position = " + position);
				selectedFilter = position;
				// Inverse of readIntent: rows 0, 1 and 2 give -1, 0 and 1; row 3 gives 5; rows 4,
				// 5 and 6 give 2, 3 and 4.
				if (position <= 2) {
					type = position - 1;
				} else if (position == 3) {
					type = 5;
				} else {
					type = position - 2;
				}
				filterPopup.show(filterLayout, filterListView,popupCallback,true);
			}
		});
	}
	
	/**
	 * Acts only after a row was tapped. It resets page, loads the new filter's first page (after a
	 * pending request has ended), and it redraws the check marks.
	 */
	private FilterPanel.PopupCallback popupCallback = new FilterPanel.PopupCallback() {
		
		@Override
		public void onDismiss() {
			// Runs on every dismissal, so the title follows type, which the item-click listener
			// may have changed.
			updateTitle();
			
			if (filterChanged) {
				filterChanged = false;
				page = 0;
				filterAdapter.notifyDataSetChanged();
				// The follow-up is handed to onOrdersLoaded, which runs after the current
				// request's results are applied.
				if (loading) {
					reloadPending = true;
				} else {
					onRefreshComplete();
				}
			}
		}
	};

	private void initLoadMoreListener() {
		pullListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// hasMore is true only after updateFooter has advanced page, so this asks for the
				// next page. requestOrders drops the call if a request is still running.
				if (hasMore) {
					requestOrders(type);
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlBgFilter:
			if (!filterPopup.isShowing()) {
				filterPopup.show(filterLayout, filterListView,popupCallback,true);
			}

			break;
		case R.id.ivBack:
			AppUtils.closeActivity(this);
			break;
		case R.id.btnTitleRight:
			// On the first tap, while the panel is not prepared, it passes null instead of
			// popupCallback and returns; later taps use popupCallback.
			if (!filterPopup.isPrepared()) {
				filterPopup.prepareAndShow(filterLayout, filterListView,true,null);
				return;
			}
			if (!filterPopup.isShowing()) {
				filterPopup.show(filterLayout, filterListView,popupCallback,true);
			}
			break;
		}

	}

	/**
	 * Lists filterNames and shows the check mark only on the row equal to selectedFilter.
	 */
	public class FilterAdapter extends BaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and text and check mark are set on every call, so values
			// from another position are overwritten.
			if (null == convertView) {
				convertView = inflater.inflate(
						R.layout.layout_order_filter_item, null);
			}
			TextView tvName = (TextView) convertView
					.findViewById(R.id.tvFilter);
			tvName.setText(filterNames.get(position));
			ImageView ivSelect = (ImageView) convertView
					.findViewById(R.id.ivFilter);
			
			if (position == selectedFilter) {
				ivSelect.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the icon's space in every row.
				ivSelect.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return filterNames.get(position);
		}

		@Override
		public int getCount() {
			return filterNames.size();
		}

	}

	@Override
	protected void onPause() {
		setRefreshing(true);
		// Closes the event and page opened in onResume, using the same names.
		Analytics.onEventEnd(this, "XShop", "订单列表");
		Analytics.onPageEnd(this, TAG);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Drops any pending messages 1 and 2, so onOrdersLoaded does not run after the activity is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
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
		// A pull always restarts from page 0; requestOrders ignores it while a request is still
		// pending.
		page = 0;
		requestOrders(type);
	}

	private void setRefreshing(boolean refreshing) {
		pullToRefreshLayout.b();
	}

	private void onRefreshComplete() {
		pullToRefreshLayout.c();
	}
}
