/*
 * Holds one air ticket order: flight, airports, passengers, pricing and payment fields, plus an
 * inner insurance summary. A fixed serialVersionUID keeps serialized instances readable while the
 * fields stay the same.
 */
package com.pelrirex.xunjia.common.purchase.entities.purchase;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class AirOrderDetail extends BaseModel implements Serializable {

	public AirOrderDetail() {
	}

	private static final long serialVersionUID = -5340807456516365628L;

	/**
	 * No setter exists here, so this field stays null unless something assigns it directly;
	 * callers of getInsurances must expect null.
	 */
	private Insurances insurances;

	public Insurances getInsurances() {
		return insurances;
	}

	/**
	 * Non-static inner class, so each instance keeps a reference to its enclosing AirOrderDetail
	 * and serializes it along with itself.
	 */
	public class Insurances extends BaseModel implements Serializable {

		private static final long serialVersionUID = 1L;

		private int number;
		private String price;

		private List<InsuranceItem> list;

		/**
		 * price starts empty, so getPrice returns a non-null value until setPrice is given null;
		 * list stays null until set.
		 */
		public Insurances() {
			price = "";
		}

		public int getNumber() {
			return number;
		}

		public void setNumber(int number) {
			this.number = number;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public List<InsuranceItem> getList() {
			return list;
		}

		public void setList(List<InsuranceItem> list) {
			this.list = list;
		}

	}

	/**
	 * Only create_time and PNR start as empty strings; the other String fields start null and the
	 * ints start at zero.
	 */
	public String create_time = "";
	public String expire_time;
	public String rebate;

	public String PNR = "";
	public int p_fuel;
	public int p_rebate;
	public int p_unit;

	public String agent;
	public String airContent;
	public int p_airport_build;
	public String order_no;
	public String order_status;

	public String finance_checksum;
	public String finance_payment_type;
	public String finance_payment_url;
	public int persons_num;

	public List<PassengerInfo> passengers;
	public String airName_logo;
	public String bunk_name;
	public String from_airport;
	public String to_airport;
	public String from_city;
	public String from_time;
	public String to_city;
	public String to_time;
	public int week;
	public String startDate;

	public int settlePrice;
	public int per_rebate;

}
