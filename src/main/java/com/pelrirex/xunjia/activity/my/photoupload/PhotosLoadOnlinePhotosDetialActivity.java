/*
 * Shows one uploaded online photo's details as read-only and passes edits or a deletion back to
 * the screen that opened it. readIntentExtras reads the item from a serializable extra, findViews
 * and initViews wire up the layout, and showItem fills the fields in one of two ways depending on
 * whether the item carries share info. The edit button opens PhotoUploadActivity for a result.
 * Result code 12 replaces the held item and sets modified, while code 11 is forwarded to the
 * opener and the screen closes. When the user leaves by the back key or the back icon, a modified
 * item is returned with code 12 under the key the opener reads.
 */
package com.pelrirex.xunjia.activity.my.photoupload;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.model.photos.PhotosOnlineDataItem;
import com.pelrirex.xunjia.model.photos.PhotosOnlineDataItemCnCnInfo;
import com.pelrirex.xunjia.model.photos.PhotoType;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.DateUtil;
import com.pelrirex.xunjia.util.MessageDao;
import com.xinxin.tool.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class PhotosLoadOnlinePhotosDetialActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The item on screen. It is replaced after a successful edit and returned to the caller under
	 * "new_photo_info" when modified is set.
	 */
	private PhotosOnlineDataItem photoItem;
	/**
	 * The item's share details. It is assigned only in showItem, when the item's info is non-null,
	 * and bindTypeAndCity reads it after that.
	 */
	private PhotosOnlineDataItemCnCnInfo photoInfo;
	private EditText nameInput, tagsInput;
	private TextView titleView, editButton, modifiedView, timeHintView, statusView, typeView, cityView;
	private CheckBox shareCheckBox;
	private LinearLayout alertLayout, shareLayout, shareContentLayout;
	/**
	 * Set once an edit result arrives; it decides whether leaving the screen reports code 12 with
	 * the updated item.
	 */
	private boolean modified;
	private AutoCompleteTextView sceneryInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_uploadphoto);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onPageStart(this, "PhotosLoadOnlinePhotosDetialActivity");
		Analytics.onEventBegin(this, "XPhoto", "照片信息");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onEventEnd(this, "XPhoto", "照片信息");
		Analytics.onPageEnd(this, "PhotosLoadOnlinePhotosDetialActivity");
	}

	/**
	 * The item must be serializable, because readIntentExtras reads it back with
	 * getSerializableExtra under the same key.
	 */
	public static Intent createIntent(Context context, PhotosOnlineDataItem photoItem) {
		Intent i = new Intent(context, PhotosLoadOnlinePhotosDetialActivity.class);
		i.putExtra("photo_online_item", photoItem);
		return i;
	}

	/**
	 * Maps type ids to localized names, with id "0" reserved for the first string. Tracing the six
	 * strings: passes i=0 to 4 give ids "1" to "5" with the names at indices 1 to 5 (scenery,
	 * building, human, food, hotel). The last pass, i=5, gives id "0" with the name at index 0
	 * (other), so "other" ends the list.
	 */
	private List<PhotoType> buildTypeList() {
		List<String> typeNameHardCode = new ArrayList<String>();
		List<PhotoType> typeList = new ArrayList<PhotoType>();
		typeNameHardCode.add(getResources().getString(R.string.upload_type_other));
		typeNameHardCode.add(getResources().getString(R.string.upload_type_scenery));
		typeNameHardCode.add(getResources().getString(R.string.upload_type_building));
		typeNameHardCode.add(getResources().getString(R.string.upload_type_human));
		typeNameHardCode.add(getResources().getString(R.string.upload_type_food));
		typeNameHardCode.add(getResources().getString(R.string.upload_type_hotel));
		for (int i = 0; i < typeNameHardCode.size(); i++) {
			PhotoType typeItem = new PhotoType();
			if (i == typeNameHardCode.size() - 1) {
				typeItem.typeId = "0";
				typeItem.typeName = typeNameHardCode.get(0);
			} else {
				typeItem.typeId = i + 1 + "";
				typeItem.typeName = typeNameHardCode.get(i + 1);
			}
			typeList.add(typeItem);
		}
		return typeList;
	}

	/**
	 * A linear search by id that returns an empty string when nothing matches, so an unknown id
	 * shows a blank type. typeId must be non-null, because equals is called on it.
	 */
	private String findTypeName(List<PhotoType> typeList, String typeId) {
		String typeName = "";
		for (int i = 0; i < typeList.size(); i++) {
			if (typeId.equals(typeList.get(i).typeId)) {
				typeName = typeList.get(i).typeName;
				break;
			}
		}
		return typeName;
	}

	private void setTextColors() {
		nameInput.setTextColor(getResources().getColor(R.color.text_gray));
		typeView.setTextColor(getResources().getColor(R.color.text_gray));
		cityView.setTextColor(getResources().getColor(R.color.text_gray));
		sceneryInput.setTextColor(getResources().getColor(R.color.text_gray));
		tagsInput.setTextColor(getResources().getColor(R.color.text_gray));
	}

	/**
	 * Fills the screen from an item. With share info, the fields are filled and locked, the share
	 * row stops responding to clicks, and type, city and status are shown. Without share info, the
	 * status reads unshared and the whole share section is hidden.
	 */
	private void showItem(PhotosOnlineDataItem photoItem2) {
		nameInput.setText(photoItem2.name);
		String date = DateUtil.formatTime(photoItem2.uploadTime);
		modifiedView.setText(date);
		if (photoItem2.info != null) {
			shareCheckBox.setChecked(true);
			shareLayout.setClickable(false);
			photoInfo = photoItem2.info;
			sceneryInput.setText(photoInfo.scenery);
			tagsInput.setText(photoInfo.tags);
			// Kept unfocusable so the details stay read-only; changes go only through the edit
			// button.
			tagsInput.setFocusable(false);
			sceneryInput.setFocusable(false);
			bindTypeAndCity();
			// updateStatusText reads the photoItem field, not the argument. Both callers pass that
			// field, so the two always match.
			updateStatusText();
			showShareBlock();
		} else {
			statusView.setText(R.string.upload_detial_status_un_share);
			shareCheckBox.setVisibility(View.INVISIBLE);
			shareCheckBox.setChecked(false);
			shareContentLayout.setVisibility(View.GONE);
		}
	}

	private void setupTitleBar() {
		titleView.setText(R.string.upload_detial_title);
		editButton.setVisibility(View.VISIBLE);
		editButton.setText(R.string.upload_detial_edit);
		editButton.setOnClickListener(this);
	}

	private void showShareBlock() {
		shareLayout.setBackgroundResource(R.drawable.bg_main_block_top_selector);
		shareContentLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * The type name comes from the local table built above, and the city name from a MessageDao
	 * lookup by the stored city value.
	 */
	private void bindTypeAndCity() {
		List<PhotoType> typeList = buildTypeList();
		String typeName = findTypeName(typeList, photoInfo.type);
		typeView.setText(typeName);
		MessageDao dataService = MessageDao.getInstance(this);
		String city_name = dataService.getCityName(photoInfo.city);
		cityView.setText(city_name);
	}

	/**
	 * Status "3" shows shared, "2" reviewing and "1" unshared; any other value leaves the status
	 * text as it was. The arrows beside city and type are hidden because those fields cannot be
	 * changed here.
	 */
	private void updateStatusText() {
		AppUtils.log("PhotosLoadOnlinePhotosDetialActivity", "setView = " + photoItem.status);
		shareCheckBox.setVisibility(View.INVISIBLE);
		findViewById(R.id.ivPhotoCityArraw).setVisibility(View.GONE);
		findViewById(R.id.ivPhotoTypeArraw).setVisibility(View.GONE);
		if (photoItem.status.equals("3")) {
			statusView.setText(R.string.upload_detial_status_shared);
		} else if (photoItem.status.equals("2")) {
			statusView.setText(R.string.upload_detial_status_reviewing);
		} else if (photoItem.status.equals("1")) {
			statusView.setText(R.string.upload_detial_status_un_share);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		AppUtils.log("PhotosLoadOnlinePhotosDetialActivity", "keyCode");
		// 4 is KeyEvent.KEYCODE_BACK. The key is consumed here so the edit result is set before
		// the screen finishes.
		if (keyCode == 4) {
			if (modified) {
				Intent resultData = new Intent();
				resultData.putExtra("new_photo_info", photoItem);
				this.setResult(12, resultData);
			}
			AppUtils.finishActivity(this);
			return true;
		} else
			return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 12 carries the edited item under "new_photo_info". Code 11 means the photo was
		// deleted and is passed on so the opener can drop it from its list.
		if (resultCode == 12) {
			// 编辑成功
			AlertUtil.showSuccess(this, R.string.edit_succeed, alertLayout);
			modified = true;
			if (data != null) {
				// Replacing the field before calling showItem keeps updateStatusText, which reads
				// the field, in step with the new data.
				photoItem = (PhotosOnlineDataItem) data.getSerializableExtra("new_photo_info");
				showItem(photoItem);
			}
		} else if (resultCode == 11) {
			// 删除成功
			setResult(11);
			AppUtils.finishActivity(this);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ivBack:
			if (modified) {
				Intent resultData = new Intent();
				resultData.putExtra("new_photo_info", photoItem);
				this.setResult(12, resultData);
			}
			AppUtils.finishActivity(this);
			break;

		case R.id.btnTitleRight:
			// Opens the editor in mode "2" with request code 0. Its outcome comes back through
			// onActivityResult, which checks only the result code, not the request code.
			AppUtils.startForResult(this, PhotoUploadActivity.createIntent(this, photoItem, "2"), 0);
			break;
		}
	}

	@Override
	public void readIntentExtras() {
		// getSerializableExtra returns null when the extra is missing. showItem then throws a
		// NullPointerException, which initViews catches.
		photoItem = (PhotosOnlineDataItem) getIntent().getSerializableExtra("photo_online_item");
	}

	@Override
	public void findViews() {
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);

		titleView = (TextView) findViewById(R.id.tvTitle);
		editButton = (TextView) findViewById(R.id.btnTitleRight);
		shareCheckBox = (CheckBox) findViewById(R.id.cbUploadShare);
		shareLayout = (LinearLayout) findViewById(R.id.llUploadShare);
		shareContentLayout = (LinearLayout) findViewById(R.id.llShareContent);
		timeHintView = (TextView) findViewById(R.id.tvPhotoTimeHint);
		modifiedView = (TextView) findViewById(R.id.tvPhotoDataModified);
		statusView = (TextView) findViewById(R.id.tvPhotoStatus);
		typeView = (TextView) findViewById(R.id.tvPhotoType);
		cityView = (TextView) findViewById(R.id.tvPhotoCity);
		nameInput = (EditText) findViewById(R.id.etPhotoName);
		sceneryInput = (AutoCompleteTextView) findViewById(R.id.etPhotoScenery);
		tagsInput = (EditText) findViewById(R.id.etPhotoTags);
	}

	@Override
	public void initViews() {
		modified = false;
		setupTitleBar();
		setTextColors();
		findViewById(R.id.tvTagsHint).setVisibility(View.GONE);
		findViewById(R.id.btnPhotoDelete).setVisibility(View.GONE);
		sceneryInput.setFocusable(false);
		sceneryInput.setFocusableInTouchMode(false);
		tagsInput.setFocusable(false);
		tagsInput.setFocusableInTouchMode(false);
		nameInput.setFocusable(false);
		timeHintView.setText(R.string.edit_pic_time);
		// 这里我们需要彻底关闭换图功能
		findViewById(R.id.llChangePhoto).setVisibility(View.GONE);
		// A missing item makes showItem throw a NullPointerException, which is turned into an
		// on-screen load error instead of a crash.
		try {
			showItem(photoItem);
		} catch (NullPointerException e) {
			AlertUtil.showError(this, R.string.upload_detial_load_error, alertLayout);
		}
	}

	@Override
	public void setListeners() {
		findViewById(R.id.ivBack).setOnClickListener(this);
	}
}
