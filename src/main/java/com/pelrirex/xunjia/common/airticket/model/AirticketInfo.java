/*
 * Maps an air-ticket listing response in which data holds an AirticketList with a total and a list
 * of Airticket rows. A nested FlightInfo describes one flight and keeps every value, prices
 * included, as a String. The nested types are non-static inner classes, so each instance keeps a
 * reference to an enclosing AirticketInfo. Java serialization of one of them therefore also writes
 * that enclosing object.
 */
package com.pelrirex.xunjia.common.airticket.model;

import com.pelrirex.xunjia.common.frame.ui.entities.CustomDataModel;
import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class AirticketInfo extends CustomDataModel implements Serializable {
    private static final long serialVersionUID = 1L;
    public AirticketList data;

    public class AirticketList extends BaseModel implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Nothing here ties total to list.size(), so read each on its own.
         */
        public int total;
        public List<Airticket> list;
    }

    public class Airticket extends BaseModel implements Serializable {
        private static final long serialVersionUID = 1L;
        public String order_no;
        public String to_city;
        public String from_city;
        public String create_time;
        public String order_status;
        /**
         * settlePrice is the only int in this row; every other field is a String.
         */
        public int settlePrice;
        public String airContent;
        public String startDate;
        public String from_time;
        public String persons_num;
        public String bunk_name;
    }

    /**
     * Inside AirticketInfo the simple name FlightInfo resolves to this nested type, not the
     * package's top-level FlightInfo, whose times are long and whose prices are float.
     */
    public class FlightInfo extends BaseModel implements Serializable{
        private static final long serialVersionUID = 1L;
        public String airLogoUrl;
        public String departTime;
        public String departCityCode;
        public String airCompanyNo;
        public String cabin;
        public String flightNo;
        public String arriveCityCode;
        public String arriveCityName;
        public String airCompanyName;
        public String departCityName;
        public String arriveTime;
        public String fare;
        public String tax;
        public String fuel;
        public String childTax;
        public String childFuel;
        public String rewRates;
        public String arriveAirport;
        public String departAirport;
        public String departTerminal;
        public String arriveTerminal;

        public String tgqSummary;
        public String meal;
        public String transfer;

        public String cabin_name;
        public String planesty;
    }

}
