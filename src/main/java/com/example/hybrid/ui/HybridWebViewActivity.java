/*
 * Hosts one hybrid web page in a WebView and connects it to native screens, dialogs and page
 * history. The static start helpers pass the url and login flag as extras. onCreate counts the
 * page, wires the navigation bar, long press, share tools and error view, and then initData loads
 * the url, fetching a cookie first when the login has expired. Calls from the page arrive as
 * EventBus events only while this activity is registered, between onStart or onResume and onPause,
 * and replies go back through HybridJsFunctionHelper. Back navigation first tells the page it will
 * go back, then checks an interception flag 100 ms later. File chooser callbacks are stored until
 * onActivityResult answers them.
 */
package com.example.hybrid.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrirex.network.utils.NetWorkLog;
import com.example.hybrid.R;
import com.example.hybrid.action.HybridActionGetHistory;
import com.example.hybrid.action.HybridActionHideLoading;
import com.example.hybrid.action.HybridActionPageBack;
import com.example.hybrid.action.HybridActionRemoveAllView;
import com.example.hybrid.action.HybridActionRemoveHistoryItem;
import com.example.hybrid.action.HybridActionRemoveViewTag;
import com.example.hybrid.action.HybridActionRightButton;
import com.example.hybrid.action.HybridActionSetClickable;
import com.example.hybrid.action.HybridActionShareImage;
import com.example.hybrid.action.HybridActionSharePageToCurrentChat;
import com.example.hybrid.action.HybridActionShowDialog;
import com.example.hybrid.action.HybridActionShowLoading;
import com.example.hybrid.action.HybridActionShowToast;
import com.example.hybrid.base.HybridBaseActivity;
import com.example.hybrid.core.HybridJsFunctionHelper;
import com.example.hybrid.core.HybridNetWork;
import com.example.hybrid.core.HybridPageAction;
import com.example.hybrid.db.HybridPublicData;
import com.example.hybrid.db.HybridSpCache;
import com.example.hybrid.param.HybridPageStartForResult;
import com.example.hybrid.param.HybridParamShareResult;
import com.example.hybrid.param.HybridTitle;
import com.example.hybrid.utils.HybridActivityManager;
import com.example.hybrid.utils.HybridBrowsingHistory;
import com.example.hybrid.utils.HybridCommUtil;
import com.example.hybrid.utils.HybridMoreToolUtil;
import com.example.hybrid.utils.HybridShowFileChooser;
import com.example.hybrid.utils.HybridStringUtils;
import com.example.hybrid.utils.HybridTitleToolUtil;
import com.example.hybrid.widget.HybridAlertDialogFragment;
import com.example.hybrid.widget.HybridAlertFragment;
import com.example.hybrid.widget.HybridFilterDialog;
import com.example.hybrid.widget.HybridNavigationView;
import com.example.hybrid.widget.HybridToolShareDialogFragment;
import com.example.hybrid.widget.HybridToolShareListAdapter;
import com.example.hybrid.widget.HybridWebView;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 混合开发浏览器页面
 */
public class HybridWebViewActivity extends HybridBaseActivity {
    private static final String TAG = "HybridWebViewActivity";
    public static final String URL = "URL";
    public static final String IS_LOGIN = "login";
    /**
     * Set by openFileChooserCallBack and answered in onActivityResult under
     * REQUEST_CODE_PICK_IMAGE with a single Uri.
     */
    private ValueCallback<Uri> mUploadMsg;
    /**
     * Set by openFileChooserCallBackLollipoPlus, answered with a Uri array, and then set to null
     * so a later result under the same code returns early.
     */
    private ValueCallback<Uri[]> mUploadMsgLollipopPlus;                    // 5.0以上版本
    private static final int REQUEST_CODE_PICK_IMAGE_LOLLIPO_PLUS = 1;      // 表示API在5.0以上
    private static final int REQUEST_CODE_PICK_IMAGE = 0;                   // 以拍照`、拍视频、文件等方式上传图片
    /**
     * Label used only in log lines. For example, the third creation of this activity makes it "第 3
     * 个页面".
     */
    private String currentPage = "";
    /**
     * Url that refresh, copy, browser, share, the error view and the cookie retry act on.
     * goBackClose replaces it with the WebView's current http url after each page finish.
     */
    private String pageUrl;
    /**
     * Static, so every instance of this activity in the process shares it. The shown code only
     * increments it, so it counts creations, not pages currently open.
     */
    private static int totalPage = 0;                                       //跳转页面的页数
    /**
     * 标识base64编码图片
     */
    private static final String IMAGE_BASE64_FORMAT = "data:image";
    /**
     * Request code used when a page asks to open another hybrid page. Its result makes
     * onActivityResult send page.reShowed to this page, whatever the result code.
     */
    public static final int REQUEST_CODE_PAGE_START = 1001;
    /**
     * Set as the result in onDestroy.
     */
    public static final int RESULT_CODE_PAGE_START = 1002;

