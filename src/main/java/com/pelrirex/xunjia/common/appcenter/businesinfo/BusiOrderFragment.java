/*
 * Shows a paged list of business orders from the server, saves what it has loaded to the local
 * database, and switches between the list, an empty-state view and error messages. When the
 * fragment resumes with a different user id, it goes back to page 0 and requests it. Each response
 * goes through responseCallback, which fills the adapter and then posts delayed messages to
 * handler; those messages stop the refresh indicators and call onLoadFinished. The loading flag
 * stays set from the request until that last message, so only one request runs at a time.
 * updateLoadMoreState then moves pageIndex and hasMore forward, so showing the last row fetches
 * the next page.
 */
package com.pelrirex.xunjia.common.appcenter.businesinfo;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.account.LoginActivity;
import com.pelrirex.xunjia.common.frame.customviews.WarnViewController;
import com.pelrirex.xunjia.common.frame.http.ApiRequestHelper;
import com.pelrirex.xunjia.common.frame.http.HttpRequester;
import com.pelrirex.xunjia.common.frame.loading.AppPrefs;
import com.pelrirex.xunjia.common.frame.analytics.AnalyticsUtils;
import com.pelrirex.xunjia.common.frame.ui.QuickAdapter;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.DBControl;
import com.pelrirex.xunjia.common.frame.utils.ScreenSize;
import com.pelrirex.xunjia.common.frame.utils.ToastHelper;
import com.pelrirex.xunjia.distributor.workench.askprice.AskPriceActivity;
import com.pelrirex.xunjia.distributor.workench.askprice.entities.XunjiaModel;
import com.pelrirex.xunjia.distributor.workench.askprice.entities.XunjiaModelDataItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;

@SuppressWarnings("deprecation")
public class BusiOrderFragment extends Fragment implements View.OnClickListener {

	private HttpRequester requestHelper;
	private View rootView;
	private PullToRefreshListView pullListView;
	private ListView listView;
	private QuickAdapter<XunjiaModelDataItem> adapter;
	private LinearLayout alertLayout, loginToAddMoreLayout, loginLayout;
	private RelativeLayout errorLayout;
	private WarnViewController emptyView;
	private TextView warnLoginText;
	
	private DBControl dataHelper;
	/**
	 * Total count as text, taken from the page-0 response; when it is empty, updateLoadMoreState
	 * turns loading more off.
	 */
	private String total;
	/**
	 * Set by updateLoadMoreState and checked by the last-item listener before it asks for another
	 * page.
	 */
	private boolean hasMore;
	/**
	 * True from requestPage until ACTION_LOAD_FINISH is handled, about 1.2 seconds after any
	 * response; requestPage calls made in that time return at once.
	 */
	private boolean loading;
	/**
	 * Page number sent as "page"; 0 means a fresh list, so onSuccess clears the adapter first.
	 */
	private int pageIndex;
	/**
	 * Set only by onSuccess, so a failed request leaves pageIndex as it was and the same page is
	 * asked for again later.
	 */
	private boolean pageLoaded;
	/**
	 * Starts as null, which never equals the current uid (even ""), so the first onResume always
	 * refreshes.
	 */
	private String currentUid;
	
	private PullToRefreshLayout mPullToRefreshLayout;
	
	private List<XunjiaModelDataItem> items = new ArrayList<XunjiaModelDataItem>();
	
	/**
	 * Retry action of the error view: shows the list again and reloads from page 0.
	 */
	private WarnViewController.RetryListener retryListener = new WarnViewController.RetryListener() {

        @Override
        public void onRetry() {
            showContent();
            startRefresh();
        }
    };
    
