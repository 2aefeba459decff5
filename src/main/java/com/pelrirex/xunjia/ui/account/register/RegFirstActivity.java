/*
 * Collects the first registration step: phone, company, name, an optional invite id and a city
 * picked on CitySearchActivity. The enabled state of Next is bound to the phone, company and name
 * fields through a subscription from MergeEditUtil. A tap on Next checks the agreement box, then
 * asks RegFirstPresenter for an SMS code. Only when that request succeeds does getSmsCodeSuc
 * bundle the fields and open RegSecondActivity. The agreement check image and its link text change
 * together, and the link opens the privacy page in BrowserActivity.
 */
package com.pelrirex.xunjia.ui.account.register;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.api.manager.model.CityInfo;
import com.pelrirex.basemodule.ToastUtil;
import com.pelrirex.basemodule.base.BaseTitleBar;
import com.pelrirex.basemodule.base.BaseTitleBarActivity;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.BrowserActivity;
import com.pelrirex.xunjia.ui.account.presenter.RegFirstPresenter;
import com.pelrirex.xunjia.ui.account.view.ISmsCodeView;
import com.pelrirex.xunjia.ui.city.CitySearchActivity;
import com.pelrirex.xunjia.util.LaunchUtil;
import com.pelrirex.xunjia.util.MergeEditUtil;
import com.umeng.analytics.MobclickAgent;

import rx.Subscription;
import rx.functions.Action1;

public class RegFirstActivity extends BaseTitleBarActivity<RegFirstPresenter> implements ISmsCodeView {

    private ImageView ivCheck;
    private TextView tvPrivacy, tvAddress, tvNext;
    private EditText etPhone, etCompany, etName, etInviteId;
    private LinearLayout llAddr;

    /**
     * Starts false, so Next shows a toast and sends nothing until the check image has been tapped
     * once.
     */
    private boolean isAgree;
    /**
     * Stays 0 until a city comes back in onActivityResult, and that 0 is what gets passed on if no
     * city was picked.
     */
    private int zoneId;

    /**
     * Held so that onDestroy can unsubscribe it.
     */
    private Subscription mSubscription;

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("RegFirstActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("RegFirstActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public RegFirstPresenter getPresenter() {
        return new RegFirstPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_register_edit_info;
    }

    @Override
    public void init() {
        ivCheck = (ImageView) findView(R.id.ivCheck);
        tvPrivacy = (TextView) findView(R.id.tvPrivacy);
        etPhone = (EditText) findView(R.id.etPhone);
        etCompany = (EditText) findView(R.id.etCompany);
        etName = (EditText) findView(R.id.etName);
        llAddr = (LinearLayout) findView(R.id.llAddr);
        tvAddress = (TextView) findView(R.id.tvAddress);
        etInviteId = (EditText) findView(R.id.etInviteId);
        tvNext = (TextView) findView(R.id.tvNext);

        // etInviteId is left out of this binding, so the invite id plays no part in enabling Next.
        mSubscription = MergeEditUtil.getEnableStateSubscription(tvNext, etPhone, etCompany, etName);
    }

    @Override
    public void setListener() {
        ClickView(llAddr).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                // Starts the city picker with request code 1; onActivityResult then tests for
                // result code 1.
                LaunchUtil.launchActivity(RegFirstActivity.this, CitySearchActivity.class, null, 1);
            }
        });
        ClickView(tvNext).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                if (!isAgree) {
                    ToastUtil.showToast("请选择同意《注册与隐私协议》");
                    return;
                }

                // Only the trimmed phone is sent; the other fields are not read until the request
                // succeeds.
                mPresenter.getSmsCodeSuc(etPhone.getText().toString().trim());
            }
        });
        ClickView(ivCheck).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                // Each tap flips the image, the flag and the link colour together.
                if (!isAgree) {
                    ivCheck.setImageResource(R.drawable.ic_checked);
                    isAgree = true;
                    tvPrivacy.setTextColor(getResources().getColor(R.color.app_system_color));
                } else {
                    ivCheck.setImageResource(R.drawable.ic_unchecked);
                    isAgree = false;
                    tvPrivacy.setTextColor(getResources().getColor(R.color.text_999));
                }
            }
        });
        ClickView(tvPrivacy).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                Bundle mBundle = new Bundle();
                mBundle.putString("URL", "http://www.travel-portal.example/privacy");
                LaunchUtil.launchActivity(RegFirstActivity.this, BrowserActivity.class, mBundle);
            }
        });
    }

    @Override
    public void getSmsCodeSuc() {
        Bundle mBundle = new Bundle();
        // The fields are read again at this point, so any edits made while the code request was
        // pending are what RegSecondActivity receives.
        mBundle.putString("phone", etPhone.getText().toString().trim());
        mBundle.putString("company", etCompany.getText().toString().trim());
        mBundle.putString("name", etName.getText().toString().trim());
        mBundle.putInt("zoneId", zoneId);
        mBundle.putString("invite", etInviteId.getText().toString().trim());
        LaunchUtil.launchActivity(RegFirstActivity.this, RegSecondActivity.class, mBundle);
    }

    @Override
    public void initTitleBar(BaseTitleBar tb) {
        tb.setTitleText(R.string.register_counselor);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (null != mSubscription) {
            // Ends the enable-state subscription made in init so it stops updating tvNext once the
            // page is gone.
            mSubscription.unsubscribe();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result carrying result code 1 and data is taken as a city choice: zone_id goes into
        // zoneId and the city name is shown in tvAddress.
        if (resultCode == 1 && data != null) {
            CityInfo mCityInfo = (CityInfo) data.getSerializableExtra("cityInfo");
            zoneId = mCityInfo.zone_id;
            tvAddress.setText(mCityInfo.name);
        }
    }
}
