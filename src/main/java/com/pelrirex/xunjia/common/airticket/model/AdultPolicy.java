/*
 * Holds the adult price fields for one policy; Policy.writeAdult copies all five into a Policy,
 * and QueryAdultPolicy carries one in data.
 */
package com.pelrirex.xunjia.common.airticket.model;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

public class AdultPolicy extends BaseModel implements Serializable{
    private static final long serialVersionUID = -4863114385846092027L;
    public float adultPrice;
    public float adultSettlePrice;
    public String PolicyId;
    public String rewRates;
    public int policy_has_changed;
}
