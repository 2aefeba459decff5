/*
 * Lists the fare policies offered for a flight as the data of a CustomDataModel response. Each
 * Policy is an inner Serializable record.
 */
package com.pelrirex.xunjia.common.purchase.entities.purchase;

import com.pelrirex.xunjia.common.frame.ui.entities.CustomDataModel;
import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class AirTicketPolicy extends CustomDataModel implements Serializable {

	private static final long serialVersionUID = 6717732739545049317L;

	public class Policy extends BaseModel implements Serializable {

		private static final long serialVersionUID = -1286136831298899455L;

		public String policy_id;
		public int price;
		public String policy_note;
		public double policy_rebate;
		public int policy_type;
		public String ordinary_devil;
		public String weekend_devil;

		public String ordinary_time;
		public String weekend_time;

		public int p_rebate;

		/**
		 * A plain boolean, so it is false on every new Policy until set; price is an int while
		 * policy_rebate is a double.
		 */
		public boolean checkStatue;

		public boolean support_child;
	}

	public List<Policy> data;

}
