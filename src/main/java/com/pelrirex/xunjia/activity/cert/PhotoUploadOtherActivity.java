/*
 * Shows one chosen photo for a certificate or avatar kind, collects the text fields that kind
 * needs, and uploads the image with them. The kind is an int extra: handleIntent reads it, and
 * initViews and setListeners depend on it and on the widgets bound by findViews. A confirm dialog
 * leads to submitUpload, which checks the kind's required fields and passes a parameter map to
 * uploadCert. The shared uploadCallback then clears the progress view and either shows an alert or
 * closes the screen with result code 12. Picking another photo opens the album picker, and a new
 * PhotoItem comes back with result code 2.
 */
package com.pelrirex.xunjia.activity.cert;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.adapter.CommonAdapter;
import com.pelrirex.xunjia.model.photos.PhotoItem;
import com.pelrirex.xunjia.model.photos.PhotoType;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.ConfirmDialog2;
import com.pelrirex.xunjia.util.ConfirmDialog2.ConfirmListener;
import com.pelrirex.xunjia.util.ImageLoader;
import com.pelrirex.xunjia.util.ViewHolder;
import com.pelrirex.xunjia.util.upload.AvatarUploader;
import com.pelrirex.xunjia.util.upload.AvatarUploader.UploadCallback;
import com.pelrirex.xunjia.views.ItemEdText;
import com.pelrirex.xunjia.views.ItemText;
import com.xinxin.tool.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 上传头像或证件：预览图片、重新选择图片、提交上传到服务器
 */
