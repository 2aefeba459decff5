/*
 * Shows one user's profile for the uid passed in the intent: company name, contact name, uid,
 * mobile number and email. loadProfile looks in the ContactsStore cache first, and a hit fills the
 * views without any network request. On a miss, the inherited LoadingDialog dataHelper posts to
 * the user-profile endpoint. A successful reply is parsed, shown, and then written back to the
 * cache on a background thread. initData must create dataHelper before loadProfile runs, since
 * every request callback dismisses it.
 */
package com.pelrirex.xunjia.common.frame.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.dialog.FilterDialog;
import com.pelrirex.xunjia.common.frame.ui.entities.profile.ProfileDetial;
import com.pelrirex.xunjia.common.frame.ui.entities.profile.ProfileDetialData;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ContactsStore;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;
import com.pelrirex.xunjia.common.frame.utils.UserSession;

import java.util.HashMap;
import java.util.Map;

public class PersonalPageSupplierActivity extends BaseActivity {
    /**
     * Replaced in initParams by the "uid" extra. getStringExtra returns null when the extra is
     * absent.
     */
    private String uid = ""; //用户Id或传递进来的参数

    private ProfileDetialData profileData;
    private ProfileDetial profile;

    private TextView companyNameView, nameView, uidView, mobileView, emailView;
    private LinearLayout alertLayout;

    /**
     * Every outcome dismisses the loading dialog. Only a successful reply changes the data; the
     * error paths just log.
     */
    private HttpRequest.HttpCallback requestCallback = new HttpRequest.HttpCallback() {
        @Override
        public void responseSuccessed(String data) {
            AppUtils.printLog("user_responseSuccessed-->", data);
            dataHelper.dismiss();


            // 取值
            profile = AppUtils.parseJson(data, ProfileDetial.class);
            // When the parsed reply has no data, neither the views nor the cache are touched.
            profileData = profile.data;
            if (profileData != null) {
                fillProfileViews();
                saveProfileToCache();
            }

        }

        @Override
        public void responseError(int statusCode) {
            AppUtils.printLog("user_responseError-->", "" + statusCode);
            dataHelper.dismiss();

        }

        @Override
        public void serviceError(int statusCode) {
            AppUtils.printLog("user_serviceError-->", statusCode + "");
            dataHelper.dismiss();
        }

        @Override
        public void noNetWorkError() {
            AppUtils.printLog("user_noNetWorkError-->", "");
            dataHelper.dismiss();
        }

        @Override
        public void resolveDataError(Exception e) {
            AppUtils.printLog("user_resolveDataError-->", "" + e);
            dataHelper.dismiss();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_personal_page_supplier);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initParams() {
        Intent intent = getIntent();

        if (intent != null) {
            uid = intent.getStringExtra("uid");
        }
    }

    @Override
    public void initViews() {
        // The right title-bar button has an empty listener, so tapping it does nothing.
        loadingHelper = getTitleBar(this, new TitleBar.TitleBarListener() {

            @Override
            public void onRightButtonClick() {

            }
        });
        loadingHelper.setTitle(R.string.account_data_title);

        companyNameView = (TextView) findViewById(R.id.tvSupplierCompanyName);
        nameView = (TextView) findViewById(R.id.tvSupplierName);
        uidView = (TextView) findViewById(R.id.tvSupplierUid);
        mobileView = (TextView) findViewById(R.id.tvSupplierMobile);
        emailView = (TextView) findViewById(R.id.tvSupplierEmail);
        alertLayout = (LinearLayout) findViewById(R.id.llAlert);
    }

    @Override
    public void initData() {
        dataHelper = new LoadingDialog(this, "", new FilterDialog.SwipeListener() {

            @Override
            public void onSwipeRight() {

            }

            @Override
            public void onSwipeLeft() {

            }
        });
        dataHelper.setAlertView(alertLayout);
        // Cancelling the loading dialog also closes this screen, so a cancelled load never leaves
        // an empty page.
        dataHelper.setDialogCallback(new LoadingDialog.DialogCallback() {  //对话框回调

            @Override
            public void onCancel() {
                dataHelper.dismiss();
                AppUtils.finishActivity(PersonalPageSupplierActivity.this);
            }
        });

        loadProfile();
    }

    @Override
    public void initListeners() {

    }

    /**
     * The type argument is not read. my_uid is the signed-in user's id, and uid is the profile
     * being viewed.
     */
    public Map<String, String> buildRequestParams(DataType type) {
        Map<String, String> params = new HashMap<String, String>(2);
        params.put("my_uid", UserSession.userInfo.uid);
        params.put("uid", uid);
        return params;
    }

    /**
     * The cache is checked first, so a cached profile is shown as it was saved and is not
     * refreshed from the server here.
     */
    private void loadProfile() {
        // ** 先读取缓存
        profileData = ContactsStore.getInstance(this).getProfile(uid);
        if (profileData != null) {
            fillProfileViews();
            return;
        }

        requestProfile(uid);
    }

    /**
     * Reads the nested company, userinfo and contact objects. The uid shown comes from the intent,
     * not from the reply.
     */
    private void fillProfileViews() {
        companyNameView.setText(profileData.company.name);
        nameView.setText(profileData.userinfo.contact_name);
        mobileView.setText(profileData.contact.cellphone);
        emailView.setText(profileData.contact.email);
        uidView.setText(uid);
    }

    private void requestProfile(String uid) {
        dataHelper.postRequest(ApiUrls.baseUrl + ApiUrls.userProfile, buildRequestParams(null), requestCallback, true, false);
    }

    private void saveProfileToCache() {
        // Saving runs off the UI thread. It reads the profileData field when the thread runs, not
        // when the thread is created.
        new Thread(new Runnable() {

            @Override
            public void run() {
                ContactsStore.getInstance(PersonalPageSupplierActivity.this).saveProfile(uid, profileData);
            }
        }).start();
    }

}
