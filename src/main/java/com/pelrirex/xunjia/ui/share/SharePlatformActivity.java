/*
 * Shows a bottom sheet of share targets (Weibo, QQ, WeChat chat and moments, QR code, copy) for a
 * ShareData taken from the launching Intent, and hands each tap to ShareHelper with mShareListener
 * as the callback. getExtra fills mShareData and mShareType, init binds views and schedules the
 * slide-in, and setListener wires the clicks. SDK results come back through onActivityResult into
 * UMShareAPI and then into the static onShareSuccess, onShareCancel, onShareFailed and
 * onShareDenied handlers. Each handler branches on the share type: 105 updates ShareInfoHelper
 * flags and the static shareResultListener, 106 posts a HybridParamShareResult on EventBus when
 * isNeedResult is set, and other types show a toast. Each handler then finishes the context if it
 * is an Activity.
 */
package com.pelrirex.xunjia.ui.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.pelrirex.api.manager.UserManager;
import com.pelrirex.basemodule.BaseActivity;
import com.pelrirex.basemodule.StatusBarValue;
import com.pelrirex.basemodule.ToastUtil;
import com.pelrirex.network.utils.AppContext;
import com.pelrirex.network.utils.NetWorkLog;
import com.pelrirex.network.utils.SPHelp;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.util.Utils;
import com.pelrirex.youmengsharelib.ShareData;
import com.pelrirex.youmengsharelib.ShareHelper;
import com.pelrirex.youmengsharelib.SharePlatform;
import com.example.hybrid.param.HybridParamShareResult;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Hosts the share sheet and also exposes static result handlers that take any Context, so they are
 * not tied to one instance.
 */
