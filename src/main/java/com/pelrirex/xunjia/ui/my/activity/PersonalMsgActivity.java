/*
 * Profile page whose editable items depend on the account type. At init the presenter places a
 * role-specific layout into fl_myInfo and then loads the profile, which comes back through
 * success(MyInfo) and is kept in mMyInfo for the click handlers. Each item opens an edit screen,
 * and onActivityResult reloads the profile after any RESULT_OK. Changing the avatar runs as a
 * chain: PhotoBottomDialog starts the gallery or the camera, the returned image goes to the system
 * crop screen, and the cropped file at imageUri is uploaded; successIcon then shows the new
 * thumbnail and stores it in UserManager. The shared uri field carries the camera output from the
 * dialog to onActivityResult.
 */
package com.pelrirex.xunjia.ui.my.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelrirex.api.manager.UserManager;
import com.pelrirex.api.manager.model.AvatarInfo;
import com.pelrirex.api.manager.model.CityInfo;
import com.pelrirex.api.manager.model.MyInfo;
import com.pelrirex.api.manager.model.User;
import com.pelrirex.basemodule.ToastUtil;
import com.pelrirex.basemodule.base.BaseTitleBar;
import com.pelrirex.basemodule.base.BaseTitleBarActivity;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.PermissionsActivity;
import com.pelrirex.xunjia.ui.peer.type.TypeCert;
import com.pelrirex.xunjia.ui.city.CitySearchActivity;
import com.pelrirex.xunjia.ui.my.activity.update.EditJobActivity;
import com.pelrirex.xunjia.ui.my.activity.update.EditNameActivity;
import com.pelrirex.xunjia.ui.my.activity.update.EditNormalInfoActivity;
import com.pelrirex.xunjia.ui.my.activity.update.UpdatePhoneFirstActivity;
import com.pelrirex.xunjia.ui.my.cert.CertificationActivity;
import com.pelrirex.xunjia.ui.my.presenter.MyInfoPresenter;
import com.pelrirex.xunjia.ui.my.view.IMyInfoView;
import com.pelrirex.xunjia.util.FileUtils;
import com.pelrirex.xunjia.util.LaunchUtil;
import com.pelrirex.xunjia.util.PermissionsChecker;
import com.pelrirex.xunjia.util.RoleEnum;

import java.io.File;

import rx.functions.Action1;

/**
 * <pre>
 *     desc   : 个人资料页面
 * </pre>
 */
