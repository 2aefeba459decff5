/*
 * Hosts the purchase web page as a tab. initView2 picks the page URL (a built-in default, replaced
 * by one saved in preferences), setupViews wires the JavaScript bridge, URL router, title bar and
 * WebView clients, and loadPurchasePage loads the URL either plainly or after an auto-login step
 * that syncs cookies or fetches a signed token. Every link the page follows passes through
 * shouldOverrideUrlLoading, which splits it among share callbacks, bridge calls, app routes, phone
 * dialing, back-forward reuse and cookie-synced loads. A loading dialog follows page start and
 * finish, a broadcast receiver relays share results back into the page, and file-chooser callbacks
 * open the gallery or camera; onDestroy removes the receiver and signal listener that setup
 * registered.
 */
package com.pelrirex.xunjia.common.purchase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrirex.ots.xxjscore.core.JsBridge;
import com.pelrirex.ots.xxjscore.core.JsFunctionHelper;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.BaseTabFragment;
import com.pelrirex.xunjia.common.app.MainActivity;
import com.pelrirex.xunjia.common.frame.customviews.CenterTitleBar;
import com.pelrirex.xunjia.common.frame.customviews.WarnViewController;
import com.pelrirex.xunjia.common.frame.http.HttpRequester;
import com.pelrirex.xunjia.common.frame.http.ApiRequestHelper;
import com.pelrirex.xunjia.common.frame.openudid.OpenUdidManager;
import com.pelrirex.xunjia.common.frame.share.ShareLauncher;
import com.pelrirex.xunjia.common.frame.loading.AppPrefs;
import com.pelrirex.xunjia.common.frame.ui.dialog.FilterDialog;
import com.pelrirex.xunjia.common.frame.ui.entities.autologin.AutoLoginToken;
import com.pelrirex.xunjia.common.frame.ui.webview.CommonAutoLoginManager;
import com.pelrirex.xunjia.common.frame.ui.webview.CommonWebChromeClient;
import com.pelrirex.xunjia.common.frame.ui.webview.CustomWebView;
import com.pelrirex.xunjia.common.frame.ui.webview.XltUrlRouter;
import com.pelrirex.xunjia.common.frame.ui.webview.jsbridge.DialogJsHandler;
import com.pelrirex.xunjia.common.frame.ui.webview.jsbridge.NavigationJsHandler;
import com.pelrirex.xunjia.common.frame.ui.webview.jsbridge.NoopJsEventHandler;
import com.pelrirex.xunjia.common.frame.ui.webview.jsbridge.ShareJsBridge;
import com.pelrirex.xunjia.common.frame.ui.webview.jsbridge.TitleBarJsHandler;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.Md5Helper;
import com.pelrirex.xunjia.common.frame.utils.NetworkUtils;
import com.pelrirex.xunjia.common.message_new.ui.MessageHelper;
import com.pelrirex.xunjia.test.XXJSTestListActivity;
import com.pelrirex.xunjia.test.model.ShareData;
import com.pelrirex.youmengsharelib.ShareInfo;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.WebviewInstrumentation;

import java.io.File;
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
 * Acts as the chrome client's file-chooser callback and as a MessageHelper signal listener, so the
 * WebView's upload requests and app-wide signals both land in this fragment.
 */
