/*
 * Shows one news article in a WebView and lets a logged-in user post a comment, share the article
 * or open its comment list. The intent extras read at creation (page address, news item and
 * optional icon bytes) drive the page load, the count on the title button and the share payload. A
 * link inside the page that carries a newsid parameter starts a news-info request. Its callback
 * builds a new item, loads its image into bytes when it has one, and starts another instance of
 * this screen through newIntent. Comments are posted through the shared HttpRequester, which
 * updates the in-memory count that returnResult hands back to the caller.
 */
package com.pelrirex.xunjia.activity.news;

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
import com.pelrirex.xunjia.account.LoginActivity;
import com.pelrirex.xunjia.callback.BitmapCallback;
import com.pelrirex.xunjia.model.news.NewInfo;
import com.pelrirex.xunjia.model.news.TravelNewDataItem;
import com.pelrirex.xunjia.util.ActivityRegistry;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.FilterPanel;
import com.pelrirex.xunjia.util.ImageLoader;
import com.pelrirex.xunjia.util.http.HttpCallbacks;
import com.pelrirex.xunjia.util.http.HttpRequester;
import com.pelrirex.xunjia.wxapi.WXEntryActivity;

import java.util.HashMap;
import java.util.Map;

public class NewsDetialActivity extends Activity implements View.OnClickListener {

