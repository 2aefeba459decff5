/*
 * Serializable response for a list of ticket records: data (SpeTicket) holds a total and SpeMsg
 * entries, each describing one ticket order with route, times, airports, agent, passenger,
 * document and price figures. Price fields mix types: price and settlePrice are ints, while
 * p_rebate, p_fuel, p_airport_build, p_unit and rebate are doubles.
 */
package com.pelrirex.xunjia.model.purchase;

import com.pelrirex.xunjia.base.BaseModel;
import com.pelrirex.xunjia.model.CustomDataModel;

import java.io.Serializable;
import java.util.List;

public class SpeTicketInfo extends CustomDataModel implements Serializable {
	private static final long serialVersionUID = 1L;

	public SpeTicket data;

	public class SpeTicket extends BaseModel implements Serializable {
		private static final long serialVersionUID = 1L;
		public int total;
		public List<SpeMsg> list;
	}

	/**
	 * One ticket record; order_no and ticket_no identify it, and order_status is text while
	 * ticket_status is an int.
	 */
	public class SpeMsg extends BaseModel implements Serializable {
		private static final long serialVersionUID = 1L;
		public String from_city;
		public String agent_phone;
		public String agent_user;
		public String from_time;
		public String from_airport;
		public String bunk_name;
		public String ticket_user;
		public String order_no;
		public String from_code;
		public String short_date;
		public int price;
		public String to_airport;
		public String airbunkContent;
		public String ticket_no;
		public String airContent;
		public String airName_logo;
		public String from_city_to;
		public String startDate;
		public double p_rebate;
		public String order_status;
		public String to_city;
		public double p_airport_build;
		public String to_time;
		public double rebate;
		public double p_fuel;
		public String agent;
		public String to_code;
		public String nodocument;
		public String persons_num;
		public int document_type;
		public double p_unit;
		public int week;
		public int ticket_status;
		public String create_time;
		public int settlePrice;
	}

}
