/*
 * Declares the login states, each carrying a private code and value that are set only in the
 * constructor.
 */
package com.pelrirex.linechat;

/**
 * 登录状态
 */
public final class LoginStatus {

    public static enum LoginState {

        //登录成功
        LOGIN_SUCCESSD(0, 0x01),
        //登录失败
        LOGIN_FAILED(1, 0x02),
        //正在登录
        LOGIN_LOGINING(2, 0x03);
        /**
         * code runs from 0 to 2 in declaration order, while value runs from 1 to 3.
         */
        private int code;
        private int value;

        private LoginState(int code, int value) {
            this.code = code;
            this.value = value;
        }
    }
}
