/*
 * Shows a supplier's line orders as a paged list that loads more pages on scroll and keeps rows in
 * sync with edits made on the detail screen. initData wires pull-to-refresh, the title, the
 * adapter and the loading helper, then reload asks for page 1. Each successful response appends to
 * orders, advances pageIndex and posts message 1, and the handler then copies orders into the
 * adapter. Reaching the last row requests the next page while fewer than totalCount orders are
 * held. Tapping a row opens the detail screen with its index, and modReceiver later uses that
 * index to patch the matching row.
 */
package com.pelrirex.xunjia.supplier.workench.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.customviews.AlertView;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.ui.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.DateUtils;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.purchase.OrderBaseActivity;
import com.pelrirex.xunjia.supplier.workench.order.model.SupLineOrder;
import com.pelrirex.xunjia.supplier.workench.order.model.SupLineOrdersModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;

/**
 * 供应商线路订单
 * 
 */
public class SupplierLineOrderActivity extends OrderBaseActivity {
	private static final String TAG = SupplierLineOrderActivity.class
			.getSimpleName();
	/**
	 * Next page to request, 1-based; reload resets it to 1 and only a non-empty success advances
	 * it.
	 */
	private int pageIndex = 1;
	/**
	 * Server-side total, taken only from the page-1 response and used by onLoadMore to decide
	 * whether more pages remain.
	 */
	private int totalCount = 0;
	/**
	 * Every order loaded so far across pages; the adapter is refilled from this list after each
	 * page.
	 */
	private List<SupLineOrder> orders;
	private BaseListAdapter<SupLineOrder> adapter;

