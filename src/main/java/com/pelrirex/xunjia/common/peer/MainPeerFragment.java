/*
 * Shows a contacts tab that swaps between a login prompt and a grouped, expandable contact list,
 * depending on whether AppConfig.currentUser is set. The list is filled from a per-user database
 * cache if one exists. Otherwise it comes from a network request, whose parsed response goes
 * through a Handler in two delayed steps: first the pull-to-refresh spinner stops, then the data
 * is shown and written back to the cache. Typing in the search box hides the grouped list and
 * shows a flat list of contacts whose text fields contain the query. currentUserId, contactsData
 * and contacts are shared by these paths, and checkLoginChange in onResume needs initCurrentUserId
 * to have run already.
 */
package com.pelrirex.xunjia.common.peer;

import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.account.LoginActivity;
import com.pelrirex.xunjia.common.app.BaseTabFragment;
import com.pelrirex.xunjia.common.app.MainActivity;
import com.pelrirex.xunjia.common.frame.analytics.AnalyticsUtils;
import com.pelrirex.xunjia.common.frame.customviews.PinnedExpandableListView;
import com.pelrirex.xunjia.common.frame.http.ApiRequestHelper;
import com.pelrirex.xunjia.common.frame.http.HttpRequester;
import com.pelrirex.xunjia.common.frame.loading.AppPrefs;
import com.pelrirex.xunjia.common.frame.ui.entities.GroupItem;
import com.pelrirex.xunjia.common.frame.ui.webview.CommonWebViewActivity;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.AppLog;
import com.pelrirex.xunjia.common.frame.utils.DBControl;
import com.pelrirex.xunjia.common.frame.utils.ScreenSize;
import com.pelrirex.xunjia.common.frame.utils.ToastHelper;
import com.pelrirex.xunjia.common.message.PublishGroupMsgActivity;
import com.pelrirex.xunjia.common.message_new.db.MessageStore;
import com.pelrirex.xunjia.common.mine.OtherHomePageActivity;
import com.pelrirex.xunjia.common.peer.contacts.ContactViewHolder;
import com.pelrirex.xunjia.common.peer.contacts.ContactsAddByAddressActivity;
import com.pelrirex.xunjia.common.peer.contacts.ContactsAdapter;
import com.pelrirex.xunjia.common.peer.contacts.ContactsAdapter2;
import com.pelrirex.xunjia.common.peer.contacts.ContactsCountryActivity;
import com.pelrirex.xunjia.common.peer.contacts.NewContactsActivity;
import com.pelrirex.xunjia.common.peer.contacts.RecommendContactsActivity;
import com.pelrirex.xunjia.common.peer.contacts.SearchContactsActivity;
import com.pelrirex.xunjia.common.peer.contacts.entities.ContactInfo;
import com.pelrirex.xunjia.common.peer.contacts.entities.Contacts;
import com.pelrirex.xunjia.common.peer.contacts.entities.ContactsData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * 功能: 联系人列表.
 * 详细: 分 已登录 和 未登录 两个状态, 分别显示.
 */
public class MainPeerFragment extends BaseTabFragment implements OnClickListener {
    /**
     * 当前用户的id.
     */
    private String currentUserId;
    /**
     * 新联系人数量 角标.
     */
    private TextView newContactsNumText;
    /**
     * 请求帮助类.
     */
    private HttpRequester requestHelper;
    /**
     * 联系人列表.
     */
    private PinnedExpandableListView contactsList;
    /**
     * Flat result list shown in place of contactsList while the search box holds text. Each
     * keystroke gives it a new adapter.
     */
    private ListView filterList;
    /**
     * 标题 文字.
     */
    private TextView titleText;
    /**
     * 返回 按钮.
     */
    private ImageView backImage;
    /**
     * 标题栏右侧 按钮: 群发消息.
     */
    private Button rightButton;
    /**
     * 联系人适配器.
     */
    private ContactsAdapter contactsAdapter;
    /**
     * 请先登录 警告文字.
     */
    private TextView loginWarnText;
    /**
     * 搜索 布局.
     */
    private RelativeLayout searchLayout;
    /**
     * rootview的副本.
     */
    private View rootView3;
    /**
     * layoutInflater.
     */
    private LayoutInflater inflater;

