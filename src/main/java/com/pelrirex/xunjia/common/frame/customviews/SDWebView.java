/*
 * Wraps a WebView and a ViewFlipper, inflated from sd_webview into a LinearLayout, around one
 * target URL. The URL starts as the recommend APK files path under ApiUrls.baseUrl and can be
 * replaced from XML or through setUrl. loadUrl loads the stored URL through the
 * WebviewInstrumentation wrapper. JavaScript, the app user agent and the WebViewClient are
 * installed only when setLoadListener runs, so pages loaded before that use the WebView defaults.
 * The client clears pageError when a page starts, sets it when the stored URL fails, and sends
 * link clicks either to the listener or to an external ACTION_VIEW activity.
 */
package com.pelrirex.xunjia.common.frame.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.WebviewInstrumentation;

/**
 * <br>类描述: 自带提供自己的SettingWebView
 */

@SuppressLint("SetJavaScriptEnabled")
@Instrumented
public class SDWebView extends LinearLayout implements View.OnClickListener {

    /**
     * Default target; unlike values given to setUrl, it does not pass through CommUtil.addUrlTag.
     */
    private String url = com.pelrirex.xunjia.common.frame.utils.ApiUrls.baseUrl + "/recommend/apk/files/";
    /**
     * Set when the stored url fails to load, and reset at each page start.
     */
    private boolean pageError = false;
    /**
     * Decides link handling in shouldOverrideUrlLoading; while it is null, every link is sent out
     * of the app as an ACTION_VIEW intent.
     */
    private UrlOverrideListener loadListener = null;
    ViewFlipper viewFlipper;
    WebView webView;
    private Context context;

    public WebView getWebView() {
        return webView;
    }

    public SDWebView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.sd_webview, this, true);
        bindViews();
        setupDefaults();
    }

    void bindViews() {
        webView = (WebView) findViewById(R.id.wvContent);
        viewFlipper = (ViewFlipper) findViewById(R.id.vfContent);
    }

    void setupDefaults() {
    }

    public SDWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.sd_webview, this, true);
        bindViews();
        setupDefaults();

        // 接收XML中传递过来的值
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.SDWebview);
        // Index 0 is the first attribute of the SDWebview styleable; when the XML does not set it,
        // getString returns null and that null goes to setUrl as is.
        String url = array.getString(0);
        setUrl(url);
        // TypedArrays are pooled, so this one is recycled once the value has been read.
        array.recycle();
    }

    public void setUrl(String url) {
        // loadUrl, the error check and the cache log all use this tagged value, not the raw
        // argument.
        this.url = CommUtil.addUrlTag(url);
    }

    public void loadUrl() {
        WebView webView = getWebView();

        String url = this.url;

        if (!(webView instanceof WebView))
            webView.loadUrl(url);
        else {
            // Loads through the instrumentation library's wrapper instead of calling
            // WebView.loadUrl directly.
            WebviewInstrumentation.loadUrl(webView, url);
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public WebSettings getWebSettings() {
        return webView.getSettings();
    }

    void logCacheMode() {
        CommUtil.logDebug("SDWebView", "Cache Mode: " + webView.getSettings().getCacheMode() + url);
    }

    /**
     * Installs a new WebViewClient each time it runs; setLoadListener calls it, so every listener
     * change also reapplies these settings.
     */
    void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        // Builds the agent from the WebView's current one through CommUtil.buildAppUserAgent, so a
        // second run starts from the string the first run built.
        webView.getSettings().setUserAgentString(CommUtil.buildAppUserAgent(context, webView.getSettings().getUserAgentString()));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                onPageStart();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                onPageLoaded();

                CommUtil.logDebug("SDWebView", "onPageFinished");

                logCacheMode();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                CommUtil.logDebug("SDWebView", "onReceivedError");
                // url here is the view's stored field, not a parameter, so a failure of any other
                // URL leaves pageError unchanged.
                if (failingUrl.equals(url))
                    pageError = true;

                logCacheMode();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                logCacheMode();
                // The listener's answer is returned unchanged: true keeps the WebView from loading
                // the link, false lets it load.
                if (loadListener != null)
                    return loadListener.shouldOverride(view, url);
                else {
                    Intent intent = new Intent(
                            Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the view's context
                    // is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                    // Returning true keeps the WebView on its current page while the link opens
                    // elsewhere.
                    return true;
                }
            }

        });
    }

    void onPageStart() {
        CommUtil.logDebug("SDWebView", "onStartLoadPage");
        pageError = false;
    }

    void onPageLoaded() {
        CommUtil.logDebug("SDWebView", "onPageLoadFinished");
        if (pageError) {
        }
    }

    public interface UrlOverrideListener {
        boolean shouldOverride(WebView view, String url);
    }

    /** The newer screens' (v3) name for the listener: shouldOverrideUrlLoading answers shouldOverride. */
    public interface LoadListener extends UrlOverrideListener {
        void onLoadFailed(String description);

        boolean shouldOverrideUrlLoading(WebView view, String url);

        /**
         * Bridges the two method names, so a LoadListener passed to setLoadListener is reached
         * through shouldOverride.
         */
        default boolean shouldOverride(WebView view, String url) { return shouldOverrideUrlLoading(view, url); }
    }

    /** Loads the stored url again. */
    public void reload() { loadUrl(); }

    /**
     * Accepts either interface; it is the only shown caller of setupWebView, so JavaScript and the
     * custom client take effect only after this call.
     */
    public void setLoadListener(UrlOverrideListener loadListener) {
        this.loadListener = loadListener;
        CommUtil.logDebug("SDWebView", "setLoadListener");
        setupWebView();
    }
}
