/*
 * Drives the contacts ("peer") tab. It shows a login prompt when no user is set; otherwise it
 * shows a grouped contact list that the user can pull to refresh and narrow with a search box.
 * Contacts fetched from the server go through a delayed Handler chain and are then written to
 * MessageStore, keyed by the current uid. MessageStore is the copy that later reloads read back,
 * so the field contactsData is replaced from several places: the network callback, the handler,
 * reloadContactsData, loadContactsFromCache and setupAdapter. initData runs in onCreate and needs
 * the hosting activity to be a MainActivity. initView2 must bind views before anything else
 * touches them and must add list headers before the adapter is set; refreshes can also come from
 * EventBus, onResume or the new-contacts badge listener.
 */
package com.pelrirex.xunjia.common.peer_new;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.account.LoginActivity;
import com.pelrirex.xunjia.common.app.BaseTabFragment;
import com.pelrirex.xunjia.common.app.MainActivity;
import com.pelrirex.xunjia.common.appcenter.touristcircle.NewsActivity;
import com.pelrirex.xunjia.common.frame.analytics.AnalyticsUtils;
import com.pelrirex.xunjia.common.frame.customviews.PinnedExpandableListView;
import com.pelrirex.xunjia.common.frame.http.ApiRequestHelper;
import com.pelrirex.xunjia.common.frame.http.HttpRequester;
import com.pelrirex.xunjia.common.frame.loading.AppPrefs;
import com.pelrirex.xunjia.common.frame.ui.entities.GroupItem;
import com.pelrirex.xunjia.common.frame.ui.webview.CommonWebViewActivity;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.DBControl;
import com.pelrirex.xunjia.common.frame.utils.ScreenSize;
import com.pelrirex.xunjia.common.frame.utils.ToastHelper;
import com.pelrirex.xunjia.common.frame.utils.check.ValueChecker;
import com.pelrirex.xunjia.common.message.PublishGroupMsgActivity;
import com.pelrirex.xunjia.common.message_new.db.MessageStore;
import com.pelrirex.xunjia.common.mine.OtherHomePageActivity;
import com.pelrirex.xunjia.common.peer.contacts.ContactViewHolder;
import com.pelrirex.xunjia.common.peer.contacts.NewContactsActivity;
import com.pelrirex.xunjia.common.peer.contacts.SearchContactsActivity;
import com.pelrirex.xunjia.common.peer.contacts.entities.ContactInfo;
import com.pelrirex.xunjia.common.peer.contacts.entities.Contacts;
import com.pelrirex.xunjia.common.peer.contacts.entities.ContactsData;
import com.pelrirex.xunjia.common.peer_new.model.OpenStatisticsInfor;
import com.pelrirex.xunjia.common.peer_new.ui.ManageGroupActivity;
import com.pelrirex.xunjia.common.peer_new.widget.ContactsCache;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;

/**
 * Also serves as the click listener for the login entry, the title-bar right button and the search
 * clear icon, all wired in bindListeners.
 */
public class MainPeerFragment extends BaseTabFragment implements View.OnClickListener {
    /**
     * 显示搜索到和过滤的联系人
     */
    private ListView filterListView;
    /**
     * 标题栏的标题
     */
    private TextView titleText;
    /**
     * 标题栏的返回按钮
     */
    private ImageView backImage;
    /**
     * 标题栏的右按钮
     */
    private Button rightButton;

    /**
     * 将服务器端返回的联系人用ContactsInfo对象保存在List中
     */
    private ContactsData contactsData;
    /**
     * 联系人分组列表
     */
    private PinnedExpandableListView contactsListView;
    /**
     * 联系人列表的适配器
     */
    private ContactsAdapter contactsAdapter;
    /**
     * 未登录时的提示文字
     */
    private TextView warnLoginText;
    /**
     * 放置联系通讯录顶部的搜索框的父布局
     */
    private RelativeLayout searchLayout;
    /**
     * 未登录时显示此布局
     */
    private RelativeLayout loginFirstLayout;
    /**
     * 已经登录时显示此布局
     */
    private LinearLayout contactsLoginLayout;
    /**
     * 登录布局中的登录按钮
     */
    private LinearLayout loginLayout;
    /**
     * 主布局
     */
    private RelativeLayout mainLayout;
    /**
     * 搜索框
     */
    private EditText searchEditText;
    /**
     * 搜索框的清除按钮
     */
    private ImageView clearImage;
    /**
     * 新的同行按钮右角的小红点
     */
    private TextView newContactsNumText;

    /**
     * 上一次登录用户的user_id
     */
    private String currentUid;
    /**
     * HTTP请求的封装类
     */
    private HttpRequester httpRequester;

