/*
 * Shows a success page with three actions: open a web page at the URL from the "cn_url" extra,
 * close this page, or start MyPurchaseActivity with the argument 2. onCreate makes this activity
 * the click listener of all three buttons. onClick logs an Analytics event under "XPurchase"
 * before each action.
 */
package com.pelrirex.xunjia.common.purchase;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.customviews.CenterPictureTextView;
import com.pelrirex.xunjia.common.frame.ui.webview.CommonWebViewActivity;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;
import com.pelrirex.xunjia.common.purchase.mypurchase.MyPurchaseActivity;

public class ShelvesSucActivity extends Activity implements View.OnClickListener {

	private TitleBar titleBar;
	private CenterPictureTextView findProduceView;
	private CenterPictureTextView continueView;
	private CenterPictureTextView findShelvedView;
	/**
	 * Read once in onCreate, and it stays null when the extra is absent, in which case null is
	 * passed on to start2.
	 */
	private String webUrl = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.logI("ShelvesSucActivity", "onCreate.");
		setContentView(R.layout.activity_shelves_suc);

		webUrl = getIntent().getStringExtra("cn_url");
		titleBar = new TitleBar(this, new TitleBar.TitleBarListener() {

			@Override
			public void onBackClick() {
			}

		});

		titleBar.setTitle(getResources().getString(R.string.shelved_suc_title));
		findProduceView = (CenterPictureTextView) findViewById(R.id.cptvFindProduce);
		findProduceView.setOnClickListener(this);
		continueView = (CenterPictureTextView) findViewById(R.id.cptvContinueTPurchase);
		continueView.setOnClickListener(this);
		findShelvedView = (CenterPictureTextView) findViewById(R.id.cptvFindShelved);
		findShelvedView.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.logI("ShelvesSucActivity", "onResume.");
		Analytics.onPageStart(this, "ShelvesSucActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppUtils.logI("ShelvesSucActivity", "onPause.");
		Analytics.onPageEnd(this, "ShelvesSucActivity");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUtils.logI("ShelvesSucActivity", "onDestroy.");
	}

	@Override
	public void onClick(View v) {
		// An id that is not one of these three cases does nothing.
		switch (v.getId()) {

		case R.id.cptvFindProduce: {
			Analytics.onEvent(ShelvesSucActivity.this, "XPurchase", "查看产品");
			CommonWebViewActivity.start2(this, webUrl, false);
		}
			break;

		case R.id.cptvContinueTPurchase: {
			Analytics.onEvent(ShelvesSucActivity.this, "XPurchase", "继续采购");
			// Unlike the other two cases, this starts no new screen and only closes this one
			// through AppUtils.
			AppUtils.closeActivity(ShelvesSucActivity.this);
		}

			break;

		case R.id.cptvFindShelved: {
			Analytics.onEvent(ShelvesSucActivity.this, "XPurchase", "查看已上架");
			
			AppUtils.startActivity(ShelvesSucActivity.this, MyPurchaseActivity.createIntent(ShelvesSucActivity.this, 2));
		}
			break;
		}
	}
}
