/*
 * Shows a shop user's orders as a paged list that can be narrowed by status through a sliding
 * filter list. At startup it reads a status and user id from the launching intent, maps the status
 * to a highlighted filter row, then reloads page 0. Each load posts my_uid, status, flag and page
 * through the loading dialog. Every callback outcome schedules, via the handler, a stop of the
 * refresh indicator and then onPageLoaded, which clears the in-flight flag, updates paging and the
 * footer, and runs any reload queued meanwhile. Reaching the last row asks for the next page while
 * more orders remain.
 */
package com.pelrirex.xunjia.common.onlineshop;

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
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.customviews.AlertView;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.CommentPanelController;
import com.pelrirex.xunjia.common.onlineshop.entities.shop.OrderInfo;
import com.pelrirex.xunjia.common.onlineshop.entities.shop.OrderInfoDataItem;
import com.pelrirex.xunjia.supplier.workench.order.OrderListAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;

/**
 * Acts as the click listener for the back icon, the title's filter button and the filter backdrop.
 */
public class ShopOrderListActivity extends Activity implements View.OnClickListener{
	private PullToRefreshLayout pullToRefreshLayout;
	private PullToRefreshListView pullToRefreshListView;
	private ListView orderListView;
	private Button rightButton;

	/**
	 * Slides filterListView over filterBackground; show calls pass filterCallback, while the hide
	 * from the title button passes null.
	 */
	private CommentPanelController filterPopup;
	private RelativeLayout filterBackground;
	private ListView filterListView;
	private OrderFilterAdapter filterAdapter = new OrderFilterAdapter();
	/**
	 * Set by a filter row tap and consumed in onFilterDismissed, so a dismissal without a new
	 * choice does not reload.
	 */
	private boolean filterChanged = false;
	/**
	 * Index into filterItems of the row that shows the check image; -2 matches no row and is
	 * replaced in readIntent.
	 */
	private int selectedFilter = -2;
	private TextView titleText;

