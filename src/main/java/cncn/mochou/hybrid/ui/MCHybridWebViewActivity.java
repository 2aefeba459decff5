/*
 * Hosts one hybrid web page in a WebView. It reads the url and login flag from the intent extras,
 * records a browsing-history entry, loads the page, and wires the navigation bar, long-press image
 * saving, the share-tool dialog and the error view to that WebView. Web-side actions arrive as
 * EventBus events, handled by the onEventMainThread overloads while the activity is registered,
 * and most of them answer the page through MCHybridJsFunctionHelper.callJsFunction. A back action
 * first sends page.willGoBack and then, after a delay, either steps back in the WebView history or
 * closes the activity. A file-upload request stores a ValueCallback and shows a gallery/camera
 * popup; the picked Uri is delivered in onActivityResult, or null when the popup is dismissed
 * without a choice.
 */
package cncn.mochou.hybrid.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cncn.mochou.R;
import cncn.mochou.hybrid.action.MCHybridActionGetHistory;
import cncn.mochou.hybrid.action.MCHybridActionHideLoading;
import cncn.mochou.hybrid.action.MCHybridActionPageBack;
import cncn.mochou.hybrid.action.MCHybridActionRemoveAllView;
import cncn.mochou.hybrid.action.MCHybridActionRemoveHistoryItem;
import cncn.mochou.hybrid.action.MCHybridActionRemoveViewTag;
import cncn.mochou.hybrid.action.MCHybridActionRightButton;
import cncn.mochou.hybrid.action.MCHybridActionSetClickable;
import cncn.mochou.hybrid.action.MCHybridActionSharePageToCurrentChat;
import cncn.mochou.hybrid.action.MCHybridActionShowDialog;
import cncn.mochou.hybrid.action.MCHybridActionShowLoading;
import cncn.mochou.hybrid.action.MCHybridActionShowToast;
import cncn.mochou.hybrid.base.MCHybridBaseActivity;
import cncn.mochou.hybrid.core.MCHybridJsFunctionHelper;
import cncn.mochou.hybrid.core.MCHybridNetWork;
import cncn.mochou.hybrid.db.MCHybridCookie;
import cncn.mochou.hybrid.db.MCHybridSpCache;
import cncn.mochou.hybrid.db.MCHybridUrl;
import cncn.mochou.hybrid.param.MCHybridPageStartForResult;
import cncn.mochou.hybrid.param.MCHybridParamShareResult;
import cncn.mochou.hybrid.param.MCHybridTitle;
import cncn.mochou.hybrid.param.MCHybridUpperBuilder;
import cncn.mochou.hybrid.utils.MCHybridActivityManager;
import cncn.mochou.hybrid.utils.MCHybridBrowsingHistory;
import cncn.mochou.hybrid.utils.MCHybridCommUtil;
import cncn.mochou.hybrid.utils.MCHybridMoreToolUtil;
import cncn.mochou.hybrid.utils.MCHybridShowFileChooser;
import cncn.mochou.hybrid.utils.MCHybridStringUtils;
import cncn.mochou.hybrid.utils.MCHybridTitleToolUtil;
import cncn.mochou.hybrid.widget.MCHybridAlertDialogFragment;
import cncn.mochou.hybrid.widget.MCHybridAlertFragment;
import cncn.mochou.hybrid.widget.MCHybridFilterDialog;
import cncn.mochou.hybrid.widget.MCHybridNavigationView;
import cncn.mochou.hybrid.widget.MCHybridToolShareDialogFragment;
import cncn.mochou.hybrid.widget.MCHybridToolShareListAdapter;
import cncn.mochou.hybrid.widget.MCHybridWebView;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Activity -- hybrid 容器
 */
public class MCHybridWebViewActivity extends MCHybridBaseActivity implements EasyPermissions.PermissionCallbacks {
    private static final String TAG = "MCHybridWebViewActivity";
    /**
     * Request codes for the gallery pick and the camera capture. onActivityResult branches on them
     * in both its 5.0+ path and its older path.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 0;
    public static final int REQUEST_CODE_TAKE_IMAG = 2;
    private static final int REQUEST_CODE_PICK_IMAGE_LOLLIPO_PLUS = 1;
    /**
     * Marks a long-pressed image url as inline base64 data. It is compared with the url's first 10
     * characters, which is exactly this prefix's length.
     */
    private static final String IMAGE_BASE64_FORMAT = "data:image";
    /**
     * Extra keys read by initData. getHybridWebViewIntent writes only URL and IS_LOGIN, so pages
     * it opens record a null requestType in the browsing history.
     */
    public static final String URL = "URL";
    public static final String REQUEST_TYPE = "requestType";
    public static final String IS_LOGIN = "login";
    /**
     * A page opened through MCHybridPageStartForResult uses this request code. When it returns,
     * onActivityResult sends page.reShowed to this page whatever the result code is.
     */
    public static final int REQUEST_CODE_PAGE_START = 1001;
    public static final int RESULT_CODE_PAGE_START = 1002;

