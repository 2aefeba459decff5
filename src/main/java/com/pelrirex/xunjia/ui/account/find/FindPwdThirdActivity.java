/*
 * Runs the last step of password reset: it takes the new password twice and sends it through
 * FindPwdThirdPresenter on whichever back end step one used. getExtra reads the PHONE, CODE,
 * member and plat extras set by FindPwdFirstActivity. The plat extra chooses between the
 * phone-and-code reset (TONGYE) and the member-based reset (MOCHOU). On success a toast is shown
 * and a DestoryWithBarPageEvent is posted; this screen does not finish itself.
 */
package com.pelrirex.xunjia.ui.account.find;

import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import cncn.mochou.manage.model.MCMemberInfo;

import com.pelrirex.basemodule.ToastUtil;
import com.pelrirex.basemodule.base.BaseTitleBar;
import com.pelrirex.basemodule.base.BaseTitleBarActivity;
import com.pelrirex.basemodule.base.DestoryWithBarPageEvent;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.account.presenter.FindPwdThirdPresenter;
import com.pelrirex.xunjia.ui.account.view.IResetPwd;
import com.pelrirex.xunjia.ui.launch.PlatEnum;
import com.pelrirex.xunjia.util.MergeEditUtil;
import com.pelrirex.xunjia.util.ValidateUtil;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

import rx.Subscription;
import rx.functions.Action1;

public class FindPwdThirdActivity extends BaseTitleBarActivity<FindPwdThirdPresenter> implements IResetPwd {
    private EditText etPwd;
    private EditText etPwdAgain;
    private Button btnConfirm;
    private String phone;
    private String code;
    /**
     * Present only on the MOCHOU path, where step one adds the member picked from the bottom
     * sheet. On TONGYE it stays null.
     */
    private MCMemberInfo.ListBean listBean;
    /**
     * Overwritten in getExtra with the plat extra, which both launch paths in FindPwdFirstActivity
     * put.
     */
    private PlatEnum mPlatEnum=PlatEnum.TONGYE;
    private Subscription mSubscription;
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FindPwdThirdActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FindPwdThirdActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public FindPwdThirdPresenter getPresenter() {
        return new FindPwdThirdPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_reset_pwd_edit;
    }

    @Override
    public void init() {
        etPwd =findView(R.id.etPwd);
        etPwdAgain=findView(R.id.etPwdAgain);
        btnConfirm=findView(R.id.btnConfirm);
        mSubscription= MergeEditUtil.withBgSubscription(btnConfirm,etPwd,etPwdAgain);
    }

    @Override
    public void getExtra() {
        phone=getIntent().getStringExtra("PHONE");
        code=getIntent().getStringExtra("CODE");
        listBean=(MCMemberInfo.ListBean)getIntent().getSerializableExtra("member");
        mPlatEnum=(PlatEnum)getIntent().getSerializableExtra("plat");
    }

    @Override
    public void setListener() {
        ClickView(btnConfirm).subscribe(new Action1() {
            @Override
            public void call(Object obj) {
                // Each check returns early on failure, so the equality check runs only on a
                // password that already passed validatePwd.
                if(!ValidateUtil.validatePwd(FindPwdThirdActivity.this,etPwd.getText().toString().trim())){
                    return;
                }
                if(!ValidateUtil.validatePwdSame(FindPwdThirdActivity.this,etPwd.getText().toString().trim(),etPwdAgain.getText().toString().trim())){
                    return;
                }
                if(PlatEnum.TONGYE==mPlatEnum){
                    // phone and code are the values typed in step one, and the SMS code is sent
                    // again here together with the new password.
                    mPresenter.resetPwd(phone,code,etPwd.getText().toString().trim());
                }else{
                    if(PlatEnum.MOCHOU==mPlatEnum){
                        // The MOCHOU reset uses the selected member's own mobile rather than the
                        // typed phone, and its valid_key is passed as the secret argument. With no
                        // member, or a member with an empty mobile, the tap does nothing.
                        if(listBean!=null&&!TextUtils.isEmpty(listBean.mobile)){
                            mPresenter.resetMCPwd(listBean.mobile,etPwd.getText().toString().trim(),listBean.valid_key,listBean.biz_info.api_id,listBean.biz_info.app_secret);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void resetPwdSuc() {
        ToastUtil.showToast(getString(R.string.reset_pwd_edit_successed));
        // This screen does not finish itself here; closing is left to whatever subscribes to this
        // event.
        EventBus.getDefault().post(new DestoryWithBarPageEvent());
    }

    @Override
    public void initTitleBar(BaseTitleBar titleBar) {
        titleBar.setTitleText(R.string.reset_pwd_title);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(null!=mSubscription) {
            mSubscription.unsubscribe();
        }
    }
}
