/*
 * A settings screen with one toggle image for automatic download. It shows the flag read from
 * MyApplication.isAutoDownload, flips it on each tap, and writes the new value to preferences
 * under the is_auto_download key. initData uses wifiSelector, so findViews must run before it.
 */
package com.pelrirex.xunjia.service;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.MyApplication;
import com.pelrirex.xunjia.util.PreferenceUtil;
import com.pelrirex.xunjia.util.TitleBar;
import com.xinxin.tool.BaseActivity;

public class AutoDownLoadSetActivity extends BaseActivity implements View.OnClickListener{

	private TitleBar titleBar;
	private ImageView wifiSelector;
	private boolean autoDownload;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so its views already exist when the base
		// class's onCreate runs.
		setContentView(R.layout.activity_auto_download_set);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void initParams() {}

	@Override
	public void findViews() {
		wifiSelector = (ImageView) findViewById(R.id.ivWifiSelector);
	}

	@Override
	public void initData() {
		titleBar = new TitleBar(this, new TitleBar.TitleBarListener() {
			// Tapping the title bar's left control runs no code here.
			@Override
			public void onLeftClick() {
			}
		});
		titleBar.setTitle(R.string.auto_download_title);
		autoDownload = ((MyApplication) getApplication()).isAutoDownload();
		AppUtils.logInfo("AutoDownLoadSetActivity", "isAutoDownload-->"+autoDownload);
		wifiSelector.setSelected(autoDownload);
	}

	@Override
	public void setListeners() {
		wifiSelector.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivWifiSelector:
			// The image's selected state mirrors the flag, and every tap saves the new value
			// straight away.
			autoDownload = !autoDownload;
			wifiSelector.setSelected(autoDownload);
			saveAutoDownload(autoDownload);
			AppUtils.logInfo("AutoDownLoadSetActivity", "isAutoDownload-->"+!autoDownload);
			break;
		default:
			break;
		}
	}
	
	/**
	 * A new PreferenceUtil is created on each call, and only the preference key is written.
	 */
	public void saveAutoDownload(boolean isAutoDownload) {
		PreferenceUtil preferenceUtil = new PreferenceUtil(this);
		preferenceUtil.putBoolean("com.pelrirex.xunjia.is_auto_download", isAutoDownload);
	}
}
