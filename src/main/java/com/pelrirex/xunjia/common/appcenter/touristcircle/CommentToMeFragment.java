/*
 * Shows the signed-in user's paged list of comments addressed to them, lets them reply inline, and
 * opens the news item a comment belongs to. loadMore requests the current page by uid.
 * ListCallback collects rows into pendingItems, and every outcome posts to refreshHandler, which
 * ends the pull indicator and then copies pendingItems into the adapter's commentItems. The
 * loading flag blocks overlapping list requests until that copy runs. onReplyClick stores the
 * reply target in fields, showReplyInput toggles the input panel, and submitComment sends those
 * fields. ReplyCallback reloads page 0 after a successful reply and toggles the panel again.
 */
package com.pelrirex.xunjia.common.appcenter.touristcircle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.account.LoginActivity;
import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.CommentTome;
import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.CommentTomeDataItem;
import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.NewInfo;
import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.TravelNewDataItem;
import com.pelrirex.xunjia.common.frame.analytics.AnalyticsUtils;
import com.pelrirex.xunjia.common.frame.customviews.WarnViewController;
import com.pelrirex.xunjia.common.frame.http.ApiRequestHelper;
import com.pelrirex.xunjia.common.frame.http.HttpRequester;
import com.pelrirex.xunjia.common.frame.ui.CommentClickListener;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.BitmapCallback;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.FilterAnimation;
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

public class CommentToMeFragment extends Fragment implements View.OnClickListener {
	/**
	 * Takes no arguments; all state is set by initData in onCreate, so each instance starts at
	 * page 0 with empty reply fields.
	 */
	public static CommentToMeFragment newInstance() {
		CommUtil.logDebug("CommentToMeFragment", "newInstance");

		return new CommentToMeFragment();
	}

	/**
	 * Anchor for toasts and host of statusView's empty, error and no-network messages.
	 */
	private LinearLayout alertLayout;

	private RelativeLayout commentWidget;

	/**
	 * Dimmed backdrop behind the reply panel; tapping it toggles the panel through onClick.
	 */
	private RelativeLayout commentBackground;

	private EditText commentEdit;
	private TextView confirmButton;
	private PullToRefreshListView commentList;
	private ListView listView;
	/**
	 * Taken from the page-0 response; a detail URL is linkBase plus the news id, so it stays null
	 * until page 0 has loaded.
	 */
	private String linkBase;

	/**
	 * Set only when the empty message is shown with no rows, cleared by hideStatus; refreshIfEmpty
	 * reads it to avoid refetching a list already known to be empty.
	 */
	private boolean emptyShown;
	private WarnViewController statusView;

	public boolean commentPosted; // 保存是否已经有过评论

	/**
	 * Holds the reply panel's visibility state; showReplyInput reads it to decide between sliding
	 * in and sliding out.
	 */
	public FilterAnimation inputPanel;

	/**
	 * Only onListLoaded replaces the adapter's rows; responses first collect in pendingItems, so
	 * the adapter never sees a half-applied page.
	 */
	private List<CommentTomeDataItem> commentItems = new ArrayList<CommentTomeDataItem>();
	private List<CommentTomeDataItem> pendingItems = new ArrayList<CommentTomeDataItem>();
	private CommentToMeAdapter adapter;

	/**
	 * Server-reported count kept as a string and compared with commentItems.size() to decide
	 * whether another page exists.
	 */
	private String total;
	public String replyCount;
	/**
	 * Index of the next page to request; it advances only after a successful load that leaves rows
	 * still to fetch.
	 */
	private int page;
	private boolean hasMore;
	private boolean loading;
	private boolean pageLoaded;

	/**
	 * Reply target captured by onReplyClick and sent by submitComment; initData sets these to
	 * empty strings, so the params never hold null before the first reply tap.
	 */
	private String replyReviewId;
	private String newsId;
	private String userName;
	private String toUserId;
	private String detailUrl;
	/**
	 * Kept from onTitleClick for newsInfoCallback, because the news info response supplies only
	 * count, image and summary.
	 */
	private String selectedNewsId, selectedNewsTitle;

