/*
 * Shows a paged list of inquiry items inside AskPriceActivity, with a search header, a type menu
 * owned by the activity, and an offline cache kept through DBControl. requestList sends myuid,
 * subtype, page and keyword. Every responseListener outcome posts handler message 4, which ends
 * the refresh indicator and, 200 ms later, runs onRefreshDone through message 2. onRefreshDone
 * clears isRequesting and either resends a request queued by a type change or calls
 * updateFootView, which compares the server total with the row count to decide paging. onResume
 * reloads from page 0 when the logged-in uid differs from the last one seen, and several listeners
 * require the host to be an AskPriceActivity.
 */
package com.pelrirex.xunjia.common.workench;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.account.LoginActivity;
import com.pelrirex.xunjia.common.appcenter.businesinfo.BusinessInfoList;
import com.pelrirex.xunjia.common.frame.analytics.AnalyticsUtils;
import com.pelrirex.xunjia.common.frame.customviews.WarnViewController;
import com.pelrirex.xunjia.common.frame.http.ApiRequestHelper;
import com.pelrirex.xunjia.common.frame.http.HttpRequester;
import com.pelrirex.xunjia.common.frame.ui.QuickAdapter;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.DBControl;
import com.pelrirex.xunjia.common.frame.utils.ScreenSize;
import com.pelrirex.xunjia.common.frame.utils.ToastHelper;
import com.pelrirex.xunjia.distributor.workench.askprice.AskPriceActivity;
import com.pelrirex.xunjia.distributor.workench.askprice.entities.XunjiaModel;
import com.pelrirex.xunjia.distributor.workench.askprice.entities.XunjiaModelData;
import com.pelrirex.xunjia.distributor.workench.askprice.entities.XunjiaModelDataItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;

public class XunjiaFragment extends Fragment implements View.OnClickListener {
	private final static String TAG = "XunjiaFragment";

	View rootView;

	private LinearLayout alertLayout;

	private HttpRequester loader;

	/**
	 * True from the moment requestList sends until onRefreshDone runs, about 1200 ms after the
	 * response (1000 ms to message 4, then 200 ms to message 2).
	 */
	private boolean isRequesting;

	private PullToRefreshListView refreshListView;
	private ListView listView;

	private LinearLayout loginToAddMoreLayout;
	private TextView loginWarnText;
	private LinearLayout loginLayout;
	private RelativeLayout mainLayout;
	private RelativeLayout errorLayout;
	private WarnViewController statusView;

	/**
	 * Page index sent with each request. Page 0 is a fresh load that replaces the adapter rows and
	 * the cache, and only updateFootView advances it.
	 */
	private int page;
	/**
	 * Gates the last-item load-more listener and is set only by updateFootView.
	 */
	private boolean hasNextPage;

	/** 搜索editiText **/
	private EditText searchEdit;
	/** 搜索Button **/
	private Button searchButton;

	private TextView searchText;

	/**
	 * sectionNumber is not stored, and the arguments bundle stays empty.
	 */
	public static XunjiaFragment newInstance(int sectionNumber) {
		XunjiaFragment fragment = new XunjiaFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		CommUtil.logDebug(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		// Runs before onCreateView, so the loader already exists when initView calls setAlertView
		// on it.
		initCustom();
	}

	/**
	 * 初始化自己的参数
	 */
	private void initCustom() {
		CommUtil.logDebug(TAG, "initCustom");
		loader = new HttpRequester(getActivity());

		page = 0;
		subtype = 0;
		hasNextPage = false;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		CommUtil.logDebug(TAG, "onCreateView");

		rootView = inflater.inflate(R.layout.fragment_market_info, null);

		// findViews must run before initView, because initView uses the views it looks up.
		findViews();

		initView();

		return rootView;
	}

	private PullToRefreshLayout pullToRefreshLayout;

	private void findViews() {
		CommUtil.logDebug(TAG, "findViews");

		alertLayout = (LinearLayout) rootView.findViewById(R.id.llAlert);

		refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.mlvMarketInfo);
		// The header, adapter and selection calls go to this inner ListView, while refresh mode
		// and footer calls go to the wrapper widget.
		listView = refreshListView.getRefreshableView();

		loginToAddMoreLayout = (LinearLayout) rootView.findViewById(R.id.llLoginToAddMore);
		loginWarnText = (TextView) rootView.findViewById(R.id.tvWarnLoginFirst);
		loginLayout = (LinearLayout) rootView.findViewById(R.id.llLogin);
		mainLayout = (RelativeLayout) rootView.findViewById(R.id.rlMain);

		errorLayout = (RelativeLayout) rootView.findViewById(R.id.rlErrorView);
		initRefreshLayout();
	}

