/*
 * Shows a given web page in a WebView and watches where it tries to navigate, so that a chat link
 * can be handed off to another app. Links that match the chat scheme are opened with an
 * ACTION_VIEW intent. A non-web scheme or one particular host closes the screen instead, and any
 * other http(s) link loads normally. Each of these outcomes is posted to the handler, which also
 * shares the qqOpened flag with the WebViewClient. initParams supplies url, initViews supplies
 * webView, and initData needs both to have run before it sets up and loads the page.
 */
package com.pelrirex.xunjia.common.frame.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.WebviewInstrumentation;

@SuppressWarnings("deprecation")
@Instrumented
public class JumpToQQActivity extends BaseActivity {
    private WebView webView;
    private String url, qqNumber;
    /**
     * Set to true once a chat link is intercepted. While it is true, message 1 only finishes and
     * does not copy qqNumber. initData resets it to false before each load.
     */
    private boolean qqOpened;
    /**
     * Message 1 is the fallback: unless a chat link was already opened, it copies qqNumber to the
     * clipboard, shows a toast and then finishes. Message 2 carries a URL in msg.obj and opens it
     * with the system. Because messages are queued, the work runs after shouldOverrideUrlLoading
     * has returned.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (!qqOpened) {
                        AppUtils.copyToClipboard(JumpToQQActivity.this, qqNumber);
                        Toast.makeText(JumpToQQActivity.this, R.string.business_copy_qq_successed, Toast.LENGTH_SHORT).show();
                    }
                    finish();
                    break;
                case 2:
                    try {
                        String jumpUrl = (String) msg.obj;
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jumpUrl));
                        JumpToQQActivity.this.startActivity(intent);
                        webView.stopLoading();
                        finish();
                    } catch (ActivityNotFoundException e) {
                        handler.sendEmptyMessage(1);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_jump_qq);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onPageResume(this, "JumpToQQActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any page load still running while the screen is in the background, so navigation
        // callbacks do not fire after it has been left.
        webView.stopLoading();
        Analytics.onPagePause(this, "JumpToQQActivity");
    }

    /**
     * The extra keys "mUrl" and "qq" must match the keys that initParams reads.
     */
    public static Intent createIntent(Context context, String url, String qq) {
        Intent i = new Intent(context, JumpToQQActivity.class);
        i.putExtra("mUrl", url);
        i.putExtra("qq", qq);
        return i;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBlockNetworkImage(true); //首先不加载图片，等加载完成事件再加载

        //添加userAgent
        webView.getSettings().setUserAgentString(AppUtils.buildUserAgent(getApplicationContext(), webView.getSettings().getUserAgentString()));
        webView.setWebChromeClient(new WebChromeClient() {
            @SuppressLint("NewApi")
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                super.onProgressChanged(view, newProgress);
                // Window progress runs from 0 to 10000 while WebView reports 0 to 100, so a value
                // of 50 becomes 5000.
                setProgress(newProgress * 100);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                AppUtils.logDebug("JumpToQQActivity", "onReceivedError failingUrl = " + failingUrl);
                ToastUtils2.showAlert(JumpToQQActivity.this, "Load Error because " + description, webView);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                AppUtils.logDebug("JumpToQQActivity", "onPageFinished url = " + url);
                super.onPageFinished(view, url);
                webView.getSettings().setBlockNetworkImage(false); //page 加载完成才加载图片
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean flag;
                AppUtils.logDebug("JumpToQQActivity", "shouldOverrideUrlLoading url = " + url);
                if (url.contains("mqqwpa://im/chat?")) {
                    qqOpened = true;
                    Message msg = new Message();
                    msg.obj = url;
                    msg.what = 2;
                    handler.sendMessage(msg);

                    flag = true;

                } else if (url.startsWith("http") || url.startsWith("https")) {
                    if (url.contains("shang.qq.com")) {
                        handler.sendEmptyMessage(1);

                        flag = true;

                    } else {
                        flag = super.shouldOverrideUrlLoading(view, url);
                    }


                } else {
                    handler.sendEmptyMessage(1);

                    flag = true;
                }

                return flag;
            }

        });

    }

    private void loadPage(String url) {
        loadUrl(url);
    }

    private void loadUrl(String url) {
        // webView is declared as a WebView, so for any non-null value this check is true and the
        // load goes through WebviewInstrumentation.loadUrl.
        if (!(webView instanceof WebView)) {
            webView.loadUrl(url);
        } else {
            WebviewInstrumentation.loadUrl(webView, url);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key-up and closes the screen at once, without stepping back through
        // the WebView history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void initParams() {
        Intent in_data = getIntent();
        if (in_data != null) {
            url = in_data.getStringExtra("mUrl");
            // The raw extra is normalized by AppUtils.formatUrl before loadPage uses it.
            url = AppUtils.formatUrl(url);
            qqNumber = in_data.getStringExtra("qq");
        }
    }

    @Override
    public void initViews() {
        webView = (WebView) findViewById(R.id.wvEventDetial);

    }

    @Override
    public void initData() {
        qqOpened = false;
        setupWebView();
        loadPage(url);
    }

    @Override
    public void initListeners() {
        // A tap anywhere on the root layout closes the screen.
        findViewById(R.id.rlMain).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                JumpToQQActivity.this.finish();
            }
        });
    }
}
