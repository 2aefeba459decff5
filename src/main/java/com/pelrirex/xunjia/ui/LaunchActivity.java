/*
 * Launch screen that asks LaunchPresenter for tokens on both platforms and, after the first token
 * callback, waits one second and then routes the user. Routing checks saved users in order. A
 * UserManager user opens MainActivity. Otherwise an MCUserManager user opens QCMainActivity or
 * MCMainActivity, chosen by the member's belong_to. With neither, LoginActivity opens, and the
 * launch screen then finishes. The mAppStarted flag stops a second token callback from routing
 * again. A guide page added from onActivityResult can also start routing.
 */
package com.pelrirex.xunjia.ui;

import android.content.Intent;
import android.view.ViewGroup;

import cn.jpush.android.api.JPushInterface;

import cncn.mochou.manage.MCUserManager;

import com.pelrirex.api.manager.UserManager;
import com.pelrirex.basemodule.base.GuidePage;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.lyt.main.MCMainActivity;
import com.pelrirex.xunjia.lyt.main.QCMainActivity;
import com.pelrirex.xunjia.ui.account.LoginActivity;
import com.pelrirex.xunjia.ui.base.WithTokenBaseFuncActivity;
import com.pelrirex.xunjia.ui.launch.PlatEnum;
import com.pelrirex.xunjia.ui.launch.presenter.LaunchPresenter;
import com.pelrirex.xunjia.ui.launch.view.ILaunchView;
import com.pelrirex.xunjia.ui.main.MainActivity;
import com.pelrirex.xunjia.util.LaunchUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 启动页面
 */
public class LaunchActivity extends WithTokenBaseFuncActivity<LaunchPresenter> implements ILaunchView {

    /**
     * Milliseconds between the first token callback and routing; 1000 keeps the launch layout
     * visible for about one second.
     */
    private static final int DELAY_MILLIS = 1000;

    /**
     * Set once the first token callback has started the delayed routing.
     */
    private boolean mAppStarted;

    @Override
    public LaunchPresenter getPresenter() {
        return new LaunchPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_first_main;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Push and analytics tracking are paired, with each start call here matched by an end call
        // in onPause.
        JPushInterface.onResume(LaunchActivity.this);
        MobclickAgent.onPageStart("LaunchActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(LaunchActivity.this);
        MobclickAgent.onPageEnd("LaunchActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void init() {
        // Both platform tokens are requested. callBackToken starts startApp once, for the first
        // platform value it receives.
        mPresenter.getToken();
        mPresenter.getMCToken();
    }

    @Override
    public void setListener() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void addGuidePage() {
        // The guide is built into the flGuide container, and its enter callback calls startApp
        // directly, without reading or setting mAppStarted.
        GuidePage guidePage = new GuidePage(this, (ViewGroup) findViewById(R.id.flGuide), new GuidePage.IEnterApp() {
            @Override
            public void enterApp() {
                startApp();
            }
        });
    }

    private void startApp() {
        // Observable.empty emits no items, so only the completion action does work; delay
        // postpones that completion by DELAY_MILLIS. observeOn moves it to the main thread so
        // activities can be started, and bindToLifecycle ties the chain to this activity's
        // lifecycle.
        Observable.empty()
                .delay(DELAY_MILLIS, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(value -> {
                }, throwable -> {
                }, () -> {

                    // The checks run in order, so a saved UserManager user wins even when an
                    // MCUserManager user is also saved.
                    if (UserManager.getInstance().getUser() != null) {
                        LaunchUtil.launchActivity(LaunchActivity.this, MainActivity.class);
                    } else if (MCUserManager.getInstance().getUser() != null) {
                        // A belong_to of "qingcheng" opens the QC main screen; any other value
                        // opens the MC main screen.
                        if (MCUserManager.getInstance().getMemberInfo().belong_to.equals("qingcheng")) {
                            LaunchUtil.launchActivity(LaunchActivity.this, QCMainActivity.class);
                        } else {
                            LaunchUtil.launchActivity(LaunchActivity.this, MCMainActivity.class);
                        }
                    } else {
                        LaunchUtil.launchActivity(LaunchActivity.this, LoginActivity.class);
                    }

                    // Finishing removes the launch screen, so pressing Back from the chosen screen
                    // does not return here.
                    finish();
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The guide page is added on every result, whatever the request or result code.
        addGuidePage();

    }

    @Override
    public void callBackToken(PlatEnum platEnum) {
        // The first callback from either platform starts routing and the later ones are ignored;
        // platEnum itself is never read.
        if (mAppStarted) {
            return;
        }
        mAppStarted = true;
        startApp();
    }

    @Override
    public void reQuestToken() {
        // A token re-request is answered by fetching the token over the network through the
        // presenter.
        mPresenter.getNetWorkToken();
    }

    @Override
    public void reQuestMCToken() {
        mPresenter.getMCNetWorkToken();
    }
}
