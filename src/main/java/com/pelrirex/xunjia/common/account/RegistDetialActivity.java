/*
 * Collects the second stage of sign-up, which covers city, company, name, sex and job position,
 * and adds it to the phone, code, password and inviter id passed in through the Intent. It checks
 * the inputs and posts them to the registration endpoint. On success a chain of requests runs, and
 * all of them share one loadingDialog. First the returned user is stored in UserSession. The
 * user's contacts are then fetched and saved on a worker thread, and the push alias is bound.
 * Last, the register-success endpoint is called, after which LicenseActivity opens and a close
 * broadcast is sent. getRequestParams builds the parameter map for each of the three requests,
 * keyed by DataType, from the String fields below.
 */
package com.pelrirex.xunjia.common.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.appwidget.MyAppWidgetProvider;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.openudid.OpenUDID_manager;
import com.pelrirex.xunjia.common.frame.ui.LicenseActivity;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.city.SearchCityActivity;
import com.pelrirex.xunjia.common.frame.ui.entities.HotelCityInfo;
import com.pelrirex.xunjia.common.frame.ui.webview.CommonWebViewActivity;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog2;
import com.pelrirex.xunjia.common.frame.utils.ContactsStore;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.frame.data.prefs.UserStore;
import com.pelrirex.xunjia.common.peer.contacts.entities.Contacts;
import com.pelrirex.xunjia.common.purchase.OrderBaseActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 注册
 */
public class RegistDetialActivity extends OrderBaseActivity implements View.OnClickListener {
    private LinearLayout alertLayout;

    private TextView titleView;

    private TextView locationView;

    private TextView roleView;

    private EditText companyEdit;

    private EditText nameEdit;

    private TextView xinXinView;

    private TextView positionView;

    private CheckBox addToTaCheck;

    private LinearLayout sexMaleLayout;

    private LinearLayout sexFemaleLayout;

    private Dialog backDialog;

    private Dialog positionDialog;

    private RegistRole[] roleTypes;

    private ConfirmDialog2 backDialogHelper;

    /**
     * Sign-up values that getRequestParams sends. phone, code, password and invitorId come from
     * the Intent in initParams; the rest are filled by defaults, the UI and readInputs.
     */
    private String phone;
    private String code;
    private String password;
    private String role;
    private String location;
    private String company;
    private String name;
    private String sex;
    private String registPosition;
    private String invitorId;

