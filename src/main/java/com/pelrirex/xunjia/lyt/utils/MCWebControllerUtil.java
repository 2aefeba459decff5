/*
 * Singleton that opens hybrid H5 pages and handles the native actions those pages request. Each
 * load call first refreshes the stored hybrid cookie from the current user. It then fills one
 * shared Bundle with the URL, login flag and open mode, and either starts MCHybridWebViewActivity
 * from the most recently supplied Activity or posts the bundle on EventBus. The instance registers
 * with EventBus when constructed, and onEventMainThread routes incoming MCHybridUpperBuilder
 * actions by type to MCWebOperationUtil helpers or to the login screen. getInstance must be called
 * with an Activity before any method that reads mContextWr.
 */
package com.pelrirex.xunjia.lyt.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import cncn.mochou.hybrid.db.MCHybridCookie;
import cncn.mochou.hybrid.db.MCHybridSpCache;
import cncn.mochou.hybrid.param.MCHybridPageStartForResult;
import cncn.mochou.hybrid.param.MCHybridUpperBuilder;
import cncn.mochou.hybrid.ui.MCHybridWebViewActivity;
import cncn.mochou.manage.MCCacheManager;
import cncn.mochou.manage.MCUserManager;

import com.pelrirex.basemodule.ToastUtil;
import com.pelrirex.xunjia.ui.account.LoginActivity;
import com.pelrirex.xunjia.util.LaunchUtil;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MCWebControllerUtil {

    /**
     * 是否加载页面
     */
    public static final boolean IS_LOAD = true;
    /**
     * 需要登录
     */
    public static final boolean AUTO_LOGIN = true;
    /**
     * 不需要登录
     */
    public static final boolean NO_AUTO_LOGIN = false;
    /**
     * 以Activity的形式打开webView
     */
    public static final String NATIVE = "native";
    /**
     * 有Activity页面中打开WebView
     */
    public static final String WEB = "web";

    /**
     * Set from the first Activity passed in and not replaced afterwards, so it keeps that
     * Activity's application context.
     */
    public static Context sAppContext;
    /**
     * One Bundle is reused by every call, so keys written earlier, such as the webView marker
     * added before login, stay in it for later loads.
     */
    private final Bundle bundle = new Bundle();
    /**
     * Held weakly so the singleton does not keep a finished Activity alive; get() returns null
     * once that Activity has been collected.
     */
    private WeakReference<Activity> mContextWr;

    private MCWebControllerUtil() {
        EventBus.getDefault().register(this);

    }

    /**
     * Creates the instance with double-checked locking on the class. Every call also replaces the
     * current Activity, so launches use the latest caller's Activity.
     */
    public static MCWebControllerUtil getInstance(Activity context) {
        if (instance == null) {
            synchronized (MCWebControllerUtil.class) {
                if (instance == null) {
                    instance = new MCWebControllerUtil();
                }
            }
        }
        instance.setContextWr(context);
        return instance;
    }

    private static MCWebControllerUtil instance;

    public void setContextWr(Activity context) {
        mContextWr = new WeakReference<>(context);
        if (sAppContext == null) {
            sAppContext = context.getApplicationContext();
        }
    }


    /**
     * 加载url
     *
     * @param url    url
     * @param isNeed 是否需要登录
     */
    public void loadForResultUrl(String url, boolean isNeed, int requestCode) {
        // The cookie is refreshed before the bundle is built, so the page it starts sees the
        // current session state.
        initData();
        makeBundle(url, isNeed, NATIVE);
        startActivityForResult(bundle, requestCode);

    }

    /**
     * 加载url
     *
     * @param url    url
     * @param isNeed 是否需要登录
     */
    public void loadUrl(String url, boolean isNeed) {
        initData();
        makeBundle(url, isNeed, NATIVE);
        startActivity(bundle);
    }

    /**
     * 加载url,没有历史栈
     *
     * @param url    url
     * @param isNeed 是否需要登录
     */
    public void loadUrlNoHistory(String url, boolean isNeed) {
        initData();
        makeBundle(url, isNeed, WEB);
        // No Activity is started here. Whatever subscribes to MCHybridPageStartForResult receives
        // the bundle with requestType set to web.
        EventBus.getDefault().post(new MCHybridPageStartForResult(bundle));
    }

    /**
     * 初始化Cookies值，如果有用户登录信息
     */
    private void initData() {
        // The domain is always copied from member info. The cookie is stored only when a user
        // exists, has a session id, and has an expired_at in seconds that is still in the future,
        // compared with currentTimeMillis/1000. For example, expired_at 1000 at time 1001 s stores
        // null instead.
        MCHybridCookie hybridCookie = new MCHybridCookie();
        hybridCookie.domain = MCUserManager.getInstance().getMemberInfo().domain;
        if (MCUserManager.getInstance().getUser() != null
                && MCUserManager.getInstance().getUser().getExpired_at() > System.currentTimeMillis() / 1000L
                && MCUserManager.getInstance().getUser().getSession_id() != null) {
            hybridCookie.expired_at = MCUserManager.getInstance().getUser().getExpired_at();
            hybridCookie.session_id = MCUserManager.getInstance().getUser().getSession_id();
            MCHybridSpCache.putHybridCookie(hybridCookie);
        } else {
            MCHybridSpCache.putHybridCookie(null);
        }
    }

    /**
     * 整理Bundle
     *
     * @param url        H5的地址
     * @param isNeed     是否需要登录
     * @param requestTyp 加载方式 native以Activity打开 web在当前页面打开
     */
    private void makeBundle(String url, boolean isNeed, String requestTyp) {
        // Overwrites the same three keys on the shared bundle on each call; any other keys are
        // left as they were.
        bundle.putString("URL", url);
        bundle.putBoolean("login", isNeed);
        bundle.putString("requestType", requestTyp);
    }

    /**
     * 开启Activity的方式
     *
     * @param bundle bundle
     */
    private void startActivity(Bundle bundle) {
        MCHybridWebViewActivity.start(mContextWr.get(), bundle);
    }

    /**
     * 开启Activity的方式
     *
     * @param bundle bundle
     */
    private void startActivityForResult(Bundle bundle, int requestCode) {
        MCHybridWebViewActivity.startActivityForResult(mContextWr.get(), bundle, requestCode);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MCHybridUpperBuilder action) {

        // Action types are: 1 session expired or login needed, 2 share, 3 cache share data, 4 send
        // location to JS, 5 Alipay from JS, 6 map chooser, 7 order detail page, 8 pay by pay type.
        // Other values are ignored.
        switch (action.getActionType()) {
            case 1:
                // With a logged-in user, a re-login toast is shown and the local caches are
                // cleared first. Both branches then open LoginActivity with the webView marker in
                // the shared bundle.
                if (MCUserManager.getInstance().getUser() != null) {
                    ToastUtil.showToast("登录过期，请重新登录");
                    logout();
                    bundle.putString("webView", "webView");
                    LaunchUtil.launchActivity(mContextWr.get(), LoginActivity.class, bundle);
                } else {
                    bundle.putString("webView", "webView");
                    LaunchUtil.launchActivity(mContextWr.get(), LoginActivity.class, bundle);
                }


                //Token过期事件
                break;
            case 2:
                //JS调用分享
                MCWebOperationUtil.actionShareTool(action, mContextWr.get());

                break;
            case 3:
                //JS传递分享数据
                MCWebOperationUtil.getShareData(action.getUrl(), mContextWr.get());
                break;
            case 4:
                MCWebOperationUtil.postLocation(action, mContextWr.get());
                //JS获取定位数据
                break;

            case 5:
                //JS调用支付宝支付
                MCWebOperationUtil.alipay(action, mContextWr.get());
                break;

            case 6:
                //JS显示地图指令
                MCWebOperationUtil.setLocation(action, mContextWr.get());

                break;
            case 7:
                //显示订单详情
                MCWebOperationUtil.orderDetail(action, mContextWr.get());
                break;

            case 8:
                //按支付类型发起支付
                MCWebOperationUtil.wxPay(action, mContextWr.get());
                break;

            default:
                break;
        }
    }

    /**
     * Clears the cached data, the network cache and the hybrid store that initData writes the
     * cookie into.
     */
    private void logout() {
        MCCacheManager.clearCacheData();
        MCCacheManager.clearNetWorkCache();
        MCHybridSpCache.clear();
    }


}
