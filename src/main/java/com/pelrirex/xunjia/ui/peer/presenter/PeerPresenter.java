/*
 * Fragment presenter that refreshes the current user's contact list through ContactsManager and
 * then tells the view to reload for that user.
 */
package com.pelrirex.xunjia.ui.peer.presenter;

import com.pelrirex.api.dao.ErrorThrowable;
import com.pelrirex.api.manager.ContactsManager;
import com.pelrirex.api.manager.model.ContactsInfo;
import com.pelrirex.api.manager.model.User;
import com.pelrirex.basemodule.BaseFragment;
import com.pelrirex.basemodule.base.BaseFragmentPresenter;
import com.pelrirex.basemodule.base.model.ISubscribeSuccess;
import com.pelrirex.xunjia.ui.account.view.IContactsView;

/**
 * peer
 */
public class PeerPresenter extends BaseFragmentPresenter<IContactsView> {

    public PeerPresenter(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public void dealError(ErrorThrowable errorThrowable) {

    }

    /**
     * 更新好友列表
     * @param user 当前用户
     */
    public void getContactList(final User user){
        // user must be non-null, because its uid is read here.
        addSubscribe(ContactsManager.getInstance()
                .getContactList(user.uid)
                .subscribe(getSubscriber(new ISubscribeSuccess<ContactsInfo>() {
                    @Override
                    public void onSuccess(ContactsInfo contactsInfo) {
                        // The ContactsInfo result is not passed on; the view gets the same User
                        // the method was called with.
                        mView.getContactList(user);
                    }
                })));
    }
}
