/*
 * Routes a hybrid WebView's navigation, page lifecycle and resource requests to the app's helpers.
 * shouldOverrideUrlLoading first captures the outgoing page title, then asks
 * MCHybridJsFunctionHelper for a type code and dispatches to page actions, the bridge filters, the
 * dialer, a browser chooser or a new MCHybridWebViewActivity. onPageStarted resets the title tool
 * and the right-hand view. onPageFinished injects scripts, notifies the listener and rewrites
 * target=_blank links so their clicks come back through shouldOverrideUrlLoading with a newtab:
 * prefix. Every resource request passes through interceptRequest to sync cookies before default
 * loading continues, and the title field is shared between getWebViewTitle and onPageFinished.
 */
package cncn.mochou.hybrid.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cncn.mochou.hybrid.interfaces.MCHybridWebViewListener;
import cncn.mochou.hybrid.ui.MCHybridWebViewActivity;
import cncn.mochou.hybrid.utils.MCHybridCommUtil;
import cncn.mochou.hybrid.utils.MCHybridMoreToolUtil;
import cncn.mochou.hybrid.utils.MCHybridStringUtils;
import cncn.mochou.hybrid.utils.MCHybridTitleToolUtil;
import cncn.mochou.hybrid.widget.MCHybridFilterDialog;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * webViewClient
 *
 * 处理js、重定向、WebUI加载的各个过程状态（开始、加载、结束、错误）
 *
 */
public class MCHybridWebViewClient extends WebViewClient {


    /** 当前Activity. */
    private Activity mActivity;

    /** 带WebViewClient的WebView对象. */
    private WebView mWebView;

    /** webview的过滤Host. */
    private String mFilterHost;

    /** 页面活动管理实例. */
    private MCHybridPageAction hybridPageAction;

    /** 弹出对话的处理实例. */
    private MCHybridFilterDialog dialog;

    /**webviewTitle*/
    private String title;

    /** webview监听事件. */
    private MCHybridWebViewListener webViewClientListening;

    /**
     * The listener must not be null, because onPageFinished and onReceivedError call it without a
     * check. hybridPageAction is the shared MCHybridPageAction singleton, so page actions and
     * script injection use the same instance as any other caller of getInstance.
     */
    public MCHybridWebViewClient(WebView webView, Activity activity,MCHybridWebViewListener webViewClientListening) {
        this.mWebView = webView;
        this.mActivity = activity;
        this.webViewClientListening=webViewClientListening;
        hybridPageAction = MCHybridPageAction.getInstance();
    }

    public void setHostFilter(String host) {
        this.mFilterHost = host;
    }

    /**
     * 处理Hybrid打开规则 ,区分是本地url or H5 url
     *
     * @return false和super都代表dispose
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Context context = view.getContext();
        Log.i("HybridWebViewClient", "shouldOverrideUrlLoading()----url: " + url);
        //获取webview标题
        getWebViewTitle(view, url);
        // The title is captured before dispatch, while view.getTitle() still reports the page
        // being left. Returning true means the URL was handled here and the WebView does not load
        // it. False, which is returned for any code not listed, lets the WebView load it itself.
        int type = MCHybridJsFunctionHelper.urlDisposeType(url);
        // 按 urlDisposeType 返回的类型码分发
        switch (type) {
            case 262:
                jumpToUC(url);
                return true;
            case 264:
                String newUrl = url.replace("newtab:", "");
                return hybridPageAction.pageAction(newUrl, view);
            case 260:
                return hybridPageAction.pageAction(url, view);
            case 259:
                MCHybridCommUtil.telePhone(url, context);
                return true;
            case 257:
                // Both handlers receive the action extracted by filterUrlAction. The xxxlt handler
                // is tried only when the xxjsapi one returns false, and its result is returned as
                // it is.
                boolean validate = MCHybridUrlFilter.goBackXxjsapiAction(MCHybridJsFunctionHelper.filterUrlAction(url), view);
                if (validate) return validate;
                return MCHybridUrlFilter.goBackXxxltAction(MCHybridJsFunctionHelper.filterUrlAction(url), view);
            case 258:
                return MCHybridUrlFilter.goBackXxxltAction(MCHybridJsFunctionHelper.filterUrlAction(url), view);
            case 265:
            case 272:
            case 273:
            case 274:
            case 275:
                // These codes open the URL in a new hybrid activity instead of the current
                // WebView, so true is returned to keep the current page.
                goToActivity(url, view);
                return true;
            default:
                break;
        }
        return false;
    }


    /**
     *  外部网页跳转
     * @param url
     * @param view
     */
    private void goToActivity(String url,WebView view){
        // The new activity receives the URL, login set to false and requestType set to native
        // under these bundle keys, and it is started from the WebView's context.
        Bundle bundle = new Bundle();
        bundle.putString("URL", url);
        bundle.putBoolean("login", false);
        bundle.putString("requestType", "native");
        MCHybridWebViewActivity.start(view.getContext(), bundle);
    }

