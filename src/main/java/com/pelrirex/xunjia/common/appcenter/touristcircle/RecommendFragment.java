/*
 * Shows a paged list of recommended contacts fetched from the server, where the request type is
 * mapped from the tab position given to newInstance. loadNextPage sends the current page index,
 * and requestCallback fills the adapter, replacing the list on page 0 and appending on later
 * pages. Every callback path then calls postRefreshDone, which uses the handler to end the pull
 * indicator and later onLoadComplete. onLoadComplete clears the loading flag and, through
 * updateLoadMode, moves pageIndex to the server's next page. Pull-to-refresh, the retry action,
 * later resumes and refreshIfEmpty all restart from page 0 through reloadFromStart.
 */
package com.pelrirex.xunjia.common.appcenter.touristcircle;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.AnalyticsUtils;
import com.pelrirex.xunjia.common.frame.customviews.WarnViewController;
import com.pelrirex.xunjia.common.frame.http.ApiRequestHelper;
import com.pelrirex.xunjia.common.frame.http.HttpRequester;
import com.pelrirex.xunjia.common.frame.ui.ContactSearchController;
import com.pelrirex.xunjia.common.frame.ui.QuickAdapter;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.ToastHelper;
import com.pelrirex.xunjia.common.peer.contacts.entities.contacts.SearchContactsResult;
import com.pelrirex.xunjia.common.peer.contacts.entities.contacts.SearchContactsResultDataItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class RecommendFragment extends Fragment {

	private LinearLayout alertLayout;
	private View rootView;
	/**
	 * Kept as a string because it is sent as-is in the request and compared with "0"; nextPage
	 * holds the server's next index, where "0" means there are no more pages.
	 */
	private String pageIndex; // 0 for first page
	private String nextPage;
	private boolean hasMore;
	private int position;

	private WarnViewController emptyView;
	
	private PullToRefreshLayout pullLayout;
	private PullToRefreshListView pullListView;
	private boolean loading;
	private HttpRequester requestClient;
	private boolean noData;
	private QuickAdapter<SearchContactsResultDataItem> adapter;
	private ListView contactList;
	private boolean firstResume = true;

	public static RecommendFragment newInstance(int position) {
		CommUtil.logDebug("RecommendFragment", "newInstance");
		RecommendFragment fragment = new RecommendFragment();
		Bundle b = new Bundle();
		b.putInt("position", position);
		fragment.setArguments(b);
		return fragment;
	}
	
	

	@Override
	public void onResume() {
		super.onResume();
		// The first resume is skipped because nothing is loaded at creation, and each later resume
		// reloads page 0.
		if(firstResume){
			firstResume = false;
		}else{
			reloadFromStart();
		}
		CommUtil.logDebug("RecommendFragment", "onResume" + position);
		AnalyticsUtils.onPageStartOnly(this.getActivity(), "RecommendFragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		CommUtil.logDebug("RecommendFragment", "onPause");
		setRefreshFinished(true);
		AnalyticsUtils.onPageEndOnly(this.getActivity(), "RecommendFragment");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// map the tab position to the request type
		this.position = getArguments().getInt("position");
		// Tabs 1, 2 and 3 send types 2, 3 and 1; any other position, such as 0, is sent unchanged.
		if (position == 1) {
			this.position = 2;
		} else if (position == 2) {
			this.position = 3;
		} else if (position == 3) {
			this.position = 1;
		}
		CommUtil.logDebug("RecommendFragment", "onCreate position = " + position);
		initRequest();
	}

	private void initRequest() {
		pageIndex = "0";
		requestClient = new HttpRequester(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		CommUtil.logDebug("RecommendFragment", "onCreateView position = " + position);
		rootView = inflater.inflate(R.layout.fragment_recommend_top, null);
		findViews();
		initViews();
		initListeners();
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}



	/**
	 * Reloads only when the list is empty and the server has not yet reported no data; otherwise
	 * it just updates the footer and paging state from the last response.
	 */
	public void refreshIfEmpty() {
		if (adapter.getCount() == 0 && !noData) {
			reloadFromStart();
		} else {
			updateLoadMode();
		}
	}

	private void initListeners() {
		setLastItemListener();
	}

	

	private void setLastItemListener() {
		pullListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				CommUtil.logDebug("RecommendFragment", "onLastItemVisible");
				if (hasMore) {
					loadNextPage();
				}
			}
		});
	}

	/**
	 * The loading flag lets only one request run at a time, and it stays set until onLoadComplete
	 * clears it; uid is sent only when a user is logged in.
	 */
	private void loadNextPage() {
		if (!loading) {
			loading = true;
			noData = false;
			Map<String, String> params = new HashMap<String, String>();
			params.put("type", position + "");
			params.put("page_index", pageIndex + "");
			if(AppConfig.currentUser != null){
				params.put("uid", AppConfig.currentUser.uid);
			}
			
			requestClient.request(ApiUrls.BASE_URL
					+ ApiUrls.RECOMMEND_CONTACTS, params, requestCallback, true, false);
		}
	}

	/**
	 * The refresh indicator ends after 1000 ms and onLoadComplete runs 200 ms later, so a new load
	 * cannot start until about 1.2 s after any response.
	 */
	private void postRefreshDone() {
		handler.sendEmptyMessageDelayed(2, 1000);

	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					onLoadComplete();
					break;
				case 2:
					setRefreshFinished(false);
					handler.sendEmptyMessageDelayed(1, 200);
					break;
				default:
					break;
			}
		}
	};

	private void onLoadComplete() {
		adapter.notifyDataSetChanged();
		pullListView.onRefreshComplete();
		loading = false;
		if ("0".equals(pageIndex)) {
			CommUtil.logDebug("RecommendFragment", "scrollTo 0");
			// toggling stack-from-bottom moves the list back to its top
			if (!contactList.isStackFromBottom()) {
				contactList.setStackFromBottom(true);
			}
			contactList.setStackFromBottom(false);
		}
		updateLoadMode();
		CommUtil.logDebug("RecommendFragment", "onRefreshComplete");
	}

	/**
	 * With items present, a nextPage of "5" sets hasMore, moves pageIndex to "5" and shows the
	 * "more" footer. A value of "0" shows "no more", and null leaves everything unchanged. With an
	 * empty list, the footer is hidden and paging stops.
	 */
	private void updateLoadMode() {
		if (adapter.getCount() != 0) {
			if(nextPage == null) return;
			if ("0".equals(nextPage)) {
				hasMore = false;
				pullListView.showFooterNoMore();
			} else {
				hasMore = true;
				// pageIndex moves forward here rather than in onSuccess, so onSuccess still sees
				// the index of the page it just loaded.
				pageIndex = nextPage;
				pullListView.showFooterMore();
			}
		} else {
			hasMore = false;
			pullListView.hideFooter();
		}
	}

	private void initViews() {
		requestClient.setAlertLayout(alertLayout);
		// The list's own pull gesture is turned off; refreshing by pull goes through pullLayout,
		// which is set up in initPullToRefresh.
		pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
		configureList();
		initAdapter();
	}

	private void initAdapter() {
		createAdapter();
	}

	private void createAdapter() {
		ContactSearchController adapterController = new ContactSearchController(getActivity(), alertLayout);
		adapter = adapterController.getResultAdapter();
		contactList.setAdapter(adapter);
	}

	private void configureList() {
		contactList.setFastScrollEnabled(true);
		contactList.setSelector(R.color.transparent);
		contactList.setVerticalScrollBarEnabled(true);

		// noData is true only if the server already reported no data, for example when the view is
		// created again after such a reply.
		if (noData) {
			showNoData();
		}
	}

	private void findViews() {
		pullListView = (PullToRefreshListView) rootView
				.findViewById(R.id.mlvRecommendContacts);
		contactList = pullListView.getRefreshableView();
		alertLayout = (LinearLayout) rootView.findViewById(R.id.llAlert);
		emptyView = new WarnViewController(getActivity(), alertLayout, -1);
		initPullToRefresh();
	}

	private void initPullToRefresh() {
		pullLayout = (PullToRefreshLayout) rootView.findViewById(R.id.ptr_layout);
		ActionBarPullToRefresh.from(getActivity()).theseChildrenArePullable(contactList).listener(new OnRefreshListener() {
			@Override
			public void onRefreshStarted(View view) {
				reloadFromStart();
			}
		}).setup(pullLayout);
	}

	/**
	 * An empty list shows a full-panel warning in alertLayout; otherwise the loaded items stay
	 * visible and only a toast appears.
	 */
	private void showNoNetwork() {
		if (adapter.getCount() == 0) {
			emptyView.showNoNetwork(null);
		} else {
			ToastHelper.showErrorToastRes(getActivity(), R.string.no_network, alertLayout);
		}

	}

	private void showNetworkError() {
		if (adapter.getCount() == 0) {
			emptyView.showNetworkError(
					new WarnViewController.RetryListener() {

						@Override
						public void onRetry() {
							reloadFromStart();
						}
					}, null);
		} else {
			ToastHelper.showErrorToastRes(getActivity(), R.string.network_error, alertLayout);
		}
	}

	private void hideEmptyView() {
		emptyView.hide();
	}

	/**
	 * noData is set only while the list is empty; this stops refreshIfEmpty from reloading until
	 * the next request clears the flag.
	 */
	private void showNoData() {
		if (adapter.getCount() == 0) {
			noData = true;
			emptyView.showEmptyMessage("", null);
		} else {
			ToastHelper.showErrorToastRes(getActivity(), R.string.data_null, alertLayout);
		}
	}

	private ApiRequestHelper.ApiCallback requestCallback = new ApiRequestHelper.ApiCallback() {

		@Override
		public void onServiceError(int erroCode) {
			showNetworkError();
			postRefreshDone();
		}

		@Override
		public void onSuccess(String response) {
			SearchContactsResult result = CommUtil.fromJson(response, SearchContactsResult.class);
			// Page 0 replaces the list, and later pages append to it.
			if ("0".equals(pageIndex)) {
				adapter.clearItems();
			}
			adapter.addItems(result.data.list);
			nextPage = result.data.next_page;
			CommUtil.logDebug("RecommendFragment", "----> list.size: " + result.data.list);
			adapter.notifyDataSetChanged();
			hideEmptyView();
			postRefreshDone();
		}

		@Override
		public void onBusinessError(int errocode) {
			// Business error -1 is treated as an empty result, and every other code as a network
			// error.
			if (errocode == -1) {
				showNoData();
			} else {
				showNetworkError();
			}
			postRefreshDone();
		}

		@Override
		public void onParseError(Exception e) {
			showNetworkError();
			postRefreshDone();
		}

		@Override
		public void onNoNetwork() {
			showNoNetwork();
			postRefreshDone();
		}

	};

	private void reloadFromStart() {
		// Resets to page 0 and loads it; nothing is done while a request is already running.
		if (loading) {
			return;
		}
		// Shows the pull indicator during a programmatic reload too; setRefreshFinished hides it
		// after postRefreshDone.
		pullLayout.setRefreshing(true);
		pageIndex = "0";
		loadNextPage();
	}
	
	/**
	 * The refresh argument is not used; every call simply ends the indicator.
	 */
	public void setRefreshFinished(boolean refresh){
		pullLayout.setRefreshComplete();
	}
}