public class PersonalMsgActivity
        extends BaseTitleBarActivity<MyInfoPresenter>
        implements IMyInfoView {

    private TextView tvArea;
    private FrameLayout frameLayout;
    private MyInfo mMyInfo;
    /**
     * Copied from the user in init; setListener and initListener use it to decide which items get
     * click handlers.
     */
    private int accTtype = 0;
    /**
     * A single Bundle reused for every LaunchUtil launch, so keys put by an earlier click, such as
     * NAME, are still in it for later launches.
     */
    private Bundle bundle;
    /**
     * Snapshot taken in init; the uid copy and the sex editor read from it rather than from
     * mMyInfo.
     */
    private User user;
    /**
     * Set only in initCommonListener, so for ERP accounts it stays null and setPicToView does
     * nothing.
     */
    private ImageView ivHead;

    @Override
    public MyInfoPresenter getPresenter() {
        return new MyInfoPresenter(this);
    }

    @Override
    public void init() {
        user = UserManager.getInstance().getUser();
        accTtype = user.acct_type;
        bundle = new Bundle();
        frameLayout = findView(R.id.fl_myInfo);
        tvArea = findView(R.id.tvArea);
        // Asks the presenter to inflate the layout for this role; it arrives back through
        // initLayoutByRole(View, int) before the profile is requested.
        mPresenter.initLayoutByRole();
        mPresenter.getMyInfo();
        mPermissionsChecker = new PermissionsChecker(this);
    }

    @Override
    public void setListener() {
        // ERP accounts get a read-only page, because no click handler is attached.
        if (accTtype == RoleEnum.ERP.acctType) {
            return;
        }
        initCommonListener();
        initListener();
    }

    /**
     * 各类账号共有资料项的点击事件
     */
    private void initCommonListener() {
        ivHead = findViewById(R.id.ivHead);
        ClickView(findView(R.id.btnName)).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // Every handler here reads mMyInfo, so it does nothing until success(MyInfo) runs.
                if (mMyInfo == null) {
                    return;
                }
                // An editable flag of "1" opens EditNameActivity in mode 1000, and any other value
                // opens it in mode 1001; both pass the current name and use request code 115.
                if ("1".equals(mMyInfo.contact_name.editable)) {
                    bundle.putInt("MODE", 1000);
                    bundle.putString("NAME", mMyInfo.contact_name.value);
                    LaunchUtil.launchActivity(PersonalMsgActivity.this, EditNameActivity.class,
                            bundle, 115);
                } else {
                    bundle.putInt("MODE", 1001);
                    bundle.putString("NAME", mMyInfo.contact_name.value);
                    LaunchUtil.launchActivity(PersonalMsgActivity.this, EditNameActivity.class,
                            bundle, 115);
                }
            }
        });
        ClickView(findView(R.id.btnHead)).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // The constructor shows the popup right away, so the object itself is not kept.
                new PhotoBottomDialog(PersonalMsgActivity.this,
                        findView(R.id.btnHead),
                        mUploadContent,
                        null);
            }
        });
        //昵称
        ClickView(findView(R.id.btnNickName)).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // The EditNormalInfoActivity mode also serves as the request code. The pairs are
                // 1000 nickname, 1001 work time, 1002 department, 1004 office phone, 1005 fax,
                // 1006 QQ, 1008 intro and 1009 sex.
                startActivityForResult(EditNormalInfoActivity
                                .getIntent(PersonalMsgActivity.this, 1000),
                        1000);
            }
        });
        findView(R.id.xxid_tv).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press copies the uid from the init snapshot to the clipboard and consumes
                // the event by returning true.
                ClipboardManager clipboard = (ClipboardManager) PersonalMsgActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(user.uid);
                ToastUtil.showToast("已复制到黏贴板");
                return true;
            }
        });
        //手机
        ClickView(findView(R.id.btnPhone)).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (mMyInfo == null) {
                    return;
                }
                String phone = mMyInfo.mobile.value;
                // Passes the current mobile number under the key PHONE in the shared bundle.
                bundle.putString("PHONE", phone);
                LaunchUtil.launchActivity(PersonalMsgActivity.this, UpdatePhoneFirstActivity.class, bundle);
            }
        });
        //办公电话
        ClickView(findView(R.id.btnOfficeTel)).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (mMyInfo == null) {
                    return;
                }
                Intent intent = EditNormalInfoActivity.getIntent(PersonalMsgActivity.this,
                        1004);
                intent.putExtra("contact_tel", mMyInfo.contact_tel.value);
                startActivityForResult(intent, 1004);
            }
        });
        //传真
        ClickView(findView(R.id.btnFax)).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (mMyInfo == null) {
                    return;
                }
                Intent intent = EditNormalInfoActivity.getIntent(PersonalMsgActivity.this,
                        1005);
                intent.putExtra("fax", mMyInfo.fax.value);
                startActivityForResult(intent, 1005);
            }
        });
        //地区
        ClickView(findView(R.id.btnArea)).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // Request code 1. The city picker's answer is recognised in onActivityResult by
                // result code 1 and a cityInfo extra, not by this request code.
                LaunchUtil.launchActivity(PersonalMsgActivity.this, CitySearchActivity.class, null, 1);
            }
        });
        //公司名称
        ClickView(findView(R.id.btnCompanyName)).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
            }
        });
        //邮箱
        ClickView(findView(R.id.btnEmail)).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
            }
        });
        //QQ
        ClickView(findView(R.id.btnQQ)).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (mMyInfo == null) {
                    return;
                }
                Intent intent = EditNormalInfoActivity.getIntent(PersonalMsgActivity.this,
                        1006);
                intent.putExtra("qq", mMyInfo.qq.value);
                startActivityForResult(intent, 1006);
            }
        });
    }

    /**
     * 不同类型账号 相应的布局不能一样
     */
    private void initListener() {
        /** 供应商 **/
        if (accTtype == RoleEnum.SUPPLIERS.acctType) {
            // Supplier accounts keep only the common items set up in initCommonListener.
            return;
        }
        //工作时间
        ClickView(findView(R.id.btnWorkTime)).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (mMyInfo == null) {
                    return;
                }
                Intent intent = EditNormalInfoActivity.getIntent(PersonalMsgActivity.this, 1001);
                intent.putExtra("job_time", mMyInfo.job_time.value);
                startActivityForResult(intent, 1001);
            }
        });
        //简介
        ClickView(findView(R.id.btnIntroduce)).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (mMyInfo == null) {
                    return;
                }
                Intent intent = EditNormalInfoActivity.getIntent(PersonalMsgActivity.this,
                        1008);
                intent.putExtra("self_intro", mMyInfo.self_intro.value);
                startActivityForResult(intent, 1008);
            }
        });
        // YOUKE and DISTRIBUTORS accounts also get department and job items, while GULDE accounts
        // get sex and guide-ID items instead.
        if (accTtype == RoleEnum.YOUKE.acctType
                || accTtype == RoleEnum.DISTRIBUTORS.acctType) {
            //所在部门
            ClickView(findView(R.id.btnCompanyGroup)).subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                    if (mMyInfo == null) {
                        return;
                    }
                    Intent intent = EditNormalInfoActivity.getIntent(PersonalMsgActivity.this,
                            1002);
                    intent.putExtra("dept", mMyInfo.dept.value);
                    startActivityForResult(intent, 1002);
                }
            });
            //所在职务
            ClickView(findView(R.id.btnCompanyJob)).subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                    if (mMyInfo == null) {
                        return;
                    }
                    bundle.putString("JOB", mMyInfo.job_title.value);
                    // The job editor comes back with REQUEST_CODE_JOB (112), and a RESULT_OK from
                    // it triggers the reload in onActivityResult.
                    LaunchUtil.launchActivity(PersonalMsgActivity.this, EditJobActivity.class, bundle, REQUEST_CODE_JOB);
                }
            });
        } else if (accTtype == RoleEnum.GULDE.acctType) {
            //性别
            ClickView(findView(R.id.btnSex)).subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                    // Reads sex from the init snapshot, so this works even before success(MyInfo)
                    // has arrived.
                    Intent intent = EditNormalInfoActivity.getIntent(PersonalMsgActivity.this,
                            1009);
                    intent.putExtra("sex", user.sex);
                    startActivityForResult(intent, 1009);
                }
            });
            //导游证
            ClickView(findView(R.id.btnGuideID)).subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                    ToastUtil.showToast(PersonalMsgActivity.this, "导游证");
                }
            });
        }
    }

    @Override
    public void initLayoutByRole(View view, int role) {
        // Clears fl_myInfo first, so each call leaves exactly one role layout in it, filling the
        // frame; the role argument is not used here.
        frameLayout = findView(R.id.fl_myInfo);
        frameLayout.removeAllViews();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.addView(view, params);
    }

    private int zoneId;

    @Override
    public void success() {

    }

    @Override
    public void success(MyInfo myInfo) {
        // The presenter renders the profile first, and then the reference is kept for the click
        // handlers.
        mPresenter.updateUI(myInfo);
        mMyInfo = new MyInfo();
        mMyInfo = myInfo;
    }

    @Override
    public void successIcon(AvatarInfo avatarInfo) {
        ToastUtil.showToast("头像上传成功");
        // Shows the new thumbnail and writes it to UserManager, so later reads of the user get the
        // new avatar.
        setPicToView(avatarInfo.thumbUrl);
        UserManager.getInstance().updateAvatar(avatarInfo.thumbUrl);
    }

    @Override
    public void initTitleBar(BaseTitleBar titleBar) {
        titleBar.setTitleText(R.string.account_data_title);
        // ERP and SUPPLIERS accounts get no right-hand title action, while all other types get a
        // link to CertificationActivity.
        if (UserManager.getInstance().getUser().acct_type == RoleEnum.ERP.acctType
                || UserManager.getInstance().getUser().acct_type == RoleEnum.SUPPLIERS.acctType) {
        } else {
            titleBar.setRightText(R.string.operate_other_certs);
            titleBar.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LaunchUtil.launchActivity(PersonalMsgActivity.this, CertificationActivity.class);
                }
            });
        }
    }

    /**
     * 设置头像
     */
    private void setPicToView(String str) {
        // Skips loading when there is no URL or no head view, as for ERP accounts; if the load
        // fails, the app logo is shown.
        if (str != null && ivHead != null) {
            Glide.with(this).load(str).error(R.drawable.icon_app_logo).into(ivHead);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When PermissionsActivity returns for the gallery request with result code 0, this opens
        // the picker just as the dialog would have.
        if (requestCode == PersonalMsgActivity.REQUEST_CODE_GET && resultCode == 0) {
            //图库
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, PersonalMsgActivity.REQUESTCODE_PICK);
        }
        // When PermissionsActivity returns for the camera request with result code 0, this repeats
        // the dialog's camera launch; the uri set here is what the REQUESTCODE_IMAG case later
        // crops.
        if (requestCode == PersonalMsgActivity.REQUEST_CODE_TAKE && resultCode == 0) {
            //拍照
            File file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), "xunjia.jpg");
            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);    //action is capture
            if (Build.VERSION.SDK_INT < 24) {
                uri = Uri.fromFile(file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            } else {
                ContentValues contentValues = new ContentValues();
                uri = getContentResolver()
                        .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            }
            startActivityForResult(intent, PersonalMsgActivity.REQUESTCODE_IMAG);
        }
        // City picker result: the zone id is kept in zoneId and the city name is shown in tvArea.
        if (resultCode == 1 && data != null) {
            CityInfo cityInfo = (CityInfo) data.getSerializableExtra("cityInfo");
            zoneId = cityInfo.zone_id;
            if (tvArea != null) {
                tvArea.setText(cityInfo.name);
            }
        }

        // RESULT_OK is -1, so the city result (1) and the permission results (0) stop here, and
        // only successful results go on to reload and continue the avatar chain.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Any successful return, including the edit screens, reloads the profile from the
        // presenter.
        mPresenter.getMyInfo();
        String realPathFromUri = "";
        // For example, the camera returns (1), the photo at uri goes to crop, the crop returns
        // (3), and the file behind imageUri is uploaded. The gallery (2) crops the picked Uri from
        // data instead.
        switch (requestCode) {
            case REQUESTCODE_IMAG:    //拍照返回
                if (uri != null) {
                    startPhotoZoom(uri);
                }
                break;
            case REQUESTCODE_PICK:
                if (data != null) {
                    startPhotoZoom(data.getData());
                }
                break;
            case REQUESTCODE_CUTTING:
                if (data != null) {
                    // The cropped image is read from the fixed imageUri, not from data; data only
                    // has to be non-null.
                    realPathFromUri = FileUtils.getRealPathFromUri(this, imageUri);
                    mPresenter.uploadAvart(realPathFromUri);
                }
        }
    }

    private PermissionsChecker mPermissionsChecker; // 权限检测器
    /**
     * Value 1 is also the request code used for CitySearchActivity; that screen returns result
     * code 1, so it stops before the switch and never reaches the camera case.
     */
    public static final int REQUESTCODE_IMAG = 1;
    public static final int REQUESTCODE_PICK = 2;
    private static final int REQUESTCODE_CUTTING = 3;
    public static final int REQUEST_CODE_TAKE = 101;
    public static final int REQUEST_CODE_GET = 102;
    private static final int REQUEST_CODE_JOB = 112;
    private static final String IMAGE_FILE_LOCATION = "file://" + Environment.getExternalStorageDirectory().getPath() + "/avart.jpg";
    /**
     * Written by the dialog and by the camera branch of onActivityResult, and read when the camera
     * returns with REQUESTCODE_IMAG.
     */
    public Uri uri;
    private Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);

    public void startPhotoZoom(Uri uri) {
        // Asks the system crop screen for a 1:1 crop scaled to 300x300 and saved at imageUri; its
        // result comes back as REQUESTCODE_CUTTING.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        //设置宽高比例
        intent.putExtra("aspectX", 1);
        // 裁剪图片保存为uri
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("aspectY", 1);
        //设置裁剪图片宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        // The crop screen is also asked to return the bitmap in the result data, but
        // onActivityResult only checks that data is non-null and then reads the file.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUESTCODE_CUTTING);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_myinfo_layout;
    }

    /**
     * Tip text shown at the top of the avatar dialog.
     */
    private String mUploadContent = "上传真实头像，结识更多同行";

    /**
     * 修改头像的对话框
     */
    class PhotoBottomDialog {
        private File mFile;
        private PopupWindow mPopupWindow;
        private TextView tvTip;

        public PhotoBottomDialog(Activity activity,
                                 View parent,
                                 String upLoadMsg,
                                 TypeCert typeCert) {
            mPopupWindow = new PopupWindow(activity);
            View view = View.inflate(activity, R.layout.upload_photo, null);
            //初始化界面控件
            initView(activity, view, upLoadMsg);
            mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            //设置动画
            mPopupWindow.setAnimationStyle(R.style.ActionSheetDialogAnimation);
            mPopupWindow.setContentView(view);
            //设置外部可点击
            mPopupWindow.setOutsideTouchable(true);
            //获得焦点
            mPopupWindow.setFocusable(true);
            //背景变暗
            backgroundAlpha(activity, 0.5f);
            // Anchored to the bottom of the parent's window with no offset.
            mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            //添加pop窗口关闭事件
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha(activity, 1f);
                    dismiss();
                }
            });
        }

        /**
         * 设置添加屏幕的背景透明度
         */
        public void backgroundAlpha(Activity mContext, float alpha) {
            // Changes the alpha of the whole activity window, from 0 (transparent) to 1 (opaque).
            WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
            lp.alpha = alpha; //0.0-1.0
            mContext.getWindow().setAttributes(lp);
        }

        private void initView(final Activity activity, View view, String upLoadMsg) {
            // Replaces the activity's checker with one built from the popup view's context.
            mPermissionsChecker = new PermissionsChecker(view.getContext());
            tvTip = view.findViewById(R.id.tvTip);
            tvTip.setText(upLoadMsg);
            view.findViewById(R.id.tvXiangCe).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The permission screen opens only when both storage permissions are missing.
                    // If either one is granted, the picker opens directly and returns as
                    // REQUESTCODE_PICK.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                            mPermissionsChecker.lacksPermissions(PERMISSIONS[1]) &&
                            mPermissionsChecker.lacksPermissions(PERMISSIONS[2])) {
                        PermissionsActivity.startActivityForResult(
                                activity, REQUEST_CODE_GET, PERMISSIONS);
                        dismiss();
                    } else {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        activity.startActivityForResult(intent, REQUESTCODE_PICK);
                        dismiss();
                    }
                }
            });
            view.findViewById(R.id.tvPaiZhao).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // CAMERA and storage are checked: the image is written to external storage or
                    // the shared image store.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                            (mPermissionsChecker.lacksPermissions(PERMISSIONS[0]) ||
                            mPermissionsChecker.lacksPermissions(PERMISSIONS[1]))) {
                        PermissionsActivity.startActivityForResult(activity, REQUEST_CODE_TAKE,
                                PERMISSIONS);
                        dismiss();
                    } else {
                        // The same external-root xunjia.jpg path that the onActivityResult camera
                        // branch uses.
                        mFile = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), "xunjia.jpg");
                        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);    //action is capture
                        if (Build.VERSION.SDK_INT < 24) {
                            uri = Uri.fromFile(mFile);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        } else {
                            ContentValues contentValues = new ContentValues();
                            uri = view.getContext().getContentResolver()
                                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        }
                        // Started from the activity, so the result arrives in
                        // PersonalMsgActivity.onActivityResult as REQUESTCODE_IMAG.
                        activity.startActivityForResult(intent, REQUESTCODE_IMAG);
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
            // Tapping the background area closes the sheet, just like Cancel.
            view.findViewById(R.id.rlBgFilter).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        public void dismiss() {
            // Nulls the popup after closing it, so later calls, including the one from the dismiss
            // listener, return without doing anything.
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
                mPopupWindow = null;
            }
        }
    }

    /**
     * The order matters because the dialog checks by index: 0 is CAMERA, 1 is write storage and 2
     * is read storage; the whole array is passed to PermissionsActivity.
     */
    public final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};     //请求权限(存储,相机)
}
