/*
 * Shows the device's image folders in a grid, each with an image count and a cover image. onCreate
 * starts LoadBucketsTask, which shows a loading dialog and queries MediaStore images, newest
 * first, on a background thread. buildBucketList groups the rows by folder name into bucketMap,
 * then swaps a copy into bucketList on the UI thread; bucketList is the list the adapter draws
 * from. Tapping a folder opens PhotosLoadPhotosActivity for that folder, passing the "change"
 * extra along. Result codes 2, 13 and 15 from that screen are passed back to the caller, and this
 * screen then finishes.
 */
package com.pelrirex.xunjia.activity.my.photoupload;

import android.app.Dialog;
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
import com.pelrirex.xunjia.adapter.photos.BucketAdapter;
import com.pelrirex.xunjia.model.photos.PhotoBucket;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.AppUtils;
import com.xinxin.tool.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotosLoadBucketActivity extends BaseActivity {

    private LinearLayout alertLayout;
    private TextView titleView;
    private GridView bucketGrid;
    private Cursor bucketCursor;
    private BucketAdapter bucketAdapter;
    /**
     * Maps a folder display name to its entry. It is filled only on the background thread in
     * buildBucketList.
     */
    private Map<String, PhotoBucket> bucketMap = new HashMap<String, PhotoBucket>();
    /**
     * The adapter is given this exact list instance, so it is only ever changed in place (clear
     * and addAll), never replaced.
     */
    private List<PhotoBucket> bucketList = new ArrayList<PhotoBucket>();

    private boolean isChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_uploadphoto_buckets);
        super.onCreate(savedInstanceState);
        AppUtils.logDebug(this.getClass().getSimpleName(), "onCreate");
        // The task's UI callbacks use bucketAdapter, loadingDialog and alertLayout, so the views
        // and the adapter must be set up before its results arrive.
        new LoadBucketsTask().execute();
    }

    private void buildBucketList() {
        // A null or empty cursor leaves bucketMap and the grid unchanged.
        if (bucketCursor != null && bucketCursor.moveToFirst()) {
            String bucketName;
            String path;
            do {
                bucketName = bucketCursor.getString(bucketCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                path = bucketCursor.getString(bucketCursor.getColumnIndex(MediaStore.Images.Media.DATA));

                // Rows with a null or empty folder name are skipped, so they count toward no
                // folder.
                if (!TextUtils.isEmpty(bucketName)) {
                    if (!bucketMap.containsKey(bucketName)) {
                        PhotoBucket photoBucket = new PhotoBucket();
                        photoBucket.count = 1;
                        photoBucket.name = bucketName;
                        photoBucket.coverPath = "file://" + path;
                        bucketMap.put(bucketName, photoBucket);
                    } else {
                        PhotoBucket photoBucket = bucketMap.get(bucketName);
                        photoBucket.count++;
                        bucketMap.put(bucketName, photoBucket);
                    }
                }
            } while (bucketCursor.moveToNext());


            final List<PhotoBucket> buckets = new ArrayList<PhotoBucket>();
            // HashMap iteration order is unspecified, so the grid order does not follow dates or
            // names.
            for (Map.Entry<String, PhotoBucket> entry : bucketMap.entrySet()) {
                PhotoBucket photoBucket = entry.getValue();
                buckets.add(photoBucket);
            }
            // The copy built on the worker thread is applied to bucketList and reported to the
            // adapter only on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bucketList.clear();
                    bucketList.addAll(buckets);
                    bucketAdapter.notifyDataSetChanged();
                }
            });
            bucketCursor.close();
        }
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back finishes through AppUtils, and the event is still passed to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            AppUtils.finishActivity(this);
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result codes 2, 13 and 15 close this screen. Codes 2 and 13 pass the returned data
        // on; 15 passes no data. Any other code, such as a cancel, leaves the grid open.
        // requestCode is not checked.
        switch (resultCode) {
            case 2:
                setResult(resultCode, data);
                finish();
                break;

            case 13:
                setResult(resultCode, data);
                finish();
                break;
            case 15:
                setResult(resultCode);
                finish();
                break;
        }
    }

    @Override
    public void getIntentData() {
        // Defaults to false when the extra is missing, and is passed unchanged to each photo
        // screen opened from the grid.
        isChanged = getIntent().getBooleanExtra("change", false);
    }

    @Override
    public void findViews() {
        alertLayout = (LinearLayout) findViewById(R.id.llAlert);
        titleView = (TextView) findViewById(R.id.tvTitle);
        bucketGrid = (GridView) findViewById(R.id.gvBuckets);
    }

    @Override
    public void initViews() {
        titleView.setText(R.string.upload_bucket_title);

        bucketGrid.setNumColumns(
                getResources().getInteger(R.integer.common_bucket_gridview_numColumns));

        initAdapter();
    }

    @Override
    public void setListeners() {
        this.findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.finishActivity(PhotosLoadBucketActivity.this);
            }
        });

        bucketGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The grid position indexes bucketList directly, which works because the adapter
                // displays that same list.
                PhotoBucket bucket = bucketList.get(i);

                AppUtils.startActivityForResult(PhotosLoadBucketActivity.this,
                        PhotosLoadPhotosActivity.createIntent(PhotosLoadBucketActivity.this, bucket.name, isChanged), 1);
            }
        });
    }

    class LoadBucketsTask extends AsyncTask<Object, Void, Boolean> {
        private Dialog loadingDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = AppUtils.showLoadingDialog(PhotosLoadBucketActivity.this, R.string.upload_load_local_loading);
        }

        /** Returns true when loading the local photo buckets failed. */
        protected Boolean doInBackground(Object... ps) {
            if (isCancelled()) {
                PhotosLoadBucketActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null)
                            loadingDialog.dismiss();
                    }
                });
            }

            try {
                bucketCursor = MediaStore.Images.Media.query(getContentResolver(),
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, "date_added DESC");
                buildBucketList();
            } catch (Exception e) {
                // Any exception, including one thrown by buildBucketList, is reported as failure.
                // bucketList keeps its previous contents at that point.
                return true;
            } finally {
                // The cursor is closed on both the success path and the failure path.
                if (bucketCursor != null)
                    bucketCursor.close();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showResult(result);
        }

        protected void showResult(Boolean error) {
            super.onPostExecute(error);
            // loadingDialog was assigned in onPreExecute, which runs before this on the UI thread.
            // The dialog is dismissed whether or not loading failed.
            loadingDialog.dismiss();
            // true means failure, matching what doInBackground returns. Success triggers one more
            // adapter refresh after the one posted from buildBucketList.
            if (error)
                AlertUtil.showAlert(PhotosLoadBucketActivity.this, R.string.error_upload_local, alertLayout);
            else
                bucketAdapter.notifyDataSetChanged();
        }
    }

    private void initAdapter() {
        bucketAdapter = new BucketAdapter(this, this.bucketList);
        bucketGrid.setAdapter(bucketAdapter);
    }
}
