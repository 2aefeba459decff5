/*
 * Opens pages in the hybrid web activity and routes requests from web pages back to native code.
 * One instance is created lazily and registered on EventBus when constructed. It keeps a weak
 * reference to the Activity last passed to getInstance and reuses one Bundle for every launch.
 * Each load method first runs initData, which writes the current user's session data into the
 * hybrid cache. It then fills the shared bundle and either starts the activity directly or posts a
 * start event. onEventMainThread receives HybridUpperBuilder events and dispatches them by action
 * type to WebControllerOperationUtil, using the current Activity.
 */
package com.pelrirex.xunjia.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelrirex.api.manager.UserManager;
import com.pelrirex.api.manager.model.Cookie;
import com.pelrirex.api.manager.model.User;
import com.pelrirex.network.utils.AppContext;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.example.hybrid.db.HybridPublicData;
import com.example.hybrid.db.HybridSpCache;
import com.example.hybrid.param.HybridPageStartForResult;
import com.example.hybrid.param.HybridUpperBuilder;
import com.example.hybrid.ui.HybridWebViewActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * WebView 跳转控制类 提供单例来维护
 */
public class WebControllerUtil {
    private static WebControllerUtil instance;// 单例对象
    /**
     * Weak, so the singleton does not keep a finished Activity alive; get() can return null once
     * that Activity is collected.
     */
    private WeakReference<Activity> mContextWr;
    /**
     * Shared by all load calls, which overwrite the same three keys each time before a launch.
     */
    private final Bundle bundle = new Bundle();

    /**
     * 标示该页面的请求是用web方式请求的
     */
    public final static String WEB = "web";
    /**
     * 标示该页面的请求是用native方式请求的
     */
    public final static String NATIVE = "native";
    public static final boolean AUTO_LOGIN = true;
    public static final boolean NO_AUTO_LOGIN = false;

    /**
     * Captured only from the first Activity passed in; later calls keep that application context.
     */
    public static Context sAppContext;

    private WebControllerUtil() {
        EventBus.getDefault().register(this);
    }

    /**
     * 单例对象语法糖
     *
     * @param context
     * @return
     */
    public static WebControllerUtil getInstance(Activity context) {
        if (null == instance) {
            synchronized (WebControllerUtil.class) {
                if (null == instance) {
                    instance = new WebControllerUtil();
                }
            }
        }
        // Runs on every call, so launches and event dispatch always use the Activity from the most
        // recent getInstance call.
        instance.setContextWr(context);
        return instance;
    }

    private void setContextWr(Activity context) {
        mContextWr = new WeakReference<Activity>(context);
        if (sAppContext == null) {
            sAppContext = context.getApplicationContext();
        }
    }

    private void makeBundle(String url, boolean needAutoLogin, String requestType) {
        // Only URLs starting with "http" (https included) are passed through ApiUrls.onApiHost;
        // null and other values are stored unchanged.
        bundle.putString("URL", url != null && url.startsWith("http") ? ApiUrls.onApiHost(url) : url);
        bundle.putBoolean("login", needAutoLogin);
        bundle.putString("requestType", requestType);
    }

    private void startActivity(Bundle berBundle) {
        HybridWebViewActivity.start(mContextWr.get(), berBundle);
    }

    private void startActivityForResult(Bundle berBundle, int requestCode) {

        HybridWebViewActivity.startActivityForResult(mContextWr.get(), berBundle, requestCode);
    }

    public void loadForResultUrl(String url, boolean needAutoLogin, int requestCode) {
        // initData must run before the launch so the web page finds fresh session data in the
        // hybrid cache.
        initData();
        makeBundle(url, needAutoLogin, NATIVE);
        startActivityForResult(bundle, requestCode);
    }

    public void loadUrl(String url, boolean needAutoLogin) {
        initData();
        makeBundle(url, needAutoLogin, NATIVE);
        startActivity(bundle);
    }

    /**
     * Marked as a WEB request and handed to EventBus as HybridPageStartForResult, so any
     * subscriber to that event starts the page rather than this class.
     */
    public void loadUrlNoHistory(String url, boolean needAutoLogin) {
        initData();
        makeBundle(url, needAutoLogin, WEB);
        HybridPageStartForResult event = new HybridPageStartForResult(bundle);
        EventBus.getDefault().post(event);
    }

    /**
     * 初始化一些信息给Activity
     */
    public void initData() {
        // Collects the user id, token, device id, user agent and cookies into HybridPublicData and
        // stores them with HybridSpCache.putUserInfo.
        User user = UserManager.getInstance().getUser();
        HybridPublicData data = new HybridPublicData();
        data.uid = user.uid;
        data.token = user.token;
        // 设置uuid
        data.uuid = AppContext.DEVICE_ID;
        // 设置userAgent
        data.userAgent = UserManager.getInstance().getUserAgent();
        // 设置字符编码
        data.acceptLanguage = "gbk";

        data.cookieUrl = ApiUrls.onApiHost("https://api.cncn.net/rest/account/fetch_web_auth_cookie?d=android");

        // On the first run, the user's cookies are saved as JSON under "time_cookie". On later
        // runs, that cached list is restored into UserManager through updateCookies.
        String timeInfo = HybridSpCache.getString("time_cookie", "");
        if (TextUtils.isEmpty(timeInfo)) {
            HybridSpCache.putString("time_cookie", (new Gson()).toJson(user.cookies));
        } else {
            List<Cookie> map = (new Gson()).fromJson(timeInfo, new TypeToken<List<Cookie>>() {
            }.getType());
            UserManager.getInstance().updateCookies(map);
        }


        // Needs at least one cookie in user.cookies; the first cookie's expiry is used as the
        // session time.
        data.time = user.cookies.get(0).expire_at;
        data.cookie = (new Gson()).toJson(user.cookies);
        HybridSpCache.putUserInfo(data);

    }

    /**
     * Web有操作需要调用原生层，采用订阅型，按actionType分发
     *
     * @param builder
     */
    @Subscribe
    public void onEventMainThread(HybridUpperBuilder builder) {
        // Action codes with no case, such as 4, 6 and 8, are ignored; handlers receive the weakly
        // held Activity, which may be null.
        switch (builder.getActionType()) {
            case 14:// 调分享的组件
                WebControllerOperationUtil.actionShareTool(builder, mContextWr.get());
                break;
            case 13:// 分享图片
                WebControllerOperationUtil.actionShareImage(builder, mContextWr.get());
                break;
            case 9:// 打开一个上层的独立的原生页面 不带历史的
                WebControllerOperationUtil.actionPageStart(builder, mContextWr.get());
                break;
            case 11:
                WebControllerOperationUtil.actionGDCPay(builder, mContextWr.get());
                break;
            case 10: //支付
                WebControllerOperationUtil.payType(builder, mContextWr.get());
                break;
            case 1:

                // Only the URL from the builder is passed on for this action.
                WebControllerOperationUtil.actionB2b(builder.getUrl(), mContextWr.get());
                break;
            case 2://分享专用
                WebControllerOperationUtil.share(builder.getUrl(), mContextWr.get());
                break;
            case 5:
                WebControllerOperationUtil.actionChat(builder, mContextWr.get());
                break;
            case 12:
                WebControllerOperationUtil.actionMe(builder, mContextWr.get());
                break;
            case 3:
                WebControllerOperationUtil.gotoActivity(builder, mContextWr.get());
                break;
            case 7:
                WebControllerOperationUtil.actionContacts(builder, mContextWr.get());
                break;
        }
    }


}
