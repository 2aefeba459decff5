package com.pelrirex.xunjia.common.message_new.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.gd.db.MessageBusiness;
import com.pelrirex.gd.db.MessagePeer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.MainActivity;
import com.pelrirex.xunjia.common.frame.analytics.AnalyticsUtils;
import com.pelrirex.xunjia.common.frame.http.ApiRequestHelper;
import com.pelrirex.xunjia.common.frame.ui.QuickAdapter;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.message_new.db.MessageStore;
import com.pelrirex.xunjia.common.message_new.fetch.MessageFetcher;
import com.pelrirex.xunjia.common.message_new.model.MessageUnify;
import com.pelrirex.xunjia.common.message_new.ui.fragment.SystemMessageFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * 分销商的消息 tab: recent (business, peer and consultation rows together), peer enquiries,
 * tourist consultations (LineChat) and system messages. Same flow as MessageSupplierFragment,
 * plus the consultations from ConsultFragment.
 */
public class MessageFragment extends ConsultFragment implements
        View.OnClickListener, MessageHelper.SignalListener, OnRefreshListener {

    /** True while no consultation is stored; the first session request then asks for all. */
    public static boolean conversationsEmpty = true;

    private ListView lvRecentList, lvPeerList, lvConsultList;
    private PullToRefreshListView lvRecentPullList, lvPeerPullList, lvConsultPullList;
    private FrameLayout flMessageSystem;
    private SystemMessageFragment systemMessageFragment;
    private ImageView ivReadAll;
    private TextView tvRecentTab, tvPeerTab, tvConsultTab, tvSystemTab;

    private List<MessageUnify> messagesRecent, messagesPeer, messagesConsult;
    private List<MessageUnify> loadedRecent, loadedPeer;
    private List<MessageUnify> consults = new ArrayList<>();
    private QuickAdapter<MessageUnify> adapterRecent, adapterPeer, adapterConsult;
    private Handler handler;
    private MessageFetcher messageFetcher;
    private PullToRefreshLayout mPullToRefreshLayout;

    /** tab (0: 最近, 1: 同行, 2: 咨询, 3: 系统) */
    private int tabState = -1;
    private boolean isNeedReLoad = false;
    private int unreadPeerCount = 0;
    private int unreadSystemCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MessageHelper.getInstance().addListener(this);
        return super.createView(inflater, container, R.layout.fragment_message_main, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsUtils.onPageStart(getActivity(), "MessageFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsUtils.onPageEnd(getActivity(), "MessageFragment");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageHelper.getInstance().removeListener(this);
    }

    @Override
    public void initView2() {
        super.initView2();
        tvRecentTab = (TextView) findView(R.id.tvRecent);
        tvPeerTab = (TextView) findView(R.id.tvPeer);
        tvConsultTab = (TextView) findView(R.id.tvConsult);
        tvSystemTab = (TextView) findView(R.id.tvSystem);
        ivReadAll = (ImageView) findView(R.id.ivReadAll);
        lvRecentPullList = (PullToRefreshListView) findView(R.id.lvMessageAll);
        lvPeerPullList = (PullToRefreshListView) findView(R.id.lvMessagePeer);
        lvConsultPullList = (PullToRefreshListView) findView(R.id.lvMessageConsult);
        flMessageSystem = (FrameLayout) findView(R.id.flMessageSystem);
        lvRecentList = lvRecentPullList.getRefreshableView();
        lvPeerList = lvPeerPullList.getRefreshableView();
        lvConsultList = lvConsultPullList.getRefreshableView();

        mPullToRefreshLayout = (PullToRefreshLayout) findView(R.id.ptr_layout);
        ActionBarPullToRefresh.from(getActivity())
                .theseChildrenArePullable(lvRecentList, lvPeerList, lvConsultList)
                .listener(this)
                .setup(mPullToRefreshLayout);
        lvRecentPullList.setMode(PullToRefreshBase.Mode.DISABLED);
        lvPeerPullList.setMode(PullToRefreshBase.Mode.DISABLED);
        lvConsultPullList.setMode(PullToRefreshBase.Mode.DISABLED);

        // 1000 load done, 1001 business fetch got data, 1002 peer fetch got data, 1003 nothing new
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1000:
                        showLists();
                        mPullToRefreshLayout.setRefreshComplete();
                        refreshUnreadState();
                        break;
                    case 1001:
                        loadMessages();
                        MessageHelper.getInstance().dispatchSignal(1002, null);
                        break;
                    case 1002:
                        loadMessages();
                        break;
                    case 1003:
                        mPullToRefreshLayout.setRefreshComplete();
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public void initChild() {
        super.initChild();
        messageFetcher = new MessageFetcher(getActivity(), null);
        systemMessageFragment = new SystemMessageFragment();
        getChildFragmentManager().beginTransaction()
                .add(R.id.flMessageSystem, systemMessageFragment)
                .commitAllowingStateLoss();

        messagesRecent = new ArrayList<>();
        messagesPeer = new ArrayList<>();
        messagesConsult = new ArrayList<>();
        loadedRecent = new ArrayList<>();
        loadedPeer = new ArrayList<>();
        adapterRecent = newAdapter(messagesRecent);
        adapterPeer = newAdapter(messagesPeer);
        adapterConsult = newAdapter(messagesConsult);
        lvRecentList.setAdapter(adapterRecent);
        lvPeerList.setAdapter(adapterPeer);
        lvConsultList.setAdapter(adapterConsult);

        switchTab(0);
        mPullToRefreshLayout.setRefreshing(true);
        loadConsults();
        loadMessages();
    }

    private QuickAdapter<MessageUnify> newAdapter(List<MessageUnify> data) {
        return new QuickAdapter<MessageUnify>(getActivity(), R.layout.item_message_list, data) {
            @Override
            protected void convert(ViewHolder helper, MessageUnify item, int position) {
                MessageHelper.getInstance().bindUnifyMessage(getActivity(), helper, item);
            }
        };
    }

    @Override
    public void afterInit() {
        super.afterInit();
        tvRecentTab.setOnClickListener(this);
        tvPeerTab.setOnClickListener(this);
        tvConsultTab.setOnClickListener(this);
        tvSystemTab.setOnClickListener(this);
        ivReadAll.setOnClickListener(this);
        AdapterView.OnItemClickListener click = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                MessageHelper.getInstance().handleUnifyClick(getActivity(),
                        (MessageUnify) parent.getAdapter().getItem(position));
            }
        };
        lvRecentList.setOnItemClickListener(click);
        lvPeerList.setOnItemClickListener(click);
        lvConsultList.setOnItemClickListener(click);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvRecent:
                switchTab(0);
                break;
            case R.id.tvPeer:
                switchTab(1);
                break;
            case R.id.tvConsult:
                switchTab(2);
                break;
            case R.id.tvSystem:
                switchTab(3);
                break;
            case R.id.ivReadAll:
                showReadAllDialog();
                break;
        }
    }

    private void switchTab(int tab) {
        if (tabState == tab || tab < 0 || tab > 3) {
            return;
        }
        tabState = tab;
        tvRecentTab.setSelected(tab == 0);
        tvPeerTab.setSelected(tab == 1);
        tvConsultTab.setSelected(tab == 2);
        tvSystemTab.setSelected(tab == 3);
        lvRecentPullList.setVisibility(tab == 0 ? View.VISIBLE : View.GONE);
        lvPeerPullList.setVisibility(tab == 1 ? View.VISIBLE : View.GONE);
        lvConsultPullList.setVisibility(tab == 2 ? View.VISIBLE : View.GONE);
        flMessageSystem.setVisibility(tab == 3 ? View.VISIBLE : View.GONE);
        updateReadAllButton();
        if (tab == 0 && isNeedReLoad) {
            isNeedReLoad = false;
            loadMessages();
        }
    }

    /** "Read all" is offered on the peer and system tabs while they have unread messages. */
    private void updateReadAllButton() {
        boolean show = (tabState == 1 && unreadPeerCount > 0) || (tabState == 3 && unreadSystemCount > 0);
        ivReadAll.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void refreshUnreadState() {
        if (AppConfig.currentUser == null) {
            return;
        }
        MessageStore dao = MessageStore.getInstance(getActivity());
        String uid = AppConfig.currentUser.uid;
        unreadPeerCount = dao.countUnreadPeer(uid) + dao.countUnreadBusiness(uid, "2")
                + dao.countUnreadBusiness(uid, "5");
        unreadSystemCount = dao.countUnreadBusiness(uid, "0") + dao.countUnreadBusiness(uid, "3")
                + dao.countUnreadBusiness(uid, "4");
        updateReadAllButton();
    }

    private void showReadAllDialog() {
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        if (tabState == 1) {
            dialog.setButtons(getString(R.string.msg_set_read_title), getString(R.string.msg_set_read_no),
                    getString(R.string.msg_set_read_yes), new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            markPeerTabRead();
                        }

                        @Override
                        public void onCancel() {
                        }
                    }).show();
        } else if (tabState == 3) {
            dialog.setButtons(getString(R.string.msg_set_read_title), getString(R.string.msg_set_read_no),
                    getString(R.string.msg_set_read_yes), new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            MessageHelper.getInstance().dispatchSignal(1004, null);
                        }

                        @Override
                        public void onCancel() {
                        }
                    }).show();
        }
    }

    /** Marks peer messages and business types "2" and "5" read, locally and on the server. */
    private void markPeerTabRead() {
        MessageStore dao = MessageStore.getInstance(getActivity());
        String uid = AppConfig.currentUser.uid;
        String id = dao.getLatestPeerMsgIdByUid(uid);
        dao.markAllPeerRead(uid);
        if (!TextUtils.isEmpty(id)) {
            messageFetcher.markBusinessRead(id);
        }
        for (String type : new String[]{"2", "5"}) {
            id = dao.getLatestBusinessMsgId(uid, type);
            dao.markBusinessReadByType(uid, type);
            if (!TextUtils.isEmpty(id)) {
                messageFetcher.markRead(type, id, true);
            }
        }
        loadMessages();
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).refreshUnreadBadges();
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        messageFetcher.fetchPeerNew(new MessageFetcher.PeerCallback() {
            @Override
            public void onResult(int state) {
                handler.sendEmptyMessage(state > 0 ? 1002 : 1003);
            }
        });
        messageFetcher.fetchBusinessNew(new MessageFetcher.BusinessCallback() {
            @Override
            public void onResult(int reason) {
                handler.sendEmptyMessage(reason > 0 ? 1001 : 1003);
            }
        });
        refreshConsults(conversationsEmpty);
    }

    @Override
    protected void onConsultLoaded(List<MessageUnify> list) {
        conversationsEmpty = list.isEmpty();
        consults = list;
        if (messagesConsult == null) {
            return;
        }
        messagesConsult.clear();
        messagesConsult.add(MessageUnify.getVisitorTrendsSet());
        messagesConsult.addAll(list);
        adapterConsult.notifyDataSetChanged();
        showLists();
    }

    /** Copies the loaded rows into the adapters' lists; the recent list also shows consultations. */
    private void showLists() {
        if (messagesRecent == null) {
            return;
        }
        messagesRecent.clear();
        messagesRecent.addAll(loadedRecent);
        messagesRecent.addAll(consults);
        Collections.sort(messagesRecent);
        messagesPeer.clear();
        messagesPeer.addAll(loadedPeer);
        adapterRecent.notifyDataSetChanged();
        adapterPeer.notifyDataSetChanged();
    }

    private void loadMessages() {
        if (AppConfig.currentUser == null) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                final List<MessageUnify> recent = new ArrayList<>();
                final List<MessageUnify> peer = new ArrayList<>();
                List<MessageBusiness> rawBusiness = MessageStore.getInstance(getActivity())
                        .getBusinessSummaries(AppConfig.currentUser.uid);
                List<MessagePeer> rawPeer = MessageStore.getInstance(getActivity())
                        .getPeerSummaries(AppConfig.currentUser.uid);
                if (rawBusiness != null) {
                    for (MessageBusiness msg : rawBusiness) {
                        // 游客订单 are counted in the consult tab's tourist flow, not listed here
                        if ("1".equals(msg.getType())) {
                            continue;
                        }
                        MessageUnify unify = new MessageUnify();
                        unify.setConverSpecial(msg);
                        if ("2".equals(unify.type) || "5".equals(unify.type)) {
                            peer.add(unify);
                        }
                        recent.add(unify);
                    }
                }
                if (rawPeer != null) {
                    for (MessagePeer msg : rawPeer) {
                        MessageUnify unify = new MessageUnify();
                        unify.setConverPeer(msg);
                        // 跳过自己发出的消息
                        if (AppConfig.currentUser.uid.equals(unify.fromId)) {
                            continue;
                        }
                        peer.add(unify);
                        recent.add(unify);
                    }
                }
                Collections.sort(peer);
                MessageHelper.getInstance().loadContactNames(getActivity(), peer,
                        new ApiRequestHelper.ApiCallback() {
                            @Override
                            public void onServiceError(int statusCode) {
                                onSuccess(null);
                            }

                            @Override
                            public void onNoNetwork() {
                                onSuccess(null);
                            }

                            @Override
                            public void onParseError(Exception e) {
                                onSuccess(null);
                            }

                            @Override
                            public void onBusinessError(int errorCode) {
                                onSuccess(null);
                            }

                            @Override
                            public void onSuccess(String response) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadedRecent = recent;
                                        loadedPeer = peer;
                                        handler.sendEmptyMessage(1000);
                                    }
                                });
                            }
                        });
            }
        }.start();
    }

    /** 1001 switches the tab by "index_main"; 1003 reloads; 1005 reloads when "recent" is next shown. */
    @Override
    public void onSignal(int signal, Bundle extra) {
        switch (signal) {
            case 1001:
                if (extra != null) {
                    switchTab(extra.getInt("index_main", 0));
                }
                break;
            case 1003:
                loadMessages();
                break;
            case 1005:
                isNeedReLoad = true;
                break;
        }
    }

    @Override
    public int getSignalType() {
        return 200;
    }
}