public class PhotoUploadOtherActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "PhotoUploadOtherActivity";
	/**
	 * The image being uploaded; it is replaced when the picker returns result code 2, and its path
	 * is what gets uploaded.
	 */
	private PhotoItem photoItem;
	private ImageView photoView;
	private TextView titleView;
	private TextView submitButton;
	private ItemEdText firstItem, secondItem, thirdItem;
	private LinearLayout alertLayout;
	private ConfirmDialog2 dialogHelper;
	private Dialog cancelDialog;
	private Dialog submitDialog;
	/**
	 * Kind code taken from the intent: 1 to 8 are certificate kinds and 88 is the avatar; it is -1
	 * when the extra is absent.
	 */
	private int photoType;
	private AvatarUploader uploader;
	private RelativeLayout progressLayout;
	private TextView progressText;

	// 许可证
	private CommonAdapter<PhotoType> typeAdapter;
	private List<PhotoType> photoTypes;
	private Dialog typeDialog;
	private ItemText typeItem;
	/**
	 * Range value sent for kind 5; it defaults to "0" and is overwritten with the value of the row
	 * picked in the type dialog.
	 */
	private String certRange = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so its views already exist for anything the
		// base class's onCreate runs.
		setContentView(R.layout.activity_uploadphoto_cert);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Builds five range entries whose value is their list position as a string, so the row at
	 * position 2 yields value "2" and the third range string as its name.
	 */
	private List<PhotoType> buildPhotoTypes() {
		List<PhotoType> list = new ArrayList<PhotoType>();
		List<String> reslist = new ArrayList<String>();
		reslist.add(getResources().getString(R.string.upload_cert_xuke_range_0));
		reslist.add(getResources().getString(R.string.upload_cert_xuke_range_1));
		reslist.add(getResources().getString(R.string.upload_cert_xuke_range_2));
		reslist.add(getResources().getString(R.string.upload_cert_xuke_range_3));
		reslist.add(getResources().getString(R.string.upload_cert_xuke_range_4));
		for (int i = 0; i < reslist.size(); i++) {
			PhotoType entity = new PhotoType();
			entity.value = i + "";
			entity.name = reslist.get(i);
			list.add(entity);
		}
		return list;
	}

	/**
	 * typeAdapter must already exist because it is attached here; the click listener dismisses
	 * through the typeDialog field, which only works once setupViewsForType has stored this return
	 * value there.
	 */
	private Dialog createTypeDialog() {
		Dialog dialog = new Dialog(this, R.style.MDialog);
		dialog.setContentView(R.layout.dlg_upload_type);
		dialog.setCanceledOnTouchOutside(true);
		ListView lvPhotoType = (ListView) dialog.getWindow().findViewById(R.id.lvPhotoType);
		lvPhotoType.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Shows the chosen name in the selector and keeps its value for the cert_range
				// parameter; the dialog closes after every pick.
				typeItem.setContent(photoTypes.get(position).name);
				certRange = photoTypes.get(position).value;
				AppUtils.log(TAG, "mPhotoType = " + photoType);
				typeDialog.dismiss();
			}
		});
		lvPhotoType.setAdapter(typeAdapter);
		return dialog;
	}

	/**
	 * 上传状态回调
	 */
	private UploadCallback uploadCallback = new UploadCallback() {

		@Override
		public void onServiceError(int state) {
			AppUtils.log(TAG, "serviceError");
			resetUploadView();
			AlertUtil.showAlert(PhotoUploadOtherActivity.this, R.string.error_cert_upload_error, alertLayout);
		}

		@Override
		public void onResponseSuccess(String result) {
			AppUtils.log(TAG, "responseSuccessed = " + result);
			resetUploadView();
			// Result code 12 tells the caller the upload succeeded; the album screen passes this
			// code up to its own caller.
			setResult(12);
			AppUtils.closeActivity(PhotoUploadOtherActivity.this);
		}

		@Override
		public void onResponseError(int state) {
			AppUtils.log(TAG, "responseError = " + state);
			// Server error states -1 to -5 get a specific alert; any other state shows nothing
			// beyond the reset.
			showUploadError(state);
			resetUploadView();
		}

		@Override
		public void onResolveDataError(Exception state) {
			AppUtils.log(TAG, "resolveDataError" + state.toString());
			resetUploadView();
			AlertUtil.showAlert(PhotoUploadOtherActivity.this, R.string.error_cert_upload_error, alertLayout);
		}

		@Override
		public void onNoNetworkError() {
			AppUtils.log(TAG, "noNetWorkError");
			resetUploadView();
			AlertUtil.showAlert(PhotoUploadOtherActivity.this, R.string.error_cert_upload_error, alertLayout);
		}

		@Override
		public void onProgress(Integer state) {
			// Below 100 the number is shown as a percentage, so 45 becomes "45%"; at 100 the text
			// switches to the upload_system_hint string.
			if (state < 100) {
				progressText.setText(state + "%");
			} else {
				progressText.setText(R.string.upload_system_hint);
			}
		}

		@Override
		public void onNotOriginality() {
			AppUtils.log(TAG, "isNotOriginality");
			resetUploadView();
			AlertUtil.showAlert(PhotoUploadOtherActivity.this, R.string.error_cert_upload_error, alertLayout);
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Branches on resultCode rather than requestCode, so any child screen that returns code 2
		// must attach a photo_item extra.
		switch (resultCode) {
			case 2:
				photoItem = (PhotoItem) intent
						.getSerializableExtra("photo_item");
				showPhoto(photoItem.path);
				break;
		}
	}

	/**
	 * The extra keys must match those read in handleIntent.
	 */
	public static Intent createIntent(Context context, PhotoItem photoItem,
			int photoType) {
		Intent intent = new Intent(context, PhotoUploadOtherActivity.class);
		intent.putExtra("photo_item", photoItem);
		intent.putExtra("photo_type", photoType);
		return intent;

	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onPageStart(this, "PhotoUploadCertActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPageEnd(this, "PhotoUploadCertActivity");
	}

	private void showPhoto(String path) {
		ImageLoader.displayImage(path, photoView, 200, 200);
	}

	/**
	 * Builds the two confirm dialogs once; their cancel handlers are empty, so cancelling leaves
	 * the screen unchanged.
	 */
	private void createDialogs() {
		dialogHelper = new ConfirmDialog2(this);
		cancelDialog = dialogHelper.createDialog(getResources()
				.getString(R.string.upload_canel).toString(),
				new ConfirmListener() {

					@Override
					public void onCancel() {
					}

					@Override
					public void onConfirm() {
						// Result code 3 means the user gave up, which the album screen also passes
						// to its caller.
						setResult(3);
						AppUtils.closeActivity(PhotoUploadOtherActivity.this);
					}
				});
		submitDialog = dialogHelper.createDialog(getResources()
				.getString(R.string.upload_dlg_hint).toString(),
				new ConfirmListener() {

					@Override
					public void onCancel() {
					}

					@Override
					public void onConfirm() {
						submitUpload();
					}
				});
	}

	/**
	 * The adapter and the convert callback read the same photoTypes list, so the name shown at a
	 * position matches the value stored for that position.
	 */
	private void initTypeAdapter() {
		photoTypes = buildPhotoTypes();
		typeAdapter = new CommonAdapter<PhotoType>(this, R.layout.item_dlg_upload_type, photoTypes) {
			@Override
			protected void convert(ViewHolder holder, PhotoType item, int position) {
				holder.setText(R.id.tvType, photoTypes.get(position).name);
			}
		};
	}

	/**
	 * Configures the title and the three text fields for the kind. Kinds 2, 3, 6, 8 and 88 hide
	 * all fields and upload the photo only. Kinds 1 and 7 use two fields, and kind 4 uses all
	 * three. Kind 5 replaces the second field with the range selector and builds its dialog. An
	 * unmatched kind keeps the layout's defaults but still shows the submit button.
	 */
	private void setupViewsForType() {
		showSubmitButton();
		switch (photoType) {
		case 1:// 身份证正面
			titleView.setText(R.string.profile_certs_idcard_front);
			firstItem.setTitle(R.string.upload_cert_idcard_name);
			secondItem.setTitle(R.string.upload_cert_idcard_id);
			secondItem
					.setBG(R.drawable.bg_main_block_bottom_selector);
			thirdItem.setVisibility(View.GONE);
			break;
			

		case 2:// 身份证反面
			titleView.setText(R.string.profile_certs_idcard_back);
			firstItem.setVisibility(View.GONE);
			secondItem.setVisibility(View.GONE);
			thirdItem.setVisibility(View.GONE);
			break;
		case 3:
			titleView.setText(R.string.profile_certs_service_jingli);
			firstItem.setVisibility(View.GONE);
			secondItem.setVisibility(View.GONE);
			thirdItem.setVisibility(View.GONE);
			break;
		case 4:
			titleView.setText(R.string.profile_certs_service_zhizhao);
			firstItem.setTitle(R.string.upload_cert_zhizao_date);
			secondItem.setTitle(R.string.upload_cert_zhizao_address);
			thirdItem.setTitle(R.string.upload_cert_zhizao_representive);
			break;
		case 5:// 许可证
			titleView.setText(R.string.profile_certs_service_xuke);
			firstItem.setTitle(R.string.upload_cert_xuke_id);
			typeItem.setTitle(getResources().getString(R.string.upload_cert_xuke_rang));
			typeItem.setVisibility(View.VISIBLE);
			typeItem.setArrowVisible(false);
			typeItem.setContentHint(getResources().getString(R.string.upload_photo_select));
			secondItem.setVisibility(View.GONE);
			initTypeAdapter();
			typeDialog = createTypeDialog();
			thirdItem.setTitle(R.string.upload_cert_xuke_date);
			break;
		case 6:
			titleView.setText(R.string.profile_certs_service_vcard);
			firstItem.setVisibility(View.GONE);
			secondItem.setVisibility(View.GONE);
			thirdItem.setVisibility(View.GONE);
			break;
		case 7:
			titleView.setText(R.string.profile_certs_shop_auth);
			firstItem.setTitle(R.string.upload_cert_auth_date);
			secondItem.setTitle(R.string.upload_cert_auth_expire_date);
			secondItem
					.setBG(R.drawable.bg_main_block_bottom_selector);
			thirdItem.setVisibility(View.GONE);
			break;
		case 8:
			titleView.setText(R.string.profile_certs_service_vcard_back);
			firstItem.setVisibility(View.GONE);
			secondItem.setVisibility(View.GONE);
			thirdItem.setVisibility(View.GONE);
			break;
		case 88:
			titleView.setText(R.string.profile_avatar);
			firstItem.setVisibility(View.GONE);
			secondItem.setVisibility(View.GONE);
			thirdItem.setVisibility(View.GONE);
			break;
		}
	}

	private void showSubmitButton() {
		submitButton.setVisibility(View.VISIBLE);
		submitButton.setText(R.string.upload_title_btn);
	}

	@Override
	protected void onDestroy() {
		// Stops any upload still in progress when the screen is destroyed; uploader is null if
		// initViews never ran.
		if (uploader != null) {
			uploader.cancel();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back asks for confirmation instead of leaving, and returning true consumes the key.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			cancelDialog.show();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			cancelDialog.show();
			break;
		case R.id.tvChange:
			// Opens the album picker in change mode with request code 0; the chosen photo returns
			// through onActivityResult with code 2.
			AppUtils.startForResult(PhotoUploadOtherActivity.this,
					PhotosLoadBucketCertActivity.createIntent(this, true,
							photoType), 0);
			break;
		case R.id.btnTitleRight:
			submitDialog.show();
			break;
		}
	}

	/**
	 * Disables the submit button until resetUploadView runs, so a second upload cannot start while
	 * one is running. Adds uid to the caller's map, and adds cert_type except for kinds 88 and 99;
	 * kind 5 sends "5", while the avatar sends none.
	 */
	private void uploadCert(String url, String imgPath, Map<String, String> params) {
		progressLayout.setVisibility(View.VISIBLE);
		submitButton.setClickable(false);
		params.put("uid", AppConfig.UserInfo2.uid);
		if (photoType != 88 && photoType != 99) {
			params.put("cert_type", photoType + "");
		}
		uploader.upload(url, imgPath, params, uploadCallback, false);
	}

	private void resetUploadView() {
		submitButton.setClickable(true);
		// Guarded because the progress views may be unbound if findViews has not run.
		if (progressLayout != null) {
			progressLayout.setVisibility(View.GONE);
			progressText.setText("0%");
		}
	}

	private void showUploadError(int errorCode) {
		switch (errorCode) {
		case -1:
			AlertUtil.showAlert(this, R.string.error_cert_id_null, alertLayout);
			break;
		case -2:
			AlertUtil.showAlert(this, R.string.error_cert_photo_null, alertLayout);
			break;
		case -3:
			AlertUtil.showAlert(this, R.string.error_cert_photo_exits, alertLayout);
			break;
		case -4:
			AlertUtil.showAlert(this, R.string.error_cert_photo_too_large, alertLayout);
			break;
		case -5:
			AlertUtil.showAlert(this, R.string.error_cert_photo_params, alertLayout);
			break;
		}
	}

	/**
	 * Each kind checks its own required fields, and any empty one shows the params_null alert
	 * instead of uploading. For kind 5 the range is checked through the selector's displayed text,
	 * since certRange is already "0" before any pick. A kind with no case, such as -1, does
	 * nothing. Kind 88 posts to the avatar endpoint instead of the certificate one.
	 */
	private void submitUpload() {
		Map<String, String> params = new HashMap<String, String>();
		switch (photoType) {
		case 1:
			if (!TextUtils.isEmpty(firstItem.getText())
					&& !TextUtils.isEmpty(secondItem.getText())) {
				params.put("realname", firstItem.getText());
				params.put("id_card", secondItem.getText());
				uploadCert("https://www.service.example/app.php/app/api/upload_cert_data?d=android&ver=3.6", photoItem.path,
						params);
			} else {
				AlertUtil.showAlert(this, R.string.error_upload_cert_params_null,
						alertLayout);
			}
			break;
		case 2:
		case 3:
		case 6:
		case 8:
			uploadCert("https://www.service.example/app.php/app/api/upload_cert_data?d=android&ver=3.6", photoItem.path, params);
			break;
		case 4:
			if (!TextUtils.isEmpty(firstItem.getText())
					&& !TextUtils.isEmpty(secondItem.getText())
					&& !TextUtils.isEmpty(thirdItem.getText())) {
				params.put("pub_date", firstItem.getText());
				params.put("address", secondItem.getText());
				params.put("legal_CEO", thirdItem.getText());
				uploadCert("https://www.service.example/app.php/app/api/upload_cert_data?d=android&ver=3.6", photoItem.path,
						params);
			} else {
				AlertUtil.showAlert(this, R.string.error_upload_cert_params_null,
						alertLayout);
			}
			break;
		case 5:
			if (!TextUtils.isEmpty(firstItem.getText())
					&& !TextUtils.isEmpty(typeItem.getTextViewContent().getText().toString())
					&& !TextUtils.isEmpty(thirdItem.getText())) {
				params.put("cert_range", certRange);
				params.put("cert_id", firstItem.getText());
				params.put("pub_date", thirdItem.getText());
				uploadCert("https://www.service.example/app.php/app/api/upload_cert_data?d=android&ver=3.6", photoItem.path,
						params);
			} else {
				AlertUtil.showAlert(this, R.string.error_upload_cert_params_null,
						alertLayout);
			}
			break;
		case 7:
			if (!TextUtils.isEmpty(firstItem.getText())
					&& !TextUtils.isEmpty(secondItem.getText())) {
				params.put("pub_date", firstItem.getText());
				params.put("expire_date", secondItem.getText());
				uploadCert("https://www.service.example/app.php/app/api/upload_cert_data?d=android&ver=3.6", photoItem.path,
						params);
			} else {
				AlertUtil.showAlert(this, R.string.error_upload_cert_params_null,
						alertLayout);
			}
			break;
		case 88:
			uploadCert("https://www.service.example/app.php/app/api/upload_avatar?d=android&ver=3.6", photoItem.path,
					params);
			break;
		}

	}

	@Override
	public void handleIntent() {
		Intent data = getIntent();
		photoItem = (PhotoItem) data.getSerializableExtra("photo_item");
		// -1 matches no kind, so no fields are configured and submitting does nothing.
		photoType = data.getIntExtra("photo_type", -1);
		AppUtils.log(TAG, " mPhotoType = " + photoType);
	}

	@Override
	public void findViews() {
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);
		submitButton = (TextView) findViewById(R.id.btnTitleRight);
		titleView = (TextView) findViewById(R.id.tvTitle);
		photoView = (ImageView) findViewById(R.id.ivPhoto);
		firstItem = (ItemEdText) findViewById(R.id.iet1);
		secondItem = (ItemEdText) findViewById(R.id.iet2);
		thirdItem = (ItemEdText) findViewById(R.id.iet3);
		typeItem = (ItemText) findViewById(R.id.it2);
		progressLayout = (RelativeLayout) findViewById(R.id.rlProgress);
		progressText = (TextView) findViewById(R.id.tvProgress);
	}

	@Override
	public void initViews() {
		uploader = new AvatarUploader(this);
		uploader.setAlertLayout(alertLayout);
		setupViewsForType();
		// photoItem can be null when no photo extra was passed; the preview then stays empty until
		// a new photo is picked.
		if (photoItem != null) {
			showPhoto(photoItem.path);
		}
		createDialogs();
	}

	@Override
	public void setListeners() {
		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.tvChange).setOnClickListener(this);
		findViewById(R.id.btnTitleRight).setOnClickListener(this);
		// The selector gets a click handler only for kind 5, the only kind for which typeDialog is
		// created.
		if (photoType == 5) {
			typeItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					typeDialog.show();
				}
			});
		}
	}

}
