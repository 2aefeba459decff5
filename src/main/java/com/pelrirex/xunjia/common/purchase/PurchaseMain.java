/*
 * Shows one web page in a WebView and decides where each link goes. Applink and phone URLs open
 * native screens or the dialer, some links open in a new instance of this activity, and the rest
 * load in place. When needLogin is set and a user is logged in, the page is reached through a
 * fetched login token and a signed auto-login URL. Instances are tied together by two broadcasts:
 * a tip broadcast shows a tip and passes a sign status to the JsCallback2, and a close broadcast
 * finishes instances opened without needLogin. For suppliers, a product id held in serializable
 * enables a price/stock calendar and a request to hide the line.
 */
package com.pelrirex.xunjia.common.purchase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.customviews.CenterPictureTextView;
import com.pelrirex.xunjia.common.frame.http.HttpRequest.HttpCallback;
import com.pelrirex.xunjia.common.frame.openudid.OpenUdid;
import com.pelrirex.xunjia.common.frame.data.prefs.UserStore;
import com.pelrirex.xunjia.common.frame.ui.CalendarSelectorActivity1;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.dialog.AgreeDialog;
import com.pelrirex.xunjia.common.frame.ui.entities.autologin.AutoLoginToken;
import com.pelrirex.xunjia.common.frame.utils.AnimUtils;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ImageLoader;
import com.pelrirex.xunjia.common.frame.utils.SignUtils;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.mine.cert.CertificationActivity;
import com.pelrirex.xunjia.common.purchase.mypurchase.CollectionFragment;
import com.pelrirex.xunjia.common.purchase.mypurchase.MyPurchaseActivity;
import com.pelrirex.xunjia.common.purchase.mypurchase.SignListFragment;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.WebviewInstrumentation;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@Instrumented
public class PurchaseMain extends BaseActivity {

	/**
	 * Told what the shown page reports about itself (the older bottom bar, v1
	 * purchase.PurchaseBottomFragment): its address, its line, supplier, shelves and share data.
	 */
	public interface WebPageListener {
		void onUrlLoaded(String url);

		void updateSign(int result, int sign);

		void setShareInfo(String json);

		void setXianluJson(String json);

		void setSupplierJson(String json);

		void doCurrentPage(int index);

		void setShelvesJson(String json);
	}


    /**
     * Used both as the log tag and as the page name given to Analytics in onResume and onPause.
     */
    private final static String TAG = PurchaseMain.class.getSimpleName();

    private WebView webView;
    /**
     * The page this instance was opened for, read from the "mUrl" extra; reloadPage, the auth
     * callback and the button updates all go back to it.
     */
    private String url;
    private ImageView rightButton;
    private ImageView backButton;
    public TextView titleView;
    private String pageTitle;
    /**
     * Chooses between the auto-login path and a plain load, and also keeps this instance open when
     * a close broadcast arrives.
     */
    private boolean needLogin;
    private LinearLayout networkErrorLayout;
    private LinearLayout tipLayout;
    private CenterPictureTextView warmRefreshView;
    /**
     * This field is static, so every instance shares one value. Each new instance overwrites it in
     * initParams, and shouldOverrideUrlLoading and the no-network callback change it as the user
     * navigates.
     */
    private static boolean openInNewPage = false;
    /**
     * Holds the simple class name of the fragment that opened this page; isMyPurchasePage compares
     * against it.
     */
    private String from;
    private PurchaseBottom bottomBar;
    private TextView rightTextView;
    public String title = "";
    /**
     * Holds the product id from the "serializable" extra, which may be null; every check goes
     * through TextUtils.isEmpty, which treats null and "" the same.
     */
    private String serializable = "";
    /**
     * The value -1 means unknown. updateProviderSection sets View.VISIBLE, openNewPage passes it
     * on to child pages, and loadPage needs it before it shows rightTextView.
     */
    private int showOrHide = -1;

    /**
     * Receives errors, sign status and opened detail pages. JsWriteApp is built with the value
     * this field holds when configureWebView runs.
     */
    private JsCallback2 jsCallback;

