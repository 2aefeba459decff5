/*
 * Lets a user activate their account by choosing an avatar, either from the album picker or from
 * the camera followed by a square crop, and then uploading it. The picked photo is held in
 * photoItem. chooseAvatar is the shared next step after every pick: it opens the confirm dialog
 * once a photo exists, and reopens the picker panel otherwise. Confirming calls uploadAvatar, and
 * uploadCallback reports the result. On success the activation is saved and the main screen opens;
 * on any failure the progress overlay is hidden and an alert is shown. Back, from the key or the
 * arrow, opens a warning dialog whose confirm logs the user out.
 */
package com.pelrirex.xunjia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.account.LoginActivity;
import com.pelrirex.xunjia.common.app.MainActivity;
import com.pelrirex.xunjia.common.mine.cert.PhotosLoadBucketCertActivity;
import com.pelrirex.xunjia.common.mine.photoupload.entites.PhotoItem;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog2;
import com.pelrirex.xunjia.common.frame.utils.CommentPanelController;
import com.pelrirex.xunjia.util.ImageLoader;
import com.pelrirex.xunjia.util.PrefUtil;
import com.pelrirex.xunjia.util.upload.AvatarUploader;
import com.pelrirex.xunjia.common.frame.customviews.CircleImageView;
import com.xinxin.tool.BaseActivity;

import eu.janmuller.android.simplecropimage.CropImage;

import java.util.HashMap;
import java.util.Map;

/**
 * 激活账号
 * 
 */
