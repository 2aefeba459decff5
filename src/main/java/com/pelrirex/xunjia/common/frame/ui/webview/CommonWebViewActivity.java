/*
 * Hosts a web page in a WebView behind a native title bar, loading dialog, offline alert, optional
 * auto-login and a JavaScript bridge, and supplies images to page file inputs. onCreate reads the
 * launch extras, wires the JsBridge handlers and the URL router, and lets handleUrl deal with
 * non-web start URLs; onResume then loads the start URL once, directly or through cookie sync or a
 * signed auto-login URL. After that, the WebViewClient routes every navigation to sharing, the
 * bridge, the router, the dialer or a reload with cookies and headers. The autoLogin flag, the
 * shared loadingDialog and the main-thread handler are used across all these paths. File chooser
 * requests store a ValueCallback, which onActivityResult completes using request code 0 or 1.
 */
package com.pelrirex.xunjia.common.frame.ui.webview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrirex.ots.xxjscore.core.JsBridge;
import com.pelrirex.ots.xxjscore.core.JsFunctionHelper;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.customviews.AlertView;
import com.pelrirex.xunjia.common.frame.customviews.CenterTitleBar;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.data.prefs.UserStore;
import com.pelrirex.xunjia.common.frame.openudid.OpenUdid;
import com.pelrirex.xunjia.common.frame.share.ShareHelper;
import com.pelrirex.xunjia.common.frame.ui.dialog.FilterDialog;
import com.pelrirex.xunjia.common.frame.ui.entities.autologin.AutoLoginToken;
import com.pelrirex.xunjia.common.frame.ui.webview.jsbridge.NoopJsEventHandler;
import com.pelrirex.xunjia.common.frame.ui.webview.jsbridge.ShareJsBridge;
import com.pelrirex.xunjia.common.frame.ui.webview.jsbridge.NavigationJsHandler;
import com.pelrirex.xunjia.common.frame.ui.webview.jsbridge.TitleBarJsHandler;
import com.pelrirex.xunjia.common.frame.ui.webview.jsbridge.DialogJsHandler;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.NetworkUtils;
import com.pelrirex.xunjia.common.frame.utils.SignUtils;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.test.XXJSTestListActivity;
import com.pelrirex.xunjia.test.model.ShareData;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.WebviewInstrumentation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with CommonWebChromeClient as its file chooser callback; the View.OnClickListener
 * onClick it implements does nothing.
 */
@Instrumented
public class CommonWebViewActivity extends Activity implements View.OnClickListener, CommonWebChromeClient.OpenFileChooserCallBack {

	public static final String TAG = CommonWebViewActivity.class.getSimpleName();
	/**
	 * 默认加载Url
	 */
	private String defaultUrl;
	/**
	 * Intent extra keys written by start2 and createIntent and read in onCreate; the URL extra
	 * must be present, because handleUrl calls contains on it.
	 */
	public static final String EXTRA_URL = "extra_url";
	public static final String EXTRA_AUTO_LOGIN = "extra_auto_login";

	private WebView webView;
	private CenterTitleBar titleBar;
	private Button closeButton;
	private JsBridge jsBridge;

	private AlertView alertView;
	private LinearLayout alertLayout;
	private FilterDialog loadingDialog;

	/**
	 * Handles router-style URLs, both the start URL and in-page navigations, through the
	 * CustomWebView and the title bar.
	 */
	private XltUrlRouter urlRouter;
	private LoadingDialog loadingRequest;
	/**
	 * Comes from EXTRA_AUTO_LOGIN and is reset to false by onAutoLoginFailed, so later navigations
	 * and resource requests stop syncing cookies.
	 */
	private boolean autoLogin;
	/**
	 * Holds the formatted URL of the last loadUrl or loadUrlWithHeaders call.
	 */
	private String currentUrl;
	/**
	 * Pending page upload callbacks: uploadMsg is used for request code 0 and uploadMsgLollipop
	 * for request code 1, and the latter is cleared after each delivery.
	 */
	private ValueCallback<Uri> uploadMsg;
	private ValueCallback<Uri[]> uploadMsgLollipop;
	/**
	 * Holds a "file:" prefixed path to the camera output file; it is used when the camera returns
	 * RESULT_OK with no data intent.
	 */
	private String cameraPhotoPath;

	//防止在页面为加载完成就调用js方法
	private boolean pageFinished = false;

	/**
	 * Created while the activity is constructed on the main thread, so posted work (delayed loads,
	 * showing the dialog) runs on the UI thread; onDestroy drops all of its pending callbacks.
	 */
	private Handler handler = new Handler();

