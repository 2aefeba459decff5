/*
 * Shows one news article in a WebView and lets the user share it, open its comment list and post a
 * comment. onCreate reads the page URL and a TravelNewDataItem from the intent, starts loading the
 * page, and fetches the article's fields by id when the item came without a title. The
 * WebViewClient sends in-page links that carry a newsid parameter to loadNewsDetail. Its callback
 * either fills this screen's own item or opens a new instance of this activity for the linked
 * article. The item's rCount string is the shared comment count: it changes when a comment is
 * posted or the comment list returns a result, and it goes back to the caller through
 * finishWithResult.
 */
package com.pelrirex.xunjia.common.appcenter.touristcircle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.account.LoginActivity;
import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.NewInfo;
import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.TravelNewDataItem;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.share.ShareHelper;
import com.pelrirex.xunjia.common.frame.utils.ActivityStack;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.BitmapCallback;
import com.pelrirex.xunjia.common.frame.utils.CommentPanelController;
import com.pelrirex.xunjia.common.frame.utils.ImageLoader;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.WebviewInstrumentation;

import java.util.HashMap;
import java.util.Map;

@Instrumented
public class NewsDetialActivity extends Activity implements View.OnClickListener {

	/**
	 * Static client that holds the activity so it can reach its WebView, dismiss the page-loading
	 * dialog and route article links.
	 */
	private static class MyWebViewClient extends WebViewClient {
		private NewsDetialActivity activity;

