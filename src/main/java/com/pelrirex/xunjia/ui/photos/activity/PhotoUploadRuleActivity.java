/*
 * Shows the upload rules screen. The contract text is partly coloured and opens a web page when
 * tapped. Tapping the upload area records a per-user flag and opens a bottom popup offering album,
 * camera or cancel. On Android M and later, missing permissions are requested through
 * PermissionsActivity. The permission result, handled in onActivityResult, reopens the album or
 * camera. A successful pick or capture is turned into a file path and handed to
 * PhotosUploadActivity with type "1", after which this screen finishes. The camera's output Uri is
 * kept in imgUri across the round trip and through instance state.
 */
package com.pelrirex.xunjia.ui.photos.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelrirex.api.manager.UserManager;
import com.pelrirex.basemodule.base.BaseTitleBar;
import com.pelrirex.basemodule.base.BaseTitleBarActivity;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.PermissionsActivity;
import com.pelrirex.xunjia.ui.peer.type.TypeCert;
import com.pelrirex.xunjia.util.FileUtils;
import com.pelrirex.xunjia.util.LaunchUtil;
import com.pelrirex.xunjia.util.PermissionsChecker;
import com.pelrirex.xunjia.util.WebControllerUtil;

import java.io.File;

import rx.functions.Action1;

public class PhotoUploadRuleActivity extends BaseTitleBarActivity {
    private TextView tvContract;
    private LinearLayout llUpload;
    private PermissionsChecker mPermissionsChecker;
    /**
     * Target Uri given to the camera: a file Uri below N, and a new MediaStore row from N on.
     * onActivityResult reads it to find the captured photo, or to delete the empty row if capture
     * is cancelled.
     */
    private Uri imgUri;
    /**
     * Editor for the "upload_first" preferences; the upload click writes through it.
     */
    private SharedPreferences.Editor editor;

    /**
     * Request codes for the camera (1) and album (2) intents. They differ from the permission
     * request codes 101 and 102, which onActivityResult handles separately.
     */
    public static final int REQUESTCODE_IMAG = 1;
    public static final int REQUESTCODE_PICK = 2;