    /**
     * Found in onCreate before setListener, showLeft and initData run, because all three use it.
     */
    private MCHybridNavigationView mNavigationView;
    private MCHybridFilterDialog dialog;

    /**
     * Pending upload callback for the pre-5.0 path. It is held from openFileChooserCallBack until
     * onActivityResult or cancelFileChooser answers it, and it is then set to null so it is
     * answered only once.
     */
    private ValueCallback<Uri> mUploadMsg;

    // for Lollipop 5.0+
    private ValueCallback<Uri[]> mUploadMsgLollipopPlus;

    /**
     * X position of the last ACTION_DOWN on the WebView. The swipe-back listener in
     * dispatchTouchEvent compares it with the x position at ACTION_UP.
     */
    private int startX = 0;
    /**
     * Static, so whichever instance resumes next consumes it. onResume reloads pageUrl through the
     * refresh handler and then clears the flag.
     */
    public static boolean needRefresh;

    /**
     * Output Uri handed to the camera app. It is set by the popup's camera option and read back in
     * onActivityResult, because the camera writes to this Uri rather than returning the image in
     * the result intent.
     */
    private Uri uri;

    /**
     * Static count of onCreate calls across all instances. It is never decremented, and it feeds
     * only the currentPage label used in log lines.
     */
    private static int totalPage;
    private String currentPage = "";
    private String pageUrl;

    /**
     * Holds the last array delivered to the 5.0+ upload callback.
     */
    private Uri[] uris;


