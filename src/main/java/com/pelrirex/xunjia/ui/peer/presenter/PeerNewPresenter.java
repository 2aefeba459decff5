/*
 * Presenter for the new friends list. getUidArr loads new message notices and gives the view both
 * the notices and their pid values joined by commas. getContactNew requests details for a set of
 * uids together with those notices. acceptExchange accepts a card exchange and marks the item
 * mutual. dealError rewrites messages for codes -1, -3, -5 and -6.
 */
package com.pelrirex.xunjia.ui.peer.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.pelrirex.api.dao.ErrorThrowable;
import com.pelrirex.api.manager.ContactsManager;
import com.pelrirex.api.manager.MessageManager;
import com.pelrirex.api.manager.model.TypeConverInfo;
import com.pelrirex.api.manager.model.db.MessageNotice;
import com.pelrirex.api.manager.model.db.PeerNewInfo;
import com.pelrirex.api.manager.model.peer.PeerNewsInfo;
import com.pelrirex.basemodule.base.BasePresenter;
import com.pelrirex.basemodule.base.model.ISubscribeSuccess;
import com.pelrirex.xunjia.ui.peer.type.TypeCertRelation;
import com.pelrirex.xunjia.ui.peer.view.IPeerNewView;

import java.util.List;

/**
 * 人脉series--新的朋友
 */

public class PeerNewPresenter extends BasePresenter<IPeerNewView> {

    public PeerNewPresenter(Activity activity) {
        super(activity);
    }

    @Override
    public void dealError(ErrorThrowable errorThrowable) {
        // Codes not listed here keep their incoming message.
        switch (errorThrowable.code) {
            case -1:
                errorThrowable.msg = "my_uid 为空";
                break;
            case -3:
                errorThrowable.msg = "已经交换过名片";
                break;
            case -5:
                errorThrowable.msg = "名片交换超出限制";
                break;
            case -6:
                errorThrowable.msg = "还未实名认证，无法交换名片";
                break;
        }
    }

    /**
     * 新朋友信息，本地没有的uid
     */
    public void getContactNew(String userId, String uids, List<MessageNotice> list) {
        // uids is a comma-separated string, such as the one getUidArr builds, and the notice list
        // goes into the request along with it.
        addSubscribe(ContactsManager.getInstance()
                .getContactNew(userId, uids, list)
                .subscribe(getSubscriber(new ISubscribeSuccess<PeerNewsInfo>() {
                    @Override
                    public void onSuccess(PeerNewsInfo peerNewsInfoList) {
                        mView.getPeerNewsInfo(peerNewsInfoList);
                    }
                })));

    }

    /**
     * 数据库添加好有的uids，移除好友u
     */
    public void getUidArr() {
        addSubscribe(MessageManager.getInstance()
                .getNewMessageNotice()
                .subscribe(getSubscriber(new ISubscribeSuccess<List<MessageNotice>>() {
                    @Override
                    public void onSuccess(List<MessageNotice> messageNotices) {
                        String uidArr = formatUidArr(messageNotices);
                        mView.getFriendUids(uidArr,messageNotices);
                    }
                })));
    }

    /**
     * Joins each notice's pid with commas: pids "a" and "b" give "a,b,", and cutting the trailing
     * comma leaves "a,b". A null or empty list gives "".
     */
    private String formatUidArr(List<MessageNotice> noticeList){
        String uidArr = "";
        if (noticeList!=null&& !noticeList.isEmpty()){
            for (MessageNotice item:noticeList
                 ) {
                uidArr += item.getPid()+",";
            }
            // This check keeps substring from running on an empty string, where length()-1 would
            // be -1.
            if (!TextUtils.isEmpty(uidArr))
                uidArr = uidArr.substring(0,uidArr.length()-1);
        }
        return uidArr;
    }

    /**
     * 同意交换名片
     *
     * @param userId  自己的uid
     * @param item    对方的信息
     * @param message 请求信息
     */
    public void acceptExchange(String userId, final PeerNewInfo item, String message) {
        addSubscribe(ContactsManager.getInstance()
                .acceptExchange(userId, item.getUid(), message)
                .subscribe(getSubscriber(new ISubscribeSuccess<TypeConverInfo>() {
                    @Override
                    public void onSuccess(TypeConverInfo typeConverInfo) {
                        // The TypeConverInfo result is unused; the item's relation is set to the
                        // YES_YES code as a string before the item goes to the view.
                        item.setRelation(String.valueOf(TypeCertRelation.YES_YES.getCode()));
                        mView.acceptExchangeSuc(item);
                    }
                })));
    }
}
