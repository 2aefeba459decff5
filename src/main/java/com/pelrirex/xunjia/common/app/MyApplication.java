/*
 * Holds process-wide state and starts the app's libraries when the process starts. onCreate stores
 * the static instance and asks the server in the background for a splash image URL. It then
 * restores the user session and opens four SQLite databases for writing, keeping their helpers and
 * handles in public fields. After that it sets up push, the device ID, analytics, image loading,
 * HTTP limits, preferences and bug reporting. Screens reach the tab indexes, a lazily created
 * purchase cart, preference-backed flags and flight-search passthroughs through getInstance. The
 * preference methods create the store on demand, so they also work before initPrefs runs late in
 * onCreate.
 */
package com.pelrirex.xunjia.common.app;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cncn.mochou.hybrid.db.MCHybridSpCache;

import com.bugtags.library.Bugtags;
import com.bugtags.library.BugtagsOptions;
import com.example.hybrid.db.HybridSpCache;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.analytics.AnalyticsSetup;
import com.pelrirex.xunjia.common.frame.cache.MemoryCache;
import com.pelrirex.xunjia.common.frame.data.db.AccountDbHelper;
import com.pelrirex.xunjia.common.frame.data.db.CacheDbHelper;
import com.pelrirex.xunjia.common.frame.data.db.OfflineMsgDbHelper;
import com.pelrirex.xunjia.common.frame.data.prefs.UserStore;
import com.pelrirex.xunjia.common.frame.openudid.OpenUdid;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.DateUtils;
import com.pelrirex.xunjia.common.frame.utils.PrefsStore;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.message_new.db.MessageDbHelper;
import com.pelrirex.xunjia.common.purchase.TripState;
import com.mato.sdk.proxy.Proxy;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {
    public OfflineMsgDbHelper offlineMsgDbHelper = null;
    public AccountDbHelper accountDbHelper = null;
    public CacheDbHelper cacheDbHelper = null;

    public SQLiteDatabase offlineMsgDb = null;
    public SQLiteDatabase accountDb = null;
    public SQLiteDatabase cacheDb = null;

    public MessageDbHelper messageDbHelper = null;
    public SQLiteDatabase messageDb = null;

    private static MyApplication instance;

    private PrefsStore prefs = null;

    public static boolean shakeEnabled = false;
    /** The update dialog is offered once per run of the app, whatever the saved "keep reminding" choice. */
    public static boolean needUpdatePrompt = true;

    /**
     * The main tab index starts at 0 and the start tab at 1 until a screen sets them. Neither
     * value is saved, so both reset when the process restarts.
     */
    private int mainTabIndex = 0;
    private int startTabIndex = 1;

    public int getMainTabIndex() {
        return mainTabIndex;
    }

    public void setMainTabIndex(int idx) {
        mainTabIndex = idx;
    }

    public int getStartTabIndex() {
        return startTabIndex;
    }

    public void setStartTabIndex(int idx) {
        startTabIndex = idx;
    }

    private TripState purchaseCart = null;

    /**
     * Replaces any existing cart with an empty TripState, discarding whatever the old one held.
     */
    public void initPurchaseCart() {
        purchaseCart = new TripState();
    }

    public TripState getPurchaseCart() {
        // The cart is created on first read, so this never returns null, even after
        // setPurchaseCart(null).
        if (null == purchaseCart) {
            initPurchaseCart();
        }

        return purchaseCart;
    }

    public void setPurchaseCart(TripState item) {
        purchaseCart = item;
    }

    /**
     * Used only for the startup config request, and set to null once that request's callback has
     * run.
     */
    private com.androidquery.AQuery httpClient;

    void fetchServerConfig() {
        // The AQuery request is asynchronous and onCreate carries on while it runs. If the
        // response arrives late, StartActivity may read the previously saved URL.
        httpClient.ajax(ApiUrls.baseUrl + ApiUrls.serverConfigPath, JSONObject.class, new com.androidquery.callback.AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, com.androidquery.callback.AjaxStatus headers) {
                super.callback(url, json, headers);

                if (json != null) {
                    try {
                        // Only the first element of the data array is used. An empty array or an
                        // empty string leaves the saved URL unchanged, and a body without a data
                        // array goes to the catch with the old value kept.
                        String imageUrl = (String) json.getJSONArray("data").opt(0);
                        if (!TextUtils.isEmpty(imageUrl)) {
                            UserStore.saveStartImageUrl(imageUrl);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A null result (a failed request or an unparsable body) clears the saved URL,
                    // so StartActivity falls back to its bundled image.
                    UserStore.saveStartImageUrl("");
                }

                httpClient = null;
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        // Every AQuery request gets a 60 000 ms (one minute) timeout, set before the first request
        // goes out.
        com.androidquery.callback.AjaxCallback.setTimeout(60 * 1000);
        httpClient = new com.androidquery.AQuery(this);

        // Offline, no request is made and the previously saved URL stays as it is.
        if (AppUtils.isNetworkConnected(this)) {
            fetchServerConfig();
        }

        UserSession.init(this);
        // the web containers keep their log-in data and page settings here (read as soon as a web page opens)
        HybridSpCache.init(this);
        MCHybridSpCache.init(this);
        UserSession.setUserInfo(UserStore.getUserInfo(this));
        UserSession.setUserInfo(UserStore.getCachedUserInfo(this));

        // Each helper's database is opened writable here and kept in the public fields; none of
        // the methods in this class closes them.
        initOfflineMsgDb();
        initAccountDb();
        initCacheDb();
        initMessageDb();
        initJPush();

        // 获取设备的OpenUDID
        OpenUdid.init(this);

        initHttpConfig();
        // the receivables module (gdc): its context and server
        AnalyticsSetup.initSdk(this, ApiUrls.isDebug);

        // 加载图片进程初始
        initImageLoader(getApplicationContext());

        initPrefs();

        // The user's saved shake choice picks the invocation mode that initBugtags passes to
        // Bugtags.start.
        if (UserStore.isShakeEnabled(this)) {
            initBugtags(true);

            AppUtils.log("MyApplication", "摇一摇开启状态为：true");
        } else {
            initBugtags(false);

            AppUtils.log("MyApplication", "摇一摇开启状态为：false");
        }


        // Crash reporting through Bugly starts only when ApiUrls.isDebug is false.
        if (!ApiUrls.isDebug) {
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        }

        Proxy.start(this);
    }

    private void initBugtags(boolean shakeInvocation) {
        BugtagsOptions.Builder builder = new BugtagsOptions.Builder();
        // Location and user-step tracking are on in every build; only crash-log and console-log
        // tracking follow the debug flag.
        builder.trackingLocation(true);
        builder.trackingUserSteps(true);

        if (ApiUrls.isDebug) {
            builder.trackingCrashLog(true);
            builder.trackingConsoleLog(true);
        } else {
            builder.trackingCrashLog(false);
            builder.trackingConsoleLog(false);
        }

        BugtagsOptions options = builder.build();

        // The flag only chooses the numeric invocation argument, 1 when shake is on and 0
        // otherwise. The key and the options are the same in both calls.
        if (shakeInvocation) {
            Bugtags.start("YOUR_BUGTAGS_APP_KEY", this, 1, options);
        } else {
            Bugtags.start("YOUR_BUGTAGS_APP_KEY", this, 0, options);
        }

        // The uid is attached only when a cached user exists, so a fresh install starts the SDK
        // without user data.
        if (UserStore.getCachedUserInfo(this) != null) {
            Bugtags.setUserData("uid", UserStore.getCachedUserInfo(this).uid);
        }
    }

    public static MyApplication getInstance() {
        return instance;
    }

    private void initPrefs() {
        prefs = new PrefsStore(this);
    }

    private void initJPush() {
        JPushInterface.setDebugMode(true); // 设置开启日志,发布时请关闭日志
        JPushInterface.init(this);

        // The builder set up here is registered under id 1. Notifications that use builder id 1
        // show the app icon, are removed when tapped and flash the light.
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(this);
        builder.statusBarDrawable = R.drawable.icon_app_logo;   // 设置通知栏样式
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;  // 设置自动清除通知栏消息
        builder.notificationDefaults = Notification.DEFAULT_LIGHTS;    // 设置通知灯光
        JPushInterface.setPushNotificationBuilder(1, builder);  // 设置推送通知
    }

    private void initImageLoader(Context context) {
        com.nostra13.universalimageloader.utils.StorageUtils.getOwnCacheDirectory(getApplicationContext(), UserSession.cacheDir);

        // Thread priority 3 runs loading below the normal priority of 5, and each image is kept in
        // memory at only one size. Disk files are named by the MD5 of the image URL, and LIFO
        // order loads the most recently requested image first.
        final com.nostra13.universalimageloader.core.ImageLoaderConfiguration imageLoaderConfig = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                .tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO)
                .build();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(imageLoaderConfig);
    }

    private void initHttpConfig() {
        // At most 4 AQuery network requests run at the same time.
        com.androidquery.callback.AjaxCallback.setNetworkLimit(4);

        com.androidquery.callback.BitmapAjaxCallback.setIconCacheLimit(100);
        com.androidquery.callback.BitmapAjaxCallback.setCacheLimit(100);
        // A bitmap over 160 000 pixels, for example anything larger than 400 by 400, is not kept
        // in AQuery's memory cache. The cache as a whole holds up to 3 000 000 pixels.
        com.androidquery.callback.BitmapAjaxCallback.setPixelLimit(160 * 1000);
        com.androidquery.callback.BitmapAjaxCallback.setMaxPixelLimit(3000000);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Empties the app's MemoryCache when the system reports low memory.
        MemoryCache.clear();
    }

    /**
     * 初始化离线消息数据库
     */
    private void initOfflineMsgDb() {
        offlineMsgDbHelper = OfflineMsgDbHelper.getInstance(this);
        offlineMsgDb = offlineMsgDbHelper.getWritableDatabase();

        // 使用 SQLite 的 ALTER TABLE SQL 语句来添加新字段
        // 添加是否为群属性
        try {
            // SQLite has no ADD COLUMN IF NOT EXISTS, so this statement runs on every start and
            // the error it raises for an existing column is swallowed.
            offlineMsgDb.execSQL("ALTER TABLE offline_msg ADD COLUMN is_group TEXT");
        } catch (Exception e) {
            /**
             *  字段已经存在，不需要修改数据库表
             */
        }

        // 添加登录日期属性
        try {
            offlineMsgDb.execSQL("ALTER TABLE offline_user ADD COLUMN login_date TEXT");
        } catch (Exception e) {
            /**
             *  字段已经存在，不需要修改数据库表
             */
        }
    }

    /**
     * 初始化账户信息数据库
     */
    private void initAccountDb() {
        accountDbHelper = AccountDbHelper.getInstance(this);
        accountDb = accountDbHelper.getWritableDatabase();
    }

    /**
     * 初始化缓存数据库
     */
    private void initCacheDb() {
        cacheDbHelper = CacheDbHelper.getInstance(this);
        cacheDb = cacheDbHelper.getWritableDatabase();
    }

    /**
     * 初始化消息数据库
     */
    private void initMessageDb() {
        messageDbHelper = MessageDbHelper.getInstance(this);
        messageDb = messageDbHelper.getWritableDatabase();
    }

    public boolean isInstalledRecently() {
        if (prefs == null) {
            initPrefs();
        }

        long currentTime = System.currentTimeMillis();
        // A missing key reads as 0, an install time at the epoch, and DateUtils.isRecent then
        // judges that value.
        long installTime = prefs.getLong("com.pelrirex.xunjia.KEY_INSTALL_APP_TIME", 0L);

        return DateUtils.isRecent(installTime, currentTime);
    }

    public boolean isAutoDownloadEnabled() {
        if (prefs == null) {
            initPrefs();
        }

        // Defaults to true, so auto download stays on until the preference is stored as false.
        return prefs.getBoolean("com.pelrirex.xunjia.is_auto_download", true);
    }

    /** The air-ticket search as the older screens (v1) read it through the application: FlightSearchState's. */
    public com.pelrirex.xunjia.common.frame.ui.entities.AirNameInfo getFromCity() { return com.pelrirex.xunjia.common.purchase.FlightSearchState.getInstance().getFromCity(); }

    public com.pelrirex.xunjia.common.frame.ui.entities.AirNameInfo getToCity() { return com.pelrirex.xunjia.common.purchase.FlightSearchState.getInstance().getToCity(); }

    public com.pelrirex.xunjia.common.purchase.entities.purchase.AirTicketInfo getAirTicketInfo() { return com.pelrirex.xunjia.common.purchase.FlightSearchState.getInstance().getTicketInfo(); }

    /** Whether the guide to copying a product (CopyGuidanceActivity) was shown once already. */
    public boolean isCopyGuideShown() {
        if (prefs == null) {
            initPrefs();
        }
        // Reads false until setCopyGuideShown(true) stores the flag, so the guide is offered on a
        // new install.
        return prefs.getBoolean("com.pelrirex.xunjia.is_copy_guide_shown", false);
    }

    public void setCopyGuideShown(boolean shown) {
        if (prefs == null) {
            initPrefs();
        }
        prefs.putBoolean("com.pelrirex.xunjia.is_copy_guide_shown", shown);
    }
}