	private void initRefreshLayout() {
		pullToRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.ptr_layout);
		// Only listView is pullable. The refresh indicator is driven by setRefreshing in
		// refreshList and setRefreshComplete in stopRefreshing.
		ActionBarPullToRefresh.from(getActivity()).theseChildrenArePullable(listView).setup(pullToRefreshLayout);
	}

	private void initView() {
		CommUtil.logDebug(TAG, "init");
		loader.setAlertView(alertLayout);
		// Turns off the list widget's own pull gesture, but it still reports last-item visibility
		// for load-more.
		refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		setupListView();

		initAdapter();
		setupListeners();
	}

	private void setupListView() {
		listView.setFastScrollEnabled(true);
		loginWarnText.setText(R.string.dlg_login_warn_title_warn_xunjia);

		// The header is added here, before initAdapter calls setAdapter, which is the order older
		// ListView versions require.
		addSearchHeader();
		initStatusView();
	}

	private void initStatusView() {
		statusView = new WarnViewController(getActivity(), errorLayout, R.color.bg);
	}

	private void addSearchHeader() {
		CommUtil.logDebug(TAG, "addSearchHeader");

		View searchView = getActivity().getLayoutInflater().inflate(R.layout.layout_business_search, null);
		searchButton = (Button) searchView.findViewById(R.id.btnSearchBusiness);
		searchEdit = (EditText) searchView.findViewById(R.id.etBusinessSearch);
		searchText = (TextView) searchView.findViewById(R.id.tvBusinessSearch);
		listView.addHeaderView(searchView);

		searchText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((AskPriceActivity)getActivity()).handleSearchClick();
			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logged-out users are routed through the activity's search handling. Logged-in
				// users get a page-0 reload that uses the keyword in searchEdit.
				if (AppConfig.currentUser == null) {
					((AskPriceActivity)getActivity()).handleSearchClick();
				} else {
					AnalyticsUtils.onEventWithLabel(getActivity(), "XMkF", "询价关键词");
					refreshList();
				}
			}
		});
	}

	private QuickAdapter<XunjiaModelDataItem> adapter;

	private void initAdapter() {
		CommUtil.logDebug(TAG, "initAdapter");
		// The adapter survives view recreation, so a second onCreateView reattaches the rows
		// already loaded.
		if (adapter == null) {
			adapter = new BusinessInfoList(getActivity(), BusinessInfoList.BusinessType.XUNJIA).getAdapter();
		}
		listView.setAdapter(adapter);
	}

	/**
	 * Starts empty, so the first onResume with a logged-in user triggers a load. With no user, uid
	 * "" equals lastUid and nothing is requested.
	 */
	private String lastUid = "";

	/**
	 * Server item count as a string, taken from a page-0 response or the cache. updateFootView
	 * compares it with the adapter count.
	 */
	private String total;

	private void setLastUid() {
		CommUtil.logDebug(TAG, "setLastUid");
		if (AppConfig.currentUser != null) {
			lastUid = AppConfig.currentUser.uid;
		} else {
			lastUid = "";
		}
	}

	private void refreshFooterView() {
		CommUtil.logDebug(TAG, "refreashFooterView");
		if (AppConfig.currentUser == null || TextUtils.isEmpty(AppConfig.currentUser.uid)) {
			loginToAddMoreLayout.setVisibility(View.VISIBLE);
			searchText.setVisibility(View.VISIBLE);
			searchEdit.setVisibility(View.GONE);
		} else {
			loginToAddMoreLayout.setVisibility(View.GONE);
			searchText.setVisibility(View.GONE);
			searchEdit.setVisibility(View.VISIBLE);

		}
		setListLayoutParam();
	}

	private void setListLayoutParam() {
		CommUtil.logDebug(TAG, "setListLayoutParam");
		// The list is anchored below the login banner when it shows, or below llTitle otherwise.
		// addRule replaces any earlier BELOW rule.
		if (loginToAddMoreLayout.getVisibility() == View.VISIBLE) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) refreshListView.getLayoutParams();
			layoutParams.addRule(RelativeLayout.BELOW, R.id.llLoginToAddMore);
			refreshListView.setLayoutParams(layoutParams);
		} else {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) refreshListView.getLayoutParams();
			layoutParams.addRule(RelativeLayout.BELOW, R.id.llTitle);
			refreshListView.setLayoutParams(layoutParams);
		}
	}

	@Override
	public void onResume() {
		CommUtil.logDebug(TAG, "onResume");
		super.onResume();
		AnalyticsUtils.onPageStartOnly(getActivity(), "XunjiaNewFragment");
		refreshListIfUserChange();
	}

	private void refreshListIfUserChange() {
		CommUtil.logDebug(TAG, "refreashListIfUserChange");
		String uid = "";
		if (AppConfig.currentUser != null) {
			uid = AppConfig.currentUser.uid;
		}
		// For example, after a logout lastUid "u1" differs from "", so the list reloads from page
		// 0 and lastUid becomes "".
		if (!lastUid.equals(uid)) {
			refreshList();
			setLastUid();
		}
		refreshFooterView();
	}

	/**
	 * Resetting page to 0 makes onSuccess clear the rows and the cache. The request passes false,
	 * so it carries a null progress message.
	 */
	private void refreshList() {
		pullToRefreshLayout.setRefreshing(true);
		page = 0;
		requestList(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		stopRefreshing(true);
		AnalyticsUtils.onPageEndOnly(getActivity(), "XunjiaNewFragment");
	}

	/** 当前页面是否更换标签 **/
	private boolean typeChanged;
	/** A type was picked while a request was pending, so it is sent again once that one ends. */
	private boolean reloadPending;
	/** Set when a response added a page, so updateFootView may advance page. */
	private boolean lastPageLoaded;
	private XunjiaModelData cachedData;

	/**
	 * Works only when the list is empty. It fills the list from the cache entry 1 that onSuccess
	 * saves, and falls back to a network load if the cache gives no rows.
	 */
	public void loadInitialData() {
		CommUtil.logDebug(TAG, "initData()");
		if (adapter.getCount() == 0) {
			showContent();
			cachedData = DBControl.getInstance(getActivity()).getOfflineXunjiaModel(1);
			if (cachedData != null) {
				adapter.addItems(cachedData.list);
				adapter.notifyDataSetChanged();
				total = cachedData.total;
			}
			if (adapter.getCount() == 0) {
				// Posts message 1, which calls refreshList after 250 ms. It is skipped when the
				// list widget already reports refreshing.
				scheduleEmptyView();
			} else {
				// setSelection counts the search header as position 0, so 2 is the second data
				// row. For short lists, switching stackFromBottom on and then off leaves it false
				// and forces a fresh layout from the top.
				if (adapter.getCount() > 5) {
					listView.setSelection(2);
				} else {
					if (!listView.isStackFromBottom()) {
						listView.setStackFromBottom(true);
					}
					listView.setStackFromBottom(false);
				}
			}
		}
		updateFootView();
	}

	public void scheduleEmptyView() {
		if (!refreshListView.isRefreshing()) {
			handler.sendEmptyMessageDelayed(1, 250);
		}
	}

	private void setupListeners() {
		setupLoadMoreListener();
		setupTypeSelector();
		loginLayout.setOnClickListener(this);
		mainLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				CommUtil.logDebug(TAG, "rlMain onTouch" + event.getAction() + searchEdit.isFocused());
				// A tap on the main layout while search has focus hides the keyboard and consumes
				// the down event. Any other touch passes through.
				if (event.getAction() == MotionEvent.ACTION_DOWN && searchEdit.isFocused()) {
					CommUtil.hideKeyboard(getActivity(), searchEdit);
					searchEdit.clearFocus();
					return true;
				} else {
					return false;
				}
			}
		});
	}

	private void trackType(String type) {
		AnalyticsUtils.onEventWithLabel(getActivity(), "XMkF", "询价类型_" + type);
	}

	private void resetDefaultSetting() {
		CommUtil.logDebug(TAG, "initDefaultSetting");
		subtype = 0;
		if (typeChanged) {
			typeChanged = false;
			((AskPriceActivity) getActivity()).setTypeVisible(false);//隐藏type
			((AskPriceActivity) getActivity()).setSearchVisible(true);//显示search
			((AskPriceActivity) getActivity()).hideItems();//隐藏item
		}
		page = 0;
	}

	/**
	 * Returns page to 0 and records the subtype. If a request is still running, the requestList
	 * call that follows is dropped, and reloadPending makes onRefreshDone resend it with the new
	 * subtype.
	 */
	private void selectType(int titleId, int typeInt) {
		resetDefaultSetting();
		subtype = typeInt;
		reloadPending = isRequesting;
	}

	private void resetPage() {
		page = 0;
	}

	private int subtype;

	/**
	 * Each menu choice logs its type name, sets its subtype code and requests page 0 with an empty
	 * progress message. onReload keeps the current subtype and only restarts from page 0.
	 */
	private void setupTypeSelector() {
		((AskPriceActivity) getActivity()).setTypeSelectListener(new AskPriceActivity.TypeSelectListener() {
			@Override
			public void onZhuanxianSelected() {
				trackType(getResources().getString(R.string.type_xunjia_zhuanxian));
				selectType(R.string.type_xunjia_zhuanxian, 2);
				requestList(true);
			}

			@Override
			public void onZhaofangSelected() {
				trackType(getResources().getString(R.string.type_xunjia_zhaofang));
				selectType(R.string.type_xunjia_zhaofang, 3);
				requestList(true);
			}

			@Override
			public void onZhaocheSelected() {
				trackType(getResources().getString(R.string.type_xunjia_zhaoche));
				selectType(R.string.type_xunjia_zhaoche, 4);
				requestList(true);
			}

			@Override
			public void onPiaowuSelected() {
				trackType(getResources().getString(R.string.type_xunjia_piaowu));
				selectType(R.string.type_xunjia_piaowu, 5);
				requestList(true);
			}

			@Override
			public void onOtherSelected() {
				trackType(getResources().getString(R.string.type_xunjia_other));
				selectType(R.string.type_xunjia_other, 6);
				requestList(true);
			}

			@Override
			public void onDijieSelected() {
				trackType(getResources().getString(R.string.type_xunjia_dijie));
				selectType(R.string.type_xunjia_dijie, 1);
				requestList(true);
			}

			@Override
			public void onAllSelected() {
				trackType(getResources().getString(R.string.type_xunjia_all));
				selectType(R.string.type_xunjia_all_show, 0);
				requestList(true);
			}

			@Override
			public void onReload() {
				resetPage();
				requestList(true);
			}
		});
	}

	private void setupLoadMoreListener() {
		refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// hasNextPage stops load-more past the last page. Because requestList drops calls
				// while one is in flight, repeated last-item events during loading send only one
				// request.
				if (hasNextPage) {
					requestList(false);
				}
			}
		});
	}

	private void requestList(boolean show) {
		CommUtil.logDebug(TAG, "getXunjiaList");
		if (show) {
			loader.setProgressMessage("");
		} else {
			loader.setProgressMessage((String) null);
		}

		// Only one list request runs at a time. isRequesting is cleared only in onRefreshDone,
		// which every response callback reaches through messages 4 and 2. A call made while a
		// request is pending is dropped, not queued, although the progress message above has
		// already been changed. A type change is the exception and is sent from onRefreshDone.
		if (!isRequesting) {
			isRequesting = true;
			Map<String, String> map = new HashMap<String, String>();
			if (AppConfig.currentUser != null) {
				map.put("myuid", AppConfig.currentUser.uid);
			}
			// The keyword is always sent, as "" when the box is empty, while myuid is left out
			// when no one is logged in.
			map.put("subtype", "" + subtype);
			map.put("page", "" + page);
			map.put("keyword", searchEdit.getText().toString());

			loader.request(ApiUrls.BASE_URL + ApiUrls.XUNJIA_LIST, map, responseListener, true, false);
		}
	}

	private void showErrorStatus() {
		statusView.showNetworkError(retryListener, null);
	}

	private void showEmptyStatus() {
		// The empty-state view appears only over an empty list, so rows already shown stay
		// visible.
		if (adapter.getCount() == 0) {
			statusView.showEmptyMessage(getResources().getString(R.string.data_null), null);
		}
	}

	private void showNoNetworkStatus() {
		if (adapter.getCount() == 0) {
			statusView.showNoNetwork(null);
		} else {
			// When rows are on screen, a toast replaces the full-screen no-network view.
			ToastHelper.showErrorToastRes(getActivity(), R.string.no_network, alertLayout);
		}
	}

	private WarnViewController.RetryListener retryListener = new WarnViewController.RetryListener() {
		@Override
		public void onRetry() {
			// Hides the error view and reloads page 0.
			showContent();
			refreshList();
		}
	};

	private ApiRequestHelper.ApiCallback responseListener = new ApiRequestHelper.ApiCallback() {

		@Override
		public void onServiceError(int errorCode) {
			CommUtil.logDebug(TAG, "serviceError");
			showErrorStatus();
			handler.sendEmptyMessageDelayed(4, 1000);
		}

		@Override
		public void onSuccess(String response) {
			CommUtil.logVerbose(TAG, "response_json_string:" + response);
			// The response belongs to the previous subtype, so it is discarded without touching
			// the adapter or the cache. Message 4 still ends the cycle, so onRefreshDone can send
			// the new request.
			if (reloadPending) {
				handler.sendEmptyMessageDelayed(4, 1000);
				return;
			}
			DBControl dbControl = DBControl.getInstance(getActivity());
			XunjiaModel xunjiaModel = (XunjiaModel) CommUtil.fromJson(response, XunjiaModel.class);
			if (page == 0) {
				adapter.clearItems();
				total = xunjiaModel.data.total;
				dbControl.deleteOfflineMarketInfo(1);
			}
			adapter.addItems(xunjiaModel.data.list);
			adapter.notifyDataSetChanged();
			// The cache receives every row loaded so far, not only this page. For example, two
			// pages of 20 rows save 40 rows.
			xunjiaModel.data.list = adapter.getItems();
			dbControl.saveXunjiaModel(xunjiaModel.data, total, 1);
			// Lets updateFootView move page past the one just loaded.
			lastPageLoaded = true;
			showContent();
			handler.sendEmptyMessageDelayed(4, 1000);
		}

		@Override
		public void onBusinessError(int errorCode) {
			CommUtil.logVerbose(TAG, "error_code:" + errorCode);
			// Only -1 deletes the cache and may show the empty state. Other codes leave the list
			// and cache unchanged.
			if (errorCode == -1) {
				DBControl.getInstance(getActivity()).deleteOfflineMarketInfo(1);
				showEmptyStatus();
			}
			handler.sendEmptyMessageDelayed(4, 1000);
		}

		@Override
		public void onParseError(Exception e) {
			CommUtil.logDebug(TAG, "resolveDataError");
			showErrorStatus();
			handler.sendEmptyMessageDelayed(4, 1000);
		}

		@Override
		public void onNoNetwork() {
			CommUtil.logDebug(TAG, "noNetWorkError");
			showNoNetworkStatus();
			handler.sendEmptyMessageDelayed(4, 1000);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				refreshList();
				break;
			case 2:
				onRefreshDone();
				break;
			case 4:
				stopRefreshing(false);
				// The 200 ms gap separates stopping the indicator from onRefreshDone.
				handler.sendEmptyMessageDelayed(2, 200);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * With reloadPending set, it resends at once and skips updateFootView, so page stays at the 0
	 * that selectType set.
	 */
	private void onRefreshDone() {
		isRequesting = false;
		if (reloadPending) {
			reloadPending = false;
			requestList(true);
			return;
		}
		loader.dismissProgress();
		adapter.notifyDataSetChanged();
		refreshListView.onRefreshComplete();
		// updateFootView has not yet advanced page, so this block runs only after a page-0 load.
		if (page == 0) {
			CommUtil.logDebug(TAG, "scrollTo 0");
			if (adapter.getCount() > 5) {
				listView.setSelection(2);
			} else {
				if (!listView.isStackFromBottom()) {
					listView.setStackFromBottom(true);
				}
				listView.setStackFromBottom(false);
			}
		}
		updateFootView();

		CommUtil.logDebug(TAG, "onRefreshComplete");
	}

	/**
	 * With total "45" and 20 rows after page 0, more remain, so page goes 0 to 1. Once page 1
	 * succeeds there are 40 rows, and lastPageLoaded moves page to 2. At 45 rows the no-more
	 * footer shows. A failed load-more leaves lastPageLoaded false, so the same page is requested
	 * again.
	 */
	private void updateFootView() {
		CommUtil.logDebug(TAG, "setFootView");
		CommUtil.logDebug(TAG, "mHasNextPage = " + hasNextPage);
		if (AppConfig.currentUser != null && !TextUtils.isEmpty(total)) {
			boolean hasMore = CommUtil.isGreaterThan(total, adapter.getCount());
			if (!hasMore) {
				hasNextPage = false;
				refreshListView.showFooterNoMore();
			} else {
				hasNextPage = true;
				if (page == 0 || lastPageLoaded) {
					page += 1;
				}
				CommUtil.logDebug(TAG, "autoLoading");
				refreshListView.showFooterMore();
			}
		} else {
			// A logged-out user, or one without a total, gets no footer and no paging.
			refreshListView.hideFooter();
			hasNextPage = false;
		}
		// Cleared so each successful response advances page at most once.
		lastPageLoaded = false;
		CommUtil.logDebug(TAG, "mHasNextPage = " + hasNextPage);
	}

	private void showContent() {
		refreshListView.setVisibility(View.VISIBLE);
		statusView.hide();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llLogin:
			ScreenSize.set(R.anim.slide_in_right, R.anim.alpha_out_left);
			// Returning from login triggers onResume, where the uid check reloads the list.
			startActivityForResult(LoginActivity.createIntentWithType(getActivity(), 1005), 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Ends only the action-bar indicator, while onRefreshComplete on the list widget is called in
	 * onRefreshDone.
	 */
	public void stopRefreshing(boolean nofadeout) {
		pullToRefreshLayout.setRefreshComplete();
	}

}
