/*
 * Maps the payment detail of an order. Its data carries totals, passenger counts, contact, a PNR
 * list, payment fields and two legs of this file's nested FlightInfo type, while passengers reuse
 * AirticketOrderListDetailInfo.PassengerInfo. Unlike the order detail, amounts here are floats and
 * times are long values.
 */
package com.pelrirex.xunjia.common.airticket.model;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class PayDetail extends BaseModel implements Serializable{
    private static final long serialVersionUID = -5586731243625174459L;
    public String status;
    public Data data;

    public class Data extends BaseModel implements Serializable{
        private static final long serialVersionUID = 4939595787153243624L;
        public String order_no;
        public String create_time;
        /**
         * Float amounts keep about seven significant digits, so round them before display.
         */
        public float total_price;
        public float total_suggest_price;
        public float total_rebate;
        /**
         * finance_payment_type is an int here but a String in
         * AirticketOrderListDetailInfo.AirticketOrderDetail.
         */
        public int finance_payment_type;
        public String finance_payment_url;
        public String finance_checksum;
        public int  total_audlt_passengers; // 大人人数
        public int  total_child_passengers; // 儿童人数
        public String link_man;
        public String link_phone;
        public List<String> pnrs;
        /**
         * Inside PayDetail, FlightInfo names the nested type below, not the package's top-level
         * FlightInfo.
         */
        public FlightInfo flight_info;
        public FlightInfo back_flight_info;
        /**
         * Elements are the inner class of AirticketOrderListDetailInfo, so building one in code
         * needs an enclosing instance of that class.
         */
        public List<AirticketOrderListDetailInfo.PassengerInfo> passengers;
    }

    public class FlightInfo extends BaseModel implements Serializable{
        private static final long serialVersionUID = 1906851621617426417L;
        public String airLogoUrl;
        public long departTime;
        public long arriveTime;
        public String departCityName;
        public String departAirport;
        public String departTerminal;
        public String arriveCityName;
        public String arriveAirport;
        public String arriveTerminal;
        public String cabin;
        public String flightNo;
        public String week;
        public String airCompanyNo;
        public String airCompanyName;
        public String departCityCode;
        public String arriveCityCode;

        public float fare;
        public float tax;
        public float fuel;
        public float childTax;
        public float childFuel;
        public float settlePrice;
        public float childPrice;
        public float childSettlePrice;

        public float discount;
        public int meal; //是否有餐食标志 0:无法识别，1:有餐食，2:无餐食
        public int transfer;

        public String planesty;
        public String cabin_name;

        public String tgqSummary;
        public String rewRates;
    }


}
