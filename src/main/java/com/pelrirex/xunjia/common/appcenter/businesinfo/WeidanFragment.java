/*
 * Shows a paged list of business items from the business list API, with a search header, a login
 * banner for signed-out users and an offline copy kept in the local database. Each request goes
 * through requestData, and its callback fills the shared adapter and then posts delayed handler
 * messages. Those messages stop the refresh indicators, clear isLoading and work out whether
 * another page may be loaded. The fields page, requestedPage, isLoading, requestPending,
 * requestFailed and total are shared by the request path, the callback and the handler. The list
 * reloads from page 0 on retry, on search, on a type choice from the hosting AskPriceActivity, and
 * on resume when the signed-in uid has changed.
 */
package com.pelrirex.xunjia.common.appcenter.businesinfo;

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

public class WeidanFragment extends Fragment implements View.OnClickListener {

	private PullToRefreshListView pullToRefreshList;
	private DBControl cache;
	private ListView listView;
	private HttpRequester httpHelper;
	/**
	 * Index of the next page to request, where 0 means the first page, which replaces the list.
	 * updateLoadMoreState raises it after a load that succeeded while more items remain.
	 */
	private int page;
	private int subtype;
	View rootView;
	/**
	 * When true, requestData also sends the current user's uid as "uid", which requires
	 * AppConfig.currentUser to be non-null at that point.
	 */
	private boolean includeUid;
	/**
	 * Gate for the last-item-visible listener, set only by updateLoadMoreState.
	 */
	private boolean canLoadMore;
	/**
	 * Uid seen at the last user-driven reload, or "" when signed out, compared on each resume.
	 */
	private String userId = "";
	private LinearLayout loginAddMoreLayout;
	private QuickAdapter<XunjiaModelDataItem> adapter;
	private LinearLayout loginLayout;
	private LinearLayout alertLayout;
	/**
	 * True from requestData until onRefreshComplete runs.
	 */
	private boolean isLoading;
	/**
	 * Records that a page 0 request arrived while another was in flight; onRefreshComplete sends
	 * it once the current one ends.
	 */
	private boolean requestPending;
	/**
	 * Set by every error callback so that updateLoadMoreState keeps page unchanged and the failed
	 * page is requested again.
	 */
	private boolean requestFailed;
	/**
	 * Snapshot of page taken when the request is sent, so onSuccess knows whether to replace or
	 * append even if page changes meanwhile.
	 */
	private int requestedPage;
	private WarnViewController stateView;
	private RelativeLayout errorView;
	private EditText searchEdit;
	private Button searchButton;
	private PullToRefreshLayout refreshLayout;
	private TextView searchText;
	private XunjiaModelData cachedData;
	private TextView loginWarnText;
	/**
	 * Retry from the full-screen error view hides that view and reloads from page 0.
	 */
	private WarnViewController.RetryListener stateCallback = new WarnViewController.RetryListener() {
		@Override
		public void onRetry() {
			showContent();
			refreshList();
		}
	};
	/**
	 * Server total item count as a string, taken from the first page or the cache; while it is
	 * empty, load-more stays off.
	 */
	private String total = "";
	/**
	 * Each of the five branches posts message 4 after one second, so the loading state is cleared
	 * whatever the outcome.
	 */
	private ApiRequestHelper.ApiCallback responseCallback = new ApiRequestHelper.ApiCallback() {
		@Override
		public void onServiceError(int errorCode) {
			showNetworkError();
			requestFailed = true;
			handler.sendEmptyMessageDelayed(4, 1000);
		}

		@Override
		public void onSuccess(String data) {
			CommUtil.logInfo("WeidanFragment", "response_json_string:" + data);
			final XunjiaModel model = CommUtil.parseJson(data,
					XunjiaModel.class);
			// The first page replaces both the list and total, and later pages only append. For
			// example, a page 0 reply with 20 items leaves exactly those 20, and a page 1 reply
			// adds the next batch after them.
			if (requestedPage == 0) {
				adapter.clear();
				total = model.data.total;
			}
			showContent();
			adapter.addItems(model.data.list);
			adapter.notifyDataSetChanged();
			// The background thread stores the whole accumulated adapter list, not only this page,
			// in cache slot 2, which initData2 reads back on a later start.
			new Thread(new Runnable() {

				@Override
				public void run() {
					model.data.list = adapter.getItems();
					cache.saveXunjiaModel(model.data, total, 2);

				}
			}).start();
			handler.sendEmptyMessageDelayed(4, 1000);
		}

		@Override
		public void onBusinessError(int errorCode) {
			requestFailed = true;
			// Code -1 shows the empty message, and only when nothing is listed. Other business
			// codes show nothing but still count as a failure.
			if (errorCode == -1) {
				showEmptyData();
			}
			handler.sendEmptyMessageDelayed(4, 1000);
		}

		@Override
		public void onParseError(Exception e) {
			showNetworkError();
			requestFailed = true;
			handler.sendEmptyMessageDelayed(4, 1000);
		}

		@Override
		public void onNoNetwork() {
			showNoNetwork();
			requestFailed = true;
			handler.sendEmptyMessageDelayed(4, 1000);
		}

	};
	// 1: start a refresh, 2: finish the refresh, 4: stop loading and then finish
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				refreshList();
				break;
			case 2:
				onRefreshComplete();
				break;
			// stopLoading only ends the two pull indicators; the loading flags stay set until
			// message 2 calls onRefreshComplete.
			case 4:
				stopLoading(false);
				handler.sendEmptyMessageDelayed(2, 200);
				break;

