package com.pelrirex.xunjia.common.message;

import android.app.Activity;
import android.os.Bundle;

import com.pelrirex.xunjia.common.frame.ui.webview.CommonWebViewActivity;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;

/**
 * 赚取积分: opens the points page of the user's account (the same page as "积分" on the mine tab)
 * in the web container and closes itself.
 */
public class EarnIntegralActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonWebViewActivity.start2(this, ApiUrls.BASE_URL + "/m/jifen", true);
		finish();
	}
}
