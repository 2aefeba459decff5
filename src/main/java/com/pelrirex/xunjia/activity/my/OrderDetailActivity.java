/*
 * Loads one order by the id passed in the Intent, renders its contact, booking, payment and status
 * sections, and lets the user change the order's status through a confirmation dialog. initViews
 * posts handler message 11, which calls loadOrderDetail; detailCallback parses the reply into
 * detailInfo, and refreshOrderView hands it to showOrder to fill every section and choose the
 * action buttons. A confirmed action goes through submitAction to requestDealOrder, which stores
 * the action code in pendingStatus and pendingPayStatus. On success, dealCallback applies those
 * values to detailInfo with updateOrderStatus and re-renders without reloading. Every callback
 * path posts message 0 after 300 ms to dismiss the loading indicator.
 */
package com.pelrirex.xunjia.activity.my;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.dlg.FilterDialog;
import com.pelrirex.xunjia.model.MessageDetialInfo;
import com.pelrirex.xunjia.model.MessageDetialInfoDataOrder;
import com.pelrirex.xunjia.model.MessageDetialInfoDataOrderInfoItem;
import com.pelrirex.xunjia.model.MessageDetialInfoDataOrderPaymentInfo;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.DateUtil;
import com.pelrirex.xunjia.util.http.HttpCallbacks;
import com.pelrirex.xunjia.util.http.HttpRequester;
import com.xinxin.tool.BaseActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class OrderDetailActivity extends BaseActivity implements OnClickListener{

	private LinearLayout alertLayout, orderInfoLayout, noteInfoLayout, controlDateLayout, bookDateLayout;
	private TextView titleText, contactText, telText, remarkText, totalText, depositText,totalPaidText,depositPaidText,dateText, warnText,controlDateText;
	private TextView orderIdText, statusText;
	private ImageView payStatusImage;

	private LinearLayout depositLayout, totalLayout;
	private LinearLayout dataNullLayout, noNetworkLayout;

	private LinearLayout bookInfoLayout;

	/**
	 * orderId and sourceType come from the Intent extras "orderid" and "type"; sourceType decides
	 * whether showErrorState uses the note texts or the order texts.
	 */
	private String orderId,sourceType;
	/**
	 * The last parsed detail reply. It is null until the first successful load, and
	 * updateOrderStatus edits it in place after a status change succeeds.
	 */
	private MessageDetialInfo detailInfo;

	private Button confirmAllButton, confirmBookButton, confirmInvalidButton;

	private LinearLayout controlLayout;
	
	private LayoutInflater inflater;
	private HttpRequester requestManager;

	/**
	 * Holds the most recently opened confirmation dialog so that both of its buttons can dismiss
	 * it.
	 */
	private FilterDialog dialog;
	/**
	 * Action code of the last submitted request: 1 confirm, 2 paid in full, 3 deposit paid, 4
	 * invalid; -1 means none has been sent yet, and updateOrderStatus ignores it.
	 */
	private int pendingStatus = -1;
	/**
	 * Payment status sent with the last request, or null for actions that send none; copied into
	 * the order when an action 2 or 3 succeeds.
	 */
	private String pendingPayStatus = "";
	/**
	 * Handler message code that dismisses the loading indicator.
	 */
	private final int defaultCode = 0;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				AppUtils.logDebug("OrderDetailActivity", "DLG_MISS");
				requestManager.dismissLoading();
				break;
			case 9:
				loadOrderDetail(orderId);
				break;
			case 11:
				// When the offset is "-158", the error is shown and a plain load (message 9) is
				// retried after 2000 ms instead of loading now.
				if(AppConfig.timeOffset.equals("-158")){
					AppUtils.handleTimeOffsetError(OrderDetailActivity.this);
					handler.sendEmptyMessageDelayed(9,2000);
					return;
				}
				loadOrderDetail(orderId);
				break;

			}
		}
	};
	
	/**
	 * Callback for the status-change request; only a successful reply changes local state, and
	 * every other path just dismisses loading.
	 */
	private HttpCallbacks.HttpCallback2 dealCallback = new HttpCallbacks.HttpCallback2() {

		@Override
		public void onNoNetwork() {
			AppUtils.logDebug("OrderDetailActivity", "noNetWorkError");
			// The no-network pane replaces the order view even though only the status update
			// failed.
			showNoNetwork();
			handler.sendEmptyMessageDelayed(defaultCode, 300);
		}

		@Override
		public void onResolveDataError(Exception e) {
			AppUtils.logDebug("OrderDetailActivity", "resolveDataError");
			handler.sendEmptyMessageDelayed(defaultCode, 300);
		}

		@Override
		public void onServiceError(int state) {
			AppUtils.logDebug("OrderDetailActivity", "serviceError");
			handler.sendEmptyMessageDelayed(defaultCode, 300);
		}

		@Override
		public void onResponseSuccess(String result) {

			AppUtils.logDebug("OrderDetailActivity", "responseSuccessed" + result);
			AlertUtil.showSuccess(OrderDetailActivity.this, R.string.order_success, alertLayout);

			// pendingStatus was set by requestDealOrder before sending, so this applies the change
			// the user confirmed.
			updateOrderStatus(pendingStatus);

			// Result code 1 tells the calling screen that the order changed.
			setResult(1);
			Intent intent = new Intent();
			 // Sends the widget-update action so home-screen widgets can refresh their order data.
			 intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
	        sendBroadcast(intent);
			handler.sendEmptyMessageDelayed(defaultCode, 300);
		}

		@Override
		public void onResponseError(int state) {
			AppUtils.logDebug("OrderDetailActivity", "responseError");
			handler.sendEmptyMessageDelayed(defaultCode, 300);
		}

	};

	

	/**
	 * Set by loadOrderDetail and cleared by every detailCallback path, so a second load cannot
	 * start while one is still running.
	 */
	private boolean isLoading = false;
	/**
	 * Callback for the detail request; success stores and renders the order, and error paths swap
	 * in the error or no-network panes.
	 */
	private HttpCallbacks.HttpCallback2 detailCallback = new HttpCallbacks.HttpCallback2() {

		@Override
		public void onResponseSuccess(String result) {
			AppUtils.logInfo("OrderDetailActivity", result);
			detailInfo = (MessageDetialInfo) AppUtils.parseJson(result, MessageDetialInfo.class);

			// refreshOrderView does nothing when the parse gave no order, leaving the panes as
			// showLoading set them.
			refreshOrderView();
			AppUtils.logDebug("OrderDetailActivity", "order = " + detailInfo.data.order);
			isLoading = false;
			handler.sendEmptyMessageDelayed(defaultCode, 300);

		}

		@Override
		public void onNoNetwork() {
			showNoNetwork();
			isLoading = false;
			handler.sendEmptyMessageDelayed(defaultCode, 300);
		}

		@Override
		public void onResolveDataError(Exception e) {
			AlertUtil.showError(OrderDetailActivity.this, R.string.error_resolve_data, alertLayout);
			isLoading = false;
			handler.sendEmptyMessageDelayed(defaultCode, 300);

		}

		@Override
		public void onServiceError(int state) {
			showErrorState(state);
			isLoading = false;
			handler.sendEmptyMessageDelayed(defaultCode, 300);
		}

		@Override
		public void onResponseError(int state) {
			AppUtils.logInfo("OrderDetailActivity", "status = " + state);
			showErrorState(state);
			isLoading = false;
			handler.sendEmptyMessageDelayed(defaultCode, 300);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_message_detial);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Fills every section from one order. showActionButtons runs last and sets the status text
	 * colour through setControlVisible after the other sections are filled.
	 */
	private void showOrder(MessageDetialInfoDataOrder order) {

		contactText.setText(order.tourist_info.name);
		remarkText.setText(order.tourist_info.note);
		telText.setText(order.tourist_info.phone);
		AppUtils.logDebug("OrderDetailActivity", "msg_create " + order.create_at);
		dateText.setText(DateUtil.formatTime(order.create_at));


		showControlDate(order.deal_time);

		orderIdText.setText(order.orderid);
		showBookInfoItems(order.order_info);
		showOrderStatus(order);
		showPaymentInfo(order);
		
		showOrderType(order);

		showActionButtons(order);
	}

	/**
	 * An order with a deal time shows that row under the booking date, so the booking-date block
	 * takes the middle background. Without one, the row is hidden and the booking-date block
	 * becomes the bottom of the group.
	 */
	private void showControlDate(String deal_time) {

		
		if(!TextUtils.isEmpty(deal_time))
		{
			controlDateLayout.setVisibility(View.VISIBLE);
			controlDateText.setText(DateUtil.formatTime(deal_time));
			setBookDateBackground(false);
		}else{
			setBookDateBackground(true);
			controlDateLayout.setVisibility(View.GONE);
		}
		
	}
	
	
	private void setBookDateBackground(boolean isBg)
	{
		// keep the padding, setting a background resource resets it
		int bottom = bookDateLayout.getPaddingBottom();
		int left = bookDateLayout.getPaddingLeft();
		int right = bookDateLayout.getPaddingRight();
		int top = bookDateLayout.getPaddingTop();
		if(isBg)
		{
			bookDateLayout.setBackgroundResource(R.drawable.bg_main_block_bottom_selector);
		}else{
			bookDateLayout.setBackgroundResource(R.drawable.bg_main_block_middle_selector);
		}
		// Put back the padding read above.
		bookDateLayout.setPadding(left, top, right, bottom);
		 
	}
	
	/**
	 * Mirrors a successful action in detailInfo so the screen matches the server without a reload.
	 * Actions 2 and 3 also copy pendingPayStatus, action 4 marks the order invalid ("3"), and
	 * refreshOrderView then rebuilds every section from the changed data.
	 */
	private void updateOrderStatus(int pendingStatus) {

		switch (pendingStatus) {
		case 1:
			this.detailInfo.data.order.order_status = "1";
			// The deal time is stored in seconds as now minus the offset; for example, a clock of
			// 1000000 s and an offset of "20" store "999980". Long.parseLong throws if the offset
			// is not numeric.
			this.detailInfo.data.order.deal_time = (System.currentTimeMillis()/1000-Long.parseLong(AppConfig.timeOffset))+"";
			break;
		case 2:

			this.detailInfo.data.order.order_status = "1";
			this.detailInfo.data.order.payment_info.status = pendingPayStatus;
			break;
		case 3:

			this.detailInfo.data.order.order_status = "1";
			this.detailInfo.data.order.payment_info.status = pendingPayStatus;
			break;
		case 4:
			this.detailInfo.data.order.order_status = "3";
			break;

		default:
			break;
		}

		refreshOrderView();
	}

	/**
	 * Shows or hides the button bar and colours the status text to match.
	 */
	private void setControlVisible(boolean visible) {

		if (visible) {
			controlLayout.setVisibility(View.VISIBLE);
			statusText.setTextColor(getResources().getColor(R.color.order_status_control));
		} else {
			controlLayout.setVisibility(View.GONE);
			statusText.setTextColor(getResources().getColor(R.color.text_black));
		}

	}

	/**
	 * Chooses the buttons. A cancelled order (flag "0") or one with status 2 or 3 gets none.
	 * Status 0 with payment 0 gets confirm and invalid; status 0 with any other payment gets
	 * confirm only. Status 1 with payment 0 gets the three payment buttons; any other payment goes
	 * to showPaymentActions. Any other status leaves the bar visible with the buttons as the last
	 * render set them.
	 */
	private void showActionButtons(MessageDetialInfoDataOrder order) {

		AppUtils.logDebug("OrderDetailActivity", "order.flag =  " + order.flag + " order.order_status = " + order.order_status + " order.payment_info.status = " + order.payment_info.status);

		if (order.flag.equals("0")) {
			setControlVisible(false);
		} else if (order.order_status.equals("2")
				|| order.order_status.equals("3")) {
			setControlVisible(false);
		} else
		{
			setControlVisible(true);

			if (order.order_status.equals("0")) {
				if (order.payment_info.status.equals("0")) {
					showUntreatedActions(order);
				} else {
					showConfirmOnly(order);
				}
			} else if (order.order_status.equals("1")) {
				if (order.payment_info.status.equals("0")) {
					showPayOptions(order);
				} else {
					showPaymentActions(order);
				}

			}
		}

	}

	private void showConfirmOnly(MessageDetialInfoDataOrder order) {

		showConfirmButton(order);

	}

	/**
	 * Confirm is action 1 with new order status "1" and no payment status; the other two buttons
	 * are hidden.
	 */
	private void showConfirmButton(final MessageDetialInfoDataOrder order) {

		confirmAllButton.setVisibility(View.VISIBLE);
		confirmAllButton.setText(R.string.order_confirm);
		confirmAllButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The order id is read back from orderIdText, which showOrder filled from the
				// order.
				showConfirmDialog(confirmAllButton.getText().toString(), orderIdText.getText().toString(), "1",
						null, 1);

			}
		});

		confirmBookButton.setVisibility(View.GONE);
		confirmInvalidButton.setVisibility(View.GONE);
	}

	/**
	 * Builds the confirmation dialog. The window content is replaced with dlg_warn after show(),
	 * and both TextViews and the buttons are looked up in that layout.
	 */
	private void showConfirmDialog(String content, final String orderId, final String newOrderStatus,
			final String newPayStatus, final int action) {

		dialog = new FilterDialog(this);
		dialog.setCanceledOnTouchOutside(true);
		Window w = dialog.getWindow();
		dialog.show();
		w.setContentView(R.layout.dlg_warn);

		TextView contentTxt, contentAddText;
		contentTxt = (TextView) w.findViewById(R.id.tvDlgContent);
		contentAddText = (TextView) w.findViewById(R.id.tvDlgSubContent);
		// The button label plus a full-width question mark becomes the dialog question.
		contentTxt.setText(content + "？");

		setSubContentText(contentAddText, content);

		bindDialogButtons(w, orderId, newOrderStatus, newPayStatus, action);
	}

	/**
	 * The sub-text appears only when the label equals the order_confirm or order_confirm_invalid
	 * string, and it adds a fixed notice sentence after the label; every other action hides it.
	 */
	private void setSubContentText(TextView contentAddText, String content) {
		if (content.equals(getResources().getString(R.string.order_confirm))
				|| content.equals(getResources().getString(R.string.order_confirm_invalid))) {
			contentAddText.setVisibility(View.VISIBLE);
			contentAddText.setText(content + ",系统将发送短信通知游客.");
		} else {
			contentAddText.setVisibility(View.GONE);
		}
	}

	/**
	 * Cancel only dismisses. Confirm dismisses first and then submits, so the request starts with
	 * the dialog already closed.
	 */
	private void bindDialogButtons(Window w, final String orderId, final String newOrderStatus,
			final String newPayStatus, final int action) {

		w.findViewById(R.id.llCancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				dialog.dismiss();

			}
		});

		w.findViewById(R.id.llConfirm).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				dialog.dismiss();
				submitAction(orderId, newOrderStatus, newPayStatus, action);

			}

		});
	}

	/**
	 * An empty order id sends nothing and shows the resolve-data error instead.
	 */
	private void submitAction(String orderId, String newOrderStatus, String newPayStatus, int action) {

		if (!TextUtils.isEmpty(orderId)) {
			requestDealOrder(orderId, newOrderStatus, newPayStatus, action);
		} else {
			AlertUtil.showError(this, R.string.error_resolve_data, alertLayout);

		}

	}

	private void showPayOptions(MessageDetialInfoDataOrder order) {

			showPayAllButtons();

	}

	// maps the current payment status to the "paid in full" status sent to the server
	private String getNewPayStatus(String newStatus) {
		// "11" is the default, so any current status other than "2" or "12", "0" included, maps to
		// it; "2" gives "21" and "12" gives "23".
		String newPayStatus = "11";
		if (newStatus.equals("0")) {
			newPayStatus = "11";

		} else if (newStatus.equals("2")) {
			newPayStatus = "21";

		} else if (newStatus.equals("12")) {
			newPayStatus = "23";
		}
		return newPayStatus;

	}

	/**
	 * Offers three choices for a confirmed but unpaid order: paid in full (action 2), deposit paid
	 * (action 3, payment "12") and invalid (action 4, order status "3").
	 */
	private void showPayAllButtons() {

		confirmAllButton.setVisibility(View.VISIBLE);
		confirmAllButton.setText(R.string.order_confirm_paid_all);
		confirmAllButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The payment status is read from detailInfo at click time, so it reflects any
				// update applied since the buttons were drawn.
				AppUtils.logInfo("OrderDetailActivity", "pre_status-->" + detailInfo.data.order.payment_info.status);
				AppUtils.logInfo("OrderDetailActivity",
						"getNewPayStatusAll-->" + getNewPayStatus(detailInfo.data.order.payment_info.status));
				showConfirmDialog(confirmAllButton.getText().toString(), orderIdText.getText().toString(), "1",
						getNewPayStatus(detailInfo.data.order.payment_info.status), 2);

			}
		});

		confirmBookButton.setVisibility(View.VISIBLE);
		confirmBookButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				showConfirmDialog(confirmBookButton.getText().toString(), orderIdText.getText().toString(), "1",
						"12", 3);

			}
		});

		confirmInvalidButton.setVisibility(View.VISIBLE);
		confirmInvalidButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showConfirmDialog(confirmInvalidButton.getText().toString(), orderIdText.getText().toString(),
						"3", null, 4);

			}
		});

	}

	private void showUntreatedActions(MessageDetialInfoDataOrder order) {

		showConfirmInvalidButtons();
	}

	/**
	 * Payment statuses 1, 11 and 21 to 24 count as fully paid and hide the bar; 2 and 12 (deposit
	 * paid) offer only the paid-after-deposit button. Any other value keeps the bar and buttons as
	 * showActionButtons left them.
	 */
	private void showPaymentActions(MessageDetialInfoDataOrder order) {

		if (order.payment_info.status.equals("1")
				|| order.payment_info.status.equals("11") || order.payment_info.status.equals("21")
				|| order.payment_info.status.equals("22") || order.payment_info.status.equals("23")
				|| order.payment_info.status.equals("24")) {
			hideControl();
		} else if (order.payment_info.status.equals("2") || order.payment_info.status.equals("12")) {
			showBookConfirmButton();
		}

	}

	private void hideControl() {

		setControlVisible(false);
	}

	/**
	 * Marks a deposit-paid order as fully paid: action 2 with payment status "23". The other
	 * buttons are hidden.
	 */
	private void showBookConfirmButton() {

		confirmAllButton.setVisibility(View.VISIBLE);
		confirmAllButton.setText(R.string.order_confirm_paid_all_after_book);
		confirmAllButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				showConfirmDialog(confirmAllButton.getText().toString(), orderIdText.getText().toString(), "1",
						"23", 2);

			}
		});

		confirmBookButton.setVisibility(View.GONE);
		confirmInvalidButton.setVisibility(View.GONE);

	}

	/**
	 * For an untreated, unpaid order: confirm (action 1) or invalid (action 4), with the deposit
	 * button hidden.
	 */
	private void showConfirmInvalidButtons() {

		confirmAllButton.setVisibility(View.VISIBLE);
		confirmAllButton.setText(R.string.order_confirm);
		confirmAllButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				showConfirmDialog(confirmAllButton.getText().toString(), orderIdText.getText().toString(), "1",
						null, 1);

			}
		});

		confirmBookButton.setVisibility(View.GONE);

		confirmInvalidButton.setVisibility(View.VISIBLE);
		confirmInvalidButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				showConfirmDialog(confirmInvalidButton.getText().toString(), orderIdText.getText().toString(),
						"3", null, 4);

			}
		});

	}

	private void requestDealOrder(String order_id, String order_status, String payment_status, int new_status) {

		// The pending values are stored before the offset check, so a blocked request still leaves
		// them set.
		this.pendingStatus = new_status;
		AppUtils.logInfo("OrderDetailActivity", "new_status-->" + new_status);
		this.pendingPayStatus = payment_status;
		AppUtils.logInfo("OrderDetailActivity", "new_pay_status--->" + payment_status);
		
		 if(AppConfig.timeOffset.equals("-158")){
			 AppUtils.handleTimeOffsetError(this);
			 return;
		 }
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_id", order_id);
		params.put("my_uid", AppConfig.userInfo.uid);
		params.put("new_order_status", order_status);

		// Actions 1 and 4 pass null, so new_pay_status is left out of the request entirely.
		if (!TextUtils.isEmpty(payment_status)) {
			params.put("new_pay_status", payment_status);
		}
		
		requestManager.sendRequest("http://www.travel.example/soft.php/soft/api/deal_order?d=android&ver=3.6&sign=", params, dealCallback, true, false);
	}

	/**
	 * A code longer than one character splits into a category (first character) and a sub-type
	 * (second character); for example, "23" gives the order_type_tuangou text followed by the
	 * order_type_sub_menpiao text. A one-character code such as "1" uses order_type_wangdian with
	 * order_type_sub_jiudian. Characters after the second are ignored, and an unknown category
	 * gives an empty title.
	 */
	private void showOrderType(MessageDetialInfoDataOrder order) {

		CharSequence type, subType;
		StringBuffer typeStr;

		String head = "";
		CharSequence now = "";
		
		// An empty code fails this test and is treated as a one-character code, giving the
		// wangdian head with no sub-type text.
		if (order.order_type.length()>1) {
			type = order.order_type.subSequence(0, 1);
			subType = order.order_type.subSequence(1, 2);
			AppUtils.logDebug("OrderDetailActivity", "type = " + type + " sub_type = " + subType);
			if (type.equals("1")) {
				head = getResources().getString(R.string.order_type_shangcheng);
				now = getShangchengSubType(subType);
			} else if (type.equals("2")) {
				
			
				head = getResources().getString(R.string.order_type_tuangou);
				now = getTuangouSubType(subType);
			}

		} else {
			 subType = order.order_type;
			AppUtils.logDebug("OrderDetailActivity", "type = " + "0 ");
			AppUtils.logDebug("OrderDetailActivity", "sub_type = " + subType);
			head = getResources().getString(R.string.order_type_wangdian);
			now = getWangdianSubType(subType);
		}

		typeStr = new StringBuffer();
		typeStr.append(head).append(now);

		titleText.setText(typeStr.toString());

	}

	/**
	 * Sub-type codes "0" to "6" map to their texts; any other code gives an empty string.
	 */
	private CharSequence getWangdianSubType(CharSequence subType) {

		String now = "";
		if (subType.equals("0")) {
			now = getResources().getString(R.string.order_type_sub_xianlu);

		} else if (subType.equals("1")) {
			now = getResources().getString(R.string.order_type_sub_jiudian);

		} else if (subType.equals("2")) {
			now = getResources().getString(R.string.order_type_sub_menpiao);
		} else if (subType.equals("3")) {
			now = getResources().getString(R.string.order_type_sub_daoyou);
		} else if (subType.equals("4")) {
			now = getResources().getString(R.string.order_type_sub_zuche);
		} else if (subType.equals("5")) {
			now = getResources().getString(R.string.order_type_sub_huiyi);
		} else if (subType.equals("6")) {
			now = getResources().getString(R.string.order_type_sub_qianzheng);
		}
		return now;
	}

	/**
	 * This category numbers from "1", and "4" means order_type_sub_youhui; other codes give an
	 * empty string.
	 */
	private CharSequence getTuangouSubType(CharSequence subType) {

		String now = "";
		if (subType.equals("1")) {
			now = getResources().getString(R.string.order_type_sub_xianlu);

		} else if (subType.equals("2")) {
			now = getResources().getString(R.string.order_type_sub_jiudian);

		} else if (subType.equals("3")) {
			now = getResources().getString(R.string.order_type_sub_menpiao);
		} else if (subType.equals("4")) {
			now = getResources().getString(R.string.order_type_sub_youhui);
		}
		return now;
	}

	/**
	 * Only "0", "1", "2" and "4" are known here; "3" and any other code give an empty string.
	 */
	private CharSequence getShangchengSubType(CharSequence subType) {

		String now = "";
		if (subType.equals("0")) {
			now = getResources().getString(R.string.order_type_sub_xianlu);
		} else if (subType.equals("1")) {
			now = getResources().getString(R.string.order_type_sub_jiudian);

		} else if (subType.equals("2")) {
			now = getResources().getString(R.string.order_type_sub_menpiao);
		} else if (subType.equals("4")) {
			now = getResources().getString(R.string.order_type_sub_zuche);
		}
		return now;
	}

	/**
	 * The deposit row is hidden first on every render and shown again only for a deposit-paid
	 * status with a positive amount. Integer.parseInt throws if the deposit is not numeric. For
	 * example, status "12" with deposit "200" shows 200 and gives the total row the top
	 * background, so the deposit row below it closes the block.
	 */
	private void showPaymentInfo(MessageDetialInfoDataOrder order) {

		totalText.setText(order.payment_info.sum);
		depositLayout.setVisibility(View.GONE);
		
		
		if (order.payment_info.status.equals("0")) {
			payStatusImage.setVisibility(View.GONE);
			
		} else if (order.payment_info.status.equals("1") || order.payment_info.status.equals("11")
				|| order.payment_info.status.equals("21") || order.payment_info.status.equals("22")
				|| order.payment_info.status.equals("23") || order.payment_info.status.equals("24")) {
		
			payStatusImage.setImageResource(R.drawable.payment_pay_all);
			totalPaidText.setVisibility(View.VISIBLE);
			payStatusImage.setVisibility(View.VISIBLE);
		} else if (order.payment_info.status.equals("2") || order.payment_info.status.equals("12")) {
			payStatusImage.setVisibility(View.VISIBLE);
			payStatusImage.setImageResource(R.drawable.payment_pay_book);

			int deposit = Integer.parseInt(order.payment_info.deposit);
			if (deposit > 0) {

				depositPaidText.setVisibility(View.VISIBLE);
				depositLayout.setVisibility(View.VISIBLE);
				depositText.setText(deposit + "");
				
				int left,right,top,bottom;
				 left = totalLayout.getPaddingLeft();
				 right= totalLayout.getPaddingRight();
				 top = totalLayout.getPaddingTop();
				 bottom = totalLayout.getPaddingBottom();
				totalLayout.setBackgroundResource(R.drawable.bg_main_block_top_selector);
				totalLayout.setPadding(left, top, right, bottom);
			}
		}
	}

	/**
	 * A cancelled flag overrides order_status; an unknown status leaves the text as it was.
	 */
	private void showOrderStatus(MessageDetialInfoDataOrder order) {

		if (order.flag.equals("0")) {
			statusText.setText(R.string.order_status_canceled);
		} else {
			if (order.order_status.equals("0")) {
				statusText.setText(R.string.order_status_untreated);
			} else if (order.order_status.equals("1")) {
				statusText.setText(R.string.order_status_comfirmed);
			} else if (order.order_status.equals("2")) {
				statusText.setText(R.string.order_status_deal);
			} else if (order.order_status.equals("3")) {
				statusText.setText(R.string.order_status_invalid);
			}
		}
	}

	/**
	 * Rebuilds the booking rows on each render, keeping only the first child of bookInfoLayout.
	 * With a deposit, one extra row goes last: for 3 items the total is 4, rows 0 to 2 are items
	 * and row 3 is the deposit, with backgrounds top, middle, middle, bottom.
	 */
	private void showBookInfoItems(List<MessageDetialInfoDataOrderInfoItem> items) {

		bookInfoLayout.removeViews(1, bookInfoLayout.getChildCount() - 1);

		int total = 0;

		if (hasDeposit()) {
			total = items.size() + 1;
		} else {
			total = items.size();
		}

		for (int i = 0; i < total; i++) {
			View view = inflater.inflate(R.layout.layout_order_book_info_item, null);

			if (hasDeposit()) {
				// 定金
				if (i != total - 1) {

					bindBookItem(view, i, items.get(i), total);
				} else {

					bindDepositItem(view, i, detailInfo.data.order.payment_info, total);

				}

			} else {

				bindBookItem(view, i, items.get(i), total);

			}

			bookInfoLayout.addView(view);

		}

	}

	/**
	 * A deposit counts only when it is neither "0" nor empty.
	 */
	private boolean hasDeposit() {

		return (!detailInfo.data.order.payment_info.deposit.equals("0")
				&& !TextUtils.isEmpty(detailInfo.data.order.payment_info.deposit));
	}

	private void bindBookItem(View view, int position, MessageDetialInfoDataOrderInfoItem item, int total) {

		LinearLayout itemLayout;
		TextView titleText, contentText;
		itemLayout = (LinearLayout) view.findViewById(R.id.llBookInfoItem);
		titleText = (TextView) view.findViewById(R.id.tvOrderBookInfoItemTitle);
		contentText = (TextView) view.findViewById(R.id.tvOrderBookInfoItemContent);

		setItemBackground(itemLayout, position, total);

		contentText.setText(item.value);
		AppUtils.logDebug("OrderDetailActivity", item.name + " length " + item.name.length());

		// A three-character name gets four trailing spaces; names of any other length are shown
		// unchanged.
		if (item.name.length() == 3) {
			titleText.setText(item.name + "    ");
		} else {

			titleText.setText(item.name);
		}

	}

	private void bindDepositItem(View view, int position, MessageDetialInfoDataOrderPaymentInfo paymentInfo,
			int total) {

		LinearLayout itemLayout;
		TextView titleText, contentText;
		itemLayout = (LinearLayout) view.findViewById(R.id.llBookInfoItem);
		titleText = (TextView) view.findViewById(R.id.tvOrderBookInfoItemTitle);
		contentText = (TextView) view.findViewById(R.id.tvOrderBookInfoItemContent);

		setItemBackground(itemLayout, position, total);

		contentText.setText(paymentInfo.deposit + getResources().getString(R.string.yuan));

		// The book_amount label gets the same three-character padding rule as item names.
		if (getResources().getString(R.string.book_amount).length() == 3) {
			titleText.setText(getResources().getString(R.string.book_amount) + "    ");
		} else {
			titleText.setText(getResources().getString(R.string.book_amount));
		}

	}

	/**
	 * Picks the rounded-block background by position: a single row gets the homepage block,
	 * otherwise the first row gets top, the last bottom and the rest middle. Padding is read first
	 * and restored at the end, as in setBookDateBackground.
	 */
	private void setItemBackground(LinearLayout itemLayout, int position, int total) {

		int left, right, top, bottom;
		left = itemLayout.getPaddingLeft();
		right = itemLayout.getPaddingRight();
		top = itemLayout.getPaddingTop();
		bottom = itemLayout.getPaddingBottom();
		// single item
		if (total == 1) {

			itemLayout.setBackgroundResource(R.drawable.bg_main_block_homepage);

		} else {
			if (position == 0) {
				itemLayout.setBackgroundResource(R.drawable.bg_main_block_top_selector);

				// LAST
			} else if (position == total - 1) {

				itemLayout.setBackgroundResource(R.drawable.bg_main_block_bottom_selector);
			} else {
				itemLayout.setBackgroundResource(R.drawable.bg_main_block_middle_selector);

			}

		}
		itemLayout.setPadding(left, top, right, bottom);

	}

	/**
	 * The order pane is made visible only after showOrder has filled it.
	 */
	private void refreshOrderView() {
		if (detailInfo == null || detailInfo.data.order == null)
			return;

		showOrder(detailInfo.data.order);
		noteInfoLayout.setVisibility(View.GONE);
		orderInfoLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns at once while a load is running. isLoading is set before the offset check, and only
	 * a detailCallback path clears it.
	 */
	private void loadOrderDetail(String orderid) {
		if(isLoading)
		{
			return;
		}else{
			isLoading = true;
		}

		// Hides every pane while the request is running.
		showLoading();
		
		 if(AppConfig.timeOffset.equals("-158")){
			 AppUtils.handleTimeOffsetError(this);
			 return;
		 }
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderid", orderid);
		params.put("my_uid", AppConfig.userInfo.uid);
		requestManager.sendRequest("http://www.travel.example/soft.php/soft/api/get_order_detail?d=android&ver=3.6&sign=", params, detailCallback, true, false);
	}

	private void showNoNetwork() {
		dataNullLayout.setVisibility(View.GONE);
		noteInfoLayout.setVisibility(View.GONE);
		orderInfoLayout.setVisibility(View.GONE);
		noNetworkLayout.setVisibility(View.VISIBLE);
	}

	private void showLoading() {
		dataNullLayout.setVisibility(View.GONE);
		noteInfoLayout.setVisibility(View.GONE);
		orderInfoLayout.setVisibility(View.GONE);
		noNetworkLayout.setVisibility(View.GONE);
	}

	/**
	 * Shows the empty-data pane. States -2 and -3 choose the "null" text and -4 the title text;
	 * any other state leaves warnText unchanged.
	 */
	private void showErrorState(int state) {
		dataNullLayout.setVisibility(View.VISIBLE);
		noteInfoLayout.setVisibility(View.GONE);
		orderInfoLayout.setVisibility(View.GONE);
		noNetworkLayout.setVisibility(View.GONE);

		if (sourceType.equals("note")) {

			if (state == -2 || state == -3) {
				warnText.setText(R.string.note_null);
			} else if (state == -4) {
				warnText.setText(R.string.note_title_null);
			}

		} else {
			if (state == -2 || state == -3) {
				warnText.setText(R.string.order_null);
			} else if (state == -4) {
				warnText.setText(R.string.order_title_null);
			}

		}
	}

	/**
	 * 获取传递过来的Intent参数
	 */
	@Override
	public void getIntentData() {
		// Without an Intent both fields stay null, and initViews then schedules no load.
		Intent it = this.getIntent();
		if (it != null) {
			orderId = it.getStringExtra("orderid");
			sourceType = it.getStringExtra("type");
		}
	}

	/**
	 * 获取控件中的组件
	 */
	@Override
	public void findViews() {

		alertLayout = (LinearLayout) findViewById(R.id.llAlert);
		orderInfoLayout = (LinearLayout) findViewById(R.id.llOrderInfo);
		noteInfoLayout = (LinearLayout) findViewById(R.id.llNoteInfo);
		titleText = (TextView) findViewById(R.id.tvTitle);
		contactText = (TextView) findViewById(R.id.tvOrderPersonalInfoContact);
		telText = (TextView) findViewById(R.id.tvOrderPersonalInfoTel);
		remarkText = (TextView) findViewById(R.id.tvOrderPersonalInfoRemark);
		totalText = (TextView) findViewById(R.id.tvOrderPayInfoTotal);
		depositText = (TextView) findViewById(R.id.tvOrderPayInfoDeposit);
		totalPaidText = (TextView)findViewById(R.id.tvTotalPaid);
		depositPaidText = (TextView)findViewById(R.id.tvDepositPaid);
		totalLayout = (LinearLayout) findViewById(R.id.llPaymentTotal);
		depositLayout = (LinearLayout) findViewById(R.id.llPaymentDeposit);

		dateText = (TextView) findViewById(R.id.tvOrderDate);
		controlDateText = (TextView) findViewById(R.id.tvOrderControlDate);
		controlDateLayout = (LinearLayout) findViewById(R.id.llOrderControlDate);
		bookDateLayout = (LinearLayout) findViewById(R.id.llOrderBookDate);
		orderIdText = (TextView) findViewById(R.id.tvOrderId);
		statusText = (TextView) findViewById(R.id.tvOrderStatus);
		payStatusImage = (ImageView) findViewById(R.id.ivPayStatus);
		bookInfoLayout = (LinearLayout) findViewById(R.id.llOrderBookInfo);
		warnText = (TextView) findViewById(R.id.tvWarnContent);
		dataNullLayout = (LinearLayout) findViewById(R.id.llWarnDataNull);
		noNetworkLayout = (LinearLayout) findViewById(R.id.llWarnNoNetwork);

		confirmAllButton = (Button) findViewById(R.id.btnOrderConfirmAll);
		confirmBookButton = (Button) findViewById(R.id.btnOrderConfirmBook);
		confirmInvalidButton = (Button) findViewById(R.id.btnOrderConfirmInvalid);
		controlLayout = (LinearLayout) findViewById(R.id.llOrderControl);

	}

	/**
	 * 初始化控件，控件赋值
	 */
	@Override
	public void initViews() {
		// alertLayout must already be set by findViews, because the requester reports through it.
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		requestManager = new HttpRequester(this, "");
		requestManager.setAlertLayout(alertLayout);
		if (!TextUtils.isEmpty(orderId)) {
			// The first load is posted as message 11 after 300 ms, so the time-offset check runs
			// before the request.
			handler.sendEmptyMessageDelayed(11, 300);
		}

	}

	/**
	 * 控件的监听绑定事件
	 */
	@Override
	public void bindListeners() {
		findViewById(R.id.llTel).setOnClickListener(this);
		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.btn_warn_no_network_check).setOnClickListener(this);

		// onClick has no case for these buttons; the action methods later give each one its own
		// listener.
		confirmAllButton.setOnClickListener(this);
		confirmBookButton.setOnClickListener(this);
		confirmInvalidButton.setOnClickListener(this);

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The activity is closed through AppUtils, and the event is still passed on to the
		// superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			AppUtils.closeActivity(this);
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The page and event opened here are closed in onPause, keeping the analytics calls
		// paired.
		Analytics.onPageStart(this, "MessageDetailActivity");
		Analytics.onEventBegin(this, "XShop", "订单详情");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onEventEnd(this, "XShop", "订单详情");
		Analytics.onPageEnd(this, "MessageDetailActivity");
	}

	/**
	 * Handles back (close), the phone row (calls the number shown in telText) and the no-network
	 * button (opens the wireless settings).
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.ivBack:
			
				AppUtils.closeActivity(this);
		
			break;

		case R.id.llTel:
			AppUtils.callPhone(telText.getText().toString(),this);
			break;
		case R.id.btn_warn_no_network_check:

			Intent i = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
			startActivity(i);
			break;

		}

	}
}
