/*
 * Shows the rules screen as a plain Activity. onCreate inflates the layout, finds the close
 * button, applies the background and attaches the close listener, in that order because the
 * listener needs the button already found. Both the close button and the back key close the screen
 * with the animated exit.
 */
package com.pelrirex.xunjia.activity.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AppUtils;

public class RuleActivity extends Activity {
	private ImageView closeButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// As usual for a plain Activity, the layout is inflated after super.onCreate, unlike the
		// BaseActivity screens.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_rule);
		findCloseButton();
		setupBackground();
		setCloseListener();
	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onPageStart(this, "RuleActivity");
	}



	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPageEnd(this, "RuleActivity");
	}



	private void setupBackground() {
		AppUtils.applyBackground(this, findViewById(R.id.rlDlgBg));
	}

	private void setCloseListener() {
		closeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppUtils.finishWithAnim(RuleActivity.this);
			}
		});
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			AppUtils.finishWithAnim(RuleActivity.this);
		}
		return super.onKeyUp(keyCode, event);
	}

	private void findCloseButton() {
		closeButton = (ImageView) findViewById(R.id.ivDlgClose);
	}
}
