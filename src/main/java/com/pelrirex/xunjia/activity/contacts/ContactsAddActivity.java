/*
 * Entry screen for adding contacts with two routes: searching contacts opens
 * SearchContactsActivity directly, while searching by address first requires a verified phone.
 * Verification is remembered per user id in PrefUtil, and when it is not yet set the server is
 * asked, passing my_uid. On success the flag is stored and the address search opens; response
 * error 0 opens the auth-code screen, and other errors are shown in alertLayout. Each callback
 * first dismisses the loading dialog that the request shows.
 */
package com.pelrirex.xunjia.activity.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.GetAuthCodeActivity;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.ImageUtils.HttpCallbacks;
import com.pelrirex.xunjia.util.ImageUtils.HttpRequester;
import com.pelrirex.xunjia.util.PrefUtil;
import com.xinxin.tool.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class ContactsAddActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView titleView;
	private LinearLayout alertLayout;
	
	/**
	 * Created in initData with the loading text, which relies on initViews having already found
	 * alertLayout for error display.
	 */
	private HttpRequester loadingHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_contacts_add);
		super.onCreate(savedInstanceState);
	}
	/** 检查手机是否已验证 **/
	private void checkPhoneVerification(){
		if(!PrefUtil.isPhoneVerified(this, AppConfig.UserInfo2.uid)){
			// When the global status code is "-158", a status prompt is shown and no request is
			// sent.
			if(AppConfig.statusCode.equals("-158")){
				AppUtils.showStatusPrompt(this);
			}
			else
				
				loadingHelper.sendRequest("http://www.api.example/soft.php/soft/api/is_phone_verification?d=android&ver=3.6&sign=",
						buildRequestParams(BaseActivity.RequestType.GetType), responseCallback, true, false);
			
		}
		else{
			AppUtils.launchActivity(this, new Intent(this, ContactsAddByAddressActivity.class));
		}
	}
	
	private HttpCallbacks.HttpCallback2 responseCallback = new HttpCallbacks.HttpCallback2() {
		
		@Override
		public void onServiceError(int error) {
			loadingHelper.dismissLoading();
			AppUtils.logVerbose("ContactsAddActivity","v serviceError");
		}
		
		@Override
		public void onSuccess(String response) {
			AppUtils.logVerbose("ContactsAddActivity","v responseSuccessed");
			loadingHelper.dismissLoading();
			// 保存手机已验证状态
			PrefUtil.setPhoneVerified(ContactsAddActivity.this, AppConfig.UserInfo2.uid, true) ;

			Intent intent = new Intent(ContactsAddActivity.this, ContactsAddByAddressActivity.class);
			AppUtils.launchActivity(ContactsAddActivity.this, intent);
		}
		
		@Override
		public void onResponseError(int errorCode) {
			AppUtils.logVerbose("ContactsAddActivity","v responseError = "+errorCode);
			loadingHelper.dismissLoading();
			// Error code 0 sends the user to GetAuthCodeActivity; any other code is shown through
			// AlertUtil in alertLayout.
			if (errorCode==0) //errorCode==0 mean need sendCode AuthToken
			{
				Intent intent = GetAuthCodeActivity.createIntent(ContactsAddActivity.this, "1");
				AppUtils.launchActivity(ContactsAddActivity.this, intent);
			}
			else{
				AlertUtil.showError(ContactsAddActivity.this, errorCode, alertLayout);
			}
				
		}
		
		@Override
		public void onParseError(Exception e) {
			AppUtils.logVerbose("ContactsAddActivity","v resolveDataError");
			loadingHelper.dismissLoading();
		}
		
		@Override
		public void onNoNetwork() {
			AppUtils.logVerbose("ContactsAddActivity","v noNetWorkError");
			loadingHelper.dismissLoading();
		}
	};
	
	@Override
	public void initVariables() {

	}

	@Override
	public void initViews() {
		titleView = (TextView) findViewById(R.id.tvTitle);
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);
	}

	@Override
	public void initData() {
		loadingHelper = createHttpRequester(getResources().getString(R.string.phone_verify_loading));
		loadingHelper.setAlertLayout(alertLayout);
		titleView.setText(R.string.contacts_add_title);
		AppUtils.applyBackground(this, (View)findViewById(R.id.llBg)) ;
	}

	@Override
	public void initListeners() {
		findViewById(R.id.llContactsSearch).setOnClickListener(this);
		findViewById(R.id.llContactsSearchByAddress).setOnClickListener(this);
		findViewById(R.id.ivBack).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llContactsSearch:
			AppUtils.launchActivity(ContactsAddActivity.this, new Intent(ContactsAddActivity.this, SearchContactsActivity.class));
			break;
		case R.id.llContactsSearchByAddress:
			checkPhoneVerification();
			break;
		case R.id.ivBack:
			AppUtils.goBack(this) ;
			break;
		default:
			break;
		}
	}

	/**
	 * Only GetType adds my_uid; any other request type yields an empty map.
	 */
	public Map<String, String> buildRequestParams(BaseActivity.RequestType type) {
		Map<String, String> params = new HashMap<String, String>();
		if (BaseActivity.RequestType.GetType ==  type) {
			params.put("my_uid", AppConfig.UserInfo2.uid);
		}
		return params;
	}
	
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Key code 4 is the back key, handled through AppUtils.goBack and reported as consumed.
        if (keyCode == 4) {
            AppUtils.goBack(this);            
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }


	@Override
	protected void onResume() {
		// Paired with onPageEnd in onPause under the same page name.
		Analytics.onPageStart(this, "ContactsAddActivity");
		super.onResume();
	}

	@Override
	protected void onPause() {
		Analytics.onPageEnd(this, "ContactsAddActivity");
		super.onPause();
	}
}
