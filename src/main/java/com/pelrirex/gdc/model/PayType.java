/*
 * Payment methods, each tied to a fixed four-digit code string that getCode returns; for example,
 * WECHAT gives "0002".
 */
package com.pelrirex.gdc.model;

public enum PayType {
    /**
     * 支付宝
     */
    ALIPAY("0001"),

    /**
     * 微信
     */
    WECHAT("0002"),

    /**
     * 快捷支付
     */
    FAST_PAYMENT("0003"),

    /**
     * 银行卡支付
     */
    BANK_CARD_PAY("0004");

    PayType(String code){
        this.code= code;
    }


    private String code;


    public String getCode() {
        return code;
    }
}
