/*
 * Shows a grid of the device's images from one media bucket and lets the user pick one to upload.
 * initParams reads the bucket name and change flag from the launching intent. initData binds an
 * adapter to photoItems and starts a worker thread that queries MediaStore, keeps rows of that
 * bucket and swaps them into photoItems on the UI thread. A tapped photo is checked through its
 * EXIF data. An uploadable photo either returns to the caller with result 2 or opens the upload
 * screen, whose results 13 and 15 are passed on.
 */
package com.pelrirex.xunjia.common.mine.photoupload;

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
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.DateUtils;
import com.pelrirex.xunjia.common.frame.utils.ImageLoader;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.mine.cert.PhotoGridAdapter;
import com.pelrirex.xunjia.common.mine.photoupload.entites.PhotoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotosLoadPhotosActivity extends BaseActivity {

    /**
     * Bound to photoItems itself, so the list must be changed in place with clear and addAll,
     * never replaced, or the grid stops seeing updates.
     */
    private PhotoGridAdapter adapter;
    private List<PhotoItem> photoItems = new ArrayList<PhotoItem>();
    private GridView photoGrid;
    private TextView titleView;
    private String bucketName;
    /**
     * Written by the loader thread and closed and nulled there once the rows are read.
     */
    private Cursor cursor;
    private Dialog loadingDialog;
    private volatile boolean destroyed;
    private boolean changeRequested;
    private LinearLayout alertLayout;
    private PhotoItem selectedItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews looks views up by id, so the layout has to be in place before it runs.
        setContentView(R.layout.activity_uploadphoto_photos);
        super.onCreate(savedInstanceState);
    }

    public static Intent newIntent(Context context, String bucketName,
                                   boolean change) {
        Intent intent = new Intent(context, PhotosLoadPhotosActivity.class);
        // The keys "bucket_name" and "change" must match the ones initParams reads.
        Bundle bundle = new Bundle();
        bundle.putString("bucket_name", bucketName);
        intent.putExtras(bundle);
        intent.putExtra("change", change);
        return intent;
    }

    /**
     * Reads the photo's EXIF data, stores its date on the selected item and
     * returns 1 if the photo may be uploaded, else 0.
     */
    private int readPhotoExif(PhotoItem photoItem) {
        // A path listed by MediaStore may no longer exist on disk, and then the method returns 0
        // without reading EXIF.
        File file = new File(photoItem.path);
        int canupload = 0;
        if (file.exists()) {
            // Any exception from reading EXIF, converting the date or Long.parseLong is swallowed,
            // so such a photo yields 0.
            try {
                ExifInterface exi = new ExifInterface(photoItem.path);
                String dateTime = exi.getAttribute(ExifInterface.TAG_DATETIME);
                boolean hasT = exi.hasThumbnail();
                AppUtils.logDebug("PhotoUploadActivity", "hasThumbnail = " + hasT);
                String timestamp = DateUtils.toTimestamp(dateTime);
                // This writes to selectedItem, which onItemClick sets to the same object it passes
                // in, and it happens before the upload check, so a rejected photo still keeps its
                // EXIF date.
                selectedItem.date_add = Long.parseLong(timestamp);
                // Yields 1 only when ImageLoader.isUploadable accepts the EXIF date, the camera
                // model and whether a thumbnail exists.
                if (ImageLoader.isUploadable(dateTime,
                        exi.getAttribute(ExifInterface.TAG_MODEL), hasT))
                    canupload = 1;
            } catch (Exception e) {
            }
        }
        return canupload;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Goes back through AppUtils and then still passes the key to the base class.
            AppUtils.goBack(PhotosLoadPhotosActivity.this);
        }
        return super.onKeyUp(keyCode, event);
    }

    private void loadPhotos() {
        // Collected into a fresh list and swapped in on the UI thread, where the grid reads it.
        final List<PhotoItem> loaded = new ArrayList<PhotoItem>();
        // A null or empty cursor gives an empty list, which is still posted and so clears the
        // grid.
        if (cursor != null && cursor.moveToFirst()) {
            // Rows keep the query's order, newest DATE_ADDED first, and destroyed is checked after
            // each row.
            do {
                String bucketName = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                String path = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Images.Media.DATA));
                String name = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                long id = cursor.getLong(cursor
                        .getColumnIndex(MediaStore.MediaColumns._ID));
                long date_added = cursor
                        .getLong(cursor
                                .getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED));
                // An exact, case-sensitive match. Rows with no bucket name are skipped, and if
                // this.bucketName is null no row matches.
                if (!TextUtils.isEmpty(bucketName)
                        && bucketName.equals(this.bucketName)) {
                    PhotoItem item = new PhotoItem();
                    item.bucketName = bucketName;
                    item.name = name;
                    item.show_path = "file://" + path;
                    item.path = path;
                    item.id = id;
                    item.date_add = date_added;
                    loaded.add(item);
                }
            } while (!destroyed && cursor.moveToNext());
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                photoItems.clear();
                photoItems.addAll(loaded);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void loadPhotosInBackground() {
        // Shown on the calling UI thread and dismissed by the runnable posted at the end of the
        // load, or earlier by onPause.
        loadingDialog = AppUtils.showLoadingDialog(this, R.string.upload_load_local_loading);
        // A new thread starts on each call, and onActivityResult may call this again.
        new Thread(new Runnable() {
            // Set on the worker thread and read in a runnable posted after it is set.
            boolean loadFailed = false;

            @Override
            public void run() {
                try {
                    // All columns of every external image are fetched, newest first, with no
                    // selection. The bucket filter happens in loadPhotos.
                    cursor = MediaStore.Images.Media
                            .query(getContentResolver(),
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
                    loadPhotos();
                } catch (Exception e) {
                    // Covers a failed query or a missing column. loadPhotos posts its swap only at
                    // the end, so the grid keeps what it showed.
                    loadFailed = true;
                } finally {
                    // The loader closes and clears the cursor itself, also after onDestroy.
                    if (PhotosLoadPhotosActivity.this.cursor != null) {
                        PhotosLoadPhotosActivity.this.cursor.close();
                        PhotosLoadPhotosActivity.this.cursor = null;
                    }
                }
                // loadPhotos has posted the swap into photoItems; the adapter is told again afterwards,
                // on the UI thread.
                PhotosLoadPhotosActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // dismissLoading does nothing if onPause has already dismissed and cleared
                        // the dialog.
                        dismissLoading();
                        if (loadFailed)
                            ToastUtils2.showAlert(PhotosLoadPhotosActivity.this,
                                    R.string.error_upload_local, alertLayout);
                        else
                            adapter.notifyDataSetChanged();
                    }
                });

            }
        }).start();
    }

    private void dismissLoading() {
        // Nulling the field makes repeated calls from onPause and the loader dismiss only once.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void initAdapter() {
        adapter = new PhotoGridAdapter(this, photoItems);
        photoGrid.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results 13 and 15 are passed back to the caller and close this screen. Result 13 carries
        // its data and 15 does not. Any other result reloads the grid that was emptied.
        if (resultCode == 13) {
            setResult(resultCode, data);
            finish();
        } else if (resultCode == 15) {
            setResult(resultCode);
            finish();
        } else {
            loadPhotosInBackground();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        Analytics.onPageEnd(this, "PhotosLoadPhotosActivity");
        // Any loading dialog is closed when the screen leaves the foreground. The loader later
        // finds it null.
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
    protected void onResume() {
        Analytics.onPageStart(this, "PhotosLoadPhotosActivity");
        super.onResume();
    }



    @Override
    public void initParams() {
        Intent intent = getIntent();
        // With no extras the change flag defaults to false and bucketName stays null, so no row
        // matches the filter.
        if (intent != null) {
            bucketName = intent.getStringExtra("bucket_name");
            changeRequested = intent.getBooleanExtra("change", false);
        }
    }

    @Override
    public void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        photoGrid = (GridView) findViewById(R.id.gvPhotos);
        alertLayout = (LinearLayout) findViewById(R.id.llAlert);
    }

    @Override
    public void initData() {
        titleView.setText(bucketName);
        photoGrid.setNumColumns(getResources().getInteger(
                R.integer.common_photo_gridview_numColumns));
        // The adapter must exist before loading starts, because the posted runnables call
        // adapter.notifyDataSetChanged.
        initAdapter();
        loadPhotosInBackground();
    }

    @Override
    public void initListeners() {
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppUtils.goBack(PhotosLoadPhotosActivity.this);
            }
        });
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes photoItems, the same list the adapter shows.
                selectedItem = photoItems.get(position);
                if (readPhotoExif(selectedItem) == 1) {
                    Intent data = PhotoUploadActivity
                            .createUploadIntent(
                                    PhotosLoadPhotosActivity.this,
                                    selectedItem, "1");

                    // In change mode, result 2 carries the upload intent back to the caller, and
                    // no upload screen is opened here.
                    if (changeRequested) {
                        setResult(2, data);
                        AppUtils.goBack(PhotosLoadPhotosActivity.this);
                    } else {
                        // The grid is emptied before the upload screen opens with request code 0,
                        // and onActivityResult refills it when the user returns.
                        photoItems.clear();
                        adapter.notifyDataSetChanged();
                        AppUtils.startForResult(PhotosLoadPhotosActivity.this,
                                data, 0);
                    }
                } else {
                    // Photos that fail the EXIF check or throw while being read get an alert
                    // instead.
                    ToastUtils2.showAlert(PhotosLoadPhotosActivity.this,
                            R.string.error_upload_photo_no_model, alertLayout);
                }
            }
        });
    }

}
