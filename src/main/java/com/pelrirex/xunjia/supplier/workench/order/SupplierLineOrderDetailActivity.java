/*
 * Shows one supplier line order fetched from the server by order number, and lets the supplier
 * confirm it, mark it invalid, call the agent or open an edit screen. The base activity's hooks
 * (initParams, initViews, initData, initListeners) fill the fields and build the adapters, then
 * requestDetail sends a request whose callback stores the parsed order in orderData and calls
 * renderOrder to redraw every view. Most of the display is cut from pipe-separated strings:
 * order_s_n starts with the status code and carries extra fields after it, checked_support starts
 * with the pay type, and agent holds a name and a phone. A receiver registered in onCreate and
 * removed in onDestroy applies edits or status changes sent under a private action, redraws the
 * screen, and rebroadcasts the change with the list position.
 */
package com.pelrirex.xunjia.supplier.workench.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.customviews.AlertView;
import com.pelrirex.xunjia.common.frame.customviews.FullDisplayListView;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.ui.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog2;
import com.pelrirex.xunjia.common.frame.utils.DateUtils;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.purchase.OrderBaseActivity;
import com.pelrirex.xunjia.supplier.workench.order.model.SupLineOrderMsgModel;

import java.util.HashMap;
import java.util.Map;

public class SupplierLineOrderDetailActivity extends OrderBaseActivity implements
		View.OnClickListener {
	private static final String logTag = SupplierLineOrderDetailActivity.class
			.getSimpleName();
	/**
	 * Order currently shown, replaced on each successful load and on each broadcast carrying
	 * "mData"; renderOrder and the ivCall click read it, so they need an order to have been loaded
	 * first.
	 */
	private SupLineOrderMsgModel.SupLineOrderMsgData orderData;
	private String orderNo;
	private TextView statusView;
	private LinearLayout opButtonLayout;
	private TextView countDownView;
	private LinearLayout processLayout;
	private LinearLayout alertLayout;
	private TextView orderIdView;
	private TextView sendTimeView;
	private TextView returnTimeView;
	private LinearLayout typeTimesLayout;
	private TextView productNameView;
	private FullDisplayListView priceListView;
	private TextView tipView;
	private TextView travelServiceView;
	private TextView mobileView;
	private TextView agentView;
	private TextView payTypeView;
	private TextView supVisitorNameView;
	private TextView supVisitorMobileView;
	private FullDisplayListView visitorListView;
	private TextView remarkView;
	private BaseListAdapter<SupLineOrderMsgModel.SupOderPriceElement> priceAdapter;
	private BaseListAdapter<SupLineOrderMsgModel.Visitor> visitorAdapter;
	private TextView marginView;
	/**
	 * Index taken from the caller's "pos" extra, 0 when absent, and echoed back as "pos" in every
	 * action_mod_line_order_int_list broadcast.
	 */
	private int position;
	private BroadcastReceiver modifyReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_sup_line_order_detail);
		super.onCreate(savedInstanceState);
		// Registered once per activity instance and paired with the unregisterReceiver call in
		// onDestroy.
		registerModifyReceiver();
	}

	@Override
	public void initParams() {
		Intent intent = getIntent();
		// May be null if the extra is missing; it goes unchanged into both the detail and the
		// confirm request params.
		orderNo = intent.getStringExtra("order_no");
		position = intent.getIntExtra("pos", 0);
	}

	@Override
	public void initViews() {
		statusView = (TextView) findViewById(R.id.tvOderStatus);
		opButtonLayout = (LinearLayout) findViewById(R.id.llOpBtn);
		countDownView = (TextView) findViewById(R.id.tvCountDown);
		tipView = (TextView) findViewById(R.id.tvTip);

		processLayout = (LinearLayout) findViewById(R.id.llProcess);
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);

		orderIdView = (TextView) findViewById(R.id.tvOrderId);
		sendTimeView = (TextView) findViewById(R.id.tvSendTime);
		returnTimeView = (TextView) findViewById(R.id.tvReturnTime);
		typeTimesLayout = (LinearLayout) findViewById(R.id.llTypeTimes);
		productNameView = (TextView) findViewById(R.id.tvProductName);
		priceListView = (FullDisplayListView) findViewById(R.id.fdlvPrice);
		travelServiceView = (TextView) findViewById(R.id.tvTravel_service);
		mobileView = (TextView) findViewById(R.id.tvMobile);
		agentView = (TextView) findViewById(R.id.tvAgent);
		payTypeView = (TextView) findViewById(R.id.tvPayType);
		marginView = (TextView) findViewById(R.id.tvMargin);

		supVisitorNameView = (TextView) findViewById(R.id.tvSupVisitorName);
		supVisitorMobileView = (TextView) findViewById(R.id.tvSupVisitorMobile);
		visitorListView = (FullDisplayListView) findViewById(R.id.lvVisitor);
		remarkView = (TextView) findViewById(R.id.tvOrderRemark);
	}

	@Override
	public void initData() {
		// The loading helper also gets the alert layout, so the request and its loading state
		// share the same alert area as overlayView.
		dataHelper = getLoadingDialog(getString(R.string.loading));
		dataHelper.setAlertLayout(alertLayout);
		initTitleBar();
		initAdapters();
		requestDetail();
		overlayView = new AlertView(this, alertLayout, -1);
	}

	/**
	 * Shows the error state in overlayView with a retry that calls requestDetail again; every
	 * failure path of requestCallback uses it except no-network, which shows its own overlay.
	 */
	private void unregisterCloseReceiver() {
		overlayView.showError(new AlertView.RetryListener() {
			@Override
			public void onRetry() {
				requestDetail();
			}
		}, null);
	}

	/**
	 * The right button passes the current orderData to SupLineOrderModifyAcitivity; renderOrder
	 * hides the button and shows it again only for status 0 or 1.
	 */
	private void initTitleBar() {
		loadingHelper = getTitleBar(this, new TitleBar.TitleBarListener() {
			@Override
			public void onRightClick() {
				Intent intent = new Intent(
						SupplierLineOrderDetailActivity.this,
						SupLineOrderModifyAcitivity.class);
				intent.putExtra("data", orderData);
				AppUtils.launchActivity(SupplierLineOrderDetailActivity.this, intent);
			}
		});
		loadingHelper.setTitle(R.string.mypurchase_line_order_detail_activity);
	}

	private void initAdapters() {
		priceAdapter = new BaseListAdapter<SupLineOrderMsgModel.SupOderPriceElement>(this,
				R.layout.item_order_prices) {
			@Override
			protected void convert(ViewHolder viewHolder,
					SupLineOrderMsgModel.SupOderPriceElement item, int position) {
				// Row label combines the price type with its head count, for example p_type and
				// p_num placed into order_detail_price_type.
				String str = String
						.format(getString(R.string.order_detail_price_type),
								item.p_type, item.p_num);
				TextView textView = viewHolder.getView(R.id.tvTotalPrice);
				textView.setCompoundDrawables(null, null, null, null);
				viewHolder.setText(R.id.tvPriceType, str);
				fillPriceTotal(item, viewHolder);
			}
		};
		priceListView.setAdapter(priceAdapter);

		visitorAdapter = new BaseListAdapter<SupLineOrderMsgModel.Visitor>(this,
				R.layout.item_visitor_info) {
			@Override
			protected void convert(ViewHolder viewHolder,
					SupLineOrderMsgModel.Visitor item, int position) {
				if (TextUtils.isEmpty(item.remark)) {
					viewHolder.getView(R.id.tvRemark).setVisibility(View.GONE);
				} else {
					viewHolder.setText(R.id.tvRemark,
							getString(R.string.order_visitor_remark)
									+ item.remark);
				}
				// Visitor numbers are 1-based: the adapter position 0 is shown as 1.
				String visitorIndex = String.format(
						getString(R.string.order_visitor_index),
						(position + 1));
				viewHolder.setText(R.id.tvVisitorIndex, visitorIndex);
				viewHolder.setText(R.id.tvVisitorName, item.name);
				viewHolder.setText(R.id.tvVisitorMobile, item.mobile);
				viewHolder.setText(R.id.tvCardType, item.card_type);
				viewHolder.setText(R.id.tvCardNo, item.card_no);
			}
		};
		visitorListView.setAdapter(visitorAdapter);
	}

	/**
	 * Row total is settlement price times count plus room count times room price, e.g.
	 * p_settlement 100, p_num 3, p_room_num 2, p_room 50 gives 300 + 100 = 400, then formatted
	 * with order_detail_total_price.
	 */
	private void fillPriceTotal(SupLineOrderMsgModel.SupOderPriceElement item, ViewHolder viewHolder) {
		double priceByRoom = item.p_settlement * item.p_num + item.p_room_num
				* item.p_room;
		viewHolder.setText(R.id.tvTotalPrice,
				String.format(getString(R.string.order_detail_total_price),
						priceByRoom));
	}

	/**
	 * The head count is summed from the rows, while the price shown comes straight from
	 * total_price, so the two totals can differ from the per-row totals if the server's figures
	 * do.
	 */
	private void showTotals() {
		int totalNum = 0;

		for (SupLineOrderMsgModel.SupOderPriceElement item : orderData.list) {
			totalNum += item.p_num;
		}

		String allNum = String.format(
				getString(R.string.order_detail_all_num), totalNum);
		TextView tvAllNum = (TextView) findViewById(R.id.tvAllNum);
		tvAllNum.setText(allNum);

		double totalPrice = orderData.total_price;
		String allPrice = String.format(
				getString(R.string.order_detail_total_price), totalPrice);
		TextView tvAllPrice = (TextView) findViewById(R.id.tvAllPrice);
		tvAllPrice.setText(allPrice);
	}

	@Override
	public void initListeners() {
		findViewById(R.id.tvConfirm).setOnClickListener(this);
		findViewById(R.id.tvSetInvalid).setOnClickListener(this);
		findViewById(R.id.ivCall).setOnClickListener(this);
	}

	/**
	 * Builds one orange tag and appends it to typeTimesLayout; the caller must clear the layout
	 * first, or repeated renders stack duplicate tags.
	 */
	private void addSupportTag(String support) {
		TextView suportTagView = new TextView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = AppUtils.dp2px(this, 6.0F);
		suportTagView.setPadding(AppUtils.dp2px(this, 6.0F),
				AppUtils.dp2px(this, 2.0F), AppUtils.dp2px(this, 6.0F),
				AppUtils.dp2px(this, 2.0F));
		suportTagView.setBackgroundColor(getResources().getColor(
				R.color.bg_orange_fragment_tab_selected));
		suportTagView.setLayoutParams(params);
		suportTagView.setTextColor(getResources().getColor(R.color.white));
		suportTagView.setTextSize(12);

		// Text defaults to the code-0 wording, so a non-numeric value (parsed as -1) or an
		// unlisted code such as 7 keeps this text through the default branch.
		suportTagView.setText(getString(R.string.order_detail_confirm_jishi));
		int supportType;
		try {
			supportType = Integer.parseInt(support);
		} catch (NumberFormatException e) {
			supportType = -1;
		}
		switch (supportType) {
		case 0:
			// 即时确认
			suportTagView.setText(getString(R.string.order_detail_confirm_jishi));
			break;

		case 1:
			// 非即时确认
			suportTagView
					.setText(getString(R.string.order_detail_confirm_second));
			break;

		case 2:
			// 两次支付
			suportTagView.setText(getString(R.string.two_pay));
			break;

		case 3:
			// 月结
			suportTagView
					.setText(getString(R.string.order_detail_type_credit_pay));
			break;

		default:
			break;
		}

		typeTimesLayout.addView(suportTagView);

	}

	/**
	 * agent must hold at least "name|phone": index 0 goes to the agent view and index 1 to the
	 * phone view, and a value without a pipe throws at index 1.
	 */
	private void showAgentInfo() {
		String[] agentParts = orderData.agent.split("\\|");
		agentView.setText(agentParts[0]);
		mobileView.setText(agentParts[1]);

		travelServiceView.setText(orderData.travel_service);
	}

	private void showVisitorInfo() {
		supVisitorNameView.setText(orderData.visitors_name);
		supVisitorMobileView.setText(orderData.visitors_mobile);
	}

	/**
	 * Status is the first pipe field parsed as an int, e.g. "-2|reason" gives -2 and "5" gives 5;
	 * a non-numeric first field throws NumberFormatException.
	 */
	private int getOrderStatus() {
		int orderStatus = orderData.order_s_n.contains("|") ? Integer
				.parseInt(orderData.order_s_n.split("\\|")[0]) : Integer
				.parseInt(orderData.order_s_n);
		return orderStatus;
	}

	/**
	 * Only the first character of checked_support picks the pay type, so it must be non-empty; for
	 * '1' it must also have fields [1] and [2], e.g. "1|A|T" formats A with the repayment label
	 * plus the formatted date from T.
	 */
	private void showPayType() {
		if ("0"
				.equals(orderData.checked_support
						.substring(0, 1))) {
			payTypeView
					.setText(getString(R.string.sup_line_order_paytype_yukuan));
		} else if ("1"
				.equals(orderData.checked_support
						.substring(0, 1))) {
			String endTime = DateUtils.formatDate(orderData.checked_support
					.split("\\|")[2]);
			String info = getString(R.string.sup_line_order_paytype_credit_huankuan)
					+ endTime;
			String value = String.format(
					getString(R.string.order_detail_credit_pay),
					orderData.checked_support.split("\\|")[1],
					info);
			payTypeView.setText(value);
		} else {
			payTypeView.setText(getString(R.string.unknown));
		}
	}

	/**
	 * Rebate is the sum of p_cashback times p_num kept in an int, e.g. rows (5, 2) and (0, 4) give
	 * 10; a zero total hides the rebate section.
	 */
	private void showRebate() {
		int totalBeat = 0;
		for (SupLineOrderMsgModel.SupOderPriceElement item : orderData.list) {
			totalBeat += item.p_cashback * item.p_num;
		}
		if (totalBeat == 0) {
			findViewById(R.id.llRebateContent).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.tvTotalBeat)).setText(String.format(
					getString(R.string.total_rebate), (double) totalBeat));
		}
	}

	/**
	 * Full redraw from orderData, run after each load and from the receiver; the right button is
	 * hidden first so a status that no longer allows edits loses it.
	 */
	private void renderOrder() {
		loadingHelper.hideRightButton();
		// Both the step highlight and the visibility rules read the status parsed from the first
		// field of order_s_n.
		highlightProcess(getOrderStatus());
		applyOrderStatus(getOrderStatus());
		orderIdView.setText(orderData.order_no);
		sendTimeView.setText(DateUtils.formatDate(orderData.send_teamtime));
		returnTimeView.setText(DateUtils.formatDate(orderData.return_time));
		productNameView.setText(orderData.name);
		// Clearing before addAll replaces the rows instead of appending them on a re-render.
		priceAdapter.clear();
		priceAdapter.addAll(orderData.list);
		visitorAdapter.clear();
		visitorAdapter.addAll(orderData.visitors_list);

		if (TextUtils.isEmpty(orderData.remark)) {
			remarkView.setText(getString(R.string.order_no_remark));
		} else {
			remarkView.setText(orderData.remark);
		}

		showPayType();
		showAgentInfo();
		showVisitorInfo();
		showTotals();
		showRebate();
		showDeposit();
		// Support codes are pipe-separated, e.g. "0|2" gives two tags while "1" gives one.
		typeTimesLayout.removeAllViews();
		if (orderData.support.contains("|")) {
			String[] supportTypes = orderData.support.split("\\|");
			for (String type : supportTypes) {
				addSupportTag(type);
			}
		} else {
			addSupportTag(orderData.support);
		}

		if (getOrderStatus() == 0 || getOrderStatus() == 1)
			loadingHelper.setRightButton(R.string.sup_modify_title, R.drawable.transparent,
					getResources().getColor(R.color.white));
	}

	/**
	 * A success with a null model or null data counts as a failure and shows the retry overlay;
	 * only a non-null payload reaches renderOrder.
	 */
	private HttpRequest.HttpCallback requestCallback = new HttpRequest.HttpCallback() {
		@Override
		public void onServiceError(int stateCode) {
			dataHelper.dismissLoading();
			AppUtils.logE(logTag, "serviceError " + stateCode);
			unregisterCloseReceiver();
		}

		@Override
		public void onResponseSuccess(String content) {
			overlayView.hide();
			findViewById(R.id.llEmpty).setVisibility(View.GONE);
			dataHelper.dismissLoading();
			AppUtils.logD(logTag, content);
			SupLineOrderMsgModel msgModel = AppUtils.parseJson(content,
					SupLineOrderMsgModel.class);
			if (msgModel != null && msgModel.data != null) {
				orderData = msgModel.data;
				renderOrder();
			} else {
				unregisterCloseReceiver();
			}
		}

		@Override
		public void onResponseError(int stateCode) {
			unregisterCloseReceiver();
			dataHelper.dismissLoading();
			AppUtils.logE(logTag, "responseError " + stateCode);
		}

		@Override
		public void onResolveDataError(Exception e) {
			unregisterCloseReceiver();
			dataHelper.dismissLoading();
			AppUtils.logE(logTag, "resolveDataError " + e.getMessage());
		}

		@Override
		public void onNoNetWork() {
			dataHelper.dismissLoading();
			AppUtils.logE(logTag, "noNetWorkError ");
			overlayView.showNoNetwork(null);
		}
	};

	/**
	 * The empty placeholder is shown and the deposit row hidden until a response arrives;
	 * showDeposit shows the row again when it applies.
	 */
	private void requestDetail() {
		findViewById(R.id.llEmpty).setVisibility(View.VISIBLE);
		findViewById(R.id.rlDingJin).setVisibility(View.GONE);
		dataHelper.request(ApiUrls.API_HOST + ApiUrls.SUP_LINE_ORDER_DETAIL,
				getRequestParams(BaseActivity.DataType.GetType), requestCallback, true,
				false);
	}

	/**
	 * Runs three switches on the same status (visibility, status text, tip text) and then the
	 * countdown; hiding all four views first means each redraw starts from a blank state.
	 */
	private void applyOrderStatus(int orderStatus) {
		statusView.setVisibility(View.GONE);
		opButtonLayout.setVisibility(View.GONE);
		countDownView.setVisibility(View.GONE);
		tipView.setVisibility(View.GONE);

		// Visible views by status: -1 and -2 show status and tip; 0 shows countdown, tip and the
		// action buttons; 2 shows status and tip; every other code shows only the status.
		switch (orderStatus) {
		case -1:
		case -2:
			statusView.setVisibility(View.VISIBLE);
			tipView.setVisibility(View.VISIBLE);
			break;

		case 0:
			countDownView.setVisibility(View.VISIBLE);
			tipView.setVisibility(View.VISIBLE);
			opButtonLayout.setVisibility(View.VISIBLE);
			break;

		case 2:
			statusView.setVisibility(View.VISIBLE);
			tipView.setVisibility(View.VISIBLE);

			break;

		default:
			statusView.setVisibility(View.VISIBLE);
			break;
		}

		switch (orderStatus) {
		case 1:
			statusView.setText(R.string.order_detail_status_confirm_wait_pay);
			break;

		case -3:
			statusView.setText(R.string.order_apply_refund_succ);
			break;

		case 4:
			statusView.setText(R.string.order_detail_pay_status_credit);
			break;

		case -2:
			statusView.setText(R.string.order_canceled);
			break;

		case 5:
			statusView.setText(R.string.order_complete);
			break;

		case -1:
			statusView.setText(R.string.order_detail_pay_status_faild);
			break;

		case 2:
			statusView.setText(R.string.order_detail_pay_status_dingjin);
			break;

		// Codes with no case of their own, such as 0 and 3, take this text; for 0 the status view
		// is hidden anyway.
		default:
			statusView.setText(R.string.order_detail_pay_status_info_all);
			break;
		}

		// For -1 and -2 the tip is the last pipe field, e.g. "-2|x|r" gives "r", and a value with
		// no pipe gives the whole string; status 2 needs a field [1].
		switch (orderStatus) {
		case -2:
			String[] cancelTips = orderData.order_s_n.split("\\|");
			String cancelTip = cancelTips[cancelTips.length - 1];
			tipView.setText(cancelTip);
			break;

		case -1:
			String[] failTips = orderData.order_s_n.split("\\|");
			String failTip = failTips[failTips.length - 1];
			tipView.setText(failTip);
			break;

		case 2:
			String dingJinTip = orderData.order_s_n.split("\\|")[1];
			tipView.setText(getString(R.string.sup_line_order_yukuan_tip)
					+ dingJinTip);
			break;

		default:
			tipView.setText(getString(R.string.sup_line_order_tip));
			break;
		}

		// Status 0 needs a field [1]; it and the current time in whole seconds go to
		// DateUtils.getRemainTime, and the digits of the result are colored.
		if (orderStatus == 0) {
			String mCurrentTimes = System.currentTimeMillis() / 1000 + "";
			String mCreateTime = orderData.order_s_n.split("\\|")[1];
			String remainFormatTime = DateUtils.getRemainTime(mCurrentTimes, mCreateTime);
			String dealTip = String.format(
					getString(R.string.sup_order_deal_count_down),
					remainFormatTime);
			countDownView.setText(highlightDigits(dealTip));
		}

	}

	/**
	 * Status 2 reads the deposit from field [2] and truncates it before multiplying, e.g.
	 * "2|t|150.8" with total_num 3 shows 150, 3 and 450.
	 */
	private void showDeposit() {
		if (getOrderStatus() == 2) {
			findViewById(R.id.rlDingJin).setVisibility(View.VISIBLE);
			double deposit = Double
					.parseDouble(orderData.order_s_n.split("\\|")[2]);
			String depositStr = String
					.format(getString(R.string.sup_order_detail_dingjin_price),
							(int) deposit, orderData.total_num,
							(int) deposit * orderData.total_num);
			marginView.setText(depositStr);
		} else {
			// Otherwise the deposit row shows only when support contains any '2' character,
			// checked_support starts with '0' and its last pipe field is all digits.
			if (orderData.support.contains("2")
					&& "0".equals(orderData.checked_support.substring(0, 1))) {
				String[] checkedInfo = orderData.checked_support.split("\\|");
				if (TextUtils
						.isDigitsOnly(checkedInfo[checkedInfo.length - 1])) {
					findViewById(R.id.rlDingJin).setVisibility(View.VISIBLE);
					int deposit = Integer
							.parseInt(checkedInfo[checkedInfo.length - 1]);
					String depositStr = String
							.format(getString(R.string.sup_order_detail_dingjin_price),
									deposit, orderData.total_num, deposit
											* orderData.total_num);
					marginView.setText(depositStr);
				}
			}

		}
	}

	/**
	 * Gives every character its own one-character span, green for digits and black otherwise, e.g.
	 * "left 12 min" colors only '1' and '2' green.
	 */
	private SpannableStringBuilder highlightDigits(String originText) {
		SpannableStringBuilder spanBuilder = new SpannableStringBuilder(
				originText);
		for (int i = 0; i < originText.length(); i++) {
			if (Character.isDigit(originText.charAt(i))) {
				spanBuilder.setSpan(new ForegroundColorSpan(getResources()
						.getColor(R.color.green)), i, i + 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				spanBuilder.setSpan(new ForegroundColorSpan(getResources()
						.getColor(R.color.black)), i, i + 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spanBuilder;
	}

	/**
	 * Every child of processLayout is cast to TextView, so the layout may only contain TextViews.
	 */
	private void resetProcessColors() {
		// 重置所有颜色
		for (int i = 0; i < processLayout.getChildCount(); i++) {
			TextView tv = (TextView) processLayout.getChildAt(i);
			tv.setTextColor(getResources()
					.getColor(R.color.text_order_deep_gray));
		}
	}

	/**
	 * Colors steps orange in layout order and stops after the one whose text matches the status's
	 * step, so earlier steps stay orange and later ones gray; if no text matches, every step ends
	 * orange.
	 */
	private void highlightProcess(int orderStatus) {
		resetProcessColors();
		for (int i = 0; i < processLayout.getChildCount(); i++) {
			TextView tv = (TextView) processLayout.getChildAt(i);
			String text = tv.getText().toString();
			tv.setTextColor(getResources().getColor(R.color.text_orange));
			if (text.equals(getProcessStepText(orderStatus))) {
				break;
			}
		}
	}

	/**
	 * Maps 1 to supplier confirm; 2, 3 and 4 to the payment step; 5 to complete; any other code,
	 * including 0 and negative ones, to submit order.
	 */
	private String getProcessStepText(int orderStatus) {
		String stepText;
		if (orderStatus == 1) {
			stepText = getString(R.string.order_detail_gong_ying_confirm);
		} else if (orderStatus == 2 || orderStatus == 3 || orderStatus == 4) {
			stepText = getString(R.string.order_detail_pay_str);
		} else if (orderStatus == 5) {
			stepText = getString(R.string.order_detail_pay_status_complete);
		} else {
			stepText = getString(R.string.submit_order);
		}

		return stepText;
	}

	private void showConfirmDialog() {
		new ConfirmDialog2(this).create(
				getString(R.string.sup_confirm_sub_line_order_tip),
				new ConfirmDialog2.ConfirmListener() {

					@Override
					public void onCancel() {

					}

					@Override
					public void onConfirm() {
						// GetType1 selects the params with flag "1", which is the only difference
						// from the detail request.
						dataHelper.request(ApiUrls.API_HOST + ApiUrls.SUP_LINE_ORDER_CONFIRM,
								getRequestParams(BaseActivity.DataType.GetType1),
								confirmCallback, true, false);
					}
				}).show();
	}

	/**
	 * On success the activity broadcasts status "1" to its own receiver, which rewrites the status
	 * in place and redraws; failures only close the loading state and log.
	 */
	private HttpRequest.HttpCallback confirmCallback = new HttpRequest.HttpCallback() {

		@Override
		public void onServiceError(int stateCode) {
			dataHelper.dismissLoading();
			AppUtils.logD(logTag, "serviceError");
		}

		@Override
		public void onResponseSuccess(String content) {
			dataHelper.dismissLoading();
			AppUtils.logD(logTag, "responseSuccessed " + content);
			Intent i = new Intent(MOD_SUP_LINE_ORDER_IN_DETAIL);
			i.putExtra("order_status", "1");
			sendBroadcast(i);
		}

		@Override
		public void onResponseError(int stateCode) {
			dataHelper.dismissLoading();
			AppUtils.logD(logTag, "responseError");
		}

		@Override
		public void onResolveDataError(Exception e) {
			dataHelper.dismissLoading();
			AppUtils.logD(logTag, "resolveDataError");
		}

		@Override
		public void onNoNetWork() {
			dataHelper.dismissLoading();
			AppUtils.logD(logTag, "noNetWorkError");
		}
	};
	/**
	 * Action both sent and received inside this activity; the API 33+ registration is not
	 * exported, so on those versions only this app's broadcasts reach the receiver.
	 */
	private static final String MOD_SUP_LINE_ORDER_IN_DETAIL = "action_mod_sup_line_order_in_detail";

	/**
	 * GetType gives uid and order_no, GetType1 adds flag "1", and any other type gives an empty
	 * map.
	 */
	@Override
	public Map<String, String> getRequestParams(BaseActivity.DataType reqType) {
		Map<String, String> logiInfo = new HashMap<String, String>();
		if (reqType == BaseActivity.DataType.GetType) {
			logiInfo.put("uid", UserSession.UserInfo.uid);
			logiInfo.put("order_no", orderNo);
		}
		if (reqType == BaseActivity.DataType.GetType1) {
			logiInfo.put("uid", UserSession.UserInfo.uid);
			logiInfo.put("order_no", orderNo);
			logiInfo.put("flag", "1");
		}
		return logiInfo;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.tvConfirm:
			showConfirmDialog();
			break;

		case R.id.tvSetInvalid:
			Intent intent = new Intent(
					SupplierLineOrderDetailActivity.this,
					SupLineOrderInvalidActivity.class);
			intent.putExtra("order_no", orderNo);
			AppUtils.launchActivity(SupplierLineOrderDetailActivity.this, intent);
			break;

		case R.id.ivCall:
			// The phone is the second pipe field of agent and is dialed only when it is all
			// digits.
			String tel = orderData.agent.split("\\|")[1];
			if (TextUtils.isDigitsOnly(tel)) {
				AppUtils.callPhone(tel, (Context) SupplierLineOrderDetailActivity.this);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * One intent may carry several extras; they are handled in order "mData", then "refresh", then
	 * "order_status", each independently.
	 */
	private void registerModifyReceiver() {
		modifyReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				AppUtils.logD(logTag, "mod sup line order in detail");
				if (MOD_SUP_LINE_ORDER_IN_DETAIL.equals(intent.getAction())) {
					// A modified order replaces orderData in place, and its new count and price
					// are rebroadcast to the list together with the position.
					if (intent.hasExtra("mData")) {
						orderData = (SupLineOrderMsgModel.SupLineOrderMsgData) intent
								.getSerializableExtra("mData");
						renderOrder();
						Intent i = new Intent("action_mod_line_order_int_list");
						i.putExtra("pos", position);
						i.putExtra("num", orderData.total_num);
						i.putExtra("price", orderData.total_price);
						sendBroadcast(i);
					}
					if (intent.hasExtra("refresh")) {
						requestDetail();
					}
					// The new code replaces only the first character of order_s_n, and a reason is
					// added as a new last field, e.g. "0|123" with -2 and reason "r" gives
					// "-2|123|r", whose tip then reads "r".
					if (intent.hasExtra("order_status")) {
						int orderStatus = Integer.parseInt(intent
								.getStringExtra("order_status"));
						orderData.order_s_n = orderStatus
								+ orderData.order_s_n.substring(1,
										orderData.order_s_n.length());
						if (intent.hasExtra("reason")) {
							orderData.order_s_n += "|"
									+ intent.getStringExtra("reason");
						}
						priceAdapter.clear();
						renderOrder();
						Intent i = new Intent("action_mod_line_order_int_list");
						i.putExtra("pos", position);
						i.putExtra("order_status", orderStatus);
						sendBroadcast(i);
					}
				}
			}
		};
		if (modifyReceiver != null) {
			IntentFilter filter = new IntentFilter(MOD_SUP_LINE_ORDER_IN_DETAIL);
			// Android 13 added the export flag for runtime receivers; RECEIVER_NOT_EXPORTED keeps
			// broadcasts from other apps out.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(modifyReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(modifyReceiver, filter);
			}
		}
	}

	/**
	 * Unregisters the receiver from onCreate so it does not outlive the activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(modifyReceiver);
	}

}
