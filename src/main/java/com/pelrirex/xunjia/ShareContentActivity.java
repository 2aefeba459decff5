/*
 * Lets the user edit a share text, post it through one of two Weibo SDKs and, for a logged-in user
 * sharing news, report the share to the app's server before closing. createIntent packs the extras
 * that initParams reads back under the same keys, and initData then pre-fills the editor by share
 * type and titles the screen by shareTo. A confirm tap goes through onShareConfirm to shareToSina,
 * whose result comes back on weiboCallback, or to shareToTencent, whose result comes back on
 * onResult. Both success paths can call reportShareSuccess, whose shareResultCallback closes the
 * screen on success and re-enables the confirm button on any error.
 */
package com.pelrirex.xunjia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.TravelNewDataItem;
import com.pelrirex.xunjia.model.other.ShareSuccessed;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.util.http.HttpCallbacks;
import com.pelrirex.xunjia.common.frame.http.HttpRequester;
import com.pelrirex.xunjia.wxapi.WXEntryActivity;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;
import com.weibo.sdk.android.f;
import com.weibo.sdk.android.net.c;
import com.xinxin.tool.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class ShareContentActivity extends BaseActivity implements View.OnClickListener, HttpCallback {

	/**
	 * Preset text from the "content_long" extra, shown unchanged for APP and XIANLU shares.
	 */
	private String shareContent;

	private String shareUrl;

	private TravelNewDataItem newsItem;

	/**
	 * Chooses how fillShareContent pre-fills the editor and whether a success is reported to the
	 * server, which happens only for NEWS.
	 */
	private WXEntryActivity.ShareType shareType;

	private EditText etShareContent;

	private TextView tvShareState;

	private TextView tvTitle;

	/**
	 * Target from the "share_to" extra: 0 takes the shareToSina path and 1 takes shareToTencent.
	 * It is 0 when the extra is absent, and any other value leaves the title unset and makes
	 * confirm do nothing.
	 */
	private int shareTo;

	private HttpRequester shareRequestManager;

	private LinearLayout llShareConfirm;

	private LinearLayout llAlert;

	/**
	 * Built in initWeiboApi; shareToSina hands the text and weiboCallback to it.
	 */
	private com.weibo.sdk.android.a.a_2 weiboShareApi;

	/**
	 * Reloaded from the saved "ACCESS_TOKEN" value each time shareToTencent runs.
	 */
	private String accessToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_share_content);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Needs findViews to have run, since it writes tvTitle, and shareToSina relies on
	 * weiboShareApi being built here.
	 */
	private void initWeiboApi() {
		weiboShareApi = new com.weibo.sdk.android.a.a_2(com.weibo.sdk.android.b.a_2.a(this));
		if (shareTo == 0) {
			tvTitle.setText(R.string.share_weibo_title);
		} else if (shareTo == 1) {
			tvTitle.setText(R.string.share_tencent_title);
		}
	}

	private void fillShareContent() {
		// Needs shareType from initParams and etShareContent from findViews; a null shareType
		// matches no branch and leaves the editor empty.
		if (shareType == WXEntryActivity.ShareType.APP) {
			etShareContent.setText(shareContent);
		} else if (shareType == WXEntryActivity.ShareType.NEWS) {
			// The news title and the link fill the two format arguments of
			// share_news_content_weibo, in that order; newsItem must be non-null here.
			Object[] objs = { newsItem.title, shareUrl };
			String newsContent = String.format(getResources().getString(R.string.share_news_content_weibo).toString(), objs);
			etShareContent.setText(newsContent);

		} else if (shareType == WXEntryActivity.ShareType.BUSI) {
			// 商家类型不预填内容

		} else if (shareType == WXEntryActivity.ShareType.XIANLU) {
			etShareContent.setText(shareContent);
		}
	}

	/**
	 * Every extra is stored under the key initParams reads back, so renaming one side breaks the
	 * other; item and type travel as Serializable extras.
	 */
	public static Intent createIntent(Context context, String mUrl, String content, TravelNewDataItem item, int share_to,
			WXEntryActivity.ShareType type) {
		Intent intent = new Intent(context, ShareContentActivity.class);
		intent.putExtra("mUrl", mUrl);
		intent.putExtra("item", item);
		intent.putExtra("content_long", content);
		intent.putExtra("share_to", share_to);
		intent.putExtra("share_type", type);
		return intent;
	}

	private void shareToSina(final String content) {

		// The new label and a non-clickable confirm row keep a second tap from posting the same
		// text again while weiboCallback is pending; restoreShareButton undoes both.
		tvShareState.setText(R.string.sharing);
		llShareConfirm.setClickable(false);
		// The text is passed with two empty strings, and the outcome arrives on one of
		// weiboCallback's two a overloads.
		weiboShareApi.a(content, "", "", weiboCallback);
	}

	private c weiboCallback = new c() {

		@Override
		public void a(String result) {

			// Posting to the UI thread lets this callback touch views and finish the screen,
			// whatever thread calls it.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// Only a logged-in user sharing NEWS is reported, because reportShareSuccess
					// reads loginUser.uid and newsItem.id; in that case the screen closes from
					// shareResultCallback instead of here.
					if (AppConfig.loginUser != null && shareType == WXEntryActivity.ShareType.NEWS) {
						reportShareSuccess(ShareSuccessed.SharePlatform.SinaWeibo.getId(),
								ShareSuccessed.ShareContentType.News.getId(), -1, newsItem.id);

					} else {
						finish();
						Toast.makeText(ShareContentActivity.this, R.string.share_success, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		@Override
		public void a(final f error) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Re-enables confirm so the user can retry, and shows the error's own message.
					restoreShareButton();
					Toast.makeText(ShareContentActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
				}
			});
		}

	};

	/**
	 * Shared by every failure path so the row disabled in shareToSina can be tapped again.
	 */
	private void restoreShareButton() {
		tvShareState.setText(R.string.share_comfirm);
		llShareConfirm.setClickable(true);
	}

	/**
	 * Builds form fields and posts them with shareResultCallback; a subType of -1 and an empty or
	 * null newsId drop those fields. For example, a news share with newsId "n1" sends uid,
	 * targetSNS, eventType and newsId but no subType.
	 */
	private void reportShareSuccess(int targetSns, int eventType, int subType, String newsId) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", AppConfig.loginUser.uid);
		params.put("targetSNS", targetSns + "");
		params.put("eventType", eventType + "");
		if (subType != -1) {
			params.put("subType", subType + "");
		}
		if (!TextUtils.isEmpty(newsId)) {
			params.put("newsId", newsId + "");
		}
		String url = ApiUrls.onApiHost("http://www.travel-share.example/appsoft.php/appsoft/api/share_successed?d=android&ver=3.6&sign=");
		shareRequestManager.postRequest(url, params, shareResultCallback, true, false);
	}

	private HttpCallbacks.HttpCallback2 shareResultCallback = new HttpCallbacks.HttpCallback2() {
		@Override
		public void responseError(int errcode) {
			AppUtils.logDebug("ShareContentActivity", "responseError" + errcode);
			restoreShareButton();
		}

		@Override
		public void responseSuccessed(String result) {
			ShareSuccessed shareSuccessed = AppUtils.parseJson(result, ShareSuccessed.class);
			AppUtils.logDebug("ShareContentActivity", "shareSuccessed = " + shareSuccessed.msg);
			finish();
			// An empty server msg falls back to the generic errcode_success text; otherwise the
			// server's own msg is shown.
			if (TextUtils.isEmpty(shareSuccessed.msg)) {
				Toast.makeText(ShareContentActivity.this, R.string.errcode_success, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ShareContentActivity.this, shareSuccessed.msg, Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		public void resolveDataError(Exception e) {
			AppUtils.logDebug("ShareContentActivity", "resolveDataError");
			restoreShareButton();
		}

		@Override
		public void serviceError(int code) {
			AppUtils.logDebug("ShareContentActivity", "serviceError()");
			restoreShareButton();
		}

		@Override
		public void noNetWorkError() {
			AppUtils.logDebug("ShareContentActivity", "noNetWorkError");
			restoreShareButton();
		}
	};

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is consumed so finishWithAnim closes the screen instead of the default back
		// handling; other keys go to the superclass.
		boolean consumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppUtils.finishWithAnim(this);
			consumed = true;
		} else {
			consumed = super.onKeyUp(keyCode, event);
		}
		return consumed;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llShareConfirm:
			// Confirm uses the shareTo chosen when the screen was launched.
			onShareConfirm(shareTo);
			break;
		case R.id.ivBack:
			AppUtils.finishWithAnim(this);
			break;
		}
	}

	private void authorizeTencent() {
		// APP_KEY must parse as a long, or Long.valueOf throws NumberFormatException; the secret
		// comes from the same config.
		long appid = Long.valueOf(Util.getConfig().getProperty("APP_KEY"));
		final String secret = Util.getConfig().getProperty("APP_KEY_SEC");
		registerTencentAuth(appid, secret);
	}

	private void registerTencentAuth(long appid, String secretKey) {
		final Context context = this.getApplicationContext();
		OnAuthListener listener = new OnAuthListener() {

			@Override
			public void onWeiboVersionMisMatch() {
				// A version mismatch and a missing Weibo app both fall back to the Authorize
				// activity.
				Intent i = new Intent(ShareContentActivity.this, Authorize.class);
				startActivity(i);
			}

			@Override
			public void onWeiBoNotInstalled() {
				Intent i = new Intent(ShareContentActivity.this, Authorize.class);
				startActivity(i);
			}

			@Override
			public void onAuthPassed(String name, WeiboToken token) {

				// The token is saved under "ACCESS_TOKEN", the key shareToTencent reads, so the
				// next confirm tap posts instead of authorizing again; the refresh token is stored
				// blank.
				Util.saveSharePersistent(context, "ACCESS_TOKEN", token.accessToken);
				Util.saveSharePersistent(context, "EXPIRES_IN", String.valueOf(token.expiresIn));

				Util.saveSharePersistent(context, "OPEN_ID", token.openID);
				Util.saveSharePersistent(context, "REFRESH_TOKEN", "");
				Util.saveSharePersistent(context, "CLIENT_ID", Util.getConfig().getProperty("APP_KEY"));

				// Authorization time is stored in whole seconds, so 5,250 ms is saved as "5".
				Util.saveSharePersistent(context, "AUTHORIZETIME", String.valueOf(System.currentTimeMillis() / 1000L));

			}

			@Override
			public void onAuthFail(int result, String err) {

			}
		};

		// The listener is registered before auth starts, so its callbacks are in place when auth
		// reports back.
		AuthHelper.register(this, appid, secretKey, listener);
		AuthHelper.auth(this, "");
	}

	private void onShareConfirm(int shareTo) {
		String content = etShareContent.getText().toString();
		// Empty text shows an alert in llAlert and sends nothing.
		if (TextUtils.isEmpty(content)) {
			AlertUtil.showAlert(this, R.string.error_share_empty, llAlert);
		} else {
			switch (shareTo) {
			case 0:
				shareToSina(content);
				break;
			case 1:
				shareToTencent(content);
			default:
				break;
			}
		}
	}

	private void shareToTencent(String content) {
		accessToken = Util.getSharePersistent(this.getApplicationContext(), "ACCESS_TOKEN");
		// An empty saved token triggers authorization only. The text is not posted, and the user
		// must confirm again after onAuthPassed has saved a token.
		if (TextUtils.isEmpty(accessToken)) {
			authorizeTencent();
		} else {
			AccountModel mAccount = new AccountModel(accessToken);
			String pic = null;
			WeiboAPI weiboAPI = new WeiboAPI(mAccount);
			// The result returns through onResult because this activity is passed as the callback;
			// pic stays null and the coordinates are zero.
			weiboAPI.addWeibo(this, content, "json", 0.0, 0.0, 0, 0, this, pic, 4);
		}
	}

	@Override
	protected void onResume() {
		// Page start and end are logged under the same name in onResume and onPause.
		Analytics.onPageStart(this, "ShareContentActivity");
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Analytics.onPageEnd(this, "ShareContentActivity");
		super.onPause();
	}

	@Override
	public void onResult(Object object) {
		// A null result is ignored. An expired token and any other failure show the result's error
		// message in llAlert, and success follows the same report-or-finish split as
		// weiboCallback.
		if (object != null) {
			if (((ModelResult) object).isExpires()) {
				AlertUtil.showAlertMessage(this, ((ModelResult) object).getError_message(), llAlert);
			} else if (((ModelResult) object).isSuccess()) {
				if (AppConfig.loginUser != null && shareType == WXEntryActivity.ShareType.NEWS) {
					reportShareSuccess(ShareSuccessed.SharePlatform.TencentWeibo.getId(),
							ShareSuccessed.ShareContentType.News.getId(), -1, newsItem.id);
				} else {
					Toast.makeText(getApplicationContext(), R.string.share_success, Toast.LENGTH_SHORT).show();
					finish();
				}
			} else {

				AlertUtil.showAlertMessage(this, ((ModelResult) object).getError_message(), llAlert);
			}
		}
	}

	@Override
	public void initParams() {
		Intent intent = getIntent();
		// Without an intent every field stays null or zero, so shareTo is 0 and shareType matches
		// no case.
		if (intent != null) {
			shareType = (WXEntryActivity.ShareType) intent.getSerializableExtra("share_type");
			shareUrl = intent.getStringExtra("mUrl");
			shareTo = intent.getIntExtra("share_to", 0);
			newsItem = (TravelNewDataItem) intent.getSerializableExtra("item");
			shareContent = intent.getStringExtra("content_long");
		}
	}

	@Override
	public void findViews() {
		etShareContent = (EditText) this.findViewById(R.id.etShareContent);
		tvShareState = (TextView) this.findViewById(R.id.tvShareState);
		tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		llShareConfirm = (LinearLayout) this.findViewById(R.id.llShareConfirm);
		llAlert = (LinearLayout) this.findViewById(R.id.llAlert);
	}

	@Override
	public void initData() {
		// The requester must exist before any report is sent; fillShareContent and initWeiboApi
		// then rely on the views and extras set earlier.
		shareRequestManager = new HttpRequester(this);
		fillShareContent();
		initWeiboApi();
	}

	@Override
	public void initListeners() {
		// Both the confirm row and the back icon route through onClick.
		findViewById(R.id.llShareConfirm).setOnClickListener(this);
		findViewById(R.id.ivBack).setOnClickListener(this);
	}

}
