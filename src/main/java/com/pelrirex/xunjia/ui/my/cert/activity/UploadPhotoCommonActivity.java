/*
 * Shows a sliding chooser that lets the user take a photo with the camera or pick one from the
 * gallery, then hands the image path to UploadPhotoActivity and passes its outcome back to the
 * caller. A click first checks runtime permissions. When some are missing, a permission screen is
 * started, and a result code of 0 from it relaunches the camera or gallery from onActivityResult.
 * A camera or gallery result stores the image Uri or path in fields, shows a loading dialog and
 * posts MSG_GET_PHOTO. The Handler runs that message one second later to dismiss the dialog and
 * open the upload screen. Results from the upload screen set this screen's result and finish it,
 * and the Handler also runs the delayed close after cancel.
 */
package com.pelrirex.xunjia.ui.my.cert.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.basemodule.BaseActivity;
import com.pelrirex.basemodule.ToastUtil;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.PermissionsActivity;
import com.pelrirex.xunjia.util.FileUtils;
import com.pelrirex.xunjia.common.frame.utils.FilterAnimation;
import com.pelrirex.xunjia.util.PermissionsChecker;
import com.pelrirex.xunjia.util.Utils;

import java.io.File;

public class UploadPhotoCommonActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes for the permission screen. A result code of 0 for either one relaunches the
     * camera or the gallery in onActivityResult.
     */
    private static final int REQUEST_CODE_CAMERA = 103;
    private static final int REQUEST_CODE_PICK = 104;
    /**
     * Request codes for the gallery and camera apps themselves. An OK result for either is the
     * only case that carries an image on to the upload screen.
     */
    private static final int REQUEST_CODE_UPLOAD_PICK = 15;
    private static final int REQUEST_CODE_UPLOAD_CAMERA = 16;
    private static final int MSG_GET_PHOTO = 2;
    /**
     * Handler message that finishes the screen. It is sent 400 ms after cancel so the slide-out
     * animation can play first.
     */
    private static final int CLOSE = 555;
    /**
     * Compared with the upload screen's result code. On a match it becomes this screen's result,
     * carrying the returned data only in preview mode.
     */
    public static final int RESULT_UPLOAD_SUCCESSED = 12;                //上传成功
    public static final int RESULT_UPLOAD_CANCEL = 3;                    //取消上传
    public static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Output Uri of the last camera launch: a file Uri below API 24, otherwise a new MediaStore
     * row. It is used when the camera returns no data Uri.
     */
    private Uri fileUri;
    /**
     * Camera image Uri, resolved to a file path in getPhotoItem only when imagePath is null.
     */
    private Uri mUri;
    /**
     * Gallery file path read from the DATA column. It stays null if there is no Uri or the query
     * yields no row.
     */
    private String imagePath;
    private LinearLayout llFilter;
    private RelativeLayout rlBgFilter;
    private FilterAnimation mFilterAnimation;
    private AlertDialog dlgLoading;
    /**
     * Photo side passed on as the photoType extra. It stays -1 unless the launching Intent has a
     * FROM extra, in which case the Intent's flags value is used.
     */
    private int type = -1;
    private TextView tvTip;
    private String contect;
    /**
     * Read from the Preview extra. When true, the upload screen's data is forwarded along with the
     * success result.
     */
    private boolean mPreview = false;
    private PermissionsChecker mPermissionsChecker;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llCamera:        //相机拍照
                mFilterAnimation.animationOut(rlBgFilter, llFilter, null, false);
                // Below API 23 permissions are granted at install, so the camera opens directly.
                // When any are missing, the permission screen is launched and the camera waits for
                // its result.
                if (Build.VERSION.SDK_INT >= 23) {// Check permissions at runtime
                    if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
                        PermissionsActivity.startActivityForResult(this, REQUEST_CODE_CAMERA, PERMISSIONS);
                        mFilterAnimation.animationOut(rlBgFilter, llFilter, null, false);
                        return;
                    }
                }
                takePhoto();
                mFilterAnimation.animationOut(rlBgFilter, llFilter, null, false);
                break;
            case R.id.llPhotoBucket:    //相册
                if (Build.VERSION.SDK_INT >= 23) {// Check permissions at runtime
                    if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
                        PermissionsActivity.startActivityForResult(this, REQUEST_CODE_PICK, PERMISSIONS);
                        mFilterAnimation.animationOut(rlBgFilter, llFilter, null, false);
                        return;
                    }
                }
                getPhoto();
                mFilterAnimation.animationOut(rlBgFilter, llFilter, null, false);
                break;
            case R.id.rlBgFilter:
            case R.id.llCancel:
                // Both the dimmed background and the cancel row close the chooser after the
                // animated delay.
                cancle();
                break;
        }
    }

    /**
     * A gallery path in imagePath takes priority over the camera Uri in mUri.
     * RESULT_UPLOAD_SUCCESSED (12) is reused here as the request code. Only the empty-image toast
     * is followed by finish(); otherwise the screen waits for the upload screen's result.
     */
    private void getPhotoItem() {
        Intent item = new Intent(this, UploadPhotoActivity.class);
        item.putExtra("photoType", type);      //分是正面还是反面
        if (imagePath != null) {
            item.putExtra("imagUrl", imagePath);
            startActivityForResult(item, RESULT_UPLOAD_SUCCESSED);
        } else {
            if (mUri != null) {
                item.putExtra("imagUrl", FileUtils.getRealPathFromUri(this, mUri));
                startActivityForResult(item, RESULT_UPLOAD_SUCCESSED);
            } else {
                ToastUtil.showToast("图片为空，请重新选择");
                finish();
            }
        }
    }

    /**
     * Dismisses only a dialog that is showing on a live activity, then clears the reference so a
     * later call does nothing.
     */
    private void dismissDlg() {
        if (dlgLoading != null && dlgLoading.isShowing() && !this.isFinishing()) {
            dlgLoading.dismiss();
            dlgLoading = null;
        }
    }

    /**
     * Runs the delayed close and the photo hand-off on the main thread. onDestroy removes pending
     * messages so neither runs after the screen is gone.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CLOSE:
                    finish();
                    break;
                // Arrives 1000 ms after a camera or gallery result. The dialog is dismissed before
                // the upload screen starts.
                case MSG_GET_PHOTO:  //延迟一秒
                    dismissDlg();
                    getPhotoItem();
                    break;
            }
        }
    };

    private void cancle() {
        mFilterAnimation.animationOut(rlBgFilter, llFilter, null, false);
        mHandler.sendEmptyMessageDelayed(CLOSE, 400L);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 0 from the permission screen relaunches the camera using the same steps as
        // takePhoto, under REQUEST_CODE_UPLOAD_CAMERA.
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == 0) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // create a file to save the image
            String strTime = System.currentTimeMillis() + ".jpg";
            FileUtils tool = FileUtils.getInstance();
            File fileUri1 = tool.createFileInSDCard("xunjia/image", strTime);
            if (Build.VERSION.SDK_INT < 24) {
                fileUri = Uri.fromFile(fileUri1);
                // set the image file name
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            } else {
                ContentValues contentValues = new ContentValues();
                fileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            }
            startActivityForResult(intent, REQUEST_CODE_UPLOAD_CAMERA);
        }
        // Result code 0 here relaunches the gallery picker the same way getPhoto does.
        if (requestCode == REQUEST_CODE_PICK && resultCode == 0) {
            Intent intentu = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intentu, REQUEST_CODE_UPLOAD_PICK);
        }
        Uri uri = null;
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_UPLOAD_CAMERA) {     //相机拍照
                if (data != null && data.getData() != null) {
                    uri = data.getData();
                }
                // A camera app that writes to EXTRA_OUTPUT may return no data Uri, so the Uri
                // prepared at launch is used instead.
                if (uri == null && fileUri != null) {
                    uri = fileUri;
                }
                mUri = uri;
                // The loading dialog stays up until MSG_GET_PHOTO is handled one second later,
                // which then calls getPhotoItem.
                dlgLoading = Utils.getLoadingDialog(this, "");
                mHandler.sendEmptyMessageDelayed(MSG_GET_PHOTO, 1000);
            } else if (requestCode == REQUEST_CODE_UPLOAD_PICK) {        //从相册选择
                if (data != null && data.getData() != null) {
                    uri = data.getData();
                }
                // Resolves the gallery Uri to a file path through the DATA column. Without a Uri
                // or a row no path is set; a path found is used by getPhotoItem ahead of mUri.
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = uri == null ? null : getContentResolver().query(uri, proj, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        imagePath = cursor.getString(column_index);
                    }
                    cursor.close();
                }
                dlgLoading = Utils.getLoadingDialog(this, "");
                mHandler.sendEmptyMessageDelayed(MSG_GET_PHOTO, 1000);
            } else {
                // Any other OK result, such as an OK from the upload screen, is passed to the
                // caller unchanged with its data.
                setResult(resultCode, data);
                finish();
            }

        } else if (resultCode == RESULT_UPLOAD_CANCEL) {          //取消上传
            // Result code 3 from a child screen closes this one without setting a result.
            finish();
        } else if (resultCode == Activity.RESULT_CANCELED && requestCode != REQUEST_CODE_CAMERA
                && requestCode != REQUEST_CODE_PICK) {
            // A cancelled camera, gallery or upload screen closes this one. The permission request
            // codes are excluded because their code 0 means relaunch.
            finish();
        } else if (resultCode == RESULT_UPLOAD_SUCCESSED) {
            // Without preview the caller receives code 12 with no data Intent.
            if(!mPreview) {
                setResult(RESULT_UPLOAD_SUCCESSED);
            }else {
                setResult(RESULT_UPLOAD_SUCCESSED, data);
            }
            finish();
        }

        // A relaunched camera or gallery, or a photo waiting for the upload screen, keeps this
        // screen open.
        boolean waiting = (resultCode == Activity.RESULT_OK && (requestCode == REQUEST_CODE_UPLOAD_CAMERA
                || requestCode == REQUEST_CODE_UPLOAD_PICK))
                || (resultCode == 0 && (requestCode == REQUEST_CODE_CAMERA || requestCode == REQUEST_CODE_PICK));
        // Any outcome that is not waiting finishes the screen, including result codes that no
        // branch above handled.
        if (!waiting) {
            finish();
        }
    }

    @Override
    public void getExtra() {
        Intent intent = getIntent();
        if (intent != null) {
            // The flags value is read as the photo side only when a FROM extra is present.
            // Otherwise type keeps -1.
            if (intent.getStringExtra("FROM") != null) {
                type = intent.getFlags();
            }
            contect = intent.getStringExtra("CONTENT");
            mPreview = intent.getBooleanExtra("Preview",false);
        }
    }

    @Override
    public int getLayoutId() {
        // The permission checker is created alongside the layout lookup, and onClick relies on it
        // being set before any click.
        mPermissionsChecker = new PermissionsChecker(this);
        return R.layout.activity_common_upload_photo;
    }

    @Override
    public void init() {
        mFilterAnimation = new FilterAnimation(false);
        rlBgFilter = (RelativeLayout) findViewById(R.id.rlBgFilter);
        llFilter = (LinearLayout) findViewById(R.id.llFilter);
        tvTip = (TextView) findViewById(R.id.tvTip);
        if (contect != null) {
            tvTip.setText(contect);
        }
        // The chooser slides in as soon as the views are bound and the tip text is set.
        mFilterAnimation.animationIn(rlBgFilter, llFilter, false, null);
    }

    @Override
    public void setListener() {
        findViewById(R.id.llCancel).setOnClickListener(this);
        findViewById(R.id.rlBgFilter).setOnClickListener(this);
        findViewById(R.id.llPhotoBucket).setOnClickListener(this);
        findViewById(R.id.llCamera).setOnClickListener(this);
    }

    /**
     * Names the file with the current time in milliseconds plus .jpg under xunjia/image. From API
     * 24 the file is still created, but the camera writes to a new MediaStore row, because handing
     * a file Uri to another app there throws FileUriExposedException.
     */
    public void takePhoto() {//相机拍照
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // create a file to save the image
        String strTime = System.currentTimeMillis() + ".jpg";
        FileUtils tool = FileUtils.getInstance();
        File fileUri1 = tool.createFileInSDCard("xunjia/image", strTime);
        if (Build.VERSION.SDK_INT < 24) {
            fileUri = Uri.fromFile(fileUri1);
            // set the image file name
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        } else {
            ContentValues contentValues = new ContentValues();
            fileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        }
        // start the image capture Intent
        startActivityForResult(intent, REQUEST_CODE_UPLOAD_CAMERA);
    }

    /**
     * Opens the gallery picker. Its result is resolved to imagePath in onActivityResult.
     */
    public void getPhoto() {//相册
        Intent intentu = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intentu, REQUEST_CODE_UPLOAD_PICK);
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