	private WebView webView;
	private Button commentCountButton;
	private TravelNewDataItem newsItem;
	/**
	 * Address handed to the next detail screen; loadNewsInfo sets it from the linked news id, and
	 * it stays empty until a link has been followed.
	 */
	protected String shareUrl = "";
	private HttpRequester requestHelper;
	private String url;
	private Button shareButton;
	private TextView addCommentText;
	private EditText commentEdit;
	private ImageView confirmCommentView;
	private FilterPanel commentPanel;
	private RelativeLayout commentWidget;
	private RelativeLayout commentBackground;
	private LinearLayout alertLayout;
	/**
	 * Optional image bytes from the "bmp" extra, passed on to the share intent; null when the
	 * launching code supplied none.
	 */
	private byte[] iconBytes;
	private AlertDialog progressDialog;
	private Intent launchIntent;
	/**
	 * Keeps the confirm icon clickable only while the comment box holds at least one character;
	 * setListeners starts it unclickable, so an empty box cannot be submitted by a tap.
	 */
	private TextWatcher commentTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() > 0) {
				confirmCommentView.setClickable(true);
			} else {
				confirmCommentView.setClickable(false);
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
	/**
	 * Id of the news most recently requested by loadNewsInfo; newsInfoCallback copies it into the
	 * item it builds instead of reading an id from the response.
	 */
	private String newsId = "";
	/**
	 * Handles the loadNewsInfo response: parses it into NewInfo, copies the count, image path,
	 * title and summary into a fresh item, and opens a detail screen for it. When an image path is
	 * present, the screen opens only after the bitmap loads, so the share icon bytes travel with
	 * it; otherwise it opens at once with no bytes.
	 */
	private HttpCallbacks.HttpCallback2 newsInfoCallback = new HttpCallbacks.HttpCallback2() {
		@Override
		public void onSuccess(String responseMsgString) {
			AppUtils.logDebug(TAG, "response_json_string = " + responseMsgString);
			NewInfo info = (NewInfo) AppUtils.parseJson(responseMsgString, NewInfo.class);
			final TravelNewDataItem item = new TravelNewDataItem();
			item.rCount = info.data.rCount;
			item.imgPath = info.data.imgPath;
			item.title = info.data.title;
			item.summary = info.data.summary;
			item.id = newsId;
			if (!TextUtils.isEmpty(info.data.imgPath)) {
				ImageLoader.loadBitmap(info.data.imgPath, new BitmapCallback() {
					@Override
					public void onLoaded(Bitmap bmp) {
						AppUtils.logDebug(TAG, "bmp = " + bmp);
						byte[] bytes = ImageLoader.toBytes(bmp);
						openNewsDetail(item, bytes);
					}
				});
			} else {
				openNewsDetail(item, null);
			}
		}

		@Override
		public void onNetworkError(int code) {
			requestHelper.hideProgress();
		}

		@Override
		public void onErrorCode(int errorCode) {
			// Only error code -2 shows the news-info warning, but every failure path hides the
			// progress indicator.
			if (errorCode == -2)
				AlertUtil.showWarning(NewsDetialActivity.this,
						R.string.error_get_new_info, alertLayout);
			requestHelper.hideProgress();
		}

		@Override
		public void onException(Exception e) {
			requestHelper.hideProgress();
		}

		@Override
		public void onFinish() {
			requestHelper.hideProgress();
		}
	};

	private static final String TAG = "NewsDetialActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: views must be found before initComponents, which reads newsItem from
		// readIntentExtras and uses the buttons and web view, and setListeners needs all of them.
		setContentView(R.layout.activity_new_detial);
		super.onCreate(savedInstanceState);
		readIntentExtras();
		findViews();
		initComponents();
		setListeners();
		ActivityRegistry.getInstance().register("NewsDetialActivity", this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onPageStart(this,"NewDetialActivity");
		Analytics.onEventBegin(NewsDetialActivity.this, "XNews", "新闻");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onEventEnd(NewsDetialActivity.this, "XNews", "新闻");
		Analytics.onPageEnd(this,"NewDetialActivity");
	}

	private void setListeners() {
		addCommentText.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		commentCountButton.setOnClickListener(this);
		findViewById(R.id.ivBack).setOnClickListener(this);
		commentBackground.setOnClickListener(this);
		confirmCommentView.setOnClickListener(this);
		findViewById(R.id.ivAddCommentCancel).setOnClickListener(this);
		// Starts disabled; commentTextWatcher enables it once text is typed.
		confirmCommentView.setClickable(false);
		commentEdit.addTextChangedListener(commentTextWatcher);
		// Every long press is consumed by returning true, so the WebView's own long-press handling
		// never runs; the hit type is only logged.
		webView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				WebView.HitTestResult result = webView.getHitTestResult();
				switch (result.getType()) {
				case WebView.HitTestResult.ANCHOR_TYPE:
				case WebView.HitTestResult.SRC_ANCHOR_TYPE:
					AppUtils.logDebug(TAG, "点击的是链接");
					break;
				case WebView.HitTestResult.IMAGE_TYPE:
				case WebView.HitTestResult.IMAGE_ANCHOR_TYPE:
				case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
					AppUtils.logDebug(TAG, "点击的是图片");
					break;
				default:
					AppUtils.logDebug(TAG, "点击的空白处");
				}
				return true;
			}
		});
	}

	/**
	 * Builds the launch intent under the keys that readIntentExtras reads back: "mUrl", "item"
	 * (read as a Serializable) and, only when non-null, "bmp".
	 */
	public static Intent newIntent(Context c, String url,
			TravelNewDataItem item, byte[] bs) {
		Intent intent = new Intent(c, NewsDetialActivity.class);
		intent.putExtra("mUrl", url);
		intent.putExtra("item", item);
		AppUtils.logDebug(TAG, "bmp = " + bs);
		if (bs != null)
			intent.putExtra("bmp", bs);
		return intent;
	}

	/**
	 * commentPanel is created here, and toggleCommentPanel and onKeyUp depend on it.
	 * showShareButton needs newsItem from readIntentExtras, because updateCommentCount reads its
	 * count.
	 */
	private void initComponents() {
		commentPanel = new FilterPanel(false);
		showShareButton();
		setupWebView();
		requestHelper = new HttpRequester(this, "");
		requestHelper.setAlertLayout(this.alertLayout);
	}

	private void dismissProgress() {
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {
		// The dialog created here is dismissed through dismissProgress once onPageFinished fires.
		progressDialog = AppUtils.createProgressDialog(this,"");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Network images stay blocked until onPageFinished lifts the block, so the page text loads
		// first.
		webView.getSettings().setBlockNetworkImage(true);
		// Serves a cached copy whenever one exists, even if stale, and goes to the network only on
		// a cache miss.
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Activity.setProgress takes 0 to 10000, so the WebView's 0 to 100 percentage is
				// scaled by 100; for example, 42 becomes 4200.
				setProgress(newProgress * 100);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				AlertUtil.showWarning(NewsDetialActivity.this, "Load Error because "
						+ description, webView);
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				AppUtils.logDebug(TAG, "url = " + url);
				webView.getSettings().setBlockNetworkImage(false);
				dismissProgress();
			}

			// A link that carries a newsid opens that news in a new detail screen.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean overrideUrlLoading;
				AppUtils.logDebug(TAG, "url = " + url);
				// Returning true keeps the WebView from loading the link itself and starts the
				// news-info request instead; links without the parameter fall back to the default
				// handling.
				String category = AppUtils.getUrlParam(url, "newsid");
				if (!TextUtils.isEmpty(category)) {
					loadNewsInfo(category);
					overrideUrlLoading = true;
				} else {
					overrideUrlLoading = super.shouldOverrideUrlLoading(view,
							url);
				}
				return overrideUrlLoading;
			}
		});
		// The load starts only after both clients are set, so the first page's progress and finish
		// callbacks reach them.
		webView.loadUrl(this.url + "?f=app");
	}

	/**
	 * The share address and id are recorded before posting because newsInfoCallback reads newsId
	 * and openNewsDetail reads shareUrl when the response arrives; a second link tapped before
	 * then overwrites both.
	 */
	private void loadNewsInfo(String newsId) {
		this.shareUrl = "http://m.news-portal.example/blog/" + newsId;
		this.newsId = newsId;
		requestHelper.showProgress(true);
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("newsID", newsId);
		requestHelper.post(
				"http://www.news-portal.example/appsoft.php/appsoft/api/get_news_info?d=android&ver=3.6&sign=",
				paramsMap, newsInfoCallback, true, false);
	}

	/**
	 * The new screen loads shareUrl, the article address built in loadNewsInfo, not the address of
	 * the link that was tapped.
	 */
	private void openNewsDetail(TravelNewDataItem item, byte[] bs) {
		Intent intent = newIntent(this, this.shareUrl, item, bs);
		requestHelper.hideProgress();
		AppUtils.startActivity(this, intent);
	}

	private void showShareButton() {
		refreshCommentCount();
		shareButton.setVisibility(View.VISIBLE);
	}

	private void refreshCommentCount() {
		updateCommentCount();
	}

	/**
	 * An empty or null count is stored back as "0" before formatting, so later increments and the
	 * returned result see a number. The string resource acts as a format with the count as its one
	 * argument.
	 */
	private void updateCommentCount() {
		String rCount = newsItem.rCount;
		commentCountButton.setVisibility(View.VISIBLE);
		if (TextUtils.isEmpty(rCount)) {
			newsItem.rCount = "0";
		}
		String format = String.format(getResources().getString(
				R.string.new_comment_count).toString(), newsItem.rCount);
		commentCountButton.setText(format);
	}

	/**
	 * Back is always consumed here. It first steps back in the web history, then closes an open
	 * comment panel along with the keyboard, and only then sets the result and finishes.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.webView.canGoBack()) {
				this.webView.goBack();
			} else {
				if (!commentPanel.isHidden()) {
					commentPanel.hide(commentBackground, commentWidget,
							null, false);
					AppUtils.hideSoftInput(this, commentEdit);
				} else {
					returnResult();
					AppUtils.finishActivity(this);
				}
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	private void findViews() {
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);
		webView = (WebView) findViewById(R.id.wvNewDetial);
		addCommentText = (TextView) findViewById(R.id.tvAddComment);
		shareButton = (Button) findViewById(R.id.btnShare);
		commentCountButton = (Button) findViewById(R.id.btnTitleRight);
		commentWidget = (RelativeLayout) findViewById(R.id.rlWidgetComment);
		commentBackground = (RelativeLayout) findViewById(R.id.rlBgComment);
		confirmCommentView = (ImageView) findViewById(R.id.ivAddCommentComfirm);
		commentEdit = (EditText) findViewById(R.id.etAddComment);
	}

	/**
	 * Fields stay null when an extra is missing; updateCommentCount dereferences newsItem during
	 * setup, so a launch must include the "item" extra, as newIntent does.
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			this.url = intent.getStringExtra("mUrl");
			this.newsItem = (TravelNewDataItem) intent
					.getSerializableExtra("item");
			this.iconBytes = intent.getByteArrayExtra("bmp");
			AppUtils.logDebug(TAG, "bmpIcon = " + iconBytes);
		}
	}

	/**
	 * Shows the panel when isShown is false and raises the keyboard in the opened callback;
	 * otherwise it hides the panel and keyboard, but only if isHidden is false.
	 */
	private void toggleCommentPanel() {
		if (!commentPanel.isShown()) {
			commentPanel.show(commentBackground, commentWidget,
					false, new FilterPanel.FilterPanelCallback() {
						@Override
						public void onOpened() {
							AppUtils.showSoftInput(NewsDetialActivity.this, commentEdit);
						}
					});
		} else {
			if (!commentPanel.isHidden()) {
				commentPanel.hide(commentBackground, commentWidget,
						null, false);
				AppUtils.hideSoftInput(this, commentEdit);
			}
		}
	}

	/**
	 * Reports the current count and whether a comment was posted on this screen. Both back paths
	 * call it before finishing, so the caller always receives it.
	 */
	private void returnResult() {
		Intent intent = new Intent();
		intent.putExtra("count", newsItem.rCount);
		intent.putExtra("comment_success", commentSuccess);
		setResult(RESULT_OK, intent);
	}

	/**
	 * Takes the count from the comments screen started by the title button and redraws the button;
	 * any OK result with data is accepted whatever its request code.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			String commentCount = data.getStringExtra("count");
			newsItem.rCount = commentCount;
			updateCommentCount();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnTitleRight:
			launchIntent = NewsCommentsActivity.newIntent(this, newsItem);
			AppUtils.startActivityForResult(NewsDetialActivity.this, launchIntent, 0);
			break;
		case R.id.btnShare:
			// Shares the page address from the intent, not shareUrl, together with the optional
			// icon bytes.
			launchIntent = WXEntryActivity.createShareIntent(this, this.url, newsItem, iconBytes,
					WXEntryActivity.ShareType.NEWS);
			startActivity(launchIntent);
			break;
		case R.id.tvAddComment:
			// Only a logged-in user gets the comment panel; otherwise the login screen is started.
			if (AppConfig.userInfo != null) {
				toggleCommentPanel();
			} else {
				AppUtils.startActivity(this, LoginActivity.newIntent(this, 1000));
			}
			break;
		case R.id.ivAddCommentComfirm:
			submitComment();
			break;
		case R.id.ivAddCommentCancel:
			toggleCommentPanel();
			break;
		case R.id.rlBgComment:
			toggleCommentPanel();
			break;
		case R.id.ivBack:
			returnResult();
			AppUtils.finishActivity(this);
			break;
		}
	}

	/**
	 * Set once a post succeeds and never reset, so returnResult reports true for the rest of this
	 * screen's life.
	 */
	private boolean commentSuccess = false;

	private void submitComment() {
		// Login and non-empty text are checked again before posting. The request carries the news
		// id, user id and text, and its outcome goes to commentCallback.
		if (AppConfig.userInfo != null) {
			String comment = commentEdit.getText().toString();
			if (!TextUtils.isEmpty(comment)) {
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("newsID", newsItem.id);
				paramsMap.put("uid", AppConfig.userInfo.uid + "");
				paramsMap.put("review", comment);
				Analytics.onEvent(this, "XNewsA", "评论D");
				requestHelper.post("http://www.news-portal.example/appsoft.php/appsoft/api/post_news_review?d=android&ver=3.6&sign=",
						paramsMap,commentCallback, true, false);
			} else {
				AlertUtil.showWarning(this,
						R.string.error_comment_content_empty, alertLayout);
			}
		} else {
			AlertUtil.showWarning(this, R.string.control_logout_warn, alertLayout);
		}
	}

	private HttpCallbacks.HttpCallback2 commentCallback = new HttpCallbacks.HttpCallback2() {

		@Override
		public void onSuccess(String responseMsgString) {
			// A "status" of "1" counts as success: the box is cleared and the local count is
			// raised by one without fetching it again.
			if (AppUtils.getJsonString(responseMsgString, "status").equals("1")) {
				AlertUtil.showInfo(NewsDetialActivity.this,
						R.string.new_detial_add_comment_successed, alertLayout);
				commentSuccess = true;
				commentEdit.setText("");
				increaseCommentCount();
			} else {
				AlertUtil.showWarning(NewsDetialActivity.this,
						R.string.error_comment, alertLayout);
			}
			finishCommentRequest();
		}

		@Override
		public void onNetworkError(int code) {
			finishCommentRequest();
		}

		@Override
		public void onErrorCode(int code) {
			AlertUtil.showWarning(NewsDetialActivity.this, code
					+ "", alertLayout);
			finishCommentRequest();
		}

		@Override
		public void onException(Exception e) {
			finishCommentRequest();
		}

		@Override
		public void onFinish() {
			finishCommentRequest();
		}

	};

	/**
	 * Expects rCount to hold a decimal integer, which updateCommentCount ensures for an empty
	 * value; for example, "7" becomes "8" and the button is redrawn.
	 */
	private void increaseCommentCount() {
		int i = Integer.parseInt(newsItem.rCount) + 1;
		newsItem.rCount = "" + i;
		updateCommentCount();
	}

	/**
	 * Hides the progress indicator and toggles the comment panel, which is open while a comment is
	 * being sent.
	 */
	private void finishCommentRequest() {
		requestHelper.hideProgress();
		toggleCommentPanel();
	}
}
