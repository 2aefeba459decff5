/*
 * Shows one line purchase order and lets the user pay for it. onCreate binds views, reads the
 * order number and source from the launching Intent, sets up the loading helper, title bar and two
 * list adapters, then calls loadOrderDetail. orderDetailCallback parses the reply into orderDetail
 * and runs the fill methods in a fixed order, because they share fields such as orderStatus,
 * applyStatus, allNum, totalAmount, dingJinAmount and payType. The pay buttons either open a web
 * payment page or, for credit payment, confirm and post to the payment API, whose reply shows a
 * low-balance dialog or reloads the details. A refresh broadcast or one specific activity result
 * also reloads, and finish() hands orderStatus back to the caller.
 */
package com.pelrirex.xunjia.mypurchase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.WebviewActivity;
import com.pelrirex.xunjia.adapter.CommonAdapter;
import com.pelrirex.xunjia.dlg.AgreeDialog;
import com.pelrirex.xunjia.model.purchase.OrderDetailModel;
import com.pelrirex.xunjia.model.purchase.OrderPriceElement;
import com.pelrirex.xunjia.purchase.ShelvesNoteActivity;
import com.pelrirex.xunjia.purchase.ShelvesNoteActivity.ShelvesNoteType;
import com.pelrirex.xunjia.util.ActivityTransition;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.ConfirmDialog2;
import com.pelrirex.xunjia.util.ConfirmDialog2.ConfirmListener;
import com.pelrirex.xunjia.util.DateUtil;
import com.pelrirex.xunjia.util.TitleBar;
import com.pelrirex.xunjia.util.TitleBar.TitleBarListener;
import com.pelrirex.xunjia.util.ViewHolder;
import com.pelrirex.xunjia.util.http.HttpCallbacks.HttpCallback2;
import com.pelrirex.xunjia.util.http.HttpRequester;
import com.pelrirex.xunjia.views.FullDisplayListView;
import com.xinxin.tool.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 路线订单详情界面Activity
 */
public class LineOrderDetailActivity extends Activity implements OnClickListener {

	private static final String TAG = "LineOrderDetailActivity";

