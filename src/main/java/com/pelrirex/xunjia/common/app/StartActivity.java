/*
 * Runs the splash screen: it shows either a one-time version dialog or the start image, then opens
 * the main or login screen. A Handler drives the flow. Message 0 navigates and finishes the
 * splash, and message 1 reruns launchStartFlow once the dialog is answered. When the installed
 * version code is newer than the saved one, any offline login is logged out and the dialog shows
 * first. Otherwise the image shows and message 0 is queued after a delay. The next screen is
 * MainActivity when UserSession holds user info, and LoginActivity when it does not.
 */
package com.pelrirex.xunjia.common.app;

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

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.account.LoginActivity;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.data.db.OfflineMsgDbHelper;
import com.pelrirex.xunjia.common.frame.data.prefs.UserStore;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.BitmapCallback;
import com.pelrirex.xunjia.common.frame.utils.BitmapLoader;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog;
import com.pelrirex.xunjia.common.frame.utils.UserSession;

public class StartActivity extends BaseActivity {
    private final int launchType = 1;
    /**
     * The Handler is created on the main thread, so both messages run there and can touch views
     * and start activities.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // finish comes right after the start, so Back on the next screen does not
                    // return to the splash.
                    goToNextScreen();
                    finish();
                    break;
                case 1:
                    launchStartFlow();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.log("StartActivity", "onCreate");

        setContentView(R.layout.activity_first_main);
        super.onCreate(savedInstanceState);

        // 统计初始
        Analytics.initSdk();
        Analytics.initAnalytics(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // JPush resume and the analytics page start are paired with the matching calls in onPause.
        JPushInterface.onResume(this);
        Analytics.onPageStart(this, "StartActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        Analytics.onPageEnd(this, "StartActivity");
    }

    private void goToNextScreen() {
        Intent intent;
        // UserSession is read when the delay ends, not when the splash opened.
        if (UserSession.userInfo != null) {
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.scale_in, R.anim.fade_out);
    }

    void showStartImage() {
        // MyApplication's server config request saves this URL; an empty value means there is no
        // downloaded image to show.
        String imageUrl = UserStore.getStartImageUrl().trim();
        if (!TextUtils.isEmpty(imageUrl)) {
            BitmapLoader.loadBitmap(imageUrl, new BitmapCallback() {

                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    if (bitmap != null) {
                        ImageView view = (ImageView) findViewById(R.id.iv_start);
                        view.setImageBitmap(bitmap);
                    } else {
                        // A failed download clears the URL, so the next launch goes straight to
                        // the bundled image with the 3000 ms delay.
                        UserStore.saveStartImageUrl("");

                        Bitmap defaultImage = BitmapFactory.decodeResource(getResources(), R.drawable.bg_start);
                        ImageView view = (ImageView) findViewById(R.id.iv_start);
                        view.setImageBitmap(defaultImage);
                    }

                    // The delay starts when loading ends, so the total wait includes the download
                    // time. A splash closed during the download queues nothing.
                    if (!isFinishing()) {
                        handler.sendEmptyMessageDelayed(0, 2000);
                    }
                }
            });
        } else {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_start);
            ImageView view = (ImageView) findViewById(R.id.iv_start);
            view.setImageBitmap(bitmap);

            // The bundled image shows at once and waits 3000 ms, against 2000 ms after a download
            // ends. For example, a download that takes 1.5 s gives a splash of about 3.5 s.
            handler.sendEmptyMessageDelayed(0, 3000);
        }
    }

    // 升级版本或者重新安装之后的处理
    private void checkLoginState() {
        AppUtils.log("StartActivity", "logout");

        // Both checks must pass: the offline database reports a login and a session user exists.
        // Then the uid is stored through saveAccount and the offline database session is logged
        // out.
        if (OfflineMsgDbHelper.isLoggedIn()) {
            if (UserSession.userInfo != null) {
                UserStore.saveAccount(this, "", UserSession.userInfo.uid);
                OfflineMsgDbHelper.logout();
            }
        }

        new ConfirmDialog(this, new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                // Both buttons store the current version code, so this dialog appears once per new
                // version, and run the start flow again (what 1), which now shows the image.
                UserStore.saveVersionCode(StartActivity.this, AppUtils.getVersionCode(StartActivity.this));
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onCancel() {
                UserStore.saveVersionCode(StartActivity.this, AppUtils.getVersionCode(StartActivity.this));
                handler.sendEmptyMessage(1);
            }
        }, false).show();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes the splash. onDestroy then removes the pending what 0, and a later image
            // load queues none, so no next screen opens.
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

        // Removing what 0 drops a queued navigation, so a destroyed splash does not open the next
        // screen.
        handler.removeMessages(0);
    }

    @Override
    public void initParams() {
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {
        // This starts the flow; the dialog path comes back to launchStartFlow through message 1.
        launchStartFlow();
    }

    @Override
    public void initListeners() {
    }

    private void launchStartFlow() {
        // While the version dialog shows, no image or timer starts: its answer runs this flow again.
        if (AppUtils.getVersionCode(this) > UserStore.getSavedVersionCode(this)) {
            // For example, an installed code of 12 against a saved 11 shows the dialog. Once
            // either button saves 12, the rerun passes the check and goes on to showStartImage.
            checkLoginState();
            return;
        }

        showStartImage();
    }
}
