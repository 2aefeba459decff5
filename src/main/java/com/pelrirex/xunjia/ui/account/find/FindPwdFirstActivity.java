/*
 * Runs the first step of password reset. The user enters a phone number, requests an SMS code and
 * taps Next, and the screen settles on one of two back ends as it goes. Requests start on the
 * TONGYE path through FindPwdFirstPresenter. When that presenter falls back and the other back end
 * answers, callBackMCSmsSuc switches mPlatEnum to MOCHOU and keeps the returned code object. Next
 * then either checks the phone and code (TONGYE, ending in checkSuc) or fetches member accounts to
 * choose from (MOCHOU, ending in callBackMember). Both paths open FindPwdThirdActivity with PHONE,
 * CODE and plat extras and finish this screen.
 */
package com.pelrirex.xunjia.ui.account.find;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import cncn.mochou.manage.model.MCMemberInfo;
import cncn.mochou.manage.model.MCMobileCode;

import com.pelrirex.basemodule.ToastUtil;
import com.pelrirex.basemodule.base.BaseTitleBar;
import com.pelrirex.network.utils.NetWorkLog;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.lyt.base.MCBottomSheet;
import com.pelrirex.xunjia.ui.account.presenter.FindPwdFirstPresenter;
import com.pelrirex.xunjia.ui.account.view.ICheckSmsCode;
import com.pelrirex.xunjia.ui.account.view.IMCSmsCodeView;
import com.pelrirex.xunjia.ui.base.WithTokenBaseTitleBarActivity;
import com.pelrirex.xunjia.ui.launch.PlatEnum;
import com.pelrirex.xunjia.util.LaunchUtil;
import com.pelrirex.xunjia.util.MergeEditUtil;
import com.pelrirex.xunjia.util.ValidateUtil;
import cncn.mochou.widget.VerifyCodeTextView;
import com.umeng.analytics.MobclickAgent;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Implements ICheckSmsCode as well as IMCSmsCodeView because checkSuc is delivered through the
 * FindPwdSecondPresenter, which FindPwdFirstPresenter builds from this same activity.
 */
public class FindPwdFirstActivity extends WithTokenBaseTitleBarActivity<FindPwdFirstPresenter> implements IMCSmsCodeView, ICheckSmsCode {
    private static final String TAG="FindPwdFirstActivity";
    private EditText etPhone;
    private EditText etCode;
    private VerifyCodeTextView tvGetAuthCode;
    private Button btnNext;
    private Subscription mSubscription;
    /**
     * Set only in callBackMCSmsSuc. Its oncestr is sent along with the typed code on the MOCHOU
     * Next path, and Next does nothing there while this is null.
     */
    private MCMobileCode mcMobileCode;
    /**
     * Starts as TONGYE and changes only in callBackMCSmsSuc. Nothing here sets it back, so once it
     * is MOCHOU, later code requests and Next taps all use the MOCHOU calls.
     */
    private PlatEnum mPlatEnum=PlatEnum.TONGYE;
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    public FindPwdFirstPresenter getPresenter() {
        return new FindPwdFirstPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_reset_pwd;
    }

    @Override
    public void init() {
        etPhone =findView(R.id.etPhone);
        etCode=findView(R.id.etCode);
        tvGetAuthCode=findView(R.id.tvGetAuthCode);
        btnNext=findView(R.id.btnNext);

        // The subscription is kept so that onDestroy can unsubscribe it.
        mSubscription= MergeEditUtil.withBgSubscription(btnNext,etPhone,etCode);
    }

    @Override
    public void setListener() {
        ClickView(tvGetAuthCode).subscribe(new Action1() {
            @Override
            public void call(Object obj) {
                if(ValidateUtil.validatePhone(FindPwdFirstActivity.this,etPhone.getText().toString().trim())){
                    // The countdown starts as soon as the number passes validation, before the
                    // request result arrives.
                    tvGetAuthCode.startTimer();
                    if(PlatEnum.TONGYE==mPlatEnum){
                        // If this request fails with certain error codes, the presenter retries
                        // through getMCPhoneCode. A successful retry switches this screen to
                        // MOCHOU via callBackMCSmsSuc.
                        mPresenter.getPhoneCode(etPhone.getText().toString().trim());
                    }else{
                        mPresenter.getMCPhoneCode(etPhone.getText().toString().trim());
                    }
                }else{
                    ToastUtil.showToast(getString(R.string.error_regist_getcode_phone_error));
                }
            }
        });
        ClickView(btnNext).subscribe(new Action1() {
            @Override
            public void call(Object obj) {
                if(ValidateUtil.validatePhone(FindPwdFirstActivity.this,etPhone.getText().toString().trim())){
                    if(PlatEnum.TONGYE==mPlatEnum){
                        // Success arrives in checkSuc, and errors go through
                        // FindPwdSecondPresenter's dealError.
                        mPresenter.checkPhoneAndCode(etPhone.getText().toString().trim(),etCode.getText().toString().trim());
                    }else{
                        if(mcMobileCode!=null){
                            // Sends the oncestr from the earlier code response together with the
                            // typed code. The member list comes back in callBackMember.
                            mPresenter.pwd(etPhone.getText().toString().trim(),mcMobileCode.getOncestr(),etCode.getText().toString().trim());
                        }
                    }
                }else{
                    ToastUtil.showToast(getString(R.string.error_regist_getcode_phone_error));
                }
            }
        });
    }

    @Override
    public void getSmsCodeSuc() {
        NetWorkLog.d(TAG,"修改密码短信验证码发送成功！");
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

    @Override
    public void checkSuc() {
        Bundle bundle=new Bundle();
        bundle.putString("PHONE",etPhone.getText().toString().trim());
        bundle.putString("CODE",etCode.getText().toString().trim());
        bundle.putSerializable("plat",mPlatEnum);
        LaunchUtil.launchActivity(this,FindPwdThirdActivity.class,bundle);
        // Because this screen finishes, Back from the next step does not return here.
        finish();
    }

    @Override
    public void callBackMCSmsSuc(MCMobileCode mobileCode) {
        mPlatEnum=PlatEnum.MOCHOU;
        mcMobileCode=mobileCode;
    }

    @Override
    public void callBackMember(MCMemberInfo memberInfo) {
        // Shows the returned member list in a bottom sheet. Picking an entry passes that ListBean
        // as the member extra, which FindPwdThirdActivity needs for the MOCHOU reset.
        new MCBottomSheet<MCMemberInfo.ListBean>(this, memberInfo.list, new MCBottomSheet.Listener<MCMemberInfo.ListBean>() {

            @Override
            public void onItemClick(MCMemberInfo.ListBean data) {
                Bundle bundle=new Bundle();
                bundle.putString("PHONE",etPhone.getText().toString().trim());
                bundle.putString("CODE",etCode.getText().toString().trim());
                bundle.putSerializable("member",data);
                bundle.putSerializable("plat",mPlatEnum);
                LaunchUtil.launchActivity(FindPwdFirstActivity.this,FindPwdThirdActivity.class,bundle);
                finish();
            }
        },true);
    }
}