    /**
     * 页面开始跳转状态
     */
    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        Log.i("HybridWebViewClient", "onPageStarted()----url: " + url);
        super.onPageStarted(webView, url, favicon);
        // Nothing is reset while the activity is finishing. The right-hand view is rebuilt only
        // when the URL contains none of the listed substrings, and each one is matched anywhere in
        // the URL, so a URL with search in its query also skips it.
        if (!mActivity.isFinishing()) {
            MCHybridTitleToolUtil.clearMap();
            if (!url.contains("order/index") && !url.contains("order/reserve") && !url.contains("member/login") && !url.contains("member/message") && !url.contains("search") && !url.contains("member/account_info")) {
                MCHybridMoreToolUtil.initRightView(url);
            }

        }
    }

    /**
     * 页面跳转结束
     */
    @Override
    public void onPageFinished(WebView webView, String url) {
        Log.i("HybridWebViewClient", "onPageFinished()----url: " + url);
        super.onPageFinished(webView, url);
        // Steps run in this order: scripts are injected, then title is emptied so the next
        // shouldOverrideUrlLoading can capture a fresh one, then the listener updates its back and
        // close state and, unless the activity is finishing, its title.
        hybridPageAction.injectScriptFile(mWebView);

        title="";
        webViewClientListening.goBackClose(webView);
        // The script run after this reaches only links present in the page at that moment. Each a
        // element with target _blank gets href set to 'newtab:'+href and target set to _self, so a
        // click stays in this WebView and reaches the newtab branch above.
        if (!mActivity.isFinishing())
            webViewClientListening.setTitle();
        //js 脚本 将 打开新标签 改成 当前页面打开，达到在当前页面在hybrid打开页面
        webView.loadUrl("javascript: var allLinks = document.getElementsByTagName('a'); " +
                "if (allLinks) {" +
                "var i;" +
                "for (i=0; i<allLinks.length; i++) {" +
                "var link = allLinks[i];" +
                "var target = link.getAttribute('target'); " +
                "if (target && target == '_blank') {" +
                "link.href = 'newtab:'+link.href;" +
                "link.setAttribute('target','_self');" +
                "}}}");

    }
    /**
     * 页面跳转出错
     */
    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        // The listener is told about errors only on API 19 and above; older devices get just the
        // default handling.
        if (android.os.Build.VERSION.SDK_INT>=19)webViewClientListening.webViewError();
    }

    /**
     * 页面跳转出错
     */
    @Override
    public void onReceivedHttpError(WebView webview, WebResourceRequest req, WebResourceResponse rr) {
        super.onReceivedHttpError(webview, req, rr);
    }

    /**
     * Each of the three overloads only feeds the URL to interceptRequest and then returns the base
     * class result, so no response is replaced here.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        interceptRequest(webView, url);
        return super.shouldInterceptRequest(webView, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        // A null request passes a null URL on to interceptRequest.
        interceptRequest(webView, webResourceRequest == null ? null : webResourceRequest.getUrl().toString());
        return super.shouldInterceptRequest(webView, webResourceRequest);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest, Bundle bundle) {
        interceptRequest(webView, webResourceRequest == null ? null : webResourceRequest.getUrl().toString());
        return super.shouldInterceptRequest(webView, webResourceRequest, bundle);
    }


    /**
     * Cookie sync is skipped when legalUrl returns a non-empty string or when the URL begins with
     * either bridge scheme. Every other URL has cookies synced through MCHybridAutoLoginManager
     * before the resource loads.
     */
    private void interceptRequest(WebView webView, String url) {
        if (!TextUtils.isEmpty(MCHybridStringUtils.legalUrl(url))) return;
        if (MCHybridJsFunctionHelper.urlStartsWith("xxjsapi://", url)) return;
        if (MCHybridJsFunctionHelper.urlStartsWith("xxxlt://", url)) return;
        MCHybridAutoLoginManager.getInstance(webView.getContext()).synCookies(url);
    }

    /**
     * 跳转  uc 浏览器
     * @param str
     */
    private void jumpToUC(String str){
        // Offers the URL through a system chooser to any app that handles ACTION_VIEW. The calling
        // branch returns true, so the WebView stays on its current page.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(str);
        intent.setData(content_url);
        mWebView.getContext().startActivity(Intent.createChooser(intent, "请选择浏览器"));
    }
    /**
     * 获取webview的title
     * @param view
     * @param url
     */
    private void getWebViewTitle(WebView view,String url) {
        // This runs only while title is empty, so at most one capture happens between two
        // onPageFinished calls. The current view title is stored and passed to
        // MCHybridTitleToolUtil only when getDefaultUrl yields a non-empty URL that
        // DefaultUrl.mapping accepts.
        if(TextUtils.isEmpty(title)){
            String newUrl = MCHybridUrlFilter.getDefaultUrl(url);
            Log.d("Tag","getWebViewTitle: ======="+view.getTitle());
            if(!TextUtils.isEmpty(newUrl)&&MCHybridConfig.DefaultUrl.mapping(newUrl)){
                title=view.getTitle();
                MCHybridTitleToolUtil.setStateTitle(title);
            }
        }
    }
}