			default:
				break;
			}
		}

	};

	public static WeidanFragment newInstance(int subtype) {
		WeidanFragment fragment = new WeidanFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initFields();

	}

	/**
	 * Runs in onCreate before any view exists, so paging starts at page 0 for all types and with
	 * load-more off.
	 */
	private void initFields() {
		cache = DBControl.getInstance(getActivity());
		httpHelper = new HttpRequester(getActivity());
		page = 0;
		subtype = 0;
		canLoadMore = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_market_info, null);
		initViews();
		setupViews();
		return rootView;
	}

	private void initViews() {
		alertLayout = (LinearLayout) rootView.findViewById(R.id.llAlert);

		pullToRefreshList = (PullToRefreshListView) rootView
				.findViewById(R.id.mlvMarketInfo);
		listView = pullToRefreshList.getRefreshableView();
		loginAddMoreLayout = (LinearLayout) rootView
				.findViewById(R.id.llLoginToAddMore);

		loginWarnText = (TextView) rootView
				.findViewById(R.id.tvWarnLoginFirst);
		loginLayout = (LinearLayout) rootView.findViewById(R.id.llLogin);
		errorView = (RelativeLayout) rootView.findViewById(R.id.rlErrorView);
		initPullToRefresh();
	}

	private void initPullToRefresh() {
		refreshLayout = (PullToRefreshLayout) rootView
				.findViewById(R.id.ptr_layout);

		// Makes the list view pullable inside the refresh layout
		uk.co.senab.actionbarpulltorefresh.library.a_2.a(getActivity())
				.a(listView).a(refreshLayout);
	}

	private void setupViews() {

		httpHelper.setAlertLayout(alertLayout);
		// Turns off the list's own pull gesture; pulling is handled by refreshLayout, while the
		// list still supplies the last-item callback and the footer.
		pullToRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
		setupListView();
		setupAdapter();
		initListeners();
	}

	private void setupListView() {
		listView.setFastScrollEnabled(true);
		loginWarnText.setText(R.string.dlg_login_warn_title_warn_weidan);
		initSearchHeader();
		initStateView();

	}

	private void initStateView() {
		stateView = new WarnViewController(getActivity(), errorView,
				R.color.bg);
	}

	private void initSearchHeader() {
		View searchView = getActivity().getLayoutInflater().inflate(
				R.layout.layout_business_search, null);
		searchButton = (Button) searchView.findViewById(R.id.btnSearchBusiness);
		searchEdit = (EditText) searchView.findViewById(R.id.etBusinessSearch);
		searchText = (TextView) searchView.findViewById(R.id.tvBusinessSearch);
		// The search box becomes a list header, so it scrolls with the items.
		listView.addHeaderView(searchView);
		searchText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((AskPriceActivity) getActivity()).openSearch();

			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Signed-out users get the activity's search screen instead; signed-in users
				// reload page 0, and requestData reads the typed keyword.
				if (AppConfig.currentUser == null) {
					((AskPriceActivity) getActivity()).openSearch();

				} else {
					AnalyticsUtils.onEventWithLabel(getActivity(), "XMkF",
							"尾单关键词");
					refreshList();
				}
			}
		});

	}

	private void setupAdapter() {
		// The adapter is created once per fragment instance, so loaded items survive when
		// onCreateView runs again.
		if (adapter == null) {
			adapter = new BusinessInfoList(getActivity(),
					BusinessInfoList.BusinessType.WEIDAN).getAdapter();
		}
		listView.setAdapter(adapter);

	}

	private void updateUserId() {
		if (AppConfig.currentUser != null)
			userId = AppConfig.currentUser.uid;
		else
			userId = "";
	}

	private void refreshFooterView() {
		CommUtil.logDebug("WeidanFragment", "refreashFooterView");
		// Signed out: show the login banner and the tappable search text and hide the edit box.
		// Signed in: the reverse.
		if (AppConfig.currentUser == null
				|| TextUtils.isEmpty(AppConfig.currentUser.uid)) {
			loginAddMoreLayout.setVisibility(View.VISIBLE);
			searchText.setVisibility(View.VISIBLE);
			searchEdit.setVisibility(View.GONE);
		} else {
			loginAddMoreLayout.setVisibility(View.GONE);
			searchText.setVisibility(View.GONE);
			searchEdit.setVisibility(View.VISIBLE);
		}
		updateFooterLayoutParams();
	}

	/**
	 * addRule with the same verb replaces the earlier BELOW anchor, so the list sits under the
	 * banner when it shows and under the title otherwise.
	 */
	private void updateFooterLayoutParams() {
		if (loginAddMoreLayout.getVisibility() == View.VISIBLE) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pullToRefreshList
					.getLayoutParams();
			layoutParams.addRule(RelativeLayout.BELOW, R.id.llLoginToAddMore);
			pullToRefreshList.setLayoutParams(layoutParams);
		} else {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pullToRefreshList
					.getLayoutParams();
			layoutParams.addRule(RelativeLayout.BELOW, R.id.llTitle);
			pullToRefreshList.setLayoutParams(layoutParams);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		CommUtil.logDebug("WeidanFragment", "onResume");
		AnalyticsUtils.onPageStartOnly(getActivity(), "WeidanFragment");
		refreshListIfUserChanged();

	}

	/**
	 * Example: the first resume with user "u1" finds "" differs from "u1", so it reloads and
	 * stores "u1"; a later resume with the same user skips the reload. A signed-out first resume
	 * matches "" and does not reload here.
	 */
	private void refreshListIfUserChanged() {
		String uid = AppConfig.currentUser != null ? AppConfig.currentUser.uid
				: "";
		if (!userId.equals(uid)) {
			CommUtil.logDebug("WeidanFragment", "refreashListIfUserChange");
			refreshList();
			updateUserId();
		}

		refreshFooterView();

	}

	private void refreshList() {

		refreshLayout.setRefreshing(true);
		// Only the page resets; the subtype and the keyword in the search box carry over into the
		// new request.
		page = 0;
		requestData(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only the indicators stop here: the request is not cancelled, and any handler messages
		// already posted still run.
		stopLoading(true);
		AnalyticsUtils.onPageEndOnly(getActivity(), "WeidanFragment");
	}

	public void initData2() {
		CommUtil.logDebug("WeidanFragment", "initData()");
		// Acts only while the list is empty. It fills the list from cache slot 2 and asks the
		// network only when the cache held nothing. updateLoadMoreState may then raise page: with
		// 20 cached items and total "45", page becomes 1, so the next load-more asks for page 1.
		if (adapter.getCount() == 0) {
			showContent();
			cachedData = DBControl.getInstance(getActivity())
					.getOfflineXunjiaModel(2);
			if (cachedData != null) {
				adapter.addItems(cachedData.list);
				adapter.notifyDataSetChanged();
				total = cachedData.total;

			}

			if (adapter.getCount() == 0) {
				scheduleRefresh();
			}

			else {
				// With more than five items the list jumps to position 2. Otherwise
				// stackFromBottom is switched on and then off, which leaves the list stacking from
				// the top.
				if (adapter.getCount() > 5)
					listView.setSelection(2);
				else {
					if (!listView.isStackFromBottom())
						listView.setStackFromBottom(true);
					listView.setStackFromBottom(false);
				}
			}

		}
		updateLoadMoreState();

	}

	public void scheduleRefresh() {
		// Posts message 1 after 250 ms unless the list reports it is refreshing; calls within that
		// window can each post one.
		if (!pullToRefreshList.isRefreshing()) {
			handler.sendEmptyMessageDelayed(1, 250);
		}
	}

	private void initListeners() {

		setupLoadMoreListener();
		bindTypeSelector();
		loginLayout.setOnClickListener(this);
		rootView.findViewById(R.id.rlMain).setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						CommUtil.logDebug(
								"WeidanFragment",
								"rlMain onTouch" + event.getAction()
										+ searchEdit.isFocused());
						// A touch outside the search box while it has focus hides the keyboard and
						// consumes the down event.
						if (event.getAction() == MotionEvent.ACTION_DOWN
								&& searchEdit.isFocused()) {
							CommUtil.hideKeyboard(getActivity(), searchEdit);
							searchEdit.clearFocus();
							return true;
						}
						return false;
					}
				});

	}

	private void trackSubtype(String subtype) {
		AnalyticsUtils
				.onEventWithLabel(getActivity(), "XMkF", "尾单类型_" + subtype);
	}

	private void resetPageState() {
		subtype = 0;
		includeUid = false;
		page = 0;
	}

	/**
	 * resetPageState zeroes subtype, so the new subtype must be set after it; the chosen type then
	 * loads from page 0.
	 */
	private void setSubtype(int stringId, int subtype) {
		trackSubtype(getResources().getString(stringId));
		resetPageState();
		this.subtype = subtype;
	}

	private void bindTypeSelector() {
		((AskPriceActivity) getActivity())
				.setOnTypeSelectedListener(new AskPriceActivity.OnTypeSelectedListener() {

					@Override
					public void onTuanSelected() {
						setSubtype(R.string.type_weidan_tuan, 1);
						// Passing true shows the dot-style loading, and refreshLayout is not put
						// into its refreshing state on this path.
						requestData(true);
					}

					@Override
					public void onTicketsSelected() {
						setSubtype(R.string.type_weidan_tickets, 2);
						requestData(true);
					}

					@Override
					public void onHouseSelected() {
						setSubtype(R.string.type_weidan_house, 3);
						requestData(true);
					}

					@Override
					public void onAllSelected() {
						setSubtype(R.string.type_weidan_house, 0);
						requestData(true);
					}
				});

	}

	private void setupLoadMoreListener() {

		pullToRefreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// Only true after updateLoadMoreState found the total larger than the item
						// count.
						if (canLoadMore) {
							requestData(false);
						}

					}
				});
	}

	/**
	 * Loading is shown before the isLoading check, so a call made while a request is in flight
	 * still shows loading; a page 0 call is sent once the current request completes, other calls
	 * send nothing. isLoading stays true until message 2 runs
	 * onRefreshComplete, about 1.2 s after any response.
	 */
	private void requestData(boolean showDotLoading) {
		if (showDotLoading)
			httpHelper.showLoading("");
		else
			httpHelper.showLoading((String) null);
		if (isLoading) {
			if (page == 0)
				requestPending = true;
			return;
		}
		isLoading = true;
		requestFailed = false;
		requestedPage = page;
		Map<String, String> params = new HashMap<String, String>();
		// myuid is sent whenever someone is signed in, and keyword is an empty string when nothing
		// was typed.
		if (AppConfig.currentUser != null)
			params.put("myuid", AppConfig.currentUser.uid);
		if (includeUid)
			params.put("uid", AppConfig.currentUser.uid);
		params.put("subtype", subtype + "");
		params.put("page", page + "");
		params.put("keyword", searchEdit.getText().toString());
		httpHelper.request(ApiUrls.BASE_URL + ApiUrls.BUSINESS_LIST_PATH,
				params, responseCallback, true, false);

	}

	private void showNetworkError() {
		if (adapter.getCount() == 0) {
			stateView.showNetworkError(stateCallback, null);
		} else {
			ToastHelper.showErrorToastRes(getActivity(), R.string.network_error,
					alertLayout);
		}

	}

	private void showNoNetwork() {
		if (adapter.getCount() == 0) {
			stateView.showNoNetwork(null);
		} else {
			ToastHelper.showErrorToastRes(getActivity(), R.string.no_network,
					alertLayout);
		}

	}

	private void showEmptyData() {
		if (adapter.getCount() == 0) {
			stateView.showEmptyMessage(
					getResources().getString(R.string.data_null), null);
		}

	}

	private void onRefreshComplete() {

		// A pending request is sent at once with the current page and the method returns, so
		// loading stays shown and load-more is not updated until that request's own completion.
		isLoading = false;
		if (requestPending) {
			requestPending = false;
			requestData(false);
			return;
		}
		httpHelper.hideLoading();
		adapter.notifyDataSetChanged();
		pullToRefreshList.onRefreshComplete();

		// page is still the requested value here because updateLoadMoreState has not yet raised
		// it, so 0 means the first page was just loaded.
		if (page == 0)
		{
			CommUtil.logDebug("WeidanFragment", "scrollTo 0");

			if (adapter.getCount() > 5)
				listView.setSelection(2);
			else
			{
				if (!listView.isStackFromBottom())
					listView.setStackFromBottom(true);
				listView.setStackFromBottom(false);
			}
	
		}
		updateLoadMoreState();
		CommUtil.logDebug("WeidanFragment", "onRefreshComplete");


	}

	private void updateLoadMoreState() {
		// Signed-out users or an unknown total get no footer and no paging, so only the first page
		// can load.
		if (AppConfig.currentUser == null || TextUtils.isEmpty(total)) {
			pullToRefreshList.hideFooter();
			canLoadMore = false;
			return;
		}

		// Example: total "45" with 20 items and no failure moves page from 0 to 1 and shows the
		// "more" footer. Once 45 items are listed, the footer shows "no more". After a failure,
		// page stays put so the same page is asked for again.
		if (CommUtil.isGreaterThan(total, adapter.getCount())) {
			canLoadMore = true;
			if (!requestFailed)
				page++;
			pullToRefreshList.showFooterMore();
		} else {
			canLoadMore = false;
			pullToRefreshList.showFooterNoMore();
		}

	}

	private void showContent() {
		pullToRefreshList.setVisibility(View.VISIBLE);
		stateView.hide();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llLogin:
			ScreenSize.set(R.anim.slide_in_right, R.anim.alpha_out_left);
			// Opens the login screen with type 1005 and request code 0; after sign-in, onResume
			// sees a new uid and reloads.
			startActivityForResult(LoginActivity.createIntentWithType(getActivity(),
					1005), 0);
			break;
		}

	}

	public void stopLoading(boolean jump) {
		refreshLayout.setRefreshComplete();
		pullToRefreshList.onRefreshComplete();

	}

}
