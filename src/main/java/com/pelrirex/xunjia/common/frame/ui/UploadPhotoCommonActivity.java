/*
 * Shows a choice panel for taking a photo from an album bucket or from the camera, then passes the
 * result on. An album pick starts PhotosLoadBucketCertActivity, and its OK result is returned
 * unchanged to this activity's caller. A camera shot (request 16) uses the returned URI, or
 * AppUtils.cameraPhotoUri when none comes back, then shows a progress dialog. One second later,
 * through handler message 2, it opens either the upload or the preview screen. The launching
 * intent's FROM extra, flags and Preview extra decide which screens are used, and they are handed
 * on to those screens.
 */
package com.pelrirex.xunjia.common.frame.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.CommentPanelController;
import com.pelrirex.xunjia.common.message.UriUtils;
import com.pelrirex.xunjia.common.mine.cert.PhotoUploadOtherActivity;
import com.pelrirex.xunjia.common.mine.cert.PhotosLoadBucketCertActivity;

public class UploadPhotoCommonActivity extends BaseActivity implements View.OnClickListener {
    private CommentPanelController photoFilter;
    private RelativeLayout filterBackground;
    private LinearLayout filterLayout;

    private LinearLayout alertLayout;

    private Uri photoUri;
    private AlertDialog progressDialog;

    /**
     * Stays -1 unless the launching intent has a FROM extra; then it holds that intent's flags and
     * is passed to the next activities.
     */
    private int flags =-1;
    private boolean preview=false;
    private boolean fromPublishGroupMsg=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_common_upload_photo);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llPhotoBucket:
                photoFilter.hidePanel(filterBackground, filterLayout, null, false);
                // The publish variant is used only when FROM was "PublishGroupMsgNewActivity".
                if(fromPublishGroupMsg){
                    AppUtils.startForResult(this,PhotosLoadBucketCertActivity.createPublishIntent(this, false,flags,preview, fromPublishGroupMsg), 0);
                }else{
                    AppUtils.startForResult(this,PhotosLoadBucketCertActivity.createPreviewIntent(this, false,flags,preview), 0);
                }

                break;
            case R.id.llCamera:
                photoFilter.hidePanel(filterBackground, filterLayout, null, false);

                // Request code 16 is the one onActivityResult treats as a camera result.
                AppUtils.takePhoto(this, 16, alertLayout);
                break;
            case R.id.llCancel:
                closeWithDelay();
                break;
            case R.id.rlBgFilter:
                closeWithDelay();
                break;
        }
    }

    private void goToNextPage() {
        // Converts the stored camera URI to a file path; without Preview the path goes to the
        // upload screen, otherwise to the preview screen.
        String filePath = UriUtils.getPath(this, photoUri);
        if(!preview){
            AppUtils.startForResult(this, PhotoUploadOtherActivity.newIntent(this, filePath,flags), 0);
        }else{
            Intent intent = new Intent(getApplicationContext(),PhotoPreviewActivity.class);
            intent.putExtra("Path", filePath);
            if(fromPublishGroupMsg){
                intent.putExtra("isFromPublishGroupMsgNewActivity",fromPublishGroupMsg);
            }
            AppUtils.startForResult(this,intent, 0);
        }

    }

    private void dismissDialog() {
        // Clearing the reference makes a second call do nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void closeWithDelay() {
        photoFilter.hidePanel(filterBackground, filterLayout, null, false);
        // Hides the panel first and finishes 400 ms later through message 555.
        handler.sendEmptyMessageDelayed(555, 400);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 555:
                    finish();
                    break;
                case 2:
                    dismissDialog();
                    goToNextPage();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppUtils.logWithTag("UpLoadPhoto", "onActivityResult");
        // The switch is on the result code; the request code matters only for RESULT_OK.
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == 16) {
                    Uri cameraUri = null;
                    if (data != null && data.getData() != null) {
                        cameraUri = data.getData();
                    }
                    // Falls back to AppUtils.cameraPhotoUri when the camera result carries no URI.
                    photoUri = cameraUri == null ? AppUtils.cameraPhotoUri : cameraUri;
                    progressDialog = AppUtils.showProgressDialog(this, "");
                    // Message 2 dismisses the dialog and opens the next screen after one second.
                    handler.sendEmptyMessageDelayed(2, 1000);
                }else{
                    // OK results from any other request are returned unchanged to the caller.
                    setResult(resultCode,data);
                    finish();
                }


                break;
            case RESULT_CANCELED:
                finish();
                break;
            case 3:
                finish();
                break;
            case 12:
                // Result 12 is forwarded with its data only in preview mode; otherwise only the
                // code is returned.
                if(!preview){
                    setResult(12);
                }else{
                    setResult(12,data);
                }
                finish();
                break;

        }

    }

    @Override
    public void initParams() {
        Intent intent = getIntent();
        if (intent != null) {
            String fromActivity = intent.getStringExtra("FROM");
            if (fromActivity != null) {
                flags =  intent.getFlags();
                if("PublishGroupMsgNewActivity".equals(fromActivity)){//区分调用的是哪个activity
                    fromPublishGroupMsg=true;
                }
            }
            // Preview is read whether or not FROM is present.
            preview = intent.getBooleanExtra("Preview",false);
        }
    }

    @Override
    public void initViews() {
        photoFilter = new CommentPanelController(false);
        filterBackground = (RelativeLayout) findViewById(R.id.rlBgFilter);
        filterLayout = (LinearLayout) findViewById(R.id.llFilter);
        alertLayout = (LinearLayout) findViewById(R.id.llAlert);

        // The choice panel is shown as soon as the views are found.
        photoFilter.showPanel(filterBackground, filterLayout, false, null);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListeners() {
        findViewById(R.id.llCancel).setOnClickListener(this);
        findViewById(R.id.rlBgFilter).setOnClickListener(this);
        findViewById(R.id.llPhotoBucket).setOnClickListener(this);
        findViewById(R.id.llCamera).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Drops pending messages so neither finish nor goToNextPage runs after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
