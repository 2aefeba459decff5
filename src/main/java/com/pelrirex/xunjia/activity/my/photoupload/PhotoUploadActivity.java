/*
 * Lets the user either upload a local photo (mode "1") or edit or delete one already uploaded
 * (mode "2"), with the mode and photo arriving as intent extras built by the two newIntent
 * factories. The overridden initData, initViews, initComponents and initListeners read those
 * extras, bind the views, render the state for the mode and wire the clicks; in upload mode the
 * photo's EXIF GPS position starts a lookup that pre-fills the city and the scenery suggestions.
 * The share form values (name, type, city, scenery, tags) live in fields filled by the pickers,
 * the lookup and the title button, and validateInput gates them before a confirm dialog starts an
 * upload, edit or delete request. Each request reports through its own callback, which dismisses
 * the shared loader or resets the upload UI and then finishes with a result code for the caller:
 * 11 delete, 12 edit, 13 upload, 15 cancel.
 */
package com.pelrirex.xunjia.activity.my.photoupload;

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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.activity.contacts.SelectCityActivty;
import com.pelrirex.xunjia.dlg.FilterDialog;
import com.pelrirex.xunjia.model.HotelCityInfo;
import com.pelrirex.xunjia.model.photos.PhotoItem;
import com.pelrirex.xunjia.model.photos.PhotoType;
import com.pelrirex.xunjia.model.photos.PhotoUpload;
import com.pelrirex.xunjia.model.photos.PhotosOnlineData;
import com.pelrirex.xunjia.model.photos.PhotosOnlineDataItem;
import com.pelrirex.xunjia.model.photos.PhotosOnlineDataItemCnCnInfo;
import com.pelrirex.xunjia.model.photos.PhotosSceneryCityInfo;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.ConfirmDialog2;
import com.pelrirex.xunjia.util.ConfirmDialog2.ConfirmListener;
import com.pelrirex.xunjia.util.DateUtil;
import com.pelrirex.xunjia.util.MessageDao;
import com.pelrirex.xunjia.util.net.AvatarUploader;
import com.pelrirex.xunjia.util.net.AvatarUploader.UploadCallback;
import com.pelrirex.xunjia.util.net.HttpCallbacks.HttpCallback2;
import com.pelrirex.xunjia.util.net.HttpRequester;
import com.xinxin.tool.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 照片上传、修改
 * 
 */
public class PhotoUploadActivity extends BaseActivity implements OnClickListener {

	/**
	 * Loader for the current non-upload request; each request method replaces it, and the matching
	 * callback dismisses whichever instance is current, so only one such request is tracked at a
	 * time.
	 */
	private HttpRequester loading;
	/**
	 * Created in initComponents, so it must exist before startUpload runs; cancelled in onDestroy
	 * when present.
	 */
	private AvatarUploader uploader;

	/**
	 * typeDialog lists the photo types and the confirm dialogs are built once in createDialogs,
	 * while successDialog is created anew by each successful upload.
	 */
	private Dialog typeDialog, deleteDialog, exitDialog, uploadDialog,
			editDialog, successDialog;
	private ConfirmDialog2 dialogBuilder;

	// 模式：上传、修改
	private String type;

	// 照片对象
	private PhotoItem photoItem;
	/**
	 * Set only in edit mode; its status string ("1", "2" or "3") decides which fields stay
	 * editable and what the edit result reports.
	 */
	private PhotosOnlineDataItem onlineItem;
	/**
	 * Share info of the online photo, copied in initByMode only when the item carries one.
	 */
	private PhotosOnlineDataItemCnCnInfo onlineInfo;
	/**
	 * Payload of a successful upload, handed back to the caller by finishWithResult.
	 */
	private PhotosOnlineData uploadedData;

	/**
	 * Ordered list from buildPhotoTypes; positions in the type dialog index straight into it.
	 */
	private List<PhotoType> photoTypes;

	// views
	private LinearLayout alertLayout, shareContent, typeLayout, cityLayout;
	private TextView titleView, rightButton, statusView, typeView, cityView,
			timeHintView, modifiedView, progressText;
	private ImageView photoView;
	private CheckBox shareCheckBox;
	private LinearLayout shareLayout;
	private EditText nameEdit;
	private AutoCompleteTextView sceneryEdit;
	private EditText tagsEdit;
	private RelativeLayout progressLayout;

	// 分享的内容
	private String photoName;
	/**
	 * Type id from the type dialog, defaulted to "1" in upload mode or copied from the online
	 * info; validateInput requires it only when sharing.
	 */
	private String photoType;
	private String scenery;
	/**
	 * Zone id from the city picker, the GPS lookup or the online info; required only when sharing.
	 */
	private String cityId;
	private String tags;

	/**
	 * onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_uploadphoto);
		super.onCreate(savedInstanceState);
		// Starts a timed analytics event that onDestroy ends with the same id and label.
		Analytics.onEventBegin(this, "XPhoto", "上传");
	}

	/**
	 * 生成拍照的默认数据
	 */
	private void setDefaultType() {
		typeView.setText(findTypeName(photoTypes, "1"));
		typeView.setTextColor(getResources().getColor(R.color.text_black));
		// Id "1" is the first entry buildPhotoTypes produces, so the stored id matches the name
		// shown just above.
		photoType = "1";
		readExifLocation();
	}