public class ActiveActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ActiveActivity";
    private TextView titleView; //标题
    private LinearLayout alertLayout; //警告信息布局
    private CircleImageView avatarView; //头像
    private RelativeLayout filterBackground; //筛选背景
    private LinearLayout filterLayout; //筛选布局
    /**
     * Current avatar choice, set by the album result, or by loading the latest photo after the
     * camera. After cropping, its path is replaced with the cropped file, so the upload sends the
     * cropped image.
     */
    private PhotoItem photoItem;
    private RelativeLayout progressLayout;
    private TextView progressText;
    private CommentPanelController photoPopup;
    private ConfirmDialog2 dialogHelper;
    private Dialog warnDialog;
    private Dialog taskDialog;
    
    private AvatarUploader avatarUploader;
    private AlertDialog progressDialog; //进度框
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_active);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onPageStart(this, "ActiveActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPageEnd(this, "ActiveActivity");
        
    }
    /**
     * Either button of this dialog does the same thing: it logs the exit event, opens the login
     * screen with type 1 and finishes this screen.
     */
    private void logout() {
        new ConfirmDialog(ActiveActivity.this, new ConfirmDialog.ConfirmCallback() {

            
            @Override
            public void onCancel() {
                Analytics.onEvent(ActiveActivity.this, "XLogin", "退出");
                // 登出操作
                ActiveActivity.this.startActivity(LoginActivity.createIntentWithType(ActiveActivity.this, 1));
                finish();
            }

            @Override
            public void onConfirm() {
                Analytics.onEvent(ActiveActivity.this, "XLogin", "退出");
                ActiveActivity.this.startActivity(LoginActivity.createIntentWithType(ActiveActivity.this, 1));
                finish();
            }
        }, true).show();
    }
    /**
     * Must run before the back key or the back arrow can be used, since both call
     * warnDialog.show(); initData calls it. warnDialog's confirm leads to logout, and taskDialog's
     * confirm starts the upload.
     */
    private void createDialogs() {
        dialogHelper = new ConfirmDialog2(ActiveActivity.this);
        warnDialog = dialogHelper.createDialog(getResources().getString(R.string.active_warn), new ConfirmDialog2.ConfirmListener() {

            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                logout();
            }
        });
        taskDialog = dialogHelper.createDialog(getResources().getString(R.string.active_task_title), new ConfirmDialog2.ConfirmListener() {

            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                Analytics.onEvent(ActiveActivity.this, "XActive");
                uploadAvatar();
            }
        });
    }
    
    /**
     * Resets the text to 0% so that the next upload does not briefly show the last percentage. The
     * null check covers calls made before findViews has assigned the overlay.
     */
    private void hideProgress() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.GONE);
            progressText.setText("0%");
        }
    }
    /**
     * Needs photoItem to be non-null. It is reached only through taskDialog, which chooseAvatar
     * shows only when photoItem is set. The user id is sent as a form field, and every outcome
     * arrives in uploadCallback.
     */
    protected void uploadAvatar() {
        Map<String, String> formParams = new HashMap<String, String>();
        progressLayout.setVisibility(View.VISIBLE);
        formParams.put("uid", AppConfig.UserInfo2.uid);
        String url = ApiUrls.baseUrl + ApiUrls.UPLOAD_AVATAR_V1 + "?d=android&ver=3.6";
        avatarUploader.upload(url, photoItem.path,  formParams, uploadCallback, false);
    }
    
    /**
     * Each failure hides the overlay and shows an alert. Only onResponseError chooses the message
     * from the server status; the other failures share one generic upload error.
     */
    private AvatarUploader.UploadCallback uploadCallback = new AvatarUploader.UploadCallback() {

        @Override
        public void onServiceError(int status) {
            AppUtils.log(TAG, "serviceError");
            hideProgress();
            // 显示错误
            AlertUtil.show(ActiveActivity.this, R.string.error_cert_upload_error, alertLayout);
        }

        @Override
        public void onResponseSucceeded(String entity) {
            AppUtils.log(TAG, "responseSuccessed = " + entity);
            Analytics.onEvent(ActiveActivity.this, "XActiveSuccessed");
            // The activation flag is stored before leaving, so it is already persisted when the
            // main screen opens.
            PrefUtil.saveActivated(ActiveActivity.this);
            hideProgress();
            // 跳转到MainActivity
            gotoMain();
        }

        @Override
        public void onResponseError(int status) {
            AppUtils.log(TAG, "responseError = " + status);
            // 显示未通过的异常原因
            showUploadError(status);
            hideProgress();
        }

        @Override
        public void onResolveDataError(Exception status) {
            AppUtils.log(TAG, "resolveDataError" + status.toString());
            //提示解析异常
            hideProgress();
            AlertUtil.show(ActiveActivity.this, R.string.error_cert_upload_error, alertLayout);
        }

        @Override
        public void onNoNetworkError() {
            AppUtils.log(TAG, "noNetWorkError");
            //提示网络异常
            hideProgress();
            AlertUtil.show(ActiveActivity.this, R.string.error_cert_upload_error, alertLayout);
        }

        @Override
        public void onProgressUpdate(Integer progress) {
            AppUtils.log(TAG, "update");
            // A progress of 42 shows "42%". At 100 or more the percentage is replaced by the
            // upload_system_hint text.
            if (progress < 100) {
                progressText.setText(progress + "%");
            }else {
                progressText.setText(R.string.upload_system_hint);
            }
        }

        @Override
        public void onNotOriginality() {
            AppUtils.log(TAG, "isNotOriginality");
            hideProgress();
            AlertUtil.show(ActiveActivity.this, R.string.error_cert_upload_error, alertLayout);
        }
    };
    
    /**
     * Maps server statuses -1, -2, -3, -4 and -10 to specific messages. Any other status, such as
     * -5, shows no alert, though the caller still hides the progress overlay.
     */
    private void showUploadError(int status) {
        switch (status) {
            case -1:
                //证件号码为空
                AlertUtil.show(ActiveActivity.this, R.string.error_cert_id_null, alertLayout);
                break;
            case -2:
                //证件图片为空
                AlertUtil.show(ActiveActivity.this, R.string.error_cert_photo_null, alertLayout);
                break;
            case -3:
                //图片已存在
                AlertUtil.show(ActiveActivity.this, R.string.error_cert_photo_exits, alertLayout);
                break;
            case -4:
                //图片太大
                AlertUtil.show(ActiveActivity.this, R.string.error_cert_photo_too_large, alertLayout);
                break;
            case -10:
                //参数异常
                AlertUtil.show(ActiveActivity.this, R.string.error_cert_photo_params, alertLayout);
                break;

            default:
                break;
        }
    }

    /**
     * The back key is consumed every time and opens the warning dialog instead of closing the
     * screen. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean resultHandled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            warnDialog.show();
            resultHandled = true;
        }else {
            resultHandled = super.onKeyUp(keyCode, event);
        }
        return resultHandled;
    }

    /**
     * 显示筛选框
     */
    private void showFilter() {
        photoPopup.show(filterBackground, filterLayout, false, null);
    }

    /**
     * The album entry uses request code 0 and the camera entry request code 16; both results come
     * back in onActivityResult.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llAvatar:
                //用户想要上传头像
                chooseAvatar();
                break;
            case R.id.ivAvatar:
                showFilter();
                break;
            case R.id.rlBgFilter:
                photoPopup.hide(filterBackground, filterLayout, null, false);
                break;
            case R.id.ivBack:
                warnDialog.show();
                break;
            case R.id.llCancel:
                photoPopup.hide(filterBackground, filterLayout, null, false);
                break;
            case R.id.llPhotoBucket://选择相册
                // The album picker returns through result code 2, carrying the chosen photo as the
                // "photo_item" extra. It is handled by resultCode, not by this request code.
                AppUtils.startForResult(this, PhotosLoadBucketCertActivity.createIntent(this, false, 99), 0);
                break;
            case R.id.llCamera://拍照
                photoPopup.hide(filterBackground, filterLayout, null, false);
                // The camera is opened with request code 16, and only the RESULT_OK branch for
                // that code reacts to it.
                AppUtils.openCamera(this, 16,  alertLayout);
                break;

            default:
                break;
        }
    }

    /**
     * Finishing here means back from the main screen does not return to activation.
     */
    private void gotoMain() {
        Intent intent = new Intent(this , MainActivity.class);
        AppUtils.launch(this, intent);
        finish();
    }
    /**
     * Message 3 is posted one second after a camera result. It dismisses the progress dialog,
     * loads the most recent photo, stores it in photoItem and starts the crop.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    //加载图片
                    dismissProgress();
                    ImageLoader.loadLatestPhoto(ActiveActivity.this, new ImageLoader.PhotoLoadCallback() {
                        
                        @Override
                        public void onPhotoLoaded(PhotoItem item) {
                            // photoItem is set before cropping because the crop result (request
                            // 111) is rejected when photoItem is null.
                            photoItem = item;
                            startCrop(item.path);
                        }
                    });
                    break;

                default:
                    break;
            }
        }
        
    };
    /**
     * 隐藏进度
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
    
    /**
     * 裁剪图片方法实现
     * 
     * @param path
     */
    private void startCrop(String path) {
        // Opens the cropper on the given file with a 1:1 aspect ratio. The cropped path comes back
        // under the same "image-path" key with request code 111.
        Intent intent = new Intent(this, CropImage.class);
        // the stored bitmap to crop
        intent.putExtra("image-path", path);
        intent.putExtra("scale", true);
        // 1:1 aspect ratio
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // start the activity - we handle returning in onActivityResult
        startActivityForResult(intent, 111);
    }

    /**
     * 显示图片
     */
    private void showAvatar(String path) {
        // Decodes the file at full size into the round avatar view and closes the picker panel.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        avatarView.setImageBitmap(bitmap);
        photoPopup.hide(filterBackground, filterLayout, null, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Crop result: with data and photoItem present, the cropped path replaces photoItem.path.
        // chooseAvatar then finds a photo and shows the upload confirmation.
        if (requestCode == 111) {
            if (data == null || photoItem == null) {
                AlertUtil.show(this, R.string.error_image_null, alertLayout);
                return;
            }else {
                photoItem.path = data.getStringExtra("image-path");//cropped image 
                showAvatar(photoItem.path);
                chooseAvatar();
            }
            
        }else {
            // Results other than the crop are told apart by resultCode. RESULT_OK acts only on
            // camera request 16. Result code 2 is the album pick, whatever the request code.
            switch (resultCode) {
                case RESULT_OK:
                    if (requestCode == 16) {
                        progressDialog = AppUtils.showProgressDialog(this, "");
                        handler.sendEmptyMessageDelayed(3, 1000);
                    }                
                    break;
                case 2:
                    // An album pick skips cropping and goes straight to the preview and the upload
                    // confirmation.
                    photoItem = (PhotoItem) data.getSerializableExtra("photo_item");
                    showAvatar(photoItem.path);
                    chooseAvatar();
                    break;
                
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 选择自定义头像
     */
    private void chooseAvatar() {
        // With a photo already picked, a tap on the avatar row asks to upload it; with none, the
        // picker panel opens.
        if (photoItem != null) {
            showTaskDialog();
        }else {
            showFilter();
        }
    }

    /**
     * 展示确认框
     */
    private void showTaskDialog() {
        taskDialog.show();
    }


    @Override
    public void readIntentExtras() {


    }

    @Override
    public void findViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        alertLayout = (LinearLayout) findViewById(R.id.llAlert);
        avatarView = (CircleImageView) findViewById(R.id.ivAvatar);
        filterBackground = (RelativeLayout) findViewById(R.id.rlBgFilter);
        filterLayout = (LinearLayout) findViewById(R.id.llFilter);
        progressLayout = (RelativeLayout) findViewById(R.id.rlProgress);
        progressText = (TextView) findViewById(R.id.tvProgress);
    }

    @Override
    public void initData() {
        // The uploader is given alertLayout so it can show its own alerts. createDialogs runs
        // last, once the views it relies on exist.
        avatarUploader = new AvatarUploader(ActiveActivity.this);
        avatarUploader.setAlertView(alertLayout);
        
        photoPopup = new CommentPanelController(false);
        
        titleView.setText(R.string.active_title);
        createDialogs();
    }
    @Override
    public void setListeners() {
        findViewById(R.id.llAvatar).setOnClickListener(this);
        avatarView.setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.llCancel).setOnClickListener(this);
        findViewById(R.id.llPhotoBucket).setOnClickListener(this);
        findViewById(R.id.llCamera).setOnClickListener(this);
        filterBackground.setOnClickListener(this);
    }


}
