/*
 * Routes navigation and resource loading for the hybrid browser view. Each resource request may
 * trigger a cookie sync through HybridAutoLoginManager. Each URL the page tries to open is sorted
 * by HybridJsFunctionHelper.urlDisposeType into bridge actions, phone calls, page actions, an
 * external app chooser, or normal loading. onPageStarted shows a loading dialog and resets the
 * title map and right-side view. onPageFinished injects the script file, empties the title,
 * notifies the listener and dismisses the dialog. The title field links the two phases: it is
 * emptied at each page finish, so the next overridden URL reads the page title again.
 */
package com.example.hybrid.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.example.hybrid.R;
import com.example.hybrid.interfaces.HybridWebViewListener;
import com.example.hybrid.utils.HybridCommUtil;
import com.example.hybrid.utils.HybridMoreToolUtil;
import com.example.hybrid.utils.HybridStringUtils;
import com.example.hybrid.utils.HybridTitleToolUtil;
import com.example.hybrid.widget.HybridFilterDialog;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * WebViewClient类
 * <p>
 * 1，onPageStarted: 页面载入时回调自定义内容
 * <p>
 * 2, shouldOverrideUrlLoading: 所有load页面的行为都会拦截回调，页面重定向行为、form、href标签页面跳转、webview.load页面
 * <p>
 * 3，onPageFinished: 页面载入完成自定义内容
 */

public class HybridWebViewClient extends WebViewClient {
    private String mFilterHost;
    private WebView mWebView;
    private Activity mActivity;
    /**
     * Cached page title. While it is null or empty, getWebViewTitle may capture a new one.
     */
    private String title;
    /**
     * Built once in the constructor and reused for every load: shown in onPageStarted and
     * dismissed in onPageFinished.
     */
    private HybridFilterDialog dialog;
    private HybridPageAction hybridPageAction;
    private HybridWebViewListener webViewClientListening;

    public HybridWebViewClient(WebView webView, Activity activity, HybridWebViewListener webViewClientListening) {
        this.mWebView = webView;
        this.mActivity = activity;
        this.webViewClientListening = webViewClientListening;
        dialog = HybridFilterDialog.showDialog(mActivity, mActivity.getResources().getString(R.string.hybrid_loading));
        hybridPageAction = HybridPageAction.getInstance();
    }

    /**
     * @param host 设置过滤HOST
     */
    public void setHostFilter(String host) {
        this.mFilterHost = host;
    }

    /**
     * All three interception overloads pass the URL to interceptRequest and then return whatever
     * the base class returns, so the cookie step never supplies a response itself.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        interceptRequest(view, url);
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // A null request passes a null URL on to interceptRequest.
        interceptRequest(view, request == null ? null : request.getUrl().toString());
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request, Bundle bundle) {
        interceptRequest(view, request == null ? null : request.getUrl().toString());
        return super.shouldInterceptRequest(view, request, bundle);
    }

    /**
     * 自动登陆
     */
    private void interceptRequest(WebView view, String url) {
        if (!TextUtils.isEmpty(HybridStringUtils.legalUrl(url)) || HybridJsFunctionHelper.urlStartsWith("xxjsapi://", url) || HybridJsFunctionHelper.urlStartsWith("xxxlt://", url))
            return;
        HybridAutoLoginManager.getInstance(view.getContext()).synCookies(url);
    }

    /**
     * @param view 当跳转新的url时，由此方法处理，返回true，webview不跳转。返回false,webview继续执行url加载
     * @param url  The URL to be loaded.
     * @return Return {@code true} to cancel the current load
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Context context = view.getContext();
        Log.i("HybridWebViewClient", "shouldOverrideUrlLoading()----url: " + url);
        //获取并设置标题
        getWebViewTitle(view, url);
        // Any code from urlDisposeType that is not listed below falls through to return false, so
        // the view loads the URL itself.
        switch (HybridJsFunctionHelper.urlDisposeType(url)) {
            case 257:
                // The bridge action's result decides the outcome: true hands the URL to the base
                // class, and false is returned as it is.
                boolean flags = HybridUrlFilter.goBackXxjsapiAction(HybridJsFunctionHelper.filterUrlAction(url), view);
                if (flags)
                    return super.shouldOverrideUrlLoading(view, url);
                else
                    return flags;
            case 258:
                return HybridUrlFilter.goBackXxxltAction(HybridJsFunctionHelper.filterUrlAction(url), view);
            case 259:
                // The call is handled outside the view, so true stops the view from loading the
                // URL.
                HybridCommUtil.telePhone(url, context);
                return true;
            case 260:
                // The page action's own result decides whether the view continues loading.
                return hybridPageAction.pageAction(url, view);
            case 262:
                // Hands the URL to an external app and cancels loading in the view.
                jumpToUC(url);
                return true;
        }
        return false;
    }

    /**
     * Wraps an ACTION_VIEW intent for the URL in a chooser, so the user picks the app, and starts
     * it from the view's context.
     */
    private void jumpToUC(String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        mWebView.getContext().startActivity(Intent.createChooser(intent, "请选择浏览器"));
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.i("HybridWebViewClient", "onPageFinished()----url: " + url);
        super.onPageFinished(view, url);
        hybridPageAction.injectScriptFile(mWebView);
        // Emptying the title lets the next shouldOverrideUrlLoading call capture the new page's
        // title in getWebViewTitle.
        title = "";
        webViewClientListening.goBackClose(view);
        // The title update and dialog dismissal are skipped once the Activity is finishing, but
        // goBackClose above still runs.
        if (!mActivity.isFinishing()) {
            webViewClientListening.setTitle();
            dialog.dismiss();
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        Log.i("HybridWebViewClient", "onPageStarted()----url: " + url);
        super.onPageStarted(webView, url, bitmap);
        // Guarded so that no dialog is shown on a finishing Activity. The title map and right-side
        // view are reset before the new page renders.
        if (!mActivity.isFinishing()) {
            HybridTitleToolUtil.clearMap();
            dialog.show();
            HybridMoreToolUtil.initRightView();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Only API 19 and above report errors to the listener; on older releases this callback
        // ends after the base call.
        if (Build.VERSION.SDK_INT >= 19) {
            webViewClientListening.webViewError();
        }
    }


    /**
     * 获取title
     */
    private void getWebViewTitle(WebView webView, String url) {
        // Acts only while title is empty, so after one capture, later URLs keep that title until
        // onPageFinished clears it. URLs whose HybridUrlFilter.getDefaultUrl result is empty, or
        // is matched by HybridConfig.DefaultUrl.mapping, are skipped.
        if (TextUtils.isEmpty(title)) {
            String adUrl = HybridUrlFilter.getDefaultUrl(url);
            Log.d("Tag", webView.getTitle() + "==================================");
            if (!TextUtils.isEmpty(adUrl) && !HybridConfig.DefaultUrl.mapping(adUrl)) {
                title = webView.getTitle();
                HybridTitleToolUtil.setStateTitle(title);
            }
        }
    }

}
