/*
 * Hosts a WebView that opens a URL passed in the intent, optionally wrapping it in an auto-login
 * URL signed with the session's token. Setup is split over the overridden init methods: initParams
 * reads the URL and product type from extras, initViews binds views, initData configures the web
 * view and starts the load, and initListeners wires the toolbar buttons. Page links go through
 * shouldOverrideUrlLoading, which opens native screens, dials, or lets the web view load them. Two
 * JavaScript bridges let the page report payment results and ask to share. A payment the bridge
 * reports as successful becomes broadcasts when the next page finishes loading, or when the
 * activity finishes.
 */
package com.pelrirex.xunjia.common.frame.ui;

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

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.appcenter.touristcircle.NewsActivity;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.openudid.OpenUdid;
import com.pelrirex.xunjia.common.frame.share.ShareHelper;
import com.pelrirex.xunjia.common.frame.data.prefs.UserStore;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.entities.DistributorShare;
import com.pelrirex.xunjia.common.frame.ui.entities.Response;
import com.pelrirex.xunjia.common.frame.ui.entities.autologin.AutoLoginToken;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.SignUtils;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.mine.cert.CertificationActivity;
import com.pelrirex.xunjia.common.peer.contacts.RecommendContactsActivity;
import com.pelrirex.xunjia.common.peer.contacts.SearchContactsActivity;
import com.pelrirex.xunjia.common.purchase.JsCallback;
import com.pelrirex.xunjia.common.purchase.JsWriteAppForJR;
import com.pelrirex.xunjia.distributor.workench.askprice.PublishActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.WebviewInstrumentation;
import com.quarafen.normal.activity.tftjar_loginActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class WebviewActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = WebviewActivity.class.getSimpleName();

	private WebView webView;

	private RelativeLayout titleLayout;

	private RelativeLayout navigatorLayout;

	private ImageButton backButton;

	private ImageButton refreshButton;

	private ImageButton forwardButton;

	private TextView titleView;

	private AlertDialog progressDialog;
	private String mUrl;
	/**
	 * Navigation level from the "nl" extra; only 1 makes the first load go through auto-login, and
	 * -1 is the default when the extra is absent.
	 */
	private int navLevel;

	/**
	 * When true, order and payment links are loaded inside the web view instead of closing this
	 * screen.
	 */
	private boolean mFromB2BMsgList;
	/**
	 * Set once a round-ticket payment page finishes after success; finish() turns it into a
	 * broadcast.
	 */
	private boolean mRoundTicketPaid = false;
	private boolean mPaySuccess = false;
	/**
	 * Product type parsed from the URL in initParams; onPageFinished uses it to pick which refresh
	 * broadcast to send.
	 */
	private String mProductType = "1";

	/**
	 * Receives payment results from the page's bridge. A missing "code" defaults to 0, so
	 * {"code":0} and {} both count as success while {"code":2} does not. Malformed JSON leaves
	 * mPaySuccess unchanged.
	 */
	private JsWriteAppForJR.PayListener payCallback = new JsWriteAppForJR.PayListener() {

		@Override
		public void onPayMsg(String msg) {
			try {
				JSONObject resJson = new JSONObject(msg);
				int code = resJson.optInt("code", 0);
				mPaySuccess = code == 0;
				AppUtils.logD(TAG, "mIsPaySuccess == " + mPaySuccess);
			} catch (JSONException e) {
				AppUtils.logE(TAG, "pay error JSONException " + e.getMessage());
				e.printStackTrace();
			}
		}

	};

	private LoadingDialog httpRequest;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_event_detial);
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onPageStart(this, TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPageEnd(this, TAG);
		dismissProgress();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUtils.logD(TAG, "onDestory.");
		dismissProgress();
		// Stops and destroys the web view so it releases its resources with the activity; the null
		// check covers an activity destroyed before initViews ran.
		if (webView != null) {
			webView.stopLoading();
			webView.destroy();
		}
	}

	/**
	 * Builds the launch intent; nl = 1 requests the auto-login wrapper in loadPageWithCache.
	 */
	public static Intent createIntent(Context context, String url, int nl) {
		Intent intent = new Intent(context, WebviewActivity.class);
		intent.putExtra("mUrl", url);
		intent.putExtra("nl", nl);
		return intent;
	}

	/**
	 * Nulls the field after dismissing, so the next showProgress builds a fresh dialog instead of
	 * reusing a dismissed one.
	 */
	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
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

	/**
	 * Removes every stored cookie in the app's web views, not just this page's, then syncs the
	 * removal.
	 */
	private void clearCookies(Context context) {
		CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		cookieSyncMngr.sync();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		// Cookies are cleared before any load, so a session exists only if loginWithToken
		// establishes one.
		clearCookies(this);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setJavaScriptEnabled(true);
		// Network images stay blocked while a page loads; onPageFinished unblocks them.
		webView.getSettings().setBlockNetworkImage(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		String oldUserAgent = webView.getSettings().getUserAgentString();
		// The app's own user-agent is built on top of the default one, so the server can still see
		// the WebView's original string.
		webView.getSettings().setUserAgentString(AppUtils.buildUserAgent(getApplicationContext(), oldUserAgent));

		// Exposed to page scripts as "JsWriteAppForJR"; payment results arrive through
		// payCallback.
		webView.addJavascriptInterface(new JsWriteAppForJR(getApplicationContext(), payCallback), "JsWriteAppForJR");
		webView.addJavascriptInterface(new JsCallback("JsWriteApp", new JsCallback.ActionListener() {
			@Override
			public void onShare(String group, final String callback) {
				Gson gson = new Gson();
				Response<DistributorShare> response = gson.fromJson(callback, new TypeToken<Response<DistributorShare>>() {
				}.getType());
				// If the shared payload carries no content, a default text from the
				// xianlu_share_format resource is formatted with an empty string.
				if (!TextUtils.isEmpty(callback)) {
					String title = response.data.title;
					String content = response.data.content;
					String shareUrl = response.data.url;
					String img_url = response.data.img_url;
					if (TextUtils.isEmpty(content)) {
						StringBuffer sb = new StringBuffer();
						content = String.format(getResources().getString(R.string.xianlu_share_format), sb.toString());
					}
					ShareHelper.shareContent(WebviewActivity.this, title, content, img_url, shareUrl);
				}
			}
		}), "JsWriteApp");

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// WebChromeClient reports 0–100 while Activity.setProgress uses 0–10000, so 45
				// becomes 4500.
				WebviewActivity.this.setProgress(newProgress * 100);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				titleView.setText(title);
			}
		});

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				AppUtils.logI(TAG, "onReceivedError failingUrl = " + failingUrl);
				ToastUtils2.show(WebviewActivity.this, "Load Error because " + description, webView);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				AppUtils.logI(TAG, "onPageFinished url = " + url);
				super.onPageFinished(view, url);
				// Payment broadcasts are sent on the first page that finishes after a successful
				// payment. Types 1 and 30 refresh the line order detail, 3 refreshes the air
				// ticket detail, and 33 defers to finish().
				if (mPaySuccess) {
					if (mProductType.equals("1") || mProductType.equals("30")) {
						WebviewActivity.this.sendBroadcast(new Intent("ACTION_REFRESH_LINE_ORDER_DETAIL"));
					}

					if (mProductType.equals("3")) {
						WebviewActivity.this.sendBroadcast(new Intent("ACTION_REFRESH_AIR_TICKET_ORDER_DETAIL"));
					}

					if (mProductType.equals("33")) {
						mRoundTicketPaid = true;
					}
				}
				titleView.setText(view.getTitle());
				// Re-enables images that initWebView blocked for the load.
				webView.getSettings().setBlockNetworkImage(false);
				updateBackButton();
				updateForwardButton();
				// Back/forward enablement is refreshed here because history only changes once a
				// navigation completes.
				dismissProgress();
			}

			// Returning true means the app handled the link and the web view does not load it. The
			// default super result lets the web view load it.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				AppUtils.logI(TAG, "shouldOverrideUrlLoading url = " + url);

				// Links containing "applink/Mpos" open the login activity and are always consumed.
				if (url.contains("applink/Mpos")) {
					Intent intent = new Intent(WebviewActivity.this, tftjar_loginActivity.class);
					AppUtils.startActivity(WebviewActivity.this, intent);
				} else if (!shouldOpenInApp(url)) {
					return super.shouldOverrideUrlLoading(view, url);
				}
				return true;
			}

		});

	}

	/**
	 * Returns true when the URL was handled natively, and false to let the web view load it.
	 * Matching is by substring, so checks earlier in the chain win when a URL matches several.
	 */
	private boolean shouldOpenInApp(String murl) {
		AppUtils.logD(TAG, "murl-->" + murl);
		// Order and payment pages close this screen unless it was opened from the B2B message
		// list, in which case they load in place.
		if (murl.contains("order/detail") || murl.contains("account/shouldpay") || murl.contains("order/show")) {
			if (mFromB2BMsgList) {
				return false;
			} else {
				AppUtils.closeActivity(this);
			}
		} else if (murl.contains("/applink/cert/busi_shop_open_auth") || murl.contains("/applink/cert/busi_lisence") || murl.contains("/applink/cert/busi_permission")
				 || murl.contains("/applink/cert/personal_id_back") || murl.contains("/applink/cert/personal_id_front")) {
			AppUtils.startActivity(this, new Intent(this, CertificationActivity.class));
		} else if (murl.contains("/applink/contacts/invite")) {
			shareFromUrl(murl);
		} else if (murl.contains("/applink/contacts/may_know")) {
			AppUtils.startActivity(this, new Intent(this, RecommendContactsActivity.class));
		} else if (murl.contains("/applink/contacts/search")) {
			AppUtils.startActivity(this, new Intent(this,SearchContactsActivity.class));
		} else if(murl.contains("/applink/contacts/update_user_info")) {	
			showEditNotice();
		} else if (murl.contains("/applink/learn/news")) {
			Intent intent = new Intent(this, NewsActivity.class);
			AppUtils.startActivity(this, intent);
		} else if (murl.contains("/applink/market/post_tuiguang")) {
			// The three publish links differ only in the type passed to PublishActivity: 3 for
			// tuiguang, 2 for weidan, 1 for xunjia. Each starts with request code 0.
			AppUtils.startActivityForResult(this, PublishActivity.createIntent(this, 3), 0);
		} else if (murl.contains("/applink/market/post_weidan")) {
			AppUtils.startActivityForResult(this, PublishActivity.createIntent(this, 2), 0);
		} else if (murl.contains("/applink/market/post_xunjia")) {
			AppUtils.startActivityForResult(this, PublishActivity.createIntent(this, 1), 0);
		} else if (murl.startsWith("tel:")) {
			AppUtils.dial(murl, (Context) this);
		} else if (murl.contains("/applink/market/post_shelves_product")) {
			// Shelves and reserve links send the same broadcast with extra value 1, then close
			// this screen.
			Intent intent = new Intent("com.pelrirex.xunjia.ACTION_ENTER_MAIN_TABACTION_ENTER_MAIN_TAB_PURCHASE");
			intent.putExtra("com.pelrirex.xunjia.ACTION_ENTER_MAIN_TABACTION_ENTER_MAIN_TAB_PURCHASE", 1);
			sendBroadcast(intent);
			AppUtils.closeActivity(this);
		} else if (murl.contains("/applink/market/post_reserve_product")) {
			Intent intent = new Intent("com.pelrirex.xunjia.ACTION_ENTER_MAIN_TABACTION_ENTER_MAIN_TAB_PURCHASE");
			intent.putExtra("com.pelrirex.xunjia.ACTION_ENTER_MAIN_TABACTION_ENTER_MAIN_TAB_PURCHASE", 1);
			sendBroadcast(intent);
			AppUtils.closeActivity(this);
		} else {
			return false;
		}

		return true;
	}

	private void showEditNotice() {
		AppUtils.logE(TAG,"编辑页已经改版了");
	}

	/**
	 * The first path parameter is taken as the uid to invite. No parameters means nothing is
	 * shared, and any exception is swallowed, so a bad link does nothing.
	 */
	private void shareFromUrl(String murl) {
		try {
			List<String> list = AppUtils.parsePathParams(murl);
			if(list.size()>0) {
				String uid=list.get(0);
				ShareHelper.shareInvite(this, uid);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Requests a fresh token for the current uid; the response goes to autoLoginListener.
	 */
	private void autoLogin() {
		httpRequest = new LoadingDialog(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", UserSession.user.uid);
		httpRequest.post(ApiUrls.BASE_URL + ApiUrls.TOKEN_URL, params, autoLoginListener, true, true);
	}

	/**
	 * Every auto-login failure path ends here: a toast, navLevel reset to 0, and a plain load of
	 * mUrl without login.
	 */
	private void onAutoLoginFailed() {
		Toast.makeText(this, R.string.error_auto_login, Toast.LENGTH_SHORT).show();
		navLevel = 0;
		loadUrl(mUrl);
	}

	HttpRequest.HttpCallback autoLoginListener = new HttpRequest.HttpCallback() {

		@Override
		public void onAutoLoginRetry(int count) {
			onAutoLoginFailed();
		}

		@Override
		public void onTokenReceived(String content) {
			AutoLoginToken obj = AppUtils.parseJson(content, AutoLoginToken.class);
			// The token from the response goes straight into the signed login URL for mUrl.
			String token = obj.data.token;
			AppUtils.logI(TAG, "token received");
			loginWithToken(token, mUrl);
		}

		@Override
		public void onAutoLoginError(int errorCode) {
			onAutoLoginFailed();
		}

		@Override
		public void onAutoLoginException(Exception e) {
			onAutoLoginFailed();
		}

		@Override
		public void onAutoLoginCanceled() {
			onAutoLoginFailed();
		}
	};

	/**
	 * Signs token + time + device id + uid, saves the raw token, and loads the auto-login endpoint
	 * with the target page as "defaulturl". The signed string concatenates the fields in exactly
	 * this order.
	 */
	private void loginWithToken(String token_org, String defaulturl) {
		AppUtils.logI(TAG, "defaulturl:" + defaulturl);
		// seconds adjusted by the stored time offset
		long time_out = System.currentTimeMillis() / 1000 - Long.parseLong(UserSession.timeOffset);
		String time = time_out + "";
		String uuid = OpenUdid.getOpenUdid();
		String uid = UserSession.user.uid;
		String token_tmp = token_org + time + uuid + uid;
		String token = SignUtils.sign(token_tmp);

		// Stores the unsigned token, which loadPageWithCache later reuses through
		// UserStore.getToken.
		UserStore.saveToken(this, token_org, uid);

		Map<String, String> result = new HashMap<String, String>();
		result.put("uid", uid);
		result.put("time", time);
		result.put("uuid", uuid);
		result.put("token", token);
		defaulturl = AppUtils.formatUrl(defaulturl);
		result.put("defaulturl", defaulturl);
		String param = AppUtils.buildQueryString(AppUtils.toNameValuePairs(result));

		String url = ApiUrls.BASE_URL + ApiUrls.AUTO_LOGIN_URL + param;
		loadUrl(url);
	}

	/**
	 * Shows the progress dialog, then picks how to load. nl = 1 with a logged-in user uses login.
	 * 90000 ms since the stored token time reuses the saved token, while 150000 ms exceeds the
	 * 120000 ms limit and fetches a new one via autoLogin. Any other case loads the URL directly.
	 */
	private void loadPageWithCache(String url, int nl) {
		showProgress();
		if (nl == 1) {
			if (UserSession.user != null) {
				long lastLoginTime = UserStore.getTokenTime(this, UserSession.user.uid);
				long now = System.currentTimeMillis();
				long during_time = now - lastLoginTime;
				AppUtils.logI(TAG, "during_time = " + during_time + " out_time = 120000");
				if (during_time > 120000L) {
					autoLogin();
				} else {
					String secert_token = UserStore.getToken(this, UserSession.user.uid);
					// Uses mUrl rather than the url parameter; initData passes mUrl, so both are
					// the same here.
					loginWithToken(secert_token, mUrl);
				}
			} else {
				loadUrl(url);
			}
		} else {
			loadUrl(url);
		}
	}

	private void loadUrl(String url) {
		AppUtils.logI(TAG, "loadUlr = " + url);

		// For a non-null web view, loads go through the instrumentation wrapper; the plain loadUrl
		// branch covers the rest.
		if (webView instanceof WebView) {
			WebviewInstrumentation.loadUrl(webView, url);
		}
		else {
			webView.loadUrl(url);
		}
	}

	/**
	 * Shows the navigator bar with back and forward disabled until the first page finishes and
	 * onPageFinished updates them.
	 */
	private void showLoading() {
		hideLoading();
		navigatorLayout.setVisibility(View.VISIBLE);
		backButton.setEnabled(false);
		forwardButton.setEnabled(false);
	}

	private void hideLoading() {
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back walks the web view history first and closes the activity only when there is none.
		// The event is consumed either way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				AppUtils.closeActivity(this);
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = AppUtils.createProgressDialog(this, "");
		}
		progressDialog.show();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// ivBack closes the whole screen, while ibBack only steps back in history.
			case R.id.ivBack:
				AppUtils.closeActivity(WebviewActivity.this);
				break;
			case R.id.ibBack:
				if (webView.canGoBack()) {
					webView.goBack();
				}
				break;
			case R.id.ibForward:
				if (webView.canGoForward()) {
					webView.goForward();
				}
				break;
			case R.id.ibRefresh:
				// Reload shows the progress dialog again; onPageFinished dismisses it.
				showProgress();
				webView.reload();
				break;
			default:
				break;
		}
	}

	@Override
	public void initParams() {
		Intent intent = getIntent();
		if (null != intent) {
			mUrl = intent.getStringExtra("mUrl");
			navLevel = intent.getIntExtra("nl", -1);
			mFromB2BMsgList = intent.getBooleanExtra("isFromB2BMsgList", false);
		}
		AppUtils.logI(TAG, "origin mUrl = " + mUrl);
		if (!TextUtils.isEmpty(mUrl) && !mUrl.contains("://")) {
			mUrl = "http://" + mUrl;
		}

		// mUrl must be non-null after formatting, or the contains checks below throw.
		mUrl = AppUtils.formatUrl(mUrl);
		AppUtils.logI(TAG, "load mUrl = " + mUrl);

		// The checks run in this order because a URL with product_type=30 also contains
		// product_type=3, so the later check decides. The round-ticket extra overrides all of them
		// with "33".
		if (mUrl.contains("product_type=1")) {
			mProductType = "1";
		}

		if (mUrl.contains("product_type=3")) {
			mProductType = "3";
		}

		if (mUrl.contains("product_type=30")) {
			mProductType = "30";
		}
		// Reads the intent without a null check, unlike the block above.
		boolean isFromRoundPay = intent.getBooleanExtra("isPayRoundTicket", false);
		if (isFromRoundPay) {
			mProductType = "33";
		}
	}


	@Override
	public void initViews() {
		webView = (WebView) findViewById(R.id.wvEventDetial);
		titleLayout = (RelativeLayout) findViewById(R.id.rlTitle);
		navigatorLayout = (RelativeLayout) findViewById(R.id.rlNavigator);
		backButton = (ImageButton) findViewById(R.id.ibBack);
		refreshButton = (ImageButton) findViewById(R.id.ibRefresh);
		forwardButton = (ImageButton) findViewById(R.id.ibForward);
		titleView = (TextView) findViewById(R.id.tvTitle);
		ImageView close = (ImageView) findViewById(R.id.ivBack);
		// The ivBack view shows a close icon because it exits the screen rather than going back.
		close.setImageResource(R.drawable.btn_web_close);
	}

	@Override
	public void initData() {
		// The web view is configured before the first load, and this depends on initViews having
		// already bound webView and the buttons.
		showLoading();
		initWebView();
		loadPageWithCache(mUrl, navLevel);
	}

	@Override
	public void initListeners() {
		findViewById(R.id.ivBack).setOnClickListener(this);
		backButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		forwardButton.setOnClickListener(this);
	}

	@Override
	public void finish() {
		// The round-ticket success broadcast is sent on every exit path, including the back key
		// and close button, because all of them end in finish().
		if (mRoundTicketPaid) {
			sendBroadcast(new Intent("ACTION_ROUNDTICKET_PAY_SUCCESS"));
		}
		super.finish();
	}
}
