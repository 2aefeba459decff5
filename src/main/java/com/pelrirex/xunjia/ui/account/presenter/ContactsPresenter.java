/*
 * Fetches the contact list for a user's uid through ContactsManager. On success it calls the
 * view's getContactList with the same User that was passed in, so the ContactsInfo response is
 * never handed to the view. dealError is empty and adds no handling for any error code.
 */
package com.pelrirex.xunjia.ui.account.presenter;

import android.app.Activity;

import com.pelrirex.api.dao.ErrorThrowable;
import com.pelrirex.api.manager.ContactsManager;
import com.pelrirex.api.manager.model.ContactsInfo;
import com.pelrirex.api.manager.model.User;
import com.pelrirex.basemodule.base.BasePresenter;
import com.pelrirex.basemodule.base.model.ISubscribeSuccess;
import com.pelrirex.xunjia.ui.account.view.IContactsView;

public class ContactsPresenter extends BasePresenter<IContactsView>{
    public ContactsPresenter(Activity activity) {
        super(activity);
    }

    public void getContactList(final User user){
        addSubscribe(ContactsManager.getInstance().getContactList(user.uid).subscribe(getSubscriber(new ISubscribeSuccess<ContactsInfo>() {
            @Override
            public void onSuccess(ContactsInfo contactsInfo) {
                mView.getContactList(user);
            }
        })));
    }
    @Override
    public void dealError(ErrorThrowable e) {

    }
}
