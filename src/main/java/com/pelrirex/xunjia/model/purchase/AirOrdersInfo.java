/*
 * Order list response. Its data wraps a list of OrdMsg summaries, each with airport codes, dates,
 * a route string, an int price and a double rebate.
 */
package com.pelrirex.xunjia.model.purchase;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;
import com.pelrirex.xunjia.common.frame.ui.entities.CustomDataModel;

import java.io.Serializable;
import java.util.List;

public class AirOrdersInfo extends CustomDataModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public AirOrders data;

	/**
	 * Both nested classes are inner (non-static), so creating one needs an enclosing AirOrdersInfo
	 * instance.
	 */
	public class AirOrders extends BaseModel implements Serializable {
		private static final long serialVersionUID = 1L;
		public List<OrdMsg> list;
	}

	public class OrdMsg extends BaseModel implements Serializable {

		private static final long serialVersionUID = 1L;
		public String from_code;
		public String to_code;
		public String startDate;
		public String short_date;
		public String from_city_to;
		public int price;
		public double rebate;
	}
}