	/**
	 * Separate requesters, so a list load and a reply or news lookup each manage their own dialog.
	 */
	private HttpRequester listRequest;
	private HttpRequester actionRequest;

	private View rootView;

	public CommentClickListener commentClickListener = new CommentClickListener() {

		@Override
		public void onTitleClick(Object object) {
			// The fields are set before the request because newsInfoCallback builds the detail
			// item and URL from them.
			CommentTomeDataItem item=(CommentTomeDataItem)object;
			detailUrl = linkBase + item.newsID;
			selectedNewsId = item.newsID;
			selectedNewsTitle = item.newsTitle;
			requestNewsInfo(selectedNewsId);
		}

		@Override
		public void onReplyClick(Object object) {
			CommUtil.logDebug("CommentToMeFragment", "commentOnClickListener");
			// 点击回复
			replyReviewId = ((CommentTomeDataItem) object).reviewID;
			toUserId = ((CommentTomeDataItem) object).uid;
			newsId = ((CommentTomeDataItem) object).newsID;
			userName = ((CommentTomeDataItem) object).uName;
			// Without a signed-in user, the login screen opens with type 1000 instead of the
			// panel; the reply target is still stored.
			if (AppConfig.currentUser == null) {
				Intent intent = LoginActivity.createIntentWithType(getActivity(), 1000);
				CommUtil.startActivityWithAnim(getActivity(), intent);
			} else {
				showReplyInput();
			}

		}

		@Override
		public void onLikeClick(TextView v, int position) {
		}

		@Override
		public void onUserClick(Object object) {
			// 点击头像
			CommUtil.logDebug("CommentToMeFragment", "iconOnClickListener");
			// Both a user and its uid are required, since openUserHomePage reads
			// AppConfig.currentUser.uid.
			if (AppConfig.currentUser == null || AppConfig.currentUser.uid == null) {
				ToastHelper.showErrorToast(getActivity(), getResources().getString(R.string.warn_login_to_view_personal_page), alertLayout);

			} else {
				openUserHomePage(((CommentTomeDataItem) object).uid, ((CommentTomeDataItem) object).uName);
			}
		}

		@Override
		public void onReplyNameClick(TextView v, Object object) {
			CommUtil.logDebug("CommentToMeFragment", "rNameOnClickListener");
			// 点击个人昵称,打开个人首页
			if (AppConfig.currentUser == null || AppConfig.currentUser.uid == null) { // 没有登录

				ToastHelper.showErrorToast(getActivity(), getResources().getString(R.string.warn_login_to_view_personal_page), alertLayout);

			} else {
				openUserHomePage(AppConfig.currentUser.uid, AppConfig.currentUser.contact_name);
			}

			adapter.notifyDataSetChanged();
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Order matters: findViews must assign the view fields and pullLayout before setupList and
		// bindListeners use them; onCreate has already run initData, so the requesters exist.
		rootView = inflater.inflate(R.layout.fragment_comment_to_me, null);
		findViews();
		setupList();
		bindListeners();
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsUtils.onPageStart(getActivity(), "CommentToMeFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends any running pull indicator so it is not left spinning while the page is off screen.
		stopPulling(true);
		AnalyticsUtils.onPageEnd(getActivity(), "CommentToMeFragment");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initData() {
		page = 0;
		total = "0";
		replyCount = "0";
		replyReviewId = "";
		newsId = "";
		userName = "";
		toUserId = "";
		commentPosted =false;
		listRequest = new HttpRequester(getActivity(), null);
		actionRequest = new HttpRequester(getActivity(), "");
		inputPanel = new FilterAnimation(false);
	}

	private void bindListeners() {
		rootView.findViewById(R.id.ivAddCommentCancel).setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		commentBackground.setOnClickListener(this);
		setupLoadMore(); // 加载更多
		commentEdit.addTextChangedListener(commentWatcher);
	}

	private void setupLoadMore() {
		// More rows load when the last row scrolls into view, and only if the previous load
		// reported more; loadMore drops the call while a request is outstanding.
		commentList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (hasMore) {
					loadMore();
				}
			}
		});
	}

