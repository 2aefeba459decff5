/*
 * Hosts the app's home screen: a tab bar of four embedded activities, plus the routing of push and
 * notification launches. onCreate sends users without a session to login; otherwise it reads the
 * launch extras, finds the views, builds the tabs, opens the tab and screen a push message asks
 * for, and starts the floating window. While resumed, a Handler loop and a broadcast receiver
 * fetch the latest messages, with isFetchingMsg blocking overlapping requests. Each response is
 * parsed and saved off the UI thread, then the badges and the registered listeners are refreshed
 * on it. Shared flags in AppSession track whether the app and this screen are in front.
 */
package com.pelrirex.xunjia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.pelrirex.xunjia.account.LoginActivity;
import com.pelrirex.xunjia.activity.contacts.ContactsFragmentActivity;
import com.pelrirex.xunjia.activity.msgbox.MessageAcitivty;
import com.pelrirex.xunjia.activity.my.ShopActivity;
import com.pelrirex.xunjia.activity.news.NewsActivity;
import com.pelrirex.xunjia.model.LastMessage;
import com.pelrirex.xunjia.purchase.PurchaseMain;
import com.pelrirex.xunjia.receivers.HomeMenuReceiver;
import com.pelrirex.xunjia.util.ActivityAnimHelper;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AppSession;
import com.pelrirex.xunjia.util.AppUtil;
import com.pelrirex.xunjia.util.ContactsCache;
import com.pelrirex.xunjia.util.PrefHelper;
import com.pelrirex.xunjia.util.net.ApiRequest;
import com.pelrirex.xunjia.util.net.ApiRequest.ApiCallback;
import com.pelrirex.xunjia.util.net.DataLoader;
import com.pelrirex.xunjia.views.floatwindow.FloatWindowManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Every nested callback here (Handler, receivers, ApiCallback) captures this activity and writes
 * its fields; the four listener fields are only null-checked before each call.
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends ActivityGroup implements View.OnClickListener {

    private HomeMenuReceiver homeMenuReceiver;
    private ContactsUpdateListener contactsUpdateListener;
    private TabUpdateListener tabUpdateListener;
    private NewsUpdateListener newsUpdateListener;
    /**
     * Created in initAll with alertLayout attached. Used for the latest-message post, and
     * cancelled in onPause.
     */
    private DataLoader requestManager;

    /**
     * Set just before a post and cleared by each callback branch, or after a successful response
     * is saved. It is read and written only from UI-thread code, so polling, broadcasts and
     * onResume cannot post twice at once.
     */
    private boolean isFetchingMsg;
    private UpdateReceiver updateReceiver;
    private RefreshListener refreshListener;

    private LinearLayout alertLayout;
    private TabHost tabHost;
    private TextView operateIcon;
    private TextView contactsIcon;
    private TextView newsIcon;

    private TextView purchaseIcon;

    private ImageView newCommentIcon;
    private TextView newContactsCountText;

    /**
     * Finishes the activity it is handed. It is registered and unregistered with the window attach
     * and detach calls below.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null) {
                logDebug("close current activity when press exit button.");
                MainActivity activity = (MainActivity) context;
                activity.finish();
            }
        }
    };

    /**
     * Launch extras. fromPush and msgType pick the tab and the next screen. url and needLogin feed
     * the web view for type 10. showFloat opens the message box once on the next onResume. Missing
     * int extras read as -1 and missing flags as false.
     */
    private boolean fromPush;
    private int msgType;
    private int sType;
    private int needLogin;
    /**
     * getStringExtra overwrites this empty default with null when the "url" extra is absent.
     */
    private String url = "";
    private boolean fromNotification;
    private boolean showFloat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Without a session user, startLogin finishes at once, so nothing in the else branch
        // (views, tabs, loader, receivers) is set up.
        if (AppSession.userInfo == null) {
            startLogin();
        } else {
            // Order matters: initAll ends in handleIntentMessage, which needs the extras read
            // here, and it touches views that findViews must assign first.
            readIntentExtras();
            findViews();
            initAll();
            bindClickListeners();
            AppUtil.init(this, true);
            // First-launch work runs once; clearing the flag right after keeps it from running
            // again.
            if (PrefHelper.isFirstLaunch(MainActivity.this)) {
                AppUtil.handleFirstLaunch(MainActivity.this);
                PrefHelper.setFirstLaunch(MainActivity.this, false);
            }

            AppSession.appOpen = true; // 应用置于run
            // Push is resumed and its time window reset on every create, because onDestroy may
            // have stopped push or limited it to set hours.
            JPushInterface.resumePush(this);
            JPushInterface.setPushTime(this, null, 0, 0);

            registerHomeMenuReceiver();
            //start suspend window
            handler.sendEmptyMessageDelayed(MSG_START_SUSPEND_WINDOW, 500);
            logDebug("onCreated");
        }
    }

    /**
     * The close receiver lives exactly as long as the window is attached. Any
     * "com.pelrirex.xunjia.ACTION_CLOSE_ACTIVITY" broadcast in that time finishes this activity.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerCloseReceiver();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterCloseReceiver();
    }

    private void startLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        Toast.makeText(this, R.string.error_userinfo_null, Toast.LENGTH_LONG).show();
        finish(); //finish activity
    }

    /**
     * Home and recent-apps presses reach the app as ACTION_CLOSE_SYSTEM_DIALOGS. Either one marks
     * the app as not open until onResume sets the flag again.
     */
    private void registerHomeMenuReceiver() {
        homeMenuReceiver = new HomeMenuReceiver(new HomeMenuReceiver.OnHomeMenuListener() {
            @Override
            public void onHomePressed() {
                AppSession.appOpen = false;
                logDebug("APP_OPEN = " + AppSession.appOpen);
            }

            @Override
            public void onMenuPressed() {
                AppSession.appOpen = false;
                logDebug("APP_OPEN = " + AppSession.appOpen);
            }
        });
        registerReceiver(homeMenuReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (homeMenuReceiver != null) unregisterReceiver(homeMenuReceiver);
        ApiRequest.cancelAll(this);
        AppSession.appOpen = false; // 应用置于stop
        // The push settings are applied as the activity goes away. Push is either stopped, or kept
        // on all day, or limited to an hour window.
        if (!PrefHelper.isPushEnabled(this)) {
            JPushInterface.stopPush(this);
        } else {
            if (!PrefHelper.isPushAllDay(MainActivity.this)) {
                // Only the first two characters of each saved time are parsed as the hour. For
                // example, "08:30" gives 8 and "22:00" gives 22; a value without two leading
                // digits throws NumberFormatException.
                int statr_time = Integer.parseInt(PrefHelper.getPushStartTime(MainActivity.this).substring(0, 2));
                int end_time = Integer.parseInt(PrefHelper.getPushEndTime(MainActivity.this).substring(0, 2));
                logDebug("statr_time = " + statr_time + " end_time = " + end_time);
                // All seven day numbers, 0 through 6, are added, so only the hour window narrows
                // delivery.
                Set<Integer> days = new HashSet<Integer>();
                days.add(1);
                days.add(2);
                days.add(3);
                days.add(4);
                days.add(5);
                days.add(6);
                days.add(0);
                JPushInterface.setPushTime(MainActivity.this, days, statr_time, end_time);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(MainActivity.this, "MainActivity");
        logDebug("onResume");
        // refreshTabData may already redraw the badges; updateTabUi below runs again anyway, after
        // the polling is scheduled.
        refreshTabData();

        AppSession.mainVisible = true;
        // Registered on every resume and unregistered in onPause, so broadcasts trigger fetches
        // only while this screen is in front.
        registerReceiver(updateReceiver, new IntentFilter("com.pelrirex.xunjia.pushToUpdate"));

        AppSession.appOpen = true;// 应用置于run
        // The first poll fires 20 seconds after resume; the Handler then repeats it every
        // GET_MSG_INTERVAL.
        if (AppSession.userInfo != null) scheduleMsgPolling();

        updateTabUi();
        showMessageIfPending();
    }

    private void showMessageIfPending() {
        // showFloat comes from the "float" extra. It is cleared after use so the message box opens
        // once per launching intent.
        if (showFloat) {
            ActivityAnimHelper.setTransition(R.anim.slide_in_right, R.anim.alpha_out_left);
            startActivity(MessageAcitivty.createIntent(MainActivity.this, false));
            showFloat = false;
        }
    }

    /**
     * If the cache already holds messages or notices for this user, only the UI is redrawn;
     * otherwise the server is asked. The shop notification is shown on every resume while the user
     * has a shop ("1") and the preference is on.
     */
    private void refreshTabData() {
        logDebug("updateTabUIAndData");
        if (AppSession.userInfo != null) {
            ContactsCache cache = ContactsCache.getInstance(MainActivity.this);
            if (cache.getMessageList(AppSession.userInfo.uid).size() > 0 || cache.getNoticeCount(AppSession.userInfo.uid) > 0) {
                updateTabUi();
            } else {
                fetchLatestMsg();
            }

            if ("1".equals(AppSession.userInfo.hasShop)) {
                boolean notifyShop = PrefHelper.isShopNotifyEnabled(this);
                if (notifyShop) {
                    AppUtil.showShopNotification(this, AppSession.userInfo.contact_name);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        Analytics.onPause(this, "MainActivity");
        // Stops any pending latest-message post started through this loader.
        requestManager.cancel();
        AppSession.mainVisible = false;
        unregisterReceiver(updateReceiver);
        // A transition queued by openMessageBox, openWebview or showMessageIfPending is applied
        // here to the activity just started. It is then reset so it is used only once.
        if (ActivityAnimHelper.enterAnim != 0 && ActivityAnimHelper.exitAnim != 0) {
            super.overridePendingTransition(ActivityAnimHelper.enterAnim, ActivityAnimHelper.exitAnim);
            ActivityAnimHelper.reset();
        }
        // Removing MSG_GET_MSG breaks the self-rescheduling loop, so polling runs only between
        // onResume and onPause.
        cancelMsgPolling();
    }

    private void bindClickListeners() {
        contactsIcon.setOnClickListener(this);
        operateIcon.setOnClickListener(this);
        newsIcon.setOnClickListener(this);
        purchaseIcon.setOnClickListener(this);
    }

    /**
     * The tab is chosen first, then the follow-up for a push. Type 2 fetches messages (contacts
     * tab), type 10 clears the type-10 unread count and opens the web view, and every other type
     * opens the message box. Non-push launches only select tab 0.
     */
    private void handleIntentMessage() {
        selectTabForMessage(fromPush, msgType);
        if (fromPush) {
            switch (msgType) {
                case 0:
                    openMessageBox();
                    break;
                case 1:
                    openMessageBox();
                    break;
                case 2:
                    fetchLatestMsg();
                    break;
                case 3:
                    openMessageBox();
                    break;
                case 5:
                    openMessageBox();
                    break;
                case 10:
                    PrefHelper.setUnreadCount(MainActivity.this, 10, 0);
                    openWebview();
                    break;
                default:
                    openMessageBox();
                    break;
            }
        }
    }

    /**
     * Uses url and needLogin from the most recent intent, and clears the unread count stored under
     * the current msgType.
     */
    private void openWebview() {

        ActivityAnimHelper.setTransition(R.anim.slide_in_right, R.anim.alpha_out_left);
        PrefHelper.setUnreadCount(MainActivity.this, msgType, 0);
        startActivity(WebviewActivity.createIntent(MainActivity.this, url, needLogin));
    }

    private void initAll() {
        AppUtil.showGuide(MainActivity.this, R.id.thTonghang, AppUtil.GUIDE_MAIN,
                R.layout.guide_main_add);
        PrefHelper.saveAppVersion(MainActivity.this, AppUtil.getAppVersion(this));
        logDebug("init");
        // The second constructor argument is the loading text (fetchTimeFromServer passes a
        // string); here it is null.
        requestManager = new DataLoader(this, null);
        requestManager.setAlertView(alertLayout);
        hideNewContactsCount();
        isFetchingMsg = false;
        updateReceiver = new UpdateReceiver();
        initInterval();
        // The tabs must exist before handleIntentMessage calls setCurrentTab on them.
        initTabs();
        handleIntentMessage();
    }

    private void registerCloseReceiver() {
        if (closeReceiver != null) {
            IntentFilter gifeFilter = new IntentFilter("com.pelrirex.xunjia.ACTION_CLOSE_ACTIVITY");
            registerReceiver(closeReceiver, gifeFilter);
        }
    }

    private void unregisterCloseReceiver() {
        if (closeReceiver != null) unregisterReceiver(closeReceiver);
    }

    private void hideNewContactsCount() {
        newContactsCountText.setVisibility(View.INVISIBLE);
    }

    /**
     * 20000 ms is only the first delay; each later MSG_GET_MSG re-arms itself with
     * GET_MSG_INTERVAL.
     */
    private void scheduleMsgPolling() {
        handler.sendEmptyMessageDelayed(MSG_GET_MSG, 20000L);
    }

    private void cancelMsgPolling() {
        handler.removeMessages(MSG_GET_MSG);
    }

    /**
     * Called from onResume, refreshTabData and refreshAfterSync. The comment icon and the tab
     * listener are updated on the caller's thread. The float window update and the cache count run
     * on a new thread, and the contacts and news listeners are posted back to the UI thread.
     */
    public void updateTabUi() {
        logDebug("updateTabUi");
        updateNewCommentIcon();
        if (tabUpdateListener != null) tabUpdateListener.onTabUpdate();

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (AppSession.userInfo != null) {
                    FloatWindowManager.updateFloatWindow(MainActivity.this);

                    updateNewContactsCount();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (contactsUpdateListener != null) {
                                logDebug("mReceivedNewMsg");
                                contactsUpdateListener.onContactsUpdate();
                            }
                            if (newsUpdateListener != null) {
                                logDebug("mReceivedNewMsg");
                                newsUpdateListener.onNewsUpdate();
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            newContactsCountText.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Reads the count off the UI thread and posts the display change. Counts of 1 to 99 are shown
     * as is, 100 or more become "99+" (150 shows "99+"), and 0 or less hides the badge.
     */
    private void updateNewContactsCount() {
        final int count = ContactsCache.getInstance(MainActivity.this).getNewContactsCount(AppSession.userInfo.uid);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (count > 0) {
                    newContactsCountText.setVisibility(View.VISIBLE);
                    if (count < 100) {
                        newContactsCountText.setText(count + "");
                    } else {
                        newContactsCountText.setText("99+");
                    }
                } else {
                    newContactsCountText.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Returns silently with no user or while a request is in flight. When the session interval
     * equals "-158", the same value initInterval treats as needing a server fetch, AppUtil handles
     * it and nothing is posted.
     */
    private void fetchLatestMsg() {
        if (AppSession.userInfo == null) {
            return;
        }
        if (isFetchingMsg) {
            return;
        }
        logDebug("getLastestMsg");
        if (AppSession.timeInterval.equals("-158")) {
            AppUtil.handleInvalidTime(this);
        } else {
            isFetchingMsg = true;
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("uid", AppSession.userInfo.uid);
            // "since" is the per-user time saved from the last successful response, so each poll
            // asks only for what came after it.
            paramsMap.put("since", PrefHelper.getLastMsgTime(this, AppSession.userInfo.uid));
            requestManager.post("http://www.agency-portal.example/soft.php/soft/api/fetch_latest_msg?d=android&ver=3.6&sign=", paramsMap, apiCallback);
        }
    }

    /**
     * With no session user the icon keeps whatever visibility it had.
     */
    private void updateNewCommentIcon() {
        if (AppSession.userInfo != null) {
            if (PrefHelper.hasNewNewsComment(MainActivity.this, AppSession.userInfo.uid)) {
                newCommentIcon.setVisibility(View.VISIBLE);
            } else {
                newCommentIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Parsing and saving run on a worker thread. isFetchingMsg is cleared only after the UI
     * refresh is posted back to the main thread, so the next fetch starts after this data is
     * stored. If the user is gone, nothing is saved but the flag is still cleared.
     */
    private void handleLatestMsgResponse(final String json) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (AppSession.userInfo != null) {
                    LastMessage message = (LastMessage) AppUtil.parseJson(json, LastMessage.class);
                    ContactsCache c = ContactsCache.getInstance(MainActivity.this);
                    c.saveSms(message.data.sms, AppSession.userInfo.uid);
                    c.saveNotices(message.data.notice, AppSession.userInfo.uid);
                    c.saveSync(message.data.sync);

                    PrefHelper.savePoints(MainActivity.this, message.data.jifen);
                    PrefHelper.saveCertMask(MainActivity.this, message.data.certMask);
                    // The server's time becomes the next request's "since" value for this user.
                    PrefHelper.saveLastMsgTime(MainActivity.this, message.data.time, AppSession.userInfo.uid);
                    saveLastMessage(message);
                }

                runOnUiThread(new Runnable() {
                    public void run() {
                        refreshAfterSync();
                        isFetchingMsg = false;
                    }
                });

            }

            // newPush may be absent, and then the comment flag is left as it was. An empty
            // newsReply or "0" clears the new-comment flag; any other value, such as "3", sets it.
            private void saveLastMessage(LastMessage message) {
                if (message.data.newPush != null) {
                    PrefHelper.saveWeidanToMeNew(MainActivity.this, AppSession.userInfo.uid, message.data.newPush.weidanToMeNew);
                    PrefHelper.saveWeidanToMeNew(MainActivity.this, AppSession.userInfo.uid, message.data.newPush.weidanToMeNew);
                    if (TextUtils.isEmpty(message.data.newPush.newsReply)) {
                        PrefHelper.setNewNewsComment(MainActivity.this, false, AppSession.userInfo.uid);
                    } else {
                        PrefHelper.setNewNewsComment(MainActivity.this, !message.data.newPush.newsReply.equals("0"), AppSession.userInfo.uid);
                    }
                }
            }
        }).start();
    }

    /**
     * The refresh listener is called only while a user is logged in; updateTabUi runs regardless.
     */
    private void refreshAfterSync() {
        updateTabUi();
        if (refreshListener != null && AppSession.userInfo != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * The stored interval is put into the session at once. A server fetch is made when it is
     * "-158" or was saved more than 7 days ago: 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which
     * fits in an int.
     */
    private void initInterval() {
        String ms = PrefHelper.getTimeInterval(this);
        logDebug("interval = " + ms);
        AppSession.setTimeInterval(ms);
        long prefMsTime = PrefHelper.getTimeIntervalSavedAt(this);
        long sysTime = System.currentTimeMillis();
        long dif = sysTime - prefMsTime;

        // 如果无时间或超过7天，则从服务器拉取
        if (ms.equals("-158") || dif > 7 * 24 * 60 * 60 * 1000) {
            fetchTimeFromServer(MainActivity.this);
        } else {
            AppSession.setTimeInterval(ms);
        }
    }

    /**
     * Shows a loading dialog and fetches the time. Error, no network and failure each retry while
     * the shared static AppUtil.retryCount is below 3; from 0 that means up to four requests. The
     * count resets to 0 after that, or on success. Cancel only closes the dialog.
     */
    private void fetchTimeFromServer(final Activity context) {
        logDebug("setIntervalFromInternet");
        final DataLoader loader = new DataLoader(context, getResources()
                .getString(R.string.loading_init));
        loader.get("http://www.agency-portal.example/soft.php/soft/api/get_time?d=android&ver=3.6", new ApiCallback() {

            @Override
            public void onError(Exception e) {
                loader.dismissDialog();
                if (AppUtil.retryCount < 3) {
                    AppUtil.retryCount += 1;
                    fetchTimeFromServer(context);
                } else {
                    AppUtil.retryCount = 0;
                }
            }

            @Override
            public void onCancel() {
                loader.dismissDialog();
            }

            @Override
            public void onNoNetwork() {
                loader.dismissDialog();
                if (AppUtil.retryCount < 3) {
                    AppUtil.retryCount += 1;
                    fetchTimeFromServer(context);
                } else {
                    AppUtil.retryCount = 0;
                }
            }

            @Override
            public void onSuccess(String result) {
                loader.dismissDialog();
                // The parsed value is saved to preferences and put into the session, so later
                // fetchLatestMsg calls see the new interval.
                String time = AppUtil.parseTime(result);
                PrefHelper.saveTimeInterval(context, time);
                AppSession.setTimeInterval(time);
                AppUtil.retryCount = 0;

            }

            @Override
            public void onFailure(String result) {
                loader.dismissDialog();
                if (AppUtil.retryCount < 3) {
                    AppUtil.retryCount += 1;
                    fetchTimeFromServer(context);
                } else {
                    AppUtil.retryCount = 0;
                }

            }
        });
    }

    /**
     * The body is empty, so the messages passed in are built but not written anywhere.
     */
    private void logDebug(String info) {
    }

    /**
     * Press back twice to exit. The first ACTION_DOWN shows a toast, sets exitPending and
     * schedules MSG_CLICK_BACK to clear it after 2000 ms. A second press inside that time finishes
     * the activity. The first press returns false without reaching super, so the tab's activity
     * does not get it.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        logDebug("dispatchKeyEvent");
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (exitPending) {
                    finish();
                    return true;
                } else {
                    AppUtil.showToast(this, R.string.click_again_finish);
                    exitPending = true;
                    handler.sendEmptyMessageDelayed(MSG_CLICK_BACK, 2000);
                    return false;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * setup with the local activity manager lets Intent-based tab content run inside this
     * ActivityGroup. Tab indices follow the order added: 0 operate, 1 purchase, 2 contacts, 3
     * news. onClick and selectTabForMessage rely on them.
     */
    private void initTabs() {
        tabHost.setup(getLocalActivityManager());
        TabHost.TabSpec osptSpec = tabHost.newTabSpec("OPERATE");
        osptSpec.setIndicator(getResources().getString(R.string.tab_workbench));
        osptSpec.setContent(new Intent(MainActivity.this, OperateActivity.class));
        tabHost.addTab(osptSpec);

        TabHost.TabSpec purchase = tabHost.newTabSpec("PURCHASE");
        purchase.setIndicator(getResources().getString(R.string.tab_purchase));
        purchase.setContent(buildPurchaseIntent());
        tabHost.addTab(purchase);

        TabHost.TabSpec contactsSpec = tabHost.newTabSpec("TONGHANG");
        contactsSpec.setIndicator(getResources().getString(R.string.tab_tonghang));
        contactsSpec.setContent(new Intent(MainActivity.this, ContactsFragmentActivity.class));
        tabHost.addTab(contactsSpec);

        TabHost.TabSpec newsSpec = tabHost.newTabSpec("NEWS");
        newsSpec.setIndicator(getResources().getString(R.string.tab_new));
        newsSpec.setContent(new Intent(MainActivity.this, NewsActivity.class));
        tabHost.addTab(newsSpec);
    }

    /**
     * Extras for the purchase tab: a start page, an open-in-new-page flag set to false, and
     * needLogin as a boolean true.
     */
    private Intent buildPurchaseIntent() {

        Intent intent = new Intent(MainActivity.this, PurchaseMain.class);
        intent.putExtra("mUrl", "http://m.agency-portal.example/?fapp");
        intent.putExtra("mOpenNewPage", false);
        intent.putExtra("needLogin", true);
        return intent;
    }

    /**
     * Only push type 2 goes to the contacts tab (index 2); every other type, and any non-push
     * launch, goes to tab 0. The icon highlight is set by hand beside each setCurrentTab, because
     * the icons are separate views.
     */
    private void selectTabForMessage(boolean push, int msgType) {
        if (push) {
            logDebug("msg_type = " + msgType);
            switch (msgType) {
                case 0:
                    tabHost.setCurrentTab(0);
                    selectOperateTab();
                    break;
                case 1:
                    tabHost.setCurrentTab(0);
                    selectOperateTab();
                    break;
                case 2:
                    tabHost.setCurrentTab(2);
                    selectContactsTab();
                    break;
                case 3:
                    tabHost.setCurrentTab(0);
                    selectOperateTab();
                    break;
                case 5:
                    tabHost.setCurrentTab(0);
                    selectOperateTab();
                    break;
                case 10:
                    tabHost.setCurrentTab(0);
                    selectOperateTab();
                    break;
                default:
                    tabHost.setCurrentTab(0);
                    selectOperateTab();
                    break;
            }
        } else {
            tabHost.setCurrentTab(0);
            selectOperateTab();
        }
    }

    private void findViews() {
        alertLayout = (LinearLayout) findViewById(R.id.llAlert);
        tabHost = (TabHost) findViewById(R.id.thTonghang);
        newsIcon = (TextView) findViewById(R.id.tvHomeIconNews);
        contactsIcon = (TextView) findViewById(R.id.tvHomeIconContacts);
        newCommentIcon = (ImageView) findViewById(R.id.ivNewNewsComment);
        operateIcon = (TextView) findViewById(R.id.tvHomeIconOperate);
        newContactsCountText = (TextView) findViewById(R.id.tvMoreNewContactsNum);
        purchaseIcon = (TextView) findViewById(R.id.tvHomeIconPurchase);
    }

    /**
     * Each select method marks exactly one of the four icons as selected and clears the other
     * three.
     */
    private void selectNewsTab() {
        newsIcon.setSelected(true);
        contactsIcon.setSelected(false);
        operateIcon.setSelected(false);
        purchaseIcon.setSelected(false);
    }

    private void selectOperateTab() {
        newsIcon.setSelected(false);
        contactsIcon.setSelected(false);
        operateIcon.setSelected(true);
        purchaseIcon.setSelected(false);
    }

    private void selectContactsTab() {
        newsIcon.setSelected(false);
        contactsIcon.setSelected(true);
        operateIcon.setSelected(false);
        purchaseIcon.setSelected(false);
    }

    private void selectPurchaseTab() {
        newsIcon.setSelected(false);
        contactsIcon.setSelected(false);
        operateIcon.setSelected(false);
        purchaseIcon.setSelected(true);
    }

    /**
     * For a reused activity, the extras are replaced and routed at once. showFloat is acted on in
     * the onResume that follows. "notification" is not re-read here, so fromNotification keeps its
     * earlier value.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        logDebug("onNewIntent");

        showFloat = false;

        fromPush = intent.getBooleanExtra("push", false);
        msgType = intent.getIntExtra("msg_type", -1);
        sType = intent.getIntExtra("s_type", -1);
        needLogin = intent.getIntExtra("nl", -1);
        url = intent.getStringExtra("url");
        showFloat = intent.getBooleanExtra("float", false);


        logDebug("mPush = " + fromPush);
        logDebug("mMsgType = " + msgType + " mStype = " + sType);
        logDebug("mNotification = " + fromNotification);
        logDebug("mNeedLogin = " + needLogin + " url = " + url);
        handleIntentMessage();
    }

    private void openMessageBox() {
        ActivityAnimHelper.setTransition(R.anim.slide_in_right, R.anim.alpha_out_left);
        startActivity(MessageAcitivty.createIntent(MainActivity.this, true));
    }

    private void readIntentExtras() {
        fromPush = false;
        fromNotification = false;
        showFloat = false;
        Intent intent = this.getIntent();
        logDebug("intent = " + intent);
        if (intent != null) {
            fromPush = intent.getBooleanExtra("push", false);
            msgType = intent.getIntExtra("msg_type", -1);
            sType = intent.getIntExtra("s_type", -1);
            needLogin = intent.getIntExtra("nl", -1);
            url = intent.getStringExtra("url");
            fromNotification = intent.getBooleanExtra("notification", false);
            showFloat = intent.getBooleanExtra("float", false);
            logDebug("mPush = " + fromPush);
            logDebug("mMsgType = " + msgType);
            logDebug("mSType = " + sType);
            logDebug("mNotification = " + fromNotification);
        }

        // A notification launch opens the shop screen once; the flag is cleared so later code does
        // not repeat it.
        if (fromNotification) {
            startActivity(new Intent(this, ShopActivity.class));
            fromNotification = false;
        }
        logHtmlExtra(intent);
    }

    private void logHtmlExtra(Intent intent) {
        String data = intent.getDataString();
        logDebug("getHtmlExterData data = " + data);
    }

    /**
     * Each icon maps to the tab index fixed by the order in initTabs.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvHomeIconOperate:
                tabHost.setCurrentTab(0);
                selectOperateTab();
                break;
            case R.id.tvHomeIconPurchase:
                tabHost.setCurrentTab(1);
                selectPurchaseTab();
                break;
            case R.id.tvHomeIconContacts:
                tabHost.setCurrentTab(2);
                selectContactsTab();
                break;
            case R.id.tvHomeIconNews:
                tabHost.setCurrentTab(3);
                selectNewsTab();
                break;
        }

    }

    /**
     * Cleared by MSG_CLICK_BACK 2000 ms after the first back press. GET_MSG_INTERVAL is 3 × 60 ×
     * 1000 = 180,000 ms.
     */
    private boolean exitPending = false;
    private static final int MSG_CLICK_BACK = 4;
    private static final int MSG_GET_MSG = 7;
    private static final long GET_MSG_INTERVAL = 3 * 60 * 1000;
    private static final int MSG_START_SUSPEND_WINDOW = 100;

    /**
     * Created on the UI thread, so the messages run there as well. This keeps fetchLatestMsg and
     * isFetchingMsg on a single thread.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_CLICK_BACK:
                    exitPending = false;
                    break;
                case MSG_GET_MSG:
                    logDebug("MSG_GET_MSG");
                    // The next poll is re-armed even when fetchLatestMsg returns early because a
                    // request is still in flight.
                    fetchLatestMsg();
                    this.sendEmptyMessageDelayed(MSG_GET_MSG, GET_MSG_INTERVAL);
                    break;
                case MSG_START_SUSPEND_WINDOW:
                    // The application context is used so the window does not depend on this
                    // activity's window.
                    FloatWindowManager.showFloatWindow(getApplicationContext());
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Only a successful response is handled; error, cancel, no network and failure only clear
     * isFetchingMsg.
     */
    private ApiCallback apiCallback = new ApiCallback() {

        @Override
        public void onError(Exception e) {
            isFetchingMsg = false;
        }

        @Override
        public void onCancel() {
            isFetchingMsg = false;
        }

        @Override
        public void onNoNetwork() {
            isFetchingMsg = false;
        }

        @Override
        public void onSuccess(String result) {
            // isFetchingMsg stays true here; handleLatestMsgResponse clears it after saving the
            // response.
            handleLatestMsgResponse(result);
        }

        @Override
        public void onFailure(String result) {
            isFetchingMsg = false;
        }
    };

    /**
     * Each "com.pelrirex.xunjia.pushToUpdate" broadcast asks for a fetch; the in-flight guard in
     * fetchLatestMsg drops overlapping ones.
     */
    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            logDebug("ReceiverToUpdateUi");
            fetchLatestMsg();
        }
    }

    /**
     * onTabUpdate is called on the thread that called updateTabUi. onContactsUpdate and
     * onNewsUpdate run on the UI thread after the badge count is read.
     */
    public interface TabUpdateListener {
        public void onTabUpdate();
    }

    public interface ContactsUpdateListener {
        public void onContactsUpdate();
    }

    public interface NewsUpdateListener {
        public void onNewsUpdate();
    }

    /**
     * Called after each successful sync, and only while a session user exists.
     */
    public interface RefreshListener {
        public void onRefresh();
    }

}
