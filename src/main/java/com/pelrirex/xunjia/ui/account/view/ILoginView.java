/*
 * Login view callbacks: a User login result, an MCUser login result, and MCMemberInfo member data,
 * plus the loading-view behaviour.
 */
package com.pelrirex.xunjia.ui.account.view;

import cncn.mochou.manage.model.MCMemberInfo;
import cncn.mochou.manage.model.MCUser;

import com.pelrirex.api.manager.model.User;
import com.pelrirex.basemodule.base.model.ILoadingView;

public interface ILoginView extends ILoadingView {
    void loginSuc(User body);

    void loginSucMC(MCUser info);

    void callBackMember(MCMemberInfo body);
}
