/*
 * Drives a single screen that either uploads a local photo (type "1") or edits or deletes an
 * already uploaded one (type "2"), chosen by the "type" extra. initParams reads the intent extras,
 * initViews binds the widgets, initData fills them from the photo and builds the confirm dialogs,
 * and initListeners wires clicks according to the mode and the online item's status. Pressing the
 * title button validates the form into the shared fields photoName, photoType, cityId, scenery and
 * tags, then a confirm dialog triggers a multipart upload through FileUploader or a form post
 * through LoadingDialog. Each outcome ends the activity with its own result code: 11 delete, 12
 * edit, 13 upload, 15 cancel.
 */
package com.pelrirex.xunjia.common.mine.photoupload;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.http.FileUploader;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.city.SelectCityActivty;
import com.pelrirex.xunjia.common.frame.ui.dialog.FilterDialog;
import com.pelrirex.xunjia.common.frame.ui.entities.HotelCityInfo;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog2;
import com.pelrirex.xunjia.common.frame.utils.ContactsStore;
import com.pelrirex.xunjia.common.frame.utils.DateUtils;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.mine.photoupload.entites.PhotoItem;
import com.pelrirex.xunjia.common.mine.photoupload.entites.PhotoUpload;
import com.pelrirex.xunjia.common.mine.photoupload.entites.PhotoUploadType;
import com.pelrirex.xunjia.common.mine.photoupload.entites.PhotosOnlineData;
import com.pelrirex.xunjia.common.mine.photoupload.entites.PhotosOnlineDataItem;
import com.pelrirex.xunjia.common.mine.photoupload.entites.PhotosOnlineDataItemCnCnInfo;
import com.pelrirex.xunjia.common.mine.photoupload.entites.PhotosSceneryCityInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Form values live in fields rather than being read from the widgets at request time. photoType
 * and cityId are set by the type dialog, the city picker, the GPS lookup or the edit data, while
 * the text fields are copied in only when the title button is pressed.
 */
public class PhotoUploadActivity extends BaseActivity implements View.OnClickListener {
	private PhotosOnlineDataItemCnCnInfo photoInfo;
	private PhotoItem photoItem;

	private List<PhotoUploadType> photoTypes;

	private LoadingDialog loadingDialog;
	private FileUploader uploader;
	private Dialog successDialog;
	private ConfirmDialog2 dialogBuilder;
	private Dialog typeDialog, exitDialog, deleteDialog,
			submitDialog, editDialog;
	private PhotosOnlineDataItem onlineItem;

	// params
	private String photoName, photoType, cityId, scenery, tags;
	private String type;

