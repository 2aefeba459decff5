/*
 * Shows the reviews of one news item passed in the launch intent, pages through them from the
 * server, and lets a signed-in user post a comment or reply and like or unlike reviews. Loading
 * runs as a chain: message 0 calls refreshReviews, which resets nextPage to 0 and calls
 * loadReviews. Each reviewsCallback outcome posts message 2 after one second, which ends the pull
 * indicator and posts message 1 after 200 ms, where finishLoad clears the loading flag, advances
 * the page and runs any queued refresh. The flags loading, pageLoaded, refreshPending and hasMore
 * are shared by these steps. Likes are shown at once and rolled back from saved values if the
 * request fails.
 */
package com.pelrirex.xunjia.common.appcenter.touristcircle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.account.LoginActivity;
import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.TravelNewDataItem;
import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.TravelNewReview;
import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.TravelNewReviewDataItem;
import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.TravelNewTopDataItem;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.customviews.AlertView;
import com.pelrirex.xunjia.common.frame.customviews.AlertView.RetryListener;
import com.pelrirex.xunjia.common.frame.http.HttpRequest.HttpCallback;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.ui.CommentClickListener;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.ActivityStack;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.CommentPanelController;
import com.pelrirex.xunjia.common.frame.utils.CommentPanelController.FilterCallback;
import com.pelrirex.xunjia.common.frame.utils.ContactsStore;
import com.pelrirex.xunjia.common.frame.utils.OfflineNewsStore;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.mine.OtherHomePageActivity;
import com.pelrirex.xunjia.common.peer.contacts.entities.Contacts;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class NewsCommentsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Read from the "item" extra. Its id keys every request, and its rCount is shown in the title
	 * and returned to the caller as "count".
	 */
	private TravelNewDataItem newsItem;

	private PullToRefreshLayout pullToRefreshLayout = null;

	private PullToRefreshListView commentListView;
	private ListView commentList;
	private NewCommentAdapter commentAdapter;
	private OfflineNewsStore newsCache;
	/**
	 * Sends every request of this activity: the review list, likes and new comments.
	 */
	private LoadingDialog httpClient;
	private CommentPanelController inputPanel;

	private Button titleRightButton;
	private EditText commentInput;
	private RelativeLayout commentWidgetLayout;
	private RelativeLayout bgCommentLayout;
	private ImageView confirmCommentImage;
	private AlertView statusView;
	/**
	 * Zero-based page index sent as "page". When it is 0, the next successful response replaces
	 * the list instead of appending to it.
	 */
	private int nextPage;
	/**
	 * True from loadReviews until finishLoad. While set, further loads return at once and
	 * refreshReviews queues itself.
	 */
	private boolean loading;
	/**
	 * Set only when a page actually arrived, so finishLoad advances nextPage only after success
	 * and a failed page is requested again.
	 */
	private boolean pageLoaded;
	/**
	 * Set when a refresh is asked for during a load; finishLoad then runs it.
	 */
	private boolean refreshPending;
	/**
	 * Gates load-more. Only when it is true does the last-visible-item listener fetch the next
	 * page.
	 */
	private boolean hasMore;
	private LinearLayout alertLayout;

	private TextWatcher commentTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The confirm button is clickable only while the input has text; initListeners starts
			// it unclickable.
			if (s.length() > 0) {
				confirmCommentImage.setClickable(true);
			} else {
				confirmCommentImage.setClickable(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	/**
	 * Backing list shared with the adapter, so changes here appear after notifyDataSetChanged.
	 */
	private List<TravelNewReviewDataItem> reviews = new ArrayList<TravelNewReviewDataItem>();
	public CommentClickListener reviewItemListener = new CommentClickListener() {

		@Override
		public void onUserClick(Object item) {
			AppUtils.log(TAG, "iconOnClickListener");
			// Viewing a profile needs a signed-in user with a uid; otherwise only a warning is
			// shown.
			if (UserSession.userInfo != null && UserSession.userInfo.uid != null) {
				openPersonalPage(((TravelNewReviewDataItem) item).uid, ((TravelNewReviewDataItem) item).uName);
			} else {
				ToastUtils2.showWarning(NewsCommentsActivity.this,
						NewsCommentsActivity.this.getResources().getString(R.string.warn_login_to_view_personal_page), alertLayout);
			}
		}

		@Override
		public void onReplyClick(Object item) {
			AppUtils.log(TAG, "commentOnClickListener");
			// Stores the reply target so a later submitComment with isReplying true sends
			// replyReviewID and toID.
			replyReviewId = ((TravelNewReviewDataItem) item).reviewID;
			replyToId = ((TravelNewReviewDataItem) item).uid;
			replyToName = ((TravelNewReviewDataItem) item).uName;

			isReplying = true;
			// Without a session the login screen opens with type 1000. The reply target stays
			// stored.
			if (UserSession.userInfo != null) {
				toggleCommentInput();
			} else {
				final Intent loginIntent = LoginActivity.createIntentWithType(NewsCommentsActivity.this, 1000);
				AppUtils.startActivity(NewsCommentsActivity.this, loginIntent);
			}
		}

		@Override
		public void onReplyNameClick(TextView title, Object item) {
			AppUtils.log(TAG, "rNameOnClickListener");
			if (UserSession.userInfo != null && UserSession.userInfo.uid != null) {
				openPersonalPage(((TravelNewReviewDataItem) item).pUID, ((TravelNewReviewDataItem) item).pUName);
			} else {
				ToastUtils2.showWarning(NewsCommentsActivity.this,
						NewsCommentsActivity.this.getResources().getString(R.string.warn_login_to_view_personal_page), alertLayout);
			}
			commentAdapter.notifyDataSetChanged();
		}

		@Override
		public void onLikeClick(TextView likeView, int position) {
			// Only one like request runs at a time. Taps are ignored until likeCallback clears the
			// flag.
			if (false == likeRequesting) {
				likeRequesting = true;
				TravelNewReviewDataItem item = reviews.get(position);
				// Saves the item and its previous state so restoreLike can undo the change shown
				// before the request.
				likeItem = item;
				likePrevLiked = item.liked;
				likePrevCount = item.likeCount;
				HashMap<String, String> reqParam = new HashMap<String, String>();
				reqParam.put("newsID", newsItem.id);
				reqParam.put("reviewID", item.reviewID);

				// Example: liked "1" and likeCount "5" become "0" and "4", and isLike "0" is sent;
				// any other liked value gives "1" and "6" with isLike "1". parseInt throws
				// NumberFormatException if likeCount is not an integer string.
				if (!TextUtils.isEmpty(item.liked) && item.liked.equals("1")) {
					item.liked = "0";
					item.likeCount = "" + (Integer.parseInt(item.likeCount) - 1);
					reqParam.put("isLike", "0");
				} else {
					item.liked = "1";
					item.likeCount = "" + (Integer.parseInt(item.likeCount) + 1);
					reqParam.put("isLike", "1");
					Animation scaleAnim = AnimationUtils.loadAnimation(NewsCommentsActivity.this,
							R.anim.img_scale_out);
					likeView.startAnimation(scaleAnim);
				}
				// The toggled state is drawn right away instead of waiting for the response.
				httpClient.request(ApiUrls.baseUrl + ApiUrls.likeReview, reqParam, likeCallback, true, false);
				commentAdapter.notifyDataSetChanged();
			}
		}
	};
	private boolean likeRequesting = false;
	private TravelNewReviewDataItem likeItem;
	private String likePrevLiked;
	private String likePrevCount;

	/**
	 * Puts back the saved liked and likeCount values. It does nothing when likeItem is null, so
	 * after onSuccess has cleared likeItem a later call changes nothing.
	 */
	private void restoreLike() {
		if (likeItem != null) {
			likeItem.liked = likePrevLiked;
			likeItem.likeCount = likePrevCount;
			likeItem = null;
			commentAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Every outcome clears likeRequesting so the next tap can send a request. onSuccess keeps the
	 * new state by dropping likeItem, and the other outcomes roll it back.
	 */
	final private HttpCallback likeCallback = new HttpCallback() {

		@Override
		public void onFailure(int errorCode) {
			likeRequesting = false;
			restoreLike();
		}

		@Override
		public void onSuccess(String json) {
			AppUtils.log(TAG, "response_json_string = " + json);
			likeRequesting = false;
			likeItem = null;
		}

		@Override
		public void onServerError(int status) {
			likeRequesting = false;
			restoreLike();
		}

		@Override
		public void onException(Exception exception) {
			likeRequesting = false;
			restoreLike();
		}

		@Override
		public void onFinish() {
			likeRequesting = false;
			restoreLike();
		}
	};
	/**
	 * Messages: 0 starts a refresh, 2 ends the pull indicator and then posts 1 after 200 ms, and 1
	 * finishes the load.
	 */
	private Handler uiHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				refreshReviews();
				break;
			case 1:
				finishLoad();
				break;
			case 2:
				completeRefresh(false);
				uiHandler.sendEmptyMessageDelayed(1, 200);
				break;
			}
		}
	};
	/**
	 * Server totals kept as strings from page 0. They stay empty until the first page arrives and
	 * feed the footer logic and the adapter header counts.
	 */
	private String totalCount = "";
	private String highQualityCount = "";

	/**
	 * Target of the current reply, set by onReplyClick. isReplying is cleared when the plain
	 * add-comment button is used.
	 */
	private String replyReviewId = "";
	private String replyToId = "";
	private String replyToName = "";
	private boolean isReplying = false;

	private static final String TAG = "NewsCommentsActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The layout is set before the base onCreate runs; the findViewById calls in initViews
		// need it in place.
		setContentView(R.layout.activity_new_comments);

		super.onCreate(savedInstanceState);

		// Registers this instance under TAG in the shared activity stack.
		ActivityStack.getInstance().addActivity(TAG, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onPageStart(NewsCommentsActivity.this, "NewCommentsActivity");
		Analytics.onEventBegin(this, "XNews", "评论");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onEventEnd(this, "XNews", "评论");
		Analytics.onPageEnd(this, "NewCommentsActivity");
		// Stops the pull-to-refresh indicator so it is not left spinning while paused.
		completeRefresh(true);
	}

	/**
	 * Loads the contacts stored for the signed-in user. The profile of uid opens only if that load
	 * returns non-null. IO and class errors are printed and count as null. The name argument is
	 * not used. Callers check that UserSession.userInfo is set.
	 */
	private void openPersonalPage(String uid, String name) {
		final ContactsStore store = ContactsStore.getInstance(this);
		Contacts contacts = null;
		try {
			contacts = store.loadContacts(UserSession.userInfo.uid);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		if (contacts != null) {
			final Intent homePageActivityIntent = OtherHomePageActivity.createIntent(this, uid);
			AppUtils.startActivity(this, homePageActivityIntent);
		}
	}

	private void setupListView() {
		refreshTitle();
		commentListView.getRefreshableView().setSelector(R.drawable.item_click);
	}

	/**
	 * The adapter gets the same reviews list object and the shared click listener.
	 */
	private void setupAdapter() {
		commentAdapter = new NewCommentAdapter(this, reviews, reviewItemListener);
		commentListView.setAdapter(commentAdapter);
	}

	/**
	 * Needs alertLayout from initViews. The list view's own pull mode is disabled because refresh
	 * comes from the action bar PullToRefreshLayout.
	 */
	private void initHelpers() {
		newsCache = OfflineNewsStore.getInstance(this);
		inputPanel = new CommentPanelController(false);

		httpClient = new LoadingDialog(this);
		httpClient.attach(alertLayout);

		commentListView.setMode(Mode.DISABLED);
		nextPage = 0;
	}

	/**
	 * Only an empty list triggers a load, so results already shown are not fetched again. The
	 * delay goes through message 0.
	 */
	private void requestFirstLoad() {
		if (reviews.size() == 0) {
			uiHandler.sendEmptyMessageDelayed(0, 200);
		}
	}

	private void refreshTitle() {
		updateCommentCountButton();
	}

	/**
	 * Formats newsItem.rCount into the new_comment_count string on the title button.
	 */
	private void updateCommentCountButton() {
		titleRightButton.setVisibility(View.VISIBLE);
		titleRightButton.setBackgroundColor(this.getResources().getColor(R.color.transparent));
		String text = String.format(this.getResources().getString(R.string.new_comment_count).toString(),
				newsItem.rCount);
		titleRightButton.setText(text);
		titleRightButton.setTextColor(this.getResources().getColor(R.color.title_bar_right_btn_text));
	}

	/**
	 * Pairs with initParams, which reads the same "item" key with getSerializableExtra.
	 */
	public static Intent createIntent(Context context, TravelNewDataItem item) {
		final Intent it = new Intent(context, NewsCommentsActivity.class);
		it.putExtra("item", item);
		return it;
	}

	private void loadReviews() {
		// Guard against overlapping list requests; loading is cleared only in finishLoad.
		if (loading)
			return;
		loading = true;
		// Cleared before the request so that only a successful response can advance the page.
		pageLoaded = false;
		HashMap<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("id", newsItem.id);
		reqParams.put("page", "" + nextPage);

		httpClient.request(ApiUrls.baseUrl + ApiUrls.reviewList, reqParams, reviewsCallback, true, false);
	}

	/**
	 * Every outcome calls scheduleNextLoad, so finishLoad always runs and loading is always
	 * released.
	 */
	private final HttpCallback reviewsCallback = new HttpCallback() {

		@Override
		public void onFailure(int errorCode) {
			scheduleNextLoad();
			showLoadError();
		}

		@Override
		public void onSuccess(String json) {
			TravelNewReview reviewList = AppUtils.parseJson(json, TravelNewReview.class);

			// Page 0 replaces the list and takes the server totals. The title and the cached news
			// item then show the server count instead of any local +1.
			if (nextPage == 0) {
				reviews.clear();
				totalCount = reviewList.data.total;
				highQualityCount = reviewList.data.totalHiQ;
				newsItem.rCount = totalCount;

				updateCommentCountButton();
				saveToCache(newsItem);
				commentAdapter.setHiQCount(highQualityCount);
				commentAdapter.setTotalCount(totalCount);
			}

			AppUtils.log(TAG, "mNextPage = " + nextPage);

			reviews.addAll(reviewList.data.list);
			pageLoaded = true;

			hideStatus();
			scheduleNextLoad();
		}

		// Delays finishLoad about 1.2 seconds in total: 1000 ms to message 2, then 200 ms to
		// message 1.
		private void scheduleNextLoad() {
			uiHandler.sendEmptyMessageDelayed(2, 1000);
		}

		@Override
		public void onServerError(int status) {
			// Status -1 shows the no-comments message and -3 shows the news-not-found message;
			// other statuses only finish the load.
			if (status == -1) {
				showNoComments();
			} else if (status == -3) {
				showNewsNotExist();
			}
			scheduleNextLoad();
		}

		@Override
		public void onException(Exception exception) {
			scheduleNextLoad();
			showLoadError();
		}

		@Override
		public void onFinish() {
			scheduleNextLoad();
			showNoNetwork();
		}
	};

	/**
	 * Writes to the cache on a new thread. A news item with an empty channel is stored as a top
	 * item with only id, rCount, title, flag, linkPath and summary copied.
	 */
	private void saveToCache(final TravelNewDataItem news) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (!TextUtils.isEmpty(news.channel)) {
					newsCache.updateNewsItem(news);
				} else {
					TravelNewTopDataItem item = new TravelNewTopDataItem();
					item.id = news.id;
					item.rCount = news.rCount;
					item.title = news.title;
					item.flag = news.flag;
					item.linkPath = news.linkPath;
					item.summary = news.summary;
					newsCache.updateNewsTopItem(item);
				}
			}
		}).start();

	}

	/**
	 * Worked example: page 0 succeeds and more remain, so nextPage becomes 1. If page 1 then
	 * fails, pageLoaded is false, nextPage stays 1, and the next scroll to the end asks for page 1
	 * again.
	 */
	private void finishLoad() {
		commentListView.onRefreshComplete();
		commentAdapter.notifyDataSetChanged();
		loading = false;
		// An empty adapter hides the footer and turns off load-more.
		if (commentAdapter.getCount() != 0) {
			if (AppUtils.hasMore(totalCount, reviews.size())) {
				hasMore = true;
				if (pageLoaded) {
					nextPage++;
				}
				commentListView.showFooterMore();
			} else {
				hasMore = false;
				commentListView.showFooterNoMore();
			}
		} else {
			hasMore = false;
			commentListView.hideFooter();
		}
		// A refresh queued during the load runs only now, after loading has been released.
		if (refreshPending) {
			refreshPending = false;
			refreshReviews();
		}
	}

	/**
	 * With nothing listed the full-area status view is used; otherwise a toast keeps the existing
	 * reviews visible. The three show methods below follow the same rule.
	 */
	private void showNoNetwork() {
		if (commentAdapter.getCount() == 0) {
			statusView.showEmpty(null);
		} else {
			ToastUtils2.showWarning(NewsCommentsActivity.this, R.string.no_network, alertLayout);
		}
	}

	private void showLoadError() {
		if (commentAdapter.getCount() == 0) {
			// The retry button restarts from page 0 through refreshReviews.
			statusView.showRetry(new RetryListener() {
				@Override
				public void onRetry() {
					refreshReviews();
				}

			}, null);
		} else {
			ToastUtils2.showWarning(NewsCommentsActivity.this, R.string.network_error, alertLayout);
		}
	}

	private void showNewsNotExist() {
		if (commentAdapter.getCount() == 0) {
			String msg = this.getResources().getString(R.string.error_comment_news_no_extis);
			statusView.showMessage(msg, null);
		} else {
			ToastUtils2.showWarning(NewsCommentsActivity.this, R.string.data_null, alertLayout);
		}
	}

	private void showNoComments() {
		if (commentAdapter.getCount() == 0) {
			String msg = this.getResources().getString(R.string.new_main_comment_null);
			statusView.showMessage(msg, null);
		} else {
			ToastUtils2.showWarning(NewsCommentsActivity.this, R.string.data_null, alertLayout);
		}
	}

	private void hideStatus() {
		statusView.hide();
	}

	/**
	 * Needs commentList, which initViews assigns just before calling this. Only the review list is
	 * pullable, and a pull starts refreshReviews.
	 */
	private void initPullToRefresh() {

		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
		// We can now setup the PullToRefreshLayout
		ActionBarPullToRefresh.from(this).theseChildrenArePullable(commentList).listener(new OnRefreshListener() {
			@Override
			public void onRefreshStarted(View view) {
				refreshReviews();
			}
		}).setup(pullToRefreshLayout);
	}

	private void toggleCommentInput() {
		// Opening sets the hint first: the review prefix plus replyToName when replying, or empty
		// for a new comment. The soft keyboard is shown once the panel reports it is shown.
		if (!inputPanel.isPanelShown()) {
			if (isReplying) {
				String hint = this.getResources().getString(R.string.new_main_comment_review).toString() + replyToName;
				commentInput.setHint(hint);
			} else {
				commentInput.setHint("");
			}
			inputPanel.toggleInputPanel(bgCommentLayout, commentWidgetLayout, false, new FilterCallback() {
				@Override
				public void onShown() {
					AppUtils.showSoftInput(NewsCommentsActivity.this, commentInput);
				}
			});
		} else {
			// Closing happens only when the panel is not already hidden, and the keyboard is
			// hidden with it.
			if (!inputPanel.isPanelHidden()) {
				inputPanel.toggleInputPanel(bgCommentLayout, commentWidgetLayout, null, false);
				AppUtils.hideSoftInput(this, commentInput);
			}
		}
	}

	private void setLoadMoreListener() {
		commentListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (hasMore)
					loadReviews();
			}
		});
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is always consumed here; other keys go to the base class.
		boolean res = false;

		// The first Back only closes an open input panel. Otherwise
		// the current count is returned to the caller before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!inputPanel.isPanelHidden()) {
				inputPanel.toggleInputPanel(bgCommentLayout, commentWidgetLayout, null, false);
				AppUtils.hideSoftInput(this, commentInput);
				res = true;
			} else {
				setResultCount();
				AppUtils.finishActivity(this);
				res = true;
			}
		} else {
			res = super.onKeyUp(keyCode, event);
		}

		return res;
	}

	/**
	 * The parameter is the isReplying flag passed in from onClick. A reply adds replyReviewID and
	 * toID to the plain comment fields.
	 */
	private void submitComment(boolean isReplying) {
		if (UserSession.userInfo != null) {
			String commentContent = commentInput.getText().toString();
			// Empty text is refused locally with a warning, and no request is sent.
			if (!TextUtils.isEmpty(commentContent)) {
				HashMap<String, String> reqParam = new HashMap<String, String>();
				reqParam.put("newsID", newsItem.id);
				reqParam.put("uid", UserSession.userInfo.uid + "");
				reqParam.put("review", commentContent);

				if (isReplying) {
					reqParam.put("replyReviewID", replyReviewId);
					reqParam.put("toID", replyToId);
				}
				Analytics.onEvent(NewsCommentsActivity.this, "XNewsA", "评论L");
				httpClient.request(ApiUrls.baseUrl + ApiUrls.addReview, reqParam, submitCallback, true, false);
			} else {
				ToastUtils2.showWarning(this, R.string.error_comment_content_empty, alertLayout);
			}
		} else {
			ToastUtils2.showWarning(this, R.string.control_logout_warn, alertLayout);
		}
	}

	/**
	 * Each outcome goes through resetCommentInput, which toggles the input panel.
	 */
	private final HttpCallback submitCallback = new HttpCallback() {
		@Override
		public void onFailure(int errorCode) {
			resetCommentInput();
		}

		@Override
		public void onSuccess(String json) {
			String result = AppUtils.getJsonValue(json, "status");
			// Only status "1" counts as posted. Then the input is cleared and the list reloads
			// from page 0.
			if (result.equals("1")) {
				ToastUtils2.showSuccess(NewsCommentsActivity.this, R.string.new_detial_add_comment_successed, alertLayout);
				commentInput.setText("");
				refreshReviews();
				// Runs after refreshReviews has started or queued page 0 again. The title shows the +1 right
				// away, and the server total replaces it when that page arrives.
				incrementReviewCount();
			} else {
				ToastUtils2.showWarning(NewsCommentsActivity.this, R.string.error_comment, alertLayout);
			}

			resetCommentInput();
		}

		@Override
		public void onServerError(int status) {
			ToastUtils2.showWarning(NewsCommentsActivity.this, R.string.error_comment, alertLayout);
			resetCommentInput();
		}

		@Override
		public void onException(Exception exception) {
			resetCommentInput();
		}

		@Override
		public void onFinish() {
			resetCommentInput();
		}
	};

	private void resetCommentInput() {
		toggleCommentInput();
	}

	/**
	 * Example: rCount "12" becomes "13" and the title updates. parseInt throws if rCount is not an
	 * integer string.
	 */
	private void incrementReviewCount() {
		int count = Integer.parseInt(newsItem.rCount) + 1;
		newsItem.rCount = "" + count;
		updateCommentCountButton();
	}

	/**
	 * Returns the current count as a String extra under "count" with RESULT_OK.
	 */
	private void setResultCount() {
		Intent intent = new Intent();
		intent.putExtra("count", newsItem.rCount);
		setResult(RESULT_OK, intent);
	}

	@Override
	public void onClick(View v) {
		// The back image returns the count just like the Back key. The background and cancel image
		// toggle the panel, and the confirm image posts.
		switch (v.getId()) {
		case R.id.ivBack:
			setResultCount();
			AppUtils.finishActivity(this);
			break;
		case R.id.rlBgComment:
			toggleCommentInput();
			break;
		case R.id.ivAddCommentCancel:
			toggleCommentInput();
			break;
		case R.id.ivAddCommentComfirm:
			submitComment(isReplying);
			break;
		// Clears isReplying so the panel opens for a new top-level comment; signed-out users are
		// sent to login.
		case R.id.tvAddComment:
			if (UserSession.userInfo != null) {
				isReplying = false;
				toggleCommentInput();
			} else {
				final Intent loginIntent = LoginActivity.createIntentWithType(this, 1000);
				AppUtils.startActivity(this, loginIntent);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 triggers the first load again, which only happens if the list is still
		// empty.
		if (requestCode == 0)
			requestFirstLoad();
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void completeRefresh(boolean scrollToTop) {
		// Stops the pull indicator; the scrollToTop argument is not read.
		pullToRefreshLayout.setRefreshComplete();
	}

	/**
	 * A refresh always restarts from page 0, but it waits until a running load has finished.
	 */
	private void refreshReviews() {
		// The indicator is turned on even when the refresh is only queued behind a running load.
		pullToRefreshLayout.setRefreshing(true);
		if (loading) {
			refreshPending = true;
			return;
		}
		nextPage = 0;
		loadReviews();
	}

	@Override
	public void initParams() {
		Intent intent = this.getIntent();
		if (intent != null) {
			// newsItem stays null when there is no intent.
			newsItem = (TravelNewDataItem) intent.getSerializableExtra("item");
		}
	}

	@Override
	public void initViews() {
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);
		commentListView = (PullToRefreshListView) findViewById(R.id.mlvComments);
		commentList = commentListView.getRefreshableView();
		titleRightButton = (Button) findViewById(R.id.btnTitleRight);
		commentWidgetLayout = (RelativeLayout) findViewById(R.id.rlWidgetComment);
		bgCommentLayout = (RelativeLayout) findViewById(R.id.rlBgComment);
		confirmCommentImage = (ImageView) findViewById(R.id.ivAddCommentComfirm);
		commentInput = (EditText) findViewById(R.id.etAddComment);
		// Status messages, retry and empty views are drawn into the same alert layout that
		// warnings use.
		statusView = new AlertView(this, alertLayout, -1);
		initPullToRefresh();
	}

	/**
	 * Order matters: initHelpers creates httpClient and newsCache, setupListView reads
	 * newsItem.rCount, and the adapter must exist before requestFirstLoad checks the list.
	 */
	@Override
	public void initData() {
		initHelpers();
		setupListView();
		setupAdapter();
		requestFirstLoad();
	}

	@Override
	public void initListeners() {
		findViewById(R.id.ivBack).setOnClickListener(this);
		bgCommentLayout.setOnClickListener(this);
		confirmCommentImage.setOnClickListener(this);
		findViewById(R.id.ivAddCommentCancel).setOnClickListener(this);
		findViewById(R.id.tvAddComment).setOnClickListener(this);
		// The confirm image starts unclickable until the text watcher sees input.
		confirmCommentImage.setClickable(false);
		commentInput.addTextChangedListener(commentTextWatcher);
		setLoadMoreListener();
	}

}
