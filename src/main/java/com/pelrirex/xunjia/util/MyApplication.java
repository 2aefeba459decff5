/*
 * Holds process-wide state: four SQLite databases opened at startup, a preference store, an
 * OrderDetail for the purchase flow, and ticket, airport and pending values that screens set and
 * read through the singleton from getInstance(). onCreate first starts a start-page image request
 * if the network is up. It then sets the singleton, loads configuration and opens the databases,
 * and sets up push, device info, the network and image libraries and preferences, in that order.
 * Members that read preferences create the store themselves if it is still null.
 */
package com.pelrirex.xunjia.util;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.c.a.b.d_2;
import com.c.a.b.e_2;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.db.PrimaryDbHelper;
import com.pelrirex.xunjia.db.QuaternaryDbHelper;
import com.pelrirex.xunjia.db.SecondaryDbHelper;
import com.pelrirex.xunjia.db.TertiaryDbHelper;
import com.pelrirex.xunjia.model.AirNameInfo;
import com.pelrirex.xunjia.model.purchase.AirTicketInfo;
import com.pelrirex.xunjia.purchase.OrderDetail;
import com.pelrirex.xunjia.resouce.DeviceInfo;
import com.pelrirex.xunjia.util.image.HttpCallbacks;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 说明:应用程序的类.外部应用数据,持久化应用数据
 * 
 */
public class MyApplication extends Application {

	/**
	 * The init*Database methods fill in these helpers and their writable databases during
	 * onCreate, so they are null before that.
	 */
	public PrimaryDbHelper primaryDbHelper = null; // 数据库对象
	public SecondaryDbHelper secondaryDbHelper = null;
	public TertiaryDbHelper tertiaryDbHelper = null;
	public SQLiteDatabase primaryDb = null;
	public SQLiteDatabase secondaryDb = null;
	public SQLiteDatabase tertiaryDb = null;
	public QuaternaryDbHelper quaternaryDbHelper = null;
	public SQLiteDatabase quaternaryDb = null;
	private PreferenceUtil preferences = null;
	private AirTicketInfo airTicketInfo = null;
	private AirTicketInfo.AirMsg airMsg = null;
	private AirNameInfo airNameInfo = null;
	private AirNameInfo departAirName = null;
	private AirNameInfo arriveAirName = null;
	

	private static MyApplication instance;
	/**
	 * Two loose string slots that screens share through the singleton; both start null.
	 */
	private String pendingValue = null;
	private String pendingValueSecond = null;
	
	/**
	 * Created on demand by getPurchaseManager, and it can be replaced through setPurchaseManager.
	 */
	private OrderDetail purchaseManager = null; //购买流程 状态管理
	private int tabIndex = 0;
	/**
	 * Defaults to 1 until a caller sets it.
	 */
	private int pageSize = 1;

	public int getTabIndex() {
		return tabIndex;
	}

