/*
 * Shows one supplier line order: it reads the order number from the launching intent, fetches the
 * order, and renders status, progress tabs, price rows, pay type, agent, deposit and support tags
 * from the parsed data. The single orderData field is the shared state. refreshViews reads it
 * through small show helpers, several of which pick fields by position out of pipe-separated
 * strings such as order_s_n, agent and checked_support. Confirming posts a submit request, and its
 * success is broadcast back to this activity's own receiver, which patches orderData, re-renders
 * and passes the change to a list screen by position.
 */
package com.pelrirex.xunjia.supplier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.adapter.CommonAdapter;
import com.pelrirex.xunjia.purchase.OrderBaseActivity;
import com.pelrirex.xunjia.supplier.model.SupLineOrderMsgModel;
import com.pelrirex.xunjia.supplier.model.SupLineOrderMsgModel.SupLineOrderMsgData;
import com.pelrirex.xunjia.supplier.model.SupLineOrderMsgModel.SupOderPriceElement;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.ConfirmDialog2;
import com.pelrirex.xunjia.util.DateUtil;
import com.pelrirex.xunjia.util.EmptyStateView;
import com.pelrirex.xunjia.util.TitleBar;
import com.pelrirex.xunjia.util.ViewHolder;
import com.pelrirex.xunjia.util.http.HttpCallbacks;
import com.pelrirex.xunjia.views.FullDisplayListView;
import com.xinxin.tool.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnClickListener so bindListeners can register the activity itself for the confirm,
 * invalidate and call views; onClick branches on the view id.
 */
public class SupplierLineOrderDetailActivity extends OrderBaseActivity implements View.OnClickListener {
	private static final String TAG = SupplierLineOrderDetailActivity.class.getSimpleName();
	private LinearLayout processLayout, alertLayout, typeTimesLayout, opButtonsLayout;
	private FullDisplayListView priceList;
	private TextView statusView, countDownView, orderIdView, returnTimeView, sendTimeView, tipView,travelServiceView;
	private TextView productNameView, agentView, mobileView, payTypeView, marginView;
	private String orderNo;
	/**
	 * Row index of this order in the list screen, taken from the "pos" extra (0 when absent) and
	 * sent back in every action_mod_line_order_int_list broadcast so the list can update that row.
	 */
	private int position;
	/**
	 * Order as last parsed from the server or received in an mData broadcast; null until the first
	 * successful load, and every show helper dereferences it.
	 */
	private SupLineOrderMsgData orderData;
	private CommonAdapter<SupOderPriceElement> priceAdapter;
	/**
	 * Handles the detail load: every failure dismisses the progress dialog, and every failure
	 * except no-network shows a retry view that calls loadOrderData again; no-network shows the
	 * no-network state instead.
	 */
	private HttpCallbacks.HttpCallback2 loadCallback = new HttpCallbacks.HttpCallback2() {
		@Override
		public void onServiceError(int errorCode) {
			requestHelper.dismissDialog();
			AppUtils.logError(TAG, "serviceError " + errorCode);
			showRetryView();
		}

		@Override
		public void onResponseError(int errorCode) {
			showRetryView();
			requestHelper.dismissDialog();
			AppUtils.logError(TAG, "responseError " + errorCode);
		}

		@Override
		public void onResponseSuccess(String data) {
			// Success hides both the empty state and llEmpty, which loadOrderData made visible
			// before sending the request.
			emptyView.hide();
			findViewById(R.id.llEmpty).setVisibility(View.GONE);
			requestHelper.dismissDialog();
			AppUtils.logInfo(TAG, data);
			SupLineOrderMsgModel model = (SupLineOrderMsgModel) AppUtils.parseJson(data, SupLineOrderMsgModel.class);
			// A body that parses to nothing or has no data object counts as a failure, leaving
			// orderData unchanged and showing the retry view.
			if (model == null || model.data == null) {
				showRetryView();
				return;
			}
			orderData = model.data;
			refreshViews();
		}

		@Override
		public void onNoNetworkError() {
			requestHelper.dismissDialog();
			AppUtils.logError(TAG, "noNetWorkError ");
			emptyView.showNoNetwork(null);
		}

		@Override
		public void onResolveDataError(Exception e) {
			showRetryView();
			requestHelper.dismissDialog();
			AppUtils.logError(TAG, "resolveDataError " + e.getMessage());

		}
	};

