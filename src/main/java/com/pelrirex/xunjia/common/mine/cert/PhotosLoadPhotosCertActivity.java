/*
 * Lists the images of one album in a grid, newest first, and lets the user pick one to crop,
 * upload or preview. loadPhotosAsync shows a loading dialog and starts a plain Thread that queries
 * every external image. That thread keeps the rows whose album name equals bucketName and posts
 * them into photos, the adapter's list, on the UI thread. A tap stores the item in currentPhoto.
 * Types 88 and 99 go through CropImage first (request 111), and the crop result opens the upload
 * screen or returns to the caller. Other types open the upload screen or PhotoPreviewActivity
 * directly. onRestart reloads the grid when it was emptied before the upload screen opened.
 */
package com.pelrirex.xunjia.common.mine.cert;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import com.pelrirex.xunjia.common.frame.ui.PhotoPreviewActivity;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.mine.photoupload.entites.PhotoItem;

import eu.janmuller.android.simplecropimage.CropImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 实现加载手机相册中的图片<br/>
 * 功能包括：<br/>
 * 1， 加载相册图片列表<br/>
 * 2， 跳转用户点击大图预览图片<br/>
 * 3， 选择图片<br/>
 * <p />
 */
public class PhotosLoadPhotosCertActivity extends BaseActivity {

    /**
     * -1 when absent; 88 and 99 send the tapped photo to cropping, and 99 also returns the cropped
     * result to the caller instead of opening the upload screen.
     */
    private int photoType;
    private boolean changeMode;
    private boolean previewMode = false;
    private boolean fromPublish = false;

    /**
     * Set on the UI thread in loadPhotosAsync and cleared by dismissLoading.
     */
    Dialog progressDialog;

    /**
     * Written and closed only by the loader thread started in loadPhotosAsync.
     */
    private Cursor cursor;
    /**
     * volatile so the loader thread sees the write made on the UI thread in onDestroy.
     */
    private volatile boolean destroyed;
    /**
     * Album display name used both as the filter and as the title; matching uses equals, so a null
     * name lists no photos.
     */
    private String bucketName;

    private TextView titleView;
    private GridView photoGrid;

    private PhotoGridAdapter adapter;
    /**
     * The list the adapter displays; it is cleared and refilled only on the UI thread.
     */
    private List<PhotoItem> photos = new ArrayList<PhotoItem>();