	PullToRefreshLayout refreshLayout;
	PullToRefreshListView listView;
	LinearLayout alertLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_supplier_order_list);
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so edit broadcasts reach the list for the
		// activity's whole lifetime.
		registerModReceiver();
	}

	@Override
	public void initParams() {
	}

	@Override
	public void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.ptrListView);

		refreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);

		alertLayout = (LinearLayout) findViewById(R.id.llAlert);
		overlayView = new AlertView(this, alertLayout, -1);

	}

	private void unregisterCloseReceiver() {
		loadingHelper = getTitleBar(this, new TitleBar.Callback() {

			@Override
			public void onClick() {
			}
		});
		loadingHelper.setTitle(R.string.order_type_sub_xianlu);
	}

	private void setupListView() {
		// Pull gestures on the list itself are off; refresh runs through refreshLayout, and paging
		// runs through the last-item listener.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.getRefreshableView().setFastScrollEnabled(true);

		unregisterCloseReceiver();
	}

	/**
	 * Builds the row title as an optional formatted departure-city prefix followed by the order
	 * name, each in its own colour. With a 5-character prefix and a 10-character name, the first
	 * span covers 0..5 and the second 5..15. Without a city, the first span is the empty 0..0 and
	 * start stays 0, so the whole name takes the product colour.
	 */
	private void bindProductName(ViewHolder holder, SupLineOrder order) {
		String s = getResources()
				.getString(R.string.collection_from_set_out);
		String cityFrom = null;
		if (!TextUtils.isEmpty(order.from_cityname)) {
			cityFrom = String.format(s, order.from_cityname);
		}
		StringBuffer sb = new StringBuffer();
		int start = 0;
		if (!TextUtils.isEmpty(cityFrom)) {
			sb.append(cityFrom);
			start = cityFrom.length();
		}
		sb.append(order.name);

		int end = sb.length();

		SpannableString ss = new SpannableString(sb.toString());
		ss.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.city_from_start)), 0,
				!TextUtils.isEmpty(cityFrom) ? cityFrom.length() : 0,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		ss.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.product_name_color)), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		holder.setSpannableText(R.id.tvName, ss);
	}

	/**
	 * orders is created here before reload clears it, so initAdapter must run before reload.
	 */
	private void initAdapter() {
		orders = new ArrayList<SupLineOrder>();

		adapter = new BaseListAdapter<SupLineOrder>(this,
				R.layout.item_supplier_line_order) {
			@Override
			protected void convert(final ViewHolder holder,
					final SupLineOrder order, final int position) {
				bindProductName(holder, order);
				holder.setImageUrl(R.id.ivimcProductIcon, order.logo_url,
						R.drawable.big_product_logo, false);
				bindType(holder, order);
				holder.setText(
						R.id.tvAgent,
						String.format(
								SupplierLineOrderActivity.this.getString(R.string.sup_line_order_agent),
								order.agent));

				holder.setText(R.id.tvTime, DateUtils.formatTime(
						SupplierLineOrderActivity.this, order.createtime));

				holder.setText(R.id.tvNum, order.person_num
						+ SupplierLineOrderActivity.this.getString(R.string.per));

				// price is boxed with Integer.valueOf, so the price format string is expected to
				// take an integer argument.
				holder.setText(R.id.tvOrderPrice, String.format(
						SupplierLineOrderActivity.this.getString(R.string.price_yuan),
						Integer.valueOf(order.price)));
				bindStatus(holder, order);

			}

		};

		listView.setAdapter(adapter);

	}

	/**
	 * Example: with totalCount 25, after two pages of 10 orders, 20 < 25 requests page 3; once 25
	 * are held, only the no-more footer is shown. A null orders list also shows no-more.
	 */
	private void onLoadMore() {
		if (orders != null && orders.size() < totalCount) {
			listView.showFooterMore();
			requestOrders();
		} else {
			listView.showFooterNoMore();
		}
	}

	/**
	 * Maps the numeric order status, from -3 through 5, to a label; any other value shows the
	 * unknown label.
	 */
	private void bindStatus(ViewHolder holder, SupLineOrder order) {
		switch (order.order_status) {
		case -3:
			holder.setText(R.id.tvOrderStatus,
					getString(R.string.order_apply_refund_succ));
			break;
		case -2:
			holder.setText(R.id.tvOrderStatus, getString(R.string.order_canceled));
			break;
		case -1:
			holder.setText(R.id.tvOrderStatus,
					getString(R.string.order_detail_pay_status_faild));
			break;
		case 0:
			holder.setText(R.id.tvOrderStatus,
					getString(R.string.order_detail_status_no_confirm));
			break;
		case 1:
			holder.setText(R.id.tvOrderStatus,
					getString(R.string.order_detail_status_confirm_wait_pay));
			break;
		case 2:
			holder.setText(R.id.tvOrderStatus,
					getString(R.string.order_detail_pay_status_dingjin));
			break;
		case 3:
			holder.setText(R.id.tvOrderStatus,
					getString(R.string.order_detail_status_all_pay));
			break;
		case 4:
			holder.setText(R.id.tvOrderStatus,
					getString(R.string.order_detail_pay_status_credit));
			break;
		case 5:
			holder.setText(R.id.tvOrderStatus, getString(R.string.order_complete));
			break;
		default:
			holder.setText(R.id.tvOrderStatus, getString(R.string.unknown));
			break;
		}

	}

	/**
	 * Type 2 gets its own icon; type 1 and every other value share the same icon.
	 */
	private void bindType(ViewHolder holder, SupLineOrder order) {
		switch (order.type) {
		case 1:
			holder.setImageRes(R.id.ivimcTypeIcon, R.drawable.gentuan_icon);
			break;
		case 2:
			holder.setImageRes(R.id.ivimcTypeIcon, R.drawable.ziyouxing_icon);
			break;
		default:
			holder.setImageRes(R.id.ivimcTypeIcon, R.drawable.gentuan_icon);
			break;
		}

	}

	@Override
	public void initData() {
		// Makes the list's inner ListView the pullable child of refreshLayout so the action-bar
		// refresh indicator can drive it.
		ActionBarPullToRefresh.from(this)
				.theseChildrenArePullable(listView.getRefreshableView())
				.setup(refreshLayout);
		setupListView();
		initAdapter();

		// dataHelper is created here, and requestOrders uses it, so it must exist before reload
		// runs.
		dataHelper = getLoadingDialog(getString(R.string.loading));
		dataHelper.setAlertLayout(alertLayout);

		reload();
	}

	/**
	 * Clears held orders before the request so that the page-1 response replaces the list instead
	 * of appending to stale rows.
	 */
	private void reload() {
		refreshLayout.setRefreshing(true);
		pageIndex = 1;
		orders.clear();
		requestOrders();
	}

	private void requestOrders() {
		dataHelper.requestGet(ApiUrls.BASE_URL + ApiUrls.SUP_LINE_ORDER_LIST,
				getRequestParams(BaseActivity.DataType.GetType), callback,
				true, false);
	}

	/**
	 * The retry listener re-requests the current pageIndex, which failures never advance, so the
	 * same page is fetched again.
	 */
	private void showRetry() {
		overlayView.showError(new AlertView.OnRetryListener() {

			@Override
			public void onRetry() {
				requestOrders();

			}
		}, null);
	}

	@Override
	public void initListeners() {
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				onLoadMore();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				AppUtils.logDebug(TAG, "click item " + pos);

				Intent i = new Intent(SupplierLineOrderActivity.this,
						SupplierLineOrderDetailActivity.class);
				// The click position is one greater than the adapter index, so pos - 1 selects the
				// order. The same index is sent as pos, and the detail screen echoes it back in
				// the modification broadcast.
				i.putExtra("order_no",
						adapter.getItem(pos - 1).order_no);
				i.putExtra("pos", pos - 1);
				AppUtils.startActivity(SupplierLineOrderActivity.this, i);

			}
		});

	}

	@Override
	public Map<String, String> getRequestParams(BaseActivity.DataType type) {
		Map<String, String> params = new HashMap<String, String>();
		if (type == BaseActivity.DataType.GetType) {
			params.put("uid", UserSession.user.uid);
			params.put("page", "" + pageIndex);
			params.put("pageSize", "10");
		}
		return params;
	}

	private void stopRefresh() {
		refreshLayout.setRefreshComplete();

	}

	/**
	 * Message 1 rebuilds the adapter from orders with clear plus addAll, so the adapter always
	 * mirrors the full accumulated list rather than only the newest page.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				adapter.clear();
				adapter.addAll(orders);
				break;
			}
		}
	};

	/**
	 * Every failure path hides the loader and stops the refresh indicator. Service, response and
	 * parse errors offer a retry, while no network shows the no-network overlay with no retry
	 * listener.
	 */
	HttpRequest.HttpCallback callback = new HttpRequest.HttpCallback() {

		@Override
		public void onServiceError(int statusCode) {
			dataHelper.hideLoading();
			AppUtils.logError(TAG, "serviceError " + statusCode);
			stopRefresh();
			showRetry();
		}

		@Override
		public void onSuccess(String data) {
			overlayView.hide();
			stopRefresh();
			AppUtils.logDebug(TAG, data);
			dataHelper.hideLoading();
			SupLineOrdersModel model = AppUtils
					.parseJson(data, SupLineOrdersModel.class);

			// The total is read only on the first page, so later pages cannot change totalCount.
			if (pageIndex == 1) {
				if (model.data != null) {
					totalCount = model.data.total;
				}
			}

			// A null data block or a zero total is treated as no orders and shows the empty tip
			// instead of touching the list. Only this branch advances pageIndex.
			if (model.data != null && model.data.total != 0) {
				pageIndex++;
				orders.addAll(model.data.list);
				handler.sendEmptyMessage(1);
			} else {
				overlayView
						.showTip(
								getResources().getString(
										R.string.line_order_tip), "",
								R.drawable.no_message_pic, null, null);
			}

		}

		@Override
		public void onResponseError(int statusCode) {
			stopRefresh();
			dataHelper.hideLoading();
			AppUtils.logError(TAG, "responseError " + statusCode);
			showRetry();

		}

		@Override
		public void onResolveDataError(Exception e) {
			dataHelper.hideLoading();
			stopRefresh();
			AppUtils.logError(TAG, "resolveDataError " + e.getMessage());
			showRetry();
		}

		@Override
		public void onNoNetwork() {
			stopRefresh();
			dataHelper.hideLoading();
			AppUtils.logError(TAG, "noNetWorkError ");
			overlayView.showNoNetwork(null);
		}
	};

	/**
	 * Applies edits from the detail screen to the row at the echoed index. With order_status
	 * present, only the status changes; otherwise price and person_num are overwritten. Missing
	 * extras default to 0, and an index outside the adapter is ignored.
	 */
	private BroadcastReceiver modReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			AppUtils.logDebug(TAG, "mod sup line order in list");
			if ("action_mod_line_order_int_list".equals(intent
					.getAction())) {
				if (intent.hasExtra("order_status")) {
					int pos = intent.getIntExtra("pos", 0);
					if (pos < 0 || pos >= adapter.getCount()) {
						return;
					}
					int status = intent.getIntExtra("order_status", 0);
					adapter.getItem(pos).order_status = status;
					adapter.notifyDataSetChanged();
				} else {
					int pos = intent.getIntExtra("pos", 0);
					if (pos < 0 || pos >= adapter.getCount()) {
						return;
					}
					int num = intent.getIntExtra("num", 0);
					int price = intent.getIntExtra("price", 0);
					adapter.getItem(pos).price = price;
					adapter.getItem(pos).person_num = num;
					adapter.notifyDataSetChanged();
				}

			}
		}
	};

	private void registerModReceiver() {
		if (modReceiver != null) {
			IntentFilter filter = new IntentFilter(
					"action_mod_line_order_int_list");
			// On API 33 and above the receiver is registered as not exported, so only broadcasts
			// sent from within the app are delivered to it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				this.registerReceiver(modReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				this.registerReceiver(modReceiver, filter);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(modReceiver);
	}

}
