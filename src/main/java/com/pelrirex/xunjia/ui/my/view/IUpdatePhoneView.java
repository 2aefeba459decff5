/*
 * Extends the SMS code view with one success callback that takes no arguments.
 */
package com.pelrirex.xunjia.ui.my.view;

import com.pelrirex.xunjia.ui.account.view.ISmsCodeView;

public interface IUpdatePhoneView extends ISmsCodeView {
    void success();
}
