/*
 * Lets the user pick a reason for voiding a supplier line order, checks it, and sends it with the
 * order number and flag "-1". On success it broadcasts the new status and reason, then closes. A
 * tap on a reason view goes through onClick, which clears all three selections, marks the tapped
 * view, and calls selectReason to update selectedReason and the free-text box. The cancel button
 * runs validateReason and then submitInvalid, and requestCallback handles the reply.
 * selectedReason is shared by the click, validation and submit steps, and reasonText carries the
 * sent note through to the success callback.
 */
package com.pelrirex.xunjia.supplier;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.purchase.OrderBaseActivity;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.TitleBar;
import com.pelrirex.xunjia.util.http.HttpCallbacks;
import com.pelrirex.xunjia.util.http.HttpRequester;
import com.xinxin.tool.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 供应商线路订单作废
 */
public class SupLineOrderInvalidActivity extends OrderBaseActivity implements View.OnClickListener {
	private static final String TAG = SupLineOrderInvalidActivity.class.getSimpleName();

	private EditText otherReasonEdit;
	private TextView contentNumView, reasonOneView, reasonTwoView, reasonOtherView;
	private Button cancelOrderButton, backButton;
	private String orderNo;
	private RelativeLayout alertLayout;
	/**
	 * selectedReason holds the label of the chosen option and is compared against the "other"
	 * string resource. reasonText is the note actually sent, kept so the success broadcast can
	 * repeat it.
	 */
	private String selectedReason, reasonText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_sub_line_order_invalid);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void loadIntentExtras() {
		orderNo = getIntent().getStringExtra("order_no");
	}

	@Override
	public void findViews() {
		otherReasonEdit = (EditText) findViewById(R.id.et_reason_other);
		contentNumView = (TextView) findViewById(R.id.tvContentNum);
		reasonOneView = (TextView) findViewById(R.id.tv_reason_1);
		reasonTwoView = (TextView) findViewById(R.id.tv_reason_2);
		reasonOtherView = (TextView) findViewById(R.id.tv_reason_other);
		alertLayout = (RelativeLayout) findViewById(R.id.rlAlert);
		cancelOrderButton = (Button) findViewById(R.id.btnCancelOrder);
		backButton = (Button) findViewById(R.id.btnBack);
	}

	@Override
	public void initData() {
		requester = new HttpRequester(this, getString(R.string.loading));
		requester.setAlertView(alertLayout);
		// The box starts disabled because the first reason is preselected below; only choosing
		// "other" enables it.
		otherReasonEdit.setEnabled(false);
		setupTitleBar();
		reasonOneView.setSelected(true);
		// Because of this preselection, selectedReason is empty only if that view's label is
		// empty.
		selectedReason = reasonOneView.getText().toString();
	}

	private void setupTitleBar() {
		titleBar = createTitleBar(this, new TitleBar.TitleBarListener() {
			
			@Override
			public void onLeftButtonClick() {
			}
		});
		titleBar.setTitle(R.string.sup_line_order_op_title);
	}

	/**
	 * 清除原因选择
	 */
	private void clearReasonSelection() {
		reasonOneView.setSelected(false);
		reasonTwoView.setSelected(false);
		reasonOtherView.setSelected(false);
	}

	@Override
	public void bindListeners() {
		otherReasonEdit.addTextChangedListener(reasonTextWatcher);
		reasonOneView.setOnClickListener(this);
		reasonTwoView.setOnClickListener(this);
		reasonOtherView.setOnClickListener(this);
		cancelOrderButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}
	
	/**
	 * 提交作废原因
	 */
	private void submitInvalid() {
		StringBuffer cancelReason = new StringBuffer();
		// A preset reason is sent as its own label. For "other", the trimmed typed text replaces
		// the label.
		reasonText = selectedReason;
		// 如果选中"其他原因"
		if (selectedReason.equals(getString(R.string.order_cancel_reason_other_1))) {
			reasonText = otherReasonEdit.getText().toString().trim();
		}
		cancelReason.append(reasonText);
		//发送请求
		Map<String, String> params = getRequestParams(BaseActivity.RequestType.GetType);
		params.put("note", cancelReason.toString());
		// The reply arrives in requestCallback, which reads reasonText as set just above.
		requester.sendRequest("http://b2b.example/api/app/set_sup_line_order?d=android&ver=3.6&sign=", params, requestCallback, true, false);
	}

	private void selectReason(View v) {
		switch (v.getId()) {
		case R.id.tv_reason_1:
			selectedReason = reasonOneView.getText().toString();
			// Clearing the text fires reasonTextWatcher, which resets the remaining-count display
			// to 100.
			otherReasonEdit.setText("");
			otherReasonEdit.setEnabled(false);
			break;
			
		case R.id.tv_reason_2:
			selectedReason = reasonTwoView.getText().toString();
			otherReasonEdit.setText("");
			otherReasonEdit.setEnabled(false);
			break;
			
		case R.id.tv_reason_other:
			// This uses the string resource rather than the view's text, so the equality checks in
			// validateReason and submitInvalid match it exactly.
			selectedReason = getString(R.string.order_cancel_reason_other_1);
			otherReasonEdit.setEnabled(true);
			break;
			
		default:
			break;
		}
	}

	@Override
	public Map<String, String> getRequestParams(BaseActivity.RequestType type) {
		Map<String, String> params = new HashMap<String, String>();
		// For any other request type the map comes back empty.
		if (type == BaseActivity.RequestType.GetType) {
			params.put("uid", AppConfig.UserInfo2.uid);
			params.put("order_no", orderNo);
			params.put("flag", "-1");
		}
		return params;
	}
	
	private boolean validateReason() {
		boolean isValid;
		// Only a lower bound is checked here: with "other" chosen, "abcd" (4 characters after
		// trimming) is rejected and "abcde" passes.
		if (getString(R.string.order_cancel_reason_other_1).equals(selectedReason)
				&& otherReasonEdit.getText().toString().trim().length() < 5) {
			AlertUtil.showAlert(this, R.string.sup_line_order_invaild_reason_info_less, alertLayout);
			isValid = false;
		}
		else if (TextUtils.isEmpty(selectedReason)) {
			AlertUtil.showAlert(this, R.string.error_not_select_invalid_reason, alertLayout);
			isValid = false;
		}
		else {
			isValid = true;
		}
		return isValid;
	}

	@Override
	public void onClick(View v) {
		// The runtime class must be exactly TextView. Button is a subclass of TextView and so
		// fails this equality, which sends both buttons to the id switch below.
		if (TextView.class.equals(v.getClass())) {
			clearReasonSelection();
			v.setSelected(true);
			selectReason(v);
		}
		else {
			switch (v.getId()) {
			case R.id.btnBack:
				AppUtils.finishActivity(this);
				break;
				
			case R.id.btnCancelOrder:
				if (validateReason()) {
					submitInvalid();
				}
				break;
				
			default:
				break;
			}
		}
	}
	
	TextWatcher reasonTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			int consumeCount = s.length();
			// The remaining count can go negative. For example, 103 characters gives -3, which is
			// shown in the warning color.
			int remainCount = 100 - consumeCount;
			if (remainCount < 0) {
				contentNumView.setTextColor(getResources().getColor(R.color.red_warn));
			}
			else {
				contentNumView.setTextColor(getResources().getColor(R.color.text_left_title));
			}
			contentNumView.setText(new StringBuilder().append(remainCount).toString());
		}
	};

	private HttpCallbacks.HttpCallback2 requestCallback = new HttpCallbacks.HttpCallback2() {
		@Override
		public void onServiceError(int errorType) {
			// Every callback dismisses the loading indicator. Only success leaves the screen; the
			// failure callbacks just log, so the user can submit again.
			requester.dismissLoading();
			AppUtils.log(TAG, "serviceError " + errorType);
		}

		@Override
		public void onResponseSuccess(String result) {
			requester.dismissLoading();
			AppUtils.log(TAG, "responseSuccessed  " + result);
			// The broadcast carries status "-1", matching the flag sent, and the reason from the
			// last submitInvalid.
			Intent intent = new Intent("action_mod_sup_line_order_in_detail");
			intent.putExtra("order_status", "-1");
			intent.putExtra("reason", reasonText);
			sendBroadcast(intent);
			AppUtils.finishActivity(SupLineOrderInvalidActivity.this);
		}

		@Override
		public void onResponseError(int errorType) {
			requester.dismissLoading();
			AppUtils.log(TAG, "responseError " + errorType);
		}

		@Override
		public void onResolveDataError(Exception e) {
			requester.dismissLoading();
			AppUtils.log(TAG, "resolveDataError " + e.getMessage());
		}

		@Override
		public void onNoNetwork() {
			requester.dismissLoading();
			AppUtils.log(TAG, "noNetWorkError ");
		}
	};
}
