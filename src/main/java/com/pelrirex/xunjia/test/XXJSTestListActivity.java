/*
 * Debug activity whose buttons open web pages in CommonWebViewActivity. onClick maps the clicked
 * view's id to a URL, passes it through ApiUrls.onApiHost and starts the web view with true as the
 * flag. btn6 instead opens a bundled asset page with false and increments clickCount. The
 * lifecycle hooks and init methods add nothing beyond the base class calls.
 */
package com.pelrirex.xunjia.test;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.webview.CommonWebViewActivity;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;

/**
 * 测试List
 */
@SuppressLint("HandlerLeak")
public class XXJSTestListActivity extends BaseActivity implements View.OnClickListener {
	private final static String TAG = XXJSTestListActivity.class.getSimpleName();


	public static boolean isTestMode = false;

	public static final String[] schemeUrls = {
			"xxxlt://web?url=http%3a%2f%2fwww.sina.com%2f",
	};

	/**
	 * Static, so the count is kept across instances of this activity for the life of the process;
	 * only btn6 increments it.
	 */
	public static int clickCount = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so any view lookup done inside the base class's
		// onCreate finds it already inflated.
		setContentView(R.layout.activity_xxjs_test_list);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initParams() {

	}

	@Override
	public void initViews() {

	}

	@Override
	public void initData() {

	}

	@Override
	public void initListeners() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// The empty default is only left in place by btn6, which launches its own page, so the
		// check below skips a second launch.
		String url = "";

		switch (v.getId()) {
			case R.id.btn3:
				url = "http://192.168.1.158:700/gongying/index?inner_cgfx_cid=123682";
				break;
			case R.id.btn7:
				url = "http://192.168.1.28:700/gongying/index?inner_cgfx_cid=123682";
				break;
			case R.id.btn1:
				url = "http://192.168.29.70:8080/app/demo/list.html";
				break;
			case R.id.btn2:
				url = "http://192.168.1.36:666/demo/list.html";
				break;
			case R.id.btn4:
				url = "http://192.168.1.158:750/m/market.php?todo=market_index";
				break;
			case R.id.btn5:
				url = "http://192.168.1.163/server_pages/app/demo/list.html";
				break;
			case R.id.btn6:
				CommonWebViewActivity.start2(this, "file:///android_asset/test_app_scheme_url.html", false);
				clickCount++;
				break;
			// Any other id wired to this listener falls back to the same page as btn1.
			default:
				url = "http://192.168.29.70:8080/app/demo/list.html";
				break;
		}

		if (!TextUtils.isEmpty(url)) {
			// Every URL picked in the switch goes through onApiHost before launch and opens with
			// true; only the asset page opened by btn6 uses false.
			CommonWebViewActivity.start2(this, ApiUrls.onApiHost(url), true);
		}
	}
}
