/*
 * Shows a web page inside a WebView and, once that page follows a link holding a number, opens a
 * chat with the user of that id and closes. initData sets up the WebView, then reloadIfExpired
 * either fetches a new auto-login token (last login over two minutes ago) or reuses the stored
 * one. loadSignedUrl then wraps jumpUrl in a signed auto-login address. shouldOverrideUrlLoading
 * stores the peer id in peerUid, which buildParams and chatCallback read later. Load errors and
 * failed info requests end the screen with RESULT_OK.
 */
package com.pelrirex.xunjia.common.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.PersonalInfo;
import com.pelrirex.xunjia.common.frame.http.HttpRequest.HttpCallback;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.openudid.OpenUdid;
import com.pelrirex.xunjia.common.frame.data.prefs.UserStore;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.entities.autologin.AutoLoginToken;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.SignUtils;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.WebviewInstrumentation;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Instrumented
public class MsgSystemJumpActivity extends BaseActivity {

    /**
     * Found in initViews; initWebView and onPause use it, so initViews has to run before initData.
     */
    private WebView webView;

    /**
     * Sends the HTTP requests; startAutoLogin replaces the instance that initData created, and
     * shouldOverrideUrlLoading uses whichever one is current.
     */
    private LoadingDialog request;
    // 跳转的地址
    private String jumpUrl;
    private TextView loadingTitle;

    // 對方的id
    private String peerUid;

    /**
     * 调用此方法，封装intent跳转
     *
     * @param context 上下文
     * @param url     链接地址
     * @return Intent对象
     */
    public static Intent createIntent(Context context, String url) {
        // The "mUrl" extra is the key initParams reads back into jumpUrl, so both places must use
        // the same key.
        Intent intent = new Intent(context, MsgSystemJumpActivity.class);
        intent.putExtra("mUrl", url);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is in place before the base class's
        // creation logic runs.
        setContentView(R.layout.activity_jump_qq);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any load still running so no more WebView callbacks start while the screen is
        // hidden.
        webView.stopLoading();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setJavaScriptEnabled(true);
        // Network images stay blocked until onPageFinished lifts the block, so page text shows
        // first.
        webView.getSettings().setBlockNetworkImage(true);

        webView.getSettings().setUserAgentString(
                AppUtils.buildUserAgent(
                        getApplicationContext(),
                        webView.getSettings().getUserAgentString()
                )
        );

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Activity.setProgress expects 0 to 10000, so WebView's 0 to 100 is scaled, e.g.
                // 45 becomes 4500.
                setProgress(newProgress * 100);
            }

        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
                AppUtils.log("MsgSystemJumpActivity", "onReceivedError failingUrl = " + failingUrl);
                // Any load error closes the screen with RESULT_OK, the same result a successful
                // run gives.
                finishWithResult();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                AppUtils.log("MsgSystemJumpActivity", "onPageFinished url = " + url);
                super.onPageFinished(view, url);
                webView.getSettings().setBlockNetworkImage(false);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AppUtils.log("MsgSystemJumpActivity", "shouldOverrideUrlLoading url = " + url);
                String expression = "[0-9]+";
                Pattern pattern = Pattern.compile(expression);
                Matcher matcher = pattern.matcher(url);

                while (matcher.find()) {
                    peerUid = matcher.group();
                    // A [0-9]+ match is never empty, so the first match always wins; returning
                    // true stops the WebView from opening the link while the info request runs.
                    if (!TextUtils.isEmpty(peerUid)) {
                        // 先加载PersonalInfo
                        request.sendRequest(ApiUrls.baseUrl + ApiUrls.personalInfoPath, buildParams(DataType.GetType), chatCallback, true, false);
                        return true;
                    }
                }

