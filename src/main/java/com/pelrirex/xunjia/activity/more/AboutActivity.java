/*
 * Shows the app version and the about title. The ivBack icon and the hardware back key both close
 * it through AppUtils, and Analytics gets page start and end events on resume and pause.
 */
package com.pelrirex.xunjia.activity.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AppUtils;

public class AboutActivity extends Activity {
	private TextView versionView;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		findViews();
		showVersion();
		bindBackButton();
	}

	private void bindBackButton() {
		findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.closeActivity(AboutActivity.this);
			}
		});
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back closes through AppUtils, and the key still goes to super.onKeyUp, whose result is
		// returned.
		case KeyEvent.KEYCODE_BACK:
			AppUtils.closeActivity(this);
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onPageStart(this, "AboutActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPageEnd(this, "AboutActivity");
	}

	private void findViews() {
		versionView = (TextView) findViewById(R.id.tvVersion);
		titleView = (TextView) findViewById(R.id.tvTitle);
	}

	private void showVersion() {
		try {
			// If getAppVersion throws, the version text stays as laid out and the title below is
			// still set.
			String version = AppUtils.getAppVersion(this);
			versionView.setText(version);
		} catch (Exception e) {
			e.printStackTrace();
		}
		titleView.setText(R.string.more_about);
	}

}
