/*
 * Carries an error code and message; BaseFuncActivity shows the message in a dialog.
 */
package com.pelrirex.basemodule.base;

import com.pelrirex.api.BaseInfo;

public class ExitAppEvent extends BaseInfo {

    public ExitAppEvent(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int code;
    public String msg;
}
