/*
 * Shows the user's real-name details and, in edit mode, lets the user change the name. getExtra
 * reads "NAME", turning null into "", and "MODE", which defaults to MODE_EDIT. In edit mode the
 * title-bar "保存" validates the typed name and sends it through updateMyInfo, and success() then
 * copies it into UserManager and finishes with RESULT_OK. The tvNext button applies the same
 * checks but opens CertificationActivity on tab 1 instead of saving. In any other mode the name is
 * read-only and mPresenter.smrz() is requested; its result arrives in success(Smrz), which sets a
 * status badge and a masked ID number.
 */
package com.pelrirex.xunjia.ui.my.activity.update;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrirex.api.manager.UserManager;
import com.pelrirex.api.manager.model.Smrz;
import com.pelrirex.api.manager.model.User;
import com.pelrirex.basemodule.ToastUtil;
import com.pelrirex.basemodule.base.BaseTitleBar;
import com.pelrirex.basemodule.base.BaseTitleBarActivity;
import com.pelrirex.network.glide.UiUtil;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.base.IBaseView;
import com.pelrirex.xunjia.ui.my.cert.CertificationActivity;
import com.pelrirex.xunjia.ui.my.presenter.UpdateMyInfoPresenter;
import com.pelrirex.xunjia.ui.my.view.ISmrzView;

import java.util.regex.Pattern;

import rx.functions.Action1;

/**
 * @description ：修改姓名
 */
public class EditNameActivity extends BaseTitleBarActivity<UpdateMyInfoPresenter> implements IBaseView, ISmrzView {
    private String name;
    public static final int REQUEST_CODE_NAME = 115;
    /**
     * Default for the "MODE" extra; any other value opens the read-only view.
     */
    public static final int MODE_EDIT = 0x03e8;
    private int mode;
    private EditText etName;
    private ImageView ivPortrait;
    private User user;
    private TextView tvName, tvNameTip, tvTip, tvNext, tvTip2;

    @Override
    public UpdateMyInfoPresenter getPresenter() {
        return new UpdateMyInfoPresenter(this);
    }

    @Override
    public void init() {
        user = UserManager.getInstance().getUser();
        ivPortrait = (ImageView) findView(R.id.ivPortrait);
        etName = (EditText) findView(R.id.etName);
        tvName = (TextView) findView(R.id.tvName);
        tvNameTip = (TextView) findView(R.id.tvNameTip);
        tvTip = (TextView) findView(R.id.tvTip);
        tvNext = (TextView) findView(R.id.tvNext);
        tvTip2 = (TextView) findView(R.id.tvTip2);
        initShow();
    }

    private void initShow() {
        // Both widgets get the name, so whichever one the mode leaves visible already holds it.
        etName.setText(name);
        tvName.setText(name);
        UiUtil.setImage(this, ivPortrait, user.avatar);
        // Using INVISIBLE rather than GONE keeps the input's space in the layout while hiding it.
        if (mode != MODE_EDIT) {
            etName.setVisibility(View.INVISIBLE);
            tvNext.setVisibility(View.GONE);
            tvNameTip.setVisibility(View.VISIBLE);
            tvName.setVisibility(View.VISIBLE);
            tvNameTip.setText("身份证：");
            tvNameTip.setTextColor(Color.parseColor("#999999"));
            tvTip.setText("实名认证信息如需修改，请联系");
            tvTip2.setVisibility(View.VISIBLE);
            mPresenter.smrz();

        }
    }

    @Override
    public void getExtra() {
        super.getExtra();
        name = getIntent().getStringExtra("NAME");
        mode = getIntent().getIntExtra("MODE", MODE_EDIT);
        if (name == null) {
            name = "";
        }
    }

    @Override
    public void setListener() {
        ClickView(findView(R.id.tvNext)).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                // This local shadows the name field and is not copied into it, because this path
                // hands over to CertificationActivity rather than calling updateMyInfo.
                String name = etName.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showToast(EditNameActivity.this, "名字不能为空");
                    return;
                }
                // Accepted names have 2 to 6 characters, all within the isAllChinese range; a
                // 7-character name, or one containing a digit, gets the same toast and is
                // rejected.
                if (name.length() < 2 || name.length() > 6 || !isAllChinese(name)) {
                    ToastUtil.showToast(EditNameActivity.this, "真实姓名只能为2-6位简体中文");
                    return;
                }
                Intent intent = new Intent(EditNameActivity.this, CertificationActivity.class);
                intent.putExtra("tab", 1);
                startActivity(intent);
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void success() {
        setResult(Activity.RESULT_OK);
        ToastUtil.showToast("更改成功");
        // name holds the value the save button stored before calling updateMyInfo, so the cached
        // user receives the submitted name.
        if (name != null) {
            UserManager.getInstance().updateContactName(name);
        }
        finish();
    }

    @Override
    public void initTitleBar(BaseTitleBar titleBar) {
        titleBar.setTitleText("实名认证");
        if (mode == MODE_EDIT) {
            titleBar.setRightVisible(true);
            titleBar.setRightText("保存");
            titleBar.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    etName = (EditText) findViewById(R.id.etName);
                    String name = etName.getText().toString();
                    if (TextUtils.isEmpty(name)) {
                        ToastUtil.showToast(EditNameActivity.this, "名字不能为空");
                        return;
                    }
                    if (name.length() < 2 || name.length() > 6 || !isAllChinese(name)) {
                        ToastUtil.showToast(EditNameActivity.this, "真实姓名只能为2-6位简体中文");
                        return;
                    }
                    // remember the submitted name so success() stores the new value
                    EditNameActivity.this.name = name;
                    mPresenter.updateMyInfo(name, null, null, null, null, null, null, null, null, null);

                }
            });
        }
    }

    /**
     * Returns true only when the whole string, at least one character long, consists of characters
     * from U+4E00 to U+9FA5. Because matches() requires the full string to match, a single Latin
     * letter or digit anywhere gives false.
     */
    private boolean isAllChinese(String content) {
        String regex = "[\\u4e00-\\u9fa5]+";
        return Pattern.compile(regex).matcher(content).matches();
    }

    @Override
    public void success(Smrz smrz) {
        // An audit of "1" adds the review badge and "2" adds the real-name badge; any other value
        // leaves the name's drawable unchanged.
        if ("1".equals(smrz.audit)) {
            tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_mine_review, 0);
        } else if ("2".equals(smrz.audit)) {
            tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_mine_realname, 0);
        }
        tvTip2.setText(smrz.xzs.nickname);
        tvNameTip.setText("身份证：" + hideIdCardValue(smrz.cert));
        tvTip2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    /**
     * Keeps the first 10 characters and the last one, with seven asterisks between them, so
     * "ABCDEFGHIJKLMNOPQR" becomes "ABCDEFGHIJ*******R"; null or empty input gives an empty
     * string.
     */
    private String hideIdCardValue(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return value.substring(0, 10) + "*******" + value.substring(value.length() - 1, value.length());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_edit_name;
    }
}
