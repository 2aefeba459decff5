/*
 * Maps the detail response for one air-ticket order. Its data is an AirticketOrderDetail that
 * links the order's nested FlightInfo, an OrderDetail price breakdown and a list of PassengerInfo,
 * and each passenger carries its own list of InsuranceInfo. Money and statuses arrive as Strings,
 * several in pairs of a code and its _cn text. Every nested type is a non-static inner class, so
 * code outside this class must build one through an enclosing instance, as in outer.new
 * PassengerInfo(). PayDetail reuses PassengerInfo by its qualified name.
 */
package com.pelrirex.xunjia.common.airticket.model;

import com.pelrirex.xunjia.common.frame.ui.entities.CustomDataModel;
import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;

public class AirticketOrderListDetailInfo extends CustomDataModel implements Serializable {
    private static final long serialVersionUID = 6659731726069159469L;
    public AirticketOrderDetail data;

    public class AirticketOrderDetail extends BaseModel implements Serializable {
        private static final long serialVersionUID = 6314385221816955626L;
        public String order_no;
        public String order_status;
        public String order_status_cn;
        public String refund_status;
        public String refund_status_cn;
        public String upgrade_status;
        public String create_time;
        public String total_price;
        public String remark;
        public String link_man;
        public String link_phone;
        public String pnr;
        public String expire_time;
        /**
         * can_apply_feipiao and can_apply_tuipiao are Strings, so a check on them compares text,
         * not a boolean.
         */
        public String can_apply_feipiao;
        public String can_apply_tuipiao;
        public String finance_payment_type;
        public String finance_payment_url;
        public String finance_checksum;

        /**
         * Inside this class FlightInfo names the nested type below, not the package's top-level
         * FlightInfo.
         */
        public FlightInfo flight_info;
        public OrderDetail order_detail;
        public ArrayList<PassengerInfo> passengers;
    }

    public class PassengerInfo extends BaseModel implements Serializable {
        private static final long serialVersionUID = 7342487698752037122L;
        public String name;
        public String person_type;
        public String identity_name;
        public String identity_no;

        public String ticket_no;
        public String refund_status;
        public String upgrade_status;

        public String refund_money;
        public String refund_tax;

        /**
         * Per-passenger insurances use InsuranceInfo, while the order-level breakdown in
         * OrderDetail uses the slimmer OrderDetailInsuranceInfo.
         */
        public ArrayList<InsuranceInfo> insurances;

        /**
         * Starts true, so a passenger built through the constructor counts as selected until code
         * clears it.
         */
        public boolean isSelect = true;
    }

    public class FlightInfo extends BaseModel implements Serializable {
        private static final long serialVersionUID = 4745274610522282303L;
        public String departCityName;
        public String departDate;
        public String departAirport;
        public String arriveCityName;
        public String arriveAirport;
        public String airCompany;
        public String departTerminal;
        public String arriveTerminal;
        public String fare;
        public String tax;
        public String fuel;
        public String discount;

        public String childTax;
        public String childFuel;

        public String departTime;
        public String arriveTime;
        public String cabin;
        public String planesty;
        public String rewRates;

        public String tgqSummary;
        public String meal;
        public String transfer;
    }

    public class InsuranceInfo extends BaseModel implements Serializable {
        private static final long serialVersionUID = 8972781450340125592L;
        public String product_code;
        public String product_no;
        public String show_name;
        public String status;
        public String status_cn;
        public String price;
        public String suggest_price;
    }

    /**
     * Price breakdown for one person type; the unit and total prices each come with an Advice
     * counterpart, all as Strings.
     */
    public class OrderDetail extends BaseModel implements Serializable {

        private static final long serialVersionUID = 1359819499671193764L;
        public String detailPersonType;
        public String detailNum;
        public String detailUnitPrice;
        public String detailAdviceUnitPrice;
        public String detailTotalPrice;
        public String detailAdviceTotalPrice;
        public ArrayList<OrderDetailInsuranceInfo> insurances;

    }

    public class OrderDetailInsuranceInfo extends BaseModel implements Serializable {

        private static final long serialVersionUID = 4749842725568976302L;
        public String product_num;
        public String show_name;
        public String price;
        public String suggest_price;

    }

    /**
     * Pairs an int count with one InsuranceInfo of this class, not the same-named type in
     * PassengerInsuranceInfo.
     */
    public class InsuranceStruct extends BaseModel implements Serializable{
        private static final long serialVersionUID = -4032484877357962048L;
        public int num;
        public InsuranceInfo insuranceInfo;
    }
}
