/*
 * Shows a bottom popup for choosing a gallery image, taking a camera photo or cancelling, and dims
 * the host activity's window to half alpha while it is open. Each choice either sends the user to
 * PermissionsActivity with REQUEST_CODE, when the needed permissions are missing on Android M and
 * above, or starts the picker (request 2) or the camera (request 1) from the host activity. Every
 * choice then closes the popup. For the camera, the output Uri is stored in the static uri field,
 * which keeps it readable after this instance is gone.
 */
package com.pelrirex.xunjia.ui.my.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.PermissionsActivity;
import com.pelrirex.xunjia.ui.peer.type.TypeCert;
import com.pelrirex.xunjia.util.PermissionsChecker;

import java.io.File;

public class PhotoBottomDialog {

    /**
     * Request code for the permission screen only; gallery and camera results come back with
     * request codes 2 and 1.
     */
    public static final int REQUEST_CODE = 101;
    /**
     * The checks read this array by index (0 camera, 1 write storage, 2 read storage), so
     * reordering it changes which permission each button tests.
     */
    public static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };
    private File mFile;
    public static Uri uri;
    private PermissionsChecker mPermissionsChecker;
    private PopupWindow mPopupWindow;
    private TextView tvTip;

    /**
     * The popup is shown as soon as the instance is built, anchored to the bottom of parent. The
     * activity is kept by the dismiss listener so it can restore the window alpha.
     */
    public PhotoBottomDialog(Activity activity, View parent, String tip, TypeCert type) {
        mPopupWindow = new PopupWindow(activity);
        View view = View.inflate(activity, R.layout.upload_photo, null);
        initView(activity, view, tip);
        mPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        // A background drawable together with outside-touchable and focusable lets taps outside
        // the popup and the back key close it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.ActionSheetDialogAnimation);
        mPopupWindow.setContentView(view);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        backgroundAlpha(activity, 0.5f);
        mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(activity, 1f);
                dismiss();
            }
        });
    }

    /**
     * Changes the alpha of the whole activity window: 0.5 dims the screen behind the popup and 1
     * restores it.
     */
    public void backgroundAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    private void initView(final Activity activity, View view, String tip) {
        // 缺少权限时, 进入权限配置页面
        mPermissionsChecker = new PermissionsChecker(view.getContext());
        tvTip = view.findViewById(R.id.tvTip);
        tvTip.setText(tip);
        view.findViewById(R.id.tvXiangCe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For the gallery, the permission screen opens only when both storage permissions
                // are missing. Holding either one goes straight to the picker.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mPermissionsChecker.lacksPermissions(PERMISSIONS[1]) && mPermissionsChecker.lacksPermissions(PERMISSIONS[2])) {
                    PermissionsActivity.startActivityForResult(activity, REQUEST_CODE, PERMISSIONS);
                    dismiss();
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    activity.startActivityForResult(intent, 2);//取得相片后返回便画面
                    dismiss();
                }
            }
        });
        view.findViewById(R.id.tvPaiZhao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For the camera, missing either the camera permission or write storage is enough
                // to open the permission screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (mPermissionsChecker.lacksPermissions(PERMISSIONS[0]) || mPermissionsChecker.lacksPermissions(PERMISSIONS[1]))) {
                    PermissionsActivity.startActivityForResult(activity, REQUEST_CODE, PERMISSIONS);
                    dismiss();
                } else {
                    // The same file name in the external storage root is used for every capture,
                    // so a new photo replaces the previous one there.
                    mFile = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), "xunjia.jpg");
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Before Android N the camera gets a file Uri. From N on, file Uris cannot be
                    // passed to another app, so an empty MediaStore image row is inserted and its
                    // content Uri is used instead.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        uri = Uri.fromFile(mFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    } else {
                        ContentValues contentValues = new ContentValues();
                        uri = view.getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    }
                    activity.startActivityForResult(intent, 1);

                    dismiss();
                }

            }
        });

        view.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.rlBgFilter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    public void dismiss() {
        // The null and isShowing guard lets this method be called from the buttons, the background
        // and the dismiss listener without acting on a closed or released window.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }
}
