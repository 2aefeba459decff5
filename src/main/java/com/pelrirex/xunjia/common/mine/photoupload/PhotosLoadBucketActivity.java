/*
 * Lists the device's image folders in a grid, with a photo count and a cover path for each, and
 * opens a folder's photo list when one is tapped. On create, an AsyncTask shows a loading dialog
 * and queries MediaStore images newest first. collectBuckets groups the rows by bucket name on the
 * worker thread, then swaps the result into the adapter's list on the UI thread. Result codes 13,
 * 15 and 2 from the photo list are passed back to this screen's caller, and the screen then
 * finishes.
 */
package com.pelrirex.xunjia.common.mine.photoupload;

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
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.mine.cert.PhotoBucketAdapter;
import com.pelrirex.xunjia.common.mine.photoupload.entites.PhotoBucketItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PhotosLoadBucketActivity extends BaseActivity {

	/**
	 * Read from the "change" extra and passed unchanged to each folder's photo list.
	 */
	private boolean changeMode;

	private Cursor cursor;
	private LinearLayout alertLayout;
	private TextView titleText;
	private GridView bucketGrid;

	private PhotoBucketAdapter bucketAdapter;
	/**
	 * bucketMap is filled only on the worker thread. bucketItems is the adapter's backing list and
	 * is changed only on the UI thread.
	 */
	private Map<String, PhotoBucketItem> bucketMap = new HashMap<String, PhotoBucketItem>();
	private List<PhotoBucketItem> bucketItems = new ArrayList<PhotoBucketItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_uploadphoto_buckets);
		super.onCreate(savedInstanceState);
		AppUtils.logDebug("PhotosLoadBucketActivity", "onCreate");

		new LoadBucketTask().execute();
	}

	@Override
	public void initParams() {
		changeMode = getIntent().getBooleanExtra("change", false);
	}

	@Override
	public void initViews() {
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);
		titleText = (TextView) findViewById(R.id.tvTitle);
		bucketGrid = (GridView) findViewById(R.id.gvBuckets);
	}

	@Override
	public void initData() {
		titleText.setText(R.string.upload_bucket_title);
		bucketGrid.setNumColumns(getResources().getInteger(R.integer.common_bucket_gridview_numColumns));
		setupAdapter();
	}

	@Override
	public void initListeners() {
		findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppUtils.closeActivity(PhotosLoadBucketActivity.this);
			}
		});
		bucketGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes bucketItems, the same list the adapter draws from.
				PhotoBucketItem bucketItem = bucketItems.get(position);
				AppUtils.launchActivityForResult(PhotosLoadBucketActivity.this, PhotosLoadPhotosActivity.newIntent(PhotosLoadBucketActivity.this,
						bucketItem.bucket_name, changeMode), 1);
			}
		});
	}

	/**
	 * Runs on the worker thread. Because rows arrive in DATE_ADDED DESC order, the first row seen
	 * for a bucket is its newest image and becomes the cover path; later rows only raise num. For
	 * example, rows for A, B, A give A num 2 with the first A path, and B num 1. Rows with an
	 * empty or null bucket name are skipped.
	 */
	private void collectBuckets() {
		if (cursor == null)
			return;

		// An empty query returns here with the list left empty; the finally block in
		// doInBackground still closes the cursor.
		if (!cursor.moveToFirst())
			return;

		do {
			String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
			String photoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

			if (!TextUtils.isEmpty(bucketName)) {
				if (!bucketMap.containsKey(bucketName)) {
					PhotoBucketItem bucketItem = new PhotoBucketItem();
					bucketItem.num = 1;
					bucketItem.bucket_name = bucketName;
					bucketItem.path = "file://" + photoPath;

					bucketMap.put(bucketName, bucketItem);
				} else {
					PhotoBucketItem bucketItem = bucketMap.get(bucketName);
					bucketItem.num++;
					bucketMap.put(bucketName, bucketItem);
				}
			}
		} while (cursor.moveToNext());

		// The list order follows HashMap iteration, not date or name. It is swapped in on the UI
		// thread, where the grid reads it.
		final List<PhotoBucketItem> items = new ArrayList<PhotoBucketItem>();
		Iterator<Map.Entry<String, PhotoBucketItem>> iter = bucketMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, PhotoBucketItem> entry = iter.next();
			PhotoBucketItem bucketItem = entry.getValue();
			items.add(bucketItem);
		}
		// The copy is built off the UI thread and swapped in on it, so the grid never reads a list
		// that is being filled.
		runOnUiThread(new Runnable() {
			public void run() {
				bucketItems.clear();
				bucketItems.addAll(items);
				bucketAdapter.notifyDataSetChanged();
			}
		});

		cursor.close();
	}

	/**
	 * Closes the screen on back and still passes the key to super.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppUtils.closeActivity(this);
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// RESULT_OK and RESULT_CANCELED keep this screen open so another folder can be chosen.
		// Codes 13, 15 and 2 end the flow and propagate to the caller.
		switch (resultCode) {
		case RESULT_CANCELED:
			break;
		case RESULT_OK:
			break;
		case 13:
			setResult(13, data);
			finish();
			break;
		case 15:
			setResult(15);
			finish();
			break;
		case 2:
			setResult(2, data);
			finish();
			break;
		}
	}

	private void setupAdapter() {
		bucketAdapter = new PhotoBucketAdapter(this, bucketItems);
		bucketGrid.setAdapter(bucketAdapter);
	}

	class LoadBucketTask extends AsyncTask<Void, Void, Boolean> {

		private Dialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = AppUtils.showLoadingDialog((Context) PhotosLoadBucketActivity.this, R.string.upload_load_local_loading);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// onPostExecute is not called for a cancelled AsyncTask, so the loading dialog is
			// dismissed here on the UI thread.
			if (isCancelled()) {
				runOnUiThread(new Runnable() {
					public void run() {
						if (progressDialog != null)
							progressDialog.dismiss();
					}
				});
			}

			boolean isError = false;
			try {
				// Uses a null projection (all columns) and no selection, so every external image
				// is read, sorted newest first.
				cursor = MediaStore.Images.Media.query(getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
				collectBuckets();
			} catch (Exception e) {
				isError = true;
			} finally {
				if (cursor != null)
					cursor.close();
			}

			return isError;
		}

		@Override
		protected void onPostExecute(Boolean isError) {
			super.onPostExecute(isError);
			progressDialog.dismiss();

			if (isError) {
				ToastUtils2.showError(PhotosLoadBucketActivity.this, R.string.error_upload_local, alertLayout);
			} else {
				// Refreshes the grid once loading ends; the list itself was swapped by the
				// runnable that collectBuckets posted.
				bucketAdapter.notifyDataSetChanged();
			}
		}
	}
}
