/*
 * Shows one customer-submitted item and lets the shop answer it: the item's id, type and user id
 * arrive as intent extras (see createIntent), and the base-class hooks initParams, initViews,
 * initData and initListeners fill fields, cache views and start loading. initData posts message 12
 * to uiHandler, whose handler calls requestDetail; the response lands in detailCallback, which
 * stores complaintData and calls bindDetail to fill either the note panel (type "1") or the
 * complaint panel (any other type). A reply is posted by submitResponse through replyCallback, and
 * on success appendLocalReply adds it to complaintData and rebinds, so the screen updates without
 * a second fetch.
 */
package com.pelrirex.xunjia.common.onlineshop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.customviews.MyLinearLayout;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.DateUtils;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.onlineshop.entities.shop.ComplaintDetailInfo;
import com.pelrirex.xunjia.common.onlineshop.entities.shop.ComplaintDetailInfoData;
import com.pelrirex.xunjia.common.onlineshop.entities.shop.ComplaintDetailInfoDataReplys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Screen for one item; complaintData and complaintType are read by both the loading path and the
 * reply path.
 */
public class ShopComplaintDetailActivity extends BaseActivity implements View.OnClickListener {
	private LoadingDialog loadingDialog;
	/**
	 * Set just before the detail request is sent; while it is true, requestDetail sends nothing.
	 */
	private boolean requesting = false;
	/**
	 * Null until the first successful detail response, so bindDetail and appendLocalReply may only
	 * run after that response has arrived.
	 */
	private ComplaintDetailInfoData complaintData = null;

