/*
 * Extends the SMS code view contract with one checkSuc callback.
 */
package com.pelrirex.xunjia.ui.account.view;

public interface ICheckSmsCode extends ISmsCodeView {
    void checkSuc();
}
