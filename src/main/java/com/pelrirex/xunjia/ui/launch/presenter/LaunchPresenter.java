/*
 * Fetches access tokens for two platforms and tells the launch view which platform succeeded. Each
 * of the four request methods subscribes to a token observable from TokenManager or
 * MCTokenManager, wraps the callback with getSubscriber and registers the subscription with
 * addSubscribe. On success the view receives PlatEnum.TONGYE for TokenManager and PlatEnum.MOCHOU
 * for MCTokenManager; the returned token object itself is not passed on.
 */
package com.pelrirex.xunjia.ui.launch.presenter;

import android.app.Activity;

import cncn.mochou.manage.MCTokenManager;
import cncn.mochou.manage.model.MCTokenInfo;

import com.pelrirex.api.dao.ErrorThrowable;
import com.pelrirex.api.manager.TokenManager;
import com.pelrirex.api.manager.model.TokenInfo;
import com.pelrirex.basemodule.base.BasePresenter;
import com.pelrirex.basemodule.base.TokenEvent;
import com.pelrirex.basemodule.base.model.ISubscribeSuccess;
import com.pelrirex.xunjia.ui.launch.PlatEnum;
import com.pelrirex.xunjia.ui.launch.view.ILaunchView;

import org.greenrobot.eventbus.EventBus;

public class LaunchPresenter extends BasePresenter<ILaunchView> {

    public LaunchPresenter(Activity activity) {
        super(activity);
    }

    @Override
    public void dealError(ErrorThrowable throwable) {
        switch (throwable.code) {
            case 301:
                EventBus.getDefault().post(new TokenEvent(throwable.code, throwable.msg));
                break;
            case 400:
                MCTokenManager.getInstance().clearData();
                break;
            default:
                break;
        }
    }

    /**
     * Reports TONGYE on success, the same value getNetWorkToken reports, so the view cannot tell
     * which of the two requests completed.
     */
    public void getToken() {
        addSubscribe(TokenManager.getInstance().getToken().subscribe(getSubscriber(new ISubscribeSuccess<TokenInfo>() {
            @Override
            public void onSuccess(TokenInfo entry) {
                mView.callBackToken(PlatEnum.TONGYE);
            }
        })));
    }

    public void getNetWorkToken() {
        addSubscribe(TokenManager.getInstance().getNetWorkToken().subscribe(getSubscriber(new ISubscribeSuccess<TokenInfo>() {
            @Override
            public void onSuccess(TokenInfo entry) {
                mView.callBackToken(PlatEnum.TONGYE);
            }
        })));
    }

    /**
     * MCTokenManager counterpart of getNetWorkToken, reporting MOCHOU.
     */
    public void getMCNetWorkToken() {
        addSubscribe(MCTokenManager.getInstance().getNetWorkToken().subscribe(getSubscriber(new ISubscribeSuccess<MCTokenInfo>() {
            @Override
            public void onSuccess(MCTokenInfo entry) {
                mView.callBackToken(PlatEnum.MOCHOU);
            }
        })));
    }

    /**
     * MCTokenManager counterpart of getToken, also reporting MOCHOU.
     */
    public void getMCToken() {
        addSubscribe(MCTokenManager.getInstance().getToken().subscribe(getSubscriber(new ISubscribeSuccess<MCTokenInfo>() {
            @Override
            public void onSuccess(MCTokenInfo entry) {
                mView.callBackToken(PlatEnum.MOCHOU);
            }
        })));
    }
}