    /**
     * 登录 按钮.
     */
    private LinearLayout loginButtonLayout;
    /**
     * 未登录时，显示.
     */
    private RelativeLayout loginFirstLayout;
    /**
     * 联系人 主布局, 登录后显示.
     */
    private LinearLayout contactsLoginLayout;
    /**
     * 顶层 主布局.
     */
    private RelativeLayout mainLayout;
    /**
     * 下拉刷新 布局.
     */
    private PullToRefreshLayout pullToRefresh;
    /**
     * 搜索栏.
     */
    private EditText searchEdit;
    /**
     * Visible only while the search box has text. Clicking it empties the box, and the watcher
     * then restores the grouped list.
     */
    private ImageView clearImage;
    /**
     * 是否需要弹出提示.
     */
    private boolean needRefresh = false;
    /**
     * 联系人信息实体.
     */
    private ContactsData contactsData;
    /**
     * Last parsed network response. It stays null until the first successful load, and searching
     * does nothing while it is null.
     */
    private Contacts contacts;

    public MainPeerFragment() {
        // contactsData is never null. initContactsAdapter() fills it with empty lists before the adapter first sees
        // it.
        contactsData = new ContactsData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initHelpers runs here, before any view work, because initView2 calls
        // requestHelper.setContainer and addHeaderToolbar inflates headers with the stored
        // inflater.
        p();
        initHelpers();
    }

