/*
 * Shows the activity_addwidget layout with its title. The ivBack icon and the hardware back key
 * both close it through AppUtils.
 */
package com.pelrirex.xunjia.activity.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.util.AppUtils;

public class AddwidgetGuidanceActivity extends Activity {
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addwidget);
		prepareLayout();
		findViews();
		showTitle();
		bindBackButton();
	}

	private void bindBackButton() {
		findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.closeActivity(AddwidgetGuidanceActivity.this);
			}
		});
	}

	private void showTitle() {
		titleView.setText(R.string.addwidget_title);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean f = true;
		switch (keyCode) {
		// Back returns true without calling super, so the default back handling does not run;
		// other keys are left to super.onKeyUp.
		case KeyEvent.KEYCODE_BACK:
			AppUtils.closeActivity(this);
			break;
		default:
			f = super.onKeyUp(keyCode, event);
		}
		return f;
	}

	private void prepareLayout() {
	}

	private void findViews() {
		titleView = (TextView) findViewById(R.id.tvTitle);
	}

}
