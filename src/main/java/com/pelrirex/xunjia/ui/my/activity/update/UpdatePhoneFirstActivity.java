/*
 * This is the first step of changing the account phone. It shows the original number from the
 * "PHONE" extra, asks the presenter to send a code to that number, and checks the entered code
 * when "下一步" is tapped. When the check succeeds, checkSuc opens UpdatePhoneSecondActivity. init
 * builds its tip from phone, so getExtra has to run before it.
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
import com.pelrirex.xunjia.ui.account.view.ICheckSmsCode;
import com.pelrirex.xunjia.ui.my.presenter.UpdatePhoneFirstPresenter;
import com.pelrirex.xunjia.util.LaunchUtil;
import cncn.mochou.widget.VerifyCodeTextView;

import rx.functions.Action1;

/**
 * 修改手机号界面第一步
 */
public class UpdatePhoneFirstActivity extends BaseTitleBarActivity<UpdatePhoneFirstPresenter> implements
        ICheckSmsCode {

    /**
     * Original number, read from the "PHONE" extra. If the extra is absent, it stays null and the
     * tip text shows "null" through string concatenation.
     */
    private String phone;
    private EditText etContent;
    /**
     * Code entered by the user, read fresh from etContent on each tap of "下一步".
     */
    private String code;
    private VerifyCodeTextView tvRight;
    private TextView tvTip;

    @Override
    public UpdatePhoneFirstPresenter getPresenter() {
        return new UpdatePhoneFirstPresenter(this);
    }

    @Override
    public void init() {
        etContent = (EditText) findView(R.id.etContent);
        tvRight = (VerifyCodeTextView) findView(R.id.tvRight);
        tvTip = (TextView) findView(R.id.tvTip);
        tvTip.setText("验证码将发送到原手机号：" + phone);
    }

    @Override
    public void getExtra() {
        super.getExtra();
        phone = getIntent().getStringExtra("PHONE");
    }

    @Override
    public void setListener() {
        ClickView(findView(R.id.tvRight)).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                // Each tap asks for a code to be sent to the original number. The countdown does
                // not start here.
                mPresenter.getPhoneCertCode(phone);
            }
        });
    }

    @Override
    public void getSmsCodeSuc() {
        // The countdown starts only after the presenter reports that the code was sent.
        tvRight.startTimer();
        ToastUtil.showToast("发送成功");
    }

    @Override
    public void initTitleBar(BaseTitleBar titleBar) {
        titleBar.setTitleText("修改手机号");
        titleBar.setRightVisible(true);
        titleBar.setRightText("下一步");
        titleBar.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etContent = (EditText) findViewById(R.id.etContent);
                // An empty code shows a toast. Otherwise the original phone, the code and the
                // fixed value 2 go to checkPhoneCertCode.
                code = etContent.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.showToast(UpdatePhoneFirstActivity.this, "请输入验证码");
                } else {
                    mPresenter.checkPhoneCertCode(phone, code, 2);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_edit_phone_first;
    }

    @Override
    public void checkSuc() {
        // Runs after the code check succeeds and opens the step where the new number is entered.
        LaunchUtil.launchActivity(this, UpdatePhoneSecondActivity.class);
    }
}