    private LinearLayout alertLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_uploadphoto_photos);
        super.onCreate(savedInstanceState);
        AppUtils.logDebug("PhotosLoadPhotosCertActivity", "onCreate");
    }

    /**
     * bucket_name goes in through a Bundle and the rest through putExtra, but all land in the same
     * extras that initParams reads.
     */
    public static Intent createPreviewIntent(Context context, String bucketName, boolean changeMode, int photoType, boolean previewMode) {
        Intent entention = new Intent(context, PhotosLoadPhotosCertActivity.class);

        Bundle extras = new Bundle();
        extras.putString("bucket_name", bucketName);
        entention.putExtras(extras);

        entention.putExtra("change", changeMode);
        entention.putExtra("photo_type", photoType);
        entention.putExtra("Preview", previewMode);

        return entention;
    }

    public static Intent createPublishIntent(Context context, String bucketName, boolean changeMode, int photoType, boolean previewMode, boolean fromPublish) {
        Intent entention = new Intent(context, PhotosLoadPhotosCertActivity.class);

        Bundle extras = new Bundle();
        extras.putString("bucket_name", bucketName);
        entention.putExtras(extras);

        entention.putExtra("change", changeMode);
        entention.putExtra("photo_type", photoType);
        entention.putExtra("Preview", previewMode);
        entention.putExtra("isFromPublishGroupMsgNewActivity", fromPublish);

        return entention;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppUtils.closeActivity(this);
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Get the photos...
     */
    private void buildPhotoList() {
        // Results are collected in a new list and swapped into the adapter's list on the UI thread.
        final List<PhotoItem> loaded = new ArrayList<PhotoItem>();

        // Runs on the loader thread.
        if (cursor != null && cursor.moveToFirst()) {

            do {
                // 相册名称
                String bucketName =
                        cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                // 显示的名称
                String displayName =
                        cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                // 图片ID
                long id =
                        cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                // 添加时间
                long date_added =
                        cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));

                // Example with bucketName "Camera": a Camera row is added, a row with an empty
                // album name is skipped, and a Screenshots row is skipped.
                if (!TextUtils.isEmpty(bucketName)) {
                    if (bucketName.equals(this.bucketName)) {
                        PhotoItem photoItem = new PhotoItem();
                        photoItem.bucketName = bucketName;
                        photoItem.name = displayName;
                        photoItem.show_path = "file://"+path;
                        photoItem.path = path;
                        photoItem.id = id;
                        photoItem.date_add = date_added;

                        loaded.add(photoItem);
                    }
                }
            } while (!destroyed && cursor.moveToNext());
        }
        // Posted even when the cursor is null or empty, so every load replaces the grid contents,
        // possibly with an empty list.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                photos.clear();
                photos.addAll(loaded);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void dismissLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void loadPhotosAsync() {
        // Shown on the calling UI thread; the runnable this thread posts at the end dismisses it,
        // as does onPause.
        progressDialog = AppUtils.showLoadingDialog((Context) this, R.string.upload_load_local_loading);

        new Thread(new Runnable() {
            // Set by the loader thread and read in the runnable it posts afterwards.
            boolean failed = false;

            @Override
            public void run() {
                try {
                    // 按最新排序，加载图片
                    String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";
                    // The query returns every image; filtering to this album happens row by row in
                    // buildPhotoList.
                    cursor =
                            MediaStore.Images.Media.query(getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    null, null, sortOrder);
                    buildPhotoList();
                } catch (Exception ex) {
                    failed = true;
                } finally {
                    // The cursor is closed and nulled on success and on failure.
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                }

                // Posted after the finally block, so the dialog is dismissed whether the load
                // failed or not.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();

                        if (failed) {
                            ToastUtils2.showAlert(PhotosLoadPhotosCertActivity.this, R.string.error_upload_local, alertLayout);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }).start();
    }

    private void setupAdapter() {
        adapter = new PhotoGridAdapter(this, photos);
        photoGrid.setAdapter(adapter);
    }

    /**
     * Asks CropImage for a square 3:3 crop with scaling; request code 111 marks the crop result in
     * onActivityResult.
     */
    private void startCrop(String path) {
        Intent intent = new Intent(this, CropImage.class);

        intent.putExtra("image-path", path);
        intent.putExtra("scale", true);

        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 3);

        startActivityForResult(intent, 111);
    }

    /**
     * Set by the grid tap and read when the crop result arrives; its path is then overwritten with
     * the cropped image's path.
     */
    private PhotoItem currentPhoto;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is tested first, and the request code only inside the OK case.
        switch (resultCode) {
            case Activity.RESULT_OK :

                if (requestCode == 111) {
                    AppUtils.logDebug("PhotosLoadPhotosCertActivity",
                        "data = " + data +
                        " mCurrentPhotoItem = " + currentPhoto
                    );

                    if (data != null && currentPhoto != null) {
                        currentPhoto.path = data.getStringExtra("image-path");
                        AppUtils.logDebug("PhotosLoadPhotosCertActivity",
                                "mCurrentPhotoItem.path = " + currentPhoto.path
                        );

                        Intent newIntent = PhotoUploadOtherActivity.newIntent(this, currentPhoto.path, photoType);
                        // In change mode or for type 99, the upload intent is handed back with
                        // code 2, which PhotosLoadBucketCertActivity passes up as well; otherwise
                        // the grid is emptied and the upload screen opens with request code 0.
                        if (changeMode || photoType == 99) {
                            setResult(2, newIntent);
                            AppUtils.closeActivity(this);
                        } else {
                            photos.clear();
                            adapter.notifyDataSetChanged();

                            AppUtils.startForResult(this, newIntent, 0);
                        }
                    } else {
                        // Returns before super.onActivityResult is called.
                        ToastUtils2.showAlert(this, R.string.error_image_null, alertLayout);
                        return;
                    }
                } else {
                    // OK from any other request, such as the upload screen (0) or the preview (1),
                    // is passed up and this screen finishes.
                    setResult(resultCode, data);
                    finish();
                }

                break;
            // 12 passes its data up; 3 passes only the code; any other result code leaves this
            // screen open.
            case 12:
                setResult(resultCode, data);

                finish();
                break;
            case 3:
                setResult(resultCode);

                finish();
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        Analytics.onPagePause(this, "PhotosLoadPhotosActivity");
        // Dismissing here stops the dialog from staying on screen after the user leaves.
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
        // Reloads only when the grid was emptied before the upload screen opened; returning from
        // preview or crop keeps the loaded list.
        if (photos.isEmpty()) {
            loadPhotosAsync();
        }
    }

    @Override
    protected void onResume() {
        Analytics.onPageResume(this, "PhotosLoadPhotosActivity");
        super.onResume();
    }

    @Override
    public void initParams() {
        Intent extras = getIntent();
        if (extras != null) {
            // bucket_name is null when the extra is missing, and then no photo matches.
            bucketName = extras.getStringExtra("bucket_name");
            changeMode = extras.getBooleanExtra("change", false);
            photoType = extras.getIntExtra("photo_type", -1);
            previewMode = extras.getBooleanExtra("Preview", false);
            fromPublish = extras.getBooleanExtra("isFromPublishGroupMsgNewActivity", false);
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
        photoGrid.setNumColumns(getResources().getInteger(R.integer.common_photo_gridview_numColumns));
        setupAdapter();

        // The first load starts here; later loads come from onRestart.
        loadPhotosAsync();
    }

    @Override
    public void initListeners() {
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.closeActivity(PhotosLoadPhotosCertActivity.this);
            }
        });

        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored for the crop result in onActivityResult, which needs the tapped item.
                currentPhoto = photos.get(position);

                // Types 88 and 99 are always cropped, whether or not previewMode is set.
                if (photoType == 88 || photoType == 99) {
                    startCrop(currentPhoto.path);
                } else {
                    // 添加图片
                    if (!previewMode) {
                        Intent intent = PhotoUploadOtherActivity.newIntent(PhotosLoadPhotosCertActivity.this, currentPhoto.path, photoType);

                        // Change mode returns the upload intent to the caller with code 2 instead
                        // of opening it here.
                        if (changeMode) {
                            setResult(2, intent);
                            AppUtils.closeActivity(PhotosLoadPhotosCertActivity.this);
                        } else {
                            // The grid is emptied before the upload screen opens. Photos are
                            // loaded again in onRestart.
                            photos.clear();
                            adapter.notifyDataSetChanged();

                            AppUtils.startForResult(PhotosLoadPhotosCertActivity.this, intent, 0);
                        }
                    } else {
                        /** 图片预览 */
                        Intent entention = new Intent(getApplicationContext(), PhotoPreviewActivity.class);
                        entention.putExtra("Path", currentPhoto.path);

                        if (fromPublish) {
                            entention.putExtra("isFromPublishGroupMsgNewActivity", fromPublish);
                        }

                        // Request code 1; an OK result from the preview is passed up and this
                        // screen finishes.
                        AppUtils.startForResult(PhotosLoadPhotosCertActivity.this, entention, 1);
                    }
                }
            }
        });
    }
}
