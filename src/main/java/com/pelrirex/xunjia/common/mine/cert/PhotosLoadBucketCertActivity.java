/*
 * Shows the device's image albums in a grid and opens the photo screen for the album the user
 * taps, passing that screen's result back to its own caller. onCreate starts LoadBucketsTask,
 * which shows a loading dialog and queries every external image newest first on a background
 * thread. It groups the rows by album name in bucketMap and copies the groups into buckets, the
 * list the adapter reads. The views and adapter must exist before the load posts its result,
 * because buildBucketList and onBucketsLoaded both call adapter. The launch extras read in
 * initParams are passed on unchanged to PhotosLoadPhotosCertActivity.
 */
package com.pelrirex.xunjia.common.mine.cert;

import android.app.Activity;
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
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.mine.photoupload.entites.PhotoBucketItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotosLoadBucketCertActivity extends BaseActivity {

    /**
     * changeMode, photoType, previewMode and fromPublish come from the launch intent in initParams
     * and are only forwarded to the photo screen; photoType is -1 when the extra is absent.
     */
    private boolean changeMode;
    private int photoType;
    private boolean previewMode = false;
    private boolean fromPublish = false;

    private Dialog progressDialog;

    private TextView titleView;
    private GridView bucketGrid;
    /**
     * Written by the background query in queryLocalBuckets and read by buildBucketList on that
     * same thread.
     */
    private Cursor cursor;

    private PhotoBucketAdapter adapter;
    /**
     * Keyed by album display name; each value counts that album's images and keeps the path of the
     * first row seen, which is the newest under the DATE_ADDED DESC sort.
     */
    private Map<String, PhotoBucketItem> bucketMap = new HashMap<String, PhotoBucketItem>();
    /**
     * The list the adapter displays; its contents are replaced only on the UI thread, where the
     * adapter reads it.
     */
    private List<PhotoBucketItem> buckets = new ArrayList<PhotoBucketItem>();

    private LinearLayout alertLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_uploadphoto_buckets);
        super.onCreate(savedInstanceState);
        AppUtils.logDebug("PhotosLoadBucketCertActivity", "onCreate");

        // Runs once per activity creation, so albums added while this screen is open are not
        // picked up on resume.
        new LoadBucketsTask().execute();
    }

    /**
     * 加载分组信息
     */
    private void buildBucketList() {
        if (cursor != null && cursor.moveToFirst()) {
            do {
                /** 相册名称 */
                String bucketName =
                        cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                /** 图片路径 */
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

                // Rows without an album name are skipped and counted in no bucket.
                if (!TextUtils.isEmpty(bucketName)) {
                    if (!bucketMap.containsKey(bucketName)) {
                        PhotoBucketItem bucketItem = new PhotoBucketItem();
                        bucketItem.num = 1;
                        bucketItem.bucket_name = bucketName;
                        bucketItem.path = "file://" + path;

                        bucketMap.put(bucketName, bucketItem);
                    } else {
                        PhotoBucketItem bucketItem =
                                bucketMap.get(bucketName);
                        bucketItem.num++;

                        bucketMap.put(bucketName, bucketItem);
                    }
                }
            } while (cursor.moveToNext());

            // Album order follows HashMap iteration, not name or date.
            final List<PhotoBucketItem> result = new ArrayList<PhotoBucketItem>();
            for (Map.Entry<String, PhotoBucketItem> entryPhotobucket : bucketMap.entrySet()) {
                PhotoBucketItem photoBucketItem = entryPhotobucket.getValue();
                result.add(photoBucketItem);
            }
            // The list swap and notify happen on the UI thread because the adapter reads buckets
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
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onPageResume(this, "PhotosLoadBucketCertActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen dismisses the dialog; nulling the field lets showLoading create a
        // fresh one later.
        hideLoading();
        Analytics.onPagePause(this, "PhotosLoadBucketCertActivity");
    }

    private void showLoading() {
        // A dialog is created only when none is showing, so repeated calls never stack dialogs.
        if (progressDialog == null) {
            progressDialog = AppUtils.showLoadingDialog((Context) this, R.string.upload_load_local_loading);
        }
    }

    private void hideLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes through AppUtils, and the key event still goes to super.
            AppUtils.closeActivity(this);
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // OK, 2 and 12 pass the returned data up; 3 passes only the code; any other code, such as
        // a cancel, leaves this screen open.
        switch (resultCode) {
            case Activity.RESULT_OK:
                setResult(resultCode, data);
                finish();
                break;
            case 2:
                setResult(resultCode, data);
                finish();
                break;
            case 3:
                setResult(resultCode);
                finish();
                break;
            case 12:
                setResult(resultCode, data);
                finish();
                break;
        }
    }

    private void setupAdapter() {
        adapter = new PhotoBucketAdapter(this, buckets);
        bucketGrid.setAdapter(adapter);
    }

    public static Intent createPreviewIntent(Context context, boolean change, int photoType, boolean previewMode) {
        Intent entention = new Intent(context, PhotosLoadBucketCertActivity.class);
        entention.putExtra("change", change);
        entention.putExtra("photo_type", photoType);
        entention.putExtra("Preview", previewMode);

        return entention;
    }

    public static Intent createPublishIntent(Context context, boolean change, int photoType, boolean previewMode, boolean fromPublish) {
        Intent entention = new Intent(context, PhotosLoadBucketCertActivity.class);
        entention.putExtra("change", change);
        entention.putExtra("photo_type", photoType);
        entention.putExtra("Preview", previewMode);
        entention.putExtra("isFromPublishGroupMsgNewActivity", fromPublish);

        return entention;
    }

    /**
     * Sets no Preview or publish extra, so initParams falls back to false for both.
     */
    public static Intent createIntent(Context context, boolean change, int photoType) {
        Intent entention = new Intent(context, PhotosLoadBucketCertActivity.class);
        entention.putExtra("change", change);
        entention.putExtra("photo_type", photoType);

        return entention;
    }

    /**
     * The Boolean result means failure: true when the query threw, false otherwise.
     */
    class LoadBucketsTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showLoading();
        }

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

            return queryLocalBuckets();
        }

        /**
         * 查询本地的图片信息
         */
        protected Boolean queryLocalBuckets() {

            try {
                // 按最新排序，加载图片
                String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";
                // A null projection and null selection return every column of every external
                // image.
                cursor =
                        MediaStore.Images.Media.query(getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                null, null, sortOrder);
                // The buckets are built here and handed to the list the adapter holds on the
                // UI thread. That list is refilled in place and never replaced.
                buildBucketList();
            } catch (Exception ex) {
                // Any exception during the query or the grouping reports failure, and
                // onBucketsLoaded shows an alert.
                return true;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onBucketsLoaded(result);
        }

        /**
         * The dialog is hidden on success and on failure alike.
         */
        protected void onBucketsLoaded(Boolean failed) {
            super.onPostExecute(failed);

            hideLoading();

            if (failed) {
                ToastUtils2.showAlert(PhotosLoadBucketCertActivity.this, R.string.error_upload_local, alertLayout);
            } else {
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void initParams() {
        Intent extras = getIntent();
        changeMode = extras.getBooleanExtra("change", false);
        // -1 marks that no photo type was given.
        photoType = extras.getIntExtra("photo_type", -1);
        previewMode = extras.getBooleanExtra("Preview", false);
        fromPublish = extras.getBooleanExtra("isFromPublishGroupMsgNewActivity", false);
    }

    @Override
    public void initViews() {
        alertLayout = (LinearLayout) findViewById(R.id.llAlert);
        titleView = (TextView) findViewById(R.id.tvTitle);
        bucketGrid = (GridView) findViewById(R.id.gvBuckets);
    }

    @Override
    public void initData() {
        titleView.setText(R.string.upload_bucket_title);
        // The column count comes from an integer resource, so it can differ by screen
        // configuration.
        bucketGrid.setNumColumns(getResources().getInteger(R.integer.common_bucket_gridview_numColumns));
        setupAdapter();
    }

    @Override
    public void initListeners() {
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.closeActivity(PhotosLoadBucketCertActivity.this);
            }
        });

        bucketGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes buckets directly, since it is the same list the adapter shows.
                PhotoBucketItem bucketItem = buckets.get(position);
                // Both branches open the album with request code 1; the publish branch also passes
                // fromPublish. The result comes back to onActivityResult.
                if (!fromPublish) {
                    Intent entention =
                            PhotosLoadPhotosCertActivity.createPreviewIntent(PhotosLoadBucketCertActivity.this,
                                    bucketItem.bucket_name, changeMode, photoType, previewMode);
                    AppUtils.startForResult(PhotosLoadBucketCertActivity.this, entention, 1);
                } else {
                    Intent entention =
                            PhotosLoadPhotosCertActivity.createPublishIntent(PhotosLoadBucketCertActivity.this,
                                    bucketItem.bucket_name, changeMode, photoType, previewMode, fromPublish);
                    AppUtils.startForResult(PhotosLoadBucketCertActivity.this, entention, 1);
                }
            }
        });
    }
}