	public void setTabIndex(int tabIndex) {
		this.tabIndex = tabIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * 初始化当前购买流程 状态管理
	 */
	public void initPurchaseManager() {
		purchaseManager = new OrderDetail(this);
	}

	/**
	 * 获取当前购买流程 状态管理
	 * 
	 * @return
	 */
	public OrderDetail getPurchaseManager() {
		// Creates the manager on demand, and a null stored through setPurchaseManager is replaced
		// with a fresh OrderDetail on the next call, so this never returns null.
		if (purchaseManager == null) {
			initPurchaseManager();
		}
		return purchaseManager;
	}

	/**
	 * 设置当前购买流程 状态管理
	 * 
	 * @param purchaseManager
	 */
	public void setPurchaseManager(OrderDetail purchaseManager) {
		this.purchaseManager = purchaseManager;
	}
	
	/**
	 * 设置机场名称信息
	 * 
	 * @param airNameInfo
	 */
	public void setAirNameInfo(AirNameInfo airNameInfo) {
		this.airNameInfo = airNameInfo;
	}
	
	public AirNameInfo getDepartAirName() {
		return departAirName;
	}

	public void setDepartAirName(AirNameInfo departAirName) {
		this.departAirName = departAirName;
	}

	public AirNameInfo getArriveAirName() {
		return arriveAirName;
	}

	public void setArriveAirName(AirNameInfo arriveAirName) {
		this.arriveAirName = arriveAirName;
	}

	/**
	 * 获取全局的参数值
	 * 
	 * @return
	 */
	public String getPendingValue() {
		return pendingValue;
	}

	/**
	 * 设置全局的参数值
	 * 
	 * @param pendingValue
	 */
	public void setPendingValue(String pendingValue) {
		this.pendingValue = pendingValue;
	}
	

	/**
	 * 设置全局的第二个参数值
	 * 
	 * @param pendingValueSecond
	 */
	public void setPendingValueSecond(String pendingValueSecond) {
		this.pendingValueSecond = pendingValueSecond;
	}

	/**
	 * 获取全局的第二个参数值
	 * 
	 * @return
	 */
	public String getPendingValueSecond() {
		return pendingValueSecond;
	}

	/**
	 * 设置机票基本信息
	 * 
	 * @param airTicketInfo
	 */
	public void setAirTicketInfo(AirTicketInfo airTicketInfo) {
		this.airTicketInfo = airTicketInfo;
	}

	/**
	 * 获取机票基本信息
	 * 
	 * @return
	 */
	public AirTicketInfo getAirTicketInfo() {
		return airTicketInfo;
	}

	private com.androidquery.a_2 aQuery;
	/**
	 * Key of the share-guidance flag, which reads as false until it has been written.
	 */
	final String shareGuidanceKey = "com.pelrirex.xunjia.KEY_SHARE_GUIDANCE";
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		//在初始化之前，尝试加载启动页图片链接
		aQuery = new com.androidquery.a_2(this);
		if(AppUtils.isNetworkAvailable(this))
			loadStartPageImage();

		// Set before the other setup steps, so code those calls run can already reach the app
		// through getInstance().
		instance = this;
		AppConfig.init(this);
		AppConfig.apply(PrefUtil.readPrimaryConfig(this));
		AppConfig.apply(PrefUtil.readSecondaryConfig(this));
		// Each database is opened writable here, so the public helper and database fields are
		// filled for code running after onCreate.
		initPrimaryDatabase();
		initSecondaryDatabase();
		initTertiaryDatabase();
		initQuaternaryDatabase();
		//初始化推送服务
		initJPush();
		DeviceInfo.init(this);
		initAQueryConfig();
		initImageLoader(getApplicationContext());
		// Preferences are created last, and isInstallTimeExpired and isAutoDownload create them
		// themselves if they are called earlier.
		initPreferences();
	}

	public static MyApplication getInstance() {
		return instance;
	}
	
	private void initPreferences(){
		preferences = new PreferenceUtil(this);
	}
	
	public void setShareGuidance(boolean isShow){
		// commit writes the flag synchronously before returning.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(shareGuidanceKey, isShow);
		editor.commit();
	}
	
	
	public boolean isShareGuidance(){
		return preferences.getBoolean(shareGuidanceKey, false);
	}
	
	
	private void initJPush() {
		// Debug logging is turned off before JPush is started with this context.
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);

		// 设置通知栏样式
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(
				this);
		builder.statusBarDrawable = R.drawable.icon_app_logo;
		builder.notificationFlags = Notification.FLAG_AUTO_CANCEL; // 设置为点击后自动消失
		builder.notificationDefaults = Notification.DEFAULT_LIGHTS; // 设置为默认闪光灯

