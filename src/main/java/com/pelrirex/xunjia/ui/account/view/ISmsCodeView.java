/*
 * Loading view with one argument-free getSmsCodeSuc callback for sent codes.
 */
package com.pelrirex.xunjia.ui.account.view;

import com.pelrirex.basemodule.base.model.ILoadingView;

public interface ISmsCodeView extends ILoadingView {
    void getSmsCodeSuc();
}
