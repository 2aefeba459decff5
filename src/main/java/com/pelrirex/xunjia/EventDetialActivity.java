/*
 * Shows an event page in a WebView under the event's title; the URL and the event both come from
 * the starting intent. setupViews sets the title from the EventData extra, then opens a progress
 * dialog and loads the mUrl extra. Network images stay blocked until the page finishes loading, at
 * which point they are unblocked and the dialog is dismissed. Load errors are shown through
 * AlertUtil, and back steps through the WebView's history before leaving.
 */
package com.pelrirex.xunjia;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.EventData;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.xinxin.tool.BaseActivity;

public class EventDetialActivity extends BaseActivity implements View.OnClickListener {
    private String url;
    private WebView webView;
    private AlertDialog loadingDialog;
    private EventData event;
    private TextView titleView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_event_detial);
        super.onCreate(savedInstanceState);
    }


    
    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onPageResume(EventDetialActivity.this, "EventDetialActivity");
    }
    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPagePause(EventDetialActivity.this, "EventDetialActivity");
    }
    
    /**
     * The null check covers a call made before initWebView has created the dialog.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // dismissLoading closes this dialog from onPageFinished.
        loadingDialog = AppUtils.showProgressDialog(this, "");
        // 设置webview优先级
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setJavaScriptEnabled(true);
        // Deferring network images lets the text render first. onPageFinished turns them back on.
        webView.getSettings().setBlockNetworkImage(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Scales WebView progress (0 to 100) to the window's 0 to 10000 range; for
                // example, 45 becomes 4500.
                setProgress(100 * newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                AlertUtil.showError(EventDetialActivity.this, "Load Error because " + description, webView);
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webView.getSettings().setBlockNetworkImage(false);
                dismissLoading();
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AppUtils.log("EventDetialActivity", "url = " + url);
                // Only logs. Returning the default result keeps navigation inside this WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }

        });
        
        webView.loadUrl(url);
    }

    private void loadContent() {
        showTitle();
    }

    private void showTitle() {
    	titleView.setText(event.title);
    }

    @Override
    public void initData() {
        // setupViews uses event and url as read here, so the starting intent must carry both.
        Intent i = getIntent();
        if (i != null) {
            url = i.getStringExtra("mUrl");
            event = (EventData) i.getSerializableExtra("event");
        }

    }

    @Override
    public void initViews() {
        webView = (WebView) findViewById(R.id.wvEventDetial);
        titleView = (TextView) findViewById(R.id.tvTitle);
    }

    @Override
    public void setupViews() {
		// The title is set before the page starts loading.
		loadContent();
        initWebView();
    }

    @Override
    public void initListeners() {
        findViewById(R.id.ivBack).setOnClickListener(this);

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first walks the page history; the activity finishes only when no history is
            // left. The key is consumed either way.
            if (webView.canGoBack()) {
                webView.goBack();
            }else{
                AppUtils.finishActivity(this);
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ivBack:
            AppUtils.finishActivity(this);
            break;
        default:
            break;
        }

    }
}
