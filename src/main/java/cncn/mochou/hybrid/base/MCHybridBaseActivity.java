/*
 * Hosts a hybrid web page. onCreate inflates the layout, attaches a web view client, a chrome
 * client and a JavaScript bridge object to the custom web view, then enables left-edge swipe-back.
 * loadUrl runs a chain of guards (destroyed, no network, empty URL, special URL schemes) and only
 * then shows the web view, hides the error view, records the URL's host on the client and loads
 * the page. The no-network, empty-URL and webViewError paths hide the web view and show an error
 * layout, and a successful load reverses that. The remaining listener callbacks are empty hooks.
 */
package cncn.mochou.hybrid.base;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cncn.mochou.R;
import cncn.mochou.hybrid.action.MCHybridActionRightButton;
import cncn.mochou.hybrid.core.MCHybridAutoLoginManager;
import cncn.mochou.hybrid.core.MCHybridConstant;
import cncn.mochou.hybrid.core.MCHybridJsFunctionHelper;
import cncn.mochou.hybrid.core.MCHybridJsInterface;
import cncn.mochou.hybrid.core.MCHybridUrlFilter;
import cncn.mochou.hybrid.core.MCHybridWebChromeClient;
import cncn.mochou.hybrid.core.MCHybridWebViewClient;
import cncn.mochou.hybrid.interfaces.MCHybridWebViewListener;
import cncn.mochou.hybrid.utils.MCHybridCommUtil;
import cncn.mochou.hybrid.widget.MCHybridErrorView;
import cncn.mochou.hybrid.widget.MCHybridWebView;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Activity基类.
 * <p/>
 * 自定义webview，处理错误提示头部，继承自此类
 */

public class MCHybridBaseActivity extends SwipeBackActivity implements MCHybridWebViewListener {

