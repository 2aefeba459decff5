/*
 * Opens a page in a WebView and turns its navigation into a QQ hand-off: a chat link is passed to
 * an outside app through ACTION_VIEW, while shang.qq.com pages and non-http schemes copy the QQ
 * number to the clipboard and close. createIntent writes the URL and QQ number as extras, and
 * getIntentData reads them back; initContent then clears qqOpened, configures the WebView and
 * loads the URL. The WebViewClient never acts directly but posts messages to handler, which does
 * the copy, launch and finish. qqOpened, set when a chat link is seen, stops the copy once a
 * launch has been tried.
 */
package com.pelrirex.xunjia;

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

import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.Analytics;
import com.xinxin.tool.BaseActivity;

/**
 * 跳转到QQ会话页面
 */
public class JumpToQQActivity extends BaseActivity  {

    private String url;
    private WebView webView;
    private String qqNumber;
    /**
     * Set true as soon as a chat link is intercepted; message 1 reads it to skip the clipboard
     * copy and only finish.
     */
    private boolean qqOpened ;

    /**
     * Built with the no-argument constructor while the activity is constructed, so it is bound to
     * that thread's Looper and handleMessage runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    //复制QQ号
                    if (!qqOpened) {
                        AppUtils.copyToClipboard(JumpToQQActivity.this, qqNumber);
                        Toast.makeText(JumpToQQActivity.this, R.string.business_copy_qq_successed, Toast.LENGTH_SHORT).show();
                    }
                    finish();
                    break;
                case 2:
                    //用QQ打开会话，打不开时改为复制QQ号
                    try {
                        String url = (String) msg.obj;
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        webView.stopLoading();
                        finish();
                    } catch (ActivityNotFoundException e) {
                        handler.sendEmptyMessage(1);
                    }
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
        Analytics.onPageStart(this, "JumpToQQActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.stopLoading();
        Analytics.onPageEnd(this, "JumpToQQActivity");
    }

    /**
     * The extra keys "mUrl" and "qq" must match the ones read in getIntentData.
     */
    public static Intent createIntent(Context context, String url, String qq) {
        Intent intent = new Intent(context, JumpToQQActivity.class);
        intent.putExtra("mUrl", url);
        intent.putExtra("qq", qq);
        return intent;
    }

    /**
     * 初始化webview，支持Js
     * 执行过程中，屏蔽图像显示
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setJavaScriptEnabled(true);
        // Network images stay blocked while the page loads and are unblocked again in
        // onPageFinished.
        webView.getSettings().setBlockNetworkImage(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // WebView reports 0–100 but Activity.setProgress expects 0–10000, so 40 becomes
                // 4000.
                JumpToQQActivity.this.setProgress(newProgress * 100);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                AppUtils.debugLog("JumpToQQActivity", "onReceivedError failingUrl = " + failingUrl);
                // Unlike the link routing, a load error only shows an alert and does not finish
                // the activity.
                AlertUtil.showAlert(JumpToQQActivity.this, "Load Error because " + description, webView);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                AppUtils.debugLog("JumpToQQActivity", "onPageFinished url = " + url);
                super.onPageFinished(view, url);
                /**
                 * 加载结束后启用图片显示
                 * */
                webView.getSettings().setBlockNetworkImage(false);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AppUtils.debugLog("JumpToQQActivity", "shouldOverrideUrlLoading url = "
                        + url);
                if (url.contains("mqqwpa://im/chat?")) {
                    qqOpened = true;
                    Message msg = new Message();
                    msg.obj = url;
                    msg.what = 2;
                    handler.sendMessage(msg);
                } else if (url.startsWith("http") ||
                        url.startsWith("https")) {
                    if (url.contains("shang.qq.com")) {
                        handler.sendEmptyMessage(1); //复制QQ号
                    } else {
                        return super.shouldOverrideUrlLoading(view, url);
                    }

                } else {
                    handler.sendEmptyMessage(1); //复制QQ号
                }
                // Returning true stops the WebView from loading the URL itself, since the handler
                // has taken over.
                return true;
            }
        });
    }

    private void openUrl(String url) {
        loadUrl(url);
    }

    private void loadUrl(String url) {
        webView.loadUrl(url);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back closes the activity at once instead of stepping back through WebView history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }


    /**
     * 获取数据
     */
    @Override
    public void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            url = (String) intent.getStringExtra("mUrl");
            qqNumber = intent.getStringExtra("qq");
        }
    }

    /**
     * 控件实例化
     */
    @Override
    public void findViews() {
        webView =
                (WebView) findViewById(R.id.wvEventDetial);
    }

    @Override
    public void initContent() {
        // Cleared before setup so a new load starts with the copy enabled.
        qqOpened = false;
        setupWebView();
        openUrl(url);
    }

    @Override
    public void setListeners() {
        findViewById(R.id.rlMain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
