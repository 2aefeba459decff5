/*
 * Presents a bottom sheet of share targets for a ShareInfo and ShareChannel read from the
 * launching intent, sends the chosen share through the social SDK wrapper, SMS, clipboard or a
 * group-message screen, and turns the SDK callback into a result. The handler drives the panel:
 * message 0 slides it in after setup, and message 1 finishes with an immediate fade after
 * dismissal. The static handleShare* methods are the common result path: for CALLBACK they set the
 * ShareHelper flags and result 1002, and for other channels they send a result broadcast; every
 * path then closes the activity. The initParams, initViews, initData and initListeners steps must
 * run in that order, because later steps use fields that earlier ones set.
 */
package com.pelrirex.xunjia.common.frame.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelrirex.youmengsharelib.ShareInfo;
import com.pelrirex.youmengsharelib.SharePlatform;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.data.prefs.UserStore;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.message.PublishGroupMsgActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

public class SharePlatformActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Read from the intent in initParams and changed in place by onClick (empty content is filled
	 * and the URL appended), so edits carry over to later clicks on the same screen.
	 */
	private ShareInfo shareData;
	/**
	 * Chooses the result path, the analytics category and the SMS text; it is null when the intent
	 * has no share type, and then the non-CALLBACK branches apply.
	 */
	private ShareChannel shareType;
	private LinearLayout shareObjectLayout;
	private Button cancelButton;
	private LinearLayout copyLayout;
	private LinearLayout alertLayout;

	private static final String TARGET_SNS_NEWS = "targetSNS";

	/**
	 * The social SDK reports the outcome here; the result goes to the static handlers, using the
	 * share type this activity was started with.
	 */
	private SocializeListeners.SnsPostListener shareListener = new SocializeListeners.SnsPostListener() {
		@Override
		public void onStart() {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
			AppUtils.logInfo("SharePlatformActivity", "分享后--------------------");

			// The result for SMS is dropped here; SMS shares go through shareBySms, not the SDK.
			if (platform == SHARE_MEDIA.SMS) {
				// SMS results are not handled here
			} else if (SharePlatformActivity.this != null) {
				// Status 200 is handled as success and 40000 as cancel; any other code is handled
				// as a failure.
				if (stCode == 200) {
					AppUtils.logInfo("SharePlatformActivity", "分享成功---------stCode");
					handleShareSuccess(SharePlatformActivity.this, shareType);
				} else if (stCode == 40000) {
					AppUtils.logInfo("SharePlatformActivity", "分享取消---------stCode");
					handleShareCancel(SharePlatformActivity.this, shareType);
				} else {
					AppUtils.logInfo("SharePlatformActivity", "分享失败---------stCode");
					handleShareFailed(SharePlatformActivity.this, shareType);
				}
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					slideInContainer();
					break;
				case 1:
					finish();
					overridePendingTransition(R.anim.alpha_in_immediately, R.anim.alpha_out_immediately);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Each call sends the action string with the result code and a channel label, so listeners
	 * elsewhere in the app can react to the share.
	 */
	public static void sendShareResultBroadcast(Context context, int resultCode, String shareChannel) {
		Intent intent = new Intent("action_share_result");
		intent.putExtra("key_share_result", resultCode);
		intent.putExtra("key_share_platform", shareChannel);
		context.sendBroadcast(intent);
	}

	/**
	 * Shows the toast and then closes the activity; context must be an Activity on the CALLBACK
	 * path because of the cast.
	 */
	public static void handleShareSuccess(Context context, ShareChannel shareType) {
		Toast.makeText(context, R.string.share_success, Toast.LENGTH_SHORT).show();

		if (ShareChannel.CALLBACK == shareType) {
			ShareHelper.shareSucceeded = true;
			AppUtils.logDebug("SharePlatformActivity", "0803--------onShareSuccess--------isShareSucessed = true");
			((Activity) context).setResult(1002);
			closeActivity(context);
		} else {
			// The news share event is reported only for a logged-in user, because reportShareEvent
			// reads the uid from UserSession.userInfo.
			if (UserSession.userInfo != null && ShareChannel.NEWS == shareType) {
				reportShareEvent(context, UserStore.getNewsSns(context), 2, -1, UserStore.getNewsId(context));
			}

			// The broadcast carries result code 1 and a fixed channel label, not the share type
			// name.
			sendShareResultBroadcast(context, 1, "dddd");

			closeActivity(context);
		}
	}

	/**
	 * Finishes the context only when it is an Activity; a plain Context is left alone.
	 */
	public static void closeActivity(Context context) {
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
		if (context instanceof FragmentActivity) {
			((FragmentActivity) context).finish();
		}
	}

	/**
	 * On cancel, CALLBACK also clears sharePending, so ShareHelper no longer waits for a result.
	 */
	public static void handleShareCancel(Context context, ShareChannel shareType) {
		Toast.makeText(context, R.string.errcode_cancel, Toast.LENGTH_SHORT).show();

		if (ShareChannel.CALLBACK == shareType) {
			ShareHelper.shareSucceeded = false;
			ShareHelper.sharePending = false;
			AppUtils.logDebug("SharePlatformActivity", "0803--------onShareCancel--------isShareSucessed = false");
			((Activity) context).setResult(1002);
			closeActivity(context);
		} else {
			sendShareResultBroadcast(context, 1, "dddd");
			closeActivity(context);
		}
	}

	public static void handleShareFailed(Context context, ShareChannel shareType) {
		Toast.makeText(context, R.string.share_failed, Toast.LENGTH_SHORT).show();

		if (ShareChannel.CALLBACK == shareType) {
			ShareHelper.shareSucceeded = false;
			AppUtils.logDebug("SharePlatformActivity", "0803--------onShareFailed--------isShareSucessed = false");
			((Activity) context).setResult(1002);
			closeActivity(context);
		} else {
			// The channel name goes into the broadcast only when a share type exists; with none,
			// the activity closes without a broadcast.
			if (shareType != null) {
				sendShareResultBroadcast(context, 1, shareType.name());
			}
			closeActivity(context);
		}

	}

	/**
	 * Same flow as cancel, but with the deny toast.
	 */
	public static void handleShareDenied(Context context, ShareChannel shareType) {
		Toast.makeText(context, R.string.errcode_deny, Toast.LENGTH_SHORT).show();

		if (ShareChannel.CALLBACK == shareType) {
			ShareHelper.shareSucceeded = false;
			ShareHelper.sharePending = false;
			AppUtils.logDebug("SharePlatformActivity", "0803--------onShareDenied--------isShareSucessed = false");
			((Activity) context).setResult(1002);
			closeActivity(context);
		} else {
			sendShareResultBroadcast(context, 1, "dddd");
			closeActivity(context);
		}
	}

	/**
	 * Builds the POST body for the share event. A subType of -1 or an empty newsId leaves that key
	 * out. For example, the call from handleShareSuccess sends uid, targetSNS, eventType "2" and
	 * newsId only if one is stored. The post runs only when context is an Activity, because
	 * LoadingDialog needs one.
	 */
	private static void reportShareEvent(Context context, int targetSns, int eventType, int subType,
	                                     String newsId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", UserSession.userInfo.uid);
		params.put(TARGET_SNS_NEWS, "" + targetSns);
		params.put("eventType", "" + eventType);

		if (subType != -1) {
			params.put("subType", "" + subType);
		}

		if (!TextUtils.isEmpty(newsId)) {
			params.put("newsId", newsId);
		}

		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			new LoadingDialog(activity).post(ApiUrls.SHARE_EVENT_URL, params, null, true, false);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_share);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the SDK authorization result to the matching SSO handler; a request code with no
		// handler is ignored.
		UMSocialService ums = UMServiceFactory.getUMSocialService("com.umeng.share");
		UMSsoHandler ssoHandler = ums.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	// 添加复制内容入口
	private void showCopyEntry() {
		(findViewById(R.id.ivShareCopyIcon)).setVisibility(View.VISIBLE);
		(findViewById(R.id.tvShareCopyTitle)).setVisibility(View.VISIBLE);
		// copyLayout is set in initViews, so this must run after it.
		copyLayout.setOnClickListener(this);
	}

	private void slideInContainer() {
		// Moves the panel up from one panel height below to its final place over 400 ms;
		// setFillAfter keeps it at the end position. The height is read now, so the 100 ms delay
		// in setupShareView lets layout happen first.
		TranslateAnimation animation = new TranslateAnimation(0, 0, shareObjectLayout.getHeight(), 0);
		animation.setDuration(400);
		animation.setFillAfter(true);
		shareObjectLayout.setVisibility(View.VISIBLE);
		shareObjectLayout.setAnimation(animation);
	}

	private void slideOutContainer() {
		// The reverse slide, from the resting place down by its height; the old animation is
		// cleared first so the two do not mix.
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, shareObjectLayout.getHeight());
		animation.setDuration(400);
		animation.setFillAfter(true);
		shareObjectLayout.clearAnimation();
		shareObjectLayout.setAnimation(animation);
		shareObjectLayout.setVisibility(View.INVISIBLE);
		this.finish();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key is consumed on release too, so only onKeyDown's dismissal handles it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back on a CALLBACK share counts as not shared and sets result 1002 before
			// dismissing.
			if (ShareChannel.CALLBACK == shareType) {
				ShareHelper.shareSucceeded = false;
				AppUtils.logDebug("SharePlatformActivity", "0803--------onKeyDown--------isShareSucessed = false");
				this.setResult(1002);
			}

			dismissWithDelay();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setupShareView() {
		// Posts message 0 so slideInContainer runs 100 ms later, after the views are laid out.
		handler.sendEmptyMessageDelayed(0, 100);
		// The BUSI channel relabels the cancel button and shows the title bar.
		if (shareType == ShareChannel.BUSI) {
			cancelButton.setText(R.string.btn_home);
			this.findViewById(R.id.llTitle).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// This only replaces the stored intent; shareData and shareType keep their values until
		// initParams reads the intent again.
		setIntent(intent);
	}

	/**
	 * Starts the slide-out, then posts message 1 to finish with the immediate fade 500 ms later.
	 */
	private void dismissWithDelay() {
		slideOutContainer();
		handler.sendEmptyMessageDelayed(1, 500);
	}

	@Override
	public void onClick(View view) {
		// onClick needs shareData to be non-null. Empty content gets a fallback: QZone gets a
		// single space and every other target gets the title.
		if (TextUtils.isEmpty(shareData.getContent())) {
			if (view.getId() == R.id.llShareQZone) {
				shareData.setContent(" ");
			}
			else {
				shareData.setContent(shareData.getTitle());
			}
		}

		AppUtils.logDebug("SharePlatformActivity", "Share data = " + shareData);

		try {
			switch (view.getId()) {
				case R.id.llShareWeixin: {
					// 根据分享内容的标记选择不同的微信APP_ID
					String wxAppId = TextUtils.isEmpty(shareData.getWxFlag()) ? "YOUR_WECHAT_APP_ID"
							: "YOUR_WECHAT_WEB_APP_ID";
					IWXAPI wxApi = WXAPIFactory.createWXAPI(this, wxAppId, true);
					// If WeChat is missing, break leaves the switch and the panel stays open with
					// only a hint toast.
					if (!wxApi.isWXAppInstalled()) {
						Toast.makeText(this, R.string.weixinsdk_not_support_api_hint, Toast.LENGTH_SHORT).show();
						break;
					}

					trackShareEvent(this.shareType, "Weixin");

					// Only the WeChat friend share marks a pending share and records it in
					// UserStore; the Moments branch does neither.
					ShareHelper.sharePending = true;
					com.pelrirex.youmengsharelib.ShareHelper.share(this, SharePlatform.WECHAT, shareData, shareListener);
					UserStore.recordShare(this, shareType);
					return;
				}
				case R.id.llShareWeixinFriends: {
					// 根据分享内容的标记选择不同的微信APP_ID
					String wxAppId = TextUtils.isEmpty(shareData.getWxFlag()) ? "YOUR_WECHAT_APP_ID"
							: "YOUR_WECHAT_WEB_APP_ID";
					IWXAPI wxApi = WXAPIFactory.createWXAPI(this, wxAppId, true);
					if (!wxApi.isWXAppInstalled()) {
						Toast.makeText(this, R.string.weixinsdk_not_support_api_hint, Toast.LENGTH_SHORT).show();
						break;
					}

					trackShareEvent(this.shareType, "Pengyouquan");
					com.pelrirex.youmengsharelib.ShareHelper.share(this, SharePlatform.WECHATMOMENTS, shareData, shareListener);
					return;
				}
				case R.id.llShareWeibo: {
					trackShareEvent(this.shareType, "Weibo");

					// Adds the URL to text-only targets. For example, content "Hi" with URL "u"
					// becomes "Hi u". The contains check stops the URL from being added twice when
					// the same shareData is clicked again.
					if (!TextUtils.isEmpty(shareData.getUrl()) && !TextUtils.isEmpty(shareData.getContent())
							&& !shareData.getContent().contains(shareData.getUrl())) {
						shareData.setContent(shareData.getContent() + " " + shareData.getUrl());
					}
					com.pelrirex.youmengsharelib.ShareHelper.share(this, SharePlatform.SINAWEIBO, shareData, shareListener);
					// Weibo and QZone leave the panel open; the listener closes it when the SDK
					// reports back.
					break;

				}
				case R.id.llShareQZone: {
					trackShareEvent(this.shareType, "Qzone");
					com.pelrirex.youmengsharelib.ShareHelper.share(this, SharePlatform.QZONE, shareData, shareListener);
					break;
				}
				case R.id.llShareQQ: {
					trackShareEvent(this.shareType, "QQ");
					com.pelrirex.youmengsharelib.ShareHelper.share(this, SharePlatform.QQ, shareData, shareListener);
					// QQ dismisses the panel right after starting the share, unlike the other SDK
					// targets.
					dismissWithDelay();
					return;
				}
				case R.id.llShareQunfa: {
					// Group messages are refused for CALLBACK shares, which are marked as not
					// succeeded and go nowhere.
					if (ShareChannel.CALLBACK == shareType) {
						ShareHelper.shareSucceeded = false;
						Toast.makeText(this, "同业名录不能通过群发消息分享", Toast.LENGTH_SHORT).show();
					} else {
						if (!TextUtils.isEmpty(shareData.getUrl()) && !TextUtils.isEmpty(shareData.getContent())
								&& !shareData.getContent().contains(shareData.getUrl())) {
							shareData.setContent(shareData.getContent() + " " + shareData.getUrl());
						}
						shareToGroupMsg(shareData);
					}
					break;
				}
				case R.id.llShareMsg: {
					// SMS still goes ahead for CALLBACK shares; it is only flagged as not counting
					// as a share.
					if (ShareChannel.CALLBACK == shareType) {
						ShareHelper.shareSucceeded = false;
						Toast.makeText(this, "发送短信不算作有效分享", Toast.LENGTH_SHORT).show();
					}
					trackShareEvent(this.shareType, "Msg");
					if (!TextUtils.isEmpty(shareData.getUrl()) && !TextUtils.isEmpty(shareData.getContent())
							&& !shareData.getContent().contains(shareData.getUrl())) {
						shareData.setContent(shareData.getContent() + " " + shareData.getUrl());
					}
					shareBySms(shareData);
					break;
				}
				case R.id.llShareCopy: {
					if (ShareChannel.CALLBACK == shareType) {
						ShareHelper.shareSucceeded = false;
						Toast.makeText(this, "复制内容不算作有效分享", Toast.LENGTH_SHORT).show();
					}

					if (!TextUtils.isEmpty(shareData.getUrl()) && !TextUtils.isEmpty(shareData.getContent())
							&& !shareData.getContent().contains(shareData.getUrl())) {
						shareData.setContent(shareData.getContent() + " " + shareData.getUrl());
					}

					// Copy leaves the panel open and shows its confirmation inside alertLayout.
					AppUtils.copyToClipboard(this, shareData.getContent());
					ToastUtils2.showToast(this, R.string.msg_chat_copy_successed, alertLayout);
					return;
				}
				case R.id.btnCancel:
				case R.id.llShareMain: {
					// The cancel button and taps on the backdrop both dismiss the panel; CALLBACK
					// first records a failed share with result 1002.
					if (ShareChannel.CALLBACK == shareType) {
						ShareHelper.shareSucceeded = false;
						AppUtils.logDebug("SharePlatformActivity", "0803--------btnCancel--------isShareSucessed = false");
						this.setResult(1002);
					}

					dismissWithDelay();
					return;
				}
			}
		}
		catch (Exception e) {
			// Any exception from a share call ends the activity instead of leaving the panel in a
			// half-finished state.
			e.printStackTrace();
			this.finish();
		}

	}

	private void shareToGroupMsg(ShareInfo shareContent) {
		trackShareEvent(this.shareType, "Qunfa");
		Intent intent = new Intent(this, PublishGroupMsgActivity.class);

		// APP shares send a fixed logo image; every other channel sends the share's own image URL.
		if (shareType == ShareChannel.APP) {
			intent.putExtra("ShareContent", shareContent.getContent());
			intent.putExtra("ShareImageUrl", "http://b2b.example/static/images/mobile/logo.png");
		}
		else {
			intent.putExtra("ShareContent", shareContent.getContent());
			intent.putExtra("ShareImageUrl", shareContent.getImageUrl());
		}

		AppUtils.startActivityIntent(this, intent);
	}

	private void shareBySms(ShareInfo shareData) {
		if (shareType == ShareChannel.APP) {
			AppUtils.sendSms(shareData.getContent(), this);
		} else if (shareType == ShareChannel.NEWS) {
			// NEWS messages fill the title and URL into the SMS template string; every other
			// channel sends the content, which already has the URL added.
			Object[] args = {shareData.getTitle(), shareData.getUrl()};
			AppUtils.logDebug("SharePlatformActivity", "url = " + shareData.getUrl());
			AppUtils.sendSms(String.format(this.getResources().getString(R.string.share_news_content_sms).toString(), args),
					this);
	}
		else if (shareType == ShareChannel.BUSI) {
			AppUtils.sendSms(shareData.getContent(), this);
		}
		else if (shareType == ShareChannel.XIANLU) {
			AppUtils.sendSms(shareData.getContent(), this);
		}
		else {
			AppUtils.sendSms(shareData.getContent(), this);
		}
	}

	/**
	 * NEWS and BUSI log under the same category; CALLBACK and a null channel log nothing.
	 */
	private void trackShareEvent(ShareChannel shareType, String method) {
		if (shareType == ShareChannel.APP) {
			Analytics.onEvent(this, "XOther", "分享APP_" + method);
		}
		else if (shareType == ShareChannel.NEWS) {
			Analytics.onEvent(this, "XNewsA", "分享_" + method);
		}
		else if (shareType == ShareChannel.BUSI) {
			Analytics.onEvent(this, "XNewsA", "分享_" + method);
		}
		else if (shareType == ShareChannel.XIANLU) {
			Analytics.onEvent(this, "XPurchase", "线路分享_" + method);
		}
	}

	/**
	 * Set on every pause, so returning from a share app or any other screen finishes this activity
	 * in onResume; the first onResume sees false and keeps it open.
	 */
	boolean shareSucceeded;

	@Override
	protected void onResume() {
		Analytics.onPageStart(this, "SharePlatformActivity");
		super.onResume();

		// 从其他页面返回时关闭分享页
		if (shareSucceeded) {
			shareSucceeded = false;
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Analytics.onPageEnd(this, "SharePlatformActivity");
		super.onPause();

		shareSucceeded = true;
	}

	@Override
	public void initParams() {
		Intent intent = getIntent();
		if (null != intent) {
			// Missing extras leave these fields null; onClick dereferences shareData without a
			// check.
			shareData = (ShareInfo) intent.getSerializableExtra("key_share_data");
			shareType = (ShareChannel) intent.getSerializableExtra("key_share_type");
		}
	}

	@Override
	public void initViews() {
		shareObjectLayout = (LinearLayout) findViewById(R.id.llShareObject);
		cancelButton = (Button) findViewById(R.id.btnCancel);
		copyLayout = (LinearLayout) findViewById(R.id.llShareCopy);
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);
	}

	@Override
	public void initData() {
		// setupShareView uses cancelButton, so initViews must already have run.
		setupShareView();
	}

	@Override
	public void initListeners() {
		(findViewById(R.id.llShareWeibo)).setOnClickListener(this);
		(findViewById(R.id.llShareWeixin)).setOnClickListener(this);
		(findViewById(R.id.llShareQQ)).setOnClickListener(this);
		(findViewById(R.id.llShareWeixinFriends)).setOnClickListener(this);
		(findViewById(R.id.llShareMain)).setOnClickListener(this);
		(findViewById(R.id.llShareQunfa)).setOnClickListener(this);
		(findViewById(R.id.llShareMsg)).setOnClickListener(this);
		(findViewById(R.id.llShareQZone)).setOnClickListener(this);
		// 复制链接入口
		showCopyEntry();
		// The cancel button shares onClick with the targets and goes to the btnCancel case.
		cancelButton.setOnClickListener(this);
	}

}
