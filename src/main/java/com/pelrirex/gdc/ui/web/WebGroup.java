/*
 * Wraps a WebView with its settings, a loading indicator and an authenticated load sequence.
 * createView inflates the layout, runs configureWebView, shows the Loader and calls loadContent.
 * loadContent checks AppHolder.hasToken and passes through prepareUrl, which may fetch the user
 * and append accessToken and authenUserId to options.url before loadOrShowError loads the page or
 * shows the Loader's error state. Page, title and link events reach the PageListener and
 * UrlListener through the private WebClient and a WebChromeClient. Listener and intercept settings
 * can be given before or after createView: configureWebView copies the stored values into the
 * client it creates, and the setters also update a client that already exists.
 */
package com.pelrirex.gdc.ui.web;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelrirex.gdc.R;
import com.pelrirex.gdc.app.AppHolder;
import com.pelrirex.gdc.model.LoginInfo;
import com.pelrirex.gdc.network.ApiObservables;
import com.pelrirex.gdc.network.ResultSubscriber;
import com.pelrirex.gdc.exception.ApiException;
import com.pelrirex.gdc.ui.loading.Loader;
import com.pelrirex.gdc.util.AppLog;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.WebviewInstrumentation;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@Instrumented
public class WebGroup {
    /**
     * The inflating Context; WebActivity passes itself.
     */
    Context context;
    /**
     * Owns the loading and error states; its retry callback reruns loadContent.
     */
    Loader loadingHelper;
    public WebOptions options;
    private WebView webView;
    private boolean interceptEnabled;
    private boolean backKeyDisabled;
    WebClient client;
    /**
     * Kept here as well as in the client so a listener set before createView reaches the WebClient
     * built in configureWebView.
     */
    PageListener pageListener;
    private UrlListener urlListener;
    /**
     * Null until createView runs.
     */
    View rootView;

    public WebGroup(Context context, WebOptions options, Loader loader) {
        this.context = context;
        this.options = options;
        this.loadingHelper = loader;
    }

