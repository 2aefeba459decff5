/*
 * Shows a settings menu in which each row goes through onClick to another screen, a share, a store
 * rating, an update check or logout. onResume refreshes the logout row from
 * UserSession.currentUser and the new-feature badges from UserStore flags; the rows that open
 * those features clear the flags, so the badges hide on the next resume. The update row first asks
 * isLatestVersion whether a downloaded APK newer than the installed app is waiting. If one is, it
 * installs it; if not, it runs checkForUpdate on a background thread that reports through
 * UpdateChecker's handler or a toast.
 */
package com.pelrirex.xunjia.common.mine.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.account.LoginActivity;
import com.pelrirex.xunjia.common.app.MyApplication;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.data.prefs.UserStore;
import com.pelrirex.xunjia.common.frame.share.ShareHelper;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.mine.settings.appupdate.AutoDownLoadSetActivity;
import com.pelrirex.xunjia.common.mine.settings.appupdate.UpdateAppService;
import com.pelrirex.xunjia.common.mine.settings.appupdate.UpdateChecker;
import com.pelrirex.xunjia.common.mine.settings.appupdate.UpdateConfig;

import java.util.List;

public class MoreActivity extends BaseActivity implements OnClickListener {
	private static final String TAG = MoreActivity.class.getSimpleName();
	private TextView titleView;
	private LinearLayout alertLayout;
	private ImageView quickShopBadge;
	private ImageView appWidgetBadge;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_more);
		super.onCreate(savedInstanceState);
		AppUtils.logInfo(TAG, "oncreate");
	}

	private void initTitle() {
		titleView.setText(R.string.more_title);
		AppUtils.setupDismissOnTouch((Context) this, findViewById(R.id.rlBg));
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateLogoutVisibility();
		updateFeatureBadges();
		Analytics.onPageStart(this, "MoreActivity");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes through AppUtils, and the event still goes to the base class afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppUtils.finishActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void updateFeatureBadges() {
		// These flags are read on every resume, so a flag cleared in onClick hides its badge when
		// the user returns from the opened screen.
		if (UserStore.isAppWidgetBadgeVisible(this)) {
			appWidgetBadge.setVisibility(View.VISIBLE);
		} else
			appWidgetBadge.setVisibility(View.GONE);

		if (UserStore.isQuickShopBadgeVisible(this)) {
			quickShopBadge.setVisibility(View.VISIBLE);
		} else
			quickShopBadge.setVisibility(View.GONE);
	}

	private void updateLogoutVisibility() {
		// The logout row is shown only while a user object is set, and this is checked again on
		// each resume.
		if (null == UserSession.currentUser) {
			findViewById(R.id.llLogout).setVisibility(View.GONE);
		} else
			findViewById(R.id.llLogout).setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 1 is the one used to open FeedbackActivity; only RESULT_OK from it shows
		// the success toast.
		case 1:
			if (resultCode == RESULT_OK) {
				ToastUtils2.showSuccessToast(this, R.string.feed_back_commit_success, alertLayout);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			AppUtils.finishActivity(this);
			break;
		case R.id.llSetting:
			// Clears the quick-shop badge flag before opening settings; the add-widget row below
			// clears the widget badge flag the same way.
			UserStore.setQuickShopBadgeVisible(this, false);
			AppUtils.startActivity(this, new Intent(this, SettingActivity.class));
			break;
		case R.id.llAddWidget:
			UserStore.setAppWidgetBadgeVisible(this, false);
			AppUtils.startActivity(this, new Intent(this, AddwidgetGuidanceActivity.class));
			break;
		case R.id.llShare:
			ShareHelper.share(this);
			break;
		case R.id.llFeedBack:
			AppUtils.startActivityForResult(this, new Intent(this, FeedbackActivity.class), 1);
			break;
		case R.id.llRate:
			Analytics.onEvent(this, "XOther", "评分");
			openMarketRating();
			break;
		case R.id.llAutoDownload:
			AppUtils.startActivity(this, new Intent(this, AutoDownLoadSetActivity.class));
			break;
		case R.id.llCheckUpdate:
			MyApplication.shakeEnabled = true;
			// A false result means a downloaded APK with a higher versionCode exists, so it is
			// installed directly instead of checked again. Otherwise a running update service or a
			// missing network stops the check with a toast.
			if (isLatestVersion()) {
				if (AppUtils.isServiceRunning(this, UpdateAppService.class.getName())) {
					ToastUtils2.showSuccessToast(this, R.string.update_waiting, alertLayout);
				} else if (!AppUtils.isNetworkAvailable(this)) {
					ToastUtils2.showToast(this, R.string.no_network, alertLayout);
				} else {
					checkForUpdate();
				}
			} else {
				AppUtils.installApk(this, UserSession.apkFileName);
			}
			break;
		case R.id.llFixPassword:
			AppUtils.startActivity(this, new Intent(this, FixPasswordActivity.class));
			break;
		case R.id.llAbout:
			AppUtils.startActivity(this, new Intent(this, AboutActivity.class));
			break;
		case R.id.llLogout:
			confirmLogout();
			break;
		}
	}

	private void confirmLogout() {
		new ConfirmDialog(this, new ConfirmDialog.ConfirmCallback() {

			@Override
			public void onConfirm() {
				Analytics.onEvent(MoreActivity.this, "XLogin", "退出");
				// Order: log the event, open the login screen with type 1, clear stored login
				// state, stop push delivery, then close this screen.
				startActivity(LoginActivity.createIntentWithType(MoreActivity.this, 1));

				AppUtils.clearLoginState(MoreActivity.this);

				JPushInterface.stopPush(MoreActivity.this);

				finish();
			}

			@Override
			public void onCancel() {
			}
		}, true).show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPageEnd(this, "MoreActivity");
	}

	private void openMarketRating() {
		// The URI names this app's package. The resolve check below is needed because
		// startActivity throws ActivityNotFoundException when no installed app handles the intent.
		Uri uri = Uri.parse("market://details?id=com.pelrirex.xunjia");
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		if (canHandleIntent(this, goToMarket)) {
			startActivity(goToMarket);
		} else {
			ToastUtils2.showToast(this, R.string.error_more_no_market, alertLayout);
		}
	}

	/**
	 * True only when at least one activity can handle the intent; a null or empty list gives
	 * false.
	 */
	public static boolean canHandleIntent(Context context, Intent intent) {
		List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
		return resolveInfo != null && resolveInfo.size() > 0;
	}

	private void checkForUpdate() {
		final UpdateChecker checker = new UpdateChecker();
		// The check runs off the main thread, so results return through UpdateChecker's handler or
		// runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String packageName = "com.pelrirex.xunjia";
				String apkPath = "/app/download/App_update.apk";
				long now = System.currentTimeMillis();
				String default_url = ApiUrls.baseUrl + "/soft/ty/config/version_android.txt";
				// Appending the current time makes each request URL differ, for example
				// version_android.txt?t=12345.
				String check_url = default_url + "?t=" + now;
				checker.checkVersion(MoreActivity.this, false, check_url, packageName, apkPath);

				if (checker.isCheckSuccessful()) {
					int vercode = checker.getLocalVersionCode(MoreActivity.this, checker.apkPath);
					AppUtils.logInfo(TAG, "vercode = " + vercode + "new vercode = " + checker.remoteVersionCode);

					// Compares the remote versionCode with the local one read through the checker.
					// A remote 12 against a local 11 sends message 4; an equal or lower remote
					// code shows the up-to-date toast.
					if (checker.remoteVersionCode > vercode)
						// a newer version is available
						checker.resultHandler.sendEmptyMessage(4);
					else {
						MoreActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtils2.showSuccessToast(MoreActivity.this, R.string.update_new, alertLayout);
							}
						});
					}
				} else {
					// version check failed
					checker.resultHandler.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	@Override
	public void initParams() {
		// When opened with from set to "guide", the screen hides the add-widget, share and about
		// rows. Any other or missing value leaves every row shown.
		String from = getIntent().getStringExtra("from");
		if (!TextUtils.isEmpty(from)) {
			if ("guide".equals(from)) {
				findViewById(R.id.llAddWidget).setVisibility(View.GONE);
				findViewById(R.id.llShare).setVisibility(View.GONE);
				findViewById(R.id.llAbout).setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void initViews() {
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);
		titleView = (TextView) findViewById(R.id.tvTitle);
		quickShopBadge = (ImageView) findViewById(R.id.ivNewFeatureQuickShopline);
		appWidgetBadge = (ImageView) findViewById(R.id.ivNewFeatureAppwidget);
	}

	@Override
	public void initData() {
		initTitle();
	}

	@Override
	public void initListeners() {
		findViewById(R.id.llShare).setOnClickListener(this);
		findViewById(R.id.llFeedBack).setOnClickListener(this);
		findViewById(R.id.llRate).setOnClickListener(this);
		findViewById(R.id.llAutoDownload).setOnClickListener(this);
		findViewById(R.id.llCheckUpdate).setOnClickListener(this);
		findViewById(R.id.llAbout).setOnClickListener(this);
		findViewById(R.id.llFixPassword).setOnClickListener(this);
		findViewById(R.id.llLogout).setOnClickListener(this);
		findViewById(R.id.llSetting).setOnClickListener(this);
		findViewById(R.id.llAddWidget).setOnClickListener(this);
		findViewById(R.id.ivBack).setOnClickListener(this);
	}

	/**
	 * Returns true unless UpdateConfig.apkDownloaded is set and the archive at downloadDir +
	 * apkFileName has a higher versionCode than the installed package. For example, downloaded 15
	 * against installed 14 gives false, while 14 against 14 gives true. An unreadable archive or a
	 * NameNotFoundException also gives true, so the caller checks online instead of installing.
	 */
	private boolean isLatestVersion() {
		PackageManager pm = getPackageManager();
		PackageInfo apkInfo;
		try {
			if (UpdateConfig.apkDownloaded) {
				// The path is a plain string join with no separator inserted between directory and
				// file name.
				apkInfo = pm.getPackageArchiveInfo(UserSession.downloadDir + UserSession.apkFileName, PackageManager.GET_ACTIVITIES);
				// the downloaded file may be missing or unreadable
				if (apkInfo == null) {
					return true;
				}
				PackageInfo appInfo = pm.getPackageInfo(this.getPackageName(), 0);
				AppUtils.logDebug(TAG, "apkInfo.versionCode-->" + apkInfo.versionCode);
				AppUtils.logDebug(TAG, "appInfo.versionCode" + appInfo.versionCode);
				return !(apkInfo.versionCode > appInfo.versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return true;
	}
}
