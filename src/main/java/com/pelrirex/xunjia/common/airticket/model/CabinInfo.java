package com.pelrirex.xunjia.common.airticket.model;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

/**
 * Describes one cabin of a flight, with adult and child prices, settle prices and a count;
 * top-level FlightInfo.classzList and MoreCabinInfo.Data.list both hold lists of it.
 */
public class CabinInfo extends BaseModel implements Serializable {
    private static final long serialVersionUID = 1840193936871686940L;
    public String cabin;
    public String classType;
    public float discount;
    /**
     * Prices are float, which keeps about seven significant digits, so round before display or
     * sums.
     */
    public float adultPrice;
    public float childPrice;
    public float childTax;
    public float childFuel;
    public float adultSettlePrice;
    public float childSettlePrice;
    public int count;
    public float rebate;
    public String rewRates;
    public String tgqSummary;

    public int bargainState;
    public String bargainRemark;
    public String flightString;
}
