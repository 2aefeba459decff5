/*
 * Shows the signed-in user's own comments as a paged list, fetched ten at a time from the
 * comment-list API. A pull on the action-bar refresh layout restarts at page 0, and reaching the
 * last row loads the next page. Responses collect in fetchedItems and reach the adapter's items
 * list only through the handler: message 2 ends the pull animation, then message 1 shows the list
 * 200 ms later. Tapping a comment's reply area fetches that news item's details, waits for its
 * image if it has one, then opens the news detail screen. Errors show as a full-screen warning
 * when the list is empty and as a toast otherwise.
 */
package com.pelrirex.xunjia.common.appcenter.touristcircle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.MyComment;
import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.MyCommentDataItem;
import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.NewInfo;
import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.TravelNewDataItem;
import com.pelrirex.xunjia.common.frame.analytics.AnalyticsUtils;
import com.pelrirex.xunjia.common.frame.customviews.WarnViewController;
import com.pelrirex.xunjia.common.frame.http.ApiRequestHelper;
import com.pelrirex.xunjia.common.frame.http.HttpRequester;
import com.pelrirex.xunjia.common.frame.ui.CommentClickListener;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.AppLog;
import com.pelrirex.xunjia.common.frame.utils.BitmapCallback;
import com.pelrirex.xunjia.common.frame.utils.ToastHelper;
import com.pelrirex.xunjia.common.message_new.db.MessageStore;
import com.pelrirex.xunjia.common.mine.OtherHomePageActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class MyCommentFragment extends Fragment {

	private static final String FRAGMENT_NAME = "MyCommentFragment";

	private View rootView;

	/**
	 * PullDown makes a successful response replace fetchedItems and reload total and linkBase.
	 * PullUp appends the response instead.
	 */
	private RefreshDirection direction = RefreshDirection.PullDown;

	public final int pageType = 0;

	/**
	 * Zero-based page sent to the server. It advances only on a successful response, so a failed
	 * load asks for the same page again.
	 */
	private int page = 0;

	private PullToRefreshListView listView;
	private MyCommentAdapter adapter;
	private ListView innerListView;

	private HttpRequester commentRequest;

	private WarnViewController emptyView;
	private LinearLayout alertLayout;

	private HttpRequester newsRequest;

	private PullToRefreshLayout pullLayout;

	/**
	 * Server total kept as a string. updateListView compares it with the item count to pick the
	 * footer.
	 */
	private String total;

	private String linkBase;

	private String newsId, detailUrl;

	/**
	 * loading is set in loadComments and cleared only in updateListView, so each request must
	 * reach handler message 1 before another can start. empty records that the server reported no
	 * comments, which stops loadInitialData from refetching.
	 */
	private boolean hasMore, loading, empty;

	public static MyCommentFragment newInstance(int pageType) {
		AppLog.logDebug(FRAGMENT_NAME, "newInstance");
		return new MyCommentFragment();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The requesters are built here and not in onCreateView, so they outlive view recreation.
		// initPullToRefresh later attaches them to the alert layout.
		initRequests();

	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsUtils.onPageStartOnly(getActivity(), FRAGMENT_NAME);
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsUtils.onPageEndOnly(getActivity(), FRAGMENT_NAME);
		completeRefresh(true);
	}

	private void initRequests() {
		total = "0";
		replyCount = "0";
		linkBase = "";
		page = 0;
		commentRequest = new HttpRequester(getActivity(), null);
		newsRequest = new HttpRequester(getActivity(), "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		AppLog.logDebug(FRAGMENT_NAME, "onCreateView");
		rootView = inflater.inflate(R.layout.fragment_my_comment, null);

		// Order matters: findViews2 creates listView, alertLayout, emptyView and pullLayout, which
		// initPullToRefresh and setupEvents both use.
		findViews2();

		initPullToRefresh();

		setupEvents();

		return rootView;
	}

	private void setupEvents() {
		setupLoadMoreListener();
	}

	private void setupLoadMoreListener() {
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (hasMore && !loading) {
					direction = RefreshDirection.PullUp;
					loadComments();
				}
			}
		});

	}

	/**
	 * Copies the whole accumulated fetchedItems into items rather than appending. After a failed
	 * refresh, the previous list therefore stays on screen.
	 */
	private void updateListView() {
		listView.onRefreshComplete();
		items.clear();
		items.addAll(fetchedItems);
		adapter.notifyDataSetChanged();

		loading = false;

		if (adapter.getCount() != 0) {

			// For example, with total "25": after pages 0 and 1 there are 20 items, 25 > 20, so
			// "more" shows; after page 2 there are 25, so "no more" shows.
			if (AppLog.isGreaterThan(total, items.size())) {
				hasMore = true;
				listView.showFooterMore();
			} else {
				hasMore = false;
				listView.showFooterNoMore();
			}
		} else {
			hasMore = false;
			listView.hideFooter();
		}
	}

	public String replyCount;

	/**
	 * The loading indicator is hidden on every path: error callbacks hide it directly, and success
	 * hides it in openNewsDetail.
	 */
	private void loadNewsDetail(String newsId) {

		newsRequest.setLoading(true);
		Map<String, String> params = new HashMap<String, String>();
		params.put("newsID", newsId);

		newsRequest.request(ApiUrls.baseUrl + ApiUrls.newsDetailPath, params, newsCallback,
				true, false);

	}

	private enum RefreshDirection {
		PullDown, PullUp
	}

	private ApiRequestHelper.ApiCallback newsCallback = new ApiRequestHelper.ApiCallback() {

		@Override
		public void onSuccess(String response) {
			NewInfo info = AppLog.fromJson(response, NewInfo.class);
			final TravelNewDataItem item = new TravelNewDataItem();
			// The reply count is kept in the replyCount field as well as on the item passed to the
			// detail screen.
			replyCount = info.data.rCount;
			item.rCount = replyCount;
			item.imgPath = info.data.imgPath;
			// The id comes from the newsId field set in onReplyClick, not from the response.
			item.id = newsId;
			item.title = info.data.title;
			item.summary = info.data.summary;

			// When there is an image path, the detail screen opens only once the bitmap callback
			// fires, so the indicator stays up until then.
			if (!TextUtils.isEmpty(info.data.imgPath)) {
				AppLog.loadImageWithCallback(getActivity(),
						R.id.ivCommentUserIcon, info.data.imgPath,
						new BitmapCallback() {
							@Override
							public void onBitmapReady(Bitmap bitmap) {
								openNewsDetail(item);
							}
						});
			} else {
				openNewsDetail(item);
			}
		}

		@Override
		public void onParseError(Exception e) {
			newsRequest.hideLoading();
		}

		@Override
		public void onNoNetwork() {
			newsRequest.hideLoading();
		}

		@Override
		public void onServiceError(int errorCode) {
			newsRequest.hideLoading();
		}

		@Override
		public void onBusinessError(int errorCode) {
			// Only business code -2 shows a toast; other codes just hide the indicator.
			if (errorCode == -2) {
				ToastHelper.showErrorToastRes(getActivity(),
						R.string.error_get_new_info, alertLayout);
			}
			newsRequest.hideLoading();
		}
	};

	private void openNewsDetail(TravelNewDataItem item) {
		Intent detailIntent = NewsDetialActivity.createIntentWithItem(
				getActivity(), detailUrl, item);
		newsRequest.hideLoading();
		AppLog.startActivityForResultWithAnim(getActivity(), detailIntent, 0);
	}

	private ApiRequestHelper.ApiCallback commentCallback = new ApiRequestHelper.ApiCallback() {

		@Override
		public void onSuccess(String response) {
			MyComment newInfo = AppLog.fromJson(response, MyComment.class);
			// A PullDown response starts the list over, e.g. after refresh() page is 0 and
			// fetchedItems is emptied before page 0's rows are added.
			if (RefreshDirection.PullDown.equals(direction)) {
				fetchedItems.clear();
				total = newInfo.data.total;
				linkBase = newInfo.data.linkBase;
			}
			fetchedItems.addAll(newInfo.data.list);
			// Advances after every success in either direction; refresh() resets it to 0 first.
			page++;
			hideEmptyView();
			// Success and every failure path schedule message 2, so the pull animation ends and
			// loading is cleared even when the request fails.
			scheduleNextLoad();
		}

		private void scheduleNextLoad() {
			handler.sendEmptyMessageDelayed(2, 1000);
		}

		@Override
		public void onParseError(Exception e) {
			showNetworkError();
			scheduleNextLoad();
		}

		@Override
		public void onNoNetwork() {
			showNoNetwork();
			scheduleNextLoad();
		}

		@Override
		public void onServiceError(int errorCode) {
			showNetworkError();
			scheduleNextLoad();
		}

		@Override
		public void onBusinessError(int errorCode) {
			// Code -3 means no comments: a full empty message if the list is empty, otherwise a
			// toast.
			if (errorCode == -3) {
				showEmptyMessage();
			}
			scheduleNextLoad();
		}
	};

	// 1: show the fetched items, 2: end the pull animation, then show the items
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				updateListView();
				break;
			case 2:
				// The list update runs 200 ms after the pull indicator is told to finish, about
				// 1.2 s after the response arrived.
				completeRefresh(false);
				handler.sendEmptyMessageDelayed(1, 200);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Does nothing while a request is pending. Otherwise it asks for the current page, with a
	 * fixed size of 10, for the signed-in user's uid.
	 */
	private void loadComments() {

		if (!loading) {

			loading = true;
			commentRequest.setLoading(true);

			Map<String, String> params = new HashMap<String, String>();
			params.put("page", "" + page);
			params.put("pageSize", "" + 10);
			params.put("uid", AppConfig.currentUser.uid);

			commentRequest.request(ApiUrls.baseUrl + ApiUrls.myCommentListPath, params,
					commentCallback, true, false);

		}
	}

	private void showEmptyMessage() {

		// empty is set only here, and only when nothing is shown. Once rows are visible, a no-data
		// reply just shows a toast.
		if (adapter.getCount() == 0) {
			this.empty = true;

			String noCommentText = getActivity().getResources().getString(
					R.string.error_comment_my_empty);
			emptyView.showEmptyMessage(noCommentText, null);
		} else {
			ToastHelper.showErrorToastRes(getActivity(), R.string.data_null,
					alertLayout);
		}

	}

	private void showNetworkError() {

		if (adapter.getCount() == 0) {
			// Retry calls refresh, which restarts from page 0.
			emptyView.showNetworkError(new WarnViewController.RetryListener() {
				@Override
				public void onRetry() {
					refresh();
				}
			}, null);
		} else {
			ToastHelper.showErrorToastRes(getActivity(),
					R.string.network_error, alertLayout);
		}
	}

	private void showNoNetwork() {
		if (adapter.getCount() == 0) {
			emptyView.showNoNetwork(null);
		} else {
			ToastHelper.showErrorToastRes(getActivity(), R.string.no_network,
					alertLayout);
		}
	}

	private void hideEmptyView() {
		empty = false;
		emptyView.hide();
	}

	private void initPullToRefresh() {

		// DISABLED turns off the list's own pull gesture. Pull-to-refresh goes through pullLayout,
		// and paging goes through the last-item listener.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);

		updateAlertState();

		setupAdapter();
	}

	private void updateAlertState() {

		commentRequest.setContainer(alertLayout);
		newsRequest.setContainer(alertLayout);

		// Restores the empty message when the view is recreated after the server reported no
		// comments.
		if (empty) {
			showEmptyMessage();
		} else {
			hideEmptyView();
		}
	}

	/**
	 * Public entry point for the first load. It fetches only when nothing is shown and the list is
	 * not known to be empty, so repeated calls after data arrives do nothing.
	 */
	public void loadInitialData() {

		AppLog.logDebug(FRAGMENT_NAME, "initData");

		if (items.size() == 0 && !empty) {
			refresh();
		}

	}

	/**
	 * items backs the adapter, while fetchedItems gathers responses. They differ until handler
	 * message 1 copies one into the other.
	 */
	private List<MyCommentDataItem> items = new ArrayList<MyCommentDataItem>();
	private List<MyCommentDataItem> fetchedItems = new ArrayList<MyCommentDataItem>();

	private void setupAdapter() {
		adapter = new MyCommentAdapter(getActivity(), items, itemListener);
		listView.setAdapter(adapter);
	}

	private CommentClickListener itemListener = new CommentClickListener() {

		@Override
		public void onReplyNameClick(TextView userNameView, Object data) {
			MyCommentDataItem item = (MyCommentDataItem) data;
			// Opens the home page of the user named in the reply (pUID).
			openUserHomePage(item.pUID, item.pUName);
		}

		@Override
		public void onUserClick(Object data) {
			// Opens the signed-in user's own page.
			openUserHomePage(AppConfig.currentUser.uid,
					AppConfig.currentUser.contact_name);
		}

		@Override
		public void onReplyClick(Object data) {
			MyCommentDataItem item = (MyCommentDataItem) data;
			// Stored in fields because newsCallback and openNewsDetail read them once the response
			// arrives. A second tap before then overwrites them.
			detailUrl = linkBase + item.newsID;
			newsId = item.newsID;

			loadNewsDetail(newsId);

		}

		@Override
		public void onTitleClick(Object data) {
		}

		@Override
		public void onLikeClick(TextView countView, int state) {
		}
	};

	private void openUserHomePage(String uid, String nick) {
		// Opens the page only when the message store returns contact data for the signed-in user's
		// uid; otherwise the tap does nothing.
		if (MessageStore.getInstance(getActivity()).getContactsData(
				AppConfig.currentUser.uid) != null) {
			AppLog.startActivityWithAnim(getActivity(),
					OtherHomePageActivity.createIntent(getActivity(), uid));
		}
	}

	private void findViews2() {
		AppLog.logDebug(FRAGMENT_NAME, "findViews()");
		listView = (PullToRefreshListView) rootView
				.findViewById(R.id.mlvMyComment);

		listView.getRefreshableView().setSelector(R.color.transparent);

		innerListView = listView.getRefreshableView();
		innerListView.setDividerHeight(0);

		alertLayout = (LinearLayout) rootView.findViewById(R.id.llAlert);

		// emptyView is built only on the first view creation and reused after that.
		if (emptyView == null) {
			emptyView = new WarnViewController(getActivity(), alertLayout, -1);
		}

		initPullLayout();
	}

	private void initPullLayout() {
		pullLayout = (PullToRefreshLayout) rootView
				.findViewById(R.id.ptr_layout);

		// Only the inner list reacts to the pull, and a completed pull calls refresh.
		ActionBarPullToRefresh.from(getActivity())
				.theseChildrenArePullable(innerListView)
				.listener(new OnRefreshListener() {
					@Override
					public void onRefreshStarted(View view) {
						refresh();
					}
				}).setup(pullLayout);
	}

	public void completeRefresh(boolean unlock) {
		pullLayout.setRefreshComplete();
	}

	public void refresh() {
		// A pull during a pending load is ignored, so it cannot reset page while a later page is
		// still being fetched.
		if (loading) {
			return;
		}
		// Shows the pull indicator in code, so first loads and retries show the same progress as a
		// manual pull.
		pullLayout.setRefreshing(true);

		page = 0;
		direction = RefreshDirection.PullDown;
		loadComments();
	}

}