public class SharePlatformActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SharePlatformActivity";

    /**
     * Extra holding a Serializable ShareData; getExtra copies its fields into a new ShareData, so
     * onClick edits only that new object.
     */
    public static final String KEY_SHARE_DATA = "key_share_data";

    /**
     * Int extra that defaults to 0 when absent; its value picks the branches in the result
     * handlers, initUI, onKeyDown, onClick and shareMsg.
     */
    public static final String KEY_SHARE_TYPE = "key_share_type";

    /**
     * Working share data that onClick rewrites before each platform call. Edits persist across
     * taps, so an image-mode tap that nulls the URL also affects a later tap on the same sheet.
     */
    private ShareData mShareData;

    private int mShareType;

    private TextView mTvCancel;

    private LinearLayout mLytContainer;

    private LinearLayout mLLShareCopy;

    private LinearLayout mLLAlert;

    /**
     * Static gate for the EventBus post in the type 106 branches; this class never assigns it, so
     * whatever value a caller sets stays in place for later shares.
     */
    public static boolean isNeedResult = false;

    /**
     * Static callback used only for type 105; it is called with true on success and false on
     * cancel, failure, denial, back or the cancel tap, and is never cleared here.
     */
    public static ShareResultListener shareResultListener;

    /**
     * Adapts SDK callbacks to the static handlers, passing this activity, the current mShareType
     * and the platform enum name as shareMethond.
     */
    private UMShareListener mShareListener = new UMShareListener() {

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // SMS results are dropped, so SMS produces no toast and no result, and this callback
            // does not close the sheet for it.
            if (platform == SHARE_MEDIA.SMS) {
                return;
            }
            if (SharePlatformActivity.this != null) {
                onShareSuccess(SharePlatformActivity.this, mShareType, platform.name());
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            onShareFailed(SharePlatformActivity.this, mShareType, platform.name());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            onShareCancel(SharePlatformActivity.this, mShareType, platform.name());
        }
    };

    /**
     * Type 105 marks both ShareInfoHelper flags true and reports true. Type 106 posts "true" with
     * the platform name. Any other type shows a toast, and with a logged-in user, type 102 also
     * calls tellServerShareSuccess with event type 2 and no subtype.
     */
    public static void onShareSuccess(Context context, int shareType, String shareMethond) {
        if (105 == shareType) {
            Toast.makeText(context, R.string.share_success, Toast.LENGTH_SHORT).show();
            ShareInfoHelper.isShareSucessed = true;
            ShareInfoHelper.isUserClickShareWechatAndNotCancel = true;
            NetWorkLog.d(TAG, "onShareSuccess--------isShareSucessed = true");
            if (shareResultListener != null) {
                shareResultListener.onResult(true);
            }
        } else if (106 == shareType) {
            if (isNeedResult) {
                NetWorkLog.d(TAG, "onShareSuccess----开始回调");
                EventBus.getDefault().post(new HybridParamShareResult("true", shareMethond));
            }
        } else {
            Toast.makeText(context, R.string.share_success, Toast.LENGTH_SHORT).show();
            if (UserManager.getInstance().getUser() != null) {
                if (102 == shareType) {
                    // 查新闻分享
                    tellServerShareSuccess(context, (int) SPHelp.getAppParam
                            ("last_share_sns", 0), 2, -1, (String) SPHelp.getAppParam
                            ("last_share_news_id", ""));
                }
            }
        }
        // Runs on every branch, so when the context is this activity the sheet closes whatever the
        // share type.
        finishActivityCompat(context);
    }

    /**
     * Mirrors onShareSuccess, except that type 105 clears both ShareInfoHelper flags and reports
     * false, type 106 posts "false", and no server call is made.
     */
    public static void onShareCancel(Context context, int shareType, String shareMethond) {
        if (105 == shareType) {
            Toast.makeText(context, R.string.errcode_cancel, Toast.LENGTH_SHORT).show();
            ShareInfoHelper.isShareSucessed = false;
            ShareInfoHelper.isUserClickShareWechatAndNotCancel = false;
            NetWorkLog.d(TAG, "onShareCancel--------isShareSucessed = false");
            if (shareResultListener != null) {
                shareResultListener.onResult(false);
            }
        } else if (106 == shareType) {
            if (isNeedResult) {
                NetWorkLog.d(TAG, "onShareCancel----开始回调");
                EventBus.getDefault().post(new HybridParamShareResult("false", shareMethond));
            }
        } else {
            Toast.makeText(context, R.string.errcode_cancel, Toast.LENGTH_SHORT).show();
        }
        finishActivityCompat(context);
    }

    /**
     * Same branching as onShareCancel, with the share_failed message in the toast.
     */
    public static void onShareFailed(Context context, int shareType, String shareMethond) {
        if (105 == shareType) {
            Toast.makeText(context, R.string.share_failed, Toast.LENGTH_SHORT).show();
            ShareInfoHelper.isShareSucessed = false;
            ShareInfoHelper.isUserClickShareWechatAndNotCancel = false;
            NetWorkLog.d(TAG, "onShareFailed--------isShareSucessed = false");
            if (shareResultListener != null) {
                shareResultListener.onResult(false);
            }
        } else if (106 == shareType) {
            if (isNeedResult) {
                NetWorkLog.d(TAG, "onShareFailed----开始回调");
                EventBus.getDefault().post(new HybridParamShareResult("false", shareMethond));
            }
        } else {
            Toast.makeText(context, R.string.share_failed, Toast.LENGTH_SHORT).show();
        }
        finishActivityCompat(context);
    }

    /**
     * Same branching as onShareCancel, with the errcode_deny message in the toast.
     */
    public static void onShareDenied(Context context, int shareType, String shareMethond) {
        if (105 == shareType) {
            Toast.makeText(context, R.string.errcode_deny, Toast.LENGTH_SHORT).show();
            ShareInfoHelper.isShareSucessed = false;
            ShareInfoHelper.isUserClickShareWechatAndNotCancel = false;
            NetWorkLog.d(TAG, "onShareDenied--------isShareSucessed = false");
            if (shareResultListener != null) {
                shareResultListener.onResult(false);
            }
        } else if (106 == shareType) {
            if (isNeedResult) {
                NetWorkLog.d(TAG, "onShareDenied----开始回调");
                EventBus.getDefault().post(new HybridParamShareResult("false", shareMethond));
            }
        } else {
            Toast.makeText(context, R.string.errcode_deny, Toast.LENGTH_SHORT).show();
        }
        finishActivityCompat(context);
    }

    /**
     * Contexts that are not an Activity, such as an application context, are left open.
     */
    public static void finishActivityCompat(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        if (context instanceof FragmentActivity) {
            ((FragmentActivity) context).finish();
        }
    }

    /**
     * Builds the parameter map from the logged-in user's uid, so the caller must ensure getUser()
     * is non-null. subType -1 and an empty newsId are left out. Example: targetSNS 3, eventType 2,
     * subType -1 and newsId "" give only uid, targetSNS "3" and eventType "2".
     */
    private static void tellServerShareSuccess(Context context, int targetSNS, int eventType,
                                               int subType, String newsId) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", UserManager.getInstance().getUser().uid);
        map.put("targetSNS", targetSNS + "");
        map.put("eventType", eventType + "");
        if (subType != -1) {
            map.put("subType", subType + "");
        }
        if (!TextUtils.isEmpty(newsId)) {
            map.put("newsId", newsId);
        }
        if (context instanceof Activity) {
            // the collected parameters are not sent anywhere
        }
    }

    /**
     * Receives the outcome for type 105 shares; extending Serializable lets an implementation be
     * stored in serializable form.
     */
    public interface ShareResultListener extends Serializable {
        void onResult(boolean isSuccess);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to UMShareAPI; platforms that answer through an activity result would
        // otherwise never reach mShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Makes the copy entry visible and routes its taps to onClick.
     */
    private void initShareCopy() {
        findViewById(R.id.ivShareCopyIcon).setVisibility(View.VISIBLE);
        findViewById(R.id.tvShareCopyTitle).setVisibility(View.VISIBLE);
        mLLShareCopy.setOnClickListener(this);
    }

    /**
     * Message code that triggers the slide-in of the platform panel.
     */
    private static final int MSG_SHOW_SHARE_OBJECT = 0;

    /**
     * Message code that closes the activity without the default window transition.
     */
    private static final int MSG_FINISH_ACTIVITY = 1;


    /**
     * Runs the delayed steps that initUI and finishActivity post.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_SHARE_OBJECT:
                    showPlatforms();
                    break;
                case MSG_FINISH_ACTIVITY:
                    finish();
                    // Uses the immediate alpha animations so no window animation plays after the
                    // panel has already slid out.
                    overridePendingTransition(R.anim.alpha_in_immediately, R.anim.alpha_out_immediately);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Slides the panel up from its own height to its resting place over 400 ms. initUI posts this
     * 100 ms late because getHeight returns 0 until layout has run, and the panel would then
     * appear without moving.
     */
    private void showPlatforms() {
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, mLytContainer.getHeight(), 0);
        translateAnimation.setDuration(400);
        translateAnimation.setFillAfter(true);
        mLytContainer.setVisibility(View.VISIBLE);
        mLytContainer.setAnimation(translateAnimation);
    }

    /**
     * Slides the panel down by its own height and hides it, then calls finish at once;
     * finishActivity also posts a second finish for 500 ms later.
     */
    private void hidePlatforms() {
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, mLytContainer.getHeight());
        translateAnimation.setDuration(400);
        translateAnimation.setFillAfter(true);
        mLytContainer.clearAnimation();
        mLytContainer.setAnimation(translateAnimation);
        mLytContainer.setVisibility(View.INVISIBLE);
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumes the back key release so Activity's default back handling does not run;
        // onKeyDown already handles back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Back behaves like the cancel tap. For type 105 it reports false and clears isShareSucessed,
     * but it leaves isUserClickShareWechatAndNotCancel unchanged.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (105 == mShareType) {
                ShareInfoHelper.isShareSucessed = false;
                NetWorkLog.d(TAG, "---> onKeyDown--------isShareSucessed = false");
                if (shareResultListener != null) {
                    shareResultListener.onResult(false);
                }
            }
            finishActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Needs mShareType from getExtra and a logged-in user, because getUser().uid is read directly.
     * Type 103 relabels the cancel button and shows the title row.
     */
    private void initUI() {
        mHandler.sendEmptyMessageDelayed(MSG_SHOW_SHARE_OBJECT, 100);
        if (mShareType == 103) {
            mTvCancel.setText(R.string.btn_home);
            findViewById(R.id.llTitle).setVisibility(View.VISIBLE);
        }
        // The key is per user: uid "42" gives "is_qrcode_clicked42". The QR code tap in onClick
        // writes it as true, which hides the "new" badge from then on.
        boolean isClicked = (boolean) SPHelp.getAppParam("is_qrcode_clicked" + UserManager.getInstance().getUser().uid, false);
        if (isClicked) {
            findViewById(R.id.tv_qrcode_new).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // Updates getIntent() for later readers; mShareData and mShareType are not re-read here.
        setIntent(newIntent);
    }

    /**
     * Starts the 400 ms slide-out and posts the final finish 500 ms later, which leaves room for
     * the animation.
     */
    private void finishActivity() {
        hidePlatforms();
        mHandler.sendEmptyMessageDelayed(MSG_FINISH_ACTIVITY, 500);
    }

    /**
     * The URL cleanup and the title fallback run before the switch, so they also apply to the
     * cancel and QR code taps.
     */
    @Override
    public void onClick(View v) {
        mShareData.setTargetUrl(removeUrlTag(mShareData.getTargetUrl()));
        // Platforms that need text get the title when content is empty.
        if (TextUtils.isEmpty(mShareData.getContent())) {
            mShareData.setContent(mShareData.getTitle());
        }
        NetWorkLog.d(TAG, "Share data = " + mShareData);
        try {
            switch (v.getId()) {
                case R.id.llShareWeibo:
                    if (!TextUtils.isEmpty(mShareData.getTargetUrl()) && !TextUtils.isEmpty
                            (mShareData.getContent()) && !mShareData.getContent().contains
                            (mShareData.getTargetUrl())) {
                        mShareData.setContent(mShareData.getContent() + " " + mShareData
                                .getTargetUrl());
                    }
                    // ShareData.imageBitmapBig is static; when it is set, the share becomes
                    // image-based and the link is dropped.
                    if (ShareData.imageBitmapBig != null) {
                        mShareData.setImageBitmap(ShareData.imageBitmapBig);
                        mShareData.setTargetUrl(null);
                    }
                    ShareHelper.share(this, SharePlatform.SINAWEIBO, mShareData, mShareListener);
                    break;
                case R.id.llShareQQ:
                    // Only warns; the QQ share is still attempted.
                    if (!Utils.isAppQQInstalled(this, Utils.getPackageNameQQ())) {
                        Toast.makeText(SharePlatformActivity.this, R.string
                                .qq_not_support_api_hint, Toast.LENGTH_SHORT).show();
                    }
                    if (ShareData.imageBitmapBig != null) {
                        mShareData.setImageBitmap(ShareData.imageBitmapBig);
                        mShareData.setContent("");
                        mShareData.setTargetUrl(null);
                    }
                    ShareHelper.share(this, SharePlatform.QQ, mShareData, mShareListener);
                    break;
                case R.id.llShareWeixin:
                    // The WeChat app id depends on whether toTourist is non-empty.
                    IWXAPI apiC;
                    if (!TextUtils.isEmpty(mShareData.getToTourist())) {
                        apiC = WXAPIFactory.createWXAPI(this, "YOUR_WX_TOURIST_APP_ID", true);
                    } else {
                        apiC = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
                    }
                    // Returns before any flag is set or share is started.
                    if (!apiC.isWXAppInstalled()) {
                        Toast.makeText(SharePlatformActivity.this, R.string
                                .weixinsdk_not_support_api_hint, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Set before the share starts, so it is already true while the share is still
                    // pending.
                    ShareInfoHelper.isUserClickShareWechatAndNotCancel = true;
                    if (ShareData.imageBitmapBig != null) {
                        mShareData.setImageBitmap(ShareData.imageBitmapBig);
                        mShareData.setContent("");
                        mShareData.setTargetUrl(null);
                    }
                    ShareHelper.share(this, SharePlatform.WECHAT, mShareData, mShareListener);
                    // Records which share type started the WeChat chat share; it is written after
                    // ShareHelper.share returns.
                    SPHelp.setAppParam("weixin_share_type", mShareType);
                    break;
                case R.id.llShareWeixinFriends:
                    IWXAPI api;
                    if (!TextUtils.isEmpty(mShareData.getToTourist())) {
                        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_TOURIST_APP_ID", true);
                    } else {
                        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
                    }
                    if (!api.isWXAppInstalled()) {
                        Toast.makeText(SharePlatformActivity.this, R.string
                                .weixinsdk_not_support_api_hint, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (ShareData.imageBitmapBig != null) {
                        mShareData.setImageBitmap(ShareData.imageBitmapBig);
                        // Moments clears content to null, whereas the chat branch uses an empty
                        // string.
                        mShareData.setContent(null);
                        mShareData.setTargetUrl(null);
                    }
                    ShareHelper.share(this, SharePlatform.WECHATMOMENTS, mShareData,
                            mShareListener);
                    break;
                // Both the cancel text and the sheet background dismiss the sheet.
                case R.id.tvCancel:
                case R.id.llShareMain:
                    if (105 == mShareType) {
                        ShareInfoHelper.isShareSucessed = false;
                        NetWorkLog.d(TAG, "0803--------tvCancel--------isShareSucessed = false");
                        if (shareResultListener != null) {
                            shareResultListener.onResult(false);
                        }
                    }
                    finishActivity();
                    break;
                // Marks the badge as seen for this user, then opens ShareQrcodeImageActivity only
                // when a URL remains. After an image-mode tap has nulled the URL, this shows the
                // no-url toast instead.
                case R.id.llShareQrcode:
                    SPHelp.setAppParam("is_qrcode_clicked"
                            + UserManager.getInstance().getUser().uid, true);
                    findViewById(R.id.tv_qrcode_new).setVisibility(View.GONE);
                    String url = mShareData.getTargetUrl();
                    if (!TextUtils.isEmpty(url)) {
                        startActivity(ShareQrcodeImageActivity.getExterIntent(this, mShareData
                                .getImageUrl(), mShareData.getTitle(), url, mShareData
                                .getImageBitmap()));
                        overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out_left);
                    } else {
                        Toast.makeText(this, getString(R.string.share_qrcode_no_url), Toast
                                .LENGTH_SHORT).show();
                    }
                    break;
                // Refuses while a large image is set. For type 105 a copy never counts as a share,
                // and the copied text includes the URL unless it is already in the content.
                case R.id.llShareCopy:
                    if (ShareData.imageBitmapBig != null) {
                        ToastUtil.showLongToast(this, "暂不支持此方式分享图片");
                    } else {
                        if (105 == mShareType) {
                            ShareInfoHelper.isShareSucessed = false;
                            Toast.makeText(this, "复制内容不算作有效分享",
                                    Toast.LENGTH_SHORT).show();
                        }
                        if (!TextUtils.isEmpty(mShareData.getTargetUrl()) && !TextUtils.isEmpty
                                (mShareData.getContent()) && !mShareData.getContent().contains
                                (mShareData.getTargetUrl())) {
                            mShareData.setContent(mShareData.getContent() + " " + mShareData
                                    .getTargetUrl());
                        }
                        Utils.copyString(this, mShareData.getContent());
                        ToastUtil.showLongToast(this, R.string.msg_chat_copy_successed);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    private static String removeUrlTag(String url) {
        if (url != null && !url.isEmpty()) {
            Log.e("WebOperationUtil", "removeUrlTag()----url_old: " + url);
            if (url.contains("?")) {
                url = url.replace("?fapp=1&", "?").replace("d=android&ver=" +
                        "3.6&v=" + AppContext.APP_VERSION_NAME, "");
            } else {
                url = url.replace("&fapp=1", "").replace("&d=android&ver=3.6&v=" + AppContext
                        .APP_VERSION_NAME, "");
            }
            Log.e("WebOperationUtil", "removeUrlTag()----url_new: " + url);
        }
        return url;
    }

    /**
     * Builds the SMS text. Type 102 formats share_news_content_sms with the title and URL, and
     * every other type sends the content as is.
     */
    private void shareMsg(ShareData shareData) {
        if (mShareType == 101) {
            Utils.sendMsgWithTxt(shareData.getContent(), this);
        } else if (mShareType == 102) {
            Object[] params = new Object[]{shareData.getTitle(), shareData.getTargetUrl()};
            NetWorkLog.d(TAG, "url = " + shareData.getTargetUrl());
            String shareContent = String.format(getResources().getString(R.string
                    .share_news_content_sms).toString(), params);
            Utils.sendMsgWithTxt(shareContent, this);
        } else if (mShareType == 103) {
            Utils.sendMsgWithTxt(shareData.getContent(), this);
        } else if (mShareType == 104) {
            Utils.sendMsgWithTxt(shareData.getContent(), this);
        } else {
            Utils.sendMsgWithTxt(shareData.getContent(), this);
        }
    }

    /**
     * Set by onPause, so the next onResume finishes the sheet, for example after returning from a
     * share app even if no SDK callback arrived.
     */
    boolean mPaused = false;


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPaused) {
            mPaused = false;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPaused = true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_share;
    }

    /**
     * Whenever an Intent exists, a new ShareData is built; with no data extra it keeps the empty
     * constructor values. A bitmap takes precedence, and the image URL is copied only when there
     * is no bitmap.
     */
    @Override
    public void getExtra() {
        Intent intent = getIntent();
        if (intent != null) {
            mShareData = new ShareData("", "", "", "");
            ShareData data = (ShareData) intent.getSerializableExtra(KEY_SHARE_DATA);
            if (data != null) {
                if (data.getImageBitmap() != null) {
                    mShareData.setImageBitmap(data.getImageBitmap());
                    mShareData.setTitle(data.getTitle());
                    mShareData.setContent(data.getContent());
                    mShareData.setTargetUrl(data.getTargetUrl());
                } else {
                    mShareData.setImageUrl(data.getImageUrl());
                    mShareData.setTitle(data.getTitle());
                    mShareData.setContent(data.getContent());
                    mShareData.setTargetUrl(data.getTargetUrl());
                }
                mShareData.setToTourist(data.getToTourist());
            }
            mShareType = intent.getIntExtra(KEY_SHARE_TYPE, 0);
        }
    }

    /**
     * Calls initUI, which reads mShareType, so getExtra must have run first.
     */
    @Override
    public void init() {
        mLytContainer = findViewById(R.id.llShareObject);
        mTvCancel = (TextView) findViewById(R.id.tvCancel);
        mLLShareCopy = findViewById(R.id.llShareCopy);
        mLLAlert = findViewById(R.id.llAlert);
        initUI();
    }

    /**
     * Uses mTvCancel and mLLShareCopy, both bound in init, so init must have run first.
     */
    @Override
    public void setListener() {
        findViewById(R.id.llShareWeibo).setOnClickListener(this);
        findViewById(R.id.llShareWeixin).setOnClickListener(this);
        findViewById(R.id.llShareQQ).setOnClickListener(this);
        findViewById(R.id.llShareWeixinFriends).setOnClickListener(this);
        findViewById(R.id.llShareMain).setOnClickListener(this);
        findViewById(R.id.llShareQrcode).setOnClickListener(this);
        initShareCopy();
        mTvCancel.setOnClickListener(this);
    }

    /**
     * Uses the half-transparent colour for the status bar, to match the sheet's see-through look.
     */
    @Override
    public StatusBarValue getStatusBar() {
        return new StatusBarValue(true, R.color.transparent_half);
    }
}
