/*
 * Runs one form screen for a photo in one of two modes chosen by the TYPE extra: uploading a local
 * image file or editing a photo already on the server. getExtra must set type, imagPath and photo
 * before init and initTitleBar run, because both call type.equals. Form values are copied into the
 * string fields, checked by dataNoNull, confirmed in a RemindDialog and then passed to
 * UploadPhotoPresenter. The presenter's results arrive through the IUploadPhotoView methods, which
 * set the result code for the caller: 11 after delete, 12 with new_photo_info after edit, 13 after
 * upload. In upload mode the image's EXIF GPS tags start a nearest-city lookup whose answer fills
 * the city field and the scenery suggestions.
 */
package com.pelrirex.xunjia.ui.photos.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelrirex.api.manager.model.CityInfo;
import com.pelrirex.api.manager.model.PhotosInfo;
import com.pelrirex.api.manager.model.SceneryCity;
import com.pelrirex.xunjia.common.mine.photoupload.entites.PhotoUploadType;
import com.pelrirex.basemodule.ToastUtil;
import com.pelrirex.basemodule.base.BaseTitleBar;
import com.pelrirex.basemodule.base.BaseTitleBarActivity;
import com.pelrirex.basemodule.dialog.DialogUtil;
import com.pelrirex.basemodule.dialog.RemindDialog;
import com.pelrirex.network.utils.NetWorkLog;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.dialog.FilterDialog;
import com.pelrirex.xunjia.ui.PermissionsActivity;
import com.pelrirex.xunjia.ui.city.CitySearchActivity;
import com.pelrirex.xunjia.ui.photos.presenter.UploadPhotoPresenter;
import com.pelrirex.xunjia.ui.photos.view.IUploadPhotoView;
import com.pelrirex.xunjia.util.DateUtils;
import com.pelrirex.xunjia.util.FileUtils;
import com.pelrirex.xunjia.util.LaunchUtil;
import com.pelrirex.xunjia.util.PermissionsChecker;
import com.pelrirex.xunjia.util.Utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.functions.Action1;

public class PhotosUploadActivity extends BaseTitleBarActivity<UploadPhotoPresenter> implements IUploadPhotoView {
    /**
     * Request code for a camera capture written to imgUri; onActivityResult handles it.
     * REQUESTCODE_PICK is the gallery-pick code, and the literal 2 used by btnChange has the same
     * value.
     */
    public final static int REQUESTCODE_IMAG = 1;
    public final static int REQUESTCODE_PICK = 2;
    /**
     * Values of the TYPE extra. IMAG_UPLOAD works on the local file at imagPath, and IMAG_EDIT
     * works on the server photo passed as the PhotosInfo extra.
     */
    public final static String IMAG_UPLOAD = "1";
    public final static String IMAG_EDIT = "2";
    private static final String TAG = "PhotosUploadActivity";
    /**
     * Request codes passed to PermissionsActivity. onActivityResult checks them as the literals
     * 101 and 102 together with resultCode 0, and then opens the camera or the gallery.
     */
    public static final int REQUEST_CODE_TAKE = 101;
    public static final int REQUEST_CODE_GET = 102;
    private TextView tvPhotoStatus;
    private TextView btnFilter;
    private CheckBox cbUploadShare;
    private LinearLayout llUploadShare;
    private LinearLayout llShareContent;
    private LinearLayout llPhotoType;
    private LinearLayout llPhotoCity;
    private ImageView ivPhoto;
    private TextView tvPhotoTime;
    private TextView tvPhotoTimeHint;
    private TextView tvPhotoType;
    private TextView tvPhotoCity;
    private EditText etPhotoName;
    private AutoCompleteTextView etPhotoScenery;
    private EditText etPhotoTags;
    /**
     * Share details of the photo being edited. Set only in edit mode when photo.info is non-null,
     * and read by setData and setText.
     */
    private PhotosInfo.Info mPhotoInfo;
    /**
     * scenery, cityZone, photoType, tags and name are the values sent to the presenter. The
     * title-bar buttons refresh name, scenery and tags from the text fields, while photoType and
     * cityZone change only through the type dialog, the city result or the nearest-city lookup.
     */
    private String scenery;
    private String cityZone;
    private String photoType;
    private String tags;
    private String name;
    private PhotosInfo photoList;
    /**
     * Photo from the PhotosInfo extra, null unless the caller passes one. editPhoto, deletePhoto,
     * setView and getNewPhotosOnlineDataItem all dereference it, so they rely on edit mode.
     */
    private PhotosInfo.Photo photo;
    /**
     * Local file path from the IMAGEURL extra. onActivityResult replaces it with the real path of
     * a newly captured or picked image.
     */
    private String imagPath;
    private String type;
    private Dialog mSuccessDlg;
    private Dialog mTypeDlg;
    /**
     * Type choices built by getType. The type dialog's adapter and getTypeNameById both read this
     * list, so its order fixes what a list position means.
     */
    private List<PhotoUploadType> mTypeList;
    /**
     * Confirmation text shown by onKeyUp for the back key, set by initData for the current mode.
     */
    private String backText;
    /**
     * The checks below select permissions by index: 0 is camera, 1 is write storage and 2 is read
     * storage, so reordering this array changes which permission each check tests.
     */
    public final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    private PermissionsChecker mPermissionsChecker; // 权限检测器
    /**
     * Target Uri for the camera app's output. onSaveInstanceState stores it so that
     * REQUESTCODE_IMAG can still read it if the activity is recreated while the camera is open.
     */
    private Uri imgUri;


