/*
 * Carries the common response fields: a numeric code, a message, and a detail text that this class
 * can set but never returns.
 */
package com.pelrirex.linechat.model;

public class ModelBase {
    private int code;
    private String message;
    private String detail;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
