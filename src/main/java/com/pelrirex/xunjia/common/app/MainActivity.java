package com.pelrirex.xunjia.common.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.account.LoginActivity;
import com.pelrirex.xunjia.common.app.appwidget.MyAppWidgetProvider;
import com.pelrirex.xunjia.common.app.entities.UpdateInfo;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.customviews.BadgeView;
import com.pelrirex.xunjia.common.frame.customviews.CnCnFragmentTabHost;
import com.pelrirex.xunjia.common.frame.data.prefs.UserStore;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.HttpRequest.HttpCallback;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.acitivity.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.entities.CityStation;
import com.pelrirex.xunjia.common.frame.ui.entities.HotelCityInfo;
import com.pelrirex.xunjia.common.frame.ui.webview.CommonAutoLoginManager;
import com.pelrirex.xunjia.common.frame.ui.webview.CommonWebViewActivity;
import com.pelrirex.xunjia.common.frame.utils.AnimUtils;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.CacheManager;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog2;
import com.pelrirex.xunjia.common.frame.utils.ContactsStore;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.home.PeerFragment;
import com.pelrirex.xunjia.common.message.MessageChatAcitivty;
import com.pelrirex.xunjia.common.message.entities.LastMessage;
import com.pelrirex.xunjia.common.message_new.db.MessageDbHelper;
import com.pelrirex.xunjia.common.message_new.model.UserStatusInfo;
import com.pelrirex.xunjia.common.message_new.notice.ChatNoticeView;
import com.pelrirex.xunjia.common.message_new.ui.ConsultFragment;
import com.pelrirex.xunjia.common.message_new.ui.ConsultHelper;
import com.pelrirex.xunjia.common.message_new.ui.MessageNotifier;
import com.pelrirex.xunjia.common.message_new.ui.activity.MessageListActivity;
import com.pelrirex.xunjia.common.onlineshop.ShopActivity;
import com.pelrirex.xunjia.common.peer.contacts.NewContacts;
import com.pelrirex.xunjia.common.workench.WorkbenchFragment;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MainActivity extends BaseActivity implements TabHost.OnTabChangeListener {

	public static int defaultTab = 3;
	private BadgeView peerBadge;
	private BadgeView messageBadge;
	public static int visitorUnreadNum = 0;

	private CnCnFragmentTabHost tabHost;
	private BaseTabFragment currentFragment;
	public StatusListener refreshListener;
	public ImageView tabRedDot;

	private String url = "";
	private int msgType;
	private int sType;
	private int notifyLevel;
	private HomeMenuReceiver homeKeyReceiver;
	private PushUpdateReceiver pushUpdateReceiver;

	private boolean fromPush, fromNotification;
	private ChatNoticeView messagePresenter;
	private boolean fetchingMessages = false;
	private boolean exitPending = false;
	private boolean canInstallUpdate;
	private LoadingDialog httpClient;
	private boolean pendingFlag = false;

	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 7: {
					if (UserSession.currentUser != null) {
						// 如果已凭证 不适合拿出来
						if (!AppUtils.isCertified(Integer.parseInt(UserSession.currentUser.certMask))) {
							fetchUserStatus();
						}

						fetchLatestMessages();

						messagePresenter.setCountListener(new ChatNoticeView.CountListener() {
							@Override
							public void onCount(int count) {
								if (count > 0) {
									updateMessageBadge();
									MessageNotifier.getInstance().sendMessage(1003, null);
									sendBroadcast(MyAppWidgetProvider.createRefreshIntent());
								}
							}
						});
						messagePresenter.setMessageCountListener(new ChatNoticeView.MessageCountListener() {
							@Override
							public void onMessageCount(int count) {
								if (count > 0) {
									updateMessageBadge();
									MessageNotifier.getInstance().sendMessage(1002, null);
									MessageNotifier.getInstance().sendMessage(1003, null);
									sendBroadcast(MyAppWidgetProvider.createRefreshIntent());
								}
							}
						});
						AppUtils.logInfo("MainActivity", "MSG_GET_MSG in every 3 mins");
						sendEmptyMessageDelayed(7, 3 * 60 * 1000);
					}
					break;
				}
				default:
					break;
			}
		}
	};

	private int initialTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonAutoLoginManager.getInstance().clearCookies(MainActivity.this);
		super.setupLayout(savedInstanceState, R.layout.activity_main_new, 0);

	}

	@Override
	public void initView() {
		super.initView();
		CommonAutoLoginManager.getInstance().clearCookies(MainActivity.this);
		if (ConsultHelper.isConsultActive()) {
			AppUtils.logInfo("MyApplication", "is consult");
			ConsultHelper.startConsult(getApplicationContext());
		} else {
			AppUtils.logInfo("MyApplication", "not consult");
		}

		if (UserStore.isFirstLaunch(MainActivity.this) && isB2bTypeTwo()) {
			new ConfirmDialog2(MainActivity.this).createDialog(MainActivity.this).show();
			UserStore.setFirstLaunch(MainActivity.this, false);
		}

		tabHost = (CnCnFragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		tabHost.setCurrentTab(0);
		tabHost.setOnTabChangedListener(this);

		if (android.os.Build.VERSION.SDK_INT > 10) {
			tabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
		}

		// 初始化默认带的参数
		handleLaunchIntent();

		// Init tabs
		setupTabs();

		UserSession.appVisible = true;
		JPushInterface.resumePush(this); // 状态的恢复
		JPushInterface.setPushTime(this, null, 0, 0);
		registerHomeKeyReceiver();

		initialTab = getIntent().getIntExtra("extra_curr_tab", -1);
		if (initialTab != -1) {
			if ("1".equals(UserSession.currentUser.b2b_type) && initialTab == 1) {
			} else {
				setCurrentTab(initialTab);
			}
		}

	}

	private void checkForceUpdate() {
		AppUtils.logInfo("MainActivity", "160726--------强制更新--------" + ApiUrls.baseUrl + ApiUrls.forceUpdatePath);
		Map<String, String> paramsMap = new HashMap<>();

		String versionName = "5.0.1";
		try {
			versionName = AppUtils.getVersionName(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		paramsMap.put("version", versionName);

		httpClient.request(ApiUrls.baseUrl + ApiUrls.forceUpdatePath, paramsMap, new HttpCallback() {
			@Override
			public void onServiceError(int code) {
				AppUtils.logInfo("MainActivity", "160726--------强制更新--------serviceError code: " + code);
				installOrPromptUpdate();
			}

			@Override
			public void onNoNetwork() {
				AppUtils.logInfo("MainActivity", "160726--------强制更新--------noNetWorkError");
				installOrPromptUpdate();
			}

			@Override
			public void onResolveError(Exception ex) {
				AppUtils.logInfo("MainActivity", "160726--------强制更新--------resolveDataError Exception: " + ex.getMessage());
				installOrPromptUpdate();
			}

			@Override
			public void onResponseError(int code) {
				AppUtils.logInfo("MainActivity", "160726--------强制更新--------responseError code: " + code);
				installOrPromptUpdate();
			}

			@Override
			public void onSuccess(String result) {
				AppUtils.logInfo("MainActivity", "160726--------result--------" + result);

				UpdateInfo updateInfo = AppUtils.fromJson(result, UpdateInfo.class);

				//如果没有返回信息
				if (updateInfo == null || updateInfo.data == null) {
					installOrPromptUpdate();
					return;
				}

				if ("0".equals(updateInfo.data.type)) {  //type: 0 弹窗
					AppUtils.showUpdateDialog(MainActivity.this, true, updateInfo);
				} else if (!TextUtils.isEmpty(updateInfo.data.weblink)) {
					CommonWebViewActivity.start2(MainActivity.this, updateInfo.data.weblink, false);
				} else {
					AppUtils.logInfo("MainActivity", "160726--------获取新版本的数据有误。。。");
					installOrPromptUpdate();
				}
			}
		}, true, false);
	}

	private void installOrPromptUpdate() {
		canInstallUpdate = ((MyApplication) getApplication()).isAutoDownloadEnabled();
		if (canInstallUpdate) {
			AppUtils.logInfo("MainActivity", "160726--------提示安装");
			installNewVersion();
		} else {
			AppUtils.logInfo("MainActivity", "160726--------提示更新");
			AppUtils.showUpdateDialog(this, true, null);
		}
	}

	@Override
	public void initData() {
		super.initData();
		UserStore.saveDeviceId(this, AppUtils.getDeviceId(this));
		AppUtils.logInfo("MainActivity", "init");

		messagePresenter = new ChatNoticeView(this, alertLayout);
		pushUpdateReceiver = new PushUpdateReceiver();

		httpClient = new LoadingDialog(this, null);
		httpClient.attach(alertLayout);

		checkForceUpdate();

		loadIntervalConfig();

		loadCityStations();

		if (UserSession.currentUser != null) {
			messageHandler.sendEmptyMessage(7);
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onPageResume(this, "MainActivity");
		UserSession.pageState = 101;
		UserSession.appVisible = true;
		refreshUnreadBadges();
		MessageNotifier.getInstance().sendMessage(1003, null);
		MessageNotifier.getInstance().sendMessage(1002, null);
		AppUtils.logInfo("MainActivity", "onResume() - Business - Peer");
	}


	@Override
	protected void onPause() {
		super.onPause();
		UserSession.pageState = 100;
		sendBroadcast(MyAppWidgetProvider.createRefreshIntent());
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		messageHandler.removeCallbacksAndMessages(null);
		if (homeKeyReceiver != null) {
			unregisterReceiver(homeKeyReceiver);
		}
		if (pushUpdateReceiver != null) {
			unregisterReceiver(pushUpdateReceiver);
		}
		HttpRequest.cancelAll(this);
		UserSession.appVisible = false;
		if (!UserStore.isPushEnabled(this)) {
			JPushInterface.stopPush(this);
		} else {
			if (!UserStore.isPushTimeSet(this)) {
				int start_time = Integer.parseInt(UserStore.getStartTime(this).substring(0, 2));
				int end_time = Integer.parseInt(UserStore.getEndTime(this).substring(0, 2));
				AppUtils.logInfo("MainActivity", "statr_time = " + start_time + " end_time = " + end_time);
				Set<Integer> list = new HashSet<Integer>();
				list.add(1);
				list.add(2);
				list.add(3);
				list.add(4);
				list.add(5);
				list.add(6);
				list.add(0);
				JPushInterface.setPushTime(this, list, start_time, end_time);
			}
		}

	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		AppUtils.logInfo("MainActivity", "160726--------MainActivity--------request: " + requestCode + ", result: " + resultCode);
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 101) {
			try {
				if (currentFragment != null && currentFragment instanceof ConsultFragment) {
					currentFragment.onActivityResult(requestCode, resultCode, intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (UserSession.currentUser != null) {
			if (intent.getIntExtra("from", 0) == 1000) {
				handleNotificationIntent(this, intent);
			} else {
				AppUtils.logInfo("MainActivity", "onNewIntent");
				fromPush = intent.getBooleanExtra("push", false);
				msgType = intent.getIntExtra("msg_type", -1);
				sType = intent.getIntExtra("s_type", -1);
				notifyLevel = intent.getIntExtra("nl", -1);

				url = intent.getStringExtra("url");
				navigateToMessage(msgType, sType);

				int newTabIndex = intent.getIntExtra("extra_curr_tab", -1);
				if (newTabIndex != -1) {
					if ("1".equals(UserSession.currentUser.b2b_type) && newTabIndex == 1) {
					} else {
						setCurrentTab(newTabIndex);
					}
				}

			}

		} else {
			Analytics.onEvent(this, "XLogin", "退出");
			startActivity(LoginActivity.createIntentWithType(MainActivity.this, 1));
			AppUtils.logActivity(this);
			finish();
		}

	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// 注册广播接收者
		registerExitReceiver();
		registerReceiver(pushUpdateReceiver, new IntentFilter("com.pelrirex.xunjia.pushToUpdate"));
		registerEnterTabReceiver();

		registerCertReceiver();
	}

	private void registerCertReceiver() {
		IntentFilter intentCertFilter = new IntentFilter("havecert");
		registerReceiver(certReceiver, intentCertFilter);
	}

	private BroadcastReceiver certReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("havecert".equals(intent.getAction())) {
				messageHandler.sendEmptyMessage(7);
			}
		}
	};

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		unregisterExitReceiver();
		unregisterEnterTabReceiver();

		unregisterCertReceiver();
	}

	private void unregisterCertReceiver() {
		if (certReceiver != null) {
			unregisterReceiver(certReceiver);
		}
	}

	public void setCurrentFragment(BaseTabFragment currentFragment) {
		AppUtils.logWarning("currentFragment.........>" + currentFragment.getClass().getName());
		this.currentFragment = currentFragment;
	}


	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean dispatch = true;
		if (event.getAction() == KeyEvent.ACTION_DOWN &&
				event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (exitPending) {
				exitApp();
			} else {
				AppUtils.showToast(this, R.string.click_again_finish);
				exitPending = true;
				dispatch = false;
			}
		} else {
			dispatch = super.dispatchKeyEvent(event);
		}
		return dispatch;
	}

	public void exitApp() {
		ConsultHelper.exitConsult();
		finish();
	}


	/**
	 * 切换tab修改图标
	 */
	@Override
	public void onTabChanged(String tabId) {
		currentFragment = (BaseTabFragment) getSupportFragmentManager().findFragmentByTag(tabId);
		int tabCount = tabHost.getTabWidget().getTabCount();
		for (int i = 0; i < tabCount; i++) {
			if (i == 0 && isB2bTypeTwo()) {
				try {
					if (currentFragment != null && currentFragment instanceof WorkbenchFragment) {
						((WorkbenchFragment) currentFragment).refresh();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (i == 0 && isB2bTypeZero()) {
				try {
					if (currentFragment != null && currentFragment instanceof PeerFragment) {
						((PeerFragment) currentFragment).refresh();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (i == 3 && !isB2bTypeOne()) {
				CommonAutoLoginManager.getInstance().clearCookies(this);
			}
			if (i == 2 && isB2bTypeOne()) {
				CommonAutoLoginManager.getInstance().clearCookies(this);
			}
			View view = tabHost.getTabWidget().getChildAt(i);
			if (i == tabHost.getCurrentTab()) {
				view.findViewById(R.id.tab_icon).setSelected(true);
				view.findViewById(R.id.tab_titile).setSelected(true);
			} else {
				view.findViewById(R.id.tab_icon).setSelected(false);
				view.findViewById(R.id.tab_titile).setSelected(false);
			}
		}

		supportInvalidateOptionsMenu();
	}

	/**
	 * 通知栏打开跳转 --初始化默认带的参数
	 */
	private void handleLaunchIntent() {
		fromPush = false;
		fromNotification = false;
		Intent intent = getIntent();
		AppUtils.logInfo("MainActivity", "intent = " + intent);
		if (intent != null) {
			fromPush = intent.getBooleanExtra("push", false);
			msgType = intent.getIntExtra("msg_type", -1);
			sType = intent.getIntExtra("s_type", -1);

			notifyLevel = intent.getIntExtra("nl", -1);

			url = intent.getStringExtra("url");

			fromNotification = intent.getBooleanExtra("notification", false);
		}
		if (fromNotification) {
			startActivity(new Intent(this, ShopActivity.class));
			fromNotification = false;
		}
		AppUtils.logInfo("MainActivity", "getHtmlExterData" + " data = " + intent.getDataString());
	}

	private void installNewVersion() {
		if (AppUtils.isWifiConnected(this)) {
			boolean installed = ((MyApplication) this.getApplication()).isInstalledRecently();
			AppUtils.logDebug("MainActivity", "install-->" + installed);
			if (installed) {
				AppUtils.logInfo("MainActivity", "160726--------允许安装新版");
				AppUtils.installApk(this);
			} else {
				AppUtils.logInfo("MainActivity", "160726--------不能安装新版");
			}
		} else {
			AppUtils.logInfo("MainActivity", "160726--------没连接WiFi，不能安装新版");
		}
	}

	private void setupTabs() {
		MainTab[] tabs = MainTab.values();
		final int size = tabs.length;

		if (isB2bTypeOne()) { // B2B
			defaultTab = 2;
		}

		for (int i = 0; i < size; i++) {
			// 按账号类型跳过不显示的tab
			if (isB2bTypeOne()) {
				if (i == 0 || i == 2 || i == 3 || i == 4 || i == 5 || i == 6
						|| i == 8 || i == 9 || i == 11) {
					continue;
				}
			} else if (isB2bTypeTwo()) {
				if (i == 1 || i == 2 || i == 4 || i == 5 || i == 7 || i == 8
						|| i == 10 || i == 12) {
					continue;
				}
			} else if (isB2bTypeZero() && "3".equals(UserSession.currentUser.role)) {
				if (i == 0 || i == 1 || i == 3 || i == 4 || i == 6 || i == 7
						|| i == 9 || i == 10 || i == 11 || i == 12) continue;
			} else {
				if (i == 1 || i == 2 || i == 4 || i == 5 || i == 7 || i == 8
						|| i == 10 || i == 12) {
					continue;
				}
			}
			MainTab main = tabs[i];
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(getString(main.getLabelRes()));

			View tabView = null;
			if (isB2bTypeOne()) {
				tabView = inflateView(R.layout.cn_tab_indicator_s);
			} else if (isB2bTypeTwo()) {
				tabView = inflateView(R.layout.cn_tab_indicator);
			} else {
				tabView = inflateView(R.layout.cn_tab_indicator_g);
			}

			ImageView imageView = (ImageView) tabView.findViewById(R.id.tab_icon);
			imageView.setImageResource(main.getIconRes());

			TextView textView = (TextView) tabView.findViewById(R.id.tab_titile);
			textView.setText(getString(main.getLabelRes()));

			tabSpec.setIndicator(tabView);
			tabSpec.setContent(new TabHost.TabContentFactory() {
				@Override
				public View createTabContent(String tag) {
					return new View(MainActivity.this);
				}
			});

			tabHost.addTab(tabSpec, main.getFragmentClass(), null);

			if (main.equals(MainTab.MESSAGE) || main.equals(MainTab.SUPPLIERMESSAGE) || main.equals(MainTab.GUIDEMESSAGE)) {
				View unReadDotContainerView = tabView.findViewById(R.id.container);
				messageBadge = new BadgeView(this, unReadDotContainerView);
				messageBadge.setBadgePosition(2);
				messageBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				messageBadge.setGravity(Gravity.CENTER);
				messageBadge.setBackgroundResource(R.drawable.tab_notification_bg);
				messageBadge.hide();
			}

			if (main.equals(MainTab.PEER) || main.equals(MainTab.SUPPLIERPEER)) {
				View unReadDotContainerView = tabView.findViewById(R.id.container);
				peerBadge = new BadgeView(this, unReadDotContainerView);
				peerBadge.setBadgePosition(2);
				peerBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				peerBadge.setGravity(Gravity.CENTER);
				peerBadge.setBackgroundResource(R.drawable.tab_notification_bg);
				peerBadge.hide();

				tabRedDot = (ImageView) tabView.findViewById(R.id.tab_reddot);
				if (tabRedDot != null) {
					tabRedDot.setVisibility(View.GONE);
				}
			}
		}
	}

	boolean isB2bTypeOne() {
		return !TextUtils.isEmpty(UserSession.currentUser.b2b_type) && UserSession.currentUser.b2b_type.equalsIgnoreCase("1");
	}

	boolean isB2bTypeTwo() {
		return !TextUtils.isEmpty(UserSession.currentUser.b2b_type) && UserSession.currentUser.b2b_type.equalsIgnoreCase("2");
	}

	boolean isB2bTypeZero() {
		return !TextUtils.isEmpty(UserSession.currentUser.b2b_type) && UserSession.currentUser.b2b_type.equalsIgnoreCase("0");
	}

	private void registerHomeKeyReceiver() {
		homeKeyReceiver = new HomeMenuReceiver(new HomeMenuReceiver.HomeMenuListener() {
			@Override
			public void onHomeKey() {
				UserSession.appVisible = false;
				AppUtils.logInfo("MainActivity", "APP_OPEN = " + UserSession.appVisible);
			}

			@Override
			public void onRecentApps() {
				UserSession.appVisible = false;
				AppUtils.logInfo("MainActivity", "APP_OPEN = " + UserSession.appVisible);
			}
		});
		IntentFilter intFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(homeKeyReceiver, intFilter);
	}

	private void loadIntervalConfig() {
		String interval = UserStore.getInterval(MainActivity.this);
		AppUtils.logInfo("MainActivity", "interval = " + interval);
		UserSession.setInterval(interval);
		long lastTime = UserStore.getLastLoadTime(this);
		long timeSub = System.currentTimeMillis() - lastTime;
		// 超过一周或无效时重新从网络获取
		if (interval.equals("-158") || timeSub > 604800000L) {
			fetchIntervalFromNetwork(this);
		} else {
			UserSession.setInterval(interval);
		}
	}


	public void handleNotificationIntent(Context context, Intent intent) {
		int type = intent.getIntExtra("type", -1);
		switch (type) {
			case 201:
				int index = 1;
				tabHost.setCurrentTab(3);
				Bundle bundle = new Bundle();
				bundle.putInt("index_main", index);
				MessageNotifier.getInstance().sendMessage(1001, bundle);
				break;
			case 400:
				tabHost.setCurrentTab(3);
				Bundle order = new Bundle();
				order.putInt("index_system", 0);
				order.putInt("index_main", 3);
				MessageNotifier.getInstance().sendMessage(1001, order);
				MessageNotifier.getInstance().sendMessage(1000, order);
				break;
			case 401:
				tabHost.setCurrentTab(3);
				Bundle claimBundle = new Bundle();
				claimBundle.putInt("index_system", 1);
				claimBundle.putInt("index_main", 3);
				MessageNotifier.getInstance().sendMessage(1001, claimBundle);
				MessageNotifier.getInstance().sendMessage(1000, claimBundle);
				break;
			case 402:
				tabHost.setCurrentTab(3);
				Bundle eaBundle = new Bundle();
				eaBundle.putInt("index_system", 2);
				eaBundle.putInt("index_main", 3);
				MessageNotifier.getInstance().sendMessage(1001, eaBundle);
				MessageNotifier.getInstance().sendMessage(1000, eaBundle);
				break;
			default:
				break;
		}
	}



	private void navigateToMessage(int msgType, int sType) {
		switch (msgType) {
			// 握手聊天
			case 0:
				AppUtils.logInfo("MainActivity", "跳转到握手聊天界面 ---> sType: " + sType);
				openChatWithUser(sType);
				break;
			case 1:
			case 3:
				AppUtils.logInfo("MainActivity", "跳转到最近消息列表 ---> sType: " + sType);
				tabHost.setCurrentTab(3);
				switch (sType) {
					case 0:
						Bundle order = new Bundle();
						order.putInt("index_system", 0);
						order.putInt("index_main", 3);
						MessageNotifier.getInstance().sendMessage(1001, order);
						MessageNotifier.getInstance().sendMessage(1000, order);
						break;
					// 游客订单
					case 1:
						MessageListActivity.launch(MainActivity.this, "游客订单", "" + sType, -1);
						break;
					// 采购
					case 2:
						MessageListActivity.launch(MainActivity.this, "采购订单", "" + sType, -1);
						break;
					case 3:
						Bundle claimBundle = new Bundle();
						claimBundle.putInt("index_system", 1);
						claimBundle.putInt("index_main", 3);
						MessageNotifier.getInstance().sendMessage(1001, claimBundle);
						MessageNotifier.getInstance().sendMessage(1000, claimBundle);
						break;
					case 4:
						Bundle eaBundle = new Bundle();
						eaBundle.putInt("index_system", 2);
						eaBundle.putInt("index_main", 3);
						MessageNotifier.getInstance().sendMessage(1001, eaBundle);
						MessageNotifier.getInstance().sendMessage(1000, eaBundle);
						break;
					// 同行推广
					case 5:
						MessageListActivity.launch(MainActivity.this, "同行推广", "" + sType, -1);
						break;
					default:
						break;
				}
				break;
			case 2:
				AppUtils.logInfo("MainActivity", "跳转到人脉 ---> sType: " + sType);
				tabHost.setCurrentTab(2);
				break;
			case 10:
				// 左侧 出 右侧 进
				AnimUtils.applyTransition(com.pelrirex.xunjia.R.anim.slide_in_right, com.pelrirex.xunjia.R.anim.alpha_out_left);
				AppUtils.logInfo("MainActivity", "跳转到网页消息 ---> sType: " + sType + ", mUrl: " + url);
				CommonWebViewActivity.start2(this, url, true);
				break;
			default:
				break;
		}

	}

	private void openChatWithUser(int uid) {
		Map<String, String> map = new HashMap<String, String>();
		final String friendId = "" + uid;
		map.put("uid_arr", friendId);
		map.put("my_uid", UserSession.currentUser.uid);
		httpClient.request(ApiUrls.baseUrl + ApiUrls.contactsPath, map, new HttpCallback() {
			@Override
			public void onSuccess(String response_json_string) {
				AppUtils.logInfo("MainActivity", "message  response_json_string = " + response_json_string);
				NewContacts new_contacts = AppUtils.fromJson(response_json_string, NewContacts.class);
				if (new_contacts != null && new_contacts.data != null && new_contacts.data.list != null && new_contacts.data.list.size() > 0) {
					String name = new_contacts.data.list.get(0).name;
					String auth_flag = new_contacts.data.list.get(0).auth_flag;
					String relation = new_contacts.data.list.get(0).relation;
					AppUtils.startActivitySafely(MainActivity.this,
							MessageChatAcitivty.createIntent(MainActivity.this, friendId, name, auth_flag, relation));
				}
			}

			@Override
			public void onServiceError(int serviceCode) {
			}

			@Override
			public void onResponseError(int serviceCode) {
			}

			@Override
			public void onResolveError(Exception ex) {
			}

			@Override
			public void onNoNetwork() {
			}
		}, true, false);
	}

	void loadCityStations() {
		final LoadingDialog http = new LoadingDialog(this);
		http.attach(alertLayout);
		Map<String, String> map = new HashMap<String, String>();
		http.request(ApiUrls.cityStationBase + ApiUrls.cityStationPath, map, new HttpCallback() {
			@Override
			public void onSuccess(String response_json_string) {
				final CityStation cityStation = AppUtils.fromJson(response_json_string, CityStation.class);
				if (cityStation != null && cityStation.getData() != null) {
					for (HotelCityInfo city : cityStation.getData()) {
						city.name = city.getCN();
						city.en = city.getEN();
						city.type = 0;
					}
				}
				new CacheSaveTask(MainActivity.this, cityStation, "get_city_station").execute();
			}

			@Override
			public void onServiceError(int serviceCode) {
			}

			@Override
			public void onResponseError(int serviceCode) {
			}

			@Override
			public void onResolveError(Exception ex) {
			}

			@Override
			public void onNoNetwork() {
			}
		}, true, false);
	}

	private class CacheSaveTask extends AsyncTask<Void, Void, Void> {

		private WeakReference<Context> contextRef;
		private Serializable data;
		private String cacheName;

		private CacheSaveTask(Context context, Serializable data, String cacheName) {
			this.contextRef = new WeakReference<Context>(context);
			this.data = data;
			this.cacheName = cacheName;
		}

		@Override
		protected Void doInBackground(Void... params) {
			Context context = contextRef.get();
			if (CacheManager.exists(context, cacheName)) {
				context.getFileStreamPath(cacheName).delete();
			}
			CacheManager.save(context, data, cacheName);
			return null;

		}
	}

	private void fetchIntervalFromNetwork(final Activity activity) {
		AppUtils.logInfo("MainActivity", "setIntervalFromInternet");
		final LoadingDialog http = new LoadingDialog(activity, getResources().getString(R.string.loading_init));
		Map<String, String> map = null;
		http.request(ApiUrls.baseUrl + ApiUrls.intervalPath, map,
				new HttpCallback() {
					@Override
					public void onSuccess(String response_json_string) {
						http.dismiss();
						String data = AppUtils.parseResponse(response_json_string);
						UserStore.setInterval(activity, data);
						UserSession.setInterval(data);
						AppUtils.retryCount = 0;
					}

					@Override
					public void onServiceError(int serviceCode) {
						http.dismiss();
						if (AppUtils.retryCount < 3) {
							AppUtils.retryCount++;
							fetchIntervalFromNetwork(activity);
						} else {
							AppUtils.retryCount = 0;
						}
					}

					@Override
					public void onResponseError(int serviceCode) {
						http.dismiss();
						if (AppUtils.retryCount < 3) {
							AppUtils.retryCount++;
							fetchIntervalFromNetwork(activity);
						} else {
							AppUtils.retryCount = 0;
						}
					}

					@Override
					public void onResolveError(Exception ex) {
						http.dismiss();
						if (AppUtils.retryCount < 3) {
							AppUtils.retryCount++;
							fetchIntervalFromNetwork(activity);
						} else {
							AppUtils.retryCount = 0;
						}
					}

					@Override
					public void onNoNetwork() {
						http.dismiss();
					}
				}, true, false);
	}



	public void fetchUserStatus() {
		if (UserSession.currentUser == null) {
			return;
		}

		AppUtils.logInfo("MainActivity", "getUserCurrentStatus() ---> 获取最近用户状态");

		if (!UserSession.interval.equals("-158")) {
			Map<String, String> params = new HashMap<String, String>();
			httpClient.request(ApiUrls.baseUrl + ApiUrls.userStatusPath, params, new HttpCallback() {

				@Override
				public void onServiceError(int serviceCode) {

				}

				@Override
				public void onNoNetwork() {

				}

				@Override
				public void onResolveError(Exception ex) {

				}

				@Override
				public void onResponseError(int serviceCode) {

				}

				@Override
				public void onSuccess(String result) {
					UserStatusInfo info = AppUtils.fromJson(result, UserStatusInfo.class);
					if (info != null) {
						// 拿积分
						if (!TextUtils.isEmpty(info.jifen)) {
							UserSession.currentUser.jifen = info.jifen;
							UserStore.setJifen(MainActivity.this, info.jifen);
						}

						// 拿认证
						if (!TextUtils.isEmpty(info.cert_mask)) {
							UserSession.currentUser.certMask = info.cert_mask;
							UserSession.currentUser.certProcessingMask = info.cert_processing_mask;
							UserSession.currentUser.certFailedMask = info.cert_failed_mask;
							UserStore.saveCertMask(MainActivity.this, info.cert_mask, info.cert_processing_mask, info.cert_failed_mask);
						}

						MainActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// 通知我的界面
								if (refreshListener != null) {
									refreshListener.onStatusChanged();
								}
							}
						});
					}
				}
			}, true, false);
		} else {
			AppUtils.redirectToLogin(this);
		}
	}

	private void fetchLatestMessages() {
		if (UserSession.currentUser == null || fetchingMessages) {
			return;
		}

		AppUtils.logInfo("MainActivity", "getLastestMsg() ---> 获取最近消息");

		if (!UserSession.interval.equals("-158")) {
			fetchingMessages = true;
			Map<String, String> map = new HashMap<String, String>();
			map.put("uid", UserSession.currentUser.uid);
			String since = UserStore.getSinceTime(this, UserSession.currentUser.uid);
			map.put("since", since);
			AppUtils.logInfo("MainActivity", "since: " + since + ", url: " + ApiUrls.baseUrl + ApiUrls.lastMessagePath);
			httpClient.request(ApiUrls.baseUrl + ApiUrls.lastMessagePath, map, messageCallback, true, false);
		} else {
			AppUtils.redirectToLogin(this);
		}
	}

	private HttpCallback messageCallback = new HttpCallback() {
		@Override
		public void onSuccess(String response_json_string) {
			processLegacyMessages(response_json_string);
		}

		@Override
		public void onNoNetwork() {
			fetchingMessages = false;
		}

		@Override
		public void onServiceError(int serviceCode) {
			fetchingMessages = false;
		}

		@Override
		public void onResponseError(int serviceCode) {
			fetchingMessages = false;
		}

		@Override
		public void onResolveError(Exception ex) {
			fetchingMessages = false;
		}
	};

	private void processLegacyMessages(final String response_json_string) {
		AppUtils.logInfo("MainActivity", "旧接口 response_json_string: " + response_json_string);
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (UserSession.currentUser != null) {
					LastMessage mLastMessageInfo = AppUtils.fromJson(response_json_string, LastMessage.class);
					if (mLastMessageInfo != null && mLastMessageInfo.data != null) {
						ContactsStore store = ContactsStore.getInstance(MainActivity.this);
						store.saveSms(mLastMessageInfo.data.sms, UserSession.currentUser.uid);
						store.saveNotice(mLastMessageInfo.data.notice, UserSession.currentUser.uid);
						store.saveSync(mLastMessageInfo.data.sync);
						if (UserSession.currentUser != null) {
							if (mLastMessageInfo.data.customerTimeLine != null) {
								if (mLastMessageInfo.data.customerTimeLine.last_msg != null) {
									UserStore.saveCustomerTimeLine(MainActivity.this, mLastMessageInfo.data.customerTimeLine);
								}
							}
							if (mLastMessageInfo.data.visitorComments != null) {
								if (mLastMessageInfo.data.visitorComments.last_msg != null) {
									UserStore.saveVisitorComments(MainActivity.this, mLastMessageInfo.data.visitorComments);
								}
							}
							if (!TextUtils.isEmpty(mLastMessageInfo.data.jifen)) {
								if (mLastMessageInfo.data != null) {
									UserStore.setJifen(MainActivity.this, mLastMessageInfo.data.jifen);
								}
							}
							if (!TextUtils.isEmpty(mLastMessageInfo.data.certMask)) {
								if (mLastMessageInfo.data != null) {
									UserStore.saveCertMask(MainActivity.this, mLastMessageInfo.data.certMask,
											mLastMessageInfo.data.certProcessingMask,
											mLastMessageInfo.data.certFailedMask);
								}
							}

							if (!TextUtils.isEmpty(mLastMessageInfo.data.time)) {
								if (mLastMessageInfo.data != null) {
									UserStore.saveTime(MainActivity.this, mLastMessageInfo.data.time, UserSession.currentUser.uid);
								}
							}

							if (mLastMessageInfo.data.newPush != null) {
								UserStore.saveNewPush(MainActivity.this, UserSession.currentUser.uid, mLastMessageInfo.data.newPush.weidanToMeNew);
							}
						}
					}
				}
				MainActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshAfterMessages();
						fetchingMessages = false;
					}
				});
			}
		}).start();
	}



	private void refreshAfterMessages() {
		refreshUnreadBadges();
		if (refreshListener != null && UserSession.currentUser != null) {
			refreshListener.onStatusChanged();
		}
	}

	private UiUpdateListener uiUpdateListener;

	public void setUiUpdateListener(UiUpdateListener updateListener) {
		this.uiUpdateListener = updateListener;
	}

	public interface UiUpdateListener {
		public void onUiUpdate();
	}

	private int unreadCount = 0;

	public void refreshUnreadBadges() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (UserSession.currentUser != null) {
					updateMessageBadge();
					updateContactsBadge();

					MainActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (uiUpdateListener != null) {
								AppUtils.logInfo("MainActivity", "received ---> updateUI()");
								uiUpdateListener.onUiUpdate();
							}
						}
					});
				}
			}
		}).start();

	}

	public void updateMessageBadge() {
		if (UserSession.currentUser != null) {
			unreadCount = MessageDbHelper.getInstance(this).getUnreadCount(UserSession.currentUser.uid) + visitorUnreadNum;

			if (isB2bTypeZero()) {
				unreadCount = unreadCount
						- MessageDbHelper.getInstance(this).getUnreadCountByType(UserSession.currentUser.uid, "4")
						- visitorUnreadNum;
			}
			if (isB2bTypeOne()) {
				unreadCount = MessageDbHelper.getInstance(this).getUnreadCount(UserSession.currentUser.uid)
						- MessageDbHelper.getInstance(this).getUnreadCountByType(UserSession.currentUser.uid, "1");

			}
			AppUtils.logInfo("MainActivity", "--------未读消息总数 num: " + unreadCount + ", visitorUnreadNum: " + visitorUnreadNum);
			MainActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (unreadCount > 0) {
						messageBadge.show();
						if (unreadCount < 100) {
							messageBadge.setText("" + unreadCount);
						} else {
							messageBadge.setText("99+");
						}
					} else {
						messageBadge.hide();
					}

				}
			});
		}

	}

	private void updateContactsBadge() {
		final int num = ContactsStore.getInstance(MainActivity.this).countUnread(UserSession.currentUser.uid);
		MainActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AppUtils.logVerbose("MainActivity", "updateTabContactsUi------------");
				if (num > 0) {
					if (peerBadge != null) {
						peerBadge.show();
						if (tabRedDot != null) {
							tabRedDot.setVisibility(View.GONE);
						}
						if (num < 100) {
							peerBadge.setText("" + num);
						} else {
							peerBadge.setText("99+");
						}
					}
				} else {
					if (peerBadge != null) {
						peerBadge.hide();
						AppUtils.logVerbose("MainActivity", "mPeerBvTweet is hide" + (peerBadge.getVisibility() == View.VISIBLE));
						if (tabRedDot != null) {
							if (!UserStore.isTipDismissed(MainActivity.this, UserSession.currentUser.uid)) {
								tabRedDot.setVisibility(View.VISIBLE);
							} else {
								tabRedDot.setVisibility(View.GONE);
							}
						}
					}
				}
			}
		});
	}


	public void setCurrentTab(int index) {
		tabHost.setCurrentTab(index);
	}

	/** 退出 广播接收者 */
	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (context != null) {
				AppUtils.logInfo("MainActivity", "close current activity when press exit button.");
				((MainActivity) context).finish();
			}
		}
	};

	private void registerExitReceiver() {
		if (exitReceiver != null) {
			IntentFilter exitFilter = new IntentFilter("com.pelrirex.xunjia.ACTION_CLOSE_ACTIVITY");
			registerReceiver(exitReceiver, exitFilter);
		}
	}

	private void unregisterExitReceiver() {
		if (exitReceiver != null) {
			unregisterReceiver(exitReceiver);
		}
	}

	private BroadcastReceiver enterTabReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.pelrirex.xunjia.ACTION_ENTER_MAIN_TABACTION_ENTER_MAIN_TAB_PURCHASE".equals(intent.getAction())) {
				int page = intent.getIntExtra("com.pelrirex.xunjia.ACTION_ENTER_MAIN_TABACTION_ENTER_MAIN_TAB_PURCHASE", 0);
				if (tabHost != null) {
					tabHost.setCurrentTab(page);
				}
			}
		}
	};

	private void registerEnterTabReceiver() {
		AppUtils.logInfo("MainActivity", "the registerEnterTabReceiver is created.");
		if (enterTabReceiver != null) {
			IntentFilter filter = new IntentFilter("com.pelrirex.xunjia.ACTION_ENTER_MAIN_TABACTION_ENTER_MAIN_TAB_PURCHASE");
			registerReceiver(enterTabReceiver, filter);
		}
	}

	private void unregisterEnterTabReceiver() {
		AppUtils.logInfo("MainActivity", "the unRegisterEnterTabReceiver is destory.");
		if (enterTabReceiver != null) {
			unregisterReceiver(enterTabReceiver);
		}
	}

	public void setStatusListener(StatusListener listener) {
		refreshListener = listener;
	}

	private class PushUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			messagePresenter.setCountListener(new ChatNoticeView.CountListener() {
				@Override
				public void onCount(int count) {
					if (count > 0) {
						updateMessageBadge();
						MessageNotifier.getInstance().sendMessage(1003, null);
						if (UserSession.pageState == 102) {
							sendBroadcast(new Intent("com.pelrirex.xunjia.pushToUpdate.other.chat"));
						} else if (UserSession.pageState == 103) {
							sendBroadcast(new Intent("com.pelrirex.xunjia.pushToUpdate.other.list"));
						}
						sendBroadcast(MyAppWidgetProvider.createRefreshIntent());
					}
				}
			});
			messagePresenter.setMessageCountListener(new ChatNoticeView.MessageCountListener() {
				@Override
				public void onMessageCount(int num) {
					if (num > 0) {
						updateMessageBadge();
						MessageNotifier.getInstance().sendMessage(1002, null);
						MessageNotifier.getInstance().sendMessage(1003, null);
						if (UserSession.pageState == 102) {
							sendBroadcast(new Intent("com.pelrirex.xunjia.pushToUpdate.other.chat"));
						} else if (UserSession.pageState == 103) {
							sendBroadcast(new Intent("com.pelrirex.xunjia.pushToUpdate.other.list"));
						}
						sendBroadcast(MyAppWidgetProvider.createRefreshIntent());
					}
				}
			});
		}
	}

	public static void startWithTab(Context context, int tab) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("extra_curr_tab", tab);
		context.startActivity(intent);
	}

	public interface StatusListener {
		void onStatusChanged();
	}
}