	/**
	 * Handles the confirm submit; failures only dismiss the dialog and log, so the screen stays as
	 * it was and confirm can be pressed again.
	 */
	private HttpCallbacks.HttpCallback2 submitCallback = new HttpCallbacks.HttpCallback2() {
		@Override
		public void onServiceError(int errorCode) {
			requestHelper.dismissDialog();
			AppUtils.logInfo(TAG, "serviceError");
		}

		@Override
		public void onResponseError(int errorCode) {
			requestHelper.dismissDialog();
			AppUtils.logInfo(TAG, "responseError");
		}

		@Override
		public void onResponseSuccess(String data) {
			requestHelper.dismissDialog();
			AppUtils.logInfo(TAG, "responseSuccessed " + data);
			// Success is broadcast with order_status "1" on the action this activity listens to,
			// so statusReceiver rewrites the status, re-renders and tells the list screen; nothing
			// is refreshed directly here.
			Intent i = new Intent("action_mod_sup_line_order_in_detail");
			i.putExtra("order_status", "1");
			sendBroadcast(i);
		}

		@Override
		public void onNoNetworkError() {
			requestHelper.dismissDialog();
			AppUtils.logInfo(TAG, "noNetWorkError");
		}

		@Override
		public void onResolveDataError(Exception e) {
			requestHelper.dismissDialog();
			AppUtils.logInfo(TAG, "resolveDataError");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so any view lookups made during the superclass
		// call already find this layout's views.
		setContentView(R.layout.activity_sup_line_order_detail);
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerStatusReceiver();
	}

	@Override
	public void loadIntentExtras() {
		Intent i = getIntent();
		// Order number used in both request parameter sets and passed on to the invalidate screen.
		orderNo = i.getStringExtra("order_no");
		position = i.getIntExtra("pos", 0);
	}

	@Override
	public void findViews() {
		statusView = (TextView) findViewById(R.id.tvOderStatus);
		opButtonsLayout = (LinearLayout) findViewById(R.id.llOpBtn);
		countDownView = (TextView) findViewById(R.id.tvCountDown);
		tipView = (TextView) findViewById(R.id.tvTip);
		processLayout = (LinearLayout) findViewById(R.id.llProcess);
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);
		orderIdView = (TextView) findViewById(R.id.tvOrderId);
		sendTimeView = (TextView) findViewById(R.id.tvSendTime);
		returnTimeView = (TextView) findViewById(R.id.tvReturnTime);
		typeTimesLayout = (LinearLayout) findViewById(R.id.llTypeTimes);
		productNameView = (TextView) findViewById(R.id.tvProductName);
		priceList = (FullDisplayListView) findViewById(R.id.fdlvPrice);
		travelServiceView=(TextView) findViewById(R.id.tvTravel_service);
		mobileView = (TextView) findViewById(R.id.tvMobile);
		agentView = (TextView) findViewById(R.id.tvAgent);

		payTypeView = (TextView) findViewById(R.id.tvPayType);
		marginView = (TextView) findViewById(R.id.tvMargin);
		
	}

	@Override
	public void initData() {
		// The request helper must exist before loadOrderData runs, since the request goes through
		// it and the callbacks dismiss its dialog.
		requestHelper = createRequestHelper(getString(R.string.loading));
		requestHelper.setAlertView(alertLayout);

		initTitleBar();
		initPriceList();
		loadOrderData();
		emptyView = new EmptyStateView(this, alertLayout, -1);
	}

