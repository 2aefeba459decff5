/*
 * Runs a form for posting one of three kinds of message, chosen by the "p_type" extra: 1
 * (inquiry), 2 (micro-order) or 3 (promotion), which decides the title, hint and visible rows.
 * Picker dialogs and the area dialog write the shared fields subType, businessType and zoneId, and
 * submitPublish reads these together with the text inputs. A send click flows through trySubmit,
 * then submitPublish and validateInput, then an HTTP POST whose callback passes the server status
 * to handleResult. On status 1 the returned user info is stored, the result is set to 104 and the
 * screen closes. The back key first hides an open keyboard, then either exits or asks for
 * confirmation when content has been typed.
 */
package com.pelrirex.xunjia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.dlg.FilterDialog;
import com.pelrirex.xunjia.model.HotelCityInfo;
import com.pelrirex.xunjia.model.ProfileDetialData;
import com.pelrirex.xunjia.model.PublishRequest;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.CheckAreaDialog;
import com.pelrirex.xunjia.util.ConfirmDialog2;
import com.pelrirex.xunjia.util.MessageDao;
import com.pelrirex.xunjia.util.PrefUtil;
import com.pelrirex.xunjia.util.http.HttpCallbacks;
import com.pelrirex.xunjia.util.http.HttpRequester;
import com.pelrirex.xunjia.views.ItemEdText;
import com.pelrirex.xunjia.views.ItemText;
import com.pelrirex.xunjia.views.MyLinearLayout;
import com.xinxin.tool.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 发送信息界面，包括发送寻价，微单和推广的接口
 * 
 */
