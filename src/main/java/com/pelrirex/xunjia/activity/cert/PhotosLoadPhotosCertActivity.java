/*
 * Lists the images of one media-store bucket in a grid and hands the tapped image on, either
 * straight away or after a square crop. initViews attaches the adapter to photoList and starts a
 * background load. The loader thread queries every external image newest first and keeps rows
 * whose bucket name equals bucketName. It swaps them into photoList on the UI thread, then closes
 * the cursor and dismisses the loading dialog. A tap stores currentPhoto, which onActivityResult
 * reads back after a crop; depending on isChange and photoType, the photo goes back to the caller
 * as result code 2 or on to PhotoUploadOtherActivity.
 */
package com.pelrirex.xunjia.activity.cert;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.adapter.photo.PhotoGridAdapter;
import com.pelrirex.xunjia.model.photos.PhotoItem;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.AppUtils;
import com.xinxin.tool.BaseActivity;

import eu.janmuller.android.simplecropimage.CropImage;

import java.util.ArrayList;
import java.util.List;

public class PhotosLoadPhotosCertActivity extends BaseActivity {
	private TextView titleView;
	private LinearLayout alertLayout;
	private GridView gridView;
	/**
	 * Shared with the adapter by reference and changed only on the UI thread, so every change is
	 * followed by notifyDataSetChanged.
	 */
	private List<PhotoItem> photoList = new ArrayList<PhotoItem>();
	private PhotoGridAdapter adapter;
	/**
	 * Opened, walked and closed on the loader thread; null when no load is running.
	 */
	private Cursor cursor;
	/**
	 * volatile because onDestroy sets it on the UI thread while the loader thread checks it after
	 * each row.
	 */
	private volatile boolean destroyed;
	private String bucketName;
	private boolean isChange;
	/**
	 * Types 88 and 99 send a tap through the crop screen, and 99 then returns the photo to the
	 * caller; -1 when the extra is missing.
	 */
	private int photoType;
	/**
	 * Set on each grid tap and read again after the crop, whose output path replaces its path.
	 */
	private PhotoItem currentPhoto;
	Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findViews resolves ids in this layout, so the layout has to be in place before those
		// lookups.
		setContentView(R.layout.activity_uploadphoto_photos);
		super.onCreate(savedInstanceState);
		AppUtils.printLog("PhotosLoadPhotosCertActivity", "onCreate");
	}
	
	/**
	 * The keys here must match those in readIntent; the bucket name goes in a bundle, the other
	 * two as plain extras, and getIntent reads both the same way.
	 */
	public static Intent newIntent(Context context,String bucketName, boolean isChange, int photoType) {
		Intent intent = new Intent(context,PhotosLoadPhotosCertActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("bucket_name", bucketName);
		intent.putExtras(bundle);
		intent.putExtra("change", isChange);
		intent.putExtra("photo_type", photoType);
		return intent;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			AppUtils.finishActivity(this);
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Runs on the loader thread. A row is kept only when its bucket name is non-empty and equal to
	 * bucketName, e.g. bucketName "Camera" keeps "Camera" rows and drops "Screenshots" rows; a
	 * null bucketName keeps none. Kept rows stay newest first.
	 */
	private void loadPhotosFromCursor() {
		// Collected into a new list and swapped into the adapter's list on the UI thread.
		final List<PhotoItem> loaded = new ArrayList<PhotoItem>();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					String bucket_display_name = cursor.getString(cursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME));
					String data = cursor.getString(cursor.getColumnIndex(Media.DATA));
					String displayName = cursor.getString(cursor.getColumnIndex(Media.DISPLAY_NAME));
					long id = cursor.getLong(cursor.getColumnIndex(Media._ID));
					long dateTaken_added = cursor.getLong(cursor.getColumnIndex(Media.DATE_ADDED));
					if (!TextUtils.isEmpty(bucket_display_name) && bucket_display_name.equals(bucketName)) {
						PhotoItem item = new PhotoItem();
						item.bucketName = bucket_display_name;
						item.displayName = displayName;
						// uri carries the file scheme, while path keeps the bare path that
						// startCrop is given.
						item.uri = "file://" + data;
						item.path = data;
						item.id = id;
						item.dateAdded = dateTaken_added;
						loaded.add(item);
					}

				} while (!destroyed && cursor.moveToNext());
			}
		}
		// If a column read throws, this post is skipped and the grid keeps its previous contents.
		runOnUiThread(new Runnable() {
			public void run() {
				photoList.clear();
				photoList.addAll(loaded);
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	private void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	
	private void startLoadingPhotos() {
		loadingDialog = AppUtils.showLoadingDialog(this, R.string.upload_load_local_loading);
		Thread loadThread = new Thread(new Runnable() {
			boolean hasError = false;
			@Override
			public void run() {
				try {
					// No selection is passed, so every external image comes back and the bucket
					// filter is applied row by row.
					cursor = MediaStore.Images.Media.query(getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, "date_added DESC");
					loadPhotosFromCursor();
				} catch (Exception e) {
					// Any exception from the query or the row walk turns the UI step into an error
					// alert instead of a refresh.
					hasError = true;
				} finally {
					// Closed whether the walk finished, stopped early or threw.
					if (cursor != null) {
						cursor.close();
						cursor = null;
					}
				}
				runOnUiThread(new Runnable() {
					public void run() {
						dismissLoading();
						if (hasError) {
							AlertUtil.showAlert(PhotosLoadPhotosCertActivity.this, R.string.error_upload_local, alertLayout);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		});
		loadThread.start();
	}

	private void initAdapter() {
		adapter = new PhotoGridAdapter(this, photoList);
		gridView.setAdapter(adapter);
	}
	
	private void startCrop(String imagePath) {
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("image-path", imagePath);
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 3);
		// Request code 111 is matched in onActivityResult; aspect 3 by 3 asks for a square crop.
		startActivityForResult(intent, 111);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the crop request is handled in this branch; any other request falls to the
		// result-code checks.
		if (requestCode == 111) {
			if (resultCode == RESULT_OK) {// 裁剪成功
				AppUtils.printLog("PhotosLoadPhotosCertActivity", "data = " + data + " mCurrentPhotoItem = " + currentPhoto);
				if (data == null || currentPhoto == null) {
					AlertUtil.showAlert(this, R.string.error_image_null, alertLayout);
					return;
				}
				currentPhoto.path = data.getStringExtra("image-path");
				AppUtils.printLog("PhotosLoadPhotosCertActivity", "mCurrentPhotoItem.path = " + currentPhoto.path);
				Intent intent = PhotoUploadOtherActivity.createIntent(this, currentPhoto, photoType);
				// Type 99 always returns to the caller here, like a change request, with result
				// code 2.
				if (isChange  || photoType == 99) {
					setResult(2, intent);
					AppUtils.finishActivity(this);
				} else {
					// Cleared before leaving so that onRestart finds the list empty and queries
					// again.
					photoList.clear();
					adapter.notifyDataSetChanged();
					AppUtils.launchActivity(PhotosLoadPhotosCertActivity.this, intent, 0);
				}
			}
		} else if (resultCode == 12) {
			setResult(resultCode, data);
			finish();
		} else if (resultCode == 3) {
			setResult(resultCode);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		Analytics.onPageEnd(this, "PhotosLoadPhotosActivity");
		// Clearing the field also makes the loader's own dismiss a no-op.
		dismissLoading();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A load still running stops at the next row and closes the cursor itself.
		destroyed = true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// An empty list means the grid was cleared before another screen opened, or nothing
		// matched, so the photos are queried again.
		if (photoList.isEmpty()) {
			startLoadingPhotos();
		}
	}

	@Override
	protected void onResume() {
		Analytics.onPageStart(this, "PhotosLoadPhotosActivity");
		super.onResume();
	}

	@Override
	public void readIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			bucketName = intent.getStringExtra("bucket_name");
			isChange = intent.getBooleanExtra("change", false);
			photoType = intent.getIntExtra("photo_type", -1);
		}
	}

	@Override
	public void findViews() {
		titleView = (TextView) findViewById(R.id.tvTitle);
		gridView = (GridView) findViewById(R.id.gvPhotos);
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);
	}

	@Override
	public void initViews() {
		titleView.setText(bucketName);
		gridView.setNumColumns(getResources().getInteger(R.integer.common_photo_gridview_numColumns));
		initAdapter();
		startLoadingPhotos();
	}

	@Override
	public void setListeners() {
		findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppUtils.finishActivity(PhotosLoadPhotosCertActivity.this);
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
			  //保存当前对象photoItem
				currentPhoto = photoList.get(position);
				// Types 88 and 99 go through the crop screen; the rest are handed on with the
				// original path.
				if (photoType == 88 || photoType == 99) {
					startCrop(currentPhoto.path);
				} else {
					Intent intent = PhotoUploadOtherActivity.createIntent(PhotosLoadPhotosCertActivity.this, currentPhoto, photoType);
					if (isChange) {
						// When replacing a photo the choice goes back as result code 2 instead of
						// opening the upload screen.
						setResult(2, intent);
						AppUtils.finishActivity(PhotosLoadPhotosCertActivity.this);
					} else {
						// The grid is emptied before leaving. Photos are loaded again in
						// onRestart.
						photoList.clear();
						adapter.notifyDataSetChanged();
						AppUtils.launchActivity(PhotosLoadPhotosCertActivity.this, intent, 0);
					}
				}
			}
		});
	}

}
