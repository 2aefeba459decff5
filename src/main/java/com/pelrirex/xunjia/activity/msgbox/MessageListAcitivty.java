/*
 * Shows the stored messages of one type for the signed-in user and fetches newer ones from the
 * server. A fetch starts on pull-to-refresh, on the update broadcast (registered only between
 * onResume and onPause), or at start when the screen is opened from a push. fetchLatest sends uid
 * and the saved "since" time. fetchCallback posts handler message 2 with the JSON, or 3 on any
 * failure, one second later. Message 2 hands the JSON to saveLastMessage, which writes to
 * MessageDao and PrefUtil off the UI thread and then reloads the list on the UI thread. Ids marked
 * read collect in readIds and are broadcast comma-joined in onDestroy.
 */
package com.pelrirex.xunjia.activity.msgbox;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.adapter.MessageAdapter;
import com.pelrirex.xunjia.model.LastMessage;
import com.pelrirex.xunjia.model.MessageNotice;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.ImageUtils.HttpCallbacks;
import com.pelrirex.xunjia.util.ImageUtils.HttpRequester;
import com.pelrirex.xunjia.util.MessageDao;
import com.pelrirex.xunjia.util.PrefUtil;
import com.xinxin.tool.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * 消息中心--消息列表
 */
@SuppressLint("HandlerLeak")
public class MessageListAcitivty extends BaseActivity implements View.OnClickListener,
        OnRefreshListener {

    /** 消息数据 **/
    private List<MessageNotice> messages = new ArrayList<MessageNotice>();

    /** 已读的消息 **/
    public List<String> readIds = new ArrayList<String>();

    /** 刷新控件 */
    private PullToRefreshLayout pullToRefreshLayout;

    // View
    private ListView messageList;

    /** 消息列表适配器 **/
    private MessageAdapter adapter;

    private TextView titleView, unreadNumView;

    private HttpRequester httpRequester;

    private LinearLayout alertLayout;

    /** 当前选择的消息 **/
    private MessageNotice selectedNotice;

    private MessageReceiver updateReceiver;

    /** 是否从PUSH进入 **/
    private boolean fromPush;

    /** 消息类型 **/
    private String msgType = "0";

    /**
     * The layout is set before super.onCreate, so it is already in place while
     * BaseActivity.onCreate runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_message_main);
        super.onCreate(savedInstanceState);
    }

    private void setupBackground() {
        updateTitle();
        AppUtils.applyBackground(this, findViewById(R.id.rlBg));
    }

    /**
     * Picks the title from msgType: "0", "5", "4" and "3" each map to a string resource, and any
     * other value leaves the title text as it is. It needs titleView, so it can only run after
     * findViews.
     */
    private void updateTitle() {
        if (msgType.equals("0")) {
            titleView.setText(R.string.msg_sys);
        } else if (msgType.equals("5")) {
            titleView.setText(R.string.msg_box_b2b);
        } else if (msgType.equals("4")) {
            titleView.setText(R.string.msg_box_diy);
        } else if (msgType.equals("3")) {
            titleView.setText(R.string.msg_box_shop);
        }
    }

    /**
     * The adapter gets the same messages list this class later clears and refills, plus
     * alertLayout for showing alerts.
     */
    private void setupAdapter() {
        adapter = new MessageAdapter(this, messages, alertLayout);
        messageList.setAdapter(adapter);
    }

    /**
     * Handles delayed messages from the item click (what 1) and from fetchCallback (what 2 with
     * the JSON on success, what 3 on failure). Because it runs on the main thread, the callbacks
     * can touch the refresh view through it.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 1:
                View view = (View) msg.obj;
                @SuppressWarnings("unused")
				int position = msg.arg1;
                break;
            case 2:

                // The spinner is stopped before saving, so it ends even though the list reload
                // happens later on the UI thread.
                String json = (String) msg.obj;
                stopRefresh(false);
                saveLastMessage(json);
                break;
            // Every failure path in fetchCallback ends here: stop the spinner and show the
            // refresh-failed alert in alertLayout.
            case 3:
                stopRefresh(false);
                AlertUtil.showAlert(MessageListAcitivty.this,
                        R.string.error_refreash_faild, alertLayout);
                break;
            default:
                break;
            }
        };

    };

    /**
     * After marking the notice read, the title counter is recounted from the database, not derived
     * from the in-memory list.
     */
    public void markNoticeRead(MessageNotice notice) {
        markRead(notice);
        refreshUnreadCount();
    }

    /**
     * Acts only on UNREAD notices. After the first call st is ISREAD, so a repeated call on the
     * same notice adds no duplicate id to readIds and writes nothing. The in-memory status, the
     * adapter, the database row and the list view are all updated. selectedNotice keeps the notice
     * for markReadCallback.
     */
    private void markRead(MessageNotice notice) {
        if (notice.st.equals(MessageNotice.UNREAD)) {
            readIds.add(notice.id);
            adapter.setRead(notice.id);
            notice.st = MessageNotice.ISREAD;
            notice.stat_local = MessageNotice.ISREAD;
            MessageDao.getInstance(this).markReadInDb(notice.id);
            adapter.notifyDataSetChanged();
            selectedNotice = notice;
        }
    }

    /**
     * On success, marks selectedNotice as pushed in MessageDao; every error path only logs.
     */
    private HttpCallbacks.HttpCallback2 markReadCallback = new HttpCallbacks.HttpCallback2() {

        @Override
        public void responseSuccessed(String json) {
            AppUtils.logInfo("MessageListAcitivty", "responseSuccessed  " + json);
            MessageDao.getInstance(MessageListAcitivty.this).markPushed(selectedNotice.id);
        }

        @Override
        public void serviceError(int code) {
            AppUtils.logInfo("MessageListAcitivty", "serviceError  ");
        }

        @Override
        public void responseError(int code) {
            AppUtils.logInfo("MessageListAcitivty", "responseError  " + code);
        }

        @Override
        public void resolveDataError(Exception eInfo) {
            AppUtils.logInfo("MessageListAcitivty", "resolveDataError  " + eInfo);
        }

        @Override
        public void noNetWorkError() {
            AppUtils.logInfo("MessageListAcitivty", "noNetWorkError  ");
        }

    };

    /**
     * Joins ids with commas and no trailing separator, e.g. ["12","15"] gives "12,15". A null or
     * empty list gives "".
     */
    private String joinIds(List<String> ids) {
        if (ids != null && ids.size() > 0) {
            StringBuffer ns = new StringBuffer();
            for (int i = 0; i < ids.size(); i++) {
                if (i != 0) {
                    ns.append(",");
                }
                ns.append(ids.get(i));
            }
            AppUtils.logInfo("MessageListAcitivty", "已读的 id 数组 " + ns.toString());
            return ns.toString();
        } else {
            return "";
        }
    }

    /**
     * Ends the pull-to-refresh animation on pullToRefreshLayout.
     */
    public void stopRefresh(boolean shouldShowErr) {
        pullToRefreshLayout.setRefreshComplete();
    }

    /**
     * Parsing and the database and preference writes run on a new thread. The saved time becomes
     * the next "since" value in fetchLatest. Only the list reload, unread count and hiding of the
     * loading view go back to the UI thread.
     */
    private void saveLastMessage(String json) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                LastMessage lastMessage = (LastMessage) AppUtils.getFromJson(
                        json, LastMessage.class);
                PrefUtil.saveLastTime(MessageListAcitivty.this,
                        lastMessage.data.time, AppConfig.userInfo.uid);
                MessageDao messageDao = MessageDao
                        .getInstance(MessageListAcitivty.this);
                messageDao.saveSms(lastMessage.data.sms, AppConfig.userInfo.uid);
                messageDao.saveNotice(lastMessage.data.notice,
                        AppConfig.userInfo.uid);
                messageDao.saveSync(lastMessage.data.sync);
                PrefUtil.saveJifen(MessageListAcitivty.this,
                        lastMessage.data.jifen);
                PrefUtil.saveCertMask(MessageListAcitivty.this,
                        lastMessage.data.certMask);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        MessageDao messageDao = MessageDao
                                .getInstance(MessageListAcitivty.this);
                        // clear plus addAll refill the same list object that was handed to the
                        // adapter, then notifyDataSetChanged redraws it with the rows now stored
                        // for this uid and msgType.
                        messages.clear();
                        messages.addAll(messageDao.queryMessages(AppConfig.userInfo.uid, msgType));
                        adapter.notifyDataSetChanged();
                        refreshUnreadCount();
                        httpRequester.hideLoading();
                    }

                });

            }

        }).start();
    }

    /**
     * The receiver is registered here and unregistered in onPause, so broadcasts trigger a fetch
     * only while the screen is in the foreground. The unread count is refreshed on each return to
     * the screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onPageStart(this, "MessageSystemAcitivty");
        Analytics.onEventStart(this, "XSysMsg");
        refreshUnreadCount();
        registerReceiver(updateReceiver, new IntentFilter("com.pelrirex.xunjia.pushToUpdate.other"));
    }

    /**
     * Each outcome is posted to the handler with a 1000 ms delay rather than handled directly;
     * success carries the raw JSON as msg.obj.
     */
    private HttpCallbacks.HttpCallback2 fetchCallback = new HttpCallbacks.HttpCallback2() {

        @Override
        public void responseSuccessed(String json) {
            Message msg = new Message();
            msg.what = 2;
            msg.obj = json;
            handler.sendMessageDelayed(msg, 1000L);
        }

        @Override
        public void serviceError(int code) {
            handler.sendEmptyMessageDelayed(3, 1000L);
        }

        @Override
        public void responseError(int code) {
            handler.sendEmptyMessageDelayed(3, 1000L);
        }

        @Override
        public void resolveDataError(Exception eInfo) {
            handler.sendEmptyMessageDelayed(3, 1000L);
        }

        @Override
        public void noNetWorkError() {
            handler.sendEmptyMessageDelayed(3, 1000L);
        }

    };

    /**
     * When AppConfig.serverCode equals "-158", it calls AppUtils.handleInvalidSession and sends no
     * request.
     */
    private void fetchLatest() {
        if (AppConfig.serverCode.equals("-158")) {
            AppUtils.handleInvalidSession(this);
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", AppConfig.userInfo.uid);
        // since is the last time saved by saveLastMessage for this uid, so each fetch asks for
        // messages after the previous one.
        map.put("since", PrefUtil.getLastTime(this, AppConfig.userInfo.uid));
        httpRequester.request(
                "http://msg.service.example/app.php/app/api/fetch_latest_msg?d=android&ver=3.6&sign=",
                map, fetchCallback, true, false);
    }

    /**
     * Only messageList can be pulled, and this activity is the listener, so a pull calls
     * onRefreshStarted and then fetchLatest.
     */
    private void initPullToRefresh() {
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);

        ActionBarPullToRefresh.from(this)
                .theseChildrenArePullable(messageList).listener(this).setup(pullToRefreshLayout);
    }

    /**
     * Unregistering pairs with the registration in onResume. stopRefresh ends any spinner still
     * running when the screen leaves.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onEventEnd(this, "XSysMsg");
        Analytics.onPageEnd(this, "MessageSystemAcitivty");
        unregisterReceiver(updateReceiver);
        stopRefresh(true);
    }

    /**
     * Any broadcast with the update action starts a fetch; the intent's contents are not read.
     */
    private class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.logInfo("MessageListAcitivty", "ReceiverToUpdateUi");
            fetchLatest();
        }

    }

    /**
     * 刷新未读数目
     */
    private void refreshUnreadCount() {
        // The count query runs on a background thread and only the view update is posted to the UI
        // thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                final int count = MessageDao.getInstance(MessageListAcitivty.this).countUnread(
                        AppConfig.userInfo.uid, msgType);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Zero hides the label with INVISIBLE, which keeps its space in the
                        // layout. Otherwise, e.g. count 7 shows "（7）" with full-width parentheses.
                        if (count == 0) {
                            unreadNumView.setVisibility(View.INVISIBLE);
                        } else {
                            unreadNumView.setVisibility(View.VISIBLE);
                            unreadNumView.setText("（" + count + "）");
                        }
                    }
                });
            }

        }).start();
    }

    /**
     * 传递参数，fromPush 是否来自 Push ，提示数据来源，msgType 消息类型
     */
    public static Intent newIntent(Context context, boolean fromPush, String msgType) {
        // The extra keys "push" and "msg_type" must match the ones read in readIntent.
        Intent intent = new Intent(context, MessageListAcitivty.class);
        intent.putExtra("push", fromPush);
        intent.putExtra("msg_type", msgType);
        return intent;
    }

    /**
     * Back both goes back through AppUtils and still passes the event on to super.onKeyUp.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            joinIds(readIds);
            AppUtils.goBack(this);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ivBack:
            joinIds(readIds);
            AppUtils.goBack(this);
            break;
        default:
            break;
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        fetchLatest();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK from a started activity shows the jump-error alert, whatever the
        // requestCode.
        if (resultCode == RESULT_OK) {
            AlertUtil.showAlert(this, R.string.error_msg_system_jump, alertLayout);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Broadcasts the read ids joined as in joinIds. If nothing was read, the extra is the empty
     * string and the broadcast is still sent.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        String msgIds = joinIds(readIds);
        Intent intent = new Intent("com.pelrirex.xunjia.ACTION_SEND_MSG_READ");
        intent.putExtra("com.pelrirex.xunjia.KEY_MSG_IDS", msgIds);
        sendBroadcast(intent);
    }

    /**
     * A missing msg_type extra keeps the default "0"; a missing push extra means false.
     */
    @Override
    public void readIntent() {
        fromPush = false;
        Intent intent = getIntent();
        if (intent != null) {
            fromPush = intent.getBooleanExtra("push", false);
            String type = intent.getStringExtra("msg_type");
            if (type != null) {
                msgType = type;
            }
        }
    }

    @Override
    public void findViews() {
        alertLayout = (LinearLayout) findViewById(R.id.llAlert);
        messageList = (ListView) findViewById(R.id.lvMessage);
        titleView = (TextView) findViewById(R.id.tvTitle);
        unreadNumView = (TextView) findViewById(R.id.tvTitleUnReadNum);
        initPullToRefresh();
    }

    /**
     * Relies on findViews and readIntent having run first: setupBackground writes titleView, and
     * both the title and the query use msgType. The first list comes from the local database only.
     */
    @Override
    public void initData() {
        setupBackground();
        httpRequester = new HttpRequester(this);
        httpRequester.bindLayout(alertLayout);
        MessageDao messageDao = MessageDao.getInstance(this);
        messages.addAll(messageDao.queryMessages(AppConfig.userInfo.uid, msgType));
        updateReceiver = new MessageReceiver();
        PrefUtil.setFlag(this, 3, 0);
        setupAdapter();
        // When opened from a push, the spinner is shown and a fetch starts at once, without
        // waiting for a pull.
        if (fromPush) {
            pullToRefreshLayout.setRefreshing(true);
            onRefreshStarted(null);
        }
    }

    @Override
    public void bindListeners() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        // A click posts message 1 carrying the row view and its position, 100 ms later.
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = view;
                msg.arg1 = position;
                handler.sendMessageDelayed(msg, 100L);
            }

        });

    }

}