	private void setupList() {
		commentList.setMode(PullToRefreshBase.Mode.DISABLED); // 关闭ListView自带的上拉加载更多
		// Reapplies the empty message if emptyShown is set, otherwise clears the status view.
		updateStatus();
		setupAdapter();
	}

	private void setupAdapter() {
		adapter = new CommentToMeAdapter(getActivity(), commentItems, commentClickListener);
		commentList.setAdapter(adapter);
	}

	private void requestNewsInfo(String newsId) {
		actionRequest.setShowDialog(true);
		Map<String, String> params = new HashMap<String, String>();
		params.put("newsID", newsId);
		actionRequest.sendRequest(ApiUrls.baseUrl + ApiUrls.newsInfoUrl, params, newsInfoCallback, true, false);
	}

	private ApiRequestHelper.ApiCallback newsInfoCallback = new ApiRequestHelper.ApiCallback() {

		@Override
		public void onSuccess(String responseBody) {
			// The detail item combines the server's count, image and summary with the id and title
			// saved on the title click; replyCount is also kept in its public field.
			NewInfo newInfo = CommUtil.fromJson(responseBody, NewInfo.class);
			final TravelNewDataItem newsItem = new TravelNewDataItem();
			replyCount = newInfo.data.rCount;
			newsItem.rCount = replyCount;
			newsItem.imgPath = newInfo.data.imgPath;
			newsItem.id = selectedNewsId;
			newsItem.title = selectedNewsTitle;
			newsItem.summary = newInfo.data.summary;

			// With an image, the detail screen opens only after the bitmap has loaded; without one
			// it opens at once.
			if (!TextUtils.isEmpty(newInfo.data.imgPath)) {
				CommUtil.loadImageWithCallback(getActivity(), R.id.ivCommentUserIcon, newInfo.data.imgPath, new BitmapCallback() {
					@Override
					public void onBitmapReady(Bitmap result) {
						openNewsDetail(newsItem);
					}
				});
			} else {
				openNewsDetail(newsItem);
			}
		}

		@Override
		public void onParseError(Exception e) {
			actionRequest.dismissDialog();
		}

		@Override
		public void onNoNetwork() {
			actionRequest.dismissDialog();
		}

		@Override
		public void onServiceError(int due) {
			actionRequest.dismissDialog();
		}

		@Override
		public void onBusinessError(int due) {
			// Only business code -2 shows a message; every error path closes the dialog.
			if (due == -2) {
				ToastHelper.showErrorToastRes(getActivity(), R.string.error_get_new_info, alertLayout);
			}
			actionRequest.dismissDialog();
		}

	};

	private void openNewsDetail(TravelNewDataItem newsItem) {
		// Closes the dialog opened by requestNewsInfo, then starts the detail screen for result
		// with request code 1.
		Intent intent = NewsDetialActivity.createIntentWithItem(getActivity(), detailUrl, newsItem);
		actionRequest.dismissDialog();
		CommUtil.startActivityForResultWithAnim(getActivity(), intent, 1);
	}

	/**
	 * Acts as a toggle: if the panel is not visible, it sets the hint to the target user's name,
	 * slides the panel in and shows the keyboard when the animation finishes. If the panel is
	 * visible and not hidden, it slides it out and hides the keyboard.
	 */
	public void showReplyInput() {

		if (!inputPanel.isVisible()) {
			String lastContentContent = "回复@" + userName;
			commentEdit.setHint(lastContentContent);

			// 输入框动画
			inputPanel.animateIn(commentBackground, commentWidget, false, new FilterAnimation.AnimationCallback() {

				@Override
				public void onFinished() {
					CommUtil.showKeyboard(getActivity(), commentEdit);
				}
			});
		} else if (!inputPanel.isHidden()) {
			inputPanel.animateOut(commentBackground, commentWidget, null, false);
			CommUtil.hideKeyboard(getActivity(), commentEdit);
		}
	}

