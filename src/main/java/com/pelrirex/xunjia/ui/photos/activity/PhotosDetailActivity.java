/*
 * Shows one uploaded photo read-only and lets the user open it in the editor. init builds the view
 * fields and fills them from the photo that getExtra reads from the intent under "PhotosInfo". A
 * photo with share info shows its status, type, scenery and tags, and a photo without it hides the
 * share section. The title bar's right button opens PhotosUploadActivity with the photo and TYPE
 * "2" under request code 12. The edited photo that comes back replaces the field and refills the
 * views, and leaving by the title bar or the back key returns the current photo with result code
 * 12.
 */
package com.pelrirex.xunjia.ui.photos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.api.manager.model.PhotosInfo;
import com.pelrirex.xunjia.common.mine.photoupload.entites.PhotoUploadType;
import com.pelrirex.basemodule.ToastUtil;
import com.pelrirex.basemodule.base.BaseTitleBar;
import com.pelrirex.basemodule.base.BaseTitleBarActivity;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.util.DateUtils;
import com.pelrirex.xunjia.util.LaunchUtil;

import java.util.ArrayList;
import java.util.List;

public class PhotosDetailActivity extends BaseTitleBarActivity {

    private LinearLayout llUploadShare, llShareContent;
    private TextView btnFilter, tvPhotoTimeHint, tvPhotoTime, tvPhotoStatus, tvPhotoType, tvPhotoCity;
    private EditText etPhotoName, etPhotoTags;
    private AutoCompleteTextView etPhotoScenery;
    private CheckBox cbUploadShare;
    /**
     * The photo on screen. It is replaced by the edited copy in onActivityResult and handed back
     * to the caller on leaving.
     */
    private PhotosInfo.Photo mPhotoOnlinedDataItem;
    /**
     * Share details of the shown photo, set only when the photo has them; setText reads its type
     * id.
     */
    private PhotosInfo.Info mPhotoInfo;
    private boolean mUpdate;

    @Override
    public void init() {
        initView();
        initData();
    }

    private void initView() {
        btnFilter = (TextView) findViewById(R.id.btnTitleRight);
        cbUploadShare = (CheckBox) findViewById(R.id.cbUploadShare);
        llUploadShare = (LinearLayout) findViewById(R.id.llUploadShare);
        llShareContent = (LinearLayout) findViewById(R.id.llShareContent);
        tvPhotoTimeHint = (TextView) findViewById(R.id.tvPhotoTimeHint);
        tvPhotoTime = (TextView) findViewById(R.id.tvPhotoDataModified);
        tvPhotoStatus = (TextView) findViewById(R.id.tvPhotoStatus);
        tvPhotoType = (TextView) findViewById(R.id.tvPhotoType);
        tvPhotoCity = (TextView) findViewById(R.id.tvPhotoCity);
        etPhotoName = (EditText) findViewById(R.id.etPhotoName);
        etPhotoScenery = (AutoCompleteTextView) findViewById(R.id.etPhotoScenery);
        etPhotoTags = (EditText) findViewById(R.id.etPhotoTags);
    }

    /**
     * Makes the screen display-only: the text fields lose focus so they cannot be typed in, and
     * the delete button, tag hint and change-photo row are hidden.
     */
    private void initData() {
        initTextColor();
        findViewById(R.id.tvTagsHint).setVisibility(View.GONE);
        findViewById(R.id.btnPhotoDelete).setVisibility(View.GONE);
        etPhotoScenery.setFocusable(false);
        etPhotoScenery.setFocusableInTouchMode(false);
        etPhotoTags.setFocusable(false);
        etPhotoTags.setFocusableInTouchMode(false);
        etPhotoName.setFocusable(false);
        tvPhotoTimeHint.setText(R.string.edit_pic_time);
        findViewById(R.id.llChangePhoto).setVisibility(View.GONE);

        // A null photo from the intent, or any other null met while filling, becomes a load-error
        // toast instead of a crash; views set before the failure keep their values.
        try {
            initPhotoInfo(mPhotoOnlinedDataItem);
        } catch (NullPointerException e) {
            ToastUtil.showToast(this, R.string.upload_detial_load_error);
        }
    }

    private void initTextColor() {
        etPhotoName.setTextColor(getResources().getColor(R.color.text_gray));
        tvPhotoType.setTextColor(getResources().getColor(R.color.text_gray));
        tvPhotoCity.setTextColor(getResources().getColor(R.color.text_gray));
        etPhotoScenery.setTextColor(getResources().getColor(R.color.text_gray));
        etPhotoTags.setTextColor(getResources().getColor(R.color.text_gray));
    }

    /**
     * Non-null info decides the shared layout; without it the status reads as not shared and the
     * share section is hidden. This is called at start and again after every edit.
     */
    private void initPhotoInfo(PhotosInfo.Photo photoOnlinedDataItem) {
        etPhotoName.setText(photoOnlinedDataItem.name);
        String showTime = DateUtils.formateTimeYMDOnly(photoOnlinedDataItem.uploadTime);
        tvPhotoTime.setText(showTime);
        if (photoOnlinedDataItem.info != null) {
            cbUploadShare.setChecked(true);
            // Once shared, the share row no longer reacts to taps, so sharing cannot be toggled
            // here.
            llUploadShare.setClickable(false);
            mPhotoInfo = photoOnlinedDataItem.info;
            etPhotoScenery.setText(mPhotoInfo.scenery);
            etPhotoTags.setText(mPhotoInfo.tags);
            etPhotoTags.setFocusable(false);
            etPhotoScenery.setFocusable(false);
            // setText must run after mPhotoInfo is assigned above, because it reads
            // mPhotoInfo.type.
            setText();
            setView();
            showView();
        } else {
            tvPhotoStatus.setText(R.string.upload_detial_status_un_share);
            cbUploadShare.setVisibility(View.INVISIBLE);
            cbUploadShare.setChecked(false);
            llShareContent.setVisibility(View.GONE);
        }
    }

