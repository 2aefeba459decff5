/*
 * Shows the detail page of a line order. It requests the order detail from the server for the
 * order number in the launching Intent, then fills the price rows, rebate rows, status text,
 * pay-type chips and appraisal from the parsed model. onCreate binds the views and reads the
 * Intent, which decides the entry source, before it builds the loading dialog, title bar, adapters
 * and listeners and sends the first request. Every successful detail response runs one fixed chain
 * that writes shared fields (orderStatus, applyStatus, totalPrice, deposit, totalNum, payType);
 * the pay buttons read those fields later. A pay request goes through pay() and payCallback, which
 * either shows a low-balance dialog or reloads the detail; a refresh broadcast and a 101/123
 * activity result also reload it.
 */
package com.pelrirex.xunjia.common.purchase.mypurchase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.customviews.FullDisplayListView;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.ui.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.ui.WebviewActivity;
import com.pelrirex.xunjia.common.frame.ui.dialog.AgreeDialog;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AnimUtils;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog2;
import com.pelrirex.xunjia.common.frame.utils.DateUtils;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.purchase.PurchaseMain;
import com.pelrirex.xunjia.common.purchase.ShelvesNoteActivity;
import com.pelrirex.xunjia.common.purchase.entities.purchase.OrderDetailModel;
import com.pelrirex.xunjia.common.purchase.entities.purchase.OrderPriceElement;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LineOrderDetailActivity extends Activity implements OnClickListener {

	/**
	 * Starts at 1. updatePayButton overwrites it with 4, 1 or 2, and updateStatusView sets 5 when
	 * orderStatus is 4; the pay button's click handler branches on the result.
	 */
	private int payType = 1;// 付款方式 1全款 2定金 4授信 5授信还款
	/**
	 * Filled from the server in updateApplyStatus. That call runs before fillOrderInfo, so
	 * updateStatusView case 4 sees the current value when it decides whether to hide the repayment
	 * button.
	 */
	private int applyStatus = 0;// 申请退款或者取消授信订单的状态
	/**
	 * Stays empty if the Intent has no "order_no" extra, and that value is still sent as the
	 * order_no parameter by both requests.
	 */
	private String orderNo = "";
	private int orderStatus = 0;// 订单状态
	// 订单总金额
	double totalPrice = 0;
	// 该笔支付所用的金额
	double payAmount = 0;
	// 定金金额
	double deposit = 0;
	// 总人数
	int totalNum = 0;
	/**
	 * Kept as fromOrderList when the Intent has no "FromEnum" extra.
	 */
	private OrderSource orderSource = OrderSource.fromOrderList;
	private BaseListAdapter<OrderPriceElement> priceAdapter;
	/**
	 * Fed the same price list as priceAdapter, but renders the cashback per person instead of the
	 * settlement total.
	 */
	private BaseListAdapter<OrderPriceElement> rebateAdapter;
	/**
	 * Null until the first successful response. showNetworkErrorIfEmpty and showTotalRebate check
	 * it for that reason.
	 */
	private OrderDetailModel orderDetail;
	private LoadingDialog loadingDialog;

	private TitleBar titleBar;
	private LinearLayout alertLayout;
	private TextView payButton;
	private FullDisplayListView priceList;
	private FullDisplayListView rebateList;
	private LinearLayout emptyLayout;
	private LinearLayout networkErrorLayout;
	private RelativeLayout progressLayout;
	private LinearLayout bottomLayout;
	private TextView successText;
	private TextView cancelText;
	private TextView payStatusText;
	private TextView typeTimeText;
	private TextView travelText;
	private TextView refundText;
	private TextView applyStatusText;
	private LinearLayout travelAndRefundLayout;
	private LinearLayout depositLayout;
	private LinearLayout operateLayout;
	private LinearLayout typeTimesLayout;
	private TextView visitorNameText;
	private TextView visitorMobileText;
	private TextView checkLineDetailText;

	private TextView totalRebateText;

	// 订单来源（列表/预订结果）
	public enum OrderSource {
		/**
		 * fromReserve shows the success text and the bottom bar; fromOrderList hides both and gets
		 * the detail title.
		 */
		fromOrderList, fromReserve,
	}

	/**
	 * 用于刷新订单详情的广播
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("ACTION_REFRESH_LINE_ORDER_DETAIL".equals(action)) {
				loadOrderDetail();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the views exist. Receivers registered without a handler run on the
		// main thread, so onReceive cannot fire until onCreate has returned and loadingDialog is
		// set.
		registerRefreshReceiver();
		setContentView(R.layout.activity_line_order);
		bindViews();
		// Must follow bindViews because it toggles successText and progressLayout. It must precede
		// initLoading and initTitleBar, which branch on the orderSource it sets.
		parseIntent();
		initLoading();
		initTitleBar();
		initPriceList();
		initRebateAdapter();
		setListeners();
		loadOrderDetail();
		// initLoading made operateLayout visible for fromOrderList; this line hides it again, so
		// it ends up hidden for both sources.
		operateLayout.setVisibility(View.GONE);
	}

	/**
	 * Each rebate row shows the price type and "cashback/person×count". For example, p_cashback
	 * "20" with p_settlement_num 3 renders as "20/<person>×3".
	 */
	private void initRebateAdapter() {
		rebateAdapter = new BaseListAdapter<OrderPriceElement>(this,
				R.layout.item_order_prices) {

			// One buffer is shared by every row this adapter binds, so bind empties it first;
			// without that, text from the previous row would be prefixed.
			StringBuffer buffer = new StringBuffer();

			@Override
			protected void convert(ViewHolder holder, OrderPriceElement priceItem,
									int position) {
				bind(holder, priceItem);

			}

			private void bind(ViewHolder holder, OrderPriceElement priceItem) {
				holder.setText(R.id.tvPriceType, priceItem.p_type);
				buffer.delete(0,buffer.length());
				// 返利金额/人×人数
				buffer.append(priceItem.p_cashback).append("/")
						.append(getString(R.string.ticket_person))
						.append("×").append(priceItem.p_settlement_num);
				holder.setText(R.id.tvTotalPrice, buffer.toString());
			}
		};

		rebateList.setAdapter(rebateAdapter);

	}

	/**
	 * The extra keys here must match the ones parseIntent reads. The enum travels as a
	 * Serializable extra.
	 */
	public static Intent newIntent(Context context, String orderNo, OrderSource orderSource) {
		Intent intent = new Intent(context, LineOrderDetailActivity.class);
		intent.putExtra("order_no", orderNo);
		intent.putExtra("FromEnum", orderSource);
		return intent;
	}

	/**
	 * Reads the source first, then the order number for either source. For fromReserve with an
	 * order number it also broadcasts the close action and hides the progress overlay.
	 */
	private void parseIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra("FromEnum")) {
				// The cast assumes the "FromEnum" extra holds an OrderSource, as newIntent puts
				// it.
				orderSource = (OrderSource) intent
						.getSerializableExtra("FromEnum");
			}
		}
		switch (orderSource) {
		// 从订单列表进入
		case fromOrderList:
			if (intent != null) {
				if (intent.hasExtra("order_no")) {
					orderNo = intent.getStringExtra("order_no");
				}
			}
			successText.setVisibility(View.GONE);
			break;
		// 从预订来源进入
		case fromReserve:
			if (intent != null) {
				if (intent.hasExtra("order_no")) {
					orderNo = intent.getStringExtra("order_no");
					Intent broadcast = new Intent();
					broadcast.setAction("com.pelrirex.xunjia.common.purchase.OrderBaseActivity.CLOSE");
					sendBroadcast(broadcast);
					progressLayout.setVisibility(View.GONE);
				}
			}
			successText.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void bindViews() {
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);
		payButton = (TextView) findViewById(R.id.tvPay);
		priceList = (FullDisplayListView) findViewById(R.id.fdlvPrice);
		emptyLayout = (LinearLayout) findViewById(R.id.llEmpty);
		networkErrorLayout = (LinearLayout) findViewById(R.id.llWarnNetworkError);
		progressLayout = (RelativeLayout) findViewById(R.id.rlProgress);
		bottomLayout = (LinearLayout) findViewById(R.id.llBottom);
		successText = (TextView) findViewById(R.id.tvSuccess);

		totalRebateText = (TextView) findViewById(R.id.tvTotalBeat);
		rebateList = (FullDisplayListView) findViewById(R.id.lvbebate);

		cancelText = (TextView) findViewById(R.id.tvCancel);
		payStatusText = (TextView) findViewById(R.id.tvPayStatus);
		typeTimeText = (TextView) findViewById(R.id.tvTypeTimeInfo);
		travelText = (TextView) findViewById(R.id.tvTravel);
		refundText = (TextView) findViewById(R.id.tvRefund);
		applyStatusText = (TextView) findViewById(R.id.tvApplyStatus);
		travelAndRefundLayout = (LinearLayout) findViewById(R.id.llTravelAndRefund);
		depositLayout = (LinearLayout) findViewById(R.id.llAlreadyPayDingJin);
		operateLayout = (LinearLayout) findViewById(R.id.llOperate);
		typeTimesLayout = (LinearLayout) findViewById(R.id.llTypeTimes);
		visitorNameText = (TextView) findViewById(R.id.tvVisitorName);
		visitorMobileText = (TextView) findViewById(R.id.tvVisitorMobile);

		checkLineDetailText = (TextView) findViewById(R.id.tvCheckLineDetail);
	}

	/**
	 * The right icon opens ShelvesNoteActivity with the RESERVATION note type. The title text
	 * depends on the entry source.
	 */
	private void initTitleBar() {
		titleBar = new TitleBar(this, new TitleBar.TitleBarListener() {

			@Override
			public void onRightClick() {
				Intent intent = new Intent(LineOrderDetailActivity.this,
						ShelvesNoteActivity.class);
				intent.putExtra("com.pelrirex.xunjia.KEY_NOTE_TYPE",
						ShelvesNoteActivity.NoteType.RESERVATION);
				AppUtils.openPage(LineOrderDetailActivity.this, intent);
			}
		});

		if (orderSource == OrderSource.fromReserve) {
			titleBar.setTitle(getResources().getString(R.string.mypurchase_line_order_activity));
		} else {
			titleBar.setTitle(getResources().getString(R.string.mypurchase_line_order_detail_activity));
		}
		titleBar.setRightIcon(R.drawable.send_rules);
		// Paint.setFlags replaces every paint flag, which drops anti-aliasing; the next line turns
		// it back on.
		checkLineDetailText.getPaint().setFlags(
				Paint.UNDERLINE_TEXT_FLAG);
		checkLineDetailText.getPaint().setAntiAlias(true);
	}

	/**
	 * emptyLayout stays visible until orderCallback.onSuccess hides it. The bottom bar and operate
	 * area are toggled per source.
	 */
	private void initLoading() {
		loadingDialog = new LoadingDialog(this,
				getString(R.string.loading));
		loadingDialog.setAlertView(alertLayout);
		emptyLayout.setVisibility(View.VISIBLE);
		switch (orderSource) {
		case fromOrderList:
			bottomLayout.setVisibility(View.GONE);
			operateLayout.setVisibility(View.VISIBLE);
			break;
		case fromReserve:
			bottomLayout.setVisibility(View.VISIBLE);
			operateLayout.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Row title is the type and count filled into a format string. The compound drawables are
	 * cleared because both lists inflate the same row layout. setPriceItem writes the row total.
	 */
	private void initPriceList() {
		priceAdapter = new BaseListAdapter<OrderPriceElement>(this,
				R.layout.item_order_prices) {

			@Override
			protected void convert(ViewHolder holder, OrderPriceElement priceItem,
								   int position) {
				String title = String.format(
						getString(R.string.order_detail_price_type),
						priceItem.p_type, priceItem.p_settlement_num);
				final TextView priceView = (TextView) holder.getView(R.id.tvTotalPrice);
				priceView.setCompoundDrawables(null, null, null, null);
				holder.setText(R.id.tvPriceType, title);
				setPriceItem(priceItem, holder);
			}
		};
		priceList.setAdapter(priceAdapter);
	}

	/**
	 * Needs orderDetail from a successful load, since the finance payment URL comes from it.
	 */
	private void gotoFinancePage() {
		Intent intent = WebviewActivity.createIntent(this,
				orderDetail.data.finance_payment_url, 1);
		AppUtils.openPage(this, intent);
	}


	private void setListeners() {
		applyStatusText.setOnClickListener(this);
		checkLineDetailText.setOnClickListener(this);
		payButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Analytics.onEvent(LineOrderDetailActivity.this, "XPurchase", "线路预订页的支付按钮");
				// payAmount defaults to the full total. Only payType 2 swaps the message and
				// amount to the deposit: for example, deposit 300 gives a 300 message and
				// payAmount 300.
				String message = String.format(
						getString(R.string.order_detail_pay_dlg_tip),
						totalPrice);
				payAmount = totalPrice;
				switch (payType) {
				case 1:
					AppUtils.logInfo(message, "onClick 全款支付");
					break;
				case 2:
					AppUtils.logInfo(message, "onClick 定金支付");
					message = String.format(
							getString(R.string.order_detail_pay_dlg_tip),
							deposit);
					payAmount = deposit;
					break;
				case 4:
					AppUtils.logInfo(message, "onClick 授信支付");
					break;
				case 5:
					AppUtils.logInfo(message, "onClick 授信还款");
					break;
				}

				// Only payType 4, or any value other than 1, 2 and 5, reaches the confirm dialog
				// and the pay API. Full, deposit and repayment all open the finance web page
				// instead.
				if (payType != 2 && payType != 1 && payType != 5) {
					showPayConfirm(message, payType);
				} else {
					gotoFinancePage();
				}

			}
		});
		findViewById(R.id.tvPayBalance).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Analytics.onEvent(LineOrderDetailActivity.this, "XPurchase", "线路预订页的支付余款按钮");
						// Balance due is total minus deposit; total 1000 with deposit 300 gives
						// 700. That becomes payAmount before the finance page opens.
						double money = totalPrice - deposit;
						String message = String.format(
								getString(R.string.order_detail_pay_dlg_tip),
								money);
						payAmount = money;
						gotoFinancePage();
					}
				});
		findViewById(R.id.tvContinueBuy).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Analytics.onEvent(LineOrderDetailActivity.this, "XPurchase", "线路预订成功后的“继续采购”");
						AppUtils.finishToHome(LineOrderDetailActivity.this);
					}
				});
		findViewById(R.id.tvSeeOrderList).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Analytics.onEvent(LineOrderDetailActivity.this, "XPurchase", "查看我的订单”按钮");
						// Opens the purchase list with argument 0, then returns toward home.
						Intent intent = MyPurchaseActivity.createIntent(LineOrderDetailActivity.this, 0);
						AppUtils.openPage(LineOrderDetailActivity.this, intent);
						AppUtils.finishToHome(LineOrderDetailActivity.this);
					}
				});
	}

	/**
	 * The pay request is sent only from onConfirm. payMethod is final so the anonymous listener
	 * can capture it.
	 */
	private void showPayConfirm(String message, final int payMethod) {
		ConfirmDialog2 dialog = new ConfirmDialog2(this);
		dialog.confirm(message, new ConfirmDialog2.ConfirmListener() {

			@Override
			public void onConfirm() {

				Analytics.onEvent(LineOrderDetailActivity.this, "XPurchase", "线路预订页的支付确认按钮");
				pay(payMethod);
			}

			@Override
			public void onCancel() {
				Analytics.onEvent(LineOrderDetailActivity.this, "XPurchase", "线路预订页的支付取消按钮");
			}

		}).show();
	}

	/**
	 * Clearing before addAll keeps reloads from duplicating rows. Both lists are filled from the
	 * same data.price.list.
	 */
	private void refreshPrices(OrderDetailModel orderDetailModel) {
		priceAdapter.clear();
		priceAdapter.addAll(orderDetailModel.data.price.list);
		rebateAdapter.clear();
		rebateAdapter.addAll(orderDetailModel.data.price.list);
	}

	/**
	 * 根据订单状态更新状态显示
	 */
	private void updateStatusView() {
		int currentStatus = orderStatus;
		travelAndRefundLayout.setVisibility(View.GONE);
		depositLayout.setVisibility(View.GONE);
		switch (currentStatus) {
		case 0:
			typeTimeText.setText(getString(R.string.order_detail_type_second_info));
			payStatusText.setVisibility(View.GONE);
			findViewById(R.id.tvPay).setVisibility(View.GONE);
			break;
		case 1:
			typeTimeText.setText(getString(R.string.order_detail_type_jishi_info));
			payStatusText.setVisibility(View.GONE);
			break;
		case 2:
			depositLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.tvPay).setVisibility(View.GONE);
			// Remaining amount, for example 1000 − 300 = 700, shown with the total-price format.
			double left = totalPrice - deposit;
			TextView text = (TextView) findViewById(R.id.tvSurplus);
			text.setText(String.format(getString(R.string.order_detail_total_price), left));
			payStatusText.setText(getString(R.string.order_detail_pay_status_dingjin));
			break;
		case 3:  // 全额支付
			payStatusText.setVisibility(View.VISIBLE);
			payStatusText.setText(getString(R.string.order_detail_pay_status_info_all));
			findViewById(R.id.tvPay).setVisibility(View.GONE);
			typeTimeText.setVisibility(View.GONE);
			break;
		case 4:   // 授信支付
			typeTimeText.setVisibility(View.GONE);
			payStatusText.setVisibility(View.VISIBLE);
			payStatusText.setText(getString(R.string.order_detail_pay_status_credit));
			payButton.setText(getString(R.string.order_detail_btn_repayment_immediately));
			// Switching to 5 makes updatePayButton, which runs next, keep the repayment label. It
			// also makes a click open the finance page.
			payType = 5;
			if (applyStatus != 0) {
				payButton.setVisibility(View.GONE);
			}
			break;
		case 5: // 订单已完成
			findViewById(R.id.tvPay).setVisibility(View.GONE);
			typeTimeText.setVisibility(View.GONE);
			payStatusText.setText(getString(R.string.order_detail_pay_status_complete));
			break;
		case -1:
			payStatusText.setText(getString(R.string.order_detail_pay_status_faild));
			typeTimeText.setVisibility(View.GONE);
			findViewById(R.id.tvPay).setVisibility(View.GONE);
			break;
		case -2:  // 订单已取消
			// Reads the reason id from the loaded model. showCancelReason also hides the pay
			// button.
			showCancelReason(orderDetail.data.cancel_order_reason_id);
			travelText.setVisibility(View.GONE);
			refundText.setVisibility(View.GONE);
			break;
		case -3:
			payStatusText.setVisibility(View.VISIBLE);
			payStatusText.setText(getString(R.string.order_detail_pay_status_info_all));
			findViewById(R.id.tvPay).setVisibility(View.GONE);
			typeTimeText.setVisibility(View.GONE);
			break;
		}
	}



	/**
	 * Order matters. calcTotals sets totalNum and totalPrice before addTypeTimeView computes the
	 * deposit and before updateStatusView reads both. updateStatusView runs before updatePayButton
	 * so a payType of 5 takes precedence.
	 */
	private void fillOrderInfo(OrderDetailModel orderDetailModel) {
		calcTotals();

		TextView orderId = (TextView) findViewById(R.id.tvOrderId);
		orderId.setText(orderNo);
		TextView productName = (TextView) findViewById(R.id.tvProductName);
		productName.setText(orderDetailModel.data.product_name);

		TextView businessTel = (TextView) findViewById(R.id.tvPhone);
		businessTel.setText(orderDetailModel.data.business_phone);
		TextView businessContact = (TextView) findViewById(R.id.tvContact);
		businessContact.setText(orderDetailModel.data.business_contact);

		fillPayType(orderDetailModel);

		TextView sendTime = (TextView) findViewById(R.id.tvSendTime);
		sendTime.setText(orderDetailModel.data.send_teamtime);
		TextView returnTime = (TextView) findViewById(R.id.tvReturnTime);
		returnTime.setText(orderDetailModel.data.return_time);
		visitorNameText.setText(orderDetailModel.data.visitors_name);
		visitorMobileText.setText(orderDetailModel.data.visitors_mobile);
		// Clears the chips from any earlier load so a reload does not stack them. type_time is a
		// comma-separated list of codes, for example "0,2" gives two chips.
		typeTimesLayout.removeAllViews();
		if (orderDetailModel.data.type_time.contains(",")) {
			String[] typeTimes = orderDetailModel.data.type_time.split(",");
			for (String string : typeTimes) {
				addTypeTimeView(string);
			}
		} else {
			addTypeTimeView(orderDetailModel.data.type_time);
		}
		updateStatusView();
		updatePayButton();
		showTotalRebate();
	}

	/**
	 * 显示返利的总金额
	 */
	private void showTotalRebate() {
		try {
			if (orderDetail != null) {
				List<OrderPriceElement> list = orderDetail.data.price.list;
				double totalRebate = 0;
				for (OrderPriceElement orderPriceElement : list) {
					double rebate = Double.valueOf(orderPriceElement.p_cashback);
					totalRebate += (rebate * orderPriceElement.p_settlement_num);
				}
				totalRebateText.setText(String.format(getString(R.string.total_rebate), totalRebate));
				// Tests the integer part, so any total below 1, for example 0.5, also hides the
				// rebate section.
				if ((int) totalRebate == 0) {
					findViewById(R.id.llRebateContent).setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			AppUtils.logError("LineOrderDetailActivity", ""+e);
		}
	}


	/**
	 * 在确认状态改变后，更新支付的状态
	 */
	private void updatePayButton() {
		if (orderDetail.data != null) {
			if (payType == 5) {
				payButton.setText(getString(R.string.order_detail_btn_repayment_immediately));
			} else if ("1".equals(orderDetail.data.credit)) {
				payButton.setText(getString(R.string.order_detail_btn_pay_credit_immediately));
				payType = 4;
			} else if ("0".equals(orderDetail.data.margin)) {
				payButton.setText(getString(R.string.order_detail_btn_pay_immediately));
				payType = 1;
			} else {
				payButton.setText(getString(R.string.order_detail_btn_pay_DingJin));
				payType = 2;
			}
		}
	}

	private void addTypeTimeView(String typeString) {
		TextView textView = new TextView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = AppUtils.dp2px(this, 6);
		textView.setPadding(AppUtils.dp2px(this, 6),
				AppUtils.dp2px(this, 2),
				AppUtils.dp2px(this, 6),
				AppUtils.dp2px(this, 2));
		textView.setBackgroundColor(getResources().getColor(
				R.color.bg_orange_fragment_tab_selected));
		textView.setLayoutParams(params);
		textView.setTextColor(getResources().getColor(R.color.white));
		textView.setTextSize(12);

		// Set before the switch so a code outside 0–3 keeps this first label. Integer.parseInt
		// throws NumberFormatException on non-numeric input.
		textView.setText(getString(R.string.order_detail_confirm_jishi));
		switch (Integer.parseInt(typeString)) {
		case 0:
			textView.setText(getString(R.string.order_detail_confirm_jishi));
			break;
		case 1:
			textView.setText(getString(R.string.order_detail_confirm_second));
			break;
		case 2:
			textView.setText(getString(R.string.two_pay));
			findViewById(R.id.rlDingJin).setVisibility(View.VISIBLE);
			// margin is a per-person amount. For example, "50.5" with totalNum 4 gives a deposit
			// of 202.0, which is shown with both factors on tvMargin.
			double dingjin = Double.parseDouble(orderDetail.data.margin);
			deposit = totalNum * dingjin;
			String margin = String.format(
					getString(R.string.order_detail_dingjin_price), dingjin,
					totalNum, deposit);
			TextView textViewmargin = (TextView) findViewById(R.id.tvMargin);
			textViewmargin.setText(margin);
			break;
		case 3:
			textView.setText(getString(R.string.order_detail_type_credit_pay));
			break;
		}
		typeTimesLayout.addView(textView);
	}

	/**
	 * Row total is people × settlement price plus rooms × room price. For example, 100×3 + 1×80 =
	 * 380.
	 */
	private void setPriceItem(OrderPriceElement priceItem,
			ViewHolder holder) {
		double price = Double.parseDouble(priceItem.p_settlement);
		int num = priceItem.p_settlement_num;
		double roomPrice = Double.parseDouble(priceItem.p_room);
		int roomNum = priceItem.p_room_num;
		double total_amount = price * num + roomNum * roomPrice;
		String total_price = String.format(
				getString(R.string.order_detail_total_price), total_amount);
		holder.setText(R.id.tvTotalPrice, total_price);

	}

	/**
	 * Sets the totalNum and totalPrice fields that later steps read. The String named totalNum
	 * below is a local that shadows the field after the field was assigned.
	 */
	private void calcTotals() {
		List<OrderPriceElement> list = orderDetail.data.price.list;
		int total_num = 0;

		for (OrderPriceElement element : list) {
			total_num += element.p_settlement_num;
		}
		totalNum = total_num;
		totalPrice = Double.parseDouble(orderDetail.data.total_amount);

		String totalNum = String.format(getString(R.string.order_detail_all_num), total_num);
		TextView numView = (TextView) findViewById(R.id.tvAllNum);
		numView.setText(totalNum);

		String allPrice = String.format(
				getString(R.string.order_detail_total_price), totalPrice);
		TextView priceView = (TextView) findViewById(R.id.tvAllPrice);
		priceView.setText(allPrice);
	}


	/**
	 * Every outcome hides the loading dialog. Only onSuccess can lead to a reload or the
	 * low-balance dialog; the other callbacks just log.
	 */
	HttpRequest.HttpCallback payCallback = new HttpRequest.HttpCallback() {

		@Override
		public void onServiceError(int code) {
			loadingDialog.hide();
			AppUtils.logInfo("LineOrderDetailActivity",
					"支付接口返回： serviceError");
		}

		@SuppressLint("ResourceAsColor")
		private void showLowBalanceDialog(final int status) {
			final AgreeDialog dialog = new AgreeDialog(LineOrderDetailActivity.this);
			String title = getString(R.string.low_balance_title);
			SpannableStringBuilder ssb = new SpannableStringBuilder(title);
			// Both spans cover the last 16 characters of the title string: a hint color and a 14dp
			// size.
			ssb.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.text_hint)), title.length() - 16,
					title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			ssb.setSpan(new AbsoluteSizeSpan(14, true), title.length() - 16,
					title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			dialog.setTitleText(ssb);
			dialog.setCancelTextRes(R.string.low_balance_cancel);
			dialog.setOkTextRes(R.string.low_balance_ok);
			dialog.setOkTextColor(R.color.xinxin_blue_color);
			dialog.getOkLayout().setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Sets the slide transition, then opens the finance home page in the web view
					// and dismisses the dialog.
					AnimUtils.setTransition(R.anim.slide_in_right, R.anim.alpha_out_left);
					Intent intent = WebviewActivity.createIntent(
							LineOrderDetailActivity.this,
							ApiUrls.webHost + "/finance/home",
							1);
					LineOrderDetailActivity.this.startActivity(intent);
					dialog.dismiss();
				}
			});
			dialog.show();
		}

		@Override
		public void onSuccess(String response) {
			loadingDialog.hide();
			AppUtils.logInfo("LineOrderDetailActivity", "支付接口返回： " + response);
			try {
				JSONObject jsonObj = new JSONObject(response);
				// optInt returns 0 when "status" is missing or not numeric, so that case takes the
				// reload path. Status 11 shows the low-balance dialog.
				int status = jsonObj.optInt("status", 0);
				if (status == 11) {
					showLowBalanceDialog(status);
				} else {
					loadOrderDetail();
				}
			} catch (JSONException e) {
				AppUtils.logError("LineOrderDetailActivity", "responseSuccessed " + e );
			}
		}

		@Override
		public void onResponseError(int code) {
			loadingDialog.hide();
			AppUtils.logInfo("LineOrderDetailActivity", "支付接口返回： responseError"+code);
		}

		@Override
		public void onDataError(Exception e) {
			loadingDialog.hide();
			AppUtils.logInfo("LineOrderDetailActivity", "支付接口返回： resolveDataError"+e.getMessage());
		}

		@Override
		public void onNoNetwork() {
			loadingDialog.hide();
			AppUtils.logInfo("LineOrderDetailActivity", "支付接口返回： noNetWorkError");
		}
	};

	/**
	 * Requires UserSession.userInfo to be set. pay_method carries the payType chosen in the click
	 * handler.
	 */
	private void pay(int payMethod) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", UserSession.userInfo.uid);
		params.put("order_no", orderNo);
		params.put("pay_method", "" + payMethod);
		loadingDialog.request(ApiUrls.apiBase + ApiUrls.payPath, params,
				payCallback, true, false);
	}

	/**
	 * emptyLayout is shown again on each reload and hidden only by orderCallback.onSuccess.
	 */
	private void loadOrderDetail() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", UserSession.userInfo.uid);
		params.put("order_no", orderNo);
		loadingDialog.request(ApiUrls.apiBase + ApiUrls.orderDetailPath,
				params, orderCallback, true, false);
		emptyLayout.setVisibility(View.VISIBLE);
	}

		/**
		 * Each failure path hides the dialog and shows the network error only when no detail has
		 * loaded yet, so a failed refresh keeps the last data on screen.
		 */
		HttpRequest.HttpCallback orderCallback = new HttpRequest.HttpCallback() {

		@Override
		public void onServiceError(int code) {
			AppUtils.logInfo("LineOrderDetailActivity","获取订单详情： serviceError");
			loadingDialog.hide();
			showNetworkErrorIfEmpty();
		}

		@Override
		public void onNoNetwork() {
			AppUtils.logInfo("LineOrderDetailActivity", "获取订单详情： noNetWorkError");
			loadingDialog.hide();
			showNetworkErrorIfEmpty();
		}

		@Override
		public void onDataError(Exception e) {
			AppUtils.logInfo("LineOrderDetailActivity","获取订单详情： resolveDataError"+e.getMessage());
			loadingDialog.hide();
			showNetworkErrorIfEmpty();
		}

		@Override
		public void onResponseError(int code) {
			AppUtils.logInfo("LineOrderDetailActivity", "获取订单详情： responseError"+code);
			loadingDialog.hide();
			showNetworkErrorIfEmpty();
		}

		@Override
		public void onSuccess(String response) {
			emptyLayout.setVisibility(View.GONE);
			loadingDialog.hide();
			AppUtils.logInfo("LineOrderDetailActivity", response);
			orderDetail = AppUtils.fromJson(response, OrderDetailModel.class);
			// readOrderStatus comes first because updateStatusView and highlightStatus read
			// orderStatus. updateApplyStatus precedes fillOrderInfo because status 4 reads
			// applyStatus.
			readOrderStatus(orderDetail);
			refreshPrices(orderDetail);
			updateApplyStatus();
			fillAppraise(orderDetail);
			fillOrderInfo(orderDetail);
			highlightStatus();
		}
	};

	/**
	 * Greys all five progress labels so that highlightStatus colors exactly one, or none.
	 */
	private void resetTopTextColor() {
		((TextView) findViewById(R.id.tvTopConfirm)).setTextColor(getResources()
				.getColor(R.color.text_order_deep_gray));
		((TextView) findViewById(R.id.tvTopPayStatus)).setTextColor(getResources()
				.getColor(R.color.text_order_deep_gray));
		((TextView) findViewById(R.id.tvTopJourney)).setTextColor(getResources()
				.getColor(R.color.text_order_deep_gray));
		((TextView) findViewById(R.id.tvTopSubmit)).setTextColor(getResources()
				.getColor(R.color.text_order_deep_gray));
		((TextView) findViewById(R.id.tvTopCompletion)).setTextColor(getResources()
				.getColor(R.color.text_order_deep_gray));

	}

	/**
	 * Statuses 2, 3, 4 and −3 highlight the pay step. −1 and −2 highlight the submit step, like 0.
	 * Unknown values leave every label grey.
	 */
	private void highlightStatus() {
		resetTopTextColor();
		switch (orderStatus) {
		case 0: // 已提交
			((TextView) findViewById(R.id.tvTopSubmit)).setTextColor(getResources()
					.getColor(R.color.text_orange));
			break;
		case 1:
			((TextView) findViewById(R.id.tvTopConfirm)).setTextColor(getResources()
					.getColor(R.color.text_orange));
			break;
		case 2: // 定金支付成功
		case 3: // 全款支付成功
		case 4: // 授信支付
		case -3:
			((TextView) findViewById(R.id.tvTopPayStatus)).setTextColor(getResources()
					.getColor(R.color.text_orange));
			break;
		case 5: // 订单已完成
			((TextView) findViewById(R.id.tvTopCompletion)).setTextColor(getResources()
					.getColor(R.color.text_orange));
			break;
		case -1: // 支付失败
		case -2: // 订单已取消
			((TextView) findViewById(R.id.tvTopSubmit)).setTextColor(getResources()
					.getColor(R.color.text_orange));
			break;
		default:
			break;
		}
	}

	/**
	 * Credit "2" shows balance payment and "1" shows credit with the repayment date. Any other
	 * value leaves tvPayType unchanged.
	 */
	private void fillPayType(OrderDetailModel orderDetailModel) {
		if ("2".equals(orderDetailModel.data.credit)) {//余额支付
			String balancePay = String.format(getString(R.string.order_detail_balance_pay), orderDetailModel.data.balance);
			TextView creditPay = (TextView) findViewById(R.id.tvPayType);
			creditPay.setText(balancePay);
		}

		if ("1".equals(orderDetailModel.data.credit)) {//授信
			String creditPay = String.format(
					getString(R.string.order_detail_credit_pay),
					orderDetailModel.data.balance, orderDetailModel.data.repayment_date);
			TextView creditPayView = (TextView) findViewById(R.id.tvPayType);
			creditPayView.setText(creditPay);
		}
	}

	/**
	 * An id outside 0–3 leaves the reason empty inside the label. The pay button is hidden and the
	 * status text is set to canceled.
	 */
	private void showCancelReason(int reason_id) {
		String reason = "";
		switch (reason_id) {
		case 0:
			reason = getString(R.string.order_cancel_reason_0);
			break;
		case 1:
			reason = getString(R.string.order_cancel_reason_1);
			break;
		case 2:
			reason = getString(R.string.order_cancel_reason_2);
			break;
		case 3:
			reason = getString(R.string.order_cancel_reason_other_1);
			break;
		}
		typeTimeText.setVisibility(View.VISIBLE);
		payButton.setVisibility(View.GONE);
		typeTimeText.setText(String.format(
				getString(R.string.order_cancel_reason_label), reason));
		payStatusText.setText(getString(R.string.order_canceled));
	}

	/**
	 * If data is null, the previous orderStatus is kept.
	 */
	private void readOrderStatus(OrderDetailModel orderDetailModel) {
		if (orderDetailModel.data != null)
			orderStatus = orderDetailModel.data.order_status;
	}

	/**
	 * The status goes back as a String under "OrderStatus". finish calls this, so every finish
	 * returns RESULT_OK.
	 */
	private void setResultStatus() {
		Intent intent = new Intent();
		intent.putExtra("OrderStatus", String.valueOf(orderStatus));
		setResult(RESULT_OK, intent);
	}

	private void showNetworkErrorIfEmpty() {
		if (orderDetail ==  null) {
			networkErrorLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void finish() {
		setResultStatus();
		super.finish();
	}

	/**
	 * Shows the text first; code 0 hides it. Values outside 0–6 stay visible with whatever text
	 * was set before.
	 */
	private void updateApplyStatus() {
		if (orderDetail.data != null)
			applyStatus = orderDetail.data.apply_status;

		applyStatusText.setVisibility(View.VISIBLE);
		switch (applyStatus) {
		case 0:
			applyStatusText.setVisibility(View.GONE);
			break;
		case 1:
			applyStatusText
					.setText(getString(R.string.order_applied_cancel_credit_status));
			break;
		case 2:// 取消授信申请被拒绝
			applyStatusText
					.setText(getString(R.string.order_apply_cancel_credit_status_refuse));
			break;
		case 3:// 取消授信订单成功
			applyStatusText
					.setText(getString(R.string.order_apply_cancel_credit_status_succ));
			break;
		case 4:// 申请退款
			applyStatusText
					.setText(getString(R.string.order_apply_refund_already));
			break;
		case 5:// 退款被拒绝
			applyStatusText
					.setText(getString(R.string.order_apply_refund_refuse));
			break;
		case 6:// 退款成功
			applyStatusText
					.setText(getString(R.string.order_apply_refund_succ));
			break;
		}
	}

	/**
	 * The section is hidden when the appraise map is null or empty. Otherwise score_id is parsed
	 * as an int, and appraise_time is formatted through DateUtils.
	 */
	private void fillAppraise(OrderDetailModel orderDetailModel) {
		if (orderDetailModel.data.appraise == null
				|| orderDetailModel.data.appraise.size() == 0) {
			findViewById(R.id.llAppaise).setVisibility(View.GONE);
		} else {
			showAppraiseLevel(Integer.parseInt(orderDetailModel.data.appraise
					.get("score_id")));
			TextView apprisTime = (TextView) findViewById(R.id.tvAppriseTime);
			String date = DateUtils.formatDate(orderDetailModel.data.appraise.get("appraise_time"));
			apprisTime.setText(date);
			TextView appraiseContent = (TextView) findViewById(R.id.tvAppriseContent);
			appraiseContent.setText(orderDetailModel.data.appraise
					.get("appraise_content"));
		}
	}

	/**
	 * Maps score ids 0 to 4 to a label string into a local; other ids give an empty string.
	 */
	private void showAppraiseLevel(int score_id) {
		String level = "";
		switch (score_id) {
		case 0:
			level = getString(R.string.appraise_feichang_manyi);
			break;
		case 1:
			level = getString(R.string.appraise_hen_manyi);
			break;
		case 2:
			level = getString(R.string.appraise_manyi);
			break;
		case 3:
			level = getString(R.string.appraise_yiban);
			break;
		case 4:
			level = getString(R.string.appraise_not_manyi);
			break;
		}
	}

	/**
	 * applyStatusText is also registered to this listener but matches no case. Only
	 * tvCheckLineDetail opens the route page, passing the URL and login extras.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvCheckLineDetail:
			//去往线路详情
			Intent intent = new Intent(this, PurchaseMain.class);
			intent.putExtra("mUrl", ApiUrls.webHost + "/xianlu/index/zhoubian");
			intent.putExtra("needLogin", true);
			intent.putExtra("mOpenNewPage", false);
			AppUtils.openPage(this, intent);
			break;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request/result pair 101/123 triggers a reload.
		if (requestCode == 101 && resultCode == 123) {
			loadOrderDetail();
		}
	}

	private void registerRefreshReceiver() {

		// The receiver field is initialized with the instance, so this check passes whenever
		// onCreate calls it.
		if (refreshReceiver != null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("ACTION_REFRESH_LINE_ORDER_DETAIL");
			registerReceiver(refreshReceiver, intentFilter);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration at the start of onCreate.
		unregisterReceiver(refreshReceiver);
	}
}