	/**
	 * Each outcome ends in finishReply, which closes the dialog and toggles the panel, so the
	 * panel moves after every submission, whether or not it succeeded.
	 */
	private class ReplyCallback implements ApiRequestHelper.ApiCallback {

		@Override
		public void onParseError(Exception e) {
			finishReply();
		}

		@Override
		public void onNoNetwork() {
			finishReply();
		}

		@Override
		public void onServiceError(int due) {
			AnalyticsUtils.onEventWithLabel(getActivity(), "tNewsReply", "response_code_" + due);
			finishReply();
		}

		@Override
		public void onSuccess(String responseBody) {
			// Success requires the response's status field to equal "1"; any other status is
			// reported as a failed comment even though the call itself completed.
			String status = CommUtil.getJsonString(responseBody, "status");
			if ("1".equals(status)) {
				AnalyticsUtils.onEventWithLabel(getActivity(), "tNewsReply", "ok");

				ToastHelper.showNormalToastRes(getActivity(), R.string.new_detial_add_comment_successed, alertLayout);
				// Clearing the text fires commentWatcher, which makes the confirm button
				// unclickable; refreshFirstPage then reloads page 0 so the new reply can appear.
				commentEdit.setText("");
				commentPosted = true;
				refreshFirstPage();
			} else {
				AnalyticsUtils.onEventWithLabel(getActivity(), "tNewsReply", "err_" + status);
				ToastHelper.showErrorToastRes(getActivity(), R.string.error_comment, alertLayout);
			}
			finishReply();
		}

		@Override
		public void onBusinessError(int due) {
			AnalyticsUtils.onEventWithLabel(getActivity(), "tNewsReply", "err_" + due);
			// The raw error code is the toast text.
			ToastHelper.showErrorToast(getActivity(), due + "", alertLayout);
			finishReply();
		}
	}

	private void finishReply() {
		actionRequest.dismissDialog();
		showReplyInput();
	}

	private void openUserHomePage(final String userId, String userName) {
		// Opens the home page for userId only when the message store has contact data for the
		// signed-in user; otherwise the tap does nothing.
		if (MessageStore.getInstance(getActivity()).getContactsData(AppConfig.currentUser.uid) != null) {
			Intent intent = OtherHomePageActivity.createIntent(getActivity(), userId);
			CommUtil.startActivityWithAnim(getActivity(), intent);
		}
	}

