/*
 * SMS code view that adds a signUpSuc callback carrying the new User.
 */
package com.pelrirex.xunjia.ui.account.view;

import com.pelrirex.api.manager.model.User;

public interface IRegisterView extends ISmsCodeView {
    void signUpSuc(User body);
}