public class PublishActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * 寻价选择Dialog中的选项以及提示布局
	 */
	private LinearLayout dijieLayout, zhuanxianLayout, zhaofangLayout,
			zhaocheLayout, piaowuLayout, otherLayout, alertLayout;

	/**
	 * 微单选择Dialog
	 */
	private LinearLayout weidanTuanLayout, weidanHouseLayout;

	/**
	 * 业务选择弹出框
	 */
	private LinearLayout sankeLayout, tuiduiLayout;

	/**
	 * 当前的界面类型
	 */
	private int publishType;

	/**
	 * 标题
	 */
	private TextView titleText;

	/**
	 * Shown in initViews and given its icon in initInputs; a click opens a web page through
	 * WebviewActivity.
	 */
	private ImageView titleRightImage;

	/**
	 * 类型选择Dialog
	 */
	private FilterDialog filterDialog;

	/**
	 * 发布内容
	 */
	private EditText contentEdit;

	/**
	 * 输入键盘框布局
	 */
	private MyLinearLayout rootLayout;

	/**
	 * 还可以输入的剩余字数
	 */
	private TextView contentNumText;

	/**
	 * 需要处理的控件
	 */
	private ItemText busiTypeItem, areaItem, yewuTypeItem;

	/**
	 * 联系方式
	 */
	private ItemEdText qqInput, telInput, contactInput;

	// 提交的信息
	/**
	 * 业务类型
	 */
	private String businessType;
	/**
	 * 子类型
	 */
	private String subType;
	/**
	 * 地区zoneid
	 */
	private String zoneId = "";

	/**
	 * Created in initData and replaced on every submit; the callback hides loading on whichever
	 * instance the field holds at that moment.
	 */
	private HttpRequester requester;

	/**
	 * 取消提交的提示框
	 */
	private Dialog cancelWarnDialog;

	/**
	 * Kept as the builder of cancelWarnDialog, which handleBack shows.
	 */
	private ConfirmDialog2 confirmDialog;

	/**
	 * Set by the root layout's keyboard listener and cleared by the back key, so the first back
	 * press only hides the keyboard.
	 */
	private boolean keyboardShown = false;

	/**
	 * 启动发布界面
	 * 
	 * @param context
	 * @param publishType
	 *            发布的类型,1为询价,2为微单,3为微推广
	 * @return
	 */
	public static Intent createIntent(Context context, int publishType) {
		// The extra key must match the one read in initIntentData; a missing extra yields type 0,
		// which sets no type defaults and skips validation.
		Intent intent = new Intent(context, PublishActivity.class);
		intent.putExtra("p_type", publishType);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_publish);
		super.onCreate(savedInstanceState);
	}

	/**
	 * 业务类型选择框
	 */
	protected void showYewuDialog() {
		// A new dialog is built on each call and stored in filterDialog, so the selection handlers
		// dismiss the latest one. The content view is set after show(), and the row lookups must
		// follow setContentView or they find nothing.
		filterDialog = new FilterDialog(this, R.style.MDialog);
		filterDialog.setCanceledOnTouchOutside(true);
		Window window = filterDialog.getWindow();
		filterDialog.show();
		window.setContentView(R.layout.dlg_yewu_type);
		findYewuViews(window);
		bindYewuListeners();
	}

	/**
	 * Both rows route to this activity's onClick, which passes them to onTypeSelected to set
	 * businessType.
	 */
	private void bindYewuListeners() {
		sankeLayout.setOnClickListener(this);
		tuiduiLayout.setOnClickListener(this);

	}

	private void findYewuViews(Window window) {
		sankeLayout = (LinearLayout) window.findViewById(R.id.llDlgXJSanke);
		tuiduiLayout = (LinearLayout) window.findViewById(R.id.llDlgXJTuidui);

	}

	/**
	 * Content is trimmed, so text made only of spaces exits without a prompt. The dialog comes
	 * from initCancelDialog, which must have run first.
	 */
	private void handleBack() {
		if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
			AppUtils.exitActivity(this);
		} else {
			cancelWarnDialog.show();
		}
	}

	/**
	 * Returning true for back consumes the key, so the default finish never runs; other keys keep
	 * the base behaviour.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean rlt = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			AppUtils.logDebug("PublishActivity", "isKybdsOut = "
					+ keyboardShown);
			// With the keyboard open, only hide it and clear the flag; a later back press reaches
			// handleBack.
			if (keyboardShown) {
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
				keyboardShown = false;
			} else {
				handleBack();
			}
			break;
		default:
			rlt = super.onKeyUp(keyCode, event);
			break;
		}
		return rlt;
	}

	/**
	 * 退出发布的对话框
	 */
	private void initCancelDialog() {
		// Confirming exits the activity; cancelling does nothing here, leaving the form as it is.
		confirmDialog = new ConfirmDialog2(this);
		cancelWarnDialog = confirmDialog.create(getResources()
				.getString(R.string.publish_cancel_warn).toString(),
				new ConfirmDialog2.ConfirmListener() {
					@Override
					public void onConfirm() {
						AppUtils.exitActivity(PublishActivity.this);
					}

					@Override
					public void onCancel() {

					}
				});
	}

	/**
	 * 初始化输入框的属性
	 */
	private void initInputs() {
		// Number and phone keyboards restrict what can be typed for QQ and phone.
		// applyTypeSettings runs before fillUserInfo, so profile values are filled in after the
		// type defaults are set.
		AppUtils.hideKeyboard(this, findViewById(R.id.mllPublish));
		qqInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		qqInput.getEditText().setCursorVisible(false);
		telInput.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
		telInput.getEditText().setCursorVisible(false);
		applyTypeSettings();
		fillUserInfo();
		titleRightImage.setImageResource(R.drawable.send_rules);
	}

	/**
	 * 用当前用户的信息填充联系人、电话、QQ和地区
	 */
	private void fillUserInfo() {
		// With no logged-in user nothing is filled. Each field is written only when its source is
		// non-empty, so existing text is never blanked.
		if (AppConfig.userInfo != null) {
			if (!TextUtils.isEmpty(AppConfig.userInfo.contact_name)) {
				contactInput.getEditText().setText(
						AppConfig.userInfo.contact_name);
			}

			if (!TextUtils.isEmpty(AppConfig.userInfo.cellphone)) {
				telInput.getEditText().setText(AppConfig.userInfo.cellphone);
			}

			// QQ is not on the user object; it is read from the locally stored profile for this
			// uid.
			if (!TextUtils.isEmpty(AppConfig.userInfo.uid)) {
				ProfileDetialData presonData = MessageDao.getInstance(this)
						.getProfile(AppConfig.userInfo.uid);
				if (presonData != null && presonData.contact != null) {
					if (!TextUtils.isEmpty(presonData.contact.qq)) {
						qqInput.getEditText().setText(presonData.contact.qq);
					}
				}
			}

			if (!TextUtils.isEmpty(AppConfig.userInfo.from_city)) {
				areaItem.setContent(AppConfig.userInfo.from_city);
			}

			// zoneId stays "" unless the profile or the area picker sets it, and "" fails the area
			// check for types 1 and 2. It is still sent for type 3 if set, even though that row is
			// hidden.
			if (!TextUtils.isEmpty(AppConfig.userInfo.zoneId)) {
				zoneId = AppConfig.userInfo.zoneId;
			}

		}
	}

	/**
	 * 根据发布类型设置界面标题和相关类型数据
	 */
	private void applyTypeSettings() {
		// Assignments here override the subType "" that initData sets just before. For type 1,
		// businessType "1" and subType "1" match the first picker rows. For type 2, subType "1"
		// matches the group row and businessType stays null. Type 3 keeps subType "" and hides the
		// rows it does not need.
		switch (publishType) {
		case 1:
			titleText.setText(R.string.publish_title_xunjia);
			contentEdit.setHint(R.string.publish_hint_xj);
			yewuTypeItem.setVisibility(View.VISIBLE);
			contactInput.setVisibility(View.VISIBLE);

			yewuTypeItem.setContent(getResources().getString(
					R.string.xj_yewu_1));
			businessType = "1";
			busiTypeItem.setContent(getResources().getString(
					R.string.type_xunjia_dijie));
			subType = "1";
			busiTypeItem.setBG(R.drawable.bg_main_block_middle_selector);
			break;
		case 2:
			titleText.setText(R.string.publish_title_weidan);
			contentEdit.setHint(R.string.publish_hint_wd);
			contactInput.setVisibility(View.VISIBLE);

			busiTypeItem.getTextViewTitle().setText(R.string.weiduan_type);
			busiTypeItem.setContent(getResources()
					.getString(R.string.type_weidan_tuan).toString());
			subType = "1";
			areaItem.getTextViewTitle().setText(R.string.send_diqu);
			break;
		case 3:
			titleText.setText(R.string.publish_title_tuiguang);
			contentEdit.setHint(R.string.publish_hint_tg);

			busiTypeItem.setVisibility(View.GONE);
			areaItem.setVisibility(View.GONE);
			qqInput.setVisibility(View.GONE);
			telInput.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * 当输入框输入文字的时候修改剩余字数
	 */
	TextWatcher contentWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The count is shown without any limit: 150 characters display -10. Nothing stops
			// sending here, though the server may reply with status -6. initData writes the first
			// "140", because this only runs on change.
			int leftNum = 140 - s.length();
			contentNumText.setText(new StringBuilder(String.valueOf(leftNum))
					.toString());
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd under the same page name, so each visit is measured from resume to
		// pause.
		Analytics.onPageStart(this, "PublishActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPageEnd(this, "PublishActivity");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * 提交之前验证信息
	 * 
	 * @param businessType
	 * @param publishType
	 * @param subType
	 * @param zoneId
	 * @param content
	 * @param qq
	 * @param set
	 */
	private boolean validateInput(String businessType, int publishType,
			String subType, String zoneId, String content, String qq, String set) {
		// On a failed check an alert is shown and false is returned. Only the content check runs
		// before the type switch.
		boolean rlt = false;
		boolean typeChosen = true;
		if (TextUtils.isEmpty(content)) {
			showAlert(this, R.string.publish_error_too_less);
		} else {
			switch (publishType) {
			case 1:
				if (TextUtils.isEmpty(businessType)) {
					showAlert(this, R.string.publish_error_no_yw_type);
					typeChosen = false;
				}
				// 询价继续检查与微单相同的各项
			case 2:
				if (TextUtils.isEmpty(subType)) {
					showAlert(this, R.string.publish_error_no_type);
				} else if (TextUtils.isEmpty(zoneId)) {
					showAlert(this, R.string.publish_error_no_area);
				} else if (TextUtils.isEmpty(qq) && TextUtils.isEmpty(set)) {
					showAlert(this, R.string.publish_error_no_contact);
				} else {
					if (!TextUtils.isEmpty(set) && set.length() > 15) {
						showAlert(this, R.string.publish_error_tel_toolong);
					} else {
						rlt = typeChosen;
					}
				}
				break;
			// Promotions, and any unknown type, need only non-empty content.
			case 3:
				rlt = true;
				break;
			default:
				rlt = true;
				break;
			}
		}

		return rlt;
	}

	/**
	 * 提交的详细内容，当判断完成之后提交
	 */
	private void submitPublish() {
		// The fresh requester replaces the field, so the callback's hideLoading targets this
		// request.
		requester = new HttpRequester(this, getResources().getString(
				R.string.publish_warn));
		requester.setAlertLayout(alertLayout);
		// publishType as text, e.g. 2 becomes "2"; it is never empty, so "type" is always sent.
		String t = new StringBuilder(String.valueOf(publishType)).toString();
		String st = subType;
		String z = this.zoneId;
		String c = contentEdit.getText().toString();
		String q = qqInput.getText();
		String p = telInput.getText();
		String u = AppConfig.userInfo != null ? AppConfig.userInfo.uid : null;
		String n = contactInput.getText();

		boolean validate = validateInput(businessType, publishType, st, z, c,
				q, p);

		if (validate) {
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("type", t);
			hm.put("stype", subType);

			Analytics.onEvent(this, "XMkA_P", hm);

			// A stored error code of "-158" sends the user to login instead of posting.
			if (AppConfig.errorCode.equals("-158")) {
				AppUtils.goLogin(this);
			} else {
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", u);

				// Empty values are left out of the request. "ftype" carries businessType only for
				// inquiries.
				if (!TextUtils.isEmpty(t)) {
					if (publishType == 1 && !TextUtils.isEmpty(businessType)) {
						params.put("ftype", businessType);
					}
					params.put("type", t);
				}
				if (!TextUtils.isEmpty(st)) {
					params.put("stype", st);
				}
				if (!TextUtils.isEmpty(c)) {
					params.put("content", c);
				}
				if (!TextUtils.isEmpty(p)) {
					params.put("phone", p);
				}
				if (!TextUtils.isEmpty(q)) {
					params.put("qq", q);
				}
				if (!TextUtils.isEmpty(z)) {
					params.put("zoneid", z);
				}
				if (!TextUtils.isEmpty(n)) {
					params.put("name", n);
				}
				requester.requestPost(
						"http://www.travelhub.example/soft.php/mobile/marketing_api/add_sq?d=android&ver=3.6&sign=",
						params, requestCallback, true, false);
			}

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 with data is handled; the extra must hold a HotelCityInfo, whose
		// zone_id is stored as a string.
		if (resultCode == 1 && data != null) {
			HotelCityInfo city = (HotelCityInfo) data
					.getSerializableExtra("city_info");
			zoneId = new StringBuilder(String.valueOf(city.zone_id)).toString();
			areaItem.setContent(city.name);
		}

	}

	/**
	 * 显示错误提示
	 * 
	 * @param activity
	 * @param resId
	 */
	private void showAlert(Activity activity, int resId) {
		// Resolves the string resource and shows it in the alert banner of this screen's layout.
		AlertUtil.show(activity, activity.getResources().getString(resId),
				alertLayout);
	}

	private void handleResult(int status, PublishRequest data) {
		// Maps server status codes to the same messages as the local checks where they overlap (-2
		// area, -3 type, -4 contact, -5 too short). Statuses not listed, such as 0, show nothing.
		switch (status) {
		case -14:
			showAlert(this, R.string.publish_error_unkonw);
			break;
		case -13:
			showAlert(this, R.string.publish_error_freeze1);
			break;
		case -12:
			showAlert(this, R.string.publish_error_out_of_date);
			break;
		case -11:
			showAlert(this, R.string.publish_error_freeze);
			break;
		case -10:
			showAlert(this, R.string.publish_error_repeat);
			break;
		case -6:
			showAlert(this, R.string.publish_error_too_long);
			break;
		case -5:
			showAlert(this, R.string.publish_error_too_less);
			break;
		case -4:
			showAlert(this, R.string.publish_error_no_contact);
			break;
		case -3:
			showAlert(this, R.string.publish_error_no_type);
			break;
		case -2:
			showAlert(this, R.string.publish_error_no_area);
			break;
		case -1:
			showAlert(this, R.string.publish_error_uid);
			break;
		case 1:
			String successedMsg = getResources().getString(
					R.string.publish_business_successed);
			// The server's msg replaces the default success text when present.
			if (data != null && !TextUtils.isEmpty(data.msg)) {
				successedMsg = data.msg;
			}
			AlertUtil.showSuccess(this, successedMsg, alertLayout);
			// The first returned user record is saved to preferences and to AppConfig, so later
			// screens see the updated info.
			if (data.data != null && data.data.size() > 0) {
				PrefUtil.saveUserInfo(this, data.data.get(0));
				AppConfig.setUserInfo(data.data.get(0));
			}
			// The caller can detect a successful post by result code 104.
			this.setResult(104);
			PublishActivity.this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 网络请求的回调接口
	 */
	private HttpCallbacks.HttpCallback2 requestCallback = new HttpCallbacks.HttpCallback2() {

		@Override
		public void onException(Exception e) {
			// Every callback path hides the loading indicator, so no outcome leaves it showing.
			requester.hideLoading();
		}

		@Override
		public void onFinish() {
			requester.hideLoading();
		}

		@Override
		public void onFailure(int status) {
			// Failures carry no body, so only the negative status cases apply.
			handleResult(status, null);
			requester.hideLoading();
		}

		@Override
		public void onSuccess(String response) {
			PublishRequest data = (PublishRequest) AppUtils.fromJson(response,
					PublishRequest.class);
			// The status string is trimmed before parsing, so " 1" is read as 1.
			int status = Integer.parseInt(data.status.trim());
			handleResult(status, data);
			requester.hideLoading();
		}

		@Override
		public void onError(int errorCode) {
			requester.hideLoading();
		}
	};

	private void showWeidanDialog() {
		// Same build order as showYewuDialog: show, set content, then find and bind the rows.
		filterDialog = new FilterDialog(this, R.style.MDialog);
		filterDialog.setCanceledOnTouchOutside(true);
		Window window = filterDialog.getWindow();
		filterDialog.show();
		window.setContentView(R.layout.dlg_publish_weidan_type);
		findWeidanViews(window);
		bindWeidanListeners();
	}

	/**
	 * Clicks reach onClick, which passes them to onWeidanTypeSelected.
	 */
	private void bindWeidanListeners() {
		weidanTuanLayout.setOnClickListener(this);
		weidanHouseLayout.setOnClickListener(this);

	}

	private void findWeidanViews(Window window) {
		weidanTuanLayout = (LinearLayout) window.findViewById(R.id.llDlgWDWT);
		weidanHouseLayout = (LinearLayout) window.findViewById(R.id.llDlgWDWF);

	}

	/**
	 * 显示寻价的类型选择对话框
	 */
	private void showXunjiaDialog() {
		// Same build order as the other pickers, using the inquiry type layout.
		filterDialog = new FilterDialog(this, R.style.MDialog);
		filterDialog.setCanceledOnTouchOutside(true);
		Window window = filterDialog.getWindow();
		filterDialog.show();
		window.setContentView(R.layout.dlg_publish_xunjia_type);
		findXunjiaViews(window);
		bindXunjiaListeners();
	}

	/**
	 * Looks up the six inquiry rows; their ids map to subType "1" to "6" in onTypeSelected.
	 */
	private void findXunjiaViews(Window window) {
		dijieLayout = (LinearLayout) window.findViewById(R.id.llDlgXJDijie);
		zhuanxianLayout = (LinearLayout) window
				.findViewById(R.id.llDlgXJZhuanxian);
		zhaofangLayout = (LinearLayout) window
				.findViewById(R.id.llDlgXJZhaofang);
		zhaocheLayout = (LinearLayout) window.findViewById(R.id.llDlgXJZhaoche);
		piaowuLayout = (LinearLayout) window.findViewById(R.id.llDlgXJPiaowu);
		otherLayout = (LinearLayout) window.findViewById(R.id.llDlgXJOther);
	}

	private void bindXunjiaListeners() {
		dijieLayout.setOnClickListener(this);
		otherLayout.setOnClickListener(this);
		piaowuLayout.setOnClickListener(this);
		zhaocheLayout.setOnClickListener(this);
		zhaofangLayout.setOnClickListener(this);
		zhuanxianLayout.setOnClickListener(this);
	}

	/**
	 * 微单类型选择
	 * 
	 * @param v
	 */
	private void onWeidanTypeSelected(View v) {
		// Group row gives subType "1" and house row gives "2"; other ids are ignored, which lets
		// onClick call this for every view.
		switch (v.getId()) {
		case R.id.llDlgWDWT:
			busiTypeItem.setContent(getResources()
					.getString(R.string.type_weidan_tuan).toString());
			subType = "1";
			filterDialog.dismiss();
			break;
		case R.id.llDlgWDWF:
			busiTypeItem.setContent(getResources()
					.getString(R.string.type_weidan_house).toString());
			subType = "2";
			filterDialog.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 寻价类型选择
	 * 
	 * @param v
	 */
	private void onTypeSelected(View v) {
		// Inquiry rows set subType from "1" (dijie) to "6" (other), and the two business rows set
		// businessType "1" or "2". Each match dismisses the current picker.
		switch (v.getId()) {
		case R.id.llDlgXJDijie:
			busiTypeItem.setContent(getResources()
					.getString(R.string.type_xunjia_dijie).toString());
			subType = "1";
			filterDialog.dismiss();
			break;
		case R.id.llDlgXJZhuanxian:
			busiTypeItem.setContent(getResources()
					.getString(R.string.type_xunjia_zhuanxian).toString());
			subType = "2";
			filterDialog.dismiss();
			break;
		case R.id.llDlgXJZhaofang:
			busiTypeItem.setContent(getResources()
					.getString(R.string.type_xunjia_zhaofang).toString());
			subType = "3";
			filterDialog.dismiss();
			break;
		case R.id.llDlgXJZhaoche:
			busiTypeItem.setContent(getResources()
					.getString(R.string.type_xunjia_zhaoche).toString());
			subType = "4";
			filterDialog.dismiss();
			break;
		case R.id.llDlgXJPiaowu:
			busiTypeItem.setContent(getResources()
					.getString(R.string.type_xunjia_piaowu).toString());
			subType = "5";
			filterDialog.dismiss();
			break;
		case R.id.llDlgXJOther:
			busiTypeItem.setContent(getResources()
					.getString(R.string.type_xunjia_other).toString());
			subType = "6";
			filterDialog.dismiss();
			break;
		case R.id.llDlgXJSanke:
			yewuTypeItem.setContent(getResources().getString(
					R.string.xj_yewu_1));
			businessType = "1";
			filterDialog.dismiss();
			break;
		case R.id.llDlgXJTuidui:
			yewuTypeItem.setContent(getResources().getString(
					R.string.xj_yewu_2));
			businessType = "2";
			filterDialog.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 尝试提交
	 */
	private void trySubmit() {
		// The network is checked first. The length counts spaces, so "abcd" (4) is rejected while
		// five spaces pass this check.
		boolean isConnected = AppUtils.isNetworkAvailable(this);
		if (isConnected) {
			int num = contentEdit.getText().length();
			if (num < 5) {
				AlertUtil.show(this, R.string.publish_error_too_less,
						alertLayout);
			} else {
				submitPublish();
			}
		} else {
			AlertUtil.show(this, R.string.no_network, alertLayout);
		}

	}

	@Override
	public void onClick(View v) {
		// Send and back are handled here. Any other click comes from a picker row.
		switch (v.getId()) {
		case R.id.cptxMsgSend:
			trySubmit();
			break;
		case R.id.ivBack:
			handleBack();
			break;
		default:
			break;
		}

		// Every click is also offered to both selection handlers; their ids do not overlap with
		// send or back, so only picker rows change state.
		onTypeSelected(v);
		onWeidanTypeSelected(v);
	}

	@Override
	public void initIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			// Defaults to 0 when the extra is absent.
			publishType = intent.getIntExtra("p_type", 0);
		}
	}

	@Override
	public void initViews() {
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);
		titleText = (TextView) findViewById(R.id.tvTitle);
		rootLayout = (MyLinearLayout) findViewById(R.id.mllPublish);
		contentEdit = (EditText) findViewById(R.id.etPublishContent);
		contentNumText = (TextView) findViewById(R.id.tvContentNum);
		busiTypeItem = (ItemText) findViewById(R.id.itBusiType);
		areaItem = (ItemText) findViewById(R.id.itBusiArea);
		telInput = (ItemEdText) findViewById(R.id.ietTel);
		qqInput = (ItemEdText) findViewById(R.id.ietQQ);
		yewuTypeItem = (ItemText) findViewById(R.id.itYewuType);
		contactInput = (ItemEdText) findViewById(R.id.ietContact);
		titleRightImage = (ImageView) findViewById(R.id.ivTitleRight);
		// The icon is set later in initInputs.
		titleRightImage.setVisibility(View.VISIBLE);
	}

	@Override
	public void initData() {
		// Order matters: subType is reset before initInputs may override it. The counter starts at
		// "140", and the cancel dialog that handleBack needs is built last.
		requester = new HttpRequester(this, getResources().getString(
				R.string.publish_warn));
		requester.setAlertLayout(alertLayout);
		subType = "";
		contentNumText.setText("140");
		initInputs();
		initCancelDialog();
	}

	@Override
	public void initListeners() {
		// State -3 means the keyboard is shown and -2 means it is hidden; other states leave the
		// flag unchanged.
		this.rootLayout
				.setOnkbdStateListener(new MyLinearLayout.KeyboardStateListener() {
					public void onKeyboardStateChanged(int state) {
						switch (state) {
						case -3: // 键盘弹出
							keyboardShown = true;
							break;
						case -2: // 键盘收起
							keyboardShown = false;
							break;
						}
					}
				});
		contentEdit.addTextChangedListener(contentWatcher);
		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.cptxMsgSend).setOnClickListener(this);
		// Types 1 and 2 open their own picker after hiding the keyboard. Type 3 hides this row,
		// and other types ignore clicks.
		busiTypeItem.setItemListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (publishType) {
				case 1:
					AppUtils.hideKeyboard(PublishActivity.this, contentEdit);
					showXunjiaDialog();
					break;
				case 2:
					AppUtils.hideKeyboard(PublishActivity.this, contentEdit);
					showWeidanDialog();
					break;
				default:
					break;
				}

			}
		});
		areaItem.setItemListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppUtils.hideKeyboard(PublishActivity.this, contentEdit);
				// The dialog preselects the current zoneId. On confirm it stores the chosen zone
				// and name; the parameter shadows the field, so the field is qualified.
				final CheckAreaDialog areaDialog = new CheckAreaDialog(
						PublishActivity.this);
				areaDialog.loadProvinces(zoneId);
				areaDialog.setListener(new CheckAreaDialog.SelectionListener() {
					@Override
					public void onConfirm(String name, String zoneId) {
						PublishActivity.this.zoneId = zoneId;
						areaItem.setContent(name);
						areaDialog.dismiss();
					}

					@Override
					public void onCancel() {
						areaDialog.dismiss();
					}
				});
				areaDialog.show();
			}

		});

		// Only inquiries open the business picker; this row is made visible only for type 1.
		yewuTypeItem.setItemListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (publishType) {
				case 1:
					AppUtils.hideKeyboard(PublishActivity.this, contentEdit);
					showYewuDialog();
					break;

				default:
					break;
				}

			}
		});

		// Opens a fixed web page in the in-app web view.
		titleRightImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = WebviewActivity.createIntent(
						PublishActivity.this,
						"http://m.travelhub.example/blog/3761", 0);
				AppUtils.startActivity(PublishActivity.this, intent);
			}
		});

	}
}
