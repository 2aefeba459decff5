/*
 * Marks business messages as read through the message manager and tells an IMsgView when it
 * worked. Both methods send the same request with a fixed first argument and the message type code
 * last. They differ in which slot holds the message id, and in the all flag they pass to the
 * view's success. Each request is registered with addSubscribe and handled by getSubscriber, and
 * only the success path is handled here.
 */
package com.pelrirex.xunjia.ui.message.presenter;

import android.app.Activity;

import com.pelrirex.api.dao.ErrorThrowable;
import com.pelrirex.api.event.TypeBusMsg;
import com.pelrirex.api.manager.MessageManager;
import com.pelrirex.api.manager.model.TypeConverInfo;
import com.pelrirex.api.manager.model.db.MessageBusiness;
import com.pelrirex.basemodule.base.BasePresenter;
import com.pelrirex.basemodule.base.model.ISubscribeSuccess;
import com.pelrirex.xunjia.ui.message.view.IMsgView;

public class MsgPresenter extends BasePresenter<IMsgView> {

    public MsgPresenter(Activity activity) {
        super(activity);
    }

    /**
     * The message id goes in the second slot and the third and fourth stay null. On success the
     * view gets all set to false.
     */
    public void msgRead(MessageBusiness messageBusiness, TypeBusMsg typeBusMsg) {
        addSubscribe(MessageManager.getInstance().msgRead(2,
                String.valueOf(messageBusiness.getId()),
                null,
                null,
                String.valueOf(typeBusMsg.getCode()))
                .subscribe(getSubscriber(new ISubscribeSuccess<TypeConverInfo>() {
                    @Override
                    public void onSuccess(TypeConverInfo typeConverInfo) {
                        mView.success(messageBusiness, typeBusMsg, false);
                    }
                })));
    }

    /**
     * This is the same request as msgRead, but the id moves to the third slot and the second stays
     * null. The callback passes all as true.
     */
    public void msgAllRead(final MessageBusiness messageBusiness, final TypeBusMsg typeBusMsg) {
        addSubscribe(MessageManager.getInstance().msgRead(2,
                null,
                String.valueOf(messageBusiness.getId()),
                null,
                String.valueOf(typeBusMsg.getCode()))
                .subscribe(getSubscriber(new ISubscribeSuccess<TypeConverInfo>() {
                    @Override
                    public void onSuccess(TypeConverInfo typeConverInfo) {
                        mView.success(messageBusiness, typeBusMsg, true);
                    }
                })));
    }

    @Override
    public void dealError(ErrorThrowable errorThrowable) {

    }
}
