/*
 * Shows the comments for one news item passed in as the "item" extra, loads them page by page over
 * HTTP, and lets a logged-in user post a comment, reply to one, and like or unlike one. Loads
 * start from a pull refresh (page reset to 0) or from the last row becoming visible while hasMore
 * is set. Each load response, success or failure, goes through the handler, which after a delay
 * runs onLoadFinished to clear the loading flag and move the page on. Likes change the row first
 * and are undone if the request fails. New comments and replies share one input panel, and the
 * replying flag with the reply fields decides which one the send button posts.
 */
package com.pelrirex.xunjia.activity.news;

import android.app.Activity;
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

import com.pelrirex.xunjia.PersonalPageActivity;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.account.LoginActivity;
import com.pelrirex.xunjia.adapter.news.CommentListAdapter;
import com.pelrirex.xunjia.listener.CommentActionListener;
import com.pelrirex.xunjia.model.Contacts;
import com.pelrirex.xunjia.model.news.TravelNewDataItem;
import com.pelrirex.xunjia.model.news.TravelNewReview;
import com.pelrirex.xunjia.model.news.TravelNewReviewDataItem;
import com.pelrirex.xunjia.model.news.TravelNewTopDataItem;
import com.pelrirex.xunjia.util.ActivityRegistry;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.EmptyStateView;
import com.pelrirex.xunjia.util.FilterPanel;
import com.pelrirex.xunjia.util.MessageDao;
import com.pelrirex.xunjia.util.NewsCache;
import com.pelrirex.xunjia.util.http.HttpCallbacks;
import com.pelrirex.xunjia.util.http.HttpRequester;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xinxin.tool.BaseActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class NewsCommentsActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener {
  /**
   * Set by onLoadFinished; the last-row listener asks for another page only while this is true.
   */
  private boolean hasMore;
  /**
   * True from loadNextPage until onLoadFinished, which runs about 1.2 seconds after the response
   * (1000 ms, then 200 ms, through the handler); it blocks overlapping page requests and pull
   * refreshes.
   */
  private boolean loading;
  /**
   * Zero-based page sent to the server; at 0 the next successful response replaces the list
   * instead of appending to it.
   */
  private int page;
  /**
   * Counts as text, taken from the page-0 response; onLoadFinished also uses totalCount to decide
   * whether more pages remain.
   */
  private String totalCount = "";
  private String hiQCount = "";
  private TravelNewDataItem newsItem;
  private PullToRefreshListView commentList;
  private ListView listView;
  private List<TravelNewReviewDataItem> comments = new ArrayList<TravelNewReviewDataItem>();
  private FilterPanel inputPanel;
  private RelativeLayout commentWidget;
  private RelativeLayout commentBackground;
  private ImageView sendButton;
  private EditText commentInput;
  /**
   * Filled from the tapped comment in onCommentClick and sent with a post only while replying is
   * true; they keep their last values after a post.
   */
  private String replyReviewID = "", replyToUid = "", replyToName = "";
  private boolean replying = false;
  private CommentListAdapter commentAdapter;
  private HttpRequester requester;
  private LinearLayout alertLayout;
  private Button titleRightButton;
  private NewsCache newsCache;
  private EmptyStateView alertView;
  private PullToRefreshLayout pullToRefreshLayout;

  /**
   * Keeps the send button clickable only while the input holds at least one character.
   */
  private TextWatcher inputWatcher = new TextWatcher() {
    @Override
    public void afterTextChanged(Editable s) {}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      if (s.length() > 0) {
        sendButton.setClickable(true);
      } else {
        sendButton.setClickable(false);
      }
    }
  };

  // 评论的监听器
  public CommentActionListener commentActionListener = new CommentActionListener() {
    // 显示个人信息
    @Override
    public void onIconClick(Object obj) {
      AppUtils.log("NewsCommentsActivity", "iconOnClickListener");
      // 检查当登陆之后才进入其个人主页面
      if (AppConfig.loginUser != null && AppConfig.loginUser.uid != null) {
        openPersonalPage(((TravelNewReviewDataItem) obj).uid, ((TravelNewReviewDataItem) obj).uName);
      } else {
        AlertUtil.showMessage(
            NewsCommentsActivity.this,
            getResources().getString(R.string.warn_login_to_view_personal_page),
            alertLayout);
      }
    }

    // 回复点击事件
    @Override
    public void onCommentClick(Object obj) {
      AppUtils.log("NewsCommentsActivity", "commentOnClickListener");
      // The tapped comment becomes the reply target before the login check, so the target is kept
      // even when the login screen opens instead of the input panel.
      replyReviewID = ((TravelNewReviewDataItem) obj).reviewID;
      replyToUid = ((TravelNewReviewDataItem) obj).uid;
      replyToName = ((TravelNewReviewDataItem) obj).uName;
      replying = true;

      if (AppConfig.loginUser != null) {
        toggleCommentInput();
      } else {
        Intent intent = LoginActivity.newIntent(NewsCommentsActivity.this, 1000);
        AppUtils.startActivity(NewsCommentsActivity.this, intent);
      }
    }

    // 显示回复的个人信息
    @Override
    public void onReplyNameClick(TextView tView, Object obj) {
      AppUtils.log("NewsCommentsActivity", "rNameOnClickListener");
      // 检查当登陆之后才进入其个人主页面
      if (AppConfig.loginUser != null && AppConfig.loginUser.uid != null) {
        // Opens the profile of the user being replied to (pUID/pUName), not of the comment's
        // author.
        openPersonalPage(((TravelNewReviewDataItem) obj).pUID, ((TravelNewReviewDataItem) obj).pUName);
      } else {
        AlertUtil.showMessage(NewsCommentsActivity.this, getResources().getString(R.string.warn_login_to_view_personal_page),
            alertLayout);
      }
      commentAdapter.notifyDataSetChanged();
    }

    // 点赞
    @Override
    public void onLikeClick(TextView tvLike, int index) {
      // Only one like request runs at a time; taps while one is pending are ignored until a
      // callback clears likeInProgress.
      if (!likeInProgress) {
        likeInProgress = true;
        // 点赞时，更新UI，发送点赞请求
        TravelNewReviewDataItem comment = comments.get(index);
        // Kept so that a failing callback can undo exactly this change through revertLike.
        likedComment = comment;
        // 发送点赞数据
        Map<String, String> params = new HashMap<String, String>();
        params.put("newsID", newsItem.id);
        params.put("reviewID", comment.reviewID);

        // 本来值为 1，则取消点赞
        if (!TextUtils.isEmpty(comment.liked) && comment.liked.equals("1")) {
          // The row changes before the server answers: liked "1" with likeCount "5" becomes "0"
          // and "4", and isLike "0" is sent. likeCount must be numeric text for parseInt.
          comment.liked = "0";
          comment.likeCount = String.valueOf(Integer.parseInt(comment.likeCount) - 1);
          params.put("isLike", "0"); // 取消点赞
        } else {// 本来值为 0，设置该点赞是已经点赞，进行点赞
          comment.liked = "1";
          comment.likeCount = String.valueOf(Integer.parseInt(comment.likeCount) + 1);
          params.put("isLike", "1"); // 要点赞
          // 显示动画
          Animation loadAnimation = AnimationUtils.loadAnimation(NewsCommentsActivity.this, R.anim.img_scale_out);
          tvLike.startAnimation(loadAnimation);
        }

        // The request goes out after the local change; only likeCallback decides whether that
        // change stays.
        requester.post("http://www.newsapp.example/app.php/app/api/news_review_like?d=android&ver=3.6&sign=", params,
            likeCallback, true, false);

        commentAdapter.notifyDataSetChanged();
      }
    }

  };

  private boolean likeInProgress = false;
  private TravelNewReviewDataItem likedComment;
  private boolean pageLoaded;

  /**
   * Flips likedComment back from its current state: in the example above, "0"/"4" returns to
   * "1"/"5". It relies on onLikeClick having set likedComment.
   */
  private void revertLike() {
    if ("1".equals(likedComment.liked)) {
      likedComment.liked = "0";
      likedComment.likeCount = String.valueOf(Integer.parseInt(likedComment.likeCount) - 1);
    } else {
      likedComment.liked = "1";
      likedComment.likeCount = String.valueOf(Integer.parseInt(likedComment.likeCount) + 1);
    }
    commentAdapter.notifyDataSetChanged();
  }

  /**
   * Every outcome clears likeInProgress; only success keeps the local change, and each error path
   * reverts it.
   */
  private HttpCallbacks.RequestCallback likeCallback = new HttpCallbacks.RequestCallback() {
    @Override
    public void onHttpStatusError(int statusCode) {
      likeInProgress = false;
      revertLike();
    }

    @Override
    public void onSuccess(String response) {
      AppUtils.log("NewsCommentsActivity", "response_json_string = " + response);
      likeInProgress = false;
    }

    @Override
    public void onResponseError(int errorCode) {
      likeInProgress = false;
      revertLike();
    }

    @Override
    public void onException(Exception e) {
      likeInProgress = false;
      revertLike();
    }

    @Override
    public void onNoNetwork() {
      likeInProgress = false;
      revertLike();
    }
  };

  @Override
  public void getIntentData() {
    Intent intent = getIntent();
    if (intent != null) {
      // The rest of the screen needs this item: its id goes into every request and its rCount
      // feeds the title button.
      newsItem = (TravelNewDataItem) intent.getSerializableExtra("item");
    }
  }

  @Override
  public void initViews() {
    alertLayout = (LinearLayout) findViewById(R.id.llAlert);
    commentList = (PullToRefreshListView) findViewById(R.id.mlvComments);
    // initPullToRefresh registers this inner ListView as pullable, so it must be set before that
    // call at the end of initViews.
    listView = commentList.getRefreshableView();
    titleRightButton = (Button) findViewById(R.id.btnTitleRight);
    commentWidget = (RelativeLayout) findViewById(R.id.rlWidgetComment);
    commentBackground = (RelativeLayout) findViewById(R.id.rlBgComment);
    sendButton = (ImageView) findViewById(R.id.ivAddCommentComfirm);
    commentInput = (EditText) findViewById(R.id.etAddComment);
    alertView = new EmptyStateView(this, alertLayout, -1);
    initPullToRefresh();
  }

  @Override
  public void initData() {
    // initHelpers creates the requester and sets page 0 before anything can load, and the adapter
    // is attached before the delayed first handler message fires.
    initHelpers();
    setupListView();
    setupAdapter();
    loadCommentsIfEmpty();
  }

  @Override
  public void setListeners() {
    findViewById(R.id.ivBack).setOnClickListener(this);
    commentBackground.setOnClickListener(this);
    sendButton.setOnClickListener(this);
    findViewById(R.id.ivAddCommentCancel).setOnClickListener(this);
    findViewById(R.id.tvAddComment).setOnClickListener(this);
    // Starts unclickable; inputWatcher enables it once text is typed.
    sendButton.setClickable(false);
    commentInput.addTextChangedListener(inputWatcher);
    setupLoadMoreListener();
  }

  // 加载下一页评论
  private void loadNextPage() {
    // Drops the call while a request is in flight or its completion is still queued in the
    // handler, because only onLoadFinished clears loading.
    if (!loading) {
      loading = true;
      Map<String, String> params = new HashMap<String, String>();
      params.put("id", newsItem.id);
      params.put("page", page + "");
      requester.post("http://www.newsapp.example/app.php/app/api/get_news_review_list?d=android&ver=3.6&sign=", params,
          loadCallback, true, false);
    }
  }

  // 加载评论数据回调
  private HttpCallbacks.RequestCallback loadCallback = new HttpCallbacks.RequestCallback() {

    @Override
    public void onSuccess(String response) {
      // On page 0 the totals from the response are written to newsItem, the title button, the
      // cache and the adapter; the list from every page is then appended.
      TravelNewReview res = (TravelNewReview) AppUtils.parseJson(response, TravelNewReview.class);
      // 页码为0时清空以前的评论列表
      if (page == 0) {
        comments.clear();
        totalCount = res.data.total;
        hiQCount = res.data.totalHiQ;
        newsItem.rCount = totalCount;
        updateCommentButton();
        // 更新当前 item 的评论数量
        saveNewsToCache(newsItem);
        // 设置高质量评论数目
        commentAdapter.setHighQualityCount(hiQCount);
        // 设置总评论数量
        commentAdapter.setTotalCount(totalCount);
      }
      AppUtils.log("NewsCommentsActivity", "mNextPage = " + page);
      comments.addAll(res.data.list);
      // Tells onLoadFinished that this round succeeded, so it may advance the page.
      pageLoaded = true;
      hideAlert();

      // Each outcome queues message 2, so the loading state is wound down by the handler and not
      // here.
      scheduleNextCheck();
    }

    @Override
    public void onNoNetwork() {
      scheduleNextCheck();
      showNoNetwork();
    }

    @Override
    public void onException(Exception e) {
      scheduleNextCheck();
      showLoadError();
    }

    @Override
    public void onResponseError(int errorCode) {
      // -1 and -3 pick different messages; any other code shows nothing and only finishes the
      // round.
      if (errorCode == -1) {
        showEmptyCommentsHint();
      } else if (errorCode == -3) {
        showNoReviewsExist();
      }

      scheduleNextCheck();
    }

    // Message 2 runs 1000 ms later and queues message 1 for another 200 ms, so onLoadFinished runs
    // about 1.2 s after the response.
    private void scheduleNextCheck() {
      handler.sendEmptyMessageDelayed(2, 1000);
    }

    @Override
    public void onHttpStatusError(int statusCode) {
      scheduleNextCheck();
      showLoadError();
    }
  };

  /**
   * loadCommentsIfEmpty and the retry path lead here with message 0, loadCallback sends 2, and
   * only case 2 sends 1.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
      // 自动加载评论列表
      case 0:
        finishRefreshing();
        break;
      case 1:
        onLoadFinished();
        break;
      case 2:
        setRefreshing(false);
        handler.sendEmptyMessageDelayed(1, 200);
        break;
      default:
        break;
      }
    }
  };

  // 发表回复
  private HttpCallbacks.RequestCallback postCallback = new HttpCallbacks.RequestCallback() {
    @Override
    public void onHttpStatusError(int statusCode) {
      restoreCommentInput();
    }

    @Override
    public void onSuccess(String response) {
      // Only a status of "1" counts as posted; the input is then cleared and the local count rises
      // by one without reloading the list.
      String result = AppUtils.getJsonString(response, "status");
      if (result.equals("1")) {
        AlertUtil.showSuccess(NewsCommentsActivity.this, R.string.new_detial_add_comment_successed, alertLayout);
        commentInput.setText("");
        finishRefreshing();
        incrementCommentCount();
      } else {
        AlertUtil.showError(NewsCommentsActivity.this, R.string.error_comment, alertLayout);
      }
      // Runs for every outcome. It closes the panel only if it is still open.
      restoreCommentInput();
    }

    @Override
    public void onResponseError(int errorCode) {
      AlertUtil.showError(NewsCommentsActivity.this, errorCode, alertLayout);
      restoreCommentInput();
    }

    @Override
    public void onException(Exception e) {
      restoreCommentInput();
    }

    @Override
    public void onNoNetwork() {
      restoreCommentInput();
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.activity_new_comments);
    super.onCreate(savedInstanceState);
    ActivityRegistry.getInstance().addActivity("NewsCommentsActivity", this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    Analytics.onPageStart(this, "NewCommentsActivity");
    Analytics.onEventBegin(this, "XNews", "评论");
  }

  @Override
  protected void onPause() {
    super.onPause();
    Analytics.onEventEnd(this, "XNews", "评论");
    Analytics.onPageEnd(this, "NewCommentsActivity");
    setRefreshing(true);
  }

  private void openPersonalPage(String uid, String userName) {
    // Reads the logged-in user's contacts from MessageDao and passes them on; if reading throws or
    // gives null, the error is printed and no page opens.
    MessageDao dao = MessageDao.getInstance(this);
    Contacts mContact = null;
    try {
      mContact = dao.getContacts(AppConfig.loginUser.uid);
    } catch (IOException e) {
      e.printStackTrace();
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    }
    if (mContact != null) {
      AppUtils.startActivity(this, PersonalPageActivity.newIntent(this, uid, userName, mContact.data));
    }
  }

  private void setupListView() {
    // Fills the title button with the count the item arrived with, before any page loads.
    refreshCommentCount();
    ((ListView) commentList.getRefreshableView()).setSelector(R.drawable.item_click);
  }

  private void setupAdapter() {
    commentAdapter = new CommentListAdapter(this, comments, commentActionListener);
    commentList.setAdapter(commentAdapter);
  }

  // 初始化帮助类
  private void initHelpers() {
    newsCache = NewsCache.getInstance(this);
    inputPanel = new FilterPanel(false);
    requester = new HttpRequester(this);
    requester.setAlertLayout(alertLayout);
    // The list's own pull modes are turned off; refreshing comes from the PullToRefreshLayout set
    // up in initPullToRefresh.
    commentList.setMode(Mode.DISABLED);
    page = 0;
  }

  // 如果为空则请求
  private void loadCommentsIfEmpty() {
    // Only an empty list queues message 0, so coming back to a filled list loads nothing.
    if (comments.size() == 0) {
      handler.sendEmptyMessageDelayed(0, 200);
    }
  }

  // 刷新评论条数
  private void refreshCommentCount() {
    updateCommentButton();
  }

  // 更新评论数量
  private void updateCommentButton() {
    titleRightButton.setVisibility(View.VISIBLE);
    titleRightButton.setBackgroundColor(getResources().getColor(R.color.transparent));
    String countText = String.format(getResources().getString(R.string.new_comment_count).toString(), newsItem.rCount,
        null);
    titleRightButton.setText(countText);
    titleRightButton.setTextColor(getResources().getColor(R.color.white));
  }

  public static Intent newIntent(Context context, TravelNewDataItem item) {
    Intent intent = new Intent(context, NewsCommentsActivity.class);
    intent.putExtra("item", item);
    return intent;
  }

  // 缓存新闻数据
  private void saveNewsToCache(final TravelNewDataItem b) {
    // Runs on a new thread. Items with a channel are updated as regular news; others are copied
    // into a TravelNewTopDataItem with six fields and stored as top news.
    new Thread(new Runnable() {
      @Override
      public void run() {
        if (!TextUtils.isEmpty(b.channel)) {
          newsCache.updateNews(b);
        } else {
          TravelNewTopDataItem topItem = new TravelNewTopDataItem();
          topItem.id = b.id;
          topItem.rCount = b.rCount;
          topItem.title = b.title;
          topItem.flag = b.flag;
          topItem.linkPath = b.linkPath;
          topItem.summary = b.summary;
          newsCache.updateTopNews(topItem);
        }
      }
    }).start();
  }

  // 加载完成
  private void onLoadFinished() {
    // Runs for failed loads as well as successful ones. The page number advances after a successful
    // load when the list is non-empty and hasMorePages allows it.
    boolean advance = pageLoaded;
    // Cleared at once, so the next round counts as failed until its own success sets it again.
    pageLoaded = false;
    commentList.k();
    commentAdapter.notifyDataSetChanged();
    loading = false;

    // An empty adapter ends paging whatever the totals say.
    if (commentAdapter.getCount() == 0) {
      hasMore = false;
      commentList.r();
      return;
    }

    // Example: after a successful page 0 with 10 comments, if hasMorePages accepts totalCount and
    // 10, page becomes 1 and hasMore is true. After a failed round hasMore is set the same way but
    // page stays put, so the same page is asked for again.
    if (AppUtils.hasMorePages(totalCount, comments.size())) {
      hasMore = true;
      if (advance) {
        page++;
      }
      commentList.q();
    } else {
      hasMore = false;
      commentList.s();
    }
  }

  /**
   * With nothing listed, the full-area state view is used; with rows on screen, only a short alert
   * appears so the list stays visible. The other show helpers below follow the same rule.
   */
  private void showNoNetwork() {
    if (commentAdapter.getCount() == 0) {
      alertView.showNoNetwork(null);
    } else {
      AlertUtil.showError(this, R.string.no_network, alertLayout);
    }
  }

  private void showLoadError() {
    if (commentAdapter.getCount() == 0) {
      // The retry button goes back through finishRefreshing, the same call handler message 0
      // makes.
      alertView.showError(new EmptyStateView.EmptyStateRetryListener() {
        @Override
        public void onRetry() {
          finishRefreshing();
        }
      }, null);
    } else {
      AlertUtil.showError(this, R.string.network_error, alertLayout);
    }
  }

  private void showNoReviewsExist() {
    if (commentAdapter.getCount() == 0) {
      String errorStr = getResources().getString(R.string.error_comment_news_no_extis);
      alertView.showMessage(errorStr, null);
    } else {
      AlertUtil.showError(this, R.string.data_null, alertLayout);
    }
  }

  private void showEmptyCommentsHint() {
    if (commentAdapter.getCount() == 0) {
      String errorStr = getResources().getString(R.string.new_main_comment_null);
      alertView.showMessage(errorStr, null);
    } else {
      AlertUtil.showError(this, R.string.data_null, alertLayout);
    }
  }

  private void hideAlert() {
    alertView.hide();
  }

  private void initPullToRefresh() {
    pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
    ActionBarPullToRefresh.from(this).theseChildrenArePullable(listView).listener(this).setup(pullToRefreshLayout);
  }

  // 唤出输入框
  private void toggleCommentInput() {
    if (!inputPanel.isOpen()) {
      if (replying) {
        // For a reply the hint is the resource text followed by the target's name; for a new
        // comment it is blank.
        String hintText = getResources().getString(R.string.new_main_comment_review) + replyToName;
        commentInput.setHint(hintText);
      } else {
        commentInput.setHint("");
      }

      inputPanel.open(commentBackground, commentWidget, false, new FilterPanel.FilterPanelCallback() {
        @Override
        public void onOpened() {
          // The keyboard is shown only once the panel has finished opening.
          AppUtils.showKeyboard(NewsCommentsActivity.this, commentInput);
        }
      });
    } else {
      // Reached only while the panel reports open; it closes the panel and hides the keyboard
      // unless isClosed also reports true.
      if (!inputPanel.isClosed()) {
        inputPanel.close(commentBackground, commentWidget, null, false);
        AppUtils.hideKeyboard(this, commentInput);
      }
    }
  }

  private void setupLoadMoreListener() {
    commentList.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
      @Override
      public void onLastItemVisible() {
        // Loads the next page only while onLoadFinished left hasMore set; loadNextPage also drops
        // the call if a load is pending.
        if (hasMore) {
          loadNextPage();
        }
      }
    });
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Back first closes an input panel that is not closed; only a press with the panel closed
      // returns the count and finishes. Returning true consumes the key.
      if (!inputPanel.isClosed()) {
        inputPanel.close(commentBackground, commentWidget, null, false);
        AppUtils.hideKeyboard(this, commentInput);
      } else {
        finishWithResult();
        AppUtils.finishActivity(this);
      }
      return true;
    }
    return super.onKeyUp(keyCode, event);
  }

  // 提交评论
  private void postComment(boolean reply) {
    if (AppConfig.loginUser != null) {
      String content = commentInput.getText().toString();
      // Empty input is rejected here as well as through the send button's clickable state.
      if (!TextUtils.isEmpty(content)) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("newsID", newsItem.id);
        params.put("uid", AppConfig.loginUser.uid + "");
        params.put("review", content);
        // A reply adds the target comment and its author's uid; a plain comment sends only news
        // id, uid and text.
        if (reply) {
          params.put("replyReviewID", replyReviewID);
          params.put("toID", replyToUid);
        }
        Analytics.onEvent(this, "XNewsA", "评论L");
        requester.post("http://www.newsapp.example/app.php/app/api/post_news_review?d=android&ver=3.6&sign=", params,
            postCallback, true, false);
      } else {
        AlertUtil.showError(this, R.string.error_comment_content_empty, alertLayout);
      }
    } else {
      AlertUtil.showError(this, R.string.control_logout_warn, alertLayout);
    }
  }

  // 评论恢复
  private void restoreCommentInput() {
    // Closing goes through toggleCommentInput, which also hides the keyboard.
    if (inputPanel.isOpen()) {
      toggleCommentInput();
    }
  }

  private void incrementCommentCount() {
    // rCount must be numeric text: "12" becomes "13", and the title button is refreshed.
    int totalComment = Integer.parseInt(newsItem.rCount) + 1;
    newsItem.rCount = totalComment + "";
    updateCommentButton();
  }

  private void finishWithResult() {
    Intent intent = new Intent();
    // Hands the current rCount back to the caller as "count" with RESULT_OK, so it includes
    // comments posted on this screen.
    intent.putExtra("count", newsItem.rCount);
    setResult(Activity.RESULT_OK, intent);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 0) {
      loadCommentsIfEmpty();
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.ivBack:
      finishWithResult();
      AppUtils.finishActivity(this);
      break;
    case R.id.rlBgComment:
      toggleCommentInput();
      break;
    case R.id.ivAddCommentCancel:
      toggleCommentInput();
      break;
    case R.id.ivAddCommentComfirm:
      // replying decides whether the post is a reply: tapping a comment sets it, the add-comment
      // button clears it.
      postComment(replying);
      break;
    case R.id.tvAddComment:
      // 判断是否登录
      if (AppConfig.loginUser != null) {
        // Clears the reply state so the panel opens for a new comment.
        replying = false;
        toggleCommentInput();
      } else {
        AppUtils.startActivity(this, LoginActivity.newIntent(this, 1000));
      }
      break;
    default:
      break;
    }
  }

  // 在评论处点击下拉可以启动一次刷新,刚好在加载评论内容时点击启动了刷新就无效了.
  @Override
  public void onRefreshStarted(View view) {
    // Restarting at page 0 makes the next response clear the list. If a request is still in
    // flight, this pull has no effect.
    if (!loading) {
      page = 0;
      loadNextPage();
    }
  }

  private void setRefreshing(boolean refreshing) {
    pullToRefreshLayout.b();
  }

  private void finishRefreshing() {
    pullToRefreshLayout.c();
  }
}
