package com.pelrirex.api.dao;

/**
 * The error every v3 request ends in: a code (server codes, or the device codes of ReturnStatus)
 * and the text to show.
 */
public class ErrorThrowable extends Exception {
    public int code;
    public String msg;

    public ErrorThrowable(int code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }
}
