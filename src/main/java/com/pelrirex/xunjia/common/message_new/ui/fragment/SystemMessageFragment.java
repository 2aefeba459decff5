/*
 * Shows stored system messages on three pager pages (info, alert and activity), each a pull list
 * with its own adapter and backing list, switched by three tab labels. Setup follows the base
 * fragment's order: initView2 builds the views and the handler, initChild the fetcher, store and
 * pager, and afterInit the adapters and a first reload. reloadMessages reads the first 20 rows per
 * type on a worker thread and hands them to the UI-thread handler. Pulling the page asks
 * MessageFetcher for new messages, and reaching a list's end pages further through loadMore.
 * Drawing an unread row marks it read, and MessageHelper signals select a tab, trigger a reload or
 * offer to mark a whole tab read.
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
import com.pelrirex.xunjia.common.frame.utils.AppLog;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.message_new.db.MessageStore;
import com.pelrirex.xunjia.common.message_new.fetch.MessageFetcher;
import com.pelrirex.xunjia.common.message_new.ui.MessageHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Reacts to its own tab-label clicks, to MessageHelper signals for signal type 102, and to the
 * pull of sysRefresh.
 */
public class SystemMessageFragment extends BaseFragment implements View.OnClickListener, MessageHelper.SignalListener, OnRefreshListener {

    private static final String sTAG = "MessageFragment";

    /**
     * Static, so it is shared by every instance. While true, the next signal 1002 skips its reload
     * and then clears the flag; onDestroy also resets it to false.
     */
    public static boolean sUpdatePending = false;

    /*
     * Main tabs
     */
    private TextView mTvActivity, mTvInfo, mTvNote;
    
    /**
     * Outer pull-to-refresh layout over all six pullable children. Its pull calls
     * onRefreshStarted, and handler messages 1000 and 1003 end its spinner.
     */
    private PullToRefreshLayout sysRefresh;
    
    /**
     * One container per page; the WarnViewController of the same page fills it with the
     * empty-state notice.
     */
    private LinearLayout llInfoAlert, llAlertAlert, llActivityAlert;
    
    private WarnViewController activityEmptyView, alertEmptyView, infoEmptyView;

    /**
     * Library wrapper of the activity page: its own pull mode is disabled, and it is kept for the
     * last-item listener and footers. lvActivityC is the inner ListView that holds the adapter;
     * the info and alert pairs below work the same way.
     */
    private PullToRefreshListView lvActivity;
    private ListView lvActivityC;

    private PullToRefreshListView lvInfo;
    private ListView lvInfoC;

    private PullToRefreshListView lvAlert;
    private ListView lvAlertC;

    /**
     * Each adapter is built over the matching list in afterInit, so an edit to that list shows
     * only after notifyDataSetChanged.
     */
    private QuickAdapter<MessageBusiness> infoAdapter, alertAdapter, activityAdapter;

    private MessageFetcher messageController;
    private MessageStore messageStore;
    /**
     * Created once in afterInit and afterwards only cleared and refilled, never replaced, because
     * the adapters keep references to these exact instances.
     */
    private List<MessageBusiness> infoMessages, alertMessages, activityMessages;

    /**
     * Starts at -1 so the first selectTab(0) passes the "already selected" check.
     */
    private int currentTab = -1;

    /**
     * Registered as pullable children beside the lists, so a page can start a refresh through its
     * scroll view as well.
     */
    private ScrollView svActivity, svAlert, svInfo;
    
    /**
     * Static, so reloads started by any instance of this fragment take turns.
     */
    static Object sLock = new Object();
    
    private ViewPager mVpSystem;
    /**
     * Order is fixed by initPages: position 0 info, 1 alert, 2 activity. Pager positions,
     * selectTab, showList and showEmptyState all assume this order.
     */
    private List<View> pageViews;
    
    /**
     * Created in initView2 without a looper argument, so it runs on the looper of the thread that
     * calls initView2; worker threads post into it.
     */
    private Handler mHandler;

