/*
 * Shows a supplier's messages under three tabs: a recent list, a requirement list and an embedded
 * SystemMessageSupplierFragment. loadMessages reads business and peer summaries from MessageStore
 * on a worker thread. It splits and sorts them into two staging lists under loadLock, loads
 * contact names for the requirement list, then posts 1000 to the handler. The handler copies the
 * staging lists into the adapter-backed lists and recomputes unread counts. A pull fetches new
 * messages from the server and reloads through handler codes, while MessageHelper signals switch
 * tabs, reload or flag the recent tab for a reload. initChild relies on the views and pull layout
 * found in initView2.
 */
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
import com.pelrirex.xunjia.common.app.BaseTabFragment;
import com.pelrirex.xunjia.common.app.MainActivity;
import com.pelrirex.xunjia.common.frame.analytics.AnalyticsUtils;
import com.pelrirex.xunjia.common.frame.http.ApiRequestHelper;
import com.pelrirex.xunjia.common.frame.ui.QuickAdapter;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.message_new.db.MessageStore;
import com.pelrirex.xunjia.common.message_new.fetch.MessageFetcher;
import com.pelrirex.xunjia.common.message_new.model.MessageUnify;
import com.pelrirex.xunjia.common.message_new.ui.fragment.SystemMessageSupplierFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * 给供应商用的会话管理
 */