	/** 加载失败时显示可重试的提示 */
	private void showRetryView() {
		// The retry listener reruns the same load, so a retry shows the empty layout and hides the
		// deposit block again, just like the first load.
		emptyView.showError(new EmptyStateView.RetryListener() {

			@Override
			public void onRetry() {
				loadOrderData();
			}
		}, null);
	}

	private void initTitleBar() {
		// The right button opens the modify screen with the current orderData; refreshViews hides
		// it and shows it again only for status 0 or 1.
		titleBar = createTitleBar(this, new TitleBar.TitleBarListener() {
			@Override
			public void onRightButtonClick() {
				Intent intent = new Intent(SupplierLineOrderDetailActivity.this, SupLineOrderModifyAcitivity.class);
				intent.putExtra("data", orderData);
				AppUtils.launchActivity(SupplierLineOrderDetailActivity.this, intent);
			}
		});
		titleBar.setTitle(R.string.mypurchase_line_order_detail_activity);
	}

	private void initPriceList() {
		priceAdapter = new CommonAdapter<SupOderPriceElement>(this, R.layout.item_order_prices) {
			@Override
			protected void convert(ViewHolder holder, SupOderPriceElement e, int position) {
				// The row label fills order_detail_price_type with the price type and the head
				// count p_num.
				String name = String.format(getString(R.string.order_detail_price_type), e.p_type, e.p_num);
				TextView totalPriceView=(TextView) holder.getView(R.id.tvTotalPrice);
				// Clears any compound drawables on the total view, so the row shows only text.
				totalPriceView.setCompoundDrawables(null, null, null, null);
				holder.setText(R.id.tvPriceType, name);
				bindPriceRow(e, holder);
			}
		};
		priceList.setAdapter(priceAdapter);
	}

	private void bindPriceRow(SupOderPriceElement e, ViewHolder holder) {
		// The row total is settlement price times head count plus room price times room count,
		// computed in double; for example 100 × 2 + 50 × 1 = 250.0.
		double allPrice = (double) e.p_settlement * e.p_num + (double) e.p_room * e.p_room_num;
		holder.setText(R.id.tvTotalPrice, String.format(getString(R.string.order_detail_total_price), allPrice));
	}

	private void showTotals() {
		int allnum = 0;
		double allprice = 0;
		// The head count is the sum of p_num over all rows; an empty list gives 0.
		for (SupLineOrderMsgModel.SupOderPriceElement e : orderData.list) {
			allnum += e.p_num;
		}

		String nums = String.format(getString(R.string.order_detail_all_num), allnum);
		((TextView) findViewById(R.id.tvAllNum)).setText(nums);
		
		// The grand total shown is the server's total_price, not a sum of the row totals computed
		// in bindPriceRow.
		allprice = orderData.total_price;

		String str_allprice = String.format(getString(R.string.order_detail_total_price), allprice);
		((TextView) findViewById(R.id.tvAllPrice)).setText(str_allprice);
	}

	@Override
	public void bindListeners() {
		findViewById(R.id.tvConfirm).setOnClickListener(this);
		findViewById(R.id.tvSetInvalid).setOnClickListener(this);
		findViewById(R.id.ivCall).setOnClickListener(this);
	}

	private void addSupportTag(String str) {
		// Each call adds one styled label view; refreshViews clears typeTimesLayout first, so
		// repeated refreshes don't stack labels.
		TextView view = new TextView(this);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.rightMargin = AppUtils.dipToPx(this, 6);
		view.setPadding(AppUtils.dipToPx(this, 6), AppUtils.dipToPx(this, 2), AppUtils.dipToPx(this, 6), AppUtils.dipToPx(this, 2));
		view.setBackgroundColor(getResources().getColor(R.color.bg_orange_fragment_tab_selected));
		view.setLayoutParams(params);
		view.setTextColor(getResources().getColor(R.color.white));
		view.setTextSize(12);
		view.setText(getString(R.string.order_detail_confirm_jishi));

		int code;
		try {
			// Non-numeric codes map to -1 and fall to default, which keeps the
			// order_detail_confirm_jishi text set above; for example "x" shows the same label as
			// "0".
			code = Integer.parseInt(str);
		} catch (NumberFormatException e) {
			code = -1;
		}
		switch (code) {
		case 0:
			view.setText(getString(R.string.order_detail_confirm_jishi));
			break;

		case 1:
			view.setText(getString(R.string.order_detail_confirm_second));
			break;

		case 2:
			view.setText(getString(R.string.two_pay));
			break;

		case 3:
			view.setText(getString(R.string.order_detail_type_credit_pay));
			break;

		default:
			break;
		}
		typeTimesLayout.addView(view);
	}

