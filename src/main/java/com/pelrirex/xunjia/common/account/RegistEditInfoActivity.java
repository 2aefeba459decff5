/*
 * First sign-up step: it collects phone, company, name and city, checks them, and asks the server
 * to send a verification code to the phone. Only when that request succeeds does it open
 * RegistEditPwdActivity. The collected values travel there as Intent extras, and the city goes as
 * its zone id in locateCode. The activity also registers itself with MenuStore when created.
 */
package com.pelrirex.xunjia.common.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.city.SearchCityActivity;
import com.pelrirex.xunjia.common.frame.ui.entities.HotelCityInfo;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.workench.menu.MenuStore;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册流程第一步
 */
public class RegistEditInfoActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = RegistEditInfoActivity.class.getSimpleName();

    private TitleBar titleBar;
    private EditText phoneEdit;
    private EditText companyEdit;
    private EditText nameEdit;
    private LinearLayout addressRow;
    private TextView addressView;
    private TextView nextButton;
    private LinearLayout alertLayout;
    /**
     * Zone id of the chosen city as text; it stays null until a city comes back from
     * SearchCityActivity.
     */
    private String locateCode;

    private LoadingDialog loadingDialog;


    public static Intent newIntent(Context context) {
        return new Intent(context, RegistEditInfoActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register_edit_info);
        super.onCreate(savedInstanceState);
        MenuStore.getInstance().addActivity(RegistEditInfoActivity.this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvNext:
                this.validateInput();
                break;
            case R.id.llAddr:
                AppUtils.startActivityForResult(this, new Intent(this, SearchCityActivity.class), 0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 1 with data is accepted. The chosen city's name replaces the
        // placeholder text that validateInput checks for.
        if (resultCode == 1 && data != null) {
            HotelCityInfo hotelCityInfo = (HotelCityInfo) data
                    .getSerializableExtra("city_info");
            locateCode = hotelCityInfo.zone_id + "";
            addressView.setText(hotelCityInfo.name);
        }
    }

    /**
     * Checks phone, company, name, then city, and reports only the first problem. The phone is
     * trimmed but company and name are not. A city counts as missing while the row still shows the
     * register_address_tip placeholder.
     */
    private void validateInput() {
        String phone = phoneEdit.getText().toString().trim();
        String company = companyEdit.getText().toString();
        String name = nameEdit.getText().toString();
        String address = addressView.getText().toString();

        if (TextUtils.isEmpty(phone)) {
            // 手机号码为空
            ToastUtils2.showError(RegistEditInfoActivity.this, R.string.error_regist_phone_empty, alertLayout);
        } else if (TextUtils.isEmpty(company)) {
            // 旅行社公司为空
            ToastUtils2
                    .showError(RegistEditInfoActivity.this, R.string.error_regist_travel_agency_empty, alertLayout);
        } else if (TextUtils.isEmpty(name)) {
            // 姓名为空
            ToastUtils2.showError(RegistEditInfoActivity.this, R.string.error_regist_name_empty, alertLayout);
        } else if ((getString(R.string.register_address_tip).equals(address)||TextUtils.isEmpty(address))) {
            // 所在地区为空
            ToastUtils2.showError(RegistEditInfoActivity.this, R.string.error_regist_area_empty, alertLayout);
        } else {
            // Only the length is checked. A 10-digit number is rejected, while 11 or more
            // characters pass on to the code request.
            if (phone.length() < 11) {
                ToastUtils2.showError(RegistEditInfoActivity.this, R.string.error_regist_getcode_phone_error, alertLayout);
            } else {
                requestCode();
            }
        }
    }

    private void requestCode(){
        Map<String, String> params = new HashMap<>();
        // The phone is read again from the field, trimmed the same way as in validateInput.
        params.put("phone", phoneEdit.getText().toString().trim());

        loadingDialog.request(ApiUrls.HOST + ApiUrls.URL_GET_CODE, params, codeListener, true, false);
    }

    /**
     * Callback for the verification-code request. Codes -10 and -5 share the "phone already used"
     * message, and -12 and -13 show warnings instead of errors. Any other error code shows
     * nothing.
     */
    private HttpRequest.HttpCallback codeListener = new HttpRequest.HttpCallback() {

        @Override
        public void onResponseError(int responseCode) {
            loadingDialog.dismiss();
            switch (responseCode) {
                case -11:
                    ToastUtils2.showError(RegistEditInfoActivity.this, R.string.error_regist_phone_null, alertLayout);
                    break;
                case -10:
                case -5:
                    ToastUtils2.showError(RegistEditInfoActivity.this, R.string.error_regist_phone_used, alertLayout);
                    break;
                case -3:
                    ToastUtils2.showError(RegistEditInfoActivity.this, R.string.error_regist_phone, alertLayout);
                    break;
                case -12:
                    showErrorToast(R.string.error_regist_phone_out);
                    break;
                case -13:
                    showErrorToast(R.string.error_regist_phone_ip_out);
                default:
                    break;
            }
        }

        @Override
        public void onRequestFailed(int responseCode) {
            loadingDialog.dismiss();
            ToastUtils2.showError(RegistEditInfoActivity.this, R.string.error_regist_get_code_other, alertLayout);
        }

        @Override
        public void onCancelled() {
            loadingDialog.dismiss();
        }

        @Override
        public void onSuccess(String result) {
            loadingDialog.dismiss();
            Intent intent = new Intent(RegistEditInfoActivity.this, RegistEditPwdActivity.class);
            // The fields are read again when the response arrives, so edits made while the request
            // was pending are what get passed on.
            intent.putExtra("phone", phoneEdit.getText().toString().trim());
            intent.putExtra("company", companyEdit.getText().toString());
            intent.putExtra("locate", locateCode);
            intent.putExtra("name", nameEdit.getText().toString());
            AppUtils.startActivity(RegistEditInfoActivity.this, intent);
        }

        @Override
        public void onException(Exception e) {
            loadingDialog.dismiss();
            ToastUtils2.showError(RegistEditInfoActivity.this, R.string.error_regist_get_code_other, alertLayout);
        }
    };

    private void showErrorToast(int resId) { ToastUtils2.showWarning(RegistEditInfoActivity.this, resId, alertLayout); }

    @Override
    public void initParams() {

    }

    @Override
    public void initViews() {
        // Listeners are attached in this method, which is why initListeners is empty.
        titleBar = getTitleBar(this, null);
        titleBar.setTitle(R.string.register_counselor);

        phoneEdit = (EditText) findView(R.id.etPhone);
        companyEdit = (EditText) findView(R.id.etCompany);
        nameEdit = (EditText) findView(R.id.etName);
        addressRow = (LinearLayout) findView(R.id.llAddr);
        addressView = (TextView) findView(R.id.tvAddress);
        nextButton = (TextView) findView(R.id.tvNext);
        alertLayout = (LinearLayout) findView(R.id.llAlert);

        nextButton.setOnClickListener(this);
        addressRow.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The dialog is created with the code-request message already set, since this screen makes
        // only that one request.
        loadingDialog = new LoadingDialog(this, getResources().getString(R.string.phone_verify_loading));
        loadingDialog.setAlertView(alertLayout);
    }

    @Override
    public void initListeners() {

    }

}