    /**
     * The one loading dialog used for the register, contacts and register-success requests; each
     * request replaces its message before use.
     */
    private LoadingDialog loadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so any view lookups made while the base class
        // is created can find their views.
        setContentView(R.layout.activity_regist_detial);
        super.onCreate(savedInstanceState);
    }

    /**
     * The extra keys written here must match the ones initParams reads back; invitorId may be null
     * or empty, and then no invitationUid is sent.
     */
    public static Intent newIntent(Context context, String phone, String code, String passWord, String invitorId) {
        Intent intent = new Intent(context, RegistDetialActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("code", code);
        intent.putExtra("password", passWord);
        intent.putExtra("invitor_id", invitorId);
        return intent;
    }

    private void initDefaultValues() {
        roleTypes = RegistRole.values();
        // Role is fixed to the travel-agency code "1". Nothing in this screen changes it; tapping
        // the role row only shows a notice.
        role = CompanyType.TRAVEL.code;
        location = "";
        company = "";
        name = "";
        sex = "";
    }

    private void initTitle() {
        titleView.setText(R.string.regist_details_title);
        roleView.setText(CompanyType.TRAVEL.label);

        // Defaults the sex to male, so sex is "1" before the user touches either option. This must
        // run after initDefaultValues, which clears sex to "".
        setSexSelected(true);
    }

    private void setSexSelected(boolean isMan) {
        if (isMan) {
            sexMaleLayout.setSelected(true);
            sexFemaleLayout.setSelected(false);
            // The server value for sex is "1" for the male row and "2" for the female row. The two
            // rows' selected states are kept mutually exclusive.
            sex="1";
        } else {
            sexMaleLayout.setSelected(isMan);
            sexFemaleLayout.setSelected(true);
            sex="2";
        }
    }

    private void initDialogs() {
        backDialogHelper = new ConfirmDialog2(this);
        // roleTypes must already be set by initDefaultValues, because the adapter and the click
        // handler both index into it.
        positionDialog = createPositionDialog();
        backDialog = backDialogHelper.create(getResources().getString(R.string.regist_detial_back_dlg_hint).toString(), new ConfirmDialog2.ConfirmListener() {

            @Override
            public void onConfirm() {
                AppUtils.finishActivity(RegistDetialActivity.this);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void dismissPositionDialog() {
        if (positionDialog != null) {
            positionDialog.dismiss();
        }
    }

    private Dialog createPositionDialog() {
        final Dialog dialog = new Dialog(this, R.style.MDialogWithBackground);
        dialog.setContentView(R.layout.dlg_single_selector);
        dialog.setCanceledOnTouchOutside(true);
        // The list is looked up through the dialog's window, which only works after setContentView
        // has been called above.
        ListView choiceView = (ListView) dialog.getWindow().findViewById(R.id.lvChoices);
        choiceView.setSelector(R.drawable.item_dlg_single_selector);
        choiceView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row index maps straight onto roleTypes because the adapter is built from the
                // same array. For example, tapping row 1 picks JIDIAO and sets registPosition to
                // "2".
                positionView.setText(roleTypes[position].label);
                registPosition = roleTypes[position].value;
                AppUtils.log("RegistDetialActivity", "mRegistPosition = " + registPosition);
                dismissPositionDialog();
            }
        });

        RegistRoleAdapter adapter = new RegistRoleAdapter(RegistDetialActivity.this, roleTypes);
        choiceView.setAdapter(adapter);
        return dialog;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                backDialog.show();
                break;
            case R.id.btnRegist:
                Analytics.onEvent(RegistDetialActivity.this, "XSignupCommitDetail");
                // readInputs must run before validateInput. Otherwise company and name keep the
                // empty defaults and validation always fails on name.
                readInputs();
                if (validateInput()) {
                    AppUtils.log("RegistDetialActivity", "mPhone =" + phone);
                    AppUtils.log("RegistDetialActivity", "mCode =" + code);
                    AppUtils.log("RegistDetialActivity", "mPassword = ******");
                    AppUtils.log("RegistDetialActivity", "mRole = " + role);
                    AppUtils.log("RegistDetialActivity", "mLocation = " + location);
                    AppUtils.log("RegistDetialActivity", "mCompany = " + company);
                    AppUtils.log("RegistDetialActivity", "mName = " + name);
                    AppUtils.log("RegistDetialActivity", "mSex = " + sex);
                    submitRegister();
                }
                break;
            case R.id.tvXinXin:
                CommonWebViewActivity.start2(RegistDetialActivity.this, ApiUrls.HOST + "/soft/ty/template/service.html", false);
                break;
            case R.id.llLocation:
                // The picked city comes back in onActivityResult, which sets location.
                AppUtils.startActivityForResult(RegistDetialActivity.this, new Intent(RegistDetialActivity.this, SearchCityActivity.class), 0);
                break;
            case R.id.llRole:
                ToastUtils2.showInfo(RegistDetialActivity.this, R.string.regist_notice, alertLayout);
                break;
            case R.id.llPosition:
                positionDialog.show();
                break;
            case R.id.llRegistSexFale:
                setSexSelected(true);
                break;
            case R.id.llRegistSexFemale:
                setSexSelected(false);
                break;
            default:
                break;

        }

    }

    /**
     * Checks the fields in a fixed order: name, company, location, role, then position. Only the
     * first missing field is reported. Text is not trimmed, so input made only of spaces passes.
     * registPosition starts as null and stays empty until a position is picked in the dialog.
     */
    private boolean validateInput() {
        boolean valid = false;

        if (TextUtils.isEmpty(name)) {
            ToastUtils2.showError(RegistDetialActivity.this, R.string.error_regist_name_empty, alertLayout);
        } else if (TextUtils.isEmpty(company)) {
            ToastUtils2.showError(RegistDetialActivity.this, R.string.error_regist_company_empty, alertLayout);
        } else if (TextUtils.isEmpty(location)) {
            ToastUtils2.showError(RegistDetialActivity.this, R.string.error_regist_area_empty, alertLayout);
        } else if (TextUtils.isEmpty(role)) {
            ToastUtils2.showError(RegistDetialActivity.this, R.string.error_regist_role_empty, alertLayout);
        } else if (TextUtils.isEmpty(registPosition)) {
            ToastUtils2.showError(RegistDetialActivity.this, R.string.error_regist_position_empty, alertLayout);
        } else {
            valid = true;
        }

        return valid;
    }

    private void readInputs() {
        company = companyEdit.getText().toString();
        name = nameEdit.getText().toString();
    }

    private void submitRegister() {
        // When the session state string equals "-158", the registration request is not sent and
        // the abnormal-state handler runs instead.
        if (UserSession.state.equals("-158") ){
            AppUtils.handleAbnormalState(this);
        }else {
            // Sends the GetType parameter set, which carries all sign-up fields. The result goes
            // to commitListener.
            loadingDialog.setMessage(R.string.phone_verify_sign_up_loading).request(ApiUrls.HOST + ApiUrls.URL_REGIST, getRequestParams(BaseActivity.DataType.GetType), commitListener,
                    true, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 1 with data is accepted. The zone id is stored as text, so a
        // zone_id of 42 becomes "42" and is sent as locate.
        if (resultCode == 1 && data != null) {
            HotelCityInfo hotelCityInfo = (HotelCityInfo) data
                    .getSerializableExtra("city_info");
            location = hotelCityInfo.zone_id + "";
            locationView.setText(hotelCityInfo.name);
        }
    }

    protected void onLoginSuccess(UserInfoResponse userInfo) {
        // The user must be stored in UserSession before loadUserInfo runs, because the GetType1
        // parameters read UserSession.user.uid.
        UserSession.setUser(userInfo.data);
        UserStore.saveUser(this, userInfo.data);
        ContactsStore contactsStore = ContactsStore.getInstance(this);
        loadUserInfo();
        // Adds the phone as a new saved account the first time, and updates the existing entry
        // otherwise.
        if (!contactsStore.hasAccount(phone)) {
            contactsStore.addAccount(phone);
        } else {
            contactsStore.updateAccount(phone);
        }
    }

    private void loadUserInfo() {
        loadingDialog.setMessage(R.string.first_login_loading).request(ApiUrls.HOST +
                ApiUrls.URL_CONTACTS, getRequestParams(BaseActivity.DataType.GetType1), loginListener, true, false);
    }

    private void onRegistSuccess() {
        // Final step of the chain, reached only from stateListener.onSuccess. It saves the phone
        // as the account, asks the app widget to refresh, opens the license screen, and broadcasts
        // the order-screen close action.
        UserStore.saveAccount(RegistDetialActivity.this, phone);
        Intent intent = new Intent(RegistDetialActivity.this, LicenseActivity.class);
        sendBroadcast(MyAppWidgetProvider.createRefreshIntent());
        startActivity(intent);
        setResult(Activity.RESULT_OK);
        sendBroadcast(new Intent("com.pelrirex.xunjia.common.purchase.OrderBaseActivity.CLOSE"));

    }

    /**
     * Callback for the register-success request. Only onSuccess moves on to onRegistSuccess; every
     * other outcome just hides the loading dialog.
     */
    private HttpRequest.HttpCallback stateListener = new HttpRequest.HttpCallback() {

        @Override
        public void onResponseError(int responseCode) {
            AppUtils.log("RegistDetialActivity", "RegistState = " + responseCode);
            loadingDialog.dismiss();
        }


        @Override
        public void onRequestFailed(int status) {
            loadingDialog.dismiss();
        }

        @Override
        public void onCancelled() {
            loadingDialog.dismiss();

        }

        @Override
        public void onSuccess(String result) {
            AppUtils.log("RegistDetialActivity", "RegistState = 1");
            loadingDialog.dismiss();
            onRegistSuccess();
        }

        @Override
        public void onException(Exception e) {
            loadingDialog.dismiss();
        }
    };

    /**
     * Callback for the registration request itself. Known negative codes each map to a specific
     * message, and any other code falls back to the generic registration error.
     */
    private HttpRequest.HttpCallback commitListener = new HttpRequest.HttpCallback() {

        @Override
        public void onResponseError(int responseCode) {
            AppUtils.log("RegistDetialActivity", "responseError error_code = " + responseCode);
            loadingDialog.dismiss();
            switch (responseCode) {
                case -31:
                    ToastUtils2.showError(RegistDetialActivity.this, R.string.error_regist_defeated, alertLayout);
                    break;
                case -30:
                    ToastUtils2.showError(RegistDetialActivity.this, R.string.error_regist, alertLayout);
                    break;
                case -20:
                    ToastUtils2
                            .showError(RegistDetialActivity.this, R.string.error_regist_guide_no_exist, alertLayout);
                    break;
                case -19:
                    ToastUtils2
                            .showError(RegistDetialActivity.this, R.string.error_regist_guide_no_illegal, alertLayout);
                    break;
                case -18:
                    ToastUtils2
                            .showError(RegistDetialActivity.this, R.string.error_regist_guide_no_layout, alertLayout);
                    break;
                case -12:
                    ToastUtils2.showError(RegistDetialActivity.this, R.string.error_regist_email, alertLayout);
                    break;
                case -11:
                    ToastUtils2.showError(RegistDetialActivity.this, R.string.error_regist_phone, alertLayout);
                    break;
                default:
                    ToastUtils2.showError(RegistDetialActivity.this, R.string.error_regist, alertLayout);
                    break;
            }


        }

        @Override
        public void onRequestFailed(int status) {
            loadingDialog.dismiss();
        }

        @Override
        public void onCancelled() {
            loadingDialog.dismiss();
        }

        @Override
        public void onSuccess(String result) {
            AppUtils.log("RegistDetialActivity", "responseSuccessed " + result);
            loadingDialog.dismiss();

            Analytics.onEvent(RegistDetialActivity.this, "XSignupSuccess");
            ToastUtils2.showSuccess(RegistDetialActivity.this, R.string.regist_commit_succeed, alertLayout);

            UserInfoResponse userInfo = AppUtils.parseJson(result, UserInfoResponse.class);

            // If the response carries a user, the in-app login chain starts. Otherwise the user is
            // sent to LoginActivity with the phone and password filled in.
            if (null != userInfo && null != userInfo.data) {
                onLoginSuccess(userInfo);
            } else {
                gotoLogin();
            }
        }

        @Override
        public void onException(Exception e) {
            loadingDialog.dismiss();

        }

    };


    /**
     * Callback for the contacts request made after registration. Errors show a login-style message
     * through showErrorCode.
     */
    private HttpRequest.HttpCallback loginListener = new HttpRequest.HttpCallback() {

        @Override
        public void onRequestFailed(int status) {
            loadingDialog.dismiss();
        }

        @Override
        public void onResponseError(int responseCode) {
            showErrorCode(responseCode);
            loadingDialog.dismiss();
        }

        @Override
        public void onException(Exception e) {
            loadingDialog.dismiss();

        }

        @Override
        public void onCancelled() {
            loadingDialog.dismiss();
        }

        // saveContacts runs on its own thread, so bindPushAndOpenUdid does not wait for the
        // contacts to be stored. The loading dialog is not dismissed here; the next request reuses
        // loadingDialog with a new message.
        @Override
        public void onSuccess(String result) {
            saveContacts(result);
            bindPushAndOpenUdid();
        }

    };

    /**
     * Sets the push alias to the new user's uid, with an empty tag set. If OpenUDID is not
     * initialized, the chain stops here: the dialog is dismissed, and neither the register-success
     * request nor onRegistSuccess happens.
     */
    private void bindPushAndOpenUdid() {
        Set<String> tags = new HashSet<String>();
        JPushInterface.setAliasAndTags(getApplicationContext(), UserSession.user.uid, tags);
        AppUtils.log("RegistDetialActivity",
                "OpenUDID_manager.isInitialized() = " + OpenUDID_manager.isInitialized());
        if (OpenUDID_manager.isInitialized()) {
            if (UserSession.state.equals("-158") ){
                loadingDialog.dismiss();
                AppUtils.handleAbnormalState(this);
            }else {
                // GetType2 parameters read UserSession.user.uid directly, which relies on
                // onLoginSuccess having stored the user.
                loadingDialog.setMessage(R.string.first_login_loading).request(ApiUrls.HOST +
                        ApiUrls.URL_REGIST_SUCCESS, getRequestParams(BaseActivity.DataType.GetType2), stateListener, true, false);
            }

        } else {
            loadingDialog.dismiss();
        }
    }

    private void showToast(Activity activity, int strId) {
        String msg = activity.getResources().getString(strId);
        ToastUtils2.showError(activity, msg, null);
    }

    /**
     * Maps login error codes -1 to -7 to toasts. Any other code shows nothing.
     */
    private void showErrorCode(int request) {
        AppUtils.log("RegistDetialActivity", "request = " + request);
        switch (request) {
            case -7:
                // 密码为空
                showToast(this, R.string.login_error_pwd_null);
                break;
            case -6:
                // 用户名为空
                showToast(this, R.string.login_error_name_null);
                break;
            case -5:
                // 用户的Email没有激活
                showToast(this, R.string.login_error_email_no_active);
                break;
            case -4:
                // 用户帐号已被停用
                showToast(this, R.string.login_error_account_no_active);
                break;
            case -3:
                // 用户没有审核通过
                showToast(this, R.string.login_error_no_vip);
                break;
            case -2:
                // 密码错误
                showToast(this, R.string.login_error_pwd);
                break;
            case -1:
                // 用户不存在
                showToast(this, R.string.login_error_user_no_exits);
                break;
        }
    }

    /**
     * JSON parsing and the store write both run off the UI thread. The uid is read from
     * UserSession when the thread runs. The contacts are updated if some are already stored for
     * that uid, or inserted otherwise. An IOException is only printed.
     */
    private void saveContacts(final String json) {
        // 异步保存通讯录

        new Thread(new Runnable() {

            @Override
            public void run() {

                Contacts contacts = AppUtils.parseJson(json,
                        Contacts.class);
                ContactsStore cstore = ContactsStore
                        .getInstance(RegistDetialActivity.this);
                try {
                    if (cstore.hasContacts(UserSession.user.uid)) {
                        cstore.updateContacts(contacts, UserSession.user.uid);
                    } else {
                        cstore.insertContacts(contacts, UserSession.user.uid);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Hands the phone and password to the login screen, flagged as coming from sign-up, then
     * finishes this screen with RESULT_OK.
     */
    protected void gotoLogin() {
        Intent intent = new Intent(RegistDetialActivity.this, LoginActivity.class);
        intent.putExtra("usrname", phone);
        intent.putExtra("password", password);
        intent.putExtra("from_regist", true);

        AppUtils.startActivity(this, intent);

        setResult(Activity.RESULT_OK);
        finish();
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backDialog.show();
            // Returning true consumes the back key, so leaving always goes through the confirm
            // dialog; confirming finishes the activity.
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Job positions offered in the position dialog. label is the displayed text and value is sent
     * as jobTitle.
     */
    public enum RegistRole {
        MANAGER("经理", "1"), JIDIAO("计调", "2"), SELLER("销售", "3"), TOURGUIDE("导游","4"), OTHER("其他","5");

        public String label;
        public String value;

        RegistRole(String label, String value) {
            this.label = label;
            this.value = value;
        }
    }

    /**
     * Company types. code is sent as role, and label is shown in the role row; only TRAVEL is used
     * in this screen.
     */
    public enum CompanyType {
        TRAVEL("旅行社", "1"), SCENIC("景区", "2"), GUIDE("导游", "3"), HOTEL("酒店","4"), CAR("车队", "5"), TICKET("票务","6"), ORG("政务","7"), OTHER("其他","20");

        public String label;
        public String code;

        CompanyType(String label, String code) {
            this.label = label;
            this.code = code;
        }

    }

    @Override
    public void initParams() {
        Intent intent = this.getIntent();
        phone = intent.getStringExtra("phone");
        code = intent.getStringExtra("code");
        password = intent.getStringExtra("password");
        invitorId = intent.getStringExtra("invitor_id");
    }

    @Override
    public void initViews() {
        alertLayout = (LinearLayout) findViewById(R.id.llAlert);

        titleView = (TextView) findViewById(R.id.tvTitle);

        locationView = (TextView) findViewById(R.id.tvRegistLocation);

        roleView = (TextView) findViewById(R.id.tvRegistRole);

        companyEdit = (EditText) findViewById(R.id.etTravelCompany);

        nameEdit = (EditText) findViewById(R.id.etRegistName);

        xinXinView = (TextView) findViewById(R.id.tvXinXin);

        positionView = (TextView) findViewById(R.id.tvRegistPosition);

        addToTaCheck = (CheckBox) findViewById(R.id.cbRegistAddToTa);

        sexMaleLayout = (LinearLayout) findViewById(R.id.llRegistSexFale);

        sexFemaleLayout = (LinearLayout) findViewById(R.id.llRegistSexFemale);
    }

    /**
     * Relies on initViews having run first, because alertLayout is handed to the loading dialog.
     * loadingDialog must exist before any request is made.
     */
    @Override
    public void initData() {
        // loadingDialog has to be created here, before any request can be made from a click.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setAlertView(alertLayout);

        // initDefaultValues must come first: initTitle's setSexSelected sets sex after the
        // defaults clear it, and initDialogs needs roleTypes.
        initDefaultValues();
        initTitle();
        initDialogs();
    }

    @Override
    public void initListeners() {
        findViewById(R.id.llLocation).setOnClickListener(this);
        findViewById(R.id.llPosition).setOnClickListener(this);
        findViewById(R.id.btnRegist).setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.llRole).setOnClickListener(this);
        xinXinView.setOnClickListener(this);
        sexMaleLayout.setOnClickListener(this);
        sexFemaleLayout.setOnClickListener(this);
    }

    /**
     * Builds the request parameters. GetType carries the full sign-up form. GetType1 carries only
     * uid, and only when a user is set. GetType2 carries uid plus device_type "2". Any other type
     * gets an empty map.
     */
    @Override
    public Map<String, String> getRequestParams(BaseActivity.DataType requestType) {
        Map<String, String> params = new HashMap<String, String>();
        // 完善注册信息
        if (BaseActivity.DataType.GetType == requestType) {
            params.put("phone", phone);
            params.put("certCode", code);
            params.put("password", password);
            params.put("role", role);
            params.put("company", company);
            params.put("locate", location);
            params.put("name", name);
			params.put("sex", sex);
            params.put("jobTitle",registPosition);
            // invitationUid is sent only when an inviter id came with the Intent, and addToTA is
            // sent as "1" only when the box is checked. In both cases the key is otherwise left
            // out, not sent empty.
            if(!TextUtils.isEmpty(invitorId)) {
                params.put("invitationUid",invitorId);
            }
            if (addToTaCheck.isChecked()) {
                params.put("addToTA","1");
            }
            // 用户信息
        } else if (BaseActivity.DataType.GetType1 == requestType  ) {
            if (UserSession.user != null) {
                params.put("uid", UserSession.user.uid);
            }
            // 请求注册成功的接口
        } else if (BaseActivity.DataType.GetType2 == requestType) {
            params.put("uid",
                    UserSession.user.uid);
            params.put("device_type", "2");
        }
        return params;
    }


}
