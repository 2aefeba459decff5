/*
 * Holds the prepay fields that WechatPay parses from the server's JSON with Gson and passes to the
 * pay-request builder. Gson matches each field to the JSON key of the same name, and
 * @SerializedName maps the key "package" onto packageX; keys missing from the JSON leave their
 * fields null.
 */
package com.pelrirex.youmengsharelib.pay.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 微信支付的预支付信息，字段名与服务端下发的一致（package 是 Java 关键字，故叫 packageX）。
 */
public class WechatPayInfoEntity implements Serializable {
    private String appid;
    private String partnerid;
    private String prepayid;
    @SerializedName("package")
    private String packageX;
    private String noncestr;
    private String timestamp;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getPackageX() {
        return packageX;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
