/*
 * Order details from the order-message query, mapped by Gson. merName and busOrderDate arrive
 * under names that differ from the field names. Being Serializable, an instance can be put into a
 * Bundle or Intent.
 */
package com.pelrirex.gdc.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrderMessage extends BaseModel implements Serializable{

    /**
     * 商户名称
     */
    @SerializedName("merName")
    public String merchantName;

    /**
     * 交易时间
     */
    @SerializedName("busOrderDate")
    public String orderDate;

    /**
     * 商品名称
     */
    @SerializedName("goodsName")
    public String goodsName;

    /**
     * 总金额
     */
    @SerializedName("money")
    public float money;

    /**
     * 商家订单地址
     */
    @SerializedName("orderUrl")
    public String orderUrl;

}
