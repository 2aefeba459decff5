/*
 * Success screen that offers three follow-up actions. onCreate stores the "cn_url" extra in
 * webUrl, sets the title and makes this activity the click listener of all three buttons. onClick
 * dispatches on the view id and logs an analytics event for every button. The first button opens
 * webUrl in WebviewActivity, the second hands this activity to AppUtils.finishActivity, and the
 * third opens MyPurchaseActivity.
 */
package com.pelrirex.xunjia.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.WebviewActivity;
import com.pelrirex.xunjia.mypurchase.MyPurchaseActivity;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.TitleBar;
import com.pelrirex.xunjia.views.CenterPictureTextView;

public class ShelvesSucActivity extends Activity implements View.OnClickListener {

	private TitleBar titleBar;
	private CenterPictureTextView findProduceButton;
	private CenterPictureTextView continuePurchaseButton;
	private CenterPictureTextView findShelvedButton;
	/**
	 * Read once in onCreate and used only when the view-product button is tapped; it stays null if
	 * the extra is missing.
	 */
	private String webUrl = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.logV("ShelvesSucActivity", "onCreate.");
		setContentView(R.layout.activity_shelves_suc);
		
		Intent intent = getIntent();
		webUrl = intent.getStringExtra("cn_url");
		
		titleBar = new TitleBar(this, new TitleBar.TitleBarListener() {
			@Override
			public void onAction() {
			}
		});

		titleBar.setTitle(getResources().getString(R.string.shelved_suc_title));
		findProduceButton = (CenterPictureTextView) findViewById(R.id.cptvFindProduce);
		// All three buttons share one onClick, and the view id tells them apart.
		findProduceButton.setOnClickListener(this);
		continuePurchaseButton = (CenterPictureTextView) findViewById(R.id.cptvContinueTPurchase);
		continuePurchaseButton.setOnClickListener(this);
		findShelvedButton = (CenterPictureTextView) findViewById(R.id.cptvFindShelved);
		findShelvedButton.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.logV("ShelvesSucActivity", "onResume.");
		Analytics.onPageStart(this, "ShelvesSucActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppUtils.logV("ShelvesSucActivity", "onPause.");
		Analytics.onPageEnd(this, "ShelvesSucActivity");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUtils.logV("ShelvesSucActivity", "onDestroy.");
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.cptvFindProduce:
			// Each case logs its event before it acts, so the event is still recorded if the
			// launch or finish that follows fails.
			Analytics.onEvent(this, "XPurchase", "\u67e5\u770b\u4ea7\u54c1");
			intent = WebviewActivity.createIntent(this, webUrl, 0);
			AppUtils.launchActivity(this, intent);
			break;
		case R.id.cptvContinueTPurchase:
			Analytics.onEvent(this, "XPurchase", "\u7ee7\u7eed\u91c7\u8d2d");
			// Opens no new screen.
			AppUtils.finishActivity(this);
			break;
		case R.id.cptvFindShelved:
			Analytics.onEvent(this, "XPurchase", "\u67e5\u770b\u5df2\u4e0a\u67b6");
			intent = MyPurchaseActivity.createIntent(this, 2);
			AppUtils.launchActivity(this, intent);
			break;
		default:
			break;
		}
	}
	
}
