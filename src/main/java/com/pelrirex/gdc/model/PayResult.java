/*
 * Result of a sweep-code request, mapped by Gson and Serializable. PayApi's two-step flow reads
 * busOrderId from the first result to issue the follow-up request.
 */
package com.pelrirex.gdc.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PayResult extends BaseModel implements Serializable {



    /**
     * 付款码
     */
    @SerializedName("payCode")
    public String payCode;


    /**
     * 流水小票地址
     */
    @SerializedName("payRecord")
    public String payRecord;

    /**
     * 分享地址
     */
    @SerializedName("shareUrl")
    public String shareUrl;


    /**
     * 警告提示
     */
    @SerializedName("warnHint")
    public String warnHint;


    /**
     * 商户订单号
     */
    @SerializedName("busOrderId")
    public String busOrderId;
}
