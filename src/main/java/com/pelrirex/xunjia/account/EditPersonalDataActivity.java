/*
 * Lets the user view and edit their own profile: intro, position, department, main business, fax,
 * QQ, phone, MSN and website. Data comes from the intent's ProfileDetialData or, failing that,
 * from a server fetch whose result fills the rows and is cached in ContactsStore. Each text row
 * opens EditPersonalDataEditActivity, and its result code 10 writes the value back and sets
 * dataChanged; position is picked from a dialog over the RegistRole values. Saving sends the row
 * contents, copies the sent map into profileData and returns it with result 11. Leaving without
 * saving returns result 10, after a warning dialog if anything changed.
 */
package com.pelrirex.xunjia.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.account.EditPersonalDataEditActivity;
import com.pelrirex.xunjia.common.account.RegistDetialActivity;
import com.pelrirex.xunjia.common.account.RegistRoleAdapter;
import com.pelrirex.xunjia.common.frame.ui.entities.profile.ProfileDetial;
import com.pelrirex.xunjia.common.frame.ui.entities.profile.ProfileDetialData;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog2;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog2.ConfirmListener;
import com.pelrirex.xunjia.common.frame.utils.ContactsStore;
import com.pelrirex.xunjia.util.http.HttpCallbacks.HttpCallback2;
import com.pelrirex.xunjia.common.frame.http.HttpRequester;
import com.pelrirex.xunjia.common.frame.customviews.ItemText;
import com.xinxin.tool.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditPersonalDataActivity extends BaseActivity implements OnClickListener {

	private TextView titleView;
	private HttpRequester loadingDialog;
	private LinearLayout alertLayout;
	/**
	 * Comes from the intent or is built by the fetch callback; on a successful save it is changed
	 * in place and returned to the caller.
	 */
	public ProfileDetialData profileData;
	private Dialog singleChoiceDialog;
	/**
	 * When true a fetch is made even if the intent carried a profile with contact data.
	 */
	private boolean updateMode;
	private ItemText introItem, faxItem, qqItem, msnItem, webItem, departmentItem, mainBusiItem, 
			phoneItem, positionItem;
	private ImageView rightIcon;
	private RegistDetialActivity.RegistRole[] registPositions;
	private ConfirmDialog2 dialogHelper;
	private Dialog backWarnDialog;
	/**
	 * Set by any editor result or position pick and cleared by resetFields and a successful save;
	 * it decides whether leaving shows backWarnDialog or the right icon shows confirmDialog.
	 */
	private boolean dataChanged;
	private Dialog confirmDialog;
	/**
	 * Code sent as jobTitle, while positionItem shows the matching label; stays null if no role
	 * label matches the loaded position and none is picked.
	 */
	private String registPosition;
	/**
	 * Map of the last update request, kept so onSuccess fills profileData with exactly the values
	 * sent.
	 */
	private Map<String, String> lastParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_edit_personal_data);
		super.onCreate(savedInstanceState);
	}

	/**
	 * The extra keys must match the ones getIntentData reads.
	 */
	public static final Intent createIntent(Context context, ProfileDetialData data, boolean updateMode){
		Intent intent=new Intent(context, EditPersonalDataActivity.class);
		intent.putExtra("profile_detial", data);
		intent.putExtra("update", updateMode);
		return intent;
	}

	
	@Override
	public void getIntentData() {
		Intent intent=getIntent();
		if(intent!=null){
			profileData=(ProfileDetialData) intent.getSerializableExtra("profile_detial");
			updateMode=intent.getBooleanExtra("update", false);
		}
	}

	@Override
	public void findViews() {
		titleView=(TextView)findViewById(R.id.tvTitle);
		introItem=(ItemText)findViewById(R.id.itIntro);
		positionItem=(ItemText)findViewById(R.id.itPosition);
		departmentItem=(ItemText)findViewById(R.id.itDepartment);
		mainBusiItem=(ItemText)findViewById(R.id.itMainBusi);
		faxItem=(ItemText)findViewById(R.id.itFax);
		qqItem=(ItemText)findViewById(R.id.itQQ);
		phoneItem=(ItemText)findViewById(R.id.itPhone);
		msnItem=(ItemText)findViewById(R.id.itMsn);
		webItem=(ItemText)findViewById(R.id.itWeb);
		
		rightIcon=(ImageView)findViewById(R.id.ivTitleRight);
		alertLayout=(LinearLayout)findViewById(R.id.llAlert);
	}

	@Override
	public void initData() {
		initTitle();
		initDialogs();
		resetFields();
		// For example, intent data with a non-null contact and updateMode false fills the rows at
		// once; a null profile, a null contact or updateMode true triggers fetchProfile.
		if(profileData!=null&&profileData.contact!=null&&!updateMode){
			fillViews();
		}else{
			fetchProfile();
		}
		
	}

	/**
	 * Blanks every row and creates a new HttpRequester that shows its alerts in alertLayout, so
	 * request and loading calls need this to have run first.
	 */
	private void resetFields() {
		introItem.setContent("");
		positionItem.setContent("");
		departmentItem.setContent("");
		mainBusiItem.setContent("");
		qqItem.setContent("");
		faxItem.setContent("");
		phoneItem.setContent("");
		msnItem.setContent("");
		webItem.setContent("");
		loadingDialog = new HttpRequester(this, "");
		dataChanged=false;
		loadingDialog.setAlertLayout(alertLayout);
		
	}

	private void initDialogs() {
		singleChoiceDialog=createSingleChoiceDialog();
		dialogHelper=new ConfirmDialog2(this);
		backWarnDialog=dialogHelper.createDialog(
				getResources().getString(R.string.edit_pseronal_data_back_warn), new ConfirmListener() {
					
					@Override
					public void onConfirm() {
						// Result 10 tells the caller the screen closed without saving; a
						// successful save uses 11 instead.
						setResult(10);
						AppUtils.finishActivity(EditPersonalDataActivity.this);						
					}
					
					@Override
					public void onCancel() {
						
					}
				});
		confirmDialog=dialogHelper.createDialog(
				getResources().getString(R.string.edit_personal_data_confirm), new ConfirmListener() {
					
					@Override
					public void onConfirm() {
						submitUpdate();
					}
					
					@Override
					public void onCancel() {
					}
				});
	}
	
	/**
	 * buildRequestParams with GetType also stores the map in lastParams, which
	 * updateCallback.onSuccess reads.
	 */
	private void submitUpdate(){
		loadingDialog.request(
						ApiUrls.baseUrl + ApiUrls.UPDATE_USER_INFO_V1 + "?d=android&ver=3.6&sign=", 
						buildRequestParams(RequestType.GetType), updateCallback, true, false);
	}
	
	/*
	 *  uid 用户id 
		selfIntro 自我介绍 
		jobTitle 职位编号 
		department 部门 
		mainBusi 主营业务 
		fax 传真 
		qq  qq号 
		msn 
		website 网址 
		phone 固话 
	 */
	HttpCallback2 updateCallback = new HttpCallback2() {
		
		@Override
		public void onSuccess(String responseString) {
			AppUtils.logInfo("EditPersonalDataActivity", "response_json_string = " + responseString);
			dataChanged=false;
			loadingDialog.hideLoading();
			Intent intent=new Intent();
			// Only when profileData exists is it refilled from lastParams and returned; otherwise
			// the extra is null.
			intent.putExtra("return_profile_detial",
					profileData == null ? null : fillProfileData(lastParams, profileData));
			setResult(11, intent);
			AppUtils.finishActivity(EditPersonalDataActivity.this);
		}
		
		@Override
		public void onServiceError(int errorStatus) {
			loadingDialog.hideLoading();
		}
		
		@Override
		public void onResponseError(int errorStatus) {
			showUpdateError(errorStatus);
			loadingDialog.hideLoading();
		}
		
		@Override
		public void onResolveError(Exception e) {
			loadingDialog.hideLoading();
		}
		
		@Override
		public void onNoNetwork() {
			loadingDialog.hideLoading();
		}

		private void showUpdateError(int errorStatus) {
			// Status 10 shows the phone-specific message; any other status shows the generic one.
			// The other failure callbacks only hide the loading view.
			if(errorStatus==10){
				AlertUtil.showAlert(EditPersonalDataActivity.this, R.string.error_update_personalinfo_phone, alertLayout);
			}else{
				AlertUtil.showAlert(EditPersonalDataActivity.this, R.string.error_update_personalinfo_other, alertLayout);
			}
		}
	};
	
	/**
	 * Needs userinfo, company, personal_info_data and contact all non-null, and a non-null phone
	 * entry in params.
	 */
	private ProfileDetialData fillProfileData(Map<String, String> params, ProfileDetialData pdd){
		// Writes into the passed object, not a copy. The shown position name (jobTitle is its code)
		// feeds both the company and the personal position fields.
		pdd.userinfo.self_introduction=params.get("selfIntro");
		pdd.userinfo.department=params.get("department");
		pdd.company.position=positionItem.getContent();
		pdd.company.main_busi=params.get("mainBusi");
		pdd.personal_info_data.position=positionItem.getContent();
		pdd.contact.qq=params.get("qq");
		pdd.contact.fax=params.get("fax");
		pdd.contact.msn=params.get("msn");
		pdd.contact.website=params.get("website");
		pdd.contact.telphone=splitPhones(params.get("phone"));
		return pdd;
		
	}
	
	private List<String> splitPhones(String phone){
		List<String> phones=new ArrayList<String>();
		// Inverse of setListContent: "123,456" gives ["123", "456"], and an empty string gives a
		// one-item list holding "".
		String[] ps=phone.split(",");
		for (String p : ps) {
			phones.add(p);
		}
		return phones;
	}

	private void initTitle() {
		titleView.setText(R.string.edit_pseronal_data_title);
		rightIcon.setVisibility(View.VISIBLE);
		// The dialog's adapter is built from this same array, so a clicked list position indexes
		// it directly.
		registPositions=RegistDetialActivity.RegistRole.values();
	}

	private void fetchProfile() {
		// With login state "-158" no request is made and handleInvalidSession is called instead.
		if (AppConfig.loginState.equals("-158")) {
			AppUtils.handleInvalidSession(this);
		} else {
			loadingDialog.request(
					ApiUrls.baseUrl + ApiUrls.USER_INFO_DETAIL_V1 + "?d=android&ver=3.6&sign=", 
					buildRequestParams(RequestType.GetType1), fetchCallback, true, false);
		}
	}

	private HttpCallback2 fetchCallback = new HttpCallback2() {
		
		@Override
		public void onSuccess(String responseString) {
			AppUtils.logInfo("EditPersonalDataActivity", "user_responseSuccessed");
			ProfileDetial pd=AppUtils.fromJson(responseString, ProfileDetial.class);
			// Created when the intent carried none; each section is then replaced wholesale from
			// the response before the rows are filled and the profile is cached.
			if(profileData==null){
				profileData=new ProfileDetialData();
			}
			profileData.company = pd.data.company;
			profileData.contact = pd.data.contact;
			profileData.userinfo = pd.data.userinfo;
			profileData.exp=pd.data.exp;
			profileData.stuExp=pd.data.stuExp;
			profileData.personal_info_data=pd.data.personal_info_data;
			fillViews();
			saveProfileToCache();
			loadingDialog.hideLoading();
		}
		
		@Override
		public void onServiceError(int errorStatus) {
			AppUtils.logInfo("EditPersonalDataActivity", "user_serviceError");
			loadingDialog.hideLoading();
		}
		
		@Override
		public void onResponseError(int errorStatus) {
			AppUtils.logInfo("EditPersonalDataActivity", "user_responseError");
			loadingDialog.hideLoading();
		}
		
		@Override
		public void onResolveError(Exception e) {
			AppUtils.logInfo("EditPersonalDataActivity", "user_resolveDataError");
			loadingDialog.hideLoading();		
		}
		
		@Override
		public void onNoNetwork() {
			AppUtils.logInfo("EditPersonalDataActivity", "user_noNetWorkError");
			loadingDialog.hideLoading();
		}
	};
	
	/**
	 * Writes on a new thread keyed by the current user's uid, reading profileData while the UI
	 * thread may still change it.
	 */
	private void saveProfileToCache(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				ContactsStore.getInstance(EditPersonalDataActivity.this)
						.saveProfile(AppConfig.userInfo.uid, profileData);	
			}
		}).start();
	}

	private void fillViews() {
		introItem.setContent(profileData.userinfo.self_introduction);
		positionItem.setContent(profileData.personal_info_data.position);
		// jobTitle is the position's code; the profile holds its name.
		for (RegistDetialActivity.RegistRole role : registPositions) {
			// There is no break, so the last matching label wins; with no match registPosition
			// keeps its earlier value.
			if (role.label.equals(profileData.personal_info_data.position)) registPosition=role.value;
		}
		departmentItem.setContent(profileData.userinfo.department);
		mainBusiItem.setContent(profileData.company.main_busi);
		qqItem.setContent(profileData.contact.qq);
		faxItem.setContent(profileData.contact.fax);		
		setListContent(phoneItem, profileData.contact.telphone);
		msnItem.setContent(profileData.contact.msn);
		webItem.setContent(profileData.contact.website);
	}

	/**
	 * Joins with commas and no trailing separator: ["1", "2"] gives "1,2", and a null list gives
	 * an empty row.
	 */
	private void setListContent(ItemText item, List<String> data){
		StringBuffer buffer=new StringBuffer();
		if(data!=null){
			int len=data.size();
			for(int i=0;i<len;i++){
				buffer.append(data.get(i));
				if(i!=len-1){
					buffer.append(",");
				}
			}
		}
		item.setContent(buffer.toString());
	}
	
	/**
	 * Passes the row's current text and title; the editor's answer comes back through
	 * onActivityResult under request code 0.
	 */
	private void openEditor(ItemText item, int type){
		AppUtils.startActivityForResult(this, 
				EditPersonalDataEditActivity.createIntent(
						this, type, 
						item.getTextViewContent().getText().toString(),
						item.getTextViewTitle().getText().toString()), 0);
	}
	
	// Editor types: 1 intro, 2 department, 3 main business, 4 phone, 5 fax, 6 qq, 7 msn, 8 website
	private void updateItem(int type, String content){
		// Set even when the content is unchanged or the type matches no case.
		dataChanged=true;
		switch (type) {
		case 1:
			introItem.setContent(content);
			break;
		case 2:
			departmentItem.setContent(content);
			break;
		case 3:
			mainBusiItem.setContent(content);
			break;
		case 4:
			phoneItem.setContent(content);
			break;
		case 5:
			faxItem.setContent(content);
			break;
		case 6:
			qqItem.setContent(content);
			break;
		case 7:
			msnItem.setContent(content);
			break;
		case 8:
			webItem.setContent(content);
			break;
		}		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data!=null){
			// Only result 10 with data is applied; the editor's back paths finish without a
			// result, so no row changes.
			switch (resultCode) {
			case 10:
				String info = data.getStringExtra("info");
				int type=data.getIntExtra("type", 0);
				updateItem(type, info);
				break;
			}
		}
	}

	private void dismissSingleDialog() {
		if (singleChoiceDialog != null) {
			singleChoiceDialog.dismiss();
		}
	}

	private Dialog createSingleChoiceDialog() {
		Dialog dialog = new Dialog(this, R.style.MDialogWithBackground);
		dialog.setContentView(R.layout.dlg_single_selector);
		dialog.setCanceledOnTouchOutside(true);
		ListView lvChoices = (ListView) dialog.getWindow().findViewById(R.id.lvChoices);
		lvChoices.setSelector(R.drawable.item_dlg_single_selector);
		lvChoices.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Shows the label but remembers the code, which buildRequestParams sends as
				// jobTitle.
				positionItem.setContent(registPositions[position].label);
				registPosition=registPositions[position].value;
				AppUtils.logInfo("EditPersonalDataActivity", "mRegistPosition = "+registPosition);
				dataChanged=true;
				dismissSingleDialog();
			}
		});
		lvChoices.setAdapter(new RegistRoleAdapter(this, registPositions));
		return dialog;
	}

	@Override
	public void setListeners() {
		findViewById(R.id.ivBack).setOnClickListener(this);
		introItem.setOnClickListener(this);
		departmentItem.setOnClickListener(this);
		faxItem.setOnClickListener(this);
		phoneItem.setOnClickListener(this);
		mainBusiItem.setOnClickListener(this);
		msnItem.setOnClickListener(this);
		positionItem.setOnClickListener(this);
		qqItem.setOnClickListener(this);
		webItem.setOnClickListener(this);
		rightIcon.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.itIntro:
			openEditor(introItem, 1);
			break;
		case R.id.itPosition:
			singleChoiceDialog.show();
			break;
		case R.id.itDepartment:
			openEditor(departmentItem, 2);
			break;
		case R.id.itMainBusi:
			openEditor(mainBusiItem, 3);
			break;
		case R.id.itPhone:
			openEditor(phoneItem, 4);
			break;
		case R.id.itFax:
			openEditor(faxItem, 5);
			break;
		case R.id.itQQ:
			openEditor(qqItem, 6);
			break;
		case R.id.itMsn:
			openEditor(msnItem, 7);
			break;
		case R.id.itWeb:
			openEditor(webItem, 8);
			break;
		case R.id.ivBack:
			// Back icon and back key share this logic: warn if there are unsaved edits, otherwise
			// leave with result 10.
			if(dataChanged){
				backWarnDialog.show();
			}else{
				setResult(10);
				AppUtils.finishActivity(EditPersonalDataActivity.this);
			}
			break;
		case R.id.ivTitleRight:
			// The right title icon shows the save confirmation when something changed, and
			// otherwise just leaves with result 10.
			handleBackPress();
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean finish=false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(dataChanged){
				backWarnDialog.show();
			}else{
				setResult(10);
				AppUtils.finishActivity(EditPersonalDataActivity.this);
			}
			// The back key is always consumed here, so the base handling never sees it.
			finish = true;
		} else {
			finish = super.onKeyUp(keyCode, event);
		}
		return finish;
	}
	
	private void handleBackPress(){
		if(dataChanged){
			confirmDialog.show();
		}else{
			setResult(10);
			AppUtils.finishActivity(EditPersonalDataActivity.this);
		}
	}

	/**
	 * GetType builds the update body from the rows and records it in lastParams; GetType1 builds
	 * the fetch body with the current uid as both my_uid and uid; any other type gives an empty
	 * map.
	 */
	public Map<String, String> buildRequestParams(RequestType requestType){
		Map<String, String> params = new HashMap<String, String>();
		if(RequestType.GetType==requestType){
			params.put("uid", AppConfig.userInfo.uid);
			params.put("selfIntro", introItem.getContent());
			params.put("jobTitle", registPosition);
			params.put("department", departmentItem.getContent());
			params.put("mainBusi", mainBusiItem.getContent());
			params.put("fax", faxItem.getContent());
			params.put("qq", qqItem.getContent());
			params.put("msn", msnItem.getContent());
			params.put("website", webItem.getContent());
			params.put("phone", phoneItem.getContent());
			lastParams=params;
		}else if(RequestType.GetType1==requestType){
			params.put("my_uid", AppConfig.userInfo.uid);
			params.put("uid", AppConfig.userInfo.uid);
		}
		return params;
	}
	
}
