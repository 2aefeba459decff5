/*
 * Describes one flight, with depart and arrive places, times held as long values, and float fuel
 * and tax. Its cabins sit in classzList as CabinInfo items, and QueryFilghtInfo.Data.list holds
 * these flights.
 */
package com.pelrirex.xunjia.common.airticket.model;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class FlightInfo extends BaseModel implements Serializable {
    private static final long serialVersionUID = 4377641375309955262L;
    public long departTime;
    public String billContactTel;
    public String departCityCode;
    public String departCityName;
    public String departAirport;
    public String departTerminal;
    public long arriveTime;
    public String arriveCityName;
    public String arriveCityCode;
    public String arriveAirport;
    public String arriveTerminal;
    public float deliveryFee;
    public int supportDelivery; // 1:支持，0：不支持
    /**
     * meal is an int here but a String in AirticketInfo.FlightInfo and
     * AirticketOrderListDetailInfo.FlightInfo.
     */
    public int meal;
    public String flightNo;
    public float fuel;
    public float childFuel;    // 儿童的燃油税
    public float tax;
    public String planesty;
    /**
     * Holds CabinInfo items, the same type that MoreCabinInfo.Data.list carries.
     */
    public List<CabinInfo> classzList;
    public String airCompanyName;
    public String airCompanyNo;
    public String airLogoUrl;
    public String otherCabins;
    public String transfer;

    public float YPrice;
    public float childTax;
}