	/**
	 * 评论的监听,查看监听
	 */
	private TextWatcher commentWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// 根据评论是否为0 设置确定按钮是否可以点击
			if (s.length() > 0) {
				confirmButton.setClickable(true);
			} else {
				confirmButton.setClickable(false);
			}
		}

	};

	/**
	 * Points both requesters at alertLayout for their alerts, then shows or clears the status view
	 * according to emptyShown.
	 */
	private void updateStatus() {
		listRequest.setAlertView(alertLayout);
		actionRequest.setAlertView(alertLayout);

		if (emptyShown) {
			showEmptyView();
		} else {
			hideStatus();
		}
	}

	private void loadMore() {

		// Prevents scrolling and pulling from starting a second list request; loading is cleared
		// only in onListLoaded. Resetting pageLoaded keeps page from advancing after a failed
		// response. A signed-in user is required, since the uid is read directly.
		if (loading) {
			return;
		}
		loading = true;
		pageLoaded = false;
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", AppConfig.currentUser.uid);
		params.put("page", "" + page);
		listRequest.sendRequest(ApiUrls.baseUrl + ApiUrls.commentToMeUrl, params, listCallback, true, false);

	}

	private class ListCallback implements ApiRequestHelper.ApiCallback {

		@Override
		public void onSuccess(String responseBody) {

			CommentTome commentTome = CommUtil.fromJson(responseBody, CommentTome.class);
			// Page 0 is a fresh load: earlier rows are dropped and total and linkBase come from
			// this response; later pages only append. Example: total "25" with 10 rows per page,
			// after pages 0 and 1 pendingItems holds 20, so onListLoaded moves page to 2 and shows
			// the more footer.
			if (page == 0) {
				pendingItems.clear();
				total = commentTome.data.total;
				linkBase = commentTome.data.linkBase;
			}

			pendingItems.addAll(commentTome.data.list);
			pageLoaded = true;

			hideStatus();
			postRefresh();
		}

		private void postRefresh() {
			// Each callback path ends here, so the list is always updated through refreshHandler
			// and the loading flag is released about 1.2 seconds after the response.
			refreshHandler.sendEmptyMessageDelayed(2, 1000);
		}

		@Override
		public void onParseError(Exception e) {

			showNetworkError();

			postRefresh();
		}

		@Override
		public void onNoNetwork() {

			showNoNetwork();
			postRefresh();
		}

		@Override
		public void onServiceError(int due) {
			showNetworkError();
			postRefresh();
		}

		@Override
		public void onBusinessError(int due) {
			// Business code -3 leads to the empty message, or to a toast if rows are already
			// shown.
			if (due == -3) {
				showEmptyView();
			}
			postRefresh();
		}

	}

	/**
	 * Shared by every list request; it reads the fragment's page field to tell a first load from
	 * an append.
	 */
	ApiRequestHelper.ApiCallback listCallback = new ListCallback();

	/**
	 * Two steps: message 2 ends the pull indicator and schedules message 1, which applies the
	 * loaded rows 200 ms later.
	 */
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				onListLoaded(); // 加载列表
				break;

			case 2:
				stopPulling(false);
				refreshHandler.sendEmptyMessageDelayed(1, 200);
				break;
			}
		}
	};

	private PullToRefreshLayout pullLayout;

	private void onListLoaded() {

		// Also runs after failures; pendingItems is then unchanged, so the same rows are redrawn.
		listRequest.dismissDialog();
		commentList.onRefreshComplete();
		// pendingItems holds every page loaded so far
		commentItems.clear();
		commentItems.addAll(pendingItems);
		adapter.notifyDataSetChanged();
		loading = false;
		if (adapter.getCount() != 0) {
			// More pages exist while total exceeds the rows held. page moves forward only if this
			// round loaded data, so after an error the same page is requested again. With no rows
			// at all, the footer is hidden.
			if (CommUtil.isGreaterThan(total, commentItems.size())) {
				hasMore = true;
				if (pageLoaded) {
					page++;
				}
				commentList.showFooterMore();
			} else {
				hasMore = false;
				commentList.showFooterNoMore();
			}
		} else {
			hasMore = false;
			commentList.hideFooter();
		}

	}

	private void showEmptyView() {
		// Full-screen messages are used only while the list has no rows; with rows present a toast
		// is shown so the existing content stays visible. The two error helpers below follow the
		// same rule.
		if (adapter.getCount() == 0) {
			emptyShown = true;
			String warnMessage = getActivity().getResources().getString(R.string.error_comment_to_me_empty);
			statusView.showEmptyMessage(warnMessage, null);
		} else {
			ToastHelper.showErrorToastRes(getActivity(), R.string.data_null, alertLayout);
		}
	}

	private void showNetworkError() {
		if (adapter.getCount() == 0) {
			// Retry from the error view reloads from page 0.
			statusView.showNetworkError(new WarnViewController.RetryListener() {

				@Override
				public void onRetry() {
					refreshFirstPage();
				}
			}, null);
		} else {
			ToastHelper.showErrorToastRes(getActivity(), R.string.network_error, alertLayout);
		}
	}

	private void showNoNetwork() {
		if (adapter.getCount() == 0) {
			statusView.showNoNetwork(null);
		} else {
			ToastHelper.showErrorToastRes(getActivity(), R.string.no_network, alertLayout);
		}
	}

	private void hideStatus() {
		emptyShown = false;
		statusView.hide();
	}

	@Override
	public void onClick(View v) {
		// The background and the cancel button both go through the showReplyInput toggle; confirm
		// submits.
		switch (v.getId()) {
		case R.id.rlBgComment:
			showReplyInput(); // 切换回复查看界面
			break;
		case R.id.ivAddCommentCancel:
			showReplyInput();
			break;
		case R.id.ivAddCommentComfirm:
			submitComment();
			break;
		}
	}

	/**
	 * Loads page 0 only when nothing has been loaded and the empty message is not showing, so a
	 * known-empty list is not refetched on every call.
	 */
	public void refreshIfEmpty() {
		if (commentItems.size() == 0 && !emptyShown) {
			refreshFirstPage();
		}
	}

	private void findViews() {
		alertLayout = (LinearLayout) rootView.findViewById(R.id.llAlert);
		commentEdit = (EditText) rootView.findViewById(R.id.etAddComment);
		commentWidget = (RelativeLayout) rootView.findViewById(R.id.rlWidgetComment);
		commentBackground = (RelativeLayout) rootView.findViewById(R.id.rlBgComment);

		commentList = (PullToRefreshListView) rootView.findViewById(R.id.mlvComment);
		listView = commentList.getRefreshableView();
		listView.setDividerHeight(0);
		confirmButton = (TextView) rootView.findViewById(R.id.ivAddCommentComfirm);

		// Created on the first call only; later calls keep the existing controller.
		if (statusView == null) {
			statusView = new WarnViewController(getActivity(), alertLayout, -1);
		}
		initPullToRefresh();
	}

	public final int pageSize = 1;

	/**
	 * Ignored while a list request runs, so a pull during load-more cannot reset page mid-request.
	 * Otherwise it shows the pull indicator and restarts at page 0, which clears pendingItems on
	 * success.
	 */
	private void refreshFirstPage() {
		if (loading) {
			return;
		}
		pullLayout.setRefreshing(true);
		page = 0;
		loadMore();
	}

	private void initPullToRefresh() {
		pullLayout = (PullToRefreshLayout) rootView.findViewById(R.id.ptr_layout);
		// Only the list view is pullable; each pull restarts from page 0.
		ActionBarPullToRefresh.from(getActivity()).theseChildrenArePullable(listView).listener(new OnRefreshListener() {
			@Override
			public void onRefreshStarted(View view) {
				refreshFirstPage();
			}
		}).setup(pullLayout);
	}

	/**
	 * Ends the pull indicator; it is called from onPause and from refreshHandler before the rows
	 * are applied.
	 */
	public void stopPulling(boolean force) {
		pullLayout.setRefreshComplete();
	}

	/**
	 * Login and empty text are checked here as well as by the button state. The reply target saved
	 * by onReplyClick is sent, and finishReply closes the dialog this request opens.
	 */
	private void submitComment() {
		if (AppConfig.currentUser == null) {
			ToastHelper.showErrorToastRes(getActivity(), R.string.control_logout_warn, alertLayout);
			return;
		}
		String content = commentEdit.getText().toString();
		if (TextUtils.isEmpty(content)) {
			ToastHelper.showErrorToastRes(getActivity(), R.string.error_comment_content_empty, alertLayout);
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("newsID", newsId);
		params.put("uid", "" + AppConfig.currentUser.uid);
		params.put("review", content);
		params.put("replyReviewID", replyReviewId);
		params.put("toID", toUserId);
		AnalyticsUtils.onEventWithLabel(getActivity(), "tNewsReply", "submit");
		actionRequest.sendRequest(ApiUrls.baseUrl + ApiUrls.replyReviewUrl, params, replyCallback, true, false);
	}

	private ReplyCallback replyCallback = new ReplyCallback();

}
