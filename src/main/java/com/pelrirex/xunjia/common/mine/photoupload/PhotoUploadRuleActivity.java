/*
 * Shows the photo upload rules screen, with a contract line whose fixed span is tinted as a link
 * and which opens the photo service page when tapped. Tapping upload hides the upload button and
 * slides in a panel offering the photo bucket picker, the camera or cancel. The cancel button, the
 * dimmed background and the back key all hide the panel and restore the button; back with the
 * panel already hidden closes the screen. Results from the picker and camera are relayed to this
 * screen's caller, and the screen then finishes.
 */
package com.pelrirex.xunjia.common.mine.photoupload;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.CommentPanelController;
import com.pelrirex.xunjia.common.frame.utils.UserSession;

public class PhotoUploadRuleActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes that let onActivityResult tell a camera result (1) apart from a bucket picker
	 * result (2).
	 */
	private static int CAMERA_REQUEST = 1;
	private static int BUCKET_REQUEST = 2;

	private TextView titleText;
	private TextView contractText;

	private RelativeLayout bgFilter;
	private LinearLayout filterLayout;
	private LinearLayout uploadLayout;
	private LinearLayout alertLayout;

	private SharedPreferences.Editor prefsEditor;
	private CommentPanelController popupHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_uploadphoto_rule);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onPageResume(this, "PhotoUploadRuleActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPagePause(this, "PhotoUploadRuleActivity");
	}

	@Override
	public void initParams() {

	}

	@Override
	public void initViews() {
		titleText = (TextView) findViewById(R.id.tvTitle);
		contractText = (TextView) findViewById(R.id.tvContract);
		bgFilter = (RelativeLayout) findViewById(R.id.rlBgFilter);
		filterLayout = (LinearLayout) findViewById(R.id.llFilter);
		uploadLayout = (LinearLayout) findViewById(R.id.llUpload);
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);
	}

	@Override
	public void initData() {
		// Per-user flag store: entries are keyed by the current user's uid and set to false when
		// the bucket picker is opened or a camera shot returns RESULT_OK.
		prefsEditor = getSharedPreferences("upload_first", Context.MODE_PRIVATE).edit();

		initTitle();
		setupContractLink();
		initPopupHelper();
	}

	private void initTitle() {
		AppUtils.initDialogBackground((Context) this, findViewById(R.id.rlDlgBg));
		titleText.setText(R.string.upload_rule_title);
	}

	private void initPopupHelper() {
		popupHelper = new CommentPanelController(false);
	}

	private void setupContractLink() {
		String sourceTxt = contractText.getText().toString();
		SpannableString spanableText = new SpannableString(sourceTxt);
		// Highlight the contract link part of the text
		spanableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_link_blue)), 7, 22,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		contractText.setText(spanableText);
		contractText.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public void initListeners() {
		bgFilter.setOnClickListener(this);
		uploadLayout.setOnClickListener(this);
		contractText.setOnClickListener(this);
		findViewById(R.id.llPhotoBucket).setOnClickListener(this);
		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.llCamera).setOnClickListener(this);
		findViewById(R.id.llCancel).setOnClickListener(this);
	}

	/**
	 * Back is consumed here and returns true without reaching super; every other key goes to the
	 * base class.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (popupHelper.isPanelHidden())
				AppUtils.closeActivity(this);
			else {
				uploadLayout.setVisibility(View.VISIBLE);
				popupHelper.hidePanel(bgFilter, filterLayout, null, false);
			}
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	/**
	 * The upload button is hidden while the panel is shown and made visible again on every path
	 * that hides it, so the two never appear together.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llPhotoBucket:
			// commit writes synchronously, so the flag is stored before the picker starts.
			prefsEditor.putBoolean(UserSession.user.uid, false);
			prefsEditor.commit();
			AppUtils.launchActivityForResult(PhotoUploadRuleActivity.this, new Intent(PhotoUploadRuleActivity.this, PhotosLoadBucketActivity.class), BUCKET_REQUEST);
			break;
		case R.id.llCancel:
			uploadLayout.setVisibility(View.VISIBLE);
			popupHelper.hidePanel(bgFilter, filterLayout, null, false);
			break;
		case R.id.llCamera:
			// The panel is hidden before the camera opens, so after a cancelled shot the screen is
			// back in its normal state.
			uploadLayout.setVisibility(View.VISIBLE);
			popupHelper.hidePanel(bgFilter, filterLayout, null, false);
			AppUtils.openCamera(this, CAMERA_REQUEST, alertLayout);
			break;
		case R.id.llUpload:
			uploadLayout.setVisibility(View.INVISIBLE);
			popupHelper.showPanel(bgFilter, filterLayout, false, null);
			break;
		case R.id.rlBgFilter:
			uploadLayout.setVisibility(View.VISIBLE);
			popupHelper.hidePanel(bgFilter, filterLayout, null, false);
			break;
		case R.id.tvContract:
			AppUtils.launchActivity(this,
					ServiceContractActivity.newIntent(this, ApiUrls.BASE_URL + "/soft/ty/template/photo_service.html"));
			break;
		case R.id.ivBack:
			AppUtils.closeActivity(this);
			break;
		default:
			break;
		}
	}

	/**
	 * Result codes are checked first, then the request code. For example, a camera result of
	 * RESULT_OK stores the flag and sets result 14 before finishing, and a result of 13 forwards
	 * its data. A bucket result finishes the screen whatever its code: on RESULT_CANCELED the
	 * switch matches nothing, and the finish below leaves the caller with the default
	 * RESULT_CANCELED.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AppUtils.logDebug("PhotoUploadRuleActivity", "requestCode = " + requestCode);
		AppUtils.logDebug("PhotoUploadRuleActivity", "data = " + data);

		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == CAMERA_REQUEST) {
				prefsEditor.putBoolean(UserSession.user.uid, false);
				prefsEditor.commit();

				setResult(14);
			}
			finish();
			break;
		case 13:
			setResult(13, data);
			finish();
			break;
		}

		if (requestCode == BUCKET_REQUEST) {
			finish();
		}
	}

}
