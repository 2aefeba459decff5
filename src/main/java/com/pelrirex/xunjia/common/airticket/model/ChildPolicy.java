/*
 * Holds the child pricing of one policy along with ADTPrice, ADTTax and ADTYq. Policy.writeChild
 * copies all nine fields into a Policy, and QueryChildPolicy carries one in data.
 */
package com.pelrirex.xunjia.common.airticket.model;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

public class ChildPolicy extends BaseModel implements Serializable {
    private static final long serialVersionUID = -4356940061492193624L;

    public String child_platoth; //child_platform_return折扣
    public String child_rebate; //child_customer_return折扣
    public String child_policy_id;
    public float child_policy_return; //收客点数
    public float child_fee; //儿童单价
    public int can_support_child;
    public float ADTPrice;
    public float ADTTax;
    public float ADTYq;
}