    /**
     * The signal listener is registered before any view exists and is removed again in onDestroy.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MessageHelper.getInstance().addListener(this);
        return super.createView(inflater, container, R.layout.fragment_message_system, false);
    }

    /**
     * Opens the page and event timing that onPause closes in reverse order.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppLog.logDebug(sTAG, "----------------onResume");
        AnalyticsUtils.onPageStart(getActivity(), sTAG);
        AnalyticsUtils.onEventStart(getActivity(), "XChat", "列表");
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLog.logDebug(sTAG, "----------------onPause");
        AnalyticsUtils.onEventEnd(getActivity(), "XChat", "列表");
        AnalyticsUtils.onPageEnd(getActivity(), sTAG);
    }

    /**
     * Clears the shared pending flag and unregisters from MessageHelper, so no later signal
     * reaches this instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.logDebug(sTAG, "----------------onDestroy");
        sUpdatePending = false;
        MessageHelper.getInstance().removeListener(this);
    }

    /**
     * initPages must run before initRefresh, which passes the lists and scroll views created there
     * to the pull layout.
     */
    @Override
    public void initView2() {
        super.initView2();
        mTvActivity = (TextView) findView(R.id.tvActivity);
        mTvInfo = (TextView) findView(R.id.tvInfo);
        mTvNote = (TextView) findView(R.id.tvNote);
        mVpSystem = (ViewPager) findView(R.id.vpSystem);
        initPages();
        initRefresh();

        mHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                // Sent after every reload. It ends the pull spinner, then picks the empty notice
                // or the list for each page by its size. For example, an empty alertMessages hides
                // lvAlert and shows the notice on page 1, and only then do all three adapters
                // redraw.
                case 1000:
                    sysRefresh.setRefreshComplete();
                    if (infoMessages == null || infoMessages.size() == 0) {
                        showEmptyState(0);
                    }else{
                        showList(0);
                    }
                    if (activityMessages == null || activityMessages.size() == 0) {
                        showEmptyState(2);
                    }else{
                        showList(2);
                    }
                    if (alertMessages == null || alertMessages.size() == 0) {
                        showEmptyState(1);
                    }else{
                        showList(1);
                    }
                    infoAdapter.notifyDataSetChanged();
                    alertAdapter.notifyDataSetChanged();
                    activityAdapter.notifyDataSetChanged();
                    AppLog.logDebug("DATAS", activityMessages.size() + "|" + infoMessages.size() + "|" + alertMessages.size());
                    break;
                // New business messages were fetched: reread the store and dispatch 1003 through
                // MessageHelper.
                case 1001:
                    reloadMessages();
                    MessageHelper.getInstance().dispatchSignal(1003, null);
                    break;
                // Only peer messages arrived, so nothing on these pages is reread; the signal 1003
                // is still dispatched.
                case 1002:
                    MessageHelper.getInstance().dispatchSignal(1003, null);
                    break;
                // Sent when a fetch reports code 0 or less; it only stops the spinner.
                case 1003:
                    sysRefresh.setRefreshComplete();
                    break;
                // Posted 200 ms after loadMore appends rows. 2001, 2002 and 2003 map to type
                // strings "0", "4" and "3".
                case 2001:
                    onLoadFinished("0");
                    break;
                case 2002:
                    onLoadFinished("4");
                    break;
                case 2003:
                    onLoadFinished("3");
                    break;
                default:
                }
                // Returning false lets the Handler's own handleMessage run too; for a plain
                // Handler that does nothing.
                return false;
            }
        });
    }

    /**
     * Inflates the same layout three times, so each page gets its own lvMessage, llAlert and sv.
     * The add order at the end fixes the page positions.
     */
    private void initPages(){
        pageViews = new ArrayList<View>();
        View info = LayoutInflater.from(getActivity()).inflate(R.layout.list_message_system, null);
        View alert = LayoutInflater.from(getActivity()).inflate(R.layout.list_message_system, null);
        View activity = LayoutInflater.from(getActivity()).inflate(R.layout.list_message_system, null);

        lvInfo = (PullToRefreshListView) info.findViewById(R.id.lvMessage);
        lvAlert = (PullToRefreshListView) alert.findViewById(R.id.lvMessage);
        lvActivity = (PullToRefreshListView) activity.findViewById(R.id.lvMessage);
        
        lvInfoC = lvInfo.getRefreshableView();
        lvAlertC = lvAlert.getRefreshableView();
        lvActivityC = lvActivity.getRefreshableView();
        
        llActivityAlert = (LinearLayout) activity.findViewById(R.id.llAlert);
        svActivity = (ScrollView) activity.findViewById(R.id.sv);
        activityEmptyView = new WarnViewController(getActivity(), llActivityAlert, -1);
        llAlertAlert = (LinearLayout) alert.findViewById(R.id.llAlert);
        svAlert = (ScrollView) alert.findViewById(R.id.sv);
        alertEmptyView = new WarnViewController(getActivity(), llAlertAlert, -1);
        llInfoAlert = (LinearLayout) info.findViewById(R.id.llAlert);
        svInfo = (ScrollView) info.findViewById(R.id.sv);
        infoEmptyView = new WarnViewController(getActivity(), llInfoAlert, -1);
        pageViews.add(info);
        pageViews.add(alert);
        pageViews.add(activity);
    }
    
    /**
     * selectTab(0) sets currentTab and highlights the info label before the pager has an adapter.
     */
    @Override
    public void initChild() {
        super.initChild();
        messageController = new MessageFetcher(getActivity(), alertLayout);
        messageStore = MessageStore.getInstance(getActivity());
        selectTab(0);
        // Serves the three prebuilt views. instantiateItem adds the stored view and returns that
        // view as its key, so isViewFromObject is a plain identity test.
        mVpSystem.setAdapter(new PagerAdapter(){

            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
            
            @Override
            public Object instantiateItem(ViewGroup container, int position){
                container.addView(pageViews.get(position));
                return pageViews.get(position);
            }
            
            @Override
            public void destroyItem(ViewGroup container, int position, Object object){
                // Removes the view from the pager but keeps it in pageViews, so the same view,
                // with its list and adapter, is added back later.
                container.removeView(pageViews.get(position));
            }

        });
        // Swiping keeps the labels in step. selectTab skips an index that is already current,
        // which ends the loop when its setCurrentItem fires this listener again.
        mVpSystem.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
    }

    /**
     * The lists and adapters must exist before reloadMessages, because its handler message 1000
     * calls notifyDataSetChanged on all three adapters. setRefreshing(true) shows the spinner
     * until that message ends it.
     */
    @Override
    public void afterInit() {
        super.afterInit();
        mTvActivity.setOnClickListener(this);
        mTvInfo.setOnClickListener(this);
        mTvNote.setOnClickListener(this);

        alertMessages = new ArrayList<MessageBusiness>();
        infoMessages = new ArrayList<MessageBusiness>();
        activityMessages = new ArrayList<MessageBusiness>();

        // The tab type 3 given to updateReadState matches the type string "3" that loadMore uses
        // for alerts.
        alertAdapter = new QuickAdapter<MessageBusiness>(getActivity(), R.layout.item_message_system, alertMessages) {
            @Override
            protected void convert(ViewHolder viewHolder, MessageBusiness business, int position) {
                MessageHelper.getInstance().bindSystemMessage(getActivity(), viewHolder, business);
                updateReadState(viewHolder, business, position, 3);
            }
        };

        activityAdapter = new QuickAdapter<MessageBusiness>(getActivity(), R.layout.item_message_system, activityMessages) {
            @Override
            protected void convert(ViewHolder viewHolder, MessageBusiness business, int position) {
                MessageHelper.getInstance().bindSystemMessage(getActivity(), viewHolder, business);
                updateReadState(viewHolder, business, position, 4);
            }
        };

        infoAdapter = new QuickAdapter<MessageBusiness>(getActivity(), R.layout.item_message_system, infoMessages) {
            @Override
            protected void convert(ViewHolder viewHolder, MessageBusiness business, int position) {
                MessageHelper.getInstance().bindSystemMessage(getActivity(), viewHolder, business);
                updateReadState(viewHolder, business, position, 0);
            }
        };

        lvAlertC.setAdapter(alertAdapter);
        lvInfoC.setAdapter(infoAdapter);
        lvActivityC.setAdapter(activityAdapter);
        sysRefresh.setRefreshing(true);
        reloadMessages();
    }

    /**
     * Runs from each adapter's convert, so a row is marked read the first time it is drawn while
     * unread. Example: an unread "1" info row at position 5 shows its dot and fades it, is set to
     * "0", written back at infoMessages index 5, marked read in the store and remotely with false,
     * updates the badge and dispatches 1005. Its next bind hides the dot at once.
     */
    private void updateReadState(ViewHolder viewHolder, MessageBusiness business, int position, int tabType) {
        if (business.getUnread().equals("1")) {
            viewHolder.getView(R.id.ivAccountMsgUnRead).setVisibility(View.VISIBLE);
            fadeOutUnread((ImageView) viewHolder.getView(R.id.ivAccountMsgUnRead));
            business.setUnread("0");

            switch (tabType) {
            case 0:
                // Writes the now-read object back to its own slot, so the list and the adapter
                // agree on its state.
                infoMessages.set(position, business);
                break;

            case 3:
                alertMessages.set(position, business);
                break;

            case 4:
                activityMessages.set(position, business);
                break;

            default:
            }

            messageStore.markBusinessReadById(AppConfig.currentUser.uid, business.getMsgId());
            // "" + tabType turns the tab type into the fetcher's type string; for example 3
            // becomes "3".
            messageController.markRead("" + tabType, business.getMsgId(), false);
            ((MainActivity) getActivity()).updateMessageBadge();
            MessageHelper.getInstance().dispatchSignal(1005, null);
            AppLog.logInfo(sTAG, tabType + " setRead, position: " + position);
        } else {
            viewHolder.getView(R.id.ivAccountMsgUnRead).setVisibility(View.GONE);
        }
    }

    /**
     * Fades the dot from full to zero alpha over 2000 ms. The end listener hides the view, so it
     * does not come back at full alpha when the animation clears.
     */
    private void fadeOutUnread(final ImageView ivUnread) {
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(2000);
        ivUnread.setAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ivUnread.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Label-to-page map: tvInfo goes to 0, tvNote to 1 (the alert page) and tvActivity to 2.
     */
    @Override
    public void onClick(View v) {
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
        default:
            break;
        }

    }

    /**
     * All inner ListViews and scroll views are pullable, so a pull on any page reaches
     * onRefreshStarted. The library lists' own pull mode is DISABLED, leaving only the outer
     * layout to refresh, while their last-item listeners still drive paging with types "0", "3"
     * and "4".
     */
    private void initRefresh(){
        sysRefresh = (PullToRefreshLayout) findView(R.id.ptr_layout);
        ActionBarPullToRefresh.from(getActivity())
        .theseChildrenArePullable(lvActivityC,lvInfoC,lvAlertC,svActivity,svInfo,svAlert)
        .listener(this)
        .setup(sysRefresh);
        lvActivity.setMode(Mode.DISABLED);
        lvInfo.setMode(Mode.DISABLED);
        lvAlert.setMode(Mode.DISABLED);
        lvInfo.setOnLastItemVisibleListener(new OnLastItemVisibleListener(){

            @Override
            public void onLastItemVisible() {
                loadMore("0");
            }
            
        });
        lvAlert.setOnLastItemVisibleListener(new OnLastItemVisibleListener(){

            @Override
            public void onLastItemVisible() {
                loadMore("3");
            }
            
        });
        lvActivity.setOnLastItemVisibleListener(new OnLastItemVisibleListener(){

            @Override
            public void onLastItemVisible() {
                loadMore("4");
            }
            
        });
    }
    
    /**
     * Runs on a new thread. It resets all three page counters and hasMore flags, refills each list
     * with the first 20 stored rows, and posts 1000 to update the views.
     */
    private void reloadMessages(){
        // The store is read off the UI thread. Holding sLock for the whole body keeps the reset
        // counters and the reads of one reload from mixing with another's.
        new Thread() {
            @Override
            public void run() {
                synchronized (sLock) {
                    infoPage = 0;
                    alertPage = 0;
                    activityPage = 0;
                    infoHasMore = true;
                    alertHasMore = true;
                    activityHasMore = true;
                    // The lists that the adapters show change on the UI thread only.
                    final List<MessageBusiness> info = messageStore.getBusinessPage(AppConfig.currentUser.uid, "0", infoPage, 20);
                    final List<MessageBusiness> alert = messageStore.getBusinessPage(AppConfig.currentUser.uid, "3", alertPage, 20);
                    final List<MessageBusiness> activity = messageStore.getBusinessPage(AppConfig.currentUser.uid, "4", activityPage, 20);
                    // The refill is posted before message 1000 to the same handler, so it runs
                    // first, and 1000 redraws the adapters over the refilled lists.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            infoMessages.clear();
                            alertMessages.clear();
                            activityMessages.clear();
                            infoMessages.addAll(info);
                            alertMessages.addAll(alert);
                            activityMessages.addAll(activity);
                        }
                    });
                    mHandler.sendEmptyMessage(1000);
                }
            }
        }.start();    
    }
    
    /**
     * Does nothing when index is already current. For 0 to 2 it records the tab, marks only the
     * matching label selected and moves the pager. Any other index leaves currentTab and the
     * labels alone but still moves the pager.
     */
    private void selectTab(int index) {
        if (currentTab != index) {
            switch (index) {
            case 0:
                currentTab = 0;
                mTvInfo.setSelected(true);
                mTvNote.setSelected(false);
                mTvActivity.setSelected(false);
                break;
            case 1:
                currentTab = 1;
                mTvInfo.setSelected(false);
                mTvNote.setSelected(true);
                mTvActivity.setSelected(false);
                break;
            case 2:
                currentTab = 2;
                mTvInfo.setSelected(false);
                mTvNote.setSelected(false);
                mTvActivity.setSelected(true);
                break;
            default:
                break;
            }
            mVpSystem.setCurrentItem(index);
        }
    }
    
    /**
     * Starts two independent fetches. Each callback reports a count: above zero it sends 1002 for
     * peers or 1001 for business, which rereads the store; otherwise it sends 1003. Either
     * callback may come back first.
     */
    @Override
    public void onRefreshStarted(View view) {
        messageController.fetchPeerNew(new MessageFetcher.PeerCallback(){

            @Override
            public void onResult(int code) {
                if (code > 0) {
                    mHandler.sendEmptyMessage(1002);
                } else {
                    mHandler.sendEmptyMessage(1003);
                }
            }
        });
        messageController.fetchBusinessNew(new MessageFetcher.BusinessCallback() {

            @Override
            public void onResult(int code) {
                if (code > 0) {
                    mHandler.sendEmptyMessage(1001);
                } else {
                    mHandler.sendEmptyMessage(1003);
                }
            }
        });
    }
    
    /**
     * The list is hidden in every case. The notice, which calls into the activity, is shown only
     * while the fragment is added.
     */
    private void showEmptyState(int tab) {
        switch (tab) {
        case 0:
            lvInfo.setVisibility(View.GONE);
            if(isAdded())
            infoEmptyView.showEmptyWithIcon("暂无消息", R.drawable.ic_msg_null, null);
            break;
        case 1:
            lvAlert.setVisibility(View.GONE);
            if(isAdded())
            alertEmptyView.showEmptyWithIcon("暂无消息", R.drawable.ic_msg_null, null);
            break;
        case 2:
            lvActivity.setVisibility(View.GONE);
            if(isAdded())
            activityEmptyView.showEmptyWithIcon("暂无消息", R.drawable.ic_msg_null, null);
            break;
        default:
            break;
        }
    }
    
    /**
     * Reverses showEmptyState for one page: the list is shown and the notice hidden. Tab indices
     * match the pager positions.
     */
    private void showList(int tab) {
        switch (tab) {
        case 0:
            lvInfo.setVisibility(View.VISIBLE);
            infoEmptyView.hide();
            break;
        case 1:
            lvAlert.setVisibility(View.VISIBLE);
            alertEmptyView.hide();
            break;
        case 2:
            lvActivity.setVisibility(View.VISIBLE);
            activityEmptyView.hide();
            break;
        default:
            break;
        }
    }

    /**
     * 1000 selects the tab given under "index_system", defaulting to 0. 1002 rereads the store
     * unless a pending update asked to skip one. 1004 asks whether to mark the current tab read.
     */
    @Override
    public void onSignal(int signal, Bundle data) {
        switch (signal) {
        case 1000:
            selectTab(data.getInt("index_system", 0));
            break;

        case 1002:
            if (!sUpdatePending) {
                reloadMessages();
            }
            sUpdatePending = false;
            AppLog.logDebug("MessageFragment", "----------------update");
            break;

        case 1004:
            String type = "";
            // currentTab maps to type strings as 0 to "0", 1 to "3" and 2 to "4". At -1, type
            // stays empty.
            switch (currentTab) {
            case 0:
                type = "0";
                break;
            case 1:
                type = "3";
                break;
            case 2:
                type = "4";
                break;
            default:
            }
            final String finalType = type;
            new ConfirmDialog(getActivity()).create(getString(R.string.msg_set_read_title),
                getString(R.string.msg_set_read_no), getString(R.string.msg_set_read_yes), new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Every message of the type is marked read in the store first. The remote
                        // mark then uses the newest stored id with true and is skipped when the
                        // store returns no id. Finally the lists reload and the badge updates.
                        messageStore.markBusinessReadByType(AppConfig.currentUser.uid, finalType);
                        String id = messageStore.getLatestBusinessMsgId(AppConfig.currentUser.uid, finalType);
                        if (!TextUtils.isEmpty(id)) {
                            messageController.markRead(finalType, id, true);
                        }
                        reloadMessages();
                        ((MainActivity) getActivity()).updateMessageBadge();
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
            break;
        default:
        }
    }

    /**
     * MessageHelper listeners report a signal type; this fragment reports 102.
     */
    @Override
    public int getSignalType() {
        return 102;
    }

    /**
     * Paging state per type: the next page index already read and whether another page may exist.
     * reloadMessages resets every counter to 0 and every flag to true under sLock, and loadMore
     * advances them.
     */
    private boolean activityHasMore = true;
    
    private int activityPage = 0;
    
    private boolean alertHasMore = true;
    
    private int alertPage = 0;
    
    private boolean infoHasMore = true;
    
    private int infoPage = 0;
    
    
    
    /**
     * Example for info: infoPage 0 becomes 1 and page 1 is read with size 20. A full page of 20 is
     * appended and paging stays open. A short page of 8 closes paging until the fetch reports; a
     * count of 15 gives 8 + 15 = 23, at least 20, so paging reopens. Page 1 is then reread and
     * appended.
     */
    private void loadMore(final String type) {
        // 又加载了一页，手动递增 count，
        if("0".equals(type)){
            if(infoHasMore){
                infoPage ++;
                final List<MessageBusiness> fetched = messageStore.getBusinessPage(AppConfig.currentUser.uid, type, infoPage, 20);
                if(fetched == null || fetched.size() < 20){  // 已经没有更多历史消息，或者需要再次去服务端抓取数据
                    infoHasMore = false; // no further page until this fetch has reported
                    messageController.fetchBusinessHistory(type,new MessageFetcher.BusinessHistoryCallback() {
                        
                        @Override
                        public void onResult(int code) {
                            if (fetched.size() + code >= 20) {
                                infoHasMore = true;
                            } else {
                                infoHasMore = false;
                            }
                            List<MessageBusiness> more = messageStore.getBusinessPage(AppConfig.currentUser.uid, type, infoPage, 20);
                            // The reread after the history fetch picks up rows the fetch stored on
                            // the same page index, not just the shorter local page.
                            infoMessages.addAll(more);
                            // The 200 ms delay comes before message 2001 makes onLoadFinished
                            // redraw the list and update its footer.
                            mHandler.sendEmptyMessageDelayed(2001, 200);
                        }
                    });
                }else{ // 返回本地存储的新消息
                    infoHasMore = true;
                    infoMessages.addAll(fetched);
                    mHandler.sendEmptyMessageDelayed(2001, 200);
                }
            }
        }else if("4".equals(type)){
            // Same paging steps as info, using the activity counter, flag, list and message 2002.
            if(activityHasMore){
                activityPage ++;
                final List<MessageBusiness> fetched = messageStore.getBusinessPage(AppConfig.currentUser.uid, type, activityPage, 20);
                if(fetched == null || fetched.size() < 20){
                    activityHasMore = false; // no further page until this fetch has reported
                    messageController.fetchBusinessHistory(type, new MessageFetcher.BusinessHistoryCallback() {
                        
                        @Override
                        public void onResult(int code) {
                            if (fetched.size() + code >= 20) {
                                activityHasMore = true;
                            } else {
                                activityHasMore = false;
                            }
                            List<MessageBusiness> more = messageStore.getBusinessPage(AppConfig.currentUser.uid, type, activityPage, 20);
                            activityMessages.addAll(more);
                            mHandler.sendEmptyMessageDelayed(2002, 200);
                        }
                    });
                }else{
                    activityHasMore = true;
                    activityMessages.addAll(fetched);
                    mHandler.sendEmptyMessageDelayed(2002, 200);
                }
            }
        }else if("3".equals(type)){
            // Same paging steps as info, using the alert counter, flag, list and message 2003.
            if(alertHasMore){
                alertPage ++;
                final List<MessageBusiness> fetched = messageStore.getBusinessPage(AppConfig.currentUser.uid, type, alertPage, 20);
                if(fetched == null || fetched.size() < 20){
                    alertHasMore = false; // no further page until this fetch has reported
                    messageController.fetchBusinessHistory(type,new MessageFetcher.BusinessHistoryCallback() {
                        
                        @Override
                        public void onResult(int code) {
                            if (fetched.size() + code >= 20) {
                                alertHasMore = true;
                            } else {
                                alertHasMore = false;
                            }
                            List<MessageBusiness> more = messageStore.getBusinessPage(AppConfig.currentUser.uid, type, alertPage, 20);
                            alertMessages.addAll(more);
                            mHandler.sendEmptyMessageDelayed(2003, 200);
                        }
                    });
                }else{
                    alertHasMore = true;
                    alertMessages.addAll(fetched);
                    mHandler.sendEmptyMessageDelayed(2003, 200);
                }
            }
        }
    }

    /**
     * Redraws the adapter of the given type, ends the library list's load state and sets its
     * footer. Unknown type strings do nothing.
     */
    private void onLoadFinished(String type) {
        if("0".equals(type)){
            infoAdapter.notifyDataSetChanged();
            lvInfo.onRefreshComplete();
            updateLoadingState(type);
        }else if("4".equals(type)){
            activityAdapter.notifyDataSetChanged();
            lvActivity.onRefreshComplete();
            updateLoadingState(type);
        }else if("3".equals(type)){
            alertAdapter.notifyDataSetChanged();
            lvAlert.onRefreshComplete();
            updateLoadingState(type);
        }

    }

    /**
     * The footer follows the row count and the paging flag. For example, 25 info rows with
     * infoHasMore false show the "no more" footer, 25 rows with more possible show the "more"
     * footer, and 0 rows hide it.
     */
    private void updateLoadingState(String type) {
        if("0".equals(type)){
            if (infoAdapter.getCount() != 0) {
                if (!infoHasMore) {
                    lvInfo.showFooterNoMore();
                } else {
                    lvInfo.showFooterMore();
                }
            } else {
                lvInfo.hideFooter();
            }
        }else if("4".equals(type)){
            if (activityAdapter.getCount() != 0) {
                if (!activityHasMore) {
                    lvActivity.showFooterNoMore();
                } else {
                    lvActivity.showFooterMore();
                }
            } else {
                lvActivity.hideFooter();
            }
        }else if("3".equals(type)){
            if (alertAdapter.getCount() != 0) {
                if (!alertHasMore) {
                    lvAlert.showFooterNoMore();
                } else {
                    lvAlert.showFooterMore();
                }
            } else {
                lvAlert.hideFooter();
            }
        
        }
    }
}
