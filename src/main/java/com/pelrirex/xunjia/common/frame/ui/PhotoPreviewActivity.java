/*
 * Previews an image file given in the intent and lets the user confirm it. When the file is over 2
 * MB, compressImage writes a smaller JPEG copy to the cache and points path at that copy. On
 * confirm, the path is either returned as result data or, when fromPublish is set, uploaded with
 * FileUploader. A successful upload returns both the server image URL and the path. The back arrow
 * and the back key return RESULT_OK with no data. While an upload runs, its progress is shown and
 * the confirm button is disabled. Every success or failure calls resetUploadState, and onDestroy
 * cancels an upload that is still in progress.
 */
package com.pelrirex.xunjia.common.frame.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.http.FileUploader;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ImageLoader;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.mine.photoupload.entites.PhotoUrlInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;

public class PhotoPreviewActivity
        extends BaseActivity
        implements View.OnClickListener {
    private TextView titleView, confirmView;
    private PhotoView photoView;

    private String path;
    private LinearLayout alertLayout;

    private RelativeLayout progressLayout;
    private TextView progressView;
    /**
     * Kept as a field so that onDestroy can cancel an upload that has not finished.
     */
    private FileUploader uploader;

    //是否从发布界面有选择图片过来，是，则完成后需要返回图片地址，否，则直接返回
    private boolean fromPublish = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去除应用的标题栏
        setContentView(R.layout.activity_photo_preview);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initParams() {
        Intent in_data = getIntent();
        if (in_data != null) {
            path = in_data.getStringExtra("Path");
            fromPublish = in_data.getBooleanExtra("isFromPublishGroupMsgNewActivity", false);
        }
    }

    @Override
    public void initViews() {
        alertLayout = (LinearLayout) this.findViewById(R.id.llAlert);
        photoView = (PhotoView) findViewById(R.id.pvPreview);
        titleView = (TextView) findViewById(R.id.tvTitle);
        confirmView = (TextView) findViewById(R.id.tv_right);

        progressLayout = (RelativeLayout) this.findViewById(R.id.rlProgress);
        progressView = (TextView) this.findViewById(R.id.tvProgress);
    }

    @Override
    public void initData() {
        confirmView.setVisibility(View.VISIBLE);
        confirmView.setText(getString(R.string.preview_confirm));
        if (fromPublish) {
            confirmView.setText(getString(R.string.preview_confirm_upload));
        }
        titleView.setText(getString(R.string.preview_title));

        // Compression runs on the UI thread before the preview loads. Because it may replace path,
        // the preview, the upload and the returned data all use the compressed copy.
        compressImage(path);    //压缩大小
        ImageLoader.loadImage(path, photoView, 200, 200);
    }

    @Override
    public void initListeners() {
        confirmView.setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
    }

    /**
     * The result code is RESULT_OK here too. A caller can only tell a back press from a confirm by
     * the missing data intent.
     */
    private void finishWithResult() {
        setResult(RESULT_OK);
        AppUtils.finishActivity(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finishWithResult();
                break;
            case R.id.tv_right: //上传或返回图片
                if (fromPublish) {
                    progressLayout.setVisibility(View.VISIBLE); //出现进度
                    // Blocks a second tap from starting a duplicate upload until resetUploadState
                    // makes the button clickable again.
                    confirmView.setClickable(false);
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("uid", UserSession.userInfo.uid);
                    uploader = new FileUploader(this);
                    uploader.setAlertView(alertLayout);
                    uploader.upload(ApiUrls.baseUrl + ApiUrls.uploadPhoto, path, param, uploadCallback, false);
                } else {
                    Intent i = new Intent();
                    // When the file was compressed, this is the path of the cache copy, not the
                    // file the caller passed in.
                    i.setData(Uri.parse(path));
                    setResult(RESULT_OK, i);
                    AppUtils.finishActivity(this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 重写生命周期
     *
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        if (uploader != null) {
            uploader.cancel();
        }
        super.onDestroy();
    }

    /**
     * 重置发布功能状态
     */
    private void resetUploadState() {
        // Also runs on success, just before finishing, so the button and progress view are never
        // left in the uploading state.
        confirmView.setClickable(true);
        if (progressLayout != null) { //收起进度
            progressLayout.setVisibility(View.GONE);
            progressView.setText("0%");
        }
    }


    /**
     * 上传图片结果回调
     */
    private FileUploader.UploadCallback uploadCallback = new FileUploader.UploadCallback() {
        @Override
        public void responseSuccessed(String data) {
            AppUtils.logDebug("PhotoPreviewActivity", "responseSuccessed = " + data);
            resetUploadState();
            Intent i = new Intent();
            // The reply is expected to be JSON with data.imgUrl. That URL is returned under
            // "imageUrl" next to the local path.
            PhotoUrlInfo photoUrlInfo = AppUtils.parseJson(data, PhotoUrlInfo.class);
            i.putExtra("imageUrl", photoUrlInfo.data.imgUrl);
            i.setData(Uri.parse(path));
            setResult(RESULT_OK, i);
            AppUtils.finishActivity(PhotoPreviewActivity.this);
        }

        @Override
        public void onProgress(Integer progress) {
            // Once progress reaches 100, the percentage is replaced by a hint string while the
            // reply is awaited.
            if (progress < 100) {
                progressView.setText(progress + "%");
            } else {
                progressView.setText(R.string.upload_system_hint);
            }
        }

        @Override
        public void responseError(int statusCode) {
            AppUtils.logDebug("PhotoPreviewActivity", "responseError = " + statusCode);
            // Only codes -1 to -5 show an alert. Any other status code just resets the upload
            // state without a message.
            showUploadError(statusCode);
            resetUploadState();
        }

        @Override
        public void isNotOriginality() {
            AppUtils.logDebug("PhotoPreviewActivity", "isNotOriginality");
            resetUploadState();
            ToastUtils2.showAlert(PhotoPreviewActivity.this, R.string.error_cert_upload_error, alertLayout);
        }

        @Override
        public void resolveDataError(Exception e) {
            AppUtils.logDebug("PhotoPreviewActivity", "resolveDataError" + e.toString());
            resetUploadState();
            ToastUtils2.showAlert(PhotoPreviewActivity.this, R.string.error_cert_upload_error, alertLayout);
        }

        @Override
        public void serviceError(int statusCode) {
            AppUtils.logDebug("PhotoPreviewActivity", "serviceError");
            resetUploadState();
            ToastUtils2.showAlert(PhotoPreviewActivity.this, R.string.error_cert_upload_error, alertLayout);
        }

        @Override
        public void noNetWorkError() {
            AppUtils.logDebug("PhotoPreviewActivity", "noNetWorkError");
            resetUploadState();
            ToastUtils2.showAlert(PhotoPreviewActivity.this, R.string.error_cert_upload_error, alertLayout);
        }
    };

    /**
     * 显示图片发布错误信息
     *
     * @param code -1：用户身份id为空 -2：图片信息为空 -3：图片信息已经存在 -4：图片信息为大小已经超过限制 -5：请求参数错误
     */
    private void showUploadError(int code) {
        switch (code) {
            case -1: //用户身份id为空
                ToastUtils2.showAlert(this, R.string.error_cert_id_null, alertLayout);
                break;
            case -2: // 图片信息为空
                ToastUtils2.showAlert(this, R.string.error_cert_photo_null, alertLayout);
                break;
            case -3: // 图片信息已经存在
                ToastUtils2.showAlert(this, R.string.error_cert_photo_exits, alertLayout);
                break;
            case -4: // 图片信息为大小已经超过限制
                ToastUtils2.showAlert(this, R.string.error_cert_photo_too_large, alertLayout);
                break;
            case -5: // 图片参数错误
                ToastUtils2.showAlert(this, R.string.error_cert_photo_params, alertLayout);
                break;
            default:
                break;
        }
    }


    /*图片压缩---------------------------------------------------------------------------------------*/
    public void compressImage(String path) {
        // File.length() returns 0 for a missing file, so size becomes 0 and no compression
        // happens.
        File file = new File(path);
        long length = file.length();
        // Counts whole 2 MB units. A 5 MB file (5242880 bytes) gives 2 here, and the remainder of
        // 1048576 raises it to 3. log2(3) is about 1.58, which rounds up to 2, so the sample size
        // is 4. A file of exactly 2097152 bytes gives a size of 1 with no remainder, so it is
        // re-encoded at a sample size of 1.
        long size = length / 1024 / 2048;
        AppUtils.logDebug("PhotoPreviewActivity", "--filesize(MB):" + (float) length / 1024 / 1024);
        if (size >= 1) {
            if (length % (1024 * 2048) > 0) {
                size = size + 1;
            }
            // The sample size is rounded up to a power of two, because BitmapFactory applies
            // inSampleSize in powers of two.
            double lg = Math.ceil(Math.log(size) / Math.log(2));
            int multiple = (int) Math.pow(2, lg);//压缩倍数
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            Bitmap img = BitmapFactory.decodeFile(path, options);
            options.inJustDecodeBounds = false;
            // A sample size of 4 decodes the image at a quarter of its width and height, which is
            // about 1/16 of its pixels.
            options.inSampleSize = multiple;
            img = BitmapFactory.decodeFile(path, options);
            int quality = 90;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            img.compress(Bitmap.CompressFormat.JPEG, quality, baos);//质量压缩方法，把压缩后的数据存放到baos中
            AppUtils.logDebug("PhotoPreviewActivity", "--toByteArray(quality):90--------" + baos.toByteArray().length);
            // Each pass encodes at the current quality and then lowers it by 10. The first pass
            // therefore repeats quality 90, the second uses 80, and so on, until the output is no
            // larger than 2 MB.
            while (baos.toByteArray().length > 2048 * 1024) {	//循环判断如果压缩后图片是否大于2M,大于继续压缩
                baos.reset();//重置baos即清空baos
                img.compress(Bitmap.CompressFormat.JPEG, quality, baos);//这里压缩quality%，把压缩后的数据存放到baos中
                quality = quality - 10;  //每次都减少10
                AppUtils.logDebug("PhotoPreviewActivity", "--toByteArray(quality):" + quality + "--------" + baos.toByteArray().length);
            }
            long time = System.currentTimeMillis();
            // The timestamp gives each compression its own file name in the photo cache directory.
            String name = "upload_" + time + ".jpg";
            File dir = StorageUtils.getIndividualCacheDirectory(this, UserSession.photoCacheDir);
            Uri outFileUri = Uri.fromFile(new File(dir.getPath(), name));
            try {
                FileOutputStream fos = new FileOutputStream(outFileUri.getPath());
                try {
                    baos.writeTo(fos);
                } finally {
                    fos.close();
                }
                if (img != null) img.recycle();
                // path is replaced only after the file has been written. If writing throws, the
                // original path is kept and used.
                this.path = outFileUri.getPath();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    baos.flush();
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