	/**
	 * Rows are the filterItems strings; only the row at selectedFilter shows its ivFilter image.
	 */
	public class OrderFilterAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return filterItems.size();
		}

		@Override
		public Object getItem(int position) {
			return filterItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, so text and image visibility are set again below on every
			// call.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_order_filter_item, null);
			}
			((TextView) convertView.findViewById(R.id.tvFilter)).setText(filterItems.get(position));
			ImageView ivFlter = ((ImageView) convertView.findViewById(R.id.ivFilter));
			// Both branches are needed because a recycled row may still carry the previous row's
			// visibility; INVISIBLE keeps the image's space.
			if (position == selectedFilter) {
				ivFlter.setVisibility(View.VISIBLE);
			} else {
				ivFlter.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_order_list);

		resetParams();
		readIntent();
		initViews();
		initUi();
		bindListeners();
	}

	protected Integer orderType; // 订单状态，作为请求订单列表的 status 参数，-1 表示全部
	/**
	 * -1 for ordinary status queries; 2 only for the closed row (7), which also sends status -1.
	 * Sent as the flag parameter and read by updateTitle.
	 */
	private Integer flag = -1;
	protected String uid;

	/**
	 * Both values are overwritten right after: orderType by readIntent and page by the first
	 * reload.
	 */
	private void resetParams() {
		orderType = -1;

		page = 0;
	}

	private void readIntent() {
		Intent intent = getIntent();
		orderType = intent.getIntExtra("type", -1);
		uid = intent.getStringExtra("uid");
		AppUtils.log(TAG, "mType = " + orderType);
		AppUtils.log(TAG, "mUid = " + uid);
		// Maps status to filter row, the inverse of onItemClick: -1 gives row 0, 1 gives row 2, 5
		// gives row 3, 3 gives row 5. flag is not read here, so row 7 is never preselected.
		if (orderType < 2) {
			selectedFilter = orderType + 1;
		} else if (orderType == 5) {
			selectedFilter = 3;
		} else {
			selectedFilter = orderType + 2;
		}
	}

	public static Intent newIntent(Context context, Integer type, String uid) {
		Intent intent = new Intent(context, ShopOrderListActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("uid", uid);

		return intent;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the end calls in onPause so each visit is timed.
		Analytics.onPageStart(this, TAG);
		Analytics.onEventStart(this, "XShop", "订单列表");
	}

	@Override
	protected void onPause() {
		// Ends the pull indicator when the screen leaves the foreground.
		stopRefreshing(true);

		Analytics.onEventEnd(this, "XShop", "订单列表");
		Analytics.onPageEnd(this, TAG);
		super.onPause();
	}

	private final String TAG = "ShopOrderListActivity";

	private List<String> filterItems;

	private void initViews() {
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);
		titleText = (TextView) findViewById(R.id.tvTitle);
		filterBackground = (RelativeLayout) findViewById(R.id.rlBgFilter);
		filterListView = (ListView) findViewById(R.id.lvFilter);
		filterListView.setSelector(R.drawable.item_click);
		rightButton = (Button) findViewById(R.id.btnTitleRight);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.mlvOrdler);
		// The inner ListView holds the order rows, the adapter and the footers.
		orderListView = pullToRefreshListView.getRefreshableView();
		orderListView.setDividerHeight(0);
		orderListView.setSelector(getResources().getDrawable(R.color.transparent));
		alertView = new AlertView(this, alertLayout, -1);

		initPullToRefresh();
	}

	private void initPullToRefresh() {
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
		// Attaches the refresh indicator to the order list; reload and stopRefreshing turn it on
		// and off.
		ActionBarPullToRefresh.from(this).theseChildrenArePullable(orderListView).setup(pullToRefreshLayout);
	}

	private LoadingDialog loadingDialog;
	private LayoutInflater inflater;
	private View footerView;
	private OrderListAdapter orderAdapter;
	private AlertView alertView;
	private LinearLayout alertLayout;

	private void initUi() {
		// Not cancelable, so the user cannot dismiss it while a request runs.
		loadingDialog = new LoadingDialog(this, getString(R.string.loading)).setCancelable(false);
		loadingDialog.attachTo(alertLayout);

		// The list's own pull modes are off; later pages come from the last-item listener instead.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		filterPopup = new CommentPanelController(false);

		rightButton.setText(R.string.filter);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundColor(getResources().getColor(R.color.transparent));
		rightButton.setTextColor(getResources().getColor(R.color.white));
		AppUtils.setStatusBarPadding(this, findViewById(R.id.rlBg));
		updateTitle();
		initFilterItems();
		initAdapter();
		initData();
		initFooter();
	}

	private void initFilterItems() {
		filterItems = new ArrayList<String>();
		// The order of these strings fixes the row indexes used by readIntent, onItemClick and
		// selectedFilter: 0 all through 7 closed.
		String[] items = { getResources().getString(R.string.order_filter_all),
				getResources().getString(R.string.order_filter_untreated),
				getResources().getString(R.string.order_filter_confirmed),
				getResources().getString(R.string.order_filter_paied),
				getResources().getString(R.string.order_filter_dealed),
				getResources().getString(R.string.order_filter_invalid),
				getResources().getString(R.string.order_filter_canceled),
				getResources().getString(R.string.order_filter_closed) };
		for (int i = 0; i < items.length; i++) {
			filterItems.add(items[i]);
		}
		filterListView.setAdapter(filterAdapter);
	}

	private void initData() {
		reload();
	}

	private int page;
	private boolean hasMore;
	private String totalCount;

	/**
	 * Set when a request starts and cleared only in onPageLoaded. Loads asked for in between are
	 * dropped, except a filter reload, which waits in reloadPending.
	 */
	private boolean requesting = false;
	/**
	 * Checked at the end of onPageLoaded, which clears it before calling reload.
	 */
	private boolean reloadPending = false;
	/**
	 * Reads orderType, flag and page from fields at call time, so callers must set them first.
	 */
	private void loadPage(final int pageType) {
		if (!requesting) {
			requesting = true;
			Map<String, String> values = new HashMap<String, String>();
			values.put("my_uid", uid);
			AppUtils.log(TAG, "mType = " + orderType.toString());
			values.put("status", orderType.toString());
			values.put("flag", flag.toString());
			values.put("page", page + "");
			loadingDialog.request(ApiUrls.BASE_URL + ApiUrls.ORDER_LIST_URL, values, responseCallback, true, false);
		}
	}

	/**
	 * Message 2, posted 1000 ms after any response, stops the indicator and posts message 1 200 ms
	 * later, which runs onPageLoaded with the stored totalCount; requesting stays true through
	 * this delay.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				onPageLoaded(totalCount);
				break;
			case 2:
				stopRefreshing(false);
				handler.sendEmptyMessageDelayed(1, 200);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs after every response, successful or not, and is the only place that ends a request.
	 */
	private void onPageLoaded(String count) {
		requesting = false;
		pullToRefreshListView.hideFooter();
		orderAdapter.notifyDataSetChanged();

		// Checked before updateFooter, which may advance page, so this only fires after a
		// first-page load.
		if ((page + "").equals("0")) {
			// Turning stack-from-bottom on and then off forces the list to lay out again from the
			// top after a first-page load.
			if (!orderListView.isStackFromBottom()) {
				orderListView.setStackFromBottom(true);
			}
			orderListView.setStackFromBottom(false);
		}

		updateFooter(count);
		loadingDialog.dismiss();
		// Handles a filter change made while the last request was in flight.
		if (reloadPending) {
			reloadPending = false;
			reload();
		}
	}

	/**
	 * Skips everything when count is empty, leaving page and hasMore unchanged. An error's "0"
	 * with rows shown ends paging and adds the hint footer.
	 */
	private void updateFooter(String count) {
		if (!TextUtils.isEmpty(count)) {
			// Removes footerView only when more than one footer is attached, so repeated loads do
			// not stack it.
			if (orderListView.getFooterViewsCount() > 1) {
				orderListView.removeFooterView(footerView);
			}

			if (0 != orderAdapter.getCount()) {
				// Example: total "25" with 10 rows gives page 1 and hasMore; at 20 rows, page 2;
				// at 25 rows paging stops and the hint footer is added.
				if (Integer.parseInt(count) > orders.size()) {
					page++;
					pullToRefreshListView.showFooterMore();
					hasMore = true;
				} else {
					hasMore = false;
					orderListView.addFooterView(footerView);
				}
			}

		}
	}

	private void initFooter() {
		footerView = inflater.inflate(R.layout.item_order_list_hint, null);
		TextView tvFooter = (TextView) footerView.findViewById(R.id.tvOrderListHint);
		tvFooter.setText(R.string.order_more);
	}

	private void showContent() {
		alertView.showContent();
	}

	private void showEmpty() {
		String content = getResources().getString(R.string.order_null);
		alertView.showEmpty(content, null);
	}

	private void showError() {
		alertView.showError(new AlertView.RetryListener() {

			@Override
			public void onRetry() {
				reload();
			}
		}, null);
	}

	private void hideAlert() {
		alertView.hide(null);
	}

	/**
	 * Each outcome ends with scheduleRefreshCheck, which is what eventually clears requesting.
	 */
	private HttpRequest.HttpCallback responseCallback = new HttpRequest.HttpCallback() {
		@Override
		public void serviceError(int status) {
			AppUtils.log(TAG, "serviceError");
			showError();
			// "0" makes updateFooter stop paging rather than ask for another page.
			totalCount = "0";
			scheduleRefreshCheck();
		}

		@Override
		public void noNetWorkError() {
			AppUtils.log(TAG, "noNetWorkError");
			// No network hides the alert instead of showing the retry view.
			hideAlert();
			totalCount = "0";
			scheduleRefreshCheck();
		}

		@Override
		public void resolveDataError(Exception e) {
			AppUtils.log(TAG, "resolveDataError");
			showError();
			totalCount = "0";
			scheduleRefreshCheck();
		}

		@Override
		public void responseError(int status) {
			AppUtils.log(TAG, "responseError");
			// Only status -1 is treated as an empty result: rows and hint footer are cleared and
			// the empty message shown.
			if (-1 == status) {
				orders.clear();
				orderAdapter.notifyDataSetChanged();

				if (orderListView.getFooterViewsCount() > 0) {
					orderListView.removeFooterView(footerView);
				}
				showEmpty();
			}
			totalCount = "0";
			scheduleRefreshCheck();
		}

		@Override
		public void responseSuccessed(String json) {
			AppUtils.log(TAG, "responseSuccessed");
			AppUtils.log(TAG, "json = " + json);
			OrderInfo bean = AppUtils.fromJson(json, OrderInfo.class);
			// The total is taken only on page 0; later pages reuse it for the more-rows check.
			if (0 == page) {
				orders.clear();
				totalCount = bean.data.total;
			}
			orders.addAll(bean.data.list);
			orderAdapter.notifyDataSetChanged();
			showContent();
			scheduleRefreshCheck();
		}

		private void scheduleRefreshCheck() {
			handler.sendEmptyMessageDelayed(2, 1000);
		}
	};

	private void initAdapter() {
		orderAdapter = new OrderListAdapter(this, orders);
		orderListView.setAdapter(orderAdapter);
	}

	/**
	 * Created with the activity and shared with OrderListAdapter; the callbacks change it in place
	 * and then notify the adapter.
	 */
	private List<OrderInfoDataItem> orders = new ArrayList<OrderInfoDataItem>();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 from a started screen is passed up to this screen's caller and the list
		// reloads from page 0.
		if (resultCode == 1) {
			setResult(1);
			page = 0;
			reload();
		}
	}

	private void updateTitle() {
		String title = "";
		// Status -1 is split by flag into the all and closed titles; other unknown values leave
		// the title empty.
		switch (orderType) {
		case -1:
			title = flag == -1 ? getResources().getString(R.string.order_list_title_all) : getResources().getString(
					R.string.order_list_title_closed);
			break;
		case 1:
			title = getResources().getString(R.string.order_list_title_comfirmed);
			break;
		case 2:
			title = getResources().getString(R.string.order_list_title_dealed);
			break;
		case 3:
			title = getResources().getString(R.string.order_list_title_invalid);
			break;
		case 4:
			title = getResources().getString(R.string.order_list_title_canceled);
			break;
		case 5:
			title = getResources().getString(R.string.order_list_title_pay);
			break;
		case 0:
			title = getResources().getString(R.string.order_list_title_untreated);
			break;
		default:
			break;
		}
		titleText.setText(title);
	}

	/**
	 * Runs when the filter list closes; reloads only if a row was tapped, queueing the reload if a
	 * request is in flight.
	 */
	private CommentPanelController.FilterCallback filterCallback = new CommentPanelController.FilterCallback() {

		@Override
		public void onFilterDismissed() {
			updateTitle();
			if (filterChanged) {
				filterChanged = false;
				// A new filter restarts paging so results are not appended to the old list.
				page = 0;
				filterAdapter.notifyDataSetChanged();
				// Deferred so the filtered reload is not dropped while an earlier request is still
				// pending.
				if (requesting) {
					reloadPending = true;
				} else {
					reload();
				}
			}
		}
	};

	private void bindListeners() {
		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.btnTitleRight).setOnClickListener(this);
		filterBackground.setOnClickListener(this);
		setLoadMoreListener();
		filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps count only while isShowing() is false. Example: row 3 sends status 5, row 5
				// status 3, row 7 status -1 with flag 2; show gets filterCallback, whose dismissal
				// triggers the reload.
				if (!filterPopup.isShowing()) {
					filterChanged = true;
					AppUtils.log(TAG, "position = " + position);
					selectedFilter = position;
					if (position <= 2) {
						orderType = position - 1;
						flag = -1;
					} else if (position == 3) {
						orderType = 5;
						flag = -1;
					} else if (position == 7) {
						orderType = -1;
						flag = 2;
					} else {
						orderType = position - 2;
						flag = -1;
					}
					filterPopup.show(filterBackground, filterListView, filterCallback, true);
				}
			}
		});
	}

	private void setLoadMoreListener() {
		pullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// loadPage also drops the call while a request is still pending, so repeated
				// last-row events send one request.
				if (hasMore) {
					loadPage(orderType);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			AppUtils.goBack(this);
			break;
		// Tapping the backdrop calls show with filterCallback, so a changed choice is applied on
		// dismissal.
		case R.id.rlBgFilter:
			if (!filterPopup.isShowing()) {
				filterPopup.show(filterBackground, filterListView, filterCallback, true);
			}
			break;
		case R.id.btnTitleRight:
			// When not animating this calls hide with no callback; while animating and not showing
			// it calls show with filterCallback.
			if (!filterPopup.isAnimating()) {
				filterPopup.hide(filterBackground, filterListView, true, null);
			} else {
				if (!filterPopup.isShowing()) {
					filterPopup.show(filterBackground, filterListView, filterCallback, true);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Drops delayed messages 1 and 2 so onPageLoaded cannot run after the views are torn down.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key up via goBack, then still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppUtils.goBack(this);
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Shows the indicator and restarts at page 0; if a request is in flight loadPage drops this
	 * call.
	 */
	private void reload() {
		pullToRefreshLayout.setRefreshing(true);

		page = 0;
		loadPage(orderType);
	}

	/**
	 * Called from onPause and from handler message 2; both end the indicator the same way.
	 */
	private void stopRefreshing(boolean forceClearAnimationFlag) {
		pullToRefreshLayout.setRefreshComplete();
	}
}
