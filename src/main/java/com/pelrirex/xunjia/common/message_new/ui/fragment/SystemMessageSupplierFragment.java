/*
 * Shows three system-message lists as pages of a ViewPager with matching tab labels: info, note
 * and activity, stored under business types "0", "3" and "4". MessageStore supplies the local
 * pages and MessageFetcher syncs with the server. Setup runs in three dependent steps: initView2
 * builds the pages, the pull-to-refresh wiring and the UI handler; initChild creates the store,
 * the fetcher and the pager adapter; afterInit creates the lists and adapters and starts the first
 * load. A full reload reads 20 items of each type on a background thread and hands them to the
 * handler, whose numeric what codes drive empty/list states, refresh completion and footers.
 * Reaching the end of a list pages in more items, and MessageHelper signals let other code switch
 * tabs, reload, or mark a tab read.
 */
package com.pelrirex.xunjia.common.message_new.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrirex.gd.db.MessageBusiness;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.MainActivity;
import com.pelrirex.xunjia.common.frame.analytics.AnalyticsUtils;
import com.pelrirex.xunjia.common.frame.customviews.WarnViewController;
import com.pelrirex.xunjia.common.frame.ui.QuickAdapter;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.fragment.BaseFragment;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.message_new.db.MessageStore;
import com.pelrirex.xunjia.common.message_new.fetch.MessageFetcher;
import com.pelrirex.xunjia.common.message_new.ui.MessageHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class SystemMessageSupplierFragment extends BaseFragment implements View.OnClickListener, MessageHelper.SignalListener, OnRefreshListener {
    /**
     * Static, so one lock is shared by every instance of this fragment; it serialises the counter
     * reset and the three page reads in loadMessages so two reloads never interleave.
     */
    static Object lock = new Object();
    /**
     * Created in initView2 with no explicit Looper, so its callback and posted Runnables run on
     * the thread that created it; background work reaches the views only through it.
     */
    private Handler handler;
    private PullToRefreshLayout refreshLayout;
    private TextView infoTab;
    private TextView activityTab;
    private TextView noteTab;
    private QuickAdapter<MessageBusiness> noteAdapter;
    private QuickAdapter<MessageBusiness> activityAdapter;
    private QuickAdapter<MessageBusiness> infoAdapter;
    /**
     * Index of the shown tab: 0 info, 1 note, 2 activity. It starts at -1 so the first
     * selectTab(0) is not skipped by the equality check in selectTab.
     */
    private int selectedTab = -1;
    private LinearLayout infoAlert;
    private LinearLayout noteAlert;
    private LinearLayout activityAlert;
    /**
     * The three page views in tab order, info, note, activity, kept for the fragment's life and
     * re-added by the pager adapter whenever a position is instantiated.
     */
    private List<View> pages;
    private ViewPager pager;
    private MessageFetcher messageSyncer;

    /**
     * For each type, the hasMore flag says whether loadMore may read another page, and the page
     * counter is the index of the last page appended; loadMessages resets both.
     */
    private boolean hasMoreInfo = true;
    private int infoPage = 0;

    private boolean hasMoreActivity = true;
    private int activityPage = 0;

    private boolean hasMoreNote = true;
    private int notePage = 0;

    private PullToRefreshListView infoPullList;
    private ListView infoList;
    private PullToRefreshListView notePullList;
    private ListView noteList;
    private PullToRefreshListView activityPullList;
    private ListView activityList;


    /**
     * Scroll views of each page, registered with the action-bar pull-to-refresh alongside the
     * lists in initPullToRefresh.
     */
    private ScrollView infoScroll;
    private ScrollView noteScroll;
    private ScrollView activityScroll;


    private MessageStore messageStore;
    private WarnViewController noteEmptyView;
    private WarnViewController infoEmptyView;
    private WarnViewController activityEmptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Paired with removeListener in onDestroy, so onSignal can be called from view creation
        // until the fragment is destroyed.
        MessageHelper.getInstance().addListener(this);
        return super.createView(inflater, container, R.layout.fragment_message_system_s, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        CommUtil.logDebug("MessageFragment", "onResume");
        // Page and event timing start here and end in onPause in reverse order, so each resume
        // opens one pair and each pause closes it.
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
        // Removes the listener added in onCreateView so MessageHelper stops calling this fragment.
        MessageHelper.getInstance().removeListener(this);
    }

    /**
     * Backing lists of the three adapters, created once in afterInit; afterwards they are only
     * cleared, refilled or appended to, so the adapters keep pointing at the same list objects.
     */
    private List<MessageBusiness> infoMessages;
    private List<MessageBusiness> activityMessages;
    private List<MessageBusiness> noteMessages;

    @Override
    public void initView2() {
        super.initView2();
        activityTab = (TextView) findView(R.id.tvActivity);
        infoTab = (TextView) findView(R.id.tvInfo);
        noteTab = (TextView) findView(R.id.tvNote);

        pager = (ViewPager) findView(R.id.vpSystem);

        // initPages must run before initPullToRefresh, which registers the lists and scroll views
        // that initPages finds.
        initPages();
        initPullToRefresh();
        // What codes: 1000 a full reload finished, 1001 new business messages arrived, 1002 only
        // peer messages arrived, 1003 a refresh found nothing, 2001 to 2003 a page was appended.
        // Returning false lets each message also reach the Handler's own handleMessage.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1001:
                        // New business messages are already in the store, so the lists reload;
                        // loadMessages then sends 1000, which ends the refresh indicator. Signal
                        // 1003 informs other MessageHelper listeners; this fragment's onSignal
                        // does not handle it.
                        loadMessages();
                        MessageHelper.getInstance().dispatchSignal(1003, null);
                        break;
                    case 1002:

                        // Peer messages do not change these three lists, so nothing reloads and
                        // only other listeners are told.
                        MessageHelper.getInstance().dispatchSignal(1003, null);
                        break;
                    case 1003:
                        refreshLayout.setRefreshComplete();
                        break;
                    // The Runnable that loadMessages posts is queued on this same handler before
                    // code 1000, so the lists already hold the new pages here. The indices passed
                    // below are tab indices, so activity is 2 and note is 1.
                    case 1000:
                        refreshLayout.setRefreshComplete();
                        if (infoMessages == null || infoMessages.size() == 0) {
                            showEmptyState(0);
                        } else {
                            showListState(0);
                        }

                        if (activityMessages == null || activityMessages.size() == 0) {
                            showEmptyState(2);
                        } else {
                            showListState(2);
                        }

                        if (noteMessages == null || noteMessages.size() == 0) {
                            showEmptyState(1);
                        } else {
                            showListState(1);
                        }
                        // All three adapters are refreshed, whichever tab is currently shown.
                        infoAdapter.notifyDataSetChanged();
                        noteAdapter.notifyDataSetChanged();
                        activityAdapter.notifyDataSetChanged();
                        CommUtil.logDebug("DATAS", activityMessages.size() + "|" + infoMessages.size() + "|" + noteMessages.size());
                        break;
                    // Type strings map to codes as "0" info for 2001, "4" activity for 2002, "3"
                    // note for 2003.
                    case 2001:
                        refreshByType("0");
                        break;
                    case 2002:
                        refreshByType("4");
                        break;
                    case 2003:
                        refreshByType("3");
                        break;
                }
                return false;
            }
        });
    }

    private void initPages() {
        pages = new ArrayList<View>();
        // All three pages inflate the same layout, so each finds its own list, alert area and
        // scroll view under the same ids.
        View infoPage = LayoutInflater.from(getActivity()).inflate(R.layout.list_message_system, null);
        View notePage = LayoutInflater.from(getActivity()).inflate(R.layout.list_message_system, null);
        View activityPage = LayoutInflater.from(getActivity()).inflate(R.layout.list_message_system, null);

        activityPullList = (PullToRefreshListView) activityPage.findViewById(R.id.lvMessage);
        notePullList = (PullToRefreshListView) notePage.findViewById(R.id.lvMessage);
        infoPullList = (PullToRefreshListView) infoPage.findViewById(R.id.lvMessage);
        infoList = infoPullList.getRefreshableView();
        noteList = notePullList.getRefreshableView();
        activityList = activityPullList.getRefreshableView();


        activityAlert = (LinearLayout) activityPage.findViewById(R.id.llAlert);
        activityScroll = (ScrollView) activityPage.findViewById(R.id.sv);
        // Each empty-state controller draws into its page's alert area; showEmptyState and
        // showListState switch between it and the list.
        activityEmptyView = new WarnViewController(getActivity(), activityAlert, -1);

        noteAlert = (LinearLayout) notePage.findViewById(R.id.llAlert);
        noteScroll = (ScrollView) notePage.findViewById(R.id.sv);
        noteEmptyView = new WarnViewController(getActivity(), noteAlert, -1);

        infoAlert = (LinearLayout) infoPage.findViewById(R.id.llAlert);
        infoScroll = (ScrollView) infoPage.findViewById(R.id.sv);
        infoEmptyView = new WarnViewController(getActivity(), infoAlert, -1);


        // This order fixes the pager positions that selectTab, onClick and the tab indices rely
        // on.
        pages.add(infoPage);
        pages.add(notePage);
        pages.add(activityPage);


    }

    @Override
    public void initChild() {
        super.initChild();
        messageSyncer = new MessageFetcher(getActivity(), alertLayout);
        messageStore = MessageStore.getInstance(getActivity());

        // Called before the pager has an adapter, so it selects the info label and sets
        // selectedTab to 0.
        selectTab(0);
        pager.setAdapter(new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself, so the view and the key object are
                // the same reference.
                return view == object;
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The same view objects are reused on every instantiation, which is why
                // destroyItem must remove them: a view can have only one parent.
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(pages.get(position));

            }
        });
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int to) {
                // selectTab stores the new index before calling setCurrentItem, so a swipe and a
                // tab click do not call each other in a loop.
                selectTab(to);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void afterInit() {
        super.afterInit();
        activityTab.setOnClickListener(this);
        infoTab.setOnClickListener(this);
        noteTab.setOnClickListener(this);

        // Lists and adapters are created here, after initView2 found the list views; the adapters
        // hold these list objects, so later code mutates them and never reassigns them.
        activityMessages = new ArrayList<>();
        infoMessages = new ArrayList<>();
        noteMessages = new ArrayList<>();

        noteAdapter = new QuickAdapter<MessageBusiness>(getActivity(), R.layout.item_message_system, noteMessages) {
            @Override
            protected void convert(ViewHolder holder, MessageBusiness item, int pos) {
                // Binding an item also marks it read, with type codes matching the store types: 3
                // note, 4 activity, 0 info.
                MessageHelper.getInstance().bindSystemMessage(getActivity(), holder, item);
                markItemRead(holder, item, pos, 3);
            }
        };

        activityAdapter = new QuickAdapter<MessageBusiness>(getActivity(), R.layout.item_message_system, activityMessages) {
            @Override
            protected void convert(ViewHolder holder, MessageBusiness item, int pos) {
                MessageHelper.getInstance().bindSystemMessage(getActivity(), holder, item);
                markItemRead(holder, item, pos, 4);
            }
        };

        infoAdapter = new QuickAdapter<MessageBusiness>(getActivity(), R.layout.item_message_system, infoMessages) {
            @Override
            protected void convert(ViewHolder holder, MessageBusiness item, int pos) {
                MessageHelper.getInstance().bindSystemMessage(getActivity(), holder, item);
                markItemRead(holder, item, pos, 0);
            }
        };
        noteList.setAdapter(noteAdapter);
        infoList.setAdapter(infoAdapter);
        activityList.setAdapter(activityAdapter);
        // Shows the refresh indicator for the first load; the 1000 message that loadMessages sends
        // ends it.
        refreshLayout.setRefreshing(true);
        loadMessages();
    }

    // Shows an unread item with a fading marker and marks it read locally and remotely
    private void markItemRead(ViewHolder holder, MessageBusiness messageBusiness, int position, int type) {
        // Because adapter binding calls this, items are marked read as they are drawn, not when
        // tapped. Once unread is set to "0", later binds take the else branch and keep the marker
        // hidden, so each message is reported read once until the store is reread.
        if (messageBusiness.getUnread().equals("1")) {
            holder.getView(R.id.ivAccountMsgUnRead).setVisibility(View.VISIBLE);
            fadeOutAndHide((ImageView) holder.getView(R.id.ivAccountMsgUnRead));
            messageBusiness.setUnread("0");
            switch (type) {
                case 0:
                    // The adapter's position indexes the same list that is written here.
                    infoMessages.set(position, messageBusiness);
                    break;
                case 3:
                    noteMessages.set(position, messageBusiness);
                    break;
                case 4:
                    activityMessages.set(position, messageBusiness);
                    break;
            }
            // The store is updated first, then the server through the fetcher with false as the
            // last flag; marking a whole tab read in onSignal passes true.
            messageStore.markBusinessReadById(AppConfig.currentUser.uid, messageBusiness.getMsgId());
            messageSyncer.markRead(type + "", messageBusiness.getMsgId(), false);
            ((MainActivity) getActivity()).updateMessageBadge();
            // Signal 1005 goes to the other MessageHelper listeners after the badge update; the
            // cast above requires the host activity to be MainActivity.
            MessageHelper.getInstance().dispatchSignal(1005, null);
            CommUtil.logInfo("MessageFragment", type + " setRead, position: " + position);
        } else {
            holder.getView(R.id.ivAccountMsgUnRead).setVisibility(View.GONE);
        }
    }


    private void fadeOutAndHide(final ImageView imageView) {
        // Fades the marker from full to zero opacity over 2000 ms, then the listener sets it GONE
        // so it no longer takes space.
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(2000);
        imageView.setAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageView.setVisibility(View.GONE);
            }
        });


    }

    @Override
    public void onClick(View v) {
        // Maps tab labels to indices 0 info, 1 note, 2 activity; selectTab also moves the pager.
        switch (v.getId()) {
            case R.id.tvNote:
                selectTab(1);
                break;
            case R.id.tvInfo:
                selectTab(0);
                break;
            case R.id.tvActivity:
                selectTab(2);
                break;
        }
    }

    private void initPullToRefresh() {
        refreshLayout = (PullToRefreshLayout) findView(R.id.ptr_layout);
        // Lists and scroll views of all three pages are pullable, so the action-bar refresh starts
        // from any page and fetches for every type.
        ActionBarPullToRefresh.from(getActivity())
                .theseChildrenArePullable(activityList, infoList, noteList, activityScroll, infoScroll, noteScroll)
                .listener(this)
                .setup(refreshLayout);
        // The per-list pull is disabled so only the action-bar layout handles pulls; the lists
        // keep their last-item listeners for paging.
        activityPullList.setMode(PullToRefreshBase.Mode.DISABLED);
        infoPullList.setMode(PullToRefreshBase.Mode.DISABLED);
        notePullList.setMode(PullToRefreshBase.Mode.DISABLED);
        infoPullList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Each list pages its own type: "0" info, "3" note, "4" activity.
                loadMore("0");
            }
        });
        notePullList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadMore("3");
            }
        });
        activityPullList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadMore("4");
            }
        });
    }


    /**
     * Reloads the first page of all three types from the store on a new thread, then refills the
     * lists and the screen through the handler. Runs on first load, on handler code 1001, on
     * signal 1002 and after a tab is marked read.
     */
    private void loadMessages() {
        new Thread() {
            public void run() {
                // Page counters and hasMore flags are reset here and the lists on the UI thread below,
                // so loadMore resumes from page 0 after a full reload; each list reloads its first 20
                // items.
                synchronized (lock) {
                    infoPage = 0;
                    notePage = 0;
                    activityPage = 0;
                    hasMoreInfo = true;
                    hasMoreNote = true;
                    hasMoreActivity = true;
                    // The lists that the adapters show change on the UI thread only.
                    final List<MessageBusiness> info = MessageStore.getInstance(getActivity()).getBusinessPage(AppConfig.currentUser.uid, "0", infoPage, 20);
                    final List<MessageBusiness> note = MessageStore.getInstance(getActivity()).getBusinessPage(AppConfig.currentUser.uid, "3", notePage, 20);
                    final List<MessageBusiness> activity = MessageStore.getInstance(getActivity()).getBusinessPage(AppConfig.currentUser.uid, "4", activityPage, 20);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            infoMessages.clear();
                            noteMessages.clear();
                            activityMessages.clear();
                            infoMessages.addAll(info);
                            noteMessages.addAll(note);
                            activityMessages.addAll(activity);
                        }
                    });
                    handler.sendEmptyMessage(1000);
                }
            }
        }.start();
    }

    /**
     * Does nothing if the tab is already shown, which also ends the round trip through
     * onPageSelected. For indices 0 to 2 exactly one label is selected.
     */
    private void selectTab(int tab) {
        if (selectedTab == tab)
            return;
        switch (tab) {
            case 0:
                selectedTab = 0;
                infoTab.setSelected(true);
                noteTab.setSelected(false);
                activityTab.setSelected(false);
                break;
            case 1:
                selectedTab = 1;
                infoTab.setSelected(false);
                noteTab.setSelected(true);
                activityTab.setSelected(false);
                break;
            case 2:
                selectedTab = 2;
                infoTab.setSelected(false);
                noteTab.setSelected(false);
                activityTab.setSelected(true);
                break;
        }
        pager.setCurrentItem(tab);
    }

    @Override
    public void onRefreshStarted(View view) {
        // Peer and business fetches run side by side, and each callback reports to the handler: a
        // positive business count triggers a reload, a positive peer count only a signal, and zero
        // from either ends the refresh indicator.
        messageSyncer.fetchPeerNew(new MessageFetcher.PeerCallback() {

            @Override
            public void onResult(int count) {
                if (count > 0) {
                    handler.sendEmptyMessage(1002);
                } else {
                    handler.sendEmptyMessage(1003);
                }
            }
        });
        messageSyncer.fetchBusinessNew(new MessageFetcher.BusinessCallback() {

            @Override
            public void onResult(int count) {
                if (count > 0) {
                    handler.sendEmptyMessage(1001);
                } else {
                    handler.sendEmptyMessage(1003);
                }
            }
        });

    }

    /**
     * Hides the list of the given tab index and shows the empty notice in its alert area. The
     * notice is drawn only while the fragment is attached, but the list is hidden in any case.
     */
    private void showEmptyState(int type) {
        switch (type) {
            case 0:
                infoPullList.setVisibility(View.GONE);
                if (isAdded()) {
                    infoEmptyView.showEmptyWithIcon("暂时没有新消息", R.drawable.ic_msg_null, null);
                }
                break;
            case 1:
                notePullList.setVisibility(View.GONE);
                if (isAdded()) {
                    noteEmptyView.showEmptyWithIcon("暂时没有新消息", R.drawable.ic_msg_null, null);
                }
                break;
            case 2:
                activityPullList.setVisibility(View.GONE);
                if (isAdded()) {
                    activityEmptyView.showEmptyWithIcon("暂时没有新消息", R.drawable.ic_msg_null, null);
                }
                break;
        }
    }

    /**
     * Reverse of showEmptyState for the same tab index: the list shows and the notice hides.
     */
    private void showListState(int type) {
        switch (type) {
            case 0:
                infoPullList.setVisibility(View.VISIBLE);
                infoEmptyView.hide();
                break;
            case 1:
                notePullList.setVisibility(View.VISIBLE);
                noteEmptyView.hide();
                break;
            case 2:
                activityPullList.setVisibility(View.VISIBLE);
                activityEmptyView.hide();
                break;
        }
    }

    @Override
    public void onSignal(int signal, Bundle data) {
        switch (signal) {
            case 1000:
                // data must be non-null for signal 1000; a missing key falls back to the info tab.
                int tab = data.getInt("index_system", 0);
                selectTab(tab);
                break;
            case 1002:
                // Signal 1002 reloads from the store only, with no server fetch.
                loadMessages();
                break;
            case 1004:
                // Mark every message of the current tab as read after confirmation
                String type = "";
                // Tab index maps to store type: 0 to "0", 1 to "3", 2 to "4"; while selectedTab is
                // still -1 the type stays empty.
                switch (selectedTab) {
                    case 0:
                        type = "0";
                        break;
                    case 1:
                        type = "3";
                        break;
                    case 2:
                        type = "4";
                        break;
                }
                final String finalType = type;
                ConfirmDialog confirmDialog = new ConfirmDialog(getActivity())
                        .create(getString(R.string.msg_set_read_title), getString(R.string.msg_set_read_no),
                                getString(R.string.msg_set_read_yes), new ConfirmDialog.ConfirmListener() {

                                    @Override
                                    public void onConfirm() {
                                        // Marks the type read locally, then sends the newest
                                        // message id of that type to the server with the all flag
                                        // set to true; with no stored message of that type nothing
                                        // is sent. loadMessages then redraws the lists without
                                        // unread markers.
                                        messageStore.markBusinessReadByType(AppConfig.currentUser.uid, finalType);
                                        String msgId = messageStore.getLatestBusinessMsgId(AppConfig.currentUser.uid, finalType);
                                        if (!TextUtils.isEmpty(msgId))
                                            messageSyncer.markRead(finalType, msgId, true);

                                        loadMessages();
                                        ((MainActivity) getActivity()).updateMessageBadge();
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                confirmDialog.show();
                break;
        }
    }

    @Override
    public int getSignalType() {
        // MessageHelper receives this value as the listener's signal type. The codes that onSignal
        // handles are separate from the handler's what codes, even where the numbers match.
        return 202;
    }

    /**
     * Appends the next page of one type: the counter is bumped first, then the stored page is
     * read. Example: after a reload infoPage is 0, and reaching the end reads page 1. If it holds
     * 20 items they are appended and hasMoreInfo stays true. If it holds 12, history is fetched: a
     * count of 10 gives 12 + 10 = 22, so more pages are allowed, while 5 gives 17 and the footer
     * later shows no more.
     */
    private void loadMore(final String type) {
        if ("0".equals(type)) {
            if (hasMoreInfo) {
                infoPage++;
                final List<MessageBusiness> cached = messageStore.getBusinessPage(AppConfig.currentUser.uid, type, infoPage, 20);
                if (cached == null || cached.size() < 20) {
                    // Local page is short: fetch older history first, then read the page again
                    hasMoreInfo = false; // no further page until this fetch has reported
                    messageSyncer.fetchBusinessHistory(type, new MessageFetcher.BusinessHistoryCallback() {
                        @Override
                        public void onResult(int count) {
                            // The page is read again after the fetch because new history may fill
                            // it; the result is appended and the footer refresh follows 200 ms
                            // later through code 2001.
                            if (cached.size() + count >= 20)
                                hasMoreInfo = true;
                            else
                                hasMoreInfo = false;
                            List<MessageBusiness> messages = messageStore.getBusinessPage(AppConfig.currentUser.uid, type, infoPage, 20);
                            infoMessages.addAll(messages);
                            handler.sendEmptyMessageDelayed(2001, 200);
                        }
                    });
                } else {
                    hasMoreInfo = true;
                    infoMessages.addAll(cached);
                    handler.sendEmptyMessageDelayed(2001, 200);
                }
            }
        } else if ("4".equals(type)) {
            if (hasMoreActivity) {
                activityPage++;
                // Same flow as the info branch, using activityPage, hasMoreActivity and code 2002.
                final List<MessageBusiness> cached = messageStore.getBusinessPage(AppConfig.currentUser.uid, type, activityPage, 20);
                if (cached == null || cached.size() < 20) {
                    hasMoreActivity = false; // no further page until this fetch has reported
                    messageSyncer.fetchBusinessHistory(type, new MessageFetcher.BusinessHistoryCallback() {
                        @Override
                        public void onResult(int count) {
                            if (cached.size() + count >= 20)
                                hasMoreActivity = true;
                            else
                                hasMoreActivity = false;
                            List<MessageBusiness> messages = messageStore.getBusinessPage(AppConfig.currentUser.uid, type, activityPage, 20);
                            activityMessages.addAll(messages);
                            handler.sendEmptyMessageDelayed(2002, 200);
                        }
                    });
                } else {
                    hasMoreActivity = true;
                    activityMessages.addAll(cached);
                    handler.sendEmptyMessageDelayed(2002, 200);
                }
            }
        } else if ("3".equals(type)) {
            if (hasMoreNote) {
                notePage++;
                // Same flow for notes, using notePage, hasMoreNote and code 2003.
                final List<MessageBusiness> cached = messageStore.getBusinessPage(AppConfig.currentUser.uid, type, notePage, 20);
                if (cached == null || cached.size() < 20) {
                    hasMoreNote = false; // no further page until this fetch has reported
                    messageSyncer.fetchBusinessHistory(type, new MessageFetcher.BusinessHistoryCallback() {
                        @Override
                        public void onResult(int count) {
                            if (cached.size() + count >= 20)
                                hasMoreNote = true;
                            else
                                hasMoreNote = false;
                            List<MessageBusiness> messages = messageStore.getBusinessPage(AppConfig.currentUser.uid, type, notePage, 20);

                            noteMessages.addAll(messages);
                            handler.sendEmptyMessageDelayed(2003, 200);
                        }
                    });
                } else {
                    hasMoreNote = true;
                    noteMessages.addAll(cached);
                    handler.sendEmptyMessageDelayed(2003, 200);
                }

            }
        }
    }


    /**
     * Redraws the list of the given type, ends that list's own refresh state and sets its footer.
     */
    private void refreshByType(String type) {
        if ("0".equals(type)) {
            infoAdapter.notifyDataSetChanged();
            infoPullList.onRefreshComplete();
            updateFooter(type);
        } else if ("4".equals(type)) {
            activityAdapter.notifyDataSetChanged();
            activityPullList.onRefreshComplete();
            updateFooter(type);
        } else if ("3".equals(type)) {
            noteAdapter.notifyDataSetChanged();
            notePullList.onRefreshComplete();
            updateFooter(type);
        }
    }

    /**
     * An empty adapter hides the footer whatever the hasMore flag says; otherwise the footer shows
     * no more or more according to that flag.
     */
    private void updateFooter(String type) {
        if ("0".equals(type)) {
            if (infoAdapter.getCount() != 0) {
                if (!hasMoreInfo)
                    infoPullList.showFooterNoMore();
                else
                    infoPullList.showFooterMore();
            } else {
                infoPullList.hideFooter();
            }
        } else if ("4".equals(type)) {
            if (activityAdapter.getCount() != 0) {
                if (!hasMoreActivity)
                    activityPullList.showFooterNoMore();
                else
                    activityPullList.showFooterMore();
            } else {
                activityPullList.hideFooter();
            }
        } else if ("3".equals(type)) {
            if (noteAdapter.getCount() != 0) {
                if (!hasMoreNote)
                    notePullList.showFooterNoMore();
                else
                    notePullList.showFooterMore();
            } else {
                notePullList.hideFooter();
            }
        }
    }

}