	/**
	 * Views and the JsBridge must exist before handleUrl, which may dispatch to the bridge or
	 * router. If handleUrl calls finish, the rest still runs, so the receiver is registered and
	 * onDestroy's unregisterReceiver stays balanced.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_webview);

		defaultUrl = getIntent().getStringExtra(EXTRA_URL);
		autoLogin = getIntent().getBooleanExtra(EXTRA_AUTO_LOGIN, false);

		webView = (WebView) findViewById(R.id.webview);

		titleBar = (CenterTitleBar) findViewById(R.id.title);
		alertLayout = (LinearLayout) findViewById(R.id.lytAlert);

		alertView = new AlertView(this, alertLayout, -1);

		ShareJsBridge webViewSetup = new ShareJsBridge(this, webView);
		NavigationJsHandler pageLoadHelper = new NavigationJsHandler(this);
		NoopJsEventHandler binder = new NoopJsEventHandler(this);
		DialogJsHandler chromeClientHelper = new DialogJsHandler(this, webView);
		TitleBarJsHandler titleHelper = new TitleBarJsHandler(this, webView, titleBar);

		jsBridge = new JsBridge(this, webViewSetup, pageLoadHelper, binder, chromeClientHelper, titleHelper);
		// The cast requires the layout's webview to be a CustomWebView; any other type throws
		// ClassCastException here.
		urlRouter = new XltUrlRouter(this, (CustomWebView) webView, titleBar);

		initTitleBar();
		// Offline at creation only shows the alert; no load happens until onResume sees a
		// connection.
		if (!NetworkUtils.isConnected(this)) {
			alertView.show(null);
		}

		// Runs before configWebView, so a start URL handled natively finishes the activity before
		// any page load.
		handleUrl(defaultUrl);

		configWebView(webView);

		//注册分享结果监听
		IntentFilter filter = new IntentFilter("action_share_result");
		registerReceiver(shareReceiver, filter);
	}

	/**
	 * The back arrow steps back in the page history and finishes only when there is none; the
	 * close button always finishes. closeButton must be created before updateBackButton reads it.
	 */
	private void initTitleBar() {

		setTitle("");
		titleBar.initBackButton();
		titleBar.setLeftImageOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {

				if (webView.canGoBack()) {
					pageFinished = false;
					webView.goBack();
				} else {
					finish();
				}
			}
		});

		closeButton = titleBar.addLeftTextButton("关闭", new View.OnClickListener() {

			@Override public void onClick(View v) {

				finish();
			}
		});

		updateBackButton();
	}

	/**
	 * loadedOnce limits the initial load to one, so returning from the file chooser or a share
	 * does not reload the page. It stays false while offline, so the first resume with a
	 * connection performs the load.
	 */
	@Override protected void onResume() {

		super.onResume();

		if (!NetworkUtils.isConnected(this)) {
			alertView.show(null);
		} else {
			if (!loadedOnce) {
				loadUrlWithAutoLogin(defaultUrl, autoLogin);
			}

			loadedOnce = true;
		}
	}

	/**
	 * Only dismisses the dialog; the instance is kept and showLoading reuses it.
	 */
	@Override protected void onPause() {

		super.onPause();

		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Picks one of three load paths. A logged-in user with auto-login and a URL containing
	 * "finance" gets a token request that ends in loadSignedUrl. Other URLs for that user get a
	 * cookie sync, then a load with headers after 500 ms. Without a user or without auto-login,
	 * the URL is loaded plainly.
	 */
	private void loadUrlWithAutoLogin(final String url, boolean autoLogin) {

		if (autoLogin) {
			if (UserSession.user != null) {
				if (url.contains("finance")) {
					AppUtils.log(TAG, "自动登录---接口。。。。。");
					requestAutoLoginToken();
				} else {
					AppUtils.log(TAG, "开始同步Cookie");
					CommonAutoLoginManager.getInstance().syncCookie(this, url);
					handler.postDelayed(new Runnable() {

						@Override public void run() {

							AppUtils.log(TAG, "WebView 带请求头去load url,, url:" + url);
							loadUrlWithHeaders(url, CommonAutoLoginManager.getInstance().getHeaders());
						}
					}, 500);
				}
			} else {
				AppUtils.log("tmo", "自动登录");
				loadUrl(url);
			}
		} else {
			AppUtils.log("tmo", "不自动登录");
			loadUrl(url);
		}
	}

	/**
	 * 请求登陆TOKEN
	 */

	private void requestAutoLoginToken() {

		// Kept in a field; the request result reaches loginCallback.
		loadingRequest = new LoadingDialog(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", UserSession.user.uid);
		loadingRequest.post(ApiUrls.HOST + ApiUrls.AUTO_LOGIN_TOKEN, params, loginCallback, true, true);
	}

	/**
	 * Common fallback for every failed token outcome: it turns auto-login off for this activity
	 * and loads the unsigned start URL.
	 */
	private void onAutoLoginFailed() {

		Toast.makeText(this, R.string.error_auto_login, Toast.LENGTH_SHORT).show();
		autoLogin = false;
		loadUrl(defaultUrl);
	}

	/**
	 * 对签名url进行请求
	 *
	 * @param token
	 * @param defaultUrl
	 */
	private void loadSignedUrl(final String token, final String defaultUrl) {

		AppUtils.debug(TAG, "----defaulturl:" + defaultUrl);

		String time = "" + (System.currentTimeMillis() / 1000 - Long.parseLong(UserSession.timeOffset));
		String uuid = OpenUdid.getOpenUdid();
		String uid = UserSession.user.uid;

		String tokenSign = SignUtils.sign(token + time + uuid + uid);

		//将 token 和 uid 存储到 store 中
		UserStore.saveToken(this, token, uid);

		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("time", time);
		params.put("uuid", uuid);
		params.put("token", tokenSign);

		params.put("defaulturl", AppUtils.formatUrl(defaultUrl));

		String body = AppUtils.encodeParams(AppUtils.buildParams(params));
		// The signed parameters travel in the auto-login URL itself, and the WebView loads that
		// URL rather than posting it.
		String url = ApiUrls.HOST + ApiUrls.AUTO_LOGIN + body;

		loadUrl(url);
	}

	/**
	 * Set by onResume after the first connected resume; see onResume.
	 */
	boolean loadedOnce = false;

	/**
	 * Same as loadUrl but passes the auto-login headers with the request; both show the loading
	 * dialog right after starting the load.
	 */
	private void loadUrlWithHeaders(String url, Map<String, String> headers) {

		currentUrl = AppUtils.formatUrl(url);

		if (!(webView instanceof WebView)) {
			webView.loadUrl(currentUrl, headers);
		} else {
			WebviewInstrumentation.loadUrl(webView, currentUrl, headers);
		}
		showLoading();
	}

	private void loadUrl(String url) {

		currentUrl = AppUtils.formatUrl(url);
		if (!(webView instanceof WebView)) {
			webView.loadUrl(currentUrl);
		} else {
			WebviewInstrumentation.loadUrl(webView, currentUrl);
		}
		showLoading();
	}

	/**
	 * A successful response is parsed into AutoLoginToken and its token is signed into the start
	 * URL; the failure, error, exception and no-response outcomes all fall back to a plain load.
	 */
	HttpRequest.HttpCallback loginCallback = new HttpRequest.HttpCallback() {

		@Override public void onFailure(int code) {

			onAutoLoginFailed();
		}

		@Override public void onSuccess(String json) {

			AutoLoginToken token = AppUtils.parseJson(json, AutoLoginToken.class);
			String token_org = token.data.token;
			AppUtils.debug(TAG, "token received");
			loadSignedUrl(token_org, defaultUrl);
		}

		@Override public void onError(int code) {

			onAutoLoginFailed();
		}

		@Override public void onException(Exception e) {

			onAutoLoginFailed();
		}

		@Override public void onNoResponse() {

			onAutoLoginFailed();
		}
	};

	/**
	 * Starts at -1 and becomes 0 on the first test-mode substitution, so each activity replaces at
	 * most one navigation with a test URL.
	 */
	int testIndex = -1;

	/**
	 * Incrementing clickCount makes the next test activity pick the next entry of schemeUrls.
	 * Handler callbacks are removed before the WebView is destroyed, so a pending delayed load
	 * cannot reach the destroyed view.
	 */
	@Override protected void onDestroy() {

		super.onDestroy();

		XXJSTestListActivity.clickCount++;

		unregisterReceiver(shareReceiver);

		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			loadingDialog = null;
		}
		handler.removeCallbacksAndMessages(null);
		if (webView != null) {
			webView.stopLoading();
			webView.destroy();
		}

		if (CommonAutoLoginManager.getInstance().cookieReady) {
			CommonAutoLoginManager.getInstance().clearCookies(this);
		}
	}

	/**
	 * Enables JavaScript, file and database access, geolocation, zoom and wide viewport, then
	 * installs the navigation client, chrome client and back-key handling.
	 */
	private void configWebView(final WebView webView) {

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setDatabaseEnabled(true);

		//enable geolocation
		webSettings.setGeolocationEnabled(true);

		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setBlockNetworkImage(false);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);

		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

		webView.setWebViewClient(new WebViewClient() {

			// Returns false only for share-callback and bridge URLs, which lets the WebView
			// continue with them. Every other URL returns true, including the monitoring-message
			// URLs, which are dropped without action; http URLs are then loaded again by this code
			// with cookies or headers as needed.
			@Override public boolean shouldOverrideUrlLoading(final WebView view, String url) {

				boolean returnFlag = true;
				AppUtils.log(TAG, "shouldOverrideUrlLoading  load url == " + url);

				if (!url.contains("__ONEAPM_WEBVIEW_QUEUE_MESSAGE__")) {// 过滤 OneAPM 统计消息

					// In test mode the first navigation is replaced by the test URL at clickCount,
					// provided that index is within schemeUrls.
					if (XXJSTestListActivity.isTestMode && testIndex == -1) {
						if (XXJSTestListActivity.clickCount < XXJSTestListActivity.schemeUrls.length) {
							testIndex = 0;
							url = XXJSTestListActivity.schemeUrls[XXJSTestListActivity.clickCount];
							AppUtils.debug(TAG, "url == " + url);
						}
					}

					// A page asking for page data gets a share button, which asks the page for its
					// share data through nativeCallJs.
					if (url.contains("xxjsapi://_?method=page.getData")) {//获取分享数据的时候动态显示分享按钮
						titleBar.addRightTextButton("分享", new View.OnClickListener() {

							@Override public void onClick(View v) {

								JsFunctionHelper.sendEvent(CommonWebViewActivity.this.webView, "nativeCallJs", JsFunctionHelper.nextCallbackId(), "page.getShareData", "");
							}
						});
					}

					// The Uri is parsed from the undecoded URL, and getQueryParameter decodes
					// "args" on its own. Missing share fields fall back to the page title for
					// title and content, an empty image URL, and the current page URL for the
					// link.
					if (JsFunctionHelper.isCallbackUrl(url)) {
						Uri uri = Uri.parse(url);
						try { //解码 url
							url = URLDecoder.decode(url, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						String str = uri.getQueryParameter("args");
						AppUtils.debug(TAG, " ------- str ---> " + str);
						ShareData data = AppUtils.parseJson(str, ShareData.class);
						ShareData.ResponseData.Data.ShareEntity shareInfo = data.responseData.data.shareEntity;
						String title = shareInfo.title != null ? shareInfo.title : webView.getTitle();
						String content = shareInfo.content != null ? shareInfo.content : webView.getTitle();
						String imageUrl = shareInfo.imgUrl != null ? shareInfo.imgUrl : "";
						String linkUrl = shareInfo.url != null ? shareInfo.url : webView.getUrl();
						ShareHelper.share(CommonWebViewActivity.this, title, content, imageUrl, linkUrl);

						returnFlag = false;
					} else if (JsBridge.isBridgeUrl(url)) {
						jsBridge.dispatch(url);
						returnFlag = false;
					} else if (XltUrlRouter.isXltUrl(url)) {

						if (!XltUrlRouter.isXltShareUrl(url)) {
							try {
								final String decodeCharset;

								if (AppUtils.isUtf8(url)) {
									decodeCharset = "UTF-8";
								} else {
									decodeCharset = "GBK";
								}
								url = URLDecoder.decode(url, decodeCharset);
								AppUtils.debug("decodeCharset ", "dec charset:" + url);
							} catch (UnsupportedEncodingException e) {

								e.printStackTrace();
							}
						}

						urlRouter.handleUrl(url);
					} else if (url.startsWith("tel:")) {

						AppUtils.callPhone(url, CommonWebViewActivity.this);
					} else {
						// Only non-empty http(s) URLs take this path. formatUrl is skipped for
						// paths containing entwap/index.jsp, and the login manager is told about
						// every such page start.
						if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
							if (!url.contains("entwap/index.jsp")) {
								url = AppUtils.formatUrl(url);
							}
							AppUtils.log(TAG, "reGetCookie  执行");

							CommonAutoLoginManager.getInstance().onPageStarted(CommonWebViewActivity.this, url);

							Uri uri = Uri.parse(url);
							// Direction 0 searches the whole history from index 0. Direction n
							// below the history size searches only the last n entries; for size 5
							// and n 2, the search starts at index 3. Larger values fall back to
							// the whole list. A non-numeric value makes Integer.valueOf throw.
							if (url.contains("xxjs_reuse_backforward")) {//有定义复用字段
								int direction = Integer.valueOf(uri.getQueryParameter("xxjs_reuse_backforward"));

								//获取后退列表
								WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();

								boolean reused;
								if (direction == 0) {
									reused = reuseBackForward(mWebBackForwardList, url, uri, 0);
								} else {// 向前后退
									if (direction < mWebBackForwardList.getSize()) {
										reused = reuseBackForward(mWebBackForwardList, url, uri, mWebBackForwardList.getSize() - direction);
									} else {
										reused = reuseBackForward(mWebBackForwardList, url, uri, 0);
									}
								}
								//复用则直接跳转
								if (reused) {
									return returnFlag;//返回true，不再由 WebView 加载
								}
							}

							// URLs without "finance" or "entwap/single" get a cookie sync and a
							// header load 500 ms later when auto-login is on. copy exists because
							// url is reassigned above and cannot be captured by the anonymous
							// Runnable.
							if (!url.contains("finance") && !url.contains("entwap/single")) {
								if (autoLogin) {
									AppUtils.log(TAG, "synCookies 执行");
									CommonAutoLoginManager.getInstance().syncCookie(CommonWebViewActivity.this, url);

									final String copy = url;
									handler.postDelayed(new Runnable() {

										@Override public void run() {

											if (!(view instanceof WebView)) {
												view.loadUrl(copy, CommonAutoLoginManager.getInstance().getHeaders());
											} else {
												WebviewInstrumentation
														.loadUrl(view, copy, CommonAutoLoginManager.getInstance().getHeaders());
											}
										}
									}, 500);
								} else {
									if (!(view instanceof WebView)) {
										view.loadUrl(url);
									} else {
										WebviewInstrumentation.loadUrl(view, url);
									}
								}
							} else {
								if (!(view instanceof WebView)) {
									view.loadUrl(url);
								} else {
									WebviewInstrumentation.loadUrl(view, url);
								}
							}
						} else {
							// Non-http schemes that reach this branch are handed straight to the
							// WebView.
							if (!(view instanceof WebView)) {
								view.loadUrl(url);
							} else {
								WebviewInstrumentation.loadUrl(view, url);
							}
						}
						AppUtils.debug(TAG, "load url  == " + url);
					}
				}
				return returnFlag;
			}

			// The two reuse control keys are removed from both key lists before comparing. Entries
			// must share host and path. With no focus list, two query-less URLs must match as
			// whole strings, and otherwise the key counts must be equal and every current key must
			// have the same value in the history entry. With a focus list, only the listed keys
			// are compared, and TextUtils.equals treats a key absent from both as equal. The first
			// match in ascending index wins.
			private boolean reuseBackForward(WebBackForwardList mWebBackForwardList, String url, Uri uri, int i) {

				boolean returnFlag;
				String paramString = uri.getQueryParameter("xxjs_reuse_bf_focus_params");//指定重要参数

				// 获取uri参数key，去掉复用控制字段
				List<String> mQueryParameterNames = new ArrayList<String>(uri.getQueryParameterNames());
				for (Iterator<String> iterator = mQueryParameterNames.iterator(); iterator.hasNext(); ) {
					String key = iterator.next();
					if (key.equals("xxjs_reuse_backforward") || key.equals("xxjs_reuse_bf_focus_params")) {
						iterator.remove();
					}
				}

				for (int k = i; k < mWebBackForwardList.getSize(); k++) {
					String tempUrl = mWebBackForwardList.getItemAtIndex(k).getUrl();
					Uri temUri = Uri.parse(tempUrl);

					List<String> temQueryParameterNames = new ArrayList<String>(temUri.getQueryParameterNames());
					for (Iterator<String> iterator = temQueryParameterNames.iterator(); iterator.hasNext(); ) {
						String key = iterator.next();
						if (key.equals("xxjs_reuse_backforward") || key.equals("xxjs_reuse_bf_focus_params")) {
							iterator.remove();
						}
					}

					// 比较当前URL和历史URL，域名 + 路径一样才继续
					if ((uri.getHost() + uri.getPath()).equals(temUri.getHost() + temUri.getPath())) {
						boolean compareSuccess = false;
						if (TextUtils.isEmpty(paramString)) { // 没有定义扩展字段，比较所有字段

							if (mQueryParameterNames.size() == 0 && temQueryParameterNames.size() == 0) { // 如果都为空，
								compareSuccess = url.equals(tempUrl);
							} else if (mQueryParameterNames.size() == temQueryParameterNames.size()) { // 获取到参数Key集合数目一致
								compareSuccess = true;
								for (String key : mQueryParameterNames) {
									if (!uri.getQueryParameter(key).equals(temUri.getQueryParameter(key))) {
										compareSuccess = false;
									}
								}
							}
						} else { // 定义了扩展字段只比较定义的参数

							String[] focusParamKeys = paramString.split(",");
							compareSuccess = true;
							for (String key : focusParamKeys) {
								if (!TextUtils.equals(uri.getQueryParameter(key), temUri.getQueryParameter(key))) {
									compareSuccess = false;
								}
							}
						}

						if (compareSuccess) {
							// The offset is relative to the current entry; with current index 4
							// and a match at index 2, goBackOrForward(-2) steps back two pages.
							int oldIndex = k - mWebBackForwardList.getCurrentIndex();
							if (webView.canGoBackOrForward(oldIndex)) {
								webView.goBackOrForward(oldIndex);
								returnFlag = true;
								return returnFlag;
							}
						}
					}
				}
				returnFlag = false;
				return returnFlag;
			}

			// Starts one new thread per intercepted request to sync cookies when auto-login is on,
			// and returns the default (super) result, so the WebView fetches the resource itself.
			@Override public WebResourceResponse shouldInterceptRequest(WebView view, final String url) {

				AppUtils.log(TAG, "---> shouldInterceptRequest ---> url: " + url);
				new Thread(new Runnable() {

					@Override public void run() {

						if (autoLogin) {
							CommonAutoLoginManager.getInstance().syncCookie(CommonWebViewActivity.this, url);
						}
					}
				}).start();

				return super.shouldInterceptRequest(view, url);

			}

			// Re-injects the bridge script after every page load, because each new document starts
			// without it. It then marks the page finished, hides the offline alert and the loading
			// indicator, and refreshes the close button.
			@Override public void onPageFinished(WebView view, String url) {

				AppUtils.log(TAG, "---> onPageFinished ---> url: " + url);

				AppUtils.log(TAG, "webView mJsInjected");
				injectScriptFromAssets(CommonWebViewActivity.this.webView, "MSTWebViewJavascriptBridge.js");

				pageFinished = true;
				alertView.hide();
				jsBridge.handleHideLoading();

				updateBackButton();
			}

			// getBooleanQueryParameter treats a missing parameter, "false" or "0" as false, so
			// right buttons are cleared unless the page asks to keep them.
			@Override public void onPageStarted(WebView view, String url, Bitmap favicon) {

				super.onPageStarted(view, url, favicon);
				AppUtils.log(TAG, "---> onPageStarted ---> url: " + url);
				// 默认每次切换页面就删除按钮
				Uri uri = Uri.parse(url);
				// 如果页面设置属性xxjs_keep_rightitems为true不删除，默认为false删除
				if (!uri.getBooleanQueryParameter("xxjs_keep_rightitems", false)) {
					titleBar.clearRightButtons();
				}

				AppUtils.debug(TAG, "---> onPageStarted ---> url: " + url);
				showLoading();
			}

			// A monitoring-message resource closes the loading dialog, if one is showing, without
			// waiting for onPageFinished.
			@Override public void onLoadResource(WebView view, String url) {

				super.onLoadResource(view, url);
				AppUtils.log(TAG, "onLoadResource  URL = " + url);

				if (url.contains("__ONEAPM_WEBVIEW_QUEUE_MESSAGE__")) {// OneAPM 统计消息到达时关闭加载框
					if (loadingDialog != null) {
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					}
				}
			}

			// Only hides the loading indicator; no error page or alert is shown.
			@Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

				super.onReceivedError(view, errorCode, description, failingUrl);
				AppUtils.log(TAG, "onReceivedError error code == " + errorCode);
				jsBridge.handleHideLoading();
			}

			@Override public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

				// 证书错误时取消加载
				super.onReceivedSslError(view, handler, error);
				jsBridge.handleHideLoading();
			}
		});

		webView.setWebChromeClient(new CommonWebChromeClient(this, this));
		// On key down, Back is consumed only while the history can go back; otherwise false lets
		// the activity handle Back and finish.
		webView.setOnKeyListener(new View.OnKeyListener() {

			@Override public boolean onKey(View v, int keyCode, KeyEvent event) {

				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
						pageFinished = false;
						webView.goBack();
						return true;
					}
				}
				return false;
			}
		});
	}

	/**
	 * Reads the whole asset into a buffer sized by available() with a single read. Base64 with
	 * NO_WRAP keeps the script on one line inside the JavaScript string literal, and atob restores
	 * it in the page before it is appended to the head. On IOException, nothing is injected.
	 */
	private void injectScriptFromAssets(WebView view, String assetsFilePath) {

		try {
			InputStream is = getAssets().open(assetsFilePath);

			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			is.close();

			String script = "javascript:(function() {" + "var parent = document.getElementsByTagName('head').item(0);"
					+ "var script = document.createElement('script');" + "script.type = 'text/javascript';"
					// Tell the browser to BASE64-decode the string into your script !!!
					+ "script.innerHTML = window.atob('" + Base64.encodeToString(buffer, Base64.NO_WRAP) + "');" + "parent.appendChild(script)"
					+ "})()";

			if (!(view instanceof WebView)) {
				view.loadUrl(script);
			} else {
				WebviewInstrumentation.loadUrl(view, script);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Code 0 comes from openFileChooserCallBack and delivers the resized image, or null. Code 1
	 * comes from the chooser and always delivers, null included, before clearing the callback, so
	 * the page is never left waiting. Other codes are only logged.
	 */
	@Override public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		if (requestCode == 0) {
			AppUtils.log(TAG, "requestCode == REQUEST_CODE_PICK_IMAGE, resultCode == Activity.RESULT_OK : " + (resultCode == RESULT_OK));
			if (null == uploadMsg) {
				AppUtils.log(TAG, "null == mUploadMsg");

				return;
			}

			Uri result = resolveImageUri(resultCode, intent);

			if (result != null) {
				AppUtils.log(TAG, "receiveUri.toString()： " + result.toString());
			}
			uploadMsg.onReceiveValue(result);
		} else if (requestCode == 1) {

			AppUtils.log(TAG, "requestCode == REQUEST_CODE_PICK_IMAGE_LOLLIPO_PLUS, resultCode: " + resultCode);

			if (null == uploadMsgLollipop) {
				AppUtils.log(TAG, "null == mUploadMsgLollipopPlus");
				return;
			}

			Uri[] results = null;

			// Check that the response is a good one
			if (resultCode == Activity.RESULT_OK) {
				// RESULT_OK without data means the camera wrote to cameraPhotoPath; with data, the
				// picked content URI is used. A cancel leaves results null.
				if (intent == null) {
					// If there is not data, then we may have taken a photo

					if (cameraPhotoPath != null) {
						results = new Uri[] { Uri.parse(cameraPhotoPath) };
					}
				} else {

					String dataString = intent.getDataString();

					if (dataString != null) {
						results = new Uri[] { Uri.parse(dataString) };
					}
				}

			}

			if (results != null && results.length > 0) {
				for (Uri item : results) {
					AppUtils.info("CommonWebViewActivity", "results.item.toString()： " + item.toString());
				}
			}

			uploadMsgLollipop.onReceiveValue(results);
			uploadMsgLollipop = null;
		} else {
			AppUtils.log(TAG, "requestCode: " + requestCode + ", resultCode: " + resultCode);
		}
	}

	/**
	 * Returns a file URI for a 200x200 PNG copy of the picked image, or null when the result is
	 * not OK, has no data, the file is missing, decoding fails, or writing fails. The copy is
	 * saved under UserSession.imageDir with a millisecond-prefixed name.
	 */
	Uri resolveImageUri(int resultCode, Intent intent) {

		Uri result = null;
		if (resultCode == RESULT_OK && intent != null) {
			Uri mImageCaptureUri = intent.getData();
			if (mImageCaptureUri != null) {
				String filePath = getPathFromUri(mImageCaptureUri);
				File file = new File(filePath);
				if (!file.exists()) {
					Toast.makeText(getApplicationContext(), "Please select a local Imagefile.", Toast.LENGTH_LONG).show();
				} else {
					AppUtils.log(TAG, file.getAbsolutePath());

					Bitmap photoResized;
					Bitmap photoOrg = BitmapFactory.decodeFile(filePath);
					if (null != photoOrg) {
						// The image is drawn centred on (100, 100) and scaled about that point. A
						// 400x800 photo gives dx 0.5 and dy 0.25; it is drawn from (-100, -300) to
						// (300, 500), which scales to (0, 0) through (200, 200). The result fills
						// the square and ignores the aspect ratio.
						photoResized = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
						float dx = (float) 200 / photoOrg.getWidth();
						float dy = (float) 200 / photoOrg.getHeight();
						float scale_x = 200 / 2.0f;
						float scale_y = 200 / 2.0f;
						Matrix mScaleMatrix = new Matrix();
						mScaleMatrix.setScale(dx, dy, scale_x, scale_y);

						Canvas canvas = new Canvas(photoResized);
						canvas.setMatrix(mScaleMatrix);
						canvas.drawBitmap(photoOrg, scale_x - photoOrg.getWidth() / 2, scale_y - photoOrg.getHeight() / 2,
								new Paint(Paint.FILTER_BITMAP_FLAG));
						File path = new File(UserSession.imageDir);
						if (!path.exists()) {
							path.mkdirs();
						}
						File imageResized = new File(path, System.currentTimeMillis() + "ImageResized.png");
						FileOutputStream fos = null;
						try {
							fos = new FileOutputStream(imageResized);
							// PNG is lossless, so the quality value 70 has no effect on the
							// output.
							photoResized.compress(Bitmap.CompressFormat.PNG, 70, fos);
							fos.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							return result;
						} catch (IOException e) {
							e.printStackTrace();
							return result;
						}

						result = Uri.fromFile(imageResized);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Opens the gallery picker with request code 0; the chosen image is resized in
	 * onActivityResult before it reaches the page.
	 */
	@Override public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {

		AppUtils.log(TAG, "打开相册：");
		this.uploadMsg = uploadMsg;
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		startActivityForResult(intent, 0);

	}

	/**
	 * Any older pending callback is completed with null before it is replaced. The camera is
	 * offered only when a camera activity exists and its output file could be created; otherwise
	 * the chooser shows only the content picker. Returning true tells the chrome client the
	 * request was handled.
	 */
	@Override public boolean openFileChooserCallBackLollipoPlus(ValueCallback<Uri[]> uploadMsg, String acceptType) {
		AppUtils.log(TAG, "打开相册文件");
		// check if one process ended. Not really needed...lets check.
		if (uploadMsgLollipop != null) {
			uploadMsgLollipop.onReceiveValue(null);
		}

		uploadMsgLollipop = uploadMsg;

		// Create the camera action
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = null;
			try {
				photoFile = createImageFile();
			} catch (IOException ex) {
				// Error occurred while creating the File
				AppUtils.log(TAG, "Unable to create Image File: " + ex.getMessage());
			}

			// Here we are initialising the photo file, we will store the path to the photo
			// and this will be our image data in the intent
			if (photoFile != null) {
				cameraPhotoPath = "file:" + photoFile.getAbsolutePath();
				takePictureIntent.putExtra("PhotoPath", cameraPhotoPath);
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			} else {
				takePictureIntent = null;
			}
		}

		// Create the file selection action
		Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
		contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
		contentSelectionIntent.setType("image/*");

		// Create an array of all the activities that can handle our intent
		Intent[] intentArray;
		if (takePictureIntent != null) {
			intentArray = new Intent[] { takePictureIntent };
		} else {
			intentArray = new Intent[0];
		}

		// Create the chooser
		Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
		chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
		chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

		startActivityForResult(chooserIntent, 1);

		return true;
	}

	/**
	 * Creates an empty file in the public Pictures directory, named JPEG_ plus a second-precision
	 * timestamp plus a random suffix from createTempFile, with the .jpg suffix.
	 */
	private File createImageFile() throws IOException {

		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File imageFile = File.createTempFile(imageFileName, /* prefix */
				".jpg", /* suffix */
				storageDir /* directory */
		);
		return imageFile;
	}

	/**
	 * Looks up the image's DATA column. It returns "" for a null cursor, a missing column, an
	 * empty result or a null value, and never returns null.
	 */
	public String getPathFromUri(Uri uri) {

		String path = "";
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = this.managedQuery(uri, proj, null, null, null);
		if (null == cursor) {
			return path;
		}
		int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		if (column_index < 0 || !cursor.moveToFirst()) {
			return path;
		}
		path = cursor.getString(column_index);
		return path != null ? path : "";
	}

	/**
	 * Titles go to the custom title bar once it exists; initTitleBar calls this after titleBar is
	 * assigned.
	 */
	@Override public void setTitle(CharSequence title) {

		if (titleBar != null) {
			titleBar.setTitle(title);
		} else {
			super.setTitle(title);
		}
	}

	@Override public void onClick(View v) {
	}

	/**
	 * Dismisses the loading dialog only if it exists and is showing; the instance is kept for
	 * reuse.
	 */
	public void dismissLoading() {

		if (this.loadingDialog != null) {
			if (this.loadingDialog.getContext() != null) {
				if (this.loadingDialog.isShowing()) {
					this.loadingDialog.dismiss();
				}
			}
		}
	}

	/**
	 * Posted through the main-thread handler, so background callers also reach the UI thread. The
	 * dialog is created lazily on first use and reused afterwards; exceptions from show are only
	 * printed.
	 */
	public void showLoading() {

		handler.post(new Runnable() {

			@Override public void run() {
				if (null == loadingDialog) {
					loadingDialog = createLoadingDialog(CommonWebViewActivity.this, getString(R.string.loading));
				}
				if (null != loadingDialog) {
					if (loadingDialog.getContext() != null) {
						try {
							loadingDialog.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});

	}

	/**
	 * Returns null when the activity is finishing or any setup step throws. The content is set
	 * after show, and the animation starts in a posted runnable once the view is attached. Back
	 * can cancel the dialog, but touching outside cannot.
	 */
	private FilterDialog createLoadingDialog(Activity con, String strMsg) {

		FilterDialog dia = null;
		if (con != null && !con.isFinishing()) {
			try {
				dia = new FilterDialog(con, R.style.MDialog);
				dia.show();
				dia.setContentView(R.layout.loading_dialog);

				ImageView iv = (ImageView) dia.findViewById(R.id.iv_anim);
				final AnimationDrawable anim = (AnimationDrawable) iv.getBackground();

				iv.post(new Runnable() {

					@Override public void run() {

						anim.start();
					}
				});

				if (!TextUtils.isEmpty(strMsg)) {
					TextView title = (TextView) dia.findViewById(R.id.tvLoadingTitle);
					title.setText(strMsg);
				}

				dia.setCancelable(true);
				dia.setBackListener(null);
				dia.setCanceledOnTouchOutside(false);
			} catch (Exception e) {
				e.printStackTrace();
				dia = null;
			}
		}
		return dia;
	}

	/**
	 * Starts the activity directly; it does nothing when context is null.
	 */
	public static void start2(Context context, String uri, boolean autoLogin) {

		if (context != null) {
			Intent intent = new Intent(context, CommonWebViewActivity.class);
			intent.putExtra(EXTRA_URL, uri);
			intent.putExtra(EXTRA_AUTO_LOGIN, autoLogin);

			context.startActivity(intent);
		}
	}

	/**
	 * Same extras as start2 but returns the intent, or null for a null context.
	 */
	public static Intent createIntent(Context context, String url, boolean autoLogin) {

		if (context != null) {
			Intent intent = new Intent(context, CommonWebViewActivity.class);
			intent.putExtra(EXTRA_URL, url);
			intent.putExtra(EXTRA_AUTO_LOGIN, autoLogin);

			return intent;
		}
		return null;
	}

	/**
	 * The close button appears only when there is page history to leave, and the title margin
	 * shifts to make room for it.
	 */
	void updateBackButton() {

		if (webView.canGoBack()) {
			closeButton.setVisibility(View.VISIBLE);
			titleBar.setCenterViewMarginLeft(true);
		} else {
			closeButton.setVisibility(View.GONE);
			titleBar.setCenterViewMarginLeft(false);
		}
	}

	/**
	 * The parameter shadows the defaultUrl field, so decoding here changes only the local copy.
	 * Bridge, router and tel: start URLs are handled natively, and finish() called from onCreate
	 * skips onResume, so no page is ever loaded for them. All other URLs fall through to the load
	 * in onResume.
	 */
	private void handleUrl(String defaultUrl) {

		if (defaultUrl.contains("xxjsapi://_?method=page.getData")) {
			titleBar.addRightTextButton("分享", new View.OnClickListener() {

				@Override public void onClick(View v) {

					JsFunctionHelper.sendEvent(webView, "nativeCallJs", JsFunctionHelper.nextCallbackId(), "page.getShareData", "");
				}
			});
		}

		if (JsBridge.isBridgeUrl(defaultUrl)) {
			jsBridge.dispatch(defaultUrl);
			finish();
		} else if (XltUrlRouter.isXltUrl(defaultUrl)) {

			if (!XltUrlRouter.isXltShareUrl(defaultUrl)) {
				try {
					final String decodeCharset;

					if (AppUtils.isUtf8(defaultUrl)) {
						decodeCharset = "UTF-8";
					} else {
						decodeCharset = "GBK";
					}
					defaultUrl = URLDecoder.decode(defaultUrl, decodeCharset);
					AppUtils.debug("decodeCharset ", "dec charset:" + defaultUrl);
				} catch (UnsupportedEncodingException e) {

					e.printStackTrace();
				}
			}

			urlRouter.handleUrl(defaultUrl);

			finish();
		} else if (defaultUrl.startsWith("tel:")) {
			AppUtils.callPhone(defaultUrl, CommonWebViewActivity.this);
			finish();
		}
	}

	/**
	 * Reacts only while UserStore holds a non-empty share flag, and clears it first so each share
	 * is reported once. A result of 1 reports success; any other value, including the default 2
	 * when the extra is missing, reports "false" to the page's ui.share.callbackHandler.
	 */
	private BroadcastReceiver shareReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null) {
				if ("action_share_result".equals(intent.getAction())) {
					int result = intent.getIntExtra("key_share_result", 2);
					AppUtils.log("nana", "shareResult = " + result);
					String platform = intent.getStringExtra("key_share_platform");
					AppUtils.log("nana", "sharePlatform = " + platform);
					String data = UserStore.getShareFlag(context);
					if (!TextUtils.isEmpty(data)) {
						UserStore.setShareFlag(context, "");
						JSONObject params = new JSONObject();
						try {
							params.put("success", (result == 1) ? "true" : "false");
							params.put("platform", platform);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						JsFunctionHelper.sendEvent(CommonWebViewActivity.this.webView, "nativeCallJs", "", "ui.share.callbackHandler", params);
					}
				}
			}
		}
	};

}