    /**
     * The bundle becomes the extras that initData reads, so it must carry at least URL.
     */
    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent(context, MCHybridWebViewActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * The caller receives RESULT_OK with a "product" extra when the page shares to chat. The
     * activity also calls setResult in onDestroy.
     */
    public static void startActivityForResult(Activity activity, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, MCHybridWebViewActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Returns the intent without starting it, so the caller chooses how to launch it.
     */
    public static Intent getHybridWebViewIntent(Context context, String url, boolean isLogin) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putBoolean(IS_LOGIN, isLogin);
        Intent intent = new Intent(context, MCHybridWebViewActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setListener dereferences mWebView and mMHybridErrorView, so both must already be set by
        // the time it runs after super.onCreate.
        super.onCreate(savedInstanceState);
        mNavigationView = (MCHybridNavigationView) findViewById(R.id.mc_hybridNavView);
        // Each creation labels its own log lines. For example, the third page created in the
        // process logs "第 3 个页面".
        totalPage++;
        currentPage = "第 " + totalPage + " 个页面";
        Log.d(TAG,"onCreate()----" + currentPage);
        setListener();
        showLeft();
        initData();
    }

    /**
     * Precondition: the launching intent carries extras. All the launch helpers and the
     * MCHybridPageStartForResult handler attach a bundle, and a null bundle would throw on the
     * next line.
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        String url = bundle.getString(URL);
        String requestType = bundle.getString(REQUEST_TYPE);
        boolean isLogin = bundle.getBoolean(IS_LOGIN);

        mNavigationView.setDensity(MCHybridCommUtil.getDensity(this));

        // The url is stored under "url" for shared readers; this page's copy, refresh,
        // open-in-browser, more tools, share and the error view read pageUrl, not the intent.
        pageUrl = url;
        MCHybridMoreToolUtil.putMap("url", url);
        // Each history entry gets a random numeric key as a string, together with the request
        // type, this class's name and the url.
        MCHybridBrowsingHistory.pushBrowsingHistoryList(this, String.valueOf(MCHybridStringUtils.randomNumber()), requestType, MCHybridWebViewActivity.class.getName(), url);

        // The branch depends on the cookie expiry check in hasTimeOut.
        boolean flag = hasTimeOut();
        if (flag) {
            Log.d(TAG, "SessionId超时！");
            loadTimeOutUrl(url, isLogin);
        } else {
            Log.d(TAG, "SessionId未超时！");
            loadUrl(url, isLogin);
        }
        loadUrl(url, isLogin);
    }

    /**
     * Posts an upper-builder action with type 1539, an empty url and the navigation view. It runs
     * once the camera permission is held or has just been granted.
     */
    private void postCheckVer() {
        new MCHybridUpperBuilder.Builder()
                .actionType(1539)
                .url("")
                .objects(mNavigationView)
                .build();

    }

    /**
     * Also called from the cookie-error listener with the url and login values stored in the
     * shared tool map.
     */
    private void loadTimeOutUrl(String mUrl, boolean isLogin) {//待实现
    }

    /**
     * Returns true when no cookie is cached or when its expiry, in epoch seconds, is not after the
     * current second. For example, expired_at "1700000100" checked at 1700000000 gives a
     * difference of 100, so the result is false; an equal value gives 0 and so true. A non-numeric
     * expired_at makes Long.valueOf throw.
     */
    private boolean hasTimeOut() {
        MCHybridCookie hybridCookie = MCHybridSpCache.getHybridCookie();

        if (hybridCookie != null) Log.e(TAG, hybridCookie.session_id);

        long currentTime;
        if (hybridCookie != null) {
            currentTime = System.currentTimeMillis() / 1000;
            Log.d(TAG, "当前时间：" + currentTime);
            long expiredTime = Long.valueOf(hybridCookie.expired_at);
            Log.d(TAG, "过期时间：" + expiredTime);
            if (expiredTime - currentTime > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * The extra defaults to true, so an intent without it shows the back entry. Passing false
     * hides the whole navigation bar rather than only the back entry.
     */
    private void showLeft() {
        boolean showLeft = getIntent().getBooleanExtra("intent_extra_key_hasnavgation", true);
        if (showLeft) {
            mNavigationView.appendNavigation("back",0).setVisibility(View.VISIBLE);

        } else {
            mNavigationView.setVisibility(View.GONE);
        }
    }

    /**
     * If the cached back-tool value is "1", the back press is swallowed and "cancelGoback" is
     * written as "0". Otherwise the WebView steps back through its history, or the activity takes
     * the normal back path.
     */
    @Override
    public void onBackPressed() {
        // 页面将要回退
        hybridJsFunctionWillGoBack();
        // 等待 0.1 秒后再进行页面跳转
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (!"1".equals(MCHybridSpCache.getBackTool())) {
                    //如果本地判断存在webview的栈
                    if (mWebView != null && mWebView.canGoBack()){
                        mWebView.goBack();
                    }else{
                        // The qualified super call is needed inside the Runnable to reach the
                        // activity's own back handling instead of recursing into this override.
                        MCHybridWebViewActivity.super.onBackPressed();
                    }
                }else{
                    MCHybridSpCache.putString("cancelGoback","0");
                }
            }
        }, 100);
    }

    /**
     * Each call makes a new callback id with the "JAVA_BA_" prefix and sends no payload.
     */
    private void hybridJsFunctionWillGoBack() {
        String callBackId = MCHybridJsFunctionHelper.getCallbackId("JAVA_BA_");
        MCHybridJsFunctionHelper.callJsFunction(mWebView, "nativeCallJs", callBackId, "page.willGoBack", null);
    }

    /**
     * Sent when a page opened for result returns, so the web page can refresh itself after being
     * covered.
     */
    private void hybridJsFunctionReShowed() {
        Log.d(TAG,"hybridJsFunctionReShowed()----" + currentPage);
        MCHybridJsFunctionHelper.callJsFunction(mWebView, "nativeCallJs", MCHybridJsFunctionHelper.getCallbackId("JAVA_BA_"), "page.reShowed", null);
    }


    /**
     * Wires the navigation-bar actions, the long-press image handler, the share-tool dialog
     * listener and the error-view touch handler. The dialog listener is stored in a field that
     * rightViewClick and onResume use later.
     */
    private void setListener() {
        this.mNavigationView.setNavigationAction(new MCHybridNavigationView.NavigationAction() {
            @Override
            public void setJSTag(String hybridCallbackId) {
                MCHybridJsFunctionHelper.callJsFunction(mWebView, "jsCallNativeCallback", "", hybridCallbackId, null);
            }

            @Override
            public void removeAllButton(String callbackId) {
                // Answers the page's callback with a JSON object built from errno "0".
                JSONObject jb = MCHybridStringUtils.getJsonObject("errno", "0");
                MCHybridJsFunctionHelper.callJsFunction(mWebView, "jsCallNativeCallback", callbackId, jb);
            }

            @Override
            public void segmentTitle(String hybridCallbackId, JSONObject jb) {
                MCHybridJsFunctionHelper.callJsFunction(mWebView, "nativeCallJs", "", hybridCallbackId, jb);
            }

            // Same sequence as onBackPressed, except that when the WebView has no history the
            // activity is finished directly.
            @Override
            public void leftViewClick() {
                // 页面将要回退
                hybridJsFunctionWillGoBack();
                // 等待 0.1 秒后再进行页面跳转
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if(!"1".equals(MCHybridSpCache.getBackTool())){
                            if (mWebView != null && mWebView.canGoBack()) {
                                mWebView.goBack();
                            } else {
                                MCHybridWebViewActivity.this.finish();
                            }
                        }else{
                            MCHybridSpCache.putString("cancelGoback","0");
                        }

                    }
                }, 100);
            }

            @Override
            public void rightViewClick(String hybridCallbackId, int type) {
                // Type 1 loads the cash-log page under the manager's base url with login set. Type
                // 2 opens the share-tool dialog and asks the page for its share data under a
                // "JAVA_SH_" callback id. Any other type echoes the button's callback id back to
                // the page.
                switch (type) {
                    case 1:
                        loadUrl(MCHybridActivityManager.getInstance().getMUrl() + "/member/cash_log?app=1", true);
                        break;
                    case 2:
                        MCHybridToolShareDialogFragment dialog = MCHybridToolShareDialogFragment.newInstance(false, true);
                        dialog.show(getFragmentManager(), "");
                        // dialogListener is already assigned at click time, because clicks can
                        // only happen after setListener has returned.
                        dialog.setDialogListener(dialogListener);

                        MCHybridJsFunctionHelper.callJsFunction(mWebView, "nativeCallJs", MCHybridJsFunctionHelper.getCallbackId("JAVA_SH_"), "page.getShareData", null);
                        break;
                    default:
                        MCHybridJsFunctionHelper.callJsFunction(mWebView, "nativeCallJs", "", hybridCallbackId, null);
                }
            }

            @Override
            public void titleClickableClick(String callbackid, String functionCallbackId) {
                MCHybridJsFunctionHelper.callJsFunction(mWebView, "nativeCallJs", functionCallbackId, callbackid, null);
            }
        });

