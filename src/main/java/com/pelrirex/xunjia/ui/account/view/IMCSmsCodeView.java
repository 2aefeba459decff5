/*
 * SMS code view with two added callbacks: one for an MCMobileCode result and one for MCMemberInfo.
 */
package com.pelrirex.xunjia.ui.account.view;

import cncn.mochou.manage.model.MCMemberInfo;
import cncn.mochou.manage.model.MCMobileCode;

public interface IMCSmsCodeView extends ISmsCodeView {
    void callBackMCSmsSuc(MCMobileCode bean);

    void callBackMember(MCMemberInfo bean);
}
