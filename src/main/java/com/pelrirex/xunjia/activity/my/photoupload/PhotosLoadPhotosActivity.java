/*
 * Shows a grid of the images in one MediaStore bucket, named in the launching intent, and lets the
 * user pick one to upload. initViews binds PhotoGridAdapter to the photos list and calls
 * loadLocalPhotos, which queries all external images on a worker thread; collectCursorPhotos keeps
 * the matching bucket's rows and posts them into photos on the UI thread. The worker and
 * collectCursorPhotos share the cursor field, and onDestroy sets the volatile destroyed flag to
 * end the scan early. A tapped photo must pass an EXIF check before it goes to
 * PhotoUploadActivity, as this screen's result in change mode or through startForResult otherwise.
 */
package com.pelrirex.xunjia.activity.my.photoupload;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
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
import com.pelrirex.xunjia.adapter.photos.PhotoGridAdapter;
import com.pelrirex.xunjia.model.photos.PhotoItem;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.DateUtil;
import com.pelrirex.xunjia.util.ImageLoader;
import com.xinxin.tool.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotosLoadPhotosActivity extends BaseActivity {

    private TextView titleView;
    private GridView gridView;
    private LinearLayout alertLayout;

    /**
     * The adapter holds this same list, so it is cleared and refilled in place, never reassigned;
     * each change happens on the UI thread and is followed by notifyDataSetChanged.
     */
    private List<PhotoItem> photos = new ArrayList<>();
    private PhotoGridAdapter adapter;

    private String bucketName;
    /**
     * When true, an accepted tap returns result 2 to the caller instead of opening the upload
     * screen.
     */
    private boolean changeMode;

    /**
     * Assigned and read only on the loader thread, which closes and nulls it in its finally block.
     */
    private Cursor cursor;
    /**
     * Set on the UI thread by onDestroy and read by the loader's loop, hence volatile.
     */
    private volatile boolean destroyed;
    private Dialog loadingDialog;

    private PhotoItem selectedPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_uploadphoto_photos);
        super.onCreate(savedInstanceState);
    }

    /**
     * The bucket name goes in a Bundle and the mode as a plain extra; both end up in the extras
     * that readIntentExtras reads by the same keys.
     */
    public static Intent createIntent(Context ctx, String bucketName, boolean changeMode) {
        Intent intent = new Intent(ctx, PhotosLoadPhotosActivity.class);
        Bundle extras = new Bundle();
        extras.putString("bucket_name", bucketName);
        intent.putExtras(extras);
        intent.putExtra("change", changeMode);
        return intent;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppUtils.closeActivity(this);
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Runs on the loader thread. A row is kept only when its bucket display name is non-empty and
     * equals bucketName exactly, case included, so a null bucketName keeps nothing; kept items
     * stay in the query's newest-first order. A null or empty cursor posts an empty list, clearing
     * the grid.
     */
    private void collectCursorPhotos() {
        String bucketDisplayName;
        String path;
        String displayName;
        long id;
        long dateAdded;
        // Collected into a fresh list and swapped in on the UI thread, so a reload never appends duplicates.
        final List<PhotoItem> loaded = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                bucketDisplayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                if(!TextUtils.isEmpty(bucketDisplayName) && bucketDisplayName.equals(bucketName)) {
                    PhotoItem photoItem = new PhotoItem();
                    photoItem.bucketName = bucketDisplayName;
                    photoItem.displayName = displayName;
                    photoItem.uri = "file://" + path;
                    photoItem.path = path;
                    photoItem.id = id;
                    photoItem.dateAdded = dateAdded;
                    loaded.add(photoItem);
                }

            } while (!destroyed && cursor.moveToNext());
        }
        // Posted even when the loop stopped early on destroyed, so a partial list can reach the
        // grid.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                photos.clear();
                photos.addAll(loaded);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Selection is null, so every external image is read and the bucket filter runs in
     * collectCursorPhotos. The photos swap is posted before the final UI post, so the grid is
     * filled before the dialog is dismissed.
     */
    private void loadLocalPhotos() {
        loadingDialog = AppUtils.showLoadingDialog(this, R.string.upload_load_local_loading);
        new Thread(new Runnable() {

            boolean loadFailed = false;

            public void run() {
                try {
                    cursor = MediaStore.Images.Media.query(getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, "date_added DESC");
                    collectCursorPhotos();
                } catch (Exception e) {
                    // Any exception from the query or the scan lands here before the swap is
                    // posted, so the grid keeps its previous contents.
                    loadFailed = true;
                } finally {
                    // Closed and nulled whether the query succeeded or failed, also after onDestroy.
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
						if(loadFailed) {
                            AlertUtil.showAlert(PhotosLoadPhotosActivity.this, R.string.error_upload_local, alertLayout);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Nulling the field lets onPause and a finishing load both call this without dismissing twice.
     */
    private void dismissLoadingDialog() {
        if(loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void initAdapter() {
        adapter = new PhotoGridAdapter(this, photos);
        gridView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 13 passes its data back to the caller, and 15 passes only the code. Both close
        // this screen; any other result leaves it open and reloads the grid.
        if (resultCode == 13) {
            setResult(resultCode, data);
            finish();
        } else if(resultCode == 15) {
            setResult(resultCode);
            finish();
        } else {
            // This branch also covers RESULT_CANCELED, refilling the grid that the item click
            // emptied.
            loadLocalPhotos();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        Analytics.onPageEnd(this, "PhotosLoadPhotosActivity");
        dismissLoadingDialog();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A load still running stops at the next row and closes the cursor itself.
        destroyed = true;
    }

    @Override
    protected void onResume() {
        Analytics.onPageStart(this, "PhotosLoadPhotosActivity");
        super.onResume();
    }

    // Returns 1 when the photo's EXIF data marks it as usable for upload, otherwise 0.
    private int checkPhotoModel(PhotoItem photo) {
        // A missing file or any exception gives 0. The DATETIME value is converted by
        // DateUtil.toTimestamp and parsed before the model check, so a photo whose date cannot be
        // parsed is rejected whatever its model.
        File image = new File(photo.path);
        if (image.exists()) {
            try {
                ExifInterface exif = new ExifInterface(photo.path);
                String str = exif.getAttribute(ExifInterface.TAG_DATETIME);
                boolean hasThumb = exif.hasThumbnail();
                AppUtils.log("PhotoUploadActivity", "hasThumbnail = " + hasThumb);
                String timestamp = DateUtil.toTimestamp(str);
                // Goes into selectedPhoto, replacing the MediaStore dateAdded; the only caller
                // passes selectedPhoto, so both name the same item.
                selectedPhoto.dateAdded = Long.parseLong(timestamp);
                return ImageLoader.isValidCameraPhoto(str, exif.getAttribute(ExifInterface.TAG_MODEL), hasThumb) ? 1 : 0;
            } catch (Exception e) {

            }
        }
        return 0;
    }

    @Override
    public void readIntentExtras() {
        Intent intent = getIntent();
        // Without an intent, bucketName stays null and changeMode false, so no photo matches.
        if(intent != null) {
            bucketName = intent.getStringExtra("bucket_name");
            changeMode = intent.getBooleanExtra("change", false);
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
        loadLocalPhotos();
    }

    @Override
    public void bindListeners() {
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.closeActivity(PhotosLoadPhotosActivity.this);
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPhoto = photos.get(position);
                if(checkPhotoModel(selectedPhoto) == 1) {
                    Intent intent = PhotoUploadActivity.createIntent(PhotosLoadPhotosActivity.this, selectedPhoto, "1");
                    // The upload intent built from the chosen photo is returned as result 2 rather
                    // than started.
                    if (changeMode) {
                        setResult(2, intent);
                        AppUtils.closeActivity(PhotosLoadPhotosActivity.this);
                    } else {
                        // The grid is emptied before the upload screen opens, and onActivityResult
                        // refills it when the user returns.
                        photos.clear();
                        adapter.notifyDataSetChanged();
                        AppUtils.startForResult(PhotosLoadPhotosActivity.this, intent, 0);
                    }
                } else {
                    AlertUtil.showAlert(PhotosLoadPhotosActivity.this, R.string.error_upload_photo_no_model, alertLayout);
                }
            }
        });
    }
}
