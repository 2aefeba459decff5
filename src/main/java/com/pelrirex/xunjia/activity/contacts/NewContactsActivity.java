/*
 * Shows the current user's new contacts. It reads notices and a cached contact list from
 * MessageDao, shows them at once, and asks the server for fresh data when the notice ID list has
 * changed or nothing is cached. The IDs, taken from the notices' pid values, are sent as uid_arr.
 * A successful reply replaces the list, is saved under that ID string, and ends the
 * pull-to-refresh after a delay. A Handler orders the UI steps: REFRESH_START begins a refresh,
 * and REFRESH_STOP stops it and redraws the list 200 ms later. Failures show a full placeholder
 * when the list is empty and an alert over the list otherwise.
 */
package com.pelrirex.xunjia.activity.contacts;

import android.annotation.SuppressLint;
import android.content.res.Resources;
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
import com.pelrirex.xunjia.adapter.ContactsListAdapter;
import com.pelrirex.xunjia.model.MessageNotice;
import com.pelrirex.xunjia.model.NewContacts;
import com.pelrirex.xunjia.model.NewContactsDataItem;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.EmptyStateView;
import com.pelrirex.xunjia.util.MessageDao;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.http.HttpCallbacks;
import com.pelrirex.xunjia.util.http.HttpRequester;
import com.xinxin.tool.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * @描述 新加联系人Activity
 */
