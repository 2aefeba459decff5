/*
 * Entry screen offering login and registration, with page resume and pause reported to Analytics.
 * Each button opens its screen for a result, and a RESULT_OK from either screen is passed on to
 * this screen's caller before it finishes.
 */
package com.pelrirex.xunjia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelrirex.xunjia.common.account.LoginActivity;
import com.pelrirex.xunjia.common.account.RegistGetAuthCodeActivity;
import com.pelrirex.xunjia.purchase.OrderBaseActivity;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;

public class GuidanceActivity extends OrderBaseActivity implements View.OnClickListener{


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guidance);
		unregisterCloseReceiver();
		// registerCloseReceiver binds both buttons' clicks to onClick; without this call the
		// buttons do nothing.
		registerCloseReceiver();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onPageResume(this, "GuidanceActivity");
	}
	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPagePause(this, "GuidanceActivity");
	}
	
	private void registerCloseReceiver() {
		findViewById(R.id.btnRegist).setOnClickListener(this);
		findViewById(R.id.btnLogin).setOnClickListener(this);
	}
	private void unregisterCloseReceiver() {
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLogin:
			// Both screens use request code 0; onActivityResult checks only the result code.
			AppUtils.startActivityForResult(this, LoginActivity.createIntent(this), 0);
			break;
		case R.id.btnRegist:
			AppUtils.startActivityForResult(this, RegistGetAuthCodeActivity.createIntent(this), 0);
			break;
		default :
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