	private void showAgentInfo() {
		// agent must hold at least two pipe-separated fields, name then mobile; for example
		// "name|123" shows name and 123.
		String names[] = orderData.agent.split("\\|");
		agentView.setText(names[0]);
		mobileView.setText(names[1]);
		travelServiceView.setText(orderData.travel_service);
	}

	/**
	 * order_s_n starts with the numeric status, optionally followed by pipe-separated fields; for
	 * example "-1|reason" gives -1 and "5" gives 5. A non-numeric first field throws
	 * NumberFormatException.
	 */
	private int getOrderStatus() {
		if (orderData.order_s_n.contains("|")) {
			return Integer.parseInt(orderData.order_s_n.split("\\|")[0]);
		}
		return Integer.parseInt(orderData.order_s_n);
	}

	private void showPayType() {
		// checked_support must be non-empty, and its first character picks the pay type: "0" shows
		// the yukuan text, "1" fills order_detail_credit_pay with field 1 and the date formatted
		// from field 2, and anything else shows unknown.
		if ("0".equals(orderData.checked_support.substring(0, 1))) {
			payTypeView.setText(getString(R.string.sup_line_order_paytype_yukuan));
		} else if ("1".equals(orderData.checked_support.substring(0, 1))) {
			String dates = getString(R.string.sup_line_order_paytype_credit_huankuan)
					+ DateUtil.formatDate(orderData.checked_support.split("\\|")[2]);
			String paytype = String.format(getString(R.string.order_detail_credit_pay), orderData.checked_support.split("\\|")[1], dates);
			payTypeView.setText(paytype);
		} else {
			payTypeView.setText(getString(R.string.unknown));
		}
	}

