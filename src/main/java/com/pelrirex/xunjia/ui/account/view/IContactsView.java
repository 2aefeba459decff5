/*
 * Loading view with one callback that receives a User for the contact list step.
 */
package com.pelrirex.xunjia.ui.account.view;

import com.pelrirex.api.manager.model.User;
import com.pelrirex.basemodule.base.model.ILoadingView;

public interface IContactsView extends ILoadingView {
    void getContactList(User user);
}
