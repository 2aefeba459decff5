package com.pelrirex.basemodule.model;

/**
 * Error of the merchant (MC) API: its code and the server's reason.
 */
public class MCErrorThrowable extends Exception {
    public int code;
    public String reason;

    public MCErrorThrowable(int code, String reason) {
        super(reason);
        this.code = code;
        this.reason = reason;
    }
}
