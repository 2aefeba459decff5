/*
 * Loading view with a single resetPwdSuc callback and no arguments.
 */
package com.pelrirex.xunjia.ui.account.view;

import com.pelrirex.basemodule.base.model.ILoadingView;

public interface IResetPwd extends ILoadingView {
    void resetPwdSuc();
}
