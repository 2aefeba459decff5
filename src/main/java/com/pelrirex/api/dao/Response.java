package com.pelrirex.api.dao;

/**
 * The v3 API's answer envelope: {"code": 1, "msg": "...", "data": ...}; code 1 is success.
 */
public class Response<T> {
    public int code;
    public String msg;
    public T data;

    public boolean isSuccess() {
        return code == ReturnStatus.STATUS_SUC;
    }
}
