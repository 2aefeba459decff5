/*
 * Policy list response. Its data is a list of Policy entries with id, note, rebate, type, weekday
 * and weekend time and devil strings, commission and price, plus a selection flag.
 */
package com.pelrirex.xunjia.model.purchase;

import com.pelrirex.xunjia.base.BaseModel;
import com.pelrirex.xunjia.model.CustomDataModel;

import java.io.Serializable;
import java.util.List;

public class AirTicketPolicy extends CustomDataModel implements Serializable {

	private static final long serialVersionUID = 6717732739545049317L;
	public List<Policy> data;

	public class Policy extends BaseModel implements Serializable {

		private static final long serialVersionUID = -1286136831298899455L;
		public String policy_id; // id
		public String policy_note;
		public double policy_rebate; // 返佣
		public int policy_type;
		public String ordinary_time;
		public String ordinary_devil;
		public String weekend_time;
		public String weekend_devil;
		/**
		 * Primitive boolean, so it reads false unless set.
		 */
		public boolean checkStatue; // 选择状态
		public int p_rebate;
		public int price;
	}
}