        // Urls shorter than 20 characters go straight to downloadImage, which also keeps
        // substring(0, 10) from running on a short string. For a url such as
        // "data:image/png;base64,AAAA…", the part after the first comma is saved as base64 instead
        // of being downloaded.
        mWebView.setLongCallBack(new MCHybridWebView.LongClickCallBack() {
            @Override
            public void onLongClickCallBack(String url) {
                if (url.length() < 20) {
                    MCHybridNetWork.downloadImage(MCHybridWebViewActivity.this, url);
                } else {
                    if (IMAGE_BASE64_FORMAT.equals(url.substring(0, 10))) {
                        String image = url.split(",")[1];
                        MCHybridNetWork.saveImageFromBase64(MCHybridWebViewActivity.this, image);
                    } else {
                        MCHybridNetWork.downloadImage(MCHybridWebViewActivity.this, url);
                    }
                }

            }
        });

        // Every handler acts on pageUrl, which goBackClose keeps pointing at the page currently
        // shown. Refresh always reloads with login set to true.
        dialogListener = new MCHybridToolShareDialogFragment.DialogListener() {
            @Override
            public void onClickCopy() {
                MCHybridMoreToolUtil.copyTool(MCHybridWebViewActivity.this, pageUrl);
            }

            @Override
            public void onClickRefresh() {
                loadUrl(pageUrl, true);
            }

            @Override
            public void onClickWeb() {
                MCHybridMoreToolUtil.gotoBrowser(MCHybridWebViewActivity.this, pageUrl);
            }

            @Override
            public void onClickMore() {
                MCHybridMoreToolUtil.moreTool(MCHybridWebViewActivity.this, pageUrl);
            }

            @Override
            public void onClickShare(MCHybridToolShareListAdapter.ShareEntity data) {
                // share reads the shared url, which a page opened from this one replaced or cleared
                MCHybridMoreToolUtil.putMap(MCHybridMoreToolUtil.WEB_DEFAULT_URL, pageUrl);
                MCHybridMoreToolUtil.share(data);
            }
        };

