/*
 * Shows the "more" menu screen and sends each tapped row to a sub-screen, the store page, an
 * update check or a logout confirmation. Views are looked up in initViews, filled in initData and
 * wired in setListeners. onResume re-reads the login state and the new-feature hint preferences
 * each time the screen comes back. Update checking combines isAppUpToDate, which compares an
 * already downloaded APK with the installed version, and checkForUpdate, which queries a server
 * version file on a worker thread. Short messages appear inside alertLayout through AlertUtil.
 */
package com.pelrirex.xunjia.activity.more;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.account.LoginActivity;
import com.pelrirex.xunjia.service.AutoDownLoadSetActivity;
import com.pelrirex.xunjia.service.UpdateAppService;
import com.pelrirex.xunjia.service.UpdateConfig;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.ActivityTransition;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppContextHolder;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.ConfirmDialog;
import com.pelrirex.xunjia.util.PrefUtil;
import com.pelrirex.xunjia.wxapi.WXEntryActivity;
import com.xinxin.tool.BaseActivity;

import java.util.List;

/**
 * 更多页面
 */
public class MoreActivity extends BaseActivity implements OnClickListener {
	private TextView titleView;
	/**
	 * Container in which AlertUtil displays this screen's inline info and warning messages.
	 */
	private LinearLayout alertLayout;
	private ImageView quickShopHint;
	private ImageView appWidgetHint;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it is already inflated when the base class's
		// onCreate runs.
		setContentView(R.layout.activity_more);
		super.onCreate(savedInstanceState);
		AppUtils.logDebug("MoreActivity", "oncreate");
	}

	private void setupTitleBar() {
		titleView.setText(R.string.more_title);
		AppUtils.applyBackground(this, findViewById(R.id.rlBg));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on every resume rather than once, so coming back from login or from a
		// sub-screen that clears a hint shows the current state.
		updateLogoutVisibility();
		updateNewFeatureHints();
		Analytics.onPageStart(this, "MoreActivity");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppUtils.finishWithAnim(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Each hint image follows its own preference flag. The widget flag is switched off when the
	 * add-widget row is tapped, so that hint is gone on the next resume.
	 */
	private void updateNewFeatureHints() {
		if(PrefUtil.isAppWidgetHintEnabled(this)){
			appWidgetHint.setVisibility(View.VISIBLE);
		}else{
			appWidgetHint.setVisibility(View.GONE);
		}
		if(PrefUtil.isQuickShopHintEnabled(this)){
			quickShopHint.setVisibility(View.VISIBLE);
		}else{
			quickShopHint.setVisibility(View.GONE);
		}
	}

	private void updateLogoutVisibility() {
		// The logout row is offered only while AppConfig.loginUser is set.
		if (AppConfig.loginUser == null) {
			findViewById(R.id.llLogout).setVisibility(View.GONE);
		} else {
			findViewById(R.id.llLogout).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one passed when opening FeedbackActivity, so RESULT_OK here means
		// feedback was submitted.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				AlertUtil.showInfo(this, R.string.feed_back_commit_success, alertLayout);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.llSetting:
			ActivityTransition.setAnimations(R.anim.slide_in_right,
					R.anim.alpha_out_left);
			// Records that the settings row has been visited by turning its hint flag off before
			// leaving.
			PrefUtil.setSettingHintEnabled(this, false);
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case R.id.llAddWidget:
			ActivityTransition.setAnimations(R.anim.slide_in_right,
					R.anim.alpha_out_left);
			PrefUtil.setAppWidgetHintEnabled(this, false);
			startActivity(new Intent(this, AddwidgetGuidanceActivity.class));
			break;
		case R.id.llShare:
			startActivity(WXEntryActivity.createShareIntent(this, "", "", WXEntryActivity.ShareType.APP));
			break;
		case R.id.llFeedBack:
			AppUtils.startActivityForResultWithAnim(this, new Intent(this, FeedbackActivity.class), 1);
			break;
		case R.id.llRate:
			Analytics.onEvent(this, "XOther", "评分");
			openMarket();
			break;

		case R.id.llAutoDownload:
			AppUtils.startActivityWithAnim(this, new Intent(this, AutoDownLoadSetActivity.class));
			break;
		// 检查更新应用
		case R.id.llCheckUpdate:
			// When isAppUpToDate returns false, a newer APK is already downloaded and is installed
			// directly. Otherwise, a running UpdateAppService means a download is under way, and a
			// network check guards the server query.
			if (isAppUpToDate()) {
				if (AppUtils.isServiceRunning(this,
						UpdateAppService.class.getName())) {
					AlertUtil.showInfo(this,
							R.string.update_waiting, alertLayout);
				} else if (AppUtils.isNetworkAvailable(this)) {
					checkForUpdate();
				} else {
					AlertUtil.showWarning(this, R.string.no_network, alertLayout);
				}
				// Returning here keeps the up-to-date path from falling through to installApk
				// below.
				return;
			}

			AppUtils.installApk(this, AppConfig.apkFileName);
			break;
		case R.id.llAbout:
			ActivityTransition.setAnimations(R.anim.slide_in_right,
					R.anim.alpha_out_left);
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.llLogout:
			logout();
			break;
		case R.id.ivBack:
			AppUtils.finishWithAnim(this);
			break;
		}
	}

	/**
	 * Asks for confirmation first. Only onSuccess acts: it opens the login screen, clears the
	 * stored login and closes this screen, while onFailure leaves everything unchanged.
	 */
	private void logout() {
		ConfirmDialog dialog = new ConfirmDialog(this,
				new ConfirmDialog.ConfirmDialogListener() {
					@Override
					public void onSuccess() {
						Analytics.onEvent(MoreActivity.this, "XLogin", "退出");
						startActivity(LoginActivity.showAlertMessage(
								MoreActivity.this, 1));
						AppUtils.clearLoginInfo(MoreActivity.this);
						finish();
					}

					@Override
					public void onFailure() {
					}
				}, true);
		dialog.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPageEnd(this, "MoreActivity");
	}

	private void openMarket() {
		// Opens this package's store listing through the market scheme. If no app handles the
		// scheme, a warning is shown instead, because starting an unresolvable intent would throw.
		Uri uri = Uri.parse("market://details?id=com.pelrirex.xunjia");
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		if (isIntentResolvable(this, it)) {
			startActivity(it);
		} else {
			AlertUtil.showWarning(this, R.string.error_more_no_market, alertLayout);
		}
	}

	/**
	 * Reports whether at least one activity can handle the intent; a null or empty result from the
	 * package manager counts as not resolvable.
	 */
	public static boolean isIntentResolvable(Context context, Intent intent) {
		List<ResolveInfo> activities = context.getPackageManager()
				.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
		return activities != null && activities.size() > 0;
	}

	/**
	 * Runs the network fetch on a new thread so the UI thread is not blocked. Results come back
	 * through holder.handler or runOnUiThread, because views may only be touched on the UI thread.
	 */
	private void checkForUpdate() {
		final AppContextHolder holder = new AppContextHolder();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The current time is appended as a query parameter, so each request URL differs
				// and is not answered from a cache.
				final String urlForCheck = "http://www.updates.example/soft/ty/config/version_android.txt?t="
						+ System.currentTimeMillis();
				holder.init(MoreActivity.this, false, urlForCheck,
						"com.pelrirex.xunjia", "/app/download/App_update.apk");
				if (holder.fetchVersionInfo()) {
					int vercode = holder.getVersionCode(MoreActivity.this, holder.packageName);
					AppUtils.logDebug("MoreActivity", "vercode = " + vercode + "new vercode = " + holder.serverVersionCode);
					// Only a strictly higher server version code sends message 4. An equal
					// version, for example server 10 against installed 10, shows the up-to-date
					// notice instead.
					if (holder.serverVersionCode > vercode) {
						
						holder.handler.sendEmptyMessage(4);
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								AlertUtil.showInfo(MoreActivity.this, R.string.update_new,
										alertLayout);
							}
						});
					}
				} else {
					// Message 3 is sent when fetchVersionInfo fails.
					holder.handler.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	@Override
	public void initParams() {

	}

	@Override
	public void initViews() {
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);
		titleView = (TextView) findViewById(R.id.tvTitle);
		quickShopHint = (ImageView) findViewById(R.id.ivNewFeatureQuickShopline);
		appWidgetHint = (ImageView) findViewById(R.id.ivNewFeatureAppwidget);
	}

	@Override
	public void initData() {
		setupTitleBar();
	}

	@Override
	public void setListeners() {
		findViewById(R.id.llShare).setOnClickListener(this);
		findViewById(R.id.llFeedBack).setOnClickListener(this);
		findViewById(R.id.llRate).setOnClickListener(this);
		findViewById(R.id.llAutoDownload).setOnClickListener(this);
		findViewById(R.id.llCheckUpdate).setOnClickListener(this);
		findViewById(R.id.llAbout).setOnClickListener(this);
		findViewById(R.id.llLogout).setOnClickListener(this);
		findViewById(R.id.llSetting).setOnClickListener(this);
		findViewById(R.id.llAddWidget).setOnClickListener(this);
		findViewById(R.id.ivBack).setOnClickListener(this);
	}

	/**
	 * Returns false only when UpdateConfig.apkDownloaded is set, the downloaded archive can be
	 * parsed and its version code is higher than the installed one, for example archive 12 against
	 * installed 10. An unparsable archive, an equal or lower code, or a lookup failure all count
	 * as up to date.
	 */
	private boolean isAppUpToDate() {
		PackageManager manager = getPackageManager();
		try {
			if (UpdateConfig.apkDownloaded) {
				// The archive path is the download directory followed by the APK file name.
				PackageInfo apkInfo = manager.getPackageArchiveInfo(
						String.valueOf(AppConfig.downloadDir) + AppConfig.apkFileName,
						PackageManager.GET_ACTIVITIES);
				if (apkInfo == null) {
					return true;
				}
				PackageInfo appInfo = manager.getPackageInfo(getPackageName(),
						0);
				AppUtils.logInfo("MoreActivity", "apkInfo.versionCode-->"
						+ apkInfo.versionCode);
				AppUtils.logInfo("MoreActivity", "appInfo.versionCode"
						+ appInfo.versionCode);
				if (apkInfo.versionCode > appInfo.versionCode) {
					return false;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return true;
	}
}