    /**
     * Finishes this activity on a close broadcast unless it was opened with needLogin, so pages
     * that needed a login stay open.
     */
    private BroadcastReceiver closeWindowReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.pelrirex.xunjia.common.purchase.ACTION_CLOSE_WINDOW".equals(action)) {
                AppUtils.log(TAG, "action:" + action);
                if (!needLogin) {
                    ((PurchaseMain) context).finish();
                }
            }
        }
    };

    /**
     * Handles a tip broadcast in two independent parts. A non-empty "message" is posted to
     * messageHandler, with the "color" extra as arg1; a "sign_status" above 0 goes to jsCallback
     * with -1 as the error code. For example, message "x", color 1 and sign_status 2 show an
     * alert-style tip and then call onSignStatus(-1, 2).
     */
    private BroadcastReceiver tipUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.pelrirex.xunjia.common.purchase.ACTION_TIP_UPDATE".equals(action)) {
                String tip = intent.getStringExtra("message");
                AppUtils.log(TAG, "onReceive " + tip);
                if (!TextUtils.isEmpty(tip)) {
                    Message message = new Message();
                    message.what = MSG_TIP;
                    message.obj = tip;
                    message.arg1 = intent.getIntExtra("color", 0);
                    messageHandler.sendMessage(message);
                }
                int signStatus = intent.getIntExtra("sign_status", 0);
                AppUtils.log(TAG, "signStatus " + signStatus);
                if (signStatus > 0) {
                    if (jsCallback != null) {
                        jsCallback.onSignStatus(-1, signStatus);
                    }
                }
            }
        }
    };

    /**
     * Swaps the WebView for the network-error layout, which has the refresh view, closes any
     * loading dialog and reports the code to jsCallback.
     */
    protected void showError(int code) {
        networkErrorLayout.setVisibility(View.VISIBLE);
        updateRightButton(url);
        webView.setVisibility(View.INVISIBLE);
        dismissDialog();
        if (jsCallback != null) {
            jsCallback.onError(code);
        }
    }

    /**
     * Runs the WebView error codes and the MSG_TIP messages on the activity's views.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case WebViewClient.ERROR_HOST_LOOKUP:
                showError(WebViewClient.ERROR_HOST_LOOKUP);
                break;
            case MSG_TIP:
                String text = String.valueOf(msg.obj);
                if (!TextUtils.isEmpty(text)) {
                    // An arg1 of 1 picks the alert style. Any other value, including the default 0
                    // when the broadcast had no color, gives the plain tip.
                    if (msg.arg1 == 1) {
                        ToastUtils2.showAlertTip(PurchaseMain.this, text, tipLayout);
                    } else {
                        ToastUtils2.showTip(PurchaseMain.this, text, tipLayout);
                    }
                }
                break;

            // Any other what, including WebView error codes other than host lookup, shows the same
            // host-lookup error screen.
            default:
                showError(WebViewClient.ERROR_HOST_LOOKUP);
                break;
            }
        }

    };
    /**
     * The WebViewClient error codes are negative, so this positive value does not match any of
     * them in messageHandler.
     */
    private final int MSG_TIP = 16;
    /**
     * Created lazily and set back to null on dismiss, so the next showDialog builds a new dialog.
     */
    private AlertDialog loadingDialog;
    /**
     * When true, touches on the WebView are consumed in initData, and finish does not set
     * RESULT_CANCELED.
     */
    public boolean fromPublishGroup;
    /**
     * When true, the title bar always shows the shop string, whatever title the page reports.
     */
    public boolean fromMyShop;

    private void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void showDialog() {
        if (loadingDialog == null) {
            loadingDialog = AppUtils.createLoadingDialog(this, "");
        }
        loadingDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so the layout already exists when the
        // base class's onCreate runs.
        setContentView(R.layout.activity_purchase_main);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Both receivers are registered only while the window is attached and are removed in
        // onDetachedFromWindow, so the register and unregister calls stay paired.
        registerTipReceiver();
        registerCloseReceiver();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterTipReceiver();
        unregisterCloseReceiver();
    }

    private void registerCloseReceiver() {
        if (null != closeWindowReceiver) {
            IntentFilter filter = new IntentFilter("com.pelrirex.xunjia.common.purchase.ACTION_CLOSE_WINDOW");
            registerReceiver(closeWindowReceiver, filter);
        }
    }

    private void unregisterCloseReceiver() {
        if (null != closeWindowReceiver) {
            unregisterReceiver(closeWindowReceiver);
        }
    }

    private void registerTipReceiver() {
        if (null != tipUpdateReceiver) {
            IntentFilter filter = new IntentFilter("com.pelrirex.xunjia.common.purchase.ACTION_TIP_UPDATE");
            registerReceiver(tipUpdateReceiver, filter);
        }
    }

    private void unregisterTipReceiver() {
        if (null != tipUpdateReceiver) {
            unregisterReceiver(tipUpdateReceiver);
        }
    }

    /**
     * Stores the product id whether or not the section is shown. For a supplier with an id,
     * VISIBLE hides the bottom bar, shows the provider section and records showOrHide; GONE only
     * hides the section and leaves showOrHide as it was; any other value changes nothing. Without
     * an id, or for a non-supplier, only rightTextView is hidden.
     */
    public void updateProviderSection(int hideOrShow, String string) {
        serializable = string;
        if (!TextUtils.isEmpty(serializable) && isSupplier()) {
            if (hideOrShow == View.VISIBLE) {
                if (null != bottomBar) {
                    bottomBar.setBottomVisibility(View.GONE);
                }
                findViewById(R.id.llyt_provider).setVisibility(hideOrShow);
                showOrHide = View.VISIBLE;
            } else if (hideOrShow == View.GONE) {
                findViewById(R.id.llyt_provider).setVisibility(hideOrShow);
            }
        } else
            rightTextView.setVisibility(View.GONE);

    }

    /**
     * A b2b_type of "1" marks a supplier. The method reads UserSession.user and its b2b_type
     * without a null check, so callers need a logged-in user.
     */
    boolean isSupplier() {
        if (UserSession.user.b2b_type.equalsIgnoreCase("1")) {
            return true;
        }
        return false;
    }

    /**
     * Asks the server to hide the product by sending show=0 with the stored product id. Only a
     * success sets result code 4 with hideSucceed and finishes; every failure path just ends the
     * request and leaves the page open. Nothing is sent when no id is stored.
     */
    void hideLine() {
        if (!TextUtils.isEmpty(serializable)) {
            dataHelper = getLoadingDialog("");
            dataHelper.setAlertView((LinearLayout) findViewById(R.id.llAlert));
            Map<String, String> map = new HashMap<String, String>();
            map.put("show", "0");
            map.put("product_id", serializable);
            dataHelper.request(ApiUrls.PRODUCT_HOST + ApiUrls.PRODUCT_SHOW_PATH, map, new HttpCallback() {

                @Override
                public void onNoNetwork() {
                    dataHelper.finishRequest();
                }

                @Override
                public void onErrorCode(int code) {
                    dataHelper.finishRequest();
                }

                @Override
                public void onSuccess(String data) {
                    dataHelper.finishRequest();
                    Intent intent = new Intent();
                    intent.putExtra("hideSucceed", true);
                    setResult(4, intent);
                    finish();

                }

                @Override
                public void onParseError(Exception e) {
                    dataHelper.finishRequest();
                }

                @Override
                public void onServiceError(int code) {
                    dataHelper.finishRequest();
                }
            }, true, false);
        }
    }

    @Override
    protected void onDestroy() {
        // Tells the bottom bar that my-purchase data may have changed as this page goes away.
        super.onDestroy();
        if (bottomBar != null) {
            bottomBar.notifyMyPurchaseChanged();
        }
    }

    private boolean isCertUrl(String url) {

        // Matches on substrings, so any URL containing one of the five certification applink paths
        // counts, whatever its host or query.
        return !TextUtils.isEmpty(url)
                && (url.contains("/applink/cert/busi_shop_open_auth") || url.contains("/applink/cert/busi_lisence")
                        || url.contains("/applink/cert/busi_permission")
                        || url.contains("/applink/cert/personal_id_back")
                        || url.contains("/applink/cert/personal_id_front"));
    }

    /**
     * Routes by b2b_type: "1" gets the supplier tip, "2" opens MyPurchaseActivity with purchaseId
     * passed through addFlags, and any other non-empty type gets the not-certified tip. A missing
     * user or an empty type does nothing.
     */
    private void openMyPurchase(int purchaseId) {
        if (UserSession.user != null && !TextUtils.isEmpty(UserSession.user.b2b_type)) {
            if ("1".equals(UserSession.user.b2b_type)) {
                sendTipBroadcast(getResources().getString(R.string.error_mypurchase_is_supplier));
                return;
            } else if ("2".equals(UserSession.user.b2b_type)) {

                AnimUtils.setTransition(R.anim.slide_in_right, R.anim.alpha_out_left);
                Intent intent = new Intent(this, MyPurchaseActivity.class);
                intent.addFlags(purchaseId);
                AppUtils.startActivity(this, intent);
                return;
            } else {
                sendTipBroadcast(getResources().getString(R.string.error_mypurchase_not_cert));
                return;
            }

        }
    }

    /**
     * Returns true when the URL was handled natively, and shouldOverrideUrlLoading then keeps the
     * WebView from loading it. The checks run in order: certification, then the three list
     * applinks, then any URL containing "air_tickets", then tel: links. For example,
     * ".../applink/list/supplier_list" calls openMyPurchase(4) and returns true.
     */
    private boolean handleAppLink(String url) {

        if (!TextUtils.isEmpty(url)) {
            AppUtils.log(TAG, "appLink[url:" + url + "]");
            if (isCertUrl(url)) {
                AppUtils.log(TAG, "enter certificationActivity.");
                Intent cerIntent = new Intent(this, CertificationActivity.class);
                AppUtils.startActivity(this, cerIntent);
                return true;
            } else if (url.contains("/applink/list/qiatan_list")) {
                openMyPurchase(3);
                return true;
            } else if (url.contains("/applink/list/supplier_list")) {
                openMyPurchase(4);
                return true;
            } else if (url.contains("/applink/list/colle_list")) {
                openMyPurchase(5);
                return true;

            } else if (url.contains("air_tickets")) {
                openAirTicketQuery();
                return true;
            } else if (url.startsWith("tel:")) {
                AppUtils.callPhone(url, this);
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same b2b_type routing as openMyPurchase, but opens the ticket query screen. A
     * missing user or an empty type does nothing.
     */
    private void openAirTicketQuery() {
        if (UserSession.user != null && !TextUtils.isEmpty(UserSession.user.b2b_type)) {
            if ("1".equals(UserSession.user.b2b_type)) {
                sendTipBroadcast(getResources().getString(R.string.error_mypurchase_airticket));
                return;
            } else if ("2".equals(UserSession.user.b2b_type)) {
                AnimUtils.setTransition(R.anim.slide_in_right, R.anim.alpha_out_left);
                Intent intent = new Intent(this, TicketQueryActivity.class);
                AppUtils.startActivity(this, intent);
                return;
            } else {
                sendTipBroadcast(getResources().getString(R.string.error_mypurchase_not_cert));
                return;
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onPageResume(this, TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPagePause(this, TAG);
    }

    public String getFrom() {
        return from;
    }

    /**
     * An empty URL does nothing, and no dialog is shown. With needLogin and a logged-in user, the
     * token request runs first and the load happens later in requestCallback, which loads the url
     * field and ignores this argument. With needLogin and no user, the page loads without auth.
     */
    private void loadUrlWithLogin(String url, boolean isNeedLogin) {
        if (!TextUtils.isEmpty(url)) {
            showDialog();
            if (isNeedLogin) {
                if (UserSession.user != null) {
                    loadAuthPage();
                } else {
                    loadPage(url);
                }
            } else {
                loadPage(url);
            }
        }
    }

    private void loadAuthUrl(String token, String tempUrl) {
        AppUtils.log(TAG, "token_org = " + token);
        // Gives the current time in seconds, adjusted by the stored time difference. For example,
        // now = 1000100 s and timeDiff "100" give "1000000". Long.parseLong throws if timeDiff is
        // not a number.
        String time = System.currentTimeMillis() / 1000 - Long.parseLong(UserSession.timeDiff) + "";
        String uuid = OpenUdid.getId();
        String uid = UserSession.user.uid;
        // Signs the login token together with time, device id and uid
        String authToken = SignUtils.sign(token + time + uuid + uid);
        // Saves the unsigned token, while the signed one goes into the query. The parts are
        // concatenated in the same order as the "token" parameter is built from them.
        UserStore.saveToken(this, token, uid);
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("time", time);
        map.put("uuid", uuid);
        map.put("token", authToken);
        map.put("defaulturl", AppUtils.formatUrl(tempUrl));
        String queryString = AppUtils.buildQuery(map);
        // The query is built from the map and then encoded as a whole before it is appended to the
        // auto-login path, and defaulturl carries the formatted target page.
        queryString = AppUtils.encodeQuery(queryString);
        String authUrl = ApiUrls.BASE_URL + ApiUrls.AUTO_LOGIN_PATH + queryString;
        loadPage(authUrl);
    }

    /**
     * Every attached instance gets this broadcast, this one included. No "color" extra is set, so
     * the plain tip style is used.
     */
    public void sendTipBroadcast(String info) {
        Intent intent = new Intent();
        intent.setAction("com.pelrirex.xunjia.common.purchase.ACTION_TIP_UPDATE");
        intent.putExtra("message", info);
        sendBroadcast(intent);
    }

    /**
     * Uses the same b2b_type routing as openMyPurchase, without a list index. An empty type only
     * logs, and a missing user does nothing.
     */
    private void onMyPurchaseClick() {

        if (UserSession.user == null) {

        } else {

            String b2b_type = UserSession.user.b2b_type;
            if (!TextUtils.isEmpty(b2b_type)) {
                if ("1".equals(b2b_type)) {
                    sendTipBroadcast(getResources().getString(R.string.error_mypurchase_is_supplier));
                } else if ("2".equals(b2b_type)) {
                    AppUtils.log(TAG, "enter MyPurchaseActivity.");
                    AnimUtils.setTransition(R.anim.slide_in_right, R.anim.alpha_out_left);
                    Intent intent = new Intent(this, MyPurchaseActivity.class);
                    AppUtils.startActivity(this, intent);
                } else {
                    sendTipBroadcast(getResources().getString(R.string.error_mypurchase_not_cert));
                }
            } else {
                AppUtils.log(TAG, "valiEnterMyChase fail. please refresh.");
            }
        }

    }

    /**
     * Replacing the callback later does not reach a JsWriteApp that has already been built,
     * because that object got the reference when configureWebView ran.
     */
    public void setJsCallback(JsCallback2 jsCallback) {
        this.jsCallback = jsCallback;
    }

    /**
     * Requests a login token for the current uid; requestCallback handles the response and goes on
     * to loadAuthUrl.
     */
    private void loadAuthPage() {
        dataHelper = getLoadingDialog("");
        dataHelper.setAlertView((LinearLayout) findViewById(R.id.llAlert));
        dataHelper.request(ApiUrls.BASE_URL + ApiUrls.AUTO_LOGIN_TOKEN_PATH, buildParams(DataType.GetType),
                requestCallback, true, true);
    }

    /**
     * Callback for the token request. Every path ends the request and closes the dialog. Only
     * onSuccess continues to the page, and only onNoNetwork shows the error layout.
     */
    private HttpCallback requestCallback = new HttpCallback() {

        @Override
        public void onNoNetwork() {
            AppUtils.log(TAG, "enter noNetWorkError.");
            updateRightButton(url);
            // Clears the shared open-in-new-page flag, so once the page recovers, the next link
            // after the excluded paths in shouldOverrideUrlLoading loads in place.
            setOpenInNewPage(false);
            networkErrorLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.INVISIBLE);
            dismissDialog();
            dataHelper.finishRequest();
        }

        @Override
        public void onErrorCode(int error_code) {
            AppUtils.log(TAG, "error_code." + error_code);
            dataHelper.finishRequest();
            dismissDialog();
        }

        @Override
        public void onSuccess(String data) {
            AppUtils.log(TAG, "responseSuccessed." + data);
            AutoLoginToken autoLoginToken = AppUtils.parseJson(data, AutoLoginToken.class);
            // Reads autoLoginToken.data.token without checking the parsed result, so this expects
            // a well-formed response.
            String authToken = autoLoginToken.data.token;
            AppUtils.log(TAG, "token = " + authToken);
            loadAuthUrl(authToken, url);
            dismissDialog();
            dataHelper.finishRequest();
        }

        @Override
        public void onParseError(Exception e) {
            AppUtils.log(TAG, "resolveDataError." + e);
            dataHelper.finishRequest();
            dismissDialog();
        }

        @Override
        public void onServiceError(int ex_code) {
            AppUtils.log(TAG, "enter serviceError.");
            dismissDialog();
            dataHelper.finishRequest();
        }

    };

    /**
     * Loads the formatted URL through WebviewInstrumentation, then sets rightTextView for the
     * requested URL.
     */
    private void loadPage(final String tempUrl) {
        WebView webview2 = webView;
        String target = AppUtils.formatUrl(tempUrl);

        if (!(webview2 instanceof WebView)) {
            webview2.loadUrl(target);
        } else {
            WebviewInstrumentation.loadUrl(webview2, target);
        }

        AppUtils.log(TAG, "url:" + tempUrl);
        // rightTextView is shown only on price-list pages, and only for a supplier whose provider
        // section was recorded as visible; every other URL hides it.
        if (tempUrl.contains("/xianlu/price_list")) {
            if (UserSession.user.b2b_type.equals("1") && showOrHide == View.VISIBLE)
                rightTextView.setVisibility(View.VISIBLE);
            else
                rightTextView.setVisibility(View.GONE);
        } else {
            rightTextView.setVisibility(View.GONE);
        }
    }

    private void initBackIcon() {
        updateBackIcon();
    }

    /**
     * The purchase home URL, either bare or with "?fapp=1&" and the common parameters, shows the
     * refresh icon, as does an empty URL; any other URL shows the back icon. Only the icon
     * changes, since the click always calls goBackOrExit.
     */
    private void updateBackIcon() {
        if (!TextUtils.isEmpty(url)) {
            if (ApiUrls.PURCHASE_HOME_URL.equals(url)
                    || (ApiUrls.PURCHASE_HOME_URL + "?fapp=1&" + ApiUrls.COMMON_PARAMS).equals(url)) {
                backButton.setImageResource(R.drawable.btn_refresh);
                return;
            } else {
                backButton.setImageResource(R.drawable.btn_back);
                return;
            }
        } else {
            backButton.setImageResource(R.drawable.btn_refresh);
        }
    }

    /**
     * On the home URL the my-purchase button is shown, except on my-purchase pages, where it and
     * ivTitleRight are hidden. Any other non-empty URL hides it, and an empty URL leaves it
     * unchanged. The second comparison checks the url field, not moreUrl.
     */
    private void updateRightButton(String moreUrl) {
        if (!TextUtils.isEmpty(moreUrl)) {
            if (ApiUrls.PURCHASE_HOME_URL.equals(moreUrl)
                    || (ApiUrls.PURCHASE_HOME_URL + "?fapp=1&" + ApiUrls.COMMON_PARAMS).equals(url)) {
                if (isMyPurchasePage()) {
                    rightButton.setVisibility(View.GONE);
                    findViewById(R.id.ivTitleRight).setVisibility(View.GONE);
                } else
                    rightButton.setVisibility(View.VISIBLE);
                return;
            } else {
                rightButton.setVisibility(View.GONE);
            }
        }
    }

    private void setOpenInNewPage(boolean open) {
        openInNewPage = open;
    }

    /**
     * Opens a new instance without needLogin and passes on showOrHide and any product id. No
     * "mOpenNewPage" extra is set, so the new instance resets the shared flag to its default of
     * true.
     */
    private void openNewPage(String newUrl) {
        if (!TextUtils.isEmpty(newUrl)) {
            AnimUtils.setTransition(R.anim.slide_in_right, R.anim.alpha_out_left);
            Intent intent = new Intent(this, PurchaseMain.class);
            intent.putExtra("mUrl", newUrl);
            intent.putExtra("needLogin", false);
            intent.putExtra("showorhide", showOrHide);
            if (!TextUtils.isEmpty(serializable)) {
                intent.putExtra("serializable", serializable);
            }
            AppUtils.startActivity(this, intent);
        }
    }

    private void initWebView() {
        configureWebView(webView);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                StringBuffer sb = new StringBuffer();
                sb.append("onReceivedError,").append("errorCode:").append(errorCode).append(";description:")
                        .append(description).append(";failingUrl:").append(failingUrl);
                AppUtils.log(TAG, sb.toString());
                messageHandler.sendEmptyMessage(errorCode);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AppUtils.log(TAG, "shouldOverrideUrlLoading, url:" + url);
                boolean result = false;
                if (!handleAppLink(url)) {
                    if (!openInNewPage) {

                        AppUtils.log(TAG, "shouldOverrideUrlLoading is not jump.");
                        if (url.contains("/finance/home") || url.contains("entwap/single")
                                || url.contains("/lxs/")) {
                            result = false;
                        } else {
                            setOpenInNewPage(true);
                            if (isSupplierInfoUrl(url)) {
                                AppUtils.log(TAG, "shouldOverrideUrlLoading is jump.");
                                result = true;
                                openNewPage(url);
                            } else {
                                result = false;
                            }
                        }

                    } else if (ApiUrls.PURCHASE_HOME_URL.equals(url)) {
                        result = handleClose(url);

                    } else if (isMyPurchasePage()) {
                        result = false;
                    } else {
                        AppUtils.log(TAG, "shouldOverrideUrlLoading is jump.");
                        result = true;
                        openNewPage(url);
                    }
                } else {
                    result = true;
                }
                return result;
            }

            private boolean isSupplierInfoUrl(String url) {
                return !TextUtils.isEmpty(url) && url.contains("/supplier/info/");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                AppUtils.log(TAG, "onPageStarted, url:" + url);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                AppUtils.log(TAG, "onPageFinished, url:" + url);

                dismissDialog();
                // Images are blocked in configureWebView and only allowed once the page has
                // finished loading.
                webView.getSettings().setBlockNetworkImage(false);
                updateRightButton(url);
                onPageLoaded(url);
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                AppUtils.log(TAG, "onProgressChanged, newProgress:" + newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                AppUtils.log(TAG, "onReceivedTitle, title:" + title);
                // pageTitle is kept even when empty, because onPageLoaded uses it to skip empty
                // and 404 pages.
                pageTitle = title;
                if (!TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                    PurchaseMain.this.title = title;
                }
                if (fromMyShop) {
                    titleView.setText(getResources().getString(R.string.shop_shop));
                }

            }

        });
    }

    /**
     * True only when the caller passed the simple name of CollectionFragment or SignListFragment
     * as "from".
     */
    private boolean isMyPurchasePage() {
        return CollectionFragment.class.getSimpleName().equals(from)
                || SignListFragment.class.getSimpleName().equals(from);
    }

    /**
     * Always returns false, so the WebView goes on to load the home URL itself. On my-purchase
     * pages the close is reported to jsCallback as a host-lookup error. Elsewhere a close
     * broadcast is sent, which reaches this instance too, and each instance opened without
     * needLogin finishes.
     */
    private boolean handleClose(String url) {
        if (!TextUtils.isEmpty(url)) {

            if (isMyPurchasePage()) {
                if (jsCallback != null) {
                    jsCallback.onError(WebViewClient.ERROR_HOST_LOOKUP);
                }
            } else {
                Intent broadcastIntent = new Intent("com.pelrirex.xunjia.common.purchase.ACTION_CLOSE_WINDOW");
                sendBroadcast(broadcastIntent);
            }

        } else {
            AppUtils.log(TAG, "url is null.");
        }
        return false;
    }

    /**
     * Runs only for a real page, not for an empty title or the 404 title. Line, supplier and /lxs/
     * pages report the URL and product id to jsCallback. On a my-purchase page, reaching
     * /xianlu/index is reported as an error.
     */
    private void onPageLoaded(String url) {
        if (!TextUtils.isEmpty(pageTitle) && !"404 Page Not Found".equals(pageTitle)) {
            if ((url.contains("/xianlu/info") || url.contains("/supplier/info/") || url.contains("/lxs/"))
                    && jsCallback != null) {
                jsCallback.onOpenPage(url, serializable);
            }
            if (isMyPurchasePage() && url.contains("/xianlu/index")) {
                if (jsCallback != null) {
                    jsCallback.onError(WebViewClient.ERROR_HOST_LOOKUP);
                }
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView(WebView webview) {
        if (webview != null) {
            webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setBlockNetworkImage(true);
            webview.getSettings().setSupportZoom(false);
            webview.getSettings().setBuiltInZoomControls(true);
            webview.getSettings().setUseWideViewPort(true);
            webview.getSettings().setLoadWithOverviewMode(true);
            // Adds the app's own data to the WebView's default user agent string rather than
            // replacing it.
            webview.getSettings()
                    .setUserAgentString(AppUtils.buildUserAgent(getApplicationContext(),
                            webview.getSettings().getUserAgentString()));
            // The page's JavaScript sees this object as "JsWriteApp", and it forwards to
            // jsCallback.
            webview.addJavascriptInterface(new JsWriteApp(jsCallback), "JsWriteApp");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only while rightTextView is visible, which loadPage allows only on a supplier
        // price-list page. Any request code or result code triggers it, so calendar changes appear
        // on that page.
        if (rightTextView.getVisibility() == View.VISIBLE) {
            webView.reload();
        }
    }

    /**
     * Gets what the page and this activity report. Here only onOpenPage, onError and onSignStatus
     * are called directly; the others are declared for JavaScript.
     */
    public interface JsCallback2 {
        @JavascriptInterface
        public void onOpenPage(String url, String serializable);

        @JavascriptInterface
        public void onTip(String info);

        @JavascriptInterface
        public void onError(int error_code);

        @JavascriptInterface
        public void onSignStatus(int error_code, int signStatus);

        @JavascriptInterface
        public void onLoadInfo(String url);

        @JavascriptInterface
        public void onShowPrice(String price);

        @JavascriptInterface
        public void onShowStock(String stock);

        @JavascriptInterface
        public void onShowContact(String contact);

        @JavascriptInterface
        public void onShowDetail(String detail);

        @JavascriptInterface
        public void onShowShare(String share);

    }

    /**
     * Undoes showError and loads the page again, through the login path when needLogin is set.
     */
    private void reloadPage() {
        webView.setVisibility(View.VISIBLE);
        networkErrorLayout.setVisibility(View.GONE);
        loadUrlWithLogin(url, needLogin);
    }

    @Override
    public void initParams() {
        serializable = getIntent().getStringExtra("serializable");
        url = getIntent().getStringExtra("mUrl");
        needLogin = getIntent().getBooleanExtra("needLogin", false);
        from = getIntent().getStringExtra("from");
        // Defaults to true when the extra is missing, which is the case for every page opened
        // through openNewPage.
        openInNewPage = getIntent().getBooleanExtra("mOpenNewPage", true);
        fromPublishGroup = getIntent().getBooleanExtra("mIsFromPublishGroup", false);
        showOrHide = getIntent().getIntExtra("showorhide", -1);
        AppUtils.log(TAG, "getExterData start. mCurrentUrl:" + url + ";mNeedLogin:" + needLogin);

        fromMyShop = getIntent().getBooleanExtra("mIsFromMyShop", false);
    }

    @Override
    public void initViews() {
        backButton = (ImageView) findViewById(R.id.ivBack);
        rightTextView = (TextView) findViewById(R.id.tv_right);
        titleView = (TextView) findViewById(R.id.tvTitle);
        webView = (WebView) findViewById(R.id.apm_webview_load);
        rightButton = (ImageView) findViewById(R.id.ivPurchaseRight);
        networkErrorLayout = (LinearLayout) findViewById(R.id.llWarnNetworkError);
        tipLayout = (LinearLayout) findViewById(R.id.tvTip);
        warmRefreshView = (CenterPictureTextView) findViewById(R.id.purchase_warm_refresh);
        findViewById(R.id.llyt_price_stock).setOnClickListener(clickListener);
        ImageView view1 = (ImageView) findViewById(R.id.iv_provider_travle_line_price);
        ImageView view2 = (ImageView) findViewById(R.id.iv_provider_travle_line_hide);
        view1.setBackgroundDrawable(ImageLoader.newSelector(this, R.drawable.ic_provider_travle_line_price_nomal,
                R.drawable.ic_provider_travle_line_price_press));
        view2.setBackgroundDrawable(ImageLoader.newSelector(this, R.drawable.ic_provider_travle_line_hide_nomal,
                R.drawable.ic_provider_travle_line_hide_press));
        findViewById(R.id.llyt_hide_line).setOnClickListener(clickListener);
        findViewById(R.id.tv_right).setOnClickListener(clickListener);
    }

    /**
     * Both calendar entries need a product id and send the same intent: today as the checked and
     * send-team date, and today plus 365 days as the end, all in the resource date format. They
     * differ only in the request code, 1 for the price/stock row and 2 for the right text.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.llyt_price_stock:

                if (!TextUtils.isEmpty(serializable)) {
                    Intent intent = new Intent(PurchaseMain.this, CalendarSelectorActivity1.class);

                    intent.putExtra("serializable", serializable);
                    intent.putExtra("resultSerializable", false);

                    DateFormat mThisDateFormat = new SimpleDateFormat(
                            getString(R.string.from_date_format), Locale.getDefault());
                    Calendar nowTime = Calendar.getInstance(Locale.getDefault());

                    String checkedTime = mThisDateFormat.format(nowTime.getTime());
                    Calendar nextYearTime = Calendar.getInstance(Locale.getDefault());
                    nextYearTime.add(Calendar.DATE, 365);
                    String destory_time = mThisDateFormat.format(nextYearTime.getTime());
                    intent.putExtra("checkedTime", mThisDateFormat.format(nowTime.getTime()));
                    intent.putExtra("sendTeamTime", checkedTime);
                    intent.putExtra("destory_time", destory_time);
                    intent.putExtra("calendar_title", getString(R.string.providers_price_store));
                    AppUtils.startActivityForResult(PurchaseMain.this, intent, 1);
                }
                break;

            case R.id.llyt_hide_line:
                final AgreeDialog dialog = new AgreeDialog(PurchaseMain.this);
                // The OK button is labelled cancel and only closes the dialog. The cancel button,
                // labelled with the confirm-hide text, is the one that calls hideLine.
                dialog.getOkLayout().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // Dismiss-on-cancel is turned off, but the click listener dismisses the dialog
                // itself before it acts.
                dialog.setOkTextRes(R.string.cancel).setCancelTextRes(R.string.providers_hide_line_ok).setDismissOnCancel(false)
                        .setTitleTextRes(R.string.providers_hide_line_info)
                        .setClickListener(new AgreeDialog.AgreeClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                switch (v.getId()) {
                                case R.id.llCancel:
                                    hideLine();
                                    break;
                                }
                            }
                        }).show();

                break;

            case R.id.tv_right:

                if (!TextUtils.isEmpty(serializable)) {
                    Intent intent1 = new Intent(PurchaseMain.this, CalendarSelectorActivity1.class);

                    intent1.putExtra("serializable", serializable);
                    intent1.putExtra("resultSerializable", false);

                    DateFormat mThisDateFormat = new SimpleDateFormat(
                            getString(R.string.from_date_format), Locale.getDefault());
                    Calendar nowTime = Calendar.getInstance(Locale.getDefault());

                    String checkedTime = mThisDateFormat.format(nowTime.getTime());
                    Calendar nextYearTime = Calendar.getInstance(Locale.getDefault());
                    nextYearTime.add(Calendar.DATE, 365);
                    String destory_time = mThisDateFormat.format(nextYearTime.getTime());
                    intent1.putExtra("checkedTime", mThisDateFormat.format(nowTime.getTime()));
                    intent1.putExtra("sendTeamTime", checkedTime);
                    intent1.putExtra("destory_time", destory_time);
                    intent1.putExtra("calendar_title", getString(R.string.providers_price_store));
                    AppUtils.startActivityForResult(PurchaseMain.this, intent1, 2);
                }
                break;
            }
        }
    };

    @Override
    public void initData() {
        initBackIcon();
        bottomBar = new PurchaseBottom(this);
        loadUrlWithLogin(url, needLogin);
        initWebView();

        // A touch listener that always returns true consumes every touch, so a page opened from
        // publish-group cannot be used.
        if (fromPublishGroup) {
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }

    @Override
    public void initListeners() {
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onMyPurchaseClick();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissDialog();
                goBackOrExit();
            }
        });
        warmRefreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadPage();
            }
        });

        // Returning true consumes the long click, so the WebView's own long-press handling never
        // runs.
        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

    }

    /**
     * Only GetType adds the uid; other types get an empty map. The uid read needs a logged-in
     * user.
     */
    public Map<String, String> buildParams(DataType type) {
        Map<String, String> map = new HashMap<String, String>(2);
        if (DataType.GetType == type) {
            map.put("uid", UserSession.user.uid);
        }
        return map;
    }

    @Override
    public void finish() {
        // Keeps any result set earlier for publish-group callers; all other callers get
        // RESULT_CANCELED.
        if (!fromPublishGroup) {
            setResult(Activity.RESULT_CANCELED);

        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        dismissDialog();
        goBackOrExit();
    }

    /**
     * Back steps through the WebView's history first and closes the activity only when there is no
     * earlier page.
     */
    private void goBackOrExit() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            AppUtils.finishActivity(this);
        }
    }

}
