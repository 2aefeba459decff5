/*
 * Shows a supplier's line orders as a paged list: pull-to-refresh resets to page 1, reaching the
 * last row asks for the next page of ten, and a successful response with a nonzero total is
 * appended to the orders list and pushed to the adapter through the handler. The page and
 * totalCount fields are shared by the request parameters, the response callback and loadMore.
 * Tapping a row opens the detail screen with the order number and row index. A broadcast that
 * carries that index back patches the row's status, or its price and head count, in place. The
 * broadcast receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.pelrirex.xunjia.supplier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.adapter.CommonAdapter;
import com.pelrirex.xunjia.purchase.OrderBaseActivity;
import com.pelrirex.xunjia.supplier.model.SupLineOrder;
import com.pelrirex.xunjia.supplier.model.SupLineOrdersModel;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.DateUtil;
import com.pelrirex.xunjia.util.EmptyStateView;
import com.pelrirex.xunjia.util.TitleBar;
import com.pelrirex.xunjia.util.ViewHolder;
import com.pelrirex.xunjia.util.http.HttpCallbacks;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xinxin.tool.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class SupplierLineOrderActivity extends OrderBaseActivity implements OnRefreshListener {
	private static final String TAG = SupplierLineOrderActivity.class
			.getSimpleName();
	PullToRefreshListView listView;
	PullToRefreshLayout refreshLayout;
	LinearLayout alertLayout;

	private List<SupLineOrder> orders;
	private CommonAdapter<SupLineOrder> adapter;
	/**
	 * Next page number to request; it starts at 1 and is raised only after a successful response
	 * with a nonzero total.
	 */
	private int page = 1;
	/**
	 * Server-reported total, taken only from the page-1 response; loadMore compares the loaded
	 * count against it.
	 */
	private int totalCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so the views exist if the base class's onCreate
		// looks them up.
		setContentView(R.layout.activity_supplier_order_list);
		super.onCreate(savedInstanceState);
		this.registerOrderReceiver();
	}

	@Override
	public void onPageReset() {
	}

	@Override
	public void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.ptrListView);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);
		emptyStateView = new EmptyStateView(this, alertLayout, -1);
	}

	/**
	 * Despite its name, this builds the title bar with an empty back handler and sets the
	 * line-order title; setupListView is its only caller.
	 */
	private void unregisterCloseReceiver() {
		titleBar = initTitleBar(this, new TitleBar.TitleBarListener() {

			@Override
			public void backBtnClick() {
			}
		});
		titleBar.setTitle(R.string.order_type_sub_xianlu);
	}

	private void setupListView() {
		// The list's own pull mode is turned off because refreshing is driven by the action-bar
		// pull layout set up in initPullToRefresh.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		((ListView) listView.getRefreshableView()).setFastScrollEnabled(true);
		unregisterCloseReceiver();
	}

	/**
	 * Colours the departure prefix and the product name differently. For example, a 5-character
	 * prefix and a 4-character name give a 9-character text: span 0–5 gets city_from_start and
	 * span 5–9 gets product_name_color. With no city, the first span is empty (0–0) and the second
	 * covers the whole text.
	 */
	private void bindProductName(ViewHolder holder, SupLineOrder order) {
		String format_start = this.getResources().getString(
				R.string.collection_from_set_out);
		String start_from = null;
		if (!TextUtils.isEmpty(order.from_cityname)) {
			start_from = String.format(format_start, order.from_cityname);
		}
		StringBuffer text = new StringBuffer();
		int start_from_length = 0;
		if (!TextUtils.isEmpty(start_from)) {
			text.append(start_from);
			start_from_length = start_from.length();
		}
		text.append(order.name);
		// Taken after the name is appended, so this is the full text length and marks the end of
		// the name span.
		int product_name_length = text.length();

		SpannableString span = new SpannableString(text.toString());
		span.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.city_from_start)), 0,
				!TextUtils.isEmpty(start_from) ? start_from.length() : 0,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.product_name_color)), start_from_length,
				product_name_length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.setText(R.id.tvName, span);
	}

	/**
	 * The adapter binds each row from one SupLineOrder; the orders list is only the accumulated
	 * page data, which the handler copies into the adapter.
	 */
	private void initAdapter() {
		orders = new ArrayList<SupLineOrder>();
		adapter = new CommonAdapter<SupLineOrder>(this,
				R.layout.item_supplier_line_order) {

			@Override
			protected void convert(ViewHolder holder,
					SupLineOrder order, int position) {
				bindProductName(holder, order);
				holder.setImageUrl(
						R.id.ivimcProductIcon,
						order.logo_url,
						R.drawable.big_product_logo,
						false);
				bindTypeIcon(holder, order);
				holder.setText(
						R.id.tvAgent,
						String.format(
								getString(R.string.sup_line_order_agent), order.agent));
				holder.setText(R.id.tvTime,
						DateUtil.formatTime(SupplierLineOrderActivity.this,
								order.createtime));
				holder.setText(R.id.tvNum, new StringBuilder(
						String.valueOf(order.person_num))
						.append(getString(R.string.per)).toString());
				holder.setText(
						R.id.tvOrderPrice,
						String.format(getString(R.string.price_yuan),
								order.price));
				bindOrderStatus(holder, order);
			}

		};
		listView.setAdapter(adapter);
	}

	/**
	 * Example: with 23 orders in total and pages of 10, the lists of 10 and 20 are below 23, so
	 * pages 2 and 3 are requested. At 23 the else branch runs. Before the first response
	 * totalCount is 0, so nothing is requested.
	 */
	private void loadMore() {
		if (orders != null && orders.size() < totalCount) {
			listView.q();
			requestOrderList();
		} else {
			listView.s();
		}
	}

	private void bindOrderStatus(ViewHolder holder, SupLineOrder order) {
		/*
		 * 整型 订单状态： <br>
		 * -3:申请退款成功;-2:已取消;-1:支付失败;0待确认 ，1待付定金，2已付定金，3:全款已付，4：挂账，5已完成
		 */
		switch (order.order_status) {
		case -3:
			holder.setText(R.id.tvOrderStatus,
					getString(R.string.order_apply_refund_succ));
			break;
		case -2:
			holder.setText(
					R.id.tvOrderStatus, getString(R.string.order_canceled));
			break;
		case -1:
			holder.setText(R.id.tvOrderStatus,
					getString(R.string.order_detail_pay_status_faild));
			break;
		case 0:
			holder.setText(
					R.id.tvOrderStatus,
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
			holder.setText(R.id.tvOrderStatus,
					getString(R.string.order_complete));
			break;
		default:
			holder.setText(
					R.id.tvOrderStatus,
					getString(R.string.unknown));
			break;
		}
	}

	private void bindTypeIcon(ViewHolder holder, SupLineOrder order) {
		/*
		 * 订单类型 1：跟团 2：自由行
		 */
		switch (order.type) {
		case 1:
			holder.setImageResource(R.id.ivimcTypeIcon,
					R.drawable.gentuan_icon);
			break;
		case 2:
			holder.setImageResource(R.id.ivimcTypeIcon,
					R.drawable.ziyouxing_icon);
			break;
		default:
			holder.setImageResource(R.id.ivimcTypeIcon,
					R.drawable.gentuan_icon);
			break;
		}
	}

	@Override
	public void initPullToRefresh() {
		// The pullable child must be registered before setup; this activity is the listener, so a
		// pull calls onRefreshStarted.
		ActionBarPullToRefresh.from(this).theseChildrenArePullable(listView.getRefreshableView())
				.listener(this).setup(refreshLayout);
		setupListView();
		initAdapter();
		// The request helper is created after the adapter, so a response can never reach a missing
		// adapter.
		requestHelper = createRequestHelper(getString(R.string.loading));
		requestHelper.setAlertLayout(alertLayout);
		refreshLayout.c();
	}

	/**
	 * The page parameter is read from the field at send time, so the request targets whichever
	 * page the last success left pending.
	 */
	private void requestOrderList() {
		requestHelper.sendRequest(
				"http://b2b.supplier.example/api/app/get_sup_line_order_list?d=android&ver=3.6&sign=",
				getRequestParams(BaseActivity.RequestType.GetType),
				requestCallback, true, false);
	}

	private void showRetryView() {
		// Retry re-sends the same page, because page is only increased on success.
		emptyStateView.showRetry(new EmptyStateView.EmptyStateRetryListener() {
			@Override
			public void onRetry() {
				requestOrderList();
			}
		}, null);
	}

	@Override
	public void setListeners() {
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				loadMore();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AppUtils.logDebug(TAG, "click item " + position);
				Intent intent = new Intent(SupplierLineOrderActivity.this,
						SupplierLineOrderDetailActivity.class);
				// The click position is shifted down by one before indexing the adapter, so
				// position 1 maps to the first order. The same index is sent as "pos" so the
				// detail screen's broadcast can find this row again.
				intent.putExtra("order_no", ((SupLineOrder) adapter.getItem(position - 1)).order_no);
				intent.putExtra("pos",
						position - 1);
				AppUtils.startActivity(SupplierLineOrderActivity.this, intent);
			}
		});

	}

	@Override
	public Map<String, String> getRequestParams(BaseActivity.RequestType type) {
		// Only GetType produces parameters; any other type gets an empty map. The page size is
		// fixed at 10, and loadMore's paging relies on this.
		Map<String, String> map = new HashMap<String, String>();
		if (type == BaseActivity.RequestType.GetType) {
			map.put("uid", AppConfig.userInfo.uid);
			map.put("page", new StringBuilder(String.valueOf(page)).toString());
			map.put("pageSize", "10");
		}
		return map;
	}

	@Override
	public void onRefreshStarted(View view) {
		// Paging starts over: page 1 makes the next response reset totalCount, and clearing orders
		// stops old rows from being appended twice.
		page = 1;
		orders.clear();
		requestOrderList();
	}

	private void finishRefresh() {
		refreshLayout.b();
	}

	HttpCallbacks.HttpCallback2 requestCallback = new HttpCallbacks.HttpCallback2() {

		@Override
		public void onSuccess(String result) {
			emptyStateView.hide();
			finishRefresh();
			AppUtils.logDebug(TAG, result);
			requestHelper.dismissLoading();
			SupLineOrdersModel model = (SupLineOrdersModel) AppUtils.parseJson(
					result, SupLineOrdersModel.class);
			/* 获取搜索结果总数 */
			if (page == 1) {
				if (model.data != null) {
					totalCount = model.data.total;
				}
			}
			// A total of 0 (or no data) shows the empty state and leaves page unchanged.
			if (model.data != null && model.data.total != 0) {
				page++;
				orders.addAll(model.data.list);
				// The adapter is updated through the handler rather than directly; message 1 is
				// the only one it acts on.
				handler.sendEmptyMessage(1);
			} else {
				emptyStateView.showEmpty(
						getResources().getString(R.string.line_order_tip),
						"", R.drawable.no_message_pic, null,
						null);
			}

		}

		@Override
		public void onResponseError(int status) {
			finishRefresh();
			requestHelper.dismissLoading();
			AppUtils.logError(TAG, "responseError "+status);
			showRetryView();
		}

		@Override
		public void onNoNetwork() {
			finishRefresh();
			requestHelper.dismissLoading();
			AppUtils.logError(TAG, "noNetWorkError ");
			emptyStateView.showNoNetwork(null);
		}

		@Override
		public void onServiceError(int status) {
			requestHelper.dismissLoading();
			AppUtils.logError(TAG, "serviceError "+status);
			finishRefresh();
			showRetryView();
		}

		@Override
		public void onResolveDataError(Exception e) {
			requestHelper.dismissLoading();
			finishRefresh();
			AppUtils.logError(TAG, "resolveDataError "+e.getMessage());
			showRetryView();
		}
	};

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The adapter contents are replaced with the full accumulated list, not just the
				// new page.
				adapter.clearData();
				adapter.addData(orders);
				break;

			default:
				break;
			}
		};
	};

	private void registerOrderReceiver() {
		// The receiver is a field initializer, so it is already set when onCreate calls this.
		if (orderChangeReceiver != null) {
			IntentFilter filter = new IntentFilter(
					"action_mod_line_order_int_list");
			// From API 33 the flag marks the receiver as not exported, so it accepts only this
			// app's broadcasts.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(orderChangeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(orderChangeReceiver, filter);
			}
		}
	}

	private BroadcastReceiver orderChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			AppUtils.logDebug(TAG, "mod sup line order in list");
			if ("action_mod_line_order_int_list".equals(intent.getAction())) {
				// An "order_status" extra means a status change; without it, the broadcast carries
				// a new price and head count.
				if (intent.hasExtra("order_status")) {
					// A missing "pos" defaults to 0, which would target the first row; the range
					// check below guards only against out-of-range indexes.
					int pos = intent.getIntExtra("pos", 0);
					if (!isValidPosition(pos)) {
						return;
					}
					int order_status = intent.getIntExtra("order_status", 0);
					((SupLineOrder) adapter.getItem(pos)).order_status = order_status;
					adapter.notifyDataSetChanged();
				} else {
					int pos = intent.getIntExtra("pos", 0);
					if (!isValidPosition(pos)) {
						return;
					}
					int num = intent.getIntExtra("num", 0);
					int price = intent.getIntExtra("price", 0);
					((SupLineOrder) adapter.getItem(pos)).price = price;
					((SupLineOrder) adapter.getItem(pos)).person_num = num;
					adapter.notifyDataSetChanged();
				}
			}
		}
	};

	/**
	 * Accepts indexes 0 to count-1 of the adapter's current rows. With an empty adapter, every
	 * index is rejected.
	 */
	private boolean isValidPosition(int pos) {
		return adapter != null && pos >= 0 && pos < adapter.getCount();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with the registration in onCreate, which always runs because the receiver
		// field is never null.
		unregisterReceiver(orderChangeReceiver);
	}

}