                // A URL with no digits is left to the default WebView handling.
                return super.shouldOverrideUrlLoading(view, url);
            }

        });
    }

    /**
     * Handles the personal-info reply for peerUid; only onSuccess opens a chat, and every other
     * outcome finishes with RESULT_OK.
     */
    private HttpCallback chatCallback = new HttpCallback() {
        @Override
        public void onError(int requestId) {
            finishWithResult();
        }

        @Override
        public void onSuccess(String jsonString) {
            PersonalInfo user = AppUtils.fromJson(jsonString, PersonalInfo.class);
            // 弹出聊天窗口并设定为发消息
            Intent intent = MessageChatAcitivty.createIntent(MsgSystemJumpActivity.this, peerUid
                    , user.data.name, user.data.authFlag, user.data.relation);
            // The chat screen gets the peer's name, auth flag and relation taken from the parsed
            // PersonalInfo data.
            AppUtils.startActivity(MsgSystemJumpActivity.this, intent);

            finish();
        }

        @Override
        public void onFailure(int requestId) {
            finishWithResult();
        }

        @Override
        public void onException(Exception exception) {
            finishWithResult();
        }

        @Override
        public void onNoResponse() {
            finishWithResult();
        }
    };

    private void finishWithResult() {
        // RESULT_OK is set on both error and success paths, so a caller cannot tell them apart
        // from the result code.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 重新加载链接 若Session过期则会再次登录并更新链接Token
     */
    private void reloadIfExpired(final String url) {

        // With no current user nothing is loaded and the WebView stays blank.
        if (UserSession.currentUser != null) {
            long last_login_time = UserStore.getLastLoginTime(this, UserSession.currentUser.uid);
            // 120000 ms is two minutes; a last login 150000 ms ago exceeds it and starts
            // auto-login, one 60000 ms ago reuses the stored token.
            long out_time = 120000;
            long during_time = System.currentTimeMillis() - last_login_time;

            AppUtils
                    .log("MsgSystemJumpActivity", "during_time = " + during_time + " out_time = " + out_time);

            if (during_time > out_time) {
                // time out.
                // 重新登陆
                // 加载自动登录
                startAutoLogin();

            } else {
                // 成功登录状态
                // 加载自动登录的URL
                String autoLoginToken = UserStore.getAutoLoginToken(this, UserSession.currentUser.uid);

                loadSignedUrl(autoLoginToken, jumpUrl);

            }

        }

    }

    private void loadUrl(String url) {

        if (!url.contains("://")) {
            url = "http://" + url;
        }

        // Characters in the allowed list, "%" included, stay as they are, so sequences that are
        // already percent-encoded are not encoded twice; spaces and non-ASCII text get encoded.
        url = Uri.encode(url, ":/?#[]@!$&'()*+,;=%");

        AppUtils.log("MsgSystemJumpActivity", "loadUlr = " + url);

        if (!(webView instanceof WebView)) {
            webView.loadUrl(url);
        } else {
            // When webView is a WebView, the load goes through the instrumentation wrapper, not a
            // direct loadUrl call.
            WebviewInstrumentation.loadUrl(webView, url);
        }

    }

    // 加载自动登陆
    private void startAutoLogin() {
        request = new LoadingDialog(this);
        // The reply goes to autoLoginCallback, which loads the signed URL with the new token.
        request.sendRequest(ApiUrls.baseUrl + ApiUrls.autoLoginTokenPath, 
        		buildParams(DataType.GetType1), autoLoginCallback, true, true);
    }

    private HttpCallback autoLoginCallback = new HttpCallback() {

        @Override
        public void onError(final int requestId) {
            onAutoLoginFailed();
        }

        @Override
        public void onSuccess(String jsonString) {
            AutoLoginToken loginToken = AppUtils.fromJson(jsonString, AutoLoginToken.class);
            String token = loginToken.data.token;
            AppUtils.log("MsgSystemJumpActivity", "token received");
            // The new token is saved by loadSignedUrl, so the next visit within the time window
            // can reuse it.
            loadSignedUrl(token, jumpUrl);
        }

        @Override
        public void onFailure(int requestId) {
            onAutoLoginFailed();
        }

        @Override
        public void onException(Exception exception) {
            onAutoLoginFailed();
        }

        @Override
        public void onNoResponse() {
            onAutoLoginFailed();
        }
    };

    private void onAutoLoginFailed() {

        Toast.makeText(MsgSystemJumpActivity.this, R.string.error_auto_login, Toast.LENGTH_SHORT).show();
        // On any auto-login failure, jumpUrl is loaded without sign-in parameters after a short
        // toast.
        loadUrl(jumpUrl);

    }

    /**
     * 加载认证参数的网络页面
     */
    private void loadSignedUrl(String token, String defaultUrl) {

        // The timestamp is in seconds, adjusted by the session's time offset, e.g. 1000000 s with
        // offset "5" gives "999995"; parseLong throws if the offset is not numeric.
        String timestamp = "" + (System.currentTimeMillis() / 1000 - Long.parseLong(UserSession.timeOffset));
        String uuid = OpenUdid.getUdid();
        String uid = UserSession.currentUser.uid;
        // The signature covers token, timestamp, uuid and uid in that order, so changing the order
        // or any part changes the signature.
        String sign = SignUtils.sign(token + timestamp + uuid + uid);

        // save the auto-login token
        UserStore.saveAutoLoginToken(this, token, uid);

        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("time", timestamp);
        map.put("uuid", uuid);
        // The "token" parameter holds the signature, not the raw token.
        map.put("token", sign);
        // The target page goes along encoded as "defaulturl", so the auto-login page can move on
        // to it.
        map.put("defaulturl", AppUtils.encodeUrl(defaultUrl));
        String paramString = AppUtils.encodeParams(AppUtils.toQueryParams(map));

        loadUrl(ApiUrls.baseUrl + ApiUrls.autoLoginPath + paramString);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            // Back closes the screen without setting a result and consumes the key.
            case KeyEvent.KEYCODE_BACK:
                finish();
                result = true;
                break;

            default:
                result = super.onKeyUp(keyCode, event);
        }

        return result;
    }

    @Override
    public void initParams() {
        Intent intent = getIntent();
        if (intent != null) {
            // jumpUrl stays null when the "mUrl" extra is absent.
            jumpUrl = intent.getStringExtra("mUrl");
            AppUtils.log("MsgSystemJumpActivity", "mUrl = " + jumpUrl);
        }
    }

    @Override
    public void initViews() {
        webView = (WebView) findViewById(R.id.wvEventDetial);
        loadingTitle = (TextView) findViewById(R.id.tvLoadingTitle);
        loadingTitle.setText(R.string.msg_account_jump_kefu);
    }

    @Override
    public void initData() {
        request = new LoadingDialog(this);
        initWebView();
        // 重新加载
        reloadIfExpired(jumpUrl);
    }

    @Override
    public void initListeners() {
        // Tapping the root layout closes the screen without a result.
        findViewById(R.id.rlMain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * GetType asks for the peer's info as seen by the current user, GetType1 sends only the
     * current uid for auto-login, and any other type yields an empty map; both types need
     * UserSession.currentUser to be set.
     */
    public Map<String, String> buildParams(DataType t) {
        Map<String, String> map = new HashMap<String, String>();

        if (DataType.GetType == t) {
            map.put("my_uid", UserSession.currentUser.uid);
            map.put("uid", peerUid);

        } else if (DataType.GetType1 == t) {
            map.put("uid", UserSession.currentUser.uid);
        }

        return map;
    }
}
