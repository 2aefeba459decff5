/*
 * Shows one section of a user's profile (personal, manager, company or contact), picked by the
 * type extra, from the ProfileDetialData passed in the launching intent. If that data has no
 * contact part, or the caller asks for an update, it posts a request for the full profile. On
 * success it copies the returned parts into the same shared profileData, binds the chosen section
 * and saves the profile to the local message store on a background thread. The four overridden
 * hooks are never called from inside this class. initData depends on getIntentData and initView
 * having already filled profileData, uid, flags and the view fields.
 */
package com.pelrirex.xunjia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.model.ProfileDetial;
import com.pelrirex.xunjia.model.ProfileDetialData;
import com.pelrirex.xunjia.model.ProfileDetialDataExpItem;
import com.pelrirex.xunjia.model.ProfileDetialDataStuExpItem;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.MessageDao;
import com.pelrirex.xunjia.util.http.HttpCallbacks;
import com.pelrirex.xunjia.util.http.HttpRequester;
import com.xinxin.tool.BaseActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The four bind methods and the response callback all read or write the shared profileData. Each
 * bind method shows its own section's layout and sets the title, so exactly one section becomes
 * visible for types 0 to 3.
 */
public class ProfileDetialSingleActivity extends BaseActivity implements
		OnClickListener {
	private LinearLayout alertLayout;
	private HttpRequester loader;
	/**
	 * Comes from the intent. A successful load overwrites its company, contact, userinfo, exp and
	 * stuExp parts. personal_info_data is never replaced and keeps whatever the intent carried.
	 */
	public ProfileDetialData profileData;
	private String uid;

	/**
	 * When true, initData fetches from the server even if contact data is already present. It is
	 * reset to false after a successful response.
	 */
	private boolean updateFlag;
	private int type;// 类型，0:个人信息，1:管理者信息，2:公司信息，3:联系信息。

	/**
	 * The layout is set before super.onCreate so that it is in place before the view lookups in
	 * initView run.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_profile_detial_single);
		super.onCreate(savedInstanceState);
	}

	/**
	 * The extra keys here must match the ones read in getIntentData. For example, passing type 3
	 * opens the contact section; passing update true forces a fresh request.
	 */
	public static final Intent createIntent(Context context,
			ProfileDetialData profileData, String uid, boolean update, int type) {
		Intent intent = new Intent(context, ProfileDetialSingleActivity.class);
		intent.putExtra("profile_detial", profileData);
		intent.putExtra("uid", uid);
		intent.putExtra("update", update);
		intent.putExtra("type", type);
		return intent;
	}

	private TextView titleView;

	private LinearLayout personalInfoLayout;
	private LinearLayout companyLayout;
	private LinearLayout managerLayout;
	private LinearLayout contactLayout;
	private LinearLayout expLayout;
	private LinearLayout stuExpLayout;

	private TextView companyNameView;
	private TextView companyTypeView;
	private TextView companyStanderView;
	private TextView companyBusyTypeView;
	private TextView companyMainBusyTypeView;
	private TextView companyFromCityView;

	private TextView managerDepartmentView;
	private TextView managerPositionView;
	private TextView managerExpYearView;
	private TextView managerCompanyView;
	private TextView managerCertTypeView;

	private TextView contactAddrView;
	private TextView contactCellPhoneView;
	private TextView contactFaxView;
	private TextView contactEmailView;
	private TextView contactMsnView;
	private TextView contactQqView;
	private TextView contactWebView;
	private LinearLayout contactTelLayout;
	private LinearLayout webLayout;

	private TextView personalContactNameView;
	private TextView personalNicknameView;
	private TextView personalUidView;
	private TextView personalBirthdayView;
	private TextView personalSexView;
	private TextView personalHobbiesView;
	private TextView personalIntroView;

	/**
	 * A type outside 0 to 3 binds nothing, so every section keeps its layout-defined visibility.
	 */
	private void bindByType() {
		switch (type) {
		case 0:
			bindPersonalInfo();
			break;
		case 1:
			bindManagerInfo();
			break;
		case 2:
			bindCompanyInfo();
			break;
		case 3:
			bindContactInfo();
			break;
		default:
			break;
		}
	}

	/**
	 * Requires profileData.company to be non-null. The company_type value fills both the type view
	 * and the busy-type view, and representative fills the stander view.
	 */
	private void bindCompanyInfo() {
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
	 * The experience value gets the localized year word appended, so an experience of "5" shows as
	 * "5" followed by that string. The cert flag, position, department and company come from
	 * personal_info_data, which only the intent supplies.
	 */
	private void bindManagerInfo() {
		managerLayout.setVisibility(View.VISIBLE);
		titleView.setText(R.string.profile_manager_title);

		bindCertType(profileData.personal_info_data.authFlag);
		managerExpYearView.setText(profileData.userinfo.experience
				+ getResources().getString(R.string.year));
		managerPositionView.setText(profileData.personal_info_data.position);
		managerDepartmentView
				.setText(profileData.personal_info_data.department);
		managerCompanyView.setText(profileData.personal_info_data.companyName);

	}

	/**
	 * Null, empty or "0" shows the no-cert text, and "1" and "2" each map to their own string. Any
	 * other value leaves the view's existing text untouched.
	 */
	private void bindCertType(String certType) {
		if (TextUtils.isEmpty(certType) || certType.equals("0")) {
			managerCertTypeView.setText(R.string.cert_type_no);
		} else if (certType.equals("1")) {
			managerCertTypeView.setText(R.string.cert_type_service);
		} else if (certType.equals("2")) {
			managerCertTypeView.setText(R.string.cert_type_xinxin);
		}
	}

	/**
	 * Requires profileData.contact to be non-null; its telphone list must be non-null too, because
	 * bindTelephones iterates it.
	 */
	private void bindContactInfo() {
		titleView.setText(R.string.profile_contact_title);
		contactLayout.setVisibility(View.VISIBLE);

		contactAddrView.setText(profileData.contact.addr);
		bindCellPhone(profileData.contact.cellphone);

		contactEmailView.setText(profileData.contact.email);
		contactFaxView.setText(profileData.contact.fax);
		contactMsnView.setText(profileData.contact.msn);
		contactQqView.setText(profileData.contact.qq);
		bindTelephones();
		contactWebView.setText(profileData.contact.website);

	}

	/**
	 * The dial icon is only removed, never restored. That works because each screen binds the
	 * contact section at most once.
	 */
	private void bindCellPhone(String cellPhone) {
		// 非手机号时不显示拨号图标
		if (!AppUtils.isMobilePhone(cellPhone)) {
			contactCellPhoneView.setCompoundDrawables(null, null, null, null);
		}
		contactCellPhoneView.setText(cellPhone);
	}

	/**
	 * Each non-empty number gets its own inflated row, appended to contactTelLayout. Tapping a row
	 * dials the text shown in it. Rows are never cleared, so binding twice would list the numbers
	 * twice.
	 */
	private void bindTelephones() {
		for (String telephone : profileData.contact.telphone) {
			if (!TextUtils.isEmpty(telephone)) {
				// Inflating with a null parent means the item's root layout params from XML are
				// not applied.
				View view = getLayoutInflater().inflate(
						R.layout.layout_profile_detial_tel_item, null);
				final TextView tvTel = (TextView) view
						.findViewById(R.id.tvProfileContactTel);
				AppUtils.log("ProfileDetialSingleActivity", telephone);
				tvTel.setText(telephone);
				contactTelLayout.addView(view);

				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						AppUtils.callPhone(tvTel.getText().toString(),
								(Context) ProfileDetialSingleActivity.this);
					}
				});
			}
		}
	}

	/**
	 * Requires userinfo and userinfo.sex to be non-null. A sex of "2" shows the girl label, "1"
	 * the boy label, and any other value leaves the view unchanged. The uid shown is the one from
	 * the intent, not from userinfo.
	 */
	private void bindPersonalInfo() {
		personalInfoLayout.setVisibility(View.VISIBLE);
		titleView.setText(R.string.profile_title);

		personalNicknameView.setText(profileData.userinfo.nickname);
		personalBirthdayView.setText(profileData.userinfo.birthday);
		personalContactNameView.setText(profileData.userinfo.contact_name);
		personalHobbiesView.setText(profileData.userinfo.hobbies);
		personalIntroView.setText(profileData.userinfo.self_introduction);
		if (profileData.userinfo.sex.equals("2")) {
			personalSexView.setText(R.string.regist_sex_girl);
		} else if (profileData.userinfo.sex.equals("1")) {
			personalSexView.setText(R.string.regist_sex_boy);
		}
		personalUidView.setText(uid);

		bindExpList();
		bindStuExpList();
	}

	/**
	 * A null or empty list hides the section. Otherwise one inflated row per item is appended in
	 * list order.
	 */
	private void bindExpList() {
		List<ProfileDetialDataExpItem> expList = profileData.exp;
		if (expList != null && expList.size() > 0) {
			expLayout.setVisibility(View.VISIBLE);
			for (ProfileDetialDataExpItem item : expList) {
				View view = getLayoutInflater().inflate(
						R.layout.layout_profile_exp_item, null);
				TextView tvExpEntryTime = (TextView) view
						.findViewById(R.id.tvExpEntryTime);
				TextView tvExpCompany = (TextView) view
						.findViewById(R.id.tvExpCompany);
				TextView tvExpDepartment = (TextView) view
						.findViewById(R.id.tvExpDepartment);
				TextView tvExpPosition = (TextView) view
						.findViewById(R.id.tvExpPosition);
				TextView tvExpIntro = (TextView) view
						.findViewById(R.id.tvExpIntro);

				tvExpEntryTime.setText(item.entryTime);
				tvExpCompany.setText(item.company);
				tvExpDepartment.setText(item.department);
				tvExpPosition.setText(item.position);
				tvExpIntro.setText(item.intro);
				expLayout.addView(view);
			}
		} else {
			expLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Same pattern as bindExpList, using the study-experience row layout and fields.
	 */
	private void bindStuExpList() {
		List<ProfileDetialDataStuExpItem> stuExpList = profileData.stuExp;
		if (stuExpList != null && stuExpList.size() > 0) {
			stuExpLayout.setVisibility(View.VISIBLE);
			for (ProfileDetialDataStuExpItem item : stuExpList) {
				View view = getLayoutInflater().inflate(
						R.layout.layout_profile_stuexp_item, null);
				TextView tvStuExpDepartment = (TextView) view
						.findViewById(R.id.tvStuExpDepartment);
				TextView tvStuExpEntryTime = (TextView) view
						.findViewById(R.id.tvStuExpEntryTime);
				TextView tvStuExpIntro = (TextView) view
						.findViewById(R.id.tvStuExpIntro);
				TextView tvStuExpMajor = (TextView) view
						.findViewById(R.id.tvStuExpMajor);
				TextView tvStuExpSchool = (TextView) view
						.findViewById(R.id.tvStuExpSchool);

				tvStuExpDepartment.setText(item.department);
				tvStuExpEntryTime.setText(item.entryTime);
				tvStuExpIntro.setText(item.intro);
				tvStuExpMajor.setText(item.major);
				tvStuExpSchool.setText(item.school);
				stuExpLayout.addView(view);
			}
		} else {
			stuExpLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * A global status of "-158" is passed to handleStatusError and no request is sent. Otherwise
	 * it posts the logged-in user's uid as my_uid and the viewed profile's uid as uid. The
	 * response arrives in requestCallback.
	 */
	private void loadProfile(String uid) {
		if (AppConfig.status.equals("-158")) {
			AppUtils.handleStatusError(this);
		} else {
			Map<String, String> postParam = new HashMap<String, String>();
			postParam.put("my_uid", AppConfig.loginUser.uid);
			postParam.put("uid", uid);
			loader.post(
					"http://www.travel.example/soft.php/soft/api/get_user_info_detail?d=android&ver=3.6&sign=",
					postParam, requestCallback, true, false);
		}
	}

	/**
	 * Every failure path only logs and dismisses the loader. profileData stays unchanged and no
	 * section is bound, so the screen shows no profile content.
	 */
	private HttpCallbacks.ResponseCallback requestCallback = new HttpCallbacks.ResponseCallback() {

		@Override
		public void responseError(int errorCode) {
			AppUtils.log("ProfileDetialSingleActivity", "user_responseError");
			loader.dismiss();
		}

		@Override
		public void serviceError(int errorCode) {
			AppUtils.log("ProfileDetialSingleActivity", "user_serviceError");
			loader.dismiss();
		}

		@Override
		public void resolveDataError(Exception cause) {
			AppUtils.log("ProfileDetialSingleActivity", "user_resolveDataError");
			loader.dismiss();
		}

		@Override
		public void noNetworkError() {
			AppUtils.log("ProfileDetialSingleActivity", "user_noNetWorkError");
			loader.dismiss();
		}

		// The response is parsed into ProfileDetial, and its data parts replace the matching
		// fields in profileData. The section is bound before saving, and updateFlag is cleared
		// only after a successful parse and bind.
		@Override
		public void responseSuccess(String result) {
			AppUtils.log("ProfileDetialSingleActivity",
					"user_responseSuccessed");
			ProfileDetial profileDetial = (ProfileDetial) AppUtils.parseJson(
					result, ProfileDetial.class);
			profileData.company = profileDetial.data.company;
			profileData.contact = profileDetial.data.contact;
			profileData.userinfo = profileDetial.data.userinfo;
			profileData.exp = profileDetial.data.exp;
			profileData.stuExp = profileDetial.data.stuExp;
			bindByType();
			saveProfileAsync();
			loader.dismiss();
			updateFlag = false;
		}

	};

	/**
	 * Runs the store write off the UI thread, saving the profileData object under the viewed uid.
	 */
	private void saveProfileAsync() {
		new Thread(new Runnable() {
			public void run() {
				MessageDao.getInstance(ProfileDetialSingleActivity.this)
						.saveProfileDetial(uid, profileData);
			}
		}).start();
	}

	/**
	 * Needs alertLayout from initView, so initView must run before initData.
	 */
	private void initLoader() {
		loader = new HttpRequester(this, "");
		loader.setAlertLayout(alertLayout);
	}

	/**
	 * Back key release goes through AppUtils.finishActivity, the same path as the back icon. Other
	 * keys fall through to the default handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppUtils.finishActivity(this);
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			AppUtils.finishActivity(this);
			break;
		default:
			break;
		}
	}

	/**
	 * Missing extras default to update false and type 0, the personal section. initData needs a
	 * non-null profile_detial extra, because it reads profileData.contact right away.
	 */
	@Override
	public void getIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			profileData = (ProfileDetialData) intent
					.getSerializableExtra("profile_detial");
			uid = intent.getStringExtra("uid");
			updateFlag = intent.getBooleanExtra("update", false);
			type = intent.getIntExtra("type", 0);
		}
	}

	@Override
	public void initView() {
		titleView = (TextView) findViewById(R.id.tvTitle);
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);

		personalInfoLayout = (LinearLayout) findViewById(R.id.llPersonalInfo);
		companyLayout = (LinearLayout) findViewById(R.id.llProfileCompany);
		managerLayout = (LinearLayout) findViewById(R.id.llProfileManager);
		contactLayout = (LinearLayout) findViewById(R.id.llProfileContact);

		companyNameView = (TextView) findViewById(R.id.tvProfileCompanyName);
		companyBusyTypeView = (TextView) findViewById(R.id.tvProfileCompanyBusyType);
		companyFromCityView = (TextView) findViewById(R.id.tvProfileCompanyFromcity);
		companyMainBusyTypeView = (TextView) findViewById(R.id.tvProfileCompanyMainBusyType);
		companyTypeView = (TextView) findViewById(R.id.tvProfileCompanyType);
		companyStanderView = (TextView) findViewById(R.id.tvProfileCompanyStander);

		managerCertTypeView = (TextView) findViewById(R.id.tvProfileManagerCertType);
		managerExpYearView = (TextView) findViewById(R.id.tvProfileManagerExpYear);
		managerPositionView = (TextView) findViewById(R.id.tvProfileManagerPosition);
		managerDepartmentView = (TextView) findViewById(R.id.tvProfileManagerDepartment);
		managerCompanyView = (TextView) findViewById(R.id.tvProfileManagerCompany);

		contactAddrView = (TextView) findViewById(R.id.tvProfileContactAddr);
		contactCellPhoneView = (TextView) findViewById(R.id.tvProfileContactCellPhone);
		contactEmailView = (TextView) findViewById(R.id.tvProfileContactEmail);
		contactFaxView = (TextView) findViewById(R.id.tvProfileContactFax);
		contactMsnView = (TextView) findViewById(R.id.tvProfileContactMsn);
		contactQqView = (TextView) findViewById(R.id.tvProfileContactQQ);
		contactWebView = (TextView) findViewById(R.id.tvProfileContactWeb);
		contactTelLayout = (LinearLayout) findViewById(R.id.llProfileContactTel);
		webLayout = (LinearLayout) findViewById(R.id.llWeb);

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

	/**
	 * For example, data with contact null always triggers loadProfile. Data with contact present
	 * and update false is bound at once from the intent copy, with no request sent.
	 */
	@Override
	public void initData() {
		initLoader();
		if (profileData.contact == null || updateFlag) {
			loadProfile(uid);
		} else {
			bindByType();
		}
	}

	/**
	 * The web row opens the site only when the website text is non-empty. The cellphone row dials
	 * only when the shown text passes isMobilePhone, matching the rule bindCellPhone uses for the
	 * dial icon.
	 */
	@Override
	public void setListener() {
		findViewById(R.id.ivBack).setOnClickListener(this);
		webLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String web = contactWebView.getText().toString();
				if (!TextUtils.isEmpty(web)) {
					AppUtils.openWebsite(ProfileDetialSingleActivity.this, web);
				}
			}
		});
		findViewById(R.id.llTel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = contactCellPhoneView.getText().toString();
				if (AppUtils.isMobilePhone(phone)) {
					AppUtils.callPhone(phone,
							(Context) ProfileDetialSingleActivity.this);
				}
			}
		});
	}
}
