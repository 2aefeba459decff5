/*
 * Hosts a WebView for a URL given through the "mUrl" and "nl" extras and links its pages to native
 * screens and payment results. readIntent normalises the URL and derives productType. initData
 * then shows the navigator, configures the WebView and loads by launch mode. In mode 1 with a
 * logged-in user the target is opened through a signed auto-login URL, using a token reused within
 * two minutes or fetched anew. Pages report payment through the JsWriteAppForJR bridge. The next
 * page finish then sends refresh broadcasts by product type, or marks a round-ticket payment so
 * finish() broadcasts it. URL interception sends recognised links to native activities instead of
 * loading them.
 */
package com.pelrirex.xunjia;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrirex.xunjia.account.EditPersonalDataActivity;
import com.pelrirex.xunjia.activity.contacts.RecommendContactsActivity;
import com.pelrirex.xunjia.activity.contacts.SearchContactsActivity;
import com.pelrirex.xunjia.activity.news.NewsActivity;
import com.pelrirex.xunjia.model.other.AutoLoginToken;
import com.pelrirex.xunjia.purchase.JsWriteAppForJR;
import com.pelrirex.xunjia.resouce.DeviceInfo;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.MessageDao;
import com.pelrirex.xunjia.util.PrefUtil;
import com.pelrirex.xunjia.util.SignUtils;
import com.pelrirex.xunjia.util.http.HttpCallbacks;
import com.pelrirex.xunjia.util.http.HttpRequester;
import com.pelrirex.xunjia.wxapi.WXEntryActivity;
import com.xinxin.tool.BaseActivity;
import com.xinxin.tool.JsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebviewActivity extends BaseActivity implements View.OnClickListener{

	private WebView webView;
	private RelativeLayout navigatorBar;
	private ImageButton backButton;
	private ImageButton refreshButton;
	private ImageButton forwardButton;
	private TextView titleView;
	private AlertDialog loadingDialog;
	private String url;
	private int launchMode;
	private HttpRequester httpRequest;
	/**
	 * Set only in onPageFinished for product type "33" after a successful payment, and read in
	 * finish().
	 */
	private boolean payCompleted = false;
	private boolean paySuccess = false;
	/**
	 * Defaults to "1" when the URL names no product type and no round-ticket extra is present.
	 */
	private String productType = "1";
	/**
	 * Called by page script through the bridge registered in setupWebView. A code of 0 marks
	 * success and any other code marks failure. Unparseable JSON only logs, so the previous flag
	 * value is kept for the next onPageFinished.
	 */
	private JsWriteAppForJR.Listener payCallback = new JsWriteAppForJR.Listener() {
		
		@Override
		public void onPayMsg(String msg) {
			try {
				JSONObject object = new JSONObject(msg);
				int code = JsonUtils.getInt("code", object);
				if(code == 0){
					paySuccess = true;
					AppUtils.logInfo("WebviewActivity", "pay success");
				}else{
					paySuccess = false;
					AppUtils.logInfo("WebviewActivity", "pay error");
				}
			} catch (JSONException e) {
				AppUtils.logError("WebviewActivity", "pay error JSONException "+e.getMessage());
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_event_detial);
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onPageStart(this, "WebviewActivity");
	}

	protected void onPause() {
		super.onPause();
		Analytics.onPageEnd(this, "WebviewActivity");
		dismissLoading();
	}

	protected void onDestroy() {
		super.onDestroy();
		AppUtils.logInfo("WebviewActivity", "onDestory.");
		dismissLoading();
		if (webView != null) {
			webView.stopLoading();
			webView.destroy();
		}
	}

	/**
	 * Keys "mUrl" and "nl" must match the ones readIntent reads; launchMode 1 selects the
	 * auto-login path.
	 */
	public static Intent a(Context ctx, String url, int launchMode) {
		Intent intent = new Intent(ctx, WebviewActivity.class);
		intent.putExtra("mUrl", url);
		intent.putExtra("nl", launchMode);
		return intent;
	}

	private void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	private void updateBackButton() {
		if (webView.canGoBack()) {
			backButton.setEnabled(true);
		} else {
			backButton.setEnabled(false);
		}
	}

	private void updateForwardButton() {
		if (webView.canGoForward()) {
			forwardButton.setEnabled(true);
		} else {
			forwardButton.setEnabled(false);
		}
	}

	private void clearCookies(Context context) {
		CookieSyncManager cookieSyncMngr = CookieSyncManager
				.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		cookieSyncMngr.sync();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {

		// Cookies are wiped on every setup, so each page session starts with no earlier login
		// state.
		clearCookies(this);

		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setJavaScriptEnabled(true);
		// Network images stay blocked until onPageFinished unblocks them, so the page text renders
		// first.
		webView.getSettings().setBlockNetworkImage(true);

		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		
		webView.addJavascriptInterface(new JsWriteAppForJR(payCallback), "JsWriteAppForJR");

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
				// 标准进度条，使用progress 0-10000
				WebviewActivity.this.setProgress(progress * 100);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				titleView.setText(title);
			}
		});

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String url) {
				AppUtils.logDebug("WebviewActivity", "onReceivedError failingUrl = "
						+ url);
				AlertUtil.showMessage(
						WebviewActivity.this,
						"Load Error because " + description,
						webView);
			}

			public void onPageFinished(WebView view, String url) {
				AppUtils.logDebug("WebviewActivity", "onPageFinished url = " + url);
				super.onPageFinished(view, url);
				// paySuccess is not reset here, so once set every later page finish repeats these
				// broadcasts. Type "33" defers its notice to finish().
				if(paySuccess){
					if(productType.equals("1")||productType.equals("30")){
						sendBroadcast(new Intent("ACTION_REFRESH_LINE_ORDER_DETAIL"));
					}
					if(productType.equals("3")){
						sendBroadcast(new Intent("ACTION_REFRESH_AIR_TICKET_ORDER_DETAIL"));
					}
					if(productType.equals("33")){
						payCompleted = true;
					}
				}
				titleView.setText(view.getTitle());
				webView.getSettings().setBlockNetworkImage(false);
				updateBackButton();
				updateForwardButton();
				dismissLoading();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				AppUtils.logDebug("WebviewActivity", "shouldOverrideUrlLoading url = "
						+ url);
				// Returning true stops the WebView from loading a URL that handleUrl routed
				// natively; otherwise default loading applies.
				if(handleUrl(url)){
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

	}

	/**
	 * Matches substrings anywhere in the URL, and the first matching branch wins, so order-detail
	 * and payment URLs close the page before any applink check. Returns false only when nothing
	 * matched. tel: is matched by prefix alone.
	 */
	private boolean handleUrl(String url) {
		if (url.contains("order/detail")||url.contains("account/shouldpay")||url.contains("order/show")) {
			AppUtils.closeActivity(WebviewActivity.this);
		}else if(url.contains("/applink/cert/busi_shop_open_auth")
				||url.contains("/applink/cert/busi_lisence")
				||url.contains("/applink/cert/busi_permission")
				||url.contains("/applink/cert/personal_id_back")
				||url.contains("/applink/cert/personal_id_front")){
			AppUtils.openActivity(WebviewActivity.this, new Intent(WebviewActivity.this, CertificationActivity.class));
		} else if (url.contains("/applink/contacts/invite")) {
			inviteContacts(url);
		} else if (url.contains("/applink/contacts/may_know")) {
			AppUtils.openActivity(this, new Intent(
					this, RecommendContactsActivity.class));
		} else if (url.contains("/applink/contacts/search")) {
			AppUtils.openActivity(this, new Intent(
					this, SearchContactsActivity.class));
		} else if (url.contains("/applink/contacts/update_user_info")) {
			openEditPersonalData();
		} else if (url.contains("/applink/learn/news")) {
			AppUtils.openActivity(this, new Intent(this, NewsActivity.class));
		} else if (url.contains("/applink/market/post_tuiguang")) {
			AppUtils.openActivityForResult(
					this,
					PublishActivity.createIntent(this,
							3), 0);
		} else if (url.contains("/applink/market/post_weidan")) {
			AppUtils.openActivityForResult(
					this,
					PublishActivity.createIntent(this,
							2), 0);
		} else if (url.contains("/applink/market/post_xunjia")) {
			AppUtils.openActivityForResult(
					this,
					PublishActivity.createIntent(this,
							1), 0);
		} else if(url.startsWith("tel:")){
			AppUtils.dial(url, this);
		} else {
			return false;
		}
		return true;
	}

	private void openEditPersonalData() {
		AppUtils.openActivity(this, EditPersonalDataActivity.createIntent(
				this,
				MessageDao.getInstance(this).getUserInfo(AppConfig.loginUser.uid), true));
	}

	/**
	 * The first two parsed URL parameters become the share message and short text. Missing ones
	 * stay empty. A parse exception is only logged, and the share screen still opens with whatever
	 * was read.
	 */
	private void inviteContacts(String url) {
		
		String invite_msg = "";
		String invite_short = "";
		try {
			List<String> list = AppUtils.parseUrlParams(url);
			if (list.size() > 0) {
				invite_msg = list.get(0);
				AppUtils.logDebug("WebviewActivity", "invite_msg = " + list.get(0));

			}
			if (list.size() > 1) {
				invite_short = list.get(1);
				AppUtils.logDebug("WebviewActivity", " invite_short = " + list.get(1));

			}
		} catch (Exception e) {
			AppUtils.logDebug("WebviewActivity", "e = " + e.toString());
		}

		startActivity(WXEntryActivity.createIntent(WebviewActivity.this, invite_msg, invite_short,
				WXEntryActivity.ShareType.APP));
	}

	
	/**
	 * The response arrives in loginCallback, which either signs the token or falls back to loading
	 * the plain URL.
	 */
	private void requestAutoLoginToken() {
		httpRequest = new HttpRequester(this);

		String httpUrl = "http://www.app.example/soft.php/soft/api/get_token?d=android&ver=3.6&sign=";

		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", AppConfig.loginUser.uid);

		httpRequest.post(httpUrl, params, loginCallback, true, true);
	}

	HttpCallbacks.Callback loginCallback = new HttpCallbacks.Callback() {

		@Override
		public void onSuccess(String result) {

			AutoLoginToken object = (AutoLoginToken) AppUtils.fromJson(result, AutoLoginToken.class);

			String token = object.data.token;
			AppUtils.logDebug("WebviewActivity", "token received");
			autoLogin(token, url);

		}

		@Override
		public void onFailure(int flowId) {
			onAutoLoginFailed();
		}

		@Override
		public void onError(int errorCode) {
			onAutoLoginFailed();
		}

		@Override
		public void onException(Exception e) {
			onAutoLoginFailed();
		}

		@Override
		public void onNetworkUnavailable() {
			onAutoLoginFailed();
		}
	};

	/**
	 * Auto-login failure still shows the page: the unsigned target URL, including its fapp suffix,
	 * is loaded directly.
	 */
	private void onAutoLoginFailed() {
		Toast.makeText(this, R.string.error_auto_login, Toast.LENGTH_SHORT)
				.show();
		launchMode = 0;
		loadUrl(url);
	}

	/**
	 * Converts a raw token into the signed auto-login URL, with defaulturl as the page to open
	 * after login.
	 */
	private void autoLogin(String token_org, String defaulturl) {

		AppUtils.logDebug("WebviewActivity", "token_org received");

		// Seconds corrected by the server offset, e.g. 5000 s locally with a diff of "-20" gives
		// "5020".
		String time = ""+(System.currentTimeMillis() / 1000 - Long
          .parseLong(AppConfig.serverTimeDiff));

      String uuid = DeviceInfo.getUuid();
      String uid = AppConfig.loginUser.uid;
      // The signature covers token, time, uuid and uid concatenated in this order, so the server
      // must rebuild the same string.
      String token_strs = token_org+time + uuid + uid;

      String token = SignUtils.sign(token_strs);
      
      // The raw token is stored, not the signed one, so a reuse within two minutes can be signed
      // again with a fresh time.
      PrefUtil.saveLoginToken(WebviewActivity.this, token_org, uid);
      
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("time", time);
		params.put("uuid", uuid);
		params.put("token", token);
		params.put("defaulturl", defaulturl);

		loadUrl("http://www.app.example/alogin?d=android&ver=3.6&sign=" + AppUtils.encodeParams(AppUtils.buildParams(params)));

	}

	private void loadForMode(String url, int launchMode) {

		// The loading dialog stays up until onPageFinished or onPause dismisses it.
		showLoading();
		if (launchMode == 1) {
			if(AppConfig.loginUser != null){
				long last_time = PrefUtil.getTokenSaveTime(
						WebviewActivity.this, 
						AppConfig.loginUser.uid);
				
				long during_time = System.currentTimeMillis() - last_time;
				AppUtils.logDebug("WebviewActivity", "during_time = "+during_time +" out_time = 120000");
				// 120000 ms is two minutes: an older saved token is replaced by a fresh request,
				// and a newer one is reused.
				if(during_time > 120000L){
					requestAutoLoginToken();
				}else {
					autoLogin(
							PrefUtil.getLoginToken(
									WebviewActivity.this, 
									AppConfig.loginUser.uid), 
							this.url);
				}
			}else {
				loadUrl(url);
			}
			
		} else {
			loadUrl(url);
		}

	}

	private void loadUrl(String httpUrl) {
		AppUtils.logDebug("WebviewActivity", "loadUlr = " + httpUrl);
		webView.loadUrl(httpUrl);
	}

	/**
	 * Back and forward start disabled, and onPageFinished enables them from the WebView history.
	 */
	private void showNavigator() {
		prepareLoad();
		navigatorBar.setVisibility(View.VISIBLE);
		backButton.setEnabled(false);
		forwardButton.setEnabled(false);
	}

	private void prepareLoad() {

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back steps through page history first and closes the activity only from the first page;
		// the key is always consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				AppUtils.closeActivity(WebviewActivity.this);
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	private void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = AppUtils.createLoadingDialog(this, "");
		}
		loadingDialog.show();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// ibBack moves through page history, while ivBack closes the whole screen.
		case R.id.ibBack:
			if (webView.canGoBack()) {
				webView.goBack();
			}
			break;
		case R.id.ivBack:
			AppUtils.closeActivity(WebviewActivity.this);
			break;
		case R.id.ibForward:
			if (webView.canGoForward()) {
				webView.goForward();
			}
			break;
		case R.id.ibRefresh:
			showLoading();
			webView.reload();
			break;
		}
	}

	@Override
	public void readIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			url = intent.getStringExtra("mUrl");
			launchMode = intent.getIntExtra("nl", -1);
		}
		AppUtils.logDebug("WebviewActivity", "origin mUrl = " + url);
		if (!TextUtils.isEmpty(url)) {
			if (!url.contains("://")) {
				url = "http://" + url;
			}
		}
		if (launchMode == 1) {
			if (!TextUtils.isEmpty(url)) {
				// Mode 1 adds the fapp marker as a new query or an extra parameter, e.g. "…/p"
				// becomes "…/p?fapp" and "…/p?a=1" becomes "…/p?a=1&fapp".
				if (!url.contains("?")) {
					url += "?fapp";
				} else {
					url += "&fapp";
				}
			}
		}

		AppUtils.logDebug("WebviewActivity", "load mUrl = " + url);
		
		if(url.contains("product_type=1")){
			productType = "1";
		}
		if(url.contains("product_type=3")){
			productType = "3";
		}
		// The checks run in this order so a longer code overrides a shorter one it contains:
		// "product_type=30" matches the "=3" check first and then becomes "30".
		if(url.contains("product_type=30")){
			productType = "30";
		}
		// The round-ticket extra overrides any product type taken from the URL.
		boolean isPayRoundTicket = intent.getBooleanExtra("isPayRoundTicket", false);
		if(isPayRoundTicket)
			productType = "33";
	}

	@Override
	public void findViews() {
		webView = (WebView) this.findViewById(R.id.wvEventDetial);
		navigatorBar = (RelativeLayout) this.findViewById(R.id.rlNavigator);
		backButton = (ImageButton) this.findViewById(R.id.ibBack);
		refreshButton = (ImageButton) this.findViewById(R.id.ibRefresh);
		forwardButton = (ImageButton) this.findViewById(R.id.ibForward);
		titleView = (TextView) this.findViewById(R.id.tvTitle);
		((ImageView) findViewById(R.id.ivBack))
				.setImageResource(R.drawable.btn_web_close);
	}

	@Override
	public void initData() {
		showNavigator();
		setupWebView();
		loadForMode(url, launchMode);
	}

	@Override
	public void setListeners() {
		this.findViewById(R.id.ivBack).setOnClickListener(this);

		backButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		forwardButton.setOnClickListener(this);
	}
	
	@Override
	public void finish() {
		// Applies to any exit path that calls finish(), so a completed round-ticket payment is
		// announced once the page closes.
		if (payCompleted) {
			sendBroadcast(new Intent("ACTION_ROUNDTICKET_PAY_SUCCESS"));
		}
		super.finish();
	}
	
}
