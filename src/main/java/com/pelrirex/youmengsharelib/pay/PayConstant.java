/*
 * Holds the Alipay partner ID and seller account as string constants.
 */
package com.pelrirex.youmengsharelib.pay;

/**
 * 支付宝签约信息（合作者身份 ID、卖家账号）。
 */
public class PayConstant {
    public static final String ALI_PARTNER = "YOUR_ALI_PARTNER";
    public static final String ALI_SELLER_ID = "YOUR_ALI_SELLER_ID";
}
