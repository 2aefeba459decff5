/*
 * Main settings screen: it opens the notice settings page, asks for confirmation before clearing
 * the image cache or stored data, and toggles a stored float-window flag. initData fills the title
 * and check box from UserStore and builds both confirm dialogs, which onClick later shows, so it
 * has to run before any row click. Each confirmed clear shows a success alert inside alertLayout.
 */
package com.pelrirex.xunjia.common.mine.settings;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.data.prefs.UserStore;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog2;
import com.pelrirex.xunjia.common.frame.utils.ContactsStore;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleText;
	private CheckBox floatWindowCheckBox;

	private Dialog clearImgDialog;
	private Dialog clearDataDialog;
	private LinearLayout alertLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_more_setting);
		super.onCreate(savedInstanceState);
		AppUtils.log("SettingActivity", "onCreate");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPagePause(this, "SettingActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onPageResume(this, "SettingActivity");
	}

	private ConfirmDialog2 confirmDialog;

	private void initDialogs() {
		// One ConfirmDialog2 builds both dialogs; each is created once here and reused on every
		// click, and cancelling either one does nothing.
		confirmDialog = new ConfirmDialog2(this);

		// 清除图片缓存
		clearImgDialog = confirmDialog.createDialog(
				getResources().getString(R.string.setting_clean_img_cache_warn)
						.toString(), new ConfirmDialog2.ConfirmListener() {

					@Override
					public void onConfirm() {
						HttpRequest.clearImageCache();
						ToastUtils2.showAlert(SettingActivity.this,
								R.string.setting_clean_img_cache_successed,
								alertLayout);
					}

					@Override
					public void onCancel() {

					}
				});

		// 清除数据缓存
		clearDataDialog = confirmDialog
				.createDialog(getResources().getString(R.string.setting_clean_data_cache_warn)
						.toString(), new ConfirmDialog2.ConfirmListener() {

					@Override
					public void onConfirm() {

						// Clears the contacts data first, then deletes the two WebView database
						// files by name; the success alert is shown whatever deleteDatabase
						// returns, including when a file was absent.
						ContactsStore.getInstance(SettingActivity.this).clearData(SettingActivity.this);

						// 清除WebView的缓存
						deleteDatabase("webview.db");
						deleteDatabase("webviewCache.db");
						ToastUtils2.showAlert(SettingActivity.this,
								R.string.setting_clean_data_cache_successed,
								alertLayout);
					}

					@Override
					public void onCancel() {
					}
				});

	}

	/**
	 * Reads the float-window flag from UserStore so the check box matches the saved setting on
	 * entry.
	 */
	private void updateViews() {
		titleText.setText(R.string.more_setting);
		floatWindowCheckBox.setChecked(UserStore.isFloatWindowEnabled(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			AppUtils.finishActivity(this);
			break;

		case R.id.llSettingNotice:
			AppUtils.startActivity(this, new Intent(this, NoticeSettingActivity.class));
			break;

		case R.id.llSettingCleanImgCache:
			clearImgDialog.show();
			break;

		case R.id.llSettingCleanDataCache:
			clearDataDialog.show();
			break;

		// The row, not the box, flips the state, because initListeners makes the check box
		// unclickable. The event label ends in _1 when the setting turns on and _0 when it turns
		// off, and the new checked state is then saved.
		case R.id.llFloatWindow:
			if (floatWindowCheckBox.isChecked()) {
				floatWindowCheckBox.setChecked(false);
				Analytics.onEvent(this, "XOther", "桌面悬浮窗_0");
			} else {
				floatWindowCheckBox.setChecked(true);
				Analytics.onEvent(this, "XOther", "桌面悬浮窗_1");
			}

			UserStore.setFloatWindowEnabled(this, floatWindowCheckBox.isChecked());
			break;

		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back finishes through AppUtils, and the event still reaches the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppUtils.finishActivity(this);
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void initParams() {

	}

	@Override
	public void initViews() {
		titleText = (TextView) findViewById(R.id.tvTitle);
		floatWindowCheckBox = (CheckBox) findViewById(R.id.cbFloatWindow);
		 alertLayout = (LinearLayout)findViewById(R.id.llAlert);
	}

	@Override
	public void initData() {
		updateViews();
		initDialogs();
	}

	@Override
	public void initListeners() {
		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.llFloatWindow).setOnClickListener(this);
		findViewById(R.id.llSettingNotice).setOnClickListener(this);
		findViewById(R.id.llSettingCleanImgCache).setOnClickListener(this);
		findViewById(R.id.llSettingCleanDataCache).setOnClickListener(this);
		floatWindowCheckBox.setClickable(false);
	}

}