@SuppressLint("HandlerLeak")
public class NewContactsActivity extends BaseActivity implements View.OnClickListener,
        OnRefreshListener {
    /**
     * Message codes for the handler. Each is handled on the main thread.
     */
    private static final int REFRESH_ADAPTER = 1;
    private static final int REFRESH_STOP = 2;
    private static final int REFRESH_START = 8;
    private PullToRefreshLayout refreshLayout;
    private TextView titleView;
    private TextView unreadView;
    private ListView listView;
    private ContactsListAdapter adapter;
    private LinearLayout alertLayout;
    private EmptyStateView emptyState;
    /**
     * Comma-joined notice pids, for example "5,9,12". It is empty when there are no notices, and
     * it is both the request parameter and the key stored with the saved contacts.
     */
    private String uidList;
    /**
     * Whether this user already has a stored contact record, which decides between update and save
     * in saveContacts.
     */
    private boolean hasLocalData;
    private HttpRequester httpHelper;
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_ADAPTER: {
                    adapter.notifyDataSetChanged();
                }
                break;

                // Stops the refresh indicator first, then redraws the adapter 200 ms later.
                case REFRESH_STOP: {
                    stopRefreshing(false);
                    handler.sendEmptyMessageDelayed(REFRESH_ADAPTER, 200);
                }
                break;

                // Shows the indicator as if the user had pulled, then runs the same request path.
                case REFRESH_START:
                    refreshLayout.setRefreshing(true);
                    onRefreshStarted(null);
                    break;

            }
        }
    };
    /**
     * Both lists are passed to the adapter by reference, so changes to them only appear after
     * notifyDataSetChanged.
     */
    private List<MessageNotice> notices = new ArrayList<>();
    private List<NewContactsDataItem> contacts = new ArrayList<>();
    /**
     * HTTP failure, exception and response error all lead to showNetworkError. No network has its
     * own placeholder, and each failure path ends the refresh after 1 s.
     */
    private HttpCallbacks.Callback httpCallback = new HttpCallbacks.Callback() {

        @Override
        public void onHttpFailure(final int statusCode) {
            showNetworkError();
        }

        @Override
        public void onNoNetwork() {
            showNoNetwork();
        }

        @Override
        public void onException(final Exception exception) {
            showNetworkError();
        }

        @Override
        public void onResponseError(int statusCode) {
            showNetworkError();
        }

        @Override
        public void onSuccess(final String response) {
            final NewContacts newContacts = (NewContacts) AppUtils.fromJson(response, NewContacts.class);
            // Clears and refills rather than reassigning, so the adapter keeps the same list
            // object. The rows change only on the redraw queued by REFRESH_STOP.
            contacts.clear();
            contacts.addAll(newContacts.data.list);
            // 一次性地下载过来，全部保存在本地
            saveContacts(newContacts);

            showContentView();
            // The indicator stops 1 s after the reply and the rows redraw 200 ms after that, so
            // new data appears about 1.2 s after success.
            handler.sendEmptyMessageDelayed(REFRESH_STOP, 1000);
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_contacts);
        super.onCreate(savedInstanceState);
        AppUtils.log("NewContactsActivity", "onCreate");
    }

    @Override
    protected void onResume() {
        super.onResume();

        Analytics.onPageStart(this, "NewContactsActivity");
        Analytics.onEventBegin(this, "XAB", "新加");
        // Runs on every resume, so the count in the title follows changes made in other screens.
        loadNewContactsCount();
    }

    public void loadNewContactsCount() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int newCount = MessageDao.getInstance(NewContactsActivity.this).getNewContactsCount(AppConfig.currentUser.uid);
                NewContactsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.log("NewContactsActivity", "new_contacts = " + newCount);
                        if (newCount > 0) {
                            unreadView.setVisibility(View.VISIBLE);
                            // A count of 3, for example, shows as "（3）" with full-width
                            // parentheses. A count of 0 or less hides the view.
                            unreadView.setText("（" + newCount + "）");
                        } else {
                            unreadView.setVisibility(View.GONE);
                        }
                    }
                });
            }

        }).start();
    }

    /**
     * 判断数据库中是否存在新加联系人的数据
     */
    private void loadLocalContacts() {

        // 加载uid的列表
        final MessageDao dao = MessageDao.getInstance(this);
        notices.clear();
        // Notices are reloaded here, before the ID list is built from them.
        notices.addAll(dao.getNewContactNotices(AppConfig.currentUser.uid));
        uidList = buildUidList(notices);

        final NewContacts newContacts = dao.getNewContacts(AppConfig.currentUser.uid);
        if (newContacts != null) {
            hasLocalData = true;
            // Called once from initData, so contacts is still empty and the cached rows are simply
            // added.
            contacts.addAll(newContacts.data.list);
            // 没有变化的时候不应该刷新数据！！！
            final boolean isFresh = dao.isUidListUnchanged(AppConfig.currentUser.uid, uidList);
            adapter.notifyDataSetChanged();
            // A server request is queued only when isUidListUnchanged returns false. Otherwise the
            // cached rows are shown as they are.
            if (!isFresh)
                handler.sendEmptyMessage(REFRESH_START);
        } else {
            hasLocalData = false;
            // With nothing cached, the server is asked only if there are notice IDs to send.
            // Otherwise the empty placeholder shows.
            if (!TextUtils.isEmpty(uidList)) {
                handler.sendEmptyMessage(REFRESH_START);
            } else {
                showEmptyState();
            }
        }

    }

    /**
     * 设置ListView的可滚动状态
     * 设置控件默认状态
     */
    private void setupListView() {
        listView.setFastScrollEnabled(true);
        listView.setSelector(R.color.transparent);
        listView.setVerticalScrollBarEnabled(true);
        titleView.setText(R.string.contacts_header_new);
    }

    /**
     * 构建以“xx,xx,xx"的列表样式的uidlist
     */
    private String buildUidList(final List<MessageNotice> notices) {
        final StringBuffer buffer = new StringBuffer();
        boolean isFirst = true;
        // Commas go between items only, so n notices give n-1 commas. The ct of each notice is
        // logged.
        for (final MessageNotice notice : notices) {
            AppUtils.log("NewContactsActivity", "content = " + notice.ct);

            if (isFirst) {
                buffer.append(notice.pid);
                isFirst = false;
            } else {
                buffer.append(",");
                buffer.append(notice.pid);
            }

        }

        return buffer.toString();
    }

    /**
     * 请求服务器联系人信息，后台更新
     */
    private void requestContacts() {
        // state is the receiver of equals, so it must not be null. When it matches the checked
        // value, handleInvalidState runs and no request is sent.
        if (AppConfig.state.equals("-158")) {
            AppUtils.handleInvalidState(this);
        } else {
            final Map<String, String> params = new HashMap<String, String>();
            params.put("uid_arr", uidList);
            // my_uid is left out when there is no current user. uid_arr is always sent, even when
            // empty.
            if (AppConfig.currentUser != null) {
                params.put("my_uid", AppConfig.currentUser.uid);
            }
            httpHelper.request("http://www.contacts.example/soft.php/soft/api/get_contact_new?d=android&ver=3.6&sign=", params, httpCallback, true, false);
        }

    }

    /**
     * 显示联系人内容
     */
    private void showContentView() {
        findViewById(R.id.llListMain).setVisibility(View.VISIBLE);
        emptyState.hide();
    }

    /**
     * 显示“空数据”的Placeholder
     */
    private void showEmptyState() {

        final Resources res = getResources();
        // Falls back to the list when contacts already holds rows, so an empty reply after cached
        // data still shows the rows.
        if (contacts.size() == 0) {
            emptyState.showEmpty(res.getString(R.string.new_contacts_null), null);
        } else {
            showContentView();
        }
    }

    /**
     * 显示“无网络”的Placeholder
     */
    private void showNoNetwork() {
        // A full placeholder shows only when there is nothing to display. With rows present, an
        // alert appears over the list instead.
        if (contacts.size() == 0) {
            emptyState.showNoNetwork(null);
        } else {
            AlertUtil.show(this, R.string.no_network, alertLayout);
        }
        handler.sendEmptyMessageDelayed(REFRESH_STOP, 1000);
    }

    /**
     * 显示“网络失败”的Placeholder
     */
    private void showNetworkError() {
        if (contacts.size() == 0) {
            emptyState.showError(new EmptyStateView.OnRetryListener() {

                @Override
                public void onRetry() {
                    // Retrying shows the indicator and requests again, the same steps
                    // REFRESH_START takes.
                    refreshLayout.setRefreshing(true);
                    onRefreshStarted(null);
                }

            }, null);
        } else {
            AlertUtil.show(this, R.string.network_error, alertLayout);
        }
        handler.sendEmptyMessageDelayed(REFRESH_STOP, 1000);
    }

    /**
     * 保存最新的联系人数据
     */
    private void saveContacts(final NewContacts newContacts) {
        final MessageDao dao = MessageDao.getInstance(this);
        // hasLocalData is set in loadLocalContacts and after the first save. It decides whether
        // this user's stored record is updated or created.
        if (hasLocalData) {
            dao.updateNewContacts(AppConfig.currentUser.uid, uidList, newContacts);
        } else {
            dao.saveNewContacts(AppConfig.currentUser.uid, uidList, newContacts);
            // Later successful refreshes in this activity then update the record instead of saving
            // a second one.
            hasLocalData = true;
        }
    }

    /**
     * 初始化Adapter
     */
    private void setupAdapter() {
        // The adapter gets the same notice and contact lists this activity refills.
        adapter = new ContactsListAdapter(this, notices, contacts, alertLayout);
        listView.setAdapter(adapter);
    }

    private void setupRefresh() {
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
        // Only the list view starts a pull, and the listener is this activity, so a pull ends in
        // onRefreshStarted.
        ActionBarPullToRefresh.from(this).theseChildrenArePullable(listView).listener(this).setup(refreshLayout);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onEventEnd(this, "XAB", "新加");
        Analytics.onPageEnd(this, "NewContactsActivity");
        // Stops the indicator and removes a queued REFRESH_START, so no request begins while
        // paused. REFRESH_STOP and REFRESH_ADAPTER messages may still arrive.
        stopRefreshing(true);
        handler.removeMessages(REFRESH_START);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // Closes on key release and still passes the event on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppUtils.closeActivity(this);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                AppUtils.closeActivity(this);
                break;
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        // Both the pull gesture and the handler's REFRESH_START end up here.
        requestContacts();
    }

    /**
     * 停止刷新状态
     */
    public void stopRefreshing(boolean closeRefreshDialog) {
        refreshLayout.b();
    }

    @Override
    public void initVariables() {
    }

    @Override
    public void initViews() {
        listView = (ListView) findViewById(R.id.lvContacts);
        titleView = (TextView) findViewById(R.id.tvTitle);
        unreadView = (TextView) findViewById(R.id.tvTitleUnReadNum);
        alertLayout = (LinearLayout) findViewById(R.id.llAlert);
        emptyState = new EmptyStateView(this, alertLayout, -1);
        // 设置refresh layout
        setupRefresh();
    }

    @Override
    public void initData() {
        // The adapter must exist before loadLocalContacts, which calls notifyDataSetChanged on it.
        // httpHelper must exist before any queued REFRESH_START is handled.
        setupListView();
        httpHelper = new HttpRequester(this);
        httpHelper.setAlertLayout(alertLayout);
        listView.setVerticalScrollBarEnabled(true);
        setupAdapter();
        loadLocalContacts();
    }

    @Override
    public void setListeners() {
        findViewById(R.id.ivBack).setOnClickListener(this);
    }

}