    private void initData() {
    	dataHelper = DBControl.getInstance(getActivity());
    	requestHelper = new HttpRequester(getActivity());
    	pageIndex = 0;
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_market_info, null);
		bindViews();
		setupViews();
		return rootView;
	}
	
	private void bindViews() {
		alertLayout = (LinearLayout) rootView.findViewById(R.id.llAlert);
		pullListView = (PullToRefreshListView) rootView
				.findViewById(R.id.mlvMarketInfo);
		listView = pullListView.getRefreshableView();
		loginToAddMoreLayout = (LinearLayout) rootView
				.findViewById(R.id.llLoginToAddMore);
		warnLoginText = (TextView) rootView
				.findViewById(R.id.tvWarnLoginFirst);
		loginLayout = (LinearLayout) rootView
				.findViewById(R.id.llLogin);
		errorLayout = (RelativeLayout) rootView.findViewById(R.id.rlErrorView);
		bindRefreshLayout();
	}
	
	private void bindRefreshLayout() {
		mPullToRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.ptr_layout);
		// Ties the list to the action-bar refresh indicator, which startRefresh turns on and
		// completeRefresh turns off.
		uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh.from(getActivity())
		.theseChildrenArePullable(listView)
		.setup(mPullToRefreshLayout);
	}

	private void setupViews() {
		requestHelper.setContainer(alertLayout);
		// Pull gestures on this list are off; the view is still used for its footer states and its
		// last-item callback.
		pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
		setupListView();
		setupAdapter();
		setupListeners();
	}
	
	private void setupListView() {
		listView.setFastScrollEnabled(true);
		warnLoginText.setText(R.string.dlg_login_warn_title_warn_busi_order);
		initStateView();
	}
	
	private void initStateView() {
		emptyView = new WarnViewController(getActivity(), errorLayout, -1);
	}

	private void setupAdapter() {
		// The adapter is built only once, so if the view is created again the rows already loaded
		// are kept.
		if (adapter == null) {
			adapter = new BusinessInfoList(getActivity(), items,
					BusinessInfoList.BusinessType.ORDER).getAdapter();
		}
		listView.setAdapter(adapter);
	}
	
	private void loadCurrentUid() {
		if (AppConfig.currentUser != null) {
			currentUid = AppConfig.currentUser.uid;
		} else {
			currentUid = "";
		}
	}
	
	private void updateFooterView() {
		CommUtil.logDebug(TAG, "refreashFooterView");
		if (AppConfig.currentUser == null || TextUtils.isEmpty(AppConfig.currentUser.uid)) {
			loginToAddMoreLayout.setVisibility(View.VISIBLE);
		} else {
			loginToAddMoreLayout.setVisibility(View.GONE);
		}
		updateListLayout();
	}

	private void updateListLayout() {
		if (loginToAddMoreLayout.getVisibility() == View.VISIBLE) {
			// One params object is given to both the list and the error view, so both sit below
			// the login prompt.
			RelativeLayout.LayoutParams loginLayout = (RelativeLayout.LayoutParams) pullListView.getLayoutParams();
			loginLayout.addRule(RelativeLayout.BELOW, R.id.llLoginToAddMore);
			pullListView.setLayoutParams(loginLayout);
			errorLayout.setLayoutParams(loginLayout);
		} else {
			// With the prompt hidden, the list's current params are applied again to both views.
			RelativeLayout.LayoutParams loginLayout = (RelativeLayout.LayoutParams) pullListView.getLayoutParams();
			pullListView.setLayoutParams(loginLayout);
			errorLayout.setLayoutParams(loginLayout);
		}
	}
	
	private static final String TAG = "BusiOrderFragment";
	@Override
	public void onResume() {
		super.onResume();
		CommUtil.logDebug(TAG, "onResume");
		AnalyticsUtils.onPageStartOnly(getActivity(), TAG);
		refreshListIfUserChanged();
	};
	
	private void refreshListIfUserChanged() {
		CommUtil.logDebug(TAG, "refreashListIfUserChange");
		String uid = AppConfig.currentUser != null ? AppConfig.currentUser.uid
				: "";
		// Example: currentUid is "a" and the user logs out, so uid is ""; the two differ, and the
		// list reloads without a myuid parameter.
		if (!TextUtils.equals(currentUid, uid)) {
			loadCurrentUid();
			startRefresh();
		}
		// Runs on every resume, whether or not the user changed, so the login prompt stays
		// correct.
		updateFooterView();
	}
	
	private static final int ACTION_AUTH_REFRESH = 1;
	private static final int ACTION_PULL_REFRESH = 4;
	private static final int ACTION_LOAD_FINISH = 2;

	/**
	 * After a response, ACTION_PULL_REFRESH stops the action-bar indicator, then
	 * ACTION_LOAD_FINISH follows 200 ms later to finish the load.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case ACTION_AUTH_REFRESH:
				startRefresh();
				break;
			case ACTION_LOAD_FINISH:
				mPullToRefreshLayout.setRefreshComplete();
				onLoadFinished();
				break;
			case ACTION_PULL_REFRESH:
				completeRefresh(false);
				handler.sendEmptyMessageDelayed(ACTION_LOAD_FINISH, 200);
				break;
			}
		};
	};

	@SuppressWarnings("static-access")
	private void startRefresh() {
		// pageIndex is reset before the request, so onSuccess treats the reply as a new first
		// page.
		mPullToRefreshLayout.setRefreshing(true);
		pageIndex = 0;
		requestPage();
	}

	@Override
	public void onPause() {
		super.onPause();
		CommUtil.logDebug(TAG, "onPause");
		// Stops the action-bar indicator so it is not left spinning while the fragment is paused.
		completeRefresh(true);
		AnalyticsUtils.onPageEndOnly(getActivity(), TAG);
	}

	private void setupListeners() {
		setupLoadMore();
		loginLayout.setOnClickListener(this);
	}

	private void setupLoadMore() {
		pullListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				// hasMore is only true after a load has finished with fewer rows than total.
				if (hasMore) {
					CommUtil.logDebug(TAG, "onLastItemVisible");
					requestPage();
				}
			}
		});
	}

	private void requestPage() {
		// Drops calls made while a request or its follow-up messages are still pending.
		if (loading) {
			return;
		}
		loading = true;
		pageLoaded = false;
		Map<String, String> params = new HashMap<String, String>();
		// Without a logged-in user, only the page number is sent.
		if (AppConfig.currentUser != null) {
			params.put("myuid", AppConfig.currentUser.uid);
		}
		params.put("page", pageIndex + "");
		requestHelper.request(ApiUrls.BASE_URL + ApiUrls.BUSI_ORDER_LIST,
				params, responseCallback, true, false);
		
	}

	private ApiRequestHelper.ApiCallback responseCallback = new ApiRequestHelper.ApiCallback() {

		@Override
		public void onSuccess(String result) {
			// The code reads model.data without a check, so it expects the parsed reply to have a
			// data object.
			final XunjiaModel model = CommUtil.fromJson(result, XunjiaModel.class);
			if (pageIndex == 0) {
				adapter.clearItems();
				total = model.data.total;
				// On page 0 the cached entry under key 0 is removed, and the same key is passed to
				// saveXunjiaModel below.
				dataHelper.deleteOfflineMarketInfo(0);
				refreshAskPriceCounts();
			}
			showContent();
			pageLoaded = true;
			adapter.addItems(model.data.list);  
			adapter.notifyDataSetChanged();
			model.data.list = adapter.getItems();
			
			// Saving runs off the main thread; the list is swapped for all accumulated
			// items, so the saved snapshot covers every page loaded.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					dataHelper.saveXunjiaModel(model.data,
							total, 0); 
					// The indicators end only after the save is done, plus a one-second delay.
					handler.sendEmptyMessageDelayed(ACTION_PULL_REFRESH, 1000);
				}
			}).start();
		}

		@Override
		public void onBusinessError(int errorCode) {
			// -2 shows the empty message only when there are no rows, and -1 shows the logged-out
			// message; any other code just ends the refresh.
			switch (errorCode) {
			case -2:
				showDataNullError();
				refreshAskPriceCounts();
				break;
			case -1:
				showLoginOutError();
				refreshAskPriceCounts();
				break;
			default:
				break;
			}
			// Every error path sends the same message as success, so loading is always cleared in
			// the end.
			handler.sendEmptyMessageDelayed(ACTION_PULL_REFRESH, 1000);
		}

		@Override
		public void onServiceError(int statusCode) {
			showNetworkError();
			handler.sendEmptyMessageDelayed(ACTION_PULL_REFRESH, 1000);
		}

		@Override
		public void onParseError(Exception e) {
			showNetworkError();
			handler.sendEmptyMessageDelayed(ACTION_PULL_REFRESH, 1000);
		}

		@Override
		public void onNoNetwork() {
			showNoNetwork();
			handler.sendEmptyMessageDelayed(ACTION_PULL_REFRESH, 1000);
		}

	};
	
	private void showNetworkError() {
		// With an empty list, the error fills the screen and offers a retry; if rows are shown, a
		// toast appears and the rows stay visible.
		if (adapter.getCount() == 0) {
			emptyView.showNetworkError(retryListener, null);
		} else {
			ToastHelper.showErrorToastRes(getActivity(),
					R.string.network_error, alertLayout);
		}
	}

	private void showNoNetwork() {
		if (adapter.getCount() == 0) {
			emptyView.showNoNetwork(null);
		} else {
			ToastHelper.showErrorToastRes(getActivity(),
					R.string.no_network, alertLayout);
		}
	}
	
	/**
	 * Needs the host activity to be an AskPriceActivity whenever a user is set, because of the
	 * cast below.
	 */
	private void refreshAskPriceCounts() {
		if (AppConfig.currentUser != null) {
			AppPrefs.clearNewXunjiaPushNum(getActivity(),
					AppConfig.currentUser.uid);
			AppPrefs.clearNewWeidanPushNum(getActivity(),
					AppConfig.currentUser.uid);
			((AskPriceActivity) getActivity()).refreshPushCounts();
		}
	}

	private void onLoadFinished() {
		loading = false;
		adapter.notifyDataSetChanged();
		pullListView.onRefreshComplete();
		// Only after a first-page load: switching stackFromBottom on and then off makes the list
		// lay out again, which the log marks as scrolling to the top.
		if (pageIndex == 0) {
			CommUtil.logDebug(TAG, "scrollTo 0");
			if (!listView.isStackFromBottom()) {
				listView.setStackFromBottom(true);
			}
			listView.setStackFromBottom(false);
		}
		updateLoadMoreState();
		CommUtil.logDebug(TAG, "onRefreshComplete");
	}
	
	/**
	 * Example: total "45" with 20 rows after page 0 means pageIndex becomes 1 and the footer shows
	 * more; at 45 rows the footer shows that no more remain.
	 */
	private void updateLoadMoreState() {
		if (AppConfig.currentUser == null
				|| TextUtils.isEmpty(total)) {
			pullListView.hideFooter();
			hasMore = false;
		} else if (CommUtil.isGreaterThan(total, adapter.getCount())) {
			if (pageLoaded) {
				// Moves to the next page only if this request succeeded; otherwise the same page
				// is requested again.
				pageIndex++;
			}
			pullListView.showFooterMore();
			hasMore = true;
		} else {
			pullListView.showFooterNoMore();
			hasMore = false;
		}
	}
	
	private void showContent() {
		pullListView.setVisibility(View.VISIBLE);
		emptyView.hide();
	}
	
	private void showLoginOutError() {
		// Hides the list even if rows are loaded, because the logged-out message takes its place.
		pullListView.setVisibility(View.GONE);
		emptyView.showMessage(getResources().getString(R.string.error_busi_order_login_out),
				null);
	}

	private void showDataNullError() {
		if (items.size() == 0) {
			pullListView.setVisibility(View.GONE);
			emptyView.showMessage(
					getResources().getString(R.string.error_busi_order_data_null),
					null);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llLogin:		//未登录
			ScreenSize.set(R.anim.slide_in_right, R.anim.alpha_out_left);
			// Opens login with type 1005 and request code 0, after setting the slide-in animation.
			startActivityForResult(LoginActivity.createIntentWithType(
					getActivity(), 1005), 0);
			break;

		}
	}
	
    /**
     * Stops only the action-bar indicator; loading is cleared and the list's own refresh state
     * ends in onLoadFinished.
     */
    public void completeRefresh(boolean useScrollTo) {
    	mPullToRefreshLayout.setRefreshComplete();
    }
	
}
