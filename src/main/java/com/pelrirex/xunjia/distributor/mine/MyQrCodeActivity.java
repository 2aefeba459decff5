/*
 * Shows the logged-in user's own QR code card: the QR image from the session's guwen_qrcode URL,
 * the contact name, the company and a portrait fetched from a server path built from the uid.
 * Every view is filled once in onCreate from UserSession.userInfo, and a click on the back view
 * finishes the activity.
 */
package com.pelrirex.xunjia.distributor.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.acitivity.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ImageLoader;
import com.pelrirex.xunjia.common.frame.utils.UserSession;

public class MyQrCodeActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = MyQrCodeActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qrcode);
        ImageView ivQrCode = (ImageView) findViewById(R.id.ivQrCode);
        // UserSession.userInfo must already be set before this activity starts, because each read
        // here dereferences it without a null check.
        ImageLoader.loadImage(this, UserSession.userInfo.guwen_qrcode, ivQrCode);
        TextView tvName = (TextView) findViewById(R.id.tvName);
        tvName.setText(UserSession.userInfo.contact_name);
        TextView tvCompany = (TextView) findViewById(R.id.tvCompany);
        tvCompany.setText(UserSession.userInfo.company);
        ImageView ivPortrait = (ImageView) findViewById(R.id.ivPortrait);
        // The portrait path template holds two %s slots under ApiUrls.baseUrl and is passed with
        // the uid to AppUtils.formatUidUrl to get the final URL. No fallback image is given if the
        // load fails.
        String url = AppUtils.formatUidUrl(UserSession.userInfo.uid, ApiUrls.baseUrl + "/uploads/photos/%s/m_%s.png");
        ImageLoader.loadImage(this, url, ivPortrait);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
        }
    }
}
