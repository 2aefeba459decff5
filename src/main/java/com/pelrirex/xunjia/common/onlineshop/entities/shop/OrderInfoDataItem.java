/*
 * Describes one order row, with all of its fields stored as strings, next to integer status
 * constants that run from -1 to 4.
 */
package com.pelrirex.xunjia.common.onlineshop.entities.shop;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class OrderInfoDataItem extends BaseModel {
    /**
     * TYPE_ALL at -1 lies outside the range 0 to 4 that the other five codes cover.
     */
    public final static int TYPE_ALL = -1;
    public final static int TYPE_UNTREATED = 0;// 未处理
    public final static int TYPE_COMFIRMED = 1;// 已确认
    public final static int TYPE_DEALED = 2;// 已处理
    public final static int TYPE_INVALID = 3;// 无效单
    public final static int TYPE_CANCELED = 4;// 已取消
    public String bookCount;
    public String bookMan;
    public String createAt;
    public String oStatus;
    public String oid;
    public String oType;
    public String payAmount;
    public String payStatus;
    public String title;
    public String tripDate;
}
