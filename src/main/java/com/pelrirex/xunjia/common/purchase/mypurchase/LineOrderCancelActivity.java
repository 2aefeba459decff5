/*
 * Lets the user cancel a line order by picking one of four reasons and posting it to the server.
 * onCreate reads the order number from the intent, binds the views, sets up the title bar and
 * listeners, and then builds the loading dialog. Tapping a reason label stores a reason id from 1
 * to 4 in selectedReason. The submit button checks that id, maps it to a reason text and sends
 * both with the user id and the order number. A text watcher shows how many of 100 characters
 * remain for the free-text reason.
 */
package com.pelrirex.xunjia.common.purchase.mypurchase;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;

import java.util.HashMap;
import java.util.Map;

public class LineOrderCancelActivity extends Activity implements View.OnClickListener{
	/**顶部标题栏*/
	private TitleBar titleBar;

	/**提示信息布局*/
	private RelativeLayout alertLayout;
	
	/**提交按钮*/
	private Button cancelOrderButton;
	
	/**返回按钮*/
	private Button backButton;
	
	/**loading加载*/
	private LoadingDialog loadingDialog;
	
	/**访问参数*/
	private String orderNo;
	
	/**选中的取消原因编号*/
	private int selectedReason = -1;
	
	/**取消原因第一项*/
	private TextView reason1Text;
	
	/**取消原因第二项*/
	private TextView reason2Text;
	
	/**取消原因第三项*/
	private TextView reason3Text;
	
	/**其他订单取消原因*/
	private TextView reasonOtherText;
	
	/**其他理由内容*/
	private EditText reasonOtherEdit;
	