		public MyWebViewClient(NewsDetialActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// The message carries the WebView's own error description and is anchored to the
			// WebView.
			ToastUtils2.showErrorMessage(activity, "Load Error because " + description,activity.webView);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			AppUtils.log("NewsDetialActivity", "url = " + url);
			// setupWebView blocks network images, so clearing the flag only once the page has
			// finished lets images load after the text.
			activity.webView.getSettings().setBlockNetworkImage(false);
			activity.dismissLoading();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Defaults to true, so monitoring-queue URLs and article links are both consumed and
			// the WebView stays on the current page.
			boolean result = true;
			// URLs of the monitoring SDK's message queue are consumed without loading
			if (!url.contains("__ONEAPM_WEBVIEW_QUEUE_MESSAGE__")) {
				AppUtils.log("NewsDetialActivity", "url = " + url);
				// For example, a link ending in "?newsid=42" yields "42", and the article is
				// fetched through the API instead of being navigated to.
				String newId = AppUtils.getUrlParameter(url, "newsid");
				if (!TextUtils.isEmpty(newId)) {
					activity.loadNewsDetail(newId);

				} else {
					// Links without a newsid get the base client's answer, which is false, so the
					// WebView loads them itself.
					result = super.shouldOverrideUrlLoading(view, url);
				}
			}
			return result;
		}
	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Window progress runs from 0 to 10000 while the WebView reports 0 to 100, so 50%
			// becomes 5000.
			setProgress(newProgress * 100);
		}
	}

	/**
	 * Keeps the confirm button clickable only while the input holds text; bindListeners makes it
	 * unclickable at first.
	 */
	private TextWatcher commentTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() > 0) {
				confirmCommentButton.setClickable(true);
			} else {
				confirmCommentButton.setClickable(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	};
	private byte[] iconBytes;
	private AlertDialog loadingDialog;
	/**
	 * The article shown here. A null title means only its id is known, and rCount holds the
	 * comment count as a string.
	 */
	private TravelNewDataItem item;
	private LinearLayout alertLayout;
	/**
	 * Page loaded into the WebView, also used as the share target.
	 */
	private String newsUrl;

	private WebView webView;
	private TextView addCommentText;
	private Button shareButton;
	private Button commentCountButton;

	private CommentPanelController commentPanel;
	private RelativeLayout commentPanelLayout;
	private RelativeLayout commentBgLayout;
	private ImageView confirmCommentButton;
	private EditText commentEditText;
	/**
	 * Both fields are set by loadNewsDetail before its request starts. newsInfoCallback compares
	 * newsId with item.id and passes newsDetailUrl to the new screen.
	 */
	private String newsDetailUrl = "";
	private String newsId = "";
	/**
	 * One dialog-backed requester serves both the article request and comment posting.
	 */
	private LoadingDialog requestManager;
	private Intent commentsIntent;
	/**
	 * Set once a comment is posted, and reported to the caller as "comment_success".
	 */
	private boolean commentSuccess = false;
	private HttpRequest.HttpCallback newsInfoCallback = new HttpRequest.HttpCallback() {

		@Override
		public void onNetworkError() {
			requestManager.dismiss();

		}

		@Override
		public void onErrorCode(int code) {
			// Only code -2 shows a message; every failure path dismisses the loading dialog.
			if (code == -2) {
				ToastUtils2.showError(NewsDetialActivity.this,
						R.string.error_get_new_info, alertLayout);
			}
			requestManager.dismiss();
		}

		@Override
		public void onRequestFailed(int code) {
			requestManager.dismiss();

		}

		@Override
		public void onSuccess(String result) {
			AppUtils.log("NewsDetialActivity", "response_json_string = " + result);
			NewInfo newInfo = AppUtils
					.parseJson(result, NewInfo.class);
			// A fresh item for the fetched article, keyed by the id that was requested rather than
			// anything in the response.
			final TravelNewDataItem item = new TravelNewDataItem();
			item.rCount = newInfo.data.rCount;
			item.imgPath = newInfo.data.imgPath;
			item.title = newInfo.data.title;
			item.summary = newInfo.data.summary;
			item.id = newsId;
			// This screen opened by an app link with only the id: the answer fills its own item.
			if (NewsDetialActivity.this.item.title == null && newsId.equals(NewsDetialActivity.this.item.id)) {
				// Adopting the fetched item gives sharing and the comment list the real title,
				// summary and image.
				NewsDetialActivity.this.item = item;
				updateCommentCount();
				return;
			}
			// When the article has an image, the launch waits until the loader hands back the
			// bitmap; otherwise it happens at once.
			if (!TextUtils.isEmpty(newInfo.data.imgPath)) {
				ImageLoader.loadImage(newInfo.data.imgPath,
						new BitmapCallback() {

							@Override
							public void onBitmapReady(Bitmap bmp) {
								AppUtils.log("NewsDetialActivity", "bmp = " + bmp);
								startDetailActivity(item);
							}

						});
			} else {
				startDetailActivity(item);
			}

		}

		@Override
		public void onException(Exception e) {
			requestManager.dismiss();

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before anything else so that findViews can find the views.
		setContentView(R.layout.activity_new_detial);
		super.onCreate(savedInstanceState);
		// readIntentExtras must come first, because initWidgets reads item and newsUrl, and
		// findViews must come before initWidgets and bindListeners, which use the views.
		readIntentExtras();
		findViews();
		initWidgets();
		bindListeners();
		// A null title means the screen came from createIntent with only an id, so the article's
		// fields are fetched.
		if (item.title == null) {
			loadNewsDetail(item.id);
		}
		ActivityStack.getInstance().add("NewsDetialActivity", this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page and event timing open here and close in onPause, so each visible stretch is counted
		// once.
		Analytics.onPageStart(this, "NewDetialActivity");
		Analytics.onEventStart(this, "XNews", "新闻");
	}
	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onEventEnd(this, "XNews", "新闻");
		Analytics.onPageEnd(this, "NewDetialActivity");

	}
	private void bindListeners() {
		addCommentText.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		commentCountButton.setOnClickListener(this);
		findViewById(R.id.ivBack).setOnClickListener(this);
		commentBgLayout.setOnClickListener(this);
		confirmCommentButton.setOnClickListener(this);
		findViewById(R.id.ivAddCommentCancel).setOnClickListener(this);
		confirmCommentButton.setClickable(false);
		commentEditText.addTextChangedListener(commentTextWatcher);
		// Returns true for every hit type, so a long press on the page is consumed after its kind
		// is logged.
		webView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				WebView.HitTestResult result = ((WebView) view).getHitTestResult();
				switch (result.getType()) {
				case WebView.HitTestResult.ANCHOR_TYPE:
				case WebView.HitTestResult.SRC_ANCHOR_TYPE:
					// 点击的是链接
					AppUtils.log("NewsDetialActivity", "点击的是链接");
					break;
				case WebView.HitTestResult.IMAGE_TYPE:
				case WebView.HitTestResult.IMAGE_ANCHOR_TYPE:
				case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
					// 点击的是图片
					AppUtils.log("NewsDetialActivity", "点击的是图片");
					break;
				case WebView.HitTestResult.UNKNOWN_TYPE:
				case WebView.HitTestResult.PHONE_TYPE:
				case WebView.HitTestResult.EMAIL_TYPE:
				default:
					// 点击的是空白处
					AppUtils.log("NewsDetialActivity", "点击的空白处");
					break;
				}
				return true;

			}
		});
	}

	/**
	 * The "mUrl" and "item" keys are the ones readIntentExtras reads back. The item travels as a
	 * Serializable extra.
	 */
	public static Intent createIntentWithItem(Context context, String url,
			TravelNewDataItem item) {
		Intent createIntent = new Intent(context, NewsDetialActivity.class);
		createIntent.putExtra("mUrl", url);
		createIntent.putExtra("item", item);
		return createIntent;
	}

	/**
	 * A news page opened from an app link, which names only the page (url) and its id.
	 */
	public static Intent createIntent(Context context, String url, String newsId) {
		// An item with only its id set has a null title, so onCreate fetches the rest.
		TravelNewDataItem item = new TravelNewDataItem();
		item.id = newsId;
		return createIntentWithItem(context, url, item);
	}

	private void initWidgets() {
		commentPanel = new CommentPanelController(false);
		setupShareButton();
		setupWebView();
		// Built after setupWebView and before any request. Its messages appear in alertLayout.
		requestManager = new LoadingDialog(this, "");
		requestManager.setAlertLayout(alertLayout);

	}

	private void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {

		// The page-loading dialog, dismissed by the client's onPageFinished.
		loadingDialog = AppUtils.createProgressDialog(this, "");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setBlockNetworkImage(true);
		// The WebView's default user agent is passed through AppUtils.getUserAgent before being
		// set back.
		webView.getSettings().setUserAgentString(
				AppUtils.getUserAgent(getApplicationContext(), webView.getSettings()
						.getUserAgentString()));

		// A cached copy is used whenever one exists, even an expired one, and the network is used
		// otherwise.
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.setWebViewClient(new MyWebViewClient(this));
		// This starts the load, so newsUrl must already be read from the intent.
		WebviewInstrumentation.loadUrl(webView, newsUrl);
	}

	private void loadNewsDetail(String id) {
		// For id "42" the new screen will show HOST + "/blog/42", while the request itself goes to
		// the news-detail API with newsID=42.
		newsDetailUrl = ApiUrls.HOST + "/blog/" + id;
		newsId = id;
		requestManager.setShowLoading(true);
		Map<String, String> param = new HashMap<String, String>();
		param.put("newsID", id);
		requestManager.request(ApiUrls.HOST
				+ ApiUrls.NEWS_DETAIL, param,
				newsInfoCallback, true, false);

	}

	/**
	 * Opens a second copy of this activity on top of the current one.
	 */
	private void startDetailActivity(TravelNewDataItem item) {
		AppUtils.launch(this, createIntentWithItem(NewsDetialActivity.this,
				newsDetailUrl, item));
	}

	private void setupShareButton() {
		initCommentCount();
		shareButton.setVisibility(View.VISIBLE);

	}

	private void initCommentCount() {
		updateCommentCount();
	}

	/**
	 * A null or empty count becomes "0" before it is shown, which also lets incrementCommentCount
	 * parse it.
	 */
	private void updateCommentCount() {
		String rCount = item.rCount;
		commentCountButton.setVisibility(View.VISIBLE);
		if (TextUtils.isEmpty(rCount)) {
			item.rCount = "0";
		}
		commentCountButton.setText(String.format(
				getResources().getString(R.string.new_comment_count)
						.toString(), item.rCount));
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back first walks the WebView history, then closes an open comment panel and its
		// keyboard, and only then finishes with a result.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				if (!commentPanel.isHidden()) {
					commentPanel.hide(commentBgLayout, commentPanelLayout,
							null, false);
					AppUtils.hideSoftInput(this, commentEditText);
				} else {
					// The result must be set before finishing so the caller receives the count.
					finishWithResult();
					AppUtils.finishActivity(this);
				}
			}
			result = true;
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	private void findViews() {
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);
		webView = (WebView) findViewById(R.id.wvNewDetial);
		addCommentText = (TextView) findViewById(R.id.tvAddComment);
		shareButton = (Button) findViewById(R.id.btnShare);
		commentCountButton = (Button) findViewById(R.id.btnTitleRight);
		commentPanelLayout = (RelativeLayout) findViewById(R.id.rlWidgetComment);
		commentBgLayout = (RelativeLayout) findViewById(R.id.rlBgComment);
		confirmCommentButton = (ImageView) findViewById(R.id.ivAddCommentComfirm);
		commentEditText = (EditText) findViewById(R.id.etAddComment);

	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			newsUrl = intent.getStringExtra("mUrl");
			newsUrl = AppUtils.formatUrl(newsUrl);
			item = (TravelNewDataItem) intent
					.getSerializableExtra("item");
			iconBytes = intent.getByteArrayExtra("bmp");
			AppUtils.log("NewsDetialActivity", "bmpIcon = " + iconBytes);
		}
	}

	/**
	 * Opening the panel raises the keyboard once its show callback finishes. Closing only happens
	 * when the controller says the panel is not hidden.
	 */
	private void toggleCommentPanel() {
		if (!commentPanel.isShowing()) {
			commentPanel.show(commentBgLayout, commentPanelLayout, false,
					new CommentPanelController.FilterCallback() {

						@Override
						public void onFinish() {
							AppUtils.showSoftInput(
									NewsDetialActivity.this, commentEditText);
						}
					});
		} else {
			if (!commentPanel.isHidden()) {
				commentPanel.hide(commentBgLayout, commentPanelLayout, null,
						false);
				AppUtils.hideSoftInput(this, commentEditText);
			}
		}
	}

	/**
	 * Gives the caller the current comment count and whether a comment was posted here.
	 */
	private void finishWithResult() {
		Intent data = new Intent();
		data.putExtra("count", item.rCount);
		data.putExtra("comment_success", commentSuccess);
		setResult(RESULT_OK, data);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results come from the comment list launched with request 0. Its count replaces rCount,
		// and a missing count is shown as "0".
		if (resultCode == RESULT_OK) {
			if (data != null) {
				String count = data.getStringExtra("count");
				item.rCount = count;
				updateCommentCount();
			}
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
			toggleCommentPanel();
			break;
		case R.id.ivAddCommentCancel:
			toggleCommentPanel();
			break;
		case R.id.ivAddCommentComfirm:
			submitComment();
			break;
		case R.id.tvAddComment:
			// Without a logged-in user, the login screen opens with type 1000 instead of the
			// panel.
			if (UserSession.loginUser != null) {
				toggleCommentPanel();
			} else {
				AppUtils.launch(this, LoginActivity
						.createIntentWithType(this, 1000));
			}
			break;
		case R.id.btnShare:
			String title = item.title;
			String content = item.summary;
			String targetUrl = newsUrl;
			ShareHelper.share(this, title, content, item.imgPath,
					targetUrl);
			break;
		case R.id.btnTitleRight:
			// Launched with request code 0, whose result onActivityResult reads.
			commentsIntent = NewsCommentsActivity
					.createIntent(this, item);
			AppUtils.launchForResult(this, commentsIntent, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Every outcome ends in resetCommentState, so the loading dialog is dismissed and the comment
	 * panel is toggled even on failure.
	 */
	private HttpRequest.HttpCallback commentCallback = new HttpRequest.HttpCallback() {

		@Override
		public void onNetworkError() {
			resetCommentState();
		}

		@Override
		public void onErrorCode(int code) {
			ToastUtils2.showErrorMessage(NewsDetialActivity.this,
					code + "", alertLayout);
			resetCommentState();
		}

		@Override
		public void onRequestFailed(int code) {
			resetCommentState();
		}

		@Override
		public void onSuccess(String result) {
			// The server reports success with status "1". Any other value shows a comment error.
			if (AppUtils.getJsonValue(result, "status").equals("1")) {
				ToastUtils2.showSuccess(NewsDetialActivity.this,
						R.string.new_detial_add_comment_successed, alertLayout);
				commentSuccess = true;
				commentEditText.setText("");
				incrementCommentCount();
			} else {
				ToastUtils2.showError(NewsDetialActivity.this,
						R.string.error_comment, alertLayout);
			}
			resetCommentState();
		}

		@Override
		public void onException(Exception e) {
			resetCommentState();
		}

	};

	private void submitComment() {
		if (UserSession.loginUser != null) {
			String content = commentEditText.getText().toString();

			// An empty comment is rejected before any request is made.
			if (!TextUtils.isEmpty(content)) {
				Map<String, String> param = new HashMap<String, String>();
				param.put("newsID", item.id);
				param.put("uid", "" + UserSession.loginUser.uid);
				param.put("review", content);
				Analytics.onEvent(this, "XNewsA", "评论D");
				requestManager.request(
						ApiUrls.HOST + ApiUrls.ADD_COMMENT,
						param, commentCallback, true, false);
			} else {
				ToastUtils2.showError(this, R.string.error_comment_content_empty,
						alertLayout);
			}
		} else {
			ToastUtils2.showError(this, R.string.control_logout_warn, alertLayout);
		}
	}

	private void incrementCommentCount() {
		// rCount is a numeric string here once updateCommentCount has run, so "5" becomes "6".
		// Non-numeric text would make parseInt throw.
		int originCountNumber = Integer.parseInt(item.rCount);
		int countNumber = originCountNumber + 1;
		item.rCount = "" + countNumber;
		updateCommentCount();
	}

	/**
	 * Dismisses the request dialog, and the toggle closes the comment panel while it is open.
	 */
	private void resetCommentState() {
		requestManager.dismiss();
		toggleCommentPanel();
	}

}
