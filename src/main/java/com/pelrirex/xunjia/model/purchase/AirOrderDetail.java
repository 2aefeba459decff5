/*
 * Full detail of one air ticket order: route, times, fees, passenger list, commission and
 * settlement, plus an insurance block exposed only through a getter. Fees, unit price and
 * settlement are ints, while rebate is a string. The nested Insurances class is also Serializable,
 * so an order serializes together with its insurance data.
 */
package com.pelrirex.xunjia.model.purchase;

import com.pelrirex.xunjia.base.BaseModel;

import java.io.Serializable;
import java.util.List;

public class AirOrderDetail extends BaseModel implements Serializable {
	private static final long serialVersionUID = -5340807456516365628L;
	public String order_no;
	public String create_time;
	public String agent;// 联系人
	public String order_status;// 订单状态
	public String from_city;
	public String to_city;
	public String from_airport;// 机场名
	public String to_airport;
	public String from_time;// 起飞时间
	public String to_time;
	public String startDate;// 起飞日期
	public String finance_checksum;
	public String finance_payment_url;
	public int p_airport_build;// 机建费
	public int p_fuel;// 燃油费
	public int persons_num;// 乘机人数
	public int p_unit;// 单张价格
	public int week;
	public String rebate;// 返佣额
	public String airName_logo;// 航司名+机型
	public String airContent;// 舱位名称
	public String finance_payment_type;// 结算方式
	public int settlePrice;// 结算金额
	public String bunk_name;
	public List<PassengerInfo> passengers;// 乘机人信息

	public int p_rebate;// 总返佣数
	public int per_rebate;// 每人返佣数

	/**
	 * Private with only a getter and no setter in this class, so it stays null unless some other
	 * code writes private fields directly.
	 */
	private Insurances insurances;

	public Insurances getInsurances() {
		return insurances;
	}

	/**
	 * Non-static inner class, so each Insurances instance keeps a reference to its enclosing
	 * AirOrderDetail.
	 */
	public class Insurances extends BaseModel implements Serializable {
		private static final long serialVersionUID = 1L;
		// 保险相关
		private int number;
		/**
		 * price starts as an empty string rather than null, and number starts at 0.
		 */
		private String price = "";
		private List<InsuranceItem> list;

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

}
