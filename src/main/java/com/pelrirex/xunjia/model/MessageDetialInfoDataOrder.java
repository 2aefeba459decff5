/*
 * Serializable order detail with an id, status, inquiry flag, single or joint type, creation and
 * confirm dates, a list of name and value rows, and payment and tourist blocks. order_status holds
 * code strings such as the ORDER_STATUS constants, and every field is a string or a nested model.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.base.BaseModel;

import java.io.Serializable;
import java.util.List;

public class MessageDetialInfoDataOrder extends BaseModel implements Serializable {

    private static final long serialVersionUID = 7936014640891043384L;
    /**
     * 0:未确认
     */
    public static final String ORDER_STATUS_UNTREADED = "0";
    /**
     * 1:已确认
     */
    public static final String ORDER_STATUS_CONFIRM = "1";
    /**
     * 2：已取消
     */
    public static final String ORDER_STATUS_COMPLETE = "2";
    /**
     * 3：已完成
     */
    public static final String ORDER_STATUS_INVALID = "3";
    /**
     * 订单号
     */
    public String orderid;
    /**
     * 订单状态(0:待建立 1:已确认 2:已取消 3:已完成)
     */
    public String order_status;

    /**
     * 是否为询价订单(0:普通订单, 1:询价订单)
     */
    public String flag;

    /**
     * 0:单团 1:联票
     */
    public String order_type;

    /**
     * 订单创建日期
     */
    public String create_at;

    /**
     * 确认日期
     */
    public String deal_time;

    /**
     * Each row is a MessageDetialInfoDataOrderInfoItem, which is a name and value pair.
     */
    public List<MessageDetialInfoDataOrderInfoItem> order_info;

    public MessageDetialInfoDataOrderPaymentInfo payment_info;
    public MessageDetialInfoDataOrderTouristInfo tourist_info;

}
