/*
 * Shows one section of a user's profile (personal, manager, company or contact), chosen by the
 * integer "type" extra, on a single screen. initParams reads the profile object, uid, update flag
 * and type from the Intent, and initViews looks up every view. initData then either binds straight
 * from the passed object or fetches the profile from the server first. On a successful fetch,
 * responseCallback copies the parsed sections into that same profileData object, binds the chosen
 * section and saves the object to ContactsStore on a background thread. The binders, callback and
 * cache writer all work on the shared fields profileData, uid, type and updateFlag.
 */
package com.pelrirex.xunjia.common.frame.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.entities.profile.ProfileDetial;
import com.pelrirex.xunjia.common.frame.ui.entities.profile.ProfileDetialData;
import com.pelrirex.xunjia.common.frame.ui.entities.profile.ProfileDetialDataExpItem;
import com.pelrirex.xunjia.common.frame.ui.entities.profile.ProfileDetialDataStuExpItem;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ContactsStore;
import com.pelrirex.xunjia.common.frame.utils.UserSession;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人资料详细信息
 */
public class ProfileDetialSingleActivity extends BaseActivity implements
		OnClickListener {

	/** Opens the detail of one part (type) of a profile; the extras are the ones getIntentData reads. */
	public static final Intent createIntent(Context context,
			ProfileDetialData profileData, String uid, boolean update, int type) {
		// The extra keys here must match the ones initParams reads; initParams reads
		// profile_detial back with getSerializableExtra and casts it.
		Intent intent = new Intent(context, ProfileDetialSingleActivity.class);
		intent.putExtra("profile_detial", profileData);
		intent.putExtra("uid", uid);
		intent.putExtra("update", update);
		intent.putExtra("type", type);
		return intent;
	}

	private TextView titleView;// 标题
	private TextView contactAddrView;
	private TextView contactCellPhoneView;
	private TextView contactEmailView;
	private TextView contactFaxView;
	private TextView contactMsnView;
	private TextView contactQqView;
	private LinearLayout contactTelLayout;// 电话布局
	private LinearLayout webLayout;// 公司官网布局
	private TextView contactWebView;
	private TextView personalNicknameView;
	private TextView personalContactNameView;
	private TextView personalUidView;
	private TextView personalSexView;
	private TextView personalBirthdayView;
	private TextView personalHobbiesView;
	private TextView personalIntroView;
	private LinearLayout expLayout;// 经验布局
	private LinearLayout stuExpLayout;// 毕业经历布局
	/**
	 * Filled from the Intent extra; a successful fetch overwrites its company, contact, userinfo,
	 * exp and stuExp fields in place, so other fields such as personal_info_data keep the values
	 * that were passed in.
	 */
	public ProfileDetialData profileData;
	/**
	 * When true, initData fetches from the server even if contact data is already present; it is
	 * cleared after a successful response.
	 */
	private boolean updateFlag;
	private String uid;
	/**
	 * Selects the section bindByType shows: 0 personal, 1 manager, 2 company, 3 contact; it
	 * defaults to 0 when the extra is missing.
	 */
	private int type;
	private TextView companyNameView;
	private TextView companyBusyTypeView;
	private TextView companyFromCityView;
	private TextView companyMainBusyTypeView;
	private TextView companyTypeView;
	private TextView companyStanderView;
	private TextView managerCertTypeView;
	private TextView managerExpYearView;
	private TextView managerPositionView;
	private TextView managerDepartmentView;
	private TextView managerCompanyView;
	private LinearLayout personalInfoLayout;// 个人资料布局
	private LinearLayout companyLayout;// 公司资料布局
	private LinearLayout managerLayout;// 管理层资料布局
	private LinearLayout contactLayout;// 联系人资料布局
	private LoadingDialog loadingDialog;
	private LinearLayout alertLayout;// alert布局

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before super.onCreate, because findViewById returns null until a
		// layout has been set.
		setContentView(R.layout.activity_profile_detial_single);
		super.onCreate(savedInstanceState);
	}

	/**
	 * 根据类型显示对应布局
	 */
	private void bindByType(){
		// Any type outside 0 to 3 matches no case, so nothing is bound and the title is left
		// unchanged.
		switch (type) {
		case 0:// 个人资料
			bindPersonalView();
			break;
		case 1:// 管理层
			bindManagerView();
			break;
		case 2:// 公司
			bindCompanyView();
			break;
		case 3:// 联系人
			bindContactView();
			break;
		}
	}
	
	/**
	 * 显示公司布局
	 */
	private void bindCompanyView() {
		companyLayout.setVisibility(View.VISIBLE);
		titleView.setText(R.string.profile_company_title);
		companyNameView.setText(profileData.company.name);
		companyFromCityView.setText(profileData.company.from_city);
		companyTypeView.setText(profileData.company.company_type);
		companyBusyTypeView.setText(profileData.company.company_type);
		companyMainBusyTypeView.setText(profileData.company.main_busi);
		companyStanderView.setText(profileData.company.representative);
	}

	/**
	 * 显示管理层布局
	 */
	private void bindManagerView() {
		managerLayout.setVisibility(View.VISIBLE);
		titleView.setText(R.string.profile_manager_title);
		// Manager fields are filled only when both profileData and personal_info_data are
		// non-null; otherwise the section is made visible with just its title.
		if (profileData != null) {
			if (profileData.personal_info_data != null) {
				bindCertType(profileData.personal_info_data.authFlag);
				// The experience value is concatenated with the localized year string; for
				// example, an experience of "5" displays as "5" followed by that string.
				managerExpYearView.setText(profileData.userinfo.experience
						+ getResources().getString(R.string.year));
				managerPositionView
						.setText(profileData.personal_info_data.position);
				managerDepartmentView
						.setText(profileData.personal_info_data.department);
				managerCompanyView
						.setText(profileData.personal_info_data.companyName);
			}
		}

	}

	/**
	 * 绑定管理员认证类型
	 * 
	 * @param authFlag
	 */
	private void bindCertType(String authFlag) {
		// A null or empty flag, or "0", shows not certified, "1" shows service certification and
		// "2" shows the third certification string; any other value leaves the view's previous
		// text.
		if (TextUtils.isEmpty(authFlag) || authFlag.equals("0")) {// 未认证
			managerCertTypeView.setText(R.string.cert_type_no);
		} else if (authFlag.equals("1")) {// 客服认证
			managerCertTypeView.setText(R.string.cert_type_service);
		} else if (authFlag.equals("2")) {
			managerCertTypeView.setText(R.string.cert_type_xinxin);
		}
	}

	/**
	 * 显示联系人布局
	 */
	private void bindContactView() {
		titleView.setText(R.string.profile_contact_title);
		contactLayout.setVisibility(View.VISIBLE);
		contactAddrView.setText(profileData.contact.addr);
		bindCellPhone(profileData.contact.cellphone);
		contactEmailView.setText(profileData.contact.email);
		contactFaxView.setText(profileData.contact.fax);
		contactMsnView.setText(profileData.contact.msn);
		contactQqView.setText(profileData.contact.qq);
		// 绑定电话列表
		bindTelList();
		contactWebView.setText(profileData.contact.website);
	}

	/**
	 * 设置手机视图
	 * @param cellphone
	 */
	private void bindCellPhone(String cellphone) {
		// A value that fails the mobile-number check loses its compound drawables but is still
		// displayed; the llTel click handler repeats the same check, so such a value is never
		// dialed.
		if(!AppUtils.isMobilePhone(cellphone)){//没有手机
			contactCellPhoneView.setCompoundDrawables(null, null, null, null);
		}
		contactCellPhoneView.setText(cellphone);
	}

	/**
	 * 绑定电话列表
	 */
	private void bindTelList() {
		// Each non-empty number inflates one row and appends it to contactTelLayout; existing
		// children are not removed first.
		for (final String tel : profileData.contact.telphone) {
			if (!TextUtils.isEmpty(tel)) {
				View view = getLayoutInflater().inflate(
						R.layout.layout_profile_detial_tel_item, null);
				final TextView telView = (TextView) view
						.findViewById(R.id.tvProfileContactTel);
				AppUtils.log("ProfileDetialSingleActivity", tel);
				telView.setText(tel);
				contactTelLayout.addView(view);
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The number is read back from the row's own TextView at click time, so
						// each row dials the number it displays.
						AppUtils.callPhone(telView.getText().toString(),ProfileDetialSingleActivity.this);
					}
				});
			}
		}
	}

	/**
	 * 显示个人资料
	 */
	private void bindPersonalView() {
		personalInfoLayout.setVisibility(View.VISIBLE);
		titleView.setText(R.string.profile_title);
		personalNicknameView.setText(profileData.userinfo.nickname);
		personalBirthdayView.setText(profileData.userinfo.birthday);
		personalContactNameView.setText(profileData.userinfo.contact_name);
		personalHobbiesView.setText(profileData.userinfo.hobbies);
		personalIntroView.setText(profileData.userinfo.self_introduction);
		// A sex of "2" shows the girl string and "1" shows the boy string; any other value leaves
		// the view's text unchanged.
		if (profileData.userinfo.sex.equals("2"))// 女
			personalSexView.setText(R.string.regist_sex_girl);
		else if (profileData.userinfo.sex.equals("1"))// 男
			personalSexView.setText(R.string.regist_sex_boy);
		// The uid shown is the Intent extra, not a field of userinfo.
		personalUidView.setText(uid);
		// 绑定从业经历
		bindExpList();
		// 绑定毕业院校
		bindStuExpList();
	}

	/**
	 * 绑定从业经历列表
	 */
	private void bindExpList() {
		List<ProfileDetialDataExpItem> exp = profileData.exp;
		// A null or empty list hides the experience section; otherwise the section is made visible
		// and one inflated row per item is appended in list order.
		if (exp != null && exp.size() > 0) {
			expLayout.setVisibility(View.VISIBLE);
			for (ProfileDetialDataExpItem item : exp) {
				View view = getLayoutInflater().inflate(
						R.layout.layout_profile_exp_item, null);
				TextView entryTimeView = (TextView) view
						.findViewById(R.id.tvExpEntryTime);
				TextView companyView = (TextView) view
						.findViewById(R.id.tvExpCompany);
				TextView departmentView = (TextView) view
						.findViewById(R.id.tvExpDepartment);
				TextView positionView = (TextView) view
						.findViewById(R.id.tvExpPosition);
				TextView introView = (TextView) view
						.findViewById(R.id.tvExpIntro);
				entryTimeView.setText(item.entryTime);
				companyView.setText(item.company);
				departmentView.setText(item.department);
				positionView.setText(item.position);
				introView.setText(item.intro);
				expLayout.addView(view);
			}
		} else {
			expLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 绑定毕业院校列表
	 */
	private void bindStuExpList() {
		List<ProfileDetialDataStuExpItem> stuExp = profileData.stuExp;
		// Follows the same rule as bindExpList: a null or empty list hides the section, otherwise
		// one row per school entry is appended in order.
		if (stuExp != null && stuExp.size() > 0) {
			stuExpLayout.setVisibility(View.VISIBLE);
			for (ProfileDetialDataStuExpItem item : stuExp) {
				View view = getLayoutInflater().inflate(
						R.layout.layout_profile_stuexp_item, null);
				TextView departmentView = (TextView) view
						.findViewById(R.id.tvStuExpDepartment);
				TextView entryTimeView = (TextView) view
						.findViewById(R.id.tvStuExpEntryTime);
				TextView introView = (TextView) view
						.findViewById(R.id.tvStuExpIntro);
				TextView majorView = (TextView) view
						.findViewById(R.id.tvStuExpMajor);
				TextView schoolView = (TextView) view
						.findViewById(R.id.tvStuExpSchool);
				departmentView.setText(item.department);
				entryTimeView.setText(item.entryTime);
				introView.setText(item.intro);
				majorView.setText(item.major);
				schoolView.setText(item.school);
				stuExpLayout.addView(view);
			}
		} else {
			stuExpLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// On key-up, Back finishes the activity through AppUtils and consumes the event; every
		// other key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppUtils.finishActivity(this);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void initParams() {
		Intent intent = getIntent();
		// If an extra is missing, uid and profileData stay null, updateFlag becomes false and type
		// becomes 0.
		if (intent != null) {
			profileData = (ProfileDetialData) intent
					.getSerializableExtra("profile_detial");
			uid = intent.getStringExtra("uid");
			updateFlag = intent.getBooleanExtra("update", false);
			type = intent.getIntExtra("type", 0);
		}

	}

	@Override
	public void initViews() {
		titleView = (TextView) findViewById(R.id.tvTitle);
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);
		personalInfoLayout = (LinearLayout) findViewById(R.id.llPersonalInfo);
		companyLayout = (LinearLayout) findViewById(R.id.llProfileCompany);
		managerLayout = (LinearLayout) findViewById(R.id.llProfileManager);
		contactLayout = (LinearLayout) findViewById(R.id.llProfileContact);
		// 公司布局
		companyNameView = (TextView) findViewById(R.id.tvProfileCompanyName);
		companyBusyTypeView = (TextView) findViewById(R.id.tvProfileCompanyBusyType);
		companyFromCityView = (TextView) findViewById(R.id.tvProfileCompanyFromcity);
		companyMainBusyTypeView = (TextView) findViewById(R.id.tvProfileCompanyMainBusyType);
		companyTypeView = (TextView) findViewById(R.id.tvProfileCompanyType);
		companyStanderView = (TextView) findViewById(R.id.tvProfileCompanyStander);
		// 管理层布局
		managerCertTypeView = (TextView) findViewById(R.id.tvProfileManagerCertType);
		managerExpYearView = (TextView) findViewById(R.id.tvProfileManagerExpYear);
		managerPositionView = (TextView) findViewById(R.id.tvProfileManagerPosition);
		managerDepartmentView = (TextView) findViewById(R.id.tvProfileManagerDepartment);
		managerCompanyView = (TextView) findViewById(R.id.tvProfileManagerCompany);
		// 联系人布局
		contactAddrView = (TextView) findViewById(R.id.tvProfileContactAddr);
		contactCellPhoneView = (TextView) findViewById(R.id.tvProfileContactCellPhone);
		contactEmailView = (TextView) findViewById(R.id.tvProfileContactEmail);
		contactFaxView = (TextView) findViewById(R.id.tvProfileContactFax);
		contactMsnView = (TextView) findViewById(R.id.tvProfileContactMsn);
		contactQqView = (TextView) findViewById(R.id.tvProfileContactQQ);
		contactWebView = (TextView) findViewById(R.id.tvProfileContactWeb);
		contactTelLayout = (LinearLayout) findViewById(R.id.llProfileContactTel);
		webLayout = (LinearLayout) findViewById(R.id.llWeb);
		// 个人资料布局
		personalNicknameView = (TextView) findViewById(R.id.tvProfilePersonalNickname);
		personalContactNameView = (TextView) findViewById(R.id.tvProfilePersonalContactName);
		personalUidView = (TextView) findViewById(R.id.tvProfilePersonalUid);
		personalSexView = (TextView) findViewById(R.id.tvProfilePersonalSex);
		personalBirthdayView = (TextView) findViewById(R.id.tvProfilePersonalBirthday);
		personalHobbiesView = (TextView) findViewById(R.id.tvProfilePersonalHobbies);
		personalIntroView = (TextView) findViewById(R.id.tvProfilePersonalIntro);
		
		expLayout = (LinearLayout) findViewById(R.id.llExp);
		stuExpLayout = (LinearLayout) findViewById(R.id.llStuExp);
	}

	@Override
	public void initData() {
		// 初始化loading
		initLoadingDialog();
		// The cached path requires profileData to be non-null, since it is dereferenced here; a
		// non-null contact with no update requested binds at once without a network call.
		if (profileData.contact != null&& !updateFlag) {// 有缓存
			bindByType();
		} else {
			requestProfile(uid);
		}

	}

	/**
	 * 请求个人资料信息
	 * 
	 * @param uid
	 */
	private void requestProfile(String uid) {
		// A loginState of "-158" sends the user to the login screen, and no request is made.
		if (UserSession.loginState.equals("-158")) {
			AppUtils.toLogin(ProfileDetialSingleActivity.this);
		} else {
			// my_uid is the session user's uid, and uid is the profile being viewed.
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("my_uid", UserSession.userInfo.uid);
			params.put("uid", uid);
			// loadingDialog must already exist here; initData creates it before calling
			// requestProfile.
			loadingDialog.sendRequest(ApiUrls.host
					+ ApiUrls.profileDetail, params, responseCallback, true, false);
		}
	}

	/**
	 * 保存个人信息缓存
	 */
	private void saveProfileCache() {
		// 个人资料入库缓存
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The write runs on a new thread while the UI thread keeps using the same
				// profileData object.
				ContactsStore.getInstance(ProfileDetialSingleActivity.this).saveProfileDetial(uid,
						profileData);
			}
		}).start();

	}

	@Override
	public void initListeners() {
		findViewById(R.id.ivBack).setOnClickListener(this);
		// Opens the website text currently shown in contactWebView; an empty text does nothing.
		webLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//公司官网
				String web = contactWebView.getText().toString();
				if(!TextUtils.isEmpty(web)){
					AppUtils.openWebPage(ProfileDetialSingleActivity.this, web);
				}
			}
		});
		// Dials the displayed cellphone only when it passes the same mobile-number check used in
		// bindCellPhone.
		findViewById(R.id.llTel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//手机号码
				String cellphone = contactCellPhoneView.getText().toString();
				if(AppUtils.isMobilePhone(cellphone)){
					AppUtils.callPhone(cellphone, ProfileDetialSingleActivity.this);
				}
			}
		});
	}

	/**
	 * Each failure callback only logs a tag and dismisses the loading dialog, so after a failed
	 * fetch no section is bound.
	 */
	private HttpRequest.HttpCallback responseCallback = new HttpRequest.HttpCallback() {

		@Override
		public void onServiceError(int httpCode) {
			AppUtils.log("ProfileDetialSingleActivity", "user_serviceError");
			loadingDialog.dismiss();
		}

		@Override
		public void onNoNetwork() {
			AppUtils.log("ProfileDetialSingleActivity", "user_noNetWorkError");
			loadingDialog.dismiss();
		}

		@Override
		public void onResolveDataError(Exception e) {
			AppUtils.log("ProfileDetialSingleActivity", "user_resolveDataError");
			loadingDialog.dismiss();
		}

		@Override
		public void onResponseError(int code) {
			AppUtils.log("ProfileDetialSingleActivity", "user_responseError");
			loadingDialog.dismiss();
		}

		@Override
		public void onResponseSuccess(String json) {
			AppUtils.log("ProfileDetialSingleActivity", "user_responseSuccessed");
			ProfileDetial tempProfileData = AppUtils.parseJson(
					json, ProfileDetial.class);
			// The parsed sections are copied into the existing profileData instead of replacing
			// the object. Then bindByType renders the section, saveProfileCache persists the
			// result, the dialog is dismissed and updateFlag is cleared.
			profileData.company = tempProfileData.data.company;
			profileData.contact = tempProfileData.data.contact;
			profileData.userinfo = tempProfileData.data.userinfo;
			profileData.exp = tempProfileData.data.exp;
			profileData.stuExp = tempProfileData.data.stuExp;
			bindByType();
			saveProfileCache();
			loadingDialog.dismiss();
			updateFlag = false;
		}
	};

	/**
	 * 初始化loading
	 */
	private void initLoadingDialog() {
		// The alert layout is handed to the dialog when it is created; this runs at the start of
		// initData, before any request can be sent.
		loadingDialog = new LoadingDialog(this, "");
		loadingDialog.setAlertLayout(alertLayout);
	}

	@Override
	public void onClick(View v) {
		// Within this listener only the back image is handled; initListeners registers this
		// activity on ivBack alone, and the other clickable views get their own anonymous
		// listeners.
		switch (v.getId()) {
		case R.id.ivBack:
			AppUtils.finishActivity(this);
			break;
		default:
			break;
		}

	}
}
