/*
 * Opens a support-account page in a WebView and, when that page navigates to a link carrying a
 * number, takes the first run of digits as the other user's uid, fetches that user's info and
 * opens a chat. initContent calls autoLoginIfExpired, which loads the default URL directly when no
 * user is signed in; otherwise it reuses a saved token younger than two minutes or fetches a new
 * one, then loads a signed auto-login URL built from it. Load errors and failed user-info requests
 * end with RESULT_OK, while a failed token request falls back to the default URL without login.
 */
package com.pelrirex.xunjia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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

import com.pelrirex.xunjia.activity.msgbox.MessageChatAcitivty;
import com.pelrirex.xunjia.model.news.PersonalInfo;
import com.pelrirex.xunjia.model.other.AutoLoginToken;
import com.pelrirex.xunjia.resouce.DeviceInfo;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.PrefUtil;
import com.pelrirex.xunjia.util.SignUtils;
import com.pelrirex.xunjia.util.http.HttpCallbacks;
import com.pelrirex.xunjia.util.http.HttpRequester;
import com.xinxin.tool.BaseActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 客服账号聊天界面
 *
 */
public class MsgSystemJumpActivity extends BaseActivity  {

    private WebView webView;
    private TextView loadingTitle;

    private String defaultUrl;
    private HttpRequester requester;
    /**
     * Uid taken from the intercepted URL; buildParams sends it in the user-info request and the
     * chat screen receives it.
     */
    private String targetUid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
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
        webView.stopLoading();
    }

    public static Intent createIntent(Context context, String url) {
        Intent intent = new Intent(context, MsgSystemJumpActivity.class);
        intent.putExtra("mUrl", url);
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
        webView.getSettings().setBlockNetworkImage(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                MsgSystemJumpActivity.this.setProgress(newProgress * 100);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                AppUtils.debugLog("MsgSystemJumpActivity", "onReceivedError failingUrl = " + failingUrl);
                // Any load error closes the screen with RESULT_OK rather than showing an error.
                finishWithResult();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                AppUtils.debugLog("MsgSystemJumpActivity", "onPageFinished url = " + url);
                super.onPageFinished(view, url);
                /**
                 * 加载结束后启用图片显示
                 * */
                webView.getSettings().setBlockNetworkImage(false);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AppUtils.debugLog("MsgSystemJumpActivity", "shouldOverrideUrlLoading url = "
                        + url);
                // 从链接中取出对方的uid，查询资料后打开聊天
                Pattern pattern = Pattern.compile("[0-9]+");
                Matcher matcher = pattern.matcher(url);
                while(matcher.find()) {
                    targetUid = matcher.group();
                    if(!TextUtils.isEmpty(targetUid)) {
                        requester.sendRequest("http://www.agency-portal.example/appsoft.php/appsoft/api/get_user_info?d=android&ver=3.6&sign=",
                                buildParams(BaseActivity.RequestType.GetType), userInfoCallback,
                                true, false);
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    /**
     * Shared exit for load and user-info failures, reporting RESULT_OK to the caller.
     */
    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

      /**
       * Only the no-user branch uses the url argument; both token branches forward to the
       * defaultUrl field instead and return before the plain load.
       */
      private void autoLoginIfExpired(String url) {
          if (AppConfig.user != null) {
              long lastTime = PrefUtil.getTokenTime(this, AppConfig.user.uid);
              // Age of the saved token in milliseconds: saved 90000 ms ago it is reused, while
              // 150000 ms exceeds the 120000 ms limit and a new token is requested.
              long during_time = System.currentTimeMillis()- lastTime;
              AppUtils.debugLog("MsgSystemJumpActivity", "during_time = " + during_time + " out_time = 120000");
              // 保存的token超过两分钟则重新获取
              if (during_time > 120000L) {
                  requestToken();
                  return;
              } else {
                  String token = PrefUtil.getToken(this, AppConfig.user.uid);
                  openAutoLogin(token , defaultUrl);
                  return;
              }
          }
          loadUrl(url);
      }

    private void loadUrl(String url) {
        if (!url.contains("://")) url = "http://" + url;
        AppUtils.debugLog("MsgSystemJumpActivity", "loadUlr = " + url);
        webView.loadUrl(url);
    }

    private void requestToken() {
        // Replaces the requester made in initContent; the token request carries the GetType1
        // parameters, i.e. only the signed-in uid.
        requester = new HttpRequester(this);
        requester.sendRequest("http://www.agency-portal.example/appsoft.php/appsoft/api/get_token?d=android&ver=3.6&sign=",
                buildParams(BaseActivity.RequestType.GetType1), tokenCallback,
                true, true);
    }


    /**
     * Reached on any token-request failure: warn, then show the default page without the login
     * step.
     */
    private void onLoginFailed() {
        Toast.makeText(this, R.string.error_auto_login, Toast.LENGTH_SHORT).show();
        loadUrl(defaultUrl);
    }

    private void openAutoLogin(String token, String forwardUrl) {
        // Local time in seconds minus AppConfig.timeOffset, e.g. 5000 s with offset "20" gives
        // "4980"; timeOffset must parse as a long or Long.parseLong throws.
        String time = System.currentTimeMillis() / 1000 - Long.parseLong(AppConfig.timeOffset) + "";
        String uuid = DeviceInfo.getUuid();
        String uid = AppConfig.user.uid;
        // The signature covers token, time, device uuid and uid concatenated in that order; only
        // the signed value, not the raw token, goes into the URL.
        String signStr = token + time + uuid + uid;

        String signToken = SignUtils.sign(signStr);

        String password = token;
        // The raw token is stored under the uid, where the reuse branch of autoLoginIfExpired
        // reads it back through PrefUtil.getToken.
        PrefUtil.saveToken(this, password, uid);
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("time", time);
        params.put("uuid", uuid);
        params.put("token", signToken);
        params.put("defaulturl", forwardUrl);

        // The whole query string is encoded at once and then appended after "sign=" in the login
        // URL.
        String queryString = AppUtils.mapToQuery(params);
        queryString = AppUtils.encodeQuery(queryString);
        String url = "http://www.agency-portal.example/alogin?d=android&ver=3.6&sign=" + queryString;
        loadUrl(url);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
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
            defaultUrl = (String) intent.getStringExtra("mUrl");
            AppUtils.debugLog("MsgSystemJumpActivity", "mUrl = " + defaultUrl);
        }
    }

    /**
     * 控件实例化
     */
    @Override
    public void findViews() {
        webView =
                (WebView) findViewById(R.id.wvEventDetial);
        loadingTitle = (TextView) findViewById(R.id.tvLoadingTitle);
        loadingTitle.setText(R.string.msg_account_jump_kefu);
    }

    @Override
    public void initContent() {
        // Created before autoLoginIfExpired so the user-info request in shouldOverrideUrlLoading
        // has a requester even when no token is fetched.
        requester = new HttpRequester(this);
        setupWebView();
        autoLoginIfExpired(defaultUrl);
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

    private HttpCallbacks.HttpCallback2 userInfoCallback = new HttpCallbacks.HttpCallback2() {


        @Override
        public void onSuccess(String responseText) {
            // Builds the chat intent from targetUid and the returned name, authFlag and relation,
            // then finishes so this screen leaves the back stack.
            PersonalInfo personalInfo = (PersonalInfo) AppUtils.parseJson(responseText, PersonalInfo.class);
            Intent intent = MessageChatAcitivty.createIntent(MsgSystemJumpActivity.this, targetUid, personalInfo.data.name,
                    personalInfo.data.authFlag, personalInfo.data.relation);
            AppUtils.startActivity(MsgSystemJumpActivity.this, intent);
            finish();
        }

        @Override
        public void onServiceError(int serviceCode) {
            finishWithResult();

        }

        @Override
        public void onResolveError(Exception e) {
            finishWithResult();

        }

        @Override
        public void onResponseError(int statusCode) {
            finishWithResult();

        }

        @Override
        public void onNoNetwork() {
            finishWithResult();
        }
    };

    private HttpCallbacks.HttpCallback2 tokenCallback = new HttpCallbacks.HttpCallback2() {

        @Override
        public void onSuccess(String responseText) {
            AutoLoginToken tokenModel = (AutoLoginToken) AppUtils.parseJson(responseText,
                    AutoLoginToken.class);
            // A new token goes straight into openAutoLogin with the default URL, which also stores
            // it for reuse.
            String token = tokenModel.data.token;
            AppUtils.debugLog("MsgSystemJumpActivity", "token received");
            openAutoLogin(token , defaultUrl);
        }

        @Override
        public void onServiceError(int serviceCode) {
            onLoginFailed();
        }

        @Override
        public void onResolveError(Exception e) {
            onLoginFailed();
        }

        @Override
        public void onResponseError(int statusCode) {
            onLoginFailed();
        }

        @Override
        public void onNoNetwork() {
            onLoginFailed();
        }
    };

    /**
     * GetType feeds the user-info lookup with the signed-in uid as my_uid and targetUid as uid;
     * GetType1 feeds the token request with only the signed-in uid; any other type gives an empty
     * map. Both filled branches need AppConfig.user to be non-null.
     */
    public Map<String, String> buildParams(BaseActivity.RequestType getType) {
        Map<String, String> params = new HashMap<String, String>();
        if (BaseActivity.RequestType.GetType == getType) {
            params.put("my_uid", AppConfig.user.uid);
            params.put("uid", targetUid);
        } else if ((BaseActivity.RequestType.GetType1) == getType) {
            params.put("uid", AppConfig.user.uid);
        }
        return params;
    }

}