    @Override
    public UploadPhotoPresenter getPresenter() {
        return new UploadPhotoPresenter(this);
    }

    @Override
    public void init() {
        mPermissionsChecker = new PermissionsChecker(this);
        initView();
        initData();
        initDialog();
        if (type.equals(IMAG_UPLOAD)) {
            cbUploadShare.setChecked(true);
            initPhotoInfo();
        }
    }

    private void initPhotoInfo() {
        // With the mapping built by getType, id "1" gives the upload_type_scenery name, so a new
        // upload starts with that type already chosen.
        tvPhotoType.setText(getTypeNameById(mTypeList, "1"));
        tvPhotoType.setTextColor(getResources().getColor(R.color.text_black));
        photoType = "1";
        initPhotoCitySceneryInfo();
    }

    private void initDialog() {
        // The type dialog is built once here and reused each time the type row is clicked.
        mTypeDlg = showTypeDlg();
    }

    /**
     * Builds the type picker dialog over mTypeList. A row click copies that entry's name to
     * tvPhotoType and its id to photoType, then closes the dialog.
     */
    private Dialog showTypeDlg() {
        Dialog dialog = new Dialog(this, R.style.MDialog);
        dialog.setContentView(R.layout.dlg_upload_type);
        dialog.setCanceledOnTouchOutside(true);
        ListView lvType = (ListView) dialog.getWindow().findViewById(R.id.lvPhotoType);
        lvType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tvPhotoType.setText(mTypeList.get(position).name);
                tvPhotoType.setTextColor(getResources().getColor(R.color.text_black));
                photoType = mTypeList.get(position).id;
                NetWorkLog.d(TAG, "photoType = " + photoType);
                // mTypeDlg is only assigned after showTypeDlg returns, but row clicks can only
                // happen after that, so the field is set by the time this runs.
                mTypeDlg.dismiss();
            }
        });
        lvType.setAdapter(new MyAdapter());
        return dialog;
    }

    private void initData() {
        // Rebuilds the type list and fills the form for the current mode. onActivityResult calls
        // it again after a new image is chosen. In edit mode the share fields are filled only when
        // the photo has share info; otherwise the share checkbox is cleared.
        mTypeList = getType();
        if (type.equals(IMAG_UPLOAD)) {
            backText = "确定取消上传图片?";
            findViewById(R.id.btnPhotoDelete).setVisibility(View.GONE);
            // Loads the preview and the EXIF capture time from the same local path.
            initBitmap(imagPath);
            initTextView(imagPath);

        } else if (type.equals(IMAG_EDIT) && photo != null) {
            backText = "确定取消编辑图片?";
            findViewById(R.id.btnPhotoDelete).setVisibility(View.VISIBLE);
            findViewById(R.id.llChangePhoto).setVisibility(View.GONE);
            tvPhotoTimeHint.setText(R.string.edit_pic_time);
            etPhotoName.setText(photo.name);
            llUploadShare.setClickable(false);
            // The upload date comes from the server photo and is formatted by DateUtils. Upload
            // mode uses the EXIF time instead.
            String creatTime = DateUtils.formateTimeYMDOnly(photo.uploadTime);
            tvPhotoTime.setText(creatTime);
            if (photo.info != null) {
                cbUploadShare.setChecked(true);
                mPhotoInfo = photo.info;
                etPhotoScenery.setText(mPhotoInfo.scenery);
                etPhotoTags.setText(mPhotoInfo.tags);
                // setText and setView depend on the state set here: setText reads mPhotoInfo.type,
                // and setView reads photo.status to decide what stays editable.
                setData();
                setText();
                setView();
            } else {
                cbUploadShare.setChecked(false);
            }
        }
        // The share section is shown at the end in every mode. Changing the checkbox later hides
        // or shows it through goneView and showView.
        showView();
    }

    /**
     * Adjusts the form to the photo's status. Status "3" locks the scenery and tag fields, greys
     * them, hides the row arrows and hides the checkbox. Status "2" only hides the checkbox and
     * shows the reviewing label. Any other status leaves the form as initData set it.
     */
    private void setView() {
        cbUploadShare.setVisibility(View.VISIBLE);
        if (photo.status.equals("3")) {//已分享
            cbUploadShare.setVisibility(View.INVISIBLE);
            tvPhotoStatus.setText(R.string.upload_detial_status_shared);
            etPhotoScenery.setFocusable(false);
            etPhotoScenery.setFocusableInTouchMode(false);
            etPhotoTags.setFocusable(false);
            etPhotoTags.setFocusableInTouchMode(false);
            tvPhotoType.setTextColor(getResources().getColor(R.color.text_gray));
            tvPhotoCity.setTextColor(getResources().getColor(R.color.text_gray));
            etPhotoScenery.setTextColor(getResources().getColor(R.color.text_gray));
            etPhotoTags.setTextColor(getResources().getColor(R.color.text_gray));
            findViewById(R.id.ivPhotoCityArraw).setVisibility(View.GONE);
            findViewById(R.id.ivPhotoTypeArraw).setVisibility(View.GONE);

        } else if (photo.status.equals("2")) {//待审核
            cbUploadShare.setVisibility(View.INVISIBLE);
            tvPhotoStatus.setText(R.string.upload_detial_status_reviewing);

        }
    }

    private void setText() {
        // Only the zone id is kept, in cityZone by setData; the city label starts empty here.
        tvPhotoType.setText(getTypeNameById(mTypeList, mPhotoInfo.type));
        tvPhotoType.setTextColor(getResources().getColor(R.color.text_black));
        tvPhotoCity.setText("");
        tvPhotoCity.setTextColor(getResources().getColor(R.color.text_black));

    }

    /**
     * Copies the saved share info into the fields sent on save, so values the user leaves
     * unchanged are sent again as they were.
     */
    private void setData() {
        scenery = mPhotoInfo.scenery;
        cityZone = mPhotoInfo.city;
        photoType = mPhotoInfo.type;
        tags = mPhotoInfo.tags;
    }

    private void showView() {
        llUploadShare.setBackgroundResource(R.drawable.bg_main_block_top_selector);
        llShareContent.setVisibility(View.VISIBLE);
    }

    private void goneView() {
        llUploadShare.setBackgroundResource(R.drawable.bg_main_block_homepage);
        llShareContent.setVisibility(View.GONE);
    }

    /**
     * Builds the type list from six string resources, moving the first one (other) to the end. For
     * i from 0 to 4 the id is i+1 and the name is resource i+1, and the last pass gives id "0"
     * with resource 0. The result is scenery 1, building 2, human 3, food 4, hotel 5, other 0.
     */
    private List<PhotoUploadType> getType() {
        List<String> strType = new ArrayList<>();
        List<PhotoUploadType> type = new ArrayList<>();
        strType.add(getResources().getString(R.string.upload_type_other));
        strType.add(getResources().getString(R.string.upload_type_scenery));
        strType.add(getResources().getString(R.string.upload_type_building));
        strType.add(getResources().getString(R.string.upload_type_human));
        strType.add(getResources().getString(R.string.upload_type_food));
        strType.add(getResources().getString(R.string.upload_type_hotel));
        for (int i = 0; i < strType.size(); i++) {
            PhotoUploadType mType = new PhotoUploadType();
            if (i == strType.size() - 1) {
                mType.id = 0 + "";
                mType.name = strType.get(0);
            } else {
                mType.id = (i + 1) + "";
                mType.name = strType.get(i + 1);
            }
            type.add(mType);
        }
        return type;
    }

    /**
     * Shows the EXIF DateTime tag of the image as the capture time. If the tag is absent, the text
     * view gets null. An IOException while opening the file leaves both time views unchanged.
     */
    private void initTextView(String imagPath) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imagPath);
            String xiangJiTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
            tvPhotoTime.setText(xiangJiTime);
            tvPhotoTimeHint.setText(R.string.upload_pic_time);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * A null path loads nothing. With both Glide caches turned off, each call reads the file
     * again, and a load failure shows the app logo.
     */
    private void initBitmap(String imagPath) {
        if (imagPath != null) {
            Glide.with(this).load(imagPath)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)//禁止Glide硬盘缓存
                    .skipMemoryCache(true)//禁止Glide内存缓存
                    .error(R.drawable.icon_app_logo)
                    .dontAnimate()
                    .into(ivPhoto);
        }
    }

    private void initView() {
        tvPhotoStatus = (TextView) findViewById(R.id.tvPhotoStatus);
        btnFilter = (TextView) findViewById(R.id.btnTitleRight);
        cbUploadShare = (CheckBox) findViewById(R.id.cbUploadShare);
        llUploadShare = (LinearLayout) findViewById(R.id.llUploadShare);
        llShareContent = (LinearLayout) findViewById(R.id.llShareContent);
        llPhotoType = (LinearLayout) findViewById(R.id.llUploadPhotoType);
        llPhotoCity = (LinearLayout) findViewById(R.id.llUploadPhotoCity);
        ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
        tvPhotoTimeHint = (TextView) findViewById(R.id.tvPhotoTimeHint);
        tvPhotoTime = (TextView) findViewById(R.id.tvPhotoDataModified);
        tvPhotoType = (TextView) findViewById(R.id.tvPhotoType);
        tvPhotoCity = (TextView) findViewById(R.id.tvPhotoCity);
        etPhotoName = (EditText) findViewById(R.id.etPhotoName);
        etPhotoScenery = (AutoCompleteTextView) findViewById(R.id.etPhotoScenery);
        etPhotoTags = (EditText) findViewById(R.id.etPhotoTags);
    }


    @Override
    public void setListener() {
        cbUploadShare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    showView();
                } else {
                    goneView();
                }
            }
        });
        // Flipping the checkbox here fires the OnCheckedChangeListener above, which shows or hides
        // the share section.
        ClickView(llUploadShare).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                if (cbUploadShare.isChecked()) {
                    cbUploadShare.setChecked(false);
                } else {
                    cbUploadShare.setChecked(true);
                }
            }
        });

        etPhotoScenery.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Shows the scenery suggestions as soon as the field gains focus, so the list from
                // success() appears without typing.
                if (hasFocus) {//获取焦点时，自动弹出下拉列表
                    etPhotoScenery.showDropDown();
                }
            }
        });

        etPhotoScenery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click reopens the suggestion list only when the field is empty.
                if (TextUtils.isEmpty(etPhotoScenery.getText().toString())) {
                    etPhotoScenery.showDropDown();
                }
            }
        });

        ClickView(tvPhotoCity).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                // The chosen city comes back to onActivityResult, which recognises it by
                // resultCode 1 and reads the cityInfo extra.
                LaunchUtil.launchActivity(PhotosUploadActivity.this,
                        CitySearchActivity.class, null, 1);
            }
        });
        ClickView(findView(R.id.llUploadPhotoType)).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                mTypeDlg.show();
            }
        });
        ClickView(findView(R.id.btnChange)).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                // From API 23, the permission screen opens only when both storage permissions
                // (indices 1 and 2) are missing. If either one is granted, the gallery opens
                // directly.
                if (Build.VERSION.SDK_INT >= 23 && mPermissionsChecker.lacksPermissions(PERMISSIONS[1])
                        && mPermissionsChecker.lacksPermissions(PERMISSIONS[2])) {// 缺少权限时，进入权限配置页面
                    PermissionsActivity.startActivityForResult(PhotosUploadActivity.this,
                            REQUEST_CODE_GET, PERMISSIONS);
                } else {
                    Intent intentPick = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intentPick, 2);
                }

            }
        });
        ClickView(findView(R.id.btnPhotoDelete)).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                deletePhoto();
            }
        });
    }

    @Override
    public void getExtra() {
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getStringExtra("TYPE");
            imagPath = intent.getStringExtra("IMAGEURL");
            photo = (PhotosInfo.Photo) getIntent().getSerializableExtra("PhotosInfo");
            NetWorkLog.d("imagPath", "path ===" + imagPath + "type==" + type);
        }
        super.getExtra();
    }

    @Override
    public void initTitleBar(BaseTitleBar mTitleBar) {
        if (type.equals(IMAG_UPLOAD)) {
            mTitleBar.setTitleText("上传到随手拍相册");
            mTitleBar.setRightText("上传");
            mTitleBar.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.hideSoftInput(PhotosUploadActivity.this, etPhotoScenery);
                    name = etPhotoName.getText().toString();
                    scenery = etPhotoScenery.getText().toString();
                    tags = etPhotoTags.getText().toString();
                    // String.split treats the upload_sign text as a regex and drops trailing empty
                    // pieces. Empty tag text gives one empty element, which passes the count and
                    // length checks in dataNoNull.
                    String[] Tags = tags.split(getResources().getString(R.string.upload_sign));

                    if (dataNoNull(Tags)) {
                        RemindDialog.OnDialogListener listener = new RemindDialog.OnDialogListener() {
                            @Override
                            public void onSure() {
                                uploadPhoto(cbUploadShare.isChecked());
                            }

                            @Override
                            public void onCancel() {
                            }
                        };
                        DialogUtil.showRemindDialog(PhotosUploadActivity.this, "确定上传图片？", listener);
                    }
                }
            });
            mTitleBar.setOnLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RemindDialog.OnDialogListener listener = new RemindDialog.OnDialogListener() {
                        @Override
                        public void onSure() {
                            finish();
                        }

                        @Override
                        public void onCancel() {
                        }
                    };
                    DialogUtil.showRemindDialog(PhotosUploadActivity.this, "确定取消上传图片？", listener);
                }
            });
        } else if (type.equals(IMAG_EDIT)) {
            mTitleBar.setTitleText("编辑图片");
            mTitleBar.setRightText("保存");
            mTitleBar.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.hideSoftInput(PhotosUploadActivity.this, etPhotoScenery);
                    name = etPhotoName.getText().toString();
                    scenery = etPhotoScenery.getText().toString();
                    tags = etPhotoTags.getText().toString();
                    String[] Tags = tags.split(getResources().getString(R.string.upload_sign));

                    if (dataNoNull(Tags)) {
                        RemindDialog.OnDialogListener mListener = new RemindDialog.OnDialogListener() {
                            @Override
                            public void onSure() {
                                // A shared photo (status "3") is always saved through the unshared
                                // branch: share flag "0" and empty share fields.
                                // getNewPhotosOnlineDataItem then keeps its old info.
                                if (photo.status.equals("3")) {
                                    editPhoto(false);
                                } else {
                                    editPhoto(cbUploadShare.isChecked());
                                }
                            }

                            @Override
                            public void onCancel() {
                            }
                        };
                        DialogUtil.showRemindDialog(PhotosUploadActivity.this, "确定保存图片编辑？", mListener);
                    }
                }
            });
            mTitleBar.setOnLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RemindDialog.OnDialogListener mListener = new RemindDialog.OnDialogListener() {
                        @Override
                        public void onSure() {
                            finish();
                        }

                        @Override
                        public void onCancel() {
                        }
                    };
                    DialogUtil.showRemindDialog(PhotosUploadActivity.this, "确定退出图片编辑？", mListener);

                }
            });
        }
    }

    /**
     * Files over 10 * 1024 * 1024 = 10,485,760 bytes are rejected with a toast. File.length
     * returns 0 for a missing file, so that case passes this check. With sharing on, the share
     * flag is "1" and the type, city, scenery and tags are sent; with sharing off, the flag is "0"
     * and those four are empty.
     */
    private void uploadPhoto(boolean isChecked) {
        File files = new File(imagPath);
        if (files.length() > 10 * 1024 * 1024) {
            ToastUtil.showToast(this, R.string.error_upload_photo_size);
        } else {
            if (isChecked) {
                // Each presenter call in this activity passes its own final number: 1 for the city
                // lookup, 2 for upload, 3 for edit and 4 for delete.
                mPresenter.uploadPhoto(imagPath, name, "-1",
                        "1", photoType,
                        cityZone, scenery, tags, 2);
            } else {
                mPresenter.uploadPhoto(imagPath, name, "-1",
                        "0", "",
                        "", "", "", 2);
            }
        }
    }

    private void editPhoto(boolean isChecked) {
        // Sends the server id of the photo being edited. The share values follow the same "1" or
        // "0" pattern as uploadPhoto.
        String file_id = photo.id;
        if (isChecked) {
            mPresenter.editPhoto(file_id, "-1", name, "1", photoType,
                    cityZone, scenery, tags, 3);
        } else {
            mPresenter.editPhoto(file_id, "-1", name, "0", "",
                    "", "", "", 3);
        }
    }

    private void deletePhoto() {
        // The id is captured in a final local so the anonymous listener can use it after the user
        // confirms.
        final String file_id = photo.id;
        RemindDialog.OnDialogListener listener = new RemindDialog.OnDialogListener() {
            @Override
            public void onSure() {
                mPresenter.deletePhoto(file_id, "-1", 4);
            }

            @Override
            public void onCancel() {
            }
        };
        DialogUtil.showRemindDialog(this, "确定删除图片？", listener);
    }


    /**
     * Linear search by id that returns "" when nothing matches. id must be non-null, because
     * equals is called on it.
     */
    private String getTypeNameById(List<PhotoUploadType> type, String id) {
        for (int i = 0; i < type.size(); i++) {
            if (id.equals(type.get(i).id)) {
                return type.get(i).name;
            }
        }
        return "";
    }

    /**
     * Reads the GPS latitude, longitude and their N/S and E/W refs from EXIF, and converts each
     * rational string to a float through Utils. The nearest-city lookup runs only when both values
     * are non-zero, so a photo at exactly 0 on either axis does not start one. success() receives
     * the answer.
     */
    private void initPhotoCitySceneryInfo() {
        ExifInterface exif = null;
        String TAG_GPS_LATITUDE = null;
        String TAG_GPS_LONGITUDE = null;
        try {
            exif = new ExifInterface(imagPath);
            TAG_GPS_LATITUDE = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            TAG_GPS_LONGITUDE = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            String TAG_GPS_LATITUDE_REF = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            String TAG_GPS_LONGITUDE_REF = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
            float f_GPS_LATITUDE = Utils.convertRationalLatLonToFloat(TAG_GPS_LATITUDE, TAG_GPS_LATITUDE_REF);
            float f_GPS_LONGITUDE = Utils.convertRationalLatLonToFloat(TAG_GPS_LONGITUDE, TAG_GPS_LONGITUDE_REF);
            NetWorkLog.d(TAG, "TAG_GPS_LATITUDE = " + f_GPS_LATITUDE);
            NetWorkLog.d(TAG, "TAG_GPS_LONGITUDE = " + f_GPS_LONGITUDE);
            if (f_GPS_LATITUDE != 0 && f_GPS_LONGITUDE != 0) {
                mPresenter.ClosestScenertyCity(f_GPS_LATITUDE, f_GPS_LONGITUDE, 1);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in order, and the first failure shows its toast and returns false. The name must
     * be 1 to 20 chars. With sharing on, a type and a city are required, with at most 3 tags of at
     * most 6 chars each. For example, four tags fail with tags_3, and a single 7-char tag fails
     * with tags_6.
     */
    private boolean dataNoNull(String[] tags) {

        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast(this, R.string.error_upload_photo_name_null);
            return false;
        }
        if (name.length() > 20) {
            ToastUtil.showToast(this, R.string.error_upload_photo_name_more);
            return false;
        }
        if (cbUploadShare.isChecked()) {
            if (TextUtils.isEmpty(photoType)) {
                ToastUtil.showToast(this, R.string.error_upload_photo_type_null);
                return false;
            }
            if (TextUtils.isEmpty(cityZone)) {
                ToastUtil.showToast(this, R.string.error_upload_photo_city_null);
                return false;
            }
            if (tags.length > 3) {
                ToastUtil.showToast(this, R.string.error_upload_photo_tags_3);
                return false;
            }
            for (int i = 0; i < tags.length; i++) {
                if (tags[i].length() > 6) {
                    ToastUtil.showToast(this, R.string.error_upload_photo_tags_6);
                    return false;
                }
            }

        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            RemindDialog.OnDialogListener listener = new RemindDialog.OnDialogListener() {
                @Override
                public void onSure() {
                    finish();
                }

                @Override
                public void onCancel() {
                }
            };
            DialogUtil.showRemindDialog(this, backText, listener);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void success(SceneryCity cities) {
        if (!TextUtils.isEmpty(cities.CN)) {
            tvPhotoCity.setText(cities.CN);
            tvPhotoCity.setTextColor(getResources().getColor(R.color.text_black));
            cityZone = cities.city;
        }
        if (cities.scenerys != null && cities.scenerys.length > 0) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_dlg_login, R.id.tvUsername, cities.scenerys);
            etPhotoScenery.setAdapter(adapter);
        }
    }

    @Override
    public void successEdit() {
        ToastUtil.showToast("编辑成功");
        Intent intent = new Intent();
        intent.putExtra("new_photo_info", getNewPhotosOnlineDataItem());
        setResult(12, intent);
        finish();


    }

    @Override
    public void successUpload(PhotosInfo.Photo photo) {
        showSuccessDlg(cbUploadShare.isChecked());
        setResult(13);
        ToastUtil.showToast("上传成功");


    }

    /**
     * The dialog is shown before its window content is set, and tvShare is revealed only for
     * shared uploads. setCanceledOnTouchOutside(false) here, together with setCancelable(false) in
     * setSuccessDlgListeners, makes the user pick a button.
     */
    private void showSuccessDlg(boolean isShared) {
        mSuccessDlg = new FilterDialog(this);
        mSuccessDlg.setCanceledOnTouchOutside(false);
        Window mWindow = mSuccessDlg.getWindow();
        mSuccessDlg.show();
        mWindow.setContentView(R.layout.dlg_upload_success);
        if (isShared) {
            mWindow.findViewById(R.id.tvShare).setVisibility(View.VISIBLE);
        }
        setSuccessDlgListeners(mWindow);
    }

    /**
     * Three follow-up actions: take another photo, pick another from the gallery, or go back. Each
     * closes the dialog and sets result 13. Only the back button finishes the activity; the other
     * two wait for onActivityResult.
     */
    private void setSuccessDlgListeners(Window mWindow) {
        mSuccessDlg.setCancelable(false);
        mWindow.findViewById(R.id.llCameraAgain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This check differs from the gallery one: the permission screen opens if the
                // camera or the write permission (index 0 or 1) is missing.
                if (Build.VERSION.SDK_INT >= 23 && (mPermissionsChecker.lacksPermissions(PERMISSIONS[0])
                        || mPermissionsChecker.lacksPermissions(PERMISSIONS[1]))) {// 缺少权限时，进入权限配置页面
                    PermissionsActivity.startActivityForResult(PhotosUploadActivity.this,
                            REQUEST_CODE_TAKE, PERMISSIONS);
                } else {
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                    Date date = new Date(System.currentTimeMillis());
                    // The yyyyMMddHHmmss pattern gives 14 digits, followed by xunjia.jpg, so each
                    // capture gets its own file name.
                    String photoname = format.format(date) + "xunjia.jpg";
                    File file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), photoname);
                    Intent intentCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                    if (Build.VERSION.SDK_INT < 24) {
                        imgUri = Uri.fromFile(file);
                        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
                    } else {
                        ContentValues values = new ContentValues();
                        imgUri = PhotosUploadActivity.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
                    }
                    startActivityForResult(intentCamera, REQUESTCODE_IMAG);
                }
                mSuccessDlg.dismiss();
                // Result 13 is set again so the caller still sees the earlier upload if the user
                // leaves from the camera or gallery flow.
                setResult(13);

            }
        });
        mWindow.findViewById(R.id.llBucketAgain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= 23 && mPermissionsChecker.lacksPermissions(PERMISSIONS[1])
                        && mPermissionsChecker.lacksPermissions(PERMISSIONS[2])) {// 缺少权限时，进入权限配置页面
                    PermissionsActivity.startActivityForResult(PhotosUploadActivity.this,
                            REQUEST_CODE_GET, PERMISSIONS);
                } else {
                    Intent intentPick = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intentPick, REQUESTCODE_PICK);
                }
                mSuccessDlg.dismiss();
                setResult(13);
            }
        });
        mWindow.findViewById(R.id.llBucketBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSuccessDlg.dismiss();
                setResult(13);
                finish();

            }
        });
    }

    @Override
    public void SuccessDel() {
        ToastUtil.showToast("删除成功");
        setResult(11);
        LaunchUtil.launchActivity(this, OnlinePhotoActivity.class);
        finish();
    }

    /**
     * Builds the updated list item from the saved photo and the form. Status "3" keeps its old
     * info. Status "1" becomes "2" with new info when sharing is on, and stays "1" with no info
     * when it is off. Status "2" stays "2" with new info. Any other status leaves status and info
     * null.
     */
    private PhotosInfo.Photo getNewPhotosOnlineDataItem() {
        PhotosInfo.Photo newEditItem = new PhotosInfo.Photo();
        newEditItem.id = photo.id;
        newEditItem.imgExt = photo.imgExt;
        newEditItem.imgPath = photo.imgPath;
        newEditItem.name = this.name;
        newEditItem.uploadTime = photo.uploadTime;
        if (photo.status.equals("3")) {
            newEditItem.info = photo.info;
            newEditItem.status = "3";
        } else if (photo.status.equals("1")) {
            if (cbUploadShare.isChecked()) {
                newEditItem.status = "2";
                PhotosInfo.Info info = new PhotosInfo.Info();
                info.city = this.cityZone;
                info.scenery = this.scenery;
                info.type = this.photoType;
                info.tags = this.tags;
                newEditItem.info = info;
            } else {
                newEditItem.status = "1";
            }
        } else if (photo.status.equals("2")) {
            newEditItem.status = "2";
            PhotosInfo.Info info = new PhotosInfo.Info();
            info.city = this.cityZone;
            info.scenery = this.scenery;
            info.type = this.photoType;
            info.tags = this.tags;
            newEditItem.info = info;
        }
        return newEditItem;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1 && data != null) {
            CityInfo info = (CityInfo) data.getSerializableExtra("cityInfo");
            cityZone = info.zone_id + "";
            tvPhotoCity.setText(info.name);
        }
        if (requestCode == 102 && resultCode == 0) {
            Intent intentPick = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intentPick, REQUESTCODE_PICK);

        }

        if (requestCode == 101 && resultCode == 0) {
            // After the permission screen, the capture file has the fixed name xunjia.jpg, without
            // the timestamp the success dialog adds.
            File file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(),
                    "xunjia.jpg");
            Intent intentCamera = new Intent("android.media.action.IMAGE_CAPTURE");
            if (Build.VERSION.SDK_INT < 24) {
                imgUri = Uri.fromFile(file);
                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
            } else {
                ContentValues values = new ContentValues();
                imgUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
            }
            startActivityForResult(intentCamera, REQUESTCODE_IMAG);

        }
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {

            case REQUESTCODE_IMAG: {
                // The camera result is read from the saved imgUri, because the output went to
                // EXTRA_OUTPUT. The new real path then drives initData and the GPS lookup in
                // upload mode.
                if (imgUri != null && imagPath != null) {
                    imagPath = FileUtils.getRealPathFromUri(PhotosUploadActivity.this, imgUri);
                    type = IMAG_UPLOAD;
                    initData();
                    initPhotoCitySceneryInfo();
                }
                break;
            }

            case REQUESTCODE_PICK: {
                if (data != null && imagPath != null) {
                    // A gallery pick delivers the chosen image as the intent's data Uri, which is
                    // resolved to a file path before the form is reloaded.
                    imagPath = FileUtils.getRealPathFromUri(PhotosUploadActivity.this, data.getData());
                    type = IMAG_UPLOAD;
                    initData();
                    initPhotoCitySceneryInfo();
                }
                break;
            }

        }
    }

    private void clearText() {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imgUri", imgUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        imgUri = savedInstanceState.getParcelable("imgUri");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_uploadphoto_new;
    }

    /**
     * Adapter for the type dialog, backed directly by mTypeList. Item ids are positions, so the
     * dialog's click listener can index mTypeList with the clicked position. Each row shows the
     * type name through item_dlg_upload_type.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mTypeList.size();
        }

        @Override
        public Object getItem(int position) {
            return mTypeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.item_dlg_upload_type, null);
            TextView tvType = (TextView) convertView.findViewById(R.id.tvType);
            tvType.setText(mTypeList.get(position).name);
            return convertView;
        }
    }
}