		// Registers the builder under id 1, so notifications that use style 1 get the app logo,
		// the default light and auto-cancel on tap.
		JPushInterface
				.setPushNotificationBuilder(
						1, builder);
	}

	private void initImageLoader(Context context) {
		File cacheDir = com.c.a.c.e.a(getApplicationContext(), AppConfig.imageCacheDir);
		e_2 config = new e_2.a_2(context)
			        .a(3)
			        .a()
			        .a(new com.c.a.a.a.b.c())
			        .a(com.c.a.b.a.g.LIFO)
			        .a(new com.c.a.a.a.a.c(cacheDir))
			        .b();
		// Initialize ImageLoader with configuration.
		d_2.a().a(config);
	}

	/**
	 * 初始化网络加载的相关配置信息
	 */
	private void initAQueryConfig() {
		com.androidquery.b.b_2.b(4);
		com.androidquery.b.d.f(100);
		com.androidquery.b.d.g(100);
		com.androidquery.b.d.h(160 * 1000);
		com.androidquery.b.d.i(3000 * 1000);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Frees memory held by the HttpCallbacks cache when the system reports low memory.
		HttpCallbacks.clearCache();
	}

	private void initPrimaryDatabase() {
		primaryDbHelper = PrimaryDbHelper.getInstance(this);
		primaryDb = primaryDbHelper.getWritableDatabase();
		// SQLite has no ADD COLUMN IF NOT EXISTS, so the column is added on every launch and the
		// error raised when it already exists is swallowed.
		try {
			primaryDb.execSQL("ALTER TABLE offline_msg ADD COLUMN is_group TEXT");
		} catch (Exception e) {
			// 列已存在时忽略
		}
		try {
			primaryDb.execSQL("ALTER TABLE offline_user ADD COLUMN login_date TEXT");
		} catch (Exception e) {
			// 列已存在时忽略
		}
	}

	private void initSecondaryDatabase() {
		secondaryDbHelper = SecondaryDbHelper.getInstance(this);
		secondaryDb = secondaryDbHelper.getWritableDatabase();
	}

	private void initTertiaryDatabase() {
		tertiaryDbHelper = TertiaryDbHelper.getInstance(this);
		tertiaryDb = tertiaryDbHelper.getWritableDatabase();
	}
	private void initQuaternaryDatabase() {
		quaternaryDbHelper = QuaternaryDbHelper.getInstance(this);
		quaternaryDb = quaternaryDbHelper.getWritableDatabase();
	}
	/**
	 * 检查自安装应用的时间起是否已过期
	 * @return
	 */
	public boolean isInstallTimeExpired() {
		// The null guard lets this run even before onCreate has reached initPreferences.
		if(null == preferences)
			initPreferences();
		// An install time that was never stored reads as 0L, and DateUtil.isExpired compares it
		// with the current time.
		long lastInStallTime = this.preferences.getLong(
				"com.pelrirex.xunjia.KEY_INSTALL_APP_TIME", 0L);
		return DateUtil.isExpired(lastInStallTime, System.currentTimeMillis());
	}
	
	public boolean isAutoDownload() {
		if(null == preferences)
			initPreferences();
		// Auto-download counts as on when the key has never been written.
		return this.preferences.getBoolean(
				"com.pelrirex.xunjia.is_auto_download", true);
	}
	
	void loadStartPageImage(){
		aQuery.a("http://www.agency-app.example/appsoft.phpappsoft/api/get_start_page_img?d=android&ver=3.6&sign=", JSONObject.class, new com.androidquery.b.b_2<JSONObject>(){
			@Override
			public void a(String url, JSONObject json, com.androidquery.b.c status) {
				super.a(url, json, status);
				// A parsed response stores the first entry of its data array, so {"data":["x"]}
				// saves x. An empty array gives null from opt(0), nothing is saved and the earlier
				// link stays. A missing or non-array data field throws JSONException, which is
				// only printed.
				if(json != null){
					try {
						JSONArray datas = json.getJSONArray("data");
						String link = (String) datas.opt(0);
						if(!TextUtils.isEmpty(link)){
							PrefUtil.saveStartPageImage(link);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					// No JSON at all, as when the request fails, clears the saved link by storing
					// an empty string.
					PrefUtil.saveStartPageImage("");
				}
				// Drops the query object once the single start-page request has finished.
				aQuery = null;
			}
		});
	}
}
