/*
 * Shows the current user's newly added contacts, with a cache and a refresh from the server.
 * initData joins the stored notices' pid values into uidArray and fills the list from the cached
 * contacts. It posts handler message 8 to fetch when that cache is invalid, or when there is no
 * cache but uidArray is non-empty. A fetch, from message 8 or a pull gesture, sends uid_arr and
 * my_uid. Success replaces contactsList in place and saves it. Success or failure then posts
 * message 2, which closes the indicator and later refreshes the adapter. Each onResume recounts
 * new contacts off the UI thread and shows the count beside the title.
 */
package com.pelrirex.xunjia.common.peer.contacts;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.customviews.AlertView;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ContactsStore;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.message.entities.MessageNotice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * 新加联系人.
 */
@SuppressLint("HandlerLeak")
public class NewContactsActivity extends BaseActivity implements
        View.OnClickListener {

    private LoadingDialog httpClient;
    private ListView listView;
    private NewContactsAdapter adapter;
    private TextView titleView, unReadNumView;// 标题,未读信息数
    private LinearLayout alertLayout;
    private AlertView emptyView;
    private PullToRefreshLayout pullToRefreshLayout;
    private boolean firstResume = true;

    /**
     * Message codes: 1 redraws the list, 2 closes the pull indicator and queues a redraw 200 ms
     * later, and 8 starts a refresh. The handler is built with the activity, so these run on the
     * UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                adapter.notifyDataSetChanged();
                break;
            case 2:
                stopRefresh(false);
                handler.sendEmptyMessageDelayed(1, 200);
                break;
            case 8:
                startRefresh();
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_contacts);
        super.onCreate(savedInstanceState);
        AppUtils.log("NewContactsActivity", "onCreate");

    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onPageStart(this, "NewContactsActivity");
        Analytics.onEvent(this, "XAB", "新加");
        // Runs on every resume, not only the first, so the title count follows changes made while
        // another screen was in front.
        loadNewContactsCount();
        if (firstResume) {
            firstResume = false;
        }
    }

    /**
     * Reads the count on a worker thread and hands the result to runOnUiThread, because only the
     * UI thread may touch unReadNumView. For example, a count of 3 shows "（3）", and 0 or less
     * hides the view.
     */
    public void loadNewContactsCount() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                final int count = ContactsStore.get(NewContactsActivity.this)
                        .getNewCount(UserSession.userInfo.uid);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        AppUtils.log("NewContactsActivity", "new_contacts = "
                                + count);
                        if (count > 0) {
                            unReadNumView.setVisibility(View.VISIBLE);
                            unReadNumView.setText("（" + count + "）");
                        } else {
                            unReadNumView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }).start();

    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onEventEnd(this, "XAB", "新加");
        Analytics.onPageEnd(this, "NewContactsActivity");
        // Closes the indicator and drops a pending message 8, so a refresh queued by
        // loadCachedContacts does not start while the screen is paused.
        stopRefresh(true);
        handler.removeMessages(8);
    }

    /**
     * Comma-joined pid values of the stored notices. They are sent as uid_arr and passed to the
     * store as the cache key.
     */
    private String uidArray;
    private List<MessageNotice> noticeList = new ArrayList<MessageNotice>();
    /**
     * Chooses between insert and update in saveContacts. It is set true once any cache row exists.
     */
    private boolean hasLocalCache = false;

    /**
     * Needs the adapter to exist, since it notifies it. noticeList is cleared and refilled in
     * place because the adapter holds that same list object. With a stale cache, the cached rows
     * show at once and message 8 fetches fresh ones.
     */
    private void loadCachedContacts() {
        ContactsStore store = ContactsStore.get(this);
        noticeList.clear();
        noticeList.addAll(store.getNoticeList(UserSession.userInfo.uid));
        uidArray = buildUidArray(noticeList);
        NewContacts cachedContacts = store
                .getCachedContacts(UserSession.userInfo.uid);
        if (cachedContacts != null) {
            hasLocalCache = true;
            contactsList.addAll(cachedContacts.data.list);
            boolean cacheValid = store.isCacheValid(UserSession.userInfo.uid,
                    uidArray);
            adapter.notifyDataSetChanged();
            if (!cacheValid) {
                handler.sendEmptyMessage(8);
            }
        } else {
            hasLocalCache = false;
            // With no cache, a fetch is worthwhile only when there are notice ids to send;
            // otherwise the empty message is shown.
            if (!TextUtils.isEmpty(uidArray)) {
                handler.sendEmptyMessage(8);
            } else {
                showEmptyOrContent();
            }
        }
    }

    private void setupListView() {
        listView.setFastScrollEnabled(true);
        listView.setSelector(R.color.transparent);
        listView.setVerticalScrollBarEnabled(true);
        titleView.setText(R.string.contacts_header_new);
    }

    /**
     * Joins pid values with commas, with no leading comma: pids 11, 12, 13 give "11,12,13", and an
     * empty list gives "".
     */
    private String buildUidArray(List<MessageNotice> noticeList) {
        StringBuffer buffer = new StringBuffer();
        boolean first = true;
        for (MessageNotice n : noticeList) {
            AppUtils.log("NewContactsActivity", "content = " + n.ct);
            if (first) {
                first = false;
                buffer.append(n.pid);
            } else {
                buffer.append(",");
                buffer.append(n.pid);
            }
        }
        return buffer.toString();
    }

    /**
     * Shows the indicator in code before requesting. The pull gesture calls requestContacts
     * directly because the library already shows the indicator then.
     */
    private void startRefresh() {
        pullToRefreshLayout.setRefreshing(true);
        requestContacts();
    }

    private void requestContacts() {
        // When loginState equals "-158", no request is sent and the login screen is opened
        // instead.
        if (UserSession.loginState.equals("-158")) {
            AppUtils.redirectToLogin(this);
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid_arr", uidArray);
            if (UserSession.userInfo != null) {
                params.put("my_uid", UserSession.userInfo.uid);
            }
            httpClient.request(ApiUrls.baseUrl + ApiUrls.newContactsUrl,
                    params, requestCallback, true, false);
        }

    }

    /**
     * Shared with the adapter, so it is only changed in place; replacing the object would leave
     * the adapter showing the old list.
     */
    private List<NewContactsDataItem> contactsList = new ArrayList<NewContactsDataItem>();

    private HttpRequest.HttpCallback requestCallback = new HttpRequest.HttpCallback() {

        @Override
        public void onSuccess(String content) {
            // The list contents change at once, but the adapter is told only through message 2
            // after 1000 ms, then message 1 after 200 ms more, about 1.2 s in all.
            NewContacts newContacts = AppUtils.fromJson(content,
                    NewContacts.class);
            contactsList.clear();
            contactsList.addAll(newContacts.data.list);
            saveContacts(newContacts);
            showContent();
            handler.sendEmptyMessageDelayed(2, 1000);
        }

        @Override
        public void onNoNetwork() {
            onRequestNoNetwork();
        }

        @Override
        public void onErrorCode(int errorCode) {
            onRequestError();
        }

        @Override
        public void onServerError(int code) {
            onRequestError();
        }

        @Override
        public void onException(Exception e) {
            onRequestError();
        }
    };

    private void showContent() {
        findViewById(R.id.llListMain).setVisibility(View.VISIBLE);
        emptyView.hide();
    }

    private void showEmptyOrContent() {
        if (contactsList.size() == 0) {
            emptyView.showMessage(getResources().getString(
                    R.string.new_contacts_null), null);
        } else {
            showContent();
        }
    }

    /**
     * An empty list gets the full no-network view; a list already on screen is kept and only a
     * toast is shown. Either way the indicator closes after 1 s.
     */
    private void onRequestNoNetwork() {
        if (contactsList.size() == 0) {
            emptyView.showNoNetwork(null);
        } else {
            ToastUtils2.showToast(this, R.string.no_network, alertLayout);
        }
        handler.sendEmptyMessageDelayed(2, 1000);
    }

    private void onRequestError() {
        if (contactsList.size() == 0) {
            // The retry button runs startRefresh, so the indicator shows again before the new
            // request.
            emptyView.showRetry(new AlertView.RetryListener() {

                @Override
                public void onRetry() {
                    startRefresh();

                }
            }, null);
        } else {
            ToastUtils2.showToast(this, R.string.network_error, alertLayout);
        }
        handler.sendEmptyMessageDelayed(2, 1000);
    }

    /**
     * The first save inserts and sets hasLocalCache, so later refreshes on the same screen update
     * that row instead of inserting again.
     */
    private void saveContacts(final NewContacts newContacts) {
        final ContactsStore store = ContactsStore.get(this);
        if (hasLocalCache) {
            store.updateContacts(UserSession.userInfo.uid, uidArray,
                    newContacts);
        } else {
            store.insertContacts(UserSession.userInfo.uid, uidArray,
                    newContacts);
            hasLocalCache = true;
        }
    }

    private void setupAdapter() {
        // The adapter gets the same noticeList and contactsList objects this activity mutates, so
        // notifyDataSetChanged is enough to show new data.
        adapter = new NewContactsAdapter(this, noticeList, contactsList,
                alertLayout);
        listView.setAdapter(adapter);
    }

    /**
     * Needs listView to be found already, because it is registered as the pullable child.
     */
    private void setupPullToRefresh() {
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
        ActionBarPullToRefresh.from(this)
                .theseChildrenArePullable(listView) // Set the View which will
                                                    // trigger a refresh
                .listener(new OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {
                        requestContacts();
                    }
                })
                .setup(pullToRefreshLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Finishes on key release, then still hands the event to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppUtils.finishActivity(this);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ivBack:
            AppUtils.finishActivity(this);
            break;
        default:
            break;
        }
    }

    /**
     * Hides the pull indicator. It is called on pause and by message 2.
     */
    public void stopRefresh(boolean manual) {
        pullToRefreshLayout.setRefreshComplete();
    }

    @Override
    public void initParams() {

    }

    @Override
    public void initViews() {
        listView = (ListView) findViewById(R.id.lvContacts);
        titleView = (TextView) findViewById(R.id.tvTitle);
        unReadNumView = (TextView) findViewById(R.id.tvTitleUnReadNum);
        alertLayout = (LinearLayout) findViewById(R.id.llAlert);
        // The empty, no-network and retry states draw into alertLayout, the same layout used for
        // toasts and the loading overlay.
        emptyView = new AlertView(this, alertLayout, -1);
        setupPullToRefresh();
    }

    @Override
    public void initData() {
        // The adapter is created before loadCachedContacts, which notifies it and may post message
        // 8. Message 8 uses httpClient, so httpClient is set up first too.
        setupListView();
        httpClient = new LoadingDialog(this);
        httpClient.attachOverlay(alertLayout);
        listView.setVerticalScrollBarEnabled(true);
        setupAdapter();
        loadCachedContacts();
    }

    @Override
    public void initListeners() {
        findViewById(R.id.ivBack).setOnClickListener(this);

    }

}
