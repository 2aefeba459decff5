/*
 * Shows the logged-in user's contact name, company, avatar and the image at user.daoyou_qrcode.
 * All of these are read once from UserManager in init, and the back button only closes the page.
 */
package com.pelrirex.xunjia.ui.my.activity;

import android.widget.ImageView;
import android.widget.TextView;

import com.pelrirex.api.manager.UserManager;
import com.pelrirex.api.manager.model.User;
import com.pelrirex.basemodule.base.BaseFuncActivity;
import com.pelrirex.network.glide.UiUtil;
import com.pelrirex.xunjia.R;

import rx.functions.Action1;

/**
 * <pre>
 *     desc   : 导友二维码
 * </pre>
 */
public class GuideQrCodeActivity extends BaseFuncActivity {
    private User user;
    private ImageView ivPortrait, ivQrCode;
    private TextView tvName, tvCompany;

    @Override
    public void init() {
        // The user must be non-null here, because its fields are read right away with no check.
        user = UserManager.getInstance().getUser();
        ivPortrait = findView(R.id.ivPortrait);
        ivQrCode = findView(R.id.ivQrCode);
        tvName = findView(R.id.tvName);
        tvCompany = findView(R.id.tvCompany);
        tvName.setText(user.contact_name);
        tvCompany.setText(user.company);
        UiUtil.setImage(this, findView(R.id.ivPortrait), user.avatar);
        // UiUtil.setImage loads each URL into its view, with this activity passed as the context.
        UiUtil.setImage(this, ivQrCode, user.daoyou_qrcode);
    }

    @Override
    public void setListener() {
        // Each click that ClickView emits on the back button finishes the page.
        ClickView(findView(R.id.ivBack)).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                finish();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_qrcode_guide;
    }
}
