/*
 * Shows a supplier's company name, contact name, mobile, email and uid for the uid passed in the
 * intent. initContent prepares an HttpRequester with an alert view and a cancel action, then
 * loadProfile shows the profile cached in MessageDao if there is one and otherwise requests it
 * from the server. A successful response with data is shown and then written back to the cache on
 * a background thread; every failure callback only logs and hides the loading indicator.
 */
package com.pelrirex.xunjia;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.dlg.FilterDialog;
import com.pelrirex.xunjia.model.ProfileDetial;
import com.pelrirex.xunjia.model.ProfileDetialData;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.MessageDao;
import com.pelrirex.xunjia.util.TitleBar;
import com.pelrirex.xunjia.util.http.HttpCallbacks;
import com.pelrirex.xunjia.util.http.HttpRequester;
import com.xinxin.tool.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 供应商个人主页
 */
public class PersonalPageSupplierActivity
        extends BaseActivity {

    /**
     * Starts empty; when the intent lacks a "uid" extra, getStringExtra returns null and
     * overwrites it.
     */
    private String supplierUid = "";
    private TextView companyNameText;
    private TextView uidText;
    private ProfileDetial profile;
    private ProfileDetialData profileData;
    private TextView supplierNameText;
    private TextView mobileText;
    private TextView emailText;
    private LinearLayout alertLayout;


    /**
     * All four failure callbacks log and hide the loader without retrying or closing, so the
     * screen stays open.
     */
    private HttpCallbacks.HttpCallback2 responseCallback = new HttpCallbacks.HttpCallback2() {

        @Override
        public void onServiceError(int serviceCode) {
            AppUtils.traceLog("user_serviceError-->",
                    "" + serviceCode);
            httpRequester.hideLoading();

        }

        @Override
        public void onNoNetwork() {
            AppUtils.traceLog("user_noNetWorkError-->",
                    "");
            httpRequester.hideLoading();
        }

        @Override
        public void onResolveError(Exception e) {
            AppUtils.traceLog("user_resolveDataError-->",
                    "" + e);
            httpRequester.hideLoading();
        }

        @Override
        public void onResponseError(int statusCode) {
            AppUtils.traceLog("user_responseError-->",
                    "" + statusCode);
            httpRequester.hideLoading();
        }

        @Override
        public void onSuccess(String responseText) {
            AppUtils.traceLog("user_responseSuccessed-->",
                    responseText);
            httpRequester.hideLoading();
            profile = (ProfileDetial) AppUtils.parseJson(
                    responseText, ProfileDetial.class);
            // A response without data is ignored: nothing is shown and nothing is cached.
            profileData = profile.data;
            if (profileData != null) {
                showProfile();
                saveProfileCache();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_personal_page_supplier);
        super.onCreate(savedInstanceState);
    }

    /**
     * 读取传入的供应商uid.
     */
    @Override
    public void getIntentData() {

        Intent intent = getIntent();
        if (intent != null) {
            supplierUid = intent.getStringExtra("uid");
        }
    }

    @Override
    public void findViews() {
        // titleBar and httpRequester are not declared in this class, so these assignments fill
        // fields inherited from BaseActivity; the back callback is empty.
        titleBar = initTitleBar(this, new TitleBar.TitleBarListener() {

            @Override
            public void onBackClick() {

            }
        });

        titleBar.setTitle(R.string.account_data_title);

        companyNameText = (TextView) findViewById(R.id.tvSupplierCompanyName);
        supplierNameText = (TextView) findViewById(R.id.tvSupplierName);
        uidText = (TextView) findViewById(R.id.tvSupplierUid);
        mobileText = (TextView) findViewById(R.id.tvSupplierMobile);
        emailText = (TextView) findViewById(R.id.tvSupplierEmail);
        alertLayout = (LinearLayout) findViewById(R.id.llAlert);
    }

    @Override
    public void initContent() {
        // Both swipe callbacks are empty, so this listener adds no behaviour of its own.
        FilterDialog.OnSwipeListener swipeListener = new FilterDialog.OnSwipeListener() {
            @Override
            public void onSwipeLeft() {

            }

            @Override
            public void onSwipeRight() {

            }
        };
        httpRequester = new HttpRequester(this, "",
                swipeListener);
        httpRequester.setAlertView(alertLayout);
        // Cancelling the request closes the page as well as hiding the loader.
        httpRequester.setCancelListener(new HttpRequester.CancelListener() {

            @Override
            public void onCancel() {
                httpRequester.hideLoading();
                AppUtils.finishActivity(
                        PersonalPageSupplierActivity.this);
            }
        });
        loadProfile();
    }


    @Override
    public void setListeners() {

    }

    /**
     * The type argument is ignored, so requestProfile can pass null; my_uid is the signed-in user,
     * which needs AppConfig.user to be set, and uid is the supplier.
     */
    public Map<String, String> buildParams(BaseActivity.RequestType getType) {
        Map<String, String> params = new HashMap<String, String>(
                2);
        params.put("my_uid", AppConfig.user.uid);
        params.put("uid", supplierUid);
        return params;
    }

    /**
     * 优先显示本地缓存的资料，没有缓存时再请求服务器.
     */
    private void loadProfile() {
        MessageDao messageDao = MessageDao.getInstance(this);
        // A cached profile is shown without contacting the server, so this path never refreshes
        // it.
        profileData = messageDao.getProfile(supplierUid);
        if (profileData != null) {
            showProfile();
        } else {
            requestProfile(supplierUid);
        }

    }

    /**
     * Reads the nested company, userinfo and contact objects, so each must be non-null or a
     * NullPointerException is thrown; the uid shown comes from the intent, not from the profile.
     */
    private void showProfile() {
        String companyName = "";
        companyName = profileData.company.name;
        companyNameText.setText(companyName);

        String supplierName = "";
        supplierName = profileData.userinfo.contact_name;
        supplierNameText.setText(supplierName);
        String mobile = "";
        mobile = profileData.contact.cellphone;
        mobileText.setText(mobile);

        String email = "";
        email = profileData.contact.email;
        emailText.setText(email);

        uidText.setText(supplierUid);
    }

    /**
     * The parameter is not read; the request's uid comes from the supplierUid field through
     * buildParams.
     */
    private void requestProfile(String supplierUid2) {
        httpRequester.sendRequest("http://www.agency-portal.example/appsoft.php/appsoft/api/get_user_info_detail?d=android&ver=3.6&sign=",
                buildParams((BaseActivity.RequestType) null),
                responseCallback, true, false);
    }

    private void saveProfileCache() {
        // The cache write runs on a new thread; it reads supplierUid and profileData when it runs,
        // not when it is started.
        new Thread(new Runnable() {

            @Override
            public void run() {
                MessageDao messageDao = MessageDao
                        .getInstance(PersonalPageSupplierActivity.this);
                messageDao.saveProfile(supplierUid, profileData);
            }
        }).start();
    }

}