    public View createView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.group_web, null);
        webView = (WebView) rootView.findViewById(R.id.webview);
        if (getBackgroundRes() != 0) {
            webView.setBackgroundResource(getBackgroundRes());
        }
        // The retry listener is registered before loading starts so that an error shown by the
        // first attempt can already be retried.
        loadingHelper.setRetryListener(this::onRetry);
        configureWebView(webView);
        // Only turns the indicator on if the Loader is not already loading, so a second call does
        // not restart it.
        if (!loadingHelper.isLoading()) {
            loadingHelper.setLoading(webView, true);
        }
        loadContent();
        return rootView;
    }

    /**
     * The retry code is ignored; every retry shows loading and runs the full sequence again. After
     * a successful token append, options.url already contains accessToken, so a retry loads it
     * without fetching the user again.
     */
    private void onRetry(int retryCode) {
        if (loadingHelper != null) {
            loadingHelper.setLoading(webView, true);
        }

        loadContent();
    }


    public View getRootView() {
        return rootView;
    }

    public void loadContent() {
        // With no stored token the fixed state code is shown and neither the user fetch nor the
        // page load starts.
        if (!AppHolder.hasToken()) {
            loadingHelper.showState(65793);
        } else {
            prepareUrl(options, this::loadOrShowError);
        }
    }

    /**
     * errorCode is only read when loadRet is false; a failed user fetch passes its ApiException
     * code here.
     */
    private void loadOrShowError(boolean loadRet, int errorCode) {
        if (loadRet) {
            switch (options.contentType) {
                case URL:
                case FILE:
                    // The log masks the token value: the pattern stops at the next '&', so
                    // "p?accessToken=abc&x=1" is logged as "p?accessToken=***&x=1". String.valueOf
                    // keeps a null url from throwing here.
                    AppLog.log("WebGroup", "contentFrom.loadUrl(" +
                            String.valueOf(options.url).replaceAll("accessToken=[^&]*", "accessToken=***") + ")");
                    WebviewInstrumentation.loadUrl(webView, options.url, defaultHeaders());
                    break;
                case TEXT:
                    // For TEXT the url field holds the HTML markup itself, loaded with about:blank
                    // as its base address.
                    String data = options.url;
                    WebviewInstrumentation.loadDataWithBaseURL(webView, "about:blank", data, "text/html", "utf-8", null);
                    break;
            }
        } else {
            loadingHelper.showState(errorCode);
        }
    }

    /**
     * 0 means no background is set; subclasses return a drawable resource id to use one.
     */
    public int getBackgroundRes() {
        return 0;
    }

    @SuppressWarnings("deprecation")
    protected void configureWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // A textZoom of 0 is treated as 100 percent. Text zoom is only applied from API 14
            // upward.
            int textZoom = options.textZoom == 0 ? 100 : options.textZoom;
            webSettings.setTextZoom(textZoom);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // When zoomEnabled is false nothing is set here, so the WebView's own zoom defaults apply.
        if (options.zoomEnabled) {
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
        }
        // A new client is created on each call and is given the listeners stored so far; later
        // setter calls reach it through the client field.
        client = new WebClient();
        client.setPageListener(pageListener);
        client.setInterceptEnabled(interceptEnabled);
        client.setUrlListener(this::notifyUrlOpen);
        webView.setVerticalScrollBarEnabled(options.verticalScrollBar);
        webView.setHorizontalScrollBarEnabled(options.horizontalScrollBar);
        webView.setWebViewClient(client);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress is 0 to 100; only a full load hides the indicator, so a page that stops
                // early leaves the Loader showing.
                if (newProgress == 100) {
                    loadingHelper.setLoading(webView, false);
                    AppLog.log("WebGroup", "progress 100");
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (pageListener != null) {
                    pageListener.onTitleReceived(title);
                }
            }
        });

        // Final local copy so the anonymous key listener can reach this WebView.
        final WebView keyWebView = webView;
        webView.setOnKeyListener(new View.OnKeyListener() {
            // True after a back-key press has been turned into history navigation, so that the
            // next key event, normally the matching ACTION_UP, is also consumed instead of
            // reaching the activity.
            boolean keyHandled;

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return handleKey(keyCode, event);
            }

            public boolean handleKey(int keyCode, KeyEvent event) {
                // When backKeyDisabled is set, every key event is left to the activity; otherwise
                // a back press with history goes back in the page, and a back press with no
                // history returns false so the activity handles it.
                if (!backKeyDisabled) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && keyWebView.canGoBack()) {
                        keyWebView.goBack();
                        keyHandled = true;
                        return true;
                    } else if (keyHandled) {
                        keyHandled = false;
                        return true;
                    }
                }

                return false;
            }
        });
    }


    /**
     * Forwards intercepted link URLs from WebClient to the caller's listener; it drops them when
     * none is set.
     */
    private void notifyUrlOpen(String url) {
        if (urlListener != null) {
            urlListener.onUrlOpen(url);
        }

    }

    /**
     * Can be called before createView; the stored value is then picked up when configureWebView
     * builds the client.
     */
    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
        if (client != null) {
            client.setPageListener(pageListener);
        }
    }

    public void setUrlListener(UrlListener urlListener) {
        this.urlListener = urlListener;
    }

    public void setInterceptEnabled(boolean interceptEnabled) {
        this.interceptEnabled = interceptEnabled;
        if (client != null) {
            client.setInterceptEnabled(interceptEnabled);
        }

    }

    /**
     * Read by the key listener on each key event, so it takes effect without rebuilding the view.
     */
    public void setBackKeyDisabled(boolean disabled) {
        backKeyDisabled = disabled;
    }

    public WebView getWebView() {
        return webView;
    }

    public static interface PageListener {
        public void onPageFinished();

        public void onTitleReceived(String title);
    }

    public static interface UrlListener {
        void onUrlOpen(String url);
    }

    /**
     * Settings read by configureWebView and the load sequence. url is public because prepareUrl
     * and appendAccessToken rewrite it in place.
     */
    public static class WebOptions {
        public String url;
        private ContentType contentType;
        private int textZoom = 100;

        public void setForceRefresh(boolean forceRefresh) {
            this.forceRefresh = forceRefresh;
        }

        public boolean forceRefresh;
        private boolean zoomEnabled = false;
        private boolean verticalScrollBar = true;
        private boolean horizontalScrollBar = true;

        public WebOptions(ContentType contentType, String url) {
            this.url = url;
            this.contentType = contentType;
        }

        public void setTextZoom(int textZoom) {
            this.textZoom = textZoom;
        }

        public void setZoomEnabled(boolean enabled) {
            zoomEnabled = enabled;
        }

        public void setVerticalScrollBar(boolean vertical) {
            verticalScrollBar = vertical;
        }

        public void setHorizontalScrollBar(boolean horizontal) {
            horizontalScrollBar = horizontal;
        }
    }

    @Instrumented
    private static class WebClient extends WebViewClient {
        PageListener pageListener;
        UrlListener urlListener;
        private boolean interceptEnabled;

        public WebClient() {
        }

        public void setInterceptEnabled(boolean interceptEnabled) {
            this.interceptEnabled = interceptEnabled;
        }

        public void setUrlListener(UrlListener urlListener) {
            this.urlListener = urlListener;
        }

        public void setPageListener(PageListener pageListener) {
            this.pageListener = pageListener;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (pageListener != null) {
                pageListener.onPageFinished();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppLog.log("WebGroup", "shouldOverrideUrlLoading(" + url + ")");
            // With interception off, every link loads in the same WebView with the default
            // headers.
            if (!interceptEnabled) {
                Map<String, String> headers = defaultHeaders();
                WebviewInstrumentation.loadUrl(view, url, headers);
                return true;
            }
            // URLs for which UrlFilter.isNotGuwenUrl returns true also load in place even when
            // interception is on.
            if (UrlFilter.isNotGuwenUrl(url)) {
                Map<String, String> headers = defaultHeaders();
                WebviewInstrumentation.loadUrl(view, url, headers);
                return true;
            }
            // The remaining URLs go to the listener, except those starting with "tel"; these are
            // consumed and nothing opens.
            if (urlListener != null && !url.startsWith("tel")) {
                urlListener.onUrlOpen(url);
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            AppLog.log("WebGroup", "onReceivedError(" + view + "," + errorCode + "," + description + "," + failingUrl + ")");
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // the default implementation cancels the load
            super.onReceivedSslError(view, handler, error);
            AppLog.log("WebGroup", "onReceivedError(sslError:" + error.getUrl());
        }
    }

    /**
     * The integer code is stored with each constant; the load path switches on the constant
     * itself.
     */
    public enum ContentType {
        FILE(0),
        URL(1),
        TEXT(2);

        ContentType(int code) {
            this.code = code;
        }

        int code;
    }


    /**
     * Sends the device's default language so the server can localise the page; for an English
     * locale the header value is "en". A new map is built on each call.
     */
    public static Map<String, String> defaultHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept-Language", Locale.getDefault().getLanguage());
        return headers;
    }

    /**
     * success selects loading or the error state; code is 0 on success and otherwise the error
     * state to show.
     */
    private interface LoadCallback {
        void onLoadResult(boolean success, int code);
    }

    /**
     * A URL that already carries accessToken loads as is, and TEXT content loads directly; a URL
     * without one, and FILE content, go through the user fetch first. An empty or null URL becomes
     * "" and no callback is made, so nothing is loaded.
     */
    private void prepareUrl(final WebOptions options, final LoadCallback callback) {
        if (options.contentType == ContentType.URL) {
            if (TextUtils.isEmpty(options.url)) {
                options.url = "";
            } else if (options.url.contains("accessToken=")) {
                AppLog.log("WebGroup", "accessToken is exist!");
                callback.onLoadResult(true, 0);
            } else {
                appendAccessToken(options, callback);
            }
        } else if (options.contentType == ContentType.TEXT) {
            callback.onLoadResult(true, 0);
        } else {
            appendAccessToken(options, callback);
        }

    }

    private void appendAccessToken(final WebOptions options, final LoadCallback callback) {
        // wrapWithRetry retries the fetchUser request; only its final failure reaches onFailure,
        // and the ApiException code then becomes the Loader's error state.
        ApiObservables.wrapWithRetry(ApiObservables.fetchUser()).subscribe(new ResultSubscriber<LoginInfo>() {

            @Override
            public void onBegin() {
            }

            @Override
            public void onFailure(ApiException e) {
                callback.onLoadResult(false, e.code);
            }

            @Override
            public void onSuccess(LoginInfo info) {
                String flag;
                // The separator depends on whether a query is already present: "page" becomes
                // "page?accessToken=T&authenUserId=U", and "page?a=1" becomes
                // "page?a=1&accessToken=T&authenUserId=U".
                if (options.url.contains("?")) {
                    flag = "&";
                } else {
                    flag = "?";
                }
                options.url += (flag + "accessToken=" + info.accessToken + "&authenUserId=" + info.authenUserId);
                callback.onLoadResult(true, 0);
            }
        });
    }
}