    /**
     * Obtained in initData and used only to inflate the two list header layouts.
     */
    private LayoutInflater mInflater;

    /**
     * Shared cache instance; this class stores and reads only the opening statistics, under the
     * key "statistics".
     */
    private ContactsCache contactsCache;

    /**
     * Lives inside the toolbar header, so it stays null until addToolbarHeader has run; the
     * statistics paths in initView2 and handler case 66 write to it.
     */
    private TextView downloadText;

    /**
     * Written by statisticsCallback and read later by handler case 66, which runs one second after
     * the response.
     */
    private OpenStatisticsInfor openStatistics;

    /**
     * Set only by startRefresh and cleared in handler case 1, so the "refreshed" toast appears for
     * pull, event or onResume refreshes, but not for the first request made in initView2.
     */
    private boolean pendingRefresh = false;

    /**
     * 下拉刷新的布局
     */
    private PullToRefreshLayout refreshLayout;

    /**
     * 搜索框输入文本变化时触发
     */
    TextWatcher searchTextWatcher = new TextWatcher() {
        // Any non-empty text swaps the grouped list for the flat filter list, and the filter is
        // rebuilt from the full contact list on every change. Whitespace-only text counts as
        // non-empty here but is trimmed to "" in showFilterResults, where every contact matches;
        // typing a single space therefore lists everyone.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!TextUtils.isEmpty(s)) {
                filterListView.setVisibility(View.VISIBLE);
                contactsListView.setVisibility(View.GONE);
				/*遍历整个List<ContactsInfo>找到对应的联系人保存到List<ContactsInfo>中
				 *再由一个Adapter对象引用这个联系人列表
				 */
                if (contactsData != null) {
                    AnalyticsUtils.onEventWithLabel(getActivity(), "tPeer", "搜索框");
                    showFilterResults();
                }
                clearImage.setVisibility(View.VISIBLE);
            } else {
                // Clearing the text, for example through the clear icon, also hides the keyboard
                // and brings back the grouped list; the old filter adapter is left in place and
                // hidden.
                clearImage.setVisibility(View.GONE);
                CommUtil.hideKeyboard(getActivity(), searchEditText);
                filterListView.setVisibility(View.GONE);
                contactsListView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Handles only success; network, parse, business and service errors are ignored, so the
     * statistics text is simply not set in those cases.
     */
    private ApiRequestHelper.ApiCallback statisticsCallback = new ApiRequestHelper.ApiCallback() {
        @Override
        public void onSuccess(String response_string) {
            CommUtil.logDebug("peer open download", "response_json_string === " + response_string);
            openStatistics = CommUtil.fromJson(response_string, OpenStatisticsInfor.class);
            // Caching the parsed object lets the next initView2 show it without a request; the
            // third argument is 60 * 60 * 24 = 86400.
            contactsCache.put("statistics", openStatistics, 60 * 60 * 24);
            // The view update is posted as message 66 with a 1000 ms delay instead of being done
            // directly in the callback.
            handler.sendEmptyMessageDelayed(66, 1000);
        }

        @Override
        public void onNoNetwork() {

        }

        @Override
        public void onParseError(Exception e) {

        }

        @Override
        public void onBusinessError(int errorCode) {

        }

        @Override
        public void onServiceError(int errorCode) {

        }
    };

    /**
     * Like the statistics callback, only onSuccess does anything; failures leave the current list
     * and any running refresh indicator as they are.
     */
    private ApiRequestHelper.ApiCallback contactsCallback = new ApiRequestHelper.ApiCallback() {
        @Override
        public void onSuccess(String response_string) {
            CommUtil.logDebug("MainPeerFragment", "response_json_string === " + response_string);
            Contacts contacts = CommUtil.fromJson(response_string, Contacts.class);
            // The field is set at once, so search works on the new data even before the delayed
            // handler messages arrive.
            contactsData = contacts.data;
            // The data also travels as the message object so that handler case 1 can restore it.
            // Example: a response at time t stops the indicator at t+1000 ms, and the list is
            // updated from the object at t+1200 ms.
            handler.sendMessageDelayed(handler.obtainMessage(0, contacts.data), 1000);
        }

        @Override
        public void onNoNetwork() {

        }

        @Override
        public void onParseError(Exception e) {

        }

        @Override
        public void onBusinessError(int errorCode) {

        }

        @Override
        public void onServiceError(int errorCode) {

        }
    };

    /**
     * Carries the two-step contacts update (0 then 1) and the statistics display (66);
     * handleMessage runs on the looper of the thread that constructed the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Stops the pull indicator first, then schedules the list update 200 ms later with
                // the same data.
                case 0:
                    refreshLayout.setRefreshComplete();
                    handler.sendMessageDelayed(handler.obtainMessage(1, msg.obj), 200);

                    break;
                case 1:
                    // a count refresh in between (reloadContactsData) must not replace this response
                    if (msg.obj != null) contactsData = (ContactsData) msg.obj;
                    // The adapter always receives the field, which at this point holds either the
                    // response just restored or, when msg.obj was null, whatever the field already
                    // contained.
                    contactsAdapter.updateData(contactsData);
                    if (pendingRefresh) {
                        ToastHelper.showNormalToastRes(getActivity(), R.string.shop_refresh, mainLayout);
                    }
                    pendingRefresh = false;

                    MessageStore messageStore = MessageStore.getInstance(getActivity());
                    // Rows stored earlier for this uid are deleted first, so the two saves below
                    // leave just this response's groups and contacts in the store that
                    // reloadContactsData reads back.
                    if (!TextUtils.isEmpty(AppConfig.currentUser.uid) && messageStore.hasContactGroups(AppConfig.currentUser.uid)) {
                        messageStore.deleteContactInfos(AppConfig.currentUser.uid);
                        messageStore.deleteContactGroups(AppConfig.currentUser.uid);
                    }

                    // Saved under the current uid; loadContactsFromCache, reloadContactsData and
                    // initData all read or test this same per-uid data.
                    messageStore.saveContactGroups(contactsData.groupinfo, AppConfig.currentUser.uid);
                    messageStore.saveContacts(contactsData.list, AppConfig.currentUser.uid);

                    break;
                case 66:
                    downloadText.setVisibility(View.VISIBLE);
                    // Builds the header line from the two counts, for example 120 and 45 give
                    // "120同行,45次开通".
                    downloadText.setText(openStatistics.data.include_count + "同行," + openStatistics.data.download_count + "次开通");
                    break;
            }
        }
    };

    /**
     * Registering with EventBus here is what lets onEventMainThread receive refresh requests; the
     * matching unregister is in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        EventBus.getDefault().register(this);
    }

    /**
     * Alias of the base class root view; bindViews looks up every control through it.
     */
    private View rootView4;

    /**
     * Order matters: bindViews must come first because every later step uses the views. addHeaders
     * must run before setupAdapter, because a ListView takes header views only before its adapter
     * is set. requestContacts can come before setupAdapter, which resets contactsData to an empty
     * object, because the response arrives later and is restored from the message object.
     */
    @Override
    public void initView2() {
        rootView4 = rootView;
        bindViews();
        bindListeners();

        AppPrefs.saveNotificationState(getActivity(), 2, 0);
        // Gives the requester the main layout as its container for both the contacts and the
        // statistics requests.
        httpRequester.setContainer(mainLayout);

        setupTitleBar();

        //请求最新的联系人信息并保存，然后创建Adapter负责管理这些联系人信息并显示
        updateCurrentUid();

        CommUtil.logDebug("MainPeerFragment", "initView() -> refreshData();=======");

        requestContacts();
        addHeaders();
        setupAdapter();

        // A cached statistics object is shown directly; only when the cache returns null is a
        // fresh request sent, whose result goes through statisticsCallback and message 66.
        if (contactsCache.get("statistics") != null) {
            CommUtil.logDebug("cahe", "statistics cahe is");

            OpenStatisticsInfor cachedStatistics = (OpenStatisticsInfor) contactsCache.get("statistics");
            downloadText.setVisibility(View.VISIBLE);
            downloadText.setText(cachedStatistics.data.include_count + "同行，" + cachedStatistics.data.download_count + "次开通");
        } else {
            loadStatistics();
        }

    }

    /**
     * Runs from onCreate, before any view exists, so it only prepares helpers, registers the badge
     * listener and seeds MessageStore from offline data.
     */
    private void initData() {
        httpRequester = new HttpRequester(getActivity());
        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contactsCache = ContactsCache.getInstance(getActivity());

        ((MainActivity) getActivity()).setUiUpdateListener(new MainActivity.UiUpdateListener() {
            // Lets MainActivity trigger a badge recount; onPause clears this listener and onResume
            // registers it again.
            @Override
            public void onUiUpdate() {
                CommUtil.logDebug("MainPeerFragment", "received ---> updateNewContacts()");
                refreshNewContactsCount();
            }
        });

        //离线保存的联系人在消息库中尚无数据时写入消息库
        if (!ValueChecker.isEmpty(AppConfig.currentUser)) {
            // Contacts saved offline in DBControl are copied into MessageStore for this uid. This
            // happens only when the offline copy has data and MessageStore has nothing yet, so
            // existing stored contacts are never overwritten here.
            DBControl dbControl = DBControl.getInstance(getActivity());
            Contacts contacts = null;
            // Reading the offline copy can throw IOException or ClassNotFoundException; either
            // leaves contacts null, and the copy step below is skipped.
            try {
                contacts =
                        dbControl.getOfflineContacts(ValueChecker.nullToEmpty(AppConfig.currentUser.uid));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            if (!ValueChecker.isEmpty(contacts)) {
                MessageStore messageStore = MessageStore.getInstance(getActivity());
                ContactsData contactsData =
                        messageStore.getContactsData(ValueChecker.nullToEmpty(AppConfig.currentUser.uid));
                // Contacts and groups are saved separately, each only if its own list is
                // non-empty, so an offline copy with groups but no contacts still stores its
                // groups.
                if (ValueChecker.isNoneEmpty(contacts) && ValueChecker.isNoneEmpty(contacts.data) && ValueChecker.isEmpty(contactsData)) {
                    if (!ValueChecker.isEmpty(contacts.data.list)) {
                        messageStore.saveContacts(contacts.data.list, AppConfig.currentUser.uid);
                    }
                    if (!ValueChecker.isEmpty(contacts.data.groupinfo)) {
                        messageStore.saveContactGroups(contacts.data.groupinfo, AppConfig.currentUser.uid);
                    }
                }
            }
        }
    }


    /**
     * Delegates inflation of the contacts layout to the base class helper, passing true as its
     * last argument.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.createView(inflater, container,
                R.layout.activity_contacts_list, true);
    }

    /**
     * Each resume re-registers the badge listener removed in onPause and checks for a user switch.
     * It also consumes AppConfig.needRefreshContacts once, resetting it so the next resume does
     * not refresh again.
     */
    @Override
    public void onResume() {
        super.onResume();

        AnalyticsUtils.onPageStart(getActivity(), "ContactsActivity");
        AnalyticsUtils.onEventStart(getActivity(), "XAB", "人脉");
        ((MainActivity) getActivity()).setUiUpdateListener(new MainActivity.UiUpdateListener() {
            @Override
            public void onUiUpdate() {
                CommUtil.logDebug("MainPeerFragment", "received ---> updateNewContacts()");
                refreshNewContactsCount();
            }
        });
        checkUserChanged();

        if (AppConfig.needRefreshContacts) {
            CommUtil.logDebug("MainPeerFragment", "onResume() -> refreshData();");
            startRefresh();
            AppConfig.needRefreshContacts = false;
        }
    }

    /**
     * 刷新主界面小红点上未读的新同行的数目
     */
    private void refreshNewContactsCount() {
        // The new-contacts count is read from DBControl on a background thread; the badge update
        // and the reload from MessageStore are then posted to the UI thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                final int new_contacts =
                        DBControl.getInstance(getActivity()).getNewContactsMsgNum(
                                ValueChecker.nullToEmpty(AppConfig.currentUser.uid));
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommUtil.logDebug("MainPeerFragment", "new_contacts = " + new_contacts);
                        // Example: a count of 3 shows the badge with "3"; a count of 0 makes it
                        // INVISIBLE, which keeps its space in the header layout.
                        if (new_contacts > 0) {
                            newContactsNumText.setVisibility(View.VISIBLE);
                            newContactsNumText.setText(new_contacts + "");
                        } else {
                            newContactsNumText.setVisibility(View.INVISIBLE);
                        }

                        reloadContactsData();
                    }
                });

            }
        }).start();

    }

    /**
     * 更新最新的登录用户的id
     */
    private void updateCurrentUid() {
        // Falls back to "" when there is no user, so checkUserChanged can call equals on
        // currentUid after initView2 has set it.
        if (!ValueChecker.isEmpty(AppConfig.currentUser)) {
            currentUid = AppConfig.currentUser.uid;
        } else {
            currentUid = "";
        }
    }

    /**
     * 根据是否已经登录更新界面
     */
    private void updateLoginState() {
        // A logged-in user gets the contacts layout, filled from MessageStore or, if that is
        // empty, from a network refresh; otherwise only the login prompt is shown.
        if (!ValueChecker.isEmpty(AppConfig.currentUser)) {
            loginFirstLayout.setVisibility(View.GONE);
            contactsLoginLayout.setVisibility(View.VISIBLE);
            loadContactsFromCache();
        } else {
            loginFirstLayout.setVisibility(View.VISIBLE);
            contactsLoginLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the stored data for the current uid; an empty result starts a network refresh with the
     * indicator and toast, and a non-empty one replaces the field and redraws the adapter.
     */
    private void loadContactsFromCache() {
        MessageStore messageStore = MessageStore.getInstance(getActivity());

        ContactsData contactsData = messageStore.getContactsData(AppConfig.currentUser.uid);
        CommUtil.logError("MainPeerFragment", "------->>>>" + contactsData.list.size());

        if (ValueChecker.isEmpty(contactsData)) {
            CommUtil.logDebug("MainPeerFragment", "initContactsData() -> refreshData();=======");
            startRefresh();
        } else {
            this.contactsData = contactsData;
            contactsAdapter.updateData(this.contactsData);
        }
    }

    /**
     * 检查当前的登录用户id是否发生变化
     */
    private void checkUserChanged() {
        // Nothing happens while AppConfig.currentUser is null. Example: currentUid "" and a login
        // as "123" make the uids differ, so the uid is recorded and the screen is rebuilt for the
        // new user; with the same uid only the badge and the stored list are refreshed.
        if (AppConfig.currentUser != null) {
            String loginUid = AppConfig.currentUser.uid;
            if (!currentUid.equals(loginUid)) {
                updateCurrentUid();
                updateLoginState();
            } else {
                refreshNewContactsCount();
            }
        }
    }

    /**
     * Each expand or collapse records the new state in the matching group item and then reloads
     * contactsData from MessageStore, replacing the object whose item was just changed.
     */
    private void bindListeners() {
        loginLayout.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        clearImage.setOnClickListener(this);
        searchEditText.addTextChangedListener(searchTextWatcher);

        contactsListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int position) {
                CommUtil.logInfo("MainPeerFragment", "onGroupCollapse position =  " + position);
                contactsData.groupinfo.get(position).isOpen = false;
                reloadContactsData();
            }
        });

        contactsListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int position) {
                CommUtil.logInfo("MainPeerFragment", "onGroupExpand position =  " + position);
                contactsData.groupinfo.get(position).isOpen = true;
                reloadContactsData();
            }
        });

        // Only active when a user is set. When the search box has focus, the first ACTION_DOWN
        // just hides the keyboard and consumes the touch; ACTION_UP calls performClick. Every
        // other case returns false so the event continues.
        mainLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CommUtil.logDebug("MainPeerFragment", "rlMain onTouch" + event.getAction() + searchEditText.isFocused());
                if (AppConfig.currentUser == null) return false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        if (searchEditText.isFocused()) {
                            CommUtil.hideKeyboard(getActivity(), searchEditText);
                            return true;
                        }
                    }
                    break;

                    case MotionEvent.ACTION_UP: {
                        v.performClick();
                    }
                    break;
                }
                return false;
            }
        });

        // The child position is turned into a contact by rebuilding that group's members in
        // contactsData.list order. This only finds the tapped row if the adapter orders a group's
        // children the same way.
        contactsListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                GroupItem groupItem = contactsData.groupinfo.get(groupPosition);

                CommUtil.logDebug("click gid", groupItem.gid);
                List<ContactInfo> list = getContactsByGroup(groupItem.gid);
                ContactInfo contactInfo = list.get(childPosition);

                AnalyticsUtils.onEventWithLabel(getActivity(), "tPeerDetail", "查看资料");
                openContactDetail(contactInfo.uid, (ContactViewHolder) v.getTag(), contactInfo.name);

                // Returning false leaves the click unconsumed by this listener.
                return false;
            }
        });

    }

    /**
     * Collects every contact whose group list contains gid, keeping list order. A contact in
     * groups "a" and "b" appears in both results, and the break stops it from being added twice if
     * its group list repeats "a".
     */
    private List<ContactInfo> getContactsByGroup(String gid) {
        List<String> groups = null;
        List<ContactInfo> datas = new ArrayList<>();

        for (ContactInfo contactsInfo : contactsData.list) {
            groups = contactsInfo.group;
            for (String searchgid : groups) {
                if (searchgid.equals(gid)) {
                    datas.add(contactsInfo);
                    break;
                }
            }
        }

        return datas;
    }

    /**
     * 打开联系人的主页
     */
    private void openContactDetail(String c_uid, ContactViewHolder holder, String c_name) {
        // The target page is built from the contact uid alone.
        Intent intent = OtherHomePageActivity.createIntent(getActivity(), c_uid);
        CommUtil.startActivityWithAnim(getActivity(), intent);
    }

    @Override
    public void onPause() {
        super.onPause();

        AnalyticsUtils.onEventEnd(getActivity(), "XAB", "人脉");
        AnalyticsUtils.onPageEnd(getActivity(), "ContactsActivity");

        // The listener registered in initData and onResume is removed here, so new-contact refresh
        // calls stop while the tab is paused.
        completeRefresh(true);
        ((MainActivity) getActivity()).setUiUpdateListener(null);
    }

    /**
     * 过滤出找到的搜索结果并显示
     */
    private void showFilterResults() {
        //过滤联系人列表中的数据
        List<ContactInfo> datas = filterContacts(searchEditText.getText().toString().trim());
        //初始化联系人列表适配器
        ContactListAdapter contactListAdapter = new ContactListAdapter(getActivity(), datas, contactsData);
        // A new adapter is made on every text change, built from the trimmed search text and the
        // current contactsData.
        filterListView.setAdapter(contactListAdapter);
    }

    /**
     * 联系人界面标题栏设置
     */
    private void setupTitleBar() {
        // The title bar has no back arrow here; its right button opens the group-message screen
        // through onClick.
        backImage.setVisibility(View.GONE);
        titleText.setText(R.string.tab_name_peer);
        rightButton.setBackgroundResource(R.drawable.transparent);
        rightButton.setTextColor(getResources().getColor(R.color.action_button_text));
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(getString(R.string.btn_message_send));

        int padding = CommUtil.dpToPx(getActivity(), 10.0F);
        // Padding is 10 dp converted to pixels on the left, top and bottom, and 0 on the right.
        rightButton.setPadding(padding, padding, 0, padding);

        contactsListView.setFastScrollEnabled(false);
        contactsListView.setDivider(null);
        contactsListView.setSelector(R.drawable.item_click);

        warnLoginText.setText(R.string.dlg_login_warn_title_warn_contacts);
    }

    private void loadStatistics() {
        // The statistics request takes no parameters, so null is passed for the map.
        httpRequester.request(ApiUrls.baseUrl + ApiUrls.openStatisticsPath, null, statisticsCallback, true, false);
    }

    private void requestContacts() {
        // When AppConfig.userId equals "-158", no request is sent and
        // AppUtils.handleInvalidSession runs instead.
        if (AppConfig.userId.equals("-158")) {
            AppUtils.handleInvalidSession(getActivity());
        } else {
            Map<String, String> map = new HashMap<>();
            // The uid parameter is added only when a user is set; otherwise the request goes out
            // with an empty map.
            if (AppConfig.currentUser != null) {
                map.put("uid", AppConfig.currentUser.uid);
            }
            httpRequester.request(ApiUrls.baseUrl + ApiUrls.contactsPath, map, contactsCallback, true, false);
        }
    }

    /**
     * 过滤ContactsData中的数据，保存到list中
     */
    private List<ContactInfo> filterContacts(String searchText) {
        // Returns an empty list when contactsData is null; otherwise it keeps every contact that
        // matchesContact accepts, in list order.
        List<ContactInfo> list = new ArrayList<>();
        //遍历ContactsInfo的所有数据找到对应的联系人
        if (contactsData != null) {
            for (ContactInfo contactsInfo : contactsData.list) {
                if (matchesContact(contactsInfo, searchText)) {
                    list.add(contactsInfo);
                }
            }
        }

        return list;
    }

    /**
     * Matching uses String.contains, which is case-sensitive and checks substrings. The fields are
     * tried in order and stop at the first hit, so "138" matches a contact whose cellphone is
     * "13800000000".
     */
    private boolean matchesContact(ContactInfo contactsInfo, String searchText) {
        boolean matched = contactsInfo.name.contains(searchText)
                || contactsInfo.company.contains(searchText)
                || contactsInfo.position.contains(searchText)
                || contactsInfo.busi_type.contains(searchText)
                || contactsInfo.cellphone.contains(searchText)
                || containsText(contactsInfo.telphone, searchText);
        return matched;
    }

    /**
     * Checks every number without stopping early and returns true if any one contains the text; an
     * empty list gives false.
     */
    private boolean containsText(List<String> telphones, String searchText) {
        boolean containsText = false;
        for (String telphone : telphones) {
            containsText = telphone.contains(searchText) ? true : containsText;
        }
        return containsText;
    }

    /**
     * Makes the stored per-uid data the current contactsData, replacing whatever the last response
     * or cache load put there. Handler case 1 restores its own data from the message object so
     * this reload cannot overwrite it.
     */
    private void reloadContactsData() {
        MessageStore messageStore = MessageStore.getInstance(getActivity());
        ContactsData contactsData = messageStore.getContactsData(AppConfig.currentUser.uid);
        CommUtil.logError("MainPeerFragment", "-------->>>>>" + new Gson().toJson(contactsData));
        this.contactsData = contactsData;
        // The adapter can still be null when this runs before setupAdapter, for example from the
        // badge listener registered in initData.
        if (contactsAdapter != null) {
            contactsAdapter.updateData(this.contactsData);
        }
    }

    /**
     * 在ListView上方添加两个Header即工具条跟分组条
     */
    private void addHeaders() {
        CommUtil.logDebug("MainPeerFragment", "elvBannerContents.getHeaderViewsCount() = " + contactsListView.getHeaderViewsCount());
        // The header count guard keeps a second initView2 on the same list from adding the toolbar
        // and group headers twice; the toolbar is added first so it sits above the group bar.
        if (contactsListView.getHeaderViewsCount() == 0) {
            addToolbarHeader();
            addGroupHeader();
        }
    }

    /**
     * 在ListView加入工具条
     */
    private void addToolbarHeader() {
        // Besides adding the header, this assigns newContactsNumText and downloadText, which
        // refreshNewContactsCount and the statistics code write to later.
        CommUtil.logDebug("MainPeerFragment", "addHeaderToolbar");
        View header = mInflater.inflate(R.layout.header_peer_new, null);
        contactsListView.addHeaderView(header);

        newContactsNumText = (TextView) header.findViewById(R.id.tvHeaderNewContactsNum);
        downloadText = (TextView) header.findViewById(R.id.tvPeerDownLoad);

        final ImageView tipImage = (ImageView) header.findViewById(R.id.ivTip);

        // The tip icon shows until the user opens the catalog once; the flag is stored per uid, so
        // each account sees it once.
        if (!AppPrefs.isTravelAgentCatalogTip(getActivity(), AppConfig.currentUser.uid)) {
            tipImage.setVisibility(View.VISIBLE);
        } else {
            tipImage.setVisibility(View.INVISIBLE);
        }

        header.findViewById(R.id.llContactHeaderTrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.onEventWithLabel(getActivity(), "tPeer", "名录");
                AnalyticsUtils.onEventWithLabel(getActivity(), "tCatalog", "in");

                // Opening the catalog records the tip as seen, hides it, and hides MainActivity's
                // tab red dot when that view exists.
                AppPrefs.setTravelAgentCatalogTip(getActivity(), AppConfig.currentUser.uid);
                tipImage.setVisibility(View.INVISIBLE);
                if (((MainActivity) getActivity()).tabRedDot != null) {
                    ((MainActivity) getActivity()).tabRedDot.setVisibility(View.GONE);
                }
                ScreenSize.set(R.anim.slide_in_right, R.anim.alpha_out_left);
                startActivity(TravelAgentCatalogActivity.createIntent(getActivity()));
            }
        });

        //设置新同行管理界面的入口
        header.findViewById(R.id.llContactsHeaderNew).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsUtils.onEventWithLabel(getActivity(), "tPeer", "新同行");
                ScreenSize.set(R.anim.slide_in_right, R.anim.alpha_out_left);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out_left);
                final Intent intent = new Intent(getActivity(), NewContactsActivity.class);

                // Request code 1 makes onActivityResult recount the badge when the new-contacts
                // screen returns.
                startActivityForResult(intent, 1);
            }
        });

        //设置寻找更多同行的入口
        header.findViewById(R.id.llContactsHeaderSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.onEventWithLabel(getActivity(), "tPeer", "找同行");
                ScreenSize.set(R.anim.slide_in_right, R.anim.alpha_out_left);
                Intent intent = new Intent(getActivity(), SearchContactsActivity.class);
                startActivity(intent);
            }
        });

        //设置邀请同行的入口
        header.findViewById(R.id.llContactsHeaderInvite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.onEventWithLabel(getActivity(), "tInvitEntrance", "同行");
                CommonWebViewActivity.start2(getActivity(), ApiUrls.inviteUrl, true);
            }
        });

        //设置旅游界的入口
        header.findViewById(R.id.llTourismCircle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.onEventWithLabel(getActivity(), "tPeer", "旅游界");
                startActivity(new Intent(getActivity(), NewsActivity.class));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the new-contacts screen (request 1) is handled; the login screen started with
        // request 0 has no result handling here.
        if (requestCode == 1) {
            refreshNewContactsCount();
        }
    }

    /**
     * 在contactsListView中添加一个分组标题 分组选项框
     */
    private void addGroupHeader() {
        CommUtil.logDebug("MainPeerFragment", "addFenzuHeader");
        View header = mInflater.inflate(R.layout.header_contacts_fenzu_new, null);
        //点击此项后进入分组管理界面
        header.findViewById(R.id.tvGroupManage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The group list is read at click time, so the manage screen gets the groups of
                // whatever contactsData holds then.
                Intent intent = ManageGroupActivity.createIntent(getActivity(), contactsData.groupinfo);
                CommUtil.startActivityWithAnim(getActivity(), intent);
            }
        });

        contactsListView.addHeaderView(header);
    }

    /**
     * 初始化联系人列表的适配器
     */
    private void setupAdapter() {
        // Starts from an empty ContactsData so the adapter has data before the stored or network
        // contacts arrive.
        contactsData = new ContactsData();

        // The adapter is created and attached once; later calls only pass it the new data.
        if (contactsAdapter == null) {
            contactsAdapter = new ContactsAdapter(getActivity(), contactsData, contactsListView);
            CommUtil.logDebug("MainPeerFragment", "contactsAdapter = " + contactsAdapter);
            contactsListView.setAdapter(contactsAdapter);
            contactsListView.setGroupIndicator(null);
        } else {
            contactsAdapter.updateData(contactsData);
        }

        // Runs last, because loading the stored contacts needs the adapter created above.
        updateLoginState();
    }

    /**
     * 控件的初始化
     */
    private void bindViews() {
        titleText = (TextView) rootView4.findViewById(R.id.tvTitle);
        backImage = (ImageView) rootView4.findViewById(R.id.ivBack);
        rightButton = (Button) rootView4.findViewById(R.id.btnTitleRight);
        contactsListView = (PinnedExpandableListView) rootView4.findViewById(R.id.pelvContacts);
        warnLoginText = (TextView) rootView4.findViewById(R.id.tvWarnLoginFirst);
        searchLayout = (RelativeLayout) rootView4.findViewById(R.id.rlSearch);
        loginFirstLayout = (RelativeLayout) rootView4.findViewById(R.id.llLoginFirst);
        contactsLoginLayout = (LinearLayout) rootView4.findViewById(R.id.llContactsLogin);
        loginLayout = (LinearLayout) rootView4.findViewById(R.id.llLogin);
        mainLayout = (RelativeLayout) rootView4.findViewById(R.id.rlMain);
        searchEditText = (EditText) rootView4.findViewById(R.id.etContactsSearch);
        clearImage = (ImageView) rootView4.findViewById(R.id.ivClear);
        filterListView = (ListView) rootView4.findViewById(R.id.lvContactsFillter);
        refreshLayout = (PullToRefreshLayout) rootView4.findViewById(R.id.ptr_layout);
        // Only contactsListView is registered as pullable, so pulls on the filter list do not
        // start a refresh.
        ActionBarPullToRefresh.from(getActivity()).theseChildrenArePullable(contactsListView)
                .setup(refreshLayout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //该按钮一点击则将用户输入的搜索文字清除
            case R.id.ivClear:
                // Setting empty text fires the search watcher's empty branch, which restores the
                // grouped list and hides the keyboard.
                searchEditText.setText("");
                break;
            //打开群发消息界面
            case R.id.btnTitleRight:
                openPublishGroupMsg();
                break;
            case R.id.llLogin:
                ScreenSize.set(R.anim.slide_in_right, R.anim.alpha_out_left);
                // Opens login with type 1002 and request code 0.
                Intent intent = LoginActivity.createIntentWithType(getActivity(), 1002);
                startActivityForResult(intent, 0);
                break;
        }
    }

    /**
     * With checkWhite false and a refresh running, the request is sent again; with true it only
     * stops the indicator. When no refresh is running, both do nothing.
     */
    public void completeRefresh(boolean checkWhite) {
        if (!checkWhite && refreshLayout.isRefreshing()) {
            CommUtil.logDebug("MainPeerFragment", "onRefreshComplete() -> refreshData();=======");
            startRefresh();
        } else if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshComplete();
        }
    }

    /**
     * Shows the indicator and marks the refresh as pending, so handler case 1 shows the
     * "refreshed" toast and then clears the flag.
     */
    private void startRefresh() {
        refreshLayout.setRefreshing(true);
        pendingRefresh = true;
        requestContacts();
    }

    //打开群发消息界面
    private void openPublishGroupMsg() {
        // Starts the group-message screen with the shared transition helper.
        Intent intent = PublishGroupMsgActivity.createIntent(getActivity());
        CommUtil.startActivityWithAnim(getActivity(), intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called by EventBus on the main thread for any posted Map<String, String>; only a map whose
     * "key" entry equals "refresh" starts a refresh, and all others are ignored.
     */
    public void onEventMainThread(Map<String, String> map) {
        if (map != null && map.containsKey("key") && "refresh".equals(map.get("key"))) {
            CommUtil.logInfo("MainPeerFragment", "MainPeerFragment接收到消息开始刷新-------------------------------");
            startRefresh();
        }
    }
}
