/*
 * Holds an Alipay order's trade number, subject, body, total fee and notify URL as strings. Only
 * getters are declared; nothing in this class assigns the fields.
 */
package com.pelrirex.youmengsharelib.pay.entity;

import java.io.Serializable;

/**
 * 支付宝订单信息：订单号、商品名、详情、金额和异步通知地址。
 */
public class AliPayInfoEntity implements Serializable {
    private String tradeID;
    private String subject;
    private String body;
    private String totalFee;
    private String notifyUrl;

    public String getTradeID() {
        return tradeID;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }
}
