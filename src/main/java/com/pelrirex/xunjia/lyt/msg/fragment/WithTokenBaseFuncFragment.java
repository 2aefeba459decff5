/*
 * Gates data loading on token expiry. init either asks the presenter for a new token or runs the
 * subclass's initData, and any TokenEvent received over EventBus triggers another token fetch.
 */
package com.pelrirex.xunjia.lyt.msg.fragment;

import cncn.mochou.manage.MCTokenManager;
import cncn.mochou.manage.model.MCTokenInfo;

import com.pelrirex.basemodule.base.BaseFuncFragment;
import com.pelrirex.basemodule.base.TokenEvent;
import com.pelrirex.xunjia.lyt.msg.presenter.MCMessagePresenter;
import com.pelrirex.xunjia.lyt.msg.view.IMCMsgView;

import org.greenrobot.eventbus.Subscribe;

/**
 * 带有token中间层的fragment,
 * 子类只需实现 initData, 不需要管 过期 运算和 eventbus 这块的token
 *
 */

public abstract class WithTokenBaseFuncFragment extends BaseFuncFragment<MCMessagePresenter> implements IMCMsgView {

    @Override
    protected MCMessagePresenter getPresenter() {
        return new MCMessagePresenter(this);
    }

    @Override
    public void init() {
        MCTokenInfo tokenInfo = MCTokenManager.getInstance().getTokenInfo();
        // Compares seconds: currentTimeMillis 1,700,000,000,500 gives 1,700,000,000, and an
        // expired_at equal to that is not yet expired, so initData runs.
        if (System.currentTimeMillis() / 1000 > Long.valueOf(tokenInfo.expired_at)) {
            mPresenter.getNetWorkToken();
        } else {
            initData();
        }

    }

    @Subscribe
    public void getNetworkToken(TokenEvent netTokenEvent) {
        if (netTokenEvent != null)
            mPresenter.getNetWorkToken();
    }

    @Override
    public abstract void initData();

}
