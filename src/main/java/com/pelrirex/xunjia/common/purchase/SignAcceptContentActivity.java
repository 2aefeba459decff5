/*
 * Shows a signing agreement between the user's company and a supplier, and lets the user apply to
 * sign with that supplier. onCreate reads the supplier id, binds views, posts to the protocol API
 * and then wires listeners, and the protocol reply fills in both parties' details and the
 * agreement text. Ticking the agree box enables the apply button, whose click posts the sign
 * request. A successful reply becomes a tip broadcast followed by a close broadcast, while error
 * code -1 shows a reject tip. Both requests share the requester field.
 */
package com.pelrirex.xunjia.common.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.ui.entities.CustomDataModel;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;
import com.pelrirex.xunjia.common.purchase.entities.purchase.SignProtocolInfo;
import com.pelrirex.xunjia.common.purchase.entities.purchase.Supplier;

import java.util.HashMap;
import java.util.Map;

public class SignAcceptContentActivity extends PurchaseBaseActivity {

	private TextView companyNameView;
	private TextView companyAddressView;
	private TextView companyTelView;
	private TextView companyFaxView;
	private TextView supplierNameView;
	private TextView supplierAddressView;
	private TextView supplierTelView;
	private TextView supplierFaxView;
	private TextView contentView;
	private TextView applyButton;
	/**
	 * Each request replaces this loading dialog, and every callback of that request dismisses it.
	 */
	private LoadingDialog requester;
	private String supplierId;
	private String supplierName;
	/**
	 * Tracks the agreement checkbox, and the apply button is enabled only while this is true.
	 */
	private boolean agreed = false;
	private TextView agreeCheckView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_articles);
		AppUtils.logV("SignAcceptContentActivity", "onCreate.");
		// The order matters: supplierId must be read before loadData, and bindViews must run
		// before loadData and bindListeners because both use the view fields.
		readSupplierId();
		bindViews();
		loadData();
		bindListeners();
	}

	private void bindListeners() {

		applyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Submits the sign application. The button can only be clicked while agreed is
				// true, as set by the checkbox listener below.
				registerCloseReceiver();
			}
		});
		
		findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppUtils.closeActivity(SignAcceptContentActivity.this);
			}
		});

		agreeCheckView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each click flips agreed and changes the button background, its enabled state and
				// the checkbox icon together, so all three stay in step.
				if(!agreed){
					agreed = true;
					applyButton.setBackgroundResource(R.drawable.btn_bottom_1);
					applyButton.setEnabled(true);
					agreeCheckView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.agree_check, 0, 0, 0);
				}else{
					agreed = false;
					applyButton.setBackgroundResource(R.drawable.apply_sign_not);
					applyButton.setEnabled(false);
					agreeCheckView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.agree_not_check, 0, 0, 0);
				}
				
			}
		});
	}

	/**
	 * 向服务器提交签约申请
	 */
	protected void registerCloseReceiver() {
		// With no supplier id, nothing is posted and no dialog is shown.
		if (!TextUtils.isEmpty(supplierId)) {

			if (requester == null) {
				requester = new LoadingDialog(this, "");
			}
			requester = new LoadingDialog(this, "");
			Map<String, Object> params = new HashMap<String, Object>(1);
			// Both requests send the logged-in user's uid together with the supplier id.
			params.put("uid", UserSession.user.uid);
			params.put("supplierID", supplierId);
			requester.post(ApiUrls.HOST + ApiUrls.APPLY_SIGN, params,
					new HttpRequest.HttpCallback() {
						
						@Override
						public void noNetWorkError() {
							AppUtils.logV("SignAcceptContentActivity", "noNetWorkError()");
							requester.dismiss();
						}
						
						@Override
						public void serviceError(int statusCode) {
							AppUtils.logV("SignAcceptContentActivity", "serviceError()");
							requester.dismiss();
						}
						
						@Override
						public void resolveDataError(Exception e) {
							AppUtils.logV("SignAcceptContentActivity", "resolveDataError( " + e + ")");
							requester.dismiss();
						}
						
						@Override
						public void responseSuccessed(String response) {
							AppUtils.logV("SignAcceptContentActivity", "responseSuccessed( " + response + ")");
							// The tip broadcast from handleSignResult goes out before the close
							// broadcast, so receivers get the result message before the close
							// signal.
							handleSignResult(response);
							requester.dismiss();
							unregisterCloseReceiver();
						}
						@Override
						public void responseError(int errorCode) {
							AppUtils.logV("SignAcceptContentActivity", "responseError( " + errorCode + ")");
							// Only errorCode -1 shows the reject tip, and any other code just
							// dismisses the dialog.
							showSignError(errorCode);
							requester.dismiss();
							
						}
					}, true, false);
			
		}
	}

	private void showSignError(int errorCode) {
		if(errorCode == -1){
			// The tip is shown inside the LinearLayout whose id is tvTip.
			ToastUtils2.showTip(SignAcceptContentActivity.this, getResources().getString(R.string.sign_status_reject), (LinearLayout)findViewById(R.id.tvTip));
		}
	}

	

	/**
	 * Parses the reply into ResultSign and logs the Analytics event for any parsed non-null
	 * result. A sign_status of "0" sends the apply_sign_suc string with status 2, and another
	 * number such as "3" sends the server's message with status 0. A non-numeric status or a null
	 * data throws, and the catch only logs it, so no tip is sent. An empty reply sends nothing.
	 */
	protected void handleSignResult(String response) {
		boolean noUserInfo = TextUtils.isEmpty(response);
		try {
			if (!noUserInfo) {
				ResultSign result = AppUtils.parseJson(response,
						 ResultSign.class);

				if (result != null) {
					Analytics.onEvent(SignAcceptContentActivity.this, "XPurchase", "签约供应商");
					if ("0".equals(result.data.sign_status)) {
						sendTipBroadcast(getResources().getString(R.string.apply_sign_suc), Integer.valueOf(result.data.sign_status).intValue() ==0? 2: 0);
					} else {
						sendTipBroadcast(result.data.message,
								Integer.valueOf(result.data.sign_status).intValue() == 0? 2: 0);
					}
				}
			}
		} catch (Exception e) {
			AppUtils.logD("SignAcceptContentActivity", "parseResult" + e);
		}
	}

	/**
	 * Uses the fixed tip action and carries three extras: the message, the status worked out by
	 * handleSignResult, and a color that is always 1.
	 */
	private void sendTipBroadcast(String message, int status) {
		Intent tipIntent = new Intent();
		tipIntent.setAction("com.pelrirex.xunjia.common.purchase.ACTION_TIP_UPDATE");
		tipIntent.putExtra("message", message);
		tipIntent.putExtra("sign_status", status);
		tipIntent.putExtra("color", 1);
		sendBroadcast(tipIntent);
	}

	/**
	 * 发送关闭页面的广播
	 */
	protected void unregisterCloseReceiver() {
		// Sends the CLOSE action with no extras.
		Intent intent = new Intent("com.pelrirex.xunjia.common.purchase.CLOSE");
		sendBroadcast(intent);
	}

	private void loadData() {
		requestProtocol();
	}

	/**
	 * Fetches the protocol text and both parties' details for supplierId. The success callback
	 * passes the raw reply to applyProtocolInfo, and every other callback only logs and dismisses
	 * the dialog.
	 */
	private void requestProtocol() {
		if (!TextUtils.isEmpty(supplierId)) {

			requester = new LoadingDialog(this, "");
			Map<String, Object> params = new HashMap<String, Object>(1);
			params.put("supplierID", supplierId);
			params.put("uid", UserSession.user.uid);
			requester.post(ApiUrls.HOST + ApiUrls.SIGN_PROTOCOL, params,
					new HttpRequest.HttpCallback() {

						@Override
						public void noNetWorkError() {
							AppUtils.logV("SignAcceptContentActivity", "noNetWorkError()");
							requester.dismiss();
						}
						
						@Override
						public void serviceError(int statusCode) {
							AppUtils.logV("SignAcceptContentActivity", "serviceError()");
							requester.dismiss();
						}
						
						@Override
						public void resolveDataError(Exception e) {
							AppUtils.logV("SignAcceptContentActivity", "resolveDataError( " + e + ")");
							requester.dismiss();
						}
						
						@Override
						public void responseSuccessed(String response) {
							AppUtils.logV("SignAcceptContentActivity", "responseSuccessed( " + response + ")");
							applyProtocolInfo(response);
							requester.dismiss();
							
						}

						@Override
						public void responseError(int errorCode) {
							AppUtils.logV("SignAcceptContentActivity", "responseError( " + errorCode + ")");
							requester.dismiss();
							
						}
					}, true, false);
		}

	
	}

	/**
	 * Fields are bound only when status is "1". A null status or a parse failure is logged, and
	 * the page keeps its empty fields.
	 */
	private void applyProtocolInfo(String response) {
		if(!TextUtils.isEmpty(response)){
			try {
				SignProtocolInfo info = AppUtils.parseJson(response, SignProtocolInfo.class);
				if(info.status.equals("1")){
					// The supplier and user blocks are each optional, and a missing one leaves its
					// views as laid out.
					Supplier sInfo = info.data.suppliers;
					if(sInfo!= null){
						bindSupplier(sInfo);
					}
					SignProtocolInfo.UserInfo uInfo = info.data.userinfo;
					if(info.data.userinfo != null){
						bindUserInfo(uInfo);
					}
					String con = info.data.content;
					if(!TextUtils.isEmpty(con)){
						// The content is rendered as HTML markup rather than shown as plain text.
						contentView.setText(Html.fromHtml(con));
					}
				}
			} catch (Exception e) {
				AppUtils.logD("SignAcceptContentActivity", "applyProtocolInfo" + e);
				
			}
			
		}else{
			AppUtils.logV("SignAcceptContentActivity", "server data is empty.");
		}
	}
	
	/**
	 * Formats each field into its labelled string resource, and an empty field hides its view
	 * instead of showing a label with no value. The name is also kept in supplierName.
	 */
	protected void bindSupplier(Supplier sInfo) {
		String name = getString(R.string.sign_hezuo_yifang);
		supplierName = sInfo.name;
		if (!TextUtils.isEmpty(supplierName)) {
			supplierNameView.setText(String.format(name, sInfo.name));
		} else {
			supplierNameView.setVisibility(View.GONE);
		}
		String address;
		if (!TextUtils.isEmpty(sInfo.address)) {
			address = getString(R.string.sign_hezuo_address);
			supplierAddressView.setText(String.format(address, sInfo.address));
		} else {
			supplierAddressView.setVisibility(View.GONE);
		}
		String tel;
		if (!TextUtils.isEmpty(sInfo.tel)) {
			tel = getString(R.string.sign_hezuo_telephone);
			supplierTelView.setText(String.format(tel, sInfo.tel));
		} else {
			supplierTelView.setVisibility(View.GONE);
		}

		String fax;
		if (!TextUtils.isEmpty(sInfo.fax)) {
			fax = getString(R.string.sign_hezuo_fax);
			supplierFaxView.setText(String.format(fax, sInfo.fax));
		} else {
			supplierFaxView.setVisibility(View.GONE);
		}
	}

	/**
	 * Follows the same pattern as bindSupplier for the user's company block, taking the telephone
	 * from the phone field.
	 */
	private void bindUserInfo(SignProtocolInfo.UserInfo uInfo) {
		String company = getString(R.string.sign_hezuo_jiafang);

		if (!TextUtils.isEmpty(uInfo.company)) {
			companyNameView.setText(String.format(company, uInfo.company));
		} else {
			companyNameView.setVisibility(View.GONE);
		}
		String address;

		if (!TextUtils.isEmpty(uInfo.address)) {
			address = getString(R.string.sign_hezuo_address);
			companyAddressView
					.setText(String.format(address, uInfo.address));
		} else {
			companyAddressView.setVisibility(View.GONE);
		}
		String tel;

		if (!TextUtils.isEmpty(uInfo.phone)) {
			tel = getString(R.string.sign_hezuo_telephone);
			companyTelView.setText(String.format(tel, uInfo.phone));
		} else {
			companyTelView.setVisibility(View.GONE);
		}
		String fax;

		if (!TextUtils.isEmpty(uInfo.fax)) {
			fax = getString(R.string.sign_hezuo_fax);
			companyFaxView.setText(String.format(fax, uInfo.fax));
		} else {
			companyFaxView.setVisibility(View.GONE);
		}


	}

	private void bindViews() {

		companyNameView = (TextView)findViewById(R.id.tvJiafang);
		companyAddressView = (TextView)findViewById(R.id.tvJiafangAddress);
		companyTelView = (TextView)findViewById(R.id.tvJiafangTel);
		companyFaxView = (TextView)findViewById(R.id.tvJiafangFax);

		supplierNameView = (TextView)findViewById(R.id.tvYifang);
		supplierAddressView = (TextView)findViewById(R.id.tvYifangAddress);
		supplierTelView = (TextView)findViewById(R.id.tvYifangTel);
		supplierFaxView = (TextView)findViewById(R.id.tvYifangFax);

		contentView = (TextView)findViewById(R.id.tvContent);
		((TextView)findViewById(R.id.tvTitle)).setText(R.string.sign);

		// Starts disabled with the not-agreed background, which matches agreed being false until
		// the checkbox is clicked.
		applyButton = (TextView) findViewById(R.id.tvApplySign);
		
		applyButton.setBackgroundResource(R.drawable.apply_sign_not);
		applyButton.setEnabled(false);
		agreeCheckView = (TextView)findViewById(R.id.tvAgree);
	}

	private void readSupplierId() {

		Intent intent = getIntent();
		// This may be null if the extra is missing, and then both requests are skipped.
		supplierId = intent.getStringExtra("supplierID");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onPageStart(this, "SignAcceptContentActivity");
		AppUtils.logV("SignAcceptContentActivity", "onResume.");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPageEnd(this, "SignAcceptContentActivity");
		AppUtils.logV("SignAcceptContentActivity", "onPause.");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUtils.logV("SignAcceptContentActivity", "onDestroy.");
	}
	
	/**
	 * Holds the reply to the sign request. data carries sign_status as a string, which
	 * handleSignResult compares to "0" and parses as an integer, and message, which is shown when
	 * the status is not "0".
	 */
	public class ResultSign extends CustomDataModel{
		
		public Data data;
		
		public class Data extends BaseModel{
			public String sign_status ;
			public String message ;
		}
	}
}
