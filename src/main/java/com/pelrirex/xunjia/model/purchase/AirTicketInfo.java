/*
 * Flight search response. Its data holds the route, date and weekday, plus a list of flights; each
 * flight has its own list of cabins (Bunk) carrying fares, rebates and remaining seats.
 * getAirTicket is the only method with logic.
 */
package com.pelrirex.xunjia.model.purchase;

import com.pelrirex.xunjia.base.BaseModel;
import com.pelrirex.xunjia.model.CustomDataModel;

import java.io.Serializable;
import java.util.List;

public class AirTicketInfo extends CustomDataModel implements Serializable {

	private static final long serialVersionUID = -8492579498548085123L;
	public AirTicket data;

	/**
	 * Creates an empty AirTicket when data is null and stores it in data, so later calls return
	 * the same object and callers never receive null.
	 */
	public AirTicket getAirTicket() {
		if (data == null)
			data = new AirTicket();
		return data;
	}

	public class AirTicket extends BaseModel implements Serializable {
		private static final long serialVersionUID = -8490238943943802801L;
		public String fromCityName;// 始发城市
		public String toCityName;// 终点城市
		public String startDate;// 起飞日期
		public int week;
		public String from_code;
		public String to_code;

		public List<AirMsg> list;
	}

	public class AirMsg extends BaseModel implements Serializable {

		private static final long serialVersionUID = -6540245448381764307L;
		public String fromAir;// 起飞机场
		public String toAir;// 降落机场
		public String fromTerminal;
		public String toTerminal;
		public String air;// 航司
		public String airName;// 航空公司名
		public String airName_logo;// 航司名+机型
		public String flyNum;
		public String endTime;
		public String startTime;
		public String pause;
		public String flyType;// 机型
		/**
		 * Boxed Double, so it can be null when no value is set, unlike the int fare fields, which
		 * default to 0.
		 */
		public Double policy_return;// 返佣
		public List<Bunk> fly_list;// 舱位list
		public int fare;
		public int p_airport_build;// 机建费
		public int p_fuel; // 油费
	}

	public class Bunk extends BaseModel implements Serializable {

		private static final long serialVersionUID = -3161152634885352495L;
		public String bunk;// 舱位
		public String seatName;
		public int rebate;
		public int seat_return;
		/**
		 * Remaining seats are kept as a string, not a number.
		 */
		public String seatCount;// 舱位余票

		public int fare;
		public int price; // 机票价格

	}
}
