/*
 * Offers two ways to add a contact: a search screen opened directly, and an add-by-address screen
 * that needs a per-user flag in UserStore. When the flag for the current uid is not set,
 * openAddByAddress either sends the user to login or posts my_uid through loadingDialog with
 * responseListener as the callback. A successful response stores the flag and opens the screen.
 * Error code 0 opens the auth-code screen, and other codes show a toast over alertLayout.
 */
package com.pelrirex.xunjia.common.peer.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.GetAuthCodeActivity;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.data.prefs.UserStore;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;

import java.util.HashMap;
import java.util.Map;

public class ContactsAddActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView titleView;
	/**
	 * Created in initData. It carries both the request and its progress display, and each
	 * responseListener callback dismisses it.
	 */
	private LoadingDialog loadingDialog;
	private LinearLayout alertLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_contacts_add);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initParams() {

	}

	@Override
	public void initViews() {
		titleView = (TextView) this.findViewById(R.id.tvTitle);
		alertLayout = (LinearLayout) this.findViewById(R.id.llAlert);
	}

	@Override
	public void initData() {
		loadingDialog = getLoadingDialog(getResources().getString(
				R.string.phone_verify_loading));
		loadingDialog.show(alertLayout);
		titleView.setText(R.string.contacts_add_title);
		// 设置背景
		View mainView = findViewById(R.id.llBg);
		AppUtils.setBgView((Context) this, mainView);
	}

	@Override
	public void initListeners() {

		findViewById(R.id.llContactsSearch).setOnClickListener(this);
		findViewById(R.id.llContactsSearchByAddress).setOnClickListener(this);
		findViewById(R.id.ivBack).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {

		case R.id.llContactsSearch:
			intent = new Intent(this, SearchContactsActivity.class);
			AppUtils.startActivityWithAnim(this, intent);
			break;
		case R.id.llContactsSearchByAddress:
			openAddByAddress();
			break;
		case R.id.ivBack:
			AppUtils.finishWithAnim(this);
			break;
		}

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppUtils.finishWithAnim(this);
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		Analytics.pageStart(this, "ContactsAddActivity");
		super.onResume();
	}

	@Override
	protected void onPause() {
		Analytics.pageEnd(this, "ContactsAddActivity");
		super.onPause();
	}

	private void openAddByAddress() {
		boolean loginFlag = UserStore.isLoggedIn(this,
				UserSession.userInfo.uid);
		if (!loginFlag) {
			// With session error code "-158" no request is sent and the user goes to login.
			if (UserSession.errorCode.equals("-158")) {
				AppUtils.gotoLogin(this);
			} else {
				loadingDialog
						.post(ApiUrls.API_HOST + ApiUrls.CONTACTS_ADD_PATH,
								buildRequestParams(DataType.GetType),
								responseListener, true, false);
			}

		} else {
			Intent intent = new Intent(this, ContactsAddByAddressActivity.class);
			AppUtils.startActivityWithAnim(this, intent);
		}
	}

	private HttpRequest.HttpCallback responseListener =  new HttpRequest.HttpCallback() {

		@Override
		public void serviceError(int errCode) {
			loadingDialog.dismiss();
			AppUtils.logWarn("ContactsAddActivity", "v serviceError");
		}

		@Override
		public void responseSuccess(String response) {
			AppUtils.logWarn("ContactsAddActivity", "v responseSuccessed");
			loadingDialog.dismiss();
			// The flag is stored per uid, so later taps for this user skip the request and open
			// the screen directly.
			UserStore.setLoggedIn(
					ContactsAddActivity.this, UserSession.userInfo.uid, true);
			Intent intent = new Intent(ContactsAddActivity.this,
					ContactsAddByAddressActivity.class);
			AppUtils.startActivityWithAnim(ContactsAddActivity.this, intent);
		}

		@Override
		public void responseError(int errCode) {
			AppUtils.logWarn("ContactsAddActivity", "v responseError = "
					+ errCode);
			loadingDialog.dismiss();
			// Error code 0 opens the auth-code screen with argument "1". Any other code shows an
			// error toast over alertLayout.
			if (errCode == 0) {
				Intent intent = GetAuthCodeActivity.createIntent(
						ContactsAddActivity.this, "1");
				AppUtils.startActivityWithAnim(ContactsAddActivity.this,
						intent);
			} else {
				ToastUtils2
						.showErrorToast(ContactsAddActivity.this, errCode, alertLayout);
			}

		}

		@Override
		public void resolveDataError(Exception e) {
			AppUtils.logWarn("ContactsAddActivity", "v resolveDataError");
			loadingDialog.dismiss();
		}

		@Override
		public void noNetworkError() {
			AppUtils.logWarn("ContactsAddActivity", "v noNetWorkError");
			loadingDialog.dismiss();
		}

	};

	/**
	 * Only GetType adds my_uid, taken from the current session. Any other type yields an empty
	 * map.
	 */
	public Map<String, String> buildRequestParams(BaseActivity.DataType type) {
		Map<String, String> params = new HashMap<String, String>();
		if (BaseActivity.DataType.GetType == type) {
			params.put("my_uid", UserSession.userInfo.uid);
		}
		return params;
	}
}
