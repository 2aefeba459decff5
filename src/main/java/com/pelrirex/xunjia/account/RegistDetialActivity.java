/*
 * Collects a new account's profile details (role, area, company, name, sex and job title) after
 * the phone, code and password arrive by intent, then submits them with the sign_up request. If
 * the reply carries user data, the user is stored and a chain of requests follows:
 * get_contact_list, then saving contacts on a worker thread alongside push-tag and uuid_register
 * calls, and finally the license screen. A reply without user data sends the user to the login
 * screen instead. One HttpRequester and its loading indicator are shared by every request, and
 * each callback branch that ends the chain dismisses the indicator. getRequestParams builds a
 * different parameter set for each request type.
 */
package com.pelrirex.xunjia.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.pelrirex.xunjia.LicenseActivity;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.WebviewActivity;
import com.pelrirex.xunjia.adapter.PositionAdapter;
import com.pelrirex.xunjia.activity.contacts.SearchCityActivity;
import com.pelrirex.xunjia.appwidget.MyAppWidgetProvider;
import com.pelrirex.xunjia.model.Contacts;
import com.pelrirex.xunjia.model.HotelCityInfo;
import com.pelrirex.xunjia.model.UserInfo;
import com.pelrirex.xunjia.purchase.OrderBaseActivity;
import com.pelrirex.xunjia.resouce.DeviceInfo;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.ConfirmDialog2;
import com.pelrirex.xunjia.util.MessageDao;
import com.pelrirex.xunjia.util.PrefUtil;
import com.pelrirex.xunjia.util.http.HttpCallbacks;
import com.pelrirex.xunjia.util.http.HttpRequester;
import com.xinxin.tool.BaseActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public class RegistDetialActivity extends OrderBaseActivity implements android.view.View.OnClickListener {

    private static final String TAG = "RegistDetialActivity";

    private LinearLayout llAlert;
    private TextView tvTitle;
    private TextView tvRegistLocation;
    private TextView tvRegistRole;
    private TextView tvXinXin;
    private EditText etTravelCompany;
    private EditText etRegistName;
    private TextView tvRegistPosition;
    private CheckBox cbRegistAddToTa;
    private LinearLayout llSexMale;
    private LinearLayout llSexFemale;

    private String mRole;
    private String mLocation;
    private String mCompany;
    private String mName;
    private String mSex;

    private String mPhone, mCode, mPassword, mInvitorId;
    private HttpRequester mHttpRequester;

    private ConfirmDialog2 mConfirmDialog;
    private Dialog mBackDialog;

    /**
     * Server codes for the registrant's role; only TRAVEL is used here, as the default role whose
     * code is submitted.
     */
    public enum RoleType {
        TRAVEL("旅行社", "1"), SCENIC("景区", "2"), GUIDE("导游", "3"), HOTEL("酒店", "4"), CAR("车队", "5"), TICKET(
                "票务", "6"), ORG("政务", "7"), OTHER("其他", "20");

        public String label, code;

        RoleType(String label, String code) {
            this.label = label;
            this.code = code;
        }

    }

    /**
     * Job titles offered in the position dialog, in the order they are listed; a click's list
     * index is used directly to index PositionType.values().
     */
    public enum PositionType {
        MANAGER("经理", "1"), JIDIAO("计调", "2"), SELLER("销售", "3"), TOURGUIDE("导游", "4"), OTHER("其他", "5");

        public String label, code;

        PositionType(String label, String code) {
            this.label = label;
            this.code = code;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate; keep this order if the base class setup looks
        // up views.
        setContentView(R.layout.activity_regist_detial);
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the intent that readIntentExtras unpacks; the extra keys must match the ones read
     * there.
     */
    public static Intent createIntent(Context context, String phone, String code, String password, String invitor_id) {
        Intent result = new Intent(context, RegistDetialActivity.class);
        result.putExtra("phone", phone);
        result.putExtra("code", code);
        result.putExtra("password", password);
        result.putExtra("invitor_id", invitor_id);
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // mBackDialog is created in initDialogs, so key events arriving before initViews has
            // run would find it null.
            mBackDialog.show();
            result = true;
            break;
        default:
            result = super.onKeyUp(keyCode, event);
            break;
        }
        return result;
    }

    @Override
    public void readIntentExtras() {
        Intent data = getIntent();
        mPhone = data.getStringExtra("phone");
        mCode = data.getStringExtra("code");
        mPassword = data.getStringExtra("password");
        mInvitorId = data.getStringExtra("invitor_id");
    }

    @Override
    public void findViews() {
        llAlert = (LinearLayout) findViewById(R.id.llAlert);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvRegistLocation = (TextView) findViewById(R.id.tvRegistLocation);
        tvRegistRole = (TextView) findViewById(R.id.tvRegistRole);
        etTravelCompany = (EditText) findViewById(R.id.etTravelCompany);
        etRegistName = (EditText) findViewById(R.id.etRegistName);
        tvXinXin = (TextView) findViewById(R.id.tvXinXin);
        tvRegistPosition = (TextView) findViewById(R.id.tvRegistPosition);
        cbRegistAddToTa = (CheckBox) findViewById(R.id.cbRegistAddToTa);
        llSexMale = (LinearLayout) findViewById(R.id.llRegistSexFale);
        llSexFemale = (LinearLayout) findViewById(R.id.llRegistSexFemale);
    }

    @Override
    public void initViews() {
        // The requester shows its alerts in llAlert; all requests on this screen go through this
        // one instance.
        mHttpRequester = new HttpRequester(this);
        mHttpRequester.setAlertView(llAlert);
        // initData must run before initDialogs, because createPositionDialog builds its adapter
        // from mPositions.
        initData();
        initViewContent();
        initDialogs();
    }

    @Override
    public void bindListeners() {
        findViewById(R.id.llLocation).setOnClickListener(this);
        findViewById(R.id.llPosition).setOnClickListener(this);
        findViewById(R.id.btnRegist).setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.llRole).setOnClickListener(this);
        tvXinXin.setOnClickListener(this);
        llSexMale.setOnClickListener(this);
        llSexFemale.setOnClickListener(this);
    }

    private void initData() {
        mPositions = PositionType.values();
        mRole = RoleType.TRAVEL.code;
        mLocation = "";
        mCompany = "";
        mName = "";
        mSex = "";
    }

    private void initViewContent() {
        tvTitle.setText(R.string.regist_details_title);
        tvRegistRole.setText(RoleType.TRAVEL.label);
        // Male is preselected, so mSex is never empty when the form is submitted.
        selectSex(true);
    }

    /**
     * Toggles the two sex views as a pair and records the server code, "1" for male or "2" for
     * female.
     */
    private void selectSex(boolean isMale) {
        if (isMale) {
            llSexMale.setSelected(true);
            llSexFemale.setSelected(false);
            mSex = "1";
        } else {
            llSexMale.setSelected(isMale);
            llSexFemale.setSelected(true);
            mSex = "2";
        }
    }

    /**
     * Filled by initData and shared by the dialog's adapter and its click handler, so list
     * positions map one-to-one onto these entries.
     */
    private PositionType[] mPositions;
    private Dialog mPositionDialog;
    /**
     * Stays null until a position is picked, and checkInput rejects the form until then.
     */
    private String mRegistPosition;

    private void initDialogs() {
        mConfirmDialog = new ConfirmDialog2(this);
        mPositionDialog = createPositionDialog();
        // Confirming closes this screen; cancelling only dismisses the dialog.
        mBackDialog = mConfirmDialog.createDialog(getResources().getString(R.string.regist_detial_back_dlg_hint).toString(),
                new ConfirmDialog2.ConfirmListener() {

                    @Override
                    public void onConfirm() {
                        AppUtils.closeActivity(RegistDetialActivity.this);
                    }

                    @Override
                    public void onCancel() {
                    }
                });

    }

    private void dismissPositionDialog() {
        if (mPositionDialog != null) {
            mPositionDialog.dismiss();
        }
    }

    private Dialog createPositionDialog() {

        // Single-choice dialog that is dismissed on a tap outside it or after a pick.
        final Dialog result = new Dialog(this, R.style.MDialogWithBackground);
        result.setContentView(R.layout.dlg_single_selector);
        result.setCanceledOnTouchOutside(true);
        Window myWindow = result.getWindow();
        ListView lvChoices = (ListView) myWindow.findViewById(R.id.lvChoices);
        lvChoices.setSelector(R.drawable.item_dlg_single_selector);

        lvChoices.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Shows the label but keeps the code; for example, a tap on row 1 sets the text to
                // SELLER's neighbour JIDIAO's label and mRegistPosition to "2".
                tvRegistPosition.setText(mPositions[position].label);
                mRegistPosition = mPositions[position].code;
                AppUtils.log(TAG, "mRegistPosition = " + mRegistPosition);
                dismissPositionDialog();
            }
        });

        PositionAdapter adapter = new PositionAdapter(this, mPositions);
        lvChoices.setAdapter(adapter);
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.llLocation:
            // Request code 0; onActivityResult does not check it and accepts any reply with result
            // code 1.
            AppUtils.startActivityForResult(this, new Intent(this, SearchCityActivity.class), 0);
            break;
        case R.id.btnRegist:
            Analytics.onEvent(this, "XSignupCommitDetail");
            // The edit texts are copied into the fields first, because checkInput and
            // getRequestParams read only the fields.
            readInput();
            if (checkInput()) {
                AppUtils.log(TAG, "mPhone =" + mPhone);
                AppUtils.log(TAG, "mCode =" + mCode);
                AppUtils.log(TAG, "mRole = " + mRole);
                AppUtils.log(TAG, "mLocation = " + mLocation);
                AppUtils.log(TAG, "mCompany = " + mCompany);
                AppUtils.log(TAG, "mName = " + mName);
                AppUtils.log(TAG, "mSex = " + mSex);
                signUp();
            }
            break;
        case R.id.ivBack:
            mBackDialog.show();
            break;
        case R.id.llRole:
            // The role row only shows a notice; nothing in this code changes mRole from its
            // default.
            AlertUtil.showNotice(this, R.string.regist_notice, llAlert);
            break;
        case R.id.llPosition:
            mPositionDialog.show();
            break;
        case R.id.tvXinXin:
            AppUtils.startActivity(this, WebviewActivity.createIntent(this, "http://www.travelsoft.example/soft/ty/template/service.html", 0));
            break;
        case R.id.llRegistSexFale:
            selectSex(true);
            break;
        case R.id.llRegistSexFemale:
            selectSex(false);
            break;
        default:
            break;
        }
    }

    /**
     * Checks the fields in a fixed order (name, company, area, role, position) and reports only
     * the first empty one. For example, an empty name with no area chosen shows just the name
     * error. mRole is set only in initData, so the role check does not fail in this code.
     */
    private boolean checkInput() {
        boolean result = false;
        if (TextUtils.isEmpty(mName)) {
            AlertUtil.showError(RegistDetialActivity.this, R.string.error_regist_name_empty, llAlert);
        } else if (TextUtils.isEmpty(mCompany)) {
            AlertUtil.showError(RegistDetialActivity.this, R.string.error_regist_company_empty, llAlert);
        } else if (TextUtils.isEmpty(mLocation)) {
            AlertUtil.showError(RegistDetialActivity.this, R.string.error_regist_area_empty, llAlert);
        } else if (TextUtils.isEmpty(mRole)) {
            AlertUtil.showError(RegistDetialActivity.this, R.string.error_regist_role_empty, llAlert);
        } else if (TextUtils.isEmpty(mRegistPosition)) {
            AlertUtil.showError(RegistDetialActivity.this, R.string.error_regist_position_empty, llAlert);
        } else {
            result = true;
        }
        return result;
    }

    private void readInput() {
        mCompany = etTravelCompany.getText().toString();
        mName = etRegistName.getText().toString();
    }

    /**
     * Handles the sign_up reply; every branch dismisses the loading indicator started in signUp.
     */
    private HttpCallbacks.HttpCallback2 mSignUpCallback = new HttpCallbacks.HttpCallback2() {

        @Override
        public void serviceError(int code) {
            mHttpRequester.dismissLoading();
        }

        @Override
        public void responseSuccessed(String result) {
            AppUtils.log(TAG, "responseSuccessed " + result);
            mHttpRequester.dismissLoading();
            Analytics.onEvent(RegistDetialActivity.this, "XSignupSuccess");
            AlertUtil.showSuccess(RegistDetialActivity.this, R.string.regist_commit_succeed, llAlert);
            UserInfo userInfo = AppUtils.parseJson(result, UserInfo.class);
            // A reply without a data object is still counted as success, but the user is sent to
            // log in manually instead of being signed in here.
            if (userInfo != null && userInfo.data != null) {
                onRegistSuccess(userInfo);
            } else {
                goToLogin();
            }
        }

        @Override
        public void responseError(int errorCode) {
            AppUtils.log(TAG, "responseError error_code = " + errorCode);
            mHttpRequester.dismissLoading();
            // Maps server failure codes to messages; -30 and any unlisted code share the generic
            // registration error.
            switch (errorCode) {
            case -31:
                AlertUtil.showError(RegistDetialActivity.this, R.string.error_regist_defeated, llAlert);
                break;
            case -30:
                AlertUtil.showError(RegistDetialActivity.this, R.string.error_regist, llAlert);
                break;
            case -20:
                AlertUtil.showError(RegistDetialActivity.this, R.string.error_regist_guide_no_exist, llAlert);
                break;
            case -19:
                AlertUtil.showError(RegistDetialActivity.this, R.string.error_regist_guide_no_illegal, llAlert);
                break;
            case -18:
                AlertUtil.showError(RegistDetialActivity.this, R.string.error_regist_guide_no_layout, llAlert);
                break;
            case -12:
                AlertUtil.showError(RegistDetialActivity.this, R.string.error_regist_email, llAlert);
                break;
            case -11:
                AlertUtil.showError(RegistDetialActivity.this, R.string.error_regist_phone, llAlert);
                break;
            default:
                AlertUtil.showError(RegistDetialActivity.this, R.string.error_regist, llAlert);
                break;
            }
        }

        @Override
        public void resolveDataError(Exception e1) {
            mHttpRequester.dismissLoading();
        }

        @Override
        public void noNetWorkError() {
            mHttpRequester.dismissLoading();
        }
    };

    private void signUp() {
        // A session state of "-158" is handled locally instead of sending the request
        if (AppConfig.sessionState.equals("-158")) {
            AppUtils.onSessionInvalid(this);
        } else {
            // RequestType.GetType selects the sign_up parameter set in getRequestParams.
            mHttpRequester.setLoadingText(R.string.phone_verify_sign_up_loading).sendRequest(
                    "https://www.travelsoft.example/travelsoft.php/travelsoft/api/sign_up?d=android&ver=3.6&sign=",
                    getRequestParams(BaseActivity.RequestType.GetType), mSignUpCallback, true, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 with data is used; the city's zone_id becomes the submitted area code
        // as a string, so 110 becomes "110".
        if (resultCode == 1 && data != null) {
            HotelCityInfo info = (HotelCityInfo) data.getSerializableExtra("city_info");
            mLocation = info.zone_id + "";
            tvRegistLocation.setText(info.name);
        }
    }

    /**
     * Starts the post-registration chain: stores the user data, fires get_contact_list, and
     * records the phone in the local message store while that request is pending.
     */
    protected void onRegistSuccess(UserInfo userInfo) {
        AppConfig.setUserData(userInfo.data);
        PrefUtil.saveUserData(this, userInfo.data);
        MessageDao dao = MessageDao.getInstance(this);
        // The contact-list parameters read AppConfig.currentUser, so this call comes after the
        // user data has been stored above.
        requestContactList();
        // One local user row per phone number: it is added the first time and updated afterwards.
        if (!dao.hasUser(mPhone)) {
            dao.addUser(mPhone);
        } else {
            dao.updateUser(mPhone);
        }
        String hasShop = userInfo.data.hasShop;
        // The shop hint needs both hasShop "1" from the server and the stored preference that
        // still allows it.
        if ("1".equals(hasShop) && PrefUtil.shouldShowShopHint(this)) {
            AppUtils.showShopHint(this, userInfo.data.contact_name);
        }
    }

    private void requestContactList() {
        mHttpRequester.setLoadingText(R.string.first_login_loading).sendRequest(
                "http://www.travelsoft.example/travelsoft.php/travelsoft/api/get_contact_list?d=android&ver=3.6&sign=",
                getRequestParams(BaseActivity.RequestType.GetType1), mContactListCallback, true, false);
    }

    /**
     * End of a successful chain: it remembers the phone as the login name, refreshes the widget,
     * opens the license screen and broadcasts the close action. It does not call finish itself.
     */
    private void goToLicense() {
        PrefUtil.saveLoginName(this, mPhone);
        Intent intent = new Intent(this, LicenseActivity.class);
        sendBroadcast(MyAppWidgetProvider.createRefreshIntent());
        startActivity(intent);
        setResult(RESULT_OK);
        sendBroadcast(new Intent("com.pelrirex.xunjia.purchase.OrderBaseActivity.CLOSE"));
    }

    /**
     * Runs after the contact list arrives. The current uid becomes the only push tag and the alias
     * is passed as null. When device info is initialised it sends uuid_register with the loading
     * indicator still showing; otherwise it dismisses the indicator and the chain stops short of
     * the license screen.
     */
    private void registerDevice() {
        LinkedHashSet<String> tagSet = new LinkedHashSet<String>();
        tagSet.add(AppConfig.currentUser.uid);
        // getApplicationContext is passed here rather than the activity.
        JPushInterface.setAliasAndTags(getApplicationContext(), null, tagSet);
        AppUtils.log(TAG, "OpenUDID_manager.isInitialized() = " + DeviceInfo.isInitialized());
        if (DeviceInfo.isInitialized()) {
            if (AppConfig.sessionState.equals("-158")) {
                mHttpRequester.dismissLoading();
                AppUtils.onSessionInvalid(this);
            } else {
                mHttpRequester.setLoadingText(R.string.first_login_loading).sendRequest(
                        "http://www.travelsoft.example/travelsoft.php/travelsoft/api/uuid_register?d=android&ver=3.6&sign=",
                        getRequestParams(BaseActivity.RequestType.GetType2), mUuidRegisterCallback, true, false);
            }
        } else {
            mHttpRequester.dismissLoading();
        }
    }

    /**
     * Resolves the message from the string resource and shows it without an alert view, unlike the
     * rest of this screen's errors, which use llAlert.
     */
    private void showError(Activity activity, int stringResId) {
        String message = activity.getResources().getString(stringResId);
        AlertUtil.showError(activity, message, null);
    }

    /**
     * Maps negative get_contact_list error codes to messages; any other code is only logged.
     */
    private void handleLoginError(int operationId) {
        AppUtils.log(TAG, "request = " + operationId);
        switch (operationId) {
        case -7:
            showError(this, 2131427629);
            break;
        case -6:
            showError(this, 2131427628);
            break;
        case -5:
            showError(this, 2131427627);
            break;
        case -4:
            showError(this, 2131427626);
            break;
        case -3:
            showError(this, R.string.login_error_no_vip);
            break;
        case -2:
            showError(this, R.string.login_error_pwd);
            break;
        case -1:
            showError(this, R.string.login_error_user_no_exits);
            break;
        default:
            break;
        }
    }

    /**
     * Parsing and the database write run on a new thread so the main thread is not blocked; the
     * contacts are keyed by the current uid and inserted the first time, updated otherwise.
     */
    private void saveContacts(final String json) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                Contacts contact_list = AppUtils.parseJson(json, Contacts.class);
                MessageDao dao = MessageDao.getInstance(RegistDetialActivity.this);
                try {
                    if (!dao.hasContacts(AppConfig.currentUser.uid)) {
                        dao.insertContacts(contact_list, AppConfig.currentUser.uid);
                    } else {
                        dao.updateContacts(contact_list, AppConfig.currentUser.uid);
                    }
                } catch (IOException e) {
                    // An IOException from the store is only printed, so a failed save leaves the
                    // chain going on to registerDevice.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Handles the get_contact_list reply. The success branch leaves the loading indicator up
     * because registerDevice either reuses it or dismisses it.
     */
    private HttpCallbacks.HttpCallback2 mContactListCallback = new HttpCallbacks.HttpCallback2() {

        @Override
        public void responseError(int errorCode) {
            handleLoginError(errorCode);
            mHttpRequester.dismissLoading();
        }

        @Override
        public void responseSuccessed(String result) {
            // saveContacts returns at once, so registerDevice starts while the contacts are still
            // being written.
            saveContacts(result);
            registerDevice();
        }

        @Override
        public void serviceError(int code) {
            mHttpRequester.dismissLoading();
        }

        @Override
        public void resolveDataError(Exception e) {
            mHttpRequester.dismissLoading();
        }

        @Override
        public void noNetWorkError() {
            mHttpRequester.dismissLoading();
        }
    };

    /**
     * Handles the uuid_register reply; only success goes on to the license screen, and every other
     * outcome just clears the indicator and leaves the user here.
     */
    private HttpCallbacks.HttpCallback2 mUuidRegisterCallback = new HttpCallbacks.HttpCallback2() {

        @Override
        public void responseError(int errorCode) {
            AppUtils.log(TAG, "RegistState = " + errorCode);
            mHttpRequester.dismissLoading();
        }

        @Override
        public void responseSuccessed(String result) {
            AppUtils.log(TAG, "RegistState = 1");
            mHttpRequester.dismissLoading();
            goToLicense();
        }

        @Override
        public void serviceError(int code) {
            mHttpRequester.dismissLoading();
        }

        @Override
        public void resolveDataError(Exception e) {
            mHttpRequester.dismissLoading();
        }

        @Override
        public void noNetWorkError() {
            mHttpRequester.dismissLoading();
        }
    };

    /**
     * Hands the phone and password to the login screen under the keys "usrname" and "password",
     * flags the start as coming from registration, and finishes this screen with RESULT_OK.
     */
    protected void goToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("usrname", mPhone);
        intent.putExtra("password", mPassword);
        intent.putExtra("from_regist", true);
        AppUtils.startActivity(this, intent);
        setResult(RESULT_OK);
        finish();

    }

    @Override
    public Map<String, String> getRequestParams(BaseActivity.RequestType type) {
        Map<String, String> params = new HashMap<String, String>();
        // The sign_up form: every field read by checkInput, plus the intent credentials.
        if (BaseActivity.RequestType.GetType == type) {
            params.put("phone", mPhone);
            params.put("certCode", mCode);
            params.put("password", mPassword);
            params.put("role", mRole);
            params.put("company", mCompany);
            params.put("locate", mLocation);
            params.put("name", mName);
            params.put("sex", mSex);
            params.put("jobTitle", mRegistPosition);
            // The inviter is sent only when one was passed in, and addToTA is sent as "1" only
            // when checked, being left out otherwise.
            if (!TextUtils.isEmpty(mInvitorId)) {
                params.put("invitationUid", mInvitorId);
            }
            if (cbRegistAddToTa.isChecked()) {
                params.put("addToTA", "1");
            }
        } else if (BaseActivity.RequestType.GetType1 == type) {
            // get_contact_list sends uid only when a current user is set, and an empty map
            // otherwise.
            if (AppConfig.currentUser != null) {
                params.put("uid", AppConfig.currentUser.uid);
            }
        } else if (BaseActivity.RequestType.GetType2 == type) {
            // The uuid_register parameters read currentUser.uid without a null check; they are
            // built only from registerDevice, which reads the same uid first.
            params.put("uid", AppConfig.currentUser.uid);
            params.put("device_type", "2");
        }

        return params;
    }
}
