/*
 * Shows a photo-source panel where the user picks an album or takes a camera photo, then passes
 * the chosen image on to an upload screen. The album choice opens a bucket picker. The camera
 * choice waits for a result with request code 16, shows a loading dialog and, after 1000 ms,
 * queries MediaStore newest-first and opens the upload screen with that row. Backdrop and cancel
 * taps hide the panel and finish 400 ms later through the shared handler. The fromSource value
 * read in readIntent is forwarded to both child screens. Results from the child screens decide
 * whether this screen closes.
 */
package com.pelrirex.xunjia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelrirex.xunjia.activity.cert.PhotoUploadOtherActivity;
import com.pelrirex.xunjia.activity.cert.PhotosLoadBucketCertActivity;
import com.pelrirex.xunjia.model.photos.PhotoItem;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.FilterPanel;
import com.xinxin.tool.BaseActivity;

public class UploadPhotoCommonActivity extends BaseActivity implements View.OnClickListener {

	private Cursor imageCursor;
	private FilterPanel filterHelper;
	private RelativeLayout bgFilter;
	private LinearLayout filterPanel;
	private LinearLayout alertPanel;
	/**
	 * Stays -1 unless the launching intent carries a "FROM" extra; it is then taken from the
	 * intent's flags, not from an extra.
	 */
	private int fromSource = -1;
	private AlertDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_common_upload_photo);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlBgFilter:
			hideFilter();
			break;

		case R.id.llCancel:
			hideFilter();
			break;
		case R.id.llPhotoBucket:
			// The panel is hidden without the delayed finish, so this screen stays open to receive
			// the picker's result under request code 0.
			filterHelper.hide(bgFilter, filterPanel, null, false);
			AppUtils.openActivityForResult(this, PhotosLoadBucketCertActivity.createIntent(this, false, fromSource),
					0);
			break;

		case R.id.llCamera:
			filterHelper.hide(bgFilter, filterPanel, null, false);
			// Request code 16 is the value onActivityResult checks to start the post-capture
			// upload flow.
			AppUtils.takePhoto(this, 16, alertPanel);
			break;
		default:
			break;
		}
	}

	/**
	 * Sorting by date_added DESC makes the first row the most recently added image. The upload
	 * screen therefore gets that row, not data returned by the camera intent.
	 */
	private void openUploadPage() {
		imageCursor = MediaStore.Images.Media.query(getContentResolver(),
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, "date_added DESC");
		PhotoItem item = getPhotoItem(imageCursor, false);
		imageCursor.close();
		AppUtils.openActivityForResult(this, PhotoUploadOtherActivity.createIntent(this, item, fromSource), 0);
	}

	private PhotoItem getPhotoItem(Cursor cursor, boolean moveToNext) {
		PhotoItem item = null;
		if (cursor != null && cursor.moveToFirst()) {
			if (moveToNext) {
				cursor.moveToNext();
			}
			String bucket_name = cursor
					.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
			String data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			String name = cursor
					.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
			String size = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
			long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
			long data_add_time = cursor.getLong(cursor
					.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));

			AppUtils.logDebug("UploadPhotoCommonActivity", "getPhotoItem data_add_time  = "
					+ data_add_time + " name= " + name + " path = " + data + " size = " + size);

			item = new PhotoItem();
			item.bucketName = bucket_name;
			item.uri = "file://" + data;
			item.path = data;
			item.name = name;
			item.id = id;
			item.addedTime = data_add_time;
		}
		return item;
	}

	/**
	 * Message 2 is sent from onActivityResult after a capture, and message 555 from hideFilter.
	 * Both are delayed, so onDestroy removes them to stop a late finish or upload launch.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				dismissLoading();
				openUploadPage();
				break;
			case 555:
				finish();
				break;
			}
		};
	};

	private void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	private void hideFilter() {
		filterHelper.hide(bgFilter, filterPanel, null, false);
		// The 400 ms delay lets the hide animation started by filterHelper run before the activity
		// finishes.
		handler.sendEmptyMessageDelayed(555, 400);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Switches on the result code, so RESULT_OK only acts for the camera request. Codes 3 and
		// 0 close this screen, and 12 is also passed back to this screen's caller.
		switch (resultCode) {
		case Activity.RESULT_OK:
			if (requestCode == 16) {
				loadingDialog = AppUtils.createLoadingDialog(this, "");
				handler.sendEmptyMessageDelayed(2, 1000);
			}
			break;
		case 3:
			finish();
			break;
		case 12:
			this.setResult(12);
			finish();
			break;
		case 0:
			finish();
			break;
		}
	}

	@Override
	public void readIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			String fromType = intent.getStringExtra("FROM");
			if (fromType != null) {
				fromSource = intent.getFlags();
			}
		}
	}

	@Override
	public void findViews() {

		filterHelper = new FilterPanel(false);
		bgFilter = (RelativeLayout) this.findViewById(R.id.rlBgFilter);
		filterPanel = (LinearLayout) this.findViewById(R.id.llFilter);
		alertPanel = (LinearLayout) this.findViewById(R.id.llAlert);

		filterHelper.init(bgFilter, filterPanel, false, null);
	}

	@Override
	public void initData() {

	}

	@Override
	public void setListeners() {
		findViewById(R.id.llCancel).setOnClickListener(this);
		findViewById(R.id.rlBgFilter).setOnClickListener(this);
		findViewById(R.id.llPhotoBucket).setOnClickListener(this);
		findViewById(R.id.llCamera).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
