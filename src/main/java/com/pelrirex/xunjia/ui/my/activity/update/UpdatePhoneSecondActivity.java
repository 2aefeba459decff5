/*
 * This is the second step of changing the phone. The user types a new number and requests a code
 * for it through the presenter, then "完成" submits the number and code together with updatePhone.
 * getSmsCodeSuc starts the resend countdown, and success only shows a toast.
 */
package com.pelrirex.xunjia.ui.my.activity.update;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrirex.basemodule.ToastUtil;
import com.pelrirex.basemodule.base.BaseTitleBar;
import com.pelrirex.basemodule.base.BaseTitleBarActivity;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.my.presenter.UpdatePhonePresenter;
import com.pelrirex.xunjia.ui.my.view.IUpdatePhoneView;
import cncn.mochou.widget.VerifyCodeTextView;

import rx.functions.Action1;

/**
 * 修改手机号界面第二步
 */
public class UpdatePhoneSecondActivity extends BaseTitleBarActivity<UpdatePhonePresenter> implements IUpdatePhoneView {
    private EditText etPhone;
    private EditText etCode;
    private VerifyCodeTextView tvRight;
    private TextView tvTip;

    @Override
    public UpdatePhonePresenter getPresenter() {
        return new UpdatePhonePresenter(this);
    }

    @Override
    public void init() {
        etPhone = (EditText) findView(R.id.etPhone);
        etCode = (EditText) findView(R.id.etCode);
        tvRight = (VerifyCodeTextView) findView(R.id.tvRight);
        tvTip = (TextView) findView(R.id.tvTip);
    }

    @Override
    public void setListener() {
        ClickView(findView(R.id.tvRight)).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                // Sends the trimmed new number with the flag true. The countdown starts later, in
                // getSmsCodeSuc.
                mPresenter.getPhoneCertCode(etPhone.getText().toString().trim(), true);
            }
        });
    }

    @Override
    public void success() {
        // Only a toast is shown here: no result is set and this screen stays open.
        ToastUtil.showToast(this, "修改成功");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_edit_phone;
    }

    @Override
    public void getSmsCodeSuc() {
        tvRight.startTimer();
    }

    @Override
    public void initTitleBar(BaseTitleBar titleBar) {
        titleBar.setTitleText("修改手机号");
        titleBar.setRightVisible(true);
        titleBar.setRightText("完成");
        titleBar.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etPhone = (EditText) findViewById(R.id.etPhone);
                etCode = (EditText) findViewById(R.id.etCode);
                // The number is trimmed but the code is not. Both must be non-empty before
                // updatePhone is called, otherwise a single toast covers either case.
                String phone = etPhone.getText().toString().trim();
                String code = etCode.getText().toString();
                if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code)) {
                    mPresenter.updatePhone(phone, code);
                } else {
                    ToastUtil.showToast("请输入手机号或验证码");
                }
            }
        });
    }
}
