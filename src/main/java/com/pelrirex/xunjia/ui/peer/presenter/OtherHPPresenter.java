/*
 * Presenter for another user's home page. Each method starts one ContactsManager request,
 * registers it with addSubscribe and hands the result to the view from getSubscriber's success
 * callback. dealError is empty, so error messages are not rewritten here.
 */
package com.pelrirex.xunjia.ui.peer.presenter;

import android.app.Activity;

import com.pelrirex.api.dao.ErrorThrowable;
import com.pelrirex.api.manager.ContactsManager;
import com.pelrirex.api.manager.model.FriendInfo;
import com.pelrirex.api.manager.model.TypeConverInfo;
import com.pelrirex.api.manager.model.db.PeerNewInfo;
import com.pelrirex.api.manager.model.peer.OtherInfo;
import com.pelrirex.basemodule.base.BasePresenter;
import com.pelrirex.basemodule.base.model.ISubscribeSuccess;
import com.pelrirex.xunjia.ui.peer.type.TypeCertRelation;
import com.pelrirex.xunjia.ui.peer.view.IOtherHPView;

/**
 * 首页
 */

public class OtherHPPresenter extends BasePresenter<IOtherHPView>{
    public OtherHPPresenter(Activity activity) {
        super(activity);
    }

    @Override
    public void dealError(ErrorThrowable errorThrowable) {
    }

    /**
     * 首页信息
     * @param uid 其他人id
     */
    public void homePage(String uid){
        addSubscribe(ContactsManager.getInstance()
                .homePage(uid)
                .subscribe(getSubscriber(new ISubscribeSuccess<OtherInfo>() {
                    @Override
                    public void onSuccess(OtherInfo otherInfo) {
                        mView.success(otherInfo);
                    }
                })));
    }

    /**
     * 删除好友
     * @param uid 他的id
     */
    public void deleteFriend(String uid) {
        addSubscribe(ContactsManager.getInstance()
                .deleteFriend(uid)
                .subscribe(getSubscriber(new ISubscribeSuccess<FriendInfo>() {
                    @Override
                    public void onSuccess(FriendInfo o) {
                        mView.deleteSuc(o);
                    }
                })));
    }

    /**
     * Accepts a card exchange with peerNewInfo's uid and forwards source unchanged to the request;
     * peerNewInfo must be non-null, because its uid is read here.
     */
    public void acceptExchange(String myUid, final PeerNewInfo peerNewInfo, String source){
        addSubscribe(ContactsManager.getInstance()
                .acceptExchange(myUid,peerNewInfo.getUid(),source)
                .subscribe(getSubscriber(new ISubscribeSuccess<TypeConverInfo>() {
                    @Override
                    public void onSuccess(TypeConverInfo typeConverInfo) {
                        // The server result is not used. On success, the local item is marked
                        // mutual by storing the YES_YES code as a string. The same object, now
                        // changed, goes to the view, so every holder of that reference sees the
                        // new relation.
                        peerNewInfo.setRelation(String.valueOf(TypeCertRelation.YES_YES.getCode()));
                        mView.acceptExchangeSuc(peerNewInfo);
                    }
                })));
    }
}
