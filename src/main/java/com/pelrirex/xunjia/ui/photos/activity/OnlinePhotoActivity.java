/*
 * Shows online photos in a grid and starts uploads from the gallery or camera. PhotosPresenter is
 * asked for photos in init and again on each resume once an adapter exists, and every success
 * callback rebuilds the adapter, refills mPhotos and switches between grid and empty layout. The
 * upload button opens PhotoUploadRuleActivity or a bottom popup whose choices either go through
 * PermissionsActivity or fire the system picker or camera intent. onActivityResult turns the
 * chosen or captured image into a path for PhotosUploadActivity; imgUri is shared by popup and
 * activity and carried across recreation in saved state.
 */
package com.pelrirex.xunjia.ui.photos.activity;

import com.pelrirex.xunjia.common.mine.photoupload.PhotoUploadRuleActivity;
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
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrirex.api.manager.UserManager;
import com.pelrirex.api.manager.model.PhotosInfo;
import com.pelrirex.basemodule.base.BaseTitleBar;
import com.pelrirex.basemodule.base.BaseTitleBarActivity;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.PermissionsActivity;
import com.pelrirex.xunjia.ui.peer.type.TypeCert;
import com.pelrirex.xunjia.ui.photos.adapter.PhotoOnlineAdapter;
import com.pelrirex.xunjia.ui.photos.presenter.PhotosPresenter;
import com.pelrirex.xunjia.ui.photos.view.IPhotosView;
import com.pelrirex.xunjia.util.DateUtils;
import com.pelrirex.xunjia.util.FileUtils;
import com.pelrirex.xunjia.util.LaunchUtil;
import com.pelrirex.xunjia.util.PermissionsChecker;
import com.pelrirex.xunjia.util.ScrollViewUtils;
import com.pelrirex.xunjia.widget.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * 在线照片库
 */

public class OnlinePhotoActivity extends BaseTitleBarActivity<PhotosPresenter> implements IPhotosView {
    /**
     * TYPE value sent to PhotosUploadActivity for both camera and gallery images.
     */
    public static final String IMAG_UPLOAD = "1";

    /**
     * Codes 1 and 2 return from the camera and the image picker; 101 and 102 return from
     * PermissionsActivity before the camera or picker has been opened.
     */
    public static final int REQUESTCODE_IMAG = 1;
    public static final int REQUESTCODE_PICK = 2;
    public static final int REQUEST_CODE_GET = 102;
    public static final int REQUEST_CODE_TAKE = 101;


    /**
     * Codes 12 and 13 are passed to LaunchUtil when opening the preview and upload screens.
     */
    public static final int RESULT_CODE_DELETE = 11;
    public static final int RESULT_CODE_EDIT = 12;
    public static final int RESULT_CODE_UPLOAD_SUCCESSED = 13;