	private void showRebate() {
		// The rebate is summed as an integer of cashback times head count per row; a zero total
		// hides the whole rebate block, and any other total is formatted as a double.
		int allprice = 0;
		for (SupLineOrderMsgModel.SupOderPriceElement e : orderData.list) {
			allprice += e.p_cashback * e.p_num;
		}
		if (allprice == 0) {
			findViewById(R.id.llRebateContent).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.tvTotalBeat)).setText(String.format(getString(R.string.total_rebate), (double) allprice));
		}
	}

	private void refreshViews() {
		// The right button is hidden first and shown again at the end only for status 0 or 1, so a
		// status change through the receiver also removes it.
		titleBar.hideRightButton();
		// getOrderStatus parses order_s_n again on each call; the value is the same throughout one
		// refresh.
		highlightTab(getOrderStatus());
		updateStatusView(getOrderStatus());
		orderIdView.setText(orderData.order_no);
		sendTimeView.setText(DateUtil.formatDate(orderData.send_teamtime));
		returnTimeView.setText(DateUtil.formatDate(orderData.return_time));
		productNameView.setText(orderData.name);

		// Clearing before addAll keeps repeated refreshes from duplicating price rows.
		priceAdapter.clear();
		priceAdapter.addAll(orderData.list);
		/** 显示底部统计信息 */
		showPayType();
		showAgentInfo();
		showTotals();
		showRebate();
		showDepositInfo();
		// Tags are rebuilt on each refresh; support is a pipe-separated list of codes, and each
		// code becomes one tag through addSupportTag.
		typeTimesLayout.removeAllViews();
		if (orderData.support.contains("|")) {
			for (String str : orderData.support.split("\\|")) {
				addSupportTag(str);
			}
		} else {
			addSupportTag(orderData.support);
		}
		if (getOrderStatus() == 0 || getOrderStatus() == 1) {
			titleBar.setRightButton(R.string.sup_modify_title, R.drawable.transparent, getResources().getColor(R.color.white));
		}
	}

	private void loadOrderData() {
		// llEmpty is shown and the deposit block hidden before every load; loadCallback hides
		// llEmpty on success, and showDepositInfo shows the deposit block again only when it
		// applies.
		findViewById(R.id.llEmpty).setVisibility(View.VISIBLE);
		findViewById(R.id.rlDingJin).setVisibility(View.GONE);
		// GetType selects the uid and order_no parameters in getRequestParams; the response goes
		// to loadCallback.
		requestHelper.request("http://b2b.example/api/app/get_sup_line_order_msg?d=android&ver=3.6&sign=",
				getRequestParams(BaseActivity.RequestType.GetType), loadCallback, true, false);
	}
	
	//显示立即确认描述（即将关闭，剩余xx，请尽快确认后，订单才能生效）
	private void updateStatusView(int status) {
		// All four views start hidden; three switches then set visibility, status text and tip
		// text for the status, and status 0 also gets a countdown.
		statusView.setVisibility(View.GONE);
		opButtonsLayout.setVisibility(View.GONE);
		countDownView.setVisibility(View.GONE);
		tipView.setVisibility(View.GONE);
		
		
		// Statuses -2, -1 and 2 show the status and the tip; 0 shows the countdown, tip and action
		// buttons without the status text; every other status shows only the status text.
		switch (status) {
			case -2:
				statusView.setVisibility(View.VISIBLE);
				tipView.setVisibility(View.VISIBLE);
				break;
			case -1:
				statusView.setVisibility(View.VISIBLE);
				tipView.setVisibility(View.VISIBLE);
				break;
			case 0:
				countDownView.setVisibility(View.VISIBLE);
				tipView.setVisibility(View.VISIBLE);
				opButtonsLayout.setVisibility(View.VISIBLE);
				break;
			case 2:
				statusView.setVisibility(View.VISIBLE);
				tipView.setVisibility(View.VISIBLE);
				break;
			default:
				statusView.setVisibility(View.VISIBLE);
				break;
		}
		
		// Status text is set even when hidden; codes not listed, including 0 and 3, fall to
		// order_detail_pay_status_info_all.
		switch (status) {
			case -3: statusView.setText(R.string.order_apply_refund_succ); break;
			case -2: statusView.setText(R.string.order_canceled); break;
			case -1: statusView.setText(R.string.order_detail_pay_status_faild); break;
			case 1: statusView.setText(R.string.order_detail_status_confirm_wait_pay); break;
			case 2: statusView.setText(R.string.order_detail_pay_status_dingjin); break;
			case 4: statusView.setText(R.string.order_detail_pay_status_credit); break;
			case 5: statusView.setText(R.string.order_complete); break;
			default: statusView.setText(R.string.order_detail_pay_status_info_all); break;
		}
		
		// For -2 and -1 the tip is the last pipe field of order_s_n, for example "-2|sold out"
		// shows "sold out"; for 2 the second field is appended to sup_line_order_yukuan_tip, so
		// that field must exist.
		switch (status) {
			case -2: {
				String[] strs = orderData.order_s_n.split("\\|");
				String str = strs[strs.length - 1];
				tipView.setText(str);
			}
				break;
				
			case -1: {
				String[] strs = orderData.order_s_n.split("\\|");
				String str = strs[strs.length - 1];
				tipView.setText(str);
			}
			
				break;
			case 2: {
				String date = orderData.order_s_n.split("\\|")[1];
				tipView.setText(getString(R.string.sup_line_order_yukuan_tip) + date);
			}
				break;
			default:
				tipView.setText(getString(R.string.sup_line_order_tip));
				break;
		}
		
		if (status == 0) {
			// Status 0 needs a second pipe field in order_s_n, which is passed with the current
			// time in epoch seconds to DateUtil.formatCountDown; colorDigits then colors the
			// digits of the formatted text.
			String tip1 = DateUtil.formatCountDown(System.currentTimeMillis() / 1000 + "", orderData.order_s_n.split("\\|")[1]);
			String str_countDown = String.format(getString(R.string.sup_order_deal_count_down), tip1);
			countDownView.setText(colorDigits(str_countDown));
		}		
	}

	private void showDepositInfo() {
		// Status 2 reads the per-person deposit from the third field of order_s_n and truncates it
		// to int; for example "2|x|150.5" with total_num 3 shows 150, 3 and 450.
		if (getOrderStatus() == 2) {
			findViewById(R.id.rlDingJin).setVisibility(View.VISIBLE);
			double total = Double.parseDouble(orderData.order_s_n.split("\\|")[2]);
			String str = String.format(getString(R.string.sup_order_detail_dingjin_price), (int) total, orderData.total_num, (int) total
					* orderData.total_num);
			marginView.setText(str);
		} else if (orderData.support.contains("2")) {
			if ("0".equals(orderData.checked_support.substring(0, 1))) {
				String[] strs = orderData.checked_support.split("\\|");
				String dingjin = strs[strs.length - 1];
				if (TextUtils.isDigitsOnly(dingjin)) {
					findViewById(R.id.rlDingJin).setVisibility(View.VISIBLE);
					int price = Integer.parseInt(dingjin);
					String str = String.format(getString(R.string.sup_order_detail_dingjin_price), price, orderData.total_num, price
							* orderData.total_num);
					marginView.setText(str);
				}
			}
		}
	}

	private SpannableStringBuilder colorDigits(String str) {
		SpannableStringBuilder style = new SpannableStringBuilder(str);
		// Every character gets its own span, green for digits and black for the rest, so in "12 h"
		// only 1 and 2 are green.
		for (int i = 0; i < str.length(); i++) {
			if (Character.isDigit(str.charAt(i))) {
				style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green)), i, i + 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), i, i + 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return style;
	}

	private void resetTabColors() {
		for (int i = 0; i < processLayout.getChildCount(); i++) {
			((TextView) processLayout.getChildAt(i)).setTextColor(getResources().getColor(R.color.text_order_deep_gray));
		}
	}

	private void highlightTab(int status) {
		// Resetting first is needed so that tabs colored orange by an earlier status don't stay
		// orange.
		resetTabColors();
		// Tabs are colored orange in layout order up to and including the one whose text equals
		// the label for the status; if no text matches, every tab ends up orange.
		for (int i = 0; i < processLayout.getChildCount(); i++) {
			TextView view = (TextView) processLayout.getChildAt(i);
			String label = view.getText().toString();
			view.setTextColor(getResources().getColor(R.color.text_orange));
			if (label.equals(getTabLabel(status))) {
				break;
			}
		}
	}

	private String getTabLabel(int status) {
		String label = "";
		// Maps the status to a tab label: 1 to confirm, 2 to 4 to pay, 5 to complete, and anything
		// else, including 0 and negatives, to submit_order.
		if (status == 1) {
			label = getString(R.string.order_detail_gong_ying_confirm);
		} else if (status == 2 || status == 3 || status == 4) {
			label = getString(R.string.order_detail_pay_str);
		} else if (status == 5) {
			label = getString(R.string.order_detail_pay_status_complete);
		} else {
			label = getString(R.string.submit_order);
		}
		return label;

	}

	private void confirmSubmit() {
		ConfirmDialog2 dialog = new ConfirmDialog2(this);
		// The submit request is sent only from onConfirm; cancelling does nothing.
		dialog.createDialog(getString(R.string.sup_confirm_sub_line_order_tip), new ConfirmDialog2.ConfirmListener() {

			@Override
			public void onCancel() {
			}

			@Override
			public void onConfirm() {
				// GetType1 adds flag "1" to the uid and order_no parameters; the result goes to
				// submitCallback.
				requestHelper.request("http://b2b.example/api/app/set_sup_line_order?d=android&ver=3.6&sign=",
						getRequestParams(BaseActivity.RequestType.GetType1), submitCallback, true, false);
			}
		}).show();
	}

	@Override
	public Map<String, String> getRequestParams(BaseActivity.RequestType type) {
		// Each call builds a new map; a type other than GetType or GetType1 gets an empty map.
		Map<String, String> params = new HashMap<String, String>();
		if (type == BaseActivity.RequestType.GetType) {
			params.put("uid", AppConfig.userInfo.uid);
			params.put("order_no", orderNo);
		}
		if (type == BaseActivity.RequestType.GetType1) {
			params.put("uid", AppConfig.userInfo.uid);
			params.put("order_no", orderNo);
			params.put("flag", "1");
		}
		return params;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvConfirm:
			confirmSubmit();
			break;
		case R.id.tvSetInvalid:
			// The invalidate screen receives only the order number, not orderData.
			Intent intent = new Intent(this, SupLineOrderInvalidActivity.class);
			intent.putExtra("order_no", orderNo);
			AppUtils.launchActivity(this, intent);
			break;
		case R.id.ivCall:
			// Dials the mobile field of agent only when it is all digits; orderData must be loaded
			// and agent must have a second field.
			String str = orderData.agent.split("\\|")[1];
			if (TextUtils.isDigitsOnly(str)) {
				AppUtils.callPhone(str, (Context) this);
			}
			break;
		default:
			break;
		}
	}

	private void registerStatusReceiver() {
		if (statusReceiver != null) {
			IntentFilter filter = new IntentFilter("action_mod_sup_line_order_in_detail");
			// From API 33 the receiver is registered as not exported, so broadcasts from other
			// apps are not delivered to it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(statusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(statusReceiver, filter);
			}
		}
	}

	private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			AppUtils.logInfo(TAG, "mod sup line order in detail");
			// One broadcast may carry several extras, handled in the order mData, refresh,
			// order_status, so a status change applies to the orderData just set from mData.
			if ("action_mod_sup_line_order_in_detail".equals(intent.getAction())) {
				if (intent.hasExtra("mData")) {
					//供应商修改留位 留位人数 ,数据更新几处
					orderData = (SupLineOrderMsgData) intent.getSerializableExtra("mData");
					refreshViews();
					Intent broadCast = new Intent("action_mod_line_order_int_list");
					broadCast.putExtra("pos", position);
					broadCast.putExtra("num", orderData.total_num);
					broadCast.putExtra("price", orderData.total_price);
					sendBroadcast(broadCast);
				}

				if (intent.hasExtra("refresh")) {
					loadOrderData();
				}
				if (intent.hasExtra("order_status")) {
					int status = Integer.parseInt(intent.getStringExtra("order_status"));
					// Only the first character of order_s_n is replaced by the new status, for
					// example "0|t" with status 1 becomes "1|t"; a reason is appended as a new
					// last field, which the -2 and -1 tips read.
					orderData.order_s_n = status + orderData.order_s_n.substring(1, orderData.order_s_n.length());
					if (intent.hasExtra("reason")) {
						orderData.order_s_n += "|" + intent.getStringExtra("reason");
					}
					
					priceAdapter.clear();					
					refreshViews();

					// The list screen gets the numeric status with this order's position.
					Intent broadCast = new Intent("action_mod_line_order_int_list");
					broadCast.putExtra("pos", position);
					broadCast.putExtra("order_status", status);
					sendBroadcast(broadCast);
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate.
		unregisterReceiver(statusReceiver);
	}
}
