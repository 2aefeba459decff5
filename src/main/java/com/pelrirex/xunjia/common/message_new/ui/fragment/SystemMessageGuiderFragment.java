/*
 * Shows system messages in two swipeable tabs: the info tab holds message type "0" and the note
 * tab holds type "3". Each tab is a list that falls back to an empty-state view. Pages of 20 rows
 * come from the local MessageStore. loadMessages reloads the first page of both tabs on a worker
 * thread, and reaching a list's last row appends the next page, asking MessageFetcher for history
 * when the store runs short. Pull-down refresh, server fetch results and loadMessages all end as
 * messages to one Handler, which redraws the lists.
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Handles the outer pull-down refresh, clicks on the two tab labels and MessageHelper signals. The
 * signal registration starts in onCreateView and ends in onDestroy.
 */
public class SystemMessageGuiderFragment extends BaseFragment implements
		OnRefreshListener, View.OnClickListener,
		MessageHelper.SignalListener {

	private static final String TAG = "MessageFragment";

    /**
     * Being static, this one monitor is shared by every instance of the fragment. It stops
     * overlapping loadMessages threads from resetting the paging fields and querying at the same
     * time.
     */
    static Object lock = new Object();
    private TextView infoTab, noteTab;

    private ViewPager pager;
    private List<View> pageViews;
    private PullToRefreshListView infoRefreshList, noteRefreshList;
    private ListView infoList, noteList;
    private LinearLayout infoAlertLayout, noteAlertLayout;
    private WarnViewController infoEmptyView, noteEmptyView;
    private ScrollView infoScroll, noteScroll;
    private List<MessageBusiness> infoMessages, noteMessages;
    private QuickAdapter<MessageBusiness> infoAdapter, noteAdapter;
    private PullToRefreshLayout refreshLayout;

    private Handler handler;
    private MessageFetcher messageLoader;
    private MessageStore messageDao;
    /**
     * Starts at -1 so that the first selectTab(0) is not skipped as a repeat. After that, 0 means
     * the info tab and 1 the note tab.
     */
    private int currentTab = -1;
    /**
     * Set to false while a history fetch for the info tab is pending, which makes loadMore return
     * at once. The fetch result sets it again, and updateFooter reads it to choose the footer.
     */
    private boolean infoHasMore = true;
    /**
     * Index of the last info page read. loadMore increments it before each query, and loadMessages
     * resets it to 0.
     */
    private int infoPage = 0;
    private boolean loading = false;
    private int pageOffset = 0;
    private boolean noteHasMore = true;
    private int notePage = 0;

	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Paired with removeListener in onDestroy, so the fragment gets MessageHelper signals for
		// its whole life, not only while resumed.
		MessageHelper.getInstance().addListener(this);
		return super.createView(inflater, container,
				R.layout.fragment_message_system_g, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		AppLog.logDebug(TAG, "onResume");
		AnalyticsUtils.onPageStart(getActivity(), TAG);
		// Paired with onEventEnd in onPause using the same event and label, so each resume and
		// pause frames one span.
		AnalyticsUtils.onEventStart(getActivity(), "XChat", "列表");
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsUtils.onEventEnd(getActivity(), "XChat","列表");
		AnalyticsUtils.onPageEnd(getActivity(), TAG);
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageHelper.getInstance().removeListener(this);
    }

    @Override
	public void initView2() {
		super.initView2();
        infoTab = (TextView) findView(R.id.tvInfo);
        noteTab = (TextView) findView(R.id.tvNote);
        pager = (ViewPager) findView(R.id.vpSystem);
        // Must run before initPullToRefresh, which marks the lists and scroll views created here
        // as pullable and sets listeners on them.
        initPageViews();
		initPullToRefresh();
        // Built without a looper argument, the Handler uses the looper of the thread running
        // initView2. loadMessages' worker thread posts to it, and the fetch callbacks send
        // messages to it.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // 1000 redraws both tabs after loadMessages. 1001 and 1002 arrive from
                // onRefreshStarted when a fetch found new data, and 1003 when it found none. 2001
                // and 2003 finish a loadMore for type "0" or type "3".
                switch (msg.what) {
                    case 1000:
                        refreshLayout.setRefreshComplete();
                        // Each tab is judged on its own. For example, with 0 info rows and 5 note
                        // rows, the info page shows the empty view while the note list stays
                        // visible.
                        if (infoMessages == null || infoMessages.size() == 0) {
                            showEmptyState(0);
                        } else {
                            showList(0);
                        }
                        if (noteMessages == null || noteMessages.size() == 0) {
                            showEmptyState(1);
                        } else {
                            showList(1);
                        }
                        infoAdapter.notifyDataSetChanged();
                        noteAdapter.notifyDataSetChanged();

                        AppLog.logDebug("DATAS", infoMessages.size() + "|"
                                + noteMessages.size());
                        break;
                    case 1001:
                        // New business messages were fetched, so both tabs are reloaded from the
                        // store. The 1000 message that loadMessages then sends also ends the
                        // refresh indicator.
                        loadMessages();

                        // Forwards signal 1003 through MessageHelper. This fragment's onSignal has
                        // no case for 1003; its own indicator is stopped by handler message 1003
                        // or 1000.
                        MessageHelper.getInstance().dispatchSignal(1003, null);
                        break;
                    case 1002:
                        MessageHelper.getInstance().dispatchSignal(1003, null);
                        break;
                    case 1003:
                        refreshLayout.setRefreshComplete();
                        break;
                    case 2001:
                        finishRefresh("0");
                        break;
                    case 2003:
                        finishRefresh("3");
                        break;
                }
                // Returning false lets the Handler go on to its own handleMessage, which does
                // nothing for a plain Handler.
                return false;
            }
        });
	}

    /**
     * Both pages inflate the same layout, so each page has its own list, alert layout and scroll
     * view under the same ids. Index 0 in pageViews is the info page and index 1 the note page,
     * matching the tab indices used by selectTab.
     */
    private void initPageViews() {
        pageViews = new ArrayList<View>();
        View infoView = LayoutInflater.from(getActivity()).inflate(R.layout.list_message_system, null);
        View noteView = LayoutInflater.from(getActivity()).inflate(R.layout.list_message_system, null);
        noteRefreshList = (PullToRefreshListView) noteView.findViewById(R.id.lvMessage);
        infoRefreshList = (PullToRefreshListView) infoView.findViewById(R.id.lvMessage);
        infoList = infoRefreshList.getRefreshableView();
        noteList = noteRefreshList.getRefreshableView();
        noteAlertLayout = (LinearLayout) noteView.findViewById(R.id.llAlert);
        noteScroll = (ScrollView) noteView.findViewById(R.id.sv);
        noteEmptyView = new WarnViewController(getActivity(), noteAlertLayout, -1);
        infoAlertLayout = (LinearLayout) infoView.findViewById(R.id.llAlert);
        infoScroll = (ScrollView) infoView.findViewById(R.id.sv);
        infoEmptyView = new WarnViewController(getActivity(), infoAlertLayout, -1);
        pageViews.add(infoView);
        pageViews.add(noteView);
    }

    @Override
	public void initChild() {
		super.initChild();

		// alertLayout is not declared here, so it is a field inherited from the base class.
		messageLoader = new MessageFetcher(getActivity(), alertLayout);
		messageDao = MessageStore.getInstance(getActivity());
        selectTab(0);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                // instantiateItem returns the page view itself as its key, so comparing identities
                // is enough.
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pageViews.get(position));
                return pageViews.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The view is only detached from the container. It stays in pageViews, and the
                // same view, with its list and adapter, is added back when the page is
                // instantiated again.
                container.removeView(pageViews.get(position));
            }
        });
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // When the change began in selectTab, currentTab already matches, so selectTab
                // returns at once. This keeps the two from calling each other in a loop.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
	}

	@Override
	public void afterInit() {
		super.afterInit();
        infoTab.setOnClickListener(this);
        noteTab.setOnClickListener(this);
        // The adapters hold these same list objects. loadMessages and loadMore therefore change
        // the shown data by editing the lists in place and then notifying the adapter.
        infoMessages = new ArrayList<MessageBusiness>();
        noteMessages = new ArrayList<MessageBusiness>();
        noteAdapter = new QuickAdapter<MessageBusiness>(getActivity(), R.layout.item_message_system, noteMessages) {

            @Override
            protected void convert(ViewHolder helper, MessageBusiness item, int position) {
                MessageHelper.getInstance().bindSystemMessage(getActivity(),helper, item);
                // 3 is the note tab's message type. bindItemRead uses it to pick the list and as
                // the type passed to markRead.
                bindItemRead(helper, item, position, 3);
            }
        };

        infoAdapter = new QuickAdapter<MessageBusiness>(getActivity(), R.layout.item_message_system, infoMessages) {
            @Override
            protected void convert(ViewHolder helper, MessageBusiness item, int position) {
                MessageHelper.getInstance().bindSystemMessage(getActivity(),helper, item);
                bindItemRead(helper, item, position, 0);
            }
        };
        noteList.setAdapter(noteAdapter);
        infoList.setAdapter(infoAdapter);


		// Shows the outer refresh indicator during the first load; handler message 1000 turns it
		// off.
		refreshLayout.setRefreshing(true);
        loadMessages();
	}

    /**
     * resId is the message type, 0 for info or 3 for note, not a resource id. On the first bind of
     * an unread row, the dot is shown and faded out over 2000 ms. The item is then set to read in
     * memory, in the store, and through markRead with false, and the badge and signal 1005 follow.
     * Later binds find unread "0" and hide the dot.
     */
    private void bindItemRead(ViewHolder helper, MessageBusiness item, int position, int resId) {
        if (item.getUnread().equals("1")) {
            helper.getView(R.id.ivAccountMsgUnRead).setVisibility(View.VISIBLE);
            fadeOut((ImageView) helper.getView(R.id.ivAccountMsgUnRead));
            item.setUnread("0");

            if (resId == 0)
                infoMessages.set(position, item);
            else if (resId == 3)
                noteMessages.set(position, item);
            messageDao.markBusinessReadById(AppConfig.currentUser.uid, item.getMsgId());
            messageLoader.markRead(resId + "", item.getMsgId(), false);

            ((MainActivity) getActivity()).updateMessageBadge();
            MessageHelper.getInstance().dispatchSignal(1005, null);

            AppLog.logInfo(TAG, resId + " setRead, position: " + position);
        } else {
            helper.getView(R.id.ivAccountMsgUnRead).setVisibility(View.GONE);
        }
    }

    private void fadeOut(final ImageView im) {
        // Goes from fully visible to transparent over 2000 ms, and the end listener then sets the
        // view to GONE so it does not reappear once the animation is over.
        AlphaAnimation aa = new AlphaAnimation(1, 0);
        aa.setDuration(2000);
        im.setAnimation(aa);
        aa.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                im.setVisibility(View.GONE);
            }
        });
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.tvNote:
                selectTab(1);
                break;
            case R.id.tvInfo:
                selectTab(0);
                break;
		}
	}

	private void initPullToRefresh() {
		// Pull-down is handled only by this outer layout, which accepts pulls from both lists and
		// both scroll views.
		refreshLayout = (PullToRefreshLayout) findView(R.id.ptr_layout);
		ActionBarPullToRefresh.SetupWizard pullToRefreshAttacher = ActionBarPullToRefresh
				.from(getActivity());
		pullToRefreshAttacher.theseChildrenArePullable(infoList, noteList, infoScroll, noteScroll).listener(
                SystemMessageGuiderFragment.this).setup(refreshLayout);

		// With their own pull modes disabled, the inner lists keep only their last-item listener
		// and footer.
		infoRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
		noteRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);

		infoRefreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Passes the message type "0", not the tab index, because loadMore branches on the
                // type string.
                loadMore("0");
            }
        });
        noteRefreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadMore("3");
            }
        });

    }

    /**
     * Reloads the first page of both tabs from the store on a background thread and posts 1000
     * when done. Paging restarts at 0 with more pages expected, so a later loadMore continues from
     * page 1.
     */
    private void loadMessages() {
        new Thread() {
            @Override
            public void run() {
                // Holding lock covers the reset and both queries together, so two reloads cannot
                // interleave them.
                synchronized (lock) {
                    infoPage = 0; //第几页
                    notePage = 0;
                    pageOffset = 0;
                    infoHasMore = true;
                    noteHasMore = true;
                    // Tab type "0" fills the info list and type "3" fills the note list, 20 rows
                    // each. The lists that the adapters show change on the UI thread only.
                    final List<MessageBusiness> info = MessageStore.getInstance(getActivity()).getBusinessPage(AppConfig.currentUser.uid, "0", infoPage, 20);
                    final List<MessageBusiness> note = MessageStore.getInstance(getActivity()).getBusinessPage(AppConfig.currentUser.uid, "3", notePage, 20);
                    // Posted ahead of the 1000 message on the same queue, so the lists are
                    // refilled before handleMessage redraws from them.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            infoMessages.clear();
                            noteMessages.clear();
                            infoMessages.addAll(info);
                            noteMessages.addAll(note);
                        }
                    });
                    handler.sendEmptyMessage(1000);
                }
            }
        }.start();
    }

	/**
	 * 切换到指定的tab
	 * 
	 * @param index tab序号
	 */
    private void selectTab(int index) {
		// Repeating the current index does nothing. An index other than 0 or 1 leaves currentTab
		// and the labels unchanged and only moves the pager.
		if (currentTab != index) {
			switch (index) {
                case 0:
                    currentTab = 0;
                    infoTab.setSelected(true);
                    noteTab.setSelected(false);
                    break;
                case 1:
                    currentTab = 1;
                    infoTab.setSelected(false);
                    noteTab.setSelected(true);
                    break;
            }
            pager.setCurrentItem(index);
		}
	}

	@Override
	public void onRefreshStarted(View view) {
		// Both fetches start together and each reports through its own handler message. A business
		// fetch with new data reloads the lists, and the resulting 1000 message ends the
		// indicator. A fetch with no new data sends 1003, which ends it directly. A peer fetch
		// with new data only forwards signal 1003.
		messageLoader.fetchPeerNew(new MessageFetcher.PeerCallback() {
			@Override
			public void onResult(int result) {
				if (result > 0) {
					handler.sendEmptyMessage(1002);
				} else {
					handler.sendEmptyMessage(1003);
				}
			}
		});

		messageLoader.fetchBusinessNew(new MessageFetcher.BusinessCallback() {
			@Override
			public void onResult(int result) {
				if (result > 0) {
					handler.sendEmptyMessage(1001);
				} else {
					handler.sendEmptyMessage(1003);
				}
			}
		});
	}

	/**
	 * 显示list缺省状态
	 */
	private void showEmptyState(int contentTag) {
        // A tag other than 0 or 1 does nothing. The list is hidden in either case, but the empty
        // view is filled only while the fragment is attached to an activity.
        switch (contentTag) {
            case 0:
                infoRefreshList.setVisibility(View.GONE);
                if (isAdded()) {
                    infoEmptyView.showEmptyWithIcon("暂无消息", R.drawable.ic_msg_null, null);
                }
                break;
            case 1:
                noteRefreshList.setVisibility(View.GONE);
                if (isAdded()) {
                    noteEmptyView.showEmptyWithIcon("暂无消息", R.drawable.ic_msg_null, null);
                }
                break;
        }
	}

	/**
	 * 显示list
	 */
	private void showList(int contentTag) {
        // Undoes showEmptyState for the same tag.
        switch (contentTag) {
            case 0:
                infoRefreshList.setVisibility(View.VISIBLE);
                infoEmptyView.hide();
                break;
            case 1:
                noteRefreshList.setVisibility(View.VISIBLE);
                noteEmptyView.hide();
                break;
        }
	}

	@Override
	public void onSignal(int signal, Bundle data) {
        String tab;
		switch (signal) {
			case 1000:
				// The tab index is read from key "index_system" and defaults to 0, so a missing
				// key opens the info tab. data must not be null for this signal.
				int index = data.getInt("index_system", 0);
                selectTab(index);
				break;
			case 1004:
				// Maps the visible tab to its message type: 0 gives "0" and 1 gives "3". While
				// currentTab is still -1, the type stays empty.
				tab = "";
				switch (currentTab) {
                    case 0:
                        tab = "0";
                        break;
                    case 1:
                        tab = "3";
                        break;
                }
                final String t = tab;
                ConfirmDialog cd = new ConfirmDialog(getActivity());
                cd.create(getString(R.string.msg_set_read_title), getString(R.string.msg_set_read_no),
                        getString(R.string.msg_set_read_yes), new ConfirmDialog.ConfirmListener() {

                            @Override
                            public void onConfirm() {
                                // Marks every message of the type as read locally, then sends only
                                // the newest message id to markRead with true; nothing is sent
                                // when the store returns no id. The reload afterwards redraws the
                                // rows without unread dots.
                                messageDao.markBusinessReadByType(AppConfig.currentUser.uid, t);
                                String mid = messageDao.getLatestBusinessMsgId(AppConfig.currentUser.uid, t);
                                if (!TextUtils.isEmpty(mid)) {
                                    messageLoader.markRead(t, mid, true);
                                }
                                loadMessages();
                                ((MainActivity) getActivity()).updateMessageBadge();
                            }

                            @Override
                            public void onCancel() {
                            }
                        }).show();
				break;
			case 1002:
				// Signal 1002 from elsewhere reloads both tabs from the store.
				loadMessages();
				break;
		}
	}

	@Override
	public int getSignalType() {
		return 10001;
	}

    /**
     * Page numbers start at 0 and are advanced before the query, so the first call reads page 1. A
     * full page of 20 from the local store is appended directly. A short or null page triggers a
     * history fetch first. Either way the finish message is posted 200 ms later. Nothing is read
     * while a tab's history fetch is pending or after its last page.
     */
    private void loadMore(final String tab) {
        if ("0".equals(tab)) {
            if (!infoHasMore) {
                return;
            }
            infoPage++;
            final List<MessageBusiness> fetched = messageDao.getBusinessPage(AppConfig.currentUser.uid, tab, infoPage, 20);
            // Worked case: if page 1 returns 20 rows, they are appended and more pages are
            // expected. If it returns 7 rows, those 7 are not appended; history is fetched and the
            // page is read again instead.
            if (fetched != null && fetched.size() >= 20) {
                infoHasMore = true;
                infoMessages.addAll(fetched);
                handler.sendEmptyMessageDelayed(2001, 200);
            } else {
                infoHasMore = false; // no further page until this fetch has reported
                messageLoader.fetchBusinessHistory(tab,
                        new MessageFetcher.BusinessHistoryCallback() {
                            @Override
                            public void onResult(int result) {
                                // Adds the rows the store held to the rows the fetch reported. 7
                                // stored and 15 fetched give 22, so another page is expected; 7
                                // and 10 give 17, which marks the last page.
                                if (fetched.size() + result >= 20) {
                                    infoHasMore = true;
                                } else {
                                    infoHasMore = false;
                                }
                                // The page is read again after the fetch so that newly stored
                                // history is included, and this read replaces the short first
                                // read.
                                List<MessageBusiness> msgs = messageDao.getBusinessPage(
                                        AppConfig.currentUser.uid, tab, infoPage, 20);
                                infoMessages.addAll(msgs);
                                handler.sendEmptyMessageDelayed(2001, 200);
                            }
                        });
            }
        } else if ("3".equals(tab)) {
            if (!noteHasMore) {
                return;
            }
            notePage++;
            final List<MessageBusiness> fetched = messageDao.getBusinessPage(AppConfig.currentUser.uid, tab, notePage, 20);
            if (fetched != null && fetched.size() >= 20) {
                noteHasMore = true;
                noteMessages.addAll(fetched);
                handler.sendEmptyMessageDelayed(2003, 200);
            } else {
                noteHasMore = false; // no further page until this fetch has reported
                messageLoader.fetchBusinessHistory(tab,
                        new MessageFetcher.BusinessHistoryCallback() {
                            @Override
                            public void onResult(int total) {
                                // Same rule as the info branch, here for type "3" and notePage.
                                if (fetched.size() + total >= 20) {
                                    noteHasMore = true;
                                } else {
                                    noteHasMore = false;
                                }
                                List<MessageBusiness> msgs = messageDao.getBusinessPage(
                                        AppConfig.currentUser.uid, tab, notePage, 20);
                                noteMessages.addAll(msgs);
                                handler.sendEmptyMessageDelayed(2003, 200);
                            }
                        });
            }
        }
    }

    /**
     * The adapter is notified of the appended rows whether or not another page is expected, and the
     * footer is updated.
     */
    private void finishRefresh(String tab) {
        // Only "0" and "3" are handled; any other type does nothing.
        if ("0".equals(tab)) {
            infoAdapter.notifyDataSetChanged();
            infoRefreshList.onRefreshComplete();
            updateFooter(tab);
        } else if ("3".equals(tab)) {
            noteAdapter.notifyDataSetChanged();
            noteRefreshList.onRefreshComplete();
            updateFooter(tab);
        }
    }

    /**
     * An empty adapter hides the footer. Otherwise the footer shows "more" while hasMore is true
     * and "no more" once it is false, for example after 7 stored rows and a history fetch that
     * returned 0.
     */
    private void updateFooter(String tab) {
        if ("0".equals(tab)) {
            if (infoAdapter.getCount() != 0) {
                if (!infoHasMore) {
                    infoRefreshList.showFooterNoMore();
                } else {
                    infoRefreshList.showFooterMore();
                }
            } else {
                infoRefreshList.hideFooter();
            }
        } else if ("3".equals(tab)) {
            if (noteAdapter.getCount() != 0) {
                if (!noteHasMore) {
                    noteRefreshList.showFooterNoMore();
                } else {
                    noteRefreshList.showFooterMore();
                }
            } else {
                noteRefreshList.hideFooter();
            }
        }
    }
}
