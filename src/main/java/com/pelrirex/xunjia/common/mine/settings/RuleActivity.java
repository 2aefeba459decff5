/*
 * Shows the rules layout with the app background applied and closes on its close image or the back
 * key, logging page resume and pause to Analytics.
 */
package com.pelrirex.xunjia.common.mine.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;

public class RuleActivity extends Activity {

	private ImageView closeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_rule);
		// findViews must run before bindListeners, which calls a method on closeButton and would
		// otherwise hit a null field.
		findViews();

		setupBackground();
		bindListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onPageResume(this, "RuleActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPagePause(this, "RuleActivity");
	}

	private void setupBackground() {
		AppUtils.applyBackground(this, findViewById(R.id.rlDlgBg));
	}

	private void bindListeners() {
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppUtils.finishActivity(RuleActivity.this);
			}
		});
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back finishes through AppUtils, and the key event still goes on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppUtils.finishActivity(this);
		}

		return super.onKeyUp(keyCode, event);
	}

	private void findViews() {
		closeButton = (ImageView) findViewById(R.id.ivDlgClose);
	}
}
