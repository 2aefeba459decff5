/*
 * Shows the signing terms with one supplier and lets the user apply to sign. onCreate calls
 * readIntent to take supplierID and bindViews to disable the apply button. It then calls
 * loadProtocol, whose success response fills the buyer, supplier and content views, and
 * bindListeners to wire the agree toggle, back button and apply button. Tapping apply, which is
 * enabled only while agreed is true, calls registerCloseReceiver to post the application. On a
 * successful response, handleSignResult broadcasts a tip update and unregisterCloseReceiver
 * broadcasts a close action. Both requests use the shared httpClient field, and neither is sent
 * when supplierId is empty.
 */
package com.pelrirex.xunjia.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.data.BaseModel;
import com.pelrirex.xunjia.model.CustomDataModel;
import com.pelrirex.xunjia.model.purchase.SignProtocolInfo;
import com.pelrirex.xunjia.model.purchase.Supplier;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.http.HttpCallbacks;
import com.pelrirex.xunjia.util.http.HttpRequester;

import java.util.HashMap;
import java.util.Map;

/**
 * 签约条款详情
 */
public class SignAcceptContentActivity extends PurchaseBaseActivity {

	/**
	 * 标题-甲方
	 */
	private TextView buyerCompanyView;
	/**
	 * 地址-甲方
	 */
	private TextView buyerAddressView;
	/**
	 * 电话-甲方
	 */
	private TextView buyerTelView;

	/**
	 * 传真-甲方
	 */
	private TextView buyerFaxView;

	/**
	 * 标题-乙方
	 */
	private TextView supplierCompanyView;
	/**
	 * 地址-乙方
	 */
	private TextView supplierAddressView;
	/**
	 * 电话-乙方
	 */
	private TextView supplierTelView;

	/**
	 * 传真-乙方
	 */
	private TextView supplierFaxView;

	/**
	 * 签约内容
	 */
	private TextView contentView;

	/**
	 * 申请签约
	 */
	private TextView applySignButton;
	/**
	 * 同意协议
	 */
	private TextView agreeCheckView;

	/**
	 * 是否同意
	 */
	private boolean agreed = false;