    /**
     * Index order matters: the popup checks [0] camera, [1] write and [2] read individually, while
     * the whole array is handed to PermissionsActivity.
     */
    public final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};


    private RelativeLayout rlRefreshing;
    private TextView tvRefreshing;

    private ImageView ivLine;
    private ImageView ivRefreshing;

    private ScrollViewUtils mScrollViewUtils;
    private ScrollView svPhotos;
    private MyGridView gvPhotosOnline;
    private LinearLayout llDataNull;

    private LinearLayout llFilter;

    private RelativeLayout rlBgFilter;

    private TextView tvWarnContent;

    private boolean mGetingData;
    /**
     * Never changed in this class, so fillOnlineData takes the first-page branch on every
     * response.
     */
    private int mNextPage = 0;
    /**
     * Total reported in PhotosInfo on the first page, forwarded to the preview screen as text.
     */
    private String mTotalSize = "";

    public PhotoOnlineAdapter mPhotosOnlineAdapter;
    /**
     * Backing list for item clicks; it holds the same photos the adapter was built from.
     */
    public List<PhotosInfo.Photo> mPhotos = new ArrayList<>();


    /**
     * Output Uri for the camera: set just before the capture intent starts, read when the result
     * arrives, and saved in onSaveInstanceState.
     */
    private Uri imgUri;
    private PermissionsChecker mPermissionsChecker; // 权限检测器

    @Override
    public int getLayoutId() {
        return R.layout.activity_photos_online;
    }

    @Override
    public PhotosPresenter getPresenter() {
        return new PhotosPresenter(this);
    }

    @Override
    public void initTitleBar(BaseTitleBar baseTitleBar) {
        baseTitleBar.setTitleText("随手拍");
    }

    @Override
    public void init() {
        initView();

        ivLine.setVisibility(View.GONE);

        dismissFooter();

        mGetingData = false;

        mScrollViewUtils = new ScrollViewUtils(svPhotos);

        gvPhotosOnline.setSelector(R.color.transparent);

        mPermissionsChecker = new PermissionsChecker(this);

        // Initial load; the adapter and grid contents are only created when success delivers the
        // result.
        mPresenter.getPhotos(-1, 0, 180);

        svPhotos.smoothScrollTo(0, 20);


    }

    private void dismissFooter() {
        rlRefreshing.setVisibility(View.GONE);
    }


    private void initView() {
        rlRefreshing = (RelativeLayout) findViewById(R.id.rlRefreshing);
        tvRefreshing = (TextView) findViewById(R.id.tvRefreshing);
        ivLine = (ImageView) findViewById(R.id.ivLine);
        ivRefreshing = (ImageView) findViewById(R.id.ivRefreshing);

        svPhotos = (ScrollView) findViewById(R.id.svPhotos);
        gvPhotosOnline = (MyGridView) findViewById(R.id.gvPhotosOnline);
        llDataNull = (LinearLayout) findViewById(R.id.llDataNull);
        tvWarnContent = (TextView) findViewById(R.id.tvWarnContent);

    }

    @Override
    public void setListener() {

        // The first upload for a uid goes to the rules screen: the flag defaults to true, so only
        // a stored false under the uid in the upload_first preferences opens the popup instead.
        ClickView(findView(R.id.llUploadPhoto)).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                SharedPreferences prefer = getSharedPreferences("upload_first",
                        Context.MODE_PRIVATE);
                boolean isUID = prefer.getBoolean(UserManager.getInstance().getUser().uid, true);
                if (isUID) {
                    LaunchUtil.launchActivity(OnlinePhotoActivity.this, PhotoUploadRuleActivity.class, null, 0);
                } else {
                    View v = findView(R.id.llUploadPhoto);
                    // The constructor shows the popup at once and its dismiss listener tidies up,
                    // so the instance need not be kept.
                    PhotoBottomDialog mPopupWindow = new PhotoBottomDialog(OnlinePhotoActivity.this, v, "上传图片到欣欣相册", null);
                }
            }
        });
        gvPhotosOnline.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                ImageView iv = (ImageView) view.findViewById(R.id.ivPhotoOnline);
                iv.setDrawingCacheEnabled(true);
                // The preview gets the position, the total, the adapter's URL base and the tapped
                // photo's upload date as its title; position indexes mPhotos, which matches the
                // adapter's list.
                bundle.putInt("position", position);
                bundle.putString("total", mTotalSize);
                bundle.putString("img_url_base", mPhotosOnlineAdapter.getImgUrlBase());
                bundle.putString("title", DateUtils.formateTimeYMDOnly(mPhotos.get(position).uploadTime));
                LaunchUtil.launchActivity(OnlinePhotoActivity.this, PhotoPreviewActivity.class, bundle, RESULT_CODE_EDIT);
                iv.setDrawingCacheEnabled(false);
            }
        });
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from PermissionsActivity for the gallery: a result code of 0 is taken as the
        // go-ahead and the picker is opened. Execution then reaches the RESULT_OK check below; 0
        // is not RESULT_OK and 102 is not REQUESTCODE_IMAG, so the method returns without deleting
        // anything.
        if (requestCode == REQUEST_CODE_GET && resultCode == 0) {
            startActivityForResult(new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUESTCODE_PICK);
        }
        // Same capture setup as the popup's camera button, run after PermissionsActivity returns
        // code 0; the new imgUri is what the later REQUESTCODE_IMAG result reads.
        if (requestCode == REQUEST_CODE_TAKE && resultCode == 0) {
            File mFile = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), "xunjia.jpg");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Below API 24 a file Uri to a fixed xunjia.jpg in external storage is passed; from 24
            // on, file Uris may not be exposed to other apps, so an empty MediaStore row supplies
            // a content Uri instead.
            if (Build.VERSION.SDK_INT < 24) {
                imgUri = Uri.fromFile(mFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
            } else {
                ContentValues contentValues = new ContentValues();
                imgUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
            }
            startActivityForResult(intent, REQUESTCODE_IMAG);
        }

        if (resultCode != RESULT_OK) {
            // A failed or cancelled capture on API 24 and up leaves the empty MediaStore row
            // inserted before launch, so it is deleted; below 24 no row was inserted.
            if (requestCode == REQUESTCODE_IMAG && imgUri != null && Build.VERSION.SDK_INT >= 24) {
                getContentResolver().delete(imgUri, null, null);
            }
            return;
        }
        Bundle bundle;
        switch (requestCode) {
            case REQUESTCODE_IMAG://拍照
                // imgUri is kept in the instance state, so it survives the activity being
                // recreated while the camera runs.
                if (imgUri != null) {
                    bundle = new Bundle();
                    bundle.putString("IMAGEURL", FileUtils.getRealPathFromUri(this, imgUri));
                    bundle.putString("TYPE", IMAG_UPLOAD);
                    LaunchUtil.launchActivity(OnlinePhotoActivity.this, PhotosUploadActivity.class, bundle, RESULT_CODE_UPLOAD_SUCCESSED);
                }
                break;
            case REQUESTCODE_PICK://选择
                if (data != null) {
                    bundle = new Bundle();
                    bundle.putString("IMAGEURL", FileUtils.getRealPathFromUri(this, data.getData()));
                    bundle.putString("TYPE", IMAG_UPLOAD);
                    LaunchUtil.launchActivity(OnlinePhotoActivity.this, PhotosUploadActivity.class, bundle, RESULT_CODE_UPLOAD_SUCCESSED);
                }
                break;
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imgUri", imgUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Android calls this only when saved state exists, so savedInstanceState is not null here.
        imgUri = savedInstanceState.getParcelable("imgUri");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped until the first success has built an adapter; later resumes, such as returning
        // from preview or upload, reload the list, and the next success replaces this adapter.
        if (mPhotosOnlineAdapter != null) {
            mPresenter.getPhotos(-1, 0, 200);
            mPhotosOnlineAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void success(PhotosInfo photosInfo) {
        getData(photosInfo);
    }


    private void viewDataNull() {
        if (mPhotos.size() == 0) {
            llDataNull.setVisibility(View.VISIBLE);
            gvPhotosOnline.setVisibility(View.GONE);
        } else {
            gvPhotosOnline.setVisibility(View.VISIBLE);
            llDataNull.setVisibility(View.GONE);
        }
    }

    private void fillOnlineData(PhotosInfo photosInfo) {
        // On the first page the list is replaced rather than appended and the total and URL base
        // are refreshed; an empty imgUrlBase is not passed to the adapter.
        if (mNextPage == 0) {
            mTotalSize = photosInfo.total;
            mPhotos.clear();
            if (!TextUtils.isEmpty(photosInfo.imgUrlBase)) {
                mPhotosOnlineAdapter.setImgUrlBase(photosInfo.imgUrlBase);
            }
        }
        addData(photosInfo.list);
    }

    private void addData(List<PhotosInfo.Photo> photos) {
        mPhotos.addAll(photos);
    }

    private void getData(PhotosInfo photosInfo) {
        // A new adapter is built for every response from photosInfo.list; fillOnlineData must run
        // after it so setImgUrlBase reaches the adapter now attached to the grid.
        mPhotosOnlineAdapter = new PhotoOnlineAdapter(this, photosInfo.list);
        gvPhotosOnline.setAdapter(mPhotosOnlineAdapter);
        // Column count comes from an integer resource, so it can vary by configuration.
        gvPhotosOnline.setNumColumns(getResources().getInteger(R.integer.common_photo_gridview_numColumns));
        fillOnlineData(photosInfo);
        viewDataNull();
    }

    /**
     * Bottom action sheet offering gallery, camera or cancel; it writes the activity's imgUri and
     * mPermissionsChecker, so its intents report back to onActivityResult with the same codes.
     */
    class PhotoBottomDialog {
        private TextView tvTip;
        private File mFile;
        private PopupWindow mPopupWindow;

        public PhotoBottomDialog(final Activity activity, final View v, String tip, TypeCert type) {
            mPopupWindow = new PopupWindow(activity);
            View view = View.inflate(activity, R.layout.upload_photo, null);
            initView(activity, view, tip);
            mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // A background drawable is set so outside touches can dismiss the popup, which older
            // Android releases ignore without one.
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setAnimationStyle(R.style.ActionSheetDialogAnimation);
            mPopupWindow.setContentView(view);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setFocusable(true);
            // Dims the whole activity window to half opacity while the sheet is up; the dismiss
            // listener sets it back to 1.
            backgroundAlpha(activity, 0.5f);
            mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha(activity, 1f);
                    // Runs after the window has already closed, so dismiss finds it not showing
                    // and does nothing.
                    dismiss();
                }
            });

        }

        public void backgroundAlpha(Activity context, float bgAlpha) {
            WindowManager.LayoutParams lp = context.getWindow().getAttributes();
            lp.alpha = bgAlpha;
            context.getWindow().setAttributes(lp);
        }

        private void initView(final Activity activity, final View v, String tip) {
            // Replaces the activity's checker with one built from the popup view's context.
            mPermissionsChecker = new PermissionsChecker(v.getContext());
            tvTip = (TextView) v.findViewById(R.id.tvTip);
            tvTip.setText(tip);
            v.findViewById(R.id.tvXiangCe).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {  //相册
                    // The permission screen opens only when both storage permissions are missing;
                    // holding either one opens the picker directly. Its result returns as
                    // REQUEST_CODE_GET and is turned into a pick in onActivityResult.
                    if (Build.VERSION.SDK_INT >= 23
                            && mPermissionsChecker.lacksPermissions(PERMISSIONS[1])
                            && mPermissionsChecker.lacksPermissions(PERMISSIONS[2])) {
                        PermissionsActivity.startActivityForResult(activity, REQUEST_CODE_GET, PERMISSIONS);
                        dismiss();
                    } else {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        activity.startActivityForResult(intent, REQUESTCODE_PICK); //async
                        dismiss();
                    }
                }
            });

            v.findViewById(R.id.tvPaiZhao).setOnClickListener(new View.OnClickListener() { // 拍照
                @Override
                public void onClick(View v) {
                    // The camera and storage permissions are both checked, because the image is
                    // written to external storage or the shared image store.
                    if (Build.VERSION.SDK_INT >= 23 && (mPermissionsChecker.lacksPermissions(PERMISSIONS[0])
                            || mPermissionsChecker.lacksPermissions(PERMISSIONS[1]))) {
                        // The result returns as REQUEST_CODE_TAKE, where onActivityResult repeats
                        // the capture setup below.
                        PermissionsActivity.startActivityForResult(activity, REQUEST_CODE_TAKE, PERMISSIONS);
                        dismiss();
                    } else {
                        mFile = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), "xunjia.jpg");
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Same Uri choice by API level as in onActivityResult.
                        if (Build.VERSION.SDK_INT < 24) {
                            imgUri = Uri.fromFile(mFile);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
                        } else {
                            ContentValues contentValues = new ContentValues();
                            imgUri = v.getContext().getContentResolver()
                                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
                        }
                        // Started on the passed activity, so the REQUESTCODE_IMAG result reaches
                        // that activity's onActivityResult.
                        activity.startActivityForResult(intent, REQUESTCODE_IMAG);
                        dismiss();
                    }
                }
            });

            v.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() { // 取消
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // Taps on the sheet's own background area also close it.
            v.findViewById(R.id.rlBgFilter).setOnClickListener(new View.OnClickListener() { // 取消
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }


        /**
         * mPopupWindow is nulled after closing, so later calls return at the null check.
         */
        public void dismiss() {
            if (null != mPopupWindow && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
                mPopupWindow = null;
            }
        }

    }
}
