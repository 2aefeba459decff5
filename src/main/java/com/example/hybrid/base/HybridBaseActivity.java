/*
 * Base activity for hosting hybrid pages. onCreate finds the web view and error view, then wires
 * the web view client, the chrome client and a JavaScript bridge before any load. loadUrl is the
 * entry point for loading: it checks that the activity is alive, that the network is up and that
 * the url is non-empty. It also lets special urls be handled natively instead of loaded. On
 * failure the web view is hidden and the error view shows a no-network or network-error layout.
 */
package com.example.hybrid.base;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.example.hybrid.R;
import com.example.hybrid.action.HybridActionRightButton;
import com.example.hybrid.core.HybridAutoLoginManager;
import com.example.hybrid.core.HybridJsFunctionHelper;
import com.example.hybrid.core.HybridJsInterface;
import com.example.hybrid.core.HybridUrlFilter;
import com.example.hybrid.core.HybridWebChromeClient;
import com.example.hybrid.core.HybridWebViewClient;
import com.example.hybrid.interfaces.HybridWebViewListener;
import com.example.hybrid.utils.HybridCommUtil;
import com.example.hybrid.widget.HybridErrorView;
import com.example.hybrid.widget.HybridWebView;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;

public class HybridBaseActivity extends Activity implements HybridWebViewListener {

    protected HybridWebView mWebView;
    protected HybridErrorView mMHybridErrorView;

    protected HybridWebViewClient mWebViewClient;
    protected HybridWebChromeClient mCommonWebChromeClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hybrid_webview_activity);

        mWebView = (HybridWebView) findViewById(R.id.hybridWebView);
        mMHybridErrorView = (HybridErrorView) findViewById(R.id.hybridErrorView);

        // Must run before any loadUrl call, since loadUrl uses mWebViewClient.
        initConfig(mWebView);

    }

    protected void initConfig(WebView webView) {
        // The activity is passed as the listener, so client callbacks such as webViewError land in
        // this class or a subclass.
        mWebViewClient = new HybridWebViewClient(webView, this, this);
        mCommonWebChromeClient = new HybridWebChromeClient(this, this);

        //设置Web视图
        webView.setWebViewClient(mWebViewClient);
        webView.setWebChromeClient(mCommonWebChromeClient);
        // Exposes a HybridJsInterface instance to page scripts under the name JsWriteJourney.
        webView.addJavascriptInterface(new HybridJsInterface(), "JsWriteJourney");
    }

    /**
     * isFriday chooses whether cookies are synced and extra headers are sent with the request;
     * both branches first set the host filter from the tagged url.
     */
    protected void loadUrl(String url, boolean isFriday) {
        //防止网页加载慢的时候我们退出了界面，这个web控件还在加载，加载完后我们的H5回调运行安卓方法，就会报错
        if (isDestroyed()) {
            return;
        }
        // The order of the checks matters. With no network, only the no-network layout shows and
        // the url is never checked; an empty url shows the network error layout instead.
        if (judgeNetWork() && judgeNetworkError(url)) {
            if (!handleUrlBeforeLoad(url)) {
                return;
            }
            // Tagging happens after the special-url check, so handleUrlBeforeLoad sees the url as
            // it was passed in, while the host filter and the load use the tagged one.
            url = HybridCommUtil.addUrlTag(url, getApplicationContext());

            mWebView.setVisibility(View.VISIBLE);
            mMHybridErrorView.setErrorLayoutVisible(View.GONE);
            if (isFriday) {
                //同步Cookie
                HybridAutoLoginManager.getInstance(this).synCookies(url);
                mWebViewClient.setHostFilter(Uri.parse(url).getHost());
                mWebView.loadUrl(url, HybridAutoLoginManager.getInstance(this).getExtraHeader());
            } else {
                mWebViewClient.setHostFilter(Uri.parse(url).getHost());
                mWebView.loadUrl(url);
            }
        }
    }

    private boolean judgeNetWork() {

        if (HybridCommUtil.isNetworkAvailable(getApplicationContext())) {

        } else {
            mWebView.setVisibility(View.GONE);
            mMHybridErrorView.showNoNetworkLayout();
            return false;
        }
        return true;
    }

    private boolean judgeNetworkError(String url) {
        if (TextUtils.isEmpty(url)) {
            mWebView.setVisibility(View.GONE);
            mMHybridErrorView.showNetworkErrorLayout();
            return false;
        }
        return true;
    }

    @Override
    public boolean isDestroyed() {

        // Activity.isDestroyed exists only from API 17; older devices fall back to isFinishing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return super.isDestroyed();
        } else {
            return isFinishing();
        }
    }

    @Override
    public void setTitle() {
    }

    @Override
    public void webViewError() {
        mWebView.setVisibility(View.GONE);
        mMHybridErrorView.showNetworkErrorLayout();
    }

    @Override
    public void goBackClose(WebView webview) {
    }

    @Override
    public boolean openFileChooserCallBackLollipoPlus(ValueCallback<Uri[]> uploadMsg, String acceptType) {
        return true;
    }

    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> uploadFile, String acceptType) {

    }

    /**
     * Returns false when the url was handled natively and must not be loaded. Codes 256 to 259 act
     * and then finish the activity. Code 261 only shows a toast and keeps the activity open. Any
     * other code lets the load go on.
     */
    private boolean handleUrlBeforeLoad(String url) {
        switch (HybridJsFunctionHelper.urlDisposeType(url)) {
            case 256: {
                // Posts the same bean a page would send for a right button, with defaultShare 1
                // and the text set, before finishing.
                HybridActionRightButton.HybridParamRightButton hybridParamRightButton = new HybridActionRightButton.HybridParamRightButton();
                hybridParamRightButton.setDefaultShare(1);
                hybridParamRightButton.setText("分享");
                EventBus.getDefault().post(hybridParamRightButton);
                finish();
                return false;
            }
            case 257:
                HybridUrlFilter.goBackXxjsapiAction(HybridJsFunctionHelper.filterUrlAction(url), mWebView);
                finish();
                return false;
            case 258:
                HybridUrlFilter.goBackXxxltAction(HybridJsFunctionHelper.filterUrlAction(url), mWebView);
                finish();
                return false;
            case 259: {
                HybridCommUtil.telePhone(url, this);
                finish();
                return false;
            }
            case 261:
                Toast.makeText(getApplicationContext(), "格式不正确", Toast.LENGTH_SHORT).show();
                return false;
            default:
                break;
        }
        return true;
    }
}
