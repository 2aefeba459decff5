package com.pelrirex.xunjia.common.guider;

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
import com.pelrirex.linechat.c.ResponseEvent;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.BaseTabFragment;
import com.pelrirex.xunjia.common.app.MainActivity;
import com.pelrirex.xunjia.common.frame.analytics.AnalyticsUtils;
import com.pelrirex.xunjia.common.frame.http.ApiRequestHelper;
import com.pelrirex.xunjia.common.frame.ui.QuickAdapter;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.message_new.fetch.MessageFetcher;
import com.pelrirex.xunjia.common.message_new.model.MessageUnify;
import com.pelrirex.xunjia.common.message_new.db.MessageStore;
import com.pelrirex.xunjia.common.message_new.ui.MessageHelper;
import com.pelrirex.xunjia.common.message_new.ui.fragment.SystemMessageGuiderFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;
import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;

/**
 * IM 的主界面
 * 
 * 
 */
public class MessageFragmentG extends BaseTabFragment implements View.OnClickListener, MessageHelper.SignalListener,
		uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener {

	/**
	 * -1 matches no tab, so the first switchTab(0) always applies its view state. Tabs in use are
	 * 0, 2 and 3.
	 */
	private int currentTab = -1;
	private TextView tvRecent;
	private TextView tvPeer;
	private TextView tvSystem;
	private ImageView ivReadAll;
	private PullToRefreshListView lvAllPull;
	private PullToRefreshListView lvPeerPull;
	private ListView lvAll;
	private ListView lvPeer;
	private FrameLayout flSystem;

	private SystemMessageGuiderFragment systemFragment;
	private QuickAdapter<MessageUnify> adapterAll;
	private QuickAdapter<MessageUnify> adapterPeer;

	private List<MessageUnify> listAllData;
	private List<MessageUnify> listPeerData;
	private List<MessageUnify> allData;
	private List<MessageUnify> peerData;

	private Handler handler;

	private MessageFetcher scrollHelper;

	private PullToRefreshLayout pullLayout;

	/**
	 * Set by signal 1005; the recent tab reloads once on its next selection and then clears it.
	 */
	private boolean needRefresh = false;

	private int peerUnreadCount = 0;
	private int systemUnreadCount = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Both registrations are undone in onDestroy. EventBus delivers ResponseEvent to
		// onEventMainThread on the main thread.
		MessageHelper.getInstance().addListener(this);
		EventBus.getDefault().register(this);
		return super.createView(inflater, container, R.layout.fragment_message_main_guide, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		CommUtil.logDebug("MessageFragmentG", "onResume");
		AnalyticsUtils.onPageStart(getActivity(), "MessageFragmentG");
		AnalyticsUtils.onEventStart(getActivity(),"XChat", "列表");
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsUtils.onEventEnd(getActivity(),"XChat", "列表");
		AnalyticsUtils.onPageEnd(getActivity(), "MessageFragmentG");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Guarded because registration happens only in onCreateView, which may not have run.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		MessageHelper.getInstance().removeListener(this);
	}

	/**
	 * Static, so loads from every instance of this fragment run one at a time. It guards allData
	 * and peerData while a background thread rebuilds them.
	 */
	static Object dataLock = new Object();

	@Override
	public void initView2() {
		super.initView2();
		tvPeer = (TextView) findView(R.id.tvPeer);
		tvRecent = (TextView) findView(R.id.tvRecent);
		tvSystem = (TextView) findView(R.id.tvSystem);
		ivReadAll = (ImageView) findView(R.id.ivReadAll);
		lvAllPull = (PullToRefreshListView) findView(R.id.lvMessageAll);
		lvPeerPull = (PullToRefreshListView) findView(R.id.lvMessagePeer);
		lvAll = lvAllPull.getRefreshableView();
		lvPeer = lvPeerPull.getRefreshableView();
		flSystem = (FrameLayout) findView(R.id.flMessageSystem);
		initPullToRefresh();

		// Bound to the current thread's Looper; background callbacks post here so list and adapter
		// changes happen on this thread.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
					// Adapters only see listAllData and listPeerData; the lists the loader
					// rewrites are copied in here.
					case 1000: // 输出
						if (!isAdded()) {
							break;
						}
						synchronized (dataLock) {
							listAllData.clear();
							listPeerData.clear();
							listAllData.addAll(allData);
							listPeerData.addAll(peerData);
						}
						adapterAll.notifyDataSetChanged();
						adapterPeer.notifyDataSetChanged();
						pullLayout.setRefreshComplete();
						loadUnreadCount();
						break;
					// Reloads, then broadcasts 1002 through MessageHelper; this fragment's
					// onSignal ignores 1002.
					case 1001:
						loadMessages();
						MessageHelper.getInstance().dispatchSignal(1002, null);
						break;
					case 1002:
						loadMessages();
						break;
					case 1003:
						// The 30 s fallback can arrive after the fragment is detached.
						if (isAdded()) {
							pullLayout.setRefreshComplete();
						}
						break;
				}

				return true;
			}
		});
	}

	/**
	 * 获取未读的数据封装
	 */
	private void loadUnreadCount() {
		MessageStore store = MessageStore.getInstance(getActivity());
		// Peer count covers peer messages plus business types 2 and 5, the same types the peer
		// tab's read-all marks; the system count covers types 0 and 3.
		peerUnreadCount = store.countUnreadPeer(AppConfig.currentUser.uid)
				+ store.countUnreadBusiness(AppConfig.currentUser.uid, "2")
				+ store.countUnreadBusiness(AppConfig.currentUser.uid, "5");
		int s = store.countUnreadBusiness(AppConfig.currentUser.uid, "0");
		int a = store.countUnreadBusiness(AppConfig.currentUser.uid, "3");
		systemUnreadCount = a + s;
		// A zero count hides the button only on the tab it belongs to; only switchTab shows it
		// again.
		if (currentTab == 2 && peerUnreadCount == 0) {
			ivReadAll.setVisibility(View.GONE);
		}
		if (currentTab == 3 && systemUnreadCount == 0) {
			ivReadAll.setVisibility(View.GONE);
		}
		((MainActivity) getActivity()).refreshUnreadBadges();
	}

	@Override
	public void initChild() {

		super.initChild();
		scrollHelper = new MessageFetcher(getActivity(), null);
		systemFragment = new SystemMessageGuiderFragment();

		// Runs before the lists exist; needRefresh is still false, so switchTab does not call
		// loadMessages here.
		switchTab(0);
		// commitAllowingStateLoss avoids an exception if state has already been saved.
		getChildFragmentManager().beginTransaction().add(R.id.flMessageSystem, systemFragment).commitAllowingStateLoss();
		listPeerData = new ArrayList<MessageUnify>();
		listAllData = new ArrayList<MessageUnify>();
		peerData = new ArrayList<MessageUnify>();
		allData = new ArrayList<MessageUnify>();
		adapterAll = new QuickAdapter<MessageUnify>(getActivity(), R.layout.item_message_list, listAllData) {
			@Override
			protected void convert(ViewHolder helper, MessageUnify item, int position) {
				MessageHelper.getInstance().bindUnifyMessage(getActivity(), helper, item);
			}
		};
		adapterPeer = new QuickAdapter<MessageUnify>(getActivity(), R.layout.item_message_list, listPeerData) {
			@Override
			protected void convert(ViewHolder helper, MessageUnify item, int position) {
				MessageHelper.getInstance().bindUnifyMessage(getActivity(), helper, item);
			}
		};
		lvAll.setAdapter(adapterAll);
		lvPeer.setAdapter(adapterPeer);
		// Cleared by setRefreshing(false) on events 513 and 514.
		pullLayout.setRefreshing(true);
		loadMessages();
	}

	@Override
	public void afterInit() {
		super.afterInit();
		tvPeer.setOnClickListener(this);
		tvRecent.setOnClickListener(this);
		tvSystem.setOnClickListener(this);
		ivReadAll.setOnClickListener(this);
		lvAll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MessageHelper.getInstance().handleUnifyClick(getActivity(), (MessageUnify) parent.getAdapter().getItem(position));
			}
		});
		lvPeer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((MessageUnify) parent.getAdapter().getItem(position)).unRead = 0;
				MessageHelper.getInstance().handleUnifyClick(getActivity(), (MessageUnify) parent.getAdapter().getItem(position));
			}
		});
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.tvRecent:
				switchTab(0);
				break;
			case R.id.tvPeer:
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

	/**
	 * 初始化下拉刷新
	 */
	private void initPullToRefresh() {
		pullLayout = (PullToRefreshLayout) findView(R.id.ptr_layout);
		uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh.from(getActivity()).theseChildrenArePullable(lvAll, lvPeer, flSystem)
				.listener(this).setup(pullLayout);

		// List widget pull modes are off; refreshing comes through onRefreshStarted instead.
		lvAllPull.setMode(PullToRefreshBase.Mode.DISABLED);
		lvPeerPull.setMode(PullToRefreshBase.Mode.DISABLED);
		lvAllPull.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {

			}
		});
		lvPeerPull.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {

			}
		});
	}

	private void showReadAllDialog() {
		ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
		// Read-all acts only on tabs 2 and 3; on tab 0 the click does nothing.
		switch (currentTab) {
			case 2:
				confirmDialog.build(getString(R.string.msg_set_read_title), getString(R.string.msg_set_read_no),
						getString(R.string.msg_set_read_yes), new ConfirmDialog.ConfirmListener() {
							@Override
							public void onConfirm() {
								// 将联系人及业务消息全部设为已读
								MessageStore store = MessageStore.getInstance(getActivity());

								store.markAllPeerRead(AppConfig.currentUser.uid);
								// Upload is skipped when no ids come back.
								String id = store.getLatestPeerMsgIdByUid(AppConfig.currentUser.uid);
								if (!TextUtils.isEmpty(id)) {
									new MessageFetcher(getActivity(), alertLayout).markBusinessRead(id);
								}
								store.markBusinessReadByType(AppConfig.currentUser.uid, "2");
								String id1 = store.getLatestBusinessMsgId(AppConfig.currentUser.uid, "2");
								if (!TextUtils.isEmpty(id1)) {
									new MessageFetcher(getActivity(), alertLayout).markRead("2", id1, true);
								}

								store.markBusinessReadByType(AppConfig.currentUser.uid, "5");
								String id2 = store.getLatestBusinessMsgId(AppConfig.currentUser.uid, "5");
								if (!TextUtils.isEmpty(id2)) {
									new MessageFetcher(getActivity(), alertLayout).markRead("5", id2, true);
								}
								// Reloading ends in loadUnreadCount, so the lists and badges pick
								// up the new read state.
								loadMessages();
								((MainActivity) getActivity()).refreshUnreadBadges();
							}

							@Override
							public void onCancel() {

							}
						}).show();
				break;
			case 3:
				confirmDialog.build(getString(R.string.msg_set_read_title), getString(R.string.msg_set_read_no),
						getString(R.string.msg_set_read_yes), new ConfirmDialog.ConfirmListener() {
							@Override
							public void onConfirm() {
								// No store calls here; read-all for this tab goes out as signal
								// 1004 to MessageHelper listeners.
								MessageHelper.getInstance().dispatchSignal(1004, null);
							}

							@Override
							public void onCancel() {

							}
						}).show();
				break;
			default:
				break;
		}

	}

	/**
	 * 切换tab
	 */
	private void switchTab(int position) {
		// Selecting the current tab again does nothing, including no pending refresh.
		if (currentTab != position) {
			switch (position) {
				case 0:
					tvRecent.setSelected(true);
					tvPeer.setSelected(false);
					tvSystem.setSelected(false);
					currentTab = 0;
					lvAll.setVisibility(View.VISIBLE);
					lvPeer.setVisibility(View.GONE);
					flSystem.setVisibility(View.GONE);
					this.ivReadAll.setVisibility(View.GONE);
					if (needRefresh) {
						loadMessages();
						needRefresh = false;
					}
					break;
				case 2:
					tvRecent.setSelected(false);
					tvPeer.setSelected(true);
					tvSystem.setSelected(false);
					currentTab = 2;
					lvAll.setVisibility(View.GONE);
					lvPeer.setVisibility(View.VISIBLE);
					flSystem.setVisibility(View.GONE);

					// Visibility follows the counts cached by the last loadUnreadCount.
					this.ivReadAll.setVisibility(View.VISIBLE);
					if (peerUnreadCount == 0) {
						this.ivReadAll.setVisibility(View.GONE);
					} else {
						this.ivReadAll.setVisibility(View.VISIBLE);
					}

					break;
				case 3:
					tvRecent.setSelected(false);
					tvPeer.setSelected(false);
					tvSystem.setSelected(true);
					currentTab = 3;
					lvAll.setVisibility(View.GONE);
					lvPeer.setVisibility(View.GONE);
					flSystem.setVisibility(View.VISIBLE);
					this.ivReadAll.setVisibility(View.VISIBLE);
					if (systemUnreadCount == 0) {
						this.ivReadAll.setVisibility(View.GONE);
					} else {
						this.ivReadAll.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onRefreshStarted(View view) {
		// Peer and business fetches run side by side and each posts its own message, so the
		// handler can receive two.
		scrollHelper.fetchPeerNew(new MessageFetcher.PeerCallback() {
			@Override
			public void onResult(int msgCount) {
				if (msgCount > 0) {
					handler.sendEmptyMessage(1002);
				} else {
					handler.sendEmptyMessage(1003);
				}
			}
		});
		scrollHelper.fetchBusinessNew(new MessageFetcher.BusinessCallback() {
			@Override
			public void onResult(int msgCount) {
				if (msgCount > 0) {
					handler.sendEmptyMessage(1001);
				} else {
					handler.sendEmptyMessage(1003);
				}
			}
		});
		// Fallback 1003 after 30 s in case neither callback arrives; it is not removed when they
		// do, so it still fires later.
		handler.sendEmptyMessageDelayed(1003, 30000);
	}

	private void loadMessages() {
		// Each call starts a new thread; dataLock makes overlapping loads run one after another
		// instead of interleaving.
		new Thread() {
			@Override
			public void run() {
				synchronized (dataLock) {
					List<MessageBusiness> bs = MessageStore.getInstance(getActivity())
							.getBusinessSummaries(AppConfig.currentUser.uid);
					List<MessagePeer> ps = MessageStore.getInstance(getActivity())
							.getPeerList(AppConfig.currentUser.uid);
					// Both lists are cleared and rebuilt together under the lock; peer items end
					// up in both.
					allData.clear();
					peerData.clear();
					addBusinessMessages(bs);
					addPeerMessages(ps);
					// Uses MessageUnify's natural order, so MessageUnify must stay Comparable.
					Collections.sort(allData);
					Collections.sort(peerData);
					// Every outcome posts 1000; on an error the rows show without fetched names.
					MessageHelper.getInstance().loadContactNames(getActivity(), peerData, new ApiRequestHelper.ApiCallback() {
						@Override
						public void onServiceError(int result) {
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
						public void onBusinessError(int businessCode) {
							handler.sendEmptyMessage(1000);
						}

						@Override
						public void onSuccess(String respJson) {
							handler.sendEmptyMessage(1000);
						}
					});
				}
			}
		}.start();
	}

	/**
	 * model转换
	 */
	private void addBusinessMessages(List<MessageBusiness> bs) {
		CommUtil.logDebug("DATAS", "raw:" + bs.size());
		for (MessageBusiness business : bs) {
			MessageUnify unify = new MessageUnify();
			unify.setConverSpecial(business);
			// Business types 1 and 4 are never shown; types 2 and 5 go to both lists, other types only
			// to the recent list.
			if ("1".equals(unify.type) || "4".equals(unify.type)) {
				continue;
			}
			switch (unify.type) {
				case "5":
				case "2":
					peerData.add(unify);
					break;
			}
			allData.add(unify);
		}
	}

	private void addPeerMessages(List<MessagePeer> ps) {
		for (MessagePeer message : ps) {
			MessageUnify unify = new MessageUnify();
			unify.setConverPeer(message);
			// Messages sent by the current user are left out of both lists.
			if (AppConfig.currentUser.uid.equals(unify.fromId)) {
				continue;
			}
			peerData.add(unify);
			allData.add(unify);
		}
	}

	@Override
	public void onSignal(int signal, Bundle params) {
		switch (signal) {
			case 1001:
				// params must be non-null; "index_main" picks the tab, defaulting to 0.
				switchTab(params.getInt("index_main", 0));
				break;
			case 1003:
				loadMessages();
				break;
			case 1005:
				needRefresh = true;
				break;
			case 10031:
				loadMessages();
				break;
			default:
				break;
		}
	}

	@Override
	public int getSignalType() {
		return 10000;
	}

	/**
	 * 处理消息事件，必要时刷新列表
	 * @param event
	 */
	public void onEventMainThread(ResponseEvent event) {
		CommUtil.logDebug("MessageFragmentG", "EventBus do Action -> 触发事件");
		// 513 and 514 both clear the indicator, but only a successful 514 reloads; 770 always
		// reloads and 769 only logs.
		if (event.getCode() == 514) {
			pullLayout.setRefreshing(false);
			CommUtil.logDebug("MessageFragmentG", "EventBus do Action -> 获取列表");
			if (event.isSuccess()) {
				CommUtil.logDebug("MessageFragmentG", "EventBus do Action -> 获取列表成功");
				loadMessages();
			}
		} else if (event.getCode() == 513) {
			CommUtil.logDebug("MessageFragmentG", "EventBus do Action -> 获取列表回执");
			pullLayout.setRefreshing(false);
		} else if (event.getCode() == 769) {
			CommUtil.logDebug("MessageFragmentG", "EventBus do Action -> 收到最新数据");
			if (event.isSuccess()) {
				CommUtil.logDebug("MessageFragmentG", "EventBus do Action -> 收到最新数据成功");
			}
		} else if (event.getCode() == 770) {
			CommUtil.logDebug("MessageFragmentG", "EventBus do Action -> 收到消息回执");
			loadMessages();
		}
	}
}
