/*
 * Gathers the price policy of a flight into one object. writeAdult copies the five adult fields
 * from an AdultPolicy, and writeChild copies the nine child fields from a ChildPolicy.
 */
package com.pelrirex.xunjia.common.airticket.model;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

public class Policy extends BaseModel implements Serializable {
    private static final long serialVersionUID = -1339280295457360290L;

    public float adultPrice;
    public float adultSettlePrice;
    public String rewRates;
    public String PolicyId;
    public int policy_has_changed;

    public String child_platoth; //child_platform_return折扣
    public String child_rebate; //child_customer_return折扣
    public String child_policy_id;
    public float child_policy_return; //收客点数
    public float child_fee; //儿童单价
    public int can_support_child;
    public float ADTPrice;
    public float ADTTax;
    public float ADTYq;

    /** Sent as JSON where it is a request value (an order's flight price). */
    @Override
    public String toString() { return toJson(); }

    /**
     * A null argument leaves every adult field as it was; otherwise all five are overwritten, so a
     * second call replaces the first.
     */
    public void writeAdult(AdultPolicy adultPolicy){
        if (adultPolicy != null){
            policy_has_changed = adultPolicy.policy_has_changed;
            rewRates = adultPolicy.rewRates;
            PolicyId = adultPolicy.PolicyId;
            adultSettlePrice = adultPolicy.adultSettlePrice;
            adultPrice = adultPolicy.adultPrice;
        }
    }

    /**
     * Sets only child fields, none of which writeAdult touches, so call order does not matter:
     * adultPrice 980 from writeAdult and child_fee 490 from writeChild both stay set either way.
     */
    public void writeChild(ChildPolicy childPolicy){
        if (childPolicy != null){
            child_platoth = childPolicy.child_platoth;
            child_rebate = childPolicy.child_rebate;
            child_policy_id = childPolicy.child_policy_id;
            child_policy_return = childPolicy.child_policy_return;
            child_fee = childPolicy.child_fee;
            can_support_child = childPolicy.can_support_child;
            ADTPrice = childPolicy.ADTPrice;
            ADTTax = childPolicy.ADTTax;
            ADTYq = childPolicy.ADTYq;
        }
    }
}
