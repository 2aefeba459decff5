/*
 * Shows an animated bottom sheet for choosing a certificate image from the gallery or the camera,
 * checks runtime permissions first, and hands the chosen image's path to UploadPhotoActivity. A
 * pick or capture result is kept in imagePath or mUri and a loading dialog shows. One second later
 * mHandler calls getPhotoItem, which starts the upload screen with request code
 * RESULT_UPLOAD_SUCCESSED. The upload screen's result code then decides what is passed back before
 * this activity finishes. Permission screens use request codes 103 and 104, and a return of 0 from
 * them relaunches the camera or gallery.
 */
package com.pelrirex.xunjia.ui.my.cert.activity;

import android.Manifest;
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

import com.pelrirex.basemodule.ToastUtil;
import com.pelrirex.basemodule.base.BaseFuncActivity;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.PermissionsActivity;
import com.pelrirex.xunjia.util.FileUtils;
import com.pelrirex.xunjia.common.frame.utils.FilterAnimation;
import com.pelrirex.xunjia.util.PermissionsChecker;
import com.pelrirex.xunjia.util.Utils;

import java.io.File;

/**
 * Description : 上传认证图片
 */
public class UploadCertActivity extends BaseFuncActivity implements View.OnClickListener {
    private static final String TAG = "UploadPhotoCommonActivity";
    /**
     * Public photo type codes; this activity itself only forwards type, which it reads from the
     * launching intent's flags.
     */
    public static final int TYPE_PHOTO_ID_CARD_0 = 1;
    public static final int TYPE_PHOTO_ID_CARD_1 = 2;
    public static final int TYPE_PHOTO_MANAGE_LICENSE = 3;
    public static final int TYPE_PHOTO_BUSNESSCERT = 4;
    public static final int TYPE_PHOTO_LICENSE = 5;
    public static final int TYPE_PHOTO_BUSNESSCARD = 6;
    public static final int TYPE_PHOTO_BUSINESS_AUTHORIZATION = 7;
    public static final int TYPE_PHOTO_AVATAR = 88;
    public static final int TYPE_PHOTO_GUIDE = 9;
    /**
     * Handler message that finishes the activity, posted by cancle() after the exit animation
     * starts.
     */
    private static final int CLOSE = 555;
    /**
     * Used both as the request code that starts the upload screen and as the result code it
     * returns on success.
     */
    public static final int RESULT_UPLOAD_SUCCESSED = 12;
    public static final int RESULT_UPLOAD_CANCEL = 3;
    private RelativeLayout rlBgFilter;
    private LinearLayout llFilter;
    private FilterAnimation mFilterAnimation;
    /**
     * Stays -1 unless the intent carries a FROM extra.
     */
    private int type = -1;
    private String imagePath;
    private String contect;
    private Uri mUri;
    /**
     * Request codes for the permission screen shown before the camera or gallery.
     */
    private static final int REQUEST_CODE_CAMERA = 103;
    private static final int REQUEST_CODE_PICK = 104;
    private Uri fileUri;
    /**
     * Request codes for the gallery and camera activities themselves.
     */
    private static final int REQUEST_CODE_UPLOAD_PICK = 15;
    private static final int REQUEST_CODE_UPLOAD_CAMERA = 16;
    private static final int MSG_GET_PHOTO = 2;
    private AlertDialog dlgLoading;
    /**
     * Checked only on API 23 and above, where runtime permissions apply; if any one is missing,
     * the permission screen opens first.
     */
    public static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    // 运行时权限核对
    private PermissionsChecker mPermissionsChecker;
    private TextView tvTip;
    /**
     * When true, the upload screen's result intent is passed back to the caller along with the
     * success code.
     */
    private boolean mPreview = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Without permissions, the permission screen runs first and its result relaunches the
            // gallery from onActivityResult; either way the sheet animates out.
            case R.id.llPhotoBucket:
                //相册
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
                    PermissionsActivity.startActivityForResult(this, REQUEST_CODE_PICK, PERMISSIONS);
                    mFilterAnimation.animationOut(rlBgFilter, llFilter, null, false);
                } else {
                    getPhoto();
                    mFilterAnimation.animationOut(rlBgFilter, llFilter, null, false);
                }
                break;
            // Same flow for the camera, with the permission screen on request code 103.
            case R.id.llCamera:
                //相机
                mFilterAnimation.animationOut(rlBgFilter, llFilter, null, false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
                    PermissionsActivity.startActivityForResult(this, REQUEST_CODE_CAMERA, PERMISSIONS);
                    mFilterAnimation.animationOut(rlBgFilter, llFilter, null, false);
                } else {
                    takePhoto();
                    mFilterAnimation.animationOut(rlBgFilter, llFilter, null, false);
                }
                break;
            // Cancel and a tap on the background both animate the sheet out and close the activity
            // after a delay.
            case R.id.llCancel:
                cancle();
                break;
            case R.id.rlBgFilter:
                cancle();
                break;
        }
    }

    @Override
    public void getExtra() {
        Intent i = getIntent();
        if (i != null) {
            if (i.getStringExtra("FROM") != null) {
                // The photo type travels in the intent's flags and is read only when FROM is set.
                type = i.getFlags();
            }
            contect = i.getStringExtra("CONTENT");
            mPreview = i.getBooleanExtra("Preview",false);
        }
    }

    @Override
    public int getLayoutId() {
        // mPermissionsChecker is created only here, and onClick relies on it.
        mPermissionsChecker = new PermissionsChecker(this);
        return R.layout.activity_common_upload_photo;
    }

    @Override
    public void init() {
        //启动动画
        mFilterAnimation = new FilterAnimation(false);
        rlBgFilter = (RelativeLayout) findViewById(R.id.rlBgFilter);
        llFilter = (LinearLayout) findViewById(R.id.llFilter);
        tvTip = (TextView) findViewById(R.id.tvTip);
        // Without a CONTENT extra the tip keeps its layout text.
        if (contect != null) {
            tvTip.setText(contect);
        }
        // 创建背景动画
        mFilterAnimation.animationIn(rlBgFilter, llFilter, false, null);
    }

    @Override
    public void setListener() {
        findViewById(R.id.llCancel).setOnClickListener(this);
        findViewById(R.id.rlBgFilter).setOnClickListener(this);
        findViewById(R.id.llPhotoBucket).setOnClickListener(this);
        findViewById(R.id.llCamera).setOnClickListener(this);
    }

    public void takePhoto() {
        // 调用相机拍照
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 保存到SD卡中
        String fileName = System.currentTimeMillis() + ".jpg";

        // Named from the current time in milliseconds, under xunjia/image.
        File file = FileUtils.getInstance().createFileInSDCard("xunjia/image", fileName);
        // Below API 24 the camera writes to that file's URI; from 24 on it writes to a new empty
        // MediaStore image row, and fileUri points to that row.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            fileUri = Uri.fromFile(file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        } else {
            ContentValues contentValues = new ContentValues();
            fileUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        }
        // 拍照后返回此Activity
        startActivityForResult(intent, REQUEST_CODE_UPLOAD_CAMERA);
    }

    public void getPhoto() {
        // 打开文件
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_CODE_UPLOAD_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            // Backing out of the camera, gallery or upload screen ends this activity. The
            // permission screen's 0 is handled below.
            case RESULT_CANCELED://返回键触发此事件
                if (requestCode != REQUEST_CODE_CAMERA && requestCode != REQUEST_CODE_PICK) {
                    finish();
                }
                break;
            case RESULT_OK:
                Uri imgUri = null;
                switch (requestCode) {
                    case REQUEST_CODE_UPLOAD_CAMERA:
                        // A capture with EXTRA_OUTPUT may return no data URI, so fileUri from
                        // takePhoto is the fallback.
                        if (data != null && data.getData() != null) {
                            imgUri = data.getData();
                        }
                        // 相片存储的路径
                        if (imgUri == null && fileUri != null) {
                            imgUri = fileUri;
                        }
                        mUri = imgUri;
                        // The MSG_GET_PHOTO sent one second later closes this dialog and moves on
                        // to getPhotoItem.
                        dlgLoading = Utils.getLoadingDialog(this, "");
                        mHandler.sendEmptyMessageDelayed(MSG_GET_PHOTO, 1000);
                        break;
                    case REQUEST_CODE_UPLOAD_PICK:
                        // 获取相册返回的数据
                        if (data != null && data.getData() != null) {
                            imgUri = data.getData();
                        }
                        // 通过内容解析者查询路径
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        // The gallery URI is resolved to a file path through the DATA column.
                        // Without a URI or a row, no path is set.
                        Cursor cursor = imgUri == null ? null : getContentResolver().query(imgUri, filePathColumn, null, null, null);
                        if (cursor != null) {
                            try {
                                // An empty result leaves imagePath as it was; the row's DATA
                                // column holds the file path.
                                if (cursor.moveToFirst()) {
                                    int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                    /*** 获取图片路径 ***/
                                    imagePath = cursor.getString(column);
                                }
                            } finally {
                                cursor.close();
                            }
                        }
                        dlgLoading = Utils.getLoadingDialog(this, "");
                        mHandler.sendEmptyMessageDelayed(MSG_GET_PHOTO, 1000);
                        break;
                    // Any other OK result, such as OK from the upload screen, is passed back
                    // unchanged and the activity finishes.
                    default:
                        setResult(resultCode, data);
                        finish();
                        break;
                }
                break;
            // The upload screen reported success: 12 is passed back, with its data only in preview
            // mode, and the activity finishes.
            case RESULT_UPLOAD_SUCCESSED:
                if (!mPreview) {
                    setResult(RESULT_UPLOAD_SUCCESSED);
                } else {
                    setResult(RESULT_UPLOAD_SUCCESSED, data);
                }
                finish();
                break;
            case RESULT_UPLOAD_CANCEL:
                finish();
                break;
        }
        // For permission-screen requests, a result of 0 launches the camera (103) or the gallery
        // (104) that was asked for.
        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                if (resultCode == 0){
                    takePhoto();
                }
                break;
            case REQUEST_CODE_PICK:
                if (resultCode == 0) {
                    getPhoto();
                }
                break;
        }
        // Every other result ends this activity. A relaunched camera or gallery, or a pending
        // upload screen, keeps it open.
        boolean waiting = (resultCode == RESULT_OK && (requestCode == REQUEST_CODE_UPLOAD_CAMERA
                || requestCode == REQUEST_CODE_UPLOAD_PICK))
                || (resultCode == RESULT_CANCELED && (requestCode == REQUEST_CODE_CAMERA
                || requestCode == REQUEST_CODE_PICK));
        // E.g. a gallery OK on request 15 waits for the delayed upload step, while
        // RESULT_UPLOAD_CANCEL (3) from the upload screen does not wait.
        if (!waiting) {
            finish();
        }
    }

    /**
     * Bound to the looper of the thread that creates the activity; its messages are cleared in
     * onDestroy.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_PHOTO:
                    dismissDlg();
                    getPhotoItem();
                    break;
                case CLOSE:
                    finish();
                    break;

            }
        }

    };


    /**
     * imagePath takes priority over mUri; with neither set, a toast asks the user to choose again
     * and the activity finishes.
     */
    private void getPhotoItem() {
        Intent intent = new Intent(this, UploadPhotoActivity.class);
        // 上传的类型
        intent.putExtra("photoType", type);
        if (imagePath != null) {
            intent.putExtra("imagUrl", imagePath);
            startActivityForResult(intent, RESULT_UPLOAD_SUCCESSED);
        } else if (mUri != null) {
            // A camera URI is turned into a file path before being passed on.
            intent.putExtra("imagUrl", FileUtils.getRealPathFromUri(this, mUri));
            startActivityForResult(intent, RESULT_UPLOAD_SUCCESSED);
        } else {
            ToastUtil.showToast("图片为空，请重新选择");
            finish();
        }
    }

    private void dismissDlg() {
        // Leaves the dialog alone once the activity is finishing.
        if (dlgLoading != null && dlgLoading.isShowing() && !isFinishing()) {
            dlgLoading.dismiss();
            dlgLoading = null;
        }
    }

    private void cancle() {
        mFilterAnimation.animationOut(rlBgFilter, llFilter, null, false);
        // The 400 ms delay lets the exit animation play before the activity finishes.
        mHandler.sendEmptyMessageDelayed(CLOSE, 400);
    }

    @Override
    protected void onDestroy() {
        // Removes a pending MSG_GET_PHOTO or CLOSE so neither runs after destroy.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
