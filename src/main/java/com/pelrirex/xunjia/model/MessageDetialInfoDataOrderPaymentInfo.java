/*
 * Serializable payment summary with deposit and total amounts as strings, and a status holding
 * codes such as STATUS_PAID_ALL or STATUS_PAID_BOOK.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.base.BaseModel;

import java.io.Serializable;

public class MessageDetialInfoDataOrderPaymentInfo extends BaseModel implements Serializable {

    private static final long serialVersionUID = -5904510772535496653L;

    public static final String STATUS_PAID_ALL = "1";
    public static final String STATUS_PAID_BOOK = "2";

    /**
     * 订金额度
     */
    public String deposit;
    /**
     * 总额
     */
    public String sum;

    /**
     * 支付状态(1:全款 2:已预定)
     */
    public String status;

}