	/**
	 * 供应商标识
	 */
	private String supplierId;
	/**
	 * 供应商公司名称
	 */
	private String supplierCompany;
	/**
	 * 网络访问
	 */
	private HttpRequester httpClient;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_articles);
		AppUtils.logI("SignAcceptContentActivity", "onCreate.");

		// readIntent must run first so requestProtocol sees supplierId. bindViews runs before
		// loadProtocol so the view fields exist when handleProtocolResult fills them.
		readIntent();
		bindViews();
		loadProtocol();
		// This must run after bindViews, because it attaches listeners to applySignButton and
		// agreeCheckView.
		bindListeners();

	}

	private void bindListeners() {
		applySignButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// registerCloseReceiver posts the sign application; it registers no receiver.
				registerCloseReceiver();
			}
		});
		ImageView backView = (ImageView) findViewById(R.id.ivBack);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.finishActivity(SignAcceptContentActivity.this);
			}
		});
		agreeCheckView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The two branches keep agreed, the button background, its enabled state and the
				// check icon in step. The button is therefore enabled only while agreed is true,
				// starting from the disabled state set in bindViews.
				if (!agreed) {
					// 设置该选项
					agreed = true;
					applySignButton.setBackgroundResource(R.drawable.btn_bottom_1);
					applySignButton.setEnabled(true);
					// 选中
					agreeCheckView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.agree_check, 0, 0, 0);
				} else {
					// 恢复该选项
					agreed = false;
					applySignButton.setBackgroundResource(R.drawable.apply_sign_not);
					applySignButton.setEnabled(false);
					// 未选中
					agreeCheckView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.agree_not_check, 0, 0, 0);
				}
			}
		});
	}

	/**
	 * 申请签约，成功后关闭该页面和签约详情
	 */
	protected void registerCloseReceiver() {
		// With no supplierId, tapping apply sends nothing and gives no feedback.
		if (!TextUtils.isEmpty(supplierId)) {
			if (httpClient == null) {
				httpClient = new HttpRequester(this, "");
			}
			httpClient = new HttpRequester(this, "");
			Map<String, String> params = new HashMap<String, String>(1);
			// The request carries the logged-in uid together with the supplier id.
			params.put("uid", AppConfig.loginInfo.uid);
			params.put("supplierID", supplierId);
			httpClient.sendPost("https://www.travelapp.example/soft.php/soft/api/get_b2b_apply_sign?d=android&ver=3.6&sign=",
					params, new HttpCallbacks.ResponseCallback() {
						@Override
						public void responseSuccessed(String result) {
							AppUtils.logI("SignAcceptContentActivity", "responseSuccessed( " + result + ")");
							// The order is tip broadcast, then loading dismissed, then close
							// broadcast. The close broadcast goes out on every successful HTTP
							// response, even when sign_status is not "0" or parsing fails inside
							// handleSignResult.
							handleSignResult(result);
							httpClient.dismissLoading();
							unregisterCloseReceiver();
						}

						@Override
						public void responseError(int code) {
							AppUtils.logI("SignAcceptContentActivity", "responseError( " + code + ")");
							// Only this callback shows anything on screen. The other failures just
							// log and hide the loading indicator.
							showSignError(code);
							httpClient.dismissLoading();
						}

						@Override
						public void noNetWorkError() {
							AppUtils.logI("SignAcceptContentActivity", "noNetWorkError()");
							httpClient.dismissLoading();
						}

						@Override
						public void serviceError(int wrongCode) {
							AppUtils.logI("SignAcceptContentActivity", "serviceError()");
							httpClient.dismissLoading();
						}

						@Override
						public void resolveDataError(Exception parseException) {
							AppUtils.logI("SignAcceptContentActivity", "resolveDataError( " + parseException + ")");
							httpClient.dismissLoading();
						}
					}, true, false);
		}
	}

	/**
	 * 显示签约被拒提示
	 */
	private void showSignError(int status) {
		// Only status -1 shows the reject tip in the tvTip container; any other code is ignored.
		if (status == -1) {
			LinearLayout tip = (LinearLayout) findViewById(R.id.tvTip);
			String errorStr = this.getResources().getString(R.string.sign_status_reject);
			AlertUtil.showTopTip(this, errorStr, tip);
		}
	}

	/**
	 * 处理签约结果
	 */
	protected void handleSignResult(String result) {
		// flag is true for a null or empty result, in which case nothing is logged to analytics
		// and nothing is broadcast.
		boolean flag = TextUtils.isEmpty(result);
		try {
			// 结果不为空
			if (!flag) {
				// A null data field or a non-numeric sign_status throws inside this try. The catch
				// below logs it, and no tip broadcast is sent.
				ResultSign signResult = (ResultSign) AppUtils.parseJson(result, ResultSign.class);
				if (signResult != null) {
					// The analytics event fires for every parsed response, whether or not the
					// signing was accepted.
					Analytics.onEvent(this, "XPurchase", "\u7b7e\u7ea6\u4f9b\u5e94\u5546");
					// For sign_status "0", the tip is the local apply_sign_suc text with status 2.
					// For "3", it is the server message with status 0. For "00", the string test
					// fails but Integer.valueOf gives 0, so the server message is sent with status
					// 2.
					if ("0".equals(signResult.data.sign_status)) {
						String actionTip = this.getResources().getString(R.string.apply_sign_suc);
						sendTipBroadcast(actionTip, Integer.valueOf(signResult.data.sign_status) == 0 ? 2 : 0);
					}else{
						sendTipBroadcast(signResult.data.message, Integer.valueOf(signResult.data.sign_status) == 0 ? 2 : 0);
					}
				}
			}
		} catch (Exception e) {
			AppUtils.logD("SignAcceptContentActivity", "parseResult" + e);
		}
	}

	/**
	 * 发送广播显示提示框
	 */
	private void sendTipBroadcast(String action, int status) {
		// This is an implicit broadcast on the tip-update action. Every receiver registered for
		// that action gets the message, the mapped status and a fixed color of 1.
		Intent intent = new Intent();
		intent.setAction("com.pelrirex.xunjia.purchase.ACTION_TIP_UPDATE");
		intent.putExtra("message", action);
		intent.putExtra("sign_status", status);
		intent.putExtra("color", 1);
		sendBroadcast(intent);
	}

	/**
	 * 关闭该页面
	 */
	protected void unregisterCloseReceiver() {
		// Only sends the close broadcast; what closes in response is up to the receivers
		// registered for this action.
		Intent intent = new Intent("com.pelrirex.xunjia.purchase.CLOSE");
		sendBroadcast(intent);
	}

	private void loadProtocol() {
		requestProtocol();
	}

	/**
	 * 请求并显示签约条款
	 */
	private void requestProtocol() {
		if (!TextUtils.isEmpty(supplierId)) {
			// Stores a new requester in the shared field; tapping apply later replaces it with
			// another instance.
			httpClient = new HttpRequester(this, "");
			Map<String, String> params = new HashMap<String, String>(1);
			params.put("supplierID", supplierId);
			params.put("uid", AppConfig.loginInfo.uid);
			httpClient.sendPost("https://www.travelapp.example/soft.php/soft/api/get_b2b_sign_protocol?d=android&ver=3.6&sign=",
					params, new HttpCallbacks.ResponseCallback() {
						@Override
						public void responseSuccessed(String result) {
							AppUtils.logI("SignAcceptContentActivity", "responseSuccessed( " + result + ")");
							// The views are filled before the loading indicator is hidden.
							handleProtocolResult(result);
							httpClient.dismissLoading();
						}

						@Override
						public void responseError(int code) {
							AppUtils.logI("SignAcceptContentActivity", "responseError( " + code + ")");
							httpClient.dismissLoading();
						}

						@Override
						public void noNetWorkError() {
							AppUtils.logI("SignAcceptContentActivity", "noNetWorkError()");
							httpClient.dismissLoading();
						}

						@Override
						public void serviceError(int wrongCode) {
							AppUtils.logI("SignAcceptContentActivity", "serviceError()");
							httpClient.dismissLoading();
						}

						@Override
						public void resolveDataError(Exception parseException) {
							AppUtils.logI("SignAcceptContentActivity", "resolveDataError( " + parseException + ")");
							httpClient.dismissLoading();
						}
					}, true, false);
		}
	}

	/**
	 * Views are filled only when status is "1". Any exception, including a null status or null
	 * data, is logged and leaves the layout unchanged.
	 */
	private void handleProtocolResult(String result) {
		if (!TextUtils.isEmpty(result)) {
			try {
				SignProtocolInfo signProtocolInfo = (SignProtocolInfo) AppUtils.parseJson(result, SignProtocolInfo.class);
				if (signProtocolInfo.status.equals("1")) {
					Supplier supplier = signProtocolInfo.data.suppliers;
					if (supplier != null) {
						showSupplier(supplier);
					}
					SignProtocolInfo.UserInfo user = signProtocolInfo.data.userinfo;
					// The supplier, buyer and content sections are filled independently, so a null
					// block leaves only its own views as inflated.
					if (signProtocolInfo.data.userinfo != null) {
						showUserInfo(user);
					}
					String content = signProtocolInfo.data.content;
					if (!TextUtils.isEmpty(content)) {
						// The content is parsed as HTML, so tags sent by the server show as styled
						// text and are not shown literally.
						contentView.setText(Html.fromHtml(content));
					}
				}
			} catch (Exception e) {
				AppUtils.logD("SignAcceptContentActivity", "handleProtocolResult" + e);
			}
		} else {
			AppUtils.logI("SignAcceptContentActivity", "server data is empty.");
		}
	}

	/**
	 * 显示更多信息-乙方
	 */
	protected void showSupplier(Supplier supplier) {
		// 乙方
		String temp = getString(R.string.sign_hezuo_yifang);
		// Keeps the supplier name in the field as well as showing it.
		supplierCompany = supplier.name;
		if (!TextUtils.isEmpty(supplierCompany)) {
			// Each non-empty field is formatted into its label resource. An empty or null field
			// sets the row to GONE, so it takes no space. Hidden rows are never made visible
			// again.
			supplierCompanyView.setText(String.format(temp, supplier.name));
		} else {
			supplierCompanyView.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(supplier.address)) {
			temp = getString(R.string.sign_hezuo_address);
			supplierAddressView.setText(String.format(temp, supplier.address));
		} else {
			supplierAddressView.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(supplier.tel)) {
			temp = getString(R.string.sign_hezuo_telephone);
			supplierTelView.setText(String.format(temp, supplier.tel));
		} else {
			supplierTelView.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(supplier.fax)) {
			temp = getString(R.string.sign_hezuo_fax);
			supplierFaxView.setText(String.format(temp, supplier.fax));
		} else {
			supplierFaxView.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示更多信息-甲方
	 */
	private void showUserInfo(SignProtocolInfo.UserInfo userinfo) {
		// Follows the same pattern as showSupplier: non-empty fields are formatted into their
		// label, and empty ones hide their row.
		String temp = null;
		// 甲方
		temp = getString(R.string.sign_hezuo_jiafang);
		if (!TextUtils.isEmpty(userinfo.company)) {
			buyerCompanyView.setText(String.format(temp, userinfo.company));
		} else {
			buyerCompanyView.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(userinfo.address)) {
			temp = getString(R.string.sign_hezuo_address);
			buyerAddressView.setText(String.format(temp, userinfo.address));
		} else {
			buyerAddressView.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(userinfo.phone)) {
			temp = getString(R.string.sign_hezuo_telephone);
			buyerTelView.setText(String.format(temp, userinfo.phone));
		} else {
			buyerTelView.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(userinfo.fax)) {
			temp = getString(R.string.sign_hezuo_fax);
			buyerFaxView.setText(String.format(temp, userinfo.fax));
		} else {
			buyerFaxView.setVisibility(View.GONE);
		}
	}

	private void bindViews() {
		buyerCompanyView = (TextView) findViewById(R.id.tvJiafang);
		buyerAddressView = (TextView) findViewById(R.id.tvJiafangAddress);
		buyerTelView = (TextView) findViewById(R.id.tvJiafangTel);
		buyerFaxView = (TextView) findViewById(R.id.tvJiafangFax);

		supplierCompanyView = (TextView) findViewById(R.id.tvYifang);
		supplierAddressView = (TextView) findViewById(R.id.tvYifangAddress);
		supplierTelView = (TextView) findViewById(R.id.tvYifangTel);
		supplierFaxView = (TextView) findViewById(R.id.tvYifangFax);

		contentView = (TextView) findViewById(R.id.tvContent);

		((TextView) findViewById(R.id.tvTitle)).setText(R.string.sign);

		applySignButton = (TextView) findViewById(R.id.tvApplySign);
		// The button starts disabled so that it matches the initial agreed value of false.
		applySignButton.setBackgroundResource(R.drawable.apply_sign_not);
		applySignButton.setEnabled(false);
		agreeCheckView = (TextView) findViewById(R.id.tvAgree);

	}

	private void readIntent() {
		Intent intent = getIntent();
		// The extra may be absent; supplierId is then null, and both requests are skipped.
		supplierId = intent.getStringExtra("supplierID");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onPageStart(this, "SignAcceptContentActivity");
		AppUtils.logI("SignAcceptContentActivity", "onResume.");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPageEnd(this, "SignAcceptContentActivity");
		AppUtils.logI("SignAcceptContentActivity", "onPause.");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUtils.logI("SignAcceptContentActivity", "onDestroy.");
	}

	/**
	 * 签约结果
	 */
	public class ResultSign extends CustomDataModel {

		public Data data;

		public class Data extends BaseModel {
			/**
			 * Kept as a string; handleSignResult compares it with "0" and also parses it as an
			 * integer.
			 */
			public String sign_status;
			public String message;
		}
	}
}
