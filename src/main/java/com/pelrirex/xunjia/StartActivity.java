/*
 * Shows a splash image and then routes to the main or guidance screen, but first asks a logout
 * question after an app upgrade. initData calls checkFirstRun, which compares the installed
 * version code with the saved one. If the installed code is higher, logout shows a dialog whose
 * answer saves the version and posts message 1 to rerun the check. Otherwise loadSplashImage shows
 * a downloaded or bundled image and posts message 0 after a delay; message 0 picks the next screen
 * and finishes this one.
 */
package com.pelrirex.xunjia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.pelrirex.xunjia.callback.BitmapCallback;
import com.pelrirex.xunjia.db.PrimaryDbHelper;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.ConfirmDialog;
import com.pelrirex.xunjia.util.ImageLoader;
import com.pelrirex.xunjia.util.PrefUtil;
import com.xinxin.tool.BaseActivity;

public class StartActivity extends BaseActivity {

	private final int firstRunVersion = 1;

	/**
	 * Message 0 leaves the splash for the next screen, and message 1 reruns checkFirstRun after
	 * the logout dialog is answered; other values are ignored.
	 */
	private Handler splashHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				int lastVersion = PrefUtil.getLastVersionCode(StartActivity.this);
				int currentVersion = AppUtils.getVersionCode(StartActivity.this);
				if (currentVersion > lastVersion) {
					// 版本号为15时只展示导向页面
					if (currentVersion == 15) {
						Intent intent = new Intent(StartActivity.this, GuidanceActivity.class);
						StartActivity.this.startActivity(intent);
						overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					} else {
						gotoNextPage();
					}
				} else {
					gotoNextPage();
				}
				// Every route through message 0 ends here, so the splash does not stay under the
				// next screen.
				finish();
				break;
			case 1:
				checkFirstRun();
				break;

			default:
				break;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppUtils.logDebug("StartActivity", "onCreate");
		setContentView(R.layout.activity_first_main);
		super.onCreate(savedInstanceState);

		// Analytics is initialised before the app-start event is logged.
		Analytics.init();
		Analytics.onAppStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// JPush and analytics get paired resume and pause calls, so the page is tracked only while
		// it is visible.
		JPushInterface.onResume(this);
		Analytics.onPageStart(this, "StartActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		Analytics.onPageEnd(this, "StartActivity");
	}

	private void gotoNextPage() {
		Intent intent = null;
		// A logged-in user goes straight to MainActivityNew; anyone else sees GuidanceActivity.
		if (AppConfig.loginUser != null) {
			intent = new Intent(this, MainActivityNew.class);
		} else {
			intent = new Intent(this, GuidanceActivity.class);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.scale_in, R.anim.fade_out);
	}

	/**
	 * 显示另外加载的图片
	 */
	void loadSplashImage() {
		Bitmap bitmap = null;
		// The saved URL is trimmed, so a value of only spaces counts as empty and the bundled
		// image is used.
		String image_url = PrefUtil.getSplashImageUrl().trim();

		if (!TextUtils.isEmpty(image_url)) {
			ImageLoader.loadBitmap(image_url, new BitmapCallback() {

				@Override
				public void onBitmapLoaded(Bitmap bmp) {
					if (bmp != null) {
						((ImageView) StartActivity.this.findViewById(R.id.iv_start)).setImageBitmap(bmp);
					} else {
						// A failed download clears the saved URL, so the next launch shows the
						// bundled image without trying again.
						PrefUtil.setSplashImageUrl("");
						Bitmap bitmap = BitmapFactory.decodeResource(StartActivity.this.getResources(), R.drawable.bg_start);
						((ImageView) StartActivity.this.findViewById(R.id.iv_start)).setImageBitmap(bitmap);
					}
					// A downloaded image stays on screen for 2 seconds; the bundled one below
					// stays for 3. A splash closed during the download queues nothing.
					if (!isFinishing()) {
						splashHandler.sendEmptyMessageDelayed(0, 2000);
					}

				}
			});
		} else {
			bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_start);
			((ImageView) this.findViewById(R.id.iv_start)).setImageBitmap(bitmap);
			splashHandler.sendEmptyMessageDelayed(0, 3000L);
		}
	}

	private void logout() {
		AppUtils.logDebug("StartActivity", "logout");
		// Saves the user preference, closes the database and clears the logged-in user only when
		// both are present.
		if (PrimaryDbHelper.isOpen() && AppConfig.loginUser != null) {
			PrefUtil.saveUserPref(this, "", AppConfig.loginUser.uid);
			PrimaryDbHelper.close();
			AppConfig.setUser(null);
		}

		// Either answer records the current version, so this logout runs once per upgrade, and
		// reruns the first-run check (message 1), which then loads the splash image. Until one is
		// chosen, it runs again on the next launch.
		new ConfirmDialog(this, new ConfirmDialog.ConfirmDialogListener() {

			@Override
			public void onConfirm() {
				PrefUtil.saveVersionCode(StartActivity.this, AppUtils.getVersionCode(StartActivity.this));
				splashHandler.sendEmptyMessage(1);
			}

			@Override
			public void onCancel() {
				PrefUtil.saveVersionCode(StartActivity.this, AppUtils.getVersionCode(StartActivity.this));
				splashHandler.sendEmptyMessage(1);
			}
		}, false).show();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes the splash and still passes the key on to the superclass.
			finish();
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping a pending message 0 stops a splash closed early, for example by back, from
		// starting the next screen.
		splashHandler.removeMessages(0);
	}

	@Override
	public void initParams() {

	}

	@Override
	public void initViews2() {

	}

	@Override
	public void initData() {
		// 检测是否需要展示图片和logout
		checkFirstRun();
	}

	@Override
	public void initListeners() {

	}

	/**
	 * Runs from initData at start and again from message 1 after the logout dialog is answered.
	 */
	private void checkFirstRun() {
		// While the logout dialog shows, no image or route-out timer starts: its answer reruns this.
		if (AppUtils.getVersionCode(this) > PrefUtil.getLastVersionCode(this)) {
			logout();
			return;
		}
		loadSplashImage();
	}

}
