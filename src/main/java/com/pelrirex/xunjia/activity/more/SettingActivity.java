/*
 * Shows the settings screen: a floating-window switch kept through PrefUtil, a link to
 * notification settings, and two confirm dialogs. One dialog clears the image cache; the other
 * clears the message and WebView data. The base class drives setup through handleIntent,
 * initViews, initData and initListeners. The views found in initViews are used by bindSettings and
 * by the dialogs built in initData, and onClick relies on those dialogs already existing. Page
 * start and end are reported to Analytics on resume and pause.
 */
package com.pelrirex.xunjia.activity.more;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.ConfirmDialog2;
import com.pelrirex.xunjia.util.MessageDao;
import com.pelrirex.xunjia.util.PrefUtil;
import com.pelrirex.xunjia.util.http.HttpCallbacks;
import com.xinxin.tool.BaseActivity;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
  private Dialog cacheDataDialog;
  private Dialog cacheImgDialog;
  private CheckBox floatWindowBox;
  private LinearLayout alertLayout;;
  private TextView titleView;
  private ConfirmDialog2 dialogBuilder;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The layout is set before super.onCreate, so the views exist if the base class looks them up
    // during its own onCreate.
    setContentView(R.layout.activity_more_setting);
    super.onCreate(savedInstanceState);
    AppUtils.debugLog("SettingActivity", "onCreate");
  }

  @Override
  protected void onPause() {
    super.onPause();
    Analytics.onPageEnd(this, "SettingActivity");
  }

  @Override
  protected void onResume() {
    super.onResume();
    Analytics.onPageStart(this, "SettingActivity");
  }

  private void initDialogs() {
    // One ConfirmDialog2 builds both dialogs. They are kept in fields and only shown later from
    // onClick, so this must run before any clean-up row is tapped.
    dialogBuilder = new ConfirmDialog2(SettingActivity.this);
    cacheImgDialog = dialogBuilder.createDialog(getResources().getString(R.string.setting_clean_img_cache_warn).toString(),
        new ConfirmDialog2.ConfirmListener() {
          @Override
          public void onConfirm() {
            HttpCallbacks.clearImageCache();
            AlertUtil.showSuccess(SettingActivity.this, R.string.setting_clean_img_cache_successed, alertLayout);
          }

          @Override
          public void onCancel() {
          }
        });
    cacheDataDialog = dialogBuilder.createDialog(getResources().getString(R.string.setting_clean_data_cache_warn).toString(),
        new ConfirmDialog2.ConfirmListener() {
          @Override
          public void onConfirm() {
            // Clears the message cache, then deletes the two WebView database files from the app's
            // private database directory. deleteDatabase returns false when a file is absent, and
            // the success alert is shown either way.
            MessageDao.getInstance(SettingActivity.this).clearCache(SettingActivity.this);
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
            AlertUtil.showSuccess(SettingActivity.this, R.string.setting_clean_data_cache_successed, alertLayout);
          }

          @Override
          public void onCancel() {
          }
        });
  }

  private void bindSettings() {
    // Needs initViews to have run first, since it writes into titleView and floatWindowBox.
    titleView.setText(R.string.more_setting);
    // 设置初始状态
    floatWindowBox.setChecked(PrefUtil.isFloatWindowEnabled(this));
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
    case R.id.llSettingNotice:
      AppUtils.openActivity(this, new Intent(this, NoticeSettingActivity.class));
      break;
    case R.id.llSettingCleanImgCache:
      cacheImgDialog.show();
      break;
    case R.id.llSettingCleanDataCache:
      cacheDataDialog.show();
      break;
    case R.id.llFloatWindow:
      // Flips the box from its current state and logs the new state as a suffix: unchecked to
      // checked logs _1, and checked to unchecked logs _0. The preference saved afterwards then
      // matches the box.
      if (floatWindowBox.isChecked()) {
        floatWindowBox.setChecked(false);
        Analytics.onEvent(this, "XOther", "桌面悬浮窗_0");
      } else {
        floatWindowBox.setChecked(true);
        Analytics.onEvent(this, "XOther", "桌面悬浮窗_1");
      }
      PrefUtil.setFloatWindowEnabled(this, floatWindowBox.isChecked());
      break;
    case R.id.ivBack:
      AppUtils.closeActivity(this);
      break;
    default:
      break;
    }
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // Back closes the screen through AppUtils.closeActivity, and the key event is still passed on
    // to the base class.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      AppUtils.closeActivity(this);
    }
    return super.onKeyUp(keyCode, event);
  }

  @Override
  public void handleIntent() {
  }

  @Override
  public void initViews() {
    titleView = (TextView) this.findViewById(R.id.tvTitle);
    floatWindowBox = (CheckBox) findViewById(R.id.cbFloatWindow);
    alertLayout = (LinearLayout) findViewById(R.id.llAlert);
  }

  @Override
  public void initData() {
    bindSettings();
    initDialogs();
  }

  @Override
  public void initListeners() {
    findViewById(R.id.ivBack).setOnClickListener(this);
    findViewById(R.id.llFloatWindow).setOnClickListener(this);
    findViewById(R.id.llSettingNotice).setOnClickListener(this);
    findViewById(R.id.llSettingCleanImgCache).setOnClickListener(this);
    findViewById(R.id.llSettingCleanDataCache).setOnClickListener(this);
    // the whole row toggles the box, so the box itself takes no clicks
    floatWindowBox.setClickable(false);
  }

}
