/*
 * Matches the phone's address book against the server. getPhoneNum reads local contacts and gives
 * the view their numbers joined by commas along with the list. getContactRelation sends that
 * string with the current user's uid and, on success, merges local names into the server's items
 * before handing them to the view. acceptExchange accepts a card exchange and marks the item
 * mutual, and dealError turns code -2 into a no-contacts message.
 */
package com.pelrirex.xunjia.ui.peer.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.pelrirex.api.dao.ErrorThrowable;
import com.pelrirex.api.manager.ContactsManager;
import com.pelrirex.api.manager.UserManager;
import com.pelrirex.api.manager.model.ContactRelate;
import com.pelrirex.api.manager.model.TypeConverInfo;
import com.pelrirex.api.manager.model.db.PeerNewInfo;
import com.pelrirex.basemodule.base.BasePresenter;
import com.pelrirex.basemodule.base.model.ISubscribeSuccess;
import com.pelrirex.xunjia.ui.peer.type.TypeCertRelation;
import com.pelrirex.xunjia.ui.peer.view.IPhoneContact;

import java.util.List;

/**
 * PhoneContactActivity
 */

public class PhoneContactPresenter extends BasePresenter<IPhoneContact> {
    public PhoneContactPresenter(Activity activity) {
        super(activity);
    }

    @Override
    public void dealError(ErrorThrowable errorThrowable) {
        if (errorThrowable.code == -2) {
            errorThrowable.msg = "暂无联系人";
        }
    }

    /**
     * 通过手机通信录获取手机号信息
     */
    public void getContactRelation(final String phoneNum, final List<ContactRelate.CRItem> list) {
        // The uid comes from UserManager at call time, so getUser() must return a non-null user
        // here.
        addSubscribe(ContactsManager.getInstance()
                .getContactRelation(UserManager.getInstance().getUser().uid, phoneNum)
                .subscribe(getSubscriber(new ISubscribeSuccess<ContactRelate>() {
                    @Override
                    public void onSuccess(ContactRelate contactRelate) {
                        mView.getContactRelationSuc(filterList(list,contactRelate.list));
                    }
                })));
    }

    /**
     * For each server item, finds the first local item with the same phone p and copies its
     * contactName; when r equals the NOT_OPEN code, it also sets n to "未开通". Server items with no
     * local match stay unchanged. The server list is changed in place and returned, so its order
     * and size decide what the view shows.
     */
    private List<ContactRelate.CRItem> filterList(List<ContactRelate.CRItem>sourceArr,List<ContactRelate.CRItem> filterArr){
        for (ContactRelate.CRItem item2:filterArr
             ) {
            for (ContactRelate.CRItem item1:sourceArr
                    ) {
                // item2.p must be non-null, because equals is called on it; the break keeps the
                // first match when numbers repeat.
                if (item2.p.equals(item1.p)){
                    item2.contactName = item1.contactName;
                    if (TypeCertRelation.NOT_OPEN.getCode()==item2.r) {
                        item2.n = "未开通";
                    }
                    break;
                }
            }
        }
        return filterArr;
    }

    /**
     * 获取手机所有联系人
     */
    public void getPhoneNum(){
        addSubscribe(ContactsManager
                .getInstance()
                .getLocalPhoneContacts()
                .subscribe(getSubscriber(new ISubscribeSuccess<List<ContactRelate.CRItem>>() {
                    @Override
                    public void onSuccess(List<ContactRelate.CRItem> crItems) {
                        // Numbers "111" and "222" become "111,222," and then "111,222", while an
                        // empty contact list gives "".
                        String phoneNum = "";
                        for (ContactRelate.CRItem item:crItems
                             ) {
                            phoneNum += item.p+",";
                        }
                        if (!TextUtils.isEmpty(phoneNum)&&phoneNum.length()>0)
                            phoneNum = phoneNum.substring(0,phoneNum.length()-1);
                        mView.getPhoneNumSuc(phoneNum,crItems);
                    }
                })));
    }

    /**
     * 同意交换名片
     *
     * @param userId     自己的uid
     * @param peerNewInfo 对方的信息
     * @param source 请求信息
     */
    public void acceptExchange(String userId, final PeerNewInfo peerNewInfo, String source) {
        addSubscribe(ContactsManager.getInstance()
                .acceptExchange(userId, peerNewInfo.getUid(), source)
                .subscribe(getSubscriber(new ISubscribeSuccess<TypeConverInfo>() {
                    @Override
                    public void onSuccess(TypeConverInfo typeConverInfo) {
                        peerNewInfo.setRelation(String.valueOf(TypeCertRelation.YES_YES.getCode()));
                        mView.acceptExchangeSuc(peerNewInfo);
                    }
                })));
    }
}