    /*滑动返回OR手势监听*/
    protected SwipeBackLayout swipeBackLayout;
    /*自定义webView*/
    protected MCHybridWebView mWebView;
    /*自定义webViewClient*/
    protected MCHybridWebViewClient mWebViewClient;
    /*自定义webViewChromeClient*/
    protected MCHybridWebChromeClient mCommonWebChromeClient;
    /*自定义错误提示View*/
    protected MCHybridErrorView mMHybridErrorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mc_hybrid_webview_activity);
        mWebView = (MCHybridWebView) findViewById(R.id.mc_hybridWebView);
        mMHybridErrorView = (MCHybridErrorView) findViewById(R.id.mc_hybridErrorView);

        // Must run after both findViewById calls, because the clients are built around mWebView
        // and both receive this activity as their listener.
        initConfig(mWebView);

        /*左边缘侧滑返回*/
        setSwipeBackEnable(true);
        swipeBackLayout = getSwipeBackLayout();
        // Only a swipe that starts at the left edge triggers the back gesture.
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
    }

    /**
     * 自定义webView初始配置.
     *
     * @param web MCHybridWebView
     */
    private void initConfig(MCHybridWebView web) {
        mWebViewClient = new MCHybridWebViewClient(web, this, this);
        mCommonWebChromeClient = new MCHybridWebChromeClient(this, this);
        web.setWebViewClient(mWebViewClient);
        web.setWebChromeClient(mCommonWebChromeClient);
        // Page scripts reach the MCHybridJsInterface methods through the global name held in
        // MCHybridConstant.JS_INTERFACE.
        web.addJavascriptInterface(new MCHybridJsInterface(), MCHybridConstant.JS_INTERFACE);
    }

    /**
     * 加载URL.
     * 判断网络 -> 判断URL是否异常 -> 处理导航逻辑
     * -> 是否需要使用cookies -> 处理host关联
     *
     * @param url URL  synCookies 是否使用Cookies
     */
    protected void loadUrl(String url, boolean synCookies) {
        // Each guard returns false after handling its own case (showing an error layout, dialing,
        // dispatching an action or closing), so the first failing check ends the load. The network
        // check runs before the empty-URL check, so with no network an empty URL shows the
        // no-network layout.
        if (isDestroyed()) return;
        /*判断网络状态*/
        if (!judgeNetWork()) return;
        /*判断url异常*/
        if (!judgeNetworkError(url)) return;
        /*根据url配置调整导航设置*/
        if (!handleUrlBeforeLoad(url)) return;

        mWebView.setVisibility(View.VISIBLE);
        mMHybridErrorView.setErrorLayoutVisible(View.GONE);

        // Both branches set the host filter and load the page. The only difference is that the
        // cached session cookie is written for this URL first, which has to happen before loadUrl
        // so the request can carry it.
        if (synCookies) {
            MCHybridAutoLoginManager.getInstance(this).synCookies(url);
            mWebViewClient.setHostFilter(Uri.parse(url).getHost());
            mWebView.loadUrl(url);
        } else {
            mWebViewClient.setHostFilter(Uri.parse(url).getHost());
            mWebView.loadUrl(url);
        }
    }

    /**
     * 处理加载url之前的逻辑
     * @param url
     * @return 是否需要加载这个链接
     */
    private boolean handleUrlBeforeLoad(String url) {
        // Classifying the URL can also save share or go-back callback data as a side effect. Those
        // URLs return 0 and fall through to default, so they are still loaded.
        int typeUrlOrder = MCHybridJsFunctionHelper.urlDisposeType(url);
        switch (typeUrlOrder) {
            case 259: // tel:
                MCHybridCommUtil.telePhone(url, this);
                // After handing the number to the dialer, the activity closes without loading
                // anything.
                finish();
                return false;
            // Only this case keeps the activity open: it shows a toast and loads nothing.
            case 261: // 格式错误
                Toast.makeText(getApplicationContext(), "格式不正确", Toast.LENGTH_SHORT).show();
                return false;

            case 257: // xxjsapi://
                // The action string is decoded first when it starts with the share prefix, then
                // dispatched against the current web view before the activity finishes.
                MCHybridUrlFilter.goBackXxjsapiAction(MCHybridJsFunctionHelper.filterUrlAction(url), mWebView);
                finish();
                return false;

            case 258: // xxxlt://
                MCHybridUrlFilter.goBackXxxltAction(MCHybridJsFunctionHelper.filterUrlAction(url), mWebView);
                finish();
                return false;

            case 256: // 显示分享按钮
                // Posts a right-title-button event on the default EventBus, with default share set
                // to 1 and the text 分享, then closes the activity.
                MCHybridActionRightButton.MCHybridParamRightButton tagRight = new MCHybridActionRightButton.MCHybridParamRightButton();
                tagRight.setDefaultShare(1);
                tagRight.setText("分享");
                EventBus.getDefault().post(tagRight);
                finish();
                return false;

            default:
                return true;
        }
    }

    /**
     * Web前网络判断
     */
    private boolean judgeNetWork() {
        if (!MCHybridCommUtil.isNetworkAvailable(getApplicationContext())) {
            mWebView.setVisibility(View.GONE);
            mMHybridErrorView.showNoNetworkLayout();

            return false;
        }
        return true;
    }

    /**
     * Web前URL判断
     *
     * @param url
     */
    private boolean judgeNetworkError(String url) {
        if (TextUtils.isEmpty(url)) {
            mWebView.setVisibility(View.GONE);
            mMHybridErrorView.showNetworkErrorLayout();
            return false;
        }
        return true;
    }

    /**
     * Activity是否被销毁
     */
    @Override
    public boolean isDestroyed() {
        // isDestroyed exists in the framework only from API 17; on older versions finishing is the
        // closest available signal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return super.isDestroyed();
        }
        return isFinishing();
    }

    /*实现部分WebView回调方法,具体说明见MCHybridWebViewListener*/
    @Override
    public void setTitle() {

    }

    @Override
    public void goBackClose(WebView webView) {

    }

    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {

    }

    @Override
    public boolean openFileChooserCallBackLollipoPlus(ValueCallback<Uri[]> valueCallback, String acceptType) {
        return true;
    }


    /**
     * webview组件会回调此方法
     */
    @Override
    public void webViewError() {
        // Called by the web view components when a load fails; swaps the page for the
        // network-error layout, the same layout used for an empty URL.
        mWebView.setVisibility(View.GONE);
        mMHybridErrorView.showNetworkErrorLayout();
    }

}
