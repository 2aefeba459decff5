/*
 * Shows the details of one online photo that arrives in the launching Intent, with every field
 * read-only, and offers an edit button that opens PhotoUploadActivity. showItem renders the photo:
 * name and upload time always, and the share block (type, city, scenery, tags, status) only when
 * the photo carries share info. onActivityResult takes the edit screen's outcome. Result 12 swaps
 * in the edited photo, redraws it and sets updated. Result 11 is passed on to the caller before
 * finishing. Both back paths hand the edited photo back as result 12 only when updated is set.
 */
package com.pelrirex.xunjia.common.mine.photoupload;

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
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ContactsStore;
import com.pelrirex.xunjia.common.frame.utils.DateUtils;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.mine.photoupload.entites.PhotoUploadType;
import com.pelrirex.xunjia.common.mine.photoupload.entites.PhotosOnlineDataItem;
import com.pelrirex.xunjia.common.mine.photoupload.entites.PhotosOnlineDataItemCnCnInfo;

import java.util.ArrayList;
import java.util.List;

public class PhotosLoadOnlinePhotosDetialActivity extends BaseActivity
		implements View.OnClickListener {

	private LinearLayout alertLayout;
	private TextView titleText, titleRightButton, statusText;
	private CheckBox shareCheckBox;

	private LinearLayout uploadShareLayout, shareContentLayout;
	private TextView timeHintText, modifiedText, typeText, cityText;
	private EditText nameEdit, tagsEdit;
	private AutoCompleteTextView sceneryEdit;

	/**
	 * Photo on screen; onActivityResult replaces it with the edited copy, and it is what both back
	 * paths return.
	 */
	private PhotosOnlineDataItem photoItem;
	/**
	 * Share info of the current photo, assigned only when the photo has info; fillTypeAndCity
	 * reads its type and city ids.
	 */
	private PhotosOnlineDataItemCnCnInfo cnCnInfo;

	/**
	 * Set once an edit result 12 arrives. It decides whether leaving the screen returns result 12
	 * with the photo or no result at all.
	 */
	private boolean updated;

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
	 * The photo travels as a Serializable extra under "photo_online_item", the key initParams
	 * reads back.
	 */
	public static Intent createIntent(Context context, PhotosOnlineDataItem data) {
		Intent intent = new Intent(context, PhotosLoadOnlinePhotosDetialActivity.class);
		intent.putExtra("photo_online_item", data);
		return intent;
	}

	// Types get ids "1".."5" in resource order, with "other" moved last as id "0"
	private List<PhotoUploadType> buildTypeList() {
		List<String> temp = new ArrayList<String>();
		List<PhotoUploadType> result = new ArrayList<PhotoUploadType>();
		temp.add(getResources().getString(R.string.upload_type_other));
		temp.add(getResources().getString(R.string.upload_type_scenery));
		temp.add(getResources().getString(R.string.upload_type_building));
		temp.add(getResources().getString(R.string.upload_type_human));
		temp.add(getResources().getString(R.string.upload_type_food));
		temp.add(getResources().getString(R.string.upload_type_hotel));
		for (int i = 0; i < temp.size(); i++) {
			PhotoUploadType type = new PhotoUploadType();
			// For i = 0..4 the entry takes id i+1 and the name temp[i+1], so i = 0 gives "1" with
			// the scenery name. The last pass, i = 5, gives "0" with temp[0], the "other" name.
			if (i == temp.size() - 1) {
				type.id = "0";
				type.name = temp.get(0);
			} else {
				type.id = (i + 1) + "";
				type.name = temp.get(i + 1);
			}
			result.add(type);
		}
		return result;
	}

	/**
	 * Linear search by id that returns an empty string when nothing matches. typeId must not be
	 * null, since equals is called on it.
	 */
	private String findTypeName(List<PhotoUploadType> list, String typeId) {
		String result = "";
		for (int i = 0; i < list.size(); i++) {
			if (typeId.equals(list.get(i).id)) {
				result = list.get(i).name;
				break;
			}
		}
		return result;
	}

	private void setTextGray() {
		nameEdit.setTextColor(getResources().getColor(R.color.text_gray));
		typeText.setTextColor(getResources().getColor(R.color.text_gray));
		cityText.setTextColor(getResources().getColor(R.color.text_gray));
		sceneryEdit.setTextColor(getResources().getColor(R.color.text_gray));
		tagsEdit.setTextColor(getResources().getColor(R.color.text_gray));
	}

	/**
	 * fillStatus reads the photoItem field rather than this parameter. Both callers pass
	 * photoItem, so the two agree.
	 */
	private void showItem(PhotosOnlineDataItem mPhotoItem) {
		nameEdit.setText(mPhotoItem.name);
		String uploadTime = DateUtils.formatDate(mPhotoItem.uploadTime);
		modifiedText.setText(uploadTime);

		// Share info present means the photo was submitted for sharing: the share block is shown
		// and locked. Without it, the photo is labelled unshared and the share content is hidden.
		if (mPhotoItem.info != null) {
			shareCheckBox.setChecked(true);
			uploadShareLayout.setClickable(false);
			cnCnInfo = mPhotoItem.info;

			sceneryEdit.setText(cnCnInfo.scenery);
			tagsEdit.setText(cnCnInfo.tags);
			tagsEdit.setFocusable(false);
			sceneryEdit.setFocusable(false);

			// fillStatus dereferences photoItem.status. On the first display, a
			// NullPointerException from it is turned into an error toast by initData's catch.
			fillTypeAndCity();
			fillStatus();
			showShareBlock();

		} else {
			statusText.setText(R.string.upload_detial_status_un_share);
			shareCheckBox.setVisibility(View.INVISIBLE);
			shareCheckBox.setChecked(false);
			shareContentLayout.setVisibility(View.GONE);
		}
	}

	private void initTitle() {
		titleText.setText(R.string.upload_detial_title);
		titleRightButton.setVisibility(View.VISIBLE);
		titleRightButton.setText(R.string.upload_detial_edit);
		titleRightButton.setOnClickListener(this);
	}

	private void showShareBlock() {
		uploadShareLayout
				.setBackgroundResource(R.drawable.bg_main_block_top_selector);
		shareContentLayout.setVisibility(View.VISIBLE);
	}

	private void fillTypeAndCity() {

		// The type id is matched against the rebuilt type list, so an unknown id leaves the type
		// text empty.
		String type = findTypeName(buildTypeList(), cnCnInfo.type);
		typeText.setText(type);

		// Translates the stored city id into a display name through ContactsStore.
		String city = ContactsStore.getInstance(this).getCityName(cnCnInfo.city);
		cityText.setText(city);
	}

	/**
	 * Hides the share checkbox and both picker arrows, because nothing here can be changed. Status
	 * "3", "2" and "1" map to shared, reviewing and unshared; any other value leaves the status
	 * text as it was.
	 */
	private void fillStatus() {
		AppUtils.logDebug(PhotosLoadOnlinePhotosDetialActivity.class.getSimpleName(),
				"setView = " + photoItem.status);

		shareCheckBox.setVisibility(View.INVISIBLE);
		findViewById(R.id.ivPhotoCityArraw).setVisibility(View.GONE);
		findViewById(R.id.ivPhotoTypeArraw).setVisibility(View.GONE);

		if (photoItem.status.equals("3")) {
			statusText.setText(R.string.upload_detial_status_shared);
		} else if (photoItem.status.equals("2")) {
			statusText.setText(R.string.upload_detial_status_reviewing);
		} else if (photoItem.status.equals("1")) {
			statusText.setText(R.string.upload_detial_status_un_share);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		AppUtils.logDebug(PhotosLoadOnlinePhotosDetialActivity.class.getSimpleName(), "keyCode");
		boolean result = false;
		// The back key takes the same path as the ivBack button in onClick, so both exits return
		// the same result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (updated) {
				Intent data = new Intent();
				data.putExtra("new_photo_info", photoItem);
				// Result code 12 with "new_photo_info" is what the full-screen photo activity
				// reads to update its cached list.
				setResult(12, data);
			}
			AppUtils.finishActivity(PhotosLoadOnlinePhotosDetialActivity.this);
			result = true;
		} else
			result = super.onKeyUp(keyCode, event);

		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 12 means the edit screen saved changes, and its extra carries the new photo. With no
		// extra, only the toast and the updated flag take effect.
		if (resultCode == 12) {
			ToastUtils2.showSuccess(this, R.string.edit_succeed, alertLayout);
			updated = true;
			if (data != null) {
				photoItem = (PhotosOnlineDataItem) data
						.getSerializableExtra("new_photo_info");
				showItem(photoItem);
			}
		} else if (resultCode == 11) {
			setResult(11);
			AppUtils.finishActivity(PhotosLoadOnlinePhotosDetialActivity.this);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			if (updated) {
				Intent backData = new Intent();
				backData.putExtra("new_photo_info", photoItem);
				setResult(12, backData);
			}
			AppUtils.finishActivity(PhotosLoadOnlinePhotosDetialActivity.this);
			break;
		case R.id.btnTitleRight:
			// Opens the edit screen with request code 0; what it returns arrives in
			// onActivityResult.
			Intent intent = PhotoUploadActivity.createEditIntent(this, photoItem, "2");
			AppUtils.startActivityForResult(this, intent, 0);
			break;
		}

	}

	@Override
	public void initParams() {
		// Reads the photo that createIntent stored; it is null when the extra is absent.
		photoItem = (PhotosOnlineDataItem) getIntent().getSerializableExtra("photo_online_item");
	}

	@Override
	public void initViews() {
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);
		titleText = (TextView) findViewById(R.id.tvTitle);
		titleRightButton = (TextView) findViewById(R.id.btnTitleRight);
		shareCheckBox = (CheckBox) findViewById(R.id.cbUploadShare);
		uploadShareLayout = (LinearLayout) findViewById(R.id.llUploadShare);
		shareContentLayout = (LinearLayout) findViewById(R.id.llShareContent);
		timeHintText = (TextView) findViewById(R.id.tvPhotoTimeHint);
		modifiedText = (TextView) findViewById(R.id.tvPhotoDataModified);
		statusText = (TextView) findViewById(R.id.tvPhotoStatus);
		typeText = (TextView) findViewById(R.id.tvPhotoType);
		cityText = (TextView) findViewById(R.id.tvPhotoCity);
		nameEdit = (EditText) findViewById(R.id.etPhotoName);
		sceneryEdit = (AutoCompleteTextView) findViewById(R.id.etPhotoScenery);
		tagsEdit = (EditText) findViewById(R.id.etPhotoTags);
	}

	/**
	 * Locks every field against focus so the screen stays read-only, and hides the delete,
	 * change-photo and tag-hint controls that the shared upload layout also contains.
	 */
	@Override
	public void initData() {
		updated = false;
		initTitle();
		setTextGray();
		findViewById(R.id.tvTagsHint).setVisibility(View.GONE);
		findViewById(R.id.btnPhotoDelete).setVisibility(View.GONE);
		sceneryEdit.setFocusable(false);
		sceneryEdit.setFocusableInTouchMode(false);
		tagsEdit.setFocusable(false);
		tagsEdit.setFocusableInTouchMode(false);
		nameEdit.setFocusable(false);
		timeHintText.setText(R.string.edit_pic_time);
		findViewById(R.id.llChangePhoto).setVisibility(View.GONE);
		// A missing photo or a null field in it throws NullPointerException inside showItem; the
		// catch shows a load-error toast instead of crashing.
		try {
			showItem(photoItem);
		} catch (NullPointerException e) {
			ToastUtils2.showError(this, R.string.upload_detial_load_error,
					alertLayout);
		}
	}

	@Override
	public void initListeners() {
		// Only the back button is wired here; initTitle wires the edit button.
		findViewById(R.id.ivBack).setOnClickListener(this);
	}
}