    //相机申请码
    public static final int REQUEST_CODE_TAKE = 101;
    //相册申请码
    public static final int REQUEST_CODE_GET = 102;
    //相机+存储
    public final String[] PERMISSIONS = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Override
    public void init() {
        tvContract = (TextView) findView(R.id.tvContract);
        llUpload = (LinearLayout) findView(R.id.llUpload);
        initText();
        // Mode private keeps the per-user flags in this app's own preferences file.
        SharedPreferences sp = getSharedPreferences("upload_first", Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    private void initText() {
        String mEmailNotice = tvContract.getText().toString();
        SpannableString ss = new SpannableString(mEmailNotice);
        // Colours characters 7 to 21; the layout's text must be at least 22 characters long, or
        // setSpan throws IndexOutOfBoundsException.
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_link_blue)), 7, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvContract.setText(ss);
        tvContract.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void setListener() {
        ClickView(tvContract).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                WebControllerUtil.getInstance(PhotoUploadRuleActivity.this).loadUrl("https://www.photo-service.example/soft/ty/template/photo_service.html",true);
            }
        });
        ClickView(llUpload).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // Stores false under the current user's uid and commits synchronously before the
                // popup opens, so the value is already saved when the user leaves this screen.
                editor.putBoolean(UserManager.getInstance().getUser().uid, false);
                editor.commit();
                View parent = findView(R.id.llUpload);
                // The constructor shows the popup at once, so the instance does not need to be
                // kept.
                new PhotoBottomDialog(PhotoUploadRuleActivity.this, parent, "上传图片到示例相册", null);
            }
        });
    }

    @Override
    public void initTitleBar(BaseTitleBar titleBar) {
        titleBar.setTitleText("图片上传须知");
    }

    class PhotoBottomDialog {
        private PopupWindow mPopupWindow;
        private File mFile;
        private TextView tvTip;

        /**
         * Builds and shows the popup straight away, anchored to the bottom of parent, with
         * typeText as its heading. The id parameter is not read.
         */
        public PhotoBottomDialog(final Activity activity, View parent, String typeText, final
        TypeCert id) {
            mPopupWindow = new PopupWindow(activity);
            View view = View.inflate(activity, R.layout.upload_photo, null);
            initView(activity, view, typeText);

            mPopupWindow.setWidth(
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mPopupWindow.setHeight(
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setAnimationStyle(R.style.ActionSheetDialogAnimation);
            mPopupWindow.setContentView(view);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setFocusable(true);

            // Dims the activity window to half opacity while the popup is up; the dismiss listener
            // sets it back to full.
            backgroundAlpha(activity, 0.5f);
            mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

            // Fires however the popup closes, by an outside touch or by dismiss(). The dismiss()
            // call inside it does nothing, because the popup is no longer showing by then.
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha(activity, 1f);
                    dismiss();
                }
            });
        }

        /**
         * Changes the alpha of the whole activity window, not just the popup's.
         */
        public void backgroundAlpha(Activity context, float bgAlpha) {
            WindowManager.LayoutParams lp = context.getWindow().getAttributes();
            lp.alpha = bgAlpha;
            context.getWindow().setAttributes(lp);
        }

        private void initView(final Activity context, final View view, String typeText) {
            // Stored in the activity's field, so each new popup replaces the checker.
            mPermissionsChecker = new PermissionsChecker(view.getContext());

            tvTip = (TextView) view.findViewById(R.id.tvTip);
            tvTip.setText(typeText);
            view.findViewById(R.id.tvXiangCe).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks for permissions only when both storage read and write are missing; if
                    // either one is held, it goes straight to the picker.
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && mPermissionsChecker.lacksPermissions(PERMISSIONS[1]) && mPermissionsChecker.lacksPermissions(PERMISSIONS[2])) {
                        PermissionsActivity.startActivityForResult(context, REQUEST_CODE_GET, PERMISSIONS);
                        dismiss();
                    } else {
                        // ACTION_PICK on the external images store returns the chosen image's
                        // content Uri in the result data, which REQUESTCODE_PICK handles.
                        final Intent getInt = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        context.startActivityForResult(getInt, REQUESTCODE_PICK); // 打开系统相册
                        dismiss();
                    }
                }
            });

            view.findViewById(R.id.tvPaiZhao).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Asks for permissions when either the camera or write storage is missing.
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (mPermissionsChecker.lacksPermissions(PERMISSIONS[0]) || mPermissionsChecker.lacksPermissions(PERMISSIONS[1]))) {
                        // The camera path needs storage too: the image is written to external
                        // storage or the shared image store.
                        PermissionsActivity.startActivityForResult(context, REQUEST_CODE_TAKE, PERMISSIONS);
                        dismiss();
                    } else {
                        // The capture always targets the same xunjia.jpg file, so each new photo
                        // overwrites the last.
                        mFile = new File(Environment
                                .getExternalStorageDirectory().getAbsoluteFile(), "xunjia.jpg");
                        final Intent getImg = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        // Below N a file Uri is passed directly. From N on, an empty MediaStore
                        // row is inserted and its content Uri used instead; if capture is
                        // cancelled, that row is deleted in onActivityResult.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            imgUri = Uri.fromFile(mFile);
                            getImg.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
                        } else {
                            ContentValues contentValues = new ContentValues();
                            imgUri = view.getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                            getImg.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, imgUri);
                        }
                        context.startActivityForResult(getImg, REQUESTCODE_IMAG);
                        dismiss();
                    }
                }
            });
            view.findViewById(R.id.tvCancel).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
            view.findViewById(R.id.rlBgFilter).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
        }

        /**
         * Clears the field after closing, so later calls, including the one from the dismiss
         * listener, do nothing.
         */
        public void dismiss() {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
                mPopupWindow = null;
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //相册的权限申请之后回调事件，打开相册
        if (requestCode == REQUEST_CODE_GET && resultCode == 0) {
            // Runs only when PermissionsActivity returns 0, the same value as RESULT_CANCELED.
            // Since 0 is not RESULT_OK, the early return below then ends this call.
            final Intent getInt = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(
                    getInt, REQUESTCODE_PICK); // 打开系统相册
        }

        //相机的权限申请之后回调事件，打开相机
        if (requestCode == REQUEST_CODE_TAKE && resultCode == 0) {
            // Repeats the popup's camera set-up at activity level, because the popup was dismissed
            // before the permission request.
            File mFile = new File(Environment
                    .getExternalStorageDirectory().getAbsoluteFile(), "xunjia.jpg");
            final Intent getImg = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                imgUri = Uri.fromFile(mFile);
                getImg.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
            } else {
                ContentValues contentValues = new ContentValues();
                imgUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                getImg.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, imgUri);
            }
            startActivityForResult(getImg, REQUESTCODE_IMAG);
        }
        Bundle mBundle = null;
        // Any result other than RESULT_OK stops here, which includes a cancelled pick or capture
        // and both permission callbacks above.
        if (resultCode != RESULT_OK) {
            // Removes the empty MediaStore row created for a capture that did not finish, so no
            // blank image entry is left in the store.
            if (requestCode == REQUESTCODE_IMAG && imgUri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                getContentResolver().delete(imgUri, null, null);
            }
            return;
        }
        switch (requestCode) {
            case REQUESTCODE_IMAG:
                mBundle = new Bundle();
                if (imgUri != null) {
                    // The camera returns no data Uri when EXTRA_OUTPUT is set, so the path comes
                    // from the imgUri saved before launch.
                    String capaPhotoPath = FileUtils.getRealPathFromUri(
                            PhotoUploadRuleActivity.this, imgUri);
                    //传送给下个界面
                    mBundle.putString("IMAGEURL", capaPhotoPath);
                    mBundle.putString("TYPE", "1");
                    LaunchUtil.launchActivity(this, PhotosUploadActivity.class, mBundle);
                    finish();
                }
                break;
            case REQUESTCODE_PICK:
                // For a pick, the image Uri comes from the result intent, so a null intent skips
                // the launch and leaves this screen open.
                if (data != null) {
                    mBundle = new Bundle();
                    String photoPath = FileUtils.getRealPathFromUri(
                            PhotoUploadRuleActivity.this, data.getData());
                    //传送给下个界面
                    mBundle.putString("IMAGEURL", photoPath);
                    mBundle.putString("TYPE", "1");
                    LaunchUtil.launchActivity(this, PhotosUploadActivity.class, mBundle);
                    finish();
                }
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera target if the activity is destroyed while the camera is open, so the
        // capture result can still be found and handled.
        outState.putParcelable("imgUri", imgUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only called when saved state exists, so the bundle is non-null here.
        imgUri = savedInstanceState.getParcelable("imgUri");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_uploadphoto_rules;
    }
}
