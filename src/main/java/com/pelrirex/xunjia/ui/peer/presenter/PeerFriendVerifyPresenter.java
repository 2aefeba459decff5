/*
 * Presenter for the add-friend verification screen. It sends a card exchange request with a
 * message and, on success, marks the target as requested. dealError rewrites the messages of known
 * failure codes.
 */
package com.pelrirex.xunjia.ui.peer.presenter;

import android.app.Activity;

import com.pelrirex.api.dao.ErrorThrowable;
import com.pelrirex.api.manager.ContactsManager;
import com.pelrirex.api.manager.model.db.PeerNewInfo;
import com.pelrirex.api.manager.model.peer.PeerFriendVerifyInfo;
import com.pelrirex.basemodule.base.BasePresenter;
import com.pelrirex.basemodule.base.model.ISubscribeSuccess;
import com.pelrirex.xunjia.ui.peer.type.TypeCertRelation;
import com.pelrirex.xunjia.ui.peer.view.IPeerFriendVerifyView;

/**
 * 添加好友的验证
 */

public class PeerFriendVerifyPresenter extends BasePresenter<IPeerFriendVerifyView>{
    public PeerFriendVerifyPresenter(Activity activity) {
        super(activity);
    }

    @Override
    public void dealError(ErrorThrowable errorThrowable) {
        // Codes -3 to -7 get fixed Chinese messages, and any other code keeps the message it
        // arrived with.
        switch (errorThrowable.code){
            case -3:
                errorThrowable.msg = "已经提出过交换名片，等待对方回应";//已经请求过
                break;
            case -4:
                errorThrowable.msg = "已经提出过交换名片，并且对方已经同意";
                break;
            case -5:
                errorThrowable.msg = "名片交换超出总限制";
                break;
            case -6:
                errorThrowable.msg = "还未实名认证，无法交换名片";
                break;
            case -7:
                errorThrowable.msg = "每日最多交换50个名片";
                break;
        }
    }

    /**
     * 添加好友
     * @param userId 自己的id
     * @param item 对方信息
     * @param message 消息
     */
    public void addContact(String userId,final PeerNewInfo item,String message){
        // item must be non-null, because its relation is set when the request succeeds.
        addSubscribe(ContactsManager.getInstance()
                .addContact(userId,item,message)
                .subscribe(getSubscriber(new ISubscribeSuccess<PeerFriendVerifyInfo>() {
                    @Override
                    public void onSuccess(PeerFriendVerifyInfo peerFriendVerifyInfo) {
                        // The response body is ignored. The item's relation becomes the YES_NO
                        // code as a string, which records a one-sided request, and the changed
                        // item goes to the view.
                        item.setRelation(String.valueOf(TypeCertRelation.YES_NO.getCode()));
                        mView.sendSuc(item);
                    }
                })));

    }

}