        // A tap on the error view reloads the stored url once, on lift, and the touch is consumed.
        mMHybridErrorView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    loadUrl(pageUrl, true);
                }
                return true;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG,"onStart()----" + currentPage);
        // Registration happens here and in onResume and is dropped in onPause, so EventBus events
        // reach this page from onStart or onResume until the next onPause.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Unregistering here means events posted while another page covers this one are not handled by
     * this page.
     */
    @Override
    protected void onPause() {
        Log.d(TAG,"onPause()----" + currentPage);
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * clearMap empties the tool map shared by all pages, including values a page below this one
     * had stored. This is why onClickShare puts pageUrl back before sharing. The WebView's child
     * views are removed before it is destroyed, and the field is then set to null.
     */
    @Override
    protected void onDestroy() {
        Log.d(TAG,"onDestroy()----" + currentPage);
        super.onDestroy();
        MCHybridMoreToolUtil.clearMap();
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        setResult(RESULT_CODE_PAGE_START);
    }

    /**
     * Request code 18 is the camera request made by checkPermissions. Any other request code
     * finishes the activity before EasyPermissions dispatches to onPermissionsGranted or
     * onPermissionsDenied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int code = 18;
        if(requestCode!=code) finish();
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Runs on each MCHybridTitle event, so the navigation bar picks up the title that
     * MCHybridTitleToolUtil holds.
     */
    @Override
    public void setTitle() {
        super.setTitle();
        MCHybridTitleToolUtil.setTitle(mNavigationView);
    }

    /**
     * The close label is visible only while the WebView has history, that is, while the back arrow
     * steps back rather than closing the activity. INVISIBLE keeps the label's space in the bar.
     */
    @Override
    public void goBackClose(WebView view) {
        super.goBackClose(view);
        // Called when a page finishes, so the tools keep acting on the page now showing after
        // links and back navigation inside this WebView.
        if (view.getUrl() != null && view.getUrl().startsWith("http")) pageUrl = view.getUrl();
        TextView tvClose = mNavigationView.getLeftTextView("关闭", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MCHybridWebViewActivity.this.finish();
            }
        });
        if (view.canGoBack()) {
            tvClose.setVisibility(View.VISIBLE);
        } else {
            tvClose.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The toast is centred on screen instead of appearing at the default bottom position.
     */
    @Subscribe
    public void onEventMainThread(MCHybridActionShowToast.HybridParamShowToast htoast) {
        Toast toast = Toast.makeText(this, htoast.getMessage(), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * The WebView is passed along so the dialog fragment can send the user's choice back to the
     * page.
     */
    @Subscribe
    public void onEventMainThread(MCHybridActionShowDialog.MCHybridParamShowDialog dialog) {
        MCHybridAlertFragment.showDialog(dialog, this, mWebView);
    }

    /**
     * This and the next three handlers change the navigation bar. Each passes mWebView, except
     * setRightButton, so the navigation view can answer the page.
     */
    @Subscribe
    public void onEventMainThread(MCHybridActionRightButton.MCHybridParamRightButton param) {
        mNavigationView.setRightButton(param);
    }

    @Subscribe
    public void onEventMainThread(MCHybridActionRemoveViewTag.MCHybridParamRemoveViewTag tag) {
        mNavigationView.removeRightButtonByTag(tag, mWebView);
    }

    @Subscribe
    public void onEventMainThread(MCHybridActionRemoveAllView.HybridParamRemoveAllView hybrid) {
        mNavigationView.removeAllButton(hybrid.getCallbackId(), mWebView);
    }

    @Subscribe
    public void onEventMainThread(MCHybridActionSetClickable.MCHybridParamSetClickable clickable) {
        mNavigationView.setTitleClickable(clickable, mWebView);
    }

    /**
     * Show-loading and hide-loading events are subscribed but have no effect in this activity.
     */
    @Subscribe
    public void onEventMainThread(MCHybridActionShowLoading.HybridParamDialog mHybridParamDialog) {}

    @Subscribe
    public void onEventMainThread(MCHybridActionHideLoading.HybridParamHideLoading mHybridParamDialog) {}

    /**
     * Replies with the history list and an errno/errmsg header. The LinkedHashMap keeps errno
     * before errmsg. When more than one entry exists, the activity at index 0 of the manager is
     * then popped.
     */
    @Subscribe
    public void onEventMainThread(MCHybridActionGetHistory.HybridGetHistory mHybridGetHistory) {
        List<MCHybridBrowsingHistory> list = MCHybridActivityManager.getInstance().getHybridBrowsingHistoryList();
        Map<String, String> header = new LinkedHashMap<String, String>();
        header.put("errno", String.valueOf(mHybridGetHistory.getErrno()));
        header.put("errmsg", mHybridGetHistory.getErrmsg());
        JSONObject data = MCHybridStringUtils.getJsonArray(list, header);
        MCHybridJsFunctionHelper.callJsFunction(mWebView, "jsCallNativeCallback", mHybridGetHistory.getCallbackId(), data);

        if (list != null && list.size() > 1) {
            MCHybridActivityManager.getInstance().popIndexActivity(0);
        }
    }

    /**
     * The event's index is lowered by one before popping, so an index of 3 pops position 2.
     */
    @Subscribe
    public void onEventMainThread(MCHybridActionRemoveHistoryItem.HybridRemoveHistoryItem mHybridRemoveHistoryItem) {
        Map<String, String> header = new LinkedHashMap<String, String>();
        header.put("errno", String.valueOf(mHybridRemoveHistoryItem.getErrno()));
        header.put("errmsg", mHybridRemoveHistoryItem.getErrmsg());
        JSONObject data = MCHybridStringUtils.getJsonObject(header);
        MCHybridJsFunctionHelper.callJsFunction(mWebView, "jsCallNativeCallback", mHybridRemoveHistoryItem.getCallbackId(), data);
        MCHybridActivityManager.getInstance().popIndexActivity(mHybridRemoveHistoryItem.getIndex() - 1);
    }

    /**
     * 返回分享结果
     *
     * @param result 分享结果
     */
    @Subscribe
    public void onEventMainThread(MCHybridParamShareResult result) {
        // Reports the share outcome to the page's ui.share.callbackHandler with an empty callback
        // id.
        Map<String, String> params = new HashMap<String, String>();
        params.put("success", result.getIsShareSuccess());
        params.put("platform", result.getSharePlatform());
        MCHybridJsFunctionHelper.callJsFunction(mWebView, "nativeCallJs", "", "ui.share.callbackHandler", MCHybridStringUtils.getJsonObject(params));
    }


    /**
     * 分享到聊天
     *
     * @param param 分享参数
     */
    @Subscribe
    public void onEventMainThread(MCHybridActionSharePageToCurrentChat.HybridParamShareChat param) {
        // Returns the shared url to the caller as the "product" extra with RESULT_OK and closes
        // the page.
        Intent intent = new Intent();
        intent.putExtra("product", param.getUrl());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Subscribe
    public void onEventMainThread(MCHybridActionPageBack.MCHybridParamPateBack param) {
        // The page decides how far back to go, and the activity manager pops that delta of pages.
        MCHybridActivityManager.getInstance().popActivity(param.getDelta());
    }

    /**
     * On 5.0+ the array callback is used, otherwise the single-Uri callback. Each upload branch
     * returns early if no callback is pending, otherwise delivers the processed Uri (or null) and
     * then clears the callback. Request code 16061 leads to a fresh permission check.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG,"onActivityResult()----requestCode: " + requestCode + ", resultCode: " + resultCode);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == REQUEST_CODE_PICK_IMAGE) {
                if (null == mUploadMsgLollipopPlus) {
                    return;
                }
                if (data != null) {
                    String dataString = data.getDataString();
                    // The gallery result's data string is parsed back into a Uri and passed
                    // through the chooser helper together with resultCode.
                    uris = new Uri[]{MCHybridShowFileChooser.getInstance().getReceiveValue(resultCode, Uri.parse(dataString), this)};
                    mUploadMsgLollipopPlus.onReceiveValue(uris);
                } else {
                    mUploadMsgLollipopPlus.onReceiveValue(null);
                }
                mUploadMsgLollipopPlus = null;
            }else if (requestCode == REQUEST_CODE_TAKE_IMAG) {
                if (null == mUploadMsgLollipopPlus) {
                    return;
                }
                // The camera result is read from the Uri saved before the capture, not from the
                // result intent.
                if (this.uri != null) {
                    uris = new Uri[]{MCHybridShowFileChooser.getInstance().getReceiveValue(resultCode, this.uri, this)};
                    mUploadMsgLollipopPlus.onReceiveValue(uris);
                } else {
                    mUploadMsgLollipopPlus.onReceiveValue(null);
                }
                mUploadMsgLollipopPlus = null;
            } else if (requestCode == REQUEST_CODE_PAGE_START) {
                Log.d(TAG,"onActivityResult()----REQUEST_CODE_PAGE_START");
                hybridJsFunctionReShowed();
            } else if(requestCode == 16061){
                checkPermissions();
            }
        } else {
            if (requestCode == REQUEST_CODE_PICK_IMAGE) {
                if (null == mUploadMsg) {
                    return;
                }
                if (data != null) {
                    String dataString = data.getDataString();
                    Uri uri = MCHybridShowFileChooser.getInstance().getReceiveValue(resultCode, Uri.parse(dataString), this);
                    mUploadMsg.onReceiveValue(uri);
                } else {
                    mUploadMsg.onReceiveValue(null);
                }
                mUploadMsg = null;
            }else if (requestCode == REQUEST_CODE_TAKE_IMAG) {
                if (null == mUploadMsg) {
                    return;
                }
                if (this.uri != null) {
                    mUploadMsg.onReceiveValue( MCHybridShowFileChooser.getInstance().getReceiveValue(resultCode, this.uri, this));
                } else {
                    mUploadMsg.onReceiveValue(null);
                }
                mUploadMsg = null;
            } else if (requestCode == REQUEST_CODE_PAGE_START) {
                Log.d(TAG,"onActivityResult()----REQUEST_CODE_PAGE_START");
                hybridJsFunctionReShowed();
            } else if(requestCode == 16061){
                checkPermissions();
            }
        }
    }

    /**
     * The permission check and the popup both start at once, so the popup can show while a camera
     * permission request is still pending.
     */
    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
        checkPermissions();
        mUploadMsg = uploadMsg;
        new PhotoBottomDialog(this,mWebView,"选择照片");

    }

    /**
     * Returning true tells the WebView this activity will answer filePathCallback.
     */
    @Override
    public boolean openFileChooserCallBackLollipoPlus(ValueCallback<Uri[]> filePathCallback, String acceptType) {
        checkPermissions();
        mUploadMsgLollipopPlus = filePathCallback;
        new PhotoBottomDialog(this,findViewById(R.id.mc_hybridWebView),"选择照片");
        return true;
    }

    /**
     * Builds a gallery pick intent and offers the helper's intents as initial choices beside it.
     */
    private Intent setImage() {
        final Intent[] intentArray = MCHybridShowFileChooser.getInstance().getIntentArray(this.getPackageManager());
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
        return galleryIntent;
    }

    @Subscribe
    public void onEventMainThread(MCHybridTitle mc) {
        setTitle();
    }


    /**
     * Opens another instance of this activity with the event's bundle. Its return triggers
     * page.reShowed through REQUEST_CODE_PAGE_START.
     */
    @Subscribe
    public void onEventMainThread(MCHybridPageStartForResult mc) {
        Log.d(TAG,"onEventMainThread()----HybridPageStartForResult");

        Intent intent = new Intent(this, MCHybridWebViewActivity.class);
        intent.putExtras(mc.getBundle());
        startActivityForResult(intent, REQUEST_CODE_PAGE_START);

    }

    /**
     * Null events and empty urls are ignored. Other urls load with login set to true.
     */
    @Subscribe
    public void onEventMainThread(MCHybridUrl mc) {
        if (mc != null && !TextUtils.isEmpty(mc.getUrl())) {
            loadUrl(mc.getUrl(), true);
        }
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        postCheckVer();

    }

    /**
     * Only a permanent denial opens the app-settings dialog. A denial that can still be asked
     * again does nothing here.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle("权限请求")
                    .setPositiveButton("确认")
                    .setNegativeButton("取消")
                    .setRationale("同业助手需要拍照权限，是否去设置")
                    .build()
                    .show();
        }
    }

    // 已有拍照权限时检查版本，否则请求拍照权限
    private void checkPermissions() {
        if (EasyPermissions.hasPermissions(this, "android.permission.CAMERA")) {
            postCheckVer();
        } else {
            EasyPermissions.requestPermissions(this, "同业助手需要拍照权限", 18, "android.permission.CAMERA");
        }
    }

    /**
     * Answers any pending upload callback with null so the page's file input gets no file, then
     * clears it so it is not answered twice.
     */
    private void cancelFileChooser() {
        if (mUploadMsgLollipopPlus != null) {
            mUploadMsgLollipopPlus.onReceiveValue(null);
            mUploadMsgLollipopPlus = null;
        }
        if (mUploadMsg != null) {
            mUploadMsg.onReceiveValue(null);
            mUploadMsg = null;
        }
    }

    //弹出PhotoBottomDialog 对话框
    class PhotoBottomDialog {

        /**
         * The popup shows itself from the constructor, so creating the object is enough to display
         * it. Its dismiss listener restores the window's alpha.
         */
        private PopupWindow mPopupWindow;
        private TextView tvTip;

        /**
         * Camera output file "mochou.jpg" in external storage. It is used below API 24, and each
         * capture reuses the same name.
         */
        private File mFile;
        /**
         * Set by the gallery and camera options before they dismiss, so the dismiss listener can
         * tell a choice from a cancel and call cancelFileChooser only on a cancel.
         */
        private boolean mPicked;
        /**
         * Outside touch and focus let a tap outside the popup or the back key dismiss it. Each of
         * these routes runs the dismiss listener.
         */
        public PhotoBottomDialog(Activity activity, View view, String tip) {
            mPopupWindow = new PopupWindow(activity);
            View contentView = View.inflate(activity, R.layout.mc_upload_photo, null);

            initView(activity, contentView, tip);
            mPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setAnimationStyle(R.style.ActionSheetDialogAnimation);
            mPopupWindow.setContentView(contentView);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setFocusable(true);

            backgroundAlpha(activity, 0.5f);
            mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha(activity, 1f);
                    if (!mPicked) cancelFileChooser();
                    dismiss();
                }
            });
        }

        /**
         * Changes the alpha of the whole activity window. A value of 0.5 dims the page behind the
         * popup, and 1 restores it.
         */
        public void backgroundAlpha(Activity activity, float num) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.alpha = num;
            activity.getWindow().setAttributes(params);
        }
        /**
         * mPicked is set before dismiss in both picking options, because dismissing runs the
         * listener that would otherwise cancel the pending upload callback.
         */
        private void initView(Activity activity, View view, String tip) {
            tvTip = (TextView) view.findViewById(R.id.tvTip);
            tvTip.setText(tip);
            view.findViewById(R.id.tvXiangCe).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    activity.startActivityForResult(galleryIntent, REQUEST_CODE_PICK_IMAGE);
                    mPicked = true;
                    dismiss();
                }
            });
            view.findViewById(R.id.tvPaiZhao).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Below API 24 a file Uri is passed to the camera. From API 24 an empty
                    // MediaStore insert supplies a content Uri instead, since file Uris exposed to
                    // other apps are rejected there. Either way, the Uri is kept in the activity's
                    // uri field for onActivityResult.
                    mFile = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), "mochou.jpg");
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    if (Build.VERSION.SDK_INT < 24) {
                        uri = Uri.fromFile(mFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    } else {
                        ContentValues contentValues = new ContentValues();
                        uri = view.getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    }
                    activity.startActivityForResult(intent, REQUEST_CODE_TAKE_IMAG);
                    mPicked = true;
                    dismiss();
                }
            });
            // Cancel and a tap on the background filter both dismiss without setting mPicked, so
            // the page's upload request is answered with null.
            view.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            view.findViewById(R.id.rlBgFilter).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });



        }

        /**
         * The isShowing check makes repeated calls harmless. Once the window is set to null, later
         * calls do nothing.
         */
        public void dismiss() {
            if (mPopupWindow!=null && mPopupWindow.isShowing()){
                mPopupWindow.dismiss();
                mPopupWindow = null;
            }
        }
    }

    /**
     * Assigned in setListener during onCreate, so it is always set by the time onResume reads it.
     */
    private MCHybridToolShareDialogFragment.DialogListener dialogListener;

    /**
     * Registers again here if onPause dropped the registration, so handlers resume with the page.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (needRefresh) {
            dialogListener.onClickRefresh();
            needRefresh = false;
        }

    }

    /**
     * Reads "url" and "login" back from the shared tool map. Boolean.parseBoolean gives false when
     * "login" is absent or holds anything other than "true".
     */
    private MCHybridAlertDialogFragment.MCCookieErrorListener mCookieErrorListener = new MCHybridAlertDialogFragment.MCCookieErrorListener() {
        @Override
        public void againGetCookie() {
            loadTimeOutUrl(MCHybridMoreToolUtil.getMapValue("url"), Boolean.parseBoolean(MCHybridMoreToolUtil.getMapValue("login")));
        }

        @Override
        public void closeLayout() {
            finish();
        }
    };

    /**
     * 右滑回退网页
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent evt) {
        // A new listener replaces the WebView's previous one on each dispatched event, and startX
        // carries over between events through the field. A rightward swipe of at least a quarter
        // of the screen width steps back: on a 1080-pixel-wide screen, a swipe from 100 to 400
        // covers 300, which is at least 270. Returning false leaves scrolling and taps to the
        // WebView.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: { // 按下
                        startX = (int) event.getX();
                        Log.d(TAG, "onTouch: startX= " + startX);
                        break;
                    }
                    case MotionEvent.ACTION_UP: { // 手指离开屏幕一瞬间
                        int endX = (int) event.getX(); // 获取手指离开屏幕时的X坐标
                        // 得到dm.widthPixels即屏幕宽度像素
                        DisplayMetrics dm = new DisplayMetrics();
                        // 取得窗口属性
                        getWindowManager().getDefaultDisplay().getMetrics(dm);
                        int width = dm.widthPixels;
                        Log.d(TAG, "onTouch: endX= " + endX);
                        Log.d(TAG, "onTouch: width= " + width);
                        Log.d(TAG, "canGoBack " + mWebView.canGoBack());
                        if (Math.abs(endX - startX) >= width / 4) {
                            // 右滑则回退
                            if(endX>startX) {
                                if (mWebView != null && mWebView.canGoBack()) {
                                    mWebView.goBack();
                                }
                            }
                        }
                        break;
                    }
                }
                return false;
            }
        });
        return super.dispatchTouchEvent(evt);
    }

}