	// view and layout
	private LinearLayout alertLayout, shareLayout, shareContentLayout,
			typeLayout, cityLayout;
	private RelativeLayout progressLayout;
	private TextView titleView, statusView, rightButton, progressView;
	private TextView modifiedDateView, typeView, cityView, timeHintView;
	private EditText nameEdit, tagsEdit;
	private AutoCompleteTextView sceneryEdit;
	private CheckBox shareCheckBox;
	private ImageView photoThumbnail;
	private PhotosOnlineData uploadData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate runs, so any widget lookup done during the base
		// class's creation already finds the views.
		setContentView(R.layout.activity_uploadphoto);
		super.onCreate(savedInstanceState);
		Analytics.onEventStart(this, "XPhoto", "\u4e0a\u4f20");
	}
	
	/**
	 * Preselects type id "1", which buildPhotoTypes maps to the upload_type_scenery name. It then
	 * tries to prefill the city and scenery suggestions from the photo's EXIF position; photoTypes
	 * must already be built here.
	 */
	private void initDefaultType() {
		typeView.setText(findTypeName(photoTypes, "1"));
		typeView.setTextColor(getResources().getColor(R.color.text_black));
		photoType = "1";
		loadSceneryByGps();
	}

	/**
	 * Reads the four EXIF GPS tags of the local file and turns each coordinate and its reference
	 * into a float via AppUtils. The server lookup is posted only when both values are non-zero,
	 * so a photo without GPS data, or one lying exactly on the equator or the prime meridian, gets
	 * no prefill. An unreadable file is logged and ignored. The parameter keys are sent exactly as
	 * written here.
	 */
	private void loadSceneryByGps() {
		try {
			ExifInterface exifInterface = new ExifInterface(photoItem.path);
			String latitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
			String longitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
			String latitude_ref = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
			String longitude_ref = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);

			float latitude_f = AppUtils.parseGpsCoordinate(latitude, latitude_ref);
			float longitude_f = AppUtils.parseGpsCoordinate(longitude, longitude_ref);
			AppUtils.log("PhotoUploadActivity", "TAG_GPS_LATITUDE = " + latitude_f);
			AppUtils.log("PhotoUploadActivity", "TAG_GPS_LONGITUDE = " + longitude_f);
			
			if (latitude_f != 0 && longitude_f != 0) {
				Map<String, String> addParams = new HashMap<String, String>();
				addParams.put("latitude", "" + latitude_f);
				addParams.put("lontitude", "" + longitude_f);
				loadingDialog = new LoadingDialog(this, getResources().getString(R.string.upload_init_photo_city_scenery).toString());
				loadingDialog.setAlertView(alertLayout);
				loadingDialog.post(ApiUrls.baseUrl + ApiUrls.photoSceneryCity, addParams, sceneryCallback, true, false);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the intent for upload mode; the "photo_item" and "type" keys must match what
	 * initParams reads. The factory does not check the type value, so callers pass "1" for this
	 * screen to behave as an upload.
	 */
	public static Intent createUploadIntent(Context context, PhotoItem photoItem, String type) {
		Intent intent = new Intent(context, PhotoUploadActivity.class);
		intent.putExtra("photo_item", photoItem);
		intent.putExtra("type", type);
		return intent;
	}

	/**
	 * Builds the intent for edit mode; callers pass "2", and the online item must be non-null
	 * because edit-mode code reads its id and status without checks.
	 */
	public static Intent createEditIntent(Context context, PhotosOnlineDataItem onlineItem, String type) {
		Intent intent = new Intent(context, PhotoUploadActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("photo_online_item", onlineItem);
		return intent;
	}

    @Override
    protected void onResume() {
        super.onResume();

        Analytics.onPageStart(this, "PhotoUploadActivity");
    }
    
	@Override
	protected void onPause() {
		super.onPause();
        Analytics.onPageEnd(this, "PhotoUploadActivity");
		// Closes the type picker so it does not stay attached to a window that is going to the
		// background.
		dismissTypeDialog();
	}

	private void dismissTypeDialog() {
		if (typeDialog != null) {
			typeDialog.dismiss();
			typeDialog.cancel();
		}
	}

	/**
	 * Creates the shared ConfirmDialog2 builder and the four confirm dialogs once. The type and
	 * share state are read when a dialog is confirmed, not when it is created. The exit dialog
	 * sets result 15 before finishing, which callers can tell apart from the 11, 12 and 13
	 * results.
	 */
	private void initDialogs() {
		typeDialog = createTypeDialog();
		dialogBuilder = new ConfirmDialog2(this);

		String hint = getCancelText();
		exitDialog = dialogBuilder.create(hint.toString(),
				new ConfirmDialog2.ConfirmListener() {
					@Override
					public void onCancel() {}
					@Override
					public void onConfirm() {
						setResult(15);
						AppUtils.finishActivity(PhotoUploadActivity.this);
					}
				});

		submitDialog = dialogBuilder.create(getResources()
				.getString(R.string.upload_dlg_hint).toString(),
				new ConfirmDialog2.ConfirmListener() {
					@Override
					public void onCancel() {}
					@Override
					public void onConfirm() {
						uploadPhoto(shareCheckBox.isChecked());
					}
				});

		editDialog = dialogBuilder.create(getResources()
				.getString(R.string.edit_dlg_hint).toString(),
				new ConfirmDialog2.ConfirmListener() {
					@Override
					public void onCancel() {}
					@Override
					public void onConfirm() {
						// An item with status "3" is always re-sent as not shared, so editPhoto
						// posts only the name and the locked share fields are never resubmitted.
						if (onlineItem.status.equals("3")) {
							editPhoto(false);
						} else {
							editPhoto(shareCheckBox.isChecked());
						}
					}
				});

		deleteDialog = dialogBuilder.create(getResources()
				.getString(R.string.upload_detial_delete_warn).toString(),
				new ConfirmDialog2.ConfirmListener() {
					@Override
					public void onCancel() {}
					@Override
					public void onConfirm() {
						deletePhoto();
					}
				});
	}

	/**
	 * Any type other than "2", including upload mode, gets the upload wording.
	 */
	private String getCancelText() {
		return type.equals("2") ? getResources().getString(R.string.edit_canel)
				: getResources().getString(R.string.upload_canel);
	}

	/**
	 * Rebuilds photoTypes and refreshes the top part of the form for the current mode; it is
	 * called again after the photo is changed through the bucket picker. In edit mode a non-null
	 * info block is treated as shared: it ticks the checkbox, fills the text fields and copies the
	 * old values into the request fields. Resubmitting without touching anything therefore sends
	 * the previous type, city, scenery and tags. The share section's visibility is finally synced
	 * to the checkbox.
	 */
	private void bindPhotoData() {
		photoTypes = buildPhotoTypes();
		if (type.equals("1")) {
			findViewById(R.id.btnPhotoDelete).setVisibility(View.GONE);
			loadThumbnail(photoItem.id);
			setUploadTime(photoItem.bucketName, photoItem.date_add);
		} else if (type.equals("2")) {
			findViewById(R.id.btnPhotoDelete).setVisibility(View.VISIBLE);
			findViewById(R.id.llChangePhoto).setVisibility(View.GONE);

			timeHintView.setText(R.string.edit_pic_time);
			nameEdit.setText(onlineItem.name);
			String time = DateUtils.formatTime(onlineItem.uploadTime);
			modifiedDateView.setText(time);

			if (onlineItem.info != null) { // is shared
				shareCheckBox.setChecked(true);
				photoInfo = onlineItem.info;
				sceneryEdit.setText(photoInfo.scenery);
				tagsEdit.setText(photoInfo.tags);
				fillEditInfo();
				fillCityAndType();
				setStatusView();
			} else {
				shareCheckBox.setChecked(false);
			}
		}
		if (shareCheckBox.isChecked()) {
			showShareContent();
		} else {
			hideShareContent();
		}
	}

	/**
	 * Copies the shared info into the same fields the upload and edit requests read, so they hold
	 * valid values even if the user never opens the type dialog or the city picker.
	 */
	private void fillEditInfo() {
		scenery = photoInfo.scenery;
		cityId  = photoInfo.city;
		photoType = photoInfo.type;
		tags = photoInfo.tags;
	}

	/**
	 * Looks up the display names for the stored type id and city id. An unknown type id yields an
	 * empty label, because findTypeName returns "" when nothing matches.
	 */
	private void fillCityAndType() {
		typeView.setText(findTypeName(photoTypes, photoInfo.type));
		typeView.setTextColor(getResources().getColor(R.color.text_black));

		String  city = ContactsStore.getInstance(this).getCityName(photoInfo.city);
		cityView.setText(city);
		cityView.setTextColor(getResources().getColor(R.color.text_black));
	}

	/**
	 * Status "3" hides the share checkbox, makes the scenery and tag fields non-focusable, greys
	 * the values and hides the two arrow icons, so the fields look read-only. Status "2" only
	 * hides the checkbox and shows the reviewing label. Any other status leaves the checkbox
	 * visible and the fields editable.
	 */
	private void setStatusView() {
		AppUtils.log("PhotoUploadActivity", "setView = " + onlineItem.status);
		shareCheckBox.setVisibility(View.VISIBLE);
		if (onlineItem.status.equals("3")) {
			shareCheckBox.setVisibility(View.INVISIBLE);
			statusView.setText(R.string.upload_detial_status_shared);
			sceneryEdit.setFocusable(false);
			sceneryEdit.setFocusableInTouchMode(false);
			tagsEdit.setFocusable(false);
			tagsEdit.setFocusableInTouchMode(false);
			typeView.setTextColor(getResources().getColor(R.color.text_gray));
			cityView.setTextColor(getResources().getColor(R.color.text_gray));
			sceneryEdit.setTextColor(getResources().getColor(R.color.text_gray));
			tagsEdit.setTextColor(getResources().getColor(R.color.text_gray));
			findViewById(R.id.ivPhotoCityArraw).setVisibility(View.GONE);
			findViewById(R.id.ivPhotoTypeArraw).setVisibility(View.GONE);
		} else if (onlineItem.status.equals("2")) {
			shareCheckBox.setVisibility(View.INVISIBLE);
			statusView.setText(R.string.upload_detial_status_reviewing);
		}
	}
	
	/**
	 * The epoch value is turned into a string for DateUtils.formatTime, matching the string
	 * uploadTime used in edit mode.
	 */
	private void setUploadTime(String bucketName, long time) {
		String photoTimeString = DateUtils.formatTime("" + time);
		modifiedDateView.setText(photoTimeString);
		timeHintView.setText(R.string.upload_pic_time);
	}

	/**
	 * Fetches the MediaStore micro thumbnail for the local image id rather than decoding the full
	 * file.
	 */
	private void loadThumbnail(long photoId) {
		Bitmap thumbnail = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), photoId,
				MediaStore.Images.Thumbnails.MICRO_KIND, null);
		photoThumbnail.setImageBitmap(thumbnail);
	}

	/**
	 * Type "1" also strips the button's background and recolors its text; type "2" only changes
	 * the title and label.
	 */
	private void setTitleAndButton() {
		AppUtils.setupDialogBackground((Context) this, findViewById(R.id.rlDlgBg));
		if (type.equals("1")) {
			titleView.setText(R.string.upload_title);
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setText(R.string.upload_title_btn);
			rightButton.setBackgroundDrawable(null);
			rightButton.setTextColor(getResources().getColor(
					R.color.action_button_text));
		} else if (type.equals("2")) {
			titleView.setText(R.string.edit_title);
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setText(R.string.edit_confirm);
		}
	}

	@Override
	public void initParams() {
		Intent intent = getIntent();
		photoItem = (PhotoItem) intent.getSerializableExtra("photo_item");
		onlineItem = (PhotosOnlineDataItem) intent.getSerializableExtra("photo_online_item");
		type = intent.getStringExtra("type");
		AppUtils.log("PhotoUploadActivity", "mType1 = " + type);
	}

	@Override
	public void initViews() {
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);
		titleView = (TextView) findViewById(R.id.tvTitle);
		statusView = (TextView) findViewById(R.id.tvPhotoStatus);
		rightButton = (TextView) findViewById(R.id.btnTitleRight);
		shareCheckBox = (CheckBox) findViewById(R.id.cbUploadShare);
		shareLayout = (LinearLayout) findViewById(R.id.llUploadShare);
		shareContentLayout = (LinearLayout) findViewById(R.id.llShareContent);
		typeLayout = (LinearLayout) findViewById(R.id.llUploadPhotoType);
		cityLayout = (LinearLayout) findViewById(R.id.llUploadPhotoCity);

		photoThumbnail = (ImageView) findViewById(R.id.ivPhoto);
		timeHintView = (TextView) findViewById(R.id.tvPhotoTimeHint);
		modifiedDateView = (TextView) findViewById(R.id.tvPhotoDataModified);
		typeView = (TextView) findViewById(R.id.tvPhotoType);
		cityView = (TextView) findViewById(R.id.tvPhotoCity);

		nameEdit = (EditText) findViewById(R.id.etPhotoName);
		sceneryEdit = (AutoCompleteTextView) findViewById(R.id.etPhotoScenery);
		tagsEdit = (EditText) findViewById(R.id.etPhotoTags);
		progressLayout = (RelativeLayout) findViewById(R.id.rlProgress);
		progressView = (TextView) findViewById(R.id.tvProgress);
	}

	@Override
	public void initData() {
		uploader = new FileUploader(this);
		uploader.setAlertView(alertLayout);
		setTitleAndButton();
		bindPhotoData();
		initDialogs();
		if (type.equals("1")) {
			shareCheckBox.setChecked(true);
			showShareContent();
			initDefaultType();
		}
	}

	@Override
	public void initListeners() {
		rightButton.setOnClickListener(this);
		if (!type.equals("2") || !onlineItem.status.equals("3")) {
			if (onlineItem == null || !onlineItem.status.equals("2")) {
				shareLayout.setOnClickListener(this);
			}
			typeLayout.setOnClickListener(this);
			cityLayout.setOnClickListener(this);
			shareCheckBox.setOnCheckedChangeListener(shareCheckedListener);
		}
		findViewById(R.id.btnChange).setOnClickListener(this);
		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.btnPhotoDelete).setOnClickListener(this);
		// Opens the scenery suggestion list as soon as the field gains focus. The list is empty
		// until the GPS lookup installs an adapter.
		sceneryEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					sceneryEdit.showDropDown();
				}
			}
		});
		sceneryEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap only reopens the suggestions while the field is empty, so typed text is
				// not covered by the dropdown.
				if (TextUtils.isEmpty(sceneryEdit.getText().toString())) {
					sceneryEdit.showDropDown();
				}
			}
		});
	}

	/**
	 * Keeps the share section's visibility in step with the checkbox, whether it is toggled
	 * directly or through the share row's click handler.
	 */
	private CompoundButton.OnCheckedChangeListener shareCheckedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				showShareContent();
			} else {
				hideShareContent();
			}
		}
	};

	private void showShareContent() {
		shareLayout.setBackgroundResource(R.drawable.bg_main_block_top_selector);
		shareContentLayout.setVisibility(View.VISIBLE);
	}

	private void hideShareContent() {
		shareLayout.setBackgroundResource(R.drawable.bg_main_block_homepage);
		shareContentLayout.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		AppUtils.log("PhotoUploadActivity", "keyCode");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitDialog.show();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode rather than requestCode. 1 carries a HotelCityInfo from the city
		// picker, whose zone_id becomes cityId. 2 carries a newly chosen PhotoItem and rebinds the
		// form. 13 is passed straight through to this activity's caller before finishing.
		switch (resultCode) {
			case 1:
				if(data != null){
					HotelCityInfo info = (HotelCityInfo)data.getSerializableExtra("city_info");
					cityId = "" + info.zone_id;
					cityView.setText(info.name);
					cityView.setTextColor(getResources().getColor(R.color.text_black));
				}
				break;
			case 2:
				photoItem = (PhotoItem)data.getSerializableExtra("photo_item");
				bindPhotoData();
				break;
			case 13:
				setResult(resultCode, data);
				finish();
				break;
		}
	}

	/**
	 * Undoes uploadFile: the title button becomes clickable again and the progress text returns to
	 * "0%" for the next try.
	 */
	private void hideProgress() {
		rightButton.setClickable(true);
		if (progressLayout != null) {
			progressLayout.setVisibility(View.GONE);
			progressView.setText("0%");
		}
	}

	@Override
	protected void onDestroy() {
		// Stops any upload that is still running, so its callbacks do not arrive after the screen
		// is gone.
		if (uploader != null) {
			uploader.cancel();
		}
        Analytics.onEventEnd(this, "XPhoto", "\u4e0a\u4f20");
		super.onDestroy();
	}

	/**
	 * Every outcome, success or failure, calls hideProgress, so the title button is re-enabled.
	 * Server codes from -11 to -18 map to specific messages, with -12 and -18 sharing one; any
	 * other code shows the generic upload error.
	 */
	private FileUploader.UploadCallback uploadCallback = new FileUploader.UploadCallback() {

		@Override
		public void responseError(int error_code) {
			AppUtils.log("PhotoUploadActivity", "responseError = " + error_code);
			if (error_code == -11) {
				ToastUtils2.showError(PhotoUploadActivity.this,
						R.string.error_upload_photo_px, alertLayout);
			} else if (error_code == -12 || error_code == -18) {
				ToastUtils2.showError(PhotoUploadActivity.this,
						R.string.error_upload_photo_no_model, alertLayout);
			} else if (error_code == -13) {
				ToastUtils2
						.showError(PhotoUploadActivity.this, R.string.error_upload_photo_has, alertLayout);
			} else if (error_code == -14) {
				ToastUtils2.showError(PhotoUploadActivity.this,
						R.string.error_upload_photo_bucket_full, alertLayout);
			} else if (error_code == -15) {
				ToastUtils2.showError(PhotoUploadActivity.this,
						R.string.error_edit_photo_tag, alertLayout);
			} else if (error_code == -16) {
				ToastUtils2.showError(PhotoUploadActivity.this,
						R.string.error_upload_photo_size, alertLayout);
			} else if (error_code == -17) {
				ToastUtils2.showError(PhotoUploadActivity.this,
						R.string.error_upload_photo_type, alertLayout);
			} else {
				ToastUtils2.showError(PhotoUploadActivity.this,
						R.string.error_upload_photo_other, alertLayout);
			}
			hideProgress();
		}

		@Override
		public void responseSuccessed(String content) {
			AppUtils.log("PhotoUploadActivity", "responseSuccessed = " + content);
			PhotoUpload result = AppUtils.parseJson(content, PhotoUpload.class);
			// Keeps the returned record so finishWithType can hand it back to the caller.
			uploadData = result.data;
			hideProgress();
			showSuccessDialog(shareCheckBox.isChecked());
		}

		@Override
		public void uploadFailed() {
			hideProgress();
			ToastUtils2.showError(PhotoUploadActivity.this, R.string.error_upload_photo_no_model, alertLayout);
		}

		@Override
		public void networkError() {
			hideProgress();
		}

		@Override
		public void progressUpdate(Integer progress) {
			// Shows a percentage below 100, for example 57 becomes "57%". From 100 on, the text
			// switches to upload_system_hint while the request is still waiting for its response.
			if (progress < 100) {
				progressView.setText(progress + "%");
			} else {
				progressView.setText(R.string.upload_system_hint);
			}
		}

		@Override
		public void resolveDataError(Exception e) {
			AppUtils.log("PhotoUploadActivity", "resolveDataError" + e.toString());
			hideProgress();
		}

		@Override
		public void requestFailed(int error_code) {
			hideProgress();
		}
	};

	/**
	 * The FilterDialog is shown first and then given its layout through its window, so the button
	 * lookups in bindSuccessButtons run on the inflated content. The share note appears only when
	 * the photo was uploaded with sharing on.
	 */
	private void showSuccessDialog(boolean shared) {
		successDialog = new FilterDialog(this);
		successDialog.setCanceledOnTouchOutside(false);
		Window window = successDialog.getWindow();
		successDialog.show();
		window.setContentView(R.layout.dlg_upload_success);
		if (shared) {
			window.findViewById(R.id.tvShare).setVisibility(View.VISIBLE);
		}
		bindSuccessButtons(window);
	}

	/**
	 * The dialog cannot be cancelled, so the user has to pick one of the three actions. Each
	 * action ends the screen through finishWithType.
	 */
	private void bindSuccessButtons(Window window) {
		successDialog.setCancelable(false);
		window.findViewById(R.id.llCameraAgain).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finishWithType("camera");
					}
				});
		window.findViewById(R.id.llBucketAgain).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finishWithType("bucket");
					}
				});
		window.findViewById(R.id.llBucketBack).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finishWithType("");
					}
				});
	}

	/**
	 * Returns result 13 with the upload record under "data" and the chosen follow-up under "type":
	 * "camera", "bucket" or an empty string. The parameter shadows the mode field, so only this
	 * value is put in the intent.
	 */
	private void finishWithType(String type) {
		successDialog.dismiss();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", uploadData);
		intent.putExtras(bundle);
		intent.putExtra("type", type);
		setResult(13, intent);
		AppUtils.finishActivity(PhotoUploadActivity.this);
	}

	/**
	 * The loading dialog is created before the session check, so it exists even when no request is
	 * posted. If the token equals the value tested here, the invalid-session handler runs instead
	 * of the delete request.
	 */
	private void deletePhoto() {
		loadingDialog = new LoadingDialog(this, getResources().getString(R.string.upload_detial_delete_loading));
		loadingDialog.setAlertView(alertLayout);
		if(UserSession.token.equals("-158")){
			AppUtils.handleInvalidSession(PhotoUploadActivity.this);
		}else {
			Map<String, String> addParams = new HashMap<String, String>();
			addParams.put("uid", UserSession.user.uid);
			addParams.put("id", onlineItem.id);
			addParams.put("albumID", "-1");
			loadingDialog.post(ApiUrls.baseUrl + ApiUrls.photoDelete, addParams,
					deleteCallback, true, false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivBack:
				exitDialog.show();
				break;
			case R.id.btnChange:
				// Starts the bucket picker in change mode; a photo picked there comes back through
				// onActivityResult with result code 2.
				Intent intent = new Intent(this, PhotosLoadBucketActivity.class);
				intent.putExtra("change", true);
				startActivityForResult(intent, 0);
				break;
			case R.id.llUploadShare:
				// Tapping anywhere on the share row flips the checkbox, which in turn fires
				// shareCheckedListener.
				if (shareCheckBox.isChecked()) {
					shareCheckBox.setChecked(false);
				} else {
					shareCheckBox.setChecked(true);
				}
				break;
			case R.id.llUploadPhotoType:
				typeDialog.show();
				break;
			case R.id.llUploadPhotoCity:
				// 跳转到城市选择界面.
				Intent intent2 = new Intent(PhotoUploadActivity.this,
						SelectCityActivty.class);
				// The city picker's answer comes back with result code 1, not with the request
				// code used here.
				AppUtils.startActivityForResult(this, intent2, 5);
				break;
			case R.id.btnPhotoDelete:
				deleteDialog.show();
				break;
			case R.id.btnTitleRight:
				// The three text fields are copied into the request fields only here, so edits
				// made after the confirm dialog opens are not sent. The tags string is split with
				// the upload_sign resource as a regular expression before validation. Focus is
				// moved to the title button whatever the outcome, which pulls it away from the
				// edit fields.
				AppUtils.hideSoftInput(PhotoUploadActivity.this, sceneryEdit);
				photoName = nameEdit.getText().toString();
				scenery = sceneryEdit.getText().toString();
				tags = tagsEdit.getText().toString();
				if (validateInput(tags.split(getResources().getString(
						R.string.upload_sign)))) {
					if (type.equals("1")) {
						submitDialog.show();
					} else if (type.equals("2")) {
						editDialog.show();
					}
				}
				rightButton.setFocusable(true);
				rightButton.setFocusableInTouchMode(true);
				rightButton.requestFocus();
				break;
		}
	}

	/**
	 * Picking row n sets both the label and photoType from photoTypes.get(n). This works because
	 * PhotoTypeAdapter lists the same list in the same order.
	 */
	private Dialog createTypeDialog() {
		final Dialog dialog = new Dialog(this,R.style.MDialog);
		dialog.setContentView(R.layout.dlg_upload_type);
		dialog.setCanceledOnTouchOutside(true);

		ListView typeList = (ListView)dialog.getWindow().findViewById(R.id.lvPhotoType);
		typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				typeView.setText(photoTypes.get(position).name);
				typeView.setTextColor(getResources().getColor(R.color.text_black));
				photoType = photoTypes.get(position).id;
				AppUtils.log("PhotoUploadActivity", "mPhotoType = " + photoType);
				typeDialog.dismiss();
			}
		});
		typeList.setAdapter(new PhotoTypeAdapter());
		return dialog;
	}

	/**
	 * Reorders six resource names so "other" moves to the end with id "0", and the rest take ids 1
	 * to 5 in order. The loop runs i from 0 to 5: i=0 gives id "1" with the scenery name, i=4
	 * gives id "5" with the hotel name, and i=5 gives id "0" with the other name.
	 */
	private List<PhotoUploadType> buildPhotoTypes() {
		List<String> type_names = new ArrayList<String>();
		List<PhotoUploadType> photoTypes = new ArrayList<PhotoUploadType>();
		type_names.add(getResources().getString(R.string.upload_type_other));
		type_names.add(getResources().getString(R.string.upload_type_scenery));
		type_names.add(getResources().getString(R.string.upload_type_building));
		type_names.add(getResources().getString(R.string.upload_type_human));
		type_names.add(getResources().getString(R.string.upload_type_food));
		type_names.add(getResources().getString(R.string.upload_type_hotel));
		for (int i = 0; i < type_names.size(); i++) {
			PhotoUploadType photoType = new PhotoUploadType();
			if (i == type_names.size() - 1) {
				photoType.id = 0 + "";
				photoType.name = type_names.get(0);
			} else {
				photoType.id = (i + 1) + "";
				photoType.name = type_names.get(i + 1);
			}
			photoTypes.add(photoType);
		}
		return photoTypes;
	}

	/**
	 * Returns the first name whose id equals type, or "" when none matches; type must be non-null
	 * because equals is called on it.
	 */
	private String findTypeName(List<PhotoUploadType> types, String type) {
		String name = "";
		for (int i = 0; i < types.size(); i++) {
			if (type.equals(types.get(i).id)) {
				name = types.get(i).name;
				return name;
			}
		}
		return name;
	}

	/**
	 * The name must be non-empty and at most 20 characters. Only when sharing is on are type and
	 * city required, at most 3 tags allowed, and each tag limited to 6 characters. An empty tags
	 * string splits into one empty entry, so it passes. "a,bb,c,d" with a comma separator gives 4
	 * entries and is rejected. The first failure shows its message and returns false.
	 */
	private boolean validateInput(String[] tag_list) {
		if (TextUtils.isEmpty(photoName)) {
			ToastUtils2.showError(this, R.string.error_upload_photo_name_null,
					alertLayout);
			return false;
		} else if (photoName.length() > 20) {
			ToastUtils2.showError(this, R.string.error_upload_photo_name_more,
					alertLayout);
			return false;
		} else if (shareCheckBox.isChecked()) {
			if (TextUtils.isEmpty(photoType)) {
				ToastUtils2.showError(this, R.string.error_upload_photo_type_null,
						alertLayout);
				return false;
			} else if (TextUtils.isEmpty(cityId)) {
				ToastUtils2.showError(this, R.string.error_upload_photo_city_null,
						alertLayout);
				return false;
			} else if (tag_list.length > 3) {
				ToastUtils2.showError(this, R.string.error_upload_photo_tags_3,
						alertLayout);
				return false;
			} else {
				for (int i = 0; i < tag_list.length; i++) {
					if (tag_list[i].length() > 6) {
						ToastUtils2.showError(this,
								R.string.error_upload_photo_tags_6, alertLayout);
						return false;
					}
				}
				return true;
			}
		} else {
			return true;
		}
	}

	/**
	 * Unlike upload, the unshared case sends no "share" key at all. A share value of "1" adds the
	 * current type, city, scenery and tags.
	 */
	private void editPhoto(boolean isShare) {
		if(UserSession.token.equals("-158")){
			AppUtils.handleInvalidSession(PhotoUploadActivity.this);
		}else {
			Map<String, String> addParams = new HashMap<String, String>();

			addParams.put("id", onlineItem.id);
			addParams.put("uid", UserSession.user.uid);
			addParams.put("albumID", "-1");
			addParams.put("name", photoName);
			if (isShare) {
				addParams.put("share", "1");
				addParams.put("photoType", photoType);
				addParams.put("city", cityId);
				addParams.put("scenery", scenery);
				addParams.put("tags", tags);
			}
			loadingDialog = new LoadingDialog(this, getResources().getString(R.string.edit_loading));
			loadingDialog.setAlertView(alertLayout);
			loadingDialog.post(ApiUrls.baseUrl + ApiUrls.photoEdit, addParams,
					editCallback, true, false);
		}
	}
	
	/**
	 * Builds the record handed back on a successful edit, predicting the new status locally. "3"
	 * keeps its old info. "1" becomes "2" with new info if sharing is ticked and stays "1"
	 * otherwise. "2" stays "2" with refreshed info. Any other status leaves status and info unset.
	 */
	private PhotosOnlineDataItem buildEditedItem() {
		PhotosOnlineDataItem item = new PhotosOnlineDataItem();
		item.id = onlineItem.id;
		item.imgExt = onlineItem.imgExt;
		item.imgPath = onlineItem.imgPath;
		item.name = photoName; //new name
		item.uploadTime = onlineItem.uploadTime;
		if (onlineItem.status.equals("3")) {
			item.info = onlineItem.info;
			item.status = "3";
		} else if (onlineItem.status.equals("1")) {
			if (shareCheckBox.isChecked()) {
				item.status = "2";
				PhotosOnlineDataItemCnCnInfo item2 = new PhotosOnlineDataItemCnCnInfo();
				item2.city = cityId;
				item2.scenery = scenery;
				item2.type = photoType;
				item2.tags= tags;
				item.info = item2;
			} else {
				item.status = "1";
			}
		} else if (onlineItem.status.equals("2")) {
			item.status = "2";
			PhotosOnlineDataItemCnCnInfo item2 = new PhotosOnlineDataItemCnCnInfo();
			item2.city = cityId;
			item2.scenery = scenery;
			item2.type = photoType;
			item2.tags= tags;
			item.info = item2;
		}
		return item;
	}

	private HttpRequest.HttpCallback editCallback = new HttpRequest.HttpCallback() {
		@Override
		public void networkError() {
			loadingDialog.dismiss();
		}

		@Override
		public void responseError(int error_code) {
			loadingDialog.dismiss();
			// -1 is silently ignored and -2 to -4 have their own messages. Other codes show the
			// generic edit message with the code appended, so -9 displays that text followed by
			// "-9".
			switch (error_code) {
				case -1:
					break;
				case -2:
					ToastUtils2.showError(PhotoUploadActivity.this, R.string.error_edit_photo_album_no_exits, alertLayout);
					break;
				case -3:
					ToastUtils2.showError(PhotoUploadActivity.this, R.string.error_upload_photo_name_more, alertLayout);
					break;
				case -4:
					ToastUtils2.showError(PhotoUploadActivity.this, R.string.error_edit_photo_tag, alertLayout);
					break;
				default:
					String hintString = getResources().getString(R.string.error_edit_photo_other);
					ToastUtils2.showErrorText(PhotoUploadActivity.this, hintString + error_code, alertLayout);
					break;
			}
		}

		@Override
		public void responseSuccessed(String content) {
			loadingDialog.dismiss();
			Intent intent = new Intent();
			intent.putExtra("new_photo_info", buildEditedItem());
			// Result 12 carries the locally built record, so the caller can update its list
			// without reloading.
			setResult(12, intent);
			AppUtils.finishActivity(PhotoUploadActivity.this);
		}

		@Override
		public void requestFailed(int error_code) {
			loadingDialog.dismiss();
		}

		@Override
		public void resolveDataError(Exception e) {
			loadingDialog.dismiss();
		}
	};

	/**
	 * The session sentinel is checked first. Files larger than 10 * 1024 * 1024 = 10485760 bytes
	 * are refused locally with the same message the server's -16 code triggers. File.length()
	 * returns 0 for a missing path, so such a path is not caught by this check.
	 */
	private void uploadPhoto(boolean share) {
		if(UserSession.token.equals("-158")){
			AppUtils.handleInvalidSession(PhotoUploadActivity.this);
		}else {
			Map<String, String> addParams = new HashMap<String, String>();
			addParams.put("uid", UserSession.user.uid);
			addParams.put("albumID", "-1");
			addParams.put("name", photoName);
			if (share) {
				addParams.put("share", "1");
				addParams.put("photoType", photoType);
				addParams.put("city", cityId);
				addParams.put("scenery", scenery);
				addParams.put("tags", tags);
			} else {
				addParams.put("share", "0");
			}
			File uploadFile = new File(photoItem.path);
			if (uploadFile.length() > 10 * 1024 * 1024) {
				ToastUtils2.showError(this, R.string.error_upload_photo_size, alertLayout);
			} else {
				uploadFile(ApiUrls.baseUrl + ApiUrls.photoUpload, photoItem.path, addParams);
			}
		}
	}

	HttpRequest.HttpCallback deleteCallback = new HttpRequest.HttpCallback() {
		@Override
		public void networkError() {
			loadingDialog.dismiss();
		}

		@Override
		public void responseError(int error_code) {
			AppUtils.log("PhotoUploadActivity", "error_code = " + error_code);
			// The raw server code is appended after " : " so the failure message shows it.
			ToastUtils2.showErrorText(PhotoUploadActivity.this, getResources().getString(R.string.upload_detial_delete_faild) + " : " + error_code,
					alertLayout);
			loadingDialog.dismiss();
		}

		@Override
		public void responseSuccessed(String content) {
			ToastUtils2.showSuccess(PhotoUploadActivity.this, R.string.upload_detial_delete_successed, alertLayout);
			loadingDialog.dismiss();
			// Result 11 tells the caller the photo was removed.
			setResult(11);
			AppUtils.finishActivity(PhotoUploadActivity.this);
		}

		@Override
		public void requestFailed(int error_code) {
			loadingDialog.dismiss();
		}

		@Override
		public void resolveDataError(Exception e) {
			loadingDialog.dismiss();
		}
	};

	/**
	 * Shows the progress overlay and blocks the title button until a callback calls hideProgress,
	 * so the same photo cannot be submitted twice while the upload runs.
	 */
	private void uploadFile(String url, String path, Map<String, String> addParams) {
		progressLayout.setVisibility(View.VISIBLE);
		rightButton.setClickable(false);
		loadingDialog = new LoadingDialog(this, "");
		loadingDialog.setAlertView(alertLayout);
		uploader.upload(url, path, addParams, uploadCallback, true);
	}

	HttpRequest.HttpCallback sceneryCallback = new HttpRequest.HttpCallback() {
		@Override
		public void networkError() {
			loadingDialog.dismiss();
		}

		@Override
		public void responseError(int error_code) {
			AppUtils.log("PhotoUploadActivity", "error_code = " + error_code);
			loadingDialog.dismiss();
		}

		@Override
		public void responseSuccessed(String content) {
			PhotosSceneryCityInfo result = AppUtils.parseJson(content, PhotosSceneryCityInfo.class);
			// The returned zone id is resolved to a name through the local ContactsStore. cityId
			// is updated only when a name is found, so an unknown zone leaves the city empty and
			// validation still asks for one.
			String city = ContactsStore.getInstance(PhotoUploadActivity.this).getCityName(result.data.city);
			String[] scenerys = result.data.scenerys;
			AppUtils.log("PhotoUploadActivity", "zone_id = " + result.data.city + " city = " + city
					+ " scenery = " + (scenerys == null ? 0 : scenerys.length));

			if (!TextUtils.isEmpty(city)) {
				cityView.setText(city);
				cityView.setTextColor(getResources().getColor(R.color.text_black));
				cityId = result.data.city;
			}
			// Suggestions reuse the item_dlg_login row layout and its tvUsername text view; an
			// empty or missing array leaves the field without an adapter.
			if (scenerys != null && scenerys.length > 0) {
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						PhotoUploadActivity.this, R.layout.item_dlg_login,
						R.id.tvUsername, scenerys);
				sceneryEdit.setAdapter(adapter);
			}
			loadingDialog.dismiss();
		}

		@Override
		public void requestFailed(int error_code) {
			loadingDialog.dismiss();
		}

		@Override
		public void resolveDataError(Exception e) {
			loadingDialog.dismiss();
		}
	};

	/**
	 * Lists photoTypes in buildPhotoTypes order, using the row position as the item id so clicks
	 * map straight back to the list index. Every row is inflated fresh from item_dlg_upload_type
	 * and shows only the type name.
	 */
	private class PhotoTypeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photoTypes.size();
		}

		@Override
		public Object getItem(int position) {
			return photoTypes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = mInflater.inflate(R.layout.item_dlg_upload_type, null);
			TextView textView = (TextView) view.findViewById(R.id.tvType);
			textView.setText(photoTypes.get(position).name);
			return view;
		}
	}
}