    private void initHelpers() {
        requestHelper = new HttpRequester(getActivity());
        // 初始化布局填充器
        inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.createView(inflater, container, R.layout.activity_contacts_list, true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with onPageEnd and onEventEnd in onPause, so each visible period of the tab is
        // measured once.
        AnalyticsUtils.onPageStart(getActivity(), "ContactsActivity");
        AnalyticsUtils.onEventStart(getActivity(), "XAB", "人脉");
        // 检查登录用户是否改变
        checkLoginChange();

        // updateNewContacts() reads currentUser.uid on a background thread, so it runs only when someone is logged
        // in.
        if (AppConfig.currentUser != null) {
            updateNewContacts();
        }

        // The flag is cleared right after the reload starts, so each time it is set it causes
        // exactly one reload with spinner and toast.
        if (AppConfig.needRefreshContacts) { // 如果需要刷新联系人
            AppLog.logDebug("MainPeerFragment", "onResume() -> refreshData();");
            refreshData();
            AppConfig.needRefreshContacts = false;
        }

        // set ui refresh interface
        MainActivity mainActivity = (MainActivity) getActivity();
        // The listener is replaced on every resume and set to null in onPause, so MainActivity's
        // update signal only reaches this fragment while it is resumed.
        mainActivity.setUiUpdateListener(new MainActivity.UiUpdateListener() {
            @Override
            public void onUiUpdate() {
                AppLog.logDebug("MainPeerFragment",
                        "received ---> updateNewContacts()");
                updateNewContacts();
            }
        });
    }

    /**
     * 功能: 查询新联系人数量, 更新角标.
     */
    private void updateNewContacts() {
        // The Activity is captured once, so the background thread and the posted UI runnable both
        // use the same reference.
        final Activity activity = getActivity();
        // The database count runs off the UI thread. The badge update is posted back with
        // runOnUiThread, because views may only be changed on the UI thread.
        new Thread(new Runnable() {
            public void run() {
                // get new contacts
                final int newContacts = DBControl.getInstance(activity)
                        .getNewContactsMsgNum(AppConfig.currentUser.uid);

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        AppLog.logDebug("MainPeerFragment",
                                "new_contacts = " + newContacts);
                        // For example, a count of 3 shows the badge with text "3". A count of 0
                        // hides it as INVISIBLE, which keeps its space in the header.
                        if (newContacts > 0) {
                            newContactsNumText.setVisibility(View.VISIBLE);
                            newContactsNumText.setText("" + newContacts);
                        } else {
                            newContactsNumText.setVisibility(View.INVISIBLE);
                        }
                        // Redraws the list after the badge changes. It does nothing until
                        // initContactsAdapter has attached the adapter.
                        refreshContactsAdapter();
                    }
                });
            }
        }).start();
    }

    /**
     * 功能: 设置当前uid.
     */
    private void initCurrentUserId() {
        // The empty string stands for "logged out", the same encoding that checkLoginChange uses
        // for its comparison.
        if (AppConfig.currentUser != null) {
            currentUserId = AppConfig.currentUser.uid;
        } else {
            currentUserId = "";
        }
    }

    private void initLayout() {
        // initContactsData() reads currentUser.uid, so the cache is only loaded in the logged-in branch.
        if (AppConfig.currentUser != null) {
            loginFirstLayout.setVisibility(View.GONE);
            contactsLoginLayout.setVisibility(View.VISIBLE);
            initContactsData();
        } else {
            loginFirstLayout.setVisibility(View.VISIBLE);
            contactsLoginLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 功能: 从数据库读取 缓存数据.
     */
    private void initContactsData() {
        // 从数据库读取 缓存数据
        ContactsData cs = MessageStore.getInstance(getActivity())
                .getContactsData(AppConfig.currentUser.uid);
        // On a cache miss, refreshData starts a network load with the spinner showing and the
        // refresh toast armed.
        if (cs == null) { // 如果数据库 没有缓存
            AppLog.logDebug("MainPeerFragment", "initContactsData() -> refreshData();=======");
            refreshData();
        } else {
            // The cached object becomes the shared contactsData, so expand and collapse listeners
            // now write their isOpen flags into it.
            contactsData = cs; // 替换
            contactsAdapter.refreshData(contactsData);
        }
    }

    /**
     * 功能: View进入, 初始检查 登录更改 事件.
     */
    private void checkLoginChange() {
        String uid = (AppConfig.currentUser != null) ? AppConfig.currentUser.uid
                : "";
        // currentUserId must already be set by initCurrentUserId(), or equals throws. An empty string stands for
        // "logged out" in both places, so logging in, logging out or switching user all count as a
        // change.
        if (!currentUserId.equals(uid)) { // 登录状态 改变
            // initCurrentUserId() runs first, so the stored uid matches the layout that initLayout() chooses.
            initCurrentUserId(); // 初始化当前 uid
            initLayout(); // 初始化 fragment view的布局
        }
    }

    /**
     * Needs every view bound by initViews, otherwise these setters would hit null fields.
     */
    private void initListeners() {
        // 登录
        loginButtonLayout.setOnClickListener(this);
        // 按钮
        rightButton.setOnClickListener(this);
        // 清除搜索按钮
        clearImage.setOnClickListener(this);

        // 监听搜索栏 键盘输入
        searchEdit.addTextChangedListener(searchWatcher);

        // groupPosition is used directly as an index into contactsData.groupinfo, so the adapter's
        // group order must match that list.
        contactsList
                .setOnGroupCollapseListener(new OnGroupCollapseListener() {
                    @Override
                    public void onGroupCollapse(int groupPosition) {
                        AppLog.logVerbose("MainPeerFragment",
                                "onGroupCollapse position =  " + groupPosition);
                        // update isOpen
                        (contactsData.groupinfo.get(groupPosition)).isOpen = false;
                        refreshContactsAdapter();
                    }
                });

        // Mirrors the collapse listener: it records isOpen on the same GroupItem and redraws, so
        // the adapter can read the open state back from contactsData.
        contactsList.setOnGroupExpandListener(new OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                AppLog.logVerbose("MainPeerFragment",
                        "onGroupExpand position =  " + groupPosition);
                // update isOpen
                (contactsData.groupinfo.get(groupPosition)).isOpen = true;
                refreshContactsAdapter();
            }
        });

        // 空白处 点击
        mainLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                AppLog.logDebug("MainPeerFragment",
                        "rlMain onTouch" + event.getAction() + searchEdit.isFocused());
                // When no user is logged in, every touch falls through to return false and is left
                // for the views below.
                if (AppConfig.currentUser != null) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // 点到别的地方
                            if (searchEdit.isFocused()) {
                                AppLog.hideKeyboard(getActivity(),
                                        searchEdit);
                                return true;
                            }
                            break;
                        // Up events call performClick and then fall into default, so they still
                        // return false and are not consumed.
                        case MotionEvent.ACTION_UP:
                            view.performClick();
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        // 列表监听
        contactsList.setOnChildClickListener(new OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Rebuilds the clicked group's children the same way the list shows them. It takes
                // the group's gid, collects the contacts tagged with it, and then indexes that
                // list by childPosition.
                GroupItem gi = contactsData.groupinfo.get(groupPosition);
                String gid = gi.gid;
                List<ContactInfo> gcs = getContactsByGroup(gid);
                final ContactInfo ci = gcs.get(childPosition);

                AnalyticsUtils.onEventWithLabel(getActivity(),
                        "XABAt", "人脉进主页");
                // Opens the contact's home page by uid. Returning false leaves the click
                // unconsumed.
                openHomePage(ci.uid, (ContactViewHolder) v.getTag(), ci.name);
                return false;
            }
        });


    }


    /**
     * Keeps contactsData.list order. A contact tagged with several groups appears under each of
     * them. The break stops a duplicated gid in one contact from adding it twice: group ["a","a"]
     * adds the contact once for "a".
     */
    private List<ContactInfo> getContactsByGroup(String gid) {
        List<ContactInfo> gcs = new ArrayList<ContactInfo>();
        for (ContactInfo c : contactsData.list) {
            for (String s : c.group) {
                if (s.equals(gid)) {
                    gcs.add(c);
                    break;
                }
            }
        }
        return gcs;
    }

    /**
     * 功能: 打开联系人主页.
     */
    private void openHomePage(String user_id, ContactViewHolder holder,
                              String name) {
        // 跳转联系人动画
        AppLog.startActivityWithAnim(
                getActivity(),
                OtherHomePageActivity.createIntent(getActivity(),
                        user_id));
    }

    @Override
    public void onPause() {
        super.onPause();

        AnalyticsUtils.onEventEnd(getActivity(), "XAB", "人脉");
        AnalyticsUtils.onPageEnd(getActivity(), "ContactsActivity");
        // refresh
        onRefreshComplete2(true);
        // set ui refresh interface
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.setUiUpdateListener(null);
    }


    /**
     * 过滤条件改变时执行搜索.
     */
    private void applySearchFilter() {
        // The query is trimmed, so "  li " searches for "li". Whitespace-only input becomes "",
        // which every contains check matches, so the whole list is shown.
        String query = searchEdit.getText().toString().trim();
        List<ContactInfo> filterContacts = filterContacts(query);
        // A fresh ContactsAdapter2 is built from the matches plus the full response data each time
        // the text changes.
        ContactsAdapter2 ca = new ContactsAdapter2(getActivity(),
                filterContacts, contacts.data);
        filterList.setAdapter(ca);
    }

    /**
     * 设置title样式.
     */
    private void initTitle() {
        // navigation button
        backImage.setVisibility(View.GONE);
        // title
        titleText.setText(R.string.tab_name_peer);

        // The title button is styled as a text action: transparent background and 10 dp padding on
        // top, left and bottom, with none on the right.
        rightButton.setBackgroundResource(R.drawable.transparent);
        rightButton.setTextColor(getResources().getColor(R.color.action_button_text));
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(getString(R.string.btn_message_send));
        int padding = AppLog.dpToPx(getActivity(), 10.0f);
        // dpToPx turns the 10 dp value into pixels for this screen's density before it is applied.
        rightButton.setPadding(padding, padding, 0, padding);
        contactsList.setFastScrollEnabled(false);
        contactsList.setDivider(null);
        contactsList.setSelector(R.drawable.item_click);
        loginWarnText.setText(R.string.dlg_login_warn_title_warn_contacts);
    }

    @Override
    public void initView2() {
        // initViews looks up every view through rootView3, so it is set from the base class
        // rootView first.
        rootView3 = rootView;
        // Views must be bound before initListeners() attaches listeners and before setContainer and initTitle() use
        // them.
        initViews();
        initListeners();
        // 清除联系人角标
        AppPrefs.saveNotificationState(getActivity(), 2, 0);
        // data
        requestHelper.setContainer(mainLayout);
        initTitle();
        // initCurrentUserId() runs before onResume calls checkLoginChange(), so the first comparison there has a uid to compare
        // against.
        initCurrentUserId();
        // 从网络更新数据
        AppLog.logDebug("MainPeerFragment", "initView() -> refreshData();=======");
        // A load started here does not set needRefresh or show the spinner, so its success shows
        // no toast.
        requestContacts();
        // Headers are added before initContactsAdapter() sets the adapter, because ListView on older Android rejects
        // addHeaderView after setAdapter.
        initHeaders();
        initContactsAdapter();
    }

    private void initHeaders() {
        addHeaders();
    }

    @Override
    public void afterInit() {
        // Picks the login or contacts layout for the current user. When logged in, this also loads
        // the cached contacts.
        initLayout();
    }

    /**
     * 功能: 从网络获取数据.
     */
    private void requestContacts() {
        // When AppConfig.userId equals this value, no request is sent and only getAppVersionName
        // runs. userId must be non-null here, since equals is called on it.
        if (AppConfig.userId.equals("-158")) {
            AppLog.getAppVersionName(getActivity());
        } else {
            Map<String, String> params = new HashMap<String, String>();
            // With no logged-in user the uid parameter is left out, and the request is sent
            // without it.
            if (AppConfig.currentUser != null) {
                params.put("uid", AppConfig.currentUser.uid);
            }
            requestHelper.request(ApiUrls.BASE_URL + ApiUrls.CONTACTS_LIST, params,
                    contactsCallback, true, false);
        }
    }

    private void p() {
    }

    /**
     * On any error the refresh spinner stops. needRefresh stays true, so the next successful load still
     * shows the refresh toast.
     */
    private ApiRequestHelper.ApiCallback contactsCallback = new ApiRequestHelper.ApiCallback() {

        // Every failure path shares onContactsLoadFailed. contactsData, the list and the cache
        // keep whatever they held before.
        @Override
        public void onServiceError(int code) {
            onContactsLoadFailed();
        }

        @Override
        public void onSuccess(String response_json_string) {
            AppLog.logDebug("MainPeerFragment",
                    "response_json_string === " + response_json_string);
            // contacts is replaced at once, but the list only reads it about 1.2 s later in
            // handler case 1. A search typed in the meantime already filters the new data.
            contacts = AppLog.fromJson(
                    response_json_string, Contacts.class);
            // Message 0 fires after 1000 ms and stops the spinner, then queues message 1 for 200
            // ms later. The data appears about 1200 ms after the response.
            handler.sendEmptyMessageDelayed(0, 1000);
        }

        @Override
        public void onNoNetwork() {
            onContactsLoadFailed();
        }

        @Override
        public void onParseError(Exception e) {
            onContactsLoadFailed();
        }

        @Override
        public void onBusinessError(int statusCode) {
            onContactsLoadFailed();
        }
    };

    private void onContactsLoadFailed() {
        // Only stops the spinner. needRefresh is left unchanged, so a failed refresh keeps its
        // toast pending.
        pullToRefresh.setRefreshComplete();
    }
    /**
     * Created with no Looper argument, so it binds to the thread that builds the fragment, and
     * both messages are handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // refresh complete
                    pullToRefresh.setRefreshComplete();
                    handler.sendEmptyMessageDelayed(1, 200);
                    break;
                case 1: // 显示并缓存数据
                    // contactsData now points at the response object, so later expand and collapse
                    // flags are written into the new groups.
                    contactsData = contacts.data;
                    contactsAdapter.refreshData(contactsData);
                    // The toast only appears for loads started through refreshData(). The flag is cleared on
                    // every success, so the next plain load stays silent.
                    if (needRefresh) {
                        ToastHelper.showNormalToastRes(getActivity(),
                                R.string.shop_refresh, mainLayout);
                    }
                    needRefresh = false;
                    // Logged-out loads are shown but not cached, because the cache is keyed by the
                    // current uid.
                    if (AppConfig.currentUser == null) {
                        break;
                    }
                    // store
                    MessageStore store = MessageStore
                            .getInstance(getActivity());
                    // This replaces the cached copy for this uid, which initContactsData() reads on a later
                    // login. Old contact infos and groups are deleted before the new ones are
                    // saved, so rows from an earlier response never mix with this one.
                    if (store.hasContactGroups(AppConfig.currentUser.uid)) {
                        store.deleteContactInfos(AppConfig.currentUser.uid);
                        store.deleteContactGroups(AppConfig.currentUser.uid);
                    }
                    // Groups are saved before contacts, under the same uid that initContactsData
                    // reads back on a later login.
                    store.saveContactGroups(contacts.data.groupinfo,
                            AppConfig.currentUser.uid);
                    store.saveContacts(contacts.data.list,
                            AppConfig.currentUser.uid);
                    break;
                default:
                    break;
            }
        }
    };

    // 控件特殊处理 监听输入
    TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Empty text restores the grouped view. It hides the clear icon, the keyboard and the
            // filter list, and shows contactsList again.
            if (TextUtils.isEmpty(s)) {
                clearImage.setVisibility(View.GONE);
                AppLog.hideKeyboard(getActivity(), searchEdit);
                filterList.setVisibility(View.GONE);
                contactsList.setVisibility(View.VISIBLE);
            } else {
                filterList.setVisibility(View.VISIBLE);
                contactsList.setVisibility(View.GONE);
                // Before the first response the filter list is made visible but keeps its previous
                // adapter, or none.
                if (contacts != null) {
                    applySearchFilter();
                }
                clearImage.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Returns a new list each call. It is empty when no response has arrived yet, and otherwise
     * holds matches in response order.
     */
    private List<ContactInfo> filterContacts(String q) {
        List<ContactInfo> cs = new ArrayList<ContactInfo>();
        if (contacts == null) {
            return cs;
        }
        for (ContactInfo ci : contacts.data.list) {
            if (matchContact(ci, q)) {
                cs.add(ci);
            }
        }
        return cs;
    }

    private boolean matchContact(ContactInfo ci, String q) {
        // A plain, case-sensitive substring test across name, company, position, business type,
        // cellphone and all phone numbers. Each of these fields must be non-null, since contains
        // is called on them. An empty q matches every contact.
        if (ci.name.contains(q) || ci.company.contains(q)
                || ci.position.contains(q) || ci.busi_type.contains(q)
                || ci.cellphone.contains(q) || anyContains(ci.telphone, q)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true if any number contains q and false for an empty list. The loop keeps scanning
     * after a match, but the result is the same.
     */
    private boolean anyContains(List<String> list, String q) {
        boolean flag = false;
        for (String tele : list) {
            boolean contains = tele.contains(q);
            if (contains) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 功能: 刷新联系人 adapter.
     */
    private void refreshContactsAdapter() {
        // Nothing happens until initContactsAdapter() has set the adapter.
        ContactsAdapter adapter = (ContactsAdapter) contactsList
                .getExpandableListAdapter();
        if (adapter != null) {
            adapter.refreshData(contactsData);
        }
    }

    private void addHeaders() {
        AppLog.logDebug("MainPeerFragment", "elvBannerContents.getHeaderViewsCount() = "
                + contactsList.getHeaderViewsCount());
        // Headers are added only when the list has none, so running initHeaders again on the same
        // list does not stack duplicate toolbars.
        if (contactsList.getHeaderViewsCount() == 0) {
            addHeaderToolbar();
            addFenzuHeader();
        }
    }

    /**
     * 功能: 初始化头部toolbar.
     */
    private void addHeaderToolbar() {
        AppLog.logDebug("MainPeerFragment", "addHeaderToolbar");
        // newContactsNumText lives in this header, so updateNewContacts needs addHeaders to have
        // run before it touches the badge.
        View header = inflater.inflate(R.layout.header_peer, null);
        contactsList.addHeaderView(header);
        // init new contacts num
        newContactsNumText = (TextView) header
                .findViewById(R.id.tvHeaderNewContactsNum);
        // 填充 头toolbox 按钮
        // 行业达人
        header.findViewById(R.id.llContactHeaderTrade).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(),
                                ContactsCountryActivity.class));
                    }
                });
        // 本地联系人
        header.findViewById(R.id.llContactsHeaderLocal).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 跳转联系人动画
                        ScreenSize.set(R.anim.slide_in_right,
                                R.anim.alpha_out_left);
                        Intent intent = new Intent(getActivity(),
                                ContactsAddByAddressActivity.class);
                        startActivity(intent);
                    }
                });

        // 新增
        header.findViewById(R.id.llContactsHeaderNew).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 跳转联系人动画
                        ScreenSize.set(R.anim.slide_in_right,
                                R.anim.alpha_out_left);
                        getActivity()
                                .overridePendingTransition(
                                        R.anim.slide_in_right,
                                        R.anim.alpha_out_left);
                        // Request code 1 matches onActivityResult, which recounts new contacts on
                        // return whatever the result code.
                        startActivityForResult(new Intent(getActivity(),
                                NewContactsActivity.class), 1);
                    }
                });

        // 推荐
        header.findViewById(R.id.llContactsHeaderRecommend)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 跳转联系人动画
                        ScreenSize.set(R.anim.slide_in_right,
                                R.anim.alpha_out_left);
                        startActivity(new Intent(getActivity(),
                                RecommendContactsActivity.class));
                    }
                });

        // 搜索
        header.findViewById(R.id.llContactsHeaderSearch).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 跳转联系人动画
                        ScreenSize.set(R.anim.slide_in_right,
                                R.anim.alpha_out_left);
                        Intent intent = new Intent(getActivity(),
                                SearchContactsActivity.class);
                        startActivity(intent);
                    }
                });

        // 邀请
        header.findViewById(R.id.llContactsHeaderInvite).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonWebViewActivity.start2(getActivity(),
                                ApiUrls.INVITE_PEERS_URL, true);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled. The login request uses 0 and is ignored here; a login
        // change is picked up by checkLoginChange on the next resume.
        if (requestCode == 1) {
            updateNewContacts();
        }
    }

    /**
     * 功能: 初始化 headerFenzu.
     */
    private void addFenzuHeader() {
        AppLog.logDebug("MainPeerFragment", "addFenzuHeader");
        View header = inflater.inflate(R.layout.header_contacts_fenzu, null);
        contactsList.addHeaderView(header);
    }

    private void initContactsAdapter() {
        // The first call attaches an adapter over empty group and contact lists. Later calls only
        // push the current contactsData into the existing adapter.
        if (contactsAdapter == null) {
            // init null values
            ArrayList<GroupItem> gs = new ArrayList<GroupItem>();
            ArrayList<ContactInfo> cis = new ArrayList<ContactInfo>();

            // make data
            contactsData.groupinfo = gs;
            contactsData.list = cis;
            contactsAdapter = new ContactsAdapter(getActivity(),
                    contactsData, contactsList);
            AppLog.logDebug("MainPeerFragment", "contactsAdapter = " + contactsAdapter);
            contactsList.setAdapter(contactsAdapter);
            // ensure it can collapse normally
            contactsList.setGroupIndicator(null);
        } else {
            contactsAdapter.refreshData(contactsData);
        }
    }

    private void initViews() { // 初始化UI元素
        titleText = (TextView) rootView3.findViewById(R.id.tvTitle);
        backImage = (ImageView) rootView3.findViewById(R.id.ivBack);
        rightButton = (Button) rootView3.findViewById(R.id.btnTitleRight);
        contactsList = (PinnedExpandableListView) rootView3
                .findViewById(R.id.pelvContacts);
        loginWarnText = (TextView) rootView3
                .findViewById(R.id.tvWarnLoginFirst);
        searchLayout = (RelativeLayout) rootView3.findViewById(R.id.rlSearch);
        loginFirstLayout = (RelativeLayout) rootView3
                .findViewById(R.id.llLoginFirst);
        contactsLoginLayout = (LinearLayout) rootView3
                .findViewById(R.id.llContactsLogin);
        loginButtonLayout = (LinearLayout) rootView3.findViewById(R.id.llLogin);
        mainLayout = (RelativeLayout) rootView3.findViewById(R.id.rlMain);
        searchEdit = (EditText) rootView3.findViewById(R.id.etContactsSearch);
        clearImage = (ImageView) rootView3.findViewById(R.id.ivClear);
        filterList = (ListView) rootView3
                .findViewById(R.id.lvContactsFillter);
        // pullto refresh
        initPullToRefresh();
    }

    private void initPullToRefresh() {// 下拉刷新控件, 控件绑定
        pullToRefresh = (PullToRefreshLayout) rootView3
                .findViewById(R.id.ptr_layout);

        // Only contactsList responds to the pull gesture, and each pull runs refreshData, which
        // arms the success toast.
        ActionBarPullToRefresh.from(getActivity())
                .theseChildrenArePullable(contactsList)
                .listener(new OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {
                        refreshData();
                    }
                })
                .setup(pullToRefresh);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llLogin:
                // 跳转到登录界面
                ScreenSize.set(R.anim.slide_in_right, R.anim.alpha_out_left);
                // Opens login with request code 0. The fragment re-reads the login state in
                // onResume rather than from this result.
                startActivityForResult(
                        LoginActivity.createIntentWithType(getActivity(),
                                1002), 0);
                break;
            case R.id.btnTitleRight:
                openPublishGroupMsg();
                break;
            case R.id.ivClear:
                // Setting empty text fires the watcher's empty branch, which hides the filter list
                // and shows the grouped list again.
                searchEdit.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Called with true from onPause to stop a running spinner. With false, an active pull turns
     * into a full reload, and when no pull is active nothing happens.
     */
    public void onRefreshComplete2(boolean turnoff) {
        // With false, a pull that is in progress triggers a full reload through refreshData().
        if (!turnoff
                && pullToRefresh.isRefreshing()) { // if turn off, then there is no need
            // to refresh.
            AppLog.logDebug("MainPeerFragment", "onRefreshComplete() -> refreshData();=======");
            refreshData();
        } else if (pullToRefresh.isRefreshing()) { // turn off pullrefresh action
            pullToRefresh.setRefreshComplete();
        }
    }

    private void refreshData() {
        // Shows the spinner and arms the toast before the request, so a successful load both stops
        // the spinner and shows the refresh toast.
        pullToRefresh.setRefreshing(true);
        needRefresh = true;
        requestContacts();
    }

    private void openPublishGroupMsg() {
        AppLog.startActivityWithAnim(getActivity(),
                PublishGroupMsgActivity.createIntent(getActivity()));
    }

}