	/**
	 * Builds a dialog whose title shows the last 16 characters of low_balance_title in the hint
	 * colour at 14 dip, so that string must have at least 16 characters or setSpan throws. The OK
	 * area opens the finance home page in WebviewActivity with a slide transition, then dismisses
	 * the dialog.
	 */
	@SuppressLint("ResourceAsColor")
	private void showLowBalance(final int status) {
		final AgreeDialog dialog = new AgreeDialog(LineOrderDetailActivity.this);
		String str = getString(R.string.low_balance_title);
		SpannableStringBuilder spannableStr = new SpannableStringBuilder(str);
		spannableStr.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.text_hint)), str.length() - 16, str.length(),
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		spannableStr.setSpan(new AbsoluteSizeSpan(14, true), str.length() - 16,
				str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		dialog.setTitle(spannableStr);
		dialog.setCancelText(R.string.low_balance_cancel);
		dialog.setOkText(R.string.low_balance_ok);
		dialog.setOkTextColor(R.color.xinxin_blue_color);
		dialog.getOkLayout().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityTransition.setTransition(R.anim.slide_in_right,
						R.anim.alpha_out_left);
				startActivity(WebviewActivity.createIntent(
						LineOrderDetailActivity.this,
						"http://m.travelorder.example/finance/home",
						1));
				dialog.dismiss();
			};
		});
		dialog.show();
	}

	/**
	 * Where the screen was opened from; it picks the title, which bottom layouts show, and whether
	 * the CLOSE broadcast is sent.
	 */
	public enum OrderSource {
		fromOrderList, fromReserve
	}

	// 布局控件
	private RelativeLayout progressLayout;
	private LinearLayout alertLayout; // 菊花加载提示布局
	private LinearLayout emptyLayout;

	private TitleBar titleBar;
	private LinearLayout llLayout;
	private TextView cancelText;
	private TextView successText;
	private LinearLayout dingJinLayout;
	private HttpRequester loadingRequester;
	private TextView typeTimeText;
	private FullDisplayListView priceListView;
	private LinearLayout typeTimesLayout;
	private TextView travelText;
	private TextView refundText;
	private TextView applyStatusText;
	private LinearLayout travelAndRefundLayout;
	private LinearLayout operateLayout;

	private LinearLayout networkErrorLayout;

	// 数据成员变量
	private CommonAdapter<OrderPriceElement> priceAdapter;
	/**
	 * Last successfully parsed reply; it is null until the first success, which showNetworkError
	 * and updateRebateTotal check.
	 */
	private OrderDetailModel orderDetail;
	private int payType = 1; // 1是全款支付，2是定金支付，4是授信支付，5是授信还款
	private int applyStatus = 0;// 申请状态 0未申请 1申请中 2申请失败 3申请成功 4待通知退款 5拒绝退款
								// 6退款成功
	private String orderNo = "";// 订单编号
	/**
	 * Server order_status, read by updatePayStatus and highlightCurrentStatus (handled values -3
	 * to 5) and returned to the caller by finish().
	 */
	private int orderStatus = 0;
	/**
	 * These amounts come from the last loaded detail: totalAmount from updateTotals, dingJinAmount
	 * only when a type tag of 2 is present, and payAmount when a pay button is clicked.
	 */
	double totalAmount = 0.0; // 总价
	double payAmount = 0.0;// 支付价格
	double dingJinAmount = 0.0;// 订金
	private TextView payButton;
	private TextView payStatusText;
	private TextView visitorNameText;
	private TextView visitorMobileText;
	private TextView totalRebateText;// 总返利

	// 数据源，交互
	private OrderSource fromSource = OrderSource.fromOrderList;

	/**
	 * Set by updateTotals before the type tags run, because the deposit tag multiplies the margin
	 * by it.
	 */
	int allNum = 0; // 总人数
	private FullDisplayListView rebateListView;
	private CommonAdapter<OrderPriceElement> rebateAdapter; // 返利列表

	// 支付结果回调
	HttpCallback2 orderPayCallback = new HttpCallback2() {

		// A JSON status of 11 opens the low-balance dialog; any other status reloads the order so
		// its new state shows. A body that is not JSON is only logged and leaves the screen
		// unchanged.
		@Override
		public void onSuccess(String resp) {
			loadingRequester.hideLoading();
			AppUtils.logInfo(TAG, "支付接口返回： " + resp);
			try {
				JSONObject json = new JSONObject(resp);
				int status = JsonUtils.getInt("status", json);
				if (status==11) {
					showLowBalance(status);
				} else {

					loadOrderDetail();
				}
			} catch (JSONException e) {
				AppUtils.logError(TAG, "responseSuccessed " + e);
			}
		}

		// Each failure path only hides the loading indicator and logs.
		@Override
		public void onServiceError(int errCode) {
			loadingRequester.hideLoading();
			AppUtils.logInfo(TAG, "支付接口返回： serviceError");
		}

		@Override
		public void onResponseError(int errCode) {
			loadingRequester.hideLoading();
			AppUtils.logInfo(TAG, "支付接口返回： responseError" + errCode);
		}

		@Override
		public void onResolveError(Exception e) {
			loadingRequester.hideLoading();
			AppUtils.logInfo(TAG, "支付接口返回： resolveDataError" + e.getMessage());
		}

		@Override
		public void onNoNetwork() {
			loadingRequester.hideLoading();
			AppUtils.logInfo(TAG, "支付接口返回： noNetWorkError");
		}
	};

	// 获取线路订单详情回调
	HttpCallback2 orderDetailCallback = new HttpCallback2() {

		// Order matters: readOrderStatus and updateApplyStatus set orderStatus and applyStatus
		// before updatePayStatus (inside fillOrderDetail) reads them, and highlightCurrentStatus
		// runs last on the new status. Every step expects data and data.price.list to be present
		// in the parsed model.
		@Override
		public void onSuccess(String resp) {
			emptyLayout.setVisibility(View.GONE);
			loadingRequester.hideLoading();
			AppUtils.logInfo(TAG, resp);
			orderDetail = AppUtils.parseJson(resp, OrderDetailModel.class);
			// 更新订单状态
			readOrderStatus(orderDetail);

			fillPriceLists(orderDetail);

			updateApplyStatus();

			fillAppraise(orderDetail);

			fillOrderDetail(orderDetail);

			highlightCurrentStatus();
		}

		// Errors hide the loader and show the network-error layout only if no detail has loaded
		// yet, so a failed reload keeps the old content on screen.
		@Override
		public void onServiceError(int errCode) {
			AppUtils.logInfo(TAG, "获取订单详情： serviceError");
			loadingRequester.hideLoading();
			showNetworkError();
		}

		@Override
		public void onResponseError(int errCode) {
			AppUtils.logInfo(TAG, "获取订单详情： responseError" + errCode);
			loadingRequester.hideLoading();
			showNetworkError();
		}

		@Override
		public void onResolveError(Exception e) {
			AppUtils.logInfo(TAG, "获取订单详情： resolveDataError" + e.getMessage());
			loadingRequester.hideLoading();
			showNetworkError();
		}

		@Override
		public void onNoNetwork() {
			AppUtils.logInfo(TAG, "获取订单详情： noNetWorkError");
			loadingRequester.hideLoading();
			showNetworkError();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		registerRefreshReceiver();

		setContentView(R.layout.activity_line_order);

		// bindViews must come before readIntentExtras and initLoading, which touch successText,
		// progressLayout, emptyLayout and the bottom layouts.
		bindViews();

		readIntentExtras();

		// 网络加载提示
		initLoading();

		// initTitleBar, like initLoading, reads fromSource, so both follow readIntentExtras.
		initTitleBar();

		// The adapters must exist before loadOrderDetail so that the success callback can fill
		// them.
		initPriceList();
		initRebateList();

		// 事件监听
		bindClickListeners();

		// The request uses the orderNo read above. Afterwards operateLayout is hidden, whichever
		// source initLoading chose.
		loadOrderDetail();
		operateLayout.setVisibility(View.GONE);
	}

	/**
	 * 初始化返利列表
	 */
	private void initRebateList() {
		// Rebate rows share one StringBuffer per adapter, which is cleared on each bind. Each row
		// reads p_cashback, "/", the ticket_person text, "×", p_settlement_num; a cashback of 20
		// for 3 people shows 20, that text and ×3.
		rebateAdapter = new CommonAdapter<OrderPriceElement>(this,
				R.layout.item_order_prices) {

			StringBuffer priceBuilder = new StringBuffer();

			@Override
			protected void bindView(ViewHolder holder, OrderPriceElement model,
					int pos) {
				bindPrice(holder, model);
			}

			private void bindPrice(ViewHolder holder, OrderPriceElement model) {
				holder.setText(R.id.tvPriceType, model.p_type);
				// Without this clear, text from the previously bound row would stay in front of
				// this row's text.
				priceBuilder.delete(0, priceBuilder.length());

				priceBuilder.append(model.p_cashback)
						.append("/").append(getString(R.string.ticket_person))
						.append("×").append(model.p_settlement_num);
				holder.setText(R.id.tvTotalPrice, priceBuilder.toString());
			}
		};
		rebateListView.setAdapter(rebateAdapter);
	}

	/**
	 * readIntentExtras reads the same order_no and FromEnum keys; if FromEnum is missing, the
	 * screen falls back to fromOrderList.
	 */
	public static Intent createIntent(Context cxt, String orderNo,
			OrderSource fromEnum) {
		Intent in = new Intent(cxt, LineOrderDetailActivity.class);
		in.putExtra("order_no", orderNo);
		in.putExtra("FromEnum", fromEnum);
		return in;
	}

	/**
	 * Sets fromSource and orderNo and adjusts views, so it needs bindViews to have run; if
	 * order_no is absent, orderNo stays empty.
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra("FromEnum")) {
				fromSource = (OrderSource) intent
						.getSerializableExtra("FromEnum");
			}
		}
		switch (fromSource) {
		case fromOrderList: {
			if (intent != null && intent.hasExtra("order_no")) {
				orderNo = intent.getStringExtra("order_no");
			}
			successText.setVisibility(View.GONE);
		}
			break;
		// From a reservation, and only when order_no is present, the OrderBaseActivity CLOSE
		// action is broadcast and progressLayout is hidden. successText is visible only for this
		// source.
		case fromReserve: {

			if (intent != null && intent.hasExtra("order_no")) {
				orderNo = intent.getStringExtra("order_no");
				// 关闭上一页
				Intent bc = new Intent();
				bc.setAction("com.pelrirex.xunjia.purchase.OrderBaseActivity.CLOSE");
				sendBroadcast(bc);
				progressLayout.setVisibility(View.GONE);

			}
			successText.setVisibility(View.VISIBLE);
		}
			break;
		}
	}

	/**
	 * @Description 绑定视图
	 */
	private void bindViews() {
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);
		payButton = (TextView) findViewById(R.id.tvPay);
		priceListView = (FullDisplayListView) findViewById(R.id.fdlvPrice);

		emptyLayout = (LinearLayout) findViewById(R.id.llEmpty);

		networkErrorLayout = (LinearLayout) findViewById(R.id.llWarnNetworkError);

		progressLayout = (RelativeLayout) findViewById(R.id.rlProgress);

		llLayout = (LinearLayout) findViewById(R.id.llBottom);

		successText = (TextView) findViewById(R.id.tvSuccess);
		totalRebateText = (TextView) findViewById(R.id.tvTotalBeat);
		rebateListView = (FullDisplayListView) findViewById(R.id.lvbebate);
		cancelText = (TextView) findViewById(R.id.tvCancel);
		payStatusText = (TextView) findViewById(R.id.tvPayStatus);
		typeTimeText = (TextView) findViewById(R.id.tvTypeTimeInfo);
		// 出行信息和退款信息
		travelText = (TextView) findViewById(R.id.tvTravel);
		refundText = (TextView) findViewById(R.id.tvRefund);
		applyStatusText = (TextView) findViewById(R.id.tvApplyStatus);
		// 根据不同订单状态，进行显示和隐藏的
		travelAndRefundLayout = (LinearLayout) findViewById(R.id.llTravelAndRefund);
		dingJinLayout = (LinearLayout) findViewById(R.id.llAlreadyPayDingJin);

		operateLayout = (LinearLayout) findViewById(R.id.llOperate);

		typeTimesLayout = (LinearLayout) findViewById(R.id.llTypeTimes);
		// 游客姓名和手机号码
		visitorNameText = (TextView) findViewById(R.id.tvVisitorName);
		visitorMobileText = (TextView) findViewById(R.id.tvVisitorMobile);
	}

	private void initTitleBar() {
		// The right-side rules icon opens ShelvesNoteActivity with the RESERVATION note type.
		titleBar = new TitleBar(this, new TitleBarListener() {

			@Override
			public void onRightClick() {

				// 跳转到规则说明
				Intent in = new Intent(LineOrderDetailActivity.this,
						ShelvesNoteActivity.class);
				in.putExtra("com.pelrirex.xunjia.KEY_NOTE_TYPE",
						ShelvesNoteType.RESERVATION);
				AppUtils.startActivity(LineOrderDetailActivity.this, in);
			}
		});

		// The reservation flow uses mypurchase_line_order_activity as the title; entries from the
		// order list use the detail title.
		if (fromSource == OrderSource.fromReserve) {
			titleBar.setTitle(getResources().getString(
					R.string.mypurchase_line_order_activity));
		} else {
			titleBar.setTitle(getResources().getString(
					R.string.mypurchase_line_order_detail_activity));
		}
		titleBar.setRightImage(R.drawable.send_rules);
	}

	private void initLoading() {
		// The loading helper shows its progress in alertLayout, and emptyLayout stays shown until
		// a detail loads. fromOrderList hides llLayout and shows operateLayout, fromReserve does
		// the reverse, and onCreate later hides operateLayout in both cases.
		loadingRequester = new HttpRequester(LineOrderDetailActivity.this,
				getString(R.string.loading));
		loadingRequester.setAlertLayout(alertLayout);

		emptyLayout.setVisibility(View.VISIBLE);
		switch (fromSource) {
		case fromOrderList: {
			llLayout.setVisibility(View.GONE);
			operateLayout.setVisibility(View.VISIBLE);
			break;
		}
		case fromReserve: {
			llLayout.setVisibility(View.VISIBLE);
			operateLayout.setVisibility(View.GONE);
		}
			break;
		}
	}

	/**
	 * 初始化价格列表
	 */
	private void initPriceList() {
		// Each price row shows order_detail_price_type formatted with p_type and p_settlement_num
		// and clears any compound drawables on the total text; fillPriceItem then writes the row
		// total.
		priceAdapter = new CommonAdapter<OrderPriceElement>(this,
				R.layout.item_order_prices) {

			@Override
			protected void bindView(ViewHolder holder, OrderPriceElement model,
					int pos) {
				String typeInfo = String.format(
						getString(R.string.order_detail_price_type),
						model.p_type, model.p_settlement_num);
				TextView textTotalPrice = holder.getView(R.id.tvTotalPrice);
				textTotalPrice.setCompoundDrawables(null, null, null, null);
				holder.setText(R.id.tvPriceType, typeInfo);
				fillPriceItem(model, holder);
			}
		};
		priceListView.setAdapter(priceAdapter);
	}

	/**
	 * 开启支付页
	 */
	private void openPaymentPage() {
		// Needs orderDetail to be loaded, since it opens that reply's finance_payment_url in
		// WebviewActivity.
		AppUtils.startActivity(this, WebviewActivity.createIntent(this,
				orderDetail.data.finance_payment_url, 1));
	}

	/**
	 * 设置点击事件
	 */
	private void bindClickListeners() {
		applyStatusText.setOnClickListener(this);

		// 支付：全款支付、定金支付、授信支付、授信还款
		payButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 支付
				Analytics.onEvent(LineOrderDetailActivity.this, "XPurchase",
						"线路预订页的支付按钮");
				// payType is reset after each load by updatePayStatus and updatePayButton. Full
				// (1), deposit (2) and credit repayment (5) open the payment page; credit payment
				// (4) first shows a confirmation with the total. Deposit switches the amount to
				// dingJinAmount, so a total of 1000 with a deposit of 300 sets payAmount to 300.
				String showTxt = String.format(
						getString(R.string.order_detail_pay_dlg_tip),
						totalAmount);
				payAmount = totalAmount;
				switch (payType) {
				case 1: {

					AppUtils.logInfo(showTxt, "onClick 全款支付");
				}
					break;
				case 2: {

					// 定金支付
					AppUtils.logInfo(showTxt, "onClick 定金支付");
					showTxt = String.format(
							getString(R.string.order_detail_pay_dlg_tip),
							dingJinAmount);
					payAmount = dingJinAmount;
				}
					break;
				case 4: {

					// 授信支付
					AppUtils.logInfo(showTxt, "onClick 授信支付");
				}
					break;
				case 5: {

					// 授信还款
					AppUtils.logInfo(showTxt, "onClick 授信还款");
				}
					break;
				}

				// 全款、定金支付及授信还款跳转支付页，授信支付弹出确认框
				if (payType == 2 || payType == 1 || payType == 5) {
					openPaymentPage();
				} else {
					showPayConfirm(showTxt, payType);
				}
			}
		});

		// 点击支付余款，直接跳转到支付页
		findViewById(R.id.tvPayBalance).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The remaining balance after a deposit: totalAmount 1000 minus
						// dingJinAmount 300 gives 700. The payment page then opens the same way as
						// from the main button.
						Analytics.onEvent(LineOrderDetailActivity.this,
								"XPurchase", "线路预订页的支付余款按钮");
						// 点击支付余款
						double paySurplus = totalAmount - dingJinAmount;
						String showTxt = String.format(
								getString(R.string.order_detail_pay_dlg_tip),
								paySurplus);
						payAmount = paySurplus;
						openPaymentPage();
					}
				});

		// 继续采购
		findViewById(R.id.tvContinueBuy).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Analytics.onEvent(LineOrderDetailActivity.this,
								"XPurchase", "线路预订成功后的“继续采购”");
						AppUtils.finishAll(LineOrderDetailActivity.this);
					}
				});

		// 查看我的订单
		findViewById(R.id.tvSeeOrderList).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Analytics.onEvent(LineOrderDetailActivity.this,
								"XPurchase", "查看我的订单”按钮");
						Intent in = MyPurchaseActivity.createIntent(
								LineOrderDetailActivity.this, 0);
						AppUtils.startActivity(LineOrderDetailActivity.this, in);
						AppUtils.finishAll(LineOrderDetailActivity.this);
					}
				});
	}

	/**
	 * 支付弹出框提示
	 * 
	 * @param showTxt
	 */
	private void showPayConfirm(String showTxt, final int payMethod) {
		// Shows showTxt in a confirm dialog. Confirming logs an analytics event and posts the
		// payment with payMethod, whose reply goes to orderPayCallback; cancelling only logs.
		new ConfirmDialog2(LineOrderDetailActivity.this).setMessage(showTxt,
				new ConfirmListener() {

					@Override
					public void onConfirm() {
						Analytics.onEvent(LineOrderDetailActivity.this,
								"XPurchase", "线路预订页的支付确认按钮");

						requestPayment(payMethod);

					}

					@Override
					public void onCancel() {
						Analytics.onEvent(LineOrderDetailActivity.this,
								"XPurchase", "线路预订页的支付取消按钮");
					}
				}).show();
	}

	/**
	 * 填充价格列表
	 * 
	 * @param model
	 */
	private void fillPriceLists(OrderDetailModel model) {
		// Both lists are rebuilt from the same price.list. Clearing first makes a reload replace
		// the rows instead of appending to them.
		priceAdapter.clear();
		priceAdapter.addAll(model.data.price.list);
		rebateAdapter.clear();
		rebateAdapter.addAll(model.data.price.list);
	}

	/**
	 * 更新支付状态
	 */
	private void updatePayStatus() {
		// 根据状态 更新 支付状态
		int orderStatus = this.orderStatus;
		// 隐藏出行信息和退款信息布局
		travelAndRefundLayout.setVisibility(View.GONE);
		// 隐藏已交定金布局
		dingJinLayout.setVisibility(View.GONE);

		// Only case 2 shows the deposit block, with the remainder in tvSurplus (total 1000,
		// deposit 300 shows 700). Case 4 sets payType to 5, which updatePayButton, run next,
		// keeps; the code shown never sets it back, so later reloads still use 5. Case 4 also
		// hides the pay button when applyStatus is not 0. Views hidden here reappear only where a
		// case makes them visible, and unlisted statuses leave what the previous load set.
		switch (orderStatus) {
		case 0: {
			typeTimeText.setText(getString(R.string.order_detail_type_second_info));
			payStatusText.setVisibility(View.GONE);
			findViewById(R.id.tvPay).setVisibility(View.GONE);

		}
			break;
		case 1: {

			typeTimeText.setText(getString(R.string.order_detail_type_jishi_info));
			payStatusText.setVisibility(View.GONE);

		}
			break;
		case 2: {

			// 定金支付
			// 已交定金显示
			dingJinLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.tvPay).setVisibility(View.GONE);
			double surplusPrice = totalAmount - dingJinAmount;
			((TextView) findViewById(R.id.tvSurplus)).setText(String.format(
					getString(R.string.order_detail_total_price),
					surplusPrice));
			payStatusText
					.setText(getString(R.string.order_detail_pay_status_dingjin));
		}
			break;
		case 3: {

			// 已付款
			payStatusText.setVisibility(View.VISIBLE);
			payStatusText
					.setText(getString(R.string.order_detail_pay_status_info_all));
			findViewById(R.id.tvPay).setVisibility(View.GONE);
			typeTimeText.setVisibility(View.GONE);
		}
			break;
		case 4: {

			// 授信
			typeTimeText.setVisibility(View.GONE);
			payStatusText.setVisibility(View.VISIBLE);
			payStatusText
					.setText(getString(R.string.order_detail_pay_status_credit));
			payButton
					.setText(getString(R.string.order_detail_btn_repayment_immediately));
			payType = 5;

			if (applyStatus != 0) {
				payButton.setVisibility(View.GONE);
			}

		}
			break;
		case 5: {

			// 交易完成
			findViewById(R.id.tvPay).setVisibility(View.GONE);
			typeTimeText.setVisibility(View.GONE);
			payStatusText.setText(getString(R.string.order_detail_pay_status_complete));
		}
			break;
		// Cancelled: showCancelReason fills typeTimeText, hides the pay button and sets the
		// cancelled status text.
		case -2: {

			// 已取消
			showCancelReason(orderDetail.data.cancel_order_reason_id);
			travelText.setVisibility(View.GONE);
			refundText.setVisibility(View.GONE);
		}
			break;
		case -1: {

			// 交易失败
			payStatusText.setText(getString(R.string.order_detail_pay_status_faild));
			typeTimeText.setVisibility(View.GONE);
			findViewById(R.id.tvPay).setVisibility(View.GONE);
		}
			break;
		case -3: {

			payStatusText.setVisibility(View.VISIBLE);
			payStatusText
					.setText(getString(R.string.order_detail_pay_status_info_all));
			findViewById(R.id.tvPay).setVisibility(View.GONE);
			typeTimeText.setVisibility(View.GONE);
		}
			break;
		}
	}

	/**
	 * 根据订单数据 填充界面
	 * 
	 * @param model
	 */
	private void fillOrderDetail(OrderDetailModel model) {
		// 填充总价
		updateTotals();

		// 填充详细信息
		((TextView) findViewById(R.id.tvOrderId)).setText(orderNo);

		// 填充产品名称、商家电话、联系人
		((TextView) findViewById(R.id.tvProductName))
				.setText(model.data.product_name);
		((TextView) findViewById(R.id.tvPhone))
				.setText(model.data.business_phone);
		((TextView) findViewById(R.id.tvContact))
				.setText(model.data.business_contact);

		// 填充支付方式和返回信息
		fillPayType(model);

		// 出行时间和返回时间
		((TextView) findViewById(R.id.tvSendTime)).setText(model.data.send_teamtime);
		((TextView) findViewById(R.id.tvReturnTime)).setText(model.data.return_time);

		// 填充游客姓名和手机号码
		visitorNameText.setText(model.data.visitors_name);
		visitorMobileText.setText(model.data.visitors_mobile);

		// 填充确认类型
		typeTimesLayout.removeAllViews();
		// type_time holds comma-separated codes, so "0,2" adds a code-0 tag and a deposit tag.
		// Codes are parsed without trimming, so "0, 2" throws NumberFormatException. updateTotals
		// has already set allNum, which the deposit tag needs.
		if (model.data.type_time.contains(",")) {
			String[] types = model.data.type_time.split(",");
			for (String type : types) {
				addTypeTimeTag(type);
			}
		} else {
			addTypeTimeTag(model.data.type_time);
		}
		// 填充支付状态信息：付款方式、订单状态等
		updatePayStatus();

		// 填充支付按钮-付款类型
		updatePayButton();

		// 更新返利信息
		updateRebateTotal();

	}

	/**
	 * 更新返利中的总额
	 */
	private void updateRebateTotal() {
		// Sums p_cashback × p_settlement_num, so 20×3 plus 10×2 gives 80. llRebateContent is
		// hidden when the total truncates to 0, so a total of 0.5 hides it too, and nothing here
		// shows it again. A p_cashback that does not parse, or any other exception, is only logged
		// and leaves the previous total text.
		try {
			if (null != orderDetail) {
				double total = 0;
				for (OrderPriceElement item : orderDetail.data.price.list) {
					total += Double.valueOf(item.p_cashback)
							* item.p_settlement_num;
				}
				totalRebateText.setText(String.format(
						getString(R.string.total_rebate), total));
				if ((int) total == 0) {
					findViewById(R.id.llRebateContent).setVisibility(View.GONE);
				}

			}
		} catch (Exception e) {
			AppUtils.logError(TAG, e + "");
		}
	}

	/**
	 * 更新 支付信息
	 */
	private void updatePayButton() {
		// Runs after updatePayStatus. A payType of 5 keeps the repayment label; otherwise credit
		// "1" selects credit pay (4), margin "0" selects full pay (1), and any other margin,
		// including null, selects deposit (2).
		if (null != orderDetail.data) {
			if (payType == 5) {
				payButton
						.setText(getString(R.string.order_detail_btn_repayment_immediately));
			} else {
				if ("1".equals(orderDetail.data.credit)) {
					payButton
							.setText(getString(R.string.order_detail_btn_pay_credit_immediately));
					payType = 4;
				} else {
					if ("0".equals(orderDetail.data.margin)) {
						payButton
								.setText(getString(R.string.order_detail_btn_pay_immediately));
						payType = 1;
					} else {
						payButton
								.setText(getString(R.string.order_detail_btn_pay_DingJin));
						payType = 2;
					}
				}
			}

		}
	}

	/**
	 * 设置 订单确认类型
	 * 
	 * @param type
	 */
	private void addTypeTimeTag(String type) {
		// 添加类型 Tag
		TextView tv = new TextView(LineOrderDetailActivity.this);
		// Builds an orange tag with a 6dp right margin and 6/2dp padding and appends it to
		// typeTimesLayout in call order. Its text defaults to the code-0 label, so unknown codes
		// keep that label; a non-numeric code throws.
		LayoutParams pp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		pp.rightMargin = AppUtils.dpToPx(LineOrderDetailActivity.this, 6);
		tv.setPadding(AppUtils.dpToPx(LineOrderDetailActivity.this, 6),
				AppUtils.dpToPx(LineOrderDetailActivity.this, 2),
				AppUtils.dpToPx(LineOrderDetailActivity.this, 6),
				AppUtils.dpToPx(LineOrderDetailActivity.this, 2));
		tv.setBackgroundColor(getResources().getColor(
				R.color.bg_orange_fragment_tab_selected));
		tv.setLayoutParams(pp);
		tv.setTextColor(getResources().getColor(R.color.white));
		tv.setTextSize(12);
		tv.setText(getString(R.string.order_detail_confirm_jishi));
		switch (Integer.parseInt(type)) {
		// 即时确认
		case 0: {
			tv.setText(getString(R.string.order_detail_confirm_jishi));
		}
			break;
		case 1: {
			tv.setText(getString(R.string.order_detail_confirm_second));
		}
			break;
		// 定金支付
		case 2: {
			tv.setText(getString(R.string.two_pay));
			// Code 2 shows the deposit block and sets dingJinAmount = allNum × margin, so a margin
			// of 100 for 3 people gives 300, which updatePayStatus and the pay buttons then use.
			// margin must parse as a number here.
			findViewById(R.id.rlDingJin).setVisibility(View.VISIBLE);
			// 填充定金信息
			double d = Double.parseDouble(orderDetail.data.margin);
			dingJinAmount = allNum * d;
			String dingJin = String.format(
					getString(R.string.order_detail_dingjin_price), d, allNum,
					dingJinAmount);
			((TextView) findViewById(R.id.tvMargin)).setText(dingJin);
		}
			break;
		// 授信支付
		case 3: {
			tv.setText(getString(R.string.order_detail_type_credit_pay));
		}
			break;

		default:
			break;
		}
		typeTimesLayout.addView(tv);

	}

	/**
	 * 填充价格项总价
	 * 
	 * @param model
	 * @param holder
	 */
	private void fillPriceItem(OrderPriceElement model, ViewHolder holder) {
		// 填充 总价
		double totalPrice = Double.parseDouble(model.p_settlement)
				* model.p_settlement_num + Double.parseDouble(model.p_room)
				* model.p_room_num;
		// The row total computed above is settlement price × people plus room price × rooms, so
		// 300×2 plus 50×1 gives 650; a price that does not parse throws.
		holder.setText(
				R.id.tvTotalPrice,
				String.format(getString(R.string.order_detail_total_price),
						totalPrice));
	}

	/**
	 * 更新总价
	 */
	private void updateTotals() {
		// 总人数
		int countAll = 0;
		// allNum counts people across all price rows, so rows of 2 and 1 give 3. totalAmount comes
		// from total_amount and not from the row totals, and it throws if that value does not
		// parse.
		for (OrderPriceElement item : orderDetail.data.price.list) {
			countAll += item.p_settlement_num;
		}
		allNum = countAll;
		// 总价
		totalAmount = Double.parseDouble(orderDetail.data.total_amount);
		String allPeople = String.format(
				getString(R.string.order_detail_all_num), countAll);
		((TextView) findViewById(R.id.tvAllNum)).setText(allPeople);

		String allPrice = String.format(
				getString(R.string.order_detail_total_price), totalAmount);
		((TextView) findViewById(R.id.tvAllPrice)).setText(allPrice);
	}

	/**
	 * @Description 调取支付接口
	 */
	private void requestPayment(int payMethod) {
		// Posts uid, order_no and pay_method as text, so AppConfig.userInfo must already be set;
		// the reply goes to orderPayCallback.
		String uid = AppConfig.userInfo.uid;
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		map.put("order_no", this.orderNo);
		map.put("pay_method", payMethod + "");
		loadingRequester
				.request("http://b2b.travelorder.example/api/app/payment?d=android&ver=3.6&sign=", map,
						orderPayCallback, true, false);
	}

	/**
	 * @Description 调取接口，获取交易详情
	 */
	private void loadOrderDetail() {
		// Uses the same uid and orderNo. emptyLayout is shown here, and only the success path
		// hides it. Called from onCreate, after a payment reply, on the refresh broadcast and on
		// the 101/123 activity result.
		String uid = AppConfig.userInfo.uid;
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		map.put("order_no", this.orderNo);
		loadingRequester
				.request("http://b2b.travelorder.example/api/app/get_purchase_order_msg?d=android&ver=3.6&sign=", map,
						orderDetailCallback, true, false);
		emptyLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 重置顶部头标文字颜色
	 */
	private void resetTopTextColors() {
		((TextView) findViewById(R.id.tvTopSubmit)).setTextColor(getResources()
				.getColor(R.color.text_order_deep_gray));
		((TextView) findViewById(R.id.tvTopConfirm)).setTextColor(getResources()
				.getColor(R.color.text_order_deep_gray));
		((TextView) findViewById(R.id.tvTopPayStatus)).setTextColor(getResources()
				.getColor(R.color.text_order_deep_gray));
		((TextView) findViewById(R.id.tvTopJourney)).setTextColor(getResources()
				.getColor(R.color.text_order_deep_gray));
		((TextView) findViewById(R.id.tvTopCompletion)).setTextColor(getResources()
				.getColor(R.color.text_order_deep_gray));
	}

	/**
	 * 突出显示当前订单状态
	 */
	private void highlightCurrentStatus() {
		// All five header labels are reset to deep gray, then at most one turns orange: submit for
		// -2, -1 and 0, confirm for 1, pay status for -3, 2, 3 and 4, and completion for 5. No
		// status selects the journey label, and unlisted statuses leave all five gray.
		resetTopTextColors();
		switch (orderStatus) {
		case -3: {
			((TextView) findViewById(R.id.tvTopPayStatus)).setTextColor(getResources()
					.getColor(R.color.text_orange));
		}
			break;
		case -2: {
			((TextView) findViewById(R.id.tvTopSubmit)).setTextColor(getResources()
					.getColor(R.color.text_orange));
		}
			break;
		case -1: {
			((TextView) findViewById(R.id.tvTopSubmit)).setTextColor(getResources()
					.getColor(R.color.text_orange));
		}
			break;
		case 0: {
			((TextView) findViewById(R.id.tvTopSubmit)).setTextColor(getResources()
					.getColor(R.color.text_orange));

		}
			break;
		case 1: {
			((TextView) findViewById(R.id.tvTopConfirm)).setTextColor(getResources()
					.getColor(R.color.text_orange));
		}
			break;
		case 2: {
			((TextView) findViewById(R.id.tvTopPayStatus)).setTextColor(getResources()
					.getColor(R.color.text_orange));
		}
			break;
		case 3: {
			((TextView) findViewById(R.id.tvTopPayStatus)).setTextColor(getResources()
					.getColor(R.color.text_orange));
		}
			break;
		case 4: {
			((TextView) findViewById(R.id.tvTopPayStatus)).setTextColor(getResources()
					.getColor(R.color.text_orange));
		}
			break;
		case 5: {
			((TextView) findViewById(R.id.tvTopCompletion))
					.setTextColor(getResources().getColor(R.color.text_orange));
		}
			break;
		}
	}

	/**
	 * 填充支付方式和返回时间信息
	 * 
	 * @param model
	 */
	private void fillPayType(OrderDetailModel model) {

		// 根据结算类型判断详情的显示
		if ("2".equals(model.data.credit)) {
			// 余额支付
			String payType = String.format(
					getString(R.string.order_detail_balance_pay),
					model.data.balance);
			((TextView) findViewById(R.id.tvPayType)).setText(payType);
		}
		// 授信支付

		if ("1".equals(model.data.credit)) {
			// credit "1" shows the balance and repayment_date; credit "2" is handled above, and
			// any other value leaves tvPayType unchanged.
			String payType = String.format(
					getString(R.string.order_detail_credit_pay),
					model.data.balance, model.data.repayment_date);
			((TextView) findViewById(R.id.tvPayType)).setText(payType);
		}

	}

	/**
	 * 显示订单取消原因
	 * 
	 * @param reason_type
	 */
	private void showCancelReason(int reason_type) {
		// Reason ids 0 to 3 choose a label; any other id leaves it empty, so the formatted reason
		// line shows a blank label.
		String cancelLabel = "";
		switch (reason_type) {
		case 0: {
			cancelLabel = getString(R.string.order_cancel_reason_0);
		}
			break;
		case 1: {

			cancelLabel = getString(R.string.order_cancel_reason_1);
		}
			break;
		case 2: {

			cancelLabel = getString(R.string.order_cancel_reason_2);
		}
			break;
		case 3: {

			// 其他
			cancelLabel = getString(R.string.order_cancel_reason_other_1);
		}
			break;
		}
		typeTimeText.setVisibility(View.VISIBLE);
		payButton.setVisibility(View.GONE);
		typeTimeText.setText(String.format(
				getString(R.string.order_cancel_reason_label), cancelLabel));
		payStatusText.setText(getString(R.string.order_canceled));
	}

	/**
	 * 读取订单状态
	 * 
	 * @param model
	 */
	private void readOrderStatus(OrderDetailModel model) {
		// A reply without data keeps the previous orderStatus, which is 0 before any load.
		if (null != model.data) {
			orderStatus = model.data.order_status;
		}
	}

	/**
	 * 向前一个页面返回订单状态
	 */
	private void putResultStatus() {
		// Called from finish(), so each finish returns RESULT_OK with OrderStatus as a string,
		// such as "-2"; before any load it is "0".
		Intent intent = new Intent();
		intent.putExtra("OrderStatus", String.valueOf(orderStatus));
		setResult(Activity.RESULT_OK, intent);
	}

	/**
	 * 显示网络错误提示界面
	 */
	private void showNetworkError() {
		if (orderDetail == null) {
			networkErrorLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void finish() {
		// The result is set before super.finish() so that it reaches the caller.
		putResultStatus();
		super.finish();
	}

	/**
	 * 整理退款申请状态
	 */
	private void updateApplyStatus() {
		// Runs before fillOrderDetail so that updatePayStatus sees the new applyStatus. 0 hides
		// the label, 1 to 6 show the matching text, and any other value shows the label with its
		// previous text.
		if (null != orderDetail.data) {
			applyStatus = orderDetail.data.apply_status;
		}
		applyStatusText.setVisibility(View.VISIBLE);
		switch (applyStatus) {
		case 0: {
			applyStatusText.setVisibility(View.GONE);
		}
			break;
		case 1: {

			// 申请中
			applyStatusText
					.setText(this
							.getString(R.string.order_applied_cancel_credit_status));
		}
			break;
		case 2: {

			// 申请失败
			applyStatusText
					.setText(this
							.getString(R.string.order_apply_cancel_credit_status_refuse));
		}
			break;
		case 3: {
			// 申请成功
			applyStatusText
					.setText(this
							.getString(R.string.order_apply_cancel_credit_status_succ));
		}
			break;
		case 4: {
			// 待通知退款
			applyStatusText.setText(this
					.getString(R.string.order_apply_refund_already));
		}
			break;
		case 5: {
			// 拒绝退款
			applyStatusText.setText(this
					.getString(R.string.order_apply_refund_refuse));
		}
			break;
		case 6: {
			// 退款成功
			applyStatusText.setText(this
					.getString(R.string.order_apply_refund_succ));
		}
			break;
		}
	}

	/**
	 * 整理点评信息
	 * 
	 * @param model
	 */
	private void fillAppraise(OrderDetailModel model) {
		// A null or empty appraise map hides the review block. Otherwise score_id must be an
		// integer string, and appraise_time is formatted by DateUtil.
		if (null == model.data.appraise || model.data.appraise.size() == 0) {
			// 点评视为空，则隐藏
			(findViewById(R.id.llAppaise)).setVisibility(View.GONE);
		} else {
			int level = Integer.parseInt(model.data.appraise.get("score_id"));
			showAppraiseLevel(level);
			((TextView) findViewById(R.id.tvAppriseTime)).setText(DateUtil
					.formatDate(model.data.appraise.get("appraise_time")));
			((TextView) findViewById(R.id.tvAppriseContent))
					.setText(model.data.appraise.get("appraise_content"));
		}
	}

	/**
	 * 展示点评等级
	 * 
	 * @param level
	 */
	private void showAppraiseLevel(int level) {
		switch (level) {
		// 非常满意
		case 0: {
			getString(R.string.appraise_feichang_manyi);
		}
			break;
		// 很满意
		case 1: {
			getString(R.string.appraise_hen_manyi);
		}
			break;
		// 满意
		case 2: {
			getString(R.string.appraise_manyi);
		}
			break;
		// 一般
		case 3: {
			getString(R.string.appraise_yiban);
		}
			break;
		// 不满意
		case 4: {
			getString(R.string.appraise_not_manyi);
		}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}

	}

	/**
	 * refreshReceiver is set by its field initializer, so it already exists when onCreate calls
	 * this; it listens for ACTION_REFRESH_LINE_ORDER_DETAIL.
	 */
	private void registerRefreshReceiver() {
		if (refreshReceiver != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("ACTION_REFRESH_LINE_ORDER_DETAIL");
			registerReceiver(refreshReceiver, filter);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 101 together with result 123 triggers a reload; other results are
		// ignored.
		if (requestCode == 101
				&& resultCode == 123)
			loadOrderDetail();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made at the start of onCreate.
		unregisterReceiver(refreshReceiver);
	}

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the refresh action reloads the order detail.
			if ("ACTION_REFRESH_LINE_ORDER_DETAIL".equals(action))
				loadOrderDetail();
		}

	};
}
