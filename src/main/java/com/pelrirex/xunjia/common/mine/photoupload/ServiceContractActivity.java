/*
 * Displays a page from a URL in a WebView behind a loading dialog. initParams reads the URL from
 * the "mUrl" extra and formats it, initViews finds the WebView, and initData configures it and
 * starts the load. Network images stay blocked until a page finishes, and then the block is lifted
 * and the dialog dismissed. The back key and the back button both leave through AppUtils.goBack.
 */
package com.pelrirex.xunjia.common.mine.photoupload;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.WebviewInstrumentation;

@Instrumented
public class ServiceContractActivity extends BaseActivity implements
        View.OnClickListener {

    private WebView webView;
    private String url;
    private AlertDialog loadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_service_contract);
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The page name starts here and ends in onPause, so the two must stay paired.
        Analytics.onPageStart(this, "NewDetialActivity");
    }
    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPageEnd(this, "NewDetialActivity");
    }
    public static Intent newIntent(Context context, String url) {
        Intent intent = new Intent(context, ServiceContractActivity.class);
        // The "mUrl" key must match the one initParams reads.
        intent.putExtra("mUrl", url);
        return intent;
    }
    private void dismissLoading() {
        // The field is not cleared, and onPageFinished can run once per finished page, so dismiss
        // may be called again on an already closed dialog.
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // Shown before the load starts and dismissed in onPageFinished.
        loadingDialog = AppUtils.showLoadingAlert(this, "");
        webView.getSettings().setJavaScriptEnabled(true);
        // Images load only after onPageFinished lifts this block.
        webView.getSettings().setBlockNetworkImage(true);
        webView.getSettings().setUserAgentString(
                AppUtils.buildUserAgent(getApplicationContext(), webView
                        .getSettings().getUserAgentString()));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // WebView reports progress from 0 to 100, while Activity.setProgress takes 0 to
                // 10000, so 50 becomes 5000.
                setProgress(progress * 100);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // The error text is shown as an alert anchored to the WebView.
                ToastUtils2.showAlertText(ServiceContractActivity.this,
                        "Load Error because " + description, webView);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                AppUtils.logDebug("ServiceContractActivity",
                        "url = " + url);
                webView.getSettings().setBlockNetworkImage(false);
                dismissLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AppUtils.logDebug("ServiceContractActivity",
                        "url = " + url);
                // Each navigation is logged, and the base class's answer is returned, so the
                // WebView loads the URL itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        WebView webView1 = webView;
        String url1 = url;
        // A non-null WebView always takes the else branch and loads through
        // WebviewInstrumentation.loadUrl.
        if (!(webView1 instanceof WebView))
            webView1.loadUrl(url1);
        else
            WebviewInstrumentation.loadUrl(webView1,url1);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppUtils.goBack(this);
            // Returning true consumes the key, so the base class does not handle it too.
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }


    @Override
    public void onClick(View v) {
        // ivBack is the only view with this listener that has an action.
        switch (v.getId()) {
            case R.id.ivBack:
                AppUtils.goBack(this);
                break;
            default:
                break;
        }
    }



    @Override
    public void initParams() {
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("mUrl");
            // If the intent is null, url stays null.
            url = AppUtils.formatUrl(url);
        }
    }

    @Override
    public void initViews() {
        webView = (WebView) findViewById(R.id.wvServiceContract);
    }

    @Override
    public void initData() {
        initWebView();
    }

    @Override
    public void initListeners() {
        findViewById(R.id.ivBack).setOnClickListener(this);
    }

}
