/*
 * Holds a flight search result: one AirTicket for a date and city pair, listing AirMsg flights,
 * each with its Bunk cabin options. The nested types are non-static inner classes, so each keeps a
 * reference to its enclosing object.
 */
package com.pelrirex.xunjia.common.purchase.entities.purchase;

import com.pelrirex.xunjia.common.frame.ui.entities.CustomDataModel;
import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class AirTicketInfo extends CustomDataModel implements Serializable {

	private static final long serialVersionUID = -8492579498548085123L;

	public class AirTicket extends BaseModel implements Serializable {
		private static final long serialVersionUID = -8490238943943802801L;

		public int week;
		public String startDate;
		public String fromCityName;
		public String toCityName;

		public String from_code;
		public String to_code;

		public List<AirMsg> list;
	}

	public class AirMsg extends BaseModel implements Serializable {

		private static final long serialVersionUID = -6540245448381764307L;

		/**
		 * Boxed Double, so this value can be null; unboxing it into a double would then throw
		 * NullPointerException.
		 */
		public Double policy_return;
		public String air;
		public String airName;
		public String airName_logo;
		public String flyNum;

		public String fromAir;
		public String flyType;
		public String startTime;

		public String pause;

		public String toAir;
		public String endTime;
		public String fromTerminal;
		public String toTerminal;
		public int fare;
		public int p_fuel;
		public int p_airport_build;

		public List<Bunk> fly_list;
	}

	public class Bunk extends BaseModel implements Serializable {

		private static final long serialVersionUID = -3161152634885352495L;

		public String bunk;
		public String seatName;

		public String seatCount;
		public int seat_return;
		public int rebate;

		public int price;
		public int fare;
	}

	public AirTicket data;

	/**
	 * On the first call with data null, creates and stores an empty AirTicket. So this never
	 * returns null, and later calls return that same instance.
	 */
	public AirTicket getAirTicket() {
		if (data == null) {
			data = new AirTicket();
		}
		return data;
	}

}
