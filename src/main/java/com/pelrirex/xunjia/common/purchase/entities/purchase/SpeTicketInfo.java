/*
 * Response model for a list of ticket records. Its data is a SpeTicket holding a total and a list
 * of SpeMsg entries, each with route, time, agent, order, passenger document and price fields. All
 * three classes declare Serializable with a serialVersionUID of 1L.
 */
package com.pelrirex.xunjia.common.purchase.entities.purchase;

import com.pelrirex.xunjia.common.frame.ui.entities.CustomDataModel;

import java.io.Serializable;
import java.util.List;

public class SpeTicketInfo extends CustomDataModel implements Serializable
{
    private static final long serialVersionUID = 1L;
    public SpeTicket data;
    
    public class SpeTicket extends com.pelrirex.xunjia.common.frame.utils.model.BaseModel
            implements Serializable
    {
        private static final long serialVersionUID = 1L;
        public int total;
        public List<SpeMsg> list;
        
    }
    
    /**
     * Mixes field types: order_status is a string while ticket_status and document_type are ints,
     * and persons_num is kept as a string.
     */
    public class SpeMsg extends com.pelrirex.xunjia.common.frame.utils.model.BaseModel
            implements Serializable
    {
        private static final long serialVersionUID = 1L;
        public int week;
        public String nodocument;
        public String from_city_to;
        public String from_city;
        public String to_city;
        public String to_code;
        public String from_code;
        public String short_date;
        public String from_time;
        public String to_time;
        public String airName_logo;
        public String agent;
        public String agent_phone;
        public String order_no;
        public String order_status;
        public String agent_user;
        public int ticket_status;
        public String ticket_user;
        public String ticket_no;
        public String persons_num;
        public String create_time;
        /**
         * The p_ amounts and rebate are doubles, while price and settlePrice below are ints.
         */
        public double p_fuel;
        public double p_airport_build;
        public double p_rebate;
        public double p_unit;
        public int price;
        public double rebate;
        public int settlePrice;
        public String startDate;
        public String airContent;
        public String bunk_name;
        public String airbunkContent;
        public int document_type;
        public String from_airport;
        public String to_airport;        
    }
    
}
