/*
 * Shows the user's guide-variant QR card using the guide layout and the session's daoyou_qrcode
 * URL, with the same name, company and uid-based portrait as the other QR screen. All views are
 * filled once in onCreate from UserSession.userInfo, and a click on the back view finishes the
 * activity.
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

public class MyQrCodeGActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = MyQrCodeGActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qrcode_guide);
        ImageView ivQrCode = (ImageView) findViewById(R.id.ivQrCode);
        // UserSession.userInfo must be non-null on entry, since every read below dereferences it
        // directly.
        ImageLoader.loadImage(this, UserSession.userInfo.daoyou_qrcode, ivQrCode);
        TextView tvName = (TextView) findViewById(R.id.tvName);
        tvName.setText(UserSession.userInfo.contact_name);
        TextView tvCompany = (TextView) findViewById(R.id.tvCompany);
        tvCompany.setText(UserSession.userInfo.company);
        ImageView portraitView = (ImageView) findViewById(R.id.ivPortrait);
        String url = AppUtils.formatUidUrl(UserSession.userInfo.uid, ApiUrls.baseUrl + "/uploads/photos/%s/m_%s.png");
        // loadImageOrDefault gets R.drawable.ic_personal as the fallback portrait, where the other
        // QR screen passes none.
        ImageLoader.loadImageOrDefault(this, url, portraitView, R.drawable.ic_personal);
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
