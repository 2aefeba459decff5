/*
 * Shows one order fetched from the server and lets the merchant confirm it, mark it paid in full
 * or by deposit, mark it invalid, edit its total, and answer a refund request. initParams reads
 * the order id, initData posts handler message 11 after 300 ms, and that message calls
 * requestOrderDetail unless the session check fails. loadCallback parses the reply into
 * messageDetail and refreshView renders it through the show and bind helpers. Order actions and
 * refund answers are posted to the server, and on success the stored pending action is written
 * into messageDetail and the screen is redrawn without a reload.
 */
package com.pelrirex.xunjia.common.mine;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.dialog.AgreeDialog;
import com.pelrirex.xunjia.common.frame.ui.dialog.FilterDialog;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.DateUtils;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.message.entities.MessageDetialInfo;
import com.pelrirex.xunjia.common.message.entities.MessageDetialInfoDataOrder;
import com.pelrirex.xunjia.common.message.entities.MessageDetialInfoDataOrderInfoItem;
import com.pelrirex.xunjia.common.message.entities.MessageDetialInfoDataOrderPaymentInfo;
import com.pelrirex.xunjia.common.purchase.entities.purchase.OrderRefundResultInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView titleText;
	private TextView contactText;
	private TextView telText;
	private TextView remarkText;
	private TextView totalPriceText;
	private TextView depositText;
	private TextView totalPaidText;
	private TextView depositPaidText;
	private TextView orderDateText;
	private TextView orderControlDateText;
	private LinearLayout orderControlDateLayout;
	private LinearLayout orderBookDateLayout;
	private TextView orderIdText;
	private TextView orderStatusText;
	private ImageView payStatusImage;
	
	private LinearLayout bookInfoLayout;
	private TextView warnContentText;
	private LinearLayout alertLayout;
	private LinearLayout noteInfoLayout;
	private LinearLayout orderInfoLayout;

	private LinearLayout dataNullLayout;
	private LinearLayout noNetworkLayout;
	private LinearLayout totalLayout;
	private LinearLayout depositLayout;
	private RelativeLayout editPriceLayout;
	
	/**
	 * Null until the edit-price dialog is confirmed; order actions 1 to 3 then copy it into the
	 * model's payment sum once the server accepts the update.
	 */
	private String editedTotal;
	/**
	 * The confirmation dialog currently showing; each showConfirmDialog call replaces it, and its
	 * Cancel and Confirm listeners dismiss whatever this field holds.
	 */
	private FilterDialog filterDialog;
	private Button confirmAllButton;
	private Button confirmBookButton;
	private Button confirmInvalidButton;
	private LinearLayout orderControlLayout;
	
	private LayoutInflater inflater;
	
	//refund param id
	private TextView refundTimeText;
	private TextView refundAmountText;
	private TextView refundReasonText;
	private TextView refundExplainText;
	private TextView refundResultText;
	private TextView refundOptionText;
	private TextView refuseRefundText;
	/**
	 * 0 before any refund answer, 1 after the merchant agrees, -1 after the merchant refuses;
	 * refundCallback reads it to decide how to update the model.
	 */
	private int refundAction = 0;
	
	private LinearLayout refundOptionLayout;
	private LinearLayout refundManageLayout;
	
	
	
	/**
	 * Read from the intent extra "orderid"; used for the detail load and for refund requests,
	 * while order updates take the id from the displayed order-id text instead.
	 */
	private String orderIdValue;
	/**
	 * Intent extra "type"; showWarning uses it only to tell "note" from any other value when
	 * picking the empty-data message.
	 */
	private String orderTypeValue;
	/**
	 * Serves both as the object that posts requests and as the progress dialog that the callbacks
	 * dismiss.
	 */
	private LoadingDialog netRequest;
	/**
	 * Null until the first detail load succeeds; it is the one model that the render methods read
	 * and that order and refund successes change in place.
	 */
	private MessageDetialInfo messageDetail;

	@SuppressLint("HandlerLeak")
	private Handler messageHandler;
	/**
	 * Handler message code for dismissing the loading dialog; callbacks post it with a 300 ms
	 * delay.
	 */
	private final int defaultWhat = 0;
	/**
	 * The action code (1 confirm, 2 paid in full, 3 deposit paid, 4 invalid) of the update in
	 * flight, set before posting so updateCallback can apply it on success; -1 until the first
	 * update.
	 */
	private int newOrderStatus = -1;

	/**
	 * The pay status sent with the update in flight, or null for actions that send none; action
	 * codes 2 and 3 copy it into the model on success.
	 */
	private String newPayStatus = "";
	
	public OrderDetailActivity() {
		// Runs on the thread that builds the activity, so dialog dismissal and the delayed first
		// load both happen on that thread's looper.
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case defaultWhat:
					AppUtils.logD("OrderDetailActivity","DLG_MISS");
					netRequest.dismiss();
					break;
				// Posted by initData when an order id exists; the "-158" value of timeDiff sends
				// the user to the session error handling instead of loading.
				case 11:
					if (UserSession.timeDiff.equals("-158")) {
						AppUtils.handleSessionError(OrderDetailActivity.this);
						sendEmptyMessageDelayed(9, 2000);
					} else {
						requestOrderDetail(orderIdValue);
					}
					break;
				}
			}

		};
	}
	
	/**
	 * Handles the agree or refuse refund request; every outcome dismisses the loading dialog
	 * directly rather than through the handler.
	 */
	private HttpRequest.HttpCallback refundCallback = new HttpRequest.HttpCallback() {

		@Override
		public void onNoNetwork() {
			netRequest.dismiss();
		
		}

		@Override
		public void onResolveDataError(Exception e) {
			AppUtils.logI("OrderDetailActivity", "resolveDataError--->" + e);
			netRequest.dismiss();
		}

		@Override
		public void onResponseError(int code) {
			AppUtils.logI("OrderDetailActivity", "responseError--->" + code);
			netRequest.dismiss();
		}

		@Override
		public void onResponseSuccess(String json) {
			AppUtils.logI("OrderDetailActivity", "responseSuccessed--->" + json);
			netRequest.dismiss();
			OrderRefundResultInfo result = AppUtils.parseJson(json, OrderRefundResultInfo.class);
			// Status "1" or "2" counts as accepted; any other status leaves the model and screen
			// unchanged.
			if(result.status.equals("1") || result.status.equals("2")){
				if(refundAction == 1){
					// Agreeing marks the refund as "2" (handled), and a reply status of "2" also
					// sets flag "2", which showOrderStatus shows as closed and updateActionButtons
					// treats as not cancelled.
					messageDetail.data.order.refund = "2";
					if(result.status.equals("2"))
						messageDetail.data.order.flag = "2";
				}else if(refundAction == -1){
					messageDetail.data.order.refund = "-1";
				}
				refreshView();
			}
		}

		@Override
		public void onServiceError(int code) {
			AppUtils.logI("OrderDetailActivity", "serviceError--->" + code);
			netRequest.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_message_detial);
		super.onCreate(savedInstanceState);

	}

	/**
	 * Fills every section from one order and is called again after each local model change, so
	 * each helper must reset what it changes. Action buttons are chosen after payment info is
	 * shown, and the refund block is visible only for refund values "1", "-1" and "2".
	 */
	private void showOrderDetail(MessageDetialInfoDataOrder order) {
		

		contactText.setText(order.tourist_info.name);
		remarkText.setText(order.tourist_info.note);
		telText.setText(order.tourist_info.phone);
		AppUtils.logD("OrderDetailActivity","msg_create "+order.create_at);
		orderDateText.setText(DateUtils.formatTime(order.create_at));
		showDealTime(order.deal_time);
		orderIdText.setText(order.orderid);

		showBookItems(order.order_info);
		showOrderStatus(order);
		showPaymentInfo(order);
		showOrderType(order);
		updateActionButtons(order);
		if (order.refund.equals("1") || order.refund.equals("-1") || order.refund.equals("2")) {
			refundManageLayout.setVisibility(View.VISIBLE);
			showRefundInfo(order);
		} else {
			refundManageLayout.setVisibility(View.GONE);
		}

	}



	/**
	 * Refund value "1" means no answer yet, so the agree and refuse options show; "2" shows the
	 * first result text and anything else reaching here ("-1") shows the second.
	 */
	private void showRefundInfo(MessageDetialInfoDataOrder order) {
		refundTimeText.setText(formatRefundTime(order.refund_time));
		refundAmountText.setText(order.refund_money);
		refundReasonText.setText(order.refund_title);
		refundExplainText.setText(order.refund_intro);
		if (order.refund.equals("1")) {// 沒有結果
			refundOptionLayout.setVisibility(View.VISIBLE);
			refundResultText.setVisibility(View.GONE);
		} else {
			refundOptionLayout.setVisibility(View.GONE);
			refundResultText.setVisibility(View.VISIBLE);
			if (order.refund.equals("2")) {
				refundResultText.setText(getResources().getString(R.string.order_refund_result_one));
			} else {
				refundResultText.setText(getResources().getString(R.string.order_refund_result_two));
			}
		}

	}

	/**
	 * Puts the formatted time into the resource's format string, which must therefore hold one
	 * %s-style placeholder.
	 */
	private String formatRefundTime(String rawTime) {
		return String.format(getResources().getString(R.string.order_refund_time_format), DateUtils.formatTime(rawTime));
	}

	/**
	 * With a handling time the booking-date row sits in the middle of the block and the
	 * handling-time row follows it; without one, the booking-date row becomes the bottom of the
	 * block.
	 */
	private void showDealTime(String dealTime) {
		if (!TextUtils.isEmpty(dealTime)) {
			orderControlDateLayout.setVisibility(View.VISIBLE);
			orderControlDateText.setText(DateUtils.formatTime(dealTime));
			setBookBlockBackground(false);
		} else {
			setBookBlockBackground(true);
			orderControlDateLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Reads the padding before changing the background so it can be put back afterwards.
	 */
	private void setBookBlockBackground(boolean isBottom) {
		int paddingBottom = orderBookDateLayout.getPaddingBottom();
		int paddingLeft = orderBookDateLayout.getPaddingLeft();
		int paddingRight = orderBookDateLayout.getPaddingRight();
		int paddingTop = orderBookDateLayout.getPaddingTop();
		if (isBottom) {
			orderBookDateLayout.setBackgroundResource(R.drawable.bg_main_block_bottom_selector);
		} else {
			orderBookDateLayout.setBackgroundResource(R.drawable.bg_main_block_middle_selector);
		}
		
		// Setting a background resource can replace the view's padding with the drawable's own
		// padding, so the saved values are reapplied.
		orderBookDateLayout.setPadding(paddingLeft, paddingTop,
				paddingRight, paddingBottom);

	}

	/**
	 * Mirrors a successful server update into the local model so the screen changes without a
	 * second load; the code is the one stored in newOrderStatus.
	 */
	private void applyOrderAction(int actionType) {
		
		switch (actionType) {
		case 1://1确认 all
			messageDetail.data.order.order_status = "1";
			// Stores the handling time in server seconds: device seconds minus timeDiff, e.g.
			// 5,000,000 ms gives 5000 s, and with timeDiff "20" the stored value is "4980".
			// timeDiff must parse as a long here or a NumberFormatException is thrown.
			messageDetail.data.order.deal_time = ((System.currentTimeMillis()/1000)- Long.parseLong(UserSession.timeDiff)) + "";
			// A price edited before confirming becomes the model's sum, matching the
			// new_totalmoney value sent in the request.
			if (!TextUtils.isEmpty(editedTotal)) {
				messageDetail.data.order.payment_info.sum = editedTotal;
			}
			break;
		case 2:// 全款已付
			messageDetail.data.order.order_status = "1";
			messageDetail.data.order.payment_info.status = newPayStatus;
			if (!TextUtils.isEmpty(editedTotal)) {
				messageDetail.data.order.payment_info.sum = editedTotal;
			}
			break;
		case 3:// 定金已付
			messageDetail.data.order.order_status = "1";
			messageDetail.data.order.payment_info.status = newPayStatus;
			if (!TextUtils.isEmpty(editedTotal)) {
				messageDetail.data.order.payment_info.sum = editedTotal;
			}
			break;
		case 4:// 无效
			// Invalid orders get status "3", which hides the action buttons on the redraw.
			messageDetail.data.order.order_status = "3";
			break;
		}
		
		// Redraws from the changed model, which also rebuilds the action buttons for the new
		// status.
		refreshView();
	}

	/**
	 * The status text colour follows the control bar, so an order that still needs action stands
	 * out.
	 */
	private void setControlVisible(boolean visible) {
		if (visible) {
			orderControlLayout.setVisibility(View.VISIBLE);
			orderStatusText.setTextColor(getResources().getColor(R.color.order_status_control));
		} else {
			orderControlLayout.setVisibility(View.GONE);
			orderStatusText.setTextColor(getResources().getColor(R.color.text_black));
		}
	}

	/**
	 * Picks the button set from flag, order status and pay status. Cancelled (flag "0"), dealt
	 * ("2") and invalid ("3") orders get no controls; untreated orders ("0") get confirm plus
	 * invalid when unpaid, or confirm alone when something is paid. Confirmed orders ("1") get
	 * paid-all, deposit-paid and invalid when unpaid, or go to showPaidButtons. Any other status
	 * shows the control bar without changing the buttons.
	 */
	private void updateActionButtons(MessageDetialInfoDataOrder order) {
		AppUtils.logD("OrderDetailActivity","order.flag =  "+order.flag+" order.order_status = "+order.order_status+" order.payment_info.status = "+order.payment_info.status);
		if (order.flag.equals("0")) {//已取消
			setControlVisible(false);
		} else {
			if (order.order_status.equals("2") || order.order_status.equals("3")) {// 成交或者无效

				setControlVisible(false);
			} else {
				// 显示操作按钮
				setControlVisible(true);
				if (order.order_status.equals("0")) {// 对应未处理

					if (order.payment_info.status.equals("0")) {

						showConfirmInvalidButtons(order);
					} else {
						showUntreatedButtons(order);// 预定的确认
					}
				} else if (order.order_status.equals("1")) {// 预定已确认状态
					if (order.payment_info.status.equals("0")) {

						showPaidAllButtons(order);
					} else {
						showPaidButtons(order);
					}
				}
			}

		}

	}
	
	/**
	 * The order argument is not used; the confirm button alone is set up.
	 */
	private void showUntreatedButtons(final MessageDetialInfoDataOrder order1) {
		
		setConfirmButton(order1);
		

	}
	
	/**
	 * Confirm sends order status "1" with no pay status and action code 1; the book and invalid
	 * buttons are hidden so leftovers from an earlier state do not show.
	 */
	private void setConfirmButton(final MessageDetialInfoDataOrder order1){
		confirmAllButton.setVisibility(View.VISIBLE);
		confirmAllButton.setText(R.string.order_confirm);
		confirmAllButton.setOnClickListener( new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				showConfirmDialog(confirmAllButton.getText().toString(),
						orderIdText.getText().toString(), "1", null, 1);
			}
		});
		confirmBookButton.setVisibility(View.GONE);
		confirmInvalidButton.setVisibility(View.GONE);
	}

	/**
	 * The dialog's first line repeats the button label with a question mark, so the text passed in
	 * is always the label of the button that was tapped.
	 */
	private void showConfirmDialog(String textContent, final String orderid,
			final String orderStatusString, final String payStatusString,
			final int new_order_status) {
		filterDialog = new FilterDialog(this);
		filterDialog.setCanceledOnTouchOutside(true);
		Window dialog = filterDialog.getWindow();
		filterDialog.show();
		dialog.setContentView(R.layout.dlg_warn);
		TextView contentTextView = (TextView) dialog
				.findViewById(R.id.tvDlgContent);
		TextView subContentTextView = (TextView) dialog
				.findViewById(R.id.tvDlgSubContent);
		// The full-width question mark is appended to the label.
		contentTextView.setText(textContent + "？");
		 setConfirmHint(subContentTextView, textContent);
		bindDialogButtons(dialog, orderid, orderStatusString, payStatusString,
				new_order_status);
	}

	/**
	 * The SMS notice line shows only when the label equals the confirm or confirm-invalid string;
	 * other labels hide it. The match is made on the button text, so changing those resources or
	 * the layout's default labels changes which dialogs show the notice.
	 */
	private void setConfirmHint(TextView subContentTextView, String textContent) {
		if (textContent
				.equals(getResources().getString(R.string.order_confirm))
				|| textContent.equals(getResources().getString(
						R.string.order_confirm_invalid))) {
			subContentTextView.setVisibility(View.VISIBLE);
			subContentTextView.setText(textContent + ",系统将发送短信通知游客.");
		} else {
			subContentTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * Cancel only closes the dialog; Confirm closes it and then goes on to the server request with
	 * the values captured when the dialog was opened.
	 */
	private void bindDialogButtons(Window d, final String orderId,
			final String orderStatus, final String payStatus,
			final int newStatus) {
		d.findViewById(R.id.llCancel).setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						filterDialog.dismiss();
					}
				});

		d.findViewById(R.id.llConfirm).setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						filterDialog.dismiss();
						checkAndSubmitChange(orderId, orderStatus, payStatus,
								newStatus);
					}
				});
	}

	/**
	 * The order id comes from the displayed text, so an order that has not been shown yet gives an
	 * empty id and an error message instead of a request.
	 */
	private void checkAndSubmitChange(String orderId, String orderStatus,
			String payStatus, int newStatus) {
		if ( !TextUtils.isEmpty(orderId)) {
			requestOrderUpdate(orderId, orderStatus, payStatus, newStatus);
		} else {
			ToastUtils2.showError(this, R.string.error_resolve_data,alertLayout);
		}

	}
	

	private void showPaidAllButtons(final MessageDetialInfoDataOrder order) {
		setPaidAllButtons();

	}
	
	/**
	 * Maps the current pay status to the one sent when marking paid in full: "0" to "11", "2" to
	 * "21", "12" to "23", and any other value to "11".
	 */
	private String mapPayStatus(String with_status){
		String new_status = "11";
		if (with_status.equals("0")) {
			new_status = "11";
		} else if (with_status.equals("2")) {
			new_status = "21";
		} else if (with_status.equals("12")) {
			new_status = "23";
		}
		return new_status;
	}

	/**
	 * Used for a confirmed, unpaid order and offers three actions: paid in full (code 2 with the
	 * status from mapPayStatus), deposit paid (code 3, pay status "12") and invalid (code 4, order
	 * status "3", no pay status).
	 */
	private void setPaidAllButtons() {
		confirmAllButton.setVisibility(View.VISIBLE);
		confirmAllButton.setText(R.string.order_confirm_paid_all);
		confirmAllButton.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				AppUtils.logI("OrderDetailActivity", "pre_status-->"+messageDetail.data.order.payment_info.status);
				AppUtils.logI("OrderDetailActivity", "getNewPayStatusAll-->"+ mapPayStatus(messageDetail.data.order.payment_info.status));
				// The pay status is read from the model when tapped, not when the button is set
				// up, so it reflects any change since the last redraw.
				showConfirmDialog(confirmAllButton.getText()
						.toString(), orderIdText.getText().toString(),
						"1", 
						mapPayStatus(messageDetail.data.order.payment_info.status),
						2);
			}
		});

		confirmBookButton.setVisibility(View.VISIBLE);
		confirmBookButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// confirmBookButton's text is not set here, so the dialog shows the layout's own
				// label.
				showConfirmDialog(
						confirmBookButton.getText().toString(),
						orderIdText.getText().toString(), "1",
						"12", 3);
			}
		});

		confirmInvalidButton.setVisibility(View.VISIBLE);
		confirmInvalidButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showConfirmDialog(confirmInvalidButton.getText()
						.toString(), orderIdText.getText().toString(),
						"3",  null, 4);
			}
		});
	}

	private void showConfirmInvalidButtons(final MessageDetialInfoDataOrder order) {

		setConfirmInvalidButtons();
	}

	/**
	 * Paid-in-full statuses ("1", "11", "21" to "24") remove all controls; deposit statuses ("2",
	 * "12") offer paying the rest. Any other status leaves the buttons as they were.
	 */
	private void showPaidButtons(final MessageDetialInfoDataOrder order) {
		if (order.payment_info.status.equals("1") || order.payment_info.status.equals("11")
				|| order.payment_info.status.equals("21")
				|| order.payment_info.status.equals("22")
				|| order.payment_info.status.equals("23")
				|| order.payment_info.status.equals("24")) {// 全款已付

			hideControls();
		} else if (order.payment_info.status.equals("2") || order.payment_info.status.equals("12")) {// 对应定金已支付
			setConfirmAfterBookButton();
		}

	}

	private void hideControls() {
		setControlVisible(false);
	}

	/**
	 * Paying the rest after a deposit sends pay status "23" with action code 2, so the success
	 * handler writes "23" into the model, a paid-in-full status.
	 */
	private void setConfirmAfterBookButton() {
		confirmAllButton.setVisibility(View.VISIBLE);
		confirmAllButton
				.setText(R.string.order_confirm_paid_all_after_book);
		confirmAllButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showConfirmDialog(confirmAllButton
						.getText().toString(),
						orderIdText.getText().toString(), "1", 
						"23", 2);
			}
		});

		confirmBookButton.setVisibility(View.GONE);

		confirmInvalidButton.setVisibility(View.GONE);
	}

	/**
	 * For an untreated, unpaid order: confirm (code 1) and invalid (code 4), with the book button
	 * hidden.
	 */
	private void setConfirmInvalidButtons() {
		confirmAllButton.setVisibility(View.VISIBLE);
		confirmAllButton.setText(R.string.order_confirm);
		confirmAllButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showConfirmDialog(confirmAllButton
						.getText().toString(),
						orderIdText.getText().toString(), "1", 
						 null, 1);
			}
		});

		confirmBookButton.setVisibility(View.GONE);

		confirmInvalidButton.setVisibility(View.VISIBLE);
		confirmInvalidButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showConfirmDialog(confirmInvalidButton
						.getText().toString(),
						orderIdText.getText().toString(), "3", 
						null, 4);
			}
		});
	}

	/**
	 * Every outcome schedules dismissal of the loading dialog 300 ms later; only success changes
	 * the model.
	 */
	private HttpRequest.HttpCallback updateCallback = new HttpRequest.HttpCallback() {

		@Override
		public void onNoNetwork() {
			AppUtils.logD("OrderDetailActivity","noNetWorkError");
			showNoNetwork();
			// Only the no-network case switches the screen to the no-network panel.
			messageHandler.sendEmptyMessageDelayed(defaultWhat, 300);
		}

		@Override
		public void onResolveDataError(Exception e) {
			AppUtils.logD("OrderDetailActivity","resolveDataError");
			messageHandler.sendEmptyMessageDelayed(defaultWhat, 300);
		}

		@Override
		public void onResponseError(int code) {
			AppUtils.logD("OrderDetailActivity","responseError");
			messageHandler.sendEmptyMessageDelayed(defaultWhat, 300);
		}

		@Override
		public void onResponseSuccess(String json) {
			AppUtils.logD("OrderDetailActivity","responseSuccessed" + json);
			ToastUtils2.showSuccess(OrderDetailActivity.this, R.string.order_success,
					alertLayout);
		
			// Applies the action stored by requestOrderUpdate to the local model and redraws.
			applyOrderAction(newOrderStatus);
			// Result code 1 lets the screen that opened this one know the order changed.
			setResult(1);
			// Asks app widgets to refresh so they can pick up the new order state.
			Intent intent = new Intent( AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			sendBroadcast(intent);
			
			messageHandler.sendEmptyMessageDelayed(defaultWhat, 300);
		}

		@Override
		public void onServiceError(int code) {
			AppUtils.logD("OrderDetailActivity","serviceError");
			messageHandler.sendEmptyMessageDelayed(defaultWhat, 300);
		}
	};

	/**
	 * Stores the pending action and pay status first, because the callback has no other way to
	 * know which change succeeded.
	 */
	private void requestOrderUpdate(String orderId, String orderStatus,
			String payStatus, int new_order_status) {
		this.newOrderStatus = new_order_status;
		
		AppUtils.logI("OrderDetailActivity", "new_status-->"+new_order_status);
		this.newPayStatus = payStatus;
		AppUtils.logI("OrderDetailActivity", "new_pay_status--->"+payStatus);
		// The same "-158" session check as the initial load; in that case nothing is sent.
		if (UserSession.timeDiff.equals("-158")) {
			AppUtils.handleSessionError(this);
		

		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("order_id", orderId);
			params.put("my_uid", UserSession.userInfo.uid);
			params.put("new_order_status", orderStatus);
			// Actions without a pay status (confirm, invalid) omit new_pay_status.
			if (!TextUtils.isEmpty(payStatus))
				params.put("new_pay_status", payStatus);
			// The displayed total is sent only when it differs from the model's sum, e.g. sum
			// "500" edited to "450" sends new_totalmoney=450, while an unedited total sends
			// nothing.
			String totalMoney = totalPriceText.getText().toString().trim();
			if (!messageDetail.data.order.payment_info.sum.equals(totalMoney)) {
				params.put("new_totalmoney", totalMoney);
			}
			netRequest.post(ApiUrls.host + ApiUrls.updateOrderStatus, params, updateCallback,	true, false);
		}
	}

	/**
	 * Builds the title from order_type: two or more characters mean a type code in the first
	 * character and a subtype in the second; a single character is a subtype of the third type.
	 * E.g. "12" gives the mall label plus the ticket label, and "3" gives the third type's label
	 * plus the guide label. Unknown codes add nothing.
	 */
	private void showOrderType(MessageDetialInfoDataOrder order) {
		int type_length = order.order_type.length();
		String type = "";
		CharSequence sub_type = "";
		if (type_length > 1) {
			// On a String, subSequence returns a String, so equals("1") compares contents;
			// characters after the second are ignored.
			CharSequence typeCode = order.order_type.subSequence(0, 1);
			CharSequence subTypeCode = order.order_type.subSequence(1, 2);
			AppUtils.logD("OrderDetailActivity","type = " + typeCode + " sub_type = " + subTypeCode);
			if (typeCode.equals("1")) {
				type = getResources().getString(R.string.order_type_shangcheng);
				sub_type = getShangchengSubType(subTypeCode);
			} else if (typeCode.equals("2")) {
				type = getResources().getString(R.string.order_type_tuangou);
				sub_type = getTuangouSubType(subTypeCode);

			}
		} else {
			String subTypeCode = order.order_type;
			AppUtils.logD("OrderDetailActivity","type = 0 ");
			AppUtils.logD("OrderDetailActivity","sub_type = " + subTypeCode);
			type = getResources().getString(R.string.order_type_wangdian);
			sub_type = getWangdianSubType(subTypeCode);

		}

		StringBuffer sb = new StringBuffer();
		sb.append(type).append(sub_type);
		titleText.setText(sb.toString());

	}

	/**
	 * Codes "0" to "6" each map to a label; any other code gives an empty string.
	 */
	private CharSequence getWangdianSubType(CharSequence sub_type) {
		String name = "";
		if (sub_type.equals("0")) {
			name = getResources().getString(R.string.order_type_sub_xianlu);
		} else if (sub_type.equals("1")) {
			name = getResources().getString(R.string.order_type_sub_jiudian);
		} else if (sub_type.equals("2")) {
			name = getResources().getString(R.string.order_type_sub_menpiao);
		} else if (sub_type.equals("3")) {
			name = getResources().getString(R.string.order_type_sub_daoyou);
		} else if (sub_type.equals("4")) {
			name = getResources().getString(R.string.order_type_sub_zuche);
		} else if (sub_type.equals("5")) {
			name = getResources().getString(R.string.order_type_sub_huiyi);
		} else if (sub_type.equals("6")) {
			name = getResources().getString(R.string.order_type_sub_qianzheng);
		}
		return name;
	}

	/**
	 * This table starts at "1" rather than "0" and has its own fourth entry, so the same digit can
	 * mean different things under different types.
	 */
	private CharSequence getTuangouSubType(CharSequence sub_type) {
		String name = "";
		if (sub_type.equals("1")) {
			name = getResources().getString(R.string.order_type_sub_xianlu);
		} else if (sub_type.equals("2")) {
			name = getResources().getString(R.string.order_type_sub_jiudian);
		} else if (sub_type.equals("3")) {
			name = getResources().getString(R.string.order_type_sub_menpiao);
		} else if (sub_type.equals("4")) {
			name = getResources().getString(R.string.order_type_sub_youhui);
		}
		return name;
	}

	/**
	 * Only "0", "1", "2" and "4" are mapped here; "3" and the rest give an empty string.
	 */
	private CharSequence getShangchengSubType(CharSequence sub_type) {
		String name = "";
		if (sub_type.equals("0")) {
			name = getResources().getString(R.string.order_type_sub_xianlu);
		} else if (sub_type.equals("1")) {
			name = getResources().getString(R.string.order_type_sub_jiudian);
		} else if (sub_type.equals("2")) {
			name = getResources().getString(R.string.order_type_sub_menpiao);
		} else if (sub_type.equals("4")) {
			name = getResources().getString(R.string.order_type_sub_zuche);
		}
		return name;
	}

	/**
	 * The deposit row is hidden first and shown again only for deposit statuses with a positive
	 * deposit, so redraws after a status change do not leave it showing.
	 */
	private void showPaymentInfo(MessageDetialInfoDataOrder order) {
		totalPriceText.setText(order.payment_info.sum);
		depositLayout.setVisibility(View.GONE);
		if (order.payment_info.status.equals("0")) {
			payStatusImage.setVisibility(View.GONE);
		} else if (order.payment_info.status.equals("1") || order.payment_info.status.equals("11")
				|| order.payment_info.status.equals("21")
				|| order.payment_info.status.equals("22")
				|| order.payment_info.status.equals("23")
				|| order.payment_info.status.equals("24")) {
			payStatusImage.setImageResource(R.drawable.payment_pay_all);
			totalPaidText.setVisibility(View.VISIBLE);
			payStatusImage.setVisibility(View.VISIBLE);
		} else if (order.payment_info.status.equals("2") || order.payment_info.status.equals("12")) {
			
			payStatusImage.setVisibility(View.VISIBLE);
			payStatusImage.setImageResource(R.drawable.payment_pay_book);
			// The deposit must parse as an integer here or a NumberFormatException is thrown; "0"
			// keeps the deposit row hidden.
			int deposit = Integer.parseInt(order.payment_info.deposit);
			if (deposit > 0) {
				depositPaidText.setVisibility(View.VISIBLE);
				depositLayout.setVisibility(View.VISIBLE);
				depositText.setText("" + deposit);
				// Padding is saved and restored around the background change so the total row
				// keeps its spacing once it becomes the top of a two-row block.
				int paddingLeft = totalLayout.getPaddingLeft();
				int paddingRight = totalLayout.getPaddingRight();
				int paddingTop = totalLayout.getPaddingTop();
				int paddingBottom = totalLayout.getPaddingBottom();
				totalLayout.setBackgroundResource(R.drawable.bg_main_block_top_selector);
				totalLayout.setPadding(paddingLeft, paddingTop, paddingRight,
						paddingBottom);
			}

		}

	}

	// 对应预约列表状态：0未确定1已确定2成交3无效
	private void showOrderStatus(MessageDetialInfoDataOrder order) {

		// flag takes precedence over order_status, so a cancelled or closed order shows that label
		// whatever its status.
		if (order.flag.equals("0")) {
			orderStatusText.setText(R.string.order_status_canceled);
		} else if (order.flag.equals("2")) {
			orderStatusText.setText(R.string.order_status_closed);
		} else if (order.order_status.equals("0")) {
			orderStatusText.setText(R.string.order_status_untreated);
		} else if (order.order_status.equals("1")) {
			orderStatusText.setText(R.string.order_status_comfirmed);
		} else if (order.order_status.equals("2")) {
			orderStatusText.setText(R.string.order_status_deal);
		} else if (order.order_status.equals("3")) {
			orderStatusText.setText(R.string.order_status_invalid);
		}
	}

	/**
	 * Rebuilds the booking rows each time, adding one extra row for the deposit when there is one.
	 */
	private void showBookItems(List<MessageDetialInfoDataOrderInfoItem> order_info) {
		// Keeps the first child and removes the rest, so the block needs at least that one child
		// and repeated redraws do not pile up rows.
		bookInfoLayout.removeViews(1, bookInfoLayout.getChildCount() - 1);
		// E.g. three items with a deposit give four rows: indices 0 to 2 are items and index 3 is
		// the deposit, with top, middle, middle and bottom backgrounds.
		int total_length = 0;
		if (hasDeposit()) {
			total_length = order_info.size() + 1;
		} else {
			total_length = order_info.size();
		}

		View item;
		for (int i = 0; i < total_length; i++) {
			item = inflater.inflate(R.layout.layout_order_book_info_item, null);
			if (hasDeposit()) {
				// Only the last index is the deposit row; every other index reads the matching
				// order_info item.
				if (i != total_length - 1) {
					bindBookItem(item, i, order_info.get(i), total_length);

				} else {
					bindDepositItem(item, i,
							messageDetail.data.order.payment_info, total_length);
				}

			} else {
				bindBookItem(item, i, order_info.get(i), total_length);

			}
			bookInfoLayout.addView(item);
		}

	}

	/**
	 * True when the deposit is neither "0" nor empty; it controls both the extra booking row and
	 * the row count.
	 */
	private boolean hasDeposit() {
		return !messageDetail.data.order.payment_info.deposit.equals("0")
				&& !TextUtils.isEmpty(messageDetail.data.order.payment_info.deposit);
	}

	/**
	 * Sets the row's background by its position and fills in the name and value from the item.
	 */
	private void bindBookItem(View item, int index,
			MessageDetialInfoDataOrderInfoItem item_info, int total_length) {
		LinearLayout itemLayout = (LinearLayout) item
				.findViewById(R.id.llBookInfoItem);
		TextView nameText = (TextView) item
				.findViewById(R.id.tvOrderBookInfoItemTitle);
		TextView valueText = (TextView) item
				.findViewById(R.id.tvOrderBookInfoItemContent);
		setItemBackground(itemLayout, index, total_length);
		valueText.setText(item_info.value);
		AppUtils.logD("OrderDetailActivity",item_info.name+" length "+item_info.name.length());
		// Names of exactly three characters get four trailing spaces, so short labels take up more
		// width in the row.
		if (item_info.name.length() == 3) {
			nameText.setText(item_info.name+"    ");
		} else {
			nameText.setText(item_info.name);
		}

	}

	/**
	 * Shows the deposit followed by the currency-unit string, using the same three-character
	 * padding rule for the label as the item rows.
	 */
	private void bindDepositItem(View item, int index,
			MessageDetialInfoDataOrderPaymentInfo depositInfo, int total_length) {
		LinearLayout itemLayout = (LinearLayout) item
				.findViewById(R.id.llBookInfoItem);
		TextView nameText = (TextView) item
				.findViewById(R.id.tvOrderBookInfoItemTitle);
		TextView valueText = (TextView) item
				.findViewById(R.id.tvOrderBookInfoItemContent);

		setItemBackground(itemLayout, index, total_length);

		valueText.setText(depositInfo.deposit
				+ getResources().getString(R.string.yuan));
		if (getResources().getString(R.string.book_amount).length() == 3) {
			nameText.setText(getResources().getString(R.string.book_amount)+"    ");
		} else {
			nameText.setText(getResources().getString(R.string.book_amount));
		}
	}

	/**
	 * A single row gets the stand-alone block background; otherwise the first, last and other rows
	 * get top, bottom and middle backgrounds. Padding is put back afterwards because the
	 * background change can reset it.
	 */
	private void setItemBackground(LinearLayout itemLayout, int index,
			int totalNumber) {
		int paddingLeft = itemLayout.getPaddingLeft();
		int paddingRight = itemLayout.getPaddingRight();
		int paddingTop = itemLayout.getPaddingTop();
		int paddingBottom = itemLayout.getPaddingBottom();

		if (totalNumber == 1) {
			
			itemLayout.setBackgroundResource(R.drawable.bg_main_block_homepage);
		} else {
			if (index == 0) {
				itemLayout.setBackgroundResource(R.drawable.bg_main_block_top_selector);
			} else if (index == totalNumber - 1) {
				itemLayout.setBackgroundResource(R.drawable.bg_main_block_bottom_selector);
			} else {
				itemLayout.setBackgroundResource(R.drawable.bg_main_block_middle_selector);
			}
		}
		itemLayout.setPadding(paddingLeft, paddingTop,
				paddingRight, paddingBottom);

	}

	

	/**
	 * Does nothing until a detail load has filled messageDetail; after that it is the one redraw
	 * path for loads, order actions and refund answers.
	 */
	private void refreshView() {
		if (null == messageDetail || null == messageDetail.data.order) {
			return;
		}
		showOrderDetail(messageDetail.data.order);
		noteInfoLayout.setVisibility(View.GONE);
		orderInfoLayout.setVisibility(View.VISIBLE);

		if (messageDetail.data.order.order_status.equals("0")
				|| messageDetail.data.order.order_status.equals("1")) {
			if (orderControlLayout.getVisibility() == View.VISIBLE) {
				editPriceLayout.setVisibility(View.GONE);
			} else {
				editPriceLayout.setVisibility(View.GONE);
			}
		}

	}

	private boolean isLoading = false;
	/**
	 * isLoading blocks overlapping loads. It is cleared by the no-network, resolve-data-error,
	 * response-error and success callbacks.
	 */
	private void requestOrderDetail(String requestId) {
		// A tap or handler message that arrives while a load is running is dropped rather than
		// queued.
		if (!isLoading) {
			isLoading = true;
			// Hides every content and warning panel until the response picks one.
			hideAllWarnings();

			if (UserSession.timeDiff.equals("-158")) {
				AppUtils.handleSessionError(this);
			} else {
				Map<String, String> params = new HashMap<String, String>();
				params.put("orderid", requestId);
				params.put("my_uid", UserSession.userInfo.uid);
				netRequest.post(ApiUrls.host + ApiUrls.orderDetail, params,
						loadCallback, true, false);
			}
		}
	}

	/**
	 * Each callback except onServiceError clears isLoading; all of them schedule dismissal of the
	 * loading dialog.
	 */
	private HttpRequest.HttpCallback loadCallback = new HttpRequest.HttpCallback() {

		@Override
		public void onNoNetwork() {
			showNoNetwork();
			isLoading = false;
			messageHandler.sendEmptyMessageDelayed(defaultWhat, 300);
		}

		@Override
		public void onResolveDataError(Exception e) {
			AppUtils.logI("OrderDetailActivity", "resolveDataError--->" + e);
			ToastUtils2.showError(OrderDetailActivity.this, R.string.error_resolve_data, alertLayout);
			isLoading = false;
			messageHandler.sendEmptyMessageDelayed(defaultWhat, 300);
		}

		@Override
		public void onResponseError(int code) {
			AppUtils.logI("OrderDetailActivity","status = "+code);
			showWarning(code);
			isLoading = false;
			messageHandler.sendEmptyMessageDelayed(defaultWhat, 300);
		}

		@Override
		public void onResponseSuccess(String json) {
			AppUtils.logI("OrderDetailActivity",json);
			// Replaces the whole model, so any price edit or local change since the last load is
			// dropped from messageDetail.
			messageDetail = AppUtils.parseJson(json,MessageDetialInfo.class);
			refreshView();
			AppUtils.logD("OrderDetailActivity","order = " + messageDetail.data.order);
			isLoading = false;
			messageHandler.sendEmptyMessageDelayed(defaultWhat, 300);
		}

		@Override
		public void onServiceError(int code) {
			messageHandler.sendEmptyMessageDelayed(defaultWhat, 300);
		}
	};

	/**
	 * Shows only the no-network panel, whose button opens the wireless settings.
	 */
	private void showNoNetwork() {

		dataNullLayout.setVisibility(View.GONE);
		noteInfoLayout.setVisibility(View.GONE);
		orderInfoLayout.setVisibility(View.GONE);
		noNetworkLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Used when a load starts so no stale panel shows while waiting.
	 */
	private void hideAllWarnings() {
		dataNullLayout.setVisibility(View.GONE);
		noteInfoLayout.setVisibility(View.GONE);
		orderInfoLayout.setVisibility(View.GONE);
		noNetworkLayout.setVisibility(View.GONE);

	}

	/**
	 * Response codes -2 and -3 mean the item is missing and -4 picks the missing-title text; other
	 * codes show the empty-data panel with whatever text it already had.
	 */
	private void showWarning(int status) {
		dataNullLayout.setVisibility(View.VISIBLE);
		noteInfoLayout.setVisibility(View.GONE);
		orderInfoLayout.setVisibility(View.GONE);
		noNetworkLayout.setVisibility(View.GONE);
		// Notes and orders share this screen's warning panel but use different messages.
		if (orderTypeValue.equals("note")) {
			if (status == -2 || status == -3) {
				warnContentText.setText(R.string.note_null);
			} else if (status == -4) {
				warnContentText.setText(R.string.note_title_null);
			}
		} else {
			if (status == -2 || status == -3) {
				warnContentText.setText(R.string.order_null);
			} else if (status == -4) {
				warnContentText.setText(R.string.order_title_null);
			}
		}

	}

	/**
	 * 响应返回键
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// The back key finishes through AppUtils, and the event is still handed to the superclass
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppUtils.finishActivity(this);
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
		// The page and event names here must match those in onPause so each start is paired with
		// an end.
		Analytics.onPageStart(this,
				"MessageDetailActivity");
		Analytics.onEventStart(OrderDetailActivity.this, "XShop", "订单详情");
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onEventEnd(OrderDetailActivity.this, "XShop", "订单详情");
		Analytics.onPageEnd(this,
				"MessageDetailActivity");
	}

	/**
	 * The three order-action buttons are registered with this listener in initListeners but have
	 * no case here; the button setup methods replace the listener with their own whenever they
	 * run.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			AppUtils.finishActivity(OrderDetailActivity.this);
			break;
		// Dials the number as shown in the phone field.
		case R.id.llTel:
			AppUtils.callPhone(telText.getText().toString(), (Context)OrderDetailActivity.this);
			break;
		case R.id.btn_warn_no_network_check:
			// Opens the system wireless settings from the no-network panel.
			startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			break;
		case R.id.rlEditPrice:
			showEditPriceDialog();
			break;
		case R.id.tvRefundOption:
			showAgreeRefundDialog();
			break;
		case R.id.tvtvRefuseRefundOption:
			showRefuseRefundDialog();
			break;
		}
	}

	/**
	 * The dialog starts with the current displayed total. Confirming only changes the display and
	 * editedTotal; nothing is sent until an order action is confirmed, when requestOrderUpdate
	 * sees the changed total.
	 */
	private void showEditPriceDialog() {
		
		EditPriceDialog dialog = new EditPriceDialog(OrderDetailActivity.this, totalPriceText.getText().toString().trim());
		dialog.setOnConfirmListener(new EditPriceDialog.PriceConfirmListener() {
			
			@Override
			public void onConfirm(String totalAmount) {
				AppUtils.logI("OrderDetailActivity","totalAmount--->"+totalAmount );
				totalPriceText.setText(totalAmount);
				editedTotal = totalAmount;
			}
		});
		dialog.show();
	}
	/**
	 * The agree tip shows the refund amount from the model; confirming stores refundAction before
	 * sending so refundCallback can apply it.
	 */
	private void showAgreeRefundDialog() {
		final AgreeDialog dialog = new AgreeDialog(OrderDetailActivity.this);
		dialog.setCancelTextRes(R.string.cancel);
		dialog.setOkTextRes(R.string.order_refund_agree_confirm);
		dialog.setOkTextColor(R.color.black);
		// Html.fromHtml renders the formatted resource, so markup in that string resource is
		// styled rather than shown as text.
		dialog.setTitleText(Html.fromHtml(formatAgreeTip(messageDetail.data.order.refund_money)));
		dialog.getOkLayout().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Must be set before the request because the callback reads it to choose refund
				// value "2".
				refundAction = 1;//同意
				requestRefundTodo("1");
			}
		});
		dialog.show();
	}
	
	private void showRefuseRefundDialog() {
		final AgreeDialog dialog = new AgreeDialog(OrderDetailActivity.this);
		dialog.setCancelTextRes(R.string.cancel);
		dialog.setOkTextRes(R.string.order_refund_refuse_option);
		dialog.setOkTextColor(R.color.black);
		dialog.setTitleTextRes(R.string.order_refund_refuse_tip);
		dialog.getOkLayout().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				refundAction = -1;//拒绝
				requestRefundTodo("-1");
			}
		});
		dialog.show();
	}

	/**
	 * The resource must hold one %s-style placeholder for the amount.
	 */
	private String formatAgreeTip(String money) {
		return String.format(getResources().getString(R.string.order_refund_agree_tip), money);
	}
	private void requestRefundTodo(String todoParam){
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_id", orderIdValue);
		params.put("todo", todoParam);
		netRequest.post(ApiUrls.host + ApiUrls.orderRefund, params,
				refundCallback, true, false);
	}
	
	/**
	 * A missing extra leaves the field null; initData then skips the load when there is no id.
	 */
	@Override
	public void initParams() {
		Intent intent = getIntent();
		if (null != intent) {
			orderIdValue = intent.getStringExtra("orderid");
			orderTypeValue = intent.getStringExtra("type");
		}

	}

	/**
	 * Binds every view field; the render, button and warning methods all assume these are set
	 * before any of them run.
	 */
	@Override
	public void initViews() {
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);
		orderInfoLayout = (LinearLayout) findViewById(R.id.llOrderInfo);
		noteInfoLayout = (LinearLayout) findViewById(R.id.llNoteInfo);
		titleText = (TextView) findViewById(R.id.tvTitle);
		contactText = (TextView) findViewById(R.id.tvOrderPersonalInfoContact);
		telText = (TextView) findViewById(R.id.tvOrderPersonalInfoTel);
		remarkText = (TextView) findViewById(R.id.tvOrderPersonalInfoRemark);
		totalPriceText = (TextView) findViewById(R.id.tvOrderPayInfoTotal);
		depositText = (TextView) findViewById(R.id.tvOrderPayInfoDeposit);
		totalPaidText = (TextView) findViewById(R.id.tvTotalPaid);
		depositPaidText = (TextView) findViewById(R.id.tvDepositPaid);

		totalLayout = (LinearLayout) findViewById(R.id.llPaymentTotal);
		depositLayout = (LinearLayout) findViewById(R.id.llPaymentDeposit);
		editPriceLayout = (RelativeLayout) findViewById(R.id.rlEditPrice);

		orderDateText = (TextView) findViewById(R.id.tvOrderDate);
		orderControlDateText = (TextView) findViewById(R.id.tvOrderControlDate);
		orderControlDateLayout = (LinearLayout) findViewById(R.id.llOrderControlDate);
		orderBookDateLayout = (LinearLayout) findViewById(R.id.llOrderBookDate);
		orderIdText = (TextView) findViewById(R.id.tvOrderId);
		orderStatusText = (TextView) findViewById(R.id.tvOrderStatus);
		payStatusImage = (ImageView) findViewById(R.id.ivPayStatus);
		bookInfoLayout = (LinearLayout) findViewById(R.id.llOrderBookInfo);
		warnContentText = (TextView) findViewById(R.id.tvWarnContent);

		dataNullLayout = (LinearLayout) findViewById(R.id.llWarnDataNull);
		noNetworkLayout = (LinearLayout) findViewById(R.id.llWarnNoNetwork);

		confirmAllButton = (Button) findViewById(R.id.btnOrderConfirmAll);
		confirmBookButton = (Button) findViewById(R.id.btnOrderConfirmBook);
		confirmInvalidButton = (Button) findViewById(R.id.btnOrderConfirmInvalid);
		orderControlLayout = (LinearLayout) findViewById(R.id.llOrderControl);

		refundTimeText = (TextView) findViewById(R.id.tvApplyRefundTime);
		refundAmountText = (TextView) findViewById(R.id.tvApplyRefundAmount);
		refundReasonText = (TextView) findViewById(R.id.tvApplyRefundReason);
		refundExplainText = (TextView) findViewById(R.id.tvApplyRefundExplain);
		refundResultText = (TextView) findViewById(R.id.tvApplyRefundResult);
		refundOptionText = (TextView) findViewById(R.id.tvRefundOption);
		refuseRefundText = (TextView) findViewById(R.id.tvtvRefuseRefundOption);
		refundOptionLayout = (LinearLayout) findViewById(R.id.llRefundOption);
		refundManageLayout = (LinearLayout) findViewById(R.id.llRefundManage);
	}

	/**
	 * netRequest and inflater are created here, and both the handler and the render code need them
	 * before the first load reply arrives.
	 */
	@Override
	public void initData() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		netRequest = new LoadingDialog(this, "");
		netRequest.setAlertView(alertLayout);
		// The load waits 300 ms, on handler message 11, rather than starting at once; with no
		// order id nothing loads and every panel stays as the layout set it.
		if (!TextUtils.isEmpty(orderIdValue)) {
			messageHandler.sendEmptyMessageDelayed(11, 300);
		}
	}

	/**
	 * The refund option texts and the edit-price row go to onClick through this listener.
	 */
	@Override
	public void initListeners() {
		findViewById(R.id.llTel).setOnClickListener(this);
		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.btn_warn_no_network_check).setOnClickListener(this);
		// These registrations last only until the button setup methods set their own click
		// listeners.
		confirmAllButton.setOnClickListener(this);
		confirmBookButton.setOnClickListener(this);
		confirmInvalidButton.setOnClickListener(this);
		editPriceLayout.setOnClickListener(this);
		refundOptionText.setOnClickListener(this);
		refuseRefundText.setOnClickListener(this);
		
	}

}
