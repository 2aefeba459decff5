/*
 * Lists the device's photo albums in a grid as the first step of choosing a certificate image. On
 * creation an AsyncTask queries external image media, newest first. It groups rows by bucket
 * display name into bucketMap with a count and a cover path, then swaps the result into buckets on
 * the UI thread, where the adapter reads it. Tapping an album opens the per-album photo screen and
 * passes on the change flag and kind read from the intent. Result codes 2, 3 and 12 that come back
 * are handed to this screen's caller, and the screen finishes.
 */
package com.pelrirex.xunjia.activity.cert;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.adapter.photo.BucketAdapter;
import com.pelrirex.xunjia.model.photos.PhotoBucket;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AppUtils;
import com.xinxin.tool.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 上传图片、查看相册列表、加载本地图片，上传第一步
 */
public class PhotosLoadBucketCertActivity extends BaseActivity {
	// UI
	private TextView titleView;
	private GridView gridView;
	private BucketAdapter adapter;
	private LinearLayout alertLayout;

	// Bucket
	private Map<String, PhotoBucket> bucketMap = new HashMap<String, PhotoBucket>();
	/**
	 * Backing list shared with the adapter; it is only replaced on the UI thread.
	 */
	private List<PhotoBucket> buckets = new ArrayList<PhotoBucket>();

	// Cursor
	private Cursor cursor;

	// Loading Dialog
	private Dialog loadingDialog;

	// Extras
	private boolean changeMode;
	private int photoType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_uploadphoto_buckets);
		super.onCreate(savedInstanceState);
		AppUtils.log("PhotosLoadBucketCertActivity","onCreate");
		// 加载数据
		new LoadBucketsTask().execute();

	}

	// 匹配相册
	private void buildBuckets() {
		// Runs on the task's background thread. Because rows arrive sorted by date_added
		// descending, the first row seen for a bucket is its newest image, and that image becomes
		// the cover. Three rows in one bucket give a count of 3 with the newest path as cover.
		// Rows with an empty bucket name are skipped.
		if (cursor == null || !cursor.moveToFirst()) {
			return;
		}
		do {
			String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
			String imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			if (!TextUtils.isEmpty(bucketName)) {
				if (!bucketMap.containsKey(bucketName)) {
					PhotoBucket bucket = new PhotoBucket();
					bucket.count = 1;
					bucket.name = bucketName;
					bucket.coverUri = "file://" + imagePath;
					bucketMap.put(bucketName, bucket);
				} else {
					PhotoBucket bucket = bucketMap.get(bucketName);
					bucket.count++;
					bucketMap.put(bucketName, bucket);
				}
			}
		} while (cursor.moveToNext());
		// The list follows HashMap iteration order, not date or name.
		final List<PhotoBucket> result = new ArrayList<PhotoBucket>();
		for (Map.Entry<String, PhotoBucket> entry : bucketMap.entrySet()) {
			PhotoBucket bucket = entry.getValue();
			result.add(bucket);
		}
		// The shared list and the adapter are updated on the UI thread because the grid reads them
		// there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				buckets.clear();
				buckets.addAll(result);
				adapter.notifyDataSetChanged();
			}
		});
		cursor.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onPageStart(this, "PhotosLoadBucketCertActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the loading dialog whenever the screen leaves the foreground.
		hideLoading();
		Analytics.onPageEnd(this, "PhotosLoadBucketCertActivity");
	}

	// 显示/隐藏Loading
	private void showLoading() {
		// At most one loading dialog is kept; hideLoading clears the field so a later call builds
		// a new one.
		if (loadingDialog == null) {
			loadingDialog = AppUtils.showLoadingDialog(this, R.string.upload_load_local_loading);
		}
	}

	private void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			AppUtils.closeActivity(this);
		}
		return super.onKeyUp(keyCode, event);
	}

	class LoadBucketsTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading();
		}

		/**
		 * Returns true only when the query or grouping throws; onPostExecute then shows the
		 * local-load alert instead of refreshing the grid.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			if (isCancelled()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideLoading();
					}
				});
			}
			boolean error = false;
			try {
				cursor = MediaStore.Images.Media.query(getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, "date_added DESC");
				buildBuckets();
			} catch (Exception e) {
				error = true;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return error;
		}

		@Override
		protected void onPostExecute(Boolean error) {
			super.onPostExecute(error);
			hideLoading();
			if (error) {
				AlertUtil.showAlert(PhotosLoadBucketCertActivity.this, R.string.error_upload_local,alertLayout);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}

	// 处理返回数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Code 2 carries the picked photo, 3 is a cancel, and 12 is a finished upload; each is
		// forwarded with the same code and this screen closes. Other codes keep the album list
		// open.
		switch (resultCode) {
			case 2:
				setResult(resultCode, intent);
				finish();
				break;
			case 3:
				setResult(resultCode);
				finish();
				break;
			case 12:
				setResult(resultCode, intent);
				finish();
				break;
			default:
				break;
		}
	}

	/** 初始化UI **/
	private void initAdapter() {
		// The adapter holds the same buckets list, so the UI-thread swap plus notifyDataSetChanged
		// refreshes the grid.
		adapter = new BucketAdapter(PhotosLoadBucketCertActivity.this, buckets);
		gridView.setAdapter(adapter);
	}

	/**
	 * The extra keys must match those read in handleIntent.
	 */
	public static Intent createIntent(Context context, boolean changeMode, int photoType) {
		Intent intent = new Intent(context, PhotosLoadBucketCertActivity.class);
		intent.putExtra("change", changeMode);
		intent.putExtra("photo_type", photoType);
		return intent;
	}

	@Override
	public void handleIntent() {
		// 处理扩展数据
		Intent data = getIntent();
		// Defaults are false for change mode and -1 for the kind when the extras are missing.
		changeMode = data.getBooleanExtra("change", false);
		photoType = data.getIntExtra("photo_type", -1);
	}

	@Override
	public void findViews() {
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);
		titleView = (TextView) findViewById(R.id.tvTitle);
		gridView = (GridView) findViewById(R.id.gvBuckets);
	}

	@Override
	public void initViews() {
		titleView.setText(R.string.upload_bucket_title);
		gridView.setNumColumns(this.getResources().getInteger(R.integer.common_bucket_gridview_numColumns));
		initAdapter();
	}

	@Override
	public void setListeners() {
		findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.closeActivity(PhotosLoadBucketCertActivity.this);
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PhotoBucket bucket = buckets.get(position);
				// Opens the album's photo list with request code 1, passing the bucket name that
				// the photo screen uses to select its images.
				AppUtils.startForResult(PhotosLoadBucketCertActivity.this, PhotosLoadPhotosCertActivity.newIntent(PhotosLoadBucketCertActivity.this, bucket.name, changeMode, photoType), 1);
			}
		});

	}

}
