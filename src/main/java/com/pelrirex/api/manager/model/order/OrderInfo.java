/*
 * Holds one order's summary. price is a string and num is an int.
 */
package com.pelrirex.api.manager.model.order;

import com.pelrirex.api.BaseInfo;

public class OrderInfo extends BaseInfo {
    // order模块字段
    public String order_no;
    public String status;
    public String createtime;
    public String price;
    public int num;
}