@Instrumented
public class MainPurchaseFragment extends BaseTabFragment implements View.OnClickListener,
        CommonWebChromeClient.OpenFileChooserCallBack, MessageHelper.SignalListener {
    /**
     * Static, so every instance shares one URL; initView2 and onSignal overwrite it, and the token
     * login path always loads this value rather than the URL that started the login.
     */
    public static String purchaseUrl;
    /**
     * Also static; loadPurchasePage sets it on the title view when non-empty, and the title
     * listener compares each page title with it to decide whether the left button container shows.
     */
    public static String defaultTitle;
    
    private JsBridge jsBridge;
    private WarnViewController statusView;
    /**
     * Cleared before each step back through history and set again in onPageFinished.
     */
    private boolean mPageLoaded = false;
    private XltUrlRouter webViewUrlHandler;

    private CustomWebView webView;
    private WarnViewController alertView;
    private LinearLayout alertLayout3;
    private CenterTitleBar titleBar;
    private HttpRequester httpClient;


    private FilterDialog loadingDialog;
    /**
     * Last URL handed to loadUrl or loadUrlWithHeaders, stored after CommUtil.addUrlTag has been
     * applied.
     */
    private String loadedUrl;
    /**
     * Bound to the looper of the thread that builds the fragment; carries the 500 ms delayed loads
     * and the posted dialog display.
     */
    private Handler mainHandler = new Handler();

    /**
     * Only one of these two callbacks is used per chooser request, depending on which chooser
     * method the chrome client calls.
     */
    private ValueCallback<Uri> mFilePathCallback;// 5.0以下文件选择回调
    private ValueCallback<Uri[]> mFilePathCallbackLollipop;// 5.0以上文件选择回调
    /**
     * Holds the camera output file as a "file:" path, set only when the Lollipop+ chooser manages
     * to create a temp image file.
     */
    private String cameraPhotoPath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Listener added here is removed in onDestroy, so signals stop once the fragment is gone.
        MessageHelper.getInstance().addListener(this);
        return super
                .createView(inflater, container, R.layout.activity_buy, false);
    }

    @Override
    public void initView2() {
        super.initView2();
        // Built-in default, used when preferences hold no purchase URL.
        purchaseUrl = "http://m.travel.example/weidan/product";


        // Must exist before setupViews, which shows the no-network view on it when the device is
        // offline.
        statusView = new WarnViewController(getActivity(),
                alertLayout, ViewGroup.LayoutParams.MATCH_PARENT);
        // Runs while purchaseUrl still holds the default, so handleUrlBeforeLoad inside it sees
        // the default rather than the saved URL applied just below.
        setupViews();
        // A saved, non-empty URL overrides the default; preferences are read twice, once to test
        // and once to assign.
        if (!TextUtils.isEmpty(AppPrefs.getPurchaseUrl(getActivity())))
        {
            purchaseUrl = AppPrefs.getPurchaseUrl(getActivity());
            CommUtil.logError("MainPurchaseFragment", "SPDAO 获取采购url:" +purchaseUrl);
        }
        loadPurchasePage();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void initChild() {
        super.initChild();
    }

    @Override
    public void afterInit() {
        super.afterInit();
        // Both the right text and the back image finish the hosting activity; when hosted by
        // MainActivity the back image is hidden instead of wired.
        findView(R.id.tv_right).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                });
        ImageView backBtn = (ImageView) findView(R.id.ivBack);
        if (getActivity() instanceof MainActivity) {
            backBtn.setVisibility(View.GONE);
        } else {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Tears down in the reverse of setup: the dialog is dismissed and dropped, the listener
        // from onCreateView removed, and the receiver registered in setupViews unregistered.
        super.onDestroy();
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
        MessageHelper.getInstance().removeListener(this);
        getActivity().unregisterReceiver(shareResultReceiver);
    }

    /**
     * Shared by first load, the error-retry handler and the update signal. With a URL it loads
     * with auto-login enabled; with none it shows the "top" layout and hides the WebView layout,
     * which onPageFinished reverses once a page finishes.
     */
    private void loadPurchasePage() {
        if (!TextUtils.isEmpty(purchaseUrl)) {
            loadUrlWithAutoLogin(purchaseUrl, true);
            if (!TextUtils.isEmpty(defaultTitle)) {
                ((TextView) findView(R.id.tv_title)).setText(defaultTitle);
            }
        } else {
            findView(R.id.top).setVisibility(View.VISIBLE);
            findView(R.id.layout_webview).setVisibility(View.GONE);
        }
    }

    /**
     * Builds the bridge with one handler per concern (share, navigation, no-op events, dialogs,
     * title bar) and a router that shares the same WebView and title bar, then configures the
     * WebView only when the network is available.
     */
    private void setupViews() {
        webView = (CustomWebView) findView(R.id.webview);
        titleBar = (CenterTitleBar) findView(R.id.title);


        alertLayout3 = (LinearLayout) findView(R.id.lytAlert);
        alertView = new WarnViewController(getActivity(), alertLayout3,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ShareJsBridge shareJsBridge = new ShareJsBridge(getActivity(), webView);

        NavigationJsHandler navigationJsHandler = new NavigationJsHandler(getActivity());
        NoopJsEventHandler noopJsEventHandler = new NoopJsEventHandler(getActivity());
        DialogJsHandler dialogJsHandler = new DialogJsHandler(getActivity(), webView);
        TitleBarJsHandler titleBarJsHandler = new TitleBarJsHandler(getActivity(), webView,
                titleBar);

        jsBridge = new JsBridge(getActivity(), shareJsBridge, navigationJsHandler,
                noopJsEventHandler, dialogJsHandler, titleBarJsHandler);
        webViewUrlHandler = new XltUrlRouter(getActivity(), webView, titleBar);




        initTitleBar();

        // When offline only the no-network view appears; configWebView is skipped, so the WebView
        // keeps no client, chrome client or key listener from this fragment.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            statusView.showNoNetwork(null);

        } else {
            handleUrlBeforeLoad(purchaseUrl);
            configWebView(webView);

        }

        // Receiver for share results; onDestroy unregisters it, so the two calls stay paired.
        IntentFilter filter = new IntentFilter("action_share_result");
        getActivity().registerReceiver(shareResultReceiver, filter);
    }


    /**
     * The left container starts hidden; the title listener later shows it whenever the page title
     * differs from defaultTitle.
     */
    private void initTitleBar() {
        setTitleText(defaultTitle);
        titleBar.getLeftButtonContainer().setVisibility(View.GONE);
        titleBar.initLeftImageButton();
        titleBar.setLeftImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back navigation happens only when history allows it; otherwise the tap does
                // nothing.
                if (webView.canGoBack()) {
                    mPageLoaded = false;
                    webView.goBack();
                }
            }
        });
    }
    
    
    /**
     * Picks a load path: logged in and the URL contains "finance" → fetch a token over the API;
     * logged in otherwise → sync cookies and load with headers after 500 ms; not logged in, or
     * isAutoLogin false → plain load.
     */
    private void loadUrlWithAutoLogin(String url, boolean isAutoLogin) {
        if (isAutoLogin) {
            if(AppConfig.currentUser != null){          //已登录
                if(url.contains("finance")){        //接口
                    CommUtil.logError(this.getClass().getSimpleName(),
                            "自动登录---接口。。。。。");
                    requestAutoLogin();
                }
                else{               //页面
                    CommUtil.logError(this.getClass().getSimpleName(),
                            "开始同步Cookie");
                    CommonAutoLoginManager.getInstance().syncCookie(getActivity(),
                            url);
                    
                    // The load runs 500 ms after syncCookie is called and carries the auto-login
                    // manager's headers.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CommUtil.logError(
                                    "MainPurchaseFragment",
                                    "WebView 带请求头去load url,, url:"
                                            + url);
                            loadUrlWithHeaders(url,
                                    CommonAutoLoginManager.getInstance()
                                            .getHeaders());
                        }
                    }, 500);
                    
                }
            }else{
                CommUtil.logError("jda", "自动登录");
                loadUrl(url);
            }
        } else {
            CommUtil.logError("jda", "不自动登录");
            loadUrl(url);
        }
    }
    

    /**
     * 请求自动登录Token
     *
     */
    private void requestAutoLogin() {
        // A new requester is made per request; the response, or each kind of failure, arrives in
        // loginCallback.
        httpClient = new HttpRequester(getActivity());
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", AppConfig.currentUser.uid);
        String url = ApiUrls.baseUrl + ApiUrls.autoLoginTokenPath;
        httpClient.request(url, params, loginCallback, true,
                true);


    }

    /**
     * Success turns the returned token into a signed auto-login URL; every failure path goes to
     * onAutoLoginFailed.
     */
    ApiRequestHelper.ApiCallback loginCallback = new ApiRequestHelper.ApiCallback() {
        @Override
        public void onSuccess(String content) {
            // Parses the whole body into AutoLoginToken and reads data.token directly.
            AutoLoginToken result = CommUtil.fromJson(content, AutoLoginToken.class);
            String token = result.data.token;
            CommUtil.logDebug(MainPurchaseFragment.class.getSimpleName(),
                    "token received");
            // Always targets purchaseUrl as the default page after login, not whatever URL began
            // the request.
            loadUrlWithToken(token, purchaseUrl);
        }

        @Override
        public void onNoNetwork() {
            onAutoLoginFailed();

        }

        @Override
        public void onBusinessError(int errorCode) {
            onAutoLoginFailed();
        }

        @Override
        public void onServiceError(int errorCode) {
            onAutoLoginFailed();
        }

        @Override
        public void onParseError(Exception e) {
            onAutoLoginFailed();
        }
    };

    /**
     * A toast reports the failure, then purchaseUrl is loaded without login, so the page still
     * opens.
     */
    private void onAutoLoginFailed() {
        Toast.makeText(getActivity(), R.string.error_auto_login,
                Toast.LENGTH_SHORT).show();
        loadUrl(purchaseUrl);
    }

    /**
     * Builds a login URL from the raw token: a time value, the user uid and the device OpenUDID
     * are combined with it, hashed, and sent along with the page to land on afterwards.
     */
    private void loadUrlWithToken(String token_org, String defaulturl) {
        CommUtil.logDebug(MainPurchaseFragment.class.getSimpleName(),
                "defaulturl:" + defaulturl);
        // Seconds since the epoch minus AppConfig.userId parsed as a long; e.g. at 1700000000 s
        // with userId "100", time is "1699999900".
        String time = (System.currentTimeMillis() / 1000 - Long.parseLong(AppConfig.userId)) + "";
        String uid = AppConfig.currentUser.uid;
        String uuid = OpenUdidManager.getOpenUdid();
        // Signature is the MD5 of raw token + time + uuid + uid concatenated in that order; the
        // server-side check needs this same order.
        String token = Md5Helper.md5(token_org + time + uuid + uid);
        
        // The raw token, not the signed one, is saved together with the uid.
        AppPrefs.saveAutoToken(getActivity(), token_org, uid);

        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("time", time);
        params.put("uuid", uuid);
        params.put("token", token);
        // The landing page gets the URL tag added before it is packed into the JSON.
        params.put("defaulturl", CommUtil.addUrlTag(defaulturl));
        String content = CommUtil.toJsonString(params);
        // The JSON string passes through CommUtil.fetchHttpData and the result is appended
        // straight after the login path.
        String postData = CommUtil.fetchHttpData(content);
        loadUrl(ApiUrls.baseUrl + ApiUrls.autoLoginPath + postData);
        
    }

    /**
     * Records the tagged URL, then loads it with the given headers; when the view is a WebView the
     * load goes through the instrumentation wrapper, otherwise straight to loadUrl.
     */
    private void loadUrlWithHeaders(String url, Map<String, String> header) {
        loadedUrl = CommUtil.addUrlTag(url);
        if (!(webView instanceof WebView)) {
            webView.loadUrl(loadedUrl, header);
        } else {
            WebviewInstrumentation.loadUrl((WebView) webView, loadedUrl, header);
        }
       
    }

    /**
     * Same as loadUrlWithHeaders but without extra headers.
     */
    private void loadUrl(String url) {
        loadedUrl = CommUtil.addUrlTag(url);
        if (!(webView instanceof WebView)) {
            webView.loadUrl(loadedUrl);
        } else {
            WebviewInstrumentation.loadUrl((WebView) webView, loadedUrl);
        }
        
    }

    /**
     * Applies settings to the given view and installs clients on the webView field; setupViews
     * passes that same field, so both refer to one view.
     */
    @SuppressLint({ "SetJavaScriptEnabled", "NewApi", "InlinedApi" })
    private void configWebView(final WebView webView) {
        // JavaScript, file access, database storage and geolocation are switched on; zoom, wide
        // viewport and overview mode fit pages to the screen, and caching follows the default HTTP
        // rules.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDatabaseEnabled(true);
        

        webSettings.setGeolocationEnabled(true);
        
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setBlockNetworkImage(false);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        

        CommUtil.logError("MainPurchaseFragment", "  load url == ");
        MainPurchaseFragment.this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // True means this method has already handled the URL and the WebView should not
                // load it itself; only the share-callback and bridge branches return false.
                boolean res = true;


                CommUtil.logError("MainPurchaseFragment", "shouldOverrideUrlLoading  load url == "
                        + url);
                // URLs carrying the instrumentation queue marker are swallowed here and never
                // loaded or routed.
                if (url.contains("__ONEAPM_WEBVIEW_QUEUE_MESSAGE__")) {

                    return res;
                }

                // In test mode the first intercepted URL of this fragment is replaced by the test
                // scheme URL at clickCount; setting testUrlIndex to 0 stops any later swap. E.g.
                // clickCount 2 with five scheme URLs picks schemeUrls[2].
                if (XXJSTestListActivity.isTestMode && testUrlIndex == -1
                        && XXJSTestListActivity.clickCount < XXJSTestListActivity.schemeUrls.length) {
                    testUrlIndex = 0;

                    url = XXJSTestListActivity.schemeUrls[XXJSTestListActivity.clickCount];
                    CommUtil.logDebug("MainPurchaseFragment", "url == " + url);
                }
                // A page-data bridge URL adds a "分享" button; tapping it asks the page for share
                // data through a nativeCallJs response with a fresh callback id.
                if (url.contains("xxjsapi://_?method=page.getData")) {
                    titleBar.addRightTextButton("分享", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            CommUtil.logDebug("MainPurchaseFragment",
                                    "dev01 ---- callJsFunction 3 ---- shouldOverrideUrlLoading addRightTextButton 分享 开始");
                            JsFunctionHelper.sendResponse(MainPurchaseFragment.this.webView, "nativeCallJs",
                                    JsFunctionHelper.nextCallbackId(), "page.getShareData", "");
                        }
                    });
                }

                // Share-data callback: the "args" query parameter is read from the Uri parsed
                // before decoding and turned into ShareData.
                if (JsFunctionHelper.isCallbackUrl(url)) {
                    Uri uri = Uri.parse(url);
                    try {
                        url = URLDecoder.decode(url, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    String str = uri.getQueryParameter("args");
                    CommUtil.logDebug("MainPurchaseFragment", " ------- str ---> " + str);

                    // Missing share fields fall back: title and summary to the page title, image
                    // to an empty string, link to the current page URL.
                    ShareData shareData = CommUtil.fromJson(str, ShareData.class);
                    ShareData.ResponseData.Data.ShareEntity shareEntity = shareData.responseData.data.shareEntity;
                    String title = (shareEntity.title != null ? shareEntity.title : webView.getTitle());
                    String summary = (shareEntity.content != null ? shareEntity.content : webView.getTitle());
                    String img = (shareEntity.imgUrl != null ? shareEntity.imgUrl : "");
                    String url2 = (shareEntity.url != null ? shareEntity.url : webView.getUrl());
                    ShareLauncher.shareRouteAlt(getActivity(), title, summary, img, url2);
                    res = false;
                } else if (JsBridge.isBridgeUrl(url)) {

                    Uri uri = Uri.parse(url);
                    String method = uri.getQueryParameter("method");

                    String jsonStr = uri.getQueryParameter("args");
                    JSONObject jsonObject = null;
                    try {
                        if (null != jsonStr) {
                            jsonObject = new JSONObject(jsonStr);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if ("ui.share.show".equals(method) && jsonObject != null) {
                        ShareInfo.defaultContent = jsonObject.optString("share_android");
                        ShareInfo.defaultTitle = jsonObject.optString("share_android_time");

                    }



                    jsBridge.dispatch(url);
                    res = false;
                } else if (XltUrlRouter.isXltUrl(url)) {

                    if (!XltUrlRouter.isXltShareUrl(url)) {
                        try {
                            if (CommUtil.hasPercentPattern(url)) {
                                url = URLDecoder.decode(url, "UTF-8");
                            } else {
                                url = URLDecoder.decode(url, "GBK");
                            }
                            CommUtil.logDebug("decodeCharset ", "dec charset:" + url);

                        } catch (UnsupportedEncodingException ue) {
                            ue.printStackTrace();
                        }
                    }
                    webViewUrlHandler.handleUrl(url);
                } else if (url.startsWith("tel:")) {
                    CommUtil.dialPhone(url, getActivity());
                } else {
                    // HTTP(S) links get the URL tag unless they are "entwap/index.jsp", and
                    // checkLoginUrl runs on each one before loading.
                    if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                        if (!url.contains("entwap/index.jsp"))
                        {
                            url = CommUtil.addUrlTag(url);                            
                        }
                        CommUtil.logError("MainPurchaseFragment",  "reGetCookie"+ "  执行");
                        CommonAutoLoginManager.getInstance()
                                .checkLoginUrl(getActivity(), url);   //重新获取cookie
                        
                        // A page asking for back-forward reuse names in xxjs_reuse_backforward how
                        // many of the most recent history entries to search for an existing match.
                        if(url.contains("xxjs_reuse_backforward")){
                            Uri uri = Uri.parse(url); // 当前的url
                            // Integer.valueOf needs a numeric value here; a missing or non-numeric
                            // parameter throws.
                            int times = Integer.valueOf(uri
                                    .getQueryParameter("xxjs_reuse_backforward"));
                            
                            WebBackForwardList backForwardList = webView
                                    .copyBackForwardList();
                            
                            boolean handled;
                            // Search start: 0 when times is 0 or not below the list size,
                            // otherwise size - times. E.g. size 5 and times 2 start at index 3, so
                            // only entries 3 and 4 are checked.
                            if (times == 0) {
                                handled = handleBackForward(backForwardList, url, uri, 0);
                            } else {
                                if (times >= backForwardList.getSize()) {
                                    handled = handleBackForward(backForwardList, url, uri, 0);
                                    
                                } else {
                                    handled = handleBackForward(backForwardList, url, uri,
                                            backForwardList.getSize() - times);
                                }
                            }
                            // When a matching entry was reached by moving through history, nothing
                            // new is loaded.
                            if (handled) {
                                return res;
                            }
                        }
                        // "finance" and "entwap/single" pages load at once without cookie sync;
                        // all other HTTP pages sync cookies and load 500 ms later with the
                        // manager's headers.
                        if(url.contains("finance") || url.contains("entwap/single")){
                            if (!(view instanceof WebView)) {
                                view.loadUrl(url);
                            } else {
                                WebviewInstrumentation.loadUrl(view, url);
                            }
                        }
                        else{
                            CommUtil.logError("MainPurchaseFragment",  "synCookies"+ "  执行");
                            CommonAutoLoginManager.getInstance()
                                    .syncCookie(getActivity(), url);   //同步cookie
                            // Copied into a final local because the delayed Runnable needs it and
                            // url is reassigned above.
                            final String cookieUrl = url;
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!(view instanceof WebView)) {
                                        view.loadUrl(cookieUrl, CommonAutoLoginManager.getInstance().getHeaders());
                                    } else {
                                        WebviewInstrumentation.loadUrl(view, cookieUrl,
                                                CommonAutoLoginManager.getInstance().getHeaders());
                                    }
                                }
                            }, 500);
                        }
                    } else {
                        if (!(view instanceof WebView)) {
                            view.loadUrl(url);
                        } else {
                            WebviewInstrumentation.loadUrl(view, url);
                        }
                    }
                    
                    CommUtil.logDebug("MainPurchaseFragment", "load url  == " + url);
                }
                return res;
            }
            
            // Scans history from start upward for an entry matching the requested page and jumps
            // to the first match; returns false when nothing matches or the jump is not allowed.
            private boolean handleBackForward(WebBackForwardList backForwardList,
                    String url, Uri uri, int start) {
                boolean res = false;

                // Comma-separated names of the only parameters that must match, e.g. "id,type";
                // when absent, all remaining parameters are compared.
                String params = uri.getQueryParameter("xxjs_reuse_bf_focus_params");

                // The two reuse control parameters are dropped from both key lists so they never
                // count towards a match.
                List<String> commonKeys = new ArrayList<String>(uri.getQueryParameterNames());
                
                for (Iterator<String> iterator = commonKeys.iterator(); iterator.hasNext();) {
                    String key = iterator.next();
                    if(key.equals("xxjs_reuse_backforward") || key.equals("xxjs_reuse_bf_focus_params"))
                        iterator.remove();
                }
                
                for (int i = start; i < backForwardList.getSize(); i++) {
                    String mUrl = backForwardList.getItemAtIndex(i).getUrl();
                    Uri uri2 = Uri.parse(mUrl);
                    // check key set
                    List<String> mKeys = new ArrayList<String>(uri2.getQueryParameterNames());
                    for (Iterator<String> iterator = mKeys.iterator(); iterator.hasNext();) {
                        String key = iterator.next();
                        if(key.equals("xxjs_reuse_backforward") || key.equals("xxjs_reuse_bf_focus_params"))
                            iterator.remove();
                    }
                    // pre check domain and path
                    if ((uri.getHost() + uri.getPath()).equals(uri2.getHost() + uri2.getPath())) {
                        boolean flag = false;
                        // Without focus params: with no keys on either side the full URL strings
                        // must match; with equally many keys every key of the request must have
                        // the same value in the entry; different counts never match.
                        if (TextUtils.isEmpty(params)) {
                            if (commonKeys.size() == 0 && mKeys.size() == 0) {
                                flag = url.equals(mUrl);
                            } else if (commonKeys.size() == mKeys.size()) {
                                flag = true;
                                for (String key : commonKeys) {
                                    if (!uri.getQueryParameter(key).equals(
                                            uri2.getQueryParameter(key))) {
                                        flag = false;
                                    }
                                }
                            } else {
                                flag = false;
                            }
                        } else {
                            // With focus params only the listed parameters are compared,
                            // null-safely, so a parameter missing on both sides still counts as
                            // equal.
                            flag = true;
                            String[] paramsArr = params.split(",");
                            for (String param : paramsArr) {
                                if (!TextUtils.equals(uri.getQueryParameter(param),
                                        uri2.getQueryParameter(param))) {
                                    flag = false;
                                }
                            }
                        }
                        
                        if (flag) {
                            // Step is relative to the current entry; e.g. a match at index 3 while
                            // at index 4 gives -1, one step back.
                            int step = i - backForwardList.getCurrentIndex();
                            if (webView.canGoBackOrForward(step)) {
                                webView.goBackOrForward(step);
                                return true;
                            }
                        }
                    }
                }
 
                return res;
            }
            
            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
                CommUtil.logError("MainPurchaseFragment", "---> shouldInterceptRequest ---> url: " + url);
                
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        CommonAutoLoginManager.getInstance()
                                .syncCookie(getActivity(), url); 
                    }
                });
                thread.start();
                
                
                return super.shouldInterceptRequest(view, url);
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {

                CommUtil.logError("MainPurchaseFragment", "---> onPageFinished ---> url: " + url);
                CommUtil.logError("MainPurchaseFragment", "webView mJsInjected");
                // Injection runs on every finished page, because each new document starts without
                // the script.
                injectJsFromAssets(MainPurchaseFragment.this.webView, "MSTWebViewJavascriptBridge.js");
                mPageLoaded = true;
                alertView.hide();
                jsBridge.handleHideLoading();
                findView(R.id.top).setVisibility(View.GONE);
                findView(R.id.layout_webview).setVisibility(View.VISIBLE);
                titleBar.getLeftImageButton().setVisibility(View.GONE);
                dismissLoading();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                CommUtil.logError("MainPurchaseFragment", "---> onPageStarted ---> url: " + url);

                if (!(Uri.parse(url).getBooleanQueryParameter("xxjs_keep_rightitems", false))) {
                    titleBar.clearRightItems();
                }

                CommUtil.logDebug("MainPurchaseFragment", "---> onPageStarted ---> url: " + url);

                // Paired with dismissLoading in onPageFinished.
                showLoading();
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                CommUtil.logError("MainPurchaseFragment", "onLoadResource  URL = " + url);

                // A resource carrying the instrumentation marker also closes the loading dialog,
                // without waiting for onPageFinished.
                if (url.contains("__ONEAPM_WEBVIEW_QUEUE_MESSAGE__")) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                CommUtil.logError("MainPurchaseFragment", "onReceivedError error code == " + errorCode);
                statusView.showNetworkError(new WarnViewController.RetryListener() {
                    @Override
                    public void onRetry() {
                        loadPurchasePage();
                    }
                }, null);

                jsBridge.handleHideLoading();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                handler.cancel();
                jsBridge.handleHideLoading();
            }
        });
        // Empty titles fall back to defaultTitle; a non-empty title equal to defaultTitle hides
        // the left button container, any other title shows it.
        webView.setWebChromeClient(new CommonWebChromeClient(getActivity(), this, new CommonWebChromeClient.TitleChangedListener() {
            @Override
            public void onTitleChanged(String title) {
    
                CommUtil.logDebug(MainPurchaseFragment.class.getSimpleName(), "0819--------TitleChangedListener--------title: " + title);
    
                if (!TextUtils.isEmpty(title)) {
                    if (title.equals(defaultTitle)) {
                        titleBar.getLeftButtonContainer().setVisibility(View.GONE);
                    } else {
                        titleBar.getLeftButtonContainer().setVisibility(View.VISIBLE);
                    }
                    titleBar.setTitle(title);
                } else {
                    titleBar.setTitle(defaultTitle);
                }
            }
        }));
        // The hardware back key walks WebView history first and consumes the event; with no
        // history left it returns false so the activity handles back.
        webView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                        mPageLoaded = false;
                        webView.goBack();
                        return true;
                    }
                }
                return false;
            }

        });
    }

    /**
     * Reads the whole asset, Base64-encodes it and runs a javascript: URL that decodes it with
     * atob into a new script element appended to the document head; any failure is printed and
     * nothing is injected.
     */
    private void injectJsFromAssets(WebView webView, String assetName) {
        try {
            InputStream in = getActivity().getAssets().open(assetName);
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            in.close();

            StringBuilder sb = new StringBuilder();
            sb.append("javascript:(function() {");
            sb.append("var parent = document.getElementsByTagName('head').item(0);");
            sb.append("var script = document.createElement('script');");
            sb.append("script.type = 'text/javascript';");
            // Tell the browser to BASE64-decode the string into your script
            sb.append("script.innerHTML = window.atob('");
            // NO_WRAP keeps the Base64 on one line, so it fits inside the single-quoted JavaScript
            // string.
            sb.append(Base64.encodeToString(buffer, Base64.NO_WRAP));
            sb.append("');");
            sb.append("parent.appendChild(script)");
            sb.append("})()");
            String js = sb.toString();
            if (!(webView instanceof WebView)) {
                webView.loadUrl(js);
            } else {
                WebviewInstrumentation.loadUrl(webView, js);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setTitleText(CharSequence title) {
        if (titleBar != null) {
            titleBar.setTitle(title);
        }
    }

    /**
     * Safe to call when the dialog was never created or is already hidden.
     */
    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.getContext() != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Posted to mainHandler so the dialog is created and shown on that handler's thread; it is
     * created lazily once and reused for later pages.
     */
    public void showLoading() {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                if (loadingDialog == null) {
                    loadingDialog = createLoadingDialog(getActivity(), getString(R.string.loading));
                }
                // createLoadingDialog returns null when the activity is gone or building fails,
                // and then nothing is shown.
                if (loadingDialog != null && loadingDialog.getContext() != null) {
                    try {
                        loadingDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Builds the dialog only while the activity exists and is not finishing; any exception yields
     * null, which showLoading tolerates.
     */
    private FilterDialog createLoadingDialog(Activity act, String title) {
        FilterDialog ad = null;
        if (act != null && !(act.isFinishing())) {
            try {
                ad = new FilterDialog(act, R.style.MDialog);
                // The dialog is shown before its content is set, so the layout is inflated into an
                // already-showing window.
                ad.show();
                ad.setContentView(R.layout.loading_dialog);
                final ImageView imageView = (ImageView) ad.findViewById(R.id.iv_anim);
                final AnimationDrawable animation = (AnimationDrawable) imageView.getBackground();
                // The frame animation starts from a post on the image view, after the view has
                // been queued for layout.
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        animation.start();
                    }
                });
                if (!TextUtils.isEmpty(title)) {
                    TextView title_tv = (TextView) ad.findViewById(R.id.tvLoadingTitle);
                    title_tv.setText(title);
                }
                // Back can cancel it, but touches outside cannot.
                ad.setCancelable(true);
                ad.setOnFilterListener((FilterDialog.OnFilterListener) null);
                ad.setCanceledOnTouchOutside(false);
            } catch (Exception e) {
                e.printStackTrace();
                ad = null;
            }
        }
        return ad;
    }

    @Override
    public int getPageId() {
        // Page id 401 also serves as the signal type, so this fragment receives signals sent to
        // that id.
        return 401;
    }

    /**
     * Forwards a share result to the page only when a share callback id is stored, then clears the
     * id so one share produces at most one event.
     */
    private BroadcastReceiver shareResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "action_share_result".equals(intent.getAction())) {
                // A missing result extra defaults to 2, which like every value other than 1 is
                // reported as "false".
                int shareResult = intent.getIntExtra("key_share_result", 2);
                CommUtil.logError("MainPurchaseFragment", "dev01 ---- shareResult = " + shareResult);
                String sharePlatform = intent.getStringExtra("key_share_platform");
                CommUtil.logError("MainPurchaseFragment", "dev01 ---- sharePlatform = " + sharePlatform);
                if (!TextUtils.isEmpty(AppPrefs.getShareCallbackId(context))) {
                    AppPrefs.setShareCallbackId(context, "");

                    JSONObject data = new JSONObject();
                    try {
                        data.put("success", shareResult == 1 ? "true" : "false");
                        data.put("platform", sharePlatform);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    
                    CommUtil.logDebug("MainPurchaseFragment",
                            "dev01 ---- callJsFunction 3 ---- mShareResultReceiver");
                    // Sends the result as a "ui.share.callbackHandler" event with an empty
                    // callback id and fields success and platform.
                    JsFunctionHelper.sendEvent(webView, "nativeCallJs", "", "ui.share.callbackHandler", data);
                }
            }
        }
    };
    /**
     * -1 until the test-mode URL swap in shouldOverrideUrlLoading has happened; then 0.
     */
    int testUrlIndex = -1;

    @Override
    public void onClick(View v) {
    }

    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> valueCallback, String string) {
        CommUtil.logError("MainPurchaseFragment", "打开相册：");
        mFilePathCallback = valueCallback;
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        i.setType("image/*");
        this.startActivityForResult(i, 0);
    }

    @Override
    public boolean openFileChooserCallBackLollipoPlus(ValueCallback<Uri[]> filePathCallback, String input) {
        CommUtil.logError("MainPurchaseFragment", "打开相册文件");
        // A pending callback from an earlier request gets null first, so that request finishes
        // before the new one takes its place.
        if (mFilePathCallbackLollipop != null) {
            mFilePathCallbackLollipop.onReceiveValue(null);
        }
        mFilePathCallbackLollipop = filePathCallback;

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                CommUtil.logError("MainPurchaseFragment", "Unable to create Image File: " + ex.getMessage());
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The "file:" prefixed path is kept in cameraPhotoPath and sent as the PhotoPath
                // extra, while EXTRA_OUTPUT tells the camera to write into the file.
                cameraPhotoPath = "file:"+photoFile.getAbsolutePath();
                takePictureIntent.putExtra("PhotoPath", cameraPhotoPath);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
            } else {
                // Without a file the camera option is dropped, leaving only content selection.
                takePictureIntent = null;
            }
        }

        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");

        Intent[] intentArray;
        if (takePictureIntent != null) {
            intentArray = new Intent[]{takePictureIntent};
        } else {
            intentArray = new Intent[0];
        }

        // The content picker is the main intent, and the camera intent, when present, is added as
        // an initial choice.
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

        startActivityForResult(chooserIntent, 1);
        // Returning true tells the chrome client that the chooser request has been taken over.
        return true;
    }


    /**
     * Names the file "JPEG_" plus a yyyyMMdd_HHmmss timestamp, e.g. JPEG_20240101_120000_ with
     * createTempFile's random suffix and ".jpg", in the public Pictures directory; IOException
     * reaches the caller.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    /**
     * Applies the same routing as shouldOverrideUrlLoading to the start URL before the WebView is
     * configured: share button for page-data URLs, bridge dispatch, app routing or dialing; other
     * URLs are left for loadPurchasePage.
     */
    private void handleUrlBeforeLoad(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (url.contains("xxjsapi://_?method=page.getData")) {
            titleBar.addRightTextButton("分享", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CommUtil.logDebug("MainPurchaseFragment",
                            "dev01 ---- callJsFunction 3 ---- handleUrlBeforeLoad  addRightTextButton");
                    JsFunctionHelper.sendResponse(webView, "nativeCallJs", JsFunctionHelper.nextCallbackId(),
                            "page.getShareData", "");
                }
            });
        }
        if (JsBridge.isBridgeUrl(url)) {
            jsBridge.dispatch(url);
        } else if (XltUrlRouter.isXltUrl(url)) {


            // Same decoding rule as in shouldOverrideUrlLoading: UTF-8 when a percent pattern is
            // found, GBK otherwise, except for share routes.
            if (!XltUrlRouter.isXltShareUrl(url)) {
                try {
                    if (CommUtil.hasPercentPattern(url)) {
                        url = URLDecoder.decode(url, "UTF-8");
                    } else {
                        url = URLDecoder.decode(url, "GBK");
                    }
                    CommUtil.logDebug("decodeCharset ", "dec charset:" + url);

                } catch (UnsupportedEncodingException ue) {
                    ue.printStackTrace();
                }
            }
            webViewUrlHandler.handleUrl(url);
        } else if (url.startsWith("tel:")) {
            CommUtil.dialPhone(url, getActivity());
        }

    }

    @Override
    public int getSignalType() {
        return getPageId();
    }

    @Override
    public void onSignal(int signal, Bundle data) {
        // Signal 1007 re-reads the saved purchase URL and reloads only when it is non-empty and
        // differs from the current one, so repeated signals with the same URL cause no reload.
        switch (signal) {
            case 1007:                  //采购
                CommUtil.logDebug(MainPurchaseFragment.class.getSimpleName(), "0817--------SIGN_MAIN_PURCHASE_UPDATE--------initWebView()");
                String saveUrl = AppPrefs.getPurchaseUrl(getActivity());                
                CommUtil.logError(this.getClass().getSimpleName(), "发送更新消息 SPDAO 获取采购url:" +saveUrl);
                if (!TextUtils.isEmpty(saveUrl) && !saveUrl.equals(purchaseUrl))
                {
                    CommUtil.logError(this.getClass().getSimpleName(), "重新载入采购urlSp:"+saveUrl );
                    CommUtil.logError(this.getClass().getSimpleName(), "重新载入采购mUrl:"+purchaseUrl);
                    purchaseUrl = saveUrl;
                    loadPurchasePage();
                }     

                break;
            default:
                break;
        }
    }
}