	/**
	 * 读取图片定位信息
	 */
	private void readExifLocation() {
		try {
			// EXIF is read from the original file path; an unreadable file throws IOException,
			// which is printed and leaves the form without a suggested city.
			ExifInterface exif = new ExifInterface(photoItem.path);
			String lat = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
			String lng = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
			String latr = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
			String latl = exif
					.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
			// Each coordinate string is converted to a float in degrees together with its
			// reference tag.
			float LATITUDE = AppUtils.convertGpsToDegree(lat, latr);
			float LONGITUDE = AppUtils.convertGpsToDegree(lng, latl);
			AppUtils.log("PhotoUploadActivity", "TAG_GPS_LATITUDE = " + LATITUDE);
			AppUtils.log("PhotoUploadActivity", "TAG_GPS_LONGITUDE = "
					+ LONGITUDE);
			// The lookup is sent only when both converted values are nonzero, so a photo with no
			// usable position never reaches the server; a position lying exactly on either zero
			// line is skipped as well.
			if ((LATITUDE != 0.0) && (LONGITUDE != 0.0)) {
				// 获取城市，附近匹配风景id
				Map<String, String> params = new HashMap<String, String>();
				params.put("latitude", LATITUDE + "");
				params.put("lontitude", LONGITUDE + "");
				loading = new HttpRequester(this, getResources().getString(
						R.string.upload_init_photo_city_scenery).toString());
				loading.setAlertLayout(alertLayout);
				// The reply goes to cityCallback, which fills the city view and the scenery
				// suggestions.
				loading.sendRequest("http://www.photos.example/soft.php/soft/api/match_closest_scenery_city?d=android&ver=3.6&sign=",
						params, cityCallback, true, false);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上传本地照片的Intent
	 */
	public static Intent newIntent(Context ctx, PhotoItem item, String type) {
		// Upload mode: the local photo travels as a serializable extra that initData reads back.
		Intent intent = new Intent(ctx, PhotoUploadActivity.class);
		intent.putExtra("photo_item", item);
		intent.putExtra("type", type);
		return intent;
	}
	
	/**
	 * 修改网上照片的Intent
	 */
	public static Intent newIntent(Context ctx, PhotosOnlineDataItem item, String type) {
		// Edit mode: only the online item is passed, so photoItem stays null and the mode "2"
		// paths must not touch it.
		Intent intent = new Intent(ctx, PhotoUploadActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("photo_online_item", item);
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
		// Closes the type list whenever the screen leaves the foreground.
		dismissTypeDialog();
	}

	/**
	 * 关闭选择类型dlg
	 */
	private void dismissTypeDialog() {
		if (typeDialog != null) {
			typeDialog.dismiss();
			typeDialog.cancel();
		}
	}

	/**
	 * init dlgs
	 */
	private void createDialogs() {
		// Built after initByMode has filled photoTypes; the adapter reads that field on each call,
		// so a later rebuild of the list is also picked up.
		typeDialog = createTypeDialog();
		dialogBuilder = new ConfirmDialog2(this);
		String cancelHint = getCancelText();
		// Confirming discards the form and returns result code 15 to the caller.
		exitDialog = dialogBuilder.createDialog(cancelHint.toString(),
				new ConfirmListener() {

					@Override
					public void onConfirm() {
						setResult(15);
						AppUtils.finishActivity(PhotoUploadActivity.this);
					}

					@Override
					public void onCancel() {
					}
				});

		uploadDialog = dialogBuilder.createDialog(
				getResources().getString(R.string.upload_dlg_hint).toString(),
				new ConfirmListener() {

					@Override
					public void onConfirm() {
						// Sharing follows the checkbox state at the moment of confirmation.
						uploadPhoto(shareCheckBox.isChecked());
					}

					@Override
					public void onCancel() {

					}
				});

		editDialog = dialogBuilder.createDialog(
				getResources().getString(R.string.edit_dlg_hint).toString(),
				new ConfirmListener() {

					@Override
					public void onConfirm() {
						// A photo already shared (status "3") is edited without share fields
						// because its share info is locked; any other status sends them when the
						// box is ticked.
						if (onlineItem.status.equals("3")) {
							editPhoto(false);
						} else {
							editPhoto(shareCheckBox.isChecked());
						}

					}

					@Override
					public void onCancel() {

					}
				});

		deleteDialog = dialogBuilder.createDialog(
				getResources().getString(R.string.upload_detial_delete_warn)
						.toString(), new ConfirmListener() {

					@Override
					public void onConfirm() {
						// On success deleteCallback returns result code 11 and closes the screen.
						deleteOnline();

					}

					@Override
					public void onCancel() {

					}
				});

	}

	/**
	 * 返回取消提示文本
	 * 
	 * @return
	 */
	private String getCancelText() {
		// Mode "2" gets the edit-cancel text and any other mode the upload-cancel text; type must
		// be non-null here.
		return type.equals("2") ? getResources()
				.getString(R.string.edit_canel) : getResources().getString(
				R.string.upload_canel);
	}

	/**
	 * 根据类型初始化显示样式
	 */
	private void initByMode() {
		// Rebuilt on every call, including the second call made after a replacement photo is
		// picked.
		photoTypes = buildPhotoTypes();
		if (type.equals("1")) {
			// Upload mode hides delete and shows the thumbnail and modified time of the chosen
			// local file.
			findViewById(R.id.btnPhotoDelete).setVisibility(View.GONE);
			showThumbnail(photoItem.thumbId);
			showTime(photoItem.name, photoItem.dateModified);

		} else if (type.equals("2")) {
			// Edit mode shows delete, hides the row for changing the photo, and fills the form
			// from the online item.
			findViewById(R.id.btnPhotoDelete).setVisibility(View.VISIBLE);
			findViewById(R.id.llChangePhoto).setVisibility(View.GONE);
			timeHintView.setText(R.string.edit_pic_time);
			nameEdit.setText(onlineItem.name);
			String date = DateUtil.formatDate(onlineItem.uploadTime);
			modifiedView.setText(date);
			// Non-null info means the photo has share data: the box is ticked and the row made
			// unclickable, while without it the share section starts collapsed.
			if (onlineItem.info != null) {
				shareCheckBox.setChecked(true);
				shareLayout.setClickable(false);
				onlineInfo = onlineItem.info;
				sceneryEdit.setText(onlineInfo.scenery);
				tagsEdit.setText(onlineInfo.tags);
				// The field copies come first; fillTypeAndCity and updateStatusView then read the
				// same info and status.
				fillInfoFromOnline();
				fillTypeAndCity();
				updateStatusView();
				showShareContent();
			} else {
				shareCheckBox.setChecked(false);
				hideShareContent();
			}

		}
	}

	/**
	 * 填充信息
	 */
	private void fillInfoFromOnline() {
		scenery = onlineInfo.scenery;
		cityId = onlineInfo.city;
		photoType = onlineInfo.type;
		tags = onlineInfo.tags;
	}

	/**
	 * 填充类型、城市
	 */
	private void fillTypeAndCity() {
		// An id that is not in photoTypes yields an empty name.
		typeView.setText(findTypeName(photoTypes, onlineInfo.type));
		typeView.setTextColor(getResources().getColor(R.color.text_black));

		// The stored zone id is turned into a display name through the local message store.
		String city = MessageDao.getInstance(this).getCityName(onlineInfo.city);
		cityView.setText(city);
		cityView.setTextColor(getResources().getColor(R.color.text_black));

	}

	/**
	 * 更新分享显示状态
	 */
	private void updateStatusView() {
		AppUtils.log("PhotoUploadActivity", "setView = " + onlineItem.status);
		shareCheckBox.setVisibility(View.VISIBLE);
		// Status "3" hides the share box, shows the shared text and locks scenery, tags, type and
		// city by removing focus, greying the text and hiding the picker arrows; initListeners
		// also leaves type and city unwired in this state.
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
	 * 显示上传时间
	 * 
	 * @param name
	 * @param local
	 */
	private void showTime(String name, long local) {
		// The long stamp is turned into a string because DateUtil.formatDate takes the same string
		// form used for the online upload time.
		String lastModifiedDate = DateUtil.formatDate(local + "");
		modifiedView.setText(lastModifiedDate);
		timeHintView.setText(R.string.upload_pic_time);
	}

	/**
	 * 显示缩略图
	 * 
	 * @param thumbId
	 */
	private void showThumbnail(long thumbId) {
		// Loads the MICRO_KIND thumbnail by its media store id; a null bitmap just leaves the
		// image view empty.
		Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(
				getContentResolver(), thumbId,
				MediaStore.Images.Thumbnails.MICRO_KIND, null);
		photoView.setImageBitmap(bitmap);
	}

	/**
	 * 根据模式来设置标题
	 */
	private void setTitleByMode() {
		// Touching the background hides the soft keyboard.
		AppUtils.hideKeyboardOnTouch((Context) PhotoUploadActivity.this,
				findViewById(R.id.rlDlgBg));
		// Both modes show the right title button; only its text and the title differ.
		if (type.equals("1")) {
			titleView.setText(R.string.upload_title);
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setText(R.string.upload_title_btn);
		} else if (type.equals("2")) {
			titleView.setText(R.string.edit_title);
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setText(R.string.edit_confirm);
		}
	}

	/**
	 * 显示分享填写内容
	 */
	private void showShareContent() {
		// While the share content is expanded the row uses the top-block background, and while
		// collapsed it uses the standalone block background.
		shareLayout.setBackgroundResource(R.drawable.bg_main_block_top_selector);
		shareContent.setVisibility(View.VISIBLE);
	}

	/**
	 * 收起分享填写内容
	 */
	private void hideShareContent() {
		shareLayout
				.setBackgroundResource(R.drawable.bg_main_block_homepage);
		shareContent.setVisibility(View.GONE);
	}

	/**
	 * 拦截返回按钮
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		AppUtils.log("PhotoUploadActivity", "keyCode");
		// Back is caught on key up and always routed to the exit confirmation, so it never leaves
		// the screen directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitDialog.show();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 显示上传成功dialog
	 * 
	 * @param isShared
	 */
	private void showSuccessDialog(boolean isShared) {
		// A fresh dialog per success, non-cancelable and closed only by touching one of its three
		// buttons.
		successDialog = new FilterDialog(this);
		successDialog.setCanceledOnTouchOutside(false);
		Window window = successDialog.getWindow();
		successDialog.show();
		// The content is set on the window after show(), and the share line is revealed only for a
		// shared upload.
		window.setContentView(R.layout.dlg_upload_success);
		if (isShared) {
			window.findViewById(R.id.tvShare).setVisibility(View.VISIBLE);
		}
		bindSuccessButtons(window);
	}

	/**
	 * 成功按钮
	 * 
	 * @param win
	 */
	private void bindSuccessButtons(Window win) {
		// Each button closes the screen through finishWithResult with a marker for the caller:
		// "camera", "bucket", or the empty string for going back.
		successDialog.setCancelable(false);
		win.findViewById(R.id.llCameraAgain).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finishWithResult("camera");
					}
				});
		win.findViewById(R.id.llBucketAgain).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finishWithResult("bucket");
					}
				});
		win.findViewById(R.id.llBucketBack).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finishWithResult("");
					}
				});
	}

	/**
	 * dialog中上传成功传结果
	 * 
	 * @param type
	 */
	private void finishWithResult(String type) {
		// The parameter shadows the mode field and carries the button marker, while the upload
		// payload travels as the serializable "data" extra under result code 13.
		successDialog.dismiss();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", uploadedData);
		intent.putExtras(bundle);
		intent.putExtra("type", type);
		setResult(13, intent);
		AppUtils.finishActivity(PhotoUploadActivity.this);
	}

	/**
	 * 删除照片
	 */
	private void deleteOnline() {
		// The loader is created before the login check, so an invalid login still replaces it even
		// though no request is sent.
		loading = new HttpRequester(this, getResources().getString(
				R.string.upload_detial_delete_loading));
		loading.setAlertLayout(alertLayout);
		// When the global login status equals "-158" the login-invalid handler runs in place of
		// the request; edit and upload make the same check.
		if (AppConfig.loginStatus.equals("-158")) {
			AppUtils.handleLoginInvalid(this);
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", AppConfig.userInfo.uid);
			params.put("id", onlineItem.id);
			params.put("albumID", "-1");
			loading.sendRequest("http://www.photos.example/soft.php/soft/api/delete_photo?d=android&ver=3.6&sign=",
					params, deleteCallback, true, false);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.ivBack:
			exitDialog.show();
			break;
		case R.id.btnTitleRight:
			AppUtils.hideSoftInput(this, sceneryEdit);
			// The form text is copied into the share fields here, so validation and the later
			// request both see the values as they were at the tap.
			photoName = nameEdit.getText().toString();
			scenery = sceneryEdit.getText().toString();
			tags = tagsEdit.getText().toString();
			// Tags are split on the separator resource; String.split treats it as a regular
			// expression, and empty tag text yields one empty tag, which passes both limits.
			if (validateInput(tags
					.split(getResources().getString(R.string.upload_sign)))) {
				// Passing validation only opens the confirm dialog for the mode; the request
				// itself starts from that dialog's confirm handler.
				if (type.equals("1")) {
					uploadDialog.show();
				} else if (type.equals("2")) {
					editDialog.show();
				}

			}
			// Focus moves to the title button so the edit fields lose it after the tap.
			rightButton.setFocusable(true);
			rightButton.setFocusableInTouchMode(true);
			rightButton.requestFocus();
			break;
		case R.id.llUploadShare:
			// Tapping the row flips the box; shareChangeListener then expands or collapses the
			// share section.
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
			// Request code 5; the picked city comes back under result code 1, which
			// onActivityResult matches by result code alone.
			AppUtils.startForResult(this, new Intent(this, SelectCityActivty.class), 5);
			break;
		case R.id.btnChange:
			// A replacement photo comes back under result code 2 with a new photo_item, which
			// re-runs initByMode.
			intent = new Intent(this, PhotosLoadBucketActivity.class);
			intent.putExtra("change", true);
			startActivityForResult(intent, 0);
			break;
		case R.id.btnPhotoDelete:
			deleteDialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * 构建类型dlg
	 * 
	 * @return
	 */
	private Dialog createTypeDialog() {
		// This local variable shadows the field, so the click handler names the field explicitly
		// to dismiss the dialog it belongs to.
		Dialog typeDialog = new Dialog(this, R.style.MDialog);
		typeDialog.setContentView(R.layout.dlg_upload_type);
		typeDialog.setCanceledOnTouchOutside(true);
		ListView listView = (ListView) typeDialog.getWindow().findViewById(
				R.id.lvPhotoType);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos,
					long arg3) {
				// The list position indexes photoTypes directly, so adapter order and list order
				// must stay the same.
				typeView.setText(photoTypes.get(pos).name);
				typeView.setTextColor(getResources().getColor(
						R.color.text_black));
				photoType = photoTypes.get(pos).id;
				AppUtils.log("PhotoUploadActivity", "mPhotoType = " + photoType);
				PhotoUploadActivity.this.typeDialog.dismiss();
			}
		});
		listView.setAdapter(new PhotoTypeAdapter());
		return typeDialog;
	}

	/**
	 * 返回类型
	 * 
	 * @return
	 */
	private List<PhotoType> buildPhotoTypes() {
		// Names are added with "other" first, but the ids shift: positions 0 to 4 get ids "1" to
		// "5" with the next name, and the last position gets id "0" with the first name. With six
		// names the list reads ids 1, 2, 3, 4, 5, 0, so "other" ends up last with id "0".
		List<String> typeNames = new ArrayList<String>();
		List<PhotoType> photoTypes = new ArrayList<PhotoType>();
		typeNames.add(getResources().getString(R.string.upload_type_other));
		typeNames.add(getResources().getString(R.string.upload_type_scenery));
		typeNames.add(getResources().getString(R.string.upload_type_building));
		typeNames.add(getResources().getString(R.string.upload_type_human));
		typeNames.add(getResources().getString(R.string.upload_type_food));
		typeNames.add(getResources().getString(R.string.upload_type_hotel));
		for (int i = 0; i < typeNames.size(); i++) {
			PhotoType photoType = new PhotoType();
			if (i == typeNames.size() - 1) {
				photoType.id = "0";
				photoType.name = typeNames.get(0);
			} else {
				photoType.id = (i + 1) + "";
				photoType.name = typeNames.get(i + 1);
			}

			photoTypes.add(photoType);
		}
		return photoTypes;
	}

	/**
	 * 类型匹配，返回显示名称
	 * 
	 * @param types
	 * @param type
	 * @return
	 */
	private String findTypeName(List<PhotoType> types, String type) {
		// Linear search returning the name of the first id match, or the empty string when none
		// matches; type must be non-null because equals is called on it.
		String typeName = "";
		for (int i = 0; i < types.size(); i++) {
			if (type.equals(types.get(i).id)) {
				typeName = types.get(i).name;
				break;
			}
		}
		return typeName;
	}

	/**
	 * 输入的数据检查
	 * 
	 * @return
	 */
	private boolean validateInput(String[] tags) {
		// Checks run in order and stop at the first failure with a single error: name present and
		// at most 20 characters, then, only when sharing, type and city set, at most 3 tags, each
		// at most 6 characters. With a comma separator, "sea,hill,sky,sun" fails the count and
		// "sea,mountains" fails because "mountains" has 9 characters.
		boolean result = false;
		if (TextUtils.isEmpty(photoName)) {
			AlertUtil.showError(this, R.string.error_upload_photo_name_null,
					alertLayout);
		} else if (photoName.length() > 20) {
			AlertUtil
					.showError(this, R.string.error_upload_photo_name_more, alertLayout);
		} else if (shareCheckBox.isChecked()) {
			if (TextUtils.isEmpty(photoType)) {
				AlertUtil.showError(this, R.string.error_upload_photo_type_null,
						alertLayout);
			} else if (TextUtils.isEmpty(cityId)) {
				AlertUtil.showError(this, R.string.error_upload_photo_city_null,
						alertLayout);
			} else if (tags.length > 3) {
				AlertUtil.showError(this, R.string.error_upload_photo_tags_3,
						alertLayout);
			} else {
				for (int i = 0; i < tags.length; i++) {
					if (tags[i].length() > 6) {
						AlertUtil.showError(this, R.string.error_upload_photo_tags_6,
								alertLayout);
						// Returns false at the first over-long tag.
						return result;
					}
				}
				result = true;
			}
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 修改photo
	 * 
	 * @param istag
	 */
	private void editPhoto(boolean istag) {
		if (AppConfig.loginStatus.equals("-158")) {
			AppUtils.handleLoginInvalid(this);
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("id", onlineItem.id);
			params.put("uid", AppConfig.userInfo.uid);
			params.put("albumID", "-1");
			params.put("name", photoName);
			// Share fields go out only when istag; unlike uploadPhoto, no share=0 is sent when it
			// is false.
			if (istag) {
				params.put("share", "1");
				params.put("photoType", photoType);
				params.put("city", cityId);
				params.put("scenery", scenery);
				params.put("tags", tags);
			}
			loading = new HttpRequester(this, getResources().getString(
					R.string.edit_loading));
			loading.setAlertLayout(alertLayout);
			loading.sendRequest("http://www.photos.example/soft.php/soft/api/edit_photo?d=android&ver=3.6&sign=",
					params, editCallback, true, false);
		}
	}

	/**
	 * 通过修改的数据，生成onlinetem
	 * 
	 * @return
	 */
	private PhotosOnlineDataItem buildEditedItem() {
		// The edit reply body is not read, so the item is rebuilt here for the caller: image
		// fields and upload time carry over and the name takes the new text.
		PhotosOnlineDataItem item = new PhotosOnlineDataItem();
		item.id = onlineItem.id;
		item.imgExt = onlineItem.imgExt;
		item.imgPath = onlineItem.imgPath;
		item.name = photoName;
		item.uploadTime = onlineItem.uploadTime;
		// 已分享
		if (onlineItem.status.equals("3")) {
			item.info = onlineItem.info;
			item.status = "3";
		} else if (onlineItem.status
				.equals("1")) {
			if (shareCheckBox.isChecked()) {
				item.status = "2";
				PhotosOnlineDataItemCnCnInfo info = new PhotosOnlineDataItemCnCnInfo();
				info.city = cityId;
				info.scenery = scenery;
				info.type = photoType;
				info.tags = tags;
				item.info = info;
			} else {
				item.status = "1";
			}
			// 审核中
		} else if (onlineItem.status.equals("2")) {
			item.status = "2";
			PhotosOnlineDataItemCnCnInfo info = new PhotosOnlineDataItemCnCnInfo();
			info.city = cityId;
			info.scenery = scenery;
			info.type = photoType;
			info.tags = tags;
			item.info = info;
		}
		return item;
	}

	/**
	 * 上传
	 * 
	 * @param istag
	 *            是否上传到分享库
	 */
	private void uploadPhoto(boolean istag) {
		if (AppConfig.loginStatus.equals("-158")) {
			AppUtils.handleLoginInvalid(this);
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", AppConfig.userInfo.uid);
			params.put("albumID", "-1");
			params.put("name", photoName);
			if (istag) {
				params.put("share", "1");
				params.put("photoType", photoType);
				params.put("city", cityId);
				params.put("scenery", scenery);
				params.put("tags", tags);
			} else {
				// Unlike editPhoto, the upload sends share=0 explicitly when not sharing.
				params.put("share", "0");
			}
			String imgPath = photoItem.path;
			File file = new File(imgPath);
			// 不超过10MB
			if (file.length() > 10485760) {
				AlertUtil
						.showError(this, R.string.error_upload_photo_size, alertLayout);
			} else {
				startUpload("http://www.photos.example/soft.php/soft/api/upload_photo?d=android&ver=3.6",
						photoItem.path, params);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatch is on resultCode, not requestCode: 1 comes from the city picker, 2 from the
		// photo bucket, and 13 is forwarded from a child that already finished an upload, closing
		// this screen with the same result and data.
		switch (resultCode) {
		case 1:
			// 选择城市
			if (data != null) {
				HotelCityInfo cityInfo = (HotelCityInfo) data
						.getSerializableExtra("city_info");
				// The zone id is kept as a string and overrides any city set by the GPS lookup.
				cityId = cityInfo.zone_id + "";
				cityView.setText(cityInfo.name);
				cityView.setTextColor(getResources().getColor(R.color.text_black));
			}
			break;
		case 2:
			// Re-running initByMode refreshes the thumbnail and time; the form fields keep their
			// values.
			photoItem = (PhotoItem) data.getSerializableExtra("photo_item");
			initByMode();
			break;
		case 13:
			setResult(resultCode, data);
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * 交互结束后，恢复ui
	 */
	private void resetUploadUi() {
		// Re-enables the title button that startUpload disabled and resets the progress text for
		// the next attempt; every upload callback except onProgress ends here.
		rightButton.setClickable(true);
		if (progressLayout != null) {
			progressLayout.setVisibility(View.GONE);
			progressText.setText("0%");
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the uploader before closing the analytics event opened in onCreate.
		if (uploader != null) {
			uploader.cancel();
		}
		Analytics.onEventEnd(this, "XPhoto", "上传");
		super.onDestroy();
	}

	/**
	 * 上传开始
	 * 
	 * @param url
	 * @param path
	 */
	private void startUpload(String url, String path, Map<String, String> params) {
		// The progress overlay shows and the title button is disabled, so another tap cannot start
		// a second upload until resetUploadUi runs.
		progressLayout.setVisibility(View.VISIBLE);
		rightButton.setClickable(false);
		loading = new HttpRequester(this, "");
		loading.setAlertLayout(alertLayout);
		uploader.upload(url, path, params, uploadCallback, true);

	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		// Both extras are read whatever the mode; the one newIntent did not set comes back null.
		photoItem = (PhotoItem) intent.getSerializableExtra("photo_item");
		onlineItem = (PhotosOnlineDataItem) intent
				.getSerializableExtra("photo_online_item");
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
		shareContent = (LinearLayout) findViewById(R.id.llShareContent);
		typeLayout = (LinearLayout) findViewById(R.id.llUploadPhotoType);
		cityLayout = (LinearLayout) findViewById(R.id.llUploadPhotoCity);
		photoView = (ImageView) findViewById(R.id.ivPhoto);
		timeHintView = (TextView) findViewById(R.id.tvPhotoTimeHint);
		modifiedView = (TextView) findViewById(R.id.tvPhotoDataModified);
		typeView = (TextView) findViewById(R.id.tvPhotoType);
		cityView = (TextView) findViewById(R.id.tvPhotoCity);
		nameEdit = (EditText) findViewById(R.id.etPhotoName);
		sceneryEdit = (AutoCompleteTextView) findViewById(R.id.etPhotoScenery);
		tagsEdit = (EditText) findViewById(R.id.etPhotoTags);
		progressLayout = (RelativeLayout) findViewById(R.id.rlProgress);
		progressText = (TextView) findViewById(R.id.tvProgress);
	}

	@Override
	public void initComponents() {
		// Order matters: initByMode builds photoTypes before createDialogs needs them for the type
		// list, and the upload defaults then use them to find the type name.
		uploader = new AvatarUploader(this);
		uploader.setAlertLayout(alertLayout);
		setTitleByMode();
		initByMode();
		createDialogs();
		if (type.equals("1")) {
			// Uploads start with sharing ticked and type "1"; the EXIF lookup may then fill the
			// city.
			shareCheckBox.setChecked(true);
			setDefaultType();
		}

	}

	@Override
	public void initListeners() {
		rightButton.setOnClickListener(this);
		// Type, city and share-change listeners are wired unless the photo being edited is already
		// shared (status "3"), and the share row also stays unwired while a photo is under review
		// (status "2"). In upload mode the first test is already true, so onlineItem's status is
		// never read.
		if (!type.equals("2")
				|| (type.equals("2") && !onlineItem.status
						.equals("3"))) {
			if (onlineItem == null
					|| !onlineItem.status.equals("2")) {
				shareLayout.setOnClickListener(this);
			}
			typeLayout.setOnClickListener(this);
			cityLayout.setOnClickListener(this);
			shareCheckBox.setOnCheckedChangeListener(shareChangeListener);
		}

		findViewById(R.id.btnChange).setOnClickListener(this);
		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.btnPhotoDelete).setOnClickListener(this);

		// Focusing the scenery field opens the suggestion list that the GPS lookup filled; a click
		// reopens it only while the field is empty.
		sceneryEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View hasFocus, boolean has) {
				if (has) {
					sceneryEdit.showDropDown();
				}
			}
		});

		sceneryEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View hasFocus) {
				if (TextUtils.isEmpty(sceneryEdit.getText().toString())) {
					sceneryEdit.showDropDown();
				}
			}
		});
	}

	/**
	 * check 改变监听
	 */
	private OnCheckedChangeListener shareChangeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				showShareContent();
			} else {
				hideShareContent();
			}
		}
	};

	/**
	 * 分享类型adapter
	 * 
	 */
	private class PhotoTypeAdapter extends BaseAdapter {

		public PhotoTypeAdapter() {
		}

		@Override
		public int getCount() {
			return photoTypes.size();
		}

		@Override
		public Object getItem(int pos) {
			return photoTypes.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			// Item ids are list positions, matching how the click handler indexes photoTypes.
			return pos;
		}

		@Override
		public View getView(int pos, View v, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each row is inflated anew and shows only the type name.
			v = inflater.inflate(R.layout.item_dlg_upload_type, null);
			TextView typeTView = (TextView) v.findViewById(R.id.tvType);
			typeTView.setText(photoTypes.get(pos).name);
			return v;
		}
	}

	/**
	 * 网络请求callback
	 */
	HttpCallback2 cityCallback = new HttpCallback2() {

		@Override
		public void onRequestFailed(int arg0) {
			loading.dismiss();
		}

		@Override
		public void onResponseSuccess(String response) {
			// The reply is parsed into the lookup model; info.data must be present because its
			// city and scenery list are read directly.
			PhotosSceneryCityInfo info = (PhotosSceneryCityInfo) AppUtils.parseJson(
					response, PhotosSceneryCityInfo.class);
			String city = MessageDao.getInstance(PhotoUploadActivity.this).getCityName(
					info.data.city);
			String[] sceneries = info.data.scenerys;
			AppUtils.log("PhotoUploadActivity", "zone_id = " + info.data.city
					+ " city = " + city + " scenery = "
					+ (sceneries == null ? 0 : sceneries.length));
			// The city is applied only when the zone id maps to a known name; otherwise cityId
			// stays unchanged, and validation still asks for a city when sharing.
			if (!TextUtils.isEmpty(city)) {
				cityView.setText(city);
				cityView.setTextColor(getResources().getColor(
						R.color.text_black));
				cityId = info.data.city;
			}
			// Suggestions are attached only when the server returns at least one scenery name.
			if (sceneries != null && sceneries.length > 0) {
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						PhotoUploadActivity.this, R.layout.item_dlg_login,
						R.id.tvUsername, sceneries);
				sceneryEdit.setAdapter(adapter);
			}
			// Every branch of this callback dismisses the loader.
			loading.dismiss();
		}

		@Override
		public void onResponseError(int arg0) {
			AppUtils.log("PhotoUploadActivity", "error_code = " + arg0);
			loading.dismiss();
		}

		@Override
		public void onResolveDataError(Exception arg0) {
			loading.dismiss();
		}

		@Override
		public void onNetworkUnavailable() {
			loading.dismiss();
		}
	};

	/**
	 * 服务器请求callback
	 */
	private UploadCallback uploadCallback = new UploadCallback() {

		@Override
		public void onRequestFailed(int arg0) {
			resetUploadUi();
		}

		@Override
		public void onResponseSuccess(String arg0) {
			AppUtils.log("PhotoUploadActivity", "responseSuccessed = " + arg0);
			PhotoUpload data = (PhotoUpload) AppUtils.parseJson(arg0,
					PhotoUpload.class);
			// The payload is kept for finishWithResult before the success dialog offers its three
			// exits.
			uploadedData = data.data;
			resetUploadUi();
			// The dialog gets the box state at the time of success to decide whether it shows the
			// share line.
			showSuccessDialog(shareCheckBox.isChecked());

		}

		@Override
		public void onResponseError(int error_code) {
			AppUtils.log("PhotoUploadActivity", "responseError = " + error_code);
			// Each listed code selects its own error string, -12 and -18 share one, and any code
			// not listed gets the generic upload error.
			if (error_code == -11) {
				AlertUtil.showError(PhotoUploadActivity.this,
						R.string.error_upload_photo_px, alertLayout);
			} else if (error_code == -12 || error_code == -18) {
				AlertUtil.showError(PhotoUploadActivity.this,
						R.string.error_upload_photo_no_model, alertLayout);
			} else if (error_code == -13) {
				AlertUtil.showError(PhotoUploadActivity.this,
						R.string.error_upload_photo_has, alertLayout);
			} else if (error_code == -14) {
				AlertUtil.showError(PhotoUploadActivity.this,
						R.string.error_upload_photo_bucket_full, alertLayout);
			} else if (error_code == -15) {
				AlertUtil.showError(PhotoUploadActivity.this,
						R.string.error_edit_photo_tag, alertLayout);
			} else if (error_code == -16) {
				AlertUtil.showError(PhotoUploadActivity.this,
						R.string.error_upload_photo_size, alertLayout);
			} else if (error_code == -17) {
				AlertUtil.showError(PhotoUploadActivity.this,
						R.string.error_upload_photo_type, alertLayout);
			} else {
				AlertUtil.showError(PhotoUploadActivity.this,
						R.string.error_upload_photo_other, alertLayout);
			}
			resetUploadUi();
		}

		@Override
		public void onResolveDataError(Exception arg0) {
			AppUtils.log("PhotoUploadActivity", "resolveDataError" + arg0.toString());
			resetUploadUi();
		}

		@Override
		public void onNetworkUnavailable() {
			resetUploadUi();
		}

		@Override
		public void onProgress(Integer data) {
			// Values below 100 show as a percentage, and at 100 the text switches to the
			// upload_system_hint string.
			if (data < 100) {
				progressText.setText(data + "%");
			} else {
				progressText.setText(R.string.upload_system_hint);
			}
		}

		@Override
		public void onFormatError() {
			// A format error shows the same message as server codes -12 and -18.
			resetUploadUi();
			// 照片格式错误
			AlertUtil.showError(PhotoUploadActivity.this,
					R.string.error_upload_photo_no_model, alertLayout);
		}

	};

	/**
	 * 网络请求callback
	 */
	HttpCallback2 deleteCallback = new HttpCallback2() {

		@Override
		public void onRequestFailed(int arg0) {
			loading.dismiss();
		}

		@Override
		public void onResponseSuccess(String response) {
			// Shows the success message, then returns result code 11 and closes.
			AlertUtil.showSuccess(PhotoUploadActivity.this,
					R.string.upload_detial_delete_successed, alertLayout);
			loading.dismiss();
			setResult(11);
			AppUtils.finishActivity(PhotoUploadActivity.this);
		}

		@Override
		public void onResponseError(int error_code) {
			AppUtils.log("PhotoUploadActivity", "error_code = " + error_code);
			// The failure text is the delete-failed string, then " : " and the code, so code -3
			// shows that string followed by " : -3".
			AlertUtil.showError(PhotoUploadActivity.this,
					getResources().getString(
							R.string.upload_detial_delete_faild)
							+ " : " + error_code, alertLayout);
			loading.dismiss();

		}

		@Override
		public void onResolveDataError(Exception arg0) {
			loading.dismiss();
		}

		@Override
		public void onNetworkUnavailable() {
			loading.dismiss();
		}
	};

	/**
	 * 修改回调
	 */
	private HttpCallback2 editCallback = new HttpCallback2() {

		@Override
		public void onRequestFailed(int arg0) {
			loading.dismiss();
		}

		@Override
		public void onResponseSuccess(String response) {
			loading.dismiss();
			Intent intent = new Intent();
			// The locally rebuilt item is returned as "new_photo_info" under result code 12.
			intent.putExtra("new_photo_info", buildEditedItem());
			setResult(12, intent);
			AppUtils.finishActivity(PhotoUploadActivity.this);
		}

		@Override
		public void onResponseError(int error_code) {
			loading.dismiss();
			String errorTip = getResources().getString(
					R.string.error_edit_photo_other);
			// -2, -3 and -4 get their own messages, -1 shows nothing, and any other code is
			// appended to the generic edit error, so -9 shows that text followed by -9.
			switch (error_code) {
			case -2:
				AlertUtil.showError(PhotoUploadActivity.this,
						R.string.error_edit_photo_album_no_exits, alertLayout);
				break;
			case -3:
				AlertUtil.showError(PhotoUploadActivity.this,
						R.string.error_upload_photo_name_more, alertLayout);
				break;
			case -4:
				AlertUtil.showError(PhotoUploadActivity.this,
						R.string.error_edit_photo_tag, alertLayout);
				break;
			case -1:

				break;

			default:
				errorTip += error_code;
				AlertUtil.showError(PhotoUploadActivity.this, errorTip, alertLayout);
				break;
			}
		}

		@Override
		public void onResolveDataError(Exception arg0) {
			loading.dismiss();
		}

		@Override
		public void onNetworkUnavailable() {
			loading.dismiss();
		}
	};

}
