/*
 * Integer status codes shared by ResponseHandle and its callers; the four large positive values
 * are the ones ResponseHandle assigns to local network and parsing failures.
 */
package com.pelrirex.api.dao;

public interface ReturnStatus {

    int STATUS_UNKNOWN = 65792; //未知错误
    int STATUS_NO_NETWORK = 65793; //网路错误
    int STATUS_TIMEOUT = 65796; //连接超时
    int STATUS_FAIL = 65800; //连接失败

    int STATUS_101 = -101;
    int STATUS_102 = -102;
    int STATUS_103 = -103;
    int STATUS_104 = -104;
    int STATUS_105 = -105;
    int STATUS_106 = -106;
    int STATUS_107 = -107;
    int CODE_EMPTY = 1004;

    int CODE_ERROR = -1;

    int STATUS_SUC = 1;
    int CODE_USER_LOGOUT = 999999;

}