public class MessageSupplierFragment extends BaseTabFragment implements
        View.OnClickListener, MessageHelper.SignalListener, OnRefreshListener {

    /**
     * 同行咨询页面
     */
    private ListView lvPeerRequirementList;

    /**
     * 最近的通话页面
     */
    private ListView lvRecentList;

    /**
     * Both lists have their own pulling disabled in setupPullToRefresh, so pulls come only from
     * the ActionBar layout.
     */
    private PullToRefreshListView lvRecentPullList, lvPeerRequirementPullList;

    private FrameLayout flMessageSystem;
    private SystemMessageSupplierFragment systemMessageSupplierFragment;

    private ImageView ivReadAll;

    /**
     * 同行列表显示的数据
     */
    private List<MessageUnify> messagesRequirement;

    /**
     * 最近列表显示的数据
     */
    private List<MessageUnify> messagesRecent;

    /**
     * 加载后排序的同行数据
     */
    private List<MessageUnify> messageUnifyRequirement;

    /**
     * 加载后排序的最近数据
     */
    private List<MessageUnify> messageUnifyRecent;

    private TextView tvPeerTab, tvRecentTab, tvSystemTab;
    private QuickAdapter<MessageUnify> adapterRequirement;
    private QuickAdapter<MessageUnify> adapterRecent;
    private Handler handler;
    private MessageFetcher messageFetcher;
    private PullToRefreshLayout mPullToRefreshLayout;

    /**
     * tab信息 (0：最近 , 1：同行, 3: 系统)
     */
    private int tabState = -1;

    /**
     * Set by signal 1005 and cleared the next time switchTab shows tab 0, which then reloads.
     */
    private boolean isNeedReLoad = false;

    /**
     * Both counts are recomputed only in refreshUnreadState after a load finishes. Until then they
     * are 0, so switchTab keeps ivReadAll hidden.
     */
    private int unreadRequirementCount = 0;
    private int unreadSystemCount = 0;

    /**
     * Guards the two staging lists. The worker thread rebuilds them while holding the lock, and
     * handler case 1000 copies them while holding it, so a copy never sees a half-built list.
     */
    private final Object loadLock = new Object();

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The listener is added here and removed in onDestroy, so signals can reach onSignal at
        // any time in between.
        MessageHelper.getInstance().addListener(this);
        return super
                .createView(inflater, container, R.layout.fragment_message_main_supplier,
                        false);
    }

    @Override
    public void onResume() {
        super.onResume();
        CommUtil.logDebug("MessageSupplierFragment", "onResume");
        // The page and event timers started here are ended in onPause, in reverse order.
        AnalyticsUtils.onPageStart(getActivity(), "MessageFragment");
        AnalyticsUtils.onEventStart(getActivity(), "XChat", "列表");

    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsUtils.onEventEnd(getActivity(), "XChat", "列表");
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
        tvPeerTab = (TextView) findView(R.id.tvPeer);
        tvRecentTab = (TextView) findView(R.id.tvRecent);
        tvSystemTab = (TextView) findView(R.id.tvSystem);
        ivReadAll = (ImageView) findView(R.id.ivReadAll);

        lvRecentPullList = (PullToRefreshListView) findView(R.id.lvMessageAll);
        lvPeerRequirementPullList = (PullToRefreshListView) findView(
                R.id.lvMessagePeer);
        flMessageSystem = (FrameLayout) findView(R.id.flMessageSystem);

        lvRecentList = lvRecentPullList.getRefreshableView();
        lvPeerRequirementList = lvPeerRequirementPullList.getRefreshableView();

        setupPullToRefresh();

        // The handler uses the looper of the thread running initView2, so results posted from
        // background threads touch the lists and adapters on that thread. Codes: 1000 load done,
        // 1001 business fetch got data, 1002 peer fetch got data, 1003 no reload (fetch returned
        // nothing). These are handler codes, separate from the MessageHelper
        // signals with the same numbers in onEvent.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1000:
                        // 数据加载完成，刷新列表
                        synchronized (loadLock) {
                            // The display lists are the ones given to the adapters. They change
                            // only here, on the handler's thread, so the adapters never see them
                            // change mid-draw.
                            messagesRequirement
                                    .clear();
                            messagesRecent.clear();

                            messagesRequirement
                                    .addAll(messageUnifyRequirement);
                            messagesRecent.addAll(messageUnifyRecent);
                        }

                        adapterRequirement.notifyDataSetChanged();
                        adapterRecent.notifyDataSetChanged();

                        // Ends the refresh indicator started in initChild or by a pull.
                        mPullToRefreshLayout.setRefreshComplete();
                        refreshUnreadState();
                        break;
                    case 1001:
                        // Reloads and then sends signal 1002 to other MessageHelper listeners.
                        // This fragment's onSignal has no 1002 case, so it does not load twice
                        // from it.
                        loadMessages();
                        MessageHelper.getInstance().dispatchSignal(
                                1002, null);
                        break;
                    case 1002:
                        loadMessages();
                        break;
                    case 1003:
                        // 没有新数据或出错，结束刷新
                        mPullToRefreshLayout.setRefreshComplete();
                        break;
                }
                return true;
            }
        });

    }

    /**
     * The requirement count adds unread peer messages to unread business types "2" and "5", the
     * same types addBusinessMessages puts in the requirement list. The system count is built from
     * business types "0" and "3". Only zero versus non-zero matters for the read-all button.
     */
    private void refreshUnreadState() {
        // 刷新未读状态
        MessageStore dao = MessageStore.getInstance(getActivity());
        unreadRequirementCount = dao
                .countUnreadPeer(AppConfig.currentUser.uid)
                + dao.countUnreadBusiness(
                AppConfig.currentUser.uid,
                "2")
                + dao.countUnreadBusiness(AppConfig.currentUser.uid,
                "5");
        unreadSystemCount = dao.countUnreadBusiness(
                AppConfig.currentUser.uid,
                "0")
                + dao.countUnreadBusiness(AppConfig.currentUser.uid,
                "3");
        unreadSystemCount = dao.countUnreadBusiness(
                AppConfig.currentUser.uid,
                "0")
                + unreadSystemCount;

        //根据读取未读信息的数量来判断是否显示 ivReadAll
        if (tabState == 1) {
            ivReadAll.setVisibility(unreadRequirementCount == 0 ? View.GONE : View.VISIBLE);
        }
        if (tabState == 3) {
            ivReadAll.setVisibility(unreadSystemCount == 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void initChild() {
        super.initChild();
        // This fetcher, with null as its second argument, serves only pull refreshes. The read-all
        // actions create their own fetchers with alertLayout.
        messageFetcher = new MessageFetcher(getActivity(), null);

        systemMessageSupplierFragment = new SystemMessageSupplierFragment();

        // 静态加载显示的是“最近”
        switchTab(0);

        getChildFragmentManager().beginTransaction()
                .add(R.id.flMessageSystem, systemMessageSupplierFragment)
                .commitAllowingStateLoss();

        // 类型init
        messagesRequirement = new ArrayList<>();
        messagesRecent = new ArrayList<>();
        messageUnifyRequirement = new ArrayList<>();
        messageUnifyRecent = new ArrayList<>();

        // init message list adapter
        adapterRequirement = new QuickAdapter<MessageUnify>(getActivity(),
                R.layout.item_message_list, messagesRequirement) {

            @Override
            protected void convert(ViewHolder helper, MessageUnify item,
                                   int position) {
                MessageHelper.getInstance().bindUnifyMessage(getActivity(),
                        helper,
                        item);
            }
        };

        adapterRecent = new QuickAdapter<MessageUnify>(getActivity(),
                R.layout.item_message_list, messagesRecent) {

            @Override
            protected void convert(ViewHolder helper, MessageUnify item,
                                   int position) {
                MessageHelper.getInstance().bindUnifyMessage(getActivity(),
                        helper,
                        item);
            }
        };

        // set to listview
        lvRecentList.setAdapter(adapterRecent);
        lvPeerRequirementList.setAdapter(adapterRequirement);
        // The indicator stays on until handler case 1000 or 1003 ends it.
        mPullToRefreshLayout.setRefreshing(true);
        loadMessages();

    }

    @Override
    public void afterInit() {
        super.afterInit();

        tvPeerTab.setOnClickListener(this);
        tvRecentTab.setOnClickListener(this);
        tvSystemTab.setOnClickListener(this);
        ivReadAll.setOnClickListener(this);

        // The clicked item is read from the adapter, so it is the entry in the display list, not
        // the staging list.
        lvRecentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long l) {
                MessageHelper.getInstance().handleUnifyClick(getActivity(),
                        (MessageUnify) parent.getAdapter().getItem(position));
            }
        });

        lvPeerRequirementList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long l) {
                MessageHelper.getInstance().handleUnifyClick(getActivity(),
                        (MessageUnify) parent.getAdapter().getItem(position));
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvRecent:
                AnalyticsUtils.onEventWithLabel(getActivity(), "tMsgTopBar", "最近");
                // 点击了最近访问
                switchTab(0);
                break;
            case R.id.tvPeer:
                AnalyticsUtils.onEventWithLabel(getActivity(), "tMsgTopBar", "同行");
                // 点击了同行咨询
                switchTab(1);
                break;
            case R.id.tvSystem:
                AnalyticsUtils.onEventWithLabel(getActivity(), "tMsgTopBar", "系统");
                // 点击了 系统消息
                switchTab(3);
                break;
            case R.id.ivReadAll:
                showReadAllDialog();
                // 点击了 全部已读
                break;
        }
    }

    /**
     * One ActionBar pull layout covers both lists and calls onRefreshStarted. The empty last-item
     * listeners mean reaching the end of a list loads nothing more.
     */
    private void setupPullToRefresh() {
        mPullToRefreshLayout = (PullToRefreshLayout) findView(R.id.ptr_layout);

        ActionBarPullToRefresh
                .from(getActivity())
                .theseChildrenArePullable(lvRecentList, lvPeerRequirementList)
                .listener(this)
                .setup(mPullToRefreshLayout);

        lvRecentPullList.setMode(PullToRefreshBase.Mode.DISABLED);
        lvPeerRequirementPullList.setMode(PullToRefreshBase.Mode.DISABLED);

        lvRecentPullList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
            }
        });

        lvPeerRequirementPullList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
            }
        });

    }

    /**
     * Only tabs 1 and 3 open a dialog. On tab 0, or any other state, the button does nothing.
     */
    private void showReadAllDialog() {
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        switch (tabState) {
            case 1:
                // 同行
                dialog.setButtons(
                        getString(R.string.msg_set_read_title),
                        getString(R.string.msg_set_read_no),
                        getString(R.string.msg_set_read_yes),
                        new ConfirmDialog.ConfirmListener() {

                            @Override
                            public void onConfirm() {
                                // The same three steps run for peer messages, then business type
                                // "2", then type "5". First the local rows are marked read. Then
                                // the latest message id is read back and, if it is not empty, sent
                                // to the server through a new MessageFetcher. After that the lists
                                // reload and MainActivity refreshes its badges, which relies on
                                // the host activity being MainActivity.
                                MessageStore dao = MessageStore.getInstance(
                                        getActivity());

                                // 1.标记记录为已读
                                dao.markAllPeerRead(
                                        AppConfig.currentUser.uid);

                                // 2.取出需要标记的message_id
                                String id = dao.getLatestPeerMsgIdByUid(
                                        AppConfig.currentUser.uid);

                                // 3.请求标记所有为已读
                                if (!TextUtils.isEmpty(id))
                                    new MessageFetcher(getActivity(),
                                            alertLayout).markBusinessRead(id);

                                // 1.标记记录为已读
                                dao.markBusinessReadByType(AppConfig.currentUser.uid,
                                        "2");

                                // 2.取出需要标记的message_id
                                id = dao.getLatestBusinessMsgId(AppConfig.currentUser.uid,
                                        "2");

                                // 3.请求标记所有为已读
                                if (!TextUtils.isEmpty(id))
                                    new MessageFetcher(getActivity(),
                                            alertLayout).markRead(
                                            "2", id,
                                            true);

                                // 1.标记记录为已读
                                dao.markBusinessReadByType(AppConfig.currentUser.uid,
                                        "5");

                                // 2.取出需要标记的message_id
                                id = dao.getLatestBusinessMsgId(AppConfig.currentUser.uid,
                                        "5");

                                // 3.请求标记所有为已读
                                if (!TextUtils.isEmpty(id))
                                    new MessageFetcher(getActivity(),
                                            alertLayout).markRead(
                                            "5",
                                            id, true);

                                // 主列表刷新
                                loadMessages();

                                ((MainActivity) getActivity()).refreshUnreadBadges();
                            }

                            @Override
                            public void onCancel() {
                            }
                        }).show();
                break;
            case 3:
                // 系统
                dialog.setButtons(
                        getString(R.string.msg_set_read_title),
                        getString(R.string.msg_set_read_no),
                        getString(R.string.msg_set_read_yes),
                        new ConfirmDialog.ConfirmListener() {

                            @Override
                            public void onConfirm() {
                                // The system tab's read-all is delegated by sending signal 1004
                                // through MessageHelper. This fragment's onSignal has no 1004
                                // case.
                                MessageHelper.getInstance().dispatchSignal(
                                        1004, null);
                            }

                            @Override
                            public void onCancel() {
                            }
                        }).show();

                break;
        }

    }

    /**
     * Asking for the current tab does nothing. A value other than 0, 1 or 3 matches no case and
     * leaves tabState and the views unchanged; for example, signal 1001 with index_main 2 is
     * ignored.
     */
    private void switchTab(int tab) {
        if (tabState == tab) {
            // 和当前一致不作处理
            return;
        }

        switch (tab) {
            case 0:
                // 最近
                tvRecentTab.setSelected(true);
                tvPeerTab.setSelected(false);
                tvSystemTab.setSelected(false);
                tabState = 0;
                lvRecentList.setVisibility(View.VISIBLE);
                lvPeerRequirementList.setVisibility(View.GONE);
                flMessageSystem.setVisibility(View.GONE);
                ivReadAll.setVisibility(View.GONE);
                // Tab 0 reloads only when signal 1005 has flagged it since the last switch to it.
                if (isNeedReLoad) {
                    loadMessages();
                    isNeedReLoad = false;
                }
                break;
            case 1:
                tvRecentTab.setSelected(false);
                tvPeerTab.setSelected(true);
                tvSystemTab.setSelected(false);
                tabState = 1;
                lvRecentList.setVisibility(View.GONE);
                lvPeerRequirementList.setVisibility(View.VISIBLE);
                flMessageSystem.setVisibility(View.GONE);
                // Uses the counts from the last refreshUnreadState, not a fresh query.
                if (unreadRequirementCount == 0)
                    ivReadAll.setVisibility(View.GONE);
                else
                    ivReadAll.setVisibility(View.VISIBLE);
                break;
            case 3: // 系统消息
                tvRecentTab.setSelected(false);
                tvPeerTab.setSelected(false);
                tvSystemTab.setSelected(true);
                tabState = 3;
                lvRecentList.setVisibility(View.GONE);
                lvPeerRequirementList.setVisibility(View.GONE);
                flMessageSystem.setVisibility(View.VISIBLE);
                if (unreadSystemCount == 0) {
                    ivReadAll.setVisibility(View.GONE);
                } else {
                    ivReadAll.setVisibility(View.VISIBLE);
                }

                break;
        }

    }

    /**
     * The peer and business fetches run independently and each posts its own code. If peer returns
     * 3 and business returns 0, 1002 starts a load and 1003 ends the indicator. The indicator
     * stops at the first 1000 or 1003 to arrive, so a later load may still be running.
     */
    @Override
    public void onRefreshStarted(View view) {

        messageFetcher.fetchPeerNew(new MessageFetcher.PeerCallback() {

            @Override
            public void onResult(int state) {
                if (state > 0)
                    handler.sendEmptyMessage(1002);
                else
                    handler.sendEmptyMessage(1003);
            }
        });

        // 获取业务新消息
        messageFetcher
                .fetchBusinessNew(new MessageFetcher.BusinessCallback() {

                    @Override
                    public void onResult(int reason) {
                        if (reason > 0) {
                            // 获取业务新消息成功
                            handler.sendEmptyMessage(1001);
                        } else {
                            handler.sendEmptyMessage(1003);
                        }

                    }

                });
    }

    /**
     * Each call reads the store on a new thread and hands results back only through the handler:
     * 1000 after contact names load or fail; on failure the rebuilt lists show without fetched
     * names.
     */
    private void loadMessages() {
        // Each call starts a new thread. Overlapping calls wait on loadLock in turn, and each
        // clears the staging lists first, so the last rebuild to run is what case 1000 copies.
        new Thread() {
            @Override
            public void run() {
                List<MessageBusiness> rawBusiness = MessageStore
                        .getInstance(getActivity())
                        .getBusinessSummaries(
                                AppConfig.currentUser.uid);
                List<MessagePeer> rawPeer = MessageStore
                        .getInstance(getActivity())
                        .getPeerSummaries(
                                AppConfig.currentUser.uid);
                synchronized (loadLock) {
                    messageUnifyRequirement.clear();
                    messageUnifyRecent.clear();
                    addBusinessMessages(rawBusiness);
                    addPeerMessages(rawPeer);
                    // Both lists sort by MessageUnify's own Comparable ordering. The same objects
                    // can appear in both lists, because the add methods put one instance into
                    // each.
                    Collections.sort(messageUnifyRequirement);
                    Collections.sort(messageUnifyRecent);

                    MessageHelper.getInstance().loadContactNames(getActivity(),
                            messageUnifyRequirement,
                            new ApiRequestHelper.ApiCallback() {

                                @Override
                                public void onServiceError(int statusCode) {
                                    handler.sendEmptyMessage(1000);
                                }

                                @Override
                                public void onNoNetwork() {
                                    handler.sendEmptyMessage(1000);
                                }

                                @Override
                                public void onParseError(Exception e) {
                                    handler.sendEmptyMessage(1000);
                                }

                                @Override
                                public void onBusinessError(int errorCode) {
                                    handler.sendEmptyMessage(1000);
                                }

                                @Override
                                public void onSuccess(String response) {
                                    handler.sendEmptyMessage(1000);
                                }
                            });
                }
            }
        }.start();
    }

    /**
     * Business type "1" is dropped from both lists. After conversion, unify.type "2" or "5" goes to both
     * lists and every other type goes only to the recent list.
     */
    private void addBusinessMessages(List<MessageBusiness> rawBusiness) {
        CommUtil.logDebug("DATAS", "raw:" + rawBusiness.size());
        for (MessageBusiness msg : rawBusiness) {
            // Example: raw types "2", "3", "1" give a requirement list holding the "2" entry and a
            // recent list holding "2" and "3".
            if (!"1".equals(msg.getType())) {
                MessageUnify unify = new MessageUnify();
                unify.setConverSpecial(msg);
                switch (unify.type) {
                    case "5":
                    case "2":
                        messageUnifyRequirement.add(unify);
                        break;
                }

                messageUnifyRecent.add(unify);
            }

        }
    }

    /**
     * A peer message whose converted fromId equals the current uid is skipped. Every other one
     * goes into both lists as the same object.
     */
    private void addPeerMessages(List<MessagePeer> rawPeer) {
        for (MessagePeer msg : rawPeer) {
            MessageUnify unify = new MessageUnify();
            unify.setConverPeer(msg);
            // 跳过自己发出的消息
            if (AppConfig.currentUser.uid.equals(unify.fromId))
                continue;
            messageUnifyRequirement.add(unify);
            messageUnifyRecent.add(unify);
        }
    }

    @Override
    public void onSignal(int signal, Bundle extraInfo) {
        // Signal 1001 reads the tab index "index_main", defaulting to 0, so it needs a non-null
        // extraInfo. Signal 1003 reloads, and 1005 only flags the recent tab for its next reload.
        switch (signal) {
            case 1001:
                // 切换标签页
                int desiredPage = extraInfo.getInt(
                        "index_main",
                        0);
                switchTab(desiredPage);
                break;
            case 1003:
                loadMessages();
                break;
            case 1005:
                // 下次切回"最近"时重新加载
                isNeedReLoad = true;
                break;
        }
    }

    @Override
    public int getSignalType() {
        return 201;
    }

}