	/**输入文字限制数*/
	private TextView contentNumText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_line_order_cancel);
	    readIntentExtras();
	    bindViews();
	    initTitleBar();
	    bindListeners();
	    
	    // initLoadingDialog must run after bindViews because it hands alertLayout to the dialog;
	    // submitCancel can only fire after onCreate, so loadingDialog is set by then.
	    initLoadingDialog();
	}
	
	/**
	 * 接收上一个activity传递过来的订单号
	 */
	private void readIntentExtras() {
		// The order number comes from the "orderNo" extra and is sent as order_no; if the extra is
		// absent it stays null.
		orderNo = getIntent().getStringExtra("orderNo");
	}

	/**
	 * 绑定界面元素
	 */
	private void bindViews() {
		alertLayout = (RelativeLayout)findViewById(R.id.rlAlert);
		cancelOrderButton = (Button)findViewById(R.id.btnCancelOrder);
		backButton = (Button)findViewById(R.id.btnBack);
		
		reason1Text = (TextView)findViewById(R.id.tv_reason_1);
		reason2Text = (TextView)findViewById(R.id.tv_reason_2);
		reason3Text = (TextView)findViewById(R.id.tv_reason_3);
		reasonOtherText = (TextView)findViewById(R.id.tv_reason_other);
		reasonOtherEdit = (EditText)findViewById(R.id.et_reason_other);
		
		contentNumText = (TextView)findViewById(R.id.tvContentNum);
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		titleBar = new TitleBar(this, new TitleBar.TitleBarListener() {
			@Override
			public void onBackClick() {
				 
			}
		});
		titleBar.setTitle(R.string.order_cancel_title);
	}
	
	/**
	 * 绑定事件
	 */
	private void bindListeners() {
		cancelOrderButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		
		reason1Text.setOnClickListener(this);
		reason2Text.setOnClickListener(this);
		reason3Text.setOnClickListener(this);
		reasonOtherText.setOnClickListener(this);
		// Only the free-text field gets a watcher; the four reason labels and both buttons share
		// this activity's onClick.
		reasonOtherEdit.addTextChangedListener(contentWatcher);
	} 

	/**
	 * 初始化LoadingDialog
	 */
	private void initLoadingDialog() {
		loadingDialog = new LoadingDialog(this, getString(R.string.loading));
		loadingDialog.setAlertLayout(alertLayout);
	}

	/**
	 * 检查原因是否合法
	 */
	private boolean checkReasonValid() {
		boolean result = false;
		// -1 means no label has been tapped yet, and 4 is the "other" label, which also needs
		// non-empty text. Each failed check shows an alert in alertLayout and returns false, so no
		// request is sent.
		if (selectedReason == -1) {
			ToastUtils2.showAlert(this, R.string.error_cancel_order_reason, alertLayout);
		} else if (selectedReason == 4 && reasonOtherEdit.getText().length() == 0){
			ToastUtils2.showAlert(this, R.string.error_cancel_reason_other, alertLayout); 
		} else {
			result = true;
		}
		return result;
	}
	
	/**
	 * 点击提交按钮时激活
	 */
	private void submitCancel() {
		if (checkReasonValid()) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", UserSession.currentUser.uid);
			params.put("order_no", orderNo);
			// The reason id is sent as a decimal string, for example "3" for the third label,
			// together with its display text from getReasonText.
			params.put("reason_id", selectedReason+"");
			params.put("reason", getReasonText(selectedReason));
			// Only the "other" reason sends the typed text, under remark; for ids 1 to 3 no remark
			// key is sent.
			if (selectedReason == 4) {
				params.put("remark", reasonOtherEdit.getText().toString());
			}
			loadingDialog.request(ApiUrls.ORDER_BASE_URL + ApiUrls.CANCEL_LINE_ORDER,
					params, requestCallback, true, false);
		}
		
	}
	
	/**
	 * 清空选择器
	 */
	private void clearReasonSelection() {
		reason1Text.setSelected(false);
		reason2Text.setSelected(false);
		reason3Text.setSelected(false);
		reasonOtherText.setSelected(false);
	}
	
	/**
	 * 获取选中的理由文本内容
	 */
	private String getReasonText(int reasonId) {
		String reason = "";
		// Ids start at 1 while the string resources start at 0, so id 1 reads
		// order_cancel_reason_0 and id 3 reads order_cancel_reason_2. Any id outside 1 to 4 gives
		// an empty string.
		switch (reasonId) {
		case 1:
			reason = getString(R.string.order_cancel_reason_0);
			break;
		case 2:
			reason = getString(R.string.order_cancel_reason_1);
			break;
		case 3:
			reason = getString(R.string.order_cancel_reason_2);
			break;
		case 4:
			reason = getString(R.string.order_cancel_reason_other_1);
			break;

		default:
			break;
		}
		return reason;
		
	}
	
	/**
	 * 记录哪个资源被选中
	 */
	private void selectReason(View view) {
		
		// Views other than the four labels leave selectedReason as it was.
		switch (view.getId()) {
		case R.id.tv_reason_1:
			selectedReason = 1;
			break;
		case R.id.tv_reason_2:
			selectedReason = 2;
			break;
		case R.id.tv_reason_3:
			selectedReason = 3;
			break;
		case R.id.tv_reason_other:
			selectedReason = 4;
			break;
		}
		
		
	}
	
	@Override
	public void onClick(View view) {
		// The test compares the exact runtime class, not instanceof. Button extends TextView, so
		// both buttons fall to the else branch, while views whose class is exactly TextView count
		// as reason labels. Clearing all four labels first keeps at most one of them selected.
		if (TextView.class.equals(view.getClass())) {
			clearReasonSelection();
			view.setSelected(true);
			selectReason(view);
		} else {
			switch (view.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnCancelOrder:
				submitCancel();
				break;
			}
		}
		
	}
	
	/**
	 * 网络请求回调函数
	 */
	HttpRequest.HttpCallback requestCallback = new HttpRequest.HttpCallback() {

		@Override
		public void onServiceError(int status_code) {
			AppUtils.logError("LineOrderCancelActivity", "serviceError");
			// Each failure path only logs and closes the dialog, so the user stays on this screen
			// with the selection kept and can submit again.
			loadingDialog.dismiss();
		}

		@Override
		public void onNoNetWork() {
			AppUtils.logDebug("LineOrderCancelActivity", "noNetWorkError");
			loadingDialog.dismiss();
		}

		@Override
		public void onResolveDataError(Exception e) {
			AppUtils.logDebug("LineOrderCancelActivity", "resolveDataError");
			loadingDialog.dismiss();
		}

		@Override
		public void onResponseError(int status_code) {
			AppUtils.logDebug("LineOrderCancelActivity", "responseError " + status_code);
			loadingDialog.dismiss();
		}

		@Override
		public void onSuccess(String rs_json) {
			loadingDialog.dismiss();
			AppUtils.logDebug("LineOrderCancelActivity", rs_json);
			// The screen closes with result code 123 only when the caller passed the
			// "isFromOrderDetail" extra; otherwise it stays open after a successful cancel.
			if (getIntent().hasExtra("isFromOrderDetail")) {
				setResult(123);
				finish();
			}
		}

	};
	
	/**
	 * 文本内容监听
	 */
	TextWatcher contentWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The counter shows the characters left out of 100 and may go negative. For example,
			// 120 characters gives -20 in the warning colour, and 40 characters gives 60 in the
			// normal colour.
			int _length = 100 - s.length();
			if (_length < 0) {
				contentNumText.setTextColor(getResources().getColor(R.color.red_warn));
			} else {
				contentNumText.setTextColor(getResources().getColor(R.color.text_left_title));
			}
			contentNumText.setText("" + _length);
		}
	};
	


}