    private void showView() {
        llUploadShare.setBackgroundResource(R.drawable.bg_main_block_top_selector);
        llShareContent.setVisibility(View.VISIBLE);
    }

    /**
     * Maps the status code: "3" shared, "2" under review, "1" not shared; any other value leaves
     * the status text as it was.
     */
    private void setView() {
        cbUploadShare.setVisibility(View.INVISIBLE);
        findViewById(R.id.ivPhotoCityArraw).setVisibility(View.GONE);
        findViewById(R.id.ivPhotoTypeArraw).setVisibility(View.GONE);

        if (mPhotoOnlinedDataItem.status.equals("3")) {
            tvPhotoStatus.setText(R.string.upload_detial_status_shared);
        } else if (mPhotoOnlinedDataItem.status.equals("2")) {
            tvPhotoStatus.setText(R.string.upload_detial_status_reviewing);
        } else if (mPhotoOnlinedDataItem.status.equals("1")) {
            tvPhotoStatus.setText(R.string.upload_detial_status_un_share);
        }
    }

    private void setText() {
        // Unknown type ids yield an empty label, as getTypeNameById returns "" when nothing
        // matches.
        tvPhotoType.setText(getTypeNameById(getType(), mPhotoInfo.type));
        tvPhotoCity.setText("");
    }

    @Override
    public void getExtra() {
        super.getExtra();
        // Yields null when the extra is missing, which initData then reports with a toast.
        mPhotoOnlinedDataItem = (PhotosInfo.Photo) getIntent().getSerializableExtra("PhotosInfo");
    }

    /**
     * Linear search that returns the name of the first entry whose id equals typeId, or "" if none
     * does.
     */
    private String getTypeNameById(List<PhotoUploadType> mList, String typeId) {
        for (int i = 0; i < mList.size(); i++) {
            if (typeId.equals(mList.get(i).id))
                return mList.get(i).name;
        }
        return "";
    }

    /**
     * Builds id and name pairs from six resource strings ordered other, scenery, building, human,
     * food, hotel. For i from 0 to 4 the id is i+1 with the name at i+1, so "1" is scenery and "5"
     * is hotel. The last pass, i=5, wraps to id "0" with the first name, "other". The list order
     * is therefore ids 1 to 5, then 0.
     */
    private List<PhotoUploadType> getType() {
        List<String> mList = new ArrayList<String>();
        List<PhotoUploadType> mTypeList = new ArrayList<PhotoUploadType>();
        mList.add(getResources().getString(R.string.upload_type_other));
        mList.add(getResources().getString(R.string.upload_type_scenery));
        mList.add(getResources().getString(R.string.upload_type_building));
        mList.add(getResources().getString(R.string.upload_type_human));
        mList.add(getResources().getString(R.string.upload_type_food));
        mList.add(getResources().getString(R.string.upload_type_hotel));
        for (int i = 0; i < mList.size(); i++) {
            PhotoUploadType mType = new PhotoUploadType();
            if (i == (mList.size() - 1)) {
                mType.id = 0 + "";
                mType.name = mList.get(0);
            } else {
                mType.id = (i + 1) + "";
                mType.name = mList.get(i + 1);
            }
            mTypeList.add(mType);
        }
        return mTypeList;
    }

    @Override
    public void setListener() {
    }

    @Override
    public void initTitleBar(BaseTitleBar mTitleBar) {
        mTitleBar.setTitleText("图片详情");
        mTitleBar.setRightText("编辑");
        // Request code 12 here is the one onActivityResult checks, and TYPE "2" is passed to the
        // upload screen with the current photo.
        mTitleBar.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("PhotosInfo", mPhotoOnlinedDataItem);
                bundle.putString("TYPE", "2");
                LaunchUtil.launchActivity(PhotosDetailActivity.this, PhotosUploadActivity.class, bundle, 12);
            }
        });
        // Returns the current photo, including any edit made meanwhile, so the caller can refresh
        // its copy.
        mTitleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("new_photo_info", mPhotoOnlinedDataItem);
                setResult(12, intent);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result, for example when the editor is left without a result, keeps the photo
        // shown. The field is replaced before the views are refilled.
        if (requestCode == 12) {
            if (data != null) {
                // initPhotoInfo needs a non-null photo here; unlike the call in initData, this one
                // is not wrapped in a NullPointerException catch.
                PhotosInfo.Photo photo = (PhotosInfo.Photo) data.getSerializableExtra("new_photo_info");
                mPhotoOnlinedDataItem = photo;
                initPhotoInfo(photo);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_uploadphoto_new;
    }

    /**
     * The back key does the same as the title bar's left button; returning true stops the default
     * back handling in super.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("new_photo_info", mPhotoOnlinedDataItem);
            setResult(12, intent);
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

}
