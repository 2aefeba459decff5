/*
 * Runs the app's main tabbed screen: a fragment tab host inside a drawer layout, where the drawers
 * can be used only while a DrawerFragment tab is showing. Push extras from the launch intent or
 * from onNewIntent choose the starting tab and may open the message box or a web page. The latest
 * messages are fetched from the server on resume, on a three-minute timer, on a pushToUpdate
 * broadcast and for type-2 pushes. They are saved to MessageDao off the UI thread and then drive
 * the tab badge and the registered listeners. One handler carries the timed steps, and onDestroy
 * clears its queue, unregisters the receivers, cancels requests and sets the push hours.
 */
package com.pelrirex.xunjia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.pelrirex.xunjia.activity.msgbox.MessageAcitivty;
import com.pelrirex.xunjia.activity.my.ShopActivity;
import com.pelrirex.xunjia.base.acitivity.BaseActivity;
import com.pelrirex.xunjia.model.CityStation;
import com.pelrirex.xunjia.model.HotelCityInfo;
import com.pelrirex.xunjia.model.LastMessage;
import com.pelrirex.xunjia.receivers.HomeMenuReceiver;
import com.pelrirex.xunjia.receivers.HomeMenuReceiver.HomeMenuListener;
import com.pelrirex.xunjia.tab.fragment.DrawerFragment;
import com.pelrirex.xunjia.tab.fragment.DrawerFragment.CallBackInterface;
import com.pelrirex.xunjia.tab.fragment.ShoppingFragment;
import com.pelrirex.xunjia.tab.fragment.TabFragment;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.ActivityTransition;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.CacheHelper;
import com.pelrirex.xunjia.util.MessageDao;
import com.pelrirex.xunjia.util.MyApplication;
import com.pelrirex.xunjia.util.PrefUtil;
import com.pelrirex.xunjia.util.http.HttpCallbacks;
import com.pelrirex.xunjia.util.http.HttpCallbacks.HttpCallback2;
import com.pelrirex.xunjia.util.http.HttpRequester;
import com.pelrirex.xunjia.views.BadgeView;
import com.pelrirex.xunjia.views.CnCnFragmentTabHost;
import com.pelrirex.xunjia.views.floatwindow.FloatWindow;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@SuppressLint("NewApi")
public class MainActivityNew extends BaseActivity implements AdapterView.OnItemClickListener, TabHost.OnTabChangeListener, CallBackInterface {
	private static String TAG = "MainActivityNew";
	private CnCnFragmentTabHost tabHost;
	// The receiver for updating messagebox
	private UpdateReceiver updateReceiver;
	// Use to differ whether getting the last message info
	private boolean isFetchingMsg;
	// Use to get message info from server
	private HttpRequester requestHelper;
	private long lastResumeTime = 0;
	/**
	 * Read from the application in initData; when true, the install check is posted instead of
	 * running the update check.
	 */
	private boolean showGuide;
	private boolean isPush;// Started from a push message
	private int msgType;// Type of the pushed message
	/**
	 * Filled from the "s_type" extra, or -1 when it is absent; it is only logged here.
	 */
	private int sType;
	private boolean notification;
	/**
	 * Filled from the "nl" extra (-1 when absent) and passed on to WebviewActivity for type-10
	 * pushes.
	 */
	private int needLogin;
	/**
	 * Reassigned from the "url" extra, so it is null when a push intent carries no url.
	 */
	private String url = "";
	/**
	 * True during the 2000 ms after a first back press; a second press in that window finishes the
	 * activity, and MSG_EXITPENDING resets the flag.
	 */
	private boolean exitPending = false;// for second click
	/**
	 * Set from the "float" extra; openMessageIfFloat uses it on the next resume and then clears
	 * it, so the message box opens once per such intent.
	 */
	private boolean isFloat;
	private HomeMenuReceiver homeMenuReceiver; // home menu listener
	private NewMsgListener newMsgListener;
	/**
	 * Created in setupTabs only for the TOGETHER tab; updateBadgeCount shows, sets or hides it.
	 */
	private BadgeView badgeView;
	public UpdateListener updateListener;
	private MsgCountListener msgCountListener;
	private BadgeListener badgeListener;
	private DrawerLayout drawerLayout;
	/**
	 * Set by onTabChanged and setCurrentFragment; it decides the drawer lock mode and receives the
	 * drawer state callbacks.
	 */
	private TabFragment currentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passes the layout to the base activity; the close receiver is registered right after it
		// and released in onDestroy.
		super.initActivity(savedInstanceState, R.layout.activity_main_new, 0);
		AppUtils.logInfo("...............MainActivityNew.....................>");
		registerCloseReceiver();
	}

	@Override
	@SuppressLint("NewApi")
	public void initData() {
		super.initData();
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// With a transparent scrim the content is not dimmed while a drawer opens; drawerListener
		// scales the views instead.
		drawerLayout.setScrimColor(Color.TRANSPARENT);
//		如果是b2b锁住 侧滑
		if (isB2bType()) {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}else {
			drawerLayout.a(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
		}
		tabHost = (CnCnFragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before setCurrentTab and addTab; fragments for the tabs are placed in the
		// realtabcontent container.
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		tabHost.setCurrentTab(0);
		tabHost.setOnTabChangedListener(this);

		// setShowDividers exists only from API 11, so older devices keep the default dividers.
		if (android.os.Build.VERSION.SDK_INT > 10) {
			tabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
		}
		// Loads the push fields from the launch intent; handlePushIntent later acts on them.
		readIntentExtras();
		// When a guide is due, the install check runs through the handler; otherwise the update
		// check runs at once.
		showGuide = ((MyApplication) getApplication()).needShowGuide();
		if (showGuide) {
			scheduleInstallCheck();
		} else {
			AppUtils.checkUpdate(this, true);
		}
		// The add guide is shown once, because the flag is cleared right after showing it.
		if (PrefUtil.needShowAddGuide(this)) {
			AppUtils.showAddGuide(this);
			PrefUtil.setNeedShowAddGuide(MainActivityNew.this, false);
		}
		// 初始化tab
		setupTabs();
		AppConfig.isAppOpen = true;
		// Push is resumed while the app is open; onDestroy later either stops push or narrows the
		// hours to the saved window.
		JPushInterface.resumePush(this);
		JPushInterface.setPushTime(this, null, 0, 0);
		registerHomeMenuReceiver();
		// The float window is shown 500 ms later through the handler rather than during setup.
		handler.sendEmptyMessageDelayed(MSG_FLOAT_WINDOW, 500);
	}

	/**
	 * Applies the same lock rule as onTabChanged: drawers are unlocked only for a DrawerFragment
	 * and locked closed for any other tab fragment.
	 */
	public void setCurrentFragment(TabFragment tabFragment) {
		AppUtils.logInfo("........................>" + tabFragment.getClass().getName());
		currentFragment = tabFragment;
		if (tabFragment instanceof DrawerFragment) {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		} else {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
	}

	private static final int MSG_GET_MSG = 7;
	private static final int MSG_EXITPENDING = 4;
	private static final int MSG_FLOAT_WINDOW = 100;
	private static final int MSG_CHECK_INSTALL = 17;
	/**
	 * Runs on the thread that creates the activity, so every case can touch views and fields
	 * without further posting.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_EXITPENDING:
				exitPending = false;
				break;
			case MSG_GET_MSG:
				AppUtils.logDebug(TAG, "MSG_GET_MSG");
				fetchLatestMsg();
				// Reposts itself every 180000 ms (3 * 60 * 1000), which turns one MSG_GET_MSG into
				// a polling loop; only removeCallbacksAndMessages in onDestroy ends it.
				sendEmptyMessageDelayed(MSG_GET_MSG, 3 * 60 * 1000);
				break;
			case MSG_FLOAT_WINDOW:
				FloatWindow.show(getApplicationContext());
				break;
			case MSG_CHECK_INSTALL:
				checkInstall();
				break;
			}
		};
	};

	/**
	 * The field initializer below runs at construction, before onCreate, so closeReceiver is
	 * already set when this registers it for the close-activity action.
	 */
	private void registerCloseReceiver() {
		if (closeReceiver != null) {
			IntentFilter intentFilter = new IntentFilter("com.pelrirex.xunjia.ACTION_CLOSE_ACTIVITY");
			registerReceiver(closeReceiver, intentFilter);
		}
	}

	/***
	 * Closes this activity when the close broadcast arrives
	 */
	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Finishes through the context handed to the receiver, which is cast to
			// MainActivityNew.
			if (context != null) {
				AppUtils.logDebug(TAG, "close current activity when press exit button.");
				((MainActivityNew) context).finish();
			}
		}
	};

	private void unregisterCloseReceiver() {
		if (closeReceiver != null) {
			unregisterReceiver(closeReceiver);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		AppUtils.logDebug(TAG, "onNewIntent");
		isFloat = false;
		isPush = intent.getBooleanExtra("push", false);
		msgType = intent.getIntExtra("msg_type", -1);
		sType = intent.getIntExtra("s_type", -1);
		needLogin = intent.getIntExtra("nl", -1);
		url = intent.getStringExtra("url");
		isFloat = intent.getBooleanExtra("float", false);
		AppUtils.logDebug(TAG, "mPush = " + isPush);
		AppUtils.logDebug(TAG, "mMsgType = " + msgType + " mStype = " + sType);
		AppUtils.logDebug(TAG, "mNotification = " + notification);
		AppUtils.logDebug(TAG, "mNeedLogin = " + needLogin + " url = " + url);
		handlePushIntent();
	}

	/**
	 * Get messages from server(includes chat messages and notice messages)
	 */
	private void fetchLatestMsg() {
		// The isFetchingMsg guard stops a second request while one is in flight. The flag is
		// cleared after a response has been handled, or when the request fails or times out.
		if (AppConfig.userInfo != null && !isFetchingMsg) {
			// Runs only with a logged-in user and no request in flight; otherwise the call does
			// nothing.
			AppUtils.logDebug(TAG, "getLastestMsg");
			// While the interval still holds "-158", the request is skipped and
			// AppUtils.handleMissingInterval is called instead; isFetchingMsg stays false.
			if (AppConfig.interval.equals("-158")) {
				AppUtils.handleMissingInterval(this);
			} else {
				// Set before the request so that the timer, the broadcast and pushes arriving
				// meanwhile are turned away by the guard.
				isFetchingMsg = true;
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", AppConfig.userInfo.uid);
				// "since" is the time that handleLastMessageJson saved for this uid after the
				// previous response.
				params.put("since", PrefUtil.getLastMsgTime(this, AppConfig.userInfo.uid));
				requestHelper.request("http://www.travelsoft.example/travelsoft.php/travelsoft/api/fetch_latest_msg?d=android&ver=3.6&sign=", params, requestCallback, true, false);
			}
		}
	}

	/**
	 * onSuccess leaves isFetchingMsg set; handleLastMessageJson clears it on the UI thread once
	 * saving is done. The other three failure paths clear it at once.
	 */
	private HttpCallback2 requestCallback = new HttpCallback2() {

		@Override
		public void onSuccess(String result) {
			handleLastMessageJson(result);
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onFail(int code) {
			isFetchingMsg = false;
		}

		@Override
		public void onException(Exception e) {
			isFetchingMsg = false;
		}

		@Override
		public void onTimeout(int code) {
			isFetchingMsg = false;
		}
	};

	/**
	 * Save the latest message info returned by the server
	 */
	private void handleLastMessageJson(final String json) {
		// Parsing and database writes run on a new thread; the UI refresh is posted back with
		// runOnUiThread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Saving is skipped when the user has logged out or the JSON gives no data, but
				// the UI runnable below still runs, so isFetchingMsg is cleared on every path.
				if (AppConfig.userInfo != null) {
					LastMessage msg = (LastMessage) AppUtils.parseJson(json, LastMessage.class);
					if (msg != null && msg.data != null) {
						MessageDao dao = MessageDao.getInstance(MainActivityNew.this);
						dao.saveSms(msg.data.sms, AppConfig.userInfo.uid);
						dao.saveNotices(msg.data.notice, AppConfig.userInfo.uid);
						dao.saveSync(msg.data.sync);
						PrefUtil.setJifen(MainActivityNew.this, msg.data.jifen);
						PrefUtil.setCertMask(MainActivityNew.this, msg.data.certMask);
						// The server time is saved after the sms, notices and sync data, and
						// becomes the next request's "since" value.
						PrefUtil.setLastMsgTime(MainActivityNew.this, msg.data.time, AppConfig.userInfo.uid);
						saveNewPushState(msg);
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshAndNotify();
						isFetchingMsg = false;
					}
				});
			}

			// newsReply maps to a flag: empty or null gives false, "0" gives false, and any other
			// value, such as "3", gives true.
			private void saveNewPushState(LastMessage msg) {
				if (msg.data.newPush != null) {
					PrefUtil.setWeidanToMeNew(MainActivityNew.this, AppConfig.userInfo.uid, msg.data.newPush.weidanToMeNew);
					PrefUtil.setWeidanToMeNew(MainActivityNew.this, AppConfig.userInfo.uid, msg.data.newPush.weidanToMeNew);
					if (TextUtils.isEmpty(msg.data.newPush.newsReply)) {
						PrefUtil.setNewsReply(MainActivityNew.this, false, AppConfig.userInfo.uid);
					} else {
						PrefUtil.setNewsReply(MainActivityNew.this, msg.data.newPush.newsReply.equals("0") ? false : true, AppConfig.userInfo.uid);
					}
				}
			}
		}).start();
	}

	private void resetTabState() {
		if (AppConfig.userInfo != null) {
			PrefUtil.resetTabState(this, AppConfig.userInfo.uid);
		}
	}

	/**
	 * Resets the saved tab state, calls the badge listener synchronously, then recounts unread
	 * messages on a new thread and notifies the count and new-message listeners on the UI thread.
	 */
	public void updateTabUi() {
		AppUtils.logDebug(TAG, "updateTabUi");
		resetTabState();

		if (badgeListener != null) {
			badgeListener.onBadgeRefresh();
		}

		new Thread(new Runnable() {

			@Override
			public void run() {
				// Nothing is recounted when no user is logged in.
				if (AppConfig.userInfo != null) {
					FloatWindow.refresh(MainActivityNew.this);
					updateBadgeCount();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (msgCountListener != null) {
								AppUtils.logDebug(TAG, "mReceivedNewMsg");
								msgCountListener.onMsgCountChanged();
							}

							if (newMsgListener != null) {
								AppUtils.logDebug(TAG, "mReceivedNewMsg");
								newMsgListener.onNewMessage();
							}

						}
					});
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

						}
					});
				}
			}
		}).start();
	}

	/**
	 * Called from updateTabUi's worker thread: the unread count is read there, and only the badge
	 * changes are posted to the UI thread.
	 */
	private void updateBadgeCount() {
		final int unread = MessageDao.getInstance(this).getUnreadCount(AppConfig.userInfo.uid);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Examples: 5 shows "5", 99 shows "99", 100 or more shows "99+", and 0 or less
				// hides the badge.
				if (unread > 0) {
					badgeView.show();
					if (unread < 100) {
						badgeView.setText(unread + "");
					} else {
						badgeView.setText("99+");
					}
				} else {
					badgeView.hide();
				}
			}
		});
	}

	/**
	 * Set the listener for update view
	 * 
	 * @param refreshUiListener
	 */
	public void setUpdateListener(UpdateListener refreshUiListener) {
		// Only one listener is kept; a later call replaces the earlier one.
		this.updateListener = refreshUiListener;
	}

	/**
	 * Runs on the UI thread after a successful fetch; updateListener is called only while a user
	 * is logged in.
	 */
	private void refreshAndNotify() {
		updateTabUi();
		if (updateListener != null && AppConfig.userInfo != null) {
			updateListener.onUpdate();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppUtils.logInfo("................MainActivityNew...........SHARE_ACTIVITY_RESULT........" + requestCode + "resultCode" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1 && data != null) {

		} else if (6 == requestCode) {
			if (currentFragment != null) {
				if (currentFragment instanceof ShoppingFragment) {
				}

			}
		}

	}

	private void registerHomeMenuReceiver() {
		// Home and recent-apps presses both clear isAppOpen; onResume sets it back to true.
		homeMenuReceiver = new HomeMenuReceiver(new HomeMenuListener() {

			@Override
			public void onRecentApps() {
				AppConfig.isAppOpen = false;
				AppUtils.logDebug(TAG, "APP_OPEN = " + AppConfig.isAppOpen);
			}

			@Override
			public void onHomeKey() {
				AppConfig.isAppOpen = false;
				AppUtils.logDebug(TAG, "APP_OPEN = " + AppConfig.isAppOpen);
			}
		});
		// Both key presses arrive as the close-system-dialogs broadcast, which HomeMenuReceiver
		// sorts into the two callbacks.
		registerReceiver(homeMenuReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	private void readIntentExtras() {
		// Flags are reset first, so a null intent leaves no pending push, notification or float
		// action.
		isPush = false;
		notification = false;
		isFloat = false;
		Intent intent = getIntent();
		AppUtils.logDebug(TAG, "intent = " + intent);
		if (intent != null) {
			isPush = intent.getBooleanExtra("push", false);
			msgType = intent.getIntExtra("msg_type", -1);
			sType = intent.getIntExtra("s_type", -1);
			needLogin = intent.getIntExtra("nl", -1);
			url = intent.getStringExtra("url");
			notification = intent.getBooleanExtra("notification", false);
			isFloat = intent.getBooleanExtra("float", false);
			AppUtils.logDebug(TAG, "mPush = " + isPush);
			AppUtils.logDebug(TAG, "mMsgType = " + msgType);
			AppUtils.logDebug(TAG, "mSType = " + sType);
			AppUtils.logDebug(TAG, "mNotification = " + notification);
		}

		// A notification launch goes straight to ShopActivity, and the flag is cleared so it does
		// not fire twice.
		if (notification) {
			Intent it = new Intent(this, ShopActivity.class);
			startActivity(it);
			notification = false;
		}
		logDataString(intent);
	}

	private void logDataString(Intent intent) {
		String result = intent.getDataString();
		AppUtils.logDebug(TAG, "getHtmlExterData data = " + result);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Steps run in a set order: load or fetch messages, register the update receiver, start
		// polling for a logged-in user, refresh the tab UI, then open the message box for a float
		// launch.
		lastResumeTime = 0;
		Analytics.onPageResume(this, "MainActivity");
		AppUtils.logDebug(TAG, "onResume");

		updateTabUiAndData();

		AppConfig.isMainShown = true;
		// updateReceiver must already exist; initViews creates it.
		registerReceiver(updateReceiver, new IntentFilter("com.pelrirex.xunjia.pushToUpdate"));
		AppConfig.isAppOpen = true;
		if (AppConfig.userInfo != null) {
			// Schedule message auto check timer if needed
			scheduleMsgPolling();
		}
		updateTabUi();
		openMessageIfFloat();
	}

	/** Start polling the latest message info after 20 seconds. */
	private void scheduleMsgPolling() {
		// 20 * 1000 gives 20000 ms before the first poll; after that, the MSG_GET_MSG case reposts
		// itself.
		handler.sendEmptyMessageDelayed(MSG_GET_MSG, 20 * 1000);
	}

	private void updateTabUiAndData() {
		AppUtils.logDebug(TAG, "updateTabUIAndData");
		if (AppConfig.userInfo != null) {
			MessageDao dao = MessageDao.getInstance(this);
			// If the local store already has messages or notices, the tabs are refreshed from it;
			// only an empty store triggers a server fetch.
			if (dao.getMessageList(AppConfig.userInfo.uid).size() > 0 || dao.getNoticeCount(AppConfig.userInfo.uid) > 0) {
				updateTabUi();
			} else {
				fetchLatestMsg();
			}

			// The shop info request needs both hasShop equal to "1" and the shop reminder setting
			// enabled.
			if ("1".equals(AppConfig.userInfo.hasShop) && PrefUtil.isShopRemindEnabled(this)) {
				AppUtils.requestShopInfo(this, AppConfig.userInfo.contact_name);
			}

		}

	}

	private void openMessageIfFloat() {
		if (isFloat) {
			ActivityTransition.setTransition(R.anim.slide_in_right, R.anim.alpha_out_left);
			startActivity(MessageAcitivty.createIntent(this, false));
			isFloat = false;
		}
	}

	/**
	 * Returns false when AppConfig.userInfo or its b2b_type is null. The match against "1"
	 * ignores case.
	 */
	boolean isB2bType() {
		return AppConfig.userInfo != null && "1".equalsIgnoreCase(AppConfig.userInfo.b2b_type);
	}

	private void setupTabs() {
		MainTab[] tabs = MainTab.values();
		for (int i = 0, length = tabs.length; i < length; i++) {
			// B2B users skip tab indices 0 and 4, and other users skip 1 and 5. For a non-B2B
			// user, index 0 is added, 1 is skipped, 2 to 4 are added and 5 is skipped.
			if (isB2bType() ? i != 0 : i != 1) {
				if (isB2bType() ? i != 4 : i != 5) {
					MainTab tab = tabs[i];
					TabHost.TabSpec tspec = tabHost.newTabSpec(getString(tab.getTitleRes()));
					View indicator = inflateView(R.layout.cn_tab_indicator);
					((ImageView) indicator.findViewById(R.id.tab_icon)).setImageResource(tab.getIconRes());
					((TextView) indicator.findViewById(R.id.tab_titile)).setText(getString(tab.getTitleRes()));
					tspec.setIndicator(indicator);
					// The factory returns an empty placeholder view because the tab's real content
					// comes from the fragment class passed to addTab.
					tspec.setContent(new TabHost.TabContentFactory() {

						@Override
						public View createTabContent(String tag) {
							return new View(MainActivityNew.this);
						}
					});

					tabHost.addTab(tspec, tab.getFragmentClass(), null);

					// The badge is attached only to the TOGETHER tab's container view and starts
					// hidden until updateBadgeCount finds unread messages.
					if (tab.equals(MainTab.TOGETHER)) {
						View tab3RelativeLayout = indicator.findViewById(R.id.container);
						badgeView = new BadgeView(this, tab3RelativeLayout);
						badgeView.setBadgePosition(2);
						badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
						badgeView.setGravity(Gravity.CENTER);
						badgeView.setBackgroundResource(R.drawable.tab_notification_bg);
						badgeView.hide();
					}
				}
			}
		}

	}

	@Override
	public void initViews() {
		// The request helper, the fetch flag and updateReceiver are set up here because
		// fetchLatestMsg and onResume use them.
		super.initViews();
		PrefUtil.saveAppVersion(this, AppUtils.getAppVersion((Context) this));

		AppUtils.logDebug(TAG, "init");
		requestHelper = new HttpRequester(this, null);
		requestHelper.setAlertLayout(alertLayout);

		isFetchingMsg = false;

		updateReceiver = new UpdateReceiver();
		// Load the interval, fetching it from server when needed.
		loadInterval();
		handlePushIntent();

		AppUtils.showGuideLayer(this, R.id.thTonghang, AppUtils.mainGuideKey, R.layout.guide_main_add);

		fetchCityStation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing every pending handler message stops the polling loop and any pending exit
		// reset, float-window or install-check message.
		handler.removeCallbacksAndMessages(null);
		unregisterReceiver(updateReceiver);
		unregisterCloseReceiver();
		if (homeMenuReceiver != null) {
			unregisterReceiver(homeMenuReceiver);
		}
		HttpCallbacks.cancelAll(this);
		AppConfig.isAppOpen = false;

		if (!PrefUtil.isPushEnabled(this)) {
			JPushInterface.stopPush(this);
		} else {
			if (!PrefUtil.isPushAllDay(this)) {
				// Only receive push within the configured hours, every day of the week
				int statr_time = Integer.parseInt(PrefUtil.getPushStartTime(this).substring(0, 2));
				int end_time = Integer.parseInt(PrefUtil.getPushEndTime(this).substring(0, 2));
				AppUtils.logDebug(TAG, "statr_time = " + statr_time + " end_time = " + end_time);

				Set<Integer> set = new HashSet<Integer>();
				set.add(1);
				set.add(2);
				set.add(3);
				set.add(4);
				set.add(5);
				set.add(6);
				set.add(0);
				// The set holds 0 to 6 inclusive, seven day values in all.
				JPushInterface.setPushTime(this, set, statr_time, end_time);
			}
		}

	}

	/**
	 * The tab is chosen first. Then, for a push, type 2 fetches messages, type 10 clears its count
	 * and opens the web page, and every other type opens the message box.
	 */
	private void handlePushIntent() {
		selectTabByMsgType(isPush, msgType);
		if (isPush) {
			switch (msgType) {
			case 2:
				fetchLatestMsg();
				break;
			case 10:
				PrefUtil.setMsgTypeCount(this, 10, 0);
				openWebView();
				break;
			case 0:
			case 1:
			case 3:
			case 5:
			default:
				openMessageBox();
				break;
			}
		}
	}

	/**
	 * Opens WebviewActivity with the pushed url and needLogin values, after resetting the count
	 * for the current msgType.
	 */
	private void openWebView() {
		ActivityTransition.setTransition(R.anim.slide_in_right, R.anim.alpha_out_left);
		PrefUtil.setMsgTypeCount(this, msgType, 0);
		startActivity(WebviewActivity.createIntent(this, url, needLogin));
	}

	private void openMessageBox() {
		ActivityTransition.setTransition(R.anim.slide_in_right, R.anim.alpha_out_left);
		startActivity(MessageAcitivty.createIntent(this, true));
	}

	/**
	 * Tab indices count only the tabs that setupTabs added. Type 2 selects tab 2, and every other
	 * case, including no push, selects tab 0.
	 */
	private void selectTabByMsgType(boolean isPush, int msgType) {
		if (isPush) {
			AppUtils.logDebug(TAG, "msg_type = " + msgType);
			switch (msgType) {
			case 2:
				tabHost.setCurrentTab(2);
				break;
			case 0:
			case 1:
			case 3:
			case 5:
			case 10:
			default:
				tabHost.setCurrentTab(0);
				break;
			}
		} else {
			tabHost.setCurrentTab(0);
		}
	}

	/**
	 * Get interval from internet
	 * 
	 * @param act
	 */
	private void fetchIntervalFromInternet(final Activity act) {
		AppUtils.logDebug(TAG, "setIntervalFromInternet");
		// Each attempt builds its own requester with a loading dialog, and every callback
		// dismisses it.
		final HttpRequester requestHelper = new HttpRequester(act, getResources().getString(R.string.loading_init));
		requestHelper.request("http://www.travelsoft.example/travelsoft.php/travelsoft/api/get_time?d=android&ver=3.6", null, new HttpCallback2() {

			@Override
			public void onSuccess(String result) {
				requestHelper.dismissDialog();
				String interval = AppUtils.parseInterval(result);
				// The fetched interval is saved to preferences as well as AppConfig, so
				// loadInterval can reuse it for up to a week.
				PrefUtil.saveInterval(act, interval);
				AppConfig.setInterval(interval);
				AppUtils.retryCount = 0;
			}

			@Override
			public void onFail(int statusCode) {
				requestHelper.dismissDialog();

				if (AppUtils.retryCount < 3) {
					AppUtils.retryCount++;
					fetchIntervalFromInternet(act);
				} else {
					AppUtils.retryCount = 0;
				}
			}

			@Override
			public void onFinish() {
				requestHelper.dismissDialog();
			}

			@Override
			public void onException(Exception e) {
				requestHelper.dismissDialog();
				if (AppUtils.retryCount < 3) {
					AppUtils.retryCount++;
					fetchIntervalFromInternet(act);
				} else {
					AppUtils.retryCount = 0;
				}
			}

			@Override
			public void onTimeout(int statusCode) {
				requestHelper.dismissDialog();

				if (AppUtils.retryCount < 3) {
					AppUtils.retryCount++;
					fetchIntervalFromInternet(act);
				} else {
					AppUtils.retryCount = 0;
				}
			}
		}, true, false);
	}

	/**
	 * Load the saved interval, fetching it again when missing or older than a week
	 */
	private void loadInterval() {
		String interval = PrefUtil.getInterval(this);
		AppUtils.logDebug(TAG, "interval = " + interval);
		// The saved value is set at once, so AppConfig holds it while any refetch runs.
		AppConfig.setInterval(interval);
		long last_date = PrefUtil.getIntervalSavedTime(this);
		long disStamp = System.currentTimeMillis() - last_date;
		// 1000 * 24 * 60 * 60 * 7 is 604800000 ms, which fits in an int. An interval of "-158" or
		// one older than that triggers a refetch.
		if (!interval.equals("-158") && disStamp <= 1000 * 24 * 60 * 60 * 7) { // 需不需要重新获取
			AppConfig.setInterval(interval);
		} else {
			fetchIntervalFromInternet(this);
		}
	}

	/**
	 * Notified after the latest messages have been saved
	 */
	public interface UpdateListener {
		public void onUpdate();
	}

	/**
	 * Notified when the tab UI has been updated
	 */
	public interface NewMsgListener {
		/**
		 * Called on the UI thread right after MsgCountListener, once the unread count has been
		 * recounted.
		 */
		public void onNewMessage();
	}

	/**
	 * Notified when the tab UI has been updated
	 */
	public interface MsgCountListener {
		public void onMsgCountChanged();
	}

	/**
	 * Notified before the tab UI is updated
	 */
	public interface BadgeListener {
		public void onBadgeRefresh();
	}

	/**
	 * Set the listener for update view
	 * 
	 * @param refreshUiListener
	 */
	public void setNewMsgListener(NewMsgListener refreshUiListener) {
		// Only one listener is kept; a later call replaces the earlier one.
		this.newMsgListener = refreshUiListener;
	}

	/**
	 * Holds the context only weakly, so the background save does not keep the activity alive.
	 */
	private class SaveCityStationTask extends AsyncTask<Void, Void, Void> {
		private WeakReference<Context> contextRef;
		private Serializable cityStation;
		private String cacheKey;

		private SaveCityStationTask(Context context, Serializable cs, String cacheKey) {
			super();
			this.contextRef = new WeakReference<Context>(context);
			this.cityStation = cs;
			this.cacheKey = cacheKey;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Any existing cache file under the key is deleted before the new object is written.
			if (CacheHelper.exists(contextRef.get(), cacheKey)) {
				contextRef.get().getFileStreamPath(cacheKey).delete();
			}

			AppUtils.logInfo("...................saveObject.....cityStation.................>");
			CacheHelper.saveObject(contextRef.get(), cityStation, cacheKey);
			return null;
		}
	}

	/**
	 * Use to handle key event: back closes the drawer, or exits when pressed twice
	 * 
	 * @param keyEvent
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent keyEvent) {
		// Only back-key down events are handled here. They return false without reaching super, so
		// the default back handling never runs, and only the second press within the exit window
		// finishes the activity.
		if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			if (drawerLayout.e(Gravity.START)) {
				drawerLayout.b();
			} else {
				if (exitPending) {
					finish();
					return true;
				}
				exitPending = true;
				AppUtils.showToast(this, R.string.click_again_finish);
				// MSG_EXITPENDING clears exitPending after 2000 ms, which closes the window for
				// the second press.
				handler.sendEmptyMessageDelayed(MSG_EXITPENDING, 2000);
			}

			return false;
		} else {
			return super.dispatchKeyEvent(keyEvent);
		}
	}

	@Override
	public void initListeners() {
		super.initListeners();
		// drawerListener is a field initializer, so it already exists when this runs.
		drawerLayout.setDrawerListener(drawerListener);
	}

	private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {

		@Override
		public void onDrawerStateChanged(int newState) {
			// Lets the showing tab fragment react to every drawer state change.
			if (currentFragment != null) {
				currentFragment.onDrawerChanged(MainActivityNew.this);
			}
		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			View mContent = drawerLayout.getChildAt(0);
			// Example: a slideOffset of 0.5 gives scale 0.5, rightScale 0.9 and leftScale 0.85. A
			// fully open drawer (offset 1) gives rightScale 0.8 and leftScale 1.
			float scale = 1 - slideOffset;
			float rightScale = 0.8f + scale * 0.2f;
			float leftScale = 1 - 0.3f * scale;

			// Each drawer view must carry a tag, because getTag().equals throws on null; a tag
			// other than "LEFT" takes the second branch.
			if (drawerView.getTag().equals("LEFT")) {
				com.b.a.a_2.c(drawerView, leftScale);
				com.b.a.a_2.d(drawerView, leftScale);
				com.b.a.a_2.e(mContent, drawerView.getMeasuredWidth() * (1 - scale));
				com.b.a.a_2.a(mContent, 0.0f);
				com.b.a.a_2.b(mContent, mContent.getMeasuredHeight() / 2);
				mContent.invalidate();
				com.b.a.a_2.c(mContent, rightScale);
				com.b.a.a_2.d(mContent, rightScale);
			} else {
				com.b.a.a_2.e(mContent, -drawerView.getMeasuredWidth() * slideOffset);
				com.b.a.a_2.a(mContent, mContent.getMeasuredWidth());
				com.b.a.a_2.b(mContent, mContent.getMeasuredHeight() / 2);
				mContent.invalidate();
				com.b.a.a_2.c(mContent, rightScale);
				com.b.a.a_2.d(mContent, rightScale);
			}

		}

		@Override
		public void a(View drawerView) {
			if (currentFragment != null) {
				currentFragment.onDrawerChanged(MainActivityNew.this);
			}
		}

		@Override
		public void b(View drawerView) {
			drawerLayout.a(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
		}

	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@SuppressLint("NewApi")
	@Override
	public void onTabChanged(String tabId) {
		// The tab id is the fragment's tag. When no fragment is found, currentFragment becomes
		// null and the lock mode is left unchanged.
		currentFragment = (TabFragment) getSupportFragmentManager().findFragmentByTag(tabId);
		if (currentFragment != null) {
			AppUtils.logInfo("..............onTabChanged................>" + String.valueOf(currentFragment.getClass()));
			// Of the non-drawer fragments, only a ShoppingFragment is told that its tab was
			// selected.
			if (!(currentFragment instanceof DrawerFragment)) {
				if (currentFragment instanceof ShoppingFragment) {
					currentFragment.onTabSelected(currentFragment);
				}
			}
			if (currentFragment instanceof DrawerFragment) {
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			} else {
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			}
		}

		// 更改 tab 的选中状态
		for (int i = 0, count = tabHost.getTabWidget().getTabCount(); i < count; i++) {
			View tabView = tabHost.getTabWidget().getChildAt(i);

			if (i == tabHost.getCurrentTab()) {
				tabView.findViewById(R.id.tab_icon).setSelected(true);
				tabView.findViewById(R.id.tab_titile).setSelected(true);
			} else {
				tabView.findViewById(R.id.tab_icon).setSelected(false);
				tabView.findViewById(R.id.tab_titile).setSelected(false);
			}
		}
		refreshViews();
	}

	/**
	 * Registered in onResume for the pushToUpdate action and unregistered in onDestroy.
	 */
	private class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that arrive while a fetch is running are dropped by the isFetchingMsg
			// guard in fetchLatestMsg.
			AppUtils.logDebug(TAG, "ReceiverToUpdateUi");
			// 如果正在刷新，就不接收推送刷新
			fetchLatestMsg();
		}
	}

	/**
	 * Failures are ignored, so whatever copy is already cached stays in place.
	 */
	void fetchCityStation() {
		HttpRequester requester = new HttpRequester(this);
		requester.setAlertLayout(alertLayout);
		requester.request("http://b2b.travelsoft.example/api/app/get_city_station?d=android&ver=3.6&sign=", new HashMap<String, String>(), new HttpCallback2() {

			@Override
			public void onSuccess(String result) {
				CityStation cs = (CityStation) AppUtils.parseJson(result, CityStation.class);
				if (cs != null && cs.getData() != null) {
					// Each city's CN and EN names are copied into name and en, and type is set to
					// 0, before caching.
					for (HotelCityInfo hc : cs.getData()) {
						hc.name = hc.getCN();
						hc.en = hc.getEN();
						hc.type = 0;
					}
				}

				// The parsed result is written under the "get_city_station" key on a background
				// task.
				new SaveCityStationTask(MainActivityNew.this, cs, "get_city_station").execute();
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFail(int statusCode) {
			}

			@Override
			public void onException(Exception e) {
			}

			@Override
			public void onTimeout(int statusCode) {
			}
		}, true, false);

	}

	@Override
	public void onToggle(DrawerFragment drawerFragment) {
		if (drawerLayout.e(Gravity.START)) {
			drawerLayout.b();
		} else {
			drawerLayout.d(Gravity.START);
		}
	}

	
	private void scheduleInstallCheck() {
		// Sent with no delay, so the check runs only after initData has returned.
		handler.sendEmptyMessage(MSG_CHECK_INSTALL);
	}

	/**
	 * Reports the install only when the network is available and the application reports a first
	 * install.
	 */
	private void checkInstall() {
		if (AppUtils.isNetworkAvailable(MainActivityNew.this)) {
			boolean b = ((MyApplication) getApplication()).isFirstInstall();
			AppUtils.printLog(TAG, "install-->" + b);
			if (b) {
				AppUtils.reportInstall((Context) this);
			}
		}
	}
}
