package com.pelrirex.basemodule.base;

import com.pelrirex.api.BaseInfo;

/**
 * Posted when the server says the access token is invalid (-101..-104, -106) or expired (301).
 */
public class TokenEvent extends BaseInfo {

    public int code;
    public String msg;

    public TokenEvent(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