    /**
     * Extra key whose value is stored with this page's browsing history entry. It is null when the
     * launch bundle lacks it, for example with getHybridWebViewIntent.
     */
    public static final String REQUEST_TYPE = "requestType";
    /**
     * Looked up in onCreate before setListener, showLeft and initData, which all use it.
     */
    private HybridNavigationView mNavigationView;
    /**
     * One loading dialog shared by the show and hide loading events, so a hide closes whichever
     * dialog the last show opened.
     */
    private HybridFilterDialog dialog; // loading框

    /**
     * The bundle is copied into the intent as is. initData expects it to carry URL and usually
     * IS_LOGIN, and IS_LOGIN is read as false when it is absent.
     */
    public static void start(Context context, Bundle extras) {
        Intent intent = new Intent(context, HybridWebViewActivity.class);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    /**
     * Same launch as start, but the caller gets the result in its onActivityResult under
     * requestCode.
     */
    public static void startActivityForResult(Activity activity, Bundle extras, int requestCode) {
        Intent intent = new Intent(activity, HybridWebViewActivity.class);
        intent.putExtras(extras);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Builds the launch intent without starting it. Only URL and IS_LOGIN are set, so the
     * navigation bar defaults to shown and no request type is recorded.
     */
    public static Intent getHybridWebViewIntent(Context context, String url, boolean isLogin) {
        Bundle extras = new Bundle();
        extras.putString(HybridWebViewActivity.URL, url);
        extras.putBoolean(HybridWebViewActivity.IS_LOGIN, isLogin);
        Intent intent = new Intent(context, HybridWebViewActivity.class);
        intent.putExtras(extras);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setListener dereferences mWebView and mMHybridErrorView, so both must be non-null once
        // super.onCreate returns.
        super.onCreate(savedInstanceState);
        mNavigationView = (HybridNavigationView) findViewById(R.id.hybridNavView);
        totalPage++;
        currentPage = "第 " + totalPage + " 个页面";
        NetWorkLog.d(TAG, "onCreate()----" + currentPage);
        // Listeners are set up before initData starts the first load, so the error view and long
        // press already respond during that load.
        setListener();
        showLeft();
        initData();
    }

    private void initData() {
        Bundle extras = getIntent().getExtras();
        // getExtras must not be null here. Every launch helper above puts extras, so this holds
        // when the page is started through them.
        String url = extras.getString(HybridWebViewActivity.URL);
        boolean isLogin = extras.getBoolean(HybridWebViewActivity.IS_LOGIN);
        String requestType = extras.getString(REQUEST_TYPE);
        mNavigationView.setDensity(HybridCommUtil.getDensity(this));
        pageUrl = url;
        // These go into a map shared by all pages. A page opened later overwrites them and
        // onDestroy clears them, which is why this page keeps its own copy in pageUrl.
        HybridMoreToolUtil.putMap("url", url);
        HybridMoreToolUtil.putMap("login", String.valueOf(isLogin));
        // Each creation pushes a history entry with a random id, the request type, this class name
        // and the url.
        HybridBrowsingHistory.pushBrowsingHistoryList(this, String.valueOf(HybridStringUtils.randomNumber()),
                requestType, HybridWebViewActivity.class.getName(), url);
        if (hasTimeOut(isLogin)) {    //检查后台是否要重新获得cookie
            NetWorkLog.d(TAG, "登录超时！");
            // Expired or missing login: a cookie is fetched first, and the page loads only after
            // that request succeeds.
            loadTimeOutUrl(url, isLogin);
        } else {
            NetWorkLog.d(TAG, "登录未超时！");
            loadUrl(url, isLogin);
        }
    }

    /**
     * 登录是否超时(超时返回true)
     */
    private boolean hasTimeOut(boolean isLogin) {
        // Only login pages can expire. For them, missing user info counts as expired.
        if (isLogin) {
            HybridPublicData publicData = HybridSpCache.getUserInfo();
            if (publicData != null) {
                // Current time in seconds, compared with the stored expiry, which is parsed as
                // seconds. For example, expiry 1000 at now 900 leaves 100 > 0, so the page is not
                // expired. At now 1000 the difference is 0, so it is expired.
                long date = System.currentTimeMillis() / 1000;
                NetWorkLog.d(TAG, "当前时间：" + date);
                long vDate = Long.valueOf(publicData.time);
                NetWorkLog.d(TAG, "过期时间：" + vDate);
                if ((vDate - date) > 0) {
                    return false;
                }
            }
            return true;
        } else {
            //不需要登录的页面不用管登录超时
            return false;
        }
    }

    private void loadTimeOutUrl(final String url, final boolean isLogin) {
        // The request runs asynchronously. The page loads from onResponse, and any failure goes
        // through the same onFailure as a network error.
        HybridNetWork.getCookie().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response != null && response.body() != null) {
                        // Reads the body text. A null response or body is treated as a failure
                        // below.
                        String data = response.body().string();
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.has("data")) {
                            // With org.json, getString returns the text of a nested object as well
                            // as a plain string, so "data" can be either a JSON object or a JSON
                            // string and is parsed again below.
                            String subData = jsonObject.getString("data");
                            if (!TextUtils.isEmpty(subData)) {
                                JSONObject timeObject = new JSONObject(subData);
                                if (timeObject.has("cookies")) {
                                    String time = timeObject.getString("cookies");
                                    HybridSpCache.putString("time_cookie", time);
                                }
                            }
                        }
                        // The url loads even when "data" or "cookies" is missing. Only an empty
                        // response or an exception leads to the retry dialog.
                        loadUrl(url, isLogin);
                    } else {
                        onFailure(call, new Exception("empty cookie response"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Exceptions from parsing, and from loadUrl itself, are both reported as
                    // cookie failures.
                    onFailure(call, e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                NetWorkLog.d(TAG, "get cookie error" + t.toString());
                // The retry dialog is shown only while the activity is not finishing. Its retry
                // loads this page's url with its login flag.
                if (!isFinishing()) {
                    HybridAlertDialogFragment.showHybridAlertDialog(HybridWebViewActivity.this).setCookieErrorListener(mCookieErrorListener);
                }
            }
        });
    }

    private void showLeft() {
        Intent intent = getIntent();
        // The navigation bar is shown unless the launch intent sets this extra to false. When
        // shown, it gets a "back" item.
        boolean hasNavigation = intent.getBooleanExtra("intent_extra_key_hasnavgation", true);
        if (hasNavigation) {
            View backView = mNavigationView.appendNavigation("back", 0);
            backView.setVisibility(View.VISIBLE);
        } else {
            mNavigationView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // The page is told first, so it can ask to intercept the back action before the check
        // below runs.
        hybridJsFunctionWillGoBack();
        // Created on the calling thread's looper, the main thread for onBackPressed, so the
        // delayed check runs there 100 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // When interception is not set, the WebView goes back through its own history
                // first and leaves the activity only when it has none.
                if (!"1".equals(HybridSpCache.getBackTool())) {             // 不拦截
                    if (mWebView != null && mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        // Qualified super call, because this runs inside the anonymous Runnable.
                        HybridWebViewActivity.super.onBackPressed();
                    }
                } else {
                    // Intercepted: nothing navigates, and "0" is written under "cancelGoback".
                    HybridSpCache.putString("cancelGoback", "0");//重置拦截
                }
            }
        }, 100);
    }

    /**
     * 离开页面的js回调
     */
    private void hybridJsFunctionWillGoBack() {
        // Each call gets a new callback id with the "JAVA_BA_" prefix. No reply is handled here.
        HybridJsFunctionHelper.callJsFunction(mWebView, "nativeCallJs",
                HybridJsFunctionHelper.getCallbackId("JAVA_BA_"), "page.willGoBack", null);
    }

    /**
     * reShowed的js回调
     */
    private void hybridJsFunctionReShowed() {
        NetWorkLog.d(TAG, "hybridJsFunctionReShowed()----" + currentPage);
        HybridJsFunctionHelper.callJsFunction(mWebView, "nativeCallJs",
                HybridJsFunctionHelper.getCallbackId("JAVA_BA_"), "page.reShowed", null);
    }

    private void setListener() {
        mNavigationView.setNavigationAction(new HybridNavigationView.NavigationAction() {
            @Override
            public void setJSTag(String tag) {
                // Passes the tag with an empty callback id to the page's native callback function.
                HybridJsFunctionHelper.callJsFunction(mWebView, "jsCallNativeCallback", "", tag, null);
            }

            @Override
            public void removeAllButton(String callbackID) {
                // Replies to the given callback with errno "0".
                JSONObject jsonObject = HybridStringUtils.getJsonObject("errno", "0");
                HybridJsFunctionHelper.callJsFunction(mWebView, "jsCallNativeCallback", callbackID,
                        jsonObject);
            }

            @Override
            public void segmentTitle(String callbackID, JSONObject jsonObject) {
                // Forwards the segment data to the page under the given callback id.
                HybridJsFunctionHelper.callJsFunction(mWebView, "nativeCallJs", "", callbackID, jsonObject);

            }
            @Override
            public void leftViewClick() {
                hybridJsFunctionWillGoBack();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!"1".equals(HybridSpCache.getBackTool())) {             // 不拦截
                            if (mWebView != null && mWebView.canGoBack()) {
                                mWebView.goBack();
                            } else {
                                finish();
                            }
                        } else {
                            HybridSpCache.putString("cancelGoback", "0");//重置拦截
                        }
                    }
                }, 100);
            }

            @Override
            public void rightViewClick(String tag, int requestCode) {
                // Code 1 only asks the page for share data. Code 2 also opens the more-tools
                // dialog. Any other code calls the button's tag on the page.
                switch (requestCode) {
                    case 1:  // 分享
                        HybridJsFunctionHelper.callJsFunction(mWebView, "nativeCallJs",
                                HybridJsFunctionHelper.getCallbackId("JAVA_SH_"), "page.getShareData", null);
                        break;
                    case 2: // 分享显示更多
                        HybridToolShareDialogFragment dialogFragment = HybridToolShareDialogFragment.newInstance(false, true);
                        dialogFragment.show(getFragmentManager(), "");
                        // dialogListener is assigned later in setListener, which runs in onCreate
                        // before any click can arrive, so it is set by now.
                        dialogFragment.setDialogListener(dialogListener);
                        HybridJsFunctionHelper.callJsFunction(mWebView, "nativeCallJs",
                                HybridJsFunctionHelper.getCallbackId("JAVA_SH_"), "page.getShareData", null);
                        break;
                    default:
                        HybridJsFunctionHelper.callJsFunction(mWebView, "nativeCallJs", "", tag, null);
                        break;
                }
            }

            @Override
            public void titleClickableClick(String tag, String callbackID) {
                HybridJsFunctionHelper.callJsFunction(mWebView, "nativeCallJs", callbackID, tag, null);
            }
        });
        mWebView.setLongCallBack(new HybridWebView.LongClickCallBack() {
            @Override
            public void onLongClickCallBack(String s) {
                // Strings shorter than 20 characters are treated as urls. This also guarantees the
                // ten-character substring below is in range.
                if (s.length() < 20) { // 要下载的是url
                    HybridNetWork.downloadImage(HybridWebViewActivity.this, s);
                } else if (!IMAGE_BASE64_FORMAT.equals(s.substring(0, 10))) {//要下载的是url
                    HybridNetWork.downloadImage(HybridWebViewActivity.this, s);
                } else { //要下载的是base64
                    // Example: "data:image/png;base64,AAAA" has the "data:image" prefix but no
                    // "/9j/", so index becomes the first comma plus one and "AAAA" is saved.
                    int index = s.indexOf("/9j/");
                    if (index < 0) {
                        index = s.indexOf(",") + 1;
                    }
                    // Only the part from the first "/9j/" onward is saved, so the data-URI header
                    // in front of it is dropped. When there is no "/9j/", the part after the first
                    // comma is saved.
                    String result = s.substring(index, s.length());
                    HybridNetWork.saveImageFromBase64(HybridWebViewActivity.this, result);
                }
            }
        });
        // The share dialog's tools all act on pageUrl, this page's own url, rather than the shared
        // map.
        dialogListener = new HybridToolShareDialogFragment.DialogListener() {
            @Override
            public void onClickCopy() {
                /**复制链接*/
                HybridMoreToolUtil.copyTool(HybridWebViewActivity.this, pageUrl);
            }

            @Override
            public void onClickRefresh() {
                /**刷新*/
                loadUrl(pageUrl, true);
            }

            @Override
            public void onClickWeb() {
                /**在浏览器中打开*/
                HybridMoreToolUtil.gotoBrowser(HybridWebViewActivity.this, pageUrl);
            }

            @Override
            public void onClickMore() {
                /**更多*/
                HybridMoreToolUtil.moreTool(HybridWebViewActivity.this, pageUrl);
            }

            @Override
            public void onClickShare(HybridToolShareListAdapter.ShareEntity item) {
                // share reads the shared url, which a page opened from this one replaced or cleared
                HybridMoreToolUtil.putMap(HybridMoreToolUtil.WEB_DEFAULT_URL, pageUrl);
                HybridMoreToolUtil.share(item);
            }
        };
        // A tap on the error view reloads the stored url as a login page once, on lift.
        // Returning true consumes the touch.
        mMHybridErrorView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    loadUrl(pageUrl, true);
                }
                return true;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        NetWorkLog.d(TAG, "onStart()----" + currentPage);
        // onStart and onResume both register, and the check prevents a second registration, which
        // EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also registers when the activity resumes without passing through onStart, for example
        // after a dialog-style activity in front of it closes.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onPause() {
        NetWorkLog.d(TAG, "onPause()----" + currentPage);
        super.onPause();
        // Events are delivered only from onStart or onResume until onPause. While this page is
        // paused, the page in front receives them instead.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        NetWorkLog.d(TAG, "onDestroy()----" + currentPage);
        super.onDestroy();
        // This clears the shared url and login values; the share dialog, refresh, error view
        // and cookie retry use this page's own pageUrl.
        HybridMoreToolUtil.clearMap();
        // Child views are removed before destroy, and the field is set to null so this page no
        // longer holds the WebView.
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        // Set in onDestroy as the result returned to a caller that started this page for a result.
        setResult(RESULT_CODE_PAGE_START);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A result for request code 18 is ignored. A result for any other request code finishes
        // the page, whether or not the permissions were granted.
        if (requestCode == 18) {
            return;
        } else {
            finish();
        }
    }

    @Override
    public void setTitle() {
        super.setTitle();
        // After the base title handling, the title tool applies the current title to the
        // navigation bar.
        HybridTitleToolUtil.setTitle(mNavigationView);
    }

    @Override
    public void goBackClose(WebView webView) {
        // Runs after the base class has handled the finished page.
        super.goBackClose(webView);
        // Called when a page finishes, so the tools keep acting on the page now showing after
        // links and back navigation inside this WebView.
        if (webView.getUrl() != null && webView.getUrl().startsWith("http")) pageUrl = webView.getUrl();
        // The "关闭" text finishes the activity directly, skipping the WebView history and the
        // page's willGoBack notice.
        TextView textView = mNavigationView.getLeftTextView("关闭", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Shown only while the WebView has history to go back to. With none, back already closes
        // the page, so the text is hidden but keeps its space.
        if (webView.canGoBack()) {
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * With no threadMode given, EventBus calls each of these handlers on the thread that posted
     * the event. Only the page in front is registered, so only it receives them.
     */
    @Subscribe
    public void onEventMainThread(HybridActionRightButton.HybridParamRightButton button) {
        mNavigationView.setRightButton(button);
    }

    @Subscribe
    public void onEventMainThread(HybridActionPageBack.HybridParamPateBack hybridPateBack) {
        // 返回指定页面
        HybridActivityManager.getInstance().popActivity(hybridPateBack.getDelta());
    }

    @Subscribe
    public void onEventMainThread(HybridActionSharePageToCurrentChat.HybridParamShareChat shareChat) {
        // Returns the shared url under "product" with RESULT_OK and closes this page.
        Intent result = new Intent();
        result.putExtra("product", shareChat.getUrl());
        setResult(RESULT_OK, result);
        finish();
    }

    @Subscribe
    public void onEventMainThread(HybridActionShowLoading.HybridParamDialog mDialog) {
        // A dialog that is still showing is dismissed before a new one replaces it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // showDialog may return null, so the check avoids a crash, and dialog then stays null
        // until the next show.
        dialog = HybridFilterDialog.showDialog(HybridWebViewActivity.this, getString(R.string.hybrid_loading));
        if (dialog != null) dialog.show();
    }

    @Subscribe
    public void onEventMainThread(HybridActionHideLoading.HybridParamHideLoading mDialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Subscribe
    public void onEventMainThread(HybridActionShowToast.HybridParamShowToast mToast) {
        // Short toast centered on the screen.
        Toast toast = Toast.makeText(HybridWebViewActivity.this, mToast.getMessage(), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Subscribe
    public void onEventMainThread(HybridActionShowDialog.HybridParamShowDialog mAlert) {
        // The dialog gets the WebView so it can report the user's choice back to the page.
        HybridAlertFragment.showDialog(mAlert, this, mWebView);
    }

    @Subscribe
    public void onEventMainThread(HybridActionRemoveViewTag.HybridParamRemoveViewTag removeButton) {
        // Both removal calls take the WebView so the navigation view can reply to the page itself.
        mNavigationView.removeRightButtonByTag(removeButton, mWebView);
    }

    @Subscribe
    public void onEventMainThread(HybridActionRemoveAllView.HybridParamRemoveAllView removeAllView) {
        mNavigationView.removeAllButton(removeAllView.getCallbackId(), mWebView);
    }

    @Subscribe
    public void onEventMainThread(HybridActionSetClickable.HybridParamSetClickable clickable) {
        // Same pattern: the navigation view updates the title and answers the page through the
        // WebView.
        mNavigationView.setTitleClickable(clickable, mWebView);
    }

    @Subscribe
    public void onEventMainThread(HybridActionGetHistory.HybridGetHistory getHistory) {
        List<HybridBrowsingHistory> List = HybridActivityManager.getInstance().getHybridBrowsingHistoryList();
        // Insertion order keeps errno before errmsg in the map passed to the JSON builder.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("errno", String.valueOf(getHistory.getErrno()));
        map.put("errmsg", getHistory.getErrmsg());
        JSONObject jsonObject = HybridStringUtils.getJsonArray(List, map);
        HybridJsFunctionHelper.callJsFunction(mWebView, "jsCallNativeCallback", getHistory.getCallbackId(), jsonObject);
        // After replying, when more than one history entry exists, the activity at index 0 is
        // closed.
        if (List != null && List.size() > 1) {
            HybridActivityManager.getInstance().popIndexActivity(0);
        }
    }

    @Subscribe
    public void onEventMainThread(HybridActionRemoveHistoryItem.HybridRemoveHistoryItem item) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("errno", String.valueOf(item.getErrno()));
        map.put("errmsg", item.getErrmsg());
        JSONObject jsonObject = HybridStringUtils.getJsonObject(map);
        HybridJsFunctionHelper.callJsFunction(mWebView, "jsCallNativeCallback",
                item.getCallbackId(), jsonObject);
        // The page's index is one-based, so index 3 closes the activity at index 2.
        HybridActivityManager.getInstance().popIndexActivity(item.getIndex() - 1);
    }

    @Subscribe
    public void onEventMainThread(final HybridActionShareImage.HybridParamShareImage momentImage) {
        // The loading dialog is kept in a local variable so the JavaScript callback below can
        // dismiss it.
        final HybridFilterDialog d = HybridFilterDialog.showDialog(this, getResources().getString(R.string.hybrid_loading));
        Toast.makeText(getApplicationContext(), "dainjile", Toast.LENGTH_SHORT).show();
        mWebView.stringByEvaluatingJavaScriptFromString(
                "", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String jsonResult) {

                    }
                });
        mWebView.stringByEvaluatingJavaScriptFromString(
                "window.imageBase64 ", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String jsonResult) {
                        d.dismiss();
                        HybridPageAction.shareAction(jsonResult, 13);
                    }
                });

    }

    @Subscribe
    public void onEventMainThread(HybridParamShareResult result) {
        // The success flag and platform are sent to the page's ui.share.callbackHandler with no
        // callback id.
        Map<String, String> shareResult = new HashMap<>();
        shareResult.put("success", result.getIsShareSuccess());
        shareResult.put("platform", result.getSharePlatform());
        HybridJsFunctionHelper.callJsFunction(mWebView, "nativeCallJs", "",
                "ui.share.callbackHandler", HybridStringUtils.getJsonObject(shareResult));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        NetWorkLog.d(TAG, "onActivityResult()----requestCode: " + requestCode + ", resultCode: " + resultCode);
        // The three request codes, 0, 1 and 1001, are distinct, so each result goes to exactly one
        // branch.
        if (requestCode == REQUEST_CODE_PICK_IMAGE) { // 5.0以下版本上传文件回调
            if (null == mUploadMsg) {
                return;
            }
            // The helper turns the result code and intent into one Uri, which is passed to the
            // stored callback.
            Uri result = HybridShowFileChooser.getInstance().getReceiveValue(resultCode, intent, this);
            mUploadMsg.onReceiveValue(result);
        } else if (requestCode == REQUEST_CODE_PICK_IMAGE_LOLLIPO_PLUS) { // 5.0以上版本上传文件回调
            if (null == mUploadMsgLollipopPlus) {
                return;
            }
            Uri[] result = HybridShowFileChooser.getInstance().getUriArray(resultCode, intent);
            mUploadMsgLollipopPlus.onReceiveValue(result);
            // Cleared after use, so a later result under this code returns early instead of
            // answering an old callback.
            mUploadMsgLollipopPlus = null;
        } else if (requestCode == REQUEST_CODE_PAGE_START) {
            // A page opened through HybridPageStartForResult has returned, and this page is told
            // it is showing again.
            NetWorkLog.d(TAG, "onActivityResult()----REQUEST_CODE_PAGE_START");
            hybridJsFunctionReShowed();
        }
    }

    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> valueCallback, String acceptType) { // 5.0以下
        // The callback is stored before the picker starts, because the answer arrives later in
        // onActivityResult.
        mUploadMsg = valueCallback;
        startActivityForResult(setImage(), REQUEST_CODE_PICK_IMAGE);
    }

    @Override
    public boolean openFileChooserCallBackLollipoPlus(ValueCallback<Uri[]> valueCallback, String acceptType) { // 5.0以上
        mUploadMsgLollipopPlus = valueCallback;
        startActivityForResult(setImage(), REQUEST_CODE_PICK_IMAGE_LOLLIPO_PLUS);
        // Returns true once the picker has been started for the stored callback.
        return true;
    }

    private Intent setImage() {
        Intent[] emptyIntents = HybridShowFileChooser.getInstance().getIntentArray(getPackageManager()); // 拍照`、拍视频
        // The picker opens the gallery's external images, with the helper's intents added as extra
        // choices.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, emptyIntents);
        return intent;
    }

    private HybridToolShareDialogFragment.DialogListener dialogListener;
    /**
     * Created with the activity, so it already exists when loadTimeOutUrl's failure path attaches
     * it to the dialog.
     */
    private HybridAlertDialogFragment.CookieErrorListener mCookieErrorListener = new HybridAlertDialogFragment.CookieErrorListener() {
        @Override
        public void againGetCookie() {
            // This page's own url and login flag: the shared values are another page's once a
            // page opened from this one has started or closed.
            loadTimeOutUrl(pageUrl, getIntent().getBooleanExtra(IS_LOGIN, false));
        }

        @Override
        public void closeLayout() {
            // Closing the error dialog's layout closes the whole page.
            finish();
        }
    };


    @Subscribe
    public void onEventMainThread(HybridTitle title) {
        // 设置标题
        setTitle();
    }

    @Subscribe
    public void onEventMainThread(HybridPageStartForResult pageStart) {
        NetWorkLog.d(TAG, "onEventMainThread()----HybridPageStartForResult");
        // Opens another instance of this activity with the page's bundle. Its onCreate increments
        // totalPage, and its return triggers page.reShowed here.
        Intent intent = new Intent(this, HybridWebViewActivity.class);
        intent.putExtras(pageStart.getBundle());
        startActivityForResult(intent, REQUEST_CODE_PAGE_START);
    }
}