	/**
	 * Message code that uiHandler treats as "dismiss the loading dialog".
	 */
	private final int defaultCode = 0;

	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				break;
			case 12:
				// When the stored server time offset equals this particular string, the load is
				// skipped and AppUtils.handleTimeOffsetError is called instead.
				if (UserSession.serverTimeOffset.equals("-158")) {
					AppUtils.handleTimeOffsetError(ShopComplaintDetailActivity.this);
					uiHandler.sendEmptyMessageDelayed(9, 2000);
				} else {
					requestDetail();
				}
				break;
			}
		}
	};

	/**
	 * Every failure path only logs and schedules the dialog dismissal 300 ms later; none of them
	 * shows an error or changes the view.
	 */
	private HttpRequest.HttpCallback detailCallback = new HttpRequest.HttpCallback() {

		@Override
		public void serviceError(int errCode) {
			AppUtils.logD("ShopComplaintDetailActivity", "serviceError");
			uiHandler.sendEmptyMessageDelayed(defaultCode, 300);
		}

		@Override
		public void responseSuccessed(String json) {
			AppUtils.logD("ShopComplaintDetailActivity", "responseSuccessed");
			// The response's data block becomes the shared complaintData that later rebinding and
			// local replies build on.
			ComplaintDetailInfo complaintInfo = AppUtils.parseJson(json, ComplaintDetailInfo.class);
			complaintData = complaintInfo.data;
			// The panel is chosen by the type in the response, whereas the title and the reply
			// input are chosen by the type from the intent.
			bindDetail(complaintData.type);
			uiHandler.sendEmptyMessageDelayed(defaultCode, 300);
		}

		@Override
		public void responseError(int type) {
			AppUtils.logD("ShopComplaintDetailActivity", "responseError");
			uiHandler.sendEmptyMessageDelayed(defaultCode, 300);
		}

		@Override
		public void resolveDataError(Exception e) {
			AppUtils.logD("ShopComplaintDetailActivity", "resolveDataError");
			uiHandler.sendEmptyMessageDelayed(defaultCode, 300);
		}

		@Override
		public void noNetWorkError() {
			AppUtils.logD("ShopComplaintDetailActivity", "noNetWorkError");
			uiHandler.sendEmptyMessageDelayed(defaultCode, 300);
		}
	};

	private LinearLayout alertLayout;
	private ScrollView mainScroll;
	private TextView titleView;
	// note info layout
	private LinearLayout noteInfoLayout;
	private TextView noteProductName;
	private TextView noteProblem;
	private TextView noteContact;
	private TextView noteDate;
	private LinearLayout noteResponseContentLayout;
	private TextView noteResponseContent;
	private TextView noteResponseTime;
	private LinearLayout noteResponseLayout;
	private Button noteResponseButton;
	private EditText noteResponseInput;
	/**
	 * Shared by both reply inputs, so typing in either one enables or disables both buttons; only
	 * the button on the visible panel matters.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Length is checked untrimmed: typing "a" gives length 1 and enables the buttons,
			// deleting it gives 0 and disables them, and a lone space still enables them, though
			// submitResponse trims it and shows the empty-reply alert.
			if (s.length() > 0) {
				enableNoteResponseButton();
				enableComplaintResponseButton();
			} else {
				disableNoteResponseButton();
				disableComplaintResponseButton();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	private ImageView notePhoneIcon;

	// complaint info layout
	private LinearLayout complaintInfoLayout;
	private TextView complaintStatus;
	private TextView complaintName;
	private TextView complaintContact;
	private TextView complaintProduct;
	private TextView complaintCreateAt;
	private TextView complaintRemainTime;
	private TextView complaintContent;
	private LinearLayout complaintReplysLayout;
	private TextView complaintNameTitle;
	private TextView complaintProductTitle;
	private TextView complaintCreateAtTitle;
	private TextView complaintContentTitle;
	private TextView complaintOrderNumber;
	private LinearLayout complaintResponseLayout;
	private Button complaintResponseButton;
	private EditText complaintResponseInput;
	private LinearLayout remainTimeLayout;
	private LinearLayout createAtLayout;
	private LinearLayout orderNumLayout;
	private ImageView complaintPhoneIcon;

	/**
	 * These defaults are replaced in initParams by the intent extras that createIntent writes
	 * under the same keys.
	 */
	private String complaintId = "";
	private String complaintType = "";
	private String myUid = "";
	/**
	 * Set from the keyboard-state listener installed in initListeners.
	 */
	private boolean keyboardVisible;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so anything the base class's onCreate does with
		// views already finds this layout's views.
		setContentView(R.layout.activity_message_detial);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Removes the order-info block and takes focus off the note input.
	 */
	private void hideOrderInfo() {
		findViewById(R.id.llOrderInfo).setVisibility(View.GONE);
		noteResponseInput.clearFocus();
	}

	private void showNoteInfo() {
		noteInfoLayout.setVisibility(View.VISIBLE);
		complaintInfoLayout.setVisibility(View.GONE);
	}

	private void showComplaintInfo() {
		noteInfoLayout.setVisibility(View.GONE);
		complaintInfoLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds the same id, type and my_uid parameters that submitResponse sends, shows the loading
	 * dialog with an empty message, and hands the request to it with detailCallback as the
	 * receiver.
	 */
	private void requestDetail() {
		if (!requesting) {
			if (UserSession.serverTimeOffset.equals("-158")) {
				AppUtils.handleTimeOffsetError(ShopComplaintDetailActivity.this);
			} else {
				requesting = true;
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", complaintId);
				params.put("type", complaintType);
				params.put("my_uid", myUid);
				loadingDialog.show("");
				loadingDialog.request(ApiUrls.baseUrl + ApiUrls.complaintDetailPath, params, detailCallback, true, false);
			}
		}
	}

	/**
	 * The first load goes through the handler 300 ms later instead of running directly inside
	 * initData.
	 */
	private void scheduleLoadDetail() {
		uiHandler.sendEmptyMessageDelayed(12, 300);
	}

	/**
	 * Contact method "1" shows the phone icon and makes the contact row clickable so onClick can
	 * dial the shown number; any other value only hides the icon.
	 */
	private void updateNoteContactVisibility(String contactMethod) {
		if (contactMethod.equals("1")) {
			notePhoneIcon.setVisibility(View.VISIBLE);
			findViewById(R.id.llNoteContact).setOnClickListener(this);
		} else {
			notePhoneIcon.setVisibility(View.GONE);
		}
	}

	private void updateComplaintContactVisibility(String contactMethod) {
		if (contactMethod.equals("1")) {
			complaintPhoneIcon.setVisibility(View.VISIBLE);
			findViewById(R.id.llComplaintDetialContact).setOnClickListener(this);
		} else {
			complaintPhoneIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Called on the first load and again after each local reply, so every step here must be safe
	 * to repeat. Type "1" fills the note panel; every other value fills the complaint panel.
	 */
	private void bindDetail(String type) {
		if (type.equals("1")) {
			showNoteInfo();
			if (!TextUtils.isEmpty(complaintData.product)) {
				noteProductName.setText(complaintData.product);
			} else {
				// An empty or null product name falls back to a fixed string resource.
				noteProductName.setText(getResources().getString(R.string.note_shop_msg));
			}
			noteContact.setText(complaintData.contact);
			noteDate.setText(DateUtils.formatTime(complaintData.createAt));
			noteProblem.setText(complaintData.content);
			bindNoteReplies(complaintData);
			updateNoteContactVisibility(complaintData.contactMethod);
		} else {
			showComplaintInfo();
			bindFieldLabels(complaintData.type);
			bindStatus(complaintData.status);
			complaintName.setText(complaintData.creator);
			complaintContact.setText(complaintData.contact);
			complaintProduct.setText(complaintData.product);
			complaintCreateAt.setText(DateUtils.formatTime(complaintData.createAt));
			// Without an order id the whole order-number row is hidden rather than left blank.
			if (!TextUtils.isEmpty(complaintData.orderID)) {
				complaintOrderNumber.setText(complaintData.orderID);
			} else {
				orderNumLayout.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(complaintData.expireDate)) {
				// The current time goes in as whole epoch seconds in a string: 5,000,123 ms
				// divided by 1000 with integer division gives 5000, sent as "5000".
				complaintRemainTime.setText(DateUtils.getRemainTime("" + System.currentTimeMillis() / 1000, complaintData.expireDate));
			} else {
				// With no expiry date the remaining-time row is hidden, so the created-at row
				// becomes the last visible row and takes the bottom-block background.
				remainTimeLayout.setVisibility(View.GONE);
				// Padding is read first and written back after setBackgroundResource, because
				// setting a background drawable can replace the view's padding with the drawable's
				// own padding.
				int paddingLeft = createAtLayout.getPaddingLeft();
				int paddingTop = createAtLayout.getPaddingTop();
				int paddingRight = createAtLayout.getPaddingRight();
				int paddingBottom = createAtLayout.getPaddingBottom();
				createAtLayout.setBackgroundResource(R.drawable.bg_main_block_bottom_selector);
				createAtLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			}
			complaintContent.setText(complaintData.content);
			bindComplaintReplies(complaintData);
			updateComplaintContactVisibility(complaintData.contactMethod);
		}
	}

	/**
	 * Type "2" and type "4" each get their own four field labels; any other type keeps the labels
	 * from the layout.
	 */
	private void bindFieldLabels(String type) {
		if (type.equals("2")) {
			complaintContentTitle.setText(getResources().getString(R.string.complaint_detial_complain_report_content));
			complaintCreateAtTitle.setText(getResources().getString(R.string.complaint_detial_complain_report_creat_at));
			complaintNameTitle.setText(getResources().getString(R.string.complaint_detial_complain_report_name));
			complaintProductTitle.setText(getResources().getString(R.string.complaint_detial_complain_report_product));
		} else if (type.equals("4")) {
			complaintContentTitle.setText(getResources().getString(R.string.complaint_detial_complain_content));
			complaintCreateAtTitle.setText(getResources().getString(R.string.complaint_detial_complain_creat_at));
			complaintNameTitle.setText(getResources().getString(R.string.complaint_detial_complain_name));
			complaintProductTitle.setText(getResources().getString(R.string.complaint_detial_complain_product));
		}
	}

	/**
	 * Status codes "0" to "3" map to four status strings; any other value leaves the status text
	 * unchanged.
	 */
	private void bindStatus(String status) {
		if (status.equals("0")) {
			complaintStatus.setText(getResources().getString(R.string.complaint_detial_complain_status_untread));
		} else if (status.equals("1")) {
			complaintStatus.setText(getResources().getString(R.string.complaint_detial_complain_status_dealed));
		} else if (status.equals("2")) {
			complaintStatus.setText(getResources().getString(R.string.complaint_detial_complain_status_canceled));
		} else if (status.equals("3")) {
			complaintStatus.setText(getResources().getString(R.string.complaint_detial_complain_status_timeout));
		}
	}

	/**
	 * With no replies the input is shown with the text watcher attached and the button starts
	 * disabled until text is typed. Otherwise the input is hidden and only the first reply's text
	 * and time are shown.
	 */
	private void bindNoteReplies(ComplaintDetailInfoData data) {
		if (data.replys == null || data.replys.size() == 0) {
			noteResponseInput.addTextChangedListener(textWatcher);
			noteResponseLayout.setVisibility(View.VISIBLE);
			noteResponseContentLayout.setVisibility(View.GONE);
			noteResponseButton.setVisibility(View.VISIBLE);
			disableNoteResponseButton();
		} else {
			noteResponseContentLayout.setVisibility(View.VISIBLE);
			noteResponseLayout.setVisibility(View.GONE);
			noteResponseButton.setVisibility(View.GONE);
			noteResponseContent.setText(data.replys.get(0).content);
			noteResponseTime.setText(DateUtils.formatTime(data.replys.get(0).time));
		}
	}

	/**
	 * With no replies the reply list is hidden and the input is shown, with its button starting
	 * disabled. Otherwise the list is rebuilt from scratch (removeAllViews keeps a rebind from
	 * duplicating rows), one inflated row per reply, showing poster and content.
	 */
	private void bindComplaintReplies(ComplaintDetailInfoData data) {
		if (data.replys == null || data.replys.size() == 0) {
			complaintResponseInput.addTextChangedListener(textWatcher);
			complaintReplysLayout.setVisibility(View.GONE);
			complaintResponseLayout.setVisibility(View.VISIBLE);
			complaintResponseButton.setVisibility(View.VISIBLE);
			disableComplaintResponseButton();
		} else {
			complaintReplysLayout.setVisibility(View.VISIBLE);
			complaintReplysLayout.removeAllViews();
			int count = data.replys.size();
			for (int i = 0; i < count; i++) {
				View inflate = getLayoutInflater().inflate(R.layout.item_complaint_replys, null);
				TextView complaintReplyTitle = (TextView) inflate.findViewById(R.id.tvComplaintDetialReplyTitle);
				TextView complaintReplay = (TextView) inflate.findViewById(R.id.tvComplaintDetialReply);
				LinearLayout complaintReplay_bg = (LinearLayout) inflate.findViewById(R.id.llComplaintDetialReplyBg);
				ComplaintDetailInfoDataReplys replys = data.replys.get(i);
				complaintReplyTitle.setText(replys.poster);
				complaintReplay.setText(replys.content);
				applyReplyBackground(complaintReplay_bg, i, count);
				complaintReplysLayout.addView(inflate);
			}
			// The input stays visible only when the count is even and below 3, which leaves
			// exactly 2: one reply or three or more hide the input and button, while two show
			// them.
			if (count % 2 == 0 && count < 3) {
				complaintResponseLayout.setVisibility(View.VISIBLE);
				complaintResponseButton.setVisibility(View.VISIBLE);
			} else {
				complaintResponseLayout.setVisibility(View.GONE);
				complaintResponseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Chooses the rounded-block background by position: a single reply gets the standalone block;
	 * otherwise the first gets the top, the last the bottom and the rest the middle. For count 3,
	 * index 0 gets top, 1 middle and 2 bottom. A count of 0 changes nothing. Padding is saved and
	 * restored for the same reason as in bindDetail.
	 */
	private void applyReplyBackground(LinearLayout layout, int index, int count) {
		int paddingLeft = layout.getPaddingLeft();
		int paddingRight = layout.getPaddingRight();
		int paddingTop = layout.getPaddingTop();
		int paddingBottom = layout.getPaddingBottom();
		if (count == 1) {
			layout.setBackgroundResource(R.drawable.bg_main_block_homepage);
			layout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		} else if (count > 1) {
			if (index == 0) {
				layout.setBackgroundResource(R.drawable.bg_main_block_top_selector);
				layout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			} else if (index == count - 1) {
				layout.setBackgroundResource(R.drawable.bg_main_block_bottom_selector);
				layout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			} else {
				layout.setBackgroundResource(R.drawable.bg_main_block_middle_selector);
				layout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			}
		}
	}

	/**
	 * The orange background marks the button active; the listener is set again and the button made
	 * clickable so a press reaches onClick.
	 */
	private void enableNoteResponseButton() {
		int paddingLeft = noteResponseButton.getPaddingLeft();
		int paddingRight = noteResponseButton.getPaddingRight();
		int paddingTop = noteResponseButton.getPaddingTop();
		int paddingBottom = noteResponseButton.getPaddingBottom();
		noteResponseButton.setBackgroundResource(R.drawable.btn_selector_orange);
		noteResponseButton.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		noteResponseButton.setOnClickListener(this);
		noteResponseButton.setClickable(true);
	}

	/**
	 * The gray background marks the button inactive, and setClickable(false) keeps the view from
	 * handling presses even though its click listener stays set.
	 */
	private void disableNoteResponseButton() {
		int paddingLeft = noteResponseButton.getPaddingLeft();
		int paddingRight = noteResponseButton.getPaddingRight();
		int paddingTop = noteResponseButton.getPaddingTop();
		int paddingBottom = noteResponseButton.getPaddingBottom();
		noteResponseButton.setBackgroundResource(R.drawable.btn_gray);
		noteResponseButton.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		noteResponseButton.setClickable(false);
	}

	/**
	 * Same steps as enableNoteResponseButton, applied to the complaint panel's button.
	 */
	private void enableComplaintResponseButton() {
		int paddingLeft = complaintResponseButton.getPaddingLeft();
		int paddingRight = complaintResponseButton.getPaddingRight();
		int paddingTop = complaintResponseButton.getPaddingTop();
		int paddingBottom = complaintResponseButton.getPaddingBottom();
		complaintResponseButton.setBackgroundResource(R.drawable.btn_selector_orange);
		complaintResponseButton.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		complaintResponseButton.setOnClickListener(this);
		complaintResponseButton.setClickable(true);
	}

	/**
	 * Same steps as disableNoteResponseButton, applied to the complaint panel's button.
	 */
	private void disableComplaintResponseButton() {
		int paddingLeft = complaintResponseButton.getPaddingLeft();
		int paddingRight = complaintResponseButton.getPaddingRight();
		int paddingTop = complaintResponseButton.getPaddingTop();
		int paddingBottom = complaintResponseButton.getPaddingBottom();
		complaintResponseButton.setBackgroundResource(R.drawable.btn_gray);
		complaintResponseButton.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		complaintResponseButton.setClickable(false);
	}

	/**
	 * The title follows the type from the intent: "1", "2" and "4" each have a string, and any
	 * other value keeps the layout's title.
	 */
	private void bindTitle() {
		if (complaintType.equals("1")) {
			titleView.setText(getResources().getString(R.string.complaint_detail_title_note));
		} else if (complaintType.equals("2")) {
			titleView.setText(getResources().getString(R.string.complaint_detail_title_report));
		} else if (complaintType.equals("4")) {
			titleView.setText(getResources().getString(R.string.complaint_detail_title));
		}
	}

	/**
	 * Writes the three extras under the keys that initParams reads back, so callers should build
	 * the intent here.
	 */
	public static Intent createIntent(Context context, String type, String id, String my_uid) {
		Intent intent = new Intent(context, ShopComplaintDetailActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("id", id);
		intent.putExtra("my_uid", my_uid);
		return intent;

	}

	/**
	 * Both reply buttons go to submitResponse. The contact rows dial the trimmed text currently
	 * shown in the matching contact field.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			AppUtils.goBack(this);
			break;

		case R.id.llNoteContact:
			AppUtils.callPhone(noteContact.getText().toString().trim(), (Context) this);
			break;
		case R.id.llComplaintDetialContact:
			AppUtils.callPhone(complaintContact.getText().toString().trim(), (Context) this);
			break;
		case R.id.btnComplaintResponse:
		case R.id.btnNoteResponse:
			submitResponse();
			break;
		}
	}

	/**
	 * Reads the note input for intent type "1" and the complaint input otherwise, trimming it: "
	 * ok " is sent as "ok". A blank result only shows an alert and sends nothing; otherwise the
	 * reply is posted with the loading dialog showing a sending message.
	 */
	private void submitResponse() {
		String responseContent = "";
		if (complaintType.equals("1")) {
			responseContent = noteResponseInput.getText().toString().trim();
		} else {
			responseContent = complaintResponseInput.getText().toString().trim();
		}
		if (TextUtils.isEmpty(responseContent)) {
			ToastUtils2.showAlert(this, R.string.complaint_detial_reply_empty, alertLayout);
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("id", complaintId);
			params.put("type", complaintType);
			params.put("my_uid", myUid);
			params.put("reply", responseContent);

			loadingDialog.show(getResources().getString(R.string.note_responsing));
			loadingDialog.request(ApiUrls.baseUrl + ApiUrls.complaintReplyPath, params, replyCallback, true, false);
		}
	}

	/**
	 * Every path here closes the loading dialog directly instead of through uiHandler.
	 */
	private HttpRequest.HttpCallback replyCallback = new HttpRequest.HttpCallback() {
		@Override
		public void serviceError(int errCode) {
			AppUtils.logD("ShopComplaintDetailActivity", "serviceError");
			loadingDialog.dismiss();
		}

		@Override
		public void responseSuccessed(String json) {
			AppUtils.logD("ShopComplaintDetailActivity", "responseSuccessed");
			// On success a confirmation alert is shown and the reply is added locally, without
			// reloading the detail.
			ToastUtils2.showAlert(ShopComplaintDetailActivity.this, R.string.complaint_detail_response, alertLayout);
			appendLocalReply();
			loadingDialog.dismiss();
		}

		@Override
		public void responseError(int type) {
			AppUtils.logD("ShopComplaintDetailActivity", "responseError");
			// Codes -3, -2 and -1 all show the same data error alert; any other code only closes
			// the dialog.
			switch (type) {
			case -3:
				ToastUtils2.showErrorAlert(ShopComplaintDetailActivity.this, R.string.error_resolve_data, alertLayout);
				break;
			case -2:
				ToastUtils2.showErrorAlert(ShopComplaintDetailActivity.this, R.string.error_resolve_data, alertLayout);
				break;
			case -1:
				ToastUtils2.showErrorAlert(ShopComplaintDetailActivity.this, R.string.error_resolve_data, alertLayout);
				break;
			}
			loadingDialog.dismiss();
		}

		@Override
		public void resolveDataError(Exception e) {
			AppUtils.logD("ShopComplaintDetailActivity", "resolveDataError");
			loadingDialog.dismiss();
		}

		@Override
		public void noNetWorkError() {
			AppUtils.logD("ShopComplaintDetailActivity", "noNetWorkError");
			loadingDialog.dismiss();
		}
	};

	/**
	 * Builds the reply on the device instead of reloading the detail, then redraws through
	 * bindDetail: the note panel then shows this reply as its first, and the complaint list gains
	 * a row.
	 */
	private void appendLocalReply() {
		AppUtils.hideSoftInput(this, noteResponseInput);
		ComplaintDetailInfoDataReplys newReply = new ComplaintDetailInfoDataReplys();
		if (complaintType.equals("1")) {
			// Content is taken from the input untrimmed, so it can differ from the trimmed text
			// that was sent.
			newReply.content = noteResponseInput.getText().toString();
		} else {
			newReply.content = complaintResponseInput.getText().toString();
		}
		// The local clock in seconds is shifted by the stored offset: at 5000 s with offset "-20"
		// this gives 5000 - (-20) = 5020, stored as "5020".
		newReply.time = (System.currentTimeMillis() / 1000 - Long.parseLong(UserSession.serverTimeOffset)) + "";
		newReply.poster = getResources().getString(R.string.me);
		// A detail response without a reply list leaves replys null, so a list is created before
		// the first local reply is added.
		if (complaintData.replys == null) {
			complaintData.replys = new ArrayList<ComplaintDetailInfoDataReplys>();
		}
		complaintData.replys.add(newReply);
		bindDetail(complaintData.type);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the event and page timing that onResume opens, so the two calls stay paired.
		Analytics.onEventEnd(this, "XShop", "留/举详情");
		Analytics.onPageEnd(this, "ShopComplaintDetailActivity");
	}

	@Override
	protected void onDestroy() {
		// Drops any pending message 0 or 12 so the handler does not touch the dialog or start a
		// load after the activity is gone.
		uiHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is handled by AppUtils.goBack, and the key event is still passed on to the
			// superclass.
			AppUtils.goBack(this);
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onResume() {
		Analytics.onPageStart(this, "ShopComplaintDetailActivity");
		Analytics.onEventBegin(this, "XShop", "留/举详情");
		super.onResume();
	}

	/**
	 * Fills the id, type and user id that requestDetail and submitResponse send, and the type that
	 * bindTitle and the reply paths switch on.
	 */
	@Override
	public void initParams() {
		AppUtils.logD("ShopComplaintDetailActivity", "getExterData");
		Intent intent = getIntent();
		complaintId = intent.getStringExtra("id");
		complaintType = intent.getStringExtra("type");
		myUid = intent.getStringExtra("my_uid");

	}

	/**
	 * Caches every view the rest of the class uses; all later binding depends on these fields, so
	 * it has to run before initData and any response.
	 */
	@Override
	public void initViews() {
		// 公共
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);
		mainScroll = (ScrollView) findViewById(R.id.svMain);
		titleView = (TextView) findViewById(R.id.tvTitle);

		// 留言详情
		noteInfoLayout = (LinearLayout) findViewById(R.id.llNoteInfo);
		noteProductName = (TextView) findViewById(R.id.tvNoteProductName);
		noteProblem = (TextView) findViewById(R.id.tvNoteProblem);
		noteContact = (TextView) findViewById(R.id.tvNoteContact);
		noteDate = (TextView) findViewById(R.id.tvNoteDate);
		noteResponseContent = (TextView) findViewById(R.id.tvNoteResponseContent);
		noteResponseTime = (TextView) findViewById(R.id.tvNoteResponseTime);
		noteResponseContentLayout = (LinearLayout) findViewById(R.id.llNoteResponseContent);
		noteResponseLayout = (LinearLayout) findViewById(R.id.llNoteResponse);
		noteResponseButton = (Button) findViewById(R.id.btnNoteResponse);
		noteResponseInput = (EditText) findViewById(R.id.etNoteResponse);
		notePhoneIcon = (ImageView) findViewById(R.id.ivPhone);

		// 投诉/举报详情
		complaintReplysLayout = (LinearLayout) findViewById(R.id.llComplaintReplys);
		complaintInfoLayout = (LinearLayout) findViewById(R.id.llComplaintInfo);
		complaintStatus = (TextView) findViewById(R.id.tvComplaintDetialStatus);
		complaintName = (TextView) findViewById(R.id.tvComplaintDetialName);
		complaintContact = (TextView) findViewById(R.id.tvComplaintDetialContact);
		complaintProduct = (TextView) findViewById(R.id.tvComplaintDetialProduct);
		complaintCreateAt = (TextView) findViewById(R.id.tvComplaintDetialCreateAt);
		complaintRemainTime = (TextView) findViewById(R.id.tvComplaintDetialRemainTime);
		complaintContent = (TextView) findViewById(R.id.tvComplaintDetialContent);
		complaintNameTitle = (TextView) findViewById(R.id.tvComplaintDetialNameTitle);
		complaintProductTitle = (TextView) findViewById(R.id.tvComplaintDetialProductTitle);
		complaintCreateAtTitle = (TextView) findViewById(R.id.tvComplaintDetialCreateAtTitle);
		complaintContentTitle = (TextView) findViewById(R.id.tvComplaintDetialContentTitle);
		complaintOrderNumber = (TextView) findViewById(R.id.tvComplaintDetialOrderNumber);
		complaintResponseButton = (Button) findViewById(R.id.btnComplaintResponse);
		complaintResponseInput = (EditText) findViewById(R.id.etComplaintResponse);
		complaintResponseLayout = (LinearLayout) findViewById(R.id.llComplaintResponse);
		remainTimeLayout = (LinearLayout) findViewById(R.id.llComplaintDetialRemainTime);
		createAtLayout = (LinearLayout) findViewById(R.id.llComplaintDetialCreateAtTitle);
		orderNumLayout = (LinearLayout) findViewById(R.id.llComplaintDetialOrderNum);
		complaintPhoneIcon = (ImageView) findViewById(R.id.ivComplaintDetialPhone);
	}

	/**
	 * The loading dialog is created here, so requestDetail and submitResponse can only run after
	 * this. The title is set from the intent type, and the detail load is scheduled instead of run
	 * at once.
	 */
	@Override
	public void initData() {
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setAlertLayout(alertLayout);
		bindTitle();
		hideOrderInfo();
		scheduleLoadDetail();
	}

	/**
	 * Both reply buttons get the click listener here, yet stay inert until enabled, because the
	 * disable methods mark them unclickable.
	 */
	@Override
	public void initListeners() {
		findViewById(R.id.ivBack).setOnClickListener(this);

		// 留言详情
		findViewById(R.id.btnNoteResponse).setOnClickListener(this);

		// 投诉/举报详情
		findViewById(R.id.btnComplaintResponse).setOnClickListener(this);
		MyLinearLayout mMyLinearLayout = (MyLinearLayout) findViewById(R.id.mllOrder);
		// When the keyboard opens the scroll view jumps to y = 800 so the reply area stays in
		// view; closing it only clears the flag.
		mMyLinearLayout.setOnkbdStateListener(new MyLinearLayout.OnKbdStateListener() {
			@Override
			public void onKbdStateChanged(int state) {
				// -3: keyboard shown, -2: keyboard hidden
				switch (state) {
				case -3:
					keyboardVisible = true;
					mainScroll.scrollTo(0, 800);
					break;
				case -2:
					keyboardVisible = false;
					break;
				}
				AppUtils.logD("ShopComplaintDetailActivity", "state = " + keyboardVisible);
			}
		});
	}
}
