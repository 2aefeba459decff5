/*
 * Lets a supplier void a line order by choosing a reason and sending it to the server. The order
 * number comes from the launching intent's "order_no" extra. Tapping a reason TextView records
 * selectedReason and turns on the free-text box only for the "other" option. The cancel button
 * runs isValid and then taskReason, which sends uid, order_no, flag -1 and the reason as note. On
 * success a broadcast carries status -1 and the reason, and the screen closes; each failure
 * callback only hides the loading dialog and logs.
 */
package com.pelrirex.xunjia.supplier.workench.order;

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
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.purchase.OrderBaseActivity;

import java.util.HashMap;
import java.util.Map;

public class SupLineOrderInvalidActivity extends OrderBaseActivity implements
		View.OnClickListener {
	private final static String TAG = SupLineOrderInvalidActivity.class
			.getSimpleName();
	private EditText etReasonOther;
	private TextView tvContentNum, tvReason1, tvReason2, tvReasonOther;
	private RelativeLayout rlAlert;
	private Button btnCancelOrder,btnBack;
	private String orderNo;
	/**
	 * Final text sent as note and echoed in the success broadcast. Only taskReason sets it, so it
	 * is null before the first submission.
	 */
	private String reason;
	/**
	 * Label of the chosen option. For the free-text option it holds the
	 * order_cancel_reason_other_1 string, not the typed text.
	 */
	private String selectedReason;

	TextWatcher contentWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// remaining characters out of 100, shown in red when exceeded
			int mixLength = 100;
			int count = mixLength - s.length();
			if (count < 0) {
				tvContentNum.setTextColor(getResources().getColor(
						R.color.red_warn));
			} else {
				tvContentNum.setTextColor(getResources().getColor(
						R.color.text_left_title));
			}
			// For example, 103 typed characters give 100 - 103 = -3, shown in red; input past 100
			// is not blocked here.
			tvContentNum.setText(count + "");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_sub_line_order_invalid);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initParams() {
		// Null if the extra is absent, and it is passed on as order_no without a check.
		orderNo = getIntent().getStringExtra("order_no");
	}

	@Override
	public void initViews() {
		etReasonOther = (EditText) findViewById(R.id.et_reason_other);
		tvContentNum = (TextView) findViewById(R.id.tvContentNum);
		tvReason1 = (TextView) findViewById(R.id.tv_reason_1);
		tvReason2 = (TextView) findViewById(R.id.tv_reason_2);
		tvReasonOther = (TextView) findViewById(R.id.tv_reason_other);
		rlAlert = (RelativeLayout) findViewById(R.id.rlAlert);
		btnCancelOrder = (Button) findViewById(R.id.btnCancelOrder);
		btnBack = (Button) findViewById(R.id.btnBack);
	}

	@Override
	public void initData() {
		// This LoadingDialog sends the request in taskReason, and every callback below dismisses
		// it.
		dataHelper = new LoadingDialog(this, getString(R.string.loading));
		dataHelper.setAlertLayout(rlAlert);
		// Reason 1 starts selected, so the free-text box begins disabled and selectedReason is set
		// to match that label.
		etReasonOther.setEnabled(false);
		unregisterCloseReceiver();
		tvReason1.setSelected(true);
		selectedReason = tvReason1.getText().toString();
	}

	private void unregisterCloseReceiver() {
		// Sets up the title bar with a listener that ignores title actions, then sets the title
		// text.
		loadingHelper = getTitleBar(this, new TitleBar.TitleBarListener() {
			
			@Override
			public void onTitleAction() {
			}
		});
		loadingHelper.setTitle(R.string.sup_line_order_op_title);
	}

	/**
	 * Removes the highlight from all three reason options before onClick selects the tapped one,
	 * so exactly one stays selected.
	 */
	private void clearAllState() {
		tvReason1.setSelected(false);
		tvReason2.setSelected(false);
		tvReasonOther.setSelected(false);
	}

	@Override
	public void initListeners() {
		etReasonOther.addTextChangedListener(contentWatcher);
		tvReason1.setOnClickListener(this);
		tvReason2.setOnClickListener(this);
		tvReasonOther.setOnClickListener(this);
		btnCancelOrder.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}

	private void taskReason() {
		StringBuffer sbReason = new StringBuffer();
		reason = selectedReason;
		// For the free-text option the trimmed typed text replaces the label; the other options
		// send their label as shown.
		if (selectedReason
				.equals(getString(R.string.order_cancel_reason_other_1))) {
			reason = etReasonOther.getText().toString().trim();
		}
		sbReason.append(reason);
		// getRequestParams supplies uid, order_no and flag -1, and note is added to that map.
		Map<String, String> param = getRequestParams(BaseActivity.DataType.GetType);
		param.put("note", sbReason.toString());
		dataHelper.requestData(ApiUrls.API_BASE + ApiUrls.SUP_LINE_ORDER_MOD_STATUS, param, responseCallback,
				true, false);
	}

	private void onSelecete(View v) {
		switch (v.getId()) {
		case R.id.tv_reason_1:
			selectedReason = tvReason1.getText().toString();
			// Picking a fixed reason empties and disables the free-text box, throwing away
			// anything typed for the other option.
			etReasonOther.setText("");
			etReasonOther.setEnabled(false);
			break;
		case R.id.tv_reason_2:
			selectedReason = tvReason2.getText().toString();
			etReasonOther.setText("");
			etReasonOther.setEnabled(false);
			break;
		case R.id.tv_reason_other:
			selectedReason = getString(R.string.order_cancel_reason_other_1);
			etReasonOther.setEnabled(true);
			break;
		default:
			break;
		}
	}

	@Override
	public Map<String, String> getRequestParams(BaseActivity.DataType requestType) {
		Map<String, String> nvps = new HashMap<String, String>();
		// Only GetType fills the map, and any other type returns an empty map. The flag -1 is the
		// same status value the success broadcast reports.
		if (requestType == BaseActivity.DataType.GetType) {
			nvps.put("uid", UserSession.userInfo.uid);
			nvps.put("order_no", orderNo);
			nvps.put("flag", "-1");
		}
		return nvps;
	}

	/**
	 * For example, the free-text option with "  abc " trims to length 3 and fails, while "abcde"
	 * passes. An empty selectedReason is rejected only after that first test.
	 */
	private boolean isValid() {
		// "Other" needs at least 5 characters, counted after trimming.
		if (getString(R.string.order_cancel_reason_other_1).equals(selectedReason)
				&& etReasonOther.getText().toString().trim().length() < 5) {
			ToastUtils2.show(SupLineOrderInvalidActivity.this,
					R.string.sup_line_order_invaild_reason_info_less, rlAlert);
			return false;
		} else if (TextUtils.isEmpty(selectedReason)) {
			ToastUtils2.show(SupLineOrderInvalidActivity.this,
					R.string.error_not_select_invalid_reason, rlAlert);
			return false;
		}
		return true;
	}

	/**
	 * The test below compares exact classes. The Buttons and the EditText are TextView subclasses,
	 * so they skip that branch and reach the id switch.
	 */
	@Override
	public void onClick(View v) {
		// reason options are plain TextViews, the buttons are handled by id
		if (TextView.class.equals(v.getClass())) {
			clearAllState();
			v.setSelected(true);
			onSelecete(v);
			return;
		} 
		switch (v.getId()) {
		case R.id.btnBack:
			AppUtils.finishActivity(this);
			break;
		case R.id.btnCancelOrder:
			// Nothing is sent when isValid fails, since it has already shown a toast.
			if (isValid()) {
				taskReason();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Each error callback only dismisses the loading dialog and logs, so the screen stays open for
	 * another try.
	 */
	private HttpRequest.HttpCallback responseCallback = new HttpRequest.HttpCallback() {

		@Override
		public void onServiceError(int i) {
            dataHelper.dismissLoading();
			AppUtils.log(TAG, "serviceError " + i);
		}

		@Override
		public void onResponseSuccess(String msg) {
            dataHelper.dismissLoading();
			AppUtils.log(TAG, "responseSuccessed  " + msg);
			// Receivers of this action get status -1 and the reason text that taskReason set.
			Intent intent = new Intent("action_mod_sup_line_order_in_detail");
			intent.putExtra("order_status", "-1");
			intent.putExtra("reason", reason);
			sendBroadcast(intent);
			AppUtils.finishActivity(SupLineOrderInvalidActivity.this);
		}

		@Override
		public void onResponseError(int i) {
            dataHelper.dismissLoading();
			AppUtils.log(TAG, "responseError " + i);
		}

		@Override
		public void onResolveDataError(Exception e) {
            dataHelper.dismissLoading();
			AppUtils.log(TAG, "resolveDataError " + e.getMessage());
		}

		@Override
		public void onNoNetworkError() {
            dataHelper.dismissLoading();
			AppUtils.log(TAG, "noNetWorkError ");
		}
	};
}
