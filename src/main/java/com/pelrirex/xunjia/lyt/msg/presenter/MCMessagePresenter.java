/*
 * Fragment presenter that starts message and token requests through manager singletons and passes
 * each successful result on to the attached IMCMsgView. Every subscription goes to addSubscribe,
 * and getSubscriber wraps the success callback, so errors come back through dealError. There, an
 * error with code 301 is rebroadcast on the default EventBus as a TokenEvent that carries the code
 * and message. All other codes stop here.
 */
package com.pelrirex.xunjia.lyt.msg.presenter;

import cncn.mochou.manage.MCMsgManager;
import cncn.mochou.manage.MCTokenManager;
import cncn.mochou.manage.model.MCMessageUnread;
import cncn.mochou.manage.model.MCTokenInfo;
import cncn.mochou.manage.model.MCTypeConverInfo;

import com.pelrirex.api.dao.ErrorThrowable;
import com.pelrirex.basemodule.BaseFragment;
import com.pelrirex.basemodule.base.BaseFragmentPresenter;
import com.pelrirex.basemodule.base.TokenEvent;
import com.pelrirex.basemodule.base.model.ISubscribeSuccess;
import com.pelrirex.xunjia.lyt.msg.view.IMCMsgView;

import org.greenrobot.eventbus.EventBus;

public class MCMessagePresenter extends BaseFragmentPresenter<IMCMsgView> {
    public MCMessagePresenter(BaseFragment mBaseFragment) {
        super(mBaseFragment);
    }

    @Override
    public void dealError(ErrorThrowable error) {

        // Only code 301 is forwarded. Whatever subscribes to TokenEvent decides how to react, and
        // every other error causes no action in this presenter.
        if (error.code == 301) {
            EventBus.getDefault().post(new TokenEvent(error.code, error.msg));
        }

    }

    /**
     * Marks a message read for the given ids. The returned MCTypeConverInfo is not inspected; its
     * arrival only tells the view to update.
     */
    public void msgRead(String msg_id, String type_id) {

        addSubscribe(
                MCMsgManager
                        .getInstance()
                        .msgRead(msg_id, type_id)
                        .subscribe(getSubscriber(new ISubscribeSuccess<MCTypeConverInfo>() {
                            @Override
                            public void onSuccess(MCTypeConverInfo data) {
                                mView.update();
                            }
                        })));

    }


    /**
     * Fetches unread data for one type and hands the MCMessageUnread result to the view's msgRead.
     */
    public void msgUnRead(String type_id) {

        addSubscribe(
                MCMsgManager
                        .getInstance()
                        .msgUnRead(type_id)
                        .subscribe(getSubscriber(new ISubscribeSuccess<MCMessageUnread>() {
                            @Override
                            public void onSuccess(MCMessageUnread data) {
                                mView.msgRead(data);
                            }
                        })));

    }

    /**
     * getToken and getNetWorkToken both end in mView.getMCToken() without handing over the
     * MCTokenInfo. They differ only in which MCTokenManager call supplies the token.
     */
    public void getToken() {
        addSubscribe(
                MCTokenManager
                        .getInstance()
                        .getToken()
                        .subscribe(getSubscriber(new ISubscribeSuccess<MCTokenInfo>() {
                            @Override
                            public void onSuccess(MCTokenInfo data) {
                                mView.getMCToken();
                            }
                        })));

    }
    public void getNetWorkToken() {
        addSubscribe(

                MCTokenManager
                        .getInstance()
                        .getNetWorkToken()
                        .subscribe(getSubscriber(new ISubscribeSuccess<MCTokenInfo>() {
                            @Override
                            public void onSuccess(MCTokenInfo data) {
                                mView.getMCToken();
                            }
                        })));

    }
}
