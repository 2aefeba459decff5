/*
 * Screen that offers to open the YouKe shop after registration. The open button asks the presenter
 * to openYouke. A skip link goes straight to the main page. An agreement row loads the agreement
 * page through WebControllerUtil. When the success callback fires, UserManager is updated with 2
 * before the same jump to the main page.
 */
package com.pelrirex.xunjia.ui.account.register;

import android.widget.Button;

import com.pelrirex.api.manager.UserManager;
import com.pelrirex.basemodule.base.BaseTitleBar;
import com.pelrirex.basemodule.base.BaseTitleBarActivity;
import com.pelrirex.basemodule.base.DestoryPageEvent;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.account.presenter.RegYouKePresenter;
import com.pelrirex.xunjia.ui.base.IBaseView;
import com.pelrirex.xunjia.ui.main.MainActivity;
import com.pelrirex.xunjia.util.LaunchUtil;
import com.pelrirex.xunjia.util.WebControllerUtil;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Action1;

/**
 * 有客微店
 */
public class RegYouKeActivity extends BaseTitleBarActivity<RegYouKePresenter> implements IBaseView {

    private Button btnKaiTong;

    @Override
    public int getLayoutId() {
        return R.layout.activity_customer_micro_shop;
    }

    /**
     * The same page name is used in onResume and onPause so the analytics start and end calls pair
     * up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("RegYouKeActivity");    // 分析
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("RegYouKeActivity");    // 分析
        MobclickAgent.onPause(this);  // 分析
    }

    @Override
    public RegYouKePresenter getPresenter() {
        return new RegYouKePresenter(this);
    }

    @Override
    public void init() {
        btnKaiTong = (Button) findView(R.id.btnKaiTong);
    }

    @Override
    public void setListener() {
        ClickView(btnKaiTong).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                mPresenter.openYouke();
            }
        });
        //不选择开通，跳转到主page
        ClickView(findView(R.id.no_open_youke_tv)).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                jumpMainPage();
            }
        });
        //查看有客协议
        ClickView(findView(R.id.youke_agreement_ll)).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                WebControllerUtil.getInstance(RegYouKeActivity.this).loadUrl("http://shop.example/m/agreement/openwd", false);
            }
        });
    }

    @Override
    public void initTitleBar(BaseTitleBar mTitleBar) {
        mTitleBar.setTitleText("开通有客微店");
    }

    /**
     * IBaseView callback. It updates UserManager with 2 first and then leaves through
     * jumpMainPage.
     */
    @Override
    public void success() {
        UserManager.getInstance().update(2);
        jumpMainPage();
    }

    /**
     * Posts DestoryPageEvent on the default bus before launching MainActivity, the same two steps
     * RegSecondActivity takes for role 2. Both the skip link and success() end here.
     */
    private void jumpMainPage() {
        EventBus.getDefault().post(new DestoryPageEvent());
        LaunchUtil.launchActivity(this, MainActivity.class);
    }

}
